/*
 * Custom view that draws a grey track circle, a progress arc over it and an optional icon, all
 * sized from the smaller side of the view and worked out again on every draw. Every setter stores
 * its value and calls invalidate so the next draw shows it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * A ring filled clockwise from the top by the progress, with an icon in its middle.
 */
public class ProgressCircle extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Drawable icon;
    private float progress;

    public ProgressCircle(Context context) {
        super(context);
        init();
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.DKGRAY);
    }

    public void setIcon(@DrawableRes int iconRes) {
        icon = ContextCompat.getDrawable(getContext(), iconRes);
        invalidate();
    }

    public void setProgressColor(@ColorInt int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * From 0, an empty ring, to 1, a full one.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the side and the oval is inset by half a stroke so the stroke
        // stays inside the square: a 200x100 view gives size 100, stroke 10 and an oval from (55,
        // 5) to (145, 95).
        float stroke = size / 10;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(oval, trackPaint);
        // -90 degrees is the top and a positive sweep runs clockwise, so progress 0.25 sweeps 90
        // degrees to the right-hand side; the value is used as given, with no clamping.
        canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
        if (icon != null) {
            // With stroke 10 the icon sits 20 px inside the oval, which makes it 50x50 in the
            // example above.
            int inset = (int) (stroke * 2);
            icon.setBounds((int) oval.left + inset, (int) oval.top + inset,
                    (int) oval.right - inset, (int) oval.bottom - inset);
            icon.draw(canvas);
        }
    }
}
