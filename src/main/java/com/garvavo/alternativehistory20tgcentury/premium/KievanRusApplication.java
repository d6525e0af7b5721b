/*
 * Applies the locale stored in SHARED_PREFS before any component starts: attachBaseContext swaps
 * in a locale-wrapped context once a locale has been saved, and onConfigurationChanged reapplies
 * it after each system configuration change.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.garvavo.alternativehistory20tgcentury.premium.utils.LocaleManager;

public class KievanRusApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences prefs = base.getSharedPreferences(Constants.SHARED_PREFS, MODE_PRIVATE);
        // Only the key's presence is checked, so a launch before any locale has been saved keeps
        // the device locale.
        if (prefs.contains(Constants.LOCALE)) {
            Context context = LocaleManager.setLocale(base);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(base);
        }
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleManager.setLocale(this);
    }
}
