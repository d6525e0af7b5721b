package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;

/**
 * Implement in fragments for invasion's updates
 */
public interface InvasionFinishUpdated {

    /**
     * Receives the invasion that just finished.
     */
    void onInvasionFinishUpdated(Invasion finishedInvasion);

}
