/*
 * Shows a fixed three-row list of the warriors, spies and saboteurs population segments. Each row
 * has its icon, its title and the current count, read from the PlayerCountry instance when the row
 * is bound. It reuses the rv_item_build_round layout with its instant-build button hidden. Taps on
 * the info button or on the whole row go to the OnClickListener given at construction, along with
 * the row's segment type.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class PopulationDraftAdapter extends RecyclerView.Adapter<PopulationDraftAdapter.ViewHolder> {

    /**
     * Static and filled once, so row order and item count are the same for every instance:
     * position 0 is warriors, 1 spies, 2 saboteurs.
     */
    private static final ArrayList<PopulationSegmentType> menuItemTypes;

    static {
        menuItemTypes = new ArrayList<>();
        menuItemTypes.add(PopulationSegmentType.WARRIORS);
        menuItemTypes.add(PopulationSegmentType.SPIES);
        menuItemTypes.add(PopulationSegmentType.SABOTEURS);
    }

    private LayoutInflater mInflater;
    private OnClickListener mListener;

    public PopulationDraftAdapter(Context context, OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_build_round, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PopulationSegmentType type = menuItemTypes.get(position);
        holder.buildTypeIcon.setImageResource(IconFactory.getStatisticPopulation(type));
        // Counts are read at bind time, so a changed segment count shows only after the row is
        // bound again.
        NumberHelp.set(holder.buildCount, PlayerCountry.getInstance().getSegmentByType(type).getCount());
        // Listeners are set anew on each bind, so a recycled holder reports the type of the row it
        // now shows rather than that of an earlier row.
        holder.infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                mListener.onInfoButtonClicked(type);
            }
        });

        // Here the layout's buildTime view carries the segment title, and clearing its background
        // leaves just the text.
        holder.buildTime.setText(StringsFactory.getPopulationTitle(type));
        holder.buildTime.setBackground(null);
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                mListener.onItemClicked(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView buildTypeIcon;
        OpenSansTextView buildCount;
        ImageView infoButton;
        OpenSansTextView buildTime;

        public ViewHolder(View itemView) {
            super(itemView);
            buildTypeIcon = itemView.findViewById(R.id.buildTypeIcon);
            infoButton = itemView.findViewById(R.id.infoButton);
            buildCount = itemView.findViewById(R.id.buildCount);
            buildTime = itemView.findViewById(R.id.buildTime);

            // Done once in the constructor, since every holder of this adapter hides the button
            // and shows the count and title in the same way.
            itemView.findViewById(R.id.buildInstantButton).setVisibility(View.GONE);
            buildCount.setVisibility(View.VISIBLE);
            buildTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The caller receives the tapped row's segment type and decides what to do with it.
     */
    public interface OnClickListener {
        void onInfoButtonClicked(PopulationSegmentType type);
        void onItemClicked(PopulationSegmentType type);
    }

}
