/*
 * Shows a centred information message for the population segment named in the dialog arguments.
 * onCreateView lets the base class inflate a layout with a single text view and closes the dialog
 * if that fails or the arguments are missing. It then has configureViewsWithType fill the message
 * from StringsFactory.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class PopulationDraftInfoDialog extends BaseCloseableDialog {

    private void configureViewsWithType(final PopulationSegmentType type, View root) {
        OpenSansTextView infoMessage = root.findViewById(R.id.infoMessage);
        infoMessage.setGravity(Gravity.CENTER);
        infoMessage.setText(StringsFactory.getPopulationInfoMessage(type));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View root;
        root = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.empty_opensans_textview, true);
        // A null root or missing arguments closes the dialog, and returning null leaves no content
        // view.
        if (root == null || args == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        String type = BundleUtil.getType(args);
        // Unlike the draft dialog, this one parses the type string with
        // PopulationSegmentType.fromString instead of going through IndustryType.
        configureViewsWithType(PopulationSegmentType.fromString(type), root);

        return root;
    }
}
