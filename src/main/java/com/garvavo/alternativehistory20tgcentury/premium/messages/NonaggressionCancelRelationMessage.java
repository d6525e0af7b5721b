/*
 * Builds the message shown when a non-aggression relation with a country is broken. The Country
 * constructor records the current game date, id and name under category MILITARY. manageLayout
 * formats the treaty-broken string with the country name and makes that name clickable. click()
 * then raises OPEN_MAP_OF_DIALOG for countryId.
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

public class NonaggressionCancelRelationMessage extends Message implements ClickCountryMessage {

    /**
     * Fields stay unset here, so countryId must be assigned before manageLayout or click runs.
     */
    public NonaggressionCancelRelationMessage() {
    }

    public NonaggressionCancelRelationMessage(Country country) {
        this.category = MessageCategory.MILITARY;
        this.type = MessageType.NONAGGRESSION_CANCEL_RELATION;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.decision = DecisionType.NONE;
    }

    @Override
    public void click() {
        // The bundle carries only the country id, which the map dialog receives.
        GameEngineController.onEvent(EventType.OPEN_MAP_OF_DIALOG,
                new BundleUtil().id(countryId).get());
    }

    @Override
    public void manageLayout(LinearLayout layout, MessagesAdapter adapter) {
        Context context = GameEngineController.getContext();
        OpenSansTextView message = layout.findViewById(R.id.infoMessage);
        // A fresh LinkMovementMethod lets the span handle taps; the approved message uses the
        // shared getInstance() instead.
        message.setMovementMethod(new LinkMovementMethod());
        // The same stringById value serves both as the format argument inserted into the text and
        // as the text handed over as the clickable part.
        message.setText(ClickableCountryOnMessage.createClickableCountry(
                context.getString(R.string.diplomacy_info_dialog_message_treaty_broken,
                        ResByName.stringById(countryId)),
                ResByName.stringById(countryId),
                this));
    }
}
