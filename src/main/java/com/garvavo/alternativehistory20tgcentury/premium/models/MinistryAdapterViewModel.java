/*
 * Holds per-row display state for a ministry list: text colour, button visibility, a level value
 * and a clicked flag, each changed only through its setter.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import android.view.View;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;

public class MinistryAdapterViewModel {
    /**
     * Read from GameEngineController's context when the object is constructed, so that context
     * must already be available; the default is the dark grey colour resource.
     */
    private int textColor = GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey);
    private int buttonVisibility = View.GONE;
    private int updatedLevel = 0;
    private boolean isClicked = false;

    public int getButtonVisibility() {
        return buttonVisibility;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getUpdatedLevel() {
        return updatedLevel;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setButtonVisibility(int buttonVisibility) {
        this.buttonVisibility = buttonVisibility;
    }

    public void setClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setUpdatedLevel(int updatedLevel) {
        this.updatedLevel = updatedLevel;
    }
}
