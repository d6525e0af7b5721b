package com.garvavo.alternativehistory20tgcentury.premium.activities;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CustomShapeButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OutlineOpenSansTextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged, PopulationUpdated, MilitaryActionsUpdated, NewspaperUpdated,
        TutorialViewControl, UserSettingsDialog.UserMenuClickListener, UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated, ParleyWarUpdated {

    public static BanditType banditTypeForNotification;
    public static boolean isBandit;
    private static boolean isStart;
    protected static boolean isTutorialBackPressed;
    protected CustomShapeButton acceleratedButton;
    protected FrameLayout activityContent;
    public ImageView backButton;
    protected ImageView backgroundView;
    protected CustomShapeButton btGemsGold;
    protected CustomShapeButton btPlayerResources;
    public ImageView btToolbar;
    private ImageView comesBack;
    protected OpenSansTextView countFirstCellConst;
    protected OpenSansTextView countSecondCell;
    protected OpenSansTextView countThirdCell;
    protected ImageView emblemBack;
    protected ImageView emblemLarge;
    public FragmentManager fragmentManager;
    protected InterceptorLayout fullView;
    private GameEngineController gameController;
    private GifDrawable gifMissionsAnimation;
    private GifImageView gifMissionsImage;
    protected ImageView icCountryInfo;
    protected ImageView imgGems;
    private ImageView imgMoney;
    private ImageView imgPopulation;
    private ImageView imgRating;
    private ImageView infoButton;
    protected int initTutorialTries;
    private boolean isPlayBtnAnimation;
    private ImageView ivPlayAnimFrame;
    private ImageView mapButton;
    protected ImageView meetingsButton;
    protected OpenSansTextView meetingsText;
    protected CustomShapeButton menuButton;
    protected ImageView messagesButton;
    protected ImageView missionsButton;
    protected ImageView missionsCircle;
    protected OpenSansTextView missionsText;
    protected NewsTextView newsView;
    private ImageView newspaperButton;
    protected CustomShapeButton normalButton;
    protected ImageView notificationButton;
    protected ImageView parleyButton;
    protected OpenSansTextView parleyText;
    protected CustomShapeButton pauseButton;
    private GifImageView phAnimationGems;
    private GifImageView phAnimationGold;
    private LinearLayout phAnimationLayout;
    private LinearLayout phAnimationLayoutGems;
    private OutlineOpenSansTextView phBudget;
    private OutlineOpenSansTextView phBudgetGems;
    private OutlineOpenSansTextView phBudgetGrowth;
    protected OpenSansTextView phDate;
    protected ImageView phFlag;
    private OpenSansTextView phGems;
    private View phLayoutPopulationConst;
    private OpenSansTextView phMoney;
    private OpenSansTextView phPopulation;
    private OpenSansTextView phRating;
    private ImageView piratesInfluenceButton;
    private boolean playAnimationStarted;
    protected ImageView pointerFirstCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerThirdCell;
    protected CustomShapeButton researchButton;
    protected ProgressBar researchProgressBar;
    protected ImageView resourceFirstCell;
    protected ImageView resourceSecondCell;
    protected ImageView resourceThirdCell;
    private ImageView robbersInfluenceButton;
    public boolean savedInstanceStateDone;
    private GifImageView sellOutButton;
    private OpenSansTextView sellOutTime;
    protected SharedPreferences sharedPreferences;
    protected CustomShapeButton shopButton;
    private OpenSansTextView timeLeft;
    protected ImageView toolbarGroup;
    protected ImageView toolbarShade;
    public boolean paused = true;
    private Handler playAnimationHandler = new Handler();
    public boolean isBackPressed = false;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // With no in-app shop controller the app is reloaded. The layout setup below still
        // continues in this call.
        if (gameController.getInAppShopController() == null) {
            reloadApp();
        }

        DisplayMetricsHelper metrics = GameEngineController.getDisplayMetrics();
        fullView = new InterceptorLayout(GameEngineController.getContext());
        fullView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        getLayoutInflater().inflate(R.layout.activity_base, fullView, true);
        // On API 28 and above the window dims what lies behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activityContent = fullView.findViewById(R.id.activity_content);

        ((ViewGroup.MarginLayoutParams)activityContent.getLayoutParams()).setMargins(
                (int)(1.2 *(DisplayMetricsHelper.getScreenWidth()/9.643)),
                (int)(DisplayMetricsHelper.getScreenHeight()/2.849),
                (int)(1.2 *(DisplayMetricsHelper.getScreenWidth()/9.31)),
                (int)(DisplayMetricsHelper.getScreenHeight()/22.857)
        );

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
                // The military campaigns screen opens only outside the tutorial (step 0).
                if (InteractiveController.getInstance().getStep() == 0) {
                    openMilitaryCampaigns();
                }
            }
        });

        comesBack = fullView.findViewById(R.id.comesBack);
        comesBack.getLayoutParams().width = metrics.getMetrics("btButton").width;
        comesBack.getLayoutParams().height = metrics.getMetrics("btButton").height;

        Glide.with(this).load(R.drawable.bt_gift).into(comesBack);

        comesBack.setOnClickListener(v -> {
            // Clicks are blocked until the 300 ms re-enable at the end, so quick repeat taps
            // cannot grant the bonus twice.
            comesBack.setClickable(false);
            // A pending subscription highlight is dismissed first, which resumes the game clock.
            if(HighlightController.getInstance().subscriptionNeedClick) {
                HighlightController.getInstance().subscriptionNeedClick = false;
                HighlightController.getInstance().setHighlightTypeTempNull();
                CalendarController.getInstance().resumeGame();
                onHighlightViewClosed();
            }

            // A new daily bonus cycle starts only on the very first claim (no saved start date) or
            // when the countdown text is hidden. In both cases the start date is saved, "tomorrow"
            // is set to now plus one day and FREE_EVERYDAY_RESOURCE fires.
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
                // isStart is static and cleared right after the event, so only the first bonus
                // after it is set carries true.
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
                    // While the countdown is visible, tapping only shows the remaining time.
                    onEvent(EventType.BASE_INFO, new BundleUtil().mes(getString(R.string.come_back_every_day, getTimeLeftValue())).get());
                }
            }
            TimerController.postDelayed(() -> comesBack.setClickable(true), 300);
        });

        meetingsButton = fullView.findViewById(R.id.meetingsButton);
        // Meetings and parley are narrower than the other buttons by a factor of 1.15. Example: a
        // 115 px width becomes 100 px.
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
            @Override
            public void onOneClick(View v) {
                // The flag is set before onBackPressed so the handler can tell a toolbar back from
                // a system back.
                isTutorialBackPressed = true;
                // isBackPressed is only set during a tutorial step or while the additional
                // tutorial runs.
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

        // The messages button's look is refreshed before its listener is attached, so it reflects
        // the current state immediately.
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
                // As above, the newspaper opens only at step 0.
                if (InteractiveController.getInstance().getStep() == 0) {
                    openNewspaper();
                }
            }
        });

        gifMissionsImage = fullView.findViewById(R.id.gifMissionsImage);
        // If the GIF fails to load, gifMissionsAnimation stays null and the image view is given no
        // drawable.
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

        // The text size follows the shrunk button. Example: a button height of 130 px gives 130 /
        // 6.5 * 0.875 = 17.5 px.
        sellOutTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.getMetrics("btButton").height / 6.5f * 0.875f);

        sellOutButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The sell-out offer needs the network. Without it only an info message is shown.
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
        // Clearing the listener means taps on the bar itself do nothing.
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

        // All four toolbar icons share the bottom and right metrics of the gems cell, so they line
        // up.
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
                UserSettingsDialog dialog = new UserSettingsDialog();
                KievanLog.main("AnyActivity -> show UserSettingsDialog");
                fragmentManager = getSupportFragmentManager();
                // The dialog is not shown once the instance state is saved, because a fragment
                // commit at that point throws IllegalStateException. The tag lookup prevents a
                // second copy.
                if (!savedInstanceStateDone) {
                    if (fragmentManager.findFragmentByTag("settingsDialog") == null) {
                        dialog.show(fragmentManager, "settingsDialog");
                    }
                }
                // During a tutorial step the menu toggle is reset, so it does not stay checked.
                if (InteractiveController.getInstance().getStep() > 0) {
                    menuButton.setChecked(false);
                }
            }
        });

        researchProgressBar = fullView.findViewById(R.id.researchProgressBar);

        // The background layer shows the full research bitmap. The progress layer clips the second
        // bitmap horizontally from the start edge, so more of it shows as progress rises.
        LayerDrawable progressLayers = (LayerDrawable) researchProgressBar.getProgressDrawable();
        progressLayers.setDrawableByLayerId(android.R.id.background, new BitmapDrawable(getResources(), metrics.getBitmap("btResearch")));
        ClipDrawable clipDrawable = new ClipDrawable(new BitmapDrawable(getResources(), metrics.getBitmap("btResearch2")), Gravity.START, ClipDrawable.HORIZONTAL);
        progressLayers.setDrawableByLayerId(android.R.id.progress, clipDrawable);
        // The icon layer sits on top and is not clipped.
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

        // All three speed buttons act as toggles. Only one is checked at a time, through
        // updateSpeedChecked.
        pauseButton.setToggle();
        pauseButton.setOnClickListener(v -> {
            CalendarController.getInstance().pauseGame();
            CalendarController.getInstance().setCheckedButton(R.id.pauseButton);
            updateSpeedChecked(R.id.pauseButton);
        });

        normalButton = fullView.findViewById(R.id.playButton);
        setToolbarButtonPosition(normalButton, "btNormal", "btNormal2", metrics);

        normalButton.setToggle();
        normalButton.setOnClickListener(view -> {
            // Speed changes are ignored while any invasion is pending, while paused is true, or
            // when the current context is Map3DActivity.
            if (InvasionController.getInstance().getInvasionCount().size() == 0 && !paused && !(GameEngineController.getContext() instanceof Map3DActivity)) {
                CalendarController calendarController1 = CalendarController.getInstance();
                // A defeated game does not start the clock, but the button is still marked as
                // checked.
                if (calendarController1.getGameTime().getIsDefeated() == 0) {
                    // The accelerated button passes 1500, half of this value.
                    calendarController1.playGameWithSpeed(3000);
                }
                calendarController1.setCheckedButton(R.id.playButton);
                updateSpeedChecked(R.id.playButton);
                // The first press of a speed button stores FirstPlayPress and stops the hint
                // animation. removeCallbacksAndMessages(null) drops every pending post on this
                // handler.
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
                    calendarController1.playGameWithSpeed(1500);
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

        // The speed toggles are restored from CalendarController. Any value other than accelerate
        // or play shows pause as checked.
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

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KievanLog.main("L0G: 1");
                    // Integer division happens before the float conversion, so an odd width of 101
                    // gives a center of 50, not 50.5.
                    float centerX = v.getWidth() / 2;
                    float centerY = v.getHeight() / 2;
                    // A DOWN outside the circle inscribed in the emblem returns true and is
                    // consumed, so no click fires. Inside, it returns false and the click listener
                    // runs. The radius is centerX, so the test assumes a roughly square view.
                    // Example: in a 100x100 view a touch at (5,5) gives 45²+45² = 4050 ≥ 2500, so
                    // it is consumed.
                    return Math.pow(event.getX() - centerX, 2) + Math.pow(event.getY() - centerY, 2) >= Math.pow(centerX, 2);
                }

                // Only ACTION_DOWN is filtered. Later events of a gesture are never consumed here.
                return false;
            }
        });
        emblemBack.setOnClickListener(clickCountryFlag);

        newsView = fullView.findViewById(R.id.newsView);
        // The news bar height and top offset follow the screen height. Example: a height of 1920
        // gives a 96 px tall bar placed 480 px down.
        newsView.getLayoutParams().height = DisplayMetricsHelper.screenHeight / 20;
        ((ConstraintLayout.LayoutParams)newsView.getLayoutParams()).setMargins(0, DisplayMetricsHelper.screenHeight / 4, 0, 0);
        newsView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Tapping the news opens the map for the bandit that was reported, and only when a
                // bandit report is active. The stored type is cleared after use.
                if (isBandit) {
                    ((BaseActivity)GameEngineController.getContext()).openMap(banditTypeForNotification,false,null, -1);
                    banditTypeForNotification = null;
                }
            }
        });

        btToolbar = fullView.findViewById(R.id.btToolbar);
        toolbarShade = fullView.findViewById(R.id.toolbarShade);
        // The toolbar toggle is 4% of the screen height, e.g. 76 px on a 1920 px screen.
        btToolbar.getLayoutParams().height = (int) (DisplayMetricsHelper.screenHeight * 0.04);
        Glide.with(this).load(R.drawable.bt_toolbar_open).into(btToolbar);

        backgroundView = fullView.findViewById(R.id.backgroundView);
        piratesInfluenceButton = fullView.findViewById(R.id.icPiratesInfluence);
        robbersInfluenceButton = fullView.findViewById(R.id.icRobbersInfluence);

        // The subclass layout is inflated into the content frame only after all shared toolbar
        // views are wired. The frame's margins were already set from the screen size.
        getLayoutInflater().inflate(layoutResID, activityContent, true);

        btGemsGold = fullView.findViewById(R.id.btGemsGold);
        btPlayerResources = fullView.findViewById(R.id.btPlayerResources);

        btGemsGold.setToggle();
        btPlayerResources.setToggle();

        setToolbarButtonPosition(btGemsGold, "btGemsGold", "btGemsGold2", metrics);
        setToolbarButtonPosition(btPlayerResources, "btResources", "btResources2", metrics);
        // The side toggle defaults to gems/gold unless player resources was the saved choice.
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

        // All three resource cells and both side toggles go through this activity's onClick.
        fullView.findViewById(R.id.clickFirstCell).setOnClickListener(this);
        fullView.findViewById(R.id.clickSecondCell).setOnClickListener(this);
        fullView.findViewById(R.id.clickThreeCell).setOnClickListener(this);
        btGemsGold.setOnClickListener(this);
        btPlayerResources.setOnClickListener(this);

        // The first resource count uses the gems cell height and top. Its side margins are
        // fractions of the screen width, e.g. 1080 / 13 = 83 px and 1080 / 19 = 56 px.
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

        // This passes the wrapping InterceptorLayout, not layoutResID, to the real setContentView.
        // It must stay last so that every view above is set up before the window shows it.
        super.setContentView(fullView);
        activityContent.invalidate();
        activityContent.setVisibility(View.VISIBLE);
        // The UI is marked as not loaded and clicks are disabled before the tutorial starts.
        // initTutorial then counts its attempts from zero.
        InteractiveController.getInstance().setUiLoaded(false);
        disableClicks();
        initTutorialTries = 0;
        initTutorial();
    }
}
