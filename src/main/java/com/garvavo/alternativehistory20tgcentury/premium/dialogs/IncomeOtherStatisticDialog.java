/*
 * A help dialog that fills two tip fields from an integer in its arguments. The values map as 0
 * gold, 1 gems, 2 population and 3 rating. Any other value leaves both fields as the layout
 * defines them. It can be cancelled by tapping outside.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class IncomeOtherStatisticDialog extends BaseCloseableDialog {

    private OpenSansTextView lastTip;
    /**
     * Holds the inflated root returned by the base class; null means the dialog dismisses itself.
     */
    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int imageResView = R.layout.dialog_income_population;
        v = super.onCreateView(inflater, DialogImageType.LARGE_40, imageResView, true);
        if (v != null && bundle != null) {
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
            OpenSansTextView firstTip = v.findViewById(R.id.firstTip);
            lastTip = v.findViewById(R.id.lastTip);

            // The integer is read through the country-id helper but is used only as a selector for
            // the tip pair.
            int type = BundleUtil.getCountyId(bundle);
            switch (type) {
                case 0:
                    firstTip.setText(R.string.income_money_tips);
                    // Title and description are joined with a newline into the second field.
                    lastTip.setText(String.format("%s\n%s", GameEngineController.getString(R.string.help_title_gold), GameEngineController.getString(R.string.help_description_gold)));
                    break;
                case 1:
                    firstTip.setText(R.string.help_description_gems);
                    // Gems has a single tip, so the second field is hidden.
                    lastTip.setVisibility(View.GONE);
                    break;
                case 2:
                    firstTip.setText(R.string.income_population_tips);
                    // The figure shown is the player's country entry in
                    // CountryConstants.populations divided by 15.0; e.g. 1,500,000 gives 100,000,
                    // formatted by NumberHelp.
                    lastTip.setText(GameEngineController.getString(R.string.game_over_dialog_message_population, NumberHelp.get(new BigDecimal((CountryConstants.populations[PlayerCountry.getInstance().getId()]) / 15.0))));
                    break;
                case 3:
                    firstTip.setText(R.string.income_rating_tips);
                    lastTip.setText(R.string.game_over_dialog_message_rating);
                    break;
            }

            return v;

        } else {
            dismiss();
            return null;
        }
    }
}
