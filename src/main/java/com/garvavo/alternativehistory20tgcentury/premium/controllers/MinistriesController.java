/*
 * Keeps the player's ministry data current: one lazily created instance caches each ministry's
 * gold spending and, on day changes, starts background tasks that recompute police crime figures,
 * sport department positions and world ranking positions. dayChangedEvent starts a new batch only
 * when needsUpdate reports that the stored statistics period has passed and no earlier task is
 * unfinished. Police and sport results go into the player's Statistics and a database update
 * string. Ranking positions go into the "SharedPrefs" preferences under the *_RATE_POSITION keys
 * and are read back by getRate(ministry). When a task ends, the context is notified if it
 * implements MinistryStatisticsUpdated.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.garvavo.alternativehistory20tgcentury.premium.CountryStatisticsConstants;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryBuildingFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Ministries;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Statistics;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.utils.JSONParserForMapConnectionLines;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CustomSeekBarView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives game day changes through dayChangedEvent; the static calculations read the
 * PlayerCountry and CountriesController instances directly, so those must be loaded before any
 * task runs.
 */
public class MinistriesController implements GameControllerObserver {

    /**
     * Preference keys for the player's ranking positions; the calculation methods write them and
     * getRate(ministry) reads them, falling back to 60 when a key is absent.
     */
    public static final String HEALTH_RATE_POSITION = "HealthRatePosition";
    public static final String EDUCATION_RATE_POSITION = "EducationRatePosition";
    public static final String POLICE_RATE_POSITION = "PoliceRatePosition";
    public static final String SCIENCE_RATE_POSITION = "ScienceRatePosition";
    public static final String HOUSE_COMMUNAL_RATE_POSITION = "HouseCommunalRatePositio";
    public static final String SPORT_RATE_POSITION = "SportRatePosition";


    /**
     * Shared instance, built on the first getInstance call and dropped by reset.
     */
    private static MinistriesController ourInstance;

    /**
     * Handles of the last launched tasks, kept so that dayChangedEvent can hold off a new batch
     * while any of them is still pending or running.
     */
    private Update policeUpdate;
    private Update sportUpdate;
    private Update positionUpdate;

    /**
     * Cached spending per ministry, each the sum of department level times department price;
     * recalculateSpendGold writes it and getGoldSpendingForMinistry reads it, so it stays stale
     * until recalculated after a level change.
     */
    private double defenceGold;
    private double scienceGold;
    private double foreignGold;
    private double healthGold;
    private double policeGold;
    private double cultureGold;
    private double educationGold;
    private double sportGold;
    private double environmentGold;
    private double disastersGold;

    /**
     * Checks for a due statistics update first, then fills every spending cache. Because
     * dayChangedEvent may execute AsyncTasks, which Android requires on the main thread, the first
     * getInstance call belongs there.
     */
    public MinistriesController() {
        dayChangedEvent(CalendarController.getInstance().getCurrentDateTime());
        MinistriesType.Ministries ministries[] = MinistriesType.Ministries.values();
        for (MinistriesType.Ministries ministry : ministries) {
            recalculateSpendGold(ministry);
        }
    }

    /**
     * The first call runs the constructor, with its update check and spending recalculation.
     */
    public static MinistriesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MinistriesController();
        }
        return ourInstance;
    }

    /**
     * Only clears the shared reference; tasks started by the old instance keep running, and the
     * next instance starts with null task handles, so it does not wait for them.
     */
    public void reset(){
        ourInstance = null;
    }

    /**
     * Builds department levels from the ministries JSON, which nests country name, ministry name
     * and department name down to an integer level.
     */
    public static Ministries getPlayerCountryMinistries(String playerCountryName){
        Ministries ministries = new Ministries();

        JSONParserForMapConnectionLines jsonParser = new JSONParserForMapConnectionLines();
        JSONObject minstriesJson = jsonParser.getMinistries();

        // A missing country object, or a missing or non-numeric department value, ends parsing
        // here and returns the levels set so far.
        try {
            JSONObject powerJson = minstriesJson.getJSONObject(playerCountryName);

            for(MinistriesType.Ministries ministry :MinistriesType.Ministries.values()) {
                JSONObject ministriesJson;

                // A ministry absent for this country is logged and skipped, so the other
                // ministries still load.
                try {
                    ministriesJson = powerJson.getJSONObject(ministry.name());
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                KievanLog.log("Departments: "+ministriesJson);
                // Departments come from getDepartmentsList, so HOUSE_COMMUNAL gets no levels; the
                // int is cast to short, so values above 32767 wrap.
                for (String department : getDepartmentsList(ministry)) {
                    ministries.setMinistry(ministry.name(), department, (short) ministriesJson.getInt(department));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ministries;
    }

    /**
     * Starts a Statistics with a zero entry for every police statistic and every sport department,
     * the keys the police and sport calculations later fill.
     */
    public static Statistics getPlayerStatistics(){
        Statistics playerStatistic = new Statistics();
        for(MinistriesType.Police.Statistic ministry : MinistriesType.Police.Statistic.values()) {
            playerStatistic.setStatistic(MinistriesType.Ministries.POLICE.toString(),ministry.toString(), 0L, 1, 0);
        }
        for(MinistriesType.Sport.Departments ministry : MinistriesType.Sport.Departments.values()) {
            playerStatistic.setStatistic(MinistriesType.Ministries.SPORT.toString(),ministry.toString(), 0L, 1, 0);
        }
        return playerStatistic;
    }

    /**
     * Maps a ministry to its department enum names in declaration order; HOUSE_COMMUNAL, which has
     * no case, yields an empty list.
     */
    public static List<String> getDepartmentsList(MinistriesType.Ministries ministry){
        List<String> departments = new ArrayList();
        switch (ministry){
            case DEFENCE:
                for(MinistriesType.Defence.Departments departmentD : MinistriesType.Defence.Departments.values()) {
                    departments.add(departmentD.name());
                }
                break;
            case SCIENCE:
                for(MinistriesType.Science.Departments departmentS : MinistriesType.Science.Departments.values()) {
                    departments.add(departmentS.name());
                }
                break;
            case FOREIGN:
                for(MinistriesType.Foreign.Departments departmentF : MinistriesType.Foreign.Departments.values()) {
                    departments.add(departmentF.name());
                }
                break;
            case POLICE:
                for(MinistriesType.Police.Departments departmentP : MinistriesType.Police.Departments.values()) {
                    departments.add(departmentP.name());
                }
                break;
            case CULTURE:
                for(MinistriesType.Culture.Departments departmentC : MinistriesType.Culture.Departments.values()) {
                    departments.add(departmentC.name());
                }
                break;
            case EDUCATION:
                for(MinistriesType.Education.Departments departmentE : MinistriesType.Education.Departments.values()) {
                    departments.add(departmentE.name());
                }
                break;
            case SPORT:
                for(MinistriesType.Sport.Departments departmentS : MinistriesType.Sport.Departments.values()) {
                    departments.add(departmentS.name());
                }
                break;
            case ENVIRONMENT:
                for(MinistriesType.Environment.Departments departmentE : MinistriesType.Environment.Departments.values()) {
                    departments.add(departmentE.name());
                }
                break;
            case DISASTERS:
                for(MinistriesType.Disasters.Departments departmentD : MinistriesType.Disasters.Departments.values()) {
                    departments.add(departmentD.name());
                }
                break;
            case HEALTH:
                for(MinistriesType.Health.Departments departmentH : MinistriesType.Health.Departments.values()) {
                    departments.add(departmentH.name());
                }
                break;

        }
        return departments;
    }

    /**
     * Places the player in each sport department: stadiums count 1, pools 0.25 and rinks 0.08, and
     * that total times the department level plus 0.1 is the score. Example: 10 rinks, 4 pools and
     * 2 stadiums give 0.8 + 1 + 2 = 3.8; at level 5 the score is (int)(3.8 * 5.1) = 19.
     */
    private static void calculationForSport(int month, int year) {
        Statistics statistics = PlayerCountry.getInstance().getMinistryStatistics();

        double rinks = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.RINK).getAmount();
        double pools = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.SWIMMING_POOL).getAmount();
        double stadiums = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.STADIUM).getAmount();
        rinks *= 0.08;
        pools *= 0.25;

        for (MinistriesType.Sport.Departments department : MinistriesType.Sport.Departments.values()) {
            int countriesAbove = 0;
            int countriesBelow;

            int playerScore = (int) ((rinks + pools + stadiums) * (PlayerCountry.getInstance().getMinistries().getSport().get(department.name()) + 0.1));
            for (Country country: CountriesController.getInstance().getCountryNonSort()){
                // Rows are indexed by country id and columns by department ordinal, so the table
                // must follow the enum order; only strictly higher constants rank above the
                // player, so ties count below.
                if (CountryStatisticsConstants.sportStatistic[country.getId()][department.ordinal()] > playerScore){
                    countriesAbove++;
                }
            }
            countriesBelow = CountriesController.getInstance().getCountryNonSort().size() - countriesAbove;

            // Gives a position from countriesAbove + 1 up to about a tenth of the remaining countries
            // lower. With countriesBelow + 1 the offset can reach (countriesBelow + 1) / 10.
            double random = countriesAbove + Math.random() * (countriesBelow + 1) / 10;
            int computePosition = (int)(random + 1);

            // Stores the position, not the score, as the department's sport statistic;
            // getRate(SPORT, department) returns it.
            statistics.setSportStatistic(department, (long) computePosition);
        }

        // Passes the next period: month index 0 of the following year when the zero-based month is
        // past 5 (July or later), otherwise 6 of the same year. Example: month 7 of 1935 gives (0,
        // 1936); month 2 gives (6, 1935).
        GameEngineController.addUpdateToDB(PlayerCountry.getInstance().getMinistryStatistics().getUpdateMinistryString(MinistriesType.Ministries.SPORT,month > 5 ? 0: 6, month > 5?(year + 1):year));
    }

    /**
     * Crime rate per 100,000 people using integer division. Example: 2,000 crimes in a population
     * of 40,000,000 give 2000 * 100000 / 40000000 = 5. A population of zero throws
     * ArithmeticException.
     */
    private static long calculateCrimesPer100_000() {
        long result = 0;

        for (final Long value : PlayerCountry.getInstance().getMinistryStatistics().getStatistic(MinistriesType.Ministries.POLICE).values()) {
            result += value;
        }
        // The stored total itself must not be counted as a crime
        if (PlayerCountry.getInstance().getMinistryStatistics().getStatistic(MinistriesType.Ministries.POLICE).containsKey(MinistriesType.Police.Statistic.CRIMES_PER_100.name())) {
            result -= (long) PlayerCountry.getInstance().getMinistryStatistics().getStatistic(MinistriesType.Ministries.POLICE).get(MinistriesType.Police.Statistic.CRIMES_PER_100.name());
        }

        return result * 100000 / PlayerCountry.getInstance().getMainResources().getPopulation().longValue();
    }

    /**
     * Recomputes the police crime counts, saves them with a database update and stores the
     * player's police rank.
     */
    public static void calculationForPolice(int month, int year) {
        final Statistics statistics = PlayerCountry.getInstance().getMinistryStatistics();

        int countriesAbove, countriesBelow;

        // The list from createDefultPoliceBuildings is the baseline, so only buildings beyond it
        // earn a bonus; it is indexed by Build ordinal, so its order must match the enum.
        final List<MinistryBuilding> oldBuildings = MinistryBuildingFactory.createDefultPoliceBuildings(PlayerCountry.getInstance().getId());

        final double newAcademies = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Police.Build.POLICE_ACADEMY).getAmount() - oldBuildings.get(MinistriesType.Police.Build.POLICE_ACADEMY.ordinal()).getAmount();
        final double newDepartments = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Police.Build.POLICE_DEPARTMENT).getAmount() - oldBuildings.get(MinistriesType.Police.Build.POLICE_DEPARTMENT.ordinal()).getAmount();

        final Collection<Short> departmentsLevel = PlayerCountry.getInstance().getMinistries().getPolice().values();

        int max = 0;
        double current = 0;

        // max adds the seek bar's top level per department, making current / max the funding
        // share. With no departments both stay 0, the ratio is NaN and every count below casts to
        // 0.
        for (final Short level : departmentsLevel) {
            current += level;
            max += CustomSeekBarView.getSegmentsMax();
        }

        // The cap of 49 lets the bonus remove at most 0.49 from the factor; fewer buildings than
        // the baseline make it negative and raise crime.
        final double newBuildingsBonus = Math.min(49, 0.2 * newDepartments + 0.5 * newAcademies);

        // Crime factor: lower with higher department funding and more new police buildings
        final double coef = 1 - 0.5 * current / max - newBuildingsBonus/100;

        // Each count scales a base figure per 40 million inhabitants by the factor and population,
        // floored at a minimum. Example: share 0.4, 10 new departments and 20 new academies give
        // bonus 12 and factor 1 - 0.2 - 0.12 = 0.68; with 20,000,000 people that is 0.68 *
        // 20000000 * 4000 / 40000000 = 1360 murders.
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.PREMEDITATED_MURDER, (long) Math.max((double) 4, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 4000 / 40000000));
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.ROAD_ACCIDENTS, (long) Math.max((double) 35, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 35000 / 40000000));
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.HOOLIGANISM, (long) Math.max((double) 5, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 5000 / 40000000));

        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.KIDNAPPING, (long) Math.max((double) 0, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 400 / 40000000));
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.CARJACKING, (long) Math.max((double) 8, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 8000 / 40000000));

        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.THEFT, (long) Math.max((double) 300, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 300000 / 40000000));
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.FRAUD, (long) Math.max((double) 55, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 55000 / 40000000));


        // Must come after all seven counts are stored, because it sums the stored police figures.
        final long crimesPer100 = calculateCrimesPer100_000();
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.CRIMES_PER_100, crimesPer100);

        // Same next-period rule as the sport update.
        GameEngineController.addUpdateToDB(
                statistics.getUpdateMinistryString(
                        MinistriesType.Ministries.POLICE,
                        month > 5
                            ? 0
                            : 6,
                        month > 5
                            ? (year + 1)
                            : year)
        );

        // Lower crime ranks higher, so countries with a strictly smaller constant rate count as
        // above the player.
        countriesAbove = 0;
        for (Country country: CountriesController.getInstance().getCountryNonSort()) {
            if (CountryStatisticsConstants.policeStatistic[country.getId()] < crimesPer100){
                countriesAbove++;
            }
        }
        countriesBelow = CountriesController.getInstance().getCountryNonSort().size() - countriesAbove;

        final SharedPreferences ratePositionPol = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        // Here the random offset uses countriesBelow without the + 1 used elsewhere. Example: 5
        // above and 45 below give 6 plus a value in [0, 4.5), truncated to a position from 6 to
        // 10.
        ratePositionPol.edit().putInt(POLICE_RATE_POSITION, (int)(countriesAbove + Math.random() * countriesBelow / 10 + 1)).apply();
    }

    /**
     * A null date is ignored, and nothing starts while any earlier task is pending or running, so
     * batches from one instance never overlap.
     */
    @Override
    public void dayChangedEvent(Date currentDateTime) {
        if (currentDateTime == null) {
            return;
        }

        if (policeUpdate != null) {
            if (policeUpdate.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
        }

        if (sportUpdate != null){
            if (sportUpdate.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
        }

        if (positionUpdate != null){
            if (positionUpdate.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
        }

        // Date.getMonth is zero-based and getYear counts from 1900, hence the + 1900; new task
        // objects are built because an AsyncTask can be executed only once.
        if (needsUpdate(currentDateTime)) {
            policeUpdate = new Update(currentDateTime.getMonth(), currentDateTime.getYear()+ 1900, MinistriesType.Ministries.POLICE);
            sportUpdate = new Update(currentDateTime.getMonth(), currentDateTime.getYear()+ 1900, MinistriesType.Ministries.SPORT);
            // The no-argument task keeps its default ministry SCIENCE, so it runs
            // calculationsForRatePosition and its completion notice reports SCIENCE.
            positionUpdate = new Update();

            policeUpdate.execute();
            sportUpdate.execute();
            positionUpdate.execute();
        }
    }

    /**
     * The default label shares the SCIENCE branch, so ministries without a case, such as DEFENCE,
     * get the science buildings.
     */
    public List<Enum> getBuildingList(MinistriesType.Ministries ministry){
        switch (ministry){
            case EDUCATION:
                return Arrays.asList(MinistriesType.Education.Build.values());
            case SPORT:
                return Arrays.asList(MinistriesType.Sport.Build.values());
            case HEALTH:
                return Arrays.asList(MinistriesType.Health.Build.values());
            case POLICE:
                return Arrays.asList(MinistriesType.Police.Build.values());
            case HOUSE_COMMUNAL:
                return Arrays.asList(MinistriesType.HouseCommunal.Build.values());
            default:
            case SCIENCE:
                return Arrays.asList(MinistriesType.Science.Build.values());
        }

    }

    /**
     * Returns the cached spending; HOUSE_COMMUNAL has no case and gives 0.
     */
    public double getGoldSpendingForMinistry(MinistriesType.Ministries ministry) {
        double goldSpending = 0;

        switch (ministry) {
            case DEFENCE:
                goldSpending = defenceGold;
                break;
            case SCIENCE:
                goldSpending = scienceGold;
                break;
            case FOREIGN:
                goldSpending = foreignGold;
                break;
            case HEALTH:
                goldSpending = healthGold;
                break;
            case POLICE:
                goldSpending = policeGold;
                break;
            case CULTURE:
                goldSpending = cultureGold;
                break;
            case EDUCATION:
                goldSpending = educationGold;
                break;
            case SPORT:
                goldSpending = sportGold;
                break;
            case ENVIRONMENT:
                goldSpending = environmentGold;
                break;
            case DISASTERS:
                goldSpending = disastersGold;
                break;
        }

        return goldSpending;
    }

    /**
     * Sums level times department price and caches the total. Example: levels 3 and 5 at prices 10
     * and 20 give 30 + 100 = 130. HOUSE_COMMUNAL returns before any lookup, so no total is cached
     * for it.
     */
    public void recalculateSpendGold(MinistriesType.Ministries ministry) {
        if (ministry == MinistriesType.Ministries.HOUSE_COMMUNAL){
            return;
        }
        double spendingGold = 0;
        Map<String, Short> ministryMap = PlayerCountry.getInstance().getMinistries().getMinistry(ministry);
        for (Map.Entry<String, Short> entry : ministryMap.entrySet()) {
            spendingGold +=  (entry.getValue() * MinistriesType.departmentFromString(ministry, entry.getKey()).getPrice());
        }
        switch (ministry) {
            case DEFENCE:
                defenceGold = spendingGold;
                break;
            case SCIENCE:
                scienceGold = spendingGold;
                break;
            case FOREIGN:
                foreignGold = spendingGold;
                break;
            case HEALTH:
                healthGold = spendingGold;
                break;
            case POLICE:
                policeGold = spendingGold;
                break;
            case CULTURE:
                cultureGold = spendingGold;
                break;
            case EDUCATION:
                educationGold = spendingGold;
                break;
            case SPORT:
                sportGold = spendingGold;
                break;
            case ENVIRONMENT:
                environmentGold = spendingGold;
                break;
            case DISASTERS:
                disastersGold = spendingGold;
                break;
        }
    }

    /**
     * Sport entries hold positions and police entries hold counts; ministries other than SPORT and
     * ENVIRONMENT read the police map. The entry must exist, since a null Long cannot be unboxed
     * for BigInteger.valueOf.
     */
    public BigInteger getRate(MinistriesType.Ministries ministry, Enum department){
        final Statistics statistics = PlayerCountry.getInstance().getMinistryStatistics();
        switch (ministry){
            case SPORT:
                return BigInteger.valueOf(statistics.getStatistic(MinistriesType.Ministries.SPORT).get(department.name()));
            case ENVIRONMENT:
                return BigInteger.valueOf(statistics.getStatistic(MinistriesType.Ministries.ENVIRONMENT).get(department.name()));
            case POLICE:
            default:
                return BigInteger.valueOf(statistics.getStatistic(MinistriesType.Ministries.POLICE).get(department.name()));
        }
    }

    /**
     * True once the date is past the first day of the stored month and year. The calendar keeps
     * the date's time of day, so on that day itself the instants are equal and the result is
     * false. Example: stored month 6 of 1936 means 1 July 1936; 2 July gives true, 30 June false.
     */
    public boolean needsUpdate(Date date){
        int month = PlayerCountry.getInstance().getMinistryStatistics().month;
        int year = PlayerCountry.getInstance().getMinistryStatistics().year;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        return date.after(calendar.getTime());
    }

    /**
     * Returns 60 before a position is written and 1 for ministries without a key.
     */
    public int getRate(MinistriesType.Ministries ministry){
        SharedPreferences ratePositionSP = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        switch (ministry){
            case HEALTH:
                return ratePositionSP.getInt(HEALTH_RATE_POSITION, 60);
            case EDUCATION:
                return ratePositionSP.getInt(EDUCATION_RATE_POSITION, 60);
            case SCIENCE:
                return ratePositionSP.getInt(SCIENCE_RATE_POSITION, 60);
            case POLICE:
                return ratePositionSP.getInt(POLICE_RATE_POSITION, 60);
            case SPORT:
                return ratePositionSP.getInt(SPORT_RATE_POSITION, 60);
            case HOUSE_COMMUNAL:
                return ratePositionSP.getInt(HOUSE_COMMUNAL_RATE_POSITION, 60);
            default:
                return 1;
        }
    }

    /**
     * Implemented by the context from GameEngineController.getContext() to learn, on the main
     * thread, that a task for the given ministry finished.
     */
    public interface MinistryStatisticsUpdated{
        void statisticUpdated(MinistriesType.Ministries type);
    }

    static class Update extends AsyncTask<Void, Void, Void>{
        /**
         * The month is zero-based and the year full, as dayChangedEvent passes them; the defaults
         * apply to the no-argument constructor.
         */
        int month = 0;
        int year = 0;
        MinistriesType.Ministries ministry = MinistriesType.Ministries.SCIENCE;

        public Update(int month, int year, MinistriesType.Ministries ministry) {
            super();
            this.month = month;
            this.year = year;
            this.ministry = ministry;
        }

        public Update(){}

        @Override
        protected Void doInBackground(Void... voids) {
            switch (ministry) {
                case POLICE:
                    calculationForPolice(month, year);
                    break;
                case SPORT:
                    calculationForSport(month, year);
                default:
                    calculationsForRatePosition();
                    break;
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground; the instanceof check lets contexts without
         * the interface skip the callback.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (GameEngineController.getContext() instanceof MinistryStatisticsUpdated){
                ((MinistryStatisticsUpdated)GameEngineController.getContext()).statisticUpdated(ministry);
            }
        }
    }

    // Ranks the player's country against all countries for each ministry and stores the positions
    private static void calculationsForRatePosition(){
        // Each ministry below opens its own editor and applies it, so positions are written one at
        // a time rather than in one commit.
        SharedPreferences.Editor ratePosition;
        int educationScore;

        // Education: nursery schools count 0.1, schools 0.2 and universities 0.5, times the summed
        // levels. Example: 100, 50 and 10 buildings give 10 + 10 + 5 = 25; levels summing to 12
        // give 300.
        final double nurserySchools = 0.1 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Education.Build.NURSERY_SCHOOL).getAmount();
        final double schools = 0.2 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Education.Build.SCHOOL).getAmount();
        final double universities = 0.5 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Education.Build.UNIVERSITY).getAmount();

        int educationLevels = 0;
        for (Short aShort : PlayerCountry.getInstance().getMinistries().getEducation().values()) {
            educationLevels += aShort;
        }

        educationScore = (int) ((nurserySchools + schools + universities) * educationLevels);

        int educationAbove = 0;
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            // Strictly higher constants rank above; the position uses an offset up to (below + 1)
            // / 10, as for sport departments.
            if (CountryStatisticsConstants.educationEffect[country.getId()] > educationScore) {
                educationAbove++;
            }
        }
        int educationBelow = CountriesController.getInstance().getCountryNonSort().size() - educationAbove;

        ratePosition = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit();
        ratePosition.putInt(EDUCATION_RATE_POSITION, (int) (educationAbove + Math.random() * (educationBelow + 1) / 10 + 1)).apply();

        // Science: laboratories count 0.2, research universities 0.5 and research centers 1, times
        // the summed levels.
        final double laboratories = 0.2 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Science.Build.LABORATORY).getAmount();
        final double researchUniversities = 0.5 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Science.Build.RESEARCH_UNIVERSITY).getAmount();
        final double researchCenters = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Science.Build.RESEARCH_CENTER).getAmount();

        int scienceLevels = 0;
        for (Short aShort : PlayerCountry.getInstance().getMinistries().getScience().values()) {
            scienceLevels += aShort;
        }

        int scienceScore = (int) ((laboratories + researchUniversities + researchCenters) * scienceLevels);

        int scienceAbove = 0;
        for (Country country: CountriesController.getInstance().getCountryNonSort()){
            if (CountryStatisticsConstants.scienceEffect[country.getId()] > scienceScore){
                scienceAbove++;
            }
        }
        int scienceBelow = CountriesController.getInstance().getCountryNonSort().size() - scienceAbove;

        ratePosition = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit();
        ratePosition.putInt(SCIENCE_RATE_POSITION, (int)(scienceAbove + Math.random() * (scienceBelow + 1) / 10 + 1)).apply();

        int healthAbove;
        // Health: ambulatories count 0.2, social centers 0.5 and hospitals 1, times the summed
        // levels.
        final double ambulatories = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Health.Build.AMBULATORY).getAmount();
        final double weightedAmbulatories = 0.2 * ambulatories;
        final double socialCenters = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Health.Build.SOCIAL_CENTER).getAmount();
        final double weightedSocialCenters = socialCenters * 0.5;
        final double hospitals = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Health.Build.HOSPITAL).getAmount();
        int healthLevels = 0;
        for (short d: PlayerCountry.getInstance().getMinistries().getHealth().values()) {
            healthLevels += d;
        }

        int healthBelow;
        int healthScore = (int)((weightedAmbulatories + weightedSocialCenters + hospitals) * healthLevels);

        healthAbove = 0;
        for (Country country: CountriesController.getInstance().getCountryNonSort()){
            if (CountryStatisticsConstants.healthEffect[country.getId()] > healthScore){
                healthAbove++;
            }
        }
        healthBelow = CountriesController.getInstance().getCountryNonSort().size() - healthAbove;

        ratePosition = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit();
        ratePosition.putInt(HEALTH_RATE_POSITION, (int)(healthAbove + Math.random() * (healthBelow + 1) / 10 + 1)).apply();

        // Housing is scored by shortfall: the count from calculateCountCommunalBuildings minus the
        // count owned, per house type.
        final double missingDisrepairHouses = MinistryProductionController.calculateCountCommunalBuildings(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE).longValue() - PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE).getAmount();
        final double missingHouses = MinistryProductionController.calculateCountCommunalBuildings(MinistriesType.HouseCommunal.Build.HOUSE).longValue() - PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.HouseCommunal.Build.HOUSE).getAmount();
        final double missingApartmentHouses = MinistryProductionController.calculateCountCommunalBuildings(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE).longValue() - PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE).getAmount();

        int communalAbove;
        int communalBelow;
        // Example: shortfalls of 10, 100 and 3 give 5 + 8 + 3 = 16; a surplus adds negative terms.
        int communalScore = (int)(0.5 * missingDisrepairHouses + 0.08 * missingHouses + missingApartmentHouses);

        communalAbove = 0;
        for (Country country: CountriesController.getInstance().getCountryNonSort()){
            // A larger shortfall is worse, so countries with a strictly smaller constant count as
            // above.
            if (CountryStatisticsConstants.communalHouseEffects[country.getId()] < communalScore){
                communalAbove++;
            }
        }
        communalBelow = CountriesController.getInstance().getCountryNonSort().size() - communalAbove;

        ratePosition = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit();
        ratePosition.putInt(HOUSE_COMMUNAL_RATE_POSITION, (int)(communalAbove + Math.random() * (communalBelow + 1) / 10 + 1)).apply();

        int sportBelow;

        // Same weights as calculationForSport; here each department's score is truncated and then
        // added into one total compared with each country's sum.
        final double sportRinks = 0.08 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.RINK).getAmount();
        final double sportPools = 0.25 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.SWIMMING_POOL).getAmount();
        final double sportStadiums = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.STADIUM).getAmount();

        int sportScore = 0;
        for (MinistriesType.Sport.Departments department : MinistriesType.Sport.Departments.values()) {
            sportScore += (int) ((sportRinks + sportPools + sportStadiums) * (PlayerCountry.getInstance().getMinistries().getSport().get(department.name()) + 0.1));
        }
        int sportAbove = 0;
        for (Country country: CountriesController.getInstance().getCountryNonSort()){
            // Countries whose sum is strictly higher rank above the player.
            if (sportScore < CountryStatisticsConstants.sportSumms[country.getId()]){
                sportAbove++;
            }
        }
        sportBelow = CountriesController.getInstance().getCountryNonSort().size() - sportAbove;

        ratePosition = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit();
        ratePosition.putInt(SPORT_RATE_POSITION, (int)(sportAbove + Math.random() * (sportBelow + 1) / 10 + 1)).apply();
    }
}
