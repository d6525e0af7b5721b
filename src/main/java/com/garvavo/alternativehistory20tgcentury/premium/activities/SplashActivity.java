/*
 * Runs GameEngineController.startGame on an AsyncTask worker thread and mirrors its progress
 * callbacks onto the progress bar through runOnUiThread. Once the task ends it opens MainActivity
 * and finishes itself.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.RestartLoadingListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

/**
 * Launcher screen: loads the saved game, or a fresh one, behind a progress bar and then opens the
 * main menu. It is no BaseActivity, so no toolbar, dialog or tutorial runs while it shows.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Changed only from the loading callbacks, always through runOnUiThread, because startGame
     * runs on the worker thread.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.splashProgress);
        // A new task starts on every onCreate, so a splash that is re-created, e.g. after a
        // configuration change, loads again.
        new LoadingTask().execute();
    }

    private class LoadingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            KievanLog.main("SplashActivity -> LoadingTask -> doInBackground()");
            // Called synchronously on the worker thread; doInBackground returns, and onPostExecute
            // can run, only after startGame returns.
            GameEngineController.getInstance(SplashActivity.this).startGame(new RestartLoadingListener() {
                @Override
                public void gameLoaded() {
                    KievanLog.main("SplashActivity -> gameLoaded");
                    // Jumps straight to 100 whatever progress the earlier callbacks reached.
                    runOnUiThread(() -> progressBar.setProgress(100));
                }

                @Override
                public void onLoadingProgressChanged(int progress) {
                    // Sets an absolute value, while addProgress adds a step: 40 followed by
                    // addProgress(10) shows 50.
                    runOnUiThread(() -> progressBar.setProgress(progress));
                }

                @Override
                public void addProgress(int part) {
                    runOnUiThread(() -> progressBar.incrementProgressBy(part));
                }
            }, false, false);
            return null;
        }

        /**
         * Opens the main menu only once startGame has returned, so MainActivity never starts while
         * the controllers are still marked as restarting.
         */
        @Override
        protected void onPostExecute(Void result) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            // Finishing removes the splash, so back from the main menu does not return to it.
            finish();
        }
    }
}
