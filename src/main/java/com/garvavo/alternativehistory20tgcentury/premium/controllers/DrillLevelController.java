/*
 * Manages the player country's unit drill-level training queue as a lazily created singleton, with
 * items keyed by unit type and loaded once from the queue repository. Queuing a type starts a
 * countdown of ten days per level of the next level. Each game day, dayChangedEvent counts items
 * down; at zero, endZeroDay raises the unit's level, saves the unit and the item, and reports
 * progress to the mission tracker. calculateTotalDrillCost sums gold for levels already reached
 * and for those in training, and reset drops the singleton so the next call reloads.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.QueueItemType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftDrillFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.DrillLevelQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyUnitRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.QueueItemRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DrillLevelController implements GameControllerObserver {

    private static DrillLevelController ourInstance;
    /**
     * Items are never removed here; a finished item stays with amount and days at zero and is
     * reused by addBuildingToQueue.
     */
    private List<DrillLevelQueueItem> drillLevelQueueItems;
    private QueueItemRepository repository = new QueueItemRepository();

    private DrillLevelController(int countryId) {
        // A null result from listAll becomes an empty list, so the loops need no null checks.
        this.drillLevelQueueItems = (List<DrillLevelQueueItem>) repository.listAll("COUNTRY_ID", countryId, QueueItemType.DRILL_LEVEL);
        if (this.drillLevelQueueItems == null) {
            this.drillLevelQueueItems = new ArrayList<>();
        }
    }

    public static DrillLevelController getInstance() {
        if (ourInstance == null) {
            ourInstance = new DrillLevelController(PlayerCountry.getInstance().getId());
        }
        return ourInstance;
    }

    /**
     * Example: a unit at level 2 gets (2 + 1) * 10 = 30 days. If the type already has an item, it
     * restarts with amount one and the full days, discarding any progress, so a second level is
     * never queued behind a running one.
     */
    public void addBuildingToQueue(ArmyUnitType armyUnitType) {
        DrillLevelQueueItem drillLevelQueueItem = getBuildingByType(armyUnitType);
        // getArmyUnitByType must return a unit for any type queued here.
        int level = PlayerCountry.getInstance().getArmyUnitByType(armyUnitType).getLevel();
        int days = (level + 1) * 10;
        if (drillLevelQueueItem == null) {
            drillLevelQueueItem = new DrillLevelQueueItem(armyUnitType,
                    BigInteger.ONE,
                    BigInteger.valueOf(days),
                    PlayerCountry.getInstance().getId()
            );
            repository.save(drillLevelQueueItem, QueueItemType.DRILL_LEVEL);
            drillLevelQueueItems.add(drillLevelQueueItem);
        } else {
            drillLevelQueueItem.setAmount(BigInteger.ONE);
            drillLevelQueueItem.setDaysLeft(BigInteger.valueOf(days));
            repository.update(drillLevelQueueItem);
        }
    }

    // 75 gold times the level number for every level reached, plus the levels still in training
    public BigDecimal calculateTotalDrillCost() {
        BigDecimal firstTime = new BigDecimal(75);
        BigDecimal totalGold = BigDecimal.ZERO;
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        for (int i = 0; i < ArmyUnitType.values().length; i++) {
            int level = playerCountry.getArmyUnitByType(ArmyUnitType.values()[i]).getLevel();
            // For a unit at level 3, this adds 75 + 150 + 225 = 450.
            for (int j = 1; j <= level; j++) {
                BigDecimal gold = firstTime.multiply(new BigDecimal(j));
                totalGold = totalGold.add(gold);
            }
        }
        for (int i = 0; i < drillLevelQueueItems.size(); i++) {
            DrillLevelQueueItem drillLevelQueueItem = drillLevelQueueItems.get(i);
            // An item whose countdown is above zero adds the price of the level being trained, for
            // example 75 * 3 = 225 for a unit going from level 2 to 3. The inner loop only matches
            // the item's type.
            if (drillLevelQueueItem.getDaysLeft().compareTo(BigInteger.ZERO) > 0) {
                for (int j = 0; j < ArmyUnitType.values().length; j++) {
                    ArmyUnitType armyUnitType = ArmyUnitType.values()[j];
                    if (drillLevelQueueItem.getType().equals(armyUnitType)) {
                        int level = playerCountry.getArmyUnitByType(armyUnitType).getLevel();
                        BigDecimal gold = firstTime.multiply(new BigDecimal(level + 1));
                        totalGold = totalGold.add(gold);
                    }
                }
            }
        }

        return totalGold;
    }

    @Override
    public synchronized void dayChangedEvent(final Date date) {
        for (int i = drillLevelQueueItems.size() - 1; i >= 0; i--) {
            DrillLevelQueueItem drillLevelQueueItem = drillLevelQueueItems.get(i);
            if (drillLevelQueueItem.getAmount().equals(BigInteger.ZERO) && drillLevelQueueItem.getDaysLeft().equals(BigInteger.ZERO)) {
                continue;
            } else if (drillLevelQueueItem.getAmount().equals(BigInteger.ZERO) && !drillLevelQueueItem.getDaysLeft().equals(BigInteger.ZERO)) {
                drillLevelQueueItem.setDaysLeft(BigInteger.ZERO);
                new QueueItemRepository().update(drillLevelQueueItem);
                continue;
            }
            // The countdown is clamped at zero, and reaching zero in this call finishes the level
            // at once.
            BigInteger daysLeft = drillLevelQueueItem.getDaysLeft().subtract(BigInteger.ONE);
            if (daysLeft.compareTo(BigInteger.ZERO) <= 0) {
                daysLeft = BigInteger.ZERO;
            }
            drillLevelQueueItem.setDaysLeft(daysLeft);
            if (drillLevelQueueItem.getDaysLeft().compareTo(BigInteger.ZERO) == 0) {
                endZeroDay(drillLevelQueueItem);
            }
        }
    }

    /**
     * A null item skips the upgrade but still refreshes the drill fragment. Otherwise the level
     * rises by exactly one and the amount drops by one, so an item queued with amount one ends at
     * zero and is skipped afterwards. The unit is saved before the queue item, then
     * INCREASE_UNIT_LEVEL is checked with a count of one.
     */
    public void endZeroDay(DrillLevelQueueItem drillLevelQueueItem) {
        if (drillLevelQueueItem != null) {
            ArmyUnit armyUnit = PlayerCountry.getInstance().getArmyUnitByType(drillLevelQueueItem.getType());
            int level = armyUnit.getLevel() + 1;
            armyUnit.setLevel(level);
            KievanLog.main("DrillLevelController -> upgraded " + drillLevelQueueItem.getType() + " to level " + level);
            drillLevelQueueItem.setAmount(drillLevelQueueItem.getAmount().subtract(BigInteger.ONE));
            drillLevelQueueItem.setDaysLeft(BigInteger.ZERO);
            new ArmyUnitRepository().update(armyUnit);
            new QueueItemRepository().update(drillLevelQueueItem);
            MissionsController.getInstance().checkMissionForCompletion(MissionType.INCREASE_UNIT_LEVEL,
                    MissionType.INCREASE_UNIT_LEVEL.toString(), 1);
        }

        UpdatesListener.updateFrag(DraftDrillFragment.class);
    }

    public DrillLevelQueueItem getBuildingByType(ArmyUnitType armyUnitType) {
        for (DrillLevelQueueItem drillLevelQueueItem : drillLevelQueueItems) {
            if (drillLevelQueueItem.getType().equals(armyUnitType)) {
                return drillLevelQueueItem;
            }
        }

        return null;
    }

    /**
     * Returns zero when the type has no item, so callers cannot tell an absent item from a
     * finished one.
     */
    public BigInteger getDaysLeft(ArmyUnitType unitType) {
        for (DrillLevelQueueItem drillLevelQueueItem : drillLevelQueueItems) {
            if (drillLevelQueueItem.getType().equals(unitType)) {
                return drillLevelQueueItem.getDaysLeft();
            }
        }

        return BigInteger.ZERO;
    }

    /**
     * Returns the live list, so changes by callers change the queue itself.
     */
    public List<DrillLevelQueueItem> getDrillLevelQueueItems() {
        return drillLevelQueueItems;
    }

    /**
     * Returns an empty string when nothing is training. Otherwise the days go to the calendar
     * formatter through intValue, which assumes the count fits in an int.
     */
    public String getEndDate(ArmyUnitType unitType) {
        BigInteger daysLeft = getDaysLeft(unitType);

        if (daysLeft.equals(BigInteger.ZERO)) {
            return "";
        } else {
            return CalendarController.getInstance().getFormatTime(daysLeft.intValue());
        }
    }

    /**
     * Only clears the static reference; the next getInstance reloads the queue for the current
     * player country id.
     */
    public void reset() {
        ourInstance = null;
    }
}
