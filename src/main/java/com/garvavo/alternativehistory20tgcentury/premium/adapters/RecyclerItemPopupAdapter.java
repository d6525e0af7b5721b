/*
 * Shows the player's resource amounts in three sections, military, fossil and food, each opened by
 * a header row for its IndustryType. initializeItems builds a single mixed list of enums in that
 * order. onBindViewHolder styles a row as a header when its entry is one of the three IndustryType
 * values, and as a resource row otherwise. Tapping a resource row passes its enum to
 * UpdatesListener.recyclerViewClicked, while header rows take no clicks. Both kinds share one
 * layout and one view type, so each bind sets every style property again.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Arrays;

public class RecyclerItemPopupAdapter extends RecyclerView.Adapter<RecyclerItemPopupAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * Mixed enum list holding the three IndustryType headers and the building types of each
     * section; the divider positions in onBindViewHolder depend on this exact order.
     */
    private ArrayList<Enum> resourcesTypes;

    public RecyclerItemPopupAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        initializeItems();
    }

    private void initializeItems() {
        resourcesTypes = new ArrayList<>();
        resourcesTypes.add(IndustryType.MILITARY);
        resourcesTypes.addAll(Arrays.asList(MilitaryBuildingType.values()));
        resourcesTypes.add(IndustryType.FOSSIL);
        // getResButGold supplies the fossil entries, and its length also decides where the food
        // header falls.
        resourcesTypes.addAll(Arrays.asList(FossilBuildingType.getResButGold()));
        resourcesTypes.add(IndustryType.FOOD);
        resourcesTypes.addAll(Arrays.asList(DomesticBuildingType.values()));
    }

    @NonNull
    @Override
    public RecyclerItemPopupAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.additional_toolbar_item, parent, false);
        return new RecyclerItemPopupAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerItemPopupAdapter.ViewHolder holder, int position) {
        // Headers are recognized by identity against the three IndustryType constants, and any
        // other enum is treated as a resource.
        if (resourcesTypes.get(position) == IndustryType.FOSSIL
                || resourcesTypes.get(position) == IndustryType.FOOD
                || resourcesTypes.get(position) == IndustryType.MILITARY) {

            if (resourcesTypes.get(position) == IndustryType.FOSSIL) {
                holder.icon.setImageResource(R.drawable.ic_trade_resources);
                holder.text.setText(R.string.production_type_fossil);
            } else if (resourcesTypes.get(position) == IndustryType.FOOD) {
                holder.icon.setImageResource(R.drawable.ic_trade_food);
                holder.text.setText(R.string.research_title_food);
            } else {
                holder.icon.setImageResource(R.drawable.ic_trade_equipment);
                holder.text.setText(R.string.production_type_military);
            }

            // Clearing the listener stops a recycled row that once showed a resource from still
            // sending clicks.
            holder.itemView.setOnClickListener(null);
            holder.divider.setVisibility(View.GONE);
            holder.background.setImageResource(R.drawable.resource_wood);
            holder.text.setTextColor(Color.rgb(69, 34, 0));
            holder.text.setTypeface(null, Typeface.BOLD);

            holder.text.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            holder.mainView.setGravity(Gravity.CENTER);
        } else {
            Enum res = resourcesTypes.get(position);
            // The icon is looked up by the enum's name, and the amount by the enum itself.
            holder.icon.setImageResource(IconFactory.getResourceTrade(res.name()));
            NumberHelp.set(holder.text, PlayerCountry.getInstance().getResourcesByType(res));

            holder.itemView.setOnClickListener(v -> UpdatesListener.recyclerViewClicked(res));

            // Every style that a header bind may have changed is set back here, because the holder
            // may last have shown a header.
            holder.text.setTypeface(null, Typeface.NORMAL);
            holder.background.setImageResource(android.R.color.transparent);
            holder.text.setTextColor(Color.WHITE);
            holder.text.setGravity(Gravity.CENTER_VERTICAL);
            holder.mainView.setGravity(Gravity.START);

            // no divider before a section header or after the last item
            if (position != MilitaryBuildingType.values().length
                    && position != FossilBuildingType.getResButGold().length + 1 + MilitaryBuildingType.values().length
                    && position != getItemCount() - 1) {
                // With M military and F fossil types, position M is the last military row and
                // M+F+1 the last fossil row, each just before a header. For M=3 and F=4 the list
                // runs header 0, military 1-3, header 4, fossil 5-8, header 9, so dividers stay
                // hidden at 3, 8 and the last position.
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Headers are counted too: three plus the sizes of the three enum lists.
        return resourcesTypes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private OpenSansTextView text;
        private ImageView divider;
        private ImageView background;
        private LinearLayout mainView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.dividerItem);
            background = itemView.findViewById(R.id.item_background);
            icon = itemView.findViewById(R.id.toolbarResourceIcon);
            text = itemView.findViewById(R.id.toolbarResourceText);
            mainView = itemView.findViewById(R.id.mainView);
        }
    }

}
