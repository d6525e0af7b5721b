/*
 * Persists caravans in the CARAVAN table, flattening each caravan and its three resource groups
 * (military, fossil and domestic) into one wide row. save binds all 39 values as text via
 * createInsertStatement and passes the statement to DatabaseHelper.save. listAll reads the rows
 * back, parses quantities with BigDecimal and regroups them into MilitaryResources,
 * FossilResources and DomesticResources objects. deleteInTransaction removes one caravan by its
 * CARAVAN_ID, and dropTable clears the table. Every column that is written needs a matching read,
 * or its value is lost on reload.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CaravanRepository extends DatabaseRepositoryImpl {

    @Override
    public void dropTable() {
        // Executes a DELETE at once, so every caravan row is removed while the table remains.
        createDropStatement().execute();
    }

    public void save(Caravan item) {
        // A null caravan is ignored and nothing is written.
        if (item == null) return;
        DatabaseHelper.save(createInsertStatement(item));
    }

    @Override
    public List<Caravan> listAll() {
        List<Caravan> caravanList = new ArrayList<Caravan>();
        Cursor cursor = getCursor("SELECT * FROM CARAVAN", null);
        // Returns null, not an empty list, when no cursor was obtained; an empty table yields an
        // empty list.
        if (cursor == null) return null;

        // Indexes are looked up once by name, so the reads do not depend on the insert's column
        // order, which differs (for example, STONE is inserted before WOOD).
        int caravanIdColumnIndex = cursor.getColumnIndex("CARAVAN_ID");
        int isTradeColumnIndex = cursor.getColumnIndex("IS_TRADE");
        int countryIdColumnIndex = cursor.getColumnIndex("COUNTRY_ID");
        int invasionIdColumnIndex = cursor.getColumnIndex("INVASION_ID");
        int daysLeftColumnIndex = cursor.getColumnIndex("DAYS_LEFT");
        int daysLeftToCheckColumnIndex = cursor.getColumnIndex("DAYS_LEFT_TO_CHECK");
        int totalDaysColumnIndex = cursor.getColumnIndex("TOTAL_DAYS");
        int attackTypeColumnIndex = cursor.getColumnIndex("ATTACK_TYPE");
        int priceForTypeColumnIndex = cursor.getColumnIndex("PRICE_FOR_TYPE");
        int goldColumnIndex = cursor.getColumnIndex("GOLD");
        int gemsColumnIndex = cursor.getColumnIndex("GEMS");
        int bowsColumnIndex = cursor.getColumnIndex("BOWS");
        int helmetsColumnIndex = cursor.getColumnIndex("HELMETS");
        int shieldsColumnIndex = cursor.getColumnIndex("SHIELDS");
        int shipsColumnIndex = cursor.getColumnIndex("SHIPS");
        int spearsColumnIndex = cursor.getColumnIndex("SPEARS");
        int swordsColumnIndex = cursor.getColumnIndex("SWORDS");
        int ironColumnIndex = cursor.getColumnIndex("IRON");
        int copperColumnIndex = cursor.getColumnIndex("COPPER");
        int plumbumColumnIndex = cursor.getColumnIndex("PLUMBUM");
        int woodColumnIndex = cursor.getColumnIndex("WOOD");
        int stoneColumnIndex = cursor.getColumnIndex("STONE");
        int oilColumnIndex = cursor.getColumnIndex("OIL");
        int aluminumColumnIndex = cursor.getColumnIndex("ALUMINUM");
        int rubberColumnIndex = cursor.getColumnIndex("RUBBER");
        int saltColumnIndex = cursor.getColumnIndex("SALT");
        int clothesColumnIndex = cursor.getColumnIndex("CLOTHES");
        int hatsColumnIndex = cursor.getColumnIndex("HATS");
        int furColumnIndex = cursor.getColumnIndex("FUR");
        int breadColumnIndex = cursor.getColumnIndex("BREAD");
        int meatColumnIndex = cursor.getColumnIndex("MEAT");
        int wheatColumnIndex = cursor.getColumnIndex("WHEAT");
        int horsesColumnIndex = cursor.getColumnIndex("HORSES");
        int cowsColumnIndex = cursor.getColumnIndex("COWS");
        int incenseColumnIndex = cursor.getColumnIndex("INCENSE");
        int sheepsColumnIndex = cursor.getColumnIndex("SHEEPS");
        int flourColumnIndex = cursor.getColumnIndex("FLOUR");
        int luckColumnIndex = cursor.getColumnIndex("LUCK");
        int bindToMessageColumnIndex = cursor.getColumnIndex("BIND_TO_MESSAGE");

        while (cursor.moveToNext()) {
            Caravan caravan = new Caravan();
            caravan.setCaravanId(cursor.getInt(caravanIdColumnIndex));
            caravan.setIsTrade(cursor.getInt(isTradeColumnIndex));
            caravan.setCountryId(cursor.getInt(countryIdColumnIndex));
            caravan.setInvasionId(cursor.getInt(invasionIdColumnIndex));
            caravan.setDaysLeft(cursor.getInt(daysLeftColumnIndex));
            caravan.setDaysLeftToCheck(cursor.getInt(daysLeftToCheckColumnIndex));
            caravan.setTotalDays(cursor.getInt(totalDaysColumnIndex));
            caravan.setAttackType(cursor.getInt(attackTypeColumnIndex));
            // The price is stored as the text of a double, parsed by BigDecimal and turned back
            // into a double; for example, "12.5" gives 12.5, and "1.0E10" also parses because
            // BigDecimal accepts exponent notation.
            caravan.setPriceForType(new BigDecimal(cursor.getString(priceForTypeColumnIndex)).doubleValue());
            // Gold and gems are kept as strings and copied through unchanged, unlike the parsed
            // quantities below.
            caravan.setGoldResources(cursor.getString(goldColumnIndex));
            caravan.setGems(cursor.getString(gemsColumnIndex));

            // The six military quantities are each parsed with new BigDecimal, which throws
            // NumberFormatException on text that is not a decimal number and NullPointerException
            // on a NULL column. Every resource column must therefore hold a number.
            MilitaryResources militaryResources = new MilitaryResources();
            militaryResources.setBows(new BigDecimal(cursor.getString(bowsColumnIndex)));
            militaryResources.setHelmets(new BigDecimal(cursor.getString(helmetsColumnIndex)));
            militaryResources.setShields(new BigDecimal(cursor.getString(shieldsColumnIndex)));
            militaryResources.setShips(new BigDecimal(cursor.getString(shipsColumnIndex)));
            militaryResources.setSpears(new BigDecimal(cursor.getString(spearsColumnIndex)));
            militaryResources.setSwords(new BigDecimal(cursor.getString(swordsColumnIndex)));

            caravan.setMilitaryResources(militaryResources);

            // The eight fossil quantities follow the same parse rule as the military ones, each
            // from its own column.
            FossilResources fossilResources = new FossilResources();
            fossilResources.setIron(new BigDecimal(cursor.getString(ironColumnIndex)));
            fossilResources.setCopper(new BigDecimal(cursor.getString(copperColumnIndex)));
            fossilResources.setPlumbum(new BigDecimal(cursor.getString(plumbumColumnIndex)));
            fossilResources.setWood(new BigDecimal(cursor.getString(woodColumnIndex)));
            fossilResources.setStone(new BigDecimal(cursor.getString(stoneColumnIndex)));
            fossilResources.setOil(new BigDecimal(cursor.getString(oilColumnIndex)));
            fossilResources.setAluminum(new BigDecimal(cursor.getString(aluminumColumnIndex)));
            fossilResources.setRubber(new BigDecimal(cursor.getString(rubberColumnIndex)));

            caravan.setFossilResources(fossilResources);

            // The twelve domestic quantities, again one column each and parsed the same way.
            DomesticResources domesticResources = new DomesticResources();
            domesticResources.setSalt(new BigDecimal(cursor.getString(saltColumnIndex)));
            domesticResources.setClothes(new BigDecimal(cursor.getString(clothesColumnIndex)));
            domesticResources.setHats(new BigDecimal(cursor.getString(hatsColumnIndex)));
            domesticResources.setFur(new BigDecimal(cursor.getString(furColumnIndex)));
            domesticResources.setBread(new BigDecimal(cursor.getString(breadColumnIndex)));
            domesticResources.setMeat(new BigDecimal(cursor.getString(meatColumnIndex)));
            domesticResources.setWheat(new BigDecimal(cursor.getString(wheatColumnIndex)));
            domesticResources.setHorses(new BigDecimal(cursor.getString(horsesColumnIndex)));
            domesticResources.setCows(new BigDecimal(cursor.getString(cowsColumnIndex)));
            domesticResources.setIncense(new BigDecimal(cursor.getString(incenseColumnIndex)));
            domesticResources.setSheeps(new BigDecimal(cursor.getString(sheepsColumnIndex)));
            domesticResources.setFlour(new BigDecimal(cursor.getString(flourColumnIndex)));

            caravan.setDomesticResources(domesticResources);

            // The flags are stored as 1 or 0, and only 1 reads back as true, so any other stored
            // number becomes false.
            caravan.setLuck(cursor.getInt(luckColumnIndex) == 1);
            caravan.setBindToMessage(cursor.getInt(bindToMessageColumnIndex) == 1);

            caravanList.add(caravan);
        }

        closeCursor(cursor);
        return caravanList;
    }

    @Override
    public void deleteInTransaction (Object item) {
        deleteInTransactionById("DELETE FROM CARAVAN WHERE CARAVAN_ID = ?", ((Caravan) item).getCaravanId());
    }

    /**
     * Builds but does not execute the insert. The 39 placeholders match the 39 listed columns
     * position by position, and the array is bound in that same order, so the column list, the
     * placeholders and the array must change together.
     */
    public SQLiteStatement createInsertStatement(Caravan item) {
        String query = "INSERT INTO CARAVAN (CARAVAN_ID,DAYS_LEFT,DAYS_LEFT_TO_CHECK,TOTAL_DAYS,ATTACK_TYPE,IS_TRADE,COUNTRY_ID,INVASION_ID," +
                "PRICE_FOR_TYPE,GOLD,GEMS,BOWS,HELMETS,SHIELDS,SHIPS,SPEARS,SWORDS,IRON,COPPER,PLUMBUM,STONE, WOOD, OIL,ALUMINUM, RUBBER, " +
                "SALT,CLOTHES,HATS,FUR,BREAD,MEAT,WHEAT,HORSES,COWS,INCENSE,SHEEPS,FLOUR,LUCK,BIND_TO_MESSAGE ) " +
                "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, " +
                "?20, ?21, ?22, ?23, ?24, ?25, ?26, ?27, ?28, ?29, ?30, ?31, ?32, ?33, ?34, ?35, ?36, ?37, ?38, ?39)";

        SQLiteStatement insertStmt = getDb().compileStatement(query);
        // Resource values go through String.valueOf, which for a BigDecimal is its toString, and
        // new BigDecimal in listAll parses that text back to the same value and scale; for
        // example, "1E+3" stays 1E+3. Gold and gems are already strings and go in unconverted. The
        // luck and message flags are written as 1 or 0 to match the == 1 test on reading.
        insertStmt.bindAllArgsAsStrings(
            new String[]{String.valueOf(item.getCaravanId()),
                String.valueOf(item.getDaysLeft()),
                String.valueOf(item.getDaysLeftToCheck()),
                String.valueOf(item.getTotalDays()),
                String.valueOf(item.getAttackType()),
                String.valueOf(item.getIsTrade()),
                String.valueOf(item.getCountryId()),
                String.valueOf(item.getInvasionId()),
                String.valueOf(item.getPriceForType()),
                item.getGoldResources(),
                item.getGems(),
                String.valueOf(item.getMilitaryResources().getBows()),
                String.valueOf(item.getMilitaryResources().getHelmets()),
                String.valueOf(item.getMilitaryResources().getShields()),
                String.valueOf(item.getMilitaryResources().getShips()),
                String.valueOf(item.getMilitaryResources().getSpears()),
                String.valueOf(item.getMilitaryResources().getSwords()),
                String.valueOf(item.getFossilResources().getIron()),
                String.valueOf(item.getFossilResources().getCopper()),
                String.valueOf(item.getFossilResources().getPlumbum()),
                String.valueOf(item.getFossilResources().getStone()),
                String.valueOf(item.getFossilResources().getWood()),
                String.valueOf(item.getFossilResources().getOil()),
                String.valueOf(item.getFossilResources().getAluminum()),
                String.valueOf(item.getFossilResources().getRubber()),
                String.valueOf(item.getDomesticResources().getSalt()),
                String.valueOf(item.getDomesticResources().getClothes()),
                String.valueOf(item.getDomesticResources().getHats()),
                String.valueOf(item.getDomesticResources().getFur()),
                String.valueOf(item.getDomesticResources().getBread()),
                String.valueOf(item.getDomesticResources().getMeat()),
                String.valueOf(item.getDomesticResources().getWheat()),
                String.valueOf(item.getDomesticResources().getHorses()),
                String.valueOf(item.getDomesticResources().getCows()),
                String.valueOf(item.getDomesticResources().getIncense()),
                String.valueOf(item.getDomesticResources().getSheeps()),
                String.valueOf(item.getDomesticResources().getFlour()),
                String.valueOf(item.isLuck() ? 1 : 0),
                String.valueOf(item.isBindToMessage() ? 1 : 0)
            }
        );

        return insertStmt;
    }

    /**
     * Removes all caravan rows; a new statement is compiled on every call.
     */
    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM CARAVAN";
        SQLiteStatement deleteStatement = getDb().compileStatement(query);
        return deleteStatement;
    }
}
