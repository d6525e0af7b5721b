/*
 * Turns purchase types into what the in-app shop shows and what the app store uses: a drawable, an
 * old and a discounted price string, an amount caption, and a store product ID. It also looks up
 * the type for a given product ID. Every method is static and keeps no state. getProductIdForType
 * and getTypeForProductId are inverses for each type listed in the forward switch. The reverse
 * switch also accepts extra IDs ending in "_50" that map onto existing types. isConsumable runs a
 * product ID through getTypeForProductId first, so a consumable type needs an entry in both the
 * reverse switch and its own switch.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;

import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.*;

public class InAppShopFactory {

    /**
     * Only four types get their own art. GEMS_45000 and GEMS_93750 each have one, ONE_TIME_100M
     * and DAILY_1M share the 100m image, and every other type falls to the 50m image.
     */
    public static int getImageSrc(InAppPurchaseType type) {
        switch (type) {
            case GEMS_45000:
                return R.drawable.ic_sell_gems_45k;
            case GEMS_93750:
                return R.drawable.ic_sell_gems_93k;
            case ONE_TIME_100M:
            case DAILY_1M:
                return R.drawable.ic_sell_money_100m;
            default:
                return R.drawable.ic_sell_money_50m;
        }
    }

    /**
     * Paired with getNewPrice, which uses the same case groups. The fixed strings carry a trailing
     * dollar sign and are not localised. Each new price is half of the old one or a cent under
     * half: DAILY_500K goes from 59.99$ to 29.99$, and the default goes from 34.99$ to 17.49$.
     */
    public static String getOldPrice(InAppPurchaseType type) {
        switch (type) {
            case DAILY_500K:
                return "59.99$";
            case DAILY_1M:
            case GEMS_93750:
                return "99.99$";
            case ONE_TIME_100M:
            case GEMS_45000:
                return "49.99$";
            default:
                return "34.99$";
        }
    }

    /**
     * Keep these cases in step with getOldPrice, since both strings are returned for the same
     * type.
     */
    public static String getNewPrice(InAppPurchaseType type) {
        switch (type) {
            case DAILY_500K:
                return "29.99$";
            case DAILY_1M:
            case GEMS_93750:
                return "49.99$";
            case ONE_TIME_100M:
            case GEMS_45000:
                return "24.99$";
            default:
                return "17.49$";
        }
    }

    /**
     * The daily packs build their caption from the drill_level_per_day_cost resource, with the
     * amount formatted by NumberHelp.get (500_000 for DAILY_500K), so that text follows the device
     * language. The other cases are fixed strings that use spaces as thousand separators, and any
     * unlisted type shows "50 000 000".
     */
    public static String getCountText(InAppPurchaseType type) {
        switch (type) {
            case ONE_TIME_100M:
                return "100 000 000";
            case DAILY_500K:
                return
                        GameEngineController.getString(R.string.drill_level_per_day_cost,
                                NumberHelp.get(Integer.valueOf(500_000)));
            case DAILY_1M:
                return
                        GameEngineController.getString(R.string.drill_level_per_day_cost,
                                NumberHelp.get(Integer.valueOf(1_000_000)));
            case GEMS_45000:
                return "45 000";
            case GEMS_93750:
                return "93 750";
            default:
                return "50 000 000";
        }
    }


    // Add new product IDs to the switches below.
    // Add new consumable ids to isConsumable();
    public static String getProductIdForType(InAppPurchaseType type) {
        // Switching on a null type throws NullPointerException. A type with no case here drops out
        // of the switch to the null return, so a new enum constant gets no product ID until it is
        // added.
        switch (type) {
            // Money (one time)
            case ONE_TIME_500K:
                return "500000";
            case ONE_TIME_1M:
                return "1000000";
            case ONE_TIME_5M:
                return "5000000";
            case ONE_TIME_10M:
                return "10000000";
            case ONE_TIME_50M:
                return "50000000";
            case ONE_TIME_100M:
                return "100000000";
            // Money (daily)
            case DAILY_5K:
                return "5000_per_day";
            case DAILY_10K:
                return "100000_per_day";
            case DAILY_50K:
                return "50000_per_day";
            case DAILY_100K:
                return "1000000_per_day";
            case DAILY_500K:
                return "500000_per_day";
            case DAILY_1M:
                return "10000000_per_day";
            // Premium
            case EPIDEMIES:
                return "disabling_epidemics";
            case ATTACKS:
                return "nomadic_raids";
            case RIOTS:
                return "disabling_uprising";
            case PACK_EVENTS:
                return "pack_1";
            case PREMIUM:
                return "premium";
            case ACCELERATION:
                return "button_boost";
            case ADS:
                return "disabling_ads";
            case PACK_PREMIUM:
                return "pack_2";
            // Advisors
            case NAVY_OFFICER:
                return "commander_fleet";
            case MILITARY_OFFICER:
                return "commander_ground_forces";
            case GENERAL_OFFICER:
                return "warlord";
            case TRIBUTE_OFFICER:
                return "chief_taxes";
            case TRADE_OFFICER:
                return "chief_trade";
            case BUILDING_OFFICER:
                return "chief_construction";
            // Crystals
            case GEMS_600:
                return "600_crystals";
            case GEMS_3940:
                return "3940_crystals";
            case GEMS_8250:
                return "8250_crystals";
            case GEMS_17250:
                return "17250_crystals";
            case GEMS_45000:
                return "45000_crystals";
            case GEMS_93750:
                return "93750_crystals";
            case EASY_START:
                return "easy_start";
            case GEMS_MADNESS:
                return "crystal_folly";
            case TOP_3_SALES:
                return "top3_sales";
            case TOP_3_SINGLE_SALES:
                return "top3_sales_2";
            case ROYAL_SET:
                return "royal_pack";
            case LIBERALISM:
                return "liberalism";
            case GOLD_GEMS_SUBSCRIPTION:
                return "gold_gems";
        }
        // Callers must handle null for types that have no store product here.
        return null;
    }

    // Add new product id to the switch below
    public static InAppPurchaseType getTypeForProductId(String productId) {
        // A Java string switch calls hashCode on productId, so a null ID throws
        // NullPointerException, and IDs match exactly and case-sensitively. A paired "_50" ID such
        // as "45000_crystals_50" resolves to the same type as the plain ID, so code that goes by
        // the returned type cannot tell the two apart.
        switch (productId) {
            case "500000":
                return ONE_TIME_500K;
            case "1000000":
                return ONE_TIME_1M;
            case "5000000":
                return ONE_TIME_5M;
            case "10000000":
                return ONE_TIME_10M;
            case "50000000":
            case "50000000_50":
                return ONE_TIME_50M;
            case "100000000":
            case "100000000_50":
                return ONE_TIME_100M;

            case "5000_per_day":
                return DAILY_5K;
            case "100000_per_day":
                return DAILY_10K;
            case "50000_per_day":
                return DAILY_50K;
            case "1000000_per_day":
                return DAILY_100K;
            case "500000_per_day":
            case "500000_per_day_50":
                return DAILY_500K;
            case "10000000_per_day":
            case "10000000_per_day_50":
                return DAILY_1M;

            case "disabling_epidemics":
                return EPIDEMIES;
            case "nomadic_raids":
                return ATTACKS;
            case "disabling_uprising":
                return RIOTS;
            case "pack_1":
                return PACK_EVENTS;
            case "premium":
                return PREMIUM;
            case "button_boost":
                return ACCELERATION;
            case "disabling_ads":
                return ADS;
            case "pack_2":
                return PACK_PREMIUM;

            case "commander_fleet":
                return NAVY_OFFICER;
            case "commander_ground_forces":
                return MILITARY_OFFICER;
            case "warlord":
                return GENERAL_OFFICER;
            case "chief_taxes":
                return TRIBUTE_OFFICER;
            case "chief_trade":
                return TRADE_OFFICER;
            case "chief_construction":
                return BUILDING_OFFICER;

            case "600_crystals":
                return GEMS_600;
            case "3940_crystals":
                return GEMS_3940;
            case "8250_crystals":
                return GEMS_8250;
            case "17250_crystals":
                return GEMS_17250;
            case "45000_crystals":
            case "45000_crystals_50":
                return GEMS_45000;
            case "93750_crystals":
            case "93750_crystals_50":
                return GEMS_93750;

            case "easy_start":
                return EASY_START;
            case "crystal_folly":
                return GEMS_MADNESS;
            case "top3_sales":
                return TOP_3_SALES;
            case "top3_sales_2":
                return TOP_3_SINGLE_SALES;
            case "royal_pack":
                return ROYAL_SET;
            case "liberalism":
                return LIBERALISM;
            case "gold_gems":
                return GOLD_GEMS_SUBSCRIPTION;
        }
        // Unknown IDs come back as null, which isConsumable turns into false.
        return null;
    }

    // Add new product id to the switch below
    // consume item immediately to reuse it
    public static boolean isConsumable(String productId) {
        // An ID unknown to getTypeForProductId yields null and so counts as not consumable.
        InAppPurchaseType type = getTypeForProductId(productId);
        if (type == null) {
            return false;
        }
        // The three groups all fall through to return true and are split only for reading, so a
        // consumable type can go in any of them. Types absent from every group, such as PREMIUM,
        // ADS, the pack types, EASY_START, TOP_3_SALES, ROYAL_SET, LIBERALISM and
        // GOLD_GEMS_SUBSCRIPTION, reach the false below. For example, "93750_crystals_50" resolves
        // to GEMS_93750 and returns true, while "disabling_ads" resolves to ADS and returns false.
        switch (type) {
            case DAILY_5K:
            case DAILY_10K:
            case DAILY_50K:
            case DAILY_100K:
            case DAILY_500K:
            case DAILY_1M:

            case GEMS_8250:
            case GEMS_17250:
            case ONE_TIME_1M:
            case ONE_TIME_5M:
            case ONE_TIME_10M:
            case ONE_TIME_50M:
                return true;

            case GEMS_45000:
            case GEMS_93750:
            case MILITARY_OFFICER:
            case NAVY_OFFICER:
            case GENERAL_OFFICER:
            case TRIBUTE_OFFICER:
            case TRADE_OFFICER:
            case BUILDING_OFFICER:
                return true;

            case ONE_TIME_100M:
            case TOP_3_SINGLE_SALES:
            case GEMS_3940:
            case GEMS_600:
            case ONE_TIME_500K:
            case GEMS_MADNESS:
                return true;

        }
        return false;
    }

    /**
     * This is an identity comparison on the enum, so a null type gives false rather than an
     * exception. GOLD_GEMS_SUBSCRIPTION is the only type treated as a subscription.
     */
    public static boolean isSubscriptionByType(InAppPurchaseType type) {
        return type == GOLD_GEMS_SUBSCRIPTION;
    }
}
