/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
 * here serves and which needs the Firebase service. Only the members the app calls; it keeps and
 * sends nothing.
 */
package com.google.firebase.crashlytics;

/**
 * Crash report breadcrumbs and keys; all are dropped.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Drops the message, unlike Crashlytics, which keeps it for the next crash report.
     */
    public void log(String message) {
    }

    public void setCustomKey(String key, String value) {
    }

    public void setCustomKey(String key, boolean value) {
    }

    public void setCustomKey(String key, int value) {
    }

    public void setCustomKey(String key, long value) {
    }

    public void setCustomKey(String key, float value) {
    }

    public void setCustomKey(String key, double value) {
    }
}
