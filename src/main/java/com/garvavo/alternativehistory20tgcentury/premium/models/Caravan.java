/*
 * Holds a caravan's state: trade flag, luck, message binding, owner country, invasion link, day
 * counters, attack type, price and carried goods. Gold and gems are kept as strings, and military,
 * fossil and domestic goods as resource-group objects. The day counters count down one step per
 * call, and the fossil and domestic groups can be merged in repeatedly. getUpdateString writes
 * every field as one UPDATE statement on the row whose CARAVAN_ID equals caravanId.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Caravan implements Savable {

    /**
     * An int rather than a boolean, written unchanged into IS_TRADE.
     */
    private int isTrade;
    /**
     * Stored as 1 or 0 in LUCK.
     */
    private boolean isLuck;
    /**
     * Stored as 1 or 0 in BIND_TO_MESSAGE.
     */
    private boolean isBindToMessage;

    /**
     * Written to COUNTRY_ID; it is not the key used to pick the row.
     */
    private int countryId;
    /**
     * Picks the row that the update statement changes, so it must be set before saving.
     */
    private int caravanId;
    private int invasionId;

    // caravan time attributes
    private int daysLeft;
    /**
     * A second countdown, lowered by its own method and separate from daysLeft.
     */
    private int daysLeftToCheck;
    private int totalDays;

    // sea, land type
    private int attackType;

    /**
     * Written unquoted using the text form of the double, so 1.5 appears as 1.5.
     */
    private double priceForType;

    // caravan resources
    private String gems;
    /**
     * Null reads as "0" through the getter. The value is placed inside quotes in the update.
     */
    private String goldResources;
    /**
     * Starts null and can only be filled through the setter; there is no merge method for military
     * goods.
     */
    private MilitaryResources militaryResources;
    /**
     * Starts null; addFossilResources either adopts the first object passed or merges into it.
     */
    private FossilResources fossilResources;
    private DomesticResources domesticResources;

    public boolean isBindToMessage() {
        return isBindToMessage;
    }

    public void setBindToMessage(boolean bindToMessage) {
        isBindToMessage = bindToMessage;
    }

    public int getCaravanId() {
        return caravanId;
    }

    public void setCaravanId(int id) {
        this.caravanId = id;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    ///////// isTrade /////////////

    public int getIsTrade() {
        return isTrade;
    }

    public void setIsTrade(int isTrade) {
        this.isTrade = isTrade;
    }

    ///////// isLuck /////////////

    public boolean isLuck() {
        return isLuck;
    }

    public void setLuck(boolean luck) {
        isLuck = luck;
    }

    ///////// invasionId /////////////

    public int getInvasionId() {
        return invasionId;
    }

    public void setInvasionId(int invasionId) {
        this.invasionId = invasionId;
    }

    ///////// daysLeft /////////////

    public int getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    /**
     * Has no lower bound, so it keeps counting below zero if called after reaching it.
     */
    public void daysDec() {
        this.daysLeft--;
    }

    ///////// daysLeftToCheck /////////////

    public int getDaysLeftToCheck() {
        return daysLeftToCheck;
    }

    public void setDaysLeftToCheck(int daysLeftToCheck) {
        this.daysLeftToCheck = daysLeftToCheck;
    }

    /**
     * Like daysDec, it has no floor.
     */
    public void daysLeftToCheckDec() {
        this.daysLeftToCheck--;
    }

    //////// totalDays//////////////
    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    //////// attackType//////////////
    public int getAttackType() {
        return attackType;
    }

    public void setAttackType(int attackType) {
        this.attackType = attackType;
    }

    //////// priceForType//////////////

    public double getPriceForType() {
        return priceForType;
    }

    public void setPriceForType(double priceForType) {
        this.priceForType = priceForType;
    }

    public MilitaryResources getMilitaryResources() {
        return militaryResources;
    }

    public void setMilitaryResources(MilitaryResources militaryResources) {
        this.militaryResources = militaryResources;
    }

    public FossilResources getFossilResources() {
        return fossilResources;
    }

    public void setFossilResources(FossilResources fossilResources) {
        this.fossilResources = fossilResources;
    }

    public DomesticResources getDomesticResources() {
        return domesticResources;
    }

    public void setDomesticResources(DomesticResources domesticResources) {
        this.domesticResources = domesticResources;
    }

    /**
     * Writes "0" into the field when it is null, so after the first read the field itself is no
     * longer null.
     */
    public String getGems() {
        if (gems == null) {
            gems = "0";
        }
        return gems;
    }

    public void setGems(String gems) {
        this.gems = gems;
    }

    /**
     * Same lazy default as getGems: a null gold value is replaced in the field by "0".
     */
    public String getGoldResources() {
        if (goldResources == null) {
            goldResources = "0";
        }
        return goldResources;
    }

    public void setGoldResources(String goldResources) {
        this.goldResources = goldResources;
    }

    /**
     * When no fossil group is held yet, the given object itself is kept, so later merges change
     * that same instance. Otherwise its amounts are added in through addResources.
     */
    public void addFossilResources(FossilResources fossilResources) {
        if (this.fossilResources == null) {
            setFossilResources(fossilResources);
        } else {
            this.fossilResources.addResources(fossilResources);
        }
    }

    /**
     * Follows the same adopt-or-merge rule as addFossilResources, for domestic goods.
     */
    public void addDomesticResources(DomesticResources domesticResources) {
        if (this.domesticResources == null) {
            setDomesticResources(domesticResources);
        } else {
            this.domesticResources.addResources(domesticResources);
        }
    }

    /**
     * isTrade, attackType and the ids are written as the ints they hold, and the two booleans
     * become 1 or 0. String values are placed inside single quotes.
     */
    @Override
    public String getUpdateString() {
        // The string is built by formatting, with Locale.US so numbers use '.' as the decimal
        // separator. Gold and gems are read through the getters, so a null value is saved as
        // "0" here. All three resource groups must be non-null or this throws.
        return String.format(Locale.US, "UPDATE CARAVAN SET " +
                        " DAYS_LEFT = %d," +
                        " DAYS_LEFT_TO_CHECK = %d," +
                        " TOTAL_DAYS = %d," +
                        " ATTACK_TYPE = %d," +
                        " IS_TRADE = %d," +
                        " COUNTRY_ID = %d," +
                        " INVASION_ID = %d," +
                        " PRICE_FOR_TYPE = %s," +
                        " GOLD = '%s'," +
                        " GEMS = '%s'," +
                        " BOWS = '%s'," +
                        " HELMETS = '%s'," +
                        " SHIELDS = '%s'," +
                        " SHIPS = '%s'," +
                        " SPEARS = '%s'," +
                        " SWORDS = '%s'," +
                        " COPPER = '%s'," +
                        " IRON = '%s'," +
                        " PLUMBUM = '%s'," +
                        " STONE = '%s'," +
                        " WOOD = '%s'," +
                        " BREAD = '%s'," +
                        " CLOTHES = '%s'," +
                        " COWS = '%s'," +
                        " FLOUR = '%s'," +
                        " FUR = '%s'," +
                        " HATS = '%s'," +
                        " HORSES = '%s'," +
                        " INCENSE = '%s'," +
                        " MEAT = '%s'," +
                        " SALT = '%s'," +
                        " SHEEPS = '%s'," +
                        " WHEAT = '%s'," +
                        " LUCK = %d," +
                        " BIND_TO_MESSAGE = %d" +
                        " WHERE CARAVAN_ID = %d",
                daysLeft,
                daysLeftToCheck,
                totalDays,
                attackType,
                isTrade,
                countryId,
                invasionId,
                String.valueOf(priceForType),
                getGoldResources(),
                getGems(),
                String.valueOf(militaryResources.getBows()),
                String.valueOf(militaryResources.getHelmets()),
                String.valueOf(militaryResources.getShields()),
                String.valueOf(militaryResources.getShips()),
                String.valueOf(militaryResources.getSpears()),
                String.valueOf(militaryResources.getSwords()),
                String.valueOf(fossilResources.getCopper()),
                String.valueOf(fossilResources.getIron()),
                String.valueOf(fossilResources.getPlumbum()),
                String.valueOf(fossilResources.getStone()),
                String.valueOf(fossilResources.getWood()),
                String.valueOf(domesticResources.getBread()),
                String.valueOf(domesticResources.getClothes()),
                String.valueOf(domesticResources.getCows()),
                String.valueOf(domesticResources.getFlour()),
                String.valueOf(domesticResources.getFur()),
                String.valueOf(domesticResources.getHats()),
                String.valueOf(domesticResources.getHorses()),
                String.valueOf(domesticResources.getIncense()),
                String.valueOf(domesticResources.getMeat()),
                String.valueOf(domesticResources.getSalt()),
                String.valueOf(domesticResources.getSheeps()),
                String.valueOf(domesticResources.getWheat()),
                isLuck ? 1 : 0,
                isBindToMessage ? 1 : 0,
                caravanId
        );
    }
}
