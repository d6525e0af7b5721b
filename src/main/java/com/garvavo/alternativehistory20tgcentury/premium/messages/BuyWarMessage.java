/*
 * A military message in which the country with countryId shows cost in gems as a reward for
 * attacking the target country, and the player answers with accept or reject buttons. The
 * constructor fills the inherited Message fields. click opens the target country's map dialog
 * through a game event, and manageLayout binds the reward line, a clickable country name and the
 * buttons. The decision field decides what is drawn: NONE shows both buttons, while AGREED or
 * DISAGREED shows the matching result panel. Rejecting is saved through MessagesRepository and
 * pushed to the adapter, while accepting is handed to ShowDialogs.attackCountry.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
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
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ClickableCountryOnMessage;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ShowDialogs;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class BuyWarMessage extends Message implements ClickCountryMessage {

    /**
     * Leaves every field at its default, unlike the constructor below, which fills them for a new
     * offer.
     */
    public BuyWarMessage() {
    }

    /**
     * Stamps the current calendar date and copies the ids and names of both countries, so
     * rendering needs no Country objects; decision starts at NONE so that the buttons are shown.
     */
    public BuyWarMessage(Country country, Country targetCountry, BigDecimal gems) {
        this.category = MessageCategory.MILITARY;
        this.type = MessageType.BUY_WAR;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.targetCountryId = targetCountry.getId();
        this.targetCountryName = targetCountry.getName();
        this.decision = DecisionType.NONE;
        this.cost = gems;
    }

    @Override
    public void click() {
        // Only the target's id goes into the bundle, so the dialog opens on the country to be
        // attacked, not on the one offering the reward.
        Bundle bundle = new BundleUtil().id(targetCountryId).get();
        GameEngineController.onEvent(EventType.OPEN_MAP_OF_DIALOG, bundle);
    }

    @Override
    public void manageLayout(final LinearLayout view, MessagesAdapter adapter) {
        final MessagesRepository messagesRepository = new MessagesRepository();
        final OpenSansTextView messageText = view.findViewById(R.id.message);
        final OpenSansTextView tv = view.findViewById(R.id.tvReward);
        final ImageView cancel = view.findViewById(R.id.cancelButton);
        final ImageView ok = view.findViewById(R.id.okButton);
        // The reward line is the localized reward title, a colon, a space and cost formatted by
        // NumberHelp, for example the title followed by ": 25".
        tv.setText(GameEngineController.getString(R.string.bandits_title_reward).concat(":").concat(" ").concat(NumberHelp.get(cost)));
        // Without LinkMovementMethod the clickable country span set on the next line would not
        // react to taps.
        messageText.setMovementMethod(new LinkMovementMethod());
        // The target's name, resolved from its id, becomes a clickable span inside the sentence,
        // and tapping it calls this message's click().
        messageText.setText(ClickableCountryOnMessage.createClickableCountry(GameEngineController.getString(R.string.diplomacy_need_to_attack_country, ResByName.stringById(targetCountryId)), ResByName.stringById(targetCountryId), this));


        if (decision == DecisionType.NONE) {
            cancel.setVisibility(View.VISIBLE);
            ok.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(v -> {
                // The listener runs long after binding, so decision is checked again; once any
                // answer exists, further taps do nothing.
                if (decision != DecisionType.NONE) {
                    return;
                }
                // The decision is set before saving, so both the stored message and the rebound
                // row show the rejected panel.
                decision = DecisionType.DISAGREED;
                KievanLog.user("BuyWarMessage -> rejected to attack " + targetCountryName + " for " + countryName + " for " + cost.toString() + " gems");
                messagesRepository.update(BuyWarMessage.this);
                adapter.notifyMessageUpdated(BuyWarMessage.this);
            });
            ok.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Same guard as for reject, so an answered message cannot open the attack
                    // dialog again.
                    if (decision != DecisionType.NONE) {
                        return;
                    }
                    // Accepting leaves decision unchanged here and passes the target, message id,
                    // offering country and cost truncated by intValue (37.9 becomes 37) to the
                    // attack dialog.
                    ShowDialogs.attackCountry(targetCountryId, messageId, countryId, cost.intValue());
                }
            });
        } else if (decision == DecisionType.AGREED) {
            // A decided message shows a top divider and only the panel that matches the answer;
            // the buttons are not touched in this branch.
            view.findViewById(R.id.dividerTop).setVisibility(View.VISIBLE);
            view.findViewById(R.id.decisionAgreed).setVisibility(View.VISIBLE);
        } else if (decision == DecisionType.DISAGREED) {
            // Mirrors the agreed branch, but reveals the disagreed panel instead.
            view.findViewById(R.id.dividerTop).setVisibility(View.VISIBLE);
            view.findViewById(R.id.decisionDisagreed).setVisibility(View.VISIBLE);
        }
    }
}
