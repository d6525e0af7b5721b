/*
 * Shows a yes/no confirmation whose message and callbacks come from the arguments. Callbacks are
 * not passed directly; the bundle holds integer ids, and each button looks up its listener in
 * StorageListener by id and calls onPositive. onDestroyView removes both ids from StorageListener,
 * so the lookups work only while the dialog's view exists.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;

public class ConfirmationDialog extends BaseDialog {

    protected int idConfirm = 0;
    /**
     * Defaults to 0 when the bundle has no "idNegative" key, so the no button then looks up id 0.
     */
    protected int idNegative = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_35, R.layout.dialog_confirmation, true);
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        setTextButton(R.string.confirmation_dialog_btn_title_no, R.string.confirmation_dialog_btn_title_yes);

        AppCompatTextView body = view.findViewById(R.id.confirmationMessage);
        BundleUtil.setMessage(body, bundle);
        idConfirm = bundle.getInt("idConfirm");
        idNegative = bundle.getInt("idNegative",0);

        // Both buttons dismiss first and then call onPositive on their own stored listener. The no
        // button calls its listener's onPositive too, because the id, not the method, tells the
        // outcome apart.
        noButton.setOnClickListener(v -> {
            dismiss();
            StorageListener.get(idNegative).onPositive();
        });

        yesButton.setOnClickListener(view1 -> {
            dismiss();
            StorageListener.get(idConfirm).onPositive();
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing both ids releases the stored callbacks however the dialog closed, including by
        // touching outside or pressing back.
        StorageListener.remove(idConfirm);
        StorageListener.remove(idNegative);

        // During a tutorial step above 0, the controller's close-dialog flag is cleared so the
        // tutorial knows this dialog is no longer open.
        if (InteractiveController.getInstance().getStep() > 0) {
            InteractiveController.getInstance().setCloseDialogOpened(false);
        }
    }
}
