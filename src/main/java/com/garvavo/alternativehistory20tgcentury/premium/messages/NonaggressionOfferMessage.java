/*
 * Represents a military message in which another country offers a nonaggression (peace) treaty,
 * and draws it in the message list with accept and reject buttons. The constructor stamps the
 * current game date and stores the offered treaty length in days in amount. manageLayout reads
 * that length back to build the text and, on acceptance, to set the treaty term on the diplomacy
 * asset. The decision starts at NONE. Each button handler moves it to AGREED or DISAGREED once,
 * persists the message through MessagesRepository and then notifies the adapter so the row is
 * redrawn in its decided form.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ClickCountryMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DiplomacyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ClickableCountryOnMessage;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ShowDialogs;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;

import java.math.BigDecimal;

public class NonaggressionOfferMessage extends Message implements ClickCountryMessage {

    public NonaggressionOfferMessage() {
        super();
    }

    /**
     * The proposal length is kept as a BigDecimal in amount; for example, an offer of 30 days
     * becomes amount 30 and later shows and applies as a 30-day term.
     */
    public NonaggressionOfferMessage(Country country, int peaceTreatyProposalDays) {
        this.category = MessageCategory.MILITARY;
        this.type = MessageType.NONAGGRESSION_OFFER;
        this.date = (CalendarController.getInstance().getCurrentDate().getTime());
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.decision = DecisionType.NONE;
        this.amount = new BigDecimal(peaceTreatyProposalDays);
    }

    /**
     * Used as the click target of the country name span; it raises an OPEN_MAP_OF_DIALOG event
     * whose bundle carries only this message's country id.
     */
    public void click() {
        GameEngineController.onEvent(EventType.OPEN_MAP_OF_DIALOG, new BundleUtil().id(countryId).get());
    }

    public void manageLayout(LinearLayout messageLayout, final MessagesAdapter adapter) {
        // intValue drops any fraction, and this one value feeds both the displayed text and the
        // term stored on acceptance.
        int peaceTreatyTerm = amount.intValue();

        NewsTextView message = messageLayout.findViewById(R.id.diplomacyEventMessage);
        ImageView cancel = messageLayout.findViewById(R.id.cancelButton);
        ImageView accept = messageLayout.findViewById(R.id.okButton);

        // A country missing from the countries controller can no longer be dealt with. An
        // undecided offer from it is marked obsolete and saved so the flag persists, then its row
        // is cleared and redrawn with the obsolete layout. Offers already decided keep their
        // normal display.
        boolean isCountryExists = GameEngineController.getInstance().getCountriesController().getCountryById(countryId) != null;
        if (!isCountryExists && decision.equals(DecisionType.NONE)) {
            obsolete = true;
            new MessagesRepository().update(this);
            messageLayout.removeAllViews();
            manageObsoleteLayout(messageLayout);
            return;
        }
        // LinkMovementMethod lets the clickable country span receive touches. The text is the
        // treaty title with the country name and term, followed by a timer image tag, and this
        // message is passed as the click target.
        message.setMovementMethod(new LinkMovementMethod());
        message.setText(ClickableCountryOnMessage.createClickableCountry(String.format("%s[img src=ic_timer/]",
                        GameEngineController.getString(R.string.diplomacy_event_dialog_title_peace_treaty,
                                ResByName.stringById(countryId), peaceTreatyTerm)),
                ResByName.stringById(countryId), this));

        if (decision == DecisionType.NONE) {
            cancel.setVisibility(View.VISIBLE);
            accept.setVisibility(View.VISIBLE);
            accept.setImageResource(R.drawable.bt_msg_deal);
            final NonaggressionOfferMessage message1 = this;

            // Both listeners return early once a decision exists, so repeated taps cannot decide
            // twice or persist again.
            cancel.setOnClickListener(view -> {
                if (decision != DecisionType.NONE) {
                    return;
                }
                decision = DecisionType.DISAGREED;
                KievanLog.user("NonaggressionOfferMessage -> rejected peace treaty proposal with " + countryName);

                new MessagesRepository().update(message1); // update and notify only after we finished handling the event

                adapter.notifyMessageUpdated(message1);
            });

            accept.setOnClickListener(view -> {
                if (decision != DecisionType.NONE) {
                    return;
                }
                decision = DecisionType.AGREED;
                KievanLog.user("NonaggressionOfferMessage -> accepted peace treaty with " + countryName);

                DiplomacyAssets asset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                // Acceptance needs a finished embassy. With none (0), or with one still being
                // built (1 with build days left), the player is sent to the build-embassy dialog
                // and the decision is reset to NONE. Nothing is saved, so the offer stays open.
                if (asset.getHasEmbassy() == 0 || (asset.getHasEmbassy() == 1 && asset.getEmbassyBuildDays() > 0)) {
                    ShowDialogs.firstBuildEmbassy(countryId);
                    decision = DecisionType.NONE;
                } else {
                    // The accepted term is written to the diplomacy asset and persisted before the
                    // achievement and mission checks run.
                    asset.setPeaceTreatyTerm(peaceTreatyTerm);
                    new DiplomacyRepository().update(asset);

                    AchievementController controller = GameEngineController.getInstance().getAchievementController();
                    // The nonaggression achievement is applied only while its local counter is
                    // still zero, that is, on the first accepted treaty.
                    if (controller.getLocalAchievements().getNonagression() == 0) {
                        controller.applyAchievement(AchievementType.NONAGRESSION);
                    }
                    // Progress of one is reported toward the standard nonaggression mission.
                    MissionsController.getInstance()
                            .checkMissionForCompletion(MissionType.STANDARD_NONAGRESSION,
                                    MissionType.STANDARD_NONAGRESSION.toString(), 1);

                    new MessagesRepository().update(message1); // update and notify only after we finished handling the event

                    adapter.notifyMessageUpdated(message1);
                }
            });

        } else {
            // Decided rows show the top divider plus the agreed or disagreed marker; any other
            // decision value shows neither.
            if (decision == DecisionType.AGREED) {
                messageLayout.findViewById(R.id.dividerTop).setVisibility(View.VISIBLE);
                messageLayout.findViewById(R.id.decisionAgreed).setVisibility(View.VISIBLE);
            } else if (decision == DecisionType.DISAGREED) {
                messageLayout.findViewById(R.id.dividerTop).setVisibility(View.VISIBLE);
                messageLayout.findViewById(R.id.decisionDisagreed).setVisibility(View.VISIBLE);
            }
        }
    }
}
