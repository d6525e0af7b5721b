/*
 * Holds one mission's state: its type, object type, target task amount, progress, cooldown, order,
 * active and tutorial flags, and a map of reward names to amounts. The short constructor asks
 * MissionsFactory for the task amount of a type and object, while the long one takes the task
 * amount directly and copies the given rewards. Callers update progress and cooldown through the
 * setters and decreaseCooldown, and getUpdateString turns the current state into an SQL update
 * keyed by mission id.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MissionsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Mission implements Savable {

    private int missionId;
    private MissionType missionType;
    private String objectType;
    private int status;
    private boolean isTutorial;
    private boolean isActive;
    private int cooldown;
    private long taskAmount;
    private double objectsAmount;
    private int orderNumber;
    /**
     * Insertion-ordered map from reward type name to amount; only the GOLD and GEMS entries are
     * saved by getUpdateString.
     */
    private LinkedHashMap<String, Long> rewards;

    public Mission() {
        this.rewards = new LinkedHashMap<>();
    }

    public Mission(int missionId, MissionType missionType, String objectType, int status) {
        this.missionId = missionId;
        this.missionType = missionType;
        this.objectType = objectType;
        this.status = status;
        this.isActive = false;
        this.taskAmount = MissionsFactory.getAmountForType(missionType, objectType);
        this.cooldown = 0;
        this.objectsAmount = 0;
        this.rewards = new LinkedHashMap<>();
    }

    /**
     * Copies rewards into a new LinkedHashMap, so later changes to the caller's map don't reach
     * this mission; cooldown and objects amount start at 0.
     */
    public Mission(int missionId, MissionType missionType, String objectType, boolean isActive, int status, long taskAmount, Map<String, Long> rewards) {
        this.missionId = missionId;
        this.missionType = missionType;
        this.objectType = objectType;
        this.isActive = isActive;
        this.status = status;
        this.taskAmount = taskAmount;
        this.rewards = new LinkedHashMap<>(rewards);
    }

    /**
     * A reward already present under the same name is replaced, not added to.
     */
    public void addReward(String rewardType, long rewardAmount) {
        this.rewards.put(rewardType, rewardAmount);
    }

    public void clearRewards() {
        this.rewards.clear();
    }

    /**
     * There is no lower bound, so calling this at 0 gives -1.
     */
    public void decreaseCooldown() {
        this.cooldown--;
    }

    /**
     * For example, a task amount of 150 becomes 300.
     */
    public void doubleUpTaskAmount() {
        this.taskAmount = this.taskAmount * 2L;
    }

    public int getCooldown() {
        return this.cooldown;
    }

    public int getMissionId() {
        return this.missionId;
    }

    public MissionType getMissionType() {
        return this.missionType;
    }

    public String getObjectType() {
        return this.objectType;
    }

    public double getObjectsAmount() {
        return this.objectsAmount;
    }

    public int getOrderNumber() {
        return this.orderNumber;
    }

    /**
     * Returns the live map, so changes made by the caller alter this mission's rewards.
     */
    public Map<String, Long> getRewards() {
        return this.rewards;
    }

    public int getStatus() {
        return this.status;
    }

    public long getTaskAmount() {
        return this.taskAmount;
    }

    @Override
    public String getUpdateString() {
        // Locale.US keeps a decimal point in OBJECTS, which %f writes with six decimals, e.g. 2.5
        // as 2.500000. The active and tutorial flags become 1 or 0, and a reward missing from the
        // map is written as the text null.
        return String.format(Locale.US,
                "UPDATE MISSIONS SET  OBJECT_TYPE = '%s', ACTIVE = %d, COOLDOWN = %d, TASK_AMOUNT = %d, OBJECTS = %f, ORDER_NUMBER = %d, GOLD_REWARD = '%s', GEMS_REWARD = '%s', IS_TUTORIAL = '%s' WHERE MISSION_ID = %d",
                this.objectType,
                this.isActive ? 1 : 0,
                this.cooldown,
                this.taskAmount,
                this.objectsAmount,
                this.orderNumber,
                this.rewards.get(OtherResourceType.GOLD.toString()),
                this.rewards.get(IndustryType.GEMS.toString()),
                this.isTutorial ? 1 : 0,
                this.missionId);
    }

    public boolean isActive() {
        return this.isActive;
    }

    public boolean isTutorial() {
        return this.isTutorial;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public void setMissionType(MissionType missionType) {
        this.missionType = missionType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setObjectsAmount(double objectsAmount) {
        this.objectsAmount = objectsAmount;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskAmount(long taskAmount) {
        this.taskAmount = taskAmount;
    }

    public void setTutorial(boolean tutorial) {
        this.isTutorial = tutorial;
    }
}
