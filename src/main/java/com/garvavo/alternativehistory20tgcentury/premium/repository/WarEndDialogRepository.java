/*
 * Keeps the data of a war-end dialog in WAR_END_DIALOG. save writes with INSERT OR REPLACE under
 * the fixed ID 1, and findById reads that row back into a WarEndDialogItem. listAll collects the
 * stored ids and calls findById for each. delete removes rows by ID and dropTable empties the
 * table.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;

import java.util.ArrayList;
import java.util.List;

public class WarEndDialogRepository extends DatabaseRepositoryImpl {

    @Override
    public void delete(int id) {
        String sql = "DELETE FROM WAR_END_DIALOG WHERE ID = ?";
        deleteInTransactionById(sql, id);
    }

    /**
     * Returns an empty list, never null, when the database is closed or no cursor is available.
     * All ids are gathered and the cursor closed before any findById call, so only one cursor is
     * open at a time.
     */
    @Override
    public List<WarEndDialogItem> listAll() {
        List<WarEndDialogItem> warEndDialogItems = new ArrayList<>();
        if (!getDb().isOpen()) return warEndDialogItems;
        List<Integer> idList = new ArrayList<>();
        String query = "SELECT * FROM WAR_END_DIALOG";
        Cursor cursor = getCursor(query, null);
        if (cursor == null) return warEndDialogItems;

        int idIndex = cursor.getColumnIndex("ID");

        while (cursor.moveToNext()) {
            int id = cursor.getInt(idIndex);
            idList.add(id);
        }

        closeCursor(cursor);

        // Walks the ids from last to first, so items are added in the reverse of the cursor's row
        // order. With only the row under ID 1 stored, the result holds one item.
        for (int i = idList.size() - 1; i >= 0; i--) {
            WarEndDialogItem warEndDialog = findById(idList.get(i));
            warEndDialogItems.add(warEndDialog);
        }

        return warEndDialogItems;
    }

    /**
     * With no matching row the loop never runs and a default WarEndDialogItem is returned, not
     * null; null comes only when getCursor yields no cursor. If several rows matched, the last
     * one's values would remain. IS_CLOSE becomes true only for the stored value 1.
     */
    @Override
    public WarEndDialogItem findById(int id) {
        // The table holds a single row, always stored with ID 1
        String query = "SELECT * FROM WAR_END_DIALOG WHERE ID = ?";
        Cursor cursor = getCursor(query, new String[]{"1"});
        if (cursor == null) return null;

        int warIdIndex = cursor.getColumnIndex("WAR_ID");
        int daysReturnIndex = cursor.getColumnIndex("DAYS_RETURN");
        int countryIdIndex = cursor.getColumnIndex("COUNTRY_ID");
        int invasionIdIndex = cursor.getColumnIndex("INVASION_ID");
        int isCloseIndex = cursor.getColumnIndex("IS_CLOSE");
        int gemsRewardIndex = cursor.getColumnIndex("GEMS_REWARD");
        int messageIdIndex = cursor.getColumnIndex("MESSAGE_ID");

        WarEndDialogItem warEndDialog = new WarEndDialogItem();
        while (cursor.moveToNext()) {
            int warId = cursor.getInt(warIdIndex);
            int daysReturn = cursor.getInt(daysReturnIndex);
            int gemsReward = cursor.getInt(gemsRewardIndex);
            int countryId = cursor.getInt(countryIdIndex);
            int invasionId = cursor.getInt(invasionIdIndex);
            int isClose = cursor.getInt(isCloseIndex);
            int messageId = cursor.getInt(messageIdIndex);
            warEndDialog.setWarId(warId);
            warEndDialog.setDaysReturn(daysReturn);
            warEndDialog.setGemsReward(gemsReward);
            warEndDialog.setCountryId(countryId);
            warEndDialog.setInvasionId(invasionId);
            warEndDialog.setClose(isClose == 1);
            warEndDialog.setMessageId(messageId);
        }
        closeCursor(cursor);

        return warEndDialog;
    }

    public void save(WarEndDialogItem warEndDialog) {
        if (warEndDialog == null) return;

        SQLiteStatement sqLiteStatement = createInsertStatement(warEndDialog);
        DatabaseHelper.save(sqLiteStatement);
    }

    /**
     * Binds the values in the order ID, WAR_ID, IS_CLOSE, DAYS_RETURN, GEMS_REWARD, INVASION_ID,
     * COUNTRY_ID, MESSAGE_ID, which differs from the order findById reads them; findById reads by
     * column name, so the difference is harmless. OR REPLACE removes a row that conflicts on a
     * unique key before inserting. With ID fixed at "1", a second save therefore takes the place
     * of the first when ID is that key.
     */
    public SQLiteStatement createInsertStatement(WarEndDialogItem warEndDialog) {
        String sql = "INSERT or REPLACE INTO WAR_END_DIALOG (ID,WAR_ID,IS_CLOSE,DAYS_RETURN,GEMS_REWARD,INVASION_ID,COUNTRY_ID,MESSAGE_ID " +
                ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)";
        SQLiteStatement sqLiteStatement = getDb().compileStatement(sql);
        // WAR_ID is stored as the item holds it. IS_CLOSE is stored as 1 or
        // 0 and read back with == 1.
        sqLiteStatement.bindAllArgsAsStrings(new String[]{
                "1",
                String.valueOf(warEndDialog.getWarId()),
                String.valueOf(warEndDialog.isClose() ? 1 : 0),
                String.valueOf(warEndDialog.getDaysReturn()),
                String.valueOf(warEndDialog.getGemsReward()),
                String.valueOf(warEndDialog.getInvasionId()),
                String.valueOf(warEndDialog.getCountryId()),
                String.valueOf(warEndDialog.getMessageId())
        });
        return sqLiteStatement;
    }

    /**
     * Empties WAR_END_DIALOG; the next save inserts the ID 1 row again.
     */
    @Override
    public void dropTable() {
        SQLiteStatement sqLiteStatement = createDropStatement();
        sqLiteStatement.execute();
    }

    public SQLiteStatement createDropStatement() {
        String sql = "DELETE FROM WAR_END_DIALOG";
        return getDb().compileStatement(sql);
    }

}
