/*
 * A spinner adapter whose entries are a fixed "by state" title followed by country names taken
 * from military actions, sorted and without duplicates. The closed spinner always shows
 * currentTopic, and the drop-down lists every entry. setCountriesList rebuilds the entries and
 * keeps the current topic only if it is still among them; otherwise the topic falls back to the
 * title. setCurrentTopic maps a drop-down position back to its entry.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MilitaryCampaignsCountryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * A LinkedHashSet keeps insertion order, with the title first and then the sorted names, and
     * it drops repeated names from actions in the same country.
     */
    private Set<String> countries;
    private String currentTopic;

    public MilitaryCampaignsCountryAdapter() {
        countries = new LinkedHashSet<>();

        LayoutInflater vi = (LayoutInflater) GameEngineController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater = vi;

        currentTopic = GameEngineController.getContext().getString(R.string.campaign_title_by_state);

        countries.add(GameEngineController.getContext().getString(R.string.campaign_title_by_state));
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    public String getCurrentTopic(){
        return currentTopic;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        ViewHolderItem viewHolderItem;
        if (view == null) {
            view = inflater.inflate(R.layout.spinner_main_item, parent, false);

            viewHolderItem = new ViewHolderItem(view);
            view.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) view.getTag();
        }

        // Positions index the set's insertion order; the set is copied to an array on every call.
        String countryName = (String) countries.toArray()[position];

        viewHolderItem.itemTitle.setText(countryName);

        // The last entry hides its divider.
        if (position == (countries.size() - 1)) {
            viewHolderItem.divider.setVisibility(View.INVISIBLE);
        } else {
            viewHolderItem.divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public Object getItem(int position) {
        return countries.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    /**
     * The closed view ignores position and always shows currentTopic.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolderHeader viewHolderHeader;
        if (view == null) {
            view = inflater.inflate(R.layout.spinner_arrow_rectangle_header, parent, false);
            viewHolderHeader = new ViewHolderHeader(view);
            view.setTag(viewHolderHeader);
        } else {
            viewHolderHeader = (ViewHolderHeader) view.getTag();
        }
        viewHolderHeader.headerTitle.setText(currentTopic);
        return view;
    }

    private class ViewHolderItem {
        OpenSansTextView itemTitle;
        View divider;

        ViewHolderItem(View convertView) {
            itemTitle = convertView.findViewById(R.id.itemTitle);
            divider = convertView.findViewById(R.id.itemDivider);
        }
    }

    private class ViewHolderHeader {
        OpenSansTextView headerTitle;

        ViewHolderHeader(View convertView) {
            headerTitle = convertView.findViewById(R.id.headerTitle);
        }
    }

    public void setCountriesList(List<MilitaryAction> writeLogsCountryList) {
        List<String> countryNameList = new ArrayList<>();
        for (MilitaryAction milCam : writeLogsCountryList) {
            countryNameList.add(milCam.getCountryName());
        }
        Collections.sort(countryNameList);
        countries.clear();
        // Adding the title first keeps it at index 0; a country name equal to the title would be
        // dropped as a duplicate.
        countries.add(GameEngineController.getContext().getString(R.string.campaign_title_by_state));
        countries.addAll(countryNameList);
        boolean isValidTopic = false;
        // Keeps the selection across refreshes. If the current topic is a country that no longer
        // appears, the topic returns to the title.
        for (Object topic : countries.toArray()) {
            if (((String) topic).equals(currentTopic)) {
                isValidTopic = true;
                break;
            }
        }
        if (!isValidTopic) {
            currentTopic = GameEngineController.getContext().getString(R.string.campaign_title_by_state);
        }
    }

    /**
     * id must be a position from 0 to getCount() - 1; anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setCurrentTopic(int id) {
        currentTopic = (String) countries.toArray()[id];
    }
}
