/*
 * Persists invasion records in the INVASION table of the app's SQLite database and rebuilds them
 * as Invasion objects. Writes go through createInsertStatement, which binds every field as text,
 * and DatabaseHelper.save then runs the compiled statement; reads go through listAll, which turns
 * each row back into an Invasion. Unit counts are stored as decimal text parsed into BigInteger,
 * and flags as 1 or 0, so the read and write sides must keep the same encodings and column names.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyWarType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class InvasionRepository extends DatabaseRepositoryImpl {
    @Override
    public List<Invasion> listAll() {
        // Returns null when getCursor yields no cursor and an empty list when the table has no
        // rows; otherwise it returns one Invasion per row, in cursor order.
        ArrayList<Invasion> list = new ArrayList<>();
        Cursor cursor = getCursor("SELECT * FROM INVASION", null);
        if (cursor == null) {
            return null;
        }
        // Column positions are looked up once, before the loop, and reused for every row.
        final int colInvasionId = cursor.getColumnIndex("INVASION_ID");
        final int colDaysLeft = cursor.getColumnIndex("DAYS_LEFT");
        final int colTotalDays = cursor.getColumnIndex("TOTAL_DAYS");
        final int colTargetCountruId = cursor.getColumnIndex("TARGET_COUNTRY_ID");
        final int colSwordsmen = cursor.getColumnIndex("SWORDSMEN");
        final int colSpearmen = cursor.getColumnIndex("SPEARMEN");
        final int colArchers = cursor.getColumnIndex("ARCHERS");
        final int colHorsemen = cursor.getColumnIndex("HORSEMEN");
        final int colWarships = cursor.getColumnIndex("WARSHIPS");
        final int colSiegeWeapon = cursor.getColumnIndex("SIEGE_WEAPON");
        final int colInvaderCountryId = cursor.getColumnIndex("INVADER_COUNTRY_ID");
        final int colIsAttack = cursor.getColumnIndex("IS_ATTACK");
        final int colSeeInvasion = cursor.getColumnIndex("SEE_INVASION");
        final int colIsQueried = cursor.getColumnIndex("IS_QUERIED");
        final int colParleyWar = cursor.getColumnIndex("PARLEY_WAR");
        while (cursor.moveToNext()) {
            Invasion invasion = new Invasion();
            invasion.setInvasionId(cursor.getInt(colInvasionId));
            invasion.setDaysLeft(cursor.getInt(colDaysLeft));
            invasion.setTotalDays(cursor.getInt(colTotalDays));
            invasion.setTargetCountryId(cursor.getInt(colTargetCountruId));
            invasion.setInvaderCountryId(cursor.getInt(colInvaderCountryId));
            invasion.setIsAttack(cursor.getInt(colIsAttack));
            // Unit counts are read as strings and parsed by BigInteger, which holds counts beyond
            // the long range; a null or non-numeric cell makes the constructor throw.
            invasion.setSwordsmen(new BigInteger(cursor.getString(colSwordsmen)));
            invasion.setSpearmen(new BigInteger(cursor.getString(colSpearmen)));
            invasion.setArchers(new BigInteger(cursor.getString(colArchers)));
            invasion.setHorsemen(new BigInteger(cursor.getString(colHorsemen)));
            invasion.setWarships(new BigInteger(cursor.getString(colWarships)));
            invasion.setSiegeWeapon(new BigInteger(cursor.getString(colSiegeWeapon)));
            // A flag is true only when the stored value is exactly 1; any other number reads as
            // false.
            invasion.setSeeInvasion(cursor.getInt(colSeeInvasion) == 1);
            invasion.setQueried(cursor.getInt(colIsQueried) == 1);
            invasion.setParleyWar(ParleyWarType.fromString(cursor.getString(colParleyWar)));
            list.add(invasion);
        }
        closeCursor(cursor);
        return list;
    }

    @Override
    public void deleteInTransaction(Object object) {
        // The cast throws ClassCastException if the caller passes anything other than an Invasion;
        // the row is matched by INVASION_ID alone.
        Invasion invasion = (Invasion) object;
        String query = "DELETE FROM INVASION WHERE INVASION_ID = ?";
        deleteInTransactionById(query, invasion.getInvasionId());
    }

    @Override
    public void dropTable() {
        // Runs DELETE FROM INVASION, so every row goes but the table itself stays.
        createDropStatement().execute();
    }

    public void save(Invasion invasion) {
        // A null invasion is ignored and nothing is written.
        if (invasion != null) {
            DatabaseHelper.save(createInsertStatement(invasion));
        }
    }

    public SQLiteStatement createInsertStatement(Invasion invasion) {
        String query = "INSERT INTO INVASION (INVASION_ID,DAYS_LEFT,TOTAL_DAYS,TARGET_COUNTRY_ID,INVADER_COUNTRY_ID,IS_ATTACK,SWORDSMEN,SPEARMEN,ARCHERS,HORSEMEN,WARSHIPS,SIEGE_WEAPON,SEE_INVASION,IS_QUERIED,PARLEY_WAR ) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12,?13, ?14, ?15)";
        SQLiteStatement statement = getDb().compileStatement(query);
        // The array order must match ?1 to ?15 in the column list; for example, swordsmen is the
        // seventh element and fills SWORDSMEN. Booleans become "1" or "0", so the == 1 checks in
        // listAll read them back with the same value.
        statement.bindAllArgsAsStrings(new String[]{String.valueOf(invasion.getInvasionId()), String.valueOf(invasion.getDaysLeft()), String.valueOf(invasion.getTotalDays()), String.valueOf(invasion.getTargetCountryId()), String.valueOf(invasion.getInvaderCountryId()), String.valueOf(invasion.getIsAttack()), String.valueOf(invasion.getSwordsmen()), String.valueOf(invasion.getSpearmen()), String.valueOf(invasion.getArchers()), String.valueOf(invasion.getHorsemen()), String.valueOf(invasion.getWarships()), String.valueOf(invasion.getSiegeWeapon()), String.valueOf(invasion.isSeeInvasion() ? 1 : 0), String.valueOf(invasion.isQueried() ? 1 : 0), String.valueOf(invasion.getParleyWar())});
        return statement;
    }

    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM INVASION";
        return getDb().compileStatement(query);
    }
}
