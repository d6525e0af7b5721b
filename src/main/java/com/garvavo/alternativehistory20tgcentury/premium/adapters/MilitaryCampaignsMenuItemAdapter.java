/*
 * Lists campaign item types as icon-and-label buttons in a RecyclerView and reports the tapped
 * type to a listener. The constructor builds a fixed list of 22 entries that cycles through six
 * types, then drops every entry equal to the type already selected. Binding maps each type to a
 * string resource and a drawable, and the view holder applies the pixel sizes passed to the
 * constructor.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.CampaignItemType;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class MilitaryCampaignsMenuItemAdapter
        extends RecyclerView.Adapter<MilitaryCampaignsMenuItemAdapter.ViewHolder> {

    /**
     * Filled once in the constructor and never changed afterwards, so positions stay stable for
     * the adapter's lifetime.
     */
    private final ArrayList<CampaignItemType> itemTypesList;
    private LayoutInflater mInflater;
    private OnClickListener mListener;
    private int iconWidth;
    private int iconHeight;
    private int iconSelectedWidth;

    public MilitaryCampaignsMenuItemAdapter(Context context, OnClickListener mListener,
                                            int iconWidth, int iconHeight, int iconSelectedWidth,
                                            CampaignItemType selectedType) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = mListener;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.iconSelectedWidth = iconSelectedWidth;

        // The six-type cycle runs three full times and then four more entries, giving COLONIZERS,
        // AMBASSADORS, ALL and ARMY 4 entries each and AGENTS and ENEMY_ARMIES 3 each.
        itemTypesList = new ArrayList<>();
        itemTypesList.add(CampaignItemType.COLONIZERS);
        itemTypesList.add(CampaignItemType.AMBASSADORS);
        itemTypesList.add(CampaignItemType.ALL);
        itemTypesList.add(CampaignItemType.ARMY);
        itemTypesList.add(CampaignItemType.AGENTS);
        itemTypesList.add(CampaignItemType.ENEMY_ARMIES);
        itemTypesList.add(CampaignItemType.COLONIZERS);
        itemTypesList.add(CampaignItemType.AMBASSADORS);
        itemTypesList.add(CampaignItemType.ALL);
        itemTypesList.add(CampaignItemType.ARMY);
        itemTypesList.add(CampaignItemType.AGENTS);
        itemTypesList.add(CampaignItemType.ENEMY_ARMIES);
        itemTypesList.add(CampaignItemType.COLONIZERS);
        itemTypesList.add(CampaignItemType.AMBASSADORS);
        itemTypesList.add(CampaignItemType.ALL);
        itemTypesList.add(CampaignItemType.ARMY);
        itemTypesList.add(CampaignItemType.AGENTS);
        itemTypesList.add(CampaignItemType.ENEMY_ARMIES);
        itemTypesList.add(CampaignItemType.COLONIZERS);
        itemTypesList.add(CampaignItemType.AMBASSADORS);
        itemTypesList.add(CampaignItemType.ALL);
        itemTypesList.add(CampaignItemType.ARMY);

        // the currently selected type is not offered in the menu
        for (int i = itemTypesList.size()-1; i >=0; i--) {
            if (itemTypesList.get(i).equals(selectedType)) {
                itemTypesList.remove(i);
            }
        }
    }

    /**
     * The default branch covers ALL and any other type without a case of its own.
     */
    private int getIconForType(CampaignItemType itemType) {
        switch (itemType) {
            case ARMY:
                return R.drawable.btn_campaign_army;

            case AGENTS:
                return R.drawable.btn_campaign_agent;

            case ENEMY_ARMIES:
                return R.drawable.btn_campaign_enemy_army;

            case COLONIZERS:
                return R.drawable.btn_campaign_colonizer;

            case AMBASSADORS:
                return R.drawable.btn_campaign_ambassador;

            default:
                return R.drawable.btn_campaign_all;
        }
    }

    /**
     * This returns a string resource id, which setText(int) resolves to text when binding.
     */
    private int getNameForType(CampaignItemType itemType) {
        switch (itemType) {
            case ARMY:
                return R.string.campaign_item_armies;

            case AGENTS:
                return R.string.campaign_item_agents;

            case ENEMY_ARMIES:
                return R.string.campaign_item_enemy_army;

            case COLONIZERS:
                return R.string.campaign_item_colonizers;

            case AMBASSADORS:
                return R.string.campaign_item_ambassadors;

            default:
                return R.string.campaign_item_all;
        }
    }

    @Override
    public int getItemCount() {
        return itemTypesList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemTitle.setText(getNameForType(itemTypesList.get(position)));
        holder.itemIcon.setImageResource(getIconForType(itemTypesList.get(position)));

        // The lambda captures the bound position; this is safe because the list is never changed
        // after construction. mListener must be non-null or a tap throws.
        holder.campaignItem.setOnClickListener(view -> {
            mListener.actionButtonClicked(itemTypesList.get(position));
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.spinner_campaigns_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The holder is an inner, non-static class so it can read the adapter's icon size fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View campaignItem;
        OpenSansTextView itemTitle;
        ImageView itemIcon;

        public ViewHolder(View view) {
            super(view);
            campaignItem = view.findViewById(R.id.campaignItem);
            itemTitle = view.findViewById(R.id.itemTitle);
            itemIcon = view.findViewById(R.id.campaignItemIcon);

            // Fixed pixel sizes replace the inflated layout params, and FIT_XY stretches the
            // drawable to exactly iconWidth by iconHeight, ignoring its aspect ratio.
            RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
            itemIcon.setLayoutParams(paramsIcon);
            itemIcon.setScaleType(ImageView.ScaleType.FIT_XY);

            // A fresh params object replaces any width and rules the XML gave the item; the width
            // becomes iconSelectedWidth and the height wraps the content.
            RelativeLayout.LayoutParams paramsItem = new RelativeLayout.LayoutParams(iconSelectedWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            campaignItem.setLayoutParams(paramsItem);

        }
    }

    public interface OnClickListener {
        void actionButtonClicked(CampaignItemType itemType);
    }

}
