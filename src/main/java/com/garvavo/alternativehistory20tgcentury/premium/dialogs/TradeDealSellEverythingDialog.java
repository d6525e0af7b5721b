/*
 * Confirms selling all goods in a trade deal. While the dialog is open the game clock is stopped,
 * and onDestroy resumes it. The revenue line is filled from the "message" or "messageTwo"
 * argument. The yes button dismisses the dialog and then calls onPositive on the StorageListener
 * entry registered under the idConfirm argument; onDestroy removes that entry.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class TradeDealSellEverythingDialog extends ConfirmationDialog {

    /**
     * Key into the StorageListener registry. Bundle.getInt returns 0 when the argument is absent.
     */
    private int idConfirm;

    private void configureButtons(Bundle params) {
        noButton.setOnClickListener(v -> dismiss());

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The listener is looked up by id at click time, after dismiss has been requested.
                dismiss();
                StorageListener.get(idConfirm).onPositive();
            }
        });
        // Button texts from the arguments are applied after setTextButton, so they can replace the
        // default no and yes labels.
        BundleUtil.setYes(yesButton, params);
        BundleUtil.setNo(noButton, params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_trade, R.layout.dialog_confirmation_trade_all, true);

        if (view == null || bundle == null) {
            dismiss();
            return null;
        }
        // Paired with resumeGame in onDestroy.
        CalendarController.getInstance().stopGame();
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        setTextButton(R.string.confirmation_dialog_btn_title_no, R.string.confirmation_dialog_btn_title_yes);

        idConfirm = bundle.getInt("idConfirm");

        ((OpenSansTextView) view.findViewById(R.id.confirmationTitle)).setText(GameEngineController.getString(R.string.title_sure_want_to_sell_all_goods));
        // Keeps the part before the first colon-and-space and adds back a colon; a revenue string
        // of the form label: value becomes label:. Without that separator the whole string gets a
        // trailing colon.
        String cost = GameEngineController.getString(R.string.title_sales_revenue).split(": ")[0] + ":";
        ((OpenSansTextView) view.findViewById(R.id.confirmationMessage)).setText(cost);

        // "message" wins when both keys are present. With neither key, the cost view keeps its
        // layout text.
        if (bundle.containsKey("message")) {
            AppCompatTextView costMessage = view.findViewById(R.id.costMessage);
            BundleUtil.setMessage(costMessage, bundle);
        } else if (bundle.containsKey("messageTwo")) {
            AppCompatTextView costMessage = view.findViewById(R.id.costMessage);
            BundleUtil.setMessageTwo(costMessage, bundle);
        }

        configureButtons(bundle);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StorageListener.remove(idConfirm);
        CalendarController.getInstance().resumeGame();
    }
}
