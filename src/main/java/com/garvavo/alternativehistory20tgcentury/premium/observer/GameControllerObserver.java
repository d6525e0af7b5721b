/*
 * Callback interface whose single method receives the current game Date on a day-change event.
 */
package com.garvavo.alternativehistory20tgcentury.premium.observer;

import java.util.Date;

public interface GameControllerObserver {

    void dayChangedEvent(Date currentDate);
}
