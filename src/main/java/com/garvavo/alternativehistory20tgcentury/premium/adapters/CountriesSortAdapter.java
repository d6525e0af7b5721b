/*
 * Shows a list of countries as rows for one kind of order, such as attack, espionage, sabotage,
 * diplomacy or religion, and sends the player's tap on a row to the matching dialog or game event.
 * The order type is fixed in the constructor, so every row is bound through the same branch of
 * onBindViewHolder. updateCountries builds or re-sorts the shared countries list and refreshes the
 * whole view. actionComplete, getItemById and updateCountryPosition refresh single rows after game
 * actions. A call to setSortCountyType has no visible effect until updateCountries runs.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SaboteurController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OrderCountryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.IActionComplete;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.CountryDecoder;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ShowDialogs;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountriesSortAdapter extends RecyclerView.Adapter<CountriesSortAdapter.ViewHolder> implements IActionComplete {

    /**
     * The default NAME_DOWN makes the constructor's first updateCountries call take the fetch
     * branch, so countries is filled before any religion power sort needs it.
     */
    private SortCountyType sortCountyType = SortCountyType.NAME_DOWN;
    private LayoutInflater mInflater;
    private List<Country> countries;
    private OrderCountryType orderType;
    /**
     * One flag shared by all rows. Once any send button is tapped, every other send button is
     * ignored for 600 ms.
     */
    private boolean clicked;

    /**
     * Loads and shows the first list right away, sorted by the default sort type.
     */
    public CountriesSortAdapter(Context context, OrderCountryType orderType) {
        this.mInflater = LayoutInflater.from(context);
        this.orderType = orderType;
        updateCountries();
    }

    @Override
    public void actionComplete(int countryId) {
        int itemById = getItemById(countryId);
        if (itemById == -1) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(itemById);
        }
    }

    /**
     * Linear search by country id. Returns the first matching index, or -1 when no country has
     * that id.
     */
    public int getItemById(int countryId) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getId() == countryId) {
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
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Guards against stale or out-of-range positions, for example after the list was replaced
        // but before the view caught up. The row is then left as it was.
        if (countries.size() == 0 || position == -1 || position >= countries.size()) {
            return;
        }

        Country country = countries.get(position);

        holder.countryImage.setImageBitmap(ResByName.countryEmblemById(country.getId()));
        holder.countryName.setText(CountryConstants.namesId[country.getId()]);

        switch (orderType) {
            case ESPIONAGE :
            case ATTACK_COUNTRY:
                Glide.with(holder.itemView.getContext().getApplicationContext()).load(getOrder(orderType)).into(holder.sendImage);
                // The shown potential is the military total divided by ten, using integer
                // division, so 1234 appears as 123.
                NumberHelp.set(holder.potentialValue, country.getMilitaryTotalPotential().divide(BigInteger.TEN));
                break;
            case SABOTAGE:
                Glide.with(holder.itemView.getContext().getApplicationContext()).load(getOrder(orderType)).into(holder.sendImage);
                NumberHelp.set(holder.potentialValue, country.getMilitaryTotalPotential().divide(BigInteger.TEN));
                SaboteurController saboteurController = GameEngineController.getInstance().getSaboteurController();
                CountryDecoder decoder = new CountryDecoder(country);
                // A cooldown of exactly 1 or of 0 or less shows the button fully opaque. Only
                // values of 2 and above dim it to half. For example, a cooldown of 3 gives alpha
                // 0.5 and a cooldown of 1 gives alpha 1.
                if (saboteurController.getCooldownTime(decoder.getId()) == 1) {
                    holder.sendImage.setAlpha(1f);
                    holder.sendButton.setAlpha(1f);
                } else if (saboteurController.getCooldownTime(decoder.getId()) > 0) {
                    holder.sendImage.setAlpha(0.5f);
                    holder.sendButton.setAlpha(0.5f);
                } else {
                    holder.sendImage.setAlpha(1f);
                    holder.sendButton.setAlpha(1f);
                }
                break;
            case RELIGION:
                // Countries that already share the player's current religion get no send button.
                // GONE removes the image, while INVISIBLE keeps the button's space so the row
                // layout does not shift.
                if (country.getReligion().equals(ReligionController.getInstance().getReligion().getCurrentReligion())) {
                    holder.sendImage.setVisibility(View.GONE);
                    holder.sendButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.sendImage.setVisibility(View.VISIBLE);
                    holder.sendButton.setVisibility(View.VISIBLE);
                    // A clock icon is shown when a religion record exists for this country id;
                    // otherwise a cross icon is shown.
                    if (ReligionController.getInstance().getReligionByCountryId(country.getId()) != null) {
                        Glide.with(holder.itemView.getContext().getApplicationContext()).load(R.drawable.ic_clock).into(holder.sendImage);
                    } else {
                        Glide.with(holder.itemView.getContext().getApplicationContext()).load(R.drawable.ic_cross).into(holder.sendImage);
                    }
                }
                holder.potentialValue.setText(StringsFactory.getReligionTitle(country.getReligion()));
                holder.ivIcon.setImageResource(IconFactory.getReligion(country.getReligion()));
                holder.ivIcon.setVisibility(View.VISIBLE);
                // The religion icon and START gravity are set only in this branch. This is enough
                // because all rows of one adapter share the same order type.
                holder.valueContainer.setGravity(Gravity.START);
                break;
            default:
                DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(country.getId());
                // The embassy counts as built only when hasEmbassy is 1 and no build days remain.
                // While it is still under construction, the not-built icon is shown.
                if (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() == 0) {
                    Glide.with(holder.itemView.getContext().getApplicationContext()).load(R.drawable.ic_order_embassy_already_build).into(holder.sendImage);
                } else {
                    Glide.with(holder.itemView.getContext().getApplicationContext()).load(R.drawable.ic_order_embassy_not_build).into(holder.sendImage);
                }
                // The relationship is floored before it picks its colored text, so 42.9 is treated
                // as 42.
                holder.potentialValue.setText(StringsFactory.getRelationColorText(Math.floor(country.getRelationship())));
                break;
        }

        // The last row hides its divider. Rows moving away from the end get it back, because
        // recycled holders must be reset.
        if (position == countries.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.sendButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (clicked) return;
                clicked = true;
                // The war check applies only to religion orders. Sending a missionary to a country
                // at war with the player shows an info message instead of the dialog. The country
                // is read again from the list at click time, using the position captured at bind
                // time.
                if (InvasionController.getInstance().isPlayerInWarWithCountry(countries.get(position).getId()) && orderType == OrderCountryType.RELIGION) {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                            .res(R.drawable.bg_diplomat)
                            .mes(R.string.dialog_we_are_at_war)
                            .get());
                } else {
                    showDialogForCurrentOrder(countries.get(position));
                }
                // Re-enables the shared click flag after 600 ms.
                TimerController.postDelayed(() -> clicked = false, 600);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_countries_sort, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Maps the order type to its send icon. Any type other than sabotage and espionage, including
     * attack, gets the attack icon.
     */
    private int getOrder(OrderCountryType orderType) {
        switch (orderType) {
            case SABOTAGE: return R.drawable.ic_order_sabotage;
            case ESPIONAGE: return R.drawable.ic_order_espionage;
            default: return R.drawable.ic_order_attack;
        }
    }

    /**
     * Caches the row's child views, looked up once by id when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView countryImage;
        OpenSansTextView countryName;
        OpenSansTextView potentialValue;
        ImageView sendButton;
        ImageView sendImage;
        ImageView ivIcon;
        View divider;
        LinearLayout valueContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            countryImage = (ImageView) itemView.findViewById(R.id.countryImage);
            countryName = (OpenSansTextView) itemView.findViewById(R.id.countryName);
            potentialValue = (OpenSansTextView) itemView.findViewById(R.id.potentialValue);
            sendButton = (ImageView) itemView.findViewById(R.id.sendButton);
            sendImage = (ImageView) itemView.findViewById(R.id.sendImage);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            divider = itemView.findViewById(R.id.divider);
            valueContainer = itemView.findViewById(R.id.valueContainer);
        }
    }

    /**
     * Only stores the new sort type. Call updateCountries afterwards to apply it.
     */
    public void setSortCountyType(SortCountyType sortCountyType) {
        this.sortCountyType = sortCountyType;
    }

    public void updateCountries() {
        // For religion orders sorted by power, the list that is already loaded is re-sorted in
        // place, without fetching it again. Power here means how many listed countries share a
        // religion. Every other combination fetches a freshly sorted list from
        // CountriesController.
        if (orderType.equals(OrderCountryType.RELIGION) && (sortCountyType.equals(SortCountyType.POWER_DOWN) || sortCountyType.equals(SortCountyType.POWER_UP))) {
            Map<ReligionType, Integer> religionsRating = getReligionsRating();
            if (sortCountyType.equals(SortCountyType.POWER_DOWN)) {
                Collections.sort(countries, (c1, c2) -> {
                    Integer count1 = religionsRating.get(c1.getReligion());
                    Integer count2 = religionsRating.get(c2.getReligion());
                    // Countries are grouped by religion size, and ties are broken by the
                    // religion's name. Countries of the same religion therefore stay together. For
                    // example, if five rows have religion X and two have Y, POWER_DOWN lists the
                    // five X rows first. Collections.sort is stable, so rows within one religion
                    // keep their earlier order.
                    if (!count1.equals(count2)) {
                        return count2.compareTo(count1);
                    }
                    return c1.getReligion().toString().compareTo(c2.getReligion().toString());
                });
            } else if (sortCountyType.equals(SortCountyType.POWER_UP)) {
                Collections.sort(countries, (c1, c2) -> {
                    Integer count1 = religionsRating.get(c1.getReligion());
                    Integer count2 = religionsRating.get(c2.getReligion());
                    if (!count1.equals(count2)) {
                        return count1.compareTo(count2);
                    }
                    return c1.getReligion().toString().compareTo(c2.getReligion().toString());
                });
            }
        } else {
            countries = CountriesController.getInstance().getCountries(sortCountyType);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts listed countries per religion. Every enum value starts at 0, so the comparators never
     * get null for a religion with no countries, and the increment never unboxes null.
     */
    private Map<ReligionType, Integer> getReligionsRating() {
        Map<ReligionType, Integer> res = new HashMap<>();
        for (ReligionType religion: ReligionType.values()) {
            res.put(religion, 0);
        }

        for (Country country: countries) {
            res.put(country.getReligion(), res.get(country.getReligion()) + 1);
        }

        return res;
    }

    /**
     * Scans from the end and redraws only the last row whose id matches, then stops.
     */
    public void updateCountryPosition(int countryId) {
        for (int p = countries.size() - 1; p >= 0; p--) {
            if (countries.get(p).getId() == countryId) {
                notifyItemChanged(p);
                break;
            }
        }
    }

    private void showDialogForCurrentOrder(Country country) {
        // A null country only triggers a list refresh; no dialog opens.
        if (country == null){
            updateCountries();
            return;
        }

        // Java checks every labelled case before default, whatever the order in the switch. So
        // default here handles attack and any type without its own case.
        switch (orderType) {
            case ESPIONAGE:
                Bundle bundle = new BundleUtil()
                        .id(country.getId()).get();
                // Espionage reuses the spy/sabotage event. The isSpy flag marks it as spying, and
                // InvasionId is set to 0.
                bundle.putBoolean("isSpy", true);
                bundle.putInt("InvasionId", 0);
                GameEngineController.onEvent(EventType.SPY_SABOTAGE, bundle);
                break;
            default:
                ShowDialogs.attackCountry(country.getId());
                break;
            case SABOTAGE:
                ShowDialogs.sabotageCountry(country.getId());
                break;
            case DIPLOMACY:
                GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(country.getId()).get());
                break;
            case RELIGION:
                // Passes this adapter as the callback, so actionComplete redraws the row when the
                // missionary action finishes.
                ReligionController.getInstance().showMissionaryDialog(country, this);
                break;
        }
    }
}
