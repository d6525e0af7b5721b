/*
 * Builds lists of TrophyItem entries (an enum key with an amount) and shows them in a
 * RecyclerView. One header row sits at position 0 and one row follows for each item. The static
 * builders fill a list from annexation maps, a Caravan, or an annexed country looked up through
 * AnnexationController. They keep only entries with a positive count, or an amount of at least
 * one. The adapter then binds each row with an icon, a title and a formatted count. The isBuild
 * and isFree flags choose between building and resource icons and pick the header text.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TrophyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items are shown one position after their index, because position 0 is the header. So row p
     * shows resources.get(p - 1).
     */
    private ArrayList<TrophyItem> resources;
    private LayoutInflater mInflater;
    /**
     * When true, fossil and domestic keys show building icons and titles instead of resource ones.
     * The header shows the factory title unless isFree is also set.
     */
    public boolean isBuild;
    /**
     * Takes precedence over isBuild for the header text only. It does not change how item rows are
     * drawn.
     */
    public boolean isFree;

    /**
     * This constructor leaves both flags false, so rows use resource icons and the header uses the
     * resources title.
     */
    public TrophyAdapter(Context context, ArrayList<TrophyAdapter.TrophyItem> resources) {
        this.mInflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    public TrophyAdapter(Context context, ArrayList<TrophyItem> resources, boolean isBuild, boolean isFree) {
        this.mInflater = LayoutInflater.from(context);
        this.resources = resources;
        this.isBuild = isBuild;
        this.isFree = isFree;
    }

    /**
     * Adds fossil buildings, then domestic buildings, then gold, then population. Within each map
     * the order follows HashMap iteration, which has no defined order. Gold is added only when
     * above zero, but population is always added. For example, gold 0.0 and resourceLevel 0 give
     * no gold row and a population row of 0. A null map value would throw NullPointerException
     * when unboxed for the > 0 test.
     */
    public static ArrayList<TrophyAdapter.TrophyItem> getAnnex(HashMap<FossilBuildingType, Integer> buildings, HashMap<DomesticBuildingType, Integer> buildings2, double gold, int resourceLevel) {
        ArrayList<TrophyAdapter.TrophyItem> localItems;

        localItems = new ArrayList<>();

        for (Map.Entry<FossilBuildingType, Integer> entry : buildings.entrySet()) {
            if (entry.getValue() > 0) {
                // new BigDecimal(Integer) unboxes the count, so the shown value is the exact whole
                // number.
                localItems.add(new TrophyAdapter.TrophyItem(entry.getKey(), new BigDecimal(entry.getValue())));
            }
        }

        for (Map.Entry<DomesticBuildingType, Integer> entry : buildings2.entrySet()) {
            if (entry.getValue() > 0) {
                localItems.add(new TrophyAdapter.TrophyItem(entry.getKey(), new BigDecimal(entry.getValue())));
            }
        }

        if (gold > 0) {
            // new BigDecimal(double) keeps the exact binary value of gold. Rows round it half up
            // to a whole number when shown.
            localItems.add(new TrophyAdapter.TrophyItem(OtherResourceType.GOLD, new BigDecimal(gold)));
        }
        // Added without a check, so the population row appears even for zero or negative levels.
        localItems.add(new TrophyItem(OtherResourceType.POPULATION, new BigDecimal(resourceLevel)));
        return localItems;
    }

    /**
     * Delegates with isInternalTrade false, so the gold mine and power plant rows come only from
     * the caravan's fossil resources.
     */
    public static ArrayList<TrophyAdapter.TrophyItem> getCaravan(Caravan caravan) {
        return getCaravan(caravan, false);
    }

    /**
     * Walks every MilitaryBuildingType, then every FossilBuildingType, then every
     * DomesticBuildingType, in enum declaration order. It keeps types whose amount is at least
     * one, so 0.6 is dropped and exactly 1 is kept. A null caravan gives an empty list.
     */
    public static ArrayList<TrophyAdapter.TrophyItem> getCaravan(Caravan caravan, boolean isInternalTrade) {
        ArrayList<TrophyAdapter.TrophyItem> localItems = new ArrayList<>();

        if (caravan == null) {
            return localItems;
        }

        MilitaryBuildingType[] militaryResourceTypes = MilitaryBuildingType.values();
        for (MilitaryBuildingType type : militaryResourceTypes) {
            if (caravan.getMilitaryResources().getAmountByType(type).compareTo(BigDecimal.ONE) >= 0) {
                localItems.add(new TrophyAdapter.TrophyItem(type, caravan.getMilitaryResources().getAmountByType(type)));
            }
        }

        FossilBuildingType[] consumeResourceTypes = FossilBuildingType.values();
        for (FossilBuildingType type : consumeResourceTypes) {
            // For internal trade, the gold mine row shows the caravan's price instead of its
            // fossil amount. If the price is below 1, this branch and the power plant branch both
            // fail. The last branch then still adds the gold mine's fossil amount when that amount
            // is at least 1.
            if (type == FossilBuildingType.GOLD_MINE && isInternalTrade && caravan.getPriceForType() >= 1) {
                localItems.add(new TrophyAdapter.TrophyItem(type, BigDecimal.valueOf(caravan.getPriceForType())));
            } else if (type == FossilBuildingType.POWER_PLANT && isInternalTrade && new BigDecimal(caravan.getGems()).compareTo(BigDecimal.ONE) >= 0) {
                localItems.add(new TrophyAdapter.TrophyItem(type, new BigDecimal(caravan.getGems())));
            } else if (caravan.getFossilResources().getAmountByType(type).compareTo(BigDecimal.ONE) >= 0) {
                localItems.add(new TrophyAdapter.TrophyItem(type, caravan.getFossilResources().getAmountByType(type)));
            }
        }
        DomesticBuildingType[] resourceTypes = DomesticBuildingType.values();
        for (DomesticBuildingType type : resourceTypes) {
            if (caravan.getDomesticResources().getAmountByType(type).compareTo(BigDecimal.ONE) >= 0) {
                localItems.add(new TrophyItem(type, caravan.getDomesticResources().getAmountByType(type)));
            }
        }
        return localItems;
    }

    /**
     * An id with no annexed country gives an empty list. Otherwise positive fossil and domestic
     * building counts are added, as in getAnnex.
     */
    public static ArrayList<TrophyAdapter.TrophyItem> getCountry(int contryId) {
        AnnexedCountry annex = AnnexationController.getInstance().getAnnexedCountryById(contryId);
        ArrayList<TrophyAdapter.TrophyItem> localItems = new ArrayList<>();

        if (annex == null) {
            return localItems;
        }

        for (Map.Entry<FossilBuildingType, Integer> entry : annex.getFossilBuildings().entrySet()) {
            if (entry.getValue() > 0) {
                localItems.add(new TrophyAdapter.TrophyItem(entry.getKey(), new BigDecimal(entry.getValue())));
            }
        }

        for (Map.Entry<DomesticBuildingType, Integer> entry : annex.getDomesticBuildings().entrySet()) {
            if (entry.getValue() > 0) {
                localItems.add(new TrophyAdapter.TrophyItem(entry.getKey(), new BigDecimal(entry.getValue())));
            }
        }

        // Population is added only for countries annexed after the population update. Its amount
        // comes from the controller's removed-population figure rather than from the country
        // object.
        if (annex.isAnnexedAfterPopulationUpdate()) {
            BigDecimal populationAnnex = AnnexationController.getInstance().getRemovedPopulationAmount(annex.getCountryId());
            localItems.add(new TrophyAdapter.TrophyItem(OtherResourceType.POPULATION, populationAnnex));
        }
        return localItems;
    }

    @Override
    public int getItemCount() {
        // Adds one for the header, so an empty list still shows a single header row.
        return resources.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 is an item row. onCreateViewHolder inflates the matching
        // layout for each type.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {

            // Subtracting one skips the header. Positions 1 to size map to indices 0 to size - 1.
            TrophyAdapter.TrophyItem item = resources.get(position - 1);
            ViewHolder holder1 = (ViewHolder) holder;

            int drawableId;
            // Only fossil and domestic keys use building art. Gold, population and military keys
            // fall through to the resource branch even when isBuild is set.
            if (isBuild && item.key instanceof FossilBuildingType) {
                holder1.icon.setImageResource(IconFactory.getBuild((FossilBuildingType) item.key));
                holder1.resourceTitle.setText(StringsFactory.getProductionBuild(item.key.toString()));
            } else if (isBuild && item.key instanceof DomesticBuildingType) {
                holder1.icon.setImageResource(IconFactory.getBuild((DomesticBuildingType) item.key));
                holder1.resourceTitle.setText(StringsFactory.getProductionBuild(item.key.toString()));
            } else {
                // The resource icon is looked up from the key's string form. Whichever key maps to
                // the gems drawable gets the gems title instead of a production string.
                drawableId = IconFactory.getResourceTrade(String.valueOf(item.key));
                if (drawableId == R.drawable.ic_resources_gems_with_padding) {
                    holder1.resourceTitle.setText(R.string.gems);
                } else {
                    holder1.resourceTitle.setText(StringsFactory.getProduction(item.key.toString()));
                }
                holder1.icon.setImageResource(drawableId);

                // Warship icons get an extra 4 dp margin on the leading side. That is the right
                // side in right-to-left layouts and the left side otherwise.
                if (item.key.equals(ArmyUnitType.WARSHIP)) {
                    LinearLayout.LayoutParams holderLayoutParams = (LinearLayout.LayoutParams) holder1.icon.getLayoutParams();
                    if (GameEngineController.isRtl()) {
                        holderLayoutParams.rightMargin += (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_4_dp);
                    } else {
                        holderLayoutParams.leftMargin += (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_4_dp);
                    }

                }
            }

            // The caravan key always shows "X2", whatever its value.
            if (item.key.equals(MilitaryActionType.CARAVAN)) {
                holder1.count.setText("X2");
            } else if (item.bonus) {
                String value = NumberHelp.get(item.value.divide(new BigDecimal(2), 0, BigDecimal.ROUND_DOWN));
                String intro = value + " (<font color='#2da237'>+" + value + "</font>)";
                holder1.count.setText(Html.fromHtml(intro));
            } else {
                // Plain rows round half up to a whole number, so 2.5 shows as 3.
                NumberHelp.set(holder1.count, item.value.setScale(0, RoundingMode.HALF_UP));
            }

            // The last item row sits at position resources.size(). Both branches set the divider
            // because recycled views may carry the other state.
            if (position == resources.size()) {
                holder1.divider.setBackground(null);
            } else {
                holder1.divider.setBackgroundResource(R.drawable.tab_main_bottom_line);
            }
        } else if (holder instanceof ViewHeader) {
            ViewHeader holder1 = (ViewHeader) holder;
            // Header priority is isFree, then isBuild, then the default resources title.
            if (isFree) {
                holder1.titleText.setText(R.string.spy_report_army_title_unit);
            } else if (isBuild) {
                holder1.titleText.setText(R.string.spy_report_production_title_factory);
            } else {
                holder1.titleText.setText(R.string.spy_report_resources_title_resource);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            View view = mInflater.inflate(R.layout.rv_item_trophy_header, viewGroup, false);
            return new ViewHeader(view);
        } else {
            View view = mInflater.inflate(R.layout.rv_item_trophy, viewGroup, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Item row views. The count text is bound to the view with id playerCountryCasualties.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View divider;
        ImageView icon;
        OpenSansTextView resourceTitle;
        OpenSansTextView count;

        public ViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            resourceTitle = (OpenSansTextView) itemView.findViewById(R.id.resourceTitle);
            count = (OpenSansTextView) itemView.findViewById(R.id.playerCountryCasualties);
        }
    }

    public class ViewHeader extends RecyclerView.ViewHolder {
        OpenSansTextView titleText;

        public ViewHeader(View itemView) {
            super(itemView);
            titleText = (OpenSansTextView) itemView.findViewById(R.id.titleText);
        }
    }

    /**
     * Pairs any enum key (building, resource or action types) with an amount. The two-argument
     * constructor leaves bonus false. Passing a null Boolean to the three-argument constructor
     * throws NullPointerException when it is unboxed into the primitive field.
     */
    public static class TrophyItem {
        public TrophyItem(Enum k, BigDecimal v, Boolean b) {
            key = k;
            value = v;
            bonus = b;
        }

        public TrophyItem(Enum k, BigDecimal v) {
            key = k;
            value = v;
        }

        public Enum key;
        public BigDecimal value;
        public boolean bonus;
    }
}
