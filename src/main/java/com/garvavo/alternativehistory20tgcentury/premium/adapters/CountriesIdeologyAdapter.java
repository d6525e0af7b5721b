/*
 * Lists countries with their ideology and an action to push the player's ideology to them,
 * reporting clicks through IdeologyClickListener. updateCountries either reloads the list from
 * CountriesController for name orders, or reorders the current list by how many countries share
 * each ideology for power orders. For that reason the list must have been loaded once by a name
 * order before any power order is used, and the constructor does this through the default
 * NAME_DOWN. actionComplete and updateCountryPosition refresh single rows by country id after
 * state changes elsewhere.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.IActionComplete;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports clicks to the listener and refreshes rows itself when actionComplete is called.
 */
public class CountriesIdeologyAdapter extends RecyclerView.Adapter<CountriesIdeologyAdapter.ViewHolder> implements IActionComplete {

	private final LayoutInflater mInflater;
	private List<Country> countries;
	private SortCountyType sortCountyType = SortCountyType.NAME_DOWN;
	private IdeologyClickListener listener;

	/**
	 * One flag shared by all rows: after any click, clicks on every row are ignored for 600 ms.
	 */
	private boolean clicked;

	public interface IdeologyClickListener {
		void ideologyClicked(int countryId);
	}

	public CountriesIdeologyAdapter(Context context, IdeologyClickListener listener) {
		this.mInflater = LayoutInflater.from(context);
		this.listener = listener;
		updateCountries();
	}

	//count how many countries follow each ideology
	private Map<IdeologyType, Integer> getIdeologiesRating() {
		// Every ideology is seeded with 0 first, so the lookup in the loop below never unboxes a
		// null. For three countries, two of ideology A and one of B, the result is A=2 and B=1,
		// with every other ideology at 0.
		Map<IdeologyType, Integer> ideologiesRating = new HashMap<>();

		for (IdeologyType ideologyType : IdeologyType.values()) {
			ideologiesRating.put(ideologyType, 0);
		}

		for (Country country : countries) {
			ideologiesRating.put(country.getIdeologyType(), ideologiesRating.get(country.getIdeologyType()) + 1);
		}

		return ideologiesRating;
	}

	@Override
	public void actionComplete(int id) {
		// An id that is not in the list falls back to redrawing every row.
		int position = getItemById(id);
		if (position == -1) {
			this.notifyDataSetChanged();
		} else {
			this.notifyItemChanged(position);
		}
	}

	/**
	 * Returns the first index whose country has this id, or -1 when there is none.
	 */
	public int getItemById(int countryId) {
		for (int i = 0; i < countries.size(); i++) {
			int id = countries.get(i).getId();
			if (id == countryId) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getItemCount() {
		return countries.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// An out-of-range position returns without binding, so the recycled holder keeps its old
		// content.
		if (countries.size() == 0 || position == -1 || position >= countries.size()) return;

		final Country country = countries.get(position);
		holder.countryImage.setImageBitmap(ResByName.countryEmblemById(country.getId()));
		// The country id is used directly as an index into the name table.
		holder.countryName.setText(CountryConstants.namesId[country.getId()]);
		// Countries that already follow the player's current ideology get no action. The icon is
		// GONE while the button is only INVISIBLE, so the button still holds its layout space.
		if (country.getIdeologyType().equals(IdeologyController.getInstance().getIdeology().getCurrentIdeology())) {
			holder.sendImage.setVisibility(View.GONE);
			holder.sendButton.setVisibility(View.INVISIBLE);
		} else {
			holder.sendImage.setVisibility(View.VISIBLE);
			holder.sendButton.setVisibility(View.VISIBLE);
			// An existing ideology record for the country shows the clock, which marks an action
			// already in progress.
			if (IdeologyController.getInstance().getIdeologyByCountryId(country.getId()) != null) {
				Glide.with(holder.itemView.getContext().getApplicationContext()).load(R.drawable.ic_clock).into(holder.sendImage);
			} else {
				Glide.with(holder.itemView.getContext().getApplicationContext()).load(R.drawable.ic_ideology_flame).into(holder.sendImage);
			}
		}
		holder.potentialValue.setText(StringsFactory.getIdeologyTitle(country.getIdeologyType()));
		holder.ivIcon.setImageResource(IconFactory.getIdeology(country.getIdeologyType()));

		if (position == countries.size() - 1) {
			holder.divider.setVisibility(View.INVISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		holder.sendButton.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				// A click is dropped while the shared flag is set. The Handler is bound to the
				// looper of the thread handling the click, and clears the flag 600 ms later.
				if (clicked) {
					return;
				}
				clicked = true;
				listener.ideologyClicked(country.getId());
				new Handler().postDelayed(() -> clicked = false, 600L);
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.rv_item_countries_ideology, parent, false);
		return new ViewHolder(view);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView countryImage;
		OpenSansTextView countryName;
		OpenSansTextView potentialValue;
		ImageView sendButton;
		ImageView sendImage;
		View divider;
		ImageView ivIcon;
		LinearLayout valueContainer;

		public ViewHolder(View itemView) {
			super(itemView);
			countryImage = itemView.findViewById(R.id.countryImage);
			countryName = itemView.findViewById(R.id.countryName);
			potentialValue = itemView.findViewById(R.id.potentialValue);
			sendButton = itemView.findViewById(R.id.sendButton);
			sendImage = itemView.findViewById(R.id.sendImage);
			ivIcon = itemView.findViewById(R.id.ivIcon);
			divider = itemView.findViewById(R.id.divider);
			valueContainer = itemView.findViewById(R.id.valueContainer);
		}
	}

	/**
	 * Only stores the type; updateCountries applies it.
	 */
	public void setSortCountyType(SortCountyType sortCountyType) {
		this.sortCountyType = sortCountyType;
	}

	public void updateCountries() {
		//power sorting orders the current countries by how widespread their ideology is
		if (sortCountyType.equals(SortCountyType.POWER_DOWN)
				|| sortCountyType.equals(SortCountyType.POWER_UP)) {

			// The counts are taken once before sorting, so the comparators read a fixed map. Ties
			// in count fall back to the ideology's string form, which keeps countries with the
			// same ideology together. With A=2 and B=1, POWER_DOWN gives A, A, B and POWER_UP
			// gives B, A, A. The list is sorted in place and is not reloaded.
			final Map<IdeologyType, Integer> ideologiesPowerMap = getIdeologiesRating();
			if (sortCountyType.equals(SortCountyType.POWER_DOWN)) {
				Collections.sort(countries, (c1, c2) -> {
					Integer i1 = ideologiesPowerMap.get(c1.getIdeologyType());
					Integer i2 = ideologiesPowerMap.get(c2.getIdeologyType());
					//sort first by value
					if (!i1.equals(i2)) {
						return i2.compareTo(i1);
					} else {
						//sort by string then
						return c1.getIdeologyType().toString().compareTo(c2.getIdeologyType().toString());
					}
				});
			} else if (sortCountyType.equals(SortCountyType.POWER_UP)) {
				Collections.sort(countries, (c1, c2) -> {
					Integer i1 = ideologiesPowerMap.get(c1.getIdeologyType());
					Integer i2 = ideologiesPowerMap.get(c2.getIdeologyType());
					//sort first by value
					if (!i1.equals(i2)) {
						return i1.compareTo(i2);
					} else {
						//sort by string then
						return c1.getIdeologyType().toString().compareTo(c2.getIdeologyType().toString());
					}
				});
			}
		} else {
			// Name orders replace the list with a fresh one from the controller.
			countries = CountriesController.getInstance().getCountries(sortCountyType);
		}
		notifyDataSetChanged();
	}

	/**
	 * Scans from the end, so only the last row with this id is refreshed. An unknown id refreshes
	 * nothing.
	 */
	public void updateCountryPosition(int countryId) {
		for (int pos = countries.size() - 1; pos >= 0; pos--) {
			if (countries.get(pos).getId() == countryId) {
				notifyItemChanged(pos);
				break;
			}

		}
	}
}
