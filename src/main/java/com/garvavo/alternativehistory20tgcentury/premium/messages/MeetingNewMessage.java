/*
 * Sets the infoMessage view of an already-built row to the new-meeting text. The text joins the
 * country name that ResByName resolves from countryId with the label that StringsFactory maps from
 * meetingType. No view is inflated here.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class MeetingNewMessage extends Message {

    @Override
    public void manageLayout(LinearLayout container, MessagesAdapter adapter) {
        final OpenSansTextView infoMessage = container.findViewById(R.id.infoMessage);
        infoMessage.setText(GameEngineController.getString(R.string.meetings_info_event_new,
                ResByName.stringById(countryId),
                GameEngineController.getString(StringsFactory.getMeetingType(meetingType))));
    }
}
