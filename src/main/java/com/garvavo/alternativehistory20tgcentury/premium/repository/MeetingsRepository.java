/*
 * Maps Meeting objects to rows of MEETINGS and back. The insert binds twelve columns by position.
 * TYPE, STATE and RESOURCE_TYPE go in as text through bindText, which writes SQL NULL for a null
 * value. listAll rebuilds each Meeting, turning TYPE back through MeetingsType.fromString and
 * STATE through MeetingStateType.valueOf, so the stored text must be something those accept.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingStateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the meetings in MEETINGS, one row per meeting, keyed by MEETING_ID.
 */
public class MeetingsRepository extends DatabaseRepositoryImpl {

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MEETINGS");
    }

    public SQLiteStatement createInsertStatement(Meeting meeting) {
        // Placeholders ?1 to ?12 follow the column list, and the bind calls below must keep the
        // same numbers or values land in the wrong columns.
        SQLiteStatement statement = getDb().compileStatement("INSERT INTO MEETINGS " +
                "(MEETING_ID, COUNTRY_ID, TYPE, DAYS_TO_VOTE, ACCEPTED, PLAYER_AGREED, DAYS_FOR_HISTORY, " +
                "TOTAL_DAYS, DAYS_TO_EXPIRE, STATE, TARGET_COUNTRY_ID, RESOURCE_TYPE) " +
                "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)");
        statement.bindLong(1, meeting.getMeetingId());
        statement.bindLong(2, meeting.getCountryId());
        bindText(statement, 3, meeting.getType());
        statement.bindLong(4, meeting.getDaysToVote());
        // accepted is stored as 1 or 0 and read back as true only for 1. PLAYER_AGREED is already
        // an int and is stored as it is.
        statement.bindLong(5, meeting.isAccepted() ? 1 : 0);
        statement.bindLong(6, meeting.getPlayerAgreed());
        statement.bindLong(7, meeting.getDaysForHistory());
        statement.bindLong(8, meeting.getTotalDays());
        statement.bindLong(9, meeting.getDaysToExpire());
        bindText(statement, 10, meeting.getState());
        statement.bindLong(11, meeting.getTargetCountryId());
        bindText(statement, 12, meeting.getResourceType());
        return statement;
    }

    /**
     * Stores value.toString(), so an enum is saved as its toString text. bindString does not
     * accept null, which is why null is bound as SQL NULL instead.
     */
    private static void bindText(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value.toString());
        }
    }

    public void save(Meeting meeting) {
        // The compiled statement is handed to DatabaseHelper.save rather than executed here.
        DatabaseHelper.save(createInsertStatement(meeting));
    }

    @Override
    public void delete(int meetingId) {
        // The argument is matched against MEETING_ID, the meeting's own key, not a separate row
        // id.
        deleteInTransactionById("DELETE FROM MEETINGS WHERE MEETING_ID = ?", meetingId);
    }

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    /**
     * Returns null when the table is empty.
     */
    @Override
    public List<Meeting> listAll() {
        Cursor cursor = getCursor("SELECT * FROM MEETINGS", null);
        if (cursor == null) {
            return null;
        }
        List<Meeting> meetings = new ArrayList<>();
        final int colMeetingId = cursor.getColumnIndex("MEETING_ID");
        final int colCountryId = cursor.getColumnIndex("COUNTRY_ID");
        final int colType = cursor.getColumnIndex("TYPE");
        final int colDaysToVote = cursor.getColumnIndex("DAYS_TO_VOTE");
        final int colAccepted = cursor.getColumnIndex("ACCEPTED");
        final int colPlayerAgreed = cursor.getColumnIndex("PLAYER_AGREED");
        final int colDaysForHistory = cursor.getColumnIndex("DAYS_FOR_HISTORY");
        final int colTotalDays = cursor.getColumnIndex("TOTAL_DAYS");
        final int colDaysToExpire = cursor.getColumnIndex("DAYS_TO_EXPIRE");
        final int colState = cursor.getColumnIndex("STATE");
        final int colTargetCountryId = cursor.getColumnIndex("TARGET_COUNTRY_ID");
        final int colResourceType = cursor.getColumnIndex("RESOURCE_TYPE");
        while (cursor.moveToNext()) {
            Meeting meeting = new Meeting();
            meeting.setMeetingId(cursor.getInt(colMeetingId));
            meeting.setCountryId(cursor.getInt(colCountryId));
            meeting.setType(MeetingsType.fromString(cursor.getString(colType)));
            meeting.setDaysToVote(cursor.getInt(colDaysToVote));
            meeting.setAccepted(cursor.getInt(colAccepted) == 1);
            meeting.setPlayerAgreed(cursor.getInt(colPlayerAgreed));
            meeting.setDaysForHistory(cursor.getInt(colDaysForHistory));
            meeting.setTotalDays(cursor.getInt(colTotalDays));
            meeting.setDaysToExpire(cursor.getInt(colDaysToExpire));
            // valueOf throws IllegalArgumentException for text that is not a constant name and
            // NullPointerException for a NULL STATE, and either one ends the whole listing.
            meeting.setState(MeetingStateType.valueOf(cursor.getString(colState)));
            meeting.setTargetCountryId(cursor.getInt(colTargetCountryId));
            // RESOURCE_TYPE comes back as plain text, or null when the column is NULL.
            meeting.setResourceType(cursor.getString(colResourceType));
            meetings.add(meeting);
        }
        closeCursor(cursor);
        return meetings;
    }
}
