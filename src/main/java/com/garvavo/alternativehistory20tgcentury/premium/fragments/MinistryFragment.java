/*
 * Builds a single-column list of the departments of one ministry, chosen by the "ministriesType"
 * argument. The department list comes from MinistryResourcesFactory, and the player's own state
 * for that ministry is handed to MinistryAdapter.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MinistryAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryResourcesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import java.util.List;

public class MinistryFragment extends BaseFragment {

    MinistriesType.Ministries ministry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);

        Bundle bundle = getArguments();
        String ministriesType = bundle != null ? bundle.getString("ministriesType", "") : "";
        // The argument must name a MinistriesType.Ministries constant. A missing argument becomes
        // an empty string, and valueOf then throws IllegalArgumentException.
        ministry = MinistriesType.Ministries.valueOf(ministriesType);

        List<Enum> list = MinistryResourcesFactory.getDepartmentsList(ministry);

        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        // A grid with one span lays the items out as a single vertical column.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(manager);

        // The player's data for this ministry is read once at creation and passed to the adapter.
        MinistryAdapter adapter = new MinistryAdapter(
                GameEngineController.getContext(),
                list, ministry,
                PlayerCountry.getInstance().getMinistries().getMinistry(ministry));
        recyclerView.setAdapter(adapter);

        HighlightController.getInstance().uiLoaded((ViewGroup) view);

        return view;
    }
}
