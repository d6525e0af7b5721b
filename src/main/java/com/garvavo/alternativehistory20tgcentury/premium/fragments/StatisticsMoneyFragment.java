/*
 * Lists gold income statistics in a one-column grid backed by IncomeGoldStatisticAdapter and
 * redraws it every game day. The adapter receives only a context, so this fragment passes it no
 * data, and onDayChanged just asks it to rebind every row on the UI thread.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.IncomeGoldStatisticAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;

import java.util.Date;

public class StatisticsMoneyFragment extends BaseFragment implements OnDayChanged {

    private IncomeGoldStatisticAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new IncomeGoldStatisticAdapter(getContext());
        recyclerView.setAdapter(adapter);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
        // Auto-measure is turned off, so the layout manager does not size itself to its children
        // during RecyclerView's measure pass.
        manager.setAutoMeasureEnabled(false);

        recyclerView.setLayoutManager(manager);

        return view;
    }

    @Override
    public void onDayChanged(Date currentDate) {
        // Reads the adapter field when the posted task runs, so onCreateView must have run before
        // the first day change arrives.
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

}
