/*
 * Shows a strip of food icons in a RecyclerView. Each entry in foodList is a drawable resource id
 * set on a row's icon, and every row gets the same negative population circle image.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;

import java.util.ArrayList;

public class WariningFoodAdapter extends RecyclerView.Adapter<WariningFoodAdapter.VHItem> {
    private LayoutInflater mInflater;
    /**
     * Holds drawable resource ids, so each value must be a valid drawable or setImageResource will
     * fail to load it.
     */
    private ArrayList<Integer> foodList;


    public WariningFoodAdapter(Context context, ArrayList<Integer> foodList) {
        this.foodList =  foodList;
        this.mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        return foodList.size();
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        holder.icon.setImageResource(foodList.get(position));
        // The same circle image is set for every row, whatever the food.
        holder.circle.setImageResource(R.drawable.ic_statistics_population_negative);
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_view_food_item, parent, false);
        return new VHItem(view);
    }

    public class VHItem extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView circle;

        public VHItem(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.foodIcon);
            circle = (ImageView) itemView.findViewById(R.id.circle);
        }
    }

}
