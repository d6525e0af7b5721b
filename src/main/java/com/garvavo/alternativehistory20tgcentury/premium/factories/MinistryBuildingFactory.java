/*
 * Holds one template MinistryBuilding per building kind for six ministries and builds per-country
 * starting lists from them. A static initializer fills six arrays, each indexed by the ordinal of
 * its ministry's Build enum, before any method can run, and getBuilding finds the right array by
 * the enum's class. The createDefult methods pair each template with a country ID and a starting
 * number read from the per-country tables in CountryMinistriesConstants. createDefaultBuildings
 * joins all six lists. getStatisticItems stands apart and returns the enum constants listed for a
 * ministry's statistics.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.CountryMinistriesConstants;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuilding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MinistryBuildingFactory {

    /**
     * These are template tables with one slot per constant of the matching Build enum. The slot
     * index is that constant's ordinal, which is how getBuilding reads them.
     */
    private static MinistryBuilding[] healthBuildings;
    private static MinistryBuilding[] educationBuildings;
    private static MinistryBuilding[] scienceBuilding;
    private static MinistryBuilding[] sportBuilding;
    private static MinistryBuilding[] communalBuildings;
    private static MinistryBuilding[] policeBuildings;

    static {
        // The arrays are sized from values().length, so a Build constant added without an
        // assignment below leaves a null slot, and getBuilding will return that null.
        healthBuildings = new MinistryBuilding[MinistriesType.Health.Build.values().length];
        educationBuildings = new MinistryBuilding[MinistriesType.Education.Build.values().length];
        scienceBuilding = new MinistryBuilding[MinistriesType.Science.Build.values().length];
        sportBuilding = new MinistryBuilding[MinistriesType.Sport.Build.values().length];
        communalBuildings = new MinistryBuilding[MinistriesType.HouseCommunal.Build.values().length];
        policeBuildings = new MinistryBuilding[MinistriesType.Police.Build.values().length];
        // Each template takes its Build constant and five numbers, which MinistryBuilding stores
        // and interprets.
        healthBuildings[MinistriesType.Health.Build.AMBULATORY.ordinal()] = new MinistryBuilding(MinistriesType.Health.Build.AMBULATORY,
                3_000, 5_000, 150, 0.002, 0.01);
        healthBuildings[MinistriesType.Health.Build.SOCIAL_CENTER.ordinal()] = new MinistryBuilding(MinistriesType.Health.Build.SOCIAL_CENTER,
                6_000, 11_000, 360, 0.005, 0.03);
        healthBuildings[MinistriesType.Health.Build.HOSPITAL.ordinal()] = new MinistryBuilding(MinistriesType.Health.Build.HOSPITAL,
                15_000, 31_000, 720, 0.01, 0.1);


        educationBuildings[MinistriesType.Education.Build.NURSERY_SCHOOL.ordinal()] = new MinistryBuilding(MinistriesType.Education.Build.NURSERY_SCHOOL,
                4_000, 7_000, 120, 0.001, 0.008);
        educationBuildings[MinistriesType.Education.Build.SCHOOL.ordinal()] = new MinistryBuilding(MinistriesType.Education.Build.SCHOOL,
                8_000, 15_000, 225, 0.002, 0.01);
        educationBuildings[MinistriesType.Education.Build.UNIVERSITY.ordinal()] = new MinistryBuilding(MinistriesType.Education.Build.UNIVERSITY,
                20_000, 35_000, 540, 0.005, 0.03);

        scienceBuilding[MinistriesType.Science.Build.LABORATORY.ordinal()] = new MinistryBuilding(MinistriesType.Science.Build.LABORATORY,
                6_500, 16_000, 240, 0.002, 0.01);
        scienceBuilding[MinistriesType.Science.Build.RESEARCH_CENTER.ordinal()] = new MinistryBuilding(MinistriesType.Science.Build.RESEARCH_CENTER,
                35_000, 75_000, 1_080, 0.01, 1.0);
        scienceBuilding[MinistriesType.Science.Build.RESEARCH_UNIVERSITY.ordinal()] = new MinistryBuilding(MinistriesType.Science.Build.RESEARCH_UNIVERSITY,
                18_000, 38_000, 540, 0.005, 0.05);


        sportBuilding[MinistriesType.Sport.Build.RINK.ordinal()] = new MinistryBuilding(MinistriesType.Sport.Build.RINK,
                50, 100, 10, 0.0, 0.003);
        sportBuilding[MinistriesType.Sport.Build.STADIUM.ordinal()] = new MinistryBuilding(MinistriesType.Sport.Build.STADIUM,
                8_200, 14_500, 365, 0.0, 0.5);
        sportBuilding[MinistriesType.Sport.Build.SWIMMING_POOL.ordinal()] = new MinistryBuilding(MinistriesType.Sport.Build.SWIMMING_POOL,
                150, 500, 45, 0.0, 0.01);

        // Communal templates pass six numbers instead of five, so they use a different
        // MinistryBuilding constructor from the other ministries.
        communalBuildings[MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE.ordinal()] = new MinistryBuilding(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE,
                3_000, 10_000, 180, 0.1, 1.0, 0.05);
        communalBuildings[MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE.ordinal()] = new MinistryBuilding(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE,
                2_000, 5_000, 30, 0.05, 0.5, 0.0);
        communalBuildings[MinistriesType.HouseCommunal.Build.HOUSE.ordinal()] = new MinistryBuilding(MinistriesType.HouseCommunal.Build.HOUSE,
                100, 300, 10, 0.01, 0.1, 0.003);

        policeBuildings[MinistriesType.Police.Build.POLICE_DEPARTMENT.ordinal()] = new MinistryBuilding(MinistriesType.Police.Build.POLICE_DEPARTMENT,
                7_000, 16_000, 100, 0.002, 0.01);
        policeBuildings[MinistriesType.Police.Build.POLICE_ACADEMY.ordinal()] = new MinistryBuilding(MinistriesType.Police.Build.POLICE_ACADEMY,
                18_000, 30_000, 360, 0.005, 0.05);
    }

    /**
     * Joins the lists in a fixed order: health, communal, sport, science, education, police. That
     * gives 17 entries, three from each of five ministries and two from police. countryId must be
     * a valid row index in every CountryMinistriesConstants table used, or an
     * ArrayIndexOutOfBoundsException stops the whole build.
     */
    public static List<MinistryBuilding> createDefaultBuildings(int countryId) {
        List<MinistryBuilding> result = new ArrayList<>();
        result.addAll(createDefultHealthBuildings(countryId));
        result.addAll(createDefultCommunalBuildings(countryId));
        result.addAll(createDefultSportBuildings(countryId));
        result.addAll(createDefultScienceBuildings(countryId));
        result.addAll(createDefultEducationBuildings(countryId));
        result.addAll(createDefultPoliceBuildings(countryId));
        return result;
    }


    /**
     * Unlike the other ministries, communal buildings read no per-country table and start every
     * country with 0.
     */
    public static List<MinistryBuilding> createDefultCommunalBuildings(int countryId) {
        List<MinistryBuilding> comunalBuildings = new ArrayList<>();
        comunalBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE), 0));
        comunalBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.HouseCommunal.Build.HOUSE), 0));
        comunalBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE), 0));
        return comunalBuildings;
    }

    /**
     * The column read for each template follows the order of the add calls: column 0 is
     * NURSERY_SCHOOL, 1 is SCHOOL and 2 is UNIVERSITY. Reordering these calls would pair templates
     * with the wrong starting numbers.
     */
    public static List<MinistryBuilding> createDefultEducationBuildings(int countryId) {
        List<MinistryBuilding> educationBuildings = new ArrayList<>();
        educationBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Education.Build.NURSERY_SCHOOL),
                CountryMinistriesConstants.educationBuildings[countryId][0]));
        educationBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Education.Build.SCHOOL),
                CountryMinistriesConstants.educationBuildings[countryId][1]));
        educationBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Education.Build.UNIVERSITY),
                CountryMinistriesConstants.educationBuildings[countryId][2]));
        return educationBuildings;
    }

    public static List<MinistryBuilding> createDefultHealthBuildings(int countryId) {
        List<MinistryBuilding> healthBuildings = new ArrayList<>();
        healthBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Health.Build.AMBULATORY),
                CountryMinistriesConstants.ministryHealthBuildings[countryId][0]));
        healthBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Health.Build.SOCIAL_CENTER),
                CountryMinistriesConstants.ministryHealthBuildings[countryId][1]));
        healthBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Health.Build.HOSPITAL),
                CountryMinistriesConstants.ministryHealthBuildings[countryId][2]));
        return healthBuildings;
    }

    public static List<MinistryBuilding> createDefultPoliceBuildings(int countryId) {
        List<MinistryBuilding> policeBuildings = new ArrayList<>();
        policeBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Police.Build.POLICE_DEPARTMENT),
                CountryMinistriesConstants.policeBuildings[countryId][0]));
        policeBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Police.Build.POLICE_ACADEMY),
                CountryMinistriesConstants.policeBuildings[countryId][1]));
        return policeBuildings;
    }

    /**
     * Columns follow the call order here, not the order in the static block, so column 1 belongs
     * to RESEARCH_UNIVERSITY and column 2 to RESEARCH_CENTER.
     */
    public static List<MinistryBuilding> createDefultScienceBuildings(int countryId) {
        List<MinistryBuilding> scienceBuildings = new ArrayList<>();
        scienceBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Science.Build.LABORATORY),
                CountryMinistriesConstants.scienceBuildings[countryId][0]));
        scienceBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Science.Build.RESEARCH_UNIVERSITY),
                CountryMinistriesConstants.scienceBuildings[countryId][1]));
        scienceBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Science.Build.RESEARCH_CENTER),
                CountryMinistriesConstants.scienceBuildings[countryId][2]));
        return scienceBuildings;
    }

    /**
     * Columns 0, 1 and 2 belong to RINK, SWIMMING_POOL and STADIUM, in the order of these calls.
     */
    public static List<MinistryBuilding> createDefultSportBuildings(int countryId) {
        List<MinistryBuilding> sportBuildings = new ArrayList<>();
        sportBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Sport.Build.RINK),
                CountryMinistriesConstants.sportBuildigns[countryId][0]));
        sportBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Sport.Build.SWIMMING_POOL),
                CountryMinistriesConstants.sportBuildigns[countryId][1]));
        sportBuildings.add(new MinistryBuilding(countryId, getBuilding(MinistriesType.Sport.Build.STADIUM),
                CountryMinistriesConstants.sportBuildigns[countryId][2]));
        return sportBuildings;
    }

    /**
     * Chooses a table by the runtime enum class. Anything that is not a Health, Police, Education,
     * Science or HouseCommunal Build constant is read from the sport table by its ordinal, so
     * callers should pass only Build constants. A null type fails every instanceof and then throws
     * NullPointerException at ordinal(). For example, Police.Build.POLICE_ACADEMY returns the
     * template built with 18_000 and 30_000.
     */
    public static MinistryBuilding getBuilding(Enum type) {
        if (type instanceof MinistriesType.Health.Build) {
            return healthBuildings[type.ordinal()];
        }
        if (type instanceof MinistriesType.Police.Build) {
            return policeBuildings[type.ordinal()];
        }
        if (type instanceof MinistriesType.Education.Build) {
            return educationBuildings[type.ordinal()];
        }
        if (type instanceof MinistriesType.Science.Build) {
            return scienceBuilding[type.ordinal()];
        }
        if (type instanceof MinistriesType.HouseCommunal.Build) {
            return communalBuildings[type.ordinal()];
        }
        return sportBuilding[type.ordinal()];

    }

    /**
     * SPORT returns its Departments constants, and every other ministry returns the
     * Police.Statistic constants. Arrays.asList wraps a fresh values() array in a fixed-size list,
     * so add or remove on the result throws UnsupportedOperationException. A null ministryType
     * throws NullPointerException in the switch.
     */
    public static List<Enum> getStatisticItems(MinistriesType.Ministries ministryType) {
        switch (ministryType) {
            case SPORT:
                return Arrays.asList(MinistriesType.Sport.Departments.values());
            default:
                return Arrays.asList(MinistriesType.Police.Statistic.values());


        }
    }

}
