/*
 * Holds a snapshot of a Country's values for reading. The copying constructor reads the country's
 * scalars, date strings and counters once, wraps each of the four resource groups in its own
 * decoder type and turns every ArmyUnit into an ArmyUnitDecoder. tradeRatesNew is stored as the
 * object the Country returns, not wrapped. Only getters are exposed, so after construction the
 * fields are not reassigned from outside, and later changes to the Country's primitive values do
 * not reach this object.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CountryDecoder {

    private int id;
    private String name;
    private ReligionType religion;
    private IdeologyType ideologyType;
    private BigInteger area;
    private int travellingDays;
    private int populationGrowth;
    private int votes;
    private double relationship;
    private boolean seaAccess;
    private MainResourcesDecoder mainResources;
    private MilitaryResourcesDecoder militaryResources;
    private FossilResourcesDecoder fossilResources;
    private DomesticResourcesDecoder domesticResources;
    private TradesRatesOld tradeRates;
    private TradeRates tradeRatesNew;

    /**
     * These dates are kept as strings exactly as the Country returns them; nothing here parses or
     * checks them.
     */
    private String lastUpdateDateResources;
    private String lastUpdateDateArmy;
    private String lastRewardGemsDate;

    /**
     * Counters copied unchanged from the Country.
     */
    private int relationshipCooldown;

    private int surrenderDemandsAmount;
    private int robberiesPerYear;
    private int upholdSovereigntyAmount;
    private int sendAttackPerYear;

    /**
     * Built in the Country's list order by the copying constructor; null when the no-argument
     * constructor is used.
     */
    private List<ArmyUnitDecoder> armyUnits;

    /**
     * Leaves every field at its Java default: numbers zero, booleans false and every reference,
     * armyUnits included, null.
     */
    public CountryDecoder() {
    }

    /**
     * Needs a non-null country whose getArmyUnits returns an iterable, since both are dereferenced
     * directly.
     */
    public CountryDecoder(Country country) {
        this.id = country.getId();
        this.name = country.getName();
        this.religion = country.getReligion();
        this.ideologyType = country.getIdeologyType();
        this.area = country.getArea();
        this.travellingDays = country.getTravellingDays();
        this.populationGrowth = country.getPopulationGrowth();
        this.votes = country.getVotes();
        this.relationship = country.getRelationship();
        this.seaAccess = country.isSeaAccess();

        this.lastUpdateDateResources = country.getLastUpdateDateResources();
        this.lastUpdateDateArmy = country.getLastUpdateDateArmy();
        this.lastRewardGemsDate = country.getLastRewardGemsDate();

        // Each resource group gets a fresh decoder object built from the matching group of the
        // Country.
        this.mainResources = new MainResourcesDecoder(country.getMainResources());
        this.militaryResources = new MilitaryResourcesDecoder(country.getMilitaryResources());
        this.fossilResources = new FossilResourcesDecoder(country.getFossilResources());
        this.domesticResources = new DomesticResourcesDecoder(country.getDomesticResources());
        // Kept as the same object the Country returns, unlike the four resource groups above that
        // are wrapped.
        this.tradeRatesNew = country.getTradeRatesNew();

        this.relationshipCooldown = country.getRelationshipCooldown();
        this.surrenderDemandsAmount = country.getSurrenderDemandsAmount();
        this.robberiesPerYear = country.getRobberiesPerYear();
        this.upholdSovereigntyAmount = country.getUpholdSovereigntyAmount();
        this.sendAttackPerYear = country.getSendAttackPerYear();

        // A new list is built here, so adding or removing entries in it does not alter the list
        // held by the Country.
        this.armyUnits = new ArrayList<>();
        for (ArmyUnit armyUnit : country.getArmyUnits()) {
            this.armyUnits.add(new ArmyUnitDecoder(armyUnit));
        }
    }

    public BigInteger getArea() {
        return area;
    }

    /**
     * Returns the internal list itself, so a caller that adds or removes entries changes this
     * snapshot.
     */
    public List<ArmyUnitDecoder> getArmyUnits() {
        return armyUnits;
    }

    public DomesticResourcesDecoder getDomesticResources() {
        return domesticResources;
    }

    public FossilResourcesDecoder getFossilResources() {
        return fossilResources;
    }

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

    public MainResourcesDecoder getMainResources() {
        return mainResources;
    }

    public MilitaryResourcesDecoder getMilitaryResources() {
        return militaryResources;
    }

    public String getName() {
        return name;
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

    public int getUpholdSovereigntyAmount() {
        return upholdSovereigntyAmount;
    }

    public int getVotes() {
        return votes;
    }

    public boolean isSeaAccess() {
        return seaAccess;
    }
}
