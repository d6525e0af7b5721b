/*
 * Saves and loads one MilitaryResources per country. Every value, amounts and production flags
 * alike, is bound as a string. Amounts come back through new BigDecimal of the column text and
 * flags through getInt. The shared read method turns the cursor's current row into a model, and
 * both findById, for one country, and listAll, for every country, use it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores one row of military goods and their production states per country in
 * MILITARY_RESOURCES, keyed by COUNTRY_ID, each amount kept as the text of a BigDecimal.
 */
public class MilitaryResourcesRepository extends DatabaseRepositoryImpl {

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MILITARY_RESOURCES");
    }

    public SQLiteStatement createInsertStatement(MilitaryResources resources) {
        SQLiteStatement statement = getDb().compileStatement("INSERT INTO MILITARY_RESOURCES " +
                "(COUNTRY_ID, SHIELDS, IS_PRODUCE_SHIELDS, HELMETS, IS_PRODUCE_HELMETS, SHIPS, IS_PRODUCE_SHIPS, " +
                "BOWS, IS_PRODUCE_BOWS, SPEARS, IS_PRODUCE_SPEARS, SWORDS, IS_PRODUCE_SWORDS) " +
                "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)");
        // bindAllArgsAsStrings binds the array entries to ?1 onward in order, so the array must
        // follow the column list exactly: the id, then an amount and flag pair for each good from
        // SHIELDS to SWORDS.
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(resources.getCountryId()),
                String.valueOf(resources.getShields()),
                String.valueOf(resources.getProduceStatusShields()),
                String.valueOf(resources.getHelmets()),
                String.valueOf(resources.getProduceStatusHelmets()),
                String.valueOf(resources.getShips()),
                String.valueOf(resources.getProduceStatusShips()),
                String.valueOf(resources.getBows()),
                String.valueOf(resources.getProduceStatusBows()),
                String.valueOf(resources.getSpears()),
                String.valueOf(resources.getProduceStatusSpears()),
                String.valueOf(resources.getSwords()),
                String.valueOf(resources.getProduceStatusSwords())
        });
        return statement;
    }

    /**
     * A null model is ignored, so nothing is written.
     */
    public void save(MilitaryResources resources) {
        if (resources == null) {
            return;
        }
        // The compiled statement goes to DatabaseHelper.save rather than being executed here.
        DatabaseHelper.save(createInsertStatement(resources));
    }

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    /**
     * Returns null when the country has no row.
     */
    @Override
    public MilitaryResources findById(int countryId) {
        Cursor cursor = getCursor("SELECT * FROM MILITARY_RESOURCES WHERE COUNTRY_ID = ?",
                new String[]{String.valueOf(countryId)});
        if (cursor == null) {
            return null;
        }
        // Only the first matching row is read, since one row per COUNTRY_ID is expected.
        cursor.moveToNext();
        MilitaryResources resources = read(cursor);
        closeCursor(cursor);
        return resources;
    }

    /**
     * Returns null when the table is empty.
     */
    @Override
    public List<MilitaryResources> listAll() {
        Cursor cursor = getCursor("SELECT * FROM MILITARY_RESOURCES", null);
        if (cursor == null) {
            return null;
        }
        List<MilitaryResources> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(read(cursor));
        }
        closeCursor(cursor);
        return list;
    }

    /**
     * Looks every column up by name on each call, so it reads whatever row the cursor currently
     * stands on. An amount column must hold text that BigDecimal can parse: "12.5" gives 12.5,
     * while NULL throws NullPointerException and non-numeric text throws NumberFormatException.
     */
    private static MilitaryResources read(Cursor cursor) {
        MilitaryResources resources = new MilitaryResources();
        resources.setCountryId(cursor.getInt(cursor.getColumnIndex("COUNTRY_ID")));
        // String.valueOf of a BigDecimal is its toString, which the constructor parses back to the
        // same value and scale, so 3.10 returns as 3.10 and not as 3.1.
        resources.setShields(new BigDecimal(cursor.getString(cursor.getColumnIndex("SHIELDS"))));
        resources.setHelmets(new BigDecimal(cursor.getString(cursor.getColumnIndex("HELMETS"))));
        resources.setShips(new BigDecimal(cursor.getString(cursor.getColumnIndex("SHIPS"))));
        resources.setBows(new BigDecimal(cursor.getString(cursor.getColumnIndex("BOWS"))));
        resources.setSpears(new BigDecimal(cursor.getString(cursor.getColumnIndex("SPEARS"))));
        resources.setSwords(new BigDecimal(cursor.getString(cursor.getColumnIndex("SWORDS"))));
        // The flags were stored as the text of an int. SQLite converts numeric text on getInt, so
        // "1" is read as 1.
        resources.setProduceStatusShields(cursor.getInt(cursor.getColumnIndex("IS_PRODUCE_SHIELDS")));
        resources.setProduceStatusHelmets(cursor.getInt(cursor.getColumnIndex("IS_PRODUCE_HELMETS")));
        resources.setProduceStatusShips(cursor.getInt(cursor.getColumnIndex("IS_PRODUCE_SHIPS")));
        resources.setProduceStatusBows(cursor.getInt(cursor.getColumnIndex("IS_PRODUCE_BOWS")));
        resources.setProduceStatusSpears(cursor.getInt(cursor.getColumnIndex("IS_PRODUCE_SPEARS")));
        resources.setProduceStatusSwords(cursor.getInt(cursor.getColumnIndex("IS_PRODUCE_SWORDS")));
        return resources;
    }
}
