/*
 * Carries one ongoing military action of a country: its type, target country, invasion link, total
 * and remaining days, and finish date. The setters fill it field by field. Two read methods
 * interpret the stored type: one can fold every colonization stage into a single on-the-way stage,
 * and the other recognises espionage tied to an invasion.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;

public class MilitaryAction {

    private int countryId;
    private String countryName;
    private int daysLeft;
    private String finishDate;
    private MilitaryActionType type;
    private int invasionId;
    private int totalDays;
    private int uniqueId;
    /**
     * Starts at -1 and keeps that value until setTargetCountryId is called.
     */
    private int targetCountryId = -1;

    public int getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getDaysLeft() {
        return this.daysLeft;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public int getInvasionId() {
        return invasionId;
    }

    public int getTargetCountryId() {
        return targetCountryId;
    }

    public int getTotalDays() {
        return totalDays;
    }

    /**
     * With the flag set, exploration, preparation and on-the-way colonization all report
     * COLONIZATION_ON_WAY; for example, a COLONIZATION_PREPARATION action returns
     * COLONIZATION_ON_WAY. With the flag clear, or for any other type, the stored type comes back
     * unchanged.
     */
    public MilitaryActionType getType(boolean colonizationAsOnWay) {
        if (colonizationAsOnWay && (type.equals(MilitaryActionType.COLONIZATION_EXPLORATION) || type.equals(MilitaryActionType.COLONIZATION_ON_WAY) || type.equals(MilitaryActionType.COLONIZATION_PREPARATION))) {
            return MilitaryActionType.COLONIZATION_ON_WAY;
        }
        return type;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    /**
     * True only for ESPIONAGE or ESPIONAGE_RETURN with a positive invasionId; a null type returns
     * false before any comparison.
     */
    public boolean isArmySpy() {
        if (type == null) {
            return false;
        }
        return (type.equals(MilitaryActionType.ESPIONAGE) || type.equals(MilitaryActionType.ESPIONAGE_RETURN)) && (invasionId > 0);
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public void setInvasionId(int invasionId) {
        this.invasionId = invasionId;
    }

    public void setTargetCountryId(int targetCountryId) {
        this.targetCountryId = targetCountryId;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public void setType(MilitaryActionType type) {
        this.type = type;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }
}
