/*
 * Drives a spinner of plain strings taken from an array. The closed state shows a header with the
 * string at currentTopic, and the drop-down shows one row per string. Both texts scroll as
 * marquees when they are too long for one line.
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

public class MarqueeSpinnerAdapter extends ArrayAdapter<String> {

    private int currentTopic = 0;

    /**
     * The same array handed to ArrayAdapter, read directly by index.
     */
    private String[] mItems;

    public MarqueeSpinnerAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        mItems = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position is ignored; the header always shows currentTopic, which is set through
        // setCurrentTopic.
        return getHeaderView(parent);
    }

    public void setCurrentTopic(int currentTopic) {
        this.currentTopic = currentTopic;
        notifyDataSetChanged();
    }

    /**
     * A new header is inflated on each call, and an empty View is returned when no inflater
     * service is available.
     */
    private View getHeaderView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return new View(getContext());
        }
        View headerView = inflater.inflate(R.layout.spinner_arrow_header, parent, false);
        OpenSansTextView title = headerView.findViewById(R.id.headerTitle);
        title.setText(mItems[currentTopic]);
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 repeats the marquee forever, and setSelected(true) is what lets it
        // run.
        title.setMarqueeRepeatLimit(-1);
        title.setSingleLine(true);
        title.setSelected(true);
        return headerView;
    }

    /**
     * Rows use the spinner_main_item layout and are inflated fresh each time, with convertView
     * unused. Only the last entry hides its divider.
     */
    private View getItemView(int position, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return new View(getContext());
        }
        View itemView = inflater.inflate(R.layout.spinner_main_item, parent, false);
        OpenSansTextView item = itemView.findViewById(R.id.itemTitle);
        item.setText(mItems[position]);
        item.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        item.setMarqueeRepeatLimit(-1);
        item.setSingleLine(true);
        item.setSelected(true);
        if (position == mItems.length - 1) {
            itemView.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
        }
        return itemView;
    }
}
