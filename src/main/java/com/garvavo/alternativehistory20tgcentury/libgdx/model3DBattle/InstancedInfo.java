/*
 * Holds the per-instance state of one object on the 3D battle map and builds the SQL text that
 * persists it. The state includes a float array with position and rotation, a copy of the
 * placement transform, the grid cell, detachment membership, strength, health, step count and two
 * potentials. Constructors copy the transform's translation into data[0..2]; data[4..6] hold
 * rotation angles, and data[3] is not written anywhere in this class. getUpdateString and
 * updateData write the instanced-info row and the data row, and deleteInfo and deleteData remove
 * them, all keyed by the id drawn from the shared Map3DConstants.ID_INSTANCED counter.
 * getBoundingBox returns null until setBoundingBox has been called.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Version;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

public class InstancedInfo implements Savable {

    private TypeObjects typeObjects;
    private Cell currentCell;
    private boolean isVisible;
    /**
     * Layout is x, y, z at indices 0 to 2 and rotation at indices 4 to 6. The array stays null
     * when either of the first two constructors gets a null transform, so the position, rotation
     * and bounding-box methods must not be used on such an instance.
     */
    private float[] data;
    private int id;
    private Matrix4 transform;
    /**
     * boundingBox is the local box handed to setBoundingBox; boundingBox2 is that box shifted to
     * the current position, and it is the one getBoundingBox returns.
     */
    private BoundingBox boundingBox;
    private BoundingBox boundingBox2;
    private Act act;
    private Effect effect;
    private int strength;
    /**
     * -1 marks "no detachment"; only the detachment constructor and setNumberIndexDetachment
     * change it.
     */
    private int numberIndexDetachment = -1;
    private boolean isRender = true;
    public float partHp;
    private float hp;
    private BigDecimal partStartArmyPotential;
    private BigDecimal partDetachmentPotential;
    private int steps; // count steps

    private int numberUnitsOnDetachment;

    private int idDetachment;

    private Position direction;

    private Version version;

    private Side side;

    /**
     * With a null transform, only act and effect are set: data stays null and id stays 0, because
     * the counter is not touched.
     */
    public InstancedInfo(TypeObjects typeObjects, Matrix4 transform, Cell cell) {
        if(transform != null){
            this.data = new float[7];
            this.transform = new Matrix4(transform);
            Vector3 vector3 = this.transform.getTranslation(new Vector3());

            this.data[0] = vector3.x;
            // For a Hill, the stored height is forced to 1, while the copied transform keeps its
            // own y. Example: a translation of (3, 0.2, 5) gives data (3, 1, 5).
            if(typeObjects == TypeObjects.Hill){
                vector3.y = 1f;
            }
            this.data[1] = vector3.y;
            this.data[2] = vector3.z;

            this.typeObjects = typeObjects;
            this.currentCell = cell;
            this.isVisible = true;
            this.partStartArmyPotential = BigDecimal.ZERO;
            // The post-increment hands this instance the counter's current value and then bumps
            // the counter, so every instance built through this path gets a different id.
            this.setId(Map3DConstants.ID_INSTANCED++);
        }

        this.act = Act.LIVE;
        this.effect = Effect.NONE;
    }

    public InstancedInfo(TypeObjects typeObjects, Matrix4 transform, Cell cell, float rotateX, float rotateY, float rotateZ) {
        if(transform != null){
            this.data = new float[7];
            this.transform = new Matrix4(transform);
            Vector3 vector3 = this.transform.getTranslation(new Vector3());

            this.data[0] = vector3.x;
            this.data[1] = vector3.y;
            this.data[2] = vector3.z;

            // angles are stored in reverse order
            setRotate(MathUtils.degreesToRadians * rotateZ, MathUtils.degreesToRadians * rotateY, MathUtils.degreesToRadians * rotateX);
            this.typeObjects = typeObjects;
            this.currentCell = cell;
            this.isVisible = true;
            // partStartArmyPotential is not set in this constructor, so it must be assigned before
            // getUpdateString is called.
            this.setId(Map3DConstants.ID_INSTANCED++);
        }

        this.act = Act.LIVE;
        this.effect = Effect.NONE;
    }

    /**
     * No null guard here: both the transform and the cell must be non-null.
     */
    public InstancedInfo(TypeObjects typeObjects, Matrix4 transform, Cell cell, int detachmentNumber) {
        this.data = new float[7];
        this.transform = new Matrix4(transform);
        Vector3 vector3 = this.transform.getTranslation(new Vector3());

        this.data[0] = vector3.x;
        this.data[1] = vector3.y;
        this.data[2] = vector3.z;

        this.typeObjects = typeObjects;
        this.currentCell = cell;

        this.act = Act.LIVE;
        this.effect = Effect.NONE;

        this.numberIndexDetachment = detachmentNumber;
        // Writes the same index onto the cell, so the cell and the unit agree on which detachment
        // occupies it.
        this.currentCell.setIndexDetachment(detachmentNumber);

        setStrength(typeObjects);

        this.isVisible = true;
        this.partStartArmyPotential = BigDecimal.ZERO;
        this.setHealth(typeObjects);
        this.setId(Map3DConstants.ID_INSTANCED++);
        this.setHp(ArmyUnitFactory.getDefaultHealthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(typeObjects)));
    }

    /**
     * Maps each 3D type to the default strength of an army unit type; the pairing is not by name,
     * for example a Bomber takes HORSEMAN's strength. Any type not listed leaves strength at its
     * default of 0.
     */
    private void setStrength(TypeObjects typeObjects) {
        switch (typeObjects) {
            case Infantryman:
                this.strength = ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SWORDSMAN);
                break;
            case Siege_Weapon:
                this.strength = ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.ARCHER);
                break;
            case Bomber:
                this.strength = ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.HORSEMAN);
                break;
            case Panzer:
                this.strength = ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SPEARMAN);
                break;
            case Submarine:
                this.strength = ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SIEGE_WEAPON);
                break;
            case Boat:
                this.strength = ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.WARSHIP);
                break;
        }
    }

    /**
     * Adds the delta to the running count; a negative argument lowers it.
     */
    public void addSteps(int step) {
        this.steps += step;
    }

    /**
     * Builds only the statement text; running it is up to the caller.
     */
    public String deleteData() {
        return String.format(Locale.US, "DELETE FROM DATA  WHERE ID = %d", this.getId());
    }

    public String deleteInfo() {
        return String.format(Locale.US, "DELETE FROM INSTANCED_INFO  WHERE ID = %d", this.getId());
    }

    public Act getAct() {
        return act;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox2;
    }

    public Cell getCurrentCell() {
        return currentCell;
    }

    public float[] getData() {
        return data;
    }

    public Position getDirection() {
        return direction;
    }

    public Effect getEffect() {
        return effect;
    }

    public int getId() {
        return id;
    }

    public int getIdDetachment() {
        return idDetachment;
    }

    public int getNumberIndexDetachment() {
        return numberIndexDetachment;
    }

    public int getNumberUnitsOnDetachment() {
        return numberUnitsOnDetachment;
    }

    public BigDecimal getPartDetachmentPotential() {
        return partDetachmentPotential;
    }

    public BigDecimal getPartStartArmyPotential() {
        return partStartArmyPotential;
    }

    /**
     * Returns a new vector on each call, so changing the result does not move the object; use
     * setPosition, setX or setY instead.
     */
    public Vector3 getPosition() {
        return new Vector3(data[0], data[1], data[2]);
    }

    public Side getSide() {
        return side;
    }

    public int getSteps() {
        return steps;
    }

    public int getStrength() {
        return strength;
    }

    public Matrix4 getTransform() {
        return transform;
    }

    public TypeObjects getTypeObjects() {
        return typeObjects;
    }

    @Override
    public String getUpdateString() {
        // Locale.US keeps the decimal separator a dot, and %f prints six decimals, so a potential
        // of 0.125 is written as 0.125000. The cell, both potentials, act and effect must be
        // non-null here; an unset direction prints as null.
        return String.format(Locale.US,
                "UPDATE INSTANCED_INFO SET ROWS = %d,COLUMNS = %d,IS_VISIBLE = %d,NUMBER_INDEX_OF_DETACHMENT = %d,NUMBER_UNITS_OF_DETACHMENT = %d,POSITION = '%s',STEPS = %d,PART_DETACHMENT_POTENTIAL = %f,PART_START_ARMY_POTENTIAL = %f,ACT = '%s',EFFECT = '%s' WHERE ID = %d",
                currentCell.getRow(),
                currentCell.getColumn(),
                isVisible ? 1 : 0,
                numberIndexDetachment,
                numberUnitsOnDetachment,
                direction,
                steps,
                partDetachmentPotential.doubleValue(),
                partStartArmyPotential.doubleValue(),
                act.name(),
                effect.name(),
                getId());
    }

    public Version getVersion() {
        return version;
    }

    public boolean isRender() {
        return isRender;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setAct(Act act) {
        this.act = act;
    }

    /**
     * Keeps the caller's box as the local shape, allocates a new world box and fills it right away
     * from the current position.
     */
    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
        this.boundingBox2 = new BoundingBox();
        updateBoundingBox();
    }

    public void setCurrentCell(Cell currentCell) {
        this.currentCell = currentCell;
    }

    public void setDirection(Position direction) {
        this.direction = direction;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    /**
     * setHp overwrites the hp set here, so whichever of the two is called last wins.
     */
    public void setHealth(TypeObjects typeObjects) {
        this.hp = Map3DConstants.getHealthByType(typeObjects);
    }

    public void setHp(float hp) {
        this.hp = hp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdDetachment(int id) {
        this.idDetachment = id;
    }

    public void setNumberIndexDetachment(int numberIndexDetachment) {
        this.numberIndexDetachment = numberIndexDetachment;
    }

    public void setNumberUnitsOnDetachment(int numberUnitsOnDetachment) {
        this.numberUnitsOnDetachment = numberUnitsOnDetachment;
    }

    public void setPartDetachmentPotential(BigDecimal partDetachmentPotential) {
        this.partDetachmentPotential = partDetachmentPotential;
    }

    public void setPartHp(float partHp) {
        this.partHp = partHp;
    }

    public void setPartStartArmyPotential(BigDecimal partStartArmyPotential) {
        this.partStartArmyPotential = partStartArmyPotential;
    }

    /**
     * The else branch only runs when position.y is 0 for a type other than Infantryman or Bomber,
     * and adding 0 keeps the current height. Example: a Panzer at height 1 moved to (4, 0, 7)
     * keeps y = 1, while an Infantryman moved there drops to y = 0.
     */
    public void setPosition(Vector3 position) {
        this.data[0] = position.x;
        if(position.y != 0 || typeObjects == TypeObjects.Infantryman || typeObjects == TypeObjects.Bomber){
            this.data[1] = position.y;
        }else {
            this.data[1]+=position.y;
        }
        this.data[2] = position.z;
    }

    public void setRender(boolean render) {
        isRender = render;
    }

    /**
     * Only the data array changes; the stored transform keeps its original rotation.
     */
    public void setRotate(float rotateX, float rotateY, float rotateZ) {
        this.data[4] = rotateX;
        this.data[5] = rotateY;
        this.data[6] = rotateZ;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTypeObjects(TypeObjects typeObjects) {
        this.typeObjects = typeObjects;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * Neither setX, setY nor setPosition refreshes the world bounding box, so call
     * updateBoundingBox after moving the object.
     */
    public void setX(float x){
        this.data[0] = x;
    }

    public void setY(float y){
        this.data[1] = y;
    }

    /**
     * Shifts the local min and max by the position. Example: a local box from (-1, 0, -1) to (1,
     * 2, 1) at position (10, 0, 5) becomes (9, 0, 4) to (11, 2, 6). Nothing happens before
     * setBoundingBox.
     */
    public void updateBoundingBox(){
        if(boundingBox2 != null){
            Vector3 translate = new Vector3(boundingBox.min.x, boundingBox.min.y, boundingBox.min.z);
            translate.add(getPosition());

            Vector3 translate1 = new Vector3(boundingBox.max.x, boundingBox.max.y, boundingBox.max.z);
            translate1.add(getPosition());
            boundingBox2.set(translate, translate1);
        }
    }

    /**
     * Writes indices 0 to 2 and 4 to 6, skipping index 3, and is keyed by the same id as the other
     * statements.
     */
    public String updateData() {
        return String.format(Locale.US,
                "UPDATE DATA SET X = %f,Y = %f,Z = %f,ROTATE_X = %f,ROTATE_Y = %f,ROTATE_Z = %f WHERE ID = %d",
                data[0], data[1], data[2],
                data[4], data[5], data[6], getId());
    }
}
