/*
 * Shows military industry buildings in a three-column grid and opens an info dialog for a building
 * when its info is clicked. The grid is redrawn on resume and on each day change through
 * militaryResourcesUpdated, which posts the notify to the UI thread. The fragment passes itself to
 * the adapter as the click listener.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MilitaryIndustryAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MilitaryIndustryInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

import java.util.Date;

public class ProductionMilitaryFragment extends BaseFragment implements OnDayChanged, MilitaryIndustryAdapter.OnClickListener {

    private MilitaryIndustryAdapter adapter;

    public void militaryResourcesUpdated() {
        // There is no null check here. The method relies on onCreateView having created the
        // adapter, which the fragment lifecycle ensures before onResume.
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    @Override
    public void onResume() {
        super.onResume();
        militaryResourcesUpdated();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = fragment.findViewById(R.id.emptyRecView);
        recyclerView.setAdapter(adapter = new MilitaryIndustryAdapter(getContext(), this));
        // Items are laid out three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        HighlightController.getInstance().uiLoaded((ViewGroup) fragment);
        return fragment;
    }

    @Override
    public void onDayChanged(Date date) {
        militaryResourcesUpdated();
    }

    @Override
    public void infoClicked(MilitaryBuildingType militaryBuildingType) {
        KievanLog.user("ProductionActivity -> Info on military clicked (" + militaryBuildingType + ")");

        // The child fragment manager ties the dialog to this fragment. If a fragment is already
        // found under the "militaryDialog" tag, the click opens nothing.
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("militaryDialog");
        if (fragment == null) {
            MilitaryIndustryInfoDialog dialogFragment = new MilitaryIndustryInfoDialog();
            // The dialog learns which building to describe only from the type's enum name in its
            // arguments.
            dialogFragment.setArguments(new BundleUtil().type(militaryBuildingType.name()).get());
            dialogFragment.show(fragmentManager, "militaryDialog");
        }
    }
}
