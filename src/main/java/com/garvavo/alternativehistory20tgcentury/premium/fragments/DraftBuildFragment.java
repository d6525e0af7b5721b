/*
 * Shows the army draft build options in a three-column grid and turns clicks into game engine
 * events. A build click from the adapter records the chosen ArmyBuildType, then either opens the
 * ARMY_BUILD popup with the price and whether that type is already queued, or, outside interactive
 * step 0, goes straight to onBuildClicked. The build, cancel and instant handlers each post an
 * event carrying the name of the adapter's build type at the given position. The grid is redrawn
 * on age time changes, army unit updates and resume.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.DraftBuildMenuAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ArmyBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PopupController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyWithInitialDateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopupType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.AgeTimeUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildCancelClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildClicked;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildInstantClicked;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;

import java.math.BigInteger;

public class DraftBuildFragment extends BaseFragment implements ArmyUnitUpdated,
        BuildCancelClicked,
        BuildInstantClicked, BuildClicked, AgeTimeUpdated {

    private DraftBuildMenuAdapter armyBuildMenuAdapter;
    /**
     * Type of the last build button clicked; null until one is, which makes isBuildingInProcess
     * return false.
     */
    private ArmyBuildType type;

    private boolean isBuildingInProcess() {
        // True when the queued count for the last clicked type is above zero; 2 queued gives true,
        // 0 gives false.
        return type != null && ArmyBuildingController.getInstance().getArmyBuildingQueueItemsByType(type).compareTo(BigInteger.ZERO) > 0;
    }

    @Override
    public void ageTimeUpdated() {
        // Precondition: onCreateView has already created the adapter.
        GameEngineController.runOnUiThread(() -> armyBuildMenuAdapter.notifyDataSetChanged());
    }

    @Override
    public void armyUnitUpdated() {
        GameEngineController.runOnUiThread(() -> armyBuildMenuAdapter.notifyDataSetChanged());
    }

    public void draftBuildUpdate() {
        // Does nothing until onCreateView has created the adapter.
        if (armyBuildMenuAdapter != null) {
            GameEngineController.runOnUiThread(() -> armyBuildMenuAdapter.notifyDataSetChanged());
        }
    }

    @Override
    public void onBuildCancelClicked(int position) {
        // Only positions below itemCount - 1 pass, so the last item never posts an event; with 8
        // items, positions 0 to 6 pass and 7 is ignored. The bundle carries the enum name of the
        // build type at that position.
        if (position < armyBuildMenuAdapter.getItemCount() - 1) {
            GameEngineController.onEvent(EventType.CANCEL_BUILD, new BundleUtil().type(armyBuildMenuAdapter.getBuildingType(position).name()).get());
        }
    }

    @Override
    public void onBuildClicked(int position) {
        // Same last-item guard as the cancel handler.
        if (position < armyBuildMenuAdapter.getItemCount() - 1) {
            GameEngineController.onEvent(EventType.ARMY_BUILD_CONSTRUCTION,
                    new BundleUtil().type(armyBuildMenuAdapter.getBuildingType(position).name()).get());
        }
    }

    @Override
    public void onBuildInstantClicked(int position) {
        // Same last-item guard as the cancel handler.
        if (position < armyBuildMenuAdapter.getItemCount() - 1) {
            GameEngineController.onEvent(EventType.INSTANT_BUILD,
                    new BundleUtil().type(armyBuildMenuAdapter.getBuildingType(position).name()).get());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        Context context = GameEngineController.getContext();
        RecyclerView draftMenu = v.findViewById(R.id.emptyRecView);
        // With three columns, positions 6 and 7 take all three spans and each fills a row, while
        // the rest take one, so items 0 to 5 form two rows of three.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (position) {
                    case 6:
                        return 3;
                    case 7:
                        return 3;
                    default:
                        return 1;
                }
            }
        });
        draftMenu.setLayoutManager(gridLayoutManager);
        armyBuildMenuAdapter = new DraftBuildMenuAdapter(context, new DraftBuildMenuAdapter.OnClickListener() {
            @Override
            public void buildButtonClicked(ArmyBuildType type, int priceInt) {
                DraftBuildFragment.this.type = type;
                // Interactive step 0 shows the confirmation popup, with the price and the
                // in-process flag; any other step skips the popup and calls onBuildClicked
                // directly.
                if (InteractiveController.getInstance().getStep() == 0) {
                    PopupController.getInstance().showPopupDialog(PopupType.ARMY_BUILD, priceInt, isBuildingInProcess(), false);
                } else {
                    onBuildClicked(priceInt);
                }
            }

            @Override
            public void notOpenBuildClicked(ArmyWithInitialDateType type) {
                CalendarController.getInstance().notOpenYearClicked(type);
            }
        });
        draftMenu.setAdapter(armyBuildMenuAdapter);
        // Both controllers get the inflated root once the adapter is attached.
        InteractiveController.getInstance().uiLoaded((ViewGroup) v);
        HighlightController.getInstance().uiLoaded((ViewGroup) v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid on every resume.
        draftBuildUpdate();
    }
}
