/*
 * Callback run when the country name inside a message is tapped.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

public interface ClickCountryMessage {
    void click();
}
