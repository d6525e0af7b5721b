/*
 * Military confirmation dialog set up entirely from its argument bundle: background,
 * cancelability, one or two messages, up to two value rows with icons and colours, a tip and
 * button texts. Yes and No go to an optional ConfirmationListener and to StorageListener callbacks
 * stored under idConfirm and idNegative, and both buttons call the stored callback's onPositive.
 * Opening pauses the game calendar unless the additional tutorial is running. onDestroy removes
 * the stored callbacks, resumes the calendar if this dialog paused it and clears the close-dialog
 * flags of both interactive controllers. If callNoBeforeDismiss is set, stopping without a button
 * press reports a negative answer.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.Interactive3DController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.List;

public class BaseConfirmationMilitaryDialog extends BaseDialog {

    /**
     * Optional; always called before the matching StorageListener callback.
     */
    protected ConfirmationListener listener;
    /**
     * Key of the StorageListener callback run on Yes; getInt gives 0 when the key is absent.
     */
    private int idConfirm;
    /**
     * Key of the callback run on No or on an unanswered stop; defaults to 0.
     */
    private int idNegative;
    /**
     * When true, onStop reports a negative answer; the No handler clears it first so one press is
     * not reported twice.
     */
    private boolean callNoBeforeDismiss = false;
    /**
     * Set only when this dialog paused the calendar, so onDestroy resumes it only in that case.
     */
    private boolean gameStopped;
    /**
     * Read from "callNoBeforeDismissOutside"; when true, Yes clears callNoBeforeDismiss, and when
     * false the flag stays set and onStop still runs the negative path after Yes.
     */
    private boolean reset;

    private OpenSansTextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return null;
        }

        // Defaults: the military background, and cancelable when the key is absent.
        int resId = bundle.getInt("resId", R.drawable.bg_military);
        boolean isCancelable = bundle.getBoolean("isCancelable", true);
        callNoBeforeDismiss = bundle.getBoolean("callNoBeforeDismiss", false);
        reset = bundle.getBoolean("callNoBeforeDismissOutside", false);
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, resId, R.layout.dialog_base_confirmation_military, isCancelable);

        if (view == null) {
            dismiss();
            return null;
        }

        setCancelable(isCancelable);
        getDialog().setCanceledOnTouchOutside(isCancelable);

        // Default labels; BundleUtil.setYes and setNo in configureButtons may replace them.
        setTextButton(R.string.confirmation_dialog_btn_title_no, R.string.confirmation_dialog_btn_title_yes);

        // During the additional tutorial the calendar is left running and gameStopped stays false.
        if (!InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            CalendarController.getInstance().stopGame();
            gameStopped = true;
        }

        message = view.findViewById(R.id.message);
        BundleUtil.setMessage(message, bundle);

        OpenSansTextView messageTwo = view.findViewById(R.id.tvConfirmation);
        // The second message is hidden by default; when it is given, the confirmation tip is
        // hidden, and configureValues runs later and can show the tip again if confirmTip is
        // present.
        messageTwo.setVisibility(View.GONE);
        if (bundle.containsKey("messageTwo")) {
            messageTwo.setVisibility(View.VISIBLE);
            BundleUtil.setMessageTwo(messageTwo, bundle);
            view.findViewById(R.id.tvConfirmationTip).setVisibility(View.GONE);
        }

        idConfirm = bundle.getInt("idConfirm");
        idNegative = bundle.getInt("idNegative", 0);

        configureButtons(bundle);
        configureValues(view, bundle);

        return view;
    }

    private void configureButtons(Bundle bundle) {
        // The flag is cleared before dismiss so onStop does not repeat the negative callback.
        noButton.setOnClickListener(v -> {
            callNoBeforeDismiss = false;
            dismiss();
            if (listener != null) {
                listener.onNegative();
            }
            StorageListener.get(idNegative).onPositive();
        });

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Clicks that arrive after the fragment has left its activity are ignored.
                if (isAdded()) {
                    if (reset) {
                        callNoBeforeDismiss = false;
                    }
                    // Exceptions from dismiss or from either callback are logged and go no
                    // further, so the click handler never throws.
                    try {
                        dismiss();
                        if (listener != null) {
                            listener.onPositive();
                        }
                        StorageListener.get(idConfirm).onPositive();
                    } catch (Exception e) {
                        KievanLog.main("BaseConfirmationMilitaryDialog -> onOneClick -> Exception - " + e);
                    }
                }
            }
        });

        // Texts from the bundle are applied after the listeners, so they override the defaults set
        // in onCreateView.
        BundleUtil.setYes(yesButton, bundle);
        BundleUtil.setNo(noButton, bundle);
    }

    private void configureValues(View view, Bundle bundle) {
        // Each value row stays hidden unless its value key is present, and the raw bundle value
        // goes to NumberHelp.set.
        if (bundle.containsKey("valueOne")) {
            View valuesContainer = view.findViewById(R.id.valuesContainerOne);
            valuesContainer.setVisibility(View.VISIBLE);

            OpenSansTextView tvValue = view.findViewById(R.id.tvValueOne);
            NumberHelp.set(tvValue, bundle.get("valueOne"));

            if (bundle.containsKey("iconOne")) {
                ImageView icon = view.findViewById(R.id.ivValueOne);
                icon.setImageResource(bundle.getInt("iconOne"));
            }

            if (bundle.containsKey("valueOneColor")) {
                tvValue.setTextColor(
                        GameEngineController.getColor(bundle.getInt("valueOneColor"))
                );
            }
        }

        // The second row also takes an optional text label from "valueTextTwo".
        if (bundle.containsKey("valueTwo")) {
            View valuesContainer = view.findViewById(R.id.valuesContainerTwo);
            valuesContainer.setVisibility(View.VISIBLE);

            OpenSansTextView tvValue = view.findViewById(R.id.tvValueTwo);
            NumberHelp.set(tvValue, bundle.get("valueTwo"));

            if (bundle.containsKey("valueTwoColor")) {
                tvValue.setTextColor(
                        GameEngineController.getColor(bundle.getInt("valueTwoColor"))
                );
            }

            if (bundle.containsKey("iconTwo")) {
                ImageView icon = view.findViewById(R.id.ivValueTwo);
                icon.setImageResource(bundle.getInt("iconTwo"));
            }

            if (bundle.containsKey("valueTextTwo")) {
                OpenSansTextView textView = view.findViewById(R.id.tvValueText);
                textView.setText(bundle.getString("valueTextTwo"));
            }
        }

        // Shows the tip even if the second message hid it earlier, because this runs after that
        // step.
        if (bundle.containsKey("confirmTip")) {
            OpenSansTextView confirmTip = view.findViewById(R.id.tvConfirmationTip);
            confirmTip.setVisibility(View.VISIBLE);
            confirmTip.setText(bundle.getInt("confirmTip"));
        }
    }

    @Override
    public void onDestroy() {
        // Both stored callbacks are removed; when a key was absent, the entry under 0 is removed.
        StorageListener.remove(idConfirm);
        StorageListener.remove(idNegative);

        if (gameStopped) {
            CalendarController.getInstance().resumeGame();
        }
        InteractiveController.getInstance().setCloseDialogOpened(false);
        Interactive3DController.ourInstance().setCloseDialogOpened(false);
        // On the 3D map, bot movement resumes only when no tutorial is showing.
        if (GameController.ourInstance()!=null && GameController.ourInstance().interactiveController!=null && Map3DActivity.instance!=null && !GameController.ourInstance().interactiveController.isTutorialShow()){
            Map3DActivity.instance.continueMoveBot();
        }
        ((BaseActivity) GameEngineController.getContext()).isBackPressed = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // the quit game confirmation is dismissed when the dialog is paused
        if (message != null
                && message.getText().toString().equals(GameEngineController.getString(R.string.dialog_quit_game_message))) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        // If any other instance of this dialog is among the activity's fragments, this instance
        // dismisses itself.
        List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseConfirmationMilitaryDialog) {
                if (fragment != this) {
                    KievanLog.main("BaseConfirmationMilitaryDialog -> onResume() - close duplicate dialog");
                    dismiss();
                }
            }
        }

        BaseActivity activity = (BaseActivity) (GameEngineController.getContext());
        // The dialog is handed to the activity's tutorial back-press handling before
        // super.onResume.
        activity.onBackPressedForTutorialDialog(getDialog());
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs the negative path once for an unanswered stop; the flag is cleared first so a later
        // stop does not repeat it.
        if (callNoBeforeDismiss) {
            callNoBeforeDismiss = false;
            if (listener != null) {
                listener.onNegative();
            }
            StorageListener.get(idNegative).onPositive();
        }
    }

    public void setListener(ConfirmationListener listener) {
        this.listener = listener;
    }

    /**
     * onPositive is called for Yes; onNegative is called for No and for a stop without an answer
     * while callNoBeforeDismiss is set.
     */
    public interface ConfirmationListener {
        void onPositive();

        void onNegative();

    }
}
