/*
 * Offered when the game is won. The player can keep playing or start a new game. Continue sets the
 * CalendarController double-win flag, sets the current date to 1 January 1950, resumes the
 * calendar and closes the dialog. New game triggers a restart only while that flag is unset. The
 * same flag makes onResume dismiss the dialog if it comes back after the player chose to continue.
 * The dialog is a BaseDialog created with the closeable option off, so the two buttons are its
 * only way out.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.Calendar;

public class EndGameOptionsDialog extends BaseDialog {

    private OpenSansTextView endGameTextMessage;

    private void configureButtons() {
        noButton.setOnClickListener(v -> {
            KievanLog.user("EndGameOptionsDialog -> user chosen Continue");
            // Set before the date change and resume, so a second win check that fires after
            // resuming sees that the player already chose to continue.
            CalendarController.getInstance().setBugfixDoubleWin(true);
            // Calendar.getInstance() starts at the current time. set(year, month, day) changes
            // only the date fields and keeps the time of day.
            Calendar gameEnd = Calendar.getInstance();
            gameEnd.set(1950, Calendar.JANUARY, 1);
            CalendarController.getInstance().setCurrentDate(gameEnd);
            CalendarController.getInstance().resumeGame();
            dismiss();
        });
        yesButton.setOnClickListener(v -> {
            // Once the player has chosen Continue, this button does nothing, so the game cannot
            // restart from a stale copy of the dialog.
            if (!CalendarController.getInstance().isBugfixDoubleWin()) {
                UpdatesListener.onRestartClicked();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(
            inflater, DialogImageType.LARGE_40, R.drawable.bg_diplomat, R.layout.dialog_end_game_options, false
        );
        if (view == null) {
            dismiss();
            return null;
        }

        setTextButton(R.string.research_continue, R.string.settings_dialog_options_btn_title_new_game);
        endGameTextMessage = view.findViewById(R.id.endGameTextMessage);
        // The win message is formatted with the player country's name resource.
        endGameTextMessage.setText(GameEngineController.getString(
            R.string.end_game_dialog_options_win_message, PlayerCountry.getInstance().getResByNameCountry()
        ));
        configureButtons();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A recreated or resumed copy of the dialog closes itself if the player has already chosen
        // to continue.
        if (CalendarController.getInstance().isBugfixDoubleWin()) {
            dismiss();
        }
    }
}
