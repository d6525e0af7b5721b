/*
 * Shows the gem shop as a three-column grid, starts purchases through the hosting activity and
 * keeps a subscription countdown row current. onStart begins a self-rescheduling loop in
 * onTimeUpdated. Each pass pushes the remaining time into item 8 as a change payload and posts
 * itself again after a delay derived from that time. The loop stops once the subscription check
 * fails or the fragment is no longer added. Purchase updates rebind all rows, and
 * onSubStateChanges rebinds item 8 alone.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.InAppShopGemsAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PurchasesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

public class InAppShopGemsFragment extends BaseFragment implements PurchasesUpdated,
        InAppShopGemsAdapter.OnClickListener {

    private InAppShopGemsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new InAppShopGemsAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is disabled for this list.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items 0, 1 and 8 span the full row; items 2 to 7 fill two rows of three cells.
                return position == 0 || position == 1 || position == 8 ? 3 : 1;
            }
        });

        gridLayoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Starts the list at its first item.
        recyclerView.scrollToPosition(0);

        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        onTimeUpdated();
    }

    @Override
    public void buyItemClicked(InAppPurchaseType inAppPurchaseType) {
        // Purchases start only while the fragment is added; the context from GameEngineController
        // must be a BaseActivity, or the cast throws ClassCastException.
        if (isAdded()) {
            KievanLog.user("InAppShopMoneyFragment -> item clicked - " + inAppPurchaseType);
            ((BaseActivity) GameEngineController.getContext()).buyInAppShopProduct(inAppPurchaseType, null);
        }
    }

    @Override
    public void onPurchasesUpdated() {
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    public void onTimeUpdated() {
        // Both conditions are checked again on every pass, so the first failing check ends the
        // timer loop.
        if (InAppShopController.getInstance().isGoldGemsSubscriptionAndTime() && isAdded()) {
            TimerController.updateSynchronizedChangeSettingTime();
            long timeLeft = InAppShopController.getInstance().getSubscriptionTimeLeft();
            GameEngineController.runOnUiThread(() -> {
                // Sends timeLeft as the change payload for item 8, the full-width row.
                adapter.notifyItemChanged(8, timeLeft);
            });

            // The next pass's delay comes from the time left, and each pass posts the following
            // one.
            long delay = InAppShopController.getInstance().getTimerPeriod(timeLeft);
            TimerController.postDelayed(this::onTimeUpdated, delay);
        }
    }

    public void onSubStateChanges() {
        GameEngineController.runOnUiThread(() -> {
            // No payload is given here, so item 8 is rebound in full.
            adapter.notifyItemChanged(8);
        });
    }
}
