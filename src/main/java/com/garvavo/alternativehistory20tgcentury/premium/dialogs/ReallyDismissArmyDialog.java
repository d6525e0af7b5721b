/*
 * Shows a yes/no confirmation for disbanding a given number of units of one army type, both read
 * from the fragment arguments. On confirm, the units are removed from the player's army and the
 * warriors it cost to build them are credited back. updateCountArmy refreshes the label and
 * enables the yes button only while the player still holds enough units of that type, and
 * onDayChanged reruns it on the UI thread each game day. After the change, the confirmation id
 * from the arguments picks the StorageListener entry whose onPositive is called.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

public class ReallyDismissArmyDialog extends ConfirmationDialog implements OnDayChanged {

    /**
     * Fixed once in onCreateView; count is compared against the player's current units on every
     * refresh.
     */
    private ArmyUnitType type;
    private BigDecimal count;
    private ImageView typeDraftImage;
    private OpenSansTextView typeName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        View dialog = super.onCreateView(inflater, DialogImageType.LARGE_40,
                R.layout.dialog_really_dissmis_army, true);
        if (dialog != null && args != null) {
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
            setTextButton(R.string.confirmation_dialog_btn_title_no,
                    R.string.confirmation_dialog_btn_title_yes);

            type = ArmyUnitType.fromString(BundleUtil.getType(args));
            // Bundle.getLong returns 0 for a missing "ArmyCount" key, giving a count of zero.
            count = BigDecimal.valueOf(args.getLong("ArmyCount"));
            idConfirm = args.getInt("idConfirm");

            typeDraftImage = dialog.findViewById(R.id.typeDraftImage);
            typeDraftImage.setImageResource(IconFactory.getResourceAttack(type));

            typeName = dialog.findViewById(R.id.typeName);
            typeName.setAllCaps(false);

            yesButton.setOnClickListener(v -> {
                // Refund is the WARRIORS build cost of one unit times count; for example, a cost
                // of 10 with count 5 adds 50 warriors.
                PlayerCountry.getInstance().getDecArmyByTypeWithoutInv(type, count);
                PlayerCountry.getInstance().addResourcesByType(
                        PopulationSegmentType.WARRIORS,
                        ArmyUnitFactory.costBuild(type).getCost(PopulationSegmentType.WARRIORS)
                                .multiply(count));

                UpdatesListener.update(ArmyUnitUpdated.class);
                // When the total army falls below one unit, desertion messages and army
                // maintenance are recalculated.
                if (PlayerCountry.getInstance().getArmyCount().compareTo(BigDecimal.ONE) < 0) {
                    MessagesController.getInstance().updateDesertionMessages();
                    PlayerCountry.getInstance().updateMaintenanceArmy();
                }
                // Called after all state changes and before dismiss, so the listener sees the
                // updated army.
                StorageListener.get(idConfirm).onPositive();
                dismiss();
            });

            updateCountArmy();
        } else {
            dismiss();
            return null;
        }
        return dialog;
    }

    @Override
    public void onDayChanged(Date date) {
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(this::updateCountArmy);
        }
    }

    public void updateCountArmy() {
        // Label reads "Title(count)"; Locale.US keeps the format independent of the device locale.
        typeName.setText(String.format(
                Locale.US,
                "%s(%s)",
                GameEngineController.getString(StringsFactory.getDraftTitle(type)),
                NumberHelp.get(count)
        ));

        // Enabled only when count does not exceed what getArmyByTypeWithoutInv returns; for
        // example, count 5 with 4 held disables the button.
        if (count.compareTo(PlayerCountry.getInstance().getArmyByTypeWithoutInv(type)) <= 0) {
            yesButton.setEnabled(true);
        } else {
            yesButton.setEnabled(false);
        }
    }

}
