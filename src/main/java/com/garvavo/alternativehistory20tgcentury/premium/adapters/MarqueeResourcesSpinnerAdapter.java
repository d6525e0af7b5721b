/*
 * Drives a resource spinner over a list of resource keys. The closed state shows a header with the
 * trade icon and production name of the key at currentTopic, and the drop-down shows one row per
 * key. Icons come from IconFactory.getResourceTrade and labels from StringsFactory.getProduction,
 * both looked up by the key. The keys keep the order given, and the adapter reads the same list it
 * hands to ArrayAdapter.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.List;

public class MarqueeResourcesSpinnerAdapter extends ArrayAdapter<String> {

    private int currentTopic = 0;
    private List<String> mItems;

    public MarqueeResourcesSpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        mItems = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, parent);
    }

    /**
     * Position is ignored; the header always reflects currentTopic.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getHeaderView(parent);
    }

    /**
     * notifyDataSetChanged makes the spinner redraw the header for the new index.
     */
    public void setCurrentTopic(int currentTopic) {
        this.currentTopic = currentTopic;
        notifyDataSetChanged();
    }

    /**
     * Inflates a new header per call and returns an empty View when no inflater service exists.
     * The title gets no marquee settings here, unlike the country and string spinners.
     */
    private View getHeaderView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return new View(getContext());
        }
        View headerView = inflater.inflate(R.layout.spinner_arrow_header, parent, false);
        ((ImageView) headerView.findViewById(R.id.headerImage)).setVisibility(View.VISIBLE);
        ((ImageView) headerView.findViewById(R.id.headerImage)).setImageResource(
                IconFactory.getResourceTrade(mItems.get(currentTopic)));
        final OpenSansTextView name = headerView.findViewById(R.id.headerTitle);
        name.setText(StringsFactory.getProduction(mItems.get(currentTopic)));
        return headerView;
    }

    /**
     * A new row is inflated on every call and convertView is not reused, so the divider only needs
     * hiding on the last row and never needs re-showing. Returns an empty View when no inflater
     * service is available.
     */
    private View getItemView(int position, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return new View(getContext());
        }
        View itemView = inflater.inflate(R.layout.spinner_country_item, parent, false);
        final OpenSansTextView itemTitle = itemView.findViewById(R.id.itemTitle);
        itemTitle.setText(StringsFactory.getProduction(mItems.get(position)));
        ((ImageView) itemView.findViewById(R.id.itemImage)).setImageResource(IconFactory.getResourceTrade(mItems.get(position)));
        if (position == mItems.size() - 1) {
            itemView.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
        }
        return itemView;
    }
}
