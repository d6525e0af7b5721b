package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.WoundObject;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.CorrectCoordinatesForAllTypeModels;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.BulletInitComplete;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Battle screen controller that fans each request out to one sub-controller per unit kind
 * (infantry, panzer, bomber, submarine, boat, catapult). Any of these may be null before the
 * battle is built, so most methods test for null before they touch them.
 */
public class GameController implements Screen, GestureDetector.GestureListener, BulletInitComplete {

    public CellController cellController;
    public Interactive3DController interactiveController;
    public InfantrymanController infantrymanController;
    public PanzerController panzerController;
    public BomberController bomberController;
    public SubmarineController submarineController;
    public BoatController boatController;
    public CatapultController catapultController;

    private ControlPointOnMap controlPointOnMap;
    public Detachment selectedDetachments;
    public int currentBehavior = 0;

    public boolean isQueuePlayer = true;
    public boolean isPause;
    public WorldModelsController worldModelsController;
    public boolean dialogMilitary;
    public int isCalcDamage = 0;
    public boolean isCallBot = false;

    /**
     * Picks the player detachment whose model bounding box the ray hits and returns that
     * detachment's cell. Only Side.PLAYER units are tested. Returns null when nothing is hit or no
     * controller has player units.
     */
    private Cell tapOnModelOrPanel(Ray ray) {
        ArrayList<Detachment> detachments = new ArrayList<>();
        if (infantrymanController != null && infantrymanController.baseCollections != null) {
            if (infantrymanController.baseCollections.get(Side.PLAYER) != null &&
                    infantrymanController.baseCollections.get(Side.PLAYER).size() > 0) {
                detachments.addAll(infantrymanController.baseCollections.get(Side.PLAYER));
            }
        }

        if (panzerController != null && panzerController.baseCollections != null) {
            if (panzerController.baseCollections.get(Side.PLAYER) != null &&
                    panzerController.baseCollections.get(Side.PLAYER).size() > 0) {
                detachments.addAll(panzerController.baseCollections.get(Side.PLAYER));
            }
        }

        if (bomberController != null && bomberController.baseCollections != null) {
            if (bomberController.baseCollections.get(Side.PLAYER) != null &&
                    bomberController.baseCollections.get(Side.PLAYER).size() > 0) {
                detachments.addAll(bomberController.baseCollections.get(Side.PLAYER));
            }

        }

        if (submarineController != null && submarineController.baseCollections != null) {
            if (submarineController.baseCollections.get(Side.PLAYER) != null &&
                    submarineController.baseCollections.get(Side.PLAYER).size() > 0) {
                detachments.addAll(submarineController.baseCollections.get(Side.PLAYER));
            }


        }

        if (boatController != null && boatController.baseCollections != null) {
            if (boatController.baseCollections.get(Side.PLAYER) != null &&
                    boatController.baseCollections.get(Side.PLAYER).size() > 0) {
                detachments.addAll(boatController.baseCollections.get(Side.PLAYER));
            }


        }

        if (catapultController != null && catapultController.baseCollections != null) {
            if (catapultController.baseCollections.get(Side.PLAYER) != null &&
                    catapultController.baseCollections.get(Side.PLAYER).size() > 0) {
                detachments.addAll(catapultController.baseCollections.get(Side.PLAYER));
            }
        }

        // The first hit in list order wins. The list is built in the order infantry, panzer,
        // bomber, submarine, boat, catapult, so where models overlap the earlier kind takes the
        // tap. The hit is not the one closest to the camera.
        for (Detachment detachment : detachments) {
            for (InstancedInfo info : detachment.getInfo()) {
                // The box is refreshed before each test so it follows the model's current
                // position. Without this, a unit that has moved would be hit-tested at a stale
                // spot.
                info.updateBoundingBox();
                boolean isIntersect = Intersector.intersectRayBoundsFast(ray, info.getBoundingBox());

                if (isIntersect) {
                    return detachment.getCellDetachment();
                }
            }
        }

        return null;
    }

    /**
     * Adds the detachment to the matching controller's selection. The indexOf check makes a
     * repeated add a no-op, so each selection list holds no duplicates. Types outside these six
     * cases are ignored.
     */
    public void addSelectedDetachment(TypeObjects typeObjects, Detachment detachment) {

        switch (typeObjects) {
            case Submarine:
                if (submarineController.selectedDetachment.indexOf(detachment) == -1) {
                    submarineController.selectedDetachment.add(detachment);
                }

                break;
            case Infantryman:
                if (infantrymanController.selectedDetachment.indexOf(detachment) == -1) {
                    infantrymanController.selectedDetachment.add(detachment);
                }

                break;
            case Panzer:
                if (panzerController.selectedDetachment.indexOf(detachment) == -1) {
                    panzerController.selectedDetachment.add(detachment);
                }

                break;
            case Bomber:
                if (bomberController.selectedDetachment.indexOf(detachment) == -1) {
                    bomberController.selectedDetachment.add(detachment);
                }

                break;
            case Boat:
                if (boatController.selectedDetachment.indexOf(detachment) == -1) {
                    boatController.selectedDetachment.add(detachment);

                }

                break;
            case Siege_Weapon:
                if (catapultController.selectedDetachment.indexOf(detachment) == -1) {
                    catapultController.selectedDetachment.add(detachment);
                }

                break;
        }
    }

    /**
     * Forwards addSteps to every existing controller. While dialogMilitary is set, the calls are
     * posted to the libGDX render thread instead of running at once. They then run on that thread
     * at a later frame, in the same controller order.
     */
    public void addSteps(Side side) {
        if (!dialogMilitary) {
            if (this.infantrymanController != null) {
                infantrymanController.addSteps(side);
            }
            if (this.panzerController != null) {
                panzerController.addSteps(side);
            }
            if (this.bomberController != null) {
                bomberController.addSteps(side);
            }
            if (this.submarineController != null) {
                submarineController.addSteps(side);
            }
            if (this.catapultController != null) {
                catapultController.addSteps(side);
            }
            if (this.boatController != null) {
                boatController.addSteps(side);
            }
        } else {
            // Deferred branch: the same six calls in the same order, but queued with postRunnable.
            Gdx.app.postRunnable(() -> {
                if (this.infantrymanController != null) {
                    infantrymanController.addSteps(side);
                }
                if (this.panzerController != null) {
                    panzerController.addSteps(side);
                }
                if (this.bomberController != null) {
                    bomberController.addSteps(side);
                }
                if (this.submarineController != null) {
                    submarineController.addSteps(side);
                }
                if (this.catapultController != null) {
                    catapultController.addSteps(side);
                }
                if (this.boatController != null) {
                    boatController.addSteps(side);
                }
            });
        }
    }

    /**
     * Passes the wound to the controller for its unit type. There is no null check here, so the
     * matching controller must already exist.
     */
    public void addWound(TypeObjects typeObjects, WoundObject object) {

        switch (typeObjects) {
            case Submarine:
                submarineController.addWoundObject(object);

                break;
            case Infantryman:
                infantrymanController.addWoundObject(object);

                break;
            case Panzer:
                panzerController.addWoundObject(object);

                break;
            case Bomber:
                bomberController.addWoundObject(object);

                break;
            case Boat:
                boatController.addWoundObject(object);

                break;
            case Siege_Weapon:
                catapultController.addWoundObject(object);

                break;
        }
    }

    /**
     * Restores the player detachment stored under the hide index: it makes its models and decal
     * actors render again and clears the hide flag. Nothing happens when no detachment has that
     * index.
     */
    public void backHideUserDetachment() {
        Detachment detachment = getDetachmentByIndex(UserSettingsController.getInstance().getHideIndex(), Side.PLAYER);

        if (detachment != null) {
            for (int i = 0; i < detachment.getInfo().size(); i++) {
                detachment.getInfo().get(i).setRender(true);
                detachment.getInfo().get(i).setVisible(true);
            }

            detachment.getTestDecalActors().setRender(true);
            interactiveController.hideUserDetachment = false;
            // The isMoveBot flag in shared preferences is reset whenever a hidden detachment is
            // restored.
            GameEngineController.getShared().edit().putBoolean("isMoveBot", false).apply();

            // Extra restore for a bot infantry detachment whose act is Act.TEST. The player's cell
            // gets the hide index back as its detachment index, and the hide index is then cleared
            // to -1. The bot is put back on the column, row and index saved in preferences.
            if (infantrymanController.baseCollections.get(Side.BOT) != null &&
                    infantrymanController.baseCollections.get(Side.BOT).size() > 0 &&
                    infantrymanController.baseCollections.get(Side.BOT).get(0).getAct() == Act.TEST) {
                // This must read the hide index before the setHideDetachment(-1) call on the next
                // line.
                ourInstance().cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment.getCellDetachment().getRow()].setIndexDetachment(UserSettingsController.getInstance().getHideIndex());
                UserSettingsController.getInstance().setHideDetachment(-1);
                // botStartColumn and botStartRow default to -1. If they were never saved, this
                // indexes the cell array with -1.
                infantrymanController.baseCollections.get(Side.BOT).get(0).setCellDetachment(cellController.getCells()[GameEngineController.getShared().getInt("botStartColumn", -1)][GameEngineController.getShared().getInt("botStartRow", -1)]);
                infantrymanController.baseCollections.get(Side.BOT).get(0).getCellDetachment().setIndexDetachment(GameEngineController.getShared().getInt("botIndex", -1));
            }
        }
    }

    /**
     * Snaps each model of a ground detachment back to its control point on the current cell.
     * Boats, submarines and bombers are left where they are. Boat and submarine are tested on the
     * first model's type, bomber on the detachment's own type.
     */
    public void backPosition(Detachment detachment) {


        if (detachment.getInfo().get(0).getTypeObjects() != TypeObjects.Boat
                && detachment.getInfo().get(0).getTypeObjects() != TypeObjects.Submarine
                && detachment.getTypeObjects() != TypeObjects.Bomber) {

            for (int i = 0; i < detachment.getInfo().size(); i++) {

                // The target point depends on the facing, the unit's slot number in the
                // detachment, its cell and the total model count. Each unit in a group therefore
                // gets its own spot.
                Vector3 vector = controlPointOnMap.getControlPointUnits(
                        detachment.getDirection(),
                        detachment.getInfo().get(i).getNumberUnitsOnDetachment(),
                        detachment.getInfo().get(i).getCurrentCell(),
                        detachment.getInfo().size(),
                        detachment.getInfo().get(i).getTypeObjects());


                // Adjusts the raw control point for this model type before it is applied.
                CorrectCoordinatesForAllTypeModels.correctPositionForNotBonesModel(vector, detachment, i);

                detachment.getInfo().get(i).setPosition(vector);
            }
        }
    }

    /**
     * True only when boat data exists and the player still has at least one boat detachment.
     * boatController itself must not be null.
     */
    public boolean boatPlayerLive() {
        return boatController.baseCollections != null && boatController.baseCollections.get(Side.PLAYER) != null && boatController.baseCollections.get(Side.PLAYER).size() > 0;
    }

    /**
     * Resolves damage that was deferred while paused. Attackers and defenders are reset and the
     * animation count is checked first, then removal runs on the first one or two selected
     * detachments. This happens only when isCalcDamage is 1.
     */
    public void calcDamageAfterPause() {
        ArrayList<Detachment> details = getSelectedDetachments();
        resetAttackersAndDefence();
        checkAnimCount();

        if (details.size() > 0 && isCalcDamage == 1) {
            Detachment detachmentFirst = details.get(0);
            Detachment detachmentSecond = null;

            if (details.size() > 1) {
                detachmentSecond = details.get(1);
            }

            callRemoveDetach(detachmentFirst, detachmentSecond);
        }

        // This clears the list returned by getSelectedDetachments.
        details.clear();
    }

    /**
     * Sums the army potential per unit type for one side. Each type gets an entry, zero when that
     * controller has no collections.
     */
    public EnumMap<TypeObjects, BigInteger> calculateArmy(Side side) {
        // The live branch runs if any one controller exists, but then uses all six without null
        // checks. In practice this means either every controller is present or none is.
        if (infantrymanController != null || panzerController != null ||
                bomberController != null || submarineController != null ||
                catapultController != null || boatController != null) {

            BigInteger armyPotential = BigInteger.ZERO;
            EnumMap<TypeObjects, BigInteger> mapArmy = new EnumMap<>(TypeObjects.class);


            // Every side list is walked and filtered by detachment side. Each sum is a BigInteger,
            // so it never overflows.
            if (infantrymanController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : infantrymanController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        if (detachment.getSide() == side) {
                            armyPotential = armyPotential.add(detachment.getArmyPotential());
                        }
                    }
                }

                mapArmy.put(TypeObjects.Infantryman, armyPotential);
            } else {
                mapArmy.put(TypeObjects.Infantryman, BigInteger.ZERO);
            }


            // The accumulator is reset between types so each total counts only its own units. The
            // same reset follows each type below.
            armyPotential = BigInteger.ZERO;


            if (panzerController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : panzerController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        if (detachment.getSide() == side) {
                            armyPotential = armyPotential.add(detachment.getArmyPotential());
                        }
                    }
                }

                mapArmy.put(TypeObjects.Panzer, armyPotential);
            } else {
                mapArmy.put(TypeObjects.Panzer, BigInteger.ZERO);
            }


            armyPotential = BigInteger.ZERO;


            if (bomberController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : bomberController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        if (detachment.getSide() == side) {
                            armyPotential = armyPotential.add(detachment.getArmyPotential());
                        }
                    }
                }

                mapArmy.put(TypeObjects.Bomber, armyPotential);
            } else {
                mapArmy.put(TypeObjects.Bomber, BigInteger.ZERO);
            }

            armyPotential = BigInteger.ZERO;


            if (submarineController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : submarineController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        if (detachment.getSide() == side) {
                            armyPotential = armyPotential.add(detachment.getArmyPotential());
                        }
                    }
                }

                mapArmy.put(TypeObjects.Submarine, armyPotential);
            } else {
                mapArmy.put(TypeObjects.Submarine, BigInteger.ZERO);
            }

            armyPotential = BigInteger.ZERO;


            if (boatController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : boatController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        if (detachment.getSide() == side) {
                            armyPotential = armyPotential.add(detachment.getArmyPotential());
                        }
                    }
                }

                mapArmy.put(TypeObjects.Boat, armyPotential);
            } else {
                mapArmy.put(TypeObjects.Boat, BigInteger.ZERO);
            }

            armyPotential = BigInteger.ZERO;


            if (catapultController.baseCollections.size() > 0) {
                for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : catapultController.baseCollections.entrySet()) {
                    for (Detachment detachment : entry.getValue()) {
                        if (detachment.getSide() == side) {
                            armyPotential = armyPotential.add(detachment.getArmyPotential());
                        }
                    }
                }

                mapArmy.put(TypeObjects.Siege_Weapon, armyPotential);
            } else {
                mapArmy.put(TypeObjects.Siege_Weapon, BigInteger.ZERO);
            }


            return mapArmy;
        } else {
            // No battle controllers exist yet, so the army is taken from its start state
            EnumMap<TypeObjects, BigInteger> mapArmy = new EnumMap<>(TypeObjects.class);

            // Start-state lookup takes "player" for Side.PLAYER and "enemy" for any other side.
            // Amounts are cut to whole numbers, so 12.7 becomes 12. Types missing from the start
            // state get no entry, and when two units map to one 3D type, the later unit overwrites
            // the earlier.
            for (ArmyUnit unit : Map3DActivity.instance.getStartStateArmy(side == Side.PLAYER ? "player" : "enemy")) {
                BigInteger amount = new BigDecimal(unit.getAmount()).toBigInteger();

                mapArmy.put(ArmyUnitFactory.get3DUnitTypeByUnits(unit.getType()), amount);
            }

            return mapArmy;
        }
    }

    /**
     * After a damage animation, this polls every 0.5 s, or 1.5 s when currentBehavior is 2, until
     * isActive() returns 0. It then hands the turn to the right side.
     */
    public void callBackAfterDamageAnimation() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {

                if (isActive() == 0) {

                    // Enabling the turn button touches UI views, so it runs on the UI thread. It
                    // is enabled only on the player's turn once every animation has ended.
                    GameEngineController.runOnUiThread(() -> {

                        if (Map3DActivity.instance != null) {
                            if (isQueuePlayer && isAllAnimationEnded()) {
                                Map3DActivity.instance.enabledTurnButton();
                            }
                        }
                    });

                    if (isQueuePlayer) {
                        setMovingUnits(false);
                        setToNullSelectedCell();
                    }

                    // The turn passes only when not paused. It goes to the bot when the player has
                    // no moves left, and to the player when no bot detachment may still act.
                    if (!ourInstance().isPause && ourInstance().isQueuePlayer && !ourInstance().isPlayerMovesLeft(false)) {
                        passingTheTurnToTheBot();
                    } else if (!ourInstance().isPause && !ourInstance().isQueuePlayer && !ourInstance().isBotDetachmentAllowedLeft()) {
                        passingTheTurnToThePlayer();
                    }

                    // The bot moves only when this whole guard is false. The inner list repeats
                    // isPause and isQueuePlayer, so the guard is true whenever the outer clause
                    // holds. That happens when it is paused or the player's turn and the player
                    // still has moves.
                    if ((ourInstance().isPause || ourInstance().isQueuePlayer) && ourInstance().isPlayerMovesLeft(false) &&
                            (ourInstance().dialogMilitary || !ourInstance().isAllAnimationEnded() || ourInstance().isCallBot || ourInstance().isPause || ourInstance().isQueuePlayer)) {

                    } else {
                        ourInstance().moveBot();
                    }
                } else {
                    // Animations still running: check again later
                    Timer.schedule(this, currentBehavior == 2 ? 1.5f : 0.5f);
                }

            }
        }, currentBehavior == 2 ? 1.5f : 0.5f);
    }

    /**
     * Runs the HP check in the attacker's controller. When the defender is null, it falls back to
     * that controller's own targetDetachment. If both are null, nothing is checked.
     */
    public void callCheckedHP(Detachment detachmentAttach, Detachment detachmentDefence) {

        switch (detachmentAttach.getTypeObjects()) {
            case Submarine:
                if (detachmentDefence != null || submarineController.targetDetachment != null) {
                    submarineController.checkedHP(detachmentAttach, detachmentDefence == null ? submarineController.targetDetachment : detachmentDefence);
                }


                break;
            case Infantryman:
                if (detachmentDefence != null || infantrymanController.targetDetachment != null) {
                    infantrymanController.checkedHP(detachmentAttach, detachmentDefence == null ? infantrymanController.targetDetachment : detachmentDefence);
                }

                break;
            case Panzer:
                if (detachmentDefence != null || panzerController.targetDetachment != null) {
                    panzerController.checkedHP(detachmentAttach, detachmentDefence == null ? panzerController.targetDetachment : detachmentDefence);
                }

                break;
            case Bomber:
                if (detachmentDefence != null || bomberController.targetDetachment != null) {
                    bomberController.checkedHP(detachmentAttach, detachmentDefence == null ? bomberController.targetDetachment : detachmentDefence);
                }

                break;
            case Boat:
                if (detachmentDefence != null || boatController.targetDetachment != null) {
                    boatController.checkedHP(detachmentAttach, detachmentDefence == null ? boatController.targetDetachment : detachmentDefence);
                }

                break;
            case Siege_Weapon:
                if (detachmentDefence != null || catapultController.targetDetachment != null) {
                    catapultController.checkedHP(detachmentAttach, detachmentDefence == null ? catapultController.targetDetachment : detachmentDefence);
                }

                break;
        }
    }

    /**
     * Rechecks the hide effect for the cell of every detachment of both sides. Boats and catapults
     * are not included. The four controllers used must be non-null.
     */
    public void checkAllEffects() {
        if (infantrymanController.baseCollections != null && infantrymanController.baseCollections.size() > 0) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : infantrymanController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    worldModelsController.checkForHideEffect(detachment.getCellDetachment());
                }
            }
        }

        if (bomberController.baseCollections != null && bomberController.baseCollections.size() > 0) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : bomberController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    worldModelsController.checkForHideEffect(detachment.getCellDetachment());
                }
            }
        }

        if (panzerController.baseCollections != null && panzerController.baseCollections.size() > 0) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : panzerController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    worldModelsController.checkForHideEffect(detachment.getCellDetachment());
                }
            }
        }

        if (submarineController.baseCollections != null && submarineController.baseCollections.size() > 0) {
            for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : submarineController.baseCollections.entrySet()) {
                for (Detachment detachment : entry.getValue()) {
                    worldModelsController.checkForHideEffect(detachment.getCellDetachment());
                }
            }
        }
    }

}
