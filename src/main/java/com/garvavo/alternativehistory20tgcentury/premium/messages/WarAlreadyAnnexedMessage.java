/*
 * Military notice that a war target has already been annexed. The constructor records the country
 * and the current date with no decision to make, and manageLayout only writes the info text.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class WarAlreadyAnnexedMessage extends Message {

    public WarAlreadyAnnexedMessage() {
    }

    public WarAlreadyAnnexedMessage(int countryId, String countryName) {
        this.category = MessageCategory.MILITARY;
        this.type = MessageType.WAR_ALREADY_ANNEXED;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = countryId;
        this.countryName = countryName;
        this.decision = DecisionType.NONE;
    }

    @Override
    public void manageLayout(LinearLayout layout, MessagesAdapter adapter) {
        OpenSansTextView infoMessage = layout.findViewById(R.id.infoMessage);
        // The country name is looked up again by countryId rather than taken from the stored
        // countryName, and it fills the destroyed-country template.
        infoMessage.setText(GameEngineController.getString(R.string.attack_info_country_destroyed, ResByName.stringById(countryId)));
    }
}
