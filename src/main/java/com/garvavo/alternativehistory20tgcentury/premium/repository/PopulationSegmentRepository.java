/*
 * Stores a country's population segments as rows of POPULATION_SEGMENT and loads them back for one
 * country. saveAll builds one plain INSERT per segment and passes each to DatabaseHelper. listAll
 * filters on a caller-named column and rebuilds segments in cursor order. dropTable clears every
 * row while keeping the table.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PopulationSegmentRepository extends DatabaseRepositoryImpl<PopulationSegment> {

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM POPULATION_SEGMENT");
    }

    public SQLiteStatement createInsertStatement(PopulationSegment object) {
        // The statement has no replace clause, so rows accumulate unless the table is cleared
        // first. TYPE holds the enum's name, which listAll parses back with valueOf.
        final SQLiteStatement statement = getDb().compileStatement("INSERT INTO POPULATION_SEGMENT (COUNT,COUNTRY_ID,CURRENT_TRIBUTE_AMOUNT,TYPE ) VALUES (?1, ?2, ?3, ?4)");
        statement.bindAllArgsAsStrings(new String[] {
                String.valueOf(object.getCount()),
                String.valueOf(object.getCountryId()),
                String.valueOf(object.getCurrentTributeAmount()),
                String.valueOf(object.getType())
        });
        return statement;
    }

    @Override
    public void dropTable() {
        final SQLiteStatement dropStatement = createDropStatement();
        dropStatement.execute();
    }

    @Override
    public List<PopulationSegment> listAll(String countryIdKey, int id) {
        final List<PopulationSegment> populationSegments = new ArrayList<>();
        // countryIdKey is spliced into the SQL as a column name and only the id is bound, so the
        // caller must pass an actual column name.
        final Cursor cursor = getCursor("SELECT * FROM POPULATION_SEGMENT WHERE " + countryIdKey + " = ?", new String[]{String.valueOf(id)});
        // A null cursor yields null, while a query with no matching rows yields an empty list.
        if (cursor == null) {
            return null;
        }
        final int COUNT_INDEX = cursor.getColumnIndex("COUNT");
        final int CURRENT_TRIBUTE_AMOUNT_INDEX = cursor.getColumnIndex("CURRENT_TRIBUTE_AMOUNT");
        final int TYPE_INDEX = cursor.getColumnIndex("TYPE");
        while (cursor.moveToNext()) {
            final PopulationSegment object = new PopulationSegment();
            // COUNT is read as text into a BigDecimal so the stored decimal string keeps its full
            // precision.
            object.setCount(new BigDecimal(cursor.getString(COUNT_INDEX)));
            // The requested id is reused instead of reading COUNTRY_ID from the row.
            object.setCountryId(id);
            object.setCurrentTributeAmount(cursor.getInt(CURRENT_TRIBUTE_AMOUNT_INDEX));
            object.setType(PopulationSegmentType.valueOf(cursor.getString(TYPE_INDEX)));
            populationSegments.add(object);
        }
        closeCursor(cursor);
        return populationSegments;
    }

    /**
     * A null list is ignored. Each segment compiles and saves its own statement, in list order.
     */
    public void saveAll(List<PopulationSegment> objects) {
        if (objects == null) {
            return;
        }
        for (final PopulationSegment object : objects) {
            DatabaseHelper.save(createInsertStatement(object));
        }
    }
}
