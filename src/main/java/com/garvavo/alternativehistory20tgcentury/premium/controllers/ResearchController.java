/*
 * Keeps the player's food, fossil and military research levels together with a queue of research
 * items, loading both through repositories when the single instance is first requested and saving
 * a zero-level record if none is stored. On each day change, active queue items count down, and an
 * item that reaches zero days raises the level for its type, recomputes days on queued fossil or
 * domestic buildings when their coefficient steps up, persists the item and the research, and
 * refreshes the mission research fragment. The coefficient getters turn levels into multipliers of
 * one plus 0.1 per step, rounded to two decimals.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.QueueItemType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MissionResearchFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Research;
import com.garvavo.alternativehistory20tgcentury.premium.models.ResearchQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.QueueItemRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ResearchRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ResearchController implements GameControllerObserver {

    /**
     * Null until getInstance first runs; reset sets it back to null so the next call reloads state
     * from the repositories.
     */
    private static ResearchController ourInstance;
    private Research research;
    private List<ResearchQueueItem> researchQueue;

    private ResearchController() {
        research = new ResearchRepository().load();

        // Without a stored record, research starts at level zero in every field and is saved at
        // once.
        if (research == null) {
            research = new Research();
            research.setFoodLevel(0);
            research.setFossilLevel(0);
            research.setMilitaryLevel(0);
            new ResearchRepository().save(research);
        }
        // Loads only RESEARCH queue items for the player's country, so PlayerCountry must already
        // hold its id before the first getInstance call.
        researchQueue = (List<ResearchQueueItem>) new QueueItemRepository().listAll("COUNTRY_ID", PlayerCountry.getInstance().getId(), QueueItemType.RESEARCH);

        // A null or empty result is replaced with a fresh ArrayList so startResearch can always
        // append to it.
        if (researchQueue == null || researchQueue.size() == 0) {
            researchQueue = new ArrayList<ResearchQueueItem>();
        }
    }

    public static ResearchController getInstance() {
        if (ourInstance == null) {
            ourInstance = new ResearchController();
        }
        return ourInstance;
    }

    @Override
    public synchronized void dayChangedEvent(Date newDate) {
        for (ResearchQueueItem item : researchQueue) {
            if (item.getAmount().compareTo(BigInteger.ZERO) > 0 || item.getDaysLeft().compareTo(BigInteger.ZERO) > 0) {

                // Leftover days on an item with no amount are cleared and saved without raising
                // any level.
                if (item.getAmount().equals(BigInteger.ZERO)) {
                    if (!item.getDaysLeft().equals(BigInteger.ZERO)) {
                        item.setDaysLeft(BigInteger.ZERO);
                        new DatabaseRepositoryImpl().update(item);
                    }
                    continue;
                }

                BigInteger daysLeft = item.getDaysLeft();
                BigInteger newDaysLeft = daysLeft.subtract(BigInteger.ONE);
                // The floor also covers a positive amount with days already zero, which then
                // completes on this day.
                if (newDaysLeft.compareTo(BigInteger.ZERO) <= 0) {
                    newDaysLeft = BigInteger.ZERO;
                }
                item.setDaysLeft(newDaysLeft);
                new DatabaseRepositoryImpl().update(item);

                if (item.getDaysLeft().compareTo(BigInteger.ZERO) == 0) {
                    endZeroDay(item);
                }
            }
        }
    }

    /**
     * The level is raised before the building queues are recomputed, because their parity check
     * and day calculation read the new level. A null item only refreshes the fragment.
     */
    public void endZeroDay(ResearchQueueItem item) {
        if(item != null) {
            incLevel(item.getType());
            updateFactoryBuildingQueues(item.getType());
            BigInteger newAmount = item.getAmount().subtract(BigInteger.ONE);
            item.setAmount(newAmount);
            item.setDaysLeft(BigInteger.ZERO);
            new DatabaseRepositoryImpl().update(item);
            new DatabaseRepositoryImpl().update(research);
        }
        UpdatesListener.updateFrag(MissionResearchFragment.class);
    }

    // The building coefficient grows on every odd level, so queued buildings get their days recalculated then
    private void updateFactoryBuildingQueues(IndustryType type) {
        FossilBuildingController fossilBuildingController = GameEngineController.getInstance().getFossilBuildingController();
        DomesticBuildingController domesticBuildingController = GameEngineController.getInstance().getDomesticBuildingController();
        // The level here is already incremented. Example: fossil 2 to 3 gives (3 + 1) % 2 == 0,
        // and getFossilBuildingCoeff goes from 1.10 to 1.20.
        if (type.equals(IndustryType.FOSSIL) && (getFossilLevel() + 1) % 2 == 0) {
            List<FossilBuildingQueueItem> builds = fossilBuildingController.getFossilBuildingQueueItems();
            for (int i = builds.size() - 1; i >= 0; i--) {
                FossilBuildingQueueItem fbqi = builds.get(i);
                // calculateDays returns a BigDecimal, and toBigInteger drops any fractional day.
                fbqi.setDaysLeft(fossilBuildingController.calculateDays(fbqi.getType(), fbqi.getAmount()).toBigInteger());
                GameEngineController.addUpdateToDB(fbqi);
            }
        }
        if (type.equals(IndustryType.FOOD) && (getFoodLevel() + 1) % 2 == 0) {
            List<DomesticBuildingQueueItem> builds = domesticBuildingController.getDomesticBuildingQueueItems();
            for (int i = builds.size() - 1; i >= 0; i--) {
                DomesticBuildingQueueItem dbqi = builds.get(i);
                dbqi.setDaysLeft(domesticBuildingController.calculateDays(dbqi.getType(), dbqi.getAmount()).toBigInteger());
                GameEngineController.addUpdateToDB(dbqi);
            }
        }
    }

    /**
     * Uses the first item of the type that still has an amount of at least one, and returns 0 when
     * no such item exists.
     */
    public int getDaysLeftForType(IndustryType industryType) {
        for (ResearchQueueItem research : researchQueue) {
            if (research.getType() == industryType && research.getAmount().compareTo(BigInteger.ONE) >= 0) {
                return research.getDaysLeft().intValue();
            }
        }
        return 0;
    }

    /**
     * Matches the first item of the type whatever its amount, and gives an empty string when it
     * has no days left or no item exists.
     */
    public String getEndDate(IndustryType type) {
        for (ResearchQueueItem item : researchQueue) {
            if (item.getType().equals(type)) {
                BigInteger daysLeft = item.getDaysLeft();
                if (daysLeft.equals(BigInteger.ZERO)) {
                    return "";
                }
                return CalendarController.getInstance().getFormatTime(daysLeft);
            }
        }
        return "";
    }

    /**
     * Adds 0.1 once per two food levels. Example: level 5 gives count 2, tmp about 0.2 and a
     * result of 1.20. new BigDecimal(double) keeps the binary error from repeated 0.1 sums, so
     * only the two-decimal rounding makes the value exact.
     */
    public BigDecimal getFoodCoeff() {
        BigDecimal result = BigDecimal.ONE;
        double tmp = 0;
        int count = getFoodLevel() / 2;
        for (int i = 1; i <= count; i++) {
            tmp += 0.1;
        }
        result = result.multiply(new BigDecimal(tmp).add(BigDecimal.ONE));
        return result.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public int getFoodLevel() {
        return research.getFoodLevel();
    }

    /**
     * Same rule as getFoodCoeff, applied to the fossil level, so level 4 or 5 gives 1.20.
     */
    public BigDecimal getFossilCoeff() {
        BigDecimal result = BigDecimal.ONE;
        double tmp = 0;
        int count = getFossilLevel() / 2;
        for (int i = 1; i <= count; i++) {
            tmp += 0.1;
        }
        result = result.multiply(new BigDecimal(tmp).add(BigDecimal.ONE));
        return result.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Using (level + 1) / 2 makes this step up on odd levels, one level ahead of getFoodCoeff:
     * level 1 gives 1.10 here and 1.00 there.
     */
    public BigDecimal getFoodBuildingCoeff() {
        BigDecimal result = BigDecimal.ONE;
        double tmp = 0;
        int count = (getFoodLevel() + 1) / 2;
        for (int i = 1; i <= count; i++) {
            tmp += 0.1;
        }
        result = result.multiply(new BigDecimal(tmp).add(BigDecimal.ONE));
        return result.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public int getFossilLevel() {
        return research.getFossilLevel();
    }

    /**
     * Steps up on odd fossil levels, the same ones on which updateFactoryBuildingQueues recomputes
     * queued fossil buildings.
     */
    public BigDecimal getFossilBuildingCoeff() {
        BigDecimal result = BigDecimal.ONE;
        double tmp = 0;
        int count = (getFossilLevel() + 1) / 2;
        for (int i = 1; i <= count; i++) {
            tmp += 0.1;
        }
        result = result.multiply(new BigDecimal(tmp).add(BigDecimal.ONE));
        return result.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public int getLevelForType(IndustryType type) {
        return research.getLevelForType(type);
    }

    public int getMilitaryLevel() {
        return research.getMilitaryLevel();
    }

    /**
     * Counts every military level rather than every second one, so level 3 gives 1.30.
     */
    public BigDecimal getMilitaryCoeff() {
        BigDecimal result = BigDecimal.ONE;
        double tmp = 0;
        int count = getMilitaryLevel();
        for (int i = 1; i <= count; i++) {
            tmp += 0.1;
        }
        result = result.multiply(new BigDecimal(tmp).add(BigDecimal.ONE));
        return result.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public Research getResearch() {
        return research;
    }

    /**
     * Returns the first queue item of the type, or null when none exists.
     */
    public ResearchQueueItem getResearchByType(IndustryType type) {
        for (ResearchQueueItem item : researchQueue) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by callers also change what dayChangedEvent
     * processes.
     */
    public List<ResearchQueueItem> getResearchQueue() {
        return researchQueue;
    }

    /**
     * Only changes the in-memory record; endZeroDay persists it afterwards. Fossil also
     * recalculates the fossil bonus and checks the PRODUCE mission for POWER_PLANT, food
     * recalculates the domestic bonus, and other types change nothing.
     */
    public void incLevel(IndustryType type) {
        switch (type) {
            case MILITARY:
                research.setMilitaryLevel(research.getMilitaryLevel() + 1);
                break;
            case FOSSIL:
                research.setFossilLevel(research.getFossilLevel() + 1);
                FossilResourcesController.getInstance().recalculateBonus();
                MissionsController.getInstance().checkMissionForCompletion(MissionType.PRODUCE, FossilBuildingType.POWER_PLANT.toString(), 1);
                break;
            case FOOD:
                research.setFoodLevel(research.getFoodLevel() + 1);
                DomesticResourcesController.getInstance().recalculateBonus();
                break;
            default:
                break;
        }
    }

    /**
     * Callers that still hold the old instance keep using it; only later getInstance calls see
     * fresh state.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Duration grows with the current level, (level + 1) * 5 days, so level 2 gives 15. An
     * existing item of the type is reused, its amount set to one and its days overwritten, then
     * updated. Otherwise a new item is saved and appended.
     */
    public void startResearch(IndustryType type) {
        ResearchQueueItem queueResearch = null;
        int daysTime = (getLevelForType(type) + 1) * 5; 
        for (ResearchQueueItem research : researchQueue) {
            if (research.getType() == type) {
                queueResearch = research;
                research.setAmount(BigInteger.ONE);
                research.setDaysLeft(BigInteger.valueOf(daysTime));
                break;
            }
        }
        if (queueResearch == null) {
            queueResearch = new ResearchQueueItem(type,  BigInteger.ONE, BigInteger.valueOf(daysTime) ,PlayerCountry.getInstance().getId());
            // Sets the country id the constructor already received, before the item is saved.
            queueResearch.setCountryId(PlayerCountry.getInstance().getId());
            new QueueItemRepository().save(queueResearch, QueueItemType.RESEARCH);
            researchQueue.add(queueResearch);
        } else {
            new QueueItemRepository().update(queueResearch);
        }

    }
}
