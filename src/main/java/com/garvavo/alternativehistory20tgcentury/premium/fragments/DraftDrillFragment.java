/*
 * Shows a three-column grid of army unit drill entries and turns taps on it into game events. The
 * fragment is itself the adapter's click listener: an info tap raises an info event titled for
 * that unit type, and a unit tap either reports missing sea access or opens the drill dialog
 * through a DRILL event. Time updates, unit updates, level updates and each resume all rebind
 * every row of the adapter.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.DraftDrillAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.AgeTimeUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

public class DraftDrillFragment extends BaseFragment
        implements DraftDrillAdapter.DrillMenuOnClickListener, ArmyUnitUpdated, AgeTimeUpdated {

    private DraftDrillAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        // Three columns per row; the lookup below decides how many columns each item takes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items 0, 7 and 8 span all three columns and the rest take one each, so items 1
                // to 6 fill two rows of three cells.
                return position == 0 || position == 7 || position == 8 ? 3 : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        // Passing this fragment makes onInfoClicked and onUnitClicked receive the adapter's taps.
        adapter = new DraftDrillAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onInfoClicked(ArmyUnitType armyUnitType) {
        KievanLog.user("DrillFragment -> info clicked - " + armyUnitType);
        // The message is the same string resource for every unit type; only the title changes with
        // armyUnitType.
        Bundle bundle = new BundleUtil()
                .mes(R.string.drill_level_info_message_percent)
                .title(StringsFactory.getDraftTitle(armyUnitType))
                .get();
        GameEngineController.onEvent(EventType.EVENT_INFO, bundle);
    }

    @Override
    public void onUnitClicked(ArmyUnitType armyUnitType) {
        KievanLog.user("DrillFragment -> unit clicked - " + armyUnitType);
        // Warships and siege weapons need sea access; without it the player gets a BASE_INFO
        // message and no drill dialog opens.
        if ((armyUnitType == ArmyUnitType.WARSHIP || ArmyUnitType.SIEGE_WEAPON == armyUnitType) && !PlayerCountry.getInstance().isSeaAccess()) {
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.countries_sea_access).get());
        } else {
            // The drill dialog opens only when the end date stored for this unit type is an empty
            // string; any other value makes the tap do nothing.
            if (GameEngineController.getInstance().getDrillLevelController().getEndDate(armyUnitType).equals("")) {
                showDrillDialog(armyUnitType);
            }
        }
    }

    private void showDrillDialog(ArmyUnitType armyUnitType) {
        // The unit type is put into the bundle as its enum constant name.
        Bundle bundle = new BundleUtil().type(armyUnitType.name()).get();
        GameEngineController.onEvent(EventType.DRILL, bundle);
    }

    @Override
    public void ageTimeUpdated() {
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    @Override
    public void armyUnitUpdated() {
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    /**
     * Not an interface method here; onResume calls it, and the null check skips the refresh when
     * no adapter has been created.
     */
    public void armyUnitLevelUpdated() {
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows each time the fragment resumes, so the grid shows the current unit
        // state.
        armyUnitLevelUpdated();
    }
}
