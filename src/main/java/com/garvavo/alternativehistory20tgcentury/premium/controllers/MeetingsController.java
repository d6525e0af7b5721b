/*
 * Tracks diplomatic meetings, which are proposals that countries vote on, along with one vote
 * record per country for each meeting. Both lists are held in memory and mirrored to repositories.
 * dayChangedEvent drives each meeting's life: it starts PENDING, and when its voting days run out
 * makeVoting makes it ACTIVE or HISTORY. A HISTORY meeting is removed together with its vote rows
 * once its history days run out. makeVoting saves a vote snapshot through saveVotedMeetingHistory,
 * which builds on getVotingResults. The fields disagreeCountries and needToSave are written by
 * getVotingResults and read by the tutorial path in addMeetingPlayer.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingStateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PeaceTreatyType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MeetingResultMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AgreeDisagree;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.MeetingHistory;
import com.garvavo.alternativehistory20tgcentury.premium.models.MeetingHistoryDecoder;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.VotingResults;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MeetingsHistoryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MeetingsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MeetingsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A single lazily built instance holds all meeting state; dayChangedEvent is the observer callback
 * that advances every meeting by one day per call.
 */
public class MeetingsController implements GameControllerObserver {
    /**
     * Set by the first getInstance call; reset() clears it so the next call reloads both lists
     * from the repositories.
     */
    private static MeetingsController ourInstance;

    /**
     * Meetings in every state; an entry leaves only when its history countdown ends, or when it is
     * a pending meeting of an annexed country.
     */
    private List<Meeting> meetings;
    /**
     * Per-country vote rows keyed by meeting id and country id; every lookup is a linear scan.
     */
    private List<MeetingHistory> meetingsHistory;

    /**
     * Zeroed at the start of each getVotingResults; counts disagreeing countries so the tutorial
     * flipping loop stops at five.
     */
    private int disagreeCountries;
    /**
     * Set to true by getVotingResults when the tutorial flipping loop runs; addMeetingPlayer saves
     * the vote snapshot only when it is set.
     */
    private boolean needToSave;

    /**
     * A null result from either repository becomes an empty list, so the rest of the class can
     * loop without null checks.
     */
    private MeetingsController() {
        meetings = new MeetingsRepository().listAll();
        if (meetings == null) {
            meetings = new ArrayList<>();
        }
        meetingsHistory = new MeetingsHistoryRepository().listAll();
        if (meetingsHistory == null) {
            meetingsHistory = new ArrayList<>();
        }
    }

    /**
     * Despite the parameter name, this takes voting results. It picks a random index in the list's
     * range and negates that entry only if it is positive. It returns true only when a flip
     * happened, so the caller can count real changes. The list must be non-empty, which the
     * caller's positive-entry check ensures.
     */
    private boolean addDisagreeCountry(List<VotingResults> meetings) {
        int r = RandomHelper.randomBetween(0, meetings.size() - 1);
        VotingResults vr = meetings.get(r);
        if (vr.votes > 0) {
            vr.votes = -vr.votes;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Not guarded against concurrent first calls; the constructor does the repository loading.
     */
    public static MeetingsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MeetingsController();
        }
        return ourInstance;
    }

    /**
     * Converts a treaty length to days, for example SIX_MONTH to 182. An unmatched value gives 0,
     * so the meeting expires on the first daily tick after it becomes active.
     */
    private int getTotalDaysForType(PeaceTreatyType type) {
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
            default:
                return 0;
        }
    }

    /**
     * Returns true when the id is already used by a meeting in the list; vote rows are not
     * checked.
     */
    private boolean idNotUnique(int id) {
        boolean result = true;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (id == meetings.get(i).getMeetingId()) {
                return result;
            }
        }
        return false;
    }

    /**
     * Creates the player's own proposal. The player counts as agreeing from the start, and voting
     * lasts 30 days. The meeting is saved before it is added to memory, and the player's proposal
     * cooldown is set to 30. The target country's relationship drops by one.
     */
    public void addMeetingPlayer(MeetingsType type, int totalDays, int targetCountry, String resourceName) {
        Meeting meeting = new Meeting();
        meeting.setCountryId(PlayerCountry.getInstance().getId());
        meeting.setType(type);
        meeting.setDaysToVote(30);
        meeting.setState(MeetingStateType.PENDING);
        meeting.setTotalDays(totalDays);
        meeting.setPlayerAgreed(1);
        meeting.setTargetCountryId(targetCountry);
        // During the additional tutorial the resource type becomes the marker "tutorial", which
        // makes getBribeCoefByType return 0.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            meeting.setResourceType("tutorial");
        } else {
            meeting.setResourceType(resourceName);
        }
        // The id is chosen before saving so the stored row and the in-memory meeting share it.
        meeting.setMeetingId(generateUniqueId());
        MeetingsRepository repository = new MeetingsRepository();
        repository.save(meeting);

        meetings.add(meeting);

        PlayerCountry.getInstance().setMeetingsCooldown(30);
        new PlayerCountryRepository().update(PlayerCountry.getInstance());
        // The target may be -1 or an unknown id; the null check then skips the relationship
        // change.
        Country country = CountriesController.getInstance().getCountryById(targetCountry);
        if (country != null) {
            country.setRelationship(country.getRelationship() - 1);
        }
        // getVotingResults here sees a PENDING meeting with the player agreeing, so at tutorial
        // steps 4 or 5 it may flip votes. Passing those results on stores the flipped votes
        // instead of recomputing them.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()
                && needToSave) {
            List<VotingResults> results = getVotingResults(meeting);
            saveVotedMeetingHistory(meeting, results);
            InteractiveController.getInstance().setMeetingId(meeting.getMeetingId());
        }
    }

    /**
     * Records a bribe outcome as attitude 100 when accepted and 0 otherwise. getVotingResults
     * compares stored attitude with a strict greater-than against thresholds of at most 90, so 100
     * always votes yes and 0 always votes no. The country is read only when a new row is made, so
     * the id must resolve to a Country.
     */
    public void bribeCountry(Meeting meeting, int id, boolean agreedWithBribe) {
        CountriesController countriesController = CountriesController.getInstance();
        Country country = countriesController.getCountryById(id);

        MeetingHistory meetingHistory = getInstance().getMeetingHistoryByIds(meeting.getMeetingId(), id);
        if (meetingHistory == null) {
            meetingHistory = new MeetingHistory();
            meetingHistory.setMeetingId(meeting.getMeetingId());
            meetingHistory.setCountryId(country.getId());
            meetingHistory.setAgreed(agreedWithBribe);
            meetingHistory.setVotes(country.getVotes());
            meetingHistory.setAttitude(agreedWithBribe ? 100 : 0);
            // The repository's returned id is kept on the row so later updates and deletes by id
            // hit the stored record.
            meetingHistory.setId(new MeetingsHistoryRepository().save(meetingHistory));
            getInstance().getMeetingsHistory().add(meetingHistory);
        } else {
            meetingHistory.setAgreed(agreedWithBribe);
            meetingHistory.setAttitude(agreedWithBribe ? 100 : 0);
        }
        // Both branches end here, so a newly saved row and a changed existing row are both written
        // back.
        MeetingsHistoryRepository historyRepository = new MeetingsHistoryRepository();
        historyRepository.update(meetingHistory);
    }
    /**
     * Handles an annexed country. Pending meetings it proposed or is targeted by are deleted
     * outright. Active meetings targeting it end at once by moving to HISTORY with zero days left,
     * and dayChangedEvent removes them later. Active meetings it proposed are left as they are.
     */
    public void changeMeetingsOfAnnexedCountry(int id) {
        Meeting meeting;
        boolean changedAnything = false;
        // The reverse loop keeps earlier indexes valid while entries are removed.
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getCountryId() == id || meetings.get(i).getTargetCountryId() == id ) {
                meeting = meetings.get(i);
                MeetingsRepository repository = new MeetingsRepository();
                if (meeting.getState() == MeetingStateType.PENDING) {
                    changedAnything = true;
                    meetings.remove(meeting);
                    repository.delete(meeting.getMeetingId());
                } else if (meeting.getState() == MeetingStateType.ACTIVE && meeting.getTargetCountryId() == id) {
                    changedAnything = true;
                    meeting.setDaysToExpire(0);
                    meeting.setState(MeetingStateType.HISTORY);
                    repository.update(meeting);
                }
            }
        }
        // Listeners are notified only when at least one meeting was deleted or ended.
        if (changedAnything) {
            UpdatesListener.update(MeetingsUpdated.class);
        }
    }

    /**
     * Returns true if any pending or active meeting of the type exists; makeRandomMeeting uses
     * this to avoid duplicating some types.
     */
    public boolean checkOngoingMeetingByType(MeetingsType type) {
        boolean result = true;
        Meeting meeting;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            meeting = meetings.get(i);
            if ((meeting.getState().equals(MeetingStateType.PENDING) || meeting.getState().equals(MeetingStateType.ACTIVE))
                    && meeting.getType().equals(type)) {
                return result;
            }
        }
        return false;
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        MeetingsRepository repository;
        Meeting meeting;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            meeting = meetings.get(i);
            if (meeting.getState() == MeetingStateType.PENDING) {
                meeting.setDaysToVote(meeting.getDaysToVote() - 1);
                if (meeting.getDaysToVote() == 0) {
                    KievanLog.main("MeetingsController -> making Voting, type = " + meeting.getType());
                    makeVoting(meeting);
                    UpdatesListener.onPendingMeetingsUpdated();
                }
            } else {
                repository = new MeetingsRepository();
                if (meeting.getState() == MeetingStateType.ACTIVE) {
                    meeting.setDaysToExpire(meeting.getDaysToExpire() - 1);
                    if (meeting.getDaysToExpire() <= 0) {
                        meeting.setState(MeetingStateType.HISTORY);
                        repository.update(meeting);
                        // Ending an army-build embargo aimed at the player resets the draft
                        // controller's remaining days.
                        if (meeting.getType().equals(MeetingsType.EMBARGO_ARMY_BUILD)
                                && meeting.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
                            GameEngineController.getInstance().getDraftController().resetDaysLeft();
                        }
                    }
                }
                if (meeting.getState() == MeetingStateType.HISTORY) {
                    meeting.setDaysForHistory(meeting.getDaysForHistory() - 1);
                    if (meeting.getDaysForHistory() <= 0) {
                        // Vote rows are removed from the store and from memory before the meeting
                        // itself. meetings.remove(i) is safe because the loop runs from the end.
                        new MeetingsHistoryRepository().deleteByMeetingId(meeting.getMeetingId());
                        for (int j = meetingsHistory.size() - 1; j >= 0; j--) {
                            if (meetingsHistory.get(j).getMeetingId() == meeting.getMeetingId()) {
                                meetingsHistory.remove(j);
                            }
                        }
                        repository.delete(meeting.getMeetingId());
                        meetings.remove(i);
                    }
                }
            }
        }
        // Listeners are notified on every call, whether or not anything changed.
        UpdatesListener.update(MeetingsUpdated.class);
    }

    /**
     * Draws ids between 1 and 1000 from RandomHelper and draws again while the id is held by a
     * meeting in the list.
     */
    public int generateUniqueId() {
        int id;
        do {
            id = RandomHelper.randomBetween(1, 1000);
        } while (idNotUnique(id));
        return id;
    }

    /**
     * Chosen by flags rather than state: accepted meetings with days still left to expire.
     */
    public List<Meeting> getActiveMeetings() {
        List<Meeting> activeMeetings = new ArrayList<>();
        for (int i = 0; i < meetings.size(); i++) {
            if (meetings.get(i).isAccepted() && meetings.get(i).getDaysToExpire() > 0) {
                activeMeetings.add(meetings.get(i));
            }
        }
        return activeMeetings;
    }

    /**
     * Returns the bribe multiplier for the meeting's type. Tutorial meetings return 0 and unlisted
     * types return 1. The resource type may be unset, hence the null check before comparing.
     */
    public int getBribeCoefByType(Meeting meeting) {
        if (meeting.getResourceType() != null
                && meeting.getResourceType().equals("tutorial")) {
            return 0;
        }
        switch(meeting.getType()) {
            case EMBARGO_ARMY_BUILD:
                return 3;
            case PRODUCTION_RESTRICTED:
                return 2;
            case NO_WARS:
                return 4;
            case NO_ANNEXATIONS:
                return 5;
        }
        return 1;
    }

    /**
     * Returns true when an active army-build embargo targets the given country.
     */
    public boolean getEmbargoArmyBuild(int id) {
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE
                    && meetings.get(i).getType() == MeetingsType.EMBARGO_ARMY_BUILD
                    && meetings.get(i).getTargetCountryId() == id)
                return true;
        }
        return false;
    }

    /**
     * Uses the longest remaining active munition embargo. With embargoes of 40 and 90 days left,
     * the date is 90 days after now; with none, the offset is 0 and the current date is formatted.
     */
    public String getEmbargoFinishDate() {
        int daysToExpire = 0;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE
                    && meetings.get(i).getType() == MeetingsType.EMBARGO_MUNITION_TRADE
                    && daysToExpire < meetings.get(i).getDaysToExpire())
                daysToExpire = meetings.get(i).getDaysToExpire();
        }
        Date date = CalendarController.getInstance().getAfterCurrentTime(daysToExpire);
        return DateFormatHelper.formatDate(date);
    }

    /**
     * Returns true when any munition-trade embargo is active.
     */
    public boolean getEmbargoMunitionTrade() {
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE
                    && meetings.get(i).getType() == MeetingsType.EMBARGO_MUNITION_TRADE)
                return true;
        }
        return false;
    }

    /**
     * Chosen by counters rather than state. makeVoting sets daysToVote to -1, so pending meetings
     * with daysToVote of 0 or more are excluded, along with those still running.
     */
    public List<Meeting> getHistoryMeetings() {
        List<Meeting> historyMeetings = new ArrayList<>();
        for (int i = 0; i < meetings.size(); i++) {
            if (meetings.get(i).getDaysToVote() < 0
                    && meetings.get(i).getDaysToExpire() <= 0
                    && meetings.get(i).getDaysForHistory() >= 0) {
                historyMeetings.add(meetings.get(i));
            }
        }
        return historyMeetings;
    }

    /**
     * Returns null when no meeting has the id.
     */
    public Meeting getMeetingById(int id) {
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getMeetingId() == id) {
                return meetings.get(i);
            }
        }
        return null;
    }

    /**
     * Returns a new list with every vote row of the meeting, in stored order.
     */
    public List<MeetingHistory> getMeetingHistoryById(int id) {
        List<MeetingHistory> list = new ArrayList<>();
        for (int i = 0; i < meetingsHistory.size(); i++) {
            if (id == meetingsHistory.get(i).getMeetingId()) {
                list.add(meetingsHistory.get(i));
            }
        }
        return list;
    }

    /**
     * Scans from the end, so the last matching row is returned; null if there is none.
     */
    public MeetingHistory getMeetingHistoryByIds(int meetingId, int countryId) {
        for (int i = meetingsHistory.size() - 1; i >= 0; i--) {
            if (meetingId == meetingsHistory.get(i).getMeetingId() && countryId == meetingsHistory.get(i).getCountryId()) {
                return meetingsHistory.get(i);
            }
        }
        return null;
    }

    /**
     * Gives the 1-based position of the player's proposal among pending meetings. For pending
     * meetings [A, player, B] it returns 2. It also returns 1 when the player has no pending
     * proposal.
     */
    public int getMeetingPosition() {
        List<Meeting> pendingMeetings = getPendingMeetings();
        Meeting meeting;
        for (int i = 0; i < pendingMeetings.size(); i ++) {
            meeting = pendingMeetings.get(i);
            if (meeting.getCountryId() == PlayerCountry.getInstance().getId()) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * Returns the live list, so changes made by the caller change the controller's state.
     */
    public List<Meeting> getMeetings() {
        return meetings;
    }

    /**
     * Also the live list; bribeCountry adds to it directly.
     */
    public List<MeetingHistory> getMeetingsHistory() {
        return meetingsHistory;
    }

    /**
     * Builds a fresh list that wraps every vote row.
     */
    public List<MeetingHistoryDecoder> getMeetingsHistoryDecoder() {
        List<MeetingHistoryDecoder> meetingsHistoryDecoder = new ArrayList<>();
        for (MeetingHistory meetingHistory: meetingsHistory) {
            meetingsHistoryDecoder.add(new MeetingHistoryDecoder(meetingHistory));
        }

        return meetingsHistoryDecoder;
    }

    /**
     * Gives the agreement threshold per meeting type. A player's proposal compares live
     * relationship with greater-or-equal, but stored attitudes compare with strict greater-than.
     * So for NO_WARS at 51, a relationship of 51 votes yes while a stored attitude of 51 votes no.
     */
    public int getMinRelationshipForType(MeetingsType type) {
        switch (type) {
            case NO_WARS:
                return 51;
            case NO_ANNEXATIONS:
                return 30;
            case EMBARGO_MUNITION_TRADE:
                return 40;
            case EMBARGO_ARMY_BUILD:
                return 60;
            default:
                return 90;
        }
    }

    /**
     * Returns true when any non-annexation meeting is active.
     */
    public boolean getNoAnnexations() {
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE
                    && meetings.get(i).getType() == MeetingsType.NO_ANNEXATIONS)
                return true;
        }
        return false;
    }

    /**
     * Returns the active non-annexation meeting with the most days left. It returns null when none
     * exists or all have 0 days. On a tie, the first found scanning from the end wins.
     */
    public Meeting getNoAnnexationsEndDateMeeting() {
        int daysToExpire = 0;
        int meetingPosition = -1;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE
                    && meetings.get(i).getType() == MeetingsType.NO_ANNEXATIONS
                    && meetings.get(i).getDaysToExpire() > daysToExpire) {
                daysToExpire = meetings.get(i).getDaysToExpire();
                meetingPosition = i;
            }
        }
        if (meetingPosition == -1) {
            return null;
        } else {
            return meetings.get(meetingPosition);
        }
    }

    /**
     * Returns true when any no-wars meeting is active.
     */
    public boolean getNoWars() {
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE
                    && meetings.get(i).getType() == MeetingsType.NO_WARS)
                return true;
        }
        return false;
    }

    /**
     * Uses the longest remaining active no-wars meeting; returns an empty string when none has
     * days left.
     */
    public String getNoWarsEndDate() {
        int daysToExpire = 0;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE
                    && meetings.get(i).getType() == MeetingsType.NO_WARS
                    && meetings.get(i).getDaysToExpire() > daysToExpire)
                daysToExpire = meetings.get(i).getDaysToExpire();
        }
        if (daysToExpire == 0) {
            return "";
        }
        return CalendarController.getInstance().getFormatTime(daysToExpire);
    }

    /**
     * Chosen by daysToVote rather than state: any meeting whose vote is still to come, or is due
     * today at 0.
     */
    public List<Meeting> getPendingMeetings() {
        List<Meeting> pendingMeetings = new ArrayList<>();
        for (int i = 0; i < meetings.size(); i++) {
            if (meetings.get(i).getDaysToVote() >= 0) {
                pendingMeetings.add(meetings.get(i));
            }
        }
        return pendingMeetings;
    }

    /**
     * Returns the first meeting in list order proposed by the player that is still in voting, or
     * null.
     */
    public Meeting getPlayerPendingMeeting() {
        for (int i = 0; i < meetings.size(); i++) {
            if (meetings.get(i).getCountryId() == PlayerCountry.getInstance().getId()
                    && meetings.get(i).getDaysToVote() >= 0) {
                return meetings.get(i);
            }
        }
        return null;
    }

    /**
     * A null resource never matches. An active restriction with no resource type applies to every
     * resource, and names are matched ignoring case.
     */
    public boolean getProductionRestricted(String resourceName) {
        if (resourceName == null) return false;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE
                    && meetings.get(i).getType() == MeetingsType.PRODUCTION_RESTRICTED
                    && (meetings.get(i).getResourceType() == null
                    || meetings.get(i).getResourceType().equalsIgnoreCase(resourceName)))
                return true;
        }
        return false;
    }

    /**
     * Returns the stored attitude of the last matching row, or 50 when the country has no row for
     * the meeting.
     */
    public int getRelationshipFromHistory(int meetingId, int countryId) {
        for (int i = meetingsHistory.size() - 1; i >= 0; i--) {
            if (meetingId == meetingsHistory.get(i).getMeetingId()
                    && countryId == meetingsHistory.get(i).getCountryId()) {
                return meetingsHistory.get(i).getAttitude();
            }
        }
        return 50;
    }

    /**
     * Finds the longest remaining matching restriction, with the same matching rules as
     * getProductionRestricted; no match formats the current date.
     */
    public String getRestrictionFinishDate(String resourceName) {
        int daysToExpire = 0;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE
                    && meetings.get(i).getType() == MeetingsType.PRODUCTION_RESTRICTED
                    && (meetings.get(i).getResourceType() == null
                    || meetings.get(i).getResourceType().equalsIgnoreCase(resourceName))
                    && daysToExpire < meetings.get(i).getDaysToExpire())
                daysToExpire = meetings.get(i).getDaysToExpire();
        }
        Date date = CalendarController.getInstance().getAfterCurrentTime(daysToExpire);
        return DateFormatHelper.formatDate(date);
    }

    /**
     * Counts pending meetings where the player has not voted yet (-1); the player's own proposals
     * start at 1 and are never counted.
     */
    public int getUnvotedMeetingsAmount() {
        int voteCount = 0;
        List<Meeting> meetings = getPendingMeetings();
        for (Meeting meeting: meetings) {
            if (meeting.getPlayerAgreed() == -1) {
                voteCount++;
            }
        }
        return voteCount;
    }

    /**
     * Sums signed votes into two totals. For +3, -2 and +1 it gives agree 4 and disagree 2; a zero
     * vote goes to disagree as 0.
     */
    public AgreeDisagree getVotes(Meeting meeting) {
        AgreeDisagree agreeDisagree = new AgreeDisagree();
        List<VotingResults> result = getVotingResults(meeting);

        for (int i = result.size() - 1; i >= 0; i--) {
            if (result.get(i).votes > 0) {
                agreeDisagree.addAgree(result.get(i).votes);
            } else {
                agreeDisagree.addDisagree(-result.get(i).votes);
            }
        }
        return agreeDisagree;
    }

    /**
     * Works in two modes. For a pending meeting, the player's signed votes come first, 0 if not
     * voted yet, and then one entry per country. For other states, the list is rebuilt from stored
     * rows, with the player placed at index 0. Each call resets disagreeCountries and may set
     * needToSave.
     */
    public List<VotingResults> getVotingResults(Meeting meeting) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        List<VotingResults> votingResultsList = new ArrayList<>();
        // Reset on every call, so the count describes only this result list.
        disagreeCountries = 0;
        if (meeting.getState() == MeetingStateType.PENDING) {
            int playerVote = 0;
            if (meeting.getPlayerAgreed() == 1) {
                playerVote = playerCountry.getVotes();
            } else if (meeting.getPlayerAgreed() == 0) {
                playerVote = -playerCountry.getVotes();
            }
            votingResultsList.add(new VotingResults(
                    playerCountry.getResByNameCountry(),
                    playerVote,
                    playerCountry.getId()));
            CountriesController countriesController = GameEngineController.getInstance().getCountriesController();
            List<Country> countries = countriesController.getCountryNonSort();
            int vote;
            for (int i = 0; i < countries.size(); i++) {
                MeetingHistory history
                        = getMeetingHistoryByIds(meeting.getMeetingId(), countries.get(i).getId());
                // A stored row overrides any live calculation for that country.
                if (history == null) {
                    // The target of an army-build embargo always votes against when it has no
                    // stored row.
                    if (countries.get(i).getId() == meeting.getTargetCountryId()
                            && meeting.getType() == MeetingsType.EMBARGO_ARMY_BUILD) {
                        vote = -countries.get(i).getVotes();
                    } else {
                        // For meetings not proposed by the player, getRelationshipFromHistory
                        // matches the same row that was just found missing, so it yields 50. For
                        // example, 50 passes NO_ANNEXATIONS at 30 and EMBARGO_MUNITION_TRADE at
                        // 40, but fails the other types.
                        int relationship = meeting.getCountryId() == playerCountry.getId()
                                ? (int) countries.get(i).getRelationship()
                                : getRelationshipFromHistory(meeting.getMeetingId(), countries.get(i).getId());
                        vote = relationship >= getMinRelationshipForType(meeting.getType())
                                ? countries.get(i).getVotes()
                                : -countries.get(i).getVotes();
                    }
                    // In the tutorial, with the player agreeing, countries computed as voting
                    // against count toward the cap of five used below.
                    if (InteractiveController.getInstance().isAdditionalTutorialStarted()
                            && meeting.getPlayerAgreed() == 1) {
                        disagreeCountries += vote < 0 ? 1 : 0;
                    }
                } else {
                    vote = history.getAttitude() > getMinRelationshipForType(meeting.getType())
                            ? countries.get(i).getVotes()
                            : -countries.get(i).getVotes();
                }
                votingResultsList.add(new VotingResults(
                        ResByName.stringById(countries.get(i).getId()),
                        vote,
                        countries.get(i).getId()));
            }
        } else {
            // The player's row exists only if saveVotedMeetingHistory or bribeCountry stored one.
            List<MeetingHistory> history = getMeetingHistoryById(meeting.getMeetingId());
            for (int i = 0; i < history.size(); i++) {
                if (history.get(i).getCountryId() != playerCountry.getId()) {
                    votingResultsList.add(new VotingResults(
                            ResByName.stringById(history.get(i).getCountryId()),
                            history.get(i).isAgreed() ? history.get(i).getVotes() :
                                    -history.get(i).getVotes(),
                            history.get(i).getCountryId()));
                }
            }
            // Sorting happens before the player is inserted, so the player stays first rather than
            // in name order.
            Collections.sort(votingResultsList, (result1, result2) ->
                    result1.name.compareToIgnoreCase(result2.name));

            for (int i = 0; i < history.size(); i++) {
                if (history.get(i).getCountryId() == playerCountry.getId()) {
                    votingResultsList.add(0, new VotingResults(
                            PlayerCountry.getInstance().getResByNameCountry(),
                            history.get(i).isAgreed() ? history.get(i).getVotes() :
                                    -history.get(i).getVotes(),
                            history.get(i).getCountryId()));
                }
            }
        }
        if ((InteractiveController.getInstance().getAdditionalStep() == 4
                || InteractiveController.getInstance().getAdditionalStep() == 5)
                && meeting.getPlayerAgreed() == 1) {
            // Each loop pass flips at most one randomly chosen positive vote to negative, until
            // five entries have been turned to disagree or no positive entry is left; picking an
            // already negative entry just repeats the pass.
            while (disagreeCountries < 5 && votingResultsList.stream().anyMatch(result -> result.votes > 0)) {
                if (addDisagreeCountry(votingResultsList)) {
                    disagreeCountries++;
                }
                needToSave = true;
            }
        }
        return votingResultsList;
    }

    /**
     * A stored row decides first. Otherwise the vote is computed live, where a vote of 0 counts as
     * agreeing. A country missing from both gives false.
     */
    public boolean isCountryAgreeOnMeeting(int meetingId, int countryId) {
        List<MeetingHistory> history = getMeetingHistoryById(meetingId);
        for (MeetingHistory meetingHistory : history) {
            if (meetingHistory.getCountryId() == countryId) {
                return meetingHistory.isAgreed();
            }
        }
        List<VotingResults> results = getInstance()
                .getVotingResults(getMeetingById(meetingId));
        for (int i = 0; i < results.size(); i++) {
            VotingResults votingResults = results.get(i);
            if (votingResults.id == countryId) {
                return votingResults.votes >= 0;
            }
        }
        return false;
    }

    /**
     * Creates a proposal from a random country. It does nothing with fewer than two countries,
     * because an army-build embargo needs a different target. Vote rows are pre-seeded for every
     * id from getAllWithAnnexationCountries, and getVotingResults then uses them instead of live
     * relationships.
     */
    public void makeRandomMeeting() {
        List<Country> countries = GameEngineController.getInstance().getCountriesController().getCountryNonSort();
        if (countries.size() < 2) return;
        int randomIndex = RandomHelper.randomBetween(0, countries.size() - 1);
        Country country =
                GameEngineController.getInstance().getCountriesController().getCountryById(countries.get(randomIndex).getId());
        Meeting meeting = new Meeting();
        MeetingsType type = MeetingsType.values()[RandomHelper.randomBetween(0, MeetingsType.values().length - 1)];
        meeting.setCountryId(country.getId());
        meeting.setDaysToVote(30);
        meeting.setState(MeetingStateType.PENDING);
        meeting.setPlayerAgreed(-1);
        if (type == MeetingsType.NO_WARS
                || type == MeetingsType.NO_ANNEXATIONS
                || type == MeetingsType.EMBARGO_MUNITION_TRADE) {
            // A duplicate no-wars, no-annexations or munition-embargo proposal is replaced on a
            // coin flip, below 50 of 0 to 100, by an army-build embargo or a production
            // restriction.
            if (checkOngoingMeetingByType(type)) {
                int newRandomIndex = RandomHelper.randomBetween(0, 100);
                if (newRandomIndex < 50) {
                    type = MeetingsType.EMBARGO_ARMY_BUILD;
                } else {
                    type = MeetingsType.PRODUCTION_RESTRICTED;
                }
            }
        }

        meeting.setType(type);
        // These five types get a random treaty length; any other type gets 0 total days.
        if (type == MeetingsType.EMBARGO_ARMY_BUILD
                || type == MeetingsType.NO_WARS
                || type == MeetingsType.EMBARGO_MUNITION_TRADE
                || type == MeetingsType.NO_ANNEXATIONS
                || type == MeetingsType.PRODUCTION_RESTRICTED) {
            meeting.setTotalDays(getTotalDaysForType(
                    PeaceTreatyType.values()[RandomHelper.randomBetween(0, PeaceTreatyType.values().length - 1)]));
        } else {
            meeting.setTotalDays(0);
        }
        if (type == MeetingsType.EMBARGO_ARMY_BUILD) {
            int secondRandomIndex;
            // Draws again until the target index differs from the proposer's, which the size check
            // above makes possible.
            do {
                secondRandomIndex = RandomHelper.randomBetween(0, countries.size() - 1);
            } while (randomIndex == secondRandomIndex);
            Country targetCountry =
                    GameEngineController.getInstance().getCountriesController().getCountryById(countries.get(secondRandomIndex).getId());
            meeting.setTargetCountryId(targetCountry.getId());
        } else {
            meeting.setTargetCountryId(-1);
        }
        if (type == MeetingsType.PRODUCTION_RESTRICTED) {
            // Picks a resource from FossilBuildingType.getResButGold() or DomesticBuildingType,
            // each about half the time. The default branch runs only if the helper returns
            // something outside 1 and 2.
            switch (RandomHelper.randomBetween(1, 2)) {
                case 1:
                    FossilBuildingType fossil = FossilBuildingType.getResButGold()
                            [RandomHelper.randomBetween(0, FossilBuildingType.getResButGold().length - 1)];
                    meeting.setResourceType(String.valueOf(fossil));
                    break;
                case 2:
                    DomesticBuildingType domestic = DomesticBuildingType.values()
                            [RandomHelper.randomBetween(0, DomesticBuildingType.values().length - 1)];
                    meeting.setResourceType(String.valueOf(domestic));
                    break;
                default:
                    meeting.setResourceType("WOOD");
            }
        }
        // The id is generated before the meeting joins the list, so it differs from every listed
        // meeting's id.
        meeting.setMeetingId(generateUniqueId());
        MeetingsRepository repository = new MeetingsRepository();
        repository.save(meeting);

        meetings.add(meeting);
        MeetingHistory meetingHistory;
        MeetingsHistoryRepository meetingsHistoryRepository = new MeetingsHistoryRepository();
        List<Integer> countriesId = CountriesController.getInstance().getAllWithAnnexationCountries();
        for (int i = 0; i < countriesId.size(); i++) {
            meetingHistory = new MeetingHistory();
            meetingHistory.setMeetingId(meeting.getMeetingId());
            meetingHistory.setCountryId(countriesId.get(i));
            // The target is seeded at 0 and always disagrees; the proposer at 100 always agrees,
            // since every threshold is below 100. Others get random attitudes.
            if (countriesId.get(i) == meeting.getTargetCountryId()) {
                meetingHistory.setAttitude(0);
            } else if (countriesId.get(i) == meeting.getCountryId()) {
                meetingHistory.setAttitude(100);
            } else {
                meetingHistory.setAttitude(RandomHelper.randomBetween(0, 100));
            }
            meetingHistory.setAgreed(meetingHistory.getAttitude()
                    > getMinRelationshipForType(meeting.getType()));
            // The returned id is stored on the row so later deletes by id reach the stored record.
            meetingHistory.setId(meetingsHistoryRepository.save(meetingHistory));
            meetingsHistory.add(meetingHistory);
        }
        KievanLog.main("MeetingsController -> Generated random meeting, type = " + meeting.getType());

        // A new pending vote may change which VOTE missions are available.
        MissionsController.getInstance().updateMissionsAvailability(MissionType.VOTE.toString());
        UpdatesListener.onPendingMeetingsUpdated();
    }

    /**
     * Ends voting. daysToVote becomes -1, which moves the meeting from getPendingMeetings to
     * getHistoryMeetings, and history is kept for 365 days. The snapshot is saved while the state
     * is still PENDING, and getVotes then recounts with every country's row in place. Accepted
     * meetings become ACTIVE for totalDays; the player's first accepted proposal earns the
     * diplomat achievement.
     */
    public void makeVoting(Meeting meeting) {
        meeting.setDaysToVote(-1);
        meeting.setDaysForHistory(365);
        saveVotedMeetingHistory(meeting, null);
        if (getVotes(meeting).isAccepted()) {
            meeting.setAccepted(true);
            meeting.setDaysToExpire(meeting.getTotalDays());
            meeting.setState(MeetingStateType.ACTIVE);
            if (meeting.getCountryId() == PlayerCountry.getInstance().getId()) {
                AchievementController achievementController = GameEngineController.getInstance().getAchievementController();
                if (achievementController.getLocalAchievements().getDiplomat() == 0) {
                    achievementController.applyAchievement(AchievementType.DIPLOMAT);
                }
            }
        } else {
            meeting.setAccepted(false);
            meeting.setDaysToExpire(0);
            meeting.setState(MeetingStateType.HISTORY);
        }
        // A meeting without a type stops here, so it is not written back, messaged or counted for
        // missions.
        if (meeting.getType() == null) {
            return;
        }
        MeetingsRepository repository = new MeetingsRepository();
        repository.update(meeting);
        // Only the player's own proposals produce a result message.
        if (meeting.getCountryId() == PlayerCountry.getInstance().getId()) {
            GameEngineController.getInstance().getMessagesController().addMessage(new MeetingResultMessage(meeting));
        }
        MissionsController.getInstance().updateMissionsAvailability(MissionType.VOTE.toString());
    }

    /**
     * Only drops the singleton reference; the next getInstance builds a new one from the
     * repositories.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Stores a vote snapshot, using the given results or computing them. New rows are saved one by
     * one with attitude 100 or 0. Existing rows only get their vote weight refreshed, and those
     * updates are batched through DatabaseHelper.update. Result ids that do not resolve to a
     * Country are skipped.
     */
    public void saveVotedMeetingHistory(Meeting meeting, List<VotingResults> inputResults) {
        MeetingHistory meetingHistory;
        MeetingsHistoryRepository repository = new MeetingsHistoryRepository();
        CountriesController countriesController = GameEngineController.getInstance().getCountriesController();
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // The player's vote is recorded, unless a row for the player already exists, when the
        // player proposed the meeting or has already voted, meaning playerAgreed is not -1. A vote
        // of 0 is stored as disagree.
        if ((meeting.getCountryId() == playerCountry.getId()
                || meeting.getPlayerAgreed() != -1)
                && getMeetingHistoryByIds(meeting.getMeetingId(), playerCountry.getId()) == null) {
            meetingHistory = new MeetingHistory();
            meetingHistory.setMeetingId(meeting.getMeetingId());
            meetingHistory.setCountryId(playerCountry.getId());
            meetingHistory.setAgreed(meeting.getPlayerAgreed() == 1);
            meetingHistory.setVotes(playerCountry.getVotes());
            meetingHistory.setId(repository.save(meetingHistory));
            meetingsHistory.add(meetingHistory);
        }
        List<String> updateData = new ArrayList<>();
        List<VotingResults> votingResultList = inputResults == null
                ? getVotingResults(meeting) : inputResults;
        Country country;
        for (int i = votingResultList.size() - 1; i >= 0; i--) {
            country = countriesController.getCountryById(votingResultList.get(i).id);
            if (country == null) {
                continue;
            }
            meetingHistory = getMeetingHistoryByIds(meeting.getMeetingId(), country.getId());
            if (meetingHistory == null) {
                meetingHistory = new MeetingHistory();
                meetingHistory.setMeetingId(meeting.getMeetingId());
                meetingHistory.setCountryId(country.getId());
                // A vote of exactly 0 is stored as disagree with attitude 0.
                meetingHistory.setAgreed(votingResultList.get(i).votes > 0);
                meetingHistory.setVotes(country.getVotes());
                meetingHistory.setAttitude(votingResultList.get(i).votes > 0 ? 100 : 0);
                meetingHistory.setId(repository.save(meetingHistory));
                meetingsHistory.add(meetingHistory);
            } else {
                meetingHistory.setVotes(country.getVotes());
                updateData.add(meetingHistory.getUpdateString());
            }
        }
        DatabaseHelper.update(updateData);
        // Rows of this meeting with zero vote weight add nothing to either side, so they are
        // deleted from the store and from memory.
        for (int i = meetingsHistory.size() - 1; i >= 0; i--) {
            if (meetingsHistory.get(i).getMeetingId() == meeting.getMeetingId()
                    && meetingsHistory.get(i).getVotes() == 0) {
                repository.delete(meetingsHistory.get(i).getId());
                meetingsHistory.remove(meetingsHistory.get(i));
            }
        }
    }
}
