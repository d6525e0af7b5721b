/*
 * A dialog where the player proposes a new meeting by choosing its type, and then a target
 * country, a term and a resource as each type requires. Changing the type or the country rebuilds
 * a preview Meeting and asks MeetingsController for the expected agree and disagree votes, which
 * are shown with a description of the type. The confirm button checks the player's meetings
 * cooldown, then submits the chosen values, notifies update listeners, counts a mission step and
 * advances the interactive tutorial. The game calendar is stopped while the dialog is created and
 * resumed in onDestroy. Each spinner's selected position is read back as an index into the enum or
 * list it was built from.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MarqueeCountriesSpinnerAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MarqueeResourcesSpinnerAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MarqueeSpinnerAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingStateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PeaceTreatyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Territory;
import com.garvavo.alternativehistory20tgcentury.premium.models.AgreeDisagree;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MeetingsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpinnerWithHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner positions are turned back into values by index, so the order of each spinner's items
 * must stay the same as the order its getter reads them in.
 */
public class MeetingsAddDialog extends BaseCloseableDialog {

    /**
     * The type spinner's items follow MeetingsType.values() order, so its selected position is the
     * ordinal of the chosen type.
     */
    private SpinnerWithHeader typeSpinner;
    private SpinnerWithHeader countriesSpinner;
    private SpinnerWithHeader termsSpinner;
    private SpinnerWithHeader resourcesSpinner;

    /**
     * Filled once in configureSpinners and indexed by the country spinner's position; it can be
     * null or empty, and then the country spinner gets no adapter.
     */
    private List<? extends Territory> countries;

    /**
     * Shown or hidden by configureViewsForType to match the selected meeting type.
     */
    private LinearLayout countryBlockLayout;
    private LinearLayout termBlockLayout;
    private LinearLayout resourceBlockLayout;

    private OpenSansTextView tvDescription;
    /**
     * Hold the vote preview that updateVotes writes whenever the type or country changes.
     */
    private OpenSansTextView votesAgree;
    private OpenSansTextView votesDisagree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null view from the base class means there is nothing to show, so the dialog closes
        // itself at once.
        View rootView = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_meetings_add, true);
        if (rootView == null) {
            dismiss();
            return null;
        }

        // Until the meetings tutorial is finished, back presses and touches outside cannot close
        // the dialog, so it can only be left through its button.
        boolean tutorialFinished = GameEngineController.getShared().getBoolean("MeetingsTutorialFinished", false);
        setCancelable(tutorialFinished);
        getDialog().setCanceledOnTouchOutside(tutorialFinished);

        setTextButton(R.string.meetings_add_btn_add);
        // Paired with resumeGame in onDestroy, so game time is paused for as long as the dialog
        // exists.
        CalendarController.getInstance().stopGame();

        typeSpinner = (SpinnerWithHeader) rootView.findViewById(R.id.typeSpinner);

        countryBlockLayout = (LinearLayout) rootView.findViewById(R.id.countryBlockLayout);
        resourceBlockLayout = (LinearLayout) rootView.findViewById(R.id.resourceBlockLayout);
        termBlockLayout = (LinearLayout) rootView.findViewById(R.id.termBlockLayout);
        votesAgree = (OpenSansTextView) rootView.findViewById(R.id.votesAgree);
        votesDisagree = (OpenSansTextView) rootView.findViewById(R.id.votesDisagree);
        tvDescription = (OpenSansTextView) rootView.findViewById(R.id.tvDescription);

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("MeetingsAddDialog -> added meeting, type = " +
                        MeetingsAddDialog.this.getTypeFromSpinner());

                // Any cooldown above zero blocks the proposal; zero or less allows it.
                boolean canAdd = PlayerCountry.getInstance().getMeetingsCooldown() <= 0;

                if (!canAdd) {
                    // The error message takes 30 as its format argument; this does not depend on
                    // how much cooldown is actually left.
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                            .res(R.drawable.bg_diplomat)
                            .mes(GameEngineController.getString(R.string.meetings_cooldown_error, 30)).get());
                } else {
                    MeetingsController meetingsController = GameEngineController.getInstance().getMeetingsController();
                    // Only EMBARGO_ARMY_BUILD takes a target country; every other type sends -1,
                    // the same rule getDefaultMeeting uses, so the submitted meeting matches the
                    // previewed votes.
                    int id = MeetingsAddDialog.this.getTypeFromSpinner() == MeetingsType.EMBARGO_ARMY_BUILD ? MeetingsAddDialog.this.getTargetCountryIdFromSpinner() : -1;
                    meetingsController.addMeetingPlayer(MeetingsAddDialog.this.getTypeFromSpinner(), MeetingsAddDialog.this.getTotalDaysFromSpinner(), id, MeetingsAddDialog.this.getResourceTypeFromSpinner());
                    // Tells listeners of MeetingsUpdated that the meeting list has changed.
                    UpdatesListener.update(MeetingsUpdated.class);

                    MissionsController.getInstance().checkMissionForCompletion(MissionType.MEETING_OFFER, MissionType.MEETING_OFFER.toString(), 1);

                    // The tutorial is moved forward one step, then called with null, whereas
                    // during setup it receives the root view.
                    InteractiveController.getInstance().incAdditionalStep();
                    InteractiveController.getInstance().meetingsUiLoaded(null);
                }

                // Runs in both branches, so the dialog closes whether or not the meeting was
                // added.
                MeetingsAddDialog.this.dismiss();
            }
        });

        // Must run before configureViewsForType and updateVotes, because both read the spinners'
        // selected positions.
        configureSpinners(rootView);

        configureViewsForType();
        updateVotes();

        InteractiveController.getInstance().meetingsUiLoaded((ViewGroup) rootView);

        return rootView;
    }

    private void configureSpinners(View rootView) {
        // Labels are built in ordinal order so that a position in the type spinner equals a
        // MeetingsType ordinal.
        String[] stringTypeMeetings = new String[MeetingsType.values().length];
        for (int i = 0; i < MeetingsType.values().length; i++) {
            stringTypeMeetings[i] = GameEngineController.getString(StringsFactory.getMeetingsType(MeetingsType.values()[i]));
        }

        final MarqueeSpinnerAdapter adapterMeetings = new MarqueeSpinnerAdapter(
                getContext(), R.layout.spinner_main_item, stringTypeMeetings);
        typeSpinner.setAdapter(adapterMeetings);
        typeSpinner.setSelection(0);
        typeSpinner.setHeader("");
        // Runs on every layout pass, because the listener is never removed. The popup rect keeps
        // the spinner's visible left and top, and its right and bottom are set to 5; for the "ar"
        // locale the right edge becomes a third of the screen width instead.
        typeSpinner.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            typeSpinner.getGlobalVisibleRect(rect);
            rect.right = 5;
            if(GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")){
                rect.right = DisplayMetricsHelper.getScreenWidth() / 3;
            }
            rect.bottom = 5;
            typeSpinner.setPopupRect(rect);
        });
        // A type change can show or hide blocks and changes the preview meeting, so both the
        // layout and the votes are refreshed.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapterMeetings.setCurrentTopic(position);
                configureViewsForType();
                updateVotes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        countriesSpinner = (SpinnerWithHeader) rootView.findViewById(R.id.countrySpinner);
        countries = GameEngineController.getInstance().getCountriesController().getCountries();
        // With no countries there is no adapter, and getTargetCountryIdFromSpinner then falls back
        // to 0.
        if (countries != null && countries.size() != 0) {
            final MarqueeCountriesSpinnerAdapter adapterCountry = new MarqueeCountriesSpinnerAdapter(
                    getContext(), R.layout.spinner_main_item, countries);
            countriesSpinner.setAdapter(adapterCountry);
            countriesSpinner.setSelection(0);
            countriesSpinner.setHeader("");
            countriesSpinner.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Rect rect = new Rect();
                countriesSpinner.getGlobalVisibleRect(rect);
                rect.right = 5;
                if(GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")){
                    rect.right = DisplayMetricsHelper.getScreenWidth() / 3;
                }
                rect.bottom = 5;
                countriesSpinner.setPopupRect(rect);
            });
            countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    adapterCountry.setCurrentTopic(position);
                    // A country change only affects votes, since the blocks depend on the type
                    // alone.
                    updateVotes();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        termsSpinner = (SpinnerWithHeader) rootView.findViewById(R.id.termSpinner);
        // Labels follow PeaceTreatyType order, which getTotalDaysFromSpinner relies on to map a
        // position to a day count.
        String[] stringTypeTerms = new String[PeaceTreatyType.values().length];
        for (int i = 0; i < PeaceTreatyType.values().length; i++) {
            stringTypeTerms[i] = GameEngineController.getString(StringsFactory.getDiplomacyTreaty(PeaceTreatyType.values()[i]));
        }

        final MarqueeSpinnerAdapter adapterTerms = new MarqueeSpinnerAdapter(
                getContext(), R.layout.spinner_main_item, stringTypeTerms);
        termsSpinner.setAdapter(adapterTerms);
        termsSpinner.setSelection(0);
        termsSpinner.setHeader("");
        termsSpinner.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            termsSpinner.getGlobalVisibleRect(rect);
            rect.right = 5;
            if(GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")){
                rect.right = DisplayMetricsHelper.getScreenWidth() / 3;
            }
            rect.bottom = 5;
            termsSpinner.setPopupRect(rect);
        });
        // The term is read only when the meeting is submitted; it is not part of the vote preview.
        termsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapterTerms.setCurrentTopic(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        resourcesSpinner = (SpinnerWithHeader) rootView.findViewById(R.id.resourceSpinner);
        List<String> resourcesList = new ArrayList<>();
        // GOLD_MINE and POWER_PLANT are left out of the list, so later fossil positions shift
        // down; getResourceTypeFromSpinner has to reverse exactly this shift.
        for (int i = 0; i < FossilBuildingType.values().length; i++) {
            if (FossilBuildingType.values()[i].equals(FossilBuildingType.GOLD_MINE)
                    || FossilBuildingType.values()[i].equals(FossilBuildingType.POWER_PLANT)) {
                continue;
            }
            // Entries are enum names, fossil types first and domestic types after them; the
            // resources adapter receives these names, not localized labels.
            resourcesList.add(String.valueOf(FossilBuildingType.values()[i]));
        }
        for (int i = 0; i < DomesticBuildingType.values().length; i++) {
            resourcesList.add(String.valueOf(DomesticBuildingType.values()[i]));
        }

        final MarqueeResourcesSpinnerAdapter adapterResources = new MarqueeResourcesSpinnerAdapter(
                getContext(), R.layout.spinner_main_item, resourcesList);
        resourcesSpinner.setAdapter(adapterResources);
        resourcesSpinner.setSelection(0);
        resourcesSpinner.setHeader("");
        resourcesSpinner.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            resourcesSpinner.getGlobalVisibleRect(rect);
            rect.right = 5;
            if(GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")){
                rect.right = DisplayMetricsHelper.getScreenWidth() / 3;
            }
            rect.bottom = 5;
            resourcesSpinner.setPopupRect(rect);
        });
        resourcesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapterResources.setCurrentTopic(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void configureViewsForType() {
        // Uses the same ordinal lookup as getTypeFromSpinner. A type that no case here matches
        // leaves the three blocks as they were.
        MeetingsType type = MeetingsType.values()[typeSpinner.getSelectedItemPosition()];
        switch (type) {
            case NO_ANNEXATIONS:
            case NO_WARS:
            case EMBARGO_MUNITION_TRADE:
                countryBlockLayout.setVisibility(View.GONE);
                termBlockLayout.setVisibility(View.VISIBLE);
                resourceBlockLayout.setVisibility(View.GONE);
                break;
            case EMBARGO_ARMY_BUILD:
                countryBlockLayout.setVisibility(View.VISIBLE);
                termBlockLayout.setVisibility(View.VISIBLE);
                resourceBlockLayout.setVisibility(View.GONE);
                break;
            case PRODUCTION_RESTRICTED:
                countryBlockLayout.setVisibility(View.GONE);
                termBlockLayout.setVisibility(View.VISIBLE);
                resourceBlockLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private MeetingsType getTypeFromSpinner() {
        return MeetingsType.values()[typeSpinner.getSelectedItemPosition()];
    }

    /**
     * Returns 0 when there are no countries or when the selected country's id no longer resolves
     * through the countries controller; otherwise it returns the id of the country that was found.
     */
    private int getTargetCountryIdFromSpinner() {
        if (countries == null || countries.size() == 0) {
            return 0;
        }
        Country countryById = GameEngineController.getInstance().getCountriesController().getCountryById(countries.get(countriesSpinner.getSelectedItemPosition()).getId());
        if (countryById == null) {
            return 0;
        }
        return countryById.getId();
    }

    private int getTotalDaysFromSpinner() {
        // Maps the term to a number of days, for example ONE_YEAR gives 365 and TWO_MONTH gives
        // 61; a type that no case matches gives 0.
        PeaceTreatyType type = PeaceTreatyType.values()[termsSpinner.getSelectedItemPosition()];
        switch (type) {
            case ONE_MONTH:
                return 30;
            case TWO_MONTH:
                return 61;
            case SIX_MONTH:
                return 182;
            case NINE_MONTH:
                return 273;
            case ONE_YEAR:
                return 365;
            case TWO_YEARS:
                return 730;
            case THREE_YEARS:
                return 1095;
        }

        return 0;
    }

    private String getResourceTypeFromSpinner() {
        // Worked example: position 2 stays 2; position 3 becomes 4; position 8 becomes 9 and then,
        // being above 8, becomes 10. The order of the two checks matters because the first shift
        // can push a value past the second threshold.
        int position = resourcesSpinner.getSelectedItemPosition();
        // shift past the fossil types left out of the spinner list
        if (position > 2) {
            position++;
        }
        if (position > 8) {
            position++;
        }
        // Indices below the fossil count name a fossil type; anything higher is taken from
        // DomesticBuildingType by subtracting the fossil count, matching the list built in
        // configureSpinners.
        if (position < FossilBuildingType.values().length) {
            return String.valueOf(FossilBuildingType.values()[position]);
        } else {
            return String.valueOf(DomesticBuildingType.values()[position - FossilBuildingType.values().length]);
        }
    }

    /**
     * The preview is built from the current type and country, the controller computes the votes,
     * and NumberHelp formats both counts before they are shown.
     */
    private void updateVotes() {
        MeetingsController meetingsController = GameEngineController.getInstance().getMeetingsController();
        Meeting meeting = getDefaultMeeting();
        AgreeDisagree ad = meetingsController.getVotes(meeting);
        votesAgree.setText(NumberHelp.get(ad.getAgree()));
        votesDisagree.setText(NumberHelp.get(ad.getDisagree()));
        // The description depends only on the meeting type, not on the country.
        tvDescription.setText(StringsFactory.getMeetingDescriptionByType(meeting.getType()));
    }


    /**
     * Builds a meeting that is only used for the vote preview and is never submitted. It has the
     * player as proposer, marked as agreeing, in PENDING state, with the same target rule as the
     * confirm button; term and resource are not set, so they do not affect the preview.
     */
    private Meeting getDefaultMeeting() {
        Meeting meeting = new Meeting();
        meeting.setType(getTypeFromSpinner());
        meeting.setCountryId(PlayerCountry.getInstance().getId());
        meeting.setTargetCountryId(getTypeFromSpinner() == MeetingsType.EMBARGO_ARMY_BUILD ? getTargetCountryIdFromSpinner() : -1);
        meeting.setPlayerAgreed(1);
        meeting.setState(MeetingStateType.PENDING);

        return meeting;
    }

    @Override
    public void onDestroy() {
        // Resumes the game that onCreateView stopped, before the base class tears the dialog down.
        CalendarController.getInstance().resumeGame();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Registers this dialog with the hosting activity for tutorial back-press handling; the
        // cast requires the game context to be a BaseActivity.
        super.onResume();
        ((BaseActivity) GameEngineController.getContext()).onBackPressedForTutorialDialog(getDialog());
    }
}
