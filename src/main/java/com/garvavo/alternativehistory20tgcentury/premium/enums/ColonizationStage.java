/*
 * Lists colonization stages, declared from preparation to exploration.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum ColonizationStage {
    PREPARATION,
    ON_WAY,
    EXPLORATION;
}
