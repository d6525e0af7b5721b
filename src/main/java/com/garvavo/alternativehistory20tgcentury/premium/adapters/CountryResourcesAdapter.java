/*
 * Shows a country's fossil resources as icon-only cells, either as a plain list or as an endlessly
 * repeating strip. In repeating mode the item count is Integer.MAX_VALUE and each position wraps
 * onto the list by modulo. Null entries render as invisible placeholders. The resource list is
 * held by reference, so changes made through setAllItemVisible or getResources are visible to
 * whoever supplied it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;

import java.util.List;

public class CountryResourcesAdapter extends RecyclerView.Adapter<CountryResourcesAdapter.ViewHolder> {

    private Context mContext;
    private List<FossilBuildingType> availableFossilResources;
    private boolean allItemVisible;
    private boolean isSmallItems;

    public CountryResourcesAdapter(Context context, List<FossilBuildingType> availableResources, boolean isSmallItems) {
        this.mContext = context;
        this.availableFossilResources = availableResources;
        this.isSmallItems = isSmallItems;
    }

    @Override
    public int getItemCount() {
        // When not all items are visible, the adapter reports Integer.MAX_VALUE items, letting
        // scrolling repeat the list without an end.
        return allItemVisible ? availableFossilResources.size() : Integer.MAX_VALUE;
    }

    public List<FossilBuildingType> getResources() {
        return availableFossilResources;
    }

    @Override
    public void onBindViewHolder(@NonNull CountryResourcesAdapter.ViewHolder holder, int i) {
        ImageView mImageItemView = (ImageView) holder.itemView;
        // Wraps any position onto the list, for example i = 7 with 3 resources gives index 1. The
        // list must be non-empty, because a size of zero throws ArithmeticException here.
        int position = i % availableFossilResources.size();

        mImageItemView.setImageResource(IconFactory.getResourceReport(availableFossilResources.get(position)));
        if (availableFossilResources.get(position) == null) {
            mImageItemView.setVisibility(View.INVISIBLE);
        } else {
            mImageItemView.setVisibility(View.VISIBLE);

            // Small items are sized to 1.2 times the font_large dimension in both width and
            // height.
            if (isSmallItems) {
                int itemSize = (int) (mContext.getResources().getDimension(R.dimen.font_large) * 1.2);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
                mImageItemView.setLayoutParams(params);
            }
        }
    }

    @NonNull
    @Override
    public CountryResourcesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Each cell is a bare ImageView, so onBindViewHolder casts itemView back to ImageView.
        ImageView mImageItemView = new ImageView(mContext);
        return new ViewHolder(mImageItemView);
    }

    public void setResources(List<FossilBuildingType> newResources) {
        availableFossilResources = newResources;

        notifyDataSetChanged();
    }

    public void setAllItemVisible(boolean allItemVisible) {
        this.allItemVisible = allItemVisible;

        if (!allItemVisible) {
            // Appends two null entries to the stored list itself, which show as two blank cells at
            // the end of every repeat. Each call with false appends two more.
            availableFossilResources.add(null);
            availableFossilResources.add(null);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }
}
