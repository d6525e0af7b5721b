/*
 * Confirms cancelling every queued item of one production type and returns their resources. The
 * type string from the arguments is mapped by IndustryType.getInd to one of five queue
 * controllers: domestic, army building, draft, ministry, or fossil for any other value.
 * createAdapter computes the queued amount and fills the cost rows before inflation, because the
 * row count picks the dialog size. onDayChanged refreshes the amount, and the yes button credits
 * the resources, empties the queue and notifies the matching screen. onResume closes the dialog
 * whenever certain other build or army screens are open.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ArmyBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DomesticBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DraftController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistryProductionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.DomesticBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.FossilBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftBuildFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MinistryProductionFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionDomesticFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionFossilFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class BuildCancelDialog extends BaseCloseableDialog implements OnDayChanged {

    private ResourceCostAdapter adapter;
    private String type;
    /**
     * Number of queued items of this type. createAdapter sets it, onDayChanged refreshes it, and
     * it is passed to the adapter as its count.
     */
    private BigInteger amount;

    public BuildCancelDialog() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the step reported by InteractiveController is not 0, the dialog cannot be closed
        // with back or by touching outside it.
        boolean cancel = InteractiveController.getInstance().getStep() == 0;
        View view;
        final Bundle arguments = getArguments();
        if (arguments == null) {
            dismiss();
            return null;
        }
        type = BundleUtil.getType(arguments);

        // Must run before inflation, since the number of cost rows picks the size. For example,
        // five rows give LARGE_62 and four or fewer give LARGE_50.
        createAdapter();

        if (adapter.getItemCount() > 4) {
            view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_build_cancel, true);
        } else {
            view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_build_cancel, true);
        }
        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(cancel);
        getDialog().setCanceledOnTouchOutside(cancel);
        setTextButton(R.string.confirmation_dialog_btn_title_no, R.string.confirmation_dialog_btn_title_yes);

        configureResourcesViewForType(view);
        return view;
    }

    private void configureResourcesViewForType(View view) {
        adapter.setRecyclerView(view.findViewById(R.id.resourceRecView));
        // Uses the amount createAdapter computed, the same value onDayChanged later replaces.
        adapter.setCount(new BigDecimal(amount));
        adapter.notifyDataSetChanged();

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                KievanLog.user("CancelDialog -> ordered " + amount + " of " + type);
                // Resources are credited through the adapter before the queue is emptied.
                adapter.addAllResource();
                IndustryType ind = IndustryType.getInd(type);
                // This switch mirrors the ones in createAdapter and onDayChanged. A new
                // IndustryType needs a case in all three, because any unmatched value falls
                // through to the fossil controller.
                switch (ind) {
                    case FOOD:
                        DomesticBuildingController.getInstance().
                            removeAllFromQueue(IndustryType.getFood(type));
                        UpdatesListener.updateFrag(ProductionDomesticFragment.class);
                        break;
                    case ARMY_BUILDING:
                        ArmyBuildingController.getInstance().
                            removeAllFromQueue(IndustryType.getArmyBuild(type));
                        UpdatesListener.updateFrag(DraftBuildFragment.class);
                        break;
                    // Army units are removed with removeFromQueue and notified through
                    // UpdatesListener.update with ArmyUnitUpdated. The other branches refresh a
                    // fragment class instead.
                    case ARMY_UNIT:
                        DraftController.getInstance()
                            .removeFromQueue(IndustryType.getArmyUnit(type));
                        UpdatesListener.update(ArmyUnitUpdated.class);
                        break;
                    case MINISTRY_PRODUCTION:
                        MinistryProductionController.getInstance().
                            removeAllFromQueue(MinistriesType.buildFromString(type));
                        UpdatesListener.updateFrag(MinistryProductionFragment.class);
                        break;
                    default:
                        FossilBuildingController.getInstance().
                            removeAllFromQueue(IndustryType.getFossil(type));
                        UpdatesListener.updateFrag(ProductionFossilFragment.class);
                        break;
                }
                BuildCancelDialog.this.dismiss();
            }
        });
    }

    /**
     * Reads type to choose the controller that reports the queued amount and the factory that
     * gives one item's cost, which is added as cancellation rows.
     */
    private void createAdapter() {
        adapter = new ResourceCostAdapter(getContext());
        IndustryType ind = IndustryType.getInd(type);
        switch (ind) {
            case FOOD:
                amount = DomesticBuildingController.getInstance().
                    getDomesticBuildingQueueItemsByType(IndustryType.getFood(type));
                adapter.addResourceCancel(DomesticBuildFactory.costBuild(IndustryType.getFood(type)));
                break;
            case ARMY_BUILDING:
                amount = ArmyBuildingController.getInstance().
                    getArmyBuildingQueueItemsByType(IndustryType.getArmyBuild(type));
                adapter.addResourceCancel(ArmyBuildFactory.costBuild(IndustryType.getArmyBuild(type)));
                break;
            case ARMY_UNIT:
                amount = DraftController.getInstance()
                    .getArmyUnitsInQueue(IndustryType.getArmyUnit(type));
                adapter.addResourceCancel(ArmyUnitFactory.costBuild(IndustryType.getArmyUnit(type)));
                break;
            // Ministry production uses no factory cost. Its seven material amounts come from the
            // player's MinistryBuilding of this type, each filed under the matching fossil
            // building type.
            case MINISTRY_PRODUCTION:
                amount = MinistryProductionController.getInstance().
                    getMinistryBuildingQueueSizeItemsByType(MinistriesType.buildFromString(type));
                MinistryBuilding buildings = PlayerCountry.getInstance().
                    getMinistryBuildingByType(MinistriesType.buildFromString(type));
                adapter.addResourceCancel(FossilBuildingType.IRON_MINE, buildings.getIron());
                adapter.addResourceCancel(FossilBuildingType.COPPER_MINE, buildings.getCopper());
                adapter.addResourceCancel(FossilBuildingType.PLUMBUM_MINE, buildings.getPlumbum());
                adapter.addResourceCancel(FossilBuildingType.SAWMILL, buildings.getWood());
                adapter.addResourceCancel(FossilBuildingType.QUARRY, buildings.getStone());
                adapter.addResourceCancel(FossilBuildingType.ALUMINUM_MINE, buildings.getAluminium());
                adapter.addResourceCancel(FossilBuildingType.RUBBER_MINE, buildings.getRubber());
                break;
            default:
                amount = FossilBuildingController.getInstance().
                    getFossilBuildingQueueItemsByType(IndustryType.getFossil(type));
                adapter.addResourceCancel(FossilBuildFactory.costBuild(IndustryType.getFossil(type)));
        }
        // Sorts the cost rows collected above, and green text is switched on for the returned
        // amounts.
        adapter.getSortResourceCosts(adapter.getNoSortResourceCosts());
        adapter.setGreenText(true);
    }

    @Override
    public void onDayChanged(Date currentData) {
        GameEngineController.runOnUiThread(() -> {
            // A day event can arrive before onCreateView sets type. Both run on the UI thread, and
            // createAdapter runs right after type is set, so a non-null type also means the
            // adapter exists.
            if (type == null) {
                return;
            }
            IndustryType ind = IndustryType.getInd(type);
            switch (ind) {
                case FOOD:
                    amount = DomesticBuildingController.getInstance().
                        getDomesticBuildingQueueItemsByType(IndustryType.getFood(type));
                    break;
                case ARMY_BUILDING:
                    amount = ArmyBuildingController.getInstance().
                        getArmyBuildingQueueItemsByType(IndustryType.getArmyBuild(type));
                    break;
                case ARMY_UNIT:
                    amount = DraftController.getInstance()
                        .getArmyUnitsInQueue(IndustryType.getArmyUnit(type));
                    break;
                case MINISTRY_PRODUCTION:
                    amount = MinistryProductionController.getInstance().
                        getMinistryBuildingQueueSizeItemsByType(MinistriesType.buildFromString(type));
                    break;
                default:
                    amount = FossilBuildingController.getInstance().
                        getFossilBuildingQueueItemsByType(IndustryType.getFossil(type));
            }
            // Only the count changes here; the cost rows built by createAdapter are left as they
            // were.
            adapter.setCount(new BigDecimal(amount));
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = GameEngineController.getContext();
        // The check runs only when the engine's context is a BaseActivity. The dialog closes if
        // isNoFragment returns false for any of these five events.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (!activity.isNoFragment(EventType.INSTANT_BUILD) ||
                !activity.isNoFragment(EventType.BUILD_CONSTRUCTION) ||
                !activity.isNoFragment(EventType.ARMY_BUILD_CONSTRUCTION) ||
                !activity.isNoFragment(EventType.DRAFT_PEASANTS) ||
                !activity.isNoFragment(EventType.DISMISS_ARMY)) {
                BuildCancelDialog.this.dismiss();
            }
        }
    }
}
