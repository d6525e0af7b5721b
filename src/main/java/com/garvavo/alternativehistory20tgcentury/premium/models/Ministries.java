/*
 * Stores department levels for eleven ministries, with one map per ministry keyed by the
 * department's toString and holding a short level. Values come in through the typed per-ministry
 * setters, or through setMinistry, which first turns ministry and department names into enum
 * constants and then dispatches to those setters. getMinistry picks a map by
 * MinistriesType.Ministries constant. The update-string methods walk those maps and emit one
 * UPDATE MINISTRIES statement per stored department.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Level of the ministries for your country is kept here.
 */
public class Ministries implements Savable {

    /**
     * The initial capacities differ per ministry; they only size the HashMaps and do not limit how
     * many departments can be stored.
     */
    private Map<String, Short> health = new HashMap<>(8);
    private Map<String, Short> education = new HashMap<>(8);
    private Map<String, Short> foreign = new HashMap<>(8);
    private Map<String, Short> culture = new HashMap<>(9);
    private Map<String, Short> science = new HashMap<>(11);
    private Map<String, Short> police = new HashMap<>(5);
    private Map<String, Short> defence = new HashMap<>(15);
    private Map<String, Short> sport = new HashMap<>(29);
    /**
     * Capacity 0 is accepted by HashMap, and the map still grows when HOUSE_COMMUNAL departments
     * are set.
     */
    private Map<String, Short> houseCommunal = new HashMap<>(0);
    private Map<String, Short> environment = new HashMap<>(6);
    private Map<String, Short> disasters = new HashMap<>(7);

    public Map<String, Short> getCulture() {
        return culture;
    }

    public Map<String, Short> getDefence() {
        return defence;
    }

    public Map<String, Short> getDisasters() {
        return disasters;
    }

    public Map<String, Short> getEducation() {
        return education;
    }

    public Map<String, Short> getEnvironment() {
        return environment;
    }

    public Map<String, Short> getForeign() {
        return foreign;
    }

    public Map<String, Short> getHealth() {
        return health;
    }

    /**
     * Returns the live map, not a copy, so a caller that puts into it changes what the update
     * statements later write. A constant outside the listed cases yields null.
     */
    public Map<String, Short> getMinistry(MinistriesType.Ministries type) {
        switch (type) {
            case HEALTH:
                return health;
            case EDUCATION:
                return education;
            case FOREIGN:
                return foreign;
            case CULTURE:
                return culture;
            case SCIENCE:
                return science;
            case POLICE:
                return police;
            case DEFENCE:
                return defence;
            case SPORT:
                return sport;
            case ENVIRONMENT:
                return environment;
            case HOUSE_COMMUNAL:
                return houseCommunal;
            case DISASTERS:
                return disasters;
            default:
        }
        return null;
    }

    public Map<String, Short> getPolice() {
        return police;
    }

    public Map<String, Short> getScience() {
        return science;
    }

    public Map<String, Short> getSport() {
        return sport;
    }

    /**
     * Concatenates the statements of every MinistriesType.Ministries constant in declaration
     * order. A ministry with no stored departments adds nothing, so a fresh instance gives an
     * empty list.
     */
    public List<String> getUpdateMinistriesString() {
        List<String> sql = new ArrayList<>();
        for (MinistriesType.Ministries t : MinistriesType.Ministries.values()) {
            sql.addAll(getUpdateMinistryString(t));
        }

        return sql;
    }

    /**
     * Builds one statement per stored department, using type's toString as MINISTRY and the map
     * key as DEPARTMENT; for example, a map with one entry at level 3 yields a single statement
     * setting VALUE = 3 for that pair. Entries follow HashMap iteration order, which is
     * unspecified.
     */
    public List<String> getUpdateMinistryString(MinistriesType.Ministries type) {
        List<String> sql = new ArrayList<>();
        Map<String, Short> ministry = getMinistry(type);
        for (Map.Entry<String, Short> e : ministry.entrySet()) {
            sql.add(String.format(Locale.US,
                    "UPDATE MINISTRIES SET VALUE = %d WHERE MINISTRY = '%s' AND DEPARTMENT = '%s'",
                    e.getValue(), type.toString(), e.getKey()
            ));
        }

        return sql;
    }

    @Override
    public String getUpdateString() {
        return "";
    }

    /**
     * Each typed setter puts under the department's toString, so setting the same department again
     * replaces its previous level.
     */
    public void setCulture(MinistriesType.Culture.Departments departments, short value) {
        culture.put(departments.toString(), value);
    }

    public void setDefence(MinistriesType.Defence.Departments departments, short value) {
        defence.put(departments.toString(), value);
    }

    public void setDisasters(MinistriesType.Disasters.Departments departments, short value) {
        disasters.put(departments.toString(), value);
    }

    public void setEducation(MinistriesType.Education.Departments departments, short value) {
        education.put(departments.toString(), value);
    }

    public void setEnvironment(MinistriesType.Environment.Departments departments, short value) {
        environment.put(departments.toString(), value);
    }

    public void setForeign(MinistriesType.Foreign.Departments departments, short value) {
        foreign.put(departments.toString(), value);
    }

    public void setHealth(MinistriesType.Health.Departments departments, short value) {
        health.put(departments.toString(), value);
    }

    public void setHouseCommunal(MinistriesType.HouseCommunal.Departments departments, short value) {
        houseCommunal.put(departments.toString(), value);
    }

    /**
     * The ministry name is upper-cased before lookup, so "health" resolves to HEALTH, but the
     * department name goes to valueOf as given and must match the constant name exactly. Enum
     * valueOf throws IllegalArgumentException for an unknown name, so nothing is stored in that
     * case.
     */
    public void setMinistry(String ministry, String department, short value) {
        MinistriesType.Ministries min = MinistriesType.Ministries.valueOf(ministry.toUpperCase());
        switch (min) {
            case HEALTH:
                setHealth(MinistriesType.Health.Departments.valueOf(department), value);
                break;
            case EDUCATION:
                setEducation(MinistriesType.Education.Departments.valueOf(department), value);
                break;
            case FOREIGN:
                setForeign(MinistriesType.Foreign.Departments.valueOf(department), value);
                break;
            case CULTURE:
                setCulture(MinistriesType.Culture.Departments.valueOf(department), value);
                break;
            case SCIENCE:
                setScience(MinistriesType.Science.Departments.valueOf(department), value);
                break;
            case POLICE:
                setPolice(MinistriesType.Police.Departments.valueOf(department), value);
                break;
            case DEFENCE:
                setDefence(MinistriesType.Defence.Departments.valueOf(department), value);
                break;
            case SPORT:
                setSport(MinistriesType.Sport.Departments.valueOf(department), value);
                break;
            case ENVIRONMENT:
                setEnvironment(MinistriesType.Environment.Departments.valueOf(department), value);
                break;
            case HOUSE_COMMUNAL:
                setHouseCommunal(MinistriesType.HouseCommunal.Departments.valueOf(department), value);
                break;
            case DISASTERS:
                setDisasters(MinistriesType.Disasters.Departments.valueOf(department), value);
                break;
            default:
        }
    }

    public void setPolice(MinistriesType.Police.Departments departments, short value) {
        police.put(departments.toString(), value);
    }

    public void setScience(MinistriesType.Science.Departments departments, short value) {
        science.put(departments.toString(), value);
    }

    public void setSport(MinistriesType.Sport.Departments departments, short value) {
        sport.put(departments.toString(), value);
    }
}
