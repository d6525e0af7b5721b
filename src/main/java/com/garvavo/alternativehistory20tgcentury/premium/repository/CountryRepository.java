/*
 * Loads and stores Country rows in the COUNTRY table. listAll walks a cursor from the base class,
 * and when RELIGION or IDEOLOGY holds text the enums cannot parse, it falls back to per-country
 * defaults looked up by id in constant tables. createInsertStatement binds all eighteen fields as
 * text in a fixed column order, and save passes the statement on to DatabaseHelper. dropTable
 * empties ten related resource, building, population, army and trade tables through their own
 * repositories before emptying COUNTRY itself.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstantsTwo;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CountryRepository extends DatabaseRepositoryImpl {


    @Override
    public List<?> listAll() {
        List<Country> list = new ArrayList<>();
        Cursor mCursor = getCursor("SELECT * FROM COUNTRY", null);
        // An empty COUNTRY table yields null, not an empty list, and the cursor's transaction is
        // already closed at that point.
        if (mCursor == null) {
            return null;
        }
        int columnIndexId = mCursor.getColumnIndex("ID");
        int columnIndexName = mCursor.getColumnIndex("NAME");
        int columnIndexReligion = mCursor.getColumnIndex("RELIGION");
        int columnIndexArea = mCursor.getColumnIndex("AREA");
        int columnIndexPopulationGrowth = mCursor.getColumnIndex("POPULATION_GROWTH");
        int columnIndexRelationship = mCursor.getColumnIndex("RELATIONSHIP");
        int columnIndexSeaAccess = mCursor.getColumnIndex("SEA_ACCESS");
        int columnIndexTravellingDays = mCursor.getColumnIndex("TRAVELLING_DAYS");
        int columnIndexVotes = mCursor.getColumnIndex("VOTES");
        int columnIndexLastUpdateDate = mCursor.getColumnIndex("LAST_UPDATE_DATE_RESOURCES");
        int columnIndexLastUpdateArmyDate = mCursor.getColumnIndex("LAST_UPDATE_DATE_ARMY");
        int columnIndexLastRewardGemsDate = mCursor.getColumnIndex("LAST_REWARD_GEMS_DATE");
        int columnIndexRelationshipCooldown = mCursor.getColumnIndex("RELATIONSHIP_COOLDOWN");
        int columnIndexSurrenderDemands = mCursor.getColumnIndex("SURRENDER_DEMANDS");
        int columnIndexRobberies = mCursor.getColumnIndex("ROBBERIES");
        int columnIndexUpholdSovereignty = mCursor.getColumnIndex("UPHOLD_AMOUNT");
        int columnIndexSendAttackPerYear = mCursor.getColumnIndex("SEND_ATTACK");
        int columnIndexIdeologyType = mCursor.getColumnIndex("IDEOLOGY");

        while (mCursor.moveToNext()) {
            Country country = new Country();
            country.setId(mCursor.getInt(columnIndexId));
            // updateNameTrans runs after the id is set and before the stored name is applied, so
            // this order must be kept if the lines are moved.
            country.updateNameTrans();
            country.setName(mCursor.getString(columnIndexName));
            // ReligionType.fromString is called once to test and again to assign. When it returns
            // null, CountryConstants.religions, indexed by the country id, supplies the ordinal of
            // the enum constant to use, so that array must have an entry for every stored id.
            if (ReligionType.fromString(mCursor.getString(columnIndexReligion)) != null) {
                country.setReligion(ReligionType.fromString(mCursor.getString(columnIndexReligion)));
            } else {
                country.setReligion(ReligionType.values()[CountryConstants.religions[country.getId()]]);
            }
            // AREA is read as text and parsed into a BigInteger, so the stored value must be a
            // plain decimal number; anything else makes the constructor throw
            // NumberFormatException.
            country.setArea(new BigInteger(mCursor.getString(columnIndexArea)));
            country.setPopulationGrowth(mCursor.getInt(columnIndexPopulationGrowth));
            // The relationship is read through setRelationshipDB, while createInsertStatement
            // writes getRelationship, so the two must stay consistent for a save and reload to
            // round-trip.
            country.setRelationshipDB(mCursor.getDouble(columnIndexRelationship));
            // Only the value 1 means sea access; the insert writes 1 or 0 to match.
            country.setSeaAccess(mCursor.getInt(columnIndexSeaAccess) == 1);
            country.setTravellingDays(mCursor.getInt(columnIndexTravellingDays));
            country.setVotes(mCursor.getInt(columnIndexVotes));
            country.setLastUpdateDateResources(mCursor.getString(columnIndexLastUpdateDate));
            country.setLastUpdateDateArmy(mCursor.getString(columnIndexLastUpdateArmyDate));
            country.setLastRewardGemsDate(mCursor.getString(columnIndexLastRewardGemsDate));
            country.setRelationshipCooldown(mCursor.getInt(columnIndexRelationshipCooldown));
            country.setSurrenderDemandsAmount(mCursor.getInt(columnIndexSurrenderDemands));
            country.setRobberiesPerYear(mCursor.getInt(columnIndexRobberies));
            country.setUpholdSovereigntyAmount(mCursor.getInt(columnIndexUpholdSovereignty));
            country.setSendAttackPerYear(mCursor.getInt(columnIndexSendAttackPerYear));
            // Unparseable ideology text falls back to CountryConstantsTwo.ideologies[id] minus
            // one, so that table's entries are one higher than enum ordinals: an entry of 1
            // selects the first IdeologyType constant.
            country.setIdeologyType((IdeologyType.fromString(mCursor.getString(columnIndexIdeologyType)) == null) ?
                    IdeologyType.values()[CountryConstantsTwo.ideologies[country.getId()] - 1] :
                    IdeologyType.fromString(mCursor.getString(columnIndexIdeologyType)));

            list.add(country);
        }

        closeCursor(mCursor);
        return list;
    }

    public void save(Country country) {
        if (country == null) return;
        DatabaseHelper.save(createInsertStatement(country));
    }

    public SQLiteStatement createInsertStatement(Country country) {
        // The eighteen columns here line up with placeholders ?1 to ?18 and with the order of
        // updateArgs below; adding a column means changing all three together.
        SQLiteStatement statement = getDb().compileStatement("INSERT INTO COUNTRY (" +
                "ID" +
                ",NAME" +
                ", RELIGION" +
                ", AREA" +
                ", POPULATION_GROWTH" +
                ", RELATIONSHIP" +
                ", SEA_ACCESS" +
                ", TRAVELLING_DAYS" +
                ", VOTES" +
                ", LAST_UPDATE_DATE_RESOURCES" +
                ", LAST_UPDATE_DATE_ARMY" +
                ", LAST_REWARD_GEMS_DATE" +
                ", RELATIONSHIP_COOLDOWN" +
                ", SURRENDER_DEMANDS" +
                ", ROBBERIES" +
                ", UPHOLD_AMOUNT" +
                ", SEND_ATTACK" +
                ", IDEOLOGY " +
                " ) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18)");

        // Religion and ideology are stored via String.valueOf on the enum, and listAll reads them
        // back with fromString, so the two conversions must match.
        String[] updateArgs = new String[]{
                String.valueOf(country.getId()),
                country.getName(),
                String.valueOf(country.getReligion()),
                String.valueOf(country.getArea()),
                String.valueOf(country.getPopulationGrowth()),
                String.valueOf(country.getRelationship()),
                String.valueOf(country.isSeaAccess() ? 1 : 0),
                String.valueOf(country.getTravellingDays()),
                String.valueOf(country.getVotes()),
                country.getLastUpdateDateResources(),
                country.getLastUpdateDateArmy(),
                country.getLastRewardGemsDate(),
                String.valueOf(country.getRelationshipCooldown()),
                String.valueOf(country.getSurrenderDemandsAmount()),
                String.valueOf(country.getRobberiesPerYear()),
                String.valueOf(country.getUpholdSovereigntyAmount()),
                String.valueOf(country.getSendAttackPerYear()),
                String.valueOf(country.getIdeologyType())

        };

        statement.bindAllArgsAsStrings(updateArgs);

        return statement;
    }

    @Override
    public void delete(int id) {
        // Binds the id to the single placeholder and passes the statement to
        // DatabaseHelper.delete.
        deleteInTransactionById("DELETE FROM COUNTRY WHERE ID = ?", id);
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM COUNTRY");
    }

    /**
     * Each dependent repository empties its own table first, and COUNTRY is emptied last. All of
     * these are row deletes, so every table keeps its schema.
     */
    @Override
    public void dropTable() {
        MainResourcesRepository mainResourcesRepository = new MainResourcesRepository();
        mainResourcesRepository.dropTable();
        MilitaryResourcesRepository militaryResourcesRepository = new MilitaryResourcesRepository();
        militaryResourcesRepository.dropTable();
        FossilResourcesRepository fossilResourcesRepository = new FossilResourcesRepository();
        fossilResourcesRepository.dropTable();
        DomesticResourcesRepository domesticResourcesRepository = new DomesticResourcesRepository();
        domesticResourcesRepository.dropTable();
        ArmyBuildingRepository armyBuildingRepository = new ArmyBuildingRepository();
        armyBuildingRepository.dropTable();
        FossilBuildingRepository fossilBuildingRepository = new FossilBuildingRepository();
        fossilBuildingRepository.dropTable();
        DomesticBuildingRepository domesticBuildingRepository = new DomesticBuildingRepository();
        domesticBuildingRepository.dropTable();
        PopulationSegmentRepository populationSegmentRepository = new PopulationSegmentRepository();
        populationSegmentRepository.dropTable();
        ArmyUnitRepository armyUnitRepository = new ArmyUnitRepository();
        armyUnitRepository.dropTable();
        TradeRatesRepository tradeRatesRepository = new TradeRatesRepository();
        tradeRatesRepository.dropTable();

        createDropStatement().execute();
    }
}
