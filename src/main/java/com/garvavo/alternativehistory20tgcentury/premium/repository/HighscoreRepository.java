/*
 * Keeps one integer score per HighscoreType in HIGH_SCORE, storing the type as its string form.
 * saveAll inserts one row per map entry through save, and update rewrites VALUE on the rows
 * already present for a type. loadAll rebuilds the map and drops rows whose text
 * HighscoreType.fromString does not map to a type.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.HighscoreType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HighscoreRepository extends DatabaseRepositoryImpl {

    public SQLiteStatement createInsertStatement(HighscoreType type, int value) {
        final SQLiteStatement statement = getDb()
                .compileStatement("INSERT INTO HIGH_SCORE (TYPE,VALUE) VALUES (?1, ?2)");
        // The type is stored as String.valueOf(type), and loadAll must be able to turn that same
        // text back into a type through HighscoreType.fromString.
        statement.bindAllArgsAsStrings(new String[]{String.valueOf(type), String.valueOf(value)});
        return statement;
    }

    public void save(HighscoreType type, int value) {
        DatabaseHelper.save(createInsertStatement(type, value));
    }

    /**
     * Each entry becomes its own INSERT, so calling this twice for the same types leaves duplicate
     * rows.
     */
    public void saveAll(Map<HighscoreType, Integer> highscores) {
        for (Map.Entry<HighscoreType, Integer> entry : highscores.entrySet()) {
            save(entry.getKey(), entry.getValue());
        }
    }

    public void update(HighscoreType type, int value) {
        // Locale.US keeps %d as plain ASCII digits whatever the device locale. If no row has the
        // given type, the UPDATE changes zero rows and no row is inserted.
        String sql = String.format(Locale.US, "UPDATE HIGH_SCORE SET VALUE = %d WHERE TYPE = '%s'",
                value, type);
        DatabaseHelper.update(sql);
    }

    public Map<HighscoreType, Integer> loadAll() {
        Map<HighscoreType, Integer> highscores = new HashMap<>();
        Cursor cursor = getCursor("SELECT * FROM HIGH_SCORE", null);
        if (cursor == null) {
            return null;
        }

        int typeId = cursor.getColumnIndex("TYPE");
        int valueId = cursor.getColumnIndex("VALUE");

        // When several rows share a type, put overwrites the earlier ones, so the last row read
        // wins.
        while (cursor.moveToNext()) {
            HighscoreType type = HighscoreType.fromString(cursor.getString(typeId));
            if (type != null) {
                highscores.put(type, cursor.getInt(valueId));
            }
        }

        closeCursor(cursor);

        return highscores;
    }
}
