/*
 * Leaves afterTextChanged abstract, so a subclass still has to implement it, and gives the other
 * two TextWatcher callbacks empty bodies.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.text.TextWatcher;

/**
 * A TextWatcher whose callers only override afterTextChanged; the other two callbacks do nothing.
 */
public abstract class TextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
