/*
 * Keeps a single news record in the NEWS table: init inserts one row with an empty top message and
 * locale, and loadAll reads the first row back as a map with the keys "message" and "locale".
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;

public class NewsRepository extends DatabaseRepositoryImpl {
    public SQLiteStatement createDropStatement(){
        return getDb().compileStatement(
                "DELETE FROM NEWS"
        );
    }

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    public void init() {
        SQLiteStatement insertStatement = getDb().compileStatement(
                "INSERT INTO NEWS"
                        + " (TOP_MESSAGE,LOCALE ) VALUES (?1, ?2)"
        );
        String[] args = {"", ""};
        insertStatement.bindAllArgsAsStrings(args);
        DatabaseHelper.save(insertStatement);
    }

    public HashMap<String, String> loadAll() {
        HashMap<String, String> news = new HashMap<>();
        Cursor cursor = getCursor("SELECT * FROM NEWS", null);
        if (cursor == null) {
            return null;
        }
        // Only the first row is read; any further rows are ignored.
        cursor.moveToNext();
        final int topMessage = cursor.getColumnIndex("TOP_MESSAGE");
        final int locale = cursor.getColumnIndex("LOCALE");
        String topMessageText = cursor.getString(topMessage);
        String localeText = cursor.getString(locale);
        // Each '*' in the stored message is turned into an apostrophe, so "it*s" comes back as
        // "it's".
        news.put("message", topMessageText.replace("*", "\'"));
        news.put("locale", localeText);
        closeCursor(cursor);
        return news;
    }
}
