/*
 * Shows the outcome of a failed sabotage. The dead saboteur count is shown whenever its view
 * exists. When cost is zero or more, the located saboteurs and the compensation are shown too; a
 * negative cost hides those rows.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.view.View;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

public class SaboteursFailedMessage extends Message {

    public void manageLayout(LinearLayout messageLayout, MessagesAdapter adapter) {
        OpenSansTextView countDeadSaboteurs = messageLayout.findViewById(R.id.deadSaboteurs);

        if (countDeadSaboteurs != null) {
            // Counts use French digit grouping, so 12345 shows with a space between 12 and 345. A
            // null dead count shows as 0, and views missing from the layout are skipped.
            countDeadSaboteurs.setText(NumberFormat.getNumberInstance(Locale.FRANCE).format(dead == null ? BigInteger.ZERO : dead));
        }

        // With a negative cost the cost containers, the influence label and the alive-saboteur
        // text, value and icon are all hidden; a cost of exactly zero still shows them.
        if (cost.compareTo(BigDecimal.ZERO) >= 0) {
            OpenSansTextView countLocatedSaboteurs = messageLayout.findViewById(R.id.aliveSaboteurs);

            if (countLocatedSaboteurs != null) {
                countLocatedSaboteurs.setText(NumberFormat.getNumberInstance(Locale.FRANCE).format(saved));
            }

            OpenSansTextView compensationValue = messageLayout.findViewById(R.id.compensation);
            if (compensationValue != null) {
                // The compensation drops any fraction of cost before it is formatted.
                compensationValue.setText(NumberHelp.get(cost.toBigInteger()));
            }
        } else {
            messageLayout.findViewById(R.id.containerCostText).setVisibility(View.GONE);
            messageLayout.findViewById(R.id.containerCostValue).setVisibility(View.GONE);
            messageLayout.findViewById(R.id.tvInfluence).setVisibility(View.GONE);

            messageLayout.findViewById(R.id.aliveSaboteursText).setVisibility(View.GONE);
            messageLayout.findViewById(R.id.aliveSaboteurs).setVisibility(View.GONE);
            messageLayout.findViewById(R.id.aliveIcon).setVisibility(View.GONE);
        }
    }
}
