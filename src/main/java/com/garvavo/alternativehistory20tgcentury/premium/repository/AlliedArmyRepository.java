/*
 * Maps allied army records between the ALLIED_ARMY table and AlliedArmy models. save builds an
 * insert with createInsertStatement and hands it to DatabaseHelper.save, and listAll reads every
 * row back. dropTable removes all rows, and deleteInTransaction removes one row by ALLIED_ARMY_ID.
 * Unit counts travel as decimal text both ways: they are written with String.valueOf and parsed
 * back into BigInteger, while the help flag is stored as 1 or 0.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class AlliedArmyRepository extends DatabaseRepositoryImpl {

    /**
     * Compiled but not run; dropTable executes it, and other callers can run the returned
     * statement themselves.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM ALLIED_ARMY");
    }

    public SQLiteStatement createInsertStatement(AlliedArmy alliedArmy) {
        // Unlike the achievements insert, this one binds the id column ALLIED_ARMY_ID explicitly,
        // so the model's own id is stored. Placeholder ?n takes array entry n, so the thirteen
        // values below must stay in column order.
        SQLiteStatement stmt = getDb().compileStatement("INSERT INTO ALLIED_ARMY (" +
                "ALLIED_ARMY_ID,ALLY_COUNTRY_ID,TARGET_COUNTRY_ID,DAYS_LEFT,TOTAL_DAYS," +
                "MOVEMENT_STAGE,IS_TAKES_HELP,SWORDSMEN,SPEARMEN,ARCHERS,HORSEMEN,WARSHIPS,SIEGE_WEAPON " +
                ") VALUES (" +
                "?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13" +
                ")");
        stmt.bindAllArgsAsStrings(new String[]{
                String.valueOf(alliedArmy.getAlliedArmyId()),
                String.valueOf(alliedArmy.getAllyCountryId()),
                String.valueOf(alliedArmy.getTargetCountryId()),
                String.valueOf(alliedArmy.getDaysLeft()),
                String.valueOf(alliedArmy.getTotalDays()),
                String.valueOf(alliedArmy.getMovementStage()),
                String.valueOf(alliedArmy.isPlayerTakesHelp() ? 1 : 0),
                String.valueOf(alliedArmy.getAmountByType(ArmyUnitType.SWORDSMAN)),
                String.valueOf(alliedArmy.getAmountByType(ArmyUnitType.SPEARMAN)),
                String.valueOf(alliedArmy.getAmountByType(ArmyUnitType.ARCHER)),
                String.valueOf(alliedArmy.getAmountByType(ArmyUnitType.HORSEMAN)),
                String.valueOf(alliedArmy.getAmountByType(ArmyUnitType.WARSHIP)),
                String.valueOf(alliedArmy.getAmountByType(ArmyUnitType.SIEGE_WEAPON))
        });
        return stmt;
    }

    @Override
    public void dropTable() {
        SQLiteStatement stmt = createDropStatement();
        stmt.execute();
    }

    @Override
    public List<AlliedArmy> listAll() {
        List<AlliedArmy> alliedArmies = new ArrayList<>();
        Cursor oneCursor = getCursor("SELECT * FROM ALLIED_ARMY", null);
        // A missing cursor gives null, whereas a table with no rows gives an empty list.
        if (oneCursor == null) return null;

        final int ALLIED_ARMY_ID_INDEX = oneCursor.getColumnIndex("ALLIED_ARMY_ID");
        final int ALLY_COUNTRY_ID_INDEX = oneCursor.getColumnIndex("ALLY_COUNTRY_ID");
        final int TARGET_COUNTRY_ID_INDEX = oneCursor.getColumnIndex("TARGET_COUNTRY_ID");
        final int DAYS_LEFT_INDEX = oneCursor.getColumnIndex("DAYS_LEFT");
        final int TOTAL_DAYS_INDEX = oneCursor.getColumnIndex("TOTAL_DAYS");
        final int MOVEMENT_STAGE_INDEX = oneCursor.getColumnIndex("MOVEMENT_STAGE");
        final int IS_TAKES_HELP_INDEX = oneCursor.getColumnIndex("IS_TAKES_HELP");
        final int SWORDSMEN_INDEX = oneCursor.getColumnIndex("SWORDSMEN");
        final int SPEARMEN_INDEX = oneCursor.getColumnIndex("SPEARMEN");
        final int ARCHERS_INDEX = oneCursor.getColumnIndex("ARCHERS");
        final int HORSEMEN_INDEX = oneCursor.getColumnIndex("HORSEMEN");
        final int WARSHIPS_INDEX = oneCursor.getColumnIndex("WARSHIPS");
        final int SIEGE_WEAPON_INDEX = oneCursor.getColumnIndex("SIEGE_WEAPON");

        while (oneCursor.moveToNext()) {
            AlliedArmy alliedArmy = new AlliedArmy();
            alliedArmy.setAlliedArmyId(oneCursor.getInt(ALLIED_ARMY_ID_INDEX));
            alliedArmy.setAllyCountryId(oneCursor.getInt(ALLY_COUNTRY_ID_INDEX));
            alliedArmy.setTargetCountryId(oneCursor.getInt(TARGET_COUNTRY_ID_INDEX));
            alliedArmy.setDaysLeft(oneCursor.getInt(DAYS_LEFT_INDEX));
            alliedArmy.setTotalDays(oneCursor.getInt(TOTAL_DAYS_INDEX));
            alliedArmy.setMovementStage(oneCursor.getInt(MOVEMENT_STAGE_INDEX));
            // Only the stored value 1 counts as true; 0 or any other number reads as false.
            alliedArmy.setPlayerTakesHelp(oneCursor.getInt(IS_TAKES_HELP_INDEX) == 1);
            // new BigInteger needs the column text to be a decimal integer, for example "1500";
            // any other text throws NumberFormatException and ends the listing.
            alliedArmy.setAmountByType(ArmyUnitType.SWORDSMAN, new BigInteger(oneCursor.getString(SWORDSMEN_INDEX)));
            alliedArmy.setAmountByType(ArmyUnitType.SPEARMAN, new BigInteger(oneCursor.getString(SPEARMEN_INDEX)));
            alliedArmy.setAmountByType(ArmyUnitType.ARCHER, new BigInteger(oneCursor.getString(ARCHERS_INDEX)));
            alliedArmy.setAmountByType(ArmyUnitType.HORSEMAN, new BigInteger(oneCursor.getString(HORSEMEN_INDEX)));
            alliedArmy.setAmountByType(ArmyUnitType.WARSHIP, new BigInteger(oneCursor.getString(WARSHIPS_INDEX)));
            alliedArmy.setAmountByType(ArmyUnitType.SIEGE_WEAPON, new BigInteger(oneCursor.getString(SIEGE_WEAPON_INDEX)));
            alliedArmies.add(alliedArmy);
        }

        closeCursor(oneCursor);
        return alliedArmies;
    }

    /**
     * Ignores null; otherwise inserts one new row through DatabaseHelper.save without checking for
     * an existing row with the same ALLIED_ARMY_ID.
     */
    public void save(AlliedArmy alliedArmy) {
        if (alliedArmy == null) return;

        SQLiteStatement stmt = createInsertStatement(alliedArmy);
        DatabaseHelper.save(stmt);
    }

    @Override
    public void deleteInTransaction(Object e) {
        AlliedArmy alliedArmy = (AlliedArmy) e;
        deleteInTransactionById("DELETE FROM ALLIED_ARMY WHERE ALLIED_ARMY_ID = ?", alliedArmy.getAlliedArmyId());
    }
}
