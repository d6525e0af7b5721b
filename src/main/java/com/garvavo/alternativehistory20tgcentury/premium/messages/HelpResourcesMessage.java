/*
 * Models a request from another country for an amount of one named resource type, and shows and
 * resolves it in the messages list. It follows the same flow as the gold request. The constructor
 * stores the country, resource type and amount with decision NONE, manageLayout wires accept and
 * reject buttons or shows the outcome marker, and onDestroy costs one relationship point if the
 * request was never answered. Two things differ: the icon comes from the stored resource type, and
 * the relationship gain is based on the gold value of the resources, priced through
 * TradeRatesFactory. After acceptance it also refreshes the additional toolbar when the current
 * context is a BaseActivity.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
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
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class HelpResourcesMessage extends Message {

    public HelpResourcesMessage() { }

    /**
     * resType is the resource key used throughout: for the icon, the cost, the trade price and the
     * transfer to the country.
     */
    public HelpResourcesMessage(Country country, String resType, BigDecimal amount) {
        this.category = MessageCategory.COMMON;
        this.type = MessageType.HELP_RESOURCES;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.decision = DecisionType.NONE;
        this.amount = amount;
        this.resType = resType;
    }

    @Override
    public void manageLayout(LinearLayout messageView, MessagesAdapter adapter) {
        final HelpResourcesMessage message = this;
        // localResType only feeds the icon; the click handlers read the resType field at the time
        // they run.
        final String localResType = resType;
        MessagesRepository messagesRepository = new MessagesRepository();

        ImageView resourceIcon = messageView.findViewById(R.id.ivResourceIcon);
        ImageView cancelButton = messageView.findViewById(R.id.cancelButton);
        ImageView okButton = messageView.findViewById(R.id.okButton);

        // The icon and amount are set before the decision branch, so they show in every state.
        resourceIcon.setImageResource(IconFactory.getResourceTrade(localResType));

        OpenSansTextView currencyHelpText = messageView.findViewById(R.id.diplomacyEventResource);
        NumberHelp.set(currencyHelpText, amount);

        if (decision == DecisionType.NONE) {
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            okButton.setImageResource(R.drawable.bt_msg_gold);
            cancelButton.setOnClickListener(view -> {
                // The listener stays attached once a decision exists, so this check stops repeated
                // taps from stacking relationship penalties.
                if (decision != DecisionType.NONE) {
                    return;
                }
                decision = DecisionType.DISAGREED;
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
                // The player is charged the requested amount of the requested resource type. The
                // decision and rewards only change inside the callback given to buyResourceOnGems.
                ResourceCostAdapter cost = new ResourceCostAdapter(1);
                cost.addResource(resType, amount);
                GemsInstantController.getInstance().buyResourceOnGems(cost, () -> {
                    decision = DecisionType.AGREED;
                    Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
                    if (country != null) {
                        // The resources are first priced in gold at the buy rate, then converted
                        // at one point per 250 gold, rounded half up. For example, 100 units at a
                        // buy price of 5 make 500 gold and a gain of 2, while 10 units at 5 make
                        // 50 gold, which rounds to 0 and is then raised to the minimum of 1.
                        BigDecimal gold = new TradeRatesFactory().getBuyPriceForType(resType).multiply(amount);
                        BigDecimal relationFactor = gold.divide(new BigDecimal(250), 0, BigDecimal.ROUND_HALF_UP);
                        if (relationFactor.compareTo(BigDecimal.ONE) < 0) {
                            relationFactor = BigDecimal.ONE;
                        }
                        country.setRelationship(country.getRelationship() + relationFactor.intValue());
                        // The same amount of the same resource type is credited to the receiving
                        // country.
                        country.addResourcesByType(resType, amount);
                        DatabaseHelper.update(country.getUpdateRelationshipString());
                        AchievementController achievementController = AchievementController.getInstance();
                        // The achievement is applied only while the local help count is zero, so
                        // only the first accepted help earns it.
                        if (achievementController.getLocalAchievements().getHelp() == 0) {
                            achievementController.applyAchievement(AchievementType.HELP);
                        }
                        MissionsController.getInstance().checkMissionForCompletion(MissionType.HELP_COUNTRY,
                                MissionType.HELP_COUNTRY.toString(),
                                1);
                    }
                    // The message is saved and redrawn even if the country lookup failed, so it
                    // still shows as agreed.
                    messagesRepository.update(message);
                    adapter.notifyMessageUpdated(message);
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).
                            mes(R.string.diplomacy_confirmation_dialog_message_help_sent).get());
                    // The toolbar refresh only happens when the game engine's context is a
                    // BaseActivity; any other context skips it.
                    if (GameEngineController.getContext() instanceof BaseActivity) {
                        BaseActivity context = (BaseActivity) GameEngineController.getContext();
                        context.updateSelectedAdditionalToolbar();
                    }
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
        // An unanswered request that is destroyed counts as a refusal and costs one relationship
        // point.
        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        if (country != null && decision == DecisionType.NONE) {
            country.setRelationship(country.getRelationship() - 1);
        }
    }

}
