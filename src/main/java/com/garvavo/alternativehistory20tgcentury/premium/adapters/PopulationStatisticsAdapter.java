/*
 * Shows the player's population as a header row with the total, followed by one row per segment
 * from peasants to saboteurs, each with icon, title and count. Position 0 is the header, so
 * getItemCount adds one to the six segment types, and item rows index the type list with position
 * minus one. getItemViewType picks the layout in onCreateViewHolder, and onBindViewHolder picks
 * the fill method by the holder's class, so both must agree on which position is the header. All
 * figures are read from the PlayerCountry instance at bind time.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class PopulationStatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Sets the order of the item rows; adding a type here adds a row, since getItemCount and the
     * bind index both follow this list.
     */
    private static final ArrayList<PopulationSegmentType> menuItemTypes;

    static {
        menuItemTypes = new ArrayList<>();
        menuItemTypes.add(PopulationSegmentType.PEASANTS);
        menuItemTypes.add(PopulationSegmentType.ARTISANS);
        menuItemTypes.add(PopulationSegmentType.WARRIORS);
        menuItemTypes.add(PopulationSegmentType.MERCHANTS);
        menuItemTypes.add(PopulationSegmentType.SPIES);
        menuItemTypes.add(PopulationSegmentType.SABOTEURS);
    }

    private LayoutInflater mInflater;
    private Context context;

    public PopulationStatisticsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the header type, and every other position is an item.
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            VHItem VHItem = (VHItem) holder;
            configureVHItemHolder(VHItem, position);
        } else if(holder instanceof VHHeader) {
            VHHeader VHHeader = (VHHeader)holder;
            configureVHHeaderHolder(VHHeader);
        }
    }

    private void configureVHHeaderHolder(VHHeader vhHeader) {
        // Takes the total from the main resources rather than summing the segment rows.
        NumberHelp.set(vhHeader.statisticValue, PlayerCountry.getInstance().getMainResources().getPopulation());
    }

    /**
     * Maps a position to a type by subtracting one, so position 3 reads index 2, WARRIORS, and the
     * last position, 6, reads SABOTEURS.
     */
    private void configureVHItemHolder(VHItem vhItem, int position) {
        // position 0 is the header
        PopulationSegmentType type = menuItemTypes.get(position - 1);

        vhItem.populationTypeIcon.setImageResource(IconFactory.getStatisticPopulation(type));
        vhItem.populationTypeTitle.setText(StringsFactory.getPopulationTitle(type));

        // In right-to-left layouts the title's bottom margin is set to 0 by changing its layout
        // params in place; in other layouts the view keeps whatever margin it already has.
        if (GameEngineController.isRtl()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vhItem.populationTypeTitle.getLayoutParams();
            params.bottomMargin = 0;
        }

        PopulationSegment segment = PlayerCountry.getInstance().getSegmentByType(type);
        // The formatted count is placed into the population_segment_holder string resource, which
        // decides the text around the number.
        vhItem.statisticValue.setText(context.getString(R.string.population_segment_holder, NumberHelp.get(segment.getCount())));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.rv_header_population_statistics, parent, false);
            return new VHHeader(view);
        }

        View view = mInflater.inflate(R.layout.rv_item_population_statistics, parent, false);
        return new VHItem(view);
    }

    @Override
    public int getItemCount() {
        // Six segment types plus the header make seven rows.
        return menuItemTypes.size() + 1;
    }

    public class VHHeader extends RecyclerView.ViewHolder {
        OpenSansTextView statisticValue;

        public VHHeader(View itemView) {
            super(itemView);
            statisticValue = itemView.findViewById(R.id.statisticValue);
        }
    }

    public class VHItem extends RecyclerView.ViewHolder {
        ImageView populationTypeIcon;
        OpenSansTextView populationTypeTitle;
        OpenSansTextView statisticValue;

        public VHItem(View itemView) {
            super(itemView);
            populationTypeIcon = itemView.findViewById(R.id.populationTypeIcon);
            populationTypeTitle = itemView.findViewById(R.id.populationTypeTitle);
            statisticValue = itemView.findViewById(R.id.statisticValue);
        }
    }

}
