/*
 * Shows population statistics as a vertical list whose rows come from a
 * PopulationStatisticsAdapter. onCreateView inflates the shared empty-recycler layout, stores the
 * adapter in a field and registers the root view with the highlight controller. populationChanged
 * later redraws every row on the UI thread.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.PopulationStatisticsAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;

public class PopulationStatisticsFragment extends BaseFragment implements PopulationUpdated {

    private PopulationStatisticsAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = fragment.findViewById(R.id.emptyRecView);
        // The assignment inside the argument both keeps the adapter for later redraws and attaches
        // it to the list.
        recyclerView.setAdapter(adapter = new PopulationStatisticsAdapter(getContext()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        HighlightController.getInstance().uiLoaded((ViewGroup) fragment);
        return fragment;
    }

    @Override
    public void populationChanged() {
        // The notification may arrive off the UI thread, so the full redraw is posted through
        // GameEngineController.runOnUiThread. It expects onCreateView to have set adapter already.
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }
}
