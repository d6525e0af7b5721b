/*
 * Persists the game's event counters and cooldowns as one row of the EVENT table, which has no key
 * column. save inserts a row built by createInsertStatement, load reads the first row returned by
 * SELECT *, and dropTable empties the table. None of these filter, so load's result is only fixed
 * when the table holds exactly one row; running dropTable and then save produces that state. Each
 * value is bound as text and read back with getInt, and columns are matched by name when reading
 * and by position when writing.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.Events;

public class EventRepository extends DatabaseRepositoryImpl {

    private static final String TABLE = "EVENT";
    private static final String COLUMN_TRADE_OFFERS = "TRADE_OFFERS";
    private static final String COLUMN_TRADE_OFFERS_COOLDOWN = "TRADE_OFFERS_COOLDOWN";
    private static final String COLUMN_FOREIGN_WARS = "FOREIGN_WARS";
    private static final String COLUMN_FOREIGN_WARS_COOLDOWN = "FOREIGN_WARS_COOLDOWN";
    private static final String COLUMN_ATTACKS = "ATTACKS";
    private static final String COLUMN_ATTACKS_COOLDOWN = "ATTACKS_COOLDOWN";
    private static final String COLUMN_NO_ANNEXED_ATTACKS = "NO_ANNEXED_ATTACKS";
    private static final String COLUMN_NO_ANNEXED_ATTACKS_COOLDOWN = "NO_ANNEXED_ATTACKS_COOLDOWN";
    /**
     * The RELATION_ATTACKS pair is stored through the Events min-relation attack getters and
     * setters, not through a relation-named field.
     */
    private static final String COLUMN_RELATION_ATTACKS = "RELATION_ATTACKS";
    private static final String COLUMN_RELATION_ATTACKS_COOLDOWN = "RELATION_ATTACKS_COOLDOWN";
    private static final String COLUMN_HELP_OFFERS = "HELP_OFFERS";
    private static final String COLUMN_HELP_OFFERS_COOLDOWN = "HELP_OFFERS_COOLDOWN";
    private static final String COLUMN_FINANCIAL_REQUESTS = "FINANCIAL_REQUESTS";
    private static final String COLUMN_RESOURCES_REQUESTS = "RESOURCES_REQUESTS";
    /**
     * This column holds the value of getHelpFromBotAmount and setHelpFromBotAmount.
     */
    private static final String COLUMN_HELP_FROM_BOT = "HELP_FROM_BOT";
    private static final String COLUMN_EVENT_OFFERS = "EVENT_OFFERS";
    private static final String COLUMN_EVENT_OFFERS_COOLDOWN = "EVENT_OFFERS_COOLDOWN";
    private static final String COLUMN_MEETING_OFFERS = "MEETING_OFFERS";
    private static final String COLUMN_MEETING_OFFERS_COOLDOWN = "MEETING_OFFERS_COOLDOWN";
    private static final String COLUMN_PEACE_TREATY_OFFERS = "PEACE_TREATY_OFFERS";
    private static final String COLUMN_PEACE_TREATY_OFFERS_COOLDOWN = "PEACE_TREATY_OFFERS_COOLDOWN";
    private static final String COLUMN_EPIDEMIES_UNKNOWN = "EPIDEMIES_UNKNOWN";
    private static final String COLUMN_EPIDEMIES_UNKNOWN_COOLDOWN = "EPIDEMIES_UNKNOWN_COOLDOWN";
    private static final String COLUMN_EPIDEMIES_CAMP_FEVER = "EPIDEMIES_CAMP_FEVER";
    private static final String COLUMN_EPIDEMIES_CAMP_FEVER_COOLDOWN = "EPIDEMIES_CAMP_FEVER_COOLDOWN";
    private static final String COLUMN_EPIDEMIES_PLAGUE = "EPIDEMIES_PLAGUE";
    private static final String COLUMN_EPIDEMIES_PLAGUE_COOLDOWN = "EPIDEMIES_PLAGUE_COOLDOWN";
    private static final String COLUMN_EPIDEMIES_TUBERCULOSIS = "EPIDEMIES_TUBERCULOSIS";
    private static final String COLUMN_EPIDEMIES_TUBERCULOSIS_COOLDOWN = "EPIDEMIES_TUBERCULOSIS_COOLDOWN";
    private static final String COLUMN_EPIDEMIES_MALARIA = "EPIDEMIES_MALARIA";
    private static final String COLUMN_EPIDEMIES_MALARIA_COOLDOWN = "EPIDEMIES_MALARIA_COOLDOWN";
    private static final String COLUMN_RULER_DAYS = "RULER_DAYS";
    private static final String COLUMN_RULER_DAYS_COOLDOWN = "RULER_DAYS_COOLDOWN";
    private static final String COLUMN_FOREIGN_QUERIES = "FOREIGN_QUERIES";
    private static final String COLUMN_FOREIGN_QUERIES_COOLDOWN = "FOREIGN_QUERIES_COOLDOWN";
    private static final String COLUMN_TRADE_AGREEMENT_OFFERS = "TRADE_AGREEMENT_OFFERS";
    private static final String COLUMN_TRADE_AGREEMENT_OFFERS_COOLDOWN = "TRADE_AGREEMENT_OFFERS_COOLDOWN";
    private static final String COLUMN_NEWSPAPER_UPDATE_COOLDOWN = "NEWSPAPER_UPDATE_COOLDOWN";
    private static final String COLUMN_PARLEY_SUCCESS = "PARLEY_SUCCESS";
    private static final String COLUMN_PIRATES_NEAR_COOLDOWN = "PIRATES_NEAR_COOLDOWN";
    private static final String COLUMN_PIRATES_FAR_COOLDOWN = "PIRATES_FAR_COOLDOWN";
    private static final String COLUMN_PIRATE_FRATERNITY_COOLDOWN = "PIRATE_FRATERNITY_COOLDOWN";
    private static final String COLUMN_SEPARATISM_COOLDOWN = "SEPARATISM_COOLDOWN";
    /**
     * The constant name says LOW_RELATION, but the stored column is RELATION_MESSAGE_COOLDOWN;
     * only the string reaches SQL.
     */
    private static final String COLUMN_LOW_RELATION_MESSAGE_COOLDOWN = "RELATION_MESSAGE_COOLDOWN";
    private static final String COLUMN_ROBBERS_COOLDOWN = "ROBBERS_COOLDOWN";

    /**
     * This statement has no WHERE clause, so it removes the stored row along with any others.
     */
    private static final String QUERY_DELETE = "DELETE FROM " + TABLE;
    /**
     * There is no WHERE or ORDER BY, so load gets whichever row the cursor yields first.
     */
    private static final String QUERY_FIND_ALL = "SELECT * FROM " + TABLE;
    /**
     * The list has 45 columns matched by placeholders ?1 through ?45. Its order differs from the
     * constant declarations: RELATION_ATTACKS comes before NO_ANNEXED_ATTACKS, and ROBBERS before
     * SEPARATISM. The bind array in createInsertStatement follows this list, not the declarations,
     * and must keep doing so. The extra space after FOREIGN_QUERIES_COOLDOWN is only SQL
     * whitespace.
     */
    private static final String QUERY_INSERT =
            "INSERT INTO " + TABLE + " (" +
                    COLUMN_TRADE_OFFERS + "," +
                    COLUMN_TRADE_OFFERS_COOLDOWN + "," +
                    COLUMN_FOREIGN_WARS + "," +
                    COLUMN_FOREIGN_WARS_COOLDOWN + "," +
                    COLUMN_ATTACKS + "," +
                    COLUMN_ATTACKS_COOLDOWN + "," +
                    COLUMN_RELATION_ATTACKS + "," +
                    COLUMN_RELATION_ATTACKS_COOLDOWN + "," +
                    COLUMN_NO_ANNEXED_ATTACKS + "," +
                    COLUMN_NO_ANNEXED_ATTACKS_COOLDOWN + "," +
                    COLUMN_HELP_OFFERS + "," +
                    COLUMN_HELP_OFFERS_COOLDOWN + "," +
                    COLUMN_FINANCIAL_REQUESTS + "," +
                    COLUMN_RESOURCES_REQUESTS + "," +
                    COLUMN_HELP_FROM_BOT + "," +
                    COLUMN_EVENT_OFFERS + "," +
                    COLUMN_EVENT_OFFERS_COOLDOWN + "," +
                    COLUMN_MEETING_OFFERS + "," +
                    COLUMN_MEETING_OFFERS_COOLDOWN + "," +
                    COLUMN_PEACE_TREATY_OFFERS + "," +
                    COLUMN_PEACE_TREATY_OFFERS_COOLDOWN + "," +
                    COLUMN_EPIDEMIES_UNKNOWN + "," +
                    COLUMN_EPIDEMIES_UNKNOWN_COOLDOWN + "," +
                    COLUMN_EPIDEMIES_CAMP_FEVER + "," +
                    COLUMN_EPIDEMIES_CAMP_FEVER_COOLDOWN + "," +
                    COLUMN_EPIDEMIES_PLAGUE + "," +
                    COLUMN_EPIDEMIES_PLAGUE_COOLDOWN + "," +
                    COLUMN_EPIDEMIES_TUBERCULOSIS + "," +
                    COLUMN_EPIDEMIES_TUBERCULOSIS_COOLDOWN + "," +
                    COLUMN_EPIDEMIES_MALARIA + "," +
                    COLUMN_EPIDEMIES_MALARIA_COOLDOWN + "," +
                    COLUMN_RULER_DAYS + "," +
                    COLUMN_RULER_DAYS_COOLDOWN + "," +
                    COLUMN_FOREIGN_QUERIES + "," +
                    COLUMN_FOREIGN_QUERIES_COOLDOWN + ", " +
                    COLUMN_TRADE_AGREEMENT_OFFERS + "," +
                    COLUMN_TRADE_AGREEMENT_OFFERS_COOLDOWN + "," +
                    COLUMN_NEWSPAPER_UPDATE_COOLDOWN + "," +
                    COLUMN_PARLEY_SUCCESS + "," +
                    COLUMN_PIRATES_NEAR_COOLDOWN + "," +
                    COLUMN_PIRATES_FAR_COOLDOWN + "," +
                    COLUMN_PIRATE_FRATERNITY_COOLDOWN + "," +
                    COLUMN_ROBBERS_COOLDOWN + "," +
                    COLUMN_SEPARATISM_COOLDOWN + "," +
                    COLUMN_LOW_RELATION_MESSAGE_COOLDOWN +
                    " ) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21, ?22, ?23, ?24, ?25, ?26, ?27, ?28, ?29, ?30, ?31, ?32, ?33, ?34, ?35, ?36, ?37, ?38, ?39, ?40, ?41, ?42, ?43, ?44, ?45)";

    /**
     * Compiles the unfiltered DELETE; the table itself stays.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement(QUERY_DELETE);
    }

    /**
     * Element i of the array binds placeholder ?(i+1). For example, entry 7
     * (getMinRelationAttacks) lands in RELATION_ATTACKS and entry 9 (getNoAnnexedAttacks) lands in
     * NO_ANNEXED_ATTACKS, matching the insert list. Values are sent as text through
     * String.valueOf: a count of 3 becomes "3", and SQLite's getInt in load turns it back into 3.
     * Any change in column order has to be made both here and in QUERY_INSERT.
     */
    public SQLiteStatement createInsertStatement(Events item) {
        SQLiteStatement insert = getDb().compileStatement(QUERY_INSERT);
        insert.bindAllArgsAsStrings(new String[]{
                String.valueOf(item.getTradeOffers()),
                String.valueOf(item.getTradeOffersCooldown()),
                String.valueOf(item.getForeignWars()),
                String.valueOf(item.getForeignWarsCooldown()),
                String.valueOf(item.getAttacks()),
                String.valueOf(item.getAttacksCooldown()),
                String.valueOf(item.getMinRelationAttacks()),
                String.valueOf(item.getMinRelationAttacksCooldown()),
                String.valueOf(item.getNoAnnexedAttacks()),
                String.valueOf(item.getNoAnnexedAttacksCooldown()),
                String.valueOf(item.getHelpOffers()),
                String.valueOf(item.getHelpOffersCooldown()),
                String.valueOf(item.getFinancialRequests()),
                String.valueOf(item.getResourcesRequests()),
                String.valueOf(item.getHelpFromBotAmount()),
                String.valueOf(item.getEventOffers()),
                String.valueOf(item.getEventOffersCooldown()),
                String.valueOf(item.getMeetingOffers()),
                String.valueOf(item.getMeetingOffersCooldown()),
                String.valueOf(item.getPeaceTreatyOffers()),
                String.valueOf(item.getPeaceTreatyOffersCooldown()),
                String.valueOf(item.getEpidemiesUnknown()),
                String.valueOf(item.getEpidemiesUnknownCooldown()),
                String.valueOf(item.getEpidemiesCampFever()),
                String.valueOf(item.getEpidemiesCampFeverCooldown()),
                String.valueOf(item.getEpidemiesPlague()),
                String.valueOf(item.getEpidemiesPlagueCooldown()),
                String.valueOf(item.getEpidemiesTuberculosis()),
                String.valueOf(item.getEpidemiesTuberculosisCooldown()),
                String.valueOf(item.getEpidemiesMalaria()),
                String.valueOf(item.getEpidemiesMalariaCooldown()),
                String.valueOf(item.getRulerDays()),
                String.valueOf(item.getRulerDaysCooldown()),
                String.valueOf(item.getForeignQueries()),
                String.valueOf(item.getForeignQueriesCooldown()),
                String.valueOf(item.getTradeAgreementOffers()),
                String.valueOf(item.getTradeAgreementOffersCooldown()),
                String.valueOf(item.getNewspaperUpdateCooldown()),
                String.valueOf(item.getParleySuccess()),
                String.valueOf(item.getPiratesNearPlayerCoolDown()),
                String.valueOf(item.getPiratesFarFromPlayerCoolDown()),
                String.valueOf(item.getPirateFraternityCoolDown()),
                String.valueOf(item.getRobbersCoolDown()),
                String.valueOf(item.getSeparatismCoolDown()),
                String.valueOf(item.getLowRelationsMessageCooldown())
        });
        // The statement is returned compiled and bound but not executed; save passes it to
        // DatabaseHelper.save.
        return insert;
    }

    @Override
    public void dropTable() {
        // Empties the table immediately by executing the DELETE from createDropStatement.
        createDropStatement().execute();
    }

    /**
     * Builds one Events object from the first cursor row. Because no column identifies a row, the
     * row chosen when several exist depends on SQLite's return order.
     */
    public Events load() {
        final String selectQuery = QUERY_FIND_ALL;

        // No arguments are passed because the query has no placeholder.
        Cursor c = getCursor(selectQuery, null);
        // When getCursor gives no cursor, the method returns null and builds no object.
        if (c == null) {
            return null;
        }

        // Each column index is resolved by name once, so the order of SELECT * and the insert
        // column list do not need to agree; a name missing from the result gives -1.
        int tradeOffersIndex = c.getColumnIndex(COLUMN_TRADE_OFFERS);
        int tradeOffersCooldownIndex = c.getColumnIndex(COLUMN_TRADE_OFFERS_COOLDOWN);
        int foreignWarsIndex = c.getColumnIndex(COLUMN_FOREIGN_WARS);
        int foreignWarsCooldownIndex = c.getColumnIndex(COLUMN_FOREIGN_WARS_COOLDOWN);
        int attacksIndex = c.getColumnIndex(COLUMN_ATTACKS);
        int attacksCooldownIndex = c.getColumnIndex(COLUMN_ATTACKS_COOLDOWN);
        int noAnnexedAttacksIndex = c.getColumnIndex(COLUMN_NO_ANNEXED_ATTACKS);
        int noAnnexedAttacksCooldownIndex = c.getColumnIndex(COLUMN_NO_ANNEXED_ATTACKS_COOLDOWN);
        int relationAttacksIndex = c.getColumnIndex(COLUMN_RELATION_ATTACKS);
        int relationAttacksCooldownIndex = c.getColumnIndex(COLUMN_RELATION_ATTACKS_COOLDOWN);
        int helpOffersIndex = c.getColumnIndex(COLUMN_HELP_OFFERS);
        int helpOffersCooldownIndex = c.getColumnIndex(COLUMN_HELP_OFFERS_COOLDOWN);
        int financialRequestsIndex = c.getColumnIndex(COLUMN_FINANCIAL_REQUESTS);
        int resourcesRequestsIndex = c.getColumnIndex(COLUMN_RESOURCES_REQUESTS);
        int helpFromBotAmountIndex = c.getColumnIndex(COLUMN_HELP_FROM_BOT);
        int eventOffersIndex = c.getColumnIndex(COLUMN_EVENT_OFFERS);
        int eventOffersCooldownIndex = c.getColumnIndex(COLUMN_EVENT_OFFERS_COOLDOWN);
        int meetingOffersIndex = c.getColumnIndex(COLUMN_MEETING_OFFERS);
        int meetingOffersCooldownIndex = c.getColumnIndex(COLUMN_MEETING_OFFERS_COOLDOWN);
        int peaceTreatyOffersIndex = c.getColumnIndex(COLUMN_PEACE_TREATY_OFFERS);
        int peaceTreatyOffersCooldownIndex = c.getColumnIndex(COLUMN_PEACE_TREATY_OFFERS_COOLDOWN);
        int epidemiesUnknownIndex = c.getColumnIndex(COLUMN_EPIDEMIES_UNKNOWN);
        int epidemiesUnknownCooldownIndex = c.getColumnIndex(COLUMN_EPIDEMIES_UNKNOWN_COOLDOWN);
        int epidemiesCampFeverIndex = c.getColumnIndex(COLUMN_EPIDEMIES_CAMP_FEVER);
        int epidemiesCampFeverCooldownIndex = c.getColumnIndex(COLUMN_EPIDEMIES_CAMP_FEVER_COOLDOWN);
        int epidemiesPlagueIndex = c.getColumnIndex(COLUMN_EPIDEMIES_PLAGUE);
        int epidemiesPlagueCooldownIndex = c.getColumnIndex(COLUMN_EPIDEMIES_PLAGUE_COOLDOWN);
        int epidemiesTuberculosisIndex = c.getColumnIndex(COLUMN_EPIDEMIES_TUBERCULOSIS);
        int epidemiesTuberculosisCooldownIndex = c.getColumnIndex(COLUMN_EPIDEMIES_TUBERCULOSIS_COOLDOWN);
        int epidemiesMalariaIndex = c.getColumnIndex(COLUMN_EPIDEMIES_MALARIA);
        int epidemiesMalariaCooldownIndex = c.getColumnIndex(COLUMN_EPIDEMIES_MALARIA_COOLDOWN);
        int rulerDaysIndex = c.getColumnIndex(COLUMN_RULER_DAYS);
        int rulerDaysCooldownIndex = c.getColumnIndex(COLUMN_RULER_DAYS_COOLDOWN);
        int foreignQueriesIndex = c.getColumnIndex(COLUMN_FOREIGN_QUERIES);
        int foreignQueriesCooldownIndex = c.getColumnIndex(COLUMN_FOREIGN_QUERIES_COOLDOWN);
        int tradeAgreementOffersIndex = c.getColumnIndex(COLUMN_TRADE_AGREEMENT_OFFERS);
        int tradeAgreementOffersCooldownIndex = c.getColumnIndex(COLUMN_TRADE_AGREEMENT_OFFERS_COOLDOWN);
        int newspaperUpdateCooldownIndex = c.getColumnIndex(COLUMN_NEWSPAPER_UPDATE_COOLDOWN);
        int parleySuccessIndex = c.getColumnIndex(COLUMN_PARLEY_SUCCESS);
        int piratesNearCooldownIndex = c.getColumnIndex(COLUMN_PIRATES_NEAR_COOLDOWN);
        int piratesFarCooldownIndex = c.getColumnIndex(COLUMN_PIRATES_FAR_COOLDOWN);
        int pirateFraternityCooldownIndex = c.getColumnIndex(COLUMN_PIRATE_FRATERNITY_COOLDOWN);
        int robbersCooldownIndex = c.getColumnIndex(COLUMN_ROBBERS_COOLDOWN);
        int separatismCooldownIndex = c.getColumnIndex(COLUMN_SEPARATISM_COOLDOWN);
        int lowRelationExplainMessageCooldownIndex = c.getColumnIndex(COLUMN_LOW_RELATION_MESSAGE_COOLDOWN);

        Events item = new Events();
        // The reads below assume the table has at least one row, because the boolean returned by
        // moveToFirst is not consulted.
        c.moveToFirst();
        item.setTradeOffers(c.getInt(tradeOffersIndex));
        item.setTradeOffersCooldown(c.getInt(tradeOffersCooldownIndex));
        item.setForeignWars(c.getInt(foreignWarsIndex));
        item.setForeignWarsCooldown(c.getInt(foreignWarsCooldownIndex));
        item.setAttacks(c.getInt(attacksIndex));
        item.setAttacksCooldown(c.getInt(attacksCooldownIndex));
        // The RELATION_ATTACKS pair fills the min-relation attack fields, mirroring entries 7 and
        // 8 of the insert array.
        item.setMinRelationAttacks(c.getInt(relationAttacksIndex));
        item.setMinRelationAttacksCooldown(c.getInt(relationAttacksCooldownIndex));
        item.setNoAnnexedAttacks(c.getInt(noAnnexedAttacksIndex));
        item.setNoAnnexedAttacksCooldown(c.getInt(noAnnexedAttacksCooldownIndex));
        item.setAttacksCooldown(c.getInt(attacksCooldownIndex));
        item.setHelpOffers(c.getInt(helpOffersIndex));
        item.setHelpOffersCooldown(c.getInt(helpOffersCooldownIndex));
        item.setFinancialRequests(c.getInt(financialRequestsIndex));
        item.setResourcesRequests(c.getInt(resourcesRequestsIndex));
        // The HELP_FROM_BOT column fills the help-from-bot amount.
        item.setHelpFromBotAmount(c.getInt(helpFromBotAmountIndex));
        item.setEventOffers(c.getInt(eventOffersIndex));
        item.setEventOffersCooldown(c.getInt(eventOffersCooldownIndex));
        item.setMeetingOffers(c.getInt(meetingOffersIndex));
        item.setMeetingOffersCooldown(c.getInt(meetingOffersCooldownIndex));
        item.setPeaceTreatyOffers(c.getInt(peaceTreatyOffersIndex));
        item.setPeaceTreatyOffersCooldown(c.getInt(peaceTreatyOffersCooldownIndex));
        item.setEpidemiesUnknown(c.getInt(epidemiesUnknownIndex));
        item.setEpidemiesUnknownCooldown(c.getInt(epidemiesUnknownCooldownIndex));
        item.setEpidemiesCampFever(c.getInt(epidemiesCampFeverIndex));
        item.setEpidemiesCampFeverCooldown(c.getInt(epidemiesCampFeverCooldownIndex));
        item.setEpidemiesPlague(c.getInt(epidemiesPlagueIndex));
        item.setEpidemiesPlagueCooldown(c.getInt(epidemiesPlagueCooldownIndex));
        item.setEpidemiesTuberculosis(c.getInt(epidemiesTuberculosisIndex));
        item.setEpidemiesTuberculosisCooldown(c.getInt(epidemiesTuberculosisCooldownIndex));
        item.setEpidemiesMalaria(c.getInt(epidemiesMalariaIndex));
        item.setEpidemiesMalariaCooldown(c.getInt(epidemiesMalariaCooldownIndex));
        item.setRulerDays(c.getInt(rulerDaysIndex));
        item.setRulerDaysCooldown(c.getInt(rulerDaysCooldownIndex));
        item.setForeignQueries(c.getInt(foreignQueriesIndex));
        item.setForeignQueriesCooldown(c.getInt(foreignQueriesCooldownIndex));
        item.setTradeAgreementOffers(c.getInt(tradeAgreementOffersIndex));
        item.setTradeAgreementOffersCooldown(c.getInt(tradeAgreementOffersCooldownIndex));
        item.setNewspaperUpdateCooldown(c.getInt(newspaperUpdateCooldownIndex));
        item.setParleySuccess(c.getInt(parleySuccessIndex));
        // Each pirate cooldown column fills the setter with the matching near, far or fraternity
        // name.
        item.setPiratesNearPlayerCoolDown(c.getInt(piratesNearCooldownIndex));
        item.setPiratesFarFromPlayerCoolDown(c.getInt(piratesFarCooldownIndex));
        item.setPirateFraternityCoolDown(c.getInt(pirateFraternityCooldownIndex));
        item.setRobbersCoolDown(c.getInt(robbersCooldownIndex));
        item.setSeparatismCoolDown(c.getInt(separatismCooldownIndex));
        // The RELATION_MESSAGE_COOLDOWN column fills the low-relations message cooldown.
        item.setLowRelationsMessageCooldown(c.getInt(lowRelationExplainMessageCooldownIndex));

        // The cursor is closed only after every value has been copied; item keeps no reference to
        // it.
        closeCursor(c);

        return item;
    }

    /**
     * A null item is ignored. Otherwise another row is inserted without removing the existing one,
     * so load's choice of row depends on dropTable being called first.
     */
    public void save(Events item) {
        if (item == null) {
            return;
        }
        DatabaseHelper.save(createInsertStatement(item));
    }
}
