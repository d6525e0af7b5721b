/*
 * Shows a cancellable info dialog whose image comes from the "resId" argument and whose text is
 * filled from the argument bundle through BundleUtil. refresh later replaces the arguments with a
 * bundle built from a new message and redraws the same text view. When there are no arguments, or
 * the base class yields no view, the dialog dismisses itself and returns no view.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class LawsInfoDialog extends BaseCloseableDialog {

    /**
     * Set in onCreateView; refresh writes into it, so it relies on the view having been created
     * first.
     */
    OpenSansTextView infoMessage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return null;
        }
        // A missing "resId" falls back to the diplomat background.
        int imageResId = args.getInt("resId", R.drawable.bg_diplomat);
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, imageResId, R.layout.empty_opensans_textview, true);
        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        infoMessage = view.findViewById(R.id.infoMessage);
        BundleUtil.setMessage(infoMessage, getArguments());
        // In right-to-left mode the text is aligned to the start edge and centred vertically;
        // otherwise the layout's own gravity stays.
        if (GameEngineController.isRtl()) {
            infoMessage.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        return view;
    }

    public void refresh(String updatedMessage) {
        if (getArguments() != null) {
            // The arguments are replaced with a bundle built afresh from the message, not edited
            // in place.
            setArguments(new BundleUtil().mes(updatedMessage).get());
            BundleUtil.setMessage(infoMessage, getArguments());
        }
    }
}
