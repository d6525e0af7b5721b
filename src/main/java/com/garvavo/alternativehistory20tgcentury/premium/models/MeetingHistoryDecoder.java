/*
 * Plain holder of one meeting vote row: row id, meeting, country, agreement, attitude and vote
 * count. Its fields are protected so that MeetingHistory can read them directly when it builds its
 * update statement, and the copy constructor lets a decoded row become a savable MeetingHistory.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

public class MeetingHistoryDecoder {

    protected int id;
    protected int meetingId;
    protected int countryId;
    protected boolean agreed;
    protected int attitude;
    protected int votes;

    public MeetingHistoryDecoder() {
    }

    /**
     * Copies all six fields one by one; they are primitives, so the new object shares no state
     * with the source.
     */
    public MeetingHistoryDecoder(MeetingHistoryDecoder meetingHistoryDecoder) {
        this.id = meetingHistoryDecoder.id;
        this.meetingId = meetingHistoryDecoder.meetingId;
        this.countryId = meetingHistoryDecoder.countryId;
        this.agreed = meetingHistoryDecoder.agreed;
        this.attitude = meetingHistoryDecoder.attitude;
        this.votes = meetingHistoryDecoder.votes;
    }

    public int getAttitude() {
        return attitude;
    }

    public int getCountryId() {
        return countryId;
    }

    public int getId() {
        return id;
    }

    public int getMeetingId() {
        return meetingId;
    }

    public int getVotes() {
        return votes;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public void setAttitude(int attitude) {
        this.attitude = attitude;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }
}
