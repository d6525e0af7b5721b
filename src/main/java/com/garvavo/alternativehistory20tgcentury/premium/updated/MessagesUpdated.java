/*
 * Message-list callbacks: additions arrive as a list, updates as one Message, deletions by
 * position, plus checked-state changes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;

import java.util.List;

public interface MessagesUpdated {
    void messageAdded(List<Message> messages);

    void messageUpdated(Message message);

    void messageDeleted(int pos);

    void checkedChanged();
}
