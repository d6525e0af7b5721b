/*
 * Gives full-screen dialogs a frameless, untitled window that fills the screen in onStart. The
 * window is registered with UpdatesListener while started, and dismiss and show after state is
 * saved are tolerated rather than throwing. Unlike BaseDialog it builds no layout: subclasses call
 * onCreateViewTheme for a transparent background and set clicked to suppress the cancel callback.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

public class BaseFullScreenDialog extends DialogFragment {

    /**
     * Once true, onCancel skips super, so DialogFragment's own cancel handling does not run.
     */
    protected boolean clicked = false;

    @Override
    public void dismiss() {
        // Falls back to the loss-tolerant dismiss when not resumed and logs the calling method
        // from KievanLog.getJumpMethod.
        if (isResumed()) {
            super.dismiss();
        } else {
            dismissAllowingStateLoss();
            KievanLog.error(KievanLog.getJumpMethod() + " in illegal state, cancel");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no Dialog, showsDialog is turned off so the superclass does not put the view into a
        // missing dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if (!clicked) {
            super.onCancel(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no frame and no title
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Needs getDialog() to be non-null; unlike BaseDialog, it leaves cancelability unchanged.
     */
    public void onCreateViewTheme() {
        if (getDialog().getWindow() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setStyle(BaseFullScreenDialog.STYLE_NO_FRAME, android.R.style.Theme);
        }
    }

    /**
     * Does not call super, so no fragment state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        UpdatesListener.add(this);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        UpdatesListener.remove(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from committing after state is saved is logged, and the dialog
        // is not shown.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            KievanLog.main("GemsMadnessDialog internal exception: " + e);
        }
    }

}
