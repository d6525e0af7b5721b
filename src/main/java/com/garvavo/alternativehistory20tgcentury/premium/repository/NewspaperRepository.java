/*
 * Persists NewspaperNews items in the NEWSPAPER table and rebuilds them with listAll. The insert
 * writes fourteen fields as text, so an enum field that is null is stored as the word "null" by
 * String.valueOf. listAll maps that word back to null and any other text to an enum constant
 * through valueOf. Deletion by NEWS_ID goes through deleteInTransactionById, and dropTable empties
 * the table without removing it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawEconomicType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawMilitaryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.NewspaperNewsType;
import com.garvavo.alternativehistory20tgcentury.premium.models.NewspaperNews;

import java.util.ArrayList;
import java.util.List;

public class NewspaperRepository extends DatabaseRepositoryImpl {

    public SQLiteStatement createDropStatement(){
        return getDb().compileStatement(
                "DELETE FROM NEWSPAPER"
        );
    }

    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    @Override
    public void deleteInTransaction(final Object object) {
        // The argument is cast to NewspaperNews, so passing any other type throws
        // ClassCastException before anything is deleted.
        int id = ((NewspaperNews) object).getNewsId();
        deleteInTransactionById("DELETE FROM NEWSPAPER WHERE NEWS_ID = ?", id);
    }

    public SQLiteStatement createInsertStatement (final NewspaperNews news){
        SQLiteStatement statement = getDb().compileStatement(
                "INSERT INTO NEWSPAPER"
                        + " (NEWS_ID,ACTIVE,CATEGORY,TYPE,DAYS,COUNTRY_ONE_ID,COUNTRY_TWO_ID,MILITARY_GOODS_TYPE,FOSSIL_GOODS_TYPE,DOMESTIC_GOODS_TYPE,PEACE_TREATY_DATE,GOODS_AMOUNT,MILITARY_LAW_TYPE,ECONOMIC_LAW_TYPE )"
                        + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14)"
        );
        // Each value is bound by position, so this order has to follow the column list above;
        // PEACE_TREATY_DATE is written as String.valueOf text and later read back unchanged as a
        // string.
        String[] args = {
                String.valueOf(news.getNewsId()),
                String.valueOf(news.getActive()),
                String.valueOf(news.getCategory()),
                String.valueOf(news.getType()),
                String.valueOf(news.getDays()),
                String.valueOf(news.getCountryOneId()),
                String.valueOf(news.getCountryTwoId()),
                String.valueOf(news.getMilitaryGoodsType()),
                String.valueOf(news.getFossilGoodsType()),
                String.valueOf(news.getDomesticGoodsType()),
                String.valueOf(news.getPeaceTreatyDate()),
                String.valueOf(news.getGoodsAmount()),
                String.valueOf(news.getMilitaryLawType()),
                String.valueOf(news.getEconomicLawType())
        };
        statement.bindAllArgsAsStrings(args);
        return statement;
    }

    /**
     * Returns every stored newspaper item, decoded from its text and integer columns.
     */
    @Override
    public List<NewspaperNews> listAll() {
        List<NewspaperNews> result = new ArrayList<>();
        Cursor cursor = getCursor("SELECT * FROM NEWSPAPER", null);
        // A missing cursor or one with no rows yields an empty list rather than null, and a
        // non-null cursor is closed before returning.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                closeCursor(cursor);
            }
            return result;
        }

        // Column indexes are resolved once by name before iterating.
        final int newsId = cursor.getColumnIndex("NEWS_ID");
        final int active = cursor.getColumnIndex("ACTIVE");
        final int category = cursor.getColumnIndex("CATEGORY");
        final int type = cursor.getColumnIndex("TYPE");
        final int timeLeft = cursor.getColumnIndex("DAYS");
        final int countryOneId = cursor.getColumnIndex("COUNTRY_ONE_ID");
        final int countryTwoId = cursor.getColumnIndex("COUNTRY_TWO_ID");
        final int militaryGoodsType  = cursor.getColumnIndex("MILITARY_GOODS_TYPE");
        final int fossilGoodsType  = cursor.getColumnIndex("FOSSIL_GOODS_TYPE");
        final int domesticGoodsType  = cursor.getColumnIndex("DOMESTIC_GOODS_TYPE");
        final int peaceTreatyDate  = cursor.getColumnIndex("PEACE_TREATY_DATE");
        final int goodsAmount  = cursor.getColumnIndex("GOODS_AMOUNT");
        final int militaryLawType  = cursor.getColumnIndex("MILITARY_LAW_TYPE");
        final int economicLawType = cursor.getColumnIndex("ECONOMIC_LAW_TYPE");

        // Each row becomes one NewspaperNews, and the list keeps the cursor's row order.
        while (cursor.moveToNext()) {
            // Fields are passed positionally to the NewspaperNews constructor, so their order must
            // match its parameter list; for each nullable enum, stored "null" becomes null, while
            // any text that is not a constant name makes valueOf throw IllegalArgumentException.
            NewspaperNews newspaperNews = new NewspaperNews(
                    cursor.getInt(newsId),
                    cursor.getInt(active),
                    cursor.getInt(category),
                    cursor.getString(type).equals("null") ? null : NewspaperNewsType.valueOf(cursor.getString(type)),
                    cursor.getInt(timeLeft),
                    cursor.getInt(countryOneId),
                    cursor.getInt(countryTwoId),
                    cursor.getString(militaryGoodsType).equals("null") ? null : MilitaryBuildingType.valueOf(cursor.getString(militaryGoodsType)),
                    cursor.getString(fossilGoodsType).equals("null") ? null : FossilBuildingType.valueOf(cursor.getString(fossilGoodsType)),
                    cursor.getString(domesticGoodsType).equals("null") ? null : DomesticBuildingType.valueOf(cursor.getString(domesticGoodsType)),
                    cursor.getString(peaceTreatyDate),
                    cursor.getInt(goodsAmount),
                    cursor.getString(militaryLawType).equals("null") ? null : LawMilitaryType.valueOf(cursor.getString(militaryLawType)),
                    cursor.getString(economicLawType).equals("null") ? null : LawEconomicType.valueOf(cursor.getString(economicLawType))
            );
            result.add(newspaperNews);
        }
        closeCursor(cursor);
        return result;
    }

    public void save(final NewspaperNews news) {
        if (news == null) {
            return;
        }
        // The insert is run through DatabaseHelper.save; a null item returns without writing.
        SQLiteStatement insertStatement = createInsertStatement(news);
        DatabaseHelper.save(insertStatement);
    }
}
