/*
 * Shows a dialog in which the player orders some quantity of one ministry building type, or a
 * forge, and sees its resource cost, electricity use, build days and instant gem price.
 * onCreateView reads the type from the "MinistryBuildType" argument and fills a
 * ResourceCostAdapter from the player's building of that type. It then picks the dialog size from
 * the adapter's row count and calls configureViewsWithType, which binds the views and installs the
 * listeners. Edits to the quantity field drive all the derived figures, and the two actions either
 * queue the order or complete it at once for gems. The game's day tick and resume checks refresh
 * or close the dialog.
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
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistryProductionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryBuildingFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryResourcesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MinistryProductionFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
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
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Implements OnDayChanged so a game day tick can refresh the quantity field while the dialog is
 * shown.
 */
public class MinistryBuildConstructionDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * Created in onCreateView before configureViewsWithType runs, which relies on it. It holds the
     * per-unit resource costs, scales them by the typed quantity, and supplies the gem prices and
     * the largest affordable quantity.
     */
    private ResourceCostAdapter adapter;
    private OpenSansTextView tvElectricityTitle;
    private OpenSansTextView tvElectricityConsumption;
    private OpenSansTextView tvRequiredAmount;
    /**
     * Only bound for the three housing types, so it stays null for every other type.
     */
    private OpenSansTextView requiredAmount;
    private LinearLayout buildInstantLayout;
    private NewsTextView instantGems;
    private OpenSansTextView days;
    private OpenSansButton buildButton;
    private ImageButton maxQuantity;
    private OpenSansEditText quantity;
    private ImageView typeDraftImage;
    private OpenSansTextView messageView;

    /**
     * Binds every view for the given building type and installs the listeners; adapter must
     * already be filled. The type may come from MinistriesType or ArmyBuildType, since it is
     * compared against both.
     */
    public void configureViewsWithType(Enum type, View view) {

        PlayerCountry playerCountry = PlayerCountry.getInstance();

        // For the three housing types, shows how many more buildings are needed: the count from
        // calculateCountCommunalBuildings minus the amount the player already has.
        if(type.equals(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE)
            || type.equals(MinistriesType.HouseCommunal.Build.HOUSE)
            || type.equals(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE)) {
            View layoutRequiredAmount = view.findViewById(R.id.layoutRequiredAmount);
            layoutRequiredAmount.setVisibility(View.VISIBLE);
            tvRequiredAmount = layoutRequiredAmount.findViewById(R.id.stringTitle);
            tvRequiredAmount.setText(R.string.necessary_amount);
            ImageView iconRequiredAmount = layoutRequiredAmount.findViewById(R.id.stringIcon);
            iconRequiredAmount.setVisibility(View.GONE);
            requiredAmount = layoutRequiredAmount.findViewById(R.id.stringCount);

            // the shown amount never drops below zero
            if(type.equals(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE)) {
                BigInteger count = MinistryProductionController.calculateCountCommunalBuildings(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE);
                int currentBuildingAmount = playerCountry.getMinistryBuildingByType(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE).getAmount();
                BigInteger availableBuild = new BigInteger(String.valueOf(currentBuildingAmount));
                // Worked example: a required count of 12 with 5 built shows 7, while 12 with 15
                // built gives -3, which is raised to 0.
                BigInteger necessaryAmount = count.subtract(availableBuild).max(BigInteger.ZERO);
                NumberHelp.set(requiredAmount, necessaryAmount);
            }
            if(type.equals(MinistriesType.HouseCommunal.Build.HOUSE)) {
                BigInteger count = MinistryProductionController.calculateCountCommunalBuildings(MinistriesType.HouseCommunal.Build.HOUSE);
                int currentBuildingAmount = playerCountry.getMinistryBuildingByType(MinistriesType.HouseCommunal.Build.HOUSE).getAmount();
                BigInteger availableBuild = new BigInteger(String.valueOf(currentBuildingAmount));
                BigInteger necessaryAmount = count.subtract(availableBuild).max(BigInteger.ZERO);
                NumberHelp.set(requiredAmount, necessaryAmount);
            }
            if(type.equals(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE)) {
                BigInteger count = MinistryProductionController.calculateCountCommunalBuildings(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE);
                int currentBuildingAmount = playerCountry.getMinistryBuildingByType(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE).getAmount();
                BigInteger availableBuild = new BigInteger(String.valueOf(currentBuildingAmount));
                BigInteger necessaryAmount = count.subtract(availableBuild).max(BigInteger.ZERO);
                NumberHelp.set(requiredAmount, necessaryAmount);
            }
        }

        View layoutEnergy = view.findViewById(R.id.layoutEnergy);
        tvElectricityTitle = layoutEnergy.findViewById(R.id.stringTitle);
        tvElectricityTitle.setText(R.string.title_electric_power_consumption);
        ImageView iconElectricity = layoutEnergy.findViewById(R.id.stringIcon);
        iconElectricity.setImageResource(R.drawable.ic_resources_electricity);
        tvElectricityConsumption = layoutEnergy.findViewById(R.id.stringCount);

        messageView = view.findViewById(R.id.infoMessage);

        // The building's effect is a fraction turned into a percentage for the info text, e.g.
        // 0.25 becomes 25.0.
        double effect = MinistryBuildingFactory.getBuilding(type).getEffect() * 100;

        String formattedText;
        // Whole percentages are printed without a decimal part, so 25.0 shows as "25" while 12.5
        // stays "12.5".
        if (effect % 1 == 0) {
            int effectNumber = (int) effect;
            formattedText = Integer.toString(effectNumber);
        } else {
            formattedText = Double.toString(effect);
        }

        // getBuildInfo yields a format string resource whose placeholder is filled with the
        // formatted percentage.
        String text = getString(MinistryResourcesFactory.getBuildInfo(type), formattedText);
        messageView.setText(text);

        typeDraftImage = view.findViewById(R.id.typeDraftImage);
        // The boolean selects a drawable (true) or a name string (false), as the setImageResource
        // and setText calls that use them show.
        typeDraftImage.setImageResource(MinistryResourcesFactory.getProductionMinistry(type, true));

        OpenSansTextView typeName = view.findViewById(R.id.typeName);
        typeName.setText(MinistryResourcesFactory.getProductionMinistry(type, false));

        maxQuantity = view.findViewById(R.id.maxQuantity);
        quantity = view.findViewById(R.id.quantity);
        // Clears any text transformation so the typed number appears exactly as entered.
        quantity.setTransformationMethod(null);
        View layoutTime = view.findViewById(R.id.layoutTime);
        days = layoutTime.findViewById(R.id.stringCount);

        // This per-unit value is final so the quantity watcher can multiply it by each new
        // quantity. The initial display is rounded to three places, e.g. 1.5 shows as "1.500".
        final double electricityConsumptionDefault = MinistryBuildingFactory.getBuilding(type).getElectricityConsumption();
        BigDecimal electricityConsumption;
        electricityConsumption = new BigDecimal(electricityConsumptionDefault);
        electricityConsumption = electricityConsumption.setScale(3, RoundingMode.HALF_UP);

        tvElectricityConsumption.setText(String.valueOf(electricityConsumption));
        layoutEnergy.setVisibility(View.VISIBLE);

        // Derelict housing hides the electricity row entirely.
        if (type == MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE) {
            layoutEnergy.setVisibility(View.GONE);
        }

        buildInstantLayout = view.findViewById(R.id.buildInstantLayout);
        buildButton = view.findViewById(R.id.buildButton);
        buildButton.setText(R.string.build);
        instantGems = view.findViewById(R.id.instantGems);
        BigInteger count = BigInteger.ZERO;
        if(type instanceof MinistriesType.HouseCommunal.Build) {
            int currentBuildingAmount = playerCountry.getMinistryBuildingByType(type).getAmount();
            BigInteger availableBuild = new BigInteger(Integer.toString(currentBuildingAmount));
            count = MinistryProductionController.calculateCountCommunalBuildings(type);
            BigInteger necessaryAmount = count.subtract(availableBuild);
        }
        RecyclerView recyclerView = view.findViewById(R.id.resourceRecView);
        // The adapter is attached to this dialog's recycler view and redrawn with the rows added
        // in onCreateView.
        adapter.setRecyclerView(recyclerView);
        adapter.notifyDataSetChanged();

        // A forge with no forges left to build locks the quantity at 0, disables building and
        // shows the maximum label. None of the listeners below are installed in that case.
        if(type.equals(ArmyBuildType.FORGE)
                && PlayerCountry.getInstance().getMaxAvailableForgesAmount() == 0) {
            quantity.setText("0");
            quantity.setEnabled(false);
            buildButton.setEnabled(false);
            buildButton.setText(R.string.army_construction_btn_title_maximum);
        } else {
            // Instant build acts only on a positive quantity. It prices the gem cost from the days
            // that quantity would take, and only inside the gem controller's callback builds the
            // buildings directly, refreshes the production fragment and closes. The quantity is
            // truncated with intValue.
            buildInstantLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    final BigDecimal textDecimal = quantity.getTextDecimal();
                    if (textDecimal.compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal productionDay = MinistryProductionController.getInstance().calculateDays(type, textDecimal.toBigInteger());
                        GemsInstantController.getInstance().instantOnGems(adapter.getCostGems(productionDay), () -> {
                            MinistryProductionController.getInstance().buildBuilding(type, textDecimal.intValue());
                            UpdatesListener.updateFrag(MinistryProductionFragment.class);
                            dismiss();
                        });
                    }

                }
            });

            // The normal build notifies InteractiveController first. It passes the adapter to
            // buyResourceOnGems, and only in that callback adds the order to the production queue,
            // logs it, reports uiLoaded(null) and closes. A zero or empty quantity does nothing.
            buildButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    InteractiveController.getInstance().approveAction();
                    final BigDecimal textDecimal = quantity.getTextDecimal();
                    if (textDecimal.compareTo(BigDecimal.ZERO) > 0) {
                        GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                            MinistryProductionController.getInstance().addBuildingToQueue(type, textDecimal.toBigInteger());
                            UpdatesListener.updateFrag(MinistryProductionFragment.class);
                            KievanLog.user("MinistryBuilding -> ordered " + textDecimal + " of " + type);
                            InteractiveController.getInstance().uiLoaded(null);
                            dismiss();
                        });
                    }

                }
            });

            // Every change to the quantity recomputes the cost rows, electricity, build days and
            // instant gem price.
            quantity.addTextChangedListener(new TextChangedListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    BigDecimal currentMax;
                    BigDecimal textDecimal = quantity.getTextDecimal();

                    // For forges the quantity is clamped to the available maximum. The setText
                    // here fires this watcher again, and that second pass is already within range.
                    // Example: maximum 3, typed 7, the text becomes "3" and the second pass
                    // computes figures for 3.
                    if (type.equals(ArmyBuildType.FORGE)) {
                        currentMax = new BigDecimal(String.valueOf(PlayerCountry.getInstance().getMaxAvailableForgesAmount()));

                        if (textDecimal.compareTo(currentMax) > 0) {
                            textDecimal = currentMax;
                            quantity.setText(String.valueOf(currentMax));
                        }
                    }

                    adapter.setCount(textDecimal);
                    adapter.notifyDataSetChanged();

                    BigDecimal electricityConsumptionBD;
                    // Only the integer part of the quantity counts, e.g. 1.5 per unit times "4"
                    // gives 6.
                    electricityConsumptionBD = new BigDecimal(electricityConsumptionDefault * textDecimal.intValue());
                    tvElectricityConsumption.setText(NumberHelp.getRound(electricityConsumptionBD));
                    // There is only enough power when production strictly exceeds current
                    // consumption plus the new demand. Production 100 against 94 plus 6 is equal,
                    // so both labels turn red.
                    boolean enough = FossilResourcesController.getInstance().getElectricityProduction().compareTo(
                            FossilResourcesController.getInstance().getElectricityConsumption().add(electricityConsumptionBD)) > 0;
                    if (!enough) {
                        tvElectricityTitle.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorRed));
                        tvElectricityConsumption.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorRed));
                    } else {
                        tvElectricityTitle.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
                        tvElectricityConsumption.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
                    }

                    // Days are computed for the truncated quantity and shown as a whole number.
                    // The instant gem text is priced from the same days value, so it follows the
                    // quantity.
                    BigDecimal productionDay = MinistryProductionController.getInstance().calculateDays(type, textDecimal.toBigInteger());
                    if (!days.getText().equals(String.valueOf(productionDay))) {
                        days.setText(String.valueOf(productionDay.intValue()));
                    }
                    instantGems.setText(adapter.getTextCostGems(productionDay));

                }
            });

            // Sets the quantity to the adapter's largest affordable amount, truncated and, for
            // forges, capped at the available maximum. Setting the text fires the watcher, and the
            // cursor is then moved to the end.
            maxQuantity.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    BigInteger count = adapter.maxAmountCount().toBigInteger();

                    if (type.equals(ArmyBuildType.FORGE)) {
                        BigInteger currentMax = new BigInteger(String.valueOf(PlayerCountry.getInstance().getMaxAvailableForgesAmount()));

                        if (count.compareTo(currentMax) > 0) {
                            count = currentMax;
                        }
                    }

                    quantity.setText(String.valueOf(count));
                    quantity.setSelection(String.valueOf(count).length());
                }
            });

            // Runs after the watcher is registered, so any text it sets passes through
            // afterTextChanged and fills the derived figures.
            quantity.setDefaultTextOne();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments there is no building type to show, so the dialog closes itself and
        // returns no view.
        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return null;
        }
        // The dialog can be cancelled only at interactive step 0. The flag is used for the back
        // button, outside touches and the base dialog.
        boolean isCancelable = InteractiveController.getInstance().getStep() == 0;
        adapter = new ResourceCostAdapter(getContext());
        final Enum type = (Enum) args.getSerializable("MinistryBuildType");

        // The adapter is filled before the layout is chosen: more than 4 cost rows use the
        // LARGE_77 size, otherwise LARGE_62.
        PlayerCountry.getInstance().getMinistryBuildingByType(type).addToAdapter(adapter);
        View view;
        if (adapter.getItemCount() > 4) {
            view = super.onCreateView(inflater, DialogImageType.LARGE_77, R.layout.dialog_army_build, isCancelable);
        } else {
            view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_army_build, isCancelable);
        }
        // The base dialog can return null, and then this dialog closes too.
        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(isCancelable);
        getDialog().setCanceledOnTouchOutside(isCancelable);
        // The close control is shown even when back and outside touches cannot cancel.
        closeDialog.setVisibility(View.VISIBLE);
        configureViewsWithType(type, view);
        // Reported only after configureViewsWithType, so the controller receives a fully bound
        // view tree.
        InteractiveController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onDayChanged(Date date) {
        // Skipped when the dialog is detached. The null check inside the posted task covers a
        // dialog whose views were never bound because onCreateView returned early.
        if ((getActivity() != null) && isAdded()) {
            GameEngineController.runOnUiThread(() -> {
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
        Context context = GameEngineController.getContext();
        // Closes the dialog on resume when the activity's isNoFragment check fails for either the
        // instant-build or the cancel-build event.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (!activity.isNoFragment(EventType.INSTANT_BUILD)
                || !activity.isNoFragment(EventType.CANCEL_BUILD)) {
                dismiss();
            }
        }
    }
}
