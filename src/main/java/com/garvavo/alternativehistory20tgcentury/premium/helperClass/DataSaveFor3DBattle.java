/*
 * Holds battle setup in static fields, so any caller can set them and the 3D battle read them
 * without passing an instance; dispose returns every field to its default.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

/**
 * What the 3D battle screen needs to start: the invasion, whether the player attacks and the
 * detachment counts (as JSON); kept until the battle is disposed.
 */
public class DataSaveFor3DBattle {

    /**
     * -1 marks that no invasion is set; dispose restores it.
     */
    private static int invasionId = -1;
    private static boolean isPlayerAttack;
    private static String count;

    public static int getInvasionId() {
        return invasionId;
    }

    public static void setInvasionId(int invasionId) {
        DataSaveFor3DBattle.invasionId = invasionId;
    }

    public static boolean isIsPlayerAttack() {
        return isPlayerAttack;
    }

    public static void setIsPlayerAttack(boolean isPlayerAttack) {
        DataSaveFor3DBattle.isPlayerAttack = isPlayerAttack;
    }

    public static String getCount() {
        return count;
    }

    public static void setCount(String count) {
        DataSaveFor3DBattle.count = count;
    }

    /**
     * Returns the fields to their initial values so a later read does not pick up the previous
     * battle's data.
     */
    public static void dispose() {
        invasionId = -1;
        isPlayerAttack = false;
        count = null;
    }
}
