/*
 * Shows the full-screen Royal Set offer, bound by SellOutInfoController for ROYAL_SET. A
 * background tap dismisses the dialog, while the arc keeps its own taps.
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

public class SellOutRoyalDialog extends BaseFullScreenDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreateViewTheme();
        View v = inflater.inflate(R.layout.dialog_royal_set, null, false);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        setCancelable(true);
        SellOutInfoController.SellOutHolder sellOutHolder = new SellOutInfoController.SellOutHolder(v);
        // Set on the holder's arc before binding so that the controller's ROYAL_SET binding sees
        // it; the gems and easy-start dialogs do not set this flag.
        sellOutHolder.circleArc.gemsRoyalV = true;
        SellOutInfoController.getInstance().onBindViewHolder(sellOutHolder, InAppPurchaseType.ROYAL_SET);
        // The null listener makes the arc clickable, so taps on it are not passed on to the views
        // under it.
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
