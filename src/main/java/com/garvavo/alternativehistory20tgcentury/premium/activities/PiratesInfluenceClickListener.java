/*
 * Tells its BaseActivity that the pirates button was tapped by calling banditsBtnClicked with
 * BanditType.PIRATES_NEAR; what follows is decided there.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.view.View;

import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;

/**
 * Click handler for BaseActivity that reports a tap on the nearby-pirates button.
 */
class PiratesInfluenceClickListener extends OnOneClickListener {
    /**
     * Screen that receives the tap; set once in the constructor.
     */
    final BaseActivity activity;

    PiratesInfluenceClickListener(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOneClick(final View view) {
        this.activity.banditsBtnClicked(BanditType.PIRATES_NEAR);
    }
}
