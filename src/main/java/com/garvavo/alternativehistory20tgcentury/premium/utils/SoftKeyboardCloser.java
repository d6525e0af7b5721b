package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class SoftKeyboardCloser {
    /**
     * A method to hide the soft keyboard.
     *
     * @param activity the current activity.
     */
    public static void hideSoftKeyboard(AppCompatActivity activity) {
        // Hides the keyboard only when some view has focus, since the window token comes from the
        // focused view.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * A method to close the keyboard when a user clicks outside the EditText.
     *
     * @param activity the current activity.
     * @param view     the view
     */
    public static void setupUI(AppCompatActivity activity, View view) {
        // Containers only pass the setup on to their children
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(activity, innerView);
            }
            return;
        }

        if (!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so clicks and other handlers on the
            // view still run.
            view.setOnTouchListener((v, event) -> {
                KievanLog.log("OnTouch!");
                hideSoftKeyboard(activity);
                return false;
            });
        }
    }
}
