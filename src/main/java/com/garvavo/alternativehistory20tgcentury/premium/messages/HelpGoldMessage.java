/*
 * Models a diplomatic request in which another country asks the player for an amount of gold, and
 * shows and resolves it in the messages list. The constructor stores the asking country and the
 * amount with decision NONE. manageLayout then either wires accept and reject buttons or, once the
 * message is decided, shows the outcome marker. Rejecting lowers relationship by one. Accepting
 * goes through GemsInstantController, and its callback raises relationship, hands over the gold
 * and records achievement and mission progress. Both paths save the message through
 * MessagesRepository and tell the adapter to redraw it, and onDestroy costs one relationship point
 * if the request was never answered.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class HelpGoldMessage extends Message {

    public HelpGoldMessage() { }

    /**
     * Dates the message with the game calendar's current date, not device time, and starts it
     * undecided so manageLayout offers the buttons.
     */
    public HelpGoldMessage(Country country, BigDecimal amount) {
        this.category = MessageCategory.COMMON;
        this.type = MessageType.HELP_GOLD;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.decision = DecisionType.NONE;
        this.amount = amount;
    }

    @Override
    public void manageLayout(LinearLayout messageView, MessagesAdapter adapter) {
        final HelpGoldMessage message = this;
        MessagesRepository messagesRepository = new MessagesRepository();

        ImageView cancelButton = messageView.findViewById(R.id.cancelButton);
        ImageView okButton = messageView.findViewById(R.id.okButton);
        OpenSansTextView currencyHelpText = messageView.findViewById(R.id.diplomacyEventResource);
        // The amount is shown before the decision branch, so decided messages still display what
        // was asked.
        NumberHelp.set(currencyHelpText, amount);

        // An undecided message gets live buttons and returns early; the divider and outcome
        // markers below are only for decided messages.
        if (decision == DecisionType.NONE) {
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            okButton.setImageResource(R.drawable.bt_msg_gold);
            cancelButton.setOnClickListener(view -> {
                // The listener stays on the button after the decision is made, so this guard keeps
                // a second tap from taking the relationship point twice.
                if (decision != DecisionType.NONE) {
                    return;
                }
                decision = DecisionType.DISAGREED;
                // The country is looked up by id at click time; if it is missing, the refusal is
                // still recorded and saved.
                Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
                if (country != null) {
                    country.setRelationship(country.getRelationship() - 1);
                }
                messagesRepository.update(message);
                adapter.notifyMessageUpdated(message);
            });
            okButton.setOnClickListener(view -> {
                if (decision != DecisionType.NONE) {
                    return;
                }
                // The player pays a one-entry cost holding the requested gold. The decision only
                // changes inside the callback handed to buyResourceOnGems, so the message stays
                // undecided until that callback runs.
                ResourceCostAdapter cost = new ResourceCostAdapter(1);
                cost.addResource(OtherResourceType.GOLD, amount);
                GemsInstantController.getInstance().buyResourceOnGems(cost, () -> {
                    decision = DecisionType.AGREED;
                    Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
                    if (country != null) {
                        KievanLog.user("HelpGoldMessage -> accepted to donate " + amount + " gold to " + country.getName());
                        // Relationship rises by one point per 250 gold, rounded half up to a whole
                        // number. For example, 1000 gold gives 4, 375 gives 2 because 1.5 rounds
                        // up, and 100 gives 0, which the clamp below raises to the minimum of 1.
                        BigDecimal relationFactor = amount.divide(new BigDecimal(250), 0, BigDecimal.ROUND_HALF_UP);
                        if (relationFactor.compareTo(BigDecimal.ONE) < 0) {
                            relationFactor = BigDecimal.ONE;
                        }
                        country.setRelationship(country.getRelationship() + relationFactor.intValue());
                        // The donated gold is added to the receiving country's own stock.
                        country.addResourcesByType(OtherResourceType.GOLD, amount);
                        DatabaseHelper.update(country.getUpdateRelationshipString());
                        AchievementController achievementController = AchievementController.getInstance();
                        // The help achievement is applied only while its local count is still
                        // zero, so only the first accepted request triggers it.
                        if (achievementController.getLocalAchievements().getHelp() == 0) {
                            achievementController.applyAchievement(AchievementType.HELP);
                        }
                        // Each accepted request reports one unit of progress toward HELP_COUNTRY
                        // missions.
                        MissionsController.getInstance().checkMissionForCompletion(MissionType.HELP_COUNTRY,
                                MissionType.HELP_COUNTRY.toString(),
                                1);
                    }
                    // The message is saved and redrawn even when the country lookup failed, so it
                    // still reads as agreed.
                    messagesRepository.update(message);
                    adapter.notifyMessageUpdated(message);
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).
                            mes(R.string.diplomacy_confirmation_dialog_message_help_sent).get());
                });
            });
            return;
        }

        if (decision == DecisionType.AGREED) {
            messageView.findViewById(R.id.dividerTop).setVisibility(View.VISIBLE);
            messageView.findViewById(R.id.decisionAgreed).setVisibility(View.VISIBLE);
        } else if (decision == DecisionType.DISAGREED) {
            messageView.findViewById(R.id.dividerTop).setVisibility(View.VISIBLE);
            messageView.findViewById(R.id.decisionDisagreed).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing an unanswered request counts as a silent refusal and costs one relationship
        // point; answered messages cost nothing more here.
        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        if (country != null && decision == DecisionType.NONE) {
            country.setRelationship(country.getRelationship() - 1);
        }
    }

}
