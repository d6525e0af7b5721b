/*
 * Shows a dialog for one annexed country. It loads the country by the id in its arguments and
 * fills in emblem, name, area, population, religion, ideology, riots and tension, plus an
 * auto-scrolling strip of the country's fossil resources. A three-column menu sends each action
 * type to a handler, and most handlers raise a GameEngineController event carrying a BundleUtil
 * bundle. Confirm callbacks are registered through StorageListener and run later; they change
 * state through the controller singletons, then redraw single menu items or the help block. As a
 * listener for days, updates and deletions, it refreshes its views from game events, and the
 * static isAnimation flag gates the cloud animation across instances.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryDialogMenuAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryResourcesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MercenariesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PlayerCountryController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AnnexationRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.AnnexedCountryUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AnnexedCountryDialog extends BaseCloseableDialog implements OnDayChanged, AnnexedCountryUpdated,
        CountryDeleted  {
    /**
     * The country shown. It is set once in onCreateView from the argument id and read by the
     * handlers; it stays null when that lookup fails and the dialog dismisses itself.
     */
    AnnexedCountry annexedCountry;
    /**
     * Static, so a running cloud animation blocks new ones in any instance. startCloudAnimation
     * sets it and clears it 900 ms later, and tensityChanged delays its redraw by 800 ms while it
     * is true.
     */
    public static boolean isAnimation;

    private CountryDialogMenuAdapter menuAdapter;

    private OpenSansButton btnHelp;
    private OpenSansTextView textBoost;
    private GifDrawable animationDrawable;
    private ImageView anyTensity;
    private OpenSansTextView tvIdeology, tvSquare;
    private OpenSansTextView textResource;
    private GifImageView pdTensity;
    private ImageView imgReligion;
    private OpenSansTextView tvReligion;
    private OpenSansTextView textTension;
    private OpenSansTextView tvRiots, tvPopulation;
    private OpenSansTextView countryNameTextView;
    private ImageView iconResource, tvIdeologyIcon;
    private View view;
    /**
     * Debounce flag for the menu: it is set on each accepted tap and cleared 500 ms later, so a
     * second tap inside that window is dropped.
     */
    private boolean clicked;
    private OpenSansTextView ivOther;
    /**
     * Taken from GameEngineController.getContext() in onCreateView, not from the fragment;
     * onResume and showHireArmyDialog cast it to BaseActivity, so it has to be one.
     */
    private Context context;

    /**
     * Shared by first setup and countryUpdated, so a changed ideology redraws both the title and
     * the icon.
     */
    private void configureIdeologyBlock() {
        tvIdeology.setText(StringsFactory.getIdeologyTitle(annexedCountry.getIdeologyType()));
        tvIdeologyIcon.setImageResource(IconFactory.getIdeology(annexedCountry.getIdeologyType()));
    }

    private void configureMenu(View view, Context context) {
        RecyclerView recyclerView = view.findViewById(R.id.rvMenuContainer);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setAutoMeasureEnabled(false);

        recyclerView.setLayoutManager(gridLayoutManager);

        menuAdapter = new CountryDialogMenuAdapter(context,
                1,
                annexedCountry.getCountryId(),
                type -> {
                    if (clicked) {
                        return;
                    }

                    clicked = true;
                    TimerController.postDelayed(() -> clicked = false, 500);
                    // Each menu type maps to one handler; a type not listed here does nothing,
                    // though the 500 ms debounce has already started.
                    switch (type) {
                        case FREE_COUNTRY:
                            grantIndependenceToCountry();
                            break;
                        case INTIMIDATE:
                            intimidateCountry();
                            break;
                        case SEND_MERCENARIES:
                            sendMercenaries();
                            break;
                        case SEND_HELP:
                            showSendHelpDialog();
                            break;
                        case GIVE_HOPE:
                            showGiveHopeDialog();
                            break;
                        case DARK_NIGHT:
                            showDarkNightDialog();
                            break;
                        case TRIBUTE:
                            showTributeAction();
                            break;
                        case MISSIONARY_WORK:
                            showMissionaryDialog();
                            break;
                        case IDEOLOGY_CAMPAIGN:
                            showIdeologyDialog();
                            break;
                        case ROB_RESOURCES:
                            showRobResourcesDialog();
                            break;
                    }
                });

        recyclerView.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
    }

    private void configureResources(View view, Context context) {
        RecyclerView recyclerView = view.findViewById(R.id.rvResources);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // the list is scrolled automatically, user touches are swallowed
        recyclerView.addOnItemTouchListener(
                new RecyclerView.OnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
                        return true;
                    }
                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {}
                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
                });

        // The controller returns a flag for each fossil building type, and only the types mapped
        // to true go into the strip, so a country with none shows an empty list.
        EnumMap<FossilBuildingType, Boolean> fossilResourcesEnabled = GameEngineController.getInstance()
                .getCountriesController()
                .getAvailableFossilResources(annexedCountry.getCountryId(),
                        new ArrayList<>(),
                        new ArrayList<>(),
                        false);
        List<FossilBuildingType> availableFossilResources = new ArrayList<>();
        for (FossilBuildingType fossilBuildingType : fossilResourcesEnabled.keySet()) {
            if (fossilResourcesEnabled.get(fossilBuildingType)) {
                availableFossilResources.add(fossilBuildingType);
            }
        }

        CountryResourcesAdapter resourcesAdapter = new CountryResourcesAdapter(getActivity(),
                availableFossilResources, true);
        resourcesAdapter.setAllItemVisible(true);

        recyclerView.setAdapter(resourcesAdapter);

        // Scrolling is driven by TimerController, which gets the list, adapter and manager, until
        // onDestroyView stops it.
        TimerController.getInstance().autoScrollResources(recyclerView, resourcesAdapter,
                linearLayoutManager);
    }

    /**
     * Binds the layout's views and fills them from annexedCountry, ending with the ideology,
     * resource and menu setup. The last two take context, so onCreateView must set context before
     * calling this.
     */
    private void configureViewsWithType(View view) {
        ImageView countryEmblem = view.findViewById(R.id.iconCountry);
        imgReligion = view.findViewById(R.id.imgOther);
        // anyTensity receives the view with id imgReligion and shows the tension icon; imgReligion
        // receives imgOther and shows the religion icon.
        anyTensity = view.findViewById(R.id.imgReligion);
        tvIdeology = view.findViewById(R.id.tvIdeology);
        tvIdeologyIcon = view.findViewById(R.id.ivIdeology);
        ImageView changeCountryName = view.findViewById(R.id.ivChangeName);
        countryNameTextView = view.findViewById(R.id.tvCountryName);
        tvSquare = view.findViewById(R.id.tvSquare);
        tvPopulation = view.findViewById(R.id.tvPopulation);
        ivOther = view.findViewById(R.id.ivOther);
        tvRiots = view.findViewById(R.id.tvRiots);
        tvReligion = view.findViewById(R.id.tvReligion);
        // textTension takes the view with id ivReligion and becomes the label, the tension title
        // followed by a colon.
        textTension = view.findViewById(R.id.ivReligion);
        textTension.setText(GameEngineController.getString(R.string.title_tension_level)
                .concat(":"));
        textBoost = view.findViewById(R.id.tvTensityBoost);
        pdTensity = view.findViewById(R.id.phAnimationTensity);

        try {
            // The cloud GIF is built once per view; loop count 0 lets it loop without end, and
            // startCloudAnimation later sets a single loop before playing it.
            animationDrawable = new GifDrawable(getResources(), R.drawable.bg_cloud_anim);
            animationDrawable.setLoopCount(0);
            animationDrawable.stop();          // kept paused until a tensity change starts it
        } catch (IOException e) {
            e.printStackTrace();
        }

        pdTensity.setImageDrawable(animationDrawable);

        // Renaming goes through the CHANGE_PLAYER_COUNTRY_NAME event, which carries only the
        // country id; countryUpdated later redraws the name.
        changeCountryName.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(
                        EventType.CHANGE_PLAYER_COUNTRY_NAME,
                        new BundleUtil()
                                .id(annexedCountry.getCountryId())
                                .get());
            }
        });

        countryEmblem.setImageBitmap(ResByName.countryEmblemById(annexedCountry.getCountryId()));
        imgReligion.setImageResource(IconFactory.getReligion(annexedCountry.getReligionType()));
        anyTensity.setImageResource(IconFactory.getTensityIcon(annexedCountry.getRoundedTensityLevel()));
        countryNameTextView.setText(annexedCountry.getName());
        // Area comes from a static array indexed by country id, so the id must be a valid index
        // into CountryConstants.areas.
        NumberHelp.set(tvSquare, CountryConstants.areas[annexedCountry.getCountryId()]);
        // Population is read from AnnexationController, and onDayChanged and countryUpdated read
        // it again later.
        NumberHelp.set(tvPopulation, AnnexationController.getInstance().getCountryPopulationById(
                annexedCountry.getCountryId()));
        ivOther.setText(StringsFactory.getReligionTitle(annexedCountry.getReligionType()));
        // The religion title is right-aligned and its right margin set to zero.
        ivOther.setGravity(Gravity.END);
        RelativeLayout.LayoutParams rl = ((RelativeLayout.LayoutParams) ivOther.getLayoutParams());
        rl.rightMargin = 0;

        tvRiots.setText(NumberHelp.get(annexedCountry.getRiotsTotal()));
        // tvReligion shows the rounded tension level, not a religion; tensityChanged rewrites it
        // together with the tension icon.
        tvReligion.setText(String.valueOf(annexedCountry.getRoundedTensityLevel()));

        // menuAdapter is created only in configureMenu here, and the handlers that call
        // notifyItemChanged depend on it existing.
        configureIdeologyBlock();
        configureResources(view, context);
        configureMenu(view, context);
    }

    /**
     * The FREE_COUNTRY event gets only the id; if the country is then removed, countryDeleted
     * closes this dialog.
     */
    private void grantIndependenceToCountry() {
        GameEngineController.onEvent(
                EventType.FREE_COUNTRY,
                new BundleUtil()
                        .id(annexedCountry.getCountryId())
                        .get());
    }

    /**
     * Confirm callback for intimidation. With no army available, the player is offered to hire one
     * instead; otherwise the controller intimidates and menu position 3 is redrawn.
     */
    private void intimidate() {
        if (PlayerCountryController.getInstance().isNoArmyAvailable(false)) {
            showHireArmyDialog();
        } else {
            AnnexationController.getInstance().intimidateCountry(annexedCountry);
            menuAdapter.notifyItemChanged(3);
        }
    }

    private void intimidateCountry() {
        // A count above zero means this year's intimidation is used up, and the info names the
        // next new-year date. Otherwise a confirm dialog runs intimidate when the player accepts.
        if (annexedCountry.getIntimidatePerYear() > 0) {
            String message = GameEngineController.getString(R.string.action_can_be_performed_once_a_year)
                    + "\n" + CalendarController.getInstance().getNewYearDate();

            GameEngineController.onEvent(
                    EventType.BASE_INFO,
                    new BundleUtil()
                            .mes(message)
                            .gravity(Gravity.CENTER)
                            .get());
        } else {
            GameEngineController.onEvent(
                    EventType.BASE_CONFIRM_MILITARY,
                    new BundleUtil()
                            .mes(R.string.description_intimidation_confirmation)
                            .no(R.string.title_refuse)
                            .yes(R.string.title_intimidate)
                            .confirm(StorageListener.put(this::intimidate))
                            .get());
        }
    }

    /**
     * Ships exactly the requested amount of the requested product; the product constant's string
     * names the resource for sendHelpToAnnexed. Example: type 2 with amount 40 sends 40 of
     * getRequestedFossilProduct(). With no open request nothing is sent, but the help block is
     * still redrawn.
     */
    final void sendHelp(int targetCountryId) {
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance()
                .getDiplomacyAsset(targetCountryId);

        //1 - military products, 2 - fossil products, 3 - domestic products
        if (diplomacyAsset.getRequestedProductType() != 0 &&
                diplomacyAsset.getRequestedProductAmount() != 0) {
            String resConstant;
            // Types 3 and 2 are matched explicitly; type 1 and any other non-zero type fall to the
            // military product.
            switch (diplomacyAsset.getRequestedProductType()) {
                case 3:
                    resConstant = diplomacyAsset.getRequestedDomesticProduct().toString();
                    break;
                case 2:
                    resConstant = diplomacyAsset.getRequestedFossilProduct().toString();
                    break;
                default:
                    resConstant = diplomacyAsset.getRequestedMilitaryProduct().toString();
                    break;
            }

            DiplomacyController.getInstance().sendHelpToAnnexed(
                    BigDecimal.valueOf(diplomacyAsset.getRequestedProductAmount()),
                    targetCountryId,
                    resConstant
            );

            AnnexationController.getInstance().tensityChangeGlobal = -1;
        }

        // Redraws the help button and the requested amount from the asset's state after the
        // shipment.
        configureHelpContainer();
    }

    private void sendMercenaries() {
        // A campaign already sent to this country opens the INSTANT_BUILD screen for that
        // mercenary record instead of a new offer.
        if (MercenariesController.getInstance().isCampaignToCountry(annexedCountry.getCountryId())) {
            GameEngineController.onEvent(
                    EventType.INSTANT_BUILD,
                    new BundleUtil()
                            .type(MilitaryActionType.MERCENARIES.name())
                            .id(MercenariesController.getInstance()
                                    .getIdByCountry(annexedCountry.getCountryId()))
                            .get());
        } else {
            // The gold price is the population divided by 300, rounded down, and never below 500:
            // 600,000 people give 2000, while 90,000 give 300 and so 500.
            BigDecimal goldCost = AnnexationController.getInstance()
                    .getCountryPopulationById(annexedCountry.getCountryId())
                    .divide(new BigDecimal(300), 0, RoundingMode.DOWN)
                    .max(new BigDecimal(500));

            // Estimated deaths are one per 100 people, rounded up: 90,050 people give 900.5, which
            // rounds to 901.
            BigDecimal deathToll = AnnexationController.getInstance()
                    .getCountryPopulationById(annexedCountry.getCountryId())
                    .divide(new BigDecimal(100), 0, RoundingMode.UP);

            Bundle bundle = new BundleUtil()
                    .mes(R.string.description_mercenaries_are_ready)
                    .yes(R.string.foreign_queries_btn_ok)
                    .no(R.string.title_refuse)
                    .confirm(
                            StorageListener.put(
                                    () -> {
                                        ResourceCostAdapter costAdapter = new ResourceCostAdapter(1);
                                        costAdapter.addResource(OtherResourceType.GOLD, goldCost);
                                        // Payment runs through buyResourceOnGems with the single
                                        // gold cost; the campaign, mission progress and the
                                        // dispatch info with days left are all done in its
                                        // callback.
                                        GemsInstantController.getInstance().buyResourceOnGems(costAdapter, annexedCountry.getCountryId(), 1, () -> {

                                            MercenariesController.getInstance().addMercenariesCampaign(annexedCountry.getCountryId(), 0);

                                            MissionsController.getInstance().checkMissionForCompletion(MissionType.SEND_MERCENARIES,
                                                    MissionType.SEND_MERCENARIES.toString(), 1);

                                            AnnexationController.getInstance().tensityChangeGlobal = -1;
                                            GameEngineController.onEvent(
                                                    EventType.BASE_INFO,
                                                    new BundleUtil()
                                                            .mes(getContext().getResources().getString(R.string.description_mercenaries_dispatched) + "\n"
                                                                    + CalendarController.getInstance()
                                                                    .getFormatTime(MercenariesController.getInstance()
                                                                            .getMercenariesByTargetCountryId(annexedCountry.getCountryId()).getDaysLeft()))
                                                            .get());

                                            // Redraws menu position 4 after the campaign is added.
                                            menuAdapter.notifyItemChanged(4);
                                        });
                                    }))
                    .get();

            // Extra keys for the confirm dialog: valueOne is the gold price, shown dark red when
            // the player lacks that much gold, and valueTwo is the death toll with its label.
            bundle.putSerializable("valueOne", goldCost);
            if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD, goldCost)) {
                bundle.putInt("valueOneColor", R.color.colorDarkRed);
            }
            bundle.putSerializable("valueTwo", deathToll);
            bundle.putString("valueTextTwo", GameEngineController.getString(R.string.title_estimated_death_toll));

            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        }
    }

    /**
     * Costs a fixed 100 gems, and instantOnGems' callback lowers tension by 100. The dialog shows
     * the gem cost beside a tension value of 0 in dark green with the low-tension icon.
     */
    private void showDarkNightDialog() {
        Context appContext = GameEngineController.getContext();
        BigDecimal requiredGems = new BigDecimal(100);

        Bundle bundle = new BundleUtil()
                .mes(R.string.description_dark_night)
                .confirm(StorageListener.put(() -> {
                    GemsInstantController.getInstance().instantOnGems(requiredGems, () -> {
                        AnnexationController.getInstance().decreaseTensity(annexedCountry.getCountryId(), 100);
                        GameEngineController.onEvent(
                                EventType.BASE_INFO,
                                new BundleUtil()
                                    .mes(R.string.description_dark_night_compteled)
                                    .get());
                    });
                }))
                .get();
        bundle.putSerializable("valueOne", requiredGems);
        bundle.putInt("iconOne", R.drawable.ic_gem_image);

        bundle.putSerializable("valueTwo", 0);
        bundle.putInt("iconTwo", R.drawable.ic_tensity_low);
        bundle.putString("valueTextTwo", appContext.getString(R.string.title_tension_level) + ":");
        bundle.putInt("iconTwo", R.drawable.ic_tensity_low);
        bundle.putInt("valueTwoColor", R.color.colorDarkGreen);

        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
    }

    private void showGiveHopeDialog() {
        // Fewer than one promise this year allows the offer; otherwise a diplomat info names the
        // next new-year date.
        if (annexedCountry.getPromisesPerYear() < 1) {
            GameEngineController.onEvent(
                    EventType.DIPLOMACY_CONFIRM_DIALOG,
                    new BundleUtil()
                            .mes(R.string.description_offer_hope)
                            .bool(true)
                            .confirm(
                                    StorageListener.put(() -> {
                                        // giveHope returns the tension change, and only a positive
                                        // value plays the cloud with its minus label, e.g. 12
                                        // shows -12; menu position 6 is redrawn afterwards.
                                        int tensityDelta = AnnexationController.getInstance().giveHope(annexedCountry.getCountryId());
                                        startCloudAnimation(tensityDelta);

                                        menuAdapter.notifyItemChanged(6);

                                        AnnexationController.getInstance().tensityChangeGlobal = -1;
                                    }))
                                    .get());
        } else {
            AnnexationController.getInstance().tensityChangeGlobal = -1;
            String message = GameEngineController.getString(R.string.tip_wait_they_dont_believe_us)
                    + "\n" + CalendarController.getInstance().getNewYearDate();

            GameEngineController.onEvent(
                    EventType.BASE_INFO,
                    new BundleUtil()
                            .res(R.drawable.bg_diplomat)
                            .mes(message)
                            .gravity(Gravity.CENTER)
                            .get());
        }
    }

    /**
     * Offered when no army is free. Hiring opens DraftActivity and pushes it on the game's own
     * activity stack, then finishes the current activity unless it is MainActivity, which stays
     * underneath.
     */
    private void showHireArmyDialog() {
        GameEngineController.onEvent(
                EventType.BASE_CONFIRM_MILITARY,
                new BundleUtil()
                        .mes(R.string.description_there_are_no_military_units)
                        .no(R.string.war_end_dialog_btn_title_dismiss)
                        .yes(R.string.hire)
                        .confirm(StorageListener.put(() -> {
                            startActivity(new Intent(context, DraftActivity.class));
                            GameEngineController.addActivity(new StackElement(DraftActivity.class));
                            if (!(context instanceof MainActivity)) {
                                ((BaseActivity) context).finish();
                            }
                        }))
                        .get());
    }

    private void showIdeologyDialog() {
        // The ideology campaign dialog belongs to IdeologyController, which gets only the country
        // id.
        IdeologyController.getInstance().showIdeologyCampaignDialog(annexedCountry.getCountryId());
    }

    private void showMissionaryDialog() {
        // A non-null result from getReligionByCountryId routes to INSTANT_BUILD, with the country
        // id passed both as id and as annexedCountryId.
        if (ReligionController.getInstance().getReligionByCountryId(annexedCountry.getCountryId()) != null) {
            GameEngineController.onEvent(
                    EventType.INSTANT_BUILD,
                    new BundleUtil()
                            .type(MilitaryActionType.MISSIONARY_WORK.name())
                            .id(annexedCountry.getCountryId())
                            .put("annexedCountryId", annexedCountry.getCountryId())
                            .get());
        } else {
            Bundle bundle = new BundleUtil()
                    .mes(R.string.description_missionary_work)
                    .res(R.drawable.bg_missionary)
                    .get();

            // The price depends on population through getMissionaryCost; as in sendMercenaries, it
            // is shown dark red when the player lacks the gold.
            BigDecimal goldCost = ReligionController.getInstance().getMissionaryCost(
                    AnnexationController.getInstance().getCountryPopulationById(annexedCountry.getCountryId()));
            bundle.putSerializable("valueOne", goldCost);
            if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD, goldCost)) {
                bundle.putInt("valueOneColor", R.color.colorDarkRed);
            }

            // The callback id is stored under idConfirm. Inside buyResourceOnGems' callback it
            // starts the missionary campaign, shows the dispatch info and redraws menu position 7.
            bundle.putInt("idConfirm", StorageListener.put(() -> {
                ResourceCostAdapter costAdapter = new ResourceCostAdapter(1);
                costAdapter.addResource(OtherResourceType.GOLD, goldCost);
                GemsInstantController.getInstance().buyResourceOnGems(costAdapter, annexedCountry.getCountryId(), 1, () -> {

                    ReligionController.getInstance().addMissionaryCampaign(annexedCountry.getCountryId(), false);

                    AnnexationController.getInstance().tensityChangeGlobal = -1;
                    GameEngineController.onEvent(
                            EventType.BASE_INFO,
                            new BundleUtil()
                                    .mes(R.string.diplomacy_missionaries_dispatched)
                                    .res(R.drawable.bg_missionary)
                                    .get());

                    menuAdapter.notifyItemChanged(7);
                });
            }));

            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        }
    }

    /**
     * Follow-up after a robbery: the trophies button raises TROPHY for the robbed caravan, with
     * annexation set to false.
     */
    private void showResourcesRobbedDialog(int caravanId) {
        GameEngineController.onEvent(
                EventType.BASE_CONFIRM_MILITARY,
                new BundleUtil()
                        .mes(R.string.description_rob_province_completed)
                        .yes(R.string.title_trophies)
                        .confirm(StorageListener.put(() -> {
                            Bundle newBundle = new Bundle();
                            newBundle.putInt("caravanId", caravanId);
                            newBundle.putBoolean("annexation", false);
                            GameEngineController.onEvent(EventType.TROPHY, newBundle);
                        }))
                        .no(R.string.war_end_dialog_btn_title_dismiss)
                        .get());
    }

    private void showRobResourcesDialog() {
        // One robbery per year: a count above zero shows the nothing-left info with the next
        // new-year date.
        if (annexedCountry.getRobberiesPerYear() > 0) {
            AnnexationController.getInstance().tensityChangeGlobal = -1;
            String message = GameEngineController.getString(
                    R.string.description_rob_province_nothing_left)
                    + "\n" + CalendarController.getInstance().getNewYearDate();

            GameEngineController.onEvent(
                    EventType.BASE_INFO,
                    new BundleUtil()
                            .mes(message)
                            .gravity(Gravity.CENTER)
                            .get());
        } else {
            GameEngineController.onEvent(
                    EventType.BASE_CONFIRM_MILITARY,
                    new BundleUtil()
                            .mes(R.string.description_rob_province_army_is_ready)
                            .confirm(StorageListener.put(() -> {
                                int robbedCaravanId = AnnexationController.getInstance().robAnnexedCountryResources(annexedCountry.getCountryId());
                                // The tension rise is 25 plus RandomHelper.randomBetween(0, 20); a
                                // draw of 7 gives 32.
                                int tensityDelta = RandomHelper.randomBetween(0, 20) + 25;


                                AnnexationController.getInstance().increaseTensity(annexedCountry.getCountryId(), tensityDelta);

                                // The yearly counter is raised and saved through a new
                                // AnnexationRepository, so the next tap this year takes the branch
                                // above.
                                annexedCountry.setRobberiesPerYear(annexedCountry.getRobberiesPerYear() + 1);

                                AnnexationRepository annexationRepository = new AnnexationRepository();
                                annexationRepository.update(annexedCountry);

                                showResourcesRobbedDialog(robbedCaravanId);

                                menuAdapter.notifyItemChanged(1);
                                // The caravan id is also kept in the dialog's arguments with
                                // annexation false, the same pair the trophy bundle carries.
                                getArguments().putInt("caravanId", robbedCaravanId);
                                getArguments().putBoolean("annexation", false);
                            }))
                            .get());
        }
    }

    private void showSendHelpDialog() {
        // The no-goods info appears only when both domestic and fossil stocks are empty; having
        // either opens the send-resource dialog for this country.
        if (PlayerCountryController.getInstance().isNoDomesticResources()
        && PlayerCountryController.getInstance().isNoFossilResources()) {
            AnnexationController.getInstance().tensityChangeGlobal = 0;

            GameEngineController.onEvent(
                    EventType.BASE_INFO,
                    new BundleUtil()
                            .res(R.drawable.bg_diplomat)
                            .mes(R.string.diplomacy_you_have_no_goods_to_ship)
                            .get()
            );
        } else {
            GameEngineController.onEvent(
                    EventType.SEND_RESOURCE_DIALOG,
                    new BundleUtil()
                            .id(annexedCountry.getCountryId())
                            .get());
        }
    }

    private void showTributeAction() {
        // The message depends on the current state, and confirming stores the opposite: a paying
        // country is exempted, a free one obliged. Menu position 2 is redrawn afterwards.
        int messageId = annexedCountry.isPayingTribute() ? R.string.description_exempt_from_tribute
                : R.string.description_obligate_to_tribute;

        GameEngineController.onEvent(
                EventType.DIPLOMACY_CONFIRM_DIALOG,
                new BundleUtil()
                        .mes(messageId)
                        .bool(true)
                        .confirm(StorageListener.put(() -> {
                            AnnexationController.getInstance()
                                    .updateTributeObligation(annexedCountry.getCountryId(),
                                            !annexedCountry.isPayingTribute());

                            menuAdapter.notifyItemChanged(2);
                        }))
                        .get());
    }

    /**
     * Runs only when no animation is playing in any instance and delta is positive; a delta of 0
     * or below does nothing.
     */
    private void startCloudAnimation(int delta) {
        if (!isAnimation && delta > 0) {
            isAnimation = true;

            // Start, then one loop and a reset, so the GIF plays a single time from its first
            // frame.
            animationDrawable.start();
            animationDrawable.setLoopCount(1);
            animationDrawable.reset();

            // The label shows the drop, e.g. delta 15 gives -15; it appears 700 ms after the start
            // and hides 900 ms later, at 1600 ms.
            textBoost.setText(String.format("-%s", String.valueOf(delta)));

            TimerController.postDelayed(() -> {
                textBoost.setVisibility(View.VISIBLE);
                TimerController.postDelayed(() -> textBoost.setVisibility(View.GONE),
                        900);
            }, 700);
            // The flag clears at 900 ms, before the label hides, so a new animation can begin
            // while the old label is still on screen.
            TimerController.postDelayed(() ->
                            isAnimation = false,
                    900);
        }
    }

    /**
     * Reads the asset on the calling thread and redraws on the UI thread, so callers need not be
     * on it. Product type 1, 2 or 3 picks the icon; another non-zero type shows the block but
     * keeps the old icon. With no request, all three views are hidden.
     */
    public void configureHelpContainer() {
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance()
                .getDiplomacyAsset(annexedCountry.getCountryId());


        GameEngineController.runOnUiThread(() -> {
            //1 - military products, 2 - fossil products, 3 - domestic products
            if (diplomacyAsset.getRequestedProductType() != 0 &&
                    diplomacyAsset.getRequestedProductAmount() != 0) {
                btnHelp.setVisibility(View.VISIBLE);
                iconResource.setVisibility(View.VISIBLE);
                textResource.setVisibility(View.VISIBLE);

                String iconConstant;
                switch (diplomacyAsset.getRequestedProductType()) {
                    case 3:
                        iconConstant = diplomacyAsset
                                .getRequestedDomesticProduct().toString();
                        iconResource.setImageResource(IconFactory.getResourceTrade(iconConstant));
                        break;
                    case 2:
                        iconConstant = diplomacyAsset
                                .getRequestedFossilProduct().toString();
                        iconResource.setImageResource(IconFactory.getResourceTrade(iconConstant));
                        break;
                    case 1:
                        iconConstant = diplomacyAsset
                                .getRequestedMilitaryProduct().toString();
                        iconResource.setImageResource(IconFactory.getResourceTrade(iconConstant));
                        break;
                }

                textResource.setText(NumberHelp.get(diplomacyAsset.getRequestedProductAmount()));
            } else {
                btnHelp.setVisibility(View.GONE);
                iconResource.setVisibility(View.GONE);
                textResource.setVisibility(View.GONE);
            }

            // The click listener is set again on every redraw, even while hidden, and always ships
            // to this dialog's own country.
            btnHelp.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    sendHelp(annexedCountry.getCountryId());
                }
            });
        });
    }

    @Override
    public void countryDeleted(int countryId) {
        // Only this dialog's country matters; the dialog closes itself and any open
        // NotResourceDialog.
        if (countryId == annexedCountry.getCountryId()) {
            dismiss();
            UpdatesListener.close(NotResourceDialog.class);
        }
    }

    @Override
    public void countryUpdated() {
        // Refreshes population, religion, ideology and name, then resetMenuItems and a full notify
        // rebuild every menu action.
        GameEngineController.runOnUiThread(() -> {
            NumberHelp.set(tvPopulation, AnnexationController.getInstance()
                    .getCountryPopulationById(annexedCountry.getCountryId()));
            ivOther.setText(StringsFactory.getReligionTitle(annexedCountry.getReligionType()));
            imgReligion.setImageResource(IconFactory.getReligion(annexedCountry.getReligionType()));
            configureIdeologyBlock();
            countryNameTextView.setText(annexedCountry.getName());

            menuAdapter.resetMenuItems();
            menuAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout with the ANNEX image; a null view or missing
        // arguments dismiss at once and return null.
        view = super.onCreateView(inflater, DialogImageType.ANNEX,
                R.layout.dialog_annexed_country, true);

        Bundle args = getArguments();

        if (view == null || args == null) {
            dismiss();
            return null;
        }

        // Must be set before configureViewsWithType, which passes it to the resources and menu
        // setup.
        context = GameEngineController.getContext();

        annexedCountry = AnnexationController.getInstance()
                .getAnnexedCountryById(BundleUtil.getCountyId(args));

        // No annexed country with the argument id dismisses the dialog, and annexedCountry stays
        // null for onResume to check.
        if (annexedCountry == null) {
            dismiss();
            return null;
        }

        closeDialog.setVisibility(View.VISIBLE);
        closeDialog.setImageResource(R.drawable.ic_country_dialog_close);
        ((ViewGroup.MarginLayoutParams) closeDialog.getLayoutParams())
                .setMargins(0, 0, 0, 0);
        // The title's top margin is 6% of the screen height: a 2000 px screen gives 120 px.
        int marginTop = (int) (DisplayMetricsHelper.screenHeight * 0.06f);
        ConstraintLayout.LayoutParams lp =
                (ConstraintLayout.LayoutParams) view.findViewById(R.id.ivTitle).getLayoutParams();
        lp.setMargins(lp.leftMargin, marginTop, lp.rightMargin, 0);

        // The help views are bound here, before configureHelpContainer reads them.
        btnHelp = view.findViewById(R.id.btnHelp);
        iconResource = view.findViewById(R.id.iconResource);
        textResource = view.findViewById(R.id.textResource);

        // Until the tutorial flag is stored, the back key and outside taps do not close the
        // dialog.
        boolean isTutorialFinished = GameEngineController.getShared()
                .getBoolean("AnnexedTutorialFinished", false);
        setCancelable(isTutorialFinished);
        getDialog().setCanceledOnTouchOutside(isTutorialFinished);

        configureViewsWithType(view);
        configureHelpContainer();

        // The extra tutorial starts only when it is unfinished and closeDefeatDialog returns
        // false; it receives the country id and the root view.
        if (!GameEngineController.getShared().getBoolean("AnnexedTutorialFinished", false)
            && !UpdatesListener.closeDefeatDialog()) {
            InteractiveController.getInstance().setStartAdditionalTutorial(true);
            InteractiveController.getInstance().setTutorialCountryId(annexedCountry.getCountryId());
            InteractiveController.getInstance().annexedUiLoaded((ViewGroup) view);
        }
        return view;
    }

    @Override
    public void onDayChanged(Date newDate) {
        // Only population is refreshed daily; the other details wait for countryUpdated.
        GameEngineController.runOnUiThread(() -> NumberHelp.set(tvPopulation, AnnexationController.getInstance()
                .getCountryPopulationById(annexedCountry.getCountryId())));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer scrolling started in configureResources once its list is gone.
        TimerController.getInstance().stopAutoScrollResources();
    }

    @Override
    public void onResume() {
        super.onResume();

        // annexedCountry is null when onCreateView left early, so there is nothing to check.
        if (annexedCountry == null) {
            return;
        }

        AnnexedCountry annexedCountryResumed = AnnexationController.getInstance().getAnnexedCountryById(annexedCountry.getCountryId());

        // A country removed while the dialog was in the background closes it on return.
        if (annexedCountryResumed == null) {
            dismiss();
        }

        ((BaseActivity) context).onBackPressedForTutorialDialog(getDialog());
    }

    @Override
    public void tensityChanged() {
        // Redraws the tension number and icon on the main looper; while a cloud plays it waits 800
        // ms, close to the 900 ms the flag stays set.
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    tvReligion.setText(String.valueOf(annexedCountry.getRoundedTensityLevel()));
                    anyTensity.setImageResource(IconFactory.getTensityIcon(annexedCountry.getRoundedTensityLevel()));
                }, isAnimation ? 800 : 0);
    }

    /**
     * Plays the cloud for a change from any country; the overload below filters by country id.
     */
    public void tensityUpdated(int delta) {
        GameEngineController.runOnUiThread(() -> startCloudAnimation(delta));
    }

    public void tensityUpdated(int delta, int countryId) {
        // Changes for other countries are ignored.
        if (annexedCountry.getCountryId() == countryId) {
            GameEngineController.runOnUiThread(() -> startCloudAnimation(delta));
        }
    }
}
