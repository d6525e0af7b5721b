/*
 * Stores food-industry domestic buildings in the shared COUNTRY_BUILDING table, tagging each
 * inserted row with INDUSTRY_TYPE FOOD and reading back only rows with that tag. listAll filters
 * by a caller-named column and collapses the rows to one building per DomesticBuildingType.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomesticBuildingRepository extends DatabaseRepositoryImpl {

    /**
     * The DELETE has no INDUSTRY_TYPE condition, so it clears every row of COUNTRY_BUILDING, not
     * only food rows.
     */
    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM COUNTRY_BUILDING");
    }

    /**
     * INDUSTRY_TYPE is always bound as FOOD whatever the building, which is what lets listAll find
     * these rows.
     */
    public SQLiteStatement createInsertStatement(DomesticBuilding building) {
        String insertSQL = "INSERT INTO COUNTRY_BUILDING " +
                "(" +
                "AMOUNT," +
                "COUNTRY_ID," +
                "TYPE," +
                "INDUSTRY_TYPE" +
                " ) VALUES (" +
                "?1, ?2, ?3, ?4)";
        SQLiteStatement statement = getDb().compileStatement(insertSQL);
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(building.getAmount()),
                String.valueOf(building.getCountryId()),
                String.valueOf(building.getType()),
                String.valueOf(IndustryType.FOOD)
        });
        return statement;
    }

    /**
     * The field argument is inserted into the SQL text as a column name while value is bound as
     * the parameter, so field must name a COUNTRY_BUILDING column. Returns null when no cursor is
     * obtained.
     */
    @Override
    public List<DomesticBuilding> listAll(String field, int value) {
        Map<DomesticBuildingType, DomesticBuilding> map = new HashMap<>();
        String selectSQL =
                "SELECT * FROM COUNTRY_BUILDING " +
                        "WHERE " + field + " = ? " +
                        "AND INDUSTRY_TYPE = 'FOOD'";
        Cursor cursor = getCursor(selectSQL, new String[]{String.valueOf(value)});
        if (cursor == null) {
            return null;
        }
        int columnIndexAmount = cursor.getColumnIndex("AMOUNT");
        int columnIndexType = cursor.getColumnIndex("TYPE");
        while (cursor.moveToNext()) {
            // The first constructor argument is the filter value, not a column read, and the map
            // keeps only the last row seen for each type.
            DomesticBuilding entity = new DomesticBuilding(
                    value,
                    DomesticBuildingType.valueOf(cursor.getString(columnIndexType)),
                    cursor.getLong(columnIndexAmount)
            );
            map.put(entity.getType(), entity);
        }
        closeCursor(cursor);
        return new ArrayList<>(map.values());
    }

    /**
     * A null list is ignored; each building becomes its own insert, executed separately.
     */
    public void saveAll(List<DomesticBuilding> all) {
        if (all == null) {
            return;
        }
        for (DomesticBuilding entity : all) {
            DatabaseHelper.save(createInsertStatement(entity));
        }
    }

    /**
     * Removes every COUNTRY_BUILDING row for the country, whatever its industry type.
     */
    @Override
    public void delete(int id) {
        deleteInTransactionById("DELETE FROM COUNTRY_BUILDING WHERE COUNTRY_ID = ?", id);
    }
}
