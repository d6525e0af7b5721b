/*
 * Runs the player's mercenary and insurrection campaigns. Each campaign is a Mercenaries record
 * with a day countdown, kept in an in-memory list loaded from the repository and mirrored as a
 * movement on the map. addMercenariesCampaign saves a new record and adds its map movement.
 * dayChangedEvent then lowers every countdown each day, and at zero endZeroDay removes the
 * campaign and applies its outcome. Type 0 ends against an annexed country by cutting its tensity
 * and drafting soldiers from the player's population. Other types end as an insurrection whose
 * random roll changes relations and war state.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.MovementOnMap;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MilitaryCampaignsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AnnexedCountryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InfoMessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.Mercenaries;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AnnexationRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MercenariesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.AnnexedCountryUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MercenariesController implements GameControllerObserver {
    /**
     * Holds the active campaigns and is the source for id uniqueness and lookups.
     * deleteMercenariesCampaign keeps it in step with the repository and the map.
     */
    private List<Mercenaries> mercenariesList;

    private static MercenariesController ourInstance;

    private MercenariesController() {
        // A null result from the repository is replaced by an empty list, so later loops never see
        // null.
        mercenariesList = new MercenariesRepository().listAll();
        if (mercenariesList == null) {
            mercenariesList = new ArrayList<>();
        }
    }

    /**
     * Builds the view model shown for a campaign. It returns null when the target can no longer be
     * found, and getActions skips such results. The name comes from the annexed record for type 0
     * and from a string resource keyed by the target id otherwise.
     */
    private MilitaryAction createMilitaryAction(Mercenaries item) {
        String name;

        // type 0 targets an annexed country, otherwise a foreign country
        if (item.getType() == 0) {
            AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(item.getTargetCountryId());
            if (annexedCountry == null) {
                return null;
            }
            name = annexedCountry.getName();
        } else {
            Country country = CountriesController.getInstance().getCountryById(item.getTargetCountryId());
            if (country == null) {
                return null;
            }
            name = ResByName.stringById(item.getTargetCountryId());
        }

        MilitaryAction military = new MilitaryAction();
        military.setType(item.getType() == 0 ? MilitaryActionType.MERCENARIES : MilitaryActionType.INSURRECTION);
        military.setCountryName(name);
        military.setCountryId(item.getTargetCountryId());
        military.setFinishDate(CalendarController.getInstance().getFormatTime(item.getDaysLeft()));
        // The campaign id is also the action's unique id, which lets map movements be updated and
        // deleted by that same id.
        military.setUniqueId(item.getMercenariesId());
        military.setDaysLeft(item.getDaysLeft());
        military.setTotalDays(item.getTotalDays());
        return military;
    }

    /**
     * Outcome of a finished type 0 campaign. The record is deleted first, so it is gone even when
     * the annexed country no longer exists and the method returns early.
     */
    private void endZeroDayMercenaries(Mercenaries mercenaries) {
        deleteMercenariesCampaign(mercenaries);

        AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(mercenaries.getTargetCountryId());
        // The reduction is 50 plus a random value from randomBetween(0, 50).
        int tensityReduction = 50 + RandomHelper.randomBetween(0, 50);
        if (annexedCountry == null) {
            return;
        }

        // The level before the cut, truncated to int, is kept to cap the reduction reported to the
        // dialog.
        int tempTensity = (int) annexedCountry.getTensityLevel();
        annexedCountry.setTensityLevel(annexedCountry.getTensityLevel() - tensityReduction);
        new AnnexationRepository().update(annexedCountry);

        // The stored level drops by the full amount, but the dialog is told at most the previous
        // level. With tensity 30 and a reduction of 80, it reports 30.
        tensityReduction = Math.min(tensityReduction, tempTensity);

        UpdatesListener.updateFrag(AnnexedCountryDialog.class, tensityReduction, annexedCountry.getCountryId());

        PlayerCountry playerCountry = PlayerCountry.getInstance();

        // One soldier is drafted per hundred inhabitants of the target, using integer division.
        // For example, 250,000 people give 2,500 soldiers, taken as 1,750 peasants, 625 artisans
        // and 125 merchants (70, 25 and 5 per cent).
        BigDecimal soldiers = new BigDecimal(AnnexationController.getInstance().getCountryPopulationById(mercenaries.getTargetCountryId()).longValue() / 100L);
        playerCountry.decResourcesByType(PopulationSegmentType.PEASANTS, soldiers.multiply(new BigDecimal(0.7)));
        playerCountry.decResourcesByType(PopulationSegmentType.ARTISANS, soldiers.multiply(new BigDecimal(0.25)));
        playerCountry.decResourcesByType(PopulationSegmentType.MERCHANTS, soldiers.multiply(new BigDecimal(0.05)));
        // Merchants are set back to one whenever the player is not reported to hold at least one.
        if (!playerCountry.getHaveResourcesByType(PopulationSegmentType.MERCHANTS, BigDecimal.ONE)) {
            playerCountry.setResourcesByType(PopulationSegmentType.MERCHANTS, BigDecimal.ONE);
        }

        UpdatesListener.update(PopulationUpdated.class);

        Message message = new InfoMessage();
        message.category = MessageCategory.MILITARY;
        message.type = MessageType.MILITARY_INFO;
        message.countryId = annexedCountry.getCountryId();
        message.countryName = annexedCountry.getNonLocaleName();
        message.resType = InfoMessageType.MERCENARIES_DONE.toString();
        message.amount = soldiers;
        GameEngineController.getInstance().getMessagesController().addMessage(message);

        UpdatesListener.update(AnnexedCountryUpdated.class, false);
        UpdatesListener.update(AnnexedCountryUpdated.class);
    }

    /**
     * Outcome of a finished insurrection. The record is deleted before the roll, so the campaign
     * ends whichever way the roll goes.
     */
    private void endZeroDayInsurrection(Mercenaries mercenaries) {
        deleteMercenariesCampaign(mercenaries);

        Country country = CountriesController.getInstance().getCountryById(mercenaries.getTargetCountryId());

        String resType;
        // Values below 25 from randomBetween(0, 100) count as success, and all others as failure.
        int random = RandomHelper.randomBetween(0,100);
        if (random < 25) {
            // Success ends every invasion of the player launched by the target country: its map
            // movement is deleted, and the invasion is cancelled and saved.
            for (Invasion invasion: InvasionController.getInstance().getPlayersDefences()) {
                if (invasion.getInvaderCountryId() == country.getId()) {
                    MapController.getInstance().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
                    InvasionController.getInstance().cancelInvasion(invasion);
                    new InvasionRepository().update(invasion);
                    UpdatesListener.update(MilitaryActionsUpdated.class);
                }
            }

            // Relations jump to a random value from 75 to 100, the country stops being angry, and
            // a parley is set to end 360 days from now.
            country.setRelationship(RandomHelper.randomBetween(75.0, 100.0));
            DiplomacyController.getInstance().getDiplomacyAsset(country.getId()).setAngryCountry(false);
            DiplomacyController.getInstance().getDiplomacyAsset(country.getId()).setEndDayParley(CalendarController.getInstance().getAfterCurrentTime(360));
            // Once no defences are left, allied bot army movements are removed from the map and
            // all allied bot armies return. Stepping the index back after each deletion keeps the
            // next entry from being skipped if deleteMovement shrinks the list.
            if(InvasionController.getInstance().getPlayersDefences().size() == 0 && MapController.getInstance().movementsOnMap != null){
                for (int i =0 ; i < MapController.getInstance().movementsOnMap.size(); i++){
                    MovementOnMap movementOnMap = MapController.getInstance().movementsOnMap.get(i);
                    if(movementOnMap.militaryActionType == MilitaryActionType.ALLIED_ARMY_BOT){
                        MapController.getInstance().deleteMovement(movementOnMap.id, MilitaryActionType.ALLIED_ARMY_BOT);
                        AlliedArmyController.getInstance().returnAllAlliedBotArmies();
                        i--;
                        UpdatesListener.update(MilitaryActionsUpdated.class);
                    }
                }
            }
            resType = InfoMessageType.INSURRECTION_SUCCESS.toString();
            UpdatesListener.updateFrag(MilitaryCampaignsActivity.class);
            UpdatesListener.update(ParleyWarUpdated.class);
            MissionsController.getInstance().checkMissionForCompletion(MissionType.MAKE_REVOLUTION, MissionType.MAKE_REVOLUTION.toString(), 1);
        } else {
            // Failure halves relations, so 60 becomes 30.
            country.setRelationship(country.getRelationship() / 2.0);

            resType = InfoMessageType.INSURRECTION_FAIL.toString();
        }
        // The country is saved on both branches before the message is posted.
        new CountryRepository().update(country);

        Message message = new InfoMessage();
        message.category = MessageCategory.MILITARY;
        message.type = MessageType.INSURRECTION;
        message.countryId = country.getId();
        message.countryName = country.getName();
        message.resType = resType;

        GameEngineController.getInstance().getMessagesController().addMessage(message);
    }

    /**
     * Draws ids from 1 to 1000 until one is found that no campaign in the list uses.
     */
    private int generateUniqueId() {
        int id;
        do {
            id = RandomHelper.randomBetween(1, 1000);
        } while (isNotUnique(id));

        return id;
    }

    public static MercenariesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MercenariesController();
        }
        return ourInstance;
    }

    private boolean isNotUnique(int generatedId) {
        for (int i = mercenariesList.size() - 1; i >= 0; i--) {
            if (generatedId == mercenariesList.get(i).getMercenariesId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Creates and saves a campaign and returns its id. Travel days come from the player's distance
     * to the target, scaled by 1/3 for type 1 and by 1/4 for any other type. totalDays keeps the
     * starting value while daysLeft counts down.
     */
    public int addMercenariesCampaign(int targetCountryId, int type) {
        Mercenaries mercenaries = new Mercenaries();
        int mercenariesId = generateUniqueId();
        mercenaries.setMercenariesId(mercenariesId);
        mercenaries.setDaysLeft(CountryDistances.getDistancePlayer(targetCountryId, 1 == type ? 1/3d : 1/4d));
        mercenaries.setTotalDays(mercenaries.getDaysLeft());
        mercenaries.setTargetCountryId(targetCountryId);
        mercenaries.setType(type);

        mercenariesList.add(mercenaries);
        MercenariesRepository dao = new MercenariesRepository();
        dao.save(mercenaries);
        UpdatesListener.update(MilitaryActionsUpdated.class);

        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(mercenaries));

        return mercenariesId;
    }

    /**
     * Lowers each positive countdown and moves its map marker. A campaign at zero is resolved in
     * the same pass, including one that started with zero days.
     */
    @Override
    public synchronized void dayChangedEvent(Date newDay) {
        for (int i = 0; i < mercenariesList.size(); i++) {
            Mercenaries mercenaries = mercenariesList.get(i);
            // update
            boolean needAddToUpdate = false;
            if (mercenaries.getDaysLeft() > 0) {
                mercenaries.setDaysLeft(mercenaries.getDaysLeft() - 1);
                GameEngineController.getInstance().getMapController().updateMovement(
                        mercenaries.getMercenariesId(),
                        mercenaries.getType() == 0 ? MilitaryActionType.MERCENARIES : MilitaryActionType.INSURRECTION,
                        mercenaries.getDaysLeft()
                );
                needAddToUpdate = true;
            }

            // end days
            if (mercenaries.getDaysLeft() == 0) {
                // Resolution runs straight after the decrement, so a campaign with 1 day left ends
                // on this day.
                endZeroDay(mercenaries);
                // the finished campaign was removed from the list
                i--;
            }

            // add to update
            if (needAddToUpdate) {
                // Only campaigns whose countdown moved in this pass are queued for the database
                // write.
                GameEngineController.addUpdateToDB(mercenaries);
            }
        }
    }

    /**
     * Walks backwards so removals inside deleteMercenariesCampaign do not shift entries still
     * waiting to be checked.
     */
    public void deleteAllMercenariesCampaign(int countryId) {
        for (int i = mercenariesList.size() - 1; i >= 0; i--) {
            if (mercenariesList.get(i).getTargetCountryId() == countryId) {
                deleteMercenariesCampaign(mercenariesList.get(i));
            }
        }
    }

    /**
     * Removes a campaign from the repository, the in-memory list and the map, then refreshes the
     * movement dialog. Both ending paths go through here.
     */
    public synchronized void deleteMercenariesCampaign(Mercenaries mercenaries) {
        MercenariesRepository dao = new MercenariesRepository();
        dao.deleteInTransaction(mercenaries);

        mercenariesList.remove(mercenaries);

        GameEngineController.getInstance().getMapController().deleteMovement(mercenaries.getMercenariesId(),
                mercenaries.getType() == 0 ? MilitaryActionType.MERCENARIES : MilitaryActionType.INSURRECTION);

        CalendarController.getInstance().updateMovementOnMapDialog();
    }

    /**
     * Dispatches by type: 0 goes to the mercenaries outcome, and any other value to the
     * insurrection outcome.
     */
    public void endZeroDay(Mercenaries mercenaries) {
        if (mercenaries.getType() == 0) {
            endZeroDayMercenaries(mercenaries);
        } else{
            endZeroDayInsurrection(mercenaries);
        }
    }

    /**
     * Builds actions from the last campaign to the first, leaving out those whose target is gone.
     */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> militaryActionList = new ArrayList<>();
        for (int i = mercenariesList.size() - 1; i >= 0; i--) {
            MilitaryAction militaryAction = createMilitaryAction(mercenariesList.get(i));
            if (militaryAction != null) {
                militaryActionList.add(militaryAction);
            }
        }

        return militaryActionList;
    }

    /**
     * Returns the id of the first campaign aimed at the country, or -1 if there is none.
     */
    public int getIdByCountry(int countryId) {
        for (int i = 0; i < mercenariesList.size(); i++) {
            if (mercenariesList.get(i).getTargetCountryId() == countryId) {
                return mercenariesList.get(i).getMercenariesId();
            }
        }
        return -1;
    }

    /**
     * Searches the list by campaign id and returns null when no campaign matches.
     */
    public Mercenaries getMercenariesById(int id) {
        for (int i = 0; i < mercenariesList.size(); i++) {
            if (mercenariesList.get(i).getMercenariesId() == id) {
                return mercenariesList.get(i);
            }
        }

        return null;
    }

    public Mercenaries getMercenariesByTargetCountryId(int targetCountryId) {
        for (int i = 0; i < mercenariesList.size(); i++) {
            if (mercenariesList.get(i).getTargetCountryId() == targetCountryId) {
                return mercenariesList.get(i);
            }
        }

        return null;
    }

    /**
     * Returns the live list itself, so changes made by callers reach the controller's state.
     */
    public List<Mercenaries> getMercenariesList() {
        return mercenariesList;
    }

    /**
     * True when at least one campaign targets the country.
     */
    public boolean isCampaignToCountry(int countryId) {
        for (int i = 0; i < mercenariesList.size(); i++) {
            if (mercenariesList.get(i).getTargetCountryId() == countryId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the shared instance, so the next getInstance reloads campaigns from the repository.
     */
    public void reset() {
        ourInstance = null;
    }
}
