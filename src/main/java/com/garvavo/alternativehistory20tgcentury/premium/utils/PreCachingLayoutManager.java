/*
 * Pre-lays a fixed amount of space beyond the viewport for a RecyclerView, returning to the
 * superclass default once resetExtraSpace is called; predictive item animations are turned off.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PreCachingLayoutManager extends LinearLayoutManager {

    // LinearLayoutManager that lays out extra space beyond the visible area
    // while a positive extra space is set.

    private int extraLayoutSpace = -1;

    public PreCachingLayoutManager(Context context, int extraLayoutSpace) {
        super(context);
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Zero or negative values, including -1 after a reset, fall back to LinearLayoutManager's
        // own calculation.
        if (extraLayoutSpace > 0) {
            return extraLayoutSpace;
        }
        return super.getExtraLayoutSpace(state);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    public void resetExtraSpace() {
        extraLayoutSpace = -1;
    }
}
