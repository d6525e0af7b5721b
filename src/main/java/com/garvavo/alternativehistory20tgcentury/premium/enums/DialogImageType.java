/*
 * Describes dialog background images. Each constant pairs a drawable with four edge offsets and a
 * width and height fraction, and the getters turn these into pixel sizes for the current screen.
 * Left and right are scaled by DisplayMetricsHelper.xRatio, and top and bottom by yRatio. Width
 * and height are fractions of the full screen size, so DisplayMetricsHelper must be filled in
 * before any getter is called.
 */
package com.garvavo.alternativehistory20tgcentury.premium.enums;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;

public enum DialogImageType {

    /**
     * Arguments are drawable, left, right, top, bottom, width fraction and height fraction; on a
     * 1080 by 1920 screen, LARGE_40 gives a width of 1080 and a height of (int) (0.4 * 1920) =
     * 768.
     */
    LARGE_30(R.drawable.bg_dialog_large, 190, 192, 158, 134, .7f, .3f),
    LARGE_35(R.drawable.bg_dialog_large, 231, 232, 184, 156, .85f, .35f),
    LARGE_40(R.drawable.bg_dialog_large, 271, 273, 209, 179, 1f, .4f),
    LARGE_50(R.drawable.bg_dialog_large, 271, 273, 263, 223, 1f, .5f),
    LARGE_62(R.drawable.bg_dialog_large, 271, 273, 329, 279, 1f, .625f),
    LARGE_77(R.drawable.bg_dialog_large, 271, 273, 405, 343, 1f, .77f),
    MEGA_90(R.drawable.bg_dialog_mega_mega, 271, 273, 313, 217, 1f, .9f),
    INFO_45(R.drawable.bg_dialog_info_long, 250, 268, 398, 433, 1f, .45f),
    ATTACK(R.drawable.bg_dialog_attack, 235, 220, 500, 325, .9f, .9f),
    ANNEX(R.drawable.bg_dialog_annexed, 80, 80, 350, 210, .9f, .88f),
    ANNEX_SMALL(R.drawable.bg_dialog_annexed_small_two, 80, 80, 350, 176, .9f, .49f),
    /**
     * The map dialogs set left, right and bottom to zero, so those getters return 0 whatever the
     * ratio.
     */
    ROBBERS(R.drawable.bg_dialog_map_robbers, 0, 0, 900, 0, .9f, .83f),
    PIRATES(R.drawable.bg_dialog_map_pirates, 0, 0, 900, 0, .9f, .83f),
    COLONIZATION(R.drawable.bg_dialog_map_colonization, 0, 0, 325, 0, .9f, .8f);


    /**
     * These fields hold raw, unscaled values; only the getters yield pixels.
     */
    int id;
    float left;
    float right;
    float top;
    float bottom;
    float width;
    float height;

    DialogImageType(int id, float left, float right, float top, float bottom, float width, float height) {
        this.id = id;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
    }

    /**
     * The int cast drops the fraction, so a scaled value of 133.9 becomes 133.
     */
    public int getBottom() {
        return (int) (bottom * DisplayMetricsHelper.yRatio);
    }

    public int getHeight() {
        return (int) (height * DisplayMetricsHelper.screenHeight);
    }

    public int getId() {
        return id;
    }

    public int getLeft() {
        return (int) (left * DisplayMetricsHelper.xRatio);
    }

    public int getRight() {
        return (int) (right * DisplayMetricsHelper.xRatio);
    }

    public int getTop() {
        return (int) (top * DisplayMetricsHelper.yRatio);
    }

    public int getWidth() {
        return (int) (width * DisplayMetricsHelper.screenWidth);
    }
}
