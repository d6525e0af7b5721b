/*
 * Builds a common-category message reporting help of some amount of a resource from another
 * country. The constructor records the sender's id and name, the current date, the amount and a
 * resource type string, and sets decision to NONE. manageLayout shows the amount and picks the
 * icon from that same string through IconFactory.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class HelpFromBotMessage extends Message {

    public HelpFromBotMessage() {
    }

    /**
     * resType is kept as a plain string, and later it alone selects the resource icon.
     */
    public HelpFromBotMessage(Country country, String resType, BigDecimal amount) {
        this.category = MessageCategory.COMMON;
        this.type = MessageType.HELP_FROM_BOT;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.decision = DecisionType.NONE;
        this.amount = amount;
        this.resType = resType;
    }

    @Override
    public void manageLayout(LinearLayout view, MessagesAdapter adapter) {
        OpenSansTextView tvAmount = view.findViewById(R.id.tvAmount);
        // String.valueOf prints the raw value with no NumberHelp formatting, so an amount of 12.50
        // appears as "12.50".
        tvAmount.setText(String.valueOf(amount));

        ImageView ivResourceIcon = view.findViewById(R.id.ivResourceIcon);
        // resType from the constructor is passed to IconFactory.getResourceTrade unchanged to pick
        // the drawable.
        ivResourceIcon.setImageResource(IconFactory.getResourceTrade(resType));
    }
}
