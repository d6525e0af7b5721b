/*
 * Fills a message row with the fixed low-relations warning and a button that hands
 * WARNING_LOW_RELATIONS to UpdatesListener.onResourceClicked with a false flag. Unlike
 * InfoMessage, it neither clears nor inflates the container, so the container must already hold
 * the infoMessage and btnAction views. Its text does not depend on any message field.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.view.View;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class LowRelationsMessage extends Message {

    @Override
    public void manageLayout(LinearLayout container, MessagesAdapter adapter) {
        final OpenSansTextView infoMessage = container.findViewById(R.id.infoMessage);
        infoMessage.setText(GameEngineController.getString(R.string.description_new_countries_with_low_relations));

        OpenSansTextView btnAction = container.findViewById(R.id.btnAction);
        btnAction.setVisibility(View.VISIBLE);
        // Sets the label by resource id, so the text follows the current locale.
        btnAction.setText(R.string.countries_go);
        btnAction.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                UpdatesListener.onResourceClicked(MessageType.WARNING_LOW_RELATIONS, false);
            }
        });
    }
}
