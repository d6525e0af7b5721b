/*
 * Tracks one bandit group: its type, map point, army units, days left, status and travel days, the
 * running cost spent on it, and how many units of each type the player lost against it. Callers
 * change these values in place. getUpdateString writes them, along with six casualty columns, to
 * the BANDITS row with the matching id. Only the three-argument constructor creates the point, the
 * unit list and the casualty map. After the no-argument constructor those stay null until their
 * setters run.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.Point;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Bandits implements Savable {

    protected List<ArmyUnit> armyUnits;
    private Point point;
    private BanditType type;
    private Map<ArmyUnitType, Long> armyUnitsPlayerCasualties;
    private double totalCosts;
    private int banditsId;
    private int daysLeft;
    private int status;
    private int travellingDays;

    public Bandits() {}

    /**
     * Every unit type gets a zero casualty entry. addArmyUnitsPlayerCasualties relies on this when
     * it unboxes the old count, and getUpdateString relies on it when it reads the six types.
     */
    public Bandits(int banditsId, BanditType type, int daysLeft) {
        this.banditsId = banditsId;
        this.type = type;
        this.daysLeft = daysLeft;
        point = new Point();
        armyUnits = new ArrayList<>();
        armyUnitsPlayerCasualties = new HashMap<>();
        for (ArmyUnitType armyUnitType: ArmyUnitType.values()) {
            armyUnitsPlayerCasualties.put(armyUnitType, 0L);
        }

    }

    /**
     * Adds the new losses to the stored totals per type; for example, 5 archers already lost plus
     * 3 gives 8. BigInteger.longValue keeps only the low 64 bits of a larger value. A key with no
     * stored entry throws on unboxing.
     */
    public void addArmyUnitsPlayerCasualties(Map<ArmyUnitType, BigInteger> casualties) {
        for (Map.Entry<ArmyUnitType, BigInteger> entry: casualties.entrySet()) {
            Long oldVal = armyUnitsPlayerCasualties.get(entry.getKey());
            armyUnitsPlayerCasualties.put(entry.getKey(), oldVal + entry.getValue().longValue());
        }
    }

    public void addTotalCosts(double costs) {
        this.totalCosts += costs;
    }

    /**
     * Neither this method nor increaseDays checks bounds, so daysLeft can drop below zero.
     */
    public void decreaseDays() {
        daysLeft--;
    }

    public List<ArmyUnit> getArmyUnits() {
        return armyUnits;
    }

    public Map<ArmyUnitType, Long> getArmyUnitsPlayerCasualties() {
        return armyUnitsPlayerCasualties;
    }

    public int getBanditsId() {
        return banditsId;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public Point getPoint() {
        return point;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Scales the stored travel days by the modifier and cuts them by a quarter when fast travel is
     * asked for and the double-time big research is finished. It then rounds to the nearest day
     * and never returns less than 1. Example: 10 days with modifier 1.2 give 12, or 9 with fast
     * travel, while 0 days give 1.
     */
    public int getSummaryTravelingDays(boolean fastTraveling, double modifier) {
        double additionalDays = travellingDays;
        additionalDays *=  modifier;

        // && binds tighter than ?:, so both conditions must hold for the 0.75 factor to apply.
        int summary = (int)Math.round(fastTraveling
                && BigResearchController.getInstance().
                isFinish(BigResearchType.MILITARY_FIVE_DOUBLE_TIME) ? additionalDays * 0.75 : additionalDays);
        if (summary < 1) {
            summary = 1;
        }
        return summary;
    }

    public double getTotalCosts() {
        return totalCosts;
    }

    public int getTravellingDays() {
        return travellingDays;
    }

    public BanditType getType() {
        return type;
    }

    /**
     * Locale.US gives TOTAL_COSTS a dot as the decimal separator. The status goes into the ACTIVE
     * column, and each casualty column reads one unit type's total from the map.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US,
        "UPDATE BANDITS SET " +
        " TYPE = '%s'" +
        ", ACTIVE = %d" +
        ", DAYS_LEFT = %d" +
        ", TRAVELLING_DAYS = %d" +
        ", TOTAL_COSTS = %f" +
        ", POINT_X = %d" +
        ", POINT_Y = %d" +
        ", POINT_ID = '%s'" +
        ", SWORDSMAN_LOST = %d" +
        ", SPEARMAN_LOST = %d" +
        ", ARCHER_LOST = %d" +
        ", HORSEMAN_LOST = %d" +
        ", WARSHIP_LOST = %d" +
        ", SIEGE_WEAPON_LOST = %d" +
        " WHERE BANDITS_ID = %d",
        type,
        status,
        daysLeft,
        travellingDays,
        totalCosts,
        point.x,
        point.y,
        point.pointId,
        armyUnitsPlayerCasualties.get(ArmyUnitType.SWORDSMAN),
        armyUnitsPlayerCasualties.get(ArmyUnitType.SPEARMAN),
        armyUnitsPlayerCasualties.get(ArmyUnitType.ARCHER),
        armyUnitsPlayerCasualties.get(ArmyUnitType.HORSEMAN),
        armyUnitsPlayerCasualties.get(ArmyUnitType.WARSHIP),
        armyUnitsPlayerCasualties.get(ArmyUnitType.SIEGE_WEAPON),
        banditsId
        );
    }

    public void increaseDays() {
        daysLeft++;
    }

    public void setArmyUnits(List<ArmyUnit> armyUnits) {
        this.armyUnits = armyUnits;
    }

    public void setArmyUnitsPlayerCasualties(Map<ArmyUnitType, Long> armyUnitsPlayerCasualties) {
        this.armyUnitsPlayerCasualties = armyUnitsPlayerCasualties;
    }

    public void setBanditsId(int banditsId) {
        this.banditsId = banditsId;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalCosts(double totalCosts) {
        this.totalCosts = totalCosts;
    }

    public void setTravellingDays(int travellingDays) {
        this.travellingDays = travellingDays;
    }

    public void setType(BanditType type) {
        this.type = type;
    }
}
