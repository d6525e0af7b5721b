/*
 * A GridLayoutManager with no added behaviour; its constructor passes the context and the span
 * count straight through.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid layout manager of the messages list.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
