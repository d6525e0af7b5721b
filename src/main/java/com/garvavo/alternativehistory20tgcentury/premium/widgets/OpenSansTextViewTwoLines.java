package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;

public class OpenSansTextViewTwoLines extends OpenSansTextView {

    public OpenSansTextViewTwoLines(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpenSansTextViewTwoLines(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns 0 for a layout with no lines.
     */
    private float getMaxLineWidth(Layout layout) {
        float max_width = 0.0f;
        int lines_count = layout.getLineCount();
        for (int i = 0; i < lines_count; i++) {
            if (layout.getLineWidth(i) > max_width) {
                max_width = layout.getLineWidth(i);
            }
        }
        return max_width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // For a wrap_content wide TextView, shrink the width to the widest laid out line
        if (widthMode == View.MeasureSpec.AT_MOST) {
            Layout layout = getLayout();
            if (layout != null) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        (int) Math.ceil(getMaxLineWidth(layout)) + getCompoundPaddingLeft() + getCompoundPaddingRight(),
                        View.MeasureSpec.AT_MOST
                );
            }
        }
        // The second pass uses the narrowed spec when it was built, and otherwise the original
        // spec again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
