/*
 * No-argument callback contract for reacting to military action changes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface MilitaryActionsUpdated {
    void militaryActionsUpdated();
}
