/*
 * Fills a four-row in-app shop list in which each row is a fixed offer. The position doubles as
 * the view type, so onCreateViewHolder picks that offer's layout, and onBindViewHolder hands the
 * matching purchase type to the shared SellOutInfoController, which fills the SellOutHolder. The
 * width measured once in the constructor decides whether each holder's circleArc gets a top margin
 * or, for the royal set row, the gemsRoyalV flag.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SellOutInfoController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;

public class InAppShopSellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int parentWidth;
    private LayoutInflater mInflater;

    public InAppShopSellAdapter(Context mContext) {
        mInflater = LayoutInflater.from(mContext);
        this.parentWidth = DisplayMetricsHelper.getActivityWidth();
        // A zero activity width falls back to three quarters of the screen width, so a screenWidth
        // of 1080 gives 810.
        if (this.parentWidth == 0)
            this.parentWidth = (int) (DisplayMetricsHelper.screenWidth * 0.75F);
    }

    /**
     * Wraps the text in a bold HTML font tag with the given colour value, for use as HTML markup.
     */
    private String getColoredSpanned(String text, String color) {
        return String.format("<font color=%s><b>%s</b></font>", color, text);
    }


    @Override
    public int getItemCount() { return 4; }

    @Override
    public int getItemViewType(int position) { return position; }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Positions 0 to 2 map to fixed offers, and position 3 or any higher position falls to
        // TOP_3_SALES.
        switch (position) {
            case 0:
                SellOutInfoController.getInstance().onBindViewHolder((SellOutInfoController.SellOutHolder) holder, InAppPurchaseType.EASY_START);
                break;
            case 1:
                SellOutInfoController.getInstance().onBindViewHolder((SellOutInfoController.SellOutHolder) holder, InAppPurchaseType.GEMS_MADNESS);
                break;
            case 2:
                SellOutInfoController.getInstance().onBindViewHolder((SellOutInfoController.SellOutHolder) holder, InAppPurchaseType.ROYAL_SET);
                break;
            default:
                SellOutInfoController.getInstance().onBindViewHolder((SellOutInfoController.SellOutHolder) holder, InAppPurchaseType.TOP_3_SALES);
                break;
        }
    }
 
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        if (viewType == 0) {
            view = mInflater.inflate(R.layout.rv_item_in_sell_easy_start, parent, false);
        } else if (viewType == 1) {
            view = mInflater.inflate(R.layout.rv_item_in_sell_gems_madness, parent, false);
        } else if (viewType == 2) {
            view = mInflater.inflate(R.layout.rv_item_in_sell_royal_set, parent, false);
        } else {
            view = mInflater.inflate(R.layout.rv_item_in_sell_top_sales, parent, false);
        }

        SellOutInfoController.SellOutHolder holder = new SellOutInfoController.SellOutHolder(view);

        // The cast assumes circleArc sits inside a RelativeLayout in all four layouts.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.circleArc.getLayoutParams();

        int minWidth = DisplayMetricsHelper.easyStartWidth;

        // On wide enough screens no margin is added, and only the royal set row sets its arc flag.
        if (parentWidth >= minWidth) {
            if (viewType == 2) {
                holder.circleArc.gemsRoyalV = true;
            }
        } else {

            // Narrow screens: shift the arc down in proportion to the missing width
            if (viewType == 2) {
                // With easyStartWidth 400 and parentWidth 360, the 40 missing pixels give a top
                // margin of 132 here and of 20 for the other rows.
                layoutParams.topMargin = (int) ((minWidth - parentWidth) * 3.3);
            } else {

                layoutParams.topMargin = (int) ((minWidth - parentWidth) * 0.5);
            }
        }

        return holder;
    }
}
