/*
 * Maps rows of the COLONY table to Colony objects and back. listAll reads every row through a
 * cursor whose transaction the base class opens and closes. createInsertStatement builds an insert
 * that is bound but not run, and save hands it to DatabaseHelper. The delete and drop methods
 * remove one row by COLONY_ID or empty the table. Two states are stored as sentinel values, -1 for
 * no colonizer and an empty string for no date, so reading and writing must agree on them.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ColonyRepository extends DatabaseRepositoryImpl {

    @Override
    public List<Colony> listAll() {
        List<Colony> list = new ArrayList<>();
        Cursor mCursor = getCursor("SELECT * FROM COLONY", null);
        // getCursor returns null for an empty table and has already ended its transaction by then,
        // so callers get null here rather than an empty list.
        if (mCursor == null) {
            return null;
        }
        int columnIndexId = mCursor.getColumnIndex("COLONY_ID");
        int columnIndexArea = mCursor.getColumnIndex("AREA");
        int columnIndexPopulation = mCursor.getColumnIndex("POPULATION");
        int columnIndexIsColonizedById = mCursor.getColumnIndex("COLONIZED_BY_ID");
        int columnIndexReligionType = mCursor.getColumnIndex("RELIGION_TYPE");
        int columnIndexName = mCursor.getColumnIndex("NAME");
        int columnIndexColonizationDate = mCursor.getColumnIndex("COLONIZATION_DATE");

        while (mCursor.moveToNext()) {
            Colony colony = new Colony();
            colony.setId(mCursor.getInt(columnIndexId));
            colony.setArea(mCursor.getInt(columnIndexArea));
            colony.setPopulation(mCursor.getInt(columnIndexPopulation));
            // The colonized flag is derived rather than stored: COLONIZED_BY_ID -1 gives false,
            // and any other value, such as 4, gives true with colonizer 4.
            colony.setColonized(mCursor.getInt(columnIndexIsColonizedById) != -1);
            colony.setColonizedBy(mCursor.getInt(columnIndexIsColonizedById));
            colony.setReligionType(ReligionType.fromString(mCursor.getString(columnIndexReligionType)));
            String date = mCursor.getString(columnIndexColonizationDate);
            // An empty string marks a colony with no colonization date; createInsertStatement
            // writes exactly that for a null date, so a null date survives a save and reload.
            if (date.equals("")) {
                colony.setDateColonized(null);
            } else {
                colony.setDateColonized(DateFormatHelper.parseDateCountryUpdate(date));
            }
            colony.setNameLocal(mCursor.getString(columnIndexName).replace("*", "'"));

            list.add(colony);
        }

        // Ends the transaction that getCursor opened; it has to run after every row is read.
        closeCursor(mCursor);
        return list;
    }

    public void save(Colony colony) {
        if (colony == null) return;
        DatabaseHelper.save(createInsertStatement(colony));
    }

    public SQLiteStatement createInsertStatement(Colony colony) {
        Date dateColonized = colony.getDateColonized();
        SQLiteStatement statement = getDb().compileStatement("INSERT INTO COLONY (" +
                "COLONY_ID" +
                ",AREA" +
                ",POPULATION" +
                ",COLONIZED_BY_ID" +
                ",RELIGION_TYPE" +
                ",NAME" +
                ",COLONIZATION_DATE " +
                ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)");

        // The order must match the column list and placeholders ?1 to ?7 above; every value,
        // numbers included, is bound as text.
        String[] updateArgs = new String[]{
                String.valueOf(colony.getId()),
                String.valueOf(colony.getArea()),
                String.valueOf(colony.getPopulation()),
                String.valueOf(colony.getColonizedById()),
                String.valueOf(colony.getReligionType()),
                colony.getNameLocal(),
                dateColonized == null ? "" :
                        DateFormatHelper.formatDateCountryUpdate(colony.getDateColonized())
        };

        statement.bindAllArgsAsStrings(updateArgs);

        return statement;
    }

    public SQLiteStatement createDropStatement() {
        // DELETE without a WHERE clause removes every row but keeps the table and its schema.
        return getDb().compileStatement("DELETE FROM COLONY");
    }

    @Override
    public void deleteInTransaction(Object object) {
        // Deletes by the colony's id; any argument that is not a Colony makes the cast throw
        // ClassCastException.
        deleteInTransactionById("DELETE FROM COLONY WHERE COLONY_ID = ?", ((Colony) object).getId());
    }

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

}
