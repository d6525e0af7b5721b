/*
 * Persists per-country diplomacy state in the DIPLOMACY table, turning each DiplomacyAssets into
 * one row and back. createInsertStatement flattens every field to a string parameter and save
 * executes it through DatabaseHelper. loadAll rebuilds the objects by undoing the same encodings:
 * 1/0 for the angry flag, the literal text "null" for an absent product enum, and the
 * DateFormatHelper format for the parley end date. Rows are identified by COUNTRY_ID, which delete
 * matches on and loadAll deduplicates by. Updates are suppressed while the interactive controller
 * reports the additional tutorial as started.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiplomacyRepository extends DatabaseRepositoryImpl {

    /**
     * Empties the table with a DELETE rather than dropping it, so the schema stays and later
     * inserts still work.
     */
    @Override
    public void dropTable() {
        createDropStatement().execute();
    }

    /**
     * Returns the statement compiled but not executed; dropTable is one caller that runs it at
     * once.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM DIPLOMACY");
    }

    /**
     * Builds, but does not run, an insert for one entity. Every value is bound as a string and
     * SQLite's column affinity decides the stored type, so the array order must match both the
     * column list and the ?1..?21 placeholders exactly; adding a column means changing all three
     * plus loadAll.
     */
    public SQLiteStatement createInsertStatement(DiplomacyAssets entity) {
        String insertSQL = "INSERT INTO DIPLOMACY " +
                "(" +
                "COUNTRY_ID," +
                "HAS_EMBASSY," +
                "EMBASSY_BUILD_DAYS," +
                "PEACE_TREATY_TERM, " +
                "PEACE_TREATY_REQUEST_DAYS, " +
                "HAS_TRADE_AGREEMENT, " +
                "TRADE_AGREEMENT_REQUEST_DAYS, " +
                "PEACE_TREATY_TOTAL_DAYS, " +
                "TRADE_AGREEMENT_TOTAL_DAYS, " +
                "REQUESTED_PRODUCT_TYPE, " +
                "REQUESTED_PRODUCT_AMOUNT, " +
                "REQUIRED_MILITARY_PRODUCT, " +
                "REQUIRED_FOSSIL_PRODUCT, " +
                "REQUIRED_DOMESTIC_PRODUCT, " +
                "ANGRY_COUNTRY, " +
                "END_DAY_PARLEY," +
                "HAS_DEFENSIVE_ALLIANCE," +
                "DEFENSIVE_ALLIANCE_REQUEST_DAYS," +
                "DEFENSIVE_ALLIANCE_TOTAL_DAYS," +
                "HAS_RESEARCH_CONTRACT, " +
                "DATE_ASK_HELP_FROM_BOT " +
                ") VALUES (" +
                "?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21)";
        SQLiteStatement statement = getDb().compileStatement(insertSQL);
        // String.valueOf on an enum getter yields the constant's name, or the text "null" when the
        // getter returns null, which loadAll checks for to leave that product unset. The angry
        // flag is written as 1 or 0 and read back by comparing with 1, and the parley date goes
        // through formatDateCountryUpdate so parseDateCountryUpdate can read it.
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(entity.getCountryId()),
                String.valueOf(entity.getHasEmbassy()),
                String.valueOf(entity.getEmbassyBuildDays()),
                String.valueOf(entity.getPeaceTreatyTerm()),
                String.valueOf(entity.getPeaceTreatyRequestDays()),
                String.valueOf(entity.getHasTradeAgreement()),
                String.valueOf(entity.getTradeAgreementRequestDays()),
                String.valueOf(entity.getPeaceTreatyTotalDays()),
                String.valueOf(entity.getTradeAgreementTotalDays()),
                String.valueOf(entity.getRequestedProductType()),
                String.valueOf(entity.getRequestedProductAmount()),
                String.valueOf(entity.getRequestedMilitaryProduct()),
                String.valueOf(entity.getRequestedFossilProduct()),
                String.valueOf(entity.getRequestedDomesticProduct()),
                String.valueOf(entity.isAngryCountry() ? 1 : 0),
                DateFormatHelper.formatDateCountryUpdate(entity.getEndDayParley()),
                String.valueOf(entity.getHasDefensiveAlliance()),
                String.valueOf(entity.getDefensiveAllianceRequestDays()),
                String.valueOf(entity.getDefensiveAllianceTotalDays()),
                String.valueOf(entity.getHasResearchContract()),
                String.valueOf(entity.getDateAskHelpFromBot())
        });
        return statement;
    }

    /**
     * Reads every row and returns one object per distinct COUNTRY_ID. Returns null when no cursor
     * is obtained and an empty list when the table has no rows; the list follows HashMap iteration
     * order, not row order.
     */
    public List<DiplomacyAssets> loadAll() {
        // Keyed by country id, so if two rows share a COUNTRY_ID the one read later replaces the
        // earlier.
        Map<Integer, DiplomacyAssets> diplomacyMap = new HashMap<>();
        String selectSQL = "SELECT * FROM DIPLOMACY ";
        Cursor cursor = getCursor(selectSQL, null);
        if (cursor == null) {
            return null;
        }
        // The finally block closes the cursor even when a row fails to convert, e.g. valueOf
        // throwing for a name that matches no enum constant.
        try {
            // Column positions are looked up once before the loop instead of once per row.
            int columnIndexCountryId = cursor.getColumnIndex("COUNTRY_ID");
            int columnIndexHasEmbassy = cursor.getColumnIndex("HAS_EMBASSY");
            int columnIndexEmbassyBuildDays = cursor.getColumnIndex("EMBASSY_BUILD_DAYS");
            int columnIndexPeaceTreatyTerm = cursor.getColumnIndex("PEACE_TREATY_TERM");
            int columnIndexPeaceTreatyRequestDays = cursor.getColumnIndex("PEACE_TREATY_REQUEST_DAYS");
            int columnIndexHasTradeAgreement = cursor.getColumnIndex("HAS_TRADE_AGREEMENT");
            int columnIndexTradeAgreementRequestDays = cursor.getColumnIndex("TRADE_AGREEMENT_REQUEST_DAYS");
            int columnIndexPeaceTreatyTotalDays = cursor.getColumnIndex("PEACE_TREATY_TOTAL_DAYS");
            int columnIndexTradeAgreementTotalDays = cursor.getColumnIndex("TRADE_AGREEMENT_TOTAL_DAYS");
            int columnIndexRequestedProductType = cursor.getColumnIndex("REQUESTED_PRODUCT_TYPE");
            int columnIndexRequestedProductAmount = cursor.getColumnIndex("REQUESTED_PRODUCT_AMOUNT");
            int columnIndexRequiredMilitaryProduct = cursor.getColumnIndex("REQUIRED_MILITARY_PRODUCT");
            int columnIndexRequiredFossilProduct = cursor.getColumnIndex("REQUIRED_FOSSIL_PRODUCT");
            int columnIndexRequiredDomesticProduct = cursor.getColumnIndex("REQUIRED_DOMESTIC_PRODUCT");
            int columnIndexAngryCountry = cursor.getColumnIndex("ANGRY_COUNTRY");
            int columnIndexEndDayParley = cursor.getColumnIndex("END_DAY_PARLEY");
            int columnIndexHasDefensiveAlliance = cursor.getColumnIndex("HAS_DEFENSIVE_ALLIANCE");
            int columnIndexDefensiveAllianceRequestDays = cursor.getColumnIndex("DEFENSIVE_ALLIANCE_REQUEST_DAYS");
            int columnIndexDefensiveAllianceTotalDays = cursor.getColumnIndex("DEFENSIVE_ALLIANCE_TOTAL_DAYS");
            int columnIndexHasResearchContract = cursor.getColumnIndex("HAS_RESEARCH_CONTRACT");
            int columnIndexDateAskHelpFromBot = cursor.getColumnIndex("DATE_ASK_HELP_FROM_BOT");

            while (cursor.moveToNext()) {

                DiplomacyAssets entity = new DiplomacyAssets();
                entity.setCountryId(cursor.getInt(columnIndexCountryId));
                entity.setHasEmbassy(cursor.getInt(columnIndexHasEmbassy));
                entity.setEmbassyBuildDays(cursor.getInt(columnIndexEmbassyBuildDays));
                entity.setPeaceTreatyTerm(cursor.getInt(columnIndexPeaceTreatyTerm));
                entity.setPeaceTreatyRequestDays(cursor.getInt(columnIndexPeaceTreatyRequestDays));
                entity.setHasTradeAgreement(cursor.getInt(columnIndexHasTradeAgreement));
                entity.setTradeAgreementRequestDays(cursor.getInt(columnIndexTradeAgreementRequestDays));
                entity.setPeaceTreatyTotalDays(cursor.getInt(columnIndexPeaceTreatyTotalDays));
                entity.setTradeAgreementTotalDays(cursor.getInt(columnIndexTradeAgreementTotalDays));
                entity.setRequestedProductType(cursor.getInt(columnIndexRequestedProductType));
                // The product amount is read as a long, unlike the surrounding int columns.
                entity.setRequestedProductAmount(cursor.getLong(columnIndexRequestedProductAmount));

                String requiredMilitaryProduct = cursor.getString(columnIndexRequiredMilitaryProduct);
                String requiredFossilProduct = cursor.getString(columnIndexRequiredFossilProduct);
                String requiredDomesticProduct = cursor.getString(columnIndexRequiredDomesticProduct);

                // "null" is the text createInsertStatement writes for an absent product, so such a
                // value is skipped and the setter is not called for it.
                if (!requiredMilitaryProduct.equals("null")) {
                    entity.setRequestedMilitaryProduct(MilitaryBuildingType.valueOf(requiredMilitaryProduct));
                }
                if (!requiredFossilProduct.equals("null")) {
                    entity.setRequestedFossilProduct(FossilBuildingType.valueOf(requiredFossilProduct));
                }
                if (!requiredDomesticProduct.equals("null")) {
                    entity.setRequestedDomesticProduct(DomesticBuildingType.valueOf(requiredDomesticProduct));
                }

                // Any stored value other than 1, such as 0, reads as false.
                entity.setAngryCountry(cursor.getInt(columnIndexAngryCountry) == 1);
                // Parsed with the counterpart of the formatter used on insert, so both must agree
                // on the date format.
                entity.setEndDayParley(DateFormatHelper.parseDateCountryUpdate(cursor.getString(columnIndexEndDayParley)));
                entity.setHasDefensiveAlliance(cursor.getInt(columnIndexHasDefensiveAlliance));
                entity.setDefensiveAllianceRequestDays(cursor.getInt(columnIndexDefensiveAllianceRequestDays));
                entity.setDefensiveAllianceTotalDays(cursor.getInt(columnIndexDefensiveAllianceTotalDays));
                entity.setHasResearchContract(cursor.getInt(columnIndexHasResearchContract));
                // Kept as the raw column text, with no date parsing, unlike END_DAY_PARLEY.
                entity.setDateAskHelpFromBot(cursor.getString(columnIndexDateAskHelpFromBot));
                diplomacyMap.put(entity.getCountryId(), entity);
            }
        } finally {
            closeCursor(cursor);
        }
        return new ArrayList<>(diplomacyMap.values());
    }

    /**
     * A null entity is ignored; otherwise one insert is built and handed to DatabaseHelper.save.
     */
    public void save(DiplomacyAssets entity) {
        if (entity == null) {
            return;
        }
        DatabaseHelper.save(createInsertStatement(entity));
    }

    /**
     * While InteractiveController reports the additional tutorial as started, updates are silently
     * dropped, so diplomacy changes made then are not persisted through this method.
     */
    @Override
    public void update(Savable entity) {
        if (!InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            super.update(entity);
        }
    }

    /**
     * The id is matched against COUNTRY_ID, so this removes the row for one country rather than a
     * separate row id.
     */
    @Override
    public void delete(int id) {
        deleteInTransactionById("DELETE FROM DIPLOMACY WHERE COUNTRY_ID = ?", id);
    }
}
