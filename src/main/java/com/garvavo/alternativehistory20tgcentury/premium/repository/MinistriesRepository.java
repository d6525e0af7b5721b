/*
 * Keeps a Ministries model as rows of MINISTRY, DEPARTMENT and VALUE. saveAll walks every
 * MinistriesType.Ministries constant and each department entry in that ministry's map, creating
 * one insert per entry. loadAll reads the rows back and sets each on a new Ministries by ministry
 * name and department.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Ministries;

import java.util.Map;

/**
 * Stores the player's ministry department levels in MINISTRIES, one row per ministry and
 * department.
 */
public class MinistriesRepository extends DatabaseRepositoryImpl {

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MINISTRIES");
    }

    public SQLiteStatement createInsertStatement(MinistriesType.Ministries ministry, String department, Short value) {
        SQLiteStatement statement = getDb().compileStatement(
                "INSERT INTO MINISTRIES (MINISTRY, DEPARTMENT, VALUE) VALUES (?1, ?2, ?3)");
        // The ministry is stored by its toString and the Short as its decimal text. A null Short
        // goes through String.valueOf(Object) and is stored as the text "null".
        statement.bindAllArgsAsStrings(new String[]{ministry.toString(), department, String.valueOf(value)});
        return statement;
    }

    /**
     * Returns null when the table is empty.
     */
    public Ministries loadAll() {
        Cursor cursor = getCursor("SELECT * FROM MINISTRIES", null);
        if (cursor == null) {
            return null;
        }
        Ministries ministries = new Ministries();
        final int colMinistry = cursor.getColumnIndex("MINISTRY");
        final int colDepartment = cursor.getColumnIndex("DEPARTMENT");
        final int colValue = cursor.getColumnIndex("VALUE");
        while (cursor.moveToNext()) {
            // The ministry comes back as the stored text, so setMinistry receives a String rather
            // than the enum constant.
            ministries.setMinistry(cursor.getString(colMinistry), cursor.getString(colDepartment),
                    cursor.getShort(colValue));
        }
        closeCursor(cursor);
        return ministries;
    }

    /**
     * Queues one insert per department of every ministry.
     */
    public void saveAll(Ministries ministries) {
        if (ministries == null) {
            return;
        }
        for (MinistriesType.Ministries type : MinistriesType.Ministries.values()) {
            // getMinistry is called for every constant, so it must return a map for each one, even
            // if empty; a null map would throw here.
            for (Map.Entry<String, Short> entry : ministries.getMinistry(type).entrySet()) {
                DatabaseHelper.save(createInsertStatement(type, entry.getKey(), entry.getValue()));
            }
        }
    }
}
