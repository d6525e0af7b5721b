/*
 * Represents an offer to buy a quantity of a resource from another country at that country's
 * price. It draws the offer in the messages list with the resource name, amount, total price, icon
 * and an arrival date. The constructor fixes amount and total cost at creation, so the shown price
 * doesn't follow later rate changes. While the offer is undecided, the no button records a
 * refusal. The yes button charges the cost in gold through GemsInstantController; its callback
 * makes the buy deal, keeps the returned caravan id and saves the message, and updateDate later
 * uses that id to show when the goods arrive.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CaravanController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TradeOfferMessage extends Message {

    /**
     * Kept as a field so updateDate can rewrite the date after manageLayout has run; it is null
     * until then.
     */
    private OpenSansTextView resourceDate;

    private ImageView noButton;

    private ImageView yesButton;

    public TradeOfferMessage() {
    }

    /**
     * Total cost is the unit buy price times count, rounded to 2 places HALF_UP. For example, a
     * unit price of 1.235 for 3 units gives 3.705, stored as 3.71.
     */
    public TradeOfferMessage(Country country, BigDecimal count, String resourceType) {
        TradeRatesFactory tradeRatesFactory = new TradeRatesFactory();
        BigDecimal price = tradeRatesFactory.getCountryBuyPriceForType(country, resourceType)
                .multiply(count).setScale(2, RoundingMode.HALF_UP);

        this.category = MessageCategory.COMMON;
        this.type = MessageType.TRADE_OFFER;
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.decision = DecisionType.NONE;
        this.amount = count;
        this.cost = price;
        this.resType = resourceType;
    }

    @Override
    public void manageLayout(LinearLayout layout, final MessagesAdapter adapter) {
        // Both button handlers of this row share this one repository instance.
        final MessagesRepository repository = new MessagesRepository();
        OpenSansTextView resourceName = layout.findViewById(R.id.resourceName);
        OpenSansTextView resourceCount = layout.findViewById(R.id.resourceCount);
        OpenSansTextView resourcePrice = layout.findViewById(R.id.resourcePrice);
        ImageView resourceIcon = layout.findViewById(R.id.resourceIcon);
        resourceDate = layout.findViewById(R.id.resourceDate);

        resourceName.setText(StringsFactory.getProduction(resType));
        resourceCount.setText(NumberHelp.get(amount));
        resourcePrice.setText(NumberHelp.get(cost));
        resourceIcon.setImageResource(IconFactory.getResourceTrade(resType));

        // Fills the date right after resourceDate is bound, so the row shows a date on first draw.
        updateDate();

        // Buttons appear only while the offer is undecided; decided rows show the stored outcome
        // instead.
        if (decision == DecisionType.NONE) {
            noButton = layout.findViewById(R.id.cancelButton);
            noButton.setVisibility(View.VISIBLE);

            final TradeOfferMessage message = this;

            noButton.setOnClickListener(v -> {
                // Ignores taps after a decision, because the listener stays attached until the row
                // is redrawn.
                if (decision != DecisionType.NONE) return;

                decision = DecisionType.DISAGREED;
                KievanLog.user("TradeOfferMessage -> refused to buy " + amount + " of " + resType + " for " + cost + " from " + countryName);

                // The message is saved before the adapter refresh, so the redrawn row reads
                // DISAGREED.
                repository.update(message);

                adapter.notifyMessageUpdated(message);
            });

            yesButton = layout.findViewById(R.id.okButton);
            yesButton.setVisibility(View.VISIBLE);
            yesButton.setImageResource(R.drawable.bt_msg_ok);
            yesButton.setOnClickListener(v -> {
                if (decision != DecisionType.NONE) return;

                // The price is expressed as a single GOLD entry for the purchase.
                ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                resourceCostAdapter.addResource(OtherResourceType.GOLD, cost);

                // Every step that commits the deal runs inside the callback. If
                // GemsInstantController never calls it, the offer stays undecided and can be tried
                // again.
                GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> {
                    decision = DecisionType.AGREED;
                    KievanLog.user("TradeOfferMessage -> agreed to buy " + amount + " of " + resType + " for " + cost + " from " + countryName);
                    // The caravan id returned by makeBuyDeal is stored on the message so
                    // updateDate can later find the caravan and its days left.
                    caravanId = GameEngineController.getInstance().getTradeController().makeBuyDeal(countryId, resType, amount, cost);

                    repository.update(message);

                    adapter.notifyMessageUpdated(message);
                });
            });
        } else if (decision == DecisionType.AGREED) {
            layout.findViewById(R.id.dividerTop).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.decisionAgreed).setVisibility(View.VISIBLE);
        } else if (decision == DecisionType.DISAGREED) {
            layout.findViewById(R.id.dividerTop).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.decisionDisagreed).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the date text from the decision. Undecided offers estimate arrival from the distance
     * to the country, and agreed ones use the live caravan's days left. Refused offers, and agreed
     * ones whose caravan is no longer found, keep " - ".
     */
    public void updateDate() {
        // Returns early when no layout has been bound yet.
        if (resourceDate == null) return;

        CaravanController caravanController = CaravanController.getInstance();
        String date = " - ";

        if (decision.equals(DecisionType.NONE)) {
            date = caravanController.getArrivalDate(CountryDistances.getDistancePlayer(countryId, 1d / 3d));
        } else if (decision.equals(DecisionType.AGREED) && caravanController.getCaravanById(caravanId) != null) {
            // Reached only when the caravan lookup found one, so getDaysLeft has an object to
            // read.
            date = caravanController.getArrivalDate(caravanController.getCaravanById(caravanId).getDaysLeft());
        }

        resourceDate.setText(date);
    }
}
