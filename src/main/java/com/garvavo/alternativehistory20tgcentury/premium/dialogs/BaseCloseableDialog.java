/*
 * Lets the back key close the dialog only while the fragment is resumed; onResume and onPause
 * toggle onTop, which the key listener checks. The listener is installed only when the tutorial
 * step is 0, and it swallows every key while the additional tutorial runs.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;

public class BaseCloseableDialog extends BaseDialog {

    /**
     * Shared with the key listener; it is true between onResume and onPause.
     */
    boolean onTop;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (InteractiveController.getInstance().getStep() == 0) {
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (onTop) {
                        dialog.dismiss();
                    }
                }
                return false;
            });
        }
        return dialog;
    }

    @Override
    public void onPause() {
        onTop = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        onTop = true;
        super.onResume();
    }
}
