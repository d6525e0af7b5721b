/*
 * Shows a row of ten tappable image segments for picking a level, and keeps a committed level and
 * a pending one. Tapping a segment makes its position the pending level and reports it to the
 * listener. Segments below the committed level show full and the rest show empty. Segments between
 * the two levels show blue when the pending level is higher and red when it is lower.
 * applySegments commits the pending level and cancelChanges drops it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.SeekbarMinistriesListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;

public class CustomSeekBarView extends LinearLayout {

    /**
     * Number of child segments created; configureImageViews indexes children up to this count.
     */
    private static final int segmentsMax = 10;

    /**
     * Committed level; the image loops need it within 0..segmentsMax.
     */
    private int currentLevel;
    /**
     * Pending level, equal to currentLevel when nothing is pending.
     */
    private int newLevel;

    private SeekbarMinistriesListener listener;

    private OnClickListener clickListener = view -> {

        // The tapped child's index plus one, so the first segment gives level 1 and the last gives
        // 10; level 0 cannot be chosen by tapping.
        newLevel = ((ViewGroup) view.getParent()).indexOfChild(view)+1;

        configureImageViews();

        // setEventListener must be called before the first tap, since the listener is called here
        // without a check.
        listener.onChanged(newLevel);

        // When the tap matches the committed level, only the full and empty images from
        // configureImageViews remain.
        if (newLevel == currentLevel) {
            return;
        }

        applyDifference();
    };

    public CustomSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        createImageViews();
    }

    /**
     * Redraws the base images, then recolors the gap between the levels. With committed 3 and
     * pending 6, indices 3, 4 and 5 turn blue; with committed 6 and pending 3, the same indices
     * turn red.
     */
    private void applyDifference() {
        configureImageViews();

        //added segments
        if (newLevel > currentLevel) {
            for (int i = currentLevel; i < newLevel; i++) {
                ((ImageView)getChildAt(i)).setImageBitmap(GameEngineController.getDisplayMetrics().getBitmap("bgMinistryBlue"));
            }
        } else if (newLevel < currentLevel) { //removed segments
            for (int i = newLevel; i < currentLevel; i++) {
                ((ImageView)getChildAt(i)).setImageBitmap(GameEngineController.getDisplayMetrics().getBitmap("bgMinistryRed"));
            }
        }
    }

    /**
     * Children below currentLevel show full and the rest show empty; a currentLevel above
     * segmentsMax would reach past the last child.
     */
    private void configureImageViews() {
        for (int i = 0; i < currentLevel; i++) {
            ((ImageView)getChildAt(i)).setImageBitmap(GameEngineController.getDisplayMetrics().getBitmap("bgMinistryFull"));
        }

        for (int i = currentLevel; i < segmentsMax; i++) {
            ((ImageView)getChildAt(i)).setImageBitmap(GameEngineController.getDisplayMetrics().getBitmap("bgMinistryEmpty"));
        }
    }

    private void createImageViews() {

        View view;
        for (int i = 0; i < segmentsMax; i++) {
            view = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 1 dp of horizontal padding on each side keeps the segments apart.
            int pos = DisplayMetricsHelper.dpToPx(1);
            view.setPadding(pos, 0, pos, 0);
            view.setLayoutParams(params);

            ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER);
            ((ImageView)view).setImageResource(R.drawable.bg_progress_bar_ministry_empty);

            view.setOnClickListener(clickListener);
            addView(view, i);
        }
    }

    public static int getSegmentsMax() {
        return segmentsMax;
    }

    /**
     * Commits the pending level, so getDifference returns 0 until the next change.
     */
    public void applySegments() {
        currentLevel = newLevel;
        configureImageViews();
    }

    /**
     * The display is reset and newLevel drops the pending value, so getDifference reports no
     * change.
     */
    public void cancelChanges() {
        // set data
        newLevel = currentLevel;
        configureImageViews();
    }

    public int getCurrentLevel() {
        return this.currentLevel;
    }

    /**
     * Positive when segments are added, negative when removed, 0 when nothing is pending.
     */
    public int getDifference() {
        return this.newLevel - this.currentLevel;
    }

    public int getNewLevel() {
        return newLevel;
    }

    public void setEventListener(SeekbarMinistriesListener listener) {
        this.listener = listener;
    }

    /**
     * newLevel 0 means no pending change, and newLevel is then set to currentLevel rather than to
     * 0.
     */
    public void setSegments(int currentLevel, int newLevel) {

        // Stored first because both branches below draw from the committed level.
        this.currentLevel = currentLevel;

        // set data
        if (newLevel == 0) {
            this.newLevel = currentLevel;
            configureImageViews();
        } else {
            this.newLevel = newLevel;
            applyDifference();
        }
    }
}
