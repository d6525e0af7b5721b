/*
 * Shows a construction dialog for one army building type, read from the fragment arguments, where
 * the player picks a quantity and either queues it or builds it instantly for gems. onCreateView
 * reads the type and calls configureViewsWithType. That method binds the views and fills the cost
 * adapter. It then either locks the dialog when no forge can be added, or wires the quantity
 * watcher, the max button and the two build actions. The quantity field drives the adapter count,
 * the energy figure and colour, the build days and the gem price. onDayChanged and onResume keep
 * an open dialog in step with the game.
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
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ArmyBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DraftController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftBuildFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class ArmyBuildConstructionDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * Holds the per-unit cost of the type; its count follows the quantity field and it supplies
     * the max affordable amount and the gem prices.
     */
    private ResourceCostAdapter adapter;
    private OpenSansEditText quantity;
    private ImageButton maxQuantity;
    private OpenSansTextView days;
    private OpenSansTextView messageView;
    private ImageView typeDraftImage;
    private OpenSansButton buildButton;
    private LinearLayout buildInstantLayout;
    private NewsTextView instantGems;
    private OpenSansTextView tvElectricityConsumption;
    private OpenSansTextView tvElectricityTitle;
    /**
     * Set in onCreateView only when a view and arguments exist; onResume checks it against
     * BaseActivity, so it stays null otherwise.
     */
    private Context context;

    /**
     * Binds every view field before any listener that reads them is attached, so the watcher and
     * click handlers must not run before this returns.
     */
    public void configureViewsWithType(final ArmyBuildType type, View view) {
        final View layoutTime = view.findViewById(R.id.layoutTime);
        ((OpenSansTextView) layoutTime.findViewById(R.id.stringTitle)).setText(R.string.dialog_construction_time);
        ((ImageView) layoutTime.findViewById(R.id.stringIcon)).setImageResource(R.drawable.ic_timer);
        days = layoutTime.findViewById(R.id.stringCount);

        final View layoutEnergy = view.findViewById(R.id.layoutEnergy);
        tvElectricityTitle = layoutEnergy.findViewById(R.id.stringTitle);
        tvElectricityTitle.setText(R.string.title_electric_power_consumption);
        ((ImageView) layoutEnergy.findViewById(R.id.stringIcon)).setImageResource(R.drawable.ic_resources_electricity);
        tvElectricityConsumption = layoutEnergy.findViewById(R.id.stringCount);

        adapter = new ResourceCostAdapter(getContext());

        messageView = view.findViewById(R.id.infoMessage);
        typeDraftImage = view.findViewById(R.id.typeDraftImage);
        typeDraftImage.setImageResource(IconFactory.getBuild(type));

        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(StringsFactory.getConstructionInfoTitle(type));

        maxQuantity = view.findViewById(R.id.maxQuantity);
        quantity = view.findViewById(R.id.quantity);
        // Clears any text transformation so the number shows exactly as typed.
        quantity.setTransformationMethod(null);

        final double defaultEnergyConsumption = ArmyBuildFactory.costBuild(type).getEnergy();
        // Energy for a single unit, shown before any quantity change, rounded half-up to two
        // places; a cost of 0.125 shows as 0.13.
        tvElectricityConsumption.setText(String.valueOf(new BigDecimal(defaultEnergyConsumption).setScale(2, RoundingMode.HALF_UP)));

        buildInstantLayout = view.findViewById(R.id.buildInstantLayout);
        buildButton = view.findViewById(R.id.buildButton);
        buildButton.setText(R.string.build);
        instantGems = view.findViewById(R.id.instantGems);

        // Registers the type's per-unit cost together with the religion controller's construction
        // cost value; the list is redrawn only after the RecyclerView is attached.
        adapter.addResource(ArmyBuildFactory.costBuild(type), ReligionController.getInstance().getConstructionCost());
        adapter.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));
        adapter.notifyDataSetChanged();

        messageView.setText(StringsFactory.getConstructionInfoMessage(type));

        // A forge type with zero forges still allowed gets a disabled Maximum button and no
        // listeners at all, so the quantity field has no effect here.
        if (type.equals(ArmyBuildType.FORGE) && PlayerCountry.getInstance().getMaxAvailableForgesAmount() == 0) {
            view.findViewById(R.id.viewConst2).setVisibility(View.GONE);
            view.findViewById(R.id.centerDivider).setVisibility(View.GONE);
            buildButton.setEnabled(false);
            buildButton.setText(R.string.army_construction_btn_title_maximum);

            // The view beside the button is hidden, so the button is reconnected to both parent
            // edges to sit centred in layoutWithNormal.
            ConstraintSet set = new ConstraintSet();
            set.clone((ConstraintLayout) view.findViewById(R.id.layoutWithNormal));
            set.connect(buildButton.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(buildButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.applyTo((ConstraintLayout) view.findViewById(R.id.layoutWithNormal));

            layoutEnergy.setVisibility(View.GONE);
            layoutTime.setVisibility(View.GONE);
            days.setVisibility(View.GONE);
            buildInstantLayout.setVisibility(View.GONE);
        } else {
            // Any quantity of zero or less does nothing; the quantity is read at click time and
            // reused inside the callback.
            buildInstantLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    final BigDecimal textDecimal = quantity.getTextDecimal();
                    if (textDecimal.compareTo(BigDecimal.ZERO) > 0) {
                        // The gem price comes from the build days for the requested quantity; the
                        // callback builds immediately, saves that building type's state to the DB,
                        // refreshes the draft screen and closes the dialog.
                        GemsInstantController.getInstance()
                                .instantOnGems(adapter.getCostGems(ArmyBuildingController.getInstance().calculateDays(type, textDecimal.toBigInteger())),
                                        () -> {
                                            ArmyBuildingController.getInstance().buildBuilding(type, textDecimal.longValue());
                                            GameEngineController.addUpdateToDB(PlayerCountry.getInstance().getArmyBuildingByType(type));
                                            UpdatesListener.updateFrag(DraftBuildFragment.class);
                                            // Forges affect unit build time, so the draft
                                            // controller recalculates it after forges are added.
                                            if (type.equals(ArmyBuildType.FORGE))
                                                DraftController.getInstance().updateUnitBuildingTime();
                                            dismiss();
                                        });
                    }
                }
            });

            buildButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {

                    // Approved before the quantity check, so this call happens even when the
                    // quantity is zero.
                    InteractiveController.getInstance().approveAction();

                    final BigDecimal textDecimal = quantity.getTextDecimal();
                    if (textDecimal.compareTo(BigDecimal.ZERO) > 0) {
                        // The adapter is passed whole so the gem purchase can use its current cost
                        // and count; the callback queues the quantity as a BigInteger rather than
                        // building at once.
                        GemsInstantController.getInstance()
                                .buyResourceOnGems(adapter,
                                        () -> {
                                            ArmyBuildingController.getInstance().addBuildingToQueue(type, textDecimal.toBigInteger());
                                            UpdatesListener.updateFrag(DraftBuildFragment.class);
                                            KievanLog.user("ArmyBuildConstructionDialog -> ordered " + textDecimal + " of " + type);
                                            // Passing null clears the interactive controller's UI
                                            // reference before the dialog closes.
                                            InteractiveController.getInstance().uiLoaded(null);

                                            dismiss();
                                        });
                    }
                }
            });


            // Runs on every edit and recomputes each value that depends on the quantity, in the
            // order clamp, costs, energy, days, gems.
            quantity.addTextChangedListener(new TextChangedListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    BigDecimal textDecimal = quantity.getTextDecimal();

                    // A forge quantity above the allowed maximum is replaced by that maximum;
                    // typing 7 with a maximum of 5 leaves 5 in the field and in textDecimal.
                    if (type.equals(ArmyBuildType.FORGE)) {
                        String maxA = String.valueOf(PlayerCountry.getInstance().getMaxAvailableForgesAmount());
                        final BigDecimal bigDecimal = new BigDecimal(maxA);
                        if (textDecimal.compareTo(bigDecimal) > 0) {
                            quantity.setText(bigDecimal);
                            textDecimal = bigDecimal;
                        }
                    }

                    adapter.setCount(textDecimal);
                    adapter.notifyDataSetChanged();

                    // Uses intValue, so a fractional quantity is truncated; energy 1.5 with
                    // quantity 3 shows 4.50.
                    tvElectricityConsumption.setText(String.valueOf(new BigDecimal(defaultEnergyConsumption * textDecimal.intValue()).setScale(2, RoundingMode.HALF_UP)));

                    // Strictly greater is required; production exactly equal to current
                    // consumption plus this order counts as not enough and turns the labels red.
                    final boolean enoughElectricity = FossilResourcesController.getInstance()
                            .getElectricityProduction()
                            .compareTo(FossilResourcesController.getInstance().getElectricityConsumption()
                                    .add(new BigDecimal(defaultEnergyConsumption * textDecimal.intValue()))) > 0;

                    if (!enoughElectricity) {
                        tvElectricityTitle.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorRed));
                        tvElectricityConsumption.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorRed));
                    } else {
                        tvElectricityTitle.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
                        tvElectricityConsumption.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
                    }

                    // The days value feeds both the days label and the instant gem price, so both
                    // always reflect the same quantity.
                    final BigDecimal days = ArmyBuildingController.getInstance().calculateDays(type, textDecimal.toBigInteger());
                    NumberHelp.setRoundText(ArmyBuildConstructionDialog.this.days, days);
                    instantGems.setText(adapter.getTextCostGems(days));

                }
            });

            maxQuantity.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Starts from what the adapter reports as affordable, then for forges takes
                    // the smaller of that and the allowed forge count.
                    BigDecimal start = adapter.maxAmountCount();
                    if (type.equals(ArmyBuildType.FORGE)) {
                        BigDecimal bigDecimal = new BigDecimal(PlayerCountry.getInstance().getMaxAvailableForgesAmount());
                        if (start.compareTo(bigDecimal) > 0) {
                            start = bigDecimal;
                        }
                    }
                    quantity.setText(start);
                    // Puts the cursor after the inserted number so further typing appends to it.
                    quantity.setSelection(quantity.length());
                }
            });
            // Set after the watcher is attached, so if setting the default fires the watcher, the
            // labels are filled for that first value.
            quantity.setDefaultTextOne();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only step 0 of the interactive controller lets the dialog be cancelled by back or an
        // outside touch.
        boolean cancelable = InteractiveController.getInstance().getStep() == 0;
        Bundle bundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_army_build, cancelable);

        // Missing arguments or a missing base view close the dialog and return null instead of
        // building an empty one.
        if (view != null && bundle != null) {
            context = GameEngineController.getContext();
            setCancelable(cancelable);
            getDialog().setCanceledOnTouchOutside(cancelable);

            closeDialog.setVisibility(View.VISIBLE);
            configureViewsWithType(ArmyBuildType.fromString(BundleUtil.getType(bundle)), view);
            // Handed the root view only after configuration, so the interactive controller sees
            // fully bound widgets.
            InteractiveController.getInstance().uiLoaded((ViewGroup) view);

            setInputMethodManager(view, R.id.constraint);
        } else {
            dismiss();
            return null;
        }

        return view;
    }

    @Override
    public void onDayChanged(Date newDate) {
        // Day ticks can arrive off the UI thread and after detach, so work is skipped when
        // detached and posted to the UI thread otherwise.
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(() -> {
                // Guards a tick that arrives before configureViewsWithType has bound the field.
                if (quantity == null) {
                    return;
                }

                quantity.updateText();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context instanceof BaseActivity) {
            // Closes this dialog when either an instant-build or a cancel-build fragment is
            // present in the activity.
            if (!((BaseActivity) context).isNoFragment(EventType.INSTANT_BUILD) || !((BaseActivity) context).isNoFragment(EventType.CANCEL_BUILD)) {
                dismiss();
            }
            ((BaseActivity) context).onBackPressedForTutorialDialog(getDialog());
        }
    }
}
