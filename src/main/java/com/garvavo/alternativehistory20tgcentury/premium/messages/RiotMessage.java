/*
 * Fills a riot message row with its losses: it sets one shared icon size, then shows the budget,
 * population and rating values as negatives.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class RiotMessage extends Message {

    public void manageLayout(LinearLayout messageLayout, MessagesAdapter adapter) {
        // Icons are sized from the bottom of the phGems display metric divided by 1.5 and
        // truncated; for example, 90 gives 60 pixels. One LayoutParams object is shared by all
        // three icons.
        double gemsBottom = GameEngineController.getDisplayMetrics().getMetrics("phGems").bottom;
        int iconSize = BigDecimal.valueOf(gemsBottom / 1.5).intValue();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);

        ImageView populationIcon = messageLayout.findViewById(R.id.populationImage);
        ImageView budgetIcon = messageLayout.findViewById(R.id.budgetImage);
        ImageView ratingImage = messageLayout.findViewById(R.id.ratingImage);

        populationIcon.setLayoutParams(layoutParams);
        budgetIcon.setLayoutParams(layoutParams);
        ratingImage.setLayoutParams(layoutParams);

        OpenSansTextView population = messageLayout.findViewById(R.id.population);
        OpenSansTextView budget = messageLayout.findViewById(R.id.budget);
        OpenSansTextView rating = messageLayout.findViewById(R.id.rating);

        // The curent_locale string decides where the sign goes. For Arabic the minus is appended
        // after the NumberHelp text, and elsewhere it is put in front. Cost, dead and amount are
        // inherited message fields: dead is wrapped in a BigDecimal for NumberHelp, while amount
        // is printed as it is.
        String language = GameEngineController.getContext().getString(R.string.curent_locale);

        if (language.equals("ar")) {
            budget.setText(String.format("%s-", NumberHelp.get(cost)));
            population.setText(String.format("%s-", NumberHelp.get(new BigDecimal(dead))));
            rating.setText(String.format("%s-", amount));
        } else {
            budget.setText(String.format("-%s", NumberHelp.get(cost)));
            population.setText(String.format("-%s", NumberHelp.get(new BigDecimal(dead))));
            rating.setText(String.format("-%s", amount));
        }
    }
}
