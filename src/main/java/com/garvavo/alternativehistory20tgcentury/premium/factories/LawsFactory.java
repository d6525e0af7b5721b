/*
 * Holds fixed numeric factors as public static double constants, with no methods or state. Several
 * sit in pairs around 1.0, such as 1.2 for the two export entries and 0.8 for the two import
 * entries.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

public class LawsFactory {
    // Trade
    public static final double EXPORT_BASE_SALE_PRICE_COEFF = 1.2;
    public static final double EXPORT_BASE_BUY_PRICE_COEFF = 1.2;
    public static final double IMPORT_BASE_BUY_PRICE_COEFF = 0.8;
    public static final double IMPORT_BASE_SALE_PRICE_COEFF = 0.8;
    public static final double GOODS_PRODUCTION_MILITARY_PRODUCTS_COEFF = 0.6;
    public static final double GOODS_PRODUCTION_CIVILIAN_PRODUCTS_COEFF = 1.3;
    // Buildings
    public static final double BUILDING_MILITARY_PRODUCTS_COEFF = 0.7;
    public static final double BUILDING_FACTORIES_MINES_COEFF = 1.15;
    public static final double PRODUCTION_MILITARY_PRODUCTS_COEFF = 0.8;
    public static final double PRODUCTION_CIVILIAN_PRODUCTS_COEFF = 1.15;
    public static final double DIPLOMACY_DAY_RELATIONS_IMPROVEMENT_COEFF = 0.02;

    /**
     * These form two ladders keyed by the count word in each name. The civilian values fall from
     * 0.95 to 0.4 as the count goes from one to six. The military values rise from 1.05 to 1.5, by
     * 0.1 per step except 0.05 for the last.
     */
    public static final double PRODUCTION_ONE_CIVILIAN_PRODUCTS_COEFF = 0.95;
    public static final double PRODUCTION_TWO_CIVILIAN_PRODUCTS_COEFF = 0.8;
    public static final double PRODUCTION_THREE_CIVILIAN_PRODUCTS_COEFF = 0.7;
    public static final double PRODUCTION_FOUR_CIVILIAN_PRODUCTS_COEFF = 0.6;
    public static final double PRODUCTION_FIVE_CIVILIAN_PRODUCTS_COEFF = 0.5;
    public static final double PRODUCTION_SIX_CIVILIAN_PRODUCTS_COEFF = 0.4;
    public static final double PRODUCTION_ONE_MILITARY_PRODUCTS_COEFF = 1.05;
    public static final double PRODUCTION_TWO_MILITARY_PRODUCTS_COEFF = 1.15;
    public static final double PRODUCTION_THREE_MILITARY_PRODUCTS_COEFF = 1.25;
    public static final double PRODUCTION_FOUR_MILITARY_PRODUCTS_COEFF = 1.35;
    public static final double PRODUCTION_FIVE_MILITARY_PRODUCTS_COEFF = 1.45;
    public static final double PRODUCTION_SIX_MILITARY_PRODUCTS_COEFF = 1.5;

}
