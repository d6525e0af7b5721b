/*
 * Keeps the list of running parties, loaded from PartyRepository on first use, and counts them
 * down as a day-change observer. startParty appends a party with the day count from PartyFactory
 * and saves it. Each day, dayChangedEvent decrements every counter, and on a party's last day
 * endZeroDay pays out the rating, posts news, deletes the party from storage and the list, and
 * reports mission progress. The query methods read the same shared list, which lives in the
 * singleton until reset drops it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PartyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.PartyFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.PartyFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Party;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PartyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.ArrayList;
import java.util.Date;

public class PartyController implements GameControllerObserver {

    private static PartyController ourInstance;
    private ArrayList<Party> partyList;
    private PartyRepository repository = new PartyRepository();

    private PartyController() {
        // loadAll may return null, in which case an empty list is used so the other methods can
        // iterate without a null check.
        partyList = repository.loadAll();
        if (partyList == null) {
            partyList = new ArrayList<>();
        }
    }

    public static PartyController getInstance() {
        if (ourInstance == null) {
            ourInstance = new PartyController();
        }
        return ourInstance;
    }

    @Override
    public synchronized void dayChangedEvent(Date todayDate) {
        // Walks backwards because endZeroDay removes the current party from partyList; a removal
        // at or behind the cursor leaves the indices still to visit intact.
        for (int i = partyList.size() - 1; i >= 0; i--) {
            Party party = partyList.get(i);
            // A party without a type counts as zero days and is skipped. Example: a party started
            // with 3 days goes 3→2 on the first day change and 2→1 on the second, and on the third
            // it completes instead of reaching 0.
            int leftDays = party.getType() != null ? party.getDaysleft() : 0;
            if (leftDays > 1) {
                leftDays--;
                party.setDaysleft(leftDays);
            } else if (leftDays == 1) {
                endZeroDay(party);
            }
        }
    }

    /**
     * Also accepts a null party, which then only refreshes PartyFragment.
     */
    public void endZeroDay(Party party) {
        Context context = GameEngineController.getContext();
        if (party != null) {
            MainResources mainResources = PlayerCountry.getInstance().getMainResources();
            String name = context.getString(PartyFactory.getName(party.getType()));
            mainResources.setRating(mainResources.getRating() + PartyFactory.calculateRatingGrowth(party.getType()));

            GameEngineController.getInstance().getNewsController().addNews(context.getString(R.string.party_news, name), Constants.NEWS_PRIORITY_PARTY_COMPLETE);

            // The party is removed from storage and from the in-memory list before the resources
            // are saved, so getDaysLeft and getPartyByType no longer find it.
            repository.deleteInTransaction(party);
            partyList.remove(party);
            new MainResourcesRepository().update(mainResources);

            if (context instanceof BaseActivity) {
                ((BaseActivity) context).updateRating();
            }

            // Counts one step of a CONDUCT mission, keyed by the party type's name.
            MissionsController.getInstance().checkMissionForCompletion(MissionType.CONDUCT,
                    party.getType().toString(), 1);
        }

        UpdatesListener.updateFrag(PartyFragment.class);
    }

    public int getDaysLeft(PartyType type) {
        Party party = getPartyByType(type);
        return party != null ? party.getDaysleft() : 0;
    }

    public String getEndDate(PartyType type) {
        Party party = getPartyByType(type);
        int daysleft = party != null ? party.getDaysleft() : 0;
        // Both a missing party and a party at zero days yield an empty string rather than a
        // formatted date.
        if (daysleft == 0) {
            return "";
        } else {
            return CalendarController.getInstance().getFormatTime(daysleft);
        }
    }

    public Party getPartyByType(PartyType type) {
        Party party = null;
        // Scans from the end and overwrites on each match, so when several parties share a type
        // the one with the lowest index wins; returns null when none match.
        for (int i = partyList.size() - 1; i >= 0; i--) {
            Party mission = partyList.get(i);
            if (mission.getType().equals(type)) {
                party = mission;
            }
        }
        return party;
    }

    /**
     * Returns the first party in list order whose day counter is not zero, reading the list
     * through the controller held by GameEngineController.
     */
    public Party getPartyInProcess() {
        for (Party party : GameEngineController.getInstance().getPartyController().getPartyList()) {
            if (party.getDaysleft() != 0) {
                return party;
            }
        }
        return null;
    }

    public ArrayList<Party> getPartyList() {
        return partyList;
    }

    public void reset() {
        ourInstance = null;
    }

    /**
     * The new party starts with the full day count from PartyFactory and is saved at once.
     */
    public void startParty(PartyType kind) {
        int days = PartyFactory.getDays(kind);
        Party party = new Party(kind, days);
        partyList.add(party);
        new PartyRepository().save(party);
    }
}
