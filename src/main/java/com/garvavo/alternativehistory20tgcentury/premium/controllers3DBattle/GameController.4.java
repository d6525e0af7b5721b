package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.input.GestureDetector;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controller of the 3D battle. Among other things it chooses the target
 * detachment, checks free and reachable cells around a unit, and tests
 * whether boats, submarines or units are in their zones.
 */
public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    public Interactive3DController interactiveController;

    public PanzerController panzerController;
    public InfantrymanController infantrymanController;
    public SubmarineController submarineController;
    public BomberController bomberController;
    public CatapultController catapultController;

    public BoatController boatController;
    public CloseGridController closeGridController;

    public CellController cellController;
    public WorldModelsController worldModelsController;
    private ArrayList<Cell> treeCollections;
    // target (computer)
    public int indexTargetDetachment = -1;

    /**
     * Picks the bot's target by fixed priority: the first boat, then the first submarine, then the
     * first bomber, then the first siege weapon, and only after that the highest-scoring
     * detachment. Every path records the chosen cell index as the bot target.
     */
    private Detachment getDetachmentForBoatAndCatapult(CopyOnWriteArrayList<Detachment> detachments) {
        // Fallback when no boat, submarine, bomber or siege weapon is present and every candidate
        // scores 0 or is a spy. It is then the first element, which may itself be a spy or null,
        // and throws on an empty list.
        Detachment detachment = detachments.get(0);
        for (Detachment temp : detachments) {
            if (temp != null && temp.getTypeObjects() == TypeObjects.Boat) {
                detachment = temp;
                UserSettingsController.getInstance().setTargetBot(detachment
                        .getCellDetachment().getIndexDetachment());
                return detachment;
            }
        }
        for (Detachment temp : detachments) {
            if (temp != null && temp.getTypeObjects() == TypeObjects.Submarine) {
                detachment = temp;
                UserSettingsController.getInstance().setTargetBot(detachment
                        .getCellDetachment().getIndexDetachment());
                return detachment;
            }
        }
        for (Detachment temp : detachments) {
            if (temp != null && temp.getTypeObjects() == TypeObjects.Bomber) {
                detachment = temp;
                UserSettingsController.getInstance().setTargetBot(detachment
                        .getCellDetachment().getIndexDetachment());
                return detachment;
            }
        }
        for (Detachment temp : detachments) {
            if (temp != null && temp.getTypeObjects() == TypeObjects.Siege_Weapon) {
                detachment = temp;
                UserSettingsController.getInstance().setTargetBot(detachment
                        .getCellDetachment().getIndexDetachment());
                return detachment;
            }
        }
        // otherwise the strongest detachment that is not a spy
        int m = 0;
        for (Detachment temp : detachments) {
            // Scores each detachment as the strength of its first info entry times the integer
            // part of its start-army potential, e.g. strength 12 and potential 2.7 give 12 * 2 =
            // 24. The cast truncates, so a potential below 1 scores 0 and such a detachment is
            // never picked by this loop. Spies are skipped, and the strict comparison keeps the
            // earliest detachment on a tie.
            if (temp != null && m < ((InstancedInfo) temp.getInfo().get(0)).getStrength()
                    * (int) ((InstancedInfo) temp.getInfo().get(0)).getPartStartArmyPotential().doubleValue()
                    && !(temp.getEffect() == Effect.SPY)) {
                detachment = temp;
                m = ((InstancedInfo) temp.getInfo().get(0)).getStrength()
                        * (int) ((InstancedInfo) temp.getInfo().get(0)).getPartStartArmyPotential().doubleValue();
            }
        }
        // Only the score-based choice is remembered in indexTargetDetachment. Priority picks by
        // unit type are not remembered, so they are chosen again on each call.
        indexTargetDetachment = detachment.getCellDetachment().getIndexDetachment();
        UserSettingsController.getInstance().setTargetBot(detachment
                .getCellDetachment().getIndexDetachment());
        return detachment;
    }

    /**
     * Frame 1 of the stack trace is getLog itself, so the text reports this method's line, name
     * and file rather than the caller's. The exception is not read.
     */
    private String getLog(Exception e) {
        return Thread.currentThread().getStackTrace()[1].getLineNumber() + "     " +
                Thread.currentThread().getStackTrace()[1].getMethodName() + "       " +
                Thread.currentThread().getStackTrace()[1].getFileName();
    }

    /**
     * Returns the first free land cell next to the detachment, or null when all are blocked. A
     * cell counts as free when it is not Sea or Lake and no detachment stands on it (index -1).
     * The order is fixed: row-1, row+1, column-1, column+1, then the diagonals (col-1,row+1),
     * (col-1,row-1), (col+1,row+1) and (col+1,row-1). The grid is assumed to be columns 0..9 by
     * rows 0..17, which the bounds checks enforce.
     */
    private Cell getRandCellWhenOneStep(Detachment detachment) {
        if (detachment.getCellDetachment().getRow() - 1 >= 0
                && !(cellController.getCells()[detachment.getCellDetachment()
                        .getColumn()][detachment.getCellDetachment().getRow() - 1]
                        .getGround() == TypeObjects.Sea)
                && !(cellController.getCells()[detachment.getCellDetachment()
                        .getColumn()][detachment.getCellDetachment().getRow() - 1]
                        .getGround() == TypeObjects.Lake)
                && cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment
                        .getCellDetachment().getRow() - 1].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment()
                    .getColumn()][detachment.getCellDetachment().getRow() - 1];
        } else if (detachment.getCellDetachment().getRow() + 1 <= 17
                && !(cellController.getCells()[detachment.getCellDetachment()
                        .getColumn()][detachment.getCellDetachment().getRow() + 1]
                        .getGround() == TypeObjects.Lake)
                && !(cellController.getCells()[detachment.getCellDetachment()
                        .getColumn()][detachment.getCellDetachment().getRow() + 1]
                        .getGround() == TypeObjects.Sea)
                && cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment
                        .getCellDetachment().getRow() + 1].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment()
                    .getColumn()][detachment.getCellDetachment().getRow() + 1];
        } else if (detachment.getCellDetachment().getColumn() - 1 >= 0
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow()].getGround() == TypeObjects.Sea)
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow()].getGround() == TypeObjects.Lake)
                && cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow()].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                    .getCellDetachment().getRow()];
        } else if (detachment.getCellDetachment().getColumn() + 1 <= 9 && !(cellController
                .getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow()].getGround() == TypeObjects.Lake)
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow()].getGround() == TypeObjects.Sea)
                && cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow()].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                    .getCellDetachment().getRow()];
        } else if (detachment.getCellDetachment().getRow() + 1 <= 17
                && detachment.getCellDetachment().getColumn() - 1 >= 0 && !(cellController
                        .getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                                .getCellDetachment().getRow() + 1].getGround() == TypeObjects.Sea)
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow() + 1].getGround() == TypeObjects.Lake)
                && cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow() + 1].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                    .getCellDetachment().getRow() + 1];
        } else if (detachment.getCellDetachment().getColumn() - 1 >= 0
                && detachment.getCellDetachment().getRow() - 1 >= 0 && !(cellController
                        .getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                                .getCellDetachment().getRow() - 1].getGround() == TypeObjects.Sea)
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow() - 1].getGround() == TypeObjects.Lake)
                && cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                        .getCellDetachment().getRow() - 1].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment().getColumn() - 1][detachment
                    .getCellDetachment().getRow() - 1];
        } else if (detachment.getCellDetachment().getColumn() + 1 <= 9
                && detachment.getCellDetachment().getRow() + 1 <= 17 && !(cellController
                        .getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                                .getCellDetachment().getRow() + 1].getGround() == TypeObjects.Sea)
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow() + 1].getGround() == TypeObjects.Lake)
                && cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow() + 1].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                    .getCellDetachment().getRow() + 1];
        } else if (detachment.getCellDetachment().getColumn() + 1 <= 9
                && detachment.getCellDetachment().getRow() - 1 >= 0 && !(cellController
                        .getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                                .getCellDetachment().getRow() - 1].getGround() == TypeObjects.Sea)
                && !(cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow() - 1].getGround() == TypeObjects.Lake)
                && cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                        .getCellDetachment().getRow() - 1].getIndexDetachment() == -1) {
            return cellController.getCells()[detachment.getCellDetachment().getColumn() + 1][detachment
                    .getCellDetachment().getRow() - 1];
        }
        return null;
    }

    /**
     * Maps a unit type to the current target of that type's controller. Types without a controller
     * return null.
     */
    private Detachment getTarget(TypeObjects type) {
        switch (type) {
            case Submarine:
                return submarineController.targetDetachment;
            case Infantryman:
                return infantrymanController.targetDetachment;
            case Panzer:
                return panzerController.targetDetachment;
            case Bomber:
                return bomberController.targetDetachment;
            case Boat:
                return boatController.targetDetachment;
            case Siege_Weapon:
                return catapultController.targetDetachment;
            default:
                return null;
        }
    }

    /**
     * Returns null for an empty list. Otherwise it returns either the remembered target or a new
     * one from getDetachmentForBoatAndCatapult. The bot target is initialised first while the
     * world models are not done.
     */
    private Detachment getTargetAttack(CopyOnWriteArrayList<Detachment> detachments) {
        if (detachments.size() > 0) {
            if (!worldModelsController.isDone()) {
                UserSettingsController.getInstance().initTargetBot();
            }
            // A remembered target is reused only while the list holds no boat or siege weapon.
            // Their presence always forces a fresh priority choice, even when a target is already
            // stored.
            if (indexTargetDetachment != -1 && !isBoatOrCatapult(detachments)) {
                Detachment detachment = getDetachmentByIndex(indexTargetDetachment);
                // The remembered target is gone, so both the local index and the stored bot target
                // are cleared before choosing anew.
                if (detachment == null && detachments.size() > 0) {
                    indexTargetDetachment = -1;
                    UserSettingsController.getInstance().setTargetBot(-1);
                    detachment = getDetachmentForBoatAndCatapult(detachments);
                    return detachment;
                } else {
                    return detachment;
                }
            } else if (indexTargetDetachment == -1 || isBoatOrCatapult(detachments)) {
                Detachment detachment = getDetachmentForBoatAndCatapult(detachments);
                return detachment;
            }
        }
        return null;
    }

    /**
     * Clears any hidden detachment first, then reports whether the cell has a free orthogonal land
     * neighbour. If it has none, it hides an adjacent player detachment so the cell can still be
     * used. The result is true in every case.
     */
    private boolean isAccessCellForSelected(Cell cell) {
        UserSettingsController.getInstance().setHideDetachment(-1);
        Detachment detachment = null;
        if (cell.getRow() + 1 <= 17 && cellController.getCells()[cell.getColumn()][cell.getRow() + 1]
                .getGround() != TypeObjects.Sea && cellController.getCells()[cell.getColumn()][cell
                        .getRow() + 1].getGround() != TypeObjects.Lake && cellController
                                .getCells()[cell.getColumn()][cell.getRow() + 1].getIndexDetachment() == -1) {
            return true;
        } else if (cell.getRow() - 1 >= 0 && cellController
                .getCells()[cell.getColumn()][cell.getRow() - 1].getGround() != TypeObjects.Sea
                && cellController.getCells()[cell.getColumn()][cell.getRow()
                        - 1].getGround() != TypeObjects.Lake
                && cellController.getCells()[cell.getColumn()][cell.getRow()
                        - 1].getIndexDetachment() == -1) {
            return true;
        } else if (cell.getColumn() - 1 >= 0 && cellController
                .getCells()[cell.getColumn() - 1][cell.getRow()].getGround() != TypeObjects.Sea
                && cellController.getCells()[cell.getColumn() - 1][cell.getRow()]
                        .getGround() != TypeObjects.Lake
                && cellController.getCells()[cell.getColumn() - 1][cell.getRow()]
                        .getIndexDetachment() == -1) {
            return true;
        } else if (cell.getColumn() + 1 <= 9
                && cellController.getCells()[cell.getColumn() + 1][cell.getRow()]
                        .getGround() != TypeObjects.Sea
                && cellController.getCells()[cell.getColumn() + 1][cell.getRow()]
                        .getGround() != TypeObjects.Lake
                && cellController.getCells()[cell.getColumn() + 1][cell.getRow()]
                        .getIndexDetachment() == -1) {
            return true;
        } else {
            // no free neighbour: hide an adjacent player detachment instead
            if (cell.getRow() + 1 <= 17) {
                detachment = getDetachmentByIndex(
                        cellController.getCells()[cell.getColumn()][cell.getRow() + 1].getIndexDetachment(),
                        Side.PLAYER);
            }
            if (detachment == null && cell.getColumn() - 1 >= 0) {
                detachment = getDetachmentByIndex(cellController.getCells()[cell.getColumn() - 1][cell.getRow()]
                        .getIndexDetachment(), Side.PLAYER);
            } else if (detachment == null && cell.getColumn() + 1 <= 9) {
                detachment = getDetachmentByIndex(cellController.getCells()[cell.getColumn() + 1][cell.getRow()]
                        .getIndexDetachment(), Side.PLAYER);
            } else if (detachment == null && cell.getRow() - 1 >= 0) {
                detachment = getDetachmentByIndex(cellController.getCells()[cell.getColumn()][cell.getRow() - 1]
                        .getIndexDetachment(), Side.PLAYER);
            }
            if (detachment != null) {
                UserSettingsController.getInstance().setHideDetachment(detachment
                        .getCellDetachment().getIndexDetachment());
                // Hides and stops rendering every instanced part of the detachment. The decal
                // actors are hidden separately below, and the interactive controller is told that
                // a user detachment is hidden.
                for (int i = 0; i < detachment.getInfo().size(); i++) {
                    ((InstancedInfo) detachment.getInfo().get(i)).setRender(false);
                    ((InstancedInfo) detachment.getInfo().get(i)).setVisible(false);
                    if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon) {
                    }
                }
                detachment.getTestDecalActors().setRender(false);
                detachment.getTestDecalActors().updateUI();
                interactiveController.hideUserDetachment = true;
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * True when any player boat has a cell that passes closeGridController.isPathAllowed. The
     * damager argument is not read.
     */
    private boolean isBoatInZone(Detachment damager) {
        // The size check is on the map, not the player list. An empty player list simply skips the
        // loop.
        if (boatController.baseCollections != null && boatController.baseCollections
                .get(Side.PLAYER) != null && boatController.baseCollections.size() > 0) {
            for (Detachment d : boatController.baseCollections.get(Side.PLAYER)) {
                if (closeGridController.isPathAllowed(d.getCellDetachment(), true)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any non-null target is a boat or a siege weapon. An empty list gives false.
     */
    private boolean isBoatOrCatapult(CopyOnWriteArrayList<Detachment> targets) {
        for (Detachment temp : targets) {
            if (temp != null && temp.getTypeObjects() == TypeObjects.Boat) {
                return true;
            }
        }
        for (Detachment temp : targets) {
            if (temp != null && temp.getTypeObjects() == TypeObjects.Siege_Weapon) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bot's bomber touch zone is the 2x2 corner at columns 8..9 and rows 16..17, the far end
     * of the 10x18 grid.
     */
    private boolean isBotTouchBomber(Cell zone) {
        return zone.equals(cellController.getCells()[8][16])
                || zone.equals(cellController.getCells()[8][17])
                || zone.equals(cellController.getCells()[9][16])
                || zone.equals(cellController.getCells()[9][17]);
    }

    /**
     * Matches by column and row rather than by reference, so an equal but distinct Cell still
     * counts as added. treeCollections must be non-null before this is called.
     */
    private boolean isCellAdded(Cell cell) {
        for (int i = 0; i < treeCollections.size(); i++) {
            if (treeCollections.get(i).getColumn() == cell.getColumn()
                    && treeCollections.get(i).getRow() == cell.getRow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers every bot and every player detachment from all six unit controllers. Returns true
     * when either side has exactly one detachment and that one is DEAD.
     */
    private boolean isLastUnitAndDead() {

        // These are fresh lists, so the controllers' own collections are not modified. Each get on
        // Side.BOT or Side.PLAYER assumes baseCollections itself is non-null.
        CopyOnWriteArrayList<Detachment> playerDetachments = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<Detachment> botDetachments = new CopyOnWriteArrayList<>();

        if (infantrymanController.baseCollections.get(Side.BOT) != null
                && infantrymanController.baseCollections.get(Side.BOT).size() > 0) {
            botDetachments.addAll(infantrymanController.baseCollections.get(Side.BOT));
        }

        if (panzerController.baseCollections.get(Side.BOT) != null
                && panzerController.baseCollections.get(Side.BOT).size() > 0) {
            botDetachments.addAll(panzerController.baseCollections.get(Side.BOT));
        }
        if (bomberController.baseCollections.get(Side.BOT) != null
                && bomberController.baseCollections.get(Side.BOT).size() > 0) {
            botDetachments.addAll(bomberController.baseCollections.get(Side.BOT));
        }
        if (submarineController.baseCollections.get(Side.BOT) != null
                && submarineController.baseCollections.get(Side.BOT).size() > 0) {
            botDetachments.addAll(submarineController.baseCollections.get(Side.BOT));
        }
        if (catapultController.baseCollections.get(Side.BOT) != null
                && catapultController.baseCollections.get(Side.BOT).size() > 0) {
            botDetachments.addAll(catapultController.baseCollections.get(Side.BOT));
        }
        if (boatController.baseCollections.get(Side.BOT) != null
                && boatController.baseCollections.get(Side.BOT).size() > 0) {
            botDetachments.addAll(boatController.baseCollections.get(Side.BOT));
        }

        if (infantrymanController.baseCollections.get(Side.PLAYER) != null
                && infantrymanController.baseCollections.get(Side.PLAYER).size() > 0) {
            playerDetachments.addAll(infantrymanController.baseCollections.get(Side.PLAYER));
        }
        if (panzerController.baseCollections.get(Side.PLAYER) != null
                && panzerController.baseCollections.get(Side.PLAYER).size() > 0) {
            playerDetachments.addAll(panzerController.baseCollections.get(Side.PLAYER));
        }
        if (bomberController.baseCollections.get(Side.PLAYER) != null
                && bomberController.baseCollections.get(Side.PLAYER).size() > 0) {
            playerDetachments.addAll(bomberController.baseCollections.get(Side.PLAYER));
        }
        if (submarineController.baseCollections.get(Side.PLAYER) != null
                && submarineController.baseCollections.get(Side.PLAYER).size() > 0) {
            playerDetachments.addAll(submarineController.baseCollections.get(Side.PLAYER));
        }
        if (catapultController.baseCollections.get(Side.PLAYER) != null
                && catapultController.baseCollections.get(Side.PLAYER).size() > 0) {
            playerDetachments.addAll(catapultController.baseCollections.get(Side.PLAYER));
        }
        if (boatController.baseCollections.get(Side.PLAYER) != null
                && boatController.baseCollections.get(Side.PLAYER).size() > 0) {
            playerDetachments.addAll(boatController.baseCollections.get(Side.PLAYER));
        }

        // A side with zero detachments, or with two or more where only some are dead, does not
        // count here.
        if (playerDetachments.size() == 1) {
            if (playerDetachments.get(0).getAct() == Act.DEAD) {
                return true;
            }
        }
        if (botDetachments.size() == 1) {
            if (botDetachments.get(0).getAct() == Act.DEAD) {
                return true;
            }
        }
        return false;
    }

    /**
     * The player's bomber touch zone is the opposite 2x2 corner at columns 0..1 and rows 0..1.
     */
    private boolean isPlayerTouchBomber(Cell zone) {
        return zone.equals(cellController.getCells()[0][0])
                || zone.equals(cellController.getCells()[0][1])
                || zone.equals(cellController.getCells()[1][0])
                || zone.equals(cellController.getCells()[1][1]);
    }

    /**
     * Same test as isBoatInZone, but for player submarines. The damager argument is not read.
     */
    private boolean isSubmarineInZone(Detachment damager) {
        if (submarineController.baseCollections != null && submarineController.baseCollections
                .get(Side.PLAYER) != null && submarineController.baseCollections.size() > 0) {
            for (Detachment d : submarineController.baseCollections.get(Side.PLAYER)) {
                if (closeGridController.isPathAllowed(d.getCellDetachment(), true)) {
                    return true;
                }
            }
        }
        return false;
    }
}
