/*
 * Persists Division objects in the DIVISION table, one row each, identified by DIVISION_ID.
 * createInsertStatement writes every field as a string and save runs it through DatabaseHelper.
 * listAll reads back the divisions of one DivisionType, parsing TYPE by enum name. The army unit
 * type is written for every division but only read back for saboteurs.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DivisionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;

import java.util.ArrayList;
import java.util.List;

public class DivisionRepository extends DatabaseRepositoryImpl {

    /**
     * Deletes all rows while keeping the table.
     */
    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM DIVISION");
    }

    /**
     * Builds an unexecuted insert; the string array order must match the column list and ?1..?11
     * exactly. TYPE holds the DivisionType name, which listAll filters on and parses with valueOf,
     * and DIVISION_ID carries getId() rather than being generated here.
     */
    public SQLiteStatement createInsertStatement(Division entity) {
        String insertSQL = "INSERT INTO DIVISION " +
                "(" +
                "AMOUNT," +
                "IS_ACTIVE," +
                "DAYS_LEFT," +
                "DAYS_COOLDOWN," +
                "DAYS_LEFT_TO_CHECK," +
                "DAYS_TOTAL," +
                "TARGET_COUNTRY_ID," +
                "TARGET_INVASION_ID," +
                "TYPE," +
                "ARMY_UNIT_TYPE," +
                "DIVISION_ID " +
                ") VALUES (" +
                "?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11)";
        SQLiteStatement statement = getDb().compileStatement(insertSQL);
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(entity.getAmount()),
                String.valueOf(entity.getIsActive()),
                String.valueOf(entity.getDaysLeft()),
                String.valueOf(entity.getDaysCooldown()),
                String.valueOf(entity.getDaysLeftToCheck()),
                String.valueOf(entity.getTotalDays()),
                String.valueOf(entity.getTargetCountryId()),
                String.valueOf(entity.getTargetInvasionId()),
                String.valueOf(entity.getType()),
                String.valueOf(entity.getArmyUnitType()),
                String.valueOf(entity.getId())
        });
        return statement;
    }

    /**
     * Returns null when no cursor is obtained, otherwise the matching divisions in the order the
     * cursor yields them; an empty list means none of that type.
     */
    @Override
    public List<Division> listAll(DivisionType type) {
        List<Division> list = new ArrayList<>();
        String selectSQL = "SELECT * FROM DIVISION WHERE TYPE = ?";
        // String.valueOf(type) gives the enum name, the same text createInsertStatement stores in
        // TYPE, so the filter matches those rows.
        Cursor cursor = getCursor(selectSQL, new String[]{String.valueOf(type)});
        if (cursor == null) {
            return null;
        }
        int columnIndexId = cursor.getColumnIndex("DIVISION_ID");
        int columnIndexAmount = cursor.getColumnIndex("AMOUNT");
        int columnIndexIsActive = cursor.getColumnIndex("IS_ACTIVE");
        int columnIndexDaysLeft = cursor.getColumnIndex("DAYS_LEFT");
        int columnIndexDaysCooldown = cursor.getColumnIndex("DAYS_COOLDOWN");
        int columnIndexDaysLeftToCheck = cursor.getColumnIndex("DAYS_LEFT_TO_CHECK");
        int columnIndexTotalDays = cursor.getColumnIndex("DAYS_TOTAL");
        int columnIndexTargetCountryId = cursor.getColumnIndex("TARGET_COUNTRY_ID");
        int columnIndexTargetInvasionId = cursor.getColumnIndex("TARGET_INVASION_ID");
        int columnIndexType = cursor.getColumnIndex("TYPE");
        int columnIndexArmyUnitType = cursor.getColumnIndex("ARMY_UNIT_TYPE");
        while (cursor.moveToNext()) {
            Division entity = new Division();
            entity.setId(cursor.getInt(columnIndexId));
            // AMOUNT is read as a string rather than a number.
            entity.setAmount(cursor.getString(columnIndexAmount));
            entity.setIsActive(cursor.getInt(columnIndexIsActive));
            entity.setDaysLeft(cursor.getInt(columnIndexDaysLeft));
            entity.setDaysCooldown(cursor.getInt(columnIndexDaysCooldown));
            entity.setDaysLeftToCheck(cursor.getInt(columnIndexDaysLeftToCheck));
            entity.setTotalDays(cursor.getInt(columnIndexTotalDays));
            entity.setTargetCountryId(cursor.getInt(columnIndexTargetCountryId));
            entity.setTargetInvasionId(cursor.getInt(columnIndexTargetInvasionId));
            entity.setType(DivisionType.valueOf(cursor.getString(columnIndexType)));
            // ARMY_UNIT_TYPE is parsed via ArmyUnitType.fromString only for SABOTEUR queries; for
            // other types this method leaves the field as the Division constructor set it.
            if (type.equals(DivisionType.SABOTEUR)) {
                String armyUnitType = cursor.getString(columnIndexArmyUnitType);
                entity.setArmyUnitType(ArmyUnitType.fromString(armyUnitType));
            }
            list.add(entity);
        }
        closeCursor(cursor);
        return list;
    }

    /**
     * A null division is ignored; otherwise one insert is executed through DatabaseHelper.save.
     */
    public void save(Division entity) {
        if (entity == null) {
            return;
        }
        DatabaseHelper.save(createInsertStatement(entity));
    }

    /**
     * Deletes by DIVISION_ID, the column filled from getId() on insert.
     */
    @Override
    public void delete(int id) {
        deleteInTransactionById("DELETE FROM DIVISION WHERE DIVISION_ID = ?", id);
    }
}
