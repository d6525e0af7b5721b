/*
 * Builds a common-category message about a colonization result, and on success it may also award
 * gems. The constructor rolls the bonus and credits it to PlayerCountry at once, storing the
 * amount in cost. manageLayout only displays that stored amount and grants nothing more, so
 * rebinding a row never pays twice.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.view.View;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ColonizationResultMessage extends Message {

    public ColonizationResultMessage() {
    }

    /**
     * The caller chooses the message type, so one class covers both success and failure results.
     */
    public ColonizationResultMessage(MessageType type, int countryId) {
        this.category = MessageCategory.COMMON;
        this.type = type;
        // The bonus applies only on success and when a roll from randomBetween(0, 100) is below
        // 50. The amount comes from randomBetween(20, 50) and is scaled to a whole number, for
        // example 37, then added to the player's GEMS right away.
        if (type == MessageType.COLONIZATION_SUCCESS && RandomHelper.randomBetween(0, 100) < 50) {
            cost = BigDecimal.valueOf(RandomHelper.randomBetween(20, 50));
            cost = cost.setScale(0, RoundingMode.HALF_EVEN);
            PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, cost);
        } else {
            // Failures and missed rolls store zero, which manageLayout treats as no bonus.
            cost = BigDecimal.ZERO;
        }
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = countryId;
        // countryId comes from the caller, but countryName is always the player's own name.
        this.countryName = PlayerCountry.getInstance().getName();
    }

    @Override
    public void manageLayout(LinearLayout view, final MessagesAdapter adapter) {
        NewsTextView countGems = view.findViewById(R.id.countGems);
        // The gems line is hidden when there is no bonus (null or zero cost) or the layout has no
        // countGems view; the inner null check keeps setVisibility off a missing view.
        if (cost == null || countGems == null || cost.compareTo(BigDecimal.ZERO) == 0) {
            if (countGems != null) {
                countGems.setVisibility(View.GONE);
            }
        } else {
            countGems.setVisibility(View.VISIBLE);
            // For cost 37 the text is the localized gems_finds label, then ": 37", then an inline
            // gems image tag.
            countGems.setText(String.format("%s: %s [img src=ic_resources_gems/]", GameEngineController.getContext().getString(R.string.gems_finds), NumberHelp.get(cost)));
        }
    }
}
