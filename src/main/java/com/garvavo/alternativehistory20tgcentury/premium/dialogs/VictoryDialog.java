/*
 * Shows a non-cancelable victory dialog whose image, title and message come from its arguments,
 * with a single button that closes it. The button's action is a callback registered in
 * StorageListener under the idConfirm argument. The dialog invokes that callback after dismissing
 * and removes the registration when its view is destroyed.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;

public class VictoryDialog extends BaseDialog {

    private int idConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return null;
        }

        // Falls back to the missionary background when the caller passes no resId.
        int previewPictureId = args.getInt("resId", R.drawable.bg_missionary);

        final View view = super.onCreateView(inflater, DialogImageType.LARGE_40,
                previewPictureId, R.layout.dialog_victory, false);
        if (view == null) {
            dismiss();
            return null;
        }

        // Both outside touches and back presses are blocked, so the only way out is the confirm
        // button and its callback.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        setTextButton(R.string.war_end_dialog_btn_title_dismiss);

        AppCompatTextView title = (AppCompatTextView) view.findViewById(R.id.tvTitle);
        BundleUtil.setTitle(title, args);

        AppCompatTextView messageTextView = (AppCompatTextView) view.findViewById(R.id.tvMessage);
        BundleUtil.setMessage(messageTextView, args);

        // Defaults to 0 if absent; the same key is later used both to fetch and to remove the
        // callback.
        idConfirm = args.getInt("idConfirm");

        noButton.setVisibility(View.GONE);

        // With the no button gone, the yes button's start edge is constrained to the parent so it
        // does not depend on the hidden button's position.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) yesButton.getLayoutParams();
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        yesButton.setOnClickListener(buttonView -> {
            // Dismisses first, then runs the positive callback looked up by idConfirm.
            dismiss();
            StorageListener.get(idConfirm).onPositive();
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the callback once the view is torn down, so StorageListener holds it only
        // while the dialog's view exists.
        StorageListener.remove(idConfirm);
    }

}
