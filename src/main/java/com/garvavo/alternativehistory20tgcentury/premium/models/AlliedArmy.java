/*
 * Holds the state of one allied army: a day countdown, the ally and target country ids, a movement
 * stage, a help flag and six unit counts stored as BigInteger. Unit counts are read and written by
 * named getter or by ArmyUnitType through two matching switches. getUpdateString turns the stored
 * fields into one SQL UPDATE of ALLIED_ARMY keyed by alliedArmyId. totalDays and the help flag are
 * not in that statement.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigInteger;
import java.util.Locale;

public class AlliedArmy implements Savable {

    private int alliedArmyId;
    private int daysLeft;
    private int totalDays;
    private int allyCountryId;
    private boolean isPlayerTakesHelp;
    private int targetCountryId;
    private int movementStage;
    /**
     * Unit counts are null until assigned; the getters then return null, and getUpdateString
     * writes them as the quoted text 'null'.
     */
    private BigInteger swordsmen;
    private BigInteger spearmen;
    private BigInteger archers;
    private BigInteger horsemen;
    private BigInteger warships;
    private BigInteger siegeWeapon;

    /**
     * Lowers the countdown by one with no lower bound, so calls past zero make daysLeft negative.
     */
    public void decDays() {
        daysLeft--;
    }

    public int getAlliedArmyId() {
        return alliedArmyId;
    }

    public int getAllyCountryId() {
        return allyCountryId;
    }

    /**
     * Returns the field itself, which is null if never set. Types without a case give
     * BigInteger.ZERO, and a null type throws NullPointerException.
     */
    public BigInteger getAmountByType(ArmyUnitType armyUnitType) {
        switch (armyUnitType) {
            case WARSHIP:
                return getWarships();
            case ARCHER:
                return getArchers();
            case HORSEMAN:
                return getHorsemen();
            case SPEARMAN:
                return getSpearmen();
            case SWORDSMAN:
                return getSwordsmen();
            case SIEGE_WEAPON:
                return getSiegeWeapon();
            default:
                return BigInteger.ZERO;
        }
    }

    public BigInteger getArchers() {
        return archers;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public BigInteger getHorsemen() {
        return horsemen;
    }

    public int getMovementStage() {
        return movementStage;
    }

    public BigInteger getSiegeWeapon() {
        return siegeWeapon;
    }

    public BigInteger getSpearmen() {
        return spearmen;
    }

    public BigInteger getSwordsmen() {
        return swordsmen;
    }

    public int getTargetCountryId() {
        return targetCountryId;
    }

    public int getTotalDays() {
        return totalDays;
    }

    /**
     * Counts are BigInteger, so they go in through %s inside quotes and are stored as text, for
     * example SWORDSMEN = '1500'. The ints use %d under Locale.US for plain ASCII digits. Argument
     * order must match the placeholders, ending with alliedArmyId.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US, "UPDATE ALLIED_ARMY SET  DAYS_LEFT = %d, ALLY_COUNTRY_ID = %d, TARGET_COUNTRY_ID = %d, MOVEMENT_STAGE = %d, SWORDSMEN = '%s', SPEARMEN = '%s', ARCHERS = '%s', HORSEMEN = '%s', WARSHIPS = '%s', SIEGE_WEAPON = '%s' WHERE ALLIED_ARMY_ID = %d", daysLeft, allyCountryId, targetCountryId, movementStage, swordsmen, spearmen, archers, horsemen, warships, siegeWeapon, alliedArmyId);
    }

    public BigInteger getWarships() {
        return warships;
    }

    public boolean isPlayerTakesHelp() {
        return isPlayerTakesHelp;
    }

    public void setAlliedArmyId(int id) {
        this.alliedArmyId = id;
    }

    public void setAllyCountryId(int countryId) {
        this.allyCountryId = countryId;
    }

    /**
     * A null amount is stored as BigInteger.ZERO, so after this call the matching getter does not
     * return null. Types without a case fall out of the switch and change nothing.
     */
    public void setAmountByType(ArmyUnitType armyUnitType, BigInteger amount) {
        if (amount == null) {
            amount = BigInteger.ZERO;
        }
        switch (armyUnitType) {
            case WARSHIP:
                warships = amount;
                break;
            case ARCHER:
                this.archers = amount;
                break;
            case HORSEMAN:
                horsemen = amount;
                break;
            case SPEARMAN:
                spearmen = amount;
                break;
            case SWORDSMAN:
                swordsmen = amount;
                break;
            case SIEGE_WEAPON:
                siegeWeapon = amount;
                break;
        }
    }

    public void setDaysLeft(int days) {
        this.daysLeft = days;
    }

    public void setMovementStage(int stage) {
        this.movementStage = stage;
    }

    public void setPlayerTakesHelp(boolean takesHelp) {
        isPlayerTakesHelp = takesHelp;
    }

    public void setTargetCountryId(int countryId) {
        this.targetCountryId = countryId;
    }

    public void setTotalDays(int days) {
        this.totalDays = days;
    }
}
