/*
 * Lists countries with their ideologies in a one-column view, sortable by name or by the ideology
 * column, with a separate row for the player's own country and current ideology. onCreateView
 * inflates that row from a ViewStub using the list-item layout, hides its send controls and fills
 * it from PlayerCountry and IdeologyController. Tapping an ideology in the list opens the ideology
 * campaign dialog, and ideologyUpdated passes a completed action back to the adapter. When a
 * country is deleted, the list is re-sorted and reloaded, and the empty placeholder is toggled.
 * The sort state is held in sortCountyType, which the header click handlers, updateArrow and
 * updateCountriesList share.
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
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountriesIdeologyAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class CountriesIdeologyFragment extends BaseFragment implements CountryDeleted,
        CountriesIdeologyAdapter.IdeologyClickListener {
    private ImageView arrowPotential;
    private RecyclerView countriesRecView;
    private ImageView arrowCountry;
    private CountriesIdeologyAdapter adapter;
    private SortCountyType sortCountyType;
    private OpenSansTextView textPotential;
    private OpenSansTextView textCountry;
    private OpenSansTextView noCountries;
    private LinearLayout potentialContainer;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_countries, container, false);

        // Starts with the NAME_DOWN sort, so the country arrow is the one shown first.
        sortCountyType = SortCountyType.NAME_DOWN;

        noCountries = view.findViewById(R.id.noCountries);
        countriesRecView = view.findViewById(R.id.countriesRecView);

        arrowCountry = view.findViewById(R.id.arrowCountry);
        arrowPotential = view.findViewById(R.id.arrowPotential);
        textPotential = view.findViewById(R.id.textPotential);
        textCountry = view.findViewById(R.id.textCountry);
        potentialContainer = view.findViewById(R.id.potential_container);

        setOnClickSort(textPotential, SortCountyType.POWER_DOWN, SortCountyType.POWER_UP);
        setOnClickSort(arrowPotential, SortCountyType.POWER_DOWN, SortCountyType.POWER_UP);
        setOnClickSort(textCountry, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
        setOnClickSort(arrowCountry, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);

        // The stub is replaced by the same row layout the adapter uses, so the player's row looks
        // like a list item but is not part of the adapter's data.
        ViewStub stub = view.findViewById(R.id.fixedAttack);
        stub.setLayoutResource(R.layout.rv_item_countries_ideology);
        View inflatedView = stub.inflate();
        inflatedView.setVisibility(View.VISIBLE);

        ImageView countryImage = inflatedView.findViewById(R.id.countryImage);
        ImageView ideologyIcon = inflatedView.findViewById(R.id.ivIcon);
        OpenSansTextView countryName = inflatedView.findViewById(R.id.countryName);
        OpenSansTextView potentialValue = inflatedView.findViewById(R.id.potentialValue);

        ideologyIcon.setVisibility(View.VISIBLE);
        // These send controls are set to GONE so they take no space. This row only displays the
        // player's state.
        inflatedView.findViewById(R.id.sendButton).setVisibility(View.GONE);
        inflatedView.findViewById(R.id.sendImage).setVisibility(View.GONE);
        LinearLayout valueContainer = inflatedView.findViewById(R.id.valueContainer);
        valueContainer.setGravity(Gravity.START);

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        countryImage.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(playerCountry.getId()));
        // The icon and the title below are both read once, at view creation, from the player's
        // current ideology.
        ideologyIcon.setImageResource(IconFactory.getIdeology(IdeologyController.getInstance().getIdeology().getCurrentIdeology()));
        countryName.setText(playerCountry.getResByNameCountry());
        potentialValue.setText(StringsFactory.getIdeologyTitle(IdeologyController.getInstance().getIdeology().getCurrentIdeology()));

        // Passes this fragment as the IdeologyClickListener, so row taps reach ideologyClicked.
        adapter = new CountriesIdeologyAdapter(getContext(), this);
        countriesRecView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        countriesRecView.setLayoutManager(layoutManager);
        // Stops a single multi-touch gesture from being split across several rows at once.
        countriesRecView.setMotionEventSplittingEnabled(false);

        // The second column header is relabelled with the ideology string, but its click handlers
        // still toggle between POWER_DOWN and POWER_UP.
        textPotential.setText(GameEngineController.getString(R.string.ideology));
        // Gravity is forced to START only in left-to-right layouts; under RTL the layout's own
        // gravity is kept.
        if(!GameEngineController.isRtl()) {
            potentialContainer.setGravity(Gravity.START);
        }
        updateArrow();
        return view;
    }

    private void updateListVisibility() {
        GameEngineController.runOnUiThread(() -> {
            if(adapter != null) {
                // With no items the RecyclerView is removed and the noCountries text shown, and
                // with one or more items it is the reverse.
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

    public void setOnClickSort(View view, SortCountyType sortCountyTypeDown,
                               SortCountyType sortCountyTypeUp) {
        view.setOnClickListener(v -> {
            // Toggles within the tapped pair: with POWER_DOWN current, an ideology-header tap
            // gives POWER_UP, and a country-header tap from any power state gives NAME_DOWN.
            if(sortCountyType == sortCountyTypeDown) {
                sortCountyType = sortCountyTypeUp;
            } else {
                sortCountyType = sortCountyTypeDown;
            }
            updateCountriesList();
            updateArrow();
        });
    }

    public void updateArrow() {
        GameEngineController.runOnUiThread(() -> {
            // Cases match by value, so the default branch handles every type not listed, such as
            // NAME_DOWN, and shows the country arrow unflipped.
            switch (sortCountyType){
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
                case POWER_DOWN:
                // RELATION types draw the ideology-column arrow the same way as their POWER
                // counterparts; this fragment's own handlers only produce NAME and POWER types.
                case RELATION_DOWN:
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowPotential.setVisibility(View.VISIBLE);
                    arrowPotential.setScaleY(1f);
                    break;
                case RELATION_UP:
                case POWER_UP:
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowPotential.setVisibility(View.VISIBLE);
                    arrowPotential.setScaleY(-1f);
                    break;
            }
        });

    }

    @Override
    public void countryDeleted(int countryId) {
        // The visibility check is called second, so its runOnUiThread block is queued after the
        // adapter update and counts the updated list.
        updateCountriesList();
        updateListVisibility();
    }

    public void updateCountriesList() {
        // adapter is used without a null check, so this must not run before onCreateView has built
        // it.
        adapter.setSortCountyType(sortCountyType);
        GameEngineController.runOnUiThread(() -> adapter.updateCountries());
    }

    @Override
    public void ideologyClicked(int ideology) {
        // Only forwards the tapped ideology id; IdeologyController shows the dialog.
        IdeologyController.getInstance().showIdeologyCampaignDialog(ideology);
    }

    public void ideologyUpdated(int ideology) {
        // Calls that arrive before onCreateView has built the adapter are skipped.
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.actionComplete(ideology));
        }
    }
}
