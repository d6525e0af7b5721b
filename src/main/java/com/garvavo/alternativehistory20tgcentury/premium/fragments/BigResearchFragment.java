/*
 * Hosts a libGDX research view inside an Android fragment. onCreateView packs the research type
 * and an optional mission argument into a Bundle, builds a GdxResearch from it and passes that to
 * initializeForView. While started, the fragment is registered with UpdatesListener, and research
 * updates and day changes are forwarded to the GdxResearch instance. setGdxType has to be called
 * before the view is created, because initParams reads gdxType at that point.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.GdxResearch;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchGdxType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LoadingProgressUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

public class BigResearchFragment extends AndroidFragmentApplication implements BigResearchUpdated {

    private GdxResearch gdxMap;
    private BigResearchGdxType gdxType;


    public void setGdxType(BigResearchGdxType gdxType) {
        this.gdxType = gdxType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle params = initParams();
        gdxMap = new GdxResearch(params);
        // Notifies LoadingProgressUpdated listeners with a progress value of 10 once the research
        // object exists, before the libGDX view is set up.
        UpdatesListener.update(LoadingProgressUpdated.class, 10);

        return initializeForView(gdxMap);
    }

    private Bundle initParams() {

        Bundle bundle = new Bundle();
        // Stored as is, so the bundle holds null for this key if setGdxType was never called.
        bundle.putSerializable("BigResearchGdxType", gdxType);

        Bundle arguments = getArguments();
        // The mission string is copied only when the fragment's arguments contain that key;
        // otherwise the bundle carries only the type.
        if (arguments != null && arguments.containsKey("mission")) {
            bundle.putString("mission", arguments.getString("mission"));
        }

        return bundle;
    }

    @Override
    public void bigResearchUpdated(BigResearchType researchType) {
        // gdxMap stays null until onCreateView runs, so updates that arrive earlier are dropped.
        if (gdxMap != null) {
            gdxMap.updateResearch();
        }
    }

    public void researchDayChange() {
        if(gdxMap != null) {
            gdxMap.researchDayChange(PlayerCountry.getInstance().getCurrentResearch());
        }
    }


    // ================
    // Updates listener
    // ================

    @Override
    public void onStart() {
        // This class extends AndroidFragmentApplication rather than BaseFragment, so it repeats
        // BaseFragment's registration here.
        super.onStart();
        UpdatesListener.add(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        UpdatesListener.remove(this);
    }


}
