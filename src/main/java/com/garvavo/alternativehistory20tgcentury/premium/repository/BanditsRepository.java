/*
 * Persists bandit groups to and from the BANDITS table, one row per group. save builds a fully
 * bound INSERT through createInsertStatement and hands it to DatabaseHelper.save, while listAll
 * reads every row back into Bandits objects, rebuilding the map position and a per-unit-type
 * casualty map from flat columns. dropTable empties the table with a DELETE rather than removing
 * it, and delete removes a single row by its BANDITS_ID. Writes and reads must agree on column
 * names and on the text form of the bandit type.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.Point;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Bandits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BanditsRepository extends DatabaseRepositoryImpl {

    @Override
    public void dropTable() {
        // Runs the compiled DELETE at once; only the rows go, and the table and its schema stay in
        // place.
        createDropStatement().execute();
    }

    public void save(Bandits item) {
        // A null item is ignored, so nothing is written and no exception reaches the caller.
        if (item == null) return;
        DatabaseHelper.save(createInsertStatement(item));
    }

    @Override
    public void delete(int banditsId) {
        deleteInTransactionById("DELETE FROM BANDITS WHERE BANDITS_ID = ?", banditsId);
    }

    @Override
    public List<Bandits> listAll() {
        List<Bandits> banditsList = new ArrayList<Bandits>();
        Cursor cursor = getCursor("SELECT * FROM BANDITS", null);

        // Returns null, not an empty list, when no cursor was obtained; an empty table instead
        // yields an empty list, so callers must handle both.
        if (cursor == null) return null;

        // Column positions are resolved once by name before the loop, so the physical column order
        // of the table does not matter to the reads below.
        int banditsIdColumnIndex = cursor.getColumnIndex("BANDITS_ID");
        int typeColumnIndex = cursor.getColumnIndex("TYPE");
        int statusColumnIndex = cursor.getColumnIndex("ACTIVE");
        int daysLeftColumnIndex = cursor.getColumnIndex("DAYS_LEFT");
        int travellingDaysColumnIndex = cursor.getColumnIndex("TRAVELLING_DAYS");
        int totalCostsColumnIndex = cursor.getColumnIndex("TOTAL_COSTS");
        int pointXColumnIndex = cursor.getColumnIndex("POINT_X");
        int pointYColumnIndex = cursor.getColumnIndex("POINT_Y");
        int pointIdColumnIndex = cursor.getColumnIndex("POINT_ID");
        int swordsManLostColumnIndex = cursor.getColumnIndex("SWORDSMAN_LOST");
        int spearManLostColumnIndex = cursor.getColumnIndex("SPEARMAN_LOST");
        int archerLostColumnIndex = cursor.getColumnIndex("ARCHER_LOST");
        int horseManLostColumnIndex = cursor.getColumnIndex("HORSEMAN_LOST");
        int warshipLostColumnIndex = cursor.getColumnIndex("WARSHIP_LOST");
        int siegeWeaponLostColumnIndex = cursor.getColumnIndex("SIEGE_WEAPON_LOST");

        while (cursor.moveToNext()) {
            Bandits bandits = new Bandits();
            bandits.setBanditsId(cursor.getInt(banditsIdColumnIndex));
            // The TYPE text must equal a BanditType constant name, as written by String.valueOf in
            // createInsertStatement; otherwise valueOf throws IllegalArgumentException and the
            // whole listing fails.
            bandits.setType(BanditType.valueOf(cursor.getString(typeColumnIndex)));
            // The status value comes from the ACTIVE column.
            bandits.setStatus(cursor.getInt(statusColumnIndex));
            bandits.setDaysLeft(cursor.getInt(daysLeftColumnIndex));
            bandits.setTravellingDays(cursor.getInt(travellingDaysColumnIndex));
            bandits.setTotalCosts(cursor.getFloat(totalCostsColumnIndex));

            // The position is rebuilt from three separate columns: POINT_X, POINT_Y and the text
            // POINT_ID.
            Point point = new Point();
            point.x = cursor.getInt(pointXColumnIndex);
            point.y = cursor.getInt(pointYColumnIndex);
            point.pointId = cursor.getString(pointIdColumnIndex);
            bandits.setPoint(point);

            // Each of the six unit types gets an entry, so the map holds exactly these six keys,
            // one per *_LOST column.
            Map<ArmyUnitType, Long> unitsLost = new HashMap<>();
            unitsLost.put(ArmyUnitType.SWORDSMAN, cursor.getLong(swordsManLostColumnIndex));
            unitsLost.put(ArmyUnitType.SPEARMAN, cursor.getLong(spearManLostColumnIndex));
            unitsLost.put(ArmyUnitType.ARCHER, cursor.getLong(archerLostColumnIndex));
            unitsLost.put(ArmyUnitType.HORSEMAN, cursor.getLong(horseManLostColumnIndex));
            unitsLost.put(ArmyUnitType.WARSHIP, cursor.getLong(warshipLostColumnIndex));
            unitsLost.put(ArmyUnitType.SIEGE_WEAPON, cursor.getLong(siegeWeaponLostColumnIndex));

            bandits.setArmyUnitsPlayerCasualties(unitsLost);

            banditsList.add(bandits);
        }

        // Closed only after every row has been copied out, since the cursor's data cannot be read
        // once it is closed.
        closeCursor(cursor);
        return banditsList;
    }

    /**
     * Builds the insert without executing it; the caller runs it. Placeholders ?1 to ?15 follow
     * the column list, and the array below is bound in the same order, so adding a column means
     * updating the list, the placeholders and the array together. getPoint() and
     * getArmyUnitsPlayerCasualties() are dereferenced, so both must be non-null.
     */
    public SQLiteStatement createInsertStatement(Bandits item) {
        String query = "INSERT INTO BANDITS (BANDITS_ID,TYPE,ACTIVE,DAYS_LEFT,TRAVELLING_DAYS,TOTAL_COSTS,POINT_X,POINT_Y,POINT_ID,SWORDSMAN_LOST," +
        "SPEARMAN_LOST,ARCHER_LOST,HORSEMAN_LOST,WARSHIP_LOST,SIEGE_WEAPON_LOST) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15)";
        SQLiteStatement insertStmt = getDb().compileStatement(query);
        // Every value is bound as text produced by String.valueOf; for example, a total cost of
        // 2.5f binds as "2.5".
        insertStmt.bindAllArgsAsStrings(
            new String[]{String.valueOf(item.getBanditsId()),
                String.valueOf(item.getType()),
                String.valueOf(item.getStatus()),
                String.valueOf(item.getDaysLeft()),
                String.valueOf(item.getTravellingDays()),
                String.valueOf(item.getTotalCosts()),
                String.valueOf(item.getPoint().x),
                String.valueOf(item.getPoint().y),
                String.valueOf(item.getPoint().pointId),
                    String.valueOf(item.getArmyUnitsPlayerCasualties().get(ArmyUnitType.SWORDSMAN)),
                    String.valueOf(item.getArmyUnitsPlayerCasualties().get(ArmyUnitType.SPEARMAN)),
                    String.valueOf(item.getArmyUnitsPlayerCasualties().get(ArmyUnitType.ARCHER)),
                    String.valueOf(item.getArmyUnitsPlayerCasualties().get(ArmyUnitType.HORSEMAN)),
                    String.valueOf(item.getArmyUnitsPlayerCasualties().get(ArmyUnitType.WARSHIP)),
                    String.valueOf(item.getArmyUnitsPlayerCasualties().get(ArmyUnitType.SIEGE_WEAPON))}
        );

        return insertStmt;
    }

    /**
     * Despite the method name, the statement only deletes rows; a new statement is compiled on
     * every call.
     */
    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM BANDITS";
        SQLiteStatement deleteStatement = getDb().compileStatement(query);
        return deleteStatement;
    }
}
