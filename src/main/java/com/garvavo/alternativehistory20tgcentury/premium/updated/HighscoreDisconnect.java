/*
 * Single-method callback contract for reacting to a highscore disconnect event.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface HighscoreDisconnect {

    void highscoreDisconnect();

}
