/*
 * Uses the same info layout as the closeable event dialog, but shows only the message from the
 * arguments. It is a BaseDialog created with the closeable option off, and it never calls
 * setCancelable.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;

public class EventInfoUncloseableDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(
            inflater, DialogImageType.LARGE_30, R.layout.dialog_info_event, false
        );
        // The arguments are read after the base view is built. The dialog closes itself if either
        // the view or the arguments are missing.
        Bundle bundle = getArguments();
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }

        // No title is set here, unlike the closeable variant.
        BundleUtil.setMessage((AppCompatTextView) view.findViewById(R.id.infoMessage), bundle);

        return view;
    }
}
