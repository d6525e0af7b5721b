/*
 * Returns a fixed cost per ideology: 1,000,000 for SOCIALISM and CONSERVATISM, 2,000,000 for
 * CAPITALISM, 500,000 for NATIONALISM, -600 for LIBERALISM and 0 for any type not listed.
 */
package com.garvavo.alternativehistory20tgcentury.premium.factories;

import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;

public class IdeologyFactory {

    public static long getIdeologyCost(IdeologyType ideologyType) {

        switch (ideologyType) {
            case SOCIALISM:
            case CONSERVATISM:
                return 1000000;
            case CAPITALISM:
                return 2000000;
            case NATIONALISM:
                return 500000;
            case LIBERALISM:
                return -600;
            default:
                return 0;
        }
    }
}
