/*
 * Adds nothing to Message but a no-argument constructor, so all its state and behaviour are
 * inherited.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

public class WarningRatingMessage extends Message {

    public WarningRatingMessage() {
    }
}
