/*
 * A thank-you dialog that shows a purchase message from its arguments. It maps an optional
 * "productId" to a purchase type. For the gold-and-gems subscription it disables clicks and stops
 * the game while open. When that dialog is destroyed, it stores a bonus flag, resets the bonus
 * timer, closes the current dialog through UpdatesListener and highlights the comesBack view.
 * Other purchase types only show the message.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.InAppShopFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

public class InAppShopThanksDialog extends BaseCloseableDialog {

    /**
     * Stays null when the arguments carry no product id; onDestroy reads it to decide on the
     * subscription follow-up.
     */
    InAppPurchaseType purchaseType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int imageResView = R.layout.dialog_in_app_shop_thanks;

        View v = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_military, imageResView, true);
        if (v != null && bundle != null) {
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);

            AppCompatTextView message = v.findViewById(R.id.infoMessage);
            BundleUtil.setMessage(message, bundle);

            String id = bundle.getString("productId");
            if(id != null) {
                purchaseType = InAppShopFactory.getTypeForProductId(id);
            }

            // Blocking input and pausing time here lets the follow-up in onDestroy run before play
            // continues.
            if(purchaseType != null && purchaseType == InAppPurchaseType.GOLD_GEMS_SUBSCRIPTION) {
                GameEngineController.disableClicks();
                CalendarController.getInstance().stopGame();
            }
            return v;

        } else {
            dismiss();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // The base teardown runs first, before the subscription follow-up.
        super.onDestroy();

        if(purchaseType != null && purchaseType == InAppPurchaseType.GOLD_GEMS_SUBSCRIPTION) {
            // Records under "GoldGemsSubBonus" that the subscription bonus was granted.
            GameEngineController.getShared().edit().putBoolean("GoldGemsSubBonus", true).apply();
            // The timer reset is posted to the UI thread through the shared base reference.
            GameEngineController.runOnUiThread(GameEngineController.getBase()::resetBonusTimer);
            UpdatesListener.closeDialog();

            // The root content view of the game activity is passed so the highlight can find
            // R.id.comesBack inside it.
            HighlightController.getInstance().highlightView((ViewGroup) ((BaseActivity) GameEngineController.getContext()).findViewById(android.R.id.content), R.id.comesBack);
        }
    }
}
