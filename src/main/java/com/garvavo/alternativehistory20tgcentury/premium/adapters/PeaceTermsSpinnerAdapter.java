/*
 * Adapts a list of peace-term strings to a Spinner. The closed spinner always shows the term at
 * currentTopic, drawn as an arrow header with a scrolling marquee title. The drop-down shows one
 * row per term, with a divider that is hidden after the last entry. Counts and items come from
 * mItems, the list given to the constructor or to setItems, not from the ArrayAdapter's own
 * storage.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.List;

/**
 * Spinner over the peace treaty terms. The closed view shows the term at currentTopic; the rows
 * come from the list last given to the constructor or setItems.
 */
public class PeaceTermsSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Index into mItems for the header; it must stay below mItems.size(), or getHeaderView throws.
     */
    private int currentTopic = 0;
    /**
     * Holds the same list object the caller passed in, so changes the caller makes to that list
     * show up in getCount and the rows.
     */
    private List<String> mItems;

    public PeaceTermsSpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        // The list is also handed to ArrayAdapter, but getCount, getItem and both views read
        // mItems.
        mItems = objects;
    }

    @Override
    public int getCount() {
        // Keyed to mItems, so after setItems the spinner counts the new list.
        return mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Gives the same value as getCount.
     */
    public int getItemsCount() {
        return mItems.size();
    }

    /**
     * Swaps the list that counts and views read from; currentTopic is kept, so it must still fit
     * the new list.
     */
    public void setItems(List<String> items) {
        mItems = items;
    }

    public void setCurrentTopic(int currentTopic) {
        this.currentTopic = currentTopic;
        // Notifying makes the spinner call getView again, which redraws the header with the new
        // term.
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position is not used; the closed view follows currentTopic, not the spinner's own
        // selection.
        return getHeaderView(parent);
    }

    private View getHeaderView(ViewGroup parent) {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_arrow_header, parent, false);
        OpenSansTextView title = headerView.findViewById(R.id.headerTitle);
        // Reads the term by currentTopic; an empty list or an index past the end throws here.
        title.setText(mItems.get(currentTopic));
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 makes the marquee repeat without end.
        title.setMarqueeRepeatLimit(-1);
        title.setSingleLine(true);
        // Selection is required for the marquee to scroll.
        title.setSelected(true);
        return headerView;
    }

    private View getItemView(int position, ViewGroup parent) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_main_item, parent, false);
        OpenSansTextView item = itemView.findViewById(R.id.itemTitle);
        // Each drop-down row shows the term at its own position.
        item.setText(mItems.get(position));
        // Rows are new on each call, so the divider is hidden only on the last entry.
        if (position == mItems.size() - 1) {
            itemView.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
        }
        return itemView;
    }
}
