/*
 * Moves per-ministry statistic values between Statistics objects and the MINISTRIES_STATISTIC
 * table, one row per ministry and statistic key. Writes are built as compiled insert statements
 * that saveAll passes to GameEngineController.addSaveToDB instead of running them here, while
 * dropTable executes its delete at once. loadAll rebuilds a Statistics from every row. It returns
 * null both when no cursor is available and when reading fails.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Statistics;

import java.util.Map;

public class MinistryStatisticRepository extends DatabaseRepositoryImpl {

    @Override
    public void dropTable() {
        // Empties MINISTRIES_STATISTIC with a DELETE rather than dropping it, so the table and its
        // columns stay in place for later inserts.
        SQLiteStatement dropStatement = createDropStatement();
        dropStatement.execute();
    }

    public SQLiteStatement createDropStatement() {
        SQLiteStatement dropStatement = getDb().compileStatement(
                "DELETE FROM MINISTRIES_STATISTIC"
        );
        return dropStatement;
    }

    public SQLiteStatement createInsertStatement(MinistriesType.Ministries ministry, String key, long value, int month, int year){
        SQLiteStatement insertStatement = getDb().compileStatement(
                "INSERT INTO MINISTRIES_STATISTIC"
                        + " (MINISTRY,STATISTIC,VALUE,MONTH_UPDATE,YEAR_UPDATE) VALUES (?1, ?2, ?3, ?4, ?5)"
        );
        // Arguments are bound to ?1..?5 in this array's order, so it must match the column list
        // above; value, month and year travel as decimal text.
        String[] args = {ministry.toString(), key, String.valueOf(value), String.valueOf(month), String.valueOf(year)};
        insertStatement.bindAllArgsAsStrings(args);
        return insertStatement;
    }

    public Statistics loadAll() {
        Statistics result = new Statistics();
        Cursor cursor = getCursor("" +
                "SELECT * FROM MINISTRIES_STATISTIC", null);
        if (cursor == null) {
            return null;
        }

        try {
            final int ministry = cursor.getColumnIndex("MINISTRY");
            final int statistic = cursor.getColumnIndex("STATISTIC");
            final int value = cursor.getColumnIndex("VALUE");
            final int month = cursor.getColumnIndex("MONTH_UPDATE");
            final int year = cursor.getColumnIndex("YEAR_UPDATE");

            while (cursor.moveToNext()) {
                String ministryColumn = cursor.getString(ministry);
                String statisticKeyColumn = cursor.getString(statistic);
                long statisticValueColumn = cursor.getLong(value);
                int statisticMonthColumn = cursor.getInt(month);
                int statisticYearColumn = cursor.getInt(year);
                // Month and year are each passed as the larger of the row's value and the current
                // result.month or result.year, compared separately; with result.month at 3 and a
                // row month of 5, 5 is passed.
                result.setStatistic(ministryColumn, statisticKeyColumn, statisticValueColumn,
                        Math.max(statisticMonthColumn, result.month), Math.max(statisticYearColumn,result.year));
            }
        } catch (Exception e) {
                // Any failure while reading discards the partial result: the stack trace is
                // printed and null is returned, while the finally block still closes the cursor.
                e.printStackTrace();
                return null;
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    public void saveAll(final Statistics statistics, int month, int year) {
        if (statistics == null) {
            return;
        }

        // Only the POLICE, SPORT and ENVIRONMENT maps are written, each entry becoming one row
        // stamped with the same month and year given by the caller; the statements are handed over
        // unexecuted.
        for (Map.Entry<String, Long> entry : statistics.getStatistic(MinistriesType.Ministries.POLICE).entrySet()) {
            GameEngineController.addSaveToDB(createInsertStatement(
                    MinistriesType.Ministries.POLICE, entry.getKey(), entry.getValue(),  month, year)
            );
        }
        for (Map.Entry<String, Long> entry : statistics.getStatistic(MinistriesType.Ministries.SPORT).entrySet()) {
            GameEngineController.addSaveToDB(createInsertStatement(
                    MinistriesType.Ministries.SPORT, entry.getKey(), entry.getValue(),  month, year)
            );
        }
        for (Map.Entry<String, Long> entry : statistics.getStatistic(MinistriesType.Ministries.ENVIRONMENT).entrySet()) {
            GameEngineController.addSaveToDB(createInsertStatement(
                    MinistriesType.Ministries.ENVIRONMENT, entry.getKey(), entry.getValue(),  month, year)
            );
        }
    }
}
