/*
 * Holds the in-game date, the selected button indexes and a defeat flag. It writes all of them
 * except sideButton to a single GAME_TIME row.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class GameTime implements Savable {

    private int year;
    private int month;
    private int day;
    /**
     * sideButton is never written by getUpdateString and is not set by the constructor, so it only
     * lives in memory.
     */
    private int sideButton;
    private int checkedButton;
    /**
     * Kept as an int so it can be written straight into the SQL as a number, not as a boolean.
     */
    private int isDefeated;

    public GameTime() {

    }

    public GameTime(int year, int month, int day, int checkedButton, int isDefeated) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.checkedButton = checkedButton;
        this.isDefeated = isDefeated;
    }

    public int getCheckedButton() {
        return checkedButton;
    }

    public int getDay() {
        return day;
    }

    public int getIsDefeated() {
        return isDefeated;
    }

    public int getMonth() {
        return month;
    }

    public int getSideButton() {
        return sideButton;
    }

    @Override
    public String getUpdateString() {
        // The row id is fixed at 1, so all saves overwrite the same single row.
        return String.format(Locale.US,"UPDATE GAME_TIME SET  CHECKED_BUTTON = %d, DAY = %d, MONTH = %d, YEAR = %d, IS_DEFEATED = %d WHERE ID = %d", checkedButton, day, month, year, isDefeated, 1);
    }

    public int getYear() {
        return year;
    }

    public void setCheckedButton(int checkedButton) {
        this.checkedButton = checkedButton;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setIsDefeated(int isDefeated) {
        this.isDefeated = isDefeated;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSideButton(int sideButton) {
        this.sideButton = sideButton;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
