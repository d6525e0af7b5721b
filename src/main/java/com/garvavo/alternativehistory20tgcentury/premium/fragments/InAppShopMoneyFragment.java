/*
 * Shows the money shop as a three-column grid and starts a purchase through the hosting activity
 * when an item is tapped. The fragment is itself the adapter's click listener, and purchase
 * updates rebind every row.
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
import com.garvavo.alternativehistory20tgcentury.premium.adapters.InAppShopMoneyAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PurchasesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

public class InAppShopMoneyFragment extends BaseFragment implements PurchasesUpdated,
        InAppShopMoneyAdapter.OnClickListener {

    private InAppShopMoneyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new InAppShopMoneyAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is disabled for this list.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items 0, 1 and 8 take the whole row; items 2 to 7 form two rows of three cells.
                return position == 0 || position == 1 || position == 8 ? 3 : 1;
            }
        });
        // Auto-measure is turned off before the manager is attached to the list.
        gridLayoutManager.setAutoMeasureEnabled(false);

        recyclerView.setLayoutManager(gridLayoutManager);

        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void buyItemClicked(InAppPurchaseType inAppPurchaseType) {
        // Taps are ignored once the fragment is no longer added; otherwise the engine's context is
        // cast to BaseActivity and the product is bought with null as the second argument.
        if (isAdded()) {
            KievanLog.user("InAppShopMoneyFragment -> item clicked - " + inAppPurchaseType);
            ((BaseActivity) GameEngineController.getContext()).buyInAppShopProduct(inAppPurchaseType, null);
        }
    }

    @Override
    public void onPurchasesUpdated() {
        // Skips the refresh when onCreateView has not created the adapter yet.
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }
}
