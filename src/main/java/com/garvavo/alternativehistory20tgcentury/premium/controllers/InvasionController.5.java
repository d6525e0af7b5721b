package com.garvavo.alternativehistory20tgcentury.premium.controllers;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyWarType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Bandits;
import com.garvavo.alternativehistory20tgcentury.premium.models.BaseCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InvasionController implements GameControllerObserver {
    public InvasionRepository repository;
    public List<Invasion> invasions;
    private HashSet<String> invasionCount;
    private WarEndDialogItem currentWarEnd;

    /**
     * Removes the bandits only when their status is 2 or 3 and no remaining invasion still targets
     * them.
     */
    public void deleteDefeatedBandits(Invasion invasion) {
        Bandits bandits = BanditsController.getInstance().getBanditsById(invasion.getTargetCountryId());
        if (bandits == null) {
            return;
        }
        boolean noInvasionsLeft = true;
        for (Invasion otherInvasion : invasions) {
            if (otherInvasion.getTargetCountryId() == bandits.getBanditsId()) {
                noInvasionsLeft = false;
            }
        }
        if ((bandits.getStatus() == 2 || bandits.getStatus() == 3) && noInvasionsLeft) {
            BanditsController.getInstance().deleteBandits(invasion.getTargetCountryId());
        }
    }

    public void endZeroInvasionArmy(Invasion invasion) {
        if (invasion != null) {
            // The map movement is removed before the battle is resolved.
            GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
            KievanLog.main("InvasionController -> resolving Players attack, id = " + invasion.getInvasionId());
            GameEngineController.disableClicks();
            // ids below 1000 are countries, the rest are bandits
            if (invasion.getTargetCountryId() < 1000) {
                // Without GL 3.0 the battle runs through startBattleOnPlayer; otherwise a 3D
                // dialog is shown.
                if (!GameEngineController.isGL30) {
                    startBattleOnPlayer(invasion.getInvasionId());
                } else {
                    call3DDialog(invasion);
                }
            } else {
                resolvePlayerAgainstBanditsBattle(invasion);
            }
            CalendarController.getInstance().updateMovementOnMapDialog();
        }
    }

    public void endZeroReturnArmy(Invasion invasion) {
        if (invasion != null) {
            KievanLog.main("InvasionController -> invasion returned, deleting; id = " + invasion.getInvasionId());
            GameEngineController.getInstance().getSpiesController().deleteSpyOnArmy(invasion.getInvasionId());
            // The invasion is dropped from storage and from the list before deleteDefeatedBandits
            // runs, so that check no longer counts it.
            repository.deleteInTransaction(invasion);
            invasions.remove(invasion);
            GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
            if (invasion.getTargetCountryId() > 1000) {
                deleteDefeatedBandits(invasion);
            }
        }
        // Listeners are notified even when invasion is null.
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * Draws from 1 to 1000 until idNotUnique reports no clash.
     */
    public int generateUniqueId() {
        int id;
        do {
            id = RandomHelper.randomBetween(1, 1000);
        } while (idNotUnique(id));
        return id;
    }

    /**
     * Same draw as generateUniqueId, but checked against war ids.
     */
    public int generateUniqueWarId() {
        int id;
        do {
            id = RandomHelper.randomBetween(1, 1000);
        } while (idWarNotUnique(id));
        return id;
    }


    /**
     * Builds an army from the invader's units and sends it at enemyCountry. Returns false and
     * creates no invasion when every resulting amount is zero.
     */
    public boolean generationRandomArmyAndInvasion(BaseCountry invaderCountry, final BaseCountry enemyCountry, boolean callAllies, double persent, boolean isAttack){
        boolean realArmyUnits;
        CalendarController calendarController = CalendarController.getInstance();
        final Map<ArmyUnitType, String> armyAmounts = ArmyUnitFactory.getArmyHashDefoult();
        // Warships and siege weapons go only when both sides have sea access. Spearmen and
        // horsemen are left out once tanks or bombers are open.
        for(int i = invaderCountry.getArmyUnits().size()-1; i >= 0; i--){
            ArmyUnit armyUnit = (ArmyUnit) invaderCountry.getArmyUnits().get(i);
            if((armyUnit.getType() == ArmyUnitType.WARSHIP || armyUnit.getType() == ArmyUnitType.SIEGE_WEAPON)
                    && (!invaderCountry.isSeaAccess() || !enemyCountry.isSeaAccess())){
                continue;
            }
            if(calendarController.openTanksTime() && (armyUnit.getType() == ArmyUnitType.SPEARMAN)){
                continue;
            }
            if(calendarController.openBombersTime() && (armyUnit.getType() == ArmyUnitType.HORSEMAN)){
                continue;
            }

            BigDecimal armyAmount = new BigDecimal(armyUnit.getAmount());
            if(armyAmount.compareTo(BigDecimal.ZERO) > 0) {
                // A persent of exactly 1 means a random share between 50% and 99% of each unit,
                // not the whole unit. Any other value is an exact fraction rounded down; for
                // example, 1000 units at 0.3 gives 300.
                if (persent == 1){
                    armyAmounts.put(armyUnit.getType(),String.valueOf(RandomHelper.randomBetween(armyAmount.multiply(new BigDecimal(0.5)),armyAmount.multiply(new BigDecimal(0.99))).toBigInteger()));
                }else {
                    armyAmounts.put(armyUnit.getType(), String.valueOf(armyAmount.multiply(new BigDecimal(persent)).setScale(0, RoundingMode.DOWN)));
                }

            }

        }

        // Types the loop skipped keep the value from ArmyUnitFactory.getArmyHashDefoult(), so this
        // check also sees those values.
        realArmyUnits = false;
        for(Map.Entry<ArmyUnitType, String> entry : armyAmounts.entrySet()){
            if(new BigDecimal(entry.getValue()).compareTo(BigDecimal.ZERO) > 0){
                realArmyUnits = true;
                break;
            }
        }

        if(realArmyUnits) {
            int daysLeft = CountriesController.getInstance().getMilitaryTravelingDays(invaderCountry.getId(), enemyCountry.getId());
            Invasion invasion = createInvasion(armyAmounts, invaderCountry.getId(), enemyCountry.getId(), daysLeft, isAttack);
            startInvasion(invasion);

            if (callAllies){
                // The ally news, the map movement and the help query apply only when the target is
                // an ally and callAllies is set.
                if(isAlly(enemyCountry.getId())) {
                    NewsController.getInstance().addNews(GameEngineController.getContext().getString(R.string.dialog_enemies_attack_our_ally), 105);


                        MilitaryAction militaryAction = createMilitaryAction(invasion);
                        GameEngineController.getInstance().getMapController().addMovement(militaryAction);


                    // A help request goes out only if the player still has time and no allied army
                    // is already assigned to that country.
                    if (AlliedArmyController.getInstance().isPlayerHaveEnoughTime(enemyCountry.getId(), invasion.getInvasionId())) {
                        if (AlliedArmyController.getInstance().getAlliedArmyToCountry(enemyCountry.getId(), false) == null) {
                            sendAllyHelpQueryMessage((Country) enemyCountry, invasion.getInvasionId());
                        }
                    }
                }
            }

        }

        return realArmyUnits;
    }

    public List<MilitaryAction> getActions() {
        List<MilitaryAction> actions = new ArrayList<>();
        // Iterates over a snapshot from the end and re-checks membership, so invasions removed
        // meanwhile are skipped. The reverse below restores the original list order.
        List<Invasion> invasionsCopy = new ArrayList<>(invasions);
        int playerId = PlayerCountry.getInstance().getId();
        for (int i = invasionsCopy.size() - 1; i >= 0; i--) {
            Invasion invasion = invasionsCopy.get(i);
            if (invasions.contains(invasion) && invasion.getDaysLeft() >= 0) {
                CountriesController countriesController = GameEngineController.getInstance().getCountriesController();
                // Keeps invasions the player takes part in. Attacks on the player need isAttack
                // set and an invader that resolves through getCountryById.
                if ((invasion.getTargetCountryId() == playerId || invasion.getInvaderCountryId() == playerId)
                        && (invasion.getTargetCountryId() != playerId || invasion.getIsAttack() != 0)
                        && (invasion.getTargetCountryId() != playerId
                        || countriesController.getCountryById(invasion.getInvaderCountryId()) != null)) {
                    actions.add(createMilitaryAction(invasion));
                }
            }
        }
        Collections.reverse(actions);
        return actions;
    }

    public List<MilitaryAction> getBotActions() {
        List<MilitaryAction> actions = new ArrayList<>();
        for (int i = 0; i < invasions.size(); i++) {
            Invasion invasion = invasions.get(i);
            // Lists attacks on the player's allies, leaving out those aimed at the player.
            if (invasion.getTargetCountryId() != PlayerCountry.getInstance().getId() && invasion.getIsAttack() == 1
                    && isAlly(invasion.getTargetCountryId())) {
                actions.add(createMilitaryAction(invasion));
            }
        }
        return actions;
    }

    public WarEndDialogItem getCurrentWarEnd() {
        return currentWarEnd;
    }

    /**
     * Returns null when countryId is neither a known country nor the player. Otherwise it returns
     * one entry per army unit, with amounts reduced by the troops now away.
     */
    public List<ArmyUnit> getDefendingArmyForCountry(int countryId) {
        CountriesController countriesController = CountriesController.getInstance();
        long id = countryId;
        if (countriesController.getCountryById(id) == null && PlayerCountry.getInstance().getId() != countryId) {
            return null;
        }
        new ArrayList<>();
        List<ArmyUnit> armyUnits = PlayerCountry.getInstance().getId() == countryId
                ? PlayerCountry.getInstance().getArmyUnits()
                : CountriesController.getInstance().getCountryById(id).getArmyUnits();
        List<ArmyUnit> defendingArmy = new ArrayList<>();
        CalendarController calendarController = CalendarController.getInstance();
        for (ArmyUnit unit : armyUnits) {
            // Edits below are made on the results of clone(), not on the list returned by
            // getArmyUnits().
            ArmyUnit unitCopy = unit.clone();
            if (unitCopy.getType() == ArmyUnitType.SPEARMAN && calendarController.openTanksTime()
                    || unitCopy.getType() == ArmyUnitType.HORSEMAN && calendarController.openBombersTime()) {
                // Spearmen and horsemen count as zero once tanks or bombers are open.
                unitCopy.setAmount("0");
            }
            defendingArmy.add(unitCopy);
        }
        // units away on invasions don't defend
        for (Invasion invasion : invasions) {
            if (invasion.getInvaderCountryId() != countryId) {
                continue;
            }
            for (ArmyUnit unit : defendingArmy) {
                // Amounts are rounded half-up to whole units before subtracting. A subtraction
                // that would go negative is not applied, so that unit keeps its previous amount.
                BigInteger rest = new BigDecimal(unit.getAmount()).setScale(0, RoundingMode.HALF_UP).toBigInteger()
                        .subtract(invasion.getAmountByType(unit.getType()));
                if (rest.compareTo(BigInteger.ZERO) >= 0) {
                    unit.setAmount(rest.toString());
                }
            }
        }
        if (AlliedArmyController.getInstance().getAlliedArmies().size() > 0) {
            Iterator<AlliedArmy> iterator = AlliedArmyController.getInstance().getAlliedArmies().iterator();
            AlliedArmy alliedArmy;
            // only the first allied army sent to this country is taken into account
            do {
                if (!iterator.hasNext()) {
                    return defendingArmy;
                }
                alliedArmy = iterator.next();
            } while (countryId != alliedArmy.getTargetCountryId());
            for (ArmyUnit unit : defendingArmy) {
                BigInteger rest = new BigDecimal(unit.getAmount()).setScale(0, RoundingMode.HALF_UP).toBigInteger()
                        .subtract(alliedArmy.getAmountByType(unit.getType()));
                if (rest.compareTo(BigInteger.ZERO) >= 0) {
                    unit.setAmount(rest.toString());
                }
            }
        }
        return defendingArmy;
    }

    /**
     * The player's units not out on invasions, plus every allied army whose action in the campaign
     * list is ALLIED_ARMY_CAME_BOT.
     */
    public List<ArmyUnit> getDefendingArmyForPlayerCountry() {
        List<ArmyUnit> armyUnits = PlayerCountry.getInstance().getArmyUnits();
        List<ArmyUnit> defendingArmy = new ArrayList<>();
        List<Map<ArmyUnitType, BigInteger>> alliedAmounts = new ArrayList<>();
        for (int i = 0; i < CampaignsViewController.getInstance().getActionList().size(); i++) {
            MilitaryAction action = (MilitaryAction) CampaignsViewController.getInstance().getActionList().get(i);
            if (action.getType(true).equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT)) {
                AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyById(action.getUniqueId());
                Map<ArmyUnitType, BigInteger> amounts = new HashMap<>();
                for (ArmyUnitType type : ArmyUnitType.values()) {
                    amounts.put(type, alliedArmy.getAmountByType(type));
                }
                alliedAmounts.add(amounts);
            }
        }
        CalendarController calendarController = CalendarController.getInstance();
        for (ArmyUnit unit : armyUnits) {
            ArmyUnit unitCopy = unit.clone();
            if (unitCopy.getType() == ArmyUnitType.SPEARMAN && calendarController.openTanksTime()
                    || unitCopy.getType() == ArmyUnitType.HORSEMAN && calendarController.openBombersTime()) {
                unitCopy.setAmount("0");
            } else {
                // Units already away on invasions are excluded through getArmyByTypeWithoutInv.
                unitCopy.setAmount(String.valueOf(PlayerCountry.getInstance().getArmyByTypeWithoutInv(unit.getType())));
            }
            defendingArmy.add(unitCopy);
        }
        if (alliedAmounts.size() > 0) {
            for (Map<ArmyUnitType, BigInteger> amounts : alliedAmounts) {
                for (ArmyUnitType type : ArmyUnitType.values()) {
                    if (amounts.get(type) != null) {
                        boolean found = false;
                        for (int i = 0; i < defendingArmy.size(); i++) {
                            if (defendingArmy.get(i).getType().equals(type)) {
                                defendingArmy.get(i).setAmount(new BigInteger(defendingArmy.get(i).getAmount())
                                        .add(amounts.get(type)).toString());
                                found = true;
                            }
                        }
                        // An allied type the player lacks is added as a new unit with the default
                        // strength for that type.
                        if (!found) {
                            defendingArmy.add(new ArmyUnit(PlayerCountry.getInstance().getId(), type,
                                    amounts.get(type).toString(), ArmyUnitFactory.getDefaultStrengthForType(type)));
                        }
                    }
                }
            }
        }
        return defendingArmy;
    }

    /**
     * Returns 25 when own strength is at least the enemy's. Otherwise the reward falls as the
     * enemy's lead grows: under 20% gives 20, 20% or more gives 15, 50% or more gives 10, and 100%
     * or more gives 5.
     */
    public int getGemsReward(BigDecimal enemyStrength, BigDecimal ownStrength) {
        int reward = 20;
        if (ownStrength.compareTo(enemyStrength) >= 0) {
            reward = 25;
        } else {
            // by how many percent the first value exceeds the second
            int excessPercent = enemyStrength.subtract(ownStrength).multiply(BigDecimal.valueOf(100L))
                    .divide(ownStrength, 0, RoundingMode.HALF_EVEN).intValue();
            if (excessPercent >= 100) {
                reward = 5;
            } else if (excessPercent >= 50) {
                reward = 10;
            } else if (excessPercent >= 20) {
                reward = 15;
            }
        }
        return reward;
    }

    public Invasion getInvasion(MilitaryAction military){
        Invasion invasion = null;
        // Only INVASION and RETURN actions map to an invasion; any other type yields null.
        if((military.getType(false) == MilitaryActionType.INVASION)||(military.getType(false) == MilitaryActionType.RETURN) ){
            for(Invasion inv: invasions){
                if(inv.getInvasionId()==military.getUniqueId()){
                    invasion = inv;
                    break;
                }
            }
        }
        return invasion;
    }

    public Invasion getInvasionById(int invasionId) {
        for (Invasion invasion : invasions) {
            if (invasion.getInvasionId() == invasionId) {
                return invasion;
            }
        }
        return null;
    }

    public HashSet<String> getInvasionCount() {
        return invasionCount;
    }

    public List<Invasion> getInvasions() {
        return invasions;
    }

    /**
     * Invasions aimed at countryId.
     */
    public List<Invasion> getInvasionsOnCountry(int countryId){
        List<Invasion> listInvasions = new ArrayList<>();

        for (int i=0;i<invasions.size();i++){
            if (invasions.get(i).getTargetCountryId()==countryId){
                listInvasions.add(invasions.get(i));}
        }
        return listInvasions;
    }

    /**
     * Invasions launched by countryId.
     */
    public List<Invasion> getInvasionsByCountry(int countryId){
        List<Invasion> listInvasions = new ArrayList<>();

        for (int i=0;i<invasions.size();i++){
            if (invasions.get(i).getInvaderCountryId()==countryId){listInvasions.add(invasions.get(i));}
        }
        return listInvasions;
    }

    /**
     * INVASION entries with a HAVE_CHANCE parley, at most one per target country, keeping the
     * first found.
     */
    public ArrayList<Invasion> getInvasionAttackPlayer(){

        ArrayList<Invasion> listInvasion = new ArrayList<>();
        for (Invasion invasion: invasions){
            if ((invasion.getMilitaryAction()==MilitaryActionType.INVASION)&&(invasion.getParleyWar()== ParleyWarType.HAVE_CHANCE)) {
                boolean haveAdd = true;

                for (Invasion invasion2 : listInvasion) {
                    if ((invasion.getMilitaryAction() == MilitaryActionType.INVASION) && (invasion.getParleyWar() == ParleyWarType.HAVE_CHANCE) && (invasion2.getTargetCountryId() == invasion.getTargetCountryId()) && (invasion2.getInvasionId() != invasion.getInvasionId())) {
                        haveAdd = false;
                    }
                }
                if (haveAdd) {
                    listInvasion.add(invasion);
                }
            }
        }
        return listInvasion;
    }

    /**
     * DEFENCE entries with no parley, at most one per invader country, keeping the first found.
     */
    public ArrayList<Invasion> getInvasionDefencePlayer(){

        ArrayList<Invasion> listInvasion = new ArrayList<>();
        for (Invasion invasion: invasions){
            if ((invasion.getMilitaryAction()==MilitaryActionType.DEFENCE)&&(invasion.getParleyWar()== ParleyWarType.NOTHING)){
                boolean haveAdd = true;
                for (Invasion invasion2: listInvasion){
                    if ((invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) && (invasion.getParleyWar() == ParleyWarType.NOTHING) && (invasion2.getInvaderCountryId() == invasion.getInvaderCountryId()) && (invasion2.getInvasionId() != invasion.getInvasionId())){
                        haveAdd = false;
                    }

                }
                if (haveAdd){
                    listInvasion.add(invasion);
                }
            }
        }
        return listInvasion;
    }

    public ArrayList<Invasion> getInvasionDefencePlayers(){

        ArrayList<Invasion> listInvasion = new ArrayList<>();
        for (Invasion invasion: invasions){
            // For a DEFENCE entry with no parley, the inner check is true for any existing item,
            // so such an entry is added only while the list is empty. A FAIL entry is skipped when
            // its target already appears.
            if (((invasion.getMilitaryAction()==MilitaryActionType.DEFENCE)&&(invasion.getParleyWar() == ParleyWarType.NOTHING))||(invasion.getParleyWar()== ParleyWarType.FAIL)){
                boolean haveAdd = true;
                for (Invasion invasion2: listInvasion){
                    if (((invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) && (invasion.getParleyWar() == ParleyWarType.NOTHING))||((invasion.getParleyWar()==ParleyWarType.FAIL)&&(invasion2.getTargetCountryId()==invasion.getTargetCountryId()))){
                        haveAdd = false;
                    }

                }
                if (haveAdd){
                    listInvasion.add(invasion);
                }
            }
        }
        return listInvasion;
    }

    /**
     * All attacking invasions with the same invader and target as the given one, including the
     * invasion itself.
     */
    public ArrayList<Invasion> getEqualInvasionAttack(Invasion invasion){

        ArrayList<Invasion> listEqual = new ArrayList<>();
        for (Invasion invasion2: invasions){
            if ((invasion2.getTargetCountryId()==invasion.getTargetCountryId())&&(invasion2.getInvaderCountryId() == invasion.getInvaderCountryId())&&(invasion2.getIsAttack()==1)){
                listEqual.add(invasion2);
            }
        }
        return listEqual;
    }

    /**
     * Total troops of one type that the country has out on invasions. This is zero when invasions
     * is null or nothing matches, and null entries are ignored.
     */
    public BigInteger getInvadersByType(ArmyUnitType type, int country){
        BigInteger invadersArmy = BigInteger.ZERO;
        if(invasions != null){
            for(int i = invasions.size()-1; i >= 0; i--){
                Invasion invasion = invasions.get(i);
                if( invasion!= null && invasion.getInvaderCountryId() == country) {
                    invadersArmy = invadersArmy.add(invasion.getAmountByType(type));
                }
            }
        }
        return invadersArmy;
    }
}
