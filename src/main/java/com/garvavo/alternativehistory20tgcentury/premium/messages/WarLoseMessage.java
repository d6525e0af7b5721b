/*
 * Reports a lost war with casualty tables for both sides, building on MessageWithLosses for the
 * loss rows. The constructor stores the player's and the enemy's losses per unit type along with
 * the current date. getLayout picks a header, sets the defeat text by message type and hands the
 * filling of rows to the inherited loss builders. The result is wrapped and appended to the given
 * parent.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.HashMap;

public class WarLoseMessage extends MessageWithLosses {

    public WarLoseMessage() {
    }

    /**
     * Both loss maps are kept by reference as passed, keyed by unit type with BigInteger counts.
     */
    public WarLoseMessage(int countryId, String countryName, HashMap<ArmyUnitType, BigInteger> playerLosses,
                          HashMap<ArmyUnitType, BigInteger> countryLosses) {
        this.category = MessageCategory.MILITARY;
        this.type = MessageType.WAR_LOSE;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = countryId;
        this.countryName = countryName;
        this.decision = DecisionType.NONE;
        this.playerCasualties = playerLosses;
        this.countryCasualties = countryLosses;
        this.caravanId = -1;
    }

    @Override
    public View getLayout(LinearLayout parent, MessagesAdapter adapter) {
        Context context = GameEngineController.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Equal 10 dp top and bottom margins space this block from its neighbours in parent.
        wrapperParams.setMargins(0, DisplayMetricsHelper.dpToPx(10), 0, DisplayMetricsHelper.dpToPx(10));
        wrapper.setLayoutParams(wrapperParams);

        // Allied casualties select the large header; a null or empty map selects the standard one.
        LinearLayout table;
        if (alliedArmyCasualties != null && alliedArmyCasualties.size() > 0) {
            table = (LinearLayout) inflater.inflate(R.layout.message_losses_header_large, null, false);
        } else {
            table = (LinearLayout) inflater.inflate(R.layout.message_losses_header, null, false);
        }

        OpenSansTextView infoText = table.findViewById(R.id.infoText);
        // Each of the three loss types gets its own text; any other type hides the line, and a
        // header without infoText is left as it is.
        if (type.equals(MessageType.WAR_LOSE) && infoText != null) {
            infoText.setText(R.string.war_against_ai_defeat);
        } else if (type.equals(MessageType.WAR_LOSE_DEFENCE) && infoText != null) {
            infoText.setText(R.string.war_against_player_end_defeated);
        } else if (type.equals(MessageType.WAR_LOSE_PLUNDER) && infoText != null) {
            infoText.setText(R.string.war_against_player_end_plunder);
        } else if (infoText != null) {
            infoText.setVisibility(View.GONE);
        }

        // Uses the same allied-casualties test as the header choice, so the builder always matches
        // the header it fills.
        if (alliedArmyCasualties != null && alliedArmyCasualties.size() > 0) {
            configureLossesWithAlly(context, inflater, wrapper, table);
        } else {
            configureLosses(inflater, wrapper, table);
        }

        // Appends the wrapper and returns parent itself, not the wrapper.
        parent.addView(wrapper);
        return parent;
    }
}
