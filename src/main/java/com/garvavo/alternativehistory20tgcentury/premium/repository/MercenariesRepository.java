/*
 * Maps Mercenaries objects to and from rows of MERCENARIES. All five fields, TYPE included, are
 * bound with bindLong and read back with getInt in the same column order. Rows are removed one
 * object at a time through deleteInTransaction, which keys on MERCENARIES_ID, or all together
 * through dropTable. Inserts are compiled here and handed to DatabaseHelper.save.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.Mercenaries;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the mercenary and insurrection campaigns in MERCENARIES, keyed by MERCENARIES_ID.
 */
public class MercenariesRepository extends DatabaseRepositoryImpl {

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MERCENARIES");
    }

    public SQLiteStatement createInsertStatement(Mercenaries mercenaries) {
        SQLiteStatement statement = getDb().compileStatement("INSERT INTO MERCENARIES " +
                "(MERCENARIES_ID, DAYS_LEFT, TOTAL_DAYS, TARGET_COUNTRY_ID, TYPE) VALUES (?1, ?2, ?3, ?4, ?5)");
        statement.bindLong(1, mercenaries.getMercenariesId());
        statement.bindLong(2, mercenaries.getDaysLeft());
        statement.bindLong(3, mercenaries.getTotalDays());
        statement.bindLong(4, mercenaries.getTargetCountryId());
        // TYPE is a plain int here, not enum text, so no name lookup is needed when reading it
        // back.
        statement.bindLong(5, mercenaries.getType());
        return statement;
    }

    public void save(Mercenaries mercenaries) {
        DatabaseHelper.save(createInsertStatement(mercenaries));
    }

    @Override
    public void deleteInTransaction(Object object) {
        // The cast expects a Mercenaries. Any other object throws ClassCastException before
        // anything is deleted.
        deleteInTransactionById("DELETE FROM MERCENARIES WHERE MERCENARIES_ID = ?",
                ((Mercenaries) object).getMercenariesId());
    }

    @Override
    public void dropTable() {
        // Removes every row and keeps the table itself.
        createDropStatement().execute();
    }

    /**
     * Returns null when the table is empty.
     */
    @Override
    public List<Mercenaries> listAll() {
        Cursor cursor = getCursor("SELECT * FROM MERCENARIES", null);
        if (cursor == null) {
            return null;
        }
        List<Mercenaries> list = new ArrayList<>();
        // MERCENARIES_ID is both the key read into the model and the key that deleteInTransaction
        // matches on.
        final int colId = cursor.getColumnIndex("MERCENARIES_ID");
        final int colDaysLeft = cursor.getColumnIndex("DAYS_LEFT");
        final int colTotalDays = cursor.getColumnIndex("TOTAL_DAYS");
        final int colTarget = cursor.getColumnIndex("TARGET_COUNTRY_ID");
        final int colType = cursor.getColumnIndex("TYPE");
        while (cursor.moveToNext()) {
            Mercenaries mercenaries = new Mercenaries();
            mercenaries.setMercenariesId(cursor.getInt(colId));
            mercenaries.setDaysLeft(cursor.getInt(colDaysLeft));
            mercenaries.setTotalDays(cursor.getInt(colTotalDays));
            mercenaries.setTargetCountryId(cursor.getInt(colTarget));
            mercenaries.setType(cursor.getInt(colType));
            list.add(mercenaries);
        }
        closeCursor(cursor);
        return list;
    }
}
