/*
 * A dialog that shows the liberalism bonus text and acts on a boolean read from its arguments.
 * When the flag is false, the price is visible and the button starts the LIBERALISM in-app
 * purchase through the hosting activity. When it is true, the price is hidden and the button
 * broadcasts an IdeologyChosen update instead. Either way the dialog closes after the click.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.IdeologyChosen;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class IdeologyPayDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, DialogImageType.LARGE_35, R.layout.idealogy_pay_dialog, true);
        Bundle bundle = getArguments();
        if(v!=null && bundle !=null){
            // The flag decides both the price visibility and which action the select button
            // performs.
            final boolean chosen = BundleUtil.isBool(bundle);
            setCancelable(true);
            RelativeLayout priceLayout = v.findViewById(R.id.moneyPrice);
            if(chosen){
                // INVISIBLE rather than GONE keeps the price area's space, so the layout does not
                // shift.
                priceLayout.setVisibility(View.INVISIBLE);
            }else {
                priceLayout.setVisibility(View.VISIBLE);
            }
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
            setTextButton(R.string.law_dialog_btn_title_select);

            OpenSansTextView taxesText = v.findViewById(R.id.taxesText);
            // The bonus text is always the one for LIBERALISM, regardless of the flag.
            taxesText.setText(StringsFactory.getIdeologyBonus(IdeologyType.LIBERALISM));

            yesButton.setOnClickListener(v1 -> {
                if(!chosen) {
                    ((BaseActivity)GameEngineController.getContext()).buyInAppShopProduct(InAppPurchaseType.LIBERALISM, null);
                }
                else {
                    UpdatesListener.update(IdeologyChosen.class);
                }
                // Runs for both branches, right after the purchase request or broadcast.
                dismiss();
            });

            return v;
        }
        else {
            dismiss();
            return null;
        }
    }
}
