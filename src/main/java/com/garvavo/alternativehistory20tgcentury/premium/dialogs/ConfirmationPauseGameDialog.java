/*
 * Confirmation dialog that pauses the game calendar for as long as its view exists and replaces
 * the inherited yes action with one that hides the view instead of dismissing it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;

public class ConfirmationPauseGameDialog extends ConfirmationDialog {

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        CalendarController.getInstance().stopGame();

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The handler clears the closing layer's listener and its own, so the positive callback
        // can fire only once before the view disappears.
        yesButton.setOnClickListener(v -> {
            view.findViewById(R.id.closingLayer).setOnClickListener(null);
            yesButton.setOnClickListener(null);

            view.setVisibility(View.INVISIBLE);
            StorageListener.get(idConfirm).onPositive();
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the stopGame call from onCreateView and re-enables clicks before the base class
        // tears the view down.
        CalendarController.getInstance().resumeGame();
        GameEngineController.enableClicks();
        super.onDestroyView();
    }
}
