/*
 * Tracks the player's caravans, which are shipments of military, fossil, domestic, gem and gold
 * resources travelling for a number of days. Each caravan is persisted through CaravanRepository
 * and also kept in an in-memory list loaded when the singleton is first built. As a
 * GameControllerObserver, dayChangedEvent is the daily tick: it may run a scheduled attack, counts
 * days down, moves the map icon, and on arrival hands the caravan to endZeroDay. endZeroDay
 * credits the cargo to PlayerCountry, marks the caravan returned with daysLeft -1, clears its map
 * icons and refreshes the UI. The isTrade code picks the map icon kind: 1 trade, 2 parley, 3
 * robbery, 4 help; any caravan bound to a message is never deleted until it is unbound.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.messages.HelpFromBotMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.ParleyTradeItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.TradeDeal;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CaravanRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MilitaryResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.TradeDealsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Receives day ticks through dayChangedEvent, which is synchronized; the other public methods read
 * and change the same list without that lock.
 */
public class CaravanController implements GameControllerObserver {
    /**
     * Created lazily by getInstance and cleared by reset, so the next getInstance builds a fresh
     * controller that reloads caravans from the repository.
     */
    private static CaravanController ourInstance;
    /**
     * In-memory mirror of the stored caravans: sendCaravan saves and adds, and removeCaravan
     * deletes from the repository and from this list together. Returned caravans (daysLeft -1) can
     * stay here while bound to a message.
     */
    private List<Caravan> caravanList;
    private CaravanRepository repository;

    private CaravanController() {
        repository = new CaravanRepository();
        // The null check below falls back to an empty list, so later code can iterate caravanList
        // without testing it.
        this.caravanList = repository.listAll();
        if (caravanList == null)
            caravanList = new ArrayList<>();
    }

    public static CaravanController getInstance() {
        if (ourInstance == null)
            ourInstance = new CaravanController();
        return ourInstance;
    }

    /**
     * Only drops the static reference; any code still holding the old instance keeps working on
     * its old list.
     */
    public void reset() {
        ourInstance = null;
    }

    @Override
    public synchronized void dayChangedEvent(Date newDate) {
        // Walks backwards because attackCaravan, endZeroDay and removeCaravan can remove the
        // current element, and a backward index stays valid after a removal.
        for (int i = caravanList.size()-1; i >= 0; i--)  {
            Caravan caravan = caravanList.get(i);
            // An attack fires on the tick where the attack countdown has reached zero, and only
            // for a caravan still on its way (daysLeft not yet -1).
            if (caravan.getAttackType() != 0 && caravan.getDaysLeftToCheck() == 0 && caravan.getDaysLeft() >= 0) {
                attackCaravan(caravan, caravan.getAttackType());
            } else {
                // The countdown stops at zero, so an attacking caravan with check days 0 is
                // attacked on the next tick it is seen.
                if (caravan.getDaysLeftToCheck() > 0 && caravan.getDaysLeft() >= 0) {
                    caravan.daysLeftToCheckDec();
                }
            }
            KievanLog.log("CaravanController dayChangedEvent(): Caravan days left: " + caravan.getDaysLeft());
            // Arrival happens when daysLeft is 1 or less at the start of a tick. Example: daysLeft
            // 3 becomes 2 on the first tick and 1 on the second, and the third tick calls
            // endZeroDay. A caravan already at -1 also reaches endZeroDay, whose guard makes the
            // call do nothing.
            if (caravan.getDaysLeft() <= 1) {
                endZeroDay(caravan);
            } else if (caravan.getDaysLeft() > 0) {
                caravan.daysDec();
                // Picks the map icon kind from isTrade: 2 parley, 3 robbery, 4 help; 1 and every
                // other code use the plain CARAVAN icon.
                MilitaryActionType caravanType = caravan.getIsTrade() == 2 ? MilitaryActionType.PARLEY_CARAVAN :
                        (caravan.getIsTrade() == 3 ? MilitaryActionType.ROBBERY_CARAVAN :
                                (caravan.getIsTrade() == 4 ? MilitaryActionType.HELP_CARAVAN : MilitaryActionType.CARAVAN));
                GameEngineController.getInstance().getMapController()
                        .updateMovement(caravan.getCaravanId(), caravanType, caravan.getDaysLeft());
            }
            // A returned caravan that is still bound to a message stays in the list until
            // boundedMessageDeleted releases it.
            if (caravan.getDaysLeft() < 0 && !caravan.isBindToMessage())
                removeCaravan(caravan);
        }
    }

    /**
     * The -1 guard makes arrival happen once per caravan, even though dayChangedEvent can call
     * this again for a returned caravan still held in the list.
     */
    public void endZeroDay(Caravan caravan) {
        if (caravan != null && caravan.getDaysLeft() != -1) {
            KievanLog.main("CaravanController -> caravan returned");
            // Marked returned before anything else, so the caravan is saved below with daysLeft -1
            // and later ticks skip its arrival.
            caravan.setDaysLeft(-1);
            PlayerCountry playerCountry = PlayerCountry.getInstance();
            MilitaryResources militaryResources = playerCountry.getMilitaryResources();
            // Each resource group is added to the player's totals and then saved with its own
            // repository; gems go through addResourcesByType before the player country itself is
            // saved.
            militaryResources.addResources(caravan.getMilitaryResources());
            new MilitaryResourcesRepository().update(militaryResources);
            FossilResources fossilResources = playerCountry.getFossilResources();
            fossilResources.addResources(caravan.getFossilResources());
            new FossilResourcesRepository().update(fossilResources);
            DomesticResources domesticResources = playerCountry.getDomesticResources();
            domesticResources.addResources(caravan.getDomesticResources());
            new DomesticResourcesRepository().update(domesticResources);
            playerCountry.addResourcesByType(IndustryType.GEMS, new BigDecimal(caravan.getGems()));
            new PlayerCountryRepository().update(playerCountry);
            PlayerCountry.getInstance().addResourcesByType(OtherResourceType.GOLD, new BigDecimal(caravan.getGoldResources()));
            // Saving the caravan keeps the returned state in storage, which matters when it stays
            // in the list because it is bound to a message.
            new CaravanRepository().update(caravan);
            // delete caravan icon
            GameEngineController.getInstance().getMapController()
                    .deleteMovement(caravan.getCaravanId(), caravan.getIsTrade() == 3 ? MilitaryActionType.ROBBERY_CARAVAN : MilitaryActionType.CARAVAN);
            // Deletes are also issued for the parley and help icon kinds whatever isTrade is, so
            // the icon for this id is removed under whichever kind it was registered.
            GameEngineController.getInstance().getMapController()
                    .deleteMovement(caravan.getCaravanId(), MilitaryActionType.PARLEY_CARAVAN);
            GameEngineController.getInstance().getMapController()
                    .deleteMovement(caravan.getCaravanId(), MilitaryActionType.HELP_CARAVAN);



            // Only a caravan linked to a trade deal produces news; the text carries the formatted
            // amount and an inline image tag built from the resource icon's entry name.
            TradeDeal trade = TradeController.getInstance().getTradeByCaravanId(caravan.getCaravanId());
            if (trade != null) {
                String img = "[img src=" + GameEngineController.getContext().getResources()
                        .getResourceEntryName(IconFactory.getResourceTrade(trade.getResType())) + "/]";
                String summary = GameEngineController.getString(R.string.news_goods_arrived, NumberHelp.get(Long.valueOf(trade.getAmount().longValue())));
                NewsController.getInstance().addNews(summary + img, Constants.NEWS_PRIORITY_TRADE_COMPLETE, trade.getAmount().longValue());
            }


            // Any non-zero invasion id is replaced with -1 and saved again through DatabaseHelper.
            if (caravan.getInvasionId() != 0) {
                caravan.setInvasionId(-1);
                DatabaseHelper.update(caravan);
            }

            // Skipped when the caravan is bound to a message; the caravan then stays listed with
            // daysLeft -1.
            removeCaravan(caravan);
            // Refreshes the map dialog, notifies listeners of trade deals and military actions,
            // then posts the toolbar refresh through runOnUiThread, and only when the current
            // context is a BaseActivity.
            CalendarController.getInstance().updateMovementOnMapDialog();
            UpdatesListener.update(TradeDealsUpdated.class);
            UpdatesListener.update(MilitaryActionsUpdated.class);
            GameEngineController.runOnUiThread(() -> {
                if (GameEngineController.getContext() instanceof BaseActivity) {
                    ((BaseActivity) GameEngineController.getContext()).updateSelectedAdditionalToolbar();
                }
            });
        }
    }

    /**
     * Returns the live list itself, so changes made by a caller bypass the repository.
     */
    public List<Caravan> getCaravanList() {
        return caravanList;
    }

    /**
     * The old list object is cleared before being replaced, so anyone still holding it from
     * getCaravanList sees it emptied; the given list is then used as is.
     */
    public void resetCaravanList(List<Caravan> list) {
        this.caravanList.clear();
        this.caravanList = list;
    }

    /**
     * place is passed straight to CalendarController.getFormatTime, which createMilitaryAction
     * also calls with a caravan's days left.
     */
    public String getArrivalDate(int place) {
        return CalendarController.getInstance().getFormatTime(place);
    }

    /**
     * Includes only caravans with a non-zero isTrade that are still travelling. The loop runs
     * backwards and the result is then reversed, so actions come out in list order.
     */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> actions = new ArrayList();
        for (int i = caravanList.size()-1; i >= 0; i--) {
            Caravan caravan = caravanList.get(i);
            if (caravan.getIsTrade() != 0 && caravan.getDaysLeft() >= 0) {
                actions.add(createMilitaryAction(caravan));
            }
        }
        Collections.reverse(actions);
        return actions;
    }

    /**
     * Builds the map and UI view of a caravan; an isTrade outside 1 to 4 leaves the action type
     * unset.
     */
    private MilitaryAction createMilitaryAction(Caravan caravan) {
        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(caravan.getCountryId());
        AnnexedCountry annexedCountry = GameEngineController.getInstance().getAnnexationController().getAnnexedCountryById(caravan.getCountryId());
        MilitaryAction action = new MilitaryAction();
        if (caravan.getIsTrade() == 1)
            action.setType(MilitaryActionType.CARAVAN);
        else if (caravan.getIsTrade() == 2)
            action.setType(MilitaryActionType.PARLEY_CARAVAN);
        else if (caravan.getIsTrade() == 3)
            action.setType(MilitaryActionType.ROBBERY_CARAVAN);
        else if (caravan.getIsTrade() == 4)
            action.setType(MilitaryActionType.HELP_CARAVAN);
        // The name comes from a string resource looked up by country id, falling back to an
        // annexed country's name and then to an empty string.
        action.setCountryName(country != null ? ResByName.stringById(country.getId()) : (annexedCountry != null ? annexedCountry.getName() : ""));
        action.setCountryId(caravan.getCountryId());
        action.setDaysLeft(caravan.getDaysLeft());
        action.setTotalDays(caravan.getTotalDays());
        // The finish date is the calendar date daysLeft days ahead, as formatted by
        // CalendarController.
        action.setFinishDate(CalendarController.getInstance().getFormatTime(caravan.getDaysLeft()));
        action.setUniqueId(caravan.getCaravanId());
        return action;
    }

    /**
     * Returns the num-th caravan (counting from 0) for the country in list order; example: num 1
     * skips the first match and returns the second, and null comes back when fewer exist.
     */
    public Caravan getCaravan(int countryId, int num) {
        for (int i = 0; i < caravanList.size(); i++) {
            Caravan caravan = caravanList.get(i);
            if (caravan.getCountryId() == countryId) {
                if (num == 0) {
                    return caravan;
                }
                num--;
            }
        }
        return null;
    }

    /**
     * Removes every help caravan (isTrade 4) headed to the country, together with its help icon.
     */
    public void deleteCaravanFromAttackCountry(int countryId) {
        for (int i = 0; i < caravanList.size(); i++) {
            Caravan caravan = caravanList.get(i);
            if (caravan.getCountryId() == countryId && caravan.getIsTrade() == 4) {
                // The bind flag is cleared first because removeCaravan does nothing for a bound
                // caravan.
                if (caravan.isBindToMessage())
                    caravan.setBindToMessage(false);
                removeCaravan(caravan);
                // Steps the index back since the removal shifted the next element into slot i.
                i--;
                GameEngineController.getInstance().getMapController().deleteMovement(caravan.getCaravanId(), MilitaryActionType.HELP_CARAVAN);
            }
        }
    }

    /**
     * Linear scan that returns the first caravan with the id, or null.
     */
    public Caravan getCaravanById(int id) {
        Caravan caravan = null;
        for (int i = 0; i < caravanList.size(); i++) {
            caravan = caravanList.get(i);
            if (caravan.getCaravanId() == id) {
                return caravan;
            }
        }
        return null;
    }

    /**
     * A caravan bound to a message is neither deleted from storage nor removed from the list.
     */
    public void removeCaravan(Caravan caravan) {
        if (!caravan.isBindToMessage()) {
            repository.deleteInTransaction(caravan);
            caravanList.remove(caravan);
        }
    }

    /**
     * The id is assigned before saving so the stored row and the map icon share it; a caravan with
     * isTrade 0 gets no map icon.
     */
    public void sendCaravan(Caravan caravan) {
        caravan.setCaravanId(generateUniqueId());
        repository.save(caravan);
        caravanList.add(caravan);
        if (caravan.getIsTrade() != 0)
            GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(caravan));
    }

    /**
     * Redraws until no caravan currently in caravanList has the id, so the id is unique only among
     * caravans held in memory.
     */
    public int generateUniqueId() {
        int id;
        do {
            id = RandomHelper.randomBetween(1, 1000);
        } while (idNotUnique(id));
        return id;
    }

    /**
     * Linear scan that stops at the first caravan using the id.
     */
    private boolean idNotUnique(int id) {
        boolean isFound = false;
        for (int i = 0; i < caravanList.size(); i++) {
            if (id == caravanList.get(i).getCaravanId()) {
                isFound = true;
                break;
            }
        }
        return isFound;
    }

    /**
     * @param goods like in io icon files
     * @param amount how much is contained in the caravan
     * @param country trader
     * **/
    public Caravan createHelpCaravan(String goods, BigDecimal amount, Country country) {
        // Builds a help caravan without sending it; sendHelpCaravan sends it and posts the
        // matching message.
        Caravan caravan = new Caravan();

        caravan.setCountryId(country.getId());

        // Travel time is the country's travelling days divided by three, times 0.8 once the
        // trade-routes research is finished, then truncated with a minimum of one day. Example: 10
        // days gives 3.33, or 2.67 with the research, so 2 days; 2 days gives 0.67, so 1 day.
        double movementTime = (double) country.getTravellingDays() / 3;
        if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_THREE_TRADE_ROUTES))
            movementTime *= 0.8;
        caravan.setIsTrade(4);

        caravan.setDaysLeft(movementTime >= 1.0 ? (int) movementTime : 1);
        caravan.setTotalDays(movementTime >= 1.0 ? (int) movementTime : 1);

        MilitaryResources militaryResources = new MilitaryResources();
        FossilResources fossilResources = new FossilResources();
        // Only the fossil group is cleared with dropResources; the military and domestic groups
        // are used as constructed.
        fossilResources.dropResources();
        DomesticResources domesticResources = new DomesticResources();

        // The goods name picks one category, and only MILITARY, FOSSIL and FOOD receive the
        // amount; any other category leaves the cargo empty.
        IndustryType industryType = IndustryType.getInd(goods);
        switch (industryType) {
            case MILITARY:
                militaryResources.setAmountByType(IndustryType.getMilitary(goods), amount);
                break;
            case FOSSIL:
                fossilResources.setAmountByType(IndustryType.getFossil(goods), amount);
                break;
            case FOOD:
                domesticResources.setAmountByType(IndustryType.getFood(goods), amount);
                break;
        }

        caravan.setMilitaryResources(militaryResources);
        caravan.setFossilResources(fossilResources);
        caravan.setDomesticResources(domesticResources);

        // set attack type to caravan. For help caravan it is always 0
        caravan.setAttackType(0);
        // With attack type 0 the zero countdown never triggers an attack.
        caravan.setDaysLeftToCheck(0);

        return caravan;
    }

    /**
     * Builds a parley caravan from the traded items and sends it at once; nothing is returned.
     */
    public void createParleyCaravan(int countryId, List<ParleyTradeItem> items) {
        Caravan caravan = new Caravan();
        // create military resources
        MilitaryResources militaryResources = new MilitaryResources();
        // All three groups are cleared first, so only the amounts set from the items are carried.
        militaryResources.dropResources();

        FossilResources fossilResources = new FossilResources();
        fossilResources.dropResources();

        DomesticResources domesticResources = new DomesticResources();
        domesticResources.dropResources();
        caravan.setDomesticResources(domesticResources);

        // Fossil and military items set their amount, gold is stored as a string, and items of any
        // other category are not carried. A later item of the same type overwrites the earlier
        // amount.
        for (ParleyTradeItem item : items) {
            if (IndustryType.getInd(item.getNameType()) == IndustryType.FOSSIL) {
                fossilResources.setAmountByType(IndustryType.getFossil(item.getNameType()), item.getAmmount());
            } else if (IndustryType.getInd(item.getNameType()) == IndustryType.MILITARY) {
                militaryResources.setAmountByType(IndustryType.getMilitary(item.getNameType()), item.getAmmount());
            } else if (IndustryType.getInd(item.getNameType()) == IndustryType.GOLD) {
                caravan.setGoldResources(item.getAmmount().toString());
            }
        }
        Country country = CountriesController.getInstance().getCountryById(countryId);
        // set country id to caravan
        caravan.setCountryId(countryId);
        // set time of caravan
        int trip = country.getTravellingDays() / 3;
        caravan.setDaysLeft(trip != 0 ? trip : 1);
        caravan.setTotalDays(trip == 0 ? 1 : trip);

        caravan.setMilitaryResources(militaryResources);
        caravan.setFossilResources(fossilResources);
        caravan.setIsTrade(2);

        // sendCaravan assigns the id, saves the caravan and adds its map icon.
        sendCaravan(caravan);
    }

    /**
     * @param goods like in io icon files
     * @param amount how much is contained in the caravan
     * @param country trader
     * @param price price of one unit of resource
     * **/
    public Caravan createTradeCaravan(String goods, BigDecimal amount, Country country, BigDecimal price) {
        Caravan caravan = new Caravan();

        caravan.setCountryId(country.getId());
        // The factor handed to CountryDistances is 1/3, or 0.8/3 once the research is finished, so
        // trade travel uses the same divide-by-three and 0.8 rule as help caravans.
        double movementUpgrade = BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_THREE_TRADE_ROUTES) ? 0.8 : 1.0;
        int movementTime = CountryDistances.getDistancePlayer(country.getId(), movementUpgrade / 3);
        caravan.setDaysLeft(movementTime);
        caravan.setTotalDays(movementTime);
        // The per-unit price is stored with the caravan.
        caravan.setPriceForType(price.doubleValue());

        MilitaryResources militaryResources = new MilitaryResources();
        FossilResources fossilResources = new FossilResources();
        fossilResources.dropResources();
        DomesticResources domesticResources = new DomesticResources();

        IndustryType industryType = IndustryType.getInd(goods);
        switch (industryType) {
            case MILITARY:
                militaryResources.setAmountByType(IndustryType.getMilitary(goods), amount);
                break;
            case FOSSIL:
                fossilResources.setAmountByType(IndustryType.getFossil(goods), amount);
                break;
            case FOOD:
                domesticResources.setAmountByType(IndustryType.getFood(goods), amount);
                break;
        }

        caravan.setMilitaryResources(militaryResources);
        caravan.setFossilResources(fossilResources);
        caravan.setDomesticResources(domesticResources);

        // set attack type to caravan. some of caravans can be destroyed on the way
        if (RandomHelper.randomBetween(1, 1000) < 8) {
            caravan.setAttackType(1);
            // pick the day of the trip on which the caravan gets attacked
            int daysToCheck = RandomHelper.randomBetween(1, caravan.getDaysLeft() - 1);
            // Counted down by dayChangedEvent. Example: daysLeft 5 and a value of 2 reach zero
            // after two ticks, and the attack fires on the third tick, before arrival on the
            // fifth.
            caravan.setDaysLeftToCheck(daysToCheck);
        } else {
            caravan.setAttackType(0);
            caravan.setDaysLeftToCheck(0);
        }

        return caravan;
    }

    /**
     * @param goods like in io icon files
     * @param amount how much is contained in the caravan
     * @param country trader
     * **/
    public void sendHelpCaravan(String goods, BigDecimal amount, Country country) {
        // create new caravan that will contain the resources
        Caravan caravan = createHelpCaravan(goods, amount, country);
        // send the caravan
        sendCaravan(caravan);

        // The player is told about the help after the caravan is already on its way.
        HelpFromBotMessage helpFromBotMessage = new HelpFromBotMessage(country, goods, amount);
        GameEngineController.getInstance().getMessagesController().addMessage(helpFromBotMessage);
    }

    /**
     * When caravan supposed to be actually attacked.
     * Finds the first carried resource (military, then fossil, then domestic) to report as lost.
     * @param caravan that is going to be affected
     * @param attackType attack id that should be used
     *                 1 - delete caravan and get info message for the lost resource
     *                 other values - nothing happens
     * **/
    private void attackCaravan(Caravan caravan, int attackType) {
        String resName = "";
        BigDecimal lossAmount = BigDecimal.ZERO;

        boolean attacked = false;
        for (int i = MilitaryBuildingType.values().length-1; i >= 0; i--) {
            lossAmount = caravan.getMilitaryResources().getAmountByType(MilitaryBuildingType.values()[i]);
            if (lossAmount.compareTo(BigDecimal.ZERO) > 0) {
                resName = MilitaryBuildingType.values()[i].toString();
                attacked = true;
                break;
            }
        }
        if (!attacked) {
            for (int i = FossilBuildingType.values().length-1; i >= 0; i--) {
                lossAmount = caravan.getFossilResources().getAmountByType(FossilBuildingType.values()[i]);
                if (lossAmount.compareTo(BigDecimal.ZERO) > 0) {
                    resName = FossilBuildingType.values()[i].toString();
                    attacked = true;
                    break;
                }
            }
        }
        if (!attacked) {
            for (int i = DomesticBuildingType.values().length-1; i >= 0; i--) {
                lossAmount = caravan.getDomesticResources().getAmountByType(DomesticBuildingType.values()[i]);
                if (lossAmount.compareTo(BigDecimal.ZERO) > 0) {
                    resName = DomesticBuildingType.values()[i].toString();
                    break;
                }
            }
        }
        if (attackType == 1) {
            GameEngineController.getInstance().getMapController().deleteMovement(caravan.getCaravanId(), MilitaryActionType.CARAVAN);
            removeCaravan(caravan);
            UpdatesListener.update(TradeDealsUpdated.class);
            InfoMessage infoMessage = new InfoMessage(resName, lossAmount, true);
            GameEngineController.getInstance().getMessagesController().addMessage(infoMessage);
        }
    }
    
    /**
     * Overwrites an amount only when the caravan already carries a positive amount of that type,
     * so it can change cargo but never add a new type.
     */
    private void setCaravanResourceAmount(Caravan caravan, String goods, BigDecimal amount) {
        IndustryType industryType = IndustryType.getInd(goods);
        switch (industryType) {
            case MILITARY:
                if (caravan.getMilitaryResources().getAmountByType(IndustryType.getMilitary(goods)).compareTo(BigDecimal.ZERO) > 0)
                    caravan.getMilitaryResources().setAmountByType(IndustryType.getMilitary(goods), amount);
                break;
            case FOSSIL:
                if (caravan.getFossilResources().getAmountByType(IndustryType.getFossil(goods)).compareTo(BigDecimal.ZERO) > 0)
                    caravan.getFossilResources().setAmountByType(IndustryType.getFossil(goods), amount);
                break;
            case FOOD:
                if (caravan.getDomesticResources().getAmountByType(IndustryType.getFood(goods)).compareTo(BigDecimal.ZERO) > 0)
                    caravan.getDomesticResources().setAmountByType(IndustryType.getFood(goods), amount);
                break;
        }
    }
    
    /**
     * Handles the removal of the message bound to a caravan; only the first caravan with the id is
     * handled.
     */
    public void boundedMessageDeleted(int id) {
        for(int i = 0; i < caravanList.size(); i++) {
            Caravan caravan = caravanList.get(i);
            if (caravan.getCaravanId() == id) {
                // For a returned caravan (daysLeft -1) removeCaravan is called; for one still
                // travelling, the bind flag is cleared so its normal removal after arrival is no
                // longer blocked.
                if (caravan.getDaysLeft() == -1) {
                    removeCaravan(caravan);
                } else caravan.setBindToMessage(false);
                break;
            }
        }
    }

    /**
     * Despite its name, matches on country id and returns the most recently added parley caravan
     * (isTrade 2) for that country, or null.
     */
    public Caravan getCaravanParleyById(int countryId) {
        for (int i = caravanList.size()-1; i >= 0; i--) {
            Caravan caravan = caravanList.get(i);
            if (caravan.getCountryId() == countryId && caravan.getIsTrade() == 2) {
                return caravan;
            }
        }
        return null;
    }
}
