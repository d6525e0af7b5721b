/*
 * Shows bought trade deals in a RecyclerView, one row per TradeDeal with a resource icon,
 * quantity, price, country emblem and the date the goods arrive. For each row it looks up the
 * deal's caravan in the CaravanController singleton. While that caravan still has days left, the
 * row offers an instant-finish button that sends an INSTANT_BUILD event for the TRADE_ACTIVITY
 * type with the caravan id. The deals list is read by position and can be swapped by
 * refreshTradeDeals, and the optional OnTradeClickListener gets the row position and the deal.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CaravanController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnTradeClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.TradeDeal;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class TradeBuyAdapter extends RecyclerView.Adapter<TradeBuyAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<TradeDeal> deals;

    private OnTradeClickListener onTradeClickListener;

    /**
     * Keeps the caller's list by reference; getItemCount and binding both read it directly.
     */
    public TradeBuyAdapter(Context context, List<TradeDeal> deals) {
        this.mInflater = LayoutInflater.from(context);
        this.deals = deals;
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    @Override
    public void onBindViewHolder(TradeBuyAdapter.ViewHolder holder, final int position) {
        final TradeDeal deal = deals.get(position);
        // Icon selection matches TradeAdapter: the resource code gives a category, then the
        // specific resource for FOSSIL, MILITARY or FOOD; other categories leave the icon unset.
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
        // Values below one show as "<1"; others are shown with zero decimals and HALF_UP rounding,
        // so 7.5 would read 8.
        if (price.compareTo(BigDecimal.ONE) < 0) {
            holder.price.setText("<1");
        } else {
            NumberHelp.set(holder.price, price, 0, RoundingMode.HALF_UP);
        }

        // The emblem bitmap is loaded through Glide using the game context, for whatever country
        // id the deal carries.
        Glide.with(GameEngineController.getContext())
                .load(EmblemFactory.ourInstance().getEmblemById(deal.getCountryId()))
                .into(holder.country);

        // A deal with no receipt date yet shows a dash, so a recycled row never keeps another
        // deal's date.
        if (deal.getDateOfReceipt() != null) {
            holder.dateOfReceipt.setText(deal.getDateOfReceipt());
        } else {
            holder.dateOfReceipt.setText("-");
        }

        // A caravan still on its way can be finished instantly
        Caravan caravan = CaravanController.getInstance().getCaravanById(deal.getCaravanId());
        // A missing caravan, or one with zero days left, counts as arrived: the button is hidden
        // and the product icon falls back to the trade listener, if one is set.
        if (caravan != null && caravan.getDaysLeft() > 0) {
            // The same listener serves the product icon and the button, so tapping either one asks
            // to finish this caravan at once.
            OnOneClickListener listener = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(MilitaryActionType.TRADE_ACTIVITY.name()).id(deal.getCaravanId()).get());
                }
            };

            holder.buildInstantButton.setVisibility(View.VISIBLE);
            holder.product.setOnClickListener(listener);
            holder.buildInstantButton.setOnClickListener(listener);

        } else {
            holder.buildInstantButton.setVisibility(View.GONE);
            if (onTradeClickListener != null) {
                holder.product.setOnClickListener(view -> onTradeClickListener.onItemClicked(position, deal));
            }
        }
        // The whole row reports taps to the trade listener in both branches, separately from the
        // product icon.
        if (onTradeClickListener != null) {
            holder.itemView.setOnClickListener(view -> onTradeClickListener.onItemClicked(position, deal) );
        }


    }

    @Override
    public TradeBuyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses its own row layout, which carries the dateOfReceipt and buildInstantButton views
        // that the holder looks up.
        View view = mInflater.inflate(R.layout.rv_item_trade_buy, parent, false);
        return new TradeBuyAdapter.ViewHolder(view);
    }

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
        OpenSansTextView dateOfReceipt;
        ImageView buildInstantButton;

        public ViewHolder(View itemView) {
            super(itemView);
            product = itemView.findViewById(R.id.product);
            quantity = itemView.findViewById(R.id.quantity);
            price = itemView.findViewById(R.id.price);
            country = itemView.findViewById(R.id.country);
            dateOfReceipt = itemView.findViewById(R.id.dateOfReceipt);
            buildInstantButton = itemView.findViewById(R.id.buildInstantButton);

        }
    }
}
