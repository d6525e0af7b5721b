/*
 * Shows a discounted in-app offer; its type is read from shared preferences, and its text, prices
 * and image come from InAppShopFactory. While the view exists, the game calendar is stopped and
 * GameEngineController.isStartDialog is true. onDestroyView restores both, so the pairing holds
 * however the dialog is closed. Opening the dialog also sets the SellOutDateSeaAds preference to
 * true.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.InAppShopFactory;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class SellOutInfoDialog extends BaseFullScreenDialog {

    private OpenSansTextView sellOutTitle;
    private OpenSansTextView sellImageTextBottom;
    private OpenSansTextView newPrice;
    private OpenSansTextView oldPrice;
    private ImageView sellOutImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreateViewTheme();
        CalendarController.getInstance().stopGame();
        View v = inflater.inflate(R.layout.dialog_sell_out_info, null, false);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        setCancelable(true);

        GameEngineController.getShared().edit().putBoolean("SellOutDateSeaAds", true).apply();
        GameEngineController.getInstance().isStartDialog = true;
        // The stored value is an InAppPurchaseType ordinal and defaults to the first constant; for
        // example, 2 selects the third. An ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException.
        final InAppPurchaseType type = InAppPurchaseType.values()[GameEngineController.getShared().getInt("SellOutDateType", 0)];

        sellOutTitle = v.findViewById(R.id.sellOutTitle);
        sellImageTextBottom = v.findViewById(R.id.sellImageTextBottom);
        newPrice = v.findViewById(R.id.newPrice);
        oldPrice = v.findViewById(R.id.oldPrice);
        sellOutImage = v.findViewById(R.id.sellOutImage);
        // Upper-cases whatever title text the layout supplied.
        sellOutTitle.setText(sellOutTitle.getText().toString().toUpperCase());

        sellImageTextBottom.setText(InAppShopFactory.getCountText(type));
        newPrice.setText(InAppShopFactory.getNewPrice(type));
        oldPrice.setText(InAppShopFactory.getOldPrice(type));
        sellOutImage.setBackgroundResource(InAppShopFactory.getImageSrc(type));

        OpenSansTextView textViewRateLocker = v.findViewById(R.id.close);
        // The resumed check keeps a tap from dismissing once the fragment has paused.
        textViewRateLocker.setOnClickListener(view -> {
                if (isResumed()) {
                dismiss();
                }
        });


        final SpannableString spannableString = new SpannableString(GameEngineController.getString(R.string.war_end_dialog_btn_title_dismiss));
        // The underline covers the whole dismiss string, from 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, GameEngineController.getString(R.string.war_end_dialog_btn_title_dismiss).length(), 0);
        textViewRateLocker.setText(spannableString);


        ImageView buySellButton = v.findViewById(R.id.buySellButton);
        // The purchase goes through the hosting context, which must be a BaseActivity for the cast
        // to succeed; the type is passed with the "_50" suffix, and only while the fragment is
        // resumed.
        buySellButton.setOnClickListener(v1 -> {
                if (isResumed()) {
                    ((BaseActivity)GameEngineController.getContext()).buyInAppShopProduct(type, "_50");
                }
        });

        OpenSansTextView buySellText = v.findViewById(R.id.buySellText);
        buySellText.setText(buySellText.getText().toString().toUpperCase());

        return v;
    }

    /**
     * Counterpart of onCreateView: resumes the calendar and clears isStartDialog before the base
     * class tears down the view.
     */
    @Override
    public void onDestroyView() {
        CalendarController.getInstance().resumeGame();
        GameEngineController.getInstance().isStartDialog = false;
        super.onDestroyView();
    }
}
