package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.SignInButton;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstantsTwo;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseGdxActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryParametersAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryResourcesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameServicesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighscoreController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ChangePlayerCountryNameType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.HighscoreType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.HighscoreDisconnect;
import com.garvavo.alternativehistory20tgcentury.premium.updated.OnHighscoreLoadedListener;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PlayerCountryNameUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.SignInUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.EqualSpaceItemDecoration;
import com.garvavo.alternativehistory20tgcentury.premium.utils.GlideRequestListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;

/**
 * Shows main player country info as well as the highscore and rating for this country.
 */
public class PlayerCountryInfoDialog extends BaseFullScreenDialog implements OnDayChanged,
        PlayerCountryNameUpdated, OnHighscoreLoadedListener, SignInUpdated, HighscoreDisconnect {

    /**
     * Static flag that this class only writes, setting it to false in onDestroyView.
     */
    public static boolean isCloseDialog;
    /**
     * Tab indices for ratingMenuIndex, kept contiguous from 0 to 2 so the switch arrows can step
     * by one and clamp at either end.
     */
    public static final int RATING_MENU_TOTAL = 0;
    public static final int RATING_MENU_24H = 1;
    public static final int RATING_MENU_LOCAL = 2;

    private View view;
    private OpenSansTextView tvCapital;
    private OpenSansTextView tvCountryName;
    private OpenSansTextView tvRankingTitle;

    private RelativeLayout powerScoreContainer;
    private RelativeLayout populationScoreContainer;
    private RelativeLayout incomeScoreContainer;
    private RelativeLayout productionScoreContainer;

    private ImageView ivScoreArmy;
    private ImageView ivScorePopulation;
    private ImageView ivScoreIncome;
    private ImageView ivScoreProduction;

    private OpenSansTextView tvPowerValue;
    private OpenSansTextView tvPopulationValue;
    private OpenSansTextView tvIncomeValue;
    private OpenSansTextView tvProductionValue;

    private ImageView ivRefresh;
    private ImageView ivTriangle;
    private ImageView ivMapPoint;

    private ProgressBar pbArmy;
    private ProgressBar pbPopulation;
    private ProgressBar pbIncome;
    private ProgressBar pbProduction;

    private ImageView ivExpandedBtn;
    private ImageView ivParamsBackground;
    private RecyclerView rvParameters;
    private CountryParametersAdapter parametersAdapter;
    private RecyclerView rvResources;
    private CountryResourcesAdapter resourcesAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Selected rating tab, one of the RATING_MENU_* values; every rating method branches on it,
     * and the leaderboard click listeners read it at click time rather than when they are set.
     */
    private int ratingMenuIndex;
    /**
     * False only while a refresh started from ivRefresh is waiting; highscoreDisconnect acts only
     * in that state, and highscoreLoaded and onDestroyView set it back to true.
     */
    private boolean isHighscoreRefreshed;
    /**
     * True while the parameters background is at its large height; the expand button reads it to
     * choose the animation direction and flips it after scheduling the grid update.
     */
    private boolean isExpandedParams;
    /**
     * Copied from the sign-in check in configureRatingContainer, so it is only current after that
     * method runs; onResume, the refresh button and signInUpdated rely on it.
     */
    private boolean isSignedIn;
    private int screenWidth;
    private int screenHeight;

    /**
     * Normal and expanded heights of the parameters background, filled in after the first layout
     * pass; both stay 0 until then.
     */
    private int paramsBgHeight;
    private int paramsBgHeightLarge;
    /**
     * Top and bottom margins of the parameters grid for the collapsed and expanded states,
     * computed from screenHeight further down.
     */
    private int rvParamsTopMargin;
    private int rvParamsBottomMargin;
    private int rvParamsTopMarginExtended;
    private int rvParamsBottomMarginExtended;
    private SharedPreferences sharedPreferences;
    /**
     * Local copy of the pause_flag preference read on creation; the close button and onPause act
     * on it.
     */
    private boolean pauseFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateViewTheme();

        Context context = GameEngineController.getContext();
        sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        // A missing preference reads as true.
        pauseFlag = sharedPreferences.getBoolean("pause_flag", true);

        // Leaves before any view is built, so this dialog shows nothing when the sell flag is off.
        if(!UpdatesListener.getShowSell()) {
            dismiss();
            return null;
        }

        DisplayMetricsHelper displayMetricsHelper = GameEngineController.getDisplayMetrics();
        view = inflater.inflate(R.layout.dialog_player_country_info,null, false);

        // Loads the dialog background with Glide; the request listener is given a callback that
        // dismisses the dialog and one that makes baseDialog visible, so the content's visibility
        // is tied to the outcome of this load.
        Glide.with(GameEngineController.getContext())
                .load(R.drawable.bg_dialog_country_info)
                .listener(new GlideRequestListener<>(this::dismiss,
                        () -> view.findViewById(R.id.baseDialog).setVisibility(View.VISIBLE)))
                .into((ImageView) view.findViewById(R.id.background));

        // Lets the root view take focus so key events are delivered to it.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        setCancelable(true);
        // Opens on the total tab, which is why the left switch arrow starts hidden below.
        ratingMenuIndex = RATING_MENU_TOTAL;

        ivTriangle = view.findViewById(R.id.ivTriangle);
        ivMapPoint = view.findViewById(R.id.ivMapPoint);
        ivExpandedBtn = view.findViewById(R.id.ivBtnExtended);
        ivParamsBackground = view.findViewById(R.id.ivParamsBackground);

        tvCapital = view.findViewById(R.id.capital);
        tvCountryName = view.findViewById(R.id.countryName);
        tvRankingTitle = view.findViewById(R.id.tvRankingTitle);

        powerScoreContainer = view.findViewById(R.id.powerScoreContainer);
        populationScoreContainer = view.findViewById(R.id.populationScoreContainer);
        incomeScoreContainer = view.findViewById(R.id.incomeScoreContainer);
        productionScoreContainer = view.findViewById(R.id.productionScoreContainer);

        ivScoreArmy = view.findViewById(R.id.ivScoreArmy);
        ivScorePopulation = view.findViewById(R.id.ivScorePopulation);
        ivScoreIncome = view.findViewById(R.id.ivScoreIncome);
        ivScoreProduction = view.findViewById(R.id.ivScoreProduction);

        tvPowerValue = view.findViewById(R.id.tvPowerValue);
        tvPopulationValue = view.findViewById(R.id.tvPopulationValue);
        tvIncomeValue = view.findViewById(R.id.tvIncomeValue);
        tvProductionValue = view.findViewById(R.id.tvProductionValue);

        pbArmy = view.findViewById(R.id.pbArmy);
        pbPopulation = view.findViewById(R.id.pbPopulation);
        pbIncome = view.findViewById(R.id.pbIncome);
        pbProduction = view.findViewById(R.id.pbProduction);

        ImageView ivCapitalButton = view.findViewById(R.id.editCapitalName);
        ImageView ivCountryButton = view.findViewById(R.id.editName);
        ivCapitalButton.setOnClickListener(view ->
                onShowChangeCountryNameDialog(ChangePlayerCountryNameType.CAPITAL_NAME));

        ivCountryButton.setOnClickListener(view ->
                onShowChangeCountryNameDialog(ChangePlayerCountryNameType.COUNTRY_NAME));

        // Cached screen size that every proportional size below and the triangle bitmap are
        // computed from.
        screenWidth = DisplayMetricsHelper.getScreenWidth();
        screenHeight = DisplayMetricsHelper.getScreenHeight();

        // The top value of the phFlag metrics is the unit for most vertical offsets below: with
        // top = 100 the flag sits at 70, the name at 50, the capital at 260, the rating header at
        // 330, the rating block at 394, the resources strip at 620, and the buttons get a bottom
        // margin of 45.
        DisplayMetricsHelper.Metrics metrics = displayMetricsHelper.getMetrics("phFlag");

        ImageView ivPhFlag = view.findViewById(R.id.phFlag);
        RelativeLayout.LayoutParams phFlagParams = (RelativeLayout.LayoutParams)
                ivPhFlag.getLayoutParams();
        phFlagParams.setMargins(0, (int) (metrics.top * 0.7), 0, 0);
        ivPhFlag.setLayoutParams(phFlagParams);
        ivPhFlag.setBackground(new BitmapDrawable(getResources(), displayMetricsHelper.getBitmap("phFlag")));

        ((ImageView) view.findViewById(R.id.emblemFrame))
                .setImageBitmap(displayMetricsHelper.getBitmap("emblemFrame"));

        ((ImageView) view.findViewById(R.id.emblemBack))
                .setImageBitmap(displayMetricsHelper.getBitmap("emblemBack"));

        ScrollView ratingContent = view.findViewById(R.id.ratingContent);
        LinearLayout.LayoutParams ratingContentParams = (LinearLayout.LayoutParams)
                ratingContent.getLayoutParams();
        // The rating scroll area is 12% of the screen height, for example 240 px on a 2000 px
        // screen.
        ratingContentParams.height = (int) (screenHeight * 0.12);

        View nameContainer = view.findViewById(R.id.nameContainer);
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams)
                nameContainer.getLayoutParams();
        nameParams.setMargins(0, (int) (metrics.top * 0.5), 0, 0);

        View capitalContainer = view.findViewById(R.id.capitalContainer);
        RelativeLayout.LayoutParams capitalContainerParams = (RelativeLayout.LayoutParams)
                capitalContainer.getLayoutParams();
        capitalContainerParams.setMargins(0, (int) (metrics.top * 2.6), 0, 0);

        View ratingHeaderContainer = view.findViewById(R.id.ratingHeaderContainer);
        RelativeLayout.LayoutParams ratingHeaderParams = (RelativeLayout.LayoutParams)
                ratingHeaderContainer.getLayoutParams();
        ratingHeaderParams.setMargins(0, (int) (metrics.top * 3.3), 0, 0);

        View ratingContainer = view.findViewById(R.id.ratingContainer);
        RelativeLayout.LayoutParams ratingParams = (RelativeLayout.LayoutParams)
                ratingContainer.getLayoutParams();
        ratingParams.setMargins(0, (int) (metrics.top * 3.94), 0, 0);
        // The rating block is 70% of the screen width and centred.
        ratingParams.width = (int) (screenWidth * 0.7);
        ratingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Long names are limited to 80% of the screen width.
        tvCapital.setMaxWidth((int) (screenWidth * 0.8));
        tvCountryName.setMaxWidth((int) (screenWidth * 0.8));

        Bitmap paramsBackground = GameEngineController.getDisplayMetrics()
                .getBitmap("countryParameters");
        ivParamsBackground.setImageBitmap(paramsBackground);

        RelativeLayout.LayoutParams paramsBgParams = (RelativeLayout.LayoutParams)
                ivParamsBackground.getLayoutParams();

        // Right-to-left layouts get a fixed background height of 20.8% of the screen, for example
        // 416 px on a 2000 px screen.
        if (GameEngineController.isRtl()) {
            paramsBgParams.height = (int)(screenHeight * 0.208f);
        }

        // Keeps the parameters background 6% of the screen height above the bottom.
        paramsBgParams.setMargins(0, 0, 0, (int) (screenHeight * 0.06));

        // FIT_XY lets the background stretch to whatever height the expand animation sets.
        ivParamsBackground.setScaleType(ImageView.ScaleType.FIT_XY);

        // Runs after layout so the measured height is known; the large height is 1.45 times the
        // normal one, or 1.66 times in right-to-left layouts, so 300 px becomes 435 or 498 px. A
        // tap on the expand button before this runs animates from 0 to 0.
        ivParamsBackground.post(() -> {
            paramsBgHeight = ivParamsBackground.getHeight();
            paramsBgHeightLarge = (int) (paramsBgHeight *
                    (GameEngineController.isRtl() ? 1.66f : 1.45f));
        });

        View buttonsContainer = view.findViewById(R.id.buttonsContainer);
        RelativeLayout.LayoutParams buttonsParams = (RelativeLayout.LayoutParams)
                buttonsContainer.getLayoutParams();
        buttonsParams.bottomMargin = (int) (metrics.top * 0.45);
        buttonsContainer.setLayoutParams(buttonsParams);

        ivRefresh = view.findViewById(R.id.ivRefresh);
        ivRefresh.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The local tab reads only local data, so refreshing just rebinds it without a
                // network check.
                if (ratingMenuIndex == RATING_MENU_LOCAL) {
                    configureHighscoreData();
                    return;
                }

                // Signed-out users get no response here, while a missing network shows the
                // connection message instead.
                if (GameEngineController.isNetworkAvailable()) {
                    if (isSignedIn) {
                        // Order matters: the spinners show first, the load starts, then the
                        // disconnect timer; clearing isHighscoreRefreshed lets a later
                        // highscoreDisconnect report the failure unless highscoreLoaded sets it
                        // first. The refresh button stays hidden until highscoreUpdated shows it
                        // again.
                        startCircularAnimation();
                        HighscoreController.getInstance().loadAllLeaderboards();
                        TimerController.getInstance().startHighscoreDisconnect();
                        configureRatingContainer();
                        isHighscoreRefreshed = false;
                        ivRefresh.setVisibility(View.INVISIBLE);
                    }
                } else {
                    showCheckInternetDialog();
                }
            }
        });

        ImageView ivSwitchLeft = view.findViewById(R.id.ivSwitchLeft);
        ImageView ivSwitchRight = view.findViewById(R.id.ivSwitchRight);

        ivSwitchLeft.setVisibility(View.INVISIBLE);
        ivSwitchLeft.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Steps one tab left and clamps at total, hiding the left arrow there; the right
                // arrow always becomes visible because a tab to the right now exists.
                ratingMenuIndex--;
                if (ratingMenuIndex < RATING_MENU_TOTAL) {
                    ratingMenuIndex = RATING_MENU_TOTAL;
                }
                if (ratingMenuIndex == RATING_MENU_TOTAL) {
                    ivSwitchLeft.setVisibility(View.INVISIBLE);
                }
                ivSwitchRight.setVisibility(View.VISIBLE);
                configureHighscoreData();
            }
        });

        ivSwitchRight.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Mirror of the left arrow: clamps at the local tab and hides the right arrow
                // there.
                ratingMenuIndex++;
                if (ratingMenuIndex > RATING_MENU_LOCAL) {
                    ratingMenuIndex = RATING_MENU_LOCAL;
                }
                if (ratingMenuIndex == RATING_MENU_LOCAL) {
                    ivSwitchRight.setVisibility(View.INVISIBLE);
                }
                ivSwitchLeft.setVisibility(View.VISIBLE);
                configureHighscoreData();
            }
        });

        ivExpandedBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Direction comes from the state before this tap: expanded shrinks from the large
                // height to the normal one, collapsed grows from normal to large.
                if (isExpandedParams) {
                    animateSlideView(ivParamsBackground, paramsBgHeightLarge, paramsBgHeight);
                } else {
                    animateSlideView(ivParamsBackground, paramsBgHeight,  paramsBgHeightLarge);
                }

                // The icon is set from the pre-tap state: collapsing shows the up arrow, expanding
                // shows the down arrow.
                if (isExpandedParams) {
                    ivExpandedBtn.setImageResource(R.drawable.ic_dialog_arrow_up);
                } else {
                    ivExpandedBtn.setImageResource(R.drawable.ic_dialog_arrow_down);
                }

                // The grid change waits 400 ms when expanding, so it lands near the end of the 500
                // ms background growth, and 0 ms when collapsing. The lambda reads
                // isExpandedParams when it runs, not when it is scheduled.
                TimerController.postDelayed(() -> {
                    parametersAdapter.setExpanded(isExpandedParams);
                    parametersAdapter.notifyDataSetChanged();

                    RelativeLayout.LayoutParams rvParamsParams = (RelativeLayout.LayoutParams)
                            rvParameters.getLayoutParams();
                    if (isExpandedParams) {
                        rvParamsParams.topMargin = rvParamsTopMarginExtended;
                        rvParamsParams.bottomMargin = rvParamsBottomMarginExtended;
                    } else {
                        rvParamsParams.topMargin = rvParamsTopMargin;
                        rvParamsParams.bottomMargin = rvParamsBottomMargin;
                    }
                }, isExpandedParams ? 0L : 400L);

                // Flipped last, after the animation direction, icon and delay were chosen from the
                // old value.
                isExpandedParams = !isExpandedParams;
            }
        });


        ((ImageView) view.findViewById(R.id.emblemLarge))
                .setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));

        ((OpenSansButton) view.findViewById(R.id.closeButton)).setOnClickListener(view -> {
            // Acts only while the dialog is resumed. After dismissing and removing the top
            // activity entry, the backstack intent is started only when pauseFlag is false and the
            // current context is not a BaseGdxActivity, and that path writes pause_flag back to
            // true. The local flag is cleared in every case.
            if (isResumed()){
                dismiss();
                GameEngineController.removeTopActivity();
                Intent intent = GameEngineController.getIntentFromBackstack();
                if (intent != null && !pauseFlag && !(GameEngineController.getContext() instanceof BaseGdxActivity)) {
                    startActivity(intent);
                    sharedPreferences.edit().putBoolean("pause_flag", true).apply();
                }
                pauseFlag = false;
            }
        });

        ((OpenSansButton) view.findViewById(R.id.btnChangeCountry)).setOnClickListener(view -> {
            // Needs a BaseActivity context to open the country chooser, passing the calendar's
            // last speed on.
            if (isResumed() && GameEngineController.getContext() instanceof BaseActivity){
                GameEngineController.removeTopActivity();
                ((BaseActivity) GameEngineController.getContext())
                        .showChangeCountryDialog(CalendarController.getInstance().getLastSpeed());
                dismiss();
            }
        });

        CountriesController countriesController = GameEngineController.getInstance()
                .getCountriesController();
        // Keeps only the resource types flagged true; EnumMap iterates keys in enum declaration
        // order, so the strip follows that order.
        EnumMap<FossilBuildingType, Boolean> resourcesAvailable = countriesController
                .getAvailableFossilResources(PlayerCountry.getInstance().getId(), false);
        List<FossilBuildingType> availableFossilList = new ArrayList<>();

        for (FossilBuildingType type : resourcesAvailable.keySet()) {
            if (resourcesAvailable.get(type)) {
                availableFossilList.add(type);
            }
        }

        // Item sizes for the parameters adapter: animations are 80% of the background bitmap
        // height, and the text height is bottom minus top of the name font metrics, scaled by 0.8
        // in right-to-left layouts (50 becomes 40).
        int animationSize = (int) (paramsBackground.getHeight() * 0.8);
        int textViewSize = (int) (tvCountryName.getPaint().getFontMetrics().bottom -
                tvCountryName.getPaint().getFontMetrics().top);

        if (GameEngineController.isRtl()) {
            textViewSize *= 0.8f;
        }


        // On a 2000 px high screen: top margin 24 (33 right-to-left), expanded top 36 (40
        // right-to-left), bottom 40, expanded bottom 64.
        rvParamsTopMargin = (int) (screenHeight * (GameEngineController.isRtl() ? 0.0168 : 0.012));
        rvParamsTopMarginExtended = (int) (screenHeight *
                (GameEngineController.isRtl() ? 0.020 : 0.018));
        rvParamsBottomMargin = (int) (screenHeight * 0.02);
        rvParamsBottomMarginExtended = (int) (screenHeight * 0.032);

        rvParameters = view.findViewById(R.id.rvCountryParams);

        // Two columns with auto-measure off, so the grid takes its size from its layout
        // parameters.
        GridLayoutManager mLayoutManager = new GridLayoutManager(GameEngineController.getContext(), 2);
        mLayoutManager.setAutoMeasureEnabled(false);
        rvParameters.setLayoutManager(mLayoutManager);

        RelativeLayout.LayoutParams rvParametersParams = (RelativeLayout.LayoutParams)
                rvParameters.getLayoutParams();
        // The grid spans 68% of the screen width.
        rvParametersParams.width = (int) (screenWidth * 0.68);
        rvParametersParams.topMargin = rvParamsTopMargin;
        rvParametersParams.bottomMargin = rvParamsBottomMargin;

        parametersAdapter = new CountryParametersAdapter(GameEngineController.getContext(), true,
                animationSize, textViewSize);
        rvParameters.setAdapter(parametersAdapter);

        rvResources = view.findViewById(R.id.countryResourcesRV);

        // Equal spacing of 10 between resource items via the item decoration.
        int space = 10;
        EqualSpaceItemDecoration itemDecoration = new EqualSpaceItemDecoration(space);
        rvResources.addItemDecoration(itemDecoration);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvResources.setLayoutManager(layoutManager);
        // Horizontal strip of available resources, with every item set visible.
        resourcesAdapter = new CountryResourcesAdapter(getActivity(), availableFossilList, true);
        resourcesAdapter.setAllItemVisible(true);
        rvResources.setAdapter(resourcesAdapter);

        RelativeLayout.LayoutParams rvResourcesParams = (RelativeLayout.LayoutParams) rvResources.getLayoutParams();
        // Caps an explicit width at three metric units, so with top = 100 a width of 400 becomes
        // 300. MATCH_PARENT and WRAP_CONTENT are negative constants and never exceed the cap, so
        // they are left unchanged.
        if (rvResourcesParams.width > (metrics.top * 3)) {
            rvResourcesParams.width = metrics.top * 3;
        }

        rvResourcesParams.topMargin = (int) (metrics.top * 6.2);

        // The touch listener intercepts every event and handles none, so the user cannot scroll
        // the strip; only autoScrollResources moves it.
        rvResources.setEnabled(false);
        rvResources.setClickable(false);
        rvResources.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return true;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });

        // Runs after the adapters exist because updateViews notifies parametersAdapter.
        // configureRatingContainer sets isSignedIn before configureHighscoreData decides between
        // values and spinners.
        updateViews();
        drawTriangle();
        TimerController.getInstance().autoScrollResources(rvResources, resourcesAdapter, layoutManager);
        configureRatingContainer();
        stopCircularAnimation();
        configureHighscoreData();

        // During the additional tutorial the dialog closes right after being built.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            dismiss();
            return null;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the resource scroll, marks the highscore as refreshed so a pending disconnect
        // callback does nothing, resumes the calendar and detaches this dialog as the highscore
        // listener.
        isCloseDialog = false;
        TimerController.getInstance().stopAutoScrollResources();
        isHighscoreRefreshed = true;
        CalendarController.getInstance().resumeGame();
        HighscoreController.getInstance().removeHighscoreListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers as the listener before any load so that highscoreLoaded reaches this dialog.
        // When signed in, leaderboards reload and the score is submitted, which casts the context
        // to BaseActivity.
        HighscoreController.getInstance().setHighscoreListener(this);
        CalendarController.getInstance().stopGame();
        if (isSignedIn) {
            HighscoreController.getInstance().loadAllLeaderboards();
            ((BaseActivity) GameEngineController.getContext()).submitHighScore();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause resumes the calendar. If the flag read on creation was true, the stored
        // pause_flag becomes false, but the local field is left as it was.
        CalendarController.getInstance().resumeGame();
        if (pauseFlag) {
            sharedPreferences.edit().putBoolean("pause_flag", false).apply();
        }
    }

    /**
     * Sends the enum constant's name (CAPITAL_NAME or COUNTRY_NAME) in the bundle of a
     * CHANGE_PLAYER_COUNTRY_NAME event.
     */
    public void onShowChangeCountryNameDialog(ChangePlayerCountryNameType type) {
        BundleUtil bundle = new BundleUtil().type(type.name());
        GameEngineController.onEvent(EventType.CHANGE_PLAYER_COUNTRY_NAME, bundle.get());
    }

    @Override
    public void onDayChanged(Date newData) {
        // Day and name updates only touch views, so both are forwarded to the UI thread.
        GameEngineController.runOnUiThread(this::updateViews);
    }

    @Override
    public void playerCountryNameUpdated() {
        GameEngineController.runOnUiThread(this::updateViews);
    }

    /**
     * Signed in: shows the rating content and all rows, hiding production on the local tab, and
     * hides the sign-in prompt. Signed out: the total and 24-hour tabs show the sign-in prompt and
     * hide the ratings, while the local tab shows the ratings without the prompt; row visibility
     * is left untouched on this path. It also refreshes isSignedIn.
     */
    private void configureRatingContainer() {
        Context context = GameEngineController.getContext();

        View ratingContentContainer;
        if (GameServicesController.getInstance().checkIfSignedIn(context)) {
            ratingContentContainer = view.findViewById(R.id.ratingContent);
            ratingContentContainer.setVisibility(View.VISIBLE);

            isSignedIn = true;

            powerScoreContainer.setVisibility(View.VISIBLE);
            populationScoreContainer.setVisibility(View.VISIBLE);
            incomeScoreContainer.setVisibility(View.VISIBLE);

            productionScoreContainer.setVisibility(ratingMenuIndex == RATING_MENU_LOCAL ?
                    View.GONE : View.VISIBLE);

            View signInContainer = view.findViewById(R.id.signInContainer);
            signInContainer.setVisibility(View.GONE);

        } else {
            isSignedIn = false;

            View signInContainer = view.findViewById(R.id.signInContainer);
            signInContainer.setVisibility(ratingMenuIndex == RATING_MENU_LOCAL ? View.GONE : View.VISIBLE);

            View ratingContent = view.findViewById(R.id.ratingContent);
            ratingContent.setVisibility(ratingMenuIndex == RATING_MENU_LOCAL ? View.VISIBLE : View.GONE);

            ((OpenSansTextView) view.findViewById(R.id.tvSignInText))
                    .setText(context.getString(R.string.tip_log_in_to_google_to_view_rating));

            ((SignInButton) view.findViewById(R.id.dialogSignIn)).setOnClickListener(l ->
                    ((BaseActivity) context).startSignInFromMenu());
        }
    }

    /**
     * Rebinds the four row click listeners on every call. On the local tab each row opens a
     * LocalRatingDialog whose highscoreType argument is that row's type. On the other tabs each
     * row opens the leaderboard for its type, passing true only on the total tab.
     */
    private void configureRatingRows() {
        if (ratingMenuIndex == RATING_MENU_LOCAL) {
            powerScoreContainer.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    LocalRatingDialog localRatingDialog = new LocalRatingDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("highscoreType", HighscoreType.ARMY.toString());
                    localRatingDialog.setArguments(bundle);
                    localRatingDialog.show(((BaseActivity) GameEngineController.getContext()).getSupportFragmentManager(),
                            "local-rating");
                }
            });

            populationScoreContainer.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    LocalRatingDialog localRatingDialog = new LocalRatingDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("highscoreType", HighscoreType.POPULATION.toString());
                    localRatingDialog.setArguments(bundle);
                    localRatingDialog.show(((BaseActivity) GameEngineController.getContext()).getSupportFragmentManager(),
                            "local-rating");
                }
            });

            incomeScoreContainer.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    LocalRatingDialog localRatingDialog = new LocalRatingDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("highscoreType", HighscoreType.INCOME.toString());
                    localRatingDialog.setArguments(bundle);
                    localRatingDialog.show(((BaseActivity) GameEngineController.getContext()).getSupportFragmentManager(),
                            "local-rating");
                }
            });

            productionScoreContainer.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    LocalRatingDialog localRatingDialog = new LocalRatingDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("highscoreType", HighscoreType.PRODUCTION.toString());
                    localRatingDialog.setArguments(bundle);
                    localRatingDialog.show(((BaseActivity) GameEngineController.getContext()).getSupportFragmentManager(),
                            "local-rating");
                }
            });

        } else {
            powerScoreContainer.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((BaseActivity) GameEngineController.getContext())
                            .showLeaderboard(HighscoreController.getInstance()
                                    .getLeaderBoardIdByType(HighscoreType.ARMY), ratingMenuIndex == RATING_MENU_TOTAL);
                }
            });

            populationScoreContainer.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((BaseActivity) GameEngineController.getContext())
                            .showLeaderboard(HighscoreController.getInstance()
                                    .getLeaderBoardIdByType(HighscoreType.POPULATION), ratingMenuIndex == RATING_MENU_TOTAL);
                }
            });

            incomeScoreContainer.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((BaseActivity) GameEngineController.getContext())
                            .showLeaderboard(HighscoreController.getInstance()
                                    .getLeaderBoardIdByType(HighscoreType.INCOME), ratingMenuIndex == RATING_MENU_TOTAL);
                }
            });

            productionScoreContainer.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((BaseActivity) GameEngineController.getContext())
                            .showLeaderboard(HighscoreController.getInstance()
                                    .getLeaderBoardIdByType(HighscoreType.PRODUCTION), ratingMenuIndex == RATING_MENU_TOTAL);
                }
            });
        }
    }

    /**
     * Refreshes the parameters grid and the names; the capital uses the player's custom name when
     * one is set, otherwise the default from the capitals table indexed by country id.
     */
    private void updateViews() {
        parametersAdapter.notifyDataSetChanged();
        PlayerCountry mPlayerCountry = PlayerCountry.getInstance();
        tvCountryName.setText(mPlayerCountry.getResByNameCountry());
        if (mPlayerCountry.isCapitalName()) {
            tvCapital.setText(mPlayerCountry.getCapitalName());
        } else {
            tvCapital.setText(CountryConstants.capitals[PlayerCountry.getInstance().getId()]);
        }
    }

    /**
     * Draws onto a bitmap the size of the screen a triangle whose apex is the country's small-map
     * point and whose base spans 30% of the width, centred, at 76.8% of the height. On 1000 by
     * 2000 the base runs from x 350 to 650 at y 1536, and a point of (0.4, 0.2) becomes (400,
     * 400). The width is halved in integer arithmetic, so 1081 gives a centre of 540. The alpha of
     * 150 replaces the colour resource's own alpha.
     */
    private void drawTriangle() {
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(getResources().getColor(R.color.colorWhiteTransparent));
        paint.setAlpha(150);
        paint.setAntiAlias(true);

        int id = PlayerCountry.getInstance().getId();

        float xCentre = screenWidth / 2;
        float leftSideX = xCentre - (screenWidth * 0.15f);
        float rightSideX = xCentre + (screenWidth * 0.15f);
        float y = screenHeight * 0.768f;

        float xCountryPoint = screenWidth * CountryConstantsTwo.coordinatesOnSmallMap[id][0];
        float yCountryPoint = screenHeight * CountryConstantsTwo.coordinatesOnSmallMap[id][1];

        Path path = new Path();
        path.moveTo(xCountryPoint, yCountryPoint);
        path.lineTo(leftSideX, y);
        path.lineTo(rightSideX, y);
        path.lineTo(xCountryPoint, yCountryPoint);
        path.close();

        canvas.drawPath(path, paint);
        ivTriangle.setImageBitmap(bitmap);

        // Shifts the map point by half its size so that it is centred on the apex.
        int offset = (int) (DisplayMetricsHelper.pointSize / 2.0f);

        ((RelativeLayout.LayoutParams) ivMapPoint.getLayoutParams())
                .setMargins(((int) xCountryPoint) - offset, ((int) yCountryPoint) - offset, 0, 0);
    }

    /**
     * Rebinds the rows first, then the container and the title for the current tab; the local tab
     * recomputes every country's army before its values are read.
     */
    private void configureHighscoreData() {
        configureRatingRows();

        if (ratingMenuIndex == RATING_MENU_TOTAL) {
            configureRatingContainer();
            tvRankingTitle.setText(R.string.title_ranking_among_players);
        } else if (ratingMenuIndex == RATING_MENU_24H) {
            configureRatingContainer();
            tvRankingTitle.setText(R.string.description_rating_among_players_in_24_hours);
        } else if (ratingMenuIndex == RATING_MENU_LOCAL) {
            CountriesController.getInstance().updateAllCountryArmy();

            configureRatingContainer();
            tvRankingTitle.setText(R.string.description_rating_among_countries);
        }

        getHighscoreData();
    }

    /**
     * The local tab fills three values, hides production and stops the spinners. The other tabs
     * show the total or 24-hour ranks only when all scores for that tab are cached; otherwise they
     * keep the spinners running until highscoreLoaded triggers another pass.
     */
    private void getHighscoreData() {
        HighscoreController highscoreController = HighscoreController.getInstance();

        if (ratingMenuIndex == RATING_MENU_LOCAL) {
            productionScoreContainer.setVisibility(View.GONE);

            tvPowerValue.setText(highscoreController.getLocalHighscore(HighscoreType.ARMY));
            tvIncomeValue.setText(highscoreController.getLocalHighscore(HighscoreType.INCOME));
            tvPopulationValue.setText(highscoreController.getLocalHighscore(HighscoreType.POPULATION));

            stopCircularAnimation();
        } else {
            productionScoreContainer.setVisibility(View.VISIBLE);

            if (highscoreController.isAllScoreCached(ratingMenuIndex == RATING_MENU_TOTAL)) {
                if (ratingMenuIndex == RATING_MENU_TOTAL) {
                    tvPowerValue.setText(highscoreController
                            .getHighscoreRankStringByType(HighscoreType.ARMY));

                    tvIncomeValue.setText(highscoreController
                            .getHighscoreRankStringByType(HighscoreType.INCOME));

                    tvPopulationValue.setText(highscoreController
                            .getHighscoreRankStringByType(HighscoreType.POPULATION));

                    tvProductionValue.setText(highscoreController
                            .getHighscoreRankStringByType(HighscoreType.PRODUCTION));
                } else if (ratingMenuIndex == RATING_MENU_24H) {
                    tvPowerValue.setText(highscoreController
                            .getHighscoreRankStringByType(HighscoreType.ARMY_24H));

                    tvIncomeValue.setText(highscoreController
                            .getHighscoreRankStringByType(HighscoreType.INCOME_24H));

                    tvPopulationValue.setText(highscoreController
                            .getHighscoreRankStringByType(HighscoreType.POPULATION_24H));

                    tvProductionValue.setText(highscoreController
                            .getHighscoreRankStringByType(HighscoreType.PRODUCTION_24H));
                }

                stopCircularAnimation();
            } else {
                startCircularAnimation();
            }
        }
    }

    /**
     * Back and outside taps cancel the dialog, since it is cancelable, and this removes the top
     * activity entry just as the close button does.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        GameEngineController.removeTopActivity();

        super.onCancel(dialog);
    }

    /**
     * Clears the four values and swaps each score icon for its progress bar.
     */
    private void startCircularAnimation() {
        tvPowerValue.setText("");
        tvIncomeValue.setText("");
        tvPopulationValue.setText("");
        tvProductionValue.setText("");

        ivScoreArmy.setVisibility(View.INVISIBLE);
        ivScorePopulation.setVisibility(View.INVISIBLE);
        ivScoreIncome.setVisibility(View.INVISIBLE);
        ivScoreProduction.setVisibility(View.INVISIBLE);

        pbArmy.setVisibility(View.VISIBLE);
        pbPopulation.setVisibility(View.VISIBLE);
        pbIncome.setVisibility(View.VISIBLE);
        pbProduction.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses startCircularAnimation but does not restore the values; getHighscoreData fills
     * them.
     */
    private void stopCircularAnimation() {
        ivScoreArmy.setVisibility(View.VISIBLE);
        ivScorePopulation.setVisibility(View.VISIBLE);

        ivScoreIncome.setVisibility(View.VISIBLE);
        ivScoreProduction.setVisibility(View.VISIBLE);

        pbArmy.setVisibility(View.GONE);
        pbPopulation.setVisibility(View.GONE);
        pbIncome.setVisibility(View.GONE);
        pbProduction.setVisibility(View.GONE);
    }

    /**
     * Called by the highscore controller; the state change and UI work run on the UI thread.
     */
    @Override
    public void highscoreLoaded() {
        GameEngineController.runOnUiThread(() -> {
            isHighscoreRefreshed = true;
            highscoreUpdated();
        });
    }

    /**
     * Shows the refresh button that the refresh tap hid, then rebinds values and the container
     * from the current cache.
     */
    private void highscoreUpdated() {
        ivRefresh.setVisibility(View.VISIBLE);
        stopCircularAnimation();
        getHighscoreData();
        configureRatingContainer();
    }

    /**
     * After a change in sign-in state the container is rebuilt, and if now signed in the tab
     * resets to total before the leaderboards reload.
     */
    @Override
    public void signInUpdated() {
        configureRatingContainer();
        if (isSignedIn) {
            ratingMenuIndex = 0;
            HighscoreController.getInstance().loadAllLeaderboards();
            configureHighscoreData();
        }
    }

    /**
     * Ignored unless a refresh is still outstanding; otherwise it shows the connection message and
     * restores the panel from whatever is cached.
     */
    @Override
    public void highscoreDisconnect() {
        if (!isHighscoreRefreshed) {
            GameEngineController.runOnUiThread(() -> {
                showCheckInternetDialog();
                highscoreUpdated();
            });
        }
    }

    /**
     * Raises a BASE_INFO event carrying a background image and the check-connection message.
     */
    private void showCheckInternetDialog() {
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                .res(R.drawable.bg_diplomat)
                .mes(R.string.tip_unable_to_connect_check_internet_connection)
                .get());
    }

    /**
     * Animates the view's layout height from initialHeight to finalHeight over 500 ms with
     * acceleration and deceleration, requesting layout on every frame; for example 300 to 435 px
     * when expanding the parameters.
     */
    public void animateSlideView(View v, int initialHeight, int finalHeight) {
        ValueAnimator mAnimator = ValueAnimator.ofInt(initialHeight, finalHeight).setDuration(500L);

        mAnimator.addUpdateListener(valueAnimator -> {
            //Update Height
            v.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
            v.requestLayout();
        });

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(mAnimator);
        set.start();
    }
}
