/*
 * Saves and restores a 3D battle. Units and terrain pieces are stored as rows of INSTANCED_INFO,
 * each linked to a DATA row that holds its position and rotation, and are read back into in-memory
 * maps. Saving takes two steps: insertInstancedInfo queues compiled insert statements, and
 * startTransaction runs the whole queue in one database transaction. Loading goes through init.
 * When isSaved is set, it rebuilds terrain into world and marks ground on the game's cell grid;
 * when isSavedWorld is set, it rebuilds units into allDetachmentsInformation. Other queries answer
 * game-state questions, such as summed potential per unit type and side, or whether a side has
 * live units left.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Save3DRepository extends DatabaseRepositoryImpl implements Disposable {

    /**
     * Insert statements queued by insertInstancedInfo, two per unit (INSTANCED_INFO, then DATA);
     * they run and are emptied only in startTransaction.
     */
    private ArrayList<SQLiteStatement> sqLiteStatements;

    /**
     * Loaded units keyed by type. Each inner list is one detachment whose members share a
     * DETACHMENT_ID. Every inner list is created holding one unit, which findDetachment relies on
     * when it reads element 0.
     */
    private EnumMap<TypeObjects, CopyOnWriteArrayList<CopyOnWriteArrayList<InstancedInfo>>> allDetachmentsInformation;
    /**
     * Loaded terrain pieces (Lake, Hill, Tree) keyed by type; null until initOffsetsAfterSave
     * runs, and null again after dispose.
     */
    private EnumMap<TypeObjects, ArrayList<InstancedInfo>> world;

    /**
     * True when INSTANCED_INFO held rows at construction or after startTransaction; init uses it
     * to decide whether to rebuild terrain.
     */
    private boolean isSaved;
    /**
     * Gates unit loading in init and both one-and-dead checks; set by isWorldSave or
     * setSavedWorld, cleared when unit rows or all rows are deleted.
     */
    private boolean isSavedWorld;
    private boolean isMapOpen;

    public Save3DRepository() {
        sqLiteStatements = new ArrayList<>();
        // Reads the table at construction, so a save already stored makes init reload terrain
        // without any other call first.
        isSaved = !isEmptyInstancedInfoTable();
    }

    /**
     * Linear search over one type's detachments, matching on each detachment's first member id;
     * returns the list position or -1. The type must already be a key, or get returns null.
     * Example: detachments with ids 4, 9 and 12, searched for 12, give 2.
     */
    private int findDetachment(int id, TypeObjects type) {
        int index = 0;
        for (CopyOnWriteArrayList<InstancedInfo> detachment : allDetachmentsInformation.get(type)) {
            if (detachment.get(0).getIdDetachment() == id) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Deletes only rows of the six army types, keeping Lake, Hill and Tree rows so terrain can
     * still be restored; DATA rows stay as they are.
     */
    public void clearAllDetachment() {
        SQLiteStatement sqLiteStatement = getDb().compileStatement(
                "DELETE FROM INSTANCED_INFO WHERE (INSTANCED_INFO.TYPE = 'Bomber' OR INSTANCED_INFO.TYPE = 'Submarine' OR INSTANCED_INFO.TYPE = 'Panzer' OR INSTANCED_INFO.TYPE = 'Boat' OR INSTANCED_INFO.TYPE = 'Infantryman' OR INSTANCED_INFO.TYPE = 'Siege_Weapon')");

        sqLiteStatement.execute();
        isSavedWorld = false;
    }

    public void clearAllTable() {
        SQLiteStatement sqLiteStatement = getDb().compileStatement(
                "DELETE FROM INSTANCED_INFO");
        sqLiteStatement.execute();

        SQLiteStatement sqLiteStatement1 = getDb().compileStatement(
                "DELETE FROM DATA");
        sqLiteStatement1.execute();

        // Drops the cached maps as well, so isDataNull reports true until the next load.
        dispose();

        isSaved = false;
        isSavedWorld = false;
    }

    /**
     * Clears only the in-memory state and the saved flag; database rows remain until clearAllTable
     * or clearAllDetachment deletes them.
     */
    @Override
    public void dispose() {
        isSaved = false;
        allDetachmentsInformation = null;
        world = null;
    }

    public EnumMap<TypeObjects, CopyOnWriteArrayList<CopyOnWriteArrayList<InstancedInfo>>> getAllDetachmentsInformation() {
        return allDetachmentsInformation;
    }

    /**
     * For each of the six army types, stores a two-element array: index 0 is the player's summed
     * PART_DETACHMENT_POTENTIAL and index 1 the bot's, each rounded half up to a whole number.
     * Example: player rows 2.3 and 0.2 sum to 2.5, stored as 3. Two queries run per type, twelve
     * in all.
     */
    public EnumMap<TypeObjects, BigInteger[]> getArmyPotential() {
        EnumMap<TypeObjects, BigInteger[]> armyPotential = new EnumMap<>(TypeObjects.class);
        TypeObjects[] allArmyTypes = {TypeObjects.Panzer, TypeObjects.Submarine, TypeObjects.Bomber, TypeObjects.Infantryman, TypeObjects.Siege_Weapon, TypeObjects.Boat};

        for (int i = 0; i < 6; i++) {
            Cursor cursor1 = getCursor("SELECT (SUM(PART_DETACHMENT_POTENTIAL)) AS SUM_POTENTIAL FROM INSTANCED_INFO WHERE (TYPE = '"
                + allArmyTypes[i].name() + "' AND SIDE = 'PLAYER')", null);
            cursor1.moveToFirst();

            Cursor cursor2 = getCursor("SELECT (SUM(PART_DETACHMENT_POTENTIAL)) AS SUM_POTENTIAL FROM INSTANCED_INFO WHERE (TYPE = '"
                + allArmyTypes[i].name() + "' AND SIDE = 'BOT')", null);
            cursor2.moveToFirst();

            BigInteger playerSumPotential = BigDecimal.valueOf(
                    cursor1.getDouble(cursor1.getColumnIndex("SUM_POTENTIAL")))
                    .setScale(0, RoundingMode.HALF_UP).toBigInteger();
            BigInteger botSumPotential = BigDecimal.valueOf(
                    cursor2.getDouble(cursor2.getColumnIndex("SUM_POTENTIAL")))
                    .setScale(0, RoundingMode.HALF_UP).toBigInteger();

            armyPotential.put(allArmyTypes[i], new BigInteger[]{playerSumPotential, botSumPotential});
            closeCursor(cursor1);
            closeCursor(cursor2);
        }
        return armyPotential;
    }

    public EnumMap<TypeObjects, ArrayList<InstancedInfo>> getWorld() {
        return world;
    }

    /**
     * Terrain is rebuilt before units, each step only if its flag is set; a skipped step leaves
     * its map as it was, which is null after dispose.
     */
    public void init() {
        if (isSaved) {
            initOffsetsAfterSave();
        }
        if (isSavedWorld) {
            initDetachmentsAfterSave();
        }
    }

    /**
     * Queries the distinct detachment ids of unit rows, then for each id loads that detachment's
     * rows, joins each row to its DATA row for position and rotation, and files the unit under its
     * type and detachment.
     */
    public void initDetachmentsAfterSave() {
        Cursor allDetachmentCursor = getCursor("SELECT DISTINCT DETACHMENT_ID FROM INSTANCED_INFO WHERE (INSTANCED_INFO.TYPE = 'Bomber' OR INSTANCED_INFO.TYPE = 'Submarine' OR INSTANCED_INFO.TYPE = 'Panzer' OR INSTANCED_INFO.TYPE = 'Boat' OR INSTANCED_INFO.TYPE = 'Infantryman' OR INSTANCED_INFO.TYPE = 'Siege_Weapon')", null);
        if (allDetachmentCursor == null) {
            return;
        }
        // A fresh map on each call, so units loaded earlier are replaced rather than merged.
        allDetachmentsInformation = new EnumMap<>(TypeObjects.class);
        int detachmentIdIndex = allDetachmentCursor.getColumnIndex("DETACHMENT_ID");

        while (allDetachmentCursor.moveToNext()) {
            Cursor cursor = getCursor("SELECT * FROM INSTANCED_INFO WHERE DETACHMENT_ID =" + allDetachmentCursor.getInt(detachmentIdIndex), null);
            TypeObjects type;
            InstancedInfo instancedInfo;

            int idIndex = cursor.getColumnIndex("ID");
            int typeIndex = cursor.getColumnIndex("TYPE");
            int rowsIndex = cursor.getColumnIndex("ROWS");
            int columnsIndex = cursor.getColumnIndex("COLUMNS");
            int data_id_Index = cursor.getColumnIndex("DATA_ID");
            int positionIndex = cursor.getColumnIndex("POSITION");
            int stepsIndex = cursor.getColumnIndex("STEPS");
            int buyPotentialIndex = cursor.getColumnIndex("PART_DETACHMENT_POTENTIAL");
            int featuresPotentialIndex = cursor.getColumnIndex("PART_START_ARMY_POTENTIAL");
            int sideIndex = cursor.getColumnIndex("SIDE");
            int actIndex = cursor.getColumnIndex("ACT");
            int detachmentIdIndex2 = cursor.getColumnIndex("DETACHMENT_ID");
            int effectIndex = cursor.getColumnIndex("EFFECT");

            while (cursor.moveToNext()) {
                type = TypeObjects.valueOf(cursor.getString(typeIndex));
                Matrix4 matrix4 = new Matrix4();
                // The DATA row shares its ID with the unit, because insertInstancedInfo binds the
                // unit id as DATA_ID and passes the same id to insertData.
                Cursor data = getCursor("SELECT * FROM DATA WHERE ID = " + cursor.getInt(data_id_Index), null);
                if (data == null) {
                    continue;
                }
                int xIndex = data.getColumnIndex("X");
                int yIndex = data.getColumnIndex("Y");
                int zIndex = data.getColumnIndex("Z");
                int rotateXIndex = data.getColumnIndex("ROTATE_X");
                int rotateYIndex = data.getColumnIndex("ROTATE_Y");
                int rotateZIndex = data.getColumnIndex("ROTATE_Z");
                // A unit with no matching DATA row is skipped and does not appear in the rebuilt
                // map.
                if (data.moveToNext()) {
                    matrix4.setTranslation(new Vector3(data.getInt(xIndex), data.getInt(yIndex),
                            data.getInt(zIndex)));
                    // Cells are indexed [column][row], matching the COLUMNS and ROWS saved from
                    // the unit's current cell.
                    instancedInfo = new InstancedInfo(type, matrix4, GameController.ourInstance().cellController.getCells()[cursor.getInt(columnsIndex)][cursor.getInt(rowsIndex)],
                    data.getInt(rotateXIndex),
                    data.getInt(rotateYIndex),
                    data.getInt(rotateZIndex));
                    closeCursor(data);
                } else {
                    closeCursor(data);
                    continue;
                }
                instancedInfo.setSide(Side.valueOf(cursor.getString(sideIndex)));
                instancedInfo.setDirection(Position.valueOf(cursor.getString(positionIndex)));
                instancedInfo.setSteps(cursor.getInt(stepsIndex));
                // Restored units are always made visible and rendered; the stored IS_VISIBLE value
                // is not read.
                instancedInfo.setVisible(true);
                instancedInfo.setRender(true);
                instancedInfo.setAct(Act.valueOf(cursor.getString(actIndex)));
                instancedInfo.setEffect(Effect.valueOf(cursor.getString(effectIndex)));
                instancedInfo.setId(cursor.getInt(idIndex));
                instancedInfo.setIdDetachment(cursor.getInt(detachmentIdIndex2));
                instancedInfo.setPartStartArmyPotential(BigDecimal.valueOf(cursor.getDouble(featuresPotentialIndex)));
                instancedInfo.setPartDetachmentPotential(BigDecimal.valueOf(cursor.getDouble(buyPotentialIndex)));

                // A type seen for the first time gets a new outer list. Otherwise the unit joins
                // the detachment with its id or starts a new one. Example: all rows of Panzer
                // detachment 5 land in one inner list.
                if (!allDetachmentsInformation.containsKey(type)) {
                    CopyOnWriteArrayList<InstancedInfo> list = new CopyOnWriteArrayList<>();
                    list.add(instancedInfo);
                    CopyOnWriteArrayList<CopyOnWriteArrayList<InstancedInfo>> allDetachments = new CopyOnWriteArrayList<>();
                    allDetachments.add(list);
                    allDetachmentsInformation.put(type, allDetachments);
                } else {
                    int index = findDetachment(cursor.getInt(detachmentIdIndex2), type);
                    if (index > -1) {
                        allDetachmentsInformation.get(type).get(index).add(instancedInfo);
                    } else {
                        CopyOnWriteArrayList<InstancedInfo> arrayList = new CopyOnWriteArrayList<>();
                        arrayList.add(instancedInfo);
                        allDetachmentsInformation.get(type).add(arrayList);
                    }
                }
            }
            closeCursor(cursor);
        }
        closeCursor(allDetachmentCursor);
    }

    /**
     * Rebuilds terrain from Lake, Hill and Tree rows. Each piece is placed by its DATA translation
     * and also sets the ground type on the cell grid held by GameController, which must already
     * exist.
     */
    public void initOffsetsAfterSave() {
        Cursor cursor = getCursor("SELECT * FROM INSTANCED_INFO WHERE (INSTANCED_INFO.TYPE = 'Lake' OR INSTANCED_INFO.TYPE = 'Hill' OR INSTANCED_INFO.TYPE = 'Tree')", null);
        InstancedInfo instancedInfo;
        // The map is created before the null check, so a null cursor leaves world empty rather
        // than null.
        world = new EnumMap<>(TypeObjects.class);
        if (cursor == null) {
            return;
        }
        TypeObjects type;
        int typeIndex = cursor.getColumnIndex("TYPE");
        int data_id_Index = cursor.getColumnIndex("DATA_ID");
        int rowsIndex = cursor.getColumnIndex("ROWS");
        int columnsIndex = cursor.getColumnIndex("COLUMNS");
        int positionIndex = cursor.getColumnIndex("POSITION");
        Position direction = null;
        while (cursor.moveToNext()) {
            type = TypeObjects.valueOf(cursor.getString(typeIndex));
            Cursor data = getCursor("SELECT * FROM DATA WHERE ID = " + cursor.getInt(data_id_Index), null);
            if (data == null) {
                continue;
            }
            int xIndex = data.getColumnIndex("X");
            int yIndex = data.getColumnIndex("Y");
            int zIndex = data.getColumnIndex("Z");
            int rotateXIndex = data.getColumnIndex("ROTATE_X");
            int rotateYIndex = data.getColumnIndex("ROTATE_Y");
            int rotateZIndex = data.getColumnIndex("ROTATE_Z");
            Matrix4 matrix4 = new Matrix4();
            if (data.moveToNext()) {
                matrix4.setTranslation(new Vector3(data.getInt(xIndex), data.getInt(yIndex), data.getInt(zIndex)));
            } if (type == TypeObjects.Tree) {
                GameController.ourInstance().cellController.getCells()[cursor.getInt(columnsIndex)][cursor.getInt(rowsIndex)].setGround(TypeObjects.Tree);
                direction = null;
            } else if (type != TypeObjects.Hill) {
                // A lake covers its own cell plus one neighbour chosen by POSITION: RIGHT marks
                // row+1, LEFT row-1, TOP column-1, and any other value column+1. Example: column
                // 5, row 3 with RIGHT marks [5][3] and [5][4].
                direction = Position.valueOf(cursor.getString(positionIndex));
                GameController.ourInstance().cellController.getCells()[cursor.getInt(columnsIndex)][cursor.getInt(rowsIndex)].setGround(TypeObjects.Lake);
                if (direction == Position.RIGHT) {
                    GameController.ourInstance().cellController.getCells()[cursor.getInt(columnsIndex)][cursor.getInt(rowsIndex) + 1].setGround(TypeObjects.Lake);
                } else if (direction == Position.LEFT) {
                    GameController.ourInstance().cellController.getCells()[cursor.getInt(columnsIndex)][cursor.getInt(rowsIndex) - 1].setGround(TypeObjects.Lake);
                } else if (direction == Position.TOP) {
                    GameController.ourInstance().cellController.getCells()[cursor.getInt(columnsIndex) - 1][cursor.getInt(rowsIndex)].setGround(TypeObjects.Lake);
                } else {
                    GameController.ourInstance().cellController.getCells()[cursor.getInt(columnsIndex) + 1][cursor.getInt(rowsIndex)].setGround(TypeObjects.Lake);
                }
            } else {
                GameController.ourInstance().cellController.getCells()[cursor.getInt(columnsIndex)][cursor.getInt(rowsIndex)].setGround(TypeObjects.Hill);
                direction = null;
            }
            // Only lakes carry a direction; Tree and Hill reset it to null, so a previous lake's
            // direction is not carried over to them.
            instancedInfo = new InstancedInfo(type, matrix4, GameController.ourInstance().cellController.getCells()[cursor.getInt(columnsIndex)][cursor.getInt(rowsIndex)],
                    data.getInt(rotateXIndex),
                    data.getInt(rotateYIndex),
                    data.getInt(rotateZIndex));
            if (direction != null) {
                instancedInfo.setDirection(direction);
            }
            closeCursor(data);
            // Groups pieces by type, creating the list the first time a type appears.
            if (!world.containsKey(type)) {
                ArrayList<InstancedInfo> list = new ArrayList<>();
                list.add(instancedInfo);
                world.put(type, list);
            } else {
                world.get(type).add(instancedInfo);
            }
        }
        closeCursor(cursor);
    }

    /**
     * Compiles an insert for one DATA row without running it; the caller decides when it runs.
     * values[0..2] fill X, Y and Z, values[4..6] fill the three rotations, and index 3 is not
     * stored.
     */
    public SQLiteStatement insertData(int id, float[] values) {
        SQLiteStatement sqLiteStatement1 = getDb().compileStatement(
                "INSERT INTO DATA (ID,X,Y,Z,ROTATE_X,ROTATE_Y,ROTATE_Z) VALUES (?1,?2,?3,?4,?5,?6,?7)");
        sqLiteStatement1.bindAllArgsAsStrings(
                new String[] {
                        String.valueOf(id),
                        String.valueOf(values[0]),
                        String.valueOf(values[1]),
                        String.valueOf(values[2]),
                        String.valueOf(values[4]),
                        String.valueOf(values[5]),
                        String.valueOf(values[6]),
                }
        );
        return sqLiteStatement1;
    }

    /**
     * Queues, in this order, the INSTANCED_INFO insert and its DATA insert; nothing is written
     * until startTransaction. The unit id is reused as DATA_ID, which is how the loaders find the
     * position row. Effect and act are stored by name and read back with valueOf, so both must be
     * set before queuing.
     */
    public void insertInstancedInfo(InstancedInfo instancedInfo) {
        SQLiteStatement sqLiteStatement = getDb().compileStatement(
                "INSERT INTO INSTANCED_INFO (ID,DETACHMENT_ID,TYPE,ROWS,SIDE,COLUMNS,IS_VISIBLE,DATA_ID,NUMBER_INDEX_OF_DETACHMENT,NUMBER_UNITS_OF_DETACHMENT,POSITION,STEPS,PART_DETACHMENT_POTENTIAL,PART_START_ARMY_POTENTIAL,EFFECT,ACT) VALUES (?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,?14,?15, ?16)");
        sqLiteStatement.bindAllArgsAsStrings(
                new String[] {
                        String.valueOf(instancedInfo.getId()),
                        String.valueOf(instancedInfo.getIdDetachment()),
                        String.valueOf(instancedInfo.getTypeObjects()),
                        String.valueOf(instancedInfo.getCurrentCell().getRow()),
                        String.valueOf(instancedInfo.getSide()),
                        String.valueOf(instancedInfo.getCurrentCell().getColumn()),
                        String.valueOf(instancedInfo.isVisible()),
                        String.valueOf(instancedInfo.getId()),
                        String.valueOf(instancedInfo.getNumberIndexDetachment()),
                        String.valueOf(instancedInfo.getNumberUnitsOnDetachment()),
                        String.valueOf(instancedInfo.getDirection()),
                        String.valueOf(instancedInfo.getSteps()),
                        String.valueOf(instancedInfo.getPartDetachmentPotential()),
                        String.valueOf(instancedInfo.getPartStartArmyPotential()),
                        instancedInfo.getEffect().name(),
                        instancedInfo.getAct().name()
                }
        );
        sqLiteStatements.add(sqLiteStatement);
        sqLiteStatements.add(insertData(instancedInfo.getId(), instancedInfo.getData()));
    }

    /**
     * Counts bot rows with positive potential whose ACT is not DEAD; in SQL a NULL ACT fails that
     * test, so such rows are not counted. Returns -1 when no cursor is obtained.
     */
    public int isBotAlive() {
        Cursor aliveBotCursor = getCursor("SELECT * FROM INSTANCED_INFO WHERE (SIDE = 'BOT' AND PART_DETACHMENT_POTENTIAL > 0.0 AND ACT != 'DEAD')", null);
        if (aliveBotCursor == null) {
            return -1;
        }
        int result = aliveBotCursor.getCount();
        closeCursor(aliveBotCursor);
        return result;
    }

    /**
     * Whether the bot's remaining forces form one dead detachment. A null cursor gives true and an
     * unsaved world gives false. With one row, the answer is whether that row is DEAD, and a NULL
     * ACT counts as LIVE. With more rows, any later row with a different detachment id or a
     * non-DEAD act gives false. Example: (7, DEAD), (7, DEAD) gives true; (7, DEAD), (9, DEAD)
     * gives false.
     */
    public boolean isBotDetachmentOneAndDead() {
        Cursor cursor = getCursor("SELECT DETACHMENT_ID,ACT FROM INSTANCED_INFO WHERE (SIDE = 'BOT' AND PART_DETACHMENT_POTENTIAL > 0.0)", null);
        if (cursor == null) {
            return true;
        }
        if (!isSavedWorld) {
            if (cursor != null) {
                closeCursor(cursor);
            }
            return false;
        }
        int detachmentIdIndex = cursor.getColumnIndex("DETACHMENT_ID");
        int actIndex = cursor.getColumnIndex("ACT");
        boolean result = true;
        cursor.moveToFirst();
        int startDetachment = cursor.getInt(detachmentIdIndex);
        Act startAct = cursor.getString(actIndex) == null ? Act.LIVE : Act.valueOf(cursor.getString(actIndex));
        if (cursor.getCount() == 1) {
            closeCursor(cursor);
            return startAct == Act.DEAD;
        }
        while (cursor.moveToNext()) {
            int id = cursor.getInt(detachmentIdIndex);
            Act currentAct = cursor.getString(actIndex) == null ? Act.LIVE : Act.valueOf(cursor.getString(actIndex));
            if (id != startDetachment || Act.DEAD != currentAct) {
                result = false;
                break;
            }
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * True when either cached map is missing or empty, for example after dispose or when a save
     * held no terrain.
     */
    public boolean isDataNull() {
        return world == null || allDetachmentsInformation == null
                || world.size() == 0 || allDetachmentsInformation.size() == 0;
    }

    /**
     * Same emptiness test as isEmptyInstancedInfoTable, but through getCursor, with a null cursor
     * counted as empty.
     */
    public boolean isEmptyDataBase() {
        Cursor cursor = getCursor("SELECT * FROM INSTANCED_INFO", null);
        if (cursor == null) {
            return true;
        }
        boolean result = cursor.getCount() == 0;
        closeCursor(cursor);
        return result;
    }

    public boolean isEmptyInstancedInfoTable() {
        Cursor cursor = getDb().rawQuery("SELECT * FROM INSTANCED_INFO",null);
        boolean result = cursor.getCount() == 0;
        cursor.close();
        return result;
    }

    public boolean isMapOpen() {
        return isMapOpen;
    }

    /**
     * Same counting rule as isBotAlive, applied to the player side.
     */
    public int isPlayerAlive() {
        Cursor cursor = getCursor("SELECT * FROM INSTANCED_INFO WHERE SIDE = 'PLAYER' AND PART_DETACHMENT_POTENTIAL > 0.0  AND ACT != 'DEAD'", null);
        if (cursor == null) {
            return -1;
        }
        int result = cursor.getCount();
        closeCursor(cursor);
        return result;
    }

    /**
     * Player counterpart of isBotDetachmentOneAndDead. A null cursor gives true when the world
     * models controller reports done. Otherwise a null cursor gives false if isSavedWorld is unset
     * and true if it is set.
     */
    public boolean isPlayerDetachmentOneAndDead() {
        Cursor cursor = getCursor("SELECT DETACHMENT_ID,ACT FROM INSTANCED_INFO WHERE (SIDE = 'PLAYER' AND PART_DETACHMENT_POTENTIAL > 0.0)", null);
        if (cursor == null
                && GameController.ourInstance() != null
                && GameController.ourInstance().worldModelsController != null
                && GameController.ourInstance().worldModelsController.isDone()) {
            return true;
        }
        if (!isSavedWorld) {
            if (cursor != null) {
                closeCursor(cursor);
            }
            return false;
        }
        if (cursor == null && isSavedWorld) {
            return true;
        }
        int detachmentIdIndex = cursor.getColumnIndex("DETACHMENT_ID");
        int actIndex = cursor.getColumnIndex("ACT");
        boolean result = true;
        cursor.moveToFirst();
        int startDetachment = cursor.getInt(detachmentIdIndex);
        Act startAct = cursor.getString(actIndex) == null ? Act.LIVE : Act.valueOf(cursor.getString(actIndex));
        if (cursor.getCount() == 1) {
            closeCursor(cursor);
            return startAct == Act.DEAD;
        }
        while (cursor.moveToNext()) {
            int id = cursor.getInt(detachmentIdIndex);
            Act currentAct = cursor.getString(actIndex) == null ? Act.LIVE : Act.valueOf(cursor.getString(actIndex));
            if (id != startDetachment || Act.DEAD != currentAct) {
                result = false;
                break;
            }
        }
        closeCursor(cursor);
        return result;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public boolean isSavedWorld() {
        return isSavedWorld;
    }

    /**
     * Sets isSavedWorld from whether getCursor returns a cursor for PLAYER or BOT rows; the row
     * count is not checked.
     */
    public boolean isWorldSave() {
        Cursor cursor = getCursor("SELECT * FROM INSTANCED_INFO WHERE (INSTANCED_INFO.SIDE = 'PLAYER' OR INSTANCED_INFO.SIDE = 'BOT')", null);
        if (cursor == null) {
            isSavedWorld = false;
            return false;
        }
        isSavedWorld = true;
        closeCursor(cursor);
        return true;
    }

    /**
     * Removes the first detachment list equal to the given one; CopyOnWriteArrayList compares
     * lists element by element, so an equal copy also matches.
     */
    public void removeDetachmentByType(TypeObjects type, CopyOnWriteArrayList<InstancedInfo> instancedInfos) {
        allDetachmentsInformation.get(type).remove(instancedInfos);
    }

    /**
     * Runs all queued statements in one transaction. If an SQLException is thrown, it is logged,
     * setTransactionSuccessful is skipped and endTransaction rolls every insert back, so the batch
     * is written whole or not at all.
     */
    void saveAllSQL(List<SQLiteStatement> sqLiteStatements) {
        getDb().beginTransaction();
        try {
            for (SQLiteStatement sqLiteStatement : sqLiteStatements) {
                sqLiteStatement.executeInsert();
            }
            getDb().setTransactionSuccessful();
        } catch (SQLException exception) {
            KievanLog.error("SQL: DatabaseRepositoryImpl -> saveAllSQL(List<SQLiteStatement>): " + exception.getMessage());
        } finally {
            getDb().endTransaction();
        }
    }

    public void setMapOpen(boolean mapOpen) {
        isMapOpen = mapOpen;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    public void setSavedWorld(boolean savedWorld) {
        isSavedWorld = savedWorld;
    }

    /**
     * Runs and then empties the queue, so no statement runs twice, and marks the game as saved.
     */
    public void startTransaction() {
        saveAllSQL(sqLiteStatements);
        sqLiteStatements.clear();
        isSaved = true;
    }
}
