/*
 * Drives a country spinner whose closed state shows a header for the selected entry and whose
 * drop-down lists every territory with its emblem and name. The constructor keeps its own copy of
 * the items, sorted by SortNamesHelper with NAME_DOWN. getCount, the header and the rows all index
 * that sorted list, while the list handed to ArrayAdapter stays in the caller's order.
 * currentTopic selects the header entry, and setCurrentTopic redraws it. When the first item is a
 * Colony, every emblem shown is the player's own country's.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Territory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.SortNamesHelper;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.List;

public class MarqueeCountriesSpinnerAdapter extends ArrayAdapter<Territory> {

    /**
     * Index into the sorted list, not into the list passed to the constructor.
     */
    private int currentTopic = 0;
    private List<? extends Territory> mItems;
    private boolean isColonises;
    private  SortNamesHelper sortNamesHelper = new SortNamesHelper();

    public MarqueeCountriesSpinnerAdapter(Context context, int resource, List<? extends Territory> objects) {
        // The unchecked cast only satisfies ArrayAdapter's element type; items are read from it,
        // never added.
        super(context, resource, (List<Territory>) objects);
        mItems = sortNamesHelper.sortNames(objects, SortCountyType.NAME_DOWN);
        // Reads element 0, so the constructor needs a non-empty list. The result is fixed here and
        // is not updated by setmItems.
        isColonises = mItems.get(0) instanceof Colony;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, parent, convertView);
    }

    /**
     * Ignores position and always returns the header for currentTopic, so the closed spinner shows
     * what setCurrentTopic last set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getHeaderView(parent);
    }

    public void setCurrentTopic(int currentTopic) {
        this.currentTopic = currentTopic;
        notifyDataSetChanged();
    }

    /**
     * Replaces and re-sorts the items without calling notifyDataSetChanged and without resetting
     * currentTopic, which then indexes the new sorted list.
     */
    public void setmItems(List<? extends Territory> objects) {
        mItems = sortNamesHelper.sortNames(objects, SortCountyType.NAME_DOWN);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Inflates a new header on every call, with no view reuse. If no inflater service is
     * available, an empty View is returned.
     */
    private View getHeaderView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return new View(getContext());
        }
        View headerView = inflater.inflate(R.layout.spinner_arrow_header, parent, false);

        ImageView headerImage = headerView.findViewById(R.id.headerImage);
        headerImage.setVisibility(View.VISIBLE);
        // For colonies the emblem is the player's country; otherwise it is the selected entry's
        // own.
        headerImage.setImageBitmap(ResByName.countryEmblemById(isColonises ? PlayerCountry.getInstance().getId() : mItems.get(currentTopic).getId()));
        OpenSansTextView title = headerView.findViewById(R.id.headerTitle);
        // Unlike the drop-down rows, the header shows getNameTrans as it is, without
        // ResByName.stringByName.
        title.setText(mItems.get(currentTopic).getNameTrans());
        // A repeat limit of -1 scrolls the marquee without end. It runs only while the TextView is
        // selected, hence setSelected(true).
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setMarqueeRepeatLimit(-1);
        title.setSingleLine(true);
        title.setSelected(true);

        return headerView;
    }

    /**
     * Returns the id of the entry at currentTopic in the sorted list; it throws if currentTopic
     * lies outside that list.
     */
    public int getCurrentId() {
        return mItems.get(currentTopic).getId();
    }

    public int getCurrentTopic() {
        return currentTopic;
    }

    /**
     * Reuses convertView through the tagged CountryViewHolder. The inflater is needed, and
     * checked, only when a new row has to be inflated.
     */
    private View getItemView(int position, ViewGroup parent, View convertView) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CountryViewHolder holder;
        if (convertView == null) {
            if (inflater == null) {
                return new View(getContext());
            }
            convertView = inflater.inflate(R.layout.spinner_country_item, parent, false);
            holder = new CountryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }

        Context context = GameEngineController.getContext();
        int id = isColonises ? PlayerCountry.getInstance().getId() : mItems.get(position).getId();
        holder.itemTitle.setText(ResByName.stringByName(mItems.get(position).getNameTrans()));
        holder.itemTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.itemTitle.setMarqueeRepeatLimit(-1);
        holder.itemTitle.setSingleLine(true);
        holder.itemTitle.setSelected(true);
        // Glide loads the emblem into the row's image using GameEngineController's context.
        Glide.with(context).load(EmblemFactory.ourInstance().getEmblemById(id)).into(holder.imageView);
        // Both branches set the divider, since a recycled row may have been the last one; only the
        // final row hides it.
        if (position == mItems.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class CountryViewHolder {
        OpenSansTextView itemTitle;
        ImageView imageView;
        View divider;

        public CountryViewHolder(View view) {
            itemTitle = view.findViewById(R.id.itemTitle);
            imageView = view.findViewById(R.id.itemImage);
            divider = view.findViewById(R.id.itemDivider);
        }
    }
}
