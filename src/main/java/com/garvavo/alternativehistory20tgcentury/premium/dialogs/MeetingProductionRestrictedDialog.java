/*
 * Tells the player that production is restricted by a meeting and shows when the restriction ends,
 * using the type stored in the arguments. The yes button sends a meeting-cancel resource click,
 * but only if the restriction is still in force at the moment of the click. It then dismisses the
 * dialog either way.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class MeetingProductionRestrictedDialog extends BaseCloseableDialog {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_diplomat, R.layout.empty_opensans_textview, true);
        Bundle args = getArguments();
        // Missing view or arguments closes the dialog and returns no view.
        if ((v == null) || (args == null)) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        setTextButton(R.string.war_end_dialog_btn_title_dismiss, R.string.countries_go);

        OpenSansTextView infoMessage = v.findViewById(R.id.infoMessage);
        // The finish date is looked up by the argument type converted to a string and appended in
        // parentheses on a new line.
        infoMessage.setText(GameEngineController.getString(R.string.meeting_prod_restricted_cancel) + "\n(" + GameEngineController.getInstance().getMeetingsController().getRestrictionFinishDate(String.valueOf(BundleUtil.getType(args))) + ")");

        yesButton.setOnClickListener(button -> {
            // The restriction is checked again on click, so a restriction that ended while the
            // dialog was open sends no cancel event.
            if(MeetingsController.getInstance().getProductionRestricted(BundleUtil.getType(args))) {
                UpdatesListener.onResourceClicked(IncomeGoldType.MEETING_CANCEL, false);
            }
            dismiss();
        });
        return v;
    }
}
