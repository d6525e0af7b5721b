/*
 * Keeps one CostBuild per military unit type, each built once at class load. Each is made from a
 * number given to the constructor (0.25 for most types, 2.0 for SHIP) and a chain of put calls
 * listing amounts per fossil resource building. costBuild picks the instance by type, and
 * getResByType reads one resource amount from it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.models.CostBuild;

public class MilitaryBuildFactory {

    private final static CostBuild shieldBuild = new CostBuild(0.25)
            .put(FossilBuildingType.IRON_MINE, 100);

    private final static CostBuild helmetBuild = new CostBuild(0.25)
            .put(FossilBuildingType.IRON_MINE, 10);

    private final static CostBuild shipBuild = new CostBuild(2.0)
            .put(FossilBuildingType.IRON_MINE, 700)
            .put(FossilBuildingType.COPPER_MINE, 250)
            .put(FossilBuildingType.PLUMBUM_MINE, 100)
            .put(FossilBuildingType.SAWMILL, 2_000)
            .put(FossilBuildingType.ALUMINUM_MINE, 500);

    private final static CostBuild bowBuild = new CostBuild(0.25)
            .put(FossilBuildingType.IRON_MINE, 100);

    private final static CostBuild spearBuild = new CostBuild(0.25)
            .put(FossilBuildingType.IRON_MINE, 75)
            .put(FossilBuildingType.COPPER_MINE, 20)
            .put(FossilBuildingType.ALUMINUM_MINE, 20);

    private final static CostBuild swordBuild = new CostBuild(0.25)
            .put(FossilBuildingType.RUBBER_MINE, 25);


    /**
     * SHIELD shares the default branch, so any type not listed below also gets the shield cost.
     * Each call returns the same static instance rather than a fresh one.
     */
    public static CostBuild costBuild(MilitaryBuildingType militaryType) {
        switch (militaryType) {
            case SHIELD:
            default:
                return shieldBuild;
            case HELMET:
                return helmetBuild;
            case SWORD:
                return swordBuild;
            case BOW:
                return bowBuild;
            case SPEAR:
                return spearBuild;
            case SHIP:
                return shipBuild;
        }
    }

    /**
     * For example, SHIP with SAWMILL reads the 2_000 entry put into shipBuild and returns 2000.
     */
    public static int getResByType(MilitaryBuildingType type, FossilBuildingType fossilType) {
        return costBuild(type).getCost(fossilType).intValue();
    }


}
