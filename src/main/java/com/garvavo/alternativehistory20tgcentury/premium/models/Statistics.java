/*
 * Keeps per-ministry statistic values in two maps keyed by the enum's toString, and turns one
 * ministry's map into UPDATE statements for MINISTRIES_STATISTIC. setStatistic parses text names
 * and hands them to the typed setters, and both setStatistic and getUpdateMinistryString overwrite
 * the month and year fields.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType.Ministries;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType.Police;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType.Sport;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Statistics implements Savable {

    public int month;
    public int year;
    private Map<String, Long> policeStatistic;
    private Map<String, Long> sportStatistic;

    public Statistics() {
        policeStatistic = new HashMap<>(7);
        sportStatistic = new HashMap<>(30);
    }

    /**
     * Returns the live map, so changes a caller makes reach later statements; any ministry besides
     * POLICE and SPORT gets the police map.
     */
    public Map<String, Long> getStatistic(Ministries name) {
        switch (name) {
            case POLICE:
                return policeStatistic;
            case SPORT:
                return sportStatistic;
        }
        return policeStatistic;
    }

    public List<String> getUpdateMinistryString(Ministries name, int month, int year) {
        this.month = month;
        this.year = year;

        List<String> playersUpdateString = new ArrayList<>();

        // One statement per entry, in HashMap order; an empty map yields an empty list. For
        // example, police entry X=5 with month 3 and year 12 gives VALUE = 5, MONTH_UPDATE = 3,
        // YEAR_UPDATE = 12 and STATISTIC = 'X'.
        for (Map.Entry<String, Long> entry : getStatistic(name).entrySet()) {
            String playerUpdate = String.format(Locale.US, "UPDATE MINISTRIES_STATISTIC SET " +
                            "VALUE = %d, MONTH_UPDATE = %d, YEAR_UPDATE = %d " +
                            " WHERE MINISTRY = '%s' AND STATISTIC = '%s'",
                    entry.getValue(), month, year, name.toString(), entry.getKey());
            playersUpdateString.add(playerUpdate);
        }

        return playersUpdateString;
    }

    @Override
    public String getUpdateString() {
        return "";
    }

    public void setPoliceStatistic(Police.Statistic type, Long value) {
        policeStatistic.put(type.toString(), value);
    }

    public void setSportStatistic(Sport.Departments type, Long value) {
        sportStatistic.put(type.toString(), value);
    }

    public void setStatistic(String ministryType, String statisticType, Long value, int month, int year) {
        this.month = month;
        this.year = year;

        // Only ministryType is upper-cased; statisticType must match a constant exactly, unknown
        // names throw IllegalArgumentException, and other ministries store nothing.
        switch (Ministries.valueOf(ministryType.toUpperCase())) {
            case POLICE:
                setPoliceStatistic(Police.Statistic.valueOf(statisticType), value);
                break;
            case SPORT:
                setSportStatistic(Sport.Departments.valueOf(statisticType), value);
                break;
        }
    }
}
