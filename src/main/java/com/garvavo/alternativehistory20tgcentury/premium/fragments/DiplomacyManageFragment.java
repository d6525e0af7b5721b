/*
 * Lists countries for the diplomacy ministry through a CountriesSortAdapter in DIPLOMACY mode,
 * sortable by name or by relation. updateAdapter is the common refresh: it pushes sortCountyType
 * to the adapter, reloads its countries and shows the empty message when none remain; it runs on
 * resume, on a full relations update, on country deletion and on each header click. A single
 * relation change only moves that country's row. On resume, a set mission flag on MinistryActivity
 * opens the map at the first country that fits an embassy, then the flag is cleared.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MinistryActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountriesSortAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OrderCountryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class DiplomacyManageFragment extends BaseFragment  implements RelationsUpdated, CountryDeleted {

    private CountriesSortAdapter adapter;
    private LinearLayout diplomacyManageNoCountries;
    private ImageView arrowCountry;
    private ImageView arrowPotential;
    private OpenSansTextView textCountry;
    private OpenSansTextView textPotential;
    private SortCountyType sortCountyType;

    /**
     * Does nothing until onCreateView creates the adapter. The empty message turns INVISIBLE
     * rather than GONE, so it keeps its layout space.
     */
    private void updateAdapter(){
        if(adapter!=null){
            GameEngineController.runOnUiThread(() -> {
                adapter.setSortCountyType(sortCountyType);
                adapter.updateCountries();
                if(adapter.getItemCount()==0){
                    diplomacyManageNoCountries.setVisibility(View.VISIBLE);
                }else {
                    diplomacyManageNoCountries.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void countryDeleted(int countryId) {
        // The deleted id is unused; the whole list is reloaded.
        updateAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the countries layout: the attack stub is inflated and hidden at once, and the
        // send button and image are hidden below.
        View view = inflater.inflate(R.layout.activity_countries, container, false);

        ViewStub invasionViewStub = view.findViewById(R.id.fixedAttack);
        invasionViewStub.inflate().setVisibility(View.GONE);
        Context context = GameEngineController.getContext();
        // Name order by default; when the highlighted message is the low-relations warning, the
        // list opens in RELATION_UP order instead.
        sortCountyType = SortCountyType.NAME_DOWN;

        if (HighlightController.getInstance().getHighlightType() != null &&
                HighlightController.getInstance().getHighlightType().equals(MessageType.WARNING_LOW_RELATIONS)) {
            sortCountyType = SortCountyType.RELATION_UP;
        }

        RecyclerView countriesRecView = view.findViewById(R.id.countriesRecView);
        diplomacyManageNoCountries = view.findViewById(R.id.diplomacyManageNoCountries);
        arrowCountry = view.findViewById(R.id.arrowCountry);
        arrowPotential = view.findViewById(R.id.arrowPotential);
        textPotential = view.findViewById(R.id.textPotential);
        textCountry = view.findViewById(R.id.textCountry);
        //hide buttons
        view.findViewById(R.id.sendButton).setVisibility(View.GONE);
        view.findViewById(R.id.sendImage).setVisibility(View.GONE);

        // The chosen sort order reaches the adapter on the first updateAdapter call, which happens
        // in onResume.
        adapter = new CountriesSortAdapter(context, OrderCountryType.DIPLOMACY);
        countriesRecView.setAdapter(adapter);
        countriesRecView.setLayoutManager(new GridLayoutManager(context, 1));

        textPotential.setText(R.string.main_menu_title_diplomacy);
        setOnClickSort(textPotential, SortCountyType.RELATION_DOWN, SortCountyType.RELATION_UP);
        setOnClickSort(arrowPotential, SortCountyType.RELATION_DOWN, SortCountyType.RELATION_UP);
        setOnClickSort(textCountry, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
        setOnClickSort(arrowCountry, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
        updateArrow();
        HighlightController.getInstance().uiLoaded((ViewGroup) view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAdapter();
        // The context must be a MinistryActivity or the cast throws. With the mission flag set,
        // countries are walked in the current sort order, and the first with getHasEmbassy() == 0
        // and relationship above 19 is shown on the map; the flag is cleared whether or not one
        // matched, so this runs once per mission.
        if (((MinistryActivity) GameEngineController.getContext()).isMission()) {
            for (Country country : CountriesController.getInstance().getCountries(sortCountyType)) {
                if (DiplomacyController.getInstance().getDiplomacyAsset(country.getId()).getHasEmbassy() == 0
                        && country.getRelationship() > 19) {
                    GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(country.getId()).bool(true).get());
                    break;
                }
            }
            ((MinistryActivity) GameEngineController.getContext()).setMission(false);
        }
    }

    @Override
    public void relationUpdated(int countryId, double relationship) {
        // Moves only the changed country's row instead of reloading the whole list.
        GameEngineController.runOnUiThread(() -> adapter.updateCountryPosition(countryId));
    }

    @Override
    public void relationsUpdated() {
        updateAdapter();
    }

    @Override
    public void relationsUpdated(int countryId) {}

    /**
     * Repeat clicks on one column flip between its DOWN and UP orders, and a click on the other
     * column starts at its DOWN order; for example, from NAME_DOWN a country click gives NAME_UP
     * and a relation click gives RELATION_DOWN.
     */
    public void setOnClickSort(View view, final SortCountyType sortCountyType,
                               final SortCountyType newSortCountyType) {
        view.setOnClickListener(view1 -> {
            if (DiplomacyManageFragment.this.sortCountyType == sortCountyType) {
                DiplomacyManageFragment.this.sortCountyType = newSortCountyType;
            } else {
                DiplomacyManageFragment.this.sortCountyType = sortCountyType;
            }
            updateAdapter();
            updateArrow();
        });
    }

    /**
     * Shows only the sorted column's arrow, flipped by scaleY -1 for UP orders; default covers
     * NAME_DOWN and any order not listed.
     */
    public void updateArrow() {
        GameEngineController.runOnUiThread(() -> {
            switch (sortCountyType) {
                case NAME_UP:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(-1f);
                    arrowPotential.setVisibility(View.INVISIBLE);
                    break;
                default:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(1f);
                    arrowPotential.setVisibility(View.INVISIBLE);
                    break;
                case POWER_UP:
                case RELATION_UP:
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowPotential.setVisibility(View.VISIBLE);
                    arrowPotential.setScaleY(-1f);
                    break;
                case POWER_DOWN:
                case RELATION_DOWN:
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowPotential.setVisibility(View.VISIBLE);
                    arrowPotential.setScaleY(1f);
                    break;
            }
        });
    }
}
