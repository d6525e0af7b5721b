/*
 * Builds the premium shop screen: a three-column grid of offers served by an adapter, a button
 * that refreshes purchases, and a once-a-second loop that redraws rows whose timed purchases are
 * active. Purchase and subscription callbacks redraw the whole grid or rows 1–4 on the UI thread.
 * Item taps start a purchase through the hosting activity, and info taps raise an info event. The
 * loop starts in onStart and relies on listPurchases and adapter being set in onCreateView. It
 * keeps re-posting itself only while the fragment is attached.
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
import com.garvavo.alternativehistory20tgcentury.premium.adapters.InAppShopPremiumAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PurchasesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;

import java.util.ArrayList;
import java.util.List;

public class InAppShopPremiumFragment extends BaseFragment implements PurchasesUpdated, InAppShopPremiumAdapter.OnClickListener {

    /**
     * Created in onCreateView; the update callbacks check it for null because they can arrive
     * before the view exists.
     */
    private InAppShopPremiumAdapter adapter;

    /**
     * The timed purchase types that onTimeUpdated checks on each tick; their order only affects
     * the order of the notifications.
     */
    private List<InAppPurchaseType> listPurchases;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_in_app_shop_premium, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new InAppShopPremiumAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        // Three spans per row. The lookup gives positions 0, 4 and 5 all three spans, so each
        // fills a row, while positions 1, 2 and 3 take one span each and share a single row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0 || position == 4 || position == 5) {
                    return 3;
                } else return 1;
            }
        });
        // Auto-measure is switched off, so the grid does not wrap its content height.
        manager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(manager);
        recyclerView.scrollToPosition(0);

        configureRefreshButton(view);
        // Must be filled before onStart, because onTimeUpdated iterates it straight away.
        listPurchases = new ArrayList<>();
        listPurchases.add(InAppPurchaseType.EPIDEMIES);
        listPurchases.add(InAppPurchaseType.RIOTS);
        listPurchases.add(InAppPurchaseType.ATTACKS);
        // With no item animator, the per-second notifyItemChanged calls redraw rows in place
        // instead of cross-fading them.
        recyclerView.setItemAnimator(null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the self-rescheduling timer loop each time the fragment becomes visible.
        onTimeUpdated();
    }

    private void configureRefreshButton(View view) {
        OpenSansButton button = view.findViewById(R.id.refreshPurchases);
        button.setOnClickListener(v -> {
            // The button is disabled until the delayed re-enable 300 ms later, so rapid repeated
            // taps within that window are ignored.
            button.setClickable(false);
            KievanLog.user("InAppShopActivity -> refresh purchases clicked");
            if (!GameEngineController.isNetworkAvailable()) {
                KievanLog.main("InAppShopActivity -> RefreshPurchases -> no Internet");
                GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.in_app_shop_error_no_internet).get());
            } else {
                // With a connection, asks the base activity to refresh billing state and tells the
                // player at once through a THANKS event. The purchase list itself is redrawn later
                // through onPurchasesUpdated.
                GameEngineController.getBase().setBillingUpdate();
                GameEngineController.onEvent(EventType.THANKS, new BundleUtil().mes(R.string.in_app_shop_no_restoring_purchases).get());
            }
            TimerController.postDelayed(() -> button.setClickable(true), 300L);
        });
    }

    @Override
    public void onPurchasesUpdated() {
        if (adapter != null) {
            // Posted through runOnUiThread so the adapter is touched on the UI thread whichever
            // thread delivers the callback.
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    @Override
    public void buyItemClicked(InAppPurchaseType type) {
        // Ignores taps once the fragment is detached. The purchase goes through the global
        // context, which must be a BaseActivity or the cast throws.
        if (isAdded()) {
            KievanLog.user("InAppShopPremiumFragment -> item clicked - " + type);
            ((BaseActivity) GameEngineController.getContext()).buyInAppShopProduct(type, null);
        }
    }

    @Override
    public void infoButtonClicked(String title) {
        if (isAdded()) {
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(title).get());
        }
    }

    /**
     * Redraws only adapter rows 1–4, the timed offers and the row below them, and leaves the other
     * rows alone.
     */
    public void onSubStateChanges() {
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> {
                adapter.notifyItemChanged(1);
                adapter.notifyItemChanged(2);
                adapter.notifyItemChanged(3);
                adapter.notifyItemChanged(4);
            });
        }
    }

    /**
     * Polling loop. For each listed type, a type counts as active when it is both within its time
     * window and has shared constants. Each active type updates the synchronized timer and redraws
     * its own row: EPIDEMIES row 1, ATTACKS row 2, RIOTS row 3.
     */
    public void onTimeUpdated() {
        if (isAdded()) {
            int activeCount = 0;
            for (InAppPurchaseType type : listPurchases) {
                if (InAppShopController.getInstance().isPurchasesInTime(type) && InAppShopController.getInstance().hasSharedPurchasesConstants(type)) {
                    TimerController.updateSynchronizedChangeSettingTime();
                    switch (type) {
                        case EPIDEMIES:
                            activeCount++;
                            GameEngineController.runOnUiThread(() -> adapter.notifyItemChanged(1));
                            break;
                        case ATTACKS:
                            activeCount++;
                            GameEngineController.runOnUiThread(() -> adapter.notifyItemChanged(2));
                            break;
                        case RIOTS:
                            activeCount++;
                            GameEngineController.runOnUiThread(() -> adapter.notifyItemChanged(3));
                            break;
                    }
                    // Checked inside the loop, so row 4 is redrawn only on the pass where the
                    // third active type is counted. For example, if all three are active, rows 1,
                    // 3 and 2 are redrawn in list order, then row 4.
                    if (activeCount == 3) {
                        GameEngineController.runOnUiThread(() -> adapter.notifyItemChanged(4));
                    }
                }
            }
            // Re-posts itself every second. When isAdded is false the method does nothing, so the
            // chain stops once the fragment is detached.
            TimerController.postDelayed(this::onTimeUpdated, 1000L);
        }
    }
}
