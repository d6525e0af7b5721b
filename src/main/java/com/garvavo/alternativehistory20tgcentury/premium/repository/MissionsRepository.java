/*
 * Stores Mission objects in the MISSIONS table and reads them back, one row per mission.
 * createInsertStatement flattens a mission into twelve string arguments, with the two booleans as
 * 1 or 0 and the gold and gems rewards taken out of the rewards map. loadAll reverses this,
 * rebuilding the booleans from a stored 1 and putting both rewards back into the map. save runs
 * each insert through DatabaseHelper.save, and saveAll calls save for each list element in order.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Mission;

import java.util.ArrayList;
import java.util.List;

public class MissionsRepository extends DatabaseRepositoryImpl{

    @Override
    public void dropTable() {
        (createDropStatement()).execute();
    }

    @Override
    public void delete(int missionId){
        // Removes only the rows whose MISSION_ID equals the given id, through
        // deleteInTransactionById.
        deleteInTransactionById("DELETE FROM MISSIONS WHERE MISSION_ID = ?", missionId);
    }

    public SQLiteStatement createDropStatement(){
        return getDb().compileStatement(
                "DELETE FROM MISSIONS"
        );
    }

    public SQLiteStatement createInsertStatement(final Mission mission){
        SQLiteStatement statement = getDb().compileStatement(
                "INSERT INTO MISSIONS"
                        + " (MISSION_ID,TYPE,OBJECT_TYPE,STATUS,ACTIVE,COOLDOWN,TASK_AMOUNT,OBJECTS,ORDER_NUMBER,GOLD_REWARD,GEMS_REWARD,IS_TUTORIAL)"
                        + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)"
        );
        // Booleans are stored as 1 or 0; loadAll treats only a stored 1 as true.
        final int state = mission.isActive() ? 1 : 0;
        final int tutorial = mission.isTutorial() ? 1 : 0;
        String[] args = {
                String.valueOf(mission.getMissionId()),
                String.valueOf(mission.getMissionType()),
                String.valueOf(mission.getObjectType()),
                String.valueOf(mission.getStatus()),
                String.valueOf(state),
                String.valueOf(mission.getCooldown()),
                String.valueOf(mission.getTaskAmount()),
                String.valueOf(mission.getObjectsAmount()),
                String.valueOf(mission.getOrderNumber()),
                String.valueOf(mission.getRewards().get(OtherResourceType.GOLD.toString())),
                String.valueOf(mission.getRewards().get(IndustryType.GEMS.toString())),
                String.valueOf(tutorial)
        };
        statement.bindAllArgsAsStrings(args);
        return statement;
    }

    public List<Mission> loadAll() {
        List<Mission> result = new ArrayList<>();
        Cursor cursor = getCursor("SELECT * FROM MISSIONS", null);
        if (cursor == null) {
            // No cursor gives null, not an empty list, so callers must tell the two apart.
            return null;
        }

        // Column indexes are looked up once by name before the loop, so reading does not depend on
        // the table's column order.
        final int missionId = cursor.getColumnIndex("MISSION_ID");
        final int type = cursor.getColumnIndex("TYPE");
        final int objectType = cursor.getColumnIndex("OBJECT_TYPE");
        final int status = cursor.getColumnIndex("STATUS");
        final int active = cursor.getColumnIndex("ACTIVE");
        final int cooldown = cursor.getColumnIndex("COOLDOWN");
        final int tasksAmount = cursor.getColumnIndex("TASK_AMOUNT");
        final int objects = cursor.getColumnIndex("OBJECTS");
        final int orderNumber = cursor.getColumnIndex("ORDER_NUMBER");
        final int goldReward = cursor.getColumnIndex("GOLD_REWARD");
        final int gemsReward = cursor.getColumnIndex("GEMS_REWARD");
        final int tutorial = cursor.getColumnIndex("IS_TUTORIAL");

        while (cursor.moveToNext()) {
            Mission mission = new Mission();
            mission.setMissionId(cursor.getInt(missionId));
            // The stored type text is turned back into a MissionType through
            // MissionType.fromString.
            mission.setMissionType(MissionType.fromString(cursor.getString(type)));
            mission.setObjectType(cursor.getString(objectType));
            mission.setStatus(cursor.getInt(status));
            mission.setActive(cursor.getInt(active) == 1);
            mission.setCooldown(cursor.getInt(cooldown));
            mission.setTaskAmount(cursor.getLong(tasksAmount));
            mission.setObjectsAmount(cursor.getFloat(objects));
            mission.setOrderNumber(cursor.getInt(orderNumber));
            mission.setTutorial(cursor.getInt(tutorial) == 1);
            // Rewards come back only through addReward under the gold and gems keys, the same two
            // keys written by createInsertStatement.
            mission.addReward(OtherResourceType.GOLD.toString(), cursor.getInt(goldReward));
            mission.addReward(IndustryType.GEMS.toString(), cursor.getInt(gemsReward));
            result.add(mission);
        }

        closeCursor(cursor);
        return result;
    }

    public void save(final Mission mission) {
        if (mission == null) {
            return;
        }
        SQLiteStatement insertStatement = createInsertStatement(mission);
        DatabaseHelper.save(insertStatement);
    }


    public void saveAll(final List<Mission> missions) {
        // Each mission is inserted with its own DatabaseHelper.save call; null elements are
        // skipped by save.
        for (int i = 0; i < missions.size(); i++) {
            save(missions.get(i));
        }
    }
}
