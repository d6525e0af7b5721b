/*
 * Shows how each country votes in one meeting and, while the meeting is pending, lets the player
 * bribe a country's votes. onCreateView looks up the meeting from the "meetingId" argument and
 * builds a MeetingsVotingAdapter. Only for a pending meeting does it wire the three header blocks
 * to switch the shared sortCountyType. Every re-sort goes through updateAdapter, which pushes
 * sortCountyType into the adapter on the UI thread; updateArrow shows the same field in the header
 * arrows. dealClicked opens a confirmation whose accepted callback pays and applies the bribe,
 * while onMeetingsUpdated and countryDeleted react to outside changes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MeetingsVotingAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingStateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MeetingsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

public class MeetingsVotesDialog extends BaseCloseableDialog implements MeetingsVotingAdapter.DealOnClickListener,
        MeetingsUpdated, CountryDeleted {

    /**
     * Set in onCreateView; countryDeleted and onMeetingsUpdated use it without a null check, so
     * they depend on onCreateView having found the meeting.
     */
    private Meeting meeting;
    private RecyclerView votesView;
    private MeetingsVotingAdapter adapter;
    /**
     * Id of the country whose bribe confirmation was opened last. The payment callback reads it
     * when it runs, not when it was created, and countryDeleted uses it to decide whether open
     * confirmation dialogs must close.
     */
    private int countryIdDialog;

    private LinearLayout headerContainer;
    private LinearLayout countryBlock;
    private LinearLayout votesBlock;
    private LinearLayout decisionBlock;

    private ImageView arrowCountry;
    private ImageView arrowVotes;
    private ImageView arrowDecision;

    /**
     * Set only when this dialog stopped the calendar for the tutorial, so onDestroy resumes only a
     * pause it caused itself.
     */
    private boolean isPaused;

    /**
     * Cached copy of whether the meeting was PENDING; onMeetingsUpdated compares it with the live
     * state to detect the switch out of voting.
     */
    private boolean pending;

    /**
     * Current row order, shared by the header click handlers, updateAdapter and updateArrow.
     */
    private SortCountyType sortCountyType;

    public MeetingsVotesDialog() {
        // Required empty public constructor
    }

    private void setOnClickListeners() {
        // Each block flips between its two orders: clicking the country block while NAME_DOWN
        // gives NAME_UP, and from any other order it gives NAME_DOWN.
        setOnClickSort(countryBlock, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
        setOnClickSort(votesBlock, SortCountyType.POWER_DOWN, SortCountyType.POWER_UP);
        setOnClickSort(decisionBlock, SortCountyType.RELATION_DOWN, SortCountyType.RELATION_UP);
    }

    /**
     * Does nothing before the adapter exists. Sorting must happen before notifyDataSetChanged so
     * that rows rebind in the new order, and both run on the UI thread because callers such as
     * onMeetingsUpdated may run elsewhere.
     */
    private void updateAdapter() {
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> {
                adapter.setSortCountyType(sortCountyType);
                adapter.sortCountries();
                adapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void countryDeleted(int countryId) {
        // Finished (HISTORY) meetings ignore deletions entirely.
        if (meeting.getState() != MeetingStateType.HISTORY) {
            // Losing either party of the meeting closes the dialog; otherwise the adapter reloads
            // its country list so that the deleted country's row disappears.
            if (meeting.getTargetCountryId() == countryId || meeting.getCountryId() == countryId) {
                dismiss();
            } else {
                adapter.updateCountriesList();
                updateAdapter();
            }

            // Bribe confirmation and resource-shortage dialogs are closed when they may concern
            // the deleted country: the one last offered a bribe, or either party.
            if (countryIdDialog == countryId || meeting.getTargetCountryId() == countryId || meeting.getCountryId() == countryId) {
                UpdatesListener.close(ConfirmationDiplomacyDialog.class);
                UpdatesListener.close(NotResourceDialog.class);
            }
        }
    }

    @Override
    public void dealClicked(int countryId, boolean playerWillLeave) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        if (country == null) {
            return;
        }

        boolean isPlayerInWar = InvasionController.getInstance().isPlayerInWarWithCountry(countryId);
        // During the additional tutorial the war check is skipped, so the tutorial's bribe step
        // can go ahead.
        if (isPlayerInWar && !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            Bundle bundle = new BundleUtil()
                    .res(R.drawable.bg_diplomat)
                    .mes(R.string.dialog_we_are_at_war)
                    .get();
            GameEngineController.onEvent(EventType.BASE_INFO, bundle);
            return;
        }

        this.countryIdDialog = countryId;

        // Relationship above 99 counts as 100, and the cast truncates fractions. Example: 5 votes,
        // coefficient 2, relationship 40.7 gives 5 * 2 * (101 - 40) = 610 gold; a relationship of
        // 100 still gives the minimum factor of 1.
        int relationInt = country.getRelationship() > 99 ? 100 : (int) country.getRelationship();
        int bribeCost = country.getVotes() * MeetingsController.getInstance().getBribeCoefByType(meeting) * (101 - relationInt);
        int title = StringsFactory.getMeetingsType(meeting.getType());
        Bundle bundle = new BundleUtil()
                .title(title)
                .mesTwo(R.string.diplomacy_bribed_votes_amount)
                .no(R.string.cancel)
                .yes(R.string.title_bribe)
                .confirm(StorageListener.put(() -> {
                    // A one-entry cost adapter wraps the gold cost in the form buyResourceOnGems
                    // takes.
                    ResourceCostAdapter adapter = new ResourceCostAdapter(1);
                    adapter.addResource(OtherResourceType.GOLD, bribeCost);

                    GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                        // The country may have been deleted between the click and the finished
                        // payment, so it is looked up again before the bribe is applied.
                        if (CountriesController.getInstance().getCountryById(countryIdDialog) == null) {
                            return;
                        }

                        MeetingsController.getInstance().bribeCountry(meeting, countryIdDialog, playerWillLeave);
                        this.adapter.updateCountriesList();
                        updateAdapter();
                        // Broadcasting MeetingsUpdated lets other listeners, including this
                        // dialog's onMeetingsUpdated, pick up the changed votes.
                        UpdatesListener.update(MeetingsUpdated.class);
                    });
                }))
                .get();
        // The cost and vote count travel in the bundle for the confirmation dialog to display.
        bundle.putInt("cost", bribeCost);
        bundle.putInt("votes", CountriesController.getInstance().getCountryById(countryId).getVotes());
        GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, bundle);
        // The tutorial step advances when the confirmation opens, not when the bribe is paid.
        InteractiveController.getInstance().incAdditionalStep();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_meetings_votes, true);
        // Without the base view or the arguments there is nothing to show, so the dialog closes at
        // once.
        if (view == null || arguments == null) {
            dismiss();
            return null;
        }

        // Until the meetings tutorial flag is stored, the back key and outside touches cannot
        // dismiss the dialog.
        boolean tutorialFinished = GameEngineController.getShared().getBoolean("MeetingsTutorialFinished", false);
        setCancelable(tutorialFinished);
        getDialog().setCanceledOnTouchOutside(tutorialFinished);
        headerContainer = view.findViewById(R.id.headerContainer);
        // The tutorial starts with RELATION_UP order; normal play starts with NAME_DOWN.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            sortCountyType = SortCountyType.RELATION_UP;
        } else {
            sortCountyType = SortCountyType.NAME_DOWN;
        }

        int meetingId = arguments.getInt("meetingId");
        meeting = MeetingsController.getInstance().getMeetingById(meetingId);
        if (meeting == null) {
            dismiss();
            return null;
        }

        pending = meeting.getState() == MeetingStateType.PENDING;

        votesView = view.findViewById(R.id.votesView);
        // A pending meeting gives the list 67% of the LARGE_50 height to leave room for the
        // header. For a height of 600 that is round(402.0) = 402; other states use the full
        // height.
        if (pending) {
            int height2_3 = Math.round(DialogImageType.LARGE_50.getHeight() * 0.67f);
            votesView.getLayoutParams().height = height2_3;
        } else {
            int height = Math.round(DialogImageType.LARGE_50.getHeight() * 1.0f);
            votesView.getLayoutParams().height = height;
        }
        LinearLayoutManager llm  = new LinearLayoutManager(getContext());
        // Auto-measure is off so that the RecyclerView keeps the fixed height set above.
        llm.setAutoMeasureEnabled(false);
        votesView.setLayoutManager(llm);
        adapter = new MeetingsVotingAdapter(getContext(), this, pending, sortCountyType, meeting);
        votesView.setAdapter(adapter);

        // Header blocks and arrows are looked up only when pending, so the arrow fields stay null
        // otherwise; updateArrow is called below only under the same condition.
        if (pending) {
            countryBlock = view.findViewById(R.id.countryBlock);
            votesBlock = view.findViewById(R.id.votesBlock);
            decisionBlock = view.findViewById(R.id.decisionBlock);

            arrowCountry = view.findViewById(R.id.arrowCountry);
            arrowVotes = view.findViewById(R.id.arrowVotes);
            arrowDecision = view.findViewById(R.id.arrowDecision);

            // Focus moves to the header rather than the list.
            votesView.setFocusable(false);

            headerContainer.requestFocus();

            setOnClickListeners();
        } else {
            headerContainer.setVisibility(View.GONE);
        }

        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            if (pending) {
                updateArrow();
            }
            // The tutorial pauses the game calendar while this dialog is open; isPaused records
            // this for onDestroy.
            CalendarController.getInstance().stopGame();
            isPaused = true;
        }

        InteractiveController.getInstance().meetingsUiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resumes only when onCreateView paused the game.
        if (isPaused) {
            CalendarController.getInstance().resumeGame();
        }
    }


    @Override
    public void onMeetingsUpdated() {
        GameEngineController.runOnUiThread(() -> {
            // Acts only on a change of pending state: it closes bribe-related dialogs, gives the
            // list the full height and hides the header, since sorting is no longer offered.
            if (pending != (meeting.getState() == MeetingStateType.PENDING)) {
                UpdatesListener.close(ConfirmationDiplomacyDialog.class);
                UpdatesListener.close(NotResourceDialog.class);

                pending = meeting.getState() == MeetingStateType.PENDING;

                int height = Math.round(DialogImageType.LARGE_50.getHeight() * 1.0f);
                votesView.getLayoutParams().height = height;
                adapter.setPending(pending);

                headerContainer.setVisibility(View.GONE);
            }
                // Runs on every update, not only on a state change, so the vote data refreshes in
                // the current order.
                updateAdapter();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // The engine context is cast to BaseActivity so it can take over back-press handling for
        // this dialog during the tutorial.
        BaseActivity baseActivity = (BaseActivity) GameEngineController.getContext();
        baseActivity.onBackPressedForTutorialDialog(dialog);
    }

    /**
     * Clicking selects topType unless topType is already selected, in which case it selects
     * bottomType.
     */
    public void setOnClickSort(View view, SortCountyType topType, SortCountyType bottomType) {
        view.setOnClickListener(v -> {
            if (sortCountyType == topType) {
                sortCountyType = bottomType;
            } else {
                sortCountyType = topType;
            }

            updateAdapter();
            updateArrow();
        });
    }

    /**
     * Uses the arrow views found only for a pending meeting. A scaleY of -1 flips the arrow for
     * the UP orders, and default covers NAME_DOWN and any other value.
     */
    public void updateArrow() {
        GameEngineController.runOnUiThread(() -> {
            switch (sortCountyType) {
                case POWER_UP:
                    arrowVotes.setVisibility(View.VISIBLE);
                    arrowVotes.setScaleY(-1);
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowDecision.setVisibility(View.INVISIBLE);
                    break;
                case POWER_DOWN:
                    arrowVotes.setVisibility(View.VISIBLE);
                    arrowVotes.setScaleY(1);
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowDecision.setVisibility(View.INVISIBLE);
                    break;
                case RELATION_UP:
                    arrowDecision.setVisibility(View.VISIBLE);
                    arrowDecision.setScaleY(-1);
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowVotes.setVisibility(View.INVISIBLE);
                    break;
                case RELATION_DOWN:
                    arrowDecision.setVisibility(View.VISIBLE);
                    arrowDecision.setScaleY(1);
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowVotes.setVisibility(View.INVISIBLE);
                    break;
                case NAME_UP:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(-1);
                    arrowVotes.setVisibility(View.INVISIBLE);
                    arrowDecision.setVisibility(View.INVISIBLE);
                    break;
                default:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(1);
                    arrowVotes.setVisibility(View.INVISIBLE);
                    arrowDecision.setVisibility(View.INVISIBLE);
                    break;
            }
        });
    }

}
