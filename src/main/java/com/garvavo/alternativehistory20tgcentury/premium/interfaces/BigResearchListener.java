/*
 * Callback taking the big research type that has just been completed.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;

public interface BigResearchListener {

    void researchComplete(BigResearchType researchType);
}
