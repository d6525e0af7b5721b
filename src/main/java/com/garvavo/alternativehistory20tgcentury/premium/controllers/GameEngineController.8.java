package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.RestartLoadingListener;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.PostDbUpgrade;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * Static holders (context, display metrics, loading listener, flags) outlive any one instance;
 * observers and newStart are per instance.
 */
public class GameEngineController {

    private static Context mContext;
    private static DisplayMetricsHelper displayMetrics;
    public static RestartLoadingListener currentLoadingListener;

    private static InAppShopController inAppShopController;

    private static boolean updatingGameState;

    private static boolean restartInProcess = false;
    private boolean newStart;
    private static boolean controllersRestarted = false;

    private CalendarController calendarController;
    private final ArrayList<GameControllerObserver> observers = new ArrayList<>();

    /**
     * Three load modes: a fresh start (both flags false), a save slot load (slotLoad), or a
     * recovery after a failed start (errorLoad). Invasion reset and the interrupted-load checks
     * run only on a fresh start.
     */
    public void startGame(RestartLoadingListener loadingListener, boolean slotLoad, boolean errorLoad) {
        final SharedPreferences shared = getContext()
                .getApplicationContext()
                .getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        KievanLog.main("GameEngineController -> startGame()");
        newStart = shared.getBoolean("FirstStartStatus", true);
        KievanLog.main("GameEngineController -> startGame() -> newStart = " + newStart);

        // Stays true for the whole of startGame and is cleared only at its end, marking that
        // controllers are being rebuilt.
        controllersRestarted = true;
        currentLoadingListener = loadingListener;
        if (slotLoad) {
            currentLoadingListener.onLoadingProgressChanged(3);
        } else {
            if (!errorLoad) {
                currentLoadingListener.onLoadingProgressChanged(1);
            }
        }
        if (!slotLoad && !errorLoad) {
            InvasionController.reset();
        }
        UserSettingsController.init();
        UserSettingsController.bugfixMusic = true;
        if (!slotLoad && !errorLoad) {
            GameNewStartErrorController.getInstance().checkIfRestartLoadingInterrupted();
        }
        if (!slotLoad && !errorLoad) {
            GameNewStartErrorController.getInstance().checkIfPlayerCountryLoadingInterrupted();
        }
        // Non-short-circuit &, so isTutorialResetFailed() is always called even when errorLoad is
        // true.
        if (GameNewStartErrorController.getInstance().isTutorialResetFailed() & !errorLoad) {
            if (UserSettingsController.isLaunchTutorial()) {
                InteractiveController.getInstance().setStep(1);
            } else {
                InteractiveController.getInstance().setStep(0);
                SellOutInfoController.getInstance().setStartEasyTime();
            }
        }
        // Clears the list before re-registering, so a second startGame does not deliver each day
        // event twice to the same observer.
        observers.removeAll(new ArrayList<>(observers));
        if (currentLoadingListener != null) {
            if (slotLoad) {
                currentLoadingListener.addProgress(2);
            }
        }
        addAllObservers(slotLoad);

        if (displayMetrics == null) {
            displayMetrics = new DisplayMetricsHelper();
        }

        InteractiveController.getInstance();
        HighlightController.getInstance();
        inAppShopController = InAppShopController.getInstance();
        PostDbUpgrade.commitUpgrades();

        if (currentLoadingListener != null) {
            // A fresh start adds no progress here; only a slot load advances the bar.
            currentLoadingListener.addProgress(!slotLoad ? 0 : 3);
        }
        KievanLog.main("GameEngineController -> Controllers-Observers initialized");

        // On a slot load the activity gets the saved current date at once, before the calendar's
        // first update.
        if (slotLoad && mContext instanceof OnDayChanged) {
            ((OnDayChanged) mContext).onDayChanged(DateFormatHelper.parseDate(
                    CalendarController.getInstance().getCurrentDateString()));
        }

        CalendarController.getInstance().setFirstDateUpdate();
        UpdatesListener.updateCalendarView(CalendarController.getInstance().getCurrentDateString());
        UpdatesListener.updateGameSpeedSwitch();

        if (mContext instanceof BaseActivity) {
            if (!UserSettingsController.isLaunchTutorial()) {
                ((AppCompatActivity) mContext).runOnUiThread(() -> ((BaseActivity) mContext).tutorialClosed());
            }
        }

        if (currentLoadingListener != null) {
            currentLoadingListener.addProgress(!slotLoad ? 0 : 2);
        }
        KievanLog.main("CURRENT RESOURCE SET = " + mContext.getString(R.string.resource_set));
        getDisplayMetrics().finalCorrections();
        DisplayMetricsHelper.recycleExecutor();
        if (currentLoadingListener != null) {
            currentLoadingListener.onLoadingProgressChanged(97);
        }
        TimerController.getInstance().cancelLoadingDialog();
        // Uses the parameter, not the field, because the field may be null here; the field is
        // cleared right after so later progress calls are skipped.
        loadingListener.gameLoaded();
        currentLoadingListener = null;
        calendarController.setCheckedButton(R.id.pauseButton);
        calendarController.saveTime();
        // Restore flag is cleared only on a slot load that had it set, or on any error load; the
        // new-game-start error is cleared with it.
        if ((slotLoad && shared.getBoolean("RestoreLoadingStatus", false))
                || errorLoad) {
            shared.edit().putBoolean("RestoreLoadingStatus", false).apply();
            if (GameNewStartErrorController.getInstance().isNewGameStartError()) {
                GameNewStartErrorController.getInstance().setNewGameStartError(false);
            }
        }
        if (mContext instanceof BaseActivity) {
            ((AppCompatActivity) mContext).runOnUiThread(() -> {
                // Clearing the restart flag and the first-start flag waits 1500 ms on the UI
                // thread. The lambda keeps this instance and shared alive until it runs.
                TimerController.postDelayed(() -> {
                    if (shared.getBoolean("RestartLoadingStatus", false)) {
                        shared.edit().putBoolean("RestartLoadingStatus", false).apply();
                    }
                    if (newStart) {
                        newStart = false;
                        shared.edit().putBoolean("FirstStartStatus", false).apply();
                    }

                }, 1500);
            });
            // Cleared once right away as well, without waiting for the delayed clear.
            if (shared.getBoolean("RestartLoadingStatus", false)) {
                shared.edit().putBoolean("RestartLoadingStatus", false).apply();
            }
        }

        getShared().edit().putBoolean("addTanks", false).apply();
        getShared().edit().putBoolean("addBomber", false).apply();
        if (slotLoad || errorLoad)
            getShared().edit().putBoolean("NotificationUpdate", false).apply();

        controllersRestarted = false;
    }

    /**
     * updatingGameState is true only while observers process the day, so other code can tell an
     * update is running.
     */
    public void updateGameData(Date date) {
        updatingGameState = true;
        KievanLog.timer("GameEngineController -> updateGameData()");
        // Indexed loop rereads size each pass, so observers added during dispatch are also called
        // this day.
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).dayChangedEvent(date);
        }
        // Game-over checks are skipped while a restart is in process.
        if (!restartInProcess) {
            UpdatesListener.update(MilitaryActionsUpdated.class);
            // Game over when population falls below one fifteenth of the country's starting
            // population, e.g. a start of 30,000,000 gives a threshold of 2,000,000. The division
            // is in double, so no integer truncation.
            if (!PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.POPULATION,
                    BigDecimal.valueOf(CountryConstants.populations[PlayerCountry.getInstance().getId()] / 15d))) {
                KievanLog.timer("GameEngineController -> game over, low population");
                gameOverByPopulation();
            } else if (PlayerCountry.getInstance().getMainResources().getRating() < 1) {

                KievanLog.timer("GameEngineController -> game over, low rating");
                gameOverByRating();
            }
        }
        updatingGameState = false;
    }
}
