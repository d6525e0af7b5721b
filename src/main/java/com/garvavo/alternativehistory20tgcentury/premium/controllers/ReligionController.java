/*
 * Keeps religion records for the player and for missionary campaigns, advances them each game day,
 * and exposes the bonuses that the player's religion grants. One list holds both kinds of record:
 * the player's own non-colony record, whose day counter is a pending religion change, and campaign
 * records aimed at other countries, colonies or annexed lands, whose counter is travel time. When
 * a counter reaches zero, the player's record completes the change, and a campaign is removed and
 * rolls for success, spreading the religion and posting a message. The bonus getters all go
 * through isCurrentReligion, so they return neutral values while a change is pending.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.ColonyConstants;
import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AnnexedCountryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InfoMessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ReligionMissionaryFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.IActionComplete;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Religion;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ReligionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.AnnexedCountryUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lazily created singleton that reacts to day changes through the game controller observer.
 */
public class ReligionController implements GameControllerObserver {
    /**
     * Cleared by reset so that the next getInstance reloads everything from the repository.
     */
    private static ReligionController ourInstance;

    /**
     * Holds the player's record together with every active missionary campaign; lookups tell them
     * apart by country id and colony flag.
     */
    private List<Religion> religionList;
    /**
     * The player's own record, also kept inside religionList; its day counter is the time left
     * before a religion change takes effect.
     */
    private Religion religion;

    private ReligionController() {
        // A null load is treated as an empty list, so the later lookups and the player-record
        // creation still work.
        religionList = new ReligionRepository().load();
        if (religionList == null) {
            religionList = new ArrayList<>();
        }
        // Finds the player's non-colony record, since the one-argument lookup passes isColony as
        // false.
        religion = getReligionByCountryId(PlayerCountry.getInstance().getId());
        if (religion == null) {
            religion = new Religion();
            // First run for this country: the starting religion is the ReligionType at the index
            // that CountryConstants.religions stores for the player's id, with no change pending.
            religion.setCurrentReligion(ReligionType.values()[CountryConstants.religions[PlayerCountry.getInstance().getId()]]);
            religion.setDaysToReligionChange(0);
            religion.setCountryId(PlayerCountry.getInstance().getId());
            religionList.add(religion);
            new ReligionRepository().save(religion);
        }
    }

    /**
     * Builds the map movement shown for a campaign, or returns null when the target has no name.
     */
    private MilitaryAction createMilitaryAction(Religion delivery){
        String nameAttackingCountry = getTerritoryName(delivery);
        boolean colony = delivery.isColony();
        // An empty name arises for country id -1, so such records get no map action.
        if (nameAttackingCountry.equals("")){
            return null;
        }
        // Colony ids are shifted by 300 so they do not clash with country ids on the map; colony 5
        // becomes 305.
        int attackingCountryId = (colony) ? delivery.getCountryId() + 300 : delivery.getCountryId();
        MilitaryAction action = new MilitaryAction();
        action.setType(MilitaryActionType.MISSIONARY_WORK);
        action.setCountryName(nameAttackingCountry);
        action.setCountryId(attackingCountryId);
        action.setFinishDate(CalendarController.getInstance().getFormatTime(delivery.getDaysToReligionChange()));
        action.setUniqueId(delivery.getCountryId());
        action.setDaysLeft(delivery.getDaysToReligionChange());
        // Total days is recomputed from distance, the same formula addMissionaryCampaign used for
        // the starting counter, so daysLeft against totalDays gives progress.
        action.setTotalDays(colony ? getTravelingDaysToColony(delivery.getCountryId())
                : CountryDistances.getDistancePlayer(delivery.getCountryId(), 0.25));
        return action;
    }

    public static ReligionController getInstance() {
        if (ourInstance == null) {
            ourInstance = new ReligionController();
        }
        return ourInstance;
    }

    /**
     * Resolves a display name in priority order: colony, then annexed country, then a string
     * resource looked up by the country id.
     */
    private String getTerritoryName(Religion delivery){
        if (delivery.getCountryId() == -1){
            return "";
        }
        String nameCountry;
        if (delivery.isColony()) {
            nameCountry = ColoniesController.getInstance().getColonyById(delivery.getCountryId()).getNameTrans();
        } else if (AnnexationController.getInstance().getAnnexedCountryById(delivery.getCountryId()) != null) {
            nameCountry = AnnexationController.getInstance().getAnnexedCountryById(delivery.getCountryId()).getName();
        } else {
            nameCountry = ResByName.stringById(delivery.getCountryId());
        }
        return nameCountry;
    }

    /**
     * Travel time from the player's country to the colony, used both as the campaign length and as
     * the action's total days.
     */
    private int getTravelingDaysToColony(int colonyId) {
        return ColonyConstants.getDistanceFromCountryToColony(PlayerCountry.getInstance().getId(), colonyId);
    }


    /**
     * Starts a campaign that carries the player's religion at the moment of dispatch; later
     * changes to the player's religion do not affect a campaign already under way.
     */
    public void addMissionaryCampaign(int countryId, boolean isColony) {
        Religion missionaryCampaign = new Religion();
        missionaryCampaign.setCountryId(countryId);
        missionaryCampaign.setCurrentReligion(religion.getCurrentReligion());
        // Countries use the player distance scaled by 0.25, while colonies use the colony distance
        // table unscaled.
        missionaryCampaign.setDaysToReligionChange(
                isColony ? getTravelingDaysToColony(countryId)
                        : CountryDistances.getDistancePlayer(countryId, 0.25));
        missionaryCampaign.setColony(isColony);
        religionList.add(missionaryCampaign);
        new ReligionRepository().save(missionaryCampaign);
        UpdatesListener.update(MilitaryActionsUpdated.class);
        // The map movement is created from the freshly added record, so its days left equal its
        // total days.
        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(missionaryCampaign));
    }

    /**
     * Counts down every record with days left and queues each changed record for a database
     * update. Records that are not the player's own, or that are colonies, are campaigns and also
     * move their map marker; the player's own non-colony record is the pending religion change.
     */
    @Override
    public synchronized void dayChangedEvent(Date date) {
        Religion delivery;
        boolean changedDeliveryCountry;
        for (int i = 0; i < religionList.size(); i++) {
            changedDeliveryCountry = false;
            delivery = religionList.get(i);
            int deliveryTime = delivery.getDaysToReligionChange();
            if (deliveryTime > 0) {
                changedDeliveryCountry = true;
                // A colony can share its id with the player's country, so the colony flag is
                // needed to keep colony campaigns in the campaign branch.
                if (delivery.getCountryId() != PlayerCountry.getInstance().getId() || delivery.isColony()) {
                    deliveryTime--;
                    delivery.setDaysToReligionChange(deliveryTime);
                    GameEngineController.getInstance().getMapController().updateMovement(delivery.getCountryId(),
                            MilitaryActionType.MISSIONARY_WORK, delivery.getDaysToReligionChange());
                    if (delivery.getDaysToReligionChange() == 0) {
                        // Runs on the day the counter hits zero; records already at zero fail the
                        // outer check and are never resolved twice.
                        endZeroDayMissionary(delivery);
                    }
                } else {
                    // Pending religion change; it has no map movement, so only the counter is
                    // updated.
                    deliveryTime--;
                    delivery.setDaysToReligionChange(deliveryTime);
                    if (delivery.getDaysToReligionChange() == 0) {
                        endZeroDay(delivery);
                    }
                }
            }
            if(changedDeliveryCountry)
                GameEngineController.addUpdateToDB(delivery);
        }
    }

    /**
     * Removes a campaign from memory, storage and the map; it is used both when a campaign arrives
     * and when it is cancelled elsewhere.
     */
    public void deleteMissionaryCampaign(Religion missionary){
        religionList.remove(missionary);
        new ReligionRepository().deleteInTransaction(missionary);
        GameEngineController.getInstance().getMapController().deleteMovement(missionary.getCountryId(), MilitaryActionType.MISSIONARY_WORK);
    }

    /**
     * Completes the player's religion change. The record is set to zero days, the building speed is
     * rescaled from the neutral pending value to the new religion's value, and the record is saved.
     */
    public void endZeroDay(Religion religionDelivery){
        // With a null record the counter and speed steps are skipped, but the achievement and
        // mission checks below still run.
        if (religionDelivery != null){
            religionDelivery.setDaysToReligionChange(0);
            // For Protestantism this passes old 1 and new 1.1 to the private overload, which
            // produces a factor of 0.888 for the building timers.
            updateBuildingSpeedCoeff(BigDecimal.ONE, getBuildSpeedCoeff());
            new ReligionRepository().update(religionDelivery);
        }

        // The achievement is granted only while the stored religion progress is still zero, so
        // repeated changes do not grant it again.
        int achievementProgress = GameEngineController.getInstance().getAchievementController().getLocalAchievements().getReligion();
        if (achievementProgress == 0) {
            AchievementController.getInstance().applyAchievement(AchievementType.RELIGION);
        }

        MissionsController.getInstance().checkMissionForCompletion(MissionType.PRODUCE,
                FossilBuildingType.POWER_PLANT.toString(), 1);
    }

    /**
     * Resolves an arrived campaign: the record is removed first, then one random roll decides
     * success and a message reports the result either way.
     */
    public void endZeroDayMissionary(Religion religionDelivery){
        deleteMissionaryCampaign(religionDelivery);
        String campaignResult;
        Context context = GameEngineController.getContext();
        // A roll below 50 counts as success, roughly an even chance.
        int chanceCampaignSuccess = RandomHelper.randomBetween(0, 100);
        if (chanceCampaignSuccess < 50) {
            if (religionDelivery.isColony()) {
                ColoniesController.getInstance().updateReligion(religionDelivery.getCurrentReligion(), religionDelivery.getCountryId());

                // Rating gain from a colony is its population divided by 100 to a whole number,
                // then by 10000 to two places; a population of 2,500,000 gives 25000, then a gain
                // of 2.50.
                BigDecimal rating = ColoniesController.getInstance()
                        .getColonyPopulationById(religionDelivery.getCountryId())
                        .divide(new BigDecimal(100), 0, RoundingMode.HALF_EVEN);
                rating = rating.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP);
                MainResources res = PlayerCountry.getInstance().getMainResources();
                res.setRating(res.getRating() + rating.doubleValue());
            } else if (AnnexationController.getInstance().getAnnexedCountryById(religionDelivery.getCountryId()) != null) {
                AnnexationController.getInstance().updateReligion(religionDelivery.getCurrentReligion(), religionDelivery.getCountryId());
                // Tension drops by 25 plus a random value between 0 and 75, so the reduction is at
                // least 25.
                int incValue = RandomHelper.randomBetween(0, 75) + 25;
                AnnexationController.getInstance().decreaseTensity(religionDelivery.getCountryId(), incValue);
                // The dialog is given the global tension change recorded by decreaseTensity, and
                // the field is then set back to -1.
                UpdatesListener.updateFrag(AnnexedCountryDialog.class, AnnexationController.getInstance().tensityChangeGlobal);
                AnnexationController.getInstance().tensityChangeGlobal = -1;

            } else {
                // Converting an independent country also converts its vassals and its colonies,
                // and counts toward the missionary mission.
                CountriesController.getInstance().updateReligion(religionDelivery.getCountryId());
                List<AnnexedCountry> vassals = AnnexationController.getInstance().getAnnexedByCountryId(religionDelivery.getCountryId());
                for (int i = 0; i < vassals.size(); i++) {
                    AnnexationController.getInstance().updateReligion(religionDelivery.getCurrentReligion(), vassals.get(i).getCountryId());
                }
                List<Colony> colonies = ColoniesController.getInstance().getColoniesByColonizerId(religionDelivery.getCountryId());
                for (int i = 0; i < colonies.size(); i++) {
                    ColoniesController.getInstance().updateReligion(religionDelivery.getCurrentReligion(), colonies.get(i).getId());
                }
                MissionsController.getInstance().checkMissionForCompletion(MissionType.MISSIONARY_WORK,
                        MissionType.MISSIONARY_WORK.toString(), 1);
            }
            campaignResult = InfoMessageType.MISSIONARY_SUCCESS.toString();
            // The context is cast to BaseActivity to run the religion victory check, so it must be
            // that activity.
            BaseActivity activity = (BaseActivity) context;
            activity.checkOnReligionVictory();
        } else {
            campaignResult = InfoMessageType.MISSIONARY_FAIL.toString();
        }

        Message message = new InfoMessage();
        message.category = MessageCategory.COMMON;
        message.type = MessageType.MISSIONARY_WORK;
        // Uses the same +300 colony offset as the map actions so the message points at the right
        // territory.
        message.countryId = (religionDelivery.isColony()) ? religionDelivery.getCountryId() + 300 : religionDelivery.getCountryId();
        if (religionDelivery.isColony()) {
            message.countryName = getTerritoryName(religionDelivery);
        } else if (AnnexationController.getInstance().getAnnexedCountryById(religionDelivery.getCountryId()) != null) {
            message.countryName = AnnexationController.getInstance().getAnnexedCountryById(religionDelivery.getCountryId()).getNonLocaleName();
        } else {
            message.countryName = CountriesController.getInstance().getCountryById(religionDelivery.getCountryId()).getName();
        }
        message.resType = campaignResult;
        GameEngineController.getInstance().getMessagesController().addMessage(message);
        NewsController.getInstance().addNews(context.getString(R.string.missionaries_returned), Constants.NEWS_PRIORITY_MISSIONARIES_RETURNED);
        UpdatesListener.update(AnnexedCountryUpdated.class);
        UpdatesListener.updateFrag(ReligionMissionaryFragment.class);
    }

    /**
     * Lists map actions for all campaigns, skipping the player's own pending change and any target
     * without a name.
     */
    public List<MilitaryAction> getActions(){
        List<MilitaryAction> actions = new ArrayList<>();
        for (int i = religionList.size() - 1; i >= 0 ; i--) {
            // A colony campaign can share the player's id, so only the non-colony record with that
            // id is skipped.
            boolean isDeliveryToPlayer = (religionList.get(i).getCountryId() == PlayerCountry.getInstance().getId());
            if (isDeliveryToPlayer && !religionList.get(i).isColony()) {
                continue;
            }
            MilitaryAction action = createMilitaryAction(religionList.get(i));
            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }

    /**
     * Multiplicative bonuses return 1 when they do not apply; Orthodoxy raises army defense by
     * 10%.
     */
    public BigDecimal getArmyDefense() {
        return isCurrentReligion(ReligionType.ORTHODOXY) ? BigDecimal.valueOf(1.1) : BigDecimal.ONE;
    }

    public BigDecimal getArmyDraftSpeed() {
        return isCurrentReligion(ReligionType.HINDUISM) ? BigDecimal.valueOf(0.9) : BigDecimal.ONE;
    }

    public BigDecimal getAttackArmy() {
        return isCurrentReligion(ReligionType.CATHOLICS) ? BigDecimal.valueOf(1.1) : BigDecimal.ONE;
    }

    public BigDecimal getBasePriceBuyCoeff() {
        return isCurrentReligion(ReligionType.JUDAISM) ? BigDecimal.valueOf(0.95) : BigDecimal.ONE;
    }

    public BigDecimal getBasePriceSellCoeff() {
        return isCurrentReligion(ReligionType.JUDAISM) ? BigDecimal.valueOf(1.05) : BigDecimal.ONE;
    }

    public BigDecimal getBuildSpeedCoeff() {
        return isCurrentReligion(ReligionType.PROTESTANTISM) ? BigDecimal.valueOf(1.1) : BigDecimal.ONE;
    }

    public double getConstructionCost() {
        return isCurrentReligion(ReligionType.SHINTOISM) ? 0.9 : 1;
    }

    public int getDaysToReligionChange() {
        return religion.getDaysToReligionChange();
    }

    /**
     * Under Buddhism, positive values are scaled up by 1.05, while zero or negative values are
     * divided by 1.05 to six places, shrinking a loss: -1 becomes about -0.952381.
     */
    public BigDecimal getFertilityBonus(BigDecimal value) {
        if (isCurrentReligion(ReligionType.BUDDHISM)) {
            if (value.compareTo(BigDecimal.ZERO) > 0) {
                value = value.multiply(new BigDecimal(1.05));
            } else {
                value = value.divide(new BigDecimal(1.05), 6, RoundingMode.HALF_EVEN);
            }
        }

        return value;
    }

    /**
     * Additive bonuses return 0 when they do not apply, unlike the multiplicative getters that
     * return 1.
     */
    public BigDecimal getFoodAndResourcesSpeed() {
        return isCurrentReligion(ReligionType.ISLAM) ? BigDecimal.valueOf(0.1) : BigDecimal.ZERO;
    }

    /**
     * The cost is population divided by 100, rounded half up, with a floor of 500; a population of
     * 30,000 gives 500, and 1,000,000 gives 10000.
     */
    public BigDecimal getMissionaryCost(BigDecimal population) {
        return population
                .divide(new BigDecimal(100), 0, BigDecimal.ROUND_HALF_UP)
                .max(new BigDecimal(500));
    }

    public BigDecimal getProductionSpeedCoeff() {
        return isCurrentReligion(ReligionType.DAOISM) ? BigDecimal.valueOf(0.05) : BigDecimal.ZERO;
    }

    public Religion getReligion() {
        return religion;
    }

    public Religion getReligionByCountryId(int countryId){
        return getReligionByCountryId(countryId, false);
    }

    /**
     * Returns the first record matching both id and colony flag, or null; the player's record and
     * campaigns share the list, so a country id may match either.
     */
    public Religion getReligionByCountryId (int countryId, boolean isColony) {
        for (int i = 0; i < religionList.size(); i++) {
            if (religionList.get(i).getCountryId() == countryId) {
                if (religionList.get(i).isColony() == isColony){
                    return religionList.get(i);
                }
            }
        }

        return null;
    }

    public List<Religion> getReligionList() {
        return religionList;
    }

    public Double getStudyTimeCoef() {
        return isCurrentReligion(ReligionType.SCIENTIFIC_ATHEISM) ? 0.9 : 1;
    }

    public BigDecimal getTaxProfit() {
        return isCurrentReligion(ReligionType.CONFUCIANISM) ? BigDecimal.valueOf(1.1) : BigDecimal.ONE;
    }

    /**
     * Every bonus is off while a change is pending, even if the stored religion already matches.
     */
    public boolean isCurrentReligion(ReligionType type) {
        return religion.getDaysToReligionChange() == 0
                && religion.getCurrentReligion().equals(type);
    }

    /**
     * True as soon as any country in the unsorted list follows a religion other than the player's.
     */
    public boolean isFreeCountryWithDifferentReligion() {
        ReligionType currentReligion = getReligion().getCurrentReligion();
        boolean isExistCountryWithDifferentReligion = false;
        List<Country> countries = CountriesController.getInstance().getCountryNonSort();
        for (Country country : countries) {
            if (!country.getReligion().equals(currentReligion)) {
                isExistCountryWithDifferentReligion = true;
                break;
            }
        }
        return isExistCountryWithDifferentReligion;
    }

    /**
     * Only drops the singleton; the next getInstance rebuilds it from the repository.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Replaces the reference without adding the record to religionList or saving it.
     */
    public void setReligion(Religion religion) {
        this.religion = religion;
    }

    /**
     * Either reopens an existing campaign through the instant-build event or asks the player to
     * confirm and pay for a new one.
     */
    public void showMissionaryDialog(Country country, IActionComplete complete) {
        // A non-colony record for this country means a campaign is already under way.
        if (getInstance().getReligionByCountryId(country.getId()) != null) {
            Bundle bundle = new BundleUtil().type(MilitaryActionType.MISSIONARY_WORK.name()).id(country.getId()).get();
            GameEngineController.onEvent(EventType.INSTANT_BUILD, bundle);
        } else {
            Bundle onConfirm = new BundleUtil().res(R.drawable.bg_missionary).mes(R.string.description_missionary_work).get();
            // The price comes from the target country's population, not the player's.
            BigDecimal missionaryCost = getInstance().getMissionaryCost(new BigDecimal(country.getMainResources().getPopulation()));
            onConfirm.putSerializable("valueOne", missionaryCost);
            boolean isResources = PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD, missionaryCost);
            if (!isResources) {
                // Shows the price in red when the player lacks enough gold, but the dialog still
                // opens.
                onConfirm.putInt("valueOneColor", R.color.colorDarkRed);
            }
            // The confirm action is stored under a callback id that the dialog bundle carries, so
            // it runs only if the player confirms.
            int callbackId = StorageListener.put(() -> {
                ResourceCostAdapter resources = new ResourceCostAdapter(1);
                resources.addResource(OtherResourceType.GOLD, missionaryCost);
                // The gold cost goes through buyResourceOnGems, and the campaign starts only in
                // its completion callback.
                GemsInstantController.getInstance().buyResourceOnGems(resources, country.getId(), 0, () -> {
                    getInstance().addMissionaryCampaign(country.getId(), false);
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.diplomacy_missionaries_dispatched).res(R.drawable.bg_missionary).get());
                    if (complete != null) {
                        complete.actionComplete(country.getId());
                    }
                });
            });
            onConfirm.putInt("idConfirm", callbackId);
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, onConfirm);
        }
    }

    /**
     * Rescales building timers from the current religion's speed to the given speed.
     */
    public void updateBuildingSpeedCoeff(BigDecimal newSpeed) {
        updateBuildingSpeedCoeff(getBuildSpeedCoeff(), newSpeed);
    }

    /**
     * Turns a change of speed coefficient into one factor for the remaining days of fossil and
     * domestic buildings; equal speeds give 1.
     */
    private void updateBuildingSpeedCoeff(BigDecimal oldSpeed, BigDecimal newSpeed) {
        BigDecimal s;
        if (oldSpeed.compareTo(newSpeed) > 0) {
            // When slowing down, the factor is old divided by new, rounded up to three places; old
            // 1.1 and new 1 give 1.100.
            s = oldSpeed.divide(newSpeed, 3, RoundingMode.UP);
        } else if (oldSpeed.compareTo(newSpeed) < 0) {
            // When speeding up, the factor is 2 minus (2-old)/(2-new); old 1 and new 1.1 give
            // 1/0.9, about 1.112 after rounding up, so the factor is 0.888.
            s = new BigDecimal(2).subtract(new BigDecimal(2).subtract(oldSpeed)
                    .divide(new BigDecimal(2).subtract(newSpeed), 3, RoundingMode.UP));
        } else {
            s = BigDecimal.ONE;
        }

        // Both building controllers get the same factor, so they stay consistent with one another.
        GameEngineController.getInstance().getFossilBuildingController().changeDaysLeft(s);
        GameEngineController.getInstance().getDomesticBuildingController().changeDaysLeft(s);
    }
}
