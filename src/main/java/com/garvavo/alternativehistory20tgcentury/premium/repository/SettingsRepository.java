/*
 * Loads the app's stored settings, whether to show the rating prompt and the last rating time,
 * into a Settings object.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.SQLException;

import com.garvavo.alternativehistory20tgcentury.premium.models.Settings;

public class SettingsRepository extends DatabaseRepositoryImpl {

    public Settings load() throws SQLException {
        Cursor cursor = getCursor("SELECT * FROM SETTINGS", null);
        if (cursor == null) {
            return null;
        }

        int showRateIndex = cursor.getColumnIndex("SHOW_RATE");
        int lastRateTimeIndex = cursor.getColumnIndex("LAST_RATE_TIME");

        // Only the first SETTINGS row is read; load returns null when getCursor returns no cursor.
        cursor.moveToFirst();
        Settings settings = new Settings(cursor.getInt(showRateIndex), cursor.getString(lastRateTimeIndex));
        closeCursor(cursor);
        return settings;
    }

}
