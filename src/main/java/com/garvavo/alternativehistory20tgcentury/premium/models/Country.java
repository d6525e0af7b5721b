/*
 * Models a country on top of BaseCountry, loaded from a CountryDecoder and written back through
 * SQL UPDATE strings. Resource records are created lazily with defaults and saved at once when
 * first requested. Building counts and military potential combine the static per-id tables in
 * CountryConstants with annexed countries and army units. Setting the relationship clamps the
 * value and, depending on the band it lands in, triggers diplomacy changes, messages and relation
 * updates. The localized name has to be filled separately through updateNameTrans.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MapActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Territory;
import com.garvavo.alternativehistory20tgcentury.premium.messages.NonaggressionCancelRelationMessage;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MilitaryResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.CountryPotentialCalculator;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Country extends BaseCountry implements Savable, Territory {

    private String name;
    private String nameTrans;
    private ReligionType religion;
    private IdeologyType ideologyType;
    private int travellingDays;
    private int populationGrowth;
    private double relationship;

    /**
     * Dates are kept as text and written quoted into the update string; a null value is written as
     * 'null'.
     */
    private String lastUpdateDateResources;
    private String lastUpdateDateArmy;
    private String lastRewardGemsDate;
    private int relationshipCooldown;
    private int surrenderDemandsAmount;
    private int robberiesPerYear;
    private int upholdSovereigntyAmount;
    private int sendAttackPerYear;
    private TradesRatesOld tradeRates;
    private TradeRates tradeRatesNew;

    /**
     * Only read and written through its accessors here; getUpdateString does not persist it.
     */
    private boolean isUpateLastDateArmy;

    public Country () {
    }

    /**
     * Copies the decoded data field by field. The relationship goes through setRelationshipDB so
     * that loading does not clamp it or fire diplomacy side effects. If the decoder carries the
     * older trade-rate form, its getTrade() result is used; otherwise the newer rates are taken
     * directly. Army units are rebuilt into a fresh list, so data.getArmyUnits() must not be null.
     * nameTrans is not set here.
     */
    public Country(CountryDecoder data) {
        id = data.getId();
        setName(data.getName());
        setReligion(data.getReligion());
        setIdeologyType(data.getIdeologyType());
        area = data.getArea();
        setTravellingDays(data.getTravellingDays());
        setPopulationGrowth(data.getPopulationGrowth());
        votes = data.getVotes();
        setRelationshipDB(data.getRelationship());
        seaAccess = data.isSeaAccess();
        setLastUpdateDateResources(data.getLastUpdateDateResources());
        setLastUpdateDateArmy(data.getLastUpdateDateArmy());
        setLastRewardGemsDate(data.getLastRewardGemsDate());
        setRelationshipCooldown(data.getRelationshipCooldown());
        setSurrenderDemandsAmount(data.getSurrenderDemandsAmount());
        setRobberiesPerYear(data.getRobberiesPerYear());
        setUpholdSovereigntyAmount(data.getUpholdSovereigntyAmount());
        setSendAttackPerYear(data.getSendAttackPerYear());
        setMainResources(new MainResources(data.getMainResources()));
        setMilitaryResources(new MilitaryResources(data.getMilitaryResources()));
        setFossilResources(new FossilResources(data.getFossilResources()));
        setDomesticResources(new DomesticResources(data.getDomesticResources()));
        if (data.getTradeRates() != null) {
            setTradeRatesNew(data.getTradeRates().getTrade());
        } else {
            setTradeRatesNew(data.getTradeRatesNew());
        }
        armyUnits = new ArrayList<>();
        for (ArmyUnitDecoder armyUnitDecoder : data.getArmyUnits()) {
            ArmyUnit armyUnit = new ArmyUnit(armyUnitDecoder);
            armyUnits.add(armyUnit);
        }
    }

    private void updateRelationOnMap() {
        // Relation values are pushed to the map only while the current context is the map screen.
        if (GameEngineController.getContext() instanceof MapActivity) {
            UpdatesListener
                    .update(RelationsUpdated.class, id, relationship);
        }
    }

    /**
     * Adds this building type's counts from every country annexed by this one, skipping annexed
     * countries with no entry. It then adds the base count from the static table row for this id.
     * For example, a base count of 3 plus annexed counts of 2 and none gives 5. The id must be a
     * valid row index.
     */
    public int getDomesticBuildingsByType(DomesticBuildingType buildingType) {
        int result = 0;
        List<AnnexedCountry> annexedCountries =
                AnnexationController.getInstance().getAnnexedByCountryId(id);
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            Integer i2;
            if ((i2 = annexedCountries.get(i)
                    .getDomesticBuildings()
                    .get(buildingType)) != null) {
                result += i2;
            }
        }
        return result + CountryConstants.domesticBuildings[id][buildingType.ordinal()];
    }

    @Override
    public DomesticResources getDomesticResources() {
        // On first access, zeroed domestic resources are created for this id and saved immediately
        // so later updates have a stored record.
        if (domesticResources == null) {
            domesticResources = new DomesticResources();
            domesticResources.dropResources();
            domesticResources.setCountryId(id);
            new DomesticResourcesRepository()
                    .save(domesticResources);
        }
        return domesticResources;
    }

    public int getFossilBuildingsByType(FossilBuildingType type) {
        int result = 0;
        List<AnnexedCountry> annexedCountries =
                AnnexationController.getInstance().getAnnexedByCountryId(id);
        // Works like getDomesticBuildingsByType but reads fossil buildings from annexed countries
        // and from the fossil table.
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            Integer i2;
            if ((i2 = annexedCountries.get(i)
                    .getFossilBuildings()
                    .get(type)) != null) {
                result += i2;
            }
        }
        return result + CountryConstants.fossilBuildings[id][type.ordinal()];
    }

    @Override
    public FossilResources getFossilResources() {
        // Same lazy create, zero and save pattern as the domestic resources.
        if (fossilResources == null) {
            fossilResources = new FossilResources();
            fossilResources.dropResources();
            fossilResources.setCountryId(id);
            new FossilResourcesRepository()
                    .save(fossilResources);
        }
        return fossilResources;
    }

    @Override
    public int getId() {
        return id;
    }

    public IdeologyType getIdeologyType() {
        return ideologyType;
    }

    public String getLastRewardGemsDate() {
        return lastRewardGemsDate;
    }

    public String getLastUpdateDateArmy() {
        return lastUpdateDateArmy;
    }

    public String getLastUpdateDateResources() {
        return lastUpdateDateResources;
    }

    @Override
    public MainResources getMainResources() {
        // Defaults come from the static tables: budget growth from incomes[id] and population from
        // populations[id], converted through its text form to a BigInteger. Budget and gold-mine
        // income start at 0, rating at 1.0, and the record is saved at once.
        if (mainResources == null) {
            mainResources = new MainResources();
            mainResources.setCountryId(id);
            mainResources.setBudget(0.0, false);
            mainResources.setBudgetGrowth((double) CountryConstants.incomes[id]);
            mainResources.setBudgetGoldMine(0.0);
            mainResources.setPopulation(
                    new BigInteger(String.valueOf(CountryConstants.populations[id]))
            );
            mainResources.setRating(1.0);
            new MainResourcesRepository().save(mainResources);
        }
        return mainResources;
    }

    public BigInteger getMilitaryPotential() {
        CountryPotentialCalculator calculator = new CountryPotentialCalculator();
        // Uses only the current army units, with no building list.
        return calculator.getMilitaryPotential(armyUnits, id, false, null, true);
    }

    @Override
    public MilitaryResources getMilitaryResources() {
        // Same lazy create, zero and save pattern as the other resource types.
        if (militaryResources == null) {
            militaryResources = new MilitaryResources();
            militaryResources.dropResources();
            militaryResources.setCountryId(id);
            new MilitaryResourcesRepository()
                    .save(militaryResources);
        }
        return militaryResources;
    }

    public BigInteger getMilitaryTotalPotential() {
        CountryPotentialCalculator calculator = new CountryPotentialCalculator();
        // Builds six building entries from columns 0 to 5 of this country's militaryBuildings row,
        // in the order stable, barracks, shipyard, forge, workshop, aerodrome.
        List<ArmyBuilding> armyBuildingList = new ArrayList<>();
        armyBuildingList.add(new ArmyBuilding(id, ArmyBuildType.STABLE, CountryConstants.militaryBuildings[id][0]));
        armyBuildingList.add(new ArmyBuilding(id, ArmyBuildType.BARRACKS, CountryConstants.militaryBuildings[id][1]));
        armyBuildingList.add(new ArmyBuilding(id, ArmyBuildType.SHIPYARD, CountryConstants.militaryBuildings[id][2]));
        armyBuildingList.add(new ArmyBuilding(id, ArmyBuildType.FORGE, CountryConstants.militaryBuildings[id][3]));
        armyBuildingList.add(new ArmyBuilding(id, ArmyBuildType.WORKSHOP, CountryConstants.militaryBuildings[id][4]));
        armyBuildingList.add(new ArmyBuilding(id, ArmyBuildType.AERODROME, CountryConstants.militaryBuildings[id][5]));
        return calculator.getMilitaryTotalPotential(armyUnits, armyBuildingList, id, false);
    }

    /**
     * Evaluates the given units instead of the country's own. Its building list takes only columns
     * 0 to 4, so no aerodrome entry is included.
     */
    public BigInteger getMilitaryTotalPotential(List<ArmyUnit> newArmys) {
        CountryPotentialCalculator calculator = new CountryPotentialCalculator();
        List<ArmyBuilding> armyBuildingList = new ArrayList<>();
        armyBuildingList.add(new ArmyBuilding(id, ArmyBuildType.STABLE, CountryConstants.militaryBuildings[id][0]));
        armyBuildingList.add(new ArmyBuilding(id, ArmyBuildType.BARRACKS, CountryConstants.militaryBuildings[id][1]));
        armyBuildingList.add(new ArmyBuilding(id, ArmyBuildType.SHIPYARD, CountryConstants.militaryBuildings[id][2]));
        armyBuildingList.add(new ArmyBuilding(id, ArmyBuildType.FORGE, CountryConstants.militaryBuildings[id][3]));
        armyBuildingList.add(new ArmyBuilding(id, ArmyBuildType.WORKSHOP, CountryConstants.militaryBuildings[id][4]));
        return calculator.getMilitaryTotalPotential(newArmys, armyBuildingList, id, false);
    }

    public String getName() {
        return name;
    }

    @Override
    public String getNameTrans() {
        return nameTrans;
    }

    public int getPopulationGrowth() {
        return populationGrowth;
    }

    public double getRelationship() {
        return relationship;
    }

    public int getRelationshipCooldown() {
        return relationshipCooldown;
    }

    public ReligionType getReligion() {
        return religion;
    }

    public int getRobberiesPerYear() {
        return robberiesPerYear;
    }

    public double getRoundedRelationship() {
        // Floors rather than rounds, so 49.9 gives 49.0.
        return Math.floor(relationship);
    }

    public int getSendAttackPerYear() {
        return sendAttackPerYear;
    }

    public int getSurrenderDemandsAmount() {
        return surrenderDemandsAmount;
    }

    public TradesRatesOld getTradeRates() {
        return tradeRates;
    }

    public TradeRates getTradeRatesNew() {
        return tradeRatesNew;
    }

    public int getTravellingDays() {
        return travellingDays;
    }

    public String getUpdateRelationshipString() {
        // %f with Locale.US writes six decimals with a dot separator, so 55.5 becomes 55.500000.
        return String.format(
                Locale.US,
                "UPDATE COUNTRY SET "
                        + " RELATIONSHIP = %f WHERE ID = %d",
                 relationship,
                getId()
        );
    }

    @Override
    public String getUpdateString() {
        // Area goes in through String.valueOf with %s, and sea access is written as 1 or 0.
        // Religion and ideology use their string form, and the three date strings are quoted.
        return String.format(
                Locale.US,
                "UPDATE COUNTRY SET "
                        + " RELIGION = '%s', IDEOLOGY = '%s', AREA = %s, TRAVELLING_DAYS = %d,"
                        + " POPULATION_GROWTH = %d, VOTES = %d, RELATIONSHIP = %f, SEA_ACCESS = %d,"
                        + " LAST_UPDATE_DATE_RESOURCES = '%s', LAST_UPDATE_DATE_ARMY = '%s', LAST_REWARD_GEMS_DATE = '%s',"
                        + " RELATIONSHIP_COOLDOWN = %d, SURRENDER_DEMANDS = %d, ROBBERIES = %d, UPHOLD_AMOUNT = %d,"
                        + " SEND_ATTACK = %d WHERE ID = %d",
                religion, ideologyType, String.valueOf(area), travellingDays,
                populationGrowth, votes, relationship, seaAccess ? 1 : 0,
                lastUpdateDateResources, lastUpdateDateArmy, lastRewardGemsDate,
                relationshipCooldown, surrenderDemandsAmount, robberiesPerYear, upholdSovereigntyAmount,
                sendAttackPerYear, getId()
        );
    }

    public int getUpholdSovereigntyAmount() {
        return upholdSovereigntyAmount;
    }

    public boolean isUpateLastDateArmy() {
        return isUpateLastDateArmy;
    }

    @Override
    public void setDomesticResources(DomesticResources domesticResources) {
        this.domesticResources = domesticResources;
    }

    @Override
    public void setFossilResources(FossilResources fossilResources) {
        this.fossilResources = fossilResources;
    }

    public void setIdeologyType(IdeologyType ideologyType) {
        this.ideologyType = ideologyType;
    }

    public void setLastRewardGemsDate(String lastRewardGemsDate) {
        this.lastRewardGemsDate = lastRewardGemsDate;
    }

    public void setLastUpdateDateArmy(String lastUpdateDateArmy) {
        this.lastUpdateDateArmy = lastUpdateDateArmy;
    }

    public void setLastUpdateDateResources(String lastUpdateDateResources) {
        this.lastUpdateDateResources = lastUpdateDateResources;
    }

    @Override
    public void setMainResources(MainResources mainResources) {
        this.mainResources = mainResources;
    }

    @Override
    public void setMilitaryResources(MilitaryResources militaryResources) {
        this.militaryResources = militaryResources;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPopulationGrowth(int populationGrowth) {
        this.populationGrowth = populationGrowth;
    }

    public void setRelationship(double importedRelationship) {
        // The single-argument form always sends the general relations update at the end.
        setRelationship(importedRelationship, true);
    }

    public void setRelationship(double relationship, boolean sendUpdates) {
        // Compares rounded old and new values before the assignment. A change from 50.2 to 50.4
        // rounds to 50 both times, so the band-based notifications below are skipped.
        boolean relationshipCanBeUpdated = Math.round(this.relationship) != Math.round(relationship);

        // Clamping happens before the threshold checks: above 100 becomes 100. With an embassy
        // (flag 1), the floor is the research minimum instead of 0. Without one, negative values
        // become 0.
        if (relationship > 100) {
            this.relationship = 100.0;
        } else if (DiplomacyController.getInstance().getDiplomacyAsset(id).getHasEmbassy() == 1) {
            if (relationship < BigResearchController.getInstance().getMinRelative()) {
                this.relationship = BigResearchController.getInstance().getMinRelative();
            } else {
                this.relationship = relationship;
            }
        } else if (relationship < 0.0) {
            this.relationship = 0;
        } else {
            this.relationship = relationship;
        }

        // At 19 or below this branch runs even when the rounded value did not change. If
        // embassyDestroy returns true, a cancellation message and a general update follow. The map
        // is always refreshed. For example, 15 refreshes the map, while 8 also sends the
        // low-relations message.
        if (this.relationship <= 19.0) {
            if (DiplomacyController.getInstance().embassyDestroy(id)) {
                GameEngineController.getInstance().getMessagesController()
                        .addMessage(new NonaggressionCancelRelationMessage(this));
                UpdatesListener.update(RelationsUpdated.class);
            }
            updateRelationOnMap();
            if (this.relationship < 10.0) {
                MessagesController.getInstance().sendLowRelationsMessage();
            }
        } else if (relationshipCanBeUpdated && this.relationship < 50.0) {
            DiplomacyController.getInstance().breakDefensiveAlliance(id, true, false);
            updateRelationOnMap();
        } else if (relationshipCanBeUpdated) {
            UpdatesListener.update(RelationsUpdated.class, id, this.relationship);
            if (this.relationship < 70.0) {
                DiplomacyController.getInstance().breakResearchContract(id);
            }
        }

        // Sent after any band-specific update, so the one-argument form can cause two relation
        // updates in one call.
        if (sendUpdates) {
            UpdatesListener.update(RelationsUpdated.class);
        }
    }

    public void setRelationshipCooldown(int relationshipCooldown) {
        this.relationshipCooldown = relationshipCooldown;
    }

    /**
     * Assigns the stored value directly, with no clamping, diplomacy checks or updates; the
     * constructor relies on this when loading.
     */
    public void setRelationshipDB(double relationship) {
        this.relationship = relationship;
    }

    public void setReligion(ReligionType religion) {
        this.religion = religion;
    }

    public void setRobberiesPerYear(int robberiesPerYear) {
        this.robberiesPerYear = robberiesPerYear;
    }

    public void setSendAttackPerYear(int sendAttackPerYear) {
        this.sendAttackPerYear = sendAttackPerYear;
    }

    public void setSurrenderDemandsAmount(int surrenderDemandsAmount) {
        this.surrenderDemandsAmount = surrenderDemandsAmount;
    }

    public void setTradeRatesNew(TradeRates tradeRatesNew) {
        this.tradeRatesNew = tradeRatesNew;
    }

    public void setTravellingDays(int travellingDays) {
        this.travellingDays = travellingDays;
    }

    public void setUpateLastDateArmy(boolean upateLastDateArmy) {
        isUpateLastDateArmy = upateLastDateArmy;
    }

    public void setUpholdSovereigntyAmount(int upholdSovereigntyAmount) {
        this.upholdSovereigntyAmount = upholdSovereigntyAmount;
    }

    /**
     * Looks up the localized name through namesId for this id. The id must be set first, and until
     * this runs getNameTrans returns null.
     */
    public void updateNameTrans() {
        nameTrans = GameEngineController.getString(CountryConstants.namesId[getId()]);
    }

}
