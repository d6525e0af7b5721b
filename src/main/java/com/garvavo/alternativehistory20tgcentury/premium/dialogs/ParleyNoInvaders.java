/*
 * Shows a country's emblem and the end day of its parley taken from DiplomacyController. The date
 * is appended on a new line after the message the layout already holds, and a close button
 * dismisses the dialog.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class ParleyNoInvaders extends BaseCloseableDialog {
    private ImageView icon;
    private OpenSansTextView messageView2;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_parley_no_invaders, true);
        Bundle bundle = getArguments();

        if (rootView == null || bundle == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // The country id from the bundle keys both the emblem lookup and the diplomacy asset
        // lookup.
        int countyId = BundleUtil.getCountyId(bundle);

        icon = rootView.findViewById(R.id.countryFlag);
        messageView2 = rootView.findViewById(R.id.infoCurrentLimit);

        // An explicit close control is wired in addition to cancelling by back press or a touch
        // outside.
        rootView.findViewById(R.id.closeDialog).setOnClickListener(v -> ParleyNoInvaders.this.dismiss());

        icon.setImageBitmap(ResByName.countryEmblemById(countyId));

        // Keeps the layout's existing text and adds the formatted end day below it, giving
        // "message" followed by the date on the next line.
        messageView2.setText(String.format(
                "%s\n%s",
                messageView2.getText().toString(),
                DateFormatHelper.formatDate(DiplomacyController.getInstance().getDiplomacyAsset(countyId).getEndDayParley())
        ));

        return rootView;
    }
}
