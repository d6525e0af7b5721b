/*
 * Persists achievement counters between the ACHIEVEMENTS table and an Achievements model, using
 * compiled SQLite statements and cursors from the inherited database access. Writes go from save
 * through createInsertStatement, which binds thirty getter values as strings, and on to
 * DatabaseHelper.save. Reads go through load, which resolves column positions by name, copies one
 * row into a new Achievements and closes the cursor. Deletion is split: dropTable runs its delete
 * at once, while createDropStatement only compiles a statement for the caller to run.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.Achievements;

public class AchievementRepository extends DatabaseRepositoryImpl {

    /**
     * Compiles but does not run a delete limited to the row whose ID is 2, so nothing changes
     * until the caller executes the returned statement.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM ACHIEVEMENTS WHERE ID = 2");
    }

    @Override
    public void dropTable() {
        SQLiteStatement stmt = getDb().compileStatement("DELETE FROM ACHIEVEMENTS");
        stmt.execute();
    }

    /**
     * Builds an insert for all thirty achievement columns; ID is not in the column list, so this
     * statement does not set it.
     */
    public SQLiteStatement createInsertStatement(Achievements achievements) {
        SQLiteStatement stmt = getDb().compileStatement("INSERT INTO ACHIEVEMENTS (" +
                "MILITARY_FIRST_WIN,MILITARY_ANNEX_1,MILITARY_ANNEX_2, MILITARY_ANNEX_3, " +
                "MILITARY_INDEPENDENCE, GOLD_INCOME_1, GOLD_INCOME_2, " +
                "GOLD_INCOME_3, GOLD_AMOUNT_1, GOLD_AMOUNT_2, GOLD_AMOUNT_3, " +
                "MERCHANT, NONAGRESSION, AMBASSADOR, RELIGION, LAWMAKER, DIPLOMAT, " +
                "MILITARY_RANK_1, MILITARY_RANK_2, MILITARY_RANK_3, MILITARY_RANK_4, " +
                "MILITARY_WINS_1, MILITARY_WINS_2, MILITARY_WINS_3, MILITARY_WINS_4, " +
                "HELP, TOTAL_BATTLES, TOTAL_VICTORIES, PUSHED_BATTLES, PUSHED_VICTORIES" +
                " ) VALUES (" +
                "?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, " +
                "?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21, ?22, ?23, ?24, ?25, " +
                "?26, ?27, ?28, ?29, ?30" +
                ")");
        // Array position n fills placeholder ?n, so the order must match the column list exactly:
        // the first value goes to MILITARY_FIRST_WIN and the thirtieth to PUSHED_VICTORIES. Adding
        // a column means adding its name, a new ?31 and an array entry at the same position, or
        // values land in the wrong columns.
        stmt.bindAllArgsAsStrings(new String[]{
                String.valueOf(achievements.getMilitaryFirstWin()),
                String.valueOf(achievements.getMilitaryAnnex1()),
                String.valueOf(achievements.getMilitaryAnnex2()),
                String.valueOf(achievements.getMilitaryAnnex3()),
                String.valueOf(achievements.getMilitaryIndependence()),
                String.valueOf(achievements.getGoldIncome1()),
                String.valueOf(achievements.getGoldIncome2()),
                String.valueOf(achievements.getGoldIncome3()),
                String.valueOf(achievements.getGoldAmount1()),
                String.valueOf(achievements.getGoldAmount2()),
                String.valueOf(achievements.getGoldAmount3()),
                String.valueOf(achievements.getMerchant()),
                String.valueOf(achievements.getNonagression()),
                String.valueOf(achievements.getAmbassador()),
                String.valueOf(achievements.getReligion()),
                String.valueOf(achievements.getLawmaker()),
                String.valueOf(achievements.getDiplomat()),
                String.valueOf(achievements.getMilitaryRank1()),
                String.valueOf(achievements.getMilitaryRank2()),
                String.valueOf(achievements.getMilitaryRank3()),
                String.valueOf(achievements.getMilitaryRank4()),
                String.valueOf(achievements.getMilitaryWins1()),
                String.valueOf(achievements.getMilitaryWins2()),
                String.valueOf(achievements.getMilitaryWins3()),
                String.valueOf(achievements.getMilitaryWins4()),
                String.valueOf(achievements.getHelp()),
                String.valueOf(achievements.getTotalBattles()),
                String.valueOf(achievements.getTotalVictories()),
                String.valueOf(achievements.getPushedBattles()),
                String.valueOf(achievements.getPushedVictories())
        });
        // Returned unexecuted; save passes it to DatabaseHelper.save, and any other caller must
        // run it itself.
        return stmt;
    }

    /**
     * Reads the row with the given ID into a new Achievements carrying that same id; for example,
     * load(2) reads the row that the statement from createDropStatement deletes. Returns null when
     * getCursor yields no cursor.
     */
    public Achievements load(int id) {
        Cursor oneCursor = getCursor("SELECT * FROM ACHIEVEMENTS WHERE ID = ?", new String[]{String.valueOf(id)});
        if (oneCursor == null) return null;
        // Column positions are looked up by name once before reading, so the code does not depend
        // on the column order that SELECT * returns.
        final int MILITARY_FIRST_WIN_INDEX = oneCursor.getColumnIndex("MILITARY_FIRST_WIN");
        final int MILITARY_ANNEX_1_INDEX = oneCursor.getColumnIndex("MILITARY_ANNEX_1");
        final int MILITARY_ANNEX_2_INDEX = oneCursor.getColumnIndex("MILITARY_ANNEX_2");
        final int MILITARY_ANNEX_3_INDEX = oneCursor.getColumnIndex("MILITARY_ANNEX_3");
        final int MILITARY_INDEPENDENCE_INDEX = oneCursor.getColumnIndex("MILITARY_INDEPENDENCE");
        final int GOLD_INCOME_1_INDEX = oneCursor.getColumnIndex("GOLD_INCOME_1");
        final int GOLD_INCOME_2_INDEX = oneCursor.getColumnIndex("GOLD_INCOME_2");
        final int GOLD_INCOME_3_INDEX = oneCursor.getColumnIndex("GOLD_INCOME_3");
        final int GOLD_AMOUNT_1_INDEX = oneCursor.getColumnIndex("GOLD_AMOUNT_1");
        final int GOLD_AMOUNT_2_INDEX = oneCursor.getColumnIndex("GOLD_AMOUNT_2");
        final int GOLD_AMOUNT_3_INDEX = oneCursor.getColumnIndex("GOLD_AMOUNT_3");
        final int MERCHANT_INDEX = oneCursor.getColumnIndex("MERCHANT");
        final int NONAGRESSION_INDEX = oneCursor.getColumnIndex("NONAGRESSION");
        final int AMBASSADOR_INDEX = oneCursor.getColumnIndex("AMBASSADOR");
        final int RELIGION_INDEX = oneCursor.getColumnIndex("RELIGION");
        final int LAWMAKER_INDEX = oneCursor.getColumnIndex("LAWMAKER");
        final int DIPLOMAT_INDEX = oneCursor.getColumnIndex("DIPLOMAT");

        final int MILITARY_RANK_1_INDEX = oneCursor.getColumnIndex("MILITARY_RANK_1");
        final int MILITARY_RANK_2_INDEX = oneCursor.getColumnIndex("MILITARY_RANK_2");
        final int MILITARY_RANK_3_INDEX = oneCursor.getColumnIndex("MILITARY_RANK_3");
        final int MILITARY_RANK_4_INDEX = oneCursor.getColumnIndex("MILITARY_RANK_4");

        final int MILITARY_WINS_1_INDEX = oneCursor.getColumnIndex("MILITARY_WINS_1");
        final int MILITARY_WINS_2_INDEX = oneCursor.getColumnIndex("MILITARY_WINS_2");
        final int MILITARY_WINS_3_INDEX = oneCursor.getColumnIndex("MILITARY_WINS_3");
        final int MILITARY_WINS_4_INDEX = oneCursor.getColumnIndex("MILITARY_WINS_4");
        final int HELP_INDEX = oneCursor.getColumnIndex("HELP");

        final int TOTAL_BATTLES_INDEX = oneCursor.getColumnIndex("TOTAL_BATTLES");
        final int TOTAL_VICTORIES_INDEX = oneCursor.getColumnIndex("TOTAL_VICTORIES");
        final int PUSHED_BATTLES_INDEX = oneCursor.getColumnIndex("PUSHED_BATTLES");
        final int PUSHED_VICTORIES_INDEX = oneCursor.getColumnIndex("PUSHED_VICTORIES");

        // Steps onto the first matching row; only that one row is copied, so any further rows with
        // the same ID are ignored.
        oneCursor.moveToNext();
        Achievements achievements = new Achievements(id);
        // Every value is read with getInt, so each counter comes back into the model as a Java
        // int.
        achievements.setMilitaryFirstWin(oneCursor.getInt(MILITARY_FIRST_WIN_INDEX));
        achievements.setMilitaryAnnex1(oneCursor.getInt(MILITARY_ANNEX_1_INDEX));
        achievements.setMilitaryAnnex2(oneCursor.getInt(MILITARY_ANNEX_2_INDEX));
        achievements.setMilitaryAnnex3(oneCursor.getInt(MILITARY_ANNEX_3_INDEX));

        achievements.setMilitaryIndependence(oneCursor.getInt(MILITARY_INDEPENDENCE_INDEX));

        achievements.setGoldIncome1(oneCursor.getInt(GOLD_INCOME_1_INDEX));
        achievements.setGoldIncome2(oneCursor.getInt(GOLD_INCOME_2_INDEX));
        achievements.setGoldIncome3(oneCursor.getInt(GOLD_INCOME_3_INDEX));
        achievements.setGoldAmount1(oneCursor.getInt(GOLD_AMOUNT_1_INDEX));
        achievements.setGoldAmount2(oneCursor.getInt(GOLD_AMOUNT_2_INDEX));
        achievements.setGoldAmount3(oneCursor.getInt(GOLD_AMOUNT_3_INDEX));
        achievements.setMerchant(oneCursor.getInt(MERCHANT_INDEX));

        achievements.setNonagression(oneCursor.getInt(NONAGRESSION_INDEX));
        achievements.setAmbassador(oneCursor.getInt(AMBASSADOR_INDEX));
        achievements.setReligion(oneCursor.getInt(RELIGION_INDEX));
        achievements.setLawmaker(oneCursor.getInt(LAWMAKER_INDEX));
        achievements.setDiplomat(oneCursor.getInt(DIPLOMAT_INDEX));

        achievements.setMilitaryRank1(oneCursor.getInt(MILITARY_RANK_1_INDEX));
        achievements.setMilitaryRank2(oneCursor.getInt(MILITARY_RANK_2_INDEX));
        achievements.setMilitaryRank3(oneCursor.getInt(MILITARY_RANK_3_INDEX));
        achievements.setMilitaryRank4(oneCursor.getInt(MILITARY_RANK_4_INDEX));

        achievements.setMilitaryWins1(oneCursor.getInt(MILITARY_WINS_1_INDEX));
        achievements.setMilitaryWins2(oneCursor.getInt(MILITARY_WINS_2_INDEX));
        achievements.setMilitaryWins3(oneCursor.getInt(MILITARY_WINS_3_INDEX));
        achievements.setMilitaryWins4(oneCursor.getInt(MILITARY_WINS_4_INDEX));
        // Each getter used in createInsertStatement has a matching setter call here, so a new
        // column needs both an index lookup above and a setter line here.
        achievements.setHelp(oneCursor.getInt(HELP_INDEX));
        achievements.setTotalBattles(oneCursor.getInt(TOTAL_BATTLES_INDEX));
        achievements.setTotalVictories(oneCursor.getInt(TOTAL_VICTORIES_INDEX));
        achievements.setPushedBattles(oneCursor.getInt(PUSHED_BATTLES_INDEX));
        achievements.setPushedVictories(oneCursor.getInt(PUSHED_VICTORIES_INDEX));

        // The cursor is closed only after all values are copied out, because a closed cursor can
        // no longer be read.
        closeCursor(oneCursor);
        return achievements;
    }


    /**
     * Ignores null; otherwise issues an INSERT rather than an update, so saving twice leaves two
     * rows unless one is first removed with dropTable or the createDropStatement delete.
     */
    public void save(Achievements achievements) {
        if (achievements == null) return;

        SQLiteStatement stmt = createInsertStatement(achievements);
        DatabaseHelper.save(stmt);
    }
}
