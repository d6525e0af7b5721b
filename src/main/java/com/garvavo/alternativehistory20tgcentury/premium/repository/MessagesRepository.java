/*
 * Stores game messages in SQLite and rebuilds them as typed Message objects. save writes one
 * MESSAGES row per message, then child rows keyed by the same MESSAGE_ID: unit losses in
 * MESSAGES_WITH_LOSSES, spy report items in MESSAGES_SPIES_SUCCEED and war outcome flags in
 * MESSAGE_WAR_REWARD. load reads every MESSAGES row, picks the Message subclass from its TYPE
 * column, fills the shared fields, then calls loadFor and loadRewardMessage to attach that
 * message's child rows. Optional values are written as empty strings ("0" for the bandit type) and
 * turned back into null on load, so both sides must keep the same encoding. delete and dropTable
 * clear the same four tables, by id or entirely.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EpidemyMeasureType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EpidemyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.AttackMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.BuyWarMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.ColonizationResultMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.DesertionMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.EpidemyMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.HelpFromBotMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.HelpGoldMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.HelpResourcesMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.HelpWarMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.LowRelationsMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MeetingNewMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MeetingResultMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageDisaster;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageWithLosses;
import com.garvavo.alternativehistory20tgcentury.premium.messages.NonaggressionApprovedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.NonaggressionCancelRelationMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.NonaggressionCancelTermMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.NonaggressionDeniedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.NonaggressionOfferMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.RiotMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.RulersDayMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SaboteursFailedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SaboteursSucceedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SeparatismMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SpiesFailedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SpiesSucceedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.TradeAgreementApprovedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.TradeAgreementDeniedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.TradeAgreementMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.TradeOfferMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.VolunteersMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarAlreadyAnnexedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarLoseMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarningFoodMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarningRatingMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.SpyReportItem;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reaches the database and cursors through helpers inherited from DatabaseRepositoryImpl; save
 * passes each compiled insert to DatabaseHelper.save, which runs it.
 */
public class MessagesRepository extends DatabaseRepositoryImpl {

    /**
     * Only compiles the statement and does not run it; dropTable executes it together with the
     * other three table-clearing statements.
     */
    public SQLiteStatement createDropStatement() {
        return this.getDb().compileStatement("DELETE FROM MESSAGES");
    }

    /**
     * Clears all loss rows for every message, whatever their PLAYER code.
     */
    public SQLiteStatement createDropStatementLosses() {
        return this.getDb().compileStatement("DELETE FROM MESSAGES_WITH_LOSSES");
    }

    /**
     * Clears the war outcome rows that save writes for WarWinMessage instances.
     */
    public SQLiteStatement createDropStatementReward() {
        return this.getDb().compileStatement("DELETE FROM MESSAGE_WAR_REWARD");
    }

    /**
     * Removes the rows of all four message tables but keeps the tables. Each statement is executed
     * on its own and no transaction is opened here, so a failure partway leaves the tables cleared
     * before it already empty.
     */
    @Override
    public void dropTable() {
        this.createDropStatement().execute();
        this.createDropStatementSuccesed().execute();
        this.createDropStatementLosses().execute();
        this.createDropStatementReward().execute();
    }

    /**
     * Child rows are tied to a message only by MESSAGE_ID, so all four tables must be cleared by
     * id to leave no stray rows; for a message with no child rows those deletes simply match
     * nothing.
     */
    @Override
    public void delete(int messageId) {
        this.deleteInTransactionById("DELETE FROM MESSAGES WHERE MESSAGE_ID = ?", messageId);
        this.deleteInTransactionById("DELETE FROM MESSAGES_SPIES_SUCCEED WHERE MESSAGE_ID = ?", messageId);
        this.deleteInTransactionById("DELETE FROM MESSAGES_WITH_LOSSES WHERE MESSAGE_ID = ?", messageId);
        this.deleteInTransactionById("DELETE FROM MESSAGE_WAR_REWARD WHERE MESSAGE_ID = ?", messageId);
    }

    /**
     * A null message writes nothing, not even the main row.
     */
    public void save(Message message) {
        if (message == null) {
            return;
        }

        // The main row is written first and holds every field that load reads back for all message
        // types; the blocks below add only the type-specific child rows.
        DatabaseHelper.save(this.createInsertStatement(message));

        // Desertion losses are stored with PLAYER code "1", the same code used for player
        // casualties, which is why load rebuilds them with loadFor(messageId, 1).
        if (message instanceof DesertionMessage) {
            Map<ArmyUnitType, BigInteger> losses = ((DesertionMessage) message).getDesertionLoses();
            for (Map.Entry<ArmyUnitType, BigInteger> entry : losses.entrySet()) {
                DatabaseHelper.save(this.createInsertStatement(
                        String.valueOf(message.messageId),
                        String.valueOf(entry.getKey()),
                        "1",
                        entry.getValue().toString()
                ));
            }
        }
        // PLAYER codes in MESSAGES_WITH_LOSSES: "1" is the player's casualties, "0" the other
        // country's and "2" the allied armies'; load reads each map back with the same code.
        if (message instanceof MessageWithLosses) {
            MessageWithLosses messageWithLosses = (MessageWithLosses) message;

            // Each unit type in the map becomes one row, so a map with three unit types adds three
            // rows with the same MESSAGE_ID and PLAYER "1".
            for (ArmyUnitType type : messageWithLosses.playerCasualties.keySet()) {
                DatabaseHelper.save(this.createInsertStatement(
                        String.valueOf(message.messageId),
                        String.valueOf(type),
                        "1",
                        String.valueOf(messageWithLosses.playerCasualties.get(type))
                ));
            }
            // For a message of type DESERTION only the player's rows above are written: no country
            // or allied rows and no reward row.
            if (message.getType() != MessageType.DESERTION) {
                for (ArmyUnitType type : messageWithLosses.countryCasualties.keySet()) {
                    DatabaseHelper.save(this.createInsertStatement(
                            String.valueOf(message.messageId),
                            String.valueOf(type),
                            "0",
                            String.valueOf(messageWithLosses.countryCasualties.get(type))
                    ));
                }
                // A null allied map is replaced on the message itself by an empty map, so the loop
                // below writes nothing and the message keeps the empty map after saving.
                if (messageWithLosses.alliedArmyCasualties == null) {
                    messageWithLosses.alliedArmyCasualties = new HashMap<>();
                }
                for (ArmyUnitType type : messageWithLosses.alliedArmyCasualties.keySet()) {
                    DatabaseHelper.save(this.createInsertStatement(
                            String.valueOf(message.messageId),
                            String.valueOf(type),
                            "2",
                            String.valueOf(messageWithLosses.alliedArmyCasualties.get(type))
                    ));
                }

                // The reward row is written only inside this block, so a WarWinMessage gets
                // MESSAGE_WAR_REWARD data only when it is a MessageWithLosses whose type is not
                // DESERTION.
                if (message instanceof WarWinMessage) {
                    DatabaseHelper.save(this.createInsertStatement(((WarWinMessage) message)));
                }
            }
        }
        // Each spy report item becomes one MESSAGES_SPIES_SUCCEED row under this message's id;
        // load rebuilds the list with loadFor(messageId).
        if (message instanceof SpiesSucceedMessage) {
            List<SpyReportItem> report = ((SpiesSucceedMessage) message).report;

            for (SpyReportItem item : report) {
                DatabaseHelper.save(this.createInsertStatement(message.messageId, item));
            }
        }
    }

    /**
     * Returns null when no cursor can be obtained, otherwise a synchronized list with one Message
     * per MESSAGES row in cursor order, empty when the table has no rows.
     */
    public List<Message> load() {
        Message currentMessage;

        Cursor cursor = this.getCursor("SELECT * FROM MESSAGES", null);
        if (cursor == null) {
            return null;
        }

        List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());

        // Column indexes are looked up once before the loop and reused for every row.
        int messageIdColumn = cursor.getColumnIndex("MESSAGE_ID");
        int categoryColumn = cursor.getColumnIndex("CATEGORY");
        int typeColumn = cursor.getColumnIndex("TYPE");
        int dayColumn = cursor.getColumnIndex("DAY");
        int monthColumn = cursor.getColumnIndex("MONTH");
        int yearColumn = cursor.getColumnIndex("YEAR");
        int countryIdColumn = cursor.getColumnIndex("COUNTRY_ID");
        int countryNameColumn = cursor.getColumnIndex("COUNTRY_NAME");
        int readColumn = cursor.getColumnIndex("READ");
        int decisionColumn = cursor.getColumnIndex("DECISION");
        int obsoleteColumn = cursor.getColumnIndex("OBSOLETE");
        int targetCountryIdColumn = cursor.getColumnIndex("TARGET_COUNTRY_ID");
        int targetCountryNameColumn = cursor.getColumnIndex("TARGET_COUNTRY_NAME");
        int amountColumn = cursor.getColumnIndex("AMOUNT");
        int costColumn = cursor.getColumnIndex("COST");
        int ediemyTypeColumn = cursor.getColumnIndex("EPIDEMY_TYPE");
        int epidemyMeasureTypeColumn = cursor.getColumnIndex("EPIDEMY_MEASURE_TYPE");
        int resTypeColumn = cursor.getColumnIndex("RES_TYPE");
        int armyUnitTypeColumn = cursor.getColumnIndex("ARMY_UNIT_TYPE");
        int meetingIdColumn = cursor.getColumnIndex("MEETING_ID");
        int meetingTypeColumn = cursor.getColumnIndex("MEETING_TYPE");
        int savedColumn = cursor.getColumnIndex("SAVED");
        int deadColumn = cursor.getColumnIndex("DEAD");
        int caravanIdColum = cursor.getColumnIndex("CARAVAN_ID");
        int invasionIdColum = cursor.getColumnIndex("INVASION_ID");
        int priceForTypeColumn = cursor.getColumnIndex("PRICE_FOR_TYPE");
        int banditsTypeColumn = cursor.getColumnIndex("BANDITS_TYPE");
        int allyCountryIdColumn = cursor.getColumnIndex("ALLY_COUNTRY_ID");

        while (cursor.moveToNext()) {
            // The type is parsed first because it alone decides which Message subclass is created
            // below.
            MessageType messageType = MessageType.fromString(cursor.getString(typeColumn));

            // Several types share one class: WAR_WIN, WAR_WIN_DEFENCE and ROB_RESOURCES all become
            // WarWinMessage, and WARNING_TAXES becomes WarningFoodMessage; the type field set
            // after the switch keeps the exact value.
            switch (messageType) {
                case MEETING_NEW:
                    currentMessage = new MeetingNewMessage();
                    break;
                case WAR_WIN:
                case WAR_WIN_DEFENCE:
                case ROB_RESOURCES:
                    currentMessage = new WarWinMessage();
                    break;
                case WAR_LOSE:
                case WAR_LOSE_DEFENCE:
                case WAR_LOSE_PLUNDER:
                    currentMessage = new WarLoseMessage();
                    break;
                case WAR_ALREADY_ANNEXED:
                    currentMessage = new WarAlreadyAnnexedMessage();
                    break;
                case ATTACK:
                    currentMessage = new AttackMessage();
                    break;
                case NONAGGRESSION_CANCEL_TERM:
                    currentMessage = new NonaggressionCancelTermMessage();
                    break;
                case NONAGGRESSION_CANCEL_RELATION:
                    currentMessage = new NonaggressionCancelRelationMessage();
                    break;
                case NONAGGRESSION_DENY:
                    currentMessage = new NonaggressionDeniedMessage();
                    break;
                case NONAGGRESSION_APPROVE:
                    currentMessage = new NonaggressionApprovedMessage();
                    break;
                case BUY_WAR:
                    currentMessage = new BuyWarMessage();
                    break;
                case RIOT:
                    currentMessage = new RiotMessage();
                    break;
                case VOLUNTEERS:
                    currentMessage = new VolunteersMessage();
                    break;
                case SEPARATISM:
                    currentMessage = new SeparatismMessage();
                    break;
                case MEETING_RESULT:
                    currentMessage = new MeetingResultMessage();
                    break;
                case SPIES_SUCCEED:
                    currentMessage = new SpiesSucceedMessage();
                    break;
                case SPIES_FAILED:
                    currentMessage = new SpiesFailedMessage();
                    break;
                case SABOTEURS_SUCCEED:
                    currentMessage = new SaboteursSucceedMessage();
                    break;
                case SABOTEURS_FAILED:
                    currentMessage = new SaboteursFailedMessage();
                    break;
                case WARNING_RATING:
                    currentMessage = new WarningRatingMessage();
                    break;
                case WARNING_TAXES:
                case WARNING_FOOD:
                    currentMessage = new WarningFoodMessage();
                    break;
                case RULERS_DAY:
                    currentMessage = new RulersDayMessage();
                    break;
                case EPIDEMY:
                    currentMessage = new EpidemyMessage();
                    break;
                case HELP_GOLD:
                    currentMessage = new HelpGoldMessage();
                    break;
                case TRADE_OFFER:
                    currentMessage = new TradeOfferMessage();
                    break;
                case NONAGGRESSION_OFFER:
                    currentMessage = new NonaggressionOfferMessage();
                    break;
                case HELP_WAR:
                    currentMessage = new HelpWarMessage();
                    break;
                case TRADE_AGREEMENT:
                    currentMessage = new TradeAgreementMessage();
                    break;
                case TRADE_AGREEMENT_APPROVE:
                    currentMessage = new TradeAgreementApprovedMessage();
                    break;
                case TRADE_AGREEMENT_DENY:
                    currentMessage = new TradeAgreementDeniedMessage();
                    break;
                case WARNING_LOW_RELATIONS:
                    currentMessage = new LowRelationsMessage();
                    break;
                // All disaster types share MessageDisaster; the specific disaster is kept only in
                // the type field.
                case DISASTER_DROUGHT:
                case DISASTER_RADIOACTIVE_INFECTION:
                case DISASTER_VOLCANIC_ERUPTIONS:
                case DISASTER_FOREST_FIRES:
                case DISASTER_EARTHQUAKES:
                case DISASTER_TSUNAMI:
                case DISASTER_FLOODS:
                    currentMessage = new MessageDisaster();
                    break;
                // These types need no fields beyond the shared ones, so they are rebuilt as plain
                // InfoMessage.
                case ALLIED_ARMIES_DONE:
                case MILITARY_INFO:
                case DEFENSIVE_ALLIANCE:
                case CARAVAN_ATTACK:
                case INSURRECTION:
                case MISSIONARY_WORK:
                case RESEARCH_CONTRACT:
                case IDEOLOGY_CAMPAIGN:
                    currentMessage = new InfoMessage();
                    break;
                // ALLIED_ARMY uses the base MessageWithLosses, so it gets its three casualty maps
                // below but no spy report or reward data.
                case ALLIED_ARMY:
                    currentMessage = new MessageWithLosses();
                    break;
                case COLONIZATION_FAIL:
                case COLONIZATION_SUCCESS:
                    currentMessage = new ColonizationResultMessage();
                    break;
                case DESERTION:
                    currentMessage = new DesertionMessage();
                    break;
                case HELP_FROM_BOT:
                    currentMessage = new HelpFromBotMessage();
                    break;
                // Any type not listed above is rebuilt as HelpResourcesMessage.
                default:
                    currentMessage = new HelpResourcesMessage();
                    break;
            }

            // The shared fields are set before any child data is loaded, because loadRewardMessage
            // reads banditsType and caravanId from the message.
            currentMessage.messageId = cursor.getInt(messageIdColumn);
            currentMessage.category = MessageCategory.fromString(cursor.getString(categoryColumn));
            currentMessage.type = messageType;

            currentMessage.countryId = cursor.getInt(countryIdColumn);
            currentMessage.countryName = cursor.getString(countryNameColumn);
            currentMessage.decision = DecisionType.fromString(cursor.getString(decisionColumn));

            // Flags are stored as "1" or "0"; any value other than 1 reads as false.
            currentMessage.obsolete = cursor.getInt(obsoleteColumn) == 1;
            currentMessage.read = cursor.getInt(readColumn) == 1;
            currentMessage.targetCountryId = cursor.getInt(targetCountryIdColumn);
            currentMessage.targetCountryName = cursor.getString(targetCountryNameColumn);

            // An empty string is the null marker written by createInsertStatement(Message); for
            // example AMOUNT "12.5" becomes BigDecimal 12.5 and "" becomes null.
            currentMessage.amount = cursor.getString(amountColumn).isEmpty() ? null : new BigDecimal(cursor.getString(amountColumn));
            currentMessage.cost = cursor.getString(costColumn).isEmpty() ? null : new BigDecimal(cursor.getString(costColumn));
            currentMessage.epidemyType = cursor.getString(ediemyTypeColumn).isEmpty() ? null : EpidemyType.fromString(cursor.getString(ediemyTypeColumn));
            currentMessage.epidemyMeasureType = cursor.getString(epidemyMeasureTypeColumn).isEmpty() ? null : EpidemyMeasureType.fromString(cursor.getString(epidemyMeasureTypeColumn));
            currentMessage.resType = cursor.getString(resTypeColumn).isEmpty() ? null : cursor.getString(resTypeColumn);
            currentMessage.armyUnitType = cursor.getString(armyUnitTypeColumn).isEmpty() ? null : ArmyUnitType.fromString(cursor.getString(armyUnitTypeColumn));
            currentMessage.meetingId = cursor.getInt(meetingIdColumn);
            // MEETING_TYPE has no empty check because the insert always writes it through
            // String.valueOf rather than the empty marker.
            currentMessage.meetingType = MeetingsType.fromString(cursor.getString(meetingTypeColumn));

            // SAVED and DEAD use the same empty-string null marker but parse into whole numbers,
            // so "340" becomes BigInteger 340.
            currentMessage.saved = cursor.getString(savedColumn).isEmpty() ? null : new BigInteger(cursor.getString(savedColumn));
            currentMessage.dead = cursor.getString(deadColumn).isEmpty() ? null : new BigInteger(cursor.getString(deadColumn));
            currentMessage.caravanId = cursor.getInt(caravanIdColum);
            currentMessage.invasionId = cursor.getInt(invasionIdColum);
            // PRICE_FOR_TYPE holds the text from String.valueOf of the stored number, so "0.75" is
            // parsed back to 0.75.
            currentMessage.priceForType = Double.valueOf(cursor.getString(priceForTypeColumn));

            // "0" is the null marker for the bandit type; otherwise BanditType.valueOf matches the
            // constant name, so the round trip holds only while the type's toString returns that
            // name, as Enum does by default.
            currentMessage.banditsType = cursor.getString(banditsTypeColumn).equals("0") ? null : BanditType.valueOf(cursor.getString(banditsTypeColumn));
            currentMessage.allyCountryId = cursor.getInt(allyCountryIdColumn);
            // java.util.Date keeps the year as years since 1900 and the month counted from 0, and
            // the insert stores getYear, getMonth and getDate unchanged, so a year of 1950 is
            // stored as 50 and rebuilt the same way.
            currentMessage.date = new Date(cursor.getInt(yearColumn), cursor.getInt(monthColumn), cursor.getInt(dayColumn));

            // Casualty maps are read back with the same PLAYER codes save used: 1 for the player,
            // 0 for the country, 2 for allied armies.
            if (currentMessage instanceof MessageWithLosses) {
                MessageWithLosses messageWithLosses = (MessageWithLosses) currentMessage;
                messageWithLosses.playerCasualties = this.loadFor(currentMessage.messageId, 1);
                messageWithLosses.countryCasualties = this.loadFor(currentMessage.messageId, 0);
                messageWithLosses.alliedArmyCasualties = this.loadFor(currentMessage.messageId, 2);
            }

            if (currentMessage instanceof SpiesSucceedMessage) {
                SpiesSucceedMessage spiesSucceedMessage = (SpiesSucceedMessage) currentMessage;
                spiesSucceedMessage.report = this.loadFor(currentMessage.messageId);
            }

            // Outcome flags and any reward values come from MESSAGE_WAR_REWARD and are written
            // onto this message.
            if (currentMessage instanceof WarWinMessage) {
                WarWinMessage warWinMessage = (WarWinMessage) currentMessage;
                this.loadRewardMessage(warWinMessage);
            }

            // Desertion losses were saved under PLAYER code 1, so they are read with that code.
            if (currentMessage instanceof DesertionMessage) {
                DesertionMessage desertionMessage = (DesertionMessage) currentMessage;
                desertionMessage.setDesertionLoses(this.loadFor(currentMessage.messageId, 1));
            }

            messages.add(currentMessage);
        }

        // The cursor is closed only after all rows, including their child queries, have been
        // handled.
        this.closeCursor(cursor);
        return messages;
    }

    /**
     * Copies the outcome flags of a war-won message from MESSAGE_WAR_REWARD, and reward values too
     * when the row and message allow it; a message with no reward row is left unchanged.
     */
    private void loadRewardMessage(final WarWinMessage warWinMessage) {
        // The id is an int, so joining it into the SQL text can only yield a numeric condition.
        Cursor cursor = this.getCursor("SELECT * FROM MESSAGE_WAR_REWARD WHERE MESSAGE_ID = " + warWinMessage.messageId, null);
        if (cursor == null) {
            return;
        }

        // getColumnIndex returns -1 for a column the table lacks; the reward columns are checked
        // for that below before use.
        int battleWithBanditsColumn = cursor.getColumnIndex("BATTLE_WITH_BANDITS");
        int isAnnexationColumn = cursor.getColumnIndex("IS_ANNEXATION");
        int populationStringColumn = cursor.getColumnIndex("POPULATION_AMOUNT_TEXT");
        int goldRewardColumn = cursor.getColumnIndex("GOLD_REWARD");
        int gemsRewardColumn = cursor.getColumnIndex("GEMS_REWARD");
        int luckColumn = cursor.getColumnIndex("LUCK");
        int helmetsColumn = cursor.getColumnIndex("HELMETS");
        int horsesColumn = cursor.getColumnIndex("HORSES");

        // When several rows share the id, each one overwrites the fields set by the row before it,
        // so the last row wins.
        while (cursor.moveToNext()) {
            warWinMessage.isBattleAgainstBandits = cursor.getInt(battleWithBanditsColumn) == 1;
            warWinMessage.isAnnexation = cursor.getInt(isAnnexationColumn) == 1;
            warWinMessage.populationAmountString = cursor.getString(populationStringColumn);
            // Reward values are read only for battles against bandits; other war wins keep just
            // the three outcome fields above.
            if (warWinMessage.banditsType == null) {
                continue;
            }
            // If the table has no GOLD_REWARD, HELMETS or HORSES column, reading them would fail,
            // so the row's reward is skipped.
            if (goldRewardColumn == -1 || helmetsColumn == -1 || horsesColumn == -1) {
                continue;
            }
            // A message linked to a caravan, with caravanId not 0, gets no reward values here.
            if (warWinMessage.caravanId != 0) {
                continue;
            }
            // The insert in this class binds only MESSAGE_ID, BATTLE_WITH_BANDITS, IS_ANNEXATION
            // and POPULATION_AMOUNT_TEXT, so reward values are filled only for rows whose HELMETS
            // and HORSES hold values.
            if (cursor.getString(helmetsColumn) == null || cursor.getString(horsesColumn) == null) {
                continue;
            }

            // Gold is kept as text while gems are read as an int and luck as a 1/0 flag.
            warWinMessage.goldReward = cursor.getString(goldRewardColumn);
            warWinMessage.gemsReward = cursor.getInt(gemsRewardColumn);
            warWinMessage.luck = cursor.getInt(luckColumn) == 1;
            // Each new resource object carries only one value, helmets for military resources and
            // horses for domestic ones; its other fields are whatever the constructor sets.
            MilitaryResources militaryResources = new MilitaryResources();
            militaryResources.setHelmets(new BigDecimal(cursor.getString(helmetsColumn)));
            warWinMessage.militaryResources = militaryResources;
            DomesticResources domesticResources = new DomesticResources();
            domesticResources.setHorses(new BigDecimal(cursor.getString(horsesColumn)));
            warWinMessage.domesticResources = domesticResources;
        }

        this.closeCursor(cursor);
    }

    /**
     * Builds a unit-type-to-count map from MESSAGES_WITH_LOSSES for one message and one PLAYER
     * code (1 player, 0 country, 2 allied). Returns null when no cursor can be obtained and an
     * empty map when no rows match.
     */
    public HashMap<ArmyUnitType, BigInteger> loadFor(int messageId, int player) {
        String sql = "SELECT * FROM MESSAGES_WITH_LOSSES WHERE MESSAGE_ID = " + messageId + " AND PLAYER = " + player;
        Cursor cursor = this.getCursor(sql, null);
        if (cursor == null) {
            return null;
        }

        HashMap<ArmyUnitType, BigInteger> losses = new HashMap<>();
        int typeColumn = cursor.getColumnIndex("TYPE");
        int amountColumn = cursor.getColumnIndex("AMOUNT");
        while (cursor.moveToNext()) {
            // If two rows have the same unit type, the later one replaces the earlier count in the
            // map.
            losses.put(ArmyUnitType.fromString(cursor.getString(typeColumn)), new BigInteger(cursor.getString(amountColumn)));
        }

        this.closeCursor(cursor);
        return losses;
    }

    /**
     * Binds every value as text; player must be one of the codes "0", "1" or "2" that load queries
     * for, and amount must parse as a whole number for loadFor to read it back.
     */
    public SQLiteStatement createInsertStatement(String messageId, String type, String player, String amount) {
        SQLiteStatement statement = this.getDb().compileStatement("INSERT INTO MESSAGES_WITH_LOSSES (MESSAGE_ID,TYPE,PLAYER,AMOUNT ) VALUES (?1, ?2, ?3, ?4)");
        statement.bindAllArgsAsStrings(new String[]{messageId, type, player, amount});

        return statement;
    }

    /**
     * Builds the MESSAGES row for any message. The column list and the ?1..?28 placeholders are
     * positional, so adding a column means updating the list, the array size, the new index and
     * the reading code in load together.
     */
    public SQLiteStatement createInsertStatement(Message message) {
        SQLiteStatement sqLiteStatement = this.getDb().compileStatement("INSERT INTO MESSAGES (MESSAGE_ID,CATEGORY,TYPE,DAY,MONTH,YEAR,COUNTRY_ID,COUNTRY_NAME," +
                "READ,DECISION,OBSOLETE,TARGET_COUNTRY_ID,TARGET_COUNTRY_NAME,AMOUNT,COST," +
                "EPIDEMY_TYPE,EPIDEMY_MEASURE_TYPE,RES_TYPE,ARMY_UNIT_TYPE,MEETING_ID,MEETING_TYPE," +
                "SAVED,DEAD,CARAVAN_ID, INVASION_ID, PRICE_FOR_TYPE,BANDITS_TYPE,ALLY_COUNTRY_ID " +
                ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13," +
                " ?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21, ?22, ?23, ?24, ?25, ?26, ?27, ?28)");

        // Index i of this array binds placeholder ?(i+1), so index 0 goes to MESSAGE_ID and index
        // 27 to ALLY_COUNTRY_ID.
        String[] argsAsStrings = new String[28];
        argsAsStrings[0] = String.valueOf(message.messageId);
        argsAsStrings[1] = String.valueOf(message.category);
        argsAsStrings[2] = String.valueOf(message.type);
        // The day of the month, the month counted from 0 and the years since 1900 are stored
        // exactly as java.util.Date reports them, matching the Date constructor used in load.
        argsAsStrings[3] = String.valueOf(message.date.getDate());
        argsAsStrings[4] = String.valueOf(message.date.getMonth());
        argsAsStrings[5] = String.valueOf(message.date.getYear());

        argsAsStrings[6] = String.valueOf(message.countryId);
        argsAsStrings[7] = String.valueOf(message.countryName);
        // Both flags are written as "1" for true and "0" for false, the only form load treats as
        // true being 1.
        argsAsStrings[8] = message.read ? "1" : "0";
        argsAsStrings[9] = String.valueOf(message.decision);
        argsAsStrings[10] = !message.obsolete ? "0" : "1";
        argsAsStrings[11] = String.valueOf(message.targetCountryId);
        argsAsStrings[12] = String.valueOf(message.targetCountryName);

        // Optional values become an empty string when null, which load turns back into null; for
        // example a null cost is stored as "" and read back as null.
        argsAsStrings[13] = message.amount == null ? "" : String.valueOf(message.amount);
        argsAsStrings[14] = message.cost == null ? "" : String.valueOf(message.cost);
        argsAsStrings[15] = message.epidemyType == null ? "" : String.valueOf(message.epidemyType);
        argsAsStrings[16] = message.epidemyMeasureType == null ? "" : String.valueOf(message.epidemyMeasureType);
        argsAsStrings[17] = message.resType == null ? "" : message.resType;
        argsAsStrings[18] = message.armyUnitType == null ? "" : String.valueOf(message.armyUnitType);
        argsAsStrings[19] = String.valueOf(message.meetingId);
        argsAsStrings[20] = String.valueOf(message.meetingType);

        argsAsStrings[21] = message.saved == null ? "" : String.valueOf(message.saved);
        argsAsStrings[22] = message.dead == null ? "" : String.valueOf(message.dead);
        argsAsStrings[23] = String.valueOf(message.caravanId);
        argsAsStrings[24] = String.valueOf(message.invasionId);
        argsAsStrings[25] = String.valueOf(message.priceForType);
        // "0" marks a missing bandit type; load checks for exactly this string before calling
        // BanditType.valueOf.
        argsAsStrings[26] = message.banditsType == null ? "0" : message.banditsType.toString();
        argsAsStrings[27] = String.valueOf(message.allyCountryId);
        sqLiteStatement.bindAllArgsAsStrings(argsAsStrings);

        return sqLiteStatement;
    }

    /**
     * Rebuilds a spy report from MESSAGES_SPIES_SUCCEED rows for one message. Returns null when no
     * cursor can be obtained and an empty list when the message has no items.
     */
    public List<SpyReportItem> loadFor(int messageId) {
        List<SpyReportItem> result = new ArrayList<>();
        String sql = "SELECT * FROM MESSAGES_SPIES_SUCCEED WHERE MESSAGE_ID = " + messageId;
        Cursor cursor = this.getCursor(sql, null);
        if (cursor == null) {
            return null;
        }

        SpyReportItem spyReportItem;
        int typeColumn = cursor.getColumnIndex("TYPE");
        int powerColumn = cursor.getColumnIndex("POWER");
        int amountColumn = cursor.getColumnIndex("AMOUNT");
        while (cursor.moveToNext()) {
            spyReportItem = new SpyReportItem();
            spyReportItem.type = cursor.getString(typeColumn);
            spyReportItem.power = cursor.getInt(powerColumn);
            // AMOUNT was written with String.valueOf of a BigDecimal, so text such as "250.5"
            // parses back to the same value.
            spyReportItem.amount = new BigDecimal(cursor.getString(amountColumn));

            result.add(spyReportItem);
        }

        this.closeCursor(cursor);
        return result;
    }

    /**
     * Clears all spy report rows for every message; dropTable runs it with the other
     * table-clearing statements.
     */
    public SQLiteStatement createDropStatementSuccesed() {
        return this.getDb().compileStatement("DELETE FROM MESSAGES_SPIES_SUCCEED");
    }

    /**
     * Writes one spy report item under the given message id, storing power and amount as text that
     * loadFor(messageId) parses back.
     */
    public SQLiteStatement createInsertStatement(int messageId, SpyReportItem item) {
        SQLiteStatement statement = this.getDb().compileStatement("INSERT INTO MESSAGES_SPIES_SUCCEED (MESSAGE_ID,TYPE,POWER,AMOUNT ) VALUES (?1, ?2, ?3, ?4)");
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(messageId),
                item.type,
                String.valueOf(item.power),
                String.valueOf(item.amount)
        });

        return statement;
    }

    /**
     * Writes the outcome row for a war-won message with only MESSAGE_ID, the bandits and
     * annexation flags as 1/0, and the population text; no reward columns are bound.
     */
    public SQLiteStatement createInsertStatement(WarWinMessage warWinMessage) {
        SQLiteStatement statement = this.getDb().compileStatement("INSERT INTO MESSAGE_WAR_REWARD (" +
                "MESSAGE_ID, BATTLE_WITH_BANDITS,IS_ANNEXATION,POPULATION_AMOUNT_TEXT" +
                ") VALUES (?1, ?2, ?3, ?4)");
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(warWinMessage.messageId),
                String.valueOf(warWinMessage.isBattleAgainstBandits ? 1 : 0),
                String.valueOf(warWinMessage.isAnnexation ? 1 : 0),
                String.valueOf(warWinMessage.populationAmountString)
        });

        return statement;
    }
}
