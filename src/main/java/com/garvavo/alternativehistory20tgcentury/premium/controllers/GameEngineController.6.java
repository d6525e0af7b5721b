package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.Save3DGameController;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.RestartLoadingListener;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.GameTime;
import com.garvavo.alternativehistory20tgcentury.premium.models.InAppShopPurchases;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DiplomacyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.GameTimeRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.IdeologyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InAppShopPurchasesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistriesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistryStatisticRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PopulationSegmentRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ReligionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DatabaseQueryHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Central controller for restarting a game. Static fields are shared by every instance and survive
 * across restarts unless cleared here.
 */
public class GameEngineController {

    public static int playerCountryId;
    private int mapTooltip;
    private int map3DTooltip;

    private boolean newStart;

    private static InAppShopController inAppShopController;

    private DatabaseQueryHelper databaseQueryHelper;
    private static Save3DGameController save3DGameController;
    public static RestartLoadingListener currentLoadingListener;

    private final ArrayList<GameControllerObserver> observers = new ArrayList<>();
    private static final List<StackElement> backstack = new ArrayList<>();

    public void randomize3DMapToolTip() {
        map3DTooltip = RandomHelper.randomBetween(1, 6);
    }

    public void randomizeMapTooltip() {
        mapTooltip = RandomHelper.randomBetween(1, 19);
    }

    /**
     * Clears game state and then calls startGame. The "FirstLoadGameSelectCountry" flag picks the
     * path. If it is set, every controller and the database are wiped. If it is not set, this is
     * the first country selection: the flag is set, and only the player's country data is swapped
     * when the chosen country differs.
     */
    public void restartGame(RestartLoadingListener loadingListener) {
        long startRestartTime = System.currentTimeMillis();

        SharedPreferences shared = this.getContext().getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        // Marked before any work, so "RestartLoadingStatus" is already true while the restart
        // runs.
        shared.edit().putBoolean("RestartLoadingStatus", true).apply();

        if (getShared().getBoolean("FirstLoadGameSelectCountry", false)) {
            // The listener is stored only on this path. On the other path, later progress calls
            // use whatever listener was stored earlier, which may be null or a previous one.
            GameEngineController.currentLoadingListener = loadingListener;
            if (loadingListener != null) {
                loadingListener.addProgress(1);
            }
            KievanLog.main("GameEngineController -> restartGame()");

            CalendarController cc = CalendarController.getInstance();
            cc.pauseGame();
            // Observers are dropped before the tables go, so none of them reacts to the wipe.
            observers.clear();

            addDropStatementsToTransaction();
            // Runs the queued drop statements together in one transaction.
            databaseQueryHelper.executeInTransaction();

            if (save3DGameController != null) {
                save3DGameController.dispose();
            }

            // Calendar months are zero-based, so month 0 with day 1 is 1 January 1900. This
            // matches the GameTime built below.
            Calendar start = Calendar.getInstance();
            start.set(1900, 0, 1);
            cc.setCurrentDate(start);
            GameTime gameTime = new GameTime(1900, 0,1, R.id.playButton, 0);
            cc.setTime(gameTime);
            cc.setBugfixDoubleWin(false);
            GameTimeRepository gameTimeRepository = new GameTimeRepository();
            gameTimeRepository.save(cc.getGameTime());

            // Non-consumable purchases are written back after the wipe, so owned items survive the
            // restart.
            InAppShopPurchases nonConsumablePurchases = inAppShopController.getNonConsumablePurchases();
            InAppShopPurchasesRepository inAppShopPurchasesRepository = new InAppShopPurchasesRepository();
            inAppShopPurchasesRepository.save(nonConsumablePurchases);

            if (GameEngineController.currentLoadingListener != null) {
                GameEngineController.currentLoadingListener.addProgress(1);
            }

            // The pause button is checked before pausing again, so the time controls show the
            // paused state.
            cc.setCheckedButton(R.id.pauseButton);
            cc.pauseGame();

            // The player country is dropped before the controllers reset, so none of them reads
            // the old instance.
            PlayerCountry.dropPlayerCountry();

            PlayerCountryController.getInstance().reset();
            CountriesController.getInstance().reset();
            FossilResourcesController.getInstance().reset();
            PopulationController.getInstance().reset();
            ArmyBuildingController.getInstance().reset();
            DraftController.getInstance().reset();
            MilitaryResourcesController.getInstance().reset();
            FossilBuildingController.getInstance().reset();
            MinistryProductionController.getInstance().reset();
            DomesticBuildingController.getInstance().reset();
            DomesticResourcesController.getInstance().reset();
            SpiesController.getInstance().reset();
            SaboteurController.getInstance().reset();
            DrillLevelController.getInstance().reset();
            TradeController.getInstance().reset();
            AnnexationController.getInstance().reset();
            DiplomacyController.getInstance().reset();
            RatingController.getInstance().reset();
            InvasionController.getInstance().reset();
            CaravanController.getInstance().reset();
            TributeController.getInstance().reset();
            ResearchController.getInstance().reset();
            EventController.getInstance().reset();
            LawsController.getInstance().reset();
            ReligionController.getInstance().reset();
            MeetingsController.getInstance().reset();
            OfficersController.getInstance().reset();
            PartyController.getInstance().reset();
            StatisticsController.getInstance().reset();
            StorageController.getInstance().reset();
            InAppShopController.getInstance().reset();
            NewspaperController.getInstance().reset();
            NewsController.getInstance().reset();
            MessagesController.getInstance().reset();
            MapController.getInstance().reset();
            ColoniesController.getInstance().reset();
            BanditsController.getInstance().reset();
            IdeologyController.getInstance().reset();
            MinistriesController.getInstance().reset();
            BigResearchController.getInstance().reset();
            MissionsController.getInstance().reset();
            AchievementController.getInstance().reset();
            MercenariesController.getInstance().reset();
            AlliedArmyController.getInstance().reset();
            WarHistoryController.getInstance().reset();
            HighscoreController.getInstance().reset();
            // Only the tutorial-started state is reset here, not the whole interactive controller.
            InteractiveController.getInstance().resetTutorialStartedState();
        } else {
            getShared().edit().putBoolean("FirstLoadGameSelectCountry", true).apply();

            int selectedPlayerCountryId = PlayerCountry.getInstance().getId();

            // Nothing is rebuilt when the selected country is the current one.
            if (selectedPlayerCountryId != playerCountryId) {
                MapController.getInstance().reset();

                // The chosen country is restored before the current one is deleted.
                CountriesController.getInstance().restoreCountry(selectedPlayerCountryId);
                CountriesController.getInstance().deleteCountry(playerCountryId);

                CountryRepository countryRepository = new CountryRepository();
                List<Country> nonSort = CountriesController.getInstance().getCountryNonSort();

                // Travel days and starting relationships are read from the row of playerCountryId
                // in the static distance and attitude tables, indexed by each country's id.
                for (Country countryIterator : nonSort) {
                    countryIterator.setTravellingDays(CountryDistances.distances[playerCountryId][countryIterator.getId()]);
                    // Attitude -1 gives relationship 25, attitude 1 gives 75, and any other value
                    // gives 50.
                    if (CountryConstants.attitudes[playerCountryId][countryIterator.getId()] == -1) {
                        countryIterator.setRelationship(25);
                    } else if (CountryConstants.attitudes[playerCountryId][countryIterator.getId()] == 1) {
                        countryIterator.setRelationship(75);
                    } else {
                        countryIterator.setRelationship(50);
                    }
                    // Each country is written back one by one, outside the drop transaction below.
                    countryRepository.update(countryIterator);
                }

                PlayerCountry.dropPlayerCountry();
                DiplomacyController.getInstance().reset();
                MinistriesController.getInstance().reset();
                MinistryProductionController.getInstance().reset();
                FossilBuildingController.getInstance().reset();
                DomesticBuildingController.getInstance().reset();
                ArmyBuildingController.getInstance().reset();
                IdeologyController.getInstance().reset();
                ReligionController.getInstance().reset();

                // The drop statements for player-country data are queued and then executed in one
                // transaction before executeUpdateToDB runs.
                databaseQueryHelper.addToStatementList(new PlayerCountryRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new PopulationSegmentRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new MinistriesRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new MinistryStatisticRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new DiplomacyRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new IdeologyRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new ReligionRepository().createDropStatement());
                databaseQueryHelper.executeInTransaction();
                executeUpdateToDB();
            }

            observers.clear();
        }

        // The back stack is static, so it is cleared on both paths.
        backstack.clear();

        // On the full path, progress adds up to 1 + 1 + 2 + 1 = 5 before startGame runs.
        if (GameEngineController.currentLoadingListener != null) {
            GameEngineController.currentLoadingListener.addProgress(2);
        }

        // Diplomacy must be set up again for the new game.
        shared.edit().putBoolean("NewGameDiplomacyInitialised", false).apply();

        SellOutInfoController.getInstance().startRateGame = System.currentTimeMillis();
        SellOutInfoController.getInstance().sellOutTime = System.currentTimeMillis();

        // newStart is stored as "FirstStartStatus", and the victory and loss flags are cleared for
        // the new game.
        newStart = true;
        shared.edit().putBoolean("FirstStartStatus", newStart).apply();
        shared.edit().putBoolean("ReligionVictory", false).apply();
        shared.edit().putBoolean("MilitaryVictory", false).apply();
        shared.edit().putBoolean("FirstLossWar", false).apply();

        if (GameEngineController.currentLoadingListener != null) {
            GameEngineController.currentLoadingListener.addProgress(1);
        }

        // Elapsed milliseconds are turned into seconds for the log. For example, 2500 ms logs as
        // 2.5.
        double restartTimeInSeconds = (double) (System.currentTimeMillis() - startRestartTime) / 1000;
        KievanLog.log(restartTimeInSeconds + " seconds for clear gameDate and Controller");

        // Passes the original parameter, not the static listener.
        startGame(loadingListener, true, false);
    }

}
