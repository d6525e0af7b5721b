/*
 * Shows a diplomacy confirmation dialog whose message, title, button labels and optional price or
 * vote count all come from the fragment arguments. onCreateView reads the arguments and records a
 * StorageListener id. It pauses the game calendar when the arguments ask for it. The yes button
 * later looks that id up and fires onPositive. onDestroy removes the entry and resumes the
 * calendar if it was paused here. The finished layout is handed to InteractiveController's
 * diplomacy and meetings hooks.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class ConfirmationDiplomacyDialog extends BaseDialog {

    /**
     * Key into StorageListener for the positive callback, read from the "idConfirm" argument and
     * removed again in onDestroy.
     */
    private int idConfirm;
    /**
     * Set from the arguments. When true, onCreateView stops the calendar and onDestroy resumes it,
     * so both ends use the same value.
     */
    private boolean isPauseGame;

    /**
     * Called at the end of onCreateView, after idConfirm has been read and the default labels set,
     * so the click handler uses the final id.
     */
    private void configureButtons(Bundle args) {
        noButton.setOnClickListener(view -> dismiss());

        yesButton.requestFocusFromTouch();
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                try {
                    dismiss();

                    StorageListener.get(idConfirm).onPositive();
                    InteractiveController.getInstance().incAdditionalStep();
                } catch (Exception e) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                        .mes(GameEngineController.getString(R.string.trade_annexed_country_name)).get());
                }
            }
        });

        // The argument bundle is applied to the button labels last, after the defaults from
        // setTextButton and any vote-mode labels.
        BundleUtil.setYes(yesButton, args);
        BundleUtil.setNo(noButton, args);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        Bundle args = getArguments();

        View rootView = super.onCreateView(
            inflater,
            DialogImageType.LARGE_40,
            R.drawable.bg_diplomat,
            R.layout.dialog_confirmation_diplomacy,
            true);
        // Without a layout or arguments there is nothing to show, so the dialog closes itself and
        // returns no view.
        if (rootView == null ||
            args == null) {
            dismiss();
            return null;
        }

        // Back and outside-touch cancelling are allowed only while the tutorial's additional step
        // is below 2. At step 1 the dialog can be closed; at step 2 or higher a button must be
        // chosen.
        boolean closeable = InteractiveController.getInstance().getAdditionalStep() < 2;
        setCancelable(closeable);
        getDialog().setCanceledOnTouchOutside(closeable);

        setTextButton(
            R.string.confirmation_dialog_btn_title_no,
            R.string.confirmation_dialog_btn_title_yes);

        isPauseGame = BundleUtil.isBool(args);
        idConfirm = args.getInt("idConfirm");
        if (isPauseGame) {
            CalendarController.getInstance().stopGame();
        }

        // message 1
        AppCompatTextView messageV = rootView.findViewById(R.id.confirmationMessage);
        BundleUtil.setMessage(messageV, args);
        // With a cost argument, the message set just above is replaced, since both lookups use the
        // same view id. It becomes a bribe description plus the formatted price in bold. If the
        // player lacks that much gold, the price uses '#e53132' instead of '#3F3F3F'. For example,
        // a cost of 300 with less than 300 gold gets the '#e53132' colour.
        if (args.containsKey("cost")) {
            int gold = args.getInt("cost");
            NewsTextView newsTextView = rootView.findViewById(R.id.confirmationMessage);

            String color = " <b><font color='#3F3F3F'>";
            if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD, new BigDecimal(gold))) {
                color = " <b><font color='#e53132'>";
            }
            String text = GameEngineController.getString(R.string.description_bribe) + "<br/>"
                    + GameEngineController.getContext().getString(R.string.law_dialog_title_price)
                    + color + NumberHelp.get(gold) + "</font></b> [img src=ic_toolbar_money/]";
            newsTextView.setText(Html.fromHtml(text));
        }

        // title
        AppCompatTextView titleV = rootView.findViewById(R.id.confirmationTitle);
        BundleUtil.setTitle(titleV, args);

        // message 2
        AppCompatTextView messageTwoV = rootView.findViewById(R.id.tvConfirmationTip);
        BundleUtil.setMessageTwo(messageTwoV, args);
        // With a votes argument, the text that setMessageTwo put in the tip view is read back as
        // plain text, so setMessageTwo must run first. The vote count is appended in bold and
        // colour, and the result is parsed as HTML. The tip is then set to the font_small size in
        // pixels, and the buttons get cancel and accept labels.
        if (args.containsKey("votes")) {
            int votes = args.getInt("votes");
            OpenSansTextView tvMessage2 = rootView.findViewById(R.id.tvConfirmationTip);
            String message2 = tvMessage2.getText().toString() + " <font color='#20C27E'><b>" + NumberHelp.get(votes) + "</b></font>";
            tvMessage2.setText(Html.fromHtml(message2));
            tvMessage2.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameEngineController.getContext().getResources().getDimension(R.dimen.font_small));

            noButton.setText(R.string.foreign_queries_btn_cancel);
            yesButton.setText(R.string.parley_accept);
        }

        // buttons
        configureButtons(args);

        // Both tutorial hooks receive the root view cast to ViewGroup, so the inflated root must
        // be a ViewGroup.
        InteractiveController.getInstance().diplomacyUiLoaded((ViewGroup) rootView);
        InteractiveController
            .getInstance()
            .meetingsUiLoaded((ViewGroup) rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removal runs on every destroy, including when the yes button was never pressed.
        StorageListener.remove(idConfirm);

        if (isPauseGame) {
            CalendarController.getInstance().resumeGame();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) GameEngineController.getContext()).onBackPressedForTutorialDialog(getDialog());
    }
}
