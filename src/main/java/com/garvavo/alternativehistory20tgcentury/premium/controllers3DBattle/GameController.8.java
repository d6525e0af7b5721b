package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.NewspaperController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.StorageController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.NewspaperNewsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.Map3DFragment;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.KeyValueClass;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.NewspaperNews;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MilitaryResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    public PerspectiveCamera camera;
    public InfantrymanController infantrymanController;
    public PanzerController panzerController;
    public CatapultController catapultController;
    public BomberController bomberController;
    public SubmarineController submarineController;
    public BoatController boatController;


    public int indexTargetDetachment = -1;
    public int currentBehavior = 0;
    private boolean isGameRunning = true;

    public Detachment selectedDetachments;
    public boolean isPlayerWin = false;
    private boolean isFire = false;
    public boolean isEndGame = false;

    public int invasionId;

    public CellController cellController;
    public ClosestRayResultCallback closestRayResultCallback;

    /**
     * Runs one bot move: picks a bot detachment that can still act and has a path to an enemy,
     * then sends it there. If no such detachment or path exists, the turn passes to the player.
     */
    public void findAndKill() {
        // Behavior 1 marks the bot's search-and-attack mode while this move is being prepared.
        currentBehavior = 1;

        setMovingUnits(true);

        // Clearing the cached tree first means the check below always finds it empty (or null), so
        // the tree is rebuilt on every call instead of being reused from an earlier move.
        if (treeCollections != null) {
            treeCollections.clear();
        }

        if (getTreeCollections() == null || treeCollections.size() == 0) { // lookup the tree first time
            // When the tree cannot be built, the bot attack is queued again rather than passing
            // the turn. A tree that builds but has no cells does neither.
            if (initTreeCollections()) {
                if (getTreeCollections().size() > 0) {
                    // Only infantry, panzer and siege detachments are gathered here. Bomber,
                    // submarine and boat detachments never start a bot move from this method.
                    CopyOnWriteArrayList<Detachment> userCopy = new CopyOnWriteArrayList<>(); // bot detachments that can still move
                    if (infantrymanController.baseCollections.get(Side.BOT) != null) {
                        for (Detachment detachment : infantrymanController.baseCollections.get(Side.BOT)) {
                            // A detachment qualifies only with steps left, with isAllowed set, and
                            // with its first instance not DEAD. An empty info list would throw
                            // here.
                            if (detachment.getCountStep() > 0 && detachment.isAllowed() && ((InstancedInfo) detachment.getInfo().get(0)).getAct() != Act.DEAD) {
                                userCopy.add(detachment);
                            }
                        }
                    }

                    if (panzerController.baseCollections.get(Side.BOT) != null) {
                        for (Detachment detachment : panzerController.baseCollections.get(Side.BOT)) {
                            if(detachment.getCountStep() > 0 && detachment.isAllowed() && ((InstancedInfo) detachment.getInfo().get(0)).getAct() != Act.DEAD) {
                                userCopy.add(detachment);
                            }
                        }
                    }

                    if (catapultController.baseCollections.get(Side.BOT) != null) {
                        for (Detachment detachment : catapultController.baseCollections.get(Side.BOT)) {
                            if (detachment.getCountStep() > 0 && detachment.isAllowed() && ((InstancedInfo) detachment.getInfo().get(0)).getAct() != Act.DEAD) {
                                userCopy.add(detachment);
                            }
                        }
                    }

                    if (userCopy.size() > 0) {
                        // The key is the index of the chosen detachment and the value is its path.
                        // An empty path means no detachment can reach an enemy.
                        KeyValueClass kvc = findPathTreeMassive(userCopy, treeCollections); // search for a path to an enemy
                        if (kvc.getValue().size() > 0) { // path found lets go
                            selectedDetachments = getDetachmentByIndex(kvc.getKey());
                            // Bones are added and the cell selected before the move starts, so the
                            // moving detachment is shown as selected while it travels.
                            selectedDetachments.addBones();
                            cellController.setSelectedCell(selectedDetachments.getCellDetachment());
                            letsGoBotDetachment(selectedDetachments, kvc, true); // detachment to attack nearest enemy
                        } else {
                            // way to the enemy has not been found, time to pass the turn to the player
                            passingTheTurnToThePlayer();
                        }
                    } else {
                        // no combat-ready detachments, it's time to pass the turn
                        passingTheTurnToThePlayer();
                    }
                }
            } else {
                queueAttackBot(); // the tree is empty and can't be loaded
            }
        }
    }

    private ArrayList<Cell> treeCollections;

    /**
     * Ends the 3D battle and applies the outcome to both countries. This covers population losses,
     * plunder when the player was invaded and lost, gems when the player invaded and won, and
     * saving to the database. Any exception is only logged, and every step after the failing one
     * is skipped.
     */
    public void endGame(boolean tDispose) {
        try {
            GameEngineController.getSave3DRepository().setMapOpen(false);
            UserSettingsController.getInstance().saveMapOpen(false);

            // Set early so code running during the rest of the teardown can already see that the
            // game is over.
            isEndGame = true; // game is finished

            if (Map3DActivity.instance != null) {
                Map3DActivity.instance.closeActivity();
            }

            OnOneClickListener.globalClick(true);

            if (closestRayResultCallback != null) {
                closestRayResultCallback.dispose();
            }
            closestRayResultCallback = null;

            // The saved 3D battle tables are cleared before the result is computed, so a battle
            // that is reopened cannot resume this one.
            GameEngineController.getSave3DRepository().clearAllTable();

            stopTimer(); // stop the timer when the game ends

            UserSettingsController.getInstance().saveButtonPressStart(false);
            UserSettingsController.saveSelectedCell(-1, -1);
            UserSettingsController.getInstance().setTargetBot(-1);

            indexTargetDetachment = -1;
            isFire = false;

            if (GameEngineController.getSave3DGameController() != null) {
                GameEngineController.getSave3DGameController().dispose();
            }

            double randomForPly;
            double randomForBot;
            boolean isPlundering;

            Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);
            // lets start the calculation of the result
            if (isPlayerWin) {
                // The winner's factor is a tenth: randomBetween(1, 10) yields values such as 0.1
                // for 1 or 1.0 for 10. The loser's factor is a whole number from randomBetween(1,
                // 3). Both factors feed decreasingCountryPopulation below.
                int randomForPlyInt = RandomHelper.randomBetween(1, 10);
                randomForPly = (double) randomForPlyInt / 10.0;

                int randomForBotInt = RandomHelper.randomBetween(1, 3);
                randomForBot = (double) randomForBotInt;

                PlayerCountry.getInstance().getMainResources().setRatingAfterWar(true);

            } else {
                // The roles are swapped on a loss: the player gets the whole-number factor and the
                // enemy gets the tenth.
                int randomForPlyInt = RandomHelper.randomBetween(1, 3);
                randomForPly = (double) randomForPlyInt;
                int randomForBotInt = RandomHelper.randomBetween(1, 10);
                randomForBot = (double) randomForBotInt / 10.0;

                PlayerCountry.getInstance().getMainResources().setRatingAfterWar(false);

                UpdatesListener.update(MilitaryActionsUpdated.class);
                CalendarController.getInstance().updateMovementOnMapDialog();
            }

            // determine the enemy country
            int enemyId;
            // The enemy is whichever side of the invasion is not the player. This holds whether
            // the player was the invader or the target.
            if (invasion.getTargetCountryId() != PlayerCountry.getInstance().getId()) {
                enemyId = invasion.getTargetCountryId();
            } else {
                enemyId = invasion.getInvaderCountryId();
            }
            Country enemy = CountriesController.getInstance().getCountryById(enemyId);
            int gemsReward = 0;
            // gems only when the player invaded the enemy
            if (enemy.getId() == invasion.getTargetCountryId()) {
                InvasionController invasionController = InvasionController.getInstance();
                gemsReward = invasionController.getGemsReward(new BigDecimal(PlayerCountry.getInstance().getMilitaryTotalPotential()), new BigDecimal(enemy.getMilitaryTotalPotential()));
            }

            // The player's loss is applied to its population segments, while the enemy's loss is
            // applied to the Country object.
            InvasionController.getInstance().decreasingCountryPopulation(PlayerCountry.getInstance().getPopulationSegments(), randomForPly);
            InvasionController.getInstance().decreasingCountryPopulation(enemy, randomForBot);

            // the enemy invaded us and won
            if (!isPlayerWin && invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
                isPlundering = true;
                // resources above the storage capacity go to the enemy
                StorageController sc = GameEngineController.getInstance().getStorageController();

                MilitaryResources militaryResources = PlayerCountry.getInstance().getMilitaryResources();


                BigDecimal militaryStorage = sc.getMaxResourcesInStorages(StorageType.MILITARY);
                // Each resource type is compared on its own against the same military storage
                // capacity. For example, with capacity 100 and an amount of 130, the enemy gains
                // 30 and the player keeps exactly 100. Types at or below capacity are not changed.
                for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
                    MilitaryBuildingType recourse = MilitaryBuildingType.values()[i];
                    BigDecimal amount = militaryResources.getAmountByType(recourse);
                    if (militaryStorage.compareTo(amount) <= 0) {
                        BigDecimal surplus = amount.subtract(militaryStorage);
                        enemy.getMilitaryResources().setAmountByType(recourse, enemy.getMilitaryResources().getAmountByType(recourse).add(surplus));
                        PlayerCountry.getInstance().getMilitaryResources().setAmountByType(recourse, amount.subtract(surplus));
                    } else if (militaryStorage.compareTo(BigDecimal.ZERO) == 0) {
                        enemy.getMilitaryResources().setAmountByType(recourse, enemy.getMilitaryResources().getAmountByType(recourse).add(amount));
                        PlayerCountry.getInstance().getMilitaryResources().setAmountByType(recourse, BigDecimal.ZERO);
                    }

                }


                FossilResources fossilResources = PlayerCountry.getInstance().getFossilResources();
                // Fossil resources follow the same rule against the fossil storage capacity: only
                // the part above capacity moves to the enemy.
                BigDecimal fossilStorage = sc.getMaxResourcesInStorages(StorageType.FOSSIL);
                for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
                    FossilBuildingType recourse = FossilBuildingType.values()[i];


                    BigDecimal amount = fossilResources.getAmountByType(recourse);
                    if (fossilStorage.compareTo(amount) <= 0) {
                        BigDecimal surplus = amount.subtract(fossilStorage);
                        enemy.getFossilResources().setAmountByType(recourse, enemy.getFossilResources().getAmountByType(recourse).add(surplus));
                        PlayerCountry.getInstance().getFossilResources().setAmountByType(recourse, amount.subtract(surplus));
                    } else if (fossilStorage.compareTo(BigDecimal.ZERO) == 0) {
                        enemy.getFossilResources().setAmountByType(recourse, enemy.getFossilResources().getAmountByType(recourse).add(amount));
                        PlayerCountry.getInstance().getFossilResources().setAmountByType(recourse, BigDecimal.ZERO);
                    }

                }


                DomesticResources domesticResources = PlayerCountry.getInstance().getDomesticResources();
                // Domestic resources follow the same rule against the domestic storage capacity.
                BigDecimal domesticStorage = sc.getMaxResourcesInStorages(StorageType.DOMESTIC);

                for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
                    DomesticBuildingType recourse = DomesticBuildingType.values()[i];


                    BigDecimal amount = domesticResources.getAmountByType(recourse);
                    if (domesticStorage.compareTo(amount) <= 0) {
                        BigDecimal surplus = amount.subtract(domesticStorage);
                        enemy.getDomesticResources().setAmountByType(recourse, enemy.getDomesticResources().getAmountByType(recourse).add(surplus));
                        PlayerCountry.getInstance().getDomesticResources().setAmountByType(recourse, amount.subtract(surplus));
                    } else if (domesticStorage.compareTo(BigDecimal.ZERO) == 0) {
                        enemy.getDomesticResources().setAmountByType(recourse, enemy.getDomesticResources().getAmountByType(recourse).add(amount));
                        PlayerCountry.getInstance().getDomesticResources().setAmountByType(recourse, BigDecimal.ZERO);
                    }

                }

                MainResources mainResources = PlayerCountry.getInstance().getMainResources();

                BigDecimal goldStorage = sc.getMaxResourcesInStorages(StorageType.GOLD);
                // The budget passes through doubleValue, so the gold amount compared and moved has
                // only double precision.
                BigDecimal budget = new BigDecimal(mainResources.getBudget().doubleValue());

                // Only the gold above the gold storage capacity is moved. For example, with
                // capacity 500 and a budget of 800, the enemy gains 300 and the player loses 300.
                if (goldStorage.compareTo(budget) <= 0) {
                    budget = budget.subtract(goldStorage);
                    enemy.addResourcesByType(OtherResourceType.GOLD, budget);
                    PlayerCountry.getInstance().decResourcesByType(OtherResourceType.GOLD, budget);
                } else if (goldStorage.compareTo(BigDecimal.ZERO) == 0) {
                    enemy.addResourcesByType(OtherResourceType.GOLD, budget);
                    PlayerCountry.getInstance().setResourcesByType(OtherResourceType.GOLD, BigDecimal.ZERO);
                }

                (new MilitaryResourcesRepository()).update(PlayerCountry.getInstance().getMilitaryResources());
                (new FossilResourcesRepository()).update(PlayerCountry.getInstance().getFossilResources());
                (new DomesticResourcesRepository()).update(PlayerCountry.getInstance().getDomesticResources());

                (new MilitaryResourcesRepository()).update(enemy.getMilitaryResources());
                (new FossilResourcesRepository()).update(enemy.getFossilResources());
                (new DomesticResourcesRepository()).update(enemy.getDomesticResources());


                NewspaperController newspaperController = GameEngineController.getInstance().getNewspaperController();
                // The newspaper entry records the plunder with the enemy as the first country and
                // the player as the second.
                newspaperController.addNewspaperNews(new NewspaperNews(newspaperController.generateNewNewsId(), 0, 0, NewspaperNewsType.MILITARY_WAR_WIN_PLUNDER, 0, enemy.getId(), PlayerCountry.getInstance().getId(), null, null, null, "", 0, null, null));

            } else isPlundering = false;

            // The dialog is built after plunder, so it reflects the resources as they stand after
            // the transfer.
            WarEndDialogItem result = generateDialogAndMessage(invasion, isPlundering);

            // gems are given only when the player wins
            if (gemsReward > 0 && isPlayerWin) {
                InvasionController.getInstance().giveGemsRewardAfterBattle(enemy, result, gemsReward);
            }
            resetSaveDeadUnitsOnRightPanel();

            if (Map3DFragment.myGdxGame != null){
                // The game object's reference to this controller is cleared before the database
                // update and the disposal, so it stops using this controller.
                Map3DFragment.myGdxGame.setToNullGameController();
            }

            GameEngineController.executeUpdateToDB();
            isGameRunning = false;

            // Disposal runs only when the caller asks for it and the shared "isDispose" flag is
            // not already true. This keeps the controller from being disposed a second time.
            if (tDispose && !GameEngineController.getShared().getBoolean("isDispose", false)) {
                {
                    dispose();
                }
            }

            // Cleared last, after closeActivity was called on it near the start of this method.
            Map3DActivity.instance = null;

        } catch (Exception e) {
            Gdx.app.log("Error3D", e.getMessage() + KievanLog.getJumpMethod());
        }
    }


    /**
     * Sums the army potential of every player detachment across all six unit controllers.
     * BigInteger keeps the total from overflowing. Null or empty collections add nothing, so a
     * player with no units returns zero.
     */
    public BigInteger getArmyPotentialPlayer() {
        BigInteger temp = BigInteger.ZERO;

        if (infantrymanController.baseCollections.get(Side.PLAYER) != null && infantrymanController.baseCollections.get(Side.PLAYER).size() > 0) {
            for (Detachment detachment : infantrymanController.baseCollections.get(Side.PLAYER)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (panzerController.baseCollections.get(Side.PLAYER) != null && panzerController.baseCollections.get(Side.PLAYER).size() > 0) {
            for (Detachment detachment : panzerController.baseCollections.get(Side.PLAYER)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (bomberController.baseCollections.get(Side.PLAYER) != null && bomberController.baseCollections.get(Side.PLAYER).size() > 0) {
            for (Detachment detachment : bomberController.baseCollections.get(Side.PLAYER)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (submarineController.baseCollections.get(Side.PLAYER) != null && submarineController.baseCollections.get(Side.PLAYER).size() > 0) {
            for (Detachment detachment : submarineController.baseCollections.get(Side.PLAYER)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (catapultController.baseCollections.get(Side.PLAYER) != null && catapultController.baseCollections.get(Side.PLAYER).size() > 0) {
            for (Detachment detachment : catapultController.baseCollections.get(Side.PLAYER)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (boatController.baseCollections.get(Side.PLAYER) != null && boatController.baseCollections.get(Side.PLAYER).size() > 0) {
            for (Detachment detachment : boatController.baseCollections.get(Side.PLAYER)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        return temp;
    }

    /**
     * Same sum as for the player, taken over the bot side of each controller.
     */
    public BigInteger getArmyPotentialBot() {
        BigInteger temp = BigInteger.ZERO;
        if (infantrymanController.baseCollections.get(Side.BOT) != null && infantrymanController.baseCollections.get(Side.BOT).size() > 0) {
            for (Detachment detachment : infantrymanController.baseCollections.get(Side.BOT)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (panzerController.baseCollections.get(Side.BOT) != null && panzerController.baseCollections.get(Side.BOT).size() > 0) {
            for (Detachment detachment : panzerController.baseCollections.get(Side.BOT)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (bomberController.baseCollections.get(Side.BOT) != null && bomberController.baseCollections.get(Side.BOT).size() > 0) {
            for (Detachment detachment : bomberController.baseCollections.get(Side.BOT)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (submarineController.baseCollections.get(Side.BOT) != null && submarineController.baseCollections.get(Side.BOT).size() > 0) {
            for (Detachment detachment : submarineController.baseCollections.get(Side.BOT)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (catapultController.baseCollections.get(Side.BOT) != null && catapultController.baseCollections.get(Side.BOT).size() > 0) {
            for (Detachment detachment : catapultController.baseCollections.get(Side.BOT)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        if (boatController.baseCollections.get(Side.BOT) != null && boatController.baseCollections.get(Side.BOT).size() > 0) {
            for (Detachment detachment : boatController.baseCollections.get(Side.BOT)) {
                temp = temp.add(detachment.getArmyPotential());
            }
        }

        return temp;
    }

    @Override
    public boolean fling(float v, float v1, int i) {
        return false;
    }

    public PerspectiveCamera getCamera() {
        return camera;
    }

    /**
     * Maps a unit type to its controller's side-keyed detachment lists. Types without a controller
     * return null, so callers must check the result.
     */
    public EnumMap<Side, CopyOnWriteArrayList<Detachment>> getBase(TypeObjects type) {
        switch (type) {
            case Infantryman:
                return infantrymanController.baseCollections;
            case Panzer:
                return panzerController.baseCollections;
            case Submarine:
                return submarineController.baseCollections;
            case Boat:
                return boatController.baseCollections;
            case Siege_Weapon:
                return catapultController.baseCollections;
            case Bomber:
                return bomberController.baseCollections;
            default:
                return null;
        }
    }

    /**
     * Returns the animation speed of the matching unit controller. Types without a controller
     * return 0.
     */
    public float getAnimSpeed(TypeObjects typeObjects) {
        switch (typeObjects) {
            case Infantryman:
                return infantrymanController.animationSpeed;
            case Panzer:
                return panzerController.animationSpeed;
            case Submarine:
                return submarineController.animationSpeed;
            case Boat:
                return boatController.animationSpeed;
            case Siege_Weapon:
                return catapultController.animationSpeed;
            case Bomber:
                return bomberController.animationSpeed;
        }
        return 0;
    }

}
