/*
 * Saves Officer type and rank to the OFFICERS table one row at a time and loads all of them back
 * as an ArrayList. The type is stored as its toString text and restored with OfficerType.valueOf.
 * The text "null" leaves the officer's type unset while its rank is still read.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Officer;

import java.util.ArrayList;

public class OfficersRepository extends DatabaseRepositoryImpl {


    @Override
    public void dropTable() {
        (createDropStatement()).execute();
    }

    public SQLiteStatement createDropStatement(){
        return getDb().compileStatement(
                "DELETE FROM OFFICERS"
        );
    }

    public SQLiteStatement createInsertStatement(final Officer officer){
        SQLiteStatement insertStatement = getDb().compileStatement(
                "INSERT INTO OFFICERS"
                        + " (OFFICER_TYPE,OFFICER_RANK )"
                        + " VALUES (?1, ?2)"
        );
        // Type and rank are bound to ?1 and ?2 in that order.
        String[] args = {officer.getOfficerType().toString(), String.valueOf(officer.getOfficerRank())};
        insertStatement.bindAllArgsAsStrings(args);
        return insertStatement;
    }

    public ArrayList<Officer> loadAll() {
        ArrayList<Officer> result = new ArrayList<>();
        Cursor cursor = getCursor(
                "SELECT * FROM OFFICERS ", null);
        if (cursor == null) {
            // No cursor gives null rather than an empty list.
            return null;
        }
        try {
            final int type = cursor.getColumnIndex("OFFICER_TYPE");
            final int rank = cursor.getColumnIndex("OFFICER_RANK");

            while (cursor.moveToNext()) {
                Officer officer = new Officer();
                String typeColumn = cursor.getString(type);
                int rankColumn = cursor.getInt(rank);
                if (!typeColumn.equals("null")) {
                    officer.setOfficerType(OfficerType.valueOf(typeColumn));
                }
                officer.setOfficerRank(rankColumn);
                result.add(officer);
            }

        } finally {
            // The finally block closes the cursor even if valueOf throws on an unknown type name.
            closeCursor(cursor);
        }

        return result;
    }

    public void save(final Officer officer) {
        if (officer == null) {
            return;
        }
        // The built insert is executed by DatabaseHelper.save; a null officer returns without
        // writing.
        SQLiteStatement insertStatement = createInsertStatement(officer);
        DatabaseHelper.save(insertStatement);
    }
}
