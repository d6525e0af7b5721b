/*
 * Lists bandit kinds: two pirate variants, a pirate fraternity and robbers.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum BanditType {
    PIRATES_NEAR,
    PIRATES_FAR,
    PIRATE_FRATERNITY,
    ROBBERS;
}
