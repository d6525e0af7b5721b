/*
 * Lists every country with its emblem, name and vote count. The constructor loads the countries
 * from the game engine's countries controller, and updateCountryAfterSort swaps in a re-sorted
 * list from the same controller. Rows are bound straight from that list by position.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.List;

public class MeetingsVotesAdapter extends RecyclerView.Adapter<MeetingsVotesAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Rows map one-to-one to this list, which is replaced wholesale on each sort.
     */
    private List<Country> countries;

    public MeetingsVotesAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        countries = GameEngineController.getInstance().getCountriesController().getCountries();
    }

    // inflates the row layout from xml when needed
    @Override
    public MeetingsVotesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_meetings_votes, parent, false);
        return new MeetingsVotesAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(MeetingsVotesAdapter.ViewHolder holder, int position) {
        // The country id doubles as an index into CountryConstants.namesId, so every id must fall
        // within that array.
        holder.countryName.setText(CountryConstants.namesId[countries.get(position).getId()]);
        holder.votes.setText(String.valueOf(countries.get(position).getVotes()));
        holder.itemImage.setImageBitmap(ResByName.countryEmblemById(countries.get(position).getId()));

        // The last row's divider is made invisible but keeps its space. The else branch restores
        // the divider because holders are recycled between positions.
        if (position == countries.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);

        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return countries.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        OpenSansTextView countryName;
        OpenSansTextView votes;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.itemImage);
            countryName = itemView.findViewById(R.id.botCountryName);
            votes = itemView.findViewById(R.id.votes);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Only replaces the list; the caller must notify the adapter afterwards for the new order to
     * appear.
     */
    public void updateCountryAfterSort(SortCountyType type) {
        this.countries = CountriesController.getInstance().getCountries(
                CountriesController.getInstance().getCountries(), type);
    }
}
