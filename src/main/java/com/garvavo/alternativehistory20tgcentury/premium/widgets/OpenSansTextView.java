/*
 * A TextView that applies the OpenSans font, scrolls as a marquee when its repeat limit is -1, and
 * appends ":" to its XML text when the app namespace attribute colon is true. Both constructors
 * take attrs, and init reads from it, so attrs must not be null.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvavo.alternativehistory20tgcentury.premium.utils.OpenSansUtils;

public class OpenSansTextView extends AppCompatTextView {

    public OpenSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        OpenSansUtils.applyCustomFont(this, context, attrs);
        init(attrs);
    }

    public OpenSansTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        OpenSansUtils.applyCustomFont(this, context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        if(getMarqueeRepeatLimit()==-1){
            setSelected(true);
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setSingleLine(true);
        }
        String namespace = "http://schemas.android.com/apk/res-auto";
        // The attribute is read in the app's res-auto namespace, and it is applied once, at
        // construction.
        boolean colon = attrs.getAttributeBooleanValue(namespace, "colon", false);
        if(colon){
            // Only the text present at construction time gets the colon; text set later does not.
            setText(getText().toString().concat(":"));
        }
    }
}
