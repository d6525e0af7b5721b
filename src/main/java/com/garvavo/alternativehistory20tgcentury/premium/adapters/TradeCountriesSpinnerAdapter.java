/*
 * Backs a spinner that picks a trade partner country, with a parallel prices list in which
 * prices[i] belongs to countries[i]. The closed spinner shows a header with the selected country's
 * emblem and name, while the drop-down rows show name, price and emblem, plus a delivery time
 * outside the sell dialog. setCurrentTopic guards selection: unless isSellColony is set, picking a
 * country without an active trade agreement raises a TRADE_INFO_WITH_OPTIONS event and keeps the
 * old selection. inSellDialog is set only in the constructor, so recycled row views match the
 * layout chosen when they were inflated.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TradeCountriesSpinnerAdapter extends BaseAdapter {

    /**
     * countries and prices are read by the same position, so both lists must be the same length
     * and in the same order.
     */
    private List<Country> countries = new ArrayList<>();
    private List<BigDecimal> prices = new ArrayList<>();
    /**
     * Index of the selected country in countries; it starts at 0 and changes only through an
     * accepted setCurrentTopic.
     */
    private int currentTopic = 0;
    boolean isSellColony;
    private boolean inSellDialog;

    /**
     * isSellColony turns off the trade-agreement colouring and the selection check; isOnSellDialog
     * picks the sell row layout and drops the delivery time.
     */
    public TradeCountriesSpinnerAdapter(List<Country> countries, List<BigDecimal> prices, boolean isSellColony, boolean isOnSellDialog) {
        this.isSellColony = isSellColony;
        this.inSellDialog = isOnSellDialog;
        setItems(countries, prices);
    }

    @Override
    public int getCount() {
        return getItemsCount();
    }

    public int getItemsCount() {
        return countries.size();
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Used for the closed spinner; the emblem here comes from ResByName, while drop-down rows load
     * theirs through EmblemFactory and Glide.
     */
    private View getHeaderView(int position, ViewGroup container, View convertView) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) GameEngineController.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_arrow_header, container, false);
        }

        ImageView image = convertView.findViewById(R.id.headerImage);
        image.setVisibility(View.VISIBLE);
        image.setImageBitmap(ResByName.countryEmblemById(countries.get(position).getId()));

        OpenSansTextView title = convertView.findViewById(R.id.headerTitle);
        // The country id indexes CountryConstants.namesId directly, so ids must lie inside that
        // array.
        title.setText(CountryConstants.namesId[countries.get(position).getId()]);

        return convertView;
    }

    private View getItemView(int position, ViewGroup container, View convertView) {
        ViewHolder holder;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) GameEngineController.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (!inSellDialog) {
                convertView = inflater.inflate(R.layout.spinner_trade_country_buy, container, false);
            } else {
                convertView = inflater.inflate(R.layout.spinner_trade_country, container, false);
            }

            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.itemImage);
            holder.itemPrice = convertView.findViewById(R.id.itemPrice);
            holder.itemTitle = convertView.findViewById(R.id.itemTitle);
            holder.devider = convertView.findViewById(R.id.itemDivider);
            holder.coinIcon = convertView.findViewById(R.id.coin);
            // Only the buy layout shows the delivery time
            if (!inSellDialog) {
                holder.deliveryTime = convertView.findViewById(R.id.deliveryTime);
                holder.timeIcon = convertView.findViewById(R.id.timeIcon);
            }

            convertView.setTag(holder);
        }

        // Read back from the tag on both fresh and recycled views; the tag is set only when the
        // view is inflated here.
        holder = (ViewHolder) convertView.getTag();

        holder.coinIcon.setImageResource(R.drawable.ic_toolbar_money);

        holder.itemTitle.setText(CountryConstants.namesId[countries.get(position).getId()]);

        // Country names turn dark green when a trade agreement is active and dark grey otherwise;
        // when isSellColony is set they are always dark grey.
        if (!isSellColony) {
            if (DiplomacyController.getInstance().countryHasActiveTradeAgreement(countries.get(position).getId())) {
                holder.itemTitle.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGreen));
            } else {
                holder.itemTitle.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey));
            }
        } else {
            holder.itemTitle.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey));
        }

        holder.itemPrice.setText(String.format(Locale.ENGLISH, "%s", NumberHelp.get(prices.get(position))));

        Glide.with(GameEngineController.getContext())
                .load(EmblemFactory.ourInstance().getEmblemById(countries.get(position).getId()))
                .into(holder.imageView);

        if (!inSellDialog) {
            // The second argument drops from 1/3 to 0.8/3, about 0.333 to 0.267 or a fifth less,
            // once the ECONOMY_THREE_TRADE_ROUTES research is finished.
            holder.deliveryTime.setText(NumberHelp.get(CountryDistances.getDistancePlayer(
                    countries.get(position).getId(),
                    BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_THREE_TRADE_ROUTES) ? 0.8 / 3 : 1.0 / 3)));
            holder.timeIcon.setImageResource(R.drawable.ic_timer);
        }

        // The last row hides its divider with INVISIBLE, which keeps its space; for three
        // countries only position 2 hides it.
        if (position == countries.size() - 1) {
            holder.devider.setVisibility(View.INVISIBLE);
        } else {
            holder.devider.setVisibility(View.VISIBLE);
        }


        return convertView;
    }


    @Override
    public Object getItem(int i) {
        // This indexes countries the same way as getView and getDropDownView.
        return countries.get(i);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, parent, convertView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getHeaderView(position, parent, convertView);
    }

    public int getCurrentTopic() {
        return currentTopic;
    }

    /**
     * Returns false and leaves currentTopic unchanged when a buy partner lacks an active trade
     * agreement; the event carries the country id, a false flag and a message naming the country.
     * For a sell colony any index is accepted.
     */
    public boolean setCurrentTopic(int currentTopic) {
        if (!isSellColony &&
                !DiplomacyController
                        .getInstance().countryHasActiveTradeAgreement(countries.get(currentTopic).getId())) {
            final BundleUtil mes = new BundleUtil()
                    .id(countries.get(currentTopic).getId())
                    .bool(false)
                    .mes(GameEngineController.getString(R.string.dialog_no_trade_agreement_message,
                            ResByName.stringById(countries.get(currentTopic).getId())));
            GameEngineController.onEvent(EventType.TRADE_INFO_WITH_OPTIONS, mes.get());
            return false;
        }
        this.currentTopic = currentTopic;
        return true;
    }

    /**
     * Replaces both lists by reference; callers must keep the two lists aligned by index and tell
     * the spinner the data changed.
     */
    public void setItems(List<Country> items, List<BigDecimal> prices) {
        this.countries = items;
        this.prices = prices;
    }

    /**
     * Holds the drop-down row views; timeIcon and deliveryTime stay null in the sell dialog
     * layout.
     */
    private class ViewHolder {
        ImageView imageView;
        OpenSansTextView itemTitle;
        OpenSansTextView itemPrice;
        ImageView coinIcon;
        View devider;
        ImageView timeIcon;
        OpenSansTextView deliveryTime;

    }


}
