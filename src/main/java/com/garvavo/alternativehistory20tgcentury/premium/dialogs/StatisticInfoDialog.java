/*
 * Shows an information message taken from the dialog arguments, and replaces it when
 * statisticDialogUpdate is called with a new bundle.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;

public class StatisticInfoDialog extends BaseCloseableDialog {

    /**
     * Set in onCreateView; null until then.
     */
    NewsTextView infoMessage;

    @Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle data = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.dialog_info_event, true);
        // Missing view or arguments close the dialog and return no view.
        if (view == null || data == null) {
        dismiss();
        return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        infoMessage = (NewsTextView) view.findViewById(R.id.infoMessage);
        BundleUtil.setMessage(infoMessage, data);

        return view;
    }

/**
 * A null bundle is ignored; calling this before onCreateView passes a null infoMessage to
 * BundleUtil.setMessage.
 */
public void statisticDialogUpdate(Bundle data) {
        if (data == null) return;
        BundleUtil.setMessage(infoMessage, data);
    }
}
