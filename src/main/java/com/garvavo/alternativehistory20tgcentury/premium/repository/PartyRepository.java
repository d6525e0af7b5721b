/*
 * Maps Party objects to PARTY table rows holding the party type and its days left. Inserts and
 * deletes are compiled here and carried out by DatabaseHelper.save and DatabaseHelper.delete.
 * loadAll rebuilds every row whose type text is not "null", and dropTable empties the table.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.PartyType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Party;

import java.util.ArrayList;

public class PartyRepository extends DatabaseRepositoryImpl {

    @Override
    public void deleteInTransaction(final Object object) {
        // Rows are matched on the TYPE text, so every stored row with this party's type is
        // removed, not just one.
        PartyType id = ((Party) object).getType();
        SQLiteStatement deleteStatement = getDb().compileStatement("DELETE FROM PARTY WHERE TYPE = ?");
        deleteStatement.bindString(1, String.valueOf(id));
        DatabaseHelper.delete(deleteStatement);
    }

    @Override
    public void dropTable() {
        (createDropStatement()).execute();
    }

    public SQLiteStatement createDropStatement(){
        return getDb().compileStatement(
                "DELETE FROM PARTY"
        );
    }

    public SQLiteStatement createInsertStatement(final Party party){
        SQLiteStatement insertStatement = getDb().compileStatement(
                "INSERT INTO PARTY"
                        + " (TYPE,DAYS_LEFT )"
                        + " VALUES (?1, ?2)"
        );
        // The type goes through String.valueOf, so a party with no type is written as "null".
        String[] args = {String.valueOf(party.getType()), String.valueOf(party.getDaysleft())};
        insertStatement.bindAllArgsAsStrings(args);
        return insertStatement;
    }

    public ArrayList<Party> loadAll() {
        ArrayList<Party> result = new ArrayList<>();
        Cursor cursor = getCursor(
                "SELECT * FROM PARTY", null);
        if (cursor == null) {
            return null;
        }
        try {
            final int type = cursor.getColumnIndex("TYPE");
            final int daysLeft = cursor.getColumnIndex("DAYS_LEFT");

            while (cursor.moveToNext()) {
                // A placeholder party is filled in from the row; rows whose type reads "null" are
                // dropped, so the list can be shorter than the table.
                Party party = new Party(null, 0);
                String typeColumn = cursor.getString(type);
                int daysLeftColumn = cursor.getInt(daysLeft);
                if (!typeColumn.equals("null")) {
                    party.setType(PartyType.valueOf(typeColumn));
                    party.setDaysleft(daysLeftColumn);
                    result.add(party);
                }
            }

        } finally {
            // Closed in finally, so an unknown type name thrown by valueOf still releases the
            // cursor.
            closeCursor(cursor);
        }

        return result;
    }

    public void save(final Party party) {
        if (party == null) {
            return;
        }
        SQLiteStatement insertStatement = createInsertStatement(party);
        DatabaseHelper.save(insertStatement);
    }

}
