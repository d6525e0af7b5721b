/*
 * Keeps the player country's army recruitment queue as a lazily created singleton. It holds one
 * queue item per unit type, loaded once from the queue repository and then kept in memory.
 * addToQueue and the recalculation methods turn a unit count into build days through
 * calculateDays. Each game day, dayChangedEvent counts the items down, hands finished units to the
 * player country and saves each changed item. It then ticks the army maintenance counter that
 * raises desertion events, and seeds two unit counts for every country until their unlock dates;
 * reset forces a reload for another country.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DesertionDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.QueueItemType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnitQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.QueueItemRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DraftController implements GameControllerObserver {

    private static DraftController ourInstance;
    /**
     * In-memory copy of the queue rows that every lookup reads. addToQueue adds a new item only
     * when none exists for the type, and nothing here removes items, so an emptied item stays in
     * the list.
     */
    private List<ArmyUnitQueueItem> armyUnitQueueItems;
    private QueueItemRepository repository = new QueueItemRepository();

    private DraftController(int countryId) {
        // The cast relies on listAll returning army unit items for QueueItemType.ARMY_UNIT. A null
        // result is replaced with an empty list, so later loops need no null checks.
        this.armyUnitQueueItems = (List<ArmyUnitQueueItem>) repository.listAll("COUNTRY_ID", countryId, QueueItemType.ARMY_UNIT);
        if (this.armyUnitQueueItems == null) {
            this.armyUnitQueueItems = new ArrayList<>();
        }
    }

    /**
     * Returns the first item of the given type, or null when the type was never queued; emptied
     * items are still found.
     */
    private ArmyUnitQueueItem getArmyUnitQueueItemByType(ArmyUnitType armyUnitType) {
        for (ArmyUnitQueueItem armyUnitQueueItem : armyUnitQueueItems) {
            if (armyUnitQueueItem.getType().equals(armyUnitType)) {
                return armyUnitQueueItem;
            }
        }
        return null;
    }

    public static DraftController getInstance() {
        if (ourInstance == null) {
            // The instance is tied to the player country id read on first use; after reset, the
            // next call reloads it.
            ourInstance = new DraftController(PlayerCountry.getInstance().getId());
        }
        return ourInstance;
    }

    /**
     * An emptied item (amount and days both zero, as left by removeFromQueue or a finished batch)
     * is found here and reused, so the new batch adds onto it.
     */
    public void addToQueue(ArmyUnitType armyUnitType, BigDecimal amount) {
        ArmyUnitQueueItem unitQueueItem = getArmyUnitQueueItemByType(armyUnitType);
        BigDecimal days = calculateDays(ArmyUnitFactory.costBuild(armyUnitType).getTime(), amount.toBigInteger());
        if (unitQueueItem == null) {
            // A new item gets at least one day, so its countdown starts positive and
            // dayChangedEvent can deliver it on the next tick at the earliest.
            BigInteger daysLeft = days.compareTo(BigDecimal.ONE) < 0 ?
                    BigInteger.ONE :
                    days.setScale(0, RoundingMode.UP).toBigInteger();
            unitQueueItem = new ArmyUnitQueueItem(armyUnitType,
                    amount.toBigInteger(),
                    daysLeft,
                    PlayerCountry.getInstance().getId()
            );
            repository.save(unitQueueItem, QueueItemType.ARMY_UNIT);
            armyUnitQueueItems.add(unitQueueItem);
        } else {
            // For an existing item, the new batch's days are rounded up and added to the days
            // already left, so batches train one after another; for example, 5 days left plus a
            // batch needing 3.20 days gives 9.
            BigInteger daysLeft = days.setScale(0, RoundingMode.UP).toBigInteger();
            unitQueueItem.setAmount(unitQueueItem.getAmount().add(amount.toBigInteger()));
            unitQueueItem.setDaysLeft(unitQueueItem.getDaysLeft().add(daysLeft));
            new QueueItemRepository().update(unitQueueItem);
        }
    }

    /**
     * Multiplies amount by the per-unit time and divides by the drill speed coefficient (two
     * decimals, half-even). It then multiplies by the religion draft speed, doubles the result
     * under an army-build embargo and rounds up to two decimals. Example: time 2, amount 10,
     * coefficient 2, draft speed 1 and no embargo give 20 / 2 = 10.00 days. The result never falls
     * below amount times 0.01, so an amount of zero yields zero. A zero coefficient makes divide
     * throw ArithmeticException.
     */
    public BigDecimal calculateDays(double time, BigInteger amount) {
        BigDecimal buildCost = new BigDecimal(amount).multiply(BigDecimal.valueOf(time));
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal costWithSpeed = buildCost
                .divide(playerCountry.getDrillUnitSpeedCoeff(), 2, RoundingMode.HALF_EVEN)
                .multiply(ReligionController.getInstance().getArmyDraftSpeed());
        costWithSpeed = GameEngineController.getInstance().getMeetingsController().getEmbargoArmyBuild(playerCountry.getId()) ?
                costWithSpeed.multiply(new BigDecimal("2")) : costWithSpeed;
        costWithSpeed = costWithSpeed.setScale(2, RoundingMode.UP);
        BigDecimal fastCost = new BigDecimal(amount).multiply(new BigDecimal(0.01));
        if (costWithSpeed.compareTo(fastCost) <= 0) {
            return fastCost.setScale(2, RoundingMode.UP);
        }
        return costWithSpeed;
    }

    @Override
    public synchronized void dayChangedEvent(final Date date) {
        for (ArmyUnitQueueItem armyUnitQueueItem : armyUnitQueueItems) {
            if (armyUnitQueueItem.getAmount().equals(BigInteger.ZERO) && armyUnitQueueItem.getDaysLeft().equals(BigInteger.ZERO)) {
                continue;
            } else if (armyUnitQueueItem.getAmount().equals(BigInteger.ZERO) && !armyUnitQueueItem.getDaysLeft().equals(BigInteger.ZERO)) {
                armyUnitQueueItem.setDaysLeft(BigInteger.ZERO);
                new DatabaseRepositoryImpl().update(armyUnitQueueItem);
                continue;
            }

            // Warships and siege weapons do not count down while the country has no sea access;
            // their items wait unchanged and only the unit views are refreshed.
            if ((armyUnitQueueItem.getType().equals(ArmyUnitType.WARSHIP)
                    || armyUnitQueueItem.getType().equals(ArmyUnitType.SIEGE_WEAPON))
                    && !PlayerCountry.getInstance().isSeaAccess()) {
                UpdatesListener.update(ArmyUnitUpdated.class);
                continue;
            }
            BigInteger daysLeft = armyUnitQueueItem.getDaysLeft().subtract(BigInteger.ONE);
            if (daysLeft.compareTo(BigInteger.ZERO) <= 0) {
                daysLeft = BigInteger.ZERO;
            }
            armyUnitQueueItem.setDaysLeft(daysLeft);

            // Days needed for a single unit of this type, used below to decide how many units to
            // release per day.
            BigDecimal days = calculateDays(ArmyUnitFactory.costBuild(armyUnitQueueItem.getType()).getTime(), BigInteger.ONE);
            // On the last day, everything still queued is delivered at once, whatever the release
            // pace.
            if (armyUnitQueueItem.getDaysLeft().compareTo(BigInteger.ZERO) == 0) {

                PlayerCountry.getInstance().addArmyUnitByType(armyUnitQueueItem.getType(), new BigDecimal(armyUnitQueueItem.getAmount()));
                armyUnitQueueItem.setAmount(BigInteger.ZERO);
                new QueueItemRepository().update(armyUnitQueueItem);
                continue;
            }
            // Units released today: when one unit takes under a day, this is the reciprocal
            // truncated (0.25 days per unit gives 4); otherwise it is one unit.
            BigInteger amount = days.compareTo(BigDecimal.ONE) < 0 ?
                    BigDecimal.ONE.divide(days, 5, RoundingMode.HALF_UP).toBigInteger() :
                    BigInteger.ONE;

            if (amount.compareTo(armyUnitQueueItem.getAmount()) > 0) {
                amount = armyUnitQueueItem.getAmount();
            }

            // Units are released only once the days left reach the time needed for the rest of the queue
            BigInteger daysForBoundleOfNPlusOne = calculateDays(ArmyUnitFactory.costBuild(armyUnitQueueItem.getType()).getTime(),
                    armyUnitQueueItem.getAmount().subtract(amount))
                    .setScale(0, RoundingMode.HALF_UP).toBigInteger();

            // Example: 10 units at 2.00 days each start at 20 days. Day one leaves 19 while the
            // other 9 need 18, so nothing is released. Day two leaves 18, which equals 18, so one
            // unit comes out. Units are thus spread evenly over the countdown.
            if (armyUnitQueueItem.getDaysLeft().compareTo(daysForBoundleOfNPlusOne) > 0 ) continue;
            // When the countdown has fallen below the time the rest would need, today's release is
            // doubled to catch up, as long as more than one unit is queued.
            if (armyUnitQueueItem.getDaysLeft().compareTo(daysForBoundleOfNPlusOne) < 0
                    && armyUnitQueueItem.getAmount().compareTo(BigInteger.ONE) > 0 ) {
                amount = amount.add(amount);
            }

            PlayerCountry.getInstance().addArmyUnitByType(armyUnitQueueItem.getType(), new BigDecimal(amount));
            armyUnitQueueItem.setAmount(armyUnitQueueItem.getAmount().subtract(amount));
            new QueueItemRepository().update(armyUnitQueueItem);
        }

        UpdatesListener.update(ArmyUnitUpdated.class);

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Maintenance ticks only while the army count is non-zero and is either negative or has a
        // non-zero gold upkeep. Otherwise the upkeep is recalculated and the main screen
        // refreshed.
        if (playerCountry.getArmyCount().compareTo(BigDecimal.ZERO) != 0
                && (playerCountry.getArmyCount().compareTo(BigDecimal.ZERO) <= 0 || playerCountry.getMaintenanceGoldCost().compareTo(BigDecimal.ZERO) != 0)) {
            playerCountry.setMaintenanceDaysLeftArmy(playerCountry.getMaintenanceDaysLeftArmy() - 1);
            // The counter keeps falling past zero, and its absolute value picks the event. Zero
            // raises the maintenance dialog and 365 raises mass desertion. Any other multiple of
            // 180 raises plain desertion while the counter is negative: -180 and -360 desert, and
            // -365 deserts massively.
            int daysLeft = Math.abs(playerCountry.getMaintenanceDaysLeftArmy());
            DesertionDialogType desertionType = null;
            if (daysLeft == 0) {
                desertionType = DesertionDialogType.MAINTENANCE;

            } else if (daysLeft == 365) {
                desertionType = DesertionDialogType.MASSIVE_DESERTION;

            } else if (daysLeft % 180 == 0 && playerCountry.getMaintenanceDaysLeftArmy() < 0) {
                desertionType = DesertionDialogType.DESERTION;
            }

            if (desertionType!=null) {
                GameEngineController.onEvent(
                        EventType.DESERTION_ARMY,
                        new BundleUtil()
                                .type(desertionType.name())
                                .get()
                );

                UpdatesListener.updateFrag(MainActivity.class);
            }

        } else {
            PlayerCountry.getInstance().updateMaintenanceArmy();
            UpdatesListener.updateFrag(MainActivity.class);
        }

        // Returns once each unlock check has passed or its flag is stored. Since the loop below
        // stores the flags on its first pass, the seeding happens on the first day each unlock is
        // still closed, not daily.
        if ((CalendarController.getInstance().openTanksTime()
                || GameEngineController.getShared().getBoolean("addTanks", false))
            &&
            (CalendarController.getInstance().openBombersTime()
                || GameEngineController.getShared().getBoolean("addBomber", false))){
            return;
        }

        // While openTanksTime is false, each country's SPEARMAN count is overwritten from column 1
        // of CountryConstants.armies. While openBombersTime is false, the HORSEMAN count is
        // overwritten from column 3. Rows are indexed by country id, so the table needs a row for
        // every id.
        for (Country country : CountriesController.getInstance().getCountries()) {
            if (!CalendarController.getInstance().openTanksTime()) {
                GameEngineController.getShared().edit().putBoolean("addTanks", true).apply();
                country.setArmyUnitByType(ArmyUnitType.SPEARMAN, new BigDecimal(CountryConstants.armies[country.getId()][1]));
            }
            if (!CalendarController.getInstance().openBombersTime()) {
                GameEngineController.getShared().edit().putBoolean("addBomber", true).apply();
                country.setArmyUnitByType(ArmyUnitType.HORSEMAN, new BigDecimal(CountryConstants.armies[country.getId()][3]));
            }
        }
    }

    /**
     * Returns the live list, so callers that change it change the queue itself.
     */
    public List<ArmyUnitQueueItem> getArmyUnitQueueItems() {
        return armyUnitQueueItems;
    }

    /**
     * Returns zero both when the type was never queued and when its item has been emptied.
     */
    public BigInteger getArmyUnitsInQueue(ArmyUnitType armyUnitType) {
        for (ArmyUnitQueueItem armyUnitQueueItem : armyUnitQueueItems) {
            if (armyUnitQueueItem.getType().equals(armyUnitType)) {
                return armyUnitQueueItem.getAmount();
            }
        }
        return BigInteger.ZERO;
    }

    public ArmyUnitQueueItem getArmyUnitsQueueItem(ArmyUnitType armyUnitType) {
        for (ArmyUnitQueueItem armyUnitQueueItem : armyUnitQueueItems) {
            if (armyUnitQueueItem.getType().equals(armyUnitType)) {
                return armyUnitQueueItem;
            }
        }
        return null;
    }

    public BigInteger getDaysLeft(ArmyUnitType armyUnitType) {
        for (ArmyUnitQueueItem armyUnitQueueItem : armyUnitQueueItems) {
            if (armyUnitQueueItem.getType().equals(armyUnitType)) {
                return armyUnitQueueItem.getDaysLeft();
            }
        }
        return BigInteger.ZERO;
    }

    /**
     * Returns an empty string when the type has no item or its countdown is zero; otherwise the
     * calendar formats the remaining days.
     */
    public String getFinishDate(ArmyUnitType armyUnitType) {
        for (ArmyUnitQueueItem armyUnitQueueItem : armyUnitQueueItems) {
            if (armyUnitQueueItem.getType().equals(armyUnitType)) {
                BigInteger counter = armyUnitQueueItem.getDaysLeft();
                if (counter.equals(BigInteger.ZERO)) {
                    return "";
                }

                return CalendarController.getInstance().getFormatTime(counter);
            }
        }
        return "";
    }

    /**
     * The item is kept with amount and days zeroed and is saved, so dayChangedEvent skips it and a
     * later addToQueue reuses it. Queued units are dropped, not delivered.
     */
    public void removeFromQueue(ArmyUnitType armyUnitType) {
        ArmyUnitQueueItem armyUnitQueueItem = getArmyUnitQueueItemByType(armyUnitType);
        if (armyUnitQueueItem == null) return;

        armyUnitQueueItem.setAmount(BigInteger.ZERO);
        armyUnitQueueItem.setDaysLeft(BigInteger.ZERO);
        new QueueItemRepository().update(armyUnitQueueItem);
    }

    /**
     * Only clears the static reference. The next getInstance builds a new controller that reloads
     * from the repository, while this instance keeps working for anyone still holding it.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Recomputes each non-empty item's days from its whole remaining amount, with at least one day
     * and half-up rounding, replacing progress already made. The values are set in memory only and
     * are not saved.
     */
    public void resetDaysLeft() {
        for (ArmyUnitQueueItem armyUnitQueueItem : armyUnitQueueItems) {
            if (armyUnitQueueItem.getAmount().equals(BigInteger.ZERO)) continue;
            ArmyUnitType armyUnitType = armyUnitQueueItem.getType();
            BigInteger amount = armyUnitQueueItem.getAmount();
            BigDecimal days = calculateDays(ArmyUnitFactory.costBuild(armyUnitType).getTime(), amount);

            BigInteger daysLeft = days.compareTo(BigDecimal.ONE) < 0 ?
                    BigInteger.ONE :
                    days.setScale(0, RoundingMode.HALF_UP).toBigInteger();
            armyUnitQueueItem.setDaysLeft(daysLeft);
        }
    }

    /**
     * Like resetDaysLeft, but empty items are included and get zero, since calculateDays returns
     * zero for a zero amount. There is no one-day minimum, and each item is saved.
     */
    public void updateUnitBuildingTime() {
        for (int i = 0; i < armyUnitQueueItems.size(); i++) {
            ArmyUnitQueueItem armyUnitQueueItem = armyUnitQueueItems.get(i);
            armyUnitQueueItem.setDaysLeft(
                    calculateDays(ArmyUnitFactory.costBuild(armyUnitQueueItem.getType()).getTime(), armyUnitQueueItem.getAmount())
                            .setScale(0, RoundingMode.HALF_UP).toBigInteger()
            );
            repository.update(armyUnitQueueItem);
        }
    }
}
