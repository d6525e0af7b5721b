/*
 * Sets a TextView's typeface from its XML attributes. The font name comes from the
 * OpenSansTextView styleable and the style from android:textStyle. selectTypeface maps that pair
 * to a font asset loaded through FontCache.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;

public class OpenSansUtils {

    public static void applyCustomFont(TextView customFontTextView, Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.OpenSansTextView);

        // Index 1 is a position in the OpenSansTextView styleable array, so reordering that
        // styleable changes which attribute is read. selectTypeface calls contentEquals on this
        // value, so the layout must set the attribute.
        String fontName = attributeArray.getString(1);
        // Reads only the raw value written on the view's XML tag, not one inherited from a style.
        // If it is absent, NORMAL is used.
        int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);

        Typeface customFont = selectTypeface(context, fontName, textStyle);
        customFontTextView.setTypeface(customFont);

        // Recycled only after the font name has been copied out of the array.
        attributeArray.recycle();
    }

    private static Typeface selectTypeface(Context context, String fontName, int textStyle) {

        if (fontName.contentEquals(context.getString(R.string.font_name_source_yanonekaffeesatz))) {
            return FontCache.getTypeface(context, "fonts/yanone_kaffeesatz_bold.ttf");
        }

        if (fontName.contentEquals(context.getString(R.string.font_name_source_open_sans))) {
            // Only an exact ITALIC or BOLD picks a styled face; BOLD_ITALIC and any other value
            // get the regular face. Open Sans is the only family that varies with textStyle.
            switch (textStyle) {
                case Typeface.ITALIC:
                    return FontCache.getTypeface(context, "fonts/open_sans_italic.ttf");
                case Typeface.BOLD:
                    return FontCache.getTypeface(context, "fonts/open_sans_bold.ttf");
                default:
                    return FontCache.getTypeface(context, "fonts/open_sans_regular.ttf");
            }
        }

        if (fontName.contentEquals(context.getString(R.string.font_name_source_open_sans_semi))) {
            return FontCache.getTypeface(context, "fonts/open_sans_semibold.ttf");
        }

        if (fontName.contentEquals(context.getString(R.string.font_name_source_slavianskiy))) {
            return FontCache.getTypeface(context, "fonts/Slavianskiy.ttf");
        }

        // A name matching none of the four resources gives null, which is passed straight to
        // setTypeface.
        return null;
    }
}
