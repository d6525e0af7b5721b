/*
 * Shows one colonization's details: the target colony's area and population, its cost with the
 * mercenaries attached, the current stage, the days left and a gem price to finish at once. If the
 * arguments carry a message, only that message is shown. onCreateView reads the id from the
 * arguments, loads the Colonization and its target Colony from ColoniesController, and fills the
 * views, with setupStageViews writing the stage part. onDayChanged then re-reads the colonization
 * on the UI thread each game day, refreshing the stage views while it exists and switching to a
 * success or failure text once it is gone. The accelerate button posts an INSTANT_BUILD event for
 * this colonization and closes the dialog.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colonization;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;

public class BaseColonizationDetailInfoDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * Used only to turn a day count into the gem price text.
     */
    private ResourceCostAdapter adapter;
    private LinearLayout buildInstantLayout;
    private LinearLayout tableColonization;
    private OpenSansTextView resultColonization;

    private OpenSansTextView titleTextView;
    private OpenSansTextView areaTextView;
    private OpenSansTextView populationTextView;
    private OpenSansTextView costTextView;
    private OpenSansTextView stageTextView;
    private OpenSansTextView daysLeftTextView;
    private OpenSansTextView mercenariesQuantityTextView;

    private NewsTextView instantGems;

    /**
     * Read from the arguments and used as the lookup key on every day change.
     */
    private int colonizationId;
    /**
     * Target colony captured when the dialog opens; still held after the colonization record
     * disappears so the outcome can be checked. Stays null in message mode.
     */
    private Colony colony;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_colonization, R.layout.dialog_base_detail_info_colonization, true);

        // Without a view or arguments there is nothing to show, so the dialog closes at once.
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        colonizationId = BundleUtil.getCountyId(bundle);

        buildInstantLayout = view.findViewById(R.id.buildInstantLayout);
        tableColonization = view.findViewById(R.id.tableColonization);

        resultColonization = view.findViewById(R.id.resultColonization);

        // Message mode hides the accelerate button and the table and never loads a colonization,
        // so colony stays null.
        if (bundle.containsKey("message") && bundle.getString("message") != null) {
            buildInstantLayout.setVisibility(View.GONE);
            tableColonization.setVisibility(View.GONE);
            resultColonization.setVisibility(View.VISIBLE);

            BundleUtil.setMessage(resultColonization, bundle);
        } else {
            ColoniesController coloniesController = GameEngineController.getInstance().getColoniesController();
            Colonization colonization = coloniesController.getColonizationById(colonizationId);
            // The colonization ended or was removed before the dialog opened; the dialog closes
            // but still returns its view.
            if (colonization == null) {
                dismiss();
                return view;
            }

            colony = coloniesController.getColonyById(colonization.getTargetColonyId());

            titleTextView = view.findViewById(R.id.colonizationDetailDialogTitle);
            areaTextView = view.findViewById(R.id.colonizationDetailArea);
            populationTextView = view.findViewById(R.id.colonizationDetailPopulation);
            costTextView = view.findViewById(R.id.colonizationDetailCost);
            mercenariesQuantityTextView = view.findViewById(R.id.colonizationDetailMercenariesQuantity);
            stageTextView = view.findViewById(R.id.colonizationDetailStage);
            daysLeftTextView = view.findViewById(R.id.colonizationDetailDaysLeft);
            LinearLayout layoutMercenaries = view.findViewById(R.id.colonizationDetailLinearLayoutMercenaries);

            adapter = new ResourceCostAdapter(getContext(), 1);
            instantGems = view.findViewById(R.id.instantGems);

            titleTextView.setText(titleTextView.getText().toString().toUpperCase());

            // The mercenaries count is passed as a BigDecimal, so the cost shown includes the
            // mercenaries attached to this colonization.
            BigDecimal cost = coloniesController.calculateColonizationCost(
                    colony,
                    new BigDecimal(colonization.getMercenariesQuantity())
            );

            NumberHelp.set(areaTextView, colony.getArea());
            NumberHelp.set(populationTextView, colony.getPopulation());
            NumberHelp.set(costTextView, cost);

            setupStageViews(colonization);

            NumberHelp.set(mercenariesQuantityTextView, colonization.getMercenariesQuantity());
            // INVISIBLE keeps the row's space, so the rows below do not shift when there are no
            // mercenaries.
            if (colonization.getMercenariesQuantity() == 0) {
                layoutMercenaries.setVisibility(View.INVISIBLE);
            } else {
                layoutMercenaries.setVisibility(View.VISIBLE);
            }

            buildInstantLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The event carries the COLONIZATION_ACCELERATE type, this colonization's id
                    // and a false flag.
                    Bundle bundle = new BundleUtil()
                            .type(MilitaryActionType.COLONIZATION_ACCELERATE.toString())
                            .id(colonizationId)
                            .bool(false)
                            .get();

                    GameEngineController.onEvent(
                            EventType.INSTANT_BUILD,
                            bundle
                    );
                    dismiss();
                }
            });
        }
        return view;
    }

    @Override
    public void onDayChanged(Date date) {
        // The day callback may arrive off the main thread, so all view changes run inside
        // runOnUiThread.
        GameEngineController.runOnUiThread(() -> {
            ColoniesController controller = ColoniesController.getInstance();

            Colonization colonization = controller.getColonizationById(colonizationId);
            // With neither a live colonization nor a remembered colony there is nothing to update.
            if (colony == null && colonization == null) {
                return;
            }

            if (colonization != null) {
                setupStageViews(colonization);
            } else {
                // The colonization is no longer listed, so it has ended and the table is replaced
                // by the outcome text.
                buildInstantLayout.setVisibility(View.GONE);
                tableColonization.setVisibility(View.GONE);
                resultColonization.setVisibility(View.VISIBLE);

                String resultText = "";
                if (colony != null) {
                    // The colony is fetched again by id so that its current isColonized state
                    // decides between success and failure.
                    Colony currentColony = controller.getColonyById(colony.getId());
                    if (currentColony.isColonized()) {
                        resultText = GameEngineController.getContext().getResources().getString(R.string.colonization_success);
                    } else {
                        resultText = GameEngineController.getContext().getResources().getString(R.string.colonization_fail);
                    }
                } else {
                    // Without a remembered colony the success text is shown.
                    resultText = GameEngineController.getContext().getResources().getString(R.string.colonization_success);
                }
                resultColonization.setText(resultText);
            }
        });
    }

    private void setupStageViews(Colonization colonization) {
        String newText = getStageText(colonization);
        // setText is skipped when the label already holds the same text.
        if (!stageTextView.getText().toString().equals(newText)) {
            stageTextView.setText(newText);
        }

        // Days left in the current stage only; the gem price below uses the total.
        daysLeftTextView.setText(String.valueOf(colonization.getDaysLeft()));

        // The colonization is fetched again by id for its total days left; for example, 12 total
        // days gives the adapter's gem price for 12.
        int daysLeft = ColoniesController.getInstance()
                .getColonizationById(colonization.getColonizationId())
                .getTotalDaysLeft();

        instantGems.setText(adapter.getTextCostGems(BigDecimal.valueOf(daysLeft)));
    }

    private String getStageText(Colonization colonization) {
        int id;

        // ON_WAY and EXPLORATION have their own labels, and every other stage uses the preparation
        // label.
        switch (colonization.getStage()) {
            case ON_WAY:
                id = R.string.colonization_travel_time;
                break;
            case EXPLORATION:
                id = R.string.colonization_exploration_time;
                break;
            default:
                id = R.string.colonization_preparation_time;
                break;
        }

       // Label text followed by a colon.
       return GameEngineController.getString(id).concat(":");
    }
}
