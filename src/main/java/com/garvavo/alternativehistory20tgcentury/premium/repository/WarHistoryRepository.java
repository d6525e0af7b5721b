/*
 * Records wars as rows of WARS_HISTORY holding an invader id, a target id and a date string.
 * listAll reads all rows back into WarHistory objects and save inserts one row through
 * createInsertStatement and DatabaseHelper.save. delete removes rows by date, and dropTable clears
 * the table.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.WarHistory;

import java.util.ArrayList;
import java.util.List;

public class WarHistoryRepository extends DatabaseRepositoryImpl {

    /**
     * Deletes every row whose DATE text equals date exactly, so several wars saved under the same
     * date are removed together. The statement is bound here and passed to DatabaseHelper.delete
     * rather than to the id-based helper.
     */
    public void delete(String date) {
        String sql = "DELETE FROM WARS_HISTORY WHERE DATE = ?";
        SQLiteStatement sqLiteStatement = getDb().compileStatement(sql);
        sqLiteStatement.bindString(1, date);
        DatabaseHelper.delete(sqLiteStatement);
    }

    @Override
    public List<WarHistory> listAll() {
        // Returns null when no cursor is available and an empty list for an empty table.
        List<WarHistory> warHistories = new ArrayList<>();
        String query = "SELECT * FROM WARS_HISTORY";
        Cursor cursor = getCursor(query, null);
        if (cursor == null) return null;
        int invaderIdIndex = cursor.getColumnIndex("INVADER_ID");
        int targetIdIndex = cursor.getColumnIndex("TARGET_ID");
        int dateIndex = cursor.getColumnIndex("DATE");
        while (cursor.moveToNext()) {
            WarHistory warHistory = new WarHistory();
            warHistory.setInvaderId(cursor.getInt(invaderIdIndex));
            warHistory.setTargetId(cursor.getInt(targetIdIndex));
            warHistory.setDate(cursor.getString(dateIndex));
            warHistories.add(warHistory);
        }

        closeCursor(cursor);
        return warHistories;
    }

    public void save(WarHistory warHistory) {
        if (warHistory == null) return;

        SQLiteStatement sqLiteStatement = createInsertStatement(warHistory);
        DatabaseHelper.save(sqLiteStatement);
    }

    public SQLiteStatement createInsertStatement(WarHistory warHistory) {
        String sql = "INSERT INTO WARS_HISTORY (INVADER_ID,TARGET_ID,DATE) VALUES (?1, ?2, ?3)";
        SQLiteStatement sqLiteStatement = getDb().compileStatement(sql);
        // Each value goes through String.valueOf, so a null date would be stored as the text
        // "null". listAll and delete then see that text as it is.
        sqLiteStatement.bindAllArgsAsStrings(new String[]{String.valueOf(warHistory.getInvaderId()),
                String.valueOf(warHistory.getTargetId()),
                String.valueOf(warHistory.getDate())
        });
        return sqLiteStatement;
    }

    /**
     * Deletes all war history rows; the table stays.
     */
    @Override
    public void dropTable() {
        SQLiteStatement sqLiteStatement = createDropStatement();
        sqLiteStatement.execute();
    }

    public SQLiteStatement createDropStatement() {
        String sql = "DELETE FROM WARS_HISTORY";
        return getDb().compileStatement(sql);
    }

}
