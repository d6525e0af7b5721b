/*
 * Manages pirate and robber groups on the game map. A single shared instance holds the bandit
 * records loaded from BanditsRepository, mirrors active and defeated ones in a separate on-map
 * list, and saves each change back to storage. createBandits queues a record with a countdown. The
 * daily dayChangedEvent counts it down, and then setBanditsActive picks a free map point, builds
 * the army, and notifies the map and the news; on later days that army grows once a year. Map
 * points come from the movement-line file and are split by key into country centres, pirate points
 * and robber points. Defeat, deletion and country restoration remove or hide records, set per-type
 * cooldowns in EventController, and recompute the pirate and robber influence flags that other
 * code reads.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.graphics.Bitmap;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.BanditsOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Point;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Bandits;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyUnitRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.BanditsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryMapUpdate;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ParserForMovementLines;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper.randomBetween;

/**
 * Holds one shared instance obtained through getInstance; reset drops it so the next call reloads
 * everything from storage.
 */
public class BanditsController implements GameControllerObserver {

    /**
     * Base for bandit ids: generated ids fall between 1001 and 2000, and the same id is the
     * country id under which the bandits' army units are stored and invasions target them.
     */
    public static final int BANDITS_ID_INDICATOR = 1000;
    /**
     * Offset added to a country id in robber point keys: robber points for country 12 are keyed
     * "612_0", "612_1" and so on, and any key prefix of 600 or more is treated as a robber point.
     */
    public static final int ROBBERS_ID_INDICATOR = 600;
    /**
     * Status codes: pending counts days before appearing, active is on the map, defeated stays in
     * the on-map list, and hidden is removed from the map while the record stays in storage.
     */
    public static final int BANDITS_PENDING = 0;
    public static final int BANDITS_ACTIVE = 1;
    public static final int BANDITS_DEFEATED = 2;
    public static final int BANDITS_HIDDEN = 3;
    private static BanditsController ourInstance;
    /**
     * Refilled by each construction from the movement-line points; centre keys are "0" followed by
     * the country id, as in "012" for country 12.
     */
    private static HashMap<String, Point> centerPointsOnMap;
    private static HashMap<String, Point> piratesPointsOnMap;
    private static HashMap<String, Point> robbersPointsOnMap;
    /**
     * Map distance units per travelling day: a point 300 units from the player's centre gives 60
     * travelling days. The same divisor scales the influence radius.
     */
    private int distanceCoefficient = 5;
    private BanditsRepository repository;
    private List<Bandits> banditsList;
    private List<BanditsOnMap> banditsOnMapList;
    /**
     * Maps a warning text to the day changes it has left in the news; dayChangedEvent counts each
     * entry down and removes it.
     */
    private Map<String, Integer> warningMessageList;
    private boolean isPiratesHaveInfluence;
    private boolean isRobbersHaveInfluence;
    /**
     * Point of the most recently activated bandits in this instance; null until one activates.
     */
    private Point lastAddedBanditsPoint;
    /**
     * Round-robin index into the sorted active pirates used by getNextPiratesPoint.
     */
    private int lastChosenPiratesPoint;

    /**
     * Order matters: the on-map list is built from the loaded records, and the point maps are
     * filled before influence is checked. Army units are loaded only for active bandits, looked up
     * by the bandits id under COUNTRY_ID.
     */
    private BanditsController() {
        repository = new BanditsRepository();
        banditsList = repository.listAll();
        if (banditsList == null) {
            banditsList = new ArrayList<>();
        }
        initializeBanditsOnMapList();
        warningMessageList = new HashMap<>();

        centerPointsOnMap = new HashMap<>();
        piratesPointsOnMap = new HashMap<>();
        robbersPointsOnMap = new HashMap<>();
        loadAndSortPoints(new ParserForMovementLines().loadPointsFromTxt());

        ArmyUnitRepository armyUnitRepository = new ArmyUnitRepository();
        for (Bandits bandits : banditsList) {
            if (bandits.getStatus() == BANDITS_ACTIVE) {
                List<ArmyUnit> armyUnits = armyUnitRepository.listAll("COUNTRY_ID", bandits.getBanditsId());
                bandits.setArmyUnits(armyUnits);
            }
        }

        checkIfBanditsHaveInfluence();
    }

    public static BanditsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new BanditsController();
        }
        return ourInstance;
    }

    /**
     * Euclidean distance truncated to int, e.g. (0,0) to (3,4) gives 5; returns 0 if the
     * computation throws.
     */
    private static int getLength(Point a, Point b) {
        try {
            return (int) Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Draws ids between 1001 and 2000 until one matches no record in banditsList, whatever that
     * record's status.
     */
    private int generateUniqueId() {
        int idGenerated;
        do {
            idGenerated = randomBetween(BANDITS_ID_INDICATOR + 1, BANDITS_ID_INDICATOR * 2);
        } while (idNotUnique(idGenerated));

        return idGenerated;
    }

    private boolean idNotUnique(int idGenerated) {
        boolean result = false;
        for (int i = 0; i < banditsList.size(); i++) {
            if (idGenerated == banditsList.get(i).getBanditsId()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Counts pending plus active records of the type. The limit is therefore one for near pirates
     * and robbers, three for far pirates and two for the fraternity; other types are never
     * blocked.
     */
    private boolean isActiveBanditsMaximum(BanditType type) {
        int activeAmount = getPresentBanditsAmountByType(type);
        switch (type) {
            case PIRATES_NEAR:
            case ROBBERS:
                return activeAmount > 0;
            case PIRATES_FAR:
                return activeAmount > 2;
            case PIRATE_FRATERNITY:
                return activeAmount > 1;
            default:
                return false;
        }

    }

    private int getPresentBanditsAmountByType(BanditType type) {
        int amount = 0;
        for (Bandits bandits : banditsList) {
            if (bandits.getType().equals(type)
                    && (bandits.getStatus() == BANDITS_PENDING || bandits.getStatus() == BANDITS_ACTIVE)) {
                amount++;
            }
        }

        return amount;
    }

    /**
     * Random countdown before appearance: up to 180 days for near pirates and up to 360 for far
     * ones. Robbers use the 180 range during their first two calendar years and the fraternity
     * during its first seven, then the 360 range.
     */
    private int getDaysLeft(BanditType type) {
        switch (type) {
            case PIRATES_NEAR:
                return randomBetween(1, 180);
            case PIRATES_FAR:
                return randomBetween(1, 360);
            case ROBBERS:
                if (getYearsPassed() < 2) {
                    return randomBetween(1, 180);
                } else {
                    return randomBetween(1, 360);
                }
            case PIRATE_FRATERNITY:
                if (getYearsPassed() < 7) {
                    return randomBetween(1, 180);
                } else {
                    return randomBetween(1, 360);
                }
        }

        return 0;
    }

    /**
     * Cooldown in days, passed to EventController and used as the lower bound of a pending
     * record's new countdown; 0 for any other type.
     */
    public int getCoolDown(BanditType banditType) {
        switch (banditType) {
            case PIRATES_NEAR:
            case PIRATES_FAR:
            case ROBBERS:
                return 365;
            case PIRATE_FRATERNITY:
                return 400;
        }

        return 0;
    }

    /**
     * Difference of the calendar year fields, not whole years elapsed: a start late in one year
     * and a current date early in the next give 1.
     */
    private int getYearsPassed() {
        Calendar startDate = CalendarController.getInstance().getStartDate();
        return CalendarController.getInstance().getCurrentDate().get(Calendar.YEAR) - startDate.get(Calendar.YEAR);
    }

    /**
     * Returns a free map point for the type. Robbers choose a random player-held country that has
     * robber points, then a random unused point belonging to it.
     */
    private Point getPoint(BanditType type) {
        Point endPoint = new Point();
        if (type.equals(BanditType.ROBBERS)) {
            List<Point> robbersPoints = new ArrayList<>();
            List<Integer> countryId = getAllPlayerCountryIdsAvailableForRobbers();

            if (countryId.size() == 0) {
                return null;
            }

            int selectedCountryId = countryId.get(randomBetween(0, countryId.size() - 1));
            for (HashMap.Entry<String, Point> robbersPoint : robbersPointsOnMap.entrySet()) {
                String key = robbersPoint.getKey();
                // A key such as "612_3" yields prefix 612, which maps back to country 12 once 600
                // is subtracted.
                Integer pointCountryId = Integer.valueOf(key.substring(0, key.indexOf("_")));
                String countryID = String.valueOf(pointCountryId - ROBBERS_ID_INDICATOR);
                if (countryID.equals(String.valueOf(selectedCountryId)) && !isUsedPoint(robbersPoint.getValue())) {
                    robbersPoints.add(robbersPoint.getValue());
                }
            }
            if (robbersPoints.size() == 0) {
                return null;
            }
            endPoint = robbersPoints.get(randomBetween(0, robbersPoints.size() - 1));
        } else {
            // Pirate points are ranked by their distance from the player's own centre point.
            Point countryCenterPoint = centerPointsOnMap.get("0" + PlayerCountry.getInstance().getId());
            List<Point> piratesPoints = new ArrayList<>(piratesPointsOnMap.values());
            List<Point> seaItemPoints = new ArrayList<>();
            List<Point> nonSeaItemPoints = new ArrayList<>();

            // Sorting ascending by truncated distance puts the closest pirate points first.
            Collections.sort(piratesPoints, (a, b) -> getLength(a, countryCenterPoint) - getLength(b, countryCenterPoint));
            for (int i = 0; i < piratesPoints.size(); i++) {
                Point currentPoint = piratesPoints.get(i);
                // The four closest unused points become near candidates. A farther unused point
                // becomes a far candidate only when its neighbours in the ranking are also unused,
                // so new far points usually avoid sitting next to a used one. At index 4 the
                // previous neighbour is not consulted.
                if (i < 4 && !isUsedPoint(currentPoint)) {
                    seaItemPoints.add(currentPoint);
                } else if (!isUsedPoint(currentPoint)) {
                    Point previousPoint = null;
                    if (i > 4) {
                        previousPoint = piratesPoints.get(i - 1);
                    }
                    Point nextPoint = null;
                    if (i < piratesPoints.size() - 1) {
                        nextPoint = piratesPoints.get(i + 1);
                    }

                    if ((previousPoint == null || !isUsedPoint(previousPoint)) && (nextPoint == null || !isUsedPoint(nextPoint))) {
                        nonSeaItemPoints.add(piratesPoints.get(i));
                    }
                }
            }
            // Pirates receive a point from the candidate lists, or null when the list for their
            // type is empty. Robbers return null when the player owns no country that has robber
            // points or when all of those points are in use.
            if (type.equals(BanditType.PIRATES_NEAR) ? seaItemPoints.isEmpty() : nonSeaItemPoints.isEmpty()) {
                return null;
            }
            // Near and far pirates pick uniformly from their own candidate list.
            if (type.equals(BanditType.PIRATES_NEAR)) {
                endPoint = seaItemPoints.get(randomBetween(0, seaItemPoints.size() - 1));
            } else if (type.equals(BanditType.PIRATES_FAR)) {
                endPoint = nonSeaItemPoints.get(randomBetween(0, nonSeaItemPoints.size() - 1));
            } else if (type.equals(BanditType.PIRATE_FRATERNITY)) {
                // PIRATE_FRATERNITY picks among the last five far candidates, or all of them when
                // fewer remain, which are the ones farthest from the player.
                endPoint = nonSeaItemPoints.get(randomBetween(Math.max(0, nonSeaItemPoints.size() - 5), nonSeaItemPoints.size() - 1));
            }
        }

        return endPoint;
    }

    /**
     * Collects the player's country plus each country annexed by it, keeping those that have a
     * "_0" point in the robber map; for example, country 12 is kept when "612_0" exists.
     */
    private List<Integer> getAllPlayerCountryIdsAvailableForRobbers() {
        List<Integer> result = new ArrayList<>();
        List<Integer> allPlayerCountriesIds = new ArrayList<>();

        allPlayerCountriesIds.add(PlayerCountry.getInstance().getId());
        for (AnnexedCountry annexedCountry : AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId())) {
            allPlayerCountriesIds.add(annexedCountry.getCountryId());
        }

        for (Integer countryId : allPlayerCountriesIds) {
            String correspondingRobberCountryName = String.valueOf(countryId + ROBBERS_ID_INDICATOR);
            if (robbersPointsOnMap.containsKey(correspondingRobberCountryName + "_0")) {
                result.add(countryId);
            }
        }

        return result;
    }

    /**
     * Only active bandits enter the on-map list here; defeated ones reach it only when the list is
     * rebuilt at construction.
     */
    private void addBanditsOnMap(Bandits bandits) {
        if (bandits.getStatus() == BANDITS_ACTIVE) {
            banditsOnMapList.add(new BanditsOnMap(bandits.getBanditsId(), bandits.getStatus(), bandits.getType(), bandits.getPoint()));
        }
    }

    /**
     * Returns true when the bandits appeared. With no free point they stay pending and get a new
     * countdown of the cooldown plus a random extra, e.g. 365 to about 545 days for near pirates.
     * dayChangedEvent uses the returned flag to decide whether to save the record.
     */
    private boolean setBanditsActive(Bandits bandits) {
        boolean isActiveStatus = true;
        Point endPoint = getPoint(bandits.getType());
        if (endPoint == null) {
            bandits.setStatus(BANDITS_PENDING);
            int coolDown = getCoolDown(bandits.getType());
            bandits.setDaysLeft(randomBetween(coolDown, coolDown + getDaysLeft(bandits.getType())));
            isActiveStatus = false;
        } else {
            // Travelling days are the distance from the player's centre divided by
            // distanceCoefficient, so nearer bandits arrive sooner.
            Point countryCenterPoint = centerPointsOnMap.get("0" + PlayerCountry.getInstance().getId());

            bandits.setStatus(BANDITS_ACTIVE);
            bandits.setPoint(endPoint);
            bandits.setTravellingDays(getLength(bandits.getPoint(), countryCenterPoint) / distanceCoefficient);
            lastAddedBanditsPoint = endPoint;

            // The army is attached to the record, and the on-map list and influence flags are
            // updated before the army is saved and the map view and activity are told. Those
            // callbacks therefore already see the new state.
            List<ArmyUnit> armyUnits = createArmyUnits(bandits.getType(), bandits.getBanditsId());
            bandits.setArmyUnits(armyUnits);
            addBanditsOnMap(bandits);
            checkIfBanditsHaveInfluence();
            new ArmyUnitRepository().saveAll(armyUnits);
            // Only a context implementing CountryMapUpdate draws the bandits; the activity
            // notification after it requires the context to be a BaseActivity.
            Context context = GameEngineController.getContext();
            if (context instanceof CountryMapUpdate) {
                ((CountryMapUpdate) context).addBanditsOnMap(bandits.getBanditsId());
            }

            ((BaseActivity) GameEngineController.getContext()).notifyBanditsHaveAppeared(bandits.getType());
            TimerController.getInstance().startBanditNotification();
            // The text is the key, so a second appearance of the same kind resets the counter to
            // 3. Counting down 3, 2, 1, 0, the entry is removed on the fourth day change.
            warningMessageList.put(getWarningMessageByType(bandits.getType()), 3);
            MissionsController.getInstance().updateChallengeAvailability(null);
        }

        return isActiveStatus;
    }

    /**
     * Sizes a one-unit army from the player's forces. Near and far pirates get the player's
     * warship count shifted down or up by 5 to 30 percent: 1000 warships at 20 percent gives 800
     * or 1200.
     */
    private List<ArmyUnit> createArmyUnits(BanditType type, int banditsId) {
        List<ArmyUnit> armyUnits = new ArrayList<>();
        ArmyUnitFactory armyUnitFactory = new ArmyUnitFactory();
        long armyUnitAmount;
        long minAmount = getMinArmyUnitAmount(type);
        long strongestUnitAmount;
        if (type.equals(BanditType.PIRATES_NEAR) || type.equals(BanditType.PIRATES_FAR)) {
            double probability = randomBetween(5, 30);
            probability /= 100;
            // Draws below 50 shrink the fleet, and the rest grow it.
            int upOrDown = randomBetween(1, 100);
            strongestUnitAmount = Long.valueOf(PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.WARSHIP).getAmount());
            if (upOrDown < 50) {
                armyUnitAmount = strongestUnitAmount - (long) (strongestUnitAmount * probability);
            } else {
                armyUnitAmount = strongestUnitAmount + (long) (strongestUnitAmount * probability);
            }
            // Each branch raises its result to the type's floor from getMinArmyUnitAmount.
            if (armyUnitAmount < minAmount) {
                armyUnitAmount = minAmount;
            }
            armyUnits.add(armyUnitFactory.buildUnit(ArmyUnitType.WARSHIP, String.valueOf(armyUnitAmount), banditsId));
        } else if (type.equals(BanditType.PIRATE_FRATERNITY)) {
            // The fraternity adds 100 to 1000 percent to the player's warships: 1000 warships
            // become between 2000 and 11000.
            double probability = randomBetween(100, 1000);
            probability /= 100;
            strongestUnitAmount = Long.valueOf(PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.WARSHIP).getAmount());
            armyUnitAmount = strongestUnitAmount + (long) (strongestUnitAmount * probability);
            if (armyUnitAmount < minAmount) {
                armyUnitAmount = minAmount;
            }
            armyUnits.add(armyUnitFactory.buildUnit(ArmyUnitType.WARSHIP, String.valueOf(armyUnitAmount), banditsId));
        } else {
            // Robbers take 10 to 20 percent of the player's total military potential, expressed as
            // swordsmen by dividing by the default swordsman strength. For example, potential
            // 100000 with a draw of 85 gives 15000 divided by that strength.
            double probability = (double) randomBetween(80, 90);
            long playerStrength = PlayerCountry.getInstance().getMilitaryTotalPotential().intValue();
            armyUnitAmount = (long) ((playerStrength * ((100 - probability) / 100))
                    / ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SWORDSMAN));
            if (armyUnitAmount < minAmount) {
                armyUnitAmount = minAmount;
            }
            armyUnits.add(armyUnitFactory.buildUnit(ArmyUnitType.SWORDSMAN, String.valueOf(armyUnitAmount), banditsId));
        }

        return armyUnits;
    }

    /**
     * Floors: 500 for the fraternity, 50 for robbers, and 100 for either pirate type.
     */
    private int getMinArmyUnitAmount(BanditType type) {
        if (type.equals(BanditType.PIRATE_FRATERNITY)) {
            return 500;
        } else if (type.equals(BanditType.ROBBERS)) {
            return 50;
        }

        return 100;
    }

    private void increaseArmy(List<ArmyUnit> armyUnits, BanditType banditType, int years) {
        for (ArmyUnit armyUnit : armyUnits) {
            armyUnit.setAmount(increaseArmyUnit(banditType, Long.valueOf(armyUnit.getAmount()), years));
        }
    }

    /**
     * The growth rate depends only on the years count: 5 percent through year 30, 3 percent
     * through year 100, 1 percent afterwards, and none at year 0. Fractions are dropped, so 1000
     * at year 2 becomes 1050, while 15 stays 15.
     */
    private String increaseArmyUnit(BanditType type, long amount, int years) {
        long resultAmount;
        double difference;
        if (years == 0) {
            difference = 0;
        } else if (years > 0 && years <= 30) {
            difference = amount * 0.05;
        } else if (years > 30 && years <= 100) {
            difference = amount * 0.03;
        } else {
            difference = amount * 0.01;
        }
        resultAmount = amount + (long) difference;

        return String.valueOf(resultAmount);
    }

    /**
     * Active and defeated bandits are both listed, so defeated ones remain visible after a reload;
     * pending and hidden ones are not.
     */
    private void initializeBanditsOnMapList() {
        banditsOnMapList = new ArrayList<>();
        for (Bandits bandits : banditsList) {
            if (bandits.getStatus() == BANDITS_ACTIVE || bandits.getStatus() == BANDITS_DEFEATED) {
                banditsOnMapList.add(new BanditsOnMap(bandits.getBanditsId(), bandits.getStatus(), bandits.getType(), bandits.getPoint()));
            }
        }
    }

    /**
     * Keys with an underscore are routed by the number before it: below 600 to pirate points, 600
     * or more to robber points. Keys without an underscore that start with "0" are country
     * centres, and all other keys are ignored. A non-numeric prefix makes Integer.valueOf throw.
     */
    private void loadAndSortPoints(HashMap<String, Point> movementLinesPoints) {
        for (HashMap.Entry<String, Point> movementLinePoint : movementLinesPoints.entrySet()) {
            int index = movementLinePoint.getKey().indexOf("0");
            if (movementLinePoint.getKey().contains("_")) {
                Integer pointCountryId = Integer.valueOf(movementLinePoint.getKey().substring(0, movementLinePoint.getKey().indexOf("_")));
                if (pointCountryId < ROBBERS_ID_INDICATOR) {
                    piratesPointsOnMap.put(movementLinePoint.getKey(), movementLinePoint.getValue());
                } else {
                    robbersPointsOnMap.put(movementLinePoint.getKey(), movementLinePoint.getValue());
                }
            } else if (index == 0) {
                centerPointsOnMap.put(movementLinePoint.getKey(), movementLinePoint.getValue());
            }
        }
    }

    /**
     * A point counts as used when an active or defeated record sits on the same coordinates, so
     * pending and hidden bandits do not hold their points.
     */
    private synchronized boolean isUsedPoint(Point point) {
        for (Bandits bandits : banditsList) {
            if ((bandits.getStatus() == BANDITS_ACTIVE || bandits.getStatus() == BANDITS_DEFEATED)
                    && bandits.getPoint().x == point.x && bandits.getPoint().y == point.y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns silently when the type's limit of pending plus active records is reached. Otherwise
     * it stores a record whose countdown later drives its appearance in dayChangedEvent.
     */
    public synchronized void createBandits(BanditType type) {
        if (isActiveBanditsMaximum(type)) {
            return;
        }

        int daysLeft = getDaysLeft(type);
        Bandits bandits = new Bandits(generateUniqueId(), type, daysLeft);
        banditsList.add(bandits);
        repository.save(bandits);
    }

    /**
     * Near pirates and robbers always start their cooldown. Far pirates start it only when three
     * or more of them are not yet defeated, and the fraternity when two or more are; this record
     * still counts, because its status changes afterwards.
     */
    public void defeatBandits(int banditsId) {
        Bandits bandits = getBanditsById(banditsId);
        if (bandits.getType().equals(BanditType.PIRATES_NEAR) || bandits.getType().equals(BanditType.ROBBERS)) {
            setBanditsCoolDownByType(bandits.getType());
        } else if (bandits.getType().equals(BanditType.PIRATES_FAR) && getBanditsAmountByType(bandits.getType()) >= 3) {
            setBanditsCoolDownByType(bandits.getType());
        } else if (bandits.getType().equals(BanditType.PIRATE_FRATERNITY) && getBanditsAmountByType(bandits.getType()) >= 2) {
            setBanditsCoolDownByType(bandits.getType());
        }
        // The status is changed in both the record and its on-map entry so the map keeps showing
        // it as defeated, and the record is then persisted.
        bandits.setStatus(BANDITS_DEFEATED);
        getBanditsOnMapById(banditsId).setStatus(BANDITS_DEFEATED);
        repository.update(bandits);
        Context context = GameEngineController.getContext();
        if (context instanceof CountryMapUpdate) {
            ((CountryMapUpdate) context).changeBanditsStatus(banditsId, BANDITS_DEFEATED);
        }

        // Influence is recomputed after the status change so the defeated bandits no longer count.
        checkIfBanditsHaveInfluence();
        MissionsController.getInstance().checkBanditsMissionForCompletion(bandits.getType());
    }

    private void setBanditsCoolDownByType(BanditType type) {
        switch (type) {
            case PIRATES_NEAR:
                EventController.getInstance().setPiratesNearPlayerCoolDown(getCoolDown(type));
                break;
            case PIRATES_FAR:
                EventController.getInstance().setPiratesFarFromPlayerCoolDown(getCoolDown(type));
                break;
            case ROBBERS:
                EventController.getInstance().setRobbersCoolDown(getCoolDown(type));
                break;
            case PIRATE_FRATERNITY:
                EventController.getInstance().setPirateFraternityCoolDown(getCoolDown(type));
                break;
        }
    }

    /**
     * Hands back each invasion whose target id equals this bandits id to InvasionController.
     */
    private void returnAllInvasionsOnBandits(int banditsId) {
        for (Invasion invasion : InvasionController.getInstance().getInvasions()) {
            if (invasion.getTargetCountryId() == banditsId) {
                InvasionController.getInstance().returnInvasionOnBandits(invasion);
            }
        }
    }

    /**
     * Robbers are matched to the restored country through their point id prefix minus 600. Ids are
     * gathered first because deleteBandits removes entries from banditsList, which would break a
     * loop over it.
     */
    public void removeRobbersOnRestoredCountry(int countryWasRestoredId) {
        List<Integer> robbersIds = new ArrayList<>();
        for (Bandits bandits : banditsList) {
            if (bandits.getType().equals(BanditType.ROBBERS) && bandits.getStatus() != BANDITS_PENDING) {
                String pointId = bandits.getPoint().pointId;
                Integer robbersCountryId = Integer.valueOf(pointId.substring(0, pointId.indexOf("_")));
                int originalCountryId = robbersCountryId - BanditsController.ROBBERS_ID_INDICATOR;
                if (originalCountryId == countryWasRestoredId) {
                    robbersIds.add(bandits.getBanditsId());
                }
            }
        }

        for (Integer robbersId : robbersIds) {
            // Robbers under invasion are hidden instead of deleted. They are removed from the map
            // and kept in storage, their cooldown starts only if an invasion is an attack, and the
            // invasions are returned. Robbers with no invasion get their cooldown and are deleted
            // along with their army.
            List<Invasion> invasionsOnRobbers = InvasionController.getInstance().getInvasionsOnCountry(robbersId);
            if (invasionsOnRobbers.size() > 0) {
                deleteBanditsOnMap(getBanditsOnMapById(robbersId));
                Bandits bandits = getBanditsById(robbersId);
                bandits.setStatus(BANDITS_HIDDEN);
                repository.update(bandits);
                boolean isAttack = false;
                for (Invasion invasion : invasionsOnRobbers) {
                    if (invasion.getIsAttack() == 1) {
                        isAttack = true;
                    }
                }
                if (isAttack) {
                    setBanditsCoolDownByType(bandits.getType());
                }
                returnAllInvasionsOnBandits(robbersId);
            } else {
                setBanditsCoolDownByType(getBanditsById(robbersId).getType());
                deleteBandits(robbersId);
            }
        }
        checkIfBanditsHaveInfluence();
    }

    /**
     * Either part may be absent. The map entry and view are cleared if present, and if the record
     * exists, it, its storage row and its army units stored under the bandits id are deleted.
     */
    public void deleteBandits(int banditsId) {
        Bandits bandits = getBanditsById(banditsId);
        BanditsOnMap banditsOnMap = getBanditsOnMapById(banditsId);
        if (banditsOnMap != null) {
            deleteBanditsOnMap(banditsOnMap);
        }
        if (bandits != null) {
            banditsList.remove(bandits);
            new BanditsRepository().delete(banditsId);
            new ArmyUnitRepository().delete(banditsId);
        }
    }

    private void deleteBanditsOnMap(BanditsOnMap banditsOnMap) {
        Context context = GameEngineController.getContext();
        if (context instanceof CountryMapUpdate) {
            ((CountryMapUpdate) context).deleteBanditsFromMap(banditsOnMap.getBanditsId());
        }

        banditsOnMapList.remove(banditsOnMap);
    }

    /**
     * Counts each non-defeated record of the type, including pending and hidden ones;
     * defeatBandits uses this count for its cooldown thresholds.
     */
    public int getBanditsAmountByType(BanditType type) {
        int amount = 0;
        for (Bandits bandits : banditsList) {
            if (bandits.getStatus() != BANDITS_DEFEATED && bandits.getType().equals(type)) {
                amount++;
            }
        }

        return amount;
    }

    /**
     * Counts only bandits currently on the map as active.
     */
    public int getActiveBanditsAmountByType(BanditType type) {
        int amount = 0;
        for (Bandits bandits : banditsList) {
            if (bandits.getStatus() == BANDITS_ACTIVE && bandits.getType().equals(type)) {
                amount++;
            }
        }

        return amount;
    }

    /**
     * Sums amount times strength over the matching record's units, truncating each product to
     * long. The fraternity reports zero until the player has suffered casualties against it.
     */
    public BigInteger getBanditsPotential(BanditType type, int banditsId) {
        BigInteger totalPotential = BigInteger.ZERO;
        for (Bandits bandits : banditsList) {
            if (bandits.getBanditsId() == banditsId) {
                if (type.equals(BanditType.PIRATE_FRATERNITY) && !isPlayerAttackedBandits(bandits)) {
                    break;
                } else {
                    for (ArmyUnit armyUnit : bandits.getArmyUnits()) {
                        long amount = Long.parseLong(armyUnit.getAmount());
                        double strength = armyUnit.getStrength();
                        totalPotential = totalPotential.add(BigInteger.valueOf((long) (amount * strength)));
                    }
                }
            }
        }

        return totalPotential;
    }

    /**
     * True when any unit type has a positive casualty count.
     */
    private boolean isPlayerAttackedBandits(Bandits bandits) {
        Map<ArmyUnitType, Long> armyUnitsPlayerCasualties = bandits.getArmyUnitsPlayerCasualties();
        for (Map.Entry<ArmyUnitType, Long> armyUnitPlayerCasualties : armyUnitsPlayerCasualties.entrySet()) {
            if (armyUnitPlayerCasualties.getValue() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Daily step. A pending record counts down, while an active record counts its days up.
     * Whenever that count is a multiple of 365, the army grows using the number of whole years,
     * e.g. day 730 applies the two-year rate.
     */
    @Override
    public synchronized void dayChangedEvent(Date date) {
        for (int i = 0; i < banditsList.size(); i++) {
            Bandits bandits = banditsList.get(i);
            boolean isBanditsUpdated = false;
            if (bandits.getStatus() == BANDITS_PENDING && bandits.getDaysLeft() > 0) {
                bandits.decreaseDays();
                isBanditsUpdated = true;
            }
            // This is checked after the decrement, so a record reaching zero tries to appear on
            // that same day; a failed appearance gives it a fresh countdown.
            if (bandits.getStatus() == BANDITS_PENDING && bandits.getDaysLeft() <= 0) {
                isBanditsUpdated = setBanditsActive(bandits);
            } else if (bandits.getStatus() == BANDITS_ACTIVE) {
                bandits.increaseDays();
                int yearsPassed = bandits.getDaysLeft() / 365;
                if (bandits.getDaysLeft() % 365 == 0) {
                    increaseArmy(bandits.getArmyUnits(), bandits.getType(), yearsPassed);
                }
                isBanditsUpdated = true;
            }
            if (isBanditsUpdated) {
                repository.update(bandits);
            }
        }

        // When an entry has reached zero, it removes the top news message, clears
        // BaseActivity.isBandit and is removed; other entries are decremented. Replacing the value
        // of an existing HashMap key is not a structural change, so the iterator stays valid.
        Iterator<Map.Entry<String, Integer>> iterator = warningMessageList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> warningMessages = iterator.next();
            if (warningMessages.getValue() == 0) {
                NewsController.getInstance().removeTopMessage();
                BaseActivity.isBandit = false;
                iterator.remove();
            }
            if (warningMessages.getValue() > 0) {
                warningMessageList.put(warningMessages.getKey(), warningMessages.getValue() - 1);
            }
        }
    }

    /**
     * Linear search; null when no record has the id.
     */
    public Bandits getBanditsById(int banditsId) {
        for (Bandits bandits : banditsList) {
            if (bandits.getBanditsId() == banditsId) {
                return bandits;
            }
        }
        return null;
    }

    /**
     * Near and far pirates share one title.
     */
    public String getBanditsNameByType(BanditType type) {
        switch (type) {
            case PIRATE_FRATERNITY:
                return GameEngineController.getContext().getString(R.string.bandits_title_pirates_fraternity);
            case ROBBERS:
                return GameEngineController.getContext().getString(R.string.bandits_title_robbers);
            default:
                return GameEngineController.getContext().getString(R.string.bandits_title_pirates);
        }
    }

    /**
     * The returned text is also the key into warningMessageList, so near and far pirates share one
     * warning counter.
     */
    public String getWarningMessageByType(BanditType type) {
        switch (type) {
            case PIRATES_NEAR:
            case PIRATES_FAR:
                return GameEngineController.getContext().getString(R.string.bandits_warning_pirates_appearance);
            case ROBBERS:
                return GameEngineController.getContext().getString(R.string.bandits_warning_robbers_appearance);
            case PIRATE_FRATERNITY:
                return GameEngineController.getContext().getString(R.string.bandits_warning_pirates_fraternity_appearance);
        }

        return null;
    }

    public BanditsOnMap getBanditsOnMapById(int banditsId) {
        for (BanditsOnMap bandits : banditsOnMapList) {
            if (bandits.getBanditsId() == banditsId) {
                return bandits;
            }
        }
        return null;
    }

    /**
     * Null when no record has the id.
     */
    public Bitmap getBanditsEmblemById(int banditsId) {
        Bandits bandits = getBanditsById(banditsId);
        if (bandits == null) {
            return null;
        }

        return getEmblemBitmapByType(bandits.getType());
    }

    public synchronized boolean isRobbersHaveInfluence() {
        return isRobbersHaveInfluence;
    }

    /**
     * Both flags are cleared and then set again from the records, so they match the current list
     * only after this runs.
     */
    public void checkIfBanditsHaveInfluence() {
        isPiratesHaveInfluence = false;
        isRobbersHaveInfluence = false;
        for (int i = 0; i < banditsList.size(); i++) {
            checkIfSpecificBanditsHaveInfluence(banditsList.get(i));
        }
    }

    /**
     * Active robbers always exert influence. Active pirates do when the player has sea access and
     * they lie within 60 travelling days of the player's centre or an annexed country's centre,
     * which with integer division means at most 304 distance units. Besides returning the result,
     * this sets the shared flags.
     */
    public boolean checkIfSpecificBanditsHaveInfluence(Bandits bandits) {
        if (bandits.getStatus() == BANDITS_ACTIVE) {
            if ((bandits.getType().equals(BanditType.PIRATES_NEAR) || bandits.getType().equals(BanditType.PIRATES_FAR))) {
                if (!PlayerCountry.getInstance().isSeaAccess()) {
                    isPiratesHaveInfluence = false;
                } else {
                    List<Point> playerCountryPoints = new ArrayList<>();
                    playerCountryPoints.add(centerPointsOnMap.get("0" + PlayerCountry.getInstance().getId()));
                    List<AnnexedCountry> annexedCountries = new ArrayList<>(AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId()));
                    for (AnnexedCountry annexedCountry : annexedCountries) {
                        playerCountryPoints.add(centerPointsOnMap.get("0" + annexedCountry.getCountryId()));
                    }
                    for (Point point : playerCountryPoints) {
                        int length = getLength(bandits.getPoint(), point) / distanceCoefficient;
                        if (length <= 60) {
                            isPiratesHaveInfluence = true;
                            return true;
                        }
                    }
                }
            } else if (bandits.getType().equals(BanditType.ROBBERS)) {
                isRobbersHaveInfluence = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to the point of an active record of the type when none has appeared in this
     * instance.
     */
    public Point getLastBanditsPoint(BanditType type) {
        if (lastAddedBanditsPoint != null) {
            return lastAddedBanditsPoint;
        } else {
            return getCenterPointOnMapByType(type);
        }
    }

    /**
     * Returns the point of the first active record of the type, treating near and far pirates as
     * interchangeable; null when there is none.
     */
    public Point getCenterPointOnMapByType(BanditType type) {
        for (Bandits bandits : banditsList) {
            if (bandits.getStatus() == BANDITS_ACTIVE) {
                if (bandits.getType().equals(type)) {
                    return bandits.getPoint();
                } else if (type.equals(BanditType.PIRATES_NEAR) || type.equals(BanditType.PIRATES_FAR)) {
                    if (bandits.getType().equals(BanditType.PIRATES_NEAR) || bandits.getType().equals(BanditType.PIRATES_FAR)) {
                        return bandits.getPoint();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Near and far pirates are interchangeable here too. Each check also updates the influence
     * flags as a side effect.
     */
    public Point getBanditsWithInfluencePoint(BanditType piratesType) {
        for (Bandits bandits : banditsList) {
            if ((piratesType.equals(BanditType.PIRATES_NEAR) || piratesType.equals(BanditType.PIRATES_FAR))
                    && (bandits.getType().equals(BanditType.PIRATES_NEAR) || bandits.getType().equals(BanditType.PIRATES_FAR))
                    && checkIfSpecificBanditsHaveInfluence(bandits)) {
                return bandits.getPoint();
            }
            if (bandits.getType().equals(piratesType) && checkIfSpecificBanditsHaveInfluence(bandits)) {
                return bandits.getPoint();
            }
        }
        return null;
    }

    /**
     * Cycles through active non-robber bandits ordered by travelling days, shortest first. Each
     * call returns the next one and wraps to the first after the last. The order is rebuilt on
     * each call, so changes to the list shift which bandits come next.
     */
    public Point getNextPiratesPoint() {
        List<Bandits> piratesBandits = new ArrayList<>();
        for (Bandits bandits : banditsList) {
            if (!bandits.getType().equals(BanditType.ROBBERS) && bandits.getStatus() == BANDITS_ACTIVE) {
                piratesBandits.add(bandits);
            }
        }
        Collections.sort(piratesBandits, (a, b) -> a.getTravellingDays() - b.getTravellingDays());
        if (lastChosenPiratesPoint >= piratesBandits.size()) {
            resetLastChosenPoint();
        }
        Bandits bandits = piratesBandits.get(lastChosenPiratesPoint++);

        return bandits.getPoint();
    }

    public List<Bandits> getBanditsList() {
        return banditsList;
    }

    public boolean isActivePiratesAmountNotNull() {
        for (Bandits bandits : banditsList) {
            if (!bandits.getType().equals(BanditType.ROBBERS) && bandits.getStatus() == BANDITS_ACTIVE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Makes the next getNextPiratesPoint call start from the pirates with the fewest travelling
     * days.
     */
    public void resetLastChosenPoint() {
        lastChosenPiratesPoint = 0;
    }

    public synchronized boolean isPiratesHaveInfluence() {
        return isPiratesHaveInfluence;
    }

    /**
     * Returns the live list itself, as getBanditsList does.
     */
    public List<BanditsOnMap> getBanditsOnMapList() {
        return banditsOnMapList;
    }

    /**
     * Near and far pirates share one emblem; other types give null.
     */
    public Bitmap getEmblemBitmapByType(BanditType type) {
        DisplayMetricsHelper displayMetricsHelper = GameEngineController.getDisplayMetrics();
        switch (type) {
            case ROBBERS:
                return displayMetricsHelper.getBitmap("emblem_robbers");
            case PIRATE_FRATERNITY:
                return displayMetricsHelper.getBitmap("emblem_pirate_fraternity");
            case PIRATES_NEAR:
            case PIRATES_FAR:
                return displayMetricsHelper.getBitmap("emblem_pirates");
        }

        return null;
    }

    /**
     * Only the instance reference is cleared; the next getInstance rebuilds state from storage and
     * refills the static point maps.
     */
    public void reset() {
		ourInstance = null;
	}

}
