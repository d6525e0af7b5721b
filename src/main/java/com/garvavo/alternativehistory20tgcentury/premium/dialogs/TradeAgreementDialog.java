/*
 * Asks whether to send diplomats to a country to propose a trade agreement. onCreateView reads the
 * country id from the arguments, makes the dialog cancelable only after the diplomacy tutorial is
 * finished, and lets configureViews fill the message and wire the yes button. Confirming marks the
 * agreement as requested, sets its request and total days from the country's distance, saves it,
 * and notifies RelationsUpdated listeners. Outside the additional tutorial it also shows an info
 * event with the travel time and adds a map action. The tutorial step always advances before
 * dismissal, and onResume hands the dialog to the activity's back-press handling for tutorials.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DiplomacyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class TradeAgreementDialog extends BaseDialog {

    /**
     * Country id read from the arguments. It must be set before configureViews, which looks the
     * country up by it.
     */
    private int selectedCountry;

    public TradeAgreementDialog() {
    }

    private void configureViews(View view) {
        CountriesController countriesController = GameEngineController.getInstance().getCountriesController();

        DiplomacyController diplomacyController = DiplomacyController.getInstance();

        final Country country = countriesController.getCountryById(selectedCountry);
        if (country == null) {
            dismiss();
            return;
        }

        OpenSansTextView tradeAgreementMessage = view.findViewById(R.id.tradeAgreementMessage);

        DiplomacyAssets diplomacyAssets = diplomacyController.getDiplomacyAsset(country.getId());

        // The question is written only when no agreement exists yet; otherwise the layout's own
        // text stays.
        if (diplomacyAssets.getHasTradeAgreement() == 0) {
            tradeAgreementMessage.setText(
                    String.format("%s %s?",
                            GameEngineController.getString(R.string.dialog_trade_agreement_message),
                            ResByName.stringById(country.getId())));
        }

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Checks again at click time that the country still exists, since it may have
                // changed while the dialog was open.
                if (GameEngineController.getInstance().getCountriesController().getCountryById(selectedCountry) == null) return;

                KievanLog.user("TradeAgreementDialog -> agreed to send diplomats to " + country.getName());

                DiplomacyController diplomacyController = DiplomacyController.getInstance();

                // Fetches the asset again by id instead of reusing the one read when the views
                // were configured.
                DiplomacyAssets diplomacyAssets = diplomacyController.getDiplomacyAsset(selectedCountry);

                diplomacyAssets.setHasTradeAgreement(1);

                // The same distance-based day count starts both the request days and the total
                // days.
                int days = CountryDistances.getDistancePlayer(country.getId(), 0.25);
                diplomacyAssets.setTradeAgreementRequestDays(days);
                diplomacyAssets.setTradeAgreementTotalDays(days);

                new DiplomacyRepository().update(diplomacyAssets);

                UpdatesListener.update(RelationsUpdated.class);

                final CalendarController calendarController = CalendarController.getInstance();

                // This check and the next one share a condition. Inside the additional tutorial,
                // neither the info event nor the map action happens.
                if (!InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    String formatTimeRequest = calendarController.getFormatTime(days);
                    GameEngineController.onEvent(EventType.BASE_INFO,
                            new BundleUtil().res(R.drawable.bg_diplomat).mes(GameEngineController.getString(R.string.diplomacy_treaty_dialog_sent_message)
                                    + "\n(" + formatTimeRequest + ")").get());
                }

                if (!InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    diplomacyController.addNewActionOnMap(diplomacyAssets, MilitaryActionType.TRADE_ASSET);
                }
                // Runs whether or not the tutorial is active. The null passed to diplomacyUiLoaded
                // contrasts with the dialog view passed in onCreateView.
                InteractiveController.getInstance().incAdditionalStep();
                InteractiveController.getInstance().diplomacyUiLoaded(null);
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_diplomat, R.layout.dialog_trade_agreement, true);

        if (view == null || bundle == null) {
            dismiss();
            return null;
        }
        // Defaults to false, so until the stored flag is set the player can close the dialog only
        // through its buttons.
        boolean cancelable = GameEngineController.getShared().getBoolean("DiplomacyTutorialFinished", false);
        setCancelable(cancelable);
        getDialog().setCanceledOnTouchOutside(cancelable);

        setTextButton(R.string.confirmation_dialog_btn_title_no, R.string.confirmation_dialog_btn_title_yes);
        selectedCountry = BundleUtil.getCountyId(bundle);
        configureViews(view);
        InteractiveController.getInstance().diplomacyUiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the engine's context is a BaseActivity; any other context fails the cast.
        final BaseActivity baseActivity = (BaseActivity) GameEngineController.getContext();
        baseActivity.onBackPressedForTutorialDialog(getDialog());
    }
}
