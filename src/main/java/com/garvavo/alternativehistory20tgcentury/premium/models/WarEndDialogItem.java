/*
 * Holds the state of an end-of-war dialog: war and invasion ids, a gem reward, a closed flag, and
 * four lists of army units, covering units before battle and casualties for both the player and
 * the enemy. Each list is stored through ArmyUnitRepository under its own reserved id, used as the
 * COUNTRY_ID value. createEmpty writes zeroed lists, loadUnit reads them back and updateUnit saves
 * changes. The dialog fields are saved separately, into one row, through getUpdateString.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyUnitRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WarEndDialogItem implements Savable {

	/**
	 * These four ids are given to every ArmyUnit that createEmpty makes, and they are the
	 * COUNTRY_ID values loadUnit filters on. Changing one changes which stored rows that list
	 * reads.
	 */
	public static final int BEFORE_ENEMY_ID = 10003;

	public static final int BEFORE_PLAYER_ID = 10001;

	public List<ArmyUnit> beforeEnemy;

	public List<ArmyUnit> beforePlayer;

	public final int CASUALTIES_ENEMY_ID = 10002;

	public final int CASUALTIES_PLAYER_ID = 10000;

	public List<ArmyUnit> casualtiesEnemy;

	public List<ArmyUnit> casualtiesPlayer;

	private int countryId;

	private int daysReturn;

	private int gemsReward;

	private int invasionId;

	private boolean isClose;

	public int messageId;

	private int resultWar = 0;

	private int warId;

	/**
	 * Starts with empty lists so the hash getters work before any load; updateUnit still needs
	 * every list filled.
	 */
	public WarEndDialogItem() {
		casualtiesPlayer = new ArrayList<ArmyUnit>();
		beforePlayer = new ArrayList<ArmyUnit>();

		casualtiesEnemy = new ArrayList<ArmyUnit>();
		beforeEnemy = new ArrayList<ArmyUnit>();

	}

	/**
	 * Creates one zero-count unit per ArmyUnitType in each of the four lists, walking the enum
	 * from its last constant down, so index 0 holds the last type. The locals shadow the fields
	 * and are installed through the setters before saving. The method also marks the dialog closed
	 * and takes the country id from PlayerCountry, but it does not write the dialog row;
	 * getUpdateString covers that.
	 */
	public void createEmpty() {
		ArrayList<ArmyUnit> casualtiesPlayer = new ArrayList<>();
		ArrayList<ArmyUnit> beforePlayer = new ArrayList<>();

		ArrayList<ArmyUnit> casualtiesEnemyList = new ArrayList<>();
		ArrayList<ArmyUnit> beforeEnemy = new ArrayList<>();

		for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
			ArmyUnitType at;
			casualtiesPlayer.add(new ArmyUnit(CASUALTIES_PLAYER_ID,
					at = ArmyUnitType.values()[i], "0", 0.0));
			casualtiesEnemyList.add(new ArmyUnit(CASUALTIES_ENEMY_ID, at, "0",
					0.0));
			beforePlayer.add(new ArmyUnit(BEFORE_PLAYER_ID, at, "0", 0.0));
			beforeEnemy.add(new ArmyUnit(BEFORE_ENEMY_ID, at, "0", 0.0));
		}
		setCasualtiesPlayer(casualtiesPlayer);
		setBeforePlayer(beforePlayer);
		setBeforeEnemy(beforeEnemy);
		setCasualtiesEnemy(casualtiesEnemyList);
		isClose = true;
		countryId = PlayerCountry.getInstance().getId();
		new ArmyUnitRepository().saveAll(casualtiesPlayer);
		new ArmyUnitRepository().saveAll(beforePlayer);
		new ArmyUnitRepository().saveAll(casualtiesEnemyList);
		new ArmyUnitRepository().saveAll(beforeEnemy);
	}

	/**
	 * Indexes the list by unit type, walking from the end. If a type appears twice, the entry at
	 * the lowest index wins because it is put last.
	 */
	public HashMap<ArmyUnitType, ArmyUnit> getBeforeEnemyHash() {
		HashMap<ArmyUnitType, ArmyUnit> be = new HashMap<ArmyUnitType, ArmyUnit>();
		for (int i = beforeEnemy.size() - 1; i >= 0; i--)
			be.put(beforeEnemy.get(i).getType(), beforeEnemy.get(i));
		return be;
	}

	public HashMap<ArmyUnitType, ArmyUnit> getBeforePlayerHash() {
		HashMap<ArmyUnitType, ArmyUnit> bp = new HashMap<ArmyUnitType, ArmyUnit>();
		for (int i = beforePlayer.size() - 1; i >= 0; i--)
			bp.put(beforePlayer.get(i).getType(), beforePlayer.get(i));
		return bp;

	}

	public HashMap<ArmyUnitType, ArmyUnit> getCasualtiesEnemyHash() {
		HashMap<ArmyUnitType, ArmyUnit> ce = new HashMap<ArmyUnitType, ArmyUnit>();
		for (int i = casualtiesEnemy.size() - 1; i >= 0; i--)
			ce.put(casualtiesEnemy.get(i).getType(), casualtiesEnemy.get(i));
		return ce;
	}

	public HashMap<ArmyUnitType, ArmyUnit> getCasualtiesPlayerHash() {
		HashMap<ArmyUnitType, ArmyUnit> cp = new HashMap<ArmyUnitType, ArmyUnit>();
		for (int i = casualtiesPlayer.size() - 1; i >= 0; i--)
			cp.put(casualtiesPlayer.get(i).getType(), casualtiesPlayer.get(i));
		return cp;
	}

	public int getCountryId() {
		return countryId;
	}

	public int getDaysReturn() {
		return daysReturn;
	}

	public int getGemsReward() {
		return gemsReward;
	}

	public int getInvasionId() {
		return invasionId;
	}

	public int getMessageId() {
		return messageId;
	}

	public int getResultWar() {
		return resultWar;
	}

	/**
	 * Always targets the row with ID 1 and stores isClose as 1 or 0; daysReturn and resultWar are
	 * not written. For example, a closed dialog with messageId 7 gives IS_CLOSE = 1, MESSAGE_ID =
	 * 7.
	 */
	public String getUpdateString() {
		return String.format(
				Locale.US,
				"UPDATE WAR_END_DIALOG SET  COUNTRY_ID = %d, INVASION_ID = %d, WAR_ID = %d, GEMS_REWARD = %d, IS_CLOSE = %d,  MESSAGE_ID = %d  WHERE ID = %d",
				countryId, invasionId, warId, gemsReward, isClose ? 1 : 0,
				messageId, 1);
	}

	public int getWarId() {
		return warId;
	}

	public boolean isClose() {
		return isClose;
	}

	/**
	 * Replaces each list with the rows stored under its reserved id. The setters skip a null
	 * result, so the previous list is kept.
	 */
	public void loadUnit() {
		setCasualtiesPlayer(new ArmyUnitRepository().listAll("COUNTRY_ID",
				CASUALTIES_PLAYER_ID));
		setBeforePlayer(new ArmyUnitRepository().listAll("COUNTRY_ID",
				BEFORE_PLAYER_ID));
		setBeforeEnemy(new ArmyUnitRepository().listAll("COUNTRY_ID",
				BEFORE_ENEMY_ID));
		setCasualtiesEnemy(new ArmyUnitRepository().listAll("COUNTRY_ID",
				CASUALTIES_ENEMY_ID));
	}

	/**
	 * A null argument is ignored, so these setters never make a list field null.
	 */
	public void setBeforeEnemy(List<ArmyUnit> beforeEnemy) {
		if (beforeEnemy != null)
			this.beforeEnemy = beforeEnemy;
	}

	public void setBeforePlayer(List<ArmyUnit> beforePlayer) {
		if (beforePlayer != null)
			this.beforePlayer = beforePlayer;
	}

	public void setCasualtiesEnemy(List<ArmyUnit> casualtiesEnemy) {
		if (casualtiesEnemy != null)
			this.casualtiesEnemy = casualtiesEnemy;
	}

	public void setCasualtiesPlayer(List<ArmyUnit> casualtiesPlayer) {
		if (casualtiesPlayer != null)
			this.casualtiesPlayer = casualtiesPlayer;
	}

	public void setClose(boolean isClose) {
		this.isClose = isClose;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public void setDaysReturn(int daysReturn) {
		this.daysReturn = daysReturn;
	}

	public void setGemsReward(int gemsReward) {
		this.gemsReward = gemsReward;
	}

	public void setInvasionId(int invasionId) {
		this.invasionId = invasionId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public void setResultWar(int resultWarPlayer) {
		this.resultWar = resultWarPlayer;
	}

	public void setWarId(int warId) {
		this.warId = warId;
	}

	/**
	 * Reads indexes 0 up to one less than the number of ArmyUnitType constants from all four
	 * lists. Each list therefore needs at least that many entries, as createEmpty provides; a
	 * shorter list throws IndexOutOfBoundsException. All statements go to DatabaseHelper in one
	 * update call.
	 */
	public void updateUnit() {
		ArrayList<String> updateStrings = new ArrayList<String>();
		for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
			updateStrings.add(casualtiesPlayer.get(i)
					.getUpdateStringForCountry());
			updateStrings.add(casualtiesEnemy.get(i)
					.getUpdateStringForCountry());
			updateStrings.add(beforePlayer.get(i).getUpdateStringForCountry());
			updateStrings.add(beforeEnemy.get(i).getUpdateStringForCountry());

		}
		DatabaseHelper.update(updateStrings);

	}
}
