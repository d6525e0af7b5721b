/*
 * Maps an officer rank to a BigDecimal multiplier for army, fleet and military attack and defence,
 * buy and sell prices, build speed and tribute income, and maps an officer type plus rank to an
 * integer maintenance cost. Every method is static, keeps no state and reads only the constants
 * declared here, so calls can happen in any order. The multiplier lookups know ranks 1 to 4 and
 * return BigDecimal.ONE otherwise. The cost lookup knows ranks 1 to 3 and returns 0 otherwise.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;

import java.math.BigDecimal;

public class OfficersFactory {

    /**
     * Army multipliers step by 0.10 from 1.05 to 1.25 for ranks 1 to 3, then jump to 2 at rank 4.
     * The fleet, military and tribute tables below repeat these numbers as separate constants, so
     * changing one table leaves the others as they are.
     */
    public static final double ARMY_ATTACK_DEFENCE_COEFF_ONE = 1.05;
    public static final double ARMY_ATTACK_DEFENCE_COEFF_TWO = 1.15;
    public static final double ARMY_ATTACK_DEFENCE_COEFF_THREE = 1.25;
    public static final double ARMY_ATTACK_DEFENCE_COEFF_FOUR = 2;

    public static final double FLEET_ATTACK_DEFENCE_COEFF_ONE = 1.05;
    public static final double FLEET_ATTACK_DEFENCE_COEFF_TWO = 1.15;
    public static final double FLEET_ATTACK_DEFENCE_COEFF_THREE = 1.25;
    public static final double FLEET_ATTACK_DEFENCE_COEFF_FOUR = 2;

    public static final double MILITARY_ATTACK_DEFENCE_COEFF_ONE = 1.05;
    public static final double MILITARY_ATTACK_DEFENCE_COEFF_TWO = 1.15;
    public static final double MILITARY_ATTACK_DEFENCE_COEFF_THREE = 1.25;
    public static final double MILITARY_ATTACK_DEFENCE_COEFF_FOUR = 2;

    /**
     * The buy and sell tables both hold 1.03, 1.06, 1.09 and 1.20 but are separate constants.
     * getBasePriceBuyCoeff reads the buy table and getBasePriceSellCoeff reads the sell table.
     */
    public static final double TRADE_BUY_COEFF_ONE = 1.03;
    public static final double TRADE_BUY_COEFF_TWO = 1.06;
    public static final double TRADE_BUY_COEFF_THREE = 1.09;
    public static final double TRADE_BUY_COEFF_FOUR = 1.20;

    public static final double TRADE_SELL_COEFF_ONE = 1.03;
    public static final double TRADE_SELL_COEFF_TWO = 1.06;
    public static final double TRADE_SELL_COEFF_THREE = 1.09;
    public static final double TRADE_SELL_COEFF_FOUR = 1.20;

    /**
     * Read by getBuildSpeedCoeff; rank 4 here is 1.90, not the 2 used by the attack and tribute
     * tables.
     */
    public static final double BUILD_TIME_COEFF_ONE = 1.05;
    public static final double BUILD_TIME_COEFF_TWO = 1.15;
    public static final double BUILD_TIME_COEFF_THREE = 1.25;
    public static final double BUILD_TIME_COEFF_FOUR = 1.90;

    public static final double TRIBUTE_INCOME_COEFF_ONE = 1.05;
    public static final double TRIBUTE_INCOME_COEFF_TWO = 1.15;
    public static final double TRIBUTE_INCOME_COEFF_THREE = 1.25;
    public static final double TRIBUTE_INCOME_COEFF_FOUR = 2;
    
    /**
     * Costs read only by getOfficerMaintainCost. Within each type, rank 2 is three times rank 1
     * and rank 3 is five times rank 1, e.g. navy 15, 45, 75 and building 50, 150, 250; no rank 4
     * cost exists.
     */
    public static final int OFFICER_NAVY_RANK_ONE_COST = 15;
    public static final int OFFICER_MILITARY_RANK_ONE_COST = 25;
    public static final int OFFICER_TRADE_RANK_ONE_COST = 25;
    public static final int OFFICER_BUILDING_RANK_ONE_COST = 50;
    public static final int OFFICER_GENERAL_RANK_ONE_COST = 50;
    public static final int OFFICER_TRIBUTE_RANK_ONE_COST = 50;
    public static final int OFFICER_NAVY_RANK_TWO_COST = 45;
    public static final int OFFICER_MILITARY_RANK_TWO_COST = 75;
    public static final int OFFICER_TRADE_RANK_TWO_COST = 75;
    public static final int OFFICER_BUILDING_RANK_TWO_COST = 150;
    public static final int OFFICER_GENERAL_RANK_TWO_COST = 150;
    public static final int OFFICER_TRIBUTE_RANK_TWO_COST = 150;
    public static final int OFFICER_NAVY_RANK_THREE_COST = 75;
    public static final int OFFICER_MILITARY_RANK_THREE_COST = 125;
    public static final int OFFICER_TRADE_RANK_THREE_COST = 125;
    public static final int OFFICER_BUILDING_RANK_THREE_COST = 250;
    public static final int OFFICER_GENERAL_RANK_THREE_COST = 250;
    public static final int OFFICER_TRIBUTE_RANK_THREE_COST = 250;

    /**
     * BigDecimal.valueOf converts through the double's shortest decimal string. So rank 1 yields
     * exactly 1.05 instead of the long binary expansion that new BigDecimal(1.05) would hold, and
     * rank 4 yields 2.0 with scale 1.
     */
    public static BigDecimal getMilitaryAttackDefenseCoeff(int rank) {
        return switch (rank) {
            case 1 -> BigDecimal.valueOf(MILITARY_ATTACK_DEFENCE_COEFF_ONE);
            case 2 -> BigDecimal.valueOf(MILITARY_ATTACK_DEFENCE_COEFF_TWO);
            case 3 -> BigDecimal.valueOf(MILITARY_ATTACK_DEFENCE_COEFF_THREE);
            case 4 -> BigDecimal.valueOf(MILITARY_ATTACK_DEFENCE_COEFF_FOUR);
            // Rank 0, negative ranks and ranks above 4 all get ONE, which leaves any value
            // multiplied by it unchanged.
            default -> BigDecimal.ONE;
        };
    }

    public static BigDecimal getFleetAttackDefenseCoeff(int rank) {
        return switch (rank) {
            case 1 -> BigDecimal.valueOf(FLEET_ATTACK_DEFENCE_COEFF_ONE);
            case 2 -> BigDecimal.valueOf(FLEET_ATTACK_DEFENCE_COEFF_TWO);
            case 3 -> BigDecimal.valueOf(FLEET_ATTACK_DEFENCE_COEFF_THREE);
            case 4 -> BigDecimal.valueOf(FLEET_ATTACK_DEFENCE_COEFF_FOUR);
            default -> BigDecimal.ONE;
        };
    }

    public static BigDecimal getArmyAttackDefenseCoeff(int rank) {
        return switch (rank) {
            case 1 -> BigDecimal.valueOf(ARMY_ATTACK_DEFENCE_COEFF_ONE);
            case 2 -> BigDecimal.valueOf(ARMY_ATTACK_DEFENCE_COEFF_TWO);
            case 3 -> BigDecimal.valueOf(ARMY_ATTACK_DEFENCE_COEFF_THREE);
            case 4 -> BigDecimal.valueOf(ARMY_ATTACK_DEFENCE_COEFF_FOUR);
            default -> BigDecimal.ONE;
        };
    }

    /**
     * For example, rank 3 returns 1.09, and 100 multiplied by it gives 109.00.
     */
    public static BigDecimal getBasePriceBuyCoeff(int rank) {
        return switch (rank) {
            case 1 -> BigDecimal.valueOf(TRADE_BUY_COEFF_ONE);
            case 2 -> BigDecimal.valueOf(TRADE_BUY_COEFF_TWO);
            case 3 -> BigDecimal.valueOf(TRADE_BUY_COEFF_THREE);
            case 4 -> BigDecimal.valueOf(TRADE_BUY_COEFF_FOUR);
            default -> BigDecimal.ONE;
        };
    }

    public static BigDecimal getBasePriceSellCoeff(int rank) {
        return switch (rank) {
            case 1 -> BigDecimal.valueOf(TRADE_SELL_COEFF_ONE);
            case 2 -> BigDecimal.valueOf(TRADE_SELL_COEFF_TWO);
            case 3 -> BigDecimal.valueOf(TRADE_SELL_COEFF_THREE);
            case 4 -> BigDecimal.valueOf(TRADE_SELL_COEFF_FOUR);
            default -> BigDecimal.ONE;
        };
    }

    /**
     * Reads the BUILD_TIME table: rank 4 gives 1.9 and ranks outside 1 to 4 give ONE.
     */
    public static BigDecimal getBuildSpeedCoeff(int rank) {
        return switch (rank) {
            case 1 -> BigDecimal.valueOf(BUILD_TIME_COEFF_ONE);
            case 2 -> BigDecimal.valueOf(BUILD_TIME_COEFF_TWO);
            case 3 -> BigDecimal.valueOf(BUILD_TIME_COEFF_THREE);
            case 4 -> BigDecimal.valueOf(BUILD_TIME_COEFF_FOUR);
            default -> BigDecimal.ONE;
        };
    }

    public static BigDecimal geTributeIncomeCoeff(int rank) {
        return switch (rank) {
            case 1 -> BigDecimal.valueOf(TRIBUTE_INCOME_COEFF_ONE);
            case 2 -> BigDecimal.valueOf(TRIBUTE_INCOME_COEFF_TWO);
            case 3 -> BigDecimal.valueOf(TRIBUTE_INCOME_COEFF_THREE);
            case 4 -> BigDecimal.valueOf(TRIBUTE_INCOME_COEFF_FOUR);
            default -> BigDecimal.ONE;
        };
    }

    /**
     * Switches first on the type, then on the rank. A matching rank returns its constant at once.
     * A rank outside 1 to 3 leaves the inner switch, breaks out of the outer one and reaches
     * return 0, as does a type with no case here. A null officerType throws NullPointerException
     * at the outer switch.
     */
    public static int getOfficerMaintainCost(OfficerType officerType, int rank) {
        switch (officerType) {
            case NAVY_OFFICER:
                switch (rank) {
                    case 1:
                        return OFFICER_NAVY_RANK_ONE_COST;
                    case 2:
                        return OFFICER_NAVY_RANK_TWO_COST;
                    case 3:
                        return OFFICER_NAVY_RANK_THREE_COST;
                }
                // These breaks run only after no rank matched, and every path from them ends at
                // return 0.
                break;
            case MILITARY_OFFICER:
                switch (rank) {
                    case 1:
                        return OFFICER_MILITARY_RANK_ONE_COST;
                    case 2:
                        return OFFICER_MILITARY_RANK_TWO_COST;
                    case 3:
                        return OFFICER_MILITARY_RANK_THREE_COST;
                }
                break;
            case GENERAL_OFFICER:
                switch (rank) {
                    case 1:
                        return OFFICER_GENERAL_RANK_ONE_COST;
                    case 2:
                        return OFFICER_GENERAL_RANK_TWO_COST;
                    case 3:
                        return OFFICER_GENERAL_RANK_THREE_COST;
                }
                break;
            case TRIBUTE_OFFICER:
                switch (rank) {
                    case 1:
                        return OFFICER_TRIBUTE_RANK_ONE_COST;
                    case 2:
                        return OFFICER_TRIBUTE_RANK_TWO_COST;
                    case 3:
                        return OFFICER_TRIBUTE_RANK_THREE_COST;
                }
                break;
            case TRADE_OFFICER:
                switch (rank) {
                    case 1:
                        return OFFICER_TRADE_RANK_ONE_COST;
                    case 2:
                        return OFFICER_TRADE_RANK_TWO_COST;
                    case 3:
                        return OFFICER_TRADE_RANK_THREE_COST;
                }
                break;
            case BUILDING_OFFICER:
                switch (rank) {
                    case 1:
                        return OFFICER_BUILDING_RANK_ONE_COST;
                    case 2:
                        return OFFICER_BUILDING_RANK_TWO_COST;
                    case 3:
                        return OFFICER_BUILDING_RANK_THREE_COST;
                }
                break;
        }
        // Fallback for unmatched pairs, e.g. (NAVY_OFFICER, 4) and (TRADE_OFFICER, 0) both cost 0.
        return 0;
    }
}
