/*
 * Records and shows the outcome of a Meeting. The Meeting constructor copies the meeting's country
 * id, meeting id and type, stamps the current game date, and turns isAccepted into AGREED or
 * DISAGREED. manageLayout then picks the accepted or rejected title from decision and shows the
 * meeting type's label in infoMessage.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class MeetingResultMessage extends Message {

    /**
     * Leaves every field at the Message defaults, for callers that fill them afterward.
     */
    public MeetingResultMessage() { }

    public MeetingResultMessage(Meeting meeting) {
        this.category = MessageCategory.COMMON;
        this.type = MessageType.MEETING_RESULT;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = meeting.getCountryId();
        // Stores the player's country name, while countryId comes from the meeting.
        this.countryName = PlayerCountry.getInstance().getName();
        this.decision = meeting.isAccepted() ? DecisionType.AGREED : DecisionType.DISAGREED;
        this.meetingId = meeting.getMeetingId();
        this.meetingType = meeting.getType();
    }

    @Override
    public void manageLayout(LinearLayout container, MessagesAdapter adapter) {
        final OpenSansTextView infoTitle = container.findViewById(R.id.infoTitle);
        // Only AGREED gets the accepted title; any other decision, including one never set, shows
        // the rejected title.
        infoTitle.setText(decision == DecisionType.AGREED ? R.string.meetings_info_event_accepted : R.string.meetings_info_event_rejected);

        final OpenSansTextView infoMessage = container.findViewById(R.id.infoMessage);
        // getMeetingType yields a string resource id, so setText(int) resolves it to the localized
        // label.
        infoMessage.setText(StringsFactory.getMeetingType(meetingType));
    }
}
