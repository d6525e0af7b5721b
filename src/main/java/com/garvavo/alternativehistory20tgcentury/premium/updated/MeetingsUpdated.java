/*
 * No-argument callback contract for reacting when meetings data changes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface MeetingsUpdated {
    void onMeetingsUpdated();
}
