/*
 * Builds an information dialog that shows a building's daily production and consumption as
 * HTML-formatted lines. A boolean in the arguments selects the branch. When it is set, the type is
 * read as a FossilBuildingType and the figures come from the fossil and military resource
 * controllers; otherwise it is read as a DomesticBuildingType, and consumption is the per-person
 * daily rate multiplied by the summed population. Each figure is coloured when it is above zero
 * and gets a neutral colour otherwise. Gold mines replace both lines with a single budget-growth
 * line and hide the consumption row, and some fossil types also show an explanatory note in the
 * limit view.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DomesticResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MilitaryResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.DomesticBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ProductionInfoDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View root;
        root = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.dialog_info_production, true);
        if (root == null || args == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        NewsTextView productionText = root.findViewById(R.id.productionText);
        NewsTextView consumptionText = root.findViewById(R.id.consumptionText);
        ImageView resourceImage1 = root.findViewById(R.id.resourceImage1);
        ImageView resourceImage2 = root.findViewById(R.id.resourceImage2);

        OpenSansTextView tvCurrentLimit = root.findViewById(R.id.infoCurrentLimit);
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        String productionInfo;
        String consumptionInfo;

        // isBool chooses fossil or domestic handling, so the type string in the same bundle must
        // parse as the matching enum.
        if (BundleUtil.isBool(args)) {
            FossilBuildingType fossilBuildingType = FossilBuildingType.fromString(
                    BundleUtil.getType(args));
            BigDecimal oilProduce;
            // Power plants report electricity production, rounded to two decimals half-up, so
            // 3.456 becomes 3.46. Every other fossil building uses its daily production.
            if (!fossilBuildingType.equals(FossilBuildingType.POWER_PLANT)) {
                oilProduce = FossilResourcesController.getInstance().getFossilResourceDailyProduction(
                        fossilBuildingType);
            } else {
                oilProduce = FossilResourcesController.getInstance().getElectricityProduction().setScale(2, RoundingMode.HALF_UP);
            }

            BigDecimal consumption;
            // For types other than the power plant, consumption is looked up in the military
            // consumption map, keyed by building type.
            if (!fossilBuildingType.equals(FossilBuildingType.POWER_PLANT)) {
                consumption = MilitaryResourcesController.getInstance().getFossilResourcesConsumption().get(fossilBuildingType);
            } else {
                consumption = FossilResourcesController.getInstance().getElectricityConsumption();
            }

            Context context = GameEngineController.getContext();
            String colorProduction;
            // Only strictly positive values get the production colour; zero and negative values
            // share the neutral colour.
            if (oilProduce.compareTo(new BigDecimal(0)) > 0) {
                colorProduction = "#2da237";
            } else {
                colorProduction = "#3F3F3F";
            }

            String colorConsumption;
            if (consumption.compareTo(new BigDecimal(0)) > 0) {
                colorConsumption = "#e53132";
            } else {
                colorConsumption = "#3F3F3F";
            }

            // Non-gold buildings get a bold label followed by the rounded figure inside a font tag
            // that carries the chosen colour.
            if (!fossilBuildingType.equals(FossilBuildingType.GOLD_MINE)) {
                productionInfo = "<b>" + context.getString(R.string.main_menu_title_production) + "</b>: <font color=" + colorProduction + "> "
                        + NumberHelp.getRound(oilProduce);
                consumptionInfo = "<b>" + context.getString(R.string.consumption_statistics) + "</b> <font color=" + colorConsumption + "> "
                        + NumberHelp.getRound(consumption);
            } else {
                // The gold mine line shows budget growth instead of mine output, converted to
                // BigDecimal through a double. Its colour still follows the mine's own production.
                BigDecimal tradeBalance = new BigDecimal(PlayerCountry.getInstance().getMainResources().getBudgetGrowth().doubleValue());
                // The text ends with an inline image marker named after the mine's trade icon
                // resource.
                productionInfo = context.getString(R.string.build_gold_mine_info)
                        + " <font color=" + colorProduction + "> "
                        + NumberHelp.get(tradeBalance) + "[img src="
                        + context.getResources().getResourceEntryName(IconFactory.getResourceTrade(String.valueOf(fossilBuildingType))) + "/]";
                // The empty consumption string is what later hides the consumption row and both
                // icons.
                consumptionInfo = "";
            }

            productionText.setText(Html.fromHtml(productionInfo));
            if (consumptionInfo.equals("")) {
                consumptionText.setVisibility(View.GONE);
                resourceImage1.setVisibility(View.GONE);
                resourceImage2.setVisibility(View.GONE);
            } else {
                // Iron, copper, plumbum, aluminum and rubber mines add the military-use note,
                // while sawmill and quarry add the building-use note. Other types leave the limit
                // view as the layout set it.
                if (fossilBuildingType.equals(FossilBuildingType.IRON_MINE)
                        || fossilBuildingType.equals(FossilBuildingType.COPPER_MINE)
                        || fossilBuildingType.equals(FossilBuildingType.PLUMBUM_MINE)
                        || fossilBuildingType.equals(FossilBuildingType.ALUMINUM_MINE)
                        || fossilBuildingType.equals(FossilBuildingType.RUBBER_MINE)) {
                    tvCurrentLimit.setText(Html.fromHtml(GameEngineController.getString(R.string.production_military_function_info)));
                    tvCurrentLimit.setVisibility(View.VISIBLE);
                } else if (fossilBuildingType.equals(FossilBuildingType.SAWMILL)
                        || fossilBuildingType.equals(FossilBuildingType.QUARRY)) {
                    tvCurrentLimit.setText(Html.fromHtml(GameEngineController.getString(R.string.production_building_function_info)));
                    tvCurrentLimit.setVisibility(View.VISIBLE);
                }
                consumptionText.setText(Html.fromHtml(consumptionInfo));
                // Both icon slots show the same trade icon for this building type.
                resourceImage1.setImageResource(IconFactory.getResourceTrade(fossilBuildingType.toString()));
                resourceImage2.setImageResource(IconFactory.getResourceTrade(fossilBuildingType.toString()));
            }
        } else {
            DomesticBuildingType domesticBuildingType = DomesticBuildingType.fromString(
                    BundleUtil.getType(args));
            // The building object is used only to read its type for the per-person rate.
            DomesticBuilding domesticBuilding = playerCountry.getDomesticBuildingByType(domesticBuildingType);


            BigDecimal nutritionBuildProduction = DomesticResourcesController.getInstance().getDomesticResourceDailyProduction(domesticBuildingType);
            // Total population is the sum of every segment's count; it starts at zero, so an empty
            // list gives zero consumption.
            BigDecimal population = BigDecimal.ZERO;
            List<PopulationSegment> segmentList = PlayerCountry.getInstance().getPopulationSegments();
            for (int k = 0; k < segmentList.size(); k++) {
                population = population.add(segmentList.get(k).getCount());
            }

            Context context = GameEngineController.getContext();
            String colorProduction;
            if (nutritionBuildProduction.compareTo(new BigDecimal(0)) > 0) {
                colorProduction = "#2da237";
            } else {
                colorProduction = "#3F3F3F";
            }


            String colorConsumption;
            // The consumption colour follows the per-person daily rate rather than the total, so a
            // positive rate is coloured even when the population is zero.
            if (DomesticBuildFactory.getPerManPerDay(domesticBuilding.getType()) > 0) {
                colorConsumption = "#e53132";
            } else {
                colorConsumption = "#3F3F3F";
            }

            productionInfo = "<b>" + context.getString(R.string.main_menu_title_production) + "</b>: <font color=" + colorProduction + "> "
                    + NumberHelp.get(nutritionBuildProduction, 0, RoundingMode.HALF_UP);
            // Consumption is the rate multiplied by the population, requested at zero decimals
            // with half-up rounding. A rate of 0.5 and a population of 1001 give 500.5, which is
            // shown as 501.
            consumptionInfo = "<b>" + context.getString(R.string.consumption_statistics) + "</b> <font color=" + colorConsumption + "> "
                    + NumberHelp.get(new BigDecimal(DomesticBuildFactory.getPerManPerDay(domesticBuilding.getType())).multiply(population), 0, RoundingMode.HALF_UP);
            productionText.setText(Html.fromHtml(productionInfo));
            consumptionText.setText(Html.fromHtml(consumptionInfo));
            resourceImage1.setImageResource(IconFactory.getResourceTrade(domesticBuildingType.toString()));
            resourceImage2.setImageResource(IconFactory.getResourceTrade(domesticBuildingType.toString()));

            // Domestic buildings always show the food note in the limit view.
            tvCurrentLimit.setVisibility(View.VISIBLE);
            tvCurrentLimit.setText(Html.fromHtml(GameEngineController.getString(R.string.production_military_food_info)));
        }

        return root;
    }
}
