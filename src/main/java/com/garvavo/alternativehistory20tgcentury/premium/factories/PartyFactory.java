/*
 * Maps a party type to its display string and icon resource ids, a minimum price, a divider, a
 * duration in days and a random rating gain. Every method is static and switches on the type, so a
 * null type throws NullPointerException. Rating growth also reads the research controller
 * singleton, so its result depends on which research has been completed so far.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PartyType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;

public class PartyFactory {
    
    public static int getName(PartyType type) {
        return switch (type) {
            case CARNIVAL -> R.string.party_carnival;
            case THEATER -> R.string.party_theater;
            case FEAST -> R.string.party_feast;
            case FAIR -> R.string.party_fair;
            // TOURNAMENT has no case of its own, so it lands here along with any other unlisted
            // type.
            default -> R.string.party_tournament;
        };
    }

    public static int getIcon(PartyType type) {
        return switch (type) {
            case CARNIVAL -> R.drawable.ic_celebration_carnival;
            case THEATER -> R.drawable.ic_celebration_theater;
            case FEAST -> R.drawable.ic_celebration_feast;
            case FAIR -> R.drawable.ic_celebration_fair;
            default -> R.drawable.ic_celebration_tournament;
        };
    }
    
    /**
     * Returns the same drawables as getIcon for every type.
     */
    public static int getIconRing(PartyType type) {
        return switch (type) {
            case CARNIVAL -> R.drawable.ic_celebration_carnival;
            case THEATER -> R.drawable.ic_celebration_theater;
            case FEAST -> R.drawable.ic_celebration_feast;
            case FAIR -> R.drawable.ic_celebration_fair;
            default -> R.drawable.ic_celebration_tournament;
        };
    }

    public static int getMinPrice(PartyType type) {
        return switch (type) {
            case CARNIVAL -> 1000;
            case THEATER -> 3000000;
            case FEAST -> 100;
            case FAIR -> 300;
            case TOURNAMENT -> 500000;
            default -> 0;
        };
    }

    /**
     * THEATER and TOURNAMENT have no case here and get 0.
     */
    public static int getDivider(PartyType type) {
        return switch (type) {
            case CARNIVAL -> 1000;
            case FAIR -> 3000;
            case FEAST -> 10000;
            default -> 0;
        };
    }

    public static int getDays(PartyType type) {
        return switch (type) {
            case TOURNAMENT, CARNIVAL -> 10;
            case THEATER -> 15;
            case FAIR -> 5;
            case FEAST -> 1;
            default -> 0;
        };
    }

    /**
     * Picks a random value within a per-type range via RandomHelper; for a type not listed, both
     * bounds stay at 0. Once DIPLOMACY_FOUR_BIG_FEAST research is finished, the value grows by a
     * fifth, e.g. a theater roll of 50 becomes 60.
     */
    public static double calculateRatingGrowth(PartyType type) {
        double from = 0, to = 0;
        switch (type) {
            case CARNIVAL:
                from = 1.5;
                to = 7;
                break;
            case FAIR:
            case TOURNAMENT:
                from = 2;
                to = 10;
                break;
            case FEAST:
                to = 6;
                from = 1;
                break;
            case THEATER:
                from = 25;
                to = 100;
                break;
        }
        double value = RandomHelper.randomBetween(from, to);
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_FOUR_BIG_FEAST)) {
            value *= 1.2;
        }
        return value;
    }
}
