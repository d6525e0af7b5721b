/*
 * Saves and loads the production queues of several kinds in the single QUEUE_ITEM table. Each row
 * records which queue it belongs to in TYPE and the item's own build, unit, research or ministry
 * kind in INNER_TYPE. save writes one row through DatabaseHelper. listAll reads the rows of one
 * queue type for one country and returns a list of the matching QueueItem subclass.
 * deleteInTransaction removes rows by country and inner kind, and dropTable clears the whole
 * table.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.QueueItemType;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnitQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.CountryMilitaryQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.DrillLevelQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuildingQueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.QueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.ResearchQueueItem;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class QueueItemRepository extends DatabaseRepositoryImpl<QueueItem> {

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM QUEUE_ITEM");
    }

    /**
     * TYPE gets the queue type passed in, and INNER_TYPE gets String.valueOf of the item's own
     * type. listAll later uses TYPE to choose which enum parses INNER_TYPE, so both must come from
     * the same queue.
     */
    public SQLiteStatement createInsertStatement(QueueItem object, QueueItemType type) {
        final SQLiteStatement statement = getDb().compileStatement("INSERT INTO QUEUE_ITEM (AMOUNT,COUNTRY_ID,DAYS_LEFT,TYPE,INNER_TYPE ) VALUES (?1, ?2, ?3, ?4, ?5)");
        statement.bindAllArgsAsStrings(new String[] {
                String.valueOf(object.getAmount()),
                String.valueOf(object.getCountryId()),
                String.valueOf(object.getDaysLeft()),
                String.valueOf(type),
                String.valueOf(object.getType()),
        });
        return statement;
    }

    @Override
    public void deleteInTransaction(QueueItem object) {
        // Rows are matched on country and inner kind only, not on TYPE. A country's rows with that
        // inner kind string are removed from every queue type at once.
        final SQLiteStatement statement = getDb().compileStatement("DELETE FROM QUEUE_ITEM WHERE COUNTRY_ID = ? AND INNER_TYPE = ?");
        statement.bindLong(1, object.getCountryId());
        statement.bindString(2, String.valueOf(object.getType()));
        DatabaseHelper.delete(statement);
    }

    @Override
    public void dropTable() {
        final SQLiteStatement dropStatement = createDropStatement();
        dropStatement.execute();
    }

    @Override
    public List<? extends QueueItem> listAll(String countryIdKey, int countryId, QueueItemType type) {
        List<ArmyBuildingQueueItem> armyBuildingQueueItems = new ArrayList<>();
        List<ArmyUnitQueueItem> armyUnitQueueItems = new ArrayList<>();
        List<CountryMilitaryQueueItem> countryMilitaryQueueItems = new ArrayList<>();
        List<DomesticBuildingQueueItem> domesticBuildingQueueItems = new ArrayList<>();
        List<MinistryBuildingQueueItem> ministryBuildingQueueItems = new ArrayList<>();
        List<DrillLevelQueueItem> drillLevelQueueItems = new ArrayList<>();
        List<FossilBuildingQueueItem> fossilBuildingQueueItems = new ArrayList<>();
        List<MilitaryQueueItem> militaryQueueItems = new ArrayList<>();
        List<ResearchQueueItem> researchQueueItems = new ArrayList<>();
        // countryIdKey is concatenated into the SQL as a column name, while the queue type and id
        // are bound as parameters.
        final Cursor cursor = getCursor("SELECT * FROM QUEUE_ITEM WHERE TYPE = ? AND " + countryIdKey + " = ?", new String[] {String.valueOf(type), String.valueOf(countryId)});
        // A null or empty cursor skips parsing and falls through to return an empty list for any
        // known type, unlike the other repositories that return null on a null cursor.
        if (cursor != null && cursor.getCount() > 0) {
            final int AMOUNT_INDEX = cursor.getColumnIndex("AMOUNT");
            final int COUNTRY_ID_INDEX = cursor.getColumnIndex("COUNTRY_ID");
            final int DAYS_LEFT_INDEX = cursor.getColumnIndex("DAYS_LEFT");
            final int INNER_TYPE_INDEX = cursor.getColumnIndex("INNER_TYPE");

            // The switch on type runs once per row, but because every row in this query shares
            // that type, each iteration takes the same branch.
            while (cursor.moveToNext()) {
                switch (type) {
                    case ARMY_BUILDING:
                        // AMOUNT and DAYS_LEFT are read as text into BigInteger. The constructor
                        // receives the current player's id, and the next line overwrites it with
                        // the row's COUNTRY_ID.
                        ArmyBuildingQueueItem item1 = new ArmyBuildingQueueItem(ArmyBuildType.valueOf(cursor.getString(INNER_TYPE_INDEX)),
                                new BigInteger(cursor.getString(AMOUNT_INDEX)), new BigInteger(cursor.getString(DAYS_LEFT_INDEX)),
                                PlayerCountry.getInstance().getId());
                        item1.setCountryId(cursor.getInt(COUNTRY_ID_INDEX));
                        armyBuildingQueueItems.add(item1);
                        break;
                    case ARMY_UNIT:
                        ArmyUnitQueueItem item2 = new ArmyUnitQueueItem(ArmyUnitType.valueOf(cursor.getString(INNER_TYPE_INDEX)),
                                new BigInteger(cursor.getString(AMOUNT_INDEX)), new BigInteger(cursor.getString(DAYS_LEFT_INDEX)),
                                PlayerCountry.getInstance().getId());
                        item2.setCountryId(cursor.getInt(COUNTRY_ID_INDEX));
                        armyUnitQueueItems.add(item2);
                        break;
                    case COUNTRY_MILITARY:
                        // This constructor takes the row's COUNTRY_ID directly, so no setter call
                        // follows.
                        countryMilitaryQueueItems.add(new CountryMilitaryQueueItem(MilitaryBuildingType.valueOf(cursor.getString(INNER_TYPE_INDEX)),
                                new BigInteger(cursor.getString(AMOUNT_INDEX)), new BigInteger(cursor.getString(DAYS_LEFT_INDEX)),
                                cursor.getInt(COUNTRY_ID_INDEX)));
                        break;
                    case DOMESTIC_BUILDING:
                        DomesticBuildingQueueItem item3 = new DomesticBuildingQueueItem(DomesticBuildingType.valueOf(cursor.getString(INNER_TYPE_INDEX)),
                                new BigInteger(cursor.getString(AMOUNT_INDEX)), new BigInteger(cursor.getString(DAYS_LEFT_INDEX)),
                                PlayerCountry.getInstance().getId());
                        item3.setCountryId(cursor.getInt(COUNTRY_ID_INDEX));
                        domesticBuildingQueueItems.add(item3);
                        break;
                    case MINISTRY_PRODUCTION:
                        // Ministry kinds are parsed with MinistriesType.buildFromString, whereas
                        // the other branches use valueOf and need the exact enum name.
                        MinistryBuildingQueueItem item4 = new MinistryBuildingQueueItem(MinistriesType.buildFromString(cursor.getString(INNER_TYPE_INDEX)),
                                new BigInteger(cursor.getString(AMOUNT_INDEX)), new BigInteger(cursor.getString(DAYS_LEFT_INDEX)),
                                PlayerCountry.getInstance().getId());
                        item4.setCountryId(cursor.getInt(COUNTRY_ID_INDEX));
                        ministryBuildingQueueItems.add(item4);
                        break;
                    case DRILL_LEVEL:
                        DrillLevelQueueItem item5 = new DrillLevelQueueItem(ArmyUnitType.valueOf(cursor.getString(INNER_TYPE_INDEX)),
                                new BigInteger(cursor.getString(AMOUNT_INDEX)), new BigInteger(cursor.getString(DAYS_LEFT_INDEX)),
                                PlayerCountry.getInstance().getId());
                        item5.setCountryId(cursor.getInt(COUNTRY_ID_INDEX));
                        drillLevelQueueItems.add(item5);
                        break;
                    case FOSSIL_BUILDING:
                        FossilBuildingQueueItem item6 = new FossilBuildingQueueItem(FossilBuildingType.valueOf(cursor.getString(INNER_TYPE_INDEX)),
                                new BigInteger(cursor.getString(AMOUNT_INDEX)), new BigInteger(cursor.getString(DAYS_LEFT_INDEX)),
                                PlayerCountry.getInstance().getId());
                        item6.setCountryId(cursor.getInt(COUNTRY_ID_INDEX));
                        fossilBuildingQueueItems.add(item6);
                        break;
                    case MILITARY:
                        MilitaryQueueItem item7 = new MilitaryQueueItem(MilitaryBuildingType.valueOf(cursor.getString(INNER_TYPE_INDEX)),
                                new BigInteger(cursor.getString(AMOUNT_INDEX)), new BigInteger(cursor.getString(DAYS_LEFT_INDEX)),
                                PlayerCountry.getInstance().getId());
                        item7.setCountryId(cursor.getInt(COUNTRY_ID_INDEX));
                        militaryQueueItems.add(item7);
                        break;
                    case RESEARCH:
                        // No setCountryId follows, so research items keep the current player's id
                        // rather than the stored COUNTRY_ID.
                        ResearchQueueItem item8 = new ResearchQueueItem(IndustryType.valueOf(cursor.getString(INNER_TYPE_INDEX)),
                                new BigInteger(cursor.getString(AMOUNT_INDEX)), new BigInteger(cursor.getString(DAYS_LEFT_INDEX)),
                                PlayerCountry.getInstance().getId());
                        researchQueueItems.add(item8);
                        break;
                    // Queue types without a branch add nothing, and the final switch returns null
                    // for them.
                    default:
                        break;
                }
            }

        }
        // The cursor is closed only after the loop has consumed it, and only when the query
        // returned one.
        if (cursor != null) {
            closeCursor(cursor);
        }
        // The same type chooses the return list, so the caller gets the subclass list it asked
        // for, typed as List<? extends QueueItem>.
        switch (type) {
            case ARMY_BUILDING:
                return armyBuildingQueueItems;
            case ARMY_UNIT:
                return armyUnitQueueItems;
            case COUNTRY_MILITARY:
                return countryMilitaryQueueItems;
            case DOMESTIC_BUILDING:
                return domesticBuildingQueueItems;
            case MINISTRY_PRODUCTION:
                return ministryBuildingQueueItems;
            case DRILL_LEVEL:
                return drillLevelQueueItems;
            case FOSSIL_BUILDING:
                return fossilBuildingQueueItems;
            case MILITARY:
                return militaryQueueItems;
            case RESEARCH:
                return researchQueueItems;
            default:
                return null;
        }
    }

    /**
     * Both the item and its queue type are required. If either is null, nothing is written.
     */
    public void save(QueueItem object, QueueItemType type) {
        if (object == null || type == null) {
            return;
        }
        DatabaseHelper.save(createInsertStatement(object, type));
    }
}
