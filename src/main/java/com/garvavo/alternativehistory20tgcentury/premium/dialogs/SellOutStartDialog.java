/*
 * Shows the full-screen Easy Start offer, bound by SellOutInfoController for EASY_START, and
 * closes on a background tap while the arc keeps its own taps.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SellOutInfoController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;

public class SellOutStartDialog extends BaseFullScreenDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreateViewTheme();
        View v = inflater.inflate(R.layout.dialog_easy_start, null, false);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        setCancelable(true);
        SellOutInfoController.getInstance().onBindViewHolder(new SellOutInfoController
                .SellOutHolder(v), InAppPurchaseType.EASY_START);
        // As in the other offer dialogs, the null listener makes the arc clickable, so taps on it
        // are handled by the arc and are not passed on to the views under it.
        v.findViewById(R.id.circleArc).setOnClickListener(null);
        v.findViewById(R.id.backgroundDialog).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, not just the first: whenever GameEngineController reports that
        // no dialog may be started, this dialog closes itself, even if it has already been shown.
        if (GameEngineController.isNotAvailableStartAnyDialog()) {
            dismiss();
        }
    }
}
