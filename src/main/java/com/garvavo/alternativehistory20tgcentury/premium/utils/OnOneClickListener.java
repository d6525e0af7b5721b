/*
 * A click listener that runs onOneClick at most once per 800 ms for each instance, and whose
 * clicks can also be blocked for every instance at once. The static clickableGlobal flag and its
 * main-thread handler are shared by all listeners. globalClick closes the gate for a fixed time,
 * while disableClicks closes it until enableClicks is called.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;

public abstract class OnOneClickListener implements View.OnClickListener {
    private static Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private static boolean clickableGlobal = true;

    private boolean clickAllowed;
    private boolean clickable = true;

    public OnOneClickListener() {
    }

    // Constructor to allow clicking on a certain view even while global clicks are disabled
    public OnOneClickListener(boolean clickAllowed) {
        this.clickAllowed = clickAllowed;
    }

    public abstract void onOneClick(View v);

    public static void globalClick(){
        globalClick(false);
    }

    public void reset(){
        clickable = true;
    }

    public static void globalClick(boolean tradeSettings){
        clickableGlobal = false;
        // The gate reopens after 1020 ms when tradeSettings is true and after 600 ms otherwise.
        globalDelayedReset(tradeSettings ? 1020: 600);
    }

    private static void globalDelayedReset(int delay) {
        timeoutHandler.postDelayed(() -> clickableGlobal = true, delay);
    }

    @Override
    public final void onClick(View v) {
        // clickAllowed only bypasses the global gate; the per-instance 800 ms lock still applies.
        if (clickable && (clickableGlobal || clickAllowed)) {
            // Cleared before onOneClick runs, so a second tap during the callback or within the
            // next 800 ms is ignored. reset() reopens it early.
            clickable = false;
            onOneClick(v);
            delayedReset();
        }
    }

    private void delayedReset() {
        TimerController.postDelayed(() -> clickable = true, 800L);
    }

    public static void disableClicks() {
        clickableGlobal = false;
        // Drops pending re-enable tasks, so an earlier globalClick timer cannot reopen clicks.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    public static void enableClicks() {
        clickableGlobal = true;
    }
}
