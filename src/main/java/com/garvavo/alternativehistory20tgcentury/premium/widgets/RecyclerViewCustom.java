/*
 * A RecyclerView subclass that adds nothing; its constructors forward to RecyclerView so layouts
 * can inflate it by this name.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of the toolbar's resource popup.
 */
public class RecyclerViewCustom extends RecyclerView {

    public RecyclerViewCustom(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form.
     */
    public RecyclerViewCustom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewCustom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
