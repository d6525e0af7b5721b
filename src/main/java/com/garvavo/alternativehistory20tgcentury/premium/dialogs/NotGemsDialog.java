/*
 * Shows a cancellable dialog with two buttons, each of which dismisses it and removes the top
 * activity through GameEngineController. Before closing, the dismissButton handler reports a gems
 * click to UpdatesListener, first closing a dialog through UpdatesListener when the current
 * context is an InAppShopActivity.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.InAppShopActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;

public class NotGemsDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_not_gems, true);
        if (view == null) {
            dismiss();
            return null;
        }
        // Both back and a touch outside the dialog close it.
        setCancelable(true);
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);

        OpenSansButton btnForFree = (OpenSansButton) view.findViewById(R.id.btnForFree);
        btnForFree.setAllCaps(true);
        OpenSansButton btnDismiss = (OpenSansButton) view.findViewById(R.id.dismissButton);

        // This button only closes the dialog and the top activity, with no resource action.
        btnForFree.setOnClickListener(v -> {
            dismiss();
            GameEngineController.removeTopActivity();
        });

        // The gems resource click is reported before this dialog and the top activity are closed.
        btnDismiss.setOnClickListener(v -> {
            if (GameEngineController.getContext() instanceof InAppShopActivity) {
                UpdatesListener.closeDialog();
            }
            UpdatesListener.onResourceClicked(IndustryType.GEMS, true);
            dismiss();
            GameEngineController.removeTopActivity();
        });

        return view;
    }
}
