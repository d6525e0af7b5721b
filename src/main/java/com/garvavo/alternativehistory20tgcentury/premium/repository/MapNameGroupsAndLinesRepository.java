/*
 * Stores named map groups in MAP_NAME_GROUPS, together with the line segment drawn for each group,
 * one row per group name. Writes turn two Vector2 end points into a single text of four numbers
 * joined by hyphens. load reads the rows back as a set of group names plus a map from name to that
 * text, both held on a MapNameGroupsAndLines. delete removes the rows for one group name, and
 * dropTable removes them all.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.badlogic.gdx.math.Vector2;
import com.garvavo.alternativehistory20tgcentury.premium.models.MapNameGroupsAndLines;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MapNameGroupsAndLinesRepository extends DatabaseRepositoryImpl {
    public void delete(String groupName) {
        String query = "DELETE FROM MAP_NAME_GROUPS WHERE GROUP_NAME = ?";
        SQLiteStatement statement = getDb().compileStatement(query);
        // String.valueOf turns a null name into the text "null", so bindString never receives
        // null.
        statement.bindString(1, String.valueOf(groupName));
        DatabaseHelper.delete(statement);
    }
    public MapNameGroupsAndLines load() {
        Cursor cursor = getCursor("SELECT * FROM MAP_NAME_GROUPS", null);
        if (cursor == null) {
            return null;
        }
        MapNameGroupsAndLines item = new MapNameGroupsAndLines();
        try {
            final int groupNameIdx = cursor.getColumnIndex("GROUP_NAME");
            final int groupLineIdx = cursor.getColumnIndex("GROUP_LINE");

            Set<String> annexedCountriesIds = new HashSet<>();
            Map<String, String> lines = new HashMap<>();
            while (cursor.moveToNext()) {
                String groupName = cursor.getString(groupNameIdx);
                String groupLine = cursor.getString(groupLineIdx);
                // If two rows share a group name, the set keeps one entry and the map keeps the
                // line from the later row.
                annexedCountriesIds.add(groupName);
                lines.put(groupName, groupLine);
            }
            item.setAnnexedCountriesIds(annexedCountriesIds);
            item.setLines(lines);
        } finally {
            closeCursor(cursor);
        }
        return item;
    }

    public void save(MapNameGroupsAndLines groupsAndLines) {
        if (groupsAndLines == null) {
            return;
        }
        // The loop walks a copy of getLines(), so the rows written reflect the map as it was when
        // save began.
        Map<String, Vector2[]> lines = new HashMap<>(groupsAndLines.getLines());
        for (Map.Entry<String, Vector2[]> entry : lines.entrySet()) {
            Vector2[] groupLine = entry.getValue();
            // Only the first two vectors are used, and the array must hold at least two. For
            // example, (10.5, 20) and (30, 40.25) give "10.5-20.0-30.0-40.25".
            String line = groupLine[0].x + "-" +
                    groupLine[0].y + "-" +
                    groupLine[1].x + "-" +
                    groupLine[1].y;
            DatabaseHelper.save(createInsertStatement(entry.getKey(), line));
        }
    }

    public void save(String groupName, Vector2[] groupLine) {
        // Builds the same four-number text as the map-based save, for a single group.
        String line = groupLine[0].x + "-" +
                groupLine[0].y + "-" +
                groupLine[1].x + "-" +
                groupLine[1].y;
        DatabaseHelper.save(createInsertStatement(groupName, line));
    }

    public SQLiteStatement createInsertStatement(String groupName, String groupLine) {
        String query = "INSERT INTO MAP_NAME_GROUPS " +
                "(GROUP_NAME, GROUP_LINE) VALUES " +
                "(?1, ?2)";
        SQLiteStatement statement = getDb().compileStatement(query);
        statement.bindAllArgsAsStrings(new String[]{
                groupName, groupLine
        });
        return statement;
    }


    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM MAP_NAME_GROUPS";
        return getDb().compileStatement(query);
    }

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }
}
