/*
 * Mission callbacks: an interface refresh carrying an upgrade flag, and an experience refresh.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface MissionsUpdated {

    void updateInterface(boolean upgrade);

    void updateExperience();

}
