/*
 * Runs the game calendar as a single shared instance. It loads the saved date from
 * GameTimeRepository, or seeds 1 January 1900, and then moves it forward one day at a time while
 * the game plays. startTimer posts dayIteration on TimerController, which ticks every 100 ms. Once
 * enough wall-clock time has built up for the chosen period, the tick hands the day change to a
 * one-thread AsyncExecutor. That task advances the date, updates game data, notifies OnDayChanged
 * listeners, and handles half-yearly saves and era milestones. stopGame and resumeGame nest
 * through a pause counter and restore the last speed button.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.database.SQLException;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MilitaryCampaignsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CountryInfoAllDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MovementOnMapDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyWithInitialDateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.AgeTimeUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.GameTime;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.GameTimeRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Keeps its one instance in ourInstance; reset clears it so the next getInstance rebuilds the
 * calendar from the repository.
 */
public class CalendarController {

    private static CalendarController ourInstance;

    public GregorianCalendar now;
    public GregorianCalendar tomorrow;

    /**
     * Mutable game-time record whose year, month and day are copied from currentDate after each
     * change; it also stores the checked speed button and side button ids.
     */
    private GameTime time;
    /**
     * Wall-clock milliseconds that must build up before one game day passes; startTimer sets it
     * from playGameWithSpeed.
     */
    private long period;
    /**
     * Milliseconds gathered since the last day change was scheduled; it is reset to 0 when a
     * change is queued and again inside changeDay.
     */
    private long timeLeft;
    private String currentDateString;
    /**
     * Speed button id remembered by saveLastSpeed before a forced pause, so resumeGame can
     * re-check the same speed.
     */
    private int lastButton;
    /**
     * Like the bombers and replace-unit flags, this stays true while the date is still before its
     * milestone; dayIteration clears each flag once the milestone is reached and fires the
     * one-time updates.
     */
    private boolean firstOpenTanksUpdate;
    private boolean firstReplaceUnitUpdate;
    /**
     * Nesting depth of stopGame calls: only the first stop pauses, and only the resume that brings
     * it back to 0 restores the speed.
     */
    private byte countPaused;
    /**
     * True while a stopGame pause is active; playGameWithSpeed will not start the timer then.
     */
    private boolean noTapPeriod;
    private boolean firstOpenBombersUpdate;
    private boolean isPlayed = false;
    private Calendar startDate;

    public boolean isErrorTime = false;
    private Calendar endDate;
    private boolean bugfixDoubleWin;
    /**
     * Set while a day change runs on the executor, so ticks in the meantime do not queue a second
     * change.
     */
    private boolean changeDate;
    private Calendar currentDate;
    private long lastSystemTime;
    /**
     * One worker thread, so submitted day changes run strictly one after another.
     */
    protected AsyncExecutor asyncExecutor = new AsyncExecutor(1);

    private Calendar openBombersDate;
    /**
     * True from the start of a day change until updateGameData has returned.
     */
    public boolean workUpdateDay;
    private Calendar openTanksDate;
    private Calendar replaceUnitDate;

    /**
     * Timer tick: it adds the elapsed wall-clock time and, when a full period has built up,
     * submits one day change, then posts itself again.
     */
    private final Runnable dayIteration = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // Using the absolute difference means a clock stepped backwards still adds a positive
            // amount. With period 1000, about ten 100 ms ticks pass per game day.
            timeLeft += Math.abs(currentTime - lastSystemTime);
            lastSystemTime = currentTime;
            // The day only advances when the current context is not a Map3DActivity and
            // UpdatesListener.getShowSell() returns true.
            boolean isCapitulation = !(GameEngineController.getContext() instanceof Map3DActivity)
                    && UpdatesListener.getShowSell();

            if (timeLeft >= period && !changeDate
                    && isCapitulation) {
                // Reset before submitting, so time keeps counting toward the next day while this
                // change runs.
                timeLeft = 0;
                asyncExecutor.submit(() -> {
                    changeDate = true;
                    workUpdateDay = true;

                    try {
                        // Reaching 31 December 1949, compared by day, month and year only, ends
                        // the game and stops ticking instead of advancing.
                        if (compareTwoDates(currentDate, endDate)) {
                            timeLeft = 0;
                            UpdatesListener.gameEnded();
                            cancelTimer();
                        } else {
                            changeDay();
                            // The Date passed on is parsed back from currentDateString rather than
                            // taken from currentDate.
                            Date date = DateFormatHelper.parseDate(currentDateString);
                            GameEngineController.getInstance().updateGameData(date);
                            // Cleared before listeners run, so OnDayChanged handlers see the data
                            // update as finished.
                            workUpdateDay = false;
                            UpdatesListener.update(OnDayChanged.class, date);
                            // Months are zero-based, so this fires on 1 January and 1 July: a
                            // background save plus crash-report custom keys describing the
                            // player's state.
                            if ((getGameTime().getMonth() == 0
                                    || getGameTime().getMonth() == 6)
                                    && getGameTime().getDay() == 1) {
                                // The save runs on its own lowest-priority thread, so it does not
                                // hold up the executor or later day changes.
                                Thread saveGameThread = new Thread(() -> GameEngineController.saveGame(true));
                                saveGameThread.setPriority(1);
                                saveGameThread.start();

                                PlayerCountry playerCountry = PlayerCountry.getInstance();
                                FirebaseCrashlytics.getInstance().setCustomKey("Доход золота",
                                        playerCountry.getMainResources().getBudget() + " (+"
                                                + playerCountry.getMainResources().getBudgetGrowth() + ")");
                                FirebaseCrashlytics.getInstance().setCustomKey("Количество кристаллов",
                                        playerCountry.getGems());
                                FirebaseCrashlytics.getInstance().setCustomKey("Рейтинг правителя",
                                        playerCountry.getMainResources().getRating());
                                FirebaseCrashlytics.getInstance().setCustomKey("Население страны",
                                        playerCountry.getMainResources().getPopulation().toString());
                                FirebaseCrashlytics.getInstance().setCustomKey("Количество опыта",
                                        playerCountry.getExperience());
                                FirebaseCrashlytics.getInstance().setCustomKey("Военный потенциал",
                                        playerCountry.getMilitaryTotalPotential().toString());
                            }

                            // On the first of every month, the date key in crash reports is
                            // refreshed.
                            if (getGameTime().getDay() == 1) {
                                FirebaseCrashlytics.getInstance().setCustomKey("Дата",
                                        getCurrentDateString());
                            }

                            // Month 7 is August, so on 1 August country resources are cleared on
                            // the timer thread.
                            if (getGameTime().getMonth() == 7 && getGameTime().getDay() == 1) {
                                TimerController.post(() -> {
                                    CountriesController.getInstance().removeAllCountryRes();
                                });
                            }
                            KievanLog.log("CalendarController -> startTimer() -> onFinish() calculate Day Changed calculations startTimer()");

                            // Because of the else-if, the tanks milestone is only checked once the
                            // bombers flag has been cleared. For example, a game loaded in 1914
                            // starts with the bombers flag false and the tanks flag true.
                            if (firstOpenBombersUpdate) {
                                if (!openBombersTime()) {
                                    firstOpenBombersUpdate = false;
                                    UpdatesListener.update(AgeTimeUpdated.class);
                                }
                            } else if (firstOpenTanksUpdate) {
                                if (!openTanksTime()) {
                                    firstOpenTanksUpdate = false;
                                    UpdatesListener.update(AgeTimeUpdated.class);
                                }
                            }

                            // When the unit-replacement date is reached, army unit strength is
                            // recomputed for all countries and the player. While the flag is set,
                            // AgeTimeUpdated also fires on every first of the month.
                            if (firstReplaceUnitUpdate) {
                                if (!replaceUnitTime()) {
                                    firstReplaceUnitUpdate = false;
                                    CountriesController.getInstance().updateStrengthArmyUnit();
                                    PlayerCountry.getInstance().updateStrengthArmyUnit();
                                    UpdatesListener.update(AgeTimeUpdated.class);
                                }
                                if (getGameTime().getDay() == 1) {
                                    UpdatesListener.update(AgeTimeUpdated.class);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // rethrow on the timer thread so the failure is not swallowed by the executor
                        TimerController.post(() -> {
                            throw new RuntimeException(e);
                        });
                    } finally {
                        // Runs even after an exception, so later ticks can schedule the next day.
                        changeDate = false;
                        workUpdateDay = false;
                    }
                    return null;
                });
            }
            // Reposts on every tick, whether or not a day changed, until cancelTimer removes the
            // callback.
            TimerController.postDelayed(this, (long) 100);
        }
    };

    /**
     * Builds the calendar from the stored GameTime. If nothing is stored, it saves a 1 January
     * 1900 record with the play button checked; a failed save is only logged and the in-memory
     * record is kept.
     */
    private CalendarController() {
        currentDate = Calendar.getInstance();
        GameTimeRepository gameTimeRepository = new GameTimeRepository();
        gameTimeRepository.getDb();
        time = gameTimeRepository.load();

        if (time != null) {
            // Calendar.set(year, month, day) keeps the time of day from getInstance; every date
            // compared here is built the same way.
            currentDate.set(time.getYear(), time.getMonth(), time.getDay());
        } else {
            currentDate.set(1900, 0, 1);
            time = new GameTime(1900, 0, 1, R.id.playButton, 0);
            try {
                gameTimeRepository.save(time);
            } catch (SQLException e) {
                KievanLog.error(e.getMessage());
            }

        }

        startDate = Calendar.getInstance();
        startDate.set(1900, 0, 1);

        endDate = Calendar.getInstance();

        openBombersDate = Calendar.getInstance();
        openTanksDate = Calendar.getInstance();
        replaceUnitDate = Calendar.getInstance();

        // Calendar months are zero-based, so 11 means December for the end date and each
        // milestone.
        endDate.set(1949, 11, 31);
        openBombersDate.set(1913, 11, 31);
        openTanksDate.set(1915, 11, 31);
        replaceUnitDate.set(1938, 11, 31);

        // Must come after the milestone dates are set, because it compares currentDate against
        // them.
        setFirstDateUpdate();

        bugfixDoubleWin = false;
        refreshCurrentDateString();
        FirebaseCrashlytics.getInstance().setCustomKey("Дата", getCurrentDateString());
    }

    /**
     * Clearing isPlayed lets startTimer post the tick again later; a day change already submitted
     * still finishes.
     */
    private void cancelTimer() {
        isPlayed = false;
        TimerController.removeCallbacks(dayIteration);
    }

    /**
     * Calendar.add rolls month and year over, so 31 December 1913 becomes 1 January 1914; the new
     * fields are then copied into time.
     */
    private synchronized void changeDay() {
        timeLeft = 0;
        currentDate.add(Calendar.DATE, 1);
        refreshCurrentDateString();
        time.setYear(currentDate.get(Calendar.YEAR));
        time.setMonth(currentDate.get(Calendar.MONTH));
        time.setDay(currentDate.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Only day, month and year are compared, so the time of day never matters here.
     */
    private boolean compareTwoDates(Calendar date1, Calendar date2) {
        return date1.get(Calendar.DATE) == date2.get(Calendar.DATE) &&
                date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) &&
                date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR);

    }

    public static CalendarController getInstance() {
        if (ourInstance == null) {
            ourInstance = new CalendarController();
        }
        return ourInstance;
    }

    private void refreshCurrentDateString() {
        currentDateString = DateFormatHelper.formatDate(currentDate.getTime());
    }

    /**
     * The period is always updated, so calling this while already playing just changes the speed.
     * lastSystemTime is reset so paused time is not counted, and the first tick comes after 200
     * ms.
     */
    private void startTimer(long period) {
        this.period = period;
        if (!isPlayed) {
            lastSystemTime = System.currentTimeMillis();
            TimerController.postDelayed(dayIteration, 200);
            isPlayed = true;
        }
    }

    /**
     * Works on a clone so the game date is not moved; a negative count gives an earlier date.
     */
    public Date getAfterCurrentTime(int days) {
        Calendar newDate = (Calendar) getCurrentDate().clone();
        newDate.add(Calendar.DATE, days);
        return newDate.getTime();
    }

    public int getCheckedButton() {
        return time.getCheckedButton();
    }

    /**
     * Returns the live Calendar, so a caller's changes move the game date without updating time.
     */
    public Calendar getCurrentDate() {
        return currentDate;
    }

    /**
     * Recomputed on each call, so direct changes to currentDate are reflected.
     */
    public String getCurrentDateString() {
        refreshCurrentDateString();
        return currentDateString;
    }

    public Date getCurrentDateTime() {
        return currentDate.getTime();
    }

    public int getDaysPassed() {
        Calendar calendar = (Calendar) getInstance().getCurrentDate().clone();
        // The clone keeps the current time of day, so the difference is whole days apart from any
        // daylight-saving shift that the rounding below absorbs.
        calendar.set(1900, 0, 1);
        long difference = getInstance().getCurrentDate().getTimeInMillis() - calendar.getTimeInMillis();
        // Whole days since 1 January 1900, rounded to the nearest day. For example, 11 January
        // 1900 gives 10.
        int days = (int) Math.round(difference / (24.0 * 60 * 60 * 1000));
        return days;
    }

    public String getFormatTime(int o) {
        return DateFormatHelper.formatDate((getAfterCurrentTime(o)));
    }

    /**
     * Counts above Integer.MAX_VALUE are clamped to it; smaller values are converted with
     * intValue.
     */
    public String getFormatTime(BigInteger o) {
        if (o.compareTo(BigInteger.valueOf(2147483647)) > 0) {
            return DateFormatHelper.formatDate((getAfterCurrentTime(2147483647)));
        } else {
            return DateFormatHelper.formatDate((getAfterCurrentTime(o.intValue())));
        }
    }

    public GameTime getGameTime() {
        return time;
    }

    public int getLastSpeed() {
        return lastButton;
    }

    /**
     * First day of the following year, for example 1913 gives 1 January 1914.
     */
    public String getNewYearDate() {
        Calendar newDate = Calendar.getInstance();
        newDate.set(time.getYear() + 1, 0, 1);
        return DateFormatHelper.formatDate(newDate.getTime());
    }

    public Calendar getOpenBombersDate() {
        return openBombersDate;
    }

    public Calendar getOpenTanksDate() {
        return openTanksDate;
    }

    /**
     * Each year from 1901 adds 100/14 points; getMonth()/12 is integer division and is 0 for
     * months 0 to 11. For example, 1901 gives 100 - 13 × 7.1428… = 7.14, truncated to 7, and 1914
     * gives 100.
     */
    public int getProgressBombersTime() {
        return BigDecimal.valueOf(100 - ((13 - (getTime().getYear() - 1901) - getTime().getMonth() / 12) * 7.142857142857143)).intValue();
    }

    /**
     * Same scheme in steps of 6.25 (100/16): 1900 gives 0 and 1916 gives 100.
     */
    public int getProgressTanksTime() {
        return BigDecimal.valueOf(100 - ((15 - (getTime().getYear() - 1901) - getTime().getMonth() / 12) * 6.25)).intValue();
    }

    public int getSideCheckedButton() {
        return time.getSideButton();
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public GameTime getTime() {
        return time;
    }

    public boolean isBugfixDoubleWin() {
        return bugfixDoubleWin;
    }

    public boolean isNoTapPeriod() {
        return noTapPeriod;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    /**
     * Shows the message for the year this army type unlocks; types not listed produce no event.
     */
    public void notOpenYearClicked(ArmyWithInitialDateType armyType) {
        Bundle bundle = new Bundle();
        switch (armyType) {

            case MERCENARIES_HORSEMAN:
            case PEASANTS_HORSEMAN:
            case AERODROME:
                GameEngineController.onEvent(EventType.BASE_INFO,
                        new BundleUtil().mes(R.string.not_time_1914).get());
                break;
            case MERCENARIES_SPEARMAN:
            case PEASANTS_SPEARMAN:
            case STABLE:
                GameEngineController.onEvent(EventType.BASE_INFO,
                        new BundleUtil().mes(R.string.not_time_1916).get());
                break;
            case NEW_ERA:
                GameEngineController.onEvent(EventType.BASE_INFO,
                        new BundleUtil().mes(R.string.not_time_1939).get());
                break;
        }
    }

    /**
     * True while currentDate is strictly before the milestone instant; the tanks and replace-unit
     * checks work the same way.
     */
    public boolean openBombersTime() {
        return currentDate.before(openBombersDate);
    }

    public boolean openTanksTime() {
        return currentDate.before(openTanksDate);
    }

    public void pauseGame() {
        KievanLog.main("CalendarController -> pauseGame()");
        cancelTimer();
    }

    /**
     * The timer only starts when the tutorial step is 0, no restart is running and no stopGame
     * pause is active; otherwise the call is ignored.
     */
    public void playGameWithSpeed(long millis) {
        if ((InteractiveController.getInstance().getStep() == 0) && !GameEngineController.isRestartInProcess()) {
            if (!noTapPeriod) {
                KievanLog.main("CalendarController -> playGameWithSpeed(" + millis + ")");
                startTimer(millis);
            }
        }
    }

    public boolean replaceUnitTime() {
        return currentDate.before(replaceUnitDate);
    }

    public void reset() {
        ourInstance = null;
    }

    /**
     * The counter is clamped at 0, so an extra resume cannot push it negative. It returns early
     * during a tutorial or while a CountryInfoAllDialog fragment is shown, leaving the pause
     * button checked. It only re-checks the remembered button and does not call startTimer itself.
     */
    public void resumeGame() {
        countPaused--;
        if (countPaused <= 0) {
            countPaused = 0;
            noTapPeriod = false;
            if (InteractiveController.getInstance().getStep() != 0
                    || InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                return;
            }

            Context context = GameEngineController.getContext();
            if (context instanceof BaseActivity) {
                List<Fragment> allFragments = ((BaseActivity) context).getSupportFragmentManager().getFragments();
                for (Fragment currentFragment : allFragments) {
                    if (currentFragment instanceof CountryInfoAllDialog) {
                        return;
                    }
                }
            }

            switch (lastButton) {
                case R.id.playButton:
                    KievanLog.main("CalendarController -> resumeGame(), lastButton = Play");
                    setCheckedButton(R.id.playButton);
                    break;
                case R.id.accelerateButton:
                    KievanLog.main("CalendarController -> resumeGame(), lastButton = Accelerated");
                    setCheckedButton(R.id.accelerateButton);
                    break;
                case R.id.pauseButton:
                    KievanLog.main("CalendarController -> resumeGame(), lastButton = Pause");
                    break;
            }
            UpdatesListener.updateGameSpeedSwitch();
        }
    }

    /**
     * Called by stopGame before the pause button is checked, so the remembered value is the speed
     * in use.
     */
    public void saveLastSpeed() {
        lastButton = getCheckedButton();
    }

    /**
     * Updates the stored GameTime record; a failure is only logged.
     */
    public void saveTime() {
        try {
            GameTimeRepository gameTimeRepository = new GameTimeRepository();
            gameTimeRepository.update(time);
        } catch (SQLException e) {
            KievanLog.error(e.getMessage());
        }
    }

    public void setBugfixDoubleWin(boolean bugfixDoubleWin) {
        this.bugfixDoubleWin = bugfixDoubleWin;
    }

    public void setCheckedButton(int id) {
        time.setCheckedButton(id);
    }

    /**
     * Takes the caller's Calendar object itself and acts only when the day differs. Milestone
     * flags are not recomputed here; setFirstDateUpdate does that.
     */
    public void setCurrentDate(Calendar calendar) {
        if (!compareTwoDates(currentDate, calendar)) {
            currentDate = calendar;
            refreshCurrentDateString();
            time.setYear(currentDate.get(Calendar.YEAR));
            time.setMonth(currentDate.get(Calendar.MONTH));
            time.setDay(currentDate.get(Calendar.DAY_OF_MONTH));
            UpdatesListener.update(OnDayChanged.class, calendar.getTime());
        }
    }

    /**
     * Recomputes all three milestone flags from the current date, for example after the date is
     * set directly.
     */
    public void setFirstDateUpdate() {
        firstOpenBombersUpdate = openBombersTime();
        firstOpenTanksUpdate = openTanksTime();
        firstReplaceUnitUpdate = replaceUnitTime();
    }

    public void setLastSpeed(int lastSpeed) {
        lastButton = lastSpeed;
    }

    public void setNoTapPeriod(boolean noTapPeriod) {
        this.noTapPeriod = noTapPeriod;
    }

    public void setSideCheckedButton(int id) {
        time.setSideButton(id);
    }

    public void setTime(GameTime time) {
        this.time = time;
    }

    /**
     * Only the outermost call remembers the speed, pauses and shows the pause button; every call
     * increments the counter, to be matched by resumeGame.
     */
    public void stopGame() {
        KievanLog.main("CalendarController -> stopGame()");
        if (countPaused == 0) {
            noTapPeriod = true;
            saveLastSpeed();
            pauseGame();
            switchToPauseButton();
        }
        countPaused++;
    }

    /**
     * Checks the pause button in the stored GameTime and refreshes the speed switch, without
     * stopping the timer itself.
     */
    public void switchToPauseButton() {
        setCheckedButton(R.id.pauseButton);
        UpdatesListener.updateGameSpeedSwitch();
    }

    /**
     * Asks the map movement dialog and the military campaigns screen to refresh.
     */
    public void updateMovementOnMapDialog() {
        UpdatesListener.updateFrag(MovementOnMapDialog.class, null);
        UpdatesListener.updateFrag(MilitaryCampaignsActivity.class);
    }
}
