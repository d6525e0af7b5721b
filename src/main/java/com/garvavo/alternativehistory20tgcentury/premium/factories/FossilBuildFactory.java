/*
 * Holds fixed build-cost tables for extraction and power buildings, creates a country's starting
 * set of those buildings and works out build time with research bonuses. Cost tables are created
 * once at class load, and costBuild returns the same shared instance for a given type. getDays
 * asks BigResearchController whether the matching economy research is finished and, if so, takes
 * 10% off the time stored in the cost table. createDefaultBuildings reads
 * CountryConstants.fossilBuildings by country id and enum ordinal, so that table must follow the
 * enum order.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.models.CostBuild;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;

import java.util.ArrayList;

public class FossilBuildFactory {

    private static final CostBuild ironBuild = new CostBuild(30, 0.5, 1.5)
            .put(FossilBuildingType.QUARRY, 4800)
            .put(FossilBuildingType.SAWMILL, 2000)
            .put(OtherResourceType.GOLD, 150);

    private static final CostBuild copperBuild = new CostBuild(120, 0.6, 1)
            .put(FossilBuildingType.QUARRY, 7500)
            .put(FossilBuildingType.SAWMILL, 3900)
            .put(OtherResourceType.GOLD, 150);

    private static final CostBuild plumbumBuild = new CostBuild(180, 0.8, 1)
            .put(FossilBuildingType.QUARRY, 5000)
            .put(FossilBuildingType.SAWMILL, 1500)
            .put(OtherResourceType.GOLD, 150);

    private static final CostBuild goldBuild = new CostBuild(50, 1.0, 5)
            .put(FossilBuildingType.QUARRY, 12000)
            .put(FossilBuildingType.SAWMILL, 8000)
            .put(OtherResourceType.GOLD, 500);

    /**
     * The sawmill table needs only quarry output and gold, and the quarry table needs only sawmill
     * output and gold, so neither building requires itself.
     */
    private static final CostBuild sawmillBuild = new CostBuild(15, 0.4, 2)
            .put(FossilBuildingType.QUARRY, 1900)
            .put(OtherResourceType.GOLD, 100);

    private static final CostBuild quarryBuild = new CostBuild(20, 0.6, 2)
            .put(FossilBuildingType.SAWMILL, 4800)
            .put(OtherResourceType.GOLD, 100);


    private static final CostBuild oilBuild = new CostBuild(40, 1, 4)
            .put(FossilBuildingType.QUARRY, 22000)
            .put(FossilBuildingType.SAWMILL, 8500)
            .put(OtherResourceType.GOLD, 200);

    private static final CostBuild aluminumBuild = new CostBuild(100, 3, 1)
            .put(FossilBuildingType.QUARRY, 18000)
            .put(FossilBuildingType.SAWMILL, 10000)
            .put(OtherResourceType.GOLD, 300);

    private static final CostBuild rubberBuild = new CostBuild(180, 1, 1)
            .put(FossilBuildingType.QUARRY, 6000)
            .put(FossilBuildingType.SAWMILL, 3000)
            .put(OtherResourceType.GOLD, 300);

    /**
     * The power plant has no research case in getDays, so the time from this table is never
     * reduced.
     */
    private static final CostBuild powerBuild = new CostBuild(30, 0, 2)
            .put(FossilBuildingType.QUARRY, 8000)
            .put(FossilBuildingType.SAWMILL, 1000)
            .put(OtherResourceType.GOLD, 100);

    /**
     * Any type without its own case falls to the default and gets the iron mine table.
     */
    public static CostBuild costBuild(FossilBuildingType buildingType) {
        switch (buildingType){
            case QUARRY: return quarryBuild;
            case SAWMILL: return sawmillBuild;
            case IRON_MINE: return ironBuild;
            case COPPER_MINE: return copperBuild;
            case PLUMBUM_MINE: return plumbumBuild;
            case GOLD_MINE: return goldBuild;
            case OIL_MINE: return oilBuild;
            case ALUMINUM_MINE: return aluminumBuild;
            case RUBBER_MINE: return rubberBuild;
            case POWER_PLANT: return powerBuild;
            default: return ironBuild;
        }
    }

    /**
     * Creates one FossilBuilding per enum value in declaration order, with the third argument
     * taken from CountryConstants.fossilBuildings[countryId][ordinal]. An invalid countryId or a
     * row that is too short throws ArrayIndexOutOfBoundsException. Unlike the domestic factory,
     * the declared return type is ArrayList.
     */
    public static ArrayList<FossilBuilding> createDefaultBuildings(int countryId) {

        ArrayList<FossilBuilding> buildingsModelList = new ArrayList<>();
        for (FossilBuildingType type: FossilBuildingType.values()) {
            buildingsModelList.add(new FossilBuilding(
                    countryId,
                    type,
                    CountryConstants.fossilBuildings[countryId][type.ordinal()]));
        }

        return buildingsModelList;
    }

    /**
     * Each listed building has exactly one research that cuts its time by 10%; for example, a
     * table time of 2 becomes 1.8. PLUMBUM_MINE checks the lead research, and oil, aluminum and
     * rubber need the ECONOMY_FIVE researches rather than ECONOMY_FOUR.
     */
    public static double getDays(FossilBuildingType buildingType){

        switch (buildingType) {
            case IRON_MINE:
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FOUR_IRON_PRODUCTION)) {
                    return costBuild(buildingType).getTime() * 0.9;
                }
                // break, not return, sends a building whose research is unfinished to the common
                // full-time return below.
                break;
            case COPPER_MINE:
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FOUR_COPPER_PRODUCTION)) {
                    return costBuild(buildingType).getTime() * 0.9;
                }
                break;
            case PLUMBUM_MINE:
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FOUR_LEAD_PRODUCTION)) {
                    return costBuild(buildingType).getTime() * 0.9;
                }
                break;
            case SAWMILL:
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FOUR_WOOD_PRODUCTION)) {
                    return costBuild(buildingType).getTime() * 0.9;
                }
                break;
            case QUARRY:
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FOUR_QUARRYING)) {
                    return costBuild(buildingType).getTime() * 0.9;
                }
                break;
            case GOLD_MINE:
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FOUR_GOLD_PRODUCTION)) {
                    return costBuild(buildingType).getTime() * 0.9;
                }
                break;
            case OIL_MINE:
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FIVE_OIL_PRODUCTION)) {
                    return costBuild(buildingType).getTime() * 0.9;
                }
                break;
            case ALUMINUM_MINE:
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FIVE_ALUMINUM_PRODUCTION)) {
                    return costBuild(buildingType).getTime() * 0.9;
                }
                break;
            case RUBBER_MINE:
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FIVE_RUBBER_PRODUCTION)) {
                    return costBuild(buildingType).getTime() * 0.9;
                }
                break;
        }
        // Reached by POWER_PLANT, by any type without a case and by every type whose research is
        // not finished, so the full time from the cost table applies.
        return costBuild(buildingType).getTime();
    }
}
