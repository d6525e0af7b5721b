/*
 * Shows a cancelable info dialog for the ministry building type passed under "MinistryBuildType".
 * The text is the building's info string, filled with its effect as a percentage. Whole
 * percentages print without decimals, e.g. 0.25 gives "25" and 0.125 gives "12.5".
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryBuildingFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryResourcesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;

public class MinistryBuildInfoDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The base view is created before the arguments are checked, and the dialog closes if
        // either the view or the arguments are missing.
        View view = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.dialog_info_event, true);
        if (view == null || args == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        Enum type = (Enum) args.getSerializable("MinistryBuildType");

        NewsTextView messageView = view.findViewById(R.id.infoMessage);

        double effect = MinistryBuildingFactory.getBuilding(type).getEffect() * 100;

        String formattedText;
        if (effect % 1 == 0) {
            int effectNumber = (int) effect;
            formattedText = Integer.toString(effectNumber);
        } else {
            formattedText = Double.toString(effect);
        }

        String text = getString(MinistryResourcesFactory.getBuildInfo(type), formattedText);
        // The text is set as spannable, so styling can later be applied to it in place.
        messageView.setText(text, TextView.BufferType.SPANNABLE);

        return view;
    }
}
