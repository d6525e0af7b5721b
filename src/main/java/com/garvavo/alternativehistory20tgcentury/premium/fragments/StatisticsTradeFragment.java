/*
 * Shows trade statistics in a two-column grid backed by StatisticsTradeAdapter, which is given the
 * controller's trade statistics once, when the view is created. refresh runs on resume and on each
 * game day and only rebinds the rows, passing no new data, so what appears is whatever the
 * adapter's data holds at bind time.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.StatisticsTradeAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.StatisticsController;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;

import java.util.Date;

public class StatisticsTradeFragment extends BaseFragment implements OnDayChanged {

    private StatisticsTradeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);

        StatisticsController controller = StatisticsController.getInstance();
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new StatisticsTradeAdapter(getContext(), controller.getTradeStatistics());
        recyclerView.setAdapter(adapter);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The same fixed positions 0, 1, 10 and 23 as in the production grid span both
                // columns, and every other row takes a single column.
                if (position == 0 || position == 1 || position == 10 || position == 23) {
                    return 2;
                }
                return 1;
            }
        });

        // Auto-measure is turned off, so the layout manager does not size itself to its children
        // during RecyclerView's measure pass.
        manager.setAutoMeasureEnabled(false);

        recyclerView.setLayoutManager(manager);

        return view;
    }

    @Override
    public void onDayChanged(Date currentDate) {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        // Uses the adapter assigned in onCreateView; in the fragment lifecycle onResume comes
        // after onCreateView, so the resume path always finds it set.
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }
}
