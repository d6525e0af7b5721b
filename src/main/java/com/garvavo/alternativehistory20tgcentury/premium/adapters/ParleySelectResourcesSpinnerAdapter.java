/*
 * Feeds a spinner's drop-down list of tradeable items for a parley, grouped under three headers:
 * currency with a single gold row, military buildings and fossil buildings. setItems stores the
 * four lists and fixes the header positions group2pos and group3pos. getCount, getItemView,
 * getItem and setCurrentTopic all use those positions to tell a header, the gold row, a list entry
 * or a placeholder apart. Amounts are read from PlayerCountry each time a drop-down row is built.
 * The collapsed spinner shows a blank view, and the chosen row is tracked separately in
 * currentTopic.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ParleySelectResourcesSpinnerAdapter extends BaseAdapter {

    /**
     * Types and names are read at the same index, so each type list and its name list must have
     * equal length; these empty lists are replaced by the constructor's setItems call.
     */
    private List<MilitaryBuildingType> militaryTypes = new ArrayList<>();
    private List<String> militaryNames = new ArrayList<>();
    private List<FossilBuildingType> fossilTypes = new ArrayList<>();
    private List<String> fossilNames = new ArrayList<>();
    /**
     * Position of the military header; setItems always sets it to 2.
     */
    private int group2pos;
    /**
     * Position of the fossil header, placed after the military rows, which take at least one slot:
     * with 3 military entries it is 2 + 3 + 1 = 6, and with none it is 4.
     */
    private int group3pos;
    /**
     * Last position accepted by setCurrentTopic; it starts at 0, the currency header, until a
     * valid position is set.
     */
    private int currentTopic = 0;
    /**
     * Returned by getItem for the gold row at position 1.
     */
    private OtherResourceType gold = OtherResourceType.GOLD;

    public ParleySelectResourcesSpinnerAdapter(
            List<MilitaryBuildingType> militaryTypes,
            List<String> militaryNames,
            List<FossilBuildingType> fossilTypes,
            List<String> fossilNames
    ) {
        super();
        setItems(militaryTypes, militaryNames, fossilTypes, fossilNames);
    }

    /**
     * Inflates a new view on every call without reusing one, choosing by position: headers at 0,
     * group2pos and group3pos, gold at 1, military rows between the two group headers, and fossil
     * rows for every position after group3pos. If no inflater service is available, a blank View
     * is returned.
     */
    private View getItemView(int position, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) GameEngineController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null == li) {
            return new View(GameEngineController.getContext());
        } else if (0 == position) {
            View groupView = li.inflate(R.layout.spinner_resources_group, parent, false);
            ImageView groupImage = groupView.findViewById(R.id.imageTitle);
            groupImage.setImageResource(R.drawable.ic_ads_coin);
            OpenSansTextView groupName = groupView.findViewById(R.id.itemTitle);
            groupName.setText(R.string.parley_currency);
            return groupView;
        } else if (position == 1) {
            View goldView = li.inflate(R.layout.spinner_parley_resources_item, parent, false);
            OpenSansTextView goldName = goldView.findViewById(R.id.itemTitle);
            goldName.setText(R.string.gold);
            OpenSansTextView goldCount = goldView.findViewById(R.id.itemCount);
            // The budget goes through double into BigDecimal and is cut to a whole number, so
            // 1234.9 shows as 1234 before NumberHelp formats it.
            goldCount.setText(NumberHelp.get(new BigDecimal(PlayerCountry.getInstance().getMainResources().getBudget().doubleValue()).setScale(0, RoundingMode.DOWN)));
            View separator = goldView.findViewById(R.id.itemDivider);
            // Gold is the only row in its group, so its bottom divider is always hidden.
            separator.setVisibility(View.INVISIBLE);
            ImageView goldImage = goldView.findViewById(R.id.resourceImage);
            goldImage.setImageResource(R.drawable.ic_resources_gold);
            return goldView;
        } else if (2 == position) {
            View groupView = li.inflate(R.layout.spinner_resources_group, parent, false);
            ImageView groupImage = groupView.findViewById(R.id.imageTitle);
            groupImage.setImageResource(R.drawable.ic_trade_equipment);
            OpenSansTextView groupName = groupView.findViewById(R.id.itemTitle);
            groupName.setText(R.string.production_type_military);
            return groupView;
        } else if (position == group3pos) {
            View groupView = li.inflate(R.layout.spinner_resources_group, parent, false);
            ImageView groupImage = groupView.findViewById(R.id.imageTitle);
            groupImage.setImageResource(R.drawable.ic_trade_resources);
            OpenSansTextView groupName = groupView.findViewById(R.id.itemTitle);
            groupName.setText(R.string.production_type_fossil);
            return groupView;
        } else if (position > group2pos && position < group3pos) {
            View resourceView = li.inflate(R.layout.spinner_parley_resources_item, parent, false);
            OpenSansTextView resourceName = resourceView.findViewById(R.id.itemTitle);
            OpenSansTextView resourceCount = resourceView.findViewById(R.id.itemCount);
            ImageView resourceImage = resourceView.findViewById(R.id.resourceImage);
            // An empty military list still fills one slot with an italic, half-transparent dash,
            // with no icon and both dividers hidden.
            if (militaryNames.size() == 0) {
                resourceImage.setVisibility(View.GONE);
                resourceName.setText("—");
                resourceName.setTypeface(resourceName.getTypeface(), Typeface.ITALIC);
                resourceName.setAlpha(0.5F);
                resourceView.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                resourceView.findViewById(R.id.itemDividerVertical).setVisibility(View.INVISIBLE);
            } else {
                // Positions after the military header map to list indexes: position 3 gives 3 - 2
                // - 1 = 0.
                resourceImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(militaryTypes.get(position - group2pos - 1))));
                resourceName.setText(militaryNames.get(position - group2pos - 1));
                // The held amount of this type is rounded half-even to a whole number, so 2.5
                // shows 2 and 3.5 shows 4.
                resourceCount.setText(NumberHelp.get(PlayerCountry.getInstance().getResourcesByType(militaryTypes.get(position - group2pos - 1).toString()).setScale(0, RoundingMode.HALF_EVEN)));
            }
            // The last military row, at group2pos + size (5 with three entries), hides its bottom
            // divider to close the group.
            if (position == group2pos + militaryNames.size()) {
                View separator = resourceView.findViewById(R.id.itemDivider);
                separator.setVisibility(View.INVISIBLE);
            }
            return resourceView;
        } else {
            // Every position not matched above lands here as a fossil row, indexed as position -
            // group3pos - 1.
            View resourceView = li.inflate(R.layout.spinner_parley_resources_item, parent, false);
            OpenSansTextView resourceName = resourceView.findViewById(R.id.itemTitle);
            OpenSansTextView resourceCount = resourceView.findViewById(R.id.itemCount);
            ImageView resourceImage = resourceView.findViewById(R.id.resourceImage);
            if (fossilNames.size() == 0) {
                resourceImage.setVisibility(View.GONE);
                resourceName.setText("—");
                resourceName.setTypeface(resourceName.getTypeface(), Typeface.ITALIC);
                resourceName.setAlpha(0.5F);
                resourceView.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                resourceView.findViewById(R.id.itemDividerVertical).setVisibility(View.INVISIBLE);
            } else {
                resourceImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(fossilTypes.get(position - group3pos - 1))));
                resourceName.setText(fossilNames.get(position - group3pos - 1));
                resourceCount.setText(NumberHelp.get(PlayerCountry.getInstance().getResourcesByType(fossilTypes.get(position - group3pos - 1).toString()).setScale(0, RoundingMode.HALF_EVEN)));
            }
            // The last fossil row, at group3pos + size, hides its bottom divider, as the military
            // group does.
            if (position == group3pos + fossilNames.size()) {
                View separator = resourceView.findViewById(R.id.itemDivider);
                separator.setVisibility(View.INVISIBLE);
            }
            return resourceView;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The collapsed spinner always shows an empty view; only getDropDownView builds visible
        // rows.
        return new View(GameEngineController.getContext());
    }

    @Override
    public int getCount() {
        // currency header, gold, military header, military items, fossil header, fossil items
        return 1 + 1 + 1 + Math.max(militaryTypes.size(), 1) + 1 + Math.max(fossilTypes.size(), 1);
    }

    public int getCurrentTopic() {
        return currentTopic;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return getItemView(position, parent);
    }

    @Override
    public Object getItem(int position) {
        // Gold and list entries return their enum constant; headers and the placeholder rows of
        // empty groups return null.
        if (1 == position) {
            return gold;
        } else if (position > group2pos && position < group3pos) {
            if (militaryTypes.size() == 0) {
                return null;
            }
            return militaryTypes.get(position - group2pos - 1);
        } else if (position > group3pos && position <= group3pos + fossilNames.size() && position != 0) {
            if (fossilTypes.size() == 0) {
                return null;
            }
            return fossilTypes.get(position - group3pos - 1);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void setCurrentTopic(int currentTopic) {
        // Headers and the placeholder row of an empty group are rejected and the previous topic is
        // kept; with no military entries, position 3 is refused.
        if (currentTopic == 0 || currentTopic == group2pos || currentTopic == group3pos) return;
        if (currentTopic == group2pos + 1 && militaryNames.size() == 0) return;
        if (currentTopic == group3pos + 1 && fossilNames.size() == 0) return;

        this.currentTopic = currentTopic;

        // The redraw is handed to GameEngineController.runOnUiThread rather than called directly.
        GameEngineController.runOnUiThread(this::notifyDataSetChanged);
    }

    /**
     * Stores the given lists as they are and recomputes group3pos, but calls neither
     * notifyDataSetChanged nor changes currentTopic, so a stored topic keeps its number even when
     * the rows shift.
     */
    public void setItems(
            List<MilitaryBuildingType> militaryTypes,
            List<String> militaryNames,
            List<FossilBuildingType> fossilTypes,
            List<String> fossilNames
    ) {
        this.militaryTypes = militaryTypes;
        this.fossilTypes = fossilTypes;
        this.militaryNames = militaryNames;
        this.fossilNames = fossilNames;
        group2pos = 2;
        // group3pos is derived from militaryNames while getCount counts militaryTypes, so the two
        // lists must match in length for headers and rows to line up.
        group3pos = group2pos + Math.max(militaryNames.size(), 1) + 1;
    }
}
