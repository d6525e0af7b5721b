package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.KeyValueClass;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {
    public CloseGridController closeGridController;
    public CellController cellController;
    private Cell targetForest;
    public Detachment selectedDetachments;
    public int indexTargetDetachment = -1;
    public int currentBehavior = 0;

    /**
     * Chooses a user target and a path for one bot detachment and returns the target index with
     * that path. When nothing is reachable it drops bot detachments one by one and retries with a
     * random remaining one. It returns null, after passing the turn if no bot detachment may still
     * act, when no pair is found.
     */
    private KeyValueClass findPathForRandSelectedDetachmentBotAndReturnDetachmentAndPath(Detachment detachment, CopyOnWriteArrayList<Detachment> botObjects, CopyOnWriteArrayList<Detachment> userObjects , boolean reset, boolean checkCurrentDetachment) {
        ArrayList<KeyValueClass> keyValueClasses = new ArrayList<>();
        cellController.setSelectedCell(detachment.getCellDetachment());
        selectedDetachments = detachment;
        detachment.setCellDetachment(detachment.getCellDetachment());

        // Siege weapons, boats, submarines and bombers skip pathfinding. Their path is only the
        // target's own cell, so they attack from where they stand.
        if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon ||
                detachment.getTypeObjects() == TypeObjects.Boat ||
                detachment.getTypeObjects() == TypeObjects.Submarine ||
                detachment.getTypeObjects() == TypeObjects.Bomber) {
            cellController.setSelectedCell(detachment.getCellDetachment());
            selectedDetachments = detachment;

            // A stored target is dropped if it no longer exists or belongs to the bot. It is also
            // dropped, without being saved, if it is a non-spy, non-siege, non-boat unit and
            // isCatapultOrBoatLeft holds.
            if (indexTargetDetachment != -1) {
                Detachment detachment1 = getDetachmentByIndex(indexTargetDetachment);
                if (detachment1 != null && detachment1.getSide() != Side.BOT) {
                    if (detachment1.getTypeObjects() != TypeObjects.Siege_Weapon && detachment1.getTypeObjects() != TypeObjects.Boat &&
                            !detachment1.isEffectSpy()) {
                        if (isCatapultOrBoatLeft()) {
                            indexTargetDetachment = -1;
                        }
                    }
                } else {
                    indexTargetDetachment = -1;
                    UserSettingsController.getInstance().setTargetBot(indexTargetDetachment);
                }
            }

            // Refills the emptied target list while the player still has detachments, so
            // getTargetAttack has something to choose from.
            if (!isAllDeathPlayer(true) && userObjects.size() == 0) {
                addUserDetachments(userObjects);
            }

            Detachment detachmentTargetAttack = getTargetAttack(userObjects);
            // No target for a ranged attacker ends the game.
            if (detachmentTargetAttack == null) {
                endGame(true);
            } else {
                ArrayList<Cell> path = new ArrayList<>();
                path.add(detachmentTargetAttack.getCellDetachment());
                keyValueClasses.add(new KeyValueClass(detachmentTargetAttack.getCellDetachment().getIndexDetachment(), path));
            }
        } else if (userObjects.size() > 0) {
            // A stored target that vanished or turned spy is cleared, and the cleared value is
            // saved.
            if (indexTargetDetachment != -1 && (getDetachmentByIndex(indexTargetDetachment) == null || getDetachmentByIndex(indexTargetDetachment).getEffect() == Effect.SPY)) {
                indexTargetDetachment = -1;
                UserSettingsController.getInstance().setTargetBot(indexTargetDetachment);
            }
            Detachment targetDetachment = null;
            // With behavior 2 the stored target is reused. A retry after a blocked path sets
            // checkCurrentDetachment and forces a fresh nearest-target search.
            if (currentBehavior == 2 && indexTargetDetachment != -1 && !checkCurrentDetachment) {
                targetDetachment = getDetachmentByIndex(indexTargetDetachment);
            } else {
                // Tracks the nearest (detachmentMinimalPathUser) and second nearest (detachmentMinimalPath) targets
                Detachment detachmentMinimalPath = null;
                Detachment detachmentMinimalPathUser = null;
                int valueMinimalPathUser = 0;
                int valueMinimalPath = 0;
                for (int i = 0; i < userObjects.size(); i++) {
                    // Detachments under the SPY effect are never picked as a target.
                    if (userObjects.get(i).getEffect() == Effect.SPY) {
                        continue;
                    }
                    // The first non-spy user detachment is only stored, with no path measured, so
                    // both lengths stay 0 when a single target exists.
                    if (detachmentMinimalPathUser == null) {
                        detachmentMinimalPathUser = userObjects.get(i);
                    } else {
                        // The nearest candidate's length is measured again on every pass because
                        // the previous nearest may have been replaced in the step before.
                        valueMinimalPathUser = closeGridController.getPath(detachmentMinimalPathUser.getCellDetachment(), true, detachmentMinimalPathUser, selectedDetachments.getInfo().get(0).getTypeObjects(), detachmentMinimalPathUser.getInfo().get(0).getTypeObjects() == TypeObjects.Boat || detachmentMinimalPathUser.getInfo().get(0).getTypeObjects() == TypeObjects.Submarine).size();
                        int valuePathUser = closeGridController.getPath(userObjects.get(i).getCellDetachment(), true, userObjects.get(i), selectedDetachments.getInfo().get(0).getTypeObjects(), userObjects.get(i).getInfo().get(0).getTypeObjects() == TypeObjects.Boat || userObjects.get(i).getInfo().get(0).getTypeObjects() == TypeObjects.Submarine).size();
                        int power1 = detachmentMinimalPathUser.getArmyPotential().intValue() * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(detachmentMinimalPathUser.getTypeObjects()));
                        int power2 = detachmentMinimalPath != null ? detachmentMinimalPath.getArmyPotential().intValue() * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(detachmentMinimalPath.getTypeObjects())) : 0;
                        int currentPower = userObjects.get(i).getArmyPotential().intValue() * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(userObjects.get(i).getTypeObjects()));
                        // A shorter path wins; on an equal length the weaker detachment wins. The
                        // old nearest moves down to second place so both slots stay ordered.
                        if (valueMinimalPathUser > valuePathUser || (valueMinimalPathUser == valuePathUser && power1 > currentPower)) {
                            valueMinimalPath = valueMinimalPathUser;
                            detachmentMinimalPath = detachmentMinimalPathUser;
                            valueMinimalPathUser = valuePathUser;
                            detachmentMinimalPathUser = userObjects.get(i);
                        } else if (valueMinimalPath > valuePathUser || (valueMinimalPath == valuePathUser && power2 > currentPower) || valueMinimalPath == 0) {
                            detachmentMinimalPath = userObjects.get(i);
                            valueMinimalPath = valuePathUser;
                        }
                    }
                }

                // Fires only when both path lengths exceed 1 and the longer, minus one, is under
                // twice the shorter, minus one, by integer division. Example: lengths 5 and 8 give
                // 7 / 4 = 1, so the two count as comparable and power decides.
                if (valueMinimalPathUser > 1 && valueMinimalPath > 1 && ((valueMinimalPathUser >= valueMinimalPath && (valueMinimalPathUser - 1) / (valueMinimalPath - 1) < 2) || (valueMinimalPathUser <= valueMinimalPath && (valueMinimalPath - 1) / (valueMinimalPathUser - 1) < 2))) {
                    int power1 = detachmentMinimalPathUser.getArmyPotential().intValue() * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(detachmentMinimalPathUser.getTypeObjects()));
                    int power2 = detachmentMinimalPath != null ? detachmentMinimalPath.getArmyPotential().intValue() * ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(detachmentMinimalPath.getTypeObjects())) : 0;
                    // With comparable distances the weaker of the two candidates is chosen.
                    // Example: power1 = 300 and power2 = 500 pick the nearest; power2 = 0 means no
                    // second candidate, so the nearest is never chosen here.
                    if (power1 <= power2 && power2 != 0) {
                        targetDetachment = detachmentMinimalPathUser;
                    } else {
                        targetDetachment = detachmentMinimalPath;
                    }
                } else if (valueMinimalPath == 0 || (valueMinimalPathUser <= valueMinimalPath && valueMinimalPathUser != 0)) {
                    targetDetachment = detachmentMinimalPathUser;
                } else {
                    targetDetachment = detachmentMinimalPath;
                }
            }

            ArrayList<Cell> result = new ArrayList<>();
            if (detachment.getTypeObjects() != TypeObjects.Infantryman) {
                for (Cell cell : closeGridController.getPath(targetDetachment.getCellDetachment(), true, targetDetachment, selectedDetachments.getInfo().get(0).getTypeObjects(), targetDetachment.getInfo().get(0).getTypeObjects() == TypeObjects.Boat || targetDetachment.getInfo().get(0).getTypeObjects() == TypeObjects.Submarine)) {
                    result.add(cell.cloneCurrentCell());
                }
            } else if (detachment.getTypeObjects() == TypeObjects.Infantryman) {
                // Infantry first checks whether the target lies within its own step range. If so,
                // the path is only the start and target cells, with no cloning.
                closeGridController.calculatePlace(detachment.getCellDetachment(), Map3DConstants.getStepsByType(detachment.getTypeObjects()),
                        Map3DConstants.getStepsByType(detachment.getTypeObjects()));
                if (closeGridController.isPathAllowed(targetDetachment.getCellDetachment(), targetDetachment.getTypeObjects() == TypeObjects.Submarine || targetDetachment.getTypeObjects() == TypeObjects.Boat)) {
                    result.add(detachment.getCellDetachment());
                    result.add(targetDetachment.getCellDetachment());
                } else {
                    for (Cell cell : closeGridController.getPath(targetDetachment.getCellDetachment(), true, targetDetachment, selectedDetachments.getInfo().get(0).getTypeObjects(), targetDetachment.getInfo().get(0).getTypeObjects() == TypeObjects.Boat || targetDetachment.getInfo().get(0).getTypeObjects() == TypeObjects.Submarine)) {
                        result.add(cell.cloneCurrentCell());
                    }
                }
            }

            // An empty path to a blocked target removes that target and retries. When no target is
            // left, this detachment is taken off the bot list and a random remaining one tries.
            if (result.size() == 0) {
                if (checkBlockDetachment(detachment, targetDetachment) && userObjects.size() > 0) {
                    userObjects.remove(targetDetachment);
                    if (userObjects.size() > 0) {
                        return findPathForRandSelectedDetachmentBotAndReturnDetachmentAndPath(detachment, botObjects, userObjects, reset, true);
                    } else {
                        detachment.setAllowed(false);
                        detachment.setCountStep(0);
                        botObjects.remove(detachment);
                        if (botObjects.size() > 0) {
                            if (!isAllDeathPlayer(true) && userObjects.size() == 0) {
                                addUserDetachments(userObjects);
                            }
                            return findPathForRandSelectedDetachmentBotAndReturnDetachmentAndPath(botObjects.get(MathUtils.random(0, botObjects.size() - 1)), botObjects, userObjects, reset, true);
                        }
                        passingTheTurnToThePlayer();
                    }
                } else {
                    keyValueClasses.add(new KeyValueClass(targetDetachment.getCellDetachment().getIndexDetachment(), result));
                }
            }

            // The path counts only if its last cell holds a detachment, which is the target.
            if (result.size() > 0 && result.get(result.size() - 1).getIndexDetachment() > -1) {
                keyValueClasses.add(new KeyValueClass(targetDetachment.getCellDetachment().getIndexDetachment(), result));
            }

            // No usable path: this detachment is spent for the turn with zero steps and not
            // allowed. Another random bot detachment is tried, or the turn passes when none
            // remain.
            if (keyValueClasses.size() == 0) {
                detachment.setCountStep(0);
                detachment.setAllowed(false);
                botObjects.remove(detachment);

                if (botObjects.size() > 0) {
                    if (!isAllDeathPlayer(true) && userObjects.size() == 0) {
                        addUserDetachments(userObjects);
                    }
                    return findPathForRandSelectedDetachmentBotAndReturnDetachmentAndPath(botObjects.get(MathUtils.random(0, botObjects.size() - 1)), botObjects, userObjects, reset, false);
                } else {
                    passingTheTurnToThePlayer();
                }
            }
        }

        if (keyValueClasses.size() > 0) {
            return keyValueClasses.get(0);
        }

        if (!isBotDetachmentAllowedLeft()) {
            passingTheTurnToThePlayer();
        }

        return null;
    }

    /**
     * Sends bot detachments toward one forest cell. The chosen cell is kept in settings so a
     * reload resumes with the same target.
     */
    private KeyValueClass findPathTreeMassive(CopyOnWriteArrayList<Detachment> botObjects, ArrayList<Cell> cells) {
        if (targetForest == null) {
            Cell targetCell = UserSettingsController.getInstance().getTargetCellWhenMovingTree();
            if (targetCell == null) {
                // cells must not be empty here, otherwise the random bound becomes -1.
                targetForest = cells.get(MathUtils.random(0, cells.size() - 1));
                UserSettingsController.getInstance().setTargetCellWhenMovingTree(targetForest);
            } else {
                targetForest = targetCell;
            }
        }


        ArrayList<KeyValueClass> keyValueClasses = new ArrayList<>();

        for (Detachment detachment : botObjects) {
            ArrayList<Cell> cells1 = new ArrayList<>();

            selectedDetachments = detachment;
            cellController.setSelectedCell(detachment.getCellDetachment());

            ArrayList<Cell> result = new ArrayList<>();
            for (Cell cell : closeGridController.getPath(targetForest, true, null, detachment.getInfo().get(0).getTypeObjects(), detachment.getInfo().get(0).getTypeObjects() == TypeObjects.Boat)) {
                result.add(cell.cloneCurrentCell());
            }
            cells1 = result;
            // Only paths that reach the forest cell itself count. Partial paths are ignored.
            if (cells1.size() > 0 && cells1.get(cells1.size() - 1).getRow() == targetForest.getRow() && cells1.get(cells1.size() - 1).getColumn() == targetForest.getColumn()) {
                keyValueClasses.add(new KeyValueClass(detachment.getCellDetachment().getIndexDetachment(), cells1));
            }
        }

        // When no detachment can reach the forest, it is marked checked, saved and removed from
        // the candidates, and another forest cell is tried. Each retry shrinks cells.
        if (keyValueClasses.size() == 0){
            if (botObjects.size() > 0){
                targetForest.setChecked(true);
                GameEngineController.getSave3DGameController().setCheckedCellOnSaved(targetForest);
                GameEngineController.getSave3DGameController().saveTreeMassive();
                cells.remove(targetForest);
                targetForest = null;
                UserSettingsController.getInstance().setTargetCellWhenMovingTree(targetForest);
                return findPathTreeMassive(botObjects, cells);
            } else {
                passingTheTurnToThePlayer();
            }
        }
        // Throws if the list is empty, for example when botObjects was empty and the turn was only
        // passed.
        return keyValueClasses.get(0);
    }
}
