package com.garvavo.alternativehistory20tgcentury.premium.activities;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Process;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.RecyclerItemPopupAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameServicesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SellOutInfoController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ConfirmPositive;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.RestartLoadingListener;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CustomShapeButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.RecyclerViewCustom;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged,
        PopulationUpdated, MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated, ParleyWarUpdated {

    protected ImageView emblemLarge;
    protected CustomShapeButton pauseButton;
    protected CustomShapeButton normalButton;
    protected CustomShapeButton acceleratedButton;
    protected ImageView messagesButton;
    public static int isStartOpen = 0;
    public static boolean isWindowFocused;
    protected InterceptorLayout fullView;
    public boolean isAttachedToWindow = true;
    public boolean isBackPressed = false;

    private OpenSansTextView timeLeft;
    protected OpenSansTextView phDate;
    protected OpenSansTextView missionsText;
    protected OpenSansTextView countThirdCell;
    protected OpenSansTextView countSecondCell;
    protected OpenSansTextView countFirstCellConst;
    private OpenSansTextView phRating;
    private OpenSansTextView phGems;
    private View phLayoutPopulationConst;
    protected ImageView missionsCircle;
    protected ImageView resourceThirdCell;
    protected ImageView resourceSecondCell;
    protected ImageView resourceFirstCell;
    protected ImageView imgGems;
    private ImageView imgMoney;
    private ImageView imgPopulation;
    private ImageView imgRating;
    protected ImageView pointerThirdCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerFirstCell;
    protected List<DialogFragment> pendingCloseDialogs;
    protected LoadingDialog loadingDialog;
    protected RecyclerItemPopupAdapter adapter;
    protected SharedPreferences sharedPreferences;
    protected PopupWindow popupWindow;
    public boolean savedInstanceStateDone;
    protected static Thread saveThread;
    public FragmentManager fragmentManager;

    private GameEngineController gameController;

    private GifDrawable gifMissionsAnimation;
    private RecyclerViewCustom recyclerPopup;

    /**
     * Waits for any running save, then loads the game from the JSON cloud snapshot in params[0]
     * and reopens MainActivity.
     */
    private class CloudLoadingRestartTask extends AsyncTask<JSONObject, Void, Void> {

        @Override
        protected Void doInBackground(JSONObject... params) {
            KievanLog.main("BaseActivity -> CloudLoadingRestartTask -> doInBackground()");

            // Cloud loading must not start while a save is still writing the game; the check is
            // repeated inside the loop below.
            boolean savingFinished = (saveThread == null || !saveThread.isAlive());
            while (!savingFinished) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Re-read after every one-second sleep, so the loop ends once the save thread is
                // gone or has finished; a null saveThread means there is nothing to wait for.
                savingFinished = (saveThread == null || !saveThread.isAlive());


                // While waiting for the save, the loading bar creeps forward by one per second but
                // never past 10, so later values from the cloud loader are not undercut.
                if (!savedInstanceStateDone && loadingDialog.getProgress() < 10) {
                    loadingDialog.updateProgressBar(loadingDialog.getProgress() + 1);
                }
            }

            // The notification is cancelled on the UI thread because this method runs on the
            // background thread of the task.
            GameEngineController.runOnUiThread(BaseActivity.this::cancelNotification);

            gameController.loadGameFromCloud(new RestartLoadingListener() {
                @Override
                public void onLoadingProgressChanged(int progressChanged) {
                    KievanLog.main("BaseActivity -> CloudLoadingRestartTask -> progressChanged()");

                    // Progress is dropped once the task is cancelled or the activity state has
                    // been saved, since the dialog cannot be updated after that.
                    if (!isCancelled() && !savedInstanceStateDone) {
                        loadingDialog.updateProgressBar(progressChanged);
                    }
                }

                @Override
                public void gameLoaded() {
                    // MainActivity is only started when the task is still live, the dialog exists
                    // and the state is not saved; otherwise the restart flag stays set here.
                    if (!isCancelled() && loadingDialog != null && !savedInstanceStateDone) {
                        KievanLog.main("BaseActivity -> CloudLoadingRestartTask -> gameLoaded, isCancelled == false");

                        if (loadingDialog != null) {
                            GameEngineController.setMainToolBarIsVisible(true);

                            KievanLog.main("BaseActivity -> CloudLoadingRestartTask -> gameLoaded, isCancelled == false, restartLoadingError == false");
                            // FLAG_ACTIVITY_CLEAR_TOP brings MainActivity to the front and removes
                            // the activities above it in the task.
                            startActivity(new Intent(BaseActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                            gameController.setRestartInProcess(false);
                        }
                    }
                }

                @Override
                public void addProgress(int progressChanged) {
                }
            }, params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The cloud restart flag and its stored status are cleared in every case, even when
            // the task was cancelled, so a later launch does not resume a finished restart.
            gameController.setCloudRestartInProcess(false);
            sharedPreferences.edit().putBoolean("CloudRestartLoadingStatus", false).apply();

            // A dialog with no fragment manager is no longer attached and cannot be dismissed.
            if(!isCancelled() && loadingDialog != null && loadingDialog.getFragmentManager() != null) {
                if(!savedInstanceStateDone) {
                    loadingDialog.updateProgressBar(100);
                    loadingDialog.dismiss();
                } else {
                    // After the state is saved a dismiss would fail, so the dialog is queued in
                    // pendingCloseDialogs to be closed later.
                    pendingCloseDialogs.add(loadingDialog);
                }
            }
            // Clicks are re-enabled whatever the outcome of the load.
            enableClicks();
        }
    }

    /**
     * Toggles the resource popup under a toolbar cell; pointer is the arrow image for that cell
     * and xOff is the horizontal offset of the popup.
     */
    public void toolbarCellClick(ImageView pointer, View componentViewText, int xOff) {
        createPopupWindow();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Closing the popup turns all three pointers back to their scale of -1, because it is
            // not known which cell opened it.
            pointerFirstCell.setScaleY(-1);
            pointerSecondCell.setScaleY(-1);
            pointerThirdCell.setScaleY(-1);
        } else {
            popupWindow.showAtLocation(componentViewText, Gravity.START | Gravity.TOP, xOff, componentViewText.getBottom());
            pointer.setScaleY(1);
            popupWindow.showAsDropDown(componentViewText);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
        }
        // The interceptor is set again on every call so that it holds the rect and pointer of the
        // cell clicked last.
        popupWindow.setTouchInterceptor((v, event) -> {
            Rect rect = new Rect();
            componentViewText.getGlobalVisibleRect(rect);
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE && popupWindow.isShowing()) {
                // A touch outside the popup but on the same cell is consumed, so the cell click
                // that follows does the toggle instead of the popup closing and then opening again
                // at once.
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    popupWindow.dismiss();
                    // Negating the scale flips the arrow; this relies on the pointer being +1
                    // while the popup is showing.
                    pointer.setScaleY(-pointer.getScaleY());
                    return false;
                } else {
                    return true;
                }
            } else {
                if (popupWindow.isShowing()) {
                    pointer.setScaleY(-pointer.getScaleY());
                }
                return false;
            }
        });
    }

    /**
     * The id argument is a View visibility constant such as View.VISIBLE or View.GONE, not a view
     * id.
     */
    public void toolbarGoldGemsVisibility(int id) {
        phLayoutPopulationConst.setVisibility(id);
        imgMoney.setVisibility(id);
        imgGems.setVisibility(id);
        imgPopulation.setVisibility(id);
        imgRating.setVisibility(id);
    }

    @Override
    public void updateTimerText() {
        if (!CalendarController.getInstance().isErrorTime) {
            CalendarController.getInstance().now = new GregorianCalendar();
            // now and tomorrow are the same object here, so the two add calls move now as well;
            // both point at one minute short of a day ahead.
            if (CalendarController.getInstance().tomorrow == null) {
                CalendarController.getInstance().tomorrow = CalendarController.getInstance().now;
                CalendarController.getInstance().tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                CalendarController.getInstance().tomorrow.add(Calendar.MINUTE, -1);
            }
        }

        // Example: 5,400,000 ms left gives hours 1 and minutes 30, shown as "01:30".
        long millis = CalendarController.getInstance().tomorrow.getTime().getTime() - CalendarController.getInstance().now.getTime().getTime();
        long hours = millis / (60 * 60 * 1000);
        long minutes = (millis % (60 * 60 * 1000)) / (60 * 1000);
        // A full 24 hours left is clamped to 23:59 so the display never shows 24:00.
        if (hours == 24) {
            hours = 23;
            minutes = 59;
        }
        String h;
        String m;
        // When no time is left, the BASE_INFO dialog is removed if it is open, and the countdown
        // is hidden.
        if (hours <= 0 && minutes <= 0) {
            String name = String.valueOf(EventType.BASE_INFO);
            if (fragmentManager != null) {
                Fragment fragmentDialog = fragmentManager.findFragmentByTag(name);
                if (fragmentDialog != null) {
                    fragmentManager.beginTransaction().remove(fragmentDialog).commit();
                }
            }
            turnOffTimeLeft();
        } else {
            if (hours < 10) {
                h = "0" + hours;
            } else {
                h = String.valueOf(hours);
            }
            if (minutes < 10) {
                m = "0" + minutes;
            } else {
                m = String.valueOf(minutes);
            }

            // The time left is not made visible over the map
            if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
                timeLeft.setVisibility(View.VISIBLE);
            }

            setTimeLeft(h + ":" + m);
            timeLeft.setText(getTimeLeftValue());
        }
    }

    @Override
    public void updateCalendarView(final String text) {
        if (!GameEngineController.isRestartInProcess()
                && !GameEngineController.isControllerRestarted()
                && fullView != null) {
            // View updates are posted to the UI thread because this callback can arrive from
            // another thread; nothing is done while a restart runs or before the layout exists.
            runOnUiThread(() -> {
                updateSpeedChecked(CalendarController.getInstance().getCheckedButton());
                phDate.setText(text);
            });
        }
    }

    @Override
    public void updateAddingToolbarAdapter() {
        if (adapter != null && !GameEngineController.isMainToolBarIsVisible()) {
            recyclerPopup.post(() -> adapter.notifyDataSetChanged());
        }
    }

    @Override
    public void updateSpeedChecked(final int id) {
        int idChecked = id;
        // During the no-tap period the pause button is always shown as checked, whatever id is
        // passed.
        if (CalendarController.getInstance().isNoTapPeriod()) {
            idChecked = R.id.pauseButton;
        }
        switch (idChecked) {
            case R.id.pauseButton:
                pauseButton.setChecked(true);
                normalButton.setChecked(false);
                acceleratedButton.setChecked(false);
                break;
            case R.id.playButton:
                // While any invasion is present, play and accelerate leave the buttons unchanged,
                // so the previous selection stays on screen.
                if(InvasionController.getInstance().getInvasionCount().size() == 0) {
                    pauseButton.setChecked(false);
                    normalButton.setChecked(true);
                    acceleratedButton.setChecked(false);
                }
                break;
            case R.id.accelerateButton:
                if(InvasionController.getInstance().getInvasionCount().size() == 0) {
                    pauseButton.setChecked(false);
                    normalButton.setChecked(false);
                    acceleratedButton.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void updateGameSpeed(int id) {
        if (fullView != null) {
            this.runOnUiThread(() -> {
                if (id == R.id.accelerateButton) {
                    acceleratedButton.callOnClick();
                } else if (id == R.id.playButton) {
                    normalButton.callOnClick();
                } else {
                    pauseButton.callOnClick();
                }
            });
        }
    }

    @Override
    public void updateEmblem() {
        Bitmap emblemBitmap = ResByName.countryEmblemById(PlayerCountry.getInstance().getId());
        emblemLarge.setImageBitmap(emblemBitmap);
    }

    @Override
    public void updateMessagesButton() {
        // Glide is only used while the activity is attached to its window. Urgent messages take
        // priority over unread ones.
        if (isAttachedToWindow) {
            if (MessagesController.getInstance().hasUrgent()) {
                Glide.with(BaseActivity.this).load(R.drawable.bt_messages_urgent).into(messagesButton);
            } else if (MessagesController.getInstance().hasUnread()) {
                Glide.with(BaseActivity.this).load(R.drawable.bt_messages_new).into(messagesButton);
            } else {
                Glide.with(BaseActivity.this).load(R.drawable.bt_messages_empty).into(messagesButton);
            }
        }
    }

    @Override
    public void updateGemsUI() {
        if (isToolbarNotUpdate()) {
            return;
        }

        BaseActivity.this.runOnUiThread(() -> NumberHelp.set(phGems, PlayerCountry.getInstance().getResourcesByType(IndustryType.GEMS)));
    }

    @Override
    public void updateRating() {
        runOnUiThread(this::updateRatingUI);
    }

    @Override
    public void updateRatingUI() {
        if (isToolbarNotUpdate()) {
            return;
        }
        // The rating is rounded to a whole number before the thresholds are checked: 30 and above
        // is white, 10 to 29 is dark red, below 10 blinks.
        long rating = Math.round(PlayerCountry.getInstance().getMainResources().getRating());
        phRating.setText(String.valueOf(rating));
        if (rating < 30 && rating >= 10) {
            phRating.setTextColor(getResources().getColor(R.color.colorDarkRed));
            TimerController.getInstance().cancelUpdateRatingDown();
        } else if (rating < 10) {
            // Below 10 the timer calls onPositive again and again, switching between dark red and
            // white on each call. The other branches cancel that timer.
            TimerController.getInstance().startUpdateRatingDown(StorageListener.put(new ConfirmPositive() {
                boolean color = false;

                @Override
                public void onPositive() {
                    if (color) {
                        phRating.setTextColor(getResources().getColor(R.color.colorDarkRed));
                    } else {
                        phRating.setTextColor(getResources().getColor(R.color.colorWhite));
                    }
                    color = !color;
                }
            }));
        } else {
            phRating.setTextColor(getResources().getColor(R.color.colorWhite));
            TimerController.getInstance().cancelUpdateRatingDown();
        }
    }

    @Override
    public void updateMissionsButton() {
        if (missionsText != null) {
            GameEngineController.runOnUiThread(() -> missionsText.setText(String.valueOf(MissionsController.getInstance().getAvailableMissionsAmount())));
        }
        // While the missions GIF is playing, the circle update is put off by one second so the
        // animation is not cut short.
        if (gifMissionsAnimation != null && gifMissionsAnimation.isPlaying()) {
            TimerController.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateMissionsAmount();
                }
            }, 1000);
        } else {
            updateMissionsAmount();
        }
    }

    @Override
    public void updateMissionsAmount() {

        List<?> completeMissions = MissionsController.getInstance().getCompleteMissions();
        List<?> activeAchievement = MissionsController.getInstance().getActiveAchievement();

        GameEngineController.runOnUiThread(() -> {
            // The circle turns green if any mission is complete or any achievement is active. The
            // achievement list is expected to be non-null.
            if (completeMissions == null || completeMissions.size() == 0) {
                if (activeAchievement.size() == 0) {
                    missionsCircle.setImageBitmap(GameEngineController.getDisplayMetrics().getBitmap("icCircle"));
                } else {
                    missionsCircle.setImageBitmap(GameEngineController.getDisplayMetrics().getBitmap("icCircleGreen"));
                }
            } else {
                missionsCircle.setImageBitmap(GameEngineController.getDisplayMetrics().getBitmap("icCircleGreen"));
            }
        });
    }

    @Override
    public void updateResourcesToolbar() {
        if (CalendarController.getInstance().getSideCheckedButton() == R.id.btPlayerResources) {
            toggleAddToolbar();
        } else {
            toggleMainToolbar();
        }
    }

    @Override
    public void updateSelectedAdditionalToolbar() {
        // Only the additional toolbar, shown when the main toolbar is hidden, holds these three
        // chosen resource cells.
        if (!GameEngineController.isRestartInProcess() && !GameEngineController.isMainToolBarIsVisible()) {
            updateSelectToolbar(1, countFirstCellConst, resourceFirstCell);
            updateSelectToolbar(2, countSecondCell, resourceSecondCell);
            updateSelectToolbar(3, countThirdCell, resourceThirdCell);
        }
    }

    @Override
    public void updateSelectToolbar(int number, OpenSansTextView countCell, ImageView imgResource) {
        Enum<?> resType = UserSettingsController.getResToolbar(number);
        // Resource counts in toolbar cells are shown with 0 decimal places, rounded HALF_UP.
        NumberHelp.set(countCell, PlayerCountry.getInstance().getResourcesByType(resType), 0, RoundingMode.HALF_UP);
        int resource = IconFactory.getResourceTrade(resType.name());
        imgResource.setImageResource(resource);
    }

    @Override
    public void tutorialClosed() {
        // Sign-in is offered at most once: the flag is stored even when the player was already
        // signed in.
        if (!sharedPreferences.getBoolean("GoogleSignInTried", false)) {
            if (!GameServicesController.getInstance().checkIfSignedIn(this)) {
                startSignInIntent();
            }
            sharedPreferences.edit().putBoolean("GoogleSignInTried", true).apply();
        }
        SellOutInfoController.createFirstStartDate();
    }

    @Override
    public void tutorialBackgroundRestartWindow() {
        // Acts only when the app was left by other means than back, and when no start screen is
        // open.
        if (!BaseActivity.this.isBackPressed && BaseActivity.isStartOpen == 0) {
            UserSettingsController.close();
            if (!BaseActivity.isWindowFocused) {
                // The game is saved before the process may be killed below.
                saveGame(true, true);
                if (!(this instanceof Map3DActivity) || InvasionController.getInstance().getCurrentWarEnd() == null) {
                    SellOutInfoController.getInstance().timerRestart = true;
                }
                if (InteractiveController.getInstance().getStep() > 1) {
                    // Once the tutorial is past step 1, the whole task is closed and the process
                    // ends with status 1, so the next launch starts fresh.
                    finishAffinity();
                    Process.myPid();
                    System.exit(1);
                }
            }
        }
    }
}
