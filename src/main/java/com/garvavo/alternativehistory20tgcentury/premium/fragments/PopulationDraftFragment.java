/*
 * Shows population segments in a three-column grid for drafting. A tap on a segment raises
 * POPULATION_DRAFT and its info button raises POPULATION_DRAFT_INFO, each carrying the segment's
 * name. populationChanged, from the PopulationUpdated interface, redraws the grid on the UI
 * thread.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.PopulationDraftAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

public class PopulationDraftFragment extends BaseFragment implements PopulationDraftAdapter.OnClickListener,
        PopulationUpdated {
    private PopulationDraftAdapter adapter;

    /**
     * The event carries only the segment's enum name.
     */
    private void showDraftDialog(PopulationSegmentType segment) {
        GameEngineController.onEvent(EventType.POPULATION_DRAFT, new BundleUtil()
                .type(segment.name())
                .get());
    }

    private void showInfoDialog(PopulationSegmentType segment) {
        GameEngineController.onEvent(EventType.POPULATION_DRAFT_INFO, new BundleUtil()
                .type(segment.name())
                .get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new PopulationDraftAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        // HighlightController scans the inflated view once it is built.
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onInfoButtonClicked(PopulationSegmentType type) {
        showInfoDialog(type);
    }

    @Override
    public void onItemClicked(PopulationSegmentType type) {
        KievanLog.user("PopulationDraftFragment -> item clicked - " + type);
        showDraftDialog(type);
    }

    @Override
    public void populationChanged() {
        // Refreshes through runOnUiThread. The adapter is created in onCreateView, which must have
        // run first.
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }
}
