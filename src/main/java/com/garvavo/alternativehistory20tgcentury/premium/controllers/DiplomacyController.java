/*
 * Keeps the player's diplomatic record with each other country in one in-memory list of
 * DiplomacyAssets, mirrored to DiplomacyRepository, and runs the timed processes stored on it:
 * embassy construction, peace, trade and alliance requests that travel for a number of days,
 * research contracts and help requests. The single instance is created lazily. Its constructor
 * loads the list or seeds it for a new game, and reset drops the instance so the next getInstance
 * reloads from storage. dayChangedEvent runs once per game day; it counts every pending timer down
 * and hands finished ones to the result methods, which decide acceptance, persist the record,
 * remove the map movement and post messages. The other methods raise random AI offers and
 * requests, answer UI queries, and send or receive help, with player payments going through
 * GemsInstantController.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MessagesActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AnnexedCountryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CountryInfoAllDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DiplomacyEmbassyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.InstantBuildDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeAgreementDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeDealBuySellDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InfoMessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawEconomicType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.RelationType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.messages.HelpGoldMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.HelpResourcesMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.HelpWarMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.NonaggressionApprovedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.NonaggressionCancelTermMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.NonaggressionDeniedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.NonaggressionOfferMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.TradeAgreementApprovedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.TradeAgreementDeniedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.TradeAgreementMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssetsDecoder;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DiplomacyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiplomacyController implements GameControllerObserver {
    /**
     * Lazily created singleton; reset sets it back to null.
     */
    private static DiplomacyController ourInstance;
    /**
     * Assigned at the end of the constructor on every path, after any new-game seeding, and used
     * by the day and offer methods to look up active countries.
     */
    private CountriesController countriesController;
    /**
     * Snapshot taken by saveDiplomacyState and consumed by resetDiplomacyState; null means there
     * is nothing to restore.
     */
    private DiplomacyAssetsDecoder copyAssetDecoder;

    /**
     * Creates the controller on first use. The constructor reads SharedPreferences and the
     * repository through GameEngineController's context, so that context must be available before
     * the first call.
     */
    public static DiplomacyController getInstance() {
        if (ourInstance == null) {
            ourInstance = new DiplomacyController();
        }
        return ourInstance;
    }

    /**
     * Holds one entry per country id, found by a linear scan from the end. getDiplomacyAsset
     * appends and saves a blank entry for an unknown id, so lookups never return null. When
     * created in this class it is wrapped in Collections.synchronizedList, and scans that must be
     * atomic lock on the list itself.
     */
    private List<DiplomacyAssets> diplomacyAssetsList;

    /**
     * Loads all stored records. When storage returns null, the list is seeded through
     * initBaseAgreement only if the preference flag is unset and there are no annexed countries;
     * otherwise it starts empty.
     */
    private DiplomacyController() {
        Context context = GameEngineController.getContext();
        SharedPreferences preferences = context.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        boolean isNewGameDiplomacy = preferences.getBoolean("NewGameDiplomacyInitialised", false);

        diplomacyAssetsList = new DiplomacyRepository().loadAll();

        if (diplomacyAssetsList == null) {
            if (!isNewGameDiplomacy) {
                // getDiplomacyAssets returns the field, which is still null at this point, so this
                // value is true whenever this branch runs. Seeding therefore depends on the
                // preference flag and on the annexed-country count.
                boolean newGame = getDiplomacyAssets() == null;
                boolean noAnnexedCountries = GameEngineController.getInstance().getAnnexationController().getAnnexedCountries().size() == 0;

                // The non-short-circuit & evaluates both checks. The preference written below
                // keeps the seeding from running again on later loads that also find no stored
                // list.
                if (newGame & noAnnexedCountries) {
                    // The list must exist before initBaseAgreement runs, because that method goes
                    // through getDiplomacyAsset, which appends new entries to this list.
                    diplomacyAssetsList = Collections.synchronizedList(new ArrayList<DiplomacyAssets>());
                    initBaseAgreement();
                    preferences.edit().putBoolean("NewGameDiplomacyInitialised", true).apply();
                    countriesController = GameEngineController.getInstance().getCountriesController();
                    return;
                }
            }
            // Storage returned nothing and seeding did not apply, so the game starts with an empty
            // list that getDiplomacyAsset fills on demand.
            diplomacyAssetsList = Collections.synchronizedList(new ArrayList<DiplomacyAssets>());
        }

        countriesController = GameEngineController.getInstance().getCountriesController();
    }

    /**
     * Only clears the static reference. The next getInstance builds a new controller and reloads
     * the list from the repository, so in-memory changes that were never written to storage do not
     * carry over.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Returns a new list with one decoder per entry, in list order.
     */
    public ArrayList<DiplomacyAssetsDecoder> getDiplomacyAssetsDecoder() {
        ArrayList<DiplomacyAssetsDecoder> list = new ArrayList<>();
        for (DiplomacyAssets das : diplomacyAssetsList) {
            list.add(new DiplomacyAssetsDecoder(das));
        }
        return list;
    }

    /**
     * A contract counts only when its flag is exactly 1. For example, three contracts give 3,
     * which becomes 0.03. Sixty contracts are capped at 50 and give 0.50.
     */
    public BigDecimal getResearchContractBonus() {
        /*Каждый контракт на НИОКР дает бонус к исследованиям в размере 1%,
         * не более 50%. Бонус суммируется из всех активных контрактов.*/
        BigDecimal bonus = BigDecimal.ZERO;
        for (int i = 0; i < diplomacyAssetsList.size(); i++) {
            DiplomacyAssets das = diplomacyAssetsList.get(i);
            if (das.getHasResearchContract() == 1) {
                bonus = bonus.add(BigDecimal.ONE);
            }
        }
        if (bonus.compareTo(new BigDecimal(50)) > 0) {
            bonus = new BigDecimal(50);
        }
        // With no contracts the method returns BigDecimal.ZERO without setting a scale. Any
        // positive count is divided to a fraction with two decimals.
        if (bonus.compareTo(BigDecimal.ZERO) > 0) {
            bonus = bonus.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        }
        return bonus;
    }

    /**
     * Gives the daily gold per embassy. The foreign-policy research is checked first, so once it
     * is finished it overrides the embassy-benefits discount: the cost is 0, otherwise 8,
     * otherwise 10.
     */
    public int getEmbassyGoldCost() {
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_THREE_FOREIGN_POLICY)) {
            return 0;
        } else if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_TWO_BENEFITS_EMBASSY)) {
            return 8;
        }
        return 10;
    }

    public BigDecimal calculateTotalEmbassyMaintainCost() {
        int value = getEmbassyGoldCost();
        return calculateTotalEmbassyMaintainCost(value);
    }

    /**
     * Counts every entry flagged with an embassy, including embassies still under construction,
     * because build days are not checked. For example, 4 embassies at a cost of 8 give 32, and an
     * empty list gives zero.
     */
    public BigDecimal calculateTotalEmbassyMaintainCost(int valueByResearch) {
        BigDecimal totalCost = BigDecimal.ZERO;

        int i = diplomacyAssetsList.size() - 1;
        while (i >= 0) {
            DiplomacyAssets das = diplomacyAssetsList.get(i);
            if (das.getHasEmbassy() == 1) {
                totalCost = totalCost.add(new BigDecimal(valueByResearch));
            }
            i--;
        }
        return totalCost;
    }

    /**
     * The bands close on their upper bound: 0–19 is HATE, above 19 to 29 TENSITY, above 29 to 39
     * DISLIKE, above 39 to 59 NEUTRAL, above 59 to 69 AFFECTION, above 69 to 79 FRIENDSHIP, above
     * 79 to 100 HARMONY. So 19.5 maps to TENSITY and 65 to AFFECTION. Levels below 0 or above 100
     * fall through to the NEUTRAL default.
     */
    public RelationType getRelationByRelationLevel(double level) {
        RelationType relation = RelationType.NEUTRAL;
        if (level >= 0 && level <= 19) {
            relation = RelationType.HATE;
        } else if (level > 19 && level <= 29) {
            relation = RelationType.TENSITY;
        } else if (level > 29 && level <= 39) {
            relation = RelationType.DISLIKE;
        } else if (level > 39 && level <= 59) {
            relation = RelationType.NEUTRAL;
        } else if (level > 59 && level <= 69) {
            relation = RelationType.AFFECTION;
        } else if (level > 69 && level <= 79) {
            relation = RelationType.FRIENDSHIP;
        } else if (level > 79 && level <= 100) {
            relation = RelationType.HARMONY;
        }
        return relation;
    }

    /**
     * Finishes construction when dayChangedEvent sees the build counter at 1. Zeroing the counter
     * is what lets makePeaceTreatyOffer and makeTradeAgreementOffer treat the embassy as built. It
     * then persists the record, refreshes relation views and advances the build-embassy mission.
     */
    public void endZeroEmbassyDay(DiplomacyAssets das) {
        das.setEmbassyBuildDays(0);
        new DiplomacyRepository().update(das);
        UpdatesListener.update(RelationsUpdated.class);
        // mission
        MissionsController.getInstance().checkMissionForCompletion(MissionType.BUILD_EMBASSY, MissionType.BUILD_EMBASSY.toString(), 1);

        AchievementController ac = GameEngineController.getInstance().getAchievementController();
        // The achievement is granted only while it is still unearned, so later embassies do not
        // apply it again.
        if (ac.getLocalAchievements().getAmbassador() == 0) {
            ac.applyAchievement(AchievementType.AMBASSADOR);
        }

        String countryName = ResByName.stringById(das.getCountryId());
        GameEngineController.getInstance().getNewsController().addNews(
                GameEngineController.getString(R.string.news_embassy_built, countryName), Constants.NEWS_PRIORITY_EMBASSY_BUILT);
    }

    /**
     * Sizes an AI help request from the player's stock of a resource. A stock of at least 10 gives
     * a random value from 10 to that stock. A smaller stock falls back to the range 10 to 1000.
     * For example, a stock of 400 gives 10..400, and a stock of 5 gives 10..1000.
     */
    public long calculateResources(BigDecimal max) {
        if (max.compareTo(BigDecimal.valueOf(10)) >= 0) {
            return RandomHelper.randomBetween(10, max.longValue());
        }
        return RandomHelper.randomBetween(10, 1000);
    }

    /**
     * Clears the request; product type 0 means none. The create methods below set type 1 for
     * military, 2 for fossil and 3 for domestic, and null the two unused product slots so exactly
     * one is filled.
     */
    private void removeHelpDomesticResourceOffer(int countryId) {
        DiplomacyAssets das = getDiplomacyAsset(countryId);
        das.setRequestedProductType(0);
        das.setRequestedDomesticProduct(null);
        das.setRequestedMilitaryProduct(null);
        das.setRequestedFossilProduct(null);
        das.setRequestedProductAmount(0);

        // These request methods queue the write through GameEngineController.addUpdateToDB instead
        // of calling the repository directly.
        GameEngineController.addUpdateToDB(das);
    }

    private void createHelpDomesticResourceOffer(int countryId, DomesticBuildingType res, long amount) {
        DiplomacyAssets das = getDiplomacyAsset(countryId);
        das.setRequestedProductType(3);
        das.setRequestedDomesticProduct(res);
        das.setRequestedMilitaryProduct(null);
        das.setRequestedFossilProduct(null);
        das.setRequestedProductAmount(amount);

        GameEngineController.addUpdateToDB(das);
    }

    private void createHelpFossilResourceOffer(int countryId, FossilBuildingType res, long amount) {
        DiplomacyAssets das = getDiplomacyAsset(countryId);
        das.setRequestedProductType(2);
        das.setRequestedDomesticProduct(null);
        das.setRequestedMilitaryProduct(null);
        das.setRequestedFossilProduct(res);
        das.setRequestedProductAmount(amount);

        GameEngineController.addUpdateToDB(das);
    }

    private void createHelpMilitaryResourceOffer(int countryId, MilitaryBuildingType res, long amount) {
        DiplomacyAssets das = getDiplomacyAsset(countryId);
        das.setRequestedProductType(1);
        das.setRequestedMilitaryProduct(res);
        das.setRequestedDomesticProduct(null);
        das.setRequestedFossilProduct(null);
        das.setRequestedProductAmount(amount);

        GameEngineController.addUpdateToDB(das);
    }

    /**
     * Picks a random domestic type. The amount is a random value between the player's stock and
     * the 30-day production surplus (floored at 0), then raised to at least 1000. For example,
     * stock 400 with daily production 120 and consumption 100 gives a surplus of 600. A draw of
     * 500 is then lifted to 1000, and a tensity above 50 doubles it to 2000.
     */
    private void createHelpRequestForAnnexed(int countryId) {
        // randomBetween(1, length) - 1 turns the draw into a 0-based index over all domestic
        // types.
        DomesticBuildingType res = DomesticBuildingType.values()[RandomHelper.randomBetween(1, DomesticBuildingType.values().length) - 1];
        DomesticResourcesController drc = DomesticResourcesController.getInstance();
        // от запаса игрока до месячного излишка производства, не меньше 1000
        BigDecimal amount = RandomHelper.randomBetween(PlayerCountry.getInstance().getResourcesByType(res),
                drc.getDomesticResourceDailyProduction(res).subtract(drc.getDomesticResourceDailyConsumption(res))
                        .multiply(new BigDecimal(30)).max(BigDecimal.ZERO)).max(new BigDecimal(1000));

        AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(countryId);
        // при высокой напряжённости просят вдвое больше
        if (annexedCountry != null && annexedCountry.getTensityLevel() > 50) {
            amount = amount.multiply(new BigDecimal(2));
        }
        // longValue drops any fractional part of the amount.
        createHelpDomesticResourceOffer(countryId, res, amount.longValue());
    }

    /**
     * Does the same clearing as removeHelpDomesticResourceOffer but writes straight through
     * DiplomacyRepository. sendHelp and sendHelpToAnnexed call it once the help has been
     * delivered.
     */
    private void resetHelpRequest(int countryId) {
        DiplomacyAssets das = getInstance().getDiplomacyAsset(countryId);
        das.setRequestedProductType(0);
        das.setRequestedProductAmount(0);
        das.setRequestedMilitaryProduct(null);
        das.setRequestedFossilProduct(null);
        das.setRequestedDomesticProduct(null);
        new DiplomacyRepository().update(das);
    }

    /**
     * For each active country, a 0/1 roll either clears its current request or replaces it with a
     * new one. The offer number is drawn over military, non-gold fossil and domestic types laid
     * end to end. For example, with 4 military and 5 fossil types, offers 1–4 pick military index
     * offer-1, 5–9 pick fossil index offer-5, and higher values pick domestic index offer-10. The
     * amount comes from calculateResources on the player's stock of the chosen type. Relation
     * views refresh once, after the loop.
     */
    public void makeHelpOffers() {
        List<Country> countries = countriesController.getCountryNonSort();
        List<FossilBuildingType> resources = new ArrayList<>(Arrays.asList(FossilBuildingType.getResButGold()));
        PlayerCountry pc = PlayerCountry.getInstance();

        int i = countries.size() - 1;
        while (i >= 0) {
            int roll = RandomHelper.randomBetween(0, 1); // 0 - remove; 1 - create

            if (roll == 0) {
                removeHelpDomesticResourceOffer(countries.get(i).getId());
            } else if (roll == 1) {
                int offer = RandomHelper.randomBetween(1, MilitaryBuildingType.values().length + resources.size() + DomesticBuildingType.values().length);
                if (offer <= MilitaryBuildingType.values().length) {
                    createHelpMilitaryResourceOffer(countries.get(i).getId(), MilitaryBuildingType.values()[offer - 1], calculateResources(pc.getResourcesByType(String.valueOf(MilitaryBuildingType.values()[offer - 1]))));
                } else if (offer <= MilitaryBuildingType.values().length + resources.size()) {
                    createHelpFossilResourceOffer(countries.get(i).getId(), resources.get(offer - 1 - MilitaryBuildingType.values().length), calculateResources(pc.getResourcesByType(String.valueOf(resources.get(offer - 1 - MilitaryBuildingType.values().length)))));
                } else if (offer <= MilitaryBuildingType.values().length + resources.size() + DomesticBuildingType.values().length) {
                    createHelpDomesticResourceOffer(countries.get(i).getId(), DomesticBuildingType.values()[offer - 1 - MilitaryBuildingType.values().length - resources.size()], calculateResources(pc.getResourcesByType(String.valueOf(DomesticBuildingType.values()[offer - 1 - MilitaryBuildingType.values().length - resources.size()]))));
                }
            }
            i--;
        }
        UpdatesListener.update(RelationsUpdated.class);
    }

    // МИРНЫЙ ДОГОВОР
    public String getPeaceTreatyEndDate(int countryId) {
        // The term is held as a day count and formatted into a calendar date by
        // CalendarController. A term of 0 or less returns an empty string.
        DiplomacyAssets das = getDiplomacyAsset(countryId);
        if (das.getPeaceTreatyTerm() > 0) {
            //получаем дату
            //в календаре
            CalendarController calendarController = CalendarController.getInstance();
            return calendarController.getFormatTime(das.getPeaceTreatyTerm());
        }
        return "";
    }

    /**
     * Decides a peace request once its travel time ends. A country that is no longer active has
     * its record removed from memory and storage. Otherwise the score is (player potential /
     * country potential + relationship/100 + foreign-ministry gold/1900) × 365, rounded half up.
     * The request is approved only when the requested term in days is below that score. For
     * example, potentials 300 and 100 give 3, relationship 60 gives 0.6 and spending 950 gives
     * 0.5; 4.1 × 365 = 1496.5 rounds to 1497, so a 720-day term is approved.
     */
    private void treatyResult(int countryID) {
        Country country = countriesController.getCountryById(countryID);
        if (country == null) {
            removeDiplomacyAsset(countryID, true);
            return;
        }

        DiplomacyAssets das = getDiplomacyAsset(countryID);
        boolean peaceTreaty;
        int myMilitaryPot = PlayerCountry.getInstance().getMilitaryPotential(null).intValue();
        int countryMilitaryPot = country.getMilitaryPotential().intValue();
        // The floor of 1 keeps the divisor nonzero when the country has no military potential.
        if (countryMilitaryPot < 1) {
            countryMilitaryPot = 1;
        }
        double powerProportion = myMilitaryPot / countryMilitaryPot;
        double relationshipGrade = country.getRelationship();
        double foreignGrade = MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.FOREIGN);

        BigDecimal result = new BigDecimal(((powerProportion + relationshipGrade / 100 + foreignGrade / 1900) * 365)).setScale(0, RoundingMode.HALF_UP);

        //дипломатическая мощь опредеяет, сможет ли ИИ в данный момент пойти на это
        peaceTreaty = das.getPeaceTreatyTerm() < result.intValue() ;
        if (!peaceTreaty) {
            das.setPeaceTreatyTerm(0);
        }

        if (!peaceTreaty) {
            das.setPeaceTreatyTerm(0);
            GameEngineController.getInstance().getMessagesController().addMessage(new NonaggressionDeniedMessage(country));
        } else {
            GameEngineController.getInstance().getMessagesController().addMessage(new NonaggressionApprovedMessage(country));
            // ачивка
            AchievementController ac = GameEngineController.getInstance().getAchievementController();
            if (ac.getLocalAchievements().getNonagression() == 0) {
                ac.applyAchievement(AchievementType.NONAGRESSION);
            }
            // миссия
            MissionsController.getInstance().checkMissionForCompletion(MissionType.STANDARD_NONAGRESSION, MissionType.STANDARD_NONAGRESSION.toString(), 1);
        }

        // When the messages screen is the current context, every pending cancel-term message is
        // redrawn so it reflects the new treaty state.
        if (GameEngineController.getContext() instanceof MessagesActivity) {
            List<Message> messages = MessagesController.getInstance().getSimpleMessages();
            for (Message message : messages) {
                if (message instanceof NonaggressionCancelTermMessage) {
                    MessagesActivity curAct = (MessagesActivity) GameEngineController.getContext();
                    curAct.messageUpdated(message);
                }
            }
        }
    }

    /**
     * Clearing the flag removes this country's share of getResearchContractBonus. Only this
     * country's info dialog is refreshed, while signResearchContract refreshes the dialog without
     * a country id.
     */
    public void cancelResearchContract(int countryID) {
        DiplomacyAssets das = getDiplomacyAsset(countryID);
        das.setHasResearchContract(0);
        new DiplomacyRepository().update(das);

        UpdatesListener.updateFrag(CountryInfoAllDialog.class, countryID);

        MissionsController.getInstance().updateMissionsAvailability(MissionType.RESEARCH_CONTRACT.toString());
    }

    /**
     * Sets the contract flag at once, with no travel time. It then persists the record, shows an
     * info event and advances the research-contract mission.
     */
    public void signResearchContract(int countryID) {
        DiplomacyAssets das = getDiplomacyAsset(countryID);
        das.setHasResearchContract(1);
        new DiplomacyRepository().update(das);
        UpdatesListener.updateFrag(CountryInfoAllDialog.class);

        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.research_contract_successfully_signed).get());

        MissionsController.getInstance().checkMissionForCompletion(MissionType.RESEARCH_CONTRACT, MissionType.RESEARCH_CONTRACT.toString(), 1);
    }

    /**
     * Holds the list lock for the whole scan. Each matching entry has its peace, trade and
     * alliance requests cancelled through cancelMilitaryAction, which looks the record up again by
     * id in the same thread.
     */
    public void cancelMilitaryActionsForCountry(int countriesId) {
        synchronized (diplomacyAssetsList) {
            int i = diplomacyAssetsList.size() - 1;
            while (i >= 0) {
                DiplomacyAssets das = diplomacyAssetsList.get(i);
                if (das.getCountryId() == countriesId) {
                    cancelMilitaryAction(countriesId, MilitaryActionType.DIPLOMACY_ASSET);
                    cancelMilitaryAction(countriesId, MilitaryActionType.TRADE_ASSET);
                    cancelMilitaryAction(countriesId, MilitaryActionType.DEFENSIVE_ALLIANCE);
                }
                i--;
            }
        }
    }

    //попытаться создать действие военно-дипломатическое - страны не удалена / существует
    private MilitaryAction createMilitaryAction(DiplomacyAssets das, MilitaryActionType type) {
        Country country = countriesController.getCountryById(das.getCountryId());
        AnnexedCountry annexedCountry = GameEngineController.getInstance().getAnnexationController().getAnnexedCountryById(das.getCountryId());

        //на всякий случай
        if (country == null && annexedCountry == null) {
            return null;
        }

        MilitaryAction action = new MilitaryAction();
        action.setType(type);
        // An active country uses its localized resource name, and an annexed one uses the name
        // stored on its annexation record.
        action.setCountryName(country != null ? ResByName.stringById(country.getId()) : annexedCountry.getName());
        action.setCountryId(das.getCountryId());
        action.setUniqueId(das.getCountryId());
        if (type.equals(MilitaryActionType.DIPLOMACY_ASSET)) {
            action.setFinishDate(CalendarController.getInstance().getFormatTime(das.getPeaceTreatyRequestDays()));
            action.setDaysLeft(das.getPeaceTreatyRequestDays());
            action.setTotalDays(das.getPeaceTreatyTotalDays());
        } else if (type.equals(MilitaryActionType.TRADE_ASSET)) {
            action.setFinishDate(CalendarController.getInstance().getFormatTime(das.getTradeAgreementRequestDays()));
            action.setDaysLeft(das.getTradeAgreementRequestDays());
            action.setTotalDays(das.getTradeAgreementTotalDays());
        } else if (type.equals(MilitaryActionType.DEFENSIVE_ALLIANCE)) {
            action.setFinishDate(CalendarController.getInstance().getFormatTime(das.getDefensiveAllianceRequestDays()));
            action.setDaysLeft(das.getDefensiveAllianceRequestDays());
            action.setTotalDays(das.getDefensiveAllianceTotalDays());
        }
        return action;
    }

    /**
     * Collects one action for each pending request, scanning from the end and then reversing.
     * Countries therefore come out in list order, and within one country the order is alliance,
     * trade, then peace.
     */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> actions = new ArrayList();

        synchronized (diplomacyAssetsList) {
            int i = diplomacyAssetsList.size() - 1;
            while (i >= 0) {
                DiplomacyAssets das = diplomacyAssetsList.get(i);
                if (das.getPeaceTreatyRequestDays() > 0) {
                    MilitaryAction action = createMilitaryAction(das, MilitaryActionType.DIPLOMACY_ASSET);
                    if (action != null) {
                        actions.add(action);
                    } else {
                        break;
                    }
                }
                if (das.getTradeAgreementRequestDays() > 0) {
                    MilitaryAction action = createMilitaryAction(das, MilitaryActionType.TRADE_ASSET);
                    if (action != null) {
                        actions.add(action);
                    } else {
                        break;
                    }
                }
                if (das.getDefensiveAllianceRequestDays() > 0) {
                    MilitaryAction action = createMilitaryAction(das, MilitaryActionType.DEFENSIVE_ALLIANCE);
                    if (action != null) {
                        actions.add(action);
                    } else {
                        break;
                    }
                }
                i--;
            }
        }
        Collections.reverse(actions);
        return actions;
    }

    /**
     * A concluded agreement has the flag set and no request days left. The flag alone can be 1
     * while a request is still travelling, because dayChangedEvent resolves a trade request only
     * when the flag is set, so the day check separates the two cases. The record's country must
     * also still be active.
     */
    public boolean countriesWithTradeAgreementAvailable() {
        int i = diplomacyAssetsList.size() - 1;
        while (true) {
            if (i < 0) {
                return false;
            }
            DiplomacyAssets das = diplomacyAssetsList.get(i);
            boolean tradeContract = das.getHasTradeAgreement() == 1;
            boolean isCountry = das.getTradeAgreementRequestDays() == 0;
            boolean existCountry = CountriesController.getInstance().getCountryById(das.getCountryId()) != null;
            if (tradeContract & isCountry & existCountry) {
                return true;
            }
            i--;
        }
    }

    /**
     * Candidates are countries whose embassy exists and is finished and which have no running
     * treaty term. One candidate is picked at random and offered a term of 180, 270, 360 or 720
     * days through a message. Calling getDiplomacyAsset here creates and saves a blank record for
     * any country that has none. Returns false when there are no active countries or no
     * candidates.
     */
    public boolean makePeaceTreatyOffer() {
        List<Country> countries = countriesController.getCountryNonSort();
        List<Country> countriesForEvent = new ArrayList<>();
        if (countries.size() == 0) {
            return false;
        }

        for (Country country : countries) {
            DiplomacyAssets das = getInstance().getDiplomacyAsset(country.getId());

            boolean hasEmbassy = das.getHasEmbassy() != 0;
            boolean embassyNotBuild = das.getEmbassyBuildDays() <= 0;
            boolean noPeaceTreaty = das.getPeaceTreatyTerm() <= 0;

            if (hasEmbassy && embassyNotBuild && noPeaceTreaty) {
                countriesForEvent.add(country);
            }
        }

        if (countriesForEvent.size() == 0) {
            return false;
        }

        Country country = countriesForEvent.get(RandomHelper.randomBetween(0, countriesForEvent.size() - 1));

        int value = 0;

        int deep = RandomHelper.randomBetween(1, 4);
        switch (deep) {
            case 1:
                value = 180;
                break;
            case 2:
                value = 270;
                break;
            case 3:
                value = 360;
                break;
            case 4:
                value = 360 * 2;
                break;

        }

        GameEngineController.getInstance().getMessagesController().addMessage(new NonaggressionOfferMessage(country, value));

        return true;
    }

    // конец событиям по договору о ненападении

    private String getRandomResourcePlayer() {
        List<String> resources = new ArrayList<>();

        for (FossilBuildingType type : FossilBuildingType.values()) {
            if (PlayerCountry.getInstance().getFossilBuildingByType(type).getAmount() > 0) {
                if (type != FossilBuildingType.GOLD_MINE && type != FossilBuildingType.POWER_PLANT) {
                    resources.add(type.name());
                }
            }
        }

        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            if (PlayerCountry.getInstance().getDomesticBuildingByType(type).getAmount() > 0) {
                resources.add(type.name());
            }
        }
        return resources.get(RandomHelper.randomBetween(0, resources.size() - 1));
    }

    /**
     * For each country with relationship above 70, marks an embassy and a trade agreement as
     * already in place, with no build or request days, and persists the record. When the player
     * country's id is 0, budgetMinus is lowered by 10 for each such country. The constructor calls
     * this while seeding a new game.
     */
    public void initBaseAgreement() {
        for (Country country : GameEngineController.getInstance().getCountriesController().getCountryNonSort()) {
            if (country.getRelationship() > 70.0) {
                DiplomacyAssets das = getDiplomacyAsset(country.getId());
                das.setHasEmbassy(1);
                das.setHasTradeAgreement(1);
                new DiplomacyRepository().update(das);

                MainResources mainResources = PlayerCountry.getInstance().getMainResources();

                if (PlayerCountry.getInstance().getId() == 0) {
                    mainResources.setBudgetMinus(mainResources.getBudgetMinus() - 10);
                }
            }
        }
    }

    /**
     * Returns true as soon as one active country has neither an alliance nor an alliance request
     * on its way. Returns false at once when there are no active countries. Records whose country
     * is gone fail the null check and are skipped.
     */
    public boolean isCountryWithNoDefenciveAlliance() {
        if (CountriesController.getInstance().getCountryNonSort().size() == 0) {
            return false;
        }
        for (int i = 0; i < diplomacyAssetsList.size(); i++) {
            DiplomacyAssets diplomacyAssets = diplomacyAssetsList.get(i);
            Country countryById = CountriesController.getInstance().getCountryById(diplomacyAssets.getCountryId());
            if (diplomacyAssets.getHasDefensiveAlliance() == 0 && diplomacyAssets.getDefensiveAllianceRequestDays() == 0 && countryById != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any active country has no research contract. There is no request phase to
     * check, because contracts are signed at once.
     */
    public boolean isCountryWithNoResearchContract() {
        if (CountriesController.getInstance().getCountryNonSort().size() == 0) {
            return false;
        }
        for (int i = 0; i < diplomacyAssetsList.size(); i++) {
            DiplomacyAssets diplomacyAssets = diplomacyAssetsList.get(i);
            Country countryById = CountriesController.getInstance().getCountryById(diplomacyAssets.getCountryId());
            if (diplomacyAssets.getHasResearchContract() == 0 && countryById != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any active country has neither a trade agreement nor a trade request
     * pending.
     */
    public boolean isCountryWithNoTrade() {
        if (CountriesController.getInstance().getCountryNonSort().size() == 0) {
            return false;
        }
        for (int i = 0; i < diplomacyAssetsList.size(); i++) {
            DiplomacyAssets diplomacyAssets = diplomacyAssetsList.get(i);
            Country countryById = CountriesController.getInstance().getCountryById(diplomacyAssets.getCountryId());
            if (diplomacyAssets.getHasTradeAgreement() == 0 && diplomacyAssets.getTradeAgreementRequestDays() == 0 && countryById != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any active country has neither a treaty term nor a peace request pending.
     */
    public boolean isCountryWithNoTreaty() {
        if (CountriesController.getInstance().getCountryNonSort().size() == 0) {
            return false;
        }
        for (int i = 0; i < diplomacyAssetsList.size(); i++) {
            DiplomacyAssets diplomacyAssets = diplomacyAssetsList.get(i);
            Country countryById = CountriesController.getInstance().getCountryById(diplomacyAssets.getCountryId());
            if (diplomacyAssets.getPeaceTreatyTerm() == 0 && diplomacyAssets.getPeaceTreatyRequestDays() == 0 && countryById != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike getAlliedCountries and getAllAlliedCountries, this check ignores records whose
     * country is no longer active.
     */
    public boolean hasAlliedCountries() {
        for (int i = 0; i < diplomacyAssetsList.size(); i++) {
            DiplomacyAssets diplomacyAssets = diplomacyAssetsList.get(i);
            Country countryById = CountriesController.getInstance().getCountryById(diplomacyAssets.getCountryId());
            if (diplomacyAssets.getHasDefensiveAlliance() == 1 && countryById != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns country ids as decimal strings. Because a set is used, duplicate ids collapse into
     * one.
     */
    public Set<String> getAlliedCountries() {
        Set<String> strings = new HashSet<>();
        for (int i = 0; i < diplomacyAssetsList.size(); i++) {
            DiplomacyAssets diplomacyAssets = diplomacyAssetsList.get(i);
            if (diplomacyAssets.getHasDefensiveAlliance() == 1) {
                strings.add(String.valueOf(diplomacyAssets.getCountryId()));
            }
        }
        return strings;
    }

    public List<Integer> getAllAlliedCountries() {
        List<Integer> countries = new ArrayList<>();
        for (int i = 0; i < diplomacyAssetsList.size(); i++) {
            DiplomacyAssets diplomacyAssets = diplomacyAssetsList.get(i);
            if (diplomacyAssets.getHasDefensiveAlliance() == 1) {
                countries.add(diplomacyAssets.getCountryId());
            }
        }
        return countries;
    }

    /**
     * Cancelling peace zeroes both the request and the term. Cancelling trade also clears the
     * agreement flag. Cancelling an alliance only clears the request days, so an alliance already
     * formed stays. Each case removes the map movement; the record is then persisted and the map
     * dialog and action lists refresh.
     */
    public void cancelMilitaryAction(int countryId, MilitaryActionType type) {
        DiplomacyAssets das = getDiplomacyAsset(countryId);
        if (type.equals(MilitaryActionType.DIPLOMACY_ASSET)) {
            das.setPeaceTreatyRequestDays(0);
            das.setPeaceTreatyTerm(0);
            GameEngineController.getInstance().getMapController().deleteMovement(das.getCountryId(), MilitaryActionType.DIPLOMACY_ASSET);
        } else if (type.equals(MilitaryActionType.TRADE_ASSET)) {
            das.setHasTradeAgreement(0);
            das.setTradeAgreementRequestDays(0);
            GameEngineController.getInstance().getMapController().deleteMovement(das.getCountryId(), MilitaryActionType.TRADE_ASSET);
        } else if (type.equals(MilitaryActionType.DEFENSIVE_ALLIANCE)) {
            das.setDefensiveAllianceRequestDays(0);
            GameEngineController.getInstance().getMapController().deleteMovement(das.getCountryId(), MilitaryActionType.DEFENSIVE_ALLIANCE);
        }
        new DiplomacyRepository().update(das);
        CalendarController.getInstance().updateMovementOnMapDialog();
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * Picks a random player resource the same way getRandomResourcePlayer does. The request amount
     * is max(daily production, 10) × (30 + random 0–90) days. For example, daily 50 with a roll of
     * 20 gives 2500. A resource that is neither FOSSIL nor FOOD keeps a daily value of 0, which is
     * raised to 10, giving 300..1200.
     */
    public void createEventResourcesRequest(Country country) {
        List<String> resources = new ArrayList<>();

        for (FossilBuildingType type : FossilBuildingType.values()) {
            if (PlayerCountry.getInstance().getFossilBuildingByType(type).getAmount() > 0) {
                if (type != FossilBuildingType.GOLD_MINE && type != FossilBuildingType.POWER_PLANT) {
                    resources.add(type.name());
                }
            }
        }

        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            if (PlayerCountry.getInstance().getDomesticBuildingByType(type).getAmount() > 0) {
                resources.add(type.name());
            }
        }
        String nameResource = resources.get(RandomHelper.randomBetween(0, resources.size() - 1));
        BigDecimal dailyAmount = BigDecimal.ZERO;
        if (IndustryType.getInd(nameResource) == IndustryType.FOSSIL) {
            FossilBuildingType fossilType = IndustryType.getFossil(nameResource);
            FossilBuilding building = PlayerCountry.getInstance().getFossilBuildingByType(fossilType);
            dailyAmount = FossilResourcesController.getInstance().getFossilResourceDailyProduction(building.getType());
        } else if (IndustryType.getInd(nameResource) == IndustryType.FOOD) {
            DomesticBuildingType domesticType = IndustryType.getFood(nameResource);
            dailyAmount = DomesticResourcesController.getInstance().getDomesticResourceDailyProduction(domesticType);
        }
        BigDecimal value = dailyAmount.max(BigDecimal.TEN).multiply(new BigDecimal(30).add(new BigDecimal(RandomHelper.randomBetween(0, 90))));

        createEventResourceRequest(country, nameResource, value);
    }

    /**
     * The request is max(budget growth, 100) × (30 + random 0–60). For example, growth 250 with a
     * roll of 10 gives 10000. Zero or negative growth still gives at least 100 × 30 = 3000.
     */
    public void createEventFinancialRequest(Country country) {
        BigDecimal goldRequest = BigDecimal.valueOf(PlayerCountry.getInstance().getMainResources().getBudgetGrowth().doubleValue()).max(new BigDecimal(100))
            .multiply(new BigDecimal(30).add(new BigDecimal(RandomHelper.randomBetween(0, 60))))
        ;
        GameEngineController.getInstance().getMessagesController().addMessage(new HelpGoldMessage(country, goldRequest));
    }

    private void createEventAttackOffer(Country country, Country countryNo) {
        GameEngineController.getInstance().getMessagesController().addMessage(new HelpWarMessage(country, countryNo));
    }

    private void createEventResourceRequest(Country country, String nameResource, BigDecimal value) {
        GameEngineController.getInstance().getMessagesController().addMessage(new HelpResourcesMessage(country, nameResource, value));
    }

    /**
     * Needs at least two active countries and getNoWars unset. A random country becomes the asker,
     * and InvasionController chooses the target from the same list; -1 means no target exists and
     * nothing is sent.
     */
    public boolean makeEventOfferAttack() {
        List<Country> countries = countriesController.getCountryNonSort();

        if (countries.size() <= 1) {
            return false;
        }

        if (GameEngineController.getInstance().getMeetingsController().getNoWars()) {
            return false;
        }

        Country country = countries.get(RandomHelper.randomBetween(0, countries.size() - 1));
        int countryNoId = InvasionController.getInstance().chooseRandomCountryForAttack(country.getId(), countries, true);

        if (countryNoId == -1) {
            return false;
        }

        Country countryNo = CountriesController.getInstance().getCountryById(countryNoId);

        createEventAttackOffer(country, countryNo);

        return true;
    }

    /**
     * Removes every entry with this id, scanning from the end so removals do not shift the indices
     * still to visit. With fromRepo, the repository delete runs once per removed entry. Without it
     * only memory changes, which resetDiplomacyState relies on before adding a copy back.
     */
    public void removeDiplomacyAsset(int countryID, boolean fromRepo) {
        for (int i = diplomacyAssetsList.size() - 1; i >= 0; i--) {
            if (diplomacyAssetsList.get(i).getCountryId() == countryID) {
                diplomacyAssetsList.remove(i);
                if (fromRepo) {
                    new DiplomacyRepository().delete(countryID);
                }
            }
        }
    }

    /**
     * Gives an annexed country a fresh record with default values and a new domestic help request.
     * The new entry is added to the list before createHelpRequestForAnnexed runs, so that method's
     * getDiplomacyAsset call finds it instead of creating and saving another. An existing record
     * is replaced and updated in storage; a new one is saved.
     */
    public void resetAnnexedDiplomacyAsset(int countryID) {
        for (int i = diplomacyAssetsList.size() - 1; i >= 0; i--) {
            DiplomacyAssets das = diplomacyAssetsList.get(i);
            if (das.getCountryId() == countryID) {
                diplomacyAssetsList.remove(das);
                DiplomacyAssets newDas = new DiplomacyAssets(countryID);
                diplomacyAssetsList.add(newDas);
                createHelpRequestForAnnexed(countryID);
                new DiplomacyRepository().update(newDas);
                return;
            }
        }

        DiplomacyAssets das = new DiplomacyAssets(countryID);
        diplomacyAssetsList.add(das);
        createHelpRequestForAnnexed(countryID);
        new DiplomacyRepository().save(das);
    }

    /**
     * Takes the snapshot before a dialog changes the record. Only one snapshot is held, so a
     * second call overwrites the first.
     */
    public void saveDiplomacyState(int countryID) {
        DiplomacyAssets das = getInstance().getDiplomacyAsset(countryID);
        copyAssetDecoder = new DiplomacyAssetsDecoder(das);
    }

    // восстанавливает сохранённое состояние, если restore == true
    public void resetDiplomacyState(boolean restore) {
        if (copyAssetDecoder == null) {
            return;
        }
        if (restore) {
            removeDiplomacyAsset(copyAssetDecoder.getcId(), false);
            DiplomacyAssets das = new DiplomacyAssets(copyAssetDecoder);
            if (!diplomacyAssetsList.contains(das)) {
                diplomacyAssetsList.add(das);
            }
            new DiplomacyRepository().update(das);
            UpdatesListener.updateFrag(CountryInfoAllDialog.class, das.getCountryId());
            UpdatesListener.close(DiplomacyEmbassyDialog.class);
            UpdatesListener.close(TradeAgreementDialog.class);
            UpdatesListener.close(InstantBuildDialog.class);
        }
        copyAssetDecoder = null;
    }

    /**
     * The travel time from CountryDistances, with factor 0.25, becomes both the countdown and the
     * total, so map progress starts at zero. dayChangedEvent counts it down and calls
     * endZeroAllianceDay when it reaches 0. The counters must be set before addNewActionOnMap,
     * which copies them into the movement. The info event shows the arrival date.
     */
    public void addDefensiveAlliance(int countryID) {
        DiplomacyAssets das = getDiplomacyAsset(countryID);

        int travelDays = CountryDistances.getDistancePlayer(countryID, 0.25);

        das.setDefensiveAllianceRequestDays(travelDays);
        das.setDefensiveAllianceTotalDays(travelDays);
        new DiplomacyRepository().update(das);
        UpdatesListener.updateFrag(CountryInfoAllDialog.class);

        addNewActionOnMap(das, MilitaryActionType.DEFENSIVE_ALLIANCE);

        String mes = GameEngineController.getContext().getString(R.string.diplomacy_treaty_dialog_sent_message);
        mes += "\n(" + CalendarController.getInstance().getFormatTime(travelDays) + ")";
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(mes).get());
    }

    /**
     * Sets the relationship with the given country to 0 and passes 10.0 to
     * decRelationAllCountries. The alliance flags on the record are not touched here.
     */
    public void breakDefensiveAllianceForAttack(int employerId) {
        Country country = CountriesController.getInstance().getCountryById(employerId);
        country.setRelationship(0);
        CountriesController.getInstance().decRelationAllCountries(10.0);
    }

    /**
     * Does nothing unless an alliance exists. With printMessage, an alliance-broken message is
     * posted. Otherwise hasAnyAction costs 10 relationship, written straight to the database. With
     * both false the break is silent and costs nothing, which embassyDestroy uses because it
     * applies its own penalty. In every case the map movement and allied-army actions are
     * cancelled and missions are re-evaluated.
     */
    public void breakDefensiveAlliance(int countryId, boolean printMessage, boolean hasAnyAction) {
        DiplomacyAssets das = getDiplomacyAsset(countryId);

        if (das.getHasDefensiveAlliance() == 0) {
            return;
        }

        das.setHasDefensiveAlliance(0);
        das.setDefensiveAllianceRequestDays(0);
        new DiplomacyRepository().update(das);
        if (printMessage) {
            InfoMessage mes = new InfoMessage();
            mes.category = MessageCategory.MILITARY;
            mes.type = MessageType.DEFENSIVE_ALLIANCE;
            mes.countryId = countryId;
            mes.countryName = CountriesController.getInstance().getCountryById(countryId).getName();
            mes.resType = InfoMessageType.ALLIANCE_BROKEN.toString();
            GameEngineController.getInstance().getMessagesController().addMessage(mes);
        } else if (hasAnyAction) {
            Country country = CountriesController.getInstance().getCountryById(countryId);
            country.setRelationship(country.getRelationship() - 10);
            DatabaseHelper.update(country.getUpdateRelationshipString());
        }

        GameEngineController.getInstance().getMapController().deleteMovement(das.getCountryId(), MilitaryActionType.DEFENSIVE_ALLIANCE);

        AlliedArmyController.getInstance().cancelAllActionsWithCountry(countryId, false);
        UpdatesListener.updateFrag(CountryInfoAllDialog.class, countryId);
        UpdatesListener.update(RelationsUpdated.class, countryId);

        MissionsController.getInstance().updateMissionsAvailability(MissionType.DEFENCIVE_ALLIANCE.toString());
        MissionsController.getInstance().updateMissionsAvailability(MissionType.SEND_ALLIED_ARMY.toString());
    }

    /**
     * Acts only on an existing contract. It cancels the contract and posts a research-broken
     * message naming the country.
     */
    public void breakResearchContract(int countryId) {
        DiplomacyAssets das = getDiplomacyAsset(countryId);

        if (das.getHasResearchContract() == 1) {
            cancelResearchContract(countryId);
            InfoMessage mes = new InfoMessage();
            mes.category = MessageCategory.COMMON;
            mes.type = MessageType.RESEARCH_CONTRACT;
            mes.countryId = countryId;
            mes.countryName = CountriesController.getInstance().getCountryById(countryId).getName();
            mes.resType = InfoMessageType.RESEARCH_BROKEN.toString();
            GameEngineController.getInstance().getMessagesController().addMessage(mes);
        }
    }

    // events
    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        int diplomacyListSize = diplomacyAssetsList.size();
        for (int i = diplomacyListSize - 1; i >= 0; i-- ) {
            DiplomacyAssets das = diplomacyAssetsList.get(i);

            int peaceRequest = das.getPeaceTreatyRequestDays();
            int peaceAgreement = das.getPeaceTreatyTerm();
            int tradeRequest = das.getTradeAgreementRequestDays();

            // A peace request resolves on the day its counter reads 1 instead of being decremented
            // to 0. endZeroTreaty then clears the counter.
            if (peaceRequest == 1) {
                endZeroTreaty(das);
            } else if (peaceRequest > 0) {
                das.setPeaceTreatyRequestDays(peaceRequest - 1);
                GameEngineController.getInstance().getMapController().updateMovement(das.getCountryId(), MilitaryActionType.DIPLOMACY_ASSET, das.getPeaceTreatyRequestDays());

            }

            // окончание срока мирного договора
            if (peaceAgreement == 1 && peaceRequest == 0) {
                das.setPeaceTreatyRequestDays(0);
                Country trader = countriesController.getCountryById(das.getCountryId());
                if (trader != null) {
                    GameEngineController.getInstance().getMessagesController().addMessage(new NonaggressionCancelTermMessage(trader));
                }
            }

            // A trade request resolves at 1 only while the flag is still set. With the flag
            // cleared, the else branch just counts down to 0 and no result is produced.
            if (tradeRequest == 1 && das.getHasTradeAgreement() == 1) {
                tradeAgreementResult(das);
            } else if (tradeRequest > 0) {
                tradeRequest--;
                das.setTradeAgreementRequestDays(tradeRequest);
                GameEngineController.getInstance().getMapController().updateMovement(das.getCountryId(), MilitaryActionType.TRADE_ASSET, das.getTradeAgreementRequestDays());
            }

            // The term counts down only when no request is pending, because during a request it
            // holds the requested length. On the day a request resolves, peaceRequest was 1, so
            // the term is not decremented that day.
            if (peaceAgreement > 0 && peaceRequest == 0) {
                das.setPeaceTreatyTerm(peaceAgreement - 1);
            }

            // Construction finishes on the day the counter reads 1, through endZeroEmbassyDay.
            if (das.getEmbassyBuildDays() > 1) {
                das.setEmbassyBuildDays(das.getEmbassyBuildDays() - 1);
            } else if (das.getEmbassyBuildDays() == 1) {
                endZeroEmbassyDay(das);
            }

            // The angry status lapses once the current date is past the record's parley end date.
            if (currentDate.after(das.getEndDayParley()) && das.isAngryCountry()) {
                das.setAngryCountry(false);
            }

            // Unlike peace, the alliance counter is decremented first and resolved once it reaches
            // 0 on the same day. sendEventAlliance keeps a record that was already at 0 from being
            // resolved again.
            boolean sendEventAlliance = false;
            if (das.getDefensiveAllianceRequestDays() > 0) {
                das.setDefensiveAllianceRequestDays(das.getDefensiveAllianceRequestDays() - 1);
                GameEngineController.getInstance().getMapController().updateMovement(das.getCountryId(), MilitaryActionType.DEFENSIVE_ALLIANCE, das.getDefensiveAllianceRequestDays());
                sendEventAlliance = true;
            }
            if (sendEventAlliance && das.getDefensiveAllianceRequestDays() == 0) {
                endZeroAllianceDay(das);
            }

        }

        LawsController lc = LawsController.getInstance();
        // The improved-diplomacy law raises relations by passing the growth coefficient, negated,
        // to the decrease method.
        if (lc.getLaws().getCurrentEconomicLaw() == LawEconomicType.IMPROVED_DIPLOMACY) {
            CountriesController.getInstance().decRelationAllCountries(-lc.getRelationsDayGrowthCoeff().doubleValue());
        }

        // Sets the coefficient for the daily relation change. It is 1 by default and 0.9 after the
        // big-time-politics research, minus 0.1 for each of the other two researches. All three
        // give 0.7, and only the latter two give 0.8.
        double diplomaticCoefficent = 1;

        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_THREE_BIG_TIME_POLITICS)) {
            diplomaticCoefficent = 0.9;
        }
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_TWO_OPEN_WELCOME)) {
            diplomaticCoefficent -= 0.1;
        }
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_ONE_GOOD_MANNERS)) {
            diplomaticCoefficent -= 0.1;
        }
        CountriesController.getInstance().decRelationAllCountries(0, diplomaticCoefficent, true, -1);
    }

    /**
     * A positive term here is the requested length, so only requests that carry a term are judged
     * by treatyResult. A term already zeroed, for example by cancelMilitaryAction, just ends the
     * request. Either way the request is cleared, persisted, its movement removed and the views
     * refreshed.
     */
    public void endZeroTreaty(DiplomacyAssets das) {
        if (das.getPeaceTreatyTerm() > 0) {
            treatyResult(das.getCountryId());
        }

        das.setPeaceTreatyRequestDays(0);
        new DiplomacyRepository().update(das);
        UpdatesListener.update(MilitaryActionsUpdated.class);
        GameEngineController.getInstance().getMapController().deleteMovement(das.getCountryId(), MilitaryActionType.DIPLOMACY_ASSET);
        UpdatesListener.updateFrag(CountryInfoAllDialog.class, das.getCountryId());
    }

    /**
     * Acceptance needs a rounded relationship of at least 75 and player potential strictly greater
     * than half of the country's. BigInteger halving truncates: for a country at 1001 the half is
     * 500, so a player at 501 succeeds and one at 500 fails. A relationship failure is reported
     * instead of a power failure. Whatever the outcome, the request days are cleared, the record
     * persisted and a military info message sent.
     */
    public void endZeroAllianceDay(DiplomacyAssets das) {
        String result = InfoMessageType.ALLIANCE_SUCCESS.toString();
        Country country = CountriesController.getInstance().getCountryById(das.getCountryId());
        if (country == null) {
            return;
        }
        if (country.getRoundedRelationship() >= 75) {
            if (PlayerCountry.getInstance().getMilitaryPotential(null).compareTo(country.getMilitaryPotential().divide(BigInteger.valueOf(2))) > 0) {
                das.setHasDefensiveAlliance(1);
                MapController.getInstance().updateCountryPoints(das.getCountryId());
                MissionsController.getInstance().checkMissionForCompletion(MissionType.DEFENCIVE_ALLIANCE, MissionType.DEFENCIVE_ALLIANCE.toString(), 1);
                MissionsController.getInstance().updateMissionsAvailability(MissionType.SEND_ALLIED_ARMY.toString());
            } else {
                result = InfoMessageType.ALLIANCE_FAIL_POWER.toString();
            }
        } else {
            result = InfoMessageType.ALLIANCE_FAIL_RELATIONS.toString();
        }
        das.setDefensiveAllianceRequestDays(0);
        new DiplomacyRepository().update(das);
        UpdatesListener.updateFrag(CountryInfoAllDialog.class, das.getCountryId());
        UpdatesListener.update(MilitaryActionsUpdated.class);
        GameEngineController.getInstance().getMapController().deleteMovement(das.getCountryId(), MilitaryActionType.DEFENSIVE_ALLIANCE);

        InfoMessage mes = new InfoMessage();
        mes.category = MessageCategory.MILITARY;
        mes.type = MessageType.DEFENSIVE_ALLIANCE;
        mes.countryId = das.getCountryId();
        mes.countryName = country.getName();
        mes.resType = result;
        GameEngineController.getInstance().getMessagesController().addMessage(mes);
    }

    /**
     * Finds the record by country id, scanning from the end. For an unknown id it creates, appends
     * and saves a blank record, so callers always get a record, but a lookup can write to storage.
     */
    public DiplomacyAssets getDiplomacyAsset(int countryId) {
        for (int i = diplomacyAssetsList.size() - 1; i >= 0; i--) {
            if (diplomacyAssetsList.get(i).getCountryId() == countryId) {
                return diplomacyAssetsList.get(i);
            }
        }

        DiplomacyAssets das = new DiplomacyAssets(countryId);
        diplomacyAssetsList.add(das);

        new DiplomacyRepository().save(das);
        return das;
    }

    /**
     * Returns the live list, not a copy, so callers that iterate or change it share it with this
     * controller.
     */
    public List<DiplomacyAssets> getDiplomacyAssets() {
        return diplomacyAssetsList;
    }

    /**
     * Builds the movement from the record's current counters, so the request days must already be
     * set, as addDefensiveAlliance does before calling.
     */
    public void addNewActionOnMap(DiplomacyAssets das, MilitaryActionType type) {
        MilitaryAction action = createMilitaryAction(das, type);
        MapController.getInstance().addMovement(action);
    }

    /**
     * Picks one random active country per call and makes an offer only if that country has a
     * finished embassy and no agreement flag. Otherwise it returns false, even when another
     * country would qualify.
     */
    public boolean makeTradeAgreementOffer() {
        List<Country> countries = countriesController.getCountryNonSort();

        if (countries.size() == 0) return false;

        Country country = countries.get(RandomHelper.randomBetween(0, countries.size() - 1));

        DiplomacyAssets das = getInstance().getDiplomacyAsset(country.getId());

        boolean hasEmbassy = das.getHasEmbassy() != 0;
        boolean embassyNotBuild = das.getEmbassyBuildDays() <= 0;
        boolean isOnceTreaty = das.getHasTradeAgreement() != 1;

        if (hasEmbassy && embassyNotBuild && isOnceTreaty) {
            GameEngineController.getInstance().getMessagesController().addMessage(new TradeAgreementMessage(country));
            return true;
        }
        return false;
    }

    /**
     * A country that is no longer active has its record removed from memory and storage, and its
     * movement is deleted. Otherwise the grade is relationship + foreign-ministry gold/190,
     * truncated to int. The deal is accepted when the grade beats a random 30–99 roll. For
     * example, relationship 55 with spending 1900 gives 65: a roll of 60 accepts and a roll of 70
     * refuses. Refusal clears the agreement flag.
     */
    public void tradeAgreementResult(DiplomacyAssets das) {
        Country country = countriesController.getCountryById(das.getCountryId());

        if (country == null) {
            removeDiplomacyAsset(das.getCountryId(), true);
            UpdatesListener.update(MilitaryActionsUpdated.class);
            GameEngineController.getInstance().getMapController().deleteMovement(das.getCountryId(), MilitaryActionType.TRADE_ASSET);
            return;
        }

        das.setTradeAgreementRequestDays(0);
        double ministerSpending = MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.FOREIGN);

        double relationsGrade = country.getRelationship() + ministerSpending / 190;

        // An additional step above 1 from InteractiveController forces acceptance whatever the
        // roll.
        boolean isContract = (int) relationsGrade > RandomHelper.randomBetween(30, 99) || InteractiveController.getInstance().getAdditionalStep() > 1;

        if (isContract) {
            UpdatesListener.updateFrag(TradeDealBuySellDialog.class);
            GameEngineController.getInstance().getMessagesController().addMessage(new TradeAgreementApprovedMessage(country));
            // achievement
            AchievementController ac = GameEngineController.getInstance().getAchievementController();
            if (ac.getLocalAchievements().getMerchant() == 0) {
                ac.applyAchievement(AchievementType.MERCHANT);
            }

            // mission
            MissionsController.getInstance().checkMissionForCompletion(MissionType.STANDARD_TRADE_AGREEMENT, MissionType.STANDARD_TRADE_AGREEMENT.toString(), 1);

        } else {
            GameEngineController.getInstance().getMessagesController().addMessage(new TradeAgreementDeniedMessage(country));
            das.setHasTradeAgreement(0);
        }

        new DiplomacyRepository().update(das);
        UpdatesListener.updateFrag(CountryInfoAllDialog.class, das.getCountryId());
        UpdatesListener.update(MilitaryActionsUpdated.class);
        GameEngineController.getInstance().getMapController().deleteMovement(das.getCountryId(), MilitaryActionType.TRADE_ASSET);
    }

    // end events

    public boolean embassyDestroy(int countriesId) {
        DiplomacyAssets das = getDiplomacyAsset(countriesId);

        if (das.getHasEmbassy() == 1) {
            das.setHasEmbassy(0);
            das.setEmbassyBuildDays(0);
            // Adds the current per-embassy cost from getEmbassyGoldCost back to GOLD_PER_DAY.
            PlayerCountry.getInstance().addResourcesByType(OtherResourceType.GOLD_PER_DAY, new BigDecimal(getEmbassyGoldCost()));
            Country country = CountriesController.getInstance().getCountryById(countriesId);
            double cost = 0;

            if(das.getHasTradeAgreement()>0 && das.getTradeAgreementRequestDays() > 0) {
                das.setHasTradeAgreement(0);
                das.setTradeAgreementRequestDays(0);
                GameEngineController.getInstance().getMapController().deleteMovement(das.getCountryId(), MilitaryActionType.TRADE_ASSET);
                MissionsController.getInstance().updateMissionsAvailability(MissionType.STANDARD_TRADE_AGREEMENT.toString());
            } else if (das.getHasTradeAgreement() > 0 && das.getTradeAgreementRequestDays() == 0) {
                das.setHasTradeAgreement(0);
                cost += RandomHelper.randomBetween(1d, 5d);
            }

            if (das.getDefensiveAllianceRequestDays() > 0) {
                das.setDefensiveAllianceRequestDays(0);
                GameEngineController.getInstance().getMapController().deleteMovement(das.getCountryId(), MilitaryActionType.DEFENSIVE_ALLIANCE);
                AlliedArmyController.getInstance().cancelAllActionsWithCountry(das.getCountryId(), false);
                MissionsController.getInstance().updateMissionsAvailability(MissionType.DEFENCIVE_ALLIANCE.toString());
                MissionsController.getInstance().updateMissionsAvailability(MissionType.SEND_ALLIED_ARMY.toString());
            }

            // This flag must be read before breakDefensiveAlliance clears it; swapping the two
            // steps would drop the 10-point penalty.
            if (das.getHasDefensiveAlliance() > 0) {
                cost += 10;
            }
            // Both flags are false, so there is no message and no extra relationship loss. It
            // fetches this same record object and persists it, including the changes made above.
            DiplomacyController.getInstance().breakDefensiveAlliance(countriesId, false, false);

            if (das.getHasResearchContract() > 0) {
                das.setHasResearchContract(0);

                MissionsController.getInstance().updateMissionsAvailability(MissionType.RESEARCH_CONTRACT.toString());
            }

            // A positive term with request days still pending is only a request, so just its
            // movement is removed. A term with no request pending is a live treaty being broken,
            // which adds a penalty.
            if (das.getPeaceTreatyTerm() > 0) {
                if (das.getPeaceTreatyRequestDays() > 0) {
                    GameEngineController.getInstance().getMapController().deleteMovement(das.getCountryId(), MilitaryActionType.DIPLOMACY_ASSET);
                } else {
                    double value = RandomHelper.randomBetween(1d, 5d);
                    cost += value;
                    // The same random amount is passed to decRelationAllCountries together with
                    // this country's id.
                    CountriesController.getInstance().decRelationAllCountries(value, countriesId);
                }
                MissionsController.getInstance().updateMissionsAvailability(MissionType.STANDARD_NONAGRESSION.toString());
                das.setPeaceTreatyTerm(0);
                das.setPeaceTreatyRequestDays(0);
            }

            country.setRelationship(country.getRelationship() - cost);
            GameEngineController.addUpdateToDB(country);

            new DiplomacyRepository().update(das);
            UpdatesListener.updateFrag(CountryInfoAllDialog.class, countriesId);
            UpdatesListener.update(MilitaryActionsUpdated.class);
            return true;
        }
        return false;
    }

    /**
     * True only for a concluded agreement: the flag is set and no request is still travelling.
     */
    public boolean countryHasActiveTradeAgreement(int id) {
        DiplomacyAssets das = getDiplomacyAsset(id);
        return das.getHasTradeAgreement() == 1 && das.getTradeAgreementRequestDays() == 0;
    }

    // бот может просить помощь не чаще раза в год
    public boolean isTimeIsUp(int countryId) {
        // Returns true when the country has never asked, or the stored date is empty or
        // unparseable. Otherwise it returns true when the day 364 days back is on or after the
        // last ask. For example, an ask 100 days ago gives false, and one 400 days ago gives true.
        String dateAskHelp = getInstance().getDiplomacyAsset(countryId).getDateAskHelpFromBot();
        if (dateAskHelp == null || dateAskHelp.isEmpty()) {
            return true;
        }
        Date lastAskDate = DateFormatHelper.parseDateCountryUpdate(dateAskHelp);
        Date yearAgo = CalendarController.getInstance().getAfterCurrentTime(-364);
        if (lastAskDate == null) {
            return true;
        }
        return !yearAgo.before(lastAskDate);
    }

    /**
     * Picks a random player resource and its daily production, as zero when it is neither FOSSIL
     * nor FOOD. The amount is daily × (20 + random 0–20) × the power ratio, rounded, and at least
     * 500. For example, daily 40, roll 10 and ratio 3 give 3600, while zero production gives 500.
     * The ask date is stored so that isTimeIsUp blocks another ask for a year, and a caravan is
     * sent.
     */
    public void sendAskHelpFromBot(Country country) {
        String nameResource = getRandomResourcePlayer();
        BigDecimal dailyAmount = BigDecimal.ZERO;
        if (IndustryType.getInd(nameResource) == IndustryType.FOSSIL) {
            dailyAmount = FossilResourcesController.getInstance().getFossilResourceDailyProduction(IndustryType.getFossil(nameResource));
        } else if (IndustryType.getInd(nameResource) == IndustryType.FOOD) {
            dailyAmount = DomesticResourcesController.getInstance().getDomesticResourceDailyProduction(IndustryType.getFood(nameResource));
        }

        // соотношение военной мощи, от 1 до 5
        BigInteger powerRatio = country.getMilitaryTotalPotential().divide(PlayerCountry.getInstance().getMilitaryTotalPotential().max(BigInteger.ONE));
        if (powerRatio.compareTo(BigInteger.ONE) < 0) {
            powerRatio = BigInteger.ONE;
        }
        if (powerRatio.compareTo(BigInteger.valueOf(5)) > 0) {
            powerRatio = BigInteger.valueOf(5);
        }

        BigDecimal value = dailyAmount.multiply(BigDecimal.valueOf(20).add(BigDecimal.valueOf(RandomHelper.randomBetween(0, 20))))
                .multiply(new BigDecimal(powerRatio)).setScale(0, RoundingMode.HALF_UP);
        if (value.compareTo(BigDecimal.valueOf(500)) < 0) {
            value = BigDecimal.valueOf(500);
        }

        Date currentDate = CalendarController.getInstance().getCurrentDateTime();
        DiplomacyAssets das = getInstance().getDiplomacyAsset(country.getId());
        das.setDateAskHelpFromBot(DateFormatHelper.formatDateCountryUpdate(currentDate));
        new DiplomacyRepository().update(das);

        CaravanController.getInstance().sendHelpCaravan(nameResource, value, country);
    }

    /**
     * Uses the same sizing as createEventResourcesRequest, rounded to whole units, and sends it at
     * once as a caravan. No date is recorded, so isTimeIsUp does not limit this path.
     */
    public void sendHelpFromBot(Country country) {
        String nameResource = getRandomResourcePlayer();
        BigDecimal dailyAmount = BigDecimal.ZERO;
        if (IndustryType.getInd(nameResource) == IndustryType.FOSSIL) {
            FossilBuilding building = PlayerCountry.getInstance().getFossilBuildingByType(IndustryType.getFossil(nameResource));
            dailyAmount = FossilResourcesController.getInstance().getFossilResourceDailyProduction(building.getType());
        } else if (IndustryType.getInd(nameResource) == IndustryType.FOOD) {
            dailyAmount = DomesticResourcesController.getInstance().getDomesticResourceDailyProduction(IndustryType.getFood(nameResource));
        }
        BigDecimal value = dailyAmount.max(BigDecimal.TEN)
                .multiply(new BigDecimal(30).add(new BigDecimal(RandomHelper.randomBetween(0, 90)))).setScale(0, RoundingMode.HALF_UP);

        CaravanController.getInstance().sendHelpCaravan(nameResource, value, country);
    }

    /**
     * A country that is no longer active gets an info event saying help cannot go to an annexed
     * country, and no purchase is started. Otherwise the resource goes through
     * GemsInstantController.buyResourceOnGems, and the lambda does the transfer, clears the
     * request and raises the relationship.
     */
    public void sendHelp(BigDecimal amount, int countryId, String resource) {
        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        if (country == null) {
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.diplomacy_confirmation_dialog_message_cant_send_help_annexed).get());
            return;
        }

        KievanLog.user("DiplomacyHelpFragment -> user agrees to send help");
        ResourceCostAdapter adapter = new ResourceCostAdapter(1);
        adapter.addResource(resource, amount);
        GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
            country.addResourcesByType(resource, amount);
            resetHelpRequest(countryId);

            // прирост отношений зависит от стоимости помощи, не меньше 1
            BigDecimal relationBonus = new TradeRatesFactory().getBuyPriceForType(resource).multiply(amount)
                    .divide(new BigDecimal(750), 0, RoundingMode.HALF_UP);
            if (relationBonus.compareTo(BigDecimal.ONE) < 0) {
                relationBonus = BigDecimal.ONE;
            }
            country.setRelationship(country.getRelationship() + (double) relationBonus.longValue());
            DatabaseHelper.update(country.getUpdateRelationshipString());

            AchievementController ac = AchievementController.getInstance();
            if (ac.getLocalAchievements().getHelp() == 0) {
                ac.applyAchievement(AchievementType.HELP);
            }

            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.diplomacy_confirmation_dialog_message_help_sent).get());
            MissionsController.getInstance().checkMissionForCompletion(MissionType.HELP_COUNTRY, MissionType.HELP_COUNTRY.toString(), 1);
            // The toolbar is refreshed only when the current context is a BaseActivity.
            if (GameEngineController.getContext() instanceof BaseActivity) {
                ((BaseActivity) GameEngineController.getContext()).updateSelectedAdditionalToolbar();
            }
        });
    }

    /**
     * Returns without doing anything when the annexation record is missing. After the purchase the
     * lambda clears the request, sets 30 days until the next help, applies the effect through
     * AnnexationController and refreshes the annexed-country dialog. The second refresh passes the
     * global tensity change.
     */
    public void sendHelpToAnnexed(BigDecimal amount, int countryId, String resource) {
        AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(countryId);
        if (annexedCountry == null) {
            return;
        }

        ResourceCostAdapter adapter = new ResourceCostAdapter(1);
        adapter.addResource(resource, amount);
        GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
            resetHelpRequest(countryId);
            annexedCountry.setDaysToHelp(30);
            AnnexationController.getInstance().applySendHelpEffect(countryId, resource, amount);
            UpdatesListener.updateFrag(AnnexedCountryDialog.class);
            UpdatesListener.updateFrag(AnnexedCountryDialog.class, AnnexationController.getInstance().tensityChangeGlobal);
        });
    }
}
