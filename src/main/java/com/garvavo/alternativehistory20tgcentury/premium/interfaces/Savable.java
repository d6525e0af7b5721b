/*
 * Type accepted by DatabaseRepository.update; each implementer supplies its own update string.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

public interface Savable {

    String getUpdateString();
}
