/*
 * Stores army buildings as rows of the COUNTRY_BUILDING table, tagged with INDUSTRY_TYPE
 * 'ARMY_BUILDING' so that they can be told apart from other rows in that table. saveAll inserts
 * one row per building through createInsertStatement, and listAll reads back only the
 * ARMY_BUILDING rows for one country.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuilding;

import java.util.ArrayList;
import java.util.List;

public class ArmyBuildingRepository extends DatabaseRepositoryImpl {

    @Override
    public void dropTable() {
        // The DELETE has no INDUSTRY_TYPE filter, so it clears every row in COUNTRY_BUILDING, not
        // only the army buildings.
        SQLiteStatement dropStmt = createDropStatement();
        dropStmt.execute();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM COUNTRY_BUILDING");
    }

    public SQLiteStatement createInsertStatement(ArmyBuilding object) {
        SQLiteStatement stmt = getDb().compileStatement("INSERT INTO COUNTRY_BUILDING (AMOUNT,COUNTRY_ID,TYPE," +
                "INDUSTRY_TYPE ) VALUES (?1, ?2, ?3, ?4)");

        stmt.bindAllArgsAsStrings(new String[]{
                String.valueOf(object.getAmount()),
                String.valueOf(object.getCountryId()),
                String.valueOf(object.getType()),
                String.valueOf(IndustryType.ARMY_BUILDING)});
        return stmt;
    }

    @Override
    public List<ArmyBuilding> listAll(String type, int countryId) {
        List<ArmyBuilding> listPossesions = new ArrayList<>();
        // The type argument is pasted into the SQL as a column name, while only countryId is bound
        // as a parameter.
        Cursor resultSet = getCursor("SELECT * FROM COUNTRY_BUILDING WHERE " +
                type + " = ? AND INDUSTRY_TYPE = 'ARMY_BUILDING'", new String[]{String.valueOf(countryId)});
        if (resultSet == null) {
            return null;
        }
        int amount = resultSet.getColumnIndex("AMOUNT");
        int buildingType = resultSet.getColumnIndex("TYPE");

        while (resultSet.moveToNext()) {
            // Each building gets the countryId argument, not a value read from the row. TYPE must
            // be an exact ArmyBuildType constant name, or valueOf throws.
            ArmyBuilding building = new ArmyBuilding(countryId, ArmyBuildType.valueOf(resultSet.getString(buildingType)),
                    resultSet.getLong(amount));
            listPossesions.add(building);
        }

        closeCursor(resultSet);

        return listPossesions;
    }

    public void saveAll(List<ArmyBuilding> armyList) {
        // A null list is a no-op. Otherwise each building is inserted by its own
        // DatabaseHelper.save call.
        if (armyList == null)
            return;

        for (ArmyBuilding b : armyList) {
            SQLiteStatement stmt = createInsertStatement(b);
            DatabaseHelper.save(stmt);
        }
    }
}
