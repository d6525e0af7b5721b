/*
 * Renders a disaster message as three lines (deceased, injured, and liquidation cost). Each line
 * has its number in normal weight, the surrounding text in bold, and an icon at the end. It also
 * wires a pay button that charges the cost as gold through GemsInstantController, raises the
 * player's rating, marks the message AGREED and saves it through MessagesRepository. Order
 * matters: the parent is cleared and re-inflated before any findViewById call, and the stored
 * decision decides whether the button is shown when the layout is rebuilt.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;

public class MessageDisaster extends Message {

    @Override
    public void manageLayout(LinearLayout parent, MessagesAdapter adapter) {
        super.manageLayout(parent, adapter);
        final Context context = GameEngineController.getContext();
        // Clearing before inflating keeps a reused parent from stacking a second disaster layout.
        // It also makes the lookups below find the freshly inflated views.
        parent.removeAllViews();
        LayoutInflater.from(GameEngineController.getContext()).inflate(R.layout.message_disaster, parent, true);

        // The zero defaults are written back into the fields, not just used locally, so a later
        // getUpdateString stores "0" instead of an empty string for dead and saved. cost gets no
        // such default and must already be set.
        if (dead == null) {
            dead = BigInteger.valueOf(0);
        }

        if (saved == null) {
            saved = BigInteger.valueOf(0);
        }

        // longValue keeps only the low 64 bits of a BigInteger or BigDecimal, so a value beyond
        // the long range would display as a different number. A fractional cost is shown
        // truncated.
        SpannableStringBuilder deceased = new SpannableStringBuilder(context.getString(R.string.number_deceased, NumberHelp.get(BigDecimal.valueOf(dead.longValue()))));
        SpannableStringBuilder injured = new SpannableStringBuilder(context.getString(R.string.number_injured, NumberHelp.get(BigDecimal.valueOf(saved.longValue()))));
        SpannableStringBuilder liquidationMessage = new SpannableStringBuilder(context.getString(R.string.liquidation_costs, NumberHelp.get(BigDecimal.valueOf(cost.longValue()))));

        ImageSpan skullImage = new ImageSpan(GameEngineController.getContext(), R.drawable.ic_skull, ImageSpan.ALIGN_BASELINE);
        ImageSpan smallPopulationImage = new ImageSpan(GameEngineController.getContext(), R.drawable.ic_small_population, ImageSpan.ALIGN_BASELINE);
        ImageSpan moneyImage = new ImageSpan(GameEngineController.getContext(), R.drawable.ic_money, ImageSpan.ALIGN_BASELINE);

        StyleSpan boldNone = new StyleSpan(Typeface.NORMAL);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        // Each position is the first occurrence of the formatted number inside the localized
        // sentence. If the number cannot be found, indexOf returns -1 and the setSpan calls below
        // throw IndexOutOfBoundsException. If the same digits also appear earlier in the template
        // text, the wrong part is styled.
        int injuredNumberPosition = injured.toString().indexOf(NumberHelp.get(BigDecimal.valueOf(saved.longValue())));
        int deceasedNumberPosition = deceased.toString().indexOf(NumberHelp.get(BigDecimal.valueOf(dead.longValue())));
        int liquidationNumberPosition = liquidationMessage.toString().indexOf(NumberHelp.get(BigDecimal.valueOf(cost.longValue())));
        // The trailing bold span is only added when text follows the number, because an empty
        // range is skipped.
        injured.setSpan(boldSpan, 0, injuredNumberPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The normal-weight span covers just the number, between the bold prefix and the optional
        // bold suffix. For example, in a 19-character line with a 4-character number at index 8,
        // bold covers 0–8, normal covers 8–12, and bold covers 12–19.
        injured.setSpan(boldNone, injuredNumberPosition, injuredNumberPosition + NumberHelp.get(BigDecimal.valueOf(saved.longValue())).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (injuredNumberPosition + NumberHelp.get(BigDecimal.valueOf(saved.longValue())).length() < injured.length()) {
            injured.setSpan(boldSpan, injuredNumberPosition + NumberHelp.get(BigDecimal.valueOf(saved.longValue())).length(), injured.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Appends a space and a placeholder character, then the image span replaces that last
        // character with the population icon. The bold spans are already set with exclusive ends
        // at the old length, so the appended text does not turn bold.
        injured.append(" $");
        injured.setSpan(smallPopulationImage, injured.length() - 1, injured.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        OpenSansTextView injuredText = parent.findViewById(R.id.disaster_injured);
        injuredText.setText(injured, TextView.BufferType.SPANNABLE);

        // Same three-part styling as the injured line, applied to the dead count and followed by
        // the skull icon.
        deceased.setSpan(boldSpan, 0, deceasedNumberPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        deceased.setSpan(boldNone, deceasedNumberPosition, deceasedNumberPosition + NumberHelp.get(BigDecimal.valueOf(dead.longValue())).length(), 0);
        if (deceasedNumberPosition + NumberHelp.get(BigDecimal.valueOf(dead.longValue())).length() < deceased.length()) {
            deceased.setSpan(boldSpan, deceasedNumberPosition + NumberHelp.get(BigDecimal.valueOf(dead.longValue())).length(), deceased.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        deceased.append(" $");
        deceased.setSpan(skullImage, deceased.length() - 1, deceased.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        OpenSansTextView deceasedText = parent.findViewById(R.id.disaster_dead);
        deceasedText.setText(deceased, TextView.BufferType.SPANNABLE);

        // Same styling again for the cost line, with the money icon appended after it.
        liquidationMessage.setSpan(boldSpan, 0, liquidationNumberPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        liquidationMessage.setSpan(boldNone, liquidationNumberPosition, liquidationNumberPosition + NumberHelp.get(BigDecimal.valueOf(cost.longValue())).length(), 0);
        if (liquidationNumberPosition + NumberHelp.get(BigDecimal.valueOf(cost.longValue())).length() < liquidationMessage.length()) {
            liquidationMessage.setSpan(boldSpan, liquidationNumberPosition + NumberHelp.get(BigDecimal.valueOf(cost.longValue())).length(), liquidationMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        liquidationMessage.append(" $");
        liquidationMessage.setSpan(moneyImage, liquidationMessage.length() - 1, liquidationMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        OpenSansTextView price = parent.findViewById(R.id.disaster_price);
        price.setText(liquidationMessage, TextView.BufferType.SPANNABLE);

        Button button = parent.findViewById(R.id.disaster_pay_button);

        // A message already paid keeps its button hidden on every rebuild, because the AGREED
        // decision set in the click callback is what this check reads.
        if (decision == DecisionType.AGREED) {
            button.setVisibility(View.GONE);
        }

        button.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Wraps the disaster cost as a single gold entry, which is the form
                // buyResourceOnGems takes for the purchase.
                ResourceCostAdapter cost = new ResourceCostAdapter(1);
                cost.addResource(OtherResourceType.GOLD, MessageDisaster.this.cost);

                GemsInstantController.getInstance().buyResourceOnGems(cost, () -> {
                    // The rating gain scales with the cost: for example, a cost of 25000 adds
                    // 25000 / 5000 = 5.0 to the current rating.
                    PlayerCountry.getInstance().getMainResources().setRating(
                            PlayerCountry.getInstance().getMainResources().getRating() + MessageDisaster.this.cost.doubleValue() / 5000);

                    // Hiding the button inside the callback stops the same message from being paid
                    // twice while this view is still on screen.
                    button.setVisibility(View.GONE);

                    // The decision is set before the repository update so the saved row carries
                    // AGREED, and the next call to manageLayout hides the button.
                    MessageDisaster.this.decision = DecisionType.AGREED;
                    new MessagesRepository().update(
                            MessageDisaster.this
                    );
                });
            }
        });
    }
}
