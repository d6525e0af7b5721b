package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BanditsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CampaignsViewController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.NewsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.EndGameOptionsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.GameOverDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LoadingDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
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
import com.garvavo.alternativehistory20tgcentury.premium.utils.LocaleManager;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import java.util.List;
import pl.droidsonroids.gif.GifImageView;

public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged, PopulationUpdated,
        MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated, ParleyWarUpdated {

    public ImageView backButton;
    public ImageView btToolbar;
    protected ImageView notificationButton;
    protected ImageView messagesButton;
    protected ImageView missionsButton;
    protected OpenSansTextView parleyText;
    protected OpenSansTextView missionsText;
    protected LoadingDialog loadingDialog;
    protected InterceptorLayout fullView;
    public FragmentManager fragmentManager;
    private GameEngineController gameController;
    protected FrameLayout activityContent;
    protected SharedPreferences sharedPreferences;
    protected ImageView pointerFirstCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerThirdCell;
    public static boolean disabledClick = false;
    public static boolean isBandit = false;
    protected PopupWindow popupWindow;
    protected ImageView parleyButton;
    protected ImageView missionsCircle;
    private ImageView mapButton;
    private ImageView comesBack;
    private GifImageView sellOutButton;
    private OpenSansTextView timeLeft;
    private OpenSansTextView sellOutTime;

    private List<DialogFragment> pendingDialogs;

    private ImageView piratesInfluenceButton;
    private ImageView robbersInfluenceButton;
    public static BanditType banditTypeForNotification;
    private Bitmap coverImage;
    private static String timeLeftValue;
    protected int initTutorialTries;
    public boolean paused = true;

    @Override
    public void bigResearchUpdated(BigResearchType bigResearchType) {
        runOnUiThread(this::updateResearchUI);
    }

    public void cancelNotification() {
        deleteNotificationView();
        restoreEmblem();
        // Clearing the static type stops later screens from showing a bandit notification that was
        // already cancelled.
        banditTypeForNotification = null;
        TimerController.getInstance().setRobbersNotificationShow(false);
    }

    public void changeImageMilitaryButton(int drawableId) {
        // The image is not changed while the activity is paused, which also covers the window
        // before the views exist.
        if (!paused && notificationButton != null) {
            notificationButton.setImageResource(drawableId);
        }
    }

    protected void changeLocale(String localLanguage) {
        LocaleManager.changeLocale(localLanguage);
        Intent intent = getIntent();
        // These extras mark the restarted activity as coming from a language change; only their
        // presence is set, with empty values.
        intent.putExtra("ChangeLocale", "");
        intent.putExtra("AfterLocale", "");
        // The activity is finished and started again so its views are inflated with the new
        // locale.
        finish();
        startActivity(intent);
        onNewsUpdated();
    }

    public void checkBanditsInfluence() {
        runOnUiThread(() -> {
            if (BanditsController.getInstance().isPiratesHaveInfluence()) {
                piratesInfluenceButton.setVisibility(View.VISIBLE);
                piratesInfluenceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KievanLog.user("BaseActivity -> notifyBanditsHaveAppeared -> piratesInfluenceButton if");
                    }
                });
            } else {
                piratesInfluenceButton.setVisibility(View.GONE);
                piratesInfluenceButton.setOnClickListener(null);
            }

            if (BanditsController.getInstance().isRobbersHaveInfluence()) {
                robbersInfluenceButton.setVisibility(View.VISIBLE);
                robbersInfluenceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KievanLog.user("BaseActivity -> notifyBanditsHaveAppeared -> robbersInfluenceButton if");
                    }
                });
            } else {
                robbersInfluenceButton.setVisibility(View.GONE);
                robbersInfluenceButton.setOnClickListener(null);
            }
        });
    }

    public void checkOnIdeologyVictory() {
        // The stored flag makes each victory dialog fire at most once per saved game, even though
        // the check runs again on later updates.
        if (sharedPreferences.getBoolean("IdeologyVictory", false)) {
            return;
        }

        IdeologyType playerIdeologyType = IdeologyController.getInstance().getIdeology().getCurrentIdeology();
        //если пора считает пока все остальные страны тоже не окажутся такой же идеологии
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            // An empty country list passes this loop, so then only the annexed countries decide
            // the outcome.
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
        // The flag is read from sharedPreferences but written through
        // GameEngineController.getShared(); both must refer to the same preferences or the dialog
        // will repeat.
        GameEngineController.getShared().edit().putBoolean("IdeologyVictory", true).apply();
    }

    public void checkOnMilitaryVictory() {
        if (sharedPreferences.getBoolean("MilitaryVictory", false)) {
            return;
        }

        List<Country> countries = CountriesController.getInstance().getCountryNonSort();
        // Any country still listed as independent means there is no military victory yet.
        if (countries.size() > 0) return;

        //если есть не захваченная страна, выход
        List<AnnexedCountry> annexedCountriesList = AnnexationController.getInstance().getAnnexedCountries();
        for (AnnexedCountry country : annexedCountriesList) {
            // Countries annexed by anyone other than the player also block the victory.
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
            // Every colony must be both colonized and of the player's religion; a single
            // uncolonized colony blocks the religious victory.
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
        if (pendingDialogs != null) {
            pendingDialogs.clear();
        }
    }

    public void destroyAnotherInstantDialog() {
        destroyOpenDialog(EventType.INSTANT_BUILD);
        destroyOpenDialog(EventType.CANCEL_BUILD);
        destroyOpenDialog(EventType.BUILD_CONSTRUCTION);
        destroyOpenDialog(EventType.ARMY_BUILD_CONSTRUCTION);
        destroyOpenDialog(EventType.DRAFT_PEASANTS);
        destroyOpenDialog(EventType.DISMISS_ARMY);
    }

    public void destroyOpenDialog(EventType type) {
        // Dialogs are looked up by the String form of their EventType, so they must be shown with
        // that same tag; the cast fails if a fragment that is not a BaseDialog holds the tag.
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
        disabledClick = true;
        // FLAG_NOT_TOUCHABLE blocks all touch input on the window; the static disabledClick
        // mirrors it for code that checks the flag instead.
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
            // Fragments that are not added are skipped entirely, including their child managers.
            if (fragment.isAdded()) {
                // The game over dialog is kept so the player cannot lose the end screen when other
                // dialogs are cleared.
                if (fragment instanceof DialogFragment && !(fragment instanceof GameOverDialog)) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
                // Recurses into every added fragment, so dialogs opened from nested fragments are
                // also dismissed.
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
        enableClicks();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        gameController.setRestartInProcess(false);
        gameController.setCloudRestartInProcess(false);
        // Both persisted restart flags are cleared, so a later launch does not resume a restart
        // that has already ended.
        sharedPreferences.edit().putBoolean("RestartLoadingStatus", false).apply();
        sharedPreferences.edit().putBoolean("CloudRestartLoadingStatus", false).apply();
    }

    @Override
    public void finish() {
        super.finish();
        KievanLog.main("BaseActivity -> finish()");
    }

    public void gameEnded() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        CalendarController.getInstance().stopGame();
        EndGameOptionsDialog dialog = new EndGameOptionsDialog();
        // Guards against stacking a second end dialog when gameEnded is called again; the game is
        // stopped either way.
        if (supportFragmentManager.findFragmentByTag("endDialog") == null) {
            dialog.show(supportFragmentManager, "endDialog");
        }
    }

    public FrameLayout getActivityContent() {
        return activityContent;
    }

    // The capture happens on the next layout pass; the image returned is the one from the previous capture
    public Bitmap getScreenShot() {
        View root = getWindow().getDecorView().getRootView();
        if (root == null) {
            return null;
        }
        // The listener only fires on a later layout pass, so this call returns whatever coverImage
        // held before, or null on the first call; the fresh capture is seen only by the next
        // caller.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    Bitmap screen = Bitmap.createBitmap(DisplayMetricsHelper.getScreenWidth(),
                            DisplayMetricsHelper.getScreenHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(screen);
                    // Forces the root to full screen size before drawing, so the bitmap matches
                    // the size passed to createBitmap even if the root was measured smaller.
                    root.layout(0, 0, DisplayMetricsHelper.getScreenWidth(), DisplayMetricsHelper.getScreenHeight());
                    root.draw(canvas);
                    // top third of the screen, scaled down by half
                    Bitmap topPart = Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight() / 3);
                    coverImage = Bitmap.createScaledBitmap(topPart, topPart.getWidth() / 2,
                            topPart.getHeight() / 2, false);
                    // The listener removes itself only after a successful capture; if creating or
                    // scaling the bitmap throws, it stays registered and runs again on every later
                    // layout pass.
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
        saveStateAnimateMilitaryAnimate();
        notificationButton.setVisibility(View.INVISIBLE);
    }

    public void hideParleyButton() {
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
        TimerController.postDelayed(() -> {
            InteractiveController.getInstance().uiLoaded((ViewGroup) fullView.findViewById(R.id.activity_container));
            HighlightController.getInstance().setParentRoot((ViewGroup) fullView.findViewById(R.id.activity_container));
            initTutorialTries++;
            // Retries while the tutorial UI has not reported itself loaded, at most three more
            // times; after that it gives up and goes on to re-enable clicks anyway.
            if (!InteractiveController.getInstance().isUiLoaded() && initTutorialTries <= 3) {
                initTutorial();
            } else if (!GameEngineController.isRestartInProcess()) {
                enableClicks();
            }
        }, initTutorialTries == 0 ? 20 : initTutorialTries * 100);
    }

    public boolean isNoFragment(EventType type) {
        return fragmentManager.findFragmentByTag(String.valueOf(type)) == null;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isToolbarNotUpdate() {
        boolean toolbarNotUpdate = true;
        // Returns true, meaning skip the update, unless the main toolbar is visible, no restart is
        // underway, the view exists and the player has main resources loaded.
        if (GameEngineController.isMainToolBarIsVisible() && !GameEngineController.isRestartInProcess()
                && !GameEngineController.isControllerRestarted() && fullView != null) {
            PlayerCountry playerCountry = PlayerCountry.getInstance();
            if (playerCountry != null && playerCountry.getMainResources() != null) {
                toolbarNotUpdate = false;
            }
        }
        return toolbarNotUpdate;
    }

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
        // Updates are ignored while a restart is running or controllers have just restarted, since
        // the toolbar state may not be valid yet.
        if (GameEngineController.isRestartInProcess() || GameEngineController.isControllerRestarted()) {
            return;
        }

        // Preferences are read before the UI post, and only these captured values are used inside
        // the runnable.
        boolean notificationUpdate = GameEngineController.getShared().getBoolean("NotificationUpdate", false);
        boolean playerUnderAttack = InvasionController.getInstance().getPlayerUnderAttack();

        runOnUiThread(() -> {
            if (notificationButton != null) {
                if (playerUnderAttack) {
                    if (notificationUpdate) {
                        // The active and inactive icons are swapped only when the timer is not
                        // already animating, so repeated updates do not restart the blink.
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
                    // An empty action list shows the empty icon; otherwise the plain icon, and the
                    // animation state is saved in both cases.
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
        // The map screen never shows the bandit warning, but influence buttons are still refreshed
        // below for every screen.
        if (!(this instanceof MapActivity)) {
            // Pirate warnings apply only to players with sea access; robbers are always reported.
            if (banditType.equals(BanditType.ROBBERS) || PlayerCountry.getInstance().isSeaAccess()) {
                banditTypeForNotification = banditType;

                String message = BanditsController.getInstance().getWarningMessageByType(banditType);
                NewsController.getInstance().addNews(message, 170);
                BaseActivity.isBandit = true;
                configureBanditsToolbar();
                runOnUiThread(() -> {
                    if ( popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        // Dismissing the popup while it is showing flips each pointer vertically,
                        // which undoes the flip made when it was opened.
                        pointerFirstCell.setScaleY(-pointerFirstCell.getScaleY());
                        pointerSecondCell.setScaleY(-pointerSecondCell.getScaleY());
                        pointerThirdCell.setScaleY(-pointerThirdCell.getScaleY());

                    }
                });
            }
        }
        checkBanditsInfluence();
    }
}
