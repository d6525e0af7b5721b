/*
 * Shows an information dialog for one army unit type. The type is read from the arguments, and
 * StringsFactory supplies the styled description that fills the single text view.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class DraftInfoDialog extends BaseCloseableDialog {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle currentBundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.empty_opensans_textview, true);
        // If no view was built or there are no arguments, the dialog closes and returns no view.
        if (view == null || currentBundle == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        OpenSansTextView text = view.findViewById(R.id.infoMessage);
        ArmyUnitType type = ArmyUnitType.fromString(BundleUtil.getType(currentBundle));
        // BufferType.SPANNABLE stores the text as spannable, so the spans from StringsFactory are
        // kept.
        text.setText(StringsFactory.getDraftInfoSpanned(type), TextView.BufferType.SPANNABLE);

        return view;
    }

}
