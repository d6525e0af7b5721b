/*
 * No-argument callback contract signalling that highscore data has loaded.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface OnHighscoreLoadedListener {

    void highscoreLoaded();
}
