/*
 * Persists the map's country entries in MAP_COUNTRY and restores them as CountryOnGdx objects
 * built with false as the second constructor argument. saveAll inserts one row per entity, loadAll
 * reads back the country id and the annexing country's id, and dropTable clears every row.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;

import java.util.ArrayList;
import java.util.List;

public class MapCountriesRepository extends DatabaseRepositoryImpl {
    public List<CountryOnGdx> loadAll() {
        List<CountryOnGdx> items = new ArrayList<>();
        Cursor cursor = getCursor("SELECT * FROM MAP_COUNTRY ", null);
        if (cursor == null) return null;
        try {
            final int colId = cursor.getColumnIndex("COUNTRY_ID");
            final int colAnnexedBy = cursor.getColumnIndex("ANNEXED_BY_ID");
            // Only COUNTRY_ID and ANNEXED_BY_ID are read; the other columns written by
            // createInsertStatement are not applied to the loaded object.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(colId);
                int annexedBy = cursor.getInt(colAnnexedBy);
                CountryOnGdx countryOnGdx = new CountryOnGdx(id, false);
                countryOnGdx.setAnnexedById(annexedBy);
                items.add(countryOnGdx);
            }
        } finally {
            closeCursor(cursor);
        }
        return items;
    }

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    public void saveAll(List<CountryOnGdx> entities) {
        if (entities == null) {
            return;
        }
        // Each entity is inserted with its own compiled statement; a null list is ignored.
        for (CountryOnGdx object : entities) {
            DatabaseHelper.save(createInsertStatement(object));
        }
    }

    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM MAP_COUNTRY";
        return getDb().compileStatement(query);
    }

    public SQLiteStatement createInsertStatement(CountryOnGdx model) {
        String query = "INSERT INTO MAP_COUNTRY (COUNTRY_ID,ANNEXED,ANNEXED_BY_ID,UPDATED,ANNEXOR_NAME_VISIBLE ) VALUES (?1, ?2, ?3, ?4, ?5)";
        SQLiteStatement statement = getDb().compileStatement(query);
        // The three booleans bind as "1" or "0" to ANNEXED, UPDATED and ANNEXOR_NAME_VISIBLE
        // through ?2, ?4 and ?5.
        statement.bindAllArgsAsStrings(new String[]{String.valueOf(model.getCountryId()), String.valueOf((model.isAnnexed() ? 1 : 0)), String.valueOf(model.getAnnexedById()), String.valueOf((model.isUpdated() ? 1 : 0)), String.valueOf((model.isAnnexorNameVisible() ? 1 : 0))});
        return statement;
    }
}
