/*
 * Lets the player pick a rank for one officer type. The type name comes from the argument bundle,
 * and a single-column list of ranks is built for it. The list reports a tap back through
 * chooseOfficerRankClicked. That callback compares the chosen rank with the current officer's and
 * checks the rank's upkeep against budget growth. It then hands the old and new officer to
 * OfficersFragment through UpdatesListener, or raises an info event about negative budget growth
 * instead.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.OfficersRanksAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.OfficersController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.OfficersFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.OfficersFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Officer;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

public class OfficersRankSelectionDialog extends BaseCloseableDialog implements OfficersRanksAdapter.OnClickListener {

    private OfficersRanksAdapter mAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        View rootView = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.fragment_empty_recycler_view, true);

        if (rootView == null || bundle == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // The bundle's type string must match an OfficerType constant name, or valueOf throws.
        OfficerType officerType = OfficerType.valueOf(BundleUtil.getType(bundle));

        configureViewsWithRanks(officerType, rootView);

        return rootView;
    }

    @Override
    public void chooseOfficerRankClicked(OfficerType officerType, int officerRank) {
        OfficersController officersController = OfficersController.getInstance();
        Officer oldOfficer = officersController.getOfficer(officerType);
        MainResources mainResources = PlayerCountry.getInstance().getMainResources();
        int maintainCost = OfficersFactory.getOfficerMaintainCost(officerType, officerRank);

        // Re-picking the current rank sends oldOfficer as both the old and the new value and
        // returns before any cost check.
        if (officerRank == oldOfficer.getOfficerRank()) {
            UpdatesListener.updateFrag(OfficersFragment.class, oldOfficer, oldOfficer);
            return;
        }

        // A rank is allowed when its maintain cost is within current budget growth, and rank 4
        // skips the check. For example, cost 30 with growth 50 passes, while cost 60 with growth
        // 50 is refused unless the rank is 4.
        if (maintainCost <= mainResources.getBudgetGrowth().doubleValue() || officerRank == 4) {
            // A fresh Officer carrying only rank and type goes to the fragment; the controller's
            // officer is not modified in this method.
            Officer officer = new Officer();
            officer.setOfficerRank(officerRank);
            officer.setOfficerType(officerType);
            UpdatesListener.updateFrag(OfficersFragment.class, oldOfficer, officer);
        } else {
            GameEngineController.onEvent(
                    EventType.EVENT_INFO,
                    new BundleUtil().mes(R.string.dialog_negative_budget_growth).get()
            );
        }
    }

    /**
     * Builds the adapter with this dialog as its click listener, so a tapped rank comes back to
     * chooseOfficerRankClicked.
     */
    public void configureViewsWithRanks(OfficerType officerType, View rootView) {

        RecyclerView recyclerView = rootView.findViewById(R.id.emptyRecView);
        mAdapter = new OfficersRanksAdapter(getContext(), officerType, this);
        recyclerView.setAdapter(mAdapter);

        // A one-column grid stacks the ranks vertically, with auto-measure turned off on the
        // layout manager.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
    }
}
