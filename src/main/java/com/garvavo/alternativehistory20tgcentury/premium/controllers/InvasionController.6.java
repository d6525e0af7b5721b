package com.garvavo.alternativehistory20tgcentury.premium.controllers;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TravellingFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarEndDialogRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class InvasionController implements GameControllerObserver {

    public boolean alreadyVisibly;
    public List<Invasion> invasions;

    private final HashMap<Integer, WarEndDialogItem> notGL30Battle = new HashMap<>();
    private WarEndDialogItem currentWarEnd;
    private HashMap<Integer, WarEndDialogItem> warEndHashMap;
    private HashSet<String> invasionCount;
    private boolean isFirstLossWar;

    /**
     * Countries that are friendly enough (relationship above 19), too far away (more than 150
     * days), are the given country itself, hold votes while wars are forbidden, or already invade
     * the player are dropped. The list is walked backwards, so removals do not skip entries.
     */
    public void makeParleyRandomAttack(int idCountry) {
        boolean isNoWars = MeetingsController.getInstance().getNoWars();
        CountriesController controller = CountriesController.getInstance();
        List<Country> list = new ArrayList<>(controller.getCountries());
        for (int i = list.size() - 1; i >= 0; i--) {
            Country country = list.get(i);
            if (country.getRelationship() > 19.0 ||
                    country.getTravellingDays() > 150 ||
                    idCountry == country.getId() ||
                    // while wars are forbidden, countries with votes are not attacked
                    (isNoWars && country.getVotes() > 0)) {
                list.remove(country);
                continue;
            }

            for (int j = invasions.size() - 1; j >= 0; j--) {
                if (invasions.get(j).getTargetCountryId() == PlayerCountry.getInstance().getId() && invasions.get(j).getInvaderCountryId() == country.getId()) {
                    list.remove(country);
                    break;
                }
            }
        }

        // At most the three nearest candidates attack. Each one is passed alone, so every attack
        // is created separately.
        if (list.size() > 3) {
            Collections.sort(list, (o1, o2) -> o1.getTravellingDays() - o2.getTravellingDays());

            List<Country> temp = new ArrayList<>();
            temp.add(list.get(0));
            temp.add(list.get(1));
            temp.add(list.get(2));

            list = temp;
        }

        for (Country country : list) {
            List<Country> countries = new ArrayList<>();
            countries.add(country);
            createAttackCountry(countries);
        }
    }

    /**
     * Countries that already invade the player are excluded first. The relationship threshold
     * depends on the caller: below 2 for the default AI, below 59 otherwise. A candidate also
     * needs no peace treaty term and no defensive alliance.
     */
    public boolean makeRandomAttack(boolean isDefaultAi) {
        CountriesController controller = GameEngineController.getInstance().getCountriesController();
        List<Country> list = new ArrayList<>(controller.getCountryNonSort());
        List<Country> admissibleList = new ArrayList<>();
        DiplomacyController diplomacyController = DiplomacyController.getInstance();
        List<Invasion> invasionsTemp = new ArrayList<>();
        invasionsTemp.addAll(getInvasionDefencePlayer());
        invasionsTemp.addAll(getInvasionDefencePlayers());
        if (invasionsTemp.size() > 0) {
            for (Invasion invasion : invasionsTemp) {
                list.remove(CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId()));
            }
        }
        invasionsTemp.clear();

        for (int i = list.size() - 1; i >= 0; i--) {
            Country country = list.get(i);

            boolean isUserAttack = false;

            // Only outside the default AI path is an existing attack on the player checked again
            // against the defences list.
            if (!isDefaultAi) {
                for (Invasion invasion : InvasionController.getInstance().getPlayersDefences()) {
                    if (invasion.getInvaderCountryId() == country.getId()) {
                        isUserAttack = true;
                    }
                }
            }

            int relationsPoints = isDefaultAi ? 2 : 59;
            if ((diplomacyController.getDiplomacyAsset(country.getId())).getPeaceTreatyTerm() == 0 &&
                    list.get(i).getRelationship() < relationsPoints && !isUserAttack && !isAlly(country.getId())) {
                admissibleList.add(list.get(i));
            }

        }

        return createAttackCountry(admissibleList);
    }

    public boolean isAlly(int id) {
        return DiplomacyController.getInstance().getDiplomacyAsset(id).getHasDefensiveAlliance() == 1;
    }

    /**
     * Two distinct countries are needed. The first is removed from the candidate list so it cannot
     * be chosen as its own opponent.
     */
    public boolean makeRandomForeignWar() {
        GameEngineController controller = GameEngineController.getInstance();

        List<Country> countries = new ArrayList<>(controller.getCountriesController().getCountries());
        if (countries.size() <= 1) {
            return false;
        }

        int idAttackFirst = countries.get(RandomHelper.randomBetween(0, countries.size() - 1)).getId();

        for (int i = countries.size() - 1; i >= 0; i--) {
            if (countries.get(i).getId() == idAttackFirst) {
                countries.remove(i);
                break;
            }
        }

        int idAttackSecond = chooseRandomCountryForAttack(idAttackFirst, countries, false);

        // -1 means no opponent could be chosen, and no war is started.
        if (idAttackSecond == -1) {
            return false;
        }

        CountriesController countriesController = controller.getCountriesController();
        Country country = countriesController.getCountryById(idAttackFirst);
        Country country1 = countriesController.getCountryById(idAttackSecond);
        // Both armies are refreshed before the invasion army is generated from them.
        countriesController.updateCountryArmy(country);
        countriesController.updateCountryArmy(country1);

        if (generationRandomArmyAndInvasion(country, country1, true, 1, false)) {
            controller.getNewsController().addNews(GameEngineController.getString(R.string.news_countries_war, ResByName.stringById(country.getId()), ResByName.stringById(country1.getId())), 80);
            return true;
        }
        return false;
    }

    /**
     * While player battles are pending, the 3D event is raised when GL30 is available; otherwise
     * the first id in invasionCount is fought directly. When none are pending, the game resumes
     * and clicks are re-enabled.
     */
    public void getNextSaveDialogTimeWar(boolean isFastForward) {
        if (getInvasionCount().size() > 0) {
            if (GameEngineController.isGL30) {
                GameEngineController.onEvent(EventType.START_WAR3D, isFastForward ? new BundleUtil().exit().get() : null);
            } else {
                if (invasionCount.iterator().hasNext()) {
                    startBattleOnPlayer(Integer.parseInt(invasionCount.iterator().next()));
                }
            }
        } else {
            CalendarController.getInstance().resumeGame();
            GameEngineController.enableClicks();
            UpdatesListener.update(ParleyWarUpdated.class);
        }
    }

    /**
     * Picks which pending player battle in invasionCount is shown next. Invasions launched by the
     * player always win over those that are not. Among the player's own invasions, the larger
     * travel value wins, and on a tie the one earlier in the invasions list wins. Among other
     * invasions, only a strictly larger travel value replaces the current pick. Ids with no
     * matching invasion are skipped. If nothing remains, the set is cleared and 0 is returned.
     */
    public int getNextSaveWar() {
        Invasion invasionAll = null;
        for (String id : invasionCount) {
            Invasion invasion = getInvasionById(Integer.parseInt(id));
            if (invasion == null) {
                continue;
            }

            if ((invasionAll == null) ||
                    (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()
                            ? invasionAll.getInvaderCountryId() != PlayerCountry.getInstance().getId()
                            || (getTravelInvasion(invasionAll) < getTravelInvasion(invasion) ||
                            (getTravelInvasion(invasionAll) == getTravelInvasion(invasion)
                                    && invasions.indexOf(invasion) < invasions.indexOf(invasionAll)))
                            : invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId() ||
                            (invasionAll.getInvaderCountryId() != PlayerCountry.getInstance().getId()
                                    && getTravelInvasion(invasionAll) < getTravelInvasion(invasion)))) {
                invasionAll = invasion;
            }
        }

        if (invasionAll == null) {
            invasionCount.clear();
            return 0;
        }

        return invasionAll.getInvasionId();
    }

    /**
     * Sums, over every unit type, the invasion's unit count times that type's strength with level,
     * read from the army of the country given by idCountry. The strength is cast to int, so any
     * fraction is dropped before multiplying: a strength of 3.9 counts as 3.
     */
    public BigInteger getMilitaryPotentialInvasion(Invasion invasion, int idCountry) {
        BigInteger amount = BigInteger.ZERO;
        Country country = CountriesController.getInstance().getCountryById(idCountry);
        for (ArmyUnitType unitType : ArmyUnitType.values()) {
            int strength = (int) country.getArmyUnitByType(unitType).getStrengthWithLevel();
            amount = amount.add(invasion.getAmountByType(unitType).multiply(BigInteger.valueOf(strength)));
        }
        return amount;
    }

    /**
     * Uses the highest speed value among the unit types that have a positive count in the
     * invasion, multiplied by the travelling time between invader and target. If the invasion
     * carries no units, speed 1 is used, so the result is never 0 purely because the army is
     * empty.
     */
    public double getTravelInvasion(Invasion invasion) {
        double speed = 0;

        for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
            ArmyUnitType unitType = ArmyUnitType.values()[i];
            if (invasion.getAmountByType(unitType).compareTo(BigInteger.ZERO) > 0 && speed < ArmyUnitFactory.getArmyUnitSpeed(unitType)) {
                speed = ArmyUnitFactory.getArmyUnitSpeed(unitType);
            }
        }

        if (speed == 0) {
            speed = 1;
        }

        return speed * TravellingFactory.getTime(invasion.getInvaderCountryId(), invasion.getTargetCountryId());
    }

    public boolean isPlayerBattleToday() {
        return invasionCount.size() > 0;
    }

    /**
     * Converts the percent advantage into a win chance and rolls against it. Bands use longValue,
     * which truncates toward zero, so 9.99 falls in the "< 10" band and -10.5 in the ">= -10"
     * band. A value of exactly 0 takes the non-positive branch.
     */
    public boolean getLuckyChance(Invasion invasion) {
        BigDecimal procent = getProcentPowerInvasion(invasion);

        int chance = 0;

        if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) {
            if (procent.compareTo(BigDecimal.ZERO) > 0) {
                if (procent.longValue() < 10) {
                    chance = 55;
                } else if (procent.longValue() < 20) {
                    chance = 60;
                } else if (procent.longValue() < 40) {
                    chance = 65;
                } else if (procent.longValue() < 60) {
                    chance = 70;
                } else if (procent.longValue() < 80) {
                    chance = 75;
                } else if (procent.longValue() < 100) {
                    chance = 80;
                } else {
                    chance = 85;
                }
            } else {
                if (procent.longValue() >= -10) {
                    chance = 55;
                } else if (procent.longValue() >= -20) {
                    chance = 50;
                } else if (procent.longValue() >= -30) {
                    chance = 45;
                } else if (procent.longValue() >= -40) {
                    chance = 40;
                } else if (procent.longValue() >= -50) {
                    chance = 35;
                } else if (procent.longValue() >= -60) {
                    chance = 30;
                } else if (procent.longValue() >= -70) {
                    chance = 25;
                } else if (procent.longValue() >= -80) {
                    chance = 20;
                } else {
                    chance = 15;
                }
            }
        } else if (invasion.getMilitaryAction() == MilitaryActionType.INVASION) {
            if (procent.compareTo(BigDecimal.ZERO) > 0) {
                if (procent.longValue() >= 10) {
                    if (procent.longValue() < 20) {
                        chance = 15;
                    } else if (procent.longValue() < 40) {
                        chance = 25;
                    } else if (procent.longValue() < 60) {
                        chance = 35;
                    } else if (procent.longValue() < 80) {
                        chance = 45;
                    } else if (procent.longValue() < 100) {
                        chance = 55;
                    } else {
                        chance = 65;
                    }
                } else {
                    chance = 5;
                }
            } else {
                if (procent.longValue() < -10) {
                    if (procent.longValue() >= -20) {
                        chance = 3;
                    }
                } else {
                    chance = 5;
                }
            }
        }

        // The finished research adds a flat 10 to every band, including the zero chance. As a
        // result, an invasion that is far weaker still has a chance of 10.
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_ONE_PERSUASION)) {
            chance = chance + 10;
        }

        // The battle is won only when the roll is below the chance, so a chance of 0 can never
        // succeed.
        int random = RandomHelper.randomBetween(0, 100);

        return random < chance;
    }

    /**
     * The first reward for a country is paid only once its last reward date has passed and no
     * entry exists in warEndHashMap; the next allowed date is then set 7 days ahead and saved.
     * Later rewards for the same country pay only the difference over the amount already recorded.
     * For example, 30 after 20 adds 10 gems, and a lower amount adds nothing.
     */
    public void giveGemsRewardAfterBattle(Country country, WarEndDialogItem item, int gems) {
        CalendarController calendar = CalendarController.getInstance();
        WarEndDialogItem temp = warEndHashMap.get(country.getId());
        if (calendar.getCurrentDateTime().after(DateFormatHelper.parseDateCountryUpdate(country.getLastRewardGemsDate())) && temp == null) {
            country.setLastRewardGemsDate(DateFormatHelper.formatDateCountryUpdate(calendar.getAfterCurrentTime(7)));
            new CountryRepository().update(country);
            item.setGemsReward(gems);
            PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, new BigDecimal(gems));
            warEndHashMap.put(country.getId(), item);
        } else if (temp != null) {
            if (gems > temp.getGemsReward()) {
                item.setGemsReward(gems);
                PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, new BigDecimal(gems - temp.getGemsReward()));
                temp.setGemsReward(gems);
                // The stored entry is replaced by the new item, which now carries the higher
                // amount.
                warEndHashMap.put(country.getId(), item);
            }
        }
    }

    public void removeWarEndDialog() {
        if (currentWarEnd != null) {
            currentWarEnd.setClose(true);
            new WarEndDialogRepository().save(currentWarEnd);
            currentWarEnd = null;
        }
    }

    /**
     * Reads the flag from shared preferences on every call and also stores it in the field.
     */
    public boolean isFirstLossWar() {
        return isFirstLossWar = GameEngineController.getShared().getBoolean("FirstLossWar", false);
    }

    public boolean isPlayerInvasionOnCountry(List<Invasion> invasions) {
        for (Invasion invasion : invasions) {
            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies only when the player is the target. Unit amounts are compared as the string "0". If
     * every defending unit is at "0", the battle is resolved at once as a loss and true is
     * returned, so the caller should skip the normal battle.
     */
    public boolean playerNotHaveArmy(Invasion invasion) {
        boolean isPlayerInvasionOnCountry = invasion.getTargetCountryId() == PlayerCountry.getInstance().getId();
        if (isPlayerInvasionOnCountry) {
            boolean isPlayerNeverHaveArmy = true;
            for (ArmyUnit unit : getDefendingArmyForPlayerCountry()) {
                if (!unit.getAmount().equals("0")) {
                    isPlayerNeverHaveArmy = false;
                }
            }
            if (!isPlayerNeverHaveArmy) {
                return false;
            } else {
                resolveOnPlayerBattle(invasion, false, CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId()), getDefendingArmyForPlayerCountry(), null, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Relative advantage of the player, in percent, kept to two decimals before scaling. For
     * example, a player power of 150 against a country power of 100 gives (150 - 100) / 100 =
     * 0.50, which becomes 50. A country power of zero makes the division throw.
     */
    public BigDecimal getProcentPowerInvasion(Invasion invasion) {
        PowerTwoCountry powerTwoCountry = createPowerTwoCountry(invasion);
        return powerTwoCountry.playerPower.subtract(powerTwoCountry.countryPower)
                .divide(powerTwoCountry.countryPower, 2, RoundingMode.HALF_EVEN)
                .multiply(new BigDecimal(100));
    }

    // signed power ratio, clamped to 1..100 and divided by 100
    public BigDecimal getRatioPowerProcent(Invasion invasion) {
        PowerTwoCountry powerTwoCountry = createPowerTwoCountry(invasion);
        BigDecimal procent;
        // The larger power is divided by the smaller one, so the ratio is at least 1 before
        // clamping. For example, 300 against 100 gives 3, then 0.03, and it stays positive. The
        // same powers with the sides swapped give -0.03.
        if (powerTwoCountry.playerPower.compareTo(powerTwoCountry.countryPower) > 0) {
            procent = powerTwoCountry.playerPower.divide(powerTwoCountry.countryPower, 4, BigDecimal.ROUND_HALF_EVEN);
        } else {
            procent = powerTwoCountry.countryPower.divide(powerTwoCountry.playerPower, 4, BigDecimal.ROUND_HALF_EVEN);
        }
        procent = procent.max(BigDecimal.ONE);
        procent = procent.min(BigDecimal.valueOf(100));
        procent = procent.divide(BigDecimal.valueOf(100), 4, BigDecimal.ROUND_HALF_EVEN);
        if (powerTwoCountry.playerPower.compareTo(powerTwoCountry.countryPower) > 0) {
            return procent;
        } else {
            return procent.negate();
        }
    }

    /**
     * When the id is not the player and no current country matches it, the name is taken from the
     * annexed countries.
     */
    public String getTargetCountryName(int id) {
        Country targetCountry;
        String country;
        GameEngineController controller = GameEngineController.getInstance();
        if (id == PlayerCountry.getInstance().getId()) {
            country = PlayerCountry.getInstance().getName();
        } else {
            CountriesController countriesController = controller.getCountriesController();
            AnnexationController annexationController = controller.getAnnexationController();
            targetCountry = countriesController.getCountryById((long) id);
            if (targetCountry != null) {
                country = targetCountry.getName();
            } else {
                country = annexationController.getAnnexedCountryById(id).getCountryName();
            }
        }
        return country;
    }

    public void isShowEventFirstStart() {
        // The war-end dialog is shown only while clicks are allowed and currentWarEnd refers to a
        // country that still exists. The game is stopped first. A WarWinMessage selects the win
        // event; any other message selects the loss event.
        if ((alreadyVisibly || GameEngineController.getInstance().isStartDialog && currentWarEnd != null) &&
                GameEngineController.getInstance().getCountriesController().getCountryById(currentWarEnd.getCountryId()) != null) {
            if (UpdatesListener.getShowSell()) {
                GameEngineController.disableClicks();
                CalendarController.getInstance().stopGame();
                if (GameEngineController.getInstance().getMessagesController().getMessageById(currentWarEnd.messageId) instanceof WarWinMessage) {
                    GameEngineController.onEvent(EventType.WAR_END, null);
                } else {
                    GameEngineController.onEvent(EventType.WAR_END_LOSE, null);
                }
                alreadyVisibly = false;
            }
        }
    }

    public boolean isPlayerInWarWithCountry(int idCountry) {
        for (Invasion invasionAttack : getPlayersAttacks()) {
            if (invasionAttack.getTargetCountryId() == idCountry) {
                return true;
            }
        }
        for (Invasion invasionDefence : getPlayersDefences()) {
            if (invasionDefence.getInvaderCountryId() == idCountry) {
                return true;
            }
        }
        return false;
    }

    public List<Invasion> getPlayersDefences() {
        ArrayList<Invasion> list = new ArrayList<>();
        for (Invasion invasion : invasions) {
            if (invasion.getIsAttack() == 1 && invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
                list.add(invasion);
            }
        }

        return list;
    }

    public List<Invasion> getPlayersAttacks() {
        ArrayList<Invasion> list = new ArrayList<>();
        for (Invasion invasion : invasions) {
            if (invasion.getIsAttack() == 1 && invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                list.add(invasion);
            }
        }

        return list;
    }

    public HashMap<Integer, WarEndDialogItem> getNotGL30Battle() {
        return notGL30Battle;
    }

    public boolean getPlayerUnderAttack() {
        for (Invasion invasion : invasions) {
            if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId() && invasion.getIsAttack() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts unseen invasions in both directions: invasions against the player and the player's
     * own attacks.
     */
    public Integer getNotSeeInvasion() {
        Integer notSee = 0;
        ArrayList<Invasion> invasions = getInvasionDefencePlayer();
        for (Invasion invasion : invasions) {
            if (!invasion.isSeeInvasion()) {
                ++notSee;
            }
        }

        ArrayList<Invasion> invasionAttackPlayer = getInvasionAttackPlayer();
        for (Invasion invasion : invasionAttackPlayer) {
            if (!invasion.isSeeInvasion()) {
                ++notSee;
            }
        }
        return notSee;
    }

    /**
     * Holds the two powers compared by the ratio methods. The player side is divided by the
     * country side, or the reverse.
     */
    public class PowerTwoCountry {
        private final BigDecimal playerPower;
        private final BigDecimal countryPower;

        PowerTwoCountry(BigDecimal playerPower, BigDecimal countryPower) {
            this.playerPower = playerPower;
            this.countryPower = countryPower;
        }
    }
}
