/*
 * Holds the same diplomatic values as DiplomacyAssets under shorter field names, and its
 * constructor copies each of them from a DiplomacyAssets getter. DiplomacyAssets has a constructor
 * that reads these getters back, so the two classes convert into each other. The bot-help date has
 * no field here and is not carried across. The class exposes only getters, so a filled object
 * changes only by building a new one.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;

import java.util.Date;

public class DiplomacyAssetsDecoder {

    /**
     * Each abbreviated field takes the DiplomacyAssets value used for it in the constructor below,
     * for example cId from getCountryId and rPAm from getRequestedProductAmount.
     */
    private int cId;
    private int hasE;
    private int eBDays;

    private int pTTerm;
    private int pTRDay;
    private int hTAgr;
    private int tARDay;
    private int rPTy;
    private long rPAm;

    private MilitaryBuildingType rMPr;
    private FossilBuildingType rFPr;
    private DomesticBuildingType rDPr;

    /**
     * Copied from isAngryCountry and read back through isAngryC.
     */
    private boolean angryC;
    /**
     * Holds the same Date object that getEndDayParley returns, so both objects share one mutable
     * Date and a change to that instance shows in both.
     */
    private Date endDayP;

    private int peaceTreatyTotalDays;
    private int tradeAgreementTotalDays;

    private int hasDefensiveAlliance;
    private int defensiveAllianceRequestDays;
    private int defensiveAllianceTotalDays;

    private int hasResearchContract;

    /**
     * Leaves every field at its default, so endDayP and the three product fields are null, and a
     * DiplomacyAssets built from this object gets a null endDayParley.
     */
    public DiplomacyAssetsDecoder() {
    }

    /**
     * Needs a non-null source. The copy order follows DiplomacyAssets and must stay aligned with
     * the reverse copy in DiplomacyAssets(DiplomacyAssetsDecoder) when fields are added.
     */
    public DiplomacyAssetsDecoder(DiplomacyAssets diplomacyAssets) {
        this.cId = diplomacyAssets.getCountryId();
        this.hasE = diplomacyAssets.getHasEmbassy();
        this.eBDays = diplomacyAssets.getEmbassyBuildDays();
        this.pTTerm = diplomacyAssets.getPeaceTreatyTerm();
        this.pTRDay = diplomacyAssets.getPeaceTreatyRequestDays();
        this.hTAgr = diplomacyAssets.getHasTradeAgreement();
        this.tARDay = diplomacyAssets.getTradeAgreementRequestDays();
        this.rPTy = diplomacyAssets.getRequestedProductType();
        this.rPAm = diplomacyAssets.getRequestedProductAmount();
        this.rMPr = diplomacyAssets.getRequestedMilitaryProduct();
        this.rFPr = diplomacyAssets.getRequestedFossilProduct();
        this.rDPr = diplomacyAssets.getRequestedDomesticProduct();
        this.angryC = diplomacyAssets.isAngryCountry();
        this.endDayP = diplomacyAssets.getEndDayParley();
        this.peaceTreatyTotalDays = diplomacyAssets.getPeaceTreatyTotalDays();
        this.tradeAgreementTotalDays = diplomacyAssets.getTradeAgreementTotalDays();
        this.hasDefensiveAlliance = diplomacyAssets.getHasDefensiveAlliance();
        this.defensiveAllianceRequestDays = diplomacyAssets.getDefensiveAllianceRequestDays();
        this.defensiveAllianceTotalDays = diplomacyAssets.getDefensiveAllianceTotalDays();
        this.hasResearchContract = diplomacyAssets.getHasResearchContract();
    }

    public int getDefensiveAllianceRequestDays() {
        return defensiveAllianceRequestDays;
    }

    public int getDefensiveAllianceTotalDays() {
        return defensiveAllianceTotalDays;
    }

    public Date getEndDayP() {
        return endDayP;
    }

    public int getHasDefensiveAlliance() {
        return hasDefensiveAlliance;
    }

    public int getHasE() {
        return hasE;
    }

    public int getHasResearchContract() {
        return hasResearchContract;
    }

    public int getPeaceTreatyTotalDays() {
        return peaceTreatyTotalDays;
    }

    public int getTradeAgreementTotalDays() {
        return tradeAgreementTotalDays;
    }

    /**
     * Read by DiplomacyAssets(DiplomacyAssetsDecoder) into countryId, which also drives the WHERE
     * clause of its update string.
     */
    public int getcId() {
        return cId;
    }

    public int geteBDays() {
        return eBDays;
    }

    public int gethTAgr() {
        return hTAgr;
    }

    public int getpTRDay() {
        return pTRDay;
    }

    public int getpTTerm() {
        return pTTerm;
    }

    public DomesticBuildingType getrDPr() {
        return rDPr;
    }

    public FossilBuildingType getrFPr() {
        return rFPr;
    }

    public MilitaryBuildingType getrMPr() {
        return rMPr;
    }

    /**
     * A long, matching requestedProductAmount, so no narrowing happens in either direction of the
     * copy.
     */
    public long getrPAm() {
        return rPAm;
    }

    public int getrPTy() {
        return rPTy;
    }

    public int gettARDay() {
        return tARDay;
    }

    public boolean isAngryC() {
        return angryC;
    }
}
