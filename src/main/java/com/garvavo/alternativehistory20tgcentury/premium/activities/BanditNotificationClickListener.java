/*
 * Opens the map on the bandit type held in BaseActivity's static banditTypeForNotification field
 * and then dismisses the notification, unless BaseActivity's static disabledClick flag blocks
 * taps.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.view.View;

import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;

/**
 * Click handler for BaseActivity that opens the map for the bandit type stored for the current
 * notification.
 */
class BanditNotificationClickListener extends OnOneClickListener {
    /**
     * Screen whose openMap and cancelNotification the tap calls; set once in the constructor.
     */
    final BaseActivity activity;

    BanditNotificationClickListener(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOneClick(final View view) {
        // While the shared disabledClick flag is set, the tap is ignored and the notification
        // stays.
        if (!BaseActivity.disabledClick) {
            this.activity.openMap(BaseActivity.banditTypeForNotification, false, null, -1);
            // Cancelled only after the map has been opened with the stored bandit type.
            this.activity.cancelNotification();
        }
    }
}
