/*
 * Persists each country's and colony's religion state in RELIGION and reloads all of it at once.
 * Countries and colonies share the COUNTRY_ID column, with colony ids shifted by 300 on write and
 * shifted back on load. The same shift is applied when deleting, so createInsertStatement,
 * deleteInTransaction and load must agree on the offset.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Religion;

import java.util.ArrayList;
import java.util.List;

public class ReligionRepository extends DatabaseRepositoryImpl<Religion> {

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM RELIGION");
    }

    public SQLiteStatement createInsertStatement(Religion object) {
        // A null current religion is written as the text "null" by String.valueOf, and load checks
        // for exactly that text.
        final SQLiteStatement statement = getDb().compileStatement("INSERT INTO RELIGION (CURRENT_RELIGION,CHANGE_DAYS_LEFT,COUNTRY_ID,IS_COLONY ) VALUES (?1, ?2, ?3, ?4)");
        // Colony ids are stored offset by 300 to keep them apart from country ids
        statement.bindAllArgsAsStrings(new String[] {
                String.valueOf(object.getCurrentReligion()),
                String.valueOf(object.getDaysToReligionChange()),
                object.isColony() ? String.valueOf(object.getCountryId() + 300) : String.valueOf(object.getCountryId()),
                object.isColony() ? "1" : "0"
        });
        return statement;
    }

    @Override
    public void deleteInTransaction(Religion object) {
        final String deleteString = "DELETE FROM RELIGION WHERE COUNTRY_ID = ?";
        // The colony offset must match the one used at insert, or the delete would target the
        // plain country row with the same base id.
        deleteInTransactionById(deleteString, object.isColony() ? object.getCountryId() + 300 : object.getCountryId());
    }

    @Override
    public void dropTable() {
        final SQLiteStatement dropStatement = createDropStatement();
        dropStatement.execute();
    }


    public List<Religion> load() {
        List<Religion> religions = new ArrayList<>();
        // No filter is applied and no parameters are bound; every religion row is returned.
        final Cursor cursor = getCursor("SELECT * FROM RELIGION ", null);
        // A null cursor yields null, and an empty table yields an empty list.
        if (cursor == null) {
            return null;
        }
        final int CURRENT_RELIGION_INDEX = cursor.getColumnIndex("CURRENT_RELIGION");
        final int CHANGE_DAYS_LEFT_INDEX = cursor.getColumnIndex("CHANGE_DAYS_LEFT");
        final int COUNTRY_ID_INDEX = cursor.getColumnIndex("COUNTRY_ID");
        final int IS_COLONY_INDEX = cursor.getColumnIndex("IS_COLONY");
        while (cursor.moveToNext()) {
            Religion religion = new Religion();
            String religionString = cursor.getString(CURRENT_RELIGION_INDEX);
            // The text "null" leaves the current religion unset instead of passing it to
            // fromString.
            if (!religionString.equals("null")) {
                religion.setCurrentReligion(ReligionType.fromString(religionString));
            }
            religion.setDaysToReligionChange(cursor.getInt(CHANGE_DAYS_LEFT_INDEX));
            // IS_COLONY is stored as 1 or 0, and only 1 counts as a colony.
            religion.setColony((cursor.getInt(IS_COLONY_INDEX) == 1 ? true : false));
            // The offset is undone by value, not by the IS_COLONY flag: stored 305 becomes colony
            // id 5, and stored 42 stays 42. A plain country id of 300 or more would also be
            // reduced.
            if (cursor.getInt(COUNTRY_ID_INDEX) < 300) {
                religion.setCountryId(cursor.getInt(COUNTRY_ID_INDEX));
            } else {
                religion.setCountryId(cursor.getInt(COUNTRY_ID_INDEX) -  300);
            }
            religions.add(religion);
        }
        closeCursor(cursor);
        return religions;
    }

    /**
     * A null religion is ignored. Otherwise one plain INSERT row is added per call.
     */
    public void save(Religion object) {
        if (object == null) {
            return;
        }
        DatabaseHelper.save(createInsertStatement(object));
    }

}
