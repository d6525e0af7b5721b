/*
 * Lets the player either send an expeditionary army to an ally or gift troops to a foreign
 * country, choosing unit counts in a list. onCreateView pauses the game, refuses to open when army
 * maintenance has run out, reads the country id, the gift flag and an optional message id from the
 * arguments, then hands off to configureViews. The ArmyUnitAdapter holds the entered counts and
 * computes the gold and oil cost. The confirm button checks the entered counts against the
 * player's stock, then runs presentArmy or sendTroops. onDestroy resumes the calendar paused on
 * creation.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ArmyUnitAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AlliedArmyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DesertionDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;

public class SendArmyDialog extends BaseCloseableDialog {

    /**
     * Target country, looked up by countryId; onCreateView closes the dialog when the lookup
     * returns null.
     */
    private Country country;
    private int countryId;
    /**
     * True for gifting troops, which moves units straight to the target; false for sending an
     * expeditionary army that has to travel.
     */
    private boolean isPresentArmy;
    /**
     * Id of the diplomacy message that opened the dialog, or -1 when the dialog was not opened
     * from a message.
     */
    private int messageId;
    private ArmyUnitAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null view or missing arguments leave nothing to show, so the dialog closes at once.
        View view = super.onCreateView(inflater, DialogImageType.ATTACK, R.layout.dialog_attack_country, true);
        Bundle bundle = getArguments();
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // The game calendar stays paused while the dialog is open; onDestroy resumes it.
        CalendarController.getInstance().stopGame();
        // The two maintenance thresholds select different desertion dialogs: -31 days left opens
        // the massive-desertion dialog, while -5 or 0 days left open the maintenance dialog. Each
        // case closes this dialog before any troops can be chosen.
        if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() < -30) {
            GameEngineController.onEvent(EventType.DESERTION_ARMY, new BundleUtil().
                    type(DesertionDialogType.MASSIVE_DESERTION.name()).get());
            dismiss();
            return null;
        }
        if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() <= 0) {
            GameEngineController.onEvent(EventType.DESERTION_ARMY, new BundleUtil().
                    type(DesertionDialogType.MAINTENANCE.name()).get());
            dismiss();
            return null;
        }
        countryId = BundleUtil.getCountyId(bundle);
        isPresentArmy = BundleUtil.isBool(bundle);
        // Without a "messageId" entry this falls back to -1, which turns off the alliance check in
        // noAlliance.
        messageId = bundle.getInt("messageId", -1);
        country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        if (country == null) {
            dismiss();
            return null;
        }
        configureViews(view);
        setInputMethodManager(view, R.id.constraint);
        return view;
    }

    private void configureViews(View view) {
        // In gift mode, the attack section, the header and the top divider are removed. Otherwise
        // the header is relabeled as an expeditionary army.
        if (isPresentArmy) {
            view.findViewById(R.id.headerTitle).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.includeForAttack).setVisibility(View.GONE);
            view.findViewById(R.id.headerTitlePirate).setVisibility(View.GONE);
            view.findViewById(R.id.topDivider).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.headerTitle).setVisibility(View.INVISIBLE);
            ((OpenSansTextView) view.findViewById(R.id.headerTitlePirate)).setText(R.string.title_expeditionary_army);
        }

        RecyclerView recyclerView = view.findViewById(R.id.sendArmyRecView);
        ((ImageView) view.findViewById(R.id.iconParley)).setImageResource(R.drawable.ic_parley_defence_emblem);
        ((ImageView) view.findViewById(R.id.iconCountry)).setImageBitmap(ResByName.countryEmblemById(countryId));
        // The country's army and resources are refreshed before their area, population and power
        // are shown.
        CountriesController.getInstance().updateCountryArmy(country);
        CountriesController.getInstance().updateCountryResources(country);
        NumberHelp.set((OpenSansTextView) view.findViewById(R.id.squareText), country.getArea());
        NumberHelp.set((OpenSansTextView) view.findViewById(R.id.peopleText), country.getMainResources().getPopulation());
        // Power is shown divided by ten with BigInteger division, so a potential of 12345 appears
        // as 1234.
        NumberHelp.set((OpenSansTextView) view.findViewById(R.id.powerText), country.getMilitaryTotalPotential().divide(BigInteger.TEN));
        // The adapter writes the gold cost, oil cost and travel time into the three text views it
        // receives, and it keeps the entered count for each unit type.
        adapter = new ArmyUnitAdapter(getContext(), country, (OpenSansTextView) view.findViewById(R.id.attackCost),
                (OpenSansTextView) view.findViewById(R.id.attackCostOil),
                (OpenSansTextView) view.findViewById(R.id.attackTime), null, "default", true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // With more than two unit rows, the list gets new layout params that fix it between the
        // info container and the bottom divider, so the rows are held between those two views.
        if (adapter.getItemCount() > 2) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.attackInfoContainer);
            params.addRule(RelativeLayout.ABOVE, R.id.bottomDivider);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.bottomDivider);
            recyclerView.setLayoutParams(params);
        }
        ((OpenSansTextView) view.findViewById(R.id.countryTitle)).setText(CountryConstants.namesId[countryId]);
        if (isPresentArmy)
            setTextButton(R.string.title_present);
        else setTextButton(R.string.espionage_btn_title_send);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The country may have been annexed since the dialog opened, so it is looked up
                // again at the moment of confirmation.
                if (GameEngineController.getInstance().getCountriesController().getCountryById(countryId) == null) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().
                            mes(GameEngineController.getString(R.string.trade_annexed_country_name)).get());
                    return;
                }
                // noAlliance dismisses the dialog and returns false when a linked alliance is
                // gone, so nothing is sent in that case.
                if (noAlliance()) {
                    // A gold cost of zero or less is taken to mean that no units were entered.
                    if (adapter.getCostGold().compareTo(BigDecimal.ZERO) <= 0) {
                        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().
                                mes(R.string.staff_orders_no_army_error).get());
                    } else {
                        boolean isCanSend = true;
                        // Every unit type is checked. The available stock excludes units on
                        // invasion and is clamped to zero, so entering 5 units against a stock of
                        // -3 or 4 fails.
                        for (int index = 0; index < ArmyUnitType.values().length; index++) {
                            ArmyUnitType type = ArmyUnitType.values()[index];
                            BigDecimal available = PlayerCountry.getInstance().getArmyByTypeWithoutInv(type)
                                            .max(BigDecimal.ZERO);
                            BigDecimal entered = new BigDecimal(adapter.getArmy().get(type));
                            if (entered.compareTo(available) > 0)  isCanSend = false;
                        }

                        if (!isCanSend) {
                            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().
                                    mes(R.string.staff_orders_not_enough_army_error).get());
                            // The list is redrawn on the UI thread after the failed check, so its
                            // rows show the adapter's current counts again.
                            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
                            return;
                        }

                        if (isPresentArmy) {
                            presentArmy();
                        } else {
                            sendTroops();
                        }
                        // The dialog closes after presentArmy finishes, or after sendTroops has
                        // handed its dispatch to the gem purchase flow.
                        dismiss();
                    }
                }
            }
        });
        // This runs once during setup, so a dialog opened from a message whose alliance has
        // already ended closes right away.
        noAlliance();
    }

    /**
     * Travel time comes from a coefficient based on the chosen army mix. The coefficient is cut by
     * a fifth once the research is finished, so 1.5 becomes 1.2, and the player's distance to the
     * target is scaled by it.
     */
    private int getTravelingDays() {
        InvasionController invasionController = InvasionController.getInstance();
        double coeff = invasionController.calculateInvasionTravelTimeCoefficient(adapter.getArmy());
        boolean expert = BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_FIVE_DOUBLE_TIME);
        if (expert) {
            coeff = coeff * 0.8;
        }
        return CountryDistances.getDistancePlayer(adapter.getCountry().getId(), coeff);
    }

    /**
     * Only unit types already present in the target country's army list are moved. For each type
     * with a positive count, that many units are taken from the player and added to the country.
     */
    private void presentArmy() {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal totalGoldCost = BigDecimal.ZERO;
        for (ArmyUnit armyUnit : country.getArmyUnits()) {
            ArmyUnitType type = armyUnit.getType();
            BigDecimal count = new BigDecimal(adapter.getArmy().get(type));
            if (count.compareTo(BigDecimal.ZERO) <= 0) continue;
            playerCountry.decArmyUnitByType(type, count);
            country.addArmyUnitByType(type, count);
            // Each type adds count × mercenary gold cost / 1000 to the gift value, rounded half-up
            // to two decimals. For example, 500 units at a cost of 20 add 10.00.
            totalGoldCost = totalGoldCost.add(count.multiply(new
                    BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(type))).divide(
                            BigDecimal.valueOf(1000), 2, BigDecimal.ROUND_HALF_UP
            ));
        }
        // Relationship grows by the mercenary value of the gifted troops
        country.setRelationship(country.getRelationship() + totalGoldCost.doubleValue());
        // The country info dialog is refreshed, and both countries are saved so the moved units
        // and the new relationship persist.
        UpdatesListener.updateFrag(CountryInfoAllDialog.class);
        new PlayerCountryRepository().update(playerCountry);
        new CountryRepository().update(country);
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().
                mes(R.string.description_present_army_done).get());
    }

    /**
     * The gold and oil costs go into a resource cost bundle. buyResourceOnGems receives the
     * dispatch as a callback and decides whether and when it runs.
     */
    private void sendTroops() {
        ResourceCostAdapter costAdapter = new ResourceCostAdapter(1);
        costAdapter.addResource(OtherResourceType.GOLD, adapter.getCostGold());
        costAdapter.addResource(FossilBuildingType.OIL_MINE, adapter.getCostOil());
        GemsInstantController.getInstance().buyResourceOnGems(costAdapter, () -> {
            // Travel days are computed inside the callback, from the adapter's army at the moment
            // the dispatch runs.
            AlliedArmyController.getInstance().sendAlliedArmy(adapter.getArmyInteger(),
                    PlayerCountry.getInstance().getId(), countryId, getTravelingDays(), false);
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().
                    mes(R.string.diplomacy_troops_dispatched_to_help_ally).get());
        });
    }

    /**
     * Returns true whenever no message is linked. When the linked ally's defensive-alliance flag
     * is 0, the message is marked obsolete, saved, and pushed to the context if it listens for
     * message updates; the dialog then closes and the method returns false.
     */
    public boolean noAlliance() {
        if (messageId != -1 && DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasDefensiveAlliance() == 0) {
            Message message = MessagesController.getInstance().getMessageById(messageId);
            if (message != null) {
                message.obsolete = true;
                new MessagesRepository().update(message);
                Context context = GameEngineController.getContext();
                if (context instanceof MessagesUpdated) {
                    ((MessagesUpdated) context).messageUpdated(message);
                }
            }
            dismiss();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Paired with stopGame in onCreateView. It runs on every destroy, including the early
        // exits that dismiss the dialog.
        CalendarController.getInstance().resumeGame();
        super.onDestroy();
    }
}
