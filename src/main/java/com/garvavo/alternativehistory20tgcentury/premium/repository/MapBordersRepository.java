/*
 * Saves and restores map border entries in MAP_BORDER, where each row holds a name, an integer
 * type, and visible and updated flags. loadAll rebuilds BorderOnMap objects in cursor order, save
 * and saveAll insert them one statement at a time, and deleteAll and dropTable both empty the
 * table.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.BorderOnMap;

import java.util.ArrayList;
import java.util.List;

public class MapBordersRepository extends DatabaseRepositoryImpl {
    public List<BorderOnMap> loadAll() {
        List<BorderOnMap> items = new ArrayList<>();
        Cursor cursor = getCursor("SELECT * FROM MAP_BORDER", null);
        if (cursor == null) return null;
        // The finally block closes the cursor even if reading a row throws.
        try {
            final int colName = cursor.getColumnIndex("NAME");
            final int colType = cursor.getColumnIndex("TYPE");
            final int colVisible = cursor.getColumnIndex("VISIBLE");
            final int colUpdated = cursor.getColumnIndex("UPDATED");
            while (cursor.moveToNext()) {
                BorderOnMap item = new BorderOnMap();
                String name = cursor.getString(colName);
                int type = cursor.getInt(colType);
                // createInsertStatement stores these flags as 1 or 0; only 1 reads back as true.
                boolean visible = cursor.getInt(colVisible) == 1;
                boolean updated = cursor.getInt(colUpdated) == 1;
                item.setName(name);
                item.setType(type);
                item.setVisible(visible);
                item.setUpdated(updated);
                items.add(item);
            }
        } finally {
            closeCursor(cursor);
        }
        return items;
    }

    public void save(BorderOnMap border) {
        if (border == null) {
            return;
        }
        // A null border is ignored before any statement is compiled.
        DatabaseHelper.save(createInsertStatement(border));
    }


    public SQLiteStatement createInsertStatement(BorderOnMap model) {
        String query = "INSERT INTO MAP_BORDER (NAME,TYPE,VISIBLE,UPDATED ) VALUES (?1, ?2, ?3, ?4)";
        SQLiteStatement statement = getDb().compileStatement(query);
        statement.bindAllArgsAsStrings(new String[]{String.valueOf(model.getName()), String.valueOf(model.getType()), String.valueOf((model.isVisible() ? 1 : 0)), String.valueOf((model.isUpdated() ? 1 : 0))});
        return statement;
    }

    public void saveAll(List<BorderOnMap> borders) {
        if (borders == null) {
            return;
        }
        // Each border gets its own compiled statement and its own DatabaseHelper.save call; an
        // empty list writes nothing.
        for (BorderOnMap border : borders) {
            DatabaseHelper.save(createInsertStatement(border));
        }
    }

    public void deleteAll() {
        // Runs the same DELETE as createDropStatement, but directly through execSQL without
        // compiling a statement.
        getDb().execSQL("DELETE FROM MAP_BORDER");
    }

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM MAP_BORDER";
        return getDb().compileStatement(query);
    }
}
