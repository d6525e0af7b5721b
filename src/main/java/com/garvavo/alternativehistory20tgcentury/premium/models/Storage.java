/*
 * Carries one storage's level and upgrade countdown, keyed by its type, and renders them as an SQL
 * UPDATE statement for saving.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class Storage implements Savable {

	private int daysToUpgrade;

	private int storageLevel;

	private StorageType storageType;

	public Storage() {
	}

	public int getDaysToUpgrade() {
		return daysToUpgrade;
	}

	public int getStorageLevel() {
		return storageLevel;
	}

	public StorageType getStorageType() {
		return storageType;
	}

	/**
	 * Locale.US keeps the integers as plain ASCII digits, and the type is inserted through its
	 * toString(); for example, level 3 with 5 days gives STORAGE_LEVEL = 3, DAYS_TO_UPGRADE = 5.
	 */
	public String getUpdateString() {
		return String.format(Locale.US, "UPDATE STORAGES SET  STORAGE_LEVEL = %d, DAYS_TO_UPGRADE = %d WHERE STORAGE_TYPE = '%s'",
				getStorageLevel(), getDaysToUpgrade(), getStorageType());
	}

	public void setDaysToUpgrade(int daysToUpgrade) {
		this.daysToUpgrade = daysToUpgrade;
	}

	public void setStorageLevel(int storageLevel) {
		this.storageLevel = storageLevel;
	}

	public void setStorageType(StorageType storageType) {
		this.storageType = storageType;
	}

}
