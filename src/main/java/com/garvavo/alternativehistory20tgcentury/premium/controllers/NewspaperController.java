/*
 * Keeps the game's newspaper as a lazily created singleton holding every news item loaded from
 * NewspaperRepository, with new items appended and saved through addNewspaperNews. Each day change
 * adds one to the day count of every item. makeNewNewspaperEdition replaces the current edition:
 * it deletes the active items, promotes up to five stored inactive ones, and fills the remaining
 * slots with random news built from country pairs that getRandomCountriesId draws. Readers get the
 * active items sorted by ascending day count, optionally with some categories left out. reset
 * drops the singleton so the next getInstance reloads everything from storage.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawEconomicType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawMilitaryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.NewspaperNewsType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.NewspaperNews;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.NewspaperRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NewspaperController implements GameControllerObserver {

    /**
     * Created on the first getInstance call and cleared by reset.
     */
    private static NewspaperController ourInstance;
    /**
     * Holds all news, both the current edition (getActive() == 1) and stored inactive items. The
     * list is sorted by ascending day count at the end of each edition, and anything added later
     * is appended at the end.
     */
    private List<NewspaperNews> newspaperNewsList;
    private NewspaperRepository repository;

    private NewspaperController() {
        repository = new NewspaperRepository();
        newspaperNewsList = repository.listAll();
        // A null result from listAll is replaced by an empty list, so every other method can
        // iterate without null checks.
        if (newspaperNewsList == null) {
            newspaperNewsList = new ArrayList<>();
        }
    }

    public static NewspaperController getInstance() {
        if (ourInstance == null) {
            ourInstance = new NewspaperController();
        }
        return ourInstance;
    }

    /**
     * Returns two different country ids taken from the unsorted country list, or null when fewer
     * than two countries exist. A null result makes makeNewNewspaperEdition stop generating. When
     * needPlayer is true, the second id becomes the player's id only if a draw between 0 and the
     * country count yields 0, so larger worlds name the player less often.
     */
    private ArrayList<Integer> getRandomCountriesId(boolean needPlayer, boolean filterEnemies) {
        List<Country> countries = GameEngineController.getInstance().getCountriesController().getCountryNonSort();
        if (countries.size() < 2) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>();
        int countryId1 = countries.get(RandomHelper.randomBetween(0, countries.size() - 1)).getId();
        int countryId2;
        // The loop redraws until the second id differs from the first, so it ends only if the list
        // holds at least two different ids.
        do {
            countryId2 = countries.get(RandomHelper.randomBetween(0, countries.size() - 1)).getId();
        } while (countryId2 == countryId1);
        if (!needPlayer || RandomHelper.randomBetween(0, countries.size()) != 0) {
            list.add(countryId1);
            list.add(countryId2);
        } else {
            list.add(countryId1);
            list.add(PlayerCountry.getInstance().getId());
        }
        return list;
    }

    /**
     * Sorts in place by ascending day count. Collections.sort is stable, so items with equal days
     * keep their current relative order.
     */
    private void sortNewsList(List<NewspaperNews> list) {
        Collections.sort(list, (o1, o2) -> Integer.compare(o1.getDays(), o2.getDays()));
    }

    /**
     * The item goes to the end of the in-memory list and is saved right away. The list is not
     * re-sorted here, so the item stays last until the next sort.
     */
    public void addNewspaperNews(NewspaperNews newspaperNews) {
        this.newspaperNewsList.add(newspaperNews);
        repository.save(newspaperNews);
    }

    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        for (int i = newspaperNewsList.size() - 1; i >= 0; i--) {
            NewspaperNews item = newspaperNewsList.get(i);
            item.setDays(item.getDays() + 1);
        }
    }

    /**
     * Returns the smallest non-negative id that no listed item holds. Each pass bumps i whenever
     * an item holds it, and passes repeat until one finds no match. Example: ids [1, 0, 2] give
     * i=2 after pass one, i=3 after pass two, and pass three finds no match, so 3 is returned.
     * Cost grows with the square of the list size. Call it right before constructing each item,
     * because ids of items added later are not reserved.
     */
    public int generateNewNewsId() {
        boolean isFound = false;
        int i = 0;
        while (!isFound) {
            boolean isFinding = false;
            for (int j = 0; j < newspaperNewsList.size(); j++) {
                if (i == newspaperNewsList.get(j).getNewsId()) {
                    i++;
                    isFinding = true;
                }
            }
            if (!isFinding) {
                isFound = true;
            }
        }
        return i;
    }

    public List<NewspaperNews> getNewspaperActiveNewsList() {
        // The method works on a copy, so the returned list is detached from the stored one.
        // Walking backwards and then stable-sorting means items with equal days come out in
        // reverse of their stored order. Null entries and inactive items are skipped.
        List<NewspaperNews> newsList = new ArrayList<>(newspaperNewsList);
        List<NewspaperNews> sortedList = new ArrayList<>();
        for (int i = newsList.size() - 1; i >= 0; i--) {
            NewspaperNews item = newsList.get(i);
            if (item != null && item.getActive() == 1) {
                sortedList.add(item);
            }
        }
        sortNewsList(sortedList);
        return sortedList;
    }

    /**
     * The given categories are the ones left out: an item is kept only when its category is not
     * among the arguments. For example, passing 1 drops every category-1 item, and passing no
     * arguments returns every active item.
     */
    public List<NewspaperNews> getNewspaperNewsFilteredList(Integer... category) {
        List<NewspaperNews> tmpList = getNewspaperActiveNewsList();
        List<NewspaperNews> finalList = new ArrayList<>();
        List<Integer> filter = new ArrayList<>(Arrays.asList(category));
        if (category.length == 0) {
            finalList.addAll(tmpList);
        } else {
            NewspaperNews item;
            for (int i = 0; i < tmpList.size(); i++) {
                item = tmpList.get(i);
                if (!filter.contains(item.getCategory())) {
                    finalList.add(tmpList.get(i));
                }
            }
        }
        // tmpList is already sorted and filtering keeps its order, so this sort leaves the order
        // as it was.
        sortNewsList(finalList);
        return finalList;
    }

    /**
     * Works in three steps: retire the current edition, promote stored items, then generate news
     * until the edition holds five items. It finishes by re-sorting the list and notifying
     * NewspaperUpdated listeners.
     */
    public void makeNewNewspaperEdition() {
        int numberOfEvents;
        int countryId1;
        int countryId2;
        int countryId3;
        int countryId4;
        boolean filterEnemies;
        ArrayList<Integer> armyPair;
        ArrayList<Integer> embassyPair;
        NewspaperNews newspaperNews;

        // Every active item is deleted from storage and from the list, so an item appears in at
        // most one edition. The loop runs backwards so that removals don't shift indices it has
        // not yet visited.
        for (int i = newspaperNewsList.size() - 1; i >= 0; i--) {
            NewspaperNews item = newspaperNewsList.get(i);
            if (item.getActive() == 1) {
                repository.deleteInTransaction(item);
                newspaperNewsList.remove(item);
            }
        }

        // After the first loop no active items remain. This loop therefore marks the first five
        // items met from the end as active and the rest inactive, and removed counts the promoted
        // ones. Since the list was sorted by ascending days at the last edition, the end holds the
        // items with the most days, unless items were appended since.
        int removed = 0;
        for (int i = newspaperNewsList.size() - 1; i >= 0; i--) {
            if (newspaperNewsList.get(i).getActive() == 0 && 5 > removed) {
                newspaperNewsList.get(i).setActive(1);
                removed++;
            } else {
                newspaperNewsList.get(i).setActive(0);
            }
        }
        // Example: with three stored items, removed is 3 and two new items are generated. With
        // seven stored items, removed is 5 and nothing new is generated.
        numberOfEvents = 5 - removed;

        if (numberOfEvents > 0) {
            List<Integer> arrList = new ArrayList<Integer>();
            for (int i = 0; i < numberOfEvents; i++) {
                int type;

                // The draw repeats until the type is new for this edition, so no edition holds two
                // generated items of the same type.
                do {
                    type = RandomHelper.randomBetween(0, 13);
                } while (arrList.contains(type));
                arrList.add(type);

                // True for types 5 to 9, the trade agreement and peace treaty news. It is passed
                // on to getRandomCountriesId.
                filterEnemies = (4 < type && type < 10);

                // armyPair never asks for the player, but embassyPair may contain the player's id.
                // Only cases 1 and 4 use the embassy pair.
                armyPair = getRandomCountriesId(false, filterEnemies);
                embassyPair = getRandomCountriesId(true, filterEnemies);
                // Having fewer than two countries ends generation for the whole edition, not just
                // this item, so such an edition has fewer than five items.
                if (armyPair == null || armyPair.size() == 0 || embassyPair == null || embassyPair.size() == 0) {
                    break;
                }
                countryId1 = armyPair.get(0);
                countryId2 = armyPair.get(1);
                countryId3 = embassyPair.get(0);
                countryId4 = embassyPair.get(1);

                switch (type) {
                    case 0:
                        // Every item gets a fresh id from generateNewNewsId and a random day count
                        // drawn between 0 and 6. This is the same argument slot that case 10/11
                        // fills with its days variable.
                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 0, NewspaperNewsType.ESPIONAGE_ARMY_EXECUTION, RandomHelper.randomBetween(0, 6), countryId1, countryId2, null, null, null, "", 0, null, null);
                        addNewspaperNews(newspaperNews);
                        break;
                    case 1:
                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 0, NewspaperNewsType.ESPIONAGE_COUNTRY_SUSPECT, RandomHelper.randomBetween(0, 6), countryId3, countryId4, null, null, null, "", 0, null, null);
                        addNewspaperNews(newspaperNews);
                        break;
                    case 2:
                        // Sabotage, party and law news name a single country, and -1 fills the
                        // second country slot.
                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 0, NewspaperNewsType.SABOTAGE_COUNTRY, RandomHelper.randomBetween(0, 6), countryId1, -1, null, null, null, "", 0, null, null);
                        addNewspaperNews(newspaperNews);
                        break;
                    case 3:
                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 0, NewspaperNewsType.SABOTAGE_COUNTRY_EXECUTION, RandomHelper.randomBetween(0, 6), countryId1, countryId2, null, null, null, "", 0, null, null);
                        addNewspaperNews(newspaperNews);
                        break;
                    case 4:
                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 0, NewspaperNewsType.SABOTAGE_COUNTRY_SUSPECT, RandomHelper.randomBetween(0, 6), countryId3, countryId4, null, null, null, "", 0, null, null);
                        addNewspaperNews(newspaperNews);
                        break;
                    case 5:
                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 1, NewspaperNewsType.TRADE_AGREEMENT_SIGNED, RandomHelper.randomBetween(0, 6), countryId1, countryId2, null, null, null, "", 0, null, null);
                        addNewspaperNews(newspaperNews);
                        break;
                    case 6:
                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 1, NewspaperNewsType.TRADE_AGREEMENT_BROKEN, RandomHelper.randomBetween(0, 6), countryId1, countryId2, null, null, null, "", 0, null, null);
                        addNewspaperNews(newspaperNews);
                        break;
                    case 7:
                        // type is reused here as a 30 or 60 day offset for
                        // CalendarController.getFormatTime. It was already recorded in arrList, so
                        // duplicate detection is unaffected. The formatted string goes into the
                        // string argument that the other cases leave empty.
                        type = RandomHelper.randomBetween(0, 1) == 0 ? 30 : 60;
                        String date = CalendarController.getInstance().getFormatTime(type);
                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 1, NewspaperNewsType.PEACE_TREATY_SIGNED, RandomHelper.randomBetween(0, 6), countryId1, countryId2, null, null, null, date, 0, null, null);
                        addNewspaperNews(newspaperNews);
                        break;
                    case 8:
                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 1, NewspaperNewsType.PEACE_TREATY_BROKEN, RandomHelper.randomBetween(0, 6), countryId1, countryId2, null, null, null, "", 0, null, null);
                        addNewspaperNews(newspaperNews);
                        break;
                    case 9:
                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 1, NewspaperNewsType.PEACE_TREATY_SUSPENDED, RandomHelper.randomBetween(0, 6), countryId1, countryId2, null, null, null, "", 0, null, null);
                        addNewspaperNews(newspaperNews);
                        break;
                    case 10:
                    case 11:
                        // 10 announces a sale, 11 a purchase
                        NewspaperNewsType kind = (type == 10) ? NewspaperNewsType.TRADE_SELL : NewspaperNewsType.TRADE_BUY;
                        int buildingType;
                        int group;
                        // While the munition trade embargo is on, group 0 (military goods) is
                        // never drawn. Sales and purchases then cover only resource buildings (1)
                        // or domestic goods (2).
                        if (GameEngineController.getInstance().getMeetingsController().getEmbargoMunitionTrade()) {
                            buildingType = RandomHelper.randomBetween(1, 2);
                        } else {
                            buildingType = RandomHelper.randomBetween(0, 2);
                        }
                        // Exactly one of these three is set, matching buildingType, and the other
                        // two reach the constructor as null.
                        MilitaryBuildingType militaryBuildingType = null;
                        FossilBuildingType fossilBuildingType = null;
                        DomesticBuildingType domesticBuildingType = null;
                        switch (buildingType) {
                            case 0:
                                group = RandomHelper.randomBetween(0, 5);
                                switch (group) {
                                    case 0:
                                        militaryBuildingType = MilitaryBuildingType.BOW;
                                        break;
                                    case 1:
                                        militaryBuildingType = MilitaryBuildingType.HELMET;
                                        break;
                                    case 2:
                                        militaryBuildingType = MilitaryBuildingType.SHIELD;
                                        break;
                                    case 3:
                                        militaryBuildingType = MilitaryBuildingType.SHIP;
                                        break;
                                    case 4:
                                        militaryBuildingType = MilitaryBuildingType.SPEAR;
                                        break;
                                    case 5:
                                        militaryBuildingType = MilitaryBuildingType.SWORD;
                                        break;
                                }
                                break;
                            case 1:
                                group = RandomHelper.randomBetween(0, 7);
                                switch (group) {
                                    case 0:
                                        fossilBuildingType = FossilBuildingType.SAWMILL;
                                        break;
                                    case 1:
                                        fossilBuildingType = FossilBuildingType.QUARRY;
                                        break;
                                    case 2:
                                        fossilBuildingType = FossilBuildingType.PLUMBUM_MINE;
                                        break;
                                    case 3:
                                        fossilBuildingType = FossilBuildingType.IRON_MINE;
                                        break;
                                    case 4:
                                        fossilBuildingType = FossilBuildingType.COPPER_MINE;
                                        break;
                                    case 5:
                                        fossilBuildingType = FossilBuildingType.OIL_MINE;
                                        break;
                                    case 6:
                                        fossilBuildingType = FossilBuildingType.ALUMINUM_MINE;
                                        break;
                                    case 7:
                                        fossilBuildingType = FossilBuildingType.RUBBER_MINE;
                                        break;
                                }
                                break;
                            case 2:
                                group = RandomHelper.randomBetween(0, 11);
                                switch (group) {
                                    case 0:
                                        domesticBuildingType = DomesticBuildingType.BREAD;
                                        break;
                                    case 1:
                                        domesticBuildingType = DomesticBuildingType.CLOTHES;
                                        break;
                                    case 2:
                                        domesticBuildingType = DomesticBuildingType.COWS;
                                        break;
                                    case 3:
                                        domesticBuildingType = DomesticBuildingType.FLOUR;
                                        break;
                                    case 4:
                                        domesticBuildingType = DomesticBuildingType.FUR;
                                        break;
                                    case 5:
                                        domesticBuildingType = DomesticBuildingType.HATS;
                                        break;
                                    case 6:
                                        domesticBuildingType = DomesticBuildingType.HORSES;
                                        break;
                                    case 7:
                                        domesticBuildingType = DomesticBuildingType.INCENSE;
                                        break;
                                    case 8:
                                        domesticBuildingType = DomesticBuildingType.MEAT;
                                        break;
                                    case 9:
                                        domesticBuildingType = DomesticBuildingType.SALT;
                                        break;
                                    case 10:
                                        domesticBuildingType = DomesticBuildingType.SHEEP;
                                        break;
                                    case 11:
                                        domesticBuildingType = DomesticBuildingType.WHEAT;
                                        break;
                                }
                                break;
                        }
                        // The traded amount is drawn between 1000 and 10000 and passed in the
                        // amount slot that every other case sets to 0.
                        int amount = RandomHelper.randomBetween(1000, 10000);
                        int days = RandomHelper.randomBetween(0, 6);

                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 1, kind, days, countryId1, countryId2, militaryBuildingType, fossilBuildingType, domesticBuildingType, "", amount, null, null);
                        addNewspaperNews(newspaperNews);
                        break;
                    case 12:
                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 2, NewspaperNewsType.PARTY, RandomHelper.randomBetween(0, 6), countryId1, -1, null, null, null, "", 0, null, null);
                        addNewspaperNews(newspaperNews);
                        break;
                    case 13:
                        LawMilitaryType lawMilitaryType = null;
                        LawEconomicType lawEconomicType = null;
                        // Picks a military or an economic law, and the type not chosen stays null.
                        int military = RandomHelper.randomBetween(0, 1);
                        if (military == 0) {
                            int rnd = RandomHelper.randomBetween(0, 5);
                            switch (rnd) {
                                case 0:
                                    lawMilitaryType = LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_ONE;
                                    break;
                                case 1:
                                    lawMilitaryType = LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_TWO;
                                    break;
                                case 2:
                                    lawMilitaryType = LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_THREE;
                                    break;
                                case 3:
                                    lawMilitaryType = LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_FOUR;
                                    break;
                                case 4:
                                    lawMilitaryType = LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_FIVE;
                                    break;
                                case 5:
                                    lawMilitaryType = LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_SIX;
                                    break;
                                default:
                                    lawMilitaryType = null;
                                    break;
                            }
                        } else {
                            int rnd = RandomHelper.randomBetween(0, 5);
                            switch (rnd) {
                                case 0:
                                    lawEconomicType = LawEconomicType.IMPROVED_EXPORT;
                                    break;
                                case 1:
                                    lawEconomicType = LawEconomicType.IMPROVED_PRODUCTION;
                                    break;
                                case 2:
                                    lawEconomicType = LawEconomicType.IMPROVED_IMPORT;
                                    break;
                                case 3:
                                    lawEconomicType = LawEconomicType.IMPROVED_DIPLOMACY;
                                    break;
                                case 4:
                                    lawEconomicType = LawEconomicType.IMPROVED_BUILDING;
                                    break;
                                case 5:
                                    lawEconomicType = LawEconomicType.IMPROVED_GOODS_PRODUCTION;
                                    break;
                                default:
                                    lawEconomicType = null;
                                    break;
                            }
                        }
                        // Both law types are passed, but only one of them is non-null.
                        newspaperNews = new NewspaperNews(generateNewNewsId(), 1, 1, NewspaperNewsType.LAW, RandomHelper.randomBetween(0, 6), countryId1, -1, null, null, null, "", 0, lawMilitaryType, lawEconomicType);
                        addNewspaperNews(newspaperNews);
                        break;

                }
            }
        }

        // The whole list is re-sorted by ascending days, archived items included. The next edition
        // walks backwards from this order when it promotes items.
        sortNewsList(newspaperNewsList);

        // Listeners subscribed to NewspaperUpdated are told only after all deletions, promotions
        // and additions are done.
        UpdatesListener.update(NewspaperUpdated.class);
    }

    /**
     * Only the static reference is cleared. Callers still holding the old instance keep its list,
     * and the next getInstance reloads from the repository.
     */
    public void reset() {
        ourInstance = null;
    }
}
