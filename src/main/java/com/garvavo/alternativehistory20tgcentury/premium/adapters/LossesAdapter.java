/*
 * Lists army losses per unit type in a RecyclerView, one row per map entry, each showing the
 * unit's attack icon and its loss text. The constructor splits the EnumMap into two parallel
 * lists, types and losses, in the map's iteration order, which for an EnumMap is enum declaration
 * order. Rows are then bound from those lists by position.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public class LossesAdapter extends RecyclerView.Adapter<LossesAdapter.ViewHolder> {

    private ArrayList<ArmyUnitType> types;
    private ArrayList<String> losses;
    private LayoutInflater mInflater;
    /**
     * Kept for its size, which gives the row count and drives the last-row test.
     */
    private EnumMap<ArmyUnitType, String> armyLosses;

    public LossesAdapter(Context context, EnumMap<ArmyUnitType, String> data) {
        this.mInflater = LayoutInflater.from(context);
        armyLosses = data;

        types = new ArrayList<>();
        losses = new ArrayList<>();

        // Both lists are filled in one pass, so index i of types and index i of losses refer to
        // the same entry. The loss strings are shown exactly as given.
        for (Map.Entry<ArmyUnitType, String> entry : data.entrySet()) {
            losses.add(entry.getValue());
            types.add(entry.getKey());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.losses_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.typeImage.setImageResource(IconFactory.getResourceAttack(types.get(position)));
        holder.value.setText(losses.get(position));
        // GONE removes the divider under the last row, so with three entries row 2 has none. The
        // else branch brings it back for recycled holders.
        if (position == armyLosses.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return armyLosses.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        OpenSansTextView value;
        ImageView typeImage;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.value);
            typeImage = itemView.findViewById(R.id.typeImage);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
