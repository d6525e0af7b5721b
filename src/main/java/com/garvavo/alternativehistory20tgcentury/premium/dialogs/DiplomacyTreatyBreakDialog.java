/*
 * Shows when the player's peace treaty with a country ends and lets the player break it. The
 * country id is read from the arguments, and DiplomacyController supplies the end date for the
 * label. The single button either reports that the country no longer exists or raises a
 * confirmation event. Only the action passed with that confirmation zeroes the treaty term, calls
 * decRelationAllCountriesRandom(1, 5), notifies relation listeners and refreshes non-aggression
 * mission availability.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class DiplomacyTreatyBreakDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle currentBundle = getArguments();
        // If the base class returns no view, or the dialog was opened without arguments, the
        // dialog closes at once and returns null instead of showing an empty frame.
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_diplomat, R.layout.dialog_diplomacy_treaty_break, true);
        if (view == null || currentBundle == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        setTextButton(R.string.diplomacy_treaty_attack_dialog_btn_title_remove_treaty);

        int countryId = BundleUtil.getCountyId(currentBundle);
        String endDate = DiplomacyController.getInstance().getPeaceTreatyEndDate(countryId);
        OpenSansTextView date = view.findViewById(R.id.treatyAttackDialogDate);
        date.setText(endDate);

        // Both branches end in dismiss, so this dialog is already gone when the confirmation or
        // info event is shown.
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The country may have been annexed since the dialog opened. In that case only an
                // info message is raised, and the treaty data is not touched.
                if (GameEngineController.getInstance().getCountriesController().getCountryById(countryId) == null) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                            .mes(GameEngineController.getString(R.string.trade_annexed_country_name))
                            .get());
                } else {
                    GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                            .mes(R.string.diplomacy_treaty_attack_confirmation_dialog_message)
                            .confirm(StorageListener.put(() -> {
                                KievanLog.user("MapActivity -> user chosen Yes to cancel non-agression");
                                // A term of 0 is what ends the treaty. The relation drop, the
                                // listener update and the mission refresh come after it, so all
                                // three see the treaty as broken.
                                DiplomacyController.getInstance().getDiplomacyAsset(countryId).setPeaceTreatyTerm(0);
                                CountriesController.getInstance().decRelationAllCountriesRandom(1, 5);
                                UpdatesListener.update(RelationsUpdated.class);
                                MissionsController.getInstance().updateMissionsAvailability(MissionType.STANDARD_NONAGRESSION.toString());
                            }))
                            .get());
                }
                dismiss();
            }
        });
        return view;
    }
}
