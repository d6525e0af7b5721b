package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.Task;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameServicesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.NewsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseCloseableDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingCloudSaveDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LawsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CustomShapeButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import pl.droidsonroids.gif.GifImageView;

/**
 * Base for the game's screens: wires the top-bar buttons, tutorial-aware back handling, Google
 * sign-in results, cloud-save results and the per-day UI refresh. Subclasses supply the views and
 * update methods used here.
 */
public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged, PopulationUpdated,
        MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated,
        ParleyWarUpdated {
    /**
     * Static, so it is shared by every screen and by tutorial dialogs. While true, a second back
     * press is ignored; the timers below reset it after 500 ms or 200 ms.
     */
    public static boolean backClickTutorial = false;
    public FragmentManager fragmentManager;

    public boolean isAttachedToWindow = true;
    public boolean isBackPressed = false;
    public boolean savedInstanceStateDone;

    private GameEngineController gameController;
    /**
     * Static, so it is shared by every instance of any subclass; every onCreate sets it to true.
     */
    private static boolean isStart;

    protected ProgressBar researchProgressBar;
    protected CustomShapeButton researchButton;
    protected CustomShapeButton menuButton;
    protected CustomShapeButton shopButton;
    protected ImageView emblemBack;
    protected ImageView icCountryInfo;
    protected InterceptorLayout fullView;
    protected CustomShapeButton normalButton;
    protected CustomShapeButton acceleratedButton;
    protected CustomShapeButton pauseButton;
    protected ImageView notificationButton;
    private ImageView piratesInfluenceButton;
    private ImageView robbersInfluenceButton;
    private ImageView mapButton;
    private ImageView newspaperButton;
    protected ImageView messagesButton;
    protected ImageView meetingsButton;
    private GifImageView sellOutButton;
    private OpenSansTextView sellOutTime;
    private OpenSansTextView timeLeft;
    private ImageView comesBack;
    protected CustomShapeButton btGemsGold;

    protected ImageView pointerFirstCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerThirdCell;
    private int selectedCell;

    private BaseCloseableDialog baseCloseableDialog;

    private LoadingCloudSaveDialog loadingCloudSaveDialog;

    protected SharedPreferences sharedPreferences;

    /**
     * Both lists are created in onCreate; they are null until then, so nothing may touch them
     * before super.onCreate has run.
     */
    protected List<DialogFragment> pendingCloseDialogs;
    private List<DialogFragment> pendingDialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call has to come before getSupportFragmentManager and getWindow are used
        // further down.
        super.onCreate(savedInstanceState);
        KievanLog.main("BaseActivity -> onCreate() <- " + this.getClass().getSimpleName());
        savedInstanceStateDone = false;
        gameController = GameEngineController.getInstance(BaseActivity.this);
        isStart = true;
        // Back presses are ignored for the first 300 ms after the screen is created. The timer
        // turns them on again, and onBackPressed checks isBackPressedActive first.
        gameController.setBackPressedActive(false);
        TimerController.postDelayed(() -> gameController.setBackPressedActive(true), 300);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pendingDialogs = new ArrayList<>();
        pendingCloseDialogs = new ArrayList<>();

        fragmentManager = getSupportFragmentManager();
        KievanLog.main("BaseActivity " + this.hashCode() + " -> savedInstanceStateDone -> onCreate() == FALSE, " + savedInstanceStateDone);

        sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs", MODE_PRIVATE);

        Context context = GameEngineController.getContext();
        String currentSystemLocale;
        // Configuration.getLocales exists from API 24; older devices only have the deprecated
        // single locale field.
        if (android.os.Build.VERSION.SDK_INT >= 24)
            currentSystemLocale = context.getResources().getConfiguration().getLocales().get(0).toString();
        else
            currentSystemLocale = context.getResources().getConfiguration().locale.toString();

        NewsController newsController = gameController.getNewsController();
        if (newsController != null) {
            // When the system locale differs from the one the news was built in, the stored locale
            // is replaced and the top message is dropped. Otherwise that message would keep
            // showing text from the old locale.
            if (!currentSystemLocale.equals(newsController.getLocale())) {
                newsController.setLocale(currentSystemLocale);
                newsController.removeTopMessage();
            }
        }

        // The client built here is discarded. The options ask for the games sign-in plus the Drive
        // app-folder scope that cloud saves need.
        GoogleSignIn.getClient(
                this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build()
                );
        // Sign-in is only tried once the "FirstLoadGameSelectCountry" flag is set. Before that, no
        // silent sign-in happens on any screen.
        if (sharedPreferences.getBoolean("FirstLoadGameSelectCountry", false)) {
            if (!GameServicesController.getInstance().checkIfSignedIn(this)) {
                signInSilently();
                KievanLog.google("Base Activity -> onCreate() -> not signed in, Silent sign in...");
            } else if (GameServicesController.getInstance().getGoogleSignInAccount() == null) {
                KievanLog.google("Base Activity -> onCreate() -> already signed in, Silent sign in NOT performed");
                onConnected(GoogleSignIn.getLastSignedInAccount(this));
            }
        }

        // The 3D war starts only when all of these hold: invasions are queued, the 3D state is not
        // saved, no war end is pending, the map is not open, this screen is not the map screen
        // itself, and the player is not defeated (flag not 1).
        if (InvasionController.getInstance().getInvasionCount().size() > 0 && !GameEngineController.getSave3DRepository().isSaved() && InvasionController.getInstance().getCurrentWarEnd() == null && !UserSettingsController.getInstance().getMapOpen() && !(this instanceof Map3DActivity))
            if (CalendarController.getInstance().getGameTime().getIsDefeated() != 1)
                onEvent(EventType.START_WAR3D, null);

        // While the map is open from a non-map screen, clicks here are disabled so this screen
        // cannot act underneath it.
        if (GameEngineController.getSave3DRepository() != null && UserSettingsController.getInstance().getMapOpen() && !(this instanceof Map3DActivity))
            disableClicks();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Keeps the most recent closeable dialog. A later attach replaces it, and nothing here
        // clears it.
        if (fragment instanceof BaseCloseableDialog) {
            baseCloseableDialog = (BaseCloseableDialog) fragment;
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
    }

    @Override
    public void onDayChanged(final Date date) {
        UpdatesListener.update(PopulationUpdated.class);
        UpdatesListener.update(LawsUpdated.class);

        playerBudgetUpdated();
        updateDateUI(date);

        runOnUiThread(() -> {
            updateRatingUI();
            updateNewsUI();
            updateResearchUI();
            updateAddingToolbarAdapter();
            updateSelectedAdditionalToolbar();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KievanLog.main("BaseActivity -> onDestroy() <- " + this.getClass().getSimpleName());
        // Dialogs still pending are cleared once the activity is gone, so they are not shown
        // against a destroyed activity.
        clearPendingDialogs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 is the request code of the Google sign-in intent. On success, Play Games popups are
        // placed at the bottom centre of R.id.popupView, and global achievements are reset for the
        // new account.
        if (requestCode == 9001) {
            KievanLog.google("Base Activity -> onActivityResult() -> Google sign in: started...");

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                GamesClient gamesClient = Games.getGamesClient(BaseActivity.this, account);
                gamesClient.setViewForPopups(findViewById(R.id.popupView));
                gamesClient.setGravityForPopups(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                onConnected(account);
                if (AchievementController.getController() != null) {
                    AchievementController.getController().resetGlobalAchievements();
                }
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                // An ApiException may carry no message, so the status code is logged in its place.
                if (message == null || message.isEmpty()) {
                    message = "Error, status code: " + apiException.getStatusCode();
                }
                onDisconnected();
                KievanLog.google("Google Api ERROR: " + message);
            }
        } else if (data != null && data.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) { //load cloud saving
            if (!GameEngineController.isNetworkAvailable()) {
                Bundle bundle = new BundleUtil()
                        .mes(R.string.in_app_shop_error_no_internet)
                        .get();
                GameEngineController.onEvent(EventType.EVENT_INFO, bundle);
            } else {
                GameEngineController.disableClicks();
                Bundle bundle = new BundleUtil()
                        .mes(R.string.cloud_warning)
                        .confirm(StorageListener.put(() -> {
                            // The confirm action skips the load when a restart is already running,
                            // so the snapshot is not loaded on top of the restart.
                            if (!GameEngineController.isRestartInProcess())
                                loadSnapshot(data);
                        }))
                        .negate(StorageListener.put(() -> CalendarController.getInstance().resumeGame()))
                        .get();
                GameEngineController.onEvent(EventType.PAUSE_CONFIRM_DIALOG, bundle);
            }
        } else if (data != null && data.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) { //create new saving
            CloudLoadingSaveTask cloudLoadingSaveTask = new CloudLoadingSaveTask();
            loadingCloudSaveDialog = new LoadingCloudSaveDialog();

            cloudLoadingSaveTask.execute(BaseActivity.this);
        } else if (requestCode == 9003 || requestCode == 9004 || requestCode == 9009) {
            CalendarController.getInstance().resumeGame();
        } else CalendarController.getInstance().resumeGame();
    }

    /**
     * Continues after the end-game options: the calendar is set to 1 January 1950 (month 0 is
     * January in java.util.Calendar) and play resumes with speed value 3000.
     */
    public void onContinueClicked() {
        KievanLog.user("EndGameOptionsDialog -> user chosen Continue");
        CalendarController calendarController = CalendarController.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(1950, 0, 1);
        calendarController.setCurrentDate(calendar);
        calendarController.playGameWithSpeed(3000);
    }

    @Override
    public void onBackPressed() {
        KievanLog.main("BaseActivity -> onBackPressed()");
        HighlightController.getInstance().setHighlightTypeTempNull();
        // Back is handled only if all of these hold: the start-up delay has passed, no
        // subscription highlight is waiting for a tap, the map is not active (unless the current
        // context is the GDX screen), and either no tutorial is running or isBackPressed was set
        // by a tutorial dialog.
        if (GameEngineController.getInstance().isBackPressedActive()
                && !HighlightController.getInstance().subscriptionNeedClick
                && (GameEngineController.getContext() instanceof BaseGdxActivity || !GameEngineController.getInstance().isMapActive())
                && ((InteractiveController.getInstance().getStep() == 0 && !InteractiveController.getInstance().isAdditionalTutorialStarted()) || isBackPressed)
        ) {
            if (InteractiveController.getInstance().getStep() == 0) {
                isBackPressed = false;
            }

            // During a tutorial, back either performs the permitted step, if isBackAllowed is true
            // and no press is in flight, or asks whether to stop the tutorial.
            if (InteractiveController.getInstance().getStep() != 0 || InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                if (InteractiveController.getInstance().isBackAllowed() && !backClickTutorial) {
                    backClickTutorial = true;
                    InteractiveController.getInstance().approveAction();

                    // Blocks repeated back presses for 500 ms so a fast double press does not pop
                    // two screens.
                    TimerController.postDelayed(() -> backClickTutorial = false, 500);

                    super.onBackPressed();
                    GameEngineController.removeTopActivity();
                    Intent intent = GameEngineController.getIntentFromBackstack();
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        // The backstack may hold this dialog instead of an activity intent; it is
                        // reopened through its event.
                        if (GameEngineController.getTopActivity() != null && GameEngineController.getTopActivity().getName().toString().equals("class com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountryInfoDialog")) {
                            onEvent(EventType.PLAYER_COUNTRY_INFO, new Bundle());
                        }
                    }
                } else {
                    // On step 31 or the last step, back ends the tutorial directly instead of
                    // asking.
                    if (InteractiveController.getInstance().getStep() == 31 || InteractiveController.getInstance().isLastTutorialStep()) {
                        InteractiveController.getInstance().approveAction();
                        InteractiveController.getInstance().stopTutorial();
                        isBackPressed = true;
                        InteractiveController.getInstance().backAllowed = true;
                    } else {
                        isBackPressed = true;
                        InteractiveController.getInstance().backAllowed = true;
                        // The hint text is chosen by whether Google sign-in was ever tried; both
                        // variants confirm the same tutorial stop.
                        if (!GameEngineController.getShared().getBoolean("GoogleSignInTried", false) && InteractiveController.getInstance().getStep() != 0) {
                            Bundle bundle = new BundleUtil()
                                    .mes(R.string.interactive_hint_21)
                                    .confirm(StorageListener.put(() -> InteractiveController.getInstance().confirmStopAnyTutorial()))
                                    .get();
                            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
                        } else {
                            Bundle bundle = new BundleUtil()
                                    .mes(R.string.interactive_confirmation)
                                    .confirm(StorageListener.put(() -> InteractiveController.getInstance().confirmStopAnyTutorial()))
                                    .get();
                            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
                        }
                    }
                }
            }

            // An open highlight is closed by back instead of leaving the screen, and the game is
            // resumed.
            if (!HighlightController.getInstance().isCloseHighlight()) {
                onHighlightViewClosed();
                CalendarController.getInstance().resumeGame();
                return;
            } else if (!isBackPressed) {
                super.onBackPressed();
                GameEngineController.removeTopActivity();
                Intent intent = GameEngineController.getIntentFromBackstack();
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    } //end onBackPressed()

    /**
     * Back keys on tutorial dialogs are routed through the tutorial. A dialog whose window has
     * R.id.root is simply dismissed; any other dialog triggers onBackPressed with backAllowed off.
     * Returning false leaves the key to the dialog's own handling as well.
     */
    public void onBackPressedForTutorialDialog(Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (!backClickTutorial) {
                    backClickTutorial = true;
                    // A 200 ms guard against key repeat and the key-up event firing the handler
                    // twice.
                    TimerController.postDelayed(() -> backClickTutorial = false, 200);
                    if (keyCode == KeyEvent.KEYCODE_BACK && (InteractiveController.getInstance().isAdditionalTutorialStarted() || InteractiveController.getInstance().getStep() > 0)) {
                        if (((Dialog) dialog).getWindow() != null && ((Dialog) dialog).getWindow().findViewById(R.id.root) != null) {
                            isBackPressed = false;
                            dialog.dismiss();
                        } else {
                            InteractiveController.getInstance().backAllowed = false;
                            isBackPressed = true;
                            onBackPressed();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_BACK && !InteractiveController.getInstance().isAdditionalTutorialStarted() && InteractiveController.getInstance().getStep() == 0) {
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btGemsGold:
                toggleMainToolbar();
                // The resource figures are refreshed only when the button is enabled after
                // toggling.
                if (btGemsGold.isEnabled()) {
                    populationChanged();
                    playerBudgetUpdated();
                    updateGemsUI();
                    runOnUiThread(this::updateRatingUI);
                }
                break;
            case R.id.phLayoutGems:
                // These ids select which income detail is shown: 0 money, 1 gems, 2 population, 3
                // rating. Only the rating panel counts as a tutorial step.
                onEvent(EventType.INCOME_OTHER, new BundleUtil().id(1).get());
                break;
            case R.id.phLayoutMoney:
                onEvent(EventType.INCOME_OTHER, new BundleUtil().id(0).get());
                break;
            case R.id.phLayoutPopulation:
                onEvent(EventType.INCOME_OTHER, new BundleUtil().id(2).get());
                break;
            case R.id.phLayoutRating:
                onEvent(EventType.INCOME_OTHER, new BundleUtil().id(3).get());
                InteractiveController.getInstance().approveAction();
                break;
            case R.id.clickFirstCell:
                selectedCell = 1;
                toolbarCellClick(pointerFirstCell, fullView.findViewById(R.id.clickFirstCell), 0);
                break;
            case R.id.clickSecondCell:
                selectedCell = 2;
                // The last argument is the left edge of the cell, meaning the right edge of the
                // cell before it; the first cell starts at 0.
                toolbarCellClick(pointerSecondCell, fullView.findViewById(R.id.clickSecondCell),
                        fullView.findViewById(R.id.clickFirstCell).getRight());
                break;
            case R.id.clickThreeCell:
                selectedCell = 3;
                toolbarCellClick(pointerThirdCell, fullView.findViewById(R.id.clickThreeCell),
                        fullView.findViewById(R.id.clickSecondCell).getRight());
                break;
            case R.id.btPlayerResources:
                runOnUiThread(() -> {
                    toggleAddToolbar();
                    updateSelectedAdditionalToolbar();
                });
                break;
            default:
                break;
        }
    }

    /**
     * Puts the top bar into a locked look: edge buttons hidden, menu, shop and research swapped to
     * alternate bitmaps, and their click listeners removed. Views must already be bound.
     */
    public void onCloseAllButton() {
        onCloseEdgeButton();
        DisplayMetricsHelper metricsHelper = GameEngineController.getDisplayMetrics();

        menuButton.setBitmapNormal(new BitmapDrawable(getResources(), metricsHelper.getBitmap("btMenu2")));
        menuButton.setBitmapActive(new BitmapDrawable(getResources(), metricsHelper.getBitmap("btMenu2")));

        shopButton.setBitmapNormal(new BitmapDrawable(getResources(), metricsHelper.getBitmap("btShop2")));
        shopButton.setBitmapActive(new BitmapDrawable(getResources(), metricsHelper.getBitmap("btShop2")));

        LayerDrawable layerDrawable = (LayerDrawable) researchProgressBar.getProgressDrawable();
        layerDrawable.setDrawableByLayerId(
                android.R.id.background,
                new BitmapDrawable(getResources(),
                        metricsHelper.getBitmap("btResearchParley"))
        );
        // The progress layer is clipped horizontally from the start edge so that the bar's level
        // reveals the bitmap.
        layerDrawable.setDrawableByLayerId(
                android.R.id.progress,
                new ClipDrawable(
                        new BitmapDrawable(getResources(),
                                metricsHelper.getBitmap("btResearchParley")),
                        Gravity.START,
                        ClipDrawable.HORIZONTAL)
        );

        normalButton.setChecked(true);
        acceleratedButton.setChecked(true);

        emblemBack.setOnClickListener(null);
        icCountryInfo.setOnClickListener(null);
        menuButton.setOnClickListener(null);
        shopButton.setOnClickListener(null);
        normalButton.setOnClickListener(null);
        acceleratedButton.setOnClickListener(null);
        pauseButton.setOnClickListener(null);
        piratesInfluenceButton.setOnClickListener(null);
        robbersInfluenceButton.setOnClickListener(null);
        researchButton.setOnClickListener(null);
    }

    public void onCloseEdgeButton() {
        notificationButton.setVisibility(View.GONE);
        mapButton.setVisibility(View.GONE);
        newspaperButton.setVisibility(View.GONE);
        messagesButton.setVisibility(View.GONE);
        meetingsButton.setVisibility(View.GONE);
        sellOutButton.setVisibility(View.GONE);
        sellOutTime.setVisibility(View.GONE);
        comesBack.setVisibility(View.GONE);
        timeLeft.setVisibility(View.GONE);

        hideMissionsButton();
    }
}
