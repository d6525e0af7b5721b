/*
 * Represents another country's proposal of a trade agreement and draws it in the messages list.
 * The constructor records the current game date, the proposing country and an undecided state.
 * While no decision is recorded, manageLayout wires accept and reject buttons. Each button changes
 * the decision, saves the message through MessagesRepository and asks the adapter to redraw the
 * row. Accepting succeeds only when the player's embassy in that country is finished; success
 * writes the agreement to the diplomacy record, may grant an achievement and reports mission
 * progress. The country name in the text becomes a link with this message as its handler, and
 * click() opens that country's map dialog.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.content.Context;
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
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class TradeAgreementMessage extends Message implements ClickCountryMessage {

    public TradeAgreementMessage() {
    }

    /**
     * Builds a fresh, undecided proposal from the given country by copying its id and name and
     * stamping the current calendar date; country must not be null.
     */
    public TradeAgreementMessage(Country country) {
        this.category = MessageCategory.COMMON;
        this.type = MessageType.TRADE_AGREEMENT;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.decision = DecisionType.NONE;
    }

    @Override
    public void click() {
        // Sends OPEN_MAP_OF_DIALOG with a bundle that carries only countryId, so whatever handles
        // the event must find the country by that id.
        GameEngineController.onEvent(EventType.OPEN_MAP_OF_DIALOG, new BundleUtil()
                .id(countryId).get());
    }

    @Override
    public void manageLayout(LinearLayout layout, final MessagesAdapter adapter) {
        Context context = GameEngineController.getContext();
        final OpenSansTextView eventMessage = layout.findViewById(R.id.diplomacyEventMessage);
        OpenSansTextView eventResource = layout.findViewById(R.id.diplomacyEventResource);
        final ImageView cancelButton = layout.findViewById(R.id.cancelButton);
        final ImageView okButton = layout.findViewById(R.id.okButton);

        // LinkMovementMethod is needed so that taps on the clickable country span built below
        // reach it; without it the span would show but not react.
        eventMessage.setMovementMethod(new LinkMovementMethod());
        // The same name lookup by countryId feeds both the template and the span builder, so the
        // span text matches what was inserted into the message.
        String formattedMessage = context.getString(R.string.diplomacy_event_dialog_title_trade_agreement, ResByName.stringById(countryId));
        CharSequence clickableMessage = ClickableCountryOnMessage.createClickableCountry(formattedMessage, ResByName.stringById(countryId), this);
        eventMessage.setText(clickableMessage);

        // The resource line may be absent from the inflated layout, hence the null check; this
        // message never shows a resource.
        if (eventResource != null) {
            eventResource.setVisibility(View.GONE);
        }

        // Buttons appear only while the proposal is undecided; a decided row shows just its
        // outcome marker, so a stored choice can't be changed here.
        if (decision == DecisionType.NONE) {
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            okButton.setImageResource(R.drawable.bt_msg_deal);

            final TradeAgreementMessage message = this;

            cancelButton.setOnClickListener(v -> {
                // Ignores taps after a decision, because the listener stays attached until the row
                // is redrawn.
                if (decision != DecisionType.NONE) return;

                decision = DecisionType.DISAGREED;
                KievanLog.user("TradeAgreementMessage -> rejected trade agreement proposal with " + countryName);

                // The message is saved before the adapter is notified, so the redrawn row reads
                // DISAGREED and drops the buttons.
                new MessagesRepository().update(message);

                adapter.notifyMessageUpdated(message);
            });

            okButton.setOnClickListener(v -> {
                if (decision != DecisionType.NONE) return;

                // The decision is set before the embassy check and put back to NONE if the check
                // fails. A failed attempt therefore leaves the proposal open and saves nothing.
                decision = DecisionType.AGREED;
                KievanLog.user("TradeAgreementMessage -> accepted trade agreement with " + countryName);

                DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);

                // A trade agreement needs a finished embassy
                if (diplomacyAssets.getHasEmbassy() == 0 || (diplomacyAssets.getHasEmbassy() == 1 && diplomacyAssets.getEmbassyBuildDays() > 0)) {
                    // Reached when there is no embassy, or one is still being built (for example
                    // hasEmbassy 1 with 4 build days left). The message is not saved, so both
                    // buttons stay usable.
                    ShowDialogs.firstBuildEmbassy(countryId);
                    decision = DecisionType.NONE;
                } else {
                    // Any other embassy state, such as hasEmbassy 1 with 0 days left, signs the
                    // agreement and saves the updated diplomacy record.
                    diplomacyAssets.setHasTradeAgreement(1);

                    new DiplomacyRepository().update(diplomacyAssets);

                    AchievementController achievementController = GameEngineController.getInstance().getAchievementController();

                    // Merchant is applied only while its local counter is 0, so later agreements
                    // don't apply it again.
                    if (achievementController.getLocalAchievements().getMerchant() == 0) {
                        achievementController.applyAchievement(AchievementType.MERCHANT);
                    }

                    // Reports one STANDARD_TRADE_AGREEMENT toward mission progress, keyed by the
                    // enum's own string.
                    MissionsController.getInstance().checkMissionForCompletion(MissionType.STANDARD_TRADE_AGREEMENT, MissionType.STANDARD_TRADE_AGREEMENT.toString(), 1);

                    // The message is saved and the row redrawn only on this success path.
                    new MessagesRepository().update(message);

                    adapter.notifyMessageUpdated(message);
                }
            });

        } else if (decision == DecisionType.AGREED) {
            // A decided row shows the divider and the matching outcome marker in place of buttons.
            layout.findViewById(R.id.dividerTop).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.decisionAgreed).setVisibility(View.VISIBLE);
        } else if (decision == DecisionType.DISAGREED) {
            layout.findViewById(R.id.dividerTop).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.decisionDisagreed).setVisibility(View.VISIBLE);
        }
    }
}
