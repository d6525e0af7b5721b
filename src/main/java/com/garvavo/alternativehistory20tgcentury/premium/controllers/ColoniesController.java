/*
 * Keeps every colony and every player colonization expedition in two in-memory lists, owned by a
 * singleton that is created lazily. It advances them through the game's daily observer callback. A
 * player expedition counts down through preparation, travel and exploration, and at the end a
 * random roll decides whether the colony is taken. Separately, each day a small random chance lets
 * a nearby bot country take a free colony outright. Taking a colony adds area, population and sea
 * access to the new owner, then saves the colony, redraws the map and notifies listeners; giving
 * or selling a colony first removes the player's gains and then reuses that same path for the
 * receiver. Most state changes are written through a fresh repository instance right after the
 * in-memory object changes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import androidx.fragment.app.Fragment;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.premium.ColonyConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ColonizationStage;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ColoniesMapFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ColonyUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.ColonizationResultMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colonization;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;
import com.garvavo.alternativehistory20tgcentury.premium.models.Religion;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ColonizationRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ColonyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryAnnexed;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

/**
 * Registered as a game controller observer, so the engine's day callback drives dayChangedEvent.
 * Callers normally use getInstance, but the constructor is public, and each direct call builds a
 * separate object that loads the same stored data.
 */
public class ColoniesController implements GameControllerObserver {

    /**
     * Every colony in the game, free or taken. Lookups scan it by id instead of by position, so
     * ids need not match list indexes.
     */
    private List<Colony> colonies;
    /**
     * Player expeditions. An entry resolved in the exploration stage gets daysLeft -1 and stays
     * until dayChangedEvent removes it, and the lookups below skip any entry with negative
     * daysLeft.
     */
    private List<Colonization> colonizations;
    /**
     * Created on the first getInstance call; after reset, the next call builds a new instance that
     * reloads both lists from storage.
     */
    private static ColoniesController ourInstance;

    /**
     * Returns the same object on every call until reset. The first call triggers the repository
     * loads in the constructor.
     */
    public static ColoniesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new ColoniesController();
        }

        return ourInstance;
    }

    /**
     * Only clears the static reference; this object's lists are untouched, and code still holding
     * it keeps using the old state.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * A null colony list means nothing is stored yet, so defaults are built and saved, while a
     * null colonization list simply becomes empty. Defaults are built only when the result is
     * null, not when it is an empty list.
     */
    public ColoniesController() {
        ColonyRepository colonyRepository = new ColonyRepository();
        ColonizationRepository colonizationRepository = new ColonizationRepository();

        colonies = colonyRepository.listAll();
        colonizations = colonizationRepository.listAll();

        if (colonies == null) {
            colonies = loadDefaultColonies(true);
        }

        if (colonizations == null) {
            colonizations = new ArrayList<>();
        }

        // Sets a crash-report custom key to the player's colony count, so PlayerCountry must
        // already be usable when the controller is first built.
        FirebaseCrashlytics.getInstance().setCustomKey("Колоний игрока", getColoniesByColonizerId(PlayerCountry.getInstance().getId()).size());
    }

    /**
     * Builds one free colony per entry of the constant tables, starting at index 1, so index 0 is
     * skipped and each colony id equals its table index. For example, tables of length 4 give
     * colonies 1, 2 and 3. The population table must be at least as long as the area table. When
     * save is true, each colony is stored as soon as it is made.
     */
    private List<Colony> loadDefaultColonies(boolean save) {
        List<Colony> colonyList = new ArrayList<>();
        Colony colony;
        for (int i = 1; i < ColonyConstants.areas.length; i++) {
            colony = new Colony(i, ColonyConstants.areas[i], ColonyConstants.populations[i], false, -1);
            if (save) {
                ColonyRepository colonyRepository = new ColonyRepository();
                colonyRepository.save(colony);
            }
            colonyList.add(colony);
        }
        return colonyList;
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        Colonization colonization;
        for (int i = colonizations.size() - 1; i >= 0; i--) {
            colonization = colonizations.get(i);
            // triggerMessage is false, so a day tick never posts the success or failure detail
            // event; only the message and news added inside resolveColonizationByPlayer are
            // produced.
            updateColonization(colonization, false);
            // Only the exploration branch sets -1, so an expedition is removed on the same tick it
            // is resolved.
            if (colonization.getDaysLeft() < 0) {
                ColonizationRepository colonizationRepository = new ColonizationRepository();
                colonizationRepository.deleteInTransaction(colonization);
                colonizations.remove(colonization);
            }
        }

        resolveColonizationByOtherCountry();
    }

    /**
     * Builds a map action for every active expedition.
     */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> militaryActions = new ArrayList<>();
        MilitaryAction militaryAction;
        Colonization colonization;
        for (int i = colonizations.size() - 1; i >= 0; i--) {
            colonization = colonizations.get(i);
            if (colonization.getDaysLeft() < 0) {
                continue;
            }
            militaryAction = createMilitaryAction(colonization);
            militaryActions.add(militaryAction);
        }
        // The list is filled from the end, so reversing it restores the order in which expeditions
        // were added.
        Collections.reverse(militaryActions);
        return militaryActions;
    }

    public List<Colony> getColonies() {
        return colonies;
    }

    public List<Colonization> getColonizations() {
        return colonizations;
    }

    /**
     * Returns a new list, so callers may change it freely. It matches only on the colonizer id,
     * not on the colonized flag.
     */
    public List<Colony> getColoniesByColonizerId(int id) {
        List<Colony> playerColonies = new ArrayList<>();
        for (Colony colony: colonies) {
            if (colony.getColonizedById() == id) {
                playerColonies.add(colony);
            }
        }
        return playerColonies;
    }

    /**
     * Same test as getColoniesByColonizerId, but it stops at the first match instead of building a
     * list.
     */
    public boolean ifHasAnnexedColonies(int countryToColonyId) {
        for (int i = colonies.size() - 1; i >= 0; i--) {
            if (colonies.get(i).getColonizedById() == countryToColonyId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns uncolonized colonies in reverse list order. Colonies that an expedition is currently
     * targeting are included, unlike in getColoniesAvailableForColonization.
     */
    public List<Colony> getFreeColonies() {
        List<Colony> freeColonies = new ArrayList<>();
        Colony colony;
        for (int i = colonies.size() - 1; i >= 0; i--) {
            colony = colonies.get(i);
            if (colony.isColonized()) {
                continue;
            }
            freeColonies.add(colony);
        }
        return freeColonies;
    }

    /**
     * Returns colonized colonies in reverse list order, in a new list.
     */
    public List<Colony> getColonizedColonies() {
        List<Colony> colonizedColonies = new ArrayList<>();
        Colony colony;
        for (int i = colonies.size() - 1; i >= 0; i--) {
            colony = colonies.get(i);
            if (!colony.isColonized()) {
                continue;
            }
            colonizedColonies.add(colony);
        }
        return colonizedColonies;
    }

    /**
     * Linear search from the end. It returns null when the list is missing or the id is unknown.
     * Several callers dereference the result directly, so they must pass ids that exist.
     */
    public Colony getColonyById(int colonyId) {
        if (colonies == null) {
            return null;
        }
        Colony colony;
        for (int i = colonies.size() - 1; i >= 0; i--) {
            colony = colonies.get(i);
            if (colony.getId() == colonyId) {
                return colony;
            }
        }
        return null;
    }

    /**
     * Only expeditions with daysLeft of 0 or more count, so a resolved expedition for the same
     * colony is ignored.
     */
    public Colonization getColonizationByColonyId(int colonyId) {
        Colonization colonization;
        for (int i = colonizations.size() - 1; i >= 0; i--) {
            colonization = colonizations.get(i);
            if (colonization.getTargetColonyId() == colonyId &&
                    colonization.getDaysLeft() >= 0) {
                return colonization;
            }
        }
        return null;
    }

    /**
     * Looks up by colonization id with the same active-only filter; it returns null for an unknown
     * id or one whose expedition has already resolved.
     */
    public Colonization getColonizationById(int colonizationId) {
        if (colonizations == null) {
            return null;
        }
        Colonization colonization;
        for (int i = colonizations.size() - 1; i >= 0; i--) {
            colonization = colonizations.get(i);
            if (colonization.getColonizationId() == colonizationId &&
                    colonization.getDaysLeft() >= 0) {
                return colonization;
            }
        }
        return null;
    }

    /**
     * Returns a Colony, not a boolean. The result is null if an active expedition already targets
     * the colony or the id is unknown; otherwise it is the colony itself. The second loop has no
     * break, so with duplicate ids the entry closest to the front of the list wins.
     */
    public Colony isStartColonizationAlready(int colonyId) {
        Colonization colonization;
        for (Iterator iterator = colonizations.iterator(); iterator.hasNext();) {
            colonization = (Colonization) iterator.next();
            if (colonization.getTargetColonyId() == colonyId &&
                    colonization.getDaysLeft() >= 0) {
                return null;
            }
        }

        Colony colony = null;
        for (int i = colonies.size() - 1; i >= 0; i--) {
            if (colonies.get(i).getId() == colonyId) {
                colony = colonies.get(i);
            }
        }

        return colony;
    }

    /**
     * Colonization is possible by sea when the player has sea access and the colony's sea flag
     * equals 1, or by land as the map controller decides. colonyId indexes the sea table directly,
     * so it must lie within that table.
     */
    public boolean isColonizationPossibleByPlayer(int colonyId) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        MapController mapController = GameEngineController.getInstance().getMapController();

        return (playerCountry.isSeaAccess() && ColonyConstants.sea[colonyId]==1) ||
                mapController.isColonizationPossibleByLand(colonyId);
    }

    /**
     * True when an expedition with daysLeft of 0 or more targets the colony; resolved ones do not
     * count.
     */
    public boolean isColonyColonizing(int colonyId) {
        Colonization colonization;
        for (int i = colonizations.size() - 1; i >= 0; i--) {
            colonization = colonizations.get(i);
            if (colonization.getTargetColonyId() == colonyId &&
                    colonization.getDaysLeft() >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans the raw area table, including index 0, which loadDefaultColonies skips. It returns 0
     * for an empty table or when no area is positive.
     */
    public int getLargestColonyArea() {
        int maxArea = 0;
        for (int i = 0; i < ColonyConstants.areas.length; i++) {
            if (ColonyConstants.areas[i] >  maxArea) {
                maxArea = ColonyConstants.areas[i];
            }
        }
        return maxArea;
    }

    /**
     * Creates a preparation-stage expedition whose countdown starts at the colony's preparation
     * time. allocatedUnit becomes the mercenary count that later raises the success roll.
     * totalDays is preparation plus travel distance plus exploration; for example 10 + 25 + 15 =
     * 65. The expedition is added to the list, shown as a map movement, saved, and any open
     * colonies map fragment is refreshed.
     */
    public void startColonizationByPlayer(Colony colony, long allocatedUnit) {
        int distance = 0;
        Colonization colonization = new Colonization();
        colonization.setColonizationId(generateUniqueColonizationId());
        colonization.setMercenariesQuantity(allocatedUnit);
        colonization.setStage(ColonizationStage.PREPARATION);
        colonization.setTargetColonyId(colony.getId());
        colonization.setDaysLeft(colony.getPrepareTime());

        // Distance is measured from the player's country, the same value the preparation-to-travel
        // switch later loads as the travel countdown.
        distance = ColonyConstants.getDistanceFromCountryToColony(PlayerCountry.getInstance().getId(), colonization.getTargetColonyId());
        // Looks the colony up again by the same id, so the passed colony must also be present in
        // the list.
        Colony colony1 = getColonyById(colonization.getTargetColonyId());
        colonization.setTotalDays(colony.getPrepareTime() + distance + colony1.getExplorationTime());

        // Added before the id of the next expedition is generated, so idNotUnique sees this id as
        // taken from now on.
        colonizations.add(colonization);

        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(colonization));

        ColonizationRepository colonizationRepository = new ColonizationRepository();
        colonizationRepository.save(colonization);

        // Refreshes every attached ColoniesMapFragment so the new expedition shows up. The engine
        // context must be a BaseActivity for the cast.
        for(Fragment fragment:((BaseActivity) GameEngineController.getContext()).getSupportFragmentManager().getFragments()){
            if (fragment instanceof ColoniesMapFragment){
                ((ColoniesMapFragment)fragment).refresh();
            }
        }
    }

    /**
     * Advances one expedition by one day. While daysLeft is above 0, it only decrements the count
     * in memory and moves the map marker. At 0 the stage switches and daysLeft is reloaded:
     * preparation moves to travel with the distance, travel moves to exploration with the colony's
     * exploration time, and exploration resolves the attempt and sets -1. Negative values do
     * nothing. A stage of N days therefore takes N+1 calls; with 2 days the count goes 2, 1, 0,
     * and the third call switches the stage.
     */
    public void updateColonization(Colonization colonization, boolean triggerMessage) {
        KievanLog.log("Colonization, colonyId=" +  colonization.getTargetColonyId() + ", stage=" + colonization.getStage() + " " +  colonization.getDaysLeft() + " days left");
        if (colonization.getDaysLeft() == 0) {

            switch (colonization.getStage()) {
                case PREPARATION:
                    colonization.setStage(ColonizationStage.ON_WAY);
                    colonization.setDaysLeft(ColonyConstants.getDistanceFromCountryToColony(PlayerCountry.getInstance().getId(), colonization.getTargetColonyId()));
                    ColonizationRepository colonizationRepository1 = new ColonizationRepository();
                    colonizationRepository1.update(colonization);
                    GameEngineController.getInstance().getMapController().updateMovement(colonization.getColonizationId(),  MilitaryActionType.COLONIZATION_ON_WAY, colonization.getTotalDaysLeft());
                    CalendarController.getInstance().updateMovementOnMapDialog();
                    break;
                case ON_WAY:
                    colonization.setStage(ColonizationStage.EXPLORATION);
                    Colony colony = getColonyById(colonization.getTargetColonyId());
                    colonization.setDaysLeft(colony.getExplorationTime());
                    ColonizationRepository colonizationRepository2 = new ColonizationRepository();
                    colonizationRepository2.update(colonization);
                    GameEngineController.getInstance().getMapController().updateMovement(colonization.getColonizationId(),  MilitaryActionType.COLONIZATION_ON_WAY, colonization.getTotalDaysLeft());
                    CalendarController.getInstance().updateMovementOnMapDialog();
                    break;
                case EXPLORATION:
                    // The attempt is resolved before daysLeft becomes -1 and is saved, so the
                    // colony's flag is already updated when the success check below reads it.
                    resolveColonizationByPlayer(colonization);
                    colonization.setDaysLeft(-1);
                    ColonizationRepository colonizationRepository = new ColonizationRepository();
                    colonizationRepository.update(colonization);
                    GameEngineController.getInstance().getMapController().deleteMovement(colonization.getColonizationId(), MilitaryActionType.COLONIZATION_ON_WAY);

                    // Success is read back from the colony's colonized flag, not from the roll
                    // itself. Both outcomes post the same detail event type with different text,
                    // and only when triggerMessage is true.
                    if (getColonyById(colonization.getTargetColonyId()).isColonized() && triggerMessage) {
                        String message = GameEngineController.getContext().getResources().getString(R.string.colonization_success);
                        GameEngineController.onEvent(EventType.COLONIZATION_DETAIL_INFO, new BundleUtil().mes(message).id(colonization.getColonizationId()).get());
                    } else if (triggerMessage) {
                        String message = GameEngineController.getContext().getResources().getString(R.string.colonization_fail);
                        GameEngineController.onEvent(EventType.COLONIZATION_DETAIL_INFO, new BundleUtil().mes(message).id(colonization.getColonizationId()).get());
                    }

                    // Refreshes any open colonies map fragment so the result is drawn right away.
                    for(Fragment fragment:((BaseActivity) GameEngineController.getContext()).getSupportFragmentManager().getFragments()){
                        if (fragment instanceof ColoniesMapFragment){
                            ((ColoniesMapFragment)fragment).refresh();
                        }
                    }
                    break;
            }
            // Listeners are told only after a stage switch. The plain daily decrement neither
            // notifies them nor saves the record.
            UpdatesListener.update(MilitaryActionsUpdated.class);
        } else if (colonization.getDaysLeft() > 0) {
            colonization.decDays();
            GameEngineController.getInstance().getMapController().updateMovement(colonization.getColonizationId(),
                    MilitaryActionType.COLONIZATION_ON_WAY, colonization.getTotalDaysLeft());
        }
    }

    /**
     * Wraps an expedition as a MilitaryAction for the map and action lists. The country id is the
     * colony id plus 300, so colony 5 becomes 305. Both the invasion id and the unique id are the
     * colonization id, the same key the updateMovement and deleteMovement calls pass.
     */
    private MilitaryAction createMilitaryAction(Colonization colonization) {
        MilitaryAction militaryAction = new MilitaryAction();
        militaryAction.setCountryId(colonization.getTargetColonyId() + 300);
        militaryAction.setInvasionId(colonization.getColonizationId());
        militaryAction.setUniqueId(colonization.getColonizationId());

        // A stage outside the three listed cases leaves the type unset.
        switch (colonization.getStage()) {
            case PREPARATION:
                militaryAction.setType(MilitaryActionType.COLONIZATION_PREPARATION);
                break;
            case ON_WAY:
                militaryAction.setType(MilitaryActionType.COLONIZATION_ON_WAY);
                break;
            case EXPLORATION:
                militaryAction.setType(MilitaryActionType.COLONIZATION_EXPLORATION);
                break;
        }

        militaryAction.setCountryName(GameEngineController.getContext().getString(R.string.colonization_unknown));
        // The finish date uses only the current stage's remaining days, while the days-left field
        // uses the value from getTotalDaysLeft.
        militaryAction.setFinishDate(CalendarController.getInstance().getFormatTime(colonization.getDaysLeft()));
        militaryAction.setDaysLeft(colonization.getTotalDaysLeft());
        militaryAction.setTotalDays(colonization.getTotalDays());

        return militaryAction;
    }

    /**
     * Gives a bot country a chance to take a free colony directly, with no expedition or success
     * roll. The roll from randomInWideRange(10000) must come out below 30.
     */
    private void resolveColonizationByOtherCountry() {
        KievanLog.log("ColoniesController resolveColonizationByOtherCountry()");

        if (RandomHelper.randomInWideRange(10000) < 30) {
            // Works on a copy of the countries list, so the controller's own list is not touched.
            List<Country> countries = new ArrayList<>(GameEngineController.getInstance().getCountriesController().getCountries());
            // This local shadows the field; it holds only free, unclaimed, reachable colonies.
            List<Colony> colonies = getColoniesAvailableForColonization();

            if (countries.isEmpty() || colonies.isEmpty()) {
                return;
            }

            KievanLog.log("ColoniesController resolveColonizationByOtherCountry() colonization by bot");

            // Picks one candidate colony at random.
            Colony colony = colonies.get(RandomHelper.randomBetween(0, colonies.size() - 1));
            // True when the colony cannot be reached by land. In that case only countries with sea
            // access are weighed below; otherwise every country is weighed.
            boolean colonizationByLandOnly = !GameEngineController.getInstance().getMapController()
                    .isColonizationPossibleByLand(colony.getId());

            int colonyId = colony.getId();

            KievanLog.log("ColoniesController resolveColonizationByOtherCountry() colonyId=" + colonyId);

            // select colonizer country
            List<CountryWithWeight> countryWithWeights = new ArrayList<>();
            CountryWithWeight countryWithWeight;
            // The weight is the distance from the country to the colony, so a smaller weight means
            // closer.
            for (int i = countries.size() - 1; i >= 0; i--) {
                Country country = countries.get(i);
                if (!colonizationByLandOnly) {
                    countryWithWeight = new CountryWithWeight(country,
                            ColonyConstants.getDistanceFromCountryToColony(country.getId(), colony.getId()));
                    countryWithWeights.add(countryWithWeight);
                } else {
                    if (country.isSeaAccess()) {
                        countryWithWeight = new CountryWithWeight(country,
                                ColonyConstants.getDistanceFromCountryToColony(country.getId(), colony.getId()));
                        countryWithWeights.add(countryWithWeight);
                    }
                }
            }

            // Happens when the colony is reachable only by sea and no country has sea access.
            if (countryWithWeights.isEmpty()) {
                KievanLog.log("ColoniesController resolveColonizationByOtherCountry() proper countries are not found");
                return;
            }

            // Sorts in ascending distance, so the nearest countries come first.
            Collections.sort(countryWithWeights, (o1, o2) -> o1.weight - o2.weight);

            List<CountryWithWeight> topCountryList = new ArrayList<>();

            // Keeps at most the first five nearest countries. With three candidates all three
            // remain, and one is then picked at random, so distance decides who is eligible but
            // not who wins among them.
            for (int i = 0; i < countryWithWeights.size(); i++) {
                if (i < 5) {
                    topCountryList.add(countryWithWeights.get(i));
                }
            }

            countryWithWeight = topCountryList.get(RandomHelper.randomBetween(0, topCountryList.size() - 1));
            Country winnerCountry = countryWithWeight.country;

            int countryId = winnerCountry.getId();

            KievanLog.log("ColoniesController resolveColonizationByOtherCountry() colonizerCountryId=" + countryId);

            // Hands the colony straight to the chosen country, then rechecks whether COLONIZE
            // missions are available.
            colonizeColony(colonyId, countryId);

            //missions
            MissionsController.getInstance().updateChallengeAvailability(MissionType.COLONIZE.toString());
        }


    }

    /**
     * Returns free colonies that no active expedition targets and that are reachable either by sea
     * flag 1 or by land. Sea reach here ignores every country's sea access; that filter is applied
     * later, when the colonizer is chosen.
     */
    private List<Colony> getColoniesAvailableForColonization() {
        List<Colony> colonies = new ArrayList<>();
        MapController mapController = GameEngineController.getInstance().getMapController();
        Colony colony;
        for (int i = this.colonies.size() - 1; i >= 0; i--) {
            colony = this.colonies.get(i);
            if (colony.isColonized() || isColonyColonizing(colony.getId())) {
                continue;
            }
            if (ColonyConstants.sea[colony.getId()]==1 || mapController.isColonizationPossibleByLand(colony.getId())) {
                colonies.add(colony);
            }
        }
        return colonies;
    }

    /**
     * Success roll: a random number between 0 and 50000 plus the mercenary count, raised by 20%
     * once the research is finished, must exceed 30000. For example, a roll of 20000 with 6000
     * mercenaries gives 26000 and fails; with the research, 26000 * 1.2 = 31200 and succeeds. With
     * more than 30000 mercenaries, the sum exceeds 30000 for any roll in that range.
     */
    private void resolveColonizationByPlayer(Colonization colonization) {
        long chance = RandomHelper.randomBetween(0, 50000) + colonization.getMercenariesQuantity();

        if (BigResearchController.getInstance().isFinish(BigResearchType.COLONIZATION_THREE_CONFIDENCE_SUCCESS)) {
            // The cast truncates the product; for example 26001 * 1.2 = 31201.2 becomes 31201.
            chance = (int) (chance * 1.2);
        }

        if (chance > 30000) {
            // On success the player takes the colony, then gets a result message, mission checks,
            // a news entry and updated crash-report keys.
            colonizeColony(colonization.getTargetColonyId(), PlayerCountry.getInstance().getId());

            GameEngineController.getInstance().getMessagesController().addMessage(new ColonizationResultMessage(MessageType.COLONIZATION_SUCCESS, colonization.getTargetColonyId()));

            MissionsController.getInstance().checkMissionForCompletion(MissionType.COLONIZE, MissionType.COLONIZE.toString(), 1);
            MissionsController.getInstance().checkMissionForCompletion(MissionType.COLONIZE, MissionType.COLONIZE.toString(), 2);
            // news
            GameEngineController.getInstance().getNewsController().addNews(
                    GameEngineController.getContext().getString(R.string.news_colonialists_expanded_boundaries),
                    Constants.NEWS_PRIORITY_COLONIZATION_COMPLETE);

            // Refreshes crash-report custom keys after the gain: the player's colony count, sea
            // access, population, available resources list and area.
            FirebaseCrashlytics.getInstance().setCustomKey("Колоний игрока", getColoniesByColonizerId(PlayerCountry.getInstance().getId()).size());
            FirebaseCrashlytics.getInstance().setCustomKey("Доступ к морю", PlayerCountry.getInstance().isSeaAccess());
            FirebaseCrashlytics.getInstance().setCustomKey("Население страны", PlayerCountry.getInstance().getMainResources().getPopulation().toString());
            FirebaseCrashlytics.getInstance().setCustomKey("Список доступных ресурсов", CountriesController.getInstance().getAvailableFossilString(PlayerCountry.getInstance().getId()));
            FirebaseCrashlytics.getInstance().setCustomKey("Площадь страны", PlayerCountry.getInstance().getArea().toString());

        } else {
            // On failure nothing changes for the colony; only a message and a news entry are
            // added.
            KievanLog.log("Colonization, failure colonization colonyId=" + colonization.getTargetColonyId());
            GameEngineController.getInstance().getMessagesController().addMessage(new ColonizationResultMessage(MessageType.COLONIZATION_FAIL, colonization.getTargetColonyId()));
            // news
            GameEngineController.getInstance().getNewsController().addNews(
                    GameEngineController.getContext().getString(R.string.news_colonialists_failed),
                    Constants.NEWS_PRIORITY_COLONIZATION_NOT_COMPLETE);
        }
    }

    /**
     * Mirrors ownership in the map layer: it sets the annexing country on the colony's map object
     * and redraws it. The CountryAnnexed notification, carrying a one-element list, is sent only
     * when triggerEvent is true; captureColonyFromAnotherCountry passes false.
     */
    private void colonizeColonyOnMap(int colonyId, int countryId, boolean triggerEvent) {
        CountryOnGdx country = GameEngineController.getInstance().getMapController().getColonyOnMapById(colonyId);
        country.setAnnexedById(countryId);

        GameEngineController.getInstance().getMapController().updateColony(country);

        List<CountryOnGdx> countries = new ArrayList<>(1);
        countries.add(country);

        if (triggerEvent) {
            UpdatesListener.update(CountryAnnexed.class, countries);
        }
    }

    /**
     * Gives a colony to a country. Both branches add the colony's stored population and area to
     * the new owner, turn on sea access when the colony's sea flag is 1, and save the owner.
     * Nothing changes if the colony id or the bot country is unknown. It does not take anything
     * away from a previous owner; transferColonyToCountry does that for the player beforehand.
     */
    public void colonizeColony(int colonyId, int countryId) {
        // find
        Colony colony = getColonyById(colonyId);

        if (colony == null) {
            return;
        }

        // open
        if (countryId == PlayerCountry.getInstance().getId()) {
            PlayerCountry playerCountry = PlayerCountry.getInstance();

            capturePopulation(colonyId, countryId);

            // Area is a BigInteger sum; for example 1000000 plus a colony area of 250000 gives
            // 1250000.
            playerCountry.setArea(playerCountry.getArea().add(BigInteger.valueOf(colony.getArea())));
            // Sea access can only be turned on here; a landlocked colony leaves existing sea
            // access as it was.
            playerCountry.setSeaAccess(playerCountry.isSeaAccess() || ColonyConstants.sea[colony.getId()] == 1);

            PlayerCountryRepository repository = new PlayerCountryRepository();
            repository.update(playerCountry);
        } else {
            Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
            if (country == null) {
                return;
            }

            capturePopulation(colonyId, countryId);

            country.setArea(country.getArea().add(BigInteger.valueOf(colony.getArea())));
            country.setSeaAccess(country.isSeaAccess() || ColonyConstants.sea[colony.getId()] == 1);

            CountryRepository countryRepository = new CountryRepository();
            countryRepository.update(country);
        }

        // update
        colony.setColonized(true);
        // The colonized flag and the colonizer id are set together, and the record is saved right
        // after.
        colony.setColonizedBy(countryId);
        // The religion is drawn at random from all ReligionType values and replaces any earlier
        // one.
        colony.setReligionType(ReligionType.values()[RandomHelper.randomBetween(0, ReligionType.values().length - 1)]);
        colony.setDateColonized(CalendarController.getInstance().getCurrentDateTime());

        ColonyRepository repository = new ColonyRepository();
        repository.update(colony);

        // The map update fires CountryAnnexed; afterwards the activity checks for a religion
        // victory, which needs the context to be a BaseActivity.
        colonizeColonyOnMap(colonyId, countryId, true);
        ((BaseActivity) GameEngineController.getContext()).checkOnReligionVictory();
    }

    /**
     * Changes only the colonizer id, saves the colony and redraws the map without the annex event.
     * The area, population and sea access of both the old and the new owner stay as they are here.
     */
    public void captureColonyFromAnotherCountry(int colonyId, int countryId) {
        Colony colony = getColonyById(colonyId);

        if (colony == null) {
            return;
        }

        colony.setColonizedBy(countryId);

        ColonyRepository repository = new ColonyRepository();
        repository.update(colony);

        colonizeColonyOnMap(colonyId, countryId, false);
    }

    /**
     * Assumes the colony exists. It sets and saves the religion, then notifies ColonyUpdated
     * listeners.
     */
    public void updateReligion(ReligionType religionType, int colonyId) {
        Colony colony = getColonyById(colonyId);

        colony.setReligionType(religionType);

        ColonyRepository repository = new ColonyRepository();
        repository.update(colony);

        UpdatesListener.update(ColonyUpdated.class);
    }

    /**
     * For each fossil building type that is true in the previous map and false in the current one,
     * it releases that type's electricity, sets the player's amount to zero, saves it and clears
     * the type's build queue with compensation. Both maps need a value for every type, because
     * unboxing a missing Boolean throws.
     */
    private void stopBuildAndDeletedBuildings(EnumMap<FossilBuildingType, Boolean> currentBuilding, EnumMap<FossilBuildingType, Boolean> previousBuilding) {
        FossilBuildingController fossilBuildingController = GameEngineController.getInstance().getFossilBuildingController();
        for (FossilBuildingType element : FossilBuildingType.getAllRes()) {
            if (previousBuilding.get(element) && !currentBuilding.get(element)) {
                // Electricity is reduced by the amount still held, so this must run before the
                // amount is set to zero.
                FossilBuildingController.getInstance().decElectricity(element, PlayerCountry.getInstance().getFossilBuildingByType(element).getAmount());
                PlayerCountry.getInstance().getFossilBuildingByType(element).setAmount(0);

                FossilBuildingRepository fossilBuildingRepository = new FossilBuildingRepository();
                fossilBuildingRepository.update(PlayerCountry.getInstance().getFossilBuildingByType(element));

                fossilBuildingController.removeAllFromQueueWithCompensation(element);
            }
        }
    }

    /**
     * Picks the screen for a tapped colony: details of the active expedition if one targets it,
     * the colonization offer if the player can reach it, and otherwise an info screen saying
     * colonization is impossible. The checks go through the engine's controller instance rather
     * than this object.
     */
    public void onColonyClicked(int colonyId) {
        ColoniesController coloniesController = GameEngineController.getInstance().getColoniesController();
        if (coloniesController.isColonyColonizing(colonyId)) {
            Colonization colonization = coloniesController.getColonizationByColonyId(colonyId);
            GameEngineController.onEvent(EventType.COLONIZATION_DETAIL_INFO, new BundleUtil().id(colonization.getColonizationId()).get());
        } else if (coloniesController.isColonizationPossibleByPlayer(colonyId)) {
            GameEngineController.onEvent(EventType.COLONY_ON_MAP, new BundleUtil().id(colonyId).get());
        } else {
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_colonization).mes(R.string.colonization_impossible).get());
        }
    }

    /**
     * Works out the population the player loses with a colony: player population times colony area
     * divided by player area, using BigInteger division that drops the remainder, then halved and
     * rounded down. For example 10,000,000 people with a colony area of 200,000 and a player area
     * of 1,000,000 gives 2,000,000 and then 1,000,000. The player area must not be zero, and the
     * figure comes from the area table rather than the colony's stored population.
     */
    public BigDecimal getColonyPopulationById(int colonyId) {
        BigDecimal playerPopulation = new BigDecimal(PlayerCountry.getInstance().getMainResources().getPopulation());
        BigInteger colonyArea = BigInteger.valueOf(ColonyConstants.areas[colonyId]);
        BigInteger playerCountryArea = PlayerCountry.getInstance().getArea();
        // 0.5 is exact as a double, so the result is exactly 0.5.
        BigDecimal disposablePopulationPercentage = new BigDecimal(0.5).setScale(1, BigDecimal.ROUND_UP);

        BigDecimal disposablePopulation = new BigDecimal(playerPopulation.toBigInteger().multiply(colonyArea).divide(playerCountryArea));

        disposablePopulation = disposablePopulation.multiply(disposablePopulationPercentage).setScale(0, BigDecimal.ROUND_DOWN);

        return disposablePopulation;
    }

    /**
     * Cost = (preparation + distance + exploration) * 50 + colony population * 0.75 +
     * additionalFixedCost * 90. For example, 10 + 25 + 15 = 50 days gives 2500, a population of
     * 4000 adds 3000, and an extra of 1 adds 90, for a total of 5590. The distance is always
     * measured from the player's country.
     */
    public BigDecimal calculateColonizationCost(Colony colony, BigDecimal additionalFixedCost) {

        int prepareTime = colony.getPrepareTime();
        int explorationTime = colony.getExplorationTime();
        int distance = ColonyConstants.getDistanceFromCountryToColony(PlayerCountry.getInstance().getId(), colony.getId());
        int percentRelationCommerce = 50;
        int defaultAdditionalFixedCost = 90;
        int population = colony.getPopulation();

        BigDecimal bigPrepareTime = BigDecimal.valueOf(prepareTime);
        BigDecimal bigDistance = BigDecimal.valueOf(distance);
        BigDecimal bigExplorationTime = BigDecimal.valueOf(explorationTime);
        BigDecimal bigPercentRelationCommerce = BigDecimal.valueOf(percentRelationCommerce);
        BigDecimal bigPopulation = BigDecimal.valueOf(population);
        BigDecimal disposablePopulationPercentage = BigDecimal.valueOf(0.75);
        BigDecimal bigAdditionalFixedCost = additionalFixedCost.multiply(BigDecimal.valueOf(defaultAdditionalFixedCost));

        BigDecimal totalCost = (bigPrepareTime.add(bigDistance).add(bigExplorationTime)).multiply(bigPercentRelationCommerce);

        return totalCost.add(bigPopulation.multiply(disposablePopulationPercentage)).add(bigAdditionalFixedCost);
    }

    /**
     * An unknown country means no change. Otherwise the colony is transferred, then that country's
     * relationship is set to 100 and its cooldown to 730, and the country is saved.
     */
    public void giveColonyToCountry(int colonyId, int countryId) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        if (country == null) {
            return;
        }
        transferColonyToCountry(colonyId, countryId);
        country.setRelationship(100);
        country.setRelationshipCooldown(730);
        CountryRepository countryRepository = new CountryRepository();
        countryRepository.update(country);

        UpdatesListener.update(ColonyUpdated.class);
    }


    /**
     * An unknown country means no change. Otherwise the colony is transferred and the player is
     * paid the money as GOLD; the cloud animation shows money.intValue(), which drops any
     * fraction.
     */
    public void sellColonyToCountry(int colonyId, int countryId, BigDecimal money) {
        if (CountriesController.getInstance().getCountryById(countryId) == null) {
            return;
        }
        transferColonyToCountry(colonyId, countryId);

        PlayerCountry.getInstance().addResourcesByType(IndustryType.GOLD, money);
        ((BaseActivity)GameEngineController.getContext()).startCloudAnimation(true,false,money.intValue());

        UpdatesListener.update(ColonyUpdated.class);
    }

    /**
     * The order matters here. The player's fossil availability is captured first. Then the
     * colony's population share is removed, while getColonyPopulationById can still read the
     * player's area before it shrinks. Next the area and sea access are updated and saved, any
     * missionary campaign is cancelled, and colonizeColony hands the colony to the new owner. Only
     * after all that is availability read again, so buildings whose resources were lost can be
     * stopped.
     */
    private void transferColonyToCountry(int colonyId, int countryId) {
        deleteColonyPopulation(colonyId);
        PlayerCountry country = PlayerCountry.getInstance();
        Colony colony = getColonyById(colonyId);
        EnumMap<FossilBuildingType, Boolean> currentBuilding = CountriesController.getInstance().getAvailableFossilResources(country.getId(), false);
        // stop build, if lost fossil
        country.setArea(country.getArea().subtract(BigInteger.valueOf(colony.getArea())));
        // Sea access is recalculated by PlayerCountryController instead of being cleared outright,
        // so sea access from other land is kept.
        country.setSeaAccess(PlayerCountryController.getInstance().checkSeaAccess(-1,colonyId));

        PlayerCountryRepository playerCountryRepository = new PlayerCountryRepository();
        playerCountryRepository.update(country);

        // all missionaries return home
        Religion religion = ReligionController.getInstance().getReligionByCountryId(colony.getId(), true);

        if (religion != null) {
            ReligionController.getInstance().deleteMissionaryCampaign(religion);
        }

        colonizeColony(colonyId, countryId);

        EnumMap<FossilBuildingType, Boolean> previousBuilding = CountriesController.getInstance().getAvailableFossilResources(country.getId(), false);
        // The map taken after the transfer goes in as the current state and the one taken before
        // as the previous state, so only types lost with the colony are stopped.
        stopBuildAndDeletedBuildings(previousBuilding, currentBuilding);

        FirebaseCrashlytics.getInstance().setCustomKey("Колоний игрока", getColoniesByColonizerId(country.getId()).size());
        FirebaseCrashlytics.getInstance().setCustomKey("Доступ к морю", country.isSeaAccess());
        FirebaseCrashlytics.getInstance().setCustomKey("Население страны", country.getMainResources().getPopulation().toString());
        FirebaseCrashlytics.getInstance().setCustomKey("Список доступных ресурсов", CountriesController.getInstance().getAvailableFossilString(country.getId()));
        FirebaseCrashlytics.getInstance().setCustomKey("Площадь страны", country.getArea().toString());

        // Crash-report keys are refreshed for the player, then action lists are told to rebuild.
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * Returns one price per selected country, in the same order. Each price is 1.5 times the
     * colonization cost with no extra fixed cost, scaled by that country's military potential
     * divided by the strongest country's (four decimals), with a floor of 1000 and rounded to
     * whole units. For example, a cost of 5500 and half the top power gives 4125, while a ratio of
     * 0.1 gives 825, which is raised to 1000. The power-sorted list must be non-empty and its
     * first potential non-zero.
     */
    public List<BigDecimal> getSellColonyPriceList(List<Country> selectedCountries, int colonyId) {
        List<BigDecimal> sellColonyPriceList = new ArrayList<>();

        Colony colony = getColonyById(colonyId);
        BigDecimal totalPrice = calculateColonizationCost(colony, new BigDecimal(0));
        BigDecimal maxMilitaryPower = new BigDecimal(CountriesController.getInstance().getCountries(SortCountyType.POWER_DOWN).get(0).getMilitaryTotalPotential());

        for (Country c : selectedCountries) {
            BigDecimal sellColonyPrice;
            BigDecimal countryPower = new BigDecimal(c.getMilitaryTotalPotential());
            countryPower = countryPower.divide(maxMilitaryPower, 4, BigDecimal.ROUND_HALF_UP);

            sellColonyPrice = totalPrice.multiply(new BigDecimal(1.5));
            sellColonyPrice = sellColonyPrice.multiply(countryPower);

            if (sellColonyPrice.compareTo(new BigDecimal(1000)) < 0) {
                sellColonyPrice = new BigDecimal(1000);
            }

            sellColonyPriceList.add(sellColonyPrice.setScale(0, BigDecimal.ROUND_HALF_UP));
        }

        return sellColonyPriceList;
    }

    /**
     * Removes 80% of the getColonyPopulationById figure from peasants and 20% from artisans; other
     * segments are untouched. new BigDecimal(0.8) holds the binary double, slightly above 0.8, so
     * the products carry long fractions.
     */
    private void deleteColonyPopulation(int colonyId) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal colonyPopulation = getColonyPopulationById(colonyId);

        for (PopulationSegment element : playerCountry.getPopulationSegments()) {
            if (element.getType() == PopulationSegmentType.PEASANTS) {
                playerCountry.decResourcesByType(element.getType(), colonyPopulation.multiply(new BigDecimal(0.8)));
            } else if (element.getType() == PopulationSegmentType.ARTISANS) {
                playerCountry.decResourcesByType(element.getType(), colonyPopulation.multiply(new BigDecimal(0.2)));
            }
        }

        UpdatesListener.update(PopulationUpdated.class);
    }

    /**
     * Adds the colony's stored population to the new owner. For the player it is split 80%
     * peasants and 20% artisans, so 5000 becomes 4000 and 1000. For another country the whole
     * amount goes to its POPULATION resource, and that country must exist. Removal on transfer
     * uses getColonyPopulationById instead, a separate figure.
     */
    private void capturePopulation(int colonyId, int countryId) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal colonyPopulation = new BigDecimal(String.valueOf(getColonyById(colonyId).getPopulation()));

        if (playerCountry.getId()==countryId) {
            for (PopulationSegment element : playerCountry.getPopulationSegments()) {
                if (element.getType() == PopulationSegmentType.PEASANTS) {
                    PlayerCountry.getInstance().addResourcesByType(element.getType(), colonyPopulation.multiply(new BigDecimal(0.8)));
                } else if (element.getType() == PopulationSegmentType.ARTISANS) {
                    PlayerCountry.getInstance().addResourcesByType(element.getType(), colonyPopulation.multiply(new BigDecimal(0.2)));
                }
            }

            UpdatesListener.update(PopulationUpdated.class);
        } else {
            Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
            country.addResourcesByType(OtherResourceType.POPULATION, colonyPopulation);
        }
    }

    /**
     * Turns the colony's row of the constant resource table into a map by fixed position, from
     * index 0 for the gold mine to index 8 for the rubber mine. The row must have at least nine
     * entries.
     */
    public EnumMap<FossilBuildingType, Boolean> getAvailableFossilResources(int colonyId) {
        boolean[] availableRes = ColonyConstants.availableFossilResources[colonyId];
        EnumMap<FossilBuildingType, Boolean> currentBuilding = new EnumMap<>(FossilBuildingType.class);

        currentBuilding.put(FossilBuildingType.GOLD_MINE, availableRes[0]);
        currentBuilding.put(FossilBuildingType.IRON_MINE, availableRes[1]);
        currentBuilding.put(FossilBuildingType.COPPER_MINE, availableRes[2]);
        currentBuilding.put(FossilBuildingType.PLUMBUM_MINE, availableRes[3]);
        currentBuilding.put(FossilBuildingType.SAWMILL, availableRes[4]);
        currentBuilding.put(FossilBuildingType.QUARRY, availableRes[5]);
        currentBuilding.put(FossilBuildingType.OIL_MINE, availableRes[6]);
        currentBuilding.put(FossilBuildingType.ALUMINUM_MINE, availableRes[7]);
        currentBuilding.put(FossilBuildingType.RUBBER_MINE, availableRes[8]);

        return currentBuilding;
    }

    /**
     * Adds to the player's rating the buy price for the resource type times the amount sent,
     * divided by 5000 and rounded to two decimals. For example, a price of 2 and an amount of
     * 10000 give 20000 / 5000 = 4.00 rating points. The resources are always saved; the rating
     * display is refreshed only when the context is a BaseActivity.
     */
    public void applySendHelpEffect(String resourcesType, BigDecimal sendHelpCost) {
        BigDecimal prices = new TradeRatesFactory().getBuyPriceForType(resourcesType);
        BigDecimal costForOneUnit = prices.multiply(sendHelpCost);
        BigDecimal costForOneUnitWithoutPrices = costForOneUnit.divide(new BigDecimal(5000), 2, BigDecimal.ROUND_HALF_UP);
        MainResources playerResources = PlayerCountry.getInstance().getMainResources();
        playerResources.setRating(playerResources.getRating() + costForOneUnitWithoutPrices.doubleValue());
        MainResourcesRepository mainResourcesRepository = new MainResourcesRepository();
        mainResourcesRepository.update(playerResources);
        if (GameEngineController.getContext() instanceof BaseActivity) {
            ((BaseActivity) GameEngineController.getContext()).updateRating();
        }
    }

    /**
     * Keeps drawing ids between 1 and 1000 until none of the listed expeditions uses it, counting
     * resolved entries that have not yet been removed. It relies on fewer than 1000 listed
     * expeditions.
     */
    private int generateUniqueColonizationId() {
        int randomId;
        do {
            randomId = RandomHelper.randomBetween(1, 1000);
        } while (idNotUnique(randomId));
        return randomId;
    }

    /**
     * True when any listed expedition already has this id, whatever its daysLeft.
     */
    private boolean idNotUnique(int id) {
        for (int i = colonizations.size() - 1; i >= 0; i--) {
            if (id == colonizations.get(i).getColonizationId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs a candidate colonizer with its distance to the target colony so the candidates can be
     * sorted nearest first.
     */
    private class CountryWithWeight {
        Country country;
        int weight;

        private CountryWithWeight(Country country, int weight) {
            this.country = country;
            this.weight = weight;
        }
    }
}
