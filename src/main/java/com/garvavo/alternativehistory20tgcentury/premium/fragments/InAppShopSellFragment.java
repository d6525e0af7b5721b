/*
 * Shows the sell part of the in-app shop as a single-column list and redraws it in full whenever
 * purchases change. On API 17 and 18 only, touch and layout listeners re-check list items 1 and 2
 * and hide their circleArc view while the item sits near the bottom edge of the screen.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.InAppShopSellAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PurchasesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;

public class InAppShopSellFragment extends BaseFragment implements PurchasesUpdated {

    private InAppShopSellAdapter adapter;
    /**
     * Kept as a field so the API 17/18 listeners can look up view holders after onCreateView
     * returns.
     */
    private RecyclerView inAppMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        inAppMenu = view.findViewById(R.id.emptyRecView);
        adapter = new InAppShopSellAdapter(getContext());
        inAppMenu.setAdapter(adapter);
        inAppMenu.setLayoutManager(new GridLayoutManager(getContext(), 1));
        inAppMenu.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Returning false leaves fling handling to the RecyclerView's default behaviour.
                return false;
            }
        });
        inAppMenu.scrollToPosition(0);

        // The visibility workaround is installed only on these two API levels; other versions
        // never call fixVisibleText from here.
        if (android.os.Build.VERSION.SDK_INT == 18 || android.os.Build.VERSION.SDK_INT == 17) {
            inAppMenu.setOnTouchListener((v, event) -> {
                // The listener returns false, so touches are not consumed and scrolling still
                // works.
                fixVisibleText(inAppMenu.findViewHolderForAdapterPosition(1));
                fixVisibleText(inAppMenu.findViewHolderForAdapterPosition(2));
                return false;
            });
            inAppMenu.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                fixVisibleText(inAppMenu.findViewHolderForAdapterPosition(1));
                fixVisibleText(inAppMenu.findViewHolderForAdapterPosition(2));
            });
        }
        return view;
    }

    @Override
    public void onPurchasesUpdated() {
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    public void fixVisibleText(RecyclerView.ViewHolder viewHolder) {
        // findViewHolderForAdapterPosition yields null for rows not laid out yet, so such rows are
        // skipped.
        if (viewHolder == null) return;
        int[] xy = new int[2];
        viewHolder.itemView.getLocationInWindow(xy);
        int y = xy[1];
        int height = DisplayMetricsHelper.getScreenHeight();
        // Threshold above the screen bottom: 4.5% of screen height plus 15% of the item height.
        // For example, with a 1920 px screen and a 400 px item, offset = 86 + 60 = 146, so
        // circleArc is hidden when the item's top is below y = 1774.
        int offset = (int) (height * 0.045) + (int) (viewHolder.itemView.getHeight() * 0.15);
        if (y > height - offset) {
            viewHolder.itemView.findViewById(R.id.circleArc).setVisibility(View.INVISIBLE);
        } else viewHolder.itemView.findViewById(R.id.circleArc).setVisibility(View.VISIBLE);
    }
}
