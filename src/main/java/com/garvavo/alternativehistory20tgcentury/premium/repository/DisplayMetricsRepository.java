/*
 * Stores named integer display measurements as TAG/VALUE rows in DISPLAY_METRICS and reads them
 * back into a map; the Metrics overload expands one measurement set into six tagged rows.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;

import java.util.HashMap;

public class DisplayMetricsRepository extends DatabaseRepositoryImpl {

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM DISPLAY_METRICS");
    }

    /**
     * Returns null if no cursor is obtained; when a TAG occurs in more than one row, the value
     * read last wins.
     */
    public HashMap<String, Integer> load() {
        String selectSQL = "SELECT * FROM DISPLAY_METRICS";
        Cursor cursor = getCursor(selectSQL, null);
        if (cursor == null) {
            return null;
        }
        int columnIndexTag = cursor.getColumnIndex("TAG");
        int columnIndexValue = cursor.getColumnIndex("VALUE");
        HashMap<String, Integer> map = new HashMap<>();
        while (cursor.moveToNext()) {
            map.put(cursor.getString(columnIndexTag), cursor.getInt(columnIndexValue));
        }
        closeCursor(cursor);
        return map;
    }

    /**
     * Each call inserts one row; a null tag is stored as the text "null" because of
     * String.valueOf.
     */
    public void save(String tag, int value) {
        String insertSQL = "INSERT INTO DISPLAY_METRICS " +
                "(" +
                "TAG," +
                "VALUE " +
                ") VALUES (" +
                "?1, ?2)";
        SQLiteStatement statement = getDb().compileStatement(insertSQL);
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(tag),
                String.valueOf(value)
        });
        DatabaseHelper.save(statement);
    }

    public void save(String base, DisplayMetricsHelper.Metrics metrics) {
        // Writes six rows whose tags append a suffix to base, e.g. base "panel" gives "panel-left"
        // through "panel-height"; readers must look them up with the same suffixes.
        save(base + "-left", metrics.left);
        save(base + "-right", metrics.right);
        save(base + "-top", metrics.top);
        save(base + "-bottom", metrics.bottom);
        save(base + "-width", metrics.width);
        save(base + "-height", metrics.height);
    }
}
