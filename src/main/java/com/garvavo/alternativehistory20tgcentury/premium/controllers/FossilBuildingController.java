/*
 * Keeps the player country's build queue for fossil buildings and turns queued days into finished
 * buildings. Each queue item holds a building type, a count still to build and the days left. It
 * is loaded from the repository on first use and written back after each change. On every day
 * change, the days left drop by one and buildings finish one at a time. Each finished building is
 * added to the player's FossilBuilding record, raises the running electricity consumption total
 * and produces a news entry. Cancelling a queue can refund the build cost in gold, stone and wood
 * before the item is zeroed.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.QueueItemType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.FossilBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionFossilFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.QueueItemRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FossilBuildingController implements GameControllerObserver {

    /**
     * Lazily created singleton; reset() clears it so the next getInstance() reloads the queue and
     * recomputes consumption.
     */
    private static FossilBuildingController ourInstance;

    private QueueItemRepository repository = new QueueItemRepository();
    /**
     * In-memory queue items, at most one looked up per type; items with a zero amount stay in the
     * list rather than being removed.
     */
    private List<FossilBuildingQueueItem> fossilBuildingQueueItems;

    /**
     * Sum over owned fossil buildings of amount times the per-building energy cost; kept in step
     * by addElectricity and decElectricity.
     */
    private double electricityConsumption;

    private FossilBuildingController(int countryId) {
        // The repository may return null when nothing is stored, so an empty list is substituted
        // below.
        fossilBuildingQueueItems = (List<FossilBuildingQueueItem>) repository.listAll("COUNTRY_ID", countryId, QueueItemType.FOSSIL_BUILDING);
        if (fossilBuildingQueueItems == null) {
            fossilBuildingQueueItems = new ArrayList<>();
        }
        // Seeds consumption from buildings already owned, e.g. 4 buildings at energy 2.5 add 10.0.
        for (FossilBuilding fossilBuilding : PlayerCountry.getInstance().getFossilBuildings()) {
            electricityConsumption += fossilBuilding.getAmount() * FossilBuildFactory.costBuild(fossilBuilding.getType()).getEnergy();
        }
    }

    /**
     * Returns the first queue item of the given type, or null when none exists yet;
     * addBuildingToQueue relies on null to decide between insert and update.
     */
    private FossilBuildingQueueItem getBuildingByType(FossilBuildingType type) {
        for (FossilBuildingQueueItem QueueDomesticBuildingItem : fossilBuildingQueueItems) {
            if (QueueDomesticBuildingItem.getType().equals(type)) {
                return QueueDomesticBuildingItem;
            }
        }
        return null;
    }

    /**
     * Needs PlayerCountry to be set up first, because the queue is loaded by the country's id.
     */
    public static FossilBuildingController getInstance() {
        if (ourInstance == null) {
            ourInstance = new FossilBuildingController(PlayerCountry.getInstance().getId());
        }
        return ourInstance;
    }

    /**
     * Credits back the build cost of amount buildings, using the same cost formulas as the
     * calculate*Needed methods; wood and stone are keyed by the SAWMILL and QUARRY type names.
     */
    private void restoreOfResources(FossilBuildingType type, BigInteger amount) {
        PlayerCountry country = PlayerCountry.getInstance();

        country.addResourcesByType(String.valueOf(FossilBuildingType.SAWMILL), calculateWoodNeeded(type, amount));
        country.addResourcesByType(String.valueOf(FossilBuildingType.QUARRY), calculateStoneNeeded(type, amount));
        country.addResourcesByType(String.valueOf(OtherResourceType.GOLD), new BigDecimal(calculateGoldNeeded(type, amount)));
    }

    /**
     * Adds amount buildings to the type's queue and adds their rounded build time to the days
     * already left, so a second order for the same type lengthens the existing item instead of
     * creating another.
     */
    public void addBuildingToQueue(FossilBuildingType type, BigInteger amount) {
        FossilBuildingQueueItem item = getBuildingByType(type);
        BigDecimal days = calculateDays(type, amount);
        BigInteger bigIntegerDays;
        // Durations under one day become one day; otherwise half-up rounding applies, e.g. 0.4
        // gives 1 and 2.5 gives 3.
        if (days.compareTo(BigDecimal.ONE) < 0) {
            bigIntegerDays = BigInteger.ONE;
        } else {
            bigIntegerDays = days.setScale(0, BigDecimal.ROUND_HALF_UP).toBigInteger();
        }

        if (item == null) {
            item = new FossilBuildingQueueItem(
                    type, amount, bigIntegerDays,
                    PlayerCountry.getInstance().getId()
            );
            // A new item is persisted through the queue repository and also appended to the
            // in-memory list so later lookups find it.
            repository.save(item, QueueItemType.FOSSIL_BUILDING);
            fossilBuildingQueueItems.add(item);
        } else {
            item.setAmount(item.getAmount().add(amount));
            item.setDaysLeft(item.getDaysLeft().add(bigIntegerDays));
            new DatabaseRepositoryImpl().update(item);
        }
    }

    /**
     * Raises consumption by amount times the type's energy cost; decElectricity is its inverse.
     */
    public void addElectricity(FossilBuildingType type, long amount) {
        electricityConsumption += amount * FossilBuildFactory.costBuild(type).getEnergy();
    }

    /**
     * Adds the counts in the map to the matching owned buildings, updating consumption and
     * persisting each one; types missing from the map are left alone.
     */
    public void addFossilBuildings(HashMap<FossilBuildingType, Integer> fossilBuildingMap) {
        for (FossilBuilding fossilBuilding : PlayerCountry.getInstance().getFossilBuildings()) {
            Integer amount = fossilBuildingMap.get(fossilBuilding.getType());
            if (amount != null) {
                fossilBuilding.setAmount(fossilBuilding.getAmount() + amount);
                getInstance().addElectricity(fossilBuilding.getType(), amount);

                new FossilBuildingRepository().update(fossilBuilding);
            }
        }
    }

    /**
     * Requires the country to already hold a FossilBuilding record for the type, since the result
     * of getFossilBuildingByType is used directly.
     */
    public void buildBuilding(FossilBuildingType type, long amount) {
        FossilBuilding building = PlayerCountry.getInstance().getFossilBuildingByType(type);
        building.addBuildings(amount);
        addElectricity(type, amount);

        new FossilBuildingRepository().update(building);
    }

    /**
     * Total build time for amount buildings: amount times base days, divided by the research
     * coefficient, then cut by each speed coefficient above one.
     */
    public BigDecimal calculateDays(FossilBuildingType type, BigInteger amount) {
        BigDecimal bigAmount = new BigDecimal(amount);
        // Example: 3 buildings at 10 days with research coefficient 1.5 gives 30 / 1.5 = 20.00,
        // truncated to two decimals.
        BigDecimal result = bigAmount.multiply(
                BigDecimal.valueOf(FossilBuildFactory.getDays(type))
        ).divide(GameEngineController.getInstance().getResearchController().getFossilBuildingCoeff(), 2, BigDecimal.ROUND_DOWN);

        // Each coefficient c changes the result by a factor of (2 - c). For c = 1.1, 20 becomes 20
        // - 2 = 18; a coefficient of 1 leaves it unchanged.
        result = result.subtract(result.multiply(GameEngineController.getInstance().getLawsController().getFactoriesMinesBuildCoeff().subtract(BigDecimal.ONE)));
        result = result.subtract(result.multiply(GameEngineController.getInstance().getReligionController().getBuildSpeedCoeff().subtract(BigDecimal.ONE)));
        result = result.subtract(result.multiply(OfficersController.getInstance().getBuildSpeedCoeff().subtract(BigDecimal.ONE)));
        // One decimal place; the floor below then keeps the result from going below amount, so a
        // result of 2.4 for 3 buildings becomes 3.
        result = result.setScale(1, BigDecimal.ROUND_HALF_UP);

        // At least one day per building
        if (result.compareTo(bigAmount) < 0) {
            result = bigAmount;
        }

        return result;
    }

    /**
     * The gold cost is truncated to a whole number per building before multiplying; stone and wood
     * keep their decimals.
     */
    public BigInteger calculateGoldNeeded(FossilBuildingType type, BigInteger amount) {
        return FossilBuildFactory.costBuild(type).getCost(OtherResourceType.GOLD).toBigInteger().multiply(amount);
    }

    public BigDecimal calculateStoneNeeded(FossilBuildingType type, BigInteger amount) {
        return FossilBuildFactory.costBuild(type).getCost(FossilBuildingType.QUARRY).multiply(new BigDecimal(amount));
    }

    public BigDecimal calculateWoodNeeded(FossilBuildingType type, BigInteger amount) {
        return FossilBuildFactory.costBuild(type).getCost(FossilBuildingType.SAWMILL).multiply(new BigDecimal(amount));
    }

    /**
     * Speeds up or slows down every non-empty queue item. For example, multiplier 1.2 and 10 days
     * left gives 10 × 0.2 = 2, so 8 days remain. The result is then bounded below by the item's
     * amount and above by a fresh calculateDays value.
     */
    public void changeDaysLeft(BigDecimal multiplier) {
        for (FossilBuildingQueueItem item : fossilBuildingQueueItems) {
            if (item.getAmount().equals(BigInteger.ZERO)) {
                continue;
            }

            BigInteger max = calculateDays(item.getType(), item.getAmount()).toBigInteger();

            BigInteger newDaysLeft = item.getDaysLeft();
            BigDecimal oneDay = new BigDecimal(1);
            // ROUND_UP rounds away from zero, so the part subtracted grows for multipliers above
            // one and a multiplier below one adds days, e.g. 0.5 on 10 days gives 15.
            newDaysLeft = newDaysLeft.subtract(
                    (
                            new BigDecimal(item.getDaysLeft()).multiply(multiplier.subtract(oneDay))
                    ).setScale(0, BigDecimal.ROUND_UP).toBigInteger()
            );
            if (newDaysLeft.compareTo(item.getAmount()) < 0) {
                newDaysLeft = item.getAmount();
            }

            // The stored value is the smaller of the adjusted days and the recomputed full
            // duration.
            if (newDaysLeft.compareTo(max) <= 0) {
                max = newDaysLeft;
            }
            item.setDaysLeft(max);
            UpdatesListener.updateFrag(ProductionFossilFragment.class);
        }
    }

    /**
     * Walks the queue backwards, decrements each active item by one day and completes at most one
     * building per item per day.
     */
    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        for (int i = fossilBuildingQueueItems.size() - 1; i >= 0; i--) {
            FossilBuildingQueueItem item = fossilBuildingQueueItems.get(i);
            // Items that are fully finished are left untouched.
            if (item.getAmount().equals(BigInteger.ZERO) && item.getDaysLeft().equals(BigInteger.ZERO)) {
                continue;
            }

            // An emptied item with leftover days has those days zeroed and saved, so it shows no
            // end date.
            if (item.getAmount().equals(BigInteger.ZERO) && !item.getDaysLeft().equals(BigInteger.ZERO)) {
                item.setDaysLeft(BigInteger.ZERO);
                new DatabaseRepositoryImpl().update(item);
                continue;
            }

            BigInteger newValue = item.getDaysLeft().subtract(BigInteger.ONE);
            if (newValue.compareTo(BigInteger.ZERO) <= 0) {
                newValue = BigInteger.ZERO;
            }
            item.setDaysLeft(newValue);

            // Days that the remaining amount minus one would need. Once days left fall to that
            // value, one building is done. Example: calculateDays for 2 buildings is 20.0; when
            // days left go from 21 to 20, a third building finishes. For the last building,
            // calculateDays of 0 is 0, so it finishes at day zero.
            BigDecimal amountLoop = calculateDays(item.getType(), item.getAmount().subtract(BigInteger.ONE));

            if (new BigDecimal(String.valueOf(item.getDaysLeft())).compareTo(amountLoop) <= 0) {

                KievanLog.main("FossilBuildingController -> built " + item.getType());

                // Finishing goes through buildBuilding, so the owned count, consumption and
                // database row all update together.
                buildBuilding(item.getType(), 1);
                Context context = GameEngineController.getContext();
                GameEngineController.getInstance().getNewsController().addNews(
                        context.getString(R.string.news_military_building_complete,
                                context.getString(StringsFactory.getProductionBuild(String.valueOf(item.getType())))),
                        Constants.NEWS_PRIORITY_BUILDING_COMLETE);
                item.setAmount(item.getAmount().subtract(BigInteger.ONE));
                new QueueItemRepository().update(item);
            }
        }
        // Refreshes the production fragment once after the whole queue has been processed.
        UpdatesListener.updateFrag(ProductionFossilFragment.class);
    }

    public void decElectricity(FossilBuildingType type, long amount) {
        electricityConsumption -= amount * FossilBuildFactory.costBuild(type).getEnergy();
    }

    /**
     * Returns zero both when the type has no queue item and when its item is finished.
     */
    public BigInteger getDaysLeft(FossilBuildingType type) {
        for (FossilBuildingQueueItem item : fossilBuildingQueueItems) {
            if (item.getType().equals(type)) {
                return item.getDaysLeft();
            }
        }

        return BigInteger.ZERO;
    }

    public double getElectricityConsumption() {
        return electricityConsumption;
    }

    /**
     * An empty string means nothing is pending; otherwise the calendar controller formats the date
     * that lies the given number of days ahead.
     */
    public String getEndDate(FossilBuildingType type) {
        for (FossilBuildingQueueItem item : fossilBuildingQueueItems) {
            if (item.getType().equals(type)) {
                BigInteger days = item.getDaysLeft();
                if (days.equals(BigInteger.ZERO)) {
                    return "";
                }

                return CalendarController.getInstance().getFormatTime(days);
            }
        }

        return "";
    }

    public FossilBuildingQueueItem getFossilBuildingQueueItem(FossilBuildingType type) {
        for (FossilBuildingQueueItem item : fossilBuildingQueueItems) {
            if (item.getType().equals(type)) {
                return item;
            }
        }
        return null;
    }

    public List<FossilBuildingQueueItem> getFossilBuildingQueueItems() {
        return fossilBuildingQueueItems;
    }

    /**
     * Returns the count still queued for the type, or zero when there is no item.
     */
    public BigInteger getFossilBuildingQueueItemsByType(FossilBuildingType type) {
        for (FossilBuildingQueueItem item : fossilBuildingQueueItems) {
            if (item.getType().equals(type)) {
                return item.getAmount();
            }
        }

        return BigInteger.ZERO;
    }


    public BigInteger getQueueSize(FossilBuildingType type) {
        for (FossilBuildingQueueItem item : fossilBuildingQueueItems) {
            if (item.getType().equals(type)) {
                return item.getAmount();
            }
        }

        return BigInteger.ZERO;
    }

    /**
     * Zeroes the amount and days of the type's item and saves it; the item stays in the list for
     * reuse by later orders.
     */
    public void removeAllFromQueue(FossilBuildingType type) {
        for (int i = fossilBuildingQueueItems.size() - 1; i >= 0; i--) {
            FossilBuildingQueueItem item = fossilBuildingQueueItems.get(i);
            if (item.getAmount().equals(BigInteger.ZERO)) {
                continue;
            }

            if (item.getType().equals(type)) {
                item.setAmount(BigInteger.ZERO);
                item.setDaysLeft(BigInteger.ZERO);

                DatabaseRepositoryImpl repository = new DatabaseRepositoryImpl();
                repository.update(item);
            }
        }
    }

    /**
     * Refunds the full queued count at current cost prices before clearing it, reading and writing
     * each resource through the country's getter and setter.
     */
    public void removeAllFromQueueWithCompensation(FossilBuildingType type) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigInteger amount = getQueueSize(type);

        BigInteger goldRefund = calculateGoldNeeded(type, amount);
        BigDecimal stoneRefund = calculateStoneNeeded(type, amount);
        BigDecimal woodRefund = calculateWoodNeeded(type, amount);

        playerCountry.setResourcesByType(OtherResourceType.GOLD,
                playerCountry.getResourcesByType(OtherResourceType.GOLD).add(new BigDecimal(goldRefund)));
        playerCountry.setResourcesByType(FossilBuildingType.QUARRY,
                playerCountry.getResourcesByType(FossilBuildingType.QUARRY).add(stoneRefund));
        playerCountry.setResourcesByType(FossilBuildingType.SAWMILL,
                playerCountry.getResourcesByType(FossilBuildingType.SAWMILL).add(woodRefund));

        removeAllFromQueue(type);
    }

    /**
     * Refunds only the given amount but then clears the type's whole queue.
     */
    public void removeBuildingsFromQueue(FossilBuildingType type, BigInteger amount) {
        restoreOfResources(type, amount);
        removeAllFromQueue(type);
    }

    public void reset() {
        ourInstance = null;
    }

}
