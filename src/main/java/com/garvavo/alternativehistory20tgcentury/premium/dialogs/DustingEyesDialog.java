/*
 * Informational dialog with a military background that the player can close with its close
 * control, the back button or a tap outside. It has no logic of its own beyond building the
 * layout.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;

public class DustingEyesDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(
            inflater, DialogImageType.INFO_45, R.drawable.bg_military, R.layout.dialog_dusting_eyes, true
        );
        // If the base class gives no view, the dialog closes itself instead of showing an empty
        // window.
        if (view == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }
}
