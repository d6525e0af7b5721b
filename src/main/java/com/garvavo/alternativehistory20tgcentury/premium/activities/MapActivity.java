/*
 * Shows the world map. onCreate lays out the screen, restores the speed button and wires three
 * filter buttons, and onStart builds a MapFragment from the launching intent's extras and hands it
 * to initMap. Every CountryMapUpdate and MovementUpdated callback is passed unchanged to that
 * fragment. These callbacks therefore rely on onStart having created the fragment, which it does
 * only while the inherited loading flag is false.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;
import android.view.View;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.FlagpoleOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.MovementLineOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.SpearOnMap;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapFilterType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MovementType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MapFragment;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryMapUpdate;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MovementUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

/**
 * World map screen: hosts MapFragment (libGDX GdxMap) and passes the map updates that reach it as
 * the current context on to that fragment.
 */
public class MapActivity extends BaseGdxActivity implements CountryMapUpdate, MovementUpdated {

    /**
     * Replaced on each onStart that runs with loading false; every forwarding callback below goes
     * to whichever instance is current.
     */
    private MapFragment mapFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // openMap already put this screen with its extras on the engine's stack.
        setContentView(R.layout.activity_map);
        // getExtras returns null when the intent carries no extras, and lastSpeed then keeps its
        // inherited value.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // lastSpeed holds a speed button's view id; without a "LastSpeed" key it falls back to
            // the pause button's id.
            lastSpeed = extras.getInt("LastSpeed", R.id.pauseButton);
        }
        initFilterButton(R.id.mapFilterRelations, MapFilterType.RELATIONS);
        initFilterButton(R.id.mapFilterResources, MapFilterType.RESOURCES);
        initFilterButton(R.id.mapFilterLandscape, MapFilterType.LANDSCAPE);
    }

    /** A tap on the button hands its filter type to MapFragment through UpdatesListener. */
    private void initFilterButton(int id, MapFilterType type) {
        // The activity keeps no filter state of its own; each tap sends the type again, even if
        // that filter is already shown.
        findViewById(id).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                UpdatesListener.updateFrag(MapFragment.class, type);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While loading is true no fragment is made and mapFragment keeps its previous value,
        // which is null on the first start.
        if (!loading) {
            // A new fragment on every start, so this class carries no map state over from a
            // previous fragment.
            mapFragment = new MapFragment();
            // The fragment reads banditsType, isBanditsInfluence, mission and countryId from them.
            mapFragment.setArguments(getIntent().getExtras());
            initMap(mapFragment, false, true);
        }
    }

    /**
     * From here on each callback passes its arguments straight to mapFragment with no null check,
     * so none may arrive before onStart has built the fragment.
     */
    @Override
    public void deleteBanditsFromMap(int key) {
        mapFragment.deleteBanditsFromMap(key);
    }

    @Override
    public void addBanditsOnMap(int key) {
        mapFragment.addBanditsOnMap(key);
    }

    @Override
    public void updateCamera(BanditType banditType) {
        mapFragment.updateCamera(banditType);
    }

    @Override
    public void changeBanditsStatus(int i, int status) {
        mapFragment.changeBanditsStatus(i, status);
    }

    @Override
    public void findPirates() {
        mapFragment.findPirates();
    }

    @Override
    public void countryMapUpdate(CountryOnGdx selectedCountry) {
        mapFragment.countryMapUpdate(selectedCountry);
    }

    @Override
    public void displayMovement(FlagpoleOnMap flagpoleOnMap, SpearOnMap spearOnMap, MovementLineOnMap movementLineOnMap) {
        mapFragment.displayMovement(flagpoleOnMap, spearOnMap, movementLineOnMap);
    }

    @Override
    public void deleteFlagpole(MovementType movementType, MilitaryActionType militaryActionType, int idOnMap) {
        mapFragment.deleteFlagpole(movementType, militaryActionType, idOnMap);
    }

    @Override
    public void deleteSpear(MovementType movementType, int idOnMap) {
        mapFragment.deleteSpear(movementType, idOnMap);
    }
}
