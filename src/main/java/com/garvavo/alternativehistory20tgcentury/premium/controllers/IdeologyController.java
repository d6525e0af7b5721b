/*
 * Keeps one in-memory list of ideology records, loaded through IdeologyRepository by a lazily
 * created singleton: the record whose country id matches the player's country, and one record per
 * country targeted by an ideology campaign. The player's record supplies the coefficient getters
 * and counts down to an ideology change, while each campaign record counts down the travel days to
 * its target. dayChangedEvent decrements every positive countdown, then sends a player record that
 * reaches zero to endZeroDay and a campaign record to endZeroDayCampaign, which deletes it, rolls
 * for success and posts a message. Campaigns start from the confirm callback built in
 * showIdeologyCampaignDialog, through startIdeologyCampaign.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstantsTwo;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CountryInfoAllDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InfoMessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.CountriesIdeologyFragment;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Ideology;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.IdeologyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.AnnexedCountryUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.IdeologyUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IdeologyController implements GameControllerObserver {

    /**
     * Created on the first getInstance call and cleared by reset, so the next getInstance reloads
     * everything from the repository.
     */
    private static IdeologyController ourInstance;

    /**
     * Holds the player's record together with every campaign record, told apart only by comparing
     * country ids with the player's id.
     */
    private List<Ideology> ideologyList;
    private Ideology ideology;

    private IdeologyController() {
        ideologyList = new IdeologyRepository().load();

        // The repository may return null, so an empty list is used and later loops need no null
        // checks.
        if (ideologyList == null) {
            ideologyList = new ArrayList<>();
        }
        ideology = getIdeologyByCountryId(PlayerCountry.getInstance().getId());

        // First load for this country: the default comes from the country table, a zero countdown
        // makes the getters use currentIdeology at once, and the record is saved so later loads
        // find it.
        if (ideology == null) {
            ideology = new Ideology();
            ideology.setCountryId(PlayerCountry.getInstance().getId());
            ideology.setCurrentIdeology(getDefaultIdeology(PlayerCountry.getInstance().getId()));
            ideology.setDaysToIdeologyChange(0);

            ideologyList.add(ideology);

            new IdeologyRepository().save(ideology);
        }
    }

    /**
     * Returns null when the territory name is empty. daysLeft is the remaining countdown, while
     * totalDays is recomputed from distance, so both match when a campaign has just started. The
     * country id also serves as the unique id.
     */
    private MilitaryAction createMilitaryAction(Ideology ideology) {
        String countryName = getTerritoryName(ideology);

        if (countryName.equals("")) {
            return null;
        }

        int id = ideology.getCountryId();
        MilitaryAction militaryAction = new MilitaryAction();

        militaryAction.setType(MilitaryActionType.IDEOLOGY_CAMPAIGN);
        militaryAction.setCountryName(countryName);
        militaryAction.setCountryId(id);
        militaryAction.setFinishDate(CalendarController.getInstance().getFormatTime(ideology.getDaysToIdeologyChange()));
        militaryAction.setUniqueId(id);
        militaryAction.setDaysLeft(ideology.getDaysToIdeologyChange());
        militaryAction.setTotalDays(getTravelingDays(ideology.getCountryId()));

        return militaryAction;
    }

    public static IdeologyType getDefaultIdeology(int countryId) {
        // Table codes 2 to 6 map to named ideologies, and any other code (for example 0 or 1)
        // falls to ANARCHISM. A country id outside the table's range throws.
        switch (CountryConstantsTwo.ideologies[countryId]) {
            case 2:
                return IdeologyType.CONSERVATISM;
            case 3:
                return IdeologyType.SOCIALISM;
            case 4:
                return IdeologyType.CAPITALISM;
            case 5:
                return IdeologyType.NATIONALISM;
            case 6:
                return IdeologyType.LIBERALISM;
            default:
                return IdeologyType.ANARCHISM;
        }
    }

    public static IdeologyController getInstance() {
        if (ourInstance == null) {
            ourInstance = new IdeologyController();
        }

        return ourInstance;
    }

    private String getTerritoryName(Ideology ideology) {
        // A territory found among annexed countries takes its stored name. Otherwise the name is
        // the string resource looked up by the country id.
        if (AnnexationController.getInstance().getAnnexedCountryById(ideology.getCountryId()) != null) {
            return AnnexationController.getInstance().getAnnexedCountryById(ideology.getCountryId()).getName();
        } else {
            return ResByName.stringById(ideology.getCountryId());
        }
    }

    private int getTravelingDays(int countryId) {
        // Distance from the player's country is divided by four with integer division and floored
        // at one. For example, distance 10 gives 2 days, and distance 3 gives 0, raised to 1.
        int distance = CountryDistances.distances[PlayerCountry.getInstance().getId()][countryId] / 4;

        return distance < 1 ? 1 : distance;
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        Ideology mIdeology;
        int days;

        for (int i = 0; i < ideologyList.size(); i++) {

            mIdeology = ideologyList.get(i);
            days = mIdeology.getDaysToIdeologyChange();

            // A countdown of zero means nothing is pending. Campaign records reach zero only on
            // the day they are resolved and deleted.
            if (days > 0) {
                if (mIdeology.getCountryId() == PlayerCountry.getInstance().getId()) {
                    // For the player's record this counts down an ideology change. Until it
                    // reaches zero, the coefficient getters read prevIdeology.
                    mIdeology.setDaysToIdeologyChange(--days);

                    if (mIdeology.getDaysToIdeologyChange() == 0) {
                        endZeroDay(mIdeology);
                    }
                } else {
                    mIdeology.setDaysToIdeologyChange(--days);

                    // Passes the remaining days to the map so the campaign's movement shows its
                    // progress.
                    GameEngineController.getInstance().getMapController().updateMovement(
                            mIdeology.getCountryId(), MilitaryActionType.IDEOLOGY_CAMPAIGN, mIdeology.getDaysToIdeologyChange());

                    if (mIdeology.getDaysToIdeologyChange() == 0) {
                        endZeroDayCampaign(mIdeology);
                    }
                }
            }
        }
    }

    /**
     * Removes the record from the list, the database and the map, matching the map movement by
     * country id and action type.
     */
    public void deleteIdeologyCampaign(Ideology ideology) {
        ideologyList.remove(ideology);
        new IdeologyRepository().deleteInTransaction(ideology);
        MapController.getInstance().deleteMovement(ideology.getCountryId(), MilitaryActionType.IDEOLOGY_CAMPAIGN);
    }

    public void endZeroDay(Ideology mIdeology) {
        // Accepts null, in which case only the mission check, refresh and victory check run.
        // Otherwise the countdown is forced to zero and persisted through the record's own update
        // string.
        if (mIdeology != null) {
            mIdeology.setDaysToIdeologyChange(0);
            DatabaseHelper.update(mIdeology.getUpdateString());
        }
        MissionsController.getInstance().checkMissionForCompletion(
                MissionType.PRODUCE, FossilBuildingType.POWER_PLANT.toString(), 1);

        UpdatesListener.update(IdeologyUpdated.class);
        ((BaseActivity) GameEngineController.getContext()).checkOnIdeologyVictory();

        KievanLog.log("IdeologyController -> endZeroDay()");
    }

    public void endZeroDayCampaign(Ideology mIdeology) {
        // The campaign record is removed before the outcome is applied, so the refreshes below no
        // longer see it as an active action.
        deleteIdeologyCampaign(mIdeology);
        String prefix;

        // Only a roll below 50 counts as success, and anything else posts the fail message with no
        // other change.
        int chance = RandomHelper.randomBetween(0, 100);
        if (chance < 50) {
            prefix = InfoMessageType.IDEOLOGY_CAMPAIGN_SUCCESS.toString();
            if (AnnexationController.getInstance().getAnnexedCountryById(mIdeology.getCountryId()) != null) {
                // Gives the annexed target the player's current ideology, read from the player's
                // record rather than from the campaign record.
                AnnexationController.getInstance().updateIdeology(ideology.getCurrentIdeology(), mIdeology.getCountryId());
            } else {
                CountriesController.getInstance().updateIdeology(mIdeology.getCountryId());

                // For an independent target, each territory that country has annexed also takes
                // the player's current ideology.
                List<AnnexedCountry> annexedCountries = AnnexationController.getInstance().getAnnexedByCountryId(mIdeology.getCountryId());
                for (int i = 0; i < annexedCountries.size(); i ++) {
                    AnnexationController.getInstance().updateIdeology(ideology.getCurrentIdeology(), annexedCountries.get(i).getCountryId());
                }
            }
        } else {
            prefix = InfoMessageType.IDEOLOGY_CAMPAIGN_FAIL.toString();
        }

        Message message = new InfoMessage();
        message.category = MessageCategory.MILITARY;
        message.type = MessageType.IDEOLOGY_CAMPAIGN;
        message.countryId = mIdeology.getCountryId();

        // The annexed name is looked up again after deletion. Otherwise CountriesController must
        // still return the country, or getName fails.
        if (AnnexationController.getInstance().getAnnexedCountryById(mIdeology.getCountryId()) != null) {
            message.countryName = AnnexationController.getInstance().getAnnexedCountryById(mIdeology.getCountryId()).getNonLocaleName();
        } else {
            message.countryName = CountriesController.getInstance().getCountryById(mIdeology.getCountryId()).getName();
        }
        message.resType = prefix;

        GameEngineController.getInstance().getMessagesController().addMessage(message);

        UpdatesListener.update(AnnexedCountryUpdated.class);
        UpdatesListener.update(MilitaryActionsUpdated.class);
        UpdatesListener.updateFrag(CountryInfoAllDialog.class);
        UpdatesListener.update(CountriesIdeologyFragment.class, mIdeology.getCountryId());
        ((BaseActivity) GameEngineController.getContext()).checkOnIdeologyVictory();
    }

    public List<MilitaryAction> getActions() {
        List<MilitaryAction> actions = new ArrayList<>();
        Ideology mIdeology;
        MilitaryAction militaryAction;

        // Walks the list from the end and skips the player's record and finished records. Records
        // whose territory name is empty produce no action.
        for (int j = ideologyList.size() - 1; j >= 0; j--) {
            mIdeology = ideologyList.get(j);
            if (mIdeology.getCountryId() != PlayerCountry.getInstance().getId() && mIdeology.getDaysToIdeologyChange() > 0) {
                militaryAction = createMilitaryAction(mIdeology);
                if (militaryAction != null) {
                    actions.add(militaryAction);
                }
            }
        }

        return actions;
    }

    public int getDaysToIdeologyChange() {
        return ideology.getDaysToIdeologyChange();
    }

    public Ideology getIdeology() {
        return ideology;
    }

    public Ideology getIdeologyByCountryId(int countryId) {
        for (int i = 0; i < ideologyList.size(); i++) {
            if (ideologyList.get(i).getCountryId() == countryId) {
                return ideologyList.get(i);
            }
        }
        return null;
    }

    public BigDecimal getIdeologyCampaignCost(int id) {
        BigDecimal cost;

        // An independent country's population is used if CountriesController knows the id, and
        // otherwise the annexed territory's population.
        if (CountriesController.getInstance().getCountryById((long) id) != null) {
            cost = new BigDecimal(CountriesController.getInstance().getCountryById((long) id).getMainResources().getPopulation());
        } else {
            cost = AnnexationController.getInstance().getCountryPopulationById(id);
        }

        // Cost is population divided by 200, rounded half-up to a whole number, with a minimum of
        // 300. For example, 100100 gives 500.5, rounded to 501, and 40000 gives 200, raised to
        // 300.
        cost = cost.divide(new BigDecimal(200), 0, BigDecimal.ROUND_HALF_UP);

        return cost.max(new BigDecimal(300));
    }

    public List<Ideology> getIdeologyList() {
        return ideologyList;
    }

    public double getMilitaryProducionCoef() {
        // This and the three getters below read prevIdeology while a change is counting down and
        // currentIdeology once the countdown is zero. Here ANARCHISM raises military production to
        // 1.4 and NATIONALISM lowers it to 0.9.
        switch (ideology.getDaysToIdeologyChange() == 0 ? ideology.getCurrentIdeology() : ideology.getPrevIdeology()) {
            case ANARCHISM:
                return 1.4;
            case NATIONALISM:
                return 0.9;
            default:
                return 1;
        }
    }

    public double getPopulationBonus() {
        // Only SOCIALISM adds a bonus, a 1.05 factor.
        switch (ideology.getDaysToIdeologyChange() == 0 ? ideology.getCurrentIdeology() : ideology.getPrevIdeology()) {
            case SOCIALISM:
                return 1.05;
            default:
                return 1;
        }
    }

    public double getProductionCof() {
        // General production mirrors the military factor: ANARCHISM cuts it to 0.4 and NATIONALISM
        // lifts it to 1.1.
        switch (ideology.getDaysToIdeologyChange() == 0 ? ideology.getCurrentIdeology() : ideology.getPrevIdeology()) {
            case ANARCHISM:
                return 0.4;
            case NATIONALISM:
                return 1.1;
            default:
                return 1;
        }
    }

    public double getTributeCoef() {
        // LIBERALISM doubles tribute, CAPITALISM gives 1.2 and CONSERVATISM gives 1.1.
        switch (ideology.getDaysToIdeologyChange() == 0 ? ideology.getCurrentIdeology() : ideology.getPrevIdeology()) {
            case CAPITALISM:
                return 1.2;
            case LIBERALISM:
                return 2;
            case CONSERVATISM:
                return 1.1;
            default:
                return 1;
        }
    }

    public void reset() {
        ourInstance = null;
    }

    /**
     * Replaces only the field. ideologyList keeps whatever record it held before.
     */
    public void setIdeology(Ideology ideology) {
        this.ideology = ideology;
    }

    public void showIdeologyCampaignDialog(final int id) {
        // There are three outcomes: war with the target shows an info dialog; an existing record
        // for the id opens the instant-build event; otherwise a confirmation with the gold cost is
        // shown.
        if (InvasionController.getInstance().isPlayerInWarWithCountry(id)) {
            Bundle bundle = new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.dialog_we_are_at_war).get();
            GameEngineController.onEvent(EventType.BASE_INFO, bundle);
        } else if (getIdeologyByCountryId(id) != null) {
            Bundle bundle = new BundleUtil().type(MilitaryActionType.IDEOLOGY_CAMPAIGN.name()).id(id).get();
            GameEngineController.onEvent(EventType.INSTANT_BUILD, bundle);
        } else {
            Bundle bundle = new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.description_ready_begin_ideology_propaganda).get();

            final BigDecimal cost = getIdeologyCampaignCost(id);

            bundle.putSerializable("valueOne", cost);
            // Missing gold only colours the cost red. The confirmation is still shown.
            if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD, cost)) {
                bundle.putInt("valueOneColor", R.color.colorDarkRed);
            }

            // The confirm action is stored in StorageListener, and only its id travels in the
            // bundle.
            bundle.putInt("idConfirm", StorageListener.put(() -> {
                ResourceCostAdapter costs = new ResourceCostAdapter(1);
                costs.addResource(OtherResourceType.GOLD, cost);

                // Tells the purchase whether the target is independent (0) or annexed (1).
                int type = CountriesController.getInstance().getCountryById(id) != null ? 0 : 1; // 0 for an independent country, 1 for an annexed one
                // The callback given to the purchase starts the campaign, shows the propagandists
                // message and refreshes the target's ideology fragment.
                GemsInstantController.getInstance().buyResourceOnGems(costs, id, type, () -> {
                    startIdeologyCampaign(id);

                    Bundle bundle1 = new BundleUtil().mes(R.string.title_propagandists_spread_our_ideology).res(R.drawable.bg_diplomat).get();
                    GameEngineController.onEvent(EventType.BASE_INFO, bundle1);
                    UpdatesListener.update(CountriesIdeologyFragment.class, id);
                });
            }));

            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        }
    }

    public void startIdeologyCampaign(int id) {
        // The campaign carries the player's current ideology, which is the ideology applied to the
        // target if it succeeds.
        Ideology mIdeology = new Ideology();
        mIdeology.setCountryId(id);
        mIdeology.setCurrentIdeology(ideology.getCurrentIdeology());
        // The countdown equals the travel days, so the new movement starts with daysLeft equal to
        // totalDays.
        mIdeology.setDaysToIdeologyChange(getTravelingDays(id));
        ideologyList.add(mIdeology);

        new IdeologyRepository().save(mIdeology);
        UpdatesListener.update(AnnexedCountryUpdated.class);
        UpdatesListener.update(MilitaryActionsUpdated.class);
        UpdatesListener.updateFrag(CountryInfoAllDialog.class);

        // The map movement is added after the record is in the list, and it is built from that
        // same record.
        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(mIdeology));
    }
}
