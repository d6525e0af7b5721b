/*
 * Holds one country's stack of a single army unit type: a count kept as decimal text, a base
 * strength, an upgrade level and a research level. getStrengthWithLevel scales the base strength
 * by research, by a bonus that applies only to the player with a big research done, and by level.
 * getStrengthWithLevelAndOfficers then multiplies that result by the officers' coefficients.
 * ArmyUnitDecoder carries the persisted fields, but strength is not among them and is taken from
 * ArmyUnitFactory on decoding. Two update strings write to ARMY_UNIT_COUNTRY: one with all saved
 * fields and one with the amount only.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.OfficersController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

public class ArmyUnit implements Savable {

    private int countryId;
    private int level;
    private int researchLevel;
    private String amount;
    private double strength;
    private ArmyUnitType type;

    public ArmyUnit() {}

    /**
     * New units start at level 1 and research level 0.
     */
    public ArmyUnit(int countryId, ArmyUnitType type, String amount, double strength) {
        this.countryId = countryId;
        this.type = type;
        this.amount = amount;
        this.strength = strength;
        level = 1;
    }

    /**
     * Strength is not read from the decoder but reset to the factory default for the type. Any
     * value set with setStrength is therefore lost on a round trip through ArmyUnitDecoder.
     */
    public ArmyUnit(ArmyUnitDecoder decoder) {
        this.countryId = decoder.getCountryId();
        this.type = decoder.getType();
        this.amount = decoder.getAmount();
        this.strength = ArmyUnitFactory.getDefaultStrengthForType(type);
        this.level = decoder.getLevel();
        this.researchLevel = decoder.getResearchLevel();
    }

    /**
     * Copies all six fields; amount is an immutable String and so can be shared.
     */
    @Override
    public ArmyUnit clone() {
        ArmyUnit clone = new ArmyUnit();
        clone.countryId = this.countryId;
        clone.type = this.type;
        clone.amount = this.amount;
        clone.strength = this.strength;
        clone.level = this.level;
        clone.researchLevel = this.researchLevel;
        return clone;
    }

    public String getAmount() {
        return amount;
    }

    public int getCountryId() {
        return countryId;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The multiplier grows with research levels 1 to 3. Level 0 and any other value give 1.0,
     * meaning no bonus.
     */
    public double getResearchBaff() {
        switch (researchLevel) {
            case 1:
                return 1.03;
            case 2:
                return 1.0815000000000001;
            case 3:
                return 1.1572050000000003;
            case 0:
            default:
                return 1.0;
        }
    }

    public int getResearchLevel() {
        return researchLevel;
    }

    public double getStrength() {
        return strength;
    }

    /**
     * Example: a base strength of 10 at research level 1 gives 10.3. A player unit with the big
     * research finished gets 11.33. At level 2 the loop multiplies by 1.1 twice, giving 13.7093.
     */
    public double getStrengthWithLevel() {
        double strengthWithLevel = strength * getResearchBaff();

        if (PlayerCountry.getInstance().getId() == countryId && BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_FIVE_TO_VICTORY)) {
            strengthWithLevel *= 1.1;
        }

        // each level adds 10% to the strength
        for (int i = 0; i < level; i++) {
            // The sum equals multiplying by 1.1, so levels compound: level 3 gives 1.331 times,
            // not 1.3 times.
            strengthWithLevel += strengthWithLevel * 1.1 - strengthWithLevel;
        }
        return strengthWithLevel;
    }

    /**
     * The army coefficient always applies. Warships and siege weapons then take the fleet
     * coefficient, and all other types take the military one.
     */
    public BigDecimal getStrengthWithLevelAndOfficers() {
        OfficersController controller = OfficersController.getInstance();
        BigDecimal strengthWithLevel = new BigDecimal(getStrengthWithLevel());
        BigDecimal military = strengthWithLevel.multiply(controller.getArmyAttackDefenseCoeff());

        if (type == ArmyUnitType.WARSHIP || type == ArmyUnitType.SIEGE_WEAPON) {
            return military.multiply(controller.getFleetAttackDefenseCoeff());
        }
        return military.multiply(controller.getMilitaryAttackDefenseCoeff());
    }

    public ArmyUnitType getType() {
        return type;
    }

    /**
     * Writes the amount, level and research level of the row chosen by country and type; strength
     * is not saved.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US,
                "UPDATE ARMY_UNIT_COUNTRY SET " +
                " AMOUNT = '%s'," +
                " LEVEL = %d," +
                " RESEARCH_LEVEL = %d" +
                " WHERE COUNTRY_ID = %d" +
                " AND TYPE = '%s'",
                amount, level, researchLevel, countryId, type);
    }

    /**
     * Updates the amount only, leaving the stored level and research level unchanged.
     */
    public String getUpdateStringForCountry() {
        return String.format(Locale.US,
                "UPDATE ARMY_UNIT_COUNTRY SET " +
                        " AMOUNT = '%s'" +
                        " WHERE COUNTRY_ID = %d" +
                        " AND TYPE = '%s'",
                amount, countryId, type);
    }

    /**
     * The text "null" and any value of zero or less are stored as "0", so "-5" becomes "0" while
     * "12" stays "12". Other non-numeric text makes the BigDecimal constructor throw
     * NumberFormatException, and a null argument fails on equals.
     */
    public void setAmount(String amount) {
        if ((!amount.equals("null") &&  new BigDecimal(amount).compareTo(BigDecimal.ZERO) <= 0)
                || amount.equals("null")) {
            this.amount = "0";
        } else {
            this.amount = amount;
        }
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setResearchLevel(int researchLevel) {
        this.researchLevel = researchLevel;
    }

    public void setStrength(double strength) {
        this.strength = strength;
    }

    public void setType(ArmyUnitType type) {
        this.type = type;
    }
}
