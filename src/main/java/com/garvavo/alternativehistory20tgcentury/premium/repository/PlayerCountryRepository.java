/*
 * Persists the player's country as one row of PLAYER_COUNTRY and rebuilds a PlayerCountry from it.
 * save hands an INSERT OR REPLACE statement to DatabaseHelper, with every value bound as a string.
 * findById queries by the ID column, copies each column by name onto a fresh object and closes the
 * cursor. dropTable deletes all rows but keeps the table definition. Apostrophes in the two name
 * fields go through a '*' substitution on write, and findById reverses it on read.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LastRestartType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import java.math.BigDecimal;
import java.math.BigInteger;

public class PlayerCountryRepository extends DatabaseRepositoryImpl<PlayerCountry> {

    /**
     * Removes every row but leaves the table in place, so later inserts need no schema step.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM PLAYER_COUNTRY");
    }

    /**
     * The ID column is always bound to "1", so each save replaces the same single row, while the
     * model's own id is stored in COUNTRY_ID.
     */
    public SQLiteStatement createInsertStatement(PlayerCountry object) {
        // Values bind by position, so ?1 to ?19 must stay aligned with the array order when a
        // column is added. POPULATION_GROWTH is named at positions 5 and 13, and both get the same
        // value.
        final SQLiteStatement statement = getDb().compileStatement("INSERT or REPLACE INTO PLAYER_COUNTRY (ID,COUNTRY_ID,COUNTRY_NAME, CAPITAL_NAME, POPULATION_GROWTH, VOTES, SEA, AREA, WARNED_FOOD, WARNED_TAXES, WARNED_RATING, MEETINGS_COOLDOWN, POPULATION_GROWTH, LAST_RESTART_TYPE, MAINTENANCE_DAYS_LEFT_ARMY, MAINTENANCE_GOLD_COST, GEMS, CURRENT_BIG_RESEARCH, EXPERIENCE ) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19)");
        // Apostrophes in names are stored as '*' and restored on load
        statement.bindAllArgsAsStrings(new String[] {
                "1",
                String.valueOf(object.getId()),
                object.getCountryName().replace("'", "*"),
                object.getCapitalName().replace("'", "*"),
                String.valueOf(object.getPopulationGrowth()),
                String.valueOf(object.getVotes()),
                object.isSeaAccess() ? "1" : "0",
                String.valueOf(object.getArea()),
                String.valueOf(object.getWarnedFood()),
                String.valueOf(object.getWarnedTaxes()),
                String.valueOf(object.getWarnedRating()),
                String.valueOf(object.getMeetingsCooldown()),
                String.valueOf(object.getPopulationGrowth()),
                String.valueOf(object.getLastRestart()),
                String.valueOf(object.getMaintenanceDaysLeftArmy()),
                String.valueOf(object.getMaintenanceGoldCost()),
                String.valueOf(object.getGems()),
                String.valueOf(object.getCurrentResearch()),
                String.valueOf(object.getExperience())
        });
        // The statement is returned unexecuted; save passes it to DatabaseHelper to run.
        return statement;
    }

    @Override
    public void dropTable() {
        final SQLiteStatement dropStatement = createDropStatement();
        dropStatement.execute();
    }

    @Override
    public PlayerCountry findById(int id) {
        // The id is bound as a parameter, but only the columns looked up below are copied onto the
        // model.
        final Cursor cursor = getCursor("SELECT * FROM PLAYER_COUNTRY WHERE ID = ?", new String[] {String.valueOf(id)});
        if (cursor == null) {
            return null;
        }

        // Column positions are resolved once by name, so the loop does not depend on the column
        // order of SELECT *.
        final int COUNTRY_ID_INDEX = cursor.getColumnIndex("COUNTRY_ID");
        final int COUNTRY_NAME_INDEX = cursor.getColumnIndex("COUNTRY_NAME");
        final int CAPITAL_NAME_INDEX = cursor.getColumnIndex("CAPITAL_NAME");
        final int VOTES_COUNTRY_NAME_INDEX = cursor.getColumnIndex("VOTES");
        final int SEA_INDEX = cursor.getColumnIndex("SEA");
        final int AREA_INDEX = cursor.getColumnIndex("AREA");
        final int WARNED_FOOD_INDEX = cursor.getColumnIndex("WARNED_FOOD");
        final int WARNED_TAXES_INDEX = cursor.getColumnIndex("WARNED_TAXES");
        final int WARNED_RATING_INDEX = cursor.getColumnIndex("WARNED_RATING");
        final int MEETINGS_COOLDOWN_INDEX = cursor.getColumnIndex("MEETINGS_COOLDOWN");
        final int MAINTENANCE_DAYS_LEFT_INDEX = cursor.getColumnIndex("MAINTENANCE_DAYS_LEFT_ARMY");
        final int MAINTENANCE_GOLD_COST_INDEX = cursor.getColumnIndex("MAINTENANCE_GOLD_COST");
        final int POPULATION_GROWTH_INDEX = cursor.getColumnIndex("POPULATION_GROWTH");
        final int LAST_RESTART_TYPE_INDEX = cursor.getColumnIndex("LAST_RESTART_TYPE");
        final int GEMS_INDEX = cursor.getColumnIndex("GEMS");
        final int CURRENT_BIG_RESEARCH_INDEX = cursor.getColumnIndex("CURRENT_BIG_RESEARCH");
        final int EXPERIENCE_INDEX = cursor.getColumnIndex("EXPERIENCE");

        // The object is created before the loop, so with no matching row a PlayerCountry with
        // default field values is returned rather than null. If several rows matched, the last
        // one's values would win.
        final PlayerCountry object = new PlayerCountry();
        while (cursor.moveToNext()) {
            // The model id is read from COUNTRY_ID, not from the ID column used in the query,
            // matching where createInsertStatement stores it.
            object.setId(cursor.getInt(COUNTRY_ID_INDEX));
            // This reverses the write-side substitution: stored "d*Arc" becomes "d'Arc". A name
            // that really contained '*' also comes back with an apostrophe.
            object.setCountryName(cursor.getString(COUNTRY_NAME_INDEX).replace("*", "'"));
            object.setCapitalName(cursor.getString(CAPITAL_NAME_INDEX).replace("*", "'"));
            object.setVotes(cursor.getInt(VOTES_COUNTRY_NAME_INDEX));
            object.setSeaAccess(cursor.getInt(SEA_INDEX) == 1);
            // Area is read as text and parsed, so the full decimal string written by
            // String.valueOf survives without overflow. Unparsable text throws
            // NumberFormatException.
            object.setArea(new BigInteger(cursor.getString(AREA_INDEX)));
            object.setWarnedFood(cursor.getInt(WARNED_FOOD_INDEX));
            object.setWarnedTaxes(cursor.getInt(WARNED_TAXES_INDEX));
            object.setWarnedRating(cursor.getInt(WARNED_RATING_INDEX));
            object.setMeetingsCooldown(cursor.getInt(MEETINGS_COOLDOWN_INDEX));
            object.setMaintenanceDaysLeftArmy(cursor.getInt(MAINTENANCE_DAYS_LEFT_INDEX));
            object.setMaintenanceGoldCost(new BigDecimal(cursor.getString(MAINTENANCE_GOLD_COST_INDEX)));
            object.setPopulationGrowth(cursor.getDouble(POPULATION_GROWTH_INDEX));
            // valueOf needs the exact enum name written at save time. A missing value stored as
            // "null", or an unknown name, throws IllegalArgumentException.
            object.setLastRestart(LastRestartType.valueOf(cursor.getString(LAST_RESTART_TYPE_INDEX)));
            object.setGems(cursor.getLong(GEMS_INDEX));
            // The research type is parsed by the enum's own fromString, not valueOf, so its
            // handling of unknown text is whatever that method defines.
            object.setCurrentResearch(BigResearchType.fromString(cursor.getString(CURRENT_BIG_RESEARCH_INDEX)));
            object.setExperience(cursor.getInt(EXPERIENCE_INDEX));
        }
        closeCursor(cursor);
        return object;
    }

    /**
     * A null country is silently ignored, so nothing is written and no error is raised.
     */
    public void save(PlayerCountry object) {
        if (object == null) {
            return;
        }
        DatabaseHelper.save(createInsertStatement(object));
    }
}
