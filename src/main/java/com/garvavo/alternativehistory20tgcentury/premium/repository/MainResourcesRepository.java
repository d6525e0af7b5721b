/*
 * Keeps each country's budget figures, population and rating in MAIN_RESOURCES, keyed by
 * COUNTRY_ID, and maps rows to MainResources objects. findById reads one country and listAll reads
 * all of them. save inserts through createInsertStatement and DatabaseHelper.save, while delete
 * and deleteInTransaction remove a country's row through the shared deleteInTransactionById.
 * Population is kept as decimal text for BigInteger, budget, growth, gold mine and rating as
 * doubles, and the minus and bonus figures as longs.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class MainResourcesRepository extends DatabaseRepositoryImpl {
    @Override
    public MainResources findById(int id) {
        // The id is bound as a string parameter rather than joined into the query text.
        Cursor cursor = getCursor("SELECT * FROM MAIN_RESOURCES WHERE COUNTRY_ID = ?", new String[]{String.valueOf(id)});
        if (cursor == null) {
            return null;
        }
        MainResources mainResources = null;
        final int colBudget = cursor.getColumnIndex("BUDGET");
        final int colBudgetGrowth = cursor.getColumnIndex("BUDGET_GROWTH");
        final int colBudgetGoldMine = cursor.getColumnIndex("BUDGET_GOLD_MINE");
        final int colBudgetMinus = cursor.getColumnIndex("BUDGET_MINUS");
        final int colBudgetBonus = cursor.getColumnIndex("BUDGET_BONUS");
        final int colPopulation = cursor.getColumnIndex("POPULATION");
        final int colRating = cursor.getColumnIndex("RATING");
        // Only the first matching row is read, and the result's countryId comes from the argument,
        // not from the row.
        cursor.moveToNext();
        mainResources = new MainResources();
        mainResources.setCountryId(id);
        mainResources.setBudget(cursor.getDouble(colBudget));
        mainResources.setBudgetGrowth(cursor.getDouble(colBudgetGrowth));
        mainResources.setBudgetGoldMine(cursor.getDouble(colBudgetGoldMine));
        mainResources.setBudgetMinus(cursor.getLong(colBudgetMinus));
        mainResources.setBudgetBonus(cursor.getLong(colBudgetBonus));
        // Population round-trips as text, so a value such as 12345678901234567890, which is larger
        // than Long.MAX_VALUE, comes back unchanged through BigInteger.
        mainResources.setPopulation(new BigInteger(cursor.getString(colPopulation)));
        mainResources.setRating(cursor.getDouble(colRating));
        closeCursor(cursor);
        return mainResources;
    }

    @Override
    public List<MainResources> listAll() {
        // Returns null when no cursor is available and an empty list when the table is empty.
        // Unlike findById, each object's countryId here comes from the COUNTRY_ID column.
        ArrayList<MainResources> list = new ArrayList<>();
        Cursor mainResourcesCursor = getCursor("SELECT * FROM MAIN_RESOURCES", null);
        if (mainResourcesCursor == null) {
            return null;
        }
        final int colResCountruId = mainResourcesCursor.getColumnIndex("COUNTRY_ID");
        final int colResBudget = mainResourcesCursor.getColumnIndex("BUDGET");
        final int colResBudgetGrowth = mainResourcesCursor.getColumnIndex("BUDGET_GROWTH");
        final int colResBudgetGoldMine = mainResourcesCursor.getColumnIndex("BUDGET_GOLD_MINE");
        final int colResBudgetMinus = mainResourcesCursor.getColumnIndex("BUDGET_MINUS");
        final int colResBudgetBonus = mainResourcesCursor.getColumnIndex("BUDGET_BONUS");
        final int colResPopulation = mainResourcesCursor.getColumnIndex("POPULATION");
        final int colResRating = mainResourcesCursor.getColumnIndex("RATING");
        while (mainResourcesCursor.moveToNext()) {
            MainResources res = new MainResources();
            res.setCountryId(mainResourcesCursor.getInt(colResCountruId));
            res.setBudget(mainResourcesCursor.getDouble(colResBudget));
            res.setBudgetGrowth(mainResourcesCursor.getDouble(colResBudgetGrowth));
            res.setBudgetGoldMine(mainResourcesCursor.getDouble(colResBudgetGoldMine));
            res.setBudgetMinus(mainResourcesCursor.getLong(colResBudgetMinus));
            res.setBudgetBonus(mainResourcesCursor.getLong(colResBudgetBonus));
            res.setPopulation(new BigInteger(mainResourcesCursor.getString(colResPopulation)));
            res.setRating(mainResourcesCursor.getDouble(colResRating));
            list.add(res);
        }
        closeCursor(mainResourcesCursor);
        return list;
    }

    public void save(MainResources mainResources) {
        // A null argument is ignored and nothing is written.
        if (mainResources == null) return;
        DatabaseHelper.save(createInsertStatement(mainResources));
    }

    @Override
    public void delete(int entityId) {
        String query = "DELETE FROM MAIN_RESOURCES WHERE COUNTRY_ID = ?";
        deleteInTransactionById(query, entityId);
    }

    @Override
    public void deleteInTransaction(Object object) {
        String query = "DELETE FROM MAIN_RESOURCES WHERE COUNTRY_ID = ?";
        deleteInTransactionById(query, ((MainResources) object).getCountryId());
    }

    @Override
    public void dropTable() {
        // Deletes all rows; the table itself stays.
        createDropStatement().execute();
    }

    public SQLiteStatement createInsertStatement(MainResources mainResources) {
        String query = "INSERT INTO MAIN_RESOURCES (COUNTRY_ID,BUDGET,BUDGET_GROWTH,BUDGET_GOLD_MINE,BUDGET_MINUS,BUDGET_BONUS,POPULATION,RATING ) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)";
        SQLiteStatement statement = getDb().compileStatement(query);
        // BUDGET_GROWTH is filled from getOnlyBudgetGrowth(), while findById and listAll read that
        // column back through setBudgetGrowth. Doubles become text such as "1500.0" through
        // String.valueOf and are read back with getDouble.
        statement.bindAllArgsAsStrings(new String[]{String.valueOf(mainResources.getCountryId()), String.valueOf(mainResources.getBudget()), String.valueOf(mainResources.getOnlyBudgetGrowth()), String.valueOf(mainResources.getBudgetGoldMine()), String.valueOf(mainResources.getBudgetMinus()), String.valueOf(mainResources.getBudgetBonus()), String.valueOf(mainResources.getPopulation()), String.valueOf(mainResources.getRating())});
        return statement;
    }

    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM MAIN_RESOURCES";
        return getDb().compileStatement(query);
    }
}
