/*
 * Lets tutorial screens disable or enable the back button, or restart.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

public interface TutorialViewControl {

    void disableBackButton();

    void enableBackButton();

    void restart();
}
