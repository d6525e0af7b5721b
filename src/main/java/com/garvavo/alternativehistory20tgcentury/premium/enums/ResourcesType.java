/*
 * Keeps a fixed, ordered list of 26 resource constants taken from three building-type enums and
 * gives index-based access to them. The static initializer fills the list once, when the class
 * loads. The order is the six military entries at indexes 0–5, then the eight fossil entries at
 * 6–13, then the twelve domestic entries at 14–25. get, getRaw and size all read that same list,
 * so the indexes 0 to size() - 1 are stable for callers.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

import java.util.ArrayList;

public class ResourcesType {

    /**
     * Typed as raw Enum so constants from different enum classes can share one list; the order of
     * the add calls defines every index.
     */
    private static final ArrayList<Enum> resourcesTypes = new ArrayList<>();

    static {
        resourcesTypes.add(MilitaryBuildingType.SHIELD);
        resourcesTypes.add(MilitaryBuildingType.HELMET);
        resourcesTypes.add(MilitaryBuildingType.SHIP);
        resourcesTypes.add(MilitaryBuildingType.BOW);
        resourcesTypes.add(MilitaryBuildingType.SPEAR);
        resourcesTypes.add(MilitaryBuildingType.SWORD);
        resourcesTypes.add(FossilBuildingType.IRON_MINE);
        resourcesTypes.add(FossilBuildingType.COPPER_MINE);
        resourcesTypes.add(FossilBuildingType.PLUMBUM_MINE);
        resourcesTypes.add(FossilBuildingType.SAWMILL);
        resourcesTypes.add(FossilBuildingType.QUARRY);
        resourcesTypes.add(FossilBuildingType.OIL_MINE);
        resourcesTypes.add(FossilBuildingType.ALUMINUM_MINE);
        resourcesTypes.add(FossilBuildingType.RUBBER_MINE);
        resourcesTypes.add(DomesticBuildingType.SALT);
        resourcesTypes.add(DomesticBuildingType.CLOTHES);
        resourcesTypes.add(DomesticBuildingType.HATS);
        resourcesTypes.add(DomesticBuildingType.FUR);
        resourcesTypes.add(DomesticBuildingType.BREAD);
        resourcesTypes.add(DomesticBuildingType.MEAT);
        resourcesTypes.add(DomesticBuildingType.WHEAT);
        resourcesTypes.add(DomesticBuildingType.HORSES);
        resourcesTypes.add(DomesticBuildingType.COWS);
        resourcesTypes.add(DomesticBuildingType.INCENSE);
        resourcesTypes.add(DomesticBuildingType.SHEEP);
        resourcesTypes.add(DomesticBuildingType.FLOUR);
    }

    public static String get(int index) {
        // Returns the constant's toString() text; an index outside 0–25 throws
        // IndexOutOfBoundsException from ArrayList.get.
        return String.valueOf(resourcesTypes.get(index));
    }

    public static Enum getRaw(int index) {
        return resourcesTypes.get(index);
    }

    public static int size() {
        return resourcesTypes.size();
    }
}
