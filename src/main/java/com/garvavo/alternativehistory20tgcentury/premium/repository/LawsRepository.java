/*
 * Stores the current military and economic laws, with their day counters, in the LAWS table and
 * rebuilds a Laws object from it. save writes through createInsertStatement and
 * DatabaseHelper.save, load reads the row back, and dropTable clears the table.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.LawEconomicType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawMilitaryType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Laws;

public class LawsRepository extends DatabaseRepositoryImpl {
    public Laws load() {
        Laws laws = null;
        Cursor cursor = getCursor("SELECT * FROM LAWS ", null);
        if (cursor == null)
            return null;
        final int colMilitaryLaw = cursor.getColumnIndex("MILITARY_LAW");
        final int colEconomicLaw = cursor.getColumnIndex("ECONOMIC_LAW");
        final int colMilitaryDaysLeft = cursor.getColumnIndex("MILITARY_DAYS_LEFT");
        final int colEconomicDaysLeft = cursor.getColumnIndex("ECONOMIC_DAYS_LEFT");
        // Only the first row the cursor returns is read; any further rows are ignored.
        cursor.moveToNext();
        laws = new Laws();
        String pointerMl = cursor.getString(colMilitaryLaw);
        String pointerEl = cursor.getString(colEconomicLaw);
        // save writes an unset law as String.valueOf(null), which is the text "null". That text is
        // skipped here, so the law stays unset instead of reaching valueOf, which needs an exact
        // constant name.
        if (!pointerMl.equals("null")) laws.setCurrentMilitaryLaw(LawMilitaryType.valueOf(pointerMl));
        if (!pointerEl.equals("null")) laws.setCurrentEconomicLaw(LawEconomicType.valueOf(pointerEl));
        laws.setDaysMilitaryDisabled(cursor.getInt(colMilitaryDaysLeft));
        laws.setDaysEconomicDisabled(cursor.getInt(colEconomicDaysLeft));
        closeCursor(cursor);
        return laws;
    }

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    public void save(Laws laws) {
        if (laws == null) return;
        // A null Laws is ignored and nothing is written.
        DatabaseHelper.save(createInsertStatement(laws));
    }

    public SQLiteStatement createInsertStatement(Laws laws) {
        String query = "INSERT INTO LAWS (MILITARY_LAW,ECONOMIC_LAW,MILITARY_DAYS_LEFT, ECONOMIC_DAYS_LEFT ) VALUES (?1, ?2, ?3, ?4)";
        SQLiteStatement statement = getDb().compileStatement(query);
        // The four values bind in the column order above; the day counters are stored as decimal
        // text.
        statement.bindAllArgsAsStrings(new String[]{String.valueOf(laws.getCurrentMilitaryLaw()), String.valueOf(laws.getCurrentEconomicLaw()), String.valueOf(laws.getDaysMilitaryDisabled()), String.valueOf(laws.getDaysEconomicDisabled())});
        return statement;
    }

    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM LAWS";
        return getDb().compileStatement(query);
    }
}
