/*
 * Shows a three-column grid of peasant draft entries and turns taps and popup actions into game
 * events. A tap on a locked unit goes to the calendar controller; a tap on an open unit stores its
 * type, then either opens the draft popup or, when the interactive step is not 0, drafts at once.
 * The build, instant, cancel and dismiss callbacks map a position to an ArmyUnitType and raise the
 * matching event. Unit updates rebind the rows and push the stored type's draft-in-process flag to
 * the popup controller.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.DraftPeasantsAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DraftController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PopupController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyWithInitialDateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopupType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.AgeTimeUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildCancelClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildDismissClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildInstantClicked;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;

import java.math.BigDecimal;
import java.math.BigInteger;

public class DraftPeasantsFragment extends BaseFragment implements
        ArmyUnitUpdated, BuildDismissClicked, BuildCancelClicked, BuildInstantClicked, BuildClicked, AgeTimeUpdated {

    private DraftPeasantsAdapter adapter;
    /**
     * Unit type of the most recent unit tap; it stays null until the first tap, which keeps
     * isDraftInProcess false.
     */
    private ArmyUnitType type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);

        DraftPeasantsAdapter.OnClickListener draftListener = new DraftPeasantsAdapter.OnClickListener() {
            @Override
            public void notOpenUnitClicked(ArmyWithInitialDateType armyWithInitialDateType) {
                CalendarController.getInstance().notOpenYearClicked(armyWithInitialDateType);
            }

            @Override
            public void buildUnitClicked(ArmyUnitType armyUnitType) {
                // Stored before either branch, so later armyUnitUpdated calls check the queue of
                // this same type.
                type = armyUnitType;

                // At step 0 the popup opens for the player to choose; at any other step the tap
                // skips the popup and raises DRAFT_PEASANTS directly through onBuildClicked.
                if (InteractiveController.getInstance().getStep() == 0) {
                    boolean draftInProcess = isDraftInProcess();
                    // The two flags are whether this type has units queued and whether the player
                    // holds more than zero units of it.
                    PopupController.getInstance().showPopupDialog(PopupType.DRAFT, armyUnitType.ordinal(), draftInProcess,
                            PlayerCountry.getInstance().getArmyByTypeWithoutInv(armyUnitType).compareTo(BigDecimal.ZERO) > 0);
                } else {
                    onBuildClicked(armyUnitType.ordinal());
                }
            }
        };
        adapter = new DraftPeasantsAdapter(getContext(), draftListener);
        recyclerView.setAdapter(adapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 6 || position == 7 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        return view;
    }

    @Override
    public void onBuildDismissClicked(int position) {
        // Each position callback reads position as an ArmyUnitType ordinal; an out-of-range value
        // throws ArrayIndexOutOfBoundsException.
        ArmyUnitType armyUnitType = ArmyUnitType.values()[position];
        Bundle bundle = new BundleUtil().type(armyUnitType.name()).get();
        GameEngineController.onEvent(EventType.DISMISS_ARMY, bundle);
    }

    @Override
    public void onBuildCancelClicked(int position) {
        ArmyUnitType armyUnitType = ArmyUnitType.values()[position];
        Bundle bundle = new BundleUtil().type(armyUnitType.name()).get();
        GameEngineController.onEvent(EventType.CANCEL_BUILD, bundle);
    }

    @Override
    public void onBuildInstantClicked(int position) {
        ArmyUnitType armyUnitType = ArmyUnitType.values()[position];
        Bundle bundle = new BundleUtil().type(armyUnitType.name()).get();
        GameEngineController.onEvent(EventType.INSTANT_BUILD, bundle);
    }

    @Override
    public void onBuildClicked(int position) {
        ArmyUnitType armyUnitType = ArmyUnitType.values()[position];
        Bundle bundle = new BundleUtil().type(armyUnitType.name()).get();
        // Same event the unit tap raises directly when the interactive step is not 0.
        GameEngineController.onEvent(EventType.DRAFT_PEASANTS, bundle);
    }

    @Override
    public void armyUnitUpdated() {
        GameEngineController.runOnUiThread(() -> {
            // Skips both the refresh and the popup update when onCreateView has not created the
            // adapter yet.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                boolean draftInProcess = isDraftInProcess();
                // Pushes the recomputed flag to the popup controller; for example, when the stored
                // type's queue drops from 1 to 0, the flag passed changes from true to false.
                PopupController.getInstance().updatePopupDialog(draftInProcess);
            }
        });
    }

    private boolean isDraftInProcess() {
        // True only when a type has been stored and its queued count is above zero; before any tap
        // it returns false without calling DraftController.
        return type != null && DraftController.getInstance().getArmyUnitsInQueue(type).compareTo(BigInteger.ZERO) > 0;
    }

    @Override
    public void ageTimeUpdated() {
        GameEngineController.runOnUiThread(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume runs the full update, so both the rows and the popup flag are refreshed.
        armyUnitUpdated();
    }
}
