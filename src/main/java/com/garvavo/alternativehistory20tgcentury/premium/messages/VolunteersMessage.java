/*
 * Reports volunteers joining the player's army and draws that report as a small table. The
 * constructor stores the player's swordsman strength in amount and the volunteer count from
 * InvasionController in cost. It also records the player's own country, the current date and an
 * undecided state. getLayout builds a wrapper holding an info line, a table header and a single
 * swordsman row showing those two numbers, then adds it to the given parent.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.RoundingMode;

public class VolunteersMessage extends Message {

    public VolunteersMessage() {
    }

    /**
     * amount is the swordsman unit's strength with level and officers, rounded to a whole number
     * HALF_UP (1234.5 becomes 1235). cost holds the volunteer count, not a price. The country
     * fields point at the player's own country.
     */
    public VolunteersMessage(boolean shouldPassDate) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();

        this.amount = playerCountry.getArmyUnitByType(ArmyUnitType.SWORDSMAN)
                .getStrengthWithLevelAndOfficers()
                .setScale(0, RoundingMode.HALF_UP);
        this.cost = InvasionController.getInstance().countNumberVolunteers();
        this.category = MessageCategory.COMMON;
        this.type = MessageType.VOLUNTEERS;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryName = playerCountry.getCountryName();
        this.decision = DecisionType.NONE;
        this.countryId = playerCountry.getId();
    }

    /**
     * Draws the report into parent and returns parent itself, not the new wrapper; no decision
     * buttons are created.
     */
    public View getLayout(LinearLayout parent) {
        Context context = GameEngineController.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 10 dp bottom margin separates this block from the next view in parent.
        wrapperParams.setMargins(0, 0, 0, DisplayMetricsHelper.dpToPx(10));
        wrapper.setGravity(Gravity.CENTER);
        wrapper.setLayoutParams(wrapperParams);

        // Inflated with no parent, so its layout params are set by hand right after.
        View emptyMessageView = inflater.inflate(R.layout.message_empty_textview, null, false);

        LinearLayout.LayoutParams emptyMessageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emptyMessageParams.setMargins(DisplayMetricsHelper.dpToPx(10), 0,
                DisplayMetricsHelper.dpToPx(10), DisplayMetricsHelper.dpToPx(10));

        emptyMessageView.setLayoutParams(emptyMessageParams);
        wrapper.addView(emptyMessageView);

        // Found through the wrapper, because the inflated info view is now one of its children.
        OpenSansTextView emptyMessageTextView = wrapper.findViewById(R.id.infoMessage);
        emptyMessageTextView.setText(R.string.title_volunteers_joined_our_army);

        View table = inflater.inflate(R.layout.message_spies_succeed_army_header, null, false);
        wrapper.addView(table);

        LinearLayout line = (LinearLayout) inflater.inflate(R.layout.message_spies_succeed_army_item, null, false);

        ImageView typeIcon = line.findViewById(R.id.icon);
        // Uses the swordsman unit's icon, matching the single row the table holds.
        typeIcon.setImageResource(IconFactory.getResourceAttack(IndustryType.getArmyUnit(ArmyUnitType.SWORDSMAN.toString())));

        OpenSansTextView typeAmount = line.findViewById(R.id.amount);
        // The amount column shows the volunteer count held in cost, and NumberHelp.set then
        // formats it.
        typeAmount.setText(String.valueOf(cost));
        NumberHelp.set(typeAmount, cost);

        OpenSansTextView typePower = line.findViewById(R.id.power);
        // The power column shows the rounded swordsman strength held in amount.
        NumberHelp.set(typePower, amount);

        wrapper.addView(line);
        // The wrapper is appended at the end of parent, after any views it already holds.
        parent.addView(wrapper);

        return parent;
    }
}
