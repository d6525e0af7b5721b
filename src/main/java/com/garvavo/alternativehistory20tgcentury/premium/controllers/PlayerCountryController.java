/*
 * Holds checks and daily upkeep for the player's country, working on shared singletons.
 * checkSeaAccess decides whether the player still reaches the sea through the home country,
 * annexed countries or colonies. When none does, it splits warships and siege weapons off
 * defensive invasions into separate records and removes invasions left empty. dayChangedEvent
 * applies the daily budget growth and counts down the meetings cooldown. The remaining checks read
 * PlayerCountry directly and report whether the player has any usable army units, or any resource
 * stock of at least one unit.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.ColonyConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyWarType;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayerCountryController implements GameControllerObserver {

    private static PlayerCountryController ourInstance;

    public static PlayerCountryController getInstance() {
        if (ourInstance == null) {
            ourInstance = new PlayerCountryController();
        }
        return ourInstance;
    }

    /**
     * oldCountryID and oldColonyID are skipped in the annexation and colony scans, so the answer
     * leaves that country or colony out. Returns true as soon as the home country, another annexed
     * country or another colony has a sea flag of 1.
     */
    public boolean checkSeaAccess(int oldCountryID, int oldColonyID) {
        boolean newSeaAccess = CountryConstants.sea[PlayerCountry.getInstance().getId()] == 1;
        if (!newSeaAccess) {
            List<AnnexedCountry> annexedCountries = GameEngineController.getInstance()
                    .getAnnexationController()
                    .getAnnexedByCountryId(PlayerCountry.getInstance().getId());
            for (AnnexedCountry annexedCountry : annexedCountries) {
                if (annexedCountry.getCountryId() != oldCountryID) {
                    if (CountryConstants.sea[annexedCountry.getCountryId()] == 1) {
                        return true;
                    }
                }
            }
            List<Colony> colonies = ColoniesController.getInstance()
                    .getColoniesByColonizerId(PlayerCountry.getInstance().getId());
            for (Colony colony : colonies) {
                if (colony.getId() != oldColonyID) {
                    if (ColonyConstants.sea[colony.getId()] == 1) {
                        return true;
                    }
                }
            }
        }

        // Reached with newSeaAccess false only when no annexed country or colony gave sea access;
        // the method then reshapes the invasions and returns false.
        if (!newSeaAccess) {
            // Iterates a copy because the loop adds mirror invasions to InvasionController's list
            // and removes empty ones from it.
            List<Invasion> invasions = new ArrayList<>(InvasionController.getInstance().getInvasions());
            for (Invasion invasion : invasions) {
                if (invasion.getWarships().compareTo(BigInteger.ZERO) > 0 || invasion.getSiegeWeapon().compareTo(BigInteger.ZERO) > 0) {
                    if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) {
                        // The mirror takes over all warships and siege weapons and gets no land
                        // units, while the original keeps zero of each. Its days count the time
                        // already elapsed: total 10 with 4 left gives a mirror with 6 days left
                        // out of 6.
                        Invasion mirror = new Invasion();
                        mirror.setTargetCountryId(invasion.getInvaderCountryId());
                        mirror.setInvaderCountryId(invasion.getInvaderCountryId());
                        mirror.setDaysLeft(invasion.getTotalDays() - invasion.getDaysLeft());
                        mirror.setTotalDays(invasion.getTotalDays() - invasion.getDaysLeft());
                        mirror.setIsAttack(0);
                        mirror.setQueried(false);
                        mirror.setParleyWar(ParleyWarType.NOTHING);
                        mirror.setSwordsmen(BigInteger.ZERO);
                        mirror.setSpearmen(BigInteger.ZERO);
                        mirror.setArchers(BigInteger.ZERO);
                        mirror.setHorsemen(BigInteger.ZERO);
                        mirror.setWarships(invasion.getWarships());
                        invasion.setWarships(BigInteger.ZERO);
                        mirror.setSiegeWeapon(invasion.getSiegeWeapon());
                        invasion.setSiegeWeapon(BigInteger.ZERO);
                        mirror.setInvasionId(InvasionController.getInstance().generateUniqueId());
                        InvasionController.getInstance().repository.save(mirror);
                        InvasionController.getInstance().invasions.add(mirror);
                        // The original is saved with its warships and siege weapons zeroed, after
                        // the mirror has been saved.
                        new InvasionRepository().update(invasion);
                    }
                }
                // Any invasion whose count is now zero or less, including one just emptied above,
                // is removed from the count map, the hash set, storage, the list and the map's
                // movements.
                if (invasion.getCount().compareTo(BigInteger.ZERO) <= 0) {
                    InvasionController.getInstance().getInvasionCount().remove(String.valueOf(invasion.getInvasionId()));
                    InvasionController.getInstance().updateHashSet();
                    InvasionController.getInstance().repository.deleteInTransaction(invasion);
                    InvasionController.getInstance().invasions.remove(invasion);
                    MapController.getInstance().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
                    // Target ids above 1000 also get the bandit cleanup from InvasionController.
                    if (invasion.getTargetCountryId() > 1000) {
                        InvasionController.getInstance().deleteDefeatedBandits(invasion);
                    }
                }
            }
        }

        return newSeaAccess;
    }

    @Override
    public synchronized void dayChangedEvent(Date todayDate) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Adds budgetGrowth to budget once per day, computed in double precision.
        playerCountry.getMainResources().setBudget(Double.valueOf(playerCountry.getMainResources().getBudget().doubleValue()
                        + playerCountry.getMainResources().getBudgetGrowth().doubleValue()),
                false);
        // Only a nonzero cooldown is decremented, so it stops at zero.
        if (playerCountry.getMeetingsCooldown() != 0) {
            playerCountry.setMeetingsCooldown(playerCountry.getMeetingsCooldown() - 1);
        }
    }

    /**
     * true checks every ArmyUnitType, false only the types returned by ArmyUnitType.land().
     */
    public boolean isNoArmyAvailable(boolean withPersonnelPresent) {
        if (withPersonnelPresent) {
            return isNoArmyAvailable(ArmyUnitType.values());
        } else {
            return isNoArmyAvailable(ArmyUnitType.land());
        }
    }

    public boolean isNoArmyAvailable(ArmyUnitType[] unitTypes) {
        // Returns false at the first checked type with a positive count from
        // getArmyByTypeWithoutInv. Returns true when no type has any units, including for an empty
        // array.
        for (int i = unitTypes.length - 1; i >= 0; i--) {
            // Once openTanksTime is true SPEARMAN is ignored, and once openBombersTime is true
            // HORSEMAN is ignored, so those counts cannot make an army available.
            if (CalendarController.getInstance().openTanksTime() && unitTypes[i].equals(ArmyUnitType.SPEARMAN)) {
                continue;
            }
            if (CalendarController.getInstance().openBombersTime() && unitTypes[i].equals(ArmyUnitType.HORSEMAN)) {
                continue;
            }
            if (PlayerCountry.getInstance().getArmyByTypeWithoutInv(unitTypes[i]).compareTo(BigDecimal.ZERO) > 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isNoDomesticResources() {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Any domestic resource amount of 1 or more means resources exist; an amount such as 0.9
        // counts as none.
        for (DomesticBuildingType domestic : DomesticBuildingType.values()) {
            if (playerCountry.getDomesticResources()
                    .getAmountByType(domestic)
                    .compareTo(BigDecimal.ONE) >= 0) {
                return false;
            }
        }
        return true;
    }
    public boolean isNoFossilResources() {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Only the types from getResButGold are checked, with the same threshold of 1.
        for (FossilBuildingType fossil : FossilBuildingType.getResButGold()) {
            if (playerCountry.getFossilResources()
                    .getAmountByType(fossil)
                    .compareTo(BigDecimal.ONE) >= 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isNoResources(boolean checkMunition, boolean isAlly) {
        // Fossil resources are checked first, then domestic ones; either kind being present ends
        // the check with false.
        if (!isNoFossilResources()) {
            return false;
        }
        if (!isNoDomesticResources()) {
            return false;
        }
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // && binds tighter than ||, so munitions are checked when checkMunition is true, or when
        // isAlly is true and munition trade is not under embargo; otherwise munitions are ignored.
        if (checkMunition || isAlly && !GameEngineController.getInstance()
                .getMeetingsController().getEmbargoMunitionTrade()) {
            for (MilitaryBuildingType munition : MilitaryBuildingType.values()) {
                if (playerCountry.getMilitaryResources()
                        .getAmountByType(munition)
                        .compareTo(BigDecimal.ONE) >= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clearing the instance makes the next getInstance call build a fresh controller.
     */
    public void reset() {
        ourInstance = null;
    }
}
