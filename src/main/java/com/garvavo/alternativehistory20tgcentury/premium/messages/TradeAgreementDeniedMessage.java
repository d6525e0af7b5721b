/*
 * Records that a country refused a trade agreement and shows it as a message whose country name
 * can be tapped. The Country constructor stamps the category, the type, the current calendar date,
 * the country's id and name, and a NONE decision. manageLayout fills the infoMessage view with the
 * formatted text, and click raises an OPEN_MAP_OF_DIALOG event for the stored countryId.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ClickCountryMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ClickableCountryOnMessage;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class TradeAgreementDeniedMessage extends Message implements ClickCountryMessage {

    /**
     * Leaves every field at its default; only the Country constructor fills in the message data.
     */
    public TradeAgreementDeniedMessage() {
    }

    public TradeAgreementDeniedMessage(Country country) {
        category = MessageCategory.COMMON;
        type = MessageType.TRADE_AGREEMENT_DENY;
        date = CalendarController.getInstance().getCurrentDate().getTime();
        countryId = country.getId();
        countryName = country.getName();
        decision = DecisionType.NONE;
    }

    @Override
    public void click() {
        // Only the stored countryId goes into the event bundle, so the map dialog depends on that
        // id and not on the saved name.
        GameEngineController.onEvent(EventType.OPEN_MAP_OF_DIALOG, new BundleUtil().id(countryId).get());
    }

    @Override
    public void manageLayout(LinearLayout linearLayout, MessagesAdapter messagesAdapter) {
        OpenSansTextView informationMessage = linearLayout.findViewById(R.id.infoMessage);
        Context context = GameEngineController.getContext();
        // Set-up happens only when the layout contains an infoMessage view; otherwise the layout
        // is left untouched.
        if (informationMessage != null) {
            // LinkMovementMethod lets the clickable span receive taps. The localized name is
            // inserted into the refusal string and passed again so that name can be marked, with
            // this message as its ClickCountryMessage.
            informationMessage.setMovementMethod(new LinkMovementMethod());
            informationMessage.setText(ClickableCountryOnMessage.createClickableCountry(
                    context.getString(R.string.dialog_trade_agreement_refuse_message, ResByName.stringById(countryId)),
                    ResByName.stringById(countryId),
                    this
            ));
        }
    }
}
