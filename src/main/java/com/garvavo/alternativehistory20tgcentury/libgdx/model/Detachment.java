/*
 * Groups unit instances (InstancedInfo) into one detachment on a cell and pushes its shared state
 * down to every unit: side, direction, steps, act, cell and army potential. addBones replaces the
 * units' instanced drawing with separate Objects models, each with its own transform, and
 * registers the detachment with GameController. removeBones reverses this: it shows the instances
 * again, resets their rotations and recomputes their positions through ControlPointOnMap. Army
 * potential is split evenly across the units, and a health figure is derived from the starting
 * total that updateHpDetachment builds up. The destroyed-unit count is stored in
 * GameEngineController's shared key-value store under the cell's detachment index.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Boat;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Version;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TextureFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.CorrectCoordinatesForAllTypeModels;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.TestDecalActor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.concurrent.CopyOnWriteArrayList;

public class Detachment implements Disposable {

    /**
     * One model per entry of info, in the same order, built by addBones; an index i here refers to
     * the unit at info index i.
     */
    private CopyOnWriteArrayList<Objects> models;
    private CopyOnWriteArrayList<InstancedInfo> info;
    /**
     * -1 means no potential has been set yet; setArmyPotential uses that to skip the health
     * calculation on its first positive call.
     */
    private BigInteger armyPotential;
    /**
     * Running sum of each unit's starting potential, added to by updateHpDetachment and used as
     * the base for hpNormalize.
     */
    private BigDecimal startTotalArmyPotential;
    private Side side;
    private Version version;
    private Position direction;
    private int countStep;
    private TypeObjects typeObjects;
    private Act act;
    private TestDecalActor testDecalActor;
    private Cell cellDetachment;
    private ControlPointOnMap controlPointOnMap;
    private int key;
    private Effect effect;
    /**
     * Lost potential divided by 100, derived in setArmyPotential and shared evenly among the units
     * as their part of HP.
     */
    private float hpNormalize;
    private boolean isAddBones;
    private int countryId;
    private boolean isAllowed;
    private float time;
    private int startOffset;
    private int endOffset;
    private String idAnim;
    private int totalDestroyedUnits;
    private boolean isEffectSpy;

    public Detachment() {
        countStep = 6;
        // Takes the next value of a static counter, so each new detachment gets a distinct key
        // unless setKey overrides it.
        key = Map3DConstants.Key++;
        models = new CopyOnWriteArrayList<>();
        info = new CopyOnWriteArrayList<>();
        armyPotential = BigInteger.valueOf(-1);
        controlPointOnMap = new ControlPointOnMap();
        isAllowed = true;
        // info is still empty here, so this only sets the field and reaches no unit.
        setAct(Act.WAIT);
        time = -1;
        isEffectSpy = false;
        startTotalArmyPotential = BigDecimal.ZERO;
    }

    public void addBones() {
        isAddBones = true;
        if (testDecalActor != null) {
            testDecalActor.setRender(true);
        }
        // Models are rebuilt only when their count no longer matches the units; otherwise the
        // existing models are kept and the instances are only hidden.
        if (info.size() != models.size()) {
            removeModels();
            for (int i = 0; i < info.size(); i++) {
                Matrix4 matrix4 = new Matrix4();
                Objects object = null;
                // The concrete model class comes from this unit's own type, while the type passed
                // to each constructor is always that of the first unit; Shooter also receives the
                // unit's index.
                if (info.get(i).getTypeObjects() == TypeObjects.Boat) {
                    object = new Boat(info.get(0).getTypeObjects(), matrix4, getCellDetachment(), info.get(i));
                } else if (info.get(i).getTypeObjects() == TypeObjects.Siege_Weapon) {
                    object = new Catapult(info.get(0).getTypeObjects(), matrix4, getCellDetachment(), info.get(i));
                } else if (info.get(i).getTypeObjects() == TypeObjects.Panzer) {
                    object = new Panzer(info.get(0).getTypeObjects(), matrix4, getCellDetachment(), info.get(i));
                } else if (info.get(i).getTypeObjects() == TypeObjects.Infantryman) {
                    object = new Shooter(info.get(0).getTypeObjects(), matrix4, getCellDetachment(), i, info.get(i));
                } else {
                    object = new Objects(info.get(0).getTypeObjects(), matrix4, getCellDetachment(), info.get(i));
                }
                object.setTexture(TextureFactory.ourInstance().getTextureByType(info.get(i).getTypeObjects()));
                Vector3 position = info.get(i).getPosition();
                // Moves the unit's position to where a separate bones model is placed for index i;
                // the same vector becomes the model's translation below.
                CorrectCoordinatesForAllTypeModels.correctPositionForBonesModel(position, this, i);
                models.add(object);
                // Living units are marked LIVE; a null act, DEAD or TEST is left as it is.
                if (info.get(i).getAct() != null && info.get(i).getAct() != Act.DEAD && info.get(i).getAct() != Act.TEST) {
                    info.get(i).setAct(Act.LIVE);
                }

                // Heading rules, in order: 90 by default, -90 for bots, the direction's angle for
                // bombers, then boats and submarines override everything with -315 for the player
                // and 225 for bots. So a bot boat ends at 225 even though -90 was set first.
                float degrees = 90;
                if (getSide() == Side.BOT && typeObjects != TypeObjects.Bomber) {
                    degrees = -90;
                }

                if (typeObjects == TypeObjects.Bomber) {
                    degrees = controlPointOnMap.getDegreesByDirection(direction, TypeObjects.Bomber);
                }

                if (side == Side.PLAYER && (info.get(i).getTypeObjects() == TypeObjects.Boat || info.get(i).getTypeObjects() == TypeObjects.Submarine)) {
                    degrees = -315;
                } else if (side == Side.BOT && (info.get(i).getTypeObjects() == TypeObjects.Boat || info.get(i).getTypeObjects() == TypeObjects.Submarine)) {
                    degrees = 225;
                }

                Vector3 scale = new Vector3();
                CorrectCoordinatesForAllTypeModels.correctScaleForBonesModel(scale, typeObjects, version);

                // models was emptied before this loop, so models.get(i) is the object added just
                // above.
                models.get(i).transform.setFromEulerAngles(degrees, 0, 0)
                        .setTranslation(position)
                        .scale(scale.x, scale.y, scale.z);

                // The instance is hidden because the separate model now draws this unit.
                info.get(i).setRender(false);
                info.get(i).setVisible(false);
            }
        } else {
            for (int i = 0; i < info.size(); i++) {
                info.get(i).setRender(false);
                info.get(i).setVisible(false);
            }
            // Only bombers have their model re-oriented when models are reused, since their
            // heading follows the current direction.
            if (typeObjects == TypeObjects.Bomber) {
                Vector3 position = info.get(0).getPosition();
                CorrectCoordinatesForAllTypeModels.correctPositionForBonesModel(position, this,0);
                Vector3 scale = new Vector3();
                CorrectCoordinatesForAllTypeModels.correctScaleForBonesModel(scale, typeObjects, version);
                float degrees = controlPointOnMap.getDegreesByDirection(direction, TypeObjects.Bomber);
                models.get(0).transform.setFromEulerAngles(degrees, 0, 0)
                        .setTranslation(position)
                        .scale(scale.x, scale.y, scale.z);
            }
        }
        // Registers under the first unit's type, so info must not be empty or get(0) throws.
        GameController.ourInstance().addSelectedDetachment(info.get(0).getTypeObjects(), this);
        // In low-FPS mode the instanced model for this type is rebuilt so the hidden units drop
        // out of it.
        if (Map3DConstants.isLowFPS) {
            GameController.ourInstance().updateInstancingModel(typeObjects);
        }
    }

    /**
     * Unlike setCountStep, the UI refresh is posted to the render thread with postRunnable, so
     * this can be called from another thread.
     */
    public void addSteps(int countStep) {
        this.countStep = countStep;
        for (InstancedInfo instancedInfo : info) {
            instancedInfo.setSteps(countStep);
        }
        if (testDecalActor != null) {
            testDecalActor.setCountSteps(this.countStep);
            Gdx.app.postRunnable(() -> {
                testDecalActor.updateUI();
            });
        }
    }

    /**
     * A unit picks up the side and direction in effect when it is added. setSide does not reach
     * units already added, so the side must be set first.
     */
    public void addUnitsToDetachment(InstancedInfo instancedInfo) {
        if (instancedInfo != null) {
            // The first unit added fixes the detachment's cell when none is set; the offsets below
            // read that cell.
            if (cellDetachment == null) {
                cellDetachment = instancedInfo.getCurrentCell();
            }
            info.add(instancedInfo);
            instancedInfo.setSide(side);
            instancedInfo.setDirection(direction);
            // The zero-based slot of the new unit; updatePosition later passes it to the
            // control-point layout.
            instancedInfo.setNumberUnitsOnDetachment(info.size() - 1);
            if (instancedInfo.getTypeObjects() == TypeObjects.Boat && side == Side.BOT) {
                // Bot units of these types get a fixed offset from the cell: boats z+200, tanks
                // z+170 and x+150, bombers z+250 and x+450. The position is copied before it is
                // changed.
                Vector3 position = new Vector3(instancedInfo.getPosition());
                position.z = getCellDetachment().getZ() + 200;
                instancedInfo.setPosition(position);
            } else if (instancedInfo.getTypeObjects() == TypeObjects.Panzer && side == Side.BOT) {
                Vector3 position = new Vector3(instancedInfo.getPosition());
                position.z = getCellDetachment().getZ() + 170;
                position.x = getCellDetachment().getX() + 150;
                instancedInfo.setPosition(position);
            } else if (instancedInfo.getTypeObjects() == TypeObjects.Bomber && side == Side.BOT) {
                Vector3 position = new Vector3(instancedInfo.getPosition());
                position.z = getCellDetachment().getZ() + 250;
                position.x = getCellDetachment().getX() + 450;
                instancedInfo.setPosition(position);
            }
        }
    }

    /**
     * Appends units as they are, without assigning side, direction, slot index or cell as the
     * single-unit overload does.
     */
    public void addUnitsToDetachment(CopyOnWriteArrayList<InstancedInfo> info) {
        if (info != null) {
            this.info.addAll(info);
        }
    }

    @Override
    public void dispose() {
        for (Objects model : models) {
        }
        // Both lists are emptied; the effect is dropped and the decal, if any, is disposed.
        models.clear();
        info.clear();
        effect = null;

        if (testDecalActor != null) testDecalActor.dispose();
    }

    public Act getAct() {
        return act;
    }

    public BigInteger getArmyPotential() {
        return armyPotential;
    }

    public Cell getCellDetachment() {
        return cellDetachment;
    }

    public int getCountStep() {
        return countStep;
    }

    public int getCountryId() {
        return countryId;
    }

    public Position getDirection() {
        return direction;
    }

    public Effect getEffect() {
        return effect;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public String getIdAnim() {
        return idAnim;
    }

    public CopyOnWriteArrayList<InstancedInfo> getInfo() {
        return info;
    }

    public int getKey() {
        return key;
    }

    public CopyOnWriteArrayList<Objects> getModels() {
        return models;
    }

    public Side getSide() {
        return side;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public TestDecalActor getTestDecalActors() {
        return testDecalActor;
    }

    public float getTime() {
        return time;
    }

    /**
     * Reads the stored count with default 0 under the cell's detachment index followed by
     * "totalDead", e.g. "3totalDead" for index 3; cellDetachment must be set.
     */
    public int getTotalDestroyedUnits() {
        totalDestroyedUnits = GameEngineController.getShared().getInt(String.valueOf(getCellDetachment().getIndexDetachment()).concat("totalDead"), 0);
        return totalDestroyedUnits;
    }

    public TypeObjects getTypeObjects() {
        return typeObjects;
    }

    public Version getVersion() {
        return version;
    }

    public void hide() {
        for (int i = 0; i < info.size(); i++) {
            info.get(i).setRender(false);
            info.get(i).setVisible(false);
            getTestDecalActors().setRender(false);
        }
    }

    public boolean isAddBones() {
        return isAddBones;
    }

    public boolean isAllowed() {
        return isAllowed;
    }

    public boolean isEffectSpy() {
        return isEffectSpy;
    }

    /**
     * Also clears GameController's fight flag and restores the last cell's earlier values. When
     * isRemoveToList is true, it also takes the detachment out of the selection list keyed by its
     * first unit's type.
     */
    public void removeBones(boolean isRemoveToList) {
        GameController.ourInstance().comeBackLastCellPrevValues(this);
        if (models.size() > 0) {
            // Bounded by both list sizes, so a models list longer or shorter than info cannot
            // index past either.
            for (int i = 0; i < models.size() && i < this.info.size(); i++) {
                if (i <= this.info.size() - 1) {
                    this.info.get(i).setRender(true);
                    this.info.get(i).setVisible(true);
                }

                // Boats, siege weapons, submarines and bombers keep their rotation in this branch;
                // siege weapons are handled separately below.
                if (getTypeObjects() != TypeObjects.Boat &&
                        getTypeObjects() != TypeObjects.Siege_Weapon && getTypeObjects() != TypeObjects.Submarine && getTypeObjects() != TypeObjects.Bomber) {
                    models.get(i).transform.getRotation(new Quaternion()).idt().setEulerAngles(controlPointOnMap.getDegreesByDirection(getDirection(), getTypeObjects()), 0, 0);
                    // Inside this branch the type is never Siege_Weapon, so the call resolves to
                    // (0, 0, direction degrees in radians).
                    this.info.get(i).setRotate(
                            getTypeObjects() == TypeObjects.Siege_Weapon ? -MathUtils.PI / 2 : 0,
                            getTypeObjects() == TypeObjects.Siege_Weapon ?
                                    (controlPointOnMap.getDegreesByDirection(direction, typeObjects) + 90) * MathUtils.degRad : 0,
                            getTypeObjects() == TypeObjects.Siege_Weapon ? 0 :
                                    controlPointOnMap.getDegreesByDirection(direction, typeObjects) * MathUtils.degRad
                    );
                } else if (getTypeObjects() == TypeObjects.Siege_Weapon) {
                    if (getTypeObjects() == TypeObjects.Siege_Weapon && (getDirection() == Position.DOWN)) {
                        this.info.get(i).setRotate(-MathUtils.PI / 2, -MathUtils.PI / 2, 0);
                    } else if (getTypeObjects() == TypeObjects.Siege_Weapon && (getDirection() == Position.TOP)) {
                        this.info.get(i).setRotate(-MathUtils.PI / 2, 7.8539815f, 0);
                    } else {
                        // For directions other than DOWN and TOP the rotation is (3π/2, (direction
                        // degrees + 90) in radians, 0); a direction of 0 degrees gives π/2 for the
                        // second value.
                        this.info.get(i).setRotate(
                                MathUtils.PI + MathUtils.PI / 2,
                                (controlPointOnMap.getDegreesByDirection(getDirection(), getTypeObjects()) + 90) * MathUtils.degRad, 0);
                    }
                }
            }

            if (isRemoveToList) {
                GameController.ourInstance().removeSelectedDetachment(info.get(0).getTypeObjects(), this);
            }
            GameController.ourInstance().fighting = false;
            GameController.ourInstance().comeBackLastCellPrevValues(this);

            // Submarines keep their current position; every other type is laid out again from its
            // cell's control points before the bounding boxes are refreshed.
            if (typeObjects != TypeObjects.Submarine) {
                updatePosition();
            }
            for (InstancedInfo instancedInfo : getInfo()) {
                instancedInfo.updateBoundingBox();
            }
        } else if (this.info.size() > 0) {
            for (int i = 0; i < this.info.size(); i++) {
                this.info.get(i).setRender(true);
                this.info.get(i).setVisible(true);
            }

            if (isRemoveToList) {
                GameController.ourInstance().removeSelectedDetachment(info.get(0).getTypeObjects(), this);
            }
            GameController.ourInstance().fighting = false;
            GameController.ourInstance().comeBackLastCellPrevValues(this);

            if (typeObjects != TypeObjects.Submarine) {
                updatePosition();
            }
            for (InstancedInfo instancedInfo : getInfo()) {
                instancedInfo.updateBoundingBox();
            }
        }
        if (Map3DConstants.isLowFPS) {
            GameController.ourInstance().updateInstancingModel(typeObjects);
        }
        // Cleared even when both lists were empty.
        isAddBones = false;
    }

    public void removeModels() {
        for (Objects model : models) {
        }
        models.clear();
    }

    /**
     * Sets the act on the detachment and on every unit it holds at this moment; units added later
     * do not get it.
     */
    public void setAct(Act act) {
        this.act = act;
        for (InstancedInfo instancedInfo : info) {
            instancedInfo.setAct(act);
        }
    }

    public void setAddBones(boolean addBones) {
        isAddBones = addBones;
    }

    public void setAllowed(boolean allowed) {
        isAllowed = allowed;
    }

    /**
     * armyPotential must not be null. For a positive value after the first, hpNormalize = (start
     * total - new) / 100, rounded half-up to 5 places. Each unit gets hpNormalize / count as its
     * HP part and potential / count as its potential part, e.g. start 1000 and new 800 over 4
     * units gives 2.0, then 0.5 each and 200 each. Zero or negative zeroes everything.
     */
    public void setArmyPotential(BigInteger armyPotential) {
        if (armyPotential.compareTo(BigInteger.ZERO) > 0) {
            if (this.armyPotential.compareTo(BigInteger.valueOf(-1)) > 0) {
                hpNormalize = startTotalArmyPotential.subtract(new BigDecimal(armyPotential)).divide(new BigDecimal(100), 5, RoundingMode.HALF_UP).floatValue();
            }
            this.armyPotential = armyPotential;
            // With no units the loop does not run, so the divisions by the unit count are never
            // reached.
            for (InstancedInfo instancedInfo : info) {
                instancedInfo.setPartHp(hpNormalize / getInfo().size());
                instancedInfo.setPartDetachmentPotential(new BigDecimal(this.armyPotential).divide(new BigDecimal(getInfo().size()), 5, RoundingMode.HALF_UP));
            }
        } else {
            this.armyPotential = BigInteger.ZERO;
            hpNormalize = 0;
            for (InstancedInfo instancedInfo : info) {
                instancedInfo.setPartHp(0);
                instancedInfo.setPartDetachmentPotential(BigDecimal.ZERO);
            }
        }

        if (testDecalActor != null) {
            testDecalActor.setCount(String.valueOf(this.armyPotential));
            testDecalActor.updateUI();
        }
    }

    public void setCellDetachment(Cell cellDetachment) {
        this.cellDetachment = cellDetachment;
        for (InstancedInfo instancedInfo : info) {
            instancedInfo.setCurrentCell(cellDetachment);
        }
    }

    public void setCountStep(int countStep) {
        this.countStep = countStep;
        for (InstancedInfo instancedInfo : info) {
            instancedInfo.setSteps(countStep);
        }
        if (testDecalActor != null) {
            testDecalActor.setCountSteps(this.countStep);
            testDecalActor.updateUI();
        }
    }

    /**
     * Same as setCountStep but leaves the decal untouched.
     */
    public void setCountStepForBotDetachmentWhenOnHill(int countStep) {
        this.countStep = countStep;
        for (InstancedInfo instancedInfo : info) {
            instancedInfo.setSteps(countStep);
        }
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setDirection(Position direction) {
        this.direction = direction;
        for (InstancedInfo instancedInfo : info) {
            instancedInfo.setDirection(direction);
        }
    }

    /**
     * A NONE effect also clears the effect shown on the decal before the field is stored.
     */
    public void setEffect(Effect effect) {
        if (effect == Effect.NONE) {
            if (testDecalActor != null) {
                testDecalActor.setNoneEffect();
            }
        }
        this.effect = effect;
    }

    public void setEffectSpy(boolean effectSpy) {
        isEffectSpy = effectSpy;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setIdAnim(String idAnim) {
        this.idAnim = idAnim;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setTestDecalActor(TestDecalActor testDecalActor) {
        this.testDecalActor = testDecalActor;
    }

    public void setTime(float time) {
        this.time = time;
    }

    /**
     * The argument is added to the stored total rather than replacing it: stored 5 plus 2 saves 7
     * under the same key that getTotalDestroyedUnits reads.
     */
    public void setTotalDestroyedUnits(int totalDestroyedUnits) {
        this.totalDestroyedUnits = getTotalDestroyedUnits();
        this.totalDestroyedUnits += totalDestroyedUnits;

        GameEngineController.getShared().edit().putInt(String.valueOf(getCellDetachment().getIndexDetachment()).
                concat("totalDead"), this.totalDestroyedUnits).apply();
    }

    public void setTypeObjects(TypeObjects typeObjects) {
        this.typeObjects = typeObjects;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    /**
     * Adds each unit's starting potential to the running total without resetting it first, so
     * every call raises the base that setArmyPotential measures losses from.
     */
    public void updateHpDetachment() {
        if (testDecalActor != null) {
            testDecalActor.updateUI();
        }
        for (InstancedInfo instancedInfo : info) {
            startTotalArmyPotential = startTotalArmyPotential.add(instancedInfo.getPartStartArmyPotential());
        }
    }

    public void updatePosition() {
        for (int i = 0; i < info.size(); i++) {
            // Each unit's place comes from the direction, its slot index, its own cell, the unit
            // count and the type, and is then adjusted for instanced (non-bones) drawing.
            Vector3 position = controlPointOnMap.getControlPointUnits(
                    getDirection(),
                    getInfo().get(i).getNumberUnitsOnDetachment(),
                    getInfo().get(i).getCurrentCell(),
                    getInfo().size(),
                    getTypeObjects());
            CorrectCoordinatesForAllTypeModels.correctPositionForNotBonesModel(position, this, i);
            info.get(i).setPosition(position);
        }
    }
}
