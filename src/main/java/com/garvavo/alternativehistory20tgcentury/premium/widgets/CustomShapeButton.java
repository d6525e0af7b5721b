/*
 * An image button that shows an active background while pressed and a normal one otherwise.
 * setToggle turns it into a toggle, after which touches leave the background alone and only
 * setChecked changes it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

public class CustomShapeButton extends AppCompatImageButton {

    private BitmapDrawable active;
    private BitmapDrawable normal;
    /**
     * Once set by setToggle, it is never cleared.
     */
    private boolean toggle;

    public CustomShapeButton(Context context) {
        super(context);
        toggle = false;
    }

    public CustomShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        toggle = false;
    }

    public CustomShapeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        toggle = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The click fires on press rather than release. Returning true claims the gesture, so the
        // following ACTION_UP reaches this method and restores the normal image.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!toggle) {
                setBackground(active);
            }
            performClick();
            return true;
        } else  if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!toggle) {
                setBackground(normal);
            }
        }
        // ACTION_UP and every other action return false.
        return false;
    }

    public void setBitmapActive(BitmapDrawable resource) {
        active = resource;
    }

    /**
     * Also shows the image at once, so a button with no normal image set has no background of its
     * own here.
     */
    public void setBitmapNormal(BitmapDrawable resource) {
        normal = resource;
        setBackground(resource);
    }

    public void setChecked(boolean isChecked) {
        setBackground(isChecked ? active : normal);
    }

    public void setToggle() {
        toggle = true;
    }
}
