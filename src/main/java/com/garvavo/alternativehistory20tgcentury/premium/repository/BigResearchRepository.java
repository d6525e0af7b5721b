/*
 * Stores how many research days belong to each big research type in the BIG_RESEARCH table and
 * loads them back as a map keyed by type. save writes one row through a bound INSERT, and
 * dropTable clears every row with a DELETE.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;

import java.util.HashMap;

public class BigResearchRepository extends DatabaseRepositoryImpl {

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    public void save(BigResearchType researchType, Integer days) {
        // Both arguments must be non-null; otherwise nothing is saved and the call returns
        // quietly.
        if (researchType == null || days == null) return;
        DatabaseHelper.save(createInsertStatement(researchType, days));
    }

    public HashMap<BigResearchType, Integer> listAllHashMap() {

        Cursor cursor = getCursor("SELECT * FROM " + "BIG_RESEARCH", null);
        // Returns null, not an empty map, when no cursor was obtained; an empty table gives an
        // empty map.
        if (cursor == null) return null;

        HashMap<BigResearchType, Integer> bigResearchHashMap = new HashMap<>();

        int bigResearchTypeColumnIndex = cursor.getColumnIndex("BIG_RESEARCH_TYPE");
        int daysLeftColumnIndex = cursor.getColumnIndex("DAYS_RESEARCH");

        while (cursor.moveToNext()) {

            // Rows with the same type collapse into one map entry, and the row read last wins.
            BigResearchType type = BigResearchType.fromString(cursor.getString(bigResearchTypeColumnIndex));
            bigResearchHashMap.put(type, cursor.getInt(daysLeftColumnIndex));
        }

        closeCursor(cursor);
        return bigResearchHashMap;
    }

    /**
     * The type is stored as String.valueOf(researchType), which is the text that fromString must
     * accept when the rows are read back. The day count is bound as text as well.
     */
    public SQLiteStatement createInsertStatement(BigResearchType researchType, Integer daysResearch) {
        String query = "INSERT INTO BIG_RESEARCH (BIG_RESEARCH_TYPE,DAYS_RESEARCH ) VALUES (?1, ?2)";
        SQLiteStatement insertStmt = getDb().compileStatement(query);
        insertStmt.bindAllArgsAsStrings(
            new String[]{String.valueOf(researchType),
                String.valueOf(daysResearch)}
        );

        return insertStmt;
    }

    /**
     * Removes all rows but keeps the table; a new statement is compiled on each call.
     */
    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM " + "BIG_RESEARCH";
        SQLiteStatement deleteStatement = getDb().compileStatement(query);
        return deleteStatement;
    }
}
