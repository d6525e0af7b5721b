/*
 * A variant of the colony list built with isPlayer set to false. It adds refresh, which reloads
 * the adapter's colonies and redraws them on the UI thread.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;

public class ColoniesMapFragment extends ColoniesFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Has to be set before super.onCreateView, which builds the adapter with this flag.
        isPlayer = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void refresh() {
        GameEngineController.runOnUiThread(() -> {
            if(adapter != null) {
                // Reload and redraw share one UI-thread block. Unlike onStart, this does not
                // reapply the sort type.
                adapter.initColonies();
                adapter.notifyDataSetChanged();
            }
        });
    }
}
