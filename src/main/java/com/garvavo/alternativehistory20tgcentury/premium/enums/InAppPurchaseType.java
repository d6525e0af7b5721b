/*
 * Names purchase, offer and social-link items in blank-line groups, and parses a name back to its
 * constant, giving null when none matches.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum InAppPurchaseType {
    DIALOG_HINT,

    /**
     * HEADER_ONE_TIME and HEADER_DAILY sit directly before the ONE_TIME_ and DAILY_ runs they
     * head.
     */
    HEADER_ONE_TIME, // header
    ONE_TIME_500K,
    ONE_TIME_1M,
    ONE_TIME_5M,
    ONE_TIME_10M,
    ONE_TIME_50M,
    ONE_TIME_100M,

    HEADER_DAILY, // header
    DAILY_5K,
    DAILY_10K,
    DAILY_50K,
    DAILY_100K,
    DAILY_500K,
    DAILY_1M,

    /**
     * LIBERALISM also exists in IdeologyType; the two are separate types and never compare equal,
     * though the same name parses in both.
     */
    LIBERALISM,

    GEMS_600,
    GEMS_3940,
    GEMS_8250,
    GEMS_17250,
    GEMS_45000,
    GEMS_93750,
    GOLD_GEMS_SUBSCRIPTION,

    EASY_START,
    GEMS_MADNESS,
    TOP_3_SALES,
    TOP_3_SINGLE_SALES,
    ROYAL_SET,

    EPIDEMIES,
    ATTACKS,
    RIOTS,
    PACK_EVENTS,
    PREMIUM,
    ACCELERATION,
    ADS,
    PACK_PREMIUM,

    ADMOB_SINGLE_PURCHASE,
    ADMOB_PURCHASE,
    ADMOB_GEMS,

    NAVY_OFFICER,
    MILITARY_OFFICER,
    GENERAL_OFFICER,
    TRIBUTE_OFFICER,
    TRADE_OFFICER,
    BUILDING_OFFICER,

    FACEBOOK,
    VKONTAKTE,
    INSTAGRAM,
    TWITTER,

    INVITE_FRIENDS_FACEBOOK,
    INVITE_FRIENDS_VKONTAKTE,
    INVITE_FRIENDS_TWITTER,

    SUBSCRIBE,
    SUBSCRIBE_INVITE;

    public static InAppPurchaseType fromString(String type) {
        try {
            return InAppPurchaseType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
