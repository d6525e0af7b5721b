/*
 * Shows a full-screen promotional card for a gold-and-gems subscription and starts that purchase
 * when it is tapped. onCreateView inflates the shop's subscription item layout, fills the daily
 * gold line, the bonus text and the price, hides the timer and shows the buy button. The buy
 * button and the image container share one listener, which asks the hosting BaseActivity to buy
 * and then dismisses. A tap on the dimmed background only dismisses.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class SellOutSubscriptionDialog extends BaseFullScreenDialog {

    private NewsTextView tvDailyGold;
    private NewsTextView tvBonusAmount;
    private OpenSansTextView tvPrice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        onCreateViewTheme();
        View view = inflater.inflate(R.layout.rv_item_in_app_shop_subscription, null, false);

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        setCancelable(true);

        // The item layout is reused here as a whole-screen overlay, so its root background gets
        // the translucent dark grey color.
        view.findViewById(R.id.subscribeBackground).setBackgroundColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGreyTransparent));

        tvDailyGold = view.findViewById(R.id.tvDailyGold);
        tvBonusAmount = view.findViewById(R.id.tvBonusAmount);
        tvPrice = view.findViewById(R.id.tvPrice);

        // For the Arabic locale, the money image tag comes first and the digit groups are written
        // in reverse order, so that right-to-left display reads the same amount as the other
        // branch.
        if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {

            tvDailyGold.setText("[img src=ic_toolbar_money/]" + " 000 3 " + GameEngineController.getString(R.string.officer_dialog_title_per_day));
        } else {

            tvDailyGold.setText("3 000 [img src=ic_toolbar_money/]" + " " + GameEngineController.getString(R.string.officer_dialog_title_per_day));
        }

        tvBonusAmount.setText(GameEngineController.getString(R.string.title_crystals_and_gold_daily_entry_bonus));
        view.findViewById(R.id.tvTimer).setVisibility(View.GONE);
        view.findViewById(R.id.btnImage).setVisibility(View.VISIBLE);
        tvPrice.setVisibility(View.VISIBLE);
        tvPrice.setText(StringsFactory.getBuyPrice(InAppPurchaseType.EASY_START));

        // The button and the image container share this listener, so tapping either one has the
        // same effect.
        OnOneClickListener onOneClickListener = new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                // The purchase starts only while the fragment is still attached to its activity;
                // the dialog is dismissed in either case.
                if (isAdded()) {
                    ((BaseActivity) GameEngineController.getContext()).buyInAppShopProduct(InAppPurchaseType.GOLD_GEMS_SUBSCRIPTION, null);
                }

                SellOutSubscriptionDialog.this.dismiss();
            }
        };

        view.findViewById(R.id.btnImage).setOnClickListener(onOneClickListener);
        view.findViewById(R.id.ivContainer).setOnClickListener(onOneClickListener);

        // A tap on the background outside the card closes the dialog without buying.
        view.findViewById(R.id.subscribeBackground).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                SellOutSubscriptionDialog.this.dismiss();
            }
        });

        return view;
    }
}
