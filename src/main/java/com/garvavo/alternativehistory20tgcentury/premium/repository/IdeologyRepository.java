/*
 * Persists each country's ideology state in IDEOLOGY: the current and previous IdeologyType and
 * the days left until a change. save binds all four values as text into an INSERT for
 * DatabaseHelper.save. load turns every row back into an Ideology and collects them by country id.
 * deleteInTransaction removes a single country's row through the inherited
 * deleteInTransactionById, and dropTable empties the table.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Ideology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdeologyRepository extends DatabaseRepositoryImpl {

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM IDEOLOGY");
    }

    public SQLiteStatement createInsertStatement(Ideology ideology) {
        final SQLiteStatement statement = getDb()
                .compileStatement("INSERT INTO IDEOLOGY (" +
                        "COUNTRY_ID,CURRENT_IDEOLOGY,PREV_IDEOLOGY,CHANGE_DAYS_LEFT ) VALUES (?1, ?2, ?3, ?4)");
        // Ideology types are written with String.valueOf. load parses them with
        // IdeologyType.valueOf, so the stored text must be an enum constant name or the literal
        // null text.
        statement.bindAllArgsAsStrings(new String[]{String.valueOf(ideology.getCountryId()),
                String.valueOf(ideology.getCurrentIdeology()),
                String.valueOf(ideology.getPrevIdeology()),
                String.valueOf(ideology.getDaysToIdeologyChange())});
        return statement;
    }

    public void save(Ideology ideology) {
        if (ideology == null) {
            return;
        }
        DatabaseHelper.save(createInsertStatement(ideology));
    }

    @Override
    public void deleteInTransaction(Object object) {
        String table = "DELETE FROM IDEOLOGY WHERE COUNTRY_ID = ?";
        // Casting means the argument must be an Ideology, or a ClassCastException is thrown before
        // the delete.
        deleteInTransactionById(table, ((Ideology) object).getCountryId());
    }

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    /**
     * Returns null when getCursor returns null, and an empty list for an empty table. Results go
     * through a HashMap keyed by country id, so a duplicate country keeps only its last row, and
     * the list order follows the map, not the table.
     */
    public List<Ideology> load() {
        Map<Integer, Ideology> ideologies = new HashMap<>();
        Cursor cursor = getCursor("SELECT * FROM IDEOLOGY ", null);
        if (cursor == null) {
            return null;
        }

        int countryIdId = cursor.getColumnIndex("COUNTRY_ID");
        int currentIdeologyId = cursor.getColumnIndex("CURRENT_IDEOLOGY");
        int prevIdeologyId = cursor.getColumnIndex("PREV_IDEOLOGY");
        int daysToIdeologyChangeId = cursor.getColumnIndex("CHANGE_DAYS_LEFT");

        while (cursor.moveToNext()) {
            Ideology ideology = new Ideology();
            String prevIdeologyStr = cursor.getString(prevIdeologyId);
            String currentIdeologyStr = cursor.getString(currentIdeologyId);
            // a missing ideology is saved as the text "null"
            if (!currentIdeologyStr.equals("null")) {
                // IdeologyType.valueOf throws IllegalArgumentException for any text that is not a
                // constant name.
                ideology.setCurrentIdeology(IdeologyType.valueOf(currentIdeologyStr));
            }
            if (!prevIdeologyStr.equals("null")) {
                ideology.setPrevIdeology(IdeologyType.valueOf(prevIdeologyStr));
            }
            // The country id is set only after the ideology types are parsed, so a bad type aborts
            // the row before it reaches the map.
            ideology.setCountryId(cursor.getInt(countryIdId));
            ideology.setDaysToIdeologyChange(cursor.getInt(daysToIdeologyChangeId));
            ideologies.put(ideology.getCountryId(), ideology);
        }
        closeCursor(cursor);

        // Copies the map values into a new list, so callers can change the list without touching
        // the map.
        return new ArrayList<>(ideologies.values());
    }
}
