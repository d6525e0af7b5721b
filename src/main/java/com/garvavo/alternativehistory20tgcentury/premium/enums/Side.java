/*
 * The two sides something can belong to: player or bot.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum Side {
    PLAYER,
    BOT
}
