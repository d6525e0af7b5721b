/*
 * Lists every resource type in a RecyclerView row showing its localized name, icon and the
 * player's current stock. Rows are indexed by ResourcesType position, so the row count and order
 * come from ResourcesType. Amounts of at least one are drawn dark green and smaller amounts dark
 * grey.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ResourcesType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class TradeStockAdapter extends RecyclerView.Adapter<TradeStockAdapter.ViewHolder> {

    private LayoutInflater mInflater;

    public TradeStockAdapter(){
        // The inflater comes from the game's shared context at construction, not from the parent
        // view.
        this.mInflater = LayoutInflater.from(GameEngineController.getContext());
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_trade_stock, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row position is passed to ResourcesType.get as an index for the name, the amount and
        // the icon alike.
        holder.typeName.setText(StringsFactory.getProduction(ResourcesType.get(position)));
        NumberHelp.set(holder.value, PlayerCountry.getInstance().getResourcesByType(ResourcesType.get(position)));
        holder.typeImage.setImageResource(IconFactory.getResourceTrade(ResourcesType.get(position)));

        // Amounts of one or more are green; anything below one, including fractions and zero, is
        // grey. Example: 0.7 is grey and 1.0 is green.
        if(PlayerCountry.getInstance().getResourcesByType(ResourcesType.get(position)).compareTo(BigDecimal.ONE) >=0) {
            holder.value.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGreen));
        } else {
            holder.value.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey));
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return ResourcesType.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView typeImage;
        OpenSansTextView typeName, value;
        View divider;

        public ViewHolder(View view) {
            super(view);
            typeName = view.findViewById(R.id.typeName);
            value = view.findViewById(R.id.value);
            typeImage = view.findViewById(R.id.typeImage);
            divider = view.findViewById(R.id.divider);
        }
    }
}
