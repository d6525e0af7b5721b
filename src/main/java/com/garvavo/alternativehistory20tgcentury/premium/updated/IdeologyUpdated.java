/*
 * No-argument callback contract; implementers refresh whatever depends on ideology.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface IdeologyUpdated {
    // playerCountry ideology updates
    void ideologyUpdated();
}
