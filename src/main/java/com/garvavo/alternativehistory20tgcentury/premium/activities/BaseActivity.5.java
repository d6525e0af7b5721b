package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AllAnnexedCountriesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AnnexedCountryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AnnexedDataDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ArmyBuildConstructionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ArmyBuildInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AskAttackDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AssessTranslationDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AttackBanditsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.AttackCountryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseCloseableDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseColonizationDetailInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseConfirmationMilitaryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BigResearchDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BreachAgreementDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BuildCancelDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BuildConstructionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CapturedColonyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ChangePlayerCountryNameDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ConfirmationBigResearchDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ConfirmationDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ConfirmationDiplomacyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ConfirmationPauseGameDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CountryInfoAllDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.CountryMessageDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DemandResourcesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DesertionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DiplomacyEmbassyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DiplomacyTreatyBreakDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DiplomacyTreatyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DismissArmyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DraftInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DraftMercenariesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DraftPeasantsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DrillLevelDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.DustingEyesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.EpidemyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.EventInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.FreeCountryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.FreeEverydayResourceDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.GameOverDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.HelpToAllDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.IdeologyPayDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.IdeologySelectionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.InAppShopThanksDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.IncomeOtherStatisticDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.InstantBuildDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LawSelectionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LawsInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LossesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MapBanditsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MapColonyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MeetingProductionRestrictedDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MeetingsAddDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MeetingsVotesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MinistryBuildConstructionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MinistryBuildInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MovementOnMapDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.NotGemsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.OfficersRankSelectionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ParleyFailDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ParleyNoInvaders;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PartyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PartyInProgressDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountryInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PopulationDraftDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PopulationDraftInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ProductionInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.RateGameDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ReallyDismissArmyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ReligionSelectionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ResearchDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SabotageInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutGemsMadnessDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutRoyalDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutStartDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SellOutSubscriptionDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SendArmyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SendColonyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SendHelpDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SendResourcesDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SpySabotageDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.StartWar3dDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.StatisticInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.StorageDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.StorageInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SubscriptionExpiredDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeAgreementDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeDealBuySellDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeDealSellEverythingDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeInfoDialogWithOptions;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TradeStockDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.TrophyDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UnavailableResourceInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UnavailableResourcesAfterUpdateDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.VictoryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.WarEndDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.WarEndLoseDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import java.util.List;

public class BaseActivity extends BaseBillingActivity
        implements MessagesUpdated, OnDayChanged, PopulationUpdated, MilitaryActionsUpdated, NewspaperUpdated,
        TutorialViewControl, UserSettingsDialog.UserMenuClickListener, UserSettingsDialog.GooglePlayServicesListener,
        View.OnClickListener, ViewCloseListener, BigResearchUpdated, ParleyWarUpdated {

    public FragmentManager fragmentManager;

    /**
     * Starts true, so events that arrive before the activity first resumes are queued instead of
     * shown.
     */
    public boolean paused = true;

    public boolean savedInstanceStateDone;

    private BaseCloseableDialog baseCloseableDialog;

    /**
     * Collects attack dialogs created once the attack tutorial is finished (see the ATTACK_COUNTRY
     * case).
     */
    protected List<DialogFragment> pendingCloseDialogs;

    /**
     * Holds dialogs created while paused or after state was saved; each one already carries its
     * arguments.
     */
    private List<DialogFragment> pendingDialogs;

    /**
     * Picks the dialog for the given event and shows it, or queues it while the activity
     * is paused or its state has been saved.
     */
    public void onEvent(EventType type, Bundle argument) {
        KievanLog.main("BaseActivity -> onEvent() -> trying to show " + type + " dialog");
        // The manager is looked up lazily, so events that arrive before it is assigned elsewhere
        // still work.
        if (fragmentManager  == null) {
            fragmentManager = getSupportFragmentManager();
        }
        DialogFragment fragment = null;
        // The enum name is the fragment tag, so each event type can have at most one tagged
        // instance unless a case skips the check.
        String tag = String.valueOf(type);
        switch (type) {
            case DEFEAT:
                // A defeat reported while a restart is in progress is dropped, so no game-over
                // dialog appears on a game that is being replaced.
                if (GameEngineController.isRestartInProcess()) {
                    return;
                }
                // Runs on the UI thread so it is safe to call from game-engine threads. It is only
                // posted, so the GameOverDialog created below may be added before or after the
                // other dialogs are dismissed.
                runOnUiThread(() -> dismissAllDialogs(getSupportFragmentManager()));
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new GameOverDialog();
                }
                break;
            case EVENT_INFO:
                fragment = new EventInfoDialog();
                break;
            case STATISTIC_INFO:
                fragment = new StatisticInfoDialog();
                break;
            case EVENT_PRODUCTION_INFO:
                fragment = new ProductionInfoDialog();
                break;
            case EVENT_STORAGE_INFO:
                fragment = new StorageInfoDialog();
                break;
            case MOVEMENT:
                fragment = new MovementOnMapDialog();
                break;
            case THANKS:
                if (isNoFragment(type)) {
                    fragment = new InAppShopThanksDialog();
                }
                break;
            case VOTING:
                fragment = new MeetingsVotesDialog();
                break;
            case EPIDEMY:
                fragment = new EpidemyDialog();
                break;
            case ATTACK_COUNTRY:
                fragment = new AttackCountryDialog();
                // Once the attack tutorial is finished, this dialog is also recorded in
                // pendingCloseDialogs. It is still shown or queued like any other dialog below.
                if (GameEngineController.getShared().getBoolean("AttackTutorialFinished", false)) {
                    pendingCloseDialogs.add(fragment);
                }
                break;
            case ARMY_BUILD_INFO:
                if (isNoFragment(type)) {
                    fragment = new ArmyBuildInfoDialog();
                }
                break;
            case DESERTION_ARMY:
                fragment = new DesertionDialog();
                break;
            case PARLEY_FAIL:
                fragment = new ParleyFailDialog();
                break;
            case BREACH_AGREEMENT:
                if (isNoFragment(type)) {
                    fragment = new BreachAgreementDialog();
                }
                break;
            case TROPHY:
                fragment = new TrophyDialog();
                break;
            case BASE_INFO:
                fragment = new BaseInfoDialog();
                break;
            case BASE_CONFIRM_MILITARY:
                fragment = new BaseConfirmationMilitaryDialog();
                break;
            case CONFIRM_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new ConfirmationDialog();
                }
                break;
            case PAUSE_CONFIRM_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new ConfirmationPauseGameDialog();
                }
                break;
            case DIPLOMACY_CONFIRM_DIALOG:
                // A bundle containing "Exit" forces a new dialog even when one with this tag is
                // already present, so two can be on screen at once.
                if (isNoFragment(type) || argument.containsKey("Exit")) {
                    fragment = new ConfirmationDiplomacyDialog();
                }
                break;
            case VICTORY_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new VictoryDialog();
                }
                break;
            case RESEARCH_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new ResearchDialog();
                }
                break;
            case DRILL:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new DrillLevelDialog();
                }
                break;
            case BUILD_CONSTRUCTION:
                // Building, cancelling and instant-build dialogs exclude each other; a new one
                // opens only when none of the related tags is present.
                if (isNoFragment(type)  && isNoFragment(EventType.CANCEL_BUILD) && isNoFragment(EventType.INSTANT_BUILD)) {
                    fragment = new BuildConstructionDialog();
                }
                break;
            case ARMY_BUILD_CONSTRUCTION:
                if (isNoFragment(type) && isNoFragment(EventType.CANCEL_BUILD) && isNoFragment(EventType.INSTANT_BUILD)) {
                    fragment = new ArmyBuildConstructionDialog();
                }
                break;
            case INCOME_OTHER:
                if (isNoFragment(type)) {
                    fragment = new IncomeOtherStatisticDialog();
                }
                break;
            case POPULATION_DRAFT:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new PopulationDraftDialog();
                }
                break;
            case POPULATION_DRAFT_INFO:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new PopulationDraftInfoDialog();
                }
                break;
            case MEETINGS_ADD_DIALOG:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new MeetingsAddDialog();
                }
                break;
            case DIPLOMACY_EMBASSY:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new DiplomacyEmbassyDialog();
                }
                break;
            case DIPLOMACY_TREATY_BREAK:
                if (isNoFragment(type)) {
                    fragment = new DiplomacyTreatyBreakDialog();
                }
                break;
            case TRADE_DEAL_BUYSELL:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new TradeDealBuySellDialog();
                }
                break;
            case TRADE_DEAL_SELL_EVERYTHING:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new TradeDealSellEverythingDialog();
                }
                break;
            case TRADE_STOCK:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new TradeStockDialog();
                }
                break;
            case TRADE_AGREEMENT:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new TradeAgreementDialog();
                }
                break;
            case TRADE_INFO_WITH_OPTIONS:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new TradeInfoDialogWithOptions();
                }
                break;
            case STORAGE:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new StorageDialog();
                }
                break;
            case RATE_GAME:
                if (isNoFragment(type)) {
                    fragment = new RateGameDialog();
                }
                break;
            case CHANGE_PLAYER_COUNTRY_NAME:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new ChangePlayerCountryNameDialog();
                }
                break;
            case PLAYER_COUNTRY_INFO:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    // With no argument the game calendar is stopped before the info dialog opens.
                    // When the dialog is opened with arguments the game keeps running.
                    if (argument == null) {
                        CalendarController.getInstance().stopGame();
                    }
                    fragment = new PlayerCountryInfoDialog();
                    // The dialog is pushed onto the engine's activity stack as it is created, even
                    // if it is then queued instead of shown.
                    GameEngineController.addActivity(new StackElement(PlayerCountryInfoDialog.class));
                }
                break;
            case FREE_COUNTRY:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new FreeCountryDialog();
                }
                break;
            case FREE_EVERYDAY_RESOURCE:
                if (isNoFragment(type)) {
                    fragment = new FreeEverydayResourceDialog();
                }
                break;
            case COUNTRY_ON_MAP:
                // The "Exit" key bypasses the duplicate check, as in the diplomacy case. While a
                // restart is loading the method returns at once and nothing is queued.
                if ((fragmentManager.findFragmentByTag(tag) == null) || argument.containsKey("Exit")) {
                    if (GameEngineController.getShared().getBoolean("RestartLoadingStatus", false)) {
                        return;
                    }
                    fragment = new CountryInfoAllDialog();
                }
                break;
            case BANDITS_ON_MAP:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new MapBanditsDialog();
                }
                break;
            case COLONY_ON_MAP:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new MapColonyDialog();
                }
                break;
            case SABOTAGE_INFO:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new SabotageInfoDialog();
                }
                break;
            case SPY_SABOTAGE:
                if (isNoFragment(type)) {
                    fragment = new SpySabotageDialog();
                }
                break;
            case COLONIZATION_DETAIL_INFO:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new BaseColonizationDetailInfoDialog();
                }
                break;
            case DIPLOMACY_TREATY:
                fragment = new DiplomacyTreatyDialog();
                break;
            case CANCEL_BUILD:
                // Cancel, instant-build, draft, build and dismiss dialogs form one exclusive
                // group. Each case checks the others, so adding a member to the group means
                // updating every case that takes part.
                if (isNoFragment(type) && isNoFragment(EventType.INSTANT_BUILD)
                        && isNoFragment(EventType.DRAFT_PEASANTS) && isNoFragment(EventType.ARMY_BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.BUILD_CONSTRUCTION) && isNoFragment(EventType.DISMISS_ARMY)) {
                    fragment = new BuildCancelDialog();
                }
                break;
            case DRAFT_PEASANTS:
                if (isNoFragment(type) && isNoFragment(EventType.CANCEL_BUILD)
                        && isNoFragment(EventType.INSTANT_BUILD) && isNoFragment(EventType.DISMISS_ARMY)
                ) {
                    fragment = new DraftPeasantsDialog();
                }
                break;
            case DRAFT_INFO:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new DraftInfoDialog();
                }
                break;
            case DRAFT_MERCENARIES:
                if (isNoFragment(type)) {
                    fragment = new DraftMercenariesDialog();
                }
                break;
            case DISMISS_ARMY:
                if (isNoFragment(type) && isNoFragment(EventType.CANCEL_BUILD) && isNoFragment(EventType.INSTANT_BUILD) && isNoFragment(EventType.BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.DRAFT_PEASANTS) && isNoFragment(EventType.DRAFT_MERCENARIES)) {
                    fragment = new DismissArmyDialog();
                }
                break;
            case REAL_DISMISS_ARMY:
                fragment = new ReallyDismissArmyDialog();
                break;
            case NOT_GEMS:
                if (isNoFragment(type)) {
                    fragment = new NotGemsDialog();
                }
                break;
            case ANNEXED_DATA:
                if (isNoFragment(type)) {
                    fragment = new AnnexedDataDialog();
                }
                break;
            case ASSESS_TRANSLATION:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new AssessTranslationDialog();
                }
                break;
            case UNAVAILABLE_RESOURCE:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new UnavailableResourceInfoDialog();
                }
                break;
            case MEETING_PROD_RESTRICTED:
                if (isNoFragment(type)) {
                    fragment = new MeetingProductionRestrictedDialog();
                }
                break;
            case SEND_HELP:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new SendHelpDialog();
                }
                break;
            case SEND_RESOURCE_DIALOG:
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    fragment = new SendResourcesDialog();
                }
                break;
            case RELIGION_SELECT:
                if (fragmentManager.findFragmentByTag(tag) == null){
                    fragment = new ReligionSelectionDialog();
                }
                break;
            case IDEOLOGY_SELECT:
                // The ideology selection and liberalism payment dialogs block each other in both
                // directions.
                if (isNoFragment(type) && isNoFragment(EventType.LIBERALISM_DIALOG)){
                    fragment = new IdeologySelectionDialog();
                }
                break;
            case LIBERALISM_DIALOG:
                if (isNoFragment(type) && isNoFragment(EventType.IDEOLOGY_SELECT)) {
                    fragment = new IdeologyPayDialog();
                }
                break;
            case LAW_SELECT:
                if (isNoFragment(type)) {
                    fragment = new LawSelectionDialog();
                }
                break;
            case LAWS_INFO:
                if (isNoFragment(type)) {
                    fragment = new LawsInfoDialog();
                }
                break;
            case PARTY_DIALOG:
                if (isNoFragment(type)){
                    fragment = new PartyDialog();
                }
                break;
            case PARTY_IN_PROGRESS:
                if (isNoFragment(type)){
                    fragment = new PartyInProgressDialog();
                }
                break;
            case INSTANT_BUILD:
                if (isNoFragment(type) && isNoFragment(EventType.CANCEL_BUILD) && isNoFragment(EventType.DRAFT_PEASANTS)
                        && isNoFragment(EventType.ARMY_BUILD_CONSTRUCTION) && isNoFragment(EventType.BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.DISMISS_ARMY)) {
                    fragment = new InstantBuildDialog();
                }
                break;
            case ATTACK_BANDITS:
                fragment = new AttackBanditsDialog();
                break;
            case MINISTRY_BUILD_INFO:
                if (isNoFragment(type)) {
                    fragment = new MinistryBuildInfoDialog();
                }
                break;
            case MINISTRY_BUILD_CONSTRUCTION:
                if (isNoFragment(type)) {
                    fragment = new MinistryBuildConstructionDialog();
                }
                break;
            case BIG_RESEARCH_DIALOG:
                if (isNoFragment(type)){
                    fragment = new BigResearchDialog();
                }
                break;
            case CONFIRM_BIG_RESEARCH_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new ConfirmationBigResearchDialog();
                }
                break;
            case OPEN_MAP_OF_DIALOG:
                // This case opens a map directly and leaves fragment null, so nothing is queued or
                // tagged. The argument must hold "countryId".
                openMap(null, false, null, argument.getInt("countryId"));
                break;
            case OPEN_3D_MAP_DIALOG:
                open3DMap();
                break;
            case LOSSES_DIALOG:
                fragment = new LossesDialog();
                break;
            case DUSTING_EYES:
                if (isNoFragment(type)) {
                    fragment = new DustingEyesDialog();
                }
                break;
            case ANNEXED_COUNTRY:
                if (isNoFragment(type)) {
                    fragment = new AnnexedCountryDialog();
                }
                break;
            case ALL_ANNEXED_COUNTRIES:
                if (isNoFragment(type)) {
                    fragment = new AllAnnexedCountriesDialog();
                }
                break;
            case SEND_COLONY:
                if (isNoFragment(type)) {
                    fragment = new SendColonyDialog();
                }
                break;
            case SEND_ARMY:
                if (isNoFragment(type)) {
                    fragment = new SendArmyDialog();
                }
                break;
            case CAPTURED_COLONY:
                if (isNoFragment(type)) {
                    fragment = new CapturedColonyDialog();
                }
                break;
            case COUNTRY_MESSAGE:
                if (isNoFragment(type)) {
                    fragment = new CountryMessageDialog();
                }
                break;
            case ASK_ATTACK:
                if (isNoFragment(type)) {
                    fragment = new AskAttackDialog();
                }
                break;
            case DEMAND_RESOURCES:
                if (isNoFragment(type)) {
                    fragment = new DemandResourcesDialog();
                }
                break;
            case PARLEY_NO_INVADERS:
                if (isNoFragment(type)) {
                    fragment = new ParleyNoInvaders();
                }
                break;
            case UNAVAILABLE_RESOURCES_AFTER_UPDATE:
                if (isNoFragment(type)) {
                    fragment = new UnavailableResourcesAfterUpdateDialog();
                }
                break;
            case OFFICER_RANK:
                if (isNoFragment(type)) {
                    fragment = new OfficersRankSelectionDialog();
                }
                break;
            case START_WAR3D:
                // No start-battle dialog is created while the activity is finishing. A non-null
                // argument allows a second dialog even when one with this tag exists.
                if (!isFinishing() && (isNoFragment(type) || argument != null)) {
                    fragment = new StartWar3dDialog();
                }
                break;
            case WAR_END:
                // Without GL 3.0 the duplicate check is skipped, so the war-end dialog is always
                // created.
                if (isNoFragment(type) || !GameEngineController.isGL30) {
                    fragment = new WarEndDialog();
                    // When the dialog is going to be queued rather than shown now,
                    // Map3DActivity.noRestoreBattle is cleared first.
                    if (savedInstanceStateDone || paused) {
                        Map3DActivity.noRestoreBattle = false;
                    }
                }
                break;
            case WAR_END_LOSE:
                if (isNoFragment(type) || !GameEngineController.isGL30) {
                    fragment = new WarEndLoseDialog();
                }
                break;
            case HELP_TO_ALL:
                if (isNoFragment(type)) {
                    fragment = new HelpToAllDialog();
                }
                break;
            case SUBSCRIPTION_EXPIRED:
                // The static flag limits this dialog to one showing while the flag stays set, in
                // addition to the tag check.
                if (isNoFragment(type) && !SubscriptionExpiredDialog.subscriptionShowOne) {
                    fragment = new SubscriptionExpiredDialog();
                }
                break;
            case SELL_OUT_SUBSCRIPTION:
                if (isNoFragment(type)) {
                    fragment = new SellOutSubscriptionDialog();
                }
                break;
            case SELL_OUT_GEMS_MADNESS_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new SellOutGemsMadnessDialog();
                }
                break;
            case SELL_OUT_ROYAL_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new SellOutRoyalDialog();
                }
                break;
            case SELL_OUT_START_DIALOG:
                if (isNoFragment(type)) {
                    fragment = new SellOutStartDialog();
                }
                break;
            case SELL_OUT:
                if (isNoFragment(type)) {
                    fragment = new SellOutInfoDialog();
                }
                break;
        }
        // Events that only open a map, or whose guards found a matching dialog already shown,
        // leave fragment null and end here without queuing anything.
        if (fragment == null) {
            return;
        }
        // A null argument leaves the fragment without arguments. Several cases above read argument
        // directly (containsKey, getInt) and throw if it is null, so callers of those event types
        // must pass a bundle.
        if (argument != null) {
            fragment.setArguments(argument);
        }
        // Non-short-circuit OR, so both flags are always read; either one being true defers the
        // dialog. Committing a fragment transaction after state is saved would throw, so the
        // dialog goes to pendingDialogs instead of being shown.
        if (savedInstanceStateDone | paused) {
            pendingDialogs.add(fragment);
        } else {
            // A closeable dialog held here is paused and released just before a new dialog is
            // shown, so at most one is tracked at a time. Queued dialogs skip this step.
            if (baseCloseableDialog != null) {
                baseCloseableDialog.onPause();
                baseCloseableDialog = null;
            }
            // The tag is the enum name, so the findFragmentByTag and isNoFragment checks above can
            // find this dialog again and block a duplicate.
            fragment.show(fragmentManager, tag);
        }
    }
}
