/*
 * Hosts a map fragment in the mapContainer view, optionally behind a LoadingMapDialog whose
 * progress is driven through a MapLoadingListener that LoadingTask creates. Engine callbacks reach
 * that listener: loadingProgress feeds the dialog, and dataLoaded triggers onMapLoaded, which
 * closes the dialog, reshuffles tooltips and, except on the 3D map, restores the saved calendar
 * speed and resumes the game half a second later unless paused. The lifecycle hooks keep
 * GameEngineController's map-loading and map-active flags in step, and onPause saves the calendar
 * speed that onMapLoaded later restores. The class also builds and toggles the collapsible toolbar
 * shown over the map.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingMapDialog;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.MapLoadingListener;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LoadingProgressUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

public class BaseGdxActivity extends BaseActivity implements AndroidFragmentApplication.Callbacks, LoadingProgressUpdated {

    /**
     * Created by initMap when showLoading is set, and nulled after it is dismissed in onMapLoaded
     * or dataLoaded, or in onDestroy.
     */
    protected LoadingMapDialog loadingDialog;
    /**
     * True from the moment initMap starts a LoadingTask until that task's onPostExecute runs;
     * subclasses check it so they do not replace the fragment again while a task is pending.
     */
    protected boolean loading;
    /**
     * Nothing in this class resets this field, so a later initMap call with showLoading creates a
     * new dialog but starts no second task.
     */
    protected LoadingTask loadingTask;
    protected MapLoadingListener loadingListener;
    /**
     * Calendar speed to restore once the map has loaded; 0 means none was recorded, and
     * onMapLoaded then leaves the current speed alone.
     */
    protected int lastSpeed;

    /**
     * Marks the map as loading, hides the map button and puts the fragment into mapContainer under
     * the tag "mapFragment", replacing whatever was there.
     */
    protected void initMap(Fragment fragment, boolean is3DMap, boolean showLoading) {
        if (showLoading) {
            loadingDialog = new LoadingMapDialog();
            loadingDialog.open = true;
            if (is3DMap) {
                loadingDialog.setIs3DMap();
            }
            // The dialog is shown in the task's onPreExecute, so it appears only when a new task
            // starts here.
            if (loadingTask == null) {
                loading = true;
                loadingTask = new LoadingTask();
                loadingTask.execute();
            }
        }
        // onResume reads this flag, together with the map-active flag, to decide whether to stop
        // the game while the map is still loading.
        GameEngineController.getInstance().setMapLoading(true);
        findViewById(R.id.mapButton).setVisibility(View.GONE);
        // When the fragment manager is already destroyed the transaction is retried 300 ms later
        // rather than committed now, and skipped if the manager is still destroyed then.
        if (getSupportFragmentManager().isDestroyed()) {
            TimerController.postDelayed(() -> {
                if (!getSupportFragmentManager().isDestroyed()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mapContainer, fragment, "mapFragment")
                            .commit();
                }
            }, 300);
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mapContainer, fragment, "mapFragment")
                    .commit();
        }
    }

    @Override
    public void exit() { }

    @Override
    public void dataLoaded() {
        KievanLog.main("BaseGdxActivity -> dataLoaded");
        KievanLog.main("GdxMap -> create() -> Fragment -> BaseGdxActivity dataLoaded()");
        // Normal path: the state has not been saved and a listener exists, so the loading flow
        // finishes through onMapLoaded.
        if (!savedInstanceStateDone && loadingListener != null) {
            loadingListener.onMapLoaded();
            KievanLog.main("GdxMap -> create() -> Fragment -> BaseGdxActivity dataLoaded() OK releasing Loading Dialog");
            if (this instanceof MapActivity) {
                // The highlight is shown only until the toolbar has been opened once;
                // initGdxToolbar's click handler sets this preference.
                if (!sharedPreferences.getBoolean("OpenedToolbarOnMap", false)) {
                    // postRunnable queues the call to run on the libGDX render thread rather than
                    // on the calling thread.
                    Gdx.app.postRunnable(() ->
                            HighlightController.getInstance().mapUiLoaded((ViewGroup) findViewById(android.R.id.content)));
                }
            }
        } else {
            // Fallback when there is no listener or the instance state has already been saved; the
            // dialog is dismissed only while the state is unsaved.
            if (loadingDialog != null && !savedInstanceStateDone) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            GameEngineController.getInstance().randomizeMapTooltip();
            GameEngineController.getInstance().randomize3DMapToolTip();
            if(savedInstanceStateDone) {
                CalendarController.getInstance().resumeGame();
            }
            KievanLog.main("GdxMap -> create() -> Fragment -> BaseGdxActivity dataLoaded() Error, savedInstanceStateDone = " + savedInstanceStateDone
                    + ", loadingListener: " + (loadingListener == null ? "null" : "not null"));
        }
    }

    /**
     * doInBackground only creates the listener; the real loading progress arrives later through
     * loadingProgress and dataLoaded.
     */
    private class LoadingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            KievanLog.main("BaseGdxActivity -> LoadingTask -> doInBackground()");
            loadingListener = new MapLoadingListener() {

                @Override
                public void onLoadingProgressChanged(int progress) {
                    KievanLog.main("BaseGdxActivity -> LoadingTask -> doInBackground() -> onLoadingProgressChanged() " + progress);
                    // Receives an absolute value, which loadingProgress computes from the dialog's
                    // current progress.
                    loadingDialog.updateProgressBar(progress);
                }

                @Override
                public void onMapLoaded() {
                    KievanLog.main("BaseGdxActivity -> LoadingTask -> doInBackground() + onMapLoaded()" + hashCode());
                    // The dialog is touched only while it is still attached to a fragment manager.
                    if (loadingDialog != null && loadingDialog.getFragmentManager() != null) {
                        loadingDialog.updateProgressBar(100);
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    GameEngineController.getInstance().randomizeMapTooltip();
                    GameEngineController.getInstance().randomize3DMapToolTip();
                    // The 3D map does not restore the speed or resume the game here; the 500 ms
                    // delay runs on the main thread, and the paused check is made when it fires.
                    if (!(BaseGdxActivity.this instanceof Map3DActivity)) {
                        CalendarController instance = CalendarController.getInstance();
                        if (lastSpeed != 0) {
                            instance.setLastSpeed(lastSpeed);
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (!paused) {
                                CalendarController.getInstance().resumeGame();
                            }
                        }, 500);
                    }
                    // cancel(false) does not interrupt a running task and has no effect once the
                    // task has finished.
                    LoadingTask.this.cancel(false);
                }
            };
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground returns, so loading is cleared soon after
            // the listener has been created.
            loading = false;
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            KievanLog.main("BaseGdxActivity -> LoadingTask -> onPreExecute() " + hashCode());
            // Without a fragment manager the dialog is not shown, yet the task and its listener
            // still run.
            if (fragmentManager != null) {
                loadingDialog.show(fragmentManager, "loadingMapDialog");
            }
        }
    }

    @Override
    public void loadingProgress(int percentage) {
        KievanLog.main("BaseGdxActivity -> loadingProgress " + percentage);
        if (!savedInstanceStateDone && loadingListener != null) {
            loadingListener.onLoadingProgressChanged(loadingDialog.getProgress() + percentage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog = null;
        activityContent = null;
        fragmentManager = null;
        notificationButton = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The 3D map neither marks itself as the last map activity nor saves the speed;
        // onMapLoaded likewise restores the speed only on the other maps.
        boolean is3DMap = this instanceof Map3DActivity;
        if (!is3DMap) {
            lastActivityMap = true;
        }
        CalendarController instance = CalendarController.getInstance();
        if (!is3DMap) {
            lastSpeed = instance.getLastSpeed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When initMap runs in onStart, onResume finds loading true and active false (as onStop
        // left it), so the game is stopped until onMapLoaded resumes it.
        if (CalendarController.getInstance().isPlayed()
                && GameEngineController.getInstance().isMapLoading()
                && !GameEngineController.getInstance().isMapActive()) {
            CalendarController.getInstance().stopGame();
        }
        // A save dialog that is pending but not yet added is shown now, with the game stopped and
        // clicks disabled while it is open.
        if (UpdatesListener.saveCurrentDialog != null
                && !UpdatesListener.saveCurrentDialog.isResumed()
                && !UpdatesListener.saveCurrentDialog.isAdded()) {
            CalendarController.getInstance().stopGame();
            GameEngineController.disableClicks();
            UpdatesListener.saveCurrentDialog.show(fragmentManager, "SAVE_GAME");
        }
        // Set only after the checks above, so those checks see the map as inactive.
        GameEngineController.getInstance().setMapActive(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing both flags lets the next initMap and onResume cycle start from an inactive map
        // that is not loading.
        GameEngineController.getInstance().setMapActive(false);
        GameEngineController.getInstance().setMapLoading(false);
    }

    protected void initGdxToolbar() {
        // The toolbar always starts closed; each tap toggles it, and on MapActivity the first
        // opening is stored in the preferences.
        toolbarGdxClosed = true;
        updateGdxToolbar();
        btToolbar.setOnClickListener(view -> {
            toolbarGdxClosed = !toolbarGdxClosed;
            updateGdxToolbar();
            if (!sharedPreferences.getBoolean("OpenedToolbarOnMap", false) && this instanceof MapActivity) {
                sharedPreferences.edit().putBoolean("OpenedToolbarOnMap", true).apply();
            }
        });
    }

    protected void updateGdxToolbar() {
        // Applies the toolbar's open or closed state to every toolbar view; the toggle button
        // stays visible and moves below the open toolbar.
        newsView.setVisibility(View.GONE);
        toolbarShade.setVisibility(View.VISIBLE);
        btToolbar.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) btToolbar.getLayoutParams();
        if (toolbarGdxClosed) {
            toolbarGoldGemsVisibility(View.GONE);
            countFirstCellConst.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            researchButton.setVisibility(View.GONE);
            researchProgressBar.setVisibility(View.GONE);
            shopButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            normalButton.setVisibility(View.GONE);
            acceleratedButton.setVisibility(View.GONE);
            phDate.setVisibility(View.GONE);
            phFlag.setVisibility(View.GONE);
            emblemBack.setVisibility(View.GONE);
            emblemLarge.setVisibility(View.GONE);
            btGemsGold.setVisibility(View.GONE);
            btPlayerResources.setVisibility(View.GONE);
            toolbarGroup.setVisibility(View.GONE);
            fullView.findViewById(R.id.icCountryInfo).setVisibility(View.GONE);
            // A scaleY of 1 shows the arrow upright, while -1 in the open state mirrors it
            // vertically.
            btToolbar.setScaleY(1);
            // The pointer cells are hidden here, and the open branch does not show them again.
            pointerFirstCell.setVisibility(View.GONE);
            pointerSecondCell.setVisibility(View.GONE);
            pointerThirdCell.setVisibility(View.GONE);
            // The toggle's top margin is 4% of the screen height when closed and 26% when open; on
            // a 2000 px screen that is 80 px and 520 px.
            constraintParams.setMargins(0, (int) (DisplayMetricsHelper.screenHeight * 0.04), 0, 0);
            // Glide loads the shade image only while the activity is attached to a window.
            if (isAttachedToWindow) {
                Glide.with(this).load(R.drawable.toolbar_shade_closed).into(toolbarShade);
            }
        } else {
            toolbarGoldGemsVisibility(View.VISIBLE);
            countFirstCellConst.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            researchButton.setVisibility(View.VISIBLE);
            researchProgressBar.setVisibility(View.VISIBLE);
            shopButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            normalButton.setVisibility(View.VISIBLE);
            acceleratedButton.setVisibility(View.VISIBLE);
            phDate.setVisibility(View.VISIBLE);
            phFlag.setVisibility(View.VISIBLE);
            emblemBack.setVisibility(View.VISIBLE);
            emblemLarge.setVisibility(View.VISIBLE);
            btGemsGold.setVisibility(View.VISIBLE);
            btPlayerResources.setVisibility(View.VISIBLE);
            toolbarGroup.setVisibility(View.VISIBLE);
            fullView.findViewById(R.id.icCountryInfo).setVisibility(View.VISIBLE);
            btToolbar.setScaleY(-1);
            constraintParams.setMargins(0, (int) (DisplayMetricsHelper.getScreenHeight() * 0.26), 0, 0);
            if (isAttachedToWindow) {
                Glide.with(this).load(R.drawable.toolbar_shade_opened).into(toolbarShade);
            }
            updateResourcesToolbar();
        }
        // Redraws both views so the new scale and margins take effect.
        btToolbar.invalidate();
        toolbarShade.invalidate();
    }
}
