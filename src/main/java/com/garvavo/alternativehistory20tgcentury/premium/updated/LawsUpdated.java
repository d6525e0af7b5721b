/*
 * No-argument callback contract implementers use to react to law changes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface LawsUpdated {
    void  lawsUpdated();
}
