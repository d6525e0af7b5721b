/*
 * Shows production statistics in a two-column grid backed by StatisticsProductionAdapter. The
 * adapter is given the production statistics and the building types found as keys of the
 * population food-deficit map; that type list is taken only when the view is created. refresh runs
 * on resume and on each game day and gives the adapter the controller's current production
 * statistics before rebinding. A day change also sends the adapter's bundle to StatisticInfoDialog
 * through UpdatesListener.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.StatisticsProductionAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.StatisticsController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.StatisticInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StatisticsProductionFragment extends BaseFragment implements OnDayChanged {

    private StatisticsProductionAdapter adapter;

    /**
     * Copies the map's keys into a new list, so an empty map yields an empty list; HashMap does
     * not define an iteration order, so this code does not fix the order of the types.
     */
    private ArrayList<DomesticBuildingType> getDeficitTypes(HashMap<DomesticBuildingType, BigDecimal> foodDeficit) {
        return new ArrayList<>(foodDeficit.keySet());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);

        StatisticsController controller = StatisticsController.getInstance();

        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        // Uses the context from GameEngineController rather than the fragment's own context.
        adapter = new StatisticsProductionAdapter(
                GameEngineController.getContext(),
                controller.getProductionStatistics(),
                getDeficitTypes(controller.getPopulationStatistics().getFoodDeficit())
        );
        recyclerView.setAdapter(adapter);

        GridLayoutManager manager = new GridLayoutManager(GameEngineController.getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0, 1, 10 and 23 span both columns and every other row takes one, so
                // two items sit side by side; these fixed positions must match the adapter's row
                // order.
                if (position == 0 || position == 1 || position == 10 || position == 23) {
                    return 2;
                }
                return 1;
            }

        });

        recyclerView.setLayoutManager(manager);
        return view;
    }

    @Override
    public void onDayChanged(Date currentDate) {
        // The new statistics are handed to the adapter before the dialog bundle is prepared.
        refresh();
        GameEngineController.runOnUiThread(() -> {
            if (adapter != null) {
                UpdatesListener.updateFrag(StatisticInfoDialog.class, adapter.prepareBundle());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        // The new statistics object is set at once on the calling thread, and only the rebind is
        // posted to the UI thread.
        if (adapter != null) {
            adapter.setStatisticsProduction(StatisticsController.getInstance().getProductionStatistics());
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }
}
