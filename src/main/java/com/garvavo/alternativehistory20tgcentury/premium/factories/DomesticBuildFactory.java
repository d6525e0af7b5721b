/*
 * Holds fixed build-cost tables and per-person daily rates for domestic building types, and
 * creates a country's starting set of domestic buildings. Each cost is a CostBuild built once at
 * class load from three numbers plus sawmill, quarry and gold amounts, and costBuild hands back
 * that same instance on every call. createDefaultBuildings reads starting values from
 * CountryConstants by country id and enum ordinal, so that table must follow the enum's
 * declaration order. The class has no instance state, and every member is static.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.models.CostBuild;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;

import java.util.ArrayList;
import java.util.List;

public class DomesticBuildFactory {

    /**
     * Public tuning constants that this class does not read itself. A unit shortfall lowers
     * population by 0.0025, about 8.3 times the 0.0003 gain from a unit surplus, while the two
     * rating constants are equal at 0.005.
     */
    public static final double POPULATION_GROWTH_PER_ONE_SUFFICIENT = 0.0003;
    public static final double POPULATION_FALL_PER_ONE_INSUFFICIENT = 0.0025;
    public static final double RATING_GROWTH_PER_ONE_SUFFICIENT = 0.005;
    public static final double RATING_FALL_PER_ONE_INSUFFICIENT = 0.005;

    /**
     * Cost tables are static and shared, so every caller of costBuild for a given type gets this
     * exact object.
     */
    private static final CostBuild saltBuild = new CostBuild(260, 0.4, 4.4)
            .put(FossilBuildingType.SAWMILL, 5500)
            .put(FossilBuildingType.QUARRY, 1500)
            .put(OtherResourceType.GOLD, 25);

    private static final CostBuild clotherBuild = new CostBuild(120, 0.8, 3.3)
            .put(FossilBuildingType.SAWMILL, 10000)
            .put(FossilBuildingType.QUARRY, 8500)
            .put(OtherResourceType.GOLD, 50);

    private static final CostBuild hatsBuild = new CostBuild(70, 0.7, 2.2)
            .put(FossilBuildingType.SAWMILL, 19000)
            .put(FossilBuildingType.QUARRY, 12500)
            .put(OtherResourceType.GOLD, 100);

    private static final CostBuild furBuild = new CostBuild(170, 1, 2.2)
            .put(FossilBuildingType.SAWMILL, 19000)
            .put(FossilBuildingType.QUARRY, 9000)
            .put(OtherResourceType.GOLD, 100);

    private static final CostBuild breadBuild = new CostBuild(30, 0.3, 5.5)
            .put(FossilBuildingType.SAWMILL, 7500)
            .put(FossilBuildingType.QUARRY, 2000)
            .put(OtherResourceType.GOLD, 25);

    private static final CostBuild meatBuild = new CostBuild(60, 0.3, 5.5)
            .put(FossilBuildingType.SAWMILL, 6500)
            .put(FossilBuildingType.QUARRY, 1800)
            .put(OtherResourceType.GOLD, 25);

    private static final CostBuild wheatBuild =new CostBuild(80, 0.3, 5.5)
            .put(FossilBuildingType.SAWMILL, 4000)
            .put(FossilBuildingType.QUARRY, 1200)
            .put(OtherResourceType.GOLD, 25);

    private static final CostBuild horsesBuild =new CostBuild(280, 0.5, 3.3)
            .put(FossilBuildingType.SAWMILL, 10000)
            .put(FossilBuildingType.QUARRY, 6500)
            .put(OtherResourceType.GOLD, 100);

    private static final CostBuild cowsBuild =new CostBuild(100, 0.5, 4.4)
            .put(FossilBuildingType.SAWMILL, 7000)
            .put(FossilBuildingType.QUARRY, 2500)
            .put(OtherResourceType.GOLD, 100);

    private static final CostBuild incenseBuild =new CostBuild(365, 1, 2.2)
            .put(FossilBuildingType.SAWMILL, 15000)
            .put(FossilBuildingType.QUARRY, 8000)
            .put(OtherResourceType.GOLD, 200);

    private static final CostBuild sheepBuild =new CostBuild(90, 0.7, 2.2)
            .put(FossilBuildingType.SAWMILL, 10000)
            .put(FossilBuildingType.QUARRY, 5000)
            .put(OtherResourceType.GOLD, 100);

    private static final CostBuild flourBuild =new CostBuild(50, 0.5, 5.5)
            .put(FossilBuildingType.SAWMILL, 6500)
            .put(FossilBuildingType.QUARRY, 3500)
            .put(OtherResourceType.GOLD, 50);

    /**
     * Maps a domestic type to its cost table with a switch. The default branch returns saltBuild,
     * so any type without its own case, including any constant later added to the enum, gets the
     * salt costs.
     */
    public static CostBuild costBuild(DomesticBuildingType buildingType) {
        switch (buildingType) {
            case CLOTHES: {
                return clotherBuild;
            }
            case HATS:{
                return hatsBuild;
            }
            case FUR: {
                return furBuild;
            }
            case BREAD: {
                return breadBuild;
            }
            case MEAT: {
                return meatBuild;
            }
            case WHEAT: {
                return wheatBuild;
            }
            case HORSES: {
                return horsesBuild;
            }
            case COWS: {
                return cowsBuild;
            }
            case INCENSE: {
                return incenseBuild;
            }
            case SHEEP: {
                return sheepBuild;
            }
            case FLOUR: {
                return flourBuild;
            }
            default: return saltBuild;
        }
    }

    /**
     * Builds one DomesticBuilding per enum value in declaration order, taking the third
     * constructor argument from CountryConstants.domesticBuildings[countryId][ordinal]. countryId
     * must be a valid row index, and that row must have at least as many entries as the enum has
     * values; otherwise an ArrayIndexOutOfBoundsException is thrown. A new list is returned on
     * every call.
     */
    public static List<DomesticBuilding> createDefaultBuildings(int countryId) {

        List<DomesticBuilding> buildingsModelList = new ArrayList<>();
        for (DomesticBuildingType type: DomesticBuildingType.values()) {
            buildingsModelList.add(new DomesticBuilding(
                    countryId,
                    type,
                    CountryConstants.domesticBuildings[countryId][type.ordinal()]));
        }

        return buildingsModelList;
    }

    /**
     * Returns a fixed rate per person per day for each type, with the default 1.2e-5 for any type
     * not listed. Example: for 1,000,000 people the BREAD rate of 1.385e-4 gives 138.5, while
     * INCENSE at 3e-6 gives only 3.
     */
    public static double getPerManPerDay(DomesticBuildingType buildingType) {
        switch (buildingType) {
            case CLOTHES: {
                return 2e-05;
            }
            case HATS: {
                return 2e-05;
            }
            case FUR: {
                return 8e-06;
            }
            case BREAD: {
                return 1.385e-4;
            }
            case MEAT: {
                return 6.8e-5;
            }
            case WHEAT: {
                return 4.6e-5;
            }
            case HORSES: {
                return 7.8e-6;
            }
            case COWS: {
                return 3e-5;
            }
            case INCENSE: {
                return 3e-6;
            }
            case SHEEP: {
                return 1.7e-5;
            }
            case FLOUR: {
                return 8.5e-5;
            }
            default: return 1.2e-5;
        }
    }
}
