/*
 * Runs the player country's daily production of military buildings as a lazily created singleton
 * queue. On creation it loads the country's saved military queue items and queues one unit for
 * each building type that the country's military resources mark as producing. Each day,
 * dayChangedEvent checks the fossil stock against each item's per-day cost. If the stock suffices,
 * it grants the unit, subtracts the fossils and requeues the item; otherwise it stops that type's
 * production and posts news. Build time, daily fossil consumption and the per-day cost all derive
 * from getMilitaryBonusResourceProduction, which combines coefficients from several other
 * controllers.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.QueueItemType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MilitaryBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnitQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.CostBuild;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.QueueItemRepository;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MilitaryResourcesController implements GameControllerObserver {

    /**
     * Persists queue items; only newly created items are saved through it in this class.
     */
    private QueueItemRepository repository;
    /**
     * In-memory queue that every method reads, holding at most one item per building type when
     * added through addToQueue.
     */
    private List<MilitaryQueueItem> militaryQueueItems;
    private static MilitaryResourcesController ourInstance;

    private MilitaryResourcesController(int countryId) {
        repository = new QueueItemRepository();
        // The repository result is cast unchecked; a null result becomes an empty list so later
        // loops need no null checks.
        militaryQueueItems = (List<MilitaryQueueItem>) repository.listAll("COUNTRY_ID", countryId, QueueItemType.MILITARY);
        if (militaryQueueItems == null) {
            militaryQueueItems = new ArrayList<>();
        }

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        MilitaryBuildingType[] types =  MilitaryBuildingType.values();
        // addToQueue reuses an item already loaded for a type, so a producing type's saved item is
        // reset to amount one and a full build time rather than duplicated.
        for(int i = 0; i < types.length; i++) {
            MilitaryBuildingType type = types[i];
            if (playerCountry.getMilitaryResources().isProduce(type)) {
                addToQueue(type);
            }
        }
    }

    /**
     * The instance is built on the first call from the current player country's id; reset discards
     * it so the next call rebuilds it.
     */
    public static MilitaryResourcesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MilitaryResourcesController(PlayerCountry.getInstance().getId());
        }
        return ourInstance;
    }

    /**
     * Linear scan that returns the first item of the type, or null when none exists.
     */
    private MilitaryQueueItem getItemByType(MilitaryBuildingType type) {
        for (MilitaryQueueItem item : militaryQueueItems) {
            if (item.getType().equals(type)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Turns a per-unit cost into a per-day cost, at two decimals rounded down: cost 10 with build
     * time 3 gives 3.33.
     */
    private BigDecimal applyBuildingSpeed(MilitaryBuildingType type, BigDecimal amount) {
        return amount.divide(getBuildTime(type), 2, BigDecimal.ROUND_DOWN);
    }

    public void addToQueue(MilitaryBuildingType type) {
        MilitaryQueueItem item = getItemByType(type);
        BigDecimal buildTime = getBuildTime(type);
        // Build time is raised to at least one day, so a time of 0.5 becomes one day.
        if (buildTime.compareTo(BigDecimal.ONE) < 0){
            buildTime = BigDecimal.ONE;
        }
        if (item == null) {
            // longValue drops the fraction, so a build time of 2.75 stores two days left.
            item = new MilitaryQueueItem(type, BigInteger.ONE, BigInteger.valueOf(buildTime.longValue()),
                    PlayerCountry.getInstance().getId());
            repository.save(item, QueueItemType.MILITARY);
            militaryQueueItems.add(item);
        } else {
            // An existing item is changed in place, with no repository call made here.
            item.setAmount(BigInteger.ONE);
            item.setDaysLeft(BigInteger.valueOf(buildTime.longValue()));
        }
    }

    @Override
    public synchronized void dayChangedEvent(Date newDate) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        MilitaryResources militaryResources = playerCountry.getMilitaryResources();
        FossilResources fossilResources = playerCountry.getFossilResources();

        // Iterating from the end walks the list in reverse; addToQueue only alters existing items,
        // so the list size is stable.
        for (int i = militaryQueueItems.size() - 1; i >= 0; i--) {
            MilitaryQueueItem item = militaryQueueItems.get(i);
            // Items with nothing ordered and no days left are idle and skipped.
            if (item.getAmount().equals(BigInteger.ZERO) && item.getDaysLeft().equals(BigInteger.ZERO)) {
                continue;
            }
            // An item with no amount but days remaining has its days cleared and is written back
            // once, so it is skipped as idle afterwards.
            if (item.getAmount().equals(BigInteger.ZERO) && !item.getDaysLeft().equals(BigInteger.ZERO)) {
                item.setDaysLeft(BigInteger.ZERO);
                new DatabaseRepositoryImpl().update(item);
                continue;
            }
            boolean isEnoughFossil = true;
            HashMap<FossilBuildingType, BigDecimal> consumedAmount = new HashMap<>();

            // Only producing types consume fossils; each fails the check if any positive per-day
            // cost exceeds the current stock.
            if (militaryResources.isProduce(item.getType())) {
                for (FossilBuildingType fossilType : FossilBuildingType.values()) {
                    consumedAmount.put(fossilType, applyBuildingSpeed(item.getType(),
                            new BigDecimal(MilitaryBuildFactory.getResByType(item.getType(), fossilType))));
                    if (consumedAmount.get(fossilType).compareTo(BigDecimal.ZERO) > 0 &&
                            consumedAmount.get(fossilType).compareTo(fossilResources.getAmountByType(fossilType)) > 0) {
                        isEnoughFossil = false;
                    }
                }
                if (isEnoughFossil) {
                    // The unit is granted, and every fossil type is charged, only when all fossil
                    // types were sufficient.
                    playerCountry.addMilitaryResource(item.getType());
                    for (FossilBuildingType fossilType : FossilBuildingType.values()) {
                        fossilResources.subtractAmountByType(fossilType, consumedAmount.get(fossilType));
                    }
                }
                // Check whether the remaining resources are enough for the next unit
                for (FossilBuildingType fossilType : FossilBuildingType.values()) {
                    // This rerun compares the same per-day costs against the stock left after
                    // subtraction, and any shortfall sets the flag.
                    if (consumedAmount.get(fossilType).compareTo(BigDecimal.ZERO) > 0 &&
                            consumedAmount.get(fossilType).compareTo(fossilResources.getAmountByType(fossilType)) > 0) {
                        isEnoughFossil = false;
                    }
                }

                if (!isEnoughFossil) {
                    // On a shortfall, production of the type stops and one news item is added;
                    // otherwise the item is reset for another unit.
                    militaryResources.stopProduce(item.getType(), 2);
                    GameEngineController.getInstance().getNewsController().addNews(GameEngineController.getContext().getString(R.string.news_military_production_stopped), Constants.NEWS_PRIORITY_MILITARY_PRODUCTION_STOPPED);
                } else {
                    addToQueue(item.getType());
                }
            }
        }
    }

    /**
     * Base time divided by the bonus, at two decimals rounded up, with a floor of 0.01. For
     * example, time 10 with bonus 1.25 gives 8.00 and with bonus 3 gives 3.34.
     */
    public BigDecimal getBuildTime(MilitaryBuildingType type) {
        return BigDecimal.valueOf(MilitaryBuildFactory.costBuild(type).getTime())
                .divide(getMilitaryBonusResourceProduction(), 2, BigDecimal.ROUND_UP)
                .max(new BigDecimal("0.01"));
    }

    public HashMap<FossilBuildingType, BigDecimal> getFossilResourcesConsumption() {
        // Every fossil type starts at zero, so the map holds all types even when nothing is
        // produced.
        HashMap<FossilBuildingType, BigDecimal> consumption = new HashMap<>();

        for (FossilBuildingType type : FossilBuildingType.values()) {
            consumption.put(type, BigDecimal.ZERO);
        }

        for (MilitaryQueueItem item : militaryQueueItems) {
            if (!PlayerCountry.getInstance().getMilitaryResources().isProduce(item.getType())) {
                continue;
            }
            BigDecimal time = getBuildTime(item.getType());
            CostBuild costBuild = MilitaryBuildFactory.costBuild(item.getType());
            // The cost map is cast unchecked to fossil types with decimal amounts.
            Map<FossilBuildingType, BigDecimal> fossil = (Map) costBuild.getCostBuild();

            for (Map.Entry<FossilBuildingType, BigDecimal> entry : fossil.entrySet()) {
                BigDecimal prevValue = consumption.get(entry.getKey());
                // Each item adds its per-day cost, rounded down separately per item before
                // summing.
                prevValue = prevValue.add(entry.getValue().divide(time, 2, BigDecimal.ROUND_DOWN));
                consumption.put(entry.getKey(), prevValue);
            }
        }

        for (Map.Entry<FossilBuildingType, BigDecimal> entry : consumption.entrySet()) {
            // Normalizes every entry to two decimals, so an untouched BigDecimal.ZERO of scale 0
            // becomes 0.00.
            entry.setValue(entry.getValue().setScale(2, BigDecimal.ROUND_HALF_EVEN));
        }

        return consumption;
    }

    public BigDecimal getMilitaryBonusResourceProduction() {
        // Coefficients from research and the two laws add only their excess over one, while the
        // artisans bonus and the religion coefficient add as they are.
        BigDecimal bonus = PlayerCountry.getInstance().getArtisansBonus()
                .add(ResearchController.getInstance().getMilitaryCoeff().subtract(BigDecimal.ONE))
                .add(LawsController.getInstance().getMilitaryProductionAmountCoeff().subtract(BigDecimal.ONE))
                .add(LawsController.getInstance().getMilitaryProductionSpeedCoeff().subtract(BigDecimal.ONE))
                .add(ReligionController.getInstance().getProductionSpeedCoeff());

        // Science ministry gold is scaled by 1/12000, so 600 gold adds 0.05.
        double mpSciencePercentageCoeff = MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.SCIENCE)
                / 120.0 / 100.0;

        // The result is (sum + science share + 1) times the science ministry coefficient, divided
        // by the ideology coefficient, rounded half-even to two decimals. With neutral inputs
        // (zero bonuses, unit coefficients, no gold) it yields 1.00.
        bonus = bonus.add(new BigDecimal(mpSciencePercentageCoeff)).add(BigDecimal.ONE)
                .multiply(BigDecimal.valueOf(
                        MinistryProductionController.getInstance().getCoefForMinistry(MinistriesType.Ministries.SCIENCE)))
                .divide(BigDecimal.valueOf(
                        IdeologyController.getInstance().getMilitaryProducionCoef()), 2, BigDecimal.ROUND_HALF_EVEN);

        return bonus;
    }

    public List<MilitaryQueueItem> getMilitaryQueueItems() {
        // The live list is returned, not a copy, so callers' changes affect the queue.
        return militaryQueueItems;
    }

    /**
     * Sums the daily cost of one military resource over draft queue units that still have days
     * left. Each unit's cost is divided by calculateDays for a single unit and rounded down to two
     * decimals.
     */
    public BigDecimal getMilitaryResourceDailyConsumption(MilitaryBuildingType type) {
        BigDecimal consumption = BigDecimal.ZERO;

        DraftController draftController = GameEngineController.getInstance().getDraftController();
        for (int i = 0; i < draftController.getArmyUnitQueueItems().size(); i++) {
            ArmyUnitQueueItem item = draftController.getArmyUnitQueueItems().get(i);
            if (item.getDaysLeft().longValue()==0) {
                continue;
            }
            CostBuild costBuild = ArmyUnitFactory.costBuild(item.getType());
            BigDecimal days = draftController.calculateDays(costBuild.getTime(), BigInteger.ONE);
            BigDecimal cost =  costBuild.getCost(type).divide(days,2 ,BigDecimal.ROUND_DOWN);
            consumption =  consumption.add(cost);
        }

        return consumption;
    }

    public void reset(){
        // Only the static reference is cleared, and the next getInstance reloads the queue from
        // the repository.
        ourInstance=null;
    }
}
