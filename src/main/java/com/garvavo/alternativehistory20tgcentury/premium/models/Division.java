/*
 * Holds one division's state as a mutable record: its amount, target country and invasion ids, an
 * active flag kept as an int, and three day counters that callers step down one day at a time
 * through the Dec methods. When the full constructor is used, totalDays captures the starting
 * value of daysLeft, so progress can be read as totalDays minus daysLeft. getUpdateString turns
 * the current state into an UPDATE statement for the DIVISION table keyed by id, so id must be set
 * before the statement is built.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DivisionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Division implements Savable {
    /**
     * Kept as text and written quoted into the update statement.
     */
    private String amount;
    private ArmyUnitType armyUnitType;
    private int daysCooldown;
    private int daysLeft;
    private int daysLeftToCheck;
    private int id;
    /**
     * An int rather than a boolean; it is written to IS_ACTIVE as a number.
     */
    private int isActive;
    private int targetCountryId;
    private int targetInvasionId;
    private int totalDays;
    private DivisionType type;
    /**
     * Not written by getUpdateString, so it does not reach the DIVISION row through that
     * statement.
     */
    private boolean isDeletedMovementLine;

    public Division() {
    }

    /**
     * id, type and armyUnitType keep their defaults here and must be set separately; totalDays
     * starts equal to daysLeft, so daysLeft 10 gives totalDays 10.
     */
    public Division(int targetCountryId, int targetInvasionId, String amount, int isActive, int daysLeft, int daysCooldown, int daysLeftToCheck) {
        this.targetCountryId = targetCountryId;
        this.targetInvasionId = targetInvasionId;
        this.amount = amount;
        this.isActive = isActive;
        this.daysLeft = daysLeft;
        this.totalDays = daysLeft;
        this.daysCooldown = daysCooldown;
        this.daysLeftToCheck = daysLeftToCheck;
    }

    /**
     * None of the three decrement methods stops at zero, so calling them past zero gives negative
     * counts.
     */
    public void daysCooldownDec() {
        daysCooldown--;
    }

    public void daysDec() {
        daysLeft--;
    }

    public void daysLeftToCheckDec() {
        daysLeftToCheck--;
    }

    public String getAmount() {
        return amount;
    }

    public ArmyUnitType getArmyUnitType() {
        return armyUnitType;
    }

    public int getDaysCooldown() {
        return daysCooldown;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public int getDaysLeftToCheck() {
        return daysLeftToCheck;
    }

    public int getId() {
        return id;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getTargetCountryId() {
        return targetCountryId;
    }

    public int getTargetInvasionId() {
        return targetInvasionId;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public DivisionType getType() {
        return type;
    }

    @Override
    public String getUpdateString() {
        // Locale.US keeps %d as plain ASCII digits whatever the device locale; type and
        // armyUnitType are written through their string form, and a null one becomes the text null
        // inside the quotes.
        return String.format(
                Locale.US,
                "UPDATE DIVISION SET " +
                        " AMOUNT = '%s', IS_ACTIVE = %d, DAYS_LEFT = %d, DAYS_COOLDOWN = %d, DAYS_LEFT_TO_CHECK = %d, " +
                        "DAYS_TOTAL = %d, TARGET_COUNTRY_ID = %d, TARGET_INVASION_ID = %d, TYPE = '%s', ARMY_UNIT_TYPE = '%s' " +
                        "WHERE DIVISION_ID = %d",
                amount, isActive, daysLeft, daysCooldown, daysLeftToCheck,
                totalDays, targetCountryId, targetInvasionId, type, armyUnitType,
                getId());
    }

    public boolean isDeletedMovementLine() {
        return isDeletedMovementLine;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setArmyUnitType(ArmyUnitType armyUnitType) {
        this.armyUnitType = armyUnitType;
    }

    public void setDaysCooldown(int daysCooldown) {
        this.daysCooldown = daysCooldown;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public void setDaysLeftToCheck(int daysLeftToCheck) {
        this.daysLeftToCheck = daysLeftToCheck;
    }

    public void setDeletedMovementLine(boolean deletedMovementLine) {
        isDeletedMovementLine = deletedMovementLine;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setTargetCountryId(int targetCountryId) {
        this.targetCountryId = targetCountryId;
    }

    public void setTargetInvasionId(int targetInvasionId) {
        this.targetInvasionId = targetInvasionId;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public void setType(DivisionType type) {
        this.type = type;
    }
}
