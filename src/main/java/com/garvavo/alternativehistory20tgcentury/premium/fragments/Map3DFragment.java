/*
 * Hosts the 3D battle game inside an Android fragment. openMap builds a Gdx3DGameBattle from the
 * "count" and "invasionId" arguments, but only when the static game field is still empty. It then
 * starts the game with an OpenGL ES 3.0 configuration. The static instance field points at this
 * fragment between openMap or onResume and the next onPause. On detach, the game is paused unless
 * the "isPauseChecked" preference is set, and Map3DActivity is asked to check damage and the end
 * of the game.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.Gdx3DGameBattle;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.GdxMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.BorderOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;

import java.util.List;

@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
public class Map3DFragment extends AndroidFragmentApplication implements GdxMap.OnMapActionListener {
    
    public static Map3DFragment instance;
    private AndroidApplicationConfiguration configuration;
    // Static, so it outlives the fragment: openMap builds a game only when this is null, and a
    // later fragment reuses the existing battle while ignoring its own arguments.
    public static Gdx3DGameBattle myGdxGame;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return openMap();
    }

    @Override
    public void onDestroyView() {
        // GL30 graphics are reset only when a GameController exists and reports the end of the
        // game; otherwise only the flag and the configuration are dropped.
        configuration.useGL30 = false;
        configuration = null;
        if (GameController.ourInstance() != null && GameController.ourInstance().isEndGame) {
            getGraphics().setGL30(null);
        }
        super.onDestroyView();
    }
    
    public View openMap() {
        Bundle bundle = getArguments();
        // Arguments must be set; if getArguments returns null, this line throws a
        // NullPointerException.
        String aggressorAndTarget = bundle.getString("count");
        if (myGdxGame == null) {
            myGdxGame = new Gdx3DGameBattle(aggressorAndTarget, bundle.getInt("invasionId"));
        }
        instance = this;
        configuration = new AndroidApplicationConfiguration();
        // Requests 2x multisampling and 8 bits for each of the red, green, blue and alpha
        // channels.
        configuration.numSamples = 2;
        configuration.r = configuration.g = configuration.b = 8;
        configuration.a = 8;
        configuration.useGL30 = true;
        return initializeForView(myGdxGame, configuration);
    }

    @Override
    public void onResume() {
        instance = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        instance = null;
        super.onPause();
    }

    // Has an empty body, so any intent passed here is dropped without starting anything.
    @Override
    public void startActivity(Intent intent) {

    }

    @Override
    public void onDetach() {
        // The pause is skipped when the shared "isPauseChecked" flag is true, and runs by default
        // when the flag is absent.
        if (myGdxGame != null && !GameEngineController.getShared().getBoolean("isPauseChecked", false)) {
            myGdxGame.pause();
        }
        if (Map3DActivity.instance != null) {
            Map3DActivity.instance.checkedDamageAndEndGame();
        }
        super.onDetach();
    }

    // These OnMapActionListener callbacks, through onBanditsClicked, all have empty bodies, so map
    // events stop here.
    @Override
    public void onCountryClicked(int id) {

    }

    @Override
    public void countryOnMapUpdated(CountryOnGdx country) {

    }

    @Override
    public void borderOnMapUpdated(BorderOnMap border) {

    }

    @Override
    public void onColonyClicked(int id) {

    }

    @Override
    public void coloniesOnMapInitialized(List<CountryOnGdx> colonies) {

    }

    @Override
    public void bordersOnMapInitialized(List<BorderOnMap> bordersOnMap) {

    }

    @Override
    public void onLog(int level, String log) {

    }

    @Override
    public void onBanditsClicked(int id, BanditType type) {

    }
}
