/*
 * Lists highscore categories, each in an overall form and a _24H form, and parses names.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum HighscoreType {

    INCOME,
    PRODUCTION,
    ARMY,
    POPULATION,
    INCOME_24H,
    PRODUCTION_24H,
    ARMY_24H,
    POPULATION_24H;

    public static HighscoreType fromString(String type) {
        try {
            return HighscoreType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * True gives the four overall types and false the four _24H ones, each in INCOME, PRODUCTION,
     * ARMY, POPULATION order and in a new array.
     */
    public static HighscoreType[] getTypes(boolean overall) {
        return overall ? new HighscoreType[]{INCOME, PRODUCTION, ARMY, POPULATION} : new HighscoreType[] {INCOME_24H, PRODUCTION_24H, ARMY_24H, POPULATION_24H};
    }
}
