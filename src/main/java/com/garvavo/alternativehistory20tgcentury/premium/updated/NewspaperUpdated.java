/*
 * No-argument callback contract for reacting when newspaper content changes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface NewspaperUpdated {

    void onNewspaperUpdated();
}
