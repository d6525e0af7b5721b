/*
 * Keeps per-country trade rates in TRADE_RATES, one row per country with 26 rate columns. On the
 * model these are grouped into military, fossil and domestic parts. loadAll fills each TradeRates
 * through the group objects returned by getMilitary, getFossil and getDomestic. save writes one
 * row through createInsertStatement and DatabaseHelper.save, delete removes a country's row, and
 * dropTable clears the table. Every rate is stored as decimal text and rebuilt with new
 * BigDecimal, so the exact digits survive a save and load.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.TradeRates;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TradeRatesRepository extends DatabaseRepositoryImpl {

    /**
     * Deletes the rows of one country, matched on COUNTRY_ID; the inherited helper binds id to the
     * placeholder.
     */
    @Override
    public void delete(int id) {
        String sql = "DELETE FROM TRADE_RATES WHERE COUNTRY_ID = ?";
        deleteInTransactionById(sql, id);
    }

    /**
     * Returns null when getCursor yields no cursor and an empty list when the table has no rows.
     * Column positions are looked up by name once before the loop, so the physical order of
     * columns in the table does not matter here.
     */
    public List<TradeRates> loadAll() {
        List<TradeRates> tradeRatesAll = new ArrayList<>();
        String query = "SELECT * FROM TRADE_RATES";
        Cursor cursor = getCursor(query, null);
        if (cursor == null) return null;
        int countryIdIndex = cursor.getColumnIndex("COUNTRY_ID");
        int bowsIndex = cursor.getColumnIndex("BOWS");
        int helmetsIndex = cursor.getColumnIndex("HELMETS");
        int shieldsIndex = cursor.getColumnIndex("SHIELDS");
        int shipsIndex = cursor.getColumnIndex("SHIPS");
        int spearsIndex = cursor.getColumnIndex("SPEARS");
        int swordsIndex = cursor.getColumnIndex("SWORDS");
        int copperIndex = cursor.getColumnIndex("COPPER");
        int ironIndex = cursor.getColumnIndex("IRON");
        int plumbumIndex = cursor.getColumnIndex("PLUMBUM");
        int stoneIndex = cursor.getColumnIndex("STONE");
        int oilIndex = cursor.getColumnIndex("OIL");
        int aluminumIndex = cursor.getColumnIndex("ALUMINUM");
        int rubberIndex = cursor.getColumnIndex("RUBBER");
        int woodIndex = cursor.getColumnIndex("WOOD");
        int breadIndex = cursor.getColumnIndex("BREAD");
        int clothesIndex = cursor.getColumnIndex("CLOTHES");
        int cowsIndex = cursor.getColumnIndex("COWS");
        int flourIndex = cursor.getColumnIndex("FLOUR");
        int furIndex = cursor.getColumnIndex("FUR");
        int hatsIndex = cursor.getColumnIndex("HATS");
        int horsesIndex = cursor.getColumnIndex("HORSES");
        int incenseIndex = cursor.getColumnIndex("INCENSE");
        int meatIndex = cursor.getColumnIndex("MEAT");
        int saltIndex = cursor.getColumnIndex("SALT");
        int sheepsIndex = cursor.getColumnIndex("SHEEPS");
        int wheatIndex = cursor.getColumnIndex("WHEAT");

        while (cursor.moveToNext()) {
            // The fresh TradeRates is filled through the group objects its getters return, so
            // those getters must give non-null groups on a new instance.
            TradeRates tradeRates = new TradeRates();
            tradeRates.setCountryId(cursor.getInt(countryIdIndex));
            // Each rate is parsed from its text, for example "0.75". A NULL column yields a null
            // string, and new BigDecimal throws on it, so every rate column must hold a number.
            tradeRates.getMilitary().setBows(new BigDecimal(cursor.getString(bowsIndex)));
            tradeRates.getMilitary().setHelmets(new BigDecimal(cursor.getString(helmetsIndex)));
            tradeRates.getMilitary().setShields(new BigDecimal(cursor.getString(shieldsIndex)));
            tradeRates.getMilitary().setShips(new BigDecimal(cursor.getString(shipsIndex)));
            tradeRates.getMilitary().setSpears(new BigDecimal(cursor.getString(spearsIndex)));
            tradeRates.getMilitary().setSwords(new BigDecimal(cursor.getString(swordsIndex)));

            // Fossil rates are read by column name, so reading OIL before WOOD here need not match
            // the order used by the insert.
            tradeRates.getFossil().setCopper(new BigDecimal(cursor.getString(copperIndex)));
            tradeRates.getFossil().setIron(new BigDecimal(cursor.getString(ironIndex)));
            tradeRates.getFossil().setPlumbum(new BigDecimal(cursor.getString(plumbumIndex)));
            tradeRates.getFossil().setStone(new BigDecimal(cursor.getString(stoneIndex)));
            tradeRates.getFossil().setOil(new BigDecimal(cursor.getString(oilIndex)));
            tradeRates.getFossil().setAluminum(new BigDecimal(cursor.getString(aluminumIndex)));
            tradeRates.getFossil().setRubber(new BigDecimal(cursor.getString(rubberIndex)));
            tradeRates.getFossil().setWood(new BigDecimal(cursor.getString(woodIndex)));

            // Twelve domestic rates complete the 26 rate values per row.
            tradeRates.getDomestic().setBread(new BigDecimal(cursor.getString(breadIndex)));
            tradeRates.getDomestic().setClothes(new BigDecimal(cursor.getString(clothesIndex)));
            tradeRates.getDomestic().setCows(new BigDecimal(cursor.getString(cowsIndex)));
            tradeRates.getDomestic().setFlour(new BigDecimal(cursor.getString(flourIndex)));
            tradeRates.getDomestic().setFur(new BigDecimal(cursor.getString(furIndex)));
            tradeRates.getDomestic().setHats(new BigDecimal(cursor.getString(hatsIndex)));
            tradeRates.getDomestic().setHorses(new BigDecimal(cursor.getString(horsesIndex)));
            tradeRates.getDomestic().setIncense(new BigDecimal(cursor.getString(incenseIndex)));
            tradeRates.getDomestic().setMeat(new BigDecimal(cursor.getString(meatIndex)));
            tradeRates.getDomestic().setSalt(new BigDecimal(cursor.getString(saltIndex)));
            tradeRates.getDomestic().setSheeps(new BigDecimal(cursor.getString(sheepsIndex)));
            tradeRates.getDomestic().setWheat(new BigDecimal(cursor.getString(wheatIndex)));
            tradeRatesAll.add(tradeRates);
        }

        closeCursor(cursor);
        return tradeRatesAll;
    }

    public void save(TradeRates tradeRates) {
        if (tradeRates == null) return;

        SQLiteStatement sqLiteStatement = createInsertStatement(tradeRates);
        DatabaseHelper.save(sqLiteStatement);
    }

    public SQLiteStatement createInsertStatement(TradeRates tradeRates) {
        // The column list has 27 entries: the country id plus 6 military, 8 fossil and 12 domestic
        // rates, matched by placeholders ?1 to ?27. The fossil columns run COPPER, IRON, PLUMBUM,
        // STONE, WOOD, OIL, ALUMINUM, RUBBER.
        String sql = "INSERT INTO TRADE_RATES (COUNTRY_ID,BOWS,HELMETS,SHIELDS,SHIPS,SPEARS,SWORDS," +
                "COPPER,IRON,PLUMBUM,STONE,WOOD,OIL, ALUMINUM, RUBBER," +
                " BREAD,CLOTHES,COWS,FLOUR,FUR,HATS,HORSES,INCENSE,MEAT,SALT,SHEEPS,WHEAT " +
                ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13," +
                " ?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21, ?22, ?23, ?24, ?25," +
                " ?26, ?27)";
        SQLiteStatement sqLiteStatement = getDb().compileStatement(sql);
        // The array must follow the column list exactly because binding is by position. WOOD is
        // the 12th value and OIL the 13th, unlike the read order in loadAll. Each BigDecimal is
        // written with toString, so a copper rate of 1.25 becomes "1.25". A null rate throws here,
        // before any statement runs.
        sqLiteStatement.bindAllArgsAsStrings(new String[]{String.valueOf(tradeRates.getCountryId()),
                tradeRates.getMilitary().getBows().toString(),
                tradeRates.getMilitary().getHelmets().toString(),
                tradeRates.getMilitary().getShields().toString(),
                tradeRates.getMilitary().getShips().toString(),
                tradeRates.getMilitary().getSpears().toString(),
                tradeRates.getMilitary().getSwords().toString(),
                tradeRates.getFossil().getCopper().toString(),
                tradeRates.getFossil().getIron().toString(),
                tradeRates.getFossil().getPlumbum().toString(),
                tradeRates.getFossil().getStone().toString(),
                tradeRates.getFossil().getWood().toString(),
                tradeRates.getFossil().getOil().toString(),
                tradeRates.getFossil().getAluminum().toString(),
                tradeRates.getFossil().getRubber().toString(),
                tradeRates.getDomestic().getBread().toString(),
                tradeRates.getDomestic().getClothes().toString(),
                tradeRates.getDomestic().getCows().toString(),
                tradeRates.getDomestic().getFlour().toString(),
                tradeRates.getDomestic().getFur().toString(),
                tradeRates.getDomestic().getHats().toString(),
                tradeRates.getDomestic().getHorses().toString(),
                tradeRates.getDomestic().getIncense().toString(),
                tradeRates.getDomestic().getMeat().toString(),
                tradeRates.getDomestic().getSalt().toString(),
                tradeRates.getDomestic().getSheeps().toString(),
                tradeRates.getDomestic().getWheat().toString()
        });
        return sqLiteStatement;
    }

    /**
     * Deletes every row of TRADE_RATES and keeps the table.
     */
    @Override
    public void dropTable() {
        SQLiteStatement sqLiteStatement = createDropStatement();
        sqLiteStatement.execute();
    }

    public SQLiteStatement createDropStatement() {
        String sql = "DELETE FROM TRADE_RATES";
        return getDb().compileStatement(sql);
    }

}
