/*
 * Writes MinistryBuilding objects into the shared COUNTRY_BUILDING table, marking each with
 * INDUSTRY_TYPE MINISTRY_PRODUCTION, and reads back only rows with that mark. On loading, the
 * stored TYPE text becomes an enum through MinistriesType.buildFromString. The building is then
 * rebuilt from MinistryBuildingFactory's template for that type, together with the stored country
 * and amount.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryBuildingFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuilding;

import java.util.ArrayList;
import java.util.List;

/**
 * Ministry buildings share the COUNTRY_BUILDING table with other industries, tagged with
 * INDUSTRY_TYPE MINISTRY_PRODUCTION; a loaded building takes its costs from its template.
 */
public class MinistryBuildingRepository extends DatabaseRepositoryImpl {

    public SQLiteStatement createInsertStatement(MinistryBuilding building) {
        SQLiteStatement statement = getDb().compileStatement("INSERT INTO COUNTRY_BUILDING " +
                "(AMOUNT, COUNTRY_ID, TYPE, INDUSTRY_TYPE) VALUES (?1, ?2, ?3, ?4)");
        // The four values are bound as text in column order. INDUSTRY_TYPE is always
        // MINISTRY_PRODUCTION here, and the filter in listAll depends on it.
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(building.getAmount()),
                String.valueOf(building.getCountryId()),
                String.valueOf(building.getType()),
                String.valueOf(IndustryType.MINISTRY_PRODUCTION)
        });
        return statement;
    }

    /**
     * Returns null when no ministry building matches.
     */
    @Override
    public List<MinistryBuilding> listAll(String field, int value) {
        // field is placed into the SQL text rather than bound, so it must be a column name such as
        // COUNTRY_ID; only value goes through the placeholder. For example, listAll("COUNTRY_ID",
        // 3) lists the ministry buildings of country 3.
        Cursor cursor = getCursor("SELECT * FROM COUNTRY_BUILDING WHERE " + field + " = ? " +
                "AND INDUSTRY_TYPE = 'MINISTRY_PRODUCTION'", new String[]{String.valueOf(value)});
        if (cursor == null) {
            return null;
        }
        List<MinistryBuilding> list = new ArrayList<>();
        final int colAmount = cursor.getColumnIndex("AMOUNT");
        final int colCountryId = cursor.getColumnIndex("COUNTRY_ID");
        final int colType = cursor.getColumnIndex("TYPE");
        while (cursor.moveToNext()) {
            Enum type = MinistriesType.buildFromString(cursor.getString(colType));
            list.add(new MinistryBuilding(cursor.getInt(colCountryId), MinistryBuildingFactory.getBuilding(type),
                    cursor.getInt(colAmount)));
        }
        closeCursor(cursor);
        return list;
    }

    /**
     * A null list writes nothing. Otherwise each building gets its own insert statement, handed to
     * DatabaseHelper.save.
     */
    public void saveAll(List<MinistryBuilding> buildings) {
        if (buildings == null) {
            return;
        }
        for (MinistryBuilding building : buildings) {
            DatabaseHelper.save(createInsertStatement(building));
        }
    }
}
