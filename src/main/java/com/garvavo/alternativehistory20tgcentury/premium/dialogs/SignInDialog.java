/*
 * Shows a sign-in prompt whose optional text comes from the "messageInt" argument, and hides the
 * text view when that argument is absent. The dialog can be closed with back or by tapping outside
 * it. Tapping the sign-in button calls the listener set through setListener, then dismisses the
 * dialog.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.SignInButton;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ConfirmPositive;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class SignInDialog extends BaseCloseableDialog {

    /**
     * Receives onPositive when the sign-in button is tapped.
     */
    private ConfirmPositive listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewDialog = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.dialog_sign_in, true);
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        final SignInButton signIn = viewDialog.findViewById(R.id.dialogSignIn);
        final OpenSansTextView tvMessage = viewDialog.findViewById(R.id.tvMessage);
        if (getArguments() != null && getArguments().containsKey("messageInt")) {
            tvMessage.setText(getArguments().getInt("messageInt"));
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        // The listener is called without a null check, so setListener must run before the button
        // can be tapped.
        signIn.setOnClickListener(v -> {
            listener.onPositive();
            dismiss();
        });

        return viewDialog;
    }

    public void setListener(ConfirmPositive listener) {
        this.listener = listener;
    }
}
