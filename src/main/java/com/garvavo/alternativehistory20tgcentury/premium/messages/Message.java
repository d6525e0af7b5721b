/*
 * Holds the data of one in-game message and maps its MessageType to a title string, a layout, an
 * adviser icon and an urgency flag. It also renders a placeholder for obsolete messages and builds
 * the SQL UPDATE required by Savable. The static getLayoutId, getUrgent and getAdviser switch on
 * MessageType ordinals rather than constants, so their results depend on the enum's declaration
 * order: reordering or inserting a MessageType constant silently changes which layout, icon or
 * urgency a type gets. Subclasses override manageLayout to inflate and fill their own view, while
 * the base version does nothing. The public fields are written by whoever creates the message, and
 * getUpdateString persists only a subset of them.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EpidemyMeasureType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EpidemyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Locale;

public class Message implements Savable {
    /**
     * Used as the WHERE key in getUpdateString, so it must match the stored row for an update to
     * take effect.
     */
    public int messageId;
    public BigDecimal amount;

    public MessageType type;

    public DecisionType decision;
    public MessageCategory category;
    public int countryId;
    /**
     * Defaults to -1 instead of Java's implicit 0 when no value is assigned.
     */
    public int allyCountryId = -1;

    public int targetCountryId;
    public boolean opened;
    public boolean read;
    public boolean checked;

    public BanditType banditsType;
    public BigDecimal cost;
    public ArmyUnitType armyUnitType;
    public BigInteger saved;
    public BigInteger dead;

    public EpidemyMeasureType epidemyMeasureType;
    public EpidemyType epidemyType;
    public Date date;
    public String countryName;
    public String targetCountryName;
    public int invasionId;
    public int caravanId;
    public double priceForType;
    public int meetingId;
    public MeetingsType meetingType;

    /**
     * When true, getTitle returns the "not relevant" title whatever the type is, and
     * getUpdateString stores it as 1 or 0.
     */
    public boolean obsolete = false;

    public String resType;

    /**
     * The obsolete check runs before the switch, so an obsolete message gets the same title for
     * every type. Because the switch is on an enum, a null type throws a NullPointerException
     * unless obsolete is set.
     */
    public int getTitle() {
        if (obsolete) {
            return R.string.message_not_relevent_old;
        }

        switch (type) {
            case RIOT:
                return R.string.riots_title;
            case DESERTION:
                return R.string.desertion_mass;
            case HELP_GOLD:
                return R.string.message_financial_aid;
            case MEETING_NEW:
                return R.string.message_international_meeting;
            case MEETING_RESULT:
                return R.string.message_international_meeting_result;
            case ATTACK:
                return R.string.message_war_declared;
            case TRADE_OFFER:
                return R.string.message_trade_buy;
            case HELP_RESOURCES:
                return R.string.message_resource_aid;
            case EPIDEMY:
                return R.string.message_epidemy;

            case TRADE_AGREEMENT:
                return R.string.message_trade_agreement_request;
            case TRADE_AGREEMENT_APPROVE:
            case TRADE_AGREEMENT_DENY:
                return R.string.diplomacy_options_dialog_btn_trade;

            case SABOTEURS_FAILED:
                return R.string.message_saboteurs_failed;
            case SABOTEURS_SUCCEED:
                return R.string.message_saboteurs_success;
            case HELP_WAR:
                return R.string.message_invasion_request;
            case BUY_WAR:
                return R.string.message_invasion_request_paid;

            case NONAGGRESSION_OFFER:
                return R.string.message_nonagression_pact_request;
            case NONAGGRESSION_APPROVE:
            case NONAGGRESSION_DENY:
                return R.string.diplomacy_options_dialog_btn_treaty;
            case NONAGGRESSION_CANCEL_TERM:
                return R.string.message_nonagression_pact_expired;
            case NONAGGRESSION_CANCEL_RELATION:
                return R.string.help_title_relations;

            case WAR_LOSE:
            case WAR_LOSE_DEFENCE:
            case WAR_LOSE_PLUNDER:
                // For example, WAR_LOSE with countryId 12 yields message_war_loss, while countryId
                // 1003 yields bandits_title_defeat_in_battle. The same threshold is applied to the
                // win cases below.
                if (countryId < 1000) { // bandit ids start at 1000
                    return R.string.message_war_loss;
                }
                return R.string.bandits_title_defeat_in_battle;
            case WAR_WIN:
            case WAR_WIN_DEFENCE:
                if (countryId < 1000) { // bandit ids start at 1000
                    return R.string.message_war_win;
                }
                return R.string.bandits_title_win_battle;

            case DISASTER_FLOODS:
                return R.string.floodwaters2;
            case DISASTER_DROUGHT:
                return R.string.drought2;
            case DISASTER_VOLCANIC_ERUPTIONS:
                return R.string.volcanic_eruption2;
            case DISASTER_EARTHQUAKES:
                return R.string.earthquake2;
            case DISASTER_TSUNAMI:
                return R.string.seismic_sea_water2;
            case DISASTER_RADIOACTIVE_INFECTION:
                return R.string.radioactive_contamination2;
            case DISASTER_FOREST_FIRES:
                return R.string.forest_fire2;
            case SEPARATISM:
                return R.string.message_separatism;

            case MISSIONARY_WORK:
                return R.string.title_missionary_work;
            case ROB_RESOURCES:
                return R.string.title_province_robbery;
            case INSURRECTION:
                return R.string.title_insurrection;
            case COLONIZATION_SUCCESS:
            case COLONIZATION_FAIL:
                return R.string.research_colonization;
            case DEFENSIVE_ALLIANCE:
                return R.string.title_defensive_alliance;
            case ALLIED_ARMY:
            case ALLIED_ARMIES_DONE:
                return R.string.title_expeditionary_army;
            case MILITARY_INFO:
                return R.string.title_mercenaries_completed_task;

            case WARNING_FOOD:
                return R.string.warning_food_title;
            case WARNING_TAXES:
                return R.string.warning_taxes_title;
            case WARNING_RATING:
                return R.string.warning_rating_title;
            case WARNING_LOW_RELATIONS:
                return R.string.title_low_level_of_relations;

            case SPIES_SUCCEED:
                return R.string.message_espionage_report;
            case SPIES_FAILED:
                return R.string.message_espionage_failed;
            case VOLUNTEERS:
                return R.string.title_volunteers;

            case WAR_ALREADY_ANNEXED:
                return R.string.military_action_return;

            case RESEARCH_CONTRACT:
                return R.string.title_research_contract;

            case HELP_FROM_BOT:
                return R.string.title_we_got_help;

            case CARAVAN_ATTACK:
                return R.string.main_menu_title_trade;

            case IDEOLOGY_CAMPAIGN:
                return R.string.title_imposition_of_ideology;

            // Any type not listed above, including any constant added to MessageType later, falls
            // through to this title.
            default:
                return R.string.ruler_days_title;
        }
    }

    // Matched on the MessageType ordinal
    public static int getLayoutId(MessageType type) {
        // Ordinals not listed return 0, which is never a valid Android resource id, so 0 marks a
        // type without a dedicated layout here. Adding a layout means adding the new type's
        // ordinal, not its name.
        switch (type.ordinal()) {
            case 2:
            case 3:
            case 6:
            case 9:
            case 33:
            case 34:
            case 36:
            case 46:
                return R.layout.message_empty_textview;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 45:
            case 47:
            case 48:
                return R.layout.message_info;
            case 24:
                return R.layout.message_saboteurs_failed;
            case 25:
                return R.layout.message_saboteurs_succeed;
            case 26:
                return R.layout.message_spies_failed;
            case 4:
            case 5:
                return R.layout.message_help_resources;
            case 23:
                return R.layout.message_desertion;
            case 29:
                return R.layout.message_attack;
            case 7:
                return R.layout.message_meeting_result;
            case 8:
                return R.layout.message_epidemy_result;
            case 32:
                return R.layout.message_nonaggression_offer;
            case 35:
                return R.layout.message_nonaggression_cancel_term;
            case 30:
                return R.layout.message_help_war;
            case 31:
                return R.layout.message_buy_war;
            case 0:
                return R.layout.message_trade_offer;
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
                return R.layout.message_disaster;
            case 1:
                return R.layout.message_trade_agreement;
            case 13:
                return R.layout.message_colonization_success;
            case 14:
                return R.layout.message_colonization_fail;
            case 39:
                return R.layout.message_war_lose;
            case 12:
                return R.layout.message_warning_rating;
            case 37:
                return R.layout.message_riot;
            case 28:
                return R.layout.message_help_from_bot;
            default:
                return 0;
        }
    }

    public int getMessageId() {
        return messageId;
    }

    public MessageType getType() {
        return type;
    }

    // Matched on the MessageType ordinal
    public static boolean getUrgent(MessageType type) {
        // Exactly six ordinals count as urgent, and every other type returns false.
        switch (type.ordinal()) {
            case 29:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                return true;
            default:
                return false;
        }
    }

    // Matched on the MessageType ordinal
    public static int getAdviser(MessageType type) {
        // Any ordinal not listed, such as 8 or 23, falls through to the military adviser icon.
        switch (type.ordinal()) {
            case 0:
            case 20:
                return R.drawable.ic_messages_man_trader;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 28:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
                return R.drawable.ic_messages_man_diplomat;
            case 13:
            case 14:
                return R.drawable.ic_messages_man_colonizer;
            case 15:
                return R.drawable.ic_messages_man_missioner;
            default:
                return R.drawable.ic_messages_man_military;
        }
    }

    // Matched on the MessageType ordinal
    public boolean isUrgent() {
        // Uses the same six ordinals as the static getUrgent but reads this instance's type. Both
        // lists must be edited together or the two methods will disagree for the same type.
        switch (type.ordinal()) {
            case 29:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                return true;
            default:
                return false;
        }
    }

    /**
     * Empty base hook. MessageDisaster calls it first, then clears the parent and inflates its own
     * layout.
     */
    public void manageLayout(LinearLayout parent, MessagesAdapter adapter) {
    }

    public void manageObsoleteLayout(LinearLayout parent) {
        // Inflates with attachToRoot true, so the new view becomes a child of parent. That is why
        // the next lookup can find infoMessage through parent.findViewById.
        LayoutInflater.from(GameEngineController.getContext()).inflate(R.layout.message_empty_textview, parent,
                true);
        // The countryName field holds a resource name, which ResByName turns into display text
        // before it is inserted into the format string. The local variable shadows the field,
        // hence the explicit this.
        String countryName = GameEngineController.getString(R.string.message_not_relevent_annexed, ResByName.stringByName(this.countryName));
        ((OpenSansTextView) parent.findViewById(R.id.infoMessage)).setText(countryName);
    }

    @Override
    public String getUpdateString() {
        // Locale.US keeps %d output in ASCII digits whatever the device locale is. Null BigDecimal
        // or BigInteger fields become empty strings, and a null decision becomes "null" through
        // String.valueOf. For example, read true, decision AGREED, obsolete false and amount null
        // produce "READ = 1, DECISION = 'AGREED', OBSOLETE = '0', AMOUNT = ''". Only these nine
        // columns are written; type, country ids and the other fields are never updated by this
        // string.
        return String.format(
                Locale.US,
                "UPDATE MESSAGES SET READ = %d, DECISION = '%s', OBSOLETE = '%d', AMOUNT = '%s', COST = '%s', SAVED = '%s', DEAD = '%s', CARAVAN_ID = %d, PRICE_FOR_TYPE = '%s' WHERE MESSAGE_ID = %d",
                read ? 1 : 0,
                String.valueOf(decision),
                obsolete ? 1 : 0,
                amount == null ? "" : amount.toString(),
                cost == null ? "" : cost.toString(),
                saved == null ? "" : saved.toString(),
                dead == null ? "" : dead.toString(),
                caravanId,
                String.valueOf(priceForType),
                messageId);

    }

    /**
     * Empty hook with no work in the base class.
     */
    public void onDestroy() {
    }
}
