/*
 * Expands a collapsed view by animating its layout height, measuring the view first so the
 * animation knows where to stop.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * View animations shared by the adapters.
 */
public class AnimationHelper {

    /**
     * Shows the view and grows its height from 0 to its measured wrap-content height, at one
     * millisecond per dp of that height.
     */
    public static void expand(final View view) {
        // The view must already sit in a parent View, and the cast fails otherwise; measuring at
        // the parent's exact width with unbounded height gives the height the content wraps to at
        // that width.
        int parentWidth = ((View) view.getParent()).getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Ending on WRAP_CONTENT rather than on the measured number lets the view resize
                // with its content after the animation.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Example: 300 px on a density 2 screen is 150 dp, so the animation runs 150 ms.
        animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }
}
