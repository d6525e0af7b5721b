/*
 * Lists fossil buildings, parses names into constants and builds fixed subsets of them.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

/**
 * Contains resources from fossil buildings (mines, quarry, saw mill, power plant).
 */
public enum FossilBuildingType {
    IRON_MINE,
    COPPER_MINE,
    PLUMBUM_MINE,
    GOLD_MINE,
    SAWMILL,
    QUARRY,
    OIL_MINE,
    ALUMINUM_MINE,
    RUBBER_MINE,
    POWER_PLANT;

    /**
     * Gives null instead of throwing when the name matches no constant.
     */
    public static FossilBuildingType fromString(String type) {
        try {
            return FossilBuildingType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Every constant except POWER_PLANT, nine in all, in declaration order, in a new array on each
     * call.
     */
    public static FossilBuildingType[] getAllRes() {
        return new FossilBuildingType[]{ IRON_MINE, COPPER_MINE, PLUMBUM_MINE, GOLD_MINE,
                SAWMILL, QUARRY, OIL_MINE, ALUMINUM_MINE, RUBBER_MINE};
    }

    /**
     * Same as getAllRes but without GOLD_MINE, leaving eight entries.
     */
    public static FossilBuildingType[] getResButGold() {
        return new FossilBuildingType[]{ IRON_MINE, COPPER_MINE, PLUMBUM_MINE,
                SAWMILL, QUARRY, OIL_MINE, ALUMINUM_MINE, RUBBER_MINE};
    }
}
