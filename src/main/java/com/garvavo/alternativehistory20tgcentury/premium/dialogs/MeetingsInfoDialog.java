/*
 * Shows one meeting, which is a vote among countries, and lets the player vote for or against it,
 * open the details or bribe screen, or ask to cancel it. onCreateView looks the meeting up by the
 * id in the arguments and binds every view. It wires the buttons, then fills the views in a fixed
 * order: type-specific visibility, decision block, static names and emblems, vote deadline,
 * tallies, and cancel controls. A vote changes the meeting and two countries' relationships, saves
 * them through the repositories and counts toward the VOTE mission. Later meeting updates and
 * country deletions refresh the same views on the UI thread, or close the dialog.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingStateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PeaceTreatyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.AgreeDisagree;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MeetingsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MeetingsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

/**
 * Listens for meeting updates and country deletions so an open dialog keeps matching game state;
 * every refresh path reads the meeting field.
 */
public class MeetingsInfoDialog extends BaseCloseableDialog implements MeetingsUpdated, CountryDeleted {

    /**
     * Set once in onCreateView before any helper runs; onCreateView returns early when the lookup
     * fails, so the helpers assume it is non-null.
     */
    private Meeting meeting;
    private OpenSansTextView typeName;
    private OpenSansTextView countryName;
    private OpenSansTextView targetCountryName;
    private OpenSansTextView termName;
    private OpenSansTextView votesAgree;
    private OpenSansTextView votesDisagree;
    private OpenSansTextView daysToVote;
    private OpenSansTextView votesHeader;
    private OpenSansTextView tvDescription;
    private LinearLayout daysToVoteLayout;
    private OpenSansButton detailsButton;

    private ConstraintLayout targetCountryLayout;
    private LinearLayout termNameLayout;

    private View decisionBlock;

    private LinearLayout resourceNameLayout;
    private OpenSansTextView resourceName;
    private ImageView resourceImage;

    private ImageView countryImage;
    private ImageView targetImage;
    private LinearLayout meetingDaysLeftLayout;
    private LinearLayout cancelMeetingButtonLayout;
    private OpenSansTextView daysLeft;
    private OpenSansButton cancelButton;

    @Override
    public void onResume() {
        // Hands the dialog to the current activity so back presses are handled by its tutorial
        // logic.
        super.onResume();
        ((BaseActivity)GameEngineController.getContext()).onBackPressedForTutorialDialog(getDialog());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout into a large framed dialog; it may return null, which
        // is handled just below.
        View view = super.onCreateView(
                inflater,
                DialogImageType.LARGE_62,
                R.layout.dialog_meetings_info,
                true);

        final Bundle bundle = getArguments();
        // Without a view or arguments there is nothing to show, so the dialog closes itself and
        // returns no view.
        if (null == view || null == bundle) {
            dismiss();
            return null;
        }

        // The id stored under the country-id helper key is used here as the meeting id.
        int id = BundleUtil.getCountyId(bundle);
        meeting = MeetingsController.getInstance().getMeetingById(id);

        // A meeting that no longer exists, for example one already removed by the engine, closes
        // the dialog instead of showing stale data.
        if (meeting == null) {
            dismiss();
            return null;
        }

        // Until the meetings tutorial is marked finished, neither back nor a touch outside closes
        // the dialog, so the player has to pick an action.
        boolean cancelable = GameEngineController.getShared().getBoolean("MeetingsTutorialFinished", false);
        setCancelable(cancelable);
        getDialog().setCanceledOnTouchOutside(cancelable);

        // The negative label goes on noButton and the positive one on yesButton; the two listeners
        // below rely on that pairing.
        setTextButton(R.string.meetings_vote_disagree, R.string.meetings_vote_agree);
        typeName = view.findViewById(R.id.typeName);
        countryName = view.findViewById(R.id.countryName);
        targetCountryName = view.findViewById(R.id.targetCountry);

        targetImage = view.findViewById(R.id.targetImage);
        countryImage = view.findViewById(R.id.countryImage);

        resourceImage = view.findViewById(R.id.resourceImage);
        resourceName = view.findViewById(R.id.resourceName);

        termName = view.findViewById(R.id.termName);
        daysToVote = view.findViewById(R.id.daysToVote);
        votesHeader = view.findViewById(R.id.votesHeader);
        decisionBlock = view.findViewById(R.id.decisionBlock);

        votesAgree = view.findViewById(R.id.votesAgree);
        votesDisagree = view.findViewById(R.id.votesDisagree);

        daysLeft = view.findViewById(R.id.meetingDaysLeft);
        cancelButton = view.findViewById(R.id.cancelMeetingButton);

        tvDescription = view.findViewById(R.id.tvDescription);
        termNameLayout = view.findViewById(R.id.termNameLayout);
        resourceNameLayout = view.findViewById(R.id.resourceNameLayout);
        targetCountryLayout = view.findViewById(R.id.targetCountryLayout);

        meetingDaysLeftLayout = view.findViewById(R.id.meetingDaysLeftLayout);
        cancelMeetingButtonLayout = view.findViewById(R.id.cancelMeetingButtonLayout);
        daysToVoteLayout = view.findViewById(R.id.daysToVoteLayout);

        // Voting against re-fetches the meeting by id so a meeting removed meanwhile just closes
        // the dialog. The proposer loses one relationship point and the target, if any, gains one;
        // for example proposer 50 becomes 49 and target 30 becomes 31.
        noButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Country country;
                Meeting meetingInfo = GameEngineController
                        .getInstance()
                        .getMeetingsController()
                        .getMeetingById(meeting.getMeetingId());
                if (meetingInfo != null) {
                    KievanLog.user("MeetingsInfoDialog -> voted Against, meeting, type = " + meetingInfo.getType());

                    // playerAgreed uses 0 for against and 1 for for, while -1 means not yet voted,
                    // the value updatePlayerAgreed checks.
                    meetingInfo.setPlayerAgreed(0);
                    // Both refreshes read the meeting field, not meetingInfo, and run before
                    // anything is saved.
                    updatePlayerAgreed();
                    updateVotes();
                    country = CountriesController.getInstance().getCountryById(meetingInfo.getCountryId());
                    country.setRelationship(country.getRelationship() - 1, true);
                    new CountryRepository().update(country);
                    // A target id of -1 means the meeting names no target country, so only the
                    // proposer's relationship changes.
                    if (meetingInfo.getTargetCountryId() != -1) {
                        country = CountriesController.getInstance().getCountryById(meetingInfo.getTargetCountryId());
                        country.setRelationship(country.getRelationship() + 1, true);
                        new CountryRepository().update(country);
                    }
                    // Countries are saved first and the meeting last; then one step is counted
                    // toward the VOTE mission.
                    new MeetingsRepository().update(meetingInfo);
                    MissionsController.getInstance().checkMissionForCompletion(MissionType.VOTE, MissionType.VOTE.toString(), 1);
                } else {
                    dismiss();
                }
            }
        });

        // Mirror of the against vote: the proposer gains one relationship point and the target, if
        // any, loses one, for example proposer 50 becomes 51 and target 30 becomes 29.
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Country country;
                Meeting meetingInfo = GameEngineController
                        .getInstance()
                        .getMeetingsController()
                        .getMeetingById(meeting.getMeetingId());
                if (meetingInfo != null) {
                    KievanLog.user("MeetingsInfoDialog -> voted For, meeting, type = " + meetingInfo.getType());

                    meetingInfo.setPlayerAgreed(1);
                    updatePlayerAgreed();
                    updateVotes();
                    country = CountriesController.getInstance().getCountryById(meetingInfo.getCountryId());
                    country.setRelationship(country.getRelationship() + 1, true);
                    new CountryRepository().update(country);
                    if (meetingInfo.getTargetCountryId() != -1) {
                        country = CountriesController.getInstance().getCountryById(meetingInfo.getTargetCountryId());
                        country.setRelationship(country.getRelationship() - 1, true);
                        new CountryRepository().update(country);
                    }
                    new MeetingsRepository().update(meetingInfo);
                    MissionsController.getInstance().checkMissionForCompletion(MissionType.VOTE, MissionType.VOTE.toString(), 1);
                } else {
                    dismiss();
                }
            }
        });

        detailsButton = view.findViewById(R.id.detailsButton);
        // With an empty country list the details screen has nothing to work on, so the button is
        // disabled and dimmed to half opacity.
        if(CountriesController.getInstance().getCountryNonSort().size() == 0) {
            detailsButton.setEnabled(false);
            detailsButton.setAlpha(0.5f);
        }
        detailsButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("MeetingsInfoDialog -> Details tapped");

                // The VOTING event carries the meeting id under the key "meetingId", and the
                // engine's event handler opens the matching screen.
                Bundle bundle = new Bundle();
                bundle.putInt("meetingId", meeting.getMeetingId());
                GameEngineController.onEvent(EventType.VOTING, bundle);
                // Also advances InteractiveController's extra step counter, as the bare call
                // shows.
                InteractiveController.getInstance().incAdditionalStep();
            }
        });

        cancelButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // A cancel request is sent as an INSTANT_BUILD event tagged with the
                // MEETING_DIALOG action type and the meeting id, so that handler can tell it apart
                // from other instant builds.
                Bundle bundle = new BundleUtil()
                        .type(MilitaryActionType.MEETING_DIALOG.name())
                        .id(meeting.getMeetingId())
                        .get();
                GameEngineController.onEvent(EventType.INSTANT_BUILD, bundle);
            }
        });

        // Row visibility is set before the texts are filled in. updateTermToVote must run after
        // detailsButton is looked up, because it relabels that button.
        configureViewsForType();

        updatePlayerAgreed();
        configureStaticViews();
        updateTermToVote();
        updateVotes();
        updateCancelStatus();
        // Passes the root view to InteractiveController once every view is populated, so it can
        // find the meeting controls.
        InteractiveController.getInstance().meetingsUiLoaded((ViewGroup) view);
        return view;
    }

    /**
     * Resolves proposer and target names and emblems in the same order: a live country first, then
     * an annexed country, and otherwise the player's own country.
     */
    private void configureStaticViews() {
        PlayerCountry player = PlayerCountry.getInstance();
        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(meeting.getCountryId());
        AnnexedCountry annexedCountry = GameEngineController.getInstance().getAnnexationController()
                .getAnnexedCountryById(meeting.getCountryId());
        Country target = GameEngineController.getInstance().getCountriesController().getCountryById(meeting.getTargetCountryId());
        AnnexedCountry annexedCountryTarget = GameEngineController.getInstance().getAnnexationController()
                .getAnnexedCountryById(meeting.getTargetCountryId());

        typeName.setText(StringsFactory.getMeetingType(meeting.getType()));

        // Pins typeName to the size of its first layout. The listener removes itself before
        // setting the params, so the relayout they cause does not run it again.
        typeName.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.width = right - left;
                params.height = bottom - top;
                view.removeOnLayoutChangeListener(this);
                view.setLayoutParams(params);
            }
        });
        // Texts longer than 20 characters are centred, since they may wrap onto more than one
        // line.
        if (typeName.length() > 20) {
            typeName.setGravity(Gravity.CENTER);
        }

        tvDescription.setText(StringsFactory.getMeetingDescriptionByType(meeting.getType()));
        String text;
        int id;
        if (country != null) {
            text = ResByName.stringById(country.getId());
            id = country.getId();
        } else if (annexedCountry != null) {
            text = annexedCountry.getName();
            id = annexedCountry.getCountryId();
        } else {
            text = player.getResByNameCountry();
            id = player.getId();
        }
        countryName.setText(text);
        if (text.length() > 20) {
            countryName.setGravity(Gravity.CENTER);
        }
        countryImage.setImageBitmap(ResByName.countryEmblemById(id));

        String textTarget;
        int targetId;
        if (target != null) {
            textTarget = ResByName.stringById(target.getId());
            targetId = target.getId();
        } else if (annexedCountryTarget != null) {
            textTarget = annexedCountryTarget.getName();
            targetId = annexedCountryTarget.getCountryId();
        } else {
            textTarget = player.getResByNameCountry();
            targetId = player.getId();
        }
        targetCountryName.setText(textTarget);
        if (textTarget.length() > 20) {
            targetCountryName.setGravity(Gravity.CENTER);
        }
        targetImage.setImageBitmap(ResByName.countryEmblemById(targetId));
        // Only production-restriction meetings name a resource, which matches the only type that
        // makes resourceNameLayout visible.
        if (meeting.getType() == MeetingsType.PRODUCTION_RESTRICTED) {
            resourceName.setText(StringsFactory.getProduction(meeting.getResourceType()));
            resourceImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(meeting.getResourceType())));
        }
        // The term label comes from the meeting's total length in days, mapped by getTermName.
        termName.setText(StringsFactory.getDiplomacyTreaty(getTermName()));
    }

    /**
     * The target row is shown only for EMBARGO_ARMY_BUILD, and the resource row only for
     * PRODUCTION_RESTRICTED. A type not listed in the switch leaves the rows as the layout defines
     * them.
     */
    private void configureViewsForType() {
        switch (meeting.getType()) {
            case EMBARGO_ARMY_BUILD:
                targetCountryLayout.setVisibility(View.VISIBLE);
                termNameLayout.setVisibility(View.VISIBLE);
                resourceNameLayout.setVisibility(View.GONE);
                break;
            case NO_WARS:
            case NO_ANNEXATIONS:
            case EMBARGO_MUNITION_TRADE:
                targetCountryLayout.setVisibility(View.GONE);
                termNameLayout.setVisibility(View.VISIBLE);
                resourceNameLayout.setVisibility(View.GONE);
                break;
            case PRODUCTION_RESTRICTED:
                targetCountryLayout.setVisibility(View.GONE);
                termNameLayout.setVisibility(View.VISIBLE);
                resourceNameLayout.setVisibility(View.VISIBLE);
                break;
        }
        // Archived HISTORY meetings keep whatever days-left text the layout has, since their
        // expiry no longer counts down.
        if (meeting.getState() != MeetingStateType.HISTORY) {
            daysLeft.setText(NumberHelp.get(meeting.getDaysToExpire()));
        }
    }

    /**
     * Maps exact day counts to treaty terms, for example 182 gives SIX_MONTH and 730 gives
     * TWO_YEARS. Any value not listed, such as 365 or 90, falls back to ONE_YEAR.
     */
    private PeaceTreatyType getTermName() {
        switch (meeting.getTotalDays()) {
            case 30:
                return PeaceTreatyType.ONE_MONTH;
            case 61:
                return PeaceTreatyType.TWO_MONTH;
            case 182:
                return PeaceTreatyType.SIX_MONTH;
            case 273:
                return PeaceTreatyType.NINE_MONTH;
            case 730:
                return PeaceTreatyType.TWO_YEARS;
            case 1095:
                return PeaceTreatyType.THREE_YEARS;
            default:
                return PeaceTreatyType.ONE_YEAR;
        }
    }

    /**
     * The days-left counter and the cancel button appear only while the meeting is ACTIVE, and are
     * hidden in every other state.
     */
    private void updateCancelStatus() {
        if (meeting.getState() == MeetingStateType.ACTIVE) {
            meetingDaysLeftLayout.setVisibility(View.VISIBLE);
            cancelMeetingButtonLayout.setVisibility(View.VISIBLE);
        } else {
            meetingDaysLeftLayout.setVisibility(View.GONE);
            cancelMeetingButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The vote buttons appear only while the meeting is PENDING and the player has not voted (-1).
     * Any stored vote hides them, even if the state is still PENDING.
     */
    private void updatePlayerAgreed() {
        if (meeting.getPlayerAgreed() == -1 && meeting.getState() == MeetingStateType.PENDING) {
            decisionBlock.setVisibility(View.VISIBLE);
        } else {
            decisionBlock.setVisibility(View.GONE);
        }
    }

    /**
     * A negative daysToVote means voting has closed: the countdown row hides, the header shows the
     * voted wording and the button reads as details. Otherwise, for example 5 days left, the count
     * is shown through the days string and the button becomes bribe.
     */
    private void updateTermToVote() {
        Context context = GameEngineController.getContext();
        if (meeting.getDaysToVote() < 0) {
            daysToVoteLayout.setVisibility(View.GONE);
            votesHeader.setText(R.string.meetings_info_title_votes_voted);
            detailsButton.setText(R.string.meetings_info_btn_details);
        } else {
            daysToVote.setText(context.getString(R.string.production_info_title_days, String.valueOf(meeting.getDaysToVote())));
            daysToVoteLayout.setVisibility(View.VISIBLE);
            votesHeader.setText(R.string.meetings_info_title_votes);
            detailsButton.setText(R.string.title_bribe);
        }
    }

    /**
     * Tallies come from MeetingsController.getVotes for this meeting; the dialog counts nothing
     * itself.
     */
    private void updateVotes() {
        AgreeDisagree votes = GameEngineController.getInstance().getMeetingsController().getVotes(meeting);
        votesAgree.setText(NumberHelp.get(votes.getAgree()));
        votesDisagree.setText(NumberHelp.get(votes.getDisagree()));
    }

    /**
     * Updates may arrive off the main thread, so all view work is posted to the UI thread. HISTORY
     * meetings skip the days and tally refresh and keep their last shown numbers.
     */
    @Override
    public void onMeetingsUpdated() {
        GameEngineController.runOnUiThread(() -> {
            if (meeting.getState() != MeetingStateType.HISTORY) {
                daysLeft.setText(NumberHelp.get(meeting.getDaysToExpire()));
                updateVotes();
            }
            updatePlayerAgreed();
            updateTermToVote();
            updateCancelStatus();
        });
    }

    /**
     * Deleting the meeting's target country makes the meeting meaningless here, so the dialog
     * closes. Any other deletion, the proposer's included, only triggers a refresh.
     */
    @Override
    public void countryDeleted(int countryId) {
        if (meeting.getTargetCountryId() != countryId) {
            onMeetingsUpdated();
        } else {
            dismiss();
        }
    }
}
