/*
 * Maps FOSSIL_RESOURCES rows, keyed by COUNTRY_ID, to and from FossilResources objects holding
 * eight resource amounts. Writes compile a parameterised INSERT, bind every value as text and hand
 * the statement to DatabaseHelper.save. Reads take a cursor from the inherited getCursor, look up
 * each column index by name, parse each amount back into a BigDecimal and then close the cursor.
 * Per-country deletes pass a parameterised DELETE and the id to the inherited
 * deleteInTransactionById, while dropTable removes every row but keeps the table.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FossilResourcesRepository extends DatabaseRepositoryImpl {

	/**
	 * With no WHERE clause, executing this statement empties the table and leaves its schema in
	 * place; dropTable executes it straight away.
	 */
	public SQLiteStatement createDropStatement() {
		return getDb().compileStatement("DELETE FROM FOSSIL_RESOURCES");
	}

	/**
	 * Placeholders ?1 to ?9 follow the column list, so the array below must list values in the
	 * same order, which differs from the read order used elsewhere (STONE before WOOD here).
	 */
	public SQLiteStatement createInsertStatement(FossilResources fossilResources) {
		final SQLiteStatement statement = getDb()
				.compileStatement("INSERT INTO " +
						"FOSSIL_RESOURCES (COUNTRY_ID,IRON,COPPER,PLUMBUM,STONE,WOOD,OIL,ALUMINUM,RUBBER ) " +
						"VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)");
		// Even the integer country id is bound as text. BigDecimal amounts go through toString,
		// and the readers parse that text back with new BigDecimal, so a value such as 12.50
		// round-trips with its scale of 2.
		statement.bindAllArgsAsStrings(new String[] { String.valueOf(fossilResources.getCountryId()),
				String.valueOf(fossilResources.getIron()),
				String.valueOf(fossilResources.getCopper()),
				String.valueOf(fossilResources.getPlumbum()),
				String.valueOf(fossilResources.getStone()),
				String.valueOf(fossilResources.getWood()),
				String.valueOf(fossilResources.getOil()),
				String.valueOf(fossilResources.getAluminum()),
				String.valueOf(fossilResources.getRubber()) });
		return statement;
	}

	public void save(FossilResources populationResources) {
		// A null argument writes nothing and raises no error.
		if (populationResources == null) {
			return;
		}
		DatabaseHelper.save(createInsertStatement(populationResources));
	}

	@Override
	public void delete(int countryId) {
		// Uses the same delete statement as deleteInTransaction, but takes the id directly instead
		// of from an object.
		String table = "DELETE FROM FOSSIL_RESOURCES WHERE COUNTRY_ID = ?";
		deleteInTransactionById(table, countryId);
	}

	@Override
	public void deleteInTransaction(Object object) {
		String table = "DELETE FROM FOSSIL_RESOURCES WHERE COUNTRY_ID = ?";
		// The cast means any argument that is not a FossilResources throws ClassCastException
		// before anything is deleted.
		deleteInTransactionById(table, ((FossilResources) object).getCountryId());
	}

	@Override
	public void dropTable() {
		createDropStatement().execute();
	}

	@Override
	public FossilResources findById(int countryId) {
		String tableName = "SELECT * FROM FOSSIL_RESOURCES WHERE COUNTRY_ID = ?";
		Cursor cursor = getCursor(tableName, new String[] {String.valueOf(countryId)});
		if (cursor == null) {
			return null;
		}

		// Indexes are looked up by column name, so the column order of the table does not matter
		// to this method.
		int ironId = cursor.getColumnIndex("IRON");
		int copperId = cursor.getColumnIndex("COPPER");
		int plumbumId = cursor.getColumnIndex("PLUMBUM");
		int woodId = cursor.getColumnIndex("WOOD");
		int stoneId = cursor.getColumnIndex("STONE");
		int oilId = cursor.getColumnIndex("OIL");
		int aluminumId = cursor.getColumnIndex("ALUMINUM");
		int rubberId = cursor.getColumnIndex("RUBBER");

		// A fresh cursor sits before the first row, so this move is needed before any getString
		// call.
		cursor.moveToNext();

		FossilResources fossilResources = new FossilResources();
		fossilResources.setCountryId(countryId);
		fossilResources.setIron(new BigDecimal(cursor.getString(ironId)));
		fossilResources.setCopper(new BigDecimal(cursor.getString(copperId)));
		fossilResources.setPlumbum(new BigDecimal(cursor.getString(plumbumId)));
		fossilResources.setWood(new BigDecimal(cursor.getString(woodId)));
		fossilResources.setStone(new BigDecimal(cursor.getString(stoneId)));
		fossilResources.setOil(new BigDecimal(cursor.getString(oilId)));
		fossilResources.setAluminum(new BigDecimal(cursor.getString(aluminumId)));
		fossilResources.setRubber(new BigDecimal(cursor.getString(rubberId)));

		// The cursor is closed only after every column has been copied into the object.
		closeCursor(cursor);

		return fossilResources;
	}

	@Override
	public List<FossilResources> listAll() {
		String tableName = "SELECT * FROM FOSSIL_RESOURCES";
		Cursor cursor = getCursor(tableName, null);
		if (cursor == null) {
			return null;
		}

		List<FossilResources> fossilResourcesList = new ArrayList<>();

		int countryIdId = cursor.getColumnIndex("COUNTRY_ID");
		int ironId = cursor.getColumnIndex("IRON");
		int copperId = cursor.getColumnIndex("COPPER");
		int plumbumId = cursor.getColumnIndex("PLUMBUM");
		int woodId = cursor.getColumnIndex("WOOD");
		int stoneId = cursor.getColumnIndex("STONE");
		int oilId = cursor.getColumnIndex("OIL");
		int aluminumId = cursor.getColumnIndex("ALUMINUM");
		int rubberId = cursor.getColumnIndex("RUBBER");

		while (cursor.moveToNext()) {
			FossilResources fossilResources = new FossilResources();
			// Unlike findById, the country id here is read from each row, because rows for many
			// countries come back together.
			fossilResources.setCountryId(cursor.getInt(countryIdId));
			fossilResources.setIron(new BigDecimal(cursor.getString(ironId)));
			fossilResources.setCopper(new BigDecimal(cursor.getString(copperId)));
			fossilResources.setPlumbum(new BigDecimal(cursor.getString(plumbumId)));
			fossilResources.setWood(new BigDecimal(cursor.getString(woodId)));
			fossilResources.setStone(new BigDecimal(cursor.getString(stoneId)));
			fossilResources.setOil(new BigDecimal(cursor.getString(oilId)));
			fossilResources.setAluminum(new BigDecimal(cursor.getString(aluminumId)));
			fossilResources.setRubber(new BigDecimal(cursor.getString(rubberId)));

			fossilResourcesList.add(fossilResources);
		}

		closeCursor(cursor);

		return fossilResourcesList;
	}
}
