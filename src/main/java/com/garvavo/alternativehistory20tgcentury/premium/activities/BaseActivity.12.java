package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameServicesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CloudSaveFailedDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingCloudSaveDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.RestartLoadingListener;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.services.GoogleCloudSave;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.SaveGameManager;
import java.util.List;

/**
 * Base screen that runs two background flows, a game restart and a cloud save. While
 * savedInstanceStateDone is true, dialogs are not shown or dismissed directly; they are queued in
 * pendingDialogs or pendingCloseDialogs instead.
 */
public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged,
        PopulationUpdated, MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl,
        UserSettingsDialog.UserMenuClickListener, UserSettingsDialog.GooglePlayServicesListener,
        View.OnClickListener, ViewCloseListener, BigResearchUpdated, ParleyWarUpdated {

    protected SharedPreferences sharedPreferences;
    /**
     * Static, so every activity sees the same save thread. The restart task polls it so it never
     * restarts while a save is still writing.
     */
    protected static Thread saveThread;
    protected LoadingDialog loadingDialog;

    private LoadingCloudSaveDialog loadingCloudSaveDialog;
    private List<DialogFragment> pendingDialogs;
    protected List<DialogFragment> pendingCloseDialogs;
    private GameEngineController gameController;
    public boolean savedInstanceStateDone;
    private Bitmap coverImage;

    public FragmentManager fragmentManager;

    private class LoadingRestartTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            KievanLog.main("BaseActivity -> LoadingRestartTask -> onPreExecute()");
            super.onPreExecute();
            InteractiveController.getInstance().setUiLoaded(false);
            if (!savedInstanceStateDone) {
                loadingDialog.show(getSupportFragmentManager(), "loading-dialog");
            } else {
                pendingDialogs.add(loadingDialog);
            }
            loadingDialog.updateProgressBar(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            KievanLog.main("BaseActivity -> LoadingRestartTask -> doInBackground()");
            // Wait for a running save to finish before restarting
            boolean isFinishSaveThread = saveThread == null || !saveThread.isAlive();
            while (!isFinishSaveThread) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isFinishSaveThread = saveThread == null || !saveThread.isAlive();
                // Moves the bar one step per one-second poll and stops at 20. A save that takes 25
                // seconds leaves the bar at 20 until the engine starts reporting its own progress.
                if (loadingDialog.getProgress() < 20) {
                    int progress = loadingDialog.getProgress() + 1;
                    loadingDialog.updateProgressBar(progress);
                }
            }
            gameController.restartGame(new RestartLoadingListener() {
                @Override
                public void gameLoaded() {
                    // The engine may call back after the task is cancelled. Returning here keeps a
                    // cancelled restart from opening MainActivity.
                    if(isCancelled()) return;
                    // If state has already been saved, nothing happens here: the restart flag
                    // stays set and MainActivity is not started.
                    if (loadingDialog != null && !savedInstanceStateDone) {
                        KievanLog.main("BaseActivity -> LoadingRestartTask -> gameLoaded, isCancelled == false");
                        Context context;
                        if (loadingDialog.getContext() == null) {
                            // Fall back to the engine's context when the dialog has none
                            context = GameEngineController.getContext();
                        } else {
                            context = loadingDialog.getContext();
                        }
                        // This is cleared before the context check, so the restart flag is reset
                        // even when no context is found.
                        gameController.setRestartInProcess(false);
                        if (loadingDialog != null && context != null) {
                            clearPendingDialogs();
                            KievanLog.main("BaseActivity -> LoadingRestartTask -> gameLoaded, isCancelled == false, restartLoadingError == false");
                            gameController.setRestartInProcess(false);
                            // Sets the stored "NewGameLoadingStatus" flag to false before
                            // MainActivity is started.
                            sharedPreferences.edit().putBoolean("NewGameLoadingStatus", false).apply();

                            Intent intent = new Intent(context, MainActivity.class);
                            // CLEAR_TOP brings back an existing MainActivity and removes the
                            // activities above it, so a restart does not stack a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    }
                }

                @Override
                public void onLoadingProgressChanged(int progress) {
                    KievanLog.main("BaseActivity -> LoadingRestartTask -> progressChanged() " + progress);
                    // Progress is dropped while state is saved and is not replayed later. The bar
                    // shows whatever value comes after the activity resumes.
                    if (!isCancelled() && !savedInstanceStateDone) {
                        KievanLog.main("BaseActivity -> LoadingRestartTask -> applying progress");
                        loadingDialog.updateProgressBar(progress);
                    }
                }

                @Override
                public void addProgress(int progress) {
                    if(isCancelled()) return;
                    // Adds to the bar's current value with no upper limit. At 90, an
                    // addProgress(20) asks the bar to show 110.
                    int newProgress = loadingDialog.getProgress() + progress;
                    loadingDialog.updateProgressBar(newProgress);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            KievanLog.main("BaseActivity -> LoadingRestartTask -> onPostExecute()");
            super.onPostExecute(aVoid);
            // A dialog with no fragment manager was never attached, or is already detached, so it
            // is neither dismissed nor queued.
            if (loadingDialog != null && loadingDialog.getFragmentManager() != null) {
                if (!savedInstanceStateDone) {
                    loadingDialog.updateProgressBar(100);
                    loadingDialog.dismiss();
                } else {
                    // Dismissing after state is saved is not allowed, so the dialog is queued to
                    // close later.
                    pendingCloseDialogs.add(loadingDialog);
                    KievanLog.main("BaseActivity -> LoadingRestartTask -> onPostExecute() Adding loading dialog to pendingCloseDialogs...");
                }
            }
            // Runs whether or not the dialog was handled above. The database update and click
            // re-enabling always follow a restart task that finishes normally.
            GameEngineController.executeUpdateToDB();
            enableClicks();
        }
    }

    private class CloudLoadingSaveTask extends AsyncTask<Context, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingCloudSaveDialog.show(getSupportFragmentManager(), "saveDialog");
            loadingCloudSaveDialog.updateProgressBar(0);
        }

        @Override
        protected Void doInBackground(Context... params) {
            KievanLog.main("BaseActivity -> CloudLoadingSaveTask -> doInBackground()");
            // Waits 1.5 s only when the engine is not busy updating game state. When it is busy,
            // saving starts without that delay.
            if (!GameEngineController.getInstance().isUpdatingGameState()) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // params[0] must be a Context. The cloud save uses the Google account held by
            // GameServicesController.
            SnapshotsClient mSnapshotsClient = Games.getSnapshotsClient(params[0], GameServicesController.getInstance().getGoogleSignInAccount());
            GoogleCloudSave.getInstance().save(mSnapshotsClient, coverImage, new SaveGameManager.OnSaveResult() {
                @Override
                public void onSaveSuccess() {
                    KievanLog.main("BaseActivity -> CloudLoadingSaveTask -> onSaveSuccess()");
                    // Non-short-circuit | evaluates all three operands. Any one of them being true
                    // is enough to skip the result.
                    if (isCancelled() | loadingCloudSaveDialog == null | fragmentManager == null) return;
                    if (!savedInstanceStateDone) {
                        // Save callbacks may arrive off the main thread, so changes to the dialogs
                        // are posted to the UI thread.
                        runOnUiThread(() -> {
                            loadingCloudSaveDialog.updateProgressBar(100);
                            loadingCloudSaveDialog.showResultAnimation(true);
                        });
                    } else {
                        pendingCloseDialogs.add(loadingCloudSaveDialog);
                    }
                }

                @Override
                public void onSaveFailure() {
                    KievanLog.main("BaseActivity -> CloudLoadingSaveTask -> onSaveFailure()");
                    if (isCancelled() | loadingCloudSaveDialog == null | fragmentManager == null) return;
                    if (!savedInstanceStateDone) {
                        runOnUiThread(() -> {
                            loadingCloudSaveDialog.updateProgressBar(100);
                            loadingCloudSaveDialog.dismiss();
                            // The failure dialog appears only when state is not saved. Otherwise
                            // only the loading dialog is queued to close, and the failure is not
                            // shown to the user.
                            new CloudSaveFailedDialog().show(getSupportFragmentManager(), "CLOUD_SAVE_FAILED_DIALOG");
                        });
                    } else {
                        pendingCloseDialogs.add(loadingCloudSaveDialog);
                    }
                }

                @Override
                public void onSaveProgress(int progress) {
                    KievanLog.main("BaseActivity -> CloudLoadingSaveTask -> onSaveProgress()");
                    if (isCancelled()) return;
                    if (!savedInstanceStateDone) {
                        loadingCloudSaveDialog.updateProgressBar(progress);
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // doInBackground returns right after starting the save, so this can run before the
            // save result arrives. Once state is saved, the dialog may be queued here and also in
            // a callback.
            if (savedInstanceStateDone && loadingCloudSaveDialog != null) {
                pendingCloseDialogs.add(loadingCloudSaveDialog);
            }
        }
    }
}
