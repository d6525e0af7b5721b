/*
 * Static tables kept in parallel: entry or row i of each one describes country i, so adding,
 * removing or moving a country means changing every table at once. The rows agree across tables:
 * where sea is 0, armies has 0 warships and militaryBuildings has 0 shipyards, and in every other
 * row both are nonzero. In armies the spearman and horseman columns are 0 in every row. Archers
 * are 4% of swordsmen cut down to hundreds and never below 500 (France 410000 gives 16400, Latvia
 * 11000 gives 500). getAvailableById and getCountryIncome are the only lookups.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;

/**
 * Static starting data per country, indexed by country id: 0-59 the countries, 60 the unknown
 * lands (no votes, a barbarian); emblems add the ally emblem at 61.
 */
public final class CountryConstants {

    /**
     * Private, so the class is never instantiated; every member is static and read as
     * CountryConstants.name.
     */
    private CountryConstants() {
    }

    /** Resource names of the country names, resolved with ResByName.stringByName. */
    public static final String[] names = {
            "country_name_united_kingdom", "country_name_ireland", "country_name_portugal", "country_name_france",
            "country_name_spain", "country_name_italy", "country_name_germany", "country_name_russia",
            "country_name_netherlands", "country_name_japan", "country_name_china", "country_name_belgium",
            "country_name_usa", "country_name_ukraine", "country_name_poland", "country_name_turkey",
            "country_name_sweden", "country_name_norway", "country_name_denmark", "country_name_finland",
            "country_name_switzerland", "country_name_austria", "country_name_czechoslovakia", "country_name_hungary",
            "country_name_romania", "country_name_brazil", "country_name_bulgaria", "country_name_yugoslavia",
            "country_name_greece", "country_name_albania", "country_name_lithuania", "country_name_latvia",
            "country_name_estonia", "country_name_egypt", "country_name_iran", "country_name_iraq",
            "country_name_saudi_arabia", "country_name_afghanistan", "country_name_argentina", "country_name_siam",
            "country_name_mongolia", "country_name_korea", "country_name_ethiopia", "country_name_south_africa",
            "country_name_liberia", "country_name_mexico", "country_name_canada", "country_name_cuba",
            "country_name_colombia", "country_name_venezuela", "country_name_peru", "country_name_chile",
            "country_name_uruguay", "country_name_paraguay", "country_name_bolivia", "country_name_ecuador",
            "country_name_morocco", "country_name_india", "country_name_philippines", "country_name_australia",
            "country_name_unknown",
    };

    /**
     * Compiled resource ids in the same order as names: namesId[i] is R.string followed by
     * names[i], so names serves lookup by string and this array lookup by id. freeCountryName
     * holds values of this array, not country ids; Ukraine appears there as namesId[13], not as
     * 13.
     */
    public static final int[] namesId = {
            R.string.country_name_united_kingdom, R.string.country_name_ireland, R.string.country_name_portugal,
            R.string.country_name_france, R.string.country_name_spain, R.string.country_name_italy,
            R.string.country_name_germany, R.string.country_name_russia, R.string.country_name_netherlands,
            R.string.country_name_japan, R.string.country_name_china, R.string.country_name_belgium,
            R.string.country_name_usa, R.string.country_name_ukraine, R.string.country_name_poland,
            R.string.country_name_turkey, R.string.country_name_sweden, R.string.country_name_norway,
            R.string.country_name_denmark, R.string.country_name_finland, R.string.country_name_switzerland,
            R.string.country_name_austria, R.string.country_name_czechoslovakia, R.string.country_name_hungary,
            R.string.country_name_romania, R.string.country_name_brazil, R.string.country_name_bulgaria,
            R.string.country_name_yugoslavia, R.string.country_name_greece, R.string.country_name_albania,
            R.string.country_name_lithuania, R.string.country_name_latvia, R.string.country_name_estonia,
            R.string.country_name_egypt, R.string.country_name_iran, R.string.country_name_iraq,
            R.string.country_name_saudi_arabia, R.string.country_name_afghanistan, R.string.country_name_argentina,
            R.string.country_name_siam, R.string.country_name_mongolia, R.string.country_name_korea,
            R.string.country_name_ethiopia, R.string.country_name_south_africa, R.string.country_name_liberia,
            R.string.country_name_mexico, R.string.country_name_canada, R.string.country_name_cuba,
            R.string.country_name_colombia, R.string.country_name_venezuela, R.string.country_name_peru,
            R.string.country_name_chile, R.string.country_name_uruguay, R.string.country_name_paraguay,
            R.string.country_name_bolivia, R.string.country_name_ecuador, R.string.country_name_morocco,
            R.string.country_name_india, R.string.country_name_philippines, R.string.country_name_australia,
            R.string.country_name_unknown,
    };

    /** Name ids of the countries that can be played without premium or gold. */
    public static final int[] freeCountryName = {R.string.country_name_ukraine, R.string.country_name_poland, R.string.country_name_spain, R.string.country_name_turkey, R.string.country_name_brazil};

    /** Sprite names (assets/sprites/NAME.png); 60 the unknown emblem shared with colonies, 61 the ally. */
    public static final String[] emblems = {
            "emblem_united_kingdom", "emblem_ireland", "emblem_portugal", "emblem_france", "emblem_spain",
            "emblem_italy", "emblem_germany", "emblem_russia", "emblem_netherlands", "emblem_japan",
            "emblem_china", "emblem_belgium", "emblem_usa", "emblem_ukraine", "emblem_poland",
            "emblem_turkey", "emblem_sweden", "emblem_norway", "emblem_denmark", "emblem_finland",
            "emblem_switzerland", "emblem_austria", "emblem_czechoslovakia", "emblem_hungary", "emblem_romania",
            "emblem_brazil", "emblem_bulgaria", "emblem_yugoslavia", "emblem_greece", "emblem_albania",
            "emblem_lithuania", "emblem_latvia", "emblem_estonia", "emblem_egypt", "emblem_iran",
            "emblem_iraq", "emblem_saudi_arabia", "emblem_afghanistan", "emblem_argentina", "emblem_siam",
            "emblem_mongolia", "emblem_korea", "emblem_ethiopia", "emblem_south_africa", "emblem_liberia",
            "emblem_mexico", "emblem_canada", "emblem_cuba", "emblem_colombia", "emblem_venezuela",
            "emblem_peru", "emblem_chile", "emblem_uruguay", "emblem_paraguay", "emblem_bolivia",
            "emblem_ecuador", "emblem_morocco", "emblem_india", "emblem_philippines", "emblem_australia",
            "emblem_unknown", "emblem_allies",
    };

    /**
     * Capital string ids in country order, 61 entries ending with capital_unknown at 60. emblems
     * above has one entry more, so id 61 is valid there but throws ArrayIndexOutOfBoundsException
     * here and in namesId.
     */
    public static final int[] capitals = {
            R.string.capital_united_kingdom, R.string.capital_ireland, R.string.capital_portugal,
            R.string.capital_france, R.string.capital_spain, R.string.capital_italy,
            R.string.capital_germany, R.string.capital_russia, R.string.capital_netherlands,
            R.string.capital_japan, R.string.capital_china, R.string.capital_belgium,
            R.string.capital_usa, R.string.capital_ukraine, R.string.capital_poland,
            R.string.capital_turkey, R.string.capital_sweden, R.string.capital_norway,
            R.string.capital_denmark, R.string.capital_finland, R.string.capital_switzerland,
            R.string.capital_austria, R.string.capital_czechoslovakia, R.string.capital_hungary,
            R.string.capital_romania, R.string.capital_brazil, R.string.capital_bulgaria,
            R.string.capital_yugoslavia, R.string.capital_greece, R.string.capital_albania,
            R.string.capital_lithuania, R.string.capital_latvia, R.string.capital_estonia,
            R.string.capital_egypt, R.string.capital_iran, R.string.capital_iraq,
            R.string.capital_saudi_arabia, R.string.capital_afghanistan, R.string.capital_argentina,
            R.string.capital_siam, R.string.capital_mongolia, R.string.capital_korea,
            R.string.capital_ethiopia, R.string.capital_south_africa, R.string.capital_liberia,
            R.string.capital_mexico, R.string.capital_canada, R.string.capital_cuba,
            R.string.capital_colombia, R.string.capital_venezuela, R.string.capital_peru,
            R.string.capital_chile, R.string.capital_uruguay, R.string.capital_paraguay,
            R.string.capital_bolivia, R.string.capital_ecuador, R.string.capital_morocco,
            R.string.capital_india, R.string.capital_philippines, R.string.capital_australia,
            R.string.capital_unknown,
    };

    /** Area in square kilometres. */
    public static final int[] areas = {
            244000, 70000, 92000, 551000, 505000, 310000, 470000, 17000000, 41000, 380000,
            9600000, 30000, 9800000, 600000, 388000, 783000, 450000, 385000, 43000, 383000,
            41000, 84000, 140000, 93000, 295000, 8500000, 103000, 248000, 130000, 28000,
            55000, 65000, 45000, 1000000, 1650000, 438000, 2150000, 650000, 2780000, 513000,
            1560000, 220000, 1100000, 1220000, 111000, 1970000, 9980000, 110000, 1140000, 916000,
            1285000, 757000, 176000, 407000, 1100000, 283000, 447000, 4200000, 300000, 7700000,
            100000,
    };

    /**
     * Head counts stored as int; the largest is 500000000 at id 10. The 61 values add up to
     * 1851900000, which fits an int (2147483647) with under 300 million to spare, so a sum over
     * all countries overflows if the table grows by that much.
     */
    public static final int[] populations = {
            46000000, 2900000, 6800000, 41000000, 24000000, 42000000, 67000000, 110000000, 8500000, 70000000,
            500000000, 8300000, 130000000, 31000000, 33000000, 17000000, 6200000, 2900000, 3700000, 3700000,
            4100000, 6700000, 15000000, 9000000, 18000000, 40000000, 6000000, 15000000, 6900000, 1000000,
            2400000, 1900000, 1100000, 16000000, 15000000, 3500000, 3000000, 10000000, 14000000, 15000000,
            700000, 23000000, 12000000, 10000000, 1500000, 19000000, 11000000, 4500000, 8700000, 3500000,
            6500000, 4700000, 2000000, 1000000, 2800000, 2500000, 7000000, 350000000, 16000000, 6900000,
            1000000,
    };

    /** Meeting votes; 0 marks a barbarian country that cannot be chosen. */
    public static final int[] votes = {
            9, 2, 2, 8, 5, 7, 9, 9, 4, 8, 7, 3, 9, 6, 6, 5, 3, 2, 2, 2,
            3, 3, 4, 3, 4, 6, 2, 4, 3, 1, 1, 1, 1, 4, 4, 2, 2, 2, 5, 3,
            1, 3, 3, 4, 1, 4, 6, 2, 3, 2, 2, 3, 1, 1, 2, 1, 2, 7, 3, 5,
            0,
    };

    /** 1 = access to the sea. */
    public static final int[] sea = {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1,
            0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1,
            1,
    };

    /** Index into ReligionType.values(). */
    public static final int[] religions = {
            0, 1, 1, 1, 1, 1, 0, 2, 0, 10, 9, 1, 0, 2, 1, 4, 0, 0, 0, 0,
            0, 1, 1, 1, 2, 1, 2, 2, 2, 4, 1, 0, 0, 4, 4, 4, 4, 4, 1, 6,
            6, 9, 2, 0, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 5, 1, 0,
            7,
    };

    /** Starting attitude of the row country to the column one: -1 hostile, 0 neutral, 1 friendly. */
    public static final int[][] attitudes = {
            {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, -1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 1, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, -1, -1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, -1, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 1, 0, 0, -1, -1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };

    /** Starting units: swordsman, spearman, archer, horseman, warship, siege weapon. */
    public static final int[][] armies = {
            {460000, 0, 18400, 0, 185, 310},  // 0 United Kingdom
            {17000, 0, 600, 0, 20, 35},  // 1 Ireland
            {41000, 0, 1600, 0, 29, 50},  // 2 Portugal
            {410000, 0, 16400, 0, 176, 295},  // 3 France
            {192000, 0, 7600, 0, 95, 160},  // 4 Spain
            {336000, 0, 13400, 0, 119, 200},  // 5 Italy
            {670000, 0, 26800, 0, 230, 385},  // 6 Germany
            {880000, 0, 35200, 0, 191, 320},  // 7 Russia
            {85000, 0, 3400, 0, 86, 145},  // 8 Netherlands
            {700000, 0, 28000, 0, 230, 385},  // 9 Japan
            {3000000, 0, 120000, 0, 125, 210},  // 10 China
            {83000, 0, 3300, 0, 86, 145},  // 11 Belgium
            {1300000, 0, 52000, 0, 311, 520},  // 12 United States
            {248000, 0, 9900, 0, 107, 180},  // 13 Ukraine
            {264000, 0, 10500, 0, 107, 180},  // 14 Poland
            {102000, 0, 4000, 0, 41, 70},  // 15 Turkey
            {62000, 0, 2400, 0, 68, 115},  // 16 Sweden
            {23000, 0, 900, 0, 35, 60},  // 17 Norway
            {37000, 0, 1400, 0, 59, 100},  // 18 Denmark
            {30000, 0, 1200, 0, 41, 70},  // 19 Finland
            {41000, 0, 1600, 0, 0, 100},  // 20 Switzerland
            {54000, 0, 2100, 0, 0, 90},  // 21 Austria
            {150000, 0, 6000, 0, 0, 190},  // 22 Czechoslovakia
            {72000, 0, 2800, 0, 0, 100},  // 23 Hungary
            {108000, 0, 4300, 0, 44, 75},  // 24 Romania
            {240000, 0, 9600, 0, 62, 105},  // 25 Brazil
            {36000, 0, 1400, 0, 26, 45},  // 26 Bulgaria
            {90000, 0, 3600, 0, 41, 70},  // 27 Yugoslavia
            {41000, 0, 1600, 0, 29, 50},  // 28 Greece
            {6000, 0, 500, 0, 14, 25},  // 29 Albania
            {14000, 0, 500, 0, 20, 35},  // 30 Lithuania
            {11000, 0, 500, 0, 17, 30},  // 31 Latvia
            {7000, 0, 500, 0, 14, 25},  // 32 Estonia
            {96000, 0, 3800, 0, 41, 70},  // 33 Egypt
            {90000, 0, 3600, 0, 41, 70},  // 34 Iran
            {21000, 0, 800, 0, 23, 40},  // 35 Iraq
            {18000, 0, 700, 0, 20, 35},  // 36 Saudi Arabia
            {60000, 0, 2400, 0, 0, 55},  // 37 Afghanistan
            {112000, 0, 4400, 0, 71, 120},  // 38 Argentina
            {90000, 0, 3600, 0, 41, 70},  // 39 Siam
            {5000, 0, 500, 0, 0, 25},  // 40 Mongolia
            {138000, 0, 5500, 0, 47, 80},  // 41 Korea
            {72000, 0, 2800, 0, 0, 60},  // 42 Ethiopia
            {80000, 0, 3200, 0, 59, 100},  // 43 South Africa
            {9000, 0, 500, 0, 17, 30},  // 44 Liberia
            {114000, 0, 4500, 0, 44, 75},  // 45 Mexico
            {110000, 0, 4400, 0, 95, 160},  // 46 Canada
            {27000, 0, 1000, 0, 23, 40},  // 47 Cuba
            {52000, 0, 2000, 0, 32, 55},  // 48 Colombia
            {21000, 0, 800, 0, 23, 40},  // 49 Venezuela
            {39000, 0, 1500, 0, 29, 50},  // 50 Peru
            {38000, 0, 1500, 0, 47, 80},  // 51 Chile
            {16000, 0, 600, 0, 29, 50},  // 52 Uruguay
            {6000, 0, 500, 0, 0, 25},  // 53 Paraguay
            {17000, 0, 600, 0, 0, 35},  // 54 Bolivia
            {15000, 0, 600, 0, 20, 35},  // 55 Ecuador
            {42000, 0, 1600, 0, 29, 50},  // 56 Morocco
            {2100000, 0, 84000, 0, 125, 210},  // 57 India
            {96000, 0, 3800, 0, 41, 70},  // 58 Philippines
            {69000, 0, 2700, 0, 77, 130},  // 59 Australia
            {6000, 0, 500, 0, 14, 25},  // 60 Unknown lands
    };

    /** Stable, barracks, shipyard, forge, workshop, aerodrome. */
    public static final int[][] militaryBuildings = {
            {4, 8, 8, 7, 6, 3},  // 0 United Kingdom
            {1, 3, 1, 1, 1, 0},  // 1 Ireland
            {2, 4, 2, 1, 1, 0},  // 2 Portugal
            {4, 8, 8, 6, 5, 3},  // 3 France
            {3, 7, 4, 4, 3, 2},  // 4 Spain
            {4, 8, 5, 4, 4, 2},  // 5 Italy
            {5, 10, 10, 8, 7, 3},  // 6 Germany
            {6, 12, 8, 7, 6, 3},  // 7 Russia
            {2, 5, 4, 3, 3, 2},  // 8 Netherlands
            {5, 10, 10, 8, 7, 3},  // 9 Japan
            {7, 15, 6, 5, 4, 2},  // 10 China
            {2, 5, 4, 3, 3, 2},  // 11 Belgium
            {6, 13, 13, 11, 9, 4},  // 12 United States
            {3, 7, 5, 4, 3, 2},  // 13 Ukraine
            {3, 7, 5, 4, 3, 2},  // 14 Poland
            {3, 6, 2, 2, 2, 0},  // 15 Turkey
            {2, 4, 3, 3, 2, 2},  // 16 Sweden
            {1, 3, 2, 2, 1, 1},  // 17 Norway
            {2, 4, 3, 2, 2, 2},  // 18 Denmark
            {2, 4, 2, 2, 2, 1},  // 19 Finland
            {2, 4, 0, 2, 2, 2},  // 20 Switzerland
            {2, 4, 0, 2, 2, 1},  // 21 Austria
            {3, 6, 0, 4, 4, 2},  // 22 Czechoslovakia
            {2, 5, 0, 2, 2, 1},  // 23 Hungary
            {3, 6, 2, 2, 2, 0},  // 24 Romania
            {4, 8, 3, 2, 2, 1},  // 25 Brazil
            {2, 4, 1, 1, 1, 0},  // 26 Bulgaria
            {3, 6, 2, 2, 2, 0},  // 27 Yugoslavia
            {2, 4, 2, 1, 1, 0},  // 28 Greece
            {1, 3, 1, 1, 1, 0},  // 29 Albania
            {1, 3, 1, 1, 1, 0},  // 30 Lithuania
            {1, 3, 1, 1, 1, 0},  // 31 Latvia
            {1, 3, 1, 1, 1, 0},  // 32 Estonia
            {3, 6, 2, 2, 2, 0},  // 33 Egypt
            {3, 6, 2, 2, 2, 0},  // 34 Iran
            {2, 4, 1, 1, 1, 0},  // 35 Iraq
            {1, 3, 1, 1, 1, 0},  // 36 Saudi Arabia
            {2, 5, 0, 1, 1, 0},  // 37 Afghanistan
            {2, 5, 3, 3, 2, 1},  // 38 Argentina
            {3, 6, 2, 2, 2, 0},  // 39 Siam
            {1, 3, 0, 1, 1, 0},  // 40 Mongolia
            {3, 6, 2, 2, 2, 0},  // 41 Korea
            {2, 5, 0, 2, 1, 0},  // 42 Ethiopia
            {2, 5, 3, 2, 2, 1},  // 43 South Africa
            {1, 3, 1, 1, 1, 0},  // 44 Liberia
            {3, 6, 2, 2, 2, 0},  // 45 Mexico
            {2, 5, 4, 4, 3, 2},  // 46 Canada
            {2, 4, 1, 1, 1, 0},  // 47 Cuba
            {2, 5, 2, 1, 1, 0},  // 48 Colombia
            {2, 4, 1, 1, 1, 0},  // 49 Venezuela
            {2, 4, 2, 1, 1, 0},  // 50 Peru
            {2, 4, 2, 2, 2, 1},  // 51 Chile
            {1, 3, 2, 1, 1, 1},  // 52 Uruguay
            {1, 3, 0, 1, 1, 0},  // 53 Paraguay
            {1, 3, 0, 1, 1, 0},  // 54 Bolivia
            {1, 3, 1, 1, 1, 0},  // 55 Ecuador
            {2, 4, 2, 1, 1, 0},  // 56 Morocco
            {7, 15, 6, 5, 4, 2},  // 57 India
            {3, 6, 2, 2, 2, 0},  // 58 Philippines
            {2, 4, 4, 3, 3, 2},  // 59 Australia
            {1, 3, 1, 1, 1, 0},  // 60 Unknown lands
    };

    /** Columns in DomesticBuildingType order. */
    public static final int[][] domesticBuildings = {
            {16, 23, 27, 11, 47, 40, 53, 25, 24, 13, 24, 35},  // 0 United Kingdom
            {5, 5, 6, 3, 7, 6, 9, 5, 10, 2, 6, 5},  // 1 Ireland
            {9, 9, 9, 3, 12, 13, 11, 10, 16, 5, 7, 15},  // 2 Portugal
            {15, 35, 12, 9, 51, 26, 24, 16, 26, 9, 23, 37},  // 3 France
            {17, 22, 15, 7, 24, 19, 30, 17, 22, 6, 11, 30},  // 4 Spain
            {20, 35, 21, 10, 52, 22, 27, 15, 33, 12, 26, 34},  // 5 Italy
            {33, 42, 35, 8, 65, 50, 33, 22, 24, 16, 26, 23},  // 6 Germany
            {30, 37, 28, 13, 44, 52, 37, 21, 39, 21, 36, 42},  // 7 Russia
            {12, 9, 12, 5, 19, 10, 23, 7, 10, 4, 12, 10},  // 8 Netherlands
            {29, 23, 34, 14, 62, 41, 53, 30, 23, 11, 30, 41},  // 9 Japan
            {47, 55, 53, 25, 109, 46, 62, 39, 77, 27, 25, 48},  // 10 China
            {11, 15, 10, 4, 18, 14, 17, 7, 11, 5, 7, 11},  // 11 Belgium
            {42, 32, 44, 12, 76, 39, 47, 28, 54, 23, 41, 32},  // 12 United States
            {15, 20, 12, 10, 47, 29, 31, 21, 34, 12, 20, 30},  // 13 Ukraine
            {13, 32, 15, 11, 39, 30, 27, 15, 34, 10, 18, 31},  // 14 Poland
            {13, 18, 16, 8, 18, 18, 21, 9, 21, 5, 14, 12},  // 15 Turkey
            {5, 11, 6, 3, 11, 8, 14, 8, 15, 4, 9, 7},  // 16 Sweden
            {6, 10, 6, 2, 9, 6, 14, 6, 5, 2, 3, 8},  // 17 Norway
            {5, 8, 4, 3, 13, 6, 14, 8, 10, 2, 8, 9},  // 18 Denmark
            {7, 10, 7, 4, 15, 8, 12, 8, 6, 4, 6, 8},  // 19 Finland
            {8, 7, 5, 3, 14, 6, 16, 7, 6, 4, 4, 10},  // 20 Switzerland
            {9, 14, 8, 3, 17, 10, 10, 10, 17, 4, 6, 16},  // 21 Austria
            {16, 12, 10, 5, 19, 21, 25, 8, 25, 7, 9, 24},  // 22 Czechoslovakia
            {7, 18, 9, 6, 13, 9, 12, 9, 9, 5, 11, 14},  // 23 Hungary
            {10, 24, 11, 6, 27, 20, 24, 13, 13, 6, 9, 16},  // 24 Romania
            {22, 22, 18, 12, 45, 35, 32, 26, 29, 6, 24, 32},  // 25 Brazil
            {6, 11, 9, 4, 18, 9, 14, 7, 7, 2, 8, 9},  // 26 Bulgaria
            {10, 22, 15, 7, 32, 22, 27, 14, 24, 7, 10, 21},  // 27 Yugoslavia
            {6, 12, 9, 3, 14, 9, 19, 10, 12, 4, 9, 8},  // 28 Greece
            {4, 5, 4, 2, 7, 4, 6, 2, 4, 2, 4, 6},  // 29 Albania
            {3, 6, 7, 3, 8, 5, 8, 6, 10, 2, 5, 9},  // 30 Lithuania
            {5, 6, 4, 3, 5, 6, 6, 3, 5, 2, 5, 7},  // 31 Latvia
            {2, 5, 3, 2, 7, 4, 8, 4, 3, 2, 2, 5},  // 32 Estonia
            {9, 20, 12, 5, 21, 13, 24, 11, 15, 5, 15, 14},  // 33 Egypt
            {11, 17, 10, 7, 25, 20, 21, 11, 12, 6, 17, 20},  // 34 Iran
            {7, 10, 5, 2, 11, 12, 17, 8, 11, 3, 4, 8},  // 35 Iraq
            {5, 10, 6, 3, 8, 7, 7, 5, 9, 3, 4, 8},  // 36 Saudi Arabia
            {12, 12, 12, 5, 22, 17, 13, 6, 14, 4, 12, 16},  // 37 Afghanistan
            {13, 16, 15, 5, 24, 21, 14, 14, 14, 7, 7, 22},  // 38 Argentina
            {9, 22, 10, 5, 18, 25, 19, 9, 24, 5, 16, 17},  // 39 Siam
            {4, 4, 3, 2, 8, 3, 7, 3, 3, 1, 3, 6},  // 40 Mongolia
            {16, 27, 18, 6, 37, 26, 37, 16, 20, 5, 19, 26},  // 41 Korea
            {10, 15, 10, 7, 17, 18, 17, 13, 21, 7, 10, 11},  // 42 Ethiopia
            {6, 12, 10, 3, 19, 10, 24, 6, 12, 5, 11, 9},  // 43 South Africa
            {3, 4, 6, 2, 6, 6, 11, 5, 5, 2, 4, 5},  // 44 Liberia
            {11, 23, 17, 7, 21, 17, 21, 14, 15, 7, 16, 20},  // 45 Mexico
            {10, 19, 9, 6, 15, 16, 26, 10, 12, 6, 8, 13},  // 46 Canada
            {6, 12, 5, 3, 14, 10, 15, 6, 9, 2, 5, 8},  // 47 Cuba
            {13, 19, 9, 5, 13, 14, 21, 10, 8, 5, 10, 10},  // 48 Colombia
            {4, 12, 7, 2, 10, 7, 9, 8, 9, 3, 7, 12},  // 49 Venezuela
            {11, 9, 9, 3, 11, 12, 17, 10, 16, 4, 9, 13},  // 50 Peru
            {8, 10, 6, 3, 18, 10, 17, 10, 9, 5, 9, 7},  // 51 Chile
            {5, 4, 3, 3, 10, 6, 8, 4, 4, 2, 3, 7},  // 52 Uruguay
            {4, 3, 3, 2, 6, 6, 4, 2, 6, 1, 2, 4},  // 53 Paraguay
            {5, 9, 6, 2, 13, 7, 7, 6, 9, 2, 7, 6},  // 54 Bolivia
            {3, 7, 5, 2, 13, 9, 6, 6, 8, 2, 6, 6},  // 55 Ecuador
            {6, 15, 10, 5, 20, 14, 15, 10, 10, 4, 6, 9},  // 56 Morocco
            {47, 80, 52, 19, 76, 76, 77, 26, 41, 20, 25, 60},  // 57 India
            {11, 18, 16, 8, 15, 20, 24, 7, 21, 6, 8, 24},  // 58 Philippines
            {11, 10, 6, 4, 22, 15, 12, 10, 11, 5, 11, 11},  // 59 Australia
            {2, 5, 2, 1, 8, 6, 7, 4, 4, 1, 2, 4},  // 60 Unknown lands
    };

    /** Columns in FossilBuildingType order; 0 where the country has no deposit. */
    public static final short[][] fossilBuildings = {
            {13, 25, 20, 0, 24, 17, 0, 0, 0, 0},  // 0 United Kingdom
            {0, 0, 3, 0, 1, 2, 0, 0, 0, 0},  // 1 Ireland
            {0, 6, 2, 0, 6, 5, 0, 0, 0, 0},  // 2 Portugal
            {17, 24, 20, 25, 18, 27, 0, 0, 0, 0},  // 3 France
            {12, 14, 12, 11, 11, 12, 0, 0, 0, 0},  // 4 Spain
            {0, 0, 12, 0, 10, 10, 0, 18, 0, 0},  // 5 Italy
            {27, 37, 34, 0, 16, 18, 35, 0, 0, 0},  // 6 Germany
            {32, 13, 16, 15, 23, 13, 27, 21, 0, 0},  // 7 Russia
            {0, 0, 0, 0, 11, 10, 13, 0, 0, 0},  // 8 Netherlands
            {0, 14, 17, 34, 17, 16, 0, 0, 0, 0},  // 9 Japan
            {25, 25, 19, 24, 22, 26, 21, 21, 0, 0},  // 10 China
            {6, 0, 0, 0, 5, 12, 0, 0, 0, 0},  // 11 Belgium
            {32, 20, 21, 34, 30, 47, 27, 0, 0, 0},  // 12 United States
            {11, 12, 0, 0, 14, 18, 17, 0, 0, 0},  // 13 Ukraine
            {19, 19, 12, 0, 9, 7, 12, 0, 0, 0},  // 14 Poland
            {6, 7, 4, 8, 3, 8, 0, 5, 0, 0},  // 15 Turkey
            {8, 7, 6, 9, 7, 4, 0, 0, 0, 0},  // 16 Sweden
            {2, 3, 5, 0, 4, 2, 0, 5, 0, 0},  // 17 Norway
            {0, 0, 0, 0, 9, 5, 0, 0, 0, 0},  // 18 Denmark
            {6, 0, 5, 0, 4, 6, 0, 0, 0, 0},  // 19 Finland
            {0, 0, 0, 0, 8, 7, 0, 6, 0, 0},  // 20 Switzerland
            {6, 3, 9, 0, 7, 7, 0, 7, 0, 0},  // 21 Austria
            {15, 14, 11, 0, 7, 8, 0, 0, 0, 0},  // 22 Czechoslovakia
            {0, 0, 0, 0, 4, 5, 10, 10, 0, 0},  // 23 Hungary
            {0, 5, 0, 7, 6, 5, 5, 0, 0, 0},  // 24 Romania
            {14, 8, 5, 8, 5, 14, 0, 13, 11, 0},  // 25 Brazil
            {0, 4, 3, 0, 2, 5, 0, 0, 0, 0},  // 26 Bulgaria
            {8, 7, 4, 0, 8, 4, 0, 5, 0, 0},  // 27 Yugoslavia
            {0, 0, 2, 0, 5, 5, 0, 4, 0, 0},  // 28 Greece
            {0, 1, 0, 0, 2, 1, 1, 0, 0, 0},  // 29 Albania
            {0, 0, 0, 0, 1, 2, 0, 0, 0, 0},  // 30 Lithuania
            {0, 0, 0, 0, 1, 3, 0, 0, 0, 0},  // 31 Latvia
            {0, 0, 0, 0, 1, 1, 2, 0, 0, 0},  // 32 Estonia
            {0, 0, 4, 9, 0, 4, 6, 0, 0, 0},  // 33 Egypt
            {4, 5, 8, 0, 0, 6, 4, 0, 0, 0},  // 34 Iran
            {0, 0, 0, 0, 0, 4, 4, 0, 0, 0},  // 35 Iraq
            {0, 3, 0, 1, 0, 2, 2, 0, 0, 0},  // 36 Saudi Arabia
            {5, 5, 6, 0, 0, 5, 0, 0, 0, 0},  // 37 Afghanistan
            {0, 12, 10, 7, 10, 4, 5, 0, 5, 0},  // 38 Argentina
            {0, 0, 0, 6, 4, 4, 0, 0, 3, 0},  // 39 Siam
            {1, 1, 0, 2, 0, 2, 0, 0, 0, 0},  // 40 Mongolia
            {10, 0, 6, 9, 6, 10, 0, 0, 0, 0},  // 41 Korea
            {0, 0, 0, 7, 6, 4, 0, 0, 0, 0},  // 42 Ethiopia
            {5, 8, 7, 6, 8, 5, 0, 4, 0, 0},  // 43 South Africa
            {2, 0, 0, 3, 3, 2, 0, 0, 2, 0},  // 44 Liberia
            {9, 9, 5, 5, 4, 7, 7, 0, 0, 0},  // 45 Mexico
            {10, 8, 8, 12, 5, 7, 5, 5, 0, 0},  // 46 Canada
            {0, 0, 3, 0, 4, 4, 0, 0, 4, 0},  // 47 Cuba
            {0, 0, 0, 3, 5, 6, 3, 0, 6, 0},  // 48 Colombia
            {4, 0, 0, 4, 4, 4, 3, 0, 2, 0},  // 49 Venezuela
            {4, 2, 3, 3, 5, 4, 0, 0, 0, 0},  // 50 Peru
            {0, 3, 4, 7, 6, 4, 0, 0, 0, 0},  // 51 Chile
            {0, 0, 0, 0, 3, 2, 0, 0, 0, 0},  // 52 Uruguay
            {0, 0, 0, 0, 1, 2, 0, 0, 0, 0},  // 53 Paraguay
            {0, 4, 3, 3, 2, 1, 0, 0, 1, 0},  // 54 Bolivia
            {0, 0, 0, 2, 2, 3, 3, 0, 3, 0},  // 55 Ecuador
            {2, 0, 6, 0, 0, 4, 0, 0, 0, 0},  // 56 Morocco
            {30, 22, 21, 18, 21, 14, 0, 20, 20, 0},  // 57 India
            {6, 7, 0, 6, 9, 7, 0, 0, 4, 0},  // 58 Philippines
            {9, 4, 8, 8, 12, 8, 0, 8, 0, 0},  // 59 Australia
            {0, 0, 0, 0, 2, 2, 0, 0, 0, 0},  // 60 Unknown lands
    };

    /** Daily gold income. */
    public static final short[] incomes = {
            520, 90, 110, 470, 260, 380, 540, 500, 250, 450,
            420, 230, 600, 300, 290, 240, 200, 140, 150, 130,
            210, 170, 220, 160, 190, 310, 110, 170, 140, 60,
            80, 80, 70, 200, 210, 150, 160, 70, 280, 130,
            50, 150, 90, 260, 50, 220, 350, 100, 130, 150,
            120, 140, 90, 60, 80, 70, 100, 400, 120, 300,
            50,
    };

    /**
     * Starting stone per country, always a multiple of 100. The highest value is 10700 at id 12
     * and the lowest is 800.
     */
    public static final int[] stone = {
            6500, 1000, 1300, 6200, 3500, 4300, 8000, 6700, 3200, 8000,
            4500, 3200, 10700, 3900, 3900, 1700, 2600, 1500, 2300, 1700,
            2300, 2100, 4100, 2300, 1800, 2400, 1200, 1700, 1300, 800,
            1000, 900, 800, 1700, 1700, 1100, 1000, 1400, 2700, 1700,
            800, 1900, 1500, 2300, 900, 1800, 3500, 1100, 1400, 1100,
            1300, 1900, 1300, 800, 1000, 1000, 1300, 4500, 1700, 2900,
            800,
    };

    /**
     * Every wood entry is exactly 1.2 times the stone entry at the same index (6500 gives 7800 at
     * id 0, 10700 gives 12840 at id 12), so changing only one of the two tables breaks that ratio.
     */
    public static final int[] wood = {
            7800, 1200, 1560, 7440, 4200, 5160, 9600, 8040, 3840, 9600,
            5400, 3840, 12840, 4680, 4680, 2040, 3120, 1800, 2760, 2040,
            2760, 2520, 4920, 2760, 2160, 2880, 1440, 2040, 1560, 960,
            1200, 1080, 960, 2040, 2040, 1320, 1200, 1680, 3240, 2040,
            960, 2280, 1800, 2760, 1080, 2160, 4200, 1320, 1680, 1320,
            1560, 2280, 1560, 960, 1200, 1200, 1560, 5400, 2040, 3480,
            960,
    };

    /** Bonus of the bot's defence ministry to its army strength. */
    public static final double[] defenceMinistryRatio = {
            0.17, 0.09, 0.06, 0.15, 0.1, 0.11, 0.2, 0.13, 0.17, 0.15,
            0.08, 0.19, 0.17, 0.15, 0.11, 0.05, 0.15, 0.14, 0.15, 0.14,
            0.19, 0.13, 0.19, 0.13, 0.09, 0.06, 0.09, 0.09, 0.07, 0.08,
            0.09, 0.09, 0.1, 0.09, 0.07, 0.09, 0.07, 0.1, 0.12, 0.05,
            0.09, 0.1, 0.05, 0.14, 0.06, 0.07, 0.19, 0.09, 0.06, 0.09,
            0.08, 0.14, 0.13, 0.08, 0.08, 0.05, 0.09, 0.09, 0.08, 0.15,
            0.06,
    };

    /**
     * Whether the country has deposits of the type; power plants need no deposit and are not listed.
     */
    public static boolean getAvailableById(FossilBuildingType type, int countryId) {
        // The country's row is read before the switch, so an id outside
        // CountryConstantsTwo.availableFossilResources throws ArrayIndexOutOfBoundsException even
        // for a type that would return false.
        boolean[] found = CountryConstantsTwo.availableFossilResources[countryId];
        // Each deposit type reads a fixed slot, from gold at 0 through quarry at 8 in the order of
        // the cases, and a null type throws NullPointerException here. fossilBuildings above has
        // ten columns, the last of them 0 in every row.
        switch (type) {
            // Example: getAvailableById(GOLD_MINE, 3) returns
            // CountryConstantsTwo.availableFossilResources[3][0].
            case GOLD_MINE:
                return found[0];
            case IRON_MINE:
                return found[1];
            case COPPER_MINE:
                return found[2];
            case PLUMBUM_MINE:
                return found[3];
            case OIL_MINE:
                return found[4];
            case ALUMINUM_MINE:
                return found[5];
            case RUBBER_MINE:
                return found[6];
            // SAWMILL reads slot 7, so whether a country can have one depends on its deposits,
            // just as for the mines.
            case SAWMILL:
                return found[7];
            case QUARRY:
                return found[8];
            // Any other constant returns false without reading the row, so a new deposit type
            // stays unavailable everywhere until it gets both a case and a slot.
            default:
                return false;
        }
    }

    /**
     * Widens the short from incomes to int; short is enough because the largest income is 600. Id
     * 12 gives 600 and id 60 gives 50. incomes has 61 entries, so id 61 (the ally emblem index) or
     * a negative id throws ArrayIndexOutOfBoundsException.
     */
    public static int getCountryIncome(int countryId) {
        return incomes[countryId];
    }
}
