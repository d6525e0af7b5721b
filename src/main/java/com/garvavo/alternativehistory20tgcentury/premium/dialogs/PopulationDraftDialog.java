/*
 * Shows a hiring dialog for a population segment: the player enters a quantity, sees the gold cost
 * update as they type, and confirms the purchase. onCreateView reads the segment type and starting
 * quantity from the arguments and passes them to configureViewsWithType. That method wires the
 * cost adapter, the quantity field, the max button and the confirm button. The quantity field and
 * the adapter share state: each text change pushes the new count into the adapter, and the confirm
 * handler reads the count and gold price back from it. The callback given to GemsInstantController
 * credits the units, fires PopulationUpdated, advances a mission and closes the dialog, while
 * onDayChanged refreshes the quantity field on the UI thread as game days pass.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.PopulationFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;

public class PopulationDraftDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * Kept as a field so onDayChanged can refresh it. It stays null until configureViewsWithType
     * runs, which is why onDayChanged checks it.
     */
    private OpenSansEditText quantity;
    private RecyclerView resourceRecView;
    /**
     * Holds the gold cost row and the current count. The quantity field writes the count, and the
     * confirm and max buttons read values back from it.
     */
    private ResourceCostAdapter adapter;
    private ImageView typeBuildImage;

    /**
     * Must run after the base onCreateView has created yesButton, because it assigns that button's
     * listener. quantityValue is set last, after the text watcher is attached, so the adapter also
     * receives the initial count.
     */
    private void configureViewsWithType(final PopulationSegmentType type, View root, BigDecimal quantityValue) {
        resourceRecView = root.findViewById(R.id.resourceRecView);
        ((ViewGroup.MarginLayoutParams) resourceRecView.getLayoutParams()).topMargin = -(DisplayMetricsHelper.screenHeight / 35);
        adapter = new ResourceCostAdapter(getContext());

        typeBuildImage = root.findViewById(R.id.typeDraftImage);
        typeBuildImage.setImageResource(IconFactory.getStatisticPopulation(type));

        OpenSansTextView typeName = root.findViewById(R.id.typeName);
        typeName.setText(StringsFactory.getPopulationTitle(type));

        ImageButton maxAmount = root.findViewById(R.id.maxQuantity);
        quantity = root.findViewById(R.id.quantity);
        // Removes any text transformation so the digits show exactly as entered.
        quantity.setTransformationMethod(null);

        // The only cost row is gold, priced by PopulationFactory for this segment type.
        adapter.addResource(OtherResourceType.GOLD, new PopulationFactory().getGoldCost(type).doubleValue());
        adapter.setRecyclerView(resourceRecView);

        adapter.notifyDataSetChanged();
        final PlayerCountry playerCountry = PlayerCountry.getInstance();
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                final BigDecimal counter = adapter.getCount();
                // A zero or negative count skips payment and only closes the dialog.
                if (counter.compareTo(BigDecimal.ZERO) > 0) {
                    // The gems purchase receives a separate adapter that holds just the gold price
                    // taken from the displayed one.
                    ResourceCostAdapter instantResources = new ResourceCostAdapter(1);
                    instantResources.addResource(OtherResourceType.GOLD, adapter.getGoldPrice());
                    GemsInstantController.getInstance().buyResourceOnGems(instantResources, () -> {
                        KievanLog.user("PopulationDraftDialog -> ordered " + counter + " of " + type);
                        // counter is read when the button is pressed, so edits made while the
                        // purchase is pending do not change what is credited.
                        playerCountry.addResourcesByType(type, counter);
                        UpdatesListener.update(PopulationUpdated.class);
                        // Any segment other than SPIES counts toward the saboteur mission, and the
                        // count is truncated to a long for both missions.
                        if (type.equals(PopulationSegmentType.SPIES)) {
                            MissionsController.getInstance().updateMission(MissionType.HIRE_SPIES, MissionType.HIRE_SPIES.toString(), counter.longValue());
                        } else {
                            MissionsController.getInstance().updateMission(MissionType.HIRE_SABOTEURS, MissionType.HIRE_SABOTEURS.toString(), counter.longValue());
                        }
                        dismiss();
                    });
                } else {
                    dismiss();
                }
            }
        });

        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the programmatic setText calls below, so the
                // adapter's count always follows the field.
                adapter.setCount(quantity.getTextDecimal());
                adapter.notifyDataSetChanged();
            }
        });

        maxAmount.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Replaces the field with the adapter's maximum count, which then reaches the
                // adapter again through the text watcher.
                quantity.setText(adapter.maxAmountCount());
                // Moves the cursor to the end of the new text so further typing appends to it.
                quantity.setSelection(quantity.length());
            }
        });

        this.quantity.setText(quantityValue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View root;
        // The base class inflates the population layout inside a large dialog frame. A null root
        // or missing arguments closes the dialog and returns no view.
        root = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_population_draft, true);
        if (root == null || args == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        setTextButton(R.string.hire);

        String type = BundleUtil.getType(args);
        // The type string is mapped through IndustryType.getPopulation rather than parsed as a
        // population enum directly.
        PopulationSegmentType populationSegmentType = IndustryType.getPopulation(type);
        // When the argument is absent the default is 1, so the field starts at one unit.
        int messageInt = args.getInt("messageInt", 1);
        BigDecimal quantity = new BigDecimal(messageInt);

        configureViewsWithType(populationSegmentType, root, quantity);

        setInputMethodManager(root, R.id.constraint);

        return root;
    }

    @Override
    public void onDayChanged(Date currentDate) {
        // Skips dialogs that are no longer attached. The posted block re-checks quantity because
        // the views may not have been configured yet.
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(() -> {
                if (quantity == null) {
                    return;
                }
                quantity.updateText();
            });
        }
    }
}
