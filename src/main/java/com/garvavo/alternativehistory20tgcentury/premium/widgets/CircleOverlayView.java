/*
 * Draws a dimming overlay with see-through holes that highlight one circle, one rectangle or a
 * list of rectangles, and pulses a green outline around them. All drawing goes through osCanvas
 * into a bitmap taken from HighlightController, and dispatchDraw paints that bitmap over the child
 * views. Each highlight call follows the same steps: erase the bitmap, fill it with
 * colorBlackTransparent, cut holes with a transparent SRC_OUT paint, stroke the outline, then post
 * a runnable on TimerController. That runnable steps the outline alpha every 100 ms and
 * invalidates the view. Each highlight call removes the previous runnable before posting its own,
 * and stopAnimation removes it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;

import java.util.List;

public class CircleOverlayView extends LinearLayout {

    /**
     * Stroke width of the green outline and corner radius of the rounded holes, in pixels.
     */
    private static final int RECT_STROKE = 3;
    /**
     * Margin added on every side of a highlighted rect, so a 100×40 rect gets a 116×56 hole and
     * outline.
     */
    private static final int RECT_OFFSET = 8;

    /**
     * Delay in milliseconds between pulse frames.
     */
    private static final int GREEN_ANIMATION_FRAME_TIME = 100;
    /**
     * Alpha step per frame: rising from 0 gives 30, 60 … 240, then 270 is clamped to 255 and the
     * direction flips, so each half of the pulse takes nine frames.
     */
    private static final int GREEN_ANIMATION_FRAME_DELTA_ALPHA = 30;

    /**
     * Holds the overlay; null until createWindowFrame runs from onLayout, dispatchDraw or a
     * highlight call.
     */
    private Bitmap bitmap;
    private Canvas osCanvas;
    /**
     * Current outline alpha, kept within 0..255 by the pulse runnable's clamps.
     */
    private int greenAlpha;
    /**
     * True while the pulse alpha is rising, false while it is falling.
     */
    private boolean greenUp;
    private Paint greenPaint;
    /**
     * Outline bounds that the rectangle pulse runnables redraw on each frame.
     */
    private RectF rectGreen;
    /**
     * The one pulse runnable that may be pending; replaced by each highlight call.
     */
    private Runnable greenRunnable;

    /**
     * Set to this by each highlight call; the pulse runnable invalidates the view through it.
     */
    private CircleOverlayView currentInstance;

    public CircleOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleOverlayView(Context context) {
        super(context);
    }

    /**
     * Resets the overlay to a plain dim layer with no holes or outline, and does nothing before
     * the first frame exists. A running pulse is not stopped, so its outline reappears on the next
     * frame.
     */
    public void clear() {
        if (osCanvas == null) {
            return;
        }

        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // CLEAR sets every pixel to fully transparent, so the semi-transparent fill below is not
        // blended over an earlier fill.
        osCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorBlackTransparent));
        osCanvas.drawRect(rect, paint);
    }

    /**
     * Takes the shared bitmap from HighlightController, binds osCanvas to it and fills it with the
     * dim color. Under Map3DActivity the controller is first told to drop its bitmap through
     * setBitmapNull.
     */
    protected void createWindowFrame() {
        if (GameEngineController.getContext() instanceof Map3DActivity) {
            HighlightController.getInstance().setBitmapNull();
        }
        bitmap = HighlightController.getInstance().getBitmap();
        osCanvas = new Canvas(bitmap);
        RectF windowRect = new RectF(0, 0, getHeight(), getWidth());

        Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorBlackTransparent));
        osCanvas.drawRect(windowRect, outerPaint);
    }

    /**
     * Children draw first and the overlay is drawn over them at the origin, so the dim layer
     * covers everything except the cut-out holes. If layout has not created the bitmap yet, it is
     * created here.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (bitmap == null) {
            createWindowFrame();
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Cuts a circular hole centred on rect and strokes a green circle of the same radius. The
     * radius uses only the width, with integer division: a 61-px-wide rect gives 61 / 2 + 10 = 40,
     * whatever its height.
     */
    public void drawCircleForRect(Rect rect) {
        if (osCanvas == null) {
            createWindowFrame();
        }
        osCanvas = new Canvas(bitmap);
        // Recorded so that the pulse runnable can invalidate this view.
        currentInstance = this;
        RectF windowRect = new RectF(0, 0, getWidth(), getHeight());
        osCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorBlackTransparent));
        osCanvas.drawRect(windowRect, outerPaint);

        Paint transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transparentPaint.setColor(Color.TRANSPARENT);
        // With a fully transparent source, SRC_OUT leaves zero alpha wherever the shape is drawn,
        // which erases the dim fill there and opens a hole.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        float radius = rect.width() / 2 + 10;
        if (osCanvas != null) {
            osCanvas.drawCircle(rect.centerX(), rect.centerY(), radius, transparentPaint);
        }

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The first stroke uses the alpha left by the previous pulse, which is 0 on a fresh view;
        // greenAlpha is reset only after this stroke.
        greenPaint.setColor(Color.argb(greenAlpha, 0, 255, 0));
        greenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth(RECT_STROKE);
        rectGreen = new RectF(rect.left - RECT_OFFSET, rect.top - RECT_OFFSET, rect.right + RECT_OFFSET, rect.bottom + RECT_OFFSET);
        if (osCanvas != null) {
            osCanvas.drawCircle(rect.centerX(), rect.centerY(), radius, greenPaint);
        }

        // Cancels the earlier pulse before a new runnable is built, so only one pulse loop draws
        // into the bitmap.
        TimerController.removeCallbacks(greenRunnable);
        // pulse the green outline's alpha up and down
        greenRunnable = () -> {
            if (greenUp) {
                greenAlpha += GREEN_ANIMATION_FRAME_DELTA_ALPHA;
                if (greenAlpha > 255) {
                    greenAlpha = 255;
                    greenUp = false;
                }
            } else {
                greenAlpha -= GREEN_ANIMATION_FRAME_DELTA_ALPHA;
                if (greenAlpha < 0) {
                    greenAlpha = 0;
                    greenUp = true;
                }
            }
            greenPaint.setColor(Color.argb(greenAlpha, 0, 255, 0));
            // From the first frame on, the stroke uses SRC_OUT. The bitmap is not cleared between
            // frames, so each stroke is drawn over what earlier frames left.
            greenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            if (osCanvas != null) {
                osCanvas.drawCircle(rect.centerX(), rect.centerY(), radius, greenPaint);
            }
            // Makes dispatchDraw repaint the updated bitmap.
            currentInstance.invalidate();
            // Reposts itself, so the loop ends only when a later highlight call or stopAnimation
            // removes it.
            TimerController.postDelayed(greenRunnable, GREEN_ANIMATION_FRAME_TIME);
        };
        // Each pulse restarts from transparent and rises first.
        greenAlpha = 0;
        greenUp = true;
        TimerController.postDelayed(greenRunnable, GREEN_ANIMATION_FRAME_TIME);
    }

    /**
     * Same steps as drawCircleForRect, but the hole and outline are rounded rectangles: rect grown
     * by RECT_OFFSET on each side, with corner radius RECT_STROKE. Returns without drawing while
     * either dimension is 0, for example before the first layout.
     */
    public void drawRectangleForRect(Rect rect) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (bitmap == null) {
            createWindowFrame();
        }
        osCanvas = new Canvas(bitmap);
        currentInstance = this;
        RectF windowRect = new RectF(0, 0, getWidth(), getHeight());
        osCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorBlackTransparent));
        osCanvas.drawRect(windowRect, outerPaint);

        Paint transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transparentPaint.setColor(Color.TRANSPARENT);
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        RectF rectF = new RectF(rect.left - RECT_OFFSET, rect.top - RECT_OFFSET, rect.right + RECT_OFFSET, rect.bottom + RECT_OFFSET);
        if (osCanvas != null) {
            osCanvas.drawRoundRect(rectF, RECT_STROKE, RECT_STROKE, transparentPaint);
        }

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.argb(greenAlpha, 0, 255, 0));
        greenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth(RECT_STROKE);
        rectGreen = new RectF(rect.left - RECT_OFFSET, rect.top - RECT_OFFSET, rect.right + RECT_OFFSET, rect.bottom + RECT_OFFSET);
        if (osCanvas != null) {
            osCanvas.drawRoundRect(rectGreen, RECT_STROKE, RECT_STROKE, greenPaint);
        }

        TimerController.removeCallbacks(greenRunnable);
        // pulse the green outline's alpha up and down
        greenRunnable = () -> {
            if (greenUp) {
                greenAlpha += GREEN_ANIMATION_FRAME_DELTA_ALPHA;
                if (greenAlpha > 255) {
                    greenAlpha = 255;
                    greenUp = false;
                }
            } else {
                greenAlpha -= GREEN_ANIMATION_FRAME_DELTA_ALPHA;
                if (greenAlpha < 0) {
                    greenAlpha = 0;
                    greenUp = true;
                }
            }
            greenPaint.setColor(Color.argb(greenAlpha, 0, 255, 0));
            greenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            if (osCanvas != null) {
                osCanvas.drawRoundRect(rectGreen, RECT_STROKE, RECT_STROKE, greenPaint);
            }
            currentInstance.invalidate();
            TimerController.postDelayed(greenRunnable, GREEN_ANIMATION_FRAME_TIME);
        };
        greenAlpha = 0;
        greenUp = true;
        TimerController.postDelayed(greenRunnable, GREEN_ANIMATION_FRAME_TIME);
    }

    /**
     * Cuts one rounded hole per rect and pulses the outlines of all of them with a shared alpha.
     * An empty list leaves only the dim layer while the pulse still runs. Holes are cut once, but
     * the runnable reads the list again on every frame.
     */
    public void drawRectangleForRect(final List<Rect> rects) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (bitmap == null) {
            createWindowFrame();
        }

        osCanvas = new Canvas(bitmap);
        currentInstance = this;
        RectF windowRect = new RectF(0, 0, getWidth(), getHeight());
        osCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorBlackTransparent));
        osCanvas.drawRect(windowRect, outerPaint);

        Paint transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transparentPaint.setColor(Color.TRANSPARENT);
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        for (Rect rect : rects) {
            RectF rectF = new RectF(rect.left - RECT_OFFSET, rect.top - RECT_OFFSET, rect.right + RECT_OFFSET, rect.bottom + RECT_OFFSET);
            if (osCanvas != null) {
                osCanvas.drawRoundRect(rectF, RECT_STROKE, RECT_STROKE, transparentPaint);
            }
        }

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.argb(greenAlpha, 0, 255, 0));
        greenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth(RECT_STROKE);
        for (Rect rect : rects) {
            // After the loop, rectGreen holds the last rect's bounds; the runnable computes each
            // rect's bounds again itself.
            rectGreen = new RectF(rect.left - RECT_OFFSET, rect.top - RECT_OFFSET, rect.right + RECT_OFFSET, rect.bottom + RECT_OFFSET);
            if (osCanvas != null) {
                osCanvas.drawRoundRect(rectGreen, RECT_STROKE, RECT_STROKE, greenPaint);
            }
        }

        TimerController.removeCallbacks(greenRunnable);
        // pulse the green outlines' alpha up and down
        greenRunnable = () -> {
            if (greenUp) {
                greenAlpha += GREEN_ANIMATION_FRAME_DELTA_ALPHA;
                if (greenAlpha > 255) {
                    greenAlpha = 255;
                    greenUp = false;
                }
            } else {
                greenAlpha -= GREEN_ANIMATION_FRAME_DELTA_ALPHA;
                if (greenAlpha < 0) {
                    greenAlpha = 0;
                    greenUp = true;
                }
            }
            greenPaint.setColor(Color.argb(greenAlpha, 0, 255, 0));
            greenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            for (Rect rect : rects) {
                rectGreen = new RectF(rect.left - RECT_OFFSET, rect.top - RECT_OFFSET, rect.right + RECT_OFFSET, rect.bottom + RECT_OFFSET);
                if (osCanvas != null) {
                    osCanvas.drawRoundRect(rectGreen, RECT_STROKE, RECT_STROKE, greenPaint);
                }
            }
            currentInstance.invalidate();
            TimerController.postDelayed(greenRunnable, GREEN_ANIMATION_FRAME_TIME);
        };

        greenAlpha = 0;
        greenUp = true;
        TimerController.postDelayed(greenRunnable, GREEN_ANIMATION_FRAME_TIME);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && GameEngineController.getContext() instanceof Map3DActivity
                && GameController.ourInstance() != null && GameController.ourInstance().interactiveController != null) {
            if (GameController.ourInstance().interactiveController.getStep() > 5 && GameController.ourInstance().interactiveController.getStep() < 10) {
                GameController.ourInstance().interactiveController.orientationChanged();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Builds the frame after layout unless InteractiveController reports the close dialog
        // open; in that case dispatchDraw or a highlight call creates it later.
        if (bitmap == null && !InteractiveController.getInstance().isCloseDialogOpened()) {
            createWindowFrame();
        }
    }

    /**
     * Cancels the pending pulse frame; the last drawn outline stays in the bitmap.
     */
    public void stopAnimation() {
        TimerController.removeCallbacks(greenRunnable);
    }
}
