package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.input.GestureDetector;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Top-level 3D battle screen that owns one controller per unit type and routes lookups, speeds and
 * tree visibility across them.
 */
public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    public PanzerController panzerController;
    public BomberController bomberController;
    public SubmarineController submarineController;
    public CatapultController catapultController;
    public BoatController boatController;
    public InfantrymanController infantrymanController;
    private com.badlogic.gdx.graphics.g3d.particles.ParticleEffect smoke;
    private Renderable finishCell;
    public Interactive3DController interactiveController;
    public boolean isQueuePlayer = true;
    public boolean isEndGame = false;
    private ControlPointOnMap controlPointOnMap;
    private float currentAxis = 0.0f;

    public CopyOnWriteArrayList<Detachment> playerList;
    private ArrayList<Cell> treeCollections;

    private ShaderProgram instancingShader;

    /**
     * Controllers are searched in a fixed order and the first match wins. A boat match returns
     * Boat without reading its info list; for the other types an empty info list falls through to
     * the next controller, and null means no match.
     */
    public TypeObjects getTypeObjects(int ID, Side side) {
        Detachment detachment = infantrymanController.getDetachmentByIndex(ID, side);
        if (detachment != null && detachment.getInfo().size() > 0) {
            return ((InstancedInfo) detachment.getInfo().get(0)).getTypeObjects();
        }

        detachment = panzerController.getDetachmentByIndex(ID, side);
        if (detachment != null && detachment.getInfo().size() > 0) {
            return ((InstancedInfo) detachment.getInfo().get(0)).getTypeObjects();
        }

        detachment = bomberController.getDetachmentByIndex(ID, side);
        if (detachment != null && detachment.getInfo().size() > 0) {
            return ((InstancedInfo) detachment.getInfo().get(0)).getTypeObjects();
        }

        detachment = boatController.getDetachmentByIndex(ID, side);
        // Unlike the other branches, a boat is recognised even when it has no instanced info.
        if (detachment != null) {
            return TypeObjects.Boat;
        }

        detachment = submarineController.getDetachmentByIndex(ID, side);
        if (detachment != null && detachment.getInfo().size() > 0) {
            return ((InstancedInfo) detachment.getInfo().get(0)).getTypeObjects();
        }

        detachment = catapultController.getDetachmentByIndex(ID, side);
        if (detachment != null && detachment.getInfo().size() > 0) {
            return ((InstancedInfo) detachment.getInfo().get(0)).getTypeObjects();
        }
        return null;
    }

    /**
     * Unit types with no case here return 0.
     */
    public float getUISpeed(TypeObjects typeObjects) {
        switch (typeObjects) {
            case Bomber:
                return bomberController.UISpeed;
            case Panzer:
                return panzerController.UISpeed;
            case Boat:
                return boatController.UISpeed;
            case Submarine:
                return submarineController.UISpeed;
            case Infantryman:
                return infantrymanController.UISpeed;
            case Siege_Weapon:
                return catapultController.UISpeed;
        }
        return 0;
    }

    /**
     * Unit types with no case here return a move speed of 0.
     */
    public float getmoveSpeed(TypeObjects typeObjects) {
        switch (typeObjects) {
            case Bomber:
                return bomberController.moveSpeed;
            case Panzer:
                return panzerController.moveSpeed;
            case Boat:
                return boatController.moveSpeed;
            case Submarine:
                return submarineController.moveSpeed;
            case Infantryman:
                return infantrymanController.moveSpeed;
            case Siege_Weapon:
                return catapultController.moveSpeed;
        }
        return 0;
    }

    /**
     * Collects selected detachments from every controller, skipping any that are already moving; a
     * null controller or a null selection is skipped.
     */
    public ArrayList<Detachment> getSelectedDetachments() {
        ArrayList<Detachment> detachments = new ArrayList<>();
        if (infantrymanController != null && infantrymanController.selectedDetachment != null) {
            for (Detachment detachment : infantrymanController.selectedDetachment) {
                if (detachment.getAct() != Act.MOVE) {
                    detachments.add(detachment);
                }
            }
        }
        if (panzerController != null && panzerController.selectedDetachment != null) {
            for (Detachment detachment : panzerController.selectedDetachment) {
                if (detachment.getAct() != Act.MOVE) {
                    detachments.add(detachment);
                }
            }
        }
        if (bomberController != null && bomberController.selectedDetachment != null) {
            for (Detachment detachment : bomberController.selectedDetachment) {
                if (detachment.getAct() != Act.MOVE) {
                    detachments.add(detachment);
                }
            }
        }

        if (submarineController != null && submarineController.selectedDetachment != null) {
            for (Detachment detachment : submarineController.selectedDetachment) {
                if (detachment.getAct() != Act.MOVE) {
                    detachments.add(detachment);
                }
            }
        }

        if (boatController != null && boatController.selectedDetachment != null) {
            for (Detachment detachment : boatController.selectedDetachment) {
                if (detachment.getAct() != Act.MOVE) {
                    detachments.add(detachment);
                }
            }
        }

        if (catapultController != null && catapultController.selectedDetachment != null) {
            for (Detachment detachment : catapultController.selectedDetachment) {
                if (detachment.getAct() != Act.MOVE) {
                    detachments.add(detachment);
                }
            }
        }

        // The side whose turn it is comes first
        if (detachments.size() > 0 &&
                (isQueuePlayer && detachments.get(0).getSide() == Side.BOT
                        || !isQueuePlayer && detachments.get(0).getSide() == Side.PLAYER)) {
            // Reversing only moves the current side to the front when the two sides' entries sit
            // at opposite ends. A mixed order such as PLAYER, BOT, PLAYER may still begin with the
            // wrong side after the reverse.
            Collections.reverse(detachments);
        }

        return detachments;
    }

    /**
     * Same search order as the side-qualified overload below, but any side can match, so an ID
     * shared by both sides resolves to whichever the first controller returns.
     */
    public Detachment getDetachmentByIndex(int ID) {

        Detachment detachment = infantrymanController.getDetachmentByIndex(ID);
        if (detachment != null) return detachment;

        detachment = panzerController.getDetachmentByIndex(ID);
        if (detachment != null) return detachment;

        detachment = bomberController.getDetachmentByIndex(ID);
        if (detachment != null) return detachment;

        detachment = submarineController.getDetachmentByIndex(ID);
        if (detachment != null) return detachment;

        detachment = catapultController.getDetachmentByIndex(ID);
        if (detachment != null) return detachment;

        detachment = boatController.getDetachmentByIndex(ID);
        if (detachment != null) return detachment;

        return null;
    }

    /**
     * Searches in the order infantry, panzer, bomber, submarine, catapult, boat; this differs from
     * getTypeObjects, which checks boat before submarine.
     */
    public Detachment getDetachmentByIndex(int ID, Side side) {

        Detachment detachment = infantrymanController.getDetachmentByIndex(ID, side);
        if (detachment != null) return detachment;

        detachment = panzerController.getDetachmentByIndex(ID, side);
        if (detachment != null) return detachment;

        detachment = bomberController.getDetachmentByIndex(ID, side);
        if (detachment != null) return detachment;

        detachment = submarineController.getDetachmentByIndex(ID, side);
        if (detachment != null) return detachment;

        detachment = catapultController.getDetachmentByIndex(ID, side);
        if (detachment != null) return detachment;

        detachment = boatController.getDetachmentByIndex(ID, side);
        if (detachment != null) return detachment;

        return null;
    }

    public float getCurrentAxis() {
        return currentAxis;
    }

    /**
     * Siege weapons facing DOWN or TOP get fixed angles of -180 and 360. Every other case is
     * answered by the control point's direction table.
     */
    public float getCorrectDegrees(Detachment detachment) {
        if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon && detachment.getDirection() == Position.DOWN) {
            return -180f;
        } else if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon && detachment.getDirection() == Position.TOP) {
            return 360f;
        }
        return controlPointOnMap.getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects());
    }

    public ArrayList<Cell> getTreeCollections() {
        return treeCollections;
    }

    public void hideDetachmentsBotWithEffectTree() {
        // Once the game has ended, nothing is hidden or revealed any more.
        if (!isEndGame) {
            EnumMap<Side, CopyOnWriteArrayList<Detachment>> panzerList = panzerController.baseCollections;
            EnumMap<Side, CopyOnWriteArrayList<Detachment>> bomberList = bomberController.baseCollections;
            EnumMap<Side, CopyOnWriteArrayList<Detachment>> infantryList = infantrymanController.baseCollections;
            EnumMap<Side, CopyOnWriteArrayList<Detachment>> submarineList = submarineController.baseCollections;
            EnumMap<Side, CopyOnWriteArrayList<Detachment>> boatList = boatController.baseCollections;
            EnumMap<Side, CopyOnWriteArrayList<Detachment>> catapultList = catapultController.baseCollections;
            // playerList is rebuilt from scratch on every call and kept as a public field, so
            // readers see the most recent pass; botList is local and is consumed as bots get
            // revealed.
            playerList = new CopyOnWriteArrayList<>();
            CopyOnWriteArrayList<Detachment> botList = new CopyOnWriteArrayList<>();
            if (panzerList != null) {
                if (panzerList.get(Side.PLAYER) != null) {
                    playerList.addAll(panzerList.get(Side.PLAYER));
                }
                if (panzerList.get(Side.BOT) != null) {
                    botList.addAll(panzerList.get(Side.BOT));
                }
            }

            if (bomberList != null) {
                if (bomberList.get(Side.PLAYER) != null) {
                    playerList.addAll(bomberList.get(Side.PLAYER));
                }
                if (bomberList.get(Side.BOT) != null) {
                    botList.addAll(bomberList.get(Side.BOT));
                }
            }

            if (infantryList != null) {
                if (infantryList.get(Side.PLAYER) != null) {
                    playerList.addAll(infantryList.get(Side.PLAYER));
                }
                if (infantryList.get(Side.BOT) != null) {
                    botList.addAll(infantryList.get(Side.BOT));
                }
            }

            if (submarineList != null) {
                if (submarineList.get(Side.PLAYER) != null) {
                    playerList.addAll(submarineList.get(Side.PLAYER));
                }
                if (submarineList.get(Side.BOT) != null) {
                    botList.addAll(submarineList.get(Side.BOT));
                }
            }

            if (boatList != null) {
                if (boatList.get(Side.PLAYER) != null) {
                    playerList.addAll(boatList.get(Side.PLAYER));
                }
                if (boatList.get(Side.BOT) != null) {
                    botList.addAll(boatList.get(Side.BOT));
                }
            }

            if (catapultList != null) {
                if (catapultList.get(Side.PLAYER) != null) {
                    playerList.addAll(catapultList.get(Side.PLAYER));
                }
                if (catapultList.get(Side.BOT) != null) {
                    botList.addAll(catapultList.get(Side.BOT));
                }
            }

            if (playerList != null) {
                for (Detachment detachmentPL : playerList) {
                    // Player detachments hidden in trees are handled separately, and only while
                    // the interactive step is -1.
                    if (interactiveController.getStep() == -1 && detachmentPL.getCellDetachment().getGround() == TypeObjects.Tree
                            && detachmentPL.getEffect() == Effect.SPY && detachmentPL.isEffectSpy()) {
                        spyOrNotPlayerDetch(detachmentPL);
                    }
                    // Bot detachments in trees are revealed within 3 cells of a player detachment and hidden beyond
                    for (int index = 0; index < botList.size(); index++) {
                        // Reveal range is a Chebyshev square: both the column and the row gap must
                        // be at most 3, so a bot 3 columns and 3 rows away (diagonal) is still
                        // revealed, while 4 in either axis is not.
                        if (Math.abs(detachmentPL.getCellDetachment().getColumn() - botList.get(index).getCellDetachment().getColumn()) <= 3
                                && Math.abs(detachmentPL.getCellDetachment().getRow() - botList.get(index).getCellDetachment().getRow()) <= 3) {

                            if (botList.get(index).getCellDetachment().getGround() == TypeObjects.Tree) {
                                // Detachments in Act.TEST are left untouched here and also stay in
                                // botList, so a farther player detachment can still hide them
                                // through the else branch.
                                if (botList.get(index).getAct() != Act.TEST) {
                                    if (botList.get(index).getTestDecalActors() != null) {
                                        botList.get(index).getTestDecalActors().setNoneEffect();
                                        botList.get(index).getTestDecalActors().updateUI();
                                    }
                                    for (int j = 0; j < botList.get(index).getInfo().size(); j++) {
                                        // Meshes are switched back on only when isAddBones is
                                        // false and the interactive step is -1; the effect flags
                                        // below are cleared regardless, so a bot can lose SPY
                                        // without becoming visible yet.
                                        if (!botList.get(index).isAddBones() && interactiveController.getStep() == -1) {
                                            ((InstancedInfo) botList.get(index).getInfo().get(j)).setRender(true);
                                            ((InstancedInfo) botList.get(index).getInfo().get(j)).setVisible(true);
                                        }
                                        botList.get(index).setEffectSpy(false);
                                        botList.get(index).setEffect(Effect.NONE);
                                        if (botList.get(index).getTestDecalActors() != null) {
                                            botList.get(index).getTestDecalActors().setRender(true);
                                        }
                                    }
                                    // Removing the revealed bot from this frame's botList means a
                                    // later player detachment in the outer loop cannot hide it
                                    // again in its else branch; the index is stepped back so the
                                    // element that shifted into this slot is not skipped.
                                    botList.remove(botList.get(index));
                                    index--;
                                }
                            }

                        } else {
                            // Out of range, a bot standing in a tree with no effect or with POWER
                            // is turned into SPY; any other effect is kept, and such a bot is not
                            // hidden by the block below.
                            if (botList.get(index).getEffect() == Effect.NONE || botList.get(index).getEffect() == Effect.POWER) {
                                if (botList.get(index).getCellDetachment().getGround() == TypeObjects.Tree) {
                                    botList.get(index).setEffect(Effect.SPY);
                                    botList.get(index).setEffectSpy(true);
                                }
                            }
                            // This branch runs once for every player detachment that is out of
                            // range, so a bot far from several player units is hidden repeatedly;
                            // hiding is idempotent, so the repeats are harmless.
                            if (botList.get(index).getEffect() == Effect.SPY) {
                                if (botList.get(index).getCellDetachment().getGround() == TypeObjects.Tree) {
                                    // A bot with an empty info list keeps its decal render flag,
                                    // because the decal is only switched off inside this per-info
                                    // loop.
                                    for (int j = 0; j < botList.get(index).getInfo().size(); j++) {
                                        ((InstancedInfo) botList.get(index).getInfo().get(j)).setRender(false);
                                        ((InstancedInfo) botList.get(index).getInfo().get(j)).setVisible(false);
                                        botList.get(index).setEffectSpy(true);
                                        botList.get(index).setEffect(Effect.SPY);
                                        if (botList.get(index).getTestDecalActors() != null) {
                                            botList.get(index).getTestDecalActors().setRender(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A player decal is switched on only when the first instanced info is both
                    // visible and rendered; it is never switched off here.
                    if (detachmentPL.getTestDecalActors() != null) {
                        if (detachmentPL.getInfo().size() > 0 && ((InstancedInfo) detachmentPL.getInfo().get(0)).isVisible() && ((InstancedInfo) detachmentPL.getInfo().get(0)).isRender()) {
                            detachmentPL.getTestDecalActors().setRender(true);
                        }
                    }
                }
            }
            // In low-FPS mode the instanced models are rebuilt for every unit type after the
            // visibility flags change.
            if (Map3DConstants.isLowFPS) {
                updateInstancingModel(TypeObjects.Bomber);
                updateInstancingModel(TypeObjects.Panzer);
                updateInstancingModel(TypeObjects.Infantryman);
                updateInstancingModel(TypeObjects.Siege_Weapon);
                updateInstancingModel(TypeObjects.Submarine);
                updateInstancingModel(TypeObjects.Boat);
            }
        }
    }

    public void hideBotDetachments() {

    }

    @Override
    public void hide() {

    }

    public com.badlogic.gdx.graphics.g3d.particles.ParticleEffect getSmoke() {
        return smoke;
    }

    public Renderable getFinishCellModel() {
        return finishCell;
    }

    public ShaderProgram getInstancingShader() {
        return instancingShader;
    }
}
