/*
 * Adds resource stock to a country's eight fossil resources and reports production to the missions
 * controller. Each resource is reached through the building type that produces it, using the base
 * class's type switch. The object can also zero its stock and render itself as one SQL UPDATE
 * keyed by country id.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

public class FossilResources extends FossilResourcesDecoder implements Savable {

    public FossilResources() {
    }

    /**
     * Copies the country id and all eight amounts from the base object by reference, with no
     * conversion.
     */
    public FossilResources(FossilResourcesDecoder resources) {
        countryId = resources.countryId;
        iron = resources.iron;
        copper = resources.copper;
        plumbum = resources.plumbum;
        wood = resources.wood;
        stone = resources.stone;
        oil = resources.oil;
        aluminum = resources.aluminum;
        rubber = resources.rubber;
    }

    /**
     * Adds through getAmountByType and setAmountByType, so it only affects the eight mapped types
     * and needs the current amount to be non-null.
     */
    public void addAmountByType(FossilBuildingType type, BigDecimal amount){
        // A zero amount returns early, so it leaves the stock alone and sends no PRODUCE mission
        // update.
        if (amount.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }

        setAmountByType(type, getAmountByType(type).add(amount));

        // longValue drops any fraction, so producing 2.7 counts as 2 toward the mission while the
        // stock still grows by 2.7.
        MissionsController.getInstance().updateMission(MissionType.PRODUCE, type.toString(), amount.longValue());
    }

    /**
     * Each nonzero resource gets its own add and its own mission update, so one call can report up
     * to eight PRODUCE events.
     */
    public void addResources(FossilResources resources){
        addAmountByType(FossilBuildingType.IRON_MINE, resources.getIron());
        addAmountByType(FossilBuildingType.COPPER_MINE, resources.getCopper());
        addAmountByType(FossilBuildingType.PLUMBUM_MINE, resources.getPlumbum());
        addAmountByType(FossilBuildingType.QUARRY, resources.getStone());
        addAmountByType(FossilBuildingType.SAWMILL, resources.getWood());
        addAmountByType(FossilBuildingType.OIL_MINE, resources.getOil());
        addAmountByType(FossilBuildingType.ALUMINUM_MINE, resources.getAluminum());
        addAmountByType(FossilBuildingType.RUBBER_MINE, resources.getRubber());
    }

    /**
     * Only the eight amounts are reset. The country id stays, so a later update still targets the
     * same row.
     */
    public void dropResources() {
        iron = BigDecimal.ZERO;
        copper = BigDecimal.ZERO;
        plumbum = BigDecimal.ZERO;
        stone = BigDecimal.ZERO;
        wood = BigDecimal.ZERO;
        oil = BigDecimal.ZERO;
        aluminum = BigDecimal.ZERO;
        rubber = BigDecimal.ZERO;
    }

    @Override
    public String getUpdateString() {
        return String.format(Locale.US, "UPDATE FOSSIL_RESOURCES SET " +
                " IRON = '%s', COPPER = '%s', PLUMBUM = '%s', WOOD = '%s', STONE = '%s', OIL = '%s', ALUMINUM = '%s', RUBBER = '%s'" +
                " WHERE COUNTRY_ID = %d", iron, copper, plumbum, wood, stone, oil, aluminum, rubber, countryId);
    }

    /**
     * Nothing checks the result, so the stock can go below zero. No mission update is sent.
     */
    public void subtractAmountByType(FossilBuildingType type, BigDecimal amount) {
        setAmountByType(type, getAmountByType(type).subtract(amount));
    }
}
