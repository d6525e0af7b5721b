/*
 * Supplies construction costs and starting values for the six army building types, and maps each
 * army unit type to the building that drafts it. Each cost is a static CostBuild, built once from
 * two numbers plus fossil-resource amounts added through chained put calls. costBuild returns
 * those same static instances, so every caller shares them, and a change made through one caller
 * is seen by all. createDefaultBuildings reads one country's row of
 * CountryConstants.militaryBuildings, and getDraftBuildings is a fixed switch.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.CostBuild;

import java.util.ArrayList;

public class ArmyBuildFactory {

    /**
     * Each put returns a CostBuild, which lets the amounts be chained in the field initializer;
     * for example, the stable needs 3600 IRON_MINE, 40000 QUARRY and 30000 SAWMILL units.
     */
    private static final CostBuild stableBuild = new CostBuild(120.0, 0.5)
            .put(FossilBuildingType.IRON_MINE, 3600)
            .put(FossilBuildingType.QUARRY, 40000)
            .put(FossilBuildingType.SAWMILL, 30000);

    private static final CostBuild barracsBuild = new CostBuild(10.0, 0.01)
            .put(FossilBuildingType.QUARRY, 1000)
            .put(FossilBuildingType.SAWMILL, 600);

    private static final CostBuild shipyardBuild = new CostBuild(720.0, 2.0)
            .put(FossilBuildingType.IRON_MINE, 65000)
            .put(FossilBuildingType.QUARRY, 180000)
            .put(FossilBuildingType.SAWMILL, 100000);

    private static final CostBuild forgeBuild = new CostBuild(365.0, 0.25)
            .put(FossilBuildingType.QUARRY, 27000)
            .put(FossilBuildingType.SAWMILL, 15000);

    private static final CostBuild workshopBuild = new CostBuild(365.0, 0.1)
            .put(FossilBuildingType.IRON_MINE, 2000)
            .put(FossilBuildingType.QUARRY, 9000)
            .put(FossilBuildingType.SAWMILL, 3500);

    private static final CostBuild aerodromeBuild = new CostBuild(365.0, 1.0)
            .put(FossilBuildingType.IRON_MINE, 25000)
            .put(FossilBuildingType.QUARRY, 100000)
            .put(FossilBuildingType.SAWMILL, 60000);

    public static CostBuild costBuild(ArmyBuildType armyBuildType) {
        switch (armyBuildType) {
            case STABLE: return stableBuild;
            case BARRACKS: return barracsBuild;
            case SHIPYARD: return shipyardBuild;
            case FORGE: return forgeBuild;
            case WORKSHOP: return workshopBuild;
            case AERODROME: return aerodromeBuild;
            // Any other value falls back to the stable cost; a null argument throws
            // NullPointerException when the switch runs.
            default: return stableBuild;
        }
    }

    /**
     * Creates the six buildings in a fixed order, with columns 0 to 5 of the country's row going
     * to stable, barracks, shipyard, forge, workshop and aerodrome. For example, countryId 3 gives
     * the stable militaryBuildings[3][0]. An out-of-range countryId, or a row with fewer than six
     * entries, throws ArrayIndexOutOfBoundsException.
     */
    public static ArrayList<ArmyBuilding> createDefaultBuildings(int countryId) {
        ArrayList<ArmyBuilding> listBuildings = new ArrayList<>();
        listBuildings.add(new ArmyBuilding(countryId, ArmyBuildType.STABLE, CountryConstants.militaryBuildings[countryId][0]));
        listBuildings.add(new ArmyBuilding(countryId, ArmyBuildType.BARRACKS, CountryConstants.militaryBuildings[countryId][1]));
        listBuildings.add(new ArmyBuilding(countryId, ArmyBuildType.SHIPYARD, CountryConstants.militaryBuildings[countryId][2]));
        listBuildings.add(new ArmyBuilding(countryId, ArmyBuildType.FORGE, CountryConstants.militaryBuildings[countryId][3]));
        listBuildings.add(new ArmyBuilding(countryId, ArmyBuildType.WORKSHOP, CountryConstants.militaryBuildings[countryId][4]));
        listBuildings.add(new ArmyBuilding(countryId, ArmyBuildType.AERODROME, CountryConstants.militaryBuildings[countryId][5]));
        return listBuildings;
    }

    public static ArmyBuildType getDraftBuildings(ArmyUnitType armyUnitType) {
        switch (armyUnitType) {
            // Although it is listed first, default only catches the values without their own case,
            // so every unit type other than the five named below gets BARRACKS.
            default: return ArmyBuildType.BARRACKS;
            case ARCHER: return ArmyBuildType.WORKSHOP;
            case HORSEMAN: return ArmyBuildType.AERODROME;
            case SPEARMAN: return ArmyBuildType.STABLE;
            // SIEGE_WEAPON has no return of its own and falls through to WARSHIP's, so both map to
            // SHIPYARD.
            case SIEGE_WEAPON:
            case WARSHIP: return ArmyBuildType.SHIPYARD;
        }
    }

}
