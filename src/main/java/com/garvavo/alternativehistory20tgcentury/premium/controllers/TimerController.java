/*
 * Process-wide singleton that runs the game's delayed and repeating jobs on one Handler bound to
 * the main looper. These jobs are blinking and dot animations, minute ticks, cooldown and
 * notification timeouts, periodic ConfirmPositive callbacks fetched from StorageListener, a
 * simulated-clock ticker and resource-list auto-scrolling. Many jobs pair a start method guarded
 * by a boolean flag, so a second start while one is pending does not stack another post, with a
 * Runnable that re-posts itself until it or a cancel method stops it. It also persists a
 * country-selection countdown, and static methods plus the InitTimeDate task keep a stored
 * reference time and device-clock offset in SharedPreferences. All delays are in milliseconds.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.libgdx.core.GdxBase;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryResourcesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ConfirmPositive;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.RestartLoadingListener;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.HighscoreDisconnect;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TimeClient;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class TimerController {

    /**
     * Created eagerly when the class is first touched, so GameEngineController.getShared() must
     * already work at that moment or construction fails.
     */
    private static final TimerController ourInstance = new TimerController();

    /**
     * Toggled by each start or stop call; while true, the next call keeps the existing currentTime
     * instead of taking a fresh timestamp.
     */
    private boolean saveCurrentTime;
    private long currentTime;
    /**
     * Remaining countdown in milliseconds, persisted under "SelectCountryTimer"; the timing
     * methods do nothing once it reaches zero or below.
     */
    private int selectCountryTimer;
    private boolean isTimerComeBackRun = false;

    private ConfirmPositive sellOut;
    private ConfirmPositive cloudMinute;
    private ConfirmPositive ads;
    private ConfirmPositive ratingDown;
    private ConfirmPositive desertion;

    private Handler handler;

    /**
     * Package-visible flag that InitTimeDate clears while it runs and sets in its finally block;
     * updateSynchronizedChangeSettingTime does nothing until it is true.
     */
    static boolean firstUpdateTime = false;

    private boolean isRobbersNotificationShow = false;
    private boolean isActivateState = false;
    public boolean isActiveNotification = false;

    /**
     * Scroll state shared by every auto-scroll Runnable built by autoScrollResources; a new call
     * resets these fields for any loop that is already running too.
     */
    private boolean betweenLastAndFirst;
    private boolean firstRun;
    private boolean stopScroll;

    public static TimerController getInstance() {
        return ourInstance;
    }

    /**
     * The static helpers reach the singleton's handler, so posted Runnables run on the main
     * thread.
     */
    public static void post(Runnable runnable) {
        ourInstance.handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        ourInstance.handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        ourInstance.handler.removeCallbacks(runnable);
    }

    private TimerController() {
        // Also starts the 10-second adsRepeatAnimation loop; nothing in this class removes it, so
        // it repeats for the life of the process.
        this.handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(adsRepeatAnimation, 10000);
        SharedPreferences sp = GameEngineController.getShared();
        // The default of 3600000 ms gives a fresh install a one-hour selection countdown.
        this.selectCountryTimer = sp.getInt("SelectCountryTimer", 3600000);
    }

    public int getSelectCountryTimer() {
        return selectCountryTimer;
    }

    /**
     * On a first call, saveCurrentTime is false, so currentTime becomes now and the flag turns
     * true; a matching onStopCountryTimer then measures from that point.
     */
    public void onStartCountryTimer() {
        if (selectCountryTimer > 0) {
            currentTime = !saveCurrentTime ? System.currentTimeMillis() : currentTime;
            saveCurrentTime = !saveCurrentTime;
        }
    }

    public void onStopCountryTimer() {
        if (selectCountryTimer > 0) {
            long finishTime = System.currentTimeMillis();
            // Elapsed time since the matching start. Example: 3600000 remaining and 120000 spent
            // leaves 3480000, which is saved at once so the countdown survives a restart.
            long timeSpent = finishTime - currentTime;
            selectCountryTimer = (int) (selectCountryTimer - timeSpent);
            GameEngineController.getShared().edit().putInt("SelectCountryTimer", selectCountryTimer).apply();
            // With the flag true after a start, currentTime is kept and the flag goes back to
            // false, ready for the next start.
            currentTime = !saveCurrentTime ? System.currentTimeMillis() : currentTime;
            saveCurrentTime = !saveCurrentTime;
        }
    }

    private final Runnable startAnimation = new Runnable() {
        @Override
        public void run() {
            // Keeps going only while isActivateState is true; setting it false ends the blink
            // after the current tick. removeAnimate drops the pending post but leaves the flag
            // true, so startAnimationMilitaryActions will not restart until
            // setActivateState(false).
            if (isActivateState) {
                if (isActiveNotification) {
                    ((BaseActivity)GameEngineController.getContext())
                            .changeImageMilitaryButton(R.drawable.bt_notification_deactive);
                } else {
                    ((BaseActivity)GameEngineController.getContext())
                            .changeImageMilitaryButton(R.drawable.bt_notification_active);
                }
                // Flips each second between the active and inactive button images, and the public
                // field tracks which image was last shown.
                isActiveNotification = !isActiveNotification;
                handler.postDelayed(this, 1000);
            }
        }
    };

    public boolean isActivateState () {
        return isActivateState;
    }

    public void setActivateState(boolean activateState) {
        isActivateState = activateState;
    }

    public boolean isRobbersNotificationShow() {
        return isRobbersNotificationShow;
    }

    public void setRobbersNotificationShow(boolean robbersNotificationShow){
        isRobbersNotificationShow = robbersNotificationShow;
    }
    public void startAnimationMilitaryActions() {
        if (!isActivateState) {
            handler.postDelayed(startAnimation, 1000);
            isActivateState = true;
        }
    }

    public void removeAnimate () {
        removeCallbacks(startAnimation);
    }

    private final Runnable comesBack = new Runnable() {
        @Override
        public void run() {
            // The tick re-posts itself every 60 s even when the context is not a BaseActivity,
            // until endCountDownTimerComesBack removes it.
            Context context = GameEngineController.getContext();
            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                GameEngineController.runOnUiThread(activity::updateTimerText);
            }
            handler.postDelayed(this, 60000);
        }
    };

    public void startCountDownTimerComesBack() {
        if (!isTimerComeBackRun) {
            handler.postDelayed(comesBack, 60000);
            isTimerComeBackRun = true;
        }
    }

    public void endCountDownTimerComesBack() {

        handler.removeCallbacks(comesBack);
        isTimerComeBackRun = false;
    }

    private final Runnable saveGame = () -> {
        // One-shot: 45 s after startSaveGame, the save cooldown flag is cleared. The start call
        // has no guard, so each call posts another run.
        BaseActivity.saveOnCooldown = false;
        KievanLog.main("BaseActivity -> saveGame() -> startSaveCooldown() -> onFinish() Save cooldown ended!");
    };

    public void startSaveGame() {
        handler.postDelayed(saveGame, 45000);
    }

    private final Runnable banditNotification = UpdatesListener::cancelNotification;

    public void startBanditNotification() {
        // The 10-second cancel runs once, and the flag stays true afterwards, so further calls
        // post nothing until setRobbersNotificationShow(false).
        if (!isRobbersNotificationShow) {
            handler.postDelayed(banditNotification, 10000);
            isRobbersNotificationShow = true;
        }
    }

    private boolean gdxClickEnable = false;

    private final Runnable gdxClick = () -> {
        // Clears the shared click flag one second after startGdxClick; gdxClickEnable keeps
        // overlapping calls from posting twice.
        GdxBase.clicked = false;
        gdxClickEnable = false;
    };

    public void startGdxClick() {
        if (!gdxClickEnable) {
            gdxClickEnable = true;
            handler.postDelayed(gdxClick, 1000);
        }
    }

    private int loadingProgress = 0;

    private RestartLoadingListener loadingListener;

    private final Runnable loadingDialog = new Runnable() {
        @Override
        public void run() {
            if (loadingListener != null) {
                // Progress grows by RandomHelper.randomBetween(1, 12) every 500 ms but is reported
                // only up to 95. For example, 90 plus 7 gives 97, so no update is sent, yet the
                // loop keeps re-posting until cancelLoadingDialog clears the listener.
                loadingProgress += RandomHelper.randomBetween(1, 12);
                if (loadingProgress <= 95) {
                    loadingListener.onLoadingProgressChanged(loadingProgress);
                }
                handler.postDelayed(this, 500);
            }
        }
    };

    public void startLoadingDialog(RestartLoadingListener listener) {
        // Each start resets progress to zero and replaces the listener that the loop reads.
        loadingProgress = 0;
        loadingListener = listener;
        handler.postDelayed(loadingDialog, 500);
    }

    public void cancelLoadingDialog() {
        handler.removeCallbacks(loadingDialog);
        loadingListener = null;
    }

    private boolean highscoreEnable = false;

    private final Runnable highscoreDisconnect = () -> {
        // One minute after the first startHighscoreDisconnect call, the flag is cleared and
        // HighscoreDisconnect is closed through UpdatesListener.
        highscoreEnable = false;
        UpdatesListener.close(HighscoreDisconnect.class);
    };

    public void startHighscoreDisconnect() {
        if (!highscoreEnable) {
            highscoreEnable = true;
            handler.postDelayed(highscoreDisconnect, 60000);
        }
    }

    private boolean adsEnable = false;

    private final Runnable updateAds = new Runnable() {
        @Override
        public void run() {
            // The listener is called before the flag check, so one more call can happen after a
            // flag change made outside cancelUpdateAds.
            ads.onPositive();
            if (adsEnable) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public void startUpdateAds(int AdsId) {
        // The listener is replaced on every call, even while the loop is already running, so later
        // ticks call the newest one.
        ads = StorageListener.get(AdsId);
        if (!adsEnable) {
            adsEnable = true;
            handler.postDelayed(updateAds, 500);
        }
    }

    public void cancelUpdateAds() {
        adsEnable = false;
        handler.removeCallbacks(updateAds);
    }

    private boolean sellOutEnable = false;

    private final Runnable updateSellOut = new Runnable() {
        @Override
        public void run() {
            // The loop calls onPositive every second and keeps going until cancelSellOut removes
            // it; sellOutEnable only prevents a second loop from starting.
            sellOut.onPositive();
            handler.postDelayed(this, 1000);
        }
    };

    public void startSellOut(int SellOutId) {
        sellOut = StorageListener.get(SellOutId);
        if (!sellOutEnable) {
            sellOutEnable = true;
            handler.postDelayed(updateSellOut, 1000);
        }
    }

    public void cancelSellOut() {
        sellOutEnable = false;
        handler.removeCallbacks(updateSellOut);
    }

    private boolean ratingDownEnable = false;

    private final Runnable updateRatingDown = new Runnable() {
        @Override
        public void run() {
            // Repeats every 500 ms until cancelUpdateRatingDown removes it.
            ratingDown.onPositive();
            handler.postDelayed(this, 500);
        }
    };

    public void startUpdateRatingDown(int RatingId) {
        ratingDown = StorageListener.get(RatingId);
        if (!ratingDownEnable) {
            ratingDownEnable = true;
            handler.postDelayed(updateRatingDown, 500);
        }
    }

    public void cancelUpdateRatingDown() {
        ratingDownEnable = false;
        handler.removeCallbacks(updateRatingDown);
    }

    private boolean desertionEnable = false;

    private final Runnable updateDesertion = new Runnable() {
        @Override
        public void run() {
            desertion.onPositive();
            // Polls every 100 ms and stops by itself once the army has maintenance days left,
            // clearing the flag so a later start can run again.
            if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() > 0) {
                desertionEnable = false;
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    public void startUpdateDesertion(int DosertionId) {
        desertion = StorageListener.get(DosertionId);
        if (!desertionEnable) {
            desertionEnable = true;
            handler.postDelayed(updateDesertion, 100);

        }
    }

    private boolean atTheWrongEnable = false;

    private final Runnable atTheWrongTime = new Runnable() {
        @Override
        public void run() {
            if (CalendarController.getInstance().now != null) {
                // Advances the simulated clock by one second. Calendar is lenient by default, so
                // second 59 plus one rolls into the next minute.
                CalendarController.getInstance().now.set(Calendar.SECOND,CalendarController.getInstance().now.get(Calendar.SECOND) + 1);

                int nowYear = CalendarController.getInstance().now.get(Calendar.YEAR);
                int tomorrowYear = CalendarController.getInstance().tomorrow.get(Calendar.YEAR);
                int nowMonth = CalendarController.getInstance().now.get(Calendar.MONTH);
                int tomorrowMonth = CalendarController.getInstance().tomorrow.get(Calendar.MONTH);
                int nowDay = CalendarController.getInstance().now.get(Calendar.DAY_OF_MONTH);
                int tomorrowDay = CalendarController.getInstance().tomorrow.get(Calendar.DAY_OF_MONTH);
                int nowHour = CalendarController.getInstance().now.get(Calendar.HOUR_OF_DAY);
                int tomorrowHour = CalendarController.getInstance().tomorrow.get(Calendar.HOUR_OF_DAY);
                int nowMinute = CalendarController.getInstance().now.get(Calendar.MINUTE);
                int tomorrowMinute = CalendarController.getInstance().tomorrow.get(Calendar.MINUTE);
                int nowSecond = CalendarController.getInstance().now.get(Calendar.SECOND);
                int tomorrowSecond = CalendarController.getInstance().tomorrow.get(Calendar.SECOND);

                // When now matches tomorrow to the second, the flag is cleared and this tick does
                // not re-post, which ends the loop. This check reads tomorrow whenever now is
                // non-null.
                if (nowYear == tomorrowYear && nowMonth == tomorrowMonth && nowDay == tomorrowDay
                        && nowHour == tomorrowHour && nowMinute == tomorrowMinute && nowSecond == tomorrowSecond) {
                    atTheWrongEnable = false;
                }

                if (atTheWrongEnable) {
                    handler.postDelayed(this, 1000);
                }
            } else {
                // With no current date there is nothing to advance, so the loop stops and a later
                // startWrongTime can restart it.
                atTheWrongEnable = false;
            }
        }
    };

    public void startWrongTime() {
        if (!atTheWrongEnable) {
            atTheWrongEnable = true;
            handler.postDelayed(atTheWrongTime, 1000);
        }
    }

    private OpenSansTextView dots;
    private int dotsCounter = 0;

    private final Runnable dotsAnimation = new Runnable() {
        @Override
        public void run() {
            // Cycles through "", ".", "..", "..." and back to empty, four steps of 300 ms, so one
            // cycle takes 1.2 s. Text changes go through runOnUiThread.
            if (dotsCounter == 3) {
                GameEngineController.runOnUiThread(() -> dots.setText(""));
                dotsCounter = 0;
            } else {
                GameEngineController.runOnUiThread(() -> dots.append("."));
                dotsCounter++;
            }
            handler.postDelayed(this, 300);
        }
    };

    public void startDotsAnimation(OpenSansTextView txtDots) {
        // This method has no guard, so calling it twice before cancelDotsAnimation posts the same
        // Runnable twice, and both copies step the shared counter.
        this.dots = txtDots;
        handler.postDelayed(dotsAnimation, 300);
    }

    public void cancelDotsAnimation() {
        handler.removeCallbacks(dotsAnimation);
    }

    private final Runnable adsRepeatAnimation = new Runnable() {
        @Override
        public void run() {
            // While SellOutInfoController reports a timer restart, or no BaseActivity is in front,
            // the promotional dialogs and subscription refresh are skipped, but the 10-second loop
            // continues.
            if (!SellOutInfoController.getInstance().timerRestart) {
                if (GameEngineController.getContext() instanceof BaseActivity){
                    SellOutInfoController.getInstance().showRateGame();
                    SellOutInfoController.getInstance().showSellOutEasyDialog();
                    SellOutInfoController.getInstance().showGemsMadnessDialog();
                    SellOutInfoController.getInstance().showKingDialog();
                    SellOutInfoController.getInstance().showSubscriptionDialog();
                    InAppShopController.getInstance().updateSubscription();
                }
            }
            handler.postDelayed(this, 10000);
        }
    };

    long startCloudTimer = 0;
    private boolean cloudMinuteEnable = false;

    private final Runnable cloudMinuteRunnable = new Runnable() {
        @Override
        public void run() {

            // Polls each second and, once more than 60000 ms have passed since the last
            // startCloudMinute, calls the listener and cancels itself.
            if (System.currentTimeMillis() - startCloudTimer > 60000) {
                if (cloudMinuteEnable) {
                    cloudMinute.onPositive();
                }
                cancelCloudMinute();
            } else {
                if (cloudMinuteEnable) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    public void startCloudMinute(ConfirmPositive cloudListener) {

        // A repeated call while already running swaps the listener and restarts the one-minute
        // window without posting a second loop.
        cloudMinute = cloudListener;
        startCloudTimer = System.currentTimeMillis();

        if (!cloudMinuteEnable) {
            cloudMinuteEnable = true;
            handler.postDelayed(cloudMinuteRunnable, 1000);
        }
    }

    public void cancelCloudMinute() {
        cloudMinuteEnable = false;
        handler.removeCallbacks(cloudMinuteRunnable);
    }

    public void autoScrollResources(RecyclerView resources,
                                    CountryResourcesAdapter adapter,
                                    LinearLayoutManager gridLayoutManager) {
        //create autoScrollRunnable
        firstRun = true;
        stopScroll = false;
        betweenLastAndFirst = false;
        Runnable autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                //this line of code over here, check if you need automate scroll or not.
                if (stopScroll) return;
                // On the first tick, if every resource is already fully visible, scrolling is
                // pointless and the loop ends. Otherwise the adapter is told to mark items hidden
                // and rebind before scrolling starts.
                if (firstRun) {
                    firstRun = false;
                    int last = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                    int first = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (last == adapter.getResources().size() - 1 && first == 0) {
                        stopScroll = true;
                        return;
                    }
                    adapter.setAllItemVisible(false);
                    adapter.notifyDataSetChanged();
                }
                // Positions are reduced modulo the resource count. With 5 resources, a first
                // visible position of 4 sets this flag; scrolling goes on until the first visible
                // position is 5, where 5 % 5 is 0, then it jumps back to 0 and waits 3 s.
                if (betweenLastAndFirst) {
                    if (gridLayoutManager.findFirstVisibleItemPosition() % adapter.getResources().size() == 0) {
                        resources.scrollToPosition(0);
                        betweenLastAndFirst = false;
                        handler.postDelayed(this, 3000);
                    } else {
                        // Scrolls 10 px to the right every 100 ms.
                        resources.smoothScrollBy(10, 0);
                        handler.postDelayed(this, 100);
                    }
                } else {
                    if (gridLayoutManager.findFirstVisibleItemPosition() % adapter.getResources().size()==adapter.getResources().size()-1){
                        betweenLastAndFirst = true;
                    }
                    resources.smoothScrollBy(10, 0);
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.postDelayed(autoScrollRunnable, 1000);
    }

    public void stopAutoScrollResources() {
        // The running loop sees this on its next tick and returns without re-posting.
        stopScroll = true;
    }

    public static void firstSynchronizedTime() {
        SharedPreferences preferences = GameEngineController.getShared();
        long cTime = preferences.getLong("CurrentTimeAndroid", 0);
        long time = System.currentTimeMillis();
        // If the device clock is ahead of the stored time, it becomes the new reference with no
        // offset. Otherwise the gap is saved: stored 1000000 and device 400000 give an offset of
        // 600000.
        if (time > cTime) {
            preferences.edit().putLong("CurrentTimeAndroid", time).apply();
            preferences.edit().putLong("BeforeTimeAndroid", 0).apply();
        } else {
            preferences.edit().putLong("BeforeTimeAndroid", cTime - time).apply ();
        }
        // Starts the network time fetch, which may overwrite both values.
        new TimerController.InitTimeDate().execute();
    }

    public static void updateSynchronizedChangeSettingTime () {
        if (firstUpdateTime) {
            SharedPreferences preferences = GameEngineController.getShared();
            long cTime = preferences.getLong("CurrentTimeAndroid", 0);
            long time = System.currentTimeMillis();
            if (time > cTime) {
                preferences.edit().putLong("CurrentTimeAndroid", time).apply();
                preferences.edit().putLong("BeforeTimeAndroid", 0).apply();

            } else if (preferences.getLong("BeforeTimeAndroid", 0) + time > cTime) {
                preferences.edit().putLong("CurrentTimeAndroid", time + preferences.getLong("BeforeTimeAndroid", 0)).apply();

            } else {
                // Otherwise the offset is recomputed so that device time plus offset equals the
                // stored time again.
                preferences.edit().putLong("BeforeTimeAndroid", cTime - time).apply();
            }
        }
    }

    public static class InitTimeDate extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                firstUpdateTime = false;
                boolean notStartWith3DScene = GameEngineController.isNotStartGameWith3DBattle();
                // Network time is asked for only when a network is available and the game is not
                // starting inside a 3D battle. TCP is tried first and UDP is the fallback.
                if (GameEngineController.isNetworkAvailable() && notStartWith3DScene) {
                    Date date = TimeClient.timeTCP();
                    if (date == null) {
                        date = TimeClient.timeUDP();
                    }

                    if (date != null) {
                        SharedPreferences preferences = GameEngineController.getShared();
                        // A network time, when one is obtained, becomes the reference and clears
                        // the device offset.
                        preferences.edit().putLong("CurrentTimeAndroid", date.getTime()).apply();
                        preferences.edit().putLong("BeforeTimeAndroid", 0).apply ();
                    }
                }
            } catch (IOException e) {
                KievanLog.error(e.getMessage());
                e.printStackTrace();
            } catch (Exception ex) {
                KievanLog.error(ex.getMessage());
            } finally {
                // Set whether or not a network time was obtained, so
                // updateSynchronizedChangeSettingTime starts working after any attempt, including
                // failed ones.
                firstUpdateTime = true;
            }
            return null;
        }
    }

}
