/*
 * Callback taking the big research type whose daily progress has advanced.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;

public interface BigResearchDayChange {

    void researchDayChange(BigResearchType researchType);
}
