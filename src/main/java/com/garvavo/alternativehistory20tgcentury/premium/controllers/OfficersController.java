/*
 * Holds the player's officers as a lazily created singleton, loaded from OfficersRepository or,
 * when nothing is stored, seeded with one officer of each of six types and saved. Each coefficient
 * getter looks up the officer of one type and passes its rank to OfficersFactory. Rank changes go
 * through setOfficerRank, which saves the officer, rechecks army missions and, for the tribute
 * officer, refreshes budget growth. The maintain-cost methods adjust the player's budgetMinus and
 * save it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.OfficersFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Officer;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.OfficersRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OfficersController {

    private static OfficersController ourInstance;
    private ArrayList<Officer> officerList;

    private OfficersController() {
        OfficersRepository repository = new OfficersRepository();
        officerList = repository.loadAll();
        // Seeding happens only when loadAll returns null. An empty stored list is kept as it is.
        if (officerList == null) {
            officerList = new ArrayList<>();
            repository = new OfficersRepository();

            Officer o1 = new Officer(OfficerType.NAVY_OFFICER);
            repository.save(o1);
            officerList.add(o1);
            Officer o2 = new Officer(OfficerType.MILITARY_OFFICER);
            repository.save(o2);
            officerList.add(o2);
            Officer o3 = new Officer(OfficerType.GENERAL_OFFICER);
            repository.save(o3);
            officerList.add(o3);
            Officer o4 = new Officer(OfficerType.TRIBUTE_OFFICER);
            repository.save(o4);
            officerList.add(o4);
            Officer o5 = new Officer(OfficerType.TRADE_OFFICER);
            repository.save(o5);
            officerList.add(o5);
            Officer o6 = new Officer(OfficerType.BUILDING_OFFICER);
            repository.save(o6);
            officerList.add(o6);
        }
    }

    public static OfficersController getInstance() {
        if (ourInstance == null) {
            ourInstance = new OfficersController();
        }
        return ourInstance;
    }

    /**
     * Lowers budgetMinus by the maintain cost for this type and rank, then saves MainResources.
     * removeOfficerMaintainCost adds the same amount back, so calling both with the same type and
     * rank cancels out.
     */
    public void addOfficerMaintainCost(OfficerType officerType, int rank) {
        MainResources mainResources = PlayerCountry.getInstance().getMainResources();
        mainResources.setBudgetMinus(mainResources.getBudgetMinus() - OfficersFactory.getOfficerMaintainCost(officerType, rank));
        MainResourcesRepository mainResourcesRepository = new MainResourcesRepository();
        mainResourcesRepository.update(mainResources);
    }

    public BigDecimal geTributeIncomeCoeff() {
        return OfficersFactory.geTributeIncomeCoeff(getOfficer(OfficerType.TRIBUTE_OFFICER).getOfficerRank());
    }

    public BigDecimal getArmyAttackDefenseCoeff() {
        return OfficersFactory.getArmyAttackDefenseCoeff(getOfficer(OfficerType.GENERAL_OFFICER).getOfficerRank());
    }

    public BigDecimal getBasePriceBuyCoeff() {
        return OfficersFactory.getBasePriceBuyCoeff(getOfficer(OfficerType.TRADE_OFFICER).getOfficerRank());
    }

    public BigDecimal getBasePriceSellCoeff() {
        return OfficersFactory.getBasePriceSellCoeff(getOfficer(OfficerType.TRADE_OFFICER).getOfficerRank());
    }

    public BigDecimal getBuildSpeedCoeff() {
        return OfficersFactory.getBuildSpeedCoeff(getOfficer(OfficerType.BUILDING_OFFICER).getOfficerRank());
    }

    public BigDecimal getFleetAttackDefenseCoeff() {
        return OfficersFactory.getFleetAttackDefenseCoeff(getOfficer(OfficerType.NAVY_OFFICER).getOfficerRank());
    }

    public BigDecimal getMilitaryAttackDefenseCoeff() {
        return OfficersFactory.getMilitaryAttackDefenseCoeff(getOfficer(OfficerType.MILITARY_OFFICER).getOfficerRank());
    }

    /**
     * Returns the first officer of the type, or a new default Officer that is neither listed nor
     * saved. Because of this, the coefficient getters always have an officer whose rank they can
     * read.
     */
    public Officer getOfficer(OfficerType officerType) {
        for (int i = 0; i < officerList.size(); i++) {
            Officer item = officerList.get(i);
            if (item.getOfficerType() == officerType) {
                return item;
            }
        }
        return new Officer();
    }

    /**
     * Returns the live list, so changes made by callers alter the controller's state.
     */
    public ArrayList<Officer> getOfficers() {
        return officerList;
    }

    public void removeOfficerMaintainCost(OfficerType officerType, int rank) {
        MainResources mainResources = PlayerCountry.getInstance().getMainResources();
        mainResources.setBudgetMinus(mainResources.getBudgetMinus() + OfficersFactory.getOfficerMaintainCost(officerType, rank));
        MainResourcesRepository mainResourcesRepository = new MainResourcesRepository();
        mainResourcesRepository.update(mainResources);
    }

    public void reset() {
        ourInstance = null;
    }

    /**
     * Updates every listed officer of the type, and the mission check runs before the save. Only
     * the tribute officer affects budget growth, so only a tribute officer change triggers the
     * TributeController recompute and the base budget notification.
     */
    public void setOfficerRank(OfficerType officerType, int rank) {
        for (int i = 0; i < officerList.size(); i++) {
            Officer item = officerList.get(i);
            if (item.getOfficerType() == officerType) {
                item.setOfficerRank(rank);
                officerList.set(i, item);
                MissionsController.getInstance().checkArmyMissionForCompletion();
                OfficersRepository repository = new OfficersRepository();
                repository.update(item);

                if (officerType.equals(OfficerType.TRIBUTE_OFFICER)) {
                    TributeController.getInstance().updateBudgetGrowth();
                    UpdatesListener.baseBudgetUpdated();
                }
            }
        }
    }
}
