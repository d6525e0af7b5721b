/*
 * Sets only the horizontal item offsets.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds the given space, in pixels, between neighbouring items: half on each side of an item. A
 * negative space draws the items closer together.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Integer halves: space 5 gives 2 on each side, a 4 px gap, and -6 gives -3 on each side,
        // so neighbours overlap by 6 px; the outer items also get the half at the list edges, and
        // top and bottom are not set.
        outRect.left = space / 2;
        outRect.right = space / 2;
    }
}
