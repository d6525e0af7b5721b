/*
 * An ImageSpan that can draw its bitmap against a moved line bottom, by scaling the bottom
 * coordinate before passing it to ImageSpan's drawing.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ImageSpan;

public class ImageSpanWithMargin extends ImageSpan {
    /**
     * -1 means "no ratio", and draw then passes the coordinates through unchanged.
     */
    private float heightRatio = -1;

    public ImageSpanWithMargin(Context context, Bitmap b) {
        super(context, b);
    }

    public ImageSpanWithMargin(Context context, Bitmap b, float heightRatio) {
        super(context, b);
        this.heightRatio = heightRatio;
    }

    public ImageSpanWithMargin(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public ImageSpanWithMargin(Context context, Bitmap b, int verticalAlignment, float heightRatio) {
        super(context, b, verticalAlignment);
        this.heightRatio = heightRatio;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (heightRatio != -1) {
            // With bottom 100, a ratio of 0.9 gives 90. A ratio of 0.3 gives 30, which is raised
            // to the drawable's bounds bottom (say 40), so the bottom is never less than the
            // image's own height. The int cast truncates.
            int newBottom = (int) (bottom * heightRatio);
            if (newBottom < getDrawable().getBounds().bottom)
                newBottom = getDrawable().getBounds().bottom;
            bottom = newBottom;
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }
}
