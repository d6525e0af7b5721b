/*
 * Shows the army picker for attacking one country and launches the invasion. onCreateView pauses
 * the game calendar, which onDestroy resumes, and closes the dialog early when army upkeep is
 * overdue, the target is missing or wars are blocked. Otherwise it fills in the target's stats and
 * an ArmyUnitAdapter that tracks the chosen units and their gold and oil cost. The attack button
 * checks the choice against free troops, then either asks for confirmation or, while a parley is
 * active, offers to breach it. Both routes end in sureToAttackCountry, which shares blockClick,
 * confirmationOpened, breachConsequences and message5 with the click handler.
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
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ArmyUnitAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DesertionDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyWarType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.NonaggressionCancelRelationMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

public class AttackCountryDialog extends BaseCloseableDialog {

    /**
     * Target country id read from the arguments; every controller lookup in this dialog uses it.
     */
    private int countryId;
    private ArmyUnitAdapter adapter;
    /**
     * Debounce flag: set when a confirmation is posted and cleared by a timer 600 ms later, so
     * rapid taps post only one confirmation dialog.
     */
    private boolean confirmationOpened;
    private Country country;
    private OpenSansTextView attackCost;
    private OpenSansTextView attackCostOil;
    /**
     * Overlay shown while a confirmation or payment is pending and hidden again on negate or on
     * the failure callback.
     */
    private View blockClick;
    private int messageId;
    /**
     * Id of the country whose request led to this attack, taken from the arguments.
     */
    private int diplomacyEventCountryId;
    /**
     * Gems offered for the attack; they are credited only when the requesting country is not the
     * player.
     */
    private int foreignOfferGems;
    /**
     * Message linked to this attack, or null when messageId is -1; it is marked AGREED once the
     * invasion starts.
     */
    private Message message5;
    /**
     * Extra penalties for breaking a parley; set only on the breach path, run once after a
     * successful launch and dropped if payment fails.
     */
    private Runnable breachConsequences;

    /**
     * The alliance flag breaks the player's defensive alliance with the target first and skips the
     * general relation loss further down. Nothing is paid or launched if the target was annexed
     * while confirmation was open; the dialog just reports it and closes.
     */
    private void sureToAttackCountry(boolean alliance) {
        if (GameEngineController.getInstance().getAnnexationController().getAnnexedCountryById(countryId) != null) {
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                    .mes(GameEngineController.getString(R.string.news_annexation, ResByName.stringById(countryId)))
                    .get());
            dismiss();
            return;
        }

        // Cost is the adapter's current gold and oil totals. buyResourceOnGems gets two lambdas:
        // the first does the whole launch, the second clears pending breach consequences and hides
        // the overlay.
        ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
        resourceCostAdapter.addResource(OtherResourceType.GOLD, adapter.getCostGold());
        resourceCostAdapter.addResource(FossilBuildingType.OIL_MINE, adapter.getCostOil());

        GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> {
            if (alliance) {
                DiplomacyController.getInstance().breakDefensiveAllianceForAttack(countryId);
            }

            InvasionController invasionController = GameEngineController.getInstance().getInvasionController();

            // Travel time scales with the army's makeup. The research cuts it by a fifth, so a
            // factor of 1.5 becomes 1.2 before CountryDistances turns distance into days.
            double k = InvasionController.getInstance().calculateInvasionTravelTimeCoefficient(adapter.getArmy());
            k *= BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_FIVE_DOUBLE_TIME) ? 0.80 : 1.0;
            int countDays = CountryDistances.getDistancePlayer(adapter.getCountry().getId(), k);
            boolean isDiplomacyEvent = false;

            // Gems from a foreign request are credited here, and the resulting flag is passed into
            // createInvasion.
            if (diplomacyEventCountryId != PlayerCountry.getInstance().getId() && foreignOfferGems > 0) {
                PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, new BigDecimal(foreignOfferGems));
                isDiplomacyEvent = true;
            }

            Invasion invasion = invasionController.createInvasion(adapter.getArmy(),
                    PlayerCountry.getInstance().getId(), countryId, countDays, isDiplomacyEvent);
            // If any matching invasion already has a parley chance, the new invasion gets one too.
            // The loop only raises the flag, so its reverse order does not change the result.
            List<Invasion> invasionAttacks = invasionController.getEqualInvasionAttack(invasion);
            for (int i = invasionAttacks.size() - 1; i >= 0; i--) {
                if (invasionAttacks.get(i).getParleyWar() == ParleyWarType.HAVE_CHANCE) {
                    invasion.setParleyWar(ParleyWarType.HAVE_CHANCE);
                }
            }

            invasionController.startInvasion(invasion);

            MessagesController.getInstance().checkForObsolete();

            UpdatesListener.update(MilitaryActionsUpdated.class);

            // When embassyDestroy returns true, the player gets a message that the nonaggression
            // relation was cancelled.
            if (DiplomacyController.getInstance().embassyDestroy(adapter.getCountry().getId())) {
                GameEngineController.getInstance().getMessagesController().addMessage(new NonaggressionCancelRelationMessage(adapter.getCountry()));
            }

            // Helping a requesting country without gem payment improves relations with it. A
            // HELP_WAR message adds a random 25 to 75 capped at 100, so 60 plus 50 gives 100; any
            // other case adds 2.5.
            if (diplomacyEventCountryId >= 0 && foreignOfferGems <= 0) {
                Country securityCountry = CountriesController.getInstance().getCountryById(diplomacyEventCountryId);
                KievanLog.user("AttackCountryDialog -> helped (diplomacy request) country " + securityCountry.getName());
                if (message5 != null && message5.type == MessageType.HELP_WAR) {
                    double relations = securityCountry.getRelationship();
                    relations += RandomHelper.randomBetween(25, 75);
                    securityCountry.setRelationship(relations < 100 ? relations : 100);
                } else {
                    securityCountry.setRelationship(securityCountry.getRelationship() + 2.5);
                }
            }
            // Relations with the attacked country always drop to zero, after the requester bonus
            // above.
            adapter.getCountry().setRelationship(0);

            // Unprovoked attacks cost standing with every country. Without the research the loss
            // is 1.0, and it is waived when the target already has an attack invasion aimed at the
            // player. With the research it is a flat 0.5.
            if (!alliance) {
                if (!BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_ONE_LEAST_EVIL_SOLUTION)) {
                    boolean decRelationsForAll = true;
                    List<Invasion> invasions = InvasionController.getInstance().getInvasionsByCountry(countryId);
                    for (Invasion invasion_ : invasions) {
                        if (invasion_.getIsAttack() == 1) {
                            if (invasion_.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
                                decRelationsForAll = false;
                                break;
                            }
                        }
                    }
                    if (decRelationsForAll) {
                        CountriesController.getInstance().decRelationAllCountries(1.0);
                    }
                } else {
                    CountriesController.getInstance().decRelationAllCountries(0.5);
                }
            }

            // Queued attack invasions returned for the target are cancelled once the new invasion
            // is started.
            List<Invasion> invasions = InvasionController.getInstance().getInvasionsByCountry(countryId);
            for (Invasion i : invasions) {
                if (i.isQueried()) {
                    if (i.getIsAttack() == 1) {
                        InvasionController.getInstance().cancelInvasion(i);
                    }
                }
            }

            // The linked message is saved as agreed and pushed to the current context if it
            // listens for message updates.
            if (message5 != null) {
                message5.decision = DecisionType.AGREED;
                new MessagesRepository().update(message5);
                Context context = GameEngineController.getContext();
                if (context instanceof MessagesUpdated) {
                    ((MessagesUpdated) context).messageUpdated(message5);
                }
            }

            // The field is cleared before the runnable runs, so the breach penalties are applied
            // once only.
            if (breachConsequences != null) {
                Runnable consequences = breachConsequences;
                breachConsequences = null;
                consequences.run();
            }

            UpdatesListener.updateFrag(CountryInfoAllDialog.class);

            // The dialog may already be closed when the payment callback fires, so dismissal and
            // the dispatch notice happen only while it is visible.
            if (isVisible()) {
                KievanLog.user("AttackCountryDialog -> sent invasion against " + adapter.getCountry().getName());
                dismiss();
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.dialog_troops_dispatched_wait_result).get());
            }

            // Counts one attack toward the attack-any-state mission.
            MissionsController.getController().checkMissionForCompletion(MissionType.ATTACK_ANY_STATE, MissionType.ATTACK_ANY_STATE.toString(), 1);
        }, () -> {
            // The failure path leaves no breach penalties pending and releases the overlay on the
            // UI thread.
            breachConsequences = null;
            GameEngineController.runOnUiThread(() -> blockClick.setVisibility(View.GONE));
        });
    }


    /**
     * Early exits dismiss and return null. The calendar is stopped first, so onDestroy can always
     * resume it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, DialogImageType.ATTACK, R.layout.dialog_attack_country, true);
        CalendarController.getInstance().stopGame();

        Bundle bundle = getArguments();

        if (null == v || null == bundle) {
            dismiss();
            return null;
        }

        // Until the attack tutorial is finished, neither the back key nor an outside tap can close
        // the dialog.
        boolean attackTutorialFinished = GameEngineController.getShared().getBoolean("AttackTutorialFinished", false);
        setCancelable(attackTutorialFinished);
        getDialog().setCanceledOnTouchOutside(attackTutorialFinished);

        setTextButton(R.string.attack_dialog_btn_title_attack);

        // Overdue army upkeep blocks the attack with a desertion dialog. More than 30 days overdue
        // is massive desertion, so -31 gives MASSIVE_DESERTION while -10 or 0 gives MAINTENANCE.
        // The tutorial-started flag is reset so the tutorial is not left half-run.
        if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() < -30) {
            if (!GameEngineController.getShared().getBoolean("AttackTutorialFinished", false)) {
                InteractiveController.getInstance().attackTutorialStarted = false;
            }
            GameEngineController.onEvent(EventType.DESERTION_ARMY, new BundleUtil()
                    .type(DesertionDialogType.MASSIVE_DESERTION.name())
                    .get());
            dismiss();
            return null;
        }

        if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() <= 0) {
            if (!GameEngineController.getShared().getBoolean("AttackTutorialFinished", false)) {
                InteractiveController.getInstance().attackTutorialStarted = false;
            }
            GameEngineController.onEvent(EventType.DESERTION_ARMY, new BundleUtil()
                    .type(DesertionDialogType.MAINTENANCE.name())
                    .get());
            dismiss();
            return null;
        }

        countryId = BundleUtil.getCountyId(bundle);
        diplomacyEventCountryId = bundle.getInt("diplomacyEventCountryId");
        foreignOfferGems = bundle.getInt("foreignOfferGems");
        messageId = bundle.getInt("messageId");
        // A messageId of -1 means the attack is not tied to any message.
        if (messageId == -1) {
            message5 = null;
        } else {
            message5 = GameEngineController.getInstance().getMessagesController().getMessageById(messageId);
        }

        country = CountriesController.getInstance().getCountryById(countryId);
        if (null == country) {
            dismiss();
            return null;
        }
        // While wars are blocked, no attack can be set up and the dialog closes at once.
        if (GameEngineController.getInstance().getMeetingsController().getNoWars()) {
            if (!GameEngineController.getShared().getBoolean("AttackTutorialFinished", false)) {
                InteractiveController.getInstance().attackTutorialStarted = false;
            }
            GameEngineController.onEvent(EventType.ANNEXED_DATA, new BundleUtil().bool(false).get());
            dismiss();
            return null;
        }

        OpenSansTextView armyTime = v.findViewById(R.id.attackTime);
        blockClick = v.findViewById(R.id.blockClick);
        // Registering a listener, even a null one, makes the overlay clickable, so while visible
        // it takes the taps meant for the controls beneath.
        blockClick.setOnClickListener(null);

        RecyclerView rvSendArmy = v.findViewById(R.id.sendArmyRecView);
        attackCost = v.findViewById(R.id.attackCost);
        attackCost.setText("0");
        attackCostOil = v.findViewById(R.id.attackCostOil);
        attackCost.setText("0");
        ImageView imgParley = v.findViewById(R.id.iconParley);
        imgParley.setImageResource(R.drawable.ic_parley_defence_emblem);

        ImageView iconCountry = v.findViewById(R.id.iconCountry);
        iconCountry.setImageBitmap(ResByName.countryEmblemById(countryId));
        iconCountry.setOnClickListener(listener -> {
            GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(countryId).get());
            dismiss();
        });

        // The target's army and resources are refreshed before its stats are displayed.
        CountriesController.getInstance().updateCountryArmy(country);
        CountriesController.getInstance().updateCountryResources(country);

        NumberHelp.set((OpenSansTextView) v.findViewById(R.id.squareText), country.getArea());
        NumberHelp.set((OpenSansTextView) v.findViewById(R.id.peopleText), country.getMainResources().getPopulation());
        // Military potential is shown divided by ten with integer division, so 12345 is displayed
        // as 1234.
        NumberHelp.set((OpenSansTextView) v.findViewById(R.id.powerText), country.getMilitaryTotalPotential().divide(BigInteger.TEN));

        // The adapter gets the cost and time views so it can update them as units are chosen.
        adapter = new ArmyUnitAdapter(getContext(), country, attackCost, attackCostOil, armyTime, null, "default", false);

        rvSendArmy.setAdapter(adapter);
        rvSendArmy.setLayoutManager(new GridLayoutManager(getContext(), 1));

        // With more than two unit rows, the list is pinned between the info block and the bottom
        // divider so it cannot push them out of view.
        if (adapter.getItemCount() > 2) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.addRule(RelativeLayout.BELOW, R.id.attackInfoContainer);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottomDivider);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.bottomDivider);
            rvSendArmy.setLayoutParams(layoutParams);
        }

        ((OpenSansTextView) v.findViewById(R.id.countryTitle)).setText(CountryConstants.namesId[countryId]);
        v.findViewById(R.id.headerTitlePirate).setVisibility(View.GONE);

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The target may have been annexed since the dialog opened.
                if (GameEngineController.getInstance().getCountriesController().getCountryById(countryId) == null) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                            .mes(GameEngineController.getString(R.string.trade_annexed_country_name)).get());
                    return;
                }
                // A zero gold cost is taken to mean no units were chosen.
                if (adapter.getCostGold().compareTo(BigDecimal.ZERO) == 0) {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.staff_orders_no_army_error).get());
                    return;
                }

                boolean noErrors = true;
                BigDecimal army;
                // Each unit type must not ask for more than the troops not already in invasions,
                // with negatives clamped to zero. Asking for 10 with 8 free fails, logs the gap
                // and refreshes the adapter.
                for (int i = 0; i < ArmyUnitType.values().length; i++) {
                    ArmyUnitType type = ArmyUnitType.values()[i];
                    army = PlayerCountry.getInstance().getArmyByTypeWithoutInv(type).max(BigDecimal.ZERO);
                    if (new BigDecimal(adapter.getArmy().get(type)).compareTo(army) > 0) {
                        noErrors = false;
                        KievanLog.user("AttackCountryDialog -> tried to send more " + type + " (" + adapter.getArmy().get(type) + ") than available (" + army + ")");
                    }
                }

                if (!noErrors) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.staff_orders_not_enough_army_error).get());
                    GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
                    return;
                }

                // The attack goes straight to confirmation when the country is angry or the parley
                // end date is not after today. Otherwise a parley is still active and the breach
                // dialog is shown instead.
                DiplomacyAssets asset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);

                Date currentGameDate = DateFormatHelper.parseDate(CalendarController.getInstance().getCurrentDateString());
                if (asset.isAngryCountry() || !asset.getEndDayParley().after(currentGameDate)) {
                    // The overlay is shown before the confirmation appears, and each negate
                    // callback hides it again.
                    if (!confirmationOpened) {
                        blockClick.setVisibility(View.VISIBLE);
                        confirmationOpened = true;
                        // With a defensive alliance, the player is warned that the alliance will
                        // end, and confirming attacks with the alliance flag set.
                        if (asset.getHasDefensiveAlliance() == 1) {
                            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                                    .mes(R.string.tip_terminate_alliance_before_attack)
                                    .confirm(StorageListener.put(() -> sureToAttackCountry(true)))
                                    .negate(StorageListener.put(() -> blockClick.setVisibility(View.GONE)))
                                    .put("callNoBeforeDismiss", true)
                                    .put("callNoBeforeDismissOutside", true)
                                    .get());
                        } else {
                            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                                    .mes(GameEngineController.getString(R.string.confirmation_dialog_message_attack_country, ResByName.stringById(countryId)))
                                    .confirm(StorageListener.put(() -> sureToAttackCountry(false)))
                                    .negate(StorageListener.put(() -> blockClick.setVisibility(View.GONE)))
                                    .put("callNoBeforeDismiss", true)
                                    .put("callNoBeforeDismissOutside", true)
                                    .get());
                        }
                        TimerController.postDelayed(() -> confirmationOpened = false, 600);
                    }
                } else {
                    // Confirming the breach stores the penalties and then attacks. Negating closes
                    // the whole attack dialog.
                    blockClick.setVisibility(View.GONE);
                    GameEngineController.onEvent(EventType.BREACH_AGREEMENT, new BundleUtil()
                            .id(countryId)
                            .mes(DateFormatHelper.formatDate(asset.getEndDayParley()))
                            .confirm(StorageListener.put(() -> {
                                // Breaching a parley attacks first; once the attack is started it
                                // may provoke a random counter-attack. It marks the country angry
                                // for 360 days, zeroes relations, and costs 20 relation points
                                // with every country.
                                breachConsequences = () -> {
                                    // No counter-attack is made when the shop controller reports
                                    // attacks as disabled.
                                    if (!InAppShopController.getInstance().getAttacksDisabled()) {
                                        InvasionController.getInstance().makeParleyRandomAttack(countryId);
                                    }

                                    asset.setAngryCountry(true);
                                    // With the country marked angry and the parley pushed 360 days
                                    // ahead, the next attack on it takes the plain confirmation
                                    // path, not the breach dialog.
                                    asset.setEndDayParley(CalendarController.getInstance().getAfterCurrentTime(360));
                                    country.setRelationship(0);
                                    CountriesController.getInstance().decRelationAllCountries(20.0);
                                };
                                // The alliance flag comes from the same diplomacy asset, so a
                                // breach also ends a defensive alliance.
                                sureToAttackCountry(asset.getHasDefensiveAlliance() == 1);
                            }))
                            .negate(StorageListener.put(() -> dismiss()))
                            .get());
                }
            }
        });

        // tutorial
        if (!GameEngineController.getShared().getBoolean("AttackTutorialFinished", false) && !UpdatesListener.closeDefeatDialog()) {
            // During the attack tutorial, the controller gets the target id and the loaded layout
            // so it can drive the tutorial over this dialog.
            InteractiveController.getInstance().setStartAdditionalTutorial(true);
            InteractiveController.getInstance().setTutorialCountryId(countryId);
            InteractiveController.getInstance().attackUiLoaded((ViewGroup) v);
        }

        setInputMethodManager(v, R.id.constraint);

        return v;
    }

    @Override
    public void onDestroy() {
        // Matches the stopGame in onCreateView, including the early-exit paths.
        CalendarController.getInstance().resumeGame();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // country stays null when onCreateView left before the lookup, so the dialog is closed
        // again here.
        if (country == null) {
            dismiss();
        }
        // During the tutorial, the activity's tutorial back handler gets the dialog 500 ms after
        // resume, but only if it is still showing.
        if (!GameEngineController.getShared().getBoolean("AttackTutorialFinished", false)) {
            TimerController.postDelayed(() -> {
                if (getDialog() != null && getDialog().isShowing()) {
                    ((BaseActivity) GameEngineController.getContext()).onBackPressedForTutorialDialog(getDialog());
                }
            }, 500);
        }
    }
}
