/*
 * Collects fixed names and numbers for the 2D strategy map and the research screen: Tiled map file
 * paths and layer names, property key strings, asset directory prefixes, font names, colour and
 * alpha values, and offsets and scales for relation numbers. Every field is a public static final
 * constant, so there is no state and no call order to keep.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx;

public class MapConstants {

    //TILED
    public static final int MAP_WIDTH = 4671;
    /**
     * The map is 4671 by 3000. If the layer names below are used to look up layers in the .tmx
     * file by name, they must match the names stored there exactly.
     */
    public static final int MAP_HEIGHT = 3000;
    public static final String MAP_FILE = "map/map.tmx";
    public static final String MAP_LAYER_POLYGONS = "polygons";
    public static final String MAP_LAYER_COUNTRY_POINTS = "name_points";
    public static final String MAP_LAYER_BORDERS = "borders";
    public static final String MAP_LAYER_RESOURCES = "resources";
    public static final String MAP_LAYER_CENTERS = "centers";
    public static final String MAP_LAYER_CAPITALS = "capitals";
    public static final String MAP_LAYER_SEAS = "seas_and_oceans";
    public static final String MAP_LAYER_COLONY_STUBS = "colony_stubs";

    //PROPERTIES
    public static final String ZOOM = "Zoom";
    /**
     * These are key strings rather than values; writing and reading under the same constant keeps
     * both sides matched.
     */
    public static final String PAUSE_FLAG = "pause_flag";
    public static final String PLAYER_COUNTRY_ID = "PlayerCountryId";

    //DIRECTORIES
    public static final String DIR_BORDERS = "map/borders/";
    /**
     * Each directory ends with a slash so a file name can be appended directly, for example
     * DIR_FONTS + FONT_ROBOTO gives "map/fonts/roboto_32".
     */
    public static final String DIR_BANDITS = "map/bandits/";
    public static final String DIR_MOVEMENTS = "map/movements/";
    public static final String DIR_M_TILES = "map/tiles/";
    public static final String DIR_R_TILES = "research/tiles/";
    public static final String DIR_LINE = "research/line_background/";
    public static final String DIR_FRAME = "map/frame/";
    public static final String DIR_COLONY_STUBS = "map/colony_stubs/";
    public static final String DIR_FONTS = "map/fonts/";

    //FONTS
    public static final String FONT_ROBOTO = "roboto_32";
    /**
     * Separate font names for the ZH and JA variants.
     */
    public static final String FONT_KAIU_ZH = "adobe-heiti-std-r-zh-4";
    public static final String FONT_KAIU_JA = "adobe_heiti_std_r_ja";

    /**
     * Colour components are written on a 0 to 255 scale (the player blue is 255), while the alpha
     * values below use 0 to 1.
     */
    public static final float DEFAULT_R = 0;
    public static final float DEFAULT_G = 0;
    public static final float DEFAULT_B = 0;
    public static final float PLAYER_R = 0;
    public static final float PLAYER_G = 66;
    public static final float PLAYER_B = 255;

    public static final float ALPHA_INVISIBLE = 0.0f;
    public static final float ALPHA_VISIBLE = 1.0f;

    public static final int ARROWHEAD_LENGTH = 5;

    //RESEARCH
    public static final int RESEARCH_DIPLOMACY_ROWS = 5;
    /**
     * Row counts for three of the research branches, kept next to the research map size of 7720 by
     * 4000.
     */
    public static final int RESEARCH_ECONOMIC_ROWS = 6;
    public static final int RESEARCH_MILITARY_ROWS = 5;
    public static final int RESEARCH_WIDTH = 7720;
    public static final int RESEARCH_HEIGHT = 4000;
    public static final String RESEARCH_FILE = "research/research.tmx";
    public static final String RESEARCH_MILITARY_LAYER_LINE = "military_line";
    public static final String RESEARCH_MILITARY_LAYER_ICON = "military_icon";
    public static final String RESEARCH_ECONOMY_LAYER_LINE = "economy_line";
    public static final String RESEARCH_ECONOMY_LAYER_ICON = "economy_icon";
    public static final String RESEARCH_DIPLOMACY_LAYER_LINE = "diplomacy_line";
    public static final String RESEARCH_DIPLOMACY_LAYER_ICON = "diplomacy_icon";
    public static final String RESEARCH_COLONIZATION_LAYER_LINE = "colonization_line";
    public static final String RESEARCH_COLONIZATION_LAYER_ICON = "colonization_icon";

    /**
     * The horizontal offset shrinks as the symbol count grows: 18 for one symbol, 12 for two, 10.5
     * for three.
     */
    public static final float RELATION_OFFSET_ONE_SYMBOL = 18f;
    public static final float RELATION_OFFSET_TWO_SYMBOLS = 12f;
    public static final float RELATION_OFFSET_THREE_SYMBOLS = 10.5f;

    /**
     * Big numbers get a slightly smaller vertical offset (52 instead of 55) and scale (0.48
     * instead of 0.65) than the general case.
     */
    public static final float RELATION_VERTICAL_OFFSET = 55f;
    public static final float RELATION_VERTICAL_BIG_NUMBER_OFFSET = 52f;

    public static final float RELATION_SCALE_GENERAL = 0.65f;
    public static final float RELATION_SCALE_BIG_NUMBER = 0.48f;
}
