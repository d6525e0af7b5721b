/*
 * Maps MeetingHistory objects to and from rows of MEETINGS_HISTORY, using compiled SQLite
 * statements and cursors from DatabaseRepositoryImpl. The insert binds five columns in a fixed
 * order and leaves ID out, so the row id that executeInsert reports is what save hands back. Rows
 * go away one at a time by that ID, for a whole meeting by MEETING_ID (both through
 * deleteInTransactionById), or all at once through dropTable.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.MeetingHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores each country's vote on a meeting in MEETINGS_HISTORY, one row per meeting and country.
 */
public class MeetingsHistoryRepository extends DatabaseRepositoryImpl {

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MEETINGS_HISTORY");
    }

    public SQLiteStatement createInsertStatement(MeetingHistory meetingHistory) {
        SQLiteStatement statement = getDb().compileStatement("INSERT INTO MEETINGS_HISTORY " +
                "(MEETING_ID, COUNTRY_ID, AGREED, ATTITUDE, VOTES) VALUES (?1, ?2, ?3, ?4, ?5)");
        statement.bindLong(1, meetingHistory.getMeetingId());
        statement.bindLong(2, meetingHistory.getCountryId());
        // The boolean is stored as 1 or 0, and listAll turns it back into true only for exactly 1.
        statement.bindLong(3, meetingHistory.isAgreed() ? 1 : 0);
        statement.bindLong(4, meetingHistory.getAttitude());
        statement.bindLong(5, meetingHistory.getVotes());
        return statement;
    }

    /**
     * Inserts the row at once, so its row id can be returned for the later delete by id.
     */
    public int save(MeetingHistory meetingHistory) {
        // executeInsert gives the row id as a long, or -1 when the insert fails. The cast keeps
        // only the low 32 bits, so an id past Integer.MAX_VALUE would wrap.
        return (int) createInsertStatement(meetingHistory).executeInsert();
    }

    @Override
    public void delete(int id) {
        deleteInTransactionById("DELETE FROM MEETINGS_HISTORY WHERE ID = ?", id);
    }

    public void deleteByMeetingId(int meetingId) {
        // Clears every country's vote on one meeting; for example, deleteByMeetingId(7) deletes
        // all rows whose MEETING_ID is 7.
        deleteInTransactionById("DELETE FROM MEETINGS_HISTORY WHERE MEETING_ID = ?", meetingId);
    }

    @Override
    public void dropTable() {
        // A DELETE with no WHERE clause removes every row but keeps the table and its schema.
        createDropStatement().execute();
    }

    /**
     * Returns null when the table is empty.
     */
    @Override
    public List<MeetingHistory> listAll() {
        Cursor cursor = getCursor("SELECT * FROM MEETINGS_HISTORY", null);
        if (cursor == null) {
            return null;
        }
        List<MeetingHistory> list = new ArrayList<>();
        // Column indexes are looked up once by name before the loop, so the column order that
        // SELECT * returns does not matter.
        final int colId = cursor.getColumnIndex("ID");
        final int colMeetingId = cursor.getColumnIndex("MEETING_ID");
        final int colCountryId = cursor.getColumnIndex("COUNTRY_ID");
        final int colAgreed = cursor.getColumnIndex("AGREED");
        final int colAttitude = cursor.getColumnIndex("ATTITUDE");
        final int colVotes = cursor.getColumnIndex("VOTES");
        while (cursor.moveToNext()) {
            MeetingHistory meetingHistory = new MeetingHistory();
            meetingHistory.setId(cursor.getInt(colId));
            meetingHistory.setMeetingId(cursor.getInt(colMeetingId));
            meetingHistory.setCountryId(cursor.getInt(colCountryId));
            meetingHistory.setAgreed(cursor.getInt(colAgreed) == 1);
            meetingHistory.setAttitude(cursor.getInt(colAttitude));
            meetingHistory.setVotes(cursor.getInt(colVotes));
            list.add(meetingHistory);
        }
        closeCursor(cursor);
        return list;
    }
}
