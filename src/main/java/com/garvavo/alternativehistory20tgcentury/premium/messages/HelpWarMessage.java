/*
 * Models a military request in which one country asks the player to attack a target country, and
 * shows it in the messages list. The message text names the target as a clickable span, and click
 * opens the map dialog on that target. manageLayout builds the text, then, after layout, moves a
 * wrapped line into the separate resource view. It either wires reject and attack buttons or shows
 * the outcome marker. Rejecting costs three relationship points with the asking country; accepting
 * opens the attack dialog with this message's id and the asking country's id.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.content.Context;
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
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ShowDialogs;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class HelpWarMessage extends Message implements ClickCountryMessage {

    public HelpWarMessage() { }

    /**
     * Both the asking country and the target are stored by id and name; the target id drives the
     * text, the map dialog and the attack dialog.
     */
    public HelpWarMessage(Country country, Country targetCountry) {
        this.category = MessageCategory.MILITARY;
        this.type = MessageType.HELP_WAR;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.targetCountryId = targetCountry.getId();
        this.targetCountryName = targetCountry.getName();
        this.decision = DecisionType.NONE;
    }

    @Override
    public void click() {
        // This is called both by the clickable country span and by the resource view when it holds
        // wrapped text, so either one opens the map dialog on the target.
        GameEngineController.onEvent(EventType.OPEN_MAP_OF_DIALOG, new BundleUtil().id(targetCountryId).get());
    }

    @Override
    public void manageLayout(LinearLayout messageView, MessagesAdapter adapter) {
        Context context = GameEngineController.getContext();

        final HelpWarMessage message = this;
        MessagesRepository messagesRepository = new MessagesRepository();

        OpenSansTextView diplomacyEventMessage = messageView.findViewById(R.id.diplomacyEventMessage);
        OpenSansTextView diplomacyEventResource = messageView.findViewById(R.id.diplomacyEventResource);
        ImageView cancelButton = messageView.findViewById(R.id.cancelButton);
        ImageView okButton = messageView.findViewById(R.id.okButton);

        // The target's display title is looked up by its id and then found again inside the
        // formatted string, so only that part becomes clickable.
        String targetCountryTitle = ResByName.stringById(targetCountryId);

        // LinkMovementMethod lets the clickable span respond to taps inside the text view.
        diplomacyEventMessage.setMovementMethod(new LinkMovementMethod());
        diplomacyEventMessage.setText(ClickableCountryOnMessage.createClickableCountry(context.getString(R.string.diplomacy_need_to_attack_country, targetCountryTitle), targetCountryTitle, this));

        // Moves the text wrapped past the first lines into the resource view
        diplomacyEventMessage.post(() -> {
            // Line counts are only valid after layout, which is why this runs in a posted
            // runnable; a single-line message leaves the resource view hidden.
            if (diplomacyEventMessage.getLineCount() > 1) {
                diplomacyEventResource.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) diplomacyEventResource.getLayoutParams();
                params.setMargins(0, 0, 0,0);
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                // The moved text sits outside the clickable span's view, so taps on the resource
                // view call click directly.
                diplomacyEventResource.setOnClickListener(view -> click());
                diplomacyEventResource.setLayoutParams(params);
                // With three lines, the third line moves to the resource view and the message
                // keeps lines one and two. With any other count above one, the second line moves
                // and the message is cut one character before that line starts, which drops the
                // character at the wrap point.
                if (diplomacyEventMessage.getLineCount() == 3) {
                    diplomacyEventResource.setText(diplomacyEventMessage.getText().subSequence(diplomacyEventMessage.getLayout().getLineStart(2), diplomacyEventMessage.getLayout().getLineEnd(2)));
                    diplomacyEventMessage.setText(diplomacyEventMessage.getText().subSequence(0, diplomacyEventMessage.getLayout().getLineEnd(1)));
                } else {
                    diplomacyEventResource.setText(diplomacyEventMessage.getText().subSequence(diplomacyEventMessage.getLayout().getLineStart(1), diplomacyEventMessage.getLayout().getLineEnd(1)));
                    diplomacyEventMessage.setText(diplomacyEventMessage.getText().subSequence(0, diplomacyEventMessage.getLayout().getLineStart(1) - 1));
                }
            }
        });
        // This runs before the posted runnable, so the resource view starts hidden and only
        // reappears if the text wraps.
        diplomacyEventResource.setVisibility(View.GONE);

        if (decision == DecisionType.NONE) {
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(view -> {
                // The listener stays attached after a decision, so this guard stops a repeat tap
                // from taking three more points.
                if (decision != DecisionType.NONE) {
                    return;
                }
                decision = DecisionType.DISAGREED;
                KievanLog.user("HelpWarMessage -> rejected to attack " + targetCountryName + " proposal from " + countryName);
                Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
                if (country != null) {
                    // Refusing military help costs three relationship points, more than the one
                    // point for refusing gold or resources.
                    country.setRelationship(country.getRelationship() - 3);
                }
                messagesRepository.update(message);
                adapter.notifyMessageUpdated(message);
            });
            okButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // This listener does not change decision itself; it only opens the attack
                    // dialog for the target, passing this message's id, the asking country's id
                    // and -1.
                    if (decision != DecisionType.NONE) {
                        return;
                    }
                    ShowDialogs.attackCountry(targetCountryId, messageId, countryId, -1);
                }
            });
            return;
        }

        // A decided message shows the top divider plus the agreed or disagreed marker; any other
        // decision value shows neither.
        if (decision == DecisionType.AGREED) {
            messageView.findViewById(R.id.dividerTop).setVisibility(View.VISIBLE);
            messageView.findViewById(R.id.decisionAgreed).setVisibility(View.VISIBLE);
        } else if (decision == DecisionType.DISAGREED) {
            messageView.findViewById(R.id.dividerTop).setVisibility(View.VISIBLE);
            messageView.findViewById(R.id.decisionDisagreed).setVisibility(View.VISIBLE);
        }
    }

}
