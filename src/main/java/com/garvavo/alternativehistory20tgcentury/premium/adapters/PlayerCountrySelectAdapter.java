/*
 * Builds, in the constructor, a list of lightweight country records from the parallel arrays in
 * CountryConstants, leaving out any country whose votes entry is zero, and sorts it by localized
 * name with the default locale's Collator. The list then backs a spinner. The closed spinner shows
 * one header row naming the country at position currentTopic. The open drop-down shows one row per
 * country with its emblem and a name colored by whether it can be played. A record's id stays its
 * index into the CountryConstants arrays, while its list position comes from the sort, so callers
 * map ids to positions with the lookup methods.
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
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerCountrySelectAdapter extends BaseAdapter {

    /**
     * A position in the sorted list, not a country id; the header row shows the name at this
     * position, and it is 0 until set.
     */
    private int currentTopic = 0;

    private List<CountryLightweight> countries = new ArrayList<>();

    public PlayerCountrySelectAdapter() {
        super();
        // Every index of CountryConstants.names is tried, so the other CountryConstants arrays
        // read in createLightweightCountry must be at least that long.
        for (int i = 0; i < CountryConstants.names.length; i++) {
            CountryLightweight country = createLightweightCountry(i);
            if (country != null ) {
                countries.add(country);
            }
        }

        // Sorting happens after filtering, so list positions differ from ids; the Collator orders
        // names by locale rules rather than by raw char values.
        Collections.sort(countries, (c1, c2) -> Collator.getInstance().compare(c1.localizedName, c2.localizedName));
    }

    @Override
    public int getCount() {
        return getItemsCount();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getCurrentTopic() {
        return currentTopic;
    }

    public void setCurrentTopic(int currentTopic) {
        this.currentTopic = currentTopic;
    }

    /**
     * Inflates a fresh header on each call and reads countries.get(currentTopic), so currentTopic
     * must lie within 0..size-1 or the lookup throws.
     */
    private View getHeaderView(ViewGroup parent) {
        View view = ((LayoutInflater) GameEngineController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.spinner_header_select_country, parent, false);
        final OpenSansTextView headerTitle = view.findViewById(R.id.headerTitle);
        headerTitle.setText(countries.get(currentTopic).localizedName);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the recyclable item layout, while getView below shows only the
        // header.
        return getItemView(position, parent, convertView);
    }

    /**
     * Linear scan from the start that returns the first position whose record has this id, or 0,
     * the first sorted country, when none matches.
     */
    public int getPositionForId(int id) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).id == id) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        // The position is ignored, because the closed spinner always names the country at
        // currentTopic.
        return getHeaderView(parent);
    }

    public int getItemsCount() {
        return countries.size();
    }

    private View getItemView(int position, ViewGroup parent, View convertView) {
        CountryViewHolder holder;
        // A recycled row brings its holder in its tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = ((LayoutInflater) GameEngineController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.spinner_player_country_select, parent, false);
            holder = new CountryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }
        holder.itemTitle.setText(countries.get(position).localizedName);
        // Dark grey is set first on every bind because a recycled row may still carry the green of
        // the country it showed before.
        holder.itemTitle.setTextColor(ContextCompat.getColor(GameEngineController.getContext(),
                R.color.colorDarkGrey));
        // Without premium or gold, only countries whose namesId value appears in freeCountryName
        // turn green; with either one enabled, every row turns green.
        if (!GameEngineController.getInstance().getInAppShopController().getPremiumOrGoldEnabled()) {
            for (int countryId : CountryConstants.freeCountryName) {
                if (countryId == CountryConstants.namesId[countries.get(position).id]) {
                    holder.itemTitle.setTextColor(ContextCompat.getColor(GameEngineController.getContext(),
                            R.color.colorDarkGreen));
                    break;
                }
            }
        } else {
            holder.itemTitle.setTextColor(ContextCompat.getColor(GameEngineController.getContext(),
                    R.color.colorDarkGreen));
        }
        Glide.with(GameEngineController.getContext()).load(EmblemFactory.ourInstance().getEmblemById(countries.get(position).id)).into(holder.flag);
        // The last row hides its divider, and every other row sets it visible again, which undoes
        // a hide left over from recycling.
        if (position == countries.size() - 1) {
            holder.itemDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.itemDivider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Returns null for a zero votes entry, which the constructor treats as leaving this country
     * out; id must be a valid index into each array read below.
     */
    public CountryLightweight createLightweightCountry(int id) {
        if (CountryConstants.votes[id] == 0) return null;

        CountryLightweight lightweight = new CountryLightweight();
        lightweight.id = id;
        lightweight.localizedName = ResByName.stringById(id);
        lightweight.capital = CountryConstants.capitals[id];
        lightweight.area = CountryConstants.areas[id];
        lightweight.population = CountryConstants.populations[id];

        // army columns: 0 swordsmen, 2 archers, 4 warships, 5 siege weapons
        double potential = CountryConstants.armies[id][0]
                * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SWORDSMAN)
                + CountryConstants.armies[id][2]
                * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.ARCHER)
                + CountryConstants.armies[id][4]
                * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.WARSHIP)
                + CountryConstants.armies[id][5]
                * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SIEGE_WEAPON);
        // The weighted sum is divided by 10 and cast to int, truncating toward zero, so a sum of
        // 1234.7 gives 123.
        lightweight.potential = (int) (potential / 10);

        lightweight.religion = CountryConstants.religions[id];
        lightweight.income = CountryConstants.incomes[id];

        return lightweight;
    }

    private class CountryViewHolder {
        public OpenSansTextView itemTitle;
        public ImageView flag;
        public View itemDivider;

        public CountryViewHolder(View view) {
            itemTitle = view.findViewById(R.id.itemTitle);
            flag = view.findViewById(R.id.flag);
            itemDivider = view.findViewById(R.id.itemDivider);
        }
    }

    /**
     * Same search as getPositionForId: it returns the first matching position, or 0 if the id was
     * filtered out or is unknown.
     */
    public int getCountryPositionById(int id) {
        if (countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                CountryLightweight country = countries.get(i);
                if (country.id == id) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Holds one country's figures, copied once when the list is built, so rows read these fields
     * instead of the CountryConstants arrays.
     */
    public class CountryLightweight {
        public int id;
        public String localizedName;
        public int capital;
        public int area;
        public long population;
        public long potential;
        public int religion;
        public long income;
    }
}
