/*
 * Lets the player spend gems to make up missing resources for a purchase, to read how many days a
 * timed task has left, or to finish such a task at once. buyResourceOnGems either charges the full
 * cost straight away or opens a dialog whose listener buys the shortfall with gems and then
 * charges the full cost. getDaysLeft and instantBuild use the same two-level dispatch, first on
 * IndustryType and then on MilitaryActionType, to reach the controller that owns the task. The
 * shared singleton state is currentAdapter and two flags that other code can poll: one is raised
 * while a gem purchase completes, the other for a moment after an instant build.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AnnexedCountryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CountryInfoAllDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.NotResourceDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.WarEndDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ColonizationStage;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingStateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PartyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftBuildFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MinistryProductionFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionDomesticFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionFossilFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionStorageFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ReligionManageFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ColonyUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ConfirmPositive;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnitQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colonization;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.Ideology;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.Mercenaries;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Religion;
import com.garvavo.alternativehistory20tgcentury.premium.models.Storage;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MeetingsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.StoragesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.AnnexedCountryUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MeetingsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton. Every caller shares the same currentAdapter and the same two flags, so
 * a pending purchase dialog and the click flag belong to the whole game rather than to one screen.
 */
public class GemsInstantController {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static GemsInstantController ourInstance;

    /**
     * True only while the dialog listener adds the bought resources and charges the full cost.
     * Code run during those calls can check isBoughtByGems() to tell a gem-funded purchase from a
     * normal one.
     */
    private boolean isBoughtByGems;
    /**
     * Raised by instantBuild and cleared by a delayed task, so isIsInstantBuildClicked() reports
     * whether an instant build happened very recently.
     */
    private boolean isInstantBuildClicked;

    /**
     * Adapter for the shortfall that the open NotResourceDialog will buy. It is set when the
     * dialog opens and nulled after a successful purchase, and the listener treats null as nothing
     * left to buy.
     */
    public ResourceCostAdapter currentAdapter;

    private GemsInstantController() {}

    /**
     * Checks for null, then assigns, with no locking. It returns the one instance used by all
     * other code.
     */
    public static GemsInstantController getInstance() {
        if (ourInstance == null) {
            ourInstance = new GemsInstantController();
        }

        return ourInstance;
    }

    // Marks an instant build as just clicked; the flag resets after a short delay
    private void instantBuildClicked() {
        isInstantBuildClicked = true;
        // Each click posts its own reset. If a second click comes 300 units after the first, the
        // first reset still clears the flag 200 units after that second click.
        TimerController.postDelayed(() -> isInstantBuildClicked = false, 500L);
    }

    /**
     * Same as the full overload, but with no destroy listener.
     */
    public void buyResourceOnGems(ResourceCostAdapter adapter, int countryId, int countryType,
                                  final ConfirmPositive positive) {
        buyResourceOnGems(adapter, countryId, countryType, positive, null);
    }

    /**
     * Charges the adapter's cost and then calls positive. If the player lacks resources, it opens
     * a dialog offering to buy the shortfall with gems, and positive runs only once that purchase
     * succeeds. countryId and countryType are passed to the dialog unchanged. onDestroy, which may
     * be null, goes to the dialog's destroy listener.
     */
    public void buyResourceOnGems(ResourceCostAdapter adapter, int countryId, int countryType, final ConfirmPositive positive,
                                  final ConfirmPositive onDestroy) {
        // With no adapter there is nothing to charge, so neither callback is ever called.
        if (adapter == null) {
            return;
        }

        // Enough stock: the cost is deducted and positive runs at once, with no dialog and no gems
        // spent.
        if (adapter.isHaveAllResource()) {
            adapter.decAllResource();
            positive.onPositive();
        } else {
            // Shortfall path. The adapter returned by getHalfAdapter is kept as currentAdapter and
            // supplies both the gem price and the resources to add.
            currentAdapter = adapter.getHalfAdapter();
            final NotResourceDialog dialog = new NotResourceDialog();
            dialog.setCountryId(countryId);
            dialog.setCountryType(countryType);
            // The game context is cast to AppCompatActivity to get its fragment manager. A context
            // of any other type would throw ClassCastException here.
            FragmentManager manager = ((AppCompatActivity) GameEngineController.getContext())
                                            .getSupportFragmentManager();
            dialog.show(manager, "NOT_RESOURCE_DIALOG");

            // Runs when the player confirms in the dialog. The order is: pay gems, top up
            // resources, charge the original full cost, then call back.
            dialog.setListener(() -> {
                // A second confirm after a successful purchase finds currentAdapter null and only
                // closes the dialog, so gems are not charged twice.
                if (currentAdapter == null) {
                    dialog.dismiss();
                    return;
                }
                // The gem price comes from the shortfall adapter, not the full cost. The deduction
                // is made here, before any resources are added.
                PlayerCountry.getInstance().decResourcesByType(IndustryType.GEMS, currentAdapter.getCostGems());
                isBoughtByGems = true;
                // The bought resources are added before the original adapter deducts the full
                // cost, so that deduction runs against the topped-up stock.
                currentAdapter.addAllResource();
                currentAdapter.setBonusGoldPerDay();

                adapter.decAllResource();
                // Cleared before positive runs, so the success callback and anything it triggers
                // see the flag as false.
                isBoughtByGems = false;
                positive.onPositive();
                // Resets the shared state so the next buyResourceOnGems call starts clean and
                // stray confirms hit the null guard above.
                currentAdapter = null;
            });
            // The overloads without a destroy callback pass null here.
            dialog.setDestroyListener(onDestroy);
        }
    }

    /**
     * Same as the full overload, with -1 for both country id and type and no destroy listener.
     */
    public void buyResourceOnGems(ResourceCostAdapter adapter, final ConfirmPositive positive) {
        buyResourceOnGems(adapter, -1, -1, positive, null);
    }

    /**
     * Same as the full overload, with -1 for both country id and type.
     */
    public void buyResourceOnGems(ResourceCostAdapter adapter, final ConfirmPositive positive,
                                  final ConfirmPositive onDestroy) {
        buyResourceOnGems(adapter, -1, -1, positive, onDestroy);
    }

    /**
     * Returns the days left on the task named by industryType and buildingType, or zero when no
     * matching task is found. countryId is used as whatever id the branch needs: a country,
     * caravan, division, meeting, colonization, invasion, mercenaries or allied army. isDrill
     * switches between research and storage, between drill and draft, and is also passed to the
     * religion lookup.
     */
    public BigDecimal getDaysLeft(IndustryType industryType, String buildingType,
                                  int countryId, boolean isDrill) {
        // Stays zero for any branch that finds no object or has no case, so callers always get a
        // number.
        BigInteger daysLeft = BigInteger.ZERO;
        switch (industryType) {
            // NOTHING and GOLD share one branch. isDrill selects research progress, otherwise the
            // storage upgrade.
            case NOTHING:
            case GOLD:
                if (isDrill) {
                    // An unknown name makes fromString return null, and the result stays zero.
                    IndustryType type = IndustryType.fromString(buildingType);
                    if (type != null) {
                        daysLeft = BigInteger.valueOf(
                            ResearchController.getInstance().getDaysLeftForType(type));
                    }
                } else {
                    // Reads the storage's days until its upgrade finishes.
                    StorageType type = StorageType.fromString(buildingType);
                    if (type != null) {
                        daysLeft = BigInteger.valueOf(
                            StorageController.getInstance().getStorage(type).getDaysToUpgrade());
                    }
                }
            break;
            case FOSSIL:
                // buildingType is turned into the enum each controller expects before asking it
                // for days left.
                FossilBuildingType fossilBuildingType = IndustryType.getFossil(buildingType);
                daysLeft = FossilBuildingController.getInstance().getDaysLeft(fossilBuildingType);
                break;
            case ARMY_BUILDING:
                ArmyBuildType armyBuildType = IndustryType.getArmyBuild(buildingType);
                daysLeft = ArmyBuildingController.getInstance().getDaysLeft(armyBuildType);
                break;
            case ARMY_UNIT:
                ArmyUnitType armyUnitType = IndustryType.getArmyUnit(buildingType);
                if (isDrill) {
                    daysLeft = DrillLevelController.getInstance().getDaysLeft(armyUnitType);
                } else {
                    daysLeft = DraftController.getInstance().getDaysLeft(armyUnitType);
                }
                break;
            case FOOD:
                DomesticBuildingType domesticBuildingType = IndustryType.getFood(buildingType);
                daysLeft = DomesticBuildingController.getInstance().getDaysLeft(domesticBuildingType);
                break;
            case MINISTRY_PRODUCTION:
                // The ministry type comes back as a raw Enum and is passed to the controller as
                // is.
                Enum ministriesType = MinistriesType.buildFromString(buildingType);
                daysLeft = MinistryProductionController.getInstance().getDaysLeft(ministriesType);
                break;
            case MISSION:
                // Only a mission named MISSIONARY_WORK is read here. Its break stops it falling
                // into the military-action switch below.
                if (IndustryType.getMission(buildingType).toString()
                        .equals("MISSIONARY_WORK")) {
                    // Looks up the religion record for this country with the isDrill flag. If none
                    // exists, the result stays zero.
                    Religion mission = ReligionController.getInstance().getReligionByCountryId(countryId, isDrill);
                    if (mission != null) {
                        daysLeft = BigInteger.valueOf(mission.getDaysToReligionChange());
                    }
                    break;
                }
                // other missions are handled as military actions
            case MILITARY_ACTION:
                MilitaryActionType actionType = IndustryType.getAction(buildingType);
                // Action types with no case here leave daysLeft at zero.
                switch (actionType) {
                    case DIPLOMACY_ASSET:
                        // The three treaty-style actions all read the country's DiplomacyAssets
                        // and differ only in which request counter they return.
                        DiplomacyAssets treaty = DiplomacyController.getInstance()
                                            .getDiplomacyAsset(countryId);
                        daysLeft = BigInteger.valueOf(treaty.getPeaceTreatyRequestDays());
                    break;

                    case TRADE_ASSET:
                        DiplomacyAssets agreement = DiplomacyController.getInstance()
                                         .getDiplomacyAsset(countryId);
                        daysLeft = BigInteger.valueOf(agreement.getTradeAgreementRequestDays());
                        break;
                    case DEFENSIVE_ALLIANCE:
                        DiplomacyAssets alliance = DiplomacyController.getInstance()
                                                .getDiplomacyAsset(countryId);
                        daysLeft = BigInteger.valueOf(alliance.getDefensiveAllianceRequestDays());
                        break;
                    case DIPLOMACY_ACTIVITY:
                        // Embassy building is the only diplomacy case here that checks for a
                        // missing record before reading it.
                        DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                        if (diplomacyAssets != null) {
                            daysLeft = BigInteger.valueOf(diplomacyAssets.getEmbassyBuildDays());
                        }
                        break;

                    // All caravan-style actions treat countryId as a caravan id and return that
                    // caravan's own countdown.
                    case HELP_CARAVAN:
                    case PARLEY_CARAVAN:
                    case ROBBERY_CARAVAN:
                    case TRADE_ACTIVITY:
                    case CARAVAN:
                        Caravan caravan = CaravanController.getInstance().getCaravanById(countryId);
                        if (caravan != null) {
                            daysLeft = BigInteger.valueOf(caravan.getDaysLeft());
                        }
                    break;

                    case ESPIONAGE:
                        Division division = SpiesController.getInstance().getDivisionById(countryId);
                        // Outbound spy and saboteur missions count only while the division is
                        // active (getIsActive() == 1). An inactive division reports zero.
                        if (division != null && division.getIsActive() == 1) {
                            daysLeft = BigInteger.valueOf(division.getDaysLeft());
                        }
                    break;
                    case SABOTEUR:
                        Division sabotageDivision = SaboteurController.getInstance().getDivisionById(countryId);
                        if (sabotageDivision != null && sabotageDivision.getIsActive() == 1) {
                            daysLeft = BigInteger.valueOf(sabotageDivision.getDaysLeft());
                        }
                        break;
                    // Return trips read the division's days without the active check.
                    case ESPIONAGE_RETURN:
                        Division espionageDivision = SpiesController.getInstance().getDivisionById(countryId);
                        if (espionageDivision != null) {
                            daysLeft = BigInteger.valueOf(espionageDivision.getDaysLeft());
                        }
                        break;
                    case SABOTEUR_RETURN:
                        Division saboDivision = SaboteurController.getInstance().getDivisionById(countryId);
                        if (saboDivision != null) {
                            daysLeft = BigInteger.valueOf(saboDivision.getDaysLeft());
                        }
                        break;
                    // Defence reads from the spies controller's separate defence lookup rather
                    // than its mission divisions.
                    case DEFENCE:
                        Division defenceDivision = SpiesController.getInstance().getDefenceById(countryId);
                        if (defenceDivision != null) {
                            daysLeft = BigInteger.valueOf(defenceDivision.getDaysLeft());
                        }
                        break;

                    // Religion and ideology changes are nation-wide, so countryId is ignored here.
                    case RELIGION_ACTIVITY:
                        daysLeft = BigInteger.valueOf(ReligionController.getInstance().getDaysToReligionChange());
                        break;
                    case IDEOLOGY_ACTIVITY:
                        daysLeft = BigInteger.valueOf(IdeologyController.getInstance().getDaysToIdeologyChange());
                        break;

                    // countryId is the meeting id, and the value returned is the days until that
                    // meeting expires.
                    case MEETING_DIALOG:
                        Meeting meeting = MeetingsController.getInstance().getMeetingById(countryId);
                        if (meeting != null) {
                            daysLeft = BigInteger.valueOf(meeting.getDaysToExpire());
                        }
                    break;
                    // The all-meetings cases add up the days of every active meeting of one type,
                    // using getMeetingDays.
                    case MEETING_ALL_ANNEX:
                        daysLeft = BigInteger.valueOf(getMeetingDays(MeetingsType.NO_ANNEXATIONS));
                        break;
                    case MEETING_ALL_WAR:
                        daysLeft = BigInteger.valueOf(getMeetingDays(MeetingsType.NO_WARS));
                        break;

                    // Exploration, travel and preparation report the current stage's days.
                    // Accelerate reports the colonization's total days left.
                    case COLONIZATION_EXPLORATION:
                    case COLONIZATION_ON_WAY:
                    case COLONIZATION_PREPARATION:
                        Colonization colonization = ColoniesController.getInstance()
                                                        .getColonizationById(countryId);
                        if (colonization != null) {
                            daysLeft = BigInteger.valueOf(colonization.getDaysLeft());
                        }
                    break;
                    case COLONIZATION_ACCELERATE:
                        Colonization colonizationInfluence = ColoniesController.getInstance()
                                .getColonizationById(countryId);
                        if (colonizationInfluence != null) {
                            daysLeft = BigInteger.valueOf(colonizationInfluence.getTotalDaysLeft());
                        }
                        break;

                    // An invasion and its return trip share one record, found by invasion id.
                    case INVASION:
                    case RETURN:
                        Invasion invasion = InvasionController.getInstance()
                                                .getInvasionById(countryId);
                        if (invasion != null) {
                            daysLeft = BigInteger.valueOf(invasion.getDaysLeft());
                        }
                    break;

                    case MERCENARIES:
                    case INSURRECTION:
                        Mercenaries mercenaries = MercenariesController.getInstance()
                                                    .getMercenariesById(countryId);
                        if (mercenaries != null) {
                            daysLeft = BigInteger.valueOf(mercenaries.getDaysLeft());
                        }
                    break;

                    // Ideology campaigns are looked up per target country, unlike the nation-wide
                    // ideology activity above.
                    case IDEOLOGY_CAMPAIGN:
                        Ideology ideology = IdeologyController.getInstance().
                                                getIdeologyByCountryId(countryId);
                        if (ideology != null) {
                            daysLeft = BigInteger.valueOf(ideology.getDaysToIdeologyChange());
                        }
                        break;

                    // Player and bot allied armies, outbound and returning, all read the same
                    // record by id.
                    case ALLIED_ARMY:
                    case ALLIED_ARMY_BOT:
                    case ALLIED_ARMY_RETURN:
                    case ALLIED_ARMY_RETURN_BOT:
                        AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyById(countryId);
                        if (alliedArmy != null) {
                            daysLeft = BigInteger.valueOf(alliedArmy.getDaysLeft());
                        }
                        break;

                    // Reached for MILITARY_ACTION when the action is MISSIONARY_WORK. Its lookup
                    // is the same as the MISSION branch above.
                    case MISSIONARY_WORK:
                        Religion missionaryReligion = ReligionController.getInstance().getReligionByCountryId(countryId, isDrill);
                        if (missionaryReligion != null) {
                            daysLeft = BigInteger.valueOf(missionaryReligion.getDaysToReligionChange());
                        }
                        break;
                }
                break;
            case PARTY:
                PartyType partyType = IndustryType.getParty(buildingType);
                // The party controller returns a plain number, which is wrapped in BigInteger like
                // the others.
                daysLeft = BigInteger.valueOf(PartyController.getInstance().getDaysLeft(partyType));
            break;
            default:
                break;
        }
        // The integer day count becomes a BigDecimal with scale zero, so callers can multiply it
        // by decimal gem prices.
        return new BigDecimal(daysLeft);
    }

    /**
     * Adds up getDaysToExpire over meetings that are ACTIVE and of the given type. For example,
     * active NO_WARS meetings with 3 and 5 days plus a HISTORY one with 4 give 8. With no matching
     * meetings the result is 0.
     */
    public int getMeetingDays(MeetingsType type) {
        int result = 0;

        List<Meeting> meetingList = MeetingsController.getInstance().getMeetings();

        // The backward loop does not change the sum. It matches the loop in setMeetingHistory.
        for (int i = meetingList.size() - 1; i >= 0; i--) {
            Meeting meeting = meetingList.get(i);
            if (meeting.getState() == MeetingStateType.ACTIVE && meeting.getType() == type) {
                result += meeting.getDaysToExpire();
            }
        }
        return result;
    }

    /**
     * Charges parameterGems and then finishes the task that getDaysLeft would measure for the same
     * arguments. Each branch zeroes the timer, applies the result, saves the changed records and
     * refreshes the affected screens. If the player cannot pay, a NOT_GEMS event is fired instead.
     */
    public void instantBuild(IndustryType industryType, String buildingType, int countryId, boolean isDrill, BigDecimal parameterGems) {
        // The click flag is raised before the gem check, so it is set even when the player cannot
        // pay.
        instantBuildClicked();
        if (PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, parameterGems)) {
            PlayerCountry playerCountry = PlayerCountry.getInstance();
            // Gems are taken before the dispatch and are not returned if a branch below finds
            // nothing to finish, for example a missing colonization.
            playerCountry.decResourcesByType(IndustryType.GEMS, parameterGems);
            switch (industryType) {
                case NOTHING:
                case GOLD:
                    // With isDrill, the matching research is finished through the research
                    // controller's end-of-countdown handling.
                    if (isDrill) {
                        IndustryType type = IndustryType.fromString(buildingType);
                        if (type != null) {
                            ResearchController.getInstance().endZeroDay(
                                    ResearchController.getInstance().getResearchByType(type));
                        }
                    } else {
                        // The storage upgrade countdown is set to zero, the storage screen is
                        // refreshed, and the storage row is saved.
                        StorageType type = StorageType.fromString(buildingType);
                        if (type != null) {
                            Storage storage = StorageController.getInstance().getStorage(type);
                            storage.setDaysToUpgrade(0);
                            UpdatesListener.updateFrag(ProductionStorageFragment.class);

                            StoragesRepository storagesRepository = new StoragesRepository();
                            storagesRepository.update(storage);
                        }
                    }
                    break;
                case FOSSIL:
                    FossilBuildingType fossilBuildingType = IndustryType.getFossil(buildingType);
                    // The building object is fetched first so the same instance can be saved after
                    // buildBuilding has applied the queued amount.
                    FossilBuilding fossilBuilding = playerCountry.
                            getFossilBuildingByType(fossilBuildingType);

                    // Builds the whole queued amount for this type at once, passing the queue
                    // count as a long.
                    FossilBuildingController.getInstance().buildBuilding(fossilBuildingType,
                            FossilBuildingController.getInstance().
                                    getFossilBuildingQueueItemsByType(fossilBuildingType).longValue());

                    FossilBuildingQueueItem fossilBuildingQueueItem = FossilBuildingController.
                            getInstance().getFossilBuildingQueueItem(fossilBuildingType);
                    // Days and amount on the queue item are zeroed so the item no longer shows as
                    // in progress. Both the building and the item are then saved.
                    fossilBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
                    fossilBuildingQueueItem.setAmount(BigInteger.ZERO);

                    DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
                    databaseRepository.update(fossilBuilding);
                    databaseRepository.update(fossilBuildingQueueItem);

                    // Finishing a gold mine changes income, so the gold-mine budget is
                    // recalculated and budget listeners are notified.
                    if (buildingType.equals("GOLD_MINE")) {
                        PlayerCountry.getInstance().getMainResources().setBudgetGoldMine(
                                FossilResourcesController.getInstance().calculateGoldMinesIncome(false).doubleValue());
                        UpdatesListener.baseBudgetUpdated();
                    }

                    UpdatesListener.updateFrag(ProductionFossilFragment.class);
                    break;
                case ARMY_BUILDING:
                    ArmyBuildType armyBuildType = IndustryType.getArmyBuild(buildingType);
                    ArmyBuilding armyBuilding = playerCountry.
                            getArmyBuildingByType(armyBuildType);
                    ArmyBuildingController.getInstance().buildBuilding(armyBuildType,
                            ArmyBuildingController.getInstance().
                                    getArmyBuildingQueueItemsByType(armyBuildType).longValue());
                    // A finished forge changes unit build times, so the draft controller
                    // recalculates them.
                    if (armyBuilding.getType().equals(ArmyBuildType.FORGE)) {
                        DraftController.getInstance().updateUnitBuildingTime();
                    }
                    ArmyBuildingQueueItem armyBuildingQueueItem = ArmyBuildingController.
                                                                        getInstance().getArmyBuildingQueueItem(armyBuildType);
                    armyBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
                    armyBuildingQueueItem.setAmount(BigInteger.ZERO);

                    DatabaseRepositoryImpl databaseRepositoryArmyBuild = new DatabaseRepositoryImpl();
                    databaseRepositoryArmyBuild.update(armyBuilding);
                    databaseRepositoryArmyBuild.update(armyBuildingQueueItem);
                    UpdatesListener.updateFrag(DraftBuildFragment.class);
                    break;
                case FOOD:
                    DomesticBuildingType dType = IndustryType.getFood(buildingType);
                    DomesticBuilding domesticBuilding = playerCountry.
                            getDomesticBuildingByType(dType);
                    DomesticBuildingController.getInstance().buildBuilding(dType,
                            DomesticBuildingController.getInstance().
                                                        getDomesticBuildingQueueItemsByType(dType).longValue());
                    // Same pattern as the fossil branch: build the queued count, then clear and
                    // save the queue item.
                    DomesticBuildingQueueItem dQueueItem =
                            DomesticBuildingController.
                                                        getInstance().getDomesticBuildingQueueItem(dType);

                    dQueueItem.setDaysLeft(BigInteger.ZERO);
                    dQueueItem.setAmount(BigInteger.ZERO);

                    DatabaseRepositoryImpl databaseRepositoryFoodBuild =
                                                    new DatabaseRepositoryImpl();
                    databaseRepositoryFoodBuild.update(domesticBuilding);
                    databaseRepositoryFoodBuild.update(dQueueItem);
                    UpdatesListener.updateFrag(ProductionDomesticFragment.class);
                    break;
                case ARMY_UNIT:
                    ArmyUnitType armyUnitType = IndustryType.getArmyUnit(buildingType);
                    // With isDrill, the drill level for this unit type finishes its countdown.
                    // Otherwise the drafted units are delivered.
                    if (isDrill) {
                        DrillLevelController.getInstance().endZeroDay(
                                DrillLevelController.getInstance().getBuildingByType(armyUnitType));
                    } else {
                        // Every unit waiting in the draft queue is added to the player's army in
                        // one step. For example, 40 queued infantry become 40 more infantry. The
                        // queue item is then cleared and saved.
                        BigDecimal inQueue = new BigDecimal(DraftController.getInstance().
                                getArmyUnitsInQueue(armyUnitType));
                        PlayerCountry.getInstance().addArmyUnitByType(armyUnitType, inQueue);
                        ArmyUnitQueueItem armyUnitQueueItem = DraftController.getInstance().
                                getArmyUnitsQueueItem(armyUnitType);
                        armyUnitQueueItem.setDaysLeft(BigInteger.ZERO);
                        armyUnitQueueItem.setAmount(BigInteger.ZERO);

                        DatabaseRepositoryImpl databaseUnitRepository =
                                                    new DatabaseRepositoryImpl();
                        databaseUnitRepository.update(armyUnitQueueItem);
                        UpdatesListener.update(ArmyUnitUpdated.class);
                    }
                    break;
                case PARTY:
                    PartyType partyType = IndustryType.getParty(buildingType);
                    // The party's countdown is finished through the party controller's
                    // end-of-countdown handling.
                    PartyController.getInstance().endZeroDay(PartyController.getInstance().getPartyByType(partyType));
                    break;
                case MINISTRY_PRODUCTION:
                    Enum type = MinistriesType.buildFromString(buildingType);
                    // The ministry queue size is passed as an int, unlike the long counts used by
                    // the other building controllers.
                    MinistryProductionController.getInstance().buildBuilding(type,
                            MinistryProductionController.getInstance().
                                    getMinistryBuildingQueueSizeItemsByType(type).intValue());
                    MinistryBuildingQueueItem ministryBuildingQueueItem =
                            MinistryProductionController.getInstance().
                                    getMinistryBuildingQueueItem(type);
                    ministryBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
                    ministryBuildingQueueItem.setAmount(BigInteger.ZERO);

                    DatabaseRepositoryImpl databaseMinistryRepository = new DatabaseRepositoryImpl();
                    databaseMinistryRepository.update(ministryBuildingQueueItem);
                    UpdatesListener.updateFrag(MinistryProductionFragment.class);
                    break;
                case MISSION:
                    // Missionary work is finished for the religion found by country and isDrill,
                    // and several screens are refreshed, including when no religion was found.
                    if (IndustryType.getMission(buildingType).toString()
                            .equals("MISSIONARY_WORK")) {
                        Religion mission = ReligionController.getInstance().getReligionByCountryId(countryId, isDrill);
                        if (mission != null) {
                            ReligionController.getInstance().endZeroDayMissionary(mission);
                        }
                        UpdatesListener.update(MilitaryActionsUpdated.class);
                        UpdatesListener.update(AnnexedCountryUpdated.class);
                        UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                        UpdatesListener.update(ColonyUpdated.class);
                        UpdatesListener.update(ReligionManageFragment.class);
                        break;
                    }
                    // other missions are handled as military actions
                case MILITARY_ACTION:
                    // Action types with no case here do nothing, although gems have already been
                    // charged.
                    MilitaryActionType actionType = IndustryType.getAction(buildingType);
                    switch (actionType) {
                        case DIPLOMACY_ASSET:
                            // Each diplomacy action gets its record by country and hands it to the
                            // controller method that resolves that request.
                            DiplomacyAssets treaty = DiplomacyController.getInstance().
                                    getDiplomacyAsset(countryId);
                            DiplomacyController.getInstance().endZeroTreaty(treaty);
                            break;

                        case TRADE_ASSET:
                            DiplomacyAssets agreement = DiplomacyController.getInstance()
                                    .getDiplomacyAsset(countryId);
                            DiplomacyController.getInstance().tradeAgreementResult(agreement);
                            break;
                        case DEFENSIVE_ALLIANCE:
                            DiplomacyAssets alliance = DiplomacyController.getInstance()
                                    .getDiplomacyAsset(countryId);
                            DiplomacyController.getInstance().endZeroAllianceDay(alliance);
                            break;
                        case DIPLOMACY_ACTIVITY:
                            DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                            DiplomacyController.getInstance().endZeroEmbassyDay(diplomacyAssets);
                            break;

                        case HELP_CARAVAN:
                        case PARLEY_CARAVAN:
                        case ROBBERY_CARAVAN:
                        case TRADE_ACTIVITY:
                        case CARAVAN:
                            // Every caravan-style action is finished the same way, through the
                            // caravan's end-of-countdown handling.
                            Caravan caravan = CaravanController.getInstance().getCaravanById(countryId);
                            CaravanController.getInstance().endZeroDay(caravan);
                            break;

                        case ESPIONAGE:
                            Division espionageDivision = SpiesController.getInstance().getDivisionById(countryId);
                            // An outbound spy mission is completed only if checkMissionSuccess
                            // passes. The map movement refresh and listener update happen in
                            // either case.
                            if (SpiesController.getInstance().checkMissionSuccess(espionageDivision)) {
                                SpiesController.getInstance().endZeroDay(espionageDivision);
                            }
                            CalendarController.getInstance().updateMovementOnMapDialog();
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            break;
                        case SABOTEUR:
                            Division caravanTreasonDivision = SaboteurController.getInstance().getDivisionById(countryId);
                            // Saboteurs follow the same success check as spies, but only the map
                            // movement is refreshed.
                            if (SaboteurController.getInstance().checkMissionSuccess(caravanTreasonDivision)) {
                                SaboteurController.getInstance().endZeroDay(caravanTreasonDivision);
                            }
                            CalendarController.getInstance().updateMovementOnMapDialog();
                            break;
                        case ESPIONAGE_RETURN:
                            Division espionageDivisionReturn = SpiesController.getInstance().getDivisionById(countryId);
                            SpiesController.getInstance().endZeroDayReturn(espionageDivisionReturn);
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            break;
                        case SABOTEUR_RETURN:
                            Division caravanTreasonDivisionReturn = SaboteurController.getInstance().getDivisionById(countryId);
                            // Returning saboteurs are finished here rather than in a controller.
                            // The amount is reset to the string "0" and saved, the map movement is
                            // removed, and a news item with the saboteur-return priority is added.
                            caravanTreasonDivisionReturn.setAmount("0");

                            new DatabaseRepositoryImpl().update(caravanTreasonDivisionReturn);

                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            GameEngineController.getInstance().getMapController().deleteMovement(caravanTreasonDivisionReturn.getId(), MilitaryActionType.SABOTEUR_RETURN);
                            GameEngineController.getInstance().getNewsController().addNews(
                                    GameEngineController.getContext().getString(R.string.news_saboteurs_are_back),
                                    Constants.NEWS_PRIORITY_SABOTEURS_RETURNED
                            );
                            break;
                        case DEFENCE:
                            break;

                        case RELIGION_ACTIVITY:
                            // Nation-wide religion and ideology changes finish the player's own
                            // record, not one found by countryId.
                            ReligionController.getInstance().endZeroDay(ReligionController.getInstance().getReligion());
                            UpdatesListener.updateFrag(ReligionManageFragment.class);
                            break;
                        case IDEOLOGY_ACTIVITY:
                            IdeologyController.getInstance().endZeroDay(IdeologyController.getInstance().getIdeology());
                            break;

                        case MEETING_DIALOG:
                            Meeting meeting = MeetingsController.getInstance().getMeetingById(countryId);
                            // Moving the meeting to HISTORY with zero days ends it. It is then
                            // saved and meeting listeners are refreshed.
                            meeting.setState(MeetingStateType.HISTORY);
                            meeting.setDaysToExpire(0);

                            DatabaseRepositoryImpl databaseMeeting = new DatabaseRepositoryImpl();
                            databaseMeeting.update(meeting);
                            UpdatesListener.update(MeetingsUpdated.class);
                            break;
                        case MEETING_ALL_ANNEX:
                            // Ends every active NO_ANNEXATIONS meeting and refreshes the war-end
                            // dialog. The NO_WARS case below ends its meetings without that
                            // refresh.
                            setMeetingHistory(MeetingsType.NO_ANNEXATIONS);
                            UpdatesListener.updateFrag(WarEndDialog.class);
                            break;
                        case MEETING_ALL_WAR:
                            setMeetingHistory(MeetingsType.NO_WARS);
                            break;

                        case COLONIZATION_EXPLORATION:
                        case COLONIZATION_ON_WAY:
                        case COLONIZATION_PREPARATION:
                        case COLONIZATION_ACCELERATE:
                            Colonization colonization = ColoniesController.getInstance().
                                                            getColonizationById(countryId);
                            if (colonization != null) {
                                colonization.setDaysLeft(0);
                                // Accelerate also moves the colonization back to the EXPLORATION
                                // stage before saving, while the other stages only have their days
                                // zeroed.
                                if (actionType.equals(MilitaryActionType.COLONIZATION_ACCELERATE)) {
                                    colonization.setStage(ColonizationStage.EXPLORATION);
                                }
                                ColoniesController.getInstance().updateColonization(colonization, true);
                                CalendarController.getInstance().updateMovementOnMapDialog();
                            }
                            break;

                        case INVASION:
                            Invasion invasion = InvasionController.getInstance()
                                    .getInvasionById(countryId);
                            InvasionController.getInstance().endZeroInvasionArmy(invasion);
                            // On the GL30 renderer, if any invasions are still counted after this
                            // one finishes, the invasion set is updated, the game is stopped and
                            // the 3D war event is started.
                            if (GameEngineController.isGL30 && InvasionController.getInstance().getInvasionCount().size() > 0) {
                                InvasionController.getInstance().updateHashSet();
                                CalendarController.getInstance().stopGame();
                                GameEngineController.onEvent(EventType.START_WAR3D, null);
                            }
                            break;
                        case RETURN:
                            Invasion invasionReturn = InvasionController.getInstance().
                                    getInvasionById(countryId);
                            InvasionController.getInstance().endZeroReturnArmy(invasionReturn);
                            // Loops over a copy, so it is unaffected if endZeroDay changes the
                            // controller's caravan list. Only non-trade caravans (getIsTrade() ==
                            // 0) tied to this invasion are finished with it.
                            List<Caravan> caravanList = new ArrayList<>(CaravanController.getInstance().getCaravanList());
                            for (Caravan caravanReturn : caravanList) {
                                if (caravanReturn.getIsTrade() == 0 && caravanReturn.getInvasionId() == invasionReturn.getInvasionId()) {
                                    CaravanController.getInstance().endZeroDay(caravanReturn);
                                }
                            }
                            break;
                        case MERCENARIES:
                            // MERCENARIES first refreshes the annexed-country dialog with the
                            // controller's global tension value.
                            UpdatesListener.updateFrag(AnnexedCountryDialog.class,
                                    AnnexationController.getInstance().tensityChangeGlobal);
                            // continues with the shared mercenaries handling
                        case INSURRECTION:
                            Mercenaries mercenaries = MercenariesController.getInstance()
                                    .getMercenariesById(countryId);
                            // A missing mercenaries record skips only the finishing step. The
                            // listener refreshes still run.
                            if (mercenaries != null) {
                                MercenariesController.getInstance().endZeroDay(mercenaries);
                            }
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            UpdatesListener.update(AnnexedCountryUpdated.class);
                            UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                            break;
                        case MISSIONARY_WORK:
                            Religion productionReligionDrillMission = ReligionController.getInstance().getReligionByCountryId(countryId, isDrill);
                            if (productionReligionDrillMission != null) {
                                ReligionController.getInstance().endZeroDayMissionary(productionReligionDrillMission);
                            }
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            UpdatesListener.update(AnnexedCountryUpdated.class);
                            UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                            UpdatesListener.update(ColonyUpdated.class);
                            break;
                        case IDEOLOGY_CAMPAIGN:
                            Ideology productionIdeology = IdeologyController.getInstance().
                                    getIdeologyByCountryId(countryId);
                            IdeologyController.getInstance().endZeroDayCampaign(productionIdeology);
                            break;
                        case ALLIED_ARMY:
                        case ALLIED_ARMY_BOT:
                            // Allied army branches pass countryId straight to the controller
                            // instead of fetching the record first.
                            AlliedArmyController.getInstance().endZeroDay(countryId);
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            break;
                        case ALLIED_ARMY_RETURN:
                        case ALLIED_ARMY_RETURN_BOT:
                            AlliedArmyController.getInstance().endZeroDayReturn(countryId);
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            break;
                    }
                    break;
            }
        } else {
            GameEngineController.onEvent(EventType.NOT_GEMS, null);
        }
    }

    /**
     * Charges the given gems and then calls confirm. If the player cannot pay, it fires NOT_GEMS
     * and confirm never runs. The caller decides what the purchase does.
     */
    public void instantOnGems(BigDecimal gems, ConfirmPositive confirm) {
        if (PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, gems)) {
            PlayerCountry playerCountry = PlayerCountry.getInstance();
            playerCountry.decResourcesByType(IndustryType.GEMS, gems);
            confirm.onPositive();
        } else {
            GameEngineController.onEvent(EventType.NOT_GEMS, null);
        }
    }

    /**
     * Read by other code while a gem-funded resource purchase is being completed.
     */
    public boolean isBoughtByGems() {
        return isBoughtByGems;
    }

    /**
     * True for the short window after an instant build.
     */
    public boolean isIsInstantBuildClicked() {
        return isInstantBuildClicked;
    }

    /**
     * Ends every ACTIVE meeting of the given type by moving it to HISTORY with zero days, and
     * saves each one through MeetingsRepository. Listeners get a single MeetingsUpdated
     * afterwards, even if no meeting matched.
     */
    public void setMeetingHistory(MeetingsType type) {
        List<Meeting> meetingList = MeetingsController.getInstance().getMeetings();

        MeetingsRepository databaseMeeting = new MeetingsRepository();
        // Meetings are changed in place without being removed, so the loop direction does not
        // change which meetings are ended.
        for (int i = meetingList.size() - 1; i >= 0; i--) {
            Meeting meeting = meetingList.get(i);
            if (meeting.getState() == MeetingStateType.ACTIVE && meeting.getType() == type) {
                meeting.setState(MeetingStateType.HISTORY);
                meeting.setDaysToExpire(0);

                databaseMeeting.update(meeting);
            }
        }

        UpdatesListener.update(MeetingsUpdated.class);
    }

}
