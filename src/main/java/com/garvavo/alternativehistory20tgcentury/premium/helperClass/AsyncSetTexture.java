/*
 * Calls setTexture on the bomber, panzer, submarine, infantryman and boat controllers of the
 * GameController passed to execute, one after another on the AsyncTask worker thread.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import android.os.AsyncTask;

import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;

public class AsyncSetTexture extends AsyncTask<GameController, Void, Void> {

    @Override
    protected Void doInBackground(GameController... params) {

        // Only the first argument is used; executing with no argument throws
        // ArrayIndexOutOfBoundsException.
        final GameController controller = params[0];
        controller.bomberController.setTexture();
        controller.panzerController.setTexture();
        controller.submarineController.setTexture();
        controller.infantrymanController.setTexture();
        controller.boatController.setTexture();

        return null;
    }

}
