/*
 * Message subclass adding nothing, so all its behaviour comes from Message.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

public class AttackMessage extends Message {

}
