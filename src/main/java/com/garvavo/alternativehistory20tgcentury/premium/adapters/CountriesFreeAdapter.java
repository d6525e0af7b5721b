/*
 * Lists the countries the player has annexed, storing each one as a pair of country id and rounded
 * tensity level rather than the model object. updateAnnexedCountries is the entry point: it
 * fetches the annexed countries from AnnexationController, orders them, fills the pair list
 * through updateAnnexedList and then refreshes the view. Name orders come already sorted from
 * CountriesController, while power orders sort the pairs by tensity through sortList. At bind time
 * each row looks its country up again by id, and skips rows whose record is gone.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountriesFreeAdapter extends RecyclerView.Adapter<CountriesFreeAdapter.ViewHolder> {

	/**
	 * The pair's first value is the country id and its second is the rounded tensity, which serves
	 * as both the displayed value and the power sort key.
	 */
	private final List<Pair<Integer, Integer>> annexedList = new ArrayList<>();
	private SortCountyType sortCountyType = SortCountyType.NAME_DOWN;

	public CountriesFreeAdapter() {
		updateAnnexedCountries();
	}

	@Override
	public int getItemCount() {
		return annexedList.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Rows outside the list, and rows whose annexed record no longer exists, are left unbound.
		if (annexedList.size() != 0 && position != -1 && position < annexedList.size()) {
			final AnnexedCountry country = AnnexationController.getInstance().getAnnexedCountryById(annexedList.get(position).first);
			if (country == null) {
				return;
			}
			Glide.with(GameEngineController.getContext())
					.load(EmblemFactory.ourInstance().getEmblemById(country.getCountryId()))
					.into(holder.countryImage);

			holder.countryName.setText(country.getName());

			// The same tensity number drives both the text and the icon chosen by IconFactory.
			holder.potentialValue.setText(String.valueOf(annexedList.get(position).second));

			holder.ivTensity.setVisibility(View.VISIBLE);

			holder.ivTensity.setImageResource(IconFactory.getTensityIcon(annexedList.get(position).second));

			Glide.with(GameEngineController.getContext()).load(R.drawable.ic_order_info).into(holder.sendImage);

			holder.sendButton.setOnClickListener(new OnOneClickListener() {
				@Override
				public void onOneClick(View v) {
					// The position is captured at bind time. If the list has shrunk since then,
					// the click sends no event and only triggers a full refresh on the UI thread,
					// which rebinds the rows.
					if (annexedList.size() > position) {
						GameEngineController.onEvent(EventType.ANNEXED_COUNTRY, new BundleUtil().id(country.getCountryId()).get());
					} else {
						GameEngineController.runOnUiThread(CountriesFreeAdapter.this::notifyDataSetChanged);
					}
				}
			});

			// The last row hides its divider; the others reset it because holders are reused.
			if (position == annexedList.size() - 1) {
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater
				.from(GameEngineController.getContext())
				.inflate(R.layout.rv_item_countries_sort, parent, false);
		return new ViewHolder(view);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView countryImage;
		OpenSansTextView countryName;
		ImageView ivTensity;
		OpenSansTextView potentialValue;
		ImageView sendButton;
		ImageView sendImage;
		View divider;

		public ViewHolder(View itemView) {
			super(itemView);

			countryImage = itemView.findViewById(R.id.countryImage);
			ivTensity = itemView.findViewById(R.id.ivTensity);
			countryName = itemView.findViewById(R.id.countryName);
			potentialValue = itemView.findViewById(R.id.potentialValue);
			sendButton = itemView.findViewById(R.id.sendButton);
			sendImage = itemView.findViewById(R.id.sendImage);
			divider = itemView.findViewById(R.id.divider);
		}
	}

	/**
	 * Only stores the type. The new order takes effect on the next updateAnnexedCountries, or on
	 * sortList for the power types.
	 */
	public void setSortCountyType(SortCountyType sortCountyType) {
		this.sortCountyType = sortCountyType;
	}

	/**
	 * Handles only the power types and leaves name orders as they are. For tensities 3, 7 and 1,
	 * POWER_DOWN gives 7, 3, 1 and POWER_UP gives 1, 3, 7.
	 */
	public void sortList() {
		switch (sortCountyType) {
			case POWER_DOWN:
				Collections.sort(annexedList, (p1, p2) -> Integer.compare(p2.second, p1.second));
				break;
			case POWER_UP:
				Collections.sort(annexedList, (p1, p2) -> Integer.compare(p1.second, p2.second));
				break;
		}
	}

	public void updateAnnexedCountries() {
		// This local list shadows the field; the field is filled only through updateAnnexedList.
		List<AnnexedCountry> annexedList = AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId());
		if (sortCountyType == SortCountyType.NAME_DOWN || sortCountyType == SortCountyType.NAME_UP) {
			// Name sorting is delegated to CountriesController, so no further sorting happens
			// here.
			updateAnnexedList(new ArrayList<>(CountriesController.getInstance().getCountriesAnnexed(annexedList, sortCountyType)));
		} else {
			updateAnnexedList(annexedList);
			sortList();
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces the contents but does not notify the view; updateAnnexedCountries does that
	 * afterwards.
	 */
	public void updateAnnexedList(List<AnnexedCountry> list) {
		annexedList.clear();
		for (AnnexedCountry country : list) {
			annexedList.add(new Pair<>(country.getCountryId(), country.getRoundedTensityLevel()));
		}
	}
}
