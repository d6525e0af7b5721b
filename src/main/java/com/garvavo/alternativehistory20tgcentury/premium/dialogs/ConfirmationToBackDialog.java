/*
 * Military-styled yes/no confirmation that dismisses itself and then notifies the inherited
 * listener when the player confirms.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;

public class ConfirmationToBackDialog extends BaseConfirmationMilitaryDialog {

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        View view = super.onCreateView(
            inflater,
            DialogImageType.LARGE_40,
            R.drawable.bg_military,
            R.layout.dialog_confirmation_to_back,
            true);

        // A null view from the base class means there is no layout to show, so the dialog closes
        // and returns nothing.
        if (view == null) {
            dismiss();
            return null;
        }

        setTextButton(
            R.string.confirmation_dialog_btn_title_no,
            R.string.confirmation_dialog_btn_title_yes);

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Acts only while the fragment is still attached to its activity. The listener is
                // optional and is skipped when null.
                if (isAdded()) {
                    dismiss();
                    if (listener != null) {
                        listener.onPositive();
                    }
                }
            }
        });

        return view;
    }
}
