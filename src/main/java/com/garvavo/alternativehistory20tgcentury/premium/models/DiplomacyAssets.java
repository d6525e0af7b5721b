/*
 * Keeps one country's diplomatic values and turns them into an SQL UPDATE on the DIPLOMACY table
 * through Savable.getUpdateString. The values are int day counters and int has-values, a requested
 * product (type, amount and three enum kinds), an angry flag, a parley end date and a bot-help
 * date string. An instance can be built empty, from a country id with starting values, or from a
 * DiplomacyAssetsDecoder, whose own constructor copies the same fields the other way. Setters
 * change single fields in memory; the class itself only builds the statement text and runs
 * nothing.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;

import java.util.Date;
import java.util.Locale;

public class DiplomacyAssets implements Savable {

    /**
     * Feeds both the first SET value and the WHERE clause of getUpdateString, so it also selects
     * the row the update targets.
     */
    private int countryId;
    /**
     * The has-values here and below are ints, not booleans, and are written with %d exactly as
     * set.
     */
    private int hasEmbassy;
    private int embassyBuildDays;

    private int peaceTreatyTerm;
    private int peaceTreatyRequestDays;
    private int hasTradeAgreement;
    private int tradeAgreementRequestDays;
    private int requestedProductType;
    /**
     * The only long among the counters; %d in getUpdateString formats it without narrowing.
     */
    private long requestedProductAmount;

    /**
     * Each requested product is written between single quotes through its string form, and a null
     * value becomes the text null inside those quotes.
     */
    private MilitaryBuildingType requestedMilitaryProduct;
    private FossilBuildingType requestedFossilProduct;
    private DomesticBuildingType requestedDomesticProduct;

    /**
     * Converted to 1 or 0 when the update string is built.
     */
    private boolean angryCountry;
    /**
     * Formatted by DateFormatHelper.formatDateCountryUpdate when saved; null after the no-argument
     * constructor.
     */
    private Date endDayParley;

    private int peaceTreatyTotalDays;
    private int tradeAgreementTotalDays;

    private int hasDefensiveAlliance;
    private int defensiveAllianceRequestDays;
    private int defensiveAllianceTotalDays;

    /**
     * Has its own initializer and is not carried by DiplomacyAssetsDecoder, so objects built from
     * a decoder keep this initial value until setDateAskHelpFromBot is called.
     */
    private String dateAskHelpFromBot = "";

    private int hasResearchContract;

    /**
     * Leaves numbers at zero, the flag false and references null, except dateAskHelpFromBot, which
     * keeps its initializer.
     */
    public DiplomacyAssets() {
    }

    /**
     * Sets only the id, clears the angry flag and gives endDayParley a fixed starting date parsed
     * by DateFormatHelper. Every counter stays zero and every requested product stays null.
     */
    public DiplomacyAssets(int countryId) {
        this.countryId = countryId;
        this.angryCountry = false;
        this.endDayParley = DateFormatHelper.parseDateCountryUpdate("01.01.101");
    }

    /**
     * Reverse of the DiplomacyAssetsDecoder constructor: it reads the decoder's getters back into
     * the full fields. A field added to both classes must be copied in both constructors, or it
     * will not survive a round trip. dateAskHelpFromBot has no counterpart in the decoder.
     */
    public DiplomacyAssets(DiplomacyAssetsDecoder diplomacyAssets) {
        this.countryId = diplomacyAssets.getcId();
        this.hasEmbassy = diplomacyAssets.getHasE();
        this.embassyBuildDays = diplomacyAssets.geteBDays();
        this.peaceTreatyTerm = diplomacyAssets.getpTTerm();
        this.peaceTreatyRequestDays = diplomacyAssets.getpTRDay();
        this.hasTradeAgreement = diplomacyAssets.gethTAgr();
        this.tradeAgreementRequestDays = diplomacyAssets.gettARDay();
        this.requestedProductType = diplomacyAssets.getrPTy();
        this.requestedProductAmount = diplomacyAssets.getrPAm();
        this.requestedMilitaryProduct = diplomacyAssets.getrMPr();
        this.requestedFossilProduct = diplomacyAssets.getrFPr();
        this.requestedDomesticProduct = diplomacyAssets.getrDPr();
        this.angryCountry = diplomacyAssets.isAngryC();
        this.endDayParley = diplomacyAssets.getEndDayP();
        this.peaceTreatyTotalDays = diplomacyAssets.getPeaceTreatyTotalDays();
        this.tradeAgreementTotalDays = diplomacyAssets.getTradeAgreementTotalDays();
        this.hasDefensiveAlliance = diplomacyAssets.getHasDefensiveAlliance();
        this.defensiveAllianceRequestDays = diplomacyAssets.getDefensiveAllianceRequestDays();
        this.defensiveAllianceTotalDays = diplomacyAssets.getDefensiveAllianceTotalDays();
        this.hasResearchContract = diplomacyAssets.getHasResearchContract();
    }

    public int getCountryId() {
        return countryId;
    }

    public String getDateAskHelpFromBot() {
        return dateAskHelpFromBot;
    }

    public int getDefensiveAllianceRequestDays() {
        return defensiveAllianceRequestDays;
    }

    public int getDefensiveAllianceTotalDays() {
        return defensiveAllianceTotalDays;
    }

    public int getEmbassyBuildDays() {
        return embassyBuildDays;
    }

    public Date getEndDayParley() {
        return endDayParley;
    }

    public int getHasDefensiveAlliance() {
        return hasDefensiveAlliance;
    }

    public int getHasEmbassy() {
        return hasEmbassy;
    }

    public int getHasResearchContract() {
        return hasResearchContract;
    }

    public int getHasTradeAgreement() {
        return hasTradeAgreement;
    }

    public int getPeaceTreatyRequestDays() {
        return peaceTreatyRequestDays;
    }

    public int getPeaceTreatyTerm() {
        return peaceTreatyTerm;
    }

    public int getPeaceTreatyTotalDays() {
        return peaceTreatyTotalDays;
    }

    public DomesticBuildingType getRequestedDomesticProduct() {
        return requestedDomesticProduct;
    }

    public FossilBuildingType getRequestedFossilProduct() {
        return requestedFossilProduct;
    }

    public MilitaryBuildingType getRequestedMilitaryProduct() {
        return requestedMilitaryProduct;
    }

    public long getRequestedProductAmount() {
        return requestedProductAmount;
    }

    public int getRequestedProductType() {
        return requestedProductType;
    }

    public int getTradeAgreementRequestDays() {
        return tradeAgreementRequestDays;
    }

    public int getTradeAgreementTotalDays() {
        return tradeAgreementTotalDays;
    }

    /**
     * Builds the statement with Locale.US, so numbers are formatted the same whatever the default
     * locale is. Arguments match placeholders strictly by position, twenty-two in all with the id
     * used twice. Adding a column means inserting its placeholder and its argument at the same
     * position; otherwise later values shift into the wrong columns. Strings, enums and the
     * formatted date are inserted between single quotes as plain text.
     */
    @Override
    public String getUpdateString() {
        return String.format(
                Locale.US,
                "UPDATE DIPLOMACY SET " +
                        " COUNTRY_ID = %d, HAS_EMBASSY = %d, EMBASSY_BUILD_DAYS = %d, " +
                        "PEACE_TREATY_TERM = %d, PEACE_TREATY_REQUEST_DAYS = %d, " +
                        "HAS_TRADE_AGREEMENT = %d, TRADE_AGREEMENT_REQUEST_DAYS = %d, " +
                        "PEACE_TREATY_TOTAL_DAYS = %d, TRADE_AGREEMENT_TOTAL_DAYS = %d, " +
                        "REQUESTED_PRODUCT_TYPE = %d, REQUESTED_PRODUCT_AMOUNT = %d, " +
                        "REQUIRED_MILITARY_PRODUCT = '%s', " +
                        " REQUIRED_FOSSIL_PRODUCT = '%s', " +
                        " REQUIRED_DOMESTIC_PRODUCT = '%s', " +
                        " ANGRY_COUNTRY = %d, " +
                        " END_DAY_PARLEY = '%s', " +
                        " HAS_DEFENSIVE_ALLIANCE = %d, " +
                        "DEFENSIVE_ALLIANCE_REQUEST_DAYS = %d, " +
                        "DEFENSIVE_ALLIANCE_TOTAL_DAYS = %d, " +
                        "DATE_ASK_HELP_FROM_BOT = '%s', " +
                        " HAS_RESEARCH_CONTRACT = %d WHERE COUNTRY_ID = %d",
                getCountryId(),
                getHasEmbassy(),
                getEmbassyBuildDays(),
                getPeaceTreatyTerm(),
                getPeaceTreatyRequestDays(),
                getHasTradeAgreement(),
                getTradeAgreementRequestDays(),
                getPeaceTreatyTotalDays(),
                getTradeAgreementTotalDays(),
                getRequestedProductType(),
                getRequestedProductAmount(),
                getRequestedMilitaryProduct(),
                getRequestedFossilProduct(),
                getRequestedDomesticProduct(),
                (isAngryCountry() ? 1 : 0),
                DateFormatHelper.formatDateCountryUpdate(getEndDayParley()),
                hasDefensiveAlliance,
                defensiveAllianceRequestDays,
                defensiveAllianceTotalDays,
                getDateAskHelpFromBot(),
                hasResearchContract,
                getCountryId()
        );
    }

    public boolean isAngryCountry() {
        return angryCountry;
    }

    /**
     * Changes only the in-memory flag; getUpdateString later writes it as 1 or 0.
     */
    public void setAngryCountry(boolean angryCountry) {
        this.angryCountry = angryCountry;
    }

    /**
     * Also changes which row getUpdateString targets, since the same value feeds the WHERE clause.
     */
    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    /**
     * The value is placed verbatim between single quotes in the update string.
     */
    public void setDateAskHelpFromBot(String dateAskHelpFromBot) {
        this.dateAskHelpFromBot = dateAskHelpFromBot;
    }

    public void setDefensiveAllianceRequestDays(int defensiveAllianceRequestDays) {
        this.defensiveAllianceRequestDays = defensiveAllianceRequestDays;
    }

    public void setDefensiveAllianceTotalDays(int defensiveAllianceTotalDays) {
        this.defensiveAllianceTotalDays = defensiveAllianceTotalDays;
    }

    public void setEmbassyBuildDays(int embassyBuildDays) {
        this.embassyBuildDays = embassyBuildDays;
    }

    /**
     * A null date set here is passed as is to DateFormatHelper.formatDateCountryUpdate when the
     * update string is built.
     */
    public void setEndDayParley(Date endDayParley) {
        this.endDayParley = endDayParley;
    }

    public void setHasDefensiveAlliance(int hasDefensiveAlliance) {
        this.hasDefensiveAlliance = hasDefensiveAlliance;
    }

    public void setHasEmbassy(int hasEmbassy) {
        this.hasEmbassy = hasEmbassy;
    }

    public void setHasResearchContract(int hasResearchContract) {
        this.hasResearchContract = hasResearchContract;
    }

    public void setHasTradeAgreement(int hasTradeAgreement) {
        this.hasTradeAgreement = hasTradeAgreement;
    }

    public void setPeaceTreatyRequestDays(int peaceTreatyRequestDays) {
        this.peaceTreatyRequestDays = peaceTreatyRequestDays;
    }

    public void setPeaceTreatyTerm(int peaceTreatyTerm) {
        this.peaceTreatyTerm = peaceTreatyTerm;
    }

    public void setPeaceTreatyTotalDays(int peaceTreatyTotalDays) {
        this.peaceTreatyTotalDays = peaceTreatyTotalDays;
    }

    public void setRequestedDomesticProduct(DomesticBuildingType requestedDomesticProduct) {
        this.requestedDomesticProduct = requestedDomesticProduct;
    }

    public void setRequestedFossilProduct(FossilBuildingType requestedFossilProduct) {
        this.requestedFossilProduct = requestedFossilProduct;
    }

    public void setRequestedMilitaryProduct(MilitaryBuildingType requestedMilitaryProduct) {
        this.requestedMilitaryProduct = requestedMilitaryProduct;
    }

    /**
     * Written with %d as a long, so values beyond int range are kept.
     */
    public void setRequestedProductAmount(long requestedProductAmount) {
        this.requestedProductAmount = requestedProductAmount;
    }

    public void setRequestedProductType(int requestedProductType) {
        this.requestedProductType = requestedProductType;
    }

    public void setTradeAgreementRequestDays(int tradeAgreementRequestDays) {
        this.tradeAgreementRequestDays = tradeAgreementRequestDays;
    }

    public void setTradeAgreementTotalDays(int tradeAgreementTotalDays) {
        this.tradeAgreementTotalDays = tradeAgreementTotalDays;
    }
}
