/*
 * Holds starting counts of ministry buildings, plus which natural disasters can strike, for each
 * country. Each table is indexed by the same country id, 0 to 60, in the same row order as the
 * other country tables, so every table needs exactly 61 rows. Within a row, each column is a fixed
 * building kind named in the table's comment. For example, educationBuildings[6] gives Germany 150
 * nursery schools, 113 schools and 18 universities. Several columns share values across tables:
 * United Kingdom has 120 nursery schools and 120 ambulatories, and 31 each of social centers,
 * police departments and swimming pools. Keep such pairs in mind when editing one table.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

/**
 * Starting ministry buildings and natural disasters per country, indexed by country id.
 */
public final class CountryMinistriesConstants {

    /**
     * The private constructor blocks instances, since every table is static. Some counts are zero:
     * a 0 in scienceBuildings' third column, as Ireland's {1, 1, 0}, means no research center at
     * the start. Police rows have only two columns, department and academy. Every other building
     * table has three, and an index past a row's end throws ArrayIndexOutOfBoundsException. In
     * availableDisasters, index 0 is tsunami and index 1 is volcanic eruption. Iran's {false,
     * true} allows only eruptions, and Portugal's {true, false} allows only tsunamis. The table
     * sportBuildigns keeps that spelling, so code must refer to it by that name.
     */
    private CountryMinistriesConstants() {
    }

    /** Nursery school, school, university. */
    public static final int[][] educationBuildings = {
            {120, 91, 15},  // 0 United Kingdom
            {10, 8, 1},  // 1 Ireland
            {16, 13, 2},  // 2 Portugal
            {114, 86, 14},  // 3 France
            {60, 46, 7},  // 4 Spain
            {76, 58, 9},  // 5 Italy
            {150, 113, 18},  // 6 Germany
            {124, 94, 15},  // 7 Russia
            {54, 41, 6},  // 8 Netherlands
            {150, 113, 18},  // 9 Japan
            {80, 61, 10},  // 10 China
            {54, 41, 6},  // 11 Belgium
            {204, 154, 25},  // 12 United States
            {68, 52, 8},  // 13 Ukraine
            {68, 52, 8},  // 14 Poland
            {24, 19, 3},  // 15 Turkey
            {42, 32, 5},  // 16 Sweden
            {20, 16, 2},  // 17 Norway
            {36, 28, 4},  // 18 Denmark
            {24, 19, 3},  // 19 Finland
            {36, 28, 4},  // 20 Switzerland
            {32, 25, 4},  // 21 Austria
            {72, 55, 9},  // 22 Czechoslovakia
            {36, 28, 4},  // 23 Hungary
            {26, 20, 3},  // 24 Romania
            {38, 29, 4},  // 25 Brazil
            {14, 11, 1},  // 26 Bulgaria
            {24, 19, 3},  // 27 Yugoslavia
            {16, 13, 2},  // 28 Greece
            {6, 5, 1},  // 29 Albania
            {10, 8, 1},  // 30 Lithuania
            {8, 7, 1},  // 31 Latvia
            {6, 5, 1},  // 32 Estonia
            {24, 19, 3},  // 33 Egypt
            {24, 19, 3},  // 34 Iran
            {12, 10, 1},  // 35 Iraq
            {10, 8, 1},  // 36 Saudi Arabia
            {18, 14, 2},  // 37 Afghanistan
            {44, 34, 5},  // 38 Argentina
            {24, 19, 3},  // 39 Siam
            {6, 5, 1},  // 40 Mongolia
            {28, 22, 3},  // 41 Korea
            {20, 16, 2},  // 42 Ethiopia
            {36, 28, 4},  // 43 South Africa
            {8, 7, 1},  // 44 Liberia
            {26, 20, 3},  // 45 Mexico
            {60, 46, 7},  // 46 Canada
            {12, 10, 1},  // 47 Cuba
            {18, 14, 2},  // 48 Colombia
            {12, 10, 1},  // 49 Venezuela
            {16, 13, 2},  // 50 Peru
            {28, 22, 3},  // 51 Chile
            {16, 13, 2},  // 52 Uruguay
            {6, 5, 1},  // 53 Paraguay
            {10, 8, 1},  // 54 Bolivia
            {10, 8, 1},  // 55 Ecuador
            {16, 13, 2},  // 56 Morocco
            {80, 61, 10},  // 57 India
            {24, 19, 3},  // 58 Philippines
            {48, 37, 6},  // 59 Australia
            {6, 5, 1},  // 60 Unknown lands
    };

    /** Ambulatory, social center, hospital. */
    public static final int[][] ministryHealthBuildings = {
            {120, 31, 20},  // 0 United Kingdom
            {10, 3, 1},  // 1 Ireland
            {16, 5, 2},  // 2 Portugal
            {114, 29, 19},  // 3 France
            {60, 16, 10},  // 4 Spain
            {76, 20, 12},  // 5 Italy
            {150, 38, 25},  // 6 Germany
            {124, 32, 20},  // 7 Russia
            {54, 14, 9},  // 8 Netherlands
            {150, 38, 25},  // 9 Japan
            {80, 21, 13},  // 10 China
            {54, 14, 9},  // 11 Belgium
            {204, 52, 34},  // 12 United States
            {68, 18, 11},  // 13 Ukraine
            {68, 18, 11},  // 14 Poland
            {24, 7, 4},  // 15 Turkey
            {42, 11, 7},  // 16 Sweden
            {20, 6, 3},  // 17 Norway
            {36, 10, 6},  // 18 Denmark
            {24, 7, 4},  // 19 Finland
            {36, 10, 6},  // 20 Switzerland
            {32, 9, 5},  // 21 Austria
            {72, 19, 12},  // 22 Czechoslovakia
            {36, 10, 6},  // 23 Hungary
            {26, 7, 4},  // 24 Romania
            {38, 10, 6},  // 25 Brazil
            {14, 4, 2},  // 26 Bulgaria
            {24, 7, 4},  // 27 Yugoslavia
            {16, 5, 2},  // 28 Greece
            {6, 2, 1},  // 29 Albania
            {10, 3, 1},  // 30 Lithuania
            {8, 3, 1},  // 31 Latvia
            {6, 2, 1},  // 32 Estonia
            {24, 7, 4},  // 33 Egypt
            {24, 7, 4},  // 34 Iran
            {12, 4, 2},  // 35 Iraq
            {10, 3, 1},  // 36 Saudi Arabia
            {18, 5, 3},  // 37 Afghanistan
            {44, 12, 7},  // 38 Argentina
            {24, 7, 4},  // 39 Siam
            {6, 2, 1},  // 40 Mongolia
            {28, 8, 4},  // 41 Korea
            {20, 6, 3},  // 42 Ethiopia
            {36, 10, 6},  // 43 South Africa
            {8, 3, 1},  // 44 Liberia
            {26, 7, 4},  // 45 Mexico
            {60, 16, 10},  // 46 Canada
            {12, 4, 2},  // 47 Cuba
            {18, 5, 3},  // 48 Colombia
            {12, 4, 2},  // 49 Venezuela
            {16, 5, 2},  // 50 Peru
            {28, 8, 4},  // 51 Chile
            {16, 5, 2},  // 52 Uruguay
            {6, 2, 1},  // 53 Paraguay
            {10, 3, 1},  // 54 Bolivia
            {10, 3, 1},  // 55 Ecuador
            {16, 5, 2},  // 56 Morocco
            {80, 21, 13},  // 57 India
            {24, 7, 4},  // 58 Philippines
            {48, 13, 8},  // 59 Australia
            {6, 2, 1},  // 60 Unknown lands
    };

    /** Police department, police academy. */
    public static final int[][] policeBuildings = {
            {31, 6},  // 0 United Kingdom
            {3, 1},  // 1 Ireland
            {5, 1},  // 2 Portugal
            {29, 5},  // 3 France
            {16, 3},  // 4 Spain
            {20, 3},  // 5 Italy
            {38, 7},  // 6 Germany
            {32, 6},  // 7 Russia
            {14, 2},  // 8 Netherlands
            {38, 7},  // 9 Japan
            {21, 4},  // 10 China
            {14, 2},  // 11 Belgium
            {52, 10},  // 12 United States
            {18, 3},  // 13 Ukraine
            {18, 3},  // 14 Poland
            {7, 1},  // 15 Turkey
            {11, 2},  // 16 Sweden
            {6, 1},  // 17 Norway
            {10, 1},  // 18 Denmark
            {7, 1},  // 19 Finland
            {10, 1},  // 20 Switzerland
            {9, 1},  // 21 Austria
            {19, 3},  // 22 Czechoslovakia
            {10, 1},  // 23 Hungary
            {7, 1},  // 24 Romania
            {10, 1},  // 25 Brazil
            {4, 1},  // 26 Bulgaria
            {7, 1},  // 27 Yugoslavia
            {5, 1},  // 28 Greece
            {2, 1},  // 29 Albania
            {3, 1},  // 30 Lithuania
            {3, 1},  // 31 Latvia
            {2, 1},  // 32 Estonia
            {7, 1},  // 33 Egypt
            {7, 1},  // 34 Iran
            {4, 1},  // 35 Iraq
            {3, 1},  // 36 Saudi Arabia
            {5, 1},  // 37 Afghanistan
            {12, 2},  // 38 Argentina
            {7, 1},  // 39 Siam
            {2, 1},  // 40 Mongolia
            {8, 1},  // 41 Korea
            {6, 1},  // 42 Ethiopia
            {10, 1},  // 43 South Africa
            {3, 1},  // 44 Liberia
            {7, 1},  // 45 Mexico
            {16, 3},  // 46 Canada
            {4, 1},  // 47 Cuba
            {5, 1},  // 48 Colombia
            {4, 1},  // 49 Venezuela
            {5, 1},  // 50 Peru
            {8, 1},  // 51 Chile
            {5, 1},  // 52 Uruguay
            {2, 1},  // 53 Paraguay
            {3, 1},  // 54 Bolivia
            {3, 1},  // 55 Ecuador
            {5, 1},  // 56 Morocco
            {21, 4},  // 57 India
            {7, 1},  // 58 Philippines
            {13, 2},  // 59 Australia
            {2, 1},  // 60 Unknown lands
    };

    /** Laboratory, research university, research center. */
    public static final int[][] scienceBuildings = {
            {20, 10, 3},  // 0 United Kingdom
            {1, 1, 0},  // 1 Ireland
            {2, 1, 0},  // 2 Portugal
            {19, 9, 2},  // 3 France
            {10, 5, 1},  // 4 Spain
            {12, 6, 1},  // 5 Italy
            {25, 12, 3},  // 6 Germany
            {20, 10, 2},  // 7 Russia
            {9, 4, 2},  // 8 Netherlands
            {25, 12, 3},  // 9 Japan
            {13, 6, 2},  // 10 China
            {9, 4, 2},  // 11 Belgium
            {34, 17, 3},  // 12 United States
            {11, 5, 1},  // 13 Ukraine
            {11, 5, 1},  // 14 Poland
            {4, 2, 0},  // 15 Turkey
            {7, 3, 2},  // 16 Sweden
            {3, 1, 1},  // 17 Norway
            {6, 3, 2},  // 18 Denmark
            {4, 2, 1},  // 19 Finland
            {6, 3, 2},  // 20 Switzerland
            {5, 2, 1},  // 21 Austria
            {12, 6, 2},  // 22 Czechoslovakia
            {6, 3, 1},  // 23 Hungary
            {4, 2, 0},  // 24 Romania
            {6, 3, 0},  // 25 Brazil
            {2, 1, 0},  // 26 Bulgaria
            {4, 2, 0},  // 27 Yugoslavia
            {2, 1, 0},  // 28 Greece
            {1, 1, 0},  // 29 Albania
            {1, 1, 0},  // 30 Lithuania
            {1, 1, 0},  // 31 Latvia
            {1, 1, 0},  // 32 Estonia
            {4, 2, 0},  // 33 Egypt
            {4, 2, 0},  // 34 Iran
            {2, 1, 0},  // 35 Iraq
            {1, 1, 0},  // 36 Saudi Arabia
            {3, 1, 0},  // 37 Afghanistan
            {7, 3, 1},  // 38 Argentina
            {4, 2, 0},  // 39 Siam
            {1, 1, 0},  // 40 Mongolia
            {4, 2, 0},  // 41 Korea
            {3, 1, 0},  // 42 Ethiopia
            {6, 3, 1},  // 43 South Africa
            {1, 1, 0},  // 44 Liberia
            {4, 2, 0},  // 45 Mexico
            {10, 5, 2},  // 46 Canada
            {2, 1, 0},  // 47 Cuba
            {3, 1, 0},  // 48 Colombia
            {2, 1, 0},  // 49 Venezuela
            {2, 1, 0},  // 50 Peru
            {4, 2, 1},  // 51 Chile
            {2, 1, 1},  // 52 Uruguay
            {1, 1, 0},  // 53 Paraguay
            {1, 1, 0},  // 54 Bolivia
            {1, 1, 0},  // 55 Ecuador
            {2, 1, 0},  // 56 Morocco
            {13, 6, 2},  // 57 India
            {4, 2, 0},  // 58 Philippines
            {8, 4, 2},  // 59 Australia
            {1, 1, 0},  // 60 Unknown lands
    };

    /** Rink, swimming pool, stadium. */
    public static final int[][] sportBuildigns = {
            {22, 31, 10},  // 0 United Kingdom
            {1, 3, 1},  // 1 Ireland
            {2, 5, 1},  // 2 Portugal
            {19, 29, 9},  // 3 France
            {10, 16, 5},  // 4 Spain
            {12, 20, 6},  // 5 Italy
            {27, 38, 12},  // 6 Germany
            {22, 32, 10},  // 7 Russia
            {11, 14, 4},  // 8 Netherlands
            {25, 38, 12},  // 9 Japan
            {13, 21, 6},  // 10 China
            {9, 14, 4},  // 11 Belgium
            {36, 52, 17},  // 12 United States
            {13, 18, 5},  // 13 Ukraine
            {11, 18, 5},  // 14 Poland
            {4, 7, 2},  // 15 Turkey
            {9, 11, 3},  // 16 Sweden
            {5, 6, 1},  // 17 Norway
            {8, 10, 3},  // 18 Denmark
            {6, 7, 2},  // 19 Finland
            {8, 10, 3},  // 20 Switzerland
            {5, 9, 2},  // 21 Austria
            {12, 19, 6},  // 22 Czechoslovakia
            {6, 10, 3},  // 23 Hungary
            {6, 7, 2},  // 24 Romania
            {6, 10, 3},  // 25 Brazil
            {4, 4, 1},  // 26 Bulgaria
            {6, 7, 2},  // 27 Yugoslavia
            {4, 5, 1},  // 28 Greece
            {1, 2, 1},  // 29 Albania
            {1, 3, 1},  // 30 Lithuania
            {3, 3, 1},  // 31 Latvia
            {3, 2, 1},  // 32 Estonia
            {4, 7, 2},  // 33 Egypt
            {4, 7, 2},  // 34 Iran
            {2, 4, 1},  // 35 Iraq
            {1, 3, 1},  // 36 Saudi Arabia
            {3, 5, 1},  // 37 Afghanistan
            {7, 12, 3},  // 38 Argentina
            {4, 7, 2},  // 39 Siam
            {1, 2, 1},  // 40 Mongolia
            {4, 8, 2},  // 41 Korea
            {5, 6, 1},  // 42 Ethiopia
            {8, 10, 3},  // 43 South Africa
            {3, 3, 1},  // 44 Liberia
            {4, 7, 2},  // 45 Mexico
            {12, 16, 5},  // 46 Canada
            {2, 4, 1},  // 47 Cuba
            {3, 5, 1},  // 48 Colombia
            {2, 4, 1},  // 49 Venezuela
            {2, 5, 1},  // 50 Peru
            {4, 8, 2},  // 51 Chile
            {2, 5, 1},  // 52 Uruguay
            {1, 2, 1},  // 53 Paraguay
            {1, 3, 1},  // 54 Bolivia
            {1, 3, 1},  // 55 Ecuador
            {2, 5, 1},  // 56 Morocco
            {13, 21, 6},  // 57 India
            {4, 7, 2},  // 58 Philippines
            {10, 13, 4},  // 59 Australia
            {1, 2, 1},  // 60 Unknown lands
    };

    /** Tsunami possible, volcanic eruption possible. */
    public static final boolean[][] availableDisasters = {
            {false, false},  // 0 United Kingdom
            {false, false},  // 1 Ireland
            {true, false},  // 2 Portugal
            {false, false},  // 3 France
            {false, false},  // 4 Spain
            {true, true},  // 5 Italy
            {false, false},  // 6 Germany
            {false, false},  // 7 Russia
            {false, false},  // 8 Netherlands
            {true, true},  // 9 Japan
            {false, false},  // 10 China
            {false, false},  // 11 Belgium
            {true, true},  // 12 United States
            {false, false},  // 13 Ukraine
            {false, false},  // 14 Poland
            {false, false},  // 15 Turkey
            {false, false},  // 16 Sweden
            {false, false},  // 17 Norway
            {false, false},  // 18 Denmark
            {false, false},  // 19 Finland
            {false, false},  // 20 Switzerland
            {false, false},  // 21 Austria
            {false, false},  // 22 Czechoslovakia
            {false, false},  // 23 Hungary
            {false, false},  // 24 Romania
            {false, false},  // 25 Brazil
            {false, false},  // 26 Bulgaria
            {false, false},  // 27 Yugoslavia
            {true, true},  // 28 Greece
            {false, false},  // 29 Albania
            {false, false},  // 30 Lithuania
            {false, false},  // 31 Latvia
            {false, false},  // 32 Estonia
            {false, false},  // 33 Egypt
            {false, true},  // 34 Iran
            {false, false},  // 35 Iraq
            {false, false},  // 36 Saudi Arabia
            {false, false},  // 37 Afghanistan
            {false, false},  // 38 Argentina
            {true, false},  // 39 Siam
            {false, false},  // 40 Mongolia
            {false, false},  // 41 Korea
            {false, true},  // 42 Ethiopia
            {false, false},  // 43 South Africa
            {false, false},  // 44 Liberia
            {true, true},  // 45 Mexico
            {false, false},  // 46 Canada
            {false, false},  // 47 Cuba
            {true, true},  // 48 Colombia
            {false, false},  // 49 Venezuela
            {true, true},  // 50 Peru
            {true, true},  // 51 Chile
            {false, false},  // 52 Uruguay
            {false, false},  // 53 Paraguay
            {false, false},  // 54 Bolivia
            {true, true},  // 55 Ecuador
            {false, false},  // 56 Morocco
            {true, false},  // 57 India
            {true, true},  // 58 Philippines
            {false, false},  // 59 Australia
            {false, false},  // 60 Unknown lands
    };
}
