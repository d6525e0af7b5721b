package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.google.gson.Gson;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.NewspaperNewsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyWarType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarAlreadyAnnexedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.NewspaperNews;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DiplomacyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DivisionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class InvasionController implements GameControllerObserver {

    public List<Invasion> invasions;
    public InvasionRepository repository;
    private boolean isFirstLossWar;
    private WarEndDialogItem currentWarEnd;
    private HashSet<String> invasionCount;

    /**
     * Called once the 3D battle scene ends. A null invasion is ignored, so nothing is disabled or
     * removed for it.
     */
    public void resolvePlayersBattleAfter3DMap(Invasion invasion,
                                               List<ArmyUnit> attackerArmy,
                                               List<ArmyUnit> defenceArmy,
                                               List<ArmyUnit> reserveArmy) {
        if (invasion != null) {
            // The map movement is removed and clicks are disabled before the battle is resolved,
            // so the finished march can't be clicked again while the result is applied.
            GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(),
                    invasion.getMilitaryAction());

            KievanLog.main("InvasionController -> resolving Players 3d attack, id = " + invasion.getInvasionId());

            GameEngineController.disableClicks();

            resolvePlayersBattle(invasion, attackerArmy, defenceArmy, reserveArmy);
        }
    }

    /**
     * Decides whether invasionCountryId recalls its own outgoing invasions to defend against
     * attackedInvasion. It recalls them only when its home army plus those invasions outweighs the
     * attacker's whole military potential.
     */
    public void returnArmyForDefence(int defenderCountryId, int invasionCountryId, Invasion attackedInvasion) {
        int playerCountryId = PlayerCountry.getInstance().getId();
        BigInteger battalionsForReturn = BigInteger.ZERO;
        int attackedDays = attackedInvasion.getTotalDays();
        List<Invasion> invasions = getInvasionsByCountry(invasionCountryId);
        List<Invasion> forReturn = new ArrayList<>();

        for (Invasion invasion : invasions) {
            // Days already marched. With totalDays 10 and daysLeft 4 this is 6.
            int invDays = invasion.getTotalDays() - invasion.getDaysLeft();
            // Only invasions that have marched no longer than the attacker's full journey are
            // counted, so they can get home before the attacker arrives.
            if (attackedDays - invDays >= 0) {
                forReturn.add(invasion);
                battalionsForReturn = battalionsForReturn.add(getMilitaryPotentialInvasion(invasion, invasionCountryId));
            }
        }
        if (forReturn.size() > 0) {
            BigInteger defencePower = BigInteger.ZERO;
            List<ArmyUnit> defenceArmy = getDefendingArmyForCountry(invasionCountryId);
            for (ArmyUnit unit : defenceArmy) {
                // Each unit's power is its amount times its strength with level, truncated to int
                // before it is summed.
                defencePower = defencePower.add(BigInteger.valueOf((int) (Double.parseDouble(unit.getAmount()) * unit.getStrengthWithLevel())));
            }

            BigInteger power = defencePower.add(battalionsForReturn);
            // The player's potential comes from PlayerCountry. Any other defender's comes from its
            // Country record.
            BigInteger playerForce = defenderCountryId == playerCountryId ?
                    PlayerCountry.getInstance().getMilitaryPotential(null) : CountriesController.getInstance()
                    .getCountryById(defenderCountryId).getMilitaryPotential();

            if (power.compareTo(playerForce) > 0) {
                // Invasions aimed at the player, or already arrived (daysLeft 0), still count
                // toward the power above but are never turned back.
                for (Invasion invasion : forReturn) {
                    if (invasion.getTargetCountryId() == playerCountryId || invasion.getDaysLeft() == 0) {
                        continue;
                    }
                    // The return trip lasts as long as the march so far. With total 10 and 4 days
                    // left, totalDays and daysLeft both become 6, and isAttack 0 marks the army as
                    // going home.
                    invasion.setTotalDays(invasion.getTotalDays() - invasion.getDaysLeft());
                    invasion.setDaysLeft(invasion.getTotalDays());
                    invasion.setIsAttack(0);
                    new InvasionRepository().update(invasion);
                }
            }
        }
    }

    /**
     * Turns back an attacking invasion whose target has already been annexed. Invasions aimed at
     * the player are left alone.
     */
    public void returnInvasion(Invasion invasion) {
        if (invasion.getIsAttack() == 1 && invasion.getTargetCountryId() != PlayerCountry.getInstance().getId()) {

            if (AnnexationController.getInstance().getAnnexedCountryById(invasion.getTargetCountryId()) != null) {

                if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                    // Only the player's own invasions get a message and a map update. For other
                    // countries only the stored state changes.
                    GameEngineController.getInstance().getMessagesController()
                            .addMessage(new WarAlreadyAnnexedMessage(invasion.getTargetCountryId(),
                                    getTargetCountryName(invasion.getTargetCountryId())));
                    GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(),
                            invasion.getMilitaryAction());
                }

                // The old movement was deleted first. After cancelInvasion the invasion is saved
                // and re-added as a new movement, so the map shows the return march.
                cancelInvasion(invasion);
                new InvasionRepository().update(invasion);
                // The id is dropped from the tracked set so this invasion is no longer counted.
                invasionCount.remove(String.valueOf(invasion.getInvasionId()));

                if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                    GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(invasion));
                }
            }
        }
    }

    /**
     * Same as returnInvasion but for bandit targets. It runs without the annexation check and
     * deletes the movement for any invader, not only the player.
     */
    public void returnInvasionOnBandits(Invasion invasion) {
        if (invasion.getIsAttack() == 1) {

            GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(),
                    invasion.getMilitaryAction());

            cancelInvasion(invasion);
            new InvasionRepository().update(invasion);

            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(invasion));
            }
        }
    }

    /**
     * Marks as seen only the invasions whose parley state is still HAVE_CHANCE.
     */
    public void seeInvasionAttackPlayer() {
        for (Invasion invasion : invasions) {
            if (!invasion.isSeeInvasion() && invasion.getParleyWar() == ParleyWarType.HAVE_CHANCE) {
                invasion.setSeeInvasion(true);
            }
        }
    }

    public void seeInvasionDefencePlayer() {
        for (Invasion invasion : getInvasionDefencePlayer()) {
            if (!invasion.isSeeInvasion()) {
                invasion.setSeeInvasion(true);
            }
        }
    }

    /**
     * The flag is written to shared preferences and the field only while isFirstLossWar() reports
     * false. Once it is set, later calls change nothing.
     */
    public void setFirstLossWar(boolean isFirstLossWar) {
        if (!isFirstLossWar()) {
            GameEngineController.getShared().edit().putBoolean("FirstLossWar", isFirstLossWar).apply();
            this.isFirstLossWar = isFirstLossWar;
        }
    }

    /**
     * Applies a parley result to every related invasion. For DEFENCE that means every invasion by
     * the same invader. For INVASION it means every invasion against the same target.
     */
    public void setResultParley(Invasion invasion, ParleyWarType result) {
        MilitaryActionType actionType = invasion.getMilitaryAction();
        for (Invasion inv : invasions) {
            if (actionType == MilitaryActionType.DEFENCE && invasion.getInvaderCountryId() == inv.getInvaderCountryId() ||
                    actionType == MilitaryActionType.INVASION && invasion.getTargetCountryId() == inv.getTargetCountryId()) {
                inv.setParleyWar(result);
                // A successful parley cancels only invasions that are still attacking. Allied
                // armies are rechecked right after each cancel.
                if (result == ParleyWarType.SUCCESS && inv.getIsAttack() == 1) {
                    cancelInvasion(inv);
                    AlliedArmyController.getInstance().checkInvasionsAndReturnAllies();

                    for (Division division : SpiesController.getInstance().getSpyDivisions()) {
                        // Spy divisions are matched against the id of the invasion passed in, not
                        // the loop's invasion. Matching spies are deactivated and sent back.
                        if (invasion.getInvasionId() == division.getTargetInvasionId()) {
                            division.setIsActive(0);
                            division.setDaysLeft(division.getTotalDays() - division.getDaysLeft());
                            new DivisionRepository().update(division);
                        }
                    }
                }
                // Every matching invasion is saved, even when nothing but its parley state
                // changed.
                new InvasionRepository().update(inv);
            }
        }

        if (actionType == MilitaryActionType.INVASION) {
            DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(invasion.getTargetCountryId());
            if (result == ParleyWarType.SUCCESS) {
                EventController.getInstance().getEvents()
                        .setParleySuccess(EventController.getInstance().getEvents().getParleySuccess() + 1);
                assets.setAngryCountry(false);
            } else {
                assets.setAngryCountry(true);
            }
            // For an invasion the target's diplomacy records the outcome: success calms the
            // country and fails anger it. A new parley is blocked until 360 days after the current
            // date.
            assets.setEndDayParley(CalendarController.getInstance().getAfterCurrentTime(360));
            new DiplomacyRepository().update(assets);
        }

        MissionsController.getInstance().updateChallengeAvailability(MissionType.DEFEND_COUNTRY.toString());

        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    public void setWarEnd(WarEndDialogItem event) {
        if (event != null) {
            currentWarEnd = event;
        }
    }

    /**
     * Removes all siege weapons and warships from the invasion and deducts them from the player's
     * army.
     */
    public void setZeroWarship(Invasion invasion) {
        // The amounts are copied before the fields are zeroed, because the deduction below needs
        // the old values.
        BigDecimal bombers = new BigDecimal(invasion.getSiegeWeapon());
        BigDecimal warships = new BigDecimal(invasion.getWarships());
        invasion.setSiegeWeapon(BigInteger.ZERO);
        invasion.setWarships(BigInteger.ZERO);

        // If no troops remain, the invasion is deleted from the database, the list and the map.
        // Otherwise it is queued for a database update.
        if (invasion.getCount().compareTo(BigInteger.ZERO) <= 0) {
            repository.deleteInTransaction(invasion);
            invasions.remove(invasion);
            MapController.getInstance().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
        } else {
            GameEngineController.addUpdateToDB(invasion);
        }

        PlayerCountry.getInstance().decArmyUnitByType(ArmyUnitType.SIEGE_WEAPON, bombers);
        PlayerCountry.getInstance().decArmyUnitByType(ArmyUnitType.WARSHIP, warships);
    }

    public void startBattleOnPlayer(int invasionId) {
        // Without GL 3.0 there is no 3D scene, so the calendar is paused here before the battle is
        // resolved directly.
        if (!GameEngineController.isGL30) {
            CalendarController.getInstance().workUpdateDay = false;
            CalendarController.getInstance().stopGame();
        }

        Invasion invasion = getInvasionById(invasionId);
        // The player's own invasion is resolved as the player's attack. Any other invasion
        // reaching here is an attack on the player, fought with the player's defending army.
        if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            resolvePlayersBattle(invasion, null, null, null);
        } else {
            resolveOnPlayerBattle(invasion, false, null, getDefendingArmyForPlayerCountry(), null, null);
        }
    }

    public void startInvasion(Invasion invasion) {
        // The id is assigned before saving so the stored row, the list entry and the map movement
        // share it.
        invasion.setInvasionId(generateUniqueId());
        repository.save(invasion);
        invasions.add(invasion);
        KievanLog.main("InvasionController -> startInvasion, id " + invasion.getInvasionId()
                + ", from " + invasion.getInvaderCountryId()
                +", to " + invasion.getTargetCountryId()
                +", daysLeft " + invasion.getDaysLeft());
        KievanLog.main("... archers=" + invasion.getArchers()
                + ", swordsman=" + invasion.getSwordsmen()
                + ", spearman=" + invasion.getSpearmen());
        KievanLog.main("... horseman=" + invasion.getHorsemen()
                + ", siege=" + invasion.getSiegeWeapon()
                + ", ships=" + invasion.getWarships());

        int targetId = invasion.getTargetCountryId();

        // Bandit targets get no war-start news.
        if (BanditsController.getInstance().getBanditsById(targetId) == null) {
            NewspaperController newspaperController = GameEngineController.getInstance().getNewspaperController();
            newspaperController.addNewspaperNews(new NewspaperNews(
                    newspaperController.generateNewNewsId(),
                    0, 0, NewspaperNewsType.MILITARY_WAR_START, 0, invasion.getInvaderCountryId(),
                    invasion.getTargetCountryId(), null, null, null, "", 0, null, null
            ));
        }

        CountriesController countriesController = GameEngineController.getInstance().getCountriesController();

        if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()
                || invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {

            // An invasion aimed at the player that isn't attacking gets no map movement.
            if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId() && invasion.getIsAttack() == 0) {
                return;
            }
            // The invader's country record is checked before a movement is added for an attack on
            // the player.
            if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId() &&
                    countriesController.getCountryById(invasion.getInvaderCountryId()) == null) {
                return;
            }
            MilitaryAction military = createMilitaryAction(invasion);
            GameEngineController.getInstance().getMapController().addMovement(military);

            // Caravans are removed for the other side of the war, whichever side the player is on.
            int notificationCountryId = invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId() ?
                    invasion.getTargetCountryId() : invasion.getInvaderCountryId();
            CaravanController.getInstance().deleteCaravanFromAttackCountry(notificationCountryId);
        }
    }

    public void updateCountryArmy(Country country) {
        List<ArmyUnit> soldiers = getDefendingArmyForCountry(country.getId());

        for (ArmyUnit unit : soldiers) {
            BigDecimal amount = new BigDecimal(unit.getAmount());

            if (amount.compareTo(BigDecimal.ONE) >= 0
                    && !unit.getType().equals(ArmyUnitType.SIEGE_WEAPON)
                    && !unit.getType().equals(ArmyUnitType.WARSHIP)
                    && !PlayerCountry.getInstance().isSeaAccess()
                    || country.getId() != PlayerCountry.getInstance().getId()
                    && amount.compareTo(BigDecimal.ONE) >= 0) {
                break;
            }
        }
        // setMinArmy is always called, whatever the loop above finds.
        CountriesController.getInstance().setMinArmy(country, true);
    }

    public void updateHashSet() {
        // The set is saved as JSON under "InvasionHashSetArray" in shared preferences.
        String jsonInvasionCount = new Gson().toJson(invasionCount);
        GameEngineController.getShared().edit().putString("InvasionHashSetArray", jsonInvasionCount).apply();
    }

    /**
     * Pairs a country with an int weight.
     */
    private class CountryWithWeight {
        Country country;
        int weight;

        private CountryWithWeight(Country country, int weight) {
            this.country = country;
            this.weight = weight;
        }
    }

    /**
     * Holds the player's power and one country's power. Note the constructor takes the player
     * first.
     */
    public class PowerTwoCountry {
        private final BigDecimal countryPower;
        private final BigDecimal playerPower;

        PowerTwoCountry(BigDecimal player, BigDecimal country) {
            this.playerPower = player;
            this.countryPower = country;
        }
    }
}
