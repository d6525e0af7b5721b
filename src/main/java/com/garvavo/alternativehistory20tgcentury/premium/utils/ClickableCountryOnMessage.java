/*
 * Builds a SpannableString that shows a country name inside a message as bold black clickable text
 * followed by a map icon, sending taps to a ClickCountryMessage callback.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ClickCountryMessage;

public class ClickableCountryOnMessage {

    public static SpannableString createClickableCountry(String stroke, String substring, ClickCountryMessage clickableCountryOnMessage){
        StringBuilder oldString = new StringBuilder(stroke.toLowerCase());
        StringBuilder newStroke = new StringBuilder(stroke);
        StringBuilder countryName = new StringBuilder(substring);
        ImageSpan icon = new ImageSpan(GameEngineController.getContext(), R.drawable.ic_map_location, DynamicDrawableSpan.ALIGN_BOTTOM);
        // The match ignores case because both strings are lowercased, and only the first
        // occurrence is used; substring must occur in stroke, since a -1 index would make the
        // replace below throw.
        int start = oldString.indexOf(substring.toLowerCase());
        // "$" is a placeholder character replaced by the map icon
        newStroke.replace(start, countryName.length() + start, countryName + " $");
        SpannableString ss = new SpannableString(newStroke);
        // The clickable range covers name, space and placeholder: a 6-letter name at index 10
        // spans 10 to 18, end exclusive.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                clickableCountryOnMessage.click();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link look with no underline and bold black text.
                ds.setUnderlineText(false);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
                ds.setColor(Color.BLACK);
            }
        }, start, start + countryName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The icon covers only the "$" at start + length + 1, which is index 17 to 18 in that
        // example.
        ss.setSpan(icon, start + countryName.length() + 1,start + countryName.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

}
