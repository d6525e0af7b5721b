/*
 * Builds the shared frame that every game screen runs in and keeps it in step with the game's
 * singleton controllers. setContentView inflates the common frame into an InterceptorLayout,
 * places the subclass layout inside its content area, wires the toolbar and side buttons, and
 * blocks touch until the tutorial layer reports its UI loaded. Between onStart and onStop the
 * activity is registered with UpdatesListener, so controller callbacks reach it; most of them hop
 * through runOnUiThread before touching views. onEvent creates dialogs tagged with their EventType
 * name, which isNoFragment and destroyOpenDialog look up to avoid duplicates.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.RecyclerItemPopupAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BanditsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CampaignsViewController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameServicesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.NewsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PopupController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SellOutInfoController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AllAnnexedCountriesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AnnexedCountryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AnnexedDataDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ArmyBuildConstructionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ArmyBuildInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AskAttackDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AssessTranslationDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AttackBanditsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AttackCountryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseCloseableDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseColonizationDetailInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseConfirmationMilitaryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BigResearchDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BreachAgreementDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BuildCancelDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BuildConstructionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CapturedColonyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ChangePlayerCountryNameDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CloudSaveFailedDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ConfirmationBigResearchDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ConfirmationDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ConfirmationDiplomacyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ConfirmationPauseGameDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CountryInfoAllDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CountryMessageDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DemandResourcesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DesertionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DiplomacyEmbassyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DiplomacyTreatyBreakDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DiplomacyTreatyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DismissArmyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DraftInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DraftMercenariesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DraftPeasantsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DrillLevelDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DustingEyesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.EndGameOptionsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.EpidemyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.EventInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.FreeCountryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.FreeEverydayResourceDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.GameOverDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.HelpToAllDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.IdeologyPayDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.IdeologySelectionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.InAppShopThanksDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.IncomeOtherStatisticDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.InstantBuildDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LawSelectionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LawsInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingCloudSaveDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingMapDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LossesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MapBanditsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MapColonyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MeetingProductionRestrictedDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MeetingsAddDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MeetingsVotesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MinistryBuildConstructionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MinistryBuildInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MovementOnMapDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.NotGemsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.OfficersRankSelectionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ParleyFailDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ParleyNoInvaders;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PartyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PartyInProgressDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountryInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountrySelectDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PopulationDraftDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PopulationDraftInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ProductionInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.RateGameDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ReallyDismissArmyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ReligionSelectionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ResearchDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SabotageInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutGemsMadnessDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutRoyalDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutStartDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutSubscriptionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SendArmyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SendColonyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SendHelpDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SendResourcesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SignInDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SpySabotageDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.StartWar3dDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.StatisticInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.StorageDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.StorageInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SubscriptionExpiredDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeAgreementDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeDealBuySellDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeDealSellEverythingDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeInfoDialogWithOptions;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeStockDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TrophyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UnavailableResourceInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UnavailableResourcesAfterUpdateDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.VictoryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.WarEndDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.WarEndLoseDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchGdxType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType.Ministries;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.RewardingVideoAdType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.DomesticBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.FossilBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.Map3DFragment;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.DataSaveFor3DBattle;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ConfirmPositive;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.RestartLoadingListener;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.services.BackgroundMusicService;
import com.garvavo.alternativehistory20tgcentury.premium.services.GoogleCloudSave;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryMapUpdate;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LawsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.SignInUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.LocaleManager;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.SaveGameManager;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CustomShapeButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OutlineOpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.RecyclerViewCustom;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Shared base for the game's screens: it holds the toolbar, popup, notification and navigation
 * logic, and it is the listener for game-state updates. Many fields are static, so their values
 * carry over from one activity instance to the next.
 *
 * Base for the game's screens: wires the top-bar buttons, tutorial-aware back handling, Google
 * sign-in results, cloud-save results and the per-day UI refresh. Subclasses supply the views and
 * update methods used here.
 *
 * Base screen for the game's activities. It pauses and saves the game when the screen leaves the
 * foreground, debounces key presses, and routes resource, mission and message clicks to the screen
 * that handles them.
 *
 * Base for game screens: on resume it re-syncs shared game state (restart, defeat, clock, parley
 * results, saved 3D battle) before the player can interact, and queues dialogs while fragment
 * state is saved.
 *
 * Base screen that runs two background flows, a game restart and a cloud save. While
 * savedInstanceStateDone is true, dialogs are not shown or dismissed directly; they are queued in
 * pendingDialogs or pendingCloseDialogs instead.
 */
public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged, PopulationUpdated,
        MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated, ParleyWarUpdated {

    /**
     * Support fragment manager captured in onCreate. onEvent fetches it again if it is null, and
     * the menu button and onResourceClicked refresh it before use. Every dialog shown through it
     * gets a tag, so later lookups by tag can find it.
     */
    public FragmentManager fragmentManager;
    /**
     * Guards every fragment transaction. It is set true in onPause and onSaveInstanceState, and
     * false in onCreate, onResume and onResumeFragments. While it is true, onEvent and the loading
     * tasks queue dialogs instead of showing them, and the open* navigation helpers return without
     * doing anything.
     */
    public boolean savedInstanceStateDone;
    /**
     * Back arrow on the left edge. The tutorial layer turns it on and off through enableBackButton
     * and disableBackButton.
     */
    public ImageView backButton;
    /**
     * Toolbar open handle; hideAllToolBars hides it on the 3D map.
     */
    public ImageView btToolbar;
    /**
     * Static debounce for the back key, shared by onKeyDown, the tutorial dialog key listener and
     * the tutorial branch of onBackPressed. Each of them sets it and posts a reset 200 or 500 ms
     * later, so a second back event inside that window is ignored.
     */
    public static boolean backClickTutorial;
    /**
     * Static mirror of the window's FLAG_NOT_TOUCHABLE state, written only by disableClicks and
     * enableClicks. Because it is static, the next screen sees a block that the previous one
     * started. Navigation helpers such as openMap and openBigResearch check it before acting.
     */
    public static boolean disabledClick;
    /**
     * Set when bandits appear. The news ticker's click handler opens the map on the bandit type
     * only while this is true.
     */
    public static boolean isBandit;
    /**
     * Bandit type behind the current toolbar warning, or null when none is shown.
     * cancelNotification and the news ticker clear it. onStart rebuilds the warning from it when
     * the new screen has no notification view yet.
     */
    public static BanditType banditTypeForNotification;

    /**
     * Last focus state reported to onWindowFocusChanged. tutorialBackgroundRestartWindow reads it
     * from onStop to decide whether the app has left the foreground.
     */
    public static boolean isWindowFocused;
    /**
     * Parley result waiting to be reported. onResume shows PARLEY_FAIL with this type and
     * parleyDialogCountryId, then sets the type back to null so the dialog appears only once.
     */
    public static ParleyDialogType parleyDialogType;
    public static int parleyDialogCountryId;
    /**
     * When true, onResume shows the DUSTING_EYES dialog and resets the flag.
     */
    public static boolean parleyDustingEyes;

    /**
     * Container inside the shared frame that receives the subclass layout. setContentView derives
     * its margins from the screen size, and setMarginsToZero removes them for screens that need
     * the full area.
     */
    protected FrameLayout activityContent;
    /**
     * Resource list adapter for the toolbar cell popup. createPopupWindow builds everything only
     * while this is null, so a non-null adapter also means popupWindow and recyclerPopup exist.
     */
    protected RecyclerItemPopupAdapter adapter;
    protected ImageView backgroundView;
    /**
     * Most recently attached BaseCloseableDialog, recorded in onAttachFragment. onEvent calls its
     * onPause and forgets it just before showing the next dialog directly.
     */
    private BaseCloseableDialog baseCloseableDialog;
    /**
     * Cover bitmap for cloud snapshots. It is written by the layout listener that getScreenShot
     * installs, and read by CloudLoadingSaveTask when it saves.
     */
    private Bitmap coverImage;
    private boolean dialogLaunched;
    protected ImageView emblemBack;
    protected ImageView emblemLarge;
    protected InterceptorLayout fullView;
    /**
     * Engine controller obtained in onCreate with this activity passed in. The restart and
     * cloud-load flows set and clear its restart flags.
     */
    private GameEngineController gameController;
    /**
     * Cloud gif over the missions button. It is created stopped in setContentView, and
     * startMissionsButtonAnimation plays it once.
     */
    private GifDrawable gifMissionsAnimation;
    private GifImageView gifMissionsImage;
    /**
     * Hour and minute offsets between the wall clock and CalendarController.now, measured in
     * onResume. They are stored as LastHour and LastMinute when a clock error is found, and read
     * back when now has to be rebuilt.
     */
    private int hours;
    protected ImageView icCountryInfo;
    protected ProgressBar researchProgressBar;
    /**
     * Set when the leaderboard is opened from the menu. When the player comes back, onResume
     * resumes the calendar and clears it.
     */
    private boolean leaderboardIsShown;
    /**
     * Progress dialog for a new cloud save. onActivityResult creates it before
     * CloudLoadingSaveTask runs, because the task's onPreExecute shows it.
     */
    private LoadingCloudSaveDialog loadingCloudSaveDialog;
    /**
     * Progress dialog shared by the local restart and the cloud load. Each flow replaces it with a
     * new instance before it starts.
     */
    protected LoadingDialog loadingDialog;
    private int minutes;
    /**
     * Dialogs held back by onEvent or LoadingRestartTask because state was saved or the screen was
     * paused. onResumeFragments shows them from the last queued to the first, and removes each one
     * it shows.
     */
    private List<DialogFragment> pendingDialogs;
    /**
     * Tag for each queued dialog, keyed by the fragment instance. onResumeFragments removes the
     * entry when it shows the dialog, and uses the tag "dialog" if no entry was recorded.
     */
    private final Map<DialogFragment, String> pendingDialogTags = new HashMap<>();
    /**
     * Dialogs that have to be dismissed but could not be while state was saved. onResumeFragments
     * dismisses each entry that already has a fragment manager and leaves the rest for a later
     * pass.
     */
    protected List<DialogFragment> pendingCloseDialogs;
    /**
     * Popup listing resources for a toolbar cell. It is built lazily, dismissed when bandits
     * appear and in onResume, and toggled by toolbarCellClick.
     */
    protected PopupWindow popupWindow;
    /**
     * Running local restart task, if any. onPause skips its autosave while this task reports
     * RUNNING.
     */
    private LoadingRestartTask restartTask;
    protected NewsTextView newsView;
    /**
     * Toolbar cell, from 1 to 3, whose resource is being chosen from the popup. onClick sets it
     * before calling toolbarCellClick, and recyclerViewClicked stores the choice under this
     * number.
     */
    private int selectedCell;
    /**
     * Handle to the private "SharedPrefs" file. It is assigned in onCreate, onStart and
     * animateNewspaperButton, and holds flags that outlive a single screen, such as
     * RestartLoadingStatus, FirstPlayPress and NewspaperAnimation.
     */
    protected SharedPreferences sharedPreferences;
    /**
     * Attempt counter for initTutorial, reset to 0 by setContentView. It sets both the retry delay
     * and the retry limit.
     */
    protected int initTutorialTries;
    /**
     * When true, startCloudAnimation returns without doing anything.
     */
    protected boolean toolbarGdxClosed = false;
    /**
     * True from construction until onResume, and again after onPause. While it is true, onEvent
     * queues dialogs, and the country flag and speed buttons ignore clicks.
     */
    public boolean paused = true;
    /**
     * Tracks whether the window is attached. Glide image loads for the newspaper and messages
     * buttons are skipped while it is false.
     */
    public boolean isAttachedToWindow = true;
    /**
     * Set in onStart when this screen redirects to MainActivity because the controllers were
     * restarted. onResume then skips the parley result, the first-start events and the tutorial
     * check for this screen.
     */
    boolean isStartNewActivity;
    /**
     * Marks a back press that came through the back button or the back key while a tutorial runs.
     * It lets onBackPressed enter its tutorial branch, and it stops the plain back navigation at
     * the end of that method.
     */
    public boolean isBackPressed = false;
    /**
     * Static flag. When it is set, onResume resumes the calendar and clears it.
     */
    protected static boolean lastActivityMap;
    /**
     * Set by the back button's click handler before it calls onBackPressed.
     */
    protected static boolean isTutorialBackPressed;
    /**
     * Set by open3DMap. While it is true, onPause leaves the calendar running instead of saving
     * the speed and pausing.
     */
    protected static boolean startOpen3DMap;
    /**
     * Static so every screen sees the same save in progress. saveGame starts a new save only when
     * this thread is null or dead, and both loading tasks poll it once a second before they
     * restart.
     */
    protected static Thread saveThread;
    /**
     * Set when saveGame starts a save. While it is set, only a saveGame call with
     * ignoreSavingAvailability starts another save.
     */
    public static boolean saveOnCooldown;
    /**
     * Signed count of toolbar restores owed after reward animations. startCloudAnimation adds one
     * when it had to switch to the gold and gems toolbar, and subtracts one when that toolbar was
     * already showing. runBackToSelectedToolBar moves the count one step toward zero: a positive
     * count clicks the resources button, a negative one clicks gold and gems. Example: a reward
     * shown from the resources toolbar raises it to 1, and the restore 1600 ms later clicks
     * btPlayerResources and brings it back to 0.
     */
    private static volatile int showCloud;

    /**
     * Static stacking state for the two side buttons. Whichever of parley and meetings is
     * configured while the other is not yet first takes the low slot and sets its flag; the other
     * is then lifted 1.15 button heights above it.
     */
    private static boolean isParleyButtonFirst;
    private static boolean isMeetingButtonFirst;

    /**
     * When false, startMissionsButtonAnimation does not play the missions cloud.
     */
    public boolean animationMissions = true;

    /**
     * Set when a cloud save is requested on a 3D screen that has to go back first. The next
     * onResume calls showCloudSaveFromMenu again, and that call clears it.
     */
    private static boolean showCloudSave;

    /**
     * List inside the popup, kept so updateAddingToolbarAdapter can post refreshes to it.
     */
    private RecyclerViewCustom recyclerPopup;

    /**
     * Military campaigns button. Its image reflects attacks and campaigns, and it blinks while the
     * timer animates it.
     */
    protected ImageView notificationButton;
    private ImageView piratesInfluenceButton;
    private ImageView robbersInfluenceButton;

    /**
     * Static count of started game screens. onStart adds one and onStop subtracts one, so a 0 seen
     * in onStop means no game screen remains started.
     */
    public static int isStartOpen;

    /**
     * Passed as "isStart" to the daily bonus dialog. It is true after onCreate, and false once a
     * bonus is claimed or when no start date is stored.
     */
    private static boolean isStart;
    /**
     * Last "HH:MM" text of the bonus countdown. The come-back message embeds it.
     */
    private static String timeLeftValue;
    private ImageView infoButton;

    /**
     * Listens for call state changes between onStart and onStop.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * Static. Set in onPause when the play-hint animation was stopped mid-run, so the next
     * onResume waits 2500 ms instead of 400 before restarting it.
     */
    private static boolean delayPlayAnimation;
    /**
     * True while the play button hint should run, meaning FirstPlayPress has not been saved and no
     * tutorial step is active. The speed buttons use it to stop the hint on the first press.
     */
    private boolean isPlayBtnAnimation;
    /**
     * Keeps startPlayBtnAnimation from starting a second loop while one is already scheduled.
     */
    private boolean playAnimationStarted;

    /**
     * Handler created with the activity. It carries the 2500 ms play-hint loop and is emptied in
     * onPause and on the first play press.
     */
    private Handler playAnimationHandler = new Handler();
    /**
     * Frame drawn around the play button for the first-press hint.
     */
    private ImageView ivPlayAnimFrame;
    private Animation playBtnAnim;
    private ImageView mapButton;
    protected ImageView missionsButton;
    private ImageView newspaperButton;

    /**
     * Opens the player's country info when the flag or the info icon is tapped. The tap is ignored
     * while clicks are disabled or the screen is paused. isCloseDialog makes the next
     * startActivity resume the calendar.
     */
    private OnOneClickListener clickCountryFlag = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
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
    /**
     * Sell-out offer button and its countdown. addTimerForSellOut drives them, and onStop rewinds
     * the gif.
     */
    private GifImageView sellOutButton;
    private GifDrawable sellOutAnimation;
    private OpenSansTextView sellOutTime;
    /**
     * Ticks of the sell-out timer since addTimerForSellOut last ran. Its remainder modulo 10
     * selects which animation step runs.
     */
    private int sellOutCountAnimation;
    /**
     * Recomputed from the hint frame's measured size on every loop pass. A frame measured at zero
     * by zero keeps its animation off.
     */
    boolean canAnimateFrame = true;
    private View phLayoutPopulationConst;
    private LinearLayout phAnimationLayout;
    /**
     * Overlays that show reward amounts over gold and over gems for 900 ms during
     * startCloudAnimation.
     */
    private LinearLayout phAnimationLayoutGems;
    private GifImageView phAnimationGold;
    private GifImageView phAnimationGems;
    private OutlineOpenSansTextView phBudget;
    private OutlineOpenSansTextView phBudgetGems;
    private OutlineOpenSansTextView phBudgetGrowth;
    /**
     * Counts shown in the three resource cells; the first one also appears or disappears with the
     * cell toolbar.
     */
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

    /**
     * Arrow under each resource cell. A scaleY of -1 means its popup is closed and 1 means it is
     * open.
     */
    protected ImageView pointerFirstCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerThirdCell;
    protected ImageView resourceFirstCell;
    protected ImageView resourceSecondCell;
    protected ImageView resourceThirdCell;

    /**
     * Toolbar buttons built by setToolbarButtonPosition. Each has separate bitmaps for the normal
     * and active states.
     */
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
     * Hides the sell-out button and its time. It is posted once the offer has ended.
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
        // Lights the newspaper button only when the newspaper has at least one active item.
        // NewspaperAnimation is persisted so that onResume on any later screen shows the active
        // icon until the newspaper is opened.
        if (GameEngineController.getInstance().getNewspaperController().getNewspaperActiveNewsList().size() > 0) {
            sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
            runOnUiThread(() -> startNewspaperAnimation());
            sharedPreferences.edit().putBoolean("NewspaperAnimation", true).apply();
        }
    }

    /**
     * On the map screen the camera moves to the bandits. Any other screen opens the map with the
     * bandit type and influence mode.
     */
    final void banditsBtnClicked(BanditType banditsType) {
        if (GameEngineController.getContext() instanceof MapActivity) {
            ((CountryMapUpdate) GameEngineController.getContext()).updateCamera(banditsType);
        } else {
            openMap(banditsType, true, null, -1);
        }
    }

    /**
     * Replaces the large emblem with the bandits' emblem, points the emblem click at them and
     * shows the warning bar. restoreEmblem and cancelNotification undo the emblem change.
     */
    private void configureBanditsToolbar() {

        String warningMessage = BanditsController.getInstance().getWarningMessageByType(banditTypeForNotification);

        runOnUiThread(() -> {
            emblemLarge.setImageBitmap(BanditsController.getInstance().getEmblemBitmapByType(banditTypeForNotification));
            emblemBack.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    banditsBtnClicked(banditTypeForNotification);
                }
            });
            showNotificationView(warningMessage);
        });
    }

    private void configureMeetingsButton() {
        if (meetingsButton.getVisibility() == View.VISIBLE) {
            // The bottom margin depends on which side button holds the low slot. Example with a
            // 100 px button height: if parley is already first, meetings sits 115 px up; otherwise
            // it gets an 8 px margin and marks itself first.
            int buttonHeight = GameEngineController.getDisplayMetrics().getMetrics("btButton").height;
            if (isParleyButtonFirst) {
                ConstraintLayout.LayoutParams margins = (ConstraintLayout.LayoutParams) meetingsButton.getLayoutParams();
                margins.setMargins(0, 0, 0, (int) (buttonHeight * 1.15));
            } else {
                ConstraintLayout.LayoutParams margins = (ConstraintLayout.LayoutParams) meetingsButton.getLayoutParams();
                margins.setMargins(0, 0, 0, (int) (buttonHeight * 0.08));
                isMeetingButtonFirst = true;
            }
        }
    }

    private void configureParleyButton() {
        if (parleyButton.getVisibility() == View.VISIBLE) {
            // Mirror of configureMeetingsButton. Parley is lifted 1.15 button heights when
            // meetings holds the low slot; otherwise it gets the 0.08 margin and claims the slot.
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

    /**
     * Builds the resource popup once. The list is sized to 86% by 90% of the background bitmap and
     * offset by 7.3% and 5.1% of it. For a 500 by 400 bitmap that gives a 430 by 360 list placed
     * at 36, 20.
     */
    private void createPopupWindow() {
        if (adapter == null) {

            Bitmap backgroundImage = GameEngineController.getDisplayMetrics().getBitmap("PopupWindowBackground");

            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams((int) (backgroundImage.getWidth() * 0.86), (int) (backgroundImage.getHeight() * 0.90));
            rParams.setMargins((int) (backgroundImage.getWidth() * 0.073), (int) (backgroundImage.getHeight() * 0.051), 0, 0);

            adapter = new RecyclerItemPopupAdapter(this);

            View popupLayout = getLayoutInflater().inflate(R.layout.dialog_popup, activityContent, false);

            recyclerPopup = popupLayout.findViewById(R.id.recyclerPopup);
            recyclerPopup.setLayoutManager(new GridLayoutManager(this, 1));
            recyclerPopup.setAdapter(adapter);
            recyclerPopup.setLayoutParams(rParams);

            ImageView popupBackgroundView = popupLayout.findViewById(R.id.popup_background);
            popupBackgroundView.setImageBitmap(backgroundImage);

            popupWindow = new PopupWindow(popupLayout, backgroundImage.getWidth(), backgroundImage.getHeight());

            // Outside-touchable with a transparent background drawable lets a tap outside the
            // popup close it.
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
        root.removeView(notificationContainer);
    }

    // ###############################
    // ##    Loading game
    // ###############################

    private void loadSnapshot(Intent data) {
        // Sets both restart flags, in memory and as RestartLoadingStatus and
        // CloudRestartLoadingStatus, before any network call, so onResume and COUNTRY_ON_MAP treat
        // the game as loading. Every exit path has to undo them: the missing-account and
        // load-failure paths call endRestartLoadingCloudGame, and the success path hands over to
        // CloudLoadingRestartTask.
        gameController.setRestartInProcess(true);
        gameController.setCloudRestartInProcess(true);

        disableClicks();
        loadingDialog = new LoadingDialog();
        loadingDialog.updateProgressBar(0);
        loadingDialog.show(getSupportFragmentManager(), "snapshotLoading");
        sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();
        sharedPreferences.edit().putBoolean("CloudRestartLoadingStatus", true).apply();

        GoogleSignInAccount googleSignInAccount = GameServicesController.getInstance().getGoogleSignInAccount();
        // Without a signed-in account there is nothing to load from, so the flags set above are
        // rolled back and the player is signed out.
        if (googleSignInAccount == null) {
            KievanLog.main("BaseActivity -> loadSnapshot() ERROR googleSignInAccount is NULL! Aborting and signing out.");
            signOut();
            endRestartLoadingCloudGame();
            return;
        }

        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(this, googleSignInAccount);

        // The picker returns the chosen snapshot's metadata under this extra. onActivityResult
        // only gets here when the extra is present.
        SnapshotMetadata metadata = data.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");

        GoogleCloudSave.getInstance().load(snapshotsClient, metadata, new SaveGameManager.OnLoadResult() {
            @Override
            public void onLoadSuccess(byte[] data) {
                KievanLog.google("GoogleCloudSave BaseActivity -> onActivityResult -> Loading snapshot -> onLoadSuccess() Game loaded!");
                // If the bytes do not parse, CloudLoadingRestartTask receives this empty object.
                JSONObject jsonObject = new JSONObject();
                String stringData = new String(data);
                try {
                    jsonObject = new JSONObject(stringData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new CloudLoadingRestartTask().execute(jsonObject);
            }

            @Override
            public void onLoadFailure() {
                // On failure the flags are cleared, the calendar resumes and the engine back stack
                // is emptied before MainActivity is brought back with CLEAR_TOP.
                KievanLog.google("GoogleCloudSave BaseActivity -> onActivityResult -> Loading snapshot -> onLoadFailure() Failed!");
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
        // Stores the account and both Games clients in GameServicesController, notifies
        // SignInUpdated listeners, and flushes achievements earned while signed out. FirstSignIn
        // makes the score submission below happen only on the first sign-in stored in these
        // preferences.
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

    private void onDisconnected() {
        // Clears the clients and the signed-in state, then notifies SignInUpdated listeners so
        // sign-in dependent views refresh.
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
        // Each open* helper refuses while state is saved or clicks are disabled. This one also
        // refuses during a restart, or when the research screen is already current. MainActivity
        // stays under the new screen; any other screen finishes itself after starting the next
        // one.
        if (savedInstanceStateDone || disabledClick || GameEngineController.isRestartInProcess()
                || GameEngineController.getContext() instanceof FourResearchActivity ) return;
        Intent fourResearchIntent = new Intent(this, FourResearchActivity.class);
        startActivity(fourResearchIntent);

        if (!(GameEngineController.getContext() instanceof MainActivity)) {
            finish();
        }
    }

    private void openInAppShop() {
        // Same rules as openFourResearch, except that the duplicate check looks at this activity
        // rather than the engine's current context.
        if (savedInstanceStateDone || disabledClick || GameEngineController.isRestartInProcess()
                || this instanceof InAppShopActivity) return;
        Intent shopIntent = new Intent(this, InAppShopActivity.class);
        startActivity(shopIntent);

        if (!(GameEngineController.getContext() instanceof MainActivity)) {
            finish();
        }
    }
    private void openMessages() {
        // Same guard and finishing rule as the other open* helpers, without the restart check.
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
        // Turns the newspaper icon back to normal and clears NewspaperAnimation before leaving, so
        // the flag no longer lights the button on later screens.
        if (savedInstanceStateDone || disabledClick) return;
        KievanLog.user("AnyActivity -> Newspaper");
        runOnUiThread(() -> stopNewspaperAnimation());
        sharedPreferences.edit().putBoolean("NewspaperAnimation", false).apply();

        Intent newsIntent = new Intent(this, NewspaperActivity.class);
        startActivity(newsIntent);

        if (!(GameEngineController.getContext() instanceof MainActivity)) {
            finish();
        }
    }





    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with the locale chosen in LocaleManager, so every resource lookup
        // in this activity uses that language.
        super.attachBaseContext(LocaleManager.setLocale(context));
    }




    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Only uiMode is taken from the requested override. Every other field is reset to the base
        // context's configuration, which keeps the locale applied in attachBaseContext.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    private void playMusic() {
        // While the device reports keyguard-restricted input, music start is retried every 400 ms
        // through the timer.
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            TimerController.postDelayed(() -> playMusic(),400);
        } else {
            // Music starts only when it is enabled and the music service has been destroyed.
            // Otherwise, if bugfixMusic is set, the settings are initialised once and the flag is
            // cleared.
            if(UserSettingsController.isPlayMusic() && BackgroundMusicService.destroyServise){
                UserSettingsController.playBackgroundMusic();
            } else if(UserSettingsController.bugfixMusic){
                UserSettingsController.init();
                UserSettingsController.bugfixMusic = false;
            }
        }
    }

    private synchronized void runBackToSelectedToolBar() {
        // Undoes one toolbar switch made by startCloudAnimation. It is synchronized with that
        // method because both change showCloud.
        if (showCloud > 0) {
            btPlayerResources.callOnClick();
            showCloud--;
        } else if (showCloud < 0) {
            btGemsGold.callOnClick();
            showCloud++;
        }
    }

    private void saveStateAnimateMilitaryAnimate() {
        // Stops the military button's blinking, but only if the timer reports it active.
        if (TimerController.getInstance().isActivateState()) {
            TimerController.getInstance().setActivateState(false);
            TimerController.getInstance().removeAnimate();
        }
    }

    private void setTimeLeft(String mTimeLeftValue) {
        timeLeftValue = mTimeLeftValue;
    }





    private void showNotificationView(String title) {
        // Replaces any existing warning bar with a new one. The icon comes from the layout unless
        // the bandits are robbers. Close and background taps do nothing while
        // ParleyTradeOrResultActivity is current.
        ViewGroup contentView = findViewById(android.R.id.content);

        if (contentView.findViewById(R.id.notificationContainer) != null) {
            deleteNotificationView();
        }

        View viewContainer = getLayoutInflater().inflate(R.layout.layout_toolbar_notification, contentView, false);

        OpenSansTextView titleTv = viewContainer.findViewById(R.id.tvMessage);
        titleTv.setText(title);

        ImageView icon = viewContainer.findViewById(R.id.ivPirate);
        if (banditTypeForNotification.equals(BanditType.ROBBERS)) {
            icon.setImageResource(R.drawable.ic_robber);
        }

        ImageView close = viewContainer.findViewById(R.id.ivCancel);
        close.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (GameEngineController.getContext() instanceof ParleyTradeOrResultActivity) {
                    return;
                }
                cancelNotification();
            }
        });

        ImageView background = viewContainer.findViewById(R.id.ivBackground);
        background.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (GameEngineController.getContext() instanceof ParleyTradeOrResultActivity) {
                    return;
                }
                // openMap reads banditTypeForNotification before cancelNotification sets it to
                // null; in the reverse order the map would open without a bandit type.
                openMap(banditTypeForNotification, false, null, -1);
                cancelNotification();
            }
        });

        contentView.addView(viewContainer);
    }

    public void addTimerForSellOut() {
        // Shows the sell-out button and drives its animation from a TimerController tick. This
        // happens only outside tutorials and 3D screens, with a network connection, and while the
        // offer window is open; otherwise both views are hidden.
        SellOutInfoController sellOutInfoController = SellOutInfoController.getInstance();
        sellOutInfoController.createDateIfNeed();

        if (InteractiveController.getInstance().getStep() == 0 && !(GameEngineController.getContext() instanceof BaseGdxActivity)
                && GameEngineController.isNetworkAvailable() && SellOutInfoController.isTimeToAddSell() && !SellOutInfoController.isTimeToEnd()) {
            // True when the remove-style image has not been shown yet. The time label then stays
            // hidden until the fifth tick of a cycle shows it. An AtomicBoolean is used so the
            // tick lambda can change it.
            AtomicBoolean lastStartGifImage = new AtomicBoolean(!sellOutInfoController.isFirstStartGifImage());
            sellOutButton.setVisibility(View.VISIBLE);
            if (sellOutInfoController.isFirstStartGifImage()) {
                sellOutTime.setVisibility(View.VISIBLE);
            }
            sellOutAnimation = null;
            // The remove image is used once the start animation has been seen, and the start image
            // before that. Either one stays stopped until a tick plays it.
            try {
                if (sellOutInfoController.isFirstStartGifImage()) {
                    sellOutAnimation = new GifDrawable(getResources(), R.drawable.bt_sell_out_remove);
                } else {
                    sellOutAnimation = new GifDrawable(getResources(), R.drawable.bt_sell_out_start);
                }
                stopAnimation(sellOutAnimation);
            } catch (IOException e) {
                e.printStackTrace();
            }
            sellOutButton.setImageDrawable(sellOutAnimation);
            sellOutTime.setText(SellOutInfoController.getLastTimeSell());
            sellOutCountAnimation = 0;
            SellOutInfoController sellOutInfo = SellOutInfoController.getInstance();
            TimerController.getInstance().
                    startSellOut(StorageListener.put(() -> {
                        TimerController.updateSynchronizedChangeSettingTime();
                        sellOutTime.setText(SellOutInfoController.getLastTimeSell());
                        sellOutCountAnimation++;
                        // Resumes an animation that was stopped earlier: onPause stored its frame
                        // in indexFrame. Only gifs with more than 8 frames are resumed from it,
                        // and the stored frame is then reset.
                        if (GameEngineController.getInstance().isStartAnimationSellOut && GameEngineController.getShared().getInt("indexFrame", 0) > 0 &&
                                sellOutAnimation.getNumberOfFrames() > 8) {
                            startAnimationOne(sellOutAnimation);
                            GameEngineController.getShared().edit().putInt("indexFrame", 0).apply();
                            sellOutInfo.setFirstStartGifImage(true);
                        } else if (sellOutCountAnimation % 10 == 0 || (sellOutCountAnimation % 10 == 3 &&
                                !sellOutInfo.isFirstStartGifImage() && !GameEngineController.getInstance().isStartAnimationSellOut)) {
                            GameEngineController.getInstance().isStartAnimationSellOut = true;
                            GameEngineController.getShared().edit().putInt("indexFrame", 0).apply();
                            startAnimationOne(sellOutAnimation);
                            sellOutInfo.setFirstStartGifImage(true);
                        } else if (sellOutCountAnimation % 10 == 5) {
                            if(lastStartGifImage.get()){
                                sellOutTime.setVisibility(View.VISIBLE);
                                lastStartGifImage.set(false);
                            }
                            try {
                                sellOutAnimation = new GifDrawable(getResources(), R.drawable.bt_sell_out_remove);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            stopAnimation(sellOutAnimation);
                            GameEngineController.getInstance().isStartAnimationSellOut = false;
                            GameEngineController.getShared().edit().putInt("indexFrame", 0).apply();
                            sellOutButton.setImageDrawable(sellOutAnimation);
                            sellOutInfo.setFirstStartGifImage(true);
                        }
                        // Once the offer ends, the timer is cancelled and the views are hidden
                        // through TimerController.post.
                        if (SellOutInfoController.isTimeToEnd()) {
                            TimerController.getInstance().cancelSellOut();
                            TimerController.post(sellOutRunFinish);
                        }
                    }));
        } else {
            sellOutButton.setVisibility(View.INVISIBLE);
            sellOutTime.setVisibility(View.INVISIBLE);
        }
    }

    private void startSignInIntent() {
        // Explicit sign-in with the Games defaults plus the Drive app-folder scope, which the
        // snapshot save and load calls use. The result arrives in onActivityResult under
        // RC_SIGN_IN.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).
                        requestScopes(Drive.SCOPE_APPFOLDER).build());
        startActivityForResult(signInClient.getSignInIntent(), Constants.RC_SIGN_IN);
    }

    private void showSignIDialog(int mess) {
        // A message id of 0 keeps the dialog's default text. The dialog's listener starts the
        // explicit sign-in again.
        SignInDialog dialog = new SignInDialog();
        if (mess != 0) {
            Bundle bundle = new BundleUtil().mes(mess).get();
            dialog.setArguments(bundle);
        }

        dialog.show(fragmentManager, "signInDialog");
        dialog.setListener(this::startSignInIntent);
    }

    /**
     * Try to sign in without displaying dialogs to the user.
     * <p>
     * If the user has already signed in previously, it will not show dialog.
     */
    private void signInSilently() {

        // Uses the same options as the explicit sign-in. On success, game popups are anchored to
        // popupView at the bottom centre and onConnected stores the account; a failure is only
        // logged.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).
                        requestScopes(Drive.SCOPE_APPFOLDER).build());

        signInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            KievanLog.google("Base Activity -> signInSilently() -> completed successful");

                            GoogleSignInAccount signedInAccount = task.getResult();

                            // Link the GoogleApiClient to the GamesClient
                            // so popups are properly managed.
                            GamesClient mGamesClient = Games.getGamesClient(BaseActivity.this, signedInAccount);
                            mGamesClient.setViewForPopups(findViewById(R.id.popupView));
                            mGamesClient.setGravityForPopups(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                            onConnected(signedInAccount);
                        } else {
                            KievanLog.google("Base Activity -> signInSilently() -> completed with error: " + task.getException() +
                                    " Player still can sign-in explicitly using UI button");
                        }
                    }
                });
    }

    private void showSignInErrorDialog() {
        // Shows the generic Google authentication error through an EVENT_INFO dialog.
        onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.leaderboard_google_auth_error_message).get());
    }

    /**
     * Sign the user out.
     */
    private void signOut() {
        // Both outcomes are only logged; this method does not change GameServicesController state.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).
                        requestScopes(Drive.SCOPE_APPFOLDER).build());

        signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                KievanLog.google("BaseActivity -> signOut() -> Complete");
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                KievanLog.google("BaseActivity -> signOut() -> Failure: " + e);
            }
        });
    }

    private void showAchievements() {
        // A player who is not signed in gets the sign-in dialog. Otherwise the achievements screen
        // opens once its intent is ready, and coming back from it resumes the calendar in
        // onActivityResult.
        GameServicesController gameServicesController = GameServicesController.getInstance();
        if (!gameServicesController.checkIfSignedIn(this)) {
            showSignIDialog(0);
        } else {
            // show list of achievements
            gameServicesController.getAchievementsClient().getAchievementsIntent()
                    .addOnSuccessListener(intent -> startActivityForResult(intent, Constants.RC_ACHIEVEMENT_UI));
        }
    }

    private void startPlayAnimation() {
        // Runs until FirstPlayPress is saved. Each pass scales the hint frame, hides it after 600
        // ms, and schedules itself again 2500 ms later, re-measuring whether the frame has a size.
        if (!sharedPreferences.getBoolean("FirstPlayPress", false)) {
            playBtnAnim = AnimationUtils.loadAnimation(this, R.anim.scale_play_frane);
            playBtnAnim.reset();
            ivPlayAnimFrame.setVisibility(View.VISIBLE);
            if (canAnimateFrame) {
                ivPlayAnimFrame.startAnimation(playBtnAnim);
                ivPlayAnimFrame.setVisibility(View.VISIBLE);
            } else {
                ivPlayAnimFrame.clearAnimation();
                ivPlayAnimFrame.setVisibility(View.INVISIBLE);
            }

            playAnimationStarted = true;
            TimerController.postDelayed(() -> ivPlayAnimFrame.setVisibility(View.INVISIBLE), 600);

            playAnimationHandler.postDelayed(() -> {
                canAnimateFrame = ivPlayAnimFrame.getMeasuredHeight() != 0 || ivPlayAnimFrame.getMeasuredWidth() != 0;
                startPlayAnimation();
            }, 2500);
        }
    }

    private void startNewspaperAnimation() {
        if (newspaperButton != null && isAttachedToWindow) {
            Glide.with(this).load(Integer.valueOf(R.drawable.bt_newspaper_active)).into(newspaperButton);
        }
    }

    private void stopNewspaperAnimation() {
        if (newspaperButton != null && isAttachedToWindow) {
            Glide.with(this).load(Integer.valueOf(R.drawable.bt_newspaper)).into(newspaperButton);
        }
    }

    private void toggleMainToolbar() {
        // btGemsGold stays disabled while the main toolbar is shown, so only the first click after
        // toggleAddToolbar re-enables it does any work. Gems and budget are read again 100 ms
        // later through the timer.
        btGemsGold.setChecked(true);
        if (btGemsGold.isEnabled()) {
            btPlayerResources.setChecked(false);
            toolbarGroup.setImageResource(R.drawable.ic_toolbar_group);
            toolbarGoldGemsVisibility(View.VISIBLE);
            countFirstCellConst.setVisibility(View.GONE);
            pointerFirstCell.setVisibility(View.GONE);
            pointerSecondCell.setVisibility(View.GONE);
            pointerThirdCell.setVisibility(View.GONE);
            GameEngineController.setMainToolBarIsVisible(true);
            CalendarController.getInstance().setSideCheckedButton(R.id.btGemsGold);
            TimerController.postDelayed(this::updateGemsUI, 100);
            TimerController.postDelayed(this::playerBudgetUpdated, 100);
            btGemsGold.setEnabled(false);
            populationChanged();
            updateRatingUI();
        }
    }

    private void turnOffTimeLeft() {
        timeLeft.setVisibility(View.GONE);
        TimerController.getInstance().endCountDownTimerComesBack();
    }

    private void updateDateUI(Date date) {
        // DateFormat gives a two-digit month and day, so the check below matches "01" and "01".
        // Example: 1 January 1901 submits scores; 1 January 1900 does not.
        String month = (String) DateFormat.format("MM", date);
        String day = (String) DateFormat.format("dd", date);
        // submit the score on every new year except the starting one
        if (month.equals("01") && day.equals("01") && !((String) DateFormat.format("yyyy", date)).equals("1900")) {
            submitHighScore();
        }
        updateCalendarView(DateFormatHelper.formatDate(date));
    }

    private void updateNewsUI() {
        onNewsUpdated();
    }

    private void updateSideButtons() {
        // Counts are read on the calling thread and the views are updated on the UI thread.
        // Margins are configured last, because configureParleyButton and configureMeetingsButton
        // read the visibility that was just set.
        Context context = GameEngineController.getContext();
        InvasionController invasionController = InvasionController.getInstance();
        boolean emptyAttack = invasionController.getInvasionAttackPlayer().size() == 0;
        boolean emptyDefense = invasionController.getInvasionDefencePlayer().size() == 0;
        int parleyCount = invasionController.getNotSeeInvasion();
        int meetingCount = MeetingsController.getInstance().getUnvotedMeetingsAmount();

        runOnUiThread(() -> {
            // Parley is hidden when there are no invasions in either direction, and on the war,
            // research, parley-trade and 3D screens. With no invasions at all, the ParleyWar entry
            // is also removed from the engine back stack.
            if ((emptyAttack && emptyDefense) || context instanceof ParleyWarActivity ||
                    context instanceof BigResearchActivity || context instanceof ParleyTradeOrResultActivity || context instanceof Map3DActivity) {
                parleyText.setVisibility(View.GONE);
                parleyButton.setVisibility(View.GONE);
                // Hiding parley frees the low slot, so meetings can take it.
                isParleyButtonFirst = false;
                if (emptyAttack && emptyDefense) {
                    GameEngineController.removeActivity(new StackElement(ParleyWarActivity.class));
                }
            } else {
                if (!(context instanceof Map3DActivity)) {
                    parleyText.setVisibility(View.VISIBLE);
                    parleyButton.setVisibility(View.VISIBLE);
                    parleyText.setText(String.valueOf(parleyCount));
                }
            }

            // Meetings shows only when there are unvoted meetings and the screen is not meetings,
            // research, parley-trade or 3D. INVISIBLE keeps its layout space.
            if (meetingCount > 0 && !(context instanceof MeetingsActivity) && !(context instanceof BigResearchActivity)
                    && !(context instanceof ParleyTradeOrResultActivity) && !(context instanceof Map3DActivity)) {
                meetingsText.setText(String.valueOf(meetingCount));
                meetingsText.setVisibility(View.VISIBLE);
                meetingsButton.setVisibility(View.VISIBLE);
            } else {
                meetingsText.setVisibility(View.INVISIBLE);
                meetingsButton.setVisibility(View.INVISIBLE);
            }

            configureParleyButton();
            configureMeetingsButton();
        });
    }


    private void updateResearchUI() {
        // Skipped during restarts and before the frame exists.
        if (!GameEngineController.isRestartInProcess() && ! GameEngineController.isControllerRestarted()){
            if (fullView != null) {
                BigResearchType currentResearchType = PlayerCountry.getInstance().getCurrentResearch();
                if (currentResearchType == BigResearchType.RESEARCH_NOTHING || currentResearchType == null) {
                    researchProgressBar.setProgress(0);
                } else {
                    // The bar fill is 5 plus 90% of the percentage, so 0 shows 5 and 100 shows 95.
                    // Example: 50 percent gives 5 + 45 = 50, which is shown as 51.
                    double procent = BigResearchController.getInstance().getProcentProgress(currentResearchType);
                    int fill = 5 + (int) (procent * 0.9);
                    if (fill == 50) {
                        fill = 51;
                    }
                    researchProgressBar.setProgress(fill);
                }
            }
        }

    }

    @Override
    public void bigResearchUpdated(BigResearchType bigResearchType) {
        // Always redrawn on the UI thread.
        runOnUiThread(this::updateResearchUI);
    }

    public void cancelNotification() {
        // Removes the warning bar, gives the emblem back to the country and clears the bandit type
        // so onStart does not rebuild the bar. The timer is then told the robbers warning is gone.
        deleteNotificationView();
        restoreEmblem();
        banditTypeForNotification = null;
        TimerController.getInstance().setRobbersNotificationShow(false);
    }

    public void changeImageMilitaryButton(int drawableId) {
        // Ignored while paused or before the button exists.
        if (!paused && notificationButton != null) {
            notificationButton.setImageResource(drawableId);
        }
    }

    protected void changeLocale(String localLanguage) {
        // The same intent is started again with ChangeLocale and AfterLocale extras after this
        // screen finishes, so the new screen is inflated under the new locale.
        LocaleManager.changeLocale(localLanguage);
        Intent intent = getIntent();
        intent.putExtra("ChangeLocale", "");
        intent.putExtra("AfterLocale", "");
        finish();
        startActivity(intent);
        onNewsUpdated();
    }

    public void checkBanditsInfluence() {
        // Each influence icon is shown with a click listener only while its bandits have
        // influence. Otherwise it is hidden and its listener removed.
        runOnUiThread(() -> {
            if (BanditsController.getInstance().isPiratesHaveInfluence()) {
                piratesInfluenceButton.setVisibility(View.VISIBLE);
                piratesInfluenceButton.setOnClickListener(new PiratesInfluenceClickListener(BaseActivity.this));
            } else {
                piratesInfluenceButton.setVisibility(View.GONE);
                piratesInfluenceButton.setOnClickListener(null);
            }

            if (BanditsController.getInstance().isRobbersHaveInfluence()) {
                robbersInfluenceButton.setVisibility(View.VISIBLE);
                robbersInfluenceButton.setOnClickListener(new RobbersInfluenceClickListener(BaseActivity.this));
            } else {
                robbersInfluenceButton.setVisibility(View.GONE);
                robbersInfluenceButton.setOnClickListener(null);
            }
        });
    }

    public void checkOnIdeologyVictory() {
        // Checked once per game, because IdeologyVictory is stored after the dialog fires. Victory
        // needs every country and every annexed country to share the player's ideology, so empty
        // lists pass.
        if (sharedPreferences.getBoolean("IdeologyVictory", false)) {
            return;
        }

        IdeologyType playerIdeologyType = IdeologyController.getInstance().getIdeology().getCurrentIdeology();
        //если пора считает пока все остальные страны тоже не окажутся такой же идеологии
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            if (!country.getIdeologyType().equals(playerIdeologyType)) {
                return;
            }
        }

        List<AnnexedCountry> annexedCountries = AnnexationController.getInstance().getAnnexedCountries();
        for (AnnexedCountry country : annexedCountries) {
            if (!country.getIdeologyType().equals(playerIdeologyType)) {
                return;
            }
        }

        //победа!
        Bundle bundle = new BundleUtil()
                .res(R.drawable.bg_diplomat)
                .mes(R.string.title_propagandists_imposed_ideology_on_world)
                .title(R.string.title_ideological_victory).get();
        GameEngineController.onEvent(EventType.VICTORY_DIALOG, bundle);
        GameEngineController.getShared().edit().putBoolean("IdeologyVictory", true).apply();
    }

    public void checkOnMilitaryVictory() {
        // Checked once per game through MilitaryVictory. Victory needs an empty country list and
        // every annexed country annexed by the player.
        if (sharedPreferences.getBoolean("MilitaryVictory", false)) {
            return;
        }

        List<Country> countries = CountriesController.getInstance().getCountryNonSort();
        // Any country still in the list ends the check.
        if (countries.size() > 0) return;

        //если есть не захваченная страна, выход
        List<AnnexedCountry> annexedCountriesList = AnnexationController.getInstance().getAnnexedCountries();
        for (AnnexedCountry country : annexedCountriesList) {
            if (country.getAnnexedById() != PlayerCountry.getInstance().getId()) {
                return;
            }
        }

        //победа!
        Bundle bundle = new BundleUtil()
                .res(R.drawable.bg_military)
                .mes(R.string.end_game_military_win_title)
                .title(R.string.title_military_victory).get();
        GameEngineController.onEvent(EventType.VICTORY_DIALOG, bundle);
        GameEngineController.getShared().edit().putBoolean("MilitaryVictory", true).apply();
    }

    public void checkOnReligionVictory() {
        // Checked once per game through ReligionVictory. Victory needs the player's religion in
        // every annexed country, every country and every colony, and every colony has to be
        // colonized.
        if (sharedPreferences.getBoolean("ReligionVictory", false)) {
            return;
        }
        ReligionType playerReligion = ReligionController.getInstance().getReligion().getCurrentReligion();

        //если пора считает пока все захваченые страны тоже не окажутся такой же религии
        List<AnnexedCountry> annexedCountriesList = AnnexationController.getInstance().getAnnexedCountries();
        for (AnnexedCountry annexedCountry : annexedCountriesList) {
            if (!annexedCountry.getReligionType().equals(playerReligion)) {
                return;
            }
        }
        List<Country> countriesList = CountriesController.getInstance().getCountryNonSort();
        for (Country country : countriesList) {
            if (!country.getReligion().equals(playerReligion)) {
                return;
            }
        }
        List<Colony> colonies = ColoniesController.getInstance().getColonies();
        for (Colony colony : colonies) {
            if (!colony.isColonized() || !colony.getReligionType().equals(playerReligion)) {
                return;
            }
        }

        //победа!
        Bundle bundle = new BundleUtil()
                .mes(R.string.description_religious_victory)
                .title(R.string.title_religious_victory).get();
        GameEngineController.onEvent(EventType.VICTORY_DIALOG, bundle);
        GameEngineController.getShared().edit().putBoolean("ReligionVictory", true).apply();
    }

    @Override
    public void checkedChanged() {
    }

    public void clearPendingDialogs(){
        // Empties both the queued dialogs and their tags. It is called from onDestroy and before
        // restart redirects, so nothing queued is shown later.
        if (pendingDialogs != null) {
            pendingDialogs.clear();
        }
        pendingDialogTags.clear();
    }

    public void destroyAnotherInstantDialog() {
        // Closes the six build and army dialogs that onEvent treats as mutually exclusive.
        destroyOpenDialog(EventType.INSTANT_BUILD);
        destroyOpenDialog(EventType.CANCEL_BUILD);
        destroyOpenDialog(EventType.BUILD_CONSTRUCTION);
        destroyOpenDialog(EventType.ARMY_BUILD_CONSTRUCTION);
        destroyOpenDialog(EventType.DRAFT_PEASANTS);
        destroyOpenDialog(EventType.DISMISS_ARMY);
    }

    public void destroyOpenDialog(EventType type) {
        // Tags are the EventType names used by onEvent. The fragment found is cast to BaseDialog.
        BaseDialog dialog = (BaseDialog) fragmentManager.findFragmentByTag(String.valueOf(type));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void disableBackButton() {
        backButton.setEnabled(false);
    }

    public void disableClicks() {
        // Blocks touch on the whole window and sets the static flag; enableClicks reverses both.
        // Many paths block touch (navigation, setContentView, onResume) and rely on a later path
        // to lift it (initTutorial, the 400 ms post in onResume, task completion), so each new
        // block needs a matching enable.
        disabledClick = true;
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
    }

    // Dismisses every added dialog except the game over dialog, descending into child fragment managers
    public void dismissAllDialogs(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                // dismissAllowingStateLoss lets this run even after state has been saved.
                // GameOverDialog is left open.
                if (fragment instanceof DialogFragment && !(fragment instanceof GameOverDialog)) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
                dismissAllDialogs(fragment.getChildFragmentManager());
            }
        }
    }

    @Override
    public void enableBackButton() {
        backButton.setEnabled(true);
    }

    public void enableClicks() {
        disabledClick = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void endRestartLoadingCloudGame() {
        // Undoes loadSnapshot: touch is restored, the loading dialog closed, and both restart
        // flags cleared in memory and in preferences.
        enableClicks();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        gameController.setRestartInProcess(false);
        gameController.setCloudRestartInProcess(false);
        sharedPreferences.edit().putBoolean("RestartLoadingStatus", false).apply();
        sharedPreferences.edit().putBoolean("CloudRestartLoadingStatus", false).apply();
    }

    @Override
    public void finish() {
        super.finish();
        KievanLog.main("BaseActivity -> finish()");
    }

    public void gameEnded() {
        // Stops the calendar and shows the end-game options. The "endDialog" tag check keeps a
        // second call from stacking another copy.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        CalendarController.getInstance().stopGame();
        EndGameOptionsDialog dialog = new EndGameOptionsDialog();
        if (supportFragmentManager.findFragmentByTag("endDialog") == null) {
            dialog.show(supportFragmentManager, "endDialog");
        }
    }

    public FrameLayout getActivityContent() {
        return activityContent;
    }

    // The capture happens on the next layout pass; the image returned is the one from the previous capture
    public Bitmap getScreenShot() {
        // Returns whatever coverImage already holds. The listener registered here overwrites it on
        // the next layout pass with the top third of the screen at half size. Example: a 1080 by
        // 1920 screen gives a 1080 by 640 strip, stored as 540 by 320.
        View root = getWindow().getDecorView().getRootView();
        if (root == null) {
            return null;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    Bitmap screen = Bitmap.createBitmap(DisplayMetricsHelper.getScreenWidth(),
                            DisplayMetricsHelper.getScreenHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(screen);
                    // The root is laid out at full screen size before drawing, so the capture
                    // covers the whole screen.
                    root.layout(0, 0, DisplayMetricsHelper.getScreenWidth(), DisplayMetricsHelper.getScreenHeight());
                    root.draw(canvas);
                    // top third of the screen, scaled down by half
                    Bitmap topPart = Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight() / 3);
                    coverImage = Bitmap.createScaledBitmap(topPart, topPart.getWidth() / 2,
                            topPart.getHeight() / 2, false);
                    // Removed after a capture, so only one layout pass writes the cover.
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } catch (Exception e) {
                    KievanLog.log("BaseActivity -> getScreenshot -> Failed to create screenshot, " + e);
                    coverImage = null;
                } finally {
                    root.setDrawingCacheEnabled(false);
                }
            }
        });
        return coverImage;
    }

    public String getTimeLeftValue(){
        return timeLeftValue;
    }

    public void hideAllToolBars() {
        btToolbar.setVisibility(View.INVISIBLE);
        pointerFirstCell.setVisibility(View.GONE);
        pointerSecondCell.setVisibility(View.GONE);
        pointerThirdCell.setVisibility(View.GONE);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.INVISIBLE);
    }

    public void hideMapButton() {
        mapButton.setVisibility(View.INVISIBLE);
    }

    public void hideMessagesButton() {
        messagesButton.setVisibility(View.INVISIBLE);
    }

    public void hideMissionsButton() {
        missionsButton.setVisibility(View.INVISIBLE);
        missionsCircle.setVisibility(View.INVISIBLE);
        missionsText.setVisibility(View.INVISIBLE);
    }

    public void hideNewspaperButton() {
        findViewById(R.id.newspaperButton).setVisibility(View.INVISIBLE);
    }

    public void hideNotificationButton() {
        // Stops the blinking as well.
        saveStateAnimateMilitaryAnimate();
        notificationButton.setVisibility(View.INVISIBLE);
    }

    public void hideParleyButton() {
        // Also hides the daily gift and its countdown.
        parleyButton.setVisibility(View.INVISIBLE);
        parleyText.setVisibility(View.INVISIBLE);
        comesBack.setVisibility(View.INVISIBLE);
        timeLeft.setVisibility(View.INVISIBLE);
    }

    public void hideSellOutTime(){
        sellOutButton.setVisibility(View.INVISIBLE);
        sellOutTime.setVisibility(View.INVISIBLE);
    }

    public void hideTimeButton() {
        timeLeft.setVisibility(View.INVISIBLE);
    }

    protected void initTutorial() {
        // Tells the tutorial and highlight layers where the content lives, retrying until the
        // tutorial reports its UI loaded. The delays are 20 ms first, then 100, 200 and 300 ms;
        // after the fourth attempt it stops. Touch is enabled on success or after the last
        // attempt, unless a restart is running.
        TimerController.postDelayed(() -> {
            InteractiveController.getInstance().uiLoaded((ViewGroup) fullView.findViewById(R.id.activity_container));
            HighlightController.getInstance().setParentRoot((ViewGroup) fullView.findViewById(R.id.activity_container));
            initTutorialTries++;
            if (!InteractiveController.getInstance().isUiLoaded() && initTutorialTries <= 3) {
                initTutorial();
            } else if (!GameEngineController.isRestartInProcess()) {
                enableClicks();
            }
        }, initTutorialTries == 0 ? 20 : initTutorialTries * 100);
    }

    public boolean isNoFragment(EventType type) {
        // True when no fragment tagged with this event's name exists. onEvent uses it to avoid
        // opening the same dialog twice.
        return fragmentManager.findFragmentByTag(String.valueOf(type)) == null;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isToolbarNotUpdate() {
        // Returns true, meaning skip, unless the main toolbar is visible, no restart or controller
        // reset is in progress, the frame exists and the player's main resources are loaded.
        // Budget, population, gems and rating updates all check it first.
        boolean toolbarNotUpdate = true;
        if (GameEngineController.isMainToolBarIsVisible() && !GameEngineController.isRestartInProcess()
                && !GameEngineController.isControllerRestarted() && fullView != null) {
            PlayerCountry playerCountry = PlayerCountry.getInstance();
            if (playerCountry != null && playerCountry.getMainResources() != null) {
                toolbarNotUpdate = false;
            }
        }
        return toolbarNotUpdate;
    }

    /**
     * Both message callbacks redraw the messages icon on the UI thread.
     */
    @Override
    public void messageAdded(List<Message> newMessage) {
        runOnUiThread(this::updateMessagesButton);
    }

    @Override
    public void messageDeleted(int messagePosition) {
        runOnUiThread(this::updateMessagesButton);
    }

    @Override
    public void messageUpdated(Message updateMessage) {
        // not implemented
    }

    @Override
    public void militaryActionsUpdated() {
        if (GameEngineController.isRestartInProcess() || GameEngineController.isControllerRestarted()) {
            return;
        }

        boolean notificationUpdate = GameEngineController.getShared().getBoolean("NotificationUpdate", false);
        boolean playerUnderAttack = InvasionController.getInstance().getPlayerUnderAttack();

        runOnUiThread(() -> {
            if (notificationButton != null) {
                if (playerUnderAttack) {
                    if (notificationUpdate) {
                        if (!TimerController.getInstance().isActivateState()) {
                            if (TimerController.getInstance().isActiveNotification) {
                                changeImageMilitaryButton(R.drawable.bt_notification_deactive);
                            } else {
                                changeImageMilitaryButton(R.drawable.bt_notification_active);
                            }
                            TimerController.getInstance().startAnimationMilitaryActions();
                        }
                    } else {
                        notificationButton.setImageResource(R.drawable.bt_notification_deactive);
                    }
                } else {
                    if (CampaignsViewController.getInstance().getActionList().size() == 0) {
                        notificationButton.setImageResource(R.drawable.bt_notification_empty);
                        saveStateAnimateMilitaryAnimate();
                    } else {
                        notificationButton.setImageResource(R.drawable.bt_notification);
                        saveStateAnimateMilitaryAnimate();
                    }
                }
            }
        });
    }

    public void notifyBanditsHaveAppeared(BanditType banditType) {
        // Not shown on the map screen. Robbers always warn; pirates warn only when the player has
        // sea access. The warning also goes to the news ticker, and an open resource popup is
        // closed with its pointers flipped back.
        if (!(this instanceof MapActivity)) {
            if (banditType.equals(BanditType.ROBBERS) || PlayerCountry.getInstance().isSeaAccess()) {
                banditTypeForNotification = banditType;

                String message = BanditsController.getInstance().getWarningMessageByType(banditType);
                NewsController.getInstance().addNews(message, Constants.NEWS_PRIORITY_BANDITS);
                BaseActivity.isBandit = true;
                configureBanditsToolbar();
                runOnUiThread(() -> {
                    if ( popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        pointerFirstCell.setScaleY(-pointerFirstCell.getScaleY());
                        pointerSecondCell.setScaleY(-pointerSecondCell.getScaleY());
                        pointerThirdCell.setScaleY(-pointerThirdCell.getScaleY());

                    }
                });
            }
        }
        // Influence icons are refreshed in every case, including on the map screen.
        checkBanditsInfluence();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KievanLog.main("BaseActivity -> onCreate() <- " + this.getClass().getSimpleName());
        savedInstanceStateDone = false;
        gameController = GameEngineController.getInstance(BaseActivity.this);
        isStart = true;
        // Back presses are ignored for the first 300 ms of a new screen.
        gameController.setBackPressedActive(false);
        TimerController.postDelayed(() -> gameController.setBackPressedActive(true), 300);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both queues exist from creation, so onEvent and the loading tasks can add to them at any
        // later point.
        pendingDialogs = new ArrayList<>();
        pendingCloseDialogs = new ArrayList<>();

        fragmentManager = getSupportFragmentManager();
        KievanLog.main("BaseActivity " + this.hashCode() + " -> savedInstanceStateDone -> onCreate() == FALSE, " + savedInstanceStateDone);

        sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs", MODE_PRIVATE);

        // Compares the current locale with the one the news controller last used. On a change, the
        // controller takes the new locale and drops its top message.
        Context context = GameEngineController.getContext();
        String currentSystemLocale;
        if (android.os.Build.VERSION.SDK_INT >= 24)
            currentSystemLocale = context.getResources().getConfiguration().getLocales().get(0).toString();
        else
            currentSystemLocale = context.getResources().getConfiguration().locale.toString();

        NewsController newsController = gameController.getNewsController();
        if (newsController != null) {
            if (!currentSystemLocale.equals(newsController.getLocale())) {
                newsController.setLocale(currentSystemLocale);
                newsController.removeTopMessage();
            }
        }

        GoogleSignIn.getClient(
                this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build()
                );
        // Google sign-in is attempted only after the first country selection. A player who is not
        // signed in gets a silent attempt. A player who is signed in but has no account stored in
        // the controller gets the last signed-in account.
        if (sharedPreferences.getBoolean("FirstLoadGameSelectCountry", false)) {
            if (!GameServicesController.getInstance().checkIfSignedIn(this)) {
                signInSilently();
                KievanLog.google("Base Activity -> onCreate() -> not signed in, Silent sign in...");
            } else if (GameServicesController.getInstance().getGoogleSignInAccount() == null) {
                KievanLog.google("Base Activity -> onCreate() -> already signed in, Silent sign in NOT performed");
                onConnected(GoogleSignIn.getLastSignedInAccount(this));
            }
        }

        // Pending invasions start the 3D war dialog when there is no saved 3D battle, no war end,
        // no open map and no defeat. The 3D screen itself skips this.
        if (InvasionController.getInstance().getInvasionCount().size() > 0 && !GameEngineController.getSave3DRepository().isSaved() && InvasionController.getInstance().getCurrentWarEnd() == null && !UserSettingsController.getInstance().getMapOpen() && !(this instanceof Map3DActivity))
            if (CalendarController.getInstance().getGameTime().getIsDefeated() != 1)
                onEvent(EventType.START_WAR3D, null);

        // A saved 3D battle whose map was open keeps touch blocked; onResume then reopens the 3D
        // map.
        if (GameEngineController.getSave3DRepository() != null && UserSettingsController.getInstance().getMapOpen() && !(this instanceof Map3DActivity))
            disableClicks();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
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
        // Listeners for population and laws are notified first. Budget and date are refreshed
        // here, and the remaining views on the UI thread.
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
        // Anything still queued would belong to a destroyed screen, so it is dropped.
        clearPendingDialogs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in is matched by request code. Saved-game picker results are matched by their
        // extras, before the remaining request codes, which only resume the calendar.
        if (requestCode == Constants.RC_SIGN_IN) {
            KievanLog.google("Base Activity -> onActivityResult() -> Google sign in: started...");

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                GamesClient gamesClient = Games.getGamesClient(BaseActivity.this, account);
                gamesClient.setViewForPopups(findViewById(R.id.popupView));
                gamesClient.setGravityForPopups(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                onConnected(account);
                // An explicit sign-in resets the global achievements when the achievement
                // controller exists.
                if (AchievementController.getController() != null) {
                    AchievementController.getController().resetGlobalAchievements();
                }
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                // Falls back to the status code when the exception has no message.
                if (message == null || message.isEmpty()) {
                    message = "Error, status code: " + apiException.getStatusCode();
                }
                onDisconnected();
                KievanLog.google("Google Api ERROR: " + message);
            }
        } else if (data != null && data.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) { //load cloud saving
            // Loading needs the network. With it, touch is blocked and a pause confirmation
            // appears: confirm loads the snapshot unless a restart has started in the meantime,
            // and cancel resumes the calendar.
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
                            if (!GameEngineController.isRestartInProcess())
                                loadSnapshot(data);
                        }))
                        .negate(StorageListener.put(() -> CalendarController.getInstance().resumeGame()))
                        .get();
                GameEngineController.onEvent(EventType.PAUSE_CONFIRM_DIALOG, bundle);
            }
        } else if (data != null && data.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) { //create new saving
            // The dialog has to exist before execute, because the task's onPreExecute shows it.
            CloudLoadingSaveTask cloudLoadingSaveTask = new CloudLoadingSaveTask();
            loadingCloudSaveDialog = new LoadingCloudSaveDialog();

            cloudLoadingSaveTask.execute(BaseActivity.this);
        } else if (requestCode == Constants.RC_ACHIEVEMENT_UI || requestCode == Constants.RC_LEADERBOARD_UI || requestCode == Constants.RC_SAVED_GAMES) {
            CalendarController.getInstance().resumeGame();
        } else CalendarController.getInstance().resumeGame();
    }

    public void onContinueClicked() {
        KievanLog.user("EndGameOptionsDialog -> user chosen Continue");
        // Sets the in-game date to 1 January 1950 (month 0 is January in Calendar) and plays at
        // normal speed.
        CalendarController calendarController = CalendarController.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(1950, 0, 1);
        calendarController.setCurrentDate(calendar);
        calendarController.playGameWithSpeed(Constants.GAME_DAY_NORMAL);
    }

    @Override
    public void onBackPressed() {
        KievanLog.main("BaseActivity -> onBackPressed()");
        // Back is handled only when back is active, no subscription click is pending, and the map
        // is not active or a 3D screen is current. In addition, either no tutorial runs, or the
        // press came through the back button or key with isBackPressed set.
        HighlightController.getInstance().setHighlightTypeTempNull();
        if (GameEngineController.getInstance().isBackPressedActive()
                && !HighlightController.getInstance().subscriptionNeedClick
                && (GameEngineController.getContext() instanceof BaseGdxActivity || !GameEngineController.getInstance().isMapActive())
                && ((InteractiveController.getInstance().getStep() == 0 && !InteractiveController.getInstance().isAdditionalTutorialStarted()) || isBackPressed)
        ) {
            if (InteractiveController.getInstance().getStep() == 0) {
                isBackPressed = false;
            }

            // Tutorial branch. If the step allows back and no back was just handled, the step is
            // approved, this screen finishes and the previous back-stack intent starts. If there
            // is none and the country info dialog was on top, it is reopened.
            if (InteractiveController.getInstance().getStep() != 0 || InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                if (InteractiveController.getInstance().isBackAllowed() && !backClickTutorial) {
                    backClickTutorial = true;
                    InteractiveController.getInstance().approveAction();

                    TimerController.postDelayed(() -> backClickTutorial = false, 500);

                    super.onBackPressed();
                    GameEngineController.removeTopActivity();
                    Intent intent = GameEngineController.getIntentFromBackstack();
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        if (GameEngineController.getTopActivity() != null && GameEngineController.getTopActivity().getName().toString().equals("class com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountryInfoDialog")) {
                            onEvent(EventType.PLAYER_COUNTRY_INFO, new Bundle());
                        }
                    }
                } else {
                    // Back not allowed: on step 31 or the last step the tutorial ends. Otherwise
                    // the player is asked to confirm stopping it, with a different message if
                    // GoogleSignInTried has not been stored yet.
                    if (InteractiveController.getInstance().getStep() == 31 || InteractiveController.getInstance().isLastTutorialStep()) {
                        InteractiveController.getInstance().approveAction();
                        InteractiveController.getInstance().stopTutorial();
                        isBackPressed = true;
                        InteractiveController.getInstance().backAllowed = true;
                    } else {
                        isBackPressed = true;
                        InteractiveController.getInstance().backAllowed = true;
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

            // An open highlight absorbs the press: it is closed and the calendar resumes instead
            // of navigating. When a tutorial step is running, isBackPressed is still true here, so
            // the plain navigation below does not repeat the one above.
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

    public void onBackPressedForTutorialDialog(Dialog dialog) {
        // Routes a dialog's back key into the tutorial rules. Inside a tutorial, a dialog whose
        // window contains the root view is simply dismissed, and any other dialog hands the press
        // to onBackPressed with back disallowed. Outside a tutorial the dialog is dismissed.
        // Returning false leaves the event to the dialog's own handling, and the 200 ms debounce
        // keeps a repeat from acting twice.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (!backClickTutorial) {
                    backClickTutorial = true;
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
        // Toolbar stat tiles open the income dialog with one id per stat: money 0, gems 1,
        // population 2, rating 3. Tapping rating also approves the current tutorial action.
        switch (view.getId()) {
            case R.id.btGemsGold:
                toggleMainToolbar();
                if (btGemsGold.isEnabled()) {
                    populationChanged();
                    playerBudgetUpdated();
                    updateGemsUI();
                    runOnUiThread(this::updateRatingUI);
                }
                break;
            case R.id.phLayoutGems:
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
            // Each cell passes the right edge of the cell before it as the popup's x offset, so
            // the popup lines up under the tapped cell.
            case R.id.clickFirstCell:
                selectedCell = 1;
                toolbarCellClick(pointerFirstCell, fullView.findViewById(R.id.clickFirstCell), 0);
                break;
            case R.id.clickSecondCell:
                selectedCell = 2;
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

    public void onCloseAllButton() {
        // Used by screens that close the shared toolbar. Edge buttons are hidden, menu and shop
        // get the same bitmap for both states, the research bar uses one bitmap for background and
        // progress, and every toolbar listener is removed.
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

    /**
     * Picks the dialog for the given event and shows it, or queues it while the activity
     * is paused or its state has been saved.
     */
    public void onEvent(EventType type, Bundle argument) {
        KievanLog.main("BaseActivity -> onEvent() -> trying to show " + type + " dialog");
        if (fragmentManager  == null) {
            fragmentManager = getSupportFragmentManager();
        }
        DialogFragment fragment = null;
        // The tag is the EventType name, so isNoFragment and destroyOpenDialog can find a shown
        // dialog by its event.
        String tag = String.valueOf(type);
        switch (type) {
            // Defeat is ignored during a restart. Every other dialog except the game-over one is
            // closed first.
            case DEFEAT:
                if (GameEngineController.isRestartInProcess()) {
                    return;
                }
                runOnUiThread(() -> dismissAllDialogs(getSupportFragmentManager()));
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new GameOverDialog();
                }
                break;
            case EVENT_INFO:
                fragment = new EventInfoDialog();
                break;
            case STATISTIC_INFO:
                fragment = new StatisticInfoDialog();
                break;
            case EVENT_PRODUCTION_INFO:
                fragment = new ProductionInfoDialog();
                break;
            case EVENT_STORAGE_INFO:
                fragment = new StorageInfoDialog();
                break;
            case MOVEMENT:
                fragment = new MovementOnMapDialog();
                break;
            case THANKS:
                if (isNoFragment(type)) {
                    fragment = new InAppShopThanksDialog();
                }
                break;
            case VOTING:
                fragment = new MeetingsVotesDialog();
                break;
            case EPIDEMY:
                fragment = new EpidemyDialog();
                break;
            case ATTACK_COUNTRY:
                fragment = new AttackCountryDialog();
                if (GameEngineController.getShared().getBoolean("AttackTutorialFinished", false)) {
                    // Once the attack tutorial has finished, the attack dialog is also queued for
                    // closing, so onResumeFragments dismisses it the next time fragments resume.
                    pendingCloseDialogs.add(fragment);
                }
                break;
            case ARMY_BUILD_INFO:
                if (isNoFragment(type)) {
                    fragment = new ArmyBuildInfoDialog();
                }
                break;
            case DESERTION_ARMY:
                fragment = new DesertionDialog();
                break;
            case PARLEY_FAIL:
                fragment = new ParleyFailDialog();
                break;
            case BREACH_AGREEMENT:
                if (isNoFragment(type)) {
                    fragment = new BreachAgreementDialog();
                }
                break;
            case TROPHY:
                fragment = new TrophyDialog();
                break;
            case BASE_INFO:
                fragment = new BaseInfoDialog();
                break;
            case BASE_CONFIRM_MILITARY:
                fragment = new BaseConfirmationMilitaryDialog();
                break;
            case CONFIRM_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new ConfirmationDialog();
                }
                break;
            case PAUSE_CONFIRM_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new ConfirmationPauseGameDialog();
                }
                break;
            case DIPLOMACY_CONFIRM_DIALOG:
                // An "Exit" key in the argument allows a second confirmation even while one is
                // showing.
                if (isNoFragment(type) || argument.containsKey("Exit")) {
                    fragment = new ConfirmationDiplomacyDialog();
                }
                break;
            case VICTORY_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new VictoryDialog();
                }
                break;
            case RESEARCH_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new ResearchDialog();
                }
                break;
            case DRILL:
                // findFragmentByTag(tag) here is the same check as isNoFragment(type).
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new DrillLevelDialog();
                }
                break;
            case BUILD_CONSTRUCTION:
                // Build and army construction refuse to open over a cancel or instant-build
                // dialog. The cancel, draft, dismiss and instant cases below follow the same
                // exclusion with their own lists.
                if (isNoFragment(type)  && isNoFragment(EventType.CANCEL_BUILD) && isNoFragment(EventType.INSTANT_BUILD)) {
                    fragment = new BuildConstructionDialog();
                }
                break;
            case ARMY_BUILD_CONSTRUCTION:
                if (isNoFragment(type) && isNoFragment(EventType.CANCEL_BUILD) && isNoFragment(EventType.INSTANT_BUILD)) {
                    fragment = new ArmyBuildConstructionDialog();
                }
                break;
            case INCOME_OTHER:
                if (isNoFragment(type)) {
                    fragment = new IncomeOtherStatisticDialog();
                }
                break;
            case POPULATION_DRAFT:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new PopulationDraftDialog();
                }
                break;
            case POPULATION_DRAFT_INFO:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new PopulationDraftInfoDialog();
                }
                break;
            case MEETINGS_ADD_DIALOG:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new MeetingsAddDialog();
                }
                break;
            case DIPLOMACY_EMBASSY:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new DiplomacyEmbassyDialog();
                }
                break;
            case DIPLOMACY_TREATY_BREAK:
                if (isNoFragment(type)) {
                    fragment = new DiplomacyTreatyBreakDialog();
                }
                break;
            case TRADE_DEAL_BUYSELL:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new TradeDealBuySellDialog();
                }
                break;
            case TRADE_DEAL_SELL_EVERYTHING:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new TradeDealSellEverythingDialog();
                }
                break;
            case TRADE_STOCK:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new TradeStockDialog();
                }
                break;
            case TRADE_AGREEMENT:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new TradeAgreementDialog();
                }
                break;
            case TRADE_INFO_WITH_OPTIONS:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new TradeInfoDialogWithOptions();
                }
                break;
            case STORAGE:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new StorageDialog();
                }
                break;
            case RATE_GAME:
                if (isNoFragment(type)) {
                    fragment = new RateGameDialog();
                }
                break;
            case CHANGE_PLAYER_COUNTRY_NAME:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new ChangePlayerCountryNameDialog();
                }
                break;
            case PLAYER_COUNTRY_INFO:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    // A call without arguments comes from the player and stops the calendar. The
                    // dialog is also pushed on the engine back stack, so back navigation and
                    // onResume can reopen it.
                    if (argument == null) {
                        CalendarController.getInstance().stopGame();
                    }
                    fragment = new PlayerCountryInfoDialog();
                    GameEngineController.addActivity(new StackElement(PlayerCountryInfoDialog.class));
                }
                break;
            case FREE_COUNTRY:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new FreeCountryDialog();
                }
                break;
            case FREE_EVERYDAY_RESOURCE:
                if (isNoFragment(type)) {
                    fragment = new FreeEverydayResourceDialog();
                }
                break;
            case COUNTRY_ON_MAP:
                if ((fragmentManager.findFragmentByTag(tag) == null) || argument.containsKey("Exit")) {
                    // No country dialog while a restart is still loading.
                    if (GameEngineController.getShared().getBoolean("RestartLoadingStatus", false)) {
                        return;
                    }
                    fragment = new CountryInfoAllDialog();
                }
                break;
            case BANDITS_ON_MAP:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new MapBanditsDialog();
                }
                break;
            case COLONY_ON_MAP:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new MapColonyDialog();
                }
                break;
            case SABOTAGE_INFO:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new SabotageInfoDialog();
                }
                break;
            case SPY_SABOTAGE:
                if (isNoFragment(type)) {
                    fragment = new SpySabotageDialog();
                }
                break;
            case COLONIZATION_DETAIL_INFO:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new BaseColonizationDetailInfoDialog();
                }
                break;
            case DIPLOMACY_TREATY:
                fragment = new DiplomacyTreatyDialog();
                break;
            case CANCEL_BUILD:
                if (isNoFragment(type) && isNoFragment(EventType.INSTANT_BUILD)
                        && isNoFragment(EventType.DRAFT_PEASANTS) && isNoFragment(EventType.ARMY_BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.BUILD_CONSTRUCTION) && isNoFragment(EventType.DISMISS_ARMY)) {
                    fragment = new BuildCancelDialog();
                }
                break;
            case DRAFT_PEASANTS:
                if (isNoFragment(type) && isNoFragment(EventType.CANCEL_BUILD)
                        && isNoFragment(EventType.INSTANT_BUILD) && isNoFragment(EventType.DISMISS_ARMY)
                ) {
                    fragment = new DraftPeasantsDialog();
                }
                break;
            case DRAFT_INFO:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new DraftInfoDialog();
                }
                break;
            case DRAFT_MERCENARIES:
                if (isNoFragment(type)) {
                    fragment = new DraftMercenariesDialog();
                }
                break;
            case DISMISS_ARMY:
                if (isNoFragment(type) && isNoFragment(EventType.CANCEL_BUILD) && isNoFragment(EventType.INSTANT_BUILD) && isNoFragment(EventType.BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.DRAFT_PEASANTS) && isNoFragment(EventType.DRAFT_MERCENARIES)) {
                    fragment = new DismissArmyDialog();
                }
                break;
            case REAL_DISMISS_ARMY:
                fragment = new ReallyDismissArmyDialog();
                break;
            case NOT_GEMS:
                if (isNoFragment(type)) {
                    fragment = new NotGemsDialog();
                }
                break;
            case ANNEXED_DATA:
                if (isNoFragment(type)) {
                    fragment = new AnnexedDataDialog();
                }
                break;
            case ASSESS_TRANSLATION:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new AssessTranslationDialog();
                }
                break;
            case UNAVAILABLE_RESOURCE:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new UnavailableResourceInfoDialog();
                }
                break;
            case MEETING_PROD_RESTRICTED:
                if (isNoFragment(type)) {
                    fragment = new MeetingProductionRestrictedDialog();
                }
                break;
            case SEND_HELP:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new SendHelpDialog();
                }
                break;
            case SEND_RESOURCE_DIALOG:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new SendResourcesDialog();
                }
                break;
            case RELIGION_SELECT:
                if (fragmentManager.findFragmentByTag(tag) == null){
                    fragment = new ReligionSelectionDialog();
                }
                break;
            case IDEOLOGY_SELECT:
                // Ideology selection and the payment dialog exclude each other.
                if (isNoFragment(type) && isNoFragment(EventType.LIBERALISM_DIALOG)){
                    fragment = new IdeologySelectionDialog();
                }
                break;
            case LIBERALISM_DIALOG:
                if (isNoFragment(type) && isNoFragment(EventType.IDEOLOGY_SELECT)) {
                    fragment = new IdeologyPayDialog();
                }
                break;
            case LAW_SELECT:
                if (isNoFragment(type)) {
                    fragment = new LawSelectionDialog();
                }
                break;
            case LAWS_INFO:
                if (isNoFragment(type)) {
                    fragment = new LawsInfoDialog();
                }
                break;
            case PARTY_DIALOG:
                if (isNoFragment(type)){
                    fragment = new PartyDialog();
                }
                break;
            case PARTY_IN_PROGRESS:
                if (isNoFragment(type)){
                    fragment = new PartyInProgressDialog();
                }
                break;
            case INSTANT_BUILD:
                if (isNoFragment(type) && isNoFragment(EventType.CANCEL_BUILD) && isNoFragment(EventType.DRAFT_PEASANTS)
                        && isNoFragment(EventType.ARMY_BUILD_CONSTRUCTION) && isNoFragment(EventType.BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.DISMISS_ARMY)) {
                    fragment = new InstantBuildDialog();
                }
                break;
            case ATTACK_BANDITS:
                fragment = new AttackBanditsDialog();
                break;
            case MINISTRY_BUILD_INFO:
                if (isNoFragment(type)) {
                    fragment = new MinistryBuildInfoDialog();
                }
                break;
            case MINISTRY_BUILD_CONSTRUCTION:
                if (isNoFragment(type)) {
                    fragment = new MinistryBuildConstructionDialog();
                }
                break;
            case BIG_RESEARCH_DIALOG:
                if (isNoFragment(type)){
                    fragment = new BigResearchDialog();
                }
                break;
            case CONFIRM_BIG_RESEARCH_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new ConfirmationBigResearchDialog();
                }
                break;
            case OPEN_MAP_OF_DIALOG:
                // These two events navigate instead of creating a dialog, so fragment stays null
                // and the method returns after the switch.
                openMap(null, false, null, argument.getInt("countryId"));
                break;
            case OPEN_3D_MAP_DIALOG:
                open3DMap();
                break;
            case LOSSES_DIALOG:
                fragment = new LossesDialog();
                break;
            case DUSTING_EYES:
                if (isNoFragment(type)) {
                    fragment = new DustingEyesDialog();
                }
                break;
            case ANNEXED_COUNTRY:
                if (isNoFragment(type)) {
                    fragment = new AnnexedCountryDialog();
                }
                break;
            case ALL_ANNEXED_COUNTRIES:
                if (isNoFragment(type)) {
                    fragment = new AllAnnexedCountriesDialog();
                }
                break;
            case SEND_COLONY:
                if (isNoFragment(type)) {
                    fragment = new SendColonyDialog();
                }
                break;
            case SEND_ARMY:
                if (isNoFragment(type)) {
                    fragment = new SendArmyDialog();
                }
                break;
            case CAPTURED_COLONY:
                if (isNoFragment(type)) {
                    fragment = new CapturedColonyDialog();
                }
                break;
            case COUNTRY_MESSAGE:
                if (isNoFragment(type)) {
                    fragment = new CountryMessageDialog();
                }
                break;
            case ASK_ATTACK:
                if (isNoFragment(type)) {
                    fragment = new AskAttackDialog();
                }
                break;
            case DEMAND_RESOURCES:
                if (isNoFragment(type)) {
                    fragment = new DemandResourcesDialog();
                }
                break;
            case PARLEY_NO_INVADERS:
                if (isNoFragment(type)) {
                    fragment = new ParleyNoInvaders();
                }
                break;
            case UNAVAILABLE_RESOURCES_AFTER_UPDATE:
                if (isNoFragment(type)) {
                    fragment = new UnavailableResourcesAfterUpdateDialog();
                }
                break;
            case OFFICER_RANK:
                if (isNoFragment(type)) {
                    fragment = new OfficersRankSelectionDialog();
                }
                break;
            case START_WAR3D:
                // A non-null argument allows a second 3D war dialog. None is created while the
                // activity is finishing.
                if (!isFinishing() && (isNoFragment(type) || argument != null)) {
                    fragment = new StartWar3dDialog();
                }
                break;
            case WAR_END:
                // When GameEngineController.isGL30 is false, war end dialogs are created even if
                // one exists. A war end raised on a saved or paused screen sets
                // Map3DActivity.noRestoreBattle to false.
                if (isNoFragment(type) || !GameEngineController.isGL30) {
                    fragment = new WarEndDialog();
                    if (savedInstanceStateDone || paused) {
                        Map3DActivity.noRestoreBattle = false;
                    }
                }
                break;
            case WAR_END_LOSE:
                if (isNoFragment(type) || !GameEngineController.isGL30) {
                    fragment = new WarEndLoseDialog();
                }
                break;
            case HELP_TO_ALL:
                if (isNoFragment(type)) {
                    fragment = new HelpToAllDialog();
                }
                break;
            case SUBSCRIPTION_EXPIRED:
                // Shown only while the dialog's static subscriptionShowOne flag is false.
                if (isNoFragment(type) && !SubscriptionExpiredDialog.subscriptionShowOne) {
                    fragment = new SubscriptionExpiredDialog();
                }
                break;
            case SELL_OUT_SUBSCRIPTION:
                if (isNoFragment(type)) {
                    fragment = new SellOutSubscriptionDialog();
                }
                break;
            case SELL_OUT_GEMS_MADNESS_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new SellOutGemsMadnessDialog();
                }
                break;
            case SELL_OUT_ROYAL_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new SellOutRoyalDialog();
                }
                break;
            case SELL_OUT_START_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new SellOutStartDialog();
                }
                break;
            case SELL_OUT:
                if (isNoFragment(type)) {
                    fragment = new SellOutInfoDialog();
                }
                break;
        }
        // Cases that navigated, or whose duplicate check failed, end here.
        if (fragment == null) {
            return;
        }
        if (argument != null) {
            fragment.setArguments(argument);
        }
        // The single | evaluates both flags. Queued dialogs keep their tag for onResumeFragments.
        // Otherwise any remembered closeable dialog is paused before the new one is shown.
        if (savedInstanceStateDone | paused) {
            pendingDialogs.add(fragment);
            pendingDialogTags.put(fragment, tag);
        } else {
            if (baseCloseableDialog != null) {
                baseCloseableDialog.onPause();
                baseCloseableDialog = null;
            }
            fragment.show(fragmentManager, tag);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The sell-out gif's current frame is saved to indexFrame, so the next screen can resume
        // it from there.
        if (sellOutAnimation != null) {
            GameEngineController.getShared().edit().putInt("indexFrame", sellOutAnimation.getCurrentFrameIndex()).apply();
        }

        KievanLog.main("BaseActivity -> onPause() <- " + this.getClass().getSimpleName());

        // Marked saved before anything else, so dialogs raised by the code below are queued. The
        // autosave is skipped while a local restart task runs.
        savedInstanceStateDone = true;
        if (restartTask == null || restartTask.getStatus() != AsyncTask.Status.RUNNING) {
            saveGame(false, true);
        }
        paused = true;

        // The calendar keeps running while the 3D map is opening or a war end is pending.
        // Otherwise the speed is saved and the game paused, to be resumed in onResume.
        if (!startOpen3DMap && InvasionController.getInstance().getCurrentWarEnd() == null) {
            CalendarController calendarController = CalendarController.getInstance();
            calendarController.saveLastSpeed();
            calendarController.pauseGame();
        }

        saveStateAnimateMilitaryAnimate();

        KievanLog.main("BaseActivity " + this.hashCode() + " -> savedInstanceStateDone -> onPause() == TRUE, " + savedInstanceStateDone);

        // During an additional tutorial every dialog is closed when the screen pauses.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            GameEngineController.getInstance().closeAllDialogs();
        }

        // If the play hint was mid-animation, the next onResume waits longer before restarting it.
        // All pending hint callbacks are removed.
        if (isPlayBtnAnimation) {
            if (playBtnAnim != null) {
                if (playBtnAnim.hasStarted() && !playBtnAnim.hasEnded()) {
                    delayPlayAnimation = true;
                }
                ivPlayAnimFrame.setVisibility(View.GONE);
                ivPlayAnimFrame.clearAnimation();
                playAnimationStarted = false;
            }
        }
        playAnimationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHighlightViewClosed() {
        HighlightController.getInstance().onHighlightViewClosed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Debounced for 200 ms. && binds tighter than ||, so non-back keys and back presses
        // outside any tutorial go to the default handling, while a tutorial back press goes to
        // onBackPressed with back disallowed. Returns false when handled here or debounced.
        if (!backClickTutorial) {
            backClickTutorial = true;
            TimerController.postDelayed(() -> backClickTutorial = false, 200L);
            if (keyCode != KeyEvent.KEYCODE_BACK || !InteractiveController.getInstance().isAdditionalTutorialStarted()
                    && InteractiveController.getInstance().getStep() <= 0) {
                return super.onKeyDown(keyCode, event);
            }
            InteractiveController.getInstance().backAllowed = false;
            isBackPressed = true;
            onBackPressed();
        }
        return false;
    }

    public void onResourceClicked(Enum clicked, boolean isProduction) {
        // Jumps from a resource, mission or message entry to the screen that handles it. Ignored
        // while a highlight is active. Touch is blocked until the next screen enables it again.
        if (HighlightController.getInstance().getHighlightType() != null) {
            return;
        }
        HighlightController highlightController = HighlightController.getInstance();
        String button = String.valueOf(clicked);

        GameEngineController.disableClicks();
        Context context = GameEngineController.getContext();

        Class<?> destination = null;
        IndustryType industryType = IndustryType.getInd(button);

        // shouldHideAllTips: missions pass their name on (or open the settings dialog without a destination);
        // shouldFinish: the opened screen is started with FLAG_ACTIVITY_NO_HISTORY
        boolean shouldHideAllTips = true;
        boolean shouldFinish = true;

        // Industry resources, except the embassy build, set the highlight that the destination
        // screen shows, together with whether production or stock was clicked.
        if (industryType != IndustryType.NOTHING && !button.equals("BUILD_EMBASSY")) {
            HighlightController.getInstance().setHighlightType(clicked);
            HighlightController.getInstance().setProduct(isProduction);
        }
        Bundle extras = new Bundle();

        switch (industryType) {
            default:
                // Industry types without a case of their own land here, and the clicked value is
                // read as an IncomeGoldType.
                IncomeGoldType gold = (IncomeGoldType) clicked;
                switch (gold) {
                    case TRIBUTE:
                        destination = TributeActivity.class;
                        shouldHideAllTips = true;
                        break;
                    case DIPLOMACY:
                        extras.putString("ministriesType", Ministries.FOREIGN.name());
                        destination = MinistryActivity.class;
                        highlightController.setHighlightType(clicked);
                        break;
                    case MEETING_CANCEL:
                        destination = MeetingsActivity.class;
                        highlightController.setHighlightType(clicked);
                        break;
                    case SHOP:
                        destination = InAppShopActivity.class;
                        break;
                    case ARMY:
                        destination = DraftActivity.class;
                        highlightController.setHighlightType(clicked);
                        break;
                    case OFFICER:
                        extras.putString("ministriesType", Ministries.DEFENCE.name());
                        destination = MinistryActivity.class;
                        highlightController.setHighlightType(clicked);
                        // The defence ministry opens with history, so back returns here.
                        shouldFinish = false;
                        break;
                    default:
                        destination = ProductionActivity.class;
                        highlightController.setHighlightType(clicked);
                        break;
                }
                break;
            case PARTY:
                extras.putString("ministriesType", Ministries.CULTURE.name());
                destination = MinistryActivity.class;
                break;
            case COLONIZATION:
                destination = ColoniesActivity.class;
                break;
            case ARMY_BUILDING:
            case ARMY_UNIT:
                destination = DraftActivity.class;
                // Already on the draft screen: the highlight is attached to this content and no
                // new screen opens.
                if (this instanceof DraftActivity) {
                    HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
                    return;
                }
                break;
            case POPULATION:
                destination = PopulationActivity.class;
                break;
            case FOSSIL:
                // Gold mines lead to the shop with the game resumed and no highlight.
                if (IndustryType.getFossil(button) == FossilBuildingType.GOLD_MINE) {
                    CalendarController.getInstance().resumeGame();
                    highlightController.setHighlightType(null);
                    destination = InAppShopActivity.class;
                    shouldFinish = false;
                } else {
                    destination = ProductionActivity.class;
                }
                break;
            case FOOD:
            case MILITARY:
                destination = ProductionActivity.class;
                break;
            case MISSION:
                switch (IndustryType.getMission(button)) {
                    case RESEARCH_CONTRACT:
                    case HELP_COUNTRY:
                    case MISSION_DIPLOMACY:
                    case MERCHANT:
                    case STANDARD_TRADE_AGREEMENT:
                    case NONAGRESSION:
                    case STANDARD_NONAGRESSION:
                    case AMBASSADOR:
                    case DEFENCIVE_ALLIANCE:
                    case MAKE_REVOLUTION:
                    case OFFEND_STATE:
                    case SEND_ALLIED_ARMY:
                        extras.putString("ministriesType", Ministries.FOREIGN.name());
                        destination = MinistryActivity.class;
                        shouldHideAllTips = false;
                        break;
                    case HIRE_SPIES:
                    case HIRE_SABOTEURS:
                        destination = PopulationActivity.class;
                        break;
                    case DEFEND_COUNTRY:
                        destination = MilitaryCampaignsActivity.class;
                        break;
                    case MISSIONARY_WORK:
                        destination = ReligionActivity.class;
                        break;
                    case VOTE:
                    case MEETING_OFFER:
                        destination = MeetingsActivity.class;
                        break;
                    case INCREASE_UNIT_LEVEL:
                        destination = DraftActivity.class;
                        break;
                    case ROB_PROVINCE:
                    case SEND_MERCENARIES:
                    case ATTACK_ANY_STATE:
                    case INTIMIDATE_PROVINCE:
                    case HELP_PROVINCE:
                        destination = CountriesActivity.class;
                        break;
                    case SAVE_GAME:
                        // SAVE_GAME leaves the destination null. With shouldHideAllTips still
                        // true, the settings dialog opens below instead of a screen.
                        industryType = IndustryType.MISSION;
                        break;
                    default:
                        extras.putString("ministriesType", Ministries.FOREIGN.name());
                        destination = MinistryActivity.class;
                        highlightController.setHighlightType(clicked);
                        break;
                }
                break;
            case MESSAGE:
                switch (IndustryType.getMessage(button)) {
                    default:
                        extras.putString("ministriesType", Ministries.FOREIGN.name());
                        destination = MinistryActivity.class;
                        shouldHideAllTips = false;
                        break;
                }
                break;
            case GEMS:
            case SUBSCRIPTION:
                destination = InAppShopActivity.class;
                // Already in the shop: the highlight is attached here and nothing else opens.
                if (this instanceof InAppShopActivity) {
                    HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
                    return;
                }

                // Inside ParleyTradeOrResultActivity the shop keeps shouldFinish true, so it opens
                // without history.
                if (this instanceof ParleyTradeOrResultActivity) break;

                shouldFinish = false;
                break;
        }

        // Only a mission with no destination reaches the settings dialog. It is not shown after
        // state is saved or while one is already open.
        if (destination == null && shouldHideAllTips && industryType.equals(IndustryType.MISSION)) {
            UserSettingsDialog menu = new UserSettingsDialog();
            KievanLog.main("AnyActivity -> show UserSettingsDialog");

            final FragmentManager manager = fragmentManager = getSupportFragmentManager();
            if (!savedInstanceStateDone && manager.findFragmentByTag("settingsDialog") == null) {
                menu.show(fragmentManager, "settingsDialog");
            }
        } else {
            Intent intent = new Intent(context, destination);
            intent.putExtras(extras);
            // Mission clicks pass their name as "mission". Religion opens on tab 1 for missions,
            // staff and colonies always open on tab 1, and the shop opens on tab 4 when the click
            // had no industry.
            if (industryType.equals(IndustryType.MISSION) && shouldHideAllTips) {
                intent.putExtra("mission", button);
            }
            if (industryType.equals(IndustryType.MISSION) && shouldHideAllTips && destination == ReligionActivity.class) {
                intent.putExtra("tabId", 1);
            }
            if (destination == InAppShopActivity.class) {
                switch (industryType) {
                    case NOTHING:
                        intent.putExtra("tabId", 4);
                        break;
                    default:
                        break;
                }
            }
            if (destination == StaffActivity.class) {
                intent.putExtra("tabId", 1);
            }
            if (destination == ColoniesActivity.class) {
                intent.putExtra("tabId", 1);
            }
            // shouldFinish keeps the destination out of the back stack through
            // FLAG_ACTIVITY_NO_HISTORY.
            if (shouldFinish) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
            startActivity(intent);
            // && binds first: screens other than MainActivity finish unless the click was for
            // gems, and ParleyTradeOrResultActivity always finishes.
            if (industryType != IndustryType.GEMS && !(this instanceof MainActivity) || this instanceof ParleyTradeOrResultActivity) {
                finish();
            }
        }
    }

    public void onRestartClicked() {
        // Asks for confirmation first. On confirm, touch is blocked, the double-win guard set,
        // RestartLoadingStatus stored and scores submitted. MainActivity is then started with
        // Restart, or the restart runs here when already on it.
        int confirmRestartGame = StorageListener.put(() -> {
            GameEngineController.disableClicks();
            CalendarController.getInstance().setBugfixDoubleWin(true);
            sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();
            submitHighScore();

            KievanLog.user("EndGameOptionsDialog -> user chosen Restart");

            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                Intent startIntent = new Intent(GameEngineController.getContext().getApplicationContext(), MainActivity.class);
                startIntent.putExtra("Restart", true);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
            } else {
                restartGame(true);
            }
        });

        BundleUtil bundle = new BundleUtil()
                .mes(R.string.end_game_dialog_options_restart_confirmation)
                .confirm(confirmRestartGame);
        GameEngineController.onEvent(EventType.CONFIRM_DIALOG, bundle.get());
    }

    public void onNewsUpdated() {
        if (newsView != null) {
            // The text is replaced only when the top message differs, so identical text is not set
            // again.
            if (!NewsController.getInstance().getTopMessage().equals(newsView.getText().toString())) {
                GameEngineController.runOnUiThread(() -> newsView.setText(NewsController.getInstance().getTopMessage()));
            }
        }
    }

    @Override
    public void onNewspaperUpdated() {
        animateNewspaperButton();
    }

    public void onMinistryActivityStart(Ministries ministryType, boolean starts) {
        final Context context = GameEngineController.getContext();
        // When starts is true, the ministry opens without history, the calendar resumes and this
        // screen finishes unless it is MainActivity. When false, the ministry simply opens on top.
        final Intent intent = new Intent(context, MinistryActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("ministriesType", String.valueOf(ministryType));
        intent.putExtras(bundle);

        if (starts) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            CalendarController.getInstance().resumeGame();
        }
        startActivity(intent);

        if (starts && !(context instanceof MainActivity)) finish();
    }

    public void onPendingMeetingsUpdated() {
        updateSideButtons();
    }

    @Override
    protected void onResume() {
        KievanLog.main("BaseActivity -> onResume() <- " + this.getClass().getSimpleName());
        super.onResume();

        // Resets the menu button's checked look, then lifts the saved and paused marks so dialogs
        // show directly again.
        menuButton.setChecked(false);
        savedInstanceStateDone = false;
        paused = false;

        // A restart marked in memory but already finished according to RestartLoadingStatus is
        // completed here: queued dialogs are dropped, MainActivity brought to the top, touch
        // enabled and the in-memory flag cleared.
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
        // Nothing else is refreshed while a restart still runs.
        if (GameEngineController.isRestartInProcess()) {
            return;
        }
        CalendarController calendarController = CalendarController.getInstance();
        int isDefeated = calendarController.getGameTime().getIsDefeated();
        // A stored defeat pauses the game and shows the game-over dialog. DefeatCause defaults to
        // POPULATION and is passed on as a boolean.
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

        // The same completion check runs again after a delay: 1500 ms while RestartLoadingStatus
        // is set, otherwise on the next post.
        boolean restartLoadingStatus = sharedPreferences.getBoolean("RestartLoadingStatus", false);
        int delay = 0;
        if (restartLoadingStatus) {
            delay = 1500;
        }
        // Touch stays blocked for 400 ms after resuming unless a war end is pending; the 400 ms
        // post enables it again.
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

        // If a tutorial step is active but its UI never reported loaded, the whole app is
        // reloaded.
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

        // From here the engine treats this activity as its current context, which many instanceof
        // checks in this class read.
        GameEngineController.bindContext(this);
        if (!(this instanceof Map3DActivity)) {
            boolean isBattleActivityLoading = gameController.isMapLoading();
            // The calendar resumes unless a no-tap period or a battle map load is running. A
            // no-tap period is consumed here once no battle map is loading.
            if (!calendarController.isNoTapPeriod() && !isBattleActivityLoading) {
                calendarController.resumeGame();
            } else if (!isBattleActivityLoading) {
                calendarController.setNoTapPeriod(false);
            }

            if (lastActivityMap) {
                calendarController.resumeGame();
                lastActivityMap = false;
            }
            if (leaderboardIsShown) {
                CalendarController.getInstance().resumeGame();
                leaderboardIsShown = false;
            }
        }
        // A scaleY of -1 marks a closed popup; toolbarCellClick sets 1 while the popup is open.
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

        if (!GameEngineController.getInstance().isStartAnimationSellOut) {
            GameEngineController.getShared().edit().putInt("indexFrame", 0).apply();
        }

        addTimerForSellOut();
        onPendingMeetingsUpdated();
        updateSideButtons();

        // Daily bonus timer. tomorrow is the stored start date plus one day, and the whole hours
        // until then are compared with 24. At least 24 hours remain only when the clock is not
        // after the start date, which is treated as a wrong clock. Example: a start at 10:00 on
        // day 1 and a clock at 09:00 on day 1 give 25 hours.
        if (UserSettingsController.getUserFirstStartDate() != null) {
            CalendarController.getInstance().tomorrow = UserSettingsController.getUserFirstStartDate();
            CalendarController.getInstance().tomorrow.add(Calendar.DAY_OF_MONTH, 1);

            GregorianCalendar timeCheck = new GregorianCalendar();
            long time = (CalendarController.getInstance().tomorrow.getTime().getTime() -
                    timeCheck.getTime().getTime()) / 3600000;
            if (time >= 24) {
                // The first detection rebuilds now from the start date plus the saved offsets, and
                // stores them. Later detections restore now from LastHour and LastMinute if it was
                // lost.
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
                // Normal clock: the offsets are the absolute differences of the hour-of-day and
                // minute fields between the clock and now, taken field by field. Example: now at
                // 14:50 and a clock at 16:20 give 2 hours and 30 minutes.
                CalendarController.getInstance().isErrorTime = false;
                if (CalendarController.getInstance().now == null) {
                    CalendarController.getInstance().now = new GregorianCalendar();
                }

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
            // A pending parley failure is shown once and cleared. It waits while this screen is
            // being replaced or the war screen is current.
            onEvent(EventType.PARLEY_FAIL, new BundleUtil()
                    .id(parleyDialogCountryId)
                    .type(parleyDialogType.name())
                    .get());
            parleyDialogType = null;
        }
        // parley dusting eyes
        if (parleyDustingEyes) {
            // The eye-dusting result is raised through the engine and cleared, so it shows once.
            GameEngineController.onEvent(EventType.DUSTING_EYES, null);
            parleyDustingEyes = false;
        }

        // The empty branch covers MainActivity with a back-stack top, a redirect outside a start
        // dialog, or noRestoreBattle. In every other case the first-start invasion events are
        // checked.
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

        // A saved 3D battle whose map was open is restored: the invasion id falls back to the
        // stored one, the attacker side and detachment count are loaded, and the 3D map reopens.
        // Otherwise, if both sides are down to one dead detachment, the battle is ended and the 3D
        // game's controller reference released.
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
            // Reopens the country info dialog when it was the top back-stack entry.
            onEvent(EventType.PLAYER_COUNTRY_INFO, new Bundle());
        }
        if (!isStartNewActivity) {
            InteractiveController.getInstance().checkIfTutorialInProcess();
        }

        // After a return from the background (flagged by tutorialBackgroundRestartWindow) the
        // display is measured again; a changed screen size reloads the app, and the sell-out clock
        // restarts.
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
        // The play hint starts 400 ms after resume, or 2500 ms after it when onPause stopped it
        // mid-run.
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
        // Dialogs queued while paused are shown from the last queued backwards, and the loop stops
        // if state becomes saved. Close requests apply only to dialogs that have a fragment
        // manager; the rest stay queued.
        savedInstanceStateDone = false;
        KievanLog.main("BaseActivity " + hashCode() + " -> savedInstanceStateDone -> onResumeFragments() == FALSE, " + savedInstanceStateDone);

        if (pendingDialogs != null && pendingDialogs.size() > 0) {
            KievanLog.main("BaseActivity -> onResumeFragments() -> showing " + pendingDialogs.size() + " pending dialogs");
            for (int i = pendingDialogs.size() - 1; i >= 0; i--) {
                if (!savedInstanceStateDone) {
                    String pendingTag = pendingDialogTags.remove(pendingDialogs.get(i));
                    pendingDialogs.get(i).show(fragmentManager, pendingTag != null ? pendingTag : "dialog");
                    pendingDialogs.remove(i);
                } else {
                    break;
                }
            }
        }
        if (pendingCloseDialogs != null && pendingCloseDialogs.size() > 0) {
            KievanLog.main("BaseActivity -> onResumeFragments() -> closing " + pendingCloseDialogs.size() + " pending dialogs needs to be closed");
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
        // From here until the next resume, onEvent queues dialogs instead of showing them.
        savedInstanceStateDone = true;

        KievanLog.main("BaseActivity " + hashCode() + " -> savedInstanceStateDone -> onSaveInstanceState() == TRUE, " + savedInstanceStateDone);
    }


    @Override
    protected void onStart() {
        // Counts this screen as started and clears the redirect mark before super.onStart.
        KievanLog.main("BaseActivity -> onStart() <- " + getClass().getSimpleName());
        isStartOpen++;
        isStartNewActivity = false;

        super.onStart();

        // INITIALIZE phoneListener
        phoneStateListener = new PhoneStateListener() {
            // On ringing, playing music is switched off and FlagPlayMusic is recorded. On idle the
            // play setting is only applied again when music is still on.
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
        // Call state is observed only when the lock screen is not restricting input.
        if (telephonyManager != null && !keyguardManager.inKeyguardRestrictedInputMode()) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Set Listener
        UpdatesListener.add(this);
        // Registers for controller callbacks until onStop removes it, and starts the country
        // timer.
        TimerController.getInstance().onStartCountryTimer();

        sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);

        // When the controllers were recreated by the system, any screen other than MainActivity
        // sends the player back to it and marks the redirect for onResume.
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

        // 3D screens build their own toolbar, and the 3D map hides every button it does not use.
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

        // A bandit warning carried over from the previous screen is rebuilt here, except on the
        // map screens or while the 3D map dialog is open.
        if (banditTypeForNotification != null && findViewById(R.id.notificationContainer) == null
                && !(this instanceof MapActivity) && !(this instanceof Map3DActivity)
                && fragmentManager.findFragmentByTag(String.valueOf(EventType.OPEN_3D_MAP_DIALOG)) == null) {
            configureBanditsToolbar();
        }

        // A leftover bar is removed when the timer no longer shows the robbers warning.
        if (findViewById(android.R.id.content).findViewById(R.id.notificationContainer) != null
                && !TimerController.getInstance().isRobbersNotificationShow()) {
            deleteNotificationView();
            restoreEmblem();
        }

        // Pending reward-animation switches are undone first. Otherwise, outside 3D screens, the
        // side toolbar matching the saved choice is shown.
        if (showCloud != 0) {
            runBackToSelectedToolBar();
        } else if (!(this instanceof BaseGdxActivity)) {
            updateResourcesToolbar();
        }

        // A saved open 3D battle keeps touch blocked on every screen except the 3D map.
        if (GameEngineController.getSave3DRepository() != null
                && UserSettingsController.getInstance().getMapOpen()
                && !(this instanceof Map3DActivity))
            disableClicks();
    }

    @Override
    protected void onStop() {
        // Stops call-state updates, rewinds the sell-out gif, and uncounts this screen before
        // tutorialBackgroundRestartWindow decides whether the app has left the foreground.
        super.onStop();
        KievanLog.main("BaseActivity -> onStop() <- " + getClass().getSimpleName());

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && phoneStateListener != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        if (sellOutAnimation != null) {
            sellOutAnimation.seekToFrame(0);
            sellOutAnimation.stop();
        }

        shopButton.setChecked(false);
        isStartOpen--;

        tutorialBackgroundRestartWindow();

        // Remove listener
        UpdatesListener.remove(this);

        TimerController.getInstance().onStopCountryTimer();

        // A restart loading dialog that is still showing is closed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("loading-dialog");
        if (fragment instanceof BaseDialog)
            ((BaseDialog) fragment).dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // During a tutorial, the production, trade and draft screens always report focus, so
        // losing focus there never counts as leaving the app.
        isWindowFocused = hasFocus;

        if (this instanceof ProductionActivity || this instanceof TradeActivity
                || this instanceof DraftActivity) {
            if (InteractiveController.getInstance().getStep() != 0)
                isWindowFocused = true;
        }

        super.onWindowFocusChanged(hasFocus);
    }

    public void open3DMap() {
        // Clears the engine back stack and opens the 3D map without history. startOpen3DMap keeps
        // onPause from pausing the calendar on the way.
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

    public void openBigResearch(BigResearchGdxType bigResearchGdxType, BigResearchType missionType) {
        // Follows openMap's flow: guards, touch blocked, a back-stack element mirroring the
        // intent's extras, and the running speed saved before the game stops. From a map screen
        // ("FromMap") it goes back instead. Otherwise a loading dialog shows with a 5000 ms auto
        // close, at progress 2, then 4 after 100 ms.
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

    public void openMap(BanditType banditType, boolean banditsInfluence, MissionType missionType, int countryId) {
        // Every extra put on the intent is also put on the StackElement, so the engine back stack
        // can rebuild the same map later. A countryId of -1 means no country to focus.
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
        // Opened from the map: going back returns there instead of opening another map.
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
        // Gold is shown with the growth as a small superscript, green with '+' when positive and
        // red otherwise. Example: zero growth is shown in red.
        if (isToolbarNotUpdate()) return;
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal growth = BigDecimal.valueOf(playerCountry.getMainResources().getBudgetGrowth().doubleValue());
        BigDecimal budget = playerCountry.getResourcesByType(OtherResourceType.GOLD);

        String budgetValue = NumberHelp.get(growth);
        String result = NumberHelp.get(budget);
        Spanned spanned;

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
        // The warning threshold is one tenth of the player's starting population from
        // CountryConstants. Example: 5,000,000 gives 500,000. When the check fails, the number
        // turns dark red.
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
        // Closes the popup, stores the chosen resource for the selected cell when it changed, and
        // flips that cell's pointer back.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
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
        // Restarts from the splash screen with CLEAR_TOP and an empty engine back stack, then
        // finishes this screen.
        KievanLog.main("BaseActivity -> reloadApp()");
        Intent intent = new Intent(GameEngineController.getContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GameEngineController.clearBackStack();
        startActivity(intent);
        this.finish();
    }

    public void resetBonusTimer() {
        // Moving the start date two days back puts the next-bonus time in the past, so the
        // countdown is over.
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

    public void restartGame(boolean buttonPressed) {
        // Marks the restart, clears the warning and blocks touch at once. The rest runs 1000 ms
        // later for a button press, and right away otherwise.
        gameController.setRestartInProcess(true);
        cancelNotification();
        disableClicks();
        OnOneClickListener.globalClick(buttonPressed);
        TimerController.postDelayed(() -> {
            // Dialogs are closed, RestartLoadingStatus stored, and scores submitted if a country
            // had been chosen. Settings and toolbar are reset, the tutorial restarts at step 1
            // when enabled, and the restart task starts. Starting purchase values are set only
            // when none exist yet.
            dismissAllDialogs(getSupportFragmentManager());

            sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();

            if (GameEngineController.getShared().getBoolean("FirstLoadGameSelectCountry", false)) {
                submitHighScore();
            }

            UserSettingsController.init();
            GameEngineController.setMainToolBarIsVisible(true);
            CalendarController.getInstance().switchToPauseButton();
            CalendarController.getInstance().setSideCheckedButton(R.id.btGemsGold);

            if (UserSettingsController.isLaunchTutorial()) {
                InteractiveController.getInstance().setStep(1);
            } else {
                InteractiveController.getInstance().setStep(0);
            }

            restartTask = new LoadingRestartTask();
            loadingDialog = new LoadingDialog();

            restartTask.execute();
            sharedPreferences.edit().putBoolean("NewGameLoadingStatus", true).apply();

            if (!InAppShopController.getInstance().hasSharedAnyConstantsPurchases()) {
                InAppShopController.getInstance().setPurchasesInitialValue(InAppPurchaseType.EPIDEMIES);
                InAppShopController.getInstance().setPurchasesInitialValue(InAppPurchaseType.RIOTS);
                InAppShopController.getInstance().setPurchasesInitialValue(InAppPurchaseType.ATTACKS);
            }

        }, buttonPressed ? 1000 : 0);
    }

    protected void restartGameIfError() {
        KievanLog.main("BaseActivity -> restartGameIfError() checking...");
        // Leaves a restart alone when one is already running with a loading dialog. On Android P
        // and later, a check 1500 ms later restarts the task once if its dialog was never added.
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

    public void restoreEmblem() {
        // Restores the country emblem, and its click, except while the parley trade screen is
        // current.
        updateEmblem();
        if (GameEngineController.getContext() instanceof ParleyTradeOrResultActivity) return;
        emblemBack.setOnClickListener(clickCountryFlag);
    }

    public void saveGame(boolean ignoreSavingAvailability, boolean isAutoSave) {

        // A save starts when there is no cooldown (or it is ignored), no save thread runs and no
        // restart is active. It runs at minimum priority and starts the cooldown. Otherwise
        // pending database updates still run on a thread of their own.
        if (!saveOnCooldown || ignoreSavingAvailability) {
            if ((saveThread == null || !saveThread.isAlive()) && !GameEngineController.isRestartInProcess()) {
                // Saving is allowed and no save thread is running
                KievanLog.main("BaseActivity -> saveGame() -> Save available and save thread dead, starting save");
                saveThread = new Thread(() -> GameEngineController.saveGame(isAutoSave));
                saveThread.setPriority(Thread.MIN_PRIORITY); // Very low Save thread priority, do not block UI thread
                saveThread.start();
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

            if (saveOnCooldown) {
                KievanLog.main("BaseActivity -> saveGame() -> Save not available, on cooldown!");
            } else {
                KievanLog.main("BaseActivity -> saveGame() -> Save Thread alive, skipping saving");
            }
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Builds the shared frame around the subclass layout. Missing controllers trigger a
        // reload.
        if (gameController.getInAppShopController() == null) {
            reloadApp();
        }

        DisplayMetricsHelper metrics = GameEngineController.getDisplayMetrics();
        // The frame is an InterceptorLayout holding activity_base. The subclass layout is inflated
        // into its content area further down, after every shared view is wired.
        fullView = new InterceptorLayout(GameEngineController.getContext());
        fullView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        getLayoutInflater().inflate(R.layout.activity_base, fullView, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Content margins scale with the screen. Example on 1920 by 1080: left 238, top 379, right
        // 247, bottom 47.
        activityContent = fullView.findViewById(R.id.activity_content);

        ((ViewGroup.MarginLayoutParams)activityContent.getLayoutParams()).setMargins(
                (int)(1.2 *(DisplayMetricsHelper.getScreenWidth()/9.643)),
                (int)(DisplayMetricsHelper.getScreenHeight()/2.849),
                (int)(1.2 *(DisplayMetricsHelper.getScreenWidth()/9.31)),
                (int)(DisplayMetricsHelper.getScreenHeight()/22.857)
        );

        // Side buttons share the btButton size from DisplayMetricsHelper. The map button sits 9%
        // of the screen height above the bottom.
        mapButton = fullView.findViewById(R.id.mapButton);
        mapButton.getLayoutParams().width = metrics.getMetrics("btButton").width;
        mapButton.getLayoutParams().height = metrics.getMetrics("btButton").height;

        Glide.with(this).load(R.drawable.bt_map).into(mapButton);

        ((ConstraintLayout.LayoutParams)mapButton.getLayoutParams()).setMargins(
                0,
                0,
                0,
                ((int)((double)DisplayMetricsHelper.screenHeight * 0.09d)));

        mapButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openMap(null, false, null, -1);
            }
        });

        notificationButton = fullView.findViewById(R.id.notificationButton);
        notificationButton.getLayoutParams().width = metrics.getMetrics("btButton").width;
        notificationButton.getLayoutParams().height = metrics.getMetrics("btButton").height;

        notificationButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Campaigns open only outside tutorials.
                if (InteractiveController.getInstance().getStep() == 0) {
                    openMilitaryCampaigns();
                }
            }
        });

        comesBack = fullView.findViewById(R.id.comesBack);
        comesBack.getLayoutParams().width = metrics.getMetrics("btButton").width;
        comesBack.getLayoutParams().height = metrics.getMetrics("btButton").height;

        Glide.with(this).load(R.drawable.bt_gift).into(comesBack);

        // Daily gift, with clicks locked for 300 ms. With no start date, or once the countdown has
        // run out (timer GONE), a new day begins: countdown started, start date saved, now and
        // tomorrow reset, and the bonus dialog shown. While the countdown runs, the come-back
        // message shows the time left.
        comesBack.setOnClickListener(v -> {
            comesBack.setClickable(false);
            // A pending subscription highlight is cleared first and the game resumed.
            if(HighlightController.getInstance().subscriptionNeedClick) {
                HighlightController.getInstance().subscriptionNeedClick = false;
                HighlightController.getInstance().setHighlightTypeTempNull();
                CalendarController.getInstance().resumeGame();
                onHighlightViewClosed();
            }

            if (UserSettingsController.getUserFirstStartDate() == null) {
                TimerController.getInstance().startCountDownTimerComesBack();
                UserSettingsController.setIsStartDate(new GregorianCalendar());
                UserSettingsController.SaveFirstDate();
                CalendarController.getInstance().now = UserSettingsController.getIsStartDate();
                CalendarController.getInstance().tomorrow = new GregorianCalendar();
                CalendarController.getInstance().tomorrow.add(Calendar.DATE, 1);
                updateTimerText();
                timeLeft.setVisibility(View.VISIBLE);

                Bundle bundle = new Bundle();
                bundle.putBoolean("isBonus", true);
                bundle.putBoolean("isStart", isStart);
                onEvent(EventType.FREE_EVERYDAY_RESOURCE, bundle);
                isStart = false;
            } else {
                if (timeLeft.getVisibility() == View.GONE) {
                    TimerController.getInstance().startCountDownTimerComesBack();

                    UserSettingsController.setIsStartDate(new GregorianCalendar());
                    UserSettingsController.SaveFirstDate();
                    CalendarController.getInstance().now = UserSettingsController.getIsStartDate();
                    CalendarController.getInstance().tomorrow = new GregorianCalendar();
                    CalendarController.getInstance().tomorrow.add(Calendar.DATE, 1);

                    updateTimerText();
                    timeLeft.setVisibility(View.VISIBLE);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBonus", true);
                    bundle.putBoolean("isStart", isStart);
                    onEvent(EventType.FREE_EVERYDAY_RESOURCE, bundle);
                    isStart = false;
                } else {
                    onEvent(EventType.BASE_INFO, new BundleUtil().mes(getString(R.string.come_back_every_day, getTimeLeftValue())).get());
                }
            }
            TimerController.postDelayed(() -> comesBack.setClickable(true), 300);
        });

        meetingsButton = fullView.findViewById(R.id.meetingsButton);
        // Meetings and parley are narrower than the other side buttons by a factor of 1.15.
        meetingsButton.getLayoutParams().width = (int) (metrics.getMetrics("btButton").width / 1.15);
        meetingsButton.getLayoutParams().height = metrics.getMetrics("btButton").height;

        Glide.with(this).load(R.drawable.bt_meetings).into(meetingsButton);

        meetingsButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openMeetingsActivity();
            }
        });

        meetingsText = fullView.findViewById(R.id.meetingsText);
        meetingsText.getLayoutParams().width = metrics.getMetrics("icCircle").width;
        meetingsText.getLayoutParams().height = metrics.getMetrics("icCircle").height;

        parleyButton = fullView.findViewById(R.id.parleyButton);
        parleyButton.getLayoutParams().width = (int) (metrics.getMetrics("btButton").width / 1.15);
        parleyButton.getLayoutParams().height = metrics.getMetrics("btButton").height;

        Glide.with(this).load(R.drawable.bt_parley).into(parleyButton);

        parleyButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openParleyWar();
            }
        });

        parleyText = fullView.findViewById(R.id.parleyText);
        parleyText.getLayoutParams().width = metrics.getMetrics("icCircle").width;
        parleyText.getLayoutParams().height = metrics.getMetrics("icCircle").height;

        backButton = fullView.findViewById(R.id.backButton);
        backButton.getLayoutParams().width = metrics.getMetrics("btButton").width;
        backButton.getLayoutParams().height = metrics.getMetrics("btButton").height;

        Glide.with(this).load(R.drawable.btn_back).into(backButton);

        ((ConstraintLayout.LayoutParams)backButton.getLayoutParams()).setMargins(
                0,
                (int)((double)DisplayMetricsHelper.screenHeight*0.32d),
                0,
                0);

        backButton.setOnClickListener(new OnOneClickListener() {
            // Inside a tutorial the back button marks the press so onBackPressed enters its
            // tutorial branch.
            @Override
            public void onOneClick(View v) {
                isTutorialBackPressed = true;
                if (InteractiveController.getInstance().getStep() != 0 || InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    isBackPressed = true;
                }
                onBackPressed();
            }
        });

        messagesButton = fullView.findViewById(R.id.messagesButton);
        messagesButton.getLayoutParams().width = metrics.getMetrics("btButton").width;
        messagesButton.getLayoutParams().height = metrics.getMetrics("btButton").height;

        ((ConstraintLayout.LayoutParams)messagesButton.getLayoutParams()).setMargins(
                0,
                0,
                0,
                ((int)((double)DisplayMetricsHelper.screenHeight*0.09d)));

        updateMessagesButton();

        messagesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openMessages();
            }
        });

        newspaperButton = fullView.findViewById(R.id.newspaperButton);
        newspaperButton.getLayoutParams().width = metrics.getMetrics("btButton").width;
        newspaperButton.getLayoutParams().height = metrics.getMetrics("btButton").height;

        Glide.with(this).load(R.drawable.bt_newspaper).into(newspaperButton);

        newspaperButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (InteractiveController.getInstance().getStep() == 0) {
                    // The newspaper opens only outside tutorials.
                    openNewspaper();
                }
            }
        });

        gifMissionsImage = fullView.findViewById(R.id.gifMissionsImage);
        try {
            gifMissionsAnimation = new GifDrawable(getResources(), R.drawable.gif_missions_cloud);
            stopAnimation(gifMissionsAnimation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        gifMissionsImage.setImageDrawable(gifMissionsAnimation);
        gifMissionsImage.setVisibility(View.GONE);

        sellOutButton = fullView.findViewById(R.id.sellOutButton);
        sellOutButton.getLayoutParams().width = (int) ((double) metrics.getMetrics("btButton").width * 0.875d);
        sellOutButton.getLayoutParams().height = (int) ((double) metrics.getMetrics("btButton").height * 0.875d);

        sellOutTime = fullView.findViewById(R.id.sellOutTime);

        // Text size in pixels follows the button: height / 6.5 × 0.875, so a 120 px button gives
        // about 16 px.
        sellOutTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.getMetrics("btButton").height / 6.5f * 0.875f);

        sellOutButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The sell-out dialog needs the network; without it an info dialog says so.
                if (!GameEngineController.isNetworkAvailable()) {
                    GameEngineController.onEvent(
                            EventType.EVENT_INFO,
                            new BundleUtil()
                                    .mes(R.string.in_app_shop_error_no_internet)
                                    .get());
                } else {
                    GameEngineController.onEvent(EventType.SELL_OUT, null);
                }
            }
        });

        missionsButton = fullView.findViewById(R.id.missionsButton);
        missionsButton.getLayoutParams().width = metrics.getMetrics("btButton").width;
        missionsButton.getLayoutParams().height = metrics.getMetrics("btButton").height;

        Glide.with(this).load(R.drawable.bt_button_missions).into(missionsButton);

        missionsButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openMissionsActivity();
            }
        });

        missionsCircle = fullView.findViewById(R.id.missionsCircle);
        missionsText = fullView.findViewById(R.id.tvNumber);

        infoButton = fullView.findViewById(R.id.infoMainButton);
        Glide.with(this).load(R.drawable.btn_info_menu).into(infoButton);
        infoButton.getLayoutParams().width = metrics.getMetrics("btInfo").width;
        infoButton.getLayoutParams().height = metrics.getMetrics("btInfo").height;

        ((ConstraintLayout.LayoutParams)infoButton.getLayoutParams()).setMargins(
                0,
                metrics.getMetrics("btInfo").top,
                0,
                0);

        toolbarGroup = fullView.findViewById(R.id.toolbarGroup);
        toolbarGroup.setOnClickListener(null);
        toolbarGroup.getLayoutParams().height = metrics.getMetrics("toolbarGroup").height;

        phMoney = fullView.findViewById(R.id.phMoney);
        phGems = fullView.findViewById(R.id.phGems);
        phPopulation = fullView.findViewById(R.id.phPopulation);
        phLayoutPopulationConst = fullView.findViewById(R.id.phLayoutPopulation);
        phRating = fullView.findViewById(R.id.phRating);

        setToolbarIconClick(fullView.findViewById(R.id.phLayoutMoney), "phMoney", metrics);
        setToolbarIconClick(fullView.findViewById(R.id.phLayoutGems), "phGems", metrics);
        setToolbarIconClick(phLayoutPopulationConst, "phPopulation", metrics);
        phLayoutPopulationConst.getLayoutParams().height = metrics.getMetrics("phPopulation").height;
        ((ConstraintLayout.LayoutParams)phLayoutPopulationConst.getLayoutParams()).setMargins(
                metrics.getMetrics("phPopulation").left,
                metrics.getMetrics("phPopulation").top,
                0,
                0);
        setToolbarIconClick(fullView.findViewById(R.id.phLayoutRating), "phRating", metrics);

        phAnimationGold = fullView.findViewById(R.id.phAnimationGold);
        ((ConstraintLayout.LayoutParams)phAnimationGold.getLayoutParams()).setMargins(
                0,
                0,
                0,
                0);
        phAnimationGold.getLayoutParams().height = metrics.getMetrics("toolbarGroup").height;
        phAnimationGems = fullView.findViewById(R.id.phAnimationGems);
        ((ConstraintLayout.LayoutParams)phAnimationGems.getLayoutParams()).setMargins(
                (int)((double)GameEngineController.getDisplayMetrics().getMetrics("phGems").left * 0.8d),
                0,
                0,
                0);
        phAnimationGems.getLayoutParams().height = metrics.getMetrics("toolbarGroup").height;

        phAnimationLayout = fullView.findViewById(R.id.phAnimationLayout);
        phAnimationLayout.getLayoutParams().width = metrics.getMetrics("phMoney").width;
        phAnimationLayout.getLayoutParams().height = metrics.getMetrics("phMoney").height;
        ((ConstraintLayout.LayoutParams)phAnimationLayout.getLayoutParams()).setMargins(metrics.getMetrics("phMoney").left + metrics.getMetrics("phMoney").height,
                metrics.getMetrics("phMoney").top,
                0,
                0);
        phAnimationLayoutGems = fullView.findViewById(R.id.phAnimationLayoutGems);
        phAnimationLayout.getLayoutParams().height = metrics.getMetrics("phGems").height;
        ((ConstraintLayout.LayoutParams)phAnimationLayoutGems.getLayoutParams()).setMargins(
                metrics.getMetrics("phGems").left,
                metrics.getMetrics("phGems").top,
                0,
                0);

        phBudget = fullView.findViewById(R.id.phBudget);
        phBudgetGrowth = fullView.findViewById(R.id.phBudgetGrowth);
        phBudgetGems = fullView.findViewById(R.id.phBudgetGems);

        int top = metrics.getMetrics("phGems").bottom;
        int left = metrics.getMetrics("phGems").right;
        imgMoney = fullView.findViewById(R.id.imgMoney);
        imgGems = fullView.findViewById(R.id.imgResourcesGems);
        imgPopulation = fullView.findViewById(R.id.imgPopulation);
        imgRating = fullView.findViewById(R.id.imgRate);
        setToolbarIcon(imgMoney, top, left);
        setToolbarIcon(imgGems, top, left);
        setToolbarIcon(imgPopulation, top, left);
        setToolbarIcon(imgRating, top, left);

        timeLeft = fullView.findViewById(R.id.timeLeft);
        ((ConstraintLayout.LayoutParams)timeLeft.getLayoutParams()).setMargins(
                0,
                0,
                0,
                ((int)((double)metrics.getMetrics("btInfo").height/1.5d)));

        menuButton = fullView.findViewById(R.id.btMenu);
        setToolbarButtonPosition(menuButton, "btMenu", "btMenu2", metrics);

        menuButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The settings dialog opens only when state is not saved and none is showing.
                // During a tutorial the menu button is unchecked right away.
                UserSettingsDialog dialog = new UserSettingsDialog();
                KievanLog.main("AnyActivity -> show UserSettingsDialog");
                fragmentManager = getSupportFragmentManager();
                if (!savedInstanceStateDone) {
                    if (fragmentManager.findFragmentByTag("settingsDialog") == null) {
                        dialog.show(fragmentManager, "settingsDialog");
                    }
                }
                if (InteractiveController.getInstance().getStep() > 0) {
                    menuButton.setChecked(false);
                }
            }
        });

        researchProgressBar = fullView.findViewById(R.id.researchProgressBar);

        // The research bar is a layer drawable: a background, a progress layer that a horizontal
        // ClipDrawable reveals from the start edge as fill grows, and an icon layer.
        LayerDrawable progressLayers = (LayerDrawable) researchProgressBar.getProgressDrawable();
        progressLayers.setDrawableByLayerId(android.R.id.background, new BitmapDrawable(getResources(), metrics.getBitmap("btResearch")));
        ClipDrawable clipDrawable = new ClipDrawable(new BitmapDrawable(getResources(), metrics.getBitmap("btResearch2")), Gravity.START, ClipDrawable.HORIZONTAL);
        progressLayers.setDrawableByLayerId(android.R.id.progress, clipDrawable);
        progressLayers.setDrawableByLayerId(R.id.researchImage, new BitmapDrawable(getResources(), metrics.getBitmap("btResearchIcon")));
        researchButton = fullView.findViewById(R.id.btResearch);
        setToolbarButtonPosition(researchButton, "btResearchButton", "btResearchButton", metrics);

        researchButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openFourResearch();
            }
        });

        shopButton = fullView.findViewById(R.id.btShop);
        setToolbarButtonPosition(shopButton, "btShop", "btShop2", metrics);

        shopButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openInAppShop();
            }
        });
        CalendarController calendarController = CalendarController.getInstance();

        pauseButton = fullView.findViewById(R.id.pauseButton);
        setToolbarButtonPosition(pauseButton, "btPause", "btPause2", metrics);

        pauseButton.setToggle();
        // Pause always pauses and checks itself.
        pauseButton.setOnClickListener(v -> {
            CalendarController.getInstance().pauseGame();
            CalendarController.getInstance().setCheckedButton(R.id.pauseButton);
            updateSpeedChecked(R.id.pauseButton);
        });

        normalButton = fullView.findViewById(R.id.playButton);
        setToolbarButtonPosition(normalButton, "btNormal", "btNormal2", metrics);

        normalButton.setToggle();
        normalButton.setOnClickListener(view -> {
            // Normal and accelerated speed are refused during invasions, while paused or on the 3D
            // screen. The speed changes only when not defeated, but the button is checked either
            // way. The first press also stores FirstPlayPress and stops the hint.
            if (InvasionController.getInstance().getInvasionCount().size() == 0 && !paused && !(GameEngineController.getContext() instanceof Map3DActivity)) {
                CalendarController calendarController1 = CalendarController.getInstance();
                if (calendarController1.getGameTime().getIsDefeated() == 0) {
                    calendarController1.playGameWithSpeed(Constants.GAME_DAY_NORMAL);
                }
                calendarController1.setCheckedButton(R.id.playButton);
                updateSpeedChecked(R.id.playButton);
                if (isPlayBtnAnimation) {
                    sharedPreferences.edit().putBoolean("FirstPlayPress", true).apply();
                    ivPlayAnimFrame.setVisibility(View.GONE);
                    ivPlayAnimFrame.clearAnimation();
                    playAnimationStarted = false;
                    playAnimationHandler.removeCallbacksAndMessages(null);
                }
            }
        });

        acceleratedButton = fullView.findViewById(R.id.accelerateButton);
        setToolbarButtonPosition(acceleratedButton, "btAccelerated", "btAccelerated2", metrics);

        acceleratedButton.setToggle();
        acceleratedButton.setOnClickListener(view -> {
            if (InvasionController.getInstance().getInvasionCount().size() == 0 && !paused && !(GameEngineController.getContext() instanceof Map3DActivity)) {
                CalendarController calendarController1 = CalendarController.getInstance();
                if (calendarController1.getGameTime().getIsDefeated() == 0) {
                    calendarController1.playGameWithSpeed(Constants.GAME_DAY_ACCELERATED);
                }
                calendarController1.setCheckedButton(R.id.accelerateButton);
                updateSpeedChecked(R.id.accelerateButton);
                if (isPlayBtnAnimation) {
                    sharedPreferences.edit().putBoolean("FirstPlayPress", true).apply();
                    ivPlayAnimFrame.setVisibility(View.GONE);
                    ivPlayAnimFrame.clearAnimation();
                    playAnimationStarted = false;
                    playAnimationHandler.removeCallbacksAndMessages(null);
                }
            }
        });

        // The checked speed button mirrors the calendar's saved choice; anything other than normal
        // or accelerated shows pause.
        if(calendarController.getCheckedButton() == R.id.accelerateButton) {
            pauseButton.setChecked(false);
            normalButton.setChecked(false);
            acceleratedButton.setChecked(true);
        }else if(calendarController.getCheckedButton() == R.id.playButton) {
            pauseButton.setChecked(false);
            normalButton.setChecked(true);
            acceleratedButton.setChecked(false);
        }else {
            pauseButton.setChecked(true);
            normalButton.setChecked(false);
            acceleratedButton.setChecked(false);
        }

        phDate = fullView.findViewById(R.id.phDate);
        ((ConstraintLayout.LayoutParams)phDate.getLayoutParams()).setMargins(0, metrics.getMetrics("phDate").top, 0, 0);
        phDate.setBackground(new BitmapDrawable(getResources(), metrics.getBitmap("phDate")));

        phFlag = fullView.findViewById(R.id.phFlag);
        ((ConstraintLayout.LayoutParams)phFlag.getLayoutParams()).setMargins(0, metrics.getMetrics("phFlag").top, 0, 0);
        phFlag.setBackground(new BitmapDrawable(getResources(), metrics.getBitmap("phFlag")));

        emblemBack = fullView.findViewById(R.id.emblemBack);
        emblemBack.setImageBitmap(metrics.getBitmap("emblemBack"));

        emblemLarge = fullView.findViewById(R.id.emblemLarge);
        updateEmblem();

        // Touches outside the round emblem are consumed so they don't trigger the click
        emblemBack.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Consumes ACTION_DOWN outside the circle inscribed in the view, so the square's
                // corners do not click. Example: a 100 by 100 view touched at 95, 95 gives 45² +
                // 45² = 4050 ≥ 2500, so the touch is consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KievanLog.main("L0G: 1");
                    float centerX = v.getWidth() / 2;
                    float centerY = v.getHeight() / 2;
                    return Math.pow(event.getX() - centerX, 2) + Math.pow(event.getY() - centerY, 2) >= Math.pow(centerX, 2);
                }

                return false;
            }
        });
        emblemBack.setOnClickListener(clickCountryFlag);

        newsView = fullView.findViewById(R.id.newsView);
        // The news ticker is 1/20 of the screen height tall and placed a quarter of the height
        // down.
        newsView.getLayoutParams().height = DisplayMetricsHelper.screenHeight / 20;
        ((ConstraintLayout.LayoutParams)newsView.getLayoutParams()).setMargins(0, DisplayMetricsHelper.screenHeight / 4, 0, 0);
        newsView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (isBandit) {
                    ((BaseActivity)GameEngineController.getContext()).openMap(banditTypeForNotification,false,null, -1);
                    banditTypeForNotification = null;
                }
            }
        });

        btToolbar = fullView.findViewById(R.id.btToolbar);
        toolbarShade = fullView.findViewById(R.id.toolbarShade);
        btToolbar.getLayoutParams().height = (int) (DisplayMetricsHelper.screenHeight * 0.04);
        Glide.with(this).load(R.drawable.bt_toolbar_open).into(btToolbar);

        backgroundView = fullView.findViewById(R.id.backgroundView);
        piratesInfluenceButton = fullView.findViewById(R.id.icPiratesInfluence);
        robbersInfluenceButton = fullView.findViewById(R.id.icRobbersInfluence);

        // The subclass layout is inflated only now, into the content area.
        getLayoutInflater().inflate(layoutResID, activityContent, true);

        btGemsGold = fullView.findViewById(R.id.btGemsGold);
        btPlayerResources = fullView.findViewById(R.id.btPlayerResources);

        btGemsGold.setToggle();
        btPlayerResources.setToggle();

        setToolbarButtonPosition(btGemsGold, "btGemsGold", "btGemsGold2", metrics);
        setToolbarButtonPosition(btPlayerResources, "btResources", "btResources2", metrics);
        // The side toolbar buttons mirror the calendar's saved choice.
        if (calendarController.getSideCheckedButton() == R.id.btPlayerResources) {
            btPlayerResources.setChecked(true);
            btGemsGold.setChecked(false);
        } else {
            btGemsGold.setChecked(true);
            btPlayerResources.setChecked(false);
        }


        pointerFirstCell = fullView.findViewById(R.id.toolPointRes);
        pointerSecondCell = fullView.findViewById(R.id.toolPointResTwo);
        pointerThirdCell = fullView.findViewById(R.id.toolPointResThree);

        countFirstCellConst = fullView.findViewById(R.id.toolTextRes);
        countSecondCell = fullView.findViewById(R.id.toolTextResTwo);
        countThirdCell = fullView.findViewById(R.id.toolTextResThree);

        resourceFirstCell = fullView.findViewById(R.id.toolIconRes);
        resourceSecondCell = fullView.findViewById(R.id.toolIconResTwo);
        resourceThirdCell = fullView.findViewById(R.id.toolIconResThree);

        fullView.findViewById(R.id.clickFirstCell).setOnClickListener(this);
        fullView.findViewById(R.id.clickSecondCell).setOnClickListener(this);
        fullView.findViewById(R.id.clickThreeCell).setOnClickListener(this);
        btGemsGold.setOnClickListener(this);
        btPlayerResources.setOnClickListener(this);

        // Cell count labels get margins in fractions of the screen width.
        countFirstCellConst.getLayoutParams().height = metrics.getMetrics("phGems").height;
        ((ConstraintLayout.LayoutParams) countFirstCellConst.getLayoutParams()).setMargins(
                DisplayMetricsHelper.getScreenWidth() / 13,
                metrics.getMetrics("phGems").top,
                DisplayMetricsHelper.getScreenWidth() / 19,
                0);

        ((ConstraintLayout.LayoutParams) countSecondCell.getLayoutParams()).setMarginStart(DisplayMetricsHelper.getScreenWidth() / 16);
        ((ConstraintLayout.LayoutParams) countSecondCell.getLayoutParams()).setMarginEnd(DisplayMetricsHelper.getScreenWidth() / 17);


        ((ConstraintLayout.LayoutParams) countThirdCell.getLayoutParams()).setMarginStart(DisplayMetricsHelper.getScreenWidth() / 17);
        ((ConstraintLayout.LayoutParams) countThirdCell.getLayoutParams()).setMarginEnd(DisplayMetricsHelper.getScreenWidth() / 15);

        icCountryInfo = fullView.findViewById(R.id.icCountryInfo);
        icCountryInfo.setOnClickListener(clickCountryFlag);

        ivPlayAnimFrame = fullView.findViewById(R.id.playButtonAnimation);

        // The frame becomes the content view. Touch stays blocked until initTutorial enables it.
        super.setContentView(fullView);
        activityContent.invalidate();
        activityContent.setVisibility(View.VISIBLE);
        InteractiveController.getInstance().setUiLoaded(false);
        disableClicks();
        initTutorialTries = 0;
        initTutorial();
    }

    protected void showCloudSave() {

        // Opens the snapshot picker with add and delete allowed and at most 3 snapshots. The cover
        // is whatever getScreenShot already held. Opening it also counts toward the SAVE_GAME
        // mission.
        GoogleSignInAccount googleSignInAccount = GameServicesController.getInstance().getGoogleSignInAccount();
        if (googleSignInAccount == null) {
            KievanLog.main("BaseActivity -> showCloudSave() ERROR googleSignInAccount is NULL! Aborting and signing out.");
            signOut();
            return;
        }
        CalendarController.getInstance().setCheckedButton(R.id.pauseButton);
        coverImage = getScreenShot();
        Task<Intent> intentTask = Games.getSnapshotsClient(this, googleSignInAccount)
                .getSelectSnapshotIntent(getString(R.string.saved_games), true, true, 3);

        intentTask.addOnSuccessListener(intent -> {
            startActivityForResult(intent, Constants.RC_SAVED_GAMES);
            MissionsController.getController().checkMissionForCompletion(MissionType.SAVE_GAME,
                    MissionType.SAVE_GAME.toString(), 1);
        }).addOnFailureListener(e -> {
            KievanLog.google("BaseActivity -> showCloud() -> failure, error: " + e.getMessage());
            // Messages containing "Not signed in" or "4" count as sign-in problems: a signed-in
            // player is signed out and asked to sign in again, otherwise the error dialog shows.
            // Other failures sign out a signed-in player.
            if (e.getMessage().contains("Not signed in") || e.getMessage().contains("4")) {
                if (GameServicesController.getInstance().checkIfSignedIn(BaseActivity.this)) {
                    signOut();
                    showSignIDialog(0);
                } else {
                    showSignInErrorDialog();
                }
            } else {
                KievanLog.google("Google Api other ERROR: " + e.getMessage());
                if (GameServicesController.getInstance().checkIfSignedIn(BaseActivity.this))
                    signOut();
            }
        });
    }

    @Override
    public void startSignInFromMenu() {
        startSignInIntent();
    }

    @Override
    public void showAchievementsFromMenu() {
        if (!GameServicesController.getInstance().checkIfSignedIn(this)) {
            showSignIDialog(0);
        } else {
            showAchievements();
        }
    }

    @Override
    public void showCloudSaveFromMenu() {
        KievanLog.main("BaseActivity -> showCloudSaveFromMenu()");
        // The cloud picker opens only from MainActivity. A 3D screen goes back first and leaves
        // showCloudSave set for the next onResume; other screens return to MainActivity with
        // CloudLoad.
        showCloudSave = false;
        if (!GameServicesController.getInstance().checkIfSignedIn(this)) {

            showSignIDialog(0);

        } else {
            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                if (GameEngineController.getContext() instanceof BaseGdxActivity) {
                    onBackPressed();
                    showCloudSave = true;
                } else {
                    Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                    intent1.putExtra("CloudLoad", true);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                }

            } else {
                showCloudSave();
                fullView.requestLayout();
            }
        }
    }

    @Override
    public void showLeaderBoardsFromMenu() {
        // Scores are submitted before the leaderboard opens. leaderboardIsShown makes onResume
        // resume the calendar later.
        if (!GameServicesController.getInstance().checkIfSignedIn(this)) {
            showSignIDialog(R.string.tip_log_in_to_google_to_view_rating);
        } else {
            submitHighScore();
            leaderboardIsShown = true;
            showLeaderboard(getString(R.string.leaderboards_income_id), true);
        }
    }

    public void showLeaderboard(String leaderboardID, boolean immediately) {

        // immediately selects the time span passed to getLeaderboardIntent: 2 is all time and 0 is
        // daily in LeaderboardVariant. Without a leaderboards client the player is signed out and
        // asked to sign in.
        LeaderboardsClient leaderboardsClient = GameServicesController.getInstance().getLeaderboardsClient();
        if (leaderboardsClient != null) {
            Task<Intent> intentTask =
                    leaderboardsClient.getLeaderboardIntent(leaderboardID, immediately ? 2 : 0);

            intentTask.addOnSuccessListener(intent -> {
                KievanLog.google("BaseActivity -> showLeaderBoard() -> success");
                startActivityForResult(intent, Constants.RC_LEADERBOARD_UI);
            }).addOnFailureListener(e -> {
                KievanLog.google("BaseActivity -> showLeaderBoard() -> failure, error: " + e.getMessage());
                if (e.getMessage().contains("Not signed in") || e.getMessage().contains("4")) {
                    if (GameServicesController.getInstance().checkIfSignedIn(BaseActivity.this)) {
                        signOut();
                        showSignIDialog(R.string.tip_log_in_to_google_to_view_rating);
                    } else {
                        showSignInErrorDialog();
                    }
                } else {
                    KievanLog.google("Google Api other ERROR: " + e.getMessage());
                    if (GameServicesController.getInstance().checkIfSignedIn(BaseActivity.this))
                        signOut();
                }
            }).addOnCompleteListener(task -> {
                KievanLog.google("BaseActivity -> showLeaderBoard() -> complete");
            });

        } else {
            signOut();
            showSignIDialog(R.string.tip_log_in_to_google_to_view_rating);
        }
    }

    @Override
    public void showRestartGameDialog(int lastSpeed) {
        // Confirm is ignored during a restart. Otherwise it resets the speed and toolbar, then
        // restarts in place on MainActivity, or clears the back stack and returns there with
        // Restart. Cancel enables touch again. The callNoBeforeDismiss keys are passed on to the
        // dialog.
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                new BundleUtil()
                        .mes(R.string.description_progress_will_be_deleted_with_gold_and_gems)
                        .confirm(StorageListener.put(() -> {
                            if (GameEngineController.isRestartInProcess()) {
                                return;
                            }
                            CalendarController.getInstance().setLastSpeed(R.id.pauseButton);
                            CalendarController.getInstance().setSideCheckedButton(R.id.btGemsGold);
                            GameEngineController.setMainToolBarIsVisible(true);
                            KievanLog.user("RestartGameDialog -> user chosen Yes");
                            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                                GameEngineController.clearBackStack();
                                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                                intent1.putExtra("Restart", true);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                                sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();
                            } else {
                                restartGame(false);
                            }
                        }))
                        .negate(StorageListener.put(this::enableClicks))
                        .put("callNoBeforeDismiss", true)
                        .put("callNoBeforeDismissOutside", true)
                        .get());
    }

    public void setMarginsToZero() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) activityContent.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
    }

    public void setToolbarButtonPosition(CustomShapeButton button, String type, String typeActive, DisplayMetricsHelper displayMetricsHelper) {
        // Places a toolbar button at its metrics position and gives it bitmaps for the normal and
        // active states.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) button.getLayoutParams();
        layoutParams.setMargins(
                displayMetricsHelper.getMetrics(type).left,
                displayMetricsHelper.getMetrics(type).top,
                0,
                0
        );
        button.setBitmapNormal(new BitmapDrawable(getResources(), displayMetricsHelper.getBitmap(type)));
        button.setBitmapActive(new BitmapDrawable(getResources(), displayMetricsHelper.getBitmap(typeActive)));
    }

    public void setToolbarIcon(View view, int sizePixels, int rightMargin) {
        // Makes the icon square with a right margin; clicks go to onClick.
        view.getLayoutParams().width = sizePixels;
        view.getLayoutParams().height = sizePixels;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(0, 0, rightMargin, 0);
        view.setOnClickListener(this);
    }

    public void setToolbarIconClick(View view, String type, DisplayMetricsHelper displayMetricsHelper) {
        // Width and left margin come from the named metrics; clicks go to onClick.
        view.getLayoutParams().width = displayMetricsHelper.getMetrics(type).width;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(
                displayMetricsHelper.getMetrics(type).left,
                0,
                0,
                0);
        view.setOnClickListener(this);
    }

    @Override
    public void showChangeCountryDialog(int lastSpeed) {
        Bundle bundle = new Bundle();
        bundle.putInt("LastSpeed", lastSpeed);
        FragmentManager fragmentManager = getSupportFragmentManager();
        PlayerCountrySelectDialog fragment = new PlayerCountrySelectDialog();
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "chooseCountry");
    }

    public void toggleAddToolbar() {
        // Switches to the resource cells: gold and gems is re-enabled, the pointers and first
        // count are shown, and the choice is saved.
        btGemsGold.setEnabled(true);
        btGemsGold.setChecked(false);
        btPlayerResources.setChecked(true);
        toolbarGroup.setImageResource(R.drawable.toolbar_add);
        toolbarGoldGemsVisibility(View.GONE);
        pointerFirstCell.setVisibility(View.VISIBLE);
        pointerSecondCell.setVisibility(View.VISIBLE);
        pointerThirdCell.setVisibility(View.VISIBLE);
        countFirstCellConst.setVisibility(View.VISIBLE);

        GameEngineController.setMainToolBarIsVisible(false);
        CalendarController.getInstance().setSideCheckedButton(R.id.btPlayerResources);
    }

    public void startCloudAnimation(RewardingVideoAdType rewardType) {
        // Single rewards show +1000 on the budget, constant ones +40 on growth, and gems +30.
        switch (rewardType) {
            case SINGLE:
                startCloudAnimation(true, false, 1000);
                break;
            case CONSTANT:
                startCloudAnimation(false, false, 40);
                break;
            case GEMS:
                startCloudAnimation(false, true, 30);
                break;
        }
    }

    public synchronized void startCloudAnimation(boolean onlyPH, boolean animGems, long textCount) {
        // Skipped when the 3D toolbar is closed or invasions are pending. The gifs are created
        // once. The amount appears after 700 ms and hides at 1600 ms, when the toolbar switch is
        // undone. Example: CONSTANT blanks the budget and shows +40 as growth.
        if (toolbarGdxClosed) return;
        if (InvasionController.getInstance().getInvasionCount().size() > 0) return;
        if (GameEngineController.isMainToolBarIsVisible() && showCloud <= 0) {
            showCloud--;
        } else {
            btGemsGold.callOnClick();
            showCloud++;
        }

        if (phMoneyAnimation == null || phGemsAnimation == null) {
            try {
                phMoneyAnimation = new GifDrawable(getResources(), R.drawable.bg_cloud_anim);
                phGemsAnimation = new GifDrawable(getResources(), R.drawable.bg_cloud_anim);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        if (animGems) {
            phAnimationGems.setImageDrawable(phMoneyAnimation);
            startAnimationOne(phMoneyAnimation);
            phBudgetGems.setText(String.format("+%s", String.valueOf(textCount)));
        } else {
            phAnimationGold.setImageDrawable(phGemsAnimation);
            startAnimationOne(phGemsAnimation);
            if (onlyPH) {
                phBudget.setText(String.format("+%s", String.valueOf(textCount)));
                phBudgetGrowth.setVisibility(View.GONE);
            } else {
                phBudget.setText("            ");
                phBudgetGrowth.setText(String.format("+%s", String.valueOf(textCount)));
                phBudgetGrowth.setVisibility(View.VISIBLE);
            }
        }

        TimerController.postDelayed(() -> {
            if (animGems)
                phAnimationLayoutGems.setVisibility(View.VISIBLE);
            else
                phAnimationLayout.setVisibility(View.VISIBLE);
        }, 700);

        TimerController.postDelayed(() -> {
            if (animGems)
                phAnimationLayoutGems.setVisibility(View.GONE);
            else
                phAnimationLayout.setVisibility(View.GONE);

            runBackToSelectedToolBar();

        }, 1600);
    }

    public void stopAnimation(GifDrawable gifDrawable) {
        // Stops the gif and resets its loop count.
        gifDrawable.setLoopCount(0);
        gifDrawable.stop();
    }

    public void startAnimationOne(GifDrawable gifDrawable) {
        // Plays once, starting from the frame saved in indexFrame.
        int indexFrame = GameEngineController.getShared().getInt("indexFrame", 0);
        gifDrawable.seekToFrame(indexFrame);
        gifDrawable.start();
        gifDrawable.setLoopCount(1);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every navigation blocks touch. If the country info dialog is closing, the calendar
        // resumes too.
        GameEngineController.disableClicks();
        if (PlayerCountryInfoDialog.isCloseDialog) CalendarController.getInstance().resumeGame();
        super.startActivity(intent);
    }

    public void startMissionsButtonAnimation() {
        // Skipped on the missions screen. The cloud gif hides when its loop ends.
        if (this instanceof MissionsActivity) return;
        GameEngineController.runOnUiThread(() -> {
            if (animationMissions) {
                gifMissionsImage.setVisibility(View.VISIBLE);
                startAnimationOne(gifMissionsAnimation);
                gifMissionsAnimation.addAnimationListener(loopNumber -> {
                    gifMissionsImage.setVisibility(View.GONE);
                });
            }
        });
    }

    public void startPlayBtnAnimation() {
        // Starts the hint only when FirstPlayPress is unset and no loop runs. Margins of 25 and 20
        // px place the frame.
        if (!sharedPreferences.getBoolean("FirstPlayPress", false) && !playAnimationStarted) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivPlayAnimFrame.getLayoutParams();
            layoutParams.setMargins(25, 0, 0, 20);
            ivPlayAnimFrame.setLayoutParams(layoutParams);
            ivPlayAnimFrame.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_play_button_shape));
            startPlayAnimation();
            isPlayBtnAnimation = true;
        }
    }

    public void submitHighScore() {

        KievanLog.google("Base Activity -> submitHighScore() -> started...");

        // Requires sign-in and loaded resources. Income is the budget growth truncated to a long
        // and capped at Long.MAX_VALUE; army is the military potential.
        if (!GameServicesController.getInstance().checkIfSignedIn(this)) {
            KievanLog.google("Base Activity -> submitHighScore() -> submission denied, user currently is not signed-in. To submit score user must sign-in first");
            return;
        }

        if (PlayerCountry.getInstance().getMainResources() == null) return;

        double scoreD = PlayerCountry.getInstance().getMainResources().getBudgetGrowth();

        long highScore;
        if (scoreD <= (double) Long.MAX_VALUE) {
            highScore = Long.valueOf(String.valueOf((long) scoreD));
        } else {
            highScore = Long.MAX_VALUE;
        }

        KievanLog.google("Base Activity -> submitHighScore() -> High Score is " + highScore);

        LeaderboardsClient leaderboardsClient = GameServicesController.getInstance().getLeaderboardsClient();
        if (leaderboardsClient != null) {
            leaderboardsClient.submitScoreImmediate(getString(R.string.leaderboards_income_id), highScore);
            long armyScore = PlayerCountry.getInstance().getMilitaryTotalPotential().longValue();
            leaderboardsClient.submitScoreImmediate(getString(R.string.leaderboards_army_id), armyScore);

            // daily production of all buildings valued at the current sell prices
            long production = 0;
            // Production sums amount × per-day output × sell price over domestic and fossil
            // buildings. += on a long truncates after each addition. Example: 3 buildings × 10 a
            // day × 2.5 = 75.
            TradeRatesFactory factory = new TradeRatesFactory();
            for (DomesticBuilding building : PlayerCountry.getInstance().getDomesticBuildings()) {
                production += building.getAmount() *
                        DomesticBuildFactory.costBuild(building.getType()).getPerDay() *
                        factory.getSellPriceForType(building.getType().toString()).doubleValue();
            }
            for (FossilBuilding building : PlayerCountry.getInstance().getFossilBuildings()) {
                production += building.getAmount() *
                        FossilBuildFactory.costBuild(building.getType()).getPerDay() *
                        factory.getSellPriceForType(building.getType().toString()).doubleValue();
            }

            leaderboardsClient.submitScoreImmediate(getString(R.string.leaderboards_production_id), production);

            long population = PlayerCountry.getInstance().getMainResources().getPopulation().longValue();
            leaderboardsClient.submitScoreImmediate(getString(R.string.leaderboards_population_id), population);
        } else {
            // Without a leaderboards client the player is signed out and asked to sign in.
            signOut();
            showSignIDialog(R.string.tip_log_in_to_google_to_view_rating);
        }
    }

    /**
     * Cloud load: waits for any running save, loads the game from the JSON, then releases the
     * flags and the dialog.
     */
    private class CloudLoadingRestartTask extends AsyncTask<JSONObject, Void, Void> {

        @Override
        protected Void doInBackground(JSONObject... params) {
            KievanLog.main("BaseActivity -> CloudLoadingRestartTask -> doInBackground()");

            // Polls once a second. Meanwhile the dialog climbs by one per second up to 10, unless
            // state is saved.
            boolean savingFinished = (saveThread == null || !saveThread.isAlive());
            while (!savingFinished) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                savingFinished = (saveThread == null || !saveThread.isAlive());


                if (!savedInstanceStateDone && loadingDialog.getProgress() < 10) {
                    loadingDialog.updateProgressBar(loadingDialog.getProgress() + 1);
                }
            }

            // The bandit warning is cleared on the UI thread before loading.
            GameEngineController.runOnUiThread(BaseActivity.this::cancelNotification);

            gameController.loadGameFromCloud(new RestartLoadingListener() {
                @Override
                public void onLoadingProgressChanged(int progressChanged) {
                    KievanLog.main("BaseActivity -> CloudLoadingRestartTask -> progressChanged()");

                    if (!isCancelled() && !savedInstanceStateDone) {
                        loadingDialog.updateProgressBar(progressChanged);
                    }
                }

                @Override
                public void gameLoaded() {
                    // On load, a visible screen returns to MainActivity with CLEAR_TOP and the
                    // restart flag clears. After state was saved nothing happens here.
                    if (!isCancelled() && loadingDialog != null && !savedInstanceStateDone) {
                        KievanLog.main("BaseActivity -> CloudLoadingRestartTask -> gameLoaded, isCancelled == false");

                        if (loadingDialog != null) {
                            GameEngineController.setMainToolBarIsVisible(true);

                            KievanLog.main("BaseActivity -> CloudLoadingRestartTask -> gameLoaded, isCancelled == false, restartLoadingError == false");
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

            // The cloud flags clear, the dialog closes now or is queued for onResumeFragments, and
            // touch is enabled.
            gameController.setCloudRestartInProcess(false);
            sharedPreferences.edit().putBoolean("CloudRestartLoadingStatus", false).apply();

            if(!isCancelled() && loadingDialog != null && loadingDialog.getFragmentManager() != null) {
                if(!savedInstanceStateDone) {
                    loadingDialog.updateProgressBar(100);
                    loadingDialog.dismiss();
                } else {
                    pendingCloseDialogs.add(loadingDialog);
                }
            }
            enableClicks();
        }
    }

    public void toolbarCellClick(ImageView pointer, View componentViewText, int xOff) {
        // Toggles the popup under the cell. Closing resets all pointers to -1; opening anchors it
        // at the cell's bottom with the given x offset and turns the tapped pointer up.
        createPopupWindow();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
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
        // An outside tap away from the cell closes the popup and flips the pointer. A tap on the
        // cell itself is consumed here, so the cell's own click closes the popup instead.
        popupWindow.setTouchInterceptor((v, event) -> {
            Rect rect = new Rect();
            componentViewText.getGlobalVisibleRect(rect);
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE && popupWindow.isShowing()) {
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    popupWindow.dismiss();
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

    public void toolbarGoldGemsVisibility(int id) {
        // Shows or hides the gold, gems, population and rating tiles together.
        phLayoutPopulationConst.setVisibility(id);
        imgMoney.setVisibility(id);
        imgGems.setVisibility(id);
        imgPopulation.setVisibility(id);
        imgRating.setVisibility(id);
    }

    public void updateTimerText() {
        // With a trusted clock, now is the current time, and a missing tomorrow defaults to now
        // plus a day minus a minute. A gap of exactly 24 hours shows 23:59. Example: 5,400,000 ms
        // shows 01:30.
        if (!CalendarController.getInstance().isErrorTime) {
            CalendarController.getInstance().now = new GregorianCalendar();
            if (CalendarController.getInstance().tomorrow == null) {
                CalendarController.getInstance().tomorrow = CalendarController.getInstance().now;
                CalendarController.getInstance().tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                CalendarController.getInstance().tomorrow.add(Calendar.MINUTE, -1);
            }
        }

        long millis = CalendarController.getInstance().tomorrow.getTime().getTime() - CalendarController.getInstance().now.getTime().getTime();
        long hours = millis / (60 * 60 * 1000);
        long minutes = (millis % (60 * 60 * 1000)) / (60 * 1000);
        if (hours == 24) {
            hours = 23;
            minutes = 59;
        }
        String h;
        String m;
        // Expired: the come-back info dialog is removed and the countdown hidden.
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

    public void updateCalendarView(final String text) {
        // Redraws the date and speed buttons on the UI thread. Skipped during restarts or before
        // the frame exists.
        if (!GameEngineController.isRestartInProcess()
                && !GameEngineController.isControllerRestarted()
                && fullView != null) {
            runOnUiThread(() -> {
                updateSpeedChecked(CalendarController.getInstance().getCheckedButton());
                phDate.setText(text);
            });
        }
    }

    public void updateAddingToolbarAdapter() {
        // Runs only while the resource cells are shown, posted through the list view.
        if (adapter != null && !GameEngineController.isMainToolBarIsVisible()) {
            recyclerPopup.post(() -> adapter.notifyDataSetChanged());
        }
    }

    public void updateSpeedChecked(final int id) {
        // A no-tap period forces pause. Play and accelerate keep their state while invasions are
        // pending.
        int idChecked = id;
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

    public void updateGameSpeed(int id) {
        // Applies a speed again by clicking its button, so the listeners' guards apply.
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

    public void updateEmblem() {
        Bitmap emblemBitmap = ResByName.countryEmblemById(PlayerCountry.getInstance().getId());
        emblemLarge.setImageBitmap(emblemBitmap);
    }

    public void updateMessagesButton() {
        // Urgent outranks unread, which outranks empty.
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

    public void updateGemsUI() {
        if (isToolbarNotUpdate()) {
            return;
        }

        BaseActivity.this.runOnUiThread(() -> NumberHelp.set(phGems, PlayerCountry.getInstance().getResourcesByType(IndustryType.GEMS)));
    }

    public void updateRating() {
        runOnUiThread(this::updateRatingUI);
    }

    public void updateRatingUI() {
        // The rating is rounded to the nearest whole number. 10 to 29 shows dark red; below 10 the
        // timer blinks it between dark red and white; 30 and above shows white. Example: 9.6
        // rounds to 10, so it is dark red and steady.
        if (isToolbarNotUpdate()) {
            return;
        }
        long rating = Math.round(PlayerCountry.getInstance().getMainResources().getRating());
        phRating.setText(String.valueOf(rating));
        if (rating < 30 && rating >= 10) {
            phRating.setTextColor(getResources().getColor(R.color.colorDarkRed));
            TimerController.getInstance().cancelUpdateRatingDown();
        } else if (rating < 10) {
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

    public void updateMissionsButton() {
        // While the cloud gif plays, the circle update waits 1000 ms.
        if (missionsText != null) {
            GameEngineController.runOnUiThread(() -> missionsText.setText(String.valueOf(MissionsController.getInstance().getAvailableMissionsAmount())));
        }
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

    public void updateMissionsAmount() {

        List<?> completeMissions = MissionsController.getInstance().getCompleteMissions();
        List<?> activeAchievement = MissionsController.getInstance().getActiveAchievement();

        GameEngineController.runOnUiThread(() -> {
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

    public void updateResourcesToolbar() {
        if (CalendarController.getInstance().getSideCheckedButton() == R.id.btPlayerResources) {
            toggleAddToolbar();
        } else {
            toggleMainToolbar();
        }
    }

    public void updateSelectedAdditionalToolbar() {
        // Cells update only while the resource cells are shown and no restart runs.
        if (!GameEngineController.isRestartInProcess() && !GameEngineController.isMainToolBarIsVisible()) {
            updateSelectToolbar(1, countFirstCellConst, resourceFirstCell);
            updateSelectToolbar(2, countSecondCell, resourceSecondCell);
            updateSelectToolbar(3, countThirdCell, resourceThirdCell);
        }
    }

    public void updateSelectToolbar(int number, OpenSansTextView countCell, ImageView imgResource) {
        // Rounded HALF_UP to whole numbers; the icon comes from the resource's name.
        Enum<?> resType = UserSettingsController.getResToolbar(number);
        NumberHelp.set(countCell, PlayerCountry.getInstance().getResourcesByType(resType), 0, RoundingMode.HALF_UP);
        int resource = IconFactory.getResourceTrade(resType.name());
        imgResource.setImageResource(resource);
    }

    public void tutorialClosed() {
        // After the tutorial, explicit sign-in is offered once (GoogleSignInTried), and the
        // sell-out start date is created.
        if (!sharedPreferences.getBoolean("GoogleSignInTried", false)) {
            if (!GameServicesController.getInstance().checkIfSignedIn(this)) {
                startSignInIntent();
            }
            sharedPreferences.edit().putBoolean("GoogleSignInTried", true).apply();
        }
        SellOutInfoController.createFirstStartDate();
    }

    public void tutorialBackgroundRestartWindow() {
        // Called from onStop. With no screen started and no back press, settings close. An
        // unfocused window then means background: the game is saved and, except on the 3D map
        // during a war end, a timer restart is flagged for the return. Past tutorial step 1 the
        // process exits.
        if (!BaseActivity.this.isBackPressed && BaseActivity.isStartOpen == 0) {
            UserSettingsController.close();
            if (!BaseActivity.isWindowFocused) {
                saveGame(true, true);
                if (!(this instanceof Map3DActivity) || InvasionController.getInstance().getCurrentWarEnd() == null) {
                    SellOutInfoController.getInstance().timerRestart = true;
                }
                if (InteractiveController.getInstance().getStep() > 1) {
                    finishAffinity();
                    Process.myPid();
                    System.exit(1);
                }
            }
        }
    }

    private class LoadingRestartTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Marks the tutorial UI as not loaded, and shows the loading dialog or queues it with
            // its tag when state is saved.
            KievanLog.main("BaseActivity -> LoadingRestartTask -> onPreExecute()");
            super.onPreExecute();
            InteractiveController.getInstance().setUiLoaded(false);
            if (!savedInstanceStateDone) {
                loadingDialog.show(getSupportFragmentManager(), "loading-dialog");
            } else {
                pendingDialogs.add(loadingDialog);
                pendingDialogTags.put(loadingDialog, "loading-dialog");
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
                // Meanwhile progress climbs by one per second up to 20.
                if (loadingDialog.getProgress() < 20) {
                    int progress = loadingDialog.getProgress() + 1;
                    loadingDialog.updateProgressBar(progress);
                }
            }
            gameController.restartGame(new RestartLoadingListener() {
                @Override
                public void gameLoaded() {
                    // Cancelled runs do nothing. On load, the restart flag clears and MainActivity
                    // starts from the dialog's context, or from the engine's when the dialog has
                    // none. After state was saved nothing happens here.
                    if(isCancelled()) return;
                    if (loadingDialog != null && !savedInstanceStateDone) {
                        KievanLog.main("BaseActivity -> LoadingRestartTask -> gameLoaded, isCancelled == false");
                        Context context;
                        if (loadingDialog.getContext() == null) {
                            // Fall back to the engine's context when the dialog has none
                            context = GameEngineController.getContext();
                        } else {
                            context = loadingDialog.getContext();
                        }
                        gameController.setRestartInProcess(false);
                        if (loadingDialog != null && context != null) {
                            clearPendingDialogs();
                            KievanLog.main("BaseActivity -> LoadingRestartTask -> gameLoaded, isCancelled == false, restartLoadingError == false");
                            gameController.setRestartInProcess(false);
                            sharedPreferences.edit().putBoolean("NewGameLoadingStatus", false).apply();

                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    }
                }

                @Override
                public void onLoadingProgressChanged(int progress) {
                    KievanLog.main("BaseActivity -> LoadingRestartTask -> progressChanged() " + progress);
                    if (!isCancelled() && !savedInstanceStateDone) {
                        KievanLog.main("BaseActivity -> LoadingRestartTask -> applying progress");
                        loadingDialog.updateProgressBar(progress);
                    }
                }

                @Override
                public void addProgress(int progress) {
                    if(isCancelled()) return;
                    // Adds to the current progress.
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
            // Closes or queues the dialog, runs pending database updates and enables touch.
            if (loadingDialog != null && loadingDialog.getFragmentManager() != null) {
                if (!savedInstanceStateDone) {
                    loadingDialog.updateProgressBar(100);
                    loadingDialog.dismiss();
                } else {
                    pendingCloseDialogs.add(loadingDialog);
                    KievanLog.main("BaseActivity -> LoadingRestartTask -> onPostExecute() Adding loading dialog to pendingCloseDialogs...");
                }
            }
            GameEngineController.executeUpdateToDB();
            enableClicks();
        }
    }

    private class CloudLoadingSaveTask extends AsyncTask<Context, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog created in onActivityResult is shown before the background work starts.
            loadingCloudSaveDialog.show(getSupportFragmentManager(), "saveDialog");
            loadingCloudSaveDialog.updateProgressBar(0);
        }

        @Override
        protected Void doInBackground(Context... params) {
            KievanLog.main("BaseActivity -> CloudLoadingSaveTask -> doInBackground()");
            // Waits 1500 ms only when no game-state update is running, then saves with the cover
            // image.
            if (!GameEngineController.getInstance().isUpdatingGameState()) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            SnapshotsClient mSnapshotsClient = Games.getSnapshotsClient(params[0], GameServicesController.getInstance().getGoogleSignInAccount());
            GoogleCloudSave.getInstance().save(mSnapshotsClient, coverImage, new SaveGameManager.OnSaveResult() {
                @Override
                public void onSaveSuccess() {
                    KievanLog.main("BaseActivity -> CloudLoadingSaveTask -> onSaveSuccess()");
                    // | evaluates all three checks. Success fills the bar and plays the result
                    // animation; failure swaps the dialog for the failure dialog. After state is
                    // saved, both queue the dialog for closing instead.
                    if (isCancelled() | loadingCloudSaveDialog == null | fragmentManager == null) return;
                    if (!savedInstanceStateDone) {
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
            // Queued for closing when state was saved.
            if (savedInstanceStateDone && loadingCloudSaveDialog != null) {
                pendingCloseDialogs.add(loadingCloudSaveDialog);
            }
        }
    }
}
