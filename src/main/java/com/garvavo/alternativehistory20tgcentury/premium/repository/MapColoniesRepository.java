/*
 * Persists the map's colony entries in MAP_COLONY, each mapped to a CountryOnGdx built with true
 * as its second constructor argument. loadAll restores the colony id, the id of the colonizing
 * country and the stub-updated flag. save and saveAll insert rows through createInsertStatement
 * and DatabaseHelper.save.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;

import java.util.ArrayList;
import java.util.List;

public class MapColoniesRepository extends DatabaseRepositoryImpl {
    public List<CountryOnGdx> loadAll() {
        List<CountryOnGdx> items = new ArrayList<>();
        Cursor cursor = getCursor("SELECT * FROM MAP_COLONY", null);
        if (cursor == null) return null;
        // Closing the cursor in finally keeps it from staying open when reading a row fails.
        try {
            final int colId = cursor.getColumnIndex("COLONY_ID");
            final int colAnnexedBy = cursor.getColumnIndex("COLONIZED_BY_ID");
            final int colAnnexedNameUpdated = cursor.getColumnIndex("STUB_UPDATED");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(colId);
                int annexedBy = cursor.getInt(colAnnexedBy);
                boolean annexedNameUpdated = (cursor.getInt(colAnnexedNameUpdated) == 1);
                // The second argument is true here, where MapCountriesRepository passes false for
                // its rows.
                CountryOnGdx item = new CountryOnGdx(id, true);
                item.setAnnexedById(annexedBy);
                item.setStubUpdated(annexedNameUpdated);
                items.add(item);
            }
        } finally {
            closeCursor(cursor);
        }
        return items;
    }

    public void save(CountryOnGdx model) {
        if (model == null) return;
        DatabaseHelper.save(createInsertStatement(model));
    }

    public SQLiteStatement createInsertStatement(CountryOnGdx model) {
        String query = "INSERT INTO MAP_COLONY (COLONY_ID,COLONY_MAP_ID,COLONIZED_BY_ID,COLONIZER_NAME_VISIBLE,STUB_UPDATED,COLONIZER_NAME_UPDATED ) VALUES (?1, ?2, ?3, ?4, ?5, ?6)";
        SQLiteStatement statement = getDb().compileStatement(query);
        // Six columns are written, but loadAll reads back only COLONY_ID, COLONIZED_BY_ID and
        // STUB_UPDATED. The three flags are stored as 1 or 0.
        statement.bindAllArgsAsStrings(new String[]{String.valueOf(model.getCountryId()), String.valueOf(model.getMapId()), String.valueOf(model.getAnnexedById()), String.valueOf((model.isAnnexorNameVisible() ? 1 : 0)), String.valueOf((model.isStubUpdated() ? 1 : 0)), String.valueOf((model.isUpdated() ? 1 : 0))});
        return statement;
    }

    public void saveAll(List<CountryOnGdx> entities) {
        if (entities == null) {
            return;
        }
        // Each entity is inserted with its own statement; a null list is ignored and an empty one
        // writes nothing.
        for (CountryOnGdx object : entities) {
            DatabaseHelper.save(createInsertStatement(object));
        }
    }

    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM MAP_COLONY";
        return getDb().compileStatement(query);
    }
}
