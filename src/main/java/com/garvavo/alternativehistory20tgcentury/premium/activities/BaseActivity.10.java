package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.Task;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameServicesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountryInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountrySelectDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.RewardingVideoAdType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.DomesticBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.FossilBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;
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
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CustomShapeButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OutlineOpenSansTextView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged,
        PopulationUpdated, MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl,
        UserSettingsDialog.UserMenuClickListener, UserSettingsDialog.GooglePlayServicesListener,
        View.OnClickListener, ViewCloseListener, BigResearchUpdated, ParleyWarUpdated {

    public boolean animationMissions = true;

    protected FrameLayout activityContent;
    private ImageView ivPlayAnimFrame;
    protected InterceptorLayout fullView;

    protected SharedPreferences sharedPreferences;
    protected CustomShapeButton btGemsGold;
    protected CustomShapeButton btPlayerResources;

    protected ImageView pointerFirstCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerThirdCell;
    protected OpenSansTextView countFirstCellConst;

    protected ImageView toolbarGroup;
    private GifImageView phAnimationGold;
    private GifImageView phAnimationGems;
    private OutlineOpenSansTextView phBudget;
    private OutlineOpenSansTextView phBudgetGrowth;
    private OutlineOpenSansTextView phBudgetGems;
    private LinearLayout phAnimationLayout;
    private LinearLayout phAnimationLayoutGems;
    private GifDrawable phMoneyAnimation;
    private GifDrawable phGemsAnimation;
    private GifImageView gifMissionsImage;
    private GifDrawable gifMissionsAnimation;

    protected boolean toolbarGdxClosed = false;
    /**
     * Shared across all activities and volatile so that every thread sees the latest count of
     * cloud animations that switched the toolbar. It is decremented in startCloudAnimation when no
     * switch was needed.
     */
    private static volatile int showCloud = 0;
    private static boolean showCloudSave;
    private Bitmap coverImage;

    private boolean leaderboardIsShown;
    private boolean isPlayBtnAnimation;
    private boolean playAnimationStarted;

    protected void showCloudSave() {

        GoogleSignInAccount googleSignInAccount = GameServicesController.getInstance().getGoogleSignInAccount();
        if (googleSignInAccount == null) {
            KievanLog.main("BaseActivity -> showCloudSave() ERROR googleSignInAccount is NULL! Aborting and signing out.");
            signOut();
            return;
        }
        CalendarController.getInstance().setCheckedButton(R.id.pauseButton);
        coverImage = getScreenShot();
        // The picker is titled "saved games", allows adding and deleting snapshots, and lists at
        // most 3 of them. The screenshot is taken first so it can serve as the cover image of a
        // new save, and the game is paused before leaving.
        Task<Intent> intentTask = Games.getSnapshotsClient(this, googleSignInAccount)
                .getSelectSnapshotIntent(getString(R.string.saved_games), true, true, 3);

        intentTask.addOnSuccessListener(intent -> {
            // The picker result comes back with request code 9009. The SAVE_GAME mission counts as
            // soon as the picker opens, not when a save completes.
            startActivityForResult(intent, 9009);
            MissionsController.getController().checkMissionForCompletion(MissionType.SAVE_GAME,
                    MissionType.SAVE_GAME.toString(), 1);
        }).addOnFailureListener(e -> {
            KievanLog.google("BaseActivity -> showCloud() -> failure, error: " + e.getMessage());
            // A message mentioning "Not signed in" or containing "4" is treated as a lost sign-in.
            // A player who still looks signed in is signed out and shown the sign-in dialog again;
            // otherwise the sign-in error dialog is shown. Any other error only signs out.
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
        showCloudSave = false;
        if (!GameServicesController.getInstance().checkIfSignedIn(this)) {

            showSignIDialog(0);

        } else {
            // Cloud save can only open from MainActivity. From a GDX screen, going back returns
            // there, and the static flag asks for the save picker to open afterwards. From any
            // other screen, MainActivity is brought to the top with the "CloudLoad" extra instead.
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
        if (!GameServicesController.getInstance().checkIfSignedIn(this)) {
            showSignIDialog(R.string.tip_log_in_to_google_to_view_rating);
        } else {
            submitHighScore();
            leaderboardIsShown = true;
            showLeaderboard(getString(R.string.leaderboards_income_id), true);
        }
    }

    public void showLeaderboard(String leaderboardID, boolean immediately) {

        LeaderboardsClient leaderboardsClient = GameServicesController.getInstance().getLeaderboardsClient();
        if (leaderboardsClient != null) {
            Task<Intent> intentTask =
                    leaderboardsClient.getLeaderboardIntent(leaderboardID, immediately ? 2 : 0);

            intentTask.addOnSuccessListener(intent -> {
                KievanLog.google("BaseActivity -> showLeaderBoard() -> success");
                startActivityForResult(intent, 9004);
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
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                new BundleUtil()
                        .mes(R.string.description_progress_will_be_deleted_with_gold_and_gems)
                        .confirm(StorageListener.put(() -> {
                            // Guards against confirming twice while a restart is already running.
                            // The game is paused and the gold/gems side button is selected before
                            // the restart begins.
                            if (GameEngineController.isRestartInProcess()) {
                                return;
                            }
                            CalendarController.getInstance().setLastSpeed(R.id.pauseButton);
                            CalendarController.getInstance().setSideCheckedButton(R.id.btGemsGold);
                            GameEngineController.setMainToolBarIsVisible(true);
                            KievanLog.user("RestartGameDialog -> user chosen Yes");
                            // Outside MainActivity, the back stack is cleared and MainActivity is
                            // reopened with "Restart" set. The "RestartLoadingStatus" preference
                            // is written after launching so the new screen can see a restart is
                            // loading. Inside MainActivity, the restart happens in place.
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

    /**
     * Only the left and top margins come from the metrics for type. The normal and active bitmaps
     * are taken from type and typeActive respectively.
     */
    public void setToolbarButtonPosition(CustomShapeButton button, String type, String typeActive, DisplayMetricsHelper displayMetricsHelper) {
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
        view.getLayoutParams().width = sizePixels;
        view.getLayoutParams().height = sizePixels;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(0, 0, rightMargin, 0);
        view.setOnClickListener(this);
    }

    /**
     * Only the width and left margin are set from the metrics, leaving the height as laid out.
     */
    public void setToolbarIconClick(View view, String type, DisplayMetricsHelper displayMetricsHelper) {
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

    /**
     * Switches the toolbar to the resources view by hiding the gold/gems items, showing the three
     * cell pointers, and marking the main toolbar as hidden so a later cloud will switch it back.
     */
    public void toggleAddToolbar() {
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

    /**
     * Each reward type maps to a fixed label amount. For example, SINGLE shows "+1000" in the
     * budget cloud, and GEMS shows "+30" in the gems cloud.
     */
    public void startCloudAnimation(RewardingVideoAdType rewardType) {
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

    /**
     * Synchronized because the shared static showCloud counter is read and changed here. No cloud
     * is shown while the GDX toolbar is closed or while any invasion is pending. If the main
     * toolbar is already visible and no cloud is outstanding, the counter goes down and the
     * toolbar is left as it is. Otherwise the gold/gems button is clicked to bring the toolbar up,
     * and the counter goes up.
     */
    public synchronized void startCloudAnimation(boolean onlyPH, boolean animGems, long textCount) {
        if (toolbarGdxClosed) return;
        if (InvasionController.getInstance().getInvasionCount().size() > 0) return;
        if (GameEngineController.isMainToolBarIsVisible() && showCloud <= 0) {
            showCloud--;
        } else {
            btGemsGold.callOnClick();
            showCloud++;
        }

        // Both drawables are loaded from the same cloud resource, once, and reused on later calls.
        // If loading throws, the stack trace is printed and the fields stay null.
        if (phMoneyAnimation == null || phGemsAnimation == null) {
            try {
                phMoneyAnimation = new GifDrawable(getResources(), R.drawable.bg_cloud_anim);
                phGemsAnimation = new GifDrawable(getResources(), R.drawable.bg_cloud_anim);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // Gems clouds show only the gems label. Gold clouds show either a one-off amount in the
        // budget label (onlyPH) or a growth amount with the budget label blanked by spaces, which
        // keeps its width.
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

        // The layout with the amount appears 700 ms after the gif starts and is hidden at 1600 ms.
        // Only then is the previously selected toolbar restored, so the cloud is visible for about
        // 900 ms.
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
        gifDrawable.setLoopCount(0);
        gifDrawable.stop();
    }

    /**
     * Playback starts at the frame stored under "indexFrame" (0 if unset), and a loop count of 1
     * makes the gif play once.
     */
    public void startAnimationOne(GifDrawable gifDrawable) {
        int indexFrame = GameEngineController.getShared().getInt("indexFrame", 0);
        gifDrawable.seekToFrame(indexFrame);
        gifDrawable.start();
        gifDrawable.setLoopCount(1);
    }

    /**
     * Every activity launch from here disables clicks first. If the country info dialog was
     * closed, the paused game resumes before leaving.
     */
    @Override
    public void startActivity(Intent intent) {
        GameEngineController.disableClicks();
        if (PlayerCountryInfoDialog.isCloseDialog) CalendarController.getInstance().resumeGame();
        super.startActivity(intent);
    }

    /**
     * No badge animation plays while the missions screen itself is open. The work runs on the UI
     * thread because it touches views, and the image hides again when the gif loop ends.
     */
    public void startMissionsButtonAnimation() {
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
        // The play-button hint runs only until the first play press is recorded. The margins are
        // raw pixels, not dp.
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

        // Scores are submitted only when signed in and only once main resources exist. Without a
        // leaderboards client the user is signed out and asked to sign in again.
        if (!GameServicesController.getInstance().checkIfSignedIn(this)) {
            KievanLog.google("Base Activity -> submitHighScore() -> submission denied, user currently is not signed-in. To submit score user must sign-in first");
            return;
        }

        if (PlayerCountry.getInstance().getMainResources() == null) return;

        double scoreD = PlayerCountry.getInstance().getMainResources().getBudgetGrowth();

        long highScore;
        // The double growth is clamped so the cast cannot overflow, and the cast drops the
        // fraction toward zero. For example, 1234.9 is submitted as 1234, and any value above
        // Long.MAX_VALUE is submitted as Long.MAX_VALUE.
        if (scoreD <= (double) Long.MAX_VALUE) {
            highScore = Long.valueOf(String.valueOf((long) scoreD));
        } else {
            highScore = Long.MAX_VALUE;
        }

        KievanLog.google("Base Activity -> submitHighScore() -> High Score is " + highScore);

        LeaderboardsClient leaderboardsClient = GameServicesController.getInstance().getLeaderboardsClient();
        if (leaderboardsClient != null) {
            leaderboardsClient.submitScoreImmediate(getString(R.string.leaderboards_income_id), highScore);
            // Four leaderboards are filled in the same call: income growth, total military
            // potential, daily production value and population.
            long armyScore = PlayerCountry.getInstance().getMilitaryTotalPotential().longValue();
            leaderboardsClient.submitScoreImmediate(getString(R.string.leaderboards_army_id), armyScore);

            // daily production of all buildings valued at the current sell prices
            long production = 0;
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
            signOut();
            showSignIDialog(R.string.tip_log_in_to_google_to_view_rating);
        }
    }
}
