/*
 * Shows a ranking of countries in an AdapterView, built from a list of (country id, score) pairs
 * and kept in the list's order. getView recycles rows through a holder stored in the view tag. For
 * each row it writes a 1-based rank, the country name, the score through NumberHelp and the emblem
 * loaded by Glide, and it highlights the player's own country. Names come from the PlayerCountry
 * and CountriesController singletons, and the context comes from GameEngineController.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.List;

public class LocalRatingAdapter extends BaseAdapter {
    /**
     * Pair.first is the country id and Pair.second is the score. The caller's list is held by
     * reference, so the order it was given in is the order shown.
     */
    private List<Pair<Integer, Long>> ratingList;

    public LocalRatingAdapter(List<Pair<Integer, Long>> ratingList) {
        this.ratingList = ratingList;
    }

    @Override
    public int getCount() {
        return ratingList.size();
    }

    @Override
    public Object getItem(int position) {
        return ratingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder viewHolder;

        // A null convertView means there is no row to reuse, so one is inflated and a new holder
        // is attached as its tag; otherwise the tag set here is read back.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) GameEngineController.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rv_country_rating_item, parent, false);
            viewHolder = new CountryViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CountryViewHolder) convertView.getTag();
        }

        String orderNumber;
        // RTL puts the dot before the number, so position 2 gives ".3" instead of "3.".
        if ( GameEngineController.isRtl() ) {
            orderNumber = ".".concat(String.valueOf(position + 1));
        }
        else {
            orderNumber = String.valueOf(position + 1).concat(".");
        }
        viewHolder.tvOrder.setText(orderNumber);

        // The player's row uses the custom name when isCountryName() is true, otherwise the name
        // resource, and is coloured dark green. Other rows look up their country by id and are
        // dark grey. Both branches set the colour because rows are recycled.
        if (ratingList.get(position).first == PlayerCountry.getInstance().getId()) {
            viewHolder.itemTitle.setText(PlayerCountry.getInstance().isCountryName() ? PlayerCountry.getInstance().getCountryName() : ResByName.stringByName(PlayerCountry.getInstance().getName()));
            viewHolder.itemTitle.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGreen));
        } else {
            viewHolder.itemTitle.setText(ResByName.stringByName(CountriesController.getInstance().getCountryById(ratingList.get(position).first).getName()));
            viewHolder.itemTitle.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey));
        }

        NumberHelp.set(viewHolder.tvScore, ratingList.get(position).second);
        // The emblem is looked up by the same country id as the name.
        Glide.with(GameEngineController.getContext())
                .load(EmblemFactory.ourInstance().getEmblemById(ratingList.get(position).first))
                .into(viewHolder.flag);

        // INVISIBLE hides the divider under the last row but keeps its space; the else branch
        // restores it on recycled rows.
        if (position == ratingList.size() - 1) {
            viewHolder.itemDivider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.itemDivider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class CountryViewHolder {
        OpenSansTextView tvOrder;
        OpenSansTextView itemTitle;
        OpenSansTextView tvScore;
        ImageView flag;
        View itemDivider;

        public CountryViewHolder(View view) {
            tvOrder = view.findViewById(R.id.tvOrder);
            itemTitle = view.findViewById(R.id.itemTitle);
            tvScore = view.findViewById(R.id.tvScore);
            flag = view.findViewById(R.id.flag);
            itemDivider = view.findViewById(R.id.itemDivider);
        }
    }

}
