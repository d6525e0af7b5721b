/*
 * Holds the single laws record for the game and turns its current economic and military laws into
 * BigDecimal multipliers that other controllers read. The record is loaded from the repository on
 * first use, or created with no laws and zero cooldowns and saved. On each day change the two
 * cooldown counters count down. When one of them reaches zero, missions and listeners are told
 * that laws may change again. setLaws swaps in a new record and credits the related achievement
 * and missions.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawEconomicType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawMilitaryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Laws;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.LawsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LawsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.Date;

public class LawsController implements GameControllerObserver {

    /**
     * Created lazily by getInstance. reset clears it so the next getInstance builds a fresh
     * controller from the repository.
     */
    private static LawsController ourInstance;
    /**
     * Every coefficient getter reads this record. The constructor makes sure it is never null by
     * creating a default when nothing is stored.
     */
    private Laws laws;

    private LawsController() {
        LawsRepository repository = new LawsRepository();
        laws = repository.load();
        // With nothing stored, a record with no laws and zero disabled days is built and saved at
        // once, so later loads find it.
        if (laws == null) {
            laws = new Laws();
            laws.setNoMilitaryLaw();
            laws.setNoEconomicLaw();
            laws.setDaysMilitaryDisabled(0);
            laws.setDaysEconomicDisabled(0);
            new LawsRepository().save(laws);
        }
    }

    public static LawsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new LawsController();
        }
        return ourInstance;
    }

    /**
     * Counts each cooldown down by one per day and never below zero. Listeners are told only on
     * the day a countdown reaches zero: a value of 1 becomes 0 and triggers the update, while a
     * value already at 0 stays there and triggers nothing. If both counters reach zero on the same
     * day, only one notification is sent.
     */
    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        int daysMilitaryDisabled = laws.getDaysMilitaryDisabled();
        int daysEconomicDisabled = laws.getDaysEconomicDisabled();
        boolean needToUpdateLaws = false;
        if (daysMilitaryDisabled > 0) {
            laws.setDaysMilitaryDisabled(daysMilitaryDisabled - 1);
            if (laws.getDaysMilitaryDisabled() == 0) {
                needToUpdateLaws = true;
            }
        }
        if (daysEconomicDisabled > 0) {
            laws.setDaysEconomicDisabled(daysEconomicDisabled - 1);
            if (laws.getDaysEconomicDisabled() == 0) {
                needToUpdateLaws = true;
            }
        }
        if (needToUpdateLaws) {
            MissionsController.getInstance().updateChallengeAvailability(MissionType.CHANGE_LAW.toString());
            UpdatesListener.update(LawsUpdated.class);
        }
    }

    /**
     * Gives 1.2 for IMPROVED_EXPORT and 0.8 for IMPROVED_IMPORT. Every other economic law,
     * including none, leaves 1.
     */
    public BigDecimal getBasePriceBuyCoeff() {
        BigDecimal coeff = BigDecimal.ONE;
        if (!laws.getCurrentEconomicLaw().equals(LawEconomicType.NO_LAW)) {
            switch (laws.getCurrentEconomicLaw()) {
                case IMPROVED_EXPORT:
                    coeff = BigDecimal.valueOf(1.2);
                    break;
                case IMPROVED_IMPORT:
                    coeff = BigDecimal.valueOf(0.8);
                    break;
            }
        }
        return coeff;
    }

    /**
     * Uses the same mapping as the buy coefficient: export 1.2, import 0.8, otherwise 1.
     */
    public BigDecimal getBasePriceSellCoeff() {
        BigDecimal coeff = BigDecimal.ONE;
        if (!laws.getCurrentEconomicLaw().equals(LawEconomicType.NO_LAW)) {
            switch (laws.getCurrentEconomicLaw()) {
                case IMPROVED_EXPORT:
                    coeff = BigDecimal.valueOf(1.2);
                    break;
                case IMPROVED_IMPORT:
                    coeff = BigDecimal.valueOf(0.8);
                    break;
            }
        }
        return coeff;
    }

    /**
     * Only IMPROVED_PRODUCTION changes the civilian amount, giving 1.15. Any other economic law
     * leaves 1.
     */
    public BigDecimal getCivilianProductionAmountCoeff() {
        BigDecimal coeff = BigDecimal.ONE;
        if (!laws.getCurrentEconomicLaw().equals(LawEconomicType.NO_LAW)) {
            switch (laws.getCurrentEconomicLaw()) {
                case IMPROVED_PRODUCTION:
                    coeff = BigDecimal.valueOf(1.15);
                    break;
            }
        }
        return coeff;
    }

    /**
     * Any active military law decides the result, and the economic law is then ignored. For
     * example, level TWO gives 0.8 even under IMPROVED_GOODS_PRODUCTION. Higher military levels
     * slow civilian production further, from 0.95 at ONE down to 0.4 at SIX.
     */
    public BigDecimal getCivilianProductionSpeedCoeff() {
        BigDecimal coeff = BigDecimal.ONE;
        if (!laws.getCurrentMilitaryLaw().equals(LawMilitaryType.NO_LAW)) {
            switch (laws.getCurrentMilitaryLaw()) {
                case IMPROVED_MILITARY_PRODUCTION_ONE:
                    coeff = BigDecimal.valueOf(0.95);
                    break;
                case IMPROVED_MILITARY_PRODUCTION_TWO:
                    coeff = BigDecimal.valueOf(0.8);
                    break;
                case IMPROVED_MILITARY_PRODUCTION_THREE:
                    coeff = BigDecimal.valueOf(0.7);
                    break;
                case IMPROVED_MILITARY_PRODUCTION_FOUR:
                    coeff = BigDecimal.valueOf(0.6);
                    break;
                case IMPROVED_MILITARY_PRODUCTION_FIVE:
                    coeff = BigDecimal.valueOf(0.5);
                    break;
                case IMPROVED_MILITARY_PRODUCTION_SIX:
                    coeff = BigDecimal.valueOf(0.4);
                    break;
            }
        } else {
            // Reached only when no military law is active. IMPROVED_GOODS_PRODUCTION then raises
            // the coefficient to 1.3.
            if (!laws.getCurrentEconomicLaw().equals(LawEconomicType.NO_LAW)) {
                switch (laws.getCurrentEconomicLaw()) {
                    case IMPROVED_GOODS_PRODUCTION:
                        coeff = BigDecimal.valueOf(1.3);
                        break;
                }
            }
        }
        return coeff;
    }

    /**
     * Days until the economic law can change again, as counted down in dayChangedEvent. Zero means
     * it can change now.
     */
    public int getDaysLeftForEconomicLaw() {
        return laws.getDaysEconomicDisabled();
    }

    public int getDaysLeftForMilitaryLaw() {
        return laws.getDaysMilitaryDisabled();
    }

    /**
     * IMPROVED_BUILDING gives 1.15 for building factories and mines. Every other economic law
     * gives 1.
     */
    public BigDecimal getFactoriesMinesBuildCoeff() {
        BigDecimal coeff = BigDecimal.ONE;
        if (!laws.getCurrentEconomicLaw().equals(LawEconomicType.NO_LAW)) {
            switch (laws.getCurrentEconomicLaw()) {
                case IMPROVED_BUILDING:
                    coeff = BigDecimal.valueOf(1.15);
                    break;
            }
        }
        return coeff;
    }

    public Laws getLaws() {
        return laws;
    }

    /**
     * Replaces the held record, then credits the LAWMAKER achievement and checks the change-law
     * and power-plant production missions.
     */
    public void setLaws(Laws value) {
        this.laws = value;
        AchievementController.getInstance().applyAchievement(AchievementType.LAWMAKER);
        MissionsController.getInstance().checkMissionForCompletion(MissionType.CHANGE_LAW, MissionType.CHANGE_LAW.toString(), 2);
        MissionsController.getInstance().checkMissionForCompletion(MissionType.PRODUCE, FossilBuildingType.POWER_PLANT.toString(), 1);
    }

    /**
     * Economic laws that favour civilian output lower the military amount: goods production gives
     * 0.6, building 0.7 and production 0.8. Other laws give 1.
     */
    public BigDecimal getMilitaryProductionAmountCoeff() {
        BigDecimal coeff = BigDecimal.ONE;
        if (!laws.getCurrentEconomicLaw().equals(LawEconomicType.NO_LAW)) {
            switch (laws.getCurrentEconomicLaw()) {
                case IMPROVED_GOODS_PRODUCTION:
                    coeff = BigDecimal.valueOf(0.6);
                    break;
                case IMPROVED_PRODUCTION:
                    coeff = BigDecimal.valueOf(0.8);
                    break;
                case IMPROVED_BUILDING:
                    coeff = BigDecimal.valueOf(0.7);
                    break;
            }
        }
        return coeff;
    }

    /**
     * Mirrors the civilian speed scale: each military level raises military speed, from 1.05 at
     * ONE to 1.5 at SIX. With no military law the result is 1.
     */
    public BigDecimal getMilitaryProductionSpeedCoeff() {
        BigDecimal coeff = BigDecimal.ONE;
        if (!laws.getCurrentMilitaryLaw().equals(LawMilitaryType.NO_LAW)) {
            switch (laws.getCurrentMilitaryLaw()) {
                case IMPROVED_MILITARY_PRODUCTION_ONE:
                    coeff = BigDecimal.valueOf(1.05);
                    break;
                case IMPROVED_MILITARY_PRODUCTION_TWO:
                    coeff = BigDecimal.valueOf(1.15);
                    break;
                case IMPROVED_MILITARY_PRODUCTION_THREE:
                    coeff = BigDecimal.valueOf(1.25);
                    break;
                case IMPROVED_MILITARY_PRODUCTION_FOUR:
                    coeff = BigDecimal.valueOf(1.35);
                    break;
                case IMPROVED_MILITARY_PRODUCTION_FIVE:
                    coeff = BigDecimal.valueOf(1.45);
                    break;
                case IMPROVED_MILITARY_PRODUCTION_SIX:
                    coeff = BigDecimal.valueOf(1.5);
                    break;
            }
        }
        return coeff;
    }

    /**
     * Defaults to zero rather than one. Only IMPROVED_DIPLOMACY yields a non-zero value, 0.02.
     */
    public BigDecimal getRelationsDayGrowthCoeff() {
        BigDecimal coeff = BigDecimal.ZERO;
        if (!laws.getCurrentEconomicLaw().equals(LawEconomicType.NO_LAW)) {
            switch (laws.getCurrentEconomicLaw()) {
                case IMPROVED_DIPLOMACY:
                    coeff = BigDecimal.valueOf(0.02);
                    break;
            }
        }
        return coeff;
    }

    /**
     * Drops the shared reference only. The next getInstance reloads the laws from the repository.
     */
    public void reset() {
        ourInstance = null;
    }
}
