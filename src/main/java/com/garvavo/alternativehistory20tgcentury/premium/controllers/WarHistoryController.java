/*
 * Keeps a list of recent wars between countries. The list is loaded from WarHistoryRepository when
 * the singleton is created, and each add or removal is also written to the repository.
 * addWarHistory records an invader and a target with the current game date, and the
 * dayChangedEvent observer callback drops entries that are a year or more old. getWarsByCountry
 * turns the list into the set of a country's opponents. reset drops the singleton, so the next
 * getInstance reloads from the repository.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.models.WarHistory;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarHistoryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WarHistoryController implements GameControllerObserver {

    private static WarHistoryController ourInstance;

    private List<WarHistory> warHistoryList;

    /**
     * Constructs a war history controller singleton
     */
    private WarHistoryController() {
        // A null result from the repository becomes an empty list, so the other methods can
        // iterate without checks.
        warHistoryList = new WarHistoryRepository().listAll();

        if (warHistoryList == null) {
            warHistoryList = new ArrayList<>();
        }
    }

    private void deleteHistory(WarHistory warHistory) {
        warHistoryList.remove(warHistory);
        new WarHistoryRepository().delete(warHistory.getDate());
    }

    /**
     * Ensures that one instance of this class will be created
     */
    public static WarHistoryController getInstance() {
        if (ourInstance == null) {
            ourInstance = new WarHistoryController();
        }
        return ourInstance;
    }

    /**
     * Approximates whole years as days divided by 365, counting every year as 365 days. Example:
     * an entry from day 100 of a year, checked on day 99 of the next year, gives 365 + 99 - 100 =
     * 364 days, which is 0 years; checked on day 100 it gives 365 days, which is 1 year.
     */
    private int getYearsPassed(String datetime) {
        Calendar calendar = CalendarController.getInstance().getCurrentDate();
        Calendar calendarParam = Calendar.getInstance();
        calendarParam.setTime(DateFormatHelper.parseDate(datetime));
        int days = (calendar.get(Calendar.YEAR) - calendarParam.get(Calendar.YEAR)) * 365
                + calendar.get(Calendar.DAY_OF_YEAR) - calendarParam.get(Calendar.DAY_OF_YEAR);
        return days / 365;
    }

    public void addWarHistory(int invader, int target) {
        WarHistory history = new WarHistory(invader, target, DateFormatHelper.formatDateCountryUpdate(CalendarController.getInstance().getCurrentDateTime()));
        warHistoryList.add(history);
        new WarHistoryRepository().save(history);
    }

    @Override
    public synchronized void dayChangedEvent(Date newDate) {
        for (int i = 0; i < warHistoryList.size(); i++) {
            WarHistory history = warHistoryList.get(i);
            int yearsPassed = getYearsPassed(history.getDate());
            if (yearsPassed >= 1) {
                deleteHistory(history);
                // the next entry has shifted into this index
                i--;
            }
        }
    }

    public List<WarHistory> getWarHistoryList() {
        return warHistoryList;
    }

    /**
     * Collects the other side of every war in which the country was invader or target; the set
     * drops duplicates, and an empty set means there are none.
     */
    public Set<Integer> getWarsByCountry(int countryId) {
        Set<Integer> armies = new HashSet<>();
        for (WarHistory item : warHistoryList) {
            if(item.getInvaderId() == countryId){
                armies.add(item.getTargetId());
            } else if (item.getTargetId() == countryId) {
                armies.add(item.getInvaderId());
            }
        }
        return armies;
    }

    /**
     * Performs a full reset of all aspects that are related to its controller
     */
    public void reset() {
        ourInstance = null;
    }
}
