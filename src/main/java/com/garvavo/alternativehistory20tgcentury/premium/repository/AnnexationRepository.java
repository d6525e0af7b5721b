/*
 * Maps annexed-country models to and from rows of the ANNEXED_COUNTRIES table. A save goes through
 * createInsertStatement, which binds every field as a string, and then hands the statement to
 * DatabaseHelper.save. load reads every row back into new AnnexedCountry objects. The insert
 * column list and the reads in load must stay in step, because a column added to one and not the
 * other is silently lost or read as missing. dropTable and delete remove rows, but the table
 * itself is kept.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AnnexationRepository extends DatabaseRepositoryImpl {

    @Override
    public void dropTable() {
        SQLiteStatement dropStmt = createDropStatement();
        dropStmt.execute();
    }

    @Override
    public void delete(int id) {
        // Removes every row whose COUNTRY_ID matches the id, so it clears the annexation record of
        // that country, not the rows of countries it annexed (ANNEXED_BY_ID).
        deleteInTransactionById("DELETE FROM ANNEXED_COUNTRIES WHERE COUNTRY_ID = ?", id);
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM ANNEXED_COUNTRIES");
    }

    /**
     * Builds an insert for one country but does not run it; save or the caller runs it. The 36
     * listed columns match ?1 to ?36 in order, and the array below must bind values in exactly
     * that order, because binding is by position and nothing checks the names.
     */
    public SQLiteStatement createInsertStatement(AnnexedCountry object) {
        SQLiteStatement stmt = getDb().compileStatement("INSERT INTO ANNEXED_COUNTRIES (COUNTRY_ID," +
                "ANNEXED_BY_ID," +
                "COUNTRY_NAME," +
                "IS_ANNEXED_AFTER_POPULATION_UPDATE," +
                "RELIGION, IDEOLOGY, TENSITY,RIOTS_PER_YEAR,RIOTS_TOTAL,PROMISES,ROBBERIES_PER_YEAR,INTIMIDATE_PER_YEAR,IS_TRIBUTE," +
                "CUSTOM_NAME,DAYS_TO_HELP,IRON_MINE,COPPER_MINE,PLUMBUM_MINE,"+
                "SAWMILL,QUARRY,OIL_MINE,ALUMINUM_MINE,RUBBER_MINE,POWER_PLANT,"+
                "BREAD,CLOTHES,COWS,FLOUR,FUR,HATS,HORSES,INCENSE,MEAT,SALT,SHEEPS,WHEAT" +
                " ) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21, ?22, ?23" +
                ", ?24, ?25, ?26, ?27, ?28, ?29, ?30, ?31, ?32, ?33, ?34, ?35, ?36)");

        // All values are bound as text and left to SQLite's column affinity to store as numbers.
        // Booleans become 1 or 0, which load reads back by comparing with 1. Enums are written
        // with String.valueOf and read back through fromString. Tensity is written in its rounded
        // form, although load reads it as a double. A null custom name is written as an empty
        // string, so load does not get a null there. Each building count is looked up in its map
        // by enum key, in the same order as the building columns.
        stmt.bindAllArgsAsStrings(new String[]{
                String.valueOf(object.getCountryId()),
                String.valueOf(object.getAnnexedById()),
                String.valueOf(object.getCountryName()),
                String.valueOf(object.isAnnexedAfterPopulationUpdate() ? 1 : 0),
                String.valueOf(object.getReligionType()),
                String.valueOf(object.getIdeologyType()),
                String.valueOf(object.getRoundedTensityLevel()),
                String.valueOf(object.getRiotsPerYear()),
                String.valueOf(object.getRiotsTotal()),
                String.valueOf(object.getPromisesPerYear()),
                String.valueOf(object.getRobberiesPerYear()),
                String.valueOf(object.getIntimidatePerYear()),
                String.valueOf(object.isPayingTribute() ? 1 : 0),
                object.getCustomName() == null ? "" : object.getCustomName(),
                String.valueOf(object.getDaysToHelp()),
                String.valueOf(object.getFossilBuildings().get(FossilBuildingType.IRON_MINE)),
                String.valueOf(object.getFossilBuildings().get(FossilBuildingType.COPPER_MINE)),
                String.valueOf(object.getFossilBuildings().get(FossilBuildingType.PLUMBUM_MINE)),
                String.valueOf(object.getFossilBuildings().get(FossilBuildingType.SAWMILL)),
                String.valueOf(object.getFossilBuildings().get(FossilBuildingType.QUARRY)),
                String.valueOf(object.getFossilBuildings().get(FossilBuildingType.OIL_MINE)),
                String.valueOf(object.getFossilBuildings().get(FossilBuildingType.ALUMINUM_MINE)),
                String.valueOf(object.getFossilBuildings().get(FossilBuildingType.RUBBER_MINE)),
                String.valueOf(object.getFossilBuildings().get(FossilBuildingType.POWER_PLANT)),
                String.valueOf(object.getDomesticBuildings().get(DomesticBuildingType.BREAD)),
                String.valueOf(object.getDomesticBuildings().get(DomesticBuildingType.CLOTHES)),
                String.valueOf(object.getDomesticBuildings().get(DomesticBuildingType.COWS)),
                String.valueOf(object.getDomesticBuildings().get(DomesticBuildingType.FLOUR)),
                String.valueOf(object.getDomesticBuildings().get(DomesticBuildingType.FUR)),
                String.valueOf(object.getDomesticBuildings().get(DomesticBuildingType.HATS)),
                String.valueOf(object.getDomesticBuildings().get(DomesticBuildingType.HORSES)),
                String.valueOf(object.getDomesticBuildings().get(DomesticBuildingType.INCENSE)),
                String.valueOf(object.getDomesticBuildings().get(DomesticBuildingType.MEAT)),
                String.valueOf(object.getDomesticBuildings().get(DomesticBuildingType.SALT)),
                String.valueOf(object.getDomesticBuildings().get(DomesticBuildingType.SHEEP)),
                String.valueOf(object.getDomesticBuildings().get(DomesticBuildingType.WHEAT))
        });
        return stmt;
    }

    /**
     * Returns null, not an empty list, when getCursor yields no cursor, so callers must check for
     * null. An empty table gives an empty list.
     */
    public List<AnnexedCountry> load() {
        // The list is wrapped with Collections.synchronizedList, so single add and get calls are
        // synchronized, while iteration still needs the caller to lock the list.
        List<AnnexedCountry> listCountries = Collections.synchronizedList(new ArrayList<AnnexedCountry>());
        String sql = "SELECT * FROM ANNEXED_COUNTRIES";
        Cursor cursor = getCursor(sql, null);
        if (cursor == null) {
            return null;
        }

        // Column indexes are resolved by name once, before the loop, so the row reads do not
        // depend on the column order of SELECT *.
        int idColumn = cursor.getColumnIndex("COUNTRY_ID");
        int annexedById = cursor.getColumnIndex("ANNEXED_BY_ID");
        int countryNameColumn = cursor.getColumnIndex("COUNTRY_NAME");
        int annexedAfterPopulationUpdateColumn = cursor.getColumnIndex("IS_ANNEXED_AFTER_POPULATION_UPDATE");
        int ironMine = cursor.getColumnIndex("IRON_MINE");
        int copperMine = cursor.getColumnIndex("COPPER_MINE");
        int plumbumMine = cursor.getColumnIndex("PLUMBUM_MINE");
        int sawmill = cursor.getColumnIndex("SAWMILL");
        int quarry = cursor.getColumnIndex("QUARRY");
        int oilMine = cursor.getColumnIndex("OIL_MINE");
        int aluminumMine = cursor.getColumnIndex("ALUMINUM_MINE");
        int rubberMine = cursor.getColumnIndex("RUBBER_MINE");
        int powerPlant = cursor.getColumnIndex("POWER_PLANT");

        int bread = cursor.getColumnIndex("BREAD");
        int clothes = cursor.getColumnIndex("CLOTHES");
        int cows = cursor.getColumnIndex("COWS");
        int flour = cursor.getColumnIndex("FLOUR");
        int fur = cursor.getColumnIndex("FUR");
        int hats = cursor.getColumnIndex("HATS");
        int horses = cursor.getColumnIndex("HORSES");
        int incense = cursor.getColumnIndex("INCENSE");
        int meat = cursor.getColumnIndex("MEAT");
        int salt = cursor.getColumnIndex("SALT");
        // The SHEEPS column feeds DomesticBuildingType.SHEEP, matching the insert, which writes
        // SHEEP into SHEEPS.
        int sheeps = cursor.getColumnIndex("SHEEPS");
        int wheat = cursor.getColumnIndex("WHEAT");

        int religionColumn = cursor.getColumnIndex("RELIGION");
        int ideologyColumn = cursor.getColumnIndex("IDEOLOGY");
        int tensityColumn = cursor.getColumnIndex("TENSITY");
        int riotsPerYearColumn = cursor.getColumnIndex("RIOTS_PER_YEAR");
        int riotsTotalColumn = cursor.getColumnIndex("RIOTS_TOTAL");
        int promisesColumn = cursor.getColumnIndex("PROMISES");
        int robberiesPerYearColumn = cursor.getColumnIndex("ROBBERIES_PER_YEAR");
        int intimidatePerYearColumn = cursor.getColumnIndex("INTIMIDATE_PER_YEAR");
        int isTributeColumn = cursor.getColumnIndex("IS_TRIBUTE");
        int customNameColumn = cursor.getColumnIndex("CUSTOM_NAME");
        int daysToHelpColumn = cursor.getColumnIndex("DAYS_TO_HELP");

        HashMap<FossilBuildingType, Integer> fossilBuildings;
        HashMap<DomesticBuildingType, Integer> domesticBuildings;

        AnnexedCountry annexedCountry;
        while (cursor.moveToNext()) {
            // Fresh maps are made for each row, so no two loaded countries share a building map.
            fossilBuildings = new HashMap<>();
            fossilBuildings.put(FossilBuildingType.IRON_MINE, cursor.getInt(ironMine));
            fossilBuildings.put(FossilBuildingType.COPPER_MINE, cursor.getInt(copperMine));
            fossilBuildings.put(FossilBuildingType.PLUMBUM_MINE, cursor.getInt(plumbumMine));
            fossilBuildings.put(FossilBuildingType.SAWMILL, cursor.getInt(sawmill));
            fossilBuildings.put(FossilBuildingType.QUARRY, cursor.getInt(quarry));
            fossilBuildings.put(FossilBuildingType.OIL_MINE, cursor.getInt(oilMine));
            fossilBuildings.put(FossilBuildingType.ALUMINUM_MINE, cursor.getInt(aluminumMine));
            fossilBuildings.put(FossilBuildingType.RUBBER_MINE, cursor.getInt(rubberMine));
            fossilBuildings.put(FossilBuildingType.POWER_PLANT, cursor.getInt(powerPlant));

            domesticBuildings = new HashMap<>();
            domesticBuildings.put(DomesticBuildingType.BREAD, cursor.getInt(bread));
            domesticBuildings.put(DomesticBuildingType.CLOTHES, cursor.getInt(clothes));
            domesticBuildings.put(DomesticBuildingType.COWS, cursor.getInt(cows));
            domesticBuildings.put(DomesticBuildingType.FLOUR, cursor.getInt(flour));
            domesticBuildings.put(DomesticBuildingType.FUR, cursor.getInt(fur));
            domesticBuildings.put(DomesticBuildingType.HATS, cursor.getInt(hats));
            domesticBuildings.put(DomesticBuildingType.HORSES, cursor.getInt(horses));
            domesticBuildings.put(DomesticBuildingType.INCENSE, cursor.getInt(incense));
            domesticBuildings.put(DomesticBuildingType.MEAT, cursor.getInt(meat));
            domesticBuildings.put(DomesticBuildingType.SALT, cursor.getInt(salt));
            domesticBuildings.put(DomesticBuildingType.SHEEP, cursor.getInt(sheeps));
            domesticBuildings.put(DomesticBuildingType.WHEAT, cursor.getInt(wheat));

            // The constructor receives id, annexer, name and both building maps. All other fields
            // are set afterwards from their own columns.
            annexedCountry = new AnnexedCountry(cursor.getInt(idColumn), cursor.getInt(annexedById), cursor.getString(countryNameColumn), fossilBuildings, domesticBuildings);
            annexedCountry.setAnnexedAfterPopulationUpdate(cursor.getInt(annexedAfterPopulationUpdateColumn) == 1);

            annexedCountry.setReligionType(ReligionType.fromString(cursor.getString(religionColumn)));
            annexedCountry.setIdeologyType(IdeologyType.fromString(cursor.getString(ideologyColumn)));
            annexedCountry.setTensityLevel(cursor.getDouble(tensityColumn));
            annexedCountry.setRiotsPerYear(cursor.getInt(riotsPerYearColumn));
            annexedCountry.setRiotsTotal(cursor.getInt(riotsTotalColumn));
            annexedCountry.setPromisesPerYear(cursor.getInt(promisesColumn));
            annexedCountry.setRobberiesPerYear(cursor.getInt(robberiesPerYearColumn));
            annexedCountry.setIntimidatePerYear(cursor.getInt(intimidatePerYearColumn));
            annexedCountry.setPayingTribute(cursor.getInt(isTributeColumn) == 1);
            // Each '*' in the stored custom name is turned back into an apostrophe. The insert
            // above does not do the reverse replacement itself.
            annexedCountry.setCustomName(cursor.getString(customNameColumn).replace("*", "'"));
            annexedCountry.setDaysToHelp(cursor.getInt(daysToHelpColumn));

            listCountries.add(annexedCountry);
        }

        // The cursor is closed only after every row has been read. An exception inside the loop
        // would skip this close.
        closeCursor(cursor);

        return listCountries;
    }

    public void save(AnnexedCountry object) {
        // The insert is compiled and bound here and run by DatabaseHelper.save. Nothing deletes an
        // existing row for the same country first.
        SQLiteStatement stmt = createInsertStatement(object);
        DatabaseHelper.save(stmt);
    }

}
