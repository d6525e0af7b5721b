/*
 * Shows the player's own country in a fixed row above a one-column list of other countries, which
 * CountriesSortAdapter fills in RELIGION order, and lets the user sort that list by tapping the
 * country or religion header. The current order is kept in sortCountyType: a header click flips
 * it, hands it to the adapter through updateCountriesList and redraws the arrows through
 * updateArrow. When a country is deleted, the list is refreshed and then either the list or the
 * noCountries placeholder is shown. View work is posted through
 * GameEngineController.runOnUiThread, and every method assumes onCreateView has already assigned
 * the fields.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountriesSortAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OrderCountryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class ReligionMissionaryFragment
        extends BaseFragment
        implements CountryDeleted {

    /**
     * noCountries is the placeholder shown in place of the list when it is empty; each text and
     * arrow pair forms one sortable column header.
     */
    private OpenSansTextView noCountries, textPotential, textCountry;
    private ImageView arrowCountry, arrowPotential;

    private RecyclerView countriesRecView;
    private CountriesSortAdapter adapter;

    /**
     * Current sort order, reset to NAME_DOWN in onCreateView and changed afterwards only by header
     * clicks.
     */
    private SortCountyType sortCountyType;
    private LinearLayout potentialContainer;

    /**
     * Shows exactly one of the list and the placeholder, based on the adapter's item count when
     * the posted task runs, and does nothing while the adapter does not yet exist.
     */
    private void updateListVisibility() {
        GameEngineController.runOnUiThread(() -> {
            if (adapter != null) {
                if (adapter.getItemCount() == 0) {
                    countriesRecView.setVisibility(View.GONE);
                    noCountries.setVisibility(View.VISIBLE);
                } else {
                    countriesRecView.setVisibility(View.VISIBLE);
                    noCountries.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The list is refreshed before the visibility check so that, with both tasks run in order on
     * the UI thread, the empty test counts the rows left after the removal.
     */
    @Override
    public void countryDeleted(int id) {
        updateCountriesList();
        updateListVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The player's row comes from the fixedAttack ViewStub further down; a ViewStub can be
        // inflated only once, so this happens once per created view.
        View view = inflater.inflate(R.layout.activity_countries, container, false);

        // NAME_DOWN falls into updateArrow's default branch, so the first screen shows the country
        // arrow unflipped.
        sortCountyType = SortCountyType.NAME_DOWN;
        noCountries = view.findViewById(R.id.noCountries);
        countriesRecView = view.findViewById(R.id.countriesRecView);
        arrowCountry = view.findViewById(R.id.arrowCountry);
        arrowPotential = view.findViewById(R.id.arrowPotential);
        textPotential = view.findViewById(R.id.textPotential);
        textCountry = view.findViewById(R.id.textCountry);
        potentialContainer = view.findViewById(R.id.potential_container);

        // The text and the arrow of a header toggle the same pair of orders, so tapping either one
        // has the same effect.
        setOnClickSort(textPotential, SortCountyType.POWER_DOWN,SortCountyType.POWER_UP);
        setOnClickSort(arrowPotential, SortCountyType.POWER_DOWN,SortCountyType.POWER_UP);

        setOnClickSort(textCountry, SortCountyType.NAME_DOWN,SortCountyType.NAME_UP);
        setOnClickSort(arrowCountry, SortCountyType.NAME_DOWN,SortCountyType.NAME_UP);

        ViewStub inflateStub = view.findViewById(R.id.fixedAttack);
        View inflate = inflateStub.inflate();
        inflate.setVisibility(View.VISIBLE);

        ImageView image = inflate.findViewById(R.id.countryImage);
        ImageView ivIcon = inflate.findViewById(R.id.ivIcon);
        OpenSansTextView countryName = inflate.findViewById(R.id.countryName);
        OpenSansTextView potentialValue = inflate.findViewById(R.id.potentialValue);
        // The player's row only displays information: the religion icon is shown, and the send
        // button and image are hidden.
        ivIcon.setVisibility(View.VISIBLE);
        inflate.findViewById(R.id.sendButton).setVisibility(View.GONE);
        inflate.findViewById(R.id.sendImage).setVisibility(View.GONE);

        LinearLayout valueContainer = inflate.findViewById(R.id.valueContainer);
        valueContainer.setGravity(Gravity.START);

        // The emblem is looked up by the player's country id, and both the icon and the title come
        // from the current religion in ReligionController.
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        image.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(playerCountry.getId()));
        ivIcon.setImageResource(IconFactory.getReligion(ReligionController.getInstance().getReligion().getCurrentReligion()));
        countryName.setText(playerCountry.getResByNameCountry());
        potentialValue.setText(StringsFactory.getReligionTitle(ReligionController.getInstance().getReligion().getCurrentReligion()));

        // A GridLayoutManager with a single span lays the adapter's rows out as a plain vertical
        // list.
        adapter = new CountriesSortAdapter(getContext(), OrderCountryType.RELIGION);
        countriesRecView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
        countriesRecView.setLayoutManager(manager);
        // Turning off motion-event splitting stops one gesture from reaching two rows at the same
        // time.
        countriesRecView.setMotionEventSplittingEnabled(false);

        textPotential.setText(GameEngineController.getString(R.string.main_menu_title_religion));

        // Only left-to-right layouts force START gravity; right-to-left layouts keep the gravity
        // set in the layout file.
        if (!GameEngineController.isRtl()) {
            potentialContainer.setGravity(Gravity.START);
        }

        updateArrow();
        return view;
    }

    /**
     * Reloads the adapter's data in the current sort order without pushing the sort type again and
     * without changing placeholder visibility, and assumes onCreateView has created the adapter.
     */
    public void religionUpdated() {
        GameEngineController.runOnUiThread(() -> adapter.updateCountries());
    }

    /**
     * Tapping the active column switches between its two orders, and tapping the other column
     * starts at its DOWN order: from NAME_DOWN a country tap gives NAME_UP, and from POWER_UP a
     * country tap gives NAME_DOWN.
     */
    public void setOnClickSort(View view, SortCountyType typeOld, SortCountyType typeNew) {
        view.setOnClickListener(v -> {
            if (sortCountyType == typeOld) {
                sortCountyType = typeNew;
            } else {
                sortCountyType = typeOld;
            }
            updateCountriesList();
            updateArrow();
        });
    }

    /**
     * Only the arrow of the active column is visible, and scaleY -1 flips it for UP orders;
     * RELATION orders share the potential arrow with POWER orders, and any other type is drawn
     * like NAME_DOWN.
     */
    public void updateArrow() {
        GameEngineController.runOnUiThread(() -> {
            switch (sortCountyType) {
                case NAME_UP:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(-1);
                    arrowPotential.setVisibility(View.INVISIBLE);
                    break;
                case POWER_UP:
                case RELATION_UP:
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowPotential.setVisibility(View.VISIBLE);
                    arrowPotential.setScaleY(-1);
                    break;
                case RELATION_DOWN:
                case POWER_DOWN:
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowPotential.setVisibility(View.VISIBLE);
                    arrowPotential.setScaleY(1);
                    break;
                default:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(1);
                    arrowPotential.setVisibility(View.INVISIBLE);
                    break;
            }
        });
    }

    /**
     * The sort type is set on the adapter right away on the caller's thread, and only the data
     * reload is posted to the UI thread.
     */
    public void updateCountriesList() {
        adapter.setSortCountyType(sortCountyType);
        GameEngineController.runOnUiThread(() -> adapter.updateCountries());
    }
}
