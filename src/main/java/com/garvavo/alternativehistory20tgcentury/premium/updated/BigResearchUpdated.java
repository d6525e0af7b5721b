/*
 * Single-method callback contract that hands implementers a BigResearchType value.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;

public interface BigResearchUpdated {
    void bigResearchUpdated(BigResearchType researchType);
}
