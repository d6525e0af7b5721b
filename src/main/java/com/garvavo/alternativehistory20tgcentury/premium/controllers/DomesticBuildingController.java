/*
 * Manages the player's queue of domestic buildings under construction and the running electricity
 * draw of finished ones, as a singleton that also listens for day changes. Queue entries are
 * loaded once from QueueItemRepository, kept in an in-memory list, and written back through the
 * repositories whenever amounts or days change. addBuildingToQueue creates an entry only when none
 * of that type exists, sizing it with calculateDays. Each dayChangedEvent counts the days down,
 * and whenever the remaining days fall to the time needed for one fewer building, it completes a
 * building through buildBuilding, which also raises electricityConsumption. Entries are zeroed
 * rather than removed, so they stay in the list and are reused.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.QueueItemType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.DomesticBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionDomesticFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.QueueItemRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DomesticBuildingController implements GameControllerObserver {

    /**
     * Single shared instance; cleared by reset so the next getInstance rebuilds it from storage.
     */
    private static DomesticBuildingController ourInstance;
    /**
     * Live queue entries; an entry whose amount reaches zero remains here and is found again by
     * type lookups.
     */
    private List<DomesticBuildingQueueItem> domesticBuildingQueueItems;
    private QueueItemRepository repository = new QueueItemRepository();
    /**
     * Energy total of all finished buildings, amount times per-building energy; held only in
     * memory, rebuilt by the constructor and adjusted by addElectricity and decElectricity.
     */
    private double electricityConsumption;

    private DomesticBuildingController(int countryId) {
        domesticBuildingQueueItems = (List<DomesticBuildingQueueItem>) repository.listAll(
                "COUNTRY_ID", countryId, QueueItemType.DOMESTIC_BUILDING);
        // The repository may yield null, so an empty list keeps every later loop and add working.
        if (domesticBuildingQueueItems == null) {
            domesticBuildingQueueItems = new ArrayList<>();
        }

        // Only finished buildings are counted here; queued ones add energy when buildBuilding
        // completes them.
        for (DomesticBuilding building : PlayerCountry.getInstance().getDomesticBuildings()) {
            electricityConsumption += building.getAmount() * DomesticBuildFactory.costBuild(building.getType()).getEnergy();
        }
    }

    /**
     * Returns the first queue entry of the type, including one emptied to zero, or null if the
     * type has no entry.
     */
    private DomesticBuildingQueueItem getBuildingByType(DomesticBuildingType type) {
        for (DomesticBuildingQueueItem item : domesticBuildingQueueItems) {
            if (item.getType().equals(type)) {
                return item;
            }
        }
        return null;
    }

    public static DomesticBuildingController getInstance() {
        if (ourInstance == null) {
            ourInstance = new DomesticBuildingController(PlayerCountry.getInstance().getId());
        }
        return ourInstance;
    }

    /**
     * Queues more buildings of a type. A new entry is created and saved if none exists; otherwise
     * the amount and the computed days are added onto the existing entry, so the new batch's time
     * runs after the old batch's.
     */
    public void addBuildingToQueue(DomesticBuildingType type, BigInteger amount) {
        DomesticBuildingQueueItem item = getBuildingByType(type);

        BigDecimal daysBD = calculateDays(type, amount);
        BigInteger days;
        // Rounds the fractional day count to whole days with a floor of one: 0.4 becomes 1, 2.5
        // becomes 3, 2.4 becomes 2.
        if (daysBD.compareTo(BigDecimal.ONE) < 0) {
            days = BigInteger.ONE;
        } else {
            days = daysBD.setScale(0, BigDecimal.ROUND_HALF_UP).toBigInteger();
        }

        if (item == null) {
            item = new DomesticBuildingQueueItem(
                    type, amount, days,
                    PlayerCountry.getInstance().getId()
            );
            repository.save(item, QueueItemType.DOMESTIC_BUILDING);
            domesticBuildingQueueItems.add(item);
            DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
            databaseRepository.update(PlayerCountry.getInstance().getMainResources());
        } else {
            item.setAmount(item.getAmount().add(amount));
            item.setDaysLeft(item.getDaysLeft().add(days));
            DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
            databaseRepository.update(item);
        }
    }

    /**
     * Adds granted buildings directly to the player's finished stock, skipping types absent from
     * the map, then raises electricity and persists each changed building.
     */
    public void addDomesticBuildings(HashMap<DomesticBuildingType, Integer> domesticBuildings) {
        List<DomesticBuilding> buildings = PlayerCountry.getInstance().getDomesticBuildings();
        for (DomesticBuilding building : buildings) {
            Integer amount = domesticBuildings.get(building.getType());
            if (amount != null) {
                building.setAmount(building.getAmount() + amount);
                getInstance().addElectricity(building.getType(), amount);
                DomesticBuildingRepository repository = new DomesticBuildingRepository();
                repository.update(building);
            }
        }
    }

    public void addElectricity(DomesticBuildingType type, long count) {
        electricityConsumption += count * DomesticBuildFactory.costBuild(type).getEnergy();
    }

    /**
     * Completes count buildings of a type at once, updating stock, electricity and storage
     * together.
     */
    public void buildBuilding(DomesticBuildingType type, long count) {
        DomesticBuilding building = PlayerCountry.getInstance().getDomesticBuildingByType(type);
        building.addBuildings(count);
        addElectricity(type, count);
        DomesticBuildingRepository repository = new DomesticBuildingRepository();
        repository.update(building);
    }

    /**
     * Construction time in days: amount times the per-building time, divided by the research
     * coefficient, after which each law, religion and officer coefficient c scales it by (2 - c),
     * so 1.2 cuts 20%. Example: amount 3, time 10, research 1, law 1.2, others 1 gives 30.00, then
     * 24, returned as 24.0. The result never drops below amount, one day per building, and amount
     * 0 returns 0.
     */
    public BigDecimal calculateDays(DomesticBuildingType type, BigInteger amount) {
        BigDecimal time = new BigDecimal(amount)
            .multiply(BigDecimal.valueOf(DomesticBuildFactory.costBuild(type).getTime()))
            .divide(GameEngineController.getInstance().getResearchController().getFoodBuildingCoeff(), 2, BigDecimal.ROUND_DOWN);

        BigDecimal lawCoeff = GameEngineController.getInstance().getLawsController().getFactoriesMinesBuildCoeff().subtract(BigDecimal.ONE);
        time = time.subtract(time.multiply(lawCoeff));

        BigDecimal religionCoeff = GameEngineController.getInstance().getReligionController().getBuildSpeedCoeff().subtract(BigDecimal.ONE);
        time = time.subtract(time.multiply(religionCoeff));

        BigDecimal officersCoeff = OfficersController.getInstance().getBuildSpeedCoeff().subtract(BigDecimal.ONE);
        // Rounded to one decimal place only after all three coefficients have been applied.
        time = time.subtract(time.multiply(officersCoeff)).setScale(1, BigDecimal.ROUND_HALF_UP);

        BigDecimal minTime = new BigDecimal(amount);
        if (time.compareTo(minTime) <= 0) {
            return minTime;
        }
        return time;
    }

    /**
     * Rescales each non-empty entry's remaining days by a speed coefficient. Days drop by days
     * times (coef - 1), rounded away from zero, but never below one day per building nor above a
     * fresh calculateDays for the remaining amount. Example: 20 days, coef 1.25, amount 2, fresh
     * estimate 24 gives 20 - 5 = 15.
     */
    public void changeDaysLeft(BigDecimal coef) {
        for (DomesticBuildingQueueItem item : domesticBuildingQueueItems) {
            if (item.getAmount().equals(BigInteger.ZERO)) {
                continue;
            }
            // The truncated fresh estimate is the upper bound, so a coefficient below 1 cannot
            // lengthen the wait past a new calculation.
            BigInteger maxDaysLeft = calculateDays(item.getType(), item.getAmount()).toBigInteger();

            BigDecimal d1 = new BigDecimal(item.getDaysLeft());
            d1 = d1.multiply(coef.subtract(BigDecimal.ONE)).setScale(0, BigDecimal.ROUND_UP);
            BigInteger daysLeft = item.getDaysLeft().subtract(d1.toBigInteger());

            if (daysLeft.compareTo(item.getAmount()) < 0) {
                daysLeft = item.getAmount();
            }
            // Keeps the smaller of the rescaled days and the fresh estimate.
            if (daysLeft.compareTo(maxDaysLeft) <= 0) {
                maxDaysLeft = daysLeft;
            }
            item.setDaysLeft(maxDaysLeft);
        }
        UpdatesListener.updateFrag(ProductionDomesticFragment.class);
    }

    /**
     * Runs once per game day. It walks the queue backwards, clears leftover days from entries
     * whose amount is zero, and otherwise counts one day down; at most one building per entry
     * completes per day.
     */
    @Override
    public synchronized void dayChangedEvent(Date newDate) {
        for (int i = domesticBuildingQueueItems.size() - 1; i >= 0; i--) {
            DomesticBuildingQueueItem item = domesticBuildingQueueItems.get(i);

            // Fully empty entries need no work.
            if (item.getAmount().equals(BigInteger.ZERO) && item.getDaysLeft().equals(BigInteger.ZERO)) {
                continue;
            }
            if (item.getAmount().equals(BigInteger.ZERO) && !item.getDaysLeft().equals(BigInteger.ZERO)) {
                item.setDaysLeft(BigInteger.ZERO);
                DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
                databaseRepository.update(item);
            } else {
                BigInteger daysLeft = item.getDaysLeft().subtract(BigInteger.ONE);
                if (daysLeft.compareTo(BigInteger.ZERO) <= 0) {
                    daysLeft = BigInteger.ZERO;
                }
                item.setDaysLeft(daysLeft);
                // Completion test: once the days left are no more than the time for amount - 1
                // buildings, one building's share is done. Example: amount 3 with
                // calculateDays(type, 2) = 16.0, and days going from 17 to 16, completes one and
                // leaves amount 2. For the last building the threshold is calculateDays(type, 0) =
                // 0, so it completes when the days reach zero.
                BigDecimal daysLeftItem = calculateDays(item.getType(), item.getAmount().subtract(BigInteger.ONE));
                BigDecimal d2 = new BigDecimal(String.valueOf(item.getDaysLeft()));
                if (d2.compareTo(daysLeftItem) <= 0) {
                    KievanLog.main("DomesticBuildingController -> built " + item.getType());
                    buildBuilding(item.getType(), 1);

                    Context context = GameEngineController.getContext();
                    GameEngineController.getInstance().getNewsController().addNews(context.getString(R.string.news_military_building_complete,
                        context.getString(StringsFactory.getProductionBuild(String.valueOf(item.getType())))), Constants.NEWS_PRIORITY_BUILDING_COMLETE);

                    // Lowering the amount moves the next day's threshold to the time for one
                    // building fewer.
                    item.setAmount(item.getAmount().subtract(BigInteger.ONE));
                    QueueItemRepository repository = new QueueItemRepository();
                    repository.update(item);
                }
            }
        }
        UpdatesListener.updateFrag(ProductionDomesticFragment.class);
    }

    /**
     * Reverses addElectricity for count buildings of the type.
     */
    public void decElectricity(DomesticBuildingType type, int count) {
        electricityConsumption -= count * DomesticBuildFactory.costBuild(type).getEnergy();
    }

    /**
     * Days left on the first entry of the type, or zero when the type has no entry.
     */
    public BigInteger getDaysLeft(DomesticBuildingType type) {
        for (DomesticBuildingQueueItem item : domesticBuildingQueueItems) {
            if (item.getType().equals(type)) {
                return item.getDaysLeft();
            }
        }
        return BigInteger.ZERO;
    }

    public DomesticBuildingQueueItem getDomesticBuildingQueueItem(DomesticBuildingType type) {
        for (DomesticBuildingQueueItem item : domesticBuildingQueueItems) {
            if (item.getType().equals(type)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the controller's own list, so callers see and affect the live queue.
     */
    public List<DomesticBuildingQueueItem> getDomesticBuildingQueueItems() {
        return domesticBuildingQueueItems;
    }

    /**
     * Same result as getQueueSize: the queued amount of the type's first entry, or zero.
     */
    public BigInteger getDomesticBuildingQueueItemsByType(DomesticBuildingType type) {
        for (DomesticBuildingQueueItem item : domesticBuildingQueueItems) {
            if (item.getType().equals(type)) {
                return item.getAmount();
            }
        }
        return BigInteger.ZERO;
    }

    public double getElectricityConsumption() {
        return electricityConsumption;
    }

    /**
     * Returns an empty string both when the type has no entry and when its days are zero;
     * otherwise CalendarController formats the remaining days.
     */
    public String getEndDate(DomesticBuildingType type) {
        for (DomesticBuildingQueueItem item : domesticBuildingQueueItems) {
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

    public BigInteger getQueueSize(DomesticBuildingType type) {
        for (DomesticBuildingQueueItem item : domesticBuildingQueueItems) {
            if (item.getType().equals(type)) {
                return item.getAmount();
            }
        }
        return BigInteger.ZERO;
    }

    /**
     * Cancels a type's queue by zeroing its amount and days and persisting it. The entry stays in
     * the list, and buildings already finished and their electricity are untouched.
     */
    public void removeAllFromQueue(DomesticBuildingType type) {
        for (int i = domesticBuildingQueueItems.size() - 1; i >= 0; i--) {
            DomesticBuildingQueueItem item = domesticBuildingQueueItems.get(i);

            // Entries already at zero amount are skipped, so cancelling twice writes nothing.
            if (item.getAmount().equals(BigInteger.ZERO)) {
                continue;
            }

            if (item.getType().equals(type)) {
                item.setAmount(BigInteger.ZERO);
                item.setDaysLeft(BigInteger.ZERO);
                DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
                databaseRepository.update(item);
            }
        }
    }

    /**
     * Drops the singleton; the next getInstance reloads the queue and recomputes electricity from
     * the player's current buildings.
     */
    public void reset() {
        ourInstance = null;
    }

}
