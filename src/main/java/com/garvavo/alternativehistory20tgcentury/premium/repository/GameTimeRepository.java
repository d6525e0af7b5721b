/*
 * Saves and restores the game calendar state (day, month, year, a checked-button value and a
 * defeated flag) in GAME_TIME. save binds all five values as integers into an INSERT and passes it
 * to DatabaseHelper.save. load reads the first row back into a GameTime. Because save only inserts
 * and load reads only the first row, dropTable must run before a new save, or load keeps returning
 * the older row.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.GameTime;

public class GameTimeRepository extends DatabaseRepositoryImpl {

	public SQLiteStatement createDropStatement() {
		return getDb().compileStatement("DELETE FROM GAME_TIME");
	}

	public SQLiteStatement createInsertStatement(GameTime gameTime) {
		final SQLiteStatement statement = getDb()
				.compileStatement("INSERT INTO GAME_TIME (CHECKED_BUTTON,DAY,MONTH,YEAR,IS_DEFEATED ) VALUES (?1, ?2, ?3, ?4, ?5)");
		statement.bindLong(1, gameTime.getCheckedButton());
		statement.bindLong(2, gameTime.getDay());
		statement.bindLong(3, gameTime.getMonth());
		statement.bindLong(4, gameTime.getYear());
		statement.bindLong(5, gameTime.getIsDefeated());
		return statement;
	}

	public void save(GameTime gameTime) {
		if (gameTime == null) {
			return;
		}
		DatabaseHelper.save(createInsertStatement(gameTime));
	}

	@Override
	public void dropTable() {
		createDropStatement().execute();
	}

	public GameTime load() throws SQLException {
		Cursor cursor = getCursor("SELECT * FROM GAME_TIME", null);
		if (cursor == null) {
			return null;
		}

		int checkedButtonIndex = cursor.getColumnIndex("CHECKED_BUTTON");
		int dayId = cursor.getColumnIndex("DAY");
		int monthId = cursor.getColumnIndex("MONTH");
		int yearId = cursor.getColumnIndex("YEAR");
		int isDefeatedIndex = cursor.getColumnIndex("IS_DEFEATED");

		// Positions the cursor on the first row. Any later rows are ignored.
		cursor.moveToFirst();

		// The constructor takes year, month, day, checked button and defeated flag, an order that
		// differs from the column order, so any change must follow the GameTime constructor.
		GameTime gameTime = new GameTime(cursor.getInt(yearId),
				cursor.getInt(monthId), cursor.getInt(dayId), cursor.getInt(checkedButtonIndex),
				cursor.getInt(isDefeatedIndex));

		closeCursor(cursor);

		return gameTime;
	}
}
