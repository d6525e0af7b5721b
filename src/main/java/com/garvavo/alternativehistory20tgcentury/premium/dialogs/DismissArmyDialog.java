/*
 * Lets the player disband part of one army unit type and shows how much maintenance that count
 * costs over 180 days. The type comes from the arguments. Each edit of the quantity field updates
 * count and calls updateCountArmy, which redraws the unit label and the savings line and sets
 * whether the button is enabled. The same refresh runs on each game day through OnDayChanged. The
 * button sends a REAL_DISMISS_ARMY event whose confirm action closes this dialog. On resume, the
 * dialog closes if isNoFragment returns false for any of four build or draft event types.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Locale;

public class DismissArmyDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * Unit type read from the arguments. It selects the icon, the title, the maintenance cost and
     * the army size read from PlayerCountry.
     */
    private ArmyUnitType type;
    private OpenSansEditText quantity;
    private ImageButton maxQuantity;
    private ImageView typeDraftImage;
    private OpenSansTextView typeName;
    private NewsTextView measureDismissCost;
    /**
     * Number of units to dismiss, parsed from the quantity field. It starts at zero, so the first
     * refresh shows zero savings in grey and a disabled button.
     */
    private BigDecimal count;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle currentBundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_dissmis_army, true);
        if (view == null || currentBundle == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        setTextButton(R.string.war_end_dialog_btn_title_dismiss, R.string.gems_dismiss);
        type = ArmyUnitType.fromString(BundleUtil.getType(currentBundle));

        maxQuantity = view.findViewById(R.id.maxQuantity);

        quantity = view.findViewById(R.id.quantity);
        // Removes any transformation, so the input is shown exactly as typed.
        quantity.setTransformationMethod(null);

        count = BigDecimal.ZERO;

        measureDismissCost = view.findViewById(R.id.measureDismissCost);

        typeDraftImage = view.findViewById(R.id.typeDraftImage);
        typeDraftImage.setImageResource(IconFactory.getResourceAttack(type));

        typeName = view.findViewById(R.id.typeName);
        typeName.setAllCaps(false);

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The event carries the type name and the count under "ArmyCount"; longValue drops
                // any fractional part. The dismiss lambda is the confirm action, so this dialog is
                // closed from that step rather than here.
                GameEngineController.onEvent(EventType.REAL_DISMISS_ARMY, new BundleUtil()
                        .type(type.name())
                        .put("ArmyCount", count.longValue())
                        .confirm(StorageListener.put(() -> dismiss()))
                        .get());
            }
        });

        // Puts the full available count of this type into the field.
        maxQuantity.setOnClickListener(v -> {
            BigDecimal maxQuantityArmy = PlayerCountry.getInstance().getArmyByTypeWithoutInv(type);
            quantity.setText(maxQuantityArmy);
        });

        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text changes can arrive after the fragment is detached. In that case the dialog
                // closes, while a fragment manager exists, instead of touching views that may be
                // gone.
                if (!isAdded()) {
                    if (getFragmentManager() != null) {
                        dismiss();
                    }
                } else {
                    count = quantity.getTextDecimal();
                    updateCountArmy();
                }
            }
        });

        updateCountArmy();
        setInputMethodManager(view, R.id.constraint);
        return view;
    }

    @Override
    public void onDayChanged(Date date) {
        // Day ticks can come after the dialog is detached, so the refresh is posted to the UI
        // thread only while an activity is attached and the fragment is added.
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(this::updateCountArmy);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = GameEngineController.getContext();
        if(context instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity) context;
            // Closes this dialog whenever isNoFragment is false for any of these four event types.
            if (!baseActivity.isNoFragment(EventType.INSTANT_BUILD)
                    || !baseActivity.isNoFragment(EventType.CANCEL_BUILD)
                    || !baseActivity.isNoFragment(EventType.DRAFT_PEASANTS)
                    || !baseActivity.isNoFragment(EventType.DRAFT_MERCENARIES)) {
                dismiss();
            }
        }
    }

    public void updateCountArmy(){
        Context context = GameEngineController.getContext();
        // Savings are count × maintenance cost × 180, rounded to one decimal with half-even
        // rounding. For example, 50 units at a cost of 0.5 give 50 × 90 = 4500.0.
        BigDecimal perkaClearLand = count.multiply(BigDecimal.valueOf(ArmyUnitFactory.getMaintenanceCost(type) * 180)).setScale(1, RoundingMode.HALF_EVEN);
        // A non-zero amount is shown in green and zero in grey.
        String green = "<font color='#20C27E'>";
        if (perkaClearLand.compareTo(BigDecimal.ZERO) == 0) {
            green = "<font color='#3F3F3F'>";
        }

        // Locale.US keeps the formatting the same on every device. The [img src=...] token is
        // passed through as part of the text.
        Spanned spHtmlAddPerka = Html.fromHtml(String.format(Locale.US, "%s: %s [img src=ic_toolbar_money/]", context.getString(R.string.
                        title_savings_for_6_months),
                green + NumberHelp.get(perkaClearLand) + "</font>"));

        String nominativeDraftType = String.format(Locale.US, "%s(%s)", context.getString(StringsFactory.getDraftTitle(type)), NumberHelp.get(PlayerCountry.getInstance().getArmyByTypeWithoutInv(type)));
        // Each view is set only when its text differs, which avoids rewriting unchanged text on
        // every day tick.
        if (!typeName.getText().toString().equals(nominativeDraftType)) {
            typeName.setText(nominativeDraftType);
        }
        if (!measureDismissCost.getText().toString().equals(spHtmlAddPerka.toString())) {
            measureDismissCost.setText(spHtmlAddPerka);
        }

        // The button is enabled only for a non-zero count that does not exceed
        // getArmyByTypeWithoutInv. For example, with 100 units available, 0 and 101 disable it and
        // 100 enables it.
        if (count.compareTo(PlayerCountry.getInstance().getArmyByTypeWithoutInv(type)) <= 0 && count.compareTo(BigDecimal.ZERO) != 0) {
            yesButton.setEnabled(true);
        } else {
            yesButton.setEnabled(false);
        }
    }
}
