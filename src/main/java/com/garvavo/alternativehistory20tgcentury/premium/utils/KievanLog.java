/*
 * Static logging helpers that tag a message with a category prefix and the current thread's name
 * and send it to Firebase Crashlytics as a log line kept with crash reports. error, google, main,
 * timer and user each build "PREFIX: message(thread)" before logging. getJumpMethod instead
 * describes two call frames taken from the current stack trace.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;

public class KievanLog {

    public static void error(String message) {
        // error("x") on the thread named "main" records "ERROR: x(main)".
        message = "ERROR: " + message + "(" + Thread.currentThread().getName() + ")";

        FirebaseCrashlytics.getInstance().log(message);
    }

    private static String getCurrentMethod() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Frame 4 is a fixed depth from the top of the stack, so it names the intended frame only
        // when reached through getJumpMethod; any other call path reports a different frame. The
        // package prefix is stripped from the class name.
        return elements[4].getClassName().replace("com.garvavo.alternativehistory20tgcentury.", "") + " -> " + elements[4].getMethodName() + "(" + elements[4].getLineNumber() + ")";
    }

    public static String getJumpMethod() {
        // getPrevMethod reads one frame deeper than getCurrentMethod, so it names the frame that
        // called the one getCurrentMethod reports.
        return "Jump " + getPrevMethod() + " TO: " + getCurrentMethod();
    }

    private static String getPrevMethod() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        return elements[5].getClassName().replace("com.garvavo.alternativehistory20tgcentury.", "") + " -> " + elements[5].getMethodName() + "(" + elements[5].getLineNumber() + ")";
    }

    public static void google(String message) {
        message = "GOOGLE SERVICES: " + message + "(" + Thread.currentThread().getName() + ")";
        FirebaseCrashlytics.getInstance().log(message);
        log("Crashlytics " + message);
    }

    public static void log(String message) {
    }

    public static void main(String message) {
        message = "MAIN: " + message + "(" + Thread.currentThread().getName() + ")";
        FirebaseCrashlytics.getInstance().log(message);
        log("Crashlytics " + message);
    }

    public static void timer(String message) {
        message = "TIMER: " + message + "(" + Thread.currentThread().getName() + ")";
        FirebaseCrashlytics.getInstance().log(message);
        log("Crashlytics " + message);
    }

    public static void toast(String message) {
        log("Toast: " + message);
    }

    public static void user(String message) {
        message = "USER: " + message + "(" + Thread.currentThread().getName() + ")";
        FirebaseCrashlytics.getInstance().log(message);
        log("Crashlytics " + message);
    }

    private static void showToast(String message) {
        Toast.makeText(GameEngineController.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
