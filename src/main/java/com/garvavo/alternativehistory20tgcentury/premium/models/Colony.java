/*
 * Represents a colony territory that can be saved to storage. It holds the colony's id, area,
 * population, owning country id, colonization date, colonized flag and religion. Exploration and
 * preparation times are derived from the area, and the preparation time is also affected by a
 * finished research. Persistence goes through an SQL UPDATE string built from the current fields.
 * The display name falls back to a localized title plus the id when no local name is set.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Territory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;

import java.util.Date;
import java.util.Locale;

public class Colony implements Savable, Territory {

    private int id;
    /**
     * Starts as "" so getNameTrans and the quote replacement in getUpdateString have a non-null
     * value unless setNameLocal is given null.
     */
    private String nameLocal = "";
    private int area;
    private int population;
    private int colonizedById;
    private Date dateColonized;
    private boolean isColonized;
    private ReligionType religionType;

    public Colony() {
    }

    public Colony(int id, int area, int population, boolean isColonized, int colonizedById) {
        this.id = id;
        this.area = area;
        this.population = population;
        this.isColonized = isColonized;
        this.colonizedById = colonizedById;
    }

    public int getArea() {
        return area;
    }

    public int getColonizedById() {
        return colonizedById;
    }

    public Date getDateColonized() {
        return dateColonized;
    }

    /**
     * Shows the localized "no info" text while no colonization date is set; otherwise it returns
     * the formatted date.
     */
    public String getDateText() {
        if (dateColonized == null) {
            return GameEngineController.getString(R.string.spy_report_no_info);
        }
        return DateFormatHelper.formatDate(dateColonized);
    }

    /**
     * Returns an empty string for a missing date, so COLONIZATION_DATE is written as '' rather
     * than the text "null".
     */
    private String getDateUpdate() {
        if (dateColonized == null) {
            return "";
        }
        return DateFormatHelper.formatDateCountryUpdate(dateColonized);
    }

    /**
     * Integer division truncates: area 10000 gives 2, and any area below 3500 gives 0.
     */
    public int getExplorationTime() {
        return area / 3500;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getNameLocal() {
        return nameLocal;
    }

    @Override
    public String getNameTrans() {
        // An empty local name produces the localized colony title, a space and the id, for example
        // the title followed by " 7" for id 7.
        if (nameLocal.equals("")) {
            return GameEngineController.getString(R.string.title_colony)
                    .concat(" ")
                    .concat(String.valueOf(id));
        }
        return nameLocal;
    }

    public int getPopulation() {
        return population;
    }

    /**
     * Divides in double precision, takes 20% off once the research is finished, then truncates.
     * Area 12000 gives 3.0 without the research and 2.4, so 2, with it. Area 10000 gives 2 either
     * way, because 2.5 and 2.0 both truncate to 2.
     */
    public int getPrepareTime() {
        double prepareTime = ((double) area) / 4000.0;
        if (BigResearchController.getInstance()
                .isFinish(BigResearchType.COLONIZATION_ONE_ADVENTURISM)) {
            prepareTime *= 0.8;
        }
        return (int) prepareTime;
    }

    public ReligionType getReligionType() {
        return religionType;
    }

    @Override
    public String getUpdateString() {
        // Locale.US keeps the digits ASCII. Single quotes in the name become '*' so they cannot
        // close the SQL string literal. A null religion is written as 'null' by %s.
        return String.format(
                Locale.US, "UPDATE COLONY SET "
                        + " AREA = %d, POPULATION = %d, COLONIZED_BY_ID = %d,"
                        + " RELIGION_TYPE = '%s', NAME = '%s',"
                        + " COLONIZATION_DATE = '%s'"
                        + " WHERE COLONY_ID = %d",
                area, population, colonizedById, religionType,
                nameLocal.replace("'","*"), getDateUpdate(), id
        );
    }

    public boolean isColonized() {
        return isColonized;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setColonized(boolean colonized) {
        isColonized = colonized;
    }

    public void setColonizedBy(int colonizedById) {
        this.colonizedById = colonizedById;
    }

    public void setDateColonized(Date dateColonized) {
        this.dateColonized = dateColonized;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNameLocal(String nameLocal) {
        this.nameLocal = nameLocal;
    }

    public void setPopulation(int population) {
        this.population = population;
    }

    public void setReligionType(ReligionType religionType) {
        // When the colony is colonized and no religion is passed, a random religion is chosen
        // instead. It uses an index drawn with bounds 0 and values().length - 1.
        // setColonized(true) must therefore run before this call for the random fill to happen.
        if (isColonized && religionType == null) {
            int index = RandomHelper.randomBetween(0, ReligionType.values().length - 1);
            this.religionType = ReligionType.values()[index];
        } else {
            this.religionType = religionType;
        }
    }

}
