/*
 * The player's own colony list, built with isPlayer set to true. As a ColonyUpdated receiver, it
 * reloads and re-sorts the list whenever playerColonyUpdate is called.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ColonyUpdated;

public class ColoniesPlayerFragment extends ColoniesFragment implements ColonyUpdated {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isPlayer = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void playerColonyUpdate() {
        // Same reload-then-sort order that ColoniesFragment.onStart uses.
        resetColonyList();
        updateColonyList();
    }
}
