/*
 * Lets the player start researching one industry type for an experience price, showing that price
 * and the duration. onCreateView reads the type and its current level, computes the price with
 * updateGoldCost, picks the gain text and wires the improve button. updateViews colours the price
 * red when the player can't afford it. InteractiveController's step changes the behaviour: at step
 * 0 the dialog is cancelable and the price is charged, while at any other step it can't be
 * cancelled, the price becomes zero on click and the text never turns red. bigResearchUpdated
 * recomputes the price when ECONOMY_THREE_AVAILABLE_RESEARCHES changes, and onDayChanged recolours
 * each day.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MissionResearchFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class ResearchDialog extends BaseCloseableDialog implements OnDayChanged, BigResearchUpdated {

    private BigDecimal cost;
    private IndustryType type;
    private int currentLevel;
    private OpenSansTextView price;

    /**
     * Base price per level is 20 for FOOD and FOSSIL and 10 for every other type.
     */
    private BigDecimal getCostForType(IndustryType type) {
        BigDecimal cost;
        switch (type) {
            case FOOD:
            case FOSSIL:
                cost = new BigDecimal(20);
                break;
            default:
                cost = BigDecimal.TEN;
        }

        return cost;
    }

    private void updateGoldCost() {
        // Price is (level + 1) times the base; for example, FOOD at level 2 gives 3 × 20 = 60. The
        // price is checked and charged as EXPERIENCE.
        cost = BigDecimal.valueOf(currentLevel + 1)
                .multiply(getCostForType(type))
                .setScale(0, RoundingMode.HALF_EVEN);

        if (BigResearchController.getInstance()
                .isFinish(BigResearchType.ECONOMY_THREE_AVAILABLE_RESEARCHES)) {
            // Finishing that big research cuts the price by a quarter, so 60 becomes 45.
            cost = cost.multiply(new BigDecimal(0.75));
        }

        // Rounds again because the 0.75 factor adds decimals. With HALF_EVEN, 7.5 becomes 8 and
        // 22.5 becomes 22.
        cost = cost.setScale(0, RoundingMode.HALF_EVEN);

        price.setText(NumberHelp.get(cost));
    }

    private void updateViews() {
        // Red only when experience is short and the step is 0; at other steps the click zeroes the
        // cost, so the price is never marked unaffordable.
        if (!PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.EXPERIENCE, cost)
                && InteractiveController.getInstance().getStep() == 0) {
            price.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed));
        } else {
            price.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey));
        }
    }

    @Override
    public void bigResearchUpdated(BigResearchType type) {
        // Only this research changes the price; every other type is ignored.
        if (type != BigResearchType.ECONOMY_THREE_AVAILABLE_RESEARCHES) {
            return;
        }

        GameEngineController.runOnUiThread(() -> {
            updateGoldCost();
            updateViews();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A non-zero step makes the dialog non-cancelable, so back presses and outside touches are
        // ignored and the button is the only way out.
        final boolean cancelable;
        if (InteractiveController.getInstance().getStep() == 0) {
            cancelable = true;
        } else {
            cancelable = false;
        }

        Bundle args = getArguments();
        View dialog = super.onCreateView(inflater, DialogImageType.LARGE_50,
                R.layout.dialog_research, cancelable);
        if (dialog != null && args != null) {
            setCancelable(cancelable);
            getDialog().setCanceledOnTouchOutside(cancelable);
            setTextButton(R.string.research_btn_title_improve);

            type = IndustryType.fromString(BundleUtil.getType(args));
            ResearchController controller = GameEngineController.getInstance().getResearchController();
            // The level drives the price, the parity choice of gain text and the duration.
            currentLevel = controller.getLevelForType(type);

            price = dialog.findViewById(R.id.price);
            updateGoldCost();

            OpenSansTextView gainText = dialog.findViewById(R.id.gainText);
            switch (type) {
                case MILITARY:
                    gainText.setText(R.string.research_info_message_military);
                    break;
                case FOOD:
                    // An even level shows the _odd string and an odd level the _even one; for
                    // example, level 0 shows food_odd.
                    if (currentLevel % 2 == 0) {
                        gainText.setText(R.string.research_info_message_food_odd);
                    } else {
                        gainText.setText(R.string.research_info_message_food_even);
                    }
                    break;
                case FOSSIL:
                    if (currentLevel % 2 == 0) {
                        gainText.setText(R.string.research_info_message_fossil_odd);
                    } else {
                        gainText.setText(R.string.research_info_message_fossil_even);
                    }
                    break;
                default:
                    break;
            }

            OpenSansTextView timeNeeded = dialog.findViewById(R.id.timeNeeded);
            // Duration is 5 × (level + 1) days, so level 2 shows 15.
            timeNeeded.setText(
                    GameEngineController.getString(R.string.production_info_title_days,
                            5 * (currentLevel + 1)));

            yesButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Zeroing the cost lets the adapter check below pass without any experience.
                    if (InteractiveController.getInstance().getStep() != 0) {
                        cost = BigDecimal.ZERO;
                    }
                    // The adapter holds one EXPERIENCE entry and both tests and deducts it.
                    ResourceCostAdapter adapter = new ResourceCostAdapter(1);
                    adapter.addResource(OtherResourceType.EXPERIENCE, cost);
                    if (adapter.isHaveAllResource()) {
                        adapter.decAllResource();
                        // Payment comes first, then the interactive action is approved and the
                        // research started, the missions UI and fragment are refreshed, and
                        // uiLoaded(null) is called last.
                        InteractiveController.getInstance().approveAction();
                        ResearchController.getInstance().startResearch(type);
                        MissionsController.getInstance().updateInterface();
                        UpdatesListener.updateFrag(MissionResearchFragment.class);
                        InteractiveController.getInstance().uiLoaded(null);
                    } else {
                        // When experience is short, a BASE_INFO event shows the
                        // not-enough-experience message and tip; the dialog closes in either
                        // branch.
                        GameEngineController.onEvent(
                                EventType.BASE_INFO,
                                new BundleUtil().res(R.drawable.bg_military).mes(
                                        GameEngineController.getString(
                                                R.string.missions_title_not_enough_experience
                                        ) + ". " + GameEngineController.getString(
                                                R.string.missions_tip_perform_tasks
                                        ) + "."
                                ).get()
                        );
                    }
                    dismiss();
                }
            });

            updateViews();

            // Receives the root view only after the text, button and colours are set up.
            InteractiveController.getInstance().uiLoaded((ViewGroup) dialog);
        } else {
            dismiss();
            return null;
        }
        return dialog;
    }

    @Override
    public void onDayChanged(Date date) {
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(this::updateViews);
        }
    }

}
