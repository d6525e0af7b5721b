/*
 * Holds one unit type's detachments per side and carries them through a turn. addUnits or
 * addUnitsAfterSave build them; moveUnits rewrites cells and steps at once, and render drives
 * updateMove until arrive hands over to attack, to fire or to the end of the action. A shot runs
 * through fire, setCorePosition, updateCore's flight and resetAfterCoreShot. checkedHP then
 * settles the damage, and removeDeadUnitsOfScene on the controller of the defender's type takes
 * units out. Flags such as fighting, isAttackCore, isCalcDamage and isEndGame live on the
 * GameController singleton. Idle units draw through an instanced mesh that mergeModels builds and
 * rebuildOwnCache refreshes after every change.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.WoundObject;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Version;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.CorrectCoordinatesForAllTypeModels;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.ExtendAnimationController;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Common base of the six unit controllers: keeps the detachments of one unit type per side, moves
 * them over the battle cells, resolves their attacks and draws them (instanced when idle, boned
 * models while selected or fighting).
 */
public abstract class BaseUnitsController implements ExtendAnimationController.Listener {

    /**
     * One list per side, created on first use by getSideList. The copy-on-write lists let loops
     * run while removeUnits takes detachments out, because iterators walk a snapshot.
     */
    public EnumMap<Side, CopyOnWriteArrayList<Detachment>> baseCollections = new EnumMap<>(Side.class);
    /**
     * getShooter falls back to the last entry here, and removeUnits drops detachments from it once
     * they are gone.
     */
    public List<Detachment> selectedDetachment = new CopyOnWriteArrayList<>();
    /**
     * Set by attack, attackBoat and startAnimationCatapult(Detachment) and read by
     * resetAfterCoreShot; removeUnits clears it when that detachment leaves the battle.
     */
    public Detachment targetDetachment;
    /** Number of model animations still playing; onEnd counts it down. */
    public int countAnim;
    /**
     * Counts every play call, walks included; pause and clear set it back to 0.
     */
    public int countCallAnim;
    /**
     * Set by attack and fire, and cleared when a shot misses or removeDeadUnitsOfScene takes a
     * detachment out.
     */
    public boolean isFight;
    public boolean isDead;
    /** 1 while a shot (core) of this controller is on its way, 0 otherwise. */
    public int isAttackBoat;
    /**
     * Speed of the walk: updateMove adds delta * moveSpeed * 2 cells to segment, so at moveSpeed 1
     * a unit crosses two cells per second.
     */
    public float moveSpeed;
    public float UISpeed;
    /**
     * Multiplies animation playback, the rise of damage numbers and the core's flight, and divides
     * the delay of the melee hit.
     */
    public float animationSpeed;

    /**
     * Damage labels waiting to be drawn; renderDamageAnimation drops each one after 1.5 time
     * units.
     */
    private final CopyOnWriteArrayList<WoundObject> woundObjects = new CopyOnWriteArrayList<>();
    private Timer.Task timer;
    /**
     * Pending melee hit scheduled by attack; cancelTimerFight stops it so that checkedHP does not
     * run after a pause or dispose.
     */
    private Timer.Task timerFight;

    /**
     * The one detachment this controller is walking; a new moveUnits call replaces any walk still
     * in progress.
     */
    private Detachment moving;
    /**
     * The enemy to attack once the walk ends; null for a plain move.
     */
    private Detachment enemyAfterMove;
    /**
     * The cell to shell once the walk ends; set only for a shot at a cell.
     */
    private Cell cellAfterMove;
    /**
     * route[0] is the start cell and the last entry is the finish. arrive treats a size above 1 as
     * "the detachment moved".
     */
    private final ArrayList<Cell> route = new ArrayList<>();
    /**
     * The unit positions at the moment the walk starts, in unit order; updateMove offsets each of
     * them.
     */
    private final ArrayList<Vector3> routeStart = new ArrayList<>();
    /**
     * Walk progress in cells along route; its integer part is the cell the units are leaving.
     */
    private float segment;

    /**
     * The flying shot's model, created on the first frame of a flight and kept for later shots
     * until disposeBoatModel.
     */
    private Objects core;
    /**
     * Model type for the core, taken from render's currentSecondaryType on every frame.
     */
    private TypeObjects coreType;
    /**
     * Target cell of the shot in flight; the explosion is placed here.
     */
    private Cell shotCell;
    /**
     * True from setCorePosition until resetAfterCoreShot has settled the shot, so a second call
     * does not settle the same shot twice.
     */
    private boolean isShotPending;
    /**
     * Flight progress from 0 to 1; at 1 the core is no longer drawn.
     */
    private float coreProgress;
    /**
     * Flight start point, at the attacker's first unit or at its cell centre.
     */
    private final Vector3 coreStart = new Vector3();
    /**
     * Flight end point, at the centre of the target cell.
     */
    private final Vector3 coreEnd = new Vector3();

    /**
     * Built by mergeModels. While it is null, no instanced drawing happens and rotations and
     * deaths are not pushed to it.
     */
    private Mesh mesh;
    /**
     * The mesh that has already been scaled, so a second mergeModels with the same mesh object
     * does not scale it again.
     */
    private Mesh scaledMesh;
    /**
     * Number of units uploaded by the last reBuildVisibleCache; at 0, render skips the instanced
     * draw.
     */
    private int instanceCount;
    private ShaderProgram shader;
    /**
     * Created on the first damage label and disposed in disposeModels.
     */
    private SpriteBatch spriteBatch;

    // ---------------------------------------------------------------- detachments

    /**
     * Creates count detachments of the type for the side on free start cells and shares amount
     * (the army potential) between them; isReal false makes the tutorial dummy (act TEST, hidden).
     */
    public void addUnits(Side side, float angle, Vector3 axis, TypeObjects type, int count, BigInteger amount, boolean isReal) {
        // A count of 0 or less returns early, which also avoids dividing amount by zero below.
        if (count <= 0) {
            return;
        }
        GameController game = GameController.ourInstance();
        // The current calendar year picks the model version of every unit made here.
        Version version = CalendarController.getInstance().getCurrentDate().get(Calendar.YEAR) >= 1939 ? Version.Two : Version.One;
        // amount is split evenly and the remainder goes to the first detachment. For example, 10
        // over 3 gives parts of 4, 3 and 3, which still add up to 10.
        BigInteger part = amount.divide(BigInteger.valueOf(count));
        BigInteger rest = amount.subtract(part.multiply(BigInteger.valueOf(count)));
        for (int i = 0; i < count; i++) {
            Cell cell;
            // Each kind of unit asks worldModelsController for its own kind of free start cell.
            if (type == TypeObjects.Boat || type == TypeObjects.Submarine) {
                cell = game.worldModelsController.getFreeCellForBoat(side);
            } else if (type == TypeObjects.Bomber) {
                cell = game.worldModelsController.getFreeCellForBomber(side);
            } else {
                cell = game.worldModelsController.getFreeCell(side);
            }
            Detachment detachment = new Detachment();
            detachment.setSide(side);
            detachment.setTypeObjects(type);
            detachment.setVersion(version);
            // Player detachments start facing right and bot detachments facing left.
            detachment.setDirection(side == Side.PLAYER ? Position.RIGHT : Position.LEFT);
            // Infantry and panzer detachments are made of three units; every other type is a
            // single unit.
            int units = getUnitsOnDetachment(type);
            BigInteger potential = i == 0 ? part.add(rest) : part;
            Vector3 cellPosition = new Vector3(cell.getX(), cell.getY(), cell.getZ());
            for (int u = 0; u < units; u++) {
                // The control-point result is copied into a new vector for each unit.
                Vector3 position = new Vector3(ControlPointOnMap.ourInstance().getControlPointUnits(detachment.getDirection(), u, cell, units, type));
                InstancedInfo info = game.worldModelsController.addUnits(type, position, cell, angle, cellPosition, detachment.getKey());
                float radians = angle * MathUtils.degreesToRadians;
                info.setRotate(axis.x * radians, axis.y * radians, axis.z * radians);
                info.setVersion(version);
                // Each unit holds its share of the detachment's potential to five decimals; 4 over
                // 3 units gives 1.33333 each.
                info.setPartStartArmyPotential(new BigDecimal(potential).divide(BigDecimal.valueOf(units), 5, RoundingMode.HALF_UP));
                // A dummy unit is neither visible nor rendered, so reBuildVisibleCache leaves it
                // out of the mesh.
                if (!isReal) {
                    info.setVisible(false);
                    info.setRender(false);
                }
                detachment.addUnitsToDetachment(info);
            }
            // A new detachment starts with the full steps of its type.
            detachment.setCountStep(Map3DConstants.getStepsByType(type));
            detachment.updateHpDetachment();
            detachment.setArmyPotential(potential);
            if (!isReal) {
                detachment.setAct(Act.TEST);
            }
            // getSideList creates the side's list if this is its first detachment.
            getSideList(side).add(detachment);
        }
    }

    /**
     * Rebuilds one saved detachment from its units' saved states.
     */
    public void addUnitsAfterSave(CopyOnWriteArrayList<InstancedInfo> infos) {
        // A null or empty list adds nothing.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        // The first unit's saved state supplies the detachment-wide fields: side, type, direction,
        // cell, steps, effect and act.
        InstancedInfo first = infos.get(0);
        Detachment detachment = new Detachment();
        detachment.setSide(first.getSide());
        detachment.setTypeObjects(first.getTypeObjects());
        // The version comes from today's calendar year, not from the save, and the loop below
        // writes it back to every unit.
        detachment.setVersion(CalendarController.getInstance().getCurrentDate().get(Calendar.YEAR) >= 1939 ? Version.Two : Version.One);
        detachment.setDirection(first.getDirection());
        detachment.addUnitsToDetachment(infos);
        detachment.setCellDetachment(first.getCurrentCell());
        BigDecimal potential = BigDecimal.ZERO;
        for (int i = 0; i < infos.size(); i++) {
            // Units are renumbered in list order so that the formation slots run 0..n-1.
            infos.get(i).setNumberUnitsOnDetachment(i);
            infos.get(i).setVersion(detachment.getVersion());
            potential = potential.add(infos.get(i).getPartDetachmentPotential());
        }
        detachment.setCountStepForBotDetachmentWhenOnHill(first.getSteps());
        detachment.setEffect(first.getEffect());
        detachment.updateHpDetachment();
        // The potential is rebuilt from the units' shares and rounded to a whole number, so three
        // shares of 1.33333 sum to 3.99999 and give 4.
        detachment.setArmyPotential(potential.setScale(0, RoundingMode.HALF_UP).toBigInteger());
        // A detachment whose first unit was saved as the dummy comes back as the dummy.
        if (first.getAct() == Act.TEST) {
            detachment.setAct(Act.TEST);
        }
        getSideList(detachment.getSide()).add(detachment);
    }

    /**
     * Numbers this controller's detachments of the side from index + 1 on, marks their cells and
     * queues their units for the battle save; returns the last index used.
     */
    public int setIndex(int index, Side side) {
        // index carries on across controllers and sides: the caller passes in the last index used.
        // With index 4 and two detachments, they get 5 and 6 and the method returns 6. With no
        // list for the side, the index comes back unchanged.
        if (baseCollections.get(side) != null) {
            for (Detachment detachment : baseCollections.get(side)) {
                index++;
                // The detachment's own cell and each unit's current cell both receive the index,
                // since getDetachmentByIndex looks it up on the cell.
                detachment.getCellDetachment().setIndexDetachment(index);
                for (InstancedInfo info : detachment.getInfo()) {
                    info.getCurrentCell().setIndexDetachment(index);
                    // Ids are written only before a world has been saved, so a loaded battle keeps
                    // its saved ids.
                    if (!GameEngineController.getSave3DRepository().isSavedWorld()) {
                        info.setIdDetachment(index);
                    }
                    // Every unit is queued on every call, whether or not its id was written.
                    GameEngineController.getSave3DRepository().insertInstancedInfo(info);
                }
            }
        }
        return index;
    }

    /**
     * Searches both sides in EnumMap order (the order of the Side constants) and returns the first
     * detachment whose cell holds the index. Detachments without a cell are skipped, and null
     * means no match.
     */
    public Detachment getDetachmentByIndex(int index) {
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
            for (Detachment detachment : entry.getValue()) {
                if (detachment.getCellDetachment() != null && detachment.getCellDetachment().getIndexDetachment() == index) {
                    return detachment;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup, limited to one side's list; returns null when the side has no list or no cell
     * carries the index.
     */
    public Detachment getDetachmentByIndex(int index, Side side) {
        if (baseCollections.get(side) != null) {
            for (Detachment detachment : baseCollections.get(side)) {
                if (detachment.getCellDetachment() != null && detachment.getCellDetachment().getIndexDetachment() == index) {
                    return detachment;
                }
            }
        }
        return null;
    }

    /**
     * Gives every living detachment of the side its full steps for the new turn.
     */
    public void addSteps(Side side) {
        if (baseCollections.get(side) != null) {
            for (Detachment detachment : baseCollections.get(side)) {
                // Dead detachments get no steps and stay not allowed.
                if (detachment.getAct() != Act.DEAD) {
                    // Steps are added, not set, in the amount of the type's full steps, and the
                    // detachment may act again this turn.
                    detachment.addSteps(Map3DConstants.getStepsByType(detachment.getTypeObjects()));
                    detachment.setAllowed(true);
                }
            }
        }
    }

    /**
     * Shows the bot detachments again (the tutorial dummy stays hidden).
     */
    public void showDetachmentsBot() {
        if (baseCollections.get(Side.BOT) != null) {
            for (Detachment detachment : baseCollections.get(Side.BOT)) {
                // The tutorial dummy (act TEST) is skipped, so it stays hidden.
                if (detachment.getAct() == Act.TEST) {
                    continue;
                }
                for (InstancedInfo info : detachment.getInfo()) {
                    // A detachment with boned models keeps its instanced units hidden, because
                    // those models already draw it.
                    info.setVisible(!detachment.isAddBones());
                    info.setRender(!detachment.isAddBones());
                }
                if (detachment.getTestDecalActors() != null) {
                    detachment.getTestDecalActors().setRender(true);
                }
            }
        }
        // The mesh is re-uploaded so that the units shown again are drawn.
        rebuildOwnCache();
    }

    /**
     * Puts the tutorial bot detachment on a free cell next to useCell and returns it.
     */
    public Detachment setBotDetachmentToCell(Cell useCell) {
        Detachment bot = null;
        if (baseCollections.get(Side.BOT) != null) {
            for (Detachment detachment : baseCollections.get(Side.BOT)) {
                // The first bot detachment in TEST act wins; if there is none, the first bot
                // detachment is used.
                if (bot == null || detachment.getAct() == Act.TEST && bot.getAct() != Act.TEST) {
                    bot = detachment;
                }
            }
        }
        if (bot == null) {
            return null;
        }
        Cell[][] cells = GameController.ourInstance().cellController.getCells();
        // Neighbours are tried in this order: row + 1, then column - 1, column + 1 and row - 1.
        // The first free cell of plain ground (Nothing) or Hill is used.
        int[][] around = {{0, 1}, {-1, 0}, {1, 0}, {0, -1}};
        for (int[] step : around) {
            int column = useCell.getColumn() + step[0];
            int row = useCell.getRow() + step[1];
            // The grid is indexed [column][row]; positions off the grid are skipped.
            if (column < 0 || row < 0 || column >= cells.length || row >= cells[column].length) {
                continue;
            }
            Cell cell = cells[column][row];
            if (cell.getIndexDetachment() == -1 && (cell.getGround() == TypeObjects.Nothing || cell.getGround() == TypeObjects.Hill)) {
                // If no neighbour is free, the detachment stays where it was but is still
                // returned.
                relocate(bot, cell);
                bot.updatePosition();
                break;
            }
        }
        return bot;
    }

    // ---------------------------------------------------------------- move and attack

    /**
     * Moves detachment along path; with isAttack and an enemy on the last cell it stops one cell
     * short and attacks that enemy. The cells and steps change at once, the models walk after.
     */
    public void moveUnits(ArrayList<Cell> path, boolean isAttack, Detachment detachment) {
        GameController game = GameController.ourInstance();
        // An empty path leaves only the start cell in route, so steps is 0 and arrive runs at
        // once.
        Cell last = path.isEmpty() ? null : path.get(path.size() - 1);
        Detachment enemy = null;
        // Only a detachment of the other side counts as an enemy; an own unit on the last cell is
        // treated as a plain move.
        if (isAttack && last != null && last.getIndexDetachment() > -1) {
            Detachment other = game.getDetachmentByIndex(last.getIndexDetachment());
            if (other != null && other != detachment && other.getSide() != detachment.getSide()) {
                enemy = other;
            }
        }
        // A siege weapon ordered at a tree cell shells the tree instead of entering it.
        boolean isShotAtCell = enemy != null || isAttack && last != null && detachment.getTypeObjects() == TypeObjects.Siege_Weapon
                && last.getGround() == TypeObjects.Tree && last.getIndexDetachment() == -1;
        Cell start = detachment.getCellDetachment();
        route.clear();
        routeStart.clear();
        // The start cell is removed from path and so is the target cell of a shot. An attacker
        // next to its enemy with path [enemy cell] therefore gets route [start] and attacks
        // without walking.
        route.add(start);
        for (Cell cell : path) {
            boolean isStart = cell.getColumn() == start.getColumn() && cell.getRow() == start.getRow();
            boolean isEnemyCell = isShotAtCell && cell.getColumn() == last.getColumn() && cell.getRow() == last.getRow();
            if (!isStart && !isEnemyCell) {
                // The grid's own Cell objects are stored, so relocate marks the cells the rest of
                // the battle reads.
                route.add(game.cellController.getCells()[cell.getColumn()][cell.getRow()]);
            }
        }
        for (InstancedInfo info : detachment.getInfo()) {
            // One start position per unit, in unit order; updateMove pairs them with the models by
            // index.
            routeStart.add(info.getPosition());
        }
        moving = detachment;
        enemyAfterMove = enemy;
        // cellAfterMove is kept for both an enemy attack and a tree shot; arrive checks the enemy
        // first.
        cellAfterMove = isShotAtCell ? last : null;
        segment = 0;
        // steps is the number of cells entered. A path of 3 new cells gives a route of 4 and steps
        // 3, so 5 remaining steps become 2, and the result never goes below 0.
        int steps = route.size() - 1;
        if (steps > 0) {
            Cell finish = route.get(route.size() - 1);
            // The detachment faces the way it takes from the second-to-last cell into the finish
            // cell.
            detachment.setDirection(getDirection(route.get(route.size() - 2), finish));
            // The cells are updated before any animation, so the rest of the battle sees the
            // detachment on its finish cell at once.
            relocate(detachment, finish);
            detachment.setCountStep(Math.max(0, detachment.getCountStep() - steps));
        }
        // Without boned models there is nothing to walk; arrive places the units directly on the
        // new cell.
        if (steps > 0 && !detachment.getModels().isEmpty()) {
            setAnimation(detachment, Map3DConstants.getAnimationWalkId(detachment.getTypeObjects()));
        } else {
            arrive();
        }
    }

    /**
     * Stops the walk of detachment where its cell is and puts its units back in formation.
     */
    public void stopMove(Detachment detachment) {
        // Only the walk of this detachment is stopped. With moving null, updateMove returns early
        // and arrive is never reached for it.
        if (moving == detachment) {
            moving = null;
            route.clear();
        }
        setDefaultPositionDetachment(detachment);
    }

    /**
     * Turns attacker and defender to face each other and puts both in fight formation.
     */
    public void setDetachmentToFightPosition(Detachment attacker, Detachment defender) {
        if (attacker == null || defender == null) {
            return;
        }
        GameController game = GameController.ourInstance();
        game.fighting = true;
        // Every attacker type except infantry counts as ranged.
        game.rangedUnit = attacker.getTypeObjects() != TypeObjects.Infantryman;
        // For example, attacker at row 2 and defender at row 3 gives RIGHT for the attacker and
        // LEFT for the defender.
        Position position = getDirection(attacker.getCellDetachment(), defender.getCellDetachment());
        // Boats, submarines and bombers keep their own facing; only ground units turn.
        if (isGroundUnit(attacker)) {
            attacker.setDirection(position);
            attacker.updatePosition();
            syncModels(attacker);
        }
        if (isGroundUnit(defender)) {
            defender.setDirection(getOpposite(position));
            defender.updatePosition();
            syncModels(defender);
        }
    }

    /**
     * Restores the detachment's last-cell values through GameController, then re-places its units
     * and models. Submarines skip the position update.
     */
    public void setDefaultPositionDetachment(Detachment detachment) {
        GameController.ourInstance().comeBackLastCellPrevValues(detachment);
        if (detachment.getTypeObjects() != TypeObjects.Submarine) {
            detachment.updatePosition();
        }
        syncModels(detachment);
    }

    /**
     * Applies the detachment's direction on its cell: positions and the facing of its units.
     */
    public void switchDirection(Cell cell, Detachment detachment) {
        if (detachment == null) {
            return;
        }
        detachment.updatePosition();
        // GameController supplies the facing in degrees, and the units' rotations are rebuilt from
        // it.
        changeInstancedRotate(detachment, GameController.ourInstance().getCorrectDegrees(detachment));
        syncModels(detachment);
    }

    /**
     * Turns the instanced units of detachment to the given degrees.
     */
    public void changeInstancedRotate(Detachment detachment, float degrees) {
        boolean isSiege = detachment.getTypeObjects() == TypeObjects.Siege_Weapon;
        for (InstancedInfo info : detachment.getInfo()) {
            // A siege weapon is tipped -π/2 about x and turned (degrees + 90) about y; other types
            // turn about z. At 90 degrees a siege weapon gets π about y and an infantryman π/2
            // about z.
            info.setRotate(isSiege ? -MathUtils.PI / 2 : 0,
                    isSiege ? (degrees + 90) * MathUtils.degRad : 0,
                    isSiege ? 0 : degrees * MathUtils.degRad);
        }
        // The rotation reaches the instanced model only once mergeModels has built a mesh.
        if (mesh != null) {
            GameController.ourInstance().updateInstancingModel(detachment.getTypeObjects());
        }
    }

    /**
     * Settles the damage of attacker on defender: the defender loses potential (by the attacker's
     * type, the ground of the defender's cell) and units; a defender at zero dies.
     */
    public void checkedHP(Detachment attacker, Detachment defender) {
        // A defender that is already dead is left alone, so a late second hit does not kill it
        // twice.
        if (attacker == null || defender == null || defender.getAct() == Act.DEAD) {
            return;
        }
        GameController game = GameController.ourInstance();
        BigInteger damage = getDamage(attacker, defender);
        BigInteger before = defender.getArmyPotential();
        // Potential never drops below zero.
        BigInteger after = before.subtract(damage).max(BigInteger.ZERO);
        int units = defender.getInfo().size();
        // The units left follow the potential left, rounded up and at least 1 while any potential
        // remains. For example, before 9, damage 4 and 3 units give after 5, so 5 × 3 / 9 = 1.67,
        // rounded up to 2, and 1 unit is lost.
        int alive = after.signum() == 0 || before.signum() <= 0 ? 0
                : Math.max(1, new BigDecimal(after).multiply(BigDecimal.valueOf(units)).divide(new BigDecimal(before), 0, RoundingMode.CEILING).intValue());
        int lost = Math.max(0, units - alive);

        defender.setArmyPotential(after);
        if (lost > 0) {
            // The attacker is credited with the units the defender lost in this hit.
            attacker.setTotalDestroyedUnits(lost);
        }
        // attack sets this to 0 before the hit, and this line marks the damage as settled.
        game.isCalcDamage = 1;
        TypeObjects type = defender.getTypeObjects();
        boolean isAnimated = !defender.getModels().isEmpty();
        // Only a defender with boned models shows a floating damage number.
        if (isAnimated) {
            WoundObject wound = new WoundObject(type);
            wound.setDamage(damage);
            wound.setPosition(defender.getCellDetachment());
            wound.getLabel().setText(damage.toString());
            game.addWound(type, wound);
        }

        if (alive == 0) {
            defender.setAct(Act.DEAD);
            game.setFlagDead(type);
            // An animated defender plays its death animation and is removed later. One without
            // models is removed at once by the controller of its own type, which may be a
            // different controller from this one.
            if (isAnimated) {
                game.setDefence(type, defender.getCellDetachment().getIndexDetachment());
                game.setAnimation(defender, Map3DConstants.getAnimationDeadId(type));
            } else {
                getController(type).removeDeadUnitsOfScene(defender, null, -1);
            }
        } else {
            if (lost > 0) {
                // The lost units are taken from the end of the defender's unit list.
                getController(type).removeDeadUnitsOfScene(defender, null, lost);
            }
            if (isAnimated) {
                game.setOnlyWound(type);
                game.setAnimation(defender, Map3DConstants.getAnimationWoundId(type));
            } else {
                // Without models there is no wound animation to wait for, so the defender goes
                // back to its position and the turn continues at once.
                game.backPosition(defender);
                game.callBackAfterDamageAnimation();
            }
        }
    }

    /**
     * Takes the dead units out of the battle: count units from the end of first (or, with -1, the
     * units marked dead), and second only if it is dead. A detachment with no units left leaves
     * its cell and the battle; when one side has none left the battle ends.
     */
    public void removeDeadUnitsOfScene(Detachment first, Detachment second, int count) {
        // isRemoved is true only when a whole detachment left the battle; removing some units
        // returns false and stops here.
        boolean isRemoved = false;
        if (first != null) {
            isRemoved = removeUnits(first, count);
        }
        // second is removed only if it is dead or has no potential; otherwise it is left alone.
        if (second != null && (second.getAct() == Act.DEAD || second.getArmyPotential().signum() == 0)) {
            isRemoved = removeUnits(second, -1) || isRemoved;
        }
        if (!isRemoved) {
            return;
        }
        isFight = false;
        GameController game = GameController.ourInstance();
        game.fighting = false;
        // In the tutorial, with the 3D tutorial not finished and isBoatAlone false, the battle
        // neither ends nor calls back.
        boolean isTutorial = !UserSettingsController.getInstance().is3DTutorialEnd() && !game.isBoatAlone;
        // isEndGame keeps endGame from running twice when both detachments of a fight die.
        if (!isTutorial && !game.isEndGame && (game.isAllDeathBot() || game.isAllDeathPlayer(true))) {
            game.isEndGame = true;
            game.endGame(true);
        } else if (!isTutorial) {
            game.callBackAfterDamageAnimation();
        }
    }

    // ---------------------------------------------------------------- shots

    /**
     * Fires the detachment's shot at target's cell.
     */
    public void startAnimationCatapult(Detachment target) {
        // The target is set before firing. A shot with no models settles on it at once, although a
        // boat shot first takes its target from the cell.
        targetDetachment = target;
        startAnimationCatapult(target.getCellDetachment());
    }

    /**
     * Fires the shot of the selected detachment at cell: the attack animation plays and the core
     * flies; the hit is settled by resetAfterCoreShot when the animation ends.
     */
    public void startAnimationCatapult(Cell cell) {
        // Nothing happens when getShooter finds no detachment.
        Detachment attacker = getShooter();
        if (attacker != null) {
            fire(attacker, cell);
        }
    }

    /**
     * Puts the core at the attacker and aims it at target.
     */
    public void setCorePosition(Detachment attacker, Cell target) {
        if (attacker == null || target == null) {
            return;
        }
        shotCell = target;
        isShotPending = true;
        // 1 marks a shot in flight; render and updateCore read it.
        isAttackBoat = 1;
        coreProgress = 0;
        GameController.ourInstance().isAttackCore = true;
        // The core starts at the attacker's first unit, or at its cell centre when it has no
        // units.
        coreStart.set(attacker.getInfo().isEmpty() ? getCenter(attacker.getCellDetachment()) : attacker.getInfo().get(0).getPosition());
        coreEnd.set(getCenter(target));
    }

    /**
     * The shot of a boat or submarine hits what stands on cell, if it is an enemy.
     */
    public void attackBoat(Detachment attacker, Cell cell) {
        Detachment target = null;
        if (cell != null && cell.getIndexDetachment() > -1) {
            target = GameController.ourInstance().getDetachmentByIndex(cell.getIndexDetachment());
        }
        // Only an enemy on the cell becomes the target; an empty cell or an own unit leaves the
        // target null, and the shot then misses.
        targetDetachment = target != null && target.getSide() != attacker.getSide() ? target : null;
    }

    /**
     * Ends the flying shot: settles its hit on targetDetachment (or on the empty cell) once.
     */
    public void resetAfterCoreShot(Detachment attacker) {
        // The flight flags are cleared on every call, even when there is no shot to settle.
        isAttackBoat = 0;
        coreProgress = 0;
        GameController.ourInstance().isAttackCore = false;
        if (!isShotPending) {
            return;
        }
        isShotPending = false;
        shotCell = null;
        // A hit settles the damage and uses up the attacker's steps for this turn.
        if (targetDetachment != null && targetDetachment.getAct() != Act.DEAD) {
            checkedHP(attacker, targetDetachment);
            attacker.setCountStep(0);
            attacker.setAllowed(false);
        } else {
            // A miss ends the fight: the attacker loses its boned models, goes back to its
            // position and the turn continues.
            GameController game = GameController.ourInstance();
            isFight = false;
            game.fighting = false;
            attacker.removeBones(true);
            game.backPosition(attacker);
            game.callBackAfterDamageAnimation();
        }
    }

    /**
     * Starts the muzzle smoke of the shooting detachment's models.
     */
    public void setStartPositionSmoke(Detachment detachment) {
        if (detachment == null) {
            return;
        }
        ArrayList<Vector3> positions = new ArrayList<>();
        for (InstancedInfo info : detachment.getInfo()) {
            positions.add(info.getPosition());
        }
        for (Objects model : detachment.getModels()) {
            if (model.getSmoke() != null && model.getSmoke().size() > 0) {
                // Each model gets as many start positions as it has smoke entries, limited by the
                // number of units. With 3 units and 2 smoke entries, the first 2 positions are
                // used.
                model.setPositionSmoke(new ArrayList<>(positions.subList(0, Math.min(positions.size(), model.getSmoke().size()))));
                model.addSmoke();
                GameController.ourInstance().setSmoke(true);
            }
        }
    }

    public void disposeBoatModel() {
        // updateCore creates a new core on the next shot after this.
        if (core != null) {
            core.dispose();
            core = null;
        }
    }

    // ---------------------------------------------------------------- animation

    public void setAnimation(Detachment detachment, String idAnimation) {
        // The animation id is recorded on the detachment and played on each of its models.
        detachment.setIdAnim(idAnimation);
        for (Objects model : detachment.getModels()) {
            play(model, idAnimation);
        }
    }

    /**
     * Plays on one model through play, which looks up the model's type among this controller's own
     * detachments.
     */
    public void setAnimation(Objects model, String idAnimation, TypeObjects type) {
        play(model, idAnimation);
    }

    public void stopAnimation(Objects model) {
        // Models without an animation controller are skipped.
        if (model != null && model.getAnimationController() != null) {
            model.getAnimationController().setAnimation(null);
        }
    }

    public void stopAnimation(CopyOnWriteArrayList<Objects> models) {
        for (Objects model : models) {
            stopAnimation(model);
        }
    }

    @Override
    public void onLoop(ExtendAnimationController.AnimationDesc animation) {
    }

    public void addWoundObject(WoundObject object) {
        woundObjects.add(object);
    }

    // ---------------------------------------------------------------- timers and state

    public void resetTimer() {
        // Cancels the pending task before forgetting it.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    public void setToNull() {
        // Forgets the task without cancelling it.
        timer = null;
    }

    public void cancelTimerFight() {
        if (timerFight != null) {
            timerFight.cancel();
        }
        timerFight = null;
    }

    public void pause() {
        // Pausing stops a pending melee hit and resets the call count; countAnim is left as it is.
        cancelTimerFight();
        resetTimer();
        countCallAnim = 0;
    }

    public void resume() {
        // On resume the visible units are uploaded to the mesh again.
        rebuildOwnCache();
    }

    public void clear() {
        // Resets the battle state but keeps the detachments, models, mesh and timers; dispose does
        // those as well.
        selectedDetachment.clear();
        targetDetachment = null;
        countAnim = 0;
        countCallAnim = 0;
        isFight = false;
        isDead = false;
        isAttackBoat = 0;
        isShotPending = false;
        moving = null;
        enemyAfterMove = null;
        cellAfterMove = null;
        route.clear();
        woundObjects.clear();
    }

    public void dispose() {
        // Timers are cancelled first, so no scheduled hit runs on state that is torn down
        // afterwards.
        resetTimer();
        cancelTimerFight();
        disposeModels();
        disposeBoatModel();
        clear();
        baseCollections.clear();
    }

    // ---------------------------------------------------------------- drawing

    public void initShader() {
        // Uses the shared instancing shader held by GameController.
        shader = GameController.ourInstance().getInstancingShader();
    }

    /**
     * Joins the idle units of the type into one instanced mesh.
     */
    public void mergeModels(TypeObjects type) {
        mesh = ModelsCreatorByTypeController.ourInstance().getMeshByType(type, null);
        // Instancing is turned off before it is turned on again, so calling this after units are
        // added rebuilds the mesh with the new count.
        if (mesh.isInstanced()) {
            mesh.disableInstancedRendering();
        }
        int count = 0;
        Version version = Version.One;
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
            for (Detachment detachment : entry.getValue()) {
                count += detachment.getInfo().size();
                // The version of the last detachment in the loop decides the scale used.
                version = detachment.getVersion();
            }
        }
        // The scale is applied once per mesh object; a later call with the same mesh would
        // otherwise scale it again.
        if (scaledMesh != mesh) {
            Matrix4 scale = new Matrix4();
            CorrectCoordinatesForAllTypeModels.correctScaleForNotBonesModel(scale, type, version);
            mesh.transform(scale);
            scaledMesh = mesh;
        }
        // The capacity is all units, visible or not, with a minimum of 1. Each instance has 3
        // floats of i_offset and 4 of rt, which is the 7 floats per unit that reBuildVisibleCache
        // uploads.
        mesh.enableInstancedRendering(false, Math.max(count, 1),
                new VertexAttribute(1, 3, "i_offset"),
                new VertexAttribute(2, 4, "rt"));
        initShader();
        reBuildVisibleCache(type);
    }

    /**
     * Uploads the shown, living units of this controller to its instanced mesh.
     */
    public void reBuildVisibleCache(TypeObjects type) {
        // Nothing is uploaded until mergeModels has built an instanced mesh.
        if (mesh == null || !mesh.isInstanced()) {
            return;
        }
        ArrayList<float[]> visible = new ArrayList<>();
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
            for (Detachment detachment : entry.getValue()) {
                for (InstancedInfo info : detachment.getInfo()) {
                    // Hidden, unrendered and dead units are left out, so they are not drawn.
                    if (info.isRender() && info.isVisible() && info.getAct() != Act.DEAD) {
                        visible.add(info.getData());
                    }
                }
            }
        }
        instanceCount = visible.size();
        // With no visible units, render skips the instanced draw because of the zeroed count, and
        // the old buffer is not uploaded.
        if (instanceCount == 0) {
            return;
        }
        // 7 floats per visible unit, in the order of the loop.
        FloatBuffer data = BufferUtils.newFloatBuffer(instanceCount * 7);
        for (float[] values : visible) {
            data.put(values, 0, 7);
        }
        ((Buffer) data).position(0);
        // The buffer is rewound just before this, so setInstanceData reads from its first float.
        mesh.setInstanceData(data);
    }

    /**
     * Advances walks and shots, then draws the idle units instanced and the boned ones through
     * the model batch.
     */
    public void render(ModelBatch modelBatch, float delta, Camera camera, Environment environment, TypeObjects currentMainType, TypeObjects currentSecondaryType) {
        // The core takes its model type from the frame's secondary type.
        coreType = currentSecondaryType;
        // Walk and flight advance before drawing, so this frame shows their new positions.
        // updateMove may reach arrive and start an attack or a shot here.
        updateMove(delta);
        updateCore(delta);
        // The instanced draw needs a mesh, at least one instance and a shader; it binds the main
        // type's texture to unit 0.
        if (mesh != null && instanceCount > 0 && shader != null) {
            shader.bind();
            shader.setUniformMatrix("u_projViewTrans", camera.combined);
            TextureFactory.ourInstance().getTextureByType(currentMainType).bind(0);
            shader.setUniformi("u_texture", 0);
            mesh.render(shader, GL20.GL_TRIANGLES);
        }
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
            for (Detachment detachment : entry.getValue()) {
                // Only detachments with boned models go through the ModelBatch, and their
                // animations advance only while they are drawn here.
                if (!detachment.isAddBones()) {
                    continue;
                }
                for (Objects model : detachment.getModels()) {
                    if (model.getAnimationController() != null) {
                        model.getAnimationController().update(delta);
                    }
                    modelBatch.render(model, environment);
                }
            }
        }
        // The core is drawn only during its flight, until progress reaches 1.
        if (isAttackBoat == 1 && core != null && coreProgress < 1f) {
            modelBatch.render(core, environment);
        }
    }

    /**
     * Draws the rising damage numbers of this controller's units over their cells.
     */
    public void renderDamageAnimation(Camera camera, TypeObjects type) {
        if (woundObjects.isEmpty()) {
            return;
        }
        if (spriteBatch == null) {
            spriteBatch = new SpriteBatch();
        }
        spriteBatch.begin();
        for (WoundObject wound : woundObjects) {
            // Time runs at frame speed times animationSpeed. At stateTime 0.75 a label is 45
            // pixels above its cell and at half opacity.
            wound.setStateTime(wound.getStateTime() + Gdx.graphics.getDeltaTime() * animationSpeed);
            if (wound.getStateTime() > 1.5f || wound.getPosition() == null) {
                // Removing while looping is allowed because the copy-on-write iterator walks a
                // snapshot.
                woundObjects.remove(wound);
                continue;
            }
            // The label is anchored to the screen position of its cell's centre.
            Vector3 screen = camera.project(getCenter(wound.getPosition()));
            wound.setY(screen.y + wound.getStateTime() * 60f);
            wound.getLabel().setPosition(screen.x, wound.getY());
            wound.getLabel().draw(spriteBatch, 1f - wound.getStateTime() / 1.5f);
        }
        spriteBatch.end();
    }

    public void disposeModels() {
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
            for (Detachment detachment : entry.getValue()) {
                for (Objects model : detachment.getModels()) {
                    // Boned models are disposed and the detachments fall back to instanced
                    // drawing.
                    model.dispose();
                }
                detachment.removeModels();
                detachment.setAddBones(false);
            }
        }
        if (mesh != null && mesh.isInstanced()) {
            mesh.disableInstancedRendering();
        }
        // With the mesh gone, mergeModels must run again before instanced drawing. scaledMesh is
        // kept, so the same mesh object is not scaled a second time.
        mesh = null;
        instanceCount = 0;
        if (spriteBatch != null) {
            spriteBatch.dispose();
            spriteBatch = null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private void play(Objects model, String idAnimation) {
        if (model.getAnimationController() == null) {
            return;
        }
        boolean isWalk = idAnimation.equals(Map3DConstants.getAnimationWalkId(getTypeOf(model)));
        // Walks loop without end (-1); every other animation plays once and reports back to this
        // controller.
        model.getAnimationController().setAnimation(idAnimation, isWalk ? -1 : 1, animationSpeed, this);
        // A walk loops until the unit arrives and never ends by itself, so only the others count.
        if (!isWalk) {
            countAnim++;
        }
        countCallAnim++;
    }

    /**
     * Finds which of this controller's detachments owns the model and returns its type; returns
     * null if none does.
     */
    private TypeObjects getTypeOf(Objects model) {
        for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
            for (Detachment detachment : entry.getValue()) {
                if (detachment.getModels().contains(model)) {
                    return detachment.getTypeObjects();
                }
            }
        }
        return null;
    }

    /**
     * Creates the side's list on first use.
     */
    private CopyOnWriteArrayList<Detachment> getSideList(Side side) {
        if (baseCollections.get(side) == null) {
            baseCollections.put(side, new CopyOnWriteArrayList<>());
        }
        return baseCollections.get(side);
    }

    /**
     * One model per unit: infantry and panzers stand three to a cell, the rest alone.
     */
    private static int getUnitsOnDetachment(TypeObjects type) {
        return type == TypeObjects.Infantryman || type == TypeObjects.Panzer ? 3 : 1;
    }

    /**
     * The attacker's potential, weighted by its type and by the cover of the defender's cell.
     */
    private static BigInteger getDamage(Detachment attacker, Detachment defender) {
        // The base coefficient is multiplied by a factor for the attacker's type and one for the
        // defender's ground. If the product were 0.004, potential 100 would give 0.4, which rounds
        // to 0 and is raised to the minimum of 1.
        float coefficient = Map3DConstants.coef;
        switch (attacker.getTypeObjects()) {
            case Panzer:
            case Bomber:
                coefficient *= Map3DConstants.coefRider;
                break;
            case Siege_Weapon:
                coefficient *= Map3DConstants.coefSiegeWeapon;
                break;
            case Boat:
            case Submarine:
                coefficient *= Map3DConstants.coefBoat;
                break;
            default:
                // Infantry and any type not listed above use the swordsman factor.
                coefficient *= Map3DConstants.coefSwordsman;
        }
        TypeObjects ground = defender.getCellDetachment().getGround();
        if (ground == TypeObjects.Tree) {
            coefficient *= Map3DConstants.coefTree;
        } else if (ground == TypeObjects.Hill) {
            coefficient *= Map3DConstants.coefHill;
        }
        // A negative potential counts as zero, and zero potential deals no damage.
        BigInteger potential = attacker.getArmyPotential().max(BigInteger.ZERO);
        BigInteger damage = new BigDecimal(potential).multiply(BigDecimal.valueOf(coefficient))
                .setScale(0, RoundingMode.HALF_UP).toBigInteger();
        return potential.signum() > 0 ? damage.max(BigInteger.ONE) : BigInteger.ZERO;
    }

    private static BaseUnitsController getController(TypeObjects type) {
        GameController game = GameController.ourInstance();
        switch (type) {
            case Infantryman:
                return game.infantrymanController;
            case Panzer:
                return game.panzerController;
            case Bomber:
                return game.bomberController;
            case Boat:
                return game.boatController;
            case Submarine:
                return game.submarineController;
            default:
                // Siege weapons and any type not listed above go to catapultController.
                return game.catapultController;
        }
    }

    private boolean removeUnits(Detachment detachment, int count) {
        ArrayList<InstancedInfo> dead = new ArrayList<>();
        CopyOnWriteArrayList<InstancedInfo> infos = detachment.getInfo();
        // A count of 0 or more takes that many units from the end of the list: with 3 units, count
        // 1 takes index 2. A count at or above the size takes them all, and 0 takes none, which
        // returns false.
        if (count > -1) {
            for (int i = Math.max(0, infos.size() - count); i < infos.size(); i++) {
                dead.add(infos.get(i));
            }
        } else if (detachment.getAct() == Act.DEAD || detachment.getArmyPotential().signum() <= 0) {
            dead.addAll(infos);
        } else {
            for (InstancedInfo info : infos) {
                if (info.getAct() == Act.DEAD) {
                    dead.add(info);
                }
            }
        }
        if (dead.isEmpty()) {
            return false;
        }
        // The saved battle drops these units only if it holds an entry for the type.
        if (GameEngineController.getSave3DRepository().getAllDetachmentsInformation() != null
                && GameEngineController.getSave3DRepository().getAllDetachmentsInformation().get(detachment.getTypeObjects()) != null) {
            GameEngineController.getSave3DRepository().removeDetachmentByType(detachment.getTypeObjects(), new CopyOnWriteArrayList<>(dead));
        }
        for (InstancedInfo info : dead) {
            int index = infos.indexOf(info);
            // Models run parallel to units by index, so the model is removed at the unit's index
            // before the unit itself is removed.
            if (index > -1 && index < detachment.getModels().size()) {
                detachment.getModels().remove(index);
            }
            infos.remove(info);
        }
        if (!infos.isEmpty()) {
            // The survivors are renumbered and re-placed. The detachment stays in the battle, so
            // the method returns false.
            for (int i = 0; i < infos.size(); i++) {
                infos.get(i).setNumberUnitsOnDetachment(i);
            }
            detachment.updatePosition();
            rebuildOwnCache();
            return false;
        }
        Cell cell = detachment.getCellDetachment();
        // The grid cell and the detachment's cell object are both cleared, in case they are
        // different objects.
        GameController.ourInstance().cellController.getCells()[cell.getColumn()][cell.getRow()].setIndexDetachment(-1);
        cell.setIndexDetachment(-1);
        if (baseCollections.get(detachment.getSide()) != null) {
            baseCollections.get(detachment.getSide()).remove(detachment);
        }
        selectedDetachment.remove(detachment);
        if (targetDetachment == detachment) {
            targetDetachment = null;
        }
        // The detachment leaves its side, the selection and the target before it is marked dead
        // and its decal hidden.
        detachment.setAct(Act.DEAD);
        if (detachment.getTestDecalActors() != null) {
            detachment.getTestDecalActors().setRender(false);
        }
        rebuildOwnCache();
        return true;
    }

    /**
     * Moves detachment to the cell: the old cell is freed, the new one takes its index.
     */
    private void relocate(Detachment detachment, Cell cell) {
        Cell old = detachment.getCellDetachment();
        // The new cell takes over the old cell's index, and both the grid cell and the old object
        // are freed.
        int index = old.getIndexDetachment();
        Cell[][] cells = GameController.ourInstance().cellController.getCells();
        cells[old.getColumn()][old.getRow()].setIndexDetachment(-1);
        old.setIndexDetachment(-1);
        cell.setIndexDetachment(index);
        detachment.setCellDetachment(cell);
    }

    private void arrive() {
        // The walk state is read and then cleared before acting, so an attack or shot started
        // below runs on a clean state and updateMove does not call this again.
        Detachment detachment = moving;
        Detachment enemy = enemyAfterMove;
        Cell cell = cellAfterMove;
        // Read before route is cleared: more than one route entry means the detachment walked,
        // which arrive passes to attack.
        boolean isMoved = route.size() > 1;
        moving = null;
        enemyAfterMove = null;
        cellAfterMove = null;
        route.clear();
        if (detachment == null) {
            return;
        }
        // The walk animations stop, and the units and models settle on the finish cell.
        stopAnimation(detachment.getModels());
        detachment.updatePosition();
        syncModels(detachment);
        if (mesh != null) {
            GameController.ourInstance().updateInstancingModel(detachment.getTypeObjects());
        }
        if (enemy != null) {
            attack(detachment, enemy, isMoved);
            return;
        }
        // A shot at a cell has no target detachment and uses up the attacker's steps.
        if (cell != null) {
            targetDetachment = null;
            detachment.setCountStep(0);
            detachment.setAllowed(false);
            fire(detachment, cell);
            return;
        }
        GameController game = GameController.ourInstance();
        // A plain move ends the action: the detachment waits, loses its boned models and the turn
        // continues.
        detachment.setAct(Act.WAIT);
        detachment.removeBones(true);
        game.fighting = false;
        game.callBackAfterDamageAnimation();
    }

    /**
     * Infantry strikes in melee (the hit lands mid-swing); the other types fire their shot.
     */
    private void attack(final Detachment attacker, final Detachment enemy, boolean isMoved) {
        GameController game = GameController.ourInstance();
        // An act of ATTACK or MOVE_AND_ATTACK is kept; otherwise it is set from whether the
        // detachment walked.
        if (attacker.getAct() != Act.ATTACK && attacker.getAct() != Act.MOVE_AND_ATTACK) {
            attacker.setAct(isMoved ? Act.MOVE_AND_ATTACK : Act.ATTACK);
        }
        attacker.setCountStep(0);
        attacker.setAllowed(false);
        targetDetachment = enemy;
        // The damage is marked unsettled until checkedHP marks it settled.
        game.isCalcDamage = 0;
        isFight = true;
        setDetachmentToFightPosition(attacker, enemy);
        if (attacker.getTypeObjects() != TypeObjects.Infantryman) {
            fire(attacker, enemy.getCellDetachment());
            return;
        }
        // Infantry without models takes its hit at once and goes straight back to waiting.
        if (attacker.getModels().isEmpty()) {
            checkedHP(attacker, enemy);
            attacker.setAct(Act.WAIT);
            setDefaultPositionDetachment(attacker);
            isFight = false;
            game.fighting = false;
            return;
        }
        setAnimation(attacker, Map3DConstants.getAnimationAttackId(attacker.getTypeObjects(), false));
        // The hit lands 0.5 / animationSpeed seconds into the swing, for example 0.25 s at speed
        // 2.
        timerFight = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // postRunnable runs checkedHP on the rendering thread with the next frame.
                Gdx.app.postRunnable(() -> checkedHP(attacker, enemy));
                timerFight = null;
            }
        }, 0.5f / animationSpeed);
    }

    private void fire(Detachment attacker, Cell cell) {
        isFight = true;
        setCorePosition(attacker, cell);
        // Without models nothing animates, so the shot is settled at once; a boat or submarine
        // first finds its target on the cell.
        if (attacker.getModels().isEmpty()) {
            if (attacker.getTypeObjects() == TypeObjects.Boat || attacker.getTypeObjects() == TypeObjects.Submarine) {
                attackBoat(attacker, cell);
            }
            resetAfterCoreShot(attacker);
        } else {
            // The attack animation depends on whether the target cell is sea.
            setAnimation(attacker, Map3DConstants.getAnimationAttackId(attacker.getTypeObjects(), cell.getGround() == TypeObjects.Sea));
        }
    }

    private Detachment getShooter() {
        // GameController's selected detachment is used when it belongs to this controller.
        // Otherwise the last entry of this controller's own selection is used, and when that list
        // is empty GameController's selection is returned anyway.
        Detachment selected = GameController.ourInstance().selectedDetachments;
        if (selected != null && baseCollections.get(selected.getSide()) != null && baseCollections.get(selected.getSide()).contains(selected)) {
            return selected;
        }
        return selectedDetachment.isEmpty() ? selected : selectedDetachment.get(selectedDetachment.size() - 1);
    }

    private void updateMove(float delta) {
        if (moving == null || route.size() < 2) {
            return;
        }
        // At moveSpeed 1 and delta 0.1, segment grows by 0.2. At segment 1.5 the units are halfway
        // between route cells 1 and 2.
        segment += delta * moveSpeed * 2f;
        int index = (int) segment;
        // Reaching the last route cell ends the walk.
        if (index >= route.size() - 1) {
            arrive();
            return;
        }
        float part = segment - index;
        Vector3 from = getCenter(route.get(index));
        // The shift is measured from the start cell's centre and added to each unit's start
        // position, so the formation keeps its shape while it moves.
        Vector3 shift = from.lerp(getCenter(route.get(index + 1)), part).sub(getCenter(route.get(0)));
        CopyOnWriteArrayList<InstancedInfo> infos = moving.getInfo();
        for (int i = 0; i < infos.size() && i < routeStart.size(); i++) {
            Vector3 position = new Vector3(routeStart.get(i)).add(shift);
            // Only boned models move during a walk; instanced units keep their place until arrive.
            if (i < moving.getModels().size()) {
                Vector3 modelPosition = new Vector3(position);
                CorrectCoordinatesForAllTypeModels.correctPositionInMovingBonesModel(modelPosition, moving, i);
                moving.getModels().get(i).transform.setTranslation(modelPosition);
            }
        }
    }

    private void updateCore(float delta) {
        // Once the flight is complete the method returns here, so the explosion below fires only
        // once.
        if (isAttackBoat != 1 || coreProgress >= 1f) {
            return;
        }
        if (core == null && coreType != null) {
            core = new Objects(coreType);
        }
        // At animationSpeed 1 the flight takes 2 seconds.
        coreProgress = Math.min(1f, coreProgress + delta * animationSpeed * 0.5f);
        Vector3 position = new Vector3(coreStart).lerp(coreEnd, coreProgress);
        // The core arcs up to 300 units above the straight line at mid-flight.
        position.y += MathUtils.sin(coreProgress * MathUtils.PI) * 300f;
        if (core != null) {
            core.transform.setToTranslation(position);
        }
        if (coreProgress >= 1f && shotCell != null) {
            GameController.ourInstance().setExplosionBang(shotCell);
        }
    }

    private void rebuildOwnCache() {
        // Passes no type; the upload covers all of this controller's units.
        if (mesh != null) {
            reBuildVisibleCache(null);
        }
    }

    private void syncModels(Detachment detachment) {
        // Each boned model is placed at its unit's position with the type's correction applied,
        // and every unit's bounding box is refreshed.
        for (int i = 0; i < detachment.getModels().size() && i < detachment.getInfo().size(); i++) {
            Vector3 position = detachment.getInfo().get(i).getPosition();
            CorrectCoordinatesForAllTypeModels.correctPositionForBonesModel(position, detachment, i);
            detachment.getModels().get(i).transform.setTranslation(position);
        }
        for (InstancedInfo info : detachment.getInfo()) {
            info.updateBoundingBox();
        }
    }

    private static boolean isGroundUnit(Detachment detachment) {
        // Boats, submarines and bombers do not count as ground units.
        return detachment.getTypeObjects() != TypeObjects.Boat && detachment.getTypeObjects() != TypeObjects.Submarine
                && detachment.getTypeObjects() != TypeObjects.Bomber;
    }

    private static Vector3 getCenter(Cell cell) {
        // x and z are taken from the middle of the cell; y is the cell's own y.
        return new Vector3((cell.getX() + cell.getX2()) / 2f, cell.getY(), (cell.getZ() + cell.getZ2()) / 2f);
    }

    /**
     * Rows run along x (RIGHT is the next row), columns along z (DOWN is the next column).
     */
    static Position getDirection(Cell from, Cell to) {
        int rows = to.getRow() - from.getRow();
        int columns = to.getColumn() - from.getColumn();
        // Rows win a tie: one row and one column away gives RIGHT, and the same cell also gives
        // RIGHT. From row 2, column 3 to row 2, column 5 gives DOWN.
        if (Math.abs(rows) >= Math.abs(columns)) {
            return rows >= 0 ? Position.RIGHT : Position.LEFT;
        }
        return columns > 0 ? Position.DOWN : Position.TOP;
    }

    private static Position getOpposite(Position position) {
        switch (position) {
            case RIGHT:
                return Position.LEFT;
            case LEFT:
                return Position.RIGHT;
            case TOP:
                return Position.DOWN;
            // DOWN falls to the default and turns to TOP.
            default:
                return Position.TOP;
        }
    }
}
