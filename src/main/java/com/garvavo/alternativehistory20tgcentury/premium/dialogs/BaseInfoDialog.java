/*
 * Shows an informational message beside a personage image in the INFO_45 frame, built by the
 * inherited onCreateView with a closingLayer that dismisses on touch. Its arguments supply the
 * personage drawable under "resId" (bg_military by default) and the message and gravity read by
 * BundleUtil; without arguments the dialog dismisses itself. It can be cancelled by back or by an
 * outside touch. On destroy it calls UpdatesListener.updateFrag for AnnexedCountryDialog with
 * AnnexationController's tensityChangeGlobal.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class BaseInfoDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle == null){
            dismiss();
            return null;
        }
        int personId = bundle.getInt("resId", R.drawable.bg_military);
        final View main = super.onCreateView(inflater, DialogImageType.INFO_45, personId, R.layout.empty_opensans_textview, true);
        if(main == null){
            dismiss();
            return null;
        }
        // Reverses the non-cancelable setting applied while the frame was built.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        OpenSansTextView messageView = main.findViewById(R.id.infoMessage);
        BundleUtil.setMessage(messageView, bundle);
        BundleUtil.setGravity(messageView, bundle);
        // In right-to-left layouts, start and vertical-center gravity replaces whatever BundleUtil
        // set.
        if (GameEngineController.isRtl()) {
            messageView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        // Handed to InteractiveController only after the message and gravity are set.
        InteractiveController.getInstance().uiLoaded((ViewGroup) main);

        return main;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so it happens whichever way the dialog was closed.
        UpdatesListener.updateFrag(AnnexedCountryDialog.class, 
                AnnexationController.getInstance().tensityChangeGlobal);
    }
}
