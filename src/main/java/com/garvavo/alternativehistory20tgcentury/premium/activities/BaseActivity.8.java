package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingMapDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchGdxType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CustomShapeButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.droidsonroids.gif.GifDrawable;

public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged,
        PopulationUpdated,
        MilitaryActionsUpdated, NewspaperUpdated,
        TutorialViewControl, UserSettingsDialog.UserMenuClickListener, UserSettingsDialog.GooglePlayServicesListener,
        View.OnClickListener, ViewCloseListener, BigResearchUpdated, ParleyWarUpdated {

    public static boolean disabledClick = false;
    public static BanditType banditTypeForNotification;
    public static boolean isWindowFocused;
    public static int isStartOpen = 0;
    private static volatile int showCloud = 0;
    protected static Thread saveThread;
    protected static boolean startOpen3DMap = false;
    public FragmentManager fragmentManager;
    public boolean savedInstanceStateDone = false;
    protected LoadingDialog loadingDialog;
    protected SharedPreferences sharedPreferences;
    boolean isStartNewActivity;
    private GifDrawable sellOutAnimation;
    private LoadingRestartTask restartTask;
    private OpenSansTextView phMoney;
    private OpenSansTextView phPopulation;
    private GameEngineController gameController;
    private PhoneStateListener phoneStateListener;
    private int selectedCell;
    protected PopupWindow popupWindow;
    protected CustomShapeButton shopButton;
    protected CustomShapeButton btGemsGold;
    protected ImageView emblemBack;
    protected ImageView pointerFirstCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerThirdCell;
    public static boolean saveOnCooldown = false;


    /**
     * isStartOpen counts started activities. It is incremented here and decremented in onStop, so
     * the two calls must stay paired.
     */
    @Override
    protected void onStart() {
        KievanLog.main("BaseActivity -> onStart() <- " + getClass().getSimpleName());
        isStartOpen++;
        isStartNewActivity = false;

        super.onStart();

        // INITIALIZE phoneListener
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (UserSettingsController.isPlayMusic()) {
                        UserSettingsController.setPlayMusic(false);
                        UserSettingsController.setFlagPlayMusic(true);
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (UserSettingsController.isPlayMusic()) {
                        UserSettingsController.setPlayMusic(true);
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The call listener is only registered when the telephony service exists and the screen is
        // not locked. onStop unregisters it with LISTEN_NONE.
        if (telephonyManager != null && !keyguardManager.inKeyguardRestrictedInputMode()) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Set Listener
        UpdatesListener.add(this);
        TimerController.getInstance().onStartCountryTimer();

        sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);

        // When controllers were rebuilt after the system reclaimed them, any activity other than
        // MainActivity sends the user back to MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes the
        // activities stacked above it.
        if (GameEngineController.isControllerRestarted()) {
            // Got restart flag, checking if the current activity is MainActivity
            KievanLog.main("BaseActivity -> onStart() -> controller(s) were collected by System!");
            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                KievanLog.main("BaseActivity -> onStart() -> not in MainActivity, force onBackPress()");
                Intent i = new Intent(this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                isStartNewActivity = true;
            }
        }

        updateMissionsButton();

        if (this instanceof BaseGdxActivity) {
            ((BaseGdxActivity) this).initGdxToolbar();

            if (this instanceof Map3DActivity) {
                // Hide the toolbar buttons that are not used on the 3D map
                hideBackButton();
                hideMissionsButton();
                hideNewspaperButton();
                hideNotificationButton();
                hideMapButton();
                hideMessagesButton();
                hideParleyButton();
                hideSellOutTime();
                hideTimeButton();
                hideAllToolBars();
            }
        }

        // The bandit toolbar is only built when a notification is pending, none is shown yet, this
        // is not a map screen, and the 3D map dialog is not open.
        if (banditTypeForNotification != null && findViewById(R.id.notificationContainer) == null
                && !(this instanceof MapActivity) && !(this instanceof Map3DActivity)
                && fragmentManager.findFragmentByTag(String.valueOf(EventType.OPEN_3D_MAP_DIALOG)) == null) {
            configureBanditsToolbar();
        }

        // A shown robber notification whose timer flag is already off is removed, and the emblem
        // is put back in its place.
        if (findViewById(android.R.id.content).findViewById(R.id.notificationContainer) != null
                && !TimerController.getInstance().isRobbersNotificationShow()) {
            deleteNotificationView();
            restoreEmblem();
        }

        // A non-zero showCloud means an additional toolbar was selected, so that toolbar is
        // restored instead of the default resource bar.
        if (showCloud != 0) {
            runBackToSelectedToolBar();
        } else if (!(this instanceof BaseGdxActivity)) {
            updateResourcesToolbar();
        }

        // While the 3D map is open in settings, clicks stay disabled on every other activity.
        if (GameEngineController.getSave3DRepository() != null
                && UserSettingsController.getInstance().getMapOpen()
                && !(this instanceof Map3DActivity))
            disableClicks();
    }

    @Override
    protected void onStop() {
        super.onStop();
        KievanLog.main("BaseActivity -> onStop() <- " + getClass().getSimpleName());

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && phoneStateListener != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        if (sellOutAnimation != null) {
            sellOutAnimation.seekToFrame(0);
            sellOutAnimation.stop();
        }

        // shopButton is dereferenced without a null check, so it must be set up before the
        // activity stops.
        shopButton.setChecked(false);
        isStartOpen--;

        tutorialBackgroundRestartWindow();

        // Remove listener
        UpdatesListener.remove(this);

        TimerController.getInstance().onStopCountryTimer();

        // The loading dialog is closed on stop so it does not remain attached when the activity
        // returns.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("loading-dialog");
        if (fragment instanceof BaseDialog)
            ((BaseDialog) fragment).dismiss();
    }

    /**
     * Production, trade and draft screens report focus during a running tutorial. This keeps
     * tutorial steps working while dialogs take the window focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;

        if (this instanceof ProductionActivity || this instanceof TradeActivity
                || this instanceof DraftActivity) {
            if (InteractiveController.getInstance().getStep() != 0)
                isWindowFocused = true;
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * FLAG_ACTIVITY_NO_HISTORY keeps the 3D map out of the back stack. The game's own stack is
     * cleared first so returning does not replay old screens.
     */
    public void open3DMap() {
        if (isFinishing()) {
            return;
        }

        OnOneClickListener.globalClick();

        Intent i = new Intent(this, Map3DActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startOpen3DMap = true;

        GameEngineController.clearBackStack();
        startActivity(i);
    }

    /**
     * Refuses to open after the state is saved or while clicks are disabled. A running calendar is
     * paused, and its speed is stored both in the intent and in the stack element so it can be
     * restored later.
     */
    public void openBigResearch(BigResearchGdxType bigResearchGdxType, BigResearchType missionType) {
        if (savedInstanceStateDone) return;
        if (BaseActivity.disabledClick) return;
        disableClicks();
        KievanLog.user("Gdx - AnyActivity -> Map");
        Intent intent = new Intent(this, BigResearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        StackElement stackElement = new StackElement(BigResearchActivity.class);
        stackElement.setFlag(Intent.FLAG_ACTIVITY_NO_HISTORY);
        CalendarController calendar = CalendarController.getInstance();
        if(calendar.isPlayed()){
            calendar.saveLastSpeed();
            intent.putExtra("LastSpeed", CalendarController.getInstance().getLastSpeed());
            stackElement.setLastSpeed(CalendarController.getInstance().getLastSpeed());
            calendar.stopGame();
        }

        Bundle bundle = getIntent().getExtras();
        boolean isFromMap = bundle != null && bundle.getBoolean("FromMap", false);
        intent.putExtra("BigResearchGdxType", bigResearchGdxType);
        stackElement.setBigResearchGdxType(bigResearchGdxType);
        if (missionType != null) {
            intent.putExtra("mission", missionType.toString());
            stackElement.setMission(missionType.toString());
        }

        // When this screen was opened from the map, it only goes back instead of starting a new
        // activity.
        if (isFromMap) {
            onBackPressed();
        } else {
            LoadingMapDialog loadingMapDialog = new LoadingMapDialog();
            loadingMapDialog.open = true;
            loadingMapDialog.timerClose(5000);
            loadingMapDialog.show(fragmentManager, "mapLoading");
            loadingMapDialog.updateProgressBar(2);
            // The dialog closes itself after 5000 ms. Progress moves from 2 to 4 after 100 ms, and
            // the current screen finishes unless the context is MainActivity.
            startActivity(intent);
            GameEngineController.addActivity(stackElement);

            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                finish();
            }
            TimerController.postDelayed(() -> {
                loadingMapDialog.updateProgressBar(4);
            }, 100);
        }
    }

    /**
     * This follows the same flow as openBigResearch. countryId is only passed when it is 0 or
     * greater, so -1 means no country.
     */
    public void openMap(BanditType banditType, boolean banditsInfluence, MissionType missionType, int countryId) {
        if (savedInstanceStateDone) return;
        if (BaseActivity.disabledClick) return;
        disableClicks();
        KievanLog.user("GdxMap - AnyActivity -> Map");
        Intent intent = new Intent(this, MapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        StackElement stackElement = new StackElement(MapActivity.class);
        stackElement.setFlag(Intent.FLAG_ACTIVITY_NO_HISTORY);
        CalendarController calendar = CalendarController.getInstance();
        if(calendar.isPlayed()){
            calendar.saveLastSpeed();
            intent.putExtra("LastSpeed", CalendarController.getInstance().getLastSpeed());
            stackElement.setLastSpeed(CalendarController.getInstance().getLastSpeed());
            calendar.stopGame();
        }

        if (banditType != null) {
            intent.putExtra("banditsType", banditType.toString());
            stackElement.setBanditsType(banditType.toString());
        }

        intent.putExtra("isBanditsInfluence", banditsInfluence);
        stackElement.setBanditsInfluence(banditsInfluence);

        if (missionType != null) {
            intent.putExtra("mission", missionType.toString());
            stackElement.setMission(missionType.toString());
        }

        if (countryId > -1) {
            intent.putExtra("countryId", countryId);
            stackElement.setCountryId(countryId);
        }

        Bundle bundle = getIntent().getExtras();
        boolean isFromMap = bundle != null && bundle.getBoolean("FromMap", false);
        if (isFromMap) {
            onBackPressed();
        } else {
            LoadingMapDialog loadingMapDialog = new LoadingMapDialog();
            loadingMapDialog.open = true;
            loadingMapDialog.timerClose(5000);
            loadingMapDialog.show(fragmentManager, "mapLoading");
            loadingMapDialog.updateProgressBar(2);
            startActivity(intent);
            GameEngineController.addActivity(stackElement);

            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                finish();
            }
            TimerController.postDelayed(() -> {
                loadingMapDialog.updateProgressBar(4);
            }, 100);
        }
    }

    @Override
    public void parleyWarUpdated() {
        updateSideButtons();
    }

    public void playerBudgetUpdated() {
        if (isToolbarNotUpdate()) return;
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal growth = BigDecimal.valueOf(playerCountry.getMainResources().getBudgetGrowth().doubleValue());
        BigDecimal budget = playerCountry.getResourcesByType(OtherResourceType.GOLD);

        String budgetValue = NumberHelp.get(growth);
        String result = NumberHelp.get(budget);
        Spanned spanned;

        // Growth above zero is shown in green with a plus sign. Zero or negative growth is shown
        // in red, with the number's own sign.
        if (growth.compareTo(BigDecimal.ZERO) > 0) {
            spanned = Html.fromHtml(result + "<font color='green' ><small><small><sup> +" + budgetValue + "</sup></small></small></font>");
        } else {
            spanned = Html.fromHtml(result + "<font color='red'> <small><small><sup> " + budgetValue + "</sup></small></small></font>");
        }

        runOnUiThread(() -> phMoney.setText(spanned));
    }

    @Override
    public void populationChanged() {
        if (isToolbarNotUpdate()) return;
        final PlayerCountry playerCountry = PlayerCountry.getInstance();
        if (playerCountry.getMainResources().getPopulation() == null) {
            return;
        }
        // The population warning threshold is a tenth of the country's start population. The
        // division is done before BigDecimal, so the result follows the array's numeric type; for
        // example, 1005 as an int gives 100.
        BigDecimal checkPopulation = new BigDecimal(CountryConstants.populations[PlayerCountry.getInstance().getId()] / 10);
        final int textColor;
        if (playerCountry.getHaveResourcesByType(OtherResourceType.POPULATION, checkPopulation)) {
            textColor = getResources().getColor(R.color.colorWhite);
        } else {
            textColor = getResources().getColor(R.color.colorDarkRed);
        }

        runOnUiThread(() -> {
            NumberHelp.set(phPopulation, playerCountry.getMainResources().getPopulation());
            phPopulation.setTextColor(textColor);
        });
    }

    public void recyclerViewClicked(Enum enumeration) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The toolbar cell is only rewritten when the choice changes. The cell's pointer arrow is
        // flipped on every call, either to close or to open it.
        if (enumeration != UserSettingsController.getResToolbar(selectedCell)) {
            UserSettingsController.setResToolbar(selectedCell, enumeration);
            updateSelectedAdditionalToolbar();
        }
        if (selectedCell == 1) {
            pointerFirstCell.setScaleY(-pointerFirstCell.getScaleY());
        } else if (selectedCell == 2) {
            pointerSecondCell.setScaleY(-pointerSecondCell.getScaleY());
        } else if (selectedCell == 3) {
            pointerThirdCell.setScaleY(-pointerThirdCell.getScaleY());
        }
    }

    public void reloadApp() {
        KievanLog.main("BaseActivity -> reloadApp()");
        Intent intent = new Intent(GameEngineController.getContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GameEngineController.clearBackStack();
        startActivity(intent);
        this.finish();
    }

    /**
     * Moves the stored start date back two days so the bonus timer counts as elapsed.
     */
    public void resetBonusTimer() {
        turnOffTimeLeft();
        GregorianCalendar lastGigget = new GregorianCalendar();
        lastGigget.add(Calendar.DAY_OF_MONTH, -2);
        UserSettingsController.setIsStartDate(lastGigget);
        UserSettingsController.SaveFirstDate();
    }

    @Override
    public void restart() {
        reloadApp();
    }

    /**
     * When the call comes from a button, the work waits 1000 ms; otherwise it runs at once. The
     * restart flag and disabled clicks are set before the delay, so input and saves are blocked
     * during the wait.
     */
    public void restartGame(boolean buttonPressed) {
        gameController.setRestartInProcess(true);
        cancelNotification();
        disableClicks();
        OnOneClickListener.globalClick(buttonPressed);
        TimerController.postDelayed(() -> {
            dismissAllDialogs(getSupportFragmentManager());

            sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();

            // The high score is submitted only when a country was already picked in a loaded game.
            if (GameEngineController.getShared().getBoolean("FirstLoadGameSelectCountry", false)) {
                submitHighScore();
            }

            UserSettingsController.init();
            GameEngineController.setMainToolBarIsVisible(true);
            CalendarController.getInstance().switchToPauseButton();
            CalendarController.getInstance().setSideCheckedButton(R.id.btGemsGold);

            // The tutorial step must be reset before the restart task runs. Step 1 starts the
            // tutorial and step 0 leaves it off.
            if (UserSettingsController.isLaunchTutorial()) {
                InteractiveController.getInstance().setStep(1);
            } else {
                InteractiveController.getInstance().setStep(0);
            }

            restartTask = new LoadingRestartTask();
            loadingDialog = new LoadingDialog();

            restartTask.execute();
            sharedPreferences.edit().putBoolean("NewGameLoadingStatus", true).apply();

            // Purchase counters are seeded only when nothing is stored yet, so an existing
            // purchase state is never overwritten by a restart.
            if (!InAppShopController.getInstance().hasSharedAnyConstantsPurchases()) {
                InAppShopController.getInstance().setPurchasesInitialValue(InAppPurchaseType.EPIDEMIES);
                InAppShopController.getInstance().setPurchasesInitialValue(InAppPurchaseType.RIOTS);
                InAppShopController.getInstance().setPurchasesInitialValue(InAppPurchaseType.ATTACKS);
            }

        }, buttonPressed ? 1000 : 0);
    }

    /**
     * Starts a restart after broken main resources are found. It does nothing when a restart is
     * already running and a loading dialog exists, so repeated error reports do not start several
     * restart tasks.
     */
    protected void restartGameIfError() {
        KievanLog.main("BaseActivity -> restartGameIfError() checking...");
        if (GameEngineController.isRestartInProcess() && (loadingDialog != null)) {
            return; // Already restarting the game
        }
        KievanLog.main("restartGameIfError() ERROR IN MAIN RESOURCES, RESTARTING GAME...");
        CalendarController.getInstance().stopGame();

        sharedPreferences.edit().putBoolean("RestoreLoadingStatus", true).apply();
        gameController.setRestartInProcess(true);
        restartTask = new LoadingRestartTask();
        loadingDialog = new LoadingDialog();

        restartTask.execute();

        // On API 28 and above the dialog is checked again 1.5 s later on the main looper. If it
        // was never added, the running task is cancelled and a fresh task and dialog replace it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            GameEngineController.runOnUiThread(() -> {
                Runnable r = () -> {
                    if (!loadingDialog.isAdded()) {
                        if (restartTask != null) {
                            restartTask.cancel(true);
                            gameController.setRestartInProcess(true);
                            restartTask = new LoadingRestartTask();
                            loadingDialog = new LoadingDialog();
                            restartTask.execute();
                        }
                    }
                };
                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(r, 1500);
            });
        }
    }

    /**
     * The flag click listener is not set while a parley trade or result screen is the current
     * context.
     */
    public void restoreEmblem() {
        updateEmblem();
        if (GameEngineController.getContext() instanceof ParleyTradeOrResultActivity) return;
        emblemBack.setOnClickListener(clickCountryFlag);
    }

    /**
     * Starts a background save unless one is already running or a restart is in progress. Passing
     * ignoreSavingAvailability bypasses only the cooldown; it never starts a second save thread
     * while one is alive. When no save starts, queued DB updates are still flushed on a separate
     * thread unless a restart is running.
     */
    public void saveGame(boolean ignoreSavingAvailability, boolean isAutoSave) {

        if (!saveOnCooldown || ignoreSavingAvailability) {
            // saveThread is static, so this check spans all activities. A save started from one
            // screen blocks another screen from starting a parallel save.
            if ((saveThread == null || !saveThread.isAlive()) && !GameEngineController.isRestartInProcess()) {
                // Saving is allowed and no save thread is running
                KievanLog.main("BaseActivity -> saveGame() -> Save available and save thread dead, starting save");
                saveThread = new Thread(() -> GameEngineController.saveGame(isAutoSave));
                saveThread.setPriority(Thread.MIN_PRIORITY); // Very low Save thread priority, do not block UI thread
                saveThread.start();
                // The cooldown is set right after the save thread starts. The shown code only sets
                // it to true, so later saves are skipped until it is cleared outside this method.
                saveOnCooldown = true;
                TimerController.getInstance().startSaveGame();
                return;
            }
        }

        if (!GameEngineController.isRestartInProcess()) {
            // Start executeDBThread anyway
            Thread executeDBThread = new Thread(GameEngineController::executeUpdateToDB);
            executeDBThread.setPriority(Thread.MIN_PRIORITY);
            executeDBThread.start();

            // This branch is only reached when a save did not start. A false flag here means the
            // refusal came from a live save thread, not the cooldown.
            if (saveOnCooldown) {
                KievanLog.main("BaseActivity -> saveGame() -> Save not available, on cooldown!");
            } else {
                KievanLog.main("BaseActivity -> saveGame() -> Save Thread alive, skipping saving");
            }
        }
    }
}
