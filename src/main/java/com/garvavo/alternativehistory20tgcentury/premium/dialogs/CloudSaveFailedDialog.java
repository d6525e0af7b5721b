/*
 * Tells the player that a cloud save failed and offers a close button and a second button. The
 * second button dismisses the dialog and opens MessagesActivity with the boolean extra
 * "failedCloud" set to true.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MessagesActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;

public class CloudSaveFailedDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_military, R.layout.dialog_cloud_save_failed, true);
        if (view == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        setTextButton(R.string.interactive_btn_title_close, R.string.message_delete_all);

        noButton.setOnClickListener(v -> dismiss());

        // The dialog is dismissed before the activity starts. The extra is the only thing passed,
        // so MessagesActivity must read "failedCloud" to know why it was opened.
        yesButton.setOnClickListener(view1 -> {
            dismiss();
            Intent messages = new Intent(GameEngineController.getContext(), MessagesActivity.class);
            messages.putExtra("failedCloud", true);
            startActivity(messages);
        });
        return view;
    }
}
