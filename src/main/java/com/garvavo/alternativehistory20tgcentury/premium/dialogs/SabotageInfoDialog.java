/*
 * Shows how many days remain in the sabotage cooldown for one country, whose id comes from the
 * arguments. onCreateView stores the id, the message view, the saboteur controller and a context,
 * then setInfoMessage builds the text. Each game day, onDayChanged runs on the UI thread and,
 * while the dialog is resumed, closes it once the cooldown reaches 0 or otherwise rewrites the
 * message with the new count.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SaboteurController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.Date;

public class SabotageInfoDialog extends BaseCloseableDialog implements OnDayChanged{

    private Context context;
    private SaboteurController saboteurController;
    private OpenSansTextView messageView;
    private int countryId;

    private void setInfoMessage(){
        // Message format is the cooldown text, ".\n", the days-left label, ": " and the count.
        StringBuilder message = new StringBuilder(context.getString(R.string.sabotage_cooldown_dialog_message));
        message.append(".\n")
                .append(context.getString(R.string.meetings_info_cancel_days_left)).append(": ")
                .append(saboteurController.getCooldownTime(countryId));

        messageView.setText(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialog = super.onCreateView(
                inflater,
                DialogImageType.INFO_45,
                R.drawable.bg_military,
                R.layout.empty_opensans_textview,
                true);

        Bundle args = getArguments();
        if(dialog != null && args != null){
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);

            countryId = BundleUtil.getCountyId(args);
            messageView = dialog.findViewById(R.id.infoMessage);
            saboteurController = GameEngineController.getInstance().getSaboteurController();
            // Must be set before setInfoMessage, which reads its strings through this context.
            context = GameEngineController.getContext();

            setInfoMessage();
        }else{
            dismiss();
            return null;
        }
        return dialog;
    }

    @Override
    public void onDayChanged(Date date) {
        GameEngineController.runOnUiThread(() -> {
            // Checked inside the posted task, so it reflects the fragment state at the moment the
            // task runs.
            if (isResumed()) {
                // A cooldown of 0 closes the dialog automatically instead of showing zero days
                // left.
                if (saboteurController.getCooldownTime(countryId) == 0){
                    dismiss();
                }else{
                    setInfoMessage();
                }
            }
        });
    }
}
