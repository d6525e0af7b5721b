/*
 * Shows one of three army-upkeep dialogs, chosen by the type string in the arguments: a desertion
 * report, a maintenance reminder or a mass-desertion notice. For the desertion case, onCreateView
 * takes a share of each unit type's troops through PlayerCountry. It then lists the losses, posts
 * a message, lowers the rating and stores the loss map in the arguments, so a rebuilt view shows
 * the same numbers without taking troops again. The mass-desertion case pauses the calendar while
 * its view exists, and onDestroyView resumes it. Every case shows the upkeep gold cost with a pay
 * button and a dismiss button.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.DesertionAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DesertionDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesertionDialog extends BaseDialog {

    /**
     * Argument key under which onCreateView stores the per-type deserter map; finding a map there
     * marks the desertion as already applied.
     */
    private static final String DESERTIERS_KEY = "desertiers";
    private DesertionAdapter adapter;
    /**
     * Set from the arguments in onCreateView and read again in onDestroyView to decide whether the
     * calendar must be resumed.
     */
    private DesertionDialogType type;
    private OpenSansTextView titleText;
    private OpenSansTextView description;
    private RecyclerView desertionRecView;
    private OpenSansTextView desertionCost;
    /**
     * Starts true and is only ever cleared, by sendDesertionMessage, so once a pending desertion
     * message has been found this dialog instance posts none.
     */
    boolean sendMessage = true;


    /**
     * Computes per-type losses the same way as the desertion branch of onCreateView, but with no
     * exempt unit types and nothing stored in the arguments. Types are visited in enum order, and
     * the units of each type from the list end backwards. The map holds one value per type, so
     * when several units share a type, the value from the unit nearest the list start is the one
     * that remains.
     */
    public HashMap<ArmyUnitType, BigInteger> getDesertiers() {
        List<ArmyUnit> armyUnits = PlayerCountry.getInstance().getArmyUnits();
        HashMap<ArmyUnitType, BigInteger> desertiers = new HashMap<>();
        // The setting is a percentage scaled by 0.01, so 5 becomes 0.05.
        BigDecimal desertPercent = ArmyUnitFactory.getDesertionProcent().multiply(BigDecimal.valueOf(0.01));
        for (int armyTypeIndex = 0; armyTypeIndex <= ArmyUnitType.values().length - 1; armyTypeIndex++) {
            for (int armyListIndex = armyUnits.size() - 1; armyListIndex >= 0; armyListIndex--) {
                ArmyUnit armyUnit = armyUnits.get(armyListIndex);
                if (armyUnit.getType() != ArmyUnitType.values()[armyTypeIndex]) {
                    continue;
                }
                // Rounds up to whole soldiers: 101 soldiers at 0.05 gives 5.05, which becomes 6.
                BigDecimal deserters = new BigDecimal(armyUnit.getAmount()).multiply(desertPercent).setScale(0, RoundingMode.UP);
                BigDecimal realDesertion = PlayerCountry.getInstance().getDecArmyByTypeWithoutInv(armyUnit.getType(), deserters);
                // Types where nothing was actually taken get no entry, so an empty map means no
                // desertion.
                if (realDesertion.compareTo(BigDecimal.ZERO) > 0) {
                    desertiers.put(armyUnit.getType(), realDesertion.toBigInteger());
                }
            }
        }
        return desertiers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments neither the type nor a stored map is known, so the dialog closes and
        // no view is made.
        Bundle bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return null;
        }
        // valueOf throws IllegalArgumentException when the stored string names no
        // DesertionDialogType constant.
        type = DesertionDialogType.valueOf(BundleUtil.getType(bundle));
        View view;
        // Only the desertion report uses the LARGE_62 header image; the other two types share
        // LARGE_50 over the same layout.
        if (type == DesertionDialogType.DESERTION) {
            view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_desertion, true);
        } else {
            view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_desertion, true);
        }

        if (view == null) {
            dismiss();
            return null;
        }

        // The negative button gets the dismiss title and the positive one the pay title; their
        // listeners are set near the end of this method.
        setTextButton(R.string.war_end_dialog_btn_title_dismiss, R.string.desertion_pay);

        titleText = view.findViewById(R.id.titleText);
        description = view.findViewById(R.id.description);
        desertionRecView = view.findViewById(R.id.desertionRecView);
        desertionCost = view.findViewById(R.id.desertionCost);

        if (type == DesertionDialogType.DESERTION) {
            titleText.setText(R.string.desertion);
            description.setVisibility(View.GONE);
            desertionRecView.setVisibility(View.VISIBLE);
            Context context = GameEngineController.getContext();
            // A one-column grid gives each deserting unit type its own row.
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1);
            mLayoutManager.setAutoMeasureEnabled(false);
            desertionRecView.setLayoutManager(mLayoutManager);

            @SuppressWarnings("unchecked")
            HashMap<ArmyUnitType, BigInteger> savedDesertiers = (HashMap<ArmyUnitType, BigInteger>) bundle.getSerializable(DESERTIERS_KEY);
            // A map already in the arguments means an earlier build of this view took the troops.
            // The loop, the message and the rating loss are then skipped, and the saved map is
            // shown as it is.
            boolean alreadyApplied = savedDesertiers != null;
            HashMap<ArmyUnitType, BigInteger> desertiers = alreadyApplied ? savedDesertiers : new HashMap<>();
            List<ArmyUnit> armyUnits = PlayerCountry.getInstance().getArmyUnits();
            BigDecimal desertPercent = ArmyUnitFactory.getDesertionProcent().multiply(BigDecimal.valueOf(0.01));
            CalendarController instance = CalendarController.getInstance();
            // The !alreadyApplied test in the loop condition ends the loop before any unit is
            // touched on a rebuild.
            for (int armyTypeIndex = 0; !alreadyApplied && armyTypeIndex <= ArmyUnitType.values().length - 1; armyTypeIndex++) {
                for (int armyListIndex = armyUnits.size() - 1; armyListIndex >= 0; armyListIndex--) {
                    ArmyUnit armyUnit = armyUnits.get(armyListIndex);
                    // Spearmen are exempt once openTanksTime reports true, and horsemen once
                    // openBombersTime does.
                    if ((armyUnit.getType() == ArmyUnitType.SPEARMAN && instance.openTanksTime())
                            || (armyUnit.getType() == ArmyUnitType.HORSEMAN && instance.openBombersTime())) {
                        continue;
                    }
                    if (armyUnit.getType() != ArmyUnitType.values()[armyTypeIndex]) {
                        continue;
                    }
                    // Units are really decreased while the view is first built; the result is kept
                    // in the arguments so a rebuild of this view reuses it.
                    BigDecimal deserters = new BigDecimal(armyUnit.getAmount()).multiply(desertPercent).setScale(0, RoundingMode.UP);
                    BigDecimal realDesertion = PlayerCountry.getInstance().getDecArmyByTypeWithoutInv(
                            armyUnit.getType(), deserters);
                    if (realDesertion.compareTo(BigDecimal.ZERO) > 0) {
                        desertiers.put(armyUnit.getType(), realDesertion.toBigInteger());
                    }
                }
            }

            // Stored even when empty, so a rebuild also counts as applied and closes again without
            // taking more troops.
            bundle.putSerializable(DESERTIERS_KEY, desertiers);

            if (!alreadyApplied) sendDesertionMessage(desertiers);

            // If nothing deserted, the dialog closes without a view; the map was already stored
            // and the message step already ran.
            if (desertiers.size() <= 0) {
                dismiss();
                return null;
            }
            // Tells ArmyUnitUpdated listeners that unit counts changed before the list is shown.
            UpdatesListener.update(ArmyUnitUpdated.class);
            adapter = new DesertionAdapter(context, desertiers);
            desertionRecView.setAdapter(adapter);

            // Total deserters over all types; only the rating loss below uses it.
            BigDecimal armyLost = BigDecimal.ZERO;
            for (Map.Entry<ArmyUnitType, BigInteger> map : desertiers.entrySet()) {
                armyLost = armyLost.add(new BigDecimal(map.getValue()));
            }
            if (!alreadyApplied) {
                MainResources mainResources = PlayerCountry.getInstance().getMainResources();
                // The rating loss is total deserters divided by 3000, rounded half-even to one
                // decimal, then clamped to 0.1..1. For example, 100 lost gives 0.03, then 0.0,
                // then 0.1; 450 gives 0.15, then 0.2; 6000 gives 2.0, then 1.0.
                mainResources.setRating(mainResources.getRating()
                        - armyLost.divide(
                        new BigDecimal(3000), 1, RoundingMode.HALF_EVEN)
                        .max(BigDecimal.valueOf(.1)).min(BigDecimal.ONE).doubleValue());

                // Persists the lowered rating through the repository.
                new MainResourcesRepository().update(mainResources);
            }

        } else if (type == DesertionDialogType.MAINTENANCE) {
            // Maintenance notice: fixed title and text, with the unit list hidden.
            titleText.setText(R.string.desertion_payment_service);
            description.setText(R.string.desertion_warriors_complain);
            desertionRecView.setVisibility(View.GONE);
        } else if (type == DesertionDialogType.MASSIVE_DESERTION) {
            // Pauses the calendar, which stays stopped until onDestroyView resumes it for this
            // type only.
            CalendarController.getInstance().stopGame();
            titleText.setText(R.string.desertion_mass);
            description.setText(R.string.desertion_warriors_lose_faith);
            desertionRecView.setVisibility(View.GONE);
        }

        // The cost passed to NumberHelp is at least 1 and has one decimal, half-even: 0.4 becomes
        // 1.0, and 12.34 becomes 12.3.
        desertionCost.setText(NumberHelp.get(PlayerCountry.getInstance().getMaintenanceGoldCost().max(BigDecimal.ONE).setScale(1, RoundingMode.HALF_EVEN)));

        // Dismissing also notifies ArmyUnitUpdated listeners.
        noButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
                UpdatesListener.update(ArmyUnitUpdated.class);
            }
        });

        // This listener only calls payMaintenanceArmy; it does not dismiss the dialog itself.
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                PlayerCountry.getInstance().payMaintenanceArmy();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with stopGame in onCreateView; the other types never paused the calendar.
        if (type == DesertionDialogType.MASSIVE_DESERTION) {
            CalendarController.getInstance().resumeGame();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Game clicks are re-enabled every time this dialog resumes.
        GameEngineController.enableClicks();
        // With fewer than one soldier left there is nothing to desert or pay for, so the dialog
        // closes.
        if (PlayerCountry.getInstance().getArmyCount().compareTo(BigDecimal.ONE) < 0) {
            dismiss();
        }
    }

    /**
     * Posts the desertion message only when no DESERTION message is still waiting for a decision
     * (decision NONE). The scan covers every message, and any single match clears sendMessage.
     */
    public void sendDesertionMessage(HashMap<ArmyUnitType, BigInteger> desertiers) {
        for (int i = MessagesController.getInstance().getAllMessages().size() - 1; i >= 0; i--) {
            Message message = MessagesController.getInstance().getAllMessages().get(i);
            if (message.type == MessageType.DESERTION && message.decision == DecisionType.NONE) {
                sendMessage = false;
            }
        }

        if (sendMessage) MessagesController.getInstance().sendDesertionMessage(desertiers);
    }
}
