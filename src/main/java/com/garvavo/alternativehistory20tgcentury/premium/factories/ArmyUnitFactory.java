/*
 * Holds the per-type numbers for army units: build recipes, speed, saboteur counts, growth
 * coefficients by size band, health, strength, mercenary gold price, maintenance cost and oil
 * upkeep. It also has helpers that create units and total up an army's power. Most lookups are
 * static switches over ArmyUnitType. The health, strength, mercenary and oil lookups first ask
 * CalendarController.replaceUnitTime() and pick one of two tables, so their answer depends on the
 * calendar state at the moment of the call. buildUnit and createDefaultUnits turn a type and count
 * into a level-0 ArmyUnit. getSumArmy reduces a unit list to one power figure, using the player's
 * upgraded strengths and ministry spending when the list belongs to the player.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistriesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.CostBuild;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static members are declared, so no instance of this class carries any state.
 */
public class ArmyUnitFactory {
    /**
     * One recipe per unit type, each built once in the static initializer below; costBuild hands
     * out these same objects on every call rather than building new ones.
     */
    private static final CostBuild swordsmanBuild;
    private static final CostBuild spearmanBuild;
    private static final CostBuild archerBuild;
    private static final CostBuild horsemanBuild;
    private static final CostBuild warshipBuild;
    private static final CostBuild siegeBuild;
    static {
        // Each recipe is made by chaining put calls on a CostBuild, pairing military building
        // types and the WARRIORS population segment with counts. Every recipe needs WARRIORS, from
        // 1 for swordsmen up to 50 for warships, and the constructor argument differs per type.
        swordsmanBuild = new CostBuild(0.1)
                .put(MilitaryBuildingType.HELMET,1)
                .put(PopulationSegmentType.WARRIORS, 1);
        spearmanBuild = new CostBuild(6.0)
                .put(MilitaryBuildingType.SHIELD,1)
                .put(MilitaryBuildingType.SWORD,1)
                .put(MilitaryBuildingType.SPEAR,1)
                .put(MilitaryBuildingType.BOW,1)
                .put(PopulationSegmentType.WARRIORS, 3);
        archerBuild = new CostBuild(1.5)
                .put(MilitaryBuildingType.SWORD, 1)
                .put(MilitaryBuildingType.BOW, 1)
                .put(PopulationSegmentType.WARRIORS, 3);
        horsemanBuild = new CostBuild(15.0)
                .put(MilitaryBuildingType.SHIELD,2)
                .put(MilitaryBuildingType.SWORD,1)
                .put(MilitaryBuildingType.SPEAR,2)
                .put(PopulationSegmentType.WARRIORS, 10);
        warshipBuild = new CostBuild(60.0)
                .put(MilitaryBuildingType.SHIELD,10)
                .put(MilitaryBuildingType.BOW,3)
                .put(MilitaryBuildingType.SPEAR,3)
                .put(MilitaryBuildingType.SHIP,10)
                .put(PopulationSegmentType.WARRIORS, 50);
        siegeBuild = new CostBuild(45.0)
                .put(MilitaryBuildingType.SHIELD,3)
                .put(MilitaryBuildingType.SPEAR,2)
                .put(MilitaryBuildingType.SHIP,5)
                .put(PopulationSegmentType.WARRIORS, 30);
    }

    /**
     * Speed multipliers returned by getArmyUnitSpeed; SWORDSMAN_SPEED_COEFFICIENT doubles as the
     * fallback for any type that method does not list.
     */
    public final static double SWORDSMAN_SPEED_COEFFICIENT = 1.6;
    public final static double SPEARMAN_SPEED_COEFFICIENT = 1.5;
    public final static double HORSEMAN_SPEED_COEFFICIENT = 0.7;
    public final static double ARCHER_SPEED_COEFFICIENT = 2;
    public final static double WARSHIP_SPEED_COEFFICIENT = 1;
    public final static double SIEGE_WEAPON_SPEED_COEFFICIENT = 0.9;

    /**
     * Counts returned by getSabouterForDestroy, one per unit type, with the swordsman value used
     * as that method's default.
     */
    public final static int SPEARMAN_SABOUTER_DESTROY = 7;
    public final static int HORSEMAN_SABOUTER_DESTROY = 8;
    public final static int WARSHIP_SABOUTER_DESTROY = 15;
    public final static int ARCHER_SABOUTER_DESTROY = 7;
    public final static int SIEGE_WEAPON_SABOUTER_DESTROY = 9;
    public final static int SWORDSMAN_SABOUTER_DESTROY = 4;

    /**
     * Growth coefficients for SWORDSMAN in getCoeffGrowthUnit, chosen by size band. The value
     * shrinks as the band grows, from 0.0125 under 1,000 units down to 0.000025 at 1,000,000 or
     * more.
     */
    public final static double SOLDIER_GROWTH_COEFF_1_000_000 = 0.00008;
    public final static double SOLDIER_GROWTH_COEFF_100_000 = 0.0007;
    public final static double SOLDIER_GROWTH_COEFF_10_000 = 0.002;
    public final static double SOLDIER_GROWTH_COEFF_1_000 = 0.0125;
    public final static double SOLDIER_GROWTH_COEFF_BIG = 0.000025;

    /**
     * Growth coefficients that getCoeffGrowthUnit returns for ARCHER, in six bands split at 20,
     * 50, 100, 1,000 and 10,000 units.
     */
    public final static double CANNON_GROWTH_COEFF_100 = 0.002;
    public final static double CANNON_GROWTH_COEFF_10_000 = 0.00015;
    public final static double CANNON_GROWTH_COEFF_1_000 = 0.0006;
    public final static double CANNON_GROWTH_COEFF_50 = 0.005;
    public final static double CANNON_GROWTH_COEFF_20 = 0.01;
    public final static double CANNON_GROWTH_COEFF_BIG = 0.000015;

    /**
     * Growth coefficients that getCoeffGrowthUnit returns for SPEARMAN, using the same six bands
     * as the ARCHER set.
     */
    public final static double TANK_GROWTH_COEFF_100 = 0.002;
    public final static double TANK_GROWTH_COEFF_10_000 = 0.0002;
    public final static double TANK_GROWTH_COEFF_1_000 = 0.0007;
    public final static double TANK_GROWTH_COEFF_50 = 0.005;
    public final static double TANK_GROWTH_COEFF_20 = 0.01;
    public final static double TANK_GROWTH_COEFF_BIG = 0.000025;

    /**
     * Growth coefficients that getCoeffGrowthUnit returns for HORSEMAN, each a quarter of the
     * matching SPEARMAN value or less.
     */
    public final static double BOMBER_GROWTH_COEFF_100 = 0.0005;
    public final static double BOMBER_GROWTH_COEFF_10_000 = 0.00005;
    public final static double BOMBER_GROWTH_COEFF_1_000 = 0.000175;
    public final static double BOMBER_GROWTH_COEFF_50 = 0.00125;
    public final static double BOMBER_GROWTH_COEFF_20 = 0.0025;
    public final static double BOMBER_GROWTH_COEFF_BIG = 0.00000625;

    /**
     * Growth coefficients that getCoeffGrowthUnit returns for WARSHIP.
     */
    public final static double WARSHIP_GROWTH_COEFF_100 = 0.0001;
    public final static double WARSHIP_GROWTH_COEFF_10_000 = 0.000025;
    public final static double WARSHIP_GROWTH_COEFF_1_000 = 0.000075;
    public final static double WARSHIP_GROWTH_COEFF_50 = 0.0003;
    public final static double WARSHIP_GROWTH_COEFF_20 = 0.001;
    public final static double WARSHIP_GROWTH_COEFF_BIG = 0.000003;

    /**
     * Growth coefficients that getCoeffGrowthUnit returns for SIEGE_WEAPON.
     */
    public final static double SUBMARINE_GROWTH_COEFF_100 = 0.00009;
    public final static double SUBMARINE_GROWTH_COEFF_10_000 = 0.00002;
    public final static double SUBMARINE_GROWTH_COEFF_1_000 = 0.00007;
    public final static double SUBMARINE_GROWTH_COEFF_50 = 0.0002;
    public final static double SUBMARINE_GROWTH_COEFF_20 = 0.0008;
    public final static double SUBMARINE_GROWTH_COEFF_BIG = 0.0000025;

    /**
     * Daily oil upkeep per unit. getOilPerDayCostForType uses the plain constants when
     * replaceUnitTime() is true and the _1939 ones otherwise, and every _1939 value is the lower
     * of each pair.
     */
    public static final double SWORDSMAN_OIL_EAT = 0.0045;
    public static final double SWORDSMAN_OIL_EAT_1939 = 0.00405;

    public static final double SPEARMAN_OIL_EAT = 0.0075;
    public static final double SPEARMAN_OIL_EAT_1939 = 0.00675;

    public static final double HORSEMAN_OIL_EAT = 0.009;
    public static final double HORSEMAN_OIL_EAT_1939 = 0.0081;

    public static final double ARCHER_OIL_EAT = 0.007;
    public static final double ARCHER_OIL_EAT_1939 = 0.0065;

    public static final double SIEGE_WEAPON_OIL_EAT = 0.0095;
    public static final double SIEGE_WEAPON_OIL_EAT_1939 = 0.00855;

    public static final double WARSHIP_OIL_EAT = 0.0125;
    public static final double WARSHIP_OIL_EAT_1939 = 0.01125;

    /**
     * Amount is stored as the given string without checks. Strength comes from
     * getDefaultStrengthForType, so a unit built while replaceUnitTime() is true gets the lower
     * strength table.
     */
    public static ArmyUnit buildUnit(ArmyUnitType type, String amount, int countryId) {
        ArmyUnit armyUnit = new ArmyUnit();
        armyUnit.setType(type);
        armyUnit.setAmount(amount);
        armyUnit.setStrength(getDefaultStrengthForType(type));
        armyUnit.setLevel(0);
        armyUnit.setCountryId(countryId);
        return armyUnit;
    }

    /**
     * Returns one of the six shared recipe objects, so every caller for a type gets the same
     * instance. Any type not listed falls back to the swordsman recipe.
     */
    public static CostBuild costBuild(ArmyUnitType type) {
        switch (type) {
            case SWORDSMAN:
                return swordsmanBuild;
            case SPEARMAN:
                return spearmanBuild;
            case ARCHER:
                return archerBuild;
            case HORSEMAN:
                return horsemanBuild;
            case WARSHIP:
                return warshipBuild;
            case SIEGE_WEAPON:
                return siegeBuild;
            default:
                return swordsmanBuild;
        }
    }

    /**
     * countryId must be a valid row index of CountryConstants.armies, or the array access throws.
     * Swordsman, archer, warship and siege amounts come from columns 0, 2, 4 and 5 of that row,
     * while spearman and horseman always start at 0. The list order is fixed: SWORDSMAN, SPEARMAN,
     * ARCHER, HORSEMAN, WARSHIP, SIEGE_WEAPON.
     */
    public static List<ArmyUnit> createDefaultUnits(int countryId) {
        List<ArmyUnit> units = new ArrayList<>();
        /*swordsman*/ units.add(buildUnit(ArmyUnitType.SWORDSMAN, String.valueOf(CountryConstants.armies[countryId][0]), countryId));
        /*spearman*/ units.add(buildUnit(ArmyUnitType.SPEARMAN, String.valueOf(0), countryId));
        /*archer*/ units.add(buildUnit(ArmyUnitType.ARCHER, String.valueOf(CountryConstants.armies[countryId][2]), countryId));
        /*horseman*/ units.add(buildUnit(ArmyUnitType.HORSEMAN, String.valueOf(0), countryId));
        /*warship*/ units.add(buildUnit(ArmyUnitType.WARSHIP, String.valueOf(CountryConstants.armies[countryId][4]), countryId));
        /*siege_weapon*/ units.add(buildUnit(ArmyUnitType.SIEGE_WEAPON, String.valueOf(CountryConstants.armies[countryId][5]), countryId));
        return units;
    }

    /**
     * Maps a unit type to its 3D object type. getUnitTypeBy3DTypeUnits is the exact inverse of
     * this mapping. A type outside the six cases yields null, and a null argument throws when the
     * switch reads it.
     */
    public static TypeObjects get3DUnitTypeByUnits(ArmyUnitType type) {
        switch (type) {
            case SWORDSMAN:
                return TypeObjects.Infantryman;
            case SPEARMAN:
                return TypeObjects.Panzer;
            case ARCHER:
                return TypeObjects.Siege_Weapon;
            case HORSEMAN:
                return TypeObjects.Bomber;
            case WARSHIP:
                return TypeObjects.Boat;
            case SIEGE_WEAPON:
                return TypeObjects.Submarine;
        }
        return null;
    }

    /**
     * Builds a fresh map on each call holding all six unit types with the count "0" as a string,
     * so callers can change it freely.
     */
    public static HashMap<ArmyUnitType,String> getArmyHashDefoult() {
        HashMap<ArmyUnitType,String> armyHashMap = new HashMap<>();
        armyHashMap.put(ArmyUnitType.SWORDSMAN,"0");
        armyHashMap.put(ArmyUnitType.SPEARMAN,"0");
        armyHashMap.put(ArmyUnitType.ARCHER,"0");
        armyHashMap.put(ArmyUnitType.HORSEMAN,"0");
        armyHashMap.put(ArmyUnitType.SIEGE_WEAPON,"0");
        armyHashMap.put(ArmyUnitType.WARSHIP,"0");
        return armyHashMap;
    }

    /**
     * Any type without its own case, SWORDSMAN included, gets the swordsman coefficient.
     */
    public static double getArmyUnitSpeed(ArmyUnitType type) {
        switch (type) {
            case SPEARMAN:
                return SPEARMAN_SPEED_COEFFICIENT;
            case ARCHER:
                return ARCHER_SPEED_COEFFICIENT;
            case HORSEMAN:
                return HORSEMAN_SPEED_COEFFICIENT;
            case WARSHIP:
                return WARSHIP_SPEED_COEFFICIENT;
            case SIEGE_WEAPON:
                return SIEGE_WEAPON_SPEED_COEFFICIENT;
            default:
                return SWORDSMAN_SPEED_COEFFICIENT;
        }
    }

    /**
     * Picks a growth coefficient from the unit type and the current amount. Bands are tested from
     * largest to smallest, and each lower bound is inclusive. For example, 5,000 swordsmen fail
     * the 1,000,000, 100,000 and 10,000 tests and pass >= 1,000, so the result is 0.002. 30
     * spearmen are below 50 but at least 20, so the result is 0.005. Larger armies always get
     * smaller coefficients. Unlisted types return zero, and a null amount throws.
     */
    public static BigDecimal getCoeffGrowthUnit(ArmyUnitType type, BigDecimal amount) {
        switch (type) {
            case SWORDSMAN:
                if (amount.compareTo(BigDecimal.valueOf(1_000_000)) >= 0) {
                    return BigDecimal.valueOf(SOLDIER_GROWTH_COEFF_BIG);
                } else if (amount.compareTo(BigDecimal.valueOf(100_000)) >= 0) {
                    return BigDecimal.valueOf(SOLDIER_GROWTH_COEFF_1_000_000);
                } else if (amount.compareTo(BigDecimal.valueOf(10_000)) >= 0) {
                    return BigDecimal.valueOf(SOLDIER_GROWTH_COEFF_100_000);
                } else if (amount.compareTo(BigDecimal.valueOf(1_000)) >= 0) {
                    return BigDecimal.valueOf(SOLDIER_GROWTH_COEFF_10_000);
                } else {
                    return BigDecimal.valueOf(SOLDIER_GROWTH_COEFF_1_000);
                }
            case SPEARMAN:
                if (amount.compareTo(BigDecimal.valueOf(10_000)) >= 0) {
                    return BigDecimal.valueOf(TANK_GROWTH_COEFF_BIG);
                } else if (amount.compareTo(BigDecimal.valueOf(1_000)) >= 0) {
                    return BigDecimal.valueOf(TANK_GROWTH_COEFF_10_000);
                } else if (amount.compareTo(BigDecimal.valueOf(100)) >= 0) {
                    return BigDecimal.valueOf(TANK_GROWTH_COEFF_1_000);
                } else if (amount.compareTo(BigDecimal.valueOf(50)) >= 0) {
                    return BigDecimal.valueOf(TANK_GROWTH_COEFF_100);
                } else {
                    // The 20-unit split is nested inside the final else, but it gives the same
                    // bands as the other types: 20 to 49 units get the _50 value and under 20 get
                    // the _20 value.
                    if (amount.compareTo(BigDecimal.valueOf(20)) >= 0) {
                        return BigDecimal.valueOf(TANK_GROWTH_COEFF_50);
                    }
                    return BigDecimal.valueOf(TANK_GROWTH_COEFF_20);
                }
            case ARCHER:
                if (amount.compareTo(BigDecimal.valueOf(10_000)) >= 0) {
                    return BigDecimal.valueOf(CANNON_GROWTH_COEFF_BIG);
                } else if (amount.compareTo(BigDecimal.valueOf(1_000)) >= 0) {
                    return BigDecimal.valueOf(CANNON_GROWTH_COEFF_10_000);
                } else if (amount.compareTo(BigDecimal.valueOf(100)) >= 0) {
                    return BigDecimal.valueOf(CANNON_GROWTH_COEFF_1_000);
                } else if (amount.compareTo(BigDecimal.valueOf(50)) >= 0) {
                    return BigDecimal.valueOf(CANNON_GROWTH_COEFF_100);
                } else if (amount.compareTo(BigDecimal.valueOf(20)) >= 0) {
                    return BigDecimal.valueOf(CANNON_GROWTH_COEFF_50);
                } else {
                    return BigDecimal.valueOf(CANNON_GROWTH_COEFF_20);
                }
            case HORSEMAN:
                if (amount.compareTo(BigDecimal.valueOf(10_000)) >= 0) {
                    return BigDecimal.valueOf(BOMBER_GROWTH_COEFF_BIG);
                } else if (amount.compareTo(BigDecimal.valueOf(1_000)) >= 0) {
                    return BigDecimal.valueOf(BOMBER_GROWTH_COEFF_10_000);
                } else if (amount.compareTo(BigDecimal.valueOf(100)) >= 0) {
                    return BigDecimal.valueOf(BOMBER_GROWTH_COEFF_1_000);
                } else if (amount.compareTo(BigDecimal.valueOf(50)) >= 0) {
                    return BigDecimal.valueOf(BOMBER_GROWTH_COEFF_100);
                } else if (amount.compareTo(BigDecimal.valueOf(20)) >= 0) {
                    return BigDecimal.valueOf(BOMBER_GROWTH_COEFF_50);
                } else {
                    return BigDecimal.valueOf(BOMBER_GROWTH_COEFF_20);
                }
            case WARSHIP:
                if (amount.compareTo(BigDecimal.valueOf(10_000)) >= 0) {
                    return BigDecimal.valueOf(WARSHIP_GROWTH_COEFF_BIG);
                } else if (amount.compareTo(BigDecimal.valueOf(1_000)) >= 0) {
                    return BigDecimal.valueOf(WARSHIP_GROWTH_COEFF_10_000);
                } else if (amount.compareTo(BigDecimal.valueOf(100)) >= 0) {
                    return BigDecimal.valueOf(WARSHIP_GROWTH_COEFF_1_000);
                } else if (amount.compareTo(BigDecimal.valueOf(50)) >= 0) {
                    return BigDecimal.valueOf(WARSHIP_GROWTH_COEFF_100);
                } else if (amount.compareTo(BigDecimal.valueOf(20)) >= 0) {
                    return BigDecimal.valueOf(WARSHIP_GROWTH_COEFF_50);
                } else {
                    return BigDecimal.valueOf(WARSHIP_GROWTH_COEFF_20);
                }
            case SIEGE_WEAPON:
                if (amount.compareTo(BigDecimal.valueOf(10_000)) >= 0) {
                    return BigDecimal.valueOf(SUBMARINE_GROWTH_COEFF_BIG);
                } else if (amount.compareTo(BigDecimal.valueOf(1_000)) >= 0) {
                    return BigDecimal.valueOf(SUBMARINE_GROWTH_COEFF_10_000);
                } else if (amount.compareTo(BigDecimal.valueOf(100)) >= 0) {
                    return BigDecimal.valueOf(SUBMARINE_GROWTH_COEFF_1_000);
                } else if (amount.compareTo(BigDecimal.valueOf(50)) >= 0) {
                    return BigDecimal.valueOf(SUBMARINE_GROWTH_COEFF_100);
                } else if (amount.compareTo(BigDecimal.valueOf(20)) >= 0) {
                    return BigDecimal.valueOf(SUBMARINE_GROWTH_COEFF_50);
                } else {
                    return BigDecimal.valueOf(SUBMARINE_GROWTH_COEFF_20);
                }
            default:
                return BigDecimal.ZERO;
        }
    }

    /**
     * With replaceUnitTime() false, every value is 1.2 times its counterpart in the first table,
     * e.g. 250 becomes 300. The default label matches whatever has no case of its own, which
     * covers SWORDSMAN.
     */
    public static int getDefaultHealthForType(ArmyUnitType type) {
        if (CalendarController.getInstance().replaceUnitTime()) {
            switch (type) {
                default:
                    return 5;
                case SPEARMAN:
                    return 250;
                case ARCHER:
                    return 50;
                case HORSEMAN:
                    return 400;
                case WARSHIP:
                    return 1500;
                case SIEGE_WEAPON:
                    return 900;
            }
        } else {
            switch (type) {
                default:
                    return 6;
                case SPEARMAN:
                    return 300;
                case ARCHER:
                    return 60;
                case HORSEMAN:
                    return 480;
                case WARSHIP:
                    return 1800;
                case SIEGE_WEAPON:
                    return 1080;
            }
        }
    }

    /**
     * Same table choice as getDefaultHealthForType. In the second table every listed type is 1.2
     * times the first, e.g. 415 becomes 498. The default, which covers SWORDSMAN, goes from 1 to
     * 2.
     */
    public static int getDefaultStrengthForType(ArmyUnitType type) {
        if (CalendarController.getInstance().replaceUnitTime()) {
            switch (type) {
                default:
                    return 1;
                case SPEARMAN:
                    return 60;
                case ARCHER:
                    return 15;
                case HORSEMAN:
                    return 170;
                case WARSHIP:
                    return 550;
                case SIEGE_WEAPON:
                    return 415;
            }
        } else {
            switch (type) {
                default:
                    return 2;
                case SPEARMAN:
                    return 72;
                case ARCHER:
                    return 18;
                case HORSEMAN:
                    return 204;
                case WARSHIP:
                    return 660;
                case SIEGE_WEAPON:
                    return 498;
            }
        }
    }

    /**
     * Takes the absolute value of the days left, splits it into whole 180-day periods with integer
     * division, and gives 5 percent per period, capped at 100. For example, -1000 days gives
     * 1000/180 = 5 periods, so 25 percent. At 3780 days, 21 periods exceed 20, so the result is
     * 100. Fewer than 180 days gives 0.
     */
    public static BigDecimal getDesertionProcent() {
        int maintenaceDays = Math.abs(PlayerCountry.getInstance().getMaintenanceDaysLeftArmy()) / 180;
        return maintenaceDays > 20 ? BigDecimal.valueOf(100) : BigDecimal.valueOf(maintenaceDays * 5);
    }

    /**
     * Returns the index of the first unit whose type is identical to the given one, or -1 if no
     * unit matches. An empty list also gives -1.
     */
    public static int getIndexByType(ArrayList<ArmyUnit> list, ArmyUnitType type) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Looks up whether the MILITARY_TWO_PROCUREMENT_MANAGER research is finished and passes that
     * flag to the two-argument overload.
     */
    public static double getMaintenanceCost(ArmyUnitType type) {
        return getMaintenanceCost(type, BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_TWO_PROCUREMENT_MANAGER));
    }

    /**
     * A finished research switches to the lower table, e.g. WARSHIP drops from 0.3 to 0.2. Types
     * without a case, SWORDSMAN among them, fall through the switch to the trailing return.
     */
    public static double getMaintenanceCost(ArmyUnitType type, boolean isResearch) {
        if (!isResearch) {
            switch (type) {
                case SPEARMAN:
                case ARCHER:
                    return 0.01;
                case HORSEMAN:
                    return 0.05;
                case SIEGE_WEAPON:
                    return 0.2;
                case WARSHIP:
                    return 0.3;
            }
            return 0.0005;
        } else {
            switch (type) {
                case SPEARMAN:
                case ARCHER:
                    return 0.005;
                case HORSEMAN:
                    return 0.03;
                case SIEGE_WEAPON:
                    return 0.1;
                case WARSHIP:
                    return 0.2;
            }
            return 0.0003;
        }
    }

    /**
     * Same calendar check as the health and strength tables. With replaceUnitTime() false, every
     * price, the default included, is 1.2 times the first table, e.g. 7500 becomes 9000.
     */
    public static int getMercenaryGoldCostForType(ArmyUnitType type) {
        if (CalendarController.getInstance().replaceUnitTime()) {
            switch (type) {
                default:
                    return 30;
                case SPEARMAN:
                    return 1000;
                case ARCHER:
                    return 250;
                case HORSEMAN:
                    return 1500;
                case WARSHIP:
                    return 9000;
                case SIEGE_WEAPON:
                    return 7500;
            }
        } else {
            switch (type) {
                default:
                    return 36;
                case SPEARMAN:
                    return 1200;
                case ARCHER:
                    return 300;
                case HORSEMAN:
                    return 1800;
                case WARSHIP:
                    return 10800;
                case SIEGE_WEAPON:
                    return 9000;
            }
        }
    }

    /**
     * Each table lists all six types, so the trailing 0.0 is returned only for a type outside
     * them.
     */
    public static double getOilPerDayCostForType(ArmyUnitType type) {
        if (CalendarController.getInstance().replaceUnitTime()) {
            switch (type) {
                case SWORDSMAN:
                    return SWORDSMAN_OIL_EAT;
                case SPEARMAN:
                    return SPEARMAN_OIL_EAT;
                case ARCHER:
                    return ARCHER_OIL_EAT;
                case HORSEMAN:
                    return HORSEMAN_OIL_EAT;
                case WARSHIP:
                    return WARSHIP_OIL_EAT;
                case SIEGE_WEAPON:
                    return SIEGE_WEAPON_OIL_EAT;
            }
        } else {
            switch (type) {
                case SWORDSMAN:
                    return SWORDSMAN_OIL_EAT_1939;
                case SPEARMAN:
                    return SPEARMAN_OIL_EAT_1939;
                case ARCHER:
                    return ARCHER_OIL_EAT_1939;
                case HORSEMAN:
                    return HORSEMAN_OIL_EAT_1939;
                case WARSHIP:
                    return WARSHIP_OIL_EAT_1939;
                case SIEGE_WEAPON:
                    return SIEGE_WEAPON_OIL_EAT_1939;
            }
        }
        return 0.0;
    }

    /**
     * Any type without its own case, SWORDSMAN included, uses SWORDSMAN_SABOUTER_DESTROY.
     */
    public static int getSabouterForDestroy(ArmyUnitType type) {
        switch (type) {
            case SPEARMAN:
                return SPEARMAN_SABOUTER_DESTROY;
            case ARCHER:
                return ARCHER_SABOUTER_DESTROY;
            case HORSEMAN:
                return HORSEMAN_SABOUTER_DESTROY;
            case WARSHIP:
                return WARSHIP_SABOUTER_DESTROY;
            case SIEGE_WEAPON:
                return SIEGE_WEAPON_SABOUTER_DESTROY;
            default:
                return SWORDSMAN_SABOUTER_DESTROY;
        }
    }

    /**
     * Adds up the counts in the map. An empty map gives zero, and a null value throws when added.
     */
    public static BigInteger getSumArmy(HashMap<ArmyUnitType, BigInteger> unitDataHashMap) {
        BigInteger sumArmyForPrice = BigInteger.ZERO;
        for (Map.Entry<ArmyUnitType, BigInteger> armyUnit : unitDataHashMap.entrySet()) {
            sumArmyForPrice = sumArmyForPrice.add(armyUnit.getValue());
        }
        return sumArmyForPrice;
    }

    /**
     * Turns a unit list into one power figure in three steps. First, each amount string is parsed
     * and multiplied by a strength cut to a whole number. Second, the total gets a defence
     * multiplier. Third, the total is divided by ten, rounding down. Ownership is read from the
     * first element, so an empty list throws.
     */
    public static BigInteger getSumArmy(List<ArmyUnit> units) {
        BigDecimal sum = BigDecimal.ZERO;
        int countryId = units.get(0).getCountryId();
        for (int i = 0; i < units.size(); i++) {
            // For the player, strength comes from the player's own unit of that type through
            // getStrengthWithLevelAndOfficers. For any other country, it comes from the listed
            // unit's getStrengthWithLevel.
            if (units.get(0).getCountryId() == PlayerCountry.getInstance().getId()) {
                sum = sum.add(new BigDecimal(units.get(i).getAmount())
                        .multiply(PlayerCountry.getInstance().getArmyUnitByType(units.get(i).getType()).getStrengthWithLevelAndOfficers().setScale(0, BigDecimal.ROUND_DOWN)));
            } else {
                sum = sum.add(new BigDecimal(units.get(i).getAmount())
                        .multiply(new BigDecimal(units.get(i).getStrengthWithLevel()).setScale(0, BigDecimal.ROUND_DOWN)));
            }
        }
        // For the player, the multiplier is 1 plus the gold spent on the DEFENCE ministry divided
        // by 15750, rounded HALF_DOWN to two decimals. Spending 7875 gives 0.50, so the total is
        // scaled by 1.5. Other countries with an id below 1000 use 1 plus their entry in
        // CountryConstants.defenceMinistryRatio, and ids of 1000 or more get no multiplier.
        if (PlayerCountry.getInstance().getId() == countryId) {
            BigDecimal defenseRatio = new BigDecimal(MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.DEFENCE))
                    .divide(new BigDecimal(15750), 2, RoundingMode.HALF_DOWN);
            sum = sum.multiply(BigDecimal.ONE.add(defenseRatio));
        } else if (countryId < 1000) {
            sum = sum.multiply(BigDecimal.ONE.add(new BigDecimal(CountryConstants.defenceMinistryRatio[countryId])));
        }

        // A positive total under ten is raised to ten, so any army with some strength yields at
        // least 1 after the division below. A zero total stays zero.
        if (sum.compareTo(BigDecimal.ZERO) > 0 && sum.compareTo(BigDecimal.TEN) < 0) {
            sum = BigDecimal.TEN;
        }

        // Integer result after dropping the last digit. For example, 100 swordsmen of strength 1
        // at a 0.50 defence ratio give 150, which returns 15. A raw total of 3 is raised to 10 and
        // returns 1.
        return sum.divide(BigDecimal.TEN, 0, BigDecimal.ROUND_DOWN).toBigInteger();
    }

    /**
     * Inverse of get3DUnitTypeByUnits. An object type outside the six cases returns null.
     */
    public static ArmyUnitType getUnitTypeBy3DTypeUnits(TypeObjects unitType) {
        switch (unitType) {
            case Bomber:
                return ArmyUnitType.HORSEMAN;
            case Siege_Weapon:
                return ArmyUnitType.ARCHER;
            case Panzer:
                return ArmyUnitType.SPEARMAN;
            case Infantryman:
                return ArmyUnitType.SWORDSMAN;
            case Boat:
                return ArmyUnitType.WARSHIP;
            case Submarine:
                return ArmyUnitType.SIEGE_WEAPON;
        }
        return null;
    }
}
