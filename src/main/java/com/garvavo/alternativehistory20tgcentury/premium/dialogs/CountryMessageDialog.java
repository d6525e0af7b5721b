/*
 * Shows a message from a country with its emblem, in one of two modes chosen by the "idConfirm"
 * argument. With 0 or no id it is a notice closed by its close button. With any other id it pauses
 * the calendar and swaps the close button for yes/no buttons; yes fires the StorageListener
 * callback registered under that id. onDestroy removes that entry and resumes the calendar only in
 * the confirming mode, matching where it was paused.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;

public class CountryMessageDialog extends BaseCloseableDialog {

    /**
     * 0 selects plain-notice mode. Any other value selects confirmation mode and is the
     * StorageListener key.
     */
    private int idConfirm;

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        Bundle args = getArguments();

        View rootView = super.onCreateView(
            inflater,
            DialogImageType.LARGE_50,
            R.layout.dialog_country_message,
            true);
        if (rootView == null ||
            args == null) {
            dismiss();
            return null;
        }

        // Back and outside-touch cancelling stay off until the shared preference flag
        // DiplomacyTutorialFinished is true. A missing flag counts as false.
        boolean diplomacyTutorialFinished = GameEngineController.getShared().getBoolean("DiplomacyTutorialFinished", false);
        setCancelable(diplomacyTutorialFinished);
        getDialog().setCanceledOnTouchOutside(diplomacyTutorialFinished);

        setTextButton(
            R.string.confirmation_dialog_btn_title_no,
            R.string.confirmation_dialog_btn_title_yes);

        int countryId = BundleUtil.getCountyId(args);
        idConfirm = args.getInt("idConfirm", 0);

        // message 1
        AppCompatTextView messageV = rootView.findViewById(R.id.tvMessage);
        BundleUtil.setMessage(messageV, args);

        ImageView iconParley = rootView.findViewById(R.id.iconParley);
        ImageView iconCountry = rootView.findViewById(R.id.iconCountry);

        OpenSansButton btnClose = rootView.findViewById(R.id.btnClose);

        iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);
        iconCountry.setImageBitmap(ResByName.countryEmblemById(countryId));

        // In confirmation mode the game stays paused until onDestroy. The close button is hidden,
        // so the choice is made with the confirmation buttons.
        if (idConfirm != 0) {
            CalendarController.getInstance().stopGame();
            btnClose.setVisibility(View.GONE);
            rootView.findViewById(R.id.confirmationButtons).setVisibility(View.VISIBLE);
            yesButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Acts only while the fragment is still attached. The dialog is dismissed
                    // before the registered positive callback runs.
                    if (isAdded()) {
                        dismiss();
                        StorageListener.get(idConfirm).onPositive();
                    }
                }
            });
        } else {
            btnClose.setOnClickListener(v -> dismiss());
        }

        InteractiveController.getInstance().diplomacyUiLoaded((ViewGroup) rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy. The remove call is made even in notice mode, with id 0.
        StorageListener.remove(idConfirm);

        if (idConfirm != 0) {
            CalendarController.getInstance().resumeGame();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) GameEngineController.getContext()).onBackPressedForTutorialDialog(getDialog());
    }
}
