/*
 * Feeds an expandable help list in which each group is a title from the help_titles string array.
 * Each group has exactly one child, the description at the same index in help_descriptions. Group
 * and child rows are inflated once and reused through convertView. The fifth group's description
 * is a format string filled in with a figure derived from the player's country.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class HelpListViewAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> titles;
    private List<String> descriptions;

    public HelpListViewAdapter(Context context) {
        titles = Arrays.asList(context.getResources().getStringArray(R.array.help_titles));
        descriptions = Arrays.asList(context.getResources().getStringArray(R.array.help_descriptions));
        mContext = context;
    }

    /**
     * The child position is ignored because each group has a single child, so the group index
     * alone picks the description.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return descriptions.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A row is inflated without a parent only when none is offered for reuse; later calls
        // rebind the recycled view.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.exp_list_view_main_child,
                    null);
        }

        OpenSansTextView childText = convertView.findViewById(R.id.textChild);

        // Group index 4 is treated as a format string and filled with the populations entry for
        // the player country's id divided by 15, formatted by NumberHelp. An empty or single-space
        // description leaves the text unset.
        if (groupPosition != 4) {
            childText.setText(descriptions.get(groupPosition));
        } else {
            String s = descriptions.get(groupPosition);
            if(!s.isEmpty() && !s.equals(" "))
                childText.setText(String.format(s, NumberHelp.get(new BigDecimal(CountryConstants.populations[PlayerCountry.getInstance().getId()] / 15))));
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, which holds its description.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.exp_list_view_main_group,
                    null);
        }

        ImageView groupIndicator = convertView.findViewById(R.id.groupIndicator);
        // Ties the indicator's selected state to whether the group is currently expanded.
        groupIndicator.setSelected(isExpanded);

        OpenSansTextView group = convertView.findViewById(R.id.textGroup);
        group.setText(titles.get(groupPosition));

        return convertView;
    }

    @Override

    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
