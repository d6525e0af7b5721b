/*
 * Persists the player's in-app shop state in PURCHASES as one record: a daily income, a set of
 * purchased flags and officers, and the gold-gems subscription window. save writes an INSERT with
 * all 19 values bound as text and passes it to DatabaseHelper.save. load reads only the first row,
 * turns the stored 1 and 0 values back into booleans, parses the income into a BigInteger and
 * reads both subscription times as longs. Since save only inserts, dropTable has to run before a
 * new save, or load keeps returning the oldest row.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.InAppShopPurchases;

import java.math.BigInteger;

public class InAppShopPurchasesRepository extends DatabaseRepositoryImpl {

	public SQLiteStatement createDropStatement() {
		return getDb().compileStatement("DELETE FROM PURCHASES");
	}

	/**
	 * The 19 placeholders follow the column list, and the bound array below must keep that exact
	 * order. Changing a column means updating the list, the array and the index lookups in load
	 * together.
	 */
	public SQLiteStatement createInsertStatement(InAppShopPurchases inAppShopPurchases) {
		final SQLiteStatement statement = getDb()
				.compileStatement(
						"INSERT INTO " +
								"PURCHASES (" +
								"DAILY_INCOME," +
								"EPIDEMIES_DISABLED," +
								"ATTACKS_DISABLED," +
								"RIOTS_DISABLED," +
								"PREMIUM_ENABLED," +
								"ACCELERATION_ENABLED," +
								"ADS_DISABLED," +
								"NAVY_OFFICER," +
								"MILITARY_OFFICER," +
								"GENERAL_OFFICER," +
								"TRIBUTE_OFFICER," +
								"TRADE_OFFICER," +
								"BUILDING_OFFICER," +
								"IS_FIRST_PURCHASE_DONE," +
								"IS_FIRST_PURCHASE_GEMS_DONE," +
								"IS_LIBERALISM_BUY," +
								"GOLD_GEMS_SUB," +
								"GOLD_GEMS_START_TIME," +
								"GOLD_GEMS_FINISH_TIME ) " +
								"VALUES (" +
								"?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15" +
								", ?16, ?17, ?18, ?19)"
				);
		// Most booleans are stored as 1 or 0 through the ternaries. load treats exactly 1 as true.
		statement.bindAllArgsAsStrings(new String[]{
				String.valueOf(inAppShopPurchases.getDailyIncome()),
				String.valueOf(inAppShopPurchases.getEpidemiesDisabled() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getAttacksDisabled() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getRiotsDisabled() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getPremiumEnabled() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getAccelerationEnabled() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getAdsDisabled() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getNavyOfficer() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getMilitaryOfficer() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getGeneralOfficer() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getTributeOfficer() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getTradeOfficer() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getBuildingOfficer() ? 1 : 0),
				String.valueOf(inAppShopPurchases.isFirstPurchase() ? 1 : 0),
				String.valueOf(inAppShopPurchases.isFirstPurchaseGems() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getLiberalism()),
				String.valueOf(inAppShopPurchases.isGoldGemsSubscription() ? 1 : 0),
				String.valueOf(inAppShopPurchases.getGoldGemsSubStartTime()),
				String.valueOf(inAppShopPurchases.getGoldGemsSubFinishTime())
		});
		return statement;
	}

	public void save(InAppShopPurchases inAppShopPurchases) {
		if (inAppShopPurchases == null) {
			return;
		}
		DatabaseHelper.save(createInsertStatement(inAppShopPurchases));
	}

	@Override
	public void dropTable() {
		createDropStatement().execute();
	}

	/**
	 * Returns null only when getCursor returns null. Otherwise every field is taken from the first
	 * row.
	 */
	public InAppShopPurchases load() {
		Cursor cursor = getCursor("SELECT * FROM PURCHASES", null);
		if (cursor == null) {
			return null;
		}

		int dailyIncomeIndex = cursor.getColumnIndex("DAILY_INCOME");
		int epidemiesDisabledIndex = cursor.getColumnIndex("EPIDEMIES_DISABLED");
		int attacksDisabledIndex = cursor.getColumnIndex("ATTACKS_DISABLED");
		int riotsDisabledIndex = cursor.getColumnIndex("RIOTS_DISABLED");
		int premiumEnabledIndex = cursor.getColumnIndex("PREMIUM_ENABLED");
		int accelerationEnabledIndex = cursor.getColumnIndex("ACCELERATION_ENABLED");
		int adsDisabledIndex = cursor.getColumnIndex("ADS_DISABLED");
		int navyOfficerIndex = cursor.getColumnIndex("NAVY_OFFICER");
		int militaryOfficerIndex = cursor.getColumnIndex("MILITARY_OFFICER");
		int generalOfficerIndex = cursor.getColumnIndex("GENERAL_OFFICER");
		int tributeOfficerIndex = cursor.getColumnIndex("TRIBUTE_OFFICER");
		int tradeOfficerIndex = cursor.getColumnIndex("TRADE_OFFICER");
		int buildingOfficerIndex = cursor.getColumnIndex("BUILDING_OFFICER");
		int isFirstPurchaseIndex = cursor.getColumnIndex("IS_FIRST_PURCHASE_DONE");
		int isFirstPurchaseGemsIndex = cursor.getColumnIndex("IS_FIRST_PURCHASE_GEMS_DONE");
		int isLiberalismIndex = cursor.getColumnIndex("IS_LIBERALISM_BUY");
		int isGoldGemsSubIndex = cursor.getColumnIndex("GOLD_GEMS_SUB");
		int goldGemsSubStartTimeIndex = cursor.getColumnIndex("GOLD_GEMS_START_TIME");
		int goldGemsSubFinishTimeIndex = cursor.getColumnIndex("GOLD_GEMS_FINISH_TIME");

		// The cursor starts before the first row, so this single move selects the row that all
		// reads below use.
		cursor.moveToNext();

		InAppShopPurchases purchases = new InAppShopPurchases();
		// The daily income is stored as text so it can exceed the range of a long. For example,
		// the text 1500 becomes BigInteger 1500, while text with a decimal point would throw
		// NumberFormatException.
		purchases.setDailyIncome(new BigInteger(cursor.getString(dailyIncomeIndex)));

		// Each flag is true only when the stored integer is exactly 1. A stored 0, or any other
		// value such as 2, reads as false.
		purchases.setEpidemiesDisabled(cursor.getInt(epidemiesDisabledIndex) == 1);
		purchases.setAttacksDisabled(cursor.getInt(attacksDisabledIndex) == 1);
		purchases.setRiotsDisabled(cursor.getInt(riotsDisabledIndex) == 1);
		purchases.setPremiumEnabled(cursor.getInt(premiumEnabledIndex) == 1);
		purchases.setAccelerationEnabled(cursor.getInt(accelerationEnabledIndex) == 1);
		purchases.setAdsDisabled(cursor.getInt(adsDisabledIndex) == 1);
		purchases.setNavyOfficer(cursor.getInt(navyOfficerIndex) == 1);
		purchases.setMilitaryOfficer(cursor.getInt(militaryOfficerIndex) == 1);
		purchases.setGeneralOfficer(cursor.getInt(generalOfficerIndex) == 1);
		purchases.setTributeOfficer(cursor.getInt(tributeOfficerIndex) == 1);
		purchases.setTradeOfficer(cursor.getInt(tradeOfficerIndex) == 1);
		purchases.setBuildingOfficer(cursor.getInt(buildingOfficerIndex) == 1);
		purchases.setFirstPurchase(cursor.getInt(isFirstPurchaseIndex) == 1);
		purchases.setFirstPurchaseGems(cursor.getInt(isFirstPurchaseGemsIndex) == 1);
		purchases.setLiberalism(cursor.getInt(isLiberalismIndex) == 1);
		purchases.setGoldGemsSubscription(cursor.getInt(isGoldGemsSubIndex) == 1);
		// The start and finish times are read as longs and copied without any conversion.
		purchases.setGoldGemsSubStartTime(cursor.getLong(goldGemsSubStartTimeIndex));
		purchases.setGoldGemsSubFinishTime(cursor.getLong(goldGemsSubFinishTimeIndex));

		// The cursor is closed only after all 19 columns have been copied into the object.
		closeCursor(cursor);

		return purchases;
	}
}
