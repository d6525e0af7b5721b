package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.KeyValueClass;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    private static GameController gameController;

    public CloseGridController closeGridController;

    public boolean isCallBot = false;
    public boolean isEndGame = false;
    public PerspectiveCamera camera;
    public Detachment selectedDetachments;
    public BomberController bomberController;
    private ControlPointOnMap controlPointOnMap;
    public InfantrymanController infantrymanController;
    public PanzerController panzerController;
    public CatapultController catapultController;
    public BoatController boatController;
    public SubmarineController submarineController;
    public Interactive3DController interactiveController;
    public CellController cellController;
    public int indexTargetDetachment = -1;

    private Cell targetForest;
    public int currentBehavior = 0;
    public Cell finishCellTree;

    public ArrayList<Integer> showCatapult;


    private void resetCamera() {
        if (camera != null && camera.up != null && camera.direction != null && !isEndGame) {
            camera.up.set(0, 1, 0);
            camera.direction.set(0, 0, -1);
        }
    }

    public static GameController ourInstance() {
        return gameController;
    }

    private void selectBotDetachment(Detachment detachment) {
        closeGridController.removeAllSwordsPicture();
        closeGridController.selectedBotsDetachmentSwordsPicture(detachment);
    }

    // A player detachment hides (spy effect) in a forest cell unless a bot detachment is within 3 cells.
    private void spyOrNotPlayerDetch(Detachment detachment) {
        ArrayList<Detachment> allArmyBot = new ArrayList<>();

        if (infantrymanController.baseCollections.get(Side.BOT) != null && infantrymanController.baseCollections.get(Side.BOT).size() > 0)
            allArmyBot.addAll(infantrymanController.baseCollections.get(Side.BOT));
        if (panzerController.baseCollections.get(Side.BOT) != null && panzerController.baseCollections.get(Side.BOT).size() > 0)
            allArmyBot.addAll(panzerController.baseCollections.get(Side.BOT));
        if (bomberController.baseCollections.get(Side.BOT) != null && bomberController.baseCollections.get(Side.BOT).size() > 0)
            allArmyBot.addAll(bomberController.baseCollections.get(Side.BOT));
        if (submarineController.baseCollections.get(Side.BOT) != null && submarineController.baseCollections.get(Side.BOT).size() > 0)
            allArmyBot.addAll(submarineController.baseCollections.get(Side.BOT));
        if (catapultController.baseCollections.get(Side.BOT) != null && catapultController.baseCollections.get(Side.BOT).size() > 0)
            allArmyBot.addAll(catapultController.baseCollections.get(Side.BOT));
        if (boatController.baseCollections.get(Side.BOT) != null && boatController.baseCollections.get(Side.BOT).size() > 0)
            allArmyBot.addAll(boatController.baseCollections.get(Side.BOT));

        // Units are hidden only before interactive step 5, and never the one the bot is currently
        // targeting. Every other case falls to the else branch, which first clears the spy state.
        if (interactiveController.getStep() < 5 && detachment.getCellDetachment().getIndexDetachment() != indexTargetDetachment) {
            for (Detachment detachmentX : allArmyBot) {
                int x = detachment.getCellDetachment().getColumn() - detachmentX.getCellDetachment().getColumn();
                int y = detachment.getCellDetachment().getRow() - detachmentX.getCellDetachment().getRow();
                if (y < 0)
                    y = y * -1;
                if (x < 0)
                    x = x * -1;
                // Nearness uses the larger of the column and row gaps. A bot 2 columns left and 3
                // rows down is still within range, but 4 rows away is not.
                if (y <= 3 && x <= 3) {
                    detachment.setEffectSpy(false);
                    if (detachment.getTypeObjects() != TypeObjects.Panzer) {
                        detachment.setEffect(Effect.NONE);
                        if (detachment.getTestDecalActors() != null)
                            detachment.getTestDecalActors().setNoneEffect();
                    } else {
                        detachment.setEffect(Effect.POWER);
                        if (detachment.getTestDecalActors() != null)
                            detachment.getTestDecalActors().setIconEffect(TypeObjects.Nothing, detachment);
                    }
                    if (detachment.getTestDecalActors() != null)
                        detachment.getTestDecalActors().updateUI();
                    // The first bot in range reveals the unit and ends the method, so the forest
                    // check below never runs for it.
                    return;
                }
            }
            // A unit outside a forest cell with no bot near keeps whatever effect it already had.
            if (detachment.getCellDetachment().getGround() == TypeObjects.Tree) {
                detachment.setEffectSpy(true);
                detachment.setEffect(Effect.SPY);
                if (detachment.getTestDecalActors() != null) {
                    detachment.getTestDecalActors().setIconEffect(TypeObjects.Tree, selectedDetachments);
                    detachment.getTestDecalActors().updateUI();
                }
                // If the unit the bot was targeting becomes hidden, the target is reset to -1 and
                // that value is stored in user settings.
                if (detachment.getCellDetachment().getIndexDetachment() == indexTargetDetachment) {
                    indexTargetDetachment = -1;
                    UserSettingsController.getInstance().setTargetBot(indexTargetDetachment);
                } else {
                    // Without GL30 the instanced models are re-enabled through postRunnable, which
                    // runs on the render thread. Only units with bones added are affected.
                    if (!GameEngineController.isGL30)
                        Gdx.app.postRunnable(() -> {
                            for (int informationBot = 0; informationBot < detachment.getInfo().size(); informationBot++) {
                                if (detachment.isAddBones()) {
                                    ((InstancedInfo) detachment.getInfo().get(informationBot)).setRender(true);
                                    ((InstancedInfo) detachment.getInfo().get(informationBot)).setVisible(true);
                                }
                            }
                        });
                    if (detachment.getTestDecalActors() != null)
                        detachment.getTestDecalActors().setIconEffect(TypeObjects.Tree, detachment);
                    // Siege weapons listed in showCatapult stay revealed even in a forest. Their
                    // spy flag and effect are turned back off after the forest icon was set.
                    if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                        if (showCatapult != null && showCatapult.size() > 0) {
                            for (Integer index : showCatapult) {
                                if (index == detachment.getCellDetachment().getIndexDetachment()) {
                                    detachment.setEffectSpy(false);
                                    detachment.setEffect(Effect.NONE);
                                    if (detachment.getTestDecalActors() != null)
                                        detachment.getTestDecalActors().setIconEffect(TypeObjects.Nothing, detachment);
                                }
                            }
                        }
                    }
                    if (detachment.getTestDecalActors() != null)
                        detachment.getTestDecalActors().updateUI();
                }
            }
        } else {
            // The unit's visible state is reset first; the spy flag may be set again below.
            // Panzers fall back to POWER rather than NONE.
            detachment.setEffectSpy(false);
            if (detachment.getTypeObjects() != TypeObjects.Panzer) {
                detachment.setEffect(Effect.NONE);
                if (detachment.getTestDecalActors() != null)
                    detachment.getTestDecalActors().setNoneEffect();
            } else {
                detachment.setEffect(Effect.POWER);
                if (detachment.getTestDecalActors() != null)
                    detachment.getTestDecalActors().setIconEffect(TypeObjects.Nothing, detachment);
            }
            if (detachment.getTestDecalActors() != null)
                detachment.getTestDecalActors().updateUI();

            boolean isBotNearBy = false;
            // Unlike the branch above, every bot is scanned with no early exit, because only the
            // final yes/no matters here.
            for (Detachment detachmentX : allArmyBot) {
                int x = detachment.getCellDetachment().getColumn() - detachmentX.getCellDetachment().getColumn();
                int y = detachment.getCellDetachment().getRow() - detachmentX.getCellDetachment().getRow();
                if (y < 0)
                    y = y * -1;
                if (x < 0)
                    x = x * -1;
                if (y <= 3 && x <= 3) {
                    isBotNearBy = true;
                }
            }

            if (!isBotNearBy) {
                // The targeted unit gets the spy flag but keeps its non-SPY effect, so it still
                // counts as visible wherever the effect is checked.
                if (detachment.getCellDetachment().getIndexDetachment() != indexTargetDetachment)
                    detachment.setEffect(Effect.SPY);
                detachment.setEffectSpy(true);
            }
        }
    }

    /**
     * Returns true when no player land unit (infantry, panzer, bomber or catapult) is visible but
     * at least one submarine or boat is. For example, 0 visible land units and 1 visible boat
     * gives true. Units with Effect.SPY are not counted, and missing collections count as zero.
     */
    private boolean playerIsLastBoat() {
        int indexArmyLang = 0;
        int indexArmyWater = 0;
        if (infantrymanController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detachment : infantrymanController.baseCollections.get(Side.PLAYER)) {
                if (detachment.getEffect() != Effect.SPY)
                    indexArmyLang++;
            }
        }
        if (panzerController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detachment : panzerController.baseCollections.get(Side.PLAYER)) {
                if (detachment.getEffect() != Effect.SPY)
                    indexArmyLang++;
            }
        }
        if (bomberController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detachment : bomberController.baseCollections.get(Side.PLAYER)) {
                if (detachment.getEffect() != Effect.SPY)
                    indexArmyLang++;
            }
        }
        if (submarineController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detachment : submarineController.baseCollections.get(Side.PLAYER)) {
                if (detachment.getEffect() != Effect.SPY)
                    indexArmyWater++;
            }
        }
        if (boatController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detachment : boatController.baseCollections.get(Side.PLAYER)) {
                if (detachment.getEffect() != Effect.SPY)
                    indexArmyWater++;
            }
        }
        if (catapultController.baseCollections.get(Side.PLAYER) != null) {
            for (Detachment detachment : catapultController.baseCollections.get(Side.PLAYER)) {
                if (detachment.getEffect() != Effect.SPY)
                    indexArmyLang++;
            }
        }
        return indexArmyLang == 0 && indexArmyWater > 0;
    }

    private void removeBoat(CopyOnWriteArrayList<Detachment> array) {
        // Stepping i back after each removal keeps the element that shifted into slot i from being
        // skipped. For example, with two boats at 0 and 1, both are removed.
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getTypeObjects() == TypeObjects.Boat) {
                array.remove(i);
                i--;
            }
        }
    }

    /**
     * The last cell of the route is the goal. An index above -1 on a cell means another detachment
     * occupies it. massiveRoutBot is the same list as massive.getValue(), so trimming one trims
     * the other.
     */
    private void letsGoBotDetachment(Detachment detachment, KeyValueClass massive, boolean isSmoothMove){
        // The length is taken before any trimming. Comparing against it later shows whether
        // deleteCellsWhenOutBorders shortened the route, which decides ATTACK versus MOVE.
        int lengthBusyRoute = massive.getValue().size();
        isCallBot = false;
        ArrayList<Cell> massiveRoutBot = massive.getValue();
        TypeObjects goalDetachmentType = null;
        // The unit type is read from the first info entry, so info must hold at least one entry.
        TypeObjects targetDetachmentType = ((InstancedInfo) detachment.getInfo().get(0)).getTypeObjects();
        if (massive.getValue().get(massive.getValue().size() - 1).getIndexDetachment() > -1)
            goalDetachmentType = ((InstancedInfo) getDetachmentByIndex(massive.getValue().get(massive.getValue().size() - 1).getIndexDetachment()).getInfo().get(0)).getTypeObjects();
        // In behaviour 2 the bot locks onto the occupant of the goal cell, but only when no target
        // is already set. An existing target is kept.
        if (currentBehavior == 2 && goalDetachmentType != null && indexTargetDetachment == -1)
            indexTargetDetachment = massiveRoutBot.get(massiveRoutBot.size() - 1).getIndexDetachment();

        switch (targetDetachmentType) {
            // No trimming happens in this branch, so the length check sees the route unchanged.
            case Bomber:
                if (lengthBusyRoute == massive.getValue().size())
                    detachment.setAct(Act.MOVE_AND_ATTACK);
                else
                    detachment.setAct(Act.MOVE);
                bomberController.setTarget(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()), getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()).getCellDetachment());
                bomberController.setFly(true, null);
                break;
            // Boats and submarines do not move. They use up their steps, turn to face the goal's
            // occupant, and attack it in place.
            case Boat:
                detachment.setAct(Act.ATTACK);
                detachment.setAllowed(false);
                detachment.setCountStep(0);
                boatController.setDetachmentToFightPosition(detachment, getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                boatController.switchDirection(massive.getValue().get(massiveRoutBot.size() - 1), getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                boatController.changeInstancedRotate(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()), controlPointOnMap.getDegreesByDirection(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()).getDirection(), getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()).getTypeObjects()));
                backPosition(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                boatController.setTarget(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                boatController.attack(massive.getValue().get(massiveRoutBot.size() - 1));
                break;
            case Submarine:
                detachment.setAct(Act.ATTACK);
                detachment.setAllowed(false);
                detachment.setCountStep(0);
                submarineController.setDetachmentToFightPosition(detachment, getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                submarineController.switchDirection(massive.getValue().get(massiveRoutBot.size() - 1), getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                submarineController.changeInstancedRotate(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()), controlPointOnMap.getDegreesByDirection(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()).getDirection(), getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()).getTypeObjects()));
                backPosition(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                submarineController.setTarget(getDetachmentByIndex(massive.getValue().get(massiveRoutBot.size() - 1).getIndexDetachment()));
                submarineController.attack(massive.getValue().get(massiveRoutBot.size() - 1));
                break;
            case Infantryman:
                // The reachable area is computed from the last selected infantry detachment, using
                // the type's step count for both ranges.
                closeGridController.calculatePlace(infantrymanController.selectedDetachment.get(infantrymanController.selectedDetachment.size() - 1).getCellDetachment(), Map3DConstants.getStepsByType(targetDetachmentType), Map3DConstants.getStepsByType(targetDetachmentType));
                // A hill start grants the bot 2 extra steps, both in the grid bonus and in the
                // unit's step count. The bonus is taken back below if the goal cell turns out to
                // be empty.
                if (detachment.getCellDetachment().getGround() == TypeObjects.Hill) {
                    closeGridController.setBonusBot(2);
                    detachment.setCountStepForBotDetachmentWhenOnHill(detachment.getCountStep() + 2);
                }
                if (currentBehavior == 1)
                    finishCellTree = massiveRoutBot.get(massiveRoutBot.size() - 1);
                // The goal cell is saved before trimming so it can be put back when chasing a boat
                // or submarine that is in zone.
                Cell tempBoatCell = null;
                if (currentBehavior == 2 || currentBehavior == 0)
                    tempBoatCell = massiveRoutBot.get(massiveRoutBot.size() - 1);
                deleteCellsWhenOutBorders(massiveRoutBot, false, detachment.getCountStep());
                // A one-step unit whose trimmed route holds only its own cell gets a random
                // neighbouring cell, so it still moves in behaviour 2.
                if (detachment.getCountStep() == 1 && massiveRoutBot.size() == 1 && currentBehavior == 2)
                    massiveRoutBot.add(getRandCellWhenOneStep(detachment));
                else if (currentBehavior == 0 && (isBoatInZone(detachment) && goalDetachmentType == TypeObjects.Boat || isSubmarineInZone(detachment) && goalDetachmentType == TypeObjects.Submarine))
                    massiveRoutBot.add(tempBoatCell);

                // In behaviour 1 the goal is a forest cell. If the trimmed route still ends on it,
                // the cell is marked checked, saved, and the forest target is cleared in memory
                // and in settings.
                if (currentBehavior == 1)
                    if (finishCellTree.getColumn() == massiveRoutBot.get(massiveRoutBot.size() - 1).getColumn() && finishCellTree.getRow() == massiveRoutBot.get(massiveRoutBot.size() - 1).getRow()) {
                        cellController.getCells()[finishCellTree.getColumn()][finishCellTree.getRow()].setChecked(true);
                        GameEngineController.getSave3DGameController().setCheckedCellOnSaved(finishCellTree);
                        GameEngineController.getSave3DGameController().saveTreeMassive();
                        targetForest = null;
                        UserSettingsController.getInstance().setTargetCellWhenMovingTree(targetForest);
                    }
                // ATTACK is chosen only if trimming left the route at its original length.
                if (lengthBusyRoute == massive.getValue().size())
                    detachment.setAct(Act.ATTACK);
                else
                    detachment.setAct(Act.MOVE);
                // On a hill with an empty goal cell, the 2 bonus steps are removed and the route
                // is trimmed again with the reduced count.
                if (detachment.getCellDetachment().getGround() == TypeObjects.Hill)
                    if (massive.getValue().get(massive.getValue().size() - 1).getIndexDetachment() == -1) {
                        closeGridController.removeBonusBot(2);
                        detachment.setCountStep(detachment.getCountStep() - 2);
                        deleteCellsWhenOutBorders(massiveRoutBot, false, detachment.getCountStep());
                    }
                // Attack on arrival is requested only outside behaviour 2 and only when the goal
                // cell is occupied.
                infantrymanController.moveUnits(massiveRoutBot, currentBehavior != 2 && massive.getValue().get(massive.getValue().size() - 1).getIndexDetachment() > -1, infantrymanController.selectedDetachment.get(infantrymanController.selectedDetachment.size() - 1));
                break;
            case Panzer:
                Cell tempPanzerCell = null;
                if (currentBehavior == 1) {
                    // In behaviour 1 the panzer's area comes from its own current step count, not
                    // the type's default.
                    closeGridController.calculatePlace(panzerController.selectedDetachment.get(panzerController.selectedDetachment.size() - 1).getCellDetachment(), detachment.getCountStep(), detachment.getCountStep());
                    finishCellTree = massiveRoutBot.get(massiveRoutBot.size() - 1);
                }
                if (currentBehavior == 2 || currentBehavior == 0) {
                    closeGridController.calculatePlace(panzerController.selectedDetachment.get(panzerController.selectedDetachment.size() - 1).getCellDetachment(), Map3DConstants.getStepsByType(targetDetachmentType), Map3DConstants.getStepsByType(targetDetachmentType));
                    tempPanzerCell = massiveRoutBot.get(massiveRoutBot.size() - 1);
                }
                deleteCellsWhenOutBorders(massiveRoutBot, false, detachment.getCountStep());
                // The rules are the same as for infantry: add a random cell for a one-step unit in
                // behaviour 2, or restore the boat or submarine goal in behaviour 0.
                if (detachment.getCountStep() == 1 && massiveRoutBot.size() == 1 && currentBehavior == 2) {
                    massiveRoutBot.add(getRandCellWhenOneStep(detachment));
                } else if (currentBehavior == 0 && (isBoatInZone(detachment) && goalDetachmentType == TypeObjects.Boat || isSubmarineInZone(detachment) && goalDetachmentType == TypeObjects.Submarine))
                    massiveRoutBot.add(tempPanzerCell);

                if (currentBehavior == 1)
                    if (finishCellTree.getColumn() == massiveRoutBot.get(massiveRoutBot.size() - 1).getColumn() && finishCellTree.getRow() == massiveRoutBot.get(massiveRoutBot.size() - 1).getRow()) {
                        cellController.getCells()[finishCellTree.getColumn()][finishCellTree.getRow()].setChecked(true);
                        GameEngineController.getSave3DGameController().setCheckedCellOnSaved(finishCellTree);
                        GameEngineController.getSave3DGameController().saveTreeMassive();
                        targetForest = null;
                        UserSettingsController.getInstance().setTargetCellWhenMovingTree(targetForest);
                    }

                if (lengthBusyRoute == massive.getValue().size())
                    detachment.setAct(Act.ATTACK);
                else
                    detachment.setAct(Act.MOVE);
                // Panzers attack on arrival in behaviour 2 even when the goal cell is empty.
                panzerController.movePanzer(massiveRoutBot, currentBehavior == 2 || massive.getValue().get(massive.getValue().size() - 1).getIndexDetachment() > -1);
                break;
            case Siege_Weapon:
                // A two-cell route means the occupied goal is next to the catapult, so it attacks
                // without moving. Longer routes to an occupied cell move first and then attack.
                if (massiveRoutBot.size() == 2 && massiveRoutBot.get(massiveRoutBot.size() - 1).getIndexDetachment() > -1)
                    detachment.setAct(Act.ATTACK);
                else if (massiveRoutBot.size() > 2 && massiveRoutBot.get(massiveRoutBot.size() - 1).getIndexDetachment() > -1)
                    detachment.setAct(Act.MOVE_AND_ATTACK);
                else
                    detachment.setAct(Act.MOVE);

                // The catapult route is trimmed only in behaviour 1; in other behaviours it is
                // passed on at full length.
                if (currentBehavior == 1) {
                    closeGridController.calculatePlace(catapultController.selectedDetachment.get(catapultController.selectedDetachment.size() - 1).getCellDetachment(), Map3DConstants.getStepsByType(targetDetachmentType), Map3DConstants.getStepsByType(targetDetachmentType));

                    finishCellTree = massiveRoutBot.get(massiveRoutBot.size() - 1);
                    deleteCellsWhenOutBorders(massiveRoutBot, false, detachment.getCountStep());
                    if (finishCellTree.getColumn() == massiveRoutBot.get(massiveRoutBot.size() - 1).getColumn() && finishCellTree.getRow() == massiveRoutBot.get(massiveRoutBot.size() - 1).getRow()) {
                        cellController.getCells()[finishCellTree.getColumn()][finishCellTree.getRow()].setChecked(true);
                        GameEngineController.getSave3DGameController().setCheckedCellOnSaved(finishCellTree);
                        GameEngineController.getSave3DGameController().saveTreeMassive();
                        targetForest = null;
                        UserSettingsController.getInstance().setTargetCellWhenMovingTree(targetForest);
                    }
                }
                // The attack flag is always set in behaviours 0 and 2, and in behaviour 1 only
                // when the goal cell is occupied.
                catapultController.move(massiveRoutBot, currentBehavior == 0 || currentBehavior == 2 || massive.getValue().get(massive.getValue().size() - 1).getIndexDetachment() > -1);
                break;
        }
    }

}
