/*
 * Classifies a string name by finding which resource or game enum it parses into, and offers thin
 * wrappers around each enum's fromString. getInd runs those parsers in a fixed order and returns
 * the category of the first match, so a name shared by two enums lands in the earlier one. getEnum
 * does the same for the food, fossil and military groups only, and returns the parsed constant
 * itself.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum IndustryType {
    FOOD,
    FOSSIL,
    MILITARY,
    GOLD,
    GEMS,
    FREE_GEMS,
    POPULATION,
    ARMY_BUILDING,
    ARMY_UNIT,
    PARTY,
    MILITARY_ACTION,
    MINISTRY_PRODUCTION,
    NOTHING,
    MISSION,
    EXPERIENCE,
    COLONIZATION,
    MESSAGE,
    SUBSCRIPTION;

    /**
     * Null for an unmatched name; getInd relies on this to test this enum's own names.
     */
    public static IndustryType fromString(String type) {
        try {
            return IndustryType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Each wrapper forwards to the named enum's parser and keeps its null-on-miss result.
     */
    public static MilitaryActionType getAction(String type) {
        return MilitaryActionType.fromString(type);
    }

    public static ArmyBuildType getArmyBuild(String type) {
        return ArmyBuildType.fromString(type);
    }

    public static ArmyUnitType getArmyUnit(String type) {
        return ArmyUnitType.fromString(type);
    }

    public static DomesticBuildingType getFood(String type) {
        return DomesticBuildingType.fromString(type);
    }

    public static FossilBuildingType getFossil(String type) {
        return FossilBuildingType.fromString(type);
    }

    public static MilitaryBuildingType getMilitary(String type) {
        return MilitaryBuildingType.fromString(type);
    }

    public static OtherResourceType getOther(String type) {
        return OtherResourceType.fromString(type);
    }

    /**
     * Order settles ties: food, fossil, military, other resources, this enum's GEMS and
     * SUBSCRIPTION, population, army building, army unit, party, ministry, mission, action,
     * COLONIZATION, then message. For example, "GOLD_MINE" matches FossilBuildingType and returns
     * FOSSIL.
     */
    public static IndustryType getInd(String type) {
        if (type == null) {
            return NOTHING;
        }
        if (getFood(type) != null) {
            return FOOD;
        } else if (getFossil(type) != null) {
            return FOSSIL;
        } else if (getMilitary(type) != null) {
            return MILITARY;
        } else if (getOther(type) != null) {
            // Among other resources, EXPERIENCE maps to EXPERIENCE and every other match to GOLD.
            if (OtherResourceType.fromString(type).equals(OtherResourceType.EXPERIENCE)) {
                return EXPERIENCE;
            }

            return GOLD;
        } else if (fromString(type) != null && fromString(type).equals(GEMS)) {
            return GEMS;
        } else if (fromString(type) != null && fromString(type).equals(SUBSCRIPTION)) {
            return SUBSCRIPTION;
        } else if (getPopulation(type) != null) {
            return POPULATION;
        } else if (getArmyBuild(type) != null) {
            return ARMY_BUILDING;
        } else if (getArmyUnit(type) != null) {
            return ARMY_UNIT;
        } else if (getParty(type) != null) {
            return PARTY;
        } else if (MinistriesType.buildFromString(type) != null) {
            return MINISTRY_PRODUCTION;
        } else if (getMission(type) != null) {
            return MISSION;
        } else if (getAction(type) != null) {
            return MILITARY_ACTION;
        } else if (fromString(type) != null && fromString(type).equals(COLONIZATION)) {
            return COLONIZATION;
        } else if (getMessage(type) != null) {
            return MESSAGE;
        }

        // Null and unmatched names both give NOTHING, so callers cannot tell them apart.
        return NOTHING;
    }

    public static MessageType getMessage(String type) {
        return MessageType.fromString(type);
    }

    public static MissionType getMission(String type) {
        return MissionType.fromString(type);
    }

    public static PartyType getParty(String type) {
        return PartyType.fromString(type);
    }

    public static PopulationSegmentType getPopulation(String type) {
        return PopulationSegmentType.fromString(type);
    }

    /**
     * Returns a raw Enum: the DomesticBuildingType, FossilBuildingType or MilitaryBuildingType
     * constant when the name parses. It returns IndustryType.NOTHING otherwise, and also for null.
     * Each match is parsed twice.
     */
    public static Enum getEnum(String type) {
        if (type == null) {
            return IndustryType.NOTHING;
        }
        if (getFood(type) != null) {
            return getFood(type);
        } else if (getFossil(type) != null) {
            return getFossil(type);
        } else if (getMilitary(type) != null) {
            return getMilitary(type);
        }

        return NOTHING;
    }
}
