/*
 * Persists a single set of social-network visit and invite flags in the SOCIAL_VISITED table, each
 * kept as the integer 1 or 0. load reads the first row into a SocialVisited. save compiles an
 * INSERT with createInsertStatement and passes it to DatabaseHelper.save, and dropTable empties
 * the table with DELETE. save only appends rows while load reads just the first row the cursor
 * returns, so keeping one current row depends on dropTable being called before save.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.SocialVisited;

public class SocialVisitedRepository extends DatabaseRepositoryImpl {

    /**
     * Returns null when getCursor gives no cursor. Otherwise it builds one SocialVisited from the
     * first row, and each stored integer becomes true only when it equals 1, so 0 or any other
     * value reads as false.
     */
    public SocialVisited load() {
        String query = "SELECT * FROM SOCIAL_VISITED";
        Cursor cursor = getCursor(query, null);
        if (cursor == null) return null;
        int facebookVisitedIndex = cursor.getColumnIndex("FACEBOOK_VISITED");
        int vkontakteVisitedIndex = cursor.getColumnIndex("VKONTAKTE_VISITED");
        int instagramVisitedIndex = cursor.getColumnIndex("INSTAGRAM_VISITED");
        int twitterVisitedIndex = cursor.getColumnIndex("TWITTER_VISITED");
        int facebookInvitedIndex = cursor.getColumnIndex("FACEBOOK_INVITED");
        int vkontakteInvitedIndex = cursor.getColumnIndex("VKONTAKTE_INVITED");
        int twitterInvitedIndex = cursor.getColumnIndex("TWITTER_INVITED");

        // Moves onto the first row; any further rows are never read.
        cursor.moveToNext();
        SocialVisited socialVisited = new SocialVisited();
        socialVisited.setFacebookVisited(cursor.getInt(facebookVisitedIndex) == 1);
        socialVisited.setVkontakteVisited(cursor.getInt(vkontakteVisitedIndex) == 1);
        socialVisited.setInstagramVisited(cursor.getInt(instagramVisitedIndex) == 1);
        socialVisited.setTwitterVisited(cursor.getInt(twitterVisitedIndex) == 1);
        socialVisited.setFacebookInvited(cursor.getInt(facebookInvitedIndex) == 1);
        socialVisited.setVkontakteInvited(cursor.getInt(vkontakteInvitedIndex) == 1);
        socialVisited.setTwitterInvited(cursor.getInt(twitterInvitedIndex) == 1);

        closeCursor(cursor);
        return socialVisited;
    }

    public void save(SocialVisited socialVisited) {
        if (socialVisited == null) return;

        SQLiteStatement sqLiteStatement = createInsertStatement(socialVisited);
        DatabaseHelper.save(sqLiteStatement);
    }

    /**
     * Binds each flag as the text "1" or "0", following the column list in order. For example,
     * facebookVisited true with all others false gives {"1","0","0","0","0","0","0"}. The caller
     * receives the compiled statement and decides when it runs.
     */
    public SQLiteStatement createInsertStatement(SocialVisited socialVisited) {
        String sql = "INSERT INTO SOCIAL_VISITED (FACEBOOK_VISITED,VKONTAKTE_VISITED,INSTAGRAM_VISITED,TWITTER_VISITED,FACEBOOK_INVITED,VKONTAKTE_INVITED,TWITTER_INVITED " +
                ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";
        SQLiteStatement sqLiteStatement = getDb().compileStatement(sql);
        sqLiteStatement.bindAllArgsAsStrings(new String[]{
                String.valueOf(socialVisited.getFacebookVisited() ? 1 : 0),
                String.valueOf(socialVisited.getVkontakteVisited() ? 1 : 0),
                String.valueOf(socialVisited.getInstagramVisited() ? 1 : 0),
                String.valueOf(socialVisited.getTwitterVisited() ? 1 : 0),
                String.valueOf(socialVisited.getFacebookInvited() ? 1 : 0),
                String.valueOf(socialVisited.getVkontakteInvited() ? 1 : 0),
                String.valueOf(socialVisited.getTwitterInvited() ? 1 : 0)
        });
        return sqLiteStatement;
    }

    /**
     * Clears every row with DELETE instead of dropping the table, so the schema stays for later
     * inserts. The statement runs at once rather than going through DatabaseHelper.
     */
    @Override
    public void dropTable() {
        SQLiteStatement sqLiteStatement = createDropStatement();
        sqLiteStatement.execute();
    }

    public SQLiteStatement createDropStatement() {
        String sql = "DELETE FROM SOCIAL_VISITED";
        return getDb().compileStatement(sql);
    }

}
