/*
 * Embeds the 2D world map (GdxMap) in a fragment and connects it both ways with the game's
 * controllers and storage. onCreateView takes the shared country, colony and border maps from the
 * controllers and builds launch parameters from preferences and arguments. It then starts the map
 * without GL30. Callbacks from the map, such as clicks, single updates and the initial colony and
 * border lists, are turned into engine events or written through the controllers to repositories.
 * In the other direction, the fragment is registered with UpdatesListener only between onStart and
 * onStop. Each game update reaches the map only once gdxMap exists and reports countriesLoaded;
 * updates that arrive earlier are dropped.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.GdxMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.BorderOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.FlagpoleOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.MovementLineOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.SpearOnMap;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MapController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapFilterType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MovementType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.MapFilter;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MapBordersRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MapColoniesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryAnnexed;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryMapUpdate;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LoadingProgressUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MovementUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PlayerCountryNameUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class MapFragment extends AndroidFragmentApplication
        implements GdxMap.OnMapActionListener, CountryAnnexed, CountryMapUpdate,
        MovementUpdated, PlayerCountryNameUpdated, RelationsUpdated, MapFilter {

    /**
     * Null until onCreateView runs, which is why every update handler checks it before use.
     */
    private GdxMap gdxMap;
    private SharedPreferences sharedPreferences;
    /**
     * These four maps are the objects returned by the controllers, and they are handed straight to
     * GdxMap, so the fragment and the map hold the same references.
     */
    private HashMap<String, CountryOnGdx> countriesOnMap;
    private HashMap<String, CountryOnGdx> coloniesOnMap;
    private HashMap<String, BorderOnMap> bordersOnMap;
    private HashMap<String, BorderOnMap> bordersOutsideOnMap;
    /** The filter last chosen on the map screen. */
    private MapFilterType filterType;

    /**
     * Builds the GdxMap launch bundle: the player's country id, the saved zoom (1.0 when none is
     * stored), and up to four optional keys copied from the fragment arguments.
     */
    private Bundle initParams() {
        Bundle params = new Bundle();
        params.putInt("PlayerCountryId", PlayerCountry.getInstance().getId());
        sharedPreferences = GameEngineController.getContext().getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        float zoom = sharedPreferences.getFloat("Zoom", 1.0f);
        params.putFloat("Zoom", zoom);
        // A pending "CountriesOnMapUpdate" flag makes MapController refresh everything before the
        // map is built. The flag is then cleared, so the refresh runs once each time the flag is
        // set.
        if (sharedPreferences.getBoolean("CountriesOnMapUpdate", false)) {
            MapController.getInstance().updateAll();
            sharedPreferences.edit().putBoolean("CountriesOnMapUpdate", false).apply();
        }
        Bundle bundle = getArguments();
        // Each key is copied only when present, so GdxMap can tell an absent value apart from
        // false or 0.
        if (bundle != null) {
            if (bundle.containsKey("banditsType")) {
                String banditsType = bundle.getString("banditsType");
                params.putString("banditsType", banditsType);
            }
            if (bundle.containsKey("isBanditsInfluence")) {
                boolean isBanditsMission = bundle.getBoolean("isBanditsInfluence");
                params.putBoolean("isBanditsInfluence", isBanditsMission);
            }
            if (bundle.containsKey("mission")) {
                String ownBandit = bundle.getString("mission");
                params.putString("mission", ownBandit);
            }
            if (bundle.containsKey("countryId")) {
                int countryId = bundle.getInt("countryId");
                params.putInt("countryId", countryId);
            }
        }
        return params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        countriesOnMap = GameEngineController.getInstance().getCountriesController().getCountriesOnMap();
        coloniesOnMap = GameEngineController.getInstance().getMapController().getColoniesOnMapMap();
        bordersOnMap = GameEngineController.getInstance().getMapController().getBordersOnMap();
        bordersOutsideOnMap = GameEngineController.getInstance().getMapController().getBordersOutsideOnMap();
        // initParams must run before GdxMap is constructed, so that a pending full map update and
        // the saved zoom are in place when the map starts.
        Bundle params = initParams();

        // clear any previously set GL20 instance before creating the map
        Gdx.gl20 = null;

        gdxMap = new GdxMap(countriesOnMap, coloniesOnMap, bordersOnMap, bordersOutsideOnMap, this, params);
        // Reports 10 as the loading progress once the map object exists, before the view is
        // initialized.
        UpdatesListener.update(LoadingProgressUpdated.class, 10);
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        // Unlike the 3D battle fragment, this map runs with GL30 turned off.
        configuration.useGL30 = false;
        return initializeForView(gdxMap, configuration);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so controller updates reach this fragment only while
        // it is started.
        UpdatesListener.add(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        UpdatesListener.remove(this);
    }

    @Override
    public void onCountryClicked(int id) {
        // A tapped country becomes a COUNTRY_ON_MAP engine event that carries its id.
        GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(id).get());
    }

    @Override
    public void countryOnMapUpdated(CountryOnGdx country) {
        // Each country change is persisted at once through a new repository instance.
        DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
        databaseRepository.update(country);
    }

    @Override
    public void borderOnMapUpdated(BorderOnMap border) {
        // The controller's copy is updated first, then the database, so the in-memory state is
        // current even if the write fails.
        GameEngineController.getInstance().getMapController().setBorderOnMap(border);
        DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
        databaseRepository.update(border);
    }

    @Override
    public void bordersOnMapInitialized(List<BorderOnMap> bordersOnMap) {
        // The full initial border list replaces the controller's list and is saved in bulk.
        GameEngineController.getInstance().getMapController().setBordersOnMap(bordersOnMap);
        MapBordersRepository repository = new MapBordersRepository();
        repository.saveAll(bordersOnMap);
    }

    @Override
    public void onColonyClicked(int id) {
        KievanLog.log("MapFragment clicked on colony!");
        ColoniesController.getInstance().onColonyClicked(id);
    }

    @Override
    public void onBanditsClicked(int id, BanditType banditsType) {
        // The bandit type travels as its enum name string alongside the id.
        GameEngineController.onEvent(EventType.BANDITS_ON_MAP, new BundleUtil().id(id).type(banditsType.name()).get());
    }

    @Override
    public void coloniesOnMapInitialized(List<CountryOnGdx> colonies) {
        GameEngineController.getInstance().getMapController().setColoniesOnMap(colonies);
        MapColoniesRepository repository = new MapColoniesRepository();
        repository.saveAll(colonies);
    }

    @Override
    public void onLog(int level, String log) {
        // Map log levels map as 0 to log, 1 to error and 2 to main; any other level is dropped.
        switch (level) {
            case 0:
                KievanLog.log(log);
                break;
            case 1:
                KievanLog.error(log);
                break;
            case 2:
                KievanLog.main(log);
                break;
        }
    }

    @Override
    public void countryAnnexed(List<CountryOnGdx> countriesOnGdx) {
        // The loaded check runs on the calling thread, and only the annexation itself is posted to
        // the UI thread.
        if (gdxMap != null && gdxMap.countriesLoaded) GameEngineController.runOnUiThread(() -> {
            gdxMap.annexCountry(countriesOnGdx);
        });
    }

    /**
     * Both relationsUpdated overloads have empty bodies; single relation values arrive through
     * relationUpdated instead.
     */
    @Override
    public void relationsUpdated(int id) {
    }

    @Override
    public void relationsUpdated() {
    }

    @Override
    public void countryMapUpdate(CountryOnGdx country) {
        if (gdxMap != null && gdxMap.countriesLoaded) gdxMap.restoreCountry(country);
    }

    @Override
    public void addBanditsOnMap(int banditsType) {
        if (gdxMap != null && gdxMap.countriesLoaded) gdxMap.addBanditsOnMap(banditsType);
    }

    @Override
    public void deleteBanditsFromMap(int banditsType) {
        if (gdxMap != null && gdxMap.countriesLoaded) gdxMap.deleteBanditsFromMap(banditsType);
    }

    @Override
    public void changeBanditsStatus(int banditsType, int spriteType) {
        if (gdxMap != null && gdxMap.countriesLoaded) gdxMap.changeBanditsStatus(banditsType, spriteType);
    }

    @Override
    public void deleteSpear(MovementType movementType, int id) {
        if (gdxMap != null && gdxMap.countriesLoaded) gdxMap.deleteSpear(movementType, id);
    }

    @Override
    public void deleteFlagpole(MovementType type, MilitaryActionType movementDirection, int id) {
        // Only the movement type and id reach the map; the direction argument is not passed on.
        if (gdxMap != null && gdxMap.countriesLoaded) gdxMap.deleteFlagpole(type, id);
    }

    @Override
    public void updateCamera(BanditType type) {
        if (gdxMap != null && gdxMap.countriesLoaded) gdxMap.updateCamera(type);
    }

    @Override
    public void displayMovement(FlagpoleOnMap flagpoleOnMap, SpearOnMap spearOnMap, MovementLineOnMap movementLineOnMap) {
        if (gdxMap != null && gdxMap.countriesLoaded) gdxMap.displayMovement(flagpoleOnMap, spearOnMap, movementLineOnMap);
    }

    @Override
    public void filterChanged(MapFilterType filterType) {
        // The filter is remembered even before the map has loaded, but it is applied to the map
        // only once countries are loaded.
        this.filterType = filterType;
        if (gdxMap != null && gdxMap.countriesLoaded) gdxMap.changeFilter(filterType);
    }

    @Override
    public void findPirates() {
        if (gdxMap != null && gdxMap.countriesLoaded) gdxMap.findPirates();
    }

    @Override
    public void playerCountryNameUpdated() {
        if (gdxMap != null && gdxMap.countriesLoaded) gdxMap.playerChangeName();
    }

    @Override
    public void relationUpdated(int id, double value) {
        // The map keys relations by the id prefixed with "0", so for example id 12 becomes "012".
        if (gdxMap != null && gdxMap.countriesLoaded) gdxMap.updateRelation("0" + id, value);
    }

}
