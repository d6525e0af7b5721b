/*
 * Contract for a store of game objects backed by an Android SQLiteDatabase. It offers dropping the
 * table, deleting by id or object, listing all rows or rows filtered by id, column, queue type or
 * division type, lookup by id, and updating Savable objects.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DivisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.QueueItemType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;
import com.garvavo.alternativehistory20tgcentury.premium.models.QueueItem;

import java.util.List;

public interface DatabaseRepository {

    void dropTable();

    void delete(int id);

    void deleteInTransaction(Object object);

    List<?> listAll();

    List<?> listAll(int id);

    List<?> listAll(String columnName, int id);

    List<? extends QueueItem> listAll(String queueType, int type, QueueItemType queueItemType);

    void update(Savable object);

    /**
     * Declares Android's SQLException, which is unchecked, so callers are not forced to catch a
     * failed lookup.
     */
    Object findById(int id) throws SQLException;

    List<Division> listAll(DivisionType divisionType);

    SQLiteDatabase getDb();
}
