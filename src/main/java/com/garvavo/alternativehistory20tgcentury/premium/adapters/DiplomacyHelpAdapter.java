/*
 * Shows diplomacy help requests as a RecyclerView list, one row per DiplomacyAssets entry with the
 * requesting country's name and emblem, the requested product's icon and amount, and a help
 * button. The adapter holds the caller's list by reference and edits it in place: getItemCount
 * prunes entries whose country lookup returns null, and productSort reorders it by requested
 * amount. A help click reports the asset at the holder's current position to the OnClickListener
 * and then rebinds every row. setSortCountyTypeAndSort swaps in a new list, sorted by name through
 * CountriesController or by amount through productSort.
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
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Collections;

public class DiplomacyHelpAdapter extends RecyclerView.Adapter<DiplomacyHelpAdapter.ViewHolder> {


    /**
     * Receives the asset and its adapter position as read at click time, not the position captured
     * when the row was bound.
     */
    public interface OnClickListener {
        void helpClicked(DiplomacyAssets diplomacyHelpAsset, int position);
    }


    private LayoutInflater mInflater;
    private OnClickListener mListener;

    /**
     * Same list object the caller passed in, unless a name sort replaced it with a copy; pruning
     * and sorting change it in place, so the caller sees those changes.
     */
    private ArrayList<DiplomacyAssets> diplomacyHelpAssets;
    private CountriesController countriesController;

    @SuppressWarnings("all")
    public DiplomacyHelpAdapter(Context context, ArrayList<DiplomacyAssets> diplomacyHelpAssets,
                                OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.diplomacyHelpAssets = diplomacyHelpAssets;

        // Looked up once here; every country check in getItemCount and onBindViewHolder goes
        // through this instance.
        countriesController = GameEngineController.getInstance().getCountriesController();
    }

    @Override
    public int getItemCount() {
        // Drops assets whose country no longer exists, so list indices match adapter positions
        // and the item count equals the list size.
        for (int i = diplomacyHelpAssets.size() - 1; i >= 0; i--) {
            if (countriesController.getCountryById(diplomacyHelpAssets.get(i).getCountryId()) == null) {
                diplomacyHelpAssets.remove(i);
            }
        }

        return diplomacyHelpAssets.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Binds by the position argument, which is also used for the divider check below.
        DiplomacyAssets diplomacyHelpAsset = diplomacyHelpAssets.get(position);

        Country country = countriesController.getCountryById(diplomacyHelpAsset.getCountryId());
        if (country == null) {
            // Assets of countries that no longer exist are pruned in getItemCount, not here
            return;
        }

        if (diplomacyHelpAssets.size() >= holder.getAdapterPosition()) {
            holder.countryName.setText(CountryConstants.namesId[country.getId()]);
            holder.countryImage.setImageBitmap(ResByName.countryEmblemById(country.getId()));
            // The requested product type selects which product getter supplies the icon: 1
            // military, 2 fossil, 3 domestic. Any other value leaves resourceImage showing
            // whatever an earlier bind set on this recycled holder.
            switch (diplomacyHelpAsset.getRequestedProductType()) {
                case 1:
                    holder.resourceImage
                            .setImageResource(IconFactory
                                    .getResourceTrade(
                                            diplomacyHelpAsset.getRequestedMilitaryProduct().toString()
                                    )
                            );
                    break;
                case 2:
                    holder.resourceImage
                            .setImageResource(IconFactory
                                    .getResourceTrade(
                                            diplomacyHelpAsset.getRequestedFossilProduct().toString()
                                    )
                            );
                    break;
                case 3:
                    holder.resourceImage
                            .setImageResource(IconFactory
                                    .getResourceTrade(
                                            diplomacyHelpAsset.getRequestedDomesticProduct().toString()
                                    )
                            );
                    break;
            }
            holder.goodsNeeded.setText(NumberHelp.get(diplomacyHelpAsset.getRequestedProductAmount()));
            // Calling getItemCount here also reruns the pruning pass before the last-row check.
            // Only the final row hides its divider; with 4 items, only position 3 gets INVISIBLE.
            if (position == getItemCount() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.helpButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The position is read again at click time because rows may have moved since
                    // binding; NO_POSITION means the holder is detached from the data, so no asset
                    // is reported.
                    int position = holder.getAdapterPosition();

                    if (position != RecyclerView.NO_POSITION) {
                        DiplomacyAssets asset = diplomacyHelpAssets.get(position);
                        mListener.helpClicked(asset, position);
                    }

                    // Runs even when no asset was reported, so every row rebinds and getItemCount
                    // prunes again after the listener has acted.
                    notifyDataSetChanged();
                }
            });

        }
    }


    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_diplomacy_help, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // The button label is applied 100 ms after creation through TimerController rather than at
        // inflation; until the timer fires, the button shows the layout's own text.
        TimerController.postDelayed(
                () -> viewHolder.helpButton.setText(R.string.diplomacy_title_btn_help), 100);
        return viewHolder;
    }

    /**
     * Caches the row views of rv_item_diplomacy_help so binds avoid repeated findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        OpenSansTextView countryName;
        OpenSansTextView goodsNeeded;
        OpenSansButton helpButton;
        ImageView countryImage;
        ImageView resourceImage;
        View divider;

        public ViewHolder(View view) {
            super(view);
            countryName = view.findViewById(R.id.diplomacyHelpCountry);
            goodsNeeded = view.findViewById(R.id.diplomacyHelpGoods);
            helpButton = view.findViewById(R.id.diplomacyHelpButton);

            countryImage = view.findViewById(R.id.countryImage);
            resourceImage = view.findViewById(R.id.resourceImage);
            divider = view.findViewById(R.id.divider);
        }
    }

    public void productSort(SortCountyType sortCountyType) {
        // Sorts ascending by requested amount; the explicit comparisons avoid the long overflow a
        // subtraction could give. Collections.sort is stable, so equal amounts keep their relative
        // order.
        Collections.sort(diplomacyHelpAssets, (diplomacyAssets1, diplomacyAssets2) -> {
            long requestedAmount1 = diplomacyAssets1.getRequestedProductAmount();
            long requestedAmount2 = diplomacyAssets2.getRequestedProductAmount();
            if (requestedAmount1 < requestedAmount2)
                return -1;
            else if (requestedAmount1 == requestedAmount2)
                return 0;
            else return 1;
        });
        // Only RELATION_DOWN flips the list to descending: amounts 5, 2, 9 sort to 2, 5, 9 and
        // reverse to 9, 5, 2. Every other type stays ascending. Reversing also flips the order of
        // equal amounts.
        if (sortCountyType == SortCountyType.RELATION_DOWN) {
            Collections.reverse(diplomacyHelpAssets);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("all")
    public void setSortCountyTypeAndSort(ArrayList<DiplomacyAssets> diplomacyHelpAssets,
                                         SortCountyType sortCountyType) {
        // The new list is taken by reference first, so the amount-sort path sorts it in place and
        // notifies.
        this.diplomacyHelpAssets = diplomacyHelpAssets;

        if (sortCountyType == SortCountyType.NAME_DOWN
                || sortCountyType == SortCountyType.NAME_UP) {
            // Name sorts come from CountriesController and are copied into a fresh ArrayList, so
            // later pruning no longer touches the caller's list. Unlike productSort, this path
            // makes no notify call here.
            this.diplomacyHelpAssets = new ArrayList<>(CountriesController.getInstance()
                    .getCountries(
                            diplomacyHelpAssets, sortCountyType));
        } else {
            productSort(sortCountyType);
        }
    }
}
