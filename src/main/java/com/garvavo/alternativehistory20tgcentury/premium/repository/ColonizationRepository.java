/*
 * Saves and loads colonization expeditions in the COLONIZATION table, one row per expedition
 * holding its mercenary count, day counters, stage and target colony. save writes a bound INSERT
 * built by createInsertStatement, and listAll rebuilds Colonization objects from every row.
 * deleteInTransaction removes one row by COLONIZATION_ID, and dropTable clears all rows.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ColonizationStage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colonization;

import java.util.ArrayList;
import java.util.List;

public class ColonizationRepository extends DatabaseRepositoryImpl {

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    public void save(Colonization item) {
        // A null colonization is ignored and nothing is written.
        if (item == null) return;
        DatabaseHelper.save(createInsertStatement(item));
    }

    @Override
    public List<Colonization> listAll() {
        List<Colonization> colonizationList = new ArrayList<Colonization>();
        Cursor cursor = getCursor("SELECT * FROM COLONIZATION", null);
        // Returns null, not an empty list, when no cursor was obtained; an empty table yields an
        // empty list.
        if (cursor == null) return null;

        int colonizationIdColumnIndex = cursor.getColumnIndex("COLONIZATION_ID");
        int mercenariesQuantityColumnIndex = cursor.getColumnIndex("MERCENARIES_QUANTITY");
        int daysLeftColumnIndex = cursor.getColumnIndex("DAYS_LEFT");
        int totalDaysColumnIndex = cursor.getColumnIndex("TOTAL_DAYS");
        int stageColumnIndex = cursor.getColumnIndex("STAGE");
        int targetColonyIdColumnIndex = cursor.getColumnIndex("TARGET_COLONY_ID");

        while (cursor.moveToNext()) {
            Colonization colonization = new Colonization();
            colonization.setColonizationId(cursor.getInt(colonizationIdColumnIndex));
            // The mercenary count is read as a long, so values beyond the int range survive the
            // reload.
            colonization.setMercenariesQuantity(cursor.getLong(mercenariesQuantityColumnIndex));
            colonization.setDaysLeft(cursor.getInt(daysLeftColumnIndex));
            colonization.setTotalDays(cursor.getInt(totalDaysColumnIndex));
            // STAGE must hold a ColonizationStage constant name, as written by String.valueOf in
            // createInsertStatement; otherwise valueOf throws IllegalArgumentException and the
            // listing fails.
            colonization.setStage(ColonizationStage.valueOf(cursor.getString(stageColumnIndex)));
            colonization.setTargetColonyId(cursor.getInt(targetColonyIdColumnIndex));

            colonizationList.add(colonization);
        }

        closeCursor(cursor);
        return colonizationList;
    }

    /**
     * Returns the statement unexecuted. The six placeholders map in order onto the six listed
     * columns and onto the array bound below, so all three must change together.
     */
    public SQLiteStatement createInsertStatement(Colonization colonization) {
        String query = "INSERT INTO COLONIZATION (COLONIZATION_ID,MERCENARIES_QUANTITY,DAYS_LEFT," +
                "TOTAL_DAYS,STAGE,TARGET_COLONY_ID ) VALUES (?1, ?2, ?3, ?4, ?5, ?6)";
        SQLiteStatement insertStmt = getDb().compileStatement(query);
        insertStmt.bindAllArgsAsStrings(
            new String[]{String.valueOf(colonization.getColonizationId()),
                String.valueOf(colonization.getMercenariesQuantity()),
                String.valueOf(colonization.getDaysLeft()),
                String.valueOf(colonization.getTotalDays()),
                String.valueOf(colonization.getStage()),
                String.valueOf(colonization.getTargetColonyId())}
        );

        return insertStmt;
    }

    @Override
    public void deleteInTransaction (Object item) {
        deleteInTransactionById("DELETE FROM COLONIZATION WHERE COLONIZATION_ID = ?", ((Colonization) item).getColonizationId());
    }

    /**
     * Deletes every row but keeps the table; a new statement is compiled on each call.
     */
    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM COLONIZATION";
        SQLiteStatement deleteStatement = getDb().compileStatement(query);
        return deleteStatement;
    }
}
