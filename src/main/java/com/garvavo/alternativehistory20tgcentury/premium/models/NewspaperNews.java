/*
 * Data for one newspaper article: its id, active flag, category, type, remaining days and the two
 * countries involved. It can also carry a military, fossil or domestic goods type with an amount,
 * a peace treaty date, and a military or economic law type. It is filled either by the full
 * constructor or by the no-argument constructor plus setters. getUpdateString writes every field
 * except the id back to the NEWSPAPER row with that id.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawEconomicType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawMilitaryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.NewspaperNewsType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class NewspaperNews implements Savable {

    private int newsId;
    /**
     * Stored as an int rather than a boolean and written unchanged to ACTIVE.
     */
    private int active;
    private int category;
    private NewspaperNewsType type;
    /**
     * Written to DAYS as given; nothing here counts it down.
     */
    private int days;
    private int countryOneId;
    private int countryTwoId;
    /**
     * The three goods type fields are separate, and any left unset stay null.
     */
    private MilitaryBuildingType militaryGoodsType;
    private FossilBuildingType fossilGoodsType;
    private DomesticBuildingType domesticGoodsType;
    /**
     * Kept as a plain string and written in quotes, with no date parsing.
     */
    private String peaceTreatyDate;
    private int goodsAmount;
    private LawMilitaryType militaryLawType;
    private LawEconomicType economicLawType;

    public NewspaperNews() {
    }

    /**
     * Assigns every field in parameter order; no value is checked or defaulted.
     */
    public NewspaperNews(int newsId,
                         int active,
                         int category,
                         NewspaperNewsType type,
                         int days,
                         int countryOneId,
                         int countryTwoId,
                         MilitaryBuildingType militaryGoodsType,
                         FossilBuildingType fossilGoodsType,
                         DomesticBuildingType domesticGoodsType,
                         String peaceTreatyDate,
                         int goodsAmount,
                         LawMilitaryType militaryLawType,
                         LawEconomicType economicLawType) {
        this.newsId = newsId;
        this.active = active;
        this.category = category;
        this.type = type;
        this.days = days;
        this.countryOneId = countryOneId;
        this.countryTwoId = countryTwoId;
        this.militaryGoodsType = militaryGoodsType;
        this.fossilGoodsType = fossilGoodsType;
        this.domesticGoodsType = domesticGoodsType;
        this.peaceTreatyDate = peaceTreatyDate;
        this.goodsAmount = goodsAmount;
        this.militaryLawType = militaryLawType;
        this.economicLawType = economicLawType;
    }

    public int getActive() {
        return active;
    }

    public int getCategory() {
        return category;
    }

    public int getCountryOneId() {
        return countryOneId;
    }

    public int getCountryTwoId() {
        return countryTwoId;
    }

    public int getDays() {
        return days;
    }

    public DomesticBuildingType getDomesticGoodsType() {
        return domesticGoodsType;
    }

    public LawEconomicType getEconomicLawType() {
        return economicLawType;
    }

    public FossilBuildingType getFossilGoodsType() {
        return fossilGoodsType;
    }

    public int getGoodsAmount() {
        return goodsAmount;
    }

    public MilitaryBuildingType getMilitaryGoodsType() {
        return militaryGoodsType;
    }

    public LawMilitaryType getMilitaryLawType() {
        return militaryLawType;
    }

    public int getNewsId() {
        return newsId;
    }

    public String getPeaceTreatyDate() {
        return peaceTreatyDate;
    }

    public NewspaperNewsType getType() {
        return type;
    }

    @Override
    public String getUpdateString() {
        // Each enum and the treaty date go through %s inside quotes, so an unset one is written as
        // the text null rather than SQL NULL; ints use %d under Locale.US. The WHERE clause uses
        // newsId, so newsId must be set before saving.
        return String.format(Locale.US,
                "UPDATE NEWSPAPER SET  ACTIVE = %d, CATEGORY = %d, TYPE = '%s', DAYS = %d, COUNTRY_ONE_ID = %d, COUNTRY_TWO_ID = %d, MILITARY_GOODS_TYPE = '%s', FOSSIL_GOODS_TYPE = '%s', DOMESTIC_GOODS_TYPE = '%s', PEACE_TREATY_DATE = '%s', GOODS_AMOUNT = %d, MILITARY_LAW_TYPE = '%s', ECONOMIC_LAW_TYPE = '%s' WHERE NEWS_ID = %d",
                active,
                category,
                type,
                days,
                countryOneId,
                countryTwoId,
                militaryGoodsType,
                fossilGoodsType,
                domesticGoodsType,
                peaceTreatyDate,
                goodsAmount,
                militaryLawType,
                economicLawType,
                newsId
        );
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCountryOneId(int countryOneId) {
        this.countryOneId = countryOneId;
    }

    public void setCountryTwoId(int countryTwoId) {
        this.countryTwoId = countryTwoId;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDomesticGoodsType(DomesticBuildingType domesticGoodsType) {
        this.domesticGoodsType = domesticGoodsType;
    }

    public void setEconomicLawType(LawEconomicType economicLawType) {
        this.economicLawType = economicLawType;
    }

    public void setFossilGoodsType(FossilBuildingType fossilGoodsType) {
        this.fossilGoodsType = fossilGoodsType;
    }

    public void setGoodsAmount(int goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public void setMilitaryGoodsType(MilitaryBuildingType militaryGoodsType) {
        this.militaryGoodsType = militaryGoodsType;
    }

    public void setMilitaryLawType(LawMilitaryType militaryLawType) {
        this.militaryLawType = militaryLawType;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public void setPeaceTreatyDate(String peaceTreatyDate) {
        this.peaceTreatyDate = peaceTreatyDate;
    }

    public void setType(NewspaperNewsType type) {
        this.type = type;
    }
}
