/*
 * An image view that draws an attribute-supplied text in upper case along the top of an oval,
 * split into at most two rows. The constructors that take attributes read the text and color and
 * register a layout listener that calls createPath once the view has a size. createPath sets the
 * text size, the row split and the vertical offsets that onDraw uses for both rows.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.utils.FontCache;

import java.util.ArrayList;
import java.util.List;

public class CircleArcTextView extends AppCompatImageView {
    private String text;
    private int colorText;
    private String firstWord = "";
    private String lastWord = "";
    private Paint textPaint;
    private Path path;
    float hOffset = 0;
    private float firstVOffset;
    private float lastVOffset;
    public boolean init;
    /**
     * createPath reads this flag, so it must be set before createPath runs to add the extra margin
     * to both rows.
     */
    public boolean gemsRoyalV;

    public CircleArcTextView(Context context) {
        super(context);
    }

    public CircleArcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleArcTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleArcTextView);

        // Attribute index 0 is the text; index 1 is the color, which falls back to white.
        text = ta.getText(0).toString().toUpperCase();
        colorText = ta.getColor(1, Color.WHITE);

        ta.recycle();

        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!init) {
                init = true;//required because this method of adding the listener can call multiple depending on the variable
                createPath(getWidth(), getHeight());
            }
        });
    }

    public void createPath(int width, int height) {
        float coefficient = 1;
        boolean isEast = GameEngineController.getInstance().isEast();
        // Outside East mode, text over 32 characters scales padding and row length by length/32.
        // With 48 characters the coefficient is 1.5, padding is about 47.4 and lengthLine is 26,
        // against 31.6 and 17 at coefficient 1. Larger padding gives a smaller text size.
        if (!isEast && text.length() > 32)
            coefficient = (float) text.length() / 32;
        float padding = coefficient * 30.1f * 1.05f;
        int lengthLine = (int) (coefficient * 16f * 1.1);

        path = new Path();
        if (text.equals(GameEngineController.getString(R.string.gems_madness)) && GameEngineController.getString(R.string.curent_locale).equals("ar")) {
            setRotation(-5);
            hOffset = (float) width / 20;
        }

        // The arc starts at 230 degrees and sweeps 80 degrees to 310, so it is centred on the top
        // (270) of the oval.
        path.addArc(new RectF(width / 9.13f, height / 13f, width / 1.125f, (height / 2.81f)), 230, 80);

        textPaint = new Paint();
        textPaint.setColor(colorText);
        textPaint.setTextSize(height / padding);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(FontCache.getTypeface(getContext(), "fonts/open_sans_regular.ttf"));

        // East mode fixes the row length at 25 and keeps the coefficient at 1.
        if (isEast)
            lengthLine = 25;
        if (text.length() < lengthLine) {
            firstWord = text;
        } else {
            // The text splits at the last space before lengthLine. With lengthLine 17, "THE QUICK
            // BROWN FOX JUMPS" breaks at index 15 into "THE QUICK BROWN" and " FOX JUMPS". If no
            // space comes before lengthLine, both rows keep their previous values.
            List<Integer> list = new ArrayList<>();
            int i = text.indexOf(" ");
            while (i >= 0) {
                list.add(i);
                i++;
                i = text.indexOf(" ", i);
            }
            for (i = list.size() - 1; i >= 0; i--) {
                if (list.get(i) < lengthLine) {
                    firstWord = text.substring(0, list.get(i));
                    lastWord = text.substring(list.get(i));
                    break;
                }
            }
        }
        // spread the letters apart with a space between every character
        firstWord = firstWord.replace("", " ").trim();
        // trim also removes the leading space that the split leaves on the second row.
        lastWord = lastWord.replace("", " ").trim();
        // A single row gets an offset of height/33.72. With two rows the first sits on the arc and
        // the second is drawn height/18.74 away.
        firstVOffset = lastWord.equals("") ? height / 33.72f : 0;
        lastVOffset = height / 18.74f;
        if (gemsRoyalV) {
            firstVOffset +=  GameEngineController.getContext().getResources().getDimension(R.dimen.margin_38_dp);
            lastVOffset += GameEngineController.getContext().getResources().getDimension(R.dimen.margin_38_dp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Builds the path here if the layout listener has not yet done so.
        if (path == null)
            createPath(getWidth(), getHeight());
        if (path != null) {
            canvas.drawTextOnPath(firstWord, path, hOffset, firstVOffset, textPaint);
            canvas.drawTextOnPath(lastWord, path, hOffset, lastVOffset, textPaint);
        }
    }

}
