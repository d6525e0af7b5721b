/*
 * Stores the three research levels (food, fossil and military) in RESEARCH and reads them back.
 * save appends a row through DatabaseHelper, dropTable clears the table, and load builds a
 * Research from the first row the cursor returns.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.Research;

public class ResearchRepository extends DatabaseRepositoryImpl<Research> {

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM RESEARCH");
    }

    public SQLiteStatement createInsertStatement(Research object) {
        // There is no id column or replace clause, so clearing the table before saving keeps load
        // reading the current levels.
        final SQLiteStatement statement = getDb().compileStatement("INSERT INTO RESEARCH (FOOD,FOSSIL,MILITARY ) VALUES (?1, ?2, ?3)");
        statement.bindAllArgsAsStrings(new String[] {
                String.valueOf(object.getFoodLevel()),
                String.valueOf(object.getFossilLevel()),
                String.valueOf(object.getMilitaryLevel())
        });
        return statement;
    }

    @Override
    public void dropTable() {
        final SQLiteStatement dropStatement = createDropStatement();
        dropStatement.execute();
    }

    /**
     * Only the first row is used, and any further rows are ignored.
     */
    public Research load() {
        final Cursor cursor = getCursor("SELECT * FROM RESEARCH", null);
        if (cursor == null) {
            return null;
        }
        final int FOOD_INDEX = cursor.getColumnIndex("FOOD");
        final int FOSSIL_INDEX = cursor.getColumnIndex("FOSSIL");
        final int MILITARY_INDEX = cursor.getColumnIndex("MILITARY");
        // The cursor is advanced once onto the first row. With an empty table, the reads below
        // have no row to read from.
        cursor.moveToNext();
        final Research object = new Research();

        object.setFoodLevel(cursor.getInt(FOOD_INDEX));
        object.setFossilLevel(cursor.getInt(FOSSIL_INDEX));
        object.setMilitaryLevel(cursor.getInt(MILITARY_INDEX));

        // The cursor is closed only after all three levels have been copied onto the new object.
        closeCursor(cursor);
        return object;
    }

    /**
     * A null Research is ignored, and nothing is written.
     */
    public void save(Research object) {
        if (object == null) {
            return;
        }
        DatabaseHelper.save(createInsertStatement(object));
    }
}
