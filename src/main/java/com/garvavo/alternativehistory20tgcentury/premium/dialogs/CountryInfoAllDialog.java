/*
 * Shows a full-screen info and diplomacy dialog for the country whose id comes in the arguments
 * bundle, and turns taps on its menu grid into the game's follow-up dialogs and controller calls.
 * onCreateView looks up the country and pauses the calendar. It then fills the header, the
 * auto-scrolling resource strip, the war history and the three-tab action grid. onDestroyView
 * stops the auto-scroll and resumes the calendar. Menu taps are checked against embassy, alliance,
 * war and yearly-limit state kept in DiplomacyAssets and Country before a dialog is raised through
 * GameEngineController events, most of them built with BundleUtil and confirmed through
 * StorageListener callbacks. The relation and country callbacks re-read the same Country and asset
 * objects and refresh only the affected views and menu items on the UI thread.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryDialogMenuAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryEmblemsAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryResourcesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AlliedArmyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MercenariesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PlayerCountryController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.WarHistoryController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.CountryMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.GlideRequestListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ShowDialogs;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

/**
 * Implements CountryDeleted and RelationsUpdated so that update broadcasts can close or refresh
 * this dialog. All view fields are bound once in configureViews, and the refresh callbacks read
 * them afterwards, so those callbacks assume onCreateView completed.
 */
public class CountryInfoAllDialog extends BaseFullScreenDialog implements CountryDeleted, RelationsUpdated {

    /**
     * Id read from the arguments. Every controller lookup and every index into the name, capital
     * and emblem tables uses it.
     */
    private int countryId;
    /**
     * Menu item height in pixels, passed to each new CountryDialogMenuAdapter. It stays -1 until
     * configureViews sets it, which is why configureViews must run before createAdapter.
     */
    private int height = -1;
    /**
     * Active tab code handed to the menu adapter: 3 for the first tab, 4 for the second, 5 for the
     * third. It starts at 3 to match setImages, which draws the first tab as selected.
     */
    private int selectMenu = 3;
    /**
     * Country object shared by the header, the menu handlers and the refresh callbacks. Confirm
     * callbacks, such as the one that breaks a trade agreement, change it in place and then queue
     * it for saving.
     */
    private Country country;
    private ImageView countryEmblemBackground;
    private ImageView enemyEmblemBackground;
    private ImageView countryEmblem;
    private ImageView enemyEmblem;

    private ImageView threeTabMenu;
    private ImageView twoTabMenu;
    private ImageView firstTabMenu;

    private ImageView imgRelation;
    private OpenSansButton btnHelp;
    private OpenSansTextView tvRelation;
    private ImageView iconParley;
    private RecyclerView rvMenu;
    private CountryDialogMenuAdapter menuAdapter;
    /**
     * True while the diplomacy tutorial runs in this dialog. Switching to the second or third tab
     * then advances the additional tutorial step.
     */
    private boolean isTutorial;
    private OpenSansTextView tvVotes;
    private OpenSansTextView tvSquare;
    private OpenSansTextView tvPopulation;
    private OpenSansTextView tvOther;

    private ImageView iconCountry;
    private OpenSansTextView tvCountryName;
    private OpenSansTextView textCapital;
    private ImageView imgReligion;
    private OpenSansTextView tvReligion;
    private ProgressBar progressBar;

    private ImageView ivIdeology;
    private OpenSansTextView tvIdeologyValue;

    private ImageView iconResource;
    private OpenSansTextView textResource;

    /**
     * Taken from GameEngineController rather than from the fragment. It is cast to
     * AppCompatActivity and BaseActivity, so it has to be an activity context.
     */
    private Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreateViewTheme();
        context = GameEngineController.getContext();
        AppCompatActivity activity = (AppCompatActivity) context;
        // An open war-end dialog takes precedence: this dialog closes itself and returns no view.
        if (activity.getSupportFragmentManager().findFragmentByTag(EventType.WAR_END.toString()) != null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.dialog_country_info_all, null, false);
        final Bundle arguments = getArguments();
        // Without a layout or arguments there is no country id to show, so the dialog closes.
        if (view == null || arguments == null) {
            dismiss();
            return null;
        }
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // Until the diplomacy tutorial is finished, back presses and outside touches can't cancel
        // the dialog, which keeps the player inside the tutorial flow.
        setCancelable(GameEngineController.getShared().getBoolean("DiplomacyTutorialFinished", false));

        // Pauses game time while the dialog is open. onDestroyView resumes it.
        CalendarController.getInstance().stopGame();

        countryId = BundleUtil.getCountyId(arguments);
        country = CountriesController.getInstance().getCountryById(countryId);

        // If the country no longer exists, for example because it was annexed after the dialog was
        // requested, the dialog closes before any view reads the null object.
        if (country == null) {
            dismiss();
            return null;
        }

        // Army and resource data are refreshed first, so the potential figures and the fossil
        // resource list built below use current values.
        CountriesController.getInstance().updateCountryArmy(country);
        CountriesController.getInstance().updateCountryResources(country);

        // The tutorial starts only when three things hold: the tutorial isn't finished, the player
        // isn't at war with this country, and UpdatesListener.closeDefeatDialog returns false. The
        // country id is stored so the interactive controller can target this country.
        if (!GameEngineController.getShared().getBoolean("DiplomacyTutorialFinished", false) &&
                !InvasionController.getInstance().isPlayerInWarWithCountry(countryId) && !UpdatesListener.closeDefeatDialog()) {
            isTutorial = true;
            InteractiveController.getInstance().setStartAdditionalTutorial(true);
            InteractiveController.getInstance().setTutorialCountryId(countryId);
        }

        // Order matters. configureViews binds the views and sets height before createAdapter
        // builds the grid, and setImages paints the tab buttons only after they are bound.
        configureViews(view);
        createAdapter();
        configureResources(view);
        configureLastWars(view);
        setImages(view);

        // An optional tab argument opens the second tab (value 2) or the third tab (value 3) by
        // simulating a click. isTutorial is cleared just before performClick so the click listener
        // doesn't advance the tutorial step.
        if (arguments.containsKey("tab")) {
            if (arguments.getInt("tab") == 2) {
                isTutorial = false;
                twoTabMenu.performClick();
            } else if (arguments.getInt("tab") == 3) {
                isTutorial = false;
                threeTabMenu.performClick();
            }
            isTutorial = true;
        }

        // When the bundle's boolean flag is set, the second tab opens and the highlight controller
        // receives the root view. Otherwise the interactive tutorial controller receives it as the
        // loaded diplomacy UI.
        if (BundleUtil.isBool(arguments)) {
            twoTabMenu.callOnClick();
            HighlightController.getInstance().uiLoaded((ViewGroup) view);
        } else {
            InteractiveController.getInstance().diplomacyUiLoaded((ViewGroup) view);
        }

        return view;
    }

    /**
     * Builds a horizontal strip showing the fossil resources available to this country, then hands
     * the strip to TimerController, which scrolls it automatically.
     */
    private void configureResources(View view) {
        RecyclerView rvResources = view.findViewById(R.id.rvResources);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // In left-to-right layouts the items stack from the end, so a short list sits at the end
        // of the row instead of the start.
        if (!GameEngineController.isRtl()) {
            linearLayoutManager.setStackFromEnd(true);
        }
        rvResources.setLayoutManager(linearLayoutManager);
        // Returning true from onInterceptTouchEvent consumes every touch, so the user can't scroll
        // or tap the strip. It moves only through the auto-scroll started below.
        rvResources.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return true;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });

        // getAvailableFossilResources returns one flag per type, and only types mapped to true get
        // an icon. For example, a map with three entries of which two are true yields a two-item
        // strip.
        List<FossilBuildingType> icTypes = new ArrayList<>();
        EnumMap<FossilBuildingType, Boolean> types = GameEngineController.getInstance().getCountriesController().getAvailableFossilResources(countryId, new ArrayList<>(), new ArrayList<>(), false);
        for (FossilBuildingType type : types.keySet()) {
            if (types.get(type)) {
                icTypes.add(type);
            }
        }

        CountryResourcesAdapter adapter = new CountryResourcesAdapter(getActivity(), icTypes, true);
        adapter.setAllItemVisible(true);
        rvResources.setAdapter(adapter);

        // The scroll timer keeps a reference to this strip, adapter and layout manager until
        // onDestroyView calls stopAutoScrollResources.
        TimerController.getInstance().autoScrollResources(rvResources, adapter, linearLayoutManager);
    }

    /**
     * Binds every header and tab view, fills them from the country and the player, and installs
     * the tab, close and help listeners. It also sets height, which createAdapter needs.
     */
    private void configureViews(View view) {
        tvRelation = view.findViewById(R.id.tvRelation);
        rvMenu = view.findViewById(R.id.rvMenuContainer);

        tvVotes = view.findViewById(R.id.tvVotes);
        tvSquare = view.findViewById(R.id.tvSquare);
        tvPopulation = view.findViewById(R.id.tvPopulation);
        tvOther = view.findViewById(R.id.tvOther);

        iconCountry = view.findViewById(R.id.iconCountry);
        tvReligion = view.findViewById(R.id.tvReligion);
        imgReligion = view.findViewById(R.id.imgReligion);
        textCapital = view.findViewById(R.id.textCapital);
        tvCountryName = view.findViewById(R.id.tvCountryName);

        countryEmblemBackground = view.findViewById(R.id.countryEmblemBackground);
        enemyEmblemBackground = view.findViewById(R.id.enemyEmblemBackground);
        countryEmblem = view.findViewById(R.id.countryEmblem);
        enemyEmblem = view.findViewById(R.id.enemyEmblem);

        firstTabMenu = view.findViewById(R.id.firstTabMenu);
        twoTabMenu = view.findViewById(R.id.twoTabMenu);
        threeTabMenu = view.findViewById(R.id.threeTabMenu);

        iconResource = view.findViewById(R.id.iconResource);
        textResource = view.findViewById(R.id.textResource);

        iconParley = view.findViewById(R.id.iconParley);
        imgRelation = view.findViewById(R.id.imgRelation);
        btnHelp = view.findViewById(R.id.btnHelp);

        tvIdeologyValue = view.findViewById(R.id.tvIdeologyValue);
        ivIdeology = view.findViewById(R.id.ivIdeology);

        // The tensity icon is chosen from the rounded relationship truncated to int.
        imgRelation.setImageResource(IconFactory.getTensityIconDiplomacy((int) country.getRoundedRelationship()));
        iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);
        iconCountry.setImageBitmap(ResByName.countryEmblemById(countryId));
        // namesId and capitals are plain arrays indexed directly by countryId, so the id must lie
        // inside those arrays.
        tvCountryName.setText(CountryConstants.namesId[countryId]);
        // Taps on the name or the emblem go through countryClientListener, which holds an empty
        // lambda in this class.
        tvCountryName.setOnClickListener((v)-> countryClientListener.handle());
        iconCountry.setOnClickListener((v)-> countryClientListener.handle());

        // Close first broadcasts MilitaryActionsUpdated, then dismisses only when no menu item was
        // tapped in the last 500 ms. This stops a close tap from racing a dialog that a menu tap
        // is opening.
        view.findViewById(R.id.ivClose).setOnClickListener(view1 -> {
            UpdatesListener.update(MilitaryActionsUpdated.class);
            if (!clicked) {
                dismiss();
            }
        });

        // The listener receives two callbacks, dismiss and one that makes the baseDialog container
        // visible, so whether the dialog shows depends on how this background load ends.
        Glide.with(GameEngineController.getContext())
                .load(R.drawable.bg_dialog_country_enemy)
                .listener(new GlideRequestListener<>(this::dismiss, () -> view.findViewById(R.id.baseDialog).setVisibility(View.VISIBLE)))
                .into((ImageView) view.findViewById(R.id.background));

        ImageView backgroundMenu = view.findViewById(R.id.backgroundMenu);
        ViewGroup.LayoutParams lpMenu = backgroundMenu.getLayoutParams();
        // The menu background height is screen height divided by 2.852. For a 1080 px screen that
        // is 378.7, truncated to 378 px.
        lpMenu.height = (int) (((double) DisplayMetricsHelper.getScreenHeight()) / 2.852);
        backgroundMenu.setBackgroundResource(R.drawable.bg_send_army);
        DisplayMetricsHelper metrics = GameEngineController.getDisplayMetrics();
        // The menu item height is 85% of the menu background height. For a 1080 px screen: 1080 /
        // 2.852 * 0.85 = 321.9, truncated to 321 px.
        this.height = (int) ((double) DisplayMetricsHelper.getScreenHeight() / 2.852 * 0.85);

        // Army data is refreshed again right before the military potential figures below are read.
        CountriesController.getInstance().updateCountryArmy(country);

        NumberHelp.set(tvVotes, Integer.valueOf(country.getVotes()));
        NumberHelp.set(tvSquare, country.getArea());
        NumberHelp.set(tvPopulation, country.getMainResources().getPopulation());
        // The shown military figure is the total potential divided by ten with integer division,
        // so 12345 shows as 1234 and anything under 10 shows as 0.
        NumberHelp.set(tvOther, country.getMilitaryTotalPotential().divide(BigInteger.TEN));

        tvReligion.setText(StringsFactory.getReligionTitle(country.getReligion()));
        imgReligion.setImageResource(IconFactory.getReligion(country.getReligion()));

        textCapital.setText(CountryConstants.capitals[this.countryId]);
        // Both emblem frames use the same cached bitmap from the display metrics helper. The left
        // emblem is the player's and the right one is this country's.
        countryEmblemBackground.setBackground(new BitmapDrawable(getResources(), metrics.getBitmap("icMapEmblem")));
        enemyEmblemBackground.setBackground(new BitmapDrawable(getResources(), metrics.getBitmap("icMapEmblem")));
        countryEmblem.setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));
        enemyEmblem.setImageBitmap(ResByName.countryEmblemById(countryId));

        progressBar = view.findViewById(R.id.mapCountryDialogForcesProgressBar);
        // Requires progressBar to be assigned on the previous line. The bar compares the player's
        // potential with this country's.
        configurePotentialView();

        // Shows or hides the requested-resource row based on the diplomacy asset. btnHelp,
        // iconResource and textResource must already be bound.
        configureHelpContainer();

        double relationShip = country.getRoundedRelationship();

        tvRelation.setText(StringsFactory.getRelationColorText(relationShip));

        configureIdeologyBlock();

        // Each tab listener acts only when switching to a different tab. It redraws all three wood
        // buttons, stores the new tab code and rebuilds the adapter, because the adapter takes the
        // tab code only in its constructor.
        firstTabMenu.setOnClickListener(v -> {
            if (selectMenu != 3) {
                firstTabMenu.setImageResource(R.drawable.bt_wood_selected);
                twoTabMenu.setImageResource(R.drawable.bt_wood_unselected);
                threeTabMenu.setImageResource(R.drawable.bt_wood_unselected);
                selectMenu = 3;
                createAdapter();
            }
        });

        twoTabMenu.setOnClickListener((v) -> {
            if (selectMenu != 4) {
                firstTabMenu.setImageResource(R.drawable.bt_wood_unselected);
                twoTabMenu.setImageResource(R.drawable.bt_wood_selected);
                threeTabMenu.setImageResource(R.drawable.bt_wood_unselected);
                selectMenu = 4;
                createAdapter();
                // During the tutorial, switching to this tab advances the additional step and
                // tells the interactive controller that the diplomacy UI is ready. null is passed
                // here instead of the root view.
                if (isTutorial) {
                    InteractiveController.getInstance().incAdditionalStep();
                    InteractiveController.getInstance().diplomacyUiLoaded(null);
                }
            }
        });

        threeTabMenu.setOnClickListener((v) -> {
            if (selectMenu != 5) {
                firstTabMenu.setImageResource(R.drawable.bt_wood_unselected);
                twoTabMenu.setImageResource(R.drawable.bt_wood_unselected);

                threeTabMenu.setImageResource(R.drawable.bt_wood_selected);
                selectMenu = 5;
                createAdapter();
                if (isTutorial) {
                    InteractiveController.getInstance().incAdditionalStep();
                    InteractiveController.getInstance().diplomacyUiLoaded(null);
                }
            }
        });

        // OnOneClickListener guards the help button against repeated taps. When the player is at
        // war with this country, a war notice is shown instead of sending resources.
        btnHelp.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (InvasionController.getInstance().isPlayerInWarWithCountry(countryId)) {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                            .res(R.drawable.bg_diplomat)
                            .mes(R.string.dialog_we_are_at_war)
                            .get()
                    );
                } else {
                    sendHelp();
                }
            }
        });

        // The menu background is raised above the tab buttons by 80% of their drawable height, so
        // a 100 px tall button gives an 80 px bottom margin. The cast assumes the view's parent is
        // a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundMenu.getLayoutParams();
        Drawable atBt = GameEngineController.getDrawable(R.drawable.bt_wood_unselected);
        layoutParams.bottomMargin = (int)(atBt.getIntrinsicHeight() * 0.8);
    }

    /**
     * Title and icon both come from the country's current ideology type. countryInfoUpdated calls
     * this again so the block follows ideology changes.
     */
    private void configureIdeologyBlock() {
        tvIdeologyValue.setText(StringsFactory.getIdeologyTitle(country.getIdeologyType()));
        ivIdeology.setImageResource(IconFactory.getIdeology(country.getIdeologyType()));
    }

    /**
     * Builds a new four-column grid adapter for the current tab. The adapter's callback routes
     * each tapped item type to its handler after checking the alliance, embassy and war state.
     */
    private void createAdapter() {
        rvMenu.setLayoutManager(new GridLayoutManager(context, 4));
        // The adapter is recreated rather than updated because selectMenu and height reach it only
        // through its constructor. The tab listeners depend on this.
        menuAdapter = new CountryDialogMenuAdapter(context, selectMenu, countryId, height, (type) -> {
            // clicked, an inherited field, debounces taps. The first tap sets it, and a delayed
            // task clears it after 500 ms, so taps in between are ignored.
            if (!clicked) {
                clicked = true;
                TimerController.postDelayed(() -> clicked = false, 500);

                // The asset is read once per tap and drives the alliance and embassy checks below.
                DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);

                // Attack and sabotage are blocked while a defensive alliance with this country
                // holds. The player is instead offered to break the alliance, and the requested
                // action doesn't run in this tap.
                if ((type.equals(CountryMenuItemType.ATTACK) || type.equals(CountryMenuItemType.SABOTAGE))
                        && diplomacyAsset.getHasDefensiveAlliance() == 1) {
                    GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                            .mes(R.string.tip_terminate_alliance_before_attack)
                            .confirm(StorageListener.put(() ->
                                    DiplomacyController.getInstance().breakDefensiveAllianceForAttack(countryId)))
                            .res(R.drawable.bg_diplomat)
                            .put("callNoBeforeDismiss", true)
                            .put("callNoBeforeDismissOutside", true)
                            .get());
                    return;
                }

                // Asking for help needs a finished embassy: hasEmbassy equal to 1 and no build
                // days left. In any other case ASK_HELP falls to the general switch below, which
                // sends it to the defensive alliance dialog.
                if (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() == 0
                        && type.equals(CountryMenuItemType.ASK_HELP)) { // asking for help with a built embassy

                    // Relationship must be at least 75 (74.9 fails) and the yearly timer must
                    // allow another request before the confirmation appears.
                    if (CountriesController.getInstance().getCountryById(countryId).getRelationship() >= 75) {
                        if (DiplomacyController.getInstance().isTimeIsUp(countryId)) {
                            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                                    .mes(R.string.title_sure_want_to_ask_for_help_from_this_state)
                                    .mesTwo(R.string.description_stronger_state_send_more_resources)
                                    .exit()
                                    .confirm(StorageListener.put(() -> {
                                        // After the request to the bot country, the whole menu is
                                        // redrawn and a country message dialog is raised for this
                                        // country.
                                        DiplomacyController.getInstance().sendAskHelpFromBot(CountriesController.getInstance().getCountryById(countryId));
                                        menuAdapter.notifyDataSetChanged();
                                        GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil()
                                                .id(country.getId())
                                                .mes(R.string.dialog_trade_deal_buy_message)
                                                .get());
                                    }))
                                    .get());
                        } else {
                            // The next allowed date is the stored request date plus one calendar
                            // year; a request made on 10 March becomes 10 March of the following
                            // year. If the stored date can't be parsed, the line under the message
                            // stays empty.
                            Date parseDate = DateFormatHelper.parseDateCountryUpdate(DiplomacyController.getInstance().getDiplomacyAsset(countryId).getDateAskHelpFromBot());
                            String date = "";
                            if (parseDate != null) {
                                Calendar calendar = (Calendar) Calendar.getInstance().clone();
                                calendar.setTime(parseDate);
                                calendar.add(Calendar.YEAR, 1);
                                date = DateFormatHelper.formatDate(calendar.getTime());
                            }
                            StringBuilder sb = new StringBuilder(GameEngineController.getString(R.string.action_can_be_performed_once_a_year))
                                    .append("\n").append(date);

                            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                                    .res(R.drawable.bg_diplomat)
                                    .mes(sb.toString())
                                    .gravity(Gravity.CENTER)
                                    .get());
                        }
                    } else {
                        // Relationship under 75 shows a centred notice asking the player to raise
                        // it.
                        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                                .res(R.drawable.bg_diplomat)
                                .mes(R.string.raise_relationship_to_75)
                                .gravity(Gravity.CENTER)
                                .get());
                    }

                } else { // all other menu actions

                    // At war, and outside the additional tutorial, only attack, espionage,
                    // sabotage, surrender demand, coup and offend stay available. Any other item
                    // shows the at-war notice, and the peace-time switch is skipped.
                    if (InvasionController.getInstance().isPlayerInWarWithCountry(countryId)
                            && !InteractiveController.getInstance().isAdditionalTutorialStarted()) { // if player in war and not tutorial

                        switch (type) {
                            case ATTACK:
                                showAttackCountryDialog();
                                break;
                            case ESPIONAGE:
                                showEspionageDialog();
                                break;
                            case SABOTAGE:
                                showSabotageDialog();
                                break;
                            case SURRENDER_WITHOUT_FORCE:
                                showDemandSurrenderDialog();
                                break;
                            case COUP_DETAT:
                                showCoupDetatDialog();
                                break;
                            case OFFEND:
                                showOffendDialog();
                                break;
                            default:
                                showInWarDialog();
                                break;
                        }
                        return;
                    }
                    // Peace-time routing. DEFENSIVE_ALLIANCE and ASK_HELP share one handler, and
                    // item types not listed here do nothing.
                    switch (type) {
                        case ATTACK:
                            showAttackCountryDialog();
                            break;
                        case IDEOLOGY_CAMPAIGN:
                            showIdeologyDialog();
                            break;
                        case COUP_DETAT:
                            showCoupDetatDialog();
                            break;
                        case RESEARCH_AGREEMENT:
                            showResearchContractDialog();
                            break;
                        case SEND_TROOPS:
                            showSendTroopsDialog();
                            break;
                        case CALL_TO_ARMS:
                            showCallToArmsDialog();
                            break;
                        case GIVE_ARMY:
                            showSendArmyDialog();
                            break;
                        case GIVE_COLONY:
                            showSendColonyDialog();
                            break;
                        case GIVE_PRESENT:
                            showSendPresentDialog();
                            break;
                        case ROB_RESOURCES:
                            showRobResourcesDialog();
                            break;
                        case REQUEST_FOR_ATTACK:
                            showRequestForAttackDialog();
                            break;
                        case IMPROVE_RELATIONSHIP:
                            showSendHelpDialog();
                            break;
                        case BUILD_EMBASSY:
                            showBuildEmbassyDialog();
                            break;
                        case OFFEND:
                            showOffendDialog();
                            break;
                        case NONAGGRESSION_PACT:
                            showPeaceTreatyDialog();
                            break;
                        case SABOTAGE:
                            showSabotageDialog();
                            break;
                        case DEFENSIVE_ALLIANCE:
                        case ASK_HELP:
                            showDefensiveAllianceDialog();
                            break;
                        case SURRENDER_WITHOUT_FORCE:
                            showDemandSurrenderDialog();
                            break;
                        case TRADE_AGREEMENT:
                            showTradeAgreementDialog();
                            break;
                        case MISSIONARY_WORK:
                            showMissionaryDialog();
                            break;
                        case UPHOLD_SOVEREIGNTY:
                            showUpholdSovereigntyDialog();
                            break;
                        case ESPIONAGE:
                            showEspionageDialog();
                            break;
                        case BRIBE:
                            showBribeDialog();
                            break;
                    }
                }
            }
        });

        // setAdapter already binds the items; notifyDataSetChanged is also called afterwards.
        rvMenu.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Shows emblems for the wars that WarHistoryController records for this country. When there
     * are none, both the section title and the list are hidden.
     */
    private void configureLastWars(View view) {

        Set warHistories = WarHistoryController.getInstance().getWarsByCountry(countryId);
        RecyclerView rvWars = view.findViewById(R.id.rvWar);

        if (warHistories.size() == 0) {
            view.findViewById(R.id.tvWar).setVisibility(View.GONE);
            rvWars.setVisibility(View.GONE);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            linearLayoutManager.setStackFromEnd(true);
            rvWars.setLayoutManager(linearLayoutManager);
            // The raw Set is copied into a list because the adapter takes a List; the display
            // order follows the set's iteration order.
            rvWars.setAdapter(new CountryEmblemsAdapter(context, new ArrayList<>(warHistories)));
        }
    }


    /**
     * Sends the resource this country asked for, if a request is stored, and then refreshes the
     * request row.
     */
    private void sendHelp() {
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);

        // A request exists only when both its type and its amount are non-zero, the same test
        // configureHelpContainer uses.
        if (diplomacyAsset.getRequestedProductType() != 0 && diplomacyAsset.getRequestedProductAmount() != 0) {

            String productName;

            // Request type 2 names a fossil product and type 3 a domestic product. Any other type,
            // including 1, names a military product. The product enum's toString serves as the
            // name.
            switch (diplomacyAsset.getRequestedProductType()) {
                case 2:
                    productName = diplomacyAsset.getRequestedFossilProduct().toString();
                    break;
                case 3:
                    productName = diplomacyAsset.getRequestedDomesticProduct().toString();
                    break;
                default:
                    productName = diplomacyAsset.getRequestedMilitaryProduct().toString();
                    break;
            }

            // The stored amount is converted to BigDecimal for DiplomacyController.sendHelp
            // together with the country id and the product name.
            DiplomacyController.getInstance().sendHelp(BigDecimal.valueOf(diplomacyAsset.getRequestedProductAmount()), countryId, productName);
        }
        // Runs whether or not anything was sent, so the row always shows whatever the asset holds
        // after sendHelp.
        configureHelpContainer();
    }

    /**
     * Reads the current request from the diplomacy asset and either hides the help row or fills
     * its icon and amount.
     */
    private void configureHelpContainer() {
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);

        // A type or amount of zero means there is no request, so the button, the icon and the
        // amount text are all hidden.
        if (diplomacyAsset.getRequestedProductType() == 0 || diplomacyAsset.getRequestedProductAmount() == 0) {
            btnHelp.setVisibility(View.GONE);
            iconResource.setVisibility(View.GONE);
            textResource.setVisibility(View.GONE);
        } else {
            // Types 1, 2 and 3 pick the icon from the military, fossil or domestic product. Any
            // other type leaves the previous icon in place.
            switch (diplomacyAsset.getRequestedProductType()) {
                case 1:
                    iconResource.setImageResource(IconFactory.getResourceTrade(diplomacyAsset.getRequestedMilitaryProduct().toString()));
                    break;
                case 2:
                    iconResource.setImageResource(IconFactory.getResourceTrade(diplomacyAsset.getRequestedFossilProduct().toString()));
                    break;
                case 3:
                    iconResource.setImageResource(IconFactory.getResourceTrade(diplomacyAsset.getRequestedDomesticProduct().toString()));
                    break;
            }

            // The amount is formatted through NumberHelp from the stored value boxed as a Long.
            textResource.setText(NumberHelp.get(Long.valueOf(diplomacyAsset.getRequestedProductAmount())));
        }
    }

    /**
     * Sets the capital, tab and close icons. Tablets assign the drawables directly, and other
     * screens load them through Glide at original size so they aren't scaled down to the view
     * bounds.
     */
    private void setImages(View view) {
        ImageView capitalIcon = view.findViewById(R.id.ivIconCapital);
        ImageView viewConst11 = view.findViewById(R.id.viewConst11);
        ImageView threeTabMenuSub = view.findViewById(R.id.threeTabMenuSub);
        ImageView viewConst12 = view.findViewById(R.id.viewConst12);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        ImageView firstTabMenuSub = view.findViewById(R.id.firstTabMenuSub);
        ImageView twoTabMenuSub = view.findViewById(R.id.twoTabMenuSub);

        if (isTablet()) {
            capitalIcon.setImageResource(R.drawable.ic_info_capital);
            viewConst11.setImageResource(R.drawable.bt_wood_unselected);
            firstTabMenuSub.setImageResource(R.drawable.ic_menu_tab_war);
            twoTabMenuSub.setImageResource(R.drawable.ic_menu_tab_union);
            threeTabMenuSub.setImageResource(R.drawable.ic_menu_tab_surprise);
            viewConst12.setImageResource(R.drawable.bt_wood_unselected);
            ivClose.setImageResource(R.drawable.ic_close_dialog_wood);
        } else {
            capitalIcon.setImageResource(R.drawable.ic_info_capital);
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bt_wood_unselected)
                    .override(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL)
                    .into(viewConst11);
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.ic_menu_tab_war)
                    .override(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL)
                    .into(firstTabMenuSub);
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.ic_menu_tab_union)
                    .override(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL)
                    .into(twoTabMenuSub);
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.ic_menu_tab_surprise)
                    .override(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL)
                    .into(threeTabMenuSub);
            Glide.with(getActivity().getApplicationContext())
                    .load(R.drawable.bt_wood_unselected)
                    .override(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL)
                    .into(viewConst12);
            ivClose.setImageResource(R.drawable.ic_close_dialog_wood);
        }
        // Whichever branch ran, the first tab ends up drawn as selected, which matches
        // selectMenu's starting value of 3.
        firstTabMenu.setImageResource(R.drawable.bt_wood_selected);
        twoTabMenu.setImageResource(R.drawable.bt_wood_unselected);
        threeTabMenu.setImageResource(R.drawable.bt_wood_unselected);
    }

    /**
     * Reads the resource_set string defined by each resource folder. The three smallest-width
     * names sw590dp, sw700dp and sw780dp count as tablets, and any other value counts as a phone.
     */
    private boolean isTablet() {
        String resourceSet = GameEngineController.getContext().getString(R.string.resource_set);
        return resourceSet.equals("sw590dp") || resourceSet.equals("sw700dp") || resourceSet.equals("sw780dp");
    }

    /**
     * Shared at-war notice, used for menu items that are blocked during war.
     */
    private void showInWarDialog() {
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                .res(R.drawable.bg_diplomat)
                .mes(R.string.dialog_we_are_at_war)
                .get());
    }

    /**
     * Clicks are disabled for 1000 ms before the attack screen opens, so a second tap can't open
     * it twice.
     */
    private void showAttackCountryDialog() {
        GameEngineController.disableClicksTemporary(1000);
        ShowDialogs.attackCountry(countryId);
    }

    /**
     * Same one-second click lock as the attack dialog, then the sabotage screen for this country.
     */
    private void showSabotageDialog() {
        GameEngineController.disableClicksTemporary(1000);
        ShowDialogs.sabotageCountry(countryId);
    }

    /**
     * Without a finished embassy the player is sent to build one first. With a finished embassy, a
     * pending request (days above zero) opens the instant-finish offer, no alliance offers to sign
     * one, and an existing alliance offers to break it.
     */
    public void showDefensiveAllianceDialog() {
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        if (diplomacyAsset.getHasEmbassy() == 0 || (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() > 0)) {
            ShowDialogs.firstBuildEmbassy(countryId);
        } else {
            if (diplomacyAsset.getDefensiveAllianceRequestDays() > 0) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                        .type(MilitaryActionType.DEFENSIVE_ALLIANCE.name())
                        .id(countryId)
                        .get());
            } else if (diplomacyAsset.getHasDefensiveAlliance() == 0) {
                GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                        .mes(R.string.confirmation_offer_defensive_alliance)
                        .mesTwo(R.string.description_defensive_alliance)
                        .exit()
                        .confirm(StorageListener.put(() -> {
                            // Signing is followed by a MilitaryActionsUpdated broadcast so that
                            // listeners redraw.
                            DiplomacyController.getInstance().addDefensiveAlliance(countryId);
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                        }))
                        .get());
            } else {
                GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                        .mes(R.string.confirmation_terminate_alliance_before_attack)
                        .mesTwo(R.string.description_this_will_worsen_relations)
                        .exit()
                        .confirm(StorageListener.put(() ->
                                DiplomacyController.getInstance().breakDefensiveAlliance(countryId, false, true)))
                        .get());
            }
        }
    }

    /**
     * Opens the shared spy and sabotage dialog for this country with isSpy set to true and
     * InvasionId set to 0.
     */
    private void showEspionageDialog() {
        GameEngineController.disableClicksTemporary(1000);
        Bundle bundle = new BundleUtil()
                .id(countryId)
                .get();
        bundle.putBoolean("isSpy", true);
        bundle.putInt("InvasionId", 0);
        GameEngineController.onEvent(EventType.SPY_SABOTAGE, bundle);
    }

    /**
     * Applies the same embassy gate as the alliance dialog. After it, a pending request offers
     * instant finish, no active agreement opens the trade dialog, and an active agreement offers
     * to break it.
     */
    public void showTradeAgreementDialog() {
        GameEngineController.disableClicksTemporary(1000);
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        if (diplomacyAsset.getHasEmbassy() == 0 || (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() > 0)) {
            ShowDialogs.firstBuildEmbassy(countryId);
        } else {
            if (diplomacyAsset.getTradeAgreementRequestDays() > 0) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                        .type(MilitaryActionType.TRADE_ASSET.name())
                        .id(countryId)
                        .get());
            } else if (!DiplomacyController.getInstance().countryHasActiveTradeAgreement(countryId)) {
                GameEngineController.onEvent(EventType.TRADE_AGREEMENT, new BundleUtil()
                        .id(countryId)
                        .get());
            } else {
                GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                        .mes(R.string.diplomacy_trade_break_confirmation_dialog_message)
                        .confirm(StorageListener.put(() -> {
                            KievanLog.user("MapActivity -> user chosen Yes to break trade agreement");
                            // Breaking re-reads the asset, clears the agreement flag and lowers
                            // the relationship by a random amount between 1.0 and 5.0, so 60 ends
                            // up between about 55 and 59. It then queues both objects for saving,
                            // broadcasts both updates and refreshes the trade-agreement mission
                            // availability.
                            DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                            diplomacyAssets.setHasTradeAgreement(0);
                            country.setRelationship(country.getRelationship() - RandomHelper.randomBetween(1.0, 5.0));
                            GameEngineController.addUpdateToDB(country);
                            GameEngineController.addUpdateToDB(diplomacyAssets);
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            UpdatesListener.update(RelationsUpdated.class);
                            MissionsController.getInstance().updateMissionsAvailability(MissionType.STANDARD_TRADE_AGREEMENT.toString());
                        }))
                        .get());
            }
        }
    }

    /**
     * Applies the same embassy gate. A pending request offers instant finish, a treaty term of 0
     * opens the treaty dialog, and a running treaty opens the break dialog.
     */
    private void showPeaceTreatyDialog() {
        GameEngineController.disableClicksTemporary(1000);
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);

        if (diplomacyAsset.getHasEmbassy() == 0 || (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() > 0)) {
            ShowDialogs.firstBuildEmbassy(countryId);
        } else {
            if (diplomacyAsset.getPeaceTreatyRequestDays() > 0) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                        .type(MilitaryActionType.DIPLOMACY_ASSET.name())
                        .id(countryId)
                        .get());
            } else if (diplomacyAsset.getPeaceTreatyTerm() == 0) {
                GameEngineController.onEvent(EventType.DIPLOMACY_TREATY, new BundleUtil()
                        .id(countryId)
                        .get());
            } else {
                GameEngineController.onEvent(EventType.DIPLOMACY_TREATY_BREAK, new BundleUtil()
                        .id(countryId)
                        .get());
            }
        }
    }

    /**
     * After the embassy gate, the contract is signed when none exists. When one does exist, it is
     * cancelled at once, with no confirmation.
     */
    private void showResearchContractDialog() {
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        if (diplomacyAsset.getHasEmbassy() == 0 || (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() > 0)) {
            ShowDialogs.firstBuildEmbassy(countryId);
        } else {
            if (diplomacyAsset.getHasResearchContract() == 0) {
                signResearchContract();
            } else {
                cancelResearchContract();
            }
        }
    }

    /**
     * Below a rounded relationship of 70, the confirm button leads to the send-help dialog to
     * improve relations. At 70 or more, confirming signs the contract.
     */
    private void signResearchContract() {
        if (country.getRoundedRelationship() < 70) {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                    .mes(R.string.tip_impossible_sign_research_contract)
                    .mesTwo(R.string.description_research_contract)
                    .no(R.string.war_end_dialog_btn_title_dismiss)
                    .yes(R.string.title_improve_relationship)
                    .confirm(StorageListener.put(() -> showSendHelpDialog()))
                    .get());

        } else {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                    .mes(R.string.tip_research_contract_have_good_relations)
                    .mesTwo(R.string.description_research_contract)
                    .no(R.string.war_end_dialog_btn_title_dismiss)
                    .yes(R.string.foreign_queries_btn_ok)
                    .confirm(StorageListener.put(() ->
                            DiplomacyController.getInstance().signResearchContract(countryId)))
                    .get());
        }
    }

    private void cancelResearchContract() {
        DiplomacyController.getInstance().cancelResearchContract(countryId);
    }

    /**
     * Allows one surrender demand per year. If any was made this year, the new-year date is shown.
     * Otherwise, confirming makes the demand and asks this dialog class to refresh.
     */
    private void showDemandSurrenderDialog() {
        if (country.getSurrenderDemandsAmount() > 0) {
            String date = GameEngineController.getString(R.string.tip_require_to_join_next_year) + "\n" + CalendarController.getInstance().getNewYearDate();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                    .res(R.drawable.bg_diplomat)
                    .mes(date)
                    .gravity(Gravity.CENTER)
                    .get());
        } else {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                    .mes(R.string.description_require_to_join_us)
                    .mesTwo(R.string.title_this_may_lead_to_war)
                    .confirm(StorageListener.put(() -> {
                        CountriesController.getInstance().demandSurrender(countryId);
                        UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                    }))
                    .get());
        }
    }

    /**
     * Checks again that the country still exists, since it may have been annexed. An active
     * mercenary campaign against it opens the instant-finish offer for that campaign instead of a
     * new one.
     */
    private void showCoupDetatDialog() {
        if (GameEngineController.getInstance().getCountriesController().getCountryById(countryId) == null) {
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(R.string.trade_annexed_country_name)).get());
            return;
        }
        if (MercenariesController.getInstance().isCampaignToCountry(countryId)) {
            GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                    .type(MilitaryActionType.INSURRECTION.name())
                    .id(MercenariesController.getInstance().getIdByCountry(countryId))
                    .get());
        } else {

            // The message depends on the rounded relationship: under 30, 70 or more, or the 30 to
            // 69 middle range. For example, 45 gives the more-loyal-measures tip.
            int coupDetatMessageId;
            if (country.getRoundedRelationship() < 30) {
                coupDetatMessageId = R.string.tip_revolution_is_right_decision;
            } else if (country.getRoundedRelationship() >= 70) {
                coupDetatMessageId = R.string.tip_revolution_good_relationship;
            } else {
                coupDetatMessageId = R.string.tip_revolution_more_loyal_measures;
            }
            // The cost, a travel figure from getDistancePlayer with factor 1/3, and the friendship
            // label with (75) are passed as the three values of the insurrection confirmation.
            BigDecimal required = CountriesController.getInstance().getCoupDetatCost(country);
            int movements = CountryDistances.getDistancePlayer(countryId, 1 / 3.0);

            Bundle bundle = new Bundle();
            bundle.putInt("messageInt", coupDetatMessageId);
            bundle.putSerializable("valueOne", required);
            bundle.putInt("iconOne", R.drawable.ic_resources_shield);
            bundle.putInt("valueTwo", movements);
            bundle.putString("valueThree", context.getString(R.string.diplomacy_relation_friendship) + " (75)");

            InsurrectionConfirmationMilitaryDialog dialog = new InsurrectionConfirmationMilitaryDialog();
            dialog.setArguments(bundle);
            dialog.show(getChildFragmentManager(), "dialog");
            // The listener is set after show. onPositive re-reads the country because it may have
            // been removed by the time the player confirms.
            dialog.setListener(new BaseConfirmationMilitaryDialog.ConfirmationListener() {
                @Override
                public void onPositive() {
                    Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
                    if (country == null) {
                        GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(R.string.trade_annexed_country_name)).get());
                    } else{
                        ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                        resourceCostAdapter.addResource(MilitaryBuildingType.SHIELD, required);
                        // The shield cost is charged through the gem purchase wrapper. Its success
                        // callback starts the mercenary campaign and reports the campaign's
                        // remaining days in formatted time.
                        GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, countryId, 0, () -> {
                            int idCampaign = MercenariesController.getInstance().addMercenariesCampaign(countryId, 1);
                            int days = MercenariesController.getInstance().getMercenariesById(idCampaign).getDaysLeft();

                            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(GameEngineController.getString(R.string.diplomacy_coup_military_equipment_sent) + "\n(" +
                                    CalendarController.getInstance().getFormatTime(days) + ")").get());
                            // Redraws the grid item at the fixed position 4 rather than looking
                            // the item up by type.
                            menuAdapter.notifyItemChanged(4);
                        });
                    }
                }
                @Override
                public void onNegative() {}
            });
        }
    }

    /**
     * Also serves as the improve-relationship target offered by signResearchContract.
     */
    private void showSendHelpDialog() {
        GameEngineController.onEvent(EventType.SEND_HELP, new BundleUtil()
                .id(countryId)
                .get());
    }

    /**
     * Handles an army already sent to this country by its movement stage. Without one, a defensive
     * alliance is required, and then either the hire offer or the send-army dialog opens.
     */
    private void showSendTroopsDialog() {
        AlliedArmy alliedArmyToCountry = AlliedArmyController.getInstance().getAlliedArmyToCountry(countryId, true);
        if (alliedArmyToCountry != null) { // if the army sent
            // Movement stage 1 lets the player withdraw after confirming. Stage 2 offers instant
            // finish of the return, and any other stage offers instant finish of the outbound
            // move.
            if (alliedArmyToCountry.getMovementStage() == 1) {
                GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                        .mes(R.string.confirmation_sure_to_withdraw_troops)
                        .confirm(StorageListener.put(() -> {
                            AlliedArmyController.getInstance().cancelMilitaryAction(alliedArmyToCountry);
                            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.dialog_troops_returning_home).get());
                        }))
                        .get());
            } else if (alliedArmyToCountry.getMovementStage() == 2) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                        .type(MilitaryActionType.ALLIED_ARMY_RETURN.name())
                        .id(alliedArmyToCountry.getAlliedArmyId())
                        .get());
            } else {
                GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                        .type(MilitaryActionType.ALLIED_ARMY.name())
                        .id(alliedArmyToCountry.getAlliedArmyId())
                        .get());
            }
        } else if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasDefensiveAlliance() == 0) {
            // Sending troops needs a defensive alliance. The tip dialog's confirm button opens the
            // alliance dialog.
            signDefensiveAllianceDialog(GameEngineController.getString(R.string.tip_to_send_army_need_defensive_alliance));
        } else {
            // isNoArmyAvailable takes the country's sea access into account. When no units are
            // available, the hire offer appears instead of the send dialog.
            if (PlayerCountryController.getInstance().isNoArmyAvailable(country.isSeaAccess())) {
                showHireArmyDialog();
            } else {
                GameEngineController.onEvent(EventType.SEND_ARMY, new BundleUtil()
                        .id(countryId)
                        .bool(false)
                        .get());
            }
        }
    }

    /**
     * First looks up an allied army from this country with 0 as the second argument; if one
     * exists, its instant-finish offer opens. Otherwise it looks again with 1, and a match there
     * leads to the cancel dialog.
     */
    private void showCallToArmsDialog() {
        AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyFromCountry(countryId, 0);
        if (alliedArmy != null) { // if the army sent
            GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                    .type(MilitaryActionType.ALLIED_ARMY_BOT.name())
                    .id(alliedArmy.getAlliedArmyId())
                    .get());

        } else { // if the army has not been sent
            AlliedArmy alliedArmyReturn = AlliedArmyController.getInstance().getAlliedArmyFromCountry(countryId, 1);
            if (alliedArmyReturn != null) {
                showCancelAlliedCampaignDialog(alliedArmyReturn);
            } else {
                // Checks run in order: alliance, player actually under attack, enough time for the
                // ally, enough army. The first failing check shows its message, and callToArms
                // runs only when every check passes.
                if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasDefensiveAlliance() == 0) {
                    signDefensiveAllianceDialog(GameEngineController.getString(R.string.tip_to_send_request_need_defensive_alliance));

                } else if (!InvasionController.getInstance().getPlayerUnderAttack()) {
                    GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil()
                            .id(countryId)
                            .mes(R.string.our_troops_will_not_visit_you)
                            .get());

                } else if (!AlliedArmyController.getInstance().isArmyHaveEnoughTime(countryId)) {
                    GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil()
                            .id(countryId)
                            .mes(R.string.our_troops_will_not_have_time)
                            .get());
                } else if (!AlliedArmyController.getInstance().isCountryHaveEnoughArmy(countryId)) {
                    GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil()
                            .id(countryId)
                            .mes(GameEngineController.getString(R.string.our_troops_are_away,
                                            AlliedArmyController.getInstance().getArmyReturnDate(countryId)))
                            .get());
                } else {
                    AlliedArmyController.getInstance().callToArms(countryId);
                    GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil()
                            .id(countryId)
                            .mes(R.string.diplomacy_our_army_sent_to_help)
                            .get());
                }
            }
        }
    }

    /**
     * The cancel offer appears only when the player accepted the help; otherwise nothing is shown.
     */
    private void showCancelAlliedCampaignDialog(AlliedArmy alliedArmyReturn) {
        if (alliedArmyReturn.isPlayerTakesHelp()) {
            GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil()
                    .id(countryId)
                    .mes(R.string.confirmation_sure_no_need_help)
                    .confirm(StorageListener.put(() -> AlliedArmyController.getInstance().cancelMilitaryAction(alliedArmyReturn)))
                    .get());
        }
    }

    /**
     * A religion campaign already running in this country opens its instant-finish offer.
     * Otherwise a priced confirmation for new missionary work appears.
     */
    private void showMissionaryDialog() {
        if (ReligionController.getInstance().getReligionByCountryId(countryId) != null) {
            GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                    .type(MilitaryActionType.MISSIONARY_WORK.name())
                    .id(countryId)
                    .get());
        } else {
            Bundle bundle = new BundleUtil()
                    .res(R.drawable.bg_missionary)
                    .mes(R.string.description_missionary_work)
                    .get();
            // The cost is derived from this country's population, converted to BigDecimal.
            BigDecimal cost = ReligionController.getInstance().getMissionaryCost(new BigDecimal(country.getMainResources().getPopulation()));
            bundle.putSerializable("valueOne", cost);

            // The cost is shown in dark red when the player holds less gold than it.
            if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD, cost)) {
                bundle.putInt("valueOneColor", R.color.colorDarkRed);
            }

            bundle.putInt("idConfirm", StorageListener.put(() -> {
                ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                resourceCostAdapter.addResource(OtherResourceType.GOLD, cost);
                // The purchase runs through GemsInstantController. On success the campaign is
                // added, a notice is shown, and only the missionary menu item is redrawn.
                GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, countryId, 0, () -> {
                    ReligionController.getInstance().addMissionaryCampaign(countryId, false);
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                            .mes(R.string.diplomacy_missionaries_dispatched)
                            .res(R.drawable.bg_missionary)
                            .get());

                    updateMenuItem(CountryMenuItemType.MISSIONARY_WORK);
                });
            }));
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        }
    }

    /**
     * Works like sending troops but skips the alliance check, and passes the boolean flag as true
     * instead of false.
     */
    private void showSendArmyDialog() {
        if (PlayerCountryController.getInstance().isNoArmyAvailable(country.isSeaAccess())) {
            showHireArmyDialog();
        } else {
            GameEngineController.onEvent(EventType.SEND_ARMY, new BundleUtil()
                    .id(countryId)
                    .bool(true)
                    .get());
        }
    }

    /**
     * The confirm button re-enters showDefensiveAllianceDialog, which applies its own embassy
     * checks.
     */
    private void signDefensiveAllianceDialog(String tip) {
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                .mes(tip)
                .confirm(StorageListener.put(this::showDefensiveAllianceDialog))
                .get());
    }

    private void showHireArmyDialog() {
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                .mes(R.string.description_there_are_no_military_units)
                .no(R.string.war_end_dialog_btn_title_dismiss)
                .yes(R.string.hire)
                .confirm(StorageListener.put(() -> {
                    // Opens the draft screen, records it on the activity stack and finishes the
                    // current activity, unless that activity is MainActivity.
                    startActivity(new Intent(context, DraftActivity.class));
                    GameEngineController.addActivity(new StackElement(DraftActivity.class));
                    if (!(context instanceof MainActivity)) {
                        ((BaseActivity)context).finish();
                    }
                }))
                .get());
    }

    /**
     * Three cases: the player has no colonies and none are free, which shows a notice; no own
     * colonies but free ones exist, which offers colonization; own colonies exist, which opens the
     * send dialog.
     */
    private void showSendColonyDialog() {
        if (ColoniesController.getInstance().getColoniesByColonizerId(PlayerCountry.getInstance().getId()).size() == 0) {//no own colonies
            if (ColoniesController.getInstance().getFreeColonies().size() == 0) {//no free colonies
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                        .res(R.drawable.bg_colonization)
                        .mes(R.string.title_have_no_colonies)
                        .get());
            } else {//there are free colonies
                GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                        .res(R.drawable.bg_colonization)
                        .mes(new StringBuilder()
                                .append(GameEngineController.getString(R.string.title_have_no_colonies)).append(" ")
                                .append(GameEngineController.getString(R.string.tip_send_colonizers))
                                .toString())
                        .no(R.string.cancel)
                        .yes(R.string.espionage_btn_title_send)
                        .confirm(StorageListener.put(() -> {
                            // Dismisses this dialog first, then opens the colonization resource
                            // through UpdatesListener.
                            dismiss();
                            UpdatesListener.onResourceClicked(IndustryType.COLONIZATION, false);
                        }))
                        .get());
            }
        } else {
            // The send-colony event gets colonyId -1, this country's id and isSell false.
            Bundle bundle = new Bundle();
            bundle.putInt("colonyId", -1);
            bundle.putInt("countryId", countryId);
            bundle.putBoolean("isSell", false);
            GameEngineController.onEvent(EventType.SEND_COLONY, bundle);
        }
    }

    private void showSendPresentDialog() {
        // When the player has no goods to ship, an info notice replaces the send-resource dialog.
        if (PlayerCountryController.getInstance().isNoResources(true, false)) {
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                    .res(R.drawable.bg_diplomat)
                    .mes(R.string.diplomacy_you_have_no_goods_to_ship)
                    .get());
        } else {
            GameEngineController.onEvent(EventType.SEND_RESOURCE_DIALOG, new BundleUtil()
                    .id(countryId)
                    .get());
        }
    }

    /**
     * Allows one robbery per year. A non-zero count this year shows the new-year date. Otherwise,
     * confirming robs the country and redraws only the rob menu item.
     */
    private void showRobResourcesDialog() {
        if (country.getRobberiesPerYear() > 0) {
            String date = GameEngineController.getString(R.string.tip_their_warehouses_still_not_full) + "\n" + CalendarController.getInstance().getNewYearDate();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(date).gravity(Gravity.CENTER).get());
        } else {
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                    .mes(R.string.tip_demand_resources_with_strong_army)
                    .no(R.string.war_end_dialog_btn_title_dismiss)
                    .yes(R.string.title_demand)
                    .res(R.drawable.bg_diplomat)
                    .confirm(StorageListener.put(() -> {
                        CountriesController.getInstance().robResources(country);
                        updateMenuItem(CountryMenuItemType.ROB_RESOURCES);
                    }))
                    .get());
        }
    }

    /**
     * If the meetings controller reports no wars, the annexed-data event opens with false.
     * Otherwise the once-a-year limit is checked before the ask-attack dialog.
     */
    private void showRequestForAttackDialog() {
        if (GameEngineController.getInstance().getMeetingsController().getNoWars()) {
            GameEngineController.onEvent(EventType.ANNEXED_DATA, new BundleUtil().bool(false).get());
        } else {
            if (country.getSendAttackPerYear() > 0) {
                String date = GameEngineController.getString(R.string.action_can_be_performed_once_a_year) + "\n" + CalendarController.getInstance().getNewYearDate();
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                        .res(R.drawable.bg_diplomat)
                        .mes(date)
                        .gravity(Gravity.CENTER)
                        .get());
            } else {
                GameEngineController.onEvent(EventType.ASK_ATTACK, new BundleUtil()
                        .id(countryId)
                        .get());
            }
        }
    }

    /**
     * With a finished embassy the player is offered to destroy it. In every other state, including
     * one still under construction, the build dialog opens.
     */
    private void showBuildEmbassyDialog() {
        GameEngineController.disableClicksTemporary(1000);
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        if (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() == 0) {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                    .mes(R.string.diplomacy_confirmation_dialog_message_destroy_embassy)
                    .mesTwo(R.string.diplomacy_tip_relations_will_worse)
                    .confirm(StorageListener.put(() -> {
                        KievanLog.user("MapActivity -> user chosen Yes to destroy embassy");
                        DiplomacyController.getInstance().embassyDestroy(countryId);
                    }))
                    .get());
        } else {
            ShowDialogs.buildEmbassy(country);
        }
    }

    /**
     * Offending always asks for confirmation first, with a note that it may lead to war.
     */
    private void showOffendDialog() {
        GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                .mes(R.string.confirmation_sure_want_to_abuse)
                .mesTwo(R.string.title_this_may_lead_to_war)
                .confirm(StorageListener.put(() -> CountriesController.getInstance().offendCountry(country)))
                .get());
    }

    /**
     * Limited to once per year, but the additional tutorial skips the limit; onResume also resets
     * the count to 0 during tutorial steps.
     */
    private void showUpholdSovereigntyDialog() {
        if (country.getUpholdSovereigntyAmount() > 0 && !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            String date = GameEngineController.getString(R.string.action_can_be_performed_once_a_year) + "\n" + CalendarController.getInstance().getNewYearDate();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                    .res(R.drawable.bg_diplomat)
                    .mes(date)
                    .gravity(Gravity.CENTER)
                    .get());
        } else {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                    .mes(R.string.description_support_sovereignty)
                    .no(R.string.war_end_dialog_btn_title_dismiss)
                    .yes(R.string.title_support_sovereignty)
                    .confirm(StorageListener.put(() -> {
                        CountriesController.getInstance().upholdSovereignty(country);
                        updateMenuItem(CountryMenuItemType.UPHOLD_SOVEREIGNTY);
                    }))
                    .get());
        }
    }

    /**
     * Redraws one menu item by type. It does nothing when the adapter isn't built yet or when the
     * current tab has no such item (position -1).
     */
    private void updateMenuItem(CountryMenuItemType type) {
        if (menuAdapter == null) {
            return;
        }
        int position = menuAdapter.getItemPosition(type);
        if (position == -1) {
            return;
        }
        menuAdapter.notifyItemChanged(position);
    }

    private void showIdeologyDialog() {
        IdeologyController.getInstance().showIdeologyCampaignDialog(countryId);
    }

    /**
     * Bribes this country's votes in the player's pending meeting. It returns silently when there
     * is no pending meeting or the country object is null.
     */
    private void showBribeDialog() {
        Meeting meeting = MeetingsController.getInstance().getPlayerPendingMeeting();
        if (country == null || meeting == null) {
            return;
        }

        int bribeCoefficient = MeetingsController.getInstance().getBribeCoefByType(meeting);
        // The price is the coefficient times the votes times (int)(101 - relationship). For
        // coefficient 2, 5 votes and relationship 40.5, that is 2 * 5 * 60 = 600 gold.
        int bribePrice = bribeCoefficient * country.getVotes() * (int) (101.0 - country.getRelationship());

        Bundle bundle = new BundleUtil()
                .title(StringsFactory.getMeetingsType(meeting.getType()))
                .mesTwo(R.string.diplomacy_bribed_votes_amount)
                .no(R.string.cancel)
                .yes(R.string.title_bribe)
                .confirm(StorageListener.put(() -> {
                    ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                    resourceCostAdapter.addResource(OtherResourceType.GOLD, bribePrice);
                    // Gold is charged through the gem purchase wrapper. On success the votes are
                    // bribed, the dialog refreshes and a notice is shown.
                    GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> {
                        MeetingsController.getInstance().bribeCountry(meeting, countryId, true);
                        countryInfoUpdated();
                        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                                .res(R.drawable.bg_diplomat)
                                .mes(R.string.diplomacy_bribe_they_changed_decision)
                                .get());
                    });
                })).get();
        // cost and votes are added to the bundle after BundleUtil builds it, for the confirmation
        // dialog to show.
        bundle.putInt("cost", bribePrice);
        bundle.putInt("votes", country.getVotes());

        GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, bundle);
    }

    /**
     * Tap handler for the country name and emblem; its default does nothing.
     */
    private OnClientListener countryClientListener = () -> {};

    @Override
    public void countryDeleted(int id) {
        // Deletion of the shown country closes the dialog.
        if (id == countryId) {
            dismiss();
        } else {
            // For any other deleted country, the dialog refreshes only when one country or none
            // remains in the unsorted list.
            if (CountriesController.getInstance().getCountryNonSort().size() <= 1) {
                countryInfoUpdated();
            }
        }
    }

    /**
     * Ignores other countries and posts to the UI thread. The text uses the rounded value passed
     * in, and the icon uses 100 minus the country's current rounded relationship from the
     * non-diplomacy tensity set.
     */
    @Override
    public void relationUpdated(int id, double oldValueRelationship) {
        if (countryId != id) { return; }
        GameEngineController.runOnUiThread(() -> {
            tvRelation.setText(StringsFactory.getRelationColorText(Math.round(oldValueRelationship)));
            imgRelation.setImageResource(IconFactory.getTensityIcon(100 - (int)country.getRoundedRelationship()));
        });
    }

    /**
     * Re-reads the help request and the relation text and icon, then redraws each menu item whose
     * state depends on diplomacy assets. Missing items are skipped by updateMenuItem.
     */
    @Override
    public void relationsUpdated() {
        GameEngineController.runOnUiThread(() -> {
            configureHelpContainer();
            tvRelation.setText(StringsFactory.getRelationColorText(country.getRoundedRelationship()));
            imgRelation.setImageResource(IconFactory.getTensityIconDiplomacy((int) country.getRoundedRelationship()));
            updateMenuItem(CountryMenuItemType.NONAGGRESSION_PACT);
            updateMenuItem(CountryMenuItemType.TRADE_AGREEMENT);
            updateMenuItem(CountryMenuItemType.DEFENSIVE_ALLIANCE);
            updateMenuItem(CountryMenuItemType.RESEARCH_AGREEMENT);
            updateMenuItem(CountryMenuItemType.SEND_TROOPS);
            updateMenuItem(CountryMenuItemType.CALL_TO_ARMS);
            updateMenuItem(CountryMenuItemType.BUILD_EMBASSY);
            updateMenuItem(CountryMenuItemType.ASK_HELP);
        });
    }

    /**
     * Filters by country id, then hands over to the no-argument refresh on the UI thread.
     */
    @Override
    public void relationsUpdated(int countryId) {
        if (this.countryId != countryId) { return; }
        GameEngineController.runOnUiThread(this::relationsUpdated);
    }

    /**
     * Refreshes only when the update concerns the country shown here.
     */
    public void countryInfoUpdated(int countryId) {
        if (countryId != this.countryId) { return; }
        countryInfoUpdated();
    }

    /**
     * Refreshes the potential bar, religion, ideology, area and population, then resets and
     * redraws the menu items. menuAdapter must exist, which is true once onCreateView has run
     * createAdapter.
     */
    public void countryInfoUpdated() {
        GameEngineController.runOnUiThread(() -> {
            configurePotentialView();

            tvReligion.setText(StringsFactory.getReligionTitle(country.getReligion()));
            imgReligion.setImageResource(IconFactory.getReligion(country.getReligion()));

            configureIdeologyBlock();

            NumberHelp.set(tvSquare, country.getArea());
            NumberHelp.set(tvPopulation, country.getMainResources().getPopulation());
            menuAdapter.resetMenuItems();
            menuAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Sets the bar to the player's share of the combined potential, both first divided by ten.
     */
    private void configurePotentialView() {
        BigInteger militaryPotential = PlayerCountry.getInstance().getMilitaryPotential(null).divide(BigInteger.TEN);
        BigInteger countryPotential = country.getMilitaryPotential().divide(BigInteger.TEN);

        progressBar.setMax(100);
        // Equal potentials give 50, which includes both being zero. A zero country potential gives
        // 100, and a zero player potential gives 0.
        if (countryPotential.compareTo(militaryPotential) == 0) {
            progressBar.setProgress(50);
        } else if (countryPotential.equals(BigInteger.ZERO)) {
            progressBar.setProgress(100);
        } else if (militaryPotential.equals(BigInteger.ZERO)) {
            progressBar.setProgress(0);
        } else {
            // Otherwise the share is player * 100 / total with integer division. Player 300 and
            // country 100 give 30000 / 400 = 75.
            BigInteger totalPower = militaryPotential.add(countryPotential);
            BigInteger militaryPower = militaryPotential.multiply(new BigInteger("100")).divide(totalPower);
            progressBar.setProgress(militaryPower.intValue());
        }
    }

    /**
     * Stops the timer that holds the resource strip, and resumes the calendar that onCreateView
     * paused.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TimerController.getInstance().stopAutoScrollResources();
        CalendarController.getInstance().resumeGame();
    }

    /**
     * Closes the dialog if the country has vanished meanwhile. During the additional tutorial it
     * also rebuilds the diplomacy state each tutorial step expects.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (CountriesController.getInstance().getCountryById(countryId) == null) {
            dismiss();
        }

        // Tutorial steps above zero re-target this country and adjust its assets before returning
        // control to the tutorial dialog.
        if (InteractiveController.getInstance().getAdditionalStep() > 0) {
            DiplomacyController diplomacyController = DiplomacyController.getInstance();
            InteractiveController.getInstance().setTutorialCountryId(countryId);
            DiplomacyAssets assets = diplomacyController.getDiplomacyAsset(countryId);
            // Steps 1 and 2 remove an existing embassy after saving the diplomacy state. Later
            // steps make sure the embassy is finished.
            if (InteractiveController.getInstance().getAdditionalStep() < 3) {
                if (assets.getHasEmbassy() == 1) {
                    diplomacyController.saveDiplomacyState(countryId);
                    diplomacyController.embassyDestroy(countryId);
                }
            } else {
                // Step 4 clears the trade agreement and its pending request. Steps above 7 set the
                // agreement as active.
                if (InteractiveController.getInstance().getAdditionalStep() == 4) {
                    assets.setHasTradeAgreement(0);
                    assets.setTradeAgreementRequestDays(0);
                }
                assets.setHasEmbassy(1);
                assets.setEmbassyBuildDays(0);
                if (InteractiveController.getInstance().getAdditionalStep() > 7) {
                    assets.setHasTradeAgreement(1);
                    assets.setTradeAgreementRequestDays(0);
                }
            }

            assets.setAngryCountry(false);
            assets.setEndDayParley(DateFormatHelper.parseDateCountryUpdate("01.01.101"));
            assets.setEmbassyBuildDays(0);
            // Relationship is floored at 25 for the tutorial: 10 becomes 25, while 40 stays 40.
            if (country.getRelationship() < 25) {
                country.setRelationship(25);
            }
            country.setUpholdSovereigntyAmount(0);
            ((BaseActivity)context).onBackPressedForTutorialDialog(getDialog());
        }
    }

    /**
     * Single-method callback type of countryClientListener.
     */
    interface OnClientListener {
        void handle();
    }
}
