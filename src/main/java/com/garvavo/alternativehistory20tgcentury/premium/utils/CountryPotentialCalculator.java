/*
 * Computes military strength as a BigInteger: each unit adds amount times strength, and the sum is
 * scaled by a defence bonus. getMilitaryPotential is the core; getMilitaryPotentialInvasion builds
 * unit lists from an Invasion and feeds them in, and getMilitaryTotalPotential adds fixed
 * per-building values scaled the same way. The player country reads unit levels from the
 * PlayerCountry singleton and takes its bonus from defence ministry gold spending, while other
 * countries use their entry in CountryConstants.defenceMinistryRatio.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistriesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class CountryPotentialCalculator {

    /**
     * The bonus is 1 plus defence gold spending divided by 15750, rounded half-down to two
     * decimals; spending 31500 gives 3.00 and 7875 gives 1.50.
     */
    private BigDecimal getMinistryBonus() {
        final int BASE = 15750;
        BigDecimal defenceSpending = new BigDecimal(MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.DEFENCE));
        BigDecimal defenceBonus = BigDecimal.ONE.add(defenceSpending
                .divide(new BigDecimal(BASE), 2, RoundingMode.HALF_DOWN));
        return defenceBonus;
    }

    /**
     * Returns zero for a null list. With a null BanditType every unit passes the filter below.
     * Warships are left out of the sum unless includeWarships is set, even when the bandit filter
     * admits them.
     */
    public BigInteger getMilitaryPotential(List<ArmyUnit> units, int countryId,
                                           boolean isPlayerCountry, BanditType type, boolean includeWarships) {
        BigDecimal militaryPotential = BigDecimal.ZERO;
        if (units == null) {
            return militaryPotential.toBigInteger();
        }
        for (int i = 0; i < units.size(); i++) {
            ArmyUnit unit = units.get(i);
            // robbers count only land units, other bandits only warships and siege weapons
            if (type == null
                    || type.equals(BanditType.ROBBERS) && !(unit.getType().equals(ArmyUnitType.WARSHIP) || unit.getType().equals(ArmyUnitType.SIEGE_WEAPON))
                    || !type.equals(BanditType.ROBBERS) && (unit.getType().equals(ArmyUnitType.WARSHIP) || unit.getType().equals(ArmyUnitType.SIEGE_WEAPON))) {
                BigDecimal amount = new BigDecimal(unit.getAmount());
                BigDecimal baseStrength = BigDecimal.valueOf(unit.getStrengthWithLevel());
                if (isPlayerCountry) {
                    // Side effect: the passed unit's level is overwritten with the player's level
                    // for that type before strength with officers is read.
                    unit.setLevel(PlayerCountry.getInstance().getArmyUnitByType(unit.getType()).getLevel());
                    baseStrength = unit.getStrengthWithLevelAndOfficers();
                }
                // Example: 200 units of strength 1.5 give a potential of 300.
                BigDecimal unitPotential = amount.multiply(baseStrength);
                if (includeWarships || unit.getType() != ArmyUnitType.WARSHIP) {
                    militaryPotential = militaryPotential.add(unitPotential);
                }
            }
        }
        // The player total is scaled by the ministry bonus; non-player ids of 1000 or more are
        // left unscaled, while lower ids are multiplied by 1 plus their ratio, so a ratio of 0.2
        // turns 500 into 600.
        if (isPlayerCountry) {
            militaryPotential = militaryPotential.multiply(getMinistryBonus());
        } else if (countryId < 1000) {
            militaryPotential = militaryPotential.multiply(new BigDecimal(CountryConstants.defenceMinistryRatio[countryId])
                    .add(BigDecimal.ONE));
        }
        // toBigInteger drops the fraction, so 599.9 becomes 599.
        return militaryPotential.toBigInteger();
    }

    /**
     * When the player invades, the player's own units are cloned with their amounts set to what
     * the invasion carries, so levels and officers apply, and warships are always counted. For
     * other invaders, units of each type get default strength and includeWarships is honoured. In
     * both branches types with a zero amount are skipped.
     */
    public BigInteger getMilitaryPotentialInvasion(Invasion invasion, boolean includeWarships) {
        List<ArmyUnit> units = new ArrayList<>();
        if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            for (ArmyUnit unit : PlayerCountry.getInstance().getArmyUnits()) {
                BigInteger amount = invasion.getAmountByType(unit.getType());
                if (amount.compareTo(BigInteger.ZERO) > 0) {
                    ArmyUnit newUnit = unit.clone();
                    newUnit.setAmount(amount.toString());
                    units.add(newUnit);
                }
            }
            return getMilitaryPotential(units, invasion.getInvaderCountryId(), true, null, true);
        } else {
            for (ArmyUnitType type : ArmyUnitType.values()) {
                BigInteger amount = invasion.getAmountByType(type);
                if (amount.compareTo(BigInteger.ZERO) > 0) {
                    units.add(new ArmyUnit(invasion.getInvaderCountryId(), type, amount.toString(),
                            ArmyUnitFactory.getDefaultStrengthForType(type)));
                }
            }
            return getMilitaryPotential(units, invasion.getInvaderCountryId(), false, null, includeWarships);
        }
    }

    /**
     * Unit potential here always includes warships; if either list is null only that value is
     * returned. Each building adds a fixed value times its count, so 3 forges add 7500 before
     * scaling.
     */
    public BigInteger getMilitaryTotalPotential(List<ArmyUnit> units, List<ArmyBuilding> buildings,
                                                int countryId, boolean isPlayerCountry) {
        BigInteger militaryPotential = getMilitaryPotential(units, countryId, isPlayerCountry, null, true);
        if (units == null || buildings == null) {
            return militaryPotential;
        }

        for (int i = 0; i < buildings.size(); i++) {
            ArmyBuilding building = buildings.get(i);
            BigInteger buildingPotential;
            switch (building.getType()) {
                case AERODROME:
                    buildingPotential = BigInteger.valueOf(300);
                    break;
                case BARRACKS:
                    buildingPotential = BigInteger.valueOf(100);
                    break;
                case FORGE:
                    buildingPotential = BigInteger.valueOf(2500);
                    break;
                case SHIPYARD:
                    buildingPotential = BigInteger.valueOf(350);
                    break;
                case STABLE:
                    buildingPotential = BigInteger.valueOf(250);
                    break;
                case WORKSHOP:
                    buildingPotential = BigInteger.valueOf(400);
                    break;
                // Building types outside the six listed contribute nothing.
                default:
                    buildingPotential = BigInteger.ZERO;
            }
            buildingPotential = buildingPotential.multiply(BigInteger.valueOf(building.getAmount()));
            // Each building's share is scaled and truncated on its own, so fractions are lost per
            // building rather than once on the total.
            militaryPotential = militaryPotential.add(
                    isPlayerCountry
                    ? new BigDecimal(buildingPotential).multiply(getMinistryBonus()).toBigInteger()
                    : new BigDecimal(buildingPotential).multiply(
                            new BigDecimal(CountryConstants.defenceMinistryRatio[countryId]).add(BigDecimal.ONE)
                    ).toBigInteger()
            );
        }
        return militaryPotential;
    }

}
