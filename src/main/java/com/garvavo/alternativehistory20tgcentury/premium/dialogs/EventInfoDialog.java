/*
 * Shows a closeable information dialog whose title and message come from the arguments. The player
 * can also close it with the back button or a tap outside. If the arguments have a messageTwoInt
 * entry, an extra limit line is made visible.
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
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class EventInfoDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = super.onCreateView(
            inflater, DialogImageType.LARGE_30, R.layout.dialog_info_event, true
        );
        // Without a view or arguments there is nothing to show, so the dialog closes itself and
        // returns no view.
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        BundleUtil.setTitle((AppCompatTextView) view.findViewById(R.id.infoTitle), bundle);
        BundleUtil.setMessage((AppCompatTextView) view.findViewById(R.id.infoMessage), bundle);

        // The limit line stays hidden unless this key is present.
        if (bundle.containsKey("messageTwoInt")) {
            OpenSansTextView limit = (OpenSansTextView) view.findViewById(R.id.infoCurrentLimit);
            limit.setVisibility(View.VISIBLE);
            // TextView.setText(int) treats the stored int as a string resource id.
            limit.setText(bundle.getInt("messageTwoInt"));
        }

        return view;
    }
}
