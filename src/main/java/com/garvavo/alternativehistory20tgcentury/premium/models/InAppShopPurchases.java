/*
 * Keeps the player's purchase and upgrade state and writes it all to the PURCHASES table in one
 * UPDATE. Most flags are stored as 1/0 ints behind boolean getters and setters, while the
 * first-purchase and subscription flags are real booleans. Timed disables for attacks, epidemics
 * and riots have their expiry checked against values in the shared preferences from
 * GameEngineController. When a timer has run out, the matching flag is cleared here in memory, and
 * it reaches the database only on the next update.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigInteger;
import java.util.Locale;

public class InAppShopPurchases implements Savable {

    /**
     * Daily income is stored as a decimal string and parsed on each read, so it can exceed the
     * long range.
     */
    private String dailyIncome;
    /**
     * Each int flag is 1 for on. The getters treat any other value, not just 0, as off.
     */
    private int attacksDisabled;
    private int epidemiesDisabled;
    private int riotsDisabled;
    private int accelerationEnabled;
    private int premiumEnabled;
    private int adsDisabled;
    private int militaryOfficer;
    private int navyOfficer;
    private int generalOfficer;
    private int tradeOfficer;
    private int buildingOfficer;
    private int tributeOfficer;
    private int liberalism;
    private boolean isFirstPurchase;
    private boolean isFirstPurchaseGems;
    private boolean goldGemsSubscription;
    /**
     * The subscription start and finish times are written to the database as raw longs, unchanged.
     */
    private long goldGemsSubStartTime;
    private long goldGemsSubFinishTime;

    public boolean getAccelerationEnabled() {
        return accelerationEnabled == 1;
    }

    public boolean getAdsDisabled() {
        return adsDisabled == 1;
    }

    public boolean getAttacksDisabled() {
        return attacksDisabled == 1;
    }

    public boolean getBuildingOfficer() {
        return buildingOfficer == 1;
    }

    /**
     * A new BigInteger is parsed on each call. A null or non-numeric string throws here, not when
     * the value is set.
     */
    public BigInteger getDailyIncome() {
        return new BigInteger(dailyIncome);
    }

    public boolean getEpidemiesDisabled() {
        return epidemiesDisabled == 1;
    }

    public boolean getGeneralOfficer() {
        return generalOfficer == 1;
    }

    public long getGoldGemsSubFinishTime() {
        return goldGemsSubFinishTime;
    }

    public long getGoldGemsSubStartTime() {
        return goldGemsSubStartTime;
    }

    public boolean getLiberalism() {
        return liberalism == 1;
    }

    public boolean getMilitaryOfficer() {
        return militaryOfficer == 1;
    }

    public boolean getNavyOfficer() {
        return navyOfficer == 1;
    }

    public boolean getPremiumEnabled() {
        return premiumEnabled == 1;
    }

    /**
     * Only ATTACKS, RIOTS and EPIDEMIES map to flags. Every other purchase type reports false.
     */
    public boolean getPurchaseDisabled(InAppPurchaseType type) {
        switch (type) {
            case ATTACKS: {
                return getAttacksDisabled();
            }
            case RIOTS: {
                return getRiotsDisabled();
            }
            case EPIDEMIES: {
                return getEpidemiesDisabled();
            }
            default:
                return false;
        }
    }

    /**
     * If the key is absent, it returns 0 and changes nothing. Otherwise it compares the stored
     * finish time with the stored "CurrentTimeAndroid" value, not with the system clock. For
     * example, with a current time of 1000 and a finish of 1500 it returns 1500. With a current
     * time of 2000 it writes 0 to the key, clears the matching flag and returns 0.
     */
    public long getPurchaseDisabledFinishTime(String key) {
        if (GameEngineController.getShared().contains(key)) {
            long purchaseFinishTime = GameEngineController.getShared().getLong(key, 0);
            if (GameEngineController.getShared().getLong("CurrentTimeAndroid", 0) < purchaseFinishTime) {
                return purchaseFinishTime;
            }
            // apply() saves in the background. The reset lets a later call see a finish time of 0
            // instead of the old expired value.
            GameEngineController.getShared().edit().putLong(key, 0).apply();
            // Only the three known key names clear a flag. Any other key is just reset to 0.
            switch (key) {
                case "AttacksDisabledFinishTime": {
                    setAttacksDisabled(false);
                    break;
                }
                case "EpidemicsDisabledFinishTime": {
                    setEpidemiesDisabled(false);
                    break;
                }
                case "RiotsDisabledFinishTime": {
                    setRiotsDisabled(false);
                    break;
                }
            }
        }
        return 0;
    }

    public boolean getRiotsDisabled() {
        return riotsDisabled == 1;
    }

    public boolean getTradeOfficer() {
        return tradeOfficer == 1;
    }

    public boolean getTributeOfficer() {
        return tributeOfficer == 1;
    }

    @Override
    public String getUpdateString() {
        // There is no WHERE clause, so the statement updates every row in PURCHASES. The three
        // boolean fields are turned into 1/0 here so they match the int columns.
        return String.format(Locale.US, "UPDATE PURCHASES SET " +
                " DAILY_INCOME = '%s', EPIDEMIES_DISABLED = %d, ATTACKS_DISABLED = %d, RIOTS_DISABLED = %d, PREMIUM_ENABLED = %d, ACCELERATION_ENABLED = %d, ADS_DISABLED = %d, NAVY_OFFICER = %d, MILITARY_OFFICER = %d, GENERAL_OFFICER = %d, TRIBUTE_OFFICER = %d, TRADE_OFFICER = %d, BUILDING_OFFICER = %d, IS_FIRST_PURCHASE_DONE = %d, IS_FIRST_PURCHASE_GEMS_DONE = %d, IS_LIBERALISM_BUY = %d, GOLD_GEMS_SUB = %d, GOLD_GEMS_START_TIME = %d, GOLD_GEMS_FINISH_TIME = %d",
                dailyIncome, epidemiesDisabled, attacksDisabled, riotsDisabled, premiumEnabled, accelerationEnabled, adsDisabled, navyOfficer, militaryOfficer, generalOfficer, tributeOfficer, tradeOfficer, buildingOfficer, isFirstPurchase ? 1 : 0, isFirstPurchaseGems ? 1 : 0, liberalism, goldGemsSubscription ? 1 : 0, goldGemsSubStartTime, goldGemsSubFinishTime);
    }

    public boolean isFirstPurchase() {
        return isFirstPurchase;
    }

    public boolean isFirstPurchaseGems() {
        return isFirstPurchaseGems;
    }

    public boolean isGoldGemsSubscription() {
        return goldGemsSubscription;
    }

    /**
     * Both the flag and a positive time left from InAppShopController are needed. With the flag
     * false, the short-circuit skips the controller call.
     */
    public boolean isGoldGemsSubscriptionAndTime() {
        return goldGemsSubscription && InAppShopController.getInstance().getSubscriptionTimeLeft() > 0;
    }

    /**
     * Each boolean setter stores 1 or 0 so the value can go straight into the SQL as a number.
     */
    public void setAccelerationEnabled(boolean accelerationEnabled) {
        this.accelerationEnabled = accelerationEnabled ? 1 : 0;
    }

    public void setAdsDisabled(boolean adsDisabled) {
        this.adsDisabled = adsDisabled ? 1 : 0;
    }

    public void setAttacksDisabled(boolean attacksDisabled) {
        this.attacksDisabled = attacksDisabled ? 1 : 0;
    }

    public void setBuildingOfficer(boolean buildingOfficer) {
        this.buildingOfficer = buildingOfficer ? 1 : 0;
    }

    /**
     * The value is converted to its decimal string at once, so a null argument throws here.
     */
    public void setDailyIncome(BigInteger dailyIncome) {
        this.dailyIncome = dailyIncome.toString();
    }

    public void setEpidemiesDisabled(boolean epidemiesDisabled) {
        this.epidemiesDisabled = epidemiesDisabled ? 1 : 0;
    }

    public void setFirstPurchase(boolean firstPurchase) {
        isFirstPurchase = firstPurchase;
    }

    public void setFirstPurchaseGems(boolean firstPurchaseGems) {
        isFirstPurchaseGems = firstPurchaseGems;
    }

    public void setGeneralOfficer(boolean generalOfficer) {
        this.generalOfficer = generalOfficer ? 1 : 0;
    }

    public void setGoldGemsSubFinishTime(long goldGemsSubFinishTime) {
        this.goldGemsSubFinishTime = goldGemsSubFinishTime;
    }

    public void setGoldGemsSubStartTime(long goldGemsSubStartTime) {
        this.goldGemsSubStartTime = goldGemsSubStartTime;
    }

    public void setGoldGemsSubscription(boolean goldGemsSubscription) {
        this.goldGemsSubscription = goldGemsSubscription;
    }

    public void setLiberalism(boolean liberalism) {
        this.liberalism = liberalism ? 1 : 0;
    }

    public void setMilitaryOfficer(boolean militaryOfficer) {
        this.militaryOfficer = militaryOfficer ? 1 : 0;
    }

    public void setNavyOfficer(boolean navyOfficer) {
        this.navyOfficer = navyOfficer ? 1 : 0;
    }

    public void setPremiumEnabled(boolean premiumEnabled) {
        this.premiumEnabled = premiumEnabled ? 1 : 0;
    }

    /**
     * Mirrors getPurchaseDisabled. Types other than the three handled cases are ignored.
     */
    public void setPurchaseDisabled(InAppPurchaseType type, boolean disabled) {
        switch (type) {
            case ATTACKS: {
                setAttacksDisabled(disabled);
                break;
            }
            case RIOTS: {
                setRiotsDisabled(disabled);
                break;
            }
            case EPIDEMIES: {
                setEpidemiesDisabled(disabled);
                break;
            }
        }
    }

    public void setRiotsDisabled(boolean riotsDisabled) {
        this.riotsDisabled = riotsDisabled ? 1 : 0;
    }

    public void setTradeOfficer(boolean tradeOfficer) {
        this.tradeOfficer = tradeOfficer ? 1 : 0;
    }

    public void setTributeOfficer(boolean tributeOfficer) {
        this.tributeOfficer = tributeOfficer ? 1 : 0;
    }
}
