/*
 * Fills a RecyclerView with the player's production statistics: one main header, then a secondary
 * header followed by rows for the fossil, domestic and military resources. The constructor builds
 * the ordered itemTypes list, and getItemViewType picks a layout from fixed positions. Binding
 * reads the row's enum from itemTypes by position, then looks up stock in PlayerCountry and
 * production and consumption in the StatisticsProduction snapshot. Tapping a row stores its
 * position in a field; prepareBundle then builds an HTML summary from that position and sends it
 * through GameEngineController as a STATISTIC_INFO event.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StatisticsProductionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StatisticsProduction;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;

public class StatisticsProductionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder to choose a
     * layout.
     */
    private static final int TYPE_HEADER_MAIN = 0;
    private static final int TYPE_HEADER_SECONDARY = 1;
    private static final int TYPE_ITEM = 2;
    private LayoutInflater mInflater;
    private StatisticsProduction statisticsProduction;
    /**
     * Row list indexed by adapter position; it is static, so each new adapter replaces the list
     * that every existing instance reads.
     */
    private static ArrayList<Enum> itemTypes;
    /**
     * Domestic types whose rows get the iconBackground highlight.
     */
    private ArrayList<DomesticBuildingType> deficitProducts;
    /**
     * Position of the last tapped row, written by the click listener just before prepareBundle
     * reads it.
     */
    public int position;

    public StatisticsProductionAdapter(Context context, StatisticsProduction statisticsProduction, ArrayList<DomesticBuildingType> deficitProducts) {
        this.mInflater = LayoutInflater.from(context);
        this.statisticsProduction = statisticsProduction;
        this.deficitProducts = deficitProducts;
        // The order here fixes positions: 0 is the main header, 1 the fossil header, then the
        // fossil types, then the domestic header and types, then the military header and types.
        // getItemViewType hardcodes headers at 1, 10 and 23, and getItemCount returns 30. These
        // only line up when getResButGold yields eight types, DomesticBuildingType twelve and
        // MilitaryBuildingType six (2..9, 11..22, 24..29).
        itemTypes = new ArrayList<>();
        itemTypes.add(StatisticsProductionType.HEADER_MAIN);
        itemTypes.add(StatisticsProductionType.HEADER_FOSSIL);
        itemTypes.addAll(Arrays.asList(FossilBuildingType.getResButGold()));
        itemTypes.add(StatisticsProductionType.HEADER_DOMESTIC);
        itemTypes.addAll(Arrays.asList(DomesticBuildingType.values()));
        itemTypes.add(StatisticsProductionType.HEADER_MILITARY);
        itemTypes.addAll(Arrays.asList(MilitaryBuildingType.values()));
    }

    /**
     * Holder for both header layouts; only the title text is set on it.
     */
    private class VHHeader extends RecyclerView.ViewHolder {
        OpenSansTextView headerTitle;

        public VHHeader(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.headerTitle);
        }
    }

    private class VHItem extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView itemTotalAmount;
        OpenSansTextView itemProduction;
        OpenSansTextView itemConsumption;
        ImageView iconBackground;

        public VHItem(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            iconBackground = itemView.findViewById(R.id.iconBackground);
            itemTotalAmount = itemView.findViewById(R.id.itemTotalAmount);
            itemProduction = itemView.findViewById(R.id.itemProduction);
            itemConsumption = itemView.findViewById(R.id.itemConsumption);
        }
    }

    /**
     * The main header and the secondary headers share VHHeader but inflate different layouts;
     * every other view type gets a production item row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if (viewType == TYPE_HEADER_MAIN) {
            view = mInflater.inflate(R.layout.rv_header_statistics_main, parent, false);
            return new VHHeader(view);
        }
        if (viewType == TYPE_HEADER_SECONDARY) {
            view = mInflater.inflate(R.layout.rv_header_statistics_secondary, parent, false);
            return new VHHeader(view);
        }
        view = mInflater.inflate(R.layout.rv_item_statistics_production, parent, false);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Dispatches on the holder class rather than on position, so the bind path follows
        // whatever onCreateViewHolder built for getItemViewType.
        if (holder instanceof VHItem) {
            configureVHItemHolder((VHItem) holder, position);
        } else {
            if (holder instanceof VHHeader) {
                configureVHHeaderHolder((VHHeader) holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Fixed row count that must equal itemTypes.size(); a larger value would make
        // itemTypes.get(position) throw IndexOutOfBoundsException, and a smaller one would hide
        // the last rows.
        return 30;
    }

    /**
     * Maps a section header enum to its title string resource; HEADER_MAIN and any other value
     * fall through to the main statistics title.
     */
    private int getStringForType(StatisticsProductionType type) {
        switch (type) {
            case HEADER_DOMESTIC:
                return R.string.production_industry_food;
            case HEADER_FOSSIL:
                return R.string.production_type_fossil;
            case HEADER_MILITARY:
                return R.string.production_industry_military;
            default:
                return R.string.statistics_production_title_main;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header positions are hardcoded rather than read from itemTypes, so they must track the
        // list order built in the constructor.
        if (position == 0) {
            return TYPE_HEADER_MAIN;
        } else if (position == 1 || position == 10 || position == 23) {
            return TYPE_HEADER_SECONDARY;
        }
        return TYPE_ITEM;
    }

    private void configureVHHeaderHolder(VHHeader holder, int position) {
        // The cast holds only because positions 0, 1, 10 and 23 contain StatisticsProductionType
        // headers in itemTypes.
        StatisticsProductionType itemType = (StatisticsProductionType) itemTypes.get(position);
        holder.headerTitle.setText(getStringForType(itemType));
    }

    private void configureVHItemHolder(VHItem holder, final int position) {
        // The enum's string form drives every lookup below: the icon, the production and
        // consumption maps, the hidden consumption check and the deficit check.
        String type = String.valueOf(itemTypes.get(position));
        // Stock is truncated toward zero with no decimals, so 12.9 shows as 12 and -3.7 as -3.
        BigDecimal resourceCount = PlayerCountry.getInstance().getResourcesByType(itemTypes.get(position)).setScale(0, RoundingMode.DOWN);
        BigDecimal production = getProductionAmountForType(type);
        BigDecimal consumption = getConsumptionAmountForType(type);

        holder.icon.setImageResource(IconFactory.getResourceTrade(type));
        NumberHelp.set(holder.itemTotalAmount, resourceCount);
        String productionRound = NumberHelp.getRound(production);
        holder.itemProduction.setText("+".concat(productionRound));

        // These six types get no consumption line. Every other type sets the view back to VISIBLE,
        // because a recycled holder may have been hidden on an earlier bind.
        if (type.equals("HELMET") || type.equals("SHIP") || type.equals("SHIELD") || type.equals("BOW") || type.equals("SPEAR") || type.equals("SWORD")) {
            holder.itemConsumption.setVisibility(View.GONE);
        } else {
            holder.itemConsumption.setVisibility(View.VISIBLE);
            String consumptionRound = NumberHelp.getRound(consumption);
            holder.itemConsumption.setText("-".concat(consumptionRound));
        }

        // The listener captures this row's position and stores it in the shared field first,
        // because prepareBundle reads that field instead of taking a parameter.
        holder.itemView.setOnClickListener(v -> {
            this.position = position;
            navigateToStatisticInfoDialog(prepareBundle());
        });

        // When the locale string resource is "ar", all three amounts shrink to the font_tiny
        // dimension.
        if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
            setTextSizeForArabLocal(holder.itemTotalAmount);
            setTextSizeForArabLocal(holder.itemConsumption);
            setTextSizeForArabLocal(holder.itemProduction);
        }

        // If the type doesn't resolve to a DomesticBuildingType, or isn't in deficitProducts, the
        // background is hidden. Both branches set the visibility, so a recycled holder never keeps
        // a stale highlight.
        DomesticBuildingType typeForDeficit = DomesticBuildingType.fromString(type);

        if (typeForDeficit != null && deficitProducts.contains(typeForDeficit)) {
            if (deficitProducts.contains(typeForDeficit)) {
                holder.iconBackground.setVisibility(View.VISIBLE);
            }
        } else {
            holder.iconBackground.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The size unit is pixels because Resources.getDimension already returns the dimen value
     * converted to pixels.
     */
    private void setTextSizeForArabLocal(OpenSansTextView item) {
        Context context = GameEngineController.getContext();
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_tiny));
    }

    /**
     * Picks the production map by industry type. A military type counts only when PlayerCountry
     * reports it as produced; otherwise it is zero. A missing map entry also becomes zero, so
     * callers can always format the result.
     */
    private BigDecimal getProductionAmountForType(String type) {
        IndustryType industryType = IndustryType.getInd(type);
        BigDecimal production;

        switch (industryType) {
            case FOSSIL:
                production = statisticsProduction.getFossilResourcesProduction().get(IndustryType.getFossil(type));
                break;
            case FOOD:
                production = statisticsProduction.getDomesticResourcesProduction().get(IndustryType.getFood(type));
                break;
            default:
                if (PlayerCountry.getInstance().getMilitaryResources().isProduce(IndustryType.getMilitary(type))) {
                    production = statisticsProduction.getMilitaryResourcesProduction().get(IndustryType.getMilitary(type));
                } else {
                    production = BigDecimal.ZERO;
                }
                break;
        }

        if(production == null) {
            production = BigDecimal.ZERO;
        }


        return production;
    }

    /**
     * Mirrors getProductionAmountForType but reads the consumption maps, with no produce check for
     * military types; missing entries become zero.
     */
    private BigDecimal getConsumptionAmountForType(String type) {
        IndustryType industryType = IndustryType.getInd(type);
        BigDecimal consumption;

        switch (industryType) {
            case FOSSIL:
                consumption = statisticsProduction.getFossilResourcesConsumption().get(IndustryType.getFossil(type));
                break;
            case FOOD:
                consumption = statisticsProduction.getDomesticResourcesConsumption().get(IndustryType.getFood(type));
                break;
            default:
                consumption = statisticsProduction.getMilitaryResourcesConsumption().get(IndustryType.getMilitary(type));
                break;
        }

        if (consumption == null) {
            consumption = BigDecimal.ZERO;
        }

        return consumption;
    }

    /**
     * Replaces the snapshot used by later binds and by prepareBundle; rows already on screen keep
     * their text until they are rebound.
     */
    public void setStatisticsProduction(StatisticsProduction statisticsProduction) {
        this.statisticsProduction = statisticsProduction;
    }


    /**
     * Forwards the bundle to GameEngineController as a STATISTIC_INFO event.
     */
    public void navigateToStatisticInfoDialog(Bundle bundle) {
        GameEngineController.onEvent(EventType.STATISTIC_INFO, bundle);
    }

    /**
     * Builds the info dialog text for the row at the stored position, recomputing stock,
     * production and consumption the same way configureVHItemHolder does.
     */
    public Bundle prepareBundle() {
        String type = String.valueOf(itemTypes.get(position));
        // Stays null when the stored position holds a header enum rather than a resource type.
        Bundle bundle = null;
        if (itemTypes.get(position) instanceof FossilBuildingType || itemTypes.get(position) instanceof DomesticBuildingType || itemTypes.get(position) instanceof MilitaryBuildingType) {
            BigDecimal resourceCount = PlayerCountry.getInstance().getResourcesByType(itemTypes.get(position)).setScale(0, RoundingMode.DOWN);
            BigDecimal production = getProductionAmountForType(type);
            BigDecimal consumption = getConsumptionAmountForType(type);
            BundleUtil bundleUtil = new BundleUtil();
            // HTML message with [img src=.../] markers naming the resource icon's entry name.
            // Production gets an opening colored font tag only when it is above zero.
            String message = "<p><b>" + GameEngineController.getString(R.string.dialog_construction_amount) + "</b>: " +
                    NumberHelp.get(resourceCount) + "[img src=" +
                    GameEngineController.getContext().getResources().getResourceEntryName(IconFactory.getResourceTrade(type)) + "/]" + "<br>" +
                    "<b>" + GameEngineController.getString(R.string.main_menu_title_production) + "</b>: " +
                    (production.compareTo(BigDecimal.ZERO) > 0 ? "<font color='#2da237'>" : "") +
                    NumberHelp.getRound(production) + "</font>[img src=" +
                    GameEngineController.getContext().getResources().getResourceEntryName(IconFactory.getResourceTrade(type)) + "/]" + "<br>";

            // The same six types as in configureVHItemHolder: the paragraph closes without a
            // consumption line.
            if (type.equals("HELMET") || type.equals("SHIP") || type.equals("SHIELD") || type.equals("BOW") || type.equals("SPEAR") || type.equals("SWORD")) {
                message += "</p>";
            } else {
                // Consumption gets its own colored font tag only when it is above zero.
                message += "<b>" + GameEngineController.getString(R.string.consumption_statistics) + "</b> " +
                        (consumption.compareTo(BigDecimal.ZERO) > 0 ? "<font color='#e53132'>" : "") +
                        NumberHelp.getRound(consumption) + "</font>[img src=" +
                        GameEngineController.getContext().getResources().getResourceEntryName(IconFactory.getResourceTrade(type)) + "/]" + "</p>";
            }
            // The finished message is turned into the returned Bundle through BundleUtil's mes
            // then get chain.
            bundle = bundleUtil.mes(message).get();
        }
        return bundle;
    }

}
