/*
 * Runs the game's random daily events as a day-change observer: diplomacy offers and requests,
 * attacks on the player, foreign wars, epidemics, riots, separatist uprisings, natural disasters,
 * bandits and the weekly newspaper. One lazily created instance holds an Events record loaded from
 * EventRepository, and every event method reads and writes that record's yearly counters and day
 * cooldowns. dayChangedEvent drives the whole process. For each event it first counts cooldowns
 * down, then clears yearly counters on month 0 day 1, then calls the event method, so an event can
 * fire on the same day its counter is cleared. Each event method rolls a random chance; when the
 * roll passes, it hands the work to another controller and records the new count and cooldown.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryMinistriesConstants;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EpidemyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.BuyWarMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.MessageDisaster;
import com.garvavo.alternativehistory20tgcentury.premium.messages.RiotMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.RulersDayMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Events;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AnnexationRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.EventRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Observer of day changes; only getInstance creates it, because the constructor is private.
 */
public class EventController implements GameControllerObserver {

    /**
     * Lazily created single instance; reset sets it back to null so the next getInstance loads the
     * record from the repository again.
     */
    private static EventController ourInstance;

    /**
     * Shared event state: yearly counts of each event, day cooldowns and bandit timers. Every
     * event method in this class reads or changes it.
     */
    private Events events;

    /**
     * Loads the stored record. Only when none exists does it build a fresh one and save it at
     * once, so the defaults below apply to a new game only.
     */
    private EventController() {
        events = new EventRepository().load();
        if (events == null) {
            events = new Events();
            events.setTradeOffers(0);
            events.setTradeOffersCooldown(0);
            events.setForeignWars(0);
            events.setForeignWarsCooldown(0);
            events.setAttacks(0);
            events.setAttacksCooldown(0);
            events.setMinRelationAttacks(0);
            events.setMinRelationAttacksCooldown(0);
            events.setNoAnnexedAttacks(0);
            events.setNoAnnexedAttacksCooldown(0);
            events.setHelpOffers(0);
            events.setHelpOffersCooldown(0);
            events.setFinancialRequests(0);
            events.setResourcesRequests(0);
            events.setHelpFromBotAmount(0);
            events.setEventOffers(0);
            events.setEventOffersCooldown(0);
            events.setMeetingOffers(0);
            events.setMeetingOffersCooldown(0);
            events.setPeaceTreatyOffers(0);
            events.setPeaceTreatyOffersCooldown(0);
            events.setEpidemiesUnknown(0);
            events.setEpidemiesUnknownCooldown(0);
            events.setEpidemiesCampFever(0);
            events.setEpidemiesCampFeverCooldown(0);
            events.setEpidemiesPlague(0);
            events.setEpidemiesPlagueCooldown(0);
            events.setEpidemiesTuberculosis(0);
            events.setEpidemiesTuberculosisCooldown(0);
            events.setEpidemiesMalaria(0);
            events.setEpidemiesMalariaCooldown(0);
            events.setRulerDays(0);
            events.setRulerDaysCooldown(0);
            events.setForeignQueries(0);
            events.setForeignQueriesCooldown(0);
            events.setTradeAgreementOffers(0);
            events.setTradeAgreementOffersCooldown(0);
            events.setParleySuccess(0);
            // Bandit timers start non-zero, unlike the other cooldowns: near pirates first appear
            // after 730 days, far pirates after 180, and the fraternity and robbers after 365
            // each. All of them are counted down daily in dayChangedEvent.
            events.setPiratesNearPlayerCoolDown(730);
            events.setPiratesFarFromPlayerCoolDown(6 * 30);
            events.setPirateFraternityCoolDown(365);
            events.setRobbersCoolDown(365);
            events.setDisaster(0);
            events.setDisasterCooldown(0);
            events.setDisasterFloods(0);
            events.setDisasterFloodsCooldown(0);
            events.setDisasterDrought(0);
            events.setDisasterDroughtCooldown(0);
            events.setDisasterForestFires(0);
            events.setDisasterForestFiresCooldown(0);
            events.setDisasterTsunami(0);
            events.setDisasterTsunamiCooldown(0);
            events.setDisasterVolcanicEruption(0);
            events.setDisasterVolcanicEruptionCooldown(0);
            events.setDisasterEarthquake(0);
            events.setDisasterEarthquakeCooldown(0);
            events.setSeparatismCoolDown(0);
            new EventRepository().save(events);
        }
    }

    /**
     * Each bandit type fires on the day its timer reaches exactly 0. Setting a timer to -1
     * switches that type off for good, because dayChangedEvent decreases only positive timers and
     * this method tests only for 0.
     */
    private void eventBandits() {
        if (events.getPiratesNearPlayerCoolDown() == 0) {
            BanditsController.getInstance().createBandits(BanditType.PIRATES_NEAR);
            setPiratesNearPlayerCoolDown(-1);
        }

        // Far pirates re-arm with the cooldown from BanditsController while fewer than 3 groups
        // exist. Example: after the second spawn the count is 2, so the timer is set again; after
        // the third spawn it is 3 and the timer becomes -1.
        if (events.getPiratesFarFromPlayerCoolDown() == 0) {
            BanditsController.getInstance().createBandits(BanditType.PIRATES_FAR);
            if (BanditsController.getInstance().getBanditsAmountByType(BanditType.PIRATES_FAR) < 3) {
                setPiratesFarFromPlayerCoolDown(BanditsController.getInstance().getCoolDown(BanditType.PIRATES_FAR));
            } else {
                setPiratesFarFromPlayerCoolDown(-1);
            }
        }

        // Same scheme as far pirates, with a cap of 2 fraternity groups.
        if (events.getPirateFraternityCoolDown() == 0) {
            BanditsController.getInstance().createBandits(BanditType.PIRATE_FRATERNITY);
            if (BanditsController.getInstance().getBanditsAmountByType(BanditType.PIRATE_FRATERNITY) < 2) {
                setPirateFraternityCoolDown(BanditsController.getInstance().getCoolDown(BanditType.PIRATE_FRATERNITY));
            } else {
                setPirateFraternityCoolDown(-1);
            }
        }

        if (events.getRobbersCoolDown() == 0) {
            BanditsController.getInstance().createBandits(BanditType.ROBBERS);
            setRobbersCoolDown(-1);
        }
    }

    /**
     * At most two attack offers per year, 32 days apart. Count and cooldown change only when
     * DiplomacyController reports that an offer was made, so a failed attempt can be retried the
     * next day.
     */
    private void eventDiplomacyOfferAttack() {
        if (events.getEventOffersCooldown() <= 0) {
            if (events.getEventOffers() < 2) {
                // Only a draw of 1 from the range 1 to 175 passes.
                if (RandomHelper.randomBetween(1, 175) == 1) {
                    KievanLog.main("EventController -> triggered DiplomacyOffer");
                    if (DiplomacyController.getInstance().makeEventOfferAttack()) {
                        events.setEventOffersCooldown(32);
                        events.setEventOffers(events.getEventOffers() + 1);
                    }
                }
            }
        }
    }

    /**
     * Attacks on the player scale with how many countries the player has annexed: more annexations
     * allow more attacks per year and a better daily chance. Nothing happens while a no-wars
     * agreement from meetings is in force.
     */
    private void eventAttack() {
        GameEngineController gameEngineController = GameEngineController.getInstance();

        if (gameEngineController.getMeetingsController().getNoWars()) {
            return;
        }

        int annexedAmount = gameEngineController
                .getAnnexationController()
                .getAnnexedByPlayerAmount();
        // counter is the yearly attack cap: 2..5 annexed gives 1, 6..10 gives 2, 11..20 gives 3,
        // above 20 gives 4. With 0 or 1 annexed it stays 0 and the method returns;
        // eventNoAnnexedAttack covers the 0 case, while exactly one annexed country gets neither.
        int counter = 0;
        if (annexedAmount > 1 && annexedAmount <= 5)
            counter = 1;
        if (annexedAmount > 5 && annexedAmount <= 10)
            counter = 2;
        if (annexedAmount > 10 && annexedAmount <= 20)
            counter = 3;
        if (annexedAmount > 20)
            counter = 4;

        if (counter == 0) return;

        if (events.getAttacksCooldown() <= 0) {
            if (events.getAttacks() < counter) {
                // The range shrinks as the cap grows, using integer division: counter 1 gives
                // 1..275, counter 2 gives 1..137, counter 4 gives 1..68.
                if (RandomHelper.randomBetween(1, 275 / counter) == 1) {
                    KievanLog.main("EventController -> triggered AttackOnPlayer");
                    // false requests an ordinary attack; eventRelationAttack passes true instead.
                    if (gameEngineController.getInvasionController().makeRandomAttack(false)) {
                        events.setAttacksCooldown(30);
                        events.setAttacks(events.getAttacks() + 1);
                        // Stored at once so the count and the 30-day cooldown survive a restart.
                        new EventRepository().update(events);
                    }
                }
            }
        }
    }

    /**
     * Allows at most one disaster between the five-year resets in dayChangedEvent, and none while
     * the shared one-year cooldown set in generateDisaster runs. A random department is chosen and
     * a base figure is derived from the population. A per-type frequency limit comes from the
     * player's ministry level for that department, so a higher level allows fewer disasters.
     */
    private void eventDisaster() {
        if (events.getDisasterCooldown() == 0) {
            if (RandomHelper.randomInWideRange(5000) < 30) {
                if (events.getDisaster() < 1) {
                    // Indexes the department list with a random draw from 0 to 5; the enum order
                    // decides which draw gives which disaster.
                    MinistriesType.Disasters.Departments disaster = MinistriesType.Disasters.Departments.values()[RandomHelper.randomBetween(0, 5)];

                    // The ministry map is keyed by enum name; a missing level means no disaster
                    // that day.
                    Short level = PlayerCountry.getInstance().getMinistries().getDisasters().get(disaster.name());
                    BigDecimal temp1 = new BigDecimal(PlayerCountry.getInstance().getMainResources().getPopulation());

                    if (level == null) return;

                    switch (disaster) {
                        case DROUGHT:
                        case FLOODS:
                            // The base figure is population divided by 500..1500, rounded to a
                            // whole number. For 1,200,000 people and a divisor of 1000 it is 1200;
                            // generateDisaster passes it on as saved people.
                            temp1 = temp1.divide(new BigDecimal(RandomHelper.randomBetween(500, 1500)), 0, RoundingMode.HALF_EVEN);
                            // Frequency limit is 6 / (level / 10 + 1.9), rounded. Level 0 gives 6
                            // / 1.9 = 3.16, so 3 floods or droughts per five-year span; level 10
                            // gives 6 / 2.9 = 2.07, so 2; level 50 gives 6 / 6.9 = 0.87, so 1.
                            generateDisaster(temp1, disaster, (int) Math.round(6.0 / ((double) level / 10.0 + 1.9)));
                            break;
                        case EARTHQUAKES:
                            temp1 = temp1.divide(new BigDecimal(RandomHelper.randomBetween(100, 2000)), 0, RoundingMode.HALF_EVEN);
                            // Limit is 1 / (level / 10 + 1.6). Level 0 gives 0.625, rounded to 1,
                            // and level 4 gives exactly 0.5, also rounded to 1. Level 5 or more
                            // gives at most 1 / 2.1 = 0.48, rounded to 0; with that limit a count
                            // of 0 already meets it, so generateDisaster applies no earthquake.
                            generateDisaster(temp1, disaster, (int) Math.round(1.0 / ((double) level / 10.0 + 1.6)));
                            break;
                        case FOREST_FIRES:
                            Map<FossilBuildingType, Boolean> ret = CountriesController.getInstance().getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);
                            // Forest fires need a sawmill among the player's available fossil
                            // resources; otherwise the day passes without a disaster.
                            if (!ret.get(FossilBuildingType.SAWMILL)) return;
                            temp1 = temp1.divide(new BigDecimal(RandomHelper.randomBetween(500, 1500)), 0, RoundingMode.HALF_EVEN);
                            generateDisaster(temp1, disaster, (int) Math.round(6.0 / ((double) level / 10.0 + 1.9)));
                            break;
                        case TSUNAMI:
                            // column 0 marks countries where a tsunami can happen
                            boolean worthGeneration = CountryMinistriesConstants.availableDisasters[PlayerCountry.getInstance().getId()][0];
                            // If the player's own country cannot have a tsunami, any annexed
                            // country that can still makes one possible.
                            if (!worthGeneration) {
                                List<AnnexedCountry> annexedNow = AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId());
                                for (AnnexedCountry annexedCountry : annexedNow) {
                                    if (CountryMinistriesConstants.availableDisasters[annexedCountry.getCountryId()][0]) {
                                        worthGeneration = true;
                                        break;
                                    }
                                }
                            }

                            if (worthGeneration) {
                                // Tsunamis use a divisor of 400..2000 and the same limit as
                                // earthquakes, so a ministry level of 5 or more rules them out.
                                temp1 = temp1.divide(new BigDecimal(RandomHelper.randomBetween(400, 2000)), 0, RoundingMode.HALF_EVEN);
                                generateDisaster(temp1, disaster, (int) Math.round(1.0 / ((double) level / 10.0 + 1.6)));
                            }
                            break;
                        case VOLCANIC_ERUPTIONS:
                            // column 1 marks countries where a volcanic eruption can happen
                            worthGeneration = CountryMinistriesConstants.availableDisasters[PlayerCountry.getInstance().getId()][1];
                            // Same fallback to annexed countries as for tsunamis, using the
                            // volcano column.
                            if (!worthGeneration) {
                                List<AnnexedCountry> annexedNow = AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId());
                                for (AnnexedCountry annexedCountry : annexedNow) {
                                    if (CountryMinistriesConstants.availableDisasters[annexedCountry.getCountryId()][1]) {
                                        worthGeneration = true;
                                        break;
                                    }
                                }
                            }

                            if (worthGeneration) {
                                // Volcanic eruptions use the widest divisor, 1000..5000, and so
                                // the smallest base figure: 1,200,000 people give 240 to 1200.
                                temp1 = temp1.divide(new BigDecimal(RandomHelper.randomBetween(1000, 5000)), 0, RoundingMode.HALF_EVEN);
                                generateDisaster(temp1, disaster, (int) Math.round(1.0 / ((double) level / 10.0 + 1.6)));
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Epidemics roll only outside the tutorial, when they are not disabled in the shop and not on
     * a day the player fights a battle. The unknown epidemic allows two a year with a 32-day
     * cooldown; each of the other four allows one a year with 65 days.
     */
    private void eventEpidemy() {
        GameEngineController gameEngineController = GameEngineController.getInstance();
        if (gameEngineController.getInAppShopController().getEpidemiesDisabled()) return;

        if (InteractiveController.getInstance().getStep() == 0 && !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            // Set by any epidemic that fires, so the later checks are skipped and at most one
            // epidemic starts per day. The unknown epidemic is checked first and so takes
            // precedence.
            boolean stopZoneEpidemy = false;

            if (InvasionController.getInstance().isPlayerBattleToday()) return;

            if (events.getEpidemiesUnknownCooldown() == 0) {
                if (events.getEpidemiesUnknown() < 2) {
                    if (RandomHelper.randomBetween(1, 300) == 1) {
                        // Clicks are disabled, and the count and cooldown recorded, before the
                        // EPIDEMY event is raised with the epidemic type name in its bundle.
                        GameEngineController.disableClicks();
                        KievanLog.main("EventController -> triggered Epidemy.UNKNOWN");

                        events.setEpidemiesUnknownCooldown(32);
                        events.setEpidemiesUnknown(events.getEpidemiesUnknown() + 1);
                        stopZoneEpidemy = true;
                        GameEngineController.onEvent(EventType.EPIDEMY, new BundleUtil()
                                .type(EpidemyType.UNKNOWN.name())
                                .get());
                    }
                }
            }

            if (events.getEpidemiesCampFeverCooldown() == 0) {
                if (events.getEpidemiesCampFever() < 1) {
                    if (!stopZoneEpidemy) {
                        if (RandomHelper.randomBetween(1, 300) == 1) {
                            GameEngineController.disableClicks();
                            KievanLog.main("EventController -> triggered Epidemy.CAMP_FEVER");

                            events.setEpidemiesCampFeverCooldown(65);
                            events.setEpidemiesCampFever(events.getEpidemiesCampFever() + 1);
                            stopZoneEpidemy = true;
                            GameEngineController.onEvent(EventType.EPIDEMY, new BundleUtil()
                                    .type(EpidemyType.CAMP_FEVER.name())
                                    .get());
                        }
                    }
                }
            }

            if (events.getEpidemiesPlagueCooldown() == 0) {
                if (events.getEpidemiesPlague() < 1) {
                    if (!stopZoneEpidemy) {
                        if (RandomHelper.randomBetween(1, 300) == 1) {
                            GameEngineController.disableClicks();
                            KievanLog.main("EventController -> triggered Epidemy.PLAGUE");

                            events.setEpidemiesPlagueCooldown(65);
                            events.setEpidemiesPlague(events.getEpidemiesPlague() + 1);
                            stopZoneEpidemy = true;
                            GameEngineController.onEvent(EventType.EPIDEMY, new BundleUtil()
                                    .type(EpidemyType.PLAGUE.name())
                                    .get());
                        }
                    }
                }
            }

            if (events.getEpidemiesTuberculosisCooldown() == 0) {
                if (events.getEpidemiesTuberculosis() < 1) {
                    if (!stopZoneEpidemy) {
                        if (RandomHelper.randomBetween(1, 300) == 1) {
                            GameEngineController.disableClicks();
                            KievanLog.main("EventController -> triggered Epidemy.TUBERCULOSIS");

                            events.setEpidemiesTuberculosisCooldown(65);
                            events.setEpidemiesTuberculosis(events.getEpidemiesTuberculosis() + 1);
                            stopZoneEpidemy = true;
                            GameEngineController.onEvent(EventType.EPIDEMY, new BundleUtil()
                                    .type(EpidemyType.TUBERCULOSIS.name())
                                    .get());
                        }
                    }
                }
            }

            if (events.getEpidemiesMalariaCooldown() == 0) {
                if (events.getEpidemiesMalaria() < 1) {
                    if (!stopZoneEpidemy) {
                        // Malaria is the last check, so it leaves the flag unset.
                        if (RandomHelper.randomBetween(1, 300) == 1) {
                            GameEngineController.disableClicks();
                            KievanLog.main("EventController -> triggered Epidemy.MALARIA");

                            events.setEpidemiesMalariaCooldown(65);
                            events.setEpidemiesMalaria(events.getEpidemiesMalaria() + 1);
                            GameEngineController.onEvent(EventType.EPIDEMY, new BundleUtil()
                                    .type(EpidemyType.MALARIA.name())
                                    .get());
                        }
                    }
                }
            }
        }
    }

    /**
     * At most two requests per year. The gate passes only when randomInWideRange(999) gives 50 or
     * less; then one of the weaker countries is picked.
     */
    private void eventFinancialRequest() {
        if (events.getFinancialRequests() >= 2) return;

        int chance = 50;
        if (RandomHelper.randomInWideRange(999) > chance) return;

        List<Country> poorCountries = CountriesController.getInstance().getCountriesWithSmallerPotential();
        if (poorCountries.size() == 0) return;

        // With more than 10 countries the list is sorted weakest first, and the index, capped at
        // 10, picks among the 11 weakest. With 10 or fewer, any country can be picked and order
        // does not matter; for example, 5 countries give an index of 0..4.
        if (poorCountries.size() > 10) {
            Collections.sort(poorCountries, (o1, o2) -> o1.getMilitaryTotalPotential().compareTo(o2.getMilitaryTotalPotential()));
        }
        int number = RandomHelper.randomBetween(0, Math.min(10, poorCountries.size() - 1));
        Country poorCountry = poorCountries.get(number);

        DiplomacyController.getInstance().createEventFinancialRequest(poorCountry);
        events.setFinancialRequests(events.getFinancialRequests() + 1);
    }

    /**
     * One foreign query per year with a 65-day cooldown, skipped under a no-wars agreement. It
     * picks two countries with no peace treaty and offers the player to pay for a war between them
     * through a BuyWarMessage.
     */
    private void eventForeignQuery() {
        if (GameEngineController.getInstance().getMeetingsController().getNoWars()) {
            return;
        }

        if (events.getForeignQueriesCooldown() <= 0) {
            if (events.getForeignQueries() < 1) {
                if (RandomHelper.randomBetween(1, 80) == 1) {
                    KievanLog.main("EventController -> triggered ForeignQuery");

                    // Count and cooldown are set before the country checks, so a query that ends
                    // early for lack of countries still uses up the year's only slot.
                    events.setForeignQueriesCooldown(65);
                    events.setForeignQueries(events.getForeignQueries() + 1);

                    List<Country> nonSortList = CountriesController.getInstance().getCountries();
                    // Walks backwards so that removing an entry does not shift the indexes still
                    // to be visited.
                    for (int i = nonSortList.size() - 1; i >= 0; i--)
                        if (DiplomacyController.getInstance().getDiplomacyAsset(nonSortList.get(i).getId()).getPeaceTreatyTerm() > 0) // if have peace treaty
                            nonSortList.remove(i);
                    // Two countries are needed: one to attack and one to be attacked.
                    if (nonSortList.size() < 2) return;

                    int indexRandom = RandomHelper.randomBetween(0, nonSortList.size() - 1);
                    int firstCountryId = nonSortList.get(indexRandom).getId();
                    // Removed so the second country cannot be the first one; InvasionController
                    // picks from the rest and returns -1 when none fits.
                    nonSortList.remove(indexRandom);

                    int secondCountryId = InvasionController.getInstance().chooseRandomCountryForAttack(firstCountryId, nonSortList, true);
                    if (secondCountryId == -1) {
                        return;
                    }

                    Country firstCountry = GameEngineController.getInstance().getCountriesController().getCountryById(firstCountryId);
                    Country secondCountry = GameEngineController.getInstance().getCountriesController().getCountryById(secondCountryId);

                    // Add buy-war message
                    if (firstCountry != null && secondCountry != null) {
                        GameEngineController.getInstance().getMessagesController().addMessage(
                                new BuyWarMessage(firstCountry, secondCountry,
                                        new BigDecimal(calculateGemsMessage(secondCountry, PlayerCountry.getInstance()))));
                    }
                }
            }
        }
    }

    /**
     * Gem price of a bought war, from 20 to 50. The first part is travel days divided by 15,
     * clamped to 10..25. The second is the attacked country's potential divided by the player's,
     * rounded half up, times 5, clamped to 10..25. Example: 300 days gives 20, and potentials of
     * 9000 against 3000 give 3 × 5 = 15, for a total of 35. The player's potential must be
     * non-zero, or the division throws ArithmeticException.
     */
    public long calculateGemsMessage(Country attackedCountry, PlayerCountry attackingCountry) {
        int gems;
        int temp1 = attackedCountry.getTravellingDays() / 15;
        if (temp1 < 10) temp1 = 10;
        else if (temp1 > 25) temp1 = 25;
        gems = temp1;

        // The ratio is rounded to a whole number before scaling: 4500 against 3000 is 1.5, rounded
        // up to 2, which times 5 gives 10.
        long temp2 = new BigDecimal(attackedCountry.getMilitaryTotalPotential()).divide(new BigDecimal(attackingCountry.getMilitaryTotalPotential()), 0, RoundingMode.HALF_UP).longValue();
        temp2 *= 5;
        if (temp2 < 10) temp2 = 10;
        else if (temp2 > 25) temp2 = 25;
        return gems + temp2;
    }

    /**
     * Up to three foreign wars per year, 20 days apart, with a draw of 1 from 1..75 on each
     * eligible day. A war is counted only when InvasionController starts one.
     */
    private void eventForeignWar() {
        if (GameEngineController.getInstance().getMeetingsController().getNoWars()) {
            return;
        }

        if (events.getForeignWarsCooldown() <= 0) {
            if (events.getForeignWars() < 3) {
                if (RandomHelper.randomBetween(1, 75) == 1) {
                    KievanLog.main("EventController -> triggered ForeignWar");

                    if (GameEngineController.getInstance().getInvasionController().makeRandomForeignWar()) {
                        events.setForeignWarsCooldown(20);
                        events.setForeignWars(events.getForeignWars() + 1);
                    }
                }
            }
        }
    }

    /**
     * Up to two help gifts per year from stronger friendly countries, behind the same 50-in-999
     * gate as requests. Once the list is over 10 long, the gift comes from one of the 11
     * strongest, and the count is stored at once.
     */
    private void eventHelpFromBot() {
        if (events.getHelpFromBotAmount() >= 2) return;

        int chance = 50;
        if (RandomHelper.randomInWideRange(999) > chance) return;

        List<Country> richCountries = CountriesController.getInstance().getCountriesWithBiggerPotential();
        // Only friendly countries among the stronger ones are kept as possible helpers.
        richCountries = CountriesController.getInstance().getFriendlyCountries(richCountries);
        if (richCountries.size() == 0) return;

        if (richCountries.size() > 10) { // sort from best
            Collections.sort(richCountries, (o1, o2) -> o2.getMilitaryTotalPotential().compareTo(o1.getMilitaryTotalPotential()));
        }
        int number = RandomHelper.randomBetween(0, Math.min(10, richCountries.size() - 1));
        Country richCountry = richCountries.get(number);

        DiplomacyController.getInstance().sendHelpFromBot(richCountry);
        events.setHelpFromBotAmount(events.getHelpFromBotAmount() + 1);
        new EventRepository().update(events);
    }

    /**
     * Meetings have a yearly cap of 5, or 2 once the diplomacy research is finished. The cap also
     * sets the daily range and the cooldown: cap 5 gives 1..60 and 13 days, cap 2 gives 1..150 and
     * 32 days. Unlike most events, the meeting is counted without a success result from
     * makeRandomMeeting.
     */
    private void eventMeeting() {
        int maxAmount = 5;
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_THREE_DO_NOT_GET_WRONG)) {
            maxAmount = 2;
        }

        if (events.getMeetingOffersCooldown() <= 0) {
            if (events.getMeetingOffers() < maxAmount) {
                if (RandomHelper.randomBetween(1, 300 / maxAmount) == 1) {
                    KievanLog.main("EventController -> triggered Meeting proposal");
                    GameEngineController.getInstance().getMeetingsController().makeRandomMeeting();
                    events.setMeetingOffersCooldown(65 / maxAmount);
                    events.setMeetingOffers(events.getMeetingOffers() + 1);
                }
            }
        }
    }

    private void eventNewspaperUpdate() {
        GameEngineController.getInstance()
                .getNewspaperController()
                .makeNewNewspaperEdition();
    }

    /**
     * Covers a player with no annexed country: one attack per year, 10 chances in 15000 per day,
     * and a 30-day cooldown after an attack starts.
     */
    private void eventNoAnnexedAttack() {
        GameEngineController gameEngineController = GameEngineController.getInstance();

        if (gameEngineController.getMeetingsController().getNoWars()) {
            return;
        }

        int annexedAmount = gameEngineController
                .getAnnexationController()
                .getAnnexedByPlayerAmount();
        // The cap is 1 only with zero annexed countries; otherwise the method stops.
        int counter = 0;
        if (annexedAmount == 0)
            counter = 1;

        if (counter == 0) return;

        if (events.getNoAnnexedAttacksCooldown() <= 0) {
            if (events.getNoAnnexedAttacks() < counter) {
                if (RandomHelper.randomBetween(1, 15000) <= 10) {
                    if (gameEngineController.getInvasionController().makeRandomAttack(false)) {
                        events.setNoAnnexedAttacksCooldown(30);
                        events.setNoAnnexedAttacks(events.getAttacks() + 1);
                        new EventRepository().update(events);
                    }
                }
            }
        }
    }

    /**
     * Up to two peace treaty offers per year, 32 days apart. The daily test passes only on a draw
     * of 3 from 1..200, one value in 200 like the other events.
     */
    private void eventPeaceTreatyOffer() {
        if (events.getPeaceTreatyOffersCooldown() <= 0) {
            if (events.getPeaceTreatyOffers() < 2) {
                if (RandomHelper.randomBetween(1, 200) == 3) {
                    KievanLog.main("EventController -> triggered PeaceTreaty offer");
                    if (DiplomacyController.getInstance().makePeaceTreatyOffer()) {
                        events.setPeaceTreatyOffersCooldown(32);
                        events.setPeaceTreatyOffers(events.getPeaceTreatyOffers() + 1);
                    }
                }
            }
        }
    }

    /**
     * Attack on the player driven by hostility: at most one per year while any country has a
     * relationship of 1 or lower, with a draw of 1 from 1..275 per day. The yearly count gates it
     * here.
     */
    private void eventRelationAttack() {
        GameEngineController gameEngineController = GameEngineController.getInstance();

        if (gameEngineController.getMeetingsController().getNoWars()) {
            return;
        }

        if (events.getMinRelationAttacks() < 1) {
            if (isMinRelation()) {
                if (RandomHelper.randomBetween(1, 275) == 1) {
                    // true asks InvasionController for the relation-based kind of attack.
                    if (gameEngineController.getInvasionController().makeRandomAttack(true)) {
                        events.setMinRelationAttacksCooldown(30);
                        events.setMinRelationAttacks(events.getAttacks() + 1);
                        new EventRepository().update(events);
                    }
                }
            }
        }
    }

    /**
     * Same as eventFinancialRequest but for resources: two per year, the 50-in-999 gate, and one
     * of the 11 weakest countries when more than 10 qualify.
     */
    private void eventResourcesRequest() {
        if (events.getResourcesRequests() >= 2) return;

        int chance = 50;
        if (RandomHelper.randomInWideRange(999) > chance) return;

        List<Country> poorCountries = CountriesController.getInstance().getCountriesWithSmallerPotential();
        if (poorCountries.size() == 0) return;

        if (poorCountries.size() > 10) {
            Collections.sort(poorCountries, (o1, o2) -> o1.getMilitaryTotalPotential().compareTo(o2.getMilitaryTotalPotential()));
        }
        int number = RandomHelper.randomBetween(0, Math.min(10, poorCountries.size() - 1));
        Country poorCountry = poorCountries.get(number);

        DiplomacyController.getInstance().createEventResourcesRequest(poorCountry);
        events.setResourcesRequests(events.getResourcesRequests() + 1);
    }

    /**
     * Riots happen only when not disabled in the shop and while the player's rating is below 30. A
     * riot kills part of the population through PopulationController, takes 10 to 50 percent of
     * the player's gold and lowers the rating by 0.1 to 1.0, then posts a military message.
     */
    private void eventRiots() {
        GameEngineController gameEngineController = GameEngineController.getInstance();
        if (gameEngineController.getInAppShopController().getRiotsDisabled()) return;

        double rating = PlayerCountry.getInstance().getMainResources().getRating();
        if (rating >= 30) return;

        // Police spending widens the range and so lowers the riot chance
        int riotRange = (int) (MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.POLICE) / 3.0) + 4000;

        // A lower rating raises the threshold. At rating 10 the threshold is 30; with 3000 gold
        // spent on police the range is 1000 + 4000 = 5000, so a draw from randomInWideRange(5000)
        // must be below 30.
        if (RandomHelper.randomInWideRange(riotRange) < (int) (40.0 - rating)) {
            KievanLog.main("EventController -> triggered Riot");

            // The number of dead comes from PopulationController and is only reported in the
            // message here.
            BigInteger deadAmount = gameEngineController.getPopulationController().riotDecrease();
            double temp1 = RandomHelper.randomBetween(10.0, 50.0);
            // Gold loss is a random share of current gold: 1000 gold with a draw of 25 loses 250.
            BigDecimal gold = PlayerCountry.getInstance().getResourcesByType(OtherResourceType.GOLD).multiply(new BigDecimal(temp1 / 100.0));
            PlayerCountry.getInstance().decResourcesByType(OtherResourceType.GOLD, gold);
            MainResources mainResources = PlayerCountry.getInstance().getMainResources();
            // rating is reused here for the drop, 1..10 divided by 10, which the message reports
            // as its amount.
            rating = (double) RandomHelper.randomBetween(1, 10) / 10.0;
            mainResources.setRating(mainResources.getRating() - rating);

            Message message = new RiotMessage();
            message.category = MessageCategory.MILITARY;
            message.type = MessageType.RIOT;
            message.date = CalendarController.getInstance().getCurrentDate().getTime();
            message.countryId = PlayerCountry.getInstance().getId();
            message.countryName = PlayerCountry.getInstance().getName();
            message.decision = DecisionType.NONE;
            message.amount = BigDecimal.valueOf(rating);
            message.cost = gold;
            message.dead = deadAmount;

            gameEngineController.getMessagesController().addMessage(message);
        }
    }

    /**
     * Rulers day happens at most twice a year, 30 days apart. It raises the rating by 1.0 to 3.0
     * and posts a common message, and a higher rating gives it a better chance.
     */
    private void eventRulersDay() {
        if (events.getRulerDaysCooldown() <= 0) {
            if (events.getRulerDays() < 2) {
                double rating = PlayerCountry.getInstance().getMainResources().getRating();
                // Below 1, or at exactly 100, there is no rulers day.
                if (rating < 1 || rating == 100) {
                    return;
                }
                // The range is 1..6000 / rating: rating 60 gives 1..100 and rating 20 gives
                // 1..300. The cast drops any fraction, so rating 70 gives 85.7, which becomes
                // 1..85.
                rating = 6000.0 / rating;
                if (RandomHelper.randomBetween(1, (int) (rating)) == 1) {
                    KievanLog.main("EventController -> triggered RulersDay");
                    events.setRulerDaysCooldown(30);
                    events.setRulerDays(events.getRulerDays() + 1);
                    int temp1 = RandomHelper.randomBetween(10, 30);
                    double increase = (double) temp1 / 10.0;
                    PlayerCountry.getInstance().getMainResources().setRating(PlayerCountry.getInstance().getMainResources().getRating() + increase);

                    Message message = new RulersDayMessage();
                    message.category = MessageCategory.COMMON;
                    message.type = MessageType.RULERS_DAY;
                    message.date = CalendarController.getInstance().getCurrentDate().getTime();
                    message.countryId = PlayerCountry.getInstance().getId();
                    message.countryName = PlayerCountry.getInstance().getName();
                    message.decision = DecisionType.NONE;
                    // String.valueOf keeps the decimal as printed, so 1.7 is stored as 1.7 rather
                    // than the binary expansion that new BigDecimal(double) would give.
                    message.amount = new BigDecimal(String.valueOf(increase));
                    GameEngineController.getInstance().getMessagesController().addMessage(message);
                }
            }
        }
    }

    /**
     * Separatism runs only when riots are not disabled and its 30-day cooldown is over. It drops
     * tense annexed countries that already rioted their yearly maximum: 1, or 2 at TENSITY_HIGH
     * and above. It then picks one of the rest at random and may start an invasion of the player
     * by it.
     */
    private void eventSeparatism() {
        if (GameEngineController.getInstance().getInAppShopController().getRiotsDisabled()) {
            return;
        }
        if (events.getSeparatismCoolDown() > 0) {
            return;
        }

        List<AnnexedCountry> tense = AnnexationController.getInstance().getTenseCountries();

        // Removal goes through the iterator so the list can be changed while it is walked.
        Iterator<AnnexedCountry> iterator = tense.iterator();
        while (iterator.hasNext()) {
            AnnexedCountry annexedCountry = iterator.next();
            int riotPerYearMax = (annexedCountry.getTensityLevel() < Constants.TENSITY_HIGH) ? 1 : 2;
            if (annexedCountry.getRiotsPerYear() >= riotPerYearMax) iterator.remove();
        }

        if (tense.size() == 0) {
            return;
        }

        // chance starts at 100 minus the rounded tension, so a more tense country gets a smaller
        // range and a likelier uprising. The research bonuses enlarge the range, and the compound
        // assignment truncates back to int. Example: tension 60 gives 40, the common traditions
        // research raises it to 48, and only draws 1..4 out of 1..48 trigger.
        int chance = 100;
        AnnexedCountry separatedAnnexed = tense.get(RandomHelper.randomBetween(0, tense.size() - 1));
        chance -= separatedAnnexed.getRoundedTensityLevel();

        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_FOUR_COMMON_TRADITIONS)) {
            chance *= 1.2;
        } else if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_THREE_CULTIRAL_INFLUENCE)) {
            chance *= 1.15;
        } else if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_TWO_COMPLIANCE_LAWS)) {
            chance *= 1.1;
        }

        // Draws below 5 pass, which is four values of the range.
        if (RandomHelper.randomBetween(1, chance) < 5) {
            KievanLog.main("EventController -> triggered Separatism");

            // Separatists rise with a third of the country's army
            Country country = GameEngineController.getInstance().getCountriesController().loadCountry(separatedAnnexed.getCountryId());
            country.setName(separatedAnnexed.getNonLocaleName());
            for (ArmyUnit armyUnit : country.getArmyUnits()) {
                // Each unit count is divided by 3, rounded up, so 10 becomes 4 and 1 stays 1.
                armyUnit.setAmount(new BigDecimal(armyUnit.getAmount()).divide(new BigDecimal(3), RoundingMode.UP).toString());
            }

            Invasion invasion = new Invasion();
            invasion.setIsAttack(1);
            invasion.setInvaderCountryId(country.getId());
            invasion.setTargetCountryId(PlayerCountry.getInstance().getId());
            invasion.setArchers(new BigInteger(country.getArmyUnitByType(ArmyUnitType.ARCHER).getAmount()));
            // Horsemen join only before the bomber era and spearmen only before the tank era;
            // siege weapons and warships are always zero in this invasion.
            if (!CalendarController.getInstance().openBombersTime()) {
                invasion.setHorsemen(new BigInteger(country.getArmyUnitByType(ArmyUnitType.HORSEMAN).getAmount()));
            } else {
                invasion.setHorsemen(BigInteger.ZERO);
            }
            invasion.setSiegeWeapon(BigInteger.ZERO);
            if (!CalendarController.getInstance().openTanksTime()) {
                invasion.setSpearmen(new BigInteger(country.getArmyUnitByType(ArmyUnitType.SPEARMAN).getAmount()));
            } else {
                invasion.setSpearmen(BigInteger.ZERO);
            }
            invasion.setSwordsmen(new BigInteger(country.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount()));
            invasion.setWarships(BigInteger.ZERO);

            // Riot counts are stored before the battle is resolved, so the country counts toward
            // its yearly limit whatever the outcome.
            separatedAnnexed.setRiotsPerYear(separatedAnnexed.getRiotsPerYear() + 1);
            separatedAnnexed.setRiotsTotal(separatedAnnexed.getRiotsTotal() + 1);
            new AnnexationRepository().update(separatedAnnexed);

            events.setSeparatismCoolDown(1 * 30);
            // The player defends with the army InvasionController provides; the cooldown is set
            // just before this call and saved after it.
            GameEngineController.getInstance().getInvasionController().resolveOnPlayerBattle(invasion, true, country, GameEngineController.getInstance().getInvasionController().getDefendingArmyForPlayerCountry(), null, null);

            new EventRepository().update(events);
        }
    }

    /**
     * Up to two trade agreement offers per year, 21 days apart, with a draw of 1 from 1..20 on
     * each eligible day. An offer is counted only when one is made.
     */
    private void eventTradeAgreementOffer() {
        if (events.getTradeAgreementOffersCooldown() <= 0) {
            if (events.getTradeAgreementOffers() < 2) {
                if (RandomHelper.randomBetween(1, 60 / 3) == 1) {
                    KievanLog.main("EventController -> triggered TradeAgreement proposal");
                    if (DiplomacyController.getInstance().makeTradeAgreementOffer()) {
                        events.setTradeAgreementOffersCooldown(21);
                        events.setTradeAgreementOffers(events.getTradeAgreementOffers() + 1);
                    }
                }
            }
        }
    }

    /**
     * Up to three trade offers per year, 21 days apart, with 1 chance in 100 per day, counted only
     * when TradeController makes an offer.
     */
    private void eventTradeOffer() {
        if (events.getTradeOffersCooldown() <= 0) {
            if (events.getTradeOffers() < 3) {
                if (RandomHelper.randomBetween(1, 100) == 1) {
                    KievanLog.main("EventController -> triggered TradeOffer");
                    if (GameEngineController.getInstance().getTradeController().makeRandomTradeOffer()) {
                        events.setTradeOffersCooldown(21);
                        events.setTradeOffers(events.getTradeOffers() + 1);
                    }
                }
            }
        }
    }

    /**
     * Lazy creation without locking; the first call loads or creates the Events record.
     */
    public static EventController getInstance() {
        if (ourInstance == null) {
            ourInstance = new EventController();
        }
        return ourInstance;
    }

    /**
     * True as soon as any country has a relationship of 1 or less; an empty list gives false.
     */
    private boolean isMinRelation() {
        List<Country> nonSortList = CountriesController.getInstance().getCountryNonSort();
        for (int i = 0; i < nonSortList.size(); i++) {
            if (nonSortList.get(i).getRelationship() <= 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Daily driver, synchronized on this instance. For each event, cooldowns are decreased first,
     * yearly counters are cleared on month 0 day 1, and then the event is tried. So a cooldown of
     * 30 set today reaches 0 on the thirtieth following day, when the event may fire again. This
     * method writes no record itself; changes stay in memory until a called method or setter saves
     * them.
     */
    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        // Meetings
        if (events.getMeetingOffersCooldown() > 0) events.setMeetingOffersCooldown(events.getMeetingOffersCooldown() - 1);
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                events.setMeetingOffers(0);
            }
        }
        eventMeeting();

        // Epidemies
        if (events.getEpidemiesCampFeverCooldown() > 0) events.setEpidemiesCampFeverCooldown(events.getEpidemiesCampFeverCooldown() - 1);
        if (events.getEpidemiesMalariaCooldown() > 0) events.setEpidemiesMalariaCooldown(events.getEpidemiesMalariaCooldown() - 1);
        if (events.getEpidemiesPlagueCooldown() > 0) events.setEpidemiesPlagueCooldown(events.getEpidemiesPlagueCooldown() - 1);
        if (events.getEpidemiesTuberculosisCooldown() > 0) events.setEpidemiesTuberculosisCooldown(events.getEpidemiesTuberculosisCooldown() - 1);
        if (events.getEpidemiesUnknownCooldown() > 0) events.setEpidemiesUnknownCooldown(events.getEpidemiesUnknownCooldown() - 1);
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                events.setEpidemiesUnknown(0);
                events.setEpidemiesTuberculosis(0);
                events.setEpidemiesPlague(0);
                events.setEpidemiesMalaria(0);
                events.setEpidemiesCampFever(0);
            }
        }
        eventEpidemy();

        // Rulers day
        if (events.getRulerDaysCooldown() > 0) events.setRulerDaysCooldown(events.getRulerDaysCooldown() - 1);
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                events.setRulerDays(0);
            }
        }
        eventRulersDay();

        eventRiots();

        // Separation
        if (events.getSeparatismCoolDown() > 0) events.setSeparatismCoolDown(events.getSeparatismCoolDown() - 1);
        eventSeparatism();


        // Reset yearly data
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                // Yearly data of annexed and other countries is cleared here, after the day's
                // separatism check and before the trade events.
                AnnexationController.getInstance().resetDataForYear();
                CountriesController.getInstance().resetDataPerYear();
            }
        }

        // Trade offer
        if (events.getTradeOffersCooldown() > 0) events.setTradeOffersCooldown(events.getTradeOffersCooldown() - 1);
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                events.setTradeOffers(0);
            }
        }
        eventTradeOffer();

        // Trade agreement offer
        if (events.getTradeAgreementOffersCooldown() > 0) events.setTradeAgreementOffersCooldown(events.getTradeAgreementOffersCooldown() - 1);
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                events.setTradeAgreementOffers(0);
            }
        }
        eventTradeAgreementOffer();

        // Foreign query
        if (events.getForeignQueriesCooldown() > 0) events.setForeignQueriesCooldown(events.getForeignQueriesCooldown() - 1);
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                events.setForeignQueries(0);
            }
        }
        eventForeignQuery();

        // Foreign wars
        if (events.getForeignWarsCooldown() > 0) events.setForeignWarsCooldown(events.getForeignWarsCooldown() - 1);
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                events.setForeignWars(0);
            }
        }
        eventForeignWar();

        // Attacks on player
        if (events.getAttacksCooldown() > 0) events.setAttacksCooldown(events.getAttacksCooldown() - 1);
        if (events.getMinRelationAttacksCooldown() > 0) events.setMinRelationAttacksCooldown(events.getMinRelationAttacksCooldown() - 1);
        if (events.getNoAnnexedAttacksCooldown() > 0) events.setNoAnnexedAttacksCooldown(events.getNoAnnexedAttacksCooldown() - 1);
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                events.setAttacks(0);
                events.setMinRelationAttacks(0);
                events.setMinRelationAttacksCooldown(0);
                events.setNoAnnexedAttacks(0);
                events.setNoAnnexedAttacksCooldown(0);
            }
        }

        // Attacks run only when not disabled in the shop and the country list is not empty. The
        // three attack events are tried in this order, and each can start an attack on the same
        // day.
        GameEngineController gameEngineController = GameEngineController.getInstance();
        if (!gameEngineController.getInAppShopController().getAttacksDisabled()) {
            if (gameEngineController.getCountriesController().getCountryNonSort().size() != 0) {
                eventAttack();
                eventRelationAttack();
                eventNoAnnexedAttack();
            }
        }

        // Help offers
        if (CalendarController.getInstance().getGameTime().getDay() == 1) {
            events.setHelpOffers(0);
        }
        eventDiplomacyHelpOffers();


        // Diplomacy requests and offers
        if (events.getEventOffersCooldown() > 0) events.setEventOffersCooldown(events.getEventOffersCooldown() - 1);
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                events.setFinancialRequests(0);
                events.setResourcesRequests(0);
                events.setHelpFromBotAmount(0);
                events.setEventOffers(0);
            }
        }
        eventFinancialRequest();
        eventResourcesRequest();
        eventDiplomacyOfferAttack();
        eventHelpFromBot();


        // Peace treaty
        if (events.getPeaceTreatyOffersCooldown() > 0) events.setPeaceTreatyOffersCooldown(events.getPeaceTreatyOffersCooldown() - 1);
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                events.setPeaceTreatyOffers(0);
            }
        }
        eventPeaceTreatyOffer();


        // Disaster
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                if (CalendarController.getInstance().getGameTime().getYear() % 5 == 0) {
                    events.setDisasterFloodsCooldown(0);
                    events.setDisasterFloods(0);
                    events.setDisasterVolcanicEruptionCooldown(0);
                    events.setDisasterVolcanicEruption(0);
                    events.setDisasterTsunami(0);
                    events.setDisasterTsunamiCooldown(0);
                    events.setDisasterForestFiresCooldown(0);
                    events.setDisasterForestFires(0);
                    events.setDisasterDroughtCooldown(0);
                    events.setDisasterDrought(0);
                    events.setDisasterEarthquakeCooldown(0);
                    events.setDisasterEarthquake(0);
                    events.setDisaster(0);
                }
            }
        }
        // Decreased after the reset, so counts cleared in a fifth year still wait for a running
        // shared cooldown.
        if (events.getDisasterCooldown() > 0) events.setDisasterCooldown(events.getDisasterCooldown() - 1);
        if (events.getDisasterFloodsCooldown() > 0) events.setDisasterFloodsCooldown(events.getDisasterFloodsCooldown() - 1);
        if (events.getDisasterDroughtCooldown() > 0) events.setDisasterDroughtCooldown(events.getDisasterDroughtCooldown() - 1);
        if (events.getDisasterEarthquakeCooldown() > 0) events.setDisasterEarthquakeCooldown(events.getDisasterEarthquakeCooldown() - 1);
        if (events.getDisasterTsunamiCooldown() > 0) events.setDisasterTsunamiCooldown(events.getDisasterTsunamiCooldown() - 1);
        if (events.getDisasterVolcanicEruptionCooldown() > 0) events.setDisasterVolcanicEruptionCooldown(events.getDisasterVolcanicEruptionCooldown() - 1);
        if (events.getDisasterForestFiresCooldown() > 0) events.setDisasterForestFiresCooldown(events.getDisasterForestFiresCooldown() - 1);
        eventDisaster();

        // newspaper

        if (events.getNewspaperUpdateCooldown() < 7) { // Each week is new edition
            events.setNewspaperUpdateCooldown(events.getNewspaperUpdateCooldown() + 1);
        }

        if (events.getNewspaperUpdateCooldown() >= 7) { // Each week is new edition
            eventNewspaperUpdate();
            events.setNewspaperUpdateCooldown(0);
        }


        // parleys
        if (CalendarController.getInstance().getGameTime().getMonth() == 0) {
            if (CalendarController.getInstance().getGameTime().getDay() == 1) {
                events.setParleySuccess(0);
            }
        }

        // Bandits
        if (events.getPiratesNearPlayerCoolDown() > 0) {
            events.decreasePiratesNearCoolDown();
        }

        if (events.getPiratesFarFromPlayerCoolDown() > 0) {
            events.decreasePiratesFarCoolDown();
        }

        if (events.getPirateFraternityCoolDown() > 0) {
            events.decreasePirateFraternityCoolDown();
        }

        if (events.getRobbersCoolDown() > 0) {
            events.decreaseRobbersNearCoolDown();
        }

        eventBandits();

        // Only counted down here; other code sets it through setLowRelationsMessageCooldown.
        if (events.getLowRelationsMessageCooldown() > 0) {
            events.setLowRelationsMessageCooldown(events.getLowRelationsMessageCooldown() - 1);
        }
    }

    /**
     * Guarded by a flag: makes help offers while the flag is 0, then sets it to 1 until the
     * monthly reset in dayChangedEvent.
     */
    public void eventDiplomacyHelpOffers() {
        if (events.getHelpOffers() == 0) {
            DiplomacyController.getInstance().makeHelpOffers();
            events.setHelpOffers(1);
        }
    }

    /**
     * Applies a disaster of one type. It returns with no effect while that type's cooldown runs or
     * once its count has reached chanceFrequencyAmount. With a limit of 0, a count of 0 already
     * meets it, so the cooldown division is never reached. Otherwise it spreads the limit over
     * five years: limit 3 adds 365 * 5 / 3 = 608 days, and limit 1 adds 1825.
     */
    public void generateDisaster(BigDecimal countOfDead, MinistriesType.Disasters.Departments disaster, int chanceFrequencyAmount) {
        Message message = new MessageDisaster();
        switch (disaster) {
            case FOREST_FIRES:
                if (events.getDisasterForestFiresCooldown() != 0 || events.getDisasterForestFires() >= chanceFrequencyAmount) return;
                events.setDisasterForestFires(events.getDisasterForestFires() + 1);
                events.setDisasterForestFiresCooldown(events.getDisasterForestFiresCooldown() + 365 * 5 / chanceFrequencyAmount);
                message.type = MessageType.DISASTER_FOREST_FIRES;
                break;
            case FLOODS:
                if (events.getDisasterFloodsCooldown() != 0 || events.getDisasterFloods() >= chanceFrequencyAmount) return;
                events.setDisasterFloods(events.getDisasterFloods() + 1);
                events.setDisasterFloodsCooldown(events.getDisasterFloodsCooldown() + 365 * 5 / chanceFrequencyAmount);
                message.type = MessageType.DISASTER_FLOODS;
                break;
            case DROUGHT:
                if (events.getDisasterDroughtCooldown() != 0 || events.getDisasterDrought() >= chanceFrequencyAmount) return;
                events.setDisasterDrought(events.getDisasterDrought() + 1);
                events.setDisasterDroughtCooldown(events.getDisasterDroughtCooldown() + 365 * 5 / chanceFrequencyAmount);
                message.type = MessageType.DISASTER_DROUGHT;
                break;
            case EARTHQUAKES:
                if (events.getDisasterEarthquakeCooldown() != 0 || events.getDisasterEarthquake() >= chanceFrequencyAmount) return;
                events.setDisasterEarthquake(events.getDisasterEarthquake() + 1);
                events.setDisasterEarthquakeCooldown(events.getDisasterEarthquakeCooldown() + 365 * 5 / chanceFrequencyAmount);
                message.type = MessageType.DISASTER_EARTHQUAKES;
                break;
            case TSUNAMI:
                if (events.getDisasterTsunamiCooldown() != 0 || events.getDisasterTsunami() >= chanceFrequencyAmount) return;
                events.setDisasterTsunami(events.getDisasterTsunami() + 1);
                events.setDisasterTsunamiCooldown(events.getDisasterTsunamiCooldown() + 365 * 5 / chanceFrequencyAmount);
                message.type = MessageType.DISASTER_TSUNAMI;
                break;
            case VOLCANIC_ERUPTIONS:
                if (events.getDisasterVolcanicEruptionCooldown() != 0 || events.getDisasterVolcanicEruption() >= chanceFrequencyAmount) return;
                events.setDisasterVolcanicEruption(events.getDisasterVolcanicEruption() + 1);
                events.setDisasterVolcanicEruptionCooldown(events.getDisasterVolcanicEruptionCooldown() + 365 * 5 / chanceFrequencyAmount);
                message.type = MessageType.DISASTER_VOLCANIC_ERUPTIONS;
                break;
        }

        // Common part
        events.setDisaster(events.getDisaster() + 1);
        events.setDisasterCooldown(365); // 1 year
        KievanLog.main("EventController -> triggered DISASTER.FLOOD");
        PlayerCountry playerCountry = PlayerCountry.getInstance();

        message.category = MessageCategory.COMMON;
        message.date = CalendarController.getInstance().getCurrentDate().getTime();
        message.countryId = playerCountry.getId();
        message.countryName = playerCountry.getName();
        message.decision = DecisionType.NONE;
        // The base figure becomes saved; cost is a third of it, truncated, and dead is 0.05 to 5
        // percent of it. Example: saved 1200 gives a cost of 396 and between 0 and 60 dead.
        message.saved = countOfDead.toBigInteger();
        message.cost = BigDecimal.valueOf((int) (message.saved.intValue() * 0.33));
        message.dead = BigInteger.valueOf((long) (message.saved.doubleValue() * RandomHelper.randomBetween(0.05, 5.0) / 100));
        GameEngineController.getInstance().getMessagesController().addMessage(message);

        // Deaths come from artisans while they exceed the dead by more than 100; otherwise from
        // the largest segment. The search starts at the artisan amount, so artisans stay chosen if
        // no segment is larger. Example: 80 artisans and 30 dead fail 80 > 130, so the biggest
        // segment loses the 30.
        BigDecimal highestSegmentAmount = playerCountry.getResourcesByType(PopulationSegmentType.ARTISANS);
        if (highestSegmentAmount.compareTo(new BigDecimal(message.dead).add(new BigDecimal(100))) > 0) {
            playerCountry.decResourcesByType(PopulationSegmentType.ARTISANS, new BigDecimal(message.dead));
        } else {
            PopulationSegmentType highestSegmentType = PopulationSegmentType.ARTISANS;
            List<PopulationSegment> segments = playerCountry.getPopulationSegments();
            for (PopulationSegment segment : segments) {
                if (playerCountry.getResourcesByType(segment.getType()).compareTo(highestSegmentAmount) > 0) {
                    highestSegmentAmount = playerCountry.getResourcesByType(segment.getType());
                    highestSegmentType = segment.getType();
                }
            }

            playerCountry.decResourcesByType(highestSegmentType, new BigDecimal(message.dead));
        }

        // Total population too
        playerCountry.decResourcesByType(OtherResourceType.POPULATION, new BigDecimal(message.dead));
    }

    /**
     * Returns the live record held in the field; changes made by the caller show up here.
     */
    public Events getEvents() {
        return events;
    }

    public int getLowRelationsMessageCooldown() {
        return events.getLowRelationsMessageCooldown();
    }

    /**
     * Clears only the static instance; the next getInstance builds a new controller from the
     * stored record.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Replaces the record in memory without saving it.
     */
    public void setEvents(Events events) {
        this.events = events;
    }

    /**
     * Persists with save, unlike the bandit setters below, which use update.
     */
    public void setLowRelationsMessageCooldown(int coolDown) {
        events.setLowRelationsMessageCooldown(coolDown);
        new EventRepository().save(events);
    }

    /**
     * Stores the timer at once; eventBandits passes a BanditsController cooldown or -1 through
     * here.
     */
    public void setPirateFraternityCoolDown(int coolDown) {
        events.setPirateFraternityCoolDown(coolDown);
        new EventRepository().update(events);
    }

    /**
     * Same as the fraternity setter: either a new spawn delay or -1 to stop far pirates.
     */
    public void setPiratesFarFromPlayerCoolDown(int coolDown) {
        events.setPiratesFarFromPlayerCoolDown(coolDown);
        new EventRepository().update(events);
    }

    /**
     * eventBandits passes -1 here after the single spawn of near pirates.
     */
    public void setPiratesNearPlayerCoolDown(int coolDown) {
        events.setPiratesNearPlayerCoolDown(coolDown);
        new EventRepository().update(events);
    }

    /**
     * eventBandits passes -1 here after the single spawn of robbers.
     */
    public void setRobbersCoolDown(int coolDown) {
        events.setRobbersCoolDown(coolDown);
        new EventRepository().update(events);
    }
}
