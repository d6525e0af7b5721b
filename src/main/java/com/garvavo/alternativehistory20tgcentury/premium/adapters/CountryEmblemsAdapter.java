/*
 * Shows a row of country emblems for a list of country ids, each in a small square image view, and
 * turns a tap on an emblem into navigation to that country's information. A tap on a country
 * annexed by the player opens its annexed-country screen. A tap on a country annexed by someone
 * else shows an info message instead. The player's own country opens the player info, and any
 * other country opens its map view. Each navigating tap first closes the CountryInfoAllDialog.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CountryInfoAllDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.List;

public class CountryEmblemsAdapter extends RecyclerView.Adapter<CountryEmblemsAdapter.ViewHolder> {

    private Context context;
    private List<Integer> countries;

    public CountryEmblemsAdapter(Context context, List<Integer> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        imageView.setImageBitmap(ResByName.countryEmblemById(countries.get(position)));

        // Each emblem is a square whose side equals the font_large dimension, converted to whole
        // pixels.
        int size = (int)context.getResources().getDimension(R.dimen.font_large);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);

        imageView.setOnClickListener(v -> {
            // The annexation check comes first. A country annexed by anyone takes the annexation
            // path before the player-country and map-view checks are reached.
            int countryId = countries.get(position);
            AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(countryId);
            if (annexedCountry != null) {
                if (annexedCountry.getAnnexedById() == PlayerCountry.getInstance().getId()) {
                    UpdatesListener.close(CountryInfoAllDialog.class);
                    GameEngineController.onEvent(EventType.ANNEXED_COUNTRY, new BundleUtil()
                            .id(countryId).get());
                } else {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                            .res(R.drawable.bg_diplomat)
                            .mes(R.string.trade_annexed_country_name)
                            .get());
                }
            } else if (countryId == PlayerCountry.getInstance().getId()) {
                UpdatesListener.close(CountryInfoAllDialog.class);
                GameEngineController.onEvent(EventType.PLAYER_COUNTRY_INFO, null);
            } else {
                UpdatesListener.close(CountryInfoAllDialog.class);
                // The exit flag goes into the bundle together with the country id for the map-view
                // event.
                GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(countries.get(position)).exit().get());
            }
        });

        // The square size is set on every bind, because the image view is created in code without
        // layout parameters.
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(new ImageView(context));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
