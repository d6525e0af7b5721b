/*
 * Lists domestic buildings and turns the adapter's button clicks into game-engine events. Each
 * handler wraps the building type's enum name in a BundleUtil bundle and passes it to
 * GameEngineController.onEvent as BUILD_CONSTRUCTION, CANCEL_BUILD, INSTANT_BUILD or
 * MEETING_PROD_RESTRICTED. The list is redrawn on resume and on each day change through refresh.
 * The fragment passes itself to the adapter as the click listener.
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
import com.garvavo.alternativehistory20tgcentury.premium.adapters.FoodIndustryAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

import java.util.Date;

public class ProductionDomesticFragment extends BaseFragment implements OnDayChanged, FoodIndustryAdapter.OnClickListener {

    private FoodIndustryAdapter adapter;

    /**
     * The adapter is checked inside the posted task, so a day change that arrives before
     * onCreateView has created the adapter does nothing instead of redrawing.
     */
    public void refresh() {
        GameEngineController.runOnUiThread(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = fragment.findViewById(R.id.emptyRecView);
        recyclerView.setAdapter(adapter = new FoodIndustryAdapter(getContext(), this));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Both the interactive and highlight controllers receive the root view only after the list
        // has its adapter and layout manager.
        InteractiveController.getInstance().uiLoaded((ViewGroup) fragment);
        HighlightController.getInstance().uiLoaded((ViewGroup) fragment);
        return fragment;
    }

    @Override
    public void onDayChanged(Date date) {
        refresh();
    }

    @Override
    public void buildButtonClicked(DomesticBuildingType type) {
        KievanLog.user("ProductionActivity -> Build domestic clicked (" + type + ")");
        showFoodProductionDialog(type);
    }

    @Override
    public void cancelBuildButtonClicked(DomesticBuildingType type) {
        KievanLog.user("ProductionDomesticFragment -> cancel build clicked - " + type);
        GameEngineController.onEvent(EventType.CANCEL_BUILD, new BundleUtil().type(type.name()).get());
    }

    @Override
    public void errorBuildButtonClicked(DomesticBuildingType type) {
        // The event is raised only when the meetings controller reports production restricted for
        // the type's String.valueOf form. Otherwise the click has no effect.
        if (MeetingsController.getInstance().getProductionRestricted(String.valueOf(type))) {
            GameEngineController.onEvent(EventType.MEETING_PROD_RESTRICTED, new BundleUtil().type(type.name()).get());
        }
    }

    @Override
    public void instantBuildButtonClicked(DomesticBuildingType type) {
        KievanLog.user("ProductionDomesticFragment -> instant build clicked - " + type);
        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(type.name()).get());
    }

    /**
     * This method opens no dialog itself. It raises BUILD_CONSTRUCTION first and then approves the
     * interactive action; the fossil fragment makes the same two calls in the opposite order.
     */
    private void showFoodProductionDialog(DomesticBuildingType type) {
        GameEngineController.onEvent(EventType.BUILD_CONSTRUCTION, new BundleUtil().type(type.name()).get());
        InteractiveController.getInstance().approveAction();
    }
}
