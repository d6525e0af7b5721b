/*
 * Collects resource costs, each a resource type name held as a string plus a per-unit amount, and
 * shows them in a grid. It also applies the same list to the player's stock: every amount is
 * multiplied by the adapter's count before it is added to, deducted from, or checked against
 * PlayerCountry. Callers fill the list through the addResource overloads and then call
 * setRecyclerView, which picks a span count and may insert empty padding cells that the isEmpty
 * checks leave out of totals and checks. Other methods price the list in gems, build a second
 * adapter holding only the shortfalls, or colour each amount by whether the player can pay it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.CostBuild;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ResourceCostAdapter extends RecyclerView.Adapter<ResourceCostAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Set only when five entries get padded to a 12-span grid, so that setRecyclerView installs
     * SpanSizeFive.
     */
    private boolean spanSizeAdapter;
    private Context mContext;
    /**
     * Entries keep their insertion order and are not merged, so adding the same type twice gives
     * two separate entries.
     */
    private ArrayList<ResourceCost> resourceCosts;
    /**
     * When true, amounts are drawn in dark green with a "+" sign, for gains rather than costs.
     */
    private boolean isGreenText;

    private BigDecimal count = BigDecimal.ZERO;//количество производства
    /**
     * Static, so the cached size is shared by every instance once getTextSize has computed it.
     */
    private static float textSize;

    //////////////////
    // SETTERS
    /////////////////

    public ResourceCostAdapter(int count) {
        // Takes its context from GameEngineController instead of a caller-supplied one.
        setInitAdapter(GameEngineController.getContext(), count);
    }

    public ResourceCostAdapter(Context context, int count) {
        setInitAdapter(context, count);
    }

    public ResourceCostAdapter(Context context, BigDecimal count) {
        setInitAdapter(context, count);
    }

    public ResourceCostAdapter(Context context) {
        setInitAdapter(context, 0);
    }

    /**
     * Replaces the list, so calling it again after resources were added discards them.
     */
    public void setInitAdapter(Context context, int count) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        resourceCosts = new ArrayList<>();
        this.count = new BigDecimal(count);
    }

    public void setInitAdapter(Context context, BigDecimal count) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        resourceCosts = new ArrayList<>();
        this.count = count;
    }

    public void setGreenText(boolean greenText) {
        isGreenText = greenText;
    }

    /////////////
    // PUBLIC
    /////////////

    public static float getTextSize() {
        // Zero means the size has not been computed yet. For example, a drawable with a minimum
        // height of 50 px gives a text size of 30 px, which setTextSize applies in pixel units.
        if (textSize == 0) {
            textSize = GameEngineController.getDrawable(R.drawable.ic_resources_black_wall).getMinimumHeight() * 0.6f;
        }
        return textSize;
    }

    public static void setTextSize(OpenSansTextView text) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
    }

    /**
     * Each real entry is credited as amount × count rounded HALF_UP, keeping two decimals for GOLD
     * and whole units for everything else. For example, 1.5 × 3 = 4.5 is credited as 5 for a plain
     * resource and as 4.50 for GOLD.
     */
    public void addAllResource() {
        for (ResourceCost resource : resourceCosts) {
            if (!resource.isEmpty) {
                int accuracy = 0;
                if (resource.type.equals("GOLD")) {
                    accuracy = 2;
                }
                PlayerCountry.getInstance().addResourcesByType(resource.type, resource.amount.multiply(count).setScale(accuracy, RoundingMode.HALF_UP));
            }
        }
    }

    /**
     * Adds one entry per map entry; entries whose value is zero or negative are dropped by the
     * addResource overload that receives them.
     */
    public void addResource(CostBuild cost) {
        for (Map.Entry<Enum, BigDecimal> currentCost : cost.getCostBuild().entrySet()) {
            addResource(currentCost.getKey(), currentCost.getValue());
        }
    }

    /**
     * new BigDecimal(count) takes the double's exact binary value, so a count such as 0.1 produces
     * a long decimal expansion in the stored amount.
     */
    public void addResource(CostBuild cost, double count) {
        for (Map.Entry<Enum, BigDecimal> currentCost : cost.getCostBuild().entrySet()) {
            addResource(currentCost.getKey(), currentCost.getValue().multiply(new BigDecimal(count)));
        }
    }

    public void addResource(Enum type, double amount) {
        addResource(type, new BigDecimal(amount));
    }

    public void addResource(Enum type, int amount) {
        addResource(type, new BigDecimal(amount));
    }

    /**
     * Only positive amounts are stored; zero or negative ones are silently dropped, so the list
     * can be shorter than the cost map it came from. The type is kept as String.valueOf(type),
     * which is the form that later comparisons against names such as "GOLD" rely on.
     */
    public void addResource(Enum type, BigDecimal amount) {
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            ResourceCost resourceCost = new ResourceCost();
            resourceCost.type = String.valueOf(type);
            resourceCost.amount = amount;
            resourceCosts.add(resourceCost);
        }
    }

    /**
     * Follows the same positive-only rule, for callers that already hold the type as a string.
     */
    public void addResource(String type, BigDecimal amount) {
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            ResourceCost resourceCost = new ResourceCost();
            resourceCost.type = type;
            resourceCost.amount = amount;
            resourceCosts.add(resourceCost);
        }
    }

    public void addResourceCancel(CostBuild cost) {
        for (Map.Entry<Enum, BigDecimal> currentCost : cost.getCostBuild().entrySet()) {
            // Each cost is truncated to a long before scaling, so a cost of 10.9 counts as 10.
            addResourceCancel(currentCost.getKey(), currentCost.getValue().longValue());
        }
    }

    public void addResourceCancel(Enum type, long amount) {
        // For example, 10 becomes 7.0 and 15 becomes 10.5; fractions stay until the list is paid
        // out with rounding, and an amount of 0 gives a refund of 0, which is dropped.
        addResource(type, new BigDecimal(amount).multiply(BigDecimal.valueOf(0.7d)));//0.7 - коэф.возврата ресурсов
    }

    /**
     * Mirrors addAllResource, deducting each entry with the same rounding: two decimals for GOLD,
     * whole units otherwise.
     */
    public void decAllResource() {
        for (ResourceCost resource : resourceCosts) {
            if (!resource.isEmpty) {
                int accuracy = 0;
                if (resource.type.equals("GOLD")) {
                    accuracy = 2;
                }
                PlayerCountry.getInstance().decResourcesByType(resource.type, resource.amount.multiply(count).setScale(accuracy, RoundingMode.HALF_UP));
            }
        }
    }

    public BigDecimal getCostGems() {
        return getCostGems(BigDecimal.ZERO);
    }

    /**
     * Sums the entries times count, valuing GOLD at face value, GOLD_PER_DAY at ×250, WARRIORS at
     * ×3 and any other type at its buy price from TradeRatesFactory.
     */
    public BigDecimal getCostGems(BigDecimal popTime) {
        TradeRatesFactory tradeRatesFactory = new TradeRatesFactory();
        BigDecimal costGems = BigDecimal.ZERO;
        for (ResourceCost resource : resourceCosts) {
            if (!resource.isEmpty) {
                switch (resource.type) {
                    case "GOLD":
                        costGems = costGems.add(resource.amount.multiply(count));
                        break;

                    case "GOLD_PER_DAY":
                        costGems = costGems.add(resource.amount.multiply(count).multiply(new BigDecimal(250)));
                        break;

                    case "WARRIORS":
                        costGems = costGems.add(resource.amount.multiply(count).multiply(new BigDecimal(3)));
                        break;

                    default:
                        costGems = costGems.add(tradeRatesFactory.getBuyPriceForType(resource.type).multiply(count).multiply(resource.amount));
                        break;
                }
            }
        }
        // The sum is scaled by 0.002, half of popTime is added, and the result is truncated to
        // three decimals. For example, 1000 gold with popTime 2 gives 2 + 1 = 3.000.
        costGems = costGems.multiply(new BigDecimal(0.002));
        costGems = costGems.add(popTime.multiply(new BigDecimal(0.5)));
        costGems = costGems.setScale(3, RoundingMode.DOWN);

        // A total of exactly zero costs nothing, anything above one rounds up to whole gems (2.4
        // becomes 3), and anything in between costs one gem (300 gold gives 0.6, so 1 gem).
        if (costGems.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        } else if (costGems.compareTo(BigDecimal.ONE) > 0) {
            costGems = costGems.setScale(0, RoundingMode.UP);
        } else {
            costGems = BigDecimal.ONE;
        }
        return costGems;
    }

    public BigDecimal getCount() {
        return count;
    }

    /**
     * Returns only the first GOLD entry times count; any later GOLD entries are ignored, and the
     * result is zero when there is none.
     */
    public BigDecimal getGoldPrice() {
        for (ResourceCost currentResource : resourceCosts) {
            if (!currentResource.isEmpty && currentResource.type.equals("GOLD")) {
                return currentResource.amount.multiply(count);
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * Picks the grid's span count and pads the list itself with empty cells. With 1, 3 or 4
     * entries all of them fit in a single row. With 2 entries, padding at both ends gives [empty,
     * A, B, empty] across 4 spans. With 5 entries, padding at indexes 3 and 6 gives 7 cells over
     * 12 spans, laid out by SpanSizeFive. With 6 entries there are two rows of 3, and any other
     * size uses 4 spans. Because the padding changes the list, the padded size decides the branch
     * on any later call.
     */
    public int getGridSpawnCount() {
        if (getItemCount() == 1 || getItemCount() == 3 || getItemCount() == 4) {
            return getItemCount();
        } else if (getItemCount() == 2) {
            resourceCosts.add(0, new ResourceCost(true));
            resourceCosts.add(3, new ResourceCost(true));
            return getItemCount();
        } else if (getItemCount() == 5) {
            resourceCosts.add(3, new ResourceCost(true));
            resourceCosts.add(6, new ResourceCost(true));
            this.spanSizeAdapter = true;
            return 12;
        } else if (getItemCount() == 6) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Builds a count-1 adapter listing only the resources the player cannot cover, each as the
     * needed amount × count minus what the player has. For GOLD_PER_DAY, what the player has is
     * the budget growth; for other types it is the stock truncated to whole units. For example,
     * needing 120 wood while holding 45.7 adds a shortfall of 75.
     */
    public ResourceCostAdapter getHalfAdapter() {
        ResourceCostAdapter adapter = new ResourceCostAdapter(1);
        final PlayerCountry player = PlayerCountry.getInstance();

        for (ResourceCost resource : resourceCosts) {
            if (!resource.isEmpty) {
                if (!PlayerCountry.getInstance().getHaveResourcesByType(resource.type, resource.amount.multiply(count))) {
                    if (resource.type.equals("GOLD_PER_DAY")) {
                        final BigDecimal benefit = new BigDecimal(player.getMainResources().getBudgetGrowth().doubleValue());
                        adapter.addResource(resource.type, resource.amount.multiply(count).subtract(benefit));
                    } else {
                        final BigDecimal playerHas = player.getResourcesByType(resource.type).setScale(0, RoundingMode.DOWN);
                        adapter.addResource(resource.type, resource.amount.multiply(count).subtract(playerHas));
                    }

                }
            }
        }
        return adapter;
    }

    @Override
    public int getItemCount() {
        return resourceCosts.size();
    }

    public ArrayList<ResourceCost> getNoSortResourceCosts() {
        return resourceCosts;
    }

    public ArrayList<ResourceCost> getResourceCosts() {
        return resourceCosts;
    }


    /**
     * Ranks entries into ten fixed slots, from shield to horses, and drops any type outside that
     * ranking. When two entries share a type, the later one takes its slot.
     */
    public ArrayList<ResourceCost> getSortResourceCosts(final ArrayList<ResourceCost> sourceResourceCosts) {
        final ArrayList<ResourceCost> destinationResourceCosts = new ArrayList<>();

        // This local array shadows the field, which is why the list is stored through
        // this.resourceCosts below.
        final ResourceCost[] resourceCosts = new ResourceCost[10];

        for (int i = 0; i < sourceResourceCosts.size(); i++) {
            if (sourceResourceCosts.get(i).type.equals(MilitaryBuildingType.SHIELD.toString())) {
                resourceCosts[0] = sourceResourceCosts.get(i);
            } else if (sourceResourceCosts.get(i).type.equals(MilitaryBuildingType.HELMET.toString())) {
                resourceCosts[1] = sourceResourceCosts.get(i);
            } else if (sourceResourceCosts.get(i).type.equals(MilitaryBuildingType.SHIP.toString())) {
                resourceCosts[2] = sourceResourceCosts.get(i);
            } else if (sourceResourceCosts.get(i).type.equals(MilitaryBuildingType.BOW.toString())) {
                resourceCosts[3] = sourceResourceCosts.get(i);
            } else if (sourceResourceCosts.get(i).type.equals(MilitaryBuildingType.SPEAR.toString())) {
                resourceCosts[4] = sourceResourceCosts.get(i);
            } else if (sourceResourceCosts.get(i).type.equals(MilitaryBuildingType.SWORD.toString())) {
                resourceCosts[5] = sourceResourceCosts.get(i);
            } else if (sourceResourceCosts.get(i).type.equals(FossilBuildingType.SAWMILL.toString())) {
                resourceCosts[6] = sourceResourceCosts.get(i);
            } else if (sourceResourceCosts.get(i).type.equals(FossilBuildingType.QUARRY.toString())) {
                resourceCosts[7] = sourceResourceCosts.get(i);
            } else if (sourceResourceCosts.get(i).type.equals(PopulationSegmentType.WARRIORS.toString())) {
                resourceCosts[8] = sourceResourceCosts.get(i);
            } else if (sourceResourceCosts.get(i).type.equals(DomesticBuildingType.HORSES.toString())) {
                resourceCosts[9] = sourceResourceCosts.get(i);
            }
        }

        for (ResourceCost resourceCost : resourceCosts) {
            if (resourceCost != null) {
                destinationResourceCosts.add(resourceCost);
            }
        }

        // The field is replaced only when at least two ranked entries remain; the method returns
        // the input list, not the sorted one.
        if (destinationResourceCosts.size() >= 2) {
            this.resourceCosts = destinationResourceCosts;
        }


        return sourceResourceCosts;
    }

    /**
     * Puts an inline image tag for the gem icon in front of the formatted gem price.
     */
    public String getTextCostGems(BigDecimal popTime) {
        return String.format("[img src=ic_resources_gems/] %s", NumberHelp.get(getCostGems(popTime)));
    }

    /**
     * numberView is a visibility constant such as View.VISIBLE or View.INVISIBLE; INVISIBLE keeps
     * the cell's space, so padding cells still hold their place in the grid.
     */
    public void hideOrShowIcon(View view, int numberView) {
        view.findViewById(R.id.resourceRing).setVisibility(numberView);
        view.findViewById(R.id.blackWall).setVisibility(numberView);
        view.findViewById(R.id.resourceBlackHat).setVisibility(numberView);
        view.findViewById(R.id.whiteWall).setVisibility(numberView);
        view.findViewById(R.id.resourceName).setVisibility(numberView);
        view.findViewById(R.id.resourceCount).setVisibility(numberView);
        view.findViewById(R.id.resourceIcon).setVisibility(numberView);
        view.findViewById(R.id.currentCountText).setVisibility(numberView);
    }

    /**
     * Returns false at the first real entry the player cannot cover at amount × count; an empty
     * list or one holding only padding returns true.
     */
    public boolean isHaveAllResource() {
        for (ResourceCost resource : resourceCosts) {
            if (!resource.isEmpty) {
                if (!PlayerCountry.getInstance().getHaveResourcesByType(resource.type, resource.amount.multiply(count))) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isSpanSizeAdapter() {
        return spanSizeAdapter;
    }

    /**
     * Finds how many whole times the player could pay the list: each entry's stock is divided by
     * its per-unit amount and floored, and the smallest quotient wins. Count is not applied here.
     * For example, 50 wood at 20 gives 2 and 30 stone at 10 gives 3, so the result is 2. Amounts
     * added through addResource are positive, so the division never sees zero.
     */
    public BigDecimal maxAmountCount() {
        ArrayList<BigDecimal> result = new ArrayList<>();
        for (ResourceCost resource : resourceCosts) {
            if (!resource.isEmpty) {
                BigDecimal key = PlayerCountry.getInstance().getResourcesByType(resource.type).divide(resource.amount, 0, RoundingMode.FLOOR);
                result.add(key);
            }
        }
        if (result.size() == 0) {
            return BigDecimal.ZERO;
        }
        Collections.sort(result);
        return result.get(0);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ResourceCost current = resourceCosts.get(position);
        // A padding cell hides all its views but still responds to a tap by closing the soft
        // keyboard.
        if (current.isEmpty) {
            hideOrShowIcon(holder.itemView, View.INVISIBLE);
            holder.itemView.setOnClickListener(v -> {
                InputMethodManager imm = (InputMethodManager) GameEngineController.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(holder.itemView.getWindowToken(), 0);
                }
            });
        } else {
            // START SET VIEW OBJECTS
            setTextSize(holder.resourceCount);
            setTextSize(holder.resourceName);
            hideOrShowIcon(holder.itemView, View.VISIBLE);
            // Clears any listener left from a previous bind before a new one is set below.
            holder.resourceCostBlock.setOnClickListener(null);

            holder.resourceName.setText(StringsFactory.getProduction(current.type));
            holder.resourceIcon.setImageResource(IconFactory.getResourceTrade(current.type));
            // The stock line shows the daily budget growth for GOLD_PER_DAY and the stored amount
            // for any other type, both truncated to whole units.
            holder.resourceCount.setText(NumberHelp.get(IndustryType.getOther(current.type) == OtherResourceType.GOLD_PER_DAY
                    ? new BigDecimal(PlayerCountry.getInstance().getMainResources().getBudgetGrowth().doubleValue()).setScale(0, RoundingMode.DOWN)
                    : PlayerCountry.getInstance().getResourcesByType(current.type).setScale(0, RoundingMode.DOWN)));

            // The sign is "-" for a cost, "+" in green mode, and blank when the scaled amount is
            // exactly zero.
            String text = "-";

            HighlightController.getInstance().setImageViewListener(holder.resourceBlock, current.type);
            holder.resourceCostBlock.setOnClickListener(v -> {
                InputMethodManager imm = (InputMethodManager) GameEngineController.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(holder.itemView.getApplicationWindowToken(), 0);
                }
            });

            // Green mode always uses dark green; otherwise the amount turns grey if the player can
            // pay amount × count and red if not.
            if (isGreenText) {
                holder.currentCountText.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGreen));
                text = "+";
            } else {
                if (PlayerCountry.getInstance().getHaveResourcesByType(current.type, current.amount.multiply(count)))
                    holder.currentCountText.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey));
                else
                    holder.currentCountText.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed));
            }

            // Because of max(BigDecimal.ONE), a scaled amount between 0 and 1 is shown as 1, and a
            // zero amount is shown as 1 with no sign.
            if (current.amount.multiply(count).compareTo(BigDecimal.ZERO) == 0) {
                text = "";
            }
            // In right-to-left layouts the sign goes after the number instead of before it.
            if (GameEngineController.isRtl()) {
                holder.currentCountText.setText(NumberHelp.get(current.amount.multiply(count).max(BigDecimal.ONE), 0, RoundingMode.HALF_UP).concat(text));
            } else {
                holder.currentCountText.setText(text.concat(NumberHelp.get(current.amount.multiply(count).max(BigDecimal.ONE), 0, RoundingMode.HALF_UP)));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_resource_cost, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Removes padding cells as well, but leaves spanSizeAdapter as it was.
     */
    public void removeAllResources() {
        resourceCosts.clear();
    }

    /**
     * Adds only the first GOLD_PER_DAY entry to the budget bonus, with amount × count truncated to
     * a long.
     */
    public void setBonusGoldPerDay() {
        for (ResourceCost currentResource : resourceCosts) {
            if (!currentResource.isEmpty && currentResource.type.equals("GOLD_PER_DAY")) {
                PlayerCountry.getInstance().getMainResources().addBudgetBonus(currentResource.amount.multiply(count).longValue());
                break;
            }
        }
    }

    /**
     * Changes the multiplier for later calculations; rows already bound keep their old text until
     * they are bound again.
     */
    public void setCount(BigDecimal count) {
        this.count = count;
    }

    /**
     * The adapter is attached first, and the layout manager is set last, after getGridSpawnCount
     * has padded the list, so the grid is laid out from the padded entries.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        GridLayoutManager manager = new GridLayoutManager(mContext, getGridSpawnCount());
        if (isSpanSizeAdapter()) {
            manager.setSpanSizeLookup(new SpanSizeFive());
        }
        recyclerView.setLayoutManager(manager);
    }

    /**
     * One cost entry. A padding cell has isEmpty set, with its type and amount left null.
     */
    public class ResourceCost {

        public BigDecimal amount;
        public String type;
        boolean isEmpty;

        public ResourceCost() {
        }

        public ResourceCost(boolean isEmpty) {
            this.isEmpty = isEmpty;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView resourceIcon;
        OpenSansTextView currentCountText;
        OpenSansTextView resourceCount;
        OpenSansTextView resourceName;
        RelativeLayout resourceCostBlock;
        View resourceBlock;

        public ViewHolder(View itemView) {
            super(itemView);
            resourceIcon = itemView.findViewById(R.id.resourceIcon);
            currentCountText = itemView.findViewById(R.id.currentCountText);
            resourceCount = itemView.findViewById(R.id.resourceCount);
            resourceName = itemView.findViewById(R.id.resourceName);
            resourceCostBlock = itemView.findViewById(R.id.resourceCostBlock);
            resourceBlock = itemView.findViewById(R.id.resourceBlock);
        }
    }

    /**
     * Used for five entries in a 12-span grid: the first three cells take 4 spans each, giving a
     * row of three. The remaining four cells take 3 spans each, giving a row of two entries
     * between two padding cells.
     */
    public static class SpanSizeFive extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            if (position < 3) {
                return 4;
            }
            return 3;
        }
    }

}
