/*
 * Keeps the game's user settings in static fields and Android SharedPreferences, and saves the
 * state of a 3D battle in progress so it can be restored. init loads the stored settings into the
 * static fields, applies the music choice and builds the shared Gson used for 3D save data.
 * storeUserSettings writes the fields back, and close calls it before stopping music. The music
 * state is not cached: isPlayMusic reads preferences on each call, and playBackgroundMusic and
 * stopBackgroundMusic start or stop BackgroundMusicService through the context from
 * GameEngineController. The instance methods, reached through getInstance, read and write single
 * battle values under fixed keys in the kSPHeaderFilename file, and copy restored values into
 * objects held by GameController and Save3DGameController.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garvavo.alternativehistory20tgcentury.libgdx.Map3DConstants;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.EffectsData;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.Save3DGameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.EnumMapInstanceCreator;
import com.garvavo.alternativehistory20tgcentury.premium.services.BackgroundMusicService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class that is responsible for managing user settings and saved states
 */
public class UserSettingsController {
    /**
     * user preferences constants
     */
    public static final String kSPHeaderFilename = "UserSettingsController";
    /**
     * Preference keys for the settings; storeUserSettings writes all five, and init reads them
     * back with the defaults it passes.
     */
    public static final String kSPHeaderMusicOption = "musicOptionState";
    private static final String kSPHeaderHighQualityGraphicsOption = "highQualityGraphicsOptionState";
    private static final String kSPHeaderTurnOffPersonalizedAdsOption = "turnOffPersonalizedAdsOptionState";
    private static final String kSPHeaderTutorialOption = "tutorialOptionState";
    private static final String kSPHeaderAssessTranslationOption = "assessTranslationOptionState";
    /**
     * Created eagerly and the only instance, since the constructor is private, so the instance
     * methods below are reached only through getInstance.
     */
    private static final UserSettingsController ourInstance = new UserSettingsController();
        public static boolean bugfixMusic = false;
    /**
     * Held in memory between init and storeUserSettings; init loads it with a default of 0 when
     * the key is absent.
     */
    private static float assessTranslation;
    /**
     * These defaults hold only until init runs; init replaces them with the stored value or its
     * own default, which is true for graphics and tutorial and false for ads.
     */
    private static boolean highQualityGraphics = true;
    private static boolean turnOffPersonalizedAds;
    private static boolean launchTutorial = true;
    
    /**
     * Kept in memory only; no method here writes it to preferences or reads it from them.
     */
    private static int playerCurrentPosition;
    /**
     * Cached first-start date; SaveFirstDate saves this value, and getUserFirstStartDate
     * overwrites it from preferences.
     */
    private static GregorianCalendar isStartDate;
    /**
     * Per-slot toolbar resource cache, filled lazily by getResToolbar and replaced by
     * setResToolbar; null means the slot has not been read yet.
     */
    private static Enum cellFirst;
    private static Enum cellSecond;
    private static Enum cellThree;

    /**
     * Gson shared by the 3D save and load methods; init builds it, and the methods that test it
     * for null build it on demand.
     */
    private static Gson gsonForSave3D;

    /**
     * Set by setSelectedCellAfterSave to the restored cell, which is also handed to the cell
     * controller.
     */
    public Cell selectedCell;

    /**
     * default constructor
     */
    private UserSettingsController() {
        // This constructor is intentionally empty. Nothing special is needed here.
    }

    /**
     * Writes the cached isStartDate as JSON under UserFirstStart, so it saves whatever
     * setIsStartDate or getUserFirstStartDate last left in that field.
     */
    public static void SaveFirstDate() {
        SharedPreferences userInfo = GameEngineController.getContext().getApplicationContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        Gson gsonIS = new Gson();
        String jsonIS = gsonIS.toJson(isStartDate);
        editor.putString("UserFirstStart", jsonIS);
        editor.apply();
    }

    /**
     * Stores the given calendar as JSON under UserNowDate; nothing here reads that key back.
     */
    public static void SaveNowDate(GregorianCalendar NowDate) {
        SharedPreferences userInfo = GameEngineController.getContext().getApplicationContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        Gson gsonIS = new Gson();
        String jsonIS = gsonIS.toJson(NowDate);
        editor.putString("UserNowDate", jsonIS);
        editor.apply();
    }

    /**
     * Performs a number of actions before game exit
     */
    public static void close() {
        // Settings are saved first; stopping the service afterwards does not change the stored
        // music flag, so the user's choice is kept for init on the next launch.
        storeUserSettings();

        // The flag comes from preferences, not from a field, so this check follows the last
        // setPlayMusic or setFlagPlayMusic call.
        if (isPlayMusic()) {
            stopBackgroundMusic();
        }
    }

    public static float getAssessTranslation() {
        return assessTranslation;
    }

    public static void setAssessTranslation(float assessTranslation) {
        UserSettingsController.assessTranslation = assessTranslation;
    }

    public static UserSettingsController getInstance() {
        return ourInstance;
    }

    public static GregorianCalendar getIsStartDate() {
        return isStartDate;
    }

    public static void setIsStartDate(GregorianCalendar isStartDate) {
        UserSettingsController.isStartDate = isStartDate;
    }

    public static int getPlayerCurrentPosition() {
        return playerCurrentPosition;
    }

    public static void setPlayerCurrentPosition(int playerCurrentPosition) {
        UserSettingsController.playerCurrentPosition = playerCurrentPosition;
    }


    /**
     * Returns the resource shown in a toolbar slot: 2 and 3 select the second and third slots, and
     * any other number selects the first. A slot is read from preferences only while its cache is
     * null. With no stored name it falls back to a fixed FossilBuildingType; otherwise the stored
     * name is resolved through IndustryType.getEnum. Example: the first getResToolbar(2) with no
     * ResCellSecond key caches and returns IRON_MINE, and later calls return the cache without
     * reading preferences.
     */
    public static Enum getResToolbar(int cell) {
        String key;
        switch (cell) {
            case 2:
                if (cellSecond == null) {
                    key = GameEngineController.getShared().getString("ResCellSecond", null);
                        if(key == null){
                            cellSecond = FossilBuildingType.IRON_MINE;
                    }else {
                        cellSecond = IndustryType.getEnum(key);
                    }
                }
                return cellSecond;
            case 3:
                if (cellThree == null) {
                    key = GameEngineController.getShared().getString("ResCellThree", null);
                    if(key == null){
                        cellThree = FossilBuildingType.QUARRY;
                    }else{
                        cellThree = IndustryType.getEnum(key);
                    }
                }
                return cellThree;
            default:
                if (cellFirst == null) {
                    key = GameEngineController.getShared().getString("ResCellFirst", null);
                        if(key == null){
                            cellFirst = FossilBuildingType.SAWMILL;
                    }else {
                            cellFirst = IndustryType.getEnum(key);
                    }
                }
                return cellFirst;
        }
    }

    /**
     * Updates the slot cache and stores res.name() under the slot key, using the same numbering as
     * getResToolbar, so 0, 1 or any value other than 2 and 3 goes to the first slot. res must not
     * be null, since its name is read.
     */
    public static void setResToolbar(int cell, Enum res) {
        switch (cell) {
            case 2:
                cellSecond = res;
                GameEngineController.getShared().edit().putString("ResCellSecond", res.name()).apply();
                break;
            case 3:
                cellThree = res;
                GameEngineController.getShared().edit().putString("ResCellThree", res.name()).apply();
                break;
            default:
                cellFirst = res;
                GameEngineController.getShared().edit().putString("ResCellFirst", res.name()).apply();
                break;
        }
    }

    /**
     * Reads the UserFirstStart JSON and parses it as a GregorianCalendar, replacing the cached
     * isStartDate with the result even when no date was stored.
     */
    public static GregorianCalendar getUserFirstStartDate() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        Gson gsonIS = new Gson();
        GregorianCalendar object = gsonIS.fromJson(userInfo.getString("UserFirstStart", ""), GregorianCalendar.class);
        isStartDate = object;
        return object;
    }

    /**
     * Loads settings from GameEngineController.getSharedUser into the static fields and builds
     * gsonForSave3D. saveMassiveTree uses that Gson without a null check, so init must run before
     * it.
     */
    public static void init() {
        SharedPreferences userSettingsPrefs = GameEngineController.getSharedUser();

        boolean playMusic = userSettingsPrefs.getBoolean(kSPHeaderMusicOption, true);
        // When the current context is a Map3DActivity, the music choice is read but not applied,
        // so music is neither started nor stopped and the flag is not rewritten.
        if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
            setPlayMusic(playMusic);
        }

        setHighQualityGraphics(userSettingsPrefs.getBoolean(kSPHeaderHighQualityGraphicsOption, true));
        setTurnOffPersonalizedAds(userSettingsPrefs.getBoolean(kSPHeaderTurnOffPersonalizedAdsOption, false));
        setLaunchTutorial(userSettingsPrefs.getBoolean(kSPHeaderTutorialOption, true));
        setAssessTranslation(userSettingsPrefs.getFloat(kSPHeaderAssessTranslationOption, 0));

        // Registers an EnumMapInstanceCreator for TypeObjects for each of the four EnumMap types
        // keyed by TypeObjects that the save data uses. serializeSpecialFloatingPointValues lets
        // NaN and infinite floats be written instead of making Gson throw.
        gsonForSave3D = new GsonBuilder()
                .registerTypeAdapter(
                        new TypeToken<EnumMap<TypeObjects, ArrayList<InstancedInfo>>>(){}.getType(),
                        new EnumMapInstanceCreator<>(TypeObjects.class))
                .registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, CopyOnWriteArrayList<CopyOnWriteArrayList<InstancedInfo>>>>(){}
                        .getType(), new EnumMapInstanceCreator<>(TypeObjects.class))
                .registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, Integer>>(){}
                                .getType(), new EnumMapInstanceCreator<>(TypeObjects.class))
                .registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, Integer[]>>(){}
                                .getType(), new EnumMapInstanceCreator<>(TypeObjects.class))
                .serializeSpecialFloatingPointValues()
                .create();
    }

    public static boolean isHighQualityGraphics() {
        return highQualityGraphics;
    }

    public static void setHighQualityGraphics(boolean highQualityGraphics) {
        UserSettingsController.highQualityGraphics = highQualityGraphics;
    }

    public static boolean isTurnOffPersonalizedAds() {
        return turnOffPersonalizedAds;
    }

    public static void setTurnOffPersonalizedAds(boolean turnOffPersonalizedAds) {
        UserSettingsController.turnOffPersonalizedAds = turnOffPersonalizedAds;
    }

    public static boolean isLaunchTutorial() {
        return launchTutorial;
    }

    public static void setLaunchTutorial(boolean launchTutorial) {
        UserSettingsController.launchTutorial = launchTutorial;
    }

    /**
     * Reads the flag on every call instead of caching it, and defaults to true when it was never
     * stored.
     */
    public static boolean isPlayMusic() {
        SharedPreferences userSettingsPrefs = GameEngineController.getSharedUser();
        return userSettingsPrefs.getBoolean(kSPHeaderMusicOption, true);
    }

    /**
     * Plays background music
     */
    public static void playBackgroundMusic() {
        // On API 27 and below the service is started at once, subject only to the checks inside
        // startService.
        if(android.os.Build.VERSION.SDK_INT <= 27){
            startService();
        } else {
            // On newer API levels the work is posted to the UI thread and then delayed one second
            // on the main looper. The music flag and the current context are read only when the
            // delayed task runs, so changes made during that second are taken into account.
            GameEngineController.runOnUiThread(() -> {
                Runnable task = () -> {
                    Context context = GameEngineController.getContext();
                    // This flag comes from the kSPHeaderFilename file through the context, while
                    // isPlayMusic reads GameEngineController.getSharedUser.
                    boolean musicOn = context.getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE).getBoolean(kSPHeaderMusicOption, true);
                    // Nothing happens when the context is not a BaseActivity. Music starts only if
                    // it is on and either the activity has isBackPressed set or
                    // BaseActivity.isStartOpen is non-zero; in every other case the service is
                    // stopped.
                    if (context instanceof BaseActivity) {
                        if (musicOn) {
                            if (((BaseActivity) context).isBackPressed || BaseActivity.isStartOpen != 0) {
                                startService();
                            } else {
                                stopBackgroundMusic();
                            }
                        } else {
                            stopBackgroundMusic();
                        }
                    }
                };
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(task, 1000);
            });
        }
    }


    /**
     * Only saves the flag; unlike setPlayMusic, it does not start or stop the service.
     */
    public static void setFlagPlayMusic(boolean playFlag){
        GameEngineController.getSharedUser().edit().putBoolean(kSPHeaderMusicOption, playFlag).apply();
    }

    /**
     * Stops background music
     */
    public static void stopBackgroundMusic() {
        // Returns quietly when no context is set; Android ignores a stopService call for a service
        // that is not running.
        Context context = GameEngineController.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(GameEngineController.getContext(), BackgroundMusicService.class);
        context.stopService(intent);
    }

    /**
     * Starts or stops the service first, then saves the flag. On newer API levels the start
     * decision runs one second later and reads a stored flag itself.
     */
    public static void setPlayMusic(boolean playFlag) {
        if (!playFlag) {
            stopBackgroundMusic();
        } else {
            playBackgroundMusic();
        }
        GameEngineController.getSharedUser().edit().putBoolean(kSPHeaderMusicOption, playFlag).apply();
    }

    /**
     * Stores user settings in the shared preferences
     */
    public static void storeUserSettings() {
        // Writes the in-memory fields into the kSPHeaderFilename file. The music value comes from
        // isPlayMusic, so it reflects what GameEngineController.getSharedUser holds rather than a
        // field.
        SharedPreferences userInfo = GameEngineController.getContext().getApplicationContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putBoolean(kSPHeaderMusicOption, isPlayMusic());
        editor.putBoolean(kSPHeaderHighQualityGraphicsOption, isHighQualityGraphics());
        editor.putBoolean(kSPHeaderTurnOffPersonalizedAdsOption, isTurnOffPersonalizedAds());
        editor.putBoolean(kSPHeaderTutorialOption, isLaunchTutorial());
        editor.putFloat(kSPHeaderAssessTranslationOption, getAssessTranslation());
        editor.apply();
    }

    /**
     * Starts BackgroundMusicService only from a BaseActivity whose savedInstanceStateDone is
     * false; any other context, including null, does nothing.
     */
    public static void startService() {
        Context context = GameEngineController.getContext();
        if (context instanceof BaseActivity && !((BaseActivity) context).savedInstanceStateDone) {
            Intent mServiceIntent = new Intent(context, BackgroundMusicService.class);
            context.startService(mServiceIntent);
        }
    }

    /**
     * Stores a selection as a column and a row; isSelected and setSelectedCellAfterSave read these
     * keys back and treat -1 as no selection.
     */
    public static void saveSelectedCell(int columns, int rows) {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putInt("columns", columns);
        editor.putInt("rows", rows);
        editor.apply();
    }

    //save 3D game

    public void saveMassiveTree(ArrayList<EffectsData> cellsForTreeEffectPosition) {
        // Serializes the tree effect positions under tree with gsonForSave3D, which this method
        // does not build, so init must have run first. getSave3DGame reads the key back, and
        // clearSave removes it.
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString("tree",gsonForSave3D.toJson(cellsForTreeEffectPosition));
        editor.apply();
    }

    /**
     * Saved flag for whether the map is open; getMapOpen returns false when it was never written,
     * and clearSave resets it to false.
     */
    public void saveMapOpen(boolean isOpen) {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putBoolean("isMapOpen", isOpen);
        editor.apply();
    }

    /**
     * invasionId uses -1 to mean none: getInvasionId returns -1 when it is unset, and clearSave
     * writes -1.
     */
    public void saveInvasionId(int invasionId) {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putInt("invasionId", invasionId);
        editor.apply();
    }

    public int getInvasionId() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        return userInfo.getInt("invasionId", -1);
    }

    public boolean getMapOpen() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        return userInfo.getBoolean("isMapOpen", false);
    }

    /**
     * Current 3D tutorial step; getStep3dTutorial returns -1 when no step has been saved, and
     * clearSave leaves this key alone.
     */
    public void saveStep3DTutorial(int i) {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putInt("step", i);
        editor.apply();
    }

    public int getStep3dTutorial() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        return userInfo.getInt("step", -1);
    }

    /**
     * Removes the offsets, units, cells and tree strings, because putString with null removes a
     * key, and resets the invasion id and the map flag. Other battle keys, such as the step,
     * selection, target cell, count, queue and hide index, are kept.
     */
    public void clearSave() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();

        editor.putString("offsets", null);
        editor.putString("units", null);
        editor.putString("cells", null);
        editor.putString("tree", null);
        editor.putInt("invasionId", -1);
        editor.putBoolean("isMapOpen", false);
        editor.apply();
    }

    /**
     * Returns null when no tree data is saved. Otherwise it builds gsonForSave3D if init has not,
     * parses the JSON as a list of EffectsData, stores the list in the shared Save3DGameController
     * instance and returns that instance; its other fields are not changed here.
     */
    public Save3DGameController getSave3DGame() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        String saveTree = userInfo.getString("tree", null);

        if(saveTree != null){
            if (gsonForSave3D == null) {
                gsonForSave3D = new GsonBuilder()
                        .registerTypeAdapter(
                                new TypeToken<EnumMap<TypeObjects, ArrayList<InstancedInfo>>>() {
                                }.getType(),
                                new EnumMapInstanceCreator<>(TypeObjects.class))
                        .registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, CopyOnWriteArrayList<CopyOnWriteArrayList<InstancedInfo>>>>() {
                                }
                                        .getType(), new EnumMapInstanceCreator<>(TypeObjects.class))
                        .registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, Integer>>() {
                                }
                                        .getType(), new EnumMapInstanceCreator<>(TypeObjects.class))
                        .registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, Integer[]>>() {
                                }
                                        .getType(), new EnumMapInstanceCreator<>(TypeObjects.class))
                        .serializeSpecialFloatingPointValues()
                        .create();
            }

            Type t = new TypeToken<ArrayList<EffectsData>>() {
            }.getType();


            Save3DGameController instance = Save3DGameController.ourInstance();
            instance.cellsForTreeEffectPosition = gsonForSave3D.fromJson(saveTree, t);

            return instance;
        }

        return null;
    }

    /**
     * A null cell is stored as -1 for both row and column, which getTargetCellWhenMovingTree reads
     * as no target.
     */
    public void setTargetCellWhenMovingTree(Cell cell) {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putInt("targetRow", cell!=null ? cell.getRow() : -1);
        editor.putInt("targetColumn", cell!=null ? cell.getColumn() : -1);
        editor.apply();
    }

    /**
     * Looks the cell up in the current grid as cells[column][row], column first, and returns null
     * when the row or column is negative. Example: a stored row 4 and column 7 return cells[7][4].
     * The saved indexes must fit the grid that GameController holds at that time.
     */
    public Cell getTargetCellWhenMovingTree() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        int targetRow = userInfo.getInt("targetRow", -1);
        int targetColumn = userInfo.getInt("targetColumn", -1);
        if (targetRow > -1 && targetColumn > -1) {
            return GameController.ourInstance().cellController.getCells()[targetColumn][targetRow];
        } else {
            return null;
        }
    }

    /**
     * Copies the saved targetIndex into GameController.indexTargetDetachment; a missing or
     * negative value becomes -1, so a stored -5 is loaded as -1.
     */
    public void initTargetBot() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        int index = userInfo.getInt("targetIndex", -1);
        if (index > -1) {
            GameController.ourInstance().indexTargetDetachment = index;
        } else {
            GameController.ourInstance().indexTargetDetachment = -1;
        }
    }

    public void setTargetBot(int targetIndex) {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putInt("targetIndex", targetIndex);
        editor.apply();
    }

    /**
     * True only when both the saved column and row are 0 or more, the same test that
     * setSelectedCellAfterSave uses before indexing the grid.
     */
    public boolean isSelected() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        int columns = userInfo.getInt("columns", -1);
        int rows = userInfo.getInt("rows", -1);
        return rows > -1 && columns > -1;
    }

    /**
     * Restores the saved selection into the cell controller and the selectedCell field, indexing
     * the grid column first. It returns false and changes nothing when either index is negative.
     */
    public boolean setSelectedCellAfterSave() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        int columns = userInfo.getInt("columns", -1);
        int rows = userInfo.getInt("rows", -1);
        GameController instance = GameController.ourInstance();
        if (rows > -1 && columns > -1) {
            selectedCell = instance.cellController.getCells()[columns][rows];
            instance.cellController.setSelectedCell(selectedCell);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The key name comes from Map3DConstants.isButtonStart; getButtonPressStart defaults to false
     * when the key is missing.
     */
    public void saveButtonPressStart(boolean is) {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putBoolean(Map3DConstants.isButtonStart, is);
        editor.apply();
    }

    public boolean getButtonPressStart() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        return userInfo.getBoolean(Map3DConstants.isButtonStart, false);
    }

    /**
     * Builds gsonForSave3D if needed, then stores the per-type counts as JSON under count.
     */
    public void saveCountDetachmentsOnStart(EnumMap<TypeObjects, Integer[]> countDetachmentsOnStart) {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();

        if (gsonForSave3D == null) {
            gsonForSave3D = new GsonBuilder()
                    .registerTypeAdapter(
                            new TypeToken<EnumMap<TypeObjects, ArrayList<InstancedInfo>>>() {
                            }.getType(),
                            new EnumMapInstanceCreator<>(TypeObjects.class))
                    .registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, CopyOnWriteArrayList<CopyOnWriteArrayList<InstancedInfo>>>>() {
                                                       }
                                    .getType(),
                            new EnumMapInstanceCreator<>(TypeObjects.class))
                    .registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, Integer>>() {
                                                       }
                                    .getType(),
                            new EnumMapInstanceCreator<>(TypeObjects.class))
                    .registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, Integer[]>>() {
                                                       }
                                    .getType(),
                            new EnumMapInstanceCreator<>(TypeObjects.class))
                    .serializeSpecialFloatingPointValues()
                    .create();
        }

        editor.putString("count",gsonForSave3D.toJson(countDetachmentsOnStart));
        editor.apply();
    }

    /**
     * As a side effect, parses the count JSON into countDetachmentsOnStart on the
     * Save3DGameController, then returns the raw JSON string. With no saved count, both the field
     * and the return value become null, since Gson returns null for null input.
     */
    public String getCountDetachmentsOnStart() {
        Type t = new TypeToken<EnumMap<TypeObjects, Integer[]>>() {
        }.getType();
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);

        if (gsonForSave3D == null) {
            gsonForSave3D = new GsonBuilder()
                    .registerTypeAdapter(
                            new TypeToken<EnumMap<TypeObjects, ArrayList<InstancedInfo>>>() {
                            }.getType(),
                            new EnumMapInstanceCreator<>(TypeObjects.class))
                    .registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, CopyOnWriteArrayList<CopyOnWriteArrayList<InstancedInfo>>>>() {
                                                       }
                                    .getType(),
                            new EnumMapInstanceCreator<>(TypeObjects.class))
                    .registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, Integer>>() {
                                                       }
                                    .getType(),
                            new EnumMapInstanceCreator<>(TypeObjects.class))
                    .registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, Integer[]>>() {
                                                       }
                                    .getType(),
                            new EnumMapInstanceCreator<>(TypeObjects.class))
                    .serializeSpecialFloatingPointValues()
                    .create();
        }

        GameEngineController.getSave3DGameController().countDetachmentsOnStart = gsonForSave3D.fromJson(userInfo.getString("count",
                null), t);
        return userInfo.getString("count", null);
    }

    /**
     * The end-of-tutorial flag defaults to false and is not cleared by clearSave.
     */
    public boolean is3DTutorialEnd() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        return userInfo.getBoolean("isEndTutorial", false);
    }

    public void setSaveTutorialEnd(boolean isEnd) {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putBoolean("isEndTutorial", isEnd);
        editor.apply();
    }


    /**
     * queue defaults to false when it is unset, and clearSave keeps it.
     */
    public void setQueue(boolean isQueue) {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putBoolean("queue", isQueue);
        editor.apply();
    }

    public boolean isQueuePlayer() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        return userInfo.getBoolean("queue", false);
    }


    /**
     * Stored hide index; getHideIndex returns -1 when none has been saved.
     */
    public void setHideDetachment(int hide) {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putInt("hide", hide);
        editor.apply();
    }

    public int getHideIndex() {
        SharedPreferences userInfo = GameEngineController.getContext().getSharedPreferences(kSPHeaderFilename, Context.MODE_PRIVATE);
        return userInfo.getInt("hide", -1);
    }
}
