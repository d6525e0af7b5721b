package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.TradeRates;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Repository for the TRADE_RATES table, one row per country, with a price column for each
 * military, fossil and domestic good.
 */
public class TradeRatesRepository extends DatabaseRepositoryImpl {

    /**
     * Deletes by COUNTRY_ID, which is the only id this table has.
     */
    @Override
    public void delete(int id) {
        String sql = "DELETE FROM TRADE_RATES WHERE COUNTRY_ID = ?";
        deleteInTransactionById(sql, id);
    }

    /**
     * Returns every country's rates, or null if no cursor could be opened. Every rate column is
     * parsed with new BigDecimal, so a NULL or non-numeric cell throws and stops the load.
     */
    public List<TradeRates> loadAll() {
        List<TradeRates> tradeRatesAll = new ArrayList<>();
        String query = "SELECT * FROM TRADE_RATES";
        Cursor cursor = getCursor(query, null);
        if (cursor == null) return null;
        // Columns are looked up by name, so the order of the lookups here does not need to match
        // the order of the INSERT columns.
        int columnName0 = cursor.getColumnIndex("COUNTRY_ID");
        int columnName1 = cursor.getColumnIndex("BOWS");
        int columnName2 = cursor.getColumnIndex("HELMETS");
        int columnName3 = cursor.getColumnIndex("SHIELDS");
        int columnName4 = cursor.getColumnIndex("SHIPS");
        int columnName5 = cursor.getColumnIndex("SPEARS");
        int columnName6 = cursor.getColumnIndex("SWORDS");
        int columnName7 = cursor.getColumnIndex("COPPER");
        int columnName8 = cursor.getColumnIndex("IRON");
        int columnName9 = cursor.getColumnIndex("PLUMBUM");
        int columnName10 = cursor.getColumnIndex("STONE");
        int columnName11 = cursor.getColumnIndex("OIL");
        int columnName12 = cursor.getColumnIndex("ALUMINUM");
        int columnName13 = cursor.getColumnIndex("RUBBER");
        int columnName14 = cursor.getColumnIndex("WOOD");
        int columnName15 = cursor.getColumnIndex("BREAD");
        int columnName16 = cursor.getColumnIndex("CLOTHES");
        int columnName17 = cursor.getColumnIndex("COWS");
        int columnName18 = cursor.getColumnIndex("FLOUR");
        int columnName19 = cursor.getColumnIndex("FUR");
        int columnName20 = cursor.getColumnIndex("HATS");
        int columnName21 = cursor.getColumnIndex("HORSES");
        int columnName22 = cursor.getColumnIndex("INCENSE");
        int columnName23 = cursor.getColumnIndex("MEAT");
        int columnName24 = cursor.getColumnIndex("SALT");
        int columnName25 = cursor.getColumnIndex("SHEEPS");
        int columnName26 = cursor.getColumnIndex("WHEAT");

        while (cursor.moveToNext()) {
            // The rates are written through getMilitary, getFossil and getDomestic, so a new
            // TradeRates must already have those groups in place.
            TradeRates tradeRates = new TradeRates();
            tradeRates.setCountryId(cursor.getInt(columnName0));
            tradeRates.getMilitary().setBows(new BigDecimal(cursor.getString(columnName1)));
            tradeRates.getMilitary().setHelmets(new BigDecimal(cursor.getString(columnName2)));
            tradeRates.getMilitary().setShields(new BigDecimal(cursor.getString(columnName3)));
            tradeRates.getMilitary().setShips(new BigDecimal(cursor.getString(columnName4)));
            tradeRates.getMilitary().setSpears(new BigDecimal(cursor.getString(columnName5)));
            tradeRates.getMilitary().setSwords(new BigDecimal(cursor.getString(columnName6)));

            tradeRates.getFossil().setCopper(new BigDecimal(cursor.getString(columnName7)));
            tradeRates.getFossil().setIron(new BigDecimal(cursor.getString(columnName8)));
            tradeRates.getFossil().setPlumbum(new BigDecimal(cursor.getString(columnName9)));
            tradeRates.getFossil().setStone(new BigDecimal(cursor.getString(columnName10)));
            tradeRates.getFossil().setOil(new BigDecimal(cursor.getString(columnName11)));
            tradeRates.getFossil().setAluminum(new BigDecimal(cursor.getString(columnName12)));
            tradeRates.getFossil().setRubber(new BigDecimal(cursor.getString(columnName13)));
            tradeRates.getFossil().setWood(new BigDecimal(cursor.getString(columnName14)));

            tradeRates.getDomestic().setBread(new BigDecimal(cursor.getString(columnName15)));
            tradeRates.getDomestic().setClothes(new BigDecimal(cursor.getString(columnName16)));
            tradeRates.getDomestic().setCows(new BigDecimal(cursor.getString(columnName17)));
            tradeRates.getDomestic().setFlour(new BigDecimal(cursor.getString(columnName18)));
            tradeRates.getDomestic().setFur(new BigDecimal(cursor.getString(columnName19)));
            tradeRates.getDomestic().setHats(new BigDecimal(cursor.getString(columnName20)));
            tradeRates.getDomestic().setHorses(new BigDecimal(cursor.getString(columnName21)));
            tradeRates.getDomestic().setIncense(new BigDecimal(cursor.getString(columnName22)));
            tradeRates.getDomestic().setMeat(new BigDecimal(cursor.getString(columnName23)));
            tradeRates.getDomestic().setSalt(new BigDecimal(cursor.getString(columnName24)));
            tradeRates.getDomestic().setSheeps(new BigDecimal(cursor.getString(columnName25)));
            tradeRates.getDomestic().setWheat(new BigDecimal(cursor.getString(columnName26)));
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

    /**
     * Builds an INSERT with 27 positional arguments: the country id, 6 military rates, 8 fossil
     * rates and 12 domestic rates.
     */
    public SQLiteStatement createInsertStatement(TradeRates tradeRates) {
        // In this column list WOOD comes before OIL, ALUMINUM and RUBBER, unlike the read order in
        // loadAll.
        String sql = "INSERT INTO TRADE_RATES (COUNTRY_ID,BOWS,HELMETS,SHIELDS,SHIPS,SPEARS,SWORDS," +
                "COPPER,IRON,PLUMBUM,STONE,WOOD,OIL, ALUMINUM, RUBBER," +
                " BREAD,CLOTHES,COWS,FLOUR,FUR,HATS,HORSES,INCENSE,MEAT,SALT,SHEEPS,WHEAT " +
                ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13," +
                " ?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21, ?22, ?23, ?24, ?25," +
                " ?26, ?27)";
        SQLiteStatement sqLiteStatement = getDb().compileStatement(sql);
        // The array order must follow the INSERT column list exactly, which is why getWood is
        // bound before getOil. Adding a good means adding a column name, a ?N placeholder and an
        // array entry at the same position.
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
