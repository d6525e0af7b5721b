package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameServicesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PopupController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SellOutInfoController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.Map3DFragment;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.DataSaveFor3DBattle;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CustomShapeButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Base for game screens: on resume it re-syncs shared game state (restart, defeat, clock, parley
 * results, saved 3D battle) before the player can interact, and queues dialogs while fragment
 * state is saved.
 */
public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged, PopulationUpdated,
        MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated,
        ParleyWarUpdated {

    public FragmentManager fragmentManager;
    public boolean paused = true;
    /**
     * Set true in onSaveInstanceState and false in onResume/onResumeFragments; while true,
     * fragment transactions such as showing a dialog must wait, which is what pendingDialogs is
     * for.
     */
    public boolean savedInstanceStateDone;
    boolean isStartNewActivity;

    private List<DialogFragment> pendingDialogs;
    protected List<DialogFragment> pendingCloseDialogs;

    protected SharedPreferences sharedPreferences;

    protected PopupWindow popupWindow;

    private GameEngineController gameController;
    private int hours;
    private int minutes;
    private OpenSansTextView sellOutTime;

    protected ImageView pointerFirstCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerThirdCell;
    protected CustomShapeButton menuButton;
    protected static boolean lastActivityMap;
    private boolean leaderboardIsShown;
    private static boolean isStart;
    private static boolean showCloudSave;
    private boolean isPlayBtnAnimation;
    private static boolean delayPlayAnimation;
    private Handler playAnimationHandler = new Handler();
    public static ParleyDialogType parleyDialogType;
    public static boolean parleyDustingEyes;
    public static int parleyDialogCountryId;

    protected InterceptorLayout fullView;

    @Override
    protected void onResume() {
        KievanLog.main("BaseActivity -> onResume() <- " + this.getClass().getSimpleName());
        super.onResume();

        menuButton.setChecked(false);
        savedInstanceStateDone = false;
        paused = false;

        // A restart finished while this screen was in the background: drop queued dialogs and
        // return to MainActivity, clearing screens above it, so the player lands on the freshly
        // loaded game.
        if (GameEngineController.isRestartInProcess() && !sharedPreferences.getBoolean("RestartLoadingStatus", false)) {
            KievanLog.main("BaseActivity -> LoadingRestartTask -> onResume gameLoaded, isCancelled == false, restartLoadingError == false");
            clearPendingDialogs();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            enableClicks();
            gameController.setRestartInProcess(false);
        }

        GameEngineController gameEngineController = GameEngineController.getInstance();
        gameEngineController.setControllerRestarted(false);
        // Once a restart is still running, none of the game state below is ready to be read, so
        // the rest of the resume is skipped.
        if (GameEngineController.isRestartInProcess()) {
            return;
        }
        CalendarController calendarController = CalendarController.getInstance();
        int isDefeated = calendarController.getGameTime().getIsDefeated();
        // A stored defeat flag of 1 re-raises the defeat dialog on every resume; the game is
        // paused first so time cannot advance behind it. The cause defaults to population when
        // none was saved.
        if (isDefeated == 1) {
            KievanLog.main("BaseActivity -> onStart -> Game is in defeated state, show dialog");
            calendarController.pauseGame();
            String causeString = sharedPreferences.getString("DefeatCause", "POPULATION");
            boolean isPopulationDefeatCause = causeString.equals("POPULATION");
            onEvent(EventType.DEFEAT, new BundleUtil().bool(isPopulationDefeatCause).get());
        }

        populationChanged();
        playerBudgetUpdated();
        updateGemsUI();
        checkBanditsInfluence();

        runOnUiThread(() -> {
            updateNewsUI();
            updateRatingUI();
            updateResearchUI();
            updateAddingToolbarAdapter();
            updateSelectedAdditionalToolbar();
        });

        boolean restartLoadingStatus = sharedPreferences.getBoolean("RestartLoadingStatus", false);
        // After a restart load, the same restart check is repeated 1500 ms later, giving the load
        // time to clear its status flag; otherwise it runs on the next post.
        int delay = 0;
        if (restartLoadingStatus) {
            delay = 1500;
        }
        // Clicks stay blocked until the 400 ms check below, unless a war end is pending, in which
        // case click state is left as it is.
        if (InvasionController.getInstance().getCurrentWarEnd() == null) {
            disableClicks();
        }
        TimerController.postDelayed(() -> {
            if (GameEngineController.isRestartInProcess() && !sharedPreferences.getBoolean("RestartLoadingStatus", false)) {
                KievanLog.main("BaseActivity -> LoadingRestartTask -> onStart gameLoaded, isCancelled == false, restartLoadingError == false");
                clearPendingDialogs();
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                enableClicks();
                gameController.setRestartInProcess(false);
            }
        }, delay);

        // 400 ms after resume: when the tutorial has started (step > 0) but its UI never loaded,
        // and no restart or state save intervened, the app is reloaded; then clicks are
        // re-enabled.
        TimerController.postDelayed(() -> {
            if (!InteractiveController.getInstance().isUiLoaded() && !GameEngineController.isRestartInProcess() && !savedInstanceStateDone
                    && InteractiveController.getInstance().getStep() > 0) {
                reloadApp();
            }
            if (!GameEngineController.isRestartInProcess() && InvasionController.getInstance().getCurrentWarEnd() == null) {
                enableClicks();
            }
        }, 400);

        if (fullView != null) {
            PopupController.getInstance().setParentRoot((ViewGroup) fullView.findViewById(R.id.activity_container));
        }
        updateCalendarView(calendarController.getCurrentDateString());
        updateGameSpeed(calendarController.getCheckedButton());

        GameEngineController.bindContext(this);
        // The 3D map manages its own game clock, so resume logic for the calendar is skipped
        // there. A no-tap period suppresses one resume and is then cleared, unless a battle map is
        // still loading.
        if (!(this instanceof Map3DActivity)) {
            boolean isBattleActivityLoading = gameController.isMapLoading();
            if (!calendarController.isNoTapPeriod() && !isBattleActivityLoading) {
                calendarController.resumeGame();
            } else if (!isBattleActivityLoading) {
                calendarController.setNoTapPeriod(false);
            }

            // Returning from the map or the leaderboard always resumes the clock, even when the
            // no-tap branch above did not.
            if (lastActivityMap) {
                calendarController.resumeGame();
                lastActivityMap = false;
            }
            if (leaderboardIsShown) {
                CalendarController.getInstance().resumeGame();
                leaderboardIsShown = false;
            }
        }
        pointerFirstCell.setScaleY(-1);
        pointerSecondCell.setScaleY(-1);
        pointerThirdCell.setScaleY(-1);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (sharedPreferences.getBoolean("NewspaperAnimation", false)) {
            runOnUiThread(this::startNewspaperAnimation);
        } else {
            runOnUiThread(this::stopNewspaperAnimation);
        }
        updateMessagesButton();

        GameServicesController.getInstance().checkIfSignedIn(this);
        playMusic();

        // The sell-out animation restarts from frame 0 unless it is already running.
        if (!GameEngineController.getInstance().isStartAnimationSellOut) {
            GameEngineController.getShared().edit().putInt("indexFrame", 0).apply();
        }

        addTimerForSellOut();
        onPendingMeetingsUpdated();
        updateSideButtons();

        // Clock-tamper check: "tomorrow" is first start date + 1 day, and time is the hours from
        // now until then. Example: first start yesterday at 10:00, now today 09:00 → tomorrow is
        // today 10:00 → time = 1, so no error. A value of 24 or more means the device clock is
        // behind the first start.
        if (UserSettingsController.getUserFirstStartDate() != null) {
            CalendarController.getInstance().tomorrow = UserSettingsController.getUserFirstStartDate();
            CalendarController.getInstance().tomorrow.add(Calendar.DAY_OF_MONTH, 1);

            GregorianCalendar timeCheck = new GregorianCalendar();
            long time = (CalendarController.getInstance().tomorrow.getTime().getTime() -
                    timeCheck.getTime().getTime()) / 3600000;
            if (time >= 24) {
                // On first detection, "now" is pinned from the first start date plus the
                // remembered hour/minute offset, and that offset is saved so it survives a
                // restart.
                if (!CalendarController.getInstance().isErrorTime) {
                    CalendarController.getInstance().now = new GregorianCalendar();
                    CalendarController.getInstance().now.set(CalendarController.getInstance().tomorrow.get(Calendar.YEAR),
                            CalendarController.getInstance().tomorrow.get(Calendar.MONTH),
                            CalendarController.getInstance().tomorrow.get(Calendar.DATE) - 1,
                            CalendarController.getInstance().tomorrow.get(Calendar.HOUR_OF_DAY) + hours,
                            CalendarController.getInstance().tomorrow.get(Calendar.MINUTE) + minutes,
                            CalendarController.getInstance().tomorrow.get(Calendar.SECOND));
                    CalendarController.getInstance().isErrorTime = true;

                    GameEngineController.getShared().edit().putInt("LastHour", hours).apply();
                    GameEngineController.getShared().edit().putInt("LastMinute", minutes).apply();
                    UserSettingsController.SaveNowDate(CalendarController.getInstance().now);
                } else if (CalendarController.getInstance().now == null) {
                    CalendarController.getInstance().now = new GregorianCalendar();
                    hours = GameEngineController.getShared().getInt("LastHour", 0);
                    minutes = GameEngineController.getShared().getInt("LastMinute", 0);
                    CalendarController.getInstance().now.add(Calendar.HOUR_OF_DAY, hours);
                    CalendarController.getInstance().now.add(Calendar.MINUTE, minutes);
                    CalendarController.getInstance().isErrorTime = true;
                }
                TimerController.getInstance().startWrongTime();
            } else {
                CalendarController.getInstance().isErrorTime = false;
                if (CalendarController.getInstance().now == null) {
                    CalendarController.getInstance().now = new GregorianCalendar();
                }

                // The offset is kept as absolute hour and minute differences. Example: now 14:05,
                // stored 12:50 → minutes |5-50| = 45, hours |14-12| = 2.
                minutes = (new GregorianCalendar().get(Calendar.MINUTE) -
                        CalendarController.getInstance().now.get(Calendar.MINUTE));
                if (minutes < 0) {
                    minutes = -minutes;
                }
                hours = (new GregorianCalendar().get(Calendar.HOUR_OF_DAY) -
                        CalendarController.getInstance().now.get(Calendar.HOUR_OF_DAY));
                if (hours < 0) {
                    hours = -hours;
                }
            }

            updateTimerText();
        } else {
            isStart = false;
        }

        // parley fail
        if (parleyDialogType != null && !isStartNewActivity && !(GameEngineController.getContext() instanceof ParleyWarActivity)) {
            onEvent(EventType.PARLEY_FAIL, new BundleUtil()
                    .id(parleyDialogCountryId)
                    .type(parleyDialogType.name())
                    .get());
            parleyDialogType = null;
        }
        // parley dusting eyes
        if (parleyDustingEyes) {
            GameEngineController.onEvent(EventType.DUSTING_EYES, null);
            parleyDustingEyes = false;
        }

        // The first-start invasion event is shown only when no branch of this condition holds; the
        // empty branch is deliberate.
        if (((this instanceof MainActivity) && (GameEngineController.getTopActivity() != null || !(this instanceof MainActivity))) ||
                (isStartNewActivity && !GameEngineController.getInstance().isStartDialog) || Map3DActivity.noRestoreBattle) {
        } else {
            InvasionController.getInstance().isShowEventFirstStart();
        }

        if (showCloudSave) {
            showCloudSaveFromMenu();
        }

        KievanLog.main("BaseActivity " + hashCode() + " -> savedInstanceStateDone -> onResume() == FALSE, " + savedInstanceStateDone);

        militaryActionsUpdated();

        // A 3D battle was open when the game was saved: when no invasion id is stored in memory
        // (-1), the persisted one is used, the battle data is rebuilt, and the map is reopened.
        if (GameEngineController.getSave3DRepository() != null &&
                UserSettingsController.getInstance().getMapOpen() && !(GameEngineController.getContext() instanceof Map3DActivity)) {
            if (GameEngineController.getSave3DGameController().invasionId == -1) {
                GameEngineController.getSave3DGameController().invasionId = UserSettingsController.getInstance().getInvasionId();
            }
            DataSaveFor3DBattle.setInvasionId(GameEngineController.getSave3DGameController().invasionId);
            DataSaveFor3DBattle.setIsPlayerAttack(InvasionController.getInstance().getInvasionById
                    (GameEngineController.getSave3DGameController().invasionId).getInvaderCountryId() == PlayerCountry.getInstance().getId());
            DataSaveFor3DBattle.setCount(UserSettingsController.getInstance().getCountDetachmentsOnStart());
            open3DMap();
        } else if (GameEngineController.getSave3DRepository().isPlayerDetachmentOneAndDead() &&
                GameEngineController.getSave3DRepository().isBotDetachmentOneAndDead() && GameController.ourInstance() != null) {
            GameController.ourInstance().isEndGame = true;
            if (!GameController.ourInstance().isAuto) {
                AchievementController.getInstance().countPlayerBattle();
            }
            GameController.ourInstance().isAuto = false;
            GameController.ourInstance().updateDialog();

            if (Map3DFragment.myGdxGame != null) {
                Map3DFragment.myGdxGame.setToNullGameController();
                Map3DFragment.myGdxGame = null;
            }
        }
        // Player country info dialog was on top
        if (GameEngineController.getTopActivity() != null &&
                GameEngineController.getTopActivity().getName().toString().equals("class com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountryInfoDialog")) {
            onEvent(EventType.PLAYER_COUNTRY_INFO, new Bundle());
        }
        if (!isStartNewActivity) {
            InteractiveController.getInstance().checkIfTutorialInProcess();
        }

        // After a sell-out timer restart, the screen size is measured again, and the app reloads
        // when the size has changed so layouts match the new dimensions.
        if (SellOutInfoController.getInstance().timerRestart) {
            int heightFullScreen = DisplayMetricsHelper.getScreenHeight();
            int widthFullScreen = DisplayMetricsHelper.getScreenWidth();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            GameEngineController.getDisplayMetrics().calculateSizeScreen(display);
            if (heightFullScreen != DisplayMetricsHelper.getScreenHeight() || widthFullScreen != DisplayMetricsHelper.getScreenWidth()) {
                reloadApp();
            }
            SellOutInfoController.getInstance().sellOutTime = System.currentTimeMillis();
            SellOutInfoController.getInstance().timerRestart = false;
        }
        // Animates the play button until the first press, during tutorial step 0 only. The longer
        // 2500 ms delay is used once and then reset.
        isPlayBtnAnimation = !sharedPreferences.getBoolean("FirstPlayPress", false) && InteractiveController.getInstance().getStep() == 0;
        if (isPlayBtnAnimation) {
            int delayTime = 400;
            if (delayPlayAnimation) {
                delayTime = 2500;
            }
            playAnimationHandler.postDelayed(this::startPlayBtnAnimation, delayTime);
            delayPlayAnimation = false;
        }
    }

    @Override
    protected void onResumeFragments() {
        savedInstanceStateDone = false;
        KievanLog.main("BaseActivity " + hashCode() + " -> savedInstanceStateDone -> onResumeFragments() == FALSE, " + savedInstanceStateDone);

        // Dialogs queued while state was saved are shown now, newest first; the loop stops if
        // state is saved again mid-way.
        if (pendingDialogs != null && pendingDialogs.size() > 0) {
            KievanLog.main("BaseActivity -> onResumeFragments() -> showing " + pendingDialogs.size() + " pending dialogs");
            for (int i = pendingDialogs.size() - 1; i >= 0; i--) {
                if (!savedInstanceStateDone) {
                    pendingDialogs.get(i).show(fragmentManager, "dialog");
                    pendingDialogs.remove(i);
                } else {
                    break;
                }
            }
        }
        if (pendingCloseDialogs != null && pendingCloseDialogs.size() > 0) {
            KievanLog.main("BaseActivity -> onResumeFragments() -> closing " + pendingCloseDialogs.size() + " pending dialogs needs to be closed");
            // Dialogs are dismissed only once they are attached to a fragment manager; the others
            // stay queued for a later resume.
            for (int i = pendingCloseDialogs.size() - 1; i >= 0; i--) {
                if (pendingCloseDialogs.get(i) != null && pendingCloseDialogs.get(i).getFragmentManager() != null) {
                    pendingCloseDialogs.get(i).dismiss();
                    pendingCloseDialogs.remove(i);
                }
            }
        }
        super.onResumeFragments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after super so the flag is raised only once state has actually been saved.
        savedInstanceStateDone = true;

        KievanLog.main("BaseActivity " + hashCode() + " -> savedInstanceStateDone -> onSaveInstanceState() == TRUE, " + savedInstanceStateDone);
    }

}
