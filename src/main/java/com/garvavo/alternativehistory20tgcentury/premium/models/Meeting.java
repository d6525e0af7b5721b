/*
 * Describes one diplomatic meeting between a country and a target country, with a type, a state,
 * and day counters for voting, expiry and keeping it in history, and renders its changing parts as
 * an SQL UPDATE on the MEETINGS table. All fields are set through plain setters after the empty
 * constructor, with no checks on ranges or order.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingStateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Meeting implements Savable {

    private int meetingId;
    private int countryId;
    private int targetCountryId;
    /**
     * Stored as free text; it is not part of the update statement.
     */
    private String resourceType;
    private int daysToVote;
    private int daysToExpire;
    private int daysForHistory;
    private int totalDays;
    private boolean accepted;
    /**
     * Kept as an int and written as-is, unlike accepted, which is converted from a boolean.
     */
    private int playerAgreed;
    private MeetingsType type;
    private MeetingStateType state;

    public Meeting() {
    }

    public int getCountryId() {
        return countryId;
    }

    public int getDaysForHistory() {
        return daysForHistory;
    }

    public int getDaysToExpire() {
        return daysToExpire;
    }

    public int getDaysToVote() {
        return daysToVote;
    }

    public int getMeetingId() {
        return meetingId;
    }

    public int getPlayerAgreed() {
        return playerAgreed;
    }

    public String getResourceType() {
        return resourceType;
    }

    public MeetingStateType getState() {
        return state;
    }

    public int getTargetCountryId() {
        return targetCountryId;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public MeetingsType getType() {
        return type;
    }

    /**
     * Only the three day counters, accepted as 1 or 0, playerAgreed and the state's toString in
     * quotes are written, keyed by meetingId; countryId, targetCountryId, type, resourceType and
     * totalDays keep whatever the table already holds.
     */
    public String getUpdateString() {
        return String.format(
            Locale.US,
            "UPDATE MEETINGS SET  DAYS_TO_VOTE = %d, ACCEPTED = %d, PLAYER_AGREED = %d, DAYS_FOR_HISTORY = %d, DAYS_TO_EXPIRE = %d, STATE = '%s' WHERE MEETING_ID = %d",
            daysToVote,
            (accepted ? 1 : 0),
            playerAgreed,
            daysForHistory,
            daysToExpire,
            state,
            meetingId
        );
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setDaysForHistory(int daysForHistory) {
        this.daysForHistory = daysForHistory;
    }

    public void setDaysToExpire(int daysToExpire) {
        this.daysToExpire = daysToExpire;
    }

    public void setDaysToVote(int daysToVote) {
        this.daysToVote = daysToVote;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public void setPlayerAgreed(int playerAgreed) {
        this.playerAgreed = playerAgreed;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setState(MeetingStateType state) {
        this.state = state;
    }

    public void setTargetCountryId(int targetCountryId) {
        this.targetCountryId = targetCountryId;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public void setType(MeetingsType type) {
        this.type = type;
    }
}
