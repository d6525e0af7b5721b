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

public class MinistriesController implements GameControllerObserver {

    public static final String HEALTH_RATE_POSITION = "HealthRatePosition";
    public static final String EDUCATION_RATE_POSITION = "EducationRatePosition";
    public static final String POLICE_RATE_POSITION = "PoliceRatePosition";
    public static final String SCIENCE_RATE_POSITION = "ScienceRatePosition";
    public static final String HOUSE_COMMUNAL_RATE_POSITION = "HouseCommunalRatePositio";
    public static final String SPORT_RATE_POSITION = "SportRatePosition";


    private static MinistriesController ourInstance;

    private Update policeUpdate;
    private Update sportUpdate;
    private Update positionUpdate;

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
     * The constructor may start the background updates at once through dayChangedEvent, then
     * caches each ministry's gold spending.
     */
    public MinistriesController() {
        dayChangedEvent(CalendarController.getInstance().getCurrentDateTime());
        MinistriesType.Ministries ministries[] = MinistriesType.Ministries.values();
        for (MinistriesType.Ministries ministry : ministries) {
            recalculateSpendGold(ministry);
        }
    }

    public static MinistriesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MinistriesController();
        }
        return ourInstance;
    }

    /**
     * Clears the singleton so the next getInstance builds a fresh controller from the current
     * player state.
     */
    public void reset(){
        ourInstance = null;
    }

    /**
     * A country or ministry missing from the JSON is skipped, leaving those departments unset. A
     * missing department key aborts the remaining ministries.
     */
    public static Ministries getPlayerCountryMinistries(String playerCountryName){
        Ministries ministries = new Ministries();

        JSONParserForMapConnectionLines jsonParser = new JSONParserForMapConnectionLines();
        JSONObject minstriesJson = jsonParser.getMinistries();

        try {
            JSONObject powerJson = minstriesJson.getJSONObject(playerCountryName);

            for(MinistriesType.Ministries ministry :MinistriesType.Ministries.values()) {
                JSONObject ministriesJson;

                try {
                    ministriesJson = powerJson.getJSONObject(ministry.name());
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                KievanLog.log("Departments: "+ministriesJson);
                for (String department : getDepartmentsList(ministry)) {
                    // The JSON levels are narrowed to short.
                    ministries.setMinistry(ministry.name(), department, (short) ministriesJson.getInt(department));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ministries;
    }

    /**
     * Gives every police statistic and sport department a starting value of 0.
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
     * HOUSE_COMMUNAL has no case here and yields an empty list.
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

    private static void calculationForSport(int month, int year) {
        Statistics statistics = PlayerCountry.getInstance().getMinistryStatistics();

        double k1 = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.RINK).getAmount();
        double k2 = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.SWIMMING_POOL).getAmount();
        double k3 = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.STADIUM).getAmount();
        k1 *= 0.08;
        k2 *= 0.25;

        for (MinistriesType.Sport.Departments department : MinistriesType.Sport.Departments.values()) {
            int overHundred = 0;
            int underHundred;

            // The 0.1 keeps a department at level 0 from zeroing the building effect. For example,
            // 10 rinks, 4 pools and 2 stadiums at level 5 give (0.8 + 1 + 2) * 5.1 = 19.
            int division = (int) ((k1 + k2 + k3) * (double)(PlayerCountry.getInstance().getMinistries().getSport().get(department.name()) + 0.1));
            for (Country country: CountriesController.getInstance().getCountryNonSort()){
                // Statistic rows are indexed by country id and columns by department ordinal, so
                // the enum order must match CountryStatisticsConstants.sportStatistic.
                if (CountryStatisticsConstants.sportStatistic[country.getId()][department.ordinal()] > division){
                    overHundred++;
                }
            }
            underHundred = CountriesController.getInstance().getCountryNonSort().size() - overHundred;

            // Gives a position from overHundred + 1 up to about a tenth of the remaining countries
            // lower. With underHundred + 1 the offset can reach (underHundred + 1) / 10.
            double random = overHundred + Math.random() * (underHundred + 1) / 10;
            int computePosition = (int)(random + 1);

            statistics.setSportStatistic(department, (long) computePosition);
        }

        // Schedules the next half-yearly update. A month after June (month > 5) moves to January
        // of the next year; otherwise the next update is in July of the same year.
        GameEngineController.addUpdateToDB(PlayerCountry.getInstance().getMinistryStatistics().getUpdateMinistryString(MinistriesType.Ministries.SPORT,month > 5 ? 0: 6, month > 5?(year + 1):year));
    }

    private static long calculateCrimesPer100_000() {
        long result = 0;

        for (final Long value : PlayerCountry.getInstance().getMinistryStatistics().getStatistic(MinistriesType.Ministries.POLICE).values()) {
            result += value;
        }
        // The stored total itself must not be counted as a crime
        if (PlayerCountry.getInstance().getMinistryStatistics().getStatistic(MinistriesType.Ministries.POLICE).containsKey(MinistriesType.Police.Statistic.CRIMES_PER_100.name())) {
            result -= (long) PlayerCountry.getInstance().getMinistryStatistics().getStatistic(MinistriesType.Ministries.POLICE).get(MinistriesType.Police.Statistic.CRIMES_PER_100.name());
        }

        // The population must be non-zero. For example, 400 crimes in a population of 2,000,000
        // give 400 * 100000 / 2000000 = 20.
        return result * 100000 / PlayerCountry.getInstance().getMainResources().getPopulation().longValue();
    }

    public static void calculationForPolice(int month, int year) {
        final Statistics statistics = PlayerCountry.getInstance().getMinistryStatistics();

        int overHundred, underHundred;

        // The default police buildings are the baseline. Only buildings added beyond them count in
        // the crime reduction below.
        final List<MinistryBuilding> oldBuildings = MinistryBuildingFactory.createDefultPoliceBuildings(PlayerCountry.getInstance().getId());

        final double k2 = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Police.Build.POLICE_ACADEMY).getAmount() - oldBuildings.get(MinistriesType.Police.Build.POLICE_ACADEMY.ordinal()).getAmount();
        final double k3 = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Police.Build.POLICE_DEPARTMENT).getAmount() - oldBuildings.get(MinistriesType.Police.Build.POLICE_DEPARTMENT.ordinal()).getAmount();

        final Collection<Short> departmentsLevel = PlayerCountry.getInstance().getMinistries().getPolice().values();

        int max = 0;
        double current = 0;

        for (final Short level : departmentsLevel) {
            current += level;
            max += CustomSeekBarView.getSegmentsMax();
        }

        // New buildings beyond the defaults add to crime reduction, capped at 49 percent. For
        // example, 100 new departments and 20 new academies give min(49, 20 + 10) = 30.
        final double level1 = Math.min(49, 0.2 * k3 + 0.5 * k2);

        // Crime factor: lower with higher department funding and more new police buildings
        final double coef = 1 - 0.5 * current / max - level1/100;

        // Each count scales linearly from a reference population of 40,000,000. At coef 1, murders
        // are 4000 for that population, and never fewer than the floor of 4.
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.PREMEDITATED_MURDER, (long) Math.max((double) 4, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 4000 / 40000000));
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.ROAD_ACCIDENTS, (long) Math.max((double) 35, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 35000 / 40000000));
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.HOOLIGANISM, (long) Math.max((double) 5, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 5000 / 40000000));

        // Kidnapping is the only crime with a floor of 0, so it can vanish entirely when coef is
        // small.
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.KIDNAPPING, (long) Math.max((double) 0, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 400 / 40000000));
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.CARJACKING, (long) Math.max((double) 8, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 8000 / 40000000));

        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.THEFT, (long) Math.max((double) 300, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 300000 / 40000000));
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.FRAUD, (long) Math.max((double) 55, coef * (double) PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * 55000 / 40000000));


        // This must run after all the individual crimes are set, because it sums them.
        final long crimesPer100 = calculateCrimesPer100_000();
        statistics.setPoliceStatistic(MinistriesType.Police.Statistic.CRIMES_PER_100, crimesPer100);

        // Same half-yearly schedule as sport. For example, an update in March 1930 stores July
        // 1930, and one in October 1930 stores January 1931.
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

        overHundred = 0;
        for (Country country: CountriesController.getInstance().getCountryNonSort()) {
            // For police a lower value ranks better, so the count is of countries with fewer
            // crimes than the player.
            if (CountryStatisticsConstants.policeStatistic[country.getId()] < crimesPer100){
                overHundred++;
            }
        }
        underHundred = CountriesController.getInstance().getCountryNonSort().size() - overHundred;

        final SharedPreferences ratePositionPol = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        // The position is one more than the number of countries ranked better, plus a random shift
        // of up to a tenth of the rest. For example, 10 better and 90 worse gives 11 to 19.
        ratePositionPol.edit().putInt(POLICE_RATE_POSITION, (int)(overHundred + Math.random() * underHundred / 10 + 1)).apply();
    }

    @Override
    public void dayChangedEvent(Date currentDateTime) {
        if (currentDateTime == null) {
            return;
        }

        // A new round starts only when all three earlier tasks have finished. If any is still
        // running, the day is skipped and the check repeats on a later day change.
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

        // Date.getMonth is zero-based and Date.getYear counts from 1900. The values passed are
        // therefore a Calendar-style month and a full year, e.g. July 1936 gives month 6, year
        // 1936.
        if (needsUpdate(currentDateTime)) {
            policeUpdate = new Update(currentDateTime.getMonth(), currentDateTime.getYear()+ 1900, MinistriesType.Ministries.POLICE);
            sportUpdate = new Update(currentDateTime.getMonth(), currentDateTime.getYear()+ 1900, MinistriesType.Ministries.SPORT);
            positionUpdate = new Update();

            policeUpdate.execute();
            sportUpdate.execute();
            positionUpdate.execute();
        }
    }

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
            // Ministries not listed fall back to the science buildings.
            default:
            case SCIENCE:
                return Arrays.asList(MinistriesType.Science.Build.values());
        }

    }

    /**
     * Returns cached values filled by recalculateSpendGold. HOUSE_COMMUNAL and any unlisted
     * ministry return 0.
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
     * Spending is the sum of each department level times its price. For example, levels 3 and 5 at
     * prices 10 and 20 give 130. HOUSE_COMMUNAL is never cached.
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
     * Ministries other than SPORT and ENVIRONMENT read from the police statistics.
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
     * Compares against the first day of the stored statistics month and year, with the month
     * zero-based as in Calendar. The result is true only once the date is strictly after that
     * day's time of day, taken from the given date.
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
     * A position never stored reads as 60. Ministries without a rate key always report 1.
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

    public interface MinistryStatisticsUpdated{
        void statisticUpdated(MinistriesType.Ministries type);
    }

    static class Update extends AsyncTask<Void, Void, Void>{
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
                // SPORT has no break, so a sport update also runs the full rate ranking after the
                // sport statistics. The no-argument Update keeps the default SCIENCE and reaches
                // only the ranking.
                case SPORT:
                    calculationForSport(month, year);
                default:
                    calculationsForRatePosition();
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (GameEngineController.getContext() instanceof MinistryStatisticsUpdated){
                ((MinistryStatisticsUpdated)GameEngineController.getContext()).statisticUpdated(ministry);
            }
        }
    }

    // Ranks the player's country against all countries for each ministry and stores the positions
    private static void calculationsForRatePosition(){
        SharedPreferences.Editor ratePosition;
        int division;

        final double k1 = 0.1 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Education.Build.NURSERY_SCHOOL).getAmount();
        final double k2 = 0.2 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Education.Build.SCHOOL).getAmount();
        final double k3 = 0.5 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Education.Build.UNIVERSITY).getAmount();

        int summ = 0;
        for (Short aShort : PlayerCountry.getInstance().getMinistries().getEducation().values()) {
            summ += aShort;
        }

        // Education strength is the weighted building count times the total department levels. All
        // levels at 0 give 0, which ranks below every country with a positive effect.
        division = (int) ((k1 + k2 + k3) * summ);

        int overHundred = 0;
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            if (CountryStatisticsConstants.educationEffect[country.getId()] > division) {
                overHundred++;
            }
        }
        int underHundred = CountriesController.getInstance().getCountryNonSort().size() - overHundred;

        ratePosition = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit();
        ratePosition.putInt(EDUCATION_RATE_POSITION, (int) (overHundred + Math.random() * (underHundred + 1) / 10 + 1)).apply();

        final double k4 = 0.2 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Science.Build.LABORATORY).getAmount();
        final double k5 = 0.5 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Science.Build.RESEARCH_UNIVERSITY).getAmount();
        final double k6 = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Science.Build.RESEARCH_CENTER).getAmount();

        int summ1 = 0;
        for (Short aShort : PlayerCountry.getInstance().getMinistries().getScience().values()) {
            summ1 += aShort;
        }

        int division1 = (int) ((k4 + k5 + k6) * summ1);

        int overHundred1 = 0;
        for (Country country: CountriesController.getInstance().getCountryNonSort()){
            if (CountryStatisticsConstants.scienceEffect[country.getId()] > division1){
                overHundred1++;
            }
        }
        int underHundred1 = CountriesController.getInstance().getCountryNonSort().size() - overHundred1;

        ratePosition = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit();
        ratePosition.putInt(SCIENCE_RATE_POSITION, (int)(overHundred1 + Math.random() * (underHundred1 + 1) / 10 + 1)).apply();

        int overHundred2;
        final double k7 = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Health.Build.AMBULATORY).getAmount();
        final double k8 = 0.2 * k7;
        final double k9 = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Health.Build.SOCIAL_CENTER).getAmount();
        final double k10 = k9 * 0.5;
        final double k11 = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Health.Build.HOSPITAL).getAmount();
        int summ2 = 0;
        for (short d: PlayerCountry.getInstance().getMinistries().getHealth().values()) {
            summ2 += d;
        }

        int underHundred2;
        int division2 = (int)((k8 + k10 + k11) * summ2);

        overHundred2 = 0;
        for (Country country: CountriesController.getInstance().getCountryNonSort()){
            if (CountryStatisticsConstants.healthEffect[country.getId()] > division2){
                overHundred2++;
            }
        }
        underHundred2 = CountriesController.getInstance().getCountryNonSort().size() - overHundred2;

        ratePosition = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit();
        ratePosition.putInt(HEALTH_RATE_POSITION, (int)(overHundred2 + Math.random() * (underHundred2 + 1) / 10 + 1)).apply();

        // Counts the communal buildings still missing compared with the computed need. A larger
        // deficit is worse, so the comparison below is reversed (<).
        final double k14 = MinistryProductionController.calculateCountCommunalBuildings(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE).longValue() - PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE).getAmount();
        final double k15 = MinistryProductionController.calculateCountCommunalBuildings(MinistriesType.HouseCommunal.Build.HOUSE).longValue() - PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.HouseCommunal.Build.HOUSE).getAmount();
        final double k16 = MinistryProductionController.calculateCountCommunalBuildings(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE).longValue() - PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE).getAmount();

        int overHundred4;
        int underHundred4;
        // For example, 10 missing disrepair houses, 50 missing houses and 2 missing apartment
        // houses give 5 + 4 + 2 = 11.
        int division4 = (int)(0.5 * k14 + 0.08 * k15 + k16);

        overHundred4 = 0;
        for (Country country: CountriesController.getInstance().getCountryNonSort()){
            if (CountryStatisticsConstants.communalHouseEffects[country.getId()] < division4){
                overHundred4++;
            }
        }
        underHundred4 = CountriesController.getInstance().getCountryNonSort().size() - overHundred4;

        ratePosition = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit();
        ratePosition.putInt(HOUSE_COMMUNAL_RATE_POSITION, (int)(overHundred4 + Math.random() * (underHundred4 + 1) / 10 + 1)).apply();

        int underHundred5;

        final double k17 = 0.08 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.RINK).getAmount();
        final double k18 = 0.25 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.SWIMMING_POOL).getAmount();
        final double k19 = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.STADIUM).getAmount();

        int division5 = 0;
        for (MinistriesType.Sport.Departments department : MinistriesType.Sport.Departments.values()) {
            // Unlike calculationForSport, this sums all departments into one total before
            // comparing it with sportSumms.
            division5 += (int) ((k17 + k18 + k19) * (PlayerCountry.getInstance().getMinistries().getSport().get(department.name()) + 0.1));
        }
        int overHundred5 = 0;
        for (Country country: CountriesController.getInstance().getCountryNonSort()){
            // Counts countries whose sport total exceeds the player's; those rank above.
            if (division5 < CountryStatisticsConstants.sportSumms[country.getId()]){
                overHundred5++;
            }
        }
        underHundred5 = CountriesController.getInstance().getCountryNonSort().size() - overHundred5;

        ratePosition = GameEngineController.getContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit();
        ratePosition.putInt(SPORT_RATE_POSITION, (int)(overHundred5 + Math.random() * (underHundred5 + 1) / 10 + 1)).apply();
    }
}
