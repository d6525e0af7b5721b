/*
 * Stores army units as rows of ARMY_UNIT_COUNTRY, with amount, level, research level and unit type
 * per country. saveAll inserts one row per unit, and delete removes all of a country's rows.
 * listAll rebuilds the units of one country through ArmyUnitFactory, and loadAll reads the whole
 * table and groups the units into one list per country index.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArmyUnitRepository extends DatabaseRepositoryImpl {

    @Override
    public void dropTable() {
        SQLiteStatement dropStmt = createDropStatement();
        dropStmt.execute();
    }

    @Override
    public void delete(int id) {
        // Deletes every unit row of the given country, whatever its type.
        deleteInTransactionById("DELETE FROM ARMY_UNIT_COUNTRY WHERE COUNTRY_ID = ?", id);
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM ARMY_UNIT_COUNTRY");
    }

    public SQLiteStatement createInsertStatement(ArmyUnit object) {
        SQLiteStatement stmt = getDb().compileStatement("INSERT INTO ARMY_UNIT_COUNTRY (AMOUNT,COUNTRY_ID,LEVEL," +
                "RESEARCH_LEVEL,TYPE" +
                " ) VALUES (?1, ?2, ?3, ?4,?5)");

        // getAmount already returns a String, so it is bound as it is, without String.valueOf.
        stmt.bindAllArgsAsStrings(new String[]{
                object.getAmount(),
                String.valueOf(object.getCountryId()),
                String.valueOf(object.getLevel()),
                String.valueOf(object.getResearchLevel()),
                String.valueOf(object.getType())
        });
        return stmt;
    }

    @Override
    public List<ArmyUnit> listAll(String type, int countryId) {
        // Keying by unit type means that if a country has two rows of the same type, the row read
        // later replaces the earlier one.
        Map<ArmyUnitType, ArmyUnit> units = new HashMap<>();
        Cursor resultSet = getCursor("SELECT * FROM ARMY_UNIT_COUNTRY WHERE " + type + " = ?",
                new String[]{String.valueOf(countryId)});
        if (resultSet == null) {
            return null;
        }

        int amount = resultSet.getColumnIndex("AMOUNT");
        int levelColumn = resultSet.getColumnIndex("LEVEL");
        int armyUnitType = resultSet.getColumnIndex("TYPE");
        int researchLevelColumn = resultSet.getColumnIndex("RESEARCH_LEVEL");

        while (resultSet.moveToNext()) {
            // The amount is passed to the factory as a string, matching how it was bound on
            // insert. TYPE must be an exact ArmyUnitType name, or valueOf throws.
            ArmyUnit unit = ArmyUnitFactory.buildUnit(ArmyUnitType.valueOf(resultSet.getString(armyUnitType)),
                    resultSet.getString(amount), countryId);
            unit.setLevel(resultSet.getInt(levelColumn));
            // getColumnIndex returns -1 when the table has no RESEARCH_LEVEL column, and such rows
            // get research level 0 instead of failing on the read.
            if (researchLevelColumn == -1) {
                unit.setResearchLevel(0);
            } else {
                unit.setResearchLevel(resultSet.getInt(researchLevelColumn));
            }
            units.put(unit.getType(), unit);
        }

        closeCursor(resultSet);

        return new ArrayList<>(units.values());
    }

    /**
     * Returns null if there is no cursor. Otherwise the map has one key for every index of
     * CountryConstants.names, each mapped to a list that may be empty.
     */
    public Map<Integer, List<ArmyUnit>> loadAll() {
        Map<Integer, List<ArmyUnit>> units = new HashMap<>();
        Map<String, ArmyUnit> unitsMap = new HashMap<>();
        Cursor resultSet = getCursor("SELECT * FROM ARMY_UNIT_COUNTRY", null);
        if (resultSet == null) {
            return null;
        }
        int countryId = resultSet.getColumnIndex("COUNTRY_ID");
        int amount = resultSet.getColumnIndex("AMOUNT");
        int levelColumn = resultSet.getColumnIndex("LEVEL");
        int armyUnitType = resultSet.getColumnIndex("TYPE");
        int researchLevelColumn = resultSet.getColumnIndex("RESEARCH_LEVEL");

        while (resultSet.moveToNext()) {
            ArmyUnit unit = ArmyUnitFactory.buildUnit(ArmyUnitType.valueOf(resultSet.getString(armyUnitType)),
                    resultSet.getString(amount), resultSet.getInt(countryId));
            unit.setLevel(resultSet.getInt(levelColumn));
            if (researchLevelColumn == -1) {
                unit.setResearchLevel(0);
            } else {
                unit.setResearchLevel(resultSet.getInt(researchLevelColumn));
            }
            // The key joins type name and country id, so for example type X in country 12 gives
            // "X12". A repeated type and country pair keeps only the last row read.
            unitsMap.put(unit.getType().toString() + unit.getCountryId(), unit);

        }

        closeCursor(resultSet);

        // Buckets are created first, so that countries without units still get an empty list
        // rather than no entry.
        for (int i = 0; i< CountryConstants.names.length; i++) {
            units.put(i, new ArrayList<ArmyUnit>());
        }

        for (Map.Entry<String, ArmyUnit> armyUnitEntry : unitsMap.entrySet()) {
            // A unit lands in the bucket equal to its country id. An id below 0, or not less than
            // names.length, matches no bucket, and the unit is left out of the result.
            for (int i = 0; i< CountryConstants.names.length; i++) {
                if (armyUnitEntry.getValue().getCountryId() == i) {
                    units.get(i).add(armyUnitEntry.getValue());
                }
            }
        }

        return units;
    }

    public void saveAll( List<ArmyUnit> armyList) {
        // A null list is ignored. Each unit is inserted by its own DatabaseHelper.save call, with
        // no delete of earlier rows first.
        if (armyList == null)
            return;

        for (ArmyUnit b : armyList) {
            SQLiteStatement stmt = createInsertStatement(b);
            DatabaseHelper.save(stmt);

        }
    }
}
