/*
 * Shows a dialog where the player picks army units to send against a bandit group and then
 * launches the attack. The view is built in onCreateView, which first checks army maintenance and
 * the bandit group, pauses the game calendar and wires an ArmyUnitAdapter to the cost, oil and
 * travel-time labels. The attack button reads the selection back from that adapter, checks it
 * against the units the country has, and calls sureToAttackCountry. That method pays through
 * GemsInstantController and creates and starts the invasion in its callback. onDestroy resumes the
 * calendar.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ArmyUnitAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BanditsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DesertionDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Bandits;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class AttackBanditsDialog extends BaseCloseableDialog {

    /**
     * Read from the "banditsId" argument and used both to look up the bandits and as the invasion
     * target.
     */
    private int banditsId;
    private OpenSansTextView attackCost;
    private OpenSansTextView attackCostOil;
    /**
     * Holds the current unit selection and its gold and oil cost, and writes them into the labels
     * passed to it.
     */
    private ArmyUnitAdapter adapter;
    /**
     * Passed unchanged from the "armyType" argument to the adapter.
     */
    private String armyType;
    /**
     * Looked up once in onCreateView; sureToAttackCountry uses it for travel time and to record
     * costs.
     */
    private Bandits bandits;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns null at once if the base view or the arguments are missing, with the dialog
        // dismissed.
        View view = super.onCreateView(inflater, DialogImageType.ATTACK,
                R.layout.dialog_attack_country, true);
        final Bundle data = getArguments();

        if (view == null || data == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        setTextButton(R.string.attack_dialog_btn_title_attack);

        // The stricter threshold must be tested first, since any value below -30 would also match
        // the <= 0 branch. For example, -31 raises a massive desertion, while -5 or 0 raises a
        // maintenance desertion, and 1 passes on.
        if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() < -30) {
            GameEngineController.onEvent(EventType.DESERTION_ARMY, new BundleUtil()
                    .type(DesertionDialogType.MASSIVE_DESERTION.name()).get());
            dismiss();
            return null;
        }
        if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() <= 0) {
            GameEngineController.onEvent(EventType.DESERTION_ARMY, new BundleUtil()
                    .type(DesertionDialogType.MAINTENANCE.name()).get());
            dismiss();
            return null;
        }
        // Paused only once the maintenance checks pass; onDestroy resumes the calendar on every
        // exit, including the early ones.
        CalendarController.getInstance().stopGame();

        armyType = data.getString("armyType");
        banditsId = data.getInt("banditsId");
        bandits = BanditsController.getInstance().getBanditsById(banditsId);

        // An unknown id ends the dialog before any view is filled.
        if (bandits == null) {
            dismiss();
            return null;
        }

        OpenSansTextView travelTime = view.findViewById(R.id.attackTime);
        attackCostOil = view.findViewById(R.id.attackCostOil);
        RecyclerView recyclerView = view.findViewById(R.id.sendArmyRecView);
        attackCost = view.findViewById(R.id.attackCost);
        // The adapter replaces this starting value as units are selected.
        attackCost.setText("0");

        ImageView iconParley = view.findViewById(R.id.iconParley);
        iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);

        ImageView iconCountry = view.findViewById(R.id.iconCountry);
        iconCountry.setImageBitmap(BanditsController.getInstance().getBanditsEmblemById(banditsId));

        OpenSansTextView headerTitle = view.findViewById(R.id.headerTitlePirate);
        // Any bandit type other than the two named here gets the plain pirates title.
        switch (bandits.getType()) {
            case ROBBERS:
                headerTitle.setText(R.string.bandits_title_attack_robbers);
                break;
            case PIRATE_FRATERNITY:
                headerTitle.setText(R.string.bandits_title_attack_pirates_fraternity);
                break;
            default:
                headerTitle.setText(R.string.bandits_title_attack_pirates);
                break;
        }

        adapter = new ArmyUnitAdapter(
                getContext(),
                null,
                attackCost,
                attackCostOil,
                travelTime,
                bandits,
                armyType,
                false
        );

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // With more than two unit rows, the list is stretched to fill the space between the info
        // block and the bottom divider instead of wrapping its content.
        if (adapter.getItemCount() > 2) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW,R.id.attackInfoContainer);
            lp.addRule(RelativeLayout.ABOVE,R.id.bottomDivider);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.bottomDivider);
            recyclerView.setLayoutParams(lp);
        }
        // These views belong to attacking a country, so they are hidden for bandits.
        view.findViewById(R.id.headerTitle).setVisibility(View.GONE);
        view.findViewById(R.id.countryInfoLayout).setVisibility(View.GONE);
        view.findViewById(R.id.countryTitle).setVisibility(View.GONE);
        configureAttackButton();
        setInputMethodManager(view, R.id.constraint);
        setInputMethodManager(view, R.id.sendArmyRecView);
        return view;
    }

    private void configureAttackButton() {
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                // A gold cost of zero or less means no units are selected, so an error is shown
                // and the dialog closes.
                if (adapter.getCostGold().compareTo(BigDecimal.ZERO) <= 0) {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.staff_orders_no_army_error).get());
                } else {
                    boolean enoughArmyToAttack = true;
                    // Every unit type is checked, so one type whose selection is larger than what
                    // the country has is enough to block the attack.
                    for (int i = 0; i < ArmyUnitType.values().length; i++) {
                        ArmyUnitType type = ArmyUnitType.values()[i];
                        // Units that are already in an invasion are left out, and a negative count
                        // is raised to zero. Example: if -3 are available and 1 is selected, the
                        // check fails.
                        BigDecimal availableArmy = PlayerCountry.getInstance().getArmyByTypeWithoutInv(type).max(BigDecimal.ZERO);
                        BigDecimal usedArmy = new BigDecimal(adapter.getArmy().get(type));
                        if (usedArmy.compareTo(availableArmy) > 0) {
                            enoughArmyToAttack = false;
                        }
                    }
                    if (!enoughArmyToAttack) {
                        GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.staff_orders_not_enough_army_error).get());
                        // The list is refreshed and the method returns early, so the dialog stays
                        // open and the player can change the selection.
                        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
                        return;
                    }
                    // If a BREACH_AGREEMENT dialog is already shown, no attack starts, but the
                    // dialog still closes.
                    if (getActivity().getSupportFragmentManager().findFragmentByTag("BREACH_AGREEMENT") == null) {
                        sureToAttackCountry();
                    }
                }
                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the pause set in onCreateView before the fragment is torn down.
        CalendarController.getInstance().resumeGame();
        super.onDestroy();
    }

    public void sureToAttackCountry() {
        // The gold cost is read before the callback is built, so the value recorded later is the
        // one that was paid for.
        final double armyCostGold = adapter.getCostGold().doubleValue();
        ResourceCostAdapter costGem = new ResourceCostAdapter(1);
        costGem.addResource(OtherResourceType.GOLD, adapter.getCostGold());
        costGem.addResource(FossilBuildingType.OIL_MINE, adapter.getCostOil());
        // Everything that follows runs inside the callback given to buyResourceOnGems, not
        // straight after this call.
        GemsInstantController.getInstance().buyResourceOnGems(costGem, () -> {
            InvasionController invasionController = GameEngineController.getInstance()
                    .getInvasionController();
            // The coefficient depends on which units are sent and scales the bandits' travel days.
            double travelCoefficient = GameEngineController.getInstance()
                    .getInvasionController()
                    .calculateInvasionTravelTimeCoefficient(adapter.getArmy());
            double travelDays = bandits.getSummaryTravelingDays(true, travelCoefficient);
            // The travel days are cut down to a whole number, so 4.8 days becomes 4.
            invasionController.startInvasion(invasionController.createInvasion(
                    adapter.getArmy(),
                    PlayerCountry.getInstance().getId(),
                    banditsId,
                    (int) travelDays,
                    false
            ));
            // Tells listeners of MilitaryActionsUpdated that a new invasion exists.
            UpdatesListener.update(MilitaryActionsUpdated.class);
            // Adds the captured gold cost to the running total kept on these bandits.
            bandits.addTotalCosts(armyCostGold);
        });
    }
}
