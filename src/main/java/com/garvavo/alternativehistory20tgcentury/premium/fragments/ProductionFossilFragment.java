/*
 * Lists fossil-resource buildings and turns adapter clicks into game events, gated by which fossil
 * resources the player's country has. The availability map is fetched for the player country id in
 * onCreateView and handed to the adapter. fossilResourcesUpdated fetches it again on resume and on
 * each day change. Build clicks raise BUILD_CONSTRUCTION or UNAVAILABLE_RESOURCE, and error clicks
 * raise MEETING_PROD_RESTRICTED or UNAVAILABLE_RESOURCE. Each event carries the building type's
 * enum name in a BundleUtil bundle.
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
import com.garvavo.alternativehistory20tgcentury.premium.adapters.FossilIndustryAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

import java.util.Date;
import java.util.EnumMap;

public class ProductionFossilFragment extends BaseFragment implements OnDayChanged, FossilIndustryAdapter.OnClickListener {

    private FossilIndustryAdapter adapter;
    /**
     * This map holds, for each building type, whether its resource is available. The adapter and
     * the click handlers share it, and each refresh replaces it. The click conditions unbox
     * get(type), so the map needs an entry for every type the adapter shows.
     */
    private EnumMap<FossilBuildingType, Boolean> availableFossilResources;

    /**
     * Nothing happens until onCreateView has created the adapter. The map is fetched and pushed to
     * the adapter on the calling thread, and only the notify is posted to the UI thread.
     */
    public void fossilResourcesUpdated() {
        if (adapter != null) {
            availableFossilResources = GameEngineController.getInstance().getCountriesController().
                    getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);
            adapter.setAvailableFossilResources(availableFossilResources);
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fossilResourcesUpdated();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        availableFossilResources = GameEngineController.getInstance().getCountriesController().
                getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);
        RecyclerView recyclerView = fragment.findViewById(R.id.emptyRecView);
        recyclerView.setAdapter(adapter = new FossilIndustryAdapter(getContext(), this, availableFossilResources));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        InteractiveController.getInstance().uiLoaded((ViewGroup) fragment);
        HighlightController.getInstance().uiLoaded((ViewGroup) fragment);
        return fragment;
    }

    @Override
    public void onDayChanged(Date date) {
        fossilResourcesUpdated();
    }

    @Override
    public void buildButtonClicked(FossilBuildingType type) {
        KievanLog.user("ProductionFragment -> Build fossil clicked (" + type + ")");
        // The resource check is bypassed whenever the interactive controller's step is non-zero.
        // For example, an unavailable resource at step 0 shows the unavailable-resource info,
        // while the same click at step 2 still raises the build event.
        if (availableFossilResources.get(type) || InteractiveController.getInstance().getStep() != 0) {
            showFossilProductionDialog(type);
        } else {
            showUnavailableResourceInfoDialog(type, false);
        }
    }

    @Override
    public void cancelBuildButtonClicked(FossilBuildingType type) {
        KievanLog.user("ProductionFossilFragment -> cancel build clicked - " + type);
        GameEngineController.onEvent(EventType.CANCEL_BUILD, new BundleUtil().type(type.name()).get());
    }

    @Override
    public void errorBuildButtonClicked(FossilBuildingType type, boolean isProductionRestricted) {
        // The cases are as follows. An available, unrestricted resource raises
        // MEETING_PROD_RESTRICTED. An available but restricted one goes to the unavailable info
        // with the flag true. An unavailable one goes there with the flag as given.
        if (availableFossilResources.get(type) && !isProductionRestricted) {
            GameEngineController.onEvent(EventType.MEETING_PROD_RESTRICTED, new BundleUtil().type(type.name()).get());
        } else {
            showUnavailableResourceInfoDialog(type, isProductionRestricted);
        }
    }

    @Override
    public void instantBuildButtonClicked(FossilBuildingType type) {
        KievanLog.user("ProductionFossilFragment -> instant build clicked - " + type);
        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(type.name()).get());
    }

    /**
     * Unlike the domestic fragment, this one approves the interactive action before raising
     * BUILD_CONSTRUCTION.
     */
    private void showFossilProductionDialog(FossilBuildingType type) {
        InteractiveController.getInstance().approveAction();
        GameEngineController.onEvent(EventType.BUILD_CONSTRUCTION, new BundleUtil().type(type.name()).get());
    }

    private void showUnavailableResourceInfoDialog(FossilBuildingType type, boolean isProductionRestricted) {
        KievanLog.user("MinistryProductionFragment -> MinistryProductionFragment unavailable fossil resource clicked (" + type + ")");
        // The bundle carries the restriction flag alongside the type name, so one event type
        // covers both the restricted and the missing-resource case.
        GameEngineController.onEvent(EventType.UNAVAILABLE_RESOURCE, new BundleUtil().type(type.name()).bool(isProductionRestricted).get());
    }
}
