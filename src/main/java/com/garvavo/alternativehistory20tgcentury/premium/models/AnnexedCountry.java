/*
 * Holds the state of one country after another country has annexed it. This includes its id and
 * the annexing country's id, its building counts, religion and ideology, and a tension level kept
 * between 0 and 100. It also keeps yearly counters for riots, promises, robberies and
 * intimidation, plus the tribute and help-days settings. Callers fill it through the setters and
 * read it through the getters. getUpdateString turns the current values into one SQL UPDATE of the
 * ANNEXED_COUNTRIES row with the matching COUNTRY_ID, and the building maps are not part of that
 * statement. setReligionType reads countryId, so the id must be set before that setter is called
 * with null.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;

public class AnnexedCountry implements Savable {

    private int countryId;
    private int annexedById;
    private String countryName;
    /**
     * An empty string means there is no custom name. getName and getNonLocaleName test it with
     * equals, so it must never be set to null.
     */
    private String customName = "";
    private HashMap<FossilBuildingType, Integer> fossilBuildings;
    private HashMap<DomesticBuildingType, Integer> domesticBuildings;
    private boolean isAnnexedAfterPopulationUpdate;
    private boolean isPayingTribute;
    private int daysToHelp;
    private int riotsPerYear;
    private int riotsTotal;
    private int promisesPerYear;
    private int robberiesPerYear;
    private int intimidatePerYear;
    private ReligionType religionType;
    private IdeologyType ideologyType;
    private double tensityLevel;

    public AnnexedCountry() {}

    /**
     * Both building maps are stored by reference, so later changes made through getFossilBuildings
     * or getDomesticBuildings reach the caller's maps too. A newly annexed country starts with
     * isAnnexedAfterPopulationUpdate set to true. Every counter starts at zero, and the religion,
     * ideology and custom name keep their defaults.
     */
    public AnnexedCountry(int countryId, int annexedById, String countryName,
                          HashMap<FossilBuildingType, Integer> fossilBuildings,
                          HashMap<DomesticBuildingType, Integer> domesticBuildings) {
        this.countryId = countryId;
        this.annexedById = annexedById;
        this.countryName = countryName;
        this.fossilBuildings = fossilBuildings;
        this.domesticBuildings = domesticBuildings;
        this.isAnnexedAfterPopulationUpdate = true;
    }

    public int getAnnexedById() {
        return annexedById;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCustomName() {
        return customName;
    }

    public int getDaysToHelp() {
        return daysToHelp;
    }

    public HashMap<DomesticBuildingType, Integer> getDomesticBuildings() {
        return domesticBuildings;
    }

    public HashMap<FossilBuildingType, Integer> getFossilBuildings() {
        return fossilBuildings;
    }

    public IdeologyType getIdeologyType() {
        return ideologyType;
    }

    public int getIntimidatePerYear() {
        return intimidatePerYear;
    }

    /**
     * Without a custom name, the display name comes from the string resource looked up by
     * countryId, so it follows the app's language. getNonLocaleName returns the stored countryName
     * in that case instead.
     */
    public String getName() {
        if (customName.equals("")) {
            return ResByName.stringById(countryId);
        } else {
            return customName;
        }
    }

    public String getNonLocaleName() {
        if (customName.equals("")) {
            return countryName;
        } else {
            return customName;
        }
    }

    public int getPromisesPerYear() {
        return promisesPerYear;
    }

    public ReligionType getReligionType() {
        return religionType;
    }

    public int getRiotsPerYear() {
        return riotsPerYear;
    }

    public int getRiotsTotal() {
        return riotsTotal;
    }

    public int getRobberiesPerYear() {
        return robberiesPerYear;
    }

    /**
     * Truncates toward zero, so a tension of 57.9 gives 57 and 99.99 gives 99. Because
     * setTensityLevel keeps the value within 0 to 100, the result stays in that range too.
     */
    public int getRoundedTensityLevel() {
        return new BigDecimal(tensityLevel).setScale(0, BigDecimal.ROUND_DOWN).intValue();
    }

    public double getTensityLevel() {
        return tensityLevel;
    }

    /**
     * Locale.US makes %f write a dot as the decimal separator with six decimals, so 42.5 becomes
     * 42.500000. Single quotes in the custom name become asterisks, so the name cannot end its
     * quoted literal early. Booleans are stored as 1 or 0, and the enums as their string form.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US,
        "UPDATE ANNEXED_COUNTRIES SET " +
        "ANNEXED_BY_ID = %d, " +
        "IS_ANNEXED_AFTER_POPULATION_UPDATE = %d, " +
        "CUSTOM_NAME = '%s', " +
        "RELIGION = '%s', " +
        "IDEOLOGY = '%s', " +
        "TENSITY = %f, " +
        "RIOTS_PER_YEAR = %d, " +
        "RIOTS_TOTAL = %d, " +
        "PROMISES = %d, " +
        "ROBBERIES_PER_YEAR = %d, " +
        "INTIMIDATE_PER_YEAR = %d, " +
        "IS_TRIBUTE = %d, " +
        "DAYS_TO_HELP = %d " +
        "WHERE COUNTRY_ID = %d",
        annexedById,
        isAnnexedAfterPopulationUpdate ? 1 : 0,
        customName.replace("'", "*"),
        religionType,
        ideologyType,
        tensityLevel,
        riotsPerYear,
        riotsTotal,
        promisesPerYear,
        robberiesPerYear,
        intimidatePerYear,
        isPayingTribute ? 1 : 0,
        daysToHelp,
        countryId
        );
    }

    public boolean isAnnexedAfterPopulationUpdate() {
        return isAnnexedAfterPopulationUpdate;
    }

    public boolean isPayingTribute() {
        return isPayingTribute;
    }

    public void setAnnexedAfterPopulationUpdate(boolean annexedAfterPopulationUpdate) {
        isAnnexedAfterPopulationUpdate = annexedAfterPopulationUpdate;
    }

    public void setAnnexedById(int annexedById) {
        this.annexedById = annexedById;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setDaysToHelp(int daysToHelp) {
        this.daysToHelp = daysToHelp;
    }

    public void setIdeologyType(IdeologyType ideologyType) {
        this.ideologyType = ideologyType;
    }

    public void setIntimidatePerYear(int intimidatePerYear) {
        this.intimidatePerYear = intimidatePerYear;
    }

    public void setPayingTribute(boolean payingTribute) {
        isPayingTribute = payingTribute;
    }

    public void setPromisesPerYear(int promisesPerYear) {
        this.promisesPerYear = promisesPerYear;
    }

    /**
     * A null religion falls back to the country's default. CountryConstants.religions holds, for
     * each countryId, an index into ReligionType.values().
     */
    public void setReligionType(ReligionType religionType) {
        if (religionType == null) {
            this.religionType = ReligionType.values()[CountryConstants.religions[countryId]];
        } else {
            this.religionType = religionType;
        }
    }

    public void setRiotsPerYear(int riotsPerYear) {
        this.riotsPerYear = riotsPerYear;
    }

    public void setRiotsTotal(int riotsTotal) {
        this.riotsTotal = riotsTotal;
    }

    public void setRobberiesPerYear(int robberiesPerYear) {
        this.robberiesPerYear = robberiesPerYear;
    }

    /**
     * Clamps the value to the range 0 to 100. For example, -5 is stored as 0, 130 as 100, and
     * anything in between is kept as given.
     */
    public void setTensityLevel(double tensityLevel) {
        if (tensityLevel < 0) {
            tensityLevel = 0;
        } else if (tensityLevel > 100) {
            tensityLevel = 100;
        }
        this.tensityLevel = tensityLevel;
    }
}
