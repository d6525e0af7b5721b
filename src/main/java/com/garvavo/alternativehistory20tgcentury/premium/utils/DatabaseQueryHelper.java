/*
 * Queues prepared SQLite statements and runs them inside one transaction on the DatabaseHelper's
 * writable database, so a batch commits together or not at all. Callers add statements first, then
 * call one of the execute methods, which empty the queues afterwards.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseQueryHelper {

    private List<SQLiteStatement> statementList = new ArrayList<>();
    private List<SQLiteStatement> insertStatementList  = new ArrayList<>();

    public void addToStatementList(SQLiteStatement statement) {
        statementList.add(statement);
    }

    public void addToInsertStatementList(SQLiteStatement statement) {
        insertStatementList.add(statement);
    }

    /**
     * Runs only the general queue, so queued inserts stay pending. If a statement throws, the
     * transaction rolls back in finally and the queue is not cleared.
     */
    public void executeInTransaction() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < statementList.size(); i++) {
                statementList.get(i).execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        statementList.clear();
    }

    /**
     * Runs all general statements before any insert, then clears both queues once the transaction
     * has ended.
     */
    public void loadGameStateInTransaction() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < statementList.size(); i++) {
                statementList.get(i).execute();
            }

            for (int i = 0; i < insertStatementList.size(); i++) {
                insertStatementList.get(i).executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        statementList.clear();
        insertStatementList.clear();
    }
}
