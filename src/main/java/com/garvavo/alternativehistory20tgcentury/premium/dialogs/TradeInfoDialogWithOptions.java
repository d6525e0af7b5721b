/*
 * Shows a cancelable trade dialog whose message comes from the arguments bundle. The yes button
 * either opens the diplomacy resource view or takes a trade step with one country, depending on
 * the flag read by BundleUtil.isBool. In the trade case the click reads that country's
 * DiplomacyAssets and sends the player to build an embassy first, finishes a pending trade request
 * at once, or sends a new trade agreement event. Both buttons dismiss the dialog before acting.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ShowDialogs;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

public class TradeInfoDialogWithOptions extends BaseCloseableDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is dropped here because window features have to be requested before the
        // dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The base class builds the frame with the trade background and a plain text layout; the
        // final flag is passed through unchanged.
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_trade, R.layout.empty_opensans_textview, true);
        AppCompatTextView message;

        // With no view or no arguments, nothing can be shown, so the dialog closes and returns no
        // view.
        if (view == null || args == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // The flag picks the button set: true gives a "go" button to diplomacy, false gives a
        // trade button for countryId.
        boolean isGoToDiplomacy = BundleUtil.isBool(args);
        int countryId = BundleUtil.getCountyId(args);
        message = view.findViewById(R.id.infoMessage);
        BundleUtil.setMessage(message, args);
        if (isGoToDiplomacy) {
            setTextButton(R.string.war_end_dialog_btn_title_dismiss, R.string.countries_go);
            // The dialog closes first, then UpdatesListener is told that the diplomacy resource
            // was clicked.
            yesButton.setOnClickListener(v -> {
                dismiss();
                UpdatesListener.onResourceClicked(IncomeGoldType.DIPLOMACY, false);
            });
        } else {
            setTextButton(R.string.war_end_dialog_btn_title_dismiss, R.string.diplomacy_options_dialog_btn_trade);
            yesButton.setOnClickListener(v -> {
                dismiss();
                // A country id of -1 ends the click after closing, with no trade action.
                if (countryId == -1) return;
                DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                // An embassy value of 0, or 1 while build days remain, sends the player to build
                // the embassy first; for example hasEmbassy 1 with embassyBuildDays 3 goes to
                // firstBuildEmbassy.
                if (diplomacyAssets.getHasEmbassy() == 0 || (diplomacyAssets.getHasEmbassy() == 1 && diplomacyAssets.getEmbassyBuildDays() > 0)) {
                    ShowDialogs.firstBuildEmbassy(countryId);
                } else {
                    // A trade request that still has days left becomes an INSTANT_BUILD event of
                    // type TRADE_ASSET for this country; otherwise a fresh TRADE_AGREEMENT event
                    // is sent with only the country id.
                    if (diplomacyAssets.getTradeAgreementRequestDays() > 0) {
                        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                                .type(MilitaryActionType.TRADE_ASSET.name())
                                .id(countryId)
                                .get());
                    } else {
                        GameEngineController.onEvent(EventType.TRADE_AGREEMENT, new BundleUtil().id(countryId).get());
                    }
                }
            });
        }
        return view;
    }
}
