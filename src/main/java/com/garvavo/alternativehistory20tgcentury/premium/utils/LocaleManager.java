/*
 * Switches and remembers the app language. changeLocale applies a language to the resources of
 * GameEngineController's context and stores it under "Locale" in the "SharedPrefs" preferences.
 * setLocale reads that stored value back and returns a context configured for it. updateResources
 * also replaces the JVM default locale, which DateFormatHelper and the fallback in getLanguage
 * both read. getLocaleStringResource fetches one string in any locale without changing the app's
 * language.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;

import java.util.Locale;

public class LocaleManager {

    public static void changeLocale(String lang) {
        Context context = GameEngineController.getContext();
        updateResources(context, lang);
        setLanguage(context, lang);
    }

    public static String getLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SharedPrefs", Activity.MODE_PRIVATE);
        // With nothing stored, returns the current default locale's language, which an earlier
        // updateResources call may have set.
        return prefs.getString("Locale", Locale.getDefault().getLanguage());
    }

    public static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        String result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Copying the configuration leaves the context's own configuration untouched, and the
            // string is read from a separate configuration context.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(requestedLocale);
            result = context.createConfigurationContext(config).getText(resourceId).toString();
        } else {
            Locale originalLocale;
            Resources res = context.getResources();
            android.content.res.Configuration conf = res.getConfiguration();
            originalLocale = conf.locale;
            // Older releases have no configuration context, so the shared resources are switched,
            // read and switched back. The restore must follow the read, or later lookups stay in
            // the requested locale.
            conf.locale = requestedLocale;
            res.updateConfiguration(conf, null);
            result = res.getString(resourceId);
            conf.locale = originalLocale;
            res.updateConfiguration(conf, null);
        }

        return result;
    }

    private static void setLanguage(Context baseContext, String lang) {
        // apply() writes to disk asynchronously, but getLanguage sees the new in-memory value at
        // once.
        baseContext.getApplicationContext().getSharedPreferences("SharedPrefs", Activity.MODE_PRIVATE).edit().putString("Locale", lang).apply();
    }

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    @SuppressLint("ObsoleteSdkInt")
    @SuppressWarnings("deprecation")
    private static Context updateResources(Context context, String lang) {
        Locale locale = new Locale(lang);
        // Sets the process-wide default, so later Locale.getDefault() callers see lang even where
        // the returned context is not used.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            // On these releases only the returned context carries the new locale, so callers must
            // do their lookups through it.
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        KievanLog.log("LocaleManager -> updateResources() curent locale = " + locale);
        return context;
    }

}
