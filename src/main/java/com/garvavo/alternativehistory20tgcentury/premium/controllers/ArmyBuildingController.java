/*
 * Keeps the player country's queue of army buildings under construction, advances it each game day
 * and totals the electricity used by finished buildings. A single lazily created instance loads
 * the country's queue items from QueueItemRepository and sums the energy cost of the buildings it
 * already has. addBuildingToQueue creates or extends an item per building type, and
 * dayChangedEvent counts its days down, calling buildBuilding each time one building's share of
 * time has passed. changeDaysLeft rescales remaining time after a speed coefficient changes, and
 * reset drops the instance so the next getInstance reloads everything.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.QueueItemType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftBuildFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.QueueItemRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArmyBuildingController implements GameControllerObserver {

    /**
     * Null until the first getInstance call and again after reset.
     */
    private static ArmyBuildingController ourInstance;

    /**
     * Items whose amount reaches zero stay in this list rather than being removed, so later
     * lookups by type find them again.
     */
    private List<ArmyBuildingQueueItem> armyBuildingQueueItems;
    private QueueItemRepository repository = new QueueItemRepository();
    /**
     * Running total of amount times per-building energy cost, raised in the constructor and in
     * buildBuilding; nothing in this class lowers it.
     */
    private double electricityConsumption;

    /**
     * PlayerCountry must already be loaded, since both the country id and its existing buildings
     * are read from it here.
     */
    private ArmyBuildingController(int countryId) {
        armyBuildingQueueItems = (List<ArmyBuildingQueueItem>) repository.listAll("COUNTRY_ID", countryId, QueueItemType.ARMY_BUILDING);
        if (armyBuildingQueueItems == null) {
            armyBuildingQueueItems = new ArrayList<>();
        }
        for (ArmyBuilding armyBuilding : PlayerCountry.getInstance().getArmyBuildings()) {
            electricityConsumption += armyBuilding.getAmount() * ArmyBuildFactory.costBuild(armyBuilding.getType()).getEnergy();
        }
    }

    public static ArmyBuildingController getInstance() {
        if (ourInstance == null) {
            ourInstance = new ArmyBuildingController(PlayerCountry.getInstance().getId());
        }
        return ourInstance;
    }

    /**
     * Returns the first item of the given type, or null when none exists; addBuildingToQueue
     * relies on this to merge into one item per type.
     */
    private ArmyBuildingQueueItem getBuildingByType(ArmyBuildType armyBuildType) {
        ArmyBuildingQueueItem currentArmyBuildingQueueItem = null;
        for (ArmyBuildingQueueItem armyBuildingQueueItem : armyBuildingQueueItems) {
            if (armyBuildingQueueItem.getType().equals(armyBuildType)) {
                currentArmyBuildingQueueItem = armyBuildingQueueItem;
                break;
            }
        }
        return currentArmyBuildingQueueItem;
    }

    public void addBuildingToQueue(ArmyBuildType armyBuildType, BigInteger amount) {
        ArmyBuildingQueueItem armyBuildingQueueItem = getBuildingByType(armyBuildType);
        // calculateDays never returns less than the amount, so a result below one is only reached
        // for an amount of zero, which still gets one day.
        BigDecimal days = calculateDays(armyBuildType, amount);
        BigInteger daysLeft;
        if (days.compareTo(BigDecimal.ONE) < 0) {
            daysLeft = BigInteger.ONE;
        } else {
            // Rounds half up to whole days, for example 7.5 becomes 8 and 7.4 becomes 7.
            daysLeft = days.setScale(0, BigDecimal.ROUND_HALF_UP).toBigInteger();
        }
        if (armyBuildingQueueItem == null) {
            armyBuildingQueueItem = new ArmyBuildingQueueItem(armyBuildType, amount, daysLeft,
                    PlayerCountry.getInstance().getId());
            repository.save(armyBuildingQueueItem, QueueItemType.ARMY_BUILDING);

            armyBuildingQueueItems.add(armyBuildingQueueItem);
        } else {
            // A second order for the same type adds its amount and its separately calculated days
            // to the existing item instead of queuing a new one.
            armyBuildingQueueItem.setAmount(armyBuildingQueueItem.getAmount().add(amount));
            armyBuildingQueueItem.setDaysLeft(armyBuildingQueueItem.getDaysLeft().add(daysLeft));
            new DatabaseRepositoryImpl().update(armyBuildingQueueItem);
        }
    }

    /**
     * Adds count finished buildings of the type to the player country, raises electricity use by
     * their energy cost and persists the building record.
     */
    public void buildBuilding(ArmyBuildType armyBuildType, long count) {
        PlayerCountry countrySkeleton = PlayerCountry.getInstance();
        ArmyBuilding armyBuilding = countrySkeleton.getArmyBuildingByType(armyBuildType);

        armyBuilding.addBuildings(count);

        electricityConsumption += count * ArmyBuildFactory.costBuild(armyBuildType).getEnergy();

        new ArmyBuildingRepository().update(armyBuilding);
    }

    // Build time is shortened by the officers' build speed bonus, but never below one day per building
    public BigDecimal calculateDays(ArmyBuildType armyBuildType, BigInteger amount) {
        // Total base time is amount times the per-building time, for example 3 buildings at 10
        // days give 30.
        BigDecimal days = new BigDecimal(amount).multiply(BigDecimal.valueOf(ArmyBuildFactory.costBuild(armyBuildType).getTime()));
        OfficersController officersController = OfficersController.getInstance();
        final BigDecimal one = BigDecimal.ONE;
        BigDecimal decrease = new BigDecimal(days.toString());
        // The reduction is days times (coefficient minus one): with a coefficient of 1.2, 30 days
        // lose 6 and become 24.0; with 1.0 nothing changes.
        BigDecimal bigDecimal = decrease.multiply(officersController.getBuildSpeedCoeff().subtract(one));
        // Kept to one decimal place, rounded half up.
        days = decrease.subtract(bigDecimal).setScale(1, BigDecimal.ROUND_HALF_UP);

        BigDecimal newAmount = new BigDecimal(amount);
        // With a coefficient of 2.0 the 30 days would drop to 0, so the result is raised to the
        // amount, here 3.
        if (days.compareTo(newAmount) <= 0) {
            return newAmount;
        }
        return days;
    }

    /**
     * Shrinks each item's remaining days by daysLeft times (coefficient minus one), rounded up: 20
     * days at 1.1 lose 2 and become 18; a coefficient below one gives a negative decrease and adds
     * days.
     */
    public void changeDaysLeft(BigDecimal bigDecimal) {
        for (ArmyBuildingQueueItem item : armyBuildingQueueItems) {
            // Items with nothing left to build are skipped.
            if (item.getAmount().equals(BigInteger.ZERO)) {
                continue;
            }
            // Truncated to whole days, so 24.5 becomes 24; used below as the upper bound.
            BigInteger days = calculateDays(item.getType(), item.getAmount()).toBigInteger();
            BigInteger decrease = new BigDecimal(item.getDaysLeft())
                    .multiply((bigDecimal.subtract(BigDecimal.ONE)))
                    .setScale(0, BigDecimal.ROUND_UP)
                    .toBigInteger();
            BigInteger daysLeft = item.getDaysLeft().subtract(decrease);

            // Never fewer days left than buildings remaining, matching the one-day-per-building
            // floor of calculateDays.
            if (daysLeft.compareTo(item.getAmount()) < 0) {
                daysLeft = item.getAmount();
            }

            // Also never exceed a fresh calculation for the full amount. This keeps progress
            // already made, capping days left at the time the current coefficients give for the
            // full amount.
            if (daysLeft.compareTo(days) > 0) {
                daysLeft = days;
            }

            item.setDaysLeft(daysLeft);
        }
    }

    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        // Walks the list from the end to the start; synchronized so two day events do not update
        // the same items at once.
        for (int index = armyBuildingQueueItems.size() - 1; index >= 0; index--) {
            ArmyBuildingQueueItem armyBuildingQueueItem = armyBuildingQueueItems.get(index);
            // Items with no buildings and no days left are finished and need no work.
            if (armyBuildingQueueItem.getAmount().equals(BigInteger.ZERO) && armyBuildingQueueItem.getDaysLeft().equals(BigInteger.ZERO)) {
                continue;
            }

            // A cleared order that still shows days left has them zeroed and its update queued for
            // the database.
            if (armyBuildingQueueItem.getAmount().equals(BigInteger.ZERO)
                    && !armyBuildingQueueItem.getDaysLeft().equals(BigInteger.ZERO)) {
                armyBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
                GameEngineController.addUpdateToDB(armyBuildingQueueItem);
            } else {

                // Shipyards make no progress while the country has no sea access; the build screen
                // is refreshed so it can show this.
                if (armyBuildingQueueItem.getType().equals(ArmyBuildType.SHIPYARD) && !PlayerCountry.getInstance().isSeaAccess()) {
                    UpdatesListener.updateFrag(DraftBuildFragment.class);
                    continue;
                }

                // Aerodromes and stables are paused while CalendarController reports the bombers
                // or tanks time respectively.
                if ((armyBuildingQueueItem.getType().equals(ArmyBuildType.AERODROME) && CalendarController.getInstance().openBombersTime())
                        || (armyBuildingQueueItem.getType().equals(ArmyBuildType.STABLE) && CalendarController.getInstance().openTanksTime())) {
                    continue;
                }

                // One day passes, never going below zero.
                BigInteger maxDays = armyBuildingQueueItem.getDaysLeft().subtract(BigInteger.ONE);
                if (maxDays.compareTo(BigInteger.ZERO) <= 0) {
                    maxDays = BigInteger.ZERO;
                }
                armyBuildingQueueItem.setDaysLeft(maxDays);
                // A building is done once the days left fall to the time needed for the remaining
                // buildings minus one: with 3 queued at 10 days each, 30 days left must reach
                // calculateDays of 2, which is 20.
                BigDecimal days = calculateDays(armyBuildingQueueItem.getType(), armyBuildingQueueItem.getAmount().subtract(BigInteger.ONE));
                BigDecimal daysLeft = new BigDecimal(String.valueOf(armyBuildingQueueItem.getDaysLeft()));

                if (daysLeft.compareTo(days) <= 0) {

                    // After the first completion the amount is 2, so the next one finishes at
                    // calculateDays of 1, which is 10, and the last at 0 days.
                    KievanLog.main("ArmyBuildingController -> built " + armyBuildingQueueItem.getType());

                    buildBuilding(armyBuildingQueueItem.getType(), 1);
                    // A finished forge changes unit build times, so the draft controller
                    // recalculates them.
                    if (armyBuildingQueueItem.getType().equals(ArmyBuildType.FORGE)) {
                        GameEngineController.getInstance().getDraftController().updateUnitBuildingTime();
                    }

                    Context ctx = GameEngineController.getContext();
                    String news = ctx.getString(R.string.news_military_building_complete,
                            GameEngineController.getString(StringsFactory.getArmyConstruction(armyBuildingQueueItem.getType())));
                    NewsController.getInstance().addNews(news, Constants.NEWS_PRIORITY_BUILDING_COMLETE);
                    // The amount drops only after the news is posted, and the item is then
                    // persisted with both new values.
                    armyBuildingQueueItem.setAmount(armyBuildingQueueItem.getAmount().subtract(BigInteger.ONE));
                    UpdatesListener.updateFrag(DraftBuildFragment.class);

                    new QueueItemRepository().update(armyBuildingQueueItem);
                }
            }
        }
    }

    /**
     * Same lookup as getBuildingByType, returning the first match or null.
     */
    public ArmyBuildingQueueItem getArmyBuildingQueueItem(ArmyBuildType armyBuildType) {
        for (ArmyBuildingQueueItem armyBuildingQueueItem : armyBuildingQueueItems) {
            if (armyBuildingQueueItem.getType().equals(armyBuildType)) {
                return armyBuildingQueueItem;
            }
        }
        return null;
    }

    /**
     * Returns the live list itself, so callers see and affect later changes.
     */
    public List<ArmyBuildingQueueItem> getArmyBuildingQueueItems() {
        return armyBuildingQueueItems;
    }

    /**
     * Amount of the first matching item, or zero when the type has no item.
     */
    public BigInteger getArmyBuildingQueueItemsByType(ArmyBuildType armyBuildType) {
        for (ArmyBuildingQueueItem armyBuildingQueueItem : armyBuildingQueueItems) {
            if (armyBuildingQueueItem.getType().equals(armyBuildType)) {
                return armyBuildingQueueItem.getAmount();
            }
        }
        return BigInteger.ZERO;
    }

    /**
     * Zero for a type without an item, the same as a finished one.
     */
    public BigInteger getDaysLeft(ArmyBuildType armyBuildType) {
        for (ArmyBuildingQueueItem armyBuildingQueueItem : armyBuildingQueueItems) {
            if (armyBuildingQueueItem.getType().equals(armyBuildType)) {
                return armyBuildingQueueItem.getDaysLeft();
            }
        }
        return BigInteger.ZERO;
    }

    public double getElectricityConsumption() {
        return electricityConsumption;
    }

    public BigInteger getQueueSize(ArmyBuildType armyBuildType) {
        for (ArmyBuildingQueueItem armyBuildingQueueItem : armyBuildingQueueItems) {
            if (armyBuildingQueueItem.getType().equals(armyBuildType)) {
                return armyBuildingQueueItem.getAmount();
            }
        }
        return BigInteger.ZERO;
    }

    /**
     * Empty string when the type has no item or no days left; otherwise CalendarController formats
     * the remaining days.
     */
    public String getEndDate(ArmyBuildType armyBuildType) {
        for (ArmyBuildingQueueItem armyBuildingQueueItem : armyBuildingQueueItems) {
            if (armyBuildingQueueItem.getType().equals(armyBuildType)) {
                BigInteger days = armyBuildingQueueItem.getDaysLeft();
                if (days.equals(BigInteger.ZERO)) {
                    return "";
                }
                return CalendarController.getInstance().getFormatTime(days);
            }
        }
        return "";
    }

    /**
     * The matching item is kept but zeroed and persisted, so a later addBuildingToQueue merges
     * into it again.
     */
    public void removeAllFromQueue(ArmyBuildType armyBuildType) {
        for (int index = armyBuildingQueueItems.size() - 1; index >= 0; index--) {
            ArmyBuildingQueueItem armyBuildingQueueItem = armyBuildingQueueItems.get(index);
            if (armyBuildingQueueItem.getAmount().equals(BigInteger.ZERO)) {
                continue;
            }
            if (armyBuildingQueueItem.getType().equals(armyBuildType)) {
                armyBuildingQueueItem.setAmount(BigInteger.ZERO);
                armyBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
                new DatabaseRepositoryImpl().update(armyBuildingQueueItem);
            }
        }
    }

    /**
     * Only clears the static reference; the next getInstance reloads the queue and recomputes
     * electricity use from the player's buildings.
     */
    public void reset() {
        ourInstance = null;
    }
}
