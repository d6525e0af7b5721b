/*
 * Lists big research branches, with NOTHING_GDX for none.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

public enum BigResearchGdxType {
    ECONOMY_GDX,
    MILITARY_GDX,
    DIPLOMACY_GDX,
    COLONIZATION_GDX,
    NOTHING_GDX
}
