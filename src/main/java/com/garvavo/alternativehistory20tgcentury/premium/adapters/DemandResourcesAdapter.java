/*
 * Lists the resources a caravan carries, each with an icon, a name and a whole-number amount. The
 * rows are chosen once in the constructor: fossil types first, then domestic types, each in enum
 * declaration order and kept only when the amount is at least 1. Later changes to the caravan do
 * not add or remove rows, though the amounts are re-read on every bind.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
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
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class DemandResourcesAdapter extends RecyclerView.Adapter<DemandResourcesAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Mixed list of FossilBuildingType and DomesticBuildingType values; onBindViewHolder tells
     * them apart with instanceof.
     */
    private ArrayList<Enum> resourcesTypes;
    private Caravan caravan;

    public DemandResourcesAdapter(Context context, Caravan caravan) {
        mInflater = LayoutInflater.from(context);
        this.caravan = caravan;

        initializeItems();
    }

    private void initializeItems() {
        resourcesTypes = new ArrayList<>();

        for (FossilBuildingType type : FossilBuildingType.values()) {
            // An amount of 0.99 is skipped and an amount of exactly 1 is kept.
            if (caravan.getFossilResources().getAmountByType(type).compareTo(BigDecimal.ONE) >= 0) {
                resourcesTypes.add(type);
            }
        }
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            if (caravan.getDomesticResources().getAmountByType(type).compareTo(BigDecimal.ONE) >= 0) {
                resourcesTypes.add(type);
            }
        }
    }

    @Override
    public int getItemCount() {
        return resourcesTypes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int i) {
        Enum resource = resourcesTypes.get(i);

        BigDecimal count = BigDecimal.ZERO;
        if (resource instanceof FossilBuildingType) {
            h.itemImage.setImageResource(IconFactory.getResourceReport((FossilBuildingType)resource));
            // Amounts are truncated toward zero for display, so 12.9 shows as 12.
            count = caravan.getFossilResources().getAmountByType((FossilBuildingType)resource).setScale(0, RoundingMode.DOWN);
        }
        if (resource instanceof DomesticBuildingType) {
            h.itemImage.setImageResource(IconFactory.getResourceReport((DomesticBuildingType)resource));
            count = caravan.getDomesticResources().getAmountByType((DomesticBuildingType) resource).setScale(0, RoundingMode.DOWN);
        }

        // The resource's enum name is turned into its display title.
        h.itemTitle.setText(StringsFactory.getProduction(resource.toString()));
        NumberHelp.set(h.itemCount, count);

        // The last row hides its divider with INVISIBLE, which keeps its space. Every other row
        // explicitly sets it VISIBLE, because recycled holders may have been the last row before.
        if (i == resourcesTypes.size() - 1) {
            h.itemDivider.setVisibility(View.INVISIBLE);
        } else {
            h.itemDivider.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_demand_resources, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        OpenSansTextView itemTitle;
        OpenSansTextView itemCount;
        LinearLayout itemDivider;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            itemImage = itemView.findViewById(R.id.itemImage);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            itemCount = itemView.findViewById(R.id.itemCount);
            itemDivider = itemView.findViewById(R.id.itemDivider);
        }
    }
}
