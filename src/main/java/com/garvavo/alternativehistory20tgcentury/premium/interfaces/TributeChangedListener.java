/*
 * Callback for a tribute change in a province for a population segment; it returns a boolean.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;

public interface TributeChangedListener {

    boolean tributeChanged(int province, PopulationSegmentType type);
}
