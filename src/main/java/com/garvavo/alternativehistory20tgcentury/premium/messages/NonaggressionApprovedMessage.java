/*
 * Builds the message shown when a non-aggression treaty is accepted, with the partner country's
 * name clickable. The Country constructor stamps the current game date and copies the country's id
 * and name under category MILITARY. manageLayout writes the text, and a tap on the name reaches
 * click(), which raises OPEN_MAP_OF_DIALOG carrying countryId.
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

public class NonaggressionApprovedMessage extends Message implements ClickCountryMessage {

    /**
     * Leaves every field unset, so countryId must be assigned before manageLayout or click runs.
     */
    public NonaggressionApprovedMessage() {
    }

    public NonaggressionApprovedMessage(Country country) {
        this.category = MessageCategory.MILITARY;
        this.type = MessageType.NONAGGRESSION_APPROVE;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        // decision is fixed at NONE; nothing in this class changes it.
        this.decision = DecisionType.NONE;
    }

    @Override
    public void click() {
        GameEngineController.onEvent(EventType.OPEN_MAP_OF_DIALOG,
                new BundleUtil().id(countryId).get());
    }

    @Override
    public void manageLayout(LinearLayout layout, MessagesAdapter adapter) {
        // The text is the success string, one space, then the localized country name. The same
        // stringById value is passed below as the clickable part, so the name is always present in
        // the text.
        String message = GameEngineController.getContext().getText(R.string.diplomacy_treaty_result_dialog_success_message) + " " + ResByName.stringById(countryId);
        OpenSansTextView infoMessage = layout.findViewById(R.id.infoMessage);
        // Without LinkMovementMethod, the clickable span from createClickableCountry would not
        // receive touches.
        infoMessage.setMovementMethod(LinkMovementMethod.getInstance());
        infoMessage.setText(ClickableCountryOnMessage.createClickableCountry(message, ResByName.stringById(countryId), this));

    }
}
