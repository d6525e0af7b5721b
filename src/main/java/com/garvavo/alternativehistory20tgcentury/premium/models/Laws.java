/*
 * Keeps the country's current economic and military law plus a day counter for each, and renders
 * them as an SQL UPDATE on the LAWS table. Clearing a law stores the NO_LAW constant of its enum
 * rather than null, so a cleared law still formats as a named value.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.LawEconomicType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawMilitaryType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Laws implements Savable {

    private LawEconomicType currentEconomicLaw;
    private LawMilitaryType currentMilitaryLaw;
    private int daysEconomicDisabled;
    private int daysMilitaryDisabled;

    public Laws() {
    }

    public LawEconomicType getCurrentEconomicLaw() {
        return currentEconomicLaw;
    }

    public LawMilitaryType getCurrentMilitaryLaw() {
        return currentMilitaryLaw;
    }

    public int getDaysEconomicDisabled() {
        return daysEconomicDisabled;
    }

    public int getDaysMilitaryDisabled() {
        return daysMilitaryDisabled;
    }

    /**
     * The statement has no WHERE clause, so it rewrites every row of LAWS; both laws are written
     * by their toString in quotes and the two day counters as plain integers.
     */
    public String getUpdateString() {
        return String.format(
            Locale.US, "UPDATE LAWS SET  MILITARY_LAW = '%s', ECONOMIC_LAW = '%s', MILITARY_DAYS_LEFT = %d, ECONOMIC_DAYS_LEFT = %d",
            getCurrentMilitaryLaw(),
            getCurrentEconomicLaw(),
            getDaysMilitaryDisabled(),
            getDaysEconomicDisabled()
        );
    }

    public void setCurrentEconomicLaw(LawEconomicType currentEconomicLaw) {
        this.currentEconomicLaw = currentEconomicLaw;
    }

    public void setCurrentMilitaryLaw(LawMilitaryType currentMilitaryLaw) {
        this.currentMilitaryLaw = currentMilitaryLaw;
    }

    public void setDaysEconomicDisabled(int daysEconomicDisabled) {
        this.daysEconomicDisabled = daysEconomicDisabled;
    }

    public void setDaysMilitaryDisabled(int daysMilitaryDisabled) {
        this.daysMilitaryDisabled = daysMilitaryDisabled;
    }

    public void setNoEconomicLaw() {
        this.currentEconomicLaw = LawEconomicType.NO_LAW;
    }

    public void setNoMilitaryLaw() {
        this.currentMilitaryLaw = LawMilitaryType.NO_LAW;
    }
}
