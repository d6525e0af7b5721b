/*
 * Supplies trade prices for goods that are identified by a string type. Each good has fixed base
 * buy and sell constants. getBuyPriceForType and getSellPriceForType find the right one through
 * IndustryType's lookups of the string, and for fossil and food goods they raise it by 1.5 while a
 * matching production-restriction meeting is active. createTradeRates draws one random factor per
 * building type. The getCountry methods multiply the base price by the factor stored on a country,
 * so different countries quote different prices for the same good.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.TradeRates;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TradeRatesFactory {

    /**
     * Base buy prices. For every food and military good, the matching sell constant below is this
     * value divided by 20; for example, bread is 0.1667 / 20 ≈ 0.00833 and the sword is 85 / 20 =
     * 4.25.
     */
    public static final double BUY_BREAD = 0.166666667;
    public static final double BUY_FLOUR = 0.185185185;
    public static final double BUY_WHEAT = 0.092592593;
    public static final double BUY_SALT = 25/160d;
    public static final double BUY_MEAT = 0.138888889;
    public static final double BUY_CLOTHES = 0.666666667;
    public static final double BUY_HATS = 1.388888889;
    public static final double BUY_FUR = 1.666666667;
    public static final double BUY_HORSES = 2/4d;
    public static final double BUY_COWS = 0.297619048;
    public static final double BUY_SHEEP = 0.833333333;

    public static final double BUY_INCENSE = 5/4d;

    /**
     * Fossil pairs do not share one ratio. Oil, rubber and aluminum sell at 1/20 of buy (5 →
     * 0.25), copper, PLUMBUM, iron and sawmill sell at about 0.15 of buy (2.5 → 0.375), and quarry
     * sells at 1/6 (0.9 → 0.15).
     */
    public static final double BUY_OIL_MINE = 5d;
    public static final double BUY_COPPER_MINE = 4.166666667;
    public static final double BUY_PLUMBUM_MINE = 5d/2d;
    public static final double BUY_RUBBER_MINE = 2d;
    public static final double BUY_ALUMINUM_MINE = 6d;
    public static final double BUY_IRON_MINE = 1.666666667;
    public static final double BUY_QUARRY = 0.9;
    public static final double BUY_SAWMILL = 0.6;

    /**
     * Military prices are written as products, for example BUY_SPEAR = 5 × 10 × 10 = 500 and
     * BUY_HELMET = 0.25 × 10 × 10 = 25.
     */
    public static final double BUY_SWORD = 8.5d*10d;
    public static final double BUY_SPEAR = 5d*10d*10d;
    public static final double BUY_BOW = 2d*10d*10d;
    public static final double BUY_SHIP = 9d*10d*10d;
    public static final double BUY_HELMET = 0.25*10d*10d;
    public static final double BUY_SHIELD = 30d*10d;

    public static final double SELL_BREAD = 0.008333333;
    public static final double SELL_FLOUR = 0.009259259;
    public static final double SELL_WHEAT = 0.00462963;
    public static final double SELL_SALT = 1D / 128D;
    public static final double SELL_MEAT = 0.006944444;
    public static final double SELL_CLOTHES = 0.033333333;
    public static final double SELL_HATS = 0.069444444;
    public static final double SELL_FUR = 0.083333333;
    public static final double SELL_HORSES = 1D / 40D;
    public static final double SELL_COWS = 0.014880952;
    public static final double SELL_SHEEP = 0.041666667;

    public static final double SELL_INCENSE = 1D / 16D;

    public static final double SELL_OIL_MINE = 1 / 4d;
    public static final double SELL_COPPER_MINE = 0.62499999;
    public static final double SELL_PLUMBUM_MINE = 3 / 8d;
    public static final double SELL_RUBBER_MINE = 1 / 10d;
    public static final double SELL_ALUMINUM_MINE = 0.3d;
    public static final double SELL_IRON_MINE = 0.24999999;
    public static final double SELL_QUARRY = 0.15;
    public static final double SELL_SAWMILL = 0.09;

    //military
    public static final double SELL_SWORD = 8.5d / 2d;
    public static final double SELL_SPEAR = 25.0;
    public static final double SELL_BOW = 10.0;
    public static final double SELL_SHIP = 45.0;
    public static final double SELL_HELMET = 1.25;
    public static final double SELL_SHIELD = 30d / 2d;

    /**
     * Builds a new per-country rate table that holds one independent random factor of about 0.85
     * to 1.15 for every military, fossil and domestic building type.
     */
    public TradeRates createTradeRates() {
        TradeRates tradeRates = new TradeRates();

        for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
            // The integer draw is divided by 10000 and rounded to four decimals, so a draw of
            // 10234 stores 1.0234. Rounding with setScale trims the binary noise that
            // BigDecimal(double) keeps.
            tradeRates.getMilitary().setAmountByType(MilitaryBuildingType.values()[i], new BigDecimal(RandomHelper.randomBetween(8500, 11500) / 10000D).setScale(4, RoundingMode.HALF_EVEN));
        }
        for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
            tradeRates.getFossil().setAmountByType(FossilBuildingType.values()[i], new BigDecimal(RandomHelper.randomBetween(8500, 11500) / 10000D).setScale(4, RoundingMode.HALF_EVEN));
        }
        for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
            tradeRates.getDomestic().setAmountByType(DomesticBuildingType.values()[i], new BigDecimal(RandomHelper.randomBetween(8500, 11500) / 10000D).setScale(4, RoundingMode.HALF_EVEN));
        }

        return tradeRates;
    }

    /**
     * Returns the base buy price for a good, before any country factor is applied.
     */
    public BigDecimal getBuyPriceForType(String type) {
        BigDecimal multiplier = BigDecimal.ONE;
        // Any active PRODUCTION_RESTRICTED meeting applies when it has no resource type (it then
        // covers all goods) or when its resource type matches the given type, ignoring case.
        // Several matching meetings still give 1.5, because the value is assigned, not multiplied.
        for (Meeting meeting : MeetingsController.getInstance().getActiveMeetings()) {
            if (meeting.getType().equals(MeetingsType.PRODUCTION_RESTRICTED) &&
                    (meeting.getResourceType() == null || meeting.getResourceType().equalsIgnoreCase(type))) {
                multiplier = BigDecimal.ONE.multiply(BigDecimal.valueOf(1.5)).setScale(1, RoundingMode.HALF_UP);
            }
        }
        switch (IndustryType.getInd(type)) {
            case FOSSIL:
                switch (IndustryType.getFossil(type)) {
                    case OIL_MINE:
                        // BigDecimal(double) keeps the exact binary value of the constant, so
                        // results carry long digit tails; for example, bread under a restriction
                        // is about 0.16667 × 1.5 ≈ 0.25.
                        return new BigDecimal(BUY_OIL_MINE).multiply(multiplier);
                    case RUBBER_MINE:
                        return new BigDecimal(BUY_RUBBER_MINE).multiply(multiplier);
                    case ALUMINUM_MINE:
                        return new BigDecimal(BUY_ALUMINUM_MINE).multiply(multiplier);
                    case COPPER_MINE:
                        return new BigDecimal(BUY_COPPER_MINE).multiply(multiplier);
                    case PLUMBUM_MINE:
                        return new BigDecimal(BUY_PLUMBUM_MINE).multiply(multiplier);
                    case QUARRY:
                        return new BigDecimal(BUY_QUARRY).multiply(multiplier);
                    case SAWMILL:
                        return new BigDecimal(BUY_SAWMILL).multiply(multiplier);
                    // An unrecognised fossil type falls back to the iron mine price.
                    case IRON_MINE:
                    default:
                        return new BigDecimal(BUY_IRON_MINE).multiply(multiplier);
                }
            case FOOD:
                switch (IndustryType.getFood(type)) {
                    case BREAD:
                        return new BigDecimal(BUY_BREAD).multiply(multiplier);
                    case FLOUR:
                        return new BigDecimal(BUY_FLOUR).multiply(multiplier);
                    case WHEAT:
                        return new BigDecimal(BUY_WHEAT).multiply(multiplier);
                    case MEAT:
                        return new BigDecimal(BUY_MEAT).multiply(multiplier);
                    case CLOTHES:
                        return new BigDecimal(BUY_CLOTHES).multiply(multiplier);
                    case HATS:
                        return new BigDecimal(BUY_HATS).multiply(multiplier);
                    case FUR:
                        return new BigDecimal(BUY_FUR).multiply(multiplier);
                    case HORSES:
                        return new BigDecimal(BUY_HORSES).multiply(multiplier);
                    case COWS:
                        return new BigDecimal(BUY_COWS).multiply(multiplier);
                    case SHEEP:
                        return new BigDecimal(BUY_SHEEP).multiply(multiplier);
                    case INCENSE:
                        return new BigDecimal(BUY_INCENSE).multiply(multiplier);
                    case SALT:
                    // An unrecognised food type falls back to the salt price.
                    default:
                        return new BigDecimal(BUY_SALT).multiply(multiplier);
                }
            // Every industry other than FOSSIL and FOOD is priced as military, and the restriction
            // multiplier is not applied in this branch.
            default:
                switch (IndustryType.getMilitary(type)) {
                    case SWORD:
                        return new BigDecimal(BUY_SWORD);
                    case SPEAR:
                        return new BigDecimal(BUY_SPEAR);
                    case BOW:
                        return new BigDecimal(BUY_BOW);
                    case SHIP:
                        return new BigDecimal(BUY_SHIP);
                    case HELMET:
                        return new BigDecimal(BUY_HELMET);
                    case SHIELD:
                    default:
                        return new BigDecimal(BUY_SHIELD);
                }
        }
    }

    /**
     * Scales the base buy price by the country's stored factor for the good's category. For
     * example, a sword with a factor of 1.1 costs 85 × 1.1 = 93.5. Industries outside the three
     * categories return zero.
     */
    public BigDecimal getCountryBuyPriceForType(Country country, String type) {
        switch (IndustryType.getInd(type)) {
            case MILITARY:
                return getBuyPriceForType(type).multiply(country.getTradeRatesNew().getMilitary().getAmountByType(IndustryType.getMilitary(type)));
            case FOSSIL:
                return getBuyPriceForType(type).multiply(country.getTradeRatesNew().getFossil().getAmountByType(IndustryType.getFossil(type)));
            case FOOD:
                // Food goods read their factor from the country's domestic rate table.
                return getBuyPriceForType(type).multiply(country.getTradeRatesNew().getDomestic().getAmountByType(IndustryType.getFood(type)));
            default:
                return BigDecimal.ZERO;
        }
    }

    /**
     * Works like the buy variant but starts from the sell price; for example, a sword with a
     * factor of 0.9 sells for 4.25 × 0.9 = 3.825.
     */
    public BigDecimal getCountrySellPriceForType(Country country, String type) {
        switch (IndustryType.getInd(type)) {
            case MILITARY:
                return getSellPriceForType(type).multiply(country.getTradeRatesNew().getMilitary().getAmountByType(IndustryType.getMilitary(type)));
            case FOSSIL:
                return getSellPriceForType(type).multiply(country.getTradeRatesNew().getFossil().getAmountByType(IndustryType.getFossil(type)));
            case FOOD:
                return getSellPriceForType(type).multiply(country.getTradeRatesNew().getDomestic().getAmountByType(IndustryType.getFood(type)));
            default:
                return BigDecimal.ZERO;
        }
    }

    /**
     * Chooses the multiplier and falls back to defaults exactly as getBuyPriceForType does, but
     * returns the SELL constants.
     */
    public BigDecimal getSellPriceForType(String type) {
        BigDecimal multiplier = BigDecimal.ONE;
        for (Meeting meeting : MeetingsController.getInstance().getActiveMeetings()) {
            if (meeting.getType().equals(MeetingsType.PRODUCTION_RESTRICTED) &&
                    (meeting.getResourceType() == null || meeting.getResourceType().equalsIgnoreCase(type))) {
                multiplier = BigDecimal.ONE.multiply(BigDecimal.valueOf(1.5)).setScale(1, RoundingMode.HALF_UP);
            }
        }
        switch (IndustryType.getInd(type)) {
            case FOSSIL:
                switch (IndustryType.getFossil(type)) {
                    case OIL_MINE:
                        return new BigDecimal(SELL_OIL_MINE).multiply(multiplier);
                    case RUBBER_MINE:
                        return new BigDecimal(SELL_RUBBER_MINE).multiply(multiplier);
                    case ALUMINUM_MINE:
                        return new BigDecimal(SELL_ALUMINUM_MINE).multiply(multiplier);
                    case COPPER_MINE:
                        return new BigDecimal(SELL_COPPER_MINE).multiply(multiplier);
                    case PLUMBUM_MINE:
                        return new BigDecimal(SELL_PLUMBUM_MINE).multiply(multiplier);
                    case QUARRY:
                        return new BigDecimal(SELL_QUARRY).multiply(multiplier);
                    case SAWMILL:
                        return new BigDecimal(SELL_SAWMILL).multiply(multiplier);
                    case IRON_MINE:
                    default:
                        return new BigDecimal(SELL_IRON_MINE).multiply(multiplier);
                }
            case FOOD:
                switch (IndustryType.getFood(type)) {
                    case BREAD:
                        return new BigDecimal(SELL_BREAD).multiply(multiplier);
                    case FLOUR:
                        return new BigDecimal(SELL_FLOUR).multiply(multiplier);
                    case WHEAT:
                        return new BigDecimal(SELL_WHEAT).multiply(multiplier);
                    case MEAT:
                        return new BigDecimal(SELL_MEAT).multiply(multiplier);
                    case CLOTHES:
                        return new BigDecimal(SELL_CLOTHES).multiply(multiplier);
                    case HATS:
                        return new BigDecimal(SELL_HATS).multiply(multiplier);
                    case FUR:
                        return new BigDecimal(SELL_FUR).multiply(multiplier);
                    case HORSES:
                        return new BigDecimal(SELL_HORSES).multiply(multiplier);
                    case COWS:
                        return new BigDecimal(SELL_COWS).multiply(multiplier);
                    case SHEEP:
                        return new BigDecimal(SELL_SHEEP).multiply(multiplier);
                    case INCENSE:
                        return new BigDecimal(SELL_INCENSE).multiply(multiplier);
                    case SALT:
                    default:
                        return new BigDecimal(SELL_SALT).multiply(multiplier);
                }
            default:
                switch (IndustryType.getMilitary(type)) {
                    case SWORD:
                        return new BigDecimal(SELL_SWORD);
                    case SPEAR:
                        return new BigDecimal(SELL_SPEAR);
                    case BOW:
                        return new BigDecimal(SELL_BOW);
                    case SHIP:
                        return new BigDecimal(SELL_SHIP);
                    case HELMET:
                        return new BigDecimal(SELL_HELMET);
                    case SHIELD:
                    default:
                        return new BigDecimal(SELL_SHIELD);
                }
        }
    }
}
