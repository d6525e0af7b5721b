/*
 * Shows a read-only info dialog for one army building type taken from the fragment arguments. It
 * sets a title, a description and a limit line. The limit line is normally the building's current
 * people limit. For forges it is instead a percentage derived from the forge amount.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class ArmyBuildInfoDialog extends BaseCloseableDialog {

     /**
      * Fills the three text views; the forge branch overwrites the generic limit message.
      */
     private void getStringsForType(ArmyBuildType type, OpenSansTextView titleView, OpenSansTextView messageView, OpenSansTextView limitView) {
         PlayerCountry playerCountry = PlayerCountry.getInstance();
         String message = GameEngineController.getString(R.string.army_construction_info_message_current_limit, NumberHelp.get(playerCountry.getArmyBuildingByType(type)
                 .getMaxPeopleForBuild()));

         if (type == ArmyBuildType.FORGE) {
             // The forge amount is used directly as a percent and capped at 99; an amount of 120
             // shows 99.0 and 5 shows 5.0.
             BigDecimal rate = new BigDecimal(playerCountry.getArmyBuildingByType(type).getAmount() * 1D);
             BigDecimal max = new BigDecimal(99);
             if (rate.compareTo(max) > 0) rate = max;
             String maxForgesPercent = String.valueOf(rate.setScale(1, BigDecimal.ROUND_HALF_UP));
             message = GameEngineController.getString(R.string.army_construction_info_message_forge_procent, maxForgesPercent);
         }

         limitView.setText(message);
         titleView.setText(StringsFactory.getConstructionInfoTitle(type));
         messageView.setText(StringsFactory.getConstructionInfoMessage(type));
    }

    /**
     * Looks up the three info views by id; all must exist in dialog_army_build_info.
     */
    public void configureViewsWithType(final ArmyBuildType type, View view) {
        getStringsForType(type,
                view.findViewById(R.id.infoTitle),
                view.findViewById(R.id.infoMessage),
                view.findViewById(R.id.infoCurrentLimit));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean cancelable = InteractiveController.getInstance().getStep() == 0;
        Bundle bundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.dialog_army_build_info, cancelable);
        // Cancel flags are applied before the null check, unlike the construction dialog, so a
        // missing view would reach getDialog here too.
        setCancelable(cancelable);
        getDialog().setCanceledOnTouchOutside(cancelable);

        if (view != null && bundle != null) {
            configureViewsWithType(ArmyBuildType.fromString(BundleUtil.getType(bundle)), view);
        } else {
            dismiss();
            return null;
        }

        return view;
    }
}
