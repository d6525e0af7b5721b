/*
 * Shows a dialog for hiring a chosen number of one army unit type at once for gold. Before
 * anything is built, onCreateView checks how many army maintenance days are left. If that count is
 * zero or below, it raises a desertion event and closes instead of opening. Otherwise
 * configureViewsWithType wires the views: each edit of the quantity field recalculates the gold
 * cost rows, the total daily maintenance and the button label. The max button fills in the smaller
 * of the unit limit and what the budget covers. The hire button either sends the player to the
 * draft buildings or pays through GemsInstantController, whose callback adds the units straight to
 * PlayerCountry.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DesertionDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Listens for game-day changes so the quantity field can be refreshed while the dialog stays open.
 */
public class DraftMercenariesDialog extends BaseCloseableDialog implements OnDayChanged {

    private OpenSansTextView maintetnancePerDay;
    private OpenSansTextView unitPower;
    private OpenSansTextView desertionCost;
    private OpenSansTextView healthCount;
    private ImageView typeDraftImage;
    private OpenSansEditText quantity;
    private OpenSansTextView messageView;
    /**
     * Holds a single gold row; setCount later scales it by the typed quantity.
     */
    private ResourceCostAdapter adapter;

    private ArmyUnitType type;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read first because the unit type comes from them; without them, or without
        // a base view, the dialog closes and returns no view.
        Bundle arguments = getArguments();
        View convertView = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_draft_warrior, true);
        if (convertView == null || arguments == null) {
            dismiss();
            return null;
        }
        // The order of these checks matters, since -31 also satisfies the second test. For
        // example, -31 days gives MASSIVE_DESERTION, any value from -30 to 0 gives MAINTENANCE,
        // and 1 or more lets the dialog open.
        if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() < -30) {
            GameEngineController.onEvent(
                    EventType.DESERTION_ARMY,
                    new BundleUtil()
                            .type(DesertionDialogType.MASSIVE_DESERTION.name())
                            .get()
            );
            dismiss();
            return null;
        } else if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() <= 0) {
            GameEngineController.onEvent(
                    EventType.DESERTION_ARMY,
                    new BundleUtil()
                            .type(DesertionDialogType.MAINTENANCE.name())
                            .get()
            );
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        setTextButton(R.string.hire);

        // The type string in the arguments picks the unit; everything below reads this value.
        type = ArmyUnitType.fromString(BundleUtil.getType(arguments));
        configureViewsWithType(type, convertView);
        setInputMethodManager(convertView, R.id.constraint);
        return convertView;
    }


    public void configureViewsWithType(final ArmyUnitType type, View view) {

        // The time row is hidden because hiring adds the units directly rather than queuing them.
        view.findViewById(R.id.layoutTime).setVisibility(View.GONE);

        View power = view.findViewById(R.id.layoutPower);
        ((OpenSansTextView) power.findViewById(R.id.stringTitle)).setText(R.string.draft_power);
        ((ImageView) power.findViewById(R.id.stringIcon)).setImageResource(R.drawable.ic_small_power);
        unitPower = power.findViewById(R.id.stringCount);

        // Starts as the daily maintenance of one unit; afterTextChanged replaces it with the cost
        // for the whole typed quantity.
        View maintenance = view.findViewById(R.id.layoutMaintenance);
        ((OpenSansTextView) maintenance.findViewById(R.id.stringTitle)).setText(GameEngineController.getString(R.string.desertion_content_per_day).concat(":"));
        ((ImageView) maintenance.findViewById(R.id.stringIcon)).setImageResource(R.drawable.ic_toolbar_money);
        desertionCost = maintenance.findViewById(R.id.stringCount);

        View health = view.findViewById(R.id.layoutHeal);
        ((OpenSansTextView) health.findViewById(R.id.stringTitle)).setText(R.string.title_health);
        ((ImageView) health.findViewById(R.id.stringIcon)).setImageResource(R.drawable.ic_health);
        healthCount = health.findViewById(R.id.stringCount);


        adapter = new ResourceCostAdapter(getContext());

        // Tapping the info message opens the draft buildings for this type and closes the dialog.
        messageView = view.findViewById(R.id.infoMessage);
        messageView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                UpdatesListener.onResourceClicked(ArmyBuildFactory.getDraftBuildings(type), false);
                dismiss();
            }
        });

        typeDraftImage = view.findViewById(R.id.typeDraftImage);
        typeDraftImage.setImageResource(IconFactory.getResourceAttack(type));

        // The existing unit's strength is rounded half-up to one decimal, so 12.45 shows as 12.5.
        NumberHelp.setRoundText(unitPower, PlayerCountry.getInstance().getArmyUnitByType(type).getStrengthWithLevelAndOfficers().setScale(1, BigDecimal.ROUND_HALF_UP));

        ImageButton maxQuantity = view.findViewById(R.id.maxQuantity);
        quantity = view.findViewById(R.id.quantity);
        // A null transformation method shows the typed digits as they are, with no masking.
        quantity.setTransformationMethod(null);

        OpenSansTextView typeName = view.findViewById(R.id.typeName);

        healthCount.setText(String.valueOf(ArmyUnitFactory.getDefaultHealthForType(type)));
        desertionCost.setText(NumberHelp.get(ArmyUnitFactory.getMaintenanceCost(type)));

        // One PlayerCountry reference is captured here and shared by all three listeners below.
        final PlayerCountry playerCountry = PlayerCountry.getInstance();

        typeName.setText(StringsFactory.getDraftTitle(type));
        // The gold price is per unit; the adapter multiplies it by the count it is given.
        adapter.addResource(OtherResourceType.GOLD, ArmyUnitFactory.getMercenaryGoldCostForType(type));
        adapter.setRecyclerView(view.findViewById(R.id.resourceRecView));

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                BigDecimal count = quantity.getTextDecimal();

                // Only the integer part is compared with the limit. With a limit of 50 and 60
                // typed, the player is sent to the draft buildings instead of hiring.
                if (count.toBigInteger().compareTo(playerCountry.getArmyUnitMaxAllowedByType(type, false)) > 0) {
                    UpdatesListener.onResourceClicked(ArmyBuildFactory.getDraftBuildings(type), false);
                    dismiss();
                } else if (count.compareTo(BigDecimal.ZERO) > 0) {
                    // Units are added only inside the purchase callback, so nothing changes in
                    // PlayerCountry unless the payment goes through.
                    GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                        KievanLog.user("DraftMercenariesDialog -> ordered " + count + " of " + type);
                        playerCountry.addArmyUnitByType(type, count);
                        UpdatesListener.update(ArmyUnitUpdated.class);
                        dismiss();
                    });
                }
            }
        });

        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text changes can still arrive after the fragment is detached; in that case
                // nothing is recalculated.
                if (!isAdded()) {
                    if (getFragmentManager() != null) {
                        dismiss();
                    }
                    return;
                }
                BigDecimal count = quantity.getTextDecimal();

                messageView.setText(StringsFactory.getDraftInfoSpanned(type, count), TextView.BufferType.SPANNABLE);

                adapter.setCount(count);
                adapter.notifyDataSetChanged();

                // Total maintenance is the per-unit cost times the count, for example 3 × 20 = 60.
                desertionCost.setText(NumberHelp.getSmallerRound(new BigDecimal(ArmyUnitFactory.getMaintenanceCost(type)).multiply(count)));

                // This repeats the hire button's limit test, so the label warns before the press
                // would redirect.
                if (count.toBigInteger().compareTo(playerCountry.getArmyUnitMaxAllowedByType(type, false)) > 0) {
                    yesButton.setText(R.string.not_enough_limit);
                } else {
                    yesButton.setText(R.string.hire);
                }
            }
        });

        maxQuantity.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                // Both caps are computed and the smaller one wins.
                BigInteger byLimit = playerCountry.getArmyUnitMaxAllowedByType(type, false);
                // how many units the current budget can pay for
                BigInteger byBudget = BigDecimal.valueOf(playerCountry.getMainResources().getBudget().doubleValue())
                        .divide(BigDecimal.valueOf(ArmyUnitFactory.getMercenaryGoldCostForType(type)), 4, RoundingMode.HALF_DOWN).toBigInteger();

                // With a limit of 100 and a budget for 40, this writes 40; with a limit of 30, it
                // writes 30.
                if (byLimit.compareTo(byBudget) > 0) {
                    quantity.setText(new BigDecimal(byBudget));
                } else {
                    quantity.setText(new BigDecimal(byLimit));
                }
                // Moves the cursor to the end of the new number so further typing appends.
                quantity.setSelection(quantity.length());
            }
        });
        // This runs after the watcher and listeners are attached, so any text it sets goes through
        // afterTextChanged.
        quantity.setDefaultTextOne();
    }

    @Override
    public void onDayChanged(Date gameDate) {
        // The fragment must still be attached before work is posted to the UI thread.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        GameEngineController.runOnUiThread(
                () -> {
                    // Stays null when onCreateView returned early, for example on a desertion
                    // redirect.
                    if (quantity == null) {
                        return;
                    }
                    // The refresh runs on the UI thread because it touches a view.
                    quantity.updateText();
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // The context is cast to BaseActivity without a type check. The dialog closes whenever the
        // activity reports that a DISMISS_ARMY fragment is present.
        BaseActivity baseActivity = (BaseActivity) GameEngineController.getContext();
        if (!baseActivity.isNoFragment(EventType.DISMISS_ARMY)) {
            dismiss();
        }
    }
}
