/*
 * Central table of fixed values that other classes read directly: string identifiers, tuning
 * numbers for diplomacy, economy, research and events, achievement thresholds, request codes and
 * test switches. Nothing here computes anything, so all of the behaviour lives in the code that
 * reads these fields. Every field except the last two is a compile-time constant, so Java copies
 * its value into each class that reads it, and an edit here takes effect only once those readers
 * are recompiled. The application class reads SHARED_PREFS and LOCALE at start-up to decide
 * whether to apply a saved locale.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

public class Constants {

    public static final String VK_PAGE             = "https://vk.com/example_game";
    public static final String INSTAGRAM_PAGE      = "https://www.instagram.com/example_studio/";
    public static final String FACEBOOK_PAGE       = "https://www.facebook.com/ExampleGame/";
    public static final String GAMES_PAGE          = "https://play.google.com/store/apps/developer?id=ExampleStudio";
    /**
     * The store address embeds the same package name as the application ID and the Java package,
     * so it has to change whenever the package does.
     */
    public static final String PLAY_MARKET_PAGE    = "https://play.google.com/store/apps/details?id=com.garvavo.alternativehistory20tgcentury.premium";
    public static final String WEB_GARVAVO         = "https://studio.example";

    /**
     * Both switches are constant false, so a branch guarded by either is fixed at compile time in
     * the class that reads it, and flipping one means rebuilding those readers.
     */
    public static final boolean GOD_MODE = false;
    public static final boolean DISASTER_TEST = false;
    /**
     * These hold names, not measurements; the sizes themselves are stored or passed under these
     * names.
     */
    public static final String DISPLAY_SCREEN_HEIGHT = "DisplayScreenHeight";
    public static final String DISPLAY_SCREEN_WIDTH = "DisplayScreenWidth";
    public static final String RES_CELL_FIRST = "ResCellFirst";
    public static final String RES_CELL_SECOND = "ResCellSecond";
    public static final String RES_CELL_THREE = "ResCellThree";

    public static final String CURRENT_TIME_ANDROID = "CurrentTimeAndroid";
    public static final String BEFORE_TIME_ANDROID = "BeforeTimeAndroid";

    public static final String GAME_EMAIL_ADDRESS = "support@studio.example";

    /**
     * Name of the private SharedPreferences file that KievanRusApplication opens before anything
     * else. Renaming it makes Android open a different, empty file, so settings saved under the
     * old name would no longer be found.
     */
    public static final String SHARED_PREFS = "SharedPrefs";

    public static final int STATISTICS_TRIBUTE_ATTITUDE_NEUTRAL = 20;
    public static final int STATISTICS_TRIBUTE_ATTITUDE_POSITIVE = 10;

    public static final String SAVE_GAME_NAME = "KievanRusSave";
    public static final int IMAGE_VERSION = 1;

    public static final String LOADING_STATUS = "LoadingStatus";
    public static final String NEW_GAME_LOADING_STATUS = "NewGameLoadingStatus";
    public static final String NEW_GAME_DIPLOMACY_INITIALISED = "NewGameDiplomacyInitialised";
    /**
     * KievanRusApplication checks only whether this key exists in SHARED_PREFS, not its value, to
     * decide whether to force a locale.
     */
    public static final String LOCALE = "Locale";
    public static final String NEW_GAME_START_ERROR = "RestartError";
    public static final String CHANGE_LOCALE = "ChangeLocale";
    public static final String AFTER_CHANGE_LOCALE = "AfterLocale";
    public static final String LOCALE_EN = "en";
    public static final String LOCALE_RU = "ru";
    public static final String LOCALE_UK = "uk";
    public static final String LOCALE_JA = "ja";
    public static final String LOCALE_ES = "es";
    public static final String LOCALE_PT = "pt";
    /**
     * "in" rather than "id" is the legacy code that java.util.Locale reports for Indonesian, so it
     * matches getLanguage() output.
     */
    public static final String LOCALE_IN = "in";
    public static final String LOCALE_FR = "fr";
    public static final String LOCALE_PL = "pl";
    public static final String LOCALE_DE = "de";
    public static final String LOCALE_TR = "tr";
    public static final String LOCALE_AR = "ar";
    public static final String LOCALE_IT = "it";
    public static final String LOCALE_ZH = "zh";

    public static final String RATING_GAME_STATUS = "RatingGameStatus";
    public static final String LAST_RATE_TIME = "LastRateTime";
    public static final String RESCALE_FAILED = "ForceRescale";
    public static final String FIRST_LOAD_GAME_SELECT_COUNTRY = "FirstLoadGameSelectCountry";
    public static final String FIRST_LOAD_GAME_FOR_SELL_OUT = "FirstLoadGameForSellOut";
    public static final String FIRST_PLAY_PRESS = "FirstPlayPress";
    public static final String FIRST_START_STATUS = "FirstStartStatus";
    public static final String FIRST_SIGN_IN = "FirstSignIn";
    /**
     * The accelerated value is exactly half the normal one (1500 against 3000), so the two differ
     * by a factor of two wherever either is used.
     */
    public static final long GAME_DAY_NORMAL = 3000;
    public static final long GAME_DAY_ACCELERATED = 1500;
    public static final double MINIMUM_RATING = 1.0;

    public static final String LOADING_DIALOG_TAG = "loading-dialog";
    /**
     * These match the namespace URIs that Android assigns to android: and app: attributes in
     * layout XML.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
    public static final String RES_AUTO_SCHEMA = "http://schemas.android.com/apk/res-auto";
    public static final double RELATIONS_MAX = 100;
    public static final double RELATIONS_MIN = 0;
    /**
     * All relation thresholds lie within RELATIONS_MIN 0 and RELATIONS_MAX 100. Sorted by value
     * they run HATE 19, TENSITY 29, DISLIKE 39, DISLIKE_TWO 50, NEUTRAL 59, AFFECTION 69,
     * FRIENDSHIP 79, FRIENDSHIP_TWO 90, HARMONY 100, which is not the order they are declared in.
     */
    public static final double RELATION_AFFECTION = 69;
    public static final double RELATION_DISLIKE = 39;
    public static final double RELATION_FRIENDSHIP = 79;
    public static final double RELATION_DISLIKE_TWO = 50;
    public static final double RELATION_FRIENDSHIP_TWO = 90;
    public static final double RELATION_HARMONY = 100;
    public static final double RELATION_HATE = 19;
    /**
     * Unlike its neighbours, this one is an int: Java widens it to 59.0 when it is compared with a
     * double, but arithmetic between it and another int stays integer.
     */
    public static final int RELATION_NEUTRAL = 59;
    public static final double RELATION_TENSITY = 29;

    /**
     * A factor of 1.05 raises whatever it multiplies by 5%; for example, 200 becomes 210.
     */
    public static final double CHRISTIANITY_BASE_SELL_PRICE_COEFF = 1.05;
    public static final double BUDDHISM_GOODS_PRODUCTION_SPEED_COEFF = 1.05;
    public static final double DRILL_SMITHY_SPEED_COEFF = 0.01;
    /**
     * Because this factor sits so close to 1, its effect shows only after repeated compounding:
     * applied 1000 times it gives about 1.051.
     */
    public static final double ISLAM_POPULATION_GROWTH_COEFF = 1.00005;
    public static final int DRILL_LEVEL_COST = 75;

    /**
     * Ranks are the consecutive integers 0 to 4, with NONE as 0.
     */
    public static final int OFFICER_RANK_NONE = 0;
    public static final int OFFICER_RANK_ONE = 1;
    public static final int OFFICER_RANK_TWO = 2;
    public static final int OFFICER_RANK_THREE = 3;
    public static final int OFFICER_RANK_FOUR = 4;

    public static final long PLAYER_COUNTRY_DEBUG_FOSSIL_RESOURCES = 1000;
    public static final long PLAYER_COUNTRY_DEBUG_DOMESTIC_RESOURCES = 1000;
    public static final long PLAYER_COUNTRY_DEBUG_MILITARY_RESOURCES = 1000;
    /**
     * 10,000,000,000 is larger than Integer.MAX_VALUE (2,147,483,647), so this budget has to be a
     * double or a long rather than an int.
     */
    public static final double PLAYER_COUNTRY_DEBUG_BUDGET = 10000000000.0;
    public static final int PLAYER_COUNTRY_DEBUG_BUDGET_MINUS = 0;
    public static final long PLAYER_COUNTRY_DEBUG_GEMS = 1000000;
    public static final long PLAYER_COUNTRY_DEBUG_POPULATION = 5000000;
    public static final int PLAYER_COUNTRY_DEBUG_RULER_RATING = 50;
    public static final int PLAYER_COUNTRY_DEBUG_VOTES = 10000;
    /**
     * Each research bonus is 0.1, one tenth of whatever base it is applied to.
     */
    public static final double RESEARCH_FOSSIL_BUILDING_BONUS = 0.1;
    public static final double RESEARCH_FOOD_BUILDING_BONUS = 0.1;
    public static final double RESEARCH_MILITARY_BONUS = 0.1;
    public static final double RESEARCH_FOSSIL_BONUS = 0.1;
    public static final double RESEARCH_FOOD_BONUS = 0.1;
    public static final int RESEARCH_BASE_COST = 50;
    public static final int RESEARCH_BASE_TIME = 5;

    public static final double PLAYER_COUNTRY_START_BUDGET = 5000.0;
    public static final int PLAYER_COUNTRY_START_GEMS = 300;

    public static final int CHANGE_PLAYER_MAX_SYMBOLS = 40;
    public static final int CHANGE_PLAYER_COUNTRY_NAME_COST = 600;
    public static final int CHANGE_PLAYER_CAPITAL_NAME_COST = 100;

    public static final int PLAYER_COUNTRY_BASE_GEMS = 600;

    public static final String LAST_HOUR = "LastHour";
    public static final String LAST_MINUTE = "LastMinute";

    public static final String DISPLAY_VERSION = "DisplayVersion";
    public static final String LAST_PLAYED_COUNTRY_ID = "LastPlayedCountryId";
    public static final String ROBBERS_ARMY = "robbers";
    public static final String PIRATES_ARMY = "pirates";
    public static final String DEFAULT_ARMY = "default";
    public static final int ROB_RESOURCES_CONSTANT = 5;
    public static final String OPENED_TOOLBAR_ON_MAP = "OpenedToolbarOnMap";
    public static final String ATTACK_DISABLED_FINISH_TIME = "AttacksDisabledFinishTime";
    public static final String RIOTS_DISABLED_FINISH_TIME = "RiotsDisabledFinishTime";
    public static final String EPIDEMICS_DISABLED_FINISH_TIME = "EpidemicsDisabledFinishTime";
    public static final String LAST_UPDATE_DB_VERSION = "LastUpdateDBVersion";
    public static final String RECEIVING_GIFTS = "ReceivingGifts";
    public static final String DIPLOMACY_TUTORIAL_FINISHED = "DiplomacyTutorialFinished";
    public static final String DIPLOMACY_TUTORIAL_IN_PROCESS = "DiplomacyTutorialInProcess";
    public static final String ANNEXED_TUTORIAL_FINISHED = "AnnexedTutorialFinished";
    public static final String ANNEXED_TUTORIAL_IN_PROCESS = "AnnexedTutorialInProcess";
    public static final String ATTACK_TUTORIAL_FINISHED = "AttackTutorialFinished";
    public static final String ATTACK_TUTORIAL_IN_PROCESS = "AttackTutorialInProcess";
    public static final String MEETINGS_TUTORIAL_FINISHED = "MeetingsTutorialFinished";
    public static final String MEETINGS_TUTORIAL_IN_PROCESS = "MeetingsTutorialInProcess";
    public static final String TUTORIAL_COUNTRY_ID = "TutorialCountryId";
    public static final String TUTORIAL_STEP = "TutorialStep";
    public static final String ADDITIONAL_TUTORIAL_STEP = "AdditionalTutorialStep";

    public static final String DEFEAT_CAUSE = "DefeatCause";
    public static final String IDEOLOGY_VICTORY = "IdeologyVictory";
    public static final String RELIGION_VICTORY = "ReligionVictory";
    public static final String MILITARY_VICTORY = "MilitaryVictory";
    public static final String COUNTRIES_ON_MAP_UPDATE = "CountriesOnMapUpdate";
    /**
     * This holds the same string as COUNTRIES_ON_MAP_UPDATE, so anything that compares or looks up
     * by value cannot tell the two names apart.
     */
    public static final String ANNEXED_COUNTRIES_ON_MAP_UPDATE = "CountriesOnMapUpdate";
    public static final String CLOUD_SAVE = "CloudLoad";
    public static final String CLOUD_RESTART_LOADING_STATUS = "CloudRestartLoadingStatus";
    public static final String PLAYER_RESTART_LOADING_STATUS = "PlayerRestartLoadingStatus";
    public static final String RESTART_LOADING_STATUS = "RestartLoadingStatus";
    public static final String NEWSPAPER_ANIMATION = "NewspaperAnimation";
    public static final String RESTORE_LOADING_STATUS = "RestoreLoadingStatus";
    public static final String NOT_RESOURCES_DIALOG = "NOT_RESOURCE_DIALOG";
    public static final String IS_FIRST_PURCHASE_GOLD = "IS_FIRST_PURCHASE_GOLD";
    public static final String IS_FIRST_PURCHASE_GEMS = "IS_FIRST_PURCHASE_GEMS";

    public static final int TRADE_AGREEMENT_OFFERS_MAXIMUM = 2;
    public static final int DIPLOMACY_EVENT_OFFERS_MAX = 2;
    /**
     * The help amounts span 10 to 1000 inclusive, if both bounds are treated as inclusive.
     */
    public static final int DIPLOMACY_HELP_MAX_USER_RESOURCE = 1000;
    public static final int DIPLOMACY_HELP_MIN_USER_RESOURCE = 10;
    /**
     * The relation-decrease ranges are 3 to 8 for plunder, 0.1 to 3.0 for retreat, 1.0 to 5.0 for
     * a trade break and 5 to 30 for war; the war pair is declared MAX before MIN.
     */
    public static final int DIPLOMACY_PLUNDER_TARGET_DECREASE_RELATION_MIN = 3;
    public static final int DIPLOMACY_PLUNDER_TARGET_DECREASE_RELATION_MAX = 8;

    public static final int MEETINGS_PLAYER_COOLDOWN = 30;
    public static final int MEETINGS_MAXIMUM = 5;
    public static final int PARLEY_SUCCESS_MAXIMUM = 3;
    public static final int PARLEY_MIN = 100;
    public static final int PARLEY_ONE_MONTH = 30;
    /**
     * Every peace length is a multiple of 30: 60 is 2×30, 360 is 12×30 and 1080 is 36×30.
     */
    public static final int PEACE_ONE_MONTH = 30;
    public static final int PEACE_TWO_MONTH = 60;
    public static final int PEACE_SIX_MONTH = 180;
    public static final int PEACE_NINE_MONTH = 270;
    public static final int PEACE_ONE_YEAR = 360;
    public static final int PEACE_TWO_YEARS = 720;
    public static final int PEACE_THREE_YEARS = 1080;
    public static final int ALLY_EMBLEM_ID = 61;

    public static final double DIPLOMACY_RETREAT_TARGET_DECREASE_RELATION_MIN = 0.1;
    public static final double DIPLOMACY_RETREAT_TARGET_DECREASE_RELATION_MAX = 3.0;
    public static final double DIPLOMACY_TRADE_BREAK_RELATION_DECREASE_MIN = 1.0;
    public static final double DIPLOMACY_TRADE_BREAK_RELATION_DECREASE_MAX = 5.0;
    public static final int DIPLOMACY_WAR_TARGET_DECREASE_RELATION_MAX = 30;
    public static final int DIPLOMACY_WAR_TARGET_DECREASE_RELATION_MIN = 5;
    public static final double DIPLOMACY_WAR_DECREASE_RELATION = 1.0;
    public static final double DIPLOMACY_EVENT_OFFER_RESOURCE_DECREASE_RELATION = 1.0;
    public static final double DIPLOMACY_EVENT_OFFER_MILITARY_INCREASE_RELATION = 1.5;
    public static final double DIPLOMACY_EVENT_OFFER_MILITARY_DECREASE_RELATION = 3.0;
    public static final int DIPLOMACY_PEACE_TREATY_OFFERS_MAX = 2;
    public static final String ADD_BOMBER = "addBomber";
    public static final String ADD_TANKS = "addTanks";
    /**
     * Both dividers are ints, so dividing another int by them truncates; for example, 299 / 300 is
     * 0 and 650 / 300 is 2.
     */
    public static final int MERCENARIES_COST_DIVIDER = 300;
    public static final int MERCENARY_COST = 90;
    public static final int RELIGION_COST_DIVIDER = 100;
    public static final int RELIGION_CHANGE_COST = 100000;

    public static final int REWARDING_ADS_SINGLE_PAYMENT = 1000;
    public static final int REWARDING_ADS_CONSTANT_PAYMENT = 40;
    public static final int REWARDING_ADS_GEMS = 30;
    public static final int REWARDING_SOCIAL_CONSTANT = 3000;

    /**
     * Here a year is 365, while PEACE_ONE_YEAR is 360, so the table carries two different year
     * lengths.
     */
    public static final int IDEOLOGY_TIME_TO_CHANGE = 365;
    public static final int LAW_CHANGE_COST_ECONOMIC = 500000;
    public static final int LAW_CHANGE_COST_MILITARY = 100000;
    public static final int LAW_CHANGE_DISABLED_TIME = 180;
    public static final int MEETINGS_DAYS_TO_VOTE = 30;
    public static final int MEETINGS_DAYS_FOR_HISTORY = 365;
    public static final int FOREIGN_QUERIES_MAXIMUM = 1;
    public static final int RULER_DAY_MAXIMUM = 2;
    public static final int FOREIGN_WARS_MAXIMUM = 3;
    public static final int FOREIGN_WARS_COOLDOWN = 20;
    public static final int TRADE_OFFERS_MAXIMUM = 3;
    /**
     * Starting tension (at most 10) is below both the medium level (21) and the high level (51).
     */
    public static final int MAX_START_TENSITY = 10;
    public static final int TENSITY_HIGH = 51;
    public static final int TENSITY_MEDIUM = 21;
    public static final int COLONIZATION_BY_BOT = 30;
    public static final int SABOTEUR_DAYS_COOLDOWN = 30;
    public static final int ESPIONAGE_MINIMUM_ENEMY_ARMY_DAYS_LEFT = 10;

    public static final int REWARDING_INVITE_FRIENDS_GEMS = 15;
    public static final int EMBASSY_BUILD_WOOD_COST = 100;
    public static final int EMBASSY_BUILD_STONE_COST = 300;
    public static final int COLONY_INDEX = 300;
    public static final int CALC_COLONIZATION_COST1 = 50;
    public static final double CALC_COLONIZATION_COST2 = 0.75;
    /**
     * This is a String, not a number, so arithmetic with it first needs Integer.parseInt, which
     * gives 10.
     */
    public static final String MERCHANTS_PER_DEAL = "10";
    public static final String SELECT_COUNTRY_TIMER = "SelectCountryTimer";

    public static final int EMBASSY_IS_BUILT = 1;

    /**
     * All 23 news priorities are distinct, and their declaration order is not their value order.
     * Values range from 20 for a domestic resource deficit up to 170 for bandits.
     */
    public static final int NEWS_PRIORITY_BUILDING_COMLETE = 100;
    public static final int NEWS_PRIORITY_PARTY_COMPLETE = 95;
    public static final int NEWS_PRIORITY_DOMESTIC_RESOURCE_DEFICIT = 20;
    public static final int NEWS_PRIORITY_COUNTRIES_PEACE = 40;
    public static final int NEWS_PRIORITY_COUNTRIES_WAR = 80;
    public static final int NEWS_PRIORITY_ANNEXATION = 120;
    public static final int NEWS_PRIORITY_BIG_RESEARCH = 160;
    public static final int NEWS_PRIORITY_LACK_OF_ELECTRICITY = 150;
    public static final int NEWS_PRIORITY_BANDITS = 170;
    public static final int NEWS_PRIORITY_ALIED_COMES = 149;
    public static final int NEWS_PRIORITY_COLONIZATION_COMPLETE = 110;
    public static final int NEWS_PRIORITY_COLONIZATION_NOT_COMPLETE = 109;

    public static final int NEWS_PRIORITY_EMBASSY_BUILT = 107;
    public static final int NEWS_PRIORITY_ENEMY_ATTACKS_ALLY = 105;
    public static final int NEWS_PRIORITY_STORAGE_COMPLETE = 106;
    public static final int NEWS_PRIORITY_MILITARY_PRODUCTION_STOPPED = 108;

    public static final int NEWS_PRIORITY_MISSIONARIES_RETURNED = 104;
    public static final int NEWS_PRIORITY_SABOTEURS_RETURNED = 111;
    public static final int NEWS_PRIORITY_SABOTAGE_COMPLETE = 112;
    public static final int NEWS_PRIORITY_ESPIONAGE_COMPLETE = 113;
    public static final int NEWS_PRIORITY_RETURN_COMPLETE = 115;

    public static final int NEWS_PRIORITY_SPIES_RETURNED = 114;
    public static final int NEWS_PRIORITY_TRADE_COMPLETE = 116;

    public static final String PATH_TO_EMBLEM = "sprites/";

    public static final String INVASION_HASH_SET = "InvasionHashSetArray";

    /**
     * The six request codes in this table (9001, 9003, 9004, 9005, 9006 and 9009) are all
     * different, so a single result handler can tell them apart.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * TIPS_MAX is 19.
     */
    public static final int TIPS_MAX = 19;

    public static final String GOOGLE_SIGN_IN_TRIED = "GoogleSignInTried";

    public static final int RC_ACHIEVEMENT_UI = 9003;
    public static final int RC_LEADERBOARD_UI = 9004;
    public static final int RC_SAVE_SNAPSHOT = 9006;
    public static final int RC_LOAD_SNAPSHOT = 9005;
    public static final int RC_SAVED_GAMES = 9009;

    /**
     * Each achievement series rises from tier to tier. The largest value, 100,000,000, still fits
     * in an int.
     */
    public static final int ACHIEVEMENT_VICTORIES_1 = 10;
    public static final int ACHIEVEMENT_VICTORIES_2 = 50;
    public static final int ACHIEVEMENT_VICTORIES_3 = 100;
    public static final int ACHIEVEMENT_VICTORIES_4 = 500;
    public static final int ACHIEVEMENT_BATTLES_1 = 10;
    public static final int ACHIEVEMENT_BATTLES_2 = 50;
    public static final int ACHIEVEMENT_BATTLES_3 = 100;
    public static final int ACHIEVEMENT_BATTLES_4 = 500;
    public static final int ACHIEVEMENT_BUDGET_SIZE_1 = 100000;
    public static final int ACHIEVEMENT_BUDGET_SIZE_2 = 1000000;
    public static final int ACHIEVEMENT_BUDGET_SIZE_3 = 100000000;
    public static final int ACHIEVEMENT_BUDGET_INCOME_1 = 1000;
    public static final int ACHIEVEMENT_BUDGET_INCOME_2 = 10000;
    public static final int ACHIEVEMENT_BUDGET_INCOME_3 = 100000;
    public static final int ACHIEVEMENT_ANNEX_1 = 1;
    public static final int ACHIEVEMENT_ANNEX_2 = 10;

    /**
     * Each ATTACKS_MAXIMUM_n constant equals its own suffix n, from 0 to 4.
     */
    public static final int ATTACKS_MAXIMUM_0 = 0;
    public static final int ATTACKS_MAXIMUM_1 = 1;
    public static final int ATTACKS_MAXIMUM_2 = 2;
    public static final int ATTACKS_MAXIMUM_3 = 3;
    public static final int ATTACKS_MAXIMUM_4 = 4;

    public static final String NOTIFICATION_UPDATE = "NotificationUpdate";
    public static final String RESTART = "Restart";
    public static final boolean CRASH_LOGGING = true;

    /**
     * Disasters & Epidemies
     */
    public static final int DISASTERS_PER_YEAR = 1;

    /**
     * Each epidemic type is capped at 1, except the unknown type, which is capped at 2.
     */
    public static final int EPIDEMY_PLAGUE_MAXIMUM = 1;
    public static final int EPIDEMY_TUBERCULOSIS_MAXIMUM = 1;
    public static final int EPIDEMY_MALARIA_MAXIMUM = 1;
    public static final int EPIDEMY_UNKNOWN_MAXIMUM = 2;
    public static final int EPIDEMY_CAMP_FEVER_MAXIMUM = 1;

    public static final int EPIDEMY_PRICE_MINIMUM = 500;

    //Rating
    public static final int RIOTS_MAXIMUM_RATING = 30;
    /**
     * The base riot rating (40) is above the riot maximum rating (30).
     */
    public static final int RIOTS_BASE_RATING = 40;

    public static final String FIRST_START_ANIMATION_BUTTON = "FirstStartAnimationButton";
    public static final String SELL_OUT_TYPE = "SellOutDateType";
    public static final String SELL_OUT_DATE_START = "SellOutDateStart";
    public static final String SELL_OUT_DATE_NO_INTERNET = "SellOutDateNoInternet";
    public static final String SELL_OUT_SUBSCRIPTION = "SellOutSubscription";
    public static final String SELL_OUT_ROYAL = "SellOutRoyal";
    public static final String SELL_OUT_GEMS = "SellOutGems";
    public static final String SELL_OUT_SEA_ADS = "SellOutDateSeaAds";
    public static final String SELL_OUT_DATE_START_FIRST = "SellOutDateStartFirst";
    public static final String SUBSCRIPTION_BONUS = "GoldGemsSubBonus";
    public static final String SUBSCRIPTION_BONUS_DATE = "GoldGemsSubBonusDate";

    public static final String FIRST_LOSS_WAR = "FirstLossWar";

    /**
     * Like GOD_MODE, these are constant false and fixed at compile time in the classes that read
     * them.
     */
    public static final boolean TEST_ADS = false;
    public static final boolean TEST_TOASTS = false;
    public static final boolean TEST_ANNEX = false;
    /**
     * Unlike the fields above, this one is static but not final: any class can reassign it at run
     * time, and it returns to -1 whenever the process restarts.
     */
    public static int TEST_ID_ANNEX = -1;
    /**
     * This is mutable process-wide state that starts at 0 on each process launch; its value lives
     * only in memory.
     */
    public static long firstStartGame = 0;

}
