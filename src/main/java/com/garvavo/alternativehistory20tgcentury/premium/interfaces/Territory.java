/*
 * Minimal territory contract: an integer id and a translated name.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

public interface Territory {

    int getId();

    String getNameTrans();
}
