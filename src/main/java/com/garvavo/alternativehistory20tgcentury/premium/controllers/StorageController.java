/*
 * Keeps the four storages (fossil, domestic, military, gold) in memory, loaded from
 * StoragesRepository or created at level 0 and saved when nothing was stored. As a
 * GameControllerObserver it counts down pending upgrades each game day and, when one finishes,
 * persists it, refreshes the storage fragment and posts a news item. Capacity for a storage type
 * is the per-level amount (boosted by economy research) times the level, leaving out a level still
 * under construction. Upgrade cost and end date are derived from the same storage records, so
 * callers read them through getStorage-based methods rather than caching.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionStorageFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.Storage;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.StoragesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;

public class StorageController implements GameControllerObserver {
    private static StorageController ourInstance;
    private ArrayList<Storage> storageList;

    /**
     * Only a null result from loadAll triggers creation of the four defaults; a returned list,
     * even empty, is used as is.
     */
    private StorageController() {
        storageList = new StoragesRepository().loadAll();
        if (storageList == null) {
            storageList = new ArrayList<>();

            StoragesRepository storagesRepository = new StoragesRepository();

            Storage fossilStorage = new Storage();
            fossilStorage.setStorageType(StorageType.FOSSIL);
            fossilStorage.setStorageLevel(0);
            fossilStorage.setDaysToUpgrade(0);
            storagesRepository.save(fossilStorage);
            storageList.add(fossilStorage);

            Storage domesticStorage = new Storage();
            domesticStorage.setStorageType(StorageType.DOMESTIC);
            domesticStorage.setStorageLevel(0);
            domesticStorage.setDaysToUpgrade(0);
            storagesRepository.save(domesticStorage);
            storageList.add(domesticStorage);

            Storage militaryStorage = new Storage();
            militaryStorage.setStorageType(StorageType.MILITARY);
            militaryStorage.setStorageLevel(0);
            militaryStorage.setDaysToUpgrade(0);
            storagesRepository.save(militaryStorage);
            storageList.add(militaryStorage);

            Storage goldStorage = new Storage();
            goldStorage.setStorageType(StorageType.GOLD);
            goldStorage.setStorageLevel(0);
            goldStorage.setDaysToUpgrade(0);
            storagesRepository.save(goldStorage);
            storageList.add(goldStorage);
        }
    }

    public static StorageController getInstance() {
        if (ourInstance == null) {
            ourInstance = new StorageController();
        }

        return ourInstance;
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        for (int i = storageList.size() - 1; i >= 0; i--) {
            Storage storage = storageList.get(i);
            int daysToUpgrade = storage.getDaysToUpgrade();
            if (daysToUpgrade > 0) {
                storage.setDaysToUpgrade(daysToUpgrade - 1);
            }

            // True only on the tick that moves the counter from 1 to 0, so the completion news and
            // save happen once per upgrade.
            if (daysToUpgrade > 0 &&
                    storage.getDaysToUpgrade() == 0) {
                UpdatesListener.updateFrag(ProductionStorageFragment.class);
                new StoragesRepository().update(storage);
                GameEngineController.getInstance().getNewsController().addNews(GameEngineController.getContext().getString(R.string.news_storage_improvement_completed), Constants.NEWS_PRIORITY_STORAGE_COMPLETE);
            }
        }
    }

    /**
     * Base cost is 50000, or 500 for a small next level; the warehousing research cuts it by a
     * quarter, giving 37500 or 375.
     */
    public double getCost(boolean nextLevelIsSmall) {
        double cost = 50000;
        if (nextLevelIsSmall) {
            cost = 500;
        }

        if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_TWO_WAREHOUSING)) {
            cost = cost * 0.75;
        }

        return cost;
    }

    /**
     * Returns an empty string when no upgrade is pending; otherwise the remaining days are
     * formatted by the calendar controller.
     */
    public String getEndDate(StorageType storageType) {
        Storage storage = getStorage(storageType);
        BigInteger integer = BigInteger.valueOf(storage.getDaysToUpgrade());

        if (integer.equals(BigInteger.ZERO)) {
            return "";
        }

        CalendarController calendarController = CalendarController.getInstance();

        return calendarController.getFormatTime(integer);
    }

    /**
     * While an upgrade is in progress the new level is not counted yet. Example: domestic storage
     * at level 3 with days left and no research gives 5000 × 2 = 10000.
     */
    public BigDecimal getMaxResourcesInStorages(StorageType storageType) {
        Storage storage = getStorage(storageType);
        BigDecimal level = new BigDecimal(storage.getStorageLevel());

        if (storage.getDaysToUpgrade() > 0) {
            level = level.subtract(BigDecimal.ONE);
        }

        BigDecimal storageStored = new BigDecimal(getStorageStored(storageType));

        // Rounding DOWN at scale 0 keeps the capacity a whole number.
        return storageStored.multiply(level).setScale(0, RoundingMode.DOWN);
    }

    /**
     * Scans from the end and keeps overwriting, so with duplicate types the lowest index wins. If
     * no storage matches, a new Storage that is not in the list is returned.
     */
    public Storage getStorage(StorageType storageType) {
        Storage storage = new Storage();

        for (int i = storageList.size()-1; i >= 0 ; i--) {
            if (storageList.get(i).getStorageType() == storageType) {
                storage = storageList.get(i);
            }
        }

        return storage;
    }

    /**
     * The rent research takes priority over the large-warehouse research; the bonuses are not
     * combined. Example: military gives 50, then 70 with rent paid or 55 with large warehouses;
     * the int cast drops any fraction.
     */
    public int getStorageStored(StorageType storageType) {
        int storageStored;

        switch (storageType) {
            case MILITARY:
                storageStored = 50;
                break;
            default:
                storageStored = 5000;
                break;
        }

        if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_THREE_RENT_PAID)) {
            storageStored = (int) (storageStored * 1.4);
        } else if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_ONE_LARGE_WAREHOUSES)) {
            storageStored = (int) (storageStored * 1.1);
        }

        return storageStored;
    }

    /**
     * Returns the live list, so changes made by callers affect this controller directly.
     */
    public ArrayList<Storage> getStorages() {
        return storageList;
    }

    public int getTime() {
        return 30;
    }

    public void reset() {
        ourInstance = null;
    }

    /**
     * Replaces and saves every entry with the same type; a storage whose type is not in the list
     * is neither added nor saved.
     */
    public void setStorage(Storage storage) {
        for (int i = storageList.size()-1; i >=0 ; i--) {
            if (storageList.get(i).getStorageType() == storage.getStorageType()) {
                storageList.set(i, storage);
                new StoragesRepository().update(storage);
            }
        }
    }

}
