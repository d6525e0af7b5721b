/*
 * Models one kind of ministry building: its wood, stone, iron, copper, plumbum, aluminium and
 * rubber costs, build time in days, effect, minimum effect and electricity use, plus the owning
 * country and how many of it that country has. The public cost constructors all chain into the
 * ten-argument one and fill absent resources with zero. A template is built once, and a
 * per-country instance is then made from it with a country id and an amount. addToAdapter feeds
 * the positive resource costs, scaled by the religion controller's construction cost, into a
 * ResourceCostAdapter. getUpdateString yields the SQL that saves the amount for that country and
 * type.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class MinistryBuilding implements Savable {

    private int id;
    private int countryId;

    /**
     * Held as a raw Enum; setType(String) fills it through MinistriesType, and its string form is
     * what getUpdateString writes as TYPE.
     */
    private Enum type;
    private int wood;
    private int stone;
    private int iron;
    private int copper;
    private int plumbum;
    private int aluminium;
    private int rubber;

    private int days;
    private double effect;
    private double electricityConsumption;
    /**
     * How many of this building the country has; the only value getUpdateString saves.
     */
    private int amount;
    /**
     * Stays 0 unless it is set by the seven-argument constructor, or by createCopy, which sets it
     * equal to effect.
     */
    private double minEffect;

    public MinistryBuilding() {
    }

    public MinistryBuilding(Enum type, int wood, int stone, int days, double effect, double electricityConsumption) {
        this(type, wood, stone, 0, 0, 0, 0, days, effect, electricityConsumption);
    }

    /**
     * Same as the six-argument constructor but also records minEffect, which comes before effect
     * in this argument order.
     */
    public MinistryBuilding(Enum type, int wood, int stone, int days, double minEffect, double effect, double electricityConsumption) {
        this(type, wood, stone, 0, 0, 0, 0, days, effect, electricityConsumption);
        this.minEffect = minEffect;
    }

    public MinistryBuilding(Enum type, int wood, int stone, int iron, int days, double effect, double electricityConsumption) {
        this(type, wood, stone, iron, 0, 0, 0, days, effect, electricityConsumption);
    }

    public MinistryBuilding(Enum type, int wood, int stone, int iron, int aluminium, int copper, int days, double effect, double electricityConsumption) {
        this(type, wood, stone, iron, aluminium, copper, 0, days, effect, electricityConsumption);
    }

    /**
     * Full template constructor: id, countryId, rubber, amount and minEffect are left at 0.
     */
    public MinistryBuilding(Enum type, int wood, int stone, int iron, int aluminium, int copper, int plumbum, int days, double effect, double electricityConsumption) {
        this.type = type;
        this.wood = wood;
        this.stone = stone;
        this.aluminium = aluminium;
        this.copper = copper;
        this.plumbum = plumbum;
        this.days = days;
        this.effect = effect;
        this.electricityConsumption = electricityConsumption;
        this.iron = iron;
    }

    /**
     * Field-by-field constructor used by createCopy. It carries over id, countryId, rubber and
     * amount, which the public constructors leave at 0, and sets minEffect equal to effect.
     */
    private MinistryBuilding(int id, int countryId, Enum type, int days, int iron, int copper, int plumbum,
                             int wood, int stone, int aluminium, int rubber, double effect,
                             double electricityConsumption, int amount) {
        this.id = id;
        this.countryId = countryId;
        this.type = type;
        this.days = days;
        this.iron = iron;
        this.copper = copper;
        this.plumbum = plumbum;
        this.wood = wood;
        this.stone = stone;
        this.aluminium = aluminium;
        this.rubber = rubber;
        this.effect = effect;
        this.electricityConsumption = electricityConsumption;
        this.amount = amount;
        this.minEffect = effect;
    }

    /**
     * Builds a country's instance from a template. The template's type, costs, days, effect and
     * electricity use pass through the full constructor, and then the country id and amount are
     * set.
     */
    public MinistryBuilding(int countryId, MinistryBuilding minB, int amount) {
        this(minB.type, minB.wood, minB.stone, minB.iron, minB.aluminium, minB.copper, minB.plumbum, minB.days, minB.effect, minB.electricityConsumption);
        this.countryId = countryId;
        this.amount = amount;
    }

    /**
     * Each resource with a positive amount is added under its FossilBuildingType, multiplied by
     * the current construction cost; zero or negative amounts are skipped. For example, iron 5
     * with a construction cost of 2 adds 10 under IRON_MINE, while copper 0 adds nothing. The
     * adapter is changed in place and nothing is returned.
     */
    public void addToAdapter(ResourceCostAdapter adapter) {
        ReligionController rc = ReligionController.getInstance();
        if (iron > 0) {
            adapter.addResource(FossilBuildingType.IRON_MINE, iron * rc.getConstructionCost());
        }
        if (copper > 0) {
            adapter.addResource(FossilBuildingType.COPPER_MINE, copper * rc.getConstructionCost());
        }
        if (plumbum > 0) {
            adapter.addResource(FossilBuildingType.PLUMBUM_MINE, plumbum * rc.getConstructionCost());
        }
        if (wood > 0) {
            adapter.addResource(FossilBuildingType.SAWMILL, wood * rc.getConstructionCost());
        }
        if (stone > 0) {
            adapter.addResource(FossilBuildingType.QUARRY, stone * rc.getConstructionCost());
        }
        if (aluminium > 0) {
            adapter.addResource(FossilBuildingType.ALUMINUM_MINE, aluminium * rc.getConstructionCost());
        }
        if (rubber > 0) {
            adapter.addResource(FossilBuildingType.RUBBER_MINE, rubber * rc.getConstructionCost());
        }
    }

    /**
     * Returns a separate object, so a later setAmount or setCountryId on the copy leaves this one
     * unchanged; the copy's minEffect becomes this object's effect.
     */
    public MinistryBuilding createCopy() {
        return new MinistryBuilding(id, countryId, type, days, iron, copper, plumbum,
                wood, stone, aluminium, rubber, effect, electricityConsumption, amount);
    }

    public int getAluminium() {
        return aluminium;
    }

    public int getAmount() {
        return amount;
    }

    public int getCopper() {
        return copper;
    }

    public int getCountryId() {
        return countryId;
    }

    public int getDays() {
        return days;
    }

    public Double getEffect() {
        return effect;
    }

    public double getElectricityConsumption() {
        return electricityConsumption;
    }

    public int getIron() {
        return iron;
    }

    public double getMinEffect() {
        return minEffect;
    }

    public int getPlumbum() {
        return plumbum;
    }

    public int getRubber() {
        return rubber;
    }

    public int getStone() {
        return stone;
    }

    public Enum getType() {
        return type;
    }

    @Override
    public String getUpdateString() {
        // Locale.US keeps the number formatting fixed. The row is matched by country id and the
        // type's string form, and only AMOUNT is written.
        return String.format(Locale.US,
                "UPDATE COUNTRY_BUILDING SET  AMOUNT = %d WHERE COUNTRY_ID = %d AND TYPE = '%s'", amount,
                countryId, type);
    }

    public int getWood() {
        return wood;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setType(Enum t) {
        type = t;
    }

    public void setType(String t) {
        type = MinistriesType.buildFromString(t);
    }
}
