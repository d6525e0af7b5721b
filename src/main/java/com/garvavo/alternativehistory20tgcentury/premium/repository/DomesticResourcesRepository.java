/*
 * Maps rows of the DOMESTIC_RESOURCES table, one per country id, to and from DomesticResources
 * objects that carry twelve goods amounts. Writes go through createInsertStatement, which compiles
 * and binds a new statement that save then hands to DatabaseHelper.save. Every amount is written
 * as a string and parsed back with new BigDecimal. Reads build objects field by field from a
 * cursor obtained with getCursor and released with closeCursor. Deletes pass a WHERE query and the
 * country id to the inherited deleteInTransactionById.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DomesticResourcesRepository extends DatabaseRepositoryImpl {

    private static final String TABLE = "DOMESTIC_RESOURCES";
    private static final String COLUMN_COUNTRY_ID = "COUNTRY_ID";
    private static final String COLUMN_SALT = "SALT";
    private static final String COLUMN_CLOTHES = "CLOTHES";
    private static final String COLUMN_HATS = "HATS";
    private static final String COLUMN_FUR = "FUR";
    private static final String COLUMN_BREAD = "BREAD";
    private static final String COLUMN_MEAT = "MEAT";
    private static final String COLUMN_WHEAT = "WHEAT";
    private static final String COLUMN_HORSES = "HORSES";
    private static final String COLUMN_COWS = "COWS";
    private static final String COLUMN_INCENSE = "INCENSE";
    /**
     * The stored column is named SHEEPS even though the constant says SHEEP; only the string
     * reaches SQL, so changing it would stop matching existing tables.
     */
    private static final String COLUMN_SHEEP = "SHEEPS";
    private static final String COLUMN_FLOUR = "FLOUR";
    /**
     * This statement has no WHERE clause, so it empties the whole table; createDropStatement
     * compiles it.
     */
    private static final String QUERY_DELETE = "DELETE FROM " + TABLE;
    /**
     * The single placeholder takes the country id passed by delete and deleteInTransaction.
     */
    private static final String QUERY_DELETE_WITH_WHERE = QUERY_DELETE + " WHERE " + COLUMN_COUNTRY_ID + " = ?";
    private static final String QUERY_FIND_BY_ID = "SELECT * FROM " + TABLE + " WHERE " + COLUMN_COUNTRY_ID + " = ?";
    private static final String QUERY_FIND_ALL = "SELECT * FROM " + TABLE;
    /**
     * The column order here must match the array in createInsertStatement, with ?1 for COUNTRY_ID
     * and ?13 for FLOUR. A new column needs its name here, a ?14 placeholder and an array entry in
     * the same position.
     */
    private static final String QUERY_INSERT =
        "INSERT INTO " + TABLE + " (" +
        COLUMN_COUNTRY_ID + "," +
        COLUMN_SALT + "," +
        COLUMN_CLOTHES + "," +
        COLUMN_HATS + "," +
        COLUMN_FUR + "," +
        COLUMN_BREAD + "," +
        COLUMN_MEAT + "," +
        COLUMN_WHEAT + "," +
        COLUMN_HORSES + "," +
        COLUMN_COWS + "," +
        COLUMN_INCENSE + "," +
        COLUMN_SHEEP + "," +
        COLUMN_FLOUR +
        " ) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)";

    /**
     * Compiles the unfiltered DELETE, so despite its name it removes rows; the table and its
     * schema stay.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement(QUERY_DELETE);
    }

    /**
     * bindAllArgsAsStrings binds array element i to placeholder ?(i+1), so the array order is the
     * column order. For a BigDecimal, String.valueOf gives its toString text, such as 1E+3, which
     * the BigDecimal constructor in findById and listAll parses back to the same value. A fresh
     * statement is compiled on every call.
     */
    public SQLiteStatement createInsertStatement(DomesticResources domesticResources) {
        SQLiteStatement insert = getDb().compileStatement(QUERY_INSERT);
        insert.bindAllArgsAsStrings(new String[]{
            String.valueOf(domesticResources.getCountryId()),
            String.valueOf(domesticResources.getSalt()),
            String.valueOf(domesticResources.getClothes()),
            String.valueOf(domesticResources.getHats()),
            String.valueOf(domesticResources.getFur()),
            String.valueOf(domesticResources.getBread()),
            String.valueOf(domesticResources.getMeat()),
            String.valueOf(domesticResources.getWheat()),
            String.valueOf(domesticResources.getHorses()),
            String.valueOf(domesticResources.getCows()),
            String.valueOf(domesticResources.getIncense()),
            String.valueOf(domesticResources.getSheeps()),
            String.valueOf(domesticResources.getFlour()),
        });
        return insert;
    }

    @Override
    public void delete(int id) {
        // Only the row whose COUNTRY_ID equals id is removed.
        deleteInTransactionById(QUERY_DELETE_WITH_WHERE, id);
    }

    @Override
    public void deleteInTransaction(Object object) {
        // The id comes from the object; any argument that is not a DomesticResources throws
        // ClassCastException at the cast.
        deleteInTransactionById(QUERY_DELETE_WITH_WHERE, ((DomesticResources) object).getCountryId());
    }

    @Override
    public void dropTable() {
        // Runs the unfiltered DELETE at once, which removes the resources of every country.
        createDropStatement().execute();
    }

    @Override
    public DomesticResources findById(final int id) {
        final String selectQuery = QUERY_FIND_BY_ID;

        // The id is bound as a query argument rather than concatenated into the SQL.
        Cursor c = getCursor(selectQuery, new String[]{String.valueOf(id)});

        // When getCursor gives no cursor, the method returns null without building an object.
        if (c == null) {
            return null;
        }
        // Column positions are looked up by name once, so the column order returned by SELECT *
        // does not matter; getColumnIndex returns -1 for a name that is absent.
        int saltIndex = c.getColumnIndex(COLUMN_SALT);
        int clothesIndex = c.getColumnIndex(COLUMN_CLOTHES);
        int hatsIndex = c.getColumnIndex(COLUMN_HATS);
        int furIndex = c.getColumnIndex(COLUMN_FUR);
        int breadIndex = c.getColumnIndex(COLUMN_BREAD);
        int meatIndex = c.getColumnIndex(COLUMN_MEAT);
        int wheatIndex = c.getColumnIndex(COLUMN_WHEAT);
        int horsesIndex = c.getColumnIndex(COLUMN_HORSES);
        int cowsIndex = c.getColumnIndex(COLUMN_COWS);
        int incenseIndex = c.getColumnIndex(COLUMN_INCENSE);
        int sheepIndex = c.getColumnIndex(COLUMN_SHEEP);
        int flourIndex = c.getColumnIndex(COLUMN_FLOUR);

        // Only the first matching row is read
        c.moveToNext();
        DomesticResources item = new DomesticResources();
        // COUNTRY_ID is not read from the row because the WHERE clause already fixes it to id.
        item.setCountryId(id);
        item.setSalt(new BigDecimal(c.getString(saltIndex)));
        item.setClothes(new BigDecimal(c.getString(clothesIndex)));
        item.setHats(new BigDecimal(c.getString(hatsIndex)));
        item.setFur(new BigDecimal(c.getString(furIndex)));
        item.setBread(new BigDecimal(c.getString(breadIndex)));
        item.setMeat(new BigDecimal(c.getString(meatIndex)));
        item.setWheat(new BigDecimal(c.getString(wheatIndex)));
        item.setHorses(new BigDecimal(c.getString(horsesIndex)));
        item.setCows(new BigDecimal(c.getString(cowsIndex)));
        item.setIncense(new BigDecimal(c.getString(incenseIndex)));
        item.setSheeps(new BigDecimal(c.getString(sheepIndex)));
        item.setFlour(new BigDecimal(c.getString(flourIndex)));
        // The cursor is closed only after every value has been copied into item.
        closeCursor(c);

        return item;
    }

    @Override
    public List<DomesticResources> listAll() {
        final List<DomesticResources> list = new ArrayList<>();

        final String selectQuery = QUERY_FIND_ALL;

        // No arguments are passed because this query has no placeholder.
        Cursor c = getCursor(selectQuery, null);

        // A missing cursor gives null, while a table with no rows gives an empty list, so callers
        // must handle both cases.
        if (c == null) {
            return null;
        }
        int countryIdIndex = c.getColumnIndex(COLUMN_COUNTRY_ID);
        int saltIndex = c.getColumnIndex(COLUMN_SALT);
        int clothesIndex = c.getColumnIndex(COLUMN_CLOTHES);
        int hatsIndex = c.getColumnIndex(COLUMN_HATS);
        int furIndex = c.getColumnIndex(COLUMN_FUR);
        int breadIndex = c.getColumnIndex(COLUMN_BREAD);
        int meatIndex = c.getColumnIndex(COLUMN_MEAT);
        int wheatIndex = c.getColumnIndex(COLUMN_WHEAT);
        int horsesIndex = c.getColumnIndex(COLUMN_HORSES);
        int cowsIndex = c.getColumnIndex(COLUMN_COWS);
        int incenseIndex = c.getColumnIndex(COLUMN_INCENSE);
        int sheepIndex = c.getColumnIndex(COLUMN_SHEEP);
        int flourIndex = c.getColumnIndex(COLUMN_FLOUR);

        // The cursor starts before the first row, so the loop visits each row once and runs zero
        // times on an empty table.
        while (c.moveToNext()) {
            DomesticResources item = new DomesticResources();
            // Here the id is read from each row because the query does not filter on it.
            item.setCountryId(c.getInt(countryIdIndex));
            item.setSalt(new BigDecimal(c.getString(saltIndex)));
            item.setClothes(new BigDecimal(c.getString(clothesIndex)));
            item.setHats(new BigDecimal(c.getString(hatsIndex)));
            item.setFur(new BigDecimal(c.getString(furIndex)));
            item.setBread(new BigDecimal(c.getString(breadIndex)));
            item.setMeat(new BigDecimal(c.getString(meatIndex)));
            item.setWheat(new BigDecimal(c.getString(wheatIndex)));
            item.setHorses(new BigDecimal(c.getString(horsesIndex)));
            item.setCows(new BigDecimal(c.getString(cowsIndex)));
            item.setIncense(new BigDecimal(c.getString(incenseIndex)));
            item.setSheeps(new BigDecimal(c.getString(sheepIndex)));
            item.setFlour(new BigDecimal(c.getString(flourIndex)));

            list.add(item);
        }
        closeCursor(c);

        return list;
    }

    /**
     * A null item is ignored. Otherwise one row is inserted, and no existing row for the same
     * country is removed first.
     */
    public void save(DomesticResources item) {
        if (item == null) {
            return;
        }
        DatabaseHelper.save(createInsertStatement(item));
    }
}
