/*
 * Carries the persisted fields of an ArmyUnit: country id, type, amount as text, level and
 * research level. It does not carry strength. The ArmyUnit constructor that takes a decoder
 * rebuilds a unit from these fields.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;

public class ArmyUnitDecoder {

    private int countryId;
    private int level;
    private int researchLevel;
    private String amount;
    private ArmyUnitType type;

    public ArmyUnitDecoder() {}

    /**
     * Copies the values out of the given unit through its getters; the amount string is shared,
     * not copied.
     */
    public ArmyUnitDecoder(ArmyUnit armyUnit) {
        this.countryId = armyUnit.getCountryId();
        this.type = armyUnit.getType();
        this.amount = armyUnit.getAmount();
        this.level = armyUnit.getLevel();
        this.researchLevel = armyUnit.getResearchLevel();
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

    public int getResearchLevel() {
        return researchLevel;
    }

    public ArmyUnitType getType() {
        return type;
    }
}
