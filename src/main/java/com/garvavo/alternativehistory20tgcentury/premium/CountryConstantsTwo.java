/*
 * Holds per-country starting data as parallel tables. Each table is looked up by the same country
 * id as CountryConstants, from 0 for United Kingdom to 60 for Unknown lands. Each table therefore
 * has 61 entries in one fixed row order. A lookup reads ideologies[id] for an IdeologyType code,
 * then availableFossilResources[id][k] for whether deposit k exists, then
 * coordinatesOnSmallMap[id] for the capital's position. Adding or reordering a country means
 * changing every table and CountryConstants the same way, or ids point at the wrong country's
 * data.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

/**
 * Further starting data per country, indexed by country id like CountryConstants.
 */
public final class CountryConstantsTwo {

    /**
     * The private constructor keeps anyone from making an instance, since all data is static.
     * Column rules: ideologies uses 1-based codes, so code 2 at id 0 is the second IdeologyType.
     * In availableFossilResources, the column order is gold, iron, copper, plumbum, oil,
     * aluminium, rubber, sawmill, quarry, so index 4 is oil; Germany (id 6) has true there. In
     * coordinatesOnSmallMap, index 0 is the width fraction and index 1 is the height fraction, so
     * 0.500f on a 1000-wide screen is x 500.
     */
    private CountryConstantsTwo() {
    }

    /** 1-based IdeologyType code: 1 anarchism ... 6 liberalism. */
    public static final int[] ideologies = {
            2, 6, 5, 6, 2, 5, 5, 3, 6, 5, 5, 6, 4, 5, 5, 5, 6, 6, 6, 6,
            6, 2, 6, 2, 2, 4, 2, 2, 2, 2, 5, 5, 5, 2, 5, 2, 2, 2, 4, 2,
            3, 2, 2, 4, 4, 3, 6, 4, 2, 2, 2, 6, 6, 5, 2, 2, 2, 5, 6, 6,
            1,
    };

    /** Deposits: gold, iron, copper, plumbum, oil, aluminium, rubber, sawmill, quarry. */
    public static final boolean[][] availableFossilResources = {
            {false, true, true, true, false, false, false, true, true},  // 0 United Kingdom
            {false, false, false, true, false, false, false, true, true},  // 1 Ireland
            {false, false, true, true, false, false, false, true, true},  // 2 Portugal
            {true, true, true, true, false, false, false, true, true},  // 3 France
            {true, true, true, true, false, false, false, true, true},  // 4 Spain
            {false, false, false, true, false, true, false, true, true},  // 5 Italy
            {false, true, true, true, true, false, false, true, true},  // 6 Germany
            {true, true, true, true, true, true, false, true, true},  // 7 Russia
            {false, false, false, false, true, false, false, true, true},  // 8 Netherlands
            {true, false, true, true, false, false, false, true, true},  // 9 Japan
            {true, true, true, true, true, true, false, true, true},  // 10 China
            {false, true, false, false, false, false, false, true, true},  // 11 Belgium
            {true, true, true, true, true, false, false, true, true},  // 12 United States
            {false, true, true, false, true, false, false, true, true},  // 13 Ukraine
            {false, true, true, true, true, false, false, true, true},  // 14 Poland
            {true, true, true, true, false, true, false, true, true},  // 15 Turkey
            {true, true, true, true, false, false, false, true, true},  // 16 Sweden
            {false, true, true, true, false, true, false, true, true},  // 17 Norway
            {false, false, false, false, false, false, false, true, true},  // 18 Denmark
            {false, true, false, true, false, false, false, true, true},  // 19 Finland
            {false, false, false, false, false, true, false, true, true},  // 20 Switzerland
            {false, true, true, true, false, true, false, true, true},  // 21 Austria
            {false, true, true, true, false, false, false, true, true},  // 22 Czechoslovakia
            {false, false, false, false, true, true, false, true, true},  // 23 Hungary
            {true, false, true, false, true, false, false, true, true},  // 24 Romania
            {true, true, true, true, false, true, true, true, true},  // 25 Brazil
            {false, false, true, true, false, false, false, true, true},  // 26 Bulgaria
            {false, true, true, true, false, true, false, true, true},  // 27 Yugoslavia
            {false, false, false, true, false, true, false, true, true},  // 28 Greece
            {false, false, true, false, true, false, false, true, true},  // 29 Albania
            {false, false, false, false, false, false, false, true, true},  // 30 Lithuania
            {false, false, false, false, false, false, false, true, true},  // 31 Latvia
            {false, false, false, false, true, false, false, true, true},  // 32 Estonia
            {true, false, false, true, true, false, false, false, true},  // 33 Egypt
            {false, true, true, true, true, false, false, false, true},  // 34 Iran
            {false, false, false, false, true, false, false, false, true},  // 35 Iraq
            {true, false, true, false, true, false, false, false, true},  // 36 Saudi Arabia
            {false, true, true, true, false, false, false, false, true},  // 37 Afghanistan
            {true, false, true, true, true, false, true, true, true},  // 38 Argentina
            {true, false, false, false, false, false, true, true, true},  // 39 Siam
            {true, true, true, false, false, false, false, false, true},  // 40 Mongolia
            {true, true, false, true, false, false, false, true, true},  // 41 Korea
            {true, false, false, false, false, false, false, true, true},  // 42 Ethiopia
            {true, true, true, true, false, true, false, true, true},  // 43 South Africa
            {true, true, false, false, false, false, true, true, true},  // 44 Liberia
            {true, true, true, true, true, false, false, true, true},  // 45 Mexico
            {true, true, true, true, true, true, false, true, true},  // 46 Canada
            {false, false, false, true, false, false, true, true, true},  // 47 Cuba
            {true, false, false, false, true, false, true, true, true},  // 48 Colombia
            {true, true, false, false, true, false, true, true, true},  // 49 Venezuela
            {true, true, true, true, false, false, false, true, true},  // 50 Peru
            {true, false, true, true, false, false, false, true, true},  // 51 Chile
            {false, false, false, false, false, false, false, true, true},  // 52 Uruguay
            {false, false, false, false, false, false, false, true, true},  // 53 Paraguay
            {true, false, true, true, false, false, true, true, true},  // 54 Bolivia
            {true, false, false, false, true, false, true, true, true},  // 55 Ecuador
            {false, true, false, true, false, false, false, false, true},  // 56 Morocco
            {true, true, true, true, false, true, true, true, true},  // 57 India
            {true, true, true, false, false, false, true, true, true},  // 58 Philippines
            {true, true, true, true, false, true, false, true, true},  // 59 Australia
            {false, false, false, false, false, false, false, true, true},  // 60 Unknown lands
    };

    /** Position of the capital on the small world map, as fractions of screen width and height. */
    public static final float[][] coordinatesOnSmallMap = {
            {0.500f, 0.182f},  // 0 United Kingdom
            {0.481f, 0.174f},  // 1 Ireland
            {0.473f, 0.242f},  // 2 Portugal
            {0.507f, 0.194f},  // 3 France
            {0.489f, 0.234f},  // 4 Spain
            {0.537f, 0.227f},  // 5 Italy
            {0.539f, 0.178f},  // 6 Germany
            {0.611f, 0.162f},  // 7 Russia
            {0.514f, 0.178f},  // 8 Netherlands
            {0.911f, 0.256f},  // 9 Japan
            {0.842f, 0.236f},  // 10 China
            {0.513f, 0.186f},  // 11 Belgium
            {0.274f, 0.241f},  // 12 United States
            {0.590f, 0.187f},  // 13 Ukraine
            {0.562f, 0.179f},  // 14 Poland
            {0.597f, 0.236f},  // 15 Turkey
            {0.553f, 0.146f},  // 16 Sweden
            {0.532f, 0.143f},  // 17 Norway
            {0.537f, 0.163f},  // 18 Denmark
            {0.573f, 0.142f},  // 19 Finland
            {0.522f, 0.204f},  // 20 Switzerland
            {0.548f, 0.198f},  // 21 Austria
            {0.542f, 0.189f},  // 22 Czechoslovakia
            {0.556f, 0.201f},  // 23 Hungary
            {0.577f, 0.215f},  // 24 Romania
            {0.373f, 0.528f},  // 25 Brazil
            {0.569f, 0.223f},  // 26 Bulgaria
            {0.560f, 0.213f},  // 27 Yugoslavia
            {0.570f, 0.245f},  // 28 Greece
            {0.558f, 0.230f},  // 29 Albania
            {0.574f, 0.167f},  // 30 Lithuania
            {0.571f, 0.157f},  // 31 Latvia
            {0.573f, 0.146f},  // 32 Estonia
            {0.592f, 0.282f},  // 33 Egypt
            {0.651f, 0.256f},  // 34 Iran
            {0.631f, 0.267f},  // 35 Iraq
            {0.637f, 0.307f},  // 36 Saudi Arabia
            {0.704f, 0.261f},  // 37 Afghanistan
            {0.328f, 0.582f},  // 38 Argentina
            {0.796f, 0.357f},  // 39 Siam
            {0.814f, 0.199f},  // 40 Mongolia
            {0.874f, 0.247f},  // 41 Korea
            {0.614f, 0.380f},  // 42 Ethiopia
            {0.583f, 0.541f},  // 43 South Africa
            {0.468f, 0.392f},  // 44 Liberia
            {0.209f, 0.331f},  // 45 Mexico
            {0.277f, 0.211f},  // 46 Canada
            {0.258f, 0.314f},  // 47 Cuba
            {0.282f, 0.400f},  // 48 Colombia
            {0.303f, 0.373f},  // 49 Venezuela
            {0.274f, 0.477f},  // 50 Peru
            {0.292f, 0.577f},  // 51 Chile
            {0.335f, 0.583f},  // 52 Uruguay
            {0.331f, 0.539f},  // 53 Paraguay
            {0.300f, 0.498f},  // 54 Bolivia
            {0.269f, 0.422f},  // 55 Ecuador
            {0.480f, 0.264f},  // 56 Morocco
            {0.727f, 0.289f},  // 57 India
            {0.856f, 0.354f},  // 58 Philippines
            {0.939f, 0.585f},  // 59 Australia
            {0.500f, 0.421f},  // 60 Unknown lands
    };
}
