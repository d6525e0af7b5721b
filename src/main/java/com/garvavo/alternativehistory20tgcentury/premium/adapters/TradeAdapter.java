/*
 * Shows trade deals in a RecyclerView, one row per TradeDeal with a resource icon, quantity, price
 * and the partner country's emblem. Rows are read from the deals list by position, and
 * refreshTradeDeals can swap that list out. A listener set through setOnTradeClickListener
 * receives the row position and the deal on tap.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnTradeClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.models.TradeDeal;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class TradeAdapter extends RecyclerView.Adapter<TradeAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<TradeDeal> deals;

    private OnTradeClickListener onTradeClickListener;

    /**
     * The list is kept by reference, so later changes to it by the caller show up on the next
     * bind.
     */
    public TradeAdapter(Context context, List<TradeDeal> deals) {
        this.mInflater = LayoutInflater.from(context);
        this.deals = deals;
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TradeDeal deal = deals.get(position);

        // The resource type code is first mapped to its industry category, then to the specific
        // resource within it for the icon; categories other than FOSSIL, MILITARY and FOOD set no
        // icon here.
        IndustryType type = IndustryType.getInd(deal.getResType());

        switch (type) {
            case FOSSIL: {
                holder.product.setImageResource(IconFactory.getResourceReport(IndustryType.getFossil(deal.getResType())));
                break;
            }
            case MILITARY: {
                holder.product.setImageResource(IconFactory.getResourceReport(IndustryType.getMilitary(deal.getResType())));
                break;
            }
            case FOOD: {
                holder.product.setImageResource(IconFactory.getResourceReport(IndustryType.getFood(deal.getResType())));
                break;
            }
            default: break;
        }

        NumberHelp.set(holder.quantity, deal.getAmount());
        BigDecimal price = deal.getPrice();
        // Prices below one, such as 0.4, show as "<1"; others are shown with zero decimals under
        // HALF_UP rounding, so 2.5 would become 3.
        if (price.compareTo(BigDecimal.ONE) < 0) {
            holder.price.setText("<1");
        } else {
            NumberHelp.set(holder.price, price, 0, RoundingMode.HALF_UP);
        }
        // A country id of -1 marks a deal with no partner country.
        if (deal.getCountryId() != -1) {
            holder.country.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(deal.getCountryId()));
        } else {
            // Deal without a country uses a fixed emblem
            holder.country.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(61));
        }

        // The listener is attached only if it was set before binding; a listener set later reaches
        // rows only when they are bound again.
        if (onTradeClickListener != null) {
            holder.itemView.setOnClickListener(view -> onTradeClickListener.onItemClicked(position, deal));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_trade, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Only swaps the list reference; rows redraw from it after the caller notifies the adapter of
     * the change.
     */
    public void refreshTradeDeals(List<TradeDeal> tradeDeals) {
        this.deals = tradeDeals;
    }

    public void setOnTradeClickListener(OnTradeClickListener onTradeClickListener) {
        this.onTradeClickListener = onTradeClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView product;
        OpenSansTextView quantity;
        OpenSansTextView price;
        ImageView country;

        public ViewHolder(View itemView) {
            super(itemView);
            product = itemView.findViewById(R.id.product);
            quantity = itemView.findViewById(R.id.quantity);
            price = itemView.findViewById(R.id.price);
            country = itemView.findViewById(R.id.country);
        }
    }
}
