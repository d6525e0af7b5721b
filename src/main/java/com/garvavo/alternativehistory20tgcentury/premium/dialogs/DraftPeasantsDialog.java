/*
 * Shows a dialog for drafting one army unit type into a training queue, with a cost in several
 * resources and a training time. onCreateView reads the type and builds the cost adapter before
 * the view, because the number of cost rows picks the dialog's image size. The tutorial step in
 * InteractiveController decides whether the dialog can be cancelled. The same maintenance-days
 * check as for mercenaries then either raises a desertion event or lets
 * configureResourcesViewForType wire the views. Each edit of the quantity field recalculates the
 * cost, maintenance, days and button label. A successful purchase adds the count to
 * DraftController's queue and tells InteractiveController the step is done. onResume closes the
 * dialog when certain build or army dialogs are showing.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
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
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DraftController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DesertionDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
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
import java.util.Date;
import java.util.Map;

/**
 * Receives game-day ticks to refresh the quantity field while the dialog is shown.
 */
public class DraftPeasantsDialog extends BaseCloseableDialog implements OnDayChanged {

    private OpenSansTextView maintetnancePerDay;
    private OpenSansTextView unitPower;
    private OpenSansTextView desertionCost;
    private OpenSansTextView healthCount;
    private OpenSansTextView daysView;
    private ImageView typeDraftImage;
    private OpenSansEditText quantity;
    private OpenSansTextView messageView;
    private ArmyUnitType type;
    /**
     * Built in onCreateView before the view is inflated, so its row count can choose the layout
     * size.
     */
    private ResourceCostAdapter adapter;
    /**
     * The player's existing unit of this type, read once to show its current strength.
     */
    private ArmyUnit armyUnit;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView;
        Bundle arguments = getArguments();
        if (arguments == null) {
            dismiss();
            return null;
        }

        // Must be set before createAdapter, which reads it to look up the build cost.
        type = ArmyUnitType.fromString(BundleUtil.getType(arguments));

        createAdapter();

        // Only step 0 counts as allowed. At any other step the dialog cannot be closed by back or
        // by an outside touch, and the base dialog receives false.
        boolean isTutorialAllowed = InteractiveController.getInstance().getStep() == 0;

        // More than four cost rows (five, say) use the taller LARGE_77 image type; four or fewer
        // use LARGE_62.
        if (adapter.getItemCount() > 4) {
            convertView = super.onCreateView(inflater, DialogImageType.LARGE_77, R.layout.dialog_draft_warrior, isTutorialAllowed);
        } else {
            convertView = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_draft_warrior, isTutorialAllowed);
        }

        if (convertView == null) {
            dismiss();
            return null;
        }

        setCancelable(isTutorialAllowed);
        getDialog().setCanceledOnTouchOutside(isTutorialAllowed);

        setTextButton(R.string.hire);
        // The same order of thresholds as the mercenary dialog applies. -31 raises
        // MASSIVE_DESERTION, -30 through 0 raises MAINTENANCE, and only positive values reach the
        // view setup.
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

        configureResourcesViewForType(convertView, type);

        // Hands the built view to the tutorial controller; the hire button later calls uiLoaded
        // with null once it finishes.
        InteractiveController.getInstance().uiLoaded((ViewGroup) convertView);

        setInputMethodManager(convertView, R.id.constraint);

        return convertView;
    }

    /**
     * Adds one adapter row per entry of the unit's build cost. The keys are plain Enum values, so
     * different resource kinds can sit side by side.
     */
    public void createAdapter() {
        adapter = new ResourceCostAdapter(getContext());

        for (Map.Entry<Enum, BigDecimal> entry : ArmyUnitFactory.costBuild(type).getCostBuild().entrySet()) {
            adapter.addResource(entry.getKey(), entry.getValue());
        }

        adapter.getSortResourceCosts(adapter.getNoSortResourceCosts());
    }

    private void configureResourcesViewForType(View view, final ArmyUnitType type) {
        // Unlike mercenaries, drafted units take time, so this row shows the training days for the
        // typed count.
        View time = view.findViewById(R.id.layoutTime);
        ((OpenSansTextView) time.findViewById(R.id.stringTitle)).setText(R.string.dialog_construction_time);
        ((ImageView) time.findViewById(R.id.stringIcon)).setImageResource(R.drawable.ic_timer);
        daysView = time.findViewById(R.id.stringCount);

        View power = view.findViewById(R.id.layoutPower);
        ((OpenSansTextView) power.findViewById(R.id.stringTitle)).setText(R.string.draft_power);
        ((ImageView) power.findViewById(R.id.stringIcon)).setImageResource(R.drawable.ic_small_power);
        unitPower = power.findViewById(R.id.stringCount);

        View maintenance = view.findViewById(R.id.layoutMaintenance);
        ((OpenSansTextView) maintenance.findViewById(R.id.stringTitle)).setText(GameEngineController.getString(R.string.desertion_content_per_day).concat(": "));
        ((ImageView) maintenance.findViewById(R.id.stringIcon)).setImageResource(R.drawable.ic_toolbar_money);
        desertionCost = maintenance.findViewById(R.id.stringCount);

        View health = view.findViewById(R.id.layoutHeal);
        ((OpenSansTextView) health.findViewById(R.id.stringTitle)).setText(R.string.title_health);
        ((ImageView) health.findViewById(R.id.stringIcon)).setImageResource(R.drawable.ic_health);
        healthCount = health.findViewById(R.id.stringCount);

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

        healthCount.setText(String.valueOf(ArmyUnitFactory.getDefaultHealthForType(type)));
        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(StringsFactory.getDraftTitle(type));

        armyUnit = PlayerCountry.getInstance().getArmyUnitByType(type);
        // Strength is rounded half-up to one decimal and shown with String.valueOf rather than
        // NumberHelp.
        unitPower.setText(String.valueOf(armyUnit.getStrengthWithLevelAndOfficers().setScale(1, BigDecimal.ROUND_HALF_UP)));

        adapter.setRecyclerView(view.findViewById(R.id.resourceRecView));
        adapter.notifyDataSetChanged();

        quantity = view.findViewById(R.id.quantity);
        quantity.setTransformationMethod(null);

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                // The tutorial approval is sent on every press, before the count is checked.
                InteractiveController.getInstance().approveAction();

                BigDecimal count = quantity.getTextDecimal();

                // Only the integer part is compared with the limit. Over the limit, the player is
                // sent to the draft buildings and the dialog closes.
                if (count.toBigInteger().compareTo(PlayerCountry.getInstance().getArmyUnitMaxAllowedByType(type, false)) > 0) {
                    UpdatesListener.onResourceClicked(ArmyBuildFactory.getDraftBuildings(type), false);
                    dismiss();
                } else if (count.compareTo(BigDecimal.ZERO) > 0) {
                    // The units are queued in DraftController inside the purchase callback, not
                    // added to the army directly.
                    GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                        KievanLog.user("DraftPeasantsDialog -> ordered " + count + " of " + type);
                        DraftController.getInstance().addToQueue(type, count);
                        UpdatesListener.update(ArmyUnitUpdated.class);
                        InteractiveController.getInstance().uiLoaded(null);
                        dismiss();
                    });
                } else {
                    InteractiveController.getInstance().uiLoaded(null);
                    dismiss();
                }
            }
        });

        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Like mercenary hiring, this dismisses only when a fragment manager is present.
                if (!isAdded()) {
                    if (getFragmentManager() != null) {
                        dismiss();
                    }
                    return;
                }

                // Every derived value below is recomputed from this one number.
                BigDecimal count = quantity.getTextDecimal();

                messageView.setText(StringsFactory.getDraftInfoSpanned(type, count), TextView.BufferType.SPANNABLE);

                adapter.setCount(count);
                adapter.notifyDataSetChanged();

                // Daily maintenance is the per-unit cost times the count, for example 5 × 10 = 50.
                desertionCost.setText(NumberHelp.getSmallerRound(new BigDecimal(ArmyUnitFactory.getMaintenanceCost(type)).multiply(count)));

                // Days come from DraftController using the per-unit build time and the
                // whole-number count.
                NumberHelp.setRoundText(daysView, DraftController.getInstance().calculateDays(ArmyUnitFactory.costBuild(type).getTime(), count.toBigInteger()));

                PlayerCountry playerCountry = PlayerCountry.getInstance();

                // This uses the same test as the hire button, so the label warns before the press
                // would redirect.
                if (count.toBigInteger().compareTo(playerCountry.getArmyUnitMaxAllowedByType(type, false)) > 0) {
                    yesButton.setText(R.string.not_enough_limit);
                } else {
                    yesButton.setText(R.string.hire);
                }
            }
        });

        ImageButton maxQuantity = view.findViewById(R.id.maxQuantity);
        maxQuantity.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Starts from the unit limit and lowers it to what the adapter reports as
                // affordable. With a limit of 200 and 75 affordable, 75 is written.
                BigDecimal maxCount = new BigDecimal(PlayerCountry.getInstance().getArmyUnitMaxAllowedByType(type, false));
                if (maxCount.compareTo(adapter.maxAmountCount()) > 0) {
                    maxCount = adapter.maxAmountCount();
                }
                quantity.setText(maxCount);
                // Moves the cursor past the new digits.
                quantity.setSelection(quantity.length());
            }
        });
        // Set after the watcher is attached, so the initial text is processed by afterTextChanged.
        quantity.setDefaultTextOne();
    }

    @Override
    public void onDayChanged(Date gameDate) {
        // Skips the tick when the fragment is no longer attached.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        GameEngineController.runOnUiThread(
                () -> {
                    // Null when onCreateView returned before configuring views.
                    if (quantity == null) {
                        return;
                    }
                    quantity.updateText();
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing here runs unless the game context is a BaseActivity.
        Context context = GameEngineController.getContext();
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;

            // The dialog closes if any of the instant-build, cancel-build or dismiss-army
            // fragments is present.
            if (!(
                    baseActivity.isNoFragment(EventType.INSTANT_BUILD)
                    && baseActivity.isNoFragment(EventType.CANCEL_BUILD)
                    && baseActivity.isNoFragment(EventType.DISMISS_ARMY)
            )) {
                dismiss();
            }
            // Runs whether or not the dialog was just dismissed, passing this dialog to the
            // activity's tutorial back-press handling.
            baseActivity.onBackPressedForTutorialDialog(getDialog());
        }
    }
}
