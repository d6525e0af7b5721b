/*
 * Provides the shared SQLite plumbing for every repository: a database handle fetched lazily from
 * the DatabaseHelper singleton, cursors wrapped in a transaction, a batched transaction for
 * inserts, deletes, updates and row wipes, and typed delete helpers. Query, find and delete
 * methods return null or do nothing here, so a subclass only overrides the ones it supports. A
 * cursor from getCursor keeps its transaction open until closeCursor runs, so callers must always
 * pair the two.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DivisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.QueueItemType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.DatabaseRepository;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;
import com.garvavo.alternativehistory20tgcentury.premium.models.QueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseRepositoryImpl<T extends Savable> implements DatabaseRepository {

    /**
     * Set by the constructor or, if null, fetched lazily by getDb, so every subclass shares the
     * helper's writable database unless one is injected.
     */
    private SQLiteDatabase sqLiteDatabase;

    public DatabaseRepositoryImpl() {
    }

    public DatabaseRepositoryImpl(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    @Override
    public SQLiteDatabase getDb() {
        if (sqLiteDatabase == null) {
            sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        }
        return sqLiteDatabase;
    }

    /**
     * Opens a transaction before the query and leaves it open on success. For an empty result it
     * closes the cursor, commits and returns null, so callers must check for null and must not
     * call closeCursor in that case.
     */
    public Cursor getCursor(String query, String[] args) {
        getDb().beginTransaction();
        Cursor mCursor = getDb().rawQuery(query, args);
        if (mCursor.getCount() == 0) {
            mCursor.close();
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
            return null;
        }
        return mCursor;
    }

    /**
     * Closes the cursor and commits the transaction that getCursor began; it must be called
     * exactly once for each non-null cursor.
     */
    public void closeCursor(Cursor mCursor) {
        mCursor.close();
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
    }

    @Override
    public List<?> listAll() {
        return null;
    }

    /**
     * Runs the whole batch in one transaction: inserts first, then raw delete SQL, then each
     * Savable's update SQL, then the row-wipe statements. Only the map's values are used. If any
     * statement throws SQLException, the error is logged and endTransaction runs without
     * setTransactionSuccessful, so SQLite rolls back the entire batch.
     */
    public void startTransaction(HashMap<String, Savable> savableItemsList,
            ArrayList<String> deleteStringsList,
            ArrayList<SQLiteStatement> insertStatementList,
            ArrayList<SQLiteStatement> dropStatementList) {

        getDb().beginTransaction();

        try {
            for (SQLiteStatement sqLiteStatement : insertStatementList) {
                sqLiteStatement.executeInsert();
            }
            for (String deleteString : deleteStringsList) {
                SQLiteStatement sqLiteStatement = getDb().compileStatement(deleteString);
                sqLiteStatement.execute();
            }
            for (Map.Entry<String, Savable> entry : savableItemsList.entrySet()) {
                SQLiteStatement sqLiteStatement = getDb()
                        .compileStatement(entry.getValue().getUpdateString());
                sqLiteStatement.execute();
            }

            for (SQLiteStatement sqLiteStatement : dropStatementList) {
                sqLiteStatement.execute();
            }

            getDb().setTransactionSuccessful();

        } catch (SQLException e) {
            KievanLog.error("SQL: DatabaseRepositoryImpl -> startTransaction(): " + e.getMessage());
        } finally {
            // Checks that the database is still open and inside a transaction before calling
            // endTransaction, because endTransaction would throw otherwise.
            if (getDb().isOpen() && getDb().inTransaction()) {
                getDb().endTransaction();
            }
        }
    }

    @Override
    public void update(Savable savableItem) {
        // Does not write to the database; it hands the item to GameEngineController.addUpdateToDB.
        GameEngineController.addUpdateToDB(savableItem);
    }

    /**
     * The statement must contain exactly one placeholder, which receives the id at index 1; it is
     * passed to DatabaseHelper.delete rather than run here.
     */
    public void deleteInTransactionById(String deleteString, int id) {
        SQLiteStatement sqLiteStatement = getDb().compileStatement(deleteString);
        sqLiteStatement.bindLong(1, id);
        DatabaseHelper.delete(sqLiteStatement);
    }

    @Override
    public void deleteInTransaction(Object object) {
        // Treats the object's toString result as the SQL to run in its own transaction; on failure
        // it logs the error and ends the transaction without marking it successful.
        getDb().beginTransaction();
        try {
            SQLiteStatement sqLiteStatement = getDb()
                    .compileStatement(object.toString());
            sqLiteStatement.execute();
            getDb().setTransactionSuccessful();
        } catch (SQLException e) {
            KievanLog.main("SQL: DatabaseRepositoryImpl -> " + e.getMessage());
            KievanLog.error(e.getMessage());
        } finally {
            getDb().endTransaction();
        }
    }

    /**
     * Typed delete for the repositories that name their model; the default hands on to the
     * untyped delete.
     */
    public void deleteInTransaction(T object) {
        deleteInTransaction((Object) object);
    }

    @Override
    public Object findById(int id) {
        return null;
    }

    @Override
    public List<?> listAll(int countryId) {
        return null;
    }

    @Override
    public List<Division> listAll(DivisionType militaryType) {
        return null;
    }

    @Override
    public List<?> listAll(String countryId, int groundTypeId) {
        return null;
    }

    @Override
    public List<? extends QueueItem> listAll(String countryId, int itemId, QueueItemType type) {
        return null;
    }

    @Override
    public void delete(int id) {
    }

    @Override
    public void dropTable() {
    }
}
