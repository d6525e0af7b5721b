/*
 * Shows a dialog for building a chosen number of one building type, either domestic (the FOOD
 * industry) or fossil. It lists the resource cost, output per day, construction days, electricity
 * use and the gem price to build at once. onCreateView reads the type string from the arguments
 * and calls configureViewsWithType. That method binds the views, fills the cost list through
 * setResourceAndPerDay and attaches a text watcher on the quantity field; the watcher recomputes
 * every total each time the count changes. The instant button spends gems and builds at once,
 * while the build button goes through buyResourceOnGems and then adds the buildings to a queue.
 * Day changes and some research completions refresh the figures on the UI thread.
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

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DomesticBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DomesticResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.DomesticBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.FossilBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionDomesticFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionFossilFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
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
import java.util.Map;

public class BuildConstructionDialog extends BaseCloseableDialog implements OnDayChanged, BigResearchUpdated {
    /**
     * Raw type key read from the arguments; IndustryType maps it to an industry and to a food or
     * fossil building type, and the instant path compares it directly with "GOLD_MINE".
     */
    private String type;
    private ImageView typeBuildImage;
    private ResourceCostAdapter adapter;
    private OpenSansTextView tvElectricityTitle;
    /**
     * Output of one building per day, set by setResourceAndPerDay and multiplied by the typed
     * quantity in the watcher.
     */
    private BigDecimal produce;
    private OpenSansTextView allDays;
    private OpenSansTextView tvElectricityConsumption;
    private OpenSansTextView perDay;
    /**
     * Electricity used by one building; setResourceAndPerDay sets it to 0 for power plants, whose
     * electricity row is hidden.
     */
    private double electricityConsumptionDefault;
    /**
     * Assigned only inside the quantity watcher, so the instant gem price uses the days for the
     * last quantity entered.
     */
    private BigDecimal daysNeeded;
    private OpenSansButton buildButton;
    private LinearLayout buildInstantLayout;
    private NewsTextView instantGems;
    private OpenSansEditText quantity;

    @Override
    public void bigResearchUpdated(BigResearchType buildType) {
        // Only the listed economy research types change building output; any other type leaves the
        // dialog as it is.
        switch (buildType) {
            case ECONOMY_ONE_FOCUS_PRODUCT:
            case ECONOMY_TWO_ADVANCED_METAL:
            case ECONOMY_THREE_GOLD_REFINING:
            case ECONOMY_FOUR_GOLD_PRODUCTION:
            case ECONOMY_FOUR_WOOD_PRODUCTION:
            case ECONOMY_FOUR_QUARRYING:
            case ECONOMY_FOUR_IRON_PRODUCTION:
            case ECONOMY_FOUR_LEAD_PRODUCTION:
            case ECONOMY_FOUR_COPPER_PRODUCTION:
                // Rebuilds the cost list and per-day output on the UI thread, then asks the
                // quantity field to update its text so the watcher's totals follow the new output.
                GameEngineController.runOnUiThread(() -> {
                    setResourceAndPerDay();
                    // quantity is assigned only in configureViewsWithType, so this guards a
                    // research event that arrives before the views are bound.
                    if (quantity == null) return;
                    quantity.updateText();
                });
                break;
            default:
                break;
        }
    }

    public void configureViewsWithType(View view) {
        //main count information
        View viewProd = view.findViewById(R.id.layoutProduction);
        ((OpenSansTextView) viewProd.findViewById(R.id.stringTitle))
                .setText(R.string.production_dialog_title_production);
        ((ImageView) viewProd.findViewById(R.id.stringIcon))
                .setImageResource(IconFactory.getResourceTrade(type));
        perDay = viewProd.findViewById(R.id.stringCount);
        View viewTime = view.findViewById(R.id.layoutTime);
        ((OpenSansTextView) viewTime.findViewById(R.id.stringTitle))
                .setText(R.string.dialog_construction_time);
        ((ImageView) viewTime.findViewById(R.id.stringIcon))
                .setImageResource(R.drawable.ic_timer);
        allDays = viewTime.findViewById(R.id.stringCount);
        typeBuildImage = view.findViewById(R.id.typeDraftImage);
        OpenSansTextView typeName = view.findViewById(R.id.typeName);
        typeName.setText(StringsFactory.getProductionBuild(type));
        GameEngineController.editTextViewForMultiLines(typeName);
        View viewElectricity = view.findViewById(R.id.layoutEnergy);
        tvElectricityTitle = viewElectricity.findViewById(R.id.stringTitle);
        tvElectricityTitle.setText(R.string.title_electric_power_consumption);
        ((ImageView) viewElectricity.findViewById(R.id.stringIcon))
                .setImageResource(R.drawable.ic_resources_electricity);
        tvElectricityConsumption = viewElectricity.findViewById(R.id.stringCount);
        ImageButton maxQuantity = view.findViewById(R.id.maxQuantity);
        quantity = view.findViewById(R.id.quantity);
        quantity.setTransformationMethod(null);
        buildButton = view.findViewById(R.id.buildButton);
        buildButton.setText(R.string.build);
        buildInstantLayout = view.findViewById(R.id.buildInstantLayout);
        instantGems = view.findViewById(R.id.instantGems);

        // Fossil power plants produce electricity rather than use it, so their electricity row is
        // hidden; the watcher and setResourceAndPerDay check the same condition.
        if (IndustryType.getInd(type).equals(IndustryType.FOSSIL) &&
                IndustryType.getFossil(type).equals(FossilBuildingType.POWER_PLANT)) {
            viewElectricity.setVisibility(View.GONE);
        } else {
            viewElectricity.setVisibility(View.VISIBLE);
        }
        //recView
        adapter = new ResourceCostAdapter(getContext());
        // Must run after the adapter is created and after perDay, typeBuildImage and
        // tvElectricityConsumption are bound, because it writes to all of them.
        setResourceAndPerDay();
        adapter.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));
        adapter.notifyDataSetChanged();

        buildInstantLayout.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // When the resource is unavailable, isUnavailableResource has already dismissed
                // the dialog, so the click just stops.
                if (isUnavailableResource(type)) {
                    return;
                }
                BigDecimal quantityToBuild = quantity.getTextDecimal();
                // A zero or negative count does nothing here and the dialog stays open, unlike the
                // build button, which closes it.
                if (quantityToBuild.compareTo(BigDecimal.ZERO) > 0) {
                    GemsInstantController.getInstance()
                            .instantOnGems(adapter.getCostGems(daysNeeded), () -> {
                                // FOOD types go to the domestic controller; every other industry
                                // is treated as fossil.
                                switch (IndustryType.getInd(type)) {
                                    case FOOD:
                                        // longValue drops any fractional part of the typed count,
                                        // for example 2.7 builds 2.
                                        DomesticBuildingController.getInstance().buildBuilding(
                                                IndustryType.getFood(type),
                                                quantityToBuild.longValue()
                                        );
                                        UpdatesListener.updateFrag(ProductionDomesticFragment.class);
                                        break;
                                    default:
                                        FossilBuildingController.getInstance().buildBuilding(
                                                IndustryType.getFossil(type),
                                                quantityToBuild.longValue()
                                        );
                                        // gold mines change the budget income right away
                                        if (type.equals("GOLD_MINE")) {
                                            double budgetGoldMine = FossilResourcesController.getInstance().calculateGoldMinesIncome(false).doubleValue();
                                            PlayerCountry.getInstance().getMainResources().setBudgetGoldMine(budgetGoldMine);
                                            UpdatesListener.baseBudgetUpdated();
                                        }
                                        UpdatesListener.updateFrag(ProductionFossilFragment.class);
                                        break;
                                }

                                // Closes the dialog only after the build and refreshes inside the
                                // callback.
                                dismiss();
                            });
                }
            }
        });

        buildButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (isUnavailableResource(type)) {
                    return;
                }
                // InteractiveController is told of the action before any build step, and
                // uiLoaded(null) is called afterwards whatever the quantity was.
                InteractiveController.getInstance().approveAction();
                BigDecimal quantityToBuild = quantity.getTextDecimal();
                if (quantityToBuild.compareTo(BigDecimal.ZERO) > 0) {
                    // The adapter holds the resource cost for the current count; the buildings are
                    // queued only in the callback given to buyResourceOnGems.
                    GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                        switch (IndustryType.getInd(type)) {
                            case FOOD:
                                // toBigInteger also truncates the typed count, so the queued
                                // number matches what the instant path would build.
                                DomesticBuildingController.getInstance().addBuildingToQueue(IndustryType.getFood(type), quantityToBuild.toBigInteger());
                                UpdatesListener.updateFrag(ProductionDomesticFragment.class);
                                break;
                            default:
                                FossilBuildingController.getInstance().addBuildingToQueue(IndustryType.getFossil(type), quantityToBuild.toBigInteger());
                                UpdatesListener.updateFrag(ProductionFossilFragment.class);
                                break;
                        }

                        dismiss();
                    });
                } else {
                    // With no positive quantity the button just closes the dialog.
                    dismiss();
                }

                InteractiveController.getInstance().uiLoaded(null);
            }
        });
        // add listener for input default text
        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Despite its name this is a BigDecimal; it drives the cost list, electricity,
                // days, per-day output and gem text below.
                BigDecimal quantityLong = quantity.getTextDecimal();
                // The adapter scales its listed costs by this count before the list is redrawn.
                adapter.setCount(quantityLong);
                adapter.notifyDataSetChanged();

                if (!(IndustryType.getInd(type).equals(IndustryType.FOSSIL) &&
                        IndustryType.getFossil(type).equals(FossilBuildingType.POWER_PLANT))) {
                    // The displayed consumption uses the integer part of the quantity and two
                    // decimal places, for example 1.5 per building and a count of 3 shows 4.50.
                    BigDecimal electricityConsumption = new BigDecimal(electricityConsumptionDefault * quantityLong.intValue()).setScale(2, RoundingMode.HALF_UP);
                    tvElectricityConsumption.setText(String.valueOf(electricityConsumption));
                    BigDecimal electricityProduction = FossilResourcesController.getInstance().getElectricityProduction();
                    // Total need is the country's current consumption plus the new buildings'
                    // unrounded use, compared with current production.
                    BigDecimal electricityNeed = FossilResourcesController.getInstance().getElectricityConsumption().add(new BigDecimal(electricityConsumptionDefault * quantityLong.intValue()));
                    // The row turns red unless production strictly exceeds need: with production
                    // 100, consumption 90 and 10 more needed, 100 is not greater than 100, so it
                    // shows red.
                    if (electricityProduction.compareTo(electricityNeed) > 0) {
                        tvElectricityTitle.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
                        tvElectricityConsumption.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
                    } else {
                        tvElectricityTitle.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorRed));
                        tvElectricityConsumption.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorRed));
                    }
                }
                // Days are worked out by the controller that matches the industry, in the same
                // FOOD versus everything else split as the build paths.
                switch (IndustryType.getInd(type)) {
                    case FOOD:
                        daysNeeded = DomesticBuildingController.getInstance().calculateDays(IndustryType.getFood(type), quantityLong.toBigInteger());
                        break;
                    default:
                        daysNeeded = FossilBuildingController.getInstance().calculateDays(IndustryType.getFossil(type), quantityLong.toBigInteger());
                        break;
                }
                // Total daily output is quantity times per-building output, for example 4
                // buildings at 2.5 give 10.
                BigDecimal perDayCount = quantityLong.multiply(produce);
                NumberHelp.setRoundText(perDay, perDayCount);
                NumberHelp.setRoundText(allDays, daysNeeded);

                // Refreshes the instant-build price text for the days just computed.
                instantGems.setText(adapter.getTextCostGems(daysNeeded));
            }
        });

        maxQuantity.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Writing the adapter's maximum count into the field fires the watcher, and the
                // cursor is moved to the end of the new text.
                quantity.setText(adapter.maxAmountCount());
                quantity.setSelection(quantity.length());
            }
        });

        // Runs last, once the watcher is attached, so the initial text it sets passes through the
        // watcher and fills in every total.
        quantity.setDefaultTextOne();
    }

    /**
     * Only fossil types are checked; any other industry always counts as available.
     */
    public boolean isUnavailableResource(String type) {
        if (IndustryType.getInd(type) == IndustryType.FOSSIL) {
            // Asks the countries controller which fossil building types the player's country can
            // use.
            Map<FossilBuildingType, Boolean> availableFossilResources = GameEngineController.getInstance().getCountriesController().getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);

            // When the type is marked unavailable, an UNAVAILABLE_RESOURCE event carrying the
            // fossil type name is sent, the dialog is dismissed and true tells the caller to stop.
            if (!availableFossilResources.get(IndustryType.getFossil(type))) {
                GameEngineController.onEvent(EventType.UNAVAILABLE_RESOURCE,
                        new BundleUtil().type(IndustryType.getFossil(type).name()).get());
                dismiss();
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog can be cancelled by back or by an outside touch only when the interactive
        // step is 0.
        boolean cancelable = (InteractiveController.getInstance().getStep() == 0);
        Bundle bundle = getArguments();
        View v = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_build_construction, cancelable);
        // Without a view from the base class or without arguments there is no type to work with,
        // so the dialog dismisses itself and returns null.
        if (v != null && bundle != null) {
            setCancelable(cancelable);
            getDialog().setCanceledOnTouchOutside(cancelable);
            closeDialog.setVisibility(View.VISIBLE);
            // type must be set before configureViewsWithType, since every binding and listener
            // there reads it.
            type = BundleUtil.getType(bundle);
            configureViewsWithType(v);
            // Reported only after all views and listeners are set up, and given the root view.
            InteractiveController.getInstance().uiLoaded((ViewGroup) v);
            setInputMethodManager(v, R.id.constraint);
            return v;
        } else {
            dismiss();
            return null;
        }
    }

    @Override
    public void onDayChanged(Date model) {
        // Day events can arrive after the dialog is detached, and in that case nothing is updated.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        GameEngineController.runOnUiThread(() -> {
            if (quantity == null) return;
            // Re-applies the quantity text so that values depending on the new day are recomputed.
            quantity.updateText();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = GameEngineController.getContext();
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            // The dialog closes when isNoFragment returns false for either INSTANT_BUILD or
            // CANCEL_BUILD.
            if (!baseActivity.isNoFragment(EventType.INSTANT_BUILD) ||
                    !baseActivity.isNoFragment(EventType.CANCEL_BUILD)) {
                dismiss();
            }
            // The dialog is handed to the activity's tutorial back-press handling whether or not
            // it was just dismissed.
            baseActivity.onBackPressedForTutorialDialog(getDialog());
        }
    }

    /**
     * Clears the cost list and rebuilds it for the current type; the construction cost from
     * ReligionController is passed along with the base cost.
     */
    public void setResourceAndPerDay() {
        adapter.removeAllResources();
        switch (IndustryType.getInd(type)) {
            case FOOD:
                adapter.addResource(
                        DomesticBuildFactory.costBuild(IndustryType.getFood(type)),
                        ReligionController.getInstance().getConstructionCost()
                );
                DomesticBuilding domesticBuilding = PlayerCountry.getInstance().getDomesticBuildingByType(IndustryType.getFood(type));
                // Output per day is taken from the country's own building of this type, so it
                // reflects current bonuses rather than a fixed figure.
                produce = DomesticResourcesController.getInstance().getBuildingProductionPerDay(domesticBuilding.getType());
                // Shows output for one building; the watcher later replaces it with the total for
                // the typed quantity.
                perDay.setText(NumberHelp.get(produce));
                typeBuildImage.setImageResource(IconFactory.getBuild(IndustryType.getFood(type)));
                // In the FOOD case the electricity text is not written here; the watcher sets it
                // from this per-building value.
                electricityConsumptionDefault = DomesticBuildFactory.costBuild(domesticBuilding.getType()).getEnergy();
                break;
            default:
                adapter.addResource(
                        FossilBuildFactory.costBuild(IndustryType.getFossil(type)),
                        ReligionController.getInstance().getConstructionCost()
                );
                FossilBuilding fossilBuilding = PlayerCountry.getInstance().getFossilBuildingByType(
                        IndustryType.getFossil(type)
                );
                // The fossil controller computes output from the country's building of this type,
                // called here with a null second argument.
                produce = FossilResourcesController.getInstance().getBuildingProductionPerDay(fossilBuilding, null);
                perDay.setText(NumberHelp.get(produce));
                typeBuildImage.setImageResource(IconFactory.getBuild(IndustryType.getFossil(type)));
                // Non-power-plant fossil buildings show their per-building consumption to two
                // decimals until the watcher replaces it with the total.
                if (!IndustryType.getFossil(type).equals(FossilBuildingType.POWER_PLANT)) {
                    electricityConsumptionDefault = FossilBuildFactory.costBuild(fossilBuilding.getType()).getEnergy();
                    tvElectricityConsumption.setText(String.valueOf(new BigDecimal(electricityConsumptionDefault).setScale(2, RoundingMode.HALF_UP)));
                } else {
                    // Zero keeps any later multiplication by quantity at zero for power plants,
                    // whose electricity row is hidden.
                    electricityConsumptionDefault = 0;
                }
                break;
        }
    }
}
