/*
 * Runs a 3D battle as a libGDX Game. The constructor reduces a JSON map of per-type count arrays
 * to one count per type. create either builds and initialises a GameController with those counts
 * and the invasion ID, or, when one already exists, has it reload its data, and then shows it as
 * the screen. pause stops and clears the shared Timer and sets a preferences flag. Unless the
 * battle has ended, it settles any pending attack or core shot, autosaves when a save exists, and
 * decides which side moves next; resume undoes the rendering and running changes.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.core;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.EnumMapInstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class Gdx3DGameBattle extends Game {

    private GameController gameController;

    private EnumMap<TypeObjects, Integer> counts = new EnumMap<>(TypeObjects.class);
    private int invasionID;

    public Gdx3DGameBattle(String jsonCounts, int invasionID) {
        // The TypeToken keeps the generic key and value types that erasure would drop, so Gson can
        // match the EnumMap type against the adapter registered for it.
        Type type = new TypeToken<EnumMap<TypeObjects, Integer[]>>() {}.getType();

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(type, new EnumMapInstanceCreator<>(TypeObjects.class))
                .create();
        EnumMap<TypeObjects, Integer[]> countsIntermediate = gson.fromJson(jsonCounts, type);
        // only the first value of each type's array is used
        for (Map.Entry<TypeObjects, Integer[]> recruitCounts : countsIntermediate.entrySet()) {
            // For example {"Boat":[3,5]} yields counts Boat → 3. Each array needs at least one
            // element, or indexing [0] throws.
            counts.put(recruitCounts.getKey(), recruitCounts.getValue()[0]);
        }
        this.invasionID = invasionID;
    }

    @Override
    public void create() {
        // create can run again while the controller survives; the existing controller then reloads
        // its data instead of being rebuilt.
        if (gameController == null) {
            gameController = new GameController(this, counts, invasionID);
            gameController.init();
        } else {
            gameController.loadedDataAfterPause();
        }
        setScreen(gameController);
    }

    @Override
    public void dispose() {
        // The controller reference is dropped after closing the 3D map, so a later create builds
        // and initialises a fresh one.
        if (counts != null) {
            counts.clear();
        }
        if (gameController != null) {
            gameController.close3dMap();
            gameController = null;
        }
    }

    @Override
    public void pause() {
        Timer.instance().stop();
        Timer.instance().clear();

        // This flag is written before any controller check, so it is set even when no controller
        // exists or the game has ended.
        GameEngineController.getShared().edit().putBoolean("isPauseChecked",true).apply();

        if (gameController != null) {
            // Continuous rendering stays off while paused; resume switches it back on.
            Gdx.graphics.setContinuousRendering(false);
            gameController.setGameRunning(false);

            if (!gameController.isEndGame) {
                gameController.isPause = true;

                gameController.stopGame();

                if (gameController.interactiveController != null) {
                    // Pending attacks are settled only when the interactive step is 4 or -1 and at
                    // least one detachment is selected.
                    if (gameController.interactiveController.getStep() == 4
                            || gameController.interactiveController.getStep() == -1) {

                        ArrayList<Detachment> attacker = gameController.getSelectedDetachments();

                        if (attacker.size() > 0) {
                            // With isCalcDamage 0, the HP check runs on the first one or two
                            // selected detachments. With -2, the boat or catapult is reset after
                            // its core shot and the cell selection is cleared in the controller
                            // and in saved settings. Other values change nothing here.
                            if (gameController.isCalcDamage == 0) {
                                if (gameController.interactiveController.getStep() == 4) {
                                    // At step 4 on the opponent's turn the selection order is
                                    // reversed, so the other detachment is passed first to
                                    // callCheckedHP.
                                    if (!gameController.isQueuePlayer) {
                                        Collections.reverse(attacker);
                                    }
                                }

                                gameController.callCheckedHP(attacker.get(0),
                                        attacker.size() > 1 ? attacker.get(1) : null);
                            } else if (gameController.isCalcDamage == -2) {
                                if (attacker.get(0).getTypeObjects() == TypeObjects.Boat) {
                                    gameController.boatController.resetAfterCoreShot(attacker.get(0));
                                } else {
                                    gameController.catapultController.resetAfterCoreShot(attacker.get(0));
                                }

                                gameController.unSelectedCell(null);
                                gameController.setToNullSelectedCell();
                                gameController.cellController.setSelectedCell(null);

                                UserSettingsController.saveSelectedCell(-1, -1);
                            }
                        }
                    }
                }

                // DO AUTOSAVE GAME ON MAP
                if (GameEngineController.getSave3DRepository().isSaved()) {
                    // The game is autosaved only when the repository already reports a save.
                    gameController.saveGame(false);
                }
                gameController.pause();
                // hand the turn over when the current side has no moves left
                if (gameController.isQueuePlayer && !gameController.isPlayerMovesLeft(false)) {
                    gameController.isQueuePlayer = false;
                    gameController.setMovingUnits(true);
                    GameEngineController.getShared().edit().putBoolean("isPassing",true).apply();
                } else if (!gameController.isQueuePlayer && !gameController.isBotDetachmentAllowedLeft()) {
                    gameController.isQueuePlayer = true;
                    gameController.setMovingUnits(false);
                    GameEngineController.getShared().edit().putBoolean("isPassing",true).apply();
                } else if (gameController.isQueuePlayer && gameController.isPlayerMovesLeft(false)) {
                    gameController.setMovingUnits(false);
                    gameController.unSelectedCell(null);
                    gameController.setToNullSelectedCell();
                    gameController.cellController.setSelectedCell(null);
                    UserSettingsController.saveSelectedCell(-1, -1);
                } else if (!gameController.isQueuePlayer && gameController.isBotDetachmentAllowedLeft()) {
                    gameController.setMovingUnits(true);
                }
                // The queue is stored in user settings only once the world models controller
                // reports done.
                if(gameController.worldModelsController!=null && gameController.worldModelsController.isDone()){
                    UserSettingsController.getInstance().setQueue(gameController.isQueuePlayer);
                }
            }
        }
    }

    /**
     * After this, the next create builds and initialises a new controller instead of reloading the
     * old one.
     */
    public void setToNullGameController() {
        gameController = null;
    }

    @Override
    public void render() {
        super.render();
    }

    @Override
    public void resume() {
        super.resume();
        // isPause and the other flags set in pause are not reset here.
        Gdx.graphics.setContinuousRendering(true);
        if (gameController != null) {
            gameController.setGameRunning(true);
        }
    }
}
