/*
 * Manages the player country's queue of ministry buildings under construction. It also keeps the
 * education, science and health coefficients, which come from how many such buildings exist beyond
 * the country's defaults. One lazily created instance loads the queue from QueueItemRepository.
 * addBuildingToQueue adds or extends an entry, changeDaysLeft rescales the days remaining, and
 * dayChangedEvent counts days down and completes buildings one at a time through buildBuilding.
 * buildBuilding raises the building count, rating and electricity use, saves them and recomputes
 * the matching coefficient; items emptied to zero stay in the list and are reused.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType.Education;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType.Health;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType.HouseCommunal;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType.Ministries;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType.Science;
import com.garvavo.alternativehistory20tgcentury.premium.enums.QueueItemType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryBuildingFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryResourcesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MinistryProductionFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistryBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.QueueItemRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.garvavo.alternativehistory20tgcentury.premium.CountryConstants.getCountryIncome;
import static com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryBuildingFactory.getBuilding;
import static com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper.formatDate;
import static com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper.randomBetween;

public class MinistryProductionController implements GameControllerObserver {

    /**
     * Created by getInstance and cleared by reset, so a new instance reloads the queue for
     * whatever country PlayerCountry holds at that time.
     */
    private static MinistryProductionController ourInstance;

    /**
     * Lookups use the first item whose type matches; addBuildingToQueue creates an item only when
     * none matches, so after loading the list holds one item per type unless the repository
     * returned duplicates.
     */
    private List<MinistryBuildingQueueItem> ministryBuildingQueueItems;
    /**
     * Each coefficient starts at 1 and is set by recalculateCoefs to at most 1.5; it drops below 1
     * when the country has fewer buildings than its defaults.
     */
    private double educationCoef;
    private double scienceCoef;
    private double healthCoef;

    /**
     * Last date passed to dayChangedEvent; it stays null until the first call, so the first event
     * only records the date.
     */
    private Date currentDate;
    private QueueItemRepository repository;

    /**
     * Rebuilt in full by recalculateConsumption and then raised step by step in buildBuilding as
     * buildings complete.
     */
    private double electricityConsumption;

    private MinistryProductionController(int countryId) {
        repository = new QueueItemRepository();
        // Items of type MINISTRY_PRODUCTION for this country; a null result is replaced by an
        // empty list so later loops need no null check.
        ministryBuildingQueueItems = (List<MinistryBuildingQueueItem>) repository.listAll("COUNTRY_ID", countryId, QueueItemType.MINISTRY_PRODUCTION);
        if (ministryBuildingQueueItems == null) {
            ministryBuildingQueueItems = new ArrayList<>();
        }

        educationCoef = 1;
        scienceCoef = 1;
        healthCoef = 1;
        // When the country has no ministry buildings yet, consumption stays 0 and all coefficients
        // stay 1, because the recalculations below iterate over and look up those buildings.
        if (PlayerCountry.getInstance().getMinistryBuildings() == null) {
            return;
        }

        recalculateConsumption();
        recalculateCoefs(Ministries.SCIENCE);
        recalculateCoefs(Ministries.HEALTH);
        recalculateCoefs(Ministries.EDUCATION);
    }

    /**
     * Returns population / country income / a divisor for the house kind, all in truncating
     * integer division; a type that is not a HouseCommunal.Build gives 0. For example, 12,000,000
     * people with income 10 give 1,200,000, and an APARTMENT_HOUSE then gives 1,200,000 / 1200 =
     * 1000. An income of 0 makes BigInteger.divide throw ArithmeticException.
     */
    public static BigInteger calculateCountCommunalBuildings(Enum type) {
        if (type instanceof HouseCommunal.Build) {
            BigInteger population = PlayerCountry.getInstance().getMainResources().getPopulation();
            BigInteger populationPerHouseCommunal = population.divide(new BigInteger(Integer.toString(getCountryIncome(
                    PlayerCountry.getInstance().getId()))));
            switch ((HouseCommunal.Build) type) {
                case APARTMENT_HOUSE:
                    return populationPerHouseCommunal.divide(new BigInteger("1200"));
                case DISREPAIR_HOUSE:
                    return populationPerHouseCommunal.divide(new BigInteger("290"));
                case HOUSE:
                    return populationPerHouseCommunal.divide(new BigInteger("230"));
            }
        }
        return new BigInteger("0");
    }

    /**
     * Returns the first queue item of the type, or null, which addBuildingToQueue uses to decide
     * between creating and extending an item.
     */
    private MinistryBuildingQueueItem getBuildingByType(Enum type) {
        for (MinistryBuildingQueueItem queueItem : ministryBuildingQueueItems) {
            if (queueItem.getType().equals(type)) {
                return queueItem;
            }
        }
        return null;
    }

    public static MinistryProductionController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MinistryProductionController(PlayerCountry.getInstance().getId());
        }
        return ourInstance;
    }

    /**
     * Recalculates a ministry coefficient: 1 plus a weighted count of buildings above the defaults,
     * taken as percent and capped at 50%.
     * <p>
     * Education coefs: 0,1*nursery + 0,2*school + 0,5*university.
     */
    private void recalculateCoefs(Ministries type) {
        // Each weight multiplies the player's count minus the default count. The default list is
        // read by the enum constant's ordinal, so its order must match the Build enum's order. For
        // example, 10 extra schools and 4 extra universities give 0.2*10 + 0.5*4 = 4, so the
        // coefficient is 1.04. There is no lower bound, so missing buildings lower the
        // coefficient.
        switch (type) {
            case HEALTH:
                List<MinistryBuilding> healthBuildings = MinistryBuildingFactory.createDefultHealthBuildings(PlayerCountry.getInstance().getId());
                // Health weights: ambulatory 0.2, social center 0.5, hospital 1.
                double ambulatoryCoef = 0.2 * (PlayerCountry.getInstance().getMinistryBuildingByType(Health.Build.AMBULATORY).getAmount() -
                        healthBuildings.get(Health.Build.AMBULATORY.ordinal()).getAmount());
                double socialCenterCoef = 0.5 * (PlayerCountry.getInstance().getMinistryBuildingByType(Health.Build.SOCIAL_CENTER).getAmount() -
                        healthBuildings.get(Health.Build.SOCIAL_CENTER.ordinal()).getAmount());
                double hospitalCoef = PlayerCountry.getInstance().getMinistryBuildingByType(Health.Build.HOSPITAL).getAmount() -
                        healthBuildings.get(Health.Build.HOSPITAL.ordinal()).getAmount();
                healthCoef = 1 + (Math.min(50, ambulatoryCoef + socialCenterCoef + hospitalCoef) / 100);
                break;
            case SCIENCE:
                List<MinistryBuilding> scienceBuildings = MinistryBuildingFactory.createDefultScienceBuildings(PlayerCountry.getInstance().getId());
                // Science weights: laboratory 0.2, research university 0.5, research center 1.
                double laboratoryCoef = 0.2 * (PlayerCountry.getInstance().getMinistryBuildingByType(Science.Build.LABORATORY).getAmount() -
                        scienceBuildings.get(Science.Build.LABORATORY.ordinal()).getAmount());
                double healthUniversityCoef = 0.5 * (PlayerCountry.getInstance().getMinistryBuildingByType(Science.Build.RESEARCH_UNIVERSITY).getAmount() -
                        scienceBuildings.get(Science.Build.RESEARCH_UNIVERSITY.ordinal()).getAmount());
                double researchCoef = PlayerCountry.getInstance().getMinistryBuildingByType(Science.Build.RESEARCH_CENTER).getAmount() -
                        scienceBuildings.get(Science.Build.RESEARCH_CENTER.ordinal()).getAmount();
                scienceCoef = 1 + (Math.min(50, laboratoryCoef + healthUniversityCoef + researchCoef) / 100);
                break;
            // Handles EDUCATION and any other Ministries value.
            default:
                List<MinistryBuilding> educationBuildings = MinistryBuildingFactory.createDefultEducationBuildings(PlayerCountry.getInstance().getId());
                double nurseryCoef = 0.1 * (PlayerCountry.getInstance().getMinistryBuildingByType(Education.Build.NURSERY_SCHOOL).getAmount() -
                        educationBuildings.get(Education.Build.NURSERY_SCHOOL.ordinal()).getAmount());
                double schoolCoef = 0.2 * (PlayerCountry.getInstance().getMinistryBuildingByType(Education.Build.SCHOOL).getAmount() -
                        educationBuildings.get(Education.Build.SCHOOL.ordinal()).getAmount());
                double universityCoef = 0.5 * (PlayerCountry.getInstance().getMinistryBuildingByType(Education.Build.UNIVERSITY).getAmount() -
                        educationBuildings.get(Education.Build.UNIVERSITY.ordinal()).getAmount());
                educationCoef = 1 + (Math.min(50, nurseryCoef + schoolCoef + universityCoef) / 100);
                break;
        }
    }

    public void addBuildingToQueue(Enum type, BigInteger amount) {
        // check existing building type in queue
        MinistryBuildingQueueItem queueItem = getBuildingByType(type);

        // add days, depend on amount of buildings
        BigDecimal days = calculateDays(type, amount);

        BigInteger minDays;
        // Ensures at least one day is added; otherwise the value is rounded half up, so 2.5 days
        // adds 3.
        if (days.compareTo(BigDecimal.ONE) < 0) {
            minDays = BigInteger.ONE;
        } else {
            minDays = days.setScale(0, RoundingMode.HALF_UP).toBigInteger();
        }

        // A new item is saved through the repository and appended to the list. An existing item,
        // including one emptied to zero, instead accumulates both the amount and the days.
        if (queueItem == null) {
            queueItem = new MinistryBuildingQueueItem(type, amount, minDays, PlayerCountry.getInstance().getId());
            repository.save(queueItem, QueueItemType.MINISTRY_PRODUCTION);
            ministryBuildingQueueItems.add(queueItem);

            MainResources mainResources = PlayerCountry.getInstance().getMainResources();
            // Writes the country's current main resources; nothing in this method changes them
            // first.
            new DatabaseRepositoryImpl().update(mainResources);
        } else {
            queueItem.setAmount(queueItem.getAmount().add(amount));
            queueItem.setDaysLeft(queueItem.getDaysLeft().add(minDays));
            new DatabaseRepositoryImpl().update(queueItem);
        }
    }

    /**
     * Also called from dayChangedEvent with amount 1 for each completed queue item.
     */
    public void buildBuilding(Enum type, int amount) {
        MinistryBuilding building = PlayerCountry.getInstance().getMinistryBuildingByType(type);
        building.setAmount(building.getAmount() + amount);

        MainResources mainResources = PlayerCountry.getInstance().getMainResources();
        // Rating rises by a random value between amount*minEffect and amount*effect of this
        // building.
        mainResources.setRating(PlayerCountry.getInstance().getMainResources().getRating() +
                randomBetween(amount * building.getMinEffect(), amount * building.getEffect()));

        // Kept incremental so it stays equal to what recalculateConsumption would sum, without
        // looping over every building.
        electricityConsumption += amount * building.getElectricityConsumption();

        new MinistryBuildingRepository().update(building);
        new MainResourcesRepository().update(PlayerCountry.getInstance().getMainResources());
        // Only ministry building kinds trigger a coefficient update; other types, such as communal
        // houses, only change counts, rating and consumption.
        if (building.getType() instanceof Education.Build) {
            recalculateCoefs(Ministries.EDUCATION);
        } else if (building.getType() instanceof Science.Build) {
            recalculateCoefs(Ministries.SCIENCE);
        } else if (building.getType() instanceof Health.Build) {
            recalculateCoefs(Ministries.HEALTH);
        }
    }

    /**
     * Base days are amount * days per building, reduced by the share by which the build speed
     * coefficient exceeds 1, giving base*(2 - speed) to one decimal. It never returns less than
     * amount, so each building takes at least a day. For example, 3 buildings of 10 days at speed
     * 1.2 give 30 - 6 = 24.0; at speed 3 the result 30 - 60 = -30 is raised to 3. An amount of 0
     * yields 0.
     */
    public BigDecimal calculateDays(Enum type, BigInteger amount) {
        BigInteger removeBuildNumber = amount.multiply(BigInteger.valueOf(getBuilding(type).getDays()));
        BigDecimal numberRemove = new BigDecimal(removeBuildNumber.toString())
                .subtract(new BigDecimal(removeBuildNumber.toString())
                .multiply(OfficersController.getInstance().getBuildSpeedCoeff().subtract(BigDecimal.ONE)))
                .setScale(1, BigDecimal.ROUND_HALF_UP);
        BigDecimal amountDecimal = new BigDecimal(amount);
        return numberRemove.compareTo(amountDecimal) > 0 ? numberRemove : amountDecimal;
    }

    /**
     * For each non-empty item, the new days are daysLeft - ceil(daysLeft*(coef-1)), clamped
     * between amount and calculateDays(type, amount) truncated. For example, 20 days at coef 1.25
     * gives 20 - 5 = 15; with amount 3 and a cap of 24 the value stays 15. With coef below 1 the
     * product is negative and ROUND_UP rounds it away from zero, so days grow. This method writes
     * nothing to the repository.
     */
    public void changeDaysLeft(BigDecimal coef) {
        for (MinistryBuildingQueueItem queueItem : ministryBuildingQueueItems) {
            if (queueItem.getAmount().equals(BigInteger.ZERO)) continue;
            BigInteger buildDaysUnsigned = calculateDays(queueItem.getType(), queueItem.getAmount()).toBigInteger();

            BigInteger numberRemove = queueItem.getDaysLeft().subtract(
                    new BigDecimal(queueItem.getDaysLeft())
                            .multiply(coef.subtract(BigDecimal.ONE))
                            .setScale(0, BigDecimal.ROUND_UP).toBigInteger());

            if (numberRemove.compareTo(queueItem.getAmount()) < 0) {
                numberRemove = queueItem.getAmount();
            }

            if (numberRemove.compareTo(buildDaysUnsigned) > 0) {
                numberRemove = buildDaysUnsigned;
            }

            queueItem.setDaysLeft(numberRemove);

            UpdatesListener.updateFrag(MinistryProductionFragment.class);
        }
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        // Work runs only when the formatted day differs from the previous call's, so repeated
        // events within one day do nothing.
        if (currentDate != null && !formatDate(currentDate).equals(formatDate(date))) {
            // Iterates backwards over the list; items are never removed here, only updated.
            for (int i = ministryBuildingQueueItems.size() - 1; i >= 0; i--) {
                MinistryBuildingQueueItem queueItem = ministryBuildingQueueItems.get(i);

                if (!queueItem.getAmount().equals(BigInteger.ZERO) || !queueItem.getDaysLeft().equals(BigInteger.ZERO)) {
                    // An item emptied by removeAllFromQueue can still carry days; those days are
                    // cleared and saved.
                    if (queueItem.getAmount().equals(BigInteger.ZERO) && !queueItem.getDaysLeft().equals(BigInteger.ZERO)) {
                        queueItem.setDaysLeft(BigInteger.ZERO);
                        new DatabaseRepositoryImpl().update(queueItem);
                    } else {
                        BigInteger daysLeft = queueItem.getDaysLeft().subtract(BigInteger.ONE);

                        if (daysLeft.compareTo(BigInteger.ZERO) <= 0) {
                            daysLeft = BigInteger.ZERO;
                        }

                        queueItem.setDaysLeft(daysLeft);
                        // A building completes once the remaining days drop to the time the rest
                        // of the queue still needs. For example, with 3 buildings of 10 days at
                        // speed 1, the item completes one building at 20 days left, another at 10
                        // and the last at 0. Once days reach 0, the threshold is at least amount -
                        // 1, so one building completes every day until the amount is 0.
                        BigDecimal buildDays = calculateDays(queueItem.getType(), queueItem.getAmount().subtract(BigInteger.ONE));
                        BigDecimal daysLeftBd = new BigDecimal(String.valueOf(queueItem.getDaysLeft()));
                        if (daysLeftBd.compareTo(buildDays) <= 0) {
                            KievanLog.main("MinistryProductionController -> built " + queueItem.getType());
                            buildBuilding(queueItem.getType(), 1);

                            //news
                            Context c = GameEngineController.getContext();
                            GameEngineController.getInstance().getNewsController().addNews(c.getString(R.string.news_military_building_complete,
                                    c.getString(MinistryResourcesFactory.getProductionMinistry(queueItem.getType(), false))), Constants.NEWS_PRIORITY_BUILDING_COMLETE);

                            // The item is saved only on completion, so a day decrement without a
                            // completion is held in memory only.
                            queueItem.setAmount(queueItem.getAmount().subtract(BigInteger.ONE));
                            new QueueItemRepository().update(queueItem);
                        }
                    }
                }
            }
            UpdatesListener.updateFrag(MinistryProductionFragment.class);
        }
        // Updated on every call, including the first and any call on the same day.
        currentDate = date;
    }

    public double getCoefForMinistry(Ministries ministry) {
        switch (ministry) {
            case HEALTH:
                return healthCoef;
            case SCIENCE:
                return scienceCoef;
            // Returns the education coefficient for EDUCATION and any other ministry value.
            default:
                return educationCoef;
        }
    }

    /**
     * Returns the first matching item's days, or zero when the type is not queued.
     */
    public BigInteger getDaysLeft(Enum type) {
        for (MinistryBuildingQueueItem queueItem : ministryBuildingQueueItems) {
            if (queueItem.getType().equals(type)) {
                return queueItem.getDaysLeft();
            }
        }
        return BigInteger.ZERO;
    }

    public double getElectricityConsumption() {
        return electricityConsumption;
    }

    /**
     * Returns an empty string when the type is not queued or has no days left; otherwise
     * CalendarController formats the date that many days ahead, passing the days as an int.
     */
    public String getEndDate(Enum type) {
        for (MinistryBuildingQueueItem queueItem : ministryBuildingQueueItems) {
            if (queueItem.getType().equals(type)) {
                BigInteger buildDays = queueItem.getDaysLeft();
                if (buildDays.equals(BigInteger.ZERO)) {
                    return "";
                } else {
                    return CalendarController.getInstance().getFormatTime(buildDays.intValue());
                }
            }
        }
        return "";
    }

    public MinistryBuildingQueueItem getMinistryBuildingQueueItem(Enum type) {
        for (MinistryBuildingQueueItem queueItem : ministryBuildingQueueItems) {
            if (queueItem.getType().equals(type)) {
                return queueItem;
            }
        }
        return null;
    }

    /**
     * Returns the controller's own list, so changes made by callers alter the queue this
     * controller counts down.
     */
    public List<MinistryBuildingQueueItem> getMinistryBuildingQueueItems() {
        return ministryBuildingQueueItems;
    }

    /**
     * Returns the same value as getQueueSize: the queued amount of the first matching item, or
     * zero.
     */
    public BigInteger getMinistryBuildingQueueSizeItemsByType(Enum type) {
        for (MinistryBuildingQueueItem queueItem : ministryBuildingQueueItems) {
            if (queueItem.getType().equals(type)) {
                return queueItem.getAmount();
            }
        }
        return BigInteger.ZERO;
    }

    public BigInteger getQueueSize(Enum type) {
        for (MinistryBuildingQueueItem queueItem : ministryBuildingQueueItems) {
            if (queueItem.getType().equals(type)) {
                return queueItem.getAmount();
            }
        }
        return BigInteger.ZERO;
    }

    /**
     * Resets the total first so repeated calls do not accumulate. It iterates the country's
     * building list directly, so that list must not be null.
     */
    public void recalculateConsumption() {
        electricityConsumption = 0;
        for (MinistryBuilding building : PlayerCountry.getInstance().getMinistryBuildings()) {
            electricityConsumption += building.getElectricityConsumption() * building.getAmount();
        }
    }

    /**
     * Matching items are zeroed and saved rather than removed, so a later addBuildingToQueue
     * reuses them.
     */
    public void removeAllFromQueue(Enum type) {
        for (int i = ministryBuildingQueueItems.size() - 1; i >= 0; i--) {
            MinistryBuildingQueueItem queueItem = ministryBuildingQueueItems.get(i);

            if (!queueItem.getAmount().equals(BigInteger.ZERO) && queueItem.getType().equals(type)) {
                queueItem.setAmount(BigInteger.ZERO);
                queueItem.setDaysLeft(BigInteger.ZERO);
                new DatabaseRepositoryImpl().update(queueItem);
            }
        }
    }

    /**
     * Only drops the static reference; the next getInstance builds a fresh controller from the
     * repository.
     */
    public void reset() {
        ourInstance = null;
    }
}
