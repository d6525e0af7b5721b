/*
 * Fills the dead and saved spy counts into views that already exist in the given layout, using
 * French-locale number grouping. Each view is skipped if the layout lacks it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

public class SpiesFailedMessage extends Message {
    @Override
    public void manageLayout(LinearLayout layout, MessagesAdapter adapter) {
        OpenSansTextView view = layout.findViewById(R.id.deadSpies);
        if (view != null) {
            // A null dead count is shown as 0.
            view.setText(NumberFormat.getNumberInstance(Locale.FRANCE).format(dead == null ? BigInteger.ZERO : dead));
        }

        view = layout.findViewById(R.id.aliveSpies);
        if (view != null) {
            view.setText(NumberFormat.getNumberInstance(Locale.FRANCE).format(saved));
        }
    }
}
