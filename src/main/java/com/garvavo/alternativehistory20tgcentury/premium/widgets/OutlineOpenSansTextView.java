/*
 * Draws outlined text by running the TextView draw twice with changed paint style and colour, and
 * keeps those colour swaps from triggering redraws.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * An OpenSansTextView whose text is drawn with a dark outline, so it stays readable over the
 * toolbar art.
 */
public class OutlineOpenSansTextView extends OpenSansTextView {

    private static final int OUTLINE_COLOR = Color.BLACK;

    /**
     * Two density-independent pixels: at density 3 the stroke is 6 px wide, half of it outside the
     * glyph edges.
     */
    private final float outlineWidth = 2 * getResources().getDisplayMetrics().density;
    private boolean drawingOutline;

    public OutlineOpenSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutlineOpenSansTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws the text twice: first stroked in the outline colour, then filled in its own colour.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Kept before the swap, since setTextColor with a single colour replaces the whole colour
        // state list.
        ColorStateList textColors = getTextColors();
        Paint paint = getPaint();

        drawingOutline = true;
        paint.setStyle(Paint.Style.STROKE);
        // Round joins keep the outline from spiking at sharp glyph corners.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(outlineWidth);
        setTextColor(OUTLINE_COLOR);
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        // Restored while drawingOutline is still true, so this colour change does not ask for a
        // new frame either.
        setTextColor(textColors);
        drawingOutline = false;
        super.onDraw(canvas);
    }

    /**
     * The colour swaps in onDraw would otherwise ask for a new frame on every frame.
     */
    @Override
    public void invalidate() {
        if (!drawingOutline) {
            super.invalidate();
        }
    }
}
