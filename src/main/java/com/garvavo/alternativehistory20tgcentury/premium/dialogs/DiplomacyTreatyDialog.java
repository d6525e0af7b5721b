/*
 * Lets the player pick a peace-treaty length from a spinner and send the offer to one country.
 * onCreateView reads the target country id first. configureSpinner then fills the spinner from a
 * string array and stores the chosen index in selectedTreaty, and configureViews wires the send
 * button. On send, the index becomes a term in days and a delivery delay is derived from the
 * distance to the country. The asset is then saved through DiplomacyRepository, and relation
 * listeners, an info message and a map action follow.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.PeaceTermsSpinnerAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DiplomacyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpinnerWithHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiplomacyTreatyDialog extends BaseCloseableDialog {

    /**
     * Preselected spinner position. It matches the default value 0 of selectedTreaty, so the
     * dialog and the stored index agree before any selection callback.
     */
    private static final int DEFAULT_SELECTED_ITEM = 0;

    /**
     * Written by the spinner listener and read on send. Values 0 to 6 map to terms, and any other
     * value leaves the asset's term as it was.
     */
    private int selectedTreaty;
    /**
     * Target country id, set from the arguments before either configure method runs.
     */
    private int selectedCountry;

    private void configureSpinner(View view) {
        if(view == null) {
            return;
        }

        String[] mTitles = getResources().getStringArray(R.array.peace_terms_titles);
        List<String> topics = new ArrayList<>(Arrays.asList(mTitles));

        final PeaceTermsSpinnerAdapter adapter = new PeaceTermsSpinnerAdapter(getContext(), R.layout.spinner_main_item, topics);

        SpinnerWithHeader diplomaticTreatiesDialogSpinner = view.findViewById(R.id.diplimacyTreatyDialogSpinner);
        diplomaticTreatiesDialogSpinner.setAdapter(adapter);
        diplomaticTreatiesDialogSpinner.setSelection(DEFAULT_SELECTED_ITEM);
        diplomaticTreatiesDialogSpinner.setHeader("");
        // On every layout pass the popup rect is rebuilt from the spinner's on-screen bounds.
        // Bottom becomes the space below the spinner minus 200, and right becomes the space to its
        // right minus 30, both clamped at 0. For example, on a 1920-pixel-high screen with the
        // spinner ending at 1500, bottom is 1920 - 1500 - 200 = 220.
        diplomaticTreatiesDialogSpinner.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect location = new Rect();
            diplomaticTreatiesDialogSpinner.getGlobalVisibleRect(location);
            location.bottom =  Math.max(DisplayMetricsHelper.getScreenHeight() - location.bottom - 200, 0);
            location.right =  Math.max(DisplayMetricsHelper.getScreenWidth() - location.right - 30, 0);
            diplomaticTreatiesDialogSpinner.setPopupRect(location);
        });

        diplomaticTreatiesDialogSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The change is applied on the UI thread. If the adapter reports fewer items than
                // i, its list is reset to the full titles. Otherwise i becomes the current topic.
                // The index is stored in both cases.
                GameEngineController.runOnUiThread(() -> {
                    if (adapter.getItemsCount() < i) {
                        adapter.setItems(topics);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setCurrentTopic(i);
                    }
                    selectedTreaty = i;
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void configureViews() {
        // If the country is already gone when the views are set up, the dialog closes before the
        // send button gets a listener.
        final Country c = GameEngineController.getInstance().getCountriesController().getCountryById(selectedCountry);
        if (c == null) {
            dismiss();
            return;
        }

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The country is looked up again at click time, because it can disappear while the
                // dialog is open.
                Country country = GameEngineController.getInstance().getCountriesController().getCountryById(selectedCountry);
                if (country == null) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                            .mes(GameEngineController.getString(R.string.trade_annexed_country_name))
                            .get());
                    return;
                }
                DiplomacyController instance = DiplomacyController.getInstance();
                DiplomacyAssets composition = instance.getDiplomacyAsset(selectedCountry);
                // Maps the spinner index to a term in days; for example, index 2 gives 180 and
                // index 6 gives 1080.
                switch (selectedTreaty) {
                    case 0 : composition.setPeaceTreatyTerm(30);
                        break;
                    case 1 : composition.setPeaceTreatyTerm(60);
                        break;
                    case 2 : composition.setPeaceTreatyTerm(180);
                        break;
                    case 3 : composition.setPeaceTreatyTerm(270);
                        break;
                    case 4 : composition.setPeaceTreatyTerm(360);
                        break;
                    case 5 : composition.setPeaceTreatyTerm(720);
                        break;
                    case 6 : composition.setPeaceTreatyTerm(1080);
                        break;
                }
                // The delivery delay comes from CountryDistances with a ratio of 0.25. The same
                // value is stored as both the remaining and the total request days.
                double REQUEST_TIME_RATIO = 0.25;
                int daysToDelivery = CountryDistances.getDistancePlayer(c.getId(), REQUEST_TIME_RATIO);
                composition.setPeaceTreatyRequestDays(daysToDelivery);
                composition.setPeaceTreatyTotalDays(daysToDelivery);
                // The asset is saved and relation listeners are updated first. The player then
                // sees the sent message with the delay formatted by CalendarController.
                new DiplomacyRepository().update(composition);
                UpdatesListener.update(RelationsUpdated.class);
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                        .res(R.drawable.bg_diplomat)
                        .mes(GameEngineController.getString(R.string.diplomacy_treaty_dialog_sent_message) + "\n(" + CalendarController.getInstance().getFormatTime(daysToDelivery) + ")")
                        .get());
                // The request is placed on the map as a diplomacy action before the dialog closes.
                instance.addNewActionOnMap(composition, MilitaryActionType.DIPLOMACY_ASSET);
                dismiss();


            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle currentBundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_diplomat, R.layout.dialog_diplomacy_treaty, true);
        if (view == null || currentBundle == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        setTextButton(R.string.espionage_btn_title_send);

        // The id has to be set here, because configureViews looks it up and may dismiss the
        // dialog.
        selectedCountry = BundleUtil.getCountyId(currentBundle);
        configureSpinner(view);
        configureViews();
        return view;
    }

}
