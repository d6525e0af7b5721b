/*
 * Builds the message shown when a country refuses a non-aggression treaty, with the country name
 * clickable. The Country constructor stores the current game date, id and name under category
 * MILITARY. manageLayout joins the formatted failure text and a trade-agreement description on
 * separate lines. A tap on the name reaches click(), which raises OPEN_MAP_OF_DIALOG for
 * countryId.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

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

public class NonaggressionDeniedMessage extends Message implements ClickCountryMessage {

    /**
     * Fields stay unset here, so countryId must be assigned before manageLayout or click runs.
     */
    public NonaggressionDeniedMessage() {
    }

    public NonaggressionDeniedMessage(Country country) {
        this.category = MessageCategory.MILITARY;
        this.type = MessageType.NONAGGRESSION_DENY;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.decision = DecisionType.NONE;
    }

    @Override
    public void click() {
        GameEngineController.onEvent(EventType.OPEN_MAP_OF_DIALOG,
                new BundleUtil().id(countryId).get());
    }

    @Override
    public void manageLayout(LinearLayout layout, MessagesAdapter adapter) {
        OpenSansTextView infoMessage = layout.findViewById(R.id.infoMessage);
        // Unlike the approved and broken-relation messages, a layout without infoMessage is
        // accepted and left unchanged.
        if (infoMessage != null) {
            String country = ResByName.stringById(countryId);
            // The failure string takes the country name as its format argument. The description
            // follows after a newline, so the text spans two lines.
            String mes = GameEngineController.getString(R.string.diplomacy_treaty_result_dialog_fail_message, country) + "\n" + GameEngineController.getString(R.string.dialog_trade_agreement_description);
            infoMessage.setMovementMethod(new LinkMovementMethod());
            // country is both the value formatted into the text and the part made clickable, so
            // the span target matches the name shown.
            infoMessage.setText(ClickableCountryOnMessage.createClickableCountry(mes, country, this));
        }
    }
}
