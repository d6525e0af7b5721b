/*
 * Maps TradeDeal objects to rows of TRADE_DEALS and back. listAll rebuilds each deal through its
 * constructor and then sets the deal id and days left. save inserts through createInsertStatement
 * and DatabaseHelper.save, delete removes deals by DEAL_ID, and dropTable empties the table.
 * Amounts and prices travel as decimal text, so BigDecimal values keep their digits and scale.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.TradeDeal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TradeDealsRepository extends DatabaseRepositoryImpl {

    /**
     * Removes the rows whose DEAL_ID equals id; the inherited deleteInTransactionById supplies id
     * for the single placeholder.
     */
    @Override
    public void delete(int id) {
        String sql = "DELETE FROM TRADE_DEALS WHERE DEAL_ID = ?";
        deleteInTransactionById(sql, id);
    }

    /**
     * Returns null when no cursor is available and an empty list for an empty table. AMOUNT and
     * PRICE are parsed with new BigDecimal, so a stored "12.50" comes back with scale 2. Text that
     * is not a number throws NumberFormatException.
     */
    @Override
    public List<TradeDeal> listAll() {
        List<TradeDeal> tradeDeals = new ArrayList<>();
        String query = "SELECT * FROM TRADE_DEALS";
        Cursor cursor = getCursor(query, null);
        if (cursor == null) return null;
        int dealIdIndex = cursor.getColumnIndex("DEAL_ID");
        int buySellIndex = cursor.getColumnIndex("BUY_SELL");
        int countryIdIndex = cursor.getColumnIndex("COUNTRY_ID");
        int resTypeIndex = cursor.getColumnIndex("RES_TYPE");
        int amountIndex = cursor.getColumnIndex("AMOUNT");
        int priceIndex = cursor.getColumnIndex("PRICE");
        int daysLeftIndex = cursor.getColumnIndex("DAYS_LEFT");
        int dateOfReceiptIndex = cursor.getColumnIndex("DATE_OF_RECEIPT");
        int caravanIdIndex = cursor.getColumnIndex("CARAVAN_ID");

        while (cursor.moveToNext()) {
            TradeDeal tradeDeal = new TradeDeal(cursor.getInt(buySellIndex),
                    cursor.getInt(countryIdIndex),
                    cursor.getString(resTypeIndex),
                    new BigDecimal(cursor.getString(amountIndex)),
                    new BigDecimal(cursor.getString(priceIndex)),
                    cursor.getString(dateOfReceiptIndex),
                    cursor.getInt(caravanIdIndex)
            );
            // Deal id and days left are not constructor arguments, so they are set after
            // construction.
            tradeDeal.setDealId(cursor.getInt(dealIdIndex));
            tradeDeal.setDaysLeft(cursor.getInt(daysLeftIndex));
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

    public SQLiteStatement createInsertStatement(TradeDeal tradeDeal) {

        String sql = "INSERT INTO TRADE_DEALS (DEAL_ID,BUY_SELL,COUNTRY_ID,RES_TYPE,AMOUNT,PRICE,DAYS_LEFT," +
                "DATE_OF_RECEIPT,CARAVAN_ID " +
                ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)";
        SQLiteStatement sqLiteStatement = getDb().compileStatement(sql);
        // Values follow the nine-column list by position. String.valueOf on a BigDecimal uses its
        // toString, so 12.50 is written as "12.50" and 1E+3 as "1E+3", and listAll parses both
        // back to equal values. DEAL_ID is written from the deal itself, so the stored id is
        // whatever the object carries.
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

    /**
     * Deletes every trade deal row but keeps the table.
     */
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
