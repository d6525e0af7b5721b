/*
 * Holds one army movement between two countries: a count for each of six unit types, a countdown
 * in days until arrival, and flags, and turns that state into an SQL UPDATE for the INVASION
 * table. Counts can be read and written through the per-type accessors or through getAmountByType
 * and setAmountByType keyed by ArmyUnitType, and getCount sums them. getMilitaryAction classifies
 * the movement relative to the PlayerCountry singleton, and decDays is the single step that moves
 * daysLeft toward arrival.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyWarType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigInteger;
import java.util.Locale;

public class Invasion implements Savable {

    private int invasionId;
    private int targetCountryId;
    private int invaderCountryId;
    /**
     * Used as a flag: 1 means the army is on an attack, 0 means it is going back, and
     * getMilitaryAction compares it against exactly these two values.
     */
    private int isAttack;
    private BigInteger swordsmen;
    private BigInteger spearmen;
    private BigInteger archers;
    private BigInteger horsemen;
    private BigInteger warships;
    private BigInteger siegeWeapon;
    private int daysLeft;
    private boolean seeInvasion;
    private boolean isQueried;
    private int totalDays;
    private ParleyWarType parleyWar;

    public Invasion() {
    }

    /**
     * Lowers the countdown by one with no floor, so ticking past zero drives daysLeft negative.
     */
    public void decDays() {
        daysLeft--;
    }

    /**
     * Maps each of the six unit types to its field; any other constant falls out of the switch and
     * gets BigInteger.ZERO rather than null.
     */
    public BigInteger getAmountByType(ArmyUnitType type) {
        switch (type) {
            case SWORDSMAN:
                return swordsmen;
            case ARCHER:
                return archers;
            case HORSEMAN:
                return horsemen;
            case SPEARMAN:
                return spearmen;
            case SIEGE_WEAPON:
                return siegeWeapon;
            case WARSHIP:
                return warships;
        }
        return BigInteger.ZERO;
    }

    public BigInteger getArchers() {
        return archers;
    }

    /**
     * Chains add over all six counts, so every count must be non-null before calling; with 10
     * swordsmen, 5 archers and the rest zero the result is 15.
     */
    public BigInteger getCount() {
        return swordsmen
                .add(spearmen)
                .add(archers)
                .add(horsemen)
                .add(siegeWeapon)
                .add(warships);
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public BigInteger getHorsemen() {
        return horsemen;
    }

    public int getInvaderCountryId() {
        return invaderCountryId;
    }

    public int getInvasionId() {
        return invasionId;
    }

    public int getIsAttack() {
        return isAttack;
    }

    /**
     * Checks run in order and the first match wins, so the player being the target of an attack is
     * DEFENCE before any alliance is looked at. The ally branch asks DiplomacyController whether
     * the target country has a defensive alliance (value 1) and applies only to attacks. A
     * movement that matches no branch, such as another country's army going home, yields null, so
     * callers must handle null.
     */
    public MilitaryActionType getMilitaryAction() {

        PlayerCountry playerCountry = PlayerCountry.getInstance();

        //I was attacked
        if (targetCountryId == playerCountry.getId() && isAttack == 1) {
            return MilitaryActionType.DEFENCE;
        //retreating
        } else if (invaderCountryId == playerCountry.getId() && isAttack == 0) {
            return MilitaryActionType.RETURN;
        //army is on the way
        } else if (invaderCountryId == playerCountry.getId() && isAttack == 1) {
            return MilitaryActionType.INVASION;
        //ally auxiliary army
        } else if (DiplomacyController.getInstance().getDiplomacyAsset(targetCountryId).getHasDefensiveAlliance() == 1 && isAttack == 1) {
            return MilitaryActionType.INVASION_BOT;
        }

        return null;
    }

    public ParleyWarType getParleyWar() {
        return parleyWar;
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
     * Locale.US fixes number formatting regardless of the device locale. Unit counts and parleyWar
     * go through %s, that is their toString, inside quotes, and the two booleans become 1 or 0.
     * The row is chosen by invasionId, and totalDays is not part of the statement.
     */
    public String getUpdateString() {
        return String.format(
            Locale.US,
            "UPDATE INVASION SET  DAYS_LEFT = %d, TARGET_COUNTRY_ID = %d, INVADER_COUNTRY_ID = %d, IS_ATTACK = %d, SWORDSMEN = '%s', SPEARMEN = '%s', ARCHERS = '%s', HORSEMEN = '%s', WARSHIPS = '%s', SIEGE_WEAPON = '%s', SEE_INVASION = %d, IS_QUERIED = %d, PARLEY_WAR = '%s' WHERE INVASION_ID = %d",
            daysLeft,
            targetCountryId,
            invaderCountryId,
            isAttack,
            swordsmen,
            spearmen,
            archers,
            horsemen,
            warships,
            siegeWeapon,
            seeInvasion ? 1 : 0,
            isQueried ? 1 : 0,
            parleyWar,
            invasionId
        );
    }

    public BigInteger getWarships() {
        return warships;
    }

    public boolean isQueried() {
        return isQueried;
    }

    public boolean isSeeInvasion() {
        return seeInvasion;
    }

    /**
     * Mirror of getAmountByType; a type outside the six cases leaves every count unchanged.
     */
    public void setAmountByType(ArmyUnitType type, BigInteger amount) {
        switch (type) {
            case SWORDSMAN:
                swordsmen = amount;
                break;
            case ARCHER:
                archers = amount;
                break;
            case HORSEMAN:
                horsemen = amount;
                break;
            case SPEARMAN:
                spearmen = amount;
                break;
            case SIEGE_WEAPON:
                siegeWeapon = amount;
                break;
            case WARSHIP:
                warships = amount;
                break;
        }
    }

    public void setArchers(BigInteger archers) {
        this.archers = archers;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public void setHorsemen(BigInteger horsemen) {
        this.horsemen = horsemen;
    }

    public void setInvaderCountryId(int invaderCountryId) {
        this.invaderCountryId = invaderCountryId;
    }

    public void setInvasionId(int invasionId) {
        this.invasionId = invasionId;
    }

    public void setIsAttack(int isAttack) {
        this.isAttack = isAttack;
    }

    public void setParleyWar(ParleyWarType parleyWar) {
        this.parleyWar = parleyWar;
    }

    public void setQueried(boolean queried) {
        isQueried = queried;
    }

    public void setSeeInvasion(boolean seeInvasion) {
        this.seeInvasion = seeInvasion;
    }

    public void setSiegeWeapon(BigInteger siegeWeapon) {
        this.siegeWeapon = siegeWeapon;
    }

    public void setSpearmen(BigInteger spearmen) {
        this.spearmen = spearmen;
    }

    public void setSwordsmen(BigInteger swordsmen) {
        this.swordsmen = swordsmen;
    }

    public void setTargetCountryId(int targetCountryId) {
        this.targetCountryId = targetCountryId;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public void setWarships(BigInteger warships) {
        this.warships = warships;
    }
}
