/*
 * Fills a RecyclerView with trade statistics: a main header, then section headers with rows for
 * fossil, domestic and military resources. Each row shows the icon, name, stock, and buy and sell
 * prices. The row list is built once in a static initializer, and the StatisticsTrade data sits in
 * a static field set by each constructor, so all instances share both. getItemViewType maps fixed
 * positions to header or item layouts. Binding reads each row's enum by position and turns it into
 * a string used for the icon, name, stock and price lookups.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StatisticsProductionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StatisticsTrade;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;

public class StatisticsTradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_MAIN = 0;
    private static final int TYPE_HEADER_SECONDARY = 1;
    private static final int TYPE_ITEM = 2;
    private LayoutInflater mInflater;
    /**
     * Static, so every instance reads the StatisticsTrade passed to the most recently constructed
     * adapter.
     */
    private static StatisticsTrade statisticsTrade;
    /**
     * Built once when the class loads and never changed afterward; its order determines which enum
     * each position binds.
     */
    private static final ArrayList<Enum> itemTypes;

    static {
        itemTypes = new ArrayList<>();
        itemTypes.add(StatisticsProductionType.HEADER_MAIN);
        itemTypes.add(StatisticsProductionType.HEADER_FOSSIL);
        itemTypes.addAll(Arrays.asList(FossilBuildingType.values()));
        // Removing these two leaves the fossil rows between the headers at positions 1 and 10,
        // where getItemViewType expects eight rows. The domestic section must then hold twelve
        // rows for the military header to land at 23.
        itemTypes.remove(FossilBuildingType.GOLD_MINE);
        itemTypes.remove(FossilBuildingType.POWER_PLANT);
        itemTypes.add(StatisticsProductionType.HEADER_DOMESTIC);
        itemTypes.addAll(Arrays.asList(DomesticBuildingType.values()));
        itemTypes.add(StatisticsProductionType.HEADER_MILITARY);
        itemTypes.addAll(Arrays.asList(MilitaryBuildingType.values()));
    }

    public StatisticsTradeAdapter(Context context, StatisticsTrade statisticsTrade) {
        this.mInflater = LayoutInflater.from(context);
        StatisticsTradeAdapter.statisticsTrade = statisticsTrade;
    }

    /**
     * Shared by the main and secondary header layouts; only the title is bound.
     */
    private class VHHeader extends RecyclerView.ViewHolder {
        OpenSansTextView headerTitle;

        public VHHeader(View itemView) {
            super(itemView);
            this.headerTitle = itemView.findViewById(R.id.headerTitle);
        }
    }

    /**
     * Trade row views; each bind sets all five, so recycled holders carry nothing over from a
     * previous row.
     */
    private class VHItem extends RecyclerView.ViewHolder {
        ImageView resourceIcon;
        OpenSansTextView resourceName;
        OpenSansTextView resourceCount;
        OpenSansTextView itemBuyPrice;
        OpenSansTextView itemSellPrice;

        public VHItem(View itemView) {
            super(itemView);
            resourceIcon = itemView.findViewById(R.id.resourceIcon);
            resourceName = itemView.findViewById(R.id.resourceName);
            resourceCount = itemView.findViewById(R.id.resourceCount);
            itemBuyPrice = itemView.findViewById(R.id.itemBuyPrice);
            itemSellPrice = itemView.findViewById(R.id.itemSellPrice);
        }
    }

    /**
     * Headers reuse the statistics header layouts; items use the trade row layout.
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
        view = mInflater.inflate(R.layout.rv_item_statistics_trade, parent, false);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VHItem) {
            configureVHItemHolder((VHItem) holder, position);
        } else {
            if (holder instanceof VHHeader) {
                // Headers need a Context to resolve their strings, so it is taken from the
                // holder's own view.
                configureVHHeaderHolder((VHHeader) holder, holder.itemView.getContext(), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list size, unlike the fixed header positions in getItemViewType.
        return itemTypes.size();
    }

    /**
     * Returns resolved text rather than a resource id; the main header joins the trade title and
     * the countries hint on two lines.
     */
    private String getStringForType(Context context, StatisticsProductionType type) {
        switch (type) {
            case HEADER_DOMESTIC:
                return context.getString(R.string.production_industry_food);
            case HEADER_FOSSIL:
                return context.getString(R.string.production_type_fossil);
            case HEADER_MILITARY:
                return context.getString(R.string.production_industry_military);
            default:
                return context.getString(R.string.statistics_trade_title_main) + "\n" + context.getString(R.string.dialog_trade_deal_countries_spinner_hint);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Hardcoded header positions that must match where the static initializer places each
        // StatisticsProductionType.
        if (position == 0) {
            return TYPE_HEADER_MAIN;
        } else if (position == 1 || position == 10 || position == 23) {
            return TYPE_HEADER_SECONDARY;
        }
        return TYPE_ITEM;
    }

    private void configureVHHeaderHolder(VHHeader holder, Context context, int position) {
        // The cast relies on positions 0, 1, 10 and 23 holding header enums.
        StatisticsProductionType itemType = (StatisticsProductionType) itemTypes.get(position);
        holder.headerTitle.setText(getStringForType(context, itemType));
    }

    private void configureVHItemHolder(VHItem holder, final int position) {
        // The enum's string form is the key for the icon, name, stock and both prices.
        String type = itemTypes.get(position).toString();

        // On Android 4.3 (JELLY_BEAN_MR2) the name and count are centered only horizontally; on
        // other versions they are centered both ways.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            holder.resourceName.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.resourceCount.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            holder.resourceName.setGravity(Gravity.CENTER);
            holder.resourceCount.setGravity(Gravity.CENTER);
        }

        // Text sizes for count and name come from ResourceCostAdapter's helper and are applied on
        // every bind.
        ResourceCostAdapter.setTextSize(holder.resourceCount);
        ResourceCostAdapter.setTextSize(holder.resourceName);

        holder.resourceIcon.setImageResource(IconFactory.getResourceTrade(type));
        holder.resourceName.setText(StringsFactory.getProduction(type));
        // Stock is passed to NumberHelp with zero decimals and HALF_EVEN rounding.
        holder.resourceCount.setText(NumberHelp.get(
                PlayerCountry.getInstance().getResourcesByType(type),
                0,
                RoundingMode.HALF_EVEN)
        );
        // Prices are scaled by 1000 before formatting with one decimal and HALF_UP, so a price of
        // 0.0125 becomes 12.5.
        holder.itemBuyPrice.setText(NumberHelp.get(
                getBuyPriceForType(type).multiply(new BigDecimal(1000)),
                1,
                RoundingMode.HALF_UP)
        );
        holder.itemSellPrice.setText(NumberHelp.get(
                getSellPriceForType(type).multiply(new BigDecimal(1000)),
                1,
                RoundingMode.HALF_UP)
        );
    }

    /**
     * Selects the buy price map by industry type and returns zero for any other category. The
     * value found in the map is returned as it is.
     */
    private BigDecimal getBuyPriceForType(String type) {
        IndustryType industryType = IndustryType.getInd(type);
        BigDecimal totalBuyPrice;
        switch (industryType) {
            case MILITARY:
                totalBuyPrice = statisticsTrade.getMilitaryGoodsBuyPrices().get(IndustryType.getMilitary(type));
                break;
            case FOSSIL:
                totalBuyPrice = statisticsTrade.getFossilGoodsBuyPrices().get(IndustryType.getFossil(type));
                break;
            case FOOD:
                totalBuyPrice = statisticsTrade.getDomesticGoodsBuyPrices().get(IndustryType.getFood(type));
                break;
            default:
                totalBuyPrice = BigDecimal.ZERO;
        }
        return totalBuyPrice;
    }

    /**
     * Same dispatch as getBuyPriceForType, applied to the sell price maps, with zero for any other
     * category.
     */
    private BigDecimal getSellPriceForType(String type) {
        IndustryType industryType = IndustryType.getInd(type);
        BigDecimal totalSellPrice;
        switch (industryType) {
            case MILITARY:
                totalSellPrice = statisticsTrade.getMilitaryGoodsSellPrices().get(IndustryType.getMilitary(type));
                break;
            case FOSSIL:
                totalSellPrice = statisticsTrade.getFossilGoodsSellPrices().get(IndustryType.getFossil(type));
                break;
            case FOOD:
                totalSellPrice = statisticsTrade.getDomesticGoodsSellPrices().get(IndustryType.getFood(type));
                break;
            default:
                totalSellPrice = BigDecimal.ZERO;
        }
        return totalSellPrice;
    }

}
