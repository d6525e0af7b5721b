/*
 * Shows how many days remain for an activity still in progress and offers to finish it at once for
 * gems. The bundle's type string serves both as the resource key and, through IndustryType.getInd,
 * as the industry type. GemsInstantController supplies the days left, and the adapter turns those
 * days into a gem price and its text. Days and price are refreshed on every game day, and the
 * dialog closes once no days remain.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;

public class PartyInProgressDialog extends BaseCloseableDialog implements OnDayChanged {
    private ResourceCostAdapter adapter;

    private IndustryType type;
    private String resourceType;
    private BigDecimal days;
    private BigDecimal price;

    private OpenSansTextView infoMessageLeftDays;
    private NewsTextView instantGems;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // Without arguments there is no type to look up, so the dialog closes before inflating
        // anything.
        if (bundle == null) {
            dismiss();
            return null;
        }

        View rootView = super.onCreateView(inflater, DialogImageType.INFO_45, 0, R.layout.dialog_party_in_progress, true);
        if (rootView == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // The adapter holds no resources here; it is used to price the remaining days in gems and
        // to format that price.
        adapter = new ResourceCostAdapter(getContext(), 1);

        resourceType = BundleUtil.getType(bundle);
        type = IndustryType.getInd(resourceType);

        // The same -1 and false arguments are passed to instantBuild below.
        days = GemsInstantController.getInstance().getDaysLeft(type, resourceType, -1, false);
        // The gem price is set when the dialog opens and recalculated on later days,
        // together with the displayed cost text.
        price = adapter.getCostGems(days);
        infoMessageLeftDays = rootView.findViewById(R.id.infoMessageLeftDays);

        String information = GameEngineController.getContext().getString(R.string.meetings_info_cancel_days_left)
                + ": " + days;
        infoMessageLeftDays.setText(information);

        instantGems = rootView.findViewById(R.id.instantGems);
        instantGems.setText(adapter.getTextCostGems(days));

        rootView.findViewById(R.id.buildInstantLayout).setOnClickListener(view -> {
            // Uses the price stored at open or at the last day tick, so the amount checked is the
            // amount shown. With enough gems the dialog closes first and then instantBuild
            // receives that price. Otherwise NOT_GEMS is raised and the dialog stays open.
            if (PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, price)) {
                dismiss();
                GemsInstantController.getInstance().instantBuild(type, resourceType, -1, false, price);
            } else {
                GameEngineController.onEvent(EventType.NOT_GEMS, null);
            }
        });

        return rootView;
    }


    @Override
    public void onDayChanged(Date d) {
        // Ignores ticks after the dialog has been detached, since its views would no longer be on
        // screen.
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(() -> {
                days = GemsInstantController.getInstance().getDaysLeft(type, resourceType, -1, false);
                // Zero or negative days closes the dialog instead of showing 0: one day left
                // redraws, zero dismisses.
                if (days.compareTo(BigDecimal.ZERO) <= 0) {
                    dismiss();
                    return;
                }

                String information = GameEngineController.getContext().getString(R.string.meetings_info_cancel_days_left)
                        + ": " + days;
                infoMessageLeftDays.setText(information);
                // The price is refreshed together with its text so the click handler checks the
                // amount now displayed.
                price = adapter.getCostGems(days);
                instantGems.setText(adapter.getTextCostGems(days));
            });
        }
    }
}
