/*
 * Asks the player to confirm an attack that breaks an agreement with a country, showing the
 * country's name and a message taken from the arguments. The yes button closes the dialog and then
 * calls onPositive on the listener that StorageListener holds under idConfirm. onDestroy removes
 * that entry however the dialog ends.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class BreachAgreementDialog extends BaseConfirmationMilitaryDialog {

    /**
     * Key of the caller's listener in StorageListener, kept as a field so onDestroy can remove the
     * same entry.
     */
    private int idConfirm;

    public BreachAgreementDialog() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40,
            R.drawable.bg_military, R.layout.dialog_breach_agreement, true);
        // Without a view or arguments there is no country or listener key to use, so the dialog
        // closes at once.
        if (view == null || arguments == null) {
            dismiss();
            return null;
        }
        setTextButton(R.string.confirmation_dialog_btn_title_no, R.string.confirmation_dialog_btn_title_yes);

        int idCountry = BundleUtil.getCountyId(arguments);
        String message = arguments.getString("message");
        idConfirm = arguments.getInt("idConfirm");

        String country = ResByName.stringByName(
            CountriesController.getInstance().getCountryById(idCountry).getName()
        );

        OpenSansTextView attackCountry = view.findViewById(R.id.attackCountry);
        attackCountry.setText(GameEngineController.getString(R.string.confirmation_dialog_message_attack_country, country));

        OpenSansTextView endAttackCountry = view.findViewById(R.id.endAttackCountry);
        // The message argument is appended to whatever text the layout already gives this view.
        endAttackCountry.setText(endAttackCountry.getText().toString().concat(message));

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The isAdded check skips the callback once the dialog is detached. Dismissing
                // first closes the dialog before the listener's action runs.
                if (BreachAgreementDialog.this.isAdded()) {
                    BreachAgreementDialog.this.dismiss();
                    StorageListener.get(idConfirm).onPositive();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        StorageListener.remove(idConfirm);
        super.onDestroy();
    }
}
