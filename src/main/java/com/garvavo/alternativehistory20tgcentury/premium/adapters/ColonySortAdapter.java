/*
 * Shows colonies in a RecyclerView list, either the player's own colonies or the free ones,
 * depending on the isPlayer flag given to the constructor. initColonies loads the list from
 * ColoniesController and sorts it, and it must run before the adapter is attached, because the
 * colonies field stays null until then. setSortCountyType re-sorts that same list in place but
 * does not notify the view, so the caller has to refresh it. Each bound row asks
 * ColoniesController for the current colonization state, so the icons and alpha reflect the time
 * of binding.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Territory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.SortNamesHelper;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.Collections;
import java.util.List;

public class ColonySortAdapter extends RecyclerView.Adapter<ColonySortAdapter.ViewHolder> {

	/**
	 * Null until initColonies runs; sortItems reorders this list in place.
	 */
	private List<Colony> colonies;
	private final LayoutInflater mInflater;
	/**
	 * By default the largest area comes first.
	 */
	private SortCountyType sortCountyType = SortCountyType.POWER_DOWN;
	private boolean isPlayer;

	public ColonySortAdapter(Context context, boolean isPlayer) {
		this.mInflater = LayoutInflater.from(context);
		this.isPlayer = isPlayer;
	}

	/**
	 * The sort key for the power cases is the colony area. For areas 5, 12 and 8, POWER_DOWN gives
	 * 12, 8, 5 and POWER_UP gives 5, 8, 12. The name cases take the helper's ordered result, then
	 * clear and refill the held list with it. Any type not listed leaves the order as it is.
	 */
	private void sortItems() {
		List<? extends Territory> coloniesTerritories;
		switch (sortCountyType) {
			case NAME_DOWN:
			case NAME_UP:
				coloniesTerritories = new SortNamesHelper().sortNames(colonies, sortCountyType);
				colonies.clear();
				for (Territory territory : coloniesTerritories) {
					colonies.add((Colony) territory);
				}
				break;
			case POWER_DOWN:
				Collections.sort(colonies, (c1, c2) -> Integer.compare(c2.getArea(), c1.getArea()));
				break;
			case POWER_UP:
				Collections.sort(colonies, (c1, c2) -> Integer.compare(c1.getArea(), c2.getArea()));
				break;
		}
	}

	@Override
	public int getItemCount() {
		return colonies.size();
	}

	public void initColonies() {
		if (isPlayer) {
			this.colonies = ColoniesController.getInstance().getColoniesByColonizerId(PlayerCountry.getInstance().getId());
		} else {
			this.colonies = ColoniesController.getInstance().getFreeColonies();
		}
		sortItems();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		// An out-of-range position returns without binding, so a recycled holder keeps whatever it
		// showed before.
		if (colonies.size() == 0 || position == -1 || position >= colonies.size()) return;

		Colony colony = colonies.get(position);
		// Every colony in the player's list shows the player's own emblem; free colonies show the
		// generic unknown emblem.
		if (isPlayer) {
			holder.countryImage.setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));
		} else {
			holder.countryImage.setImageResource(R.drawable.emblem_unknown);
		}
		holder.countryName.setText(colony.getNameTrans());
		ColoniesController instance = ColoniesController.getInstance();
		// A colonization record for this colony means one is already under way, so the clock
		// replaces the info icon.
		if (instance.getColonizationByColonyId(colony.getId()) != null) {
			holder.sendImage.setImageResource(R.drawable.ic_clock);
		} else {
			holder.sendImage.setImageResource(R.drawable.ic_order_info);
		}

		// Colonies the player cannot colonize stay clickable but are drawn at half opacity.
		if (instance.isColonizationPossibleByPlayer(colony.getId())) {
			holder.setAlpha(1f);
		} else {
			holder.setAlpha(0.5f);
		}
		NumberHelp.set(holder.potentialValue, colony.getArea());

		// The last row hides its divider, and the others must set it visible again because holders
		// are recycled.
		if (position == colonies.size() - 1) {
			holder.divider.setVisibility(View.INVISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		// The listener is replaced on each bind so that it captures the colony bound now, not the
		// one from an earlier use of this holder.
		holder.actionButton.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				if (isPlayer) {
					GameEngineController.onEvent(EventType.CAPTURED_COLONY, new BundleUtil()
							.id(colony.getId())
							.get());
				} else {
					ColoniesController.getInstance().onColonyClicked(colony.getId());
				}
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.rv_item_countries_sort, parent, false);
		return new ViewHolder(view);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView countryImage;
		OpenSansTextView countryName;
		OpenSansTextView potentialValue;
		ImageView actionButton;
		ImageView sendImage;
		View divider;

		public ViewHolder(View itemView) {
			super(itemView);
			countryImage = itemView.findViewById(R.id.countryImage);
			countryName = itemView.findViewById(R.id.countryName);
			potentialValue = itemView.findViewById(R.id.potentialValue);
			actionButton = itemView.findViewById(R.id.sendButton);
			sendImage = itemView.findViewById(R.id.sendImage);
			divider = itemView.findViewById(R.id.divider);
		}

		/**
		 * Dims only the action icon and button, so the name and value stay fully readable.
		 */
		public void setAlpha(float alpha) {
			sendImage.setAlpha(alpha);
			actionButton.setAlpha(alpha);
		}
	}

	/**
	 * Sorts at once, so initColonies must already have filled the list.
	 */
	public void setSortCountyType(SortCountyType sortCountyType) {
		this.sortCountyType = sortCountyType;
		sortItems();
	}
}
