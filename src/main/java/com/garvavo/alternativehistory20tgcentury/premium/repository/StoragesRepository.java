/*
 * Stores and restores Storage entries in the STORAGES table, one row per storage with its type
 * name, level and days to upgrade. loadAll walks every row into a list, save builds an INSERT with
 * createInsertStatement and hands it to DatabaseHelper.save, and dropTable deletes all rows while
 * keeping the table.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Storage;

import java.util.ArrayList;

public class StoragesRepository extends DatabaseRepositoryImpl {

    /**
     * Returns null, not an empty list, when getCursor yields no cursor; an empty table gives an
     * empty list. The try/finally closes the cursor even if a row fails to convert, for example
     * when StorageType.valueOf meets a name with no matching constant and throws
     * IllegalArgumentException.
     */
    public ArrayList<Storage> loadAll() {
        ArrayList<Storage> allStorages = new ArrayList<>();
        Cursor cursor = getCursor("SELECT * FROM STORAGES ", null);
        if (cursor == null) return null;

        try {
            int storageTypeIndex = cursor.getColumnIndex("STORAGE_TYPE");
            int storageLevelIndex = cursor.getColumnIndex("STORAGE_LEVEL");
            int daysToUpgradeIndex = cursor.getColumnIndex("DAYS_TO_UPGRADE");

            while (cursor.moveToNext()) {
                Storage storage = new Storage();
                String storageType = cursor.getString(storageTypeIndex);
                int level = cursor.getInt(storageLevelIndex);
                int daysToUpgrade = cursor.getInt(daysToUpgradeIndex);

                // A stored text of "null" leaves the storage type unset on the new Storage instead
                // of being passed to valueOf.
                if (!storageType.equals("null")) {
                    storage.setStorageType(StorageType.valueOf(storageType));
                }
                storage.setStorageLevel(level);
                storage.setDaysToUpgrade(daysToUpgrade);
                allStorages.add(storage);
            }
        } finally {
            closeCursor(cursor);
        }
        return allStorages;
    }

    public void save(Storage storage) {
        if (storage == null) return;

        SQLiteStatement sqLiteStatement = createInsertStatement(storage);
        DatabaseHelper.save(sqLiteStatement);
    }

    public SQLiteStatement createInsertStatement(Storage storage) {
        String sql = "INSERT INTO STORAGES (STORAGE_TYPE,STORAGE_LEVEL,DAYS_TO_UPGRADE " +
                ") VALUES (?1, ?2, ?3)";
        SQLiteStatement sqLiteStatement = getDb().compileStatement(sql);
        // The type is written as its toString text and loadAll turns it back with
        // StorageType.valueOf, so the round trip depends on toString giving the constant name.
        // Level 3 with 5 days to upgrade is bound as "3" and "5".
        sqLiteStatement.bindAllArgsAsStrings(new String[]{storage.getStorageType().toString(),
                String.valueOf(storage.getStorageLevel()),
                String.valueOf(storage.getDaysToUpgrade())
        });
        return sqLiteStatement;
    }

    /**
     * Empties STORAGES with DELETE; the table itself remains for later inserts.
     */
    @Override
    public void dropTable() {
        SQLiteStatement sqLiteStatement = createDropStatement();
        sqLiteStatement.execute();
    }

    public SQLiteStatement createDropStatement() {
        String sql = "DELETE FROM STORAGES";
        return getDb().compileStatement(sql);
    }

}
