/*
 * Draws an epidemic message in one of two forms, chosen by whether anyone was saved, from the
 * inherited dead and saved counts.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

public class EpidemyMessage extends Message {

    @Override
    public void manageLayout(LinearLayout view, final MessagesAdapter adapter) {
        // When saved is null or zero, only a sentence with the death toll is shown; a null dead is
        // first set to zero so the sentence reads 0.
        if (saved == null || saved.compareTo(BigInteger.ZERO) == 0) {
            if (dead == null) {
                dead = BigInteger.ZERO;
            }
            OpenSansTextView infoMessage = view.findViewById(R.id.infoMessage);
            String mes = GameEngineController.getContext().getString(R.string.epidemy_dead, String.valueOf(dead));
            infoMessage.setText(mes);
        } else {
            OpenSansTextView deadNumber = view.findViewById(R.id.deadNumber);
            // French locale formatting groups digits with space-like separators, so 1234567
            // becomes "1 234 567"; a null dead is shown as 0.
            deadNumber.setText(NumberFormat.getNumberInstance(Locale.FRANCE).format(dead == null ? BigInteger.ZERO : dead));
            OpenSansTextView aliveNumber = view.findViewById(R.id.aliveNumber);
            aliveNumber.setText(NumberFormat.getNumberInstance(Locale.FRANCE).format(saved));
        }
    }
}
