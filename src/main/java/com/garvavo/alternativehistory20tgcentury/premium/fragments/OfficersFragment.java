/*
 * Shows the player's officers in a three-column grid and applies rank changes chosen in the rank
 * selection dialog. officerRankClicked stores the clicked pair in fields and raises a confirmation
 * event. Its callback runs later, reads those fields, and appoints, promotes or dismisses through
 * OfficersController. Each change moves maintenance cost, then updateBuildingTerms rescales the
 * days left on army, fossil, domestic and ministry production by how the build speed coefficient
 * moved. Rank 4 needs a matching in-app purchase; when it is missing the purchase flow starts, and
 * officerPurchased finishes the appointment.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.OfficersAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistryProductionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.OfficersController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.OfficersRankSelectionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Officer;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class OfficersFragment extends BaseFragment {

    /**
     * Set in onCreateView; every handler below reads it, so none of them may run before the view
     * is created.
     */
    private OfficersController officersController;
    private OfficersAdapter mAdapter;
    /**
     * These hold the last pair passed to officerRankClicked. The confirmation callbacks and
     * officerPurchased read the fields when they run, not the values at click time.
     */
    private Officer currentOfficer;
    private Officer newOfficer;

    /**
     * Derives one multiplier from the old coefficient and the controller's current one, and hands
     * it to every producer's changeDaysLeft. When the coefficient rises, the multiplier is new
     * divided by old to three places, rounded up, so oldCoeff must be non-zero: 1.0 to 1.2 gives
     * 1.200. Equal coefficients leave the multiplier at 1.
     */
    private void updateBuildingTerms(BigDecimal oldCoeff) {
        BigDecimal multiplier = BigDecimal.ONE;
        if (officersController.getBuildSpeedCoeff().compareTo(oldCoeff) > 0) {
            multiplier = officersController.getBuildSpeedCoeff().divide(oldCoeff, 3, RoundingMode.UP);
        } else if (officersController.getBuildSpeedCoeff().compareTo(oldCoeff) < 0) {
            // When the coefficient falls, both values are taken as distance below 2 and the
            // multiplier is 2 minus their ratio: 1.2 to 1.0 gives 2 - 1.0/0.8 = 2 - 1.250 = 0.750.
            // This divides by 2 minus oldCoeff, so oldCoeff must differ from 2.
            BigDecimal maxCoeff = new BigDecimal(2);
            multiplier = maxCoeff.subtract(maxCoeff.subtract(officersController.getBuildSpeedCoeff()).divide(maxCoeff.subtract(oldCoeff), 3, RoundingMode.UP));
        }
        // All four producers get the same multiplier; how each one applies it is up to its own
        // changeDaysLeft.
        GameEngineController.getInstance().getArmyBuildingController().changeDaysLeft(multiplier);
        GameEngineController.getInstance().getFossilBuildingController().changeDaysLeft(multiplier);
        GameEngineController.getInstance().getDomesticBuildingController().changeDaysLeft(multiplier);
        MinistryProductionController.getInstance().changeDaysLeft(multiplier);
    }

    /**
     * Completes a rank 4 appointment after a purchase, and acts only once a rank click has stored
     * currentOfficer. If that officer's type matches the purchased one, its old maintenance cost
     * is dropped and rank 4 is set with no new cost added. The selection dialog then closes. Days
     * left are rescaled in either case, with a multiplier of 1 when the coefficient did not move.
     */
    public void officerPurchased(OfficerType officerType) {
        if (!(getContext() instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) getContext();
        if (currentOfficer != null) {
            // Captured before any rank change so updateBuildingTerms can compare against it.
            BigDecimal oldCoeff = officersController.getBuildSpeedCoeff();
            if (currentOfficer.getOfficerType().equals(officerType)) {
                officersController.removeOfficerMaintainCost(currentOfficer.getOfficerType(), currentOfficer.getOfficerRank());
                officersController.setOfficerRank(officerType, 4);
                UpdatesListener.close(OfficersRankSelectionDialog.class);
            }
            updateBuildingTerms(oldCoeff);
        }
    }

    /**
     * Handles a click in the rank selection dialog, where currentOfficer is the post held and
     * newOfficer the one chosen. A different rank asks to appoint; the same rank asks to dismiss.
     * Either way a BASE_CONFIRM_MILITARY event carries the message and a callback registered with
     * StorageListener, and the change happens only when that callback runs.
     */
    public void officerRankClicked(final Officer currentOfficer, final Officer newOfficer) {
        if (!(getContext() instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) getContext();
        // Returns without raising a dialog once the activity reports its instance state as saved.
        if (activity.savedInstanceStateDone) {
            return;
        }
        this.currentOfficer = currentOfficer;
        this.newOfficer = newOfficer;
        if (currentOfficer.getOfficerRank() != this.newOfficer.getOfficerRank()) {
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                    .mes(R.string.officer_dialog_confirmation_message_choose_rank)
                    .confirm(StorageListener.put(() -> {
                        KievanLog.user("OfficersActivity -> user clicked Yes to appoint new commander");
                        // Read before any change so the building terms can be rescaled against it.
                        BigDecimal oldCoeff = officersController.getBuildSpeedCoeff();
                        OfficerType type = this.newOfficer.getOfficerType();
                        int rank = this.newOfficer.getOfficerRank();
                        // Ranks below 4 need no purchase: the old post's cost is swapped for the
                        // new one's, then the rank is set.
                        if (rank < 4) {
                            officersController.removeOfficerMaintainCost(this.currentOfficer.getOfficerType(), this.currentOfficer.getOfficerRank());
                            officersController.addOfficerMaintainCost(type, rank);
                            officersController.setOfficerRank(type, rank);
                            updateBuildingTerms(oldCoeff);
                        } else if (rank == 4) {
                            InAppShopController controller = GameEngineController.getInstance().getInAppShopController();
                            // The non-short-circuit & still calls getPurchases() when the type
                            // does not match.
                            if (type == OfficerType.NAVY_OFFICER & controller.getPurchases().getNavyOfficer()) {
                                officersController.removeOfficerMaintainCost(this.currentOfficer.getOfficerType(), this.currentOfficer.getOfficerRank());
                                officersController.setOfficerRank(type, rank);
                            } else if (type == OfficerType.MILITARY_OFFICER & controller.getPurchases().getMilitaryOfficer()) {
                                officersController.removeOfficerMaintainCost(this.currentOfficer.getOfficerType(), this.currentOfficer.getOfficerRank());
                                officersController.setOfficerRank(type, rank);
                            } else if (type == OfficerType.GENERAL_OFFICER & controller.getPurchases().getGeneralOfficer()) {
                                officersController.removeOfficerMaintainCost(this.currentOfficer.getOfficerType(), this.currentOfficer.getOfficerRank());
                                officersController.setOfficerRank(type, rank);
                            } else if (type == OfficerType.TRIBUTE_OFFICER & controller.getPurchases().getTributeOfficer()) {
                                officersController.removeOfficerMaintainCost(this.currentOfficer.getOfficerType(), this.currentOfficer.getOfficerRank());
                                officersController.setOfficerRank(type, rank);
                            } else if (type == OfficerType.TRADE_OFFICER & controller.getPurchases().getTradeOfficer()) {
                                officersController.removeOfficerMaintainCost(this.currentOfficer.getOfficerType(), this.currentOfficer.getOfficerRank());
                                officersController.setOfficerRank(type, rank);
                            } else if (type == OfficerType.BUILDING_OFFICER & controller.getPurchases().getBuildingOfficer()) {
                                officersController.removeOfficerMaintainCost(this.currentOfficer.getOfficerType(), this.currentOfficer.getOfficerRank());
                                officersController.setOfficerRank(type, rank);
                                updateBuildingTerms(oldCoeff);
                            } else {
                                // With no matching purchase, the shop flow starts for the
                                // InAppPurchaseType named like the officer type. valueOf throws
                                // IllegalArgumentException if no such constant exists. The rank is
                                // set later by officerPurchased.
                                activity.buyInAppShopProduct(InAppPurchaseType.valueOf(type.toString()), null);
                            }
                        }
                        // Closes the selection dialog after every confirmed appointment, including
                        // the one that only starts a purchase.
                        UpdatesListener.close(OfficersRankSelectionDialog.class);
                    })).get());
        } else {
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                    .mes(R.string.officer_dialog_confirmation_message_dismiss_officer)
                    .confirm(StorageListener.put(() -> {
                        KievanLog.user("OfficersActivity -> user chosen Yes to dismiss commander");
                        OfficerType type = this.currentOfficer.getOfficerType();
                        BigDecimal oldCoeff = officersController.getBuildSpeedCoeff();
                        int rank = this.currentOfficer.getOfficerRank();
                        officersController.removeOfficerMaintainCost(type, rank);
                        // Dismissal sets rank 0 after removing the cost for the rank that was
                        // held.
                        officersController.setOfficerRank(type, 0);
                        UpdatesListener.close(OfficersRankSelectionDialog.class);
                        updateBuildingTerms(oldCoeff);
                    })).get());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);

        officersController = OfficersController.getInstance();

        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        mAdapter = new OfficersAdapter(getContext());
        recyclerView.setAdapter(mAdapter);

        // Three columns with auto-measure off; HighlightController then scans the inflated view.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }
}
