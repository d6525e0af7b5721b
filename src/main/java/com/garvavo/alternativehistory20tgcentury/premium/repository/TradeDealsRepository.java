package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.TradeDeal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Repository for the TRADE_DEALS table, keyed by DEAL_ID.
 */
public class TradeDealsRepository extends DatabaseRepositoryImpl {

    @Override
    public void delete(int id) {
        String sql = "DELETE FROM TRADE_DEALS WHERE DEAL_ID = ?";
        deleteInTransactionById(sql, id);
    }

    /**
     * Returns every deal, or null if no cursor could be opened. AMOUNT and PRICE are read as text
     * and parsed into BigDecimal, so a value that is not numeric throws NumberFormatException.
     */
    @Override
    public List<TradeDeal> listAll() {
        List<TradeDeal> tradeDeals = new ArrayList<>();
        String query = "SELECT * FROM TRADE_DEALS";
        Cursor cursor = getCursor(query, null);
        if (cursor == null) return null;
        int columnName0 = cursor.getColumnIndex("DEAL_ID");
        int columnName1 = cursor.getColumnIndex("BUY_SELL");
        int columnName2 = cursor.getColumnIndex("COUNTRY_ID");
        int columnName3 = cursor.getColumnIndex("RES_TYPE");
        int columnName4 = cursor.getColumnIndex("AMOUNT");
        int columnName5 = cursor.getColumnIndex("PRICE");
        int columnName6 = cursor.getColumnIndex("DAYS_LEFT");
        int columnName7 = cursor.getColumnIndex("DATE_OF_RECEIPT");
        int columnName8 = cursor.getColumnIndex("CARAVAN_ID");

        while (cursor.moveToNext()) {
            // DEAL_ID and DAYS_LEFT are not constructor arguments, so they are set after
            // construction.
            TradeDeal tradeDeal = new TradeDeal(cursor.getInt(columnName1),
                    cursor.getInt(columnName2),
                    cursor.getString(columnName3),
                    new BigDecimal(cursor.getString(columnName4)),
                    new BigDecimal(cursor.getString(columnName5)),
                    cursor.getString(columnName7),
                    cursor.getInt(columnName8)
            );
            tradeDeal.setDealId(cursor.getInt(columnName0));
            tradeDeal.setDaysLeft(cursor.getInt(columnName6));
            tradeDeals.add(tradeDeal);
        }
        closeCursor(cursor);

        return tradeDeals;
    }

    public void save(TradeDeal tradeDeal) {
        if (tradeDeal == null) return;

        SQLiteStatement sqLiteStatement = createInsertStatement(tradeDeal);
        DatabaseHelper.save(sqLiteStatement);
    }

    /**
     * Every value, including the BigDecimal amount and price, is bound as a string. For example,
     * an amount of 12.50 is stored as "12.50", which new BigDecimal in listAll parses back to the
     * same value and scale.
     */
    public SQLiteStatement createInsertStatement(TradeDeal tradeDeal) {

        String sql = "INSERT INTO TRADE_DEALS (DEAL_ID,BUY_SELL,COUNTRY_ID,RES_TYPE,AMOUNT,PRICE,DAYS_LEFT," +
                "DATE_OF_RECEIPT,CARAVAN_ID " +
                ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)";
        SQLiteStatement sqLiteStatement = getDb().compileStatement(sql);
        sqLiteStatement.bindAllArgsAsStrings(new String[]{
                String.valueOf(tradeDeal.getDealId()),
                String.valueOf(tradeDeal.getBuySell()),
                String.valueOf(tradeDeal.getCountryId()),
                String.valueOf(tradeDeal.getResType()),
                String.valueOf(tradeDeal.getAmount()),
                String.valueOf(tradeDeal.getPrice()),
                String.valueOf(tradeDeal.getDaysLeft()),
                String.valueOf(tradeDeal.getDateOfReceipt()),
                String.valueOf(tradeDeal.getCaravanId())
        });
        return sqLiteStatement;
    }

    @Override
    public void dropTable() {
        SQLiteStatement sqLiteStatement = createDropStatement();
        sqLiteStatement.execute();
    }

    public SQLiteStatement createDropStatement() {
        String sql = "DELETE FROM TRADE_DEALS";
        return getDb().compileStatement(sql);
    }

}
