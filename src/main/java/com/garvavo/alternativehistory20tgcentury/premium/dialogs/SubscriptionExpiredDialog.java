/*
 * Tells the player that the subscription has expired and offers two buttons. The dismiss button
 * only closes the dialog. The extend button reports a SUBSCRIPTION resource click through
 * UpdatesListener and then closes. Each resume sets a static flag that other code can read to see
 * that the dialog was shown.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

public class SubscriptionExpiredDialog extends BaseDialog {

    /**
     * Static, so it is shared by every instance. This class only sets it to true, in onResume, and
     * never clears it.
     */
    public static boolean subscriptionShowOne;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(
                inflater,
                DialogImageType.LARGE_40,
                R.drawable.bg_military,
                R.layout.dialog_subscription_expired,
                true
        );

        if (view == null) {
            dismiss(); // error
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        noButton.setText(GameEngineController.getString(R.string.war_end_dialog_btn_title_dismiss));
        yesButton.setText(GameEngineController.getString(R.string.title_to_extend));

        noButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Reports the subscription as the clicked resource before dismissing, so whatever
                // handles that click opens after the dialog closes.
                UpdatesListener.onResourceClicked(IndustryType.SUBSCRIPTION, false);
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        subscriptionShowOne = true;
    }
}
