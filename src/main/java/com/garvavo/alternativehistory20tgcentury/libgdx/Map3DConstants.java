/*
 * Holds shared values and lookups for the 3D map scene: fixed zoom limits, scale factors, grid
 * counts and cell sizes, plus mutable static fields such as the camera angle, scene bounds, a
 * low-FPS flag and per-type step counts that any code can reassign at runtime. The static lookup
 * methods switch on a TypeObjects value to give animation clip ids, step counts and default
 * health, and they map a country id to a MapType through a fixed table. Every field and method is
 * static, so a change to a non-final field is seen by every caller at once.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx;

import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;

public class Map3DConstants {

    public static final float MAXIMUM_ZOOM = 1050;

    public static final float  MINIMUM_ZOOM = 2640;

    public static final float coef = 0.75f;
    public static final float coefTree = 0.4f;
    public static final float coefRider = 1.3f;
    public static final float coefHill = 0.8f;
    public static final float coefBoat = 2f;
    public static final float coefSiegeWeapon = 1.4f;
    public static final float coefSwordsman = 1f;

    /**
     * Cell counts along each axis; at the 400-unit cell sizes below, 18 by 10 cells come to 7200
     * by 4000 units.
     */
    public static final int COUNT_CELLS_HEIGHT = 10;
    public static final int COUNT_CELLS_WIDTH = 18;
    public static final int COUNT_HORIZONTAL_HILL = 1;
    public static final int COUNT_VERTICAL_HILL = 1;

    public static final int COUNT_HORIZONTAL_LAKE_MODE_ONE = 2;
    public static final int COUNT_HORIZONTAL_LAKE_MODE_TWO = 1;
    public static final int COUNT_VERTICAL_LAKE_MODE_ONE = 1;
    public static final int COUNT_VERTICAL_LAKE_MODE_TWO = 2;

    public static final int BORDER_COUNT = 2;

    public static final float CELL_LENGTH = 400f;
    public static final float CELLS_WIDTH = 400f;

    /**
     * Unlike the values above this is not final, so any code can change the shared camera angle
     * and every later reader sees the new value.
     */
    public static float CAMERA_ANGLE = -75.5f;

    public static float YArrow = 250f;

    /**
     * Mutable scene bounds on the x and z axes; x runs from -2000 to 2000 (4000 wide, centred on
     * zero), while z runs from -1200 to 2500 (3700 deep, not centred).
     */
    public static float leftX = -2000;
    public static float rightX = 2000;
    public static float topZ = -1200;
    public static float bottomZ = 2500;

    /**
     * Single-bit values, 256 and 512, that use separate bits, so they can be combined with | into
     * one short mask and tested with &.
     */
    public static final short GROUND_FLAG = 1 << 8;
    public static final short OBJECT_FLAG = 1 << 9;

    public static int ID_INSTANCED = 0;

    public static boolean isLowFPS = false;
    /**
     * These hold key strings, not flag values; isButtonStart is not final, so unlike the two above
     * it can be reassigned.
     */
    public static final String isStopConstant = "isStopChecked";
    public static final String isPauseConstant = "isPauseChecked";
    public static String isButtonStart = "isButtonStartPressed";

    /**
     * Infantryman gets the metarig clip, and Siege_Weapon, Panzer, Boat and Submarine share the
     * Armature clip; Bomber and any other type fall through to "none". The onflex argument is not
     * read. A null type throws NullPointerException at the switch, as in every lookup here.
     */
    public static String getAnimationAttackId(TypeObjects type, boolean onflex){
        switch (type){
            case Infantryman:
                return "metarig|attack";
            case Siege_Weapon:
                return "Armature|attack";
            case Panzer:
                return "Armature|attack";
            case Boat:
                return "Armature|attack";
            case Submarine:
                return "Armature|attack";
        }
        return "none";
    }

    /**
     * Unlike the attack lookup, Bomber is matched here; any unmatched type returns null, so
     * callers must check for null before using the id.
     */
    public static String getAnimationDeadId(TypeObjects type){
        switch (type){
            case Infantryman:
                return "metarig|death";
            case Bomber:
            case Siege_Weapon:
            case Panzer:
                return "Armature|death";
            case Boat:
                return "Armature|death";
            case Submarine:
                return "Armature|death";
        }
        return null;
    }

    /**
     * Same grouping as the death lookup, but an unmatched type gives an empty string rather than
     * null.
     */
    public static String getAnimationWoundId(TypeObjects type){
        switch (type){
            case Infantryman:
                return "metarig|wound";
            case Bomber:
            case Siege_Weapon:
            case Panzer:
                return "Armature|wound";
            case Boat:
                return "Armature|wound";
            case Submarine:
                return "Armature|wound";
        }
        return "";
    }

    /**
     * Only Infantryman, Siege_Weapon and Panzer have walking clips; Boat, Submarine, Bomber and
     * any other type get "----".
     */
    public static String getAnimationWalkId(TypeObjects type){
        switch (type){
            case Infantryman:
                return "metarig|walking";
            case Siege_Weapon:
            case Panzer:
                return "Armature|walking";
        }
        return "----";
    }

    /**
     * Reads the mutable step fields below at call time, so reassigning one (for example
     * PanzerSteps) changes later results; with the defaults Panzer gives 6, and an unmatched type
     * gives 0.
     */
    public static int getStepsByType(TypeObjects type){
        switch (type){
            case Infantryman:
                return InfantrymanSteps;
            case Siege_Weapon:
                return CatapultSteps;
            case Panzer:
                return PanzerSteps;
            case Boat:
                return BoatSteps;
            case Submarine:
                return SubmarineSteps;
            case Bomber:
                return BomberSteps;
        }
        return 0;
    }

    public static int BomberSteps = 1;
    public static int BoatSteps = 1;
    public static int SubmarineSteps = 1;
    public static int CatapultSteps = 2;
    public static int PanzerSteps = 6;
    public static int InfantrymanSteps = 4;
    /**
     * Defaults to 0 until some code assigns it.
     */
    public static int Key;

    /**
     * Each TypeObjects value is paired with one ArmyUnitType whose default health ArmyUnitFactory
     * supplies, for example Boat uses WARSHIP; any unmatched type returns -1.
     */
    public static int getHealthByType(TypeObjects type) {
        switch (type) {
            case Infantryman:
                return ArmyUnitFactory.getDefaultHealthForType(ArmyUnitType.SWORDSMAN);
            case Siege_Weapon:
                return ArmyUnitFactory.getDefaultHealthForType(ArmyUnitType.ARCHER);
            case Panzer:
                return ArmyUnitFactory.getDefaultHealthForType(ArmyUnitType.SPEARMAN);
            case Boat:
                return ArmyUnitFactory.getDefaultHealthForType(ArmyUnitType.WARSHIP);
            case Submarine:
                return ArmyUnitFactory.getDefaultHealthForType(ArmyUnitType.SIEGE_WEAPON);
            case Bomber:
                return ArmyUnitFactory.getDefaultHealthForType(ArmyUnitType.HORSEMAN);
        }
        return -1;
    }

    /**
     * Not final and not set in this class, so it reads as 0 until assigned elsewhere.
     */
    public static float HALF_VALUE_ZOOM;

    // Map type per country id; ids past the end fall back to the first entry
    private static final MapType[] mapTypes = {
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.WINTER,
            MapType.WINTER,
            MapType.EUROPE,
            MapType.DESERT,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.DESERT,
            MapType.WINTER,
            MapType.DESERT,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.EUROPE,
            MapType.DESERT,
            MapType.DESERT
    };

    /**
     * An id above the last index returns mapTypes[0] (EUROPE); for example id 11 returns WINTER. A
     * negative id passes the check and throws ArrayIndexOutOfBoundsException.
     */
    public static MapType getMapTypeByCountryId(int count){
        if(count > mapTypes.length - 1){
            return mapTypes[0];
        }
        return mapTypes[count];
    }
}
