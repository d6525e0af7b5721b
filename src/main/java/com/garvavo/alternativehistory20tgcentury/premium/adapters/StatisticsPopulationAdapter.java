/*
 * Feeds a RecyclerView with the population statistics screen. The screen has a growth header and
 * slider row, optional surplus and deficit sections with one row per resource, and a tribute
 * attitude section with six population groups. configureItemTypes turns the StatisticsPopulation
 * model and the two item counts into a list of row kinds, and that list sets getItemCount.
 * getItemViewType picks layouts by position arithmetic on the same counts, not by reading the
 * list. Each bind reads its row kind from the list and fills icons, amounts, progress or attitude
 * images from the model or PopulationController. A tap on a resource row stores its position and
 * sends a STATISTIC_INFO event carrying the bundle built by prepareBundle.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PopulationController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StatisticsPopulationType;
import com.garvavo.alternativehistory20tgcentury.premium.models.StatisticsPopulation;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;

public class StatisticsPopulationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder. Product rows
     * reach the final else branch there rather than being tested by value.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM_STATISTICS = 2;
    private static final int TYPE_ITEM_PRODUCT = 3;
    private static final int TYPE_ITEM_ATTITUDE = 4;

    /**
     * Static, so one list is shared by every adapter instance. Each constructor or
     * updatePopulationData call clears and rebuilds it, so the instance configured last decides
     * the rows for all of them.
     */
    private static final ArrayList<StatisticsPopulationType> itemTypes = new ArrayList<>();

    /**
     * Position of the last tapped resource row. The click listener sets it and prepareBundle reads
     * it, so it must be set before prepareBundle runs.
     */
    private int position;
    private LayoutInflater mInflater;
    private StatisticsPopulation statisticsPopulation;
    /**
     * Number of surplus and deficit rows. getItemViewType computes header positions from these, so
     * each must equal the number of rows configureItemTypes adds for its map.
     */
    private int foodAmountItems;
    private int foodDeficitItems;

    public StatisticsPopulationAdapter(Context context,
                                       StatisticsPopulation statisticsPopulation,
                                       int foodAmountItems,
                                       int foodDeficitItems) {
        this.mInflater = LayoutInflater.from(context);
        this.statisticsPopulation = statisticsPopulation;
        this.foodAmountItems = foodAmountItems;
        this.foodDeficitItems = foodDeficitItems;
        // Must run after the fields above are assigned, because it reads the counts and the model.
        configureItemTypes();
    }

    private void configureItemTypes() {
        // Clearing is needed because this runs again on every update; without it rows would pile
        // up after the earlier ones.
        itemTypes.clear();

        itemTypes.add(StatisticsPopulationType.HEADER_GROWTH_MINUS);
        itemTypes.add(StatisticsPopulationType.GROWTH_STATISTICS);

        // A zero count drops the surplus header and all its rows, even if getFoodAmount holds
        // entries.
        if (foodAmountItems != 0) {
            itemTypes.add(StatisticsPopulationType.HEADER_FOOD_SURPLUS);

            // Row order follows the map's iteration order. Keys outside the twelve cases add no
            // row, which would put the list out of step with foodAmountItems.
            for (Map.Entry<DomesticBuildingType, BigDecimal> entry : statisticsPopulation.getFoodAmount().entrySet()) {
                switch (entry.getKey()) {
                    case WHEAT:
                        itemTypes.add(StatisticsPopulationType.SURPLUS_WHEAT);
                        break;
                    case MEAT:
                        itemTypes.add(StatisticsPopulationType.SURPLUS_MEAT);
                        break;
                    case FUR:
                        itemTypes.add(StatisticsPopulationType.SURPLUS_FUR);
                        break;
                    case BREAD:
                        itemTypes.add(StatisticsPopulationType.SURPLUS_BREAD);
                        break;
                    case CLOTHES:
                        itemTypes.add(StatisticsPopulationType.SURPLUS_CLOTHES);
                        break;
                    case COWS:
                        itemTypes.add(StatisticsPopulationType.SURPLUS_COWS);
                        break;
                    case FLOUR:
                        itemTypes.add(StatisticsPopulationType.SURPLUS_FLOUR);
                        break;
                    case HATS:
                        itemTypes.add(StatisticsPopulationType.SURPLUS_HATS);
                        break;
                    case HORSES:
                        itemTypes.add(StatisticsPopulationType.SURPLUS_HORSES);
                        break;
                    case INCENSE:
                        itemTypes.add(StatisticsPopulationType.SURPLUS_INCENSE);
                        break;
                    case SALT:
                        itemTypes.add(StatisticsPopulationType.SURPLUS_SALT);
                        break;
                    case SHEEP:
                        itemTypes.add(StatisticsPopulationType.SURPLUS_SHEEP);
                        break;
                }
            }
        }
        // Mirrors the surplus section, using the deficit count and getFoodDeficit with DEFICIT_
        // row kinds.
        if (foodDeficitItems != 0) {
            itemTypes.add(StatisticsPopulationType.HEADER_DEFICIT);
            for (Map.Entry<DomesticBuildingType, BigDecimal> entry : statisticsPopulation.getFoodDeficit().entrySet()) {
                switch (entry.getKey()) {
                    case WHEAT:
                        itemTypes.add(StatisticsPopulationType.DEFICIT_WHEAT);
                        break;
                    case MEAT:
                        itemTypes.add(StatisticsPopulationType.DEFICIT_MEAT);
                        break;
                    case FUR:
                        itemTypes.add(StatisticsPopulationType.DEFICIT_FUR);
                        break;
                    case BREAD:
                        itemTypes.add(StatisticsPopulationType.DEFICIT_BREAD);
                        break;
                    case CLOTHES:
                        itemTypes.add(StatisticsPopulationType.DEFICIT_CLOTHES);
                        break;
                    case COWS:
                        itemTypes.add(StatisticsPopulationType.DEFICIT_COWS);
                        break;
                    case FLOUR:
                        itemTypes.add(StatisticsPopulationType.DEFICIT_FLOUR);
                        break;
                    case HATS:
                        itemTypes.add(StatisticsPopulationType.DEFICIT_HATS);
                        break;
                    case HORSES:
                        itemTypes.add(StatisticsPopulationType.DEFICIT_HORSES);
                        break;
                    case INCENSE:
                        itemTypes.add(StatisticsPopulationType.DEFICIT_INCENSE);
                        break;
                    case SALT:
                        itemTypes.add(StatisticsPopulationType.DEFICIT_SALT);
                        break;
                    case SHEEP:
                        itemTypes.add(StatisticsPopulationType.DEFICIT_SHEEP);
                        break;
                }
            }
        }

        // The attitude section is always appended with six rows, so the list never has fewer than
        // nine entries.
        itemTypes.add(StatisticsPopulationType.HEADER_TRIBUTE_ATTITUDE);
        itemTypes.add(StatisticsPopulationType.ATTITUDE_WARRIORS);
        itemTypes.add(StatisticsPopulationType.ATTITUDE_MERCHANTS);
        itemTypes.add(StatisticsPopulationType.ATTITUDE_ARTISANS);
        itemTypes.add(StatisticsPopulationType.ATTITUDE_PEASANTS);
        itemTypes.add(StatisticsPopulationType.ATTITUDE_SPIES);
        itemTypes.add(StatisticsPopulationType.ATTITUDE_SABOTEURS);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The final else covers TYPE_ITEM_PRODUCT and any other code, so an unknown type gets the
        // product layout.
        if (viewType == TYPE_HEADER) {
            View mainItem = mInflater.inflate(R.layout.rv_header_statistics_secondary, parent, false);
            return new VHHeader(mainItem);
        } else if (viewType == TYPE_ITEM_STATISTICS) {
            View mainItem = mInflater.inflate(R.layout.rv_item_statistics_population_growth, parent, false);
            return new VHGrowthItem(mainItem);
        } else if (viewType == TYPE_ITEM_ATTITUDE) {
            View mainItem = mInflater.inflate(R.layout.rv_item_statistics_population_attitude, parent, false);
            return new VHAttitudeItem(mainItem);
        } else {
            View mainItem = mInflater.inflate(R.layout.rv_item_statistics_population_product, parent, false);
            return new VHProductItem(mainItem);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // -1 is RecyclerView.NO_POSITION, which is reported for a holder no longer bound to an
        // adapter row.
        if (position == -1) {
            return;
        }
        // Dispatch is by holder class. The class was chosen in onCreateViewHolder from
        // getItemViewType for this position.
        if (holder instanceof VHProductItem) {
            configureVHProductItemHolder((VHProductItem) holder, position);
        } else if (holder instanceof VHGrowthItem) {
            configureVHGrowthItemHolder((VHGrowthItem) holder);
        } else if (holder instanceof VHAttitudeItem) {
            configureVHAttitudeItemHolder((VHAttitudeItem) holder, position);
        } else if (holder instanceof VHHeader) {
            configureVHSecondaryHeaderHolder((VHHeader) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 surplus and 2 deficit rows the layout is: 0 growth header, 1 slider, 2 surplus
        // header, 3 to 5 products, 6 deficit header (3+3), 7 and 8 products, 9 attitude header
        // (3+4+2), then 10 to 15 attitude rows. With only 3 surplus rows the attitude header sits
        // at 6 (3+0+3). With neither section, position 2 is the attitude header.
        boolean food = foodAmountItems != 0;
        boolean deficit = foodDeficitItems != 0;
        // Header positions depend on which of the surplus/deficit sections are present
        if (position == 0 || position == 2
                || (food != deficit && position == foodAmountItems + foodDeficitItems + 3) ||
                (food && deficit && (position == foodAmountItems + 4 + foodDeficitItems || position == foodAmountItems + 3))) {
            return TYPE_HEADER;
        } else if (position == 1) {
            return TYPE_ITEM_STATISTICS;
        } else if ((food || deficit) && position < foodAmountItems + foodDeficitItems + 4) {
            return TYPE_ITEM_PRODUCT;
        } else {
            return TYPE_ITEM_ATTITUDE;
        }
    }

    private void configureVHSecondaryHeaderHolder(VHHeader holder, int position) {
        if (position == -1) {
            return;
        }
        // The header's kind decides its title through getStringForType.
        StatisticsPopulationType type = itemTypes.get(position);

        holder.headerTitle.setText(getStringForType(type));
        // The tip is shown only for the surplus header. The explicit GONE resets recycled header
        // views that last showed it.
        if (type == StatisticsPopulationType.HEADER_FOOD_SURPLUS) {
            holder.headerTip.setVisibility(View.VISIBLE);
        } else {
            holder.headerTip.setVisibility(View.GONE);
        }
    }

    private void configureVHAttitudeItemHolder(VHAttitudeItem holder, int position) {
        if (position == -1 || position >= itemTypes.size()) {
            return;
        }
        StatisticsPopulationType type = itemTypes.get(position);

        // A kind with no icon, such as a header that lands here, returns early and leaves the
        // holder's previous images in place.
        if (getIconForType(type) == 0) {
            return;
        }
        holder.iconPopulationType.setImageResource(getIconForType(type));

        // Opinion codes 0, 1 and 2 map to the positive, normal and negative icons. Any other value
        // leaves the previously bound attitude image unchanged.
        int attitude = getAttitudeForType(type);
        if (attitude == 0) {
            holder.iconPopulationAttitude.setImageResource(R.drawable.ic_statistics_population_positive);
        } else if (attitude == 1) {
            holder.iconPopulationAttitude.setImageResource(R.drawable.ic_statistics_population_normal);
        } else if (attitude == 2) {
            holder.iconPopulationAttitude.setImageResource(R.drawable.ic_statistics_population_negative);
        }
    }

    private void configureVHGrowthItemHolder(VHGrowthItem holder) {
        // Growth and its border are read live from the PopulationController singleton, not from
        // the statisticsPopulation model passed in.
        BigDecimal amount = PopulationController.getInstance().getDailyPopulationGrowth();
        BigDecimal hundretPercent = PopulationController.getInstance().getBorderPopulationGrowth();
        // Maps growth in [-border, border] onto progress 0..100, with zero growth at 50
        int progress;
        // Growth at or beyond the border clamps to 0 or 100. If the border is zero or negative,
        // every amount falls into one of these two branches, so the division below is never
        // reached.
        if (amount.compareTo(hundretPercent.negate()) <= 0) {
            progress = 0;
        } else if (amount.compareTo(hundretPercent) >= 0) {
            progress = 100;
        } else {
            // Rounds HALF_UP to a whole number before adding 50. With border 200: amount 100 gives
            // 25, then 75; amount -100 gives -25, then 25; amount 1 gives 0.25, rounded to 0, then
            // 50.
            BigDecimal result = amount
                    .multiply(new BigDecimal(50))
                    .divide(hundretPercent, 0, RoundingMode.HALF_UP);
            if (amount.compareTo(BigDecimal.ZERO) > 0) {
                result = result.add(new BigDecimal(50));
                progress = result.toBigInteger().intValue();
            } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
                progress = 50;
            } else {
                result = result.add(new BigDecimal(50));
                progress = result.toBigInteger().intValue();
            }
        }
        holder.populationGrowth.setProgress(progress);
        // Returning true consumes every touch, so the slider only displays growth and cannot be
        // dragged.
        holder.populationGrowth.setOnTouchListener((view, motionEvent)
                -> true);

        // RoundingMode.DOWN truncates toward zero, so 12.9 shows as 12 and -12.9 as -12.
        holder.populationGrowthValue.setText(String.valueOf(amount.setScale(0, RoundingMode.DOWN)));
    }

    private void configureVHProductItemHolder(VHProductItem holder, int position) {
        if (position == -1) {
            return;
        }
        StatisticsPopulationType type = itemTypes.get(position);

        // The amount is null when the resource key is missing from its map. The early return then
        // leaves the views from the holder's previous bind.
        BigDecimal amountForType = getAmountForType(type);
        int iconForType = getIconForType(type);
        if (amountForType == null || iconForType == 0) {
            return;
        }

        holder.icon.setImageResource(iconForType);
        NumberHelp.set(holder.itemAmount, amountForType);
        // The lambda captures the bound position and copies it into the field before calling
        // prepareBundle, which reads only the field.
        holder.itemView.setOnClickListener(view -> {
            this.position = position;
            navigateToStatisticInfoDialog(prepareBundle());
        });
    }

    /**
     * SURPLUS_ kinds read getFoodAmount and DEFICIT_ kinds read getFoodDeficit, both keyed by the
     * matching DomesticBuildingType. Headers, growth and attitude kinds fall through to ZERO.
     */
    private BigDecimal getAmountForType(StatisticsPopulationType type) {
        switch (type) {
            case SURPLUS_WHEAT:
                return statisticsPopulation.getFoodAmount().get(DomesticBuildingType.WHEAT);
            case SURPLUS_MEAT:
                return statisticsPopulation.getFoodAmount().get(DomesticBuildingType.MEAT);
            case SURPLUS_FUR:
                return statisticsPopulation.getFoodAmount().get(DomesticBuildingType.FUR);
            case SURPLUS_BREAD:
                return statisticsPopulation.getFoodAmount().get(DomesticBuildingType.BREAD);
            case SURPLUS_CLOTHES:
                return statisticsPopulation.getFoodAmount().get(DomesticBuildingType.CLOTHES);
            case SURPLUS_COWS:
                return statisticsPopulation.getFoodAmount().get(DomesticBuildingType.COWS);
            case SURPLUS_FLOUR:
                return statisticsPopulation.getFoodAmount().get(DomesticBuildingType.FLOUR);
            case SURPLUS_HATS:
                return statisticsPopulation.getFoodAmount().get(DomesticBuildingType.HATS);
            case SURPLUS_HORSES:
                return statisticsPopulation.getFoodAmount().get(DomesticBuildingType.HORSES);
            case SURPLUS_INCENSE:
                return statisticsPopulation.getFoodAmount().get(DomesticBuildingType.INCENSE);
            case SURPLUS_SALT:
                return statisticsPopulation.getFoodAmount().get(DomesticBuildingType.SALT);
            case SURPLUS_SHEEP:
                return statisticsPopulation.getFoodAmount().get(DomesticBuildingType.SHEEP);
            case DEFICIT_WHEAT:
                return statisticsPopulation.getFoodDeficit().get(DomesticBuildingType.WHEAT);
            case DEFICIT_MEAT:
                return statisticsPopulation.getFoodDeficit().get(DomesticBuildingType.MEAT);
            case DEFICIT_FUR:
                return statisticsPopulation.getFoodDeficit().get(DomesticBuildingType.FUR);
            case DEFICIT_BREAD:
                return statisticsPopulation.getFoodDeficit().get(DomesticBuildingType.BREAD);
            case DEFICIT_CLOTHES:
                return statisticsPopulation.getFoodDeficit().get(DomesticBuildingType.CLOTHES);
            case DEFICIT_COWS:
                return statisticsPopulation.getFoodDeficit().get(DomesticBuildingType.COWS);
            case DEFICIT_FLOUR:
                return statisticsPopulation.getFoodDeficit().get(DomesticBuildingType.FLOUR);
            case DEFICIT_HATS:
                return statisticsPopulation.getFoodDeficit().get(DomesticBuildingType.HATS);
            case DEFICIT_HORSES:
                return statisticsPopulation.getFoodDeficit().get(DomesticBuildingType.HORSES);
            case DEFICIT_INCENSE:
                return statisticsPopulation.getFoodDeficit().get(DomesticBuildingType.INCENSE);
            case DEFICIT_SALT:
                return statisticsPopulation.getFoodDeficit().get(DomesticBuildingType.SALT);
            case DEFICIT_SHEEP:
                return statisticsPopulation.getFoodDeficit().get(DomesticBuildingType.SHEEP);
        }
        return BigDecimal.ZERO;
    }

    /**
     * Looks up the tribute opinion code for the matching PopulationSegmentType. Kinds other than
     * the six attitude rows return 0, which the attitude binder would show as positive.
     */
    private int getAttitudeForType(StatisticsPopulationType type) {
        switch (type) {
            case ATTITUDE_WARRIORS:
                return statisticsPopulation.getTributeOpinion().get(PopulationSegmentType.WARRIORS);
            case ATTITUDE_ARTISANS:
                return statisticsPopulation.getTributeOpinion().get(PopulationSegmentType.ARTISANS);
            case ATTITUDE_MERCHANTS:
                return statisticsPopulation.getTributeOpinion().get(PopulationSegmentType.MERCHANTS);
            case ATTITUDE_PEASANTS:
                return statisticsPopulation.getTributeOpinion().get(PopulationSegmentType.PEASANTS);
            case ATTITUDE_SPIES:
                return statisticsPopulation.getTributeOpinion().get(PopulationSegmentType.SPIES);
            case ATTITUDE_SABOTEURS:
                return statisticsPopulation.getTributeOpinion().get(PopulationSegmentType.SABOTEURS);
        }
        return 0;
    }

    /**
     * Surplus and deficit rows of the same resource share one drawable. A result of 0 marks a kind
     * with no icon, and callers use it to skip binding or to return a null bundle.
     */
    private int getIconForType(StatisticsPopulationType type) {
        switch (type) {
            case SURPLUS_WHEAT:
            case DEFICIT_WHEAT:
                return R.drawable.ic_resources_wheat;

            case SURPLUS_MEAT:
            case DEFICIT_MEAT:
                return R.drawable.ic_resources_meat;

            case SURPLUS_FUR:
            case DEFICIT_FUR:
                return R.drawable.ic_resources_fur;

            case SURPLUS_BREAD:
            case DEFICIT_BREAD:
                return R.drawable.ic_resources_bread;

            case SURPLUS_CLOTHES:
            case DEFICIT_CLOTHES:
                return R.drawable.ic_resources_cloth;

            case SURPLUS_COWS:
            case DEFICIT_COWS:
                return R.drawable.ic_resources_cow;

            case SURPLUS_FLOUR:
            case DEFICIT_FLOUR:
                return R.drawable.ic_resources_flour;

            case SURPLUS_HATS:
            case DEFICIT_HATS:
                return R.drawable.ic_resources_hat;

            case SURPLUS_HORSES:
            case DEFICIT_HORSES:
                return R.drawable.ic_resources_horse;

            case SURPLUS_INCENSE:
            case DEFICIT_INCENSE:
                return R.drawable.ic_resources_incense;

            case SURPLUS_SALT:
            case DEFICIT_SALT:
                return R.drawable.ic_resources_salt;

            case SURPLUS_SHEEP:
            case DEFICIT_SHEEP:
                return R.drawable.ic_resources_sheep;

            case ATTITUDE_WARRIORS:
                return R.drawable.ic_statistics_population_military;

            case ATTITUDE_ARTISANS:
                return R.drawable.ic_statistics_population_artisans;

            case ATTITUDE_MERCHANTS:
                return R.drawable.ic_statistics_population_merchants;

            case ATTITUDE_PEASANTS:
                return R.drawable.ic_statistics_population_peasants;

            case ATTITUDE_SPIES:
                return R.drawable.ic_statistics_population_spy;

            case ATTITUDE_SABOTEURS:
                return R.drawable.ic_statistics_population_saboteurs;
        }
        return 0;
    }

    /**
     * The default branch supplies the growth title, both for HEADER_GROWTH_MINUS and for any kind
     * not listed.
     */
    private int getStringForType(StatisticsPopulationType type) {
        switch (type) {
            case HEADER_FOOD_SURPLUS:
                return R.string.statistics_population_title_food_surplus;

            case HEADER_DEFICIT:
                return R.string.statistics_population_title_food_deficit;

            case HEADER_TRIBUTE_ATTITUDE:
                return R.string.statistics_population_title_tribute_attitude;

            default:
                return R.string.statistics_population_title_growth_minus;
        }
    }

    /**
     * Holds the population group icon and the attitude icon for one attitude row.
     */
    private class VHAttitudeItem extends RecyclerView.ViewHolder {
        ImageView iconPopulationType;
        ImageView iconPopulationAttitude;

        public VHAttitudeItem(@NonNull View itemView) {
            super(itemView);
            iconPopulationType = itemView.findViewById(R.id.iconPopulationType);
            iconPopulationAttitude = itemView.findViewById(R.id.iconPopulationAttitude);
        }
    }

    /**
     * Holds the resource icon and its amount text for one surplus or deficit row.
     */
    private class VHProductItem extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView itemAmount;

        public VHProductItem(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            itemAmount = itemView.findViewById(R.id.itemAmount);
        }
    }

    /**
     * Holds the display-only growth slider and the truncated growth number.
     */
    private class VHGrowthItem extends RecyclerView.ViewHolder {
        OpenSansTextView populationGrowthValue;
        SeekBar populationGrowth;

        public VHGrowthItem(@NonNull View itemView) {
            super(itemView);
            populationGrowth = itemView.findViewById(R.id.populationGrowth);
            populationGrowthValue = itemView.findViewById(R.id.populationGrowthValue);
        }
    }

    /**
     * Holds a section title and the tip view, which is shown only under the surplus header.
     */
    private class VHHeader extends RecyclerView.ViewHolder {
        OpenSansTextView headerTitle;
        OpenSansTextView headerTip;

        public VHHeader(@NonNull View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.headerTitle);
            headerTip = itemView.findViewById(R.id.headerTip);
        }
    }

    /**
     * Forwards the bundle to GameEngineController as a STATISTIC_INFO event. The bundle can be
     * null when prepareBundle rejects the position.
     */
    public void navigateToStatisticInfoDialog(Bundle message) {
        GameEngineController.onEvent(EventType.STATISTIC_INFO, message);
    }

    public Bundle prepareBundle() {
        // Position 0 is the growth header, so anything below 1 yields null. Header and slider
        // kinds yield null through their zero icon.
        if (position < 1) {
            return null;
        }
        StatisticsPopulationType type = itemTypes.get(position);
        int iconForType = getIconForType(type);
        if (iconForType == 0) {
            return null;
        }
        BigDecimal amount = getAmountForType(type);
        // The icon's resource entry name goes into an img tag, appended after the bold amount
        // label and the formatted amount in the dialog text.
        String image = "[img src=" + GameEngineController.getContext().getResources().getResourceEntryName(iconForType) + "/]";
        String text = "<b>" + GameEngineController.getString(R.string.dialog_construction_amount) + "</b>: " + NumberHelp.get(amount) + image;
        return new BundleUtil()
                .mes(text)
                .get();
    }

    /**
     * Replaces the counts and the model, then rebuilds the shared row list. The counts must match
     * the new model's maps for getItemViewType to stay aligned.
     */
    public void updatePopulationData(int foodAmount,
                                     int defficitAmount,
                                     StatisticsPopulation statisticsPopulation) {
        this.foodAmountItems = foodAmount;
        this.foodDeficitItems = defficitAmount;
        this.statisticsPopulation = statisticsPopulation;
        configureItemTypes();
    }

}
