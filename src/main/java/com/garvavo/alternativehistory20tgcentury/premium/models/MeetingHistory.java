/*
 * One country's vote record for a meeting, built empty or from a MeetingHistoryDecoder, together
 * with the SQL UPDATE for the MEETINGS_HISTORY table.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class MeetingHistory extends MeetingHistoryDecoder implements Savable {

    public MeetingHistory() {
    }

    public MeetingHistory(MeetingHistoryDecoder meetingHistoryDecoder) {
        super(meetingHistoryDecoder);
    }

    /**
     * Rows are matched on the meetingId and countryId pair rather than id; agreed is written as 1
     * or 0.
     */
    public String getUpdateString() {
        return String.format(
            Locale.US,
            "UPDATE MEETINGS_HISTORY SET  AGREED = %d, ATTITUDE = %d, VOTES = %d WHERE MEETING_ID = %d AND COUNTRY_ID = %d",
            (agreed ? 1 : 0),
            attitude,
            votes,
            meetingId,
            countryId
        );
    }
}
