package com.garvavo.alternativehistory20tgcentury.premium.controllers;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyWarType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.AttackMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.Bandits;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.CountryPotentialCalculator;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class InvasionController implements GameControllerObserver {

    public InvasionRepository repository;
    public List<Invasion> invasions;
    private HashMap<Integer, WarEndDialogItem> warEndHashMap;
    private HashSet<String> invasionCount;

    /**
     * Returns the largest speed among unit types whose offered amount is not the string "0". Every
     * ArmyUnitType must have an entry in offering, or get() returns null and equals throws.
     */
    public double calculateInvasionTravelTimeCoefficient(Map<ArmyUnitType, String> offering) {
        double coefficient = 0;
        for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
            ArmyUnitType key = ArmyUnitType.values()[i];
            if (!offering.get(key).equals("0")) {
                if (coefficient < ArmyUnitFactory.getArmyUnitSpeed(key)) {
                    coefficient = ArmyUnitFactory.getArmyUnitSpeed(key);
                }
            }
        }
        // With nothing offered, the coefficient would be 0, so it falls back to 1 to keep any
        // travel time derived from it non-zero.
        if (coefficient == 0){
            coefficient = 1;
        }
        return coefficient;
    }

    /**
     * Turns an active campaign into its return leg. The enemy is resolved from the invader for a
     * DEFENCE and from the target for an INVASION, and stays null for other types.
     */
    public void cancelInvasion(Invasion invasion){

        Country enemy = null;
        if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) {
            enemy = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId());
        }
        if (invasion.getMilitaryAction() == MilitaryActionType.INVASION) {
            enemy = CountriesController.getInstance().getCountryById(invasion.getTargetCountryId());
        }
        deleteBotMovement(invasion);
        invasion.setIsAttack(0);
        // The return trip takes as long as the distance already covered. Example: totalDays 10
        // with daysLeft 4 gives 6 days back.
        invasion.setDaysLeft(invasion.getTotalDays() - invasion.getDaysLeft());
        disableQueryHelpMessages(invasion);

        // Relations reset to a random value in 5..15, assuming randomBetween includes both ends,
        // but only when no other war with that country remains.
        if (enemy != null && !isPlayerInWarWithCountry(enemy.getId())){
            enemy.setRelationship(5 + RandomHelper.randomBetween(0,10));
        }

    }

    public void cancelInvasionOnPlayer() {
        List<Invasion> invasions = getPlayersDefences();

        for (Invasion invasion : invasions) {
            cancelInvasion(invasion);
        }
        UpdatesListener.update(ParleyWarUpdated.class);
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    public void cancelMilitaryAction(MilitaryAction action) {
        // Iterates backwards and re-checks the bounds because the calls inside may shrink
        // invasions while the loop runs.
        for (int i = invasions.size() - 1; i >= 0; i--) {
            if (i < invasions.size()) {
                Invasion invasion = invasions.get(i);
                if (invasion.getInvasionId() == action.getUniqueId()) {
                    cancelInvasion(invasion);
                    // The invasion is saved once after cancellation and again after
                    // ParleyWarType.FAIL is set, so that both states reach the repository.
                    new InvasionRepository().update(invasion);
                    // Replaces the invasion's map movement with one built from the now-returning
                    // invasion.
                    GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), MilitaryActionType.INVASION);
                    GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(invasion));
                    invasion.setParleyWar(ParleyWarType.FAIL);
                    UpdatesListener.update(ParleyWarUpdated.class);
                    UpdatesListener.update(MilitaryActionsUpdated.class);
                    new InvasionRepository().update(invasion);

                    if (!PlayerCountry.getInstance().isSeaAccess()) {
                        InvasionController.getInstance().setZeroWarship(invasion);
                    }
                }
            }
        }
    }

    public int chooseRandomCountryForAttack(int currentCountryId, List<Country> countryList, boolean playerVassal) {
        // only the nearest countries are considered
        int po = 10;
        List<CountryWithWeight> weightedCountries = new ArrayList<>();

        for (int i = countryList.size() - 1; i >= 0; i--) {
            Country country = countryList.get(i);
            weightedCountries.add(new CountryWithWeight(country, CountryDistances.distances[currentCountryId][country.getId()]));
        }

        // Sorts by distance with the largest first. The subtraction comparator assumes both
        // distances are small enough that their difference cannot overflow an int.
        Collections.sort(weightedCountries, (o1, o2) -> o2.weight - o1.weight);

        List<CountryWithWeight> chosenCountryList = new ArrayList<>();

        // Walks from the end of the list sorted by descending weight, so it visits the smallest
        // distances first; stopping once i drops to size - po - 1 keeps at most the po (10)
        // nearest entries. Example: with 25 countries, i runs from 24 down to 15.
        for (int i = weightedCountries.size() - 1; i >= 0; i--) {
            if (weightedCountries.size() - po - 1 >= i) {
                break;
            }

            // The attacker itself is skipped but still uses up one of the po slots, so at most
            // nine others are kept when it is among the nearest.
            if (weightedCountries.get(i).country.getId() != currentCountryId) {
                chosenCountryList.add(weightedCountries.get(i));
            }
        }

        // A shared religion doubles the weight. Because weight is still the distance, this pushes
        // same-religion countries toward the far end of the ascending sort below, which makes them
        // less likely to be picked.
        if (playerVassal) {
            ReligionController religionController = ReligionController.getInstance();
            for (CountryWithWeight countryWithWeight : chosenCountryList) {
                if (countryWithWeight.country.getReligion() == religionController.getReligion().getCurrentReligion()) {
                    countryWithWeight.weight *= 2;
                }
            }
        } else {
            Country currentCountry = GameEngineController.getInstance().getCountriesController().getCountryById(currentCountryId);
            for (CountryWithWeight countryWithWeight : chosenCountryList) {
                if (countryWithWeight.country.getReligion() == currentCountry.getReligion()) {
                    countryWithWeight.weight *= 2;
                }
            }
        }

        // Happens when countryList is empty or holds only the attacker itself. Callers treat -1 as
        // "no target".
        if (chosenCountryList.size() == 0) {
            return -1;
        }

        // Sorts ascending after the religion adjustment, so the low-weight half comes first.
        Collections.sort(chosenCountryList, (o1, o2) -> o1.weight - o2.weight);

        // Only the first half of the candidates can be drawn. Example: 9 candidates gives m = 4
        // and indexes 0..3. With a single candidate, m is raised to 1 so that index 0 stays
        // reachable.
        int m = chosenCountryList.size() / 2;

        if (m == 0) {
            m = 1;
        }

        CountryWithWeight countryWithWeight = chosenCountryList.get(RandomHelper.randomBetween (0, m - 1));

        return  countryWithWeight.country.getId();
    }

    /**
     * Invasions launched by countryId are deleted together with their counters, map movements and
     * help messages. Every other invasion is sent home through returnInvasion. The loop runs
     * backwards so that remove(j) does not shift entries not yet visited.
     */
    public void clearAllAnnexInvasion(int countryId) {
        for (int j = invasions.size() - 1; j >= 0; j--) {
            Invasion invasion = invasions.get(j);
            if (invasion.getInvaderCountryId() == countryId) {
                repository.deleteInTransaction(invasion);
                invasions.remove(j);
                getInstance().getInvasionCount().remove(String.valueOf(invasion.getInvasionId()));
                GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
                disableQueryHelpMessages(invasion);
            } else {
                returnInvasion(invasion);
            }
        }
        getInstance().updateHashSet();
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * Adds volunteer swordsmen: 100 per barracks, minus the swordsmen the player already has,
     * clamped to 100..2000. Example: 5 barracks and 300 swordsmen gives 500 - 300 = 200. When
     * several BARRACKS entries exist, only the last one counts.
     */
    public BigDecimal countNumberVolunteers() {
        BigDecimal warfare = BigDecimal.ZERO;

        for (ArmyBuilding item : PlayerCountry.getInstance().getArmyBuildings()) {
            if (item.getType().equals(ArmyBuildType.BARRACKS)) {
                warfare = BigDecimal.valueOf(item.getAmount());
            }
        }
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal playerSwords = new BigDecimal(playerCountry.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount());
        BigDecimal number;

        number = warfare.multiply(BigDecimal.valueOf(100))
                .subtract(playerSwords)
                .min(BigDecimal.valueOf(2000)).max(BigDecimal.valueOf(100));

        PlayerCountry.getInstance().addArmyUnitByType(ArmyUnitType.SWORDSMAN, number);
        return number;
    }

    /**
     * Only attacks when the country has a non-invading army, and that army either has land units
     * or both sides have sea access. Returns true only if an invasion was actually generated. In
     * that case the attack message is posted and relations drop to 0.
     */
    public boolean createAttackAgainstPlayer(int countryId, double lvlDif) {
        CountriesController instance = CountriesController.getInstance();
        Country country = instance.getCountryById(countryId);

        if (country == null) {
            return false;
        }

        instance.updateCountryArmy(country);
        if (country.getArmyCountWithoutInv().compareTo(BigDecimal.ZERO) > 0 &&
                (country.getArmyCountWithoutInvAndSea().compareTo(BigDecimal.ZERO) > 0 ||
                        (country.isSeaAccess() && PlayerCountry.getInstance().isSeaAccess()))) {

            boolean invasionGenerated = generationRandomArmyAndInvasion(
                    country, PlayerCountry.getInstance(), false, lvlDif, false);

            if (invasionGenerated) {
                Message message = new AttackMessage();
                message.category = MessageCategory.MILITARY;
                message.type = MessageType.ATTACK;
                message.date = CalendarController.getInstance().getCurrentDate().getTime();
                message.countryId = country.getId();
                message.countryName = country.getName();
                message.decision = DecisionType.NONE;

                GameEngineController.getInstance().getMessagesController().addMessage(message);

                // Reaching the research threshold of 30 additionally destroys the embassy with the
                // attacker.
                if (BigResearchController.getInstance().getMinRelative() == 30) {
                    DiplomacyController.getInstance().embassyDestroy(countryId);
                }

                country.setRelationship(0);
                GameEngineController.getShared().edit().putBoolean("NotificationUpdate", true).apply();
                UpdatesListener.update(MilitaryActionsUpdated.class);
                UpdatesListener.update(ParleyWarUpdated.class);
                MissionsController.getInstance().updateChallengeAvailability(MissionType.DEFEND_COUNTRY.toString());

                return true;
            }
        }
        return false;
    }

    /**
     * Picks the attacker among the countries nearest the player, with religion weighting taken
     * from the player's current religion, and launches an attack with lvlDif 1.
     */
    public boolean createAttackCountry(List<Country> countries) {

        if (countries.size() == 0) {
            return false;
        }
        int currentCountryId = PlayerCountry.getInstance().getId();

        int id = chooseRandomCountryForAttack(currentCountryId, countries, true);
        if (id == -1) {
            return false;
        }

        return createAttackAgainstPlayer(id, 1);
    }

    public Invasion createInvasion(Map<ArmyUnitType, String> offering, int currentCountryId, int targetCountryId, int maxTurn, boolean queried) {
        Invasion invasion = new Invasion();
        invasion.setTargetCountryId(targetCountryId);
        invasion.setInvaderCountryId(currentCountryId);
        invasion.setTotalDays(maxTurn);
        invasion.setDaysLeft(maxTurn);
        invasion.setIsAttack(1);
        invasion.setQueried(queried);
        invasion.setParleyWar(ParleyWarType.NOTHING);
        // Each offering value must be a decimal integer string, or the BigInteger constructor
        // throws. Once tanks or bombers become available, spearmen and horsemen are zeroed
        // regardless of the offering.
        invasion.setSwordsmen(new BigInteger(offering.get(ArmyUnitType.SWORDSMAN)));
        if (!CalendarController.getInstance().openTanksTime()) {
            invasion.setSpearmen(new BigInteger(offering.get(ArmyUnitType.SPEARMAN)));
        } else {
            invasion.setSpearmen(BigInteger.ZERO);
        }
        invasion.setArchers(new BigInteger(offering.get(ArmyUnitType.ARCHER)));
        if (!CalendarController.getInstance().openBombersTime()) {
            invasion.setHorsemen(new BigInteger(offering.get(ArmyUnitType.HORSEMAN)));
        } else {
            invasion.setHorsemen(BigInteger.ZERO);
        }
        invasion.setWarships(new BigInteger(offering.get(ArmyUnitType.WARSHIP)));
        invasion.setSiegeWeapon(new BigInteger(offering.get(ArmyUnitType.SIEGE_WEAPON)));

        // Runs only for attacks between non-player countries.
        if (targetCountryId != PlayerCountry.getInstance().getId()) {
            returnArmyForDefence(currentCountryId, targetCountryId, invasion);
        }
        return invasion;
    }

    /**
     * Copies an invasion into a map and UI action. Target ids of 1000 and above are looked up as
     * bandits instead of countries. INVASION_BOT keeps the invader as countryId and the target in
     * targetCountryId.
     */
    public MilitaryAction createMilitaryAction(Invasion invasion) {
        MilitaryAction militaryAction = new MilitaryAction();
        militaryAction.setType(invasion.getMilitaryAction());

        if (militaryAction.getType(false) == MilitaryActionType.DEFENCE) {
            militaryAction.setCountryName(ResByName.stringById(invasion.getInvaderCountryId()));
            militaryAction.setCountryId(invasion.getInvaderCountryId());
            militaryAction.setInvasionId(invasion.getInvasionId());
        } else if(militaryAction.getType(false) == MilitaryActionType.RETURN) {
            if (invasion.getTargetCountryId() < 1000) {
                militaryAction.setCountryName(ResByName.stringById(invasion.getTargetCountryId()));
            } else {
                Bandits bandits = BanditsController.getInstance().getBanditsById(invasion.getTargetCountryId());
                militaryAction.setCountryName(BanditsController.getInstance().getBanditsNameByType(bandits.getType()));
            }
            militaryAction.setCountryId(invasion.getTargetCountryId());
        } else if(militaryAction.getType(false) == MilitaryActionType.INVASION) {
            if (invasion.getTargetCountryId() < 1000) {
                militaryAction.setCountryName(ResByName.stringById(invasion.getTargetCountryId()));
            } else {
                Bandits bandits = BanditsController.getInstance().getBanditsById(invasion.getTargetCountryId());
                militaryAction.setCountryName(BanditsController.getInstance().getBanditsNameByType(bandits.getType()));
            }
            militaryAction.setCountryId(invasion.getTargetCountryId());
        } else if (militaryAction.getType(false) == MilitaryActionType.INVASION_BOT) {
            militaryAction.setCountryId(invasion.getInvaderCountryId());
            militaryAction.setTargetCountryId(invasion.getTargetCountryId());
            militaryAction.setCountryName(ResByName.stringById(invasion.getTargetCountryId()));
        }

        militaryAction.setDaysLeft(invasion.getDaysLeft());
        militaryAction.setTotalDays(invasion.getTotalDays());
        militaryAction.setFinishDate(CalendarController.getInstance().getFormatTime(invasion.getDaysLeft()));
        militaryAction.setUniqueId(invasion.getInvasionId());

        return militaryAction;
    }

    /**
     * Sums the power of all attacks on the same side and counts returning armies whose daysLeft
     * does not exceed the latest of those attacks. Both results are floored to 1 so that their
     * ratio never divides by zero.
     */
    public PowerTwoCountry createPowerTwoCountry(Invasion invasion) {
        BigDecimal playerPower = BigDecimal.ZERO;
        BigDecimal countryPower = BigDecimal.ZERO;
        CountryPotentialCalculator panelCalculator = new CountryPotentialCalculator();

        // For DEFENCE, the player's home army plus every RETURN invasion arriving in time is
        // weighed against all matching enemy attacks.
        if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) {
            Country invaderCountry = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId());
            CountriesController.getInstance().updateCountryArmy(invaderCountry);
            int max = 0;
            List<Invasion> equalAttacks = getEqualInvasionAttack(invasion);
            for (Invasion invasionAttack : equalAttacks) {
                countryPower = countryPower.add(new BigDecimal(
                        panelCalculator.getMilitaryPotentialInvasion(invasionAttack, true)
                ));
                if (invasionAttack.getDaysLeft() > max) {
                    max = invasionAttack.getDaysLeft();
                }
            }
            playerPower = new BigDecimal(
                    panelCalculator.getMilitaryPotential(getDefendingArmyForPlayerCountry(), PlayerCountry.getInstance().getId(), true, null, true)
            );

            // returning armies that arrive in time also defend
            for (Invasion inv : invasions) {
                if (inv.getMilitaryAction() == MilitaryActionType.RETURN) {
                    if (max >= inv.getDaysLeft()) {
                        playerPower = playerPower.add(new BigDecimal(
                                panelCalculator.getMilitaryPotentialInvasion(inv, true))
                        );
                    }
                }
            }
        } else if (invasion.getMilitaryAction() == MilitaryActionType.INVASION) {
            int max = 0;
            List<Invasion> equalAttacks = getEqualInvasionAttack(invasion);
            for (Invasion invasionAttack : equalAttacks) {
                playerPower = playerPower.add(new BigDecimal(
                        panelCalculator.getMilitaryPotentialInvasion(invasionAttack, true)
                ));
                if (invasionAttack.getDaysLeft() > max) {
                    max = invasionAttack.getDaysLeft();
                }
            }
            Country targetCountry = CountriesController.getInstance().getCountryById(invasion.getTargetCountryId());
            CountriesController.getInstance().updateCountryArmy(targetCountry);
            countryPower = new BigDecimal(
                    panelCalculator.getMilitaryPotential(getDefendingArmyForCountry(targetCountry.getId()), targetCountry.getId(), false, null, true)
            );

            // the target's own returning armies that arrive in time also defend
            for (Invasion inv : invasions) {
                // Counts only the target country's own returning armies (isAttack 0).
                if (inv.getInvaderCountryId() == invasion.getTargetCountryId() && inv.getIsAttack() == 0) {
                    if (max >= inv.getDaysLeft()) {
                        countryPower = countryPower.add(new BigDecimal(
                                panelCalculator.getMilitaryPotentialInvasion(inv, true))
                        );
                    }
                }
            }
        }
        countryPower = countryPower.compareTo(BigDecimal.ZERO) > 0 ? countryPower : BigDecimal.ONE;
        playerPower = playerPower.compareTo(BigDecimal.ZERO) > 0 ? playerPower : BigDecimal.ONE;
        return new PowerTwoCountry(playerPower,countryPower);
    }

    /**
     * First handles the player's invasions: a return leg with 1 or fewer days left completes and
     * posts news, and anything else advances. Only after that are the other countries' invasions
     * resolved. Both loops re-check the bounds because resolving can remove entries.
     */
    @Override
    public synchronized void dayChangedEvent(Date newDate) {

        int itemsAmount = invasions.size() - 1;
        for (int i = itemsAmount; i >= 0; i--) {
            if (i < invasions.size()) {
                if (invasions.get(i).getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                    if (invasions.get(i).getIsAttack() == 0 && invasions.get(i).getDaysLeft() <= 1) {
                        GameEngineController.getInstance().getNewsController()
                                .addNews(GameEngineController.getContext().getString(R.string.news_campaign_completed), 115);
                        endZeroReturnArmy(invasions.get(i));
                    } else {
                        resolveInvasionActions(invasions.get(i));
                    }
                }
            }
        }

        for (int i = invasions.size() - 1; i >= 0; i--) {

            if (i < invasions.size()) {
                if (invasions.get(i).getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
                    resolveInvasionActions(invasions.get(i));
                }
            }
        }

        // Resets the per-day war result items before a possible 3D battle starts.
        warEndHashMap = new HashMap<>();

        // When invasionCount is non-empty, the game pauses, the 3D war starts and the game saves.
        // Otherwise clicks are re-enabled.
        if (GameEngineController.isGL30) {
            if (invasionCount.size() > 0) {
                updateHashSet();
                CalendarController.getInstance().stopGame();
                GameEngineController.onEvent(EventType.START_WAR3D, null);
                ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);
            } else {
                GameEngineController.enableClicks();
            }
        }
    }

    /**
     * decreasePercent is a percentage. Example: 5 removes 5% of the current population.
     */
    public void decreasingCountryPopulation(Country country, double decreasePercent) { // (value / 100) - it's to convert value to percent

        BigDecimal currentPopulation = country.getResourcesByType(OtherResourceType.POPULATION);
        country.decResourcesByType(
                OtherResourceType.POPULATION,
                currentPopulation.multiply(BigDecimal.valueOf(decreasePercent / 100))
        );
    }

    /**
     * Only artisans and peasants lose countValue percent. The segments list selects the types, but
     * the amounts come from the player country.
     */
    public void decreasingCountryPopulation(List<PopulationSegment> segments, double countValue) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();

        for (PopulationSegment key : segments) {
            if (key.getType().equals(PopulationSegmentType.ARTISANS) || key.getType().equals(PopulationSegmentType.PEASANTS)) {

                playerCountry.decResourcesByType(key.getType(),
                        playerCountry.getResourcesByType(key.getType()).multiply(new BigDecimal(countValue / 100)));
            }
        }
    }


    /**
     * The weight starts as the distance from the attacker and may be doubled for a shared
     * religion.
     */
    private class CountryWithWeight {
        private CountryWithWeight(Country country, int weight) {
            this.country = country;
            this.weight = weight;
        }

        Country country;
        int weight;
    }

    public class PowerTwoCountry {

        private final BigDecimal playerPower;
        private final BigDecimal countryPower;

        /**
         * The first argument is the player's side and the second is the opposing country.
         */
        PowerTwoCountry(BigDecimal PowerCountryOne, BigDecimal PowerCountryTwo) {
            this.playerPower = PowerCountryOne;
            this.countryPower = PowerCountryTwo;
        }
    }

}
