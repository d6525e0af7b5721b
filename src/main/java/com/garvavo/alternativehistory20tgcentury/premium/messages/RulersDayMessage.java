/*
 * Builds the ruler's day message text. The bonus from amount gets a plus sign and a decimal comma
 * and is inserted into the localized template. It is then coloured dark green and followed by a
 * rating icon drawn inline.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class RulersDayMessage extends Message {

    public RulersDayMessage() {
        super();
    }

    public void manageLayout(LinearLayout messageLayout, MessagesAdapter adapter) {
        // doubleValue followed by string conversion always yields a decimal point; for example,
        // amount 1.5 gives +1,5 and amount 2 gives +2,0.
        String bonus = amount.doubleValue() + "";
        bonus = "+" + bonus.replace(".", ",");

        String language = GameEngineController.getContext().getString(R.string.curent_locale);
        // For Arabic the digits after the sign are reversed and the Unicode right-to-left override
        // is placed before the plus. For example, +1,5 becomes the override followed by +5,1,
        // which the override lays out right to left as 1,5+.
        if (language.equals("ar")) {
            String reverse = new StringBuilder(bonus.substring(1)).reverse().toString();
            bonus = bonus.replace("+", "\u202E+").replace(bonus.substring(1), reverse);
        }

        String body = GameEngineController.getString(R.string.ruler_days_message, bonus);

        // The bonus is located inside the final body so the colour span covers exactly its
        // characters.
        int start = body.indexOf(bonus);
        SpannableStringBuilder matSpan = new SpannableStringBuilder(body);

        BitmapFactory.Options myOptions = new BitmapFactory.Options();
        myOptions.inJustDecodeBounds = false;

        Bitmap myBitmap = BitmapFactory.decodeResource(GameEngineController.getContext().getResources(), R.drawable.ic_tool_rate, myOptions);
        int dimen = GameEngineController.getContext().getResources().getDimensionPixelSize(R.dimen.font_small);
        // The rating icon is scaled to the small font dimension so it matches the text height.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(myBitmap, dimen, dimen, true);
        ImageSpan matImg = new ImageSpan(GameEngineController.getContext(), scaledBitmap, ImageSpan.ALIGN_BASELINE);

        // A space and a placeholder character are appended, and the image span replaces that last
        // character.
        matSpan.append(" $");
        matSpan.setSpan(matImg, matSpan.length() - 1, matSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        matSpan.setSpan(new ForegroundColorSpan(GameEngineController.getContext()
                        .getResources().getColor(R.color.colorDarkGreen)),
                start, start + bonus.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        OpenSansTextView bodyMessage = messageLayout.findViewById(R.id.infoMessage);
        bodyMessage.setText(matSpan, TextView.BufferType.SPANNABLE);
    }
}
