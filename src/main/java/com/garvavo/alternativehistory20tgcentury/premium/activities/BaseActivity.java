package com.garvavo.alternativehistory20tgcentury.premium.activities;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.RecyclerItemPopupAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BanditsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameServicesController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseCloseableDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingCloudSaveDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountryInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.services.GoogleCloudSave;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryMapUpdate;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.SignInUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.SaveGameManager;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CustomShapeButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OutlineOpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.RecyclerViewCustom;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Shared base for the game's screens: it holds the toolbar, popup, notification and navigation
 * logic, and it is the listener for game-state updates. Many fields are static, so their values
 * carry over from one activity instance to the next.
 */
public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged, PopulationUpdated,
        MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated, ParleyWarUpdated {

    public FragmentManager fragmentManager;
    public boolean savedInstanceStateDone;
    public ImageView backButton;
    public ImageView btToolbar;
    /**
     * These static flags are process-wide. One activity setting disabledClick or paused state here
     * changes how every other screen reacts to taps.
     */
    public static boolean backClickTutorial;
    public static boolean disabledClick;
    public static boolean isBandit;
    public static BanditType banditTypeForNotification;

    public static boolean isWindowFocused;
    public static ParleyDialogType parleyDialogType;
    public static int parleyDialogCountryId;
    public static boolean parleyDustingEyes;

    protected FrameLayout activityContent;
    protected RecyclerItemPopupAdapter adapter;
    protected ImageView backgroundView;
    private BaseCloseableDialog baseCloseableDialog;
    private Bitmap coverImage;
    private boolean dialogLaunched;
    protected ImageView emblemBack;
    protected ImageView emblemLarge;
    protected InterceptorLayout fullView;
    private GameEngineController gameController;
    private GifDrawable gifMissionsAnimation;
    private GifImageView gifMissionsImage;
    private int hours;
    protected ImageView icCountryInfo;
    protected ProgressBar researchProgressBar;
    private boolean leaderboardIsShown;
    private LoadingCloudSaveDialog loadingCloudSaveDialog;
    protected LoadingDialog loadingDialog;
    private int minutes;
    private List<DialogFragment> pendingDialogs;
    protected List<DialogFragment> pendingCloseDialogs;
    protected PopupWindow popupWindow;
    private LoadingRestartTask restartTask;
    protected NewsTextView newsView;
    private int selectedCell;
    protected SharedPreferences sharedPreferences;
    protected int initTutorialTries;
    protected boolean toolbarGdxClosed = false;
    /**
     * Starts as true so taps are ignored until the activity marks itself resumed.
     */
    public boolean paused = true;
    public boolean isAttachedToWindow = true;
    boolean isStartNewActivity;
    public boolean isBackPressed = false;
    protected static boolean lastActivityMap;
    protected static boolean isTutorialBackPressed;
    protected static boolean startOpen3DMap;
    protected static Thread saveThread;
    public static boolean saveOnCooldown;
    /**
     * Marked volatile because it can be read and written from threads other than the UI thread.
     */
    private static volatile int showCloud;

    /**
     * These two flags work as a pair. Whichever of the parley and meetings buttons is laid out
     * first claims the low slot, and the other is pushed above it.
     */
    private static boolean isParleyButtonFirst;
    private static boolean isMeetingButtonFirst;

    public boolean animationMissions = true;

    private static boolean showCloudSave;

    private RecyclerViewCustom recyclerPopup;

    protected ImageView notificationButton;
    private ImageView piratesInfluenceButton;
    private ImageView robbersInfluenceButton;

    public static int isStartOpen;

    private static boolean isStart;
    private static String timeLeftValue;
    private ImageView infoButton;

    private PhoneStateListener phoneStateListener;

    private static boolean delayPlayAnimation;
    private boolean isPlayBtnAnimation;
    private boolean playAnimationStarted;

    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, which
     * is normally the main thread. The play-button animation steps posted to it therefore run on
     * the UI thread.
     */
    private Handler playAnimationHandler = new Handler();
    private ImageView ivPlayAnimFrame;
    private Animation playBtnAnim;
    private ImageView mapButton;
    protected ImageView missionsButton;
    private ImageView newspaperButton;

    /**
     * Taps are ignored while clicks are globally disabled or the screen is paused. This stops the
     * country info dialog from opening during loading or after the screen has left the foreground.
     */
    private OnOneClickListener clickCountryFlag = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // isCloseDialog is set before the event fires so the dialog, once opened, knows it was
            // opened from the toolbar flag.
            if (!disabledClick && !paused) {
                PlayerCountryInfoDialog.isCloseDialog = true;
                GameEngineController.onEvent(EventType.PLAYER_COUNTRY_INFO, null);
            }
        }
    };

    private ImageView imgMoney;
    private ImageView imgPopulation;
    private ImageView imgRating;
    protected ImageView imgGems;
    protected ImageView phFlag;
    private GifImageView sellOutButton;
    private GifDrawable sellOutAnimation;
    private OpenSansTextView sellOutTime;
    private int sellOutCountAnimation;
    boolean canAnimateFrame = true;
    private View phLayoutPopulationConst;
    private LinearLayout phAnimationLayout;
    private LinearLayout phAnimationLayoutGems;
    private GifImageView phAnimationGold;
    private GifImageView phAnimationGems;
    private OutlineOpenSansTextView phBudget;
    private OutlineOpenSansTextView phBudgetGems;
    private OutlineOpenSansTextView phBudgetGrowth;
    protected OpenSansTextView countFirstCellConst;
    protected OpenSansTextView countSecondCell;
    protected OpenSansTextView countThirdCell;
    protected OpenSansTextView phDate;
    private OpenSansTextView phGems;
    private GifDrawable phGemsAnimation;
    private OpenSansTextView phMoney;
    private GifDrawable phMoneyAnimation;
    private OpenSansTextView phPopulation;
    private OpenSansTextView phRating;
    private ImageView comesBack;
    private OpenSansTextView timeLeft;
    protected ImageView toolbarGroup;
    protected ImageView toolbarShade;

    protected ImageView pointerFirstCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerThirdCell;
    protected ImageView resourceFirstCell;
    protected ImageView resourceSecondCell;
    protected ImageView resourceThirdCell;

    protected CustomShapeButton acceleratedButton;
    protected CustomShapeButton menuButton;
    protected CustomShapeButton btGemsGold;
    protected CustomShapeButton btPlayerResources;
    protected CustomShapeButton pauseButton;
    protected CustomShapeButton normalButton;

    protected ImageView missionsCircle;
    protected ImageView messagesButton;
    protected ImageView meetingsButton;
    protected ImageView parleyButton;
    protected CustomShapeButton shopButton;
    protected CustomShapeButton researchButton;

    protected OpenSansTextView missionsText;
    protected OpenSansTextView parleyText;
    protected OpenSansTextView meetingsText;

    /**
     * Hides the sale countdown and its button together when the sale ends. Both views must already
     * be bound before this runs.
     */
    protected final Runnable sellOutRunFinish = new Runnable() {
        @Override
        public void run() {
            sellOutTime.setVisibility(View.INVISIBLE);
            sellOutButton.setVisibility(View.INVISIBLE);
        }
    };

    // ###############################
    // ##    Animation methods
    // ###############################

    private void animateNewspaperButton() {
        // The animation only runs when there is at least one active news item. The preference
        // records that it is running, so the state can be restored later.
        if (GameEngineController.getInstance().getNewspaperController().getNewspaperActiveNewsList().size() > 0) {
            sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
            // This method may be called from non-UI threads, so the view animation is posted to
            // the UI thread. The preference write that follows does not wait for the animation to
            // start.
            runOnUiThread(() -> startNewspaperAnimation());
            sharedPreferences.edit().putBoolean("NewspaperAnimation", true).apply();
        }
    }

    final void banditsBtnClicked(BanditType banditsType) {
        // On the map screen the camera just moves to the bandit area. From any other screen the
        // map is opened first, focused on that bandit type.
        if (GameEngineController.getContext() instanceof MapActivity) {
            ((CountryMapUpdate) GameEngineController.getContext()).updateCamera(banditsType);
        } else {
            openMap(banditsType, true, null, -1);
        }
    }

    private void configureBanditsToolbar() {

        // The message is looked up on the calling thread. Only the view changes are moved to the
        // UI thread.
        String warningMessage = BanditsController.getInstance().getWarningMessageByType(banditTypeForNotification);

        runOnUiThread(() -> {
            emblemLarge.setImageBitmap(BanditsController.getInstance().getEmblemBitmapByType(banditTypeForNotification));
            emblemBack.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    // Reads the static banditTypeForNotification when the click happens, not when
                    // the listener is set. A later notification therefore changes where an older
                    // listener navigates.
                    banditsBtnClicked(banditTypeForNotification);
                }
            });
            showNotificationView(warningMessage);
        });
    }

    private void configureMeetingsButton() {
        // Only a visible button takes part in the stacking. For example, with a button height of
        // 100 px, the lower slot gets a bottom margin of 8 px and the upper slot gets 115 px.
        if (meetingsButton.getVisibility() == View.VISIBLE) {
            int buttonHeight = GameEngineController.getDisplayMetrics().getMetrics("btButton").height;
            if (isParleyButtonFirst) {
                ConstraintLayout.LayoutParams margins = (ConstraintLayout.LayoutParams) meetingsButton.getLayoutParams();
                margins.setMargins(0, 0, 0, (int) (buttonHeight * 1.15));
            } else {
                ConstraintLayout.LayoutParams margins = (ConstraintLayout.LayoutParams) meetingsButton.getLayoutParams();
                margins.setMargins(0, 0, 0, (int) (buttonHeight * 0.08));
                // Marks meetings as occupying the lower slot, so configureParleyButton will stack
                // parley above it. Because the flags are static and never cleared here, the first
                // claim holds for the rest of the process.
                isMeetingButtonFirst = true;
            }
        }
    }

    private void configureParleyButton() {
        if (parleyButton.getVisibility() == View.VISIBLE) {
            int buttonHeight = GameEngineController.getDisplayMetrics().getMetrics("btButton").height;
            if (isMeetingButtonFirst) {
                ConstraintLayout.LayoutParams margins = (ConstraintLayout.LayoutParams) parleyButton.getLayoutParams();
                margins.setMargins(0, 0, 0, (int) (buttonHeight * 1.15));
            } else {
                ConstraintLayout.LayoutParams margins = (ConstraintLayout.LayoutParams) parleyButton.getLayoutParams();
                margins.setMargins(0, 0, 0, (int) (buttonHeight * 0.08));
                isParleyButtonFirst = true;
            }
        }
    }

    private void createPopupWindow() {
        // The popup is built once and reused. The adapter being non-null is the marker that it
        // already exists.
        if (adapter == null) {

            Bitmap backgroundImage = GameEngineController.getDisplayMetrics().getBitmap("PopupWindowBackground");

            // The list is sized to 86% x 90% of the background bitmap and offset by 7.3% / 5.1% so
            // it sits inside the frame. For a 1000x500 bitmap that gives an 860x450 list at (73,
            // 25).
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams((int) (backgroundImage.getWidth() * 0.86), (int) (backgroundImage.getHeight() * 0.90));
            rParams.setMargins((int) (backgroundImage.getWidth() * 0.073), (int) (backgroundImage.getHeight() * 0.051), 0, 0);

            adapter = new RecyclerItemPopupAdapter(this);

            // The layout is inflated against activityContent only so it gets the right layout
            // params; it is not attached there, because the PopupWindow hosts it.
            View popupLayout = getLayoutInflater().inflate(R.layout.dialog_popup, activityContent, false);

            recyclerPopup = popupLayout.findViewById(R.id.recyclerPopup);
            recyclerPopup.setLayoutManager(new GridLayoutManager(this, 1));
            recyclerPopup.setAdapter(adapter);
            recyclerPopup.setLayoutParams(rParams);

            ImageView popupBackgroundView = popupLayout.findViewById(R.id.popup_background);
            popupBackgroundView.setImageBitmap(backgroundImage);

            popupWindow = new PopupWindow(popupLayout, backgroundImage.getWidth(), backgroundImage.getHeight());

            // A non-null background drawable is what lets the PopupWindow close on outside
            // touches. Transparent keeps the bitmap's own frame visible.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    // ###############################
    // ##    Notification methods
    // ###############################

    // Removes the notification view from the content root
    private void deleteNotificationView() {
        ViewGroup root = findViewById(android.R.id.content);
        View notificationContainer = root.findViewById(R.id.notificationContainer);
        // If the container is absent, findViewById returns null and removeView(null) is passed to
        // the root.
        root.removeView(notificationContainer);
    }

    // ###############################
    // ##    Loading game
    // ###############################

    private void loadSnapshot(Intent data) {
        // Restart flags are set before any UI work, so the navigation guards that check
        // isRestartInProcess block screen changes during the cloud load.
        gameController.setRestartInProcess(true);
        gameController.setCloudRestartInProcess(true);

        disableClicks();
        loadingDialog = new LoadingDialog();
        loadingDialog.updateProgressBar(0);
        loadingDialog.show(getSupportFragmentManager(), "snapshotLoading");
        // These persisted flags record that a restart was in progress, so an interrupted load can
        // be detected on the next launch.
        sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();
        sharedPreferences.edit().putBoolean("CloudRestartLoadingStatus", true).apply();

        GoogleSignInAccount googleSignInAccount = GameServicesController.getInstance().getGoogleSignInAccount();
        // Without an account no SnapshotsClient can be created. The player is signed out and the
        // restart state is unwound before returning.
        if (googleSignInAccount == null) {
            KievanLog.main("BaseActivity -> loadSnapshot() ERROR googleSignInAccount is NULL! Aborting and signing out.");
            signOut();
            endRestartLoadingCloudGame();
            return;
        }

        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(this, googleSignInAccount);

        // The snapshot chosen in the Play Games selection UI is delivered as this parcelable
        // extra.
        SnapshotMetadata metadata = data.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");

        GoogleCloudSave.getInstance().load(snapshotsClient, metadata, new SaveGameManager.OnLoadResult() {
            @Override
            public void onLoadSuccess(byte[] data) {
                KievanLog.google("GoogleCloudSave BaseActivity -> onActivityResult -> Loading snapshot -> onLoadSuccess() Game loaded!");
                JSONObject jsonObject = new JSONObject();
                // Bytes are decoded with the platform default charset.
                String stringData = new String(data);
                try {
                    // If the data fails to parse, the empty JSONObject created above is passed on
                    // to the restart task instead.
                    jsonObject = new JSONObject(stringData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new CloudLoadingRestartTask().execute(jsonObject);
            }

            @Override
            public void onLoadFailure() {
                KievanLog.google("GoogleCloudSave BaseActivity -> onActivityResult -> Loading snapshot -> onLoadFailure() Failed!");
                // On failure the restart state is cleared and the game resumed, then the back
                // stack is reset to MainActivity. FLAG_ACTIVITY_CLEAR_TOP finishes any activities
                // above it.
                endRestartLoadingCloudGame();
                CalendarController.getInstance().resumeGame();
                GameEngineController.clearBackStack();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    // ###############################
    // ##     Google Services Sign In
    // ###############################

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        KievanLog.google("Base Activity -> onConnected() -> Google sign in: connected! Setting up google services clients");
        GameServicesController controller = GameServicesController.getInstance();
        controller.setGoogleSignInAccount(googleSignInAccount);
        controller.setLeaderboardsClient(Games.getLeaderboardsClient(this, googleSignInAccount));
        controller.setAchievementsClient(Games.getAchievementsClient(this, googleSignInAccount));
        controller.setSignedIn(true);
        UpdatesListener.update(SignInUpdated.class);
        AchievementController.getInstance().checkForPendingAchievements();
        //submit highscore once
        if (!sharedPreferences.getBoolean("FirstSignIn", false)) {
            sharedPreferences.edit().putBoolean("FirstSignIn", true).apply();
            submitHighScore();
        }
    }

    /**
     * Clears the clients and notifies listeners so UI bound to sign-in state can update. The
     * stored account object itself is left as it is.
     */
    private void onDisconnected() {
        KievanLog.google("Base Activity -> onDisconnected() ->  sign in: disconneced");
        GameServicesController controller = GameServicesController.getInstance();
        controller.setLeaderboardsClient(null);
        controller.setAchievementsClient(null);
        controller.setSignedIn(false);
        UpdatesListener.update(SignInUpdated.class);
    }

    // ###############################
    // ##    Open activities
    // ###############################

    private void openFourResearch() {
        // Navigation is blocked after onSaveInstanceState, while clicks are disabled, during a
        // restart, or when this screen is already current. Starting activities after state is
        // saved can lose fragment state.
        if (savedInstanceStateDone || disabledClick || GameEngineController.isRestartInProcess()
                || GameEngineController.getContext() instanceof FourResearchActivity ) return;
        Intent fourResearchIntent = new Intent(this, FourResearchActivity.class);
        startActivity(fourResearchIntent);

        // MainActivity stays in the back stack as the hub. Any other screen finishes itself, so
        // screens do not pile up.
        if (!(GameEngineController.getContext() instanceof MainActivity)) {
            finish();
        }
    }

    private void openInAppShop() {
        if (savedInstanceStateDone || disabledClick || GameEngineController.isRestartInProcess()
                || this instanceof InAppShopActivity) return;
        Intent shopIntent = new Intent(this, InAppShopActivity.class);
        startActivity(shopIntent);

        if (!(GameEngineController.getContext() instanceof MainActivity)) {
            finish();
        }
    }
    private void openMessages() {
        if (savedInstanceStateDone || disabledClick) return;
        KievanLog.user("AnyActivity -> Messages");
        Intent messagesIntent = new Intent(this, MessagesActivity.class);
        startActivity(messagesIntent);

        if (!(GameEngineController.getContext() instanceof MainActivity)) {
            finish();
        }
    }

    private void openMissionsActivity() {
        if (savedInstanceStateDone || disabledClick) return;
        Intent intent = new Intent(this, MissionsActivity.class);
        startActivity(intent);

        if (!(GameEngineController.getContext() instanceof MainActivity)) {
            finish();
        }
    }

    private void openMeetingsActivity() {
        if (savedInstanceStateDone || disabledClick) return;
        Intent meetingsActivity = new Intent(this, MeetingsActivity.class);
        startActivity(meetingsActivity);

        if (!(GameEngineController.getContext() instanceof MainActivity)) {
            finish();
        }
    }

    private void openParleyWar() {
        if (savedInstanceStateDone || disabledClick) return;
        Intent parleyActivity = new Intent(this, ParleyWarActivity.class);
        startActivity(parleyActivity);

        if (!(GameEngineController.getContext() instanceof MainActivity)) {
            finish();
        }
    }

    private void openMilitaryCampaigns() {
        if (savedInstanceStateDone || disabledClick) return;
        KievanLog.user("AnyActivity -> MilitaryCampaigns");

        Intent campaignsIntent = new Intent(this, MilitaryCampaignsActivity.class);
        startActivity(campaignsIntent);

        if (!(GameEngineController.getContext() instanceof MainActivity)) {
            finish();
        }
    }

    private void openNewspaper() {
        if (savedInstanceStateDone || disabledClick) return;
        KievanLog.user("AnyActivity -> Newspaper");
        // Opening the newspaper counts as reading it. The button animation stops and the persisted
        // flag is cleared, so it does not restart on the next screen.
        runOnUiThread(() -> stopNewspaperAnimation());
        sharedPreferences.edit().putBoolean("NewspaperAnimation", false).apply();

        Intent newsIntent = new Intent(this, NewspaperActivity.class);
        startActivity(newsIntent);

        if (!(GameEngineController.getContext() instanceof MainActivity)) {
            finish();
        }
    }
}
