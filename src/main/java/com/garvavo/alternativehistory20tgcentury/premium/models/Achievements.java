/*
 * Holds one record's achievement counters as int fields, keyed by id. Callers reach 26 of the
 * counters by AchievementType through a matching getter and setter switch, or read those 26 as an
 * ordered name-to-value map. Four further battle and victory counters have only named accessors.
 * getUpdateString, from Savable, writes all 30 counters into one SQL UPDATE of the ACHIEVEMENTS
 * table, filtered by the id field. No method checks or limits the values, so any int, negative
 * included, is stored and written as given.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Achievements implements Savable {

    /**
     * Each counter starts at 0 and changes only through the setters; nothing in this class
     * increments them.
     */
    private int militaryFirstWin;
    private int militaryAnnex1;
    private int militaryAnnex2;
    private int militaryAnnex3;
    private int militaryIndependence;
    private int pushedVictories;
    /**
     * pushedVictories, pushedBattles, totalVictories and totalBattles have no AchievementType case
     * and no map entry; only their own getters and setters reach them, yet getUpdateString still
     * writes them.
     */
    private int pushedBattles;
    private int totalVictories;
    private int totalBattles;
    /**
     * Gold income, gold amount, military rank and military win counters are separate numbered
     * fields, and each has its own AchievementType constant.
     */
    private int goldIncome1;
    private int goldIncome2;
    private int goldIncome3;
    private int goldAmount1;
    private int goldAmount2;
    private int goldAmount3;
    private int merchant;
    private int nonagression;
    private int ambassador;
    private int diplomat;
    private int religion;
    private int lawmaker;
    private int militaryRank1;
    private int militaryRank2;
    private int militaryRank3;
    private int militaryRank4;
    private int help;
    private int militaryWins1;
    private int militaryWins2;
    private int militaryWins3;
    private int militaryWins4;
    /**
     * Row key used in the WHERE clause of getUpdateString; only the one-argument constructor sets
     * it, and it has no getter or setter.
     */
    private int id;

    /**
     * Leaves id at 0, so getUpdateString on such an instance targets the row with ID = 0.
     */
    public Achievements() {
    }

    /**
     * Sets only the row key; every counter still starts at 0.
     */
    public Achievements(int id) {
        this.id = id;
    }

    /**
     * Maps a type to its counter with one case per field. The same 26 types appear in
     * setAchievementByType and getAchievementsMap, so a new type needs a case in all three. A null
     * argument throws NullPointerException when the switch reads it.
     */
    public int getAchievementByType(AchievementType achievementtype) {
        switch (achievementtype) {
            case RELIGION:
                return religion;
            case NONAGRESSION:
                return nonagression;
            case AMBASSADOR:
                return ambassador;
            case DIPLOMAT:
                return diplomat;
            case GOLD_INCOME_1:
                return goldIncome1;
            case GOLD_INCOME_2:
                return goldIncome2;
            case GOLD_INCOME_3:
                return goldIncome3;
            case GOLD_AMOUNT_1:
                return goldAmount1;
            case GOLD_AMOUNT_2:
                return goldAmount2;
            case GOLD_AMOUNT_3:
                return goldAmount3;
            case MILITARY_RANK_1:
                return militaryRank1;
            case MILITARY_RANK_2:
                return militaryRank2;
            case MILITARY_RANK_3:
                return militaryRank3;
            case MILITARY_RANK_4:
                return militaryRank4;
            case MILITARY_WINS_1:
                return militaryWins1;
            case MILITARY_WINS_2:
                return militaryWins2;
            case MILITARY_WINS_3:
                return militaryWins3;
            case MILITARY_WINS_4:
                return militaryWins4;
            case MILITARY_FIRST_WIN:
                return militaryFirstWin;
            case MILITARY_ANNEX_1:
                return militaryAnnex1;
            case MILITARY_ANNEX_2:
                return militaryAnnex2;
            case MILITARY_ANNEX_3:
                return militaryAnnex3;
            case MILITARY_INDEPENDENCE:
                return militaryIndependence;
            case MERCHANT:
                return merchant;
            case HELP:
                return help;
            case LAWMAKER:
                return lawmaker;
            // Any type without a case reads as 0, the same as a counter that was never set, so
            // callers cannot tell the two apart.
            default:
                return 0;
        }
    }

    /**
     * Builds a fresh map on each call, and its values are boxed copies, so changing the map does
     * not change this object. LinkedHashMap keeps insertion order, which is the order below rather
     * than enum or field order: MERCHANT first and MILITARY_ANNEX_3 last, 26 entries in all. Keys
     * come from each constant's toString.
     */
    public Map<String, Integer> getAchievementsMap() {
        Map<String, Integer> map = new LinkedHashMap<>();
        // The order runs through the non-military counters first (MERCHANT through HELP, the gold
        // ones, LAWMAKER, RELIGION), then the military ones, so code that walks the map in order
        // sees this sequence.
        map.put(AchievementType.MERCHANT.toString(), merchant);
        map.put(AchievementType.NONAGRESSION.toString(), nonagression);
        map.put(AchievementType.AMBASSADOR.toString(), ambassador);
        map.put(AchievementType.DIPLOMAT.toString(), diplomat);
        map.put(AchievementType.HELP.toString(), help);
        map.put(AchievementType.GOLD_INCOME_1.toString(), goldIncome1);
        map.put(AchievementType.GOLD_INCOME_2.toString(), goldIncome2);
        map.put(AchievementType.GOLD_INCOME_3.toString(), goldIncome3);
        map.put(AchievementType.GOLD_AMOUNT_1.toString(), goldAmount1);
        map.put(AchievementType.GOLD_AMOUNT_2.toString(), goldAmount2);
        map.put(AchievementType.GOLD_AMOUNT_3.toString(), goldAmount3);
        map.put(AchievementType.LAWMAKER.toString(), lawmaker);
        map.put(AchievementType.RELIGION.toString(), religion);
        map.put(AchievementType.MILITARY_RANK_1.toString(), militaryRank1);
        map.put(AchievementType.MILITARY_RANK_2.toString(), militaryRank2);
        map.put(AchievementType.MILITARY_RANK_3.toString(), militaryRank3);
        map.put(AchievementType.MILITARY_RANK_4.toString(), militaryRank4);
        map.put(AchievementType.MILITARY_FIRST_WIN.toString(), militaryFirstWin);
        map.put(AchievementType.MILITARY_WINS_1.toString(), militaryWins1);
        map.put(AchievementType.MILITARY_WINS_2.toString(), militaryWins2);
        map.put(AchievementType.MILITARY_WINS_3.toString(), militaryWins3);
        map.put(AchievementType.MILITARY_WINS_4.toString(), militaryWins4);
        map.put(AchievementType.MILITARY_INDEPENDENCE.toString(), militaryIndependence);
        map.put(AchievementType.MILITARY_ANNEX_1.toString(), militaryAnnex1);
        map.put(AchievementType.MILITARY_ANNEX_2.toString(), militaryAnnex2);
        map.put(AchievementType.MILITARY_ANNEX_3.toString(), militaryAnnex3);
        return map;
    }

    /**
     * Named getters return the same fields as getAchievementByType, so either route reads the same
     * value.
     */
    public int getAmbassador() {
        return ambassador;
    }

    public int getDiplomat() {
        return diplomat;
    }

    public int getGoldAmount1() {
        return goldAmount1;
    }

    public int getGoldAmount2() {
        return goldAmount2;
    }

    public int getGoldAmount3() {
        return goldAmount3;
    }

    public int getGoldIncome1() {
        return goldIncome1;
    }

    public int getGoldIncome2() {
        return goldIncome2;
    }

    public int getGoldIncome3() {
        return goldIncome3;
    }

    public int getHelp() {
        return help;
    }

    public int getLawmaker() {
        return lawmaker;
    }

    public int getMerchant() {
        return merchant;
    }

    public int getMilitaryAnnex1() {
        return militaryAnnex1;
    }

    public int getMilitaryAnnex2() {
        return militaryAnnex2;
    }

    public int getMilitaryAnnex3() {
        return militaryAnnex3;
    }

    public int getMilitaryFirstWin() {
        return militaryFirstWin;
    }

    public int getMilitaryIndependence() {
        return militaryIndependence;
    }

    public int getMilitaryRank1() {
        return militaryRank1;
    }

    public int getMilitaryRank2() {
        return militaryRank2;
    }

    public int getMilitaryRank3() {
        return militaryRank3;
    }

    public int getMilitaryRank4() {
        return militaryRank4;
    }

    public int getMilitaryWins1() {
        return militaryWins1;
    }

    public int getMilitaryWins2() {
        return militaryWins2;
    }

    public int getMilitaryWins3() {
        return militaryWins3;
    }

    public int getMilitaryWins4() {
        return militaryWins4;
    }

    public int getNonagression() {
        return nonagression;
    }

    /**
     * The pushed and total battle counters have no AchievementType route, so callers must use
     * these getters to read them.
     */
    public int getPushedBattles() {
        return pushedBattles;
    }

    public int getPushedVictories() {
        return pushedVictories;
    }

    public int getReligion() {
        return religion;
    }

    public int getTotalBattles() {
        return totalBattles;
    }

    public int getTotalVictories() {
        return totalVictories;
    }

    /**
     * Builds the SQL text that saves this record: 30 column assignments in a fixed order, each %d
     * matched by position to the getter call in the argument list, then the id for the WHERE
     * clause. A new column needs a placeholder and an argument at the same position. With too few
     * arguments String.format throws MissingFormatArgumentException, and a misplaced argument
     * writes its value into the wrong column.
     */
    @Override
    public String getUpdateString() {
        // Locale.US keeps %d as plain ASCII digits with a leading minus for negatives, whatever
        // the default locale, and no grouping separators appear because no ',' flag is used. For
        // example, id 7 with every counter 0 ends in '... PUSHED_VICTORIES = 0 WHERE ID = 7'.
        return String.format(Locale.US, "UPDATE ACHIEVEMENTS SET  MILITARY_FIRST_WIN = %d, MILITARY_ANNEX_1 = %d, MILITARY_ANNEX_2 = %d, MILITARY_ANNEX_3 = %d, MILITARY_INDEPENDENCE = %d, GOLD_INCOME_1 = %d, GOLD_INCOME_2 = %d, GOLD_INCOME_3 = %d, GOLD_AMOUNT_1 = %d, GOLD_AMOUNT_2 = %d, GOLD_AMOUNT_3 = %d, MERCHANT = %d, NONAGRESSION = %d, AMBASSADOR = %d, RELIGION = %d, LAWMAKER = %d, DIPLOMAT = %d, MILITARY_RANK_1 = %d, MILITARY_RANK_2 = %d, MILITARY_RANK_3 = %d, MILITARY_RANK_4 = %d, MILITARY_WINS_1 = %d, MILITARY_WINS_2 = %d, MILITARY_WINS_3 = %d, MILITARY_WINS_4 = %d, HELP = %d, TOTAL_BATTLES = %d, TOTAL_VICTORIES = %d, PUSHED_BATTLES = %d, PUSHED_VICTORIES = %d WHERE ID = %d", getMilitaryFirstWin(), getMilitaryAnnex1(), getMilitaryAnnex2(), getMilitaryAnnex3(), getMilitaryIndependence(), getGoldIncome1(), getGoldIncome2(), getGoldIncome3(), getGoldAmount1(), getGoldAmount2(), getGoldAmount3(), getMerchant(), getNonagression(), getAmbassador(), getReligion(), getLawmaker(), getDiplomat(), getMilitaryRank1(), getMilitaryRank2(), getMilitaryRank3(), getMilitaryRank4(), getMilitaryWins1(), getMilitaryWins2(), getMilitaryWins3(), getMilitaryWins4(), getHelp(), getTotalBattles(), getTotalVictories(), getPushedBattles(), getPushedVictories(), id);
    }

    /**
     * Writes the counter chosen by type, mirroring getAchievementByType case for case, so a value
     * set here reads back unchanged there. A null type throws NullPointerException.
     */
    public void setAchievementByType(AchievementType achievementtype, int value) {
        switch (achievementtype) {
            case RELIGION:
                religion = value;
                break;
            case NONAGRESSION:
                nonagression = value;
                break;
            case AMBASSADOR:
                ambassador = value;
                break;
            case DIPLOMAT:
                diplomat = value;
                break;
            case GOLD_INCOME_1:
                goldIncome1 = value;
                break;
            case GOLD_INCOME_2:
                goldIncome2 = value;
                break;
            case GOLD_INCOME_3:
                goldIncome3 = value;
                break;
            case GOLD_AMOUNT_1:
                goldAmount1 = value;
                break;
            case GOLD_AMOUNT_2:
                goldAmount2 = value;
                break;
            case GOLD_AMOUNT_3:
                goldAmount3 = value;
                break;
            case MILITARY_RANK_1:
                militaryRank1 = value;
                break;
            case MILITARY_RANK_2:
                militaryRank2 = value;
                break;
            case MILITARY_RANK_3:
                militaryRank3 = value;
                break;
            case MILITARY_RANK_4:
                militaryRank4 = value;
                break;
            case MILITARY_WINS_1:
                militaryWins1 = value;
                break;
            case MILITARY_WINS_2:
                militaryWins2 = value;
                break;
            case MILITARY_WINS_3:
                militaryWins3= value;
                break;
            case MILITARY_WINS_4:
                militaryWins4 = value;
                break;
            case MILITARY_FIRST_WIN:
                militaryFirstWin = value;
                break;
            case MILITARY_ANNEX_1:
                militaryAnnex1 = value;
                break;
            case MILITARY_ANNEX_2:
                militaryAnnex2 = value;
                break;
            case MILITARY_ANNEX_3:
                militaryAnnex3 = value;
                break;
            case MILITARY_INDEPENDENCE:
                militaryIndependence = value;
                break;
            case MERCHANT:
                merchant = value;
                break;
            case HELP:
                help = value;
                break;
            case LAWMAKER:
                lawmaker = value;
                break;
            // Types without a case are ignored silently: nothing is stored and no error is raised,
            // so a later read of that type still returns 0.
            default:
                break;
        }
    }

    /**
     * Named setters write the same fields as setAchievementByType and accept any int without
     * checks.
     */
    public void setAmbassador(int value) {
        ambassador = value;
    }

    public void setDiplomat(int value) {
        diplomat = value;
    }

    public void setGoldAmount1(int value) {
        this.goldAmount1 = value;
    }

    public void setGoldAmount2(int value) {
        this.goldAmount2 = value;
    }

    public void setGoldAmount3(int value) {
        this.goldAmount3 = value;
    }

    public void setGoldIncome1(int value) {
        goldIncome1 = value;
    }

    public void setGoldIncome2(int value) {
        goldIncome2 = value;
    }

    public void setGoldIncome3(int value) {
        goldIncome3 = value;
    }

    public void setHelp(int value) {
        help = value;
    }

    public void setLawmaker(int value) {
        lawmaker = value;
    }

    public void setMerchant(int value) {
        merchant = value;
    }

    public void setMilitaryAnnex1(int value) {
        militaryAnnex1 = value;
    }

    public void setMilitaryAnnex2(int value) {
        militaryAnnex2 = value;
    }

    public void setMilitaryAnnex3(int value) {
        militaryAnnex3 = value;
    }

    public void setMilitaryFirstWin(int value) {
        militaryFirstWin = value;
    }

    public void setMilitaryIndependence(int value) {
        militaryIndependence = value;
    }

    public void setMilitaryRank1(int value) {
        militaryRank1 = value;
    }

    public void setMilitaryRank2(int value) {
        militaryRank2 = value;
    }

    public void setMilitaryRank3(int value) {
        militaryRank3 = value;
    }

    public void setMilitaryRank4(int value) {
        militaryRank4 = value;
    }

    public void setMilitaryWins1(int value) {
        militaryWins1 = value;
    }

    public void setMilitaryWins2(int value) {
        militaryWins2 = value;
    }

    public void setMilitaryWins3(int value) {
        militaryWins3 = value;
    }

    public void setMilitaryWins4(int value) {
        militaryWins4 = value;
    }

    public void setNonagression(int value) {
        nonagression = value;
    }

    /**
     * These four setters are the only way to change the pushed and total battle counters, since
     * those have no AchievementType case.
     */
    public void setPushedBattles(int value) {
        pushedBattles = value;
    }

    public void setPushedVictories(int value) {
        pushedVictories = value;
    }

    public void setReligion(int value) {
        religion = value;
    }

    /**
     * totalBattles and totalVictories are stored independently; nothing here keeps victories at or
     * below battles.
     */
    public void setTotalBattles(int value) {
        totalBattles = value;
    }

    public void setTotalVictories(int value) {
        totalVictories = value;
    }
}
