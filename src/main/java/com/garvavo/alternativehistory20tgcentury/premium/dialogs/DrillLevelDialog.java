/*
 * Shows the cost, drill time, health and power of one army unit type, and lets the player order
 * drilling that unit to its next level. onCreateView reads the unit type from the arguments and
 * passes it to configureViewsWithType. That method sets the costDrill and costView fields, which
 * updateDrillLevelCost then reads to colour the cost red or grey. onDayChanged repeats that
 * colouring on the UI thread each game day. Confirming pays the cost through
 * GemsInstantController, queues the drill with the drill-level controller, refreshes
 * DraftDrillFragment and dismisses the dialog.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftDrillFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class DrillLevelDialog extends BaseCloseableDialog implements OnDayChanged {

    private OpenSansTextView costView;
    private OpenSansTextView healthCount;
    /**
     * Gold-per-day cost of the next drill level; set in configureViewsWithType and read by
     * updateDrillLevelCost and the confirm button.
     */
    private int costDrill;

    /**
     * Must run before updateDrillLevelCost or any day-change callback, because it assigns costView
     * and costDrill, which those read.
     */
    public void configureViewsWithType(final ArmyUnitType type, View dialogView) {
        ImageView typeImage = (ImageView) dialogView.findViewById(R.id.typeDraftImage);
        OpenSansTextView typeName = (OpenSansTextView) dialogView.findViewById(R.id.typeName);
        costView = (OpenSansTextView) dialogView.findViewById(R.id.tvCost);
        OpenSansTextView unitPower = (OpenSansTextView) dialogView.findViewById(R.id.tvUnitPower);
        OpenSansTextView timeNeeded = (OpenSansTextView) dialogView.findViewById(R.id.tvTimeNeeded);

        typeImage.setImageResource(IconFactory.getResourceAttack(type));
        typeName.setText(StringsFactory.getDraftTitle(type));
        final ArmyUnit unit = PlayerCountry.getInstance().getArmyUnitByType(type);
        // Cost grows linearly with the unit's current level, so a level-2 unit costs 75 * 3 = 225.
        costDrill = 75 * (unit.getLevel() + 1);
        NumberHelp.setRoundText(costView, new BigDecimal(costDrill));
        // Drill time uses the same rule with a factor of 10, so a level-2 unit shows 10 * 3 = 30.
        NumberHelp.setRoundText(timeNeeded, new BigDecimal(10 * (unit.getLevel() + 1)));
        HighlightController.getInstance()
                .setImageViewListener(dialogView.findViewById(R.id.ivGoldIcon), OtherResourceType.GOLD.name());
        healthCount = (OpenSansTextView) dialogView.findViewById(R.id.healthCount);
        healthCount.setText(String.valueOf(ArmyUnitFactory.getDefaultHealthForType(type)));

        // Built from the string form of the strength so the BigDecimal holds the value as printed,
        // not the raw binary double.
        BigDecimal power = new BigDecimal(String.valueOf(unit.getStrengthWithLevelAndOfficers()));
        // power * 1.1 - power gives the 10% bonus, so a power of 50 gives a bonus of about 5.
        BigDecimal powerBonus = power
            .multiply(new BigDecimal(1.1))
            .subtract(power);
        // Shows "power (+bonus)" with the bonus part in green, mirrored for RTL layouts
        if (GameEngineController.isRtl()) {
            // The RTL text is "(" + bonus + "+" + ") " + power, so the bonus sits inside the
            // parentheses with the plus sign after it.
            String s = ") " + NumberHelp.get(power, 1, RoundingMode.HALF_UP);
            String s3 = NumberHelp.get(powerBonus, 1, RoundingMode.HALF_UP) + "+";
            int len2 = s3.length();
            String s2 = "(" + s3 + s;
            SpannableStringBuilder str = new SpannableStringBuilder(s2);
            // The span runs from index 1, just after "(", to len2 + 1, so it covers exactly the
            // bonus digits and their trailing "+".
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorDarkGreen)),
                        1, len2 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            unitPower.setText(str);
        } else {
            String s = NumberHelp.get(power, 1, RoundingMode.HALF_UP) + " (";
            // len1 is the length of "power (", so the green span starts right after the opening
            // parenthesis.
            int len1 = s.length();
            String s2 = "+" + NumberHelp.get(powerBonus, 1, RoundingMode.HALF_UP);
            int len2 = s2.length();
            String s3 = s + s2 + ")";
            SpannableStringBuilder str = new SpannableStringBuilder(s3);
            // The span covers [len1, len1 + len2), which is the "+bonus" text and not the closing
            // ")".
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorDarkGreen)),
                        len1, len1 + len2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            unitPower.setText(str);
        }

        // Sets the first cost colour right away instead of waiting for the next day change.
        updateDrillLevelCost();

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                // The cost is taken from the costDrill field when the button is clicked, not from
                // a captured copy.
                resourceCostAdapter.addResource(OtherResourceType.GOLD_PER_DAY, new BigDecimal(costDrill));
                // The lambda runs once the resource purchase has gone through. Only then is the
                // drill queued and the dialog closed.
                GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> {
                    // unit.getLevel() + 1 is the level being ordered, because the level has not
                    // changed at this point.
                    KievanLog.user("DrillLevelDialog -> ordered drilling of " + type + " to level " + (unit.getLevel() + 1));
                    GameEngineController.getInstance().getDrillLevelController().addBuildingToQueue(type);
                    // Refreshes the draft and drill screen so it shows the new queue entry before
                    // this dialog closes.
                    UpdatesListener.updateFrag(DraftDrillFragment.class);
                    DrillLevelDialog.this.dismiss();
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = super.onCreateView(
            inflater, DialogImageType.LARGE_40, R.layout.dialog_drill_level, true
        );
        // Without a layout or arguments there is no unit type to show, so the dialog closes itself
        // and returns no view.
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        setTextButton(R.string.party_start);
        // The unit type comes from the arguments as a string and is turned into ArmyUnitType
        // before the views are filled in.
        configureViewsWithType(ArmyUnitType.fromString(BundleUtil.getType(bundle)), view);

        return view;
    }

    @Override
    public void onDayChanged(Date currentDate) {
        // The day callback can arrive after the dialog is detached, so the update runs only while
        // it is still added to an activity.
        if (getActivity() != null && isAdded()) {
            // Day changes may come from a non-UI thread, and text colours must be set on the UI
            // thread.
            GameEngineController.runOnUiThread(this::updateDrillLevelCost);
        }
    }

    /**
     * Red means the player's GOLD_PER_DAY does not cover costDrill. Dark grey means it does.
     */
    public void updateDrillLevelCost() {
        if (!PlayerCountry.getInstance()
            .getHaveResourcesByType(OtherResourceType.GOLD_PER_DAY, new BigDecimal(costDrill))) {
            costView.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed));
        } else {
            costView.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey));
        }
    }

}
