/*
 * Shows population statistics in a six-column grid whose row spans depend on how many food-amount
 * and food-deficit entries exist. The two counts are read from StatisticsController when the view
 * is created and again in every refresh. refresh rebuilds the span lookup and gives the same
 * counts and data to the adapter, so row positions and spans stay in agreement. refresh runs on
 * resume and on each game day, and a day change also sends the adapter's bundle to
 * StatisticInfoDialog through UpdatesListener.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.StatisticsPopulationAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.StatisticsController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.StatisticInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.StatisticsPopulation;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.Date;

public class StatisticsPopulationFragment extends BaseFragment implements OnDayChanged {

    /**
     * Entry counts shared by the adapter and the span lookup; the lookup reads them each time it
     * is called, not when it is created.
     */
    private int foodAmountItems;
    private int foodDeficitItems;
    private StatisticsPopulationAdapter adapter;
    private GridLayoutManager gridLayoutManager;

    /**
     * Replaces the grid's span lookup; positions 0 to 2 and each section break span all six
     * columns, earlier items span 3 (two per row), and items after the deficit block span 2 (three
     * per row).
     */
    private void setSpanSize() {
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                boolean foodAmountItemsExist = foodAmountItems != 0;
                boolean foodDeficitItemsExist = foodDeficitItems != 0;

                // header rows span the full width of the six-column grid
                if (position > 2) {
                    // With 4 amount and 2 deficit entries, full-width breaks fall at 3+4=7 and
                    // 4+4+2=10; with 4 amount and 0 deficit, the single break is at 4+3+0=7; with
                    // both zero, it is at 3.
                    if (!(foodAmountItemsExist && foodDeficitItemsExist) &&
                            position == foodAmountItems + 3 + foodDeficitItems ||
                            foodAmountItemsExist && foodDeficitItemsExist &&
                            position == foodAmountItems + 4 + foodDeficitItems ||
                            foodAmountItemsExist && foodDeficitItemsExist &&
                            position == foodAmountItems + 3) {
                        return 6;
                    } else {
                        // Positions before amount+4+deficit lie in the food sections and pair up;
                        // anything later is laid out in threes.
                        if (position < foodAmountItems + 4 + foodDeficitItems) {
                            return 3;
                        } else {
                            return 2;
                        }
                    }
                }
                return 6;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);

        StatisticsController controller = StatisticsController.getInstance();
        // Counts are read before the adapter is built so that the adapter and the span lookup
        // start from the same numbers.
        foodAmountItems = controller.getPopulationStatistics().getFoodAmount().size();
        foodDeficitItems = controller.getPopulationStatistics().getFoodDeficit().size();

        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new StatisticsPopulationAdapter(getContext(),
                controller.getPopulationStatistics(), foodAmountItems, foodDeficitItems);
        recyclerView.setAdapter(adapter);

        // Six columns fit both rows of two items with span 3 and rows of three items with span 2.
        gridLayoutManager = new GridLayoutManager(getContext(), 6);
        setSpanSize();
        gridLayoutManager.setAutoMeasureEnabled(false);

        recyclerView.setLayoutManager(gridLayoutManager);

        return view;
    }

    @Override
    public void onDayChanged(Date currentDate) {
        // Data and spans are refreshed before the dialog update is posted, so the bundle is built
        // after the refresh task has been queued.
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
        // Picks up statistics that changed while the fragment was not resumed.
        refresh();
    }

    public void refresh() {
        // Before onCreateView there is nothing to refresh.
        if (adapter == null || gridLayoutManager == null) {
            return;
        }
        // The counts are read again and the lookup is replaced before notifyDataSetChanged, so the
        // relayout uses positions that match the new data.
        GameEngineController.runOnUiThread(() -> {
            StatisticsPopulation populationStatistics = StatisticsController.getInstance().getPopulationStatistics();
            foodAmountItems = populationStatistics.getFoodAmount().size();
            foodDeficitItems = populationStatistics.getFoodDeficit().size();
            setSpanSize();
            adapter.updatePopulationData(foodAmountItems, foodDeficitItems, populationStatistics);
            adapter.notifyDataSetChanged();
        });
    }

}
