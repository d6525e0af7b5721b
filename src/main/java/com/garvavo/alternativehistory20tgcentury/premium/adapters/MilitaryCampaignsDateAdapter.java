/*
 * Backs a spinner with three heading strings read from resources through the shared game context;
 * the strings sit in a LinkedHashSet, so positions follow the order they were added. The closed
 * spinner (getView) always shows the entry at currentTopic rather than the position it is given.
 * Drop-down rows show each entry with a divider under every row but the last. Callers move the
 * selection with setCurrentTopic and read the chosen string back with getCurrentTopic.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class MilitaryCampaignsDateAdapter extends BaseAdapter {

    private int currentTopic = 0;
    private final LayoutInflater inflater;
    /**
     * Insertion order gives positions 0, 1 and 2 in the order of the adds below; if two resource
     * strings were equal the set would keep one, getCount would return 2, and lookups at index 2
     * would throw.
     */
    private Set<String> dates;

    public MilitaryCampaignsDateAdapter() {
        dates = new LinkedHashSet<>();
        inflater = (LayoutInflater) GameEngineController.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dates.add(GameEngineController.getContext().getString(R.string.campaign_title_by_date));
        dates.add(GameEngineController.getContext().getString(R.string.campaign_title_nearest));
        dates.add(GameEngineController.getContext().getString(R.string.campaign_title_latest));
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_main_item, parent, false);
            holder = new ViewHolderItem(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderItem) convertView.getTag();
        }

        // A Set has no index access, so every lookup copies it to an array and indexes that; this
        // costs a copy per row, which stays small with three entries.
        String topic = (String) Arrays.asList(dates.toArray()).get(position);
        holder.itemTitle.setText(topic);

        // Only the last row hides its divider (position 2 of 3); INVISIBLE keeps the row's height
        // unchanged where GONE would not.
        if (position == dates.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return Arrays.asList(dates.toArray()).get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHeader holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_arrow_rectangle_header, parent, false);
            holder = new ViewHolderHeader(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolderHeader) convertView.getTag();
        }
        // The header ignores position and shows the stored topic, so the closed spinner changes
        // only after setCurrentTopic.
        holder.headerTitle.setText((String) Arrays.asList(dates.toArray()).get(currentTopic));

        return convertView;
    }

    /**
     * The index is not range-checked; getView and getCurrentTopic throw later for any value
     * outside 0..getCount()-1.
     */
    public void setCurrentTopic(int currentTopic) {
        this.currentTopic = currentTopic;
    }

    public String getCurrentTopic() {
        return (String) Arrays.asList(dates.toArray()).get(currentTopic);
    }

    private class ViewHolderItem {
        OpenSansTextView itemTitle;
        View divider;
        ViewHolderItem(View view) {
            itemTitle = view.findViewById(R.id.itemTitle);
            divider = view.findViewById(R.id.itemDivider);
        }
    }

    private class ViewHolderHeader {
        OpenSansTextView headerTitle;
        ViewHolderHeader(View view) {
            headerTitle = view.findViewById(R.id.headerTitle);
        }
    }

}
