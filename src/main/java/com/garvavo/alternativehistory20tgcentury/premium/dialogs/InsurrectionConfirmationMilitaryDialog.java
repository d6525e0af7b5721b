/*
 * Asks the player to confirm a military insurrection action, with the game paused while the dialog
 * is open. onCreateView builds the view and stops the calendar. It then fills the message, the
 * buttons and up to three values from the arguments. onDestroy resumes the calendar. The answer
 * goes to an optional ConfirmationListener, set through setListener, and is sent after the dialog
 * has been dismissed.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class InsurrectionConfirmationMilitaryDialog extends BaseDialog {

    /**
     * Optional callback target; both buttons check it for null, so with no listener a click just
     * closes the dialog.
     */
    protected BaseConfirmationMilitaryDialog.ConfirmationListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        if (args == null) {
            dismiss();
            return null;
        }

        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_military, R.layout.dialog_confirmation_military_insurrection, true);
        if (view == null) {
            dismiss();
            return null;
        }

        getDialog().setCanceledOnTouchOutside(true);
        setCancelable(true);
        setTextButton(R.string.war_end_dialog_btn_title_dismiss, R.string.party_start);
        // Paired with resumeGame in onDestroy, so the game stays paused for as long as the dialog
        // exists.
        CalendarController.getInstance().stopGame();
        BundleUtil.setMessage((AppCompatTextView) view.findViewById(R.id.message), args);
        configureButtons(args);
        configureValues(view, args);
        return view;
    }

    private void configureButtons(Bundle args) {
        // Dismissal comes first, so the listener runs with the dialog already closing.
        noButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onNegative();
            }
        });

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // A click arriving after the fragment is detached is ignored, and onPositive is
                // not called.
                if (isAdded()) {
                    dismiss();
                    if (listener != null) {
                        listener.onPositive();
                    }
                }
            }
        });

        // Runs after the listeners and after setTextButton, so whatever it applies to the buttons
        // from args comes last.
        BundleUtil.setYes(yesButton, args);
        BundleUtil.setNo(noButton, args);
    }

    private void configureValues(View view, Bundle args) {
        // Each value row is filled only when its key is present; an icon key is read only inside
        // its value branch, so iconOne without valueOne is ignored.
        if (args.containsKey("valueOne")) {
            // valueOne must be stored as a BigDecimal, or this cast fails.
            BigDecimal value = (BigDecimal) args.get("valueOne");
            OpenSansTextView tvValue = view.findViewById(R.id.tvValueOne);
            NumberHelp.set(tvValue, value);
            // The first value turns red when the player lacks that amount of SHIELD; the second
            // value gets no such check.
            if (!PlayerCountry.getInstance().getHaveResourcesByType(MilitaryBuildingType.SHIELD, value)) {
                tvValue.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorRed));
            }
            if (args.containsKey("iconOne")) {
                int iconId = args.getInt("iconOne");
                ImageView imageView = view.findViewById(R.id.ivValueOne);
                imageView.setImageResource(iconId);
            }
        }
        if (args.containsKey("valueTwo")) {
            OpenSansTextView tvValue = view.findViewById(R.id.tvValueTwo);
            NumberHelp.set(tvValue, args.get("valueTwo"));
            if (args.containsKey("iconTwo")) {
                int iconId = args.getInt("iconTwo");
                ImageView imageView = view.findViewById(R.id.ivValueTwo);
                imageView.setImageResource(iconId);
            }
        }
        if (args.containsKey("valueThree")) {
            // The third value is shown as plain text, without NumberHelp formatting.
            String value = args.getString("valueThree");
            OpenSansTextView textView = view.findViewById(R.id.tvValueThree);
            textView.setText(value);
        }
    }

    @Override
    public void onDestroy() {
        CalendarController.getInstance().resumeGame();
        super.onDestroy();
    }

    public void setListener(BaseConfirmationMilitaryDialog.ConfirmationListener listener) {
        this.listener = listener;
    }
}
