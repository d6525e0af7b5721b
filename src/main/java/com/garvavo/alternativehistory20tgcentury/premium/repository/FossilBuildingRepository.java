/*
 * Stores each country's fossil-industry buildings in COUNTRY_BUILDING, a table whose INDUSTRY_TYPE
 * column separates industries. Inserts tag every row with IndustryType.FOSSIL, while listAll and
 * delete filter on the literal 'FOSSIL', so the enum's text and that literal must stay equal.
 * dropTable, unlike delete, removes the rows of every industry.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FossilBuildingRepository extends DatabaseRepositoryImpl {

    private static final String TABLE = "COUNTRY_BUILDING";
    private static final String COLUMN_COUNTRY_ID = "COUNTRY_ID";
    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_INDUSTRY_TYPE = "INDUSTRY_TYPE";
    private static final String COLUMN_AMOUNT = "AMOUNT";
    private static final String QUERY_DELETE = "DELETE FROM " + TABLE;
    private static final String QUERY_DELETE_WITH_WHERE = QUERY_DELETE + " WHERE " + COLUMN_COUNTRY_ID + " = ? AND " + COLUMN_INDUSTRY_TYPE + " = 'FOSSIL'";
    private static final String QUERY_INSERT =
        "INSERT INTO " + TABLE + " (" +
        COLUMN_AMOUNT + "," +
        COLUMN_COUNTRY_ID + "," +
        COLUMN_TYPE + "," +
        COLUMN_INDUSTRY_TYPE +
        " ) VALUES (?1, ?2, ?3, ?4)";

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement(QUERY_DELETE);
    }

    /**
     * The array order follows the column list: amount is ?1, country ?2, building type ?3 and
     * industry ?4. The type is stored as text and read back with FossilBuildingType.valueOf, which
     * expects the constant's exact name.
     */
    public SQLiteStatement createInsertStatement(FossilBuilding item) {
        SQLiteStatement insert = getDb().compileStatement(QUERY_INSERT);
        insert.bindAllArgsAsStrings(new String[]{
            String.valueOf(item.getAmount()),
            String.valueOf(item.getCountryId()),
            String.valueOf(item.getType()),
            String.valueOf(IndustryType.FOSSIL)
        });
        return insert;
    }

    /**
     * Deletes the fossil building rows for the country; rows of other industries are kept, because
     * the WHERE clause filters on INDUSTRY_TYPE.
     */
    @Override
    public void delete(int id) {
        deleteInTransactionById(QUERY_DELETE_WITH_WHERE, id);
    }

    @Override
    public void dropTable() {
        // The DELETE has no filter, so buildings of every industry are removed, not only fossil
        // ones.
        createDropStatement().execute();
    }

    @Override
    public List<FossilBuilding> listAll(final String where, final int id) {
        // Results are keyed by building type, so two rows of one type collapse into the one read
        // later. For example, amounts 2 then 5 give a single building with amount 5. The list
        // order follows the HashMap, not the table.
        final HashMap<FossilBuildingType, FossilBuilding> map = new HashMap<>();

        // The shared table holds all industries; only fossil rows are read
        final String selectQuery = "SELECT * FROM " + TABLE + " WHERE " + where + " = ? AND " + COLUMN_INDUSTRY_TYPE + " = 'FOSSIL'";

        // Only id is bound. The where argument is spliced into the SQL as a column name, so
        // callers must pass a real column such as COUNTRY_ID.
        Cursor c = getCursor(selectQuery, new String[]{String.valueOf(id)});

        if (c == null) {
            return null;
        }
        int amountIndex = c.getColumnIndex(COLUMN_AMOUNT);
        int typeIndex = c.getColumnIndex(COLUMN_TYPE);

        while (c.moveToNext()) {
            FossilBuilding item = new FossilBuilding(
                id,
                FossilBuildingType.valueOf(c.getString(typeIndex)),
                c.getLong(amountIndex)
            );
            map.put(item.getType(), item);
        }
        closeCursor(c);

        return new ArrayList<>(map.values());
    }

    public void save(FossilBuilding item) {
        if (item == null) {
            return;
        }
        DatabaseHelper.save(createInsertStatement(item));
    }

    /**
     * A null list is ignored. Each item becomes its own insert, in list order, and existing rows
     * are not removed first.
     */
    public void saveAll(List<FossilBuilding> items) {
        if (items == null) {
            return;
        }
        for (FossilBuilding item : items) {
            DatabaseHelper.save(createInsertStatement(item));
        }
    }
}
