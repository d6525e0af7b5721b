package com.garvavo.alternativehistory20tgcentury.premium.activities;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameServicesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SellOutInfoController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SignInDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.services.BackgroundMusicService;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.LocaleManager;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CustomShapeButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged, PopulationUpdated,
        MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated,
        ParleyWarUpdated {

    private static boolean isParleyButtonFirst = false;
    private static volatile int showCloud = 0;
    private static String timeLeftValue;

    public FragmentManager fragmentManager;
    protected SharedPreferences sharedPreferences;
    private GifImageView sellOutButton;
    private OpenSansTextView sellOutTime;
    private GifDrawable sellOutAnimation;
    private int sellOutCountAnimation;
    protected OpenSansTextView parleyText;
    protected ImageView parleyButton;
    protected OpenSansTextView meetingsText;
    protected ImageView meetingsButton;
    protected CustomShapeButton btPlayerResources;
    protected CustomShapeButton btGemsGold;
    protected ImageView pointerFirstCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerThirdCell;
    protected OpenSansTextView countFirstCellConst;
    protected ProgressBar researchProgressBar;

    protected InterceptorLayout fullView;
    protected ImageView toolbarGroup;
    private ImageView ivPlayAnimFrame;
    public boolean isAttachedToWindow = true;
    private ImageView newspaperButton;
    private boolean playAnimationStarted;
    private Animation playBtnAnim;
    private Handler playAnimationHandler = new Handler();
    boolean canAnimateFrame = true;
    private OpenSansTextView timeLeft;
    public static BanditType banditTypeForNotification;





    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleManager.setLocale(context));
    }




    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            // Saved before setTo, because setTo overwrites uiMode along with everything else.
            int uiMode = overrideConfiguration.uiMode;
            // Replaces every field of the override with the base context's current configuration
            // (locale, density and so on) but keeps the requested uiMode. The override then
            // changes only the night/day mode and cannot undo the locale set in attachBaseContext.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    private void playMusic() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // While the lock screen holds input, music start is retried every 400 ms until the device
        // is unlocked; there is no retry limit.
        if (km.inKeyguardRestrictedInputMode()) {
            TimerController.postDelayed(() -> playMusic(),400);
        } else {
            if(UserSettingsController.isPlayMusic() && BackgroundMusicService.destroyServise){
                UserSettingsController.playBackgroundMusic();
            } else if(UserSettingsController.bugfixMusic){
                UserSettingsController.init();
                UserSettingsController.bugfixMusic = false;
            }
        }
    }

    /**
     * showCloud is a signed counter of pending toolbar switches: positive values replay clicks on
     * the resources button, negative ones on the gems/gold button. Each call consumes one step
     * toward zero. It is static and synchronized because it is shared by every activity instance.
     */
    private synchronized void runBackToSelectedToolBar() {
        if (showCloud > 0) {
            btPlayerResources.callOnClick();
            showCloud--;
        } else if (showCloud < 0) {
            btGemsGold.callOnClick();
            showCloud++;
        }
    }

    private void saveStateAnimateMilitaryAnimate() {
        if (TimerController.getInstance().isActivateState()) {
            TimerController.getInstance().setActivateState(false);
            TimerController.getInstance().removeAnimate();
        }
    }

    private void setTimeLeft(String mTimeLeftValue) {
        timeLeftValue = mTimeLeftValue;
    }





    /**
     * Only one notification banner is kept on screen: an existing container is removed before a
     * new one is inflated into the window's content view.
     */
    private void showNotificationView(String title) {
        ViewGroup contentView = findViewById(android.R.id.content);

        if (contentView.findViewById(R.id.notificationContainer) != null) {
            deleteNotificationView();
        }

        View viewContainer = getLayoutInflater().inflate(R.layout.layout_toolbar_notification, contentView, false);

        OpenSansTextView titleTv = viewContainer.findViewById(R.id.tvMessage);
        titleTv.setText(title);

        ImageView icon = viewContainer.findViewById(R.id.ivPirate);
        // banditTypeForNotification must be set before this is called; equals() on a null value
        // throws here. Non-robber types keep the layout's default icon.
        if (banditTypeForNotification.equals(BanditType.ROBBERS)) {
            icon.setImageResource(R.drawable.ic_robber);
        }

        ImageView close = viewContainer.findViewById(R.id.ivCancel);
        close.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // While the parley trade/result screen is in front, taps on the banner are
                // ignored, so it cannot be dismissed and cannot open the map from there.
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
                openMap(banditTypeForNotification, false, null, -1);
                cancelNotification();
            }
        });

        contentView.addView(viewContainer);
    }

    public void addTimerForSellOut() {
        SellOutInfoController sellOutInfoController = SellOutInfoController.getInstance();
        sellOutInfoController.createDateIfNeed();

        // The sell-out button shows only outside the tutorial (step 0), outside the GDX activity,
        // with network access, and inside the sale window. Any other case hides both button and
        // timer.
        if (InteractiveController.getInstance().getStep() == 0 && !(GameEngineController.getContext() instanceof BaseGdxActivity)
                && GameEngineController.isNetworkAvailable() && SellOutInfoController.isTimeToAddSell() && !SellOutInfoController.isTimeToEnd()) {
            // Remembers whether this run started with the "start" GIF. The timer label is then
            // revealed once, on the first switch to the "remove" GIF, at tick % 10 == 5.
            AtomicBoolean lastStartGifImage = new AtomicBoolean(!sellOutInfoController.isFirstStartGifImage());
            sellOutButton.setVisibility(View.VISIBLE);
            if (sellOutInfoController.isFirstStartGifImage()) {
                sellOutTime.setVisibility(View.VISIBLE);
            }
            sellOutAnimation = null;
            try {
                if (sellOutInfoController.isFirstStartGifImage()) {
                    sellOutAnimation = new GifDrawable(getResources(), R.drawable.bt_sell_out_remove);
                } else {
                    sellOutAnimation = new GifDrawable(getResources(), R.drawable.bt_sell_out_start);
                }
                // The drawable is created stopped; playback is started only from the timer ticks
                // below.
                stopAnimation(sellOutAnimation);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If GIF decoding threw, sellOutAnimation is null here, and the tick code below will
            // throw on getNumberOfFrames or stopAnimation.
            sellOutButton.setImageDrawable(sellOutAnimation);
            sellOutTime.setText(SellOutInfoController.getLastTimeSell());
            sellOutCountAnimation = 0;
            SellOutInfoController sellOutInfo = SellOutInfoController.getInstance();
            // Each tick refreshes the countdown text and advances a tick counter that sets the
            // animation cycle. Playback is forced at every 10th tick. On the 3rd tick it plays
            // only if the start GIF has never been shown and no animation is flagged as running.
            // At the 5th tick the drawable switches to the stopped "remove" GIF. For example,
            // ticks 3, 5, 10, 15, 20 give play, swap, play, swap, play.
            TimerController.getInstance().
                    startSellOut(StorageListener.put(() -> {
                        TimerController.updateSynchronizedChangeSettingTime();
                        sellOutTime.setText(SellOutInfoController.getLastTimeSell());
                        sellOutCountAnimation++;
                        // Resumes an animation that was interrupted (flag set, saved frame index >
                        // 0) on a GIF with more than 8 frames. The saved index is then cleared so
                        // this resume happens only once.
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
                        // When the sale window ends the timer is cancelled and the views are
                        // hidden through a posted runnable. That keeps the view changes off this
                        // callback.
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

    protected final Runnable sellOutRunFinish = new Runnable() {
        @Override
        public void run() {
            sellOutTime.setVisibility(View.INVISIBLE);
            sellOutButton.setVisibility(View.INVISIBLE);
        }
    };

    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).
                        requestScopes(Drive.SCOPE_APPFOLDER).build());
        // 9001 is the request code under which the sign-in result comes back to onActivityResult;
        // it must match the code checked there.
        startActivityForResult(signInClient.getSignInIntent(), 9001);
    }

    private void showSignIDialog(int mess) {
        SignInDialog dialog = new SignInDialog();
        // A message of 0 means no custom text: the dialog is shown without arguments.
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
        onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.leaderboard_google_auth_error_message).get());
    }

    /**
     * Sign the user out.
     */
    private void signOut() {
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
        GameServicesController gameServicesController = GameServicesController.getInstance();
        if (!gameServicesController.checkIfSignedIn(this)) {
            showSignIDialog(0);
        } else {
            // show list of achievements
            gameServicesController.getAchievementsClient().getAchievementsIntent()
                    .addOnSuccessListener(intent -> startActivityForResult(intent, 9003));
        }
    }

    private void startPlayAnimation() {
        // The pulsing frame around the play button repeats every 2.5 s, each pulse hidden after
        // 600 ms, until the "FirstPlayPress" preference becomes true.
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
                // Animation is skipped on the next cycle while the frame view has not been
                // measured (both dimensions 0), which avoids animating a view with no size yet.
                canAnimateFrame = ivPlayAnimFrame.getMeasuredHeight() != 0 || ivPlayAnimFrame.getMeasuredWidth() != 0;
                startPlayAnimation();
            }, 2500);
        }
    }

    private void startNewspaperAnimation() {
        // Glide is not called for a detached activity, since loading into a view of a window that
        // is gone can fail.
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
        // Checking the gems/gold button and then disabling it makes this toggle one-way: the panel
        // is set up only while the button is still enabled. A second call does nothing until
        // something re-enables the button.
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
            // Gem and budget values are refreshed 100 ms later so the newly visible panel has been
            // laid out first.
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
        Context context = GameEngineController.getContext();
        InvasionController invasionController = InvasionController.getInstance();
        // Counts are read on the calling thread and only the view changes are posted to the UI
        // thread, so the lambda works on one consistent snapshot.
        boolean emptyAttack = invasionController.getInvasionAttackPlayer().size() == 0;
        boolean emptyDefense = invasionController.getInvasionDefencePlayer().size() == 0;
        int parleyCount = invasionController.getNotSeeInvasion();
        int meetingCount = MeetingsController.getInstance().getUnvotedMeetingsAmount();

        runOnUiThread(() -> {
            // The parley button hides when there are no invasions or when one of the listed
            // full-screen activities is in front. The war screen is dropped from the back stack
            // only when there are really no invasions.
            if ((emptyAttack && emptyDefense) || context instanceof ParleyWarActivity ||
                    context instanceof BigResearchActivity || context instanceof ParleyTradeOrResultActivity || context instanceof Map3DActivity) {
                parleyText.setVisibility(View.GONE);
                parleyButton.setVisibility(View.GONE);
                isParleyButtonFirst = false;
                if (emptyAttack && emptyDefense) {
                    GameEngineController.removeActivity(new StackElement(ParleyWarActivity.class));
                }
            } else {
                // Map3DActivity is already handled by the branch above, so this check never fails
                // here.
                if (!(context instanceof Map3DActivity)) {
                    parleyText.setVisibility(View.VISIBLE);
                    parleyButton.setVisibility(View.VISIBLE);
                    parleyText.setText(String.valueOf(parleyCount));
                }
            }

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
        // Progress is not touched while a restart is running or the controllers have just been
        // restarted, since PlayerCountry and BigResearchController may not hold consistent state
        // then.
        if (!GameEngineController.isRestartInProcess() && ! GameEngineController.isControllerRestarted()){
            if (fullView != null) {
                BigResearchType currentResearchType = PlayerCountry.getInstance().getCurrentResearch();
                // RESEARCH_NOTHING and a null research both reset the bar to empty; the enum is
                // compared before the null check, which is fine because == on a null reference
                // does not throw.
                if (currentResearchType == BigResearchType.RESEARCH_NOTHING || currentResearchType == null) {
                    researchProgressBar.setProgress(0);
                } else {
                    double procent = BigResearchController.getInstance().getProcentProgress(currentResearchType);
                    // Maps research progress onto the bar with a 5-point floor: assuming a 0–100
                    // percentage, 0% gives 5, 50% gives 50, 100% gives 95. A running research
                    // therefore always shows some fill, and the value stays below a 100-max bar.
                    int fill = 5 + (int) (procent * 0.9);
                    // Exactly 50 is bumped to 51, so the midpoint value is never shown as-is;
                    // progress from 49 jumps straight to 51.
                    if (fill == 50) {
                        fill = 51;
                    }
                    researchProgressBar.setProgress(fill);
                }
            }
        }

    }
}
