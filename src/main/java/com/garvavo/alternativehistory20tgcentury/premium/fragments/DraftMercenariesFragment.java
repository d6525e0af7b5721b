/*
 * Shows a three-column grid of mercenary unit entries and routes taps to calendar, popup and
 * game-event calls. A tap on a locked unit goes to the calendar controller, and a tap on an open
 * unit opens the mercenaries draft popup with the unit's ordinal. onBuildClicked and
 * onBuildInstantClicked read their position as that same ordinal and raise DRAFT_MERCENARIES and
 * DISMISS_ARMY events. Unit updates, time updates and each resume rebind all rows.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.DraftMercenariesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PopupController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyWithInitialDateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopupType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.AgeTimeUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildInstantClicked;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;

import java.math.BigDecimal;

public class DraftMercenariesFragment extends BaseFragment implements
        ArmyUnitUpdated, BuildInstantClicked, BuildClicked, AgeTimeUpdated {

    private DraftMercenariesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        // The adapter's taps go to this anonymous listener rather than to the fragment itself.
        DraftMercenariesAdapter.OnClickListener draftListener = new DraftMercenariesAdapter.OnClickListener() {
            @Override
            public void notOpenUnitClicked(ArmyWithInitialDateType armyWithInitialDateType) {
                CalendarController.getInstance().notOpenYearClicked(armyWithInitialDateType);
            }

            @Override
            public void buildUnitClicked(ArmyUnitType armyUnitType) {
                // Always true on this screen, so the popup is told a draft is in process
                // regardless of any queue.
                boolean draftInProcess = true;
                // The last argument is true only when the player holds more than zero units of
                // this type, as counted by getArmyByTypeWithoutInv.
                PopupController.getInstance().showPopupDialog(PopupType.DRAFT_MERCENARIES, armyUnitType.ordinal(), draftInProcess,
                        PlayerCountry.getInstance().getArmyByTypeWithoutInv(armyUnitType).compareTo(BigDecimal.ZERO) > 0);
            }
        };
        adapter = new DraftMercenariesAdapter(getContext(), draftListener);
        recyclerView.setAdapter(adapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        // Turns off the layout manager's auto-measure mode before it is attached to the list.
        gridLayoutManager.setAutoMeasureEnabled(false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items 6 and 7 take the full row; items 0 to 5 form two rows of three cells.
                return position == 6 || position == 7 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onBuildClicked(int position) {
        // Position must be a valid ArmyUnitType ordinal; any other value throws
        // ArrayIndexOutOfBoundsException.
        ArmyUnitType armyUnitType = ArmyUnitType.values()[position];
        Bundle bundle = new BundleUtil().type(armyUnitType.name()).get();
        GameEngineController.onEvent(EventType.DRAFT_MERCENARIES, bundle);
    }

    @Override
    public void onBuildInstantClicked(int position) {
        ArmyUnitType armyUnitType = ArmyUnitType.values()[position];
        BigDecimal count = PlayerCountry.getInstance().getArmyByTypeWithoutInv(armyUnitType);
        // DISMISS_ARMY is raised only when the held count is above zero; with zero units of the
        // type the tap does nothing.
        if (count.compareTo(BigDecimal.ZERO) > 0) {
            Bundle bundle = new BundleUtil().type(armyUnitType.name()).get();
            GameEngineController.onEvent(EventType.DISMISS_ARMY, bundle);
        }
    }

    @Override
    public void armyUnitUpdated() {
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    @Override
    public void ageTimeUpdated() {
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses the update handler so every row is rebound when the fragment resumes.
        armyUnitUpdated();
    }
}
