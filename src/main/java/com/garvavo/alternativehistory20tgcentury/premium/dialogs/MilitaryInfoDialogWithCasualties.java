/*
 * Shows a military casualties notice: the message from the arguments, the unit type's title
 * followed by the loss amount in red with a minus sign, and the unit type's attack icon. Without
 * arguments or a base view, the dialog closes instead.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class MilitaryInfoDialogWithCasualties extends BaseCloseableDialog {


    public MilitaryInfoDialogWithCasualties() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return null;
        }

        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_military, R.layout.dialog_person_info_with_casualties, true);
        if (view == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        AppCompatTextView descriptionText = view.findViewById(R.id.infoMessage);
        BundleUtil.setMessage(descriptionText, bundle);

        // A missing "amount" reads as 0, which still shows a minus before NumberHelp's text for
        // zero.
        long numberInt = bundle.getLong("amount");
        // The font tag is markup that Html.fromHtml below turns into a red colour span on the
        // number only.
        String numberString = " <font color='red'> -" + NumberHelp.get(Long.valueOf(numberInt)) + "</font>";

        // The unit type read from "unitType" chooses both the title text and the icon.
        ArmyUnitType armyUnitType = ArmyUnitType.fromString(bundle.getString("unitType"));
        int textRes = StringsFactory.getDraftTitle(armyUnitType);

        String text = GameEngineController.getString(textRes) + numberString;
        Spanned spanned = Html.fromHtml(text);

        OpenSansTextView type = view.findViewById(R.id.typeName);

        type.setText(spanned);
        int drawableRes = IconFactory.getResourceAttack(armyUnitType);
        ImageView typeResIcon = view.findViewById(R.id.typeDraftImage);
        typeResIcon.setImageResource(drawableRes);

        return view;
    }


}
