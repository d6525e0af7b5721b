/*
 * A button that applies the OpenSans font from its attributes and always reports itself as
 * focused. Its focus callbacks pass only gain events to the superclass, so focus-loss and
 * window-focus-loss handling in the parent classes never runs.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.garvavo.alternativehistory20tgcentury.premium.utils.OpenSansUtils;

public class OpenSansButton extends AppCompatButton {

    public OpenSansButton(Context context) {
        super(context);
        OpenSansUtils.applyCustomFont(this, context, null);
    }

    public OpenSansButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        OpenSansUtils.applyCustomFont(this, context, attrs);
    }

    public OpenSansButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        OpenSansUtils.applyCustomFont(this, context, attrs);
    }

    @Override
    public boolean isFocused() {
        // Returns true whatever the real focus state is, so any code that checks isFocused treats
        // this button as focused.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // A focus loss is dropped here rather than passed to super.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Likewise, losing window focus is not forwarded.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
