/*
 * Shows a one-column list of colonies that the user can sort by area or by name. Tapping a
 * header's text or arrow flips the direction. onCreateView wires the views, builds a
 * ColonySortAdapter with the isPlayer flag that subclasses set before calling it, and draws the
 * first arrow. On each start the adapter reloads its colonies, then the list is re-sorted and
 * refreshed on the UI thread, and a placeholder image is shown when the list is empty. The sort
 * state lives in sortCountyType, which the click handlers, updateArrow and updateColonyList all
 * share.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ColonySortAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class ColoniesFragment extends BaseFragment {
    /**
     * Read only when the adapter is built in onCreateView, so a subclass has to set it before
     * calling super.onCreateView.
     */
    protected boolean isPlayer;
    protected ImageView arrowArea;
    protected ImageView noColonies;
    protected ImageView arrowColony;
    protected ColonySortAdapter adapter;
    protected RecyclerView countriesRecView;
    protected SortCountyType sortCountyType;
    protected OpenSansTextView textArea;
    protected OpenSansTextView textColony;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_colonies, container, false);

        // Starts with the POWER_DOWN sort, so the area arrow is the one shown first.
        sortCountyType = SortCountyType.POWER_DOWN;
        countriesRecView = view.findViewById(R.id.countriesRecView);

        arrowColony = view.findViewById(R.id.arrowColony);
        arrowArea = view.findViewById(R.id.arrowArea);
        textColony = view.findViewById(R.id.textColony);
        textArea = view.findViewById(R.id.textArea);
        noColonies = view.findViewById(R.id.noColonies);
        // Stops a single multi-touch gesture from being split across several rows at once.
        countriesRecView.setMotionEventSplittingEnabled(false);

        setOnClickSort(textArea, SortCountyType.POWER_DOWN, SortCountyType.POWER_UP);
        setOnClickSort(arrowArea, SortCountyType.POWER_DOWN, SortCountyType.POWER_UP);
        setOnClickSort(textColony, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
        setOnClickSort(arrowColony, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);

        adapter = new ColonySortAdapter(GameEngineController.getContext(), isPlayer);
        countriesRecView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(GameEngineController.getContext(), 1);
        countriesRecView.setLayoutManager(layoutManager);

        updateArrow();

        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has already registered the fragment with UpdatesListener. The adapter
        // reloads its colonies first, and then the current sort is applied and the list redrawn.
        resetColonyList();
        updateColonyList();
    }

    public void resetColonyList() {
        if(adapter != null) {
            adapter.initColonies();
        }
    }

    public void setOnClickSort(View view, SortCountyType sortCountyTypeDown,
                               SortCountyType sortCountyTypeUp) {
        view.setOnClickListener(v -> {
            // Each header pair toggles: with NAME_DOWN current, a name tap gives NAME_UP and a
            // second tap gives NAME_DOWN again, while an area tap from any name state gives
            // POWER_DOWN.
            if(sortCountyType == sortCountyTypeDown){
                sortCountyType = sortCountyTypeUp;
            } else {
                sortCountyType = sortCountyTypeDown;
            }
            updateColonyList();
            updateArrow();
        });
    }

    public void updateArrow() {
        GameEngineController.runOnUiThread(() -> {
            // Cases match by value, so the default branch placed in the middle handles every type
            // not listed, such as NAME_DOWN, and shows the name arrow unflipped.
            switch (sortCountyType){
                case NAME_UP:
                    arrowColony.setVisibility(View.VISIBLE);
                    // A vertical scale of -1 mirrors the arrow image so it points the opposite
                    // way.
                    arrowColony.setScaleY(-1f);
                    arrowArea.setVisibility(View.INVISIBLE);
                    break;
                default:
                    arrowColony.setVisibility(View.VISIBLE);
                    arrowColony.setScaleY(1f);
                    arrowArea.setVisibility(View.INVISIBLE);
                    break;
                case POWER_DOWN:
                    arrowColony.setVisibility(View.INVISIBLE);
                    arrowArea.setVisibility(View.VISIBLE);
                    arrowArea.setScaleY(1f);
                    break;
                case POWER_UP:
                    arrowColony.setVisibility(View.INVISIBLE);
                    arrowArea.setVisibility(View.VISIBLE);
                    arrowArea.setScaleY(-1f);
                    break;
            }
        });
    }

    public void updateColonyList() {
        if(adapter != null) {
            // The sort type is set on the calling thread, while the redraw and the empty-list
            // check are queued together on the UI thread.
            adapter.setSortCountyType(sortCountyType);
            GameEngineController.runOnUiThread(() -> {
                adapter.notifyDataSetChanged();
                configureNoColoniesView();
            });
        }
    }

    private void configureNoColoniesView() {
        // Only the UI-thread block in updateColonyList calls this, after notifyDataSetChanged, so
        // the count matches the data just redrawn.
        if (adapter.getItemCount() == 0) {
            noColonies.setVisibility(View.VISIBLE);
        } else {
            noColonies.setVisibility(View.GONE);
        }
    }
}
