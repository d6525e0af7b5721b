/*
 * Keeps the player's list of trade deals in memory and mirrors every change in the TRADE_DEALS
 * table through the repository. The list is loaded once when the singleton is built, and each new
 * deal is appended to it. A buy deal takes goods from a partner country, sends a caravan and
 * records that caravan's arrival date as the receipt date. A sell deal pays gold at once and hands
 * part of the goods to the partner. On each game day every deal's day counter drops, and expired
 * deals are removed from both the list and the database. Static helpers turn trade rates and law,
 * officer, religion and research coefficients into prices.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ResourcesType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.messages.TradeOfferMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.TradeDeal;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.TradeDealsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.TradeDealsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registered as a day observer; dayChangedEvent is synchronized, but the other methods that change
 * the list are not.
 */
public class TradeController implements GameControllerObserver {

    /**
     * Shared list in insertion order, so the newest deal is last; it is never null after
     * construction. Each entry occupies ten merchants in getFreeMerchants.
     */
    private List<TradeDeal> tradeDeals;

    private static TradeController ourInstance;

    /**
     * Lazy and unsynchronized; the first call reads every stored deal from the repository.
     */
    public static TradeController getInstance() {
        if (ourInstance == null) {
            ourInstance = new TradeController();
        }
        return ourInstance;
    }

    private TradeController() {
        tradeDeals = new TradeDealsRepository().listAll();
        if (tradeDeals == null) {
            tradeDeals = new ArrayList<>();
        }
    }

    /**
     * Drops only the static reference, so the next getInstance reloads from the repository while
     * callers that kept the old instance still see the old list.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Recomputes the receipt date of every deal that has a partner country; countryId -1 marks
     * market sales made by makeSellAllDeal, which are skipped. The travel time is distance / 3, at
     * least 1, truncated to int, then reduced by 180 and added to daysLeft. For example, distance
     * 900 gives 300, then 120, and with daysLeft 20 the date is getFormatTime(140). Locale.US
     * keeps %d in ASCII digits inside the SQL text.
     */
    public void updateTradeDate() {
        for (int i = tradeDeals.size() - 1; i >= 0; i--) {
            TradeDeal tradeDeal = tradeDeals.get(i);
            if (tradeDeal.getCountryId() != -1) {
                int daysToCountry = (int) Math.max(1,
                        (double) CountryDistances.distances[tradeDeal.getCountryId()]
                                [PlayerCountry.getInstance().getId()] / 3.0);
                daysToCountry -= 180;
                int daysLeft = tradeDeal.getDaysLeft();
                String dateOfReceipt = CalendarController.getInstance().getFormatTime(daysToCountry + daysLeft);
                tradeDeal.setDateOfReceipt(dateOfReceipt);
                String query = String.format(Locale.US,
                        "UPDATE TRADE_DEALS SET " +
                                " DATE_OF_RECEIPT = '%s' WHERE DEAL_ID = %d", tradeDeal.getDateOfReceipt(),
                        tradeDeal.getDealId());
                DatabaseHelper.update(query);
            }
        }
    }

    /**
     * Iterates backwards so that removing index i does not shift the entries still to be visited.
     * A deal expires once decDays brings daysLeft to 0 or below, and the update event fires only
     * when at least one deal was removed.
     */
    @Override
    public synchronized void dayChangedEvent(Date date) {
        if (tradeDeals != null) {
            int oldSize = tradeDeals.size(); // to check if there were changes
            for (int i = tradeDeals.size() - 1; i >= 0; i--) {
                tradeDeals.get(i).decDays();
                if (tradeDeals.get(i).getDaysLeft() <= 0) {
                    new TradeDealsRepository().delete(tradeDeals.get(i).getDealId());
                    tradeDeals.remove(i);
                }
            }
            if (oldSize != tradeDeals.size()) {
                UpdatesListener.update(TradeDealsUpdated.class);
            }
        }
    }

    /**
     * Keeps drawing ids from randomBetween(1, 1000) until no deal in the in-memory list uses that
     * id.
     */
    public int generateUniqueId() {
        int random;
        do {
            random = RandomHelper.randomBetween(1, 1000);
        } while (idNotUnique(random));

        return random;
    }

    private boolean idNotUnique(int id) {
        for (int i = 0; i < tradeDeals.size(); i++) {
            if (id == tradeDeals.get(i).getDealId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merchant count truncated to an integer, minus 10 per open deal, never below zero. For
     * example, 95 merchants with 3 deals gives 65, and 25 merchants with 3 deals gives 0.
     */
    public BigInteger getFreeMerchants() {
        return PlayerCountry.getInstance().getSegmentByType(PopulationSegmentType.MERCHANTS).getCount()
                .toBigInteger().subtract(new BigInteger(String.valueOf(tradeDeals.size() * 10))).max(BigInteger.ZERO);
    }

    public List<TradeDeal> getTradeDeals() {
        return tradeDeals;
    }

    /**
     * buySell 1 marks a purchase; the result is reversed because deals are appended, so the newest
     * comes first.
     */
    public List<TradeDeal> getBuyDeals() {
        List<TradeDeal> result = new ArrayList<>();
        for (TradeDeal deal : tradeDeals) {
            if (deal.getBuySell() == 1) {
                result.add(deal);
            }
        }
        Collections.reverse(result);

        return result;
    }

    /**
     * buySell 0 marks a sale; the loop runs over a copy of the list, and the result is newest
     * first.
     */
    public List<TradeDeal> getSellDeals() {
        List<TradeDeal> deals = new ArrayList<>(tradeDeals);
        List<TradeDeal> result = new ArrayList<>();
        for (TradeDeal deal : deals) {
            if (deal.getBuySell() == 0) {
                result.add(deal);
            }
        }
        Collections.reverse(result);

        return result;
    }

    /**
     * Scans from the end, so the newest matching deal wins, and returns null when none matches.
     * Sell deals store caravan id -1.
     */
    public TradeDeal getTradeByCaravanId(int caravanId) {
        for (int i = tradeDeals.size() - 1; i >= 0; i--) {
            if (tradeDeals.get(i).getCaravanId() == caravanId) {
                return tradeDeals.get(i);
            }
        }

        return null;
    }

    /**
     * price is the total for the whole amount. Returns 0 when the country is unknown, otherwise
     * the id of the caravan that carries the goods.
     */
    public int makeBuyDeal(int countryId, String resourceType, BigDecimal amount, BigDecimal price) {
        Country country = GameEngineController.getInstance()
                .getCountriesController().getCountryById(countryId);

        if (country == null) {
            return 0;
        }

        CaravanController caravanController = GameEngineController.getInstance()
                .getCaravanController();
        // Unit price at 4 decimals, half-even; for example, 250 / 100 = 2.5000. A zero amount
        // makes divide throw ArithmeticException.
        BigDecimal resourcePrice = price.divide(amount, 4, RoundingMode.HALF_EVEN);
        Caravan caravan = caravanController.createTradeCaravan(resourceType, amount, country, resourcePrice);
        caravan.setIsTrade(1);
        caravanController.sendCaravan(caravan);
        // Refreshes the partner's stock before the purchased amount is subtracted from it.
        CountriesController.getInstance().updateCountryResources(country);
        country.decResourcesByType(resourceType, amount);
        // With the trade-routes research a day of travel is worth 0.8 / 3 ≈ 0.267 instead of
        // 0.333, and that per-day value is passed to getDistancePlayer.
        double caravanSpeedIncome = BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_THREE_TRADE_ROUTES) ? 0.8 : 1.0;
        double oneDay = caravanSpeedIncome / 3.0;
        int daysToCountry = CountryDistances.getDistancePlayer(country.getId(), oneDay);
        TradeDeal tradeDeal = new TradeDeal(1,
                countryId, resourceType, amount, price
                , caravanController.getArrivalDate(daysToCountry), caravan.getCaravanId());
        // The id is assigned before save so the stored row and the in-memory deal share it.
        tradeDeal.setDealId(generateUniqueId());
        new TradeDealsRepository().save(tradeDeal);
        tradeDeals.add(tradeDeal);
        UpdatesListener.update(TradeDealsUpdated.class);

        return caravan.getCaravanId();
    }

    private static BigDecimal calculateBonusPrice(boolean isSellDeal) {
        BigDecimal multiplier;
        if (isSellDeal) {
            multiplier = calculateSellBonusPrice();
        } else {
            multiplier = calculateBuyBonusPrice();
        }

        return multiplier;
    }

    /**
     * Multiplier = lawsCoeff × (1 − (officersCoeff − 1)) × religionCoeff, times 0.9 after the
     * experienced-merchants research. Officers above 1 therefore lower the buy price. For example,
     * laws 1.0, officers 1.1 and religion 1.0 with the research give 1 × 0.9 × 1 × 0.9 ≈ 0.81.
     */
    public static BigDecimal calculateBuyBonusPrice() {
        LawsController lawsController = LawsController.getInstance();
        OfficersController officersController = OfficersController.getInstance();

        BigDecimal multiplier = BigDecimal.ONE;

        multiplier = multiplier.multiply(lawsController.getBasePriceBuyCoeff());
        BigDecimal percent = officersController.getBasePriceBuyCoeff().subtract(BigDecimal.ONE);
        multiplier = multiplier.subtract(multiplier.multiply(percent));
        multiplier = multiplier.multiply(ReligionController.getInstance().getBasePriceBuyCoeff());

        if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_TWO_EXPERIENCED_MERCHANTS)) {
            multiplier = multiplier.multiply(new BigDecimal(0.9));
        }

        return multiplier;
    }

    /**
     * Straight product of the law, officer and religion sell coefficients, times 1.1 after the
     * added-value research. For example, 1.0 × 1.05 × 1.0 × 1.1 = 1.155.
     */
    public static BigDecimal calculateSellBonusPrice() {
        LawsController lawsController = LawsController.getInstance();
        OfficersController officersController = OfficersController.getInstance();
        ReligionController religionController = GameEngineController.getInstance().getReligionController();

        BigDecimal multiplier = BigDecimal.ONE;

        multiplier = multiplier.multiply(lawsController.getBasePriceSellCoeff());

        multiplier = multiplier.multiply(officersController.getBasePriceSellCoeff());

        multiplier = multiplier.multiply(religionController.getBasePriceSellCoeff());

        if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_ONE_ADDED_VALUE)) {
            multiplier = multiplier.multiply(new BigDecimal(1.1));
        }

        return multiplier;
    }

    /**
     * Amount × the country's per-unit rate for the deal direction × the matching bonus multiplier,
     * made positive by abs. For example, 100 units at rate 2 with a sell multiplier of 1.1 give
     * 220.
     */
    public static BigDecimal calculatePrice(Country country, String resourceType, BigDecimal amount, boolean isSellDeal) {
        TradeRatesFactory tradeRatesFactory = new TradeRatesFactory();
        BigDecimal price;

        if (isSellDeal) {
            price = amount.multiply(tradeRatesFactory.getCountrySellPriceForType(country, resourceType));
        } else {
            price = amount.multiply(tradeRatesFactory.getCountryBuyPriceForType(country, resourceType));
        }

        return price.multiply(calculateBonusPrice(isSellDeal)).abs();
    }

    /**
     * Posts a trade offer message and returns true. It returns false when fewer than 10 merchants
     * are free (one deal's worth), when no country qualifies, or when the chosen country has no
     * resource worth at least 1 unit.
     */
    public boolean makeRandomTradeOffer() {
        if (GameEngineController.getInstance().getTradeController().getFreeMerchants().compareTo(new BigInteger("10")) < 0) {
            return false;
        }
        List<Country> allCountries = GameEngineController.getInstance().getCountriesController().getCountryNonSort();
        List<Country> countries = new ArrayList<>();
        for (Country country : allCountries) {
            DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(country.getId());
            // A country qualifies only with a signed trade agreement and no request days pending.
            if (diplomacyAsset.getHasTradeAgreement() == 1 && diplomacyAsset.getTradeAgreementRequestDays() == 0) {
                countries.add(country);
            }
        }
        if (countries.isEmpty()) {
            return false;
        }
        Country country = countries.get(RandomHelper.randomBetween(0, countries.size() - 1));
        CountriesController.getInstance().updateCountryResources(country);

        List<Object> resources = new ArrayList<>();
        for (int i = 0; i < ResourcesType.size(); i++) {
            // While the munition embargo is on, any resource whose name matches a military
            // building type, ignoring case, is left out.
            if (GameEngineController.getInstance().getMeetingsController().getEmbargoMunitionTrade()) {
                boolean found = false;
                for (int j = 0; j < MilitaryBuildingType.values().length; j++) {
                    if (ResourcesType.get(i).equalsIgnoreCase(String.valueOf(MilitaryBuildingType.values()[j]))) {
                        found = true;
                    }
                }
                if (found) {
                    continue;
                }
            }
            if (country.getResourcesByType(ResourcesType.get(i)).compareTo(BigDecimal.ONE) >= 0) {
                // The test uses get(i), but the list keeps getRaw(i); the chosen entry is turned
                // back into a name with String.valueOf.
                resources.add(ResourcesType.getRaw(i));
            }
        }
        if (resources.size() == 0) {
            return false;
        }
        Object resource = resources.get(RandomHelper.randomBetween(0, resources.size() - 1));
        // A random amount between 1 and the country's whole stock, rounded half-up to a whole
        // number.
        BigDecimal resourceAmount = RandomHelper.randomBetween(BigDecimal.ONE, country.getResourcesByType(String.valueOf(resource)));
        resourceAmount = resourceAmount.setScale(0, RoundingMode.HALF_UP);
        // The offered amount is at least 1000. For example, 350 becomes 1000 and 4200 stays 4200.
        BigDecimal highestAmount = resourceAmount;
        if (resourceAmount.compareTo(new BigDecimal(1000)) < 0) {
            highestAmount = new BigDecimal(1000);
        }
        GameEngineController.getInstance().getMessagesController().addMessage(
                new TradeOfferMessage(country, highestAmount, String.valueOf(resource))
        );
        return true;
    }

    /**
     * Sells each domestic, fossil and military resource the player holds at least 1 unit of, in
     * full, to the market (countryId -1) at 65% of the base sell rate. For example, 200 units at
     * rate 3 bring 390 gold.
     */
    public void makeSellAllDeal() {
        TradeRatesFactory tradeRatesFactory = new TradeRatesFactory();
        BigDecimal resourceAmount, price;

        for (DomesticBuildingType resourceType : DomesticBuildingType.values()) {
            resourceAmount = PlayerCountry.getInstance().getDomesticResources().getAmountByType(resourceType);

            if (resourceAmount.compareTo(BigDecimal.ONE) >= 0) {
                price = resourceAmount
                        .multiply(tradeRatesFactory.getSellPriceForType(resourceType.toString()))
                        .multiply(BigDecimal.valueOf(0.65));
                makeSellDeal(-1, resourceType.toString(), resourceAmount, price);
            }
        }

        for (FossilBuildingType resourceType : FossilBuildingType.values()) {
            resourceAmount = PlayerCountry.getInstance().getFossilResources().getAmountByType(resourceType);

            if (resourceAmount.compareTo(BigDecimal.ONE) >= 0) {
                price = resourceAmount
                        .multiply(tradeRatesFactory.getSellPriceForType(resourceType.toString()))
                        .multiply(BigDecimal.valueOf(0.65));
                makeSellDeal(-1, resourceType.toString(), resourceAmount, price);
            }

        }

        for (MilitaryBuildingType resourceType : MilitaryBuildingType.values()) {
            resourceAmount = PlayerCountry.getInstance().getMilitaryResources().getAmountByType(resourceType);

            if (resourceAmount.compareTo(BigDecimal.ONE) >= 0) {
                price = resourceAmount
                        .multiply(tradeRatesFactory.getSellPriceForType(resourceType.toString()))
                        .multiply(BigDecimal.valueOf(0.65));
                makeSellDeal(-1, resourceType.toString(), resourceAmount, price);
            }
        }
    }

    /**
     * countryId -1 means a market sale with no partner. Any other id that resolves to no country
     * returns without recording anything. The deal has no receipt date and caravan id -1, and it
     * is settled at once.
     */
    public void makeSellDeal(int countryId, String resourceType, BigDecimal amount, BigDecimal price) {
        Country country = GameEngineController.getInstance()
                .getCountriesController().getCountryById(countryId);

        if (country == null && countryId != -1) {
            return;
        }

        TradeDeal tradeDeal = new TradeDeal(0
                , countryId, resourceType, amount, price
                , null, -1);

        tradeDeal.setDealId(generateUniqueId());
        new TradeDealsRepository().save(tradeDeal);
        tradeDeals.add(tradeDeal);

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Gold is credited and the goods are removed immediately; the deal record itself is only
        // cleared when daysLeft runs out.
        playerCountry.addResourcesByType(OtherResourceType.GOLD, price);
        playerCountry.decResourcesByType(resourceType, amount);
        // The partner receives only 10–50% of the goods, rounded to a whole number. For example,
        // 1000 units with a draw of 0.3 give 300.
        if (country != null) {
            country.addResourcesByType(resourceType, amount
                    .multiply(new BigDecimal(RandomHelper.randomBetween(0.1, 0.5))).setScale(0, RoundingMode.HALF_EVEN));
        }

        UpdatesListener.update(TradeDealsUpdated.class);
    }
}
