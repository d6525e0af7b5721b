/*
 * Keeps the player's mission lists: standard missions with at most seven shown at once, one active
 * challenge, completed missions waiting for their reward to be picked up, and achievements
 * mirrored from the achievement store. On first construction it either builds the whole mission
 * catalogue and picks a starting set, or restores persisted missions and re-sorts them by status.
 * While a stored boolean setting is still false, that starting set is a fixed tutorial set. Game
 * code reports progress through updateMission and the check methods. Completing a mission files a
 * snapshot copy in the complete list, puts the original on cooldown and refills the shown slots,
 * while dayChangedEvent counts cooldowns down and reactivates missions. Availability is decided by
 * querying many other controllers, each change is written through MissionsRepository, and the UI
 * is refreshed through an optional listener and the current activity.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PartyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.BigResearchFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.DomesticBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.FossilBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MissionsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.PartyFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.PopulationFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MissionAchievementsFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MissionResearchFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MissionsFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.CostBuild;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.Mission;
import com.garvavo.alternativehistory20tgcentury.premium.models.ParleyTradeItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MissionsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MissionsUpdated;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType.EXPERIENCE;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType.FOSSIL;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType.GEMS;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType.GOLD;
import static com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper.randomBetween;

/**
 * Implements the observer interface whose dayChangedEvent drives cooldowns and reactivation.
 * Callers normally share one instance through getInstance, and all six lists below belong to that
 * instance.
 */
public class MissionsController implements GameControllerObserver {

    /**
     * Cap on standardMissionsShown. setStandardMissionActive, addMissionToShow, dayChangedEvent
     * and updateMissionsAvailability all stop activating once the shown list reaches it. The
     * non-tutorial first pick in setMissionsToShow takes at most this many.
     */
    private static final int DEFAULT_MISSIONS_AMOUNT = 7;

    /**
     * Status codes stored on each Mission. sortMissions uses 0, 1 and 2 to put persisted missions
     * into the complete, standard and challenge lists. Values 3 and 4 are given only to
     * achievement missions, which loadAchievements builds in memory.
     */
    public static final int MISSION_COMPLETE = 0;
    public static final int MISSION_STANDARD = 1;
    public static final int MISSION_CHALLENGE = 2;
    public static final int ACHIEVEMENTS_ACTIVE = 3;
    public static final int ACHIEVEMENTS_DONE = 4;

    /**
     * Snapshot copies made by completeMission. Each copy keeps the rewards until pickUpReward
     * applies them and deletes the copy from memory and from the repository.
     */
    private List<Mission> completeMissions = new ArrayList<>();
    /**
     * Whole challenge pool, active or waiting. dayChangedEvent and updateChallengeAvailability
     * only activate a challenge when none is active, and getChallengeMissions returns just the
     * first active one.
     */
    private List<Mission> challengeMissions = new ArrayList<>();
    /**
     * Full catalogue of standard missions. Inactive ones stay here while they count down their
     * cooldown, so the lookups by type and object type search this list and not the shown one.
     */
    private List<Mission> standardMissionsAll = new ArrayList<>();
    /**
     * Active standard missions on display, a subset of standardMissionsAll. Each activation path
     * re-sorts it by order number, and its size is compared with DEFAULT_MISSIONS_AMOUNT.
     */
    private List<Mission> standardMissionsShown = new ArrayList<>();
    /**
     * Achievements not yet earned (store value 0), rebuilt on each loadAchievements.
     */
    private List<Mission> achievementsActive = new ArrayList<>();
    /**
     * Earned achievements. An active one still holds a reward that pickUpAchievementReward can
     * apply.
     */
    private List<Mission> achievementsDone = new ArrayList<>();

    /**
     * Optional UI listener that may be null. updateInterface and updateAchievements only notify it
     * when it is one of the specific fragment types.
     */
    private MissionsUpdated missionsUpdatedListener;
    /**
     * Stays null until the first pickUpReward, which replaces it with a fresh list right before
     * applyReward appends to it.
     */
    private List<ParleyTradeItem> lastRewardList;
    private static MissionsController ourInstance;

    /**
     * Cached map from fossil building type to whether the player's country can use it.
     * isMissionPossible reads it for FOSSIL build and produce missions, and it is loaded lazily or
     * refreshed by updateAvailableResources.
     */
    private EnumMap<FossilBuildingType, Boolean> availableFossilResources;

    public MissionsController() {
        // Must run before loading, because sortMissions and initMissions call isMissionPossible,
        // which unboxes values from availableFossilResources.
        updateAvailableResources(false);

        MissionsRepository repository = new MissionsRepository();
        List<Mission> missions = repository.loadAll();
        // A null or empty result from the repository is treated as a fresh game: the catalogue is
        // built, a starting set is picked and everything is saved.
        if (missions == null || missions.size() == 0) {
            initMissions();
        } else {
            // Restored missions are only re-sorted. Unlike initMissions, nothing is saved in bulk
            // here; single changes are persisted by the methods they pass through.
            sortMissions(missions);
            setChallengeToShow();
        }

        // Rewards are filled for the shown and completed missions. addReward only sets names that
        // are missing or zero, so a nonzero reward already on a mission is kept, not recomputed.
        for (Mission mission : standardMissionsShown) {
            setReward(mission);
        }

        for (Mission mission : completeMissions) {
            setReward(mission);
        }

        // Achievements are built last, so their generated ids are checked against the standard,
        // complete and challenge lists filled above.
        loadAchievements();
    }

    /**
     * Unlike getInstance, this never creates the controller, so it returns null before the first
     * getInstance and again after reset.
     */
    public static MissionsController getController() {
        return ourInstance;
    }

    /**
     * Lazily builds the shared instance. The synchronized modifier keeps two threads from running
     * the heavy constructor at the same time.
     */
    public static synchronized MissionsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MissionsController();
        }
        return ourInstance;
    }

    /**
     * Searches standardMissionsAll, completeMissions and challengeMissions, each from the end.
     * standardMissionsShown is a subset of standardMissionsAll, and the achievement lists are not
     * searched.
     */
    private boolean idNotUnique(int newId) {
        boolean isInList = false;
        for (int i = standardMissionsAll.size() - 1; i >= 0; --i) {
            if (newId == standardMissionsAll.get(i).getMissionId()) {
                isInList = true;
                break;
            }
        }

        for (int i = completeMissions.size() - 1; i >= 0; --i) {
            if (newId == completeMissions.get(i).getMissionId()) {
                isInList = true;
                break;
            }
        }

        for (int i = challengeMissions.size() - 1; i >= 0; --i) {
            if (newId == challengeMissions.get(i).getMissionId()) {
                isInList = true;
                break;
            }
        }

        return isInList;
    }

    /**
     * Same search as above, limited to one caller-supplied list.
     */
    private boolean idNotUnique(List<Mission> missions, int newId) {
        boolean isInList = false;

        for (int i = missions.size() - 1; i >= 0; --i) {
            if (newId == missions.get(i).getMissionId()) {
                isInList = true;
                break;
            }
        }

        return isInList;
    }

    /**
     * Keeps drawing random ids from randomBetween(1, 10000) until one is not used in any of the
     * three lists searched by idNotUnique.
     */
    private int generateUniqueId() {
        int id;

        do {
            id = randomBetween(1, 10000);
        } while (idNotUnique(id));

        return id;
    }

    /**
     * Variant whose ids only need to be unique within the given list, used when missions are
     * collected for a list this controller does not own.
     */
    private int generateUniqueId(List<Mission> missions) {
        int id;

        do {
            id = randomBetween(1, 10000);
        } while (idNotUnique(missions, id));

        return id;
    }

    /**
     * Splits persisted missions by status. Standard missions all go into standardMissionsAll, but
     * only those still flagged active and still possible go into the shown list.
     */
    private void sortMissions(List<Mission> missions) {

        for (Mission mission : missions) {
            if (mission.getStatus() == MISSION_COMPLETE) {
                completeMissions.add(mission);
            } else if (mission.getStatus() == MISSION_STANDARD) {
                standardMissionsAll.add(mission);
                // An active mission that is no longer possible, such as a shipyard build after sea
                // access was lost, is reset and persisted by setStandardMissionInactive. That call
                // also tries to refill the shown slots from the missions sorted so far.
                if (mission.isActive()) {
                    if (isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                        standardMissionsShown.add(mission);
                    } else {
                        setStandardMissionInactive(mission);
                    }
                }
            } else if (mission.getStatus() == MISSION_CHALLENGE) {
                challengeMissions.add(mission);
            }
        }

        // The shown list must follow order numbers; for example, orders 3, 1, 2 become 1, 2, 3.
        // Subtraction is used as the comparator, which works while order numbers stay small.
        Collections.sort(standardMissionsShown, (o1, o2) ->
                o1.getOrderNumber() - o2.getOrderNumber());
    }

    /**
     * Turns the achievement store's name-to-state map into Mission objects. Each call generates
     * new ids, so ids of achievement missions are not stable across calls of updateAchievements.
     */
    private void loadAchievements() {

        Map<String, Integer> achievements = AchievementController.getInstance()
                .getLocalAchievements().getAchievementsMap();

        for (Map.Entry<String, Integer> item : achievements.entrySet()) {

            final String achievementName = item.getKey();

            // A stored 0 means the achievement is not yet earned.
            if (item.getValue() == 0) {
                Mission mission = new Mission(generateUniqueId(),
                        MissionType.fromString(achievementName),
                        achievementName, ACHIEVEMENTS_ACTIVE);
                setAchievementsReward(mission);
                achievementsActive.add(mission);
            } else {

                Mission mission = null;
                // Only the absolute value is checked, so 1 and -1 both mean earned with the reward
                // not yet taken, and 2 and -2 mean taken. pickUpAchievementReward stores 2.
                if (Math.abs(item.getValue()) == 1) {
                    mission = new Mission(generateUniqueId(),
                            MissionType.fromString(achievementName), achievementName,
                            ACHIEVEMENTS_DONE);
                    mission.setActive(true);
                } else if (Math.abs(item.getValue()) == 2) {
                    mission = new Mission(generateUniqueId(),
                            MissionType.fromString(achievementName), achievementName,
                            ACHIEVEMENTS_DONE);
                    mission.setActive(false);
                }

                // setAchievementsReward switches on the mission, so only the values 0, 1 and 2
                // (and their negatives) produce an object here.
                setAchievementsReward(mission);
                achievementsDone.add(mission);
            }
        }
    }

    /**
     * Gives fixed amounts. In every listed case the gems are five times the experience, e.g.
     * MILITARY_WINS_2 gives 75 gems and 15 experience. Mission types not listed get no reward at
     * all.
     */
    private void setAchievementsReward(Mission mission) {
        switch (mission.getMissionType()) {
            case MILITARY_FIRST_WIN: {
                mission.addReward(GEMS.toString(), 15);
                mission.addReward(EXPERIENCE.toString(), 3);
                break;
            }
            case MILITARY_RANK_1: {
                mission.addReward(GEMS.toString(), 5);
                mission.addReward(EXPERIENCE.toString(), 1);
                break;
            }
            case MILITARY_RANK_2: {
                mission.addReward(GEMS.toString(), 25);
                mission.addReward(EXPERIENCE.toString(), 5);
                break;
            }
            case MILITARY_RANK_3: {
                mission.addReward(GEMS.toString(), 50);
                mission.addReward(EXPERIENCE.toString(), 10);
                break;
            }
            case MILITARY_RANK_4: {
                mission.addReward(GEMS.toString(), 250);
                mission.addReward(EXPERIENCE.toString(), 50);
                break;
            }
            case MILITARY_WINS_1: {
                mission.addReward(GEMS.toString(), 15);
                mission.addReward(EXPERIENCE.toString(), 3);
                break;
            }
            case MILITARY_WINS_2: {
                mission.addReward(GEMS.toString(), 75);
                mission.addReward(EXPERIENCE.toString(), 15);
                break;
            }
            case MILITARY_WINS_3: {
                mission.addReward(GEMS.toString(), 150);
                mission.addReward(EXPERIENCE.toString(), 30);
                break;
            }
            case MILITARY_WINS_4: {
                mission.addReward(GEMS.toString(), 750);
                mission.addReward(EXPERIENCE.toString(), 150);
                break;
            }
            case MILITARY_ANNEX_1: {
                mission.addReward(GEMS.toString(), 20);
                mission.addReward(EXPERIENCE.toString(), 4);
                break;
            }
            case MILITARY_ANNEX_2: {
                mission.addReward(GEMS.toString(), 200);
                mission.addReward(EXPERIENCE.toString(), 40);
                break;
            }
            case MILITARY_ANNEX_3: {
                mission.addReward(GEMS.toString(), 1200);
                mission.addReward(EXPERIENCE.toString(), 240);
                break;
            }
            case MILITARY_INDEPENDENCE: {
                mission.addReward(GEMS.toString(), 30);
                mission.addReward(EXPERIENCE.toString(), 6);
                break;
            }
            case RELIGION: {
                mission.addReward(GEMS.toString(), 50);
                mission.addReward(EXPERIENCE.toString(), 10);
                break;
            }
            case NONAGRESSION: {
                mission.addReward(GEMS.toString(), 10);
                mission.addReward(EXPERIENCE.toString(), 2);
                break;
            }
            case HELP: {
                mission.addReward(GEMS.toString(), 10);
                mission.addReward(EXPERIENCE.toString(), 2);
                break;
            }
            case MERCHANT: {
                mission.addReward(GEMS.toString(), 10);
                mission.addReward(EXPERIENCE.toString(), 2);
                break;
            }
            case DIPLOMAT: {
                mission.addReward(GEMS.toString(), 10);
                mission.addReward(EXPERIENCE.toString(), 2);
                break;
            }
            case LAWMAKER: {
                mission.addReward(GEMS.toString(), 25);
                mission.addReward(EXPERIENCE.toString(), 5);
                break;
            }
            case AMBASSADOR: {
                mission.addReward(GEMS.toString(), 10);
                mission.addReward(EXPERIENCE.toString(), 2);
                break;
            }
            case GOLD_AMOUNT_1: {
                mission.addReward(GEMS.toString(), 15);
                mission.addReward(EXPERIENCE.toString(), 3);
                break;
            }
            case GOLD_AMOUNT_2: {
                mission.addReward(GEMS.toString(), 600);
                mission.addReward(EXPERIENCE.toString(), 120);
                break;
            }
            case GOLD_AMOUNT_3: {
                mission.addReward(GEMS.toString(), 1800);
                mission.addReward(EXPERIENCE.toString(), 360);
                break;
            }
            case GOLD_INCOME_1: {
                mission.addReward(GEMS.toString(), 15);
                mission.addReward(EXPERIENCE.toString(), 3);
                break;
            }
            case GOLD_INCOME_2: {
                mission.addReward(GEMS.toString(), 600);
                mission.addReward(EXPERIENCE.toString(), 120);
                break;
            }
            case GOLD_INCOME_3: {
                mission.addReward(GEMS.toString(), 1800);
                mission.addReward(EXPERIENCE.toString(), 360);
                break;
            }
        }
    }

    /**
     * Builds the full standard catalogue, then the challenge pool, and saves both. The literal 1
     * and 2 passed as status are MISSION_STANDARD and MISSION_CHALLENGE.
     */
    private void initMissions() {
        for (FossilBuildingType fossilBuildingType : FossilBuildingType.values()) {
            Mission missionBuild = new Mission(generateUniqueId(), MissionType.BUILD,
                    fossilBuildingType.toString(), 1);
            standardMissionsAll.add(missionBuild);

            // Every fossil building gets a BUILD mission, but GOLD_MINE gets no PRODUCE mission.
            if (!fossilBuildingType.equals(FossilBuildingType.GOLD_MINE)) {
                Mission missionProduce = new Mission(generateUniqueId(), MissionType.PRODUCE,
                        fossilBuildingType.toString(), 1);
                standardMissionsAll.add(missionProduce);
            }
        }

        for (DomesticBuildingType domesticBuildingType : DomesticBuildingType.values()) {
            Mission missionBuild = new Mission(generateUniqueId(), MissionType.BUILD,
                    domesticBuildingType.toString(), 1);
            standardMissionsAll.add(missionBuild);
            Mission missionProduce = new Mission(generateUniqueId(), MissionType.PRODUCE,
                    domesticBuildingType.toString(), 1);
            standardMissionsAll.add(missionProduce);
        }

        // Army buildings only get BUILD missions. Their PRODUCE missions come from the military
        // building types in the loop below.
        for (ArmyBuildType armyBuildType : ArmyBuildType.values()) {
            Mission missionBuild = new Mission(generateUniqueId(), MissionType.BUILD,
                    armyBuildType.toString(), 1);
            standardMissionsAll.add(missionBuild);
        }

        // Adds the remaining standard mission types. Types without special handling get one
        // mission whose object type is the mission type's own name, which is the key later lookups
        // compare against.
        for (MissionType missionType : MissionType.getStandardMissions()) {
            switch (missionType) {
                case BUILD:
                    // nop, already set
                    break;
                case PRODUCE:
                    for (MilitaryBuildingType militaryBuildingType : MilitaryBuildingType.values()) {
                        Mission missionProduce = new Mission(generateUniqueId(), missionType,
                                militaryBuildingType.toString(), 1);
                        standardMissionsAll.add(missionProduce);
                    }
                    break;
                case CONDUCT:
                    for (PartyType partyType : PartyType.values()) {
                        Mission missionConduct = new Mission(generateUniqueId(), missionType,
                                partyType.toString(), 1);
                        standardMissionsAll.add(missionConduct);
                    }
                    break;
                // The warship mission uses the WARSHIP unit name as its object type, and setReward
                // adds a reward under that same name.
                case GET_WARSHIPS: {
                    Mission missionGetWarship = new Mission(generateUniqueId(), missionType,
                            ArmyUnitType.WARSHIP.toString(), 1);
                    standardMissionsAll.add(missionGetWarship);
                    break;
                }
                // For example, a VOTE mission gets "VOTE" as its object type. That is why
                // checkBanditsMissionForCompletion passes each type's own string as the object
                // type.
                default:
                    Mission standardMission = new Mission(generateUniqueId(), missionType,
                            missionType.toString(), 1);
                    standardMissionsAll.add(standardMission);
                    break;
            }
        }

        // Runs before the challenge pool exists, so ids generated here are only checked against
        // the standard missions. The tutorial branch also appends new missions to
        // standardMissionsAll, so the saveAll below persists them.
        setMissionsToShow();

        // Each challenge type gets one mission whose object type is its own name.
        for (MissionType missionType : MissionType.getChallengeMissions()) {
            Mission challengeMission = new Mission(generateUniqueId(), missionType,
                    missionType.toString(), 2);
            challengeMissions.add(challengeMission);
        }

        setChallengeToShow();

        // Only the standard and challenge lists are saved. completeMissions is still empty on a
        // fresh game.
        MissionsRepository repository = new MissionsRepository();
        repository.saveAll(standardMissionsAll);
        repository.saveAll(challengeMissions);
    }

    /**
     * True if any challenge in the pool is flagged active, whether or not it is displayed.
     */
    private boolean isActiveChallenge() {
        boolean isActive = false;
        for (Mission mission : challengeMissions) {
            if (mission.isActive()) {
                isActive = true;
                break;
            }
        }
        return isActive;
    }

    /**
     * Returns the first mission in standardMissionsAll with this type and object type, or null.
     * isMissionPossible relies on it for the forge task amount, which assumes a matching mission
     * exists.
     */
    private Mission getStandardMissionByType(MissionType missionType, String objectType) {
        Mission mission;
        for (int i = 0; i < standardMissionsAll.size(); ++i) {
            mission = standardMissionsAll.get(i);
            if (mission.getMissionType().equals(missionType) &&
                    mission.getObjectType().equals(objectType)) {
                return mission;
            }
        }
        return null;
    }

    /**
     * Every incoming mission gets a fresh id checked against this controller's lists and is
     * appended to standardMissionsAll. It is not activated or shown here.
     */
    public void addMissionToList(List<Mission> missions) {
        Mission mission;
        for (int i = 0; i < missions.size(); ++i) {
            mission = missions.get(i);
            mission.setMissionId(generateUniqueId());
            standardMissionsAll.add(mission);
        }
        // Do not store it yet
    }

    /**
     * The ids are only checked against the target list, which grows as each mission is added. They
     * are not checked against this controller's own lists.
     */
    public void addMissionsToExternalList(List<Mission> missions, List<Mission> externalMissionList) {
        Mission mission;
        for (int i = 0; i < externalMissionList.size(); ++i) {
            mission = externalMissionList.get(i);
            mission.setMissionId(generateUniqueId(missions));
            missions.add(mission);
        }
        // Do not store it yet
    }

    /**
     * Returns how many dayChangedEvent calls an inactive mission waits after completion before it
     * can come back. The default branch sends ARMY_BUILDING objects to 180 and everything else to
     * 90.
     */
    private int getMissionCoolDown(MissionType missionType, String objectType) {
        int resultCoolDown = 0;

        switch (missionType) {
            case BUILD:
                // The object type decides the wait. For example, BUILD of an ARMY_BUILDING object
                // waits 180 ticks, while FOOD or FOSSIL objects wait 90.
                switch (IndustryType.getInd(objectType)) {
                    case FOOD:
                        resultCoolDown = 90;
                        break;
                    case FOSSIL:
                        resultCoolDown = 90;
                        break;
                    case ARMY_BUILDING:
                        resultCoolDown = 180;
                        break;
                    default:
                        resultCoolDown = 90;
                        break;
                }
                break;
            case PRODUCE:
                // For PRODUCE, only MILITARY objects wait 180. Army buildings wait 90, unlike
                // their BUILD missions.
                switch (IndustryType.getInd(objectType)) {
                    case FOOD:
                        resultCoolDown = 90;
                        break;
                    case FOSSIL:
                        resultCoolDown = 90;
                        break;
                    case MILITARY:
                        resultCoolDown = 180;
                        break;
                    case ARMY_BUILDING:
                        resultCoolDown = 90;
                        break;
                    default:
                        resultCoolDown = 90;
                        break;
                }
                break;
            case HELP_COUNTRY:
                resultCoolDown = 90;
                break;
            case HIRE_SPIES:
                resultCoolDown = 1000;
                break;
            case HIRE_SABOTEURS:
                resultCoolDown = 1000;
                break;
            case PERFORM_ESPIONAGE:
                resultCoolDown = 600;
                break;
            case PERFORM_SABOTAGE:
                resultCoolDown = 600;
                break;
            case ANNEX_COUNTRY:
                resultCoolDown = 1000;
                break;
            case BUILD_EMBASSY:
                resultCoolDown = 365;
                break;
            case MEETING_OFFER:
                resultCoolDown = 1000;
                break;
            case VOTE:
                resultCoolDown = 365;
                break;
            case CONDUCT:
                resultCoolDown = 365;
                break;
            case DEFEND_COUNTRY:
                resultCoolDown = 350;
                break;
            case FREE_COUNTRY:
                resultCoolDown = 365;
                break;
            case COLONIZE:
                resultCoolDown = 365;
                break;
            case GET_WARSHIPS:
                resultCoolDown = 180;
                break;
            case DESTROY_PIRATES:
                resultCoolDown = 180;
                break;
            case DESTROY_ROBBERS:
                resultCoolDown = 180;
                break;
            case DESTROY_PIRATES_FRATERNITY:
                resultCoolDown = 180;
                break;
            case CHANGE_LAW:
                resultCoolDown = 700;
                break;
            case DOUBLE_UP_ARMY:
                resultCoolDown = 1800;
                break;
            case RESEARCH:
                resultCoolDown = 10;
                break;
            case INCREASE_UNIT_LEVEL:
                resultCoolDown = 180;
                break;
            case INCREASE_MINISTRY_DEFENCE:
                // A value of -1 is never counted down, since only values above 0 decrease, and it
                // never equals 0. So a completed ministry mission is not reactivated by
                // dayChangedEvent, addMissionToShow or the availability updates.
                resultCoolDown = -1;
                break;
            case INCREASE_POLICE:
                resultCoolDown = -1;
                break;
            case INCREASE_MINISTRY_SCIENCE:
                resultCoolDown = -1;
                break;
            case INCREASE_MINISTRY_EDUCATION:
                resultCoolDown = -1;
                break;
            case INCREASE_MINISTRY_FOREIGN:
                resultCoolDown = -1;
                break;
            case INCREASE_MINISTRY_CULTURE:
                resultCoolDown = -1;
                break;
            case INCREASE_MINISTRY_HEALTH:
                resultCoolDown = -1;
                break;
            case INCREASE_MINISTRY_SPORT:
                resultCoolDown = -1;
                break;
            case INCREASE_MINISTRY_ENVIRONMENT:
                resultCoolDown = -1;
                break;
            case STANDARD_NONAGRESSION:
                resultCoolDown = 1000;
                break;
            case STANDARD_TRADE_AGREEMENT:
                resultCoolDown = 1000;
                break;
            case DEFENCIVE_ALLIANCE:
                resultCoolDown = 1000;
                break;
            case RESEARCH_CONTRACT:
                resultCoolDown = 1000;
                break;
            case OFFEND_STATE:
                resultCoolDown = 1000;
                break;
            case MAKE_REVOLUTION:
                resultCoolDown = 1000;
                break;
            case SEND_ALLIED_ARMY:
                resultCoolDown = 1000;
                break;
            case MISSIONARY_WORK:
                resultCoolDown = 1000;
                break;
            case ROB_PROVINCE:
                resultCoolDown = 1000;
                break;
            case INTIMIDATE_PROVINCE:
                resultCoolDown = 1000;
                break;
            case SEND_MERCENARIES:
                resultCoolDown = 1000;
                break;
            case HELP_PROVINCE:
                resultCoolDown = 1000;
                break;
            default:
                switch (IndustryType.getInd(objectType)) {
                    case ARMY_BUILDING:
                        resultCoolDown = 180;
                        break;
                    default:
                        resultCoolDown = 90;
                        break;
                }
                break;
        }

        return resultCoolDown;
    }

    /**
     * Decides whether a mission can be offered now, based on the state of other controllers. Types
     * not handled in the switch, and those that leave the result untouched, count as possible.
     */
    private boolean isMissionPossible(MissionType missionType, String objectType) {
        boolean isPossible = true;

        switch (missionType) {
            case BUILD:
            case PRODUCE:
                switch (IndustryType.getInd(objectType)) {
                    case FOSSIL:
                        // Reads the cached availability for the fossil type. The map needs an
                        // entry for that type, because the Boolean is unboxed into a primitive.
                        isPossible = availableFossilResources.get(IndustryType.getFossil(objectType));
                        break;
                    case ARMY_BUILDING:
                        // Shipyards need sea access. Forges are only offered while the mission's
                        // task amount does not exceed the maximum number of forges the country may
                        // have; for example, a task of 6 with a maximum of 5 is not possible.
                        if (ArmyBuildType.fromString(objectType).equals(ArmyBuildType.SHIPYARD)) {
                            isPossible = PlayerCountry.getInstance().isSeaAccess();
                        } else if (ArmyBuildType.fromString(objectType).equals(ArmyBuildType.FORGE)) {
                            if (PlayerCountry.getInstance().getMaxAvailableForgesAmount() <
                                    getStandardMissionByType(missionType, objectType).getTaskAmount()) {
                                isPossible = false;
                            }
                        } else if (ArmyBuildType.fromString(objectType) == ArmyBuildType.STABLE) {
                            // Stables are only offered before the tanks era opens, and aerodromes
                            // only before the bombers era.
                            isPossible = !CalendarController.getInstance().openTanksTime();
                        } else if (ArmyBuildType.fromString(objectType) == ArmyBuildType.AERODROME) {
                            isPossible = !CalendarController.getInstance().openBombersTime();
                        }
                        break;
                }
                break;
            case DESTROY_PIRATES:
                // Pirate missions need at least one active near or far pirate group, and also sea
                // access.
                isPossible = (BanditsController.getInstance()
                        .getActiveBanditsAmountByType(BanditType.PIRATES_NEAR) > 0
                        || BanditsController.getInstance()
                        .getActiveBanditsAmountByType(BanditType.PIRATES_FAR) > 0)
                        && PlayerCountry.getInstance().isSeaAccess();
                break;
            case DESTROY_ROBBERS:
                isPossible = BanditsController.getInstance()
                        .getActiveBanditsAmountByType(BanditType.ROBBERS) > 0;
                break;
            case DESTROY_PIRATES_FRATERNITY:
                isPossible = BanditsController.getInstance()
                        .getActiveBanditsAmountByType(BanditType.PIRATE_FRATERNITY) > 0
                        && PlayerCountry.getInstance().isSeaAccess();
                break;
            case DEFEND_COUNTRY:
                isPossible = InvasionController.getInstance().getPlayerUnderAttack();
                break;
            case DOUBLE_UP_ARMY:
                // nop
                break;
            case FREE_COUNTRY:
                // Possible only while at least one annexation lists the player's country id.
                isPossible = AnnexationController.getInstance()
                        .getAnnexedByCountryId(PlayerCountry.getInstance().getId()).size() > 0;
                break;
            case COLONIZE:
                isPossible = ColoniesController.getInstance().getFreeColonies().size() > 0;
                break;
            case CHANGE_LAW:
                // Possible when either the economic law or the military law has no days left
                // before it can change.
                isPossible = LawsController.getInstance().getDaysLeftForEconomicLaw() == 0
                        || LawsController.getInstance().getDaysLeftForMilitaryLaw() == 0;
                break;
            case RESEARCH:
                isPossible = BigResearchController.getInstance()
                        .getAvailableResearches().size() > 0;
                break;
            case BUILD_EMBASSY:
                // Possible as soon as any country's diplomacy asset shows no embassy (value 0).
                isPossible = false;
                for(Country country : CountriesController.getInstance().getCountryNonSort()) {
                    if (DiplomacyController.getInstance()
                            .getDiplomacyAsset(country.getId()).getHasEmbassy() == 0) {
                        isPossible = true;
                        break;
                    }
                }
                break;
            case MEETING_OFFER:
                // Needs at least two countries in the countries list.
                isPossible = GameEngineController.getInstance()
                        .getCountriesController().getCountryNonSort().size() >= 2;
                break;
            case VOTE:
                // Possible when a pending meeting still has the player's response at -1.
                isPossible = false;
                for (Meeting meeting : GameEngineController.getInstance()
                        .getMeetingsController().getPendingMeetings()) {
                    if (meeting.getPlayerAgreed() == -1) {
                        isPossible = true;
                        break;
                    }
                }
                break;
            // Hiring spies and saboteurs is always possible.
            case HIRE_SPIES:
                break;
            case HIRE_SABOTEURS:
                break;
            case PERFORM_ESPIONAGE:
            case PERFORM_SABOTAGE:
            case ANNEX_COUNTRY:
                isPossible = CountriesController.getInstance().getCountryNonSort().size() > 0;
                break;
            case HELP_COUNTRY:
                // Needs at least one country, and a diplomacy asset whose requested product type
                // and amount are both nonzero. The non-short-circuit & evaluates both sides but
                // gives the same result as && here.
                isPossible = false;
                if (CountriesController.getInstance().getCountryNonSort().size() > 0) {
                    List<DiplomacyAssets> assets = DiplomacyController.getInstance().getDiplomacyAssets();
                    for (int i = 0; i < assets.size(); ++i) {
                        if (assets.get(i).getRequestedProductType() != 0 &
                                assets.get(i).getRequestedProductAmount() != 0) {
                            isPossible = true;
                            break;
                        }
                    }
                }
                break;
            case CONDUCT:
                // nop
                break;
            case GET_WARSHIPS:
                isPossible = PlayerCountry.getInstance().isSeaAccess();
                break;
            case INCREASE_UNIT_LEVEL:
                // nop
                break;
            case INCREASE_MINISTRY_DEFENCE:
                // Possible if any defence entry is below 10 and is not locked. Entries for
                // anti-aircraft, troops and aviation are locked once the bombers era opens, and
                // rocket and connection once units are replaced.
                Map<String, Short> segment = PlayerCountry.getInstance().getMinistries().getMinistry(getMinistryTypeByMission(missionType));
                CalendarController calendarController = CalendarController.getInstance();
                isPossible = false;

                for (Map.Entry<String, Short> item : segment.entrySet()) {
                    // some defence items are skipped once their unit era has started
                    boolean lockedByUnitState = (calendarController.openBombersTime() &&
                            (item.getKey().equals("ANTI_AIRCRAFT")
                                    || item.getKey().equals("TROOPS")
                                    || item.getKey().equals("AVIATION")))
                            || (calendarController.replaceUnitTime() && (item.getKey().equals("ROCKET")
                            || item.getKey().equals("CONNECTION")));
                    if (lockedByUnitState || item.getValue() >= 10)
                        continue;
                    isPossible = true;
                    break;
                }
                break;
            case INCREASE_POLICE:
            case INCREASE_MINISTRY_SCIENCE:
            case INCREASE_MINISTRY_EDUCATION:
            case INCREASE_MINISTRY_FOREIGN:
            case INCREASE_MINISTRY_CULTURE:
            case INCREASE_MINISTRY_HEALTH:
            case INCREASE_MINISTRY_SPORT:
            case INCREASE_MINISTRY_ENVIRONMENT:
                // For the other ministries, any entry below 10 makes the mission possible. An
                // empty ministry map leaves it impossible.
                Map<String, Short> st = PlayerCountry.getInstance().getMinistries().getMinistry(getMinistryTypeByMission(missionType));
                isPossible = false;

                for (Map.Entry<String, Short> item : st.entrySet()) {
                    if (item.getValue() >= 10)
                        continue;
                    isPossible = true;
                    break;
                }
                break;
            case STANDARD_NONAGRESSION:
                isPossible = DiplomacyController.getInstance().isCountryWithNoTreaty();
                break;
            case STANDARD_TRADE_AGREEMENT:
                isPossible = DiplomacyController.getInstance().isCountryWithNoTrade();
                break;
            case DEFENCIVE_ALLIANCE:
                isPossible = DiplomacyController.getInstance().isCountryWithNoDefenciveAlliance();
                break;
            case RESEARCH_CONTRACT:
                isPossible = DiplomacyController.getInstance().isCountryWithNoResearchContract();
                break;
            case OFFEND_STATE:
            case MAKE_REVOLUTION:
                isPossible = CountriesController.getInstance().getCountryNonSort().size() > 0;
                break;
            case SEND_ALLIED_ARMY:
                isPossible = DiplomacyController.getInstance().hasAlliedCountries();
                break;
            case MISSIONARY_WORK:
                isPossible = ReligionController.getInstance().isFreeCountryWithDifferentReligion();
                break;
            case ROB_PROVINCE:
            case INTIMIDATE_PROVINCE:
            case SEND_MERCENARIES:
            case HELP_PROVINCE:
                // Province missions need at least one province annexed by the player.
                isPossible = AnnexationController.getInstance().getAnnexedByPlayerAmount() > 0;
                break;
        }

        return isPossible;
    }

    /**
     * Maps a ministry to its INCREASE mission type, the inverse of getMinistryTypeByMission. It
     * returns null for a ministry not listed.
     */
    public MissionType getMissionTypeByMinistry (MinistriesType.Ministries ministry) {
        MissionType missionType = null;
        switch (ministry) {
            case DEFENCE:
                missionType = MissionType.INCREASE_MINISTRY_DEFENCE;
                break;
            case POLICE:
                missionType = MissionType.INCREASE_POLICE;
                break;
            case SCIENCE:
                missionType = MissionType.INCREASE_MINISTRY_SCIENCE;
                break;
            case EDUCATION:
                missionType = MissionType.INCREASE_MINISTRY_EDUCATION;
                break;
            case FOREIGN:
                missionType = MissionType.INCREASE_MINISTRY_FOREIGN;
                break;
            case CULTURE:
                missionType = MissionType.INCREASE_MINISTRY_CULTURE;
                break;
            case HEALTH:
                missionType = MissionType.INCREASE_MINISTRY_HEALTH;
                break;
            case SPORT:
                missionType = MissionType.INCREASE_MINISTRY_SPORT;
                break;
            case ENVIRONMENT:
                missionType = MissionType.INCREASE_MINISTRY_ENVIRONMENT;
                break;
        }
        return missionType;
    }

    /**
     * Inverse of getMissionTypeByMinistry. It returns null for any mission type outside the nine
     * ministry missions.
     */
    public MinistriesType.Ministries getMinistryTypeByMission (MissionType missionType) {
        MinistriesType.Ministries ministry = null;
        switch (missionType) {
            case INCREASE_MINISTRY_DEFENCE:
                ministry = MinistriesType.Ministries.DEFENCE;
                break;
            case INCREASE_POLICE:
                ministry = MinistriesType.Ministries.POLICE;
                break;
            case INCREASE_MINISTRY_SCIENCE:
                ministry = MinistriesType.Ministries.SCIENCE;
                break;
            case INCREASE_MINISTRY_EDUCATION:
                ministry = MinistriesType.Ministries.EDUCATION;
                break;
            case INCREASE_MINISTRY_FOREIGN:
                ministry = MinistriesType.Ministries.FOREIGN;
                break;
            case INCREASE_MINISTRY_CULTURE:
                ministry = MinistriesType.Ministries.CULTURE;
                break;
            case INCREASE_MINISTRY_HEALTH:
                ministry = MinistriesType.Ministries.HEALTH;
                break;
            case INCREASE_MINISTRY_SPORT:
                ministry = MinistriesType.Ministries.SPORT;
                break;
            case INCREASE_MINISTRY_ENVIRONMENT:
                ministry = MinistriesType.Ministries.ENVIRONMENT;
                break;
        }
        return ministry;
    }

    /**
     * Adds each nonzero reward to the player's resources. With set true, used by mission pickup,
     * it records each reward in lastRewardList, which must already be non-null. With set false,
     * used by achievements, it only animates gems. Either way, the current context is cast to
     * BaseActivity without a check.
     */
    private void applyReward(Mission mission, boolean set) {
        Map<String, Long> list = mission.getRewards();
        for (Map.Entry<String, Long> item : list.entrySet()) {
            // Rewards of 0, for example iron on a fossil build, are skipped: no resource call and
            // no list entry.
            if (item.getValue() == 0)
                continue;

            PlayerCountry.getInstance().addResourcesByType(item.getKey(), new BigDecimal(item.getValue()));
            if (set) {
                lastRewardList.add(new ParleyTradeItem(item.getKey(), new BigDecimal(item.getValue())));

                // The first recorded reward starts a gold or gems animation for its own amount.
                if (lastRewardList.size() == 1) {
                    if(item.getKey().equals(GOLD.toString())){
                        ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(true, false, item.getValue());
                    }
                    else if(item.getKey().equals(GEMS.toString())){
                        ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(false, true, item.getValue());
                    }
                } else {
                    // Later rewards re-animate based on the first two recorded entries. If the
                    // first is gems, only the gems amount is animated; if only the second is gems,
                    // both gems and the first entry's gold amount are animated.
                    if(lastRewardList.get(0).getNameType().equals(GEMS.toString()))
                        ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(false, true, lastRewardList.get(0).getAmmount().longValue());
                    else if(lastRewardList.get(1).getNameType().equals(GEMS.toString())){
                        ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(false, true, lastRewardList.get(1).getAmmount().longValue());
                        ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(true, false, lastRewardList.get(0).getAmmount().longValue());
                    }

                }
            } else {
                // Achievement rewards animate only their gems. Experience is added silently
                // through addResourcesByType.
                if(item.getKey().equals(GEMS.toString())){
                    ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(false, true, item.getValue());
                }
            }
        }
    }

    /**
     * Rewards of the last pickUpReward call, or null if none has run yet.
     */
    public List<ParleyTradeItem> getLastRewardList() {
        return lastRewardList;
    }


    // main "complete" functions

    private boolean checkIfEnoughToComplete(Mission mission) {

        // A task of zero or less counts as met at once.
        if (mission.getTaskAmount() <= 0) {
            return true;
        }

        // Electricity missions measure growth, not totals: objectsAmount holds the production
        // baseline taken at activation. For example, with baseline 120 and task 40, a production
        // of 150.4 rounds to 150, and 30 < 40 fails; 160.6 rounds to 161, and 41 meets the task.
        if (mission.getMissionType().equals(MissionType.PRODUCE)
                && mission.getObjectType().equals(FossilBuildingType.POWER_PLANT.toString())) {
            // electricity mission completion check
            return !(((double) FossilResourcesController.getInstance()
                    .getElectricityProduction().setScale(0, BigDecimal.ROUND_HALF_UP)
                    .intValue()) - mission.getObjectsAmount() < mission.getTaskAmount());
        } else {
            // Other missions compare accumulated progress with the task, so progress equal to the
            // task completes the mission.
            return !(mission.getObjectsAmount() < mission.getTaskAmount());
        }
    }

    /**
     * Moves a finished mission's rewards into a persisted snapshot. It then either drops the
     * original or resets it for a later round, frees its display slot, and refreshes the UI.
     */
    private void completeMission(Mission mission) {
        // The copy gets a new id and MISSION_COMPLETE status and carries the task, progress and
        // rewards, so the original can be reset below without losing what the player earned.
        Mission missionComplete = new Mission(generateUniqueId(),
                mission.getMissionType(), mission.getObjectType(), mission.isActive(),
                MISSION_COMPLETE, mission.getTaskAmount(), mission.getRewards());
        missionComplete.setObjectsAmount(mission.getObjectsAmount());
        completeMissions.add(missionComplete);
        MissionsRepository repository = new MissionsRepository();
        repository.save(missionComplete);

        // Attack, save and rob missions are one-off: they are removed from the catalogue and the
        // repository instead of going on cooldown.
        if (mission.getMissionType().equals(MissionType.ATTACK_ANY_STATE)
                || mission.getMissionType().equals(MissionType.SAVE_GAME)
                || mission.getMissionType().equals(MissionType.ROB_PROVINCE)) {
            standardMissionsAll.remove(mission);
            repository.delete(mission.getMissionId());
        } else if (mission.getMissionType().equals(MissionType.MISSION_DIPLOMACY)) {
            challengeMissions.remove(mission);
            repository.delete(mission.getMissionId());
        } else {
            // A repeatable mission goes inactive with its type's cooldown and a changed task
            // amount. Its progress, rewards and order are cleared, because the snapshot keeps
            // them.
            mission.setActive(false);
            mission.setCooldown(getMissionCoolDown(mission.getMissionType(), mission.getObjectType()));
            mission.doubleUpTaskAmount();

            mission.setObjectsAmount(0);
            mission.clearRewards();
            mission.setOrderNumber(0);
            // The tutorial bakery task was forced to 10 in setMissionsToShow, so here it is reset
            // to the factory amount for that type instead.
            if (mission.isTutorial() && mission.getMissionType().equals(MissionType.BUILD) &&
                    mission.getObjectType().equals(DomesticBuildingType.BREAD.toString())) {
                mission.setTaskAmount(MissionsFactory.getAmountForType(mission.getMissionType(),
                        mission.getObjectType()));
            }
            mission.setTutorial(false);

            repository.update(mission);
        }

        // Standard missions free their slot and the slots are refilled. For challenges, a new one
        // is picked; the finished one is now inactive with a cooldown, so it is not picked again
        // here.
        if (mission.getStatus() == MISSION_STANDARD) {
            standardMissionsShown.remove(mission);
            addMissionToShow();
        } else {
            setChallengeToShow();
        }

        updateInterface();

        // The button animation only runs when the current context is a BaseActivity.
        if(GameEngineController.getContext() instanceof BaseActivity)
            ((BaseActivity)GameEngineController.getContext()).startMissionsButtonAnimation();
    }

    /**
     * Returns true only if this call completed a mission. Unit-level reports also give the army
     * challenge a chance to complete.
     */
    public boolean checkMissionForCompletion(MissionType missionType, String objectType, int status) {

        if (missionType.equals(MissionType.INCREASE_UNIT_LEVEL)) {
            checkArmyMissionForCompletion();
        }

        if (status == MISSION_STANDARD) {
            for (int i = 0; i < standardMissionsAll.size(); ++i) {
                Mission mission = standardMissionsAll.get(i);
                // The first standard mission with a matching type and object decides. If it is
                // inactive or its progress is short, the result is false even if a later entry
                // also matches.
                if (mission.getMissionType().equals(missionType) &&
                        mission.getObjectType().equals(objectType)) {
                    if (mission.isActive()) {
                        if (checkIfEnoughToComplete(mission)) {
                            completeMission(mission);
                            return true;
                        }
                    }
                    return false;
                }
            }
        } else {
            for (int i = 0; i < challengeMissions.size(); ++i) {
                Mission mission = challengeMissions.get(i);
                // Challenges have no amount check: any report for an active matching challenge
                // completes it.
                if (mission.getMissionType().equals(missionType) &&
                        mission.getObjectType().equals(objectType)) {
                    if (mission.isActive()) {
                        completeMission(mission);
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Looks for the first active challenge. If it is DOUBLE_UP_ARMY it either completes or not,
     * and the method returns either way.
     */
    public void checkArmyMissionForCompletion() {
        Mission mission;
        for (int i = 0; i < challengeMissions.size(); ++i) {
            mission = challengeMissions.get(i);

            if (mission.isActive()) {
                if (mission.getMissionType().equals(MissionType.DOUBLE_UP_ARMY)) {
                    // The baseline potential is stored in objectsAmount by setChallengeActive. For
                    // example, a baseline of 5000 needs a current potential of 10000 or more.
                    if (PlayerCountry.getInstance().getMilitaryPotential(null).longValue() >= (mission.getObjectsAmount() * 2)) {
                        // complete the mission
                        completeMission(mission);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Near and far pirates both report to the single DESTROY_PIRATES challenge. Other bandit types
     * are ignored.
     */
    public void checkBanditsMissionForCompletion(BanditType banditType) {
        if (banditType.equals(BanditType.PIRATES_NEAR) ||
                banditType.equals(BanditType.PIRATES_FAR)) {
            checkMissionForCompletion(MissionType.DESTROY_PIRATES,
                    MissionType.DESTROY_PIRATES.toString(), MISSION_CHALLENGE);
        } else if (banditType.equals(BanditType.ROBBERS)) {
            checkMissionForCompletion(MissionType.DESTROY_ROBBERS,
                    MissionType.DESTROY_ROBBERS.toString(), MISSION_CHALLENGE);
        } else if (banditType.equals(BanditType.PIRATE_FRATERNITY)) {
            checkMissionForCompletion(MissionType.DESTROY_PIRATES_FRATERNITY,
                    MissionType.DESTROY_PIRATES_FRATERNITY.toString(), MISSION_CHALLENGE);
        }
    }



    // get lists

    public List<Mission> getActiveAchievement() {
        // Returns a new list of earned achievements whose reward has not been picked up yet (still
        // flagged active).
        List<Mission> achievements = new ArrayList<>(achievementsDone);

        List<Mission> resultList = new ArrayList<>();
        for (Mission item : achievements) {
            if (item.isActive()) {
                resultList.add(item);
            }
        }
        return resultList;
    }

    public List<Mission> getAchievementsActive() {
        // Returns the live list, so callers see later rebuilds and changes made to it.
        return achievementsActive;
    }

    public List<Mission> getAchievementsDone() {
        return achievementsDone;
    }

    /**
     * Builds a new combined list in a fixed order: complete, challenge, all standard, then both
     * achievement lists. Changes to it do not affect this controller.
     */
    public List<Mission> getAllMissions() {
        List<Mission> missions = new ArrayList<>();
        missions.addAll(completeMissions);
        missions.addAll(challengeMissions);
        missions.addAll(standardMissionsAll);
        missions.addAll(achievementsDone);
        missions.addAll(achievementsActive);
        return missions;
    }

    /**
     * Counts shown standard missions plus one for an active challenge. For example, 7 shown and
     * one active challenge give 8.
     */
    public int getAvailableMissionsAmount() {
        int amount = standardMissionsShown.size();
        amount += isActiveChallenge() ? 1 : 0;
        return amount;
    }

    /**
     * Returns a list with at most one mission: the first active challenge in the pool's current,
     * shuffled order.
     */
    public List<Mission> getChallengeMissions() {
        List<Mission> missions = new ArrayList<>();

        for (int i = 0; i < challengeMissions.size(); ++i) {
            if (challengeMissions.get(i).isActive()) {
                missions.add(challengeMissions.get(i));
                break;
            }
        }

        return missions;
    }

    public List<Mission> getCompleteMissions() {
        // Returns the live list that pickUpReward removes from.
        return completeMissions;
    }

    public List<Mission> getStandardMissionsShown() {
        return standardMissionsShown;
    }

    /**
     * Missions of any challenge type give 5 experience, except a tutorial COLONIZE, which gives 2.
     * A MISSION_DIPLOMACY type not in the challenge type list also gives 5, and everything else
     * gives 2.
     */
    public int getExperienceForMission(Mission mission) {
        boolean isChallenge = false;
        for (MissionType type : MissionType.getChallengeMissions()) {
            if (type.equals(mission.getMissionType())) {
                isChallenge = true;
                break;
            }
        }
        if (isChallenge) {
            if (mission.getMissionType().equals(MissionType.COLONIZE) &&
                    mission.isTutorial()) {
                return 2;
            }
            return 5;
        } else {
            if (mission.getMissionType().equals(MissionType.MISSION_DIPLOMACY)) {
                return 5;
            }
        }
        return 2;
    }

    /**
     * One past the highest order number shown. An empty shown list gives 1, and orders 2 and 5
     * give 6.
     */
    private int getNextOrderNumber() {
        int maxOrder = 0;
        for (int i = 0; i < standardMissionsShown.size(); ++i) {
            if (standardMissionsShown.get(i).getOrderNumber() > maxOrder) {
                maxOrder = standardMissionsShown.get(i).getOrderNumber();
            }
        }
        return maxOrder + 1;
    }

    /**
     * Marks a mission as tutorial, active and displayed at a fixed position, optionally changing
     * its object type. Newly created missions must also be added to standardMissionsAll by the
     * caller.
     */
    private void addTutorialMission(Mission mission, int order, String objectType){
        mission.setTutorial(true);
        mission.setActive(true);
        mission.setOrderNumber(order);

        if (objectType != null) mission.setObjectType(objectType);
        standardMissionsShown.add(mission);
    }

    /**
     * While the stored setting is false, it builds the fixed tutorial set. Otherwise it picks
     * random possible missions. Both branches finish by sorting the shown list.
     */
    private void setMissionsToShow() {
        if (!GameEngineController.getShared().getBoolean("GoogleSignInTried", false)) {
            // Every catalogue mission matching one of these checks becomes a tutorial mission at
            // the given position. RESEARCH is pinned to the first treasury research.
            for (Mission mission : standardMissionsAll) {

                if (mission.getMissionType().equals(MissionType.RESEARCH)) {
                    // research
                    addTutorialMission(mission, 1, BigResearchType.ECONOMY_ONE_TREASURY.toString());
                } else if (mission.getMissionType().equals(MissionType.MEETING_OFFER)) {
                    // meeting
                    addTutorialMission(mission, 2,null);
                } else if (mission.getMissionType().equals(MissionType.BUILD)
                        && mission.getObjectType().equals(DomesticBuildingType.BREAD.toString())) {
                    // bakery
                    mission.setTaskAmount(10);
                    // The bakery task is forced to 10 for the tutorial. completeMission later
                    // restores the factory amount.
                    addTutorialMission(mission, 3,null);
                } else if (mission.getMissionType().equals(MissionType.CONDUCT)
                            && mission.getObjectType().equals(PartyType.CARNIVAL.toString())) {
                        addTutorialMission(mission, 7,null);
                    }
            }

                // These three are created after the for-each over standardMissionsAll has
                // finished, since adding to that list during the loop would throw
                // ConcurrentModificationException.
                Mission colonize = new Mission(generateUniqueId(), MissionType.COLONIZE,
                        MissionType.COLONIZE.toString(), MISSION_STANDARD);
                addTutorialMission(colonize, 4, null);
                standardMissionsAll.add(colonize);

                Mission attackState = new Mission(generateUniqueId(), MissionType.ATTACK_ANY_STATE,
                        MissionType.ATTACK_ANY_STATE.toString(), MISSION_STANDARD);
                addTutorialMission(attackState, 5,null);
                standardMissionsAll.add(attackState);

                Mission save = new Mission(generateUniqueId(), MissionType.SAVE_GAME,
                        MissionType.SAVE_GAME.toString(), MISSION_STANDARD);
                addTutorialMission(save, 6,null);
                standardMissionsAll.add(save);
        } else {

            // Collects every possible mission, shuffles them, and activates the first seven or
            // fewer, numbered 1 upward.
            List<Mission> tempMissions = new ArrayList<>();

            Mission mission;
            for (int i = 0; i < standardMissionsAll.size(); i++) {
                mission = standardMissionsAll.get(i);

                if (isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                    tempMissions.add(mission);
                }
            }

            Collections.shuffle(tempMissions);
            for (int i = 0, n = Math.min(tempMissions.size(), DEFAULT_MISSIONS_AMOUNT); i < n; i++) {
                mission = tempMissions.get(i);
                mission.setActive(true);
                mission.setOrderNumber(i + 1);

                // A research mission gets a random object from the currently available researches.
                // isMissionPossible already required that list to be non-empty.
                if (mission.getMissionType().equals(MissionType.RESEARCH)) {
                    List<BigResearchType> list = BigResearchController.getInstance().getAvailableResearches();
                    mission.setObjectType(list.get(randomBetween(0, list.size() - 1)).toString());
                } else if (mission.getMissionType().equals(MissionType.PRODUCE)
                        && mission.getObjectType().equals(FossilBuildingType.POWER_PLANT.toString())) {
                    // Stores the current electricity production, rounded, as the baseline that
                    // checkIfEnoughToComplete subtracts.
                    double powerPlants = FossilResourcesController.getInstance()
                            .getElectricityProduction().setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    mission.setObjectsAmount(powerPlants);
                }

                standardMissionsShown.add(mission);
            }

        }

        Collections.sort(standardMissionsShown, (o1, o2) ->
                o1.getOrderNumber() - o2.getOrderNumber());
    }

    /**
     * Outside the tutorial, it activates one random challenge when none is active. During the
     * tutorial, it makes sure a diplomacy challenge exists.
     */
    private void setChallengeToShow() {

        if (GameEngineController.getShared().getBoolean("GoogleSignInTried", false)) {
            if (isActiveChallenge()) return;

            // The shuffle reorders the stored pool itself, which also changes which active
            // challenge getChallengeMissions and the day loop reach first.
            Collections.shuffle(challengeMissions);
            for (Mission mission : challengeMissions) {
                if (mission.getCooldown() == 0) {
                    if (isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                        // Only challenges whose cooldown has reached 0 and that are possible
                        // qualify. A COLONIZE challenge is skipped while a COLONIZE standard
                        // mission is shown, such as the tutorial one.
                        if (mission.getMissionType().equals(MissionType.COLONIZE)) {
                            if (!isColonizationStandard()) {
                                setChallengeActive(mission);
                                break;
                            }
                        } else {
                            setChallengeActive(mission);
                            break;
                        }
                    }
                }
            }
        } else {
            // During the tutorial, a diplomacy challenge is created and activated unless one
            // already exists; removeTutorialMission deletes it.
            for (Mission existing : challengeMissions) {
                if (existing.getMissionType().equals(MissionType.MISSION_DIPLOMACY)) {
                    return;
                }
            }
            Mission mission = new Mission(generateUniqueId(), MissionType.MISSION_DIPLOMACY,
                    MissionType.MISSION_DIPLOMACY.toString(), MISSION_CHALLENGE);
            // The tutorial flag makes setReward, called from setChallengeActive, give this
            // challenge 100 gems and nothing else.
            mission.setTutorial(true);
            setChallengeActive(mission);
            challengeMissions.add(mission);
        }
    }

    /**
     * Activates a challenge, fills its reward and persists it. DOUBLE_UP_ARMY records the current
     * military potential as the baseline that checkArmyMissionForCompletion doubles.
     */
    private void setChallengeActive(Mission mission) {
        mission.setActive(true);
        if (mission.getMissionType().equals(MissionType.DOUBLE_UP_ARMY)) {
            mission.setObjectsAmount(PlayerCountry.getInstance().getMilitaryPotential(null).longValue());
        }
        setReward(mission);
        new MissionsRepository().update(mission);
    }

    /**
     * Resets a challenge with no cooldown, so it can come back as soon as it is possible again. It
     * then lets setChallengeToShow choose a replacement before saving.
     */
    private void setChallengeInactive(Mission mission) {
        mission.setActive(false);
        mission.setCooldown(0);
        mission.setObjectsAmount(0);
        mission.clearRewards();
        setChallengeToShow();
        new MissionsRepository().update(mission);
    }

    /**
     * Returns without change when all seven slots are taken. Otherwise it resets the mission's
     * progress and rewards, places it after the current highest order number, recomputes its
     * reward, and saves it.
     */
    private synchronized void setStandardMissionActive(Mission mission) {
        if (standardMissionsShown.size() >= DEFAULT_MISSIONS_AMOUNT) {
            return;
        }

        mission.setActive(true);
        mission.setCooldown(0);
        mission.setObjectsAmount(0);
        mission.setOrderNumber(getNextOrderNumber());
        mission.clearRewards();

        // Same research and electricity setup as the non-tutorial branch of setMissionsToShow, for
        // a mission activated later.
        if (mission.getMissionType().equals(MissionType.RESEARCH)) {
            List<BigResearchType> list = BigResearchController.getInstance().getAvailableResearches();
            mission.setObjectType(list.get(randomBetween(0, list.size() - 1)).toString());
        } else if (mission.getMissionType().equals(MissionType.PRODUCE)
                && mission.getObjectType().equals(FossilBuildingType.POWER_PLANT.toString())) {
            double powerPlants = FossilResourcesController.getInstance()
                    .getElectricityProduction().setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            mission.setObjectsAmount(powerPlants);
        }

        setReward(mission);
        standardMissionsShown.add(mission);

        Collections.sort(standardMissionsShown, (o1, o2) ->
                o1.getOrderNumber() - o2.getOrderNumber());

        new MissionsRepository().update(mission);
    }

    /**
     * Resets a shown mission with no cooldown, removes it from display, fills the freed slot from
     * other candidates, and saves it.
     */
    private void setStandardMissionInactive(Mission mission) {
        mission.setActive(false);
        mission.setCooldown(0);
        mission.setObjectsAmount(0);
        mission.clearRewards();
        mission.setOrderNumber(0);
        standardMissionsShown.remove(mission);
        addMissionToShow();

        new MissionsRepository().update(mission);
    }

    /**
     * Fills free slots one mission at a time. Each call picks a random inactive, cooldown-free and
     * possible mission and then calls itself. Every pick becomes active and leaves the candidate
     * set, so the recursion ends when the slots are full or no candidate remains.
     */
    public void addMissionToShow() {
        if (standardMissionsShown.size() >= DEFAULT_MISSIONS_AMOUNT) {
            return;
        }

        updateAvailableResources(false);

        List<Mission> tempMissions = new ArrayList<>();

        Mission mission;
        for (int i = 0; i < standardMissionsAll.size(); i++) {
            mission = standardMissionsAll.get(i);

            if (mission.isActive()) {
                continue;
            }
            if (mission.getCooldown() != 0) {
                continue;
            }

            if (isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                tempMissions.add(mission);
            }
        }

        if (tempMissions.size() > 0) {
            mission = tempMissions.get(randomBetween(0, tempMissions.size() - 1));
            setStandardMissionActive(mission);
            addMissionToShow();
            return;
        }
        // no missions to add
    }

    /**
     * Fills a mission's rewards from its type and the current game state. Tutorial missions get
     * only gems. Types not listed get nothing.
     */
    private void setReward(Mission mission) {

        if (mission.isTutorial()) {
            if (mission.getMissionType().equals(MissionType.MISSION_DIPLOMACY)) {
                addReward(mission, GEMS.toString(), 100);
            } else {
                addReward(mission, GEMS.toString(), 30);
            }
            return;
        }

        switch (mission.getMissionType()) {
            case BUILD: {
                CostBuild costBuild;
                BigDecimal goldCost;
                BigDecimal treesCost;
                BigDecimal stonesCost;
                int ironCost;

                // Build rewards come from the building's cost in the factory for its industry.
                // Non-fossil, non-food objects are priced as army buildings, with no gold but with
                // iron.
                if (IndustryType.getInd(mission.getObjectType()).equals(FOSSIL)) {
                    costBuild = FossilBuildFactory.costBuild(IndustryType.getFossil(mission.getObjectType()));
                    goldCost = costBuild.getCost(OtherResourceType.GOLD);
                    treesCost = costBuild.getCost(FossilBuildingType.SAWMILL);
                    stonesCost = costBuild.getCost(FossilBuildingType.QUARRY);
                    ironCost = 0;

                } else if (!IndustryType.getInd(mission.getObjectType()).equals(IndustryType.FOOD)) {

                    costBuild = ArmyBuildFactory.costBuild(IndustryType.getArmyBuild(mission.getObjectType()));
                    goldCost = BigDecimal.ZERO;
                    treesCost = costBuild.getCost(FossilBuildingType.SAWMILL);
                    stonesCost = costBuild.getCost(FossilBuildingType.QUARRY);
                    ironCost = costBuild.getCost(FossilBuildingType.IRON_MINE).intValue();

                } else {
                    costBuild = DomesticBuildFactory.costBuild(IndustryType.getFood(mission.getObjectType()));
                    goldCost = costBuild.getCost(OtherResourceType.GOLD);
                    treesCost = costBuild.getCost(FossilBuildingType.SAWMILL);
                    stonesCost = costBuild.getCost(FossilBuildingType.QUARRY);
                    ironCost = 0;

                }

                BigDecimal tasks;
                if (mission.getMissionType().equals(MissionType.PRODUCE)) {
                    tasks = new BigDecimal(FossilResourcesController.getInstance()
                            .getPowerPlantsNeeded(new BigDecimal(mission.getTaskAmount())));
                } else {
                    tasks = new BigDecimal(mission.getTaskAmount());
                }

                // Each reward is 20% of cost times task amount, truncated by longValue. new
                // BigDecimal(0.2) holds the double's exact value, slightly above 0.2, so a gold
                // cost of 500 with task 4 gives 400.000... and then 400.
                BigDecimal rewardRate = new BigDecimal(0.2);
                BigDecimal goldReward = (goldCost.multiply(tasks)).multiply(rewardRate);
                BigDecimal treesReward = (treesCost.multiply(tasks)).multiply(rewardRate);
                BigDecimal stonesReward = (stonesCost.multiply(tasks)).multiply(rewardRate);
                int ironReward = (new BigDecimal(ironCost).multiply(tasks)).multiply(rewardRate).intValue();

                addReward(mission, OtherResourceType.GOLD.toString(), goldReward.longValue());
                addReward(mission, FossilBuildingType.SAWMILL.toString(), treesReward.longValue());
                addReward(mission, FossilBuildingType.QUARRY.toString(), stonesReward.longValue());
                addReward(mission, FossilBuildingType.IRON_MINE.toString(), ironReward);
                break;
            }
            case PRODUCE:
            case GET_WARSHIPS:
                // Electricity missions give 10 gems. Other produce and warship missions give 5
                // gems plus a fifth of the task in the produced item itself; for example, a task
                // of 50 gives 10.
                if (IndustryType.getInd(mission.getObjectType()).equals(FOSSIL) && IndustryType
                        .getFossil(mission.getObjectType()).equals(FossilBuildingType.POWER_PLANT)) {
                    addReward(mission, GEMS.toString(), 10);
                } else {
                    addReward(mission, GEMS.toString(), 5);
                    addReward(mission, mission.getObjectType(), mission.getTaskAmount() / 5);
                }
                break;
            case BUILD_EMBASSY:
                addReward(mission, GEMS.toString(), 10);
                break;
            case MEETING_OFFER:
                addReward(mission, GEMS.toString(), 10);
                break;
            case VOTE:
                addReward(mission, GEMS.toString(), 10);
                break;
            case CONDUCT:
                // Large parties pay the larger of their minimum price and population divided by
                // the party's divider; other parties use the minimum price. Gold is a tenth of
                // that, rounded down. For example, 1,000,000 people with divider 100 give 10000,
                // so 1000 gold.
                PartyType partyType = IndustryType.getParty(mission.getObjectType());
                BigInteger rewardNum;
                if (partyType == PartyType.FEAST || partyType == PartyType.FAIR ||
                        partyType == PartyType.CARNIVAL) {
                    rewardNum = BigInteger.valueOf(Math.max(PartyFactory.getMinPrice(partyType),
                            PlayerCountry.getInstance().getMainResources().getPopulation()
                                    .divide(BigInteger.valueOf(PartyFactory.getDivider(partyType)))
                                    .longValue()));
                } else {
                    rewardNum = BigInteger.valueOf(PartyFactory.getMinPrice(partyType));
                }
                addReward(mission, OtherResourceType.GOLD.toString(),
                        rewardNum.divide(BigInteger.TEN).longValue());
                addReward(mission, GEMS.toString(), 5);
                break;
            case DEFEND_COUNTRY:
                // Gold scales with budget growth but has a floor. For example, a growth of 800
                // gives 800 × 30 = 24000, and a growth of 300 still gives 15000.
                addReward(mission, OtherResourceType.GOLD.toString(), Math.max(
                        PlayerCountry.getInstance().getMainResources().getBudgetGrowth().longValue() * 30, 15000));
                addReward(mission, GEMS.toString(), 25);
                break;
            case FREE_COUNTRY:
                addReward(mission, OtherResourceType.GOLD.toString(), 10000);
                addReward(mission, GEMS.toString(), 50);
                break;
            case COLONIZE:
                addReward(mission, OtherResourceType.GOLD.toString(), 25000);
                addReward(mission, GEMS.toString(), 50);
                break;
            case DESTROY_PIRATES:
                addReward(mission, OtherResourceType.GOLD.toString(), Math.max(
                PlayerCountry.getInstance().getMainResources().getBudgetGrowth().longValue() * 15, 5000));
                addReward(mission, GEMS.toString(), 50);
                break;
            case DESTROY_ROBBERS:
                addReward(mission, OtherResourceType.GOLD.toString(), Math.max(
                PlayerCountry.getInstance().getMainResources().getBudgetGrowth().longValue() * 15, 5000));
                addReward(mission, GEMS.toString(), 25);
                break;
            case DESTROY_PIRATES_FRATERNITY:
                addReward(mission, OtherResourceType.GOLD.toString(), Math.max(
                PlayerCountry.getInstance().getMainResources().getBudgetGrowth().intValue() * 30, 10000));
                addReward(mission, GEMS.toString(), 100);
                break;
            case CHANGE_LAW:
                addReward(mission, OtherResourceType.GOLD.toString(), 10000);
                addReward(mission, GEMS.toString(), 25);
                break;
            case DOUBLE_UP_ARMY:
                addReward(mission, OtherResourceType.GOLD.toString(), Math.max(
                PlayerCountry.getInstance().getMainResources().getBudgetGrowth().longValue() * 60, 20000));
                addReward(mission, GEMS.toString(), 50);
                break;
            case RESEARCH:
                // Gems are a tenth of the research's total days, rounded down, e.g. 125 days give
                // 12.
                addReward(mission, GEMS.toString(), BigResearchFactory.getTotalDays(
                        BigResearchType.fromString(mission.getObjectType())) / 10);
                break;
            case INCREASE_UNIT_LEVEL:
                // Gems grow with the sum of all unit levels: 10 + sum / 6 × 5, truncated. For
                // example, a sum of 9 gives 17.5, which becomes 17.
                double level = 0;
                List<ArmyUnit> unitsList = PlayerCountry.getInstance().getArmyUnits();
                for (int i = 0; i < unitsList.size(); ++i) {
                    level += unitsList.get(i).getLevel();
                }
                int reward = (int) ((10 + level / 6 * 5));
                addReward(mission, GEMS.toString(), reward);
                break;
            case HIRE_SPIES:
                // Gold is a fifth of what hiring the task's spies costs. For example, 20 spies at
                // 50 gold each cost 1000, which gives 200 gold.
                double task = mission.getTaskAmount();
                double goldForPop = new PopulationFactory()
                        .getGoldCost(PopulationSegmentType.SPIES);
                double goldCost = (task * goldForPop);
                addReward(mission, OtherResourceType.GOLD.toString(),
                        (int) (goldCost / 5d));
                addReward(mission, GEMS.toString(), 5);
                break;
            case HIRE_SABOTEURS:
                double task1 = mission.getTaskAmount();
                double goldForPop1 = new PopulationFactory()
                        .getGoldCost(PopulationSegmentType.SABOTEURS);
                double goldCost1 = (task1 * goldForPop1);
                addReward(mission, OtherResourceType.GOLD.toString(),
                        (int) (goldCost1 / 5d));
                addReward(mission, GEMS.toString(), 5);
                break;
            case ANNEX_COUNTRY:
                addReward(mission, OtherResourceType.GOLD.toString(), 25000);
                addReward(mission, GEMS.toString(), 25);
                break;
            case HELP_COUNTRY:
                addReward(mission, GEMS.toString(), 10);
                break;
            case INCREASE_MINISTRY_DEFENCE:
            case INCREASE_POLICE:
            case INCREASE_MINISTRY_SCIENCE:
            case INCREASE_MINISTRY_EDUCATION:
            case INCREASE_MINISTRY_FOREIGN:
            case INCREASE_MINISTRY_CULTURE:
            case INCREASE_MINISTRY_HEALTH:
            case INCREASE_MINISTRY_SPORT:
            case INCREASE_MINISTRY_ENVIRONMENT:
                addReward(mission, GEMS.toString(), 10);
                break;
            case STANDARD_NONAGRESSION:
                addReward(mission, GEMS.toString(), 10);
                break;
            case STANDARD_TRADE_AGREEMENT:
                addReward(mission, GEMS.toString(), 10);
                break;
            case DEFENCIVE_ALLIANCE:
                addReward(mission, GEMS.toString(), 10);
                break;
            case RESEARCH_CONTRACT:
                addReward(mission, GEMS.toString(), 10);
                break;
            case OFFEND_STATE:
                addReward(mission, GEMS.toString(), 10);
                break;
            case MAKE_REVOLUTION:
                addReward(mission, GEMS.toString(), 30);
                break;
            case SEND_ALLIED_ARMY:
                addReward(mission, GEMS.toString(), 30);
                break;
            case MISSIONARY_WORK:
                addReward(mission, GEMS.toString(), 30);
                break;
            case ROB_PROVINCE:
                addReward(mission, GEMS.toString(), 10);
                break;
            case INTIMIDATE_PROVINCE:
                addReward(mission, GEMS.toString(), 10);
                break;
            case SEND_MERCENARIES:
                addReward(mission, GEMS.toString(), 10);
                break;
            case HELP_PROVINCE:
                addReward(mission, GEMS.toString(), 10);
                break;
        }
    }

    /**
     * Only writes when the name is missing or holds null or 0, so rewards already set on a mission
     * survive repeated setReward calls.
     */
    private void addReward(Mission mission, String name, long value) {
        if (!mission.getRewards().containsKey(name) || mission.getRewards().get(name) == null ||
                mission.getRewards().get(name) == 0)
            mission.addReward(name, value);
    }

    /**
     * Pays out the first completed mission with this type and object. It adds experience and
     * resources, records them in a new lastRewardList, deletes the snapshot, and fires a resource
     * event marked as a mission reward.
     */
    public void pickUpReward(MissionType missionType, String objectType) {
        Mission mission;
        for (int i = 0; i < completeMissions.size(); ++i) {
            mission = completeMissions.get(i);
            if (mission.getMissionType().equals(missionType) && mission.getObjectType().equals(objectType)) {
                // Must be replaced before applyReward, which appends to it with set true.
                lastRewardList = new ArrayList<>();
                PlayerCountry.getInstance().increaseExperience(getExperienceForMission(mission));
                applyReward(mission, true);
                completeMissions.remove(mission);
                updateInterface();
                new MissionsRepository().delete(mission.getMissionId());

                Bundle bundle = new Bundle();
                bundle.putBoolean("isMissionReward", true);
                GameEngineController.onEvent(EventType.FREE_EVERYDAY_RESOURCE, bundle);
                return;
            }
        }
    }

    /**
     * Deletes the first diplomacy challenge from memory and the repository, then asks
     * setChallengeToShow for the next challenge.
     */
    public void removeTutorialMission(){
        Mission mission;
        for (int i = 0; i < challengeMissions.size(); ++i) {
                mission = challengeMissions.get(i);
                if (mission.getMissionType().equals(MissionType.MISSION_DIPLOMACY)) {
                    challengeMissions.remove(mission);
                    new MissionsRepository().delete(mission.getMissionId());
                    break;
                }
        }
        setChallengeToShow();
    }

    /**
     * Pays out every earned achievement of this type that is still active. It then stores 2 for
     * it, the value that loadAchievements reads back as already taken.
     */
    public void pickUpAchievementReward(MissionType missionType) {
        Mission mission;
        for (int i = 0; i < achievementsDone.size(); ++i) {
            mission = achievementsDone.get(i);
            if (mission.getMissionType().equals(missionType) && mission.isActive()) {
                applyReward(mission, false);
                mission.setActive(false);
                AchievementController.getInstance().setLocalAchievementByType(missionType.toString(), 2);

                if (missionsUpdatedListener != null) {
                    missionsUpdatedListener.updateExperience();
                }
            }
        }
    }

    /**
     * True when a COLONIZE mission is among the shown standard missions.
     */
    private boolean isColonizationStandard() {
        for (Mission mission : standardMissionsShown) {
            if (mission.getMissionType().equals(MissionType.COLONIZE)) {
                return true;
            }
        }
        return false;
    }



    // DayChangedEvent

    @Override
    public synchronized void dayChangedEvent(Date date) {
        // Runs once per game day. Inactive standard missions count their cooldown down and may
        // refill a free slot on the same day. A mission at cooldown 1 reaches 0 and can be
        // activated in this same pass.
        for (int i = 0; i < standardMissionsAll.size(); ++i) {
            Mission mission = standardMissionsAll.get(i);

            if (!mission.isActive()) {
                // Loads the resource cache only when it is null, so this is cheap after the first
                // call.
                updateAvailableResources(false);

                if (mission.getCooldown() > 0) {
                    mission.decreaseCooldown();
                    new MissionsRepository().update(mission);
                }

                // Only missions whose cooldown is exactly 0 are reactivated. Ministry missions
                // with -1 never qualify.
                if (standardMissionsShown.size() < DEFAULT_MISSIONS_AMOUNT) {
                    if (mission.getCooldown() == 0) {
                        if (isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                            setStandardMissionActive(mission);
                            updateInterface();
                        }
                    }
                }
            }
        }

        // Challenges count down the same way, but one is activated only while no challenge is
        // active, so at most one is activated in this loop.
        for (int i = 0; i < challengeMissions.size(); ++i) {
            Mission mission = challengeMissions.get(i);
            if (!mission.isActive()) {

                if (mission.getCooldown() > 0) {
                    mission.decreaseCooldown();
                    new MissionsRepository().update(mission);
                }

                if (!isActiveChallenge()) {
                    if (mission.getCooldown() == 0) {
                        if (isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                            setChallengeActive(mission);
                            updateInterface();
                        }
                    }
                }
            }
        }

        // A day tick always notifies the listener, without progress animation.
        if (missionsUpdatedListener != null) {
            missionsUpdatedListener.updateInterface(false);
        }
    }

    /**
     * Fetches the player's fossil availability only when nothing is cached yet, or when a refresh
     * is forced with true.
     */
    private void updateAvailableResources(boolean newResearch) {
        if (availableFossilResources == null || newResearch) {
            this.availableFossilResources = CountriesController.getInstance()
                    .getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);
        }
    }


    // update

    public void updateChallengeAvailability(String objectType) {
        // Activates a challenge if none is active, and deactivates active challenges that became
        // impossible. A null objectType checks the whole pool. The local flag stops the loop from
        // activating a second challenge.
        boolean isActiveChallenge = isActiveChallenge();

        for (int i = 0; i < this.challengeMissions.size(); ++i) {
            Mission mission = this.challengeMissions.get(i);

            if (objectType != null) {
                if (!mission.getObjectType().equals(objectType)) {
                    continue;
                }
            }

            if (!isActiveChallenge) {
                if (!mission.isActive()) {
                    if (mission.getCooldown() == 0) {
                        if (isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                            setChallengeActive(mission);
                            isActiveChallenge = true;
                            updateInterface();
                        }
                    }
                }
            }

            if (mission.isActive()) {
                if (!isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                    setChallengeInactive(mission);
                    updateInterface();
                }
            }
        }
    }

    /**
     * Adds any nonzero amount, including a negative one, to the progress of active missions with
     * this type and object. Each is saved and checked for completion.
     */
    public void updateMission(MissionType missionType, String objectType, double amount) {
        if (amount == 0) {
            return;
        }

        for (int i = 0; i < standardMissionsAll.size(); ++i) {
            Mission mission = standardMissionsAll.get(i);

            if (mission.getMissionType().equals(missionType) &&
                    mission.getObjectType().equals(objectType)) {

                // If a matching mission is inactive, progress is dropped and the scan stops there.
                if (!mission.isActive()) {
                    return;
                }

                mission.setObjectsAmount(mission.getObjectsAmount() + amount);
                new MissionsRepository().update(mission);

                checkMissionForCompletion(mission.getMissionType(), mission.getObjectType(), MISSION_STANDARD);
                // Forge progress changes the forge mission's possibility, which compares the
                // maximum forge count with the task, so availability is re-checked for forge
                // missions.
                if (objectType.equals(ArmyBuildType.FORGE.toString())) {
                    updateMissionsAvailability(objectType);
                }
            }
        }
    }

    /**
     * Refreshes the fossil cache, then activates newly possible missions while slots are free and
     * deactivates shown missions that became impossible. A null objectType checks the whole
     * catalogue.
     */
    public synchronized void updateMissionsAvailability(String objectType) {
        updateAvailableResources(true);

        for (int i = 0; i < this.standardMissionsAll.size(); ++i) {
            Mission mission = this.standardMissionsAll.get(i);

            if (objectType != null) {
                if (!mission.getObjectType().equals(objectType)) {
                    continue;
                }
            }

            if (standardMissionsShown.size() < DEFAULT_MISSIONS_AMOUNT) {
                if (!mission.isActive()) {
                    if (mission.getCooldown() == 0) {
                        if (isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                            setStandardMissionActive(mission);
                            updateInterface();
                        }
                    }
                }
            }

            if (mission.isActive()) {
                if (!isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                    setStandardMissionInactive(mission);
                    updateInterface();
                }
            }
        }
    }

    public void updateAllMissionsAvailability(String objectType) {
        // Standard missions are updated before challenges, over the same object filter.
        updateMissionsAvailability(objectType);
        updateChallengeAvailability(objectType);
    }

    /**
     * Rebuilds both achievement lists from the store. The listener is notified only when it is the
     * achievements fragment. The button animation only runs when progress should show and the
     * current screen is not the 3D map.
     */
    public void updateAchievements(boolean showProgress) {
        achievementsActive.clear();
        achievementsDone.clear();

        loadAchievements();
        if (missionsUpdatedListener != null && missionsUpdatedListener instanceof MissionAchievementsFragment)
            missionsUpdatedListener.updateInterface(showProgress);

        if (GameEngineController.getContext() instanceof BaseActivity) {
            ((BaseActivity)GameEngineController.getContext()).updateMissionsButton();
        }
        if(GameEngineController.getContext() instanceof BaseActivity && !(GameEngineController.getContext() instanceof Map3DActivity) && showProgress){
            ((BaseActivity)GameEngineController.getContext()).startMissionsButtonAnimation();
        }
    }


    // interface updates

    public void setMissionsUpdatedListener(MissionsUpdated missionsUpdatedListener) {
        this.missionsUpdatedListener = missionsUpdatedListener;
    }

    public void resetMissionsUpdatedListener() {
        missionsUpdatedListener = null;
    }

    /**
     * Only the missions or research fragment listeners get a full refresh. The missions button is
     * updated whenever the context is a BaseActivity.
     */
    public void updateInterface() {
        if (missionsUpdatedListener != null) {
            if (missionsUpdatedListener instanceof MissionsFragment
                    || missionsUpdatedListener instanceof MissionResearchFragment) {
                missionsUpdatedListener.updateInterface(true);
            }
        }
        if (GameEngineController.getContext() instanceof BaseActivity) {
            ((BaseActivity)GameEngineController.getContext()).updateMissionsButton();
        }
    }

    /**
     * Drops the shared instance, so the next getInstance rebuilds it from the repository.
     * getController returns null until then.
     */
    public void reset() {
        ourInstance = null;
    }
}
