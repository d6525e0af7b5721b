/*
 * Shows the full-screen Gems Madness offer. The inflated layout is wrapped in a SellOutHolder and
 * bound by SellOutInfoController for GEMS_MADNESS, and a background tap dismisses the dialog.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SellOutInfoController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;

public class SellOutGemsMadnessDialog extends BaseFullScreenDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreateViewTheme();
        View v = inflater.inflate(R.layout.dialog_gems_madness, null, false);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        setCancelable(true);
        SellOutInfoController.getInstance().onBindViewHolder(new SellOutInfoController
                .SellOutHolder(v), InAppPurchaseType.GEMS_MADNESS);
        // A null listener still makes circleArc clickable, so taps on it are handled by the arc
        // and are not passed on to the views under it.
        v.findViewById(R.id.circleArc).setOnClickListener(null);
        v.findViewById(R.id.backgroundDialog).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });
        return v;
    }

}
