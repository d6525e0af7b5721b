/*
 * Measures the device screen, derives scale ratios against a 2160x3840 portrait reference layout,
 * and rescales toolbar, button, icon and emblem images to fit, writing each as a PNG in the app's
 * files directory. Bitmaps and per-key Metrics (margins plus inner size) sit in static concurrent
 * maps that the rest of the game reads by key. The constructor loads saved metrics from
 * DisplayMetricsRepository, decides whether every image must be redone, then calls rescaleImages.
 * That method queues RescaleTask jobs on a fixed thread pool and blocks until the loaded counter
 * catches up with the started counter. finalCorrections works from the failure set, flags and
 * metrics this pass leaves behind: it retries failed images, writes scaled toolbar metrics and
 * stores ForceRescale and DisplayVersion in shared preferences.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DisplayMetricsRepository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Most state is static, so creating a second instance overwrites the screen values, ratios,
 * executor and repository that the first one set; instance fields hold the reference-layout base
 * metrics, the decode options and the loading-pass flags.
 */
public class DisplayMetricsHelper {
    /**
     * Counts 100 ms waits in rescaleImages; nothing in this class resets it, so waits add up
     * across every call on the same instance until 1000 throws.
     */
    private int timer;
    /**
     * True for the constructor's pass; finalCorrections clears it before retrying, which makes
     * rescaleAsync skip version rescales, skip reloading cached files and remove retried keys from
     * unLoadedImages.
     */
    private boolean isFirstLoading = true;

    /**
     * -1 means not measured yet; getActivityWidth fills it on first use.
     */
    private static int activityWidth = -1;

    /**
     * Shared by every worker thread to decode cached PNGs as ARGB_8888.
     */
    private BitmapFactory.Options options;

    /**
     * Divisor for loading progress: each task reports size * 75 / TOTAL_SIZE, so a task of size
     * 0.2 adds (int)(0.2 * 75 / 1.14) = 13.
     */
    private static float TOTAL_SIZE = 1.14f;
    private static DisplayMetricsRepository repository;
    /**
     * Flat map from the repository with keys such as "btMenu-left"; null means nothing was saved,
     * which forces a full rescale.
     */
    private HashMap<String, Integer> params;

    private static String pathFiles;
    /**
     * Default of 2, replaced by the processor count; sizes both the pool and the throttle in
     * rescaleAsync.
     */
    private static int MAX_THREADS = 2;
    /**
     * The stored DisplayVersion, -1 when absent; finalCorrections writes 1 after a clean pass and
     * -1 after a failed one, so a failure forces a full redo next launch.
     */
    private static int upgradingFromVer;
    private static ExecutorService executor;
    /**
     * When true, rescaleAsync rescales every image even if its cached PNG exists.
     */
    public static boolean resizeScreen = false;
    /**
     * Keys whose saved values were incomplete; they are rescaled again and force finalCorrections
     * to rewrite the toolbar metrics.
     */
    private static ArrayList<String> errorMetrics;
    private static boolean rescaleFailed = false;
    /**
     * Written by worker threads and read by the waiting loop in rescaleImages, which ends once it
     * reaches imageStartedLoaded.
     */
    public static volatile int imageEndLoaded = 0;
    public static int imageStartedLoaded = 0;
    private static float screenDensity;
    /**
     * Reference-to-device scale factors; a 1080x1920 screen gives 1080 / 2160 = 0.5 and 1920 /
     * 3840 = 0.5.
     */
    public static float xRatio, yRatio;
    public static int screenWidth, screenHeight;
    public static int goldWidth_base = 810;
    public static int goldHeight_base = 756;
    public static int easyStartWidth;
    /**
     * Set only in finalCorrections, and only when the drawable is wider than the space it gets.
     */
    public static double sellHeightsArc;
    public static int pointSize;
    /**
     * Created lazily on the first decode failure; holds the map keys (dbName) of images that still
     * need a retry.
     */
    public static Set<String> unLoadedImages;
    /**
     * Raised in onPreExecute and lowered in onPostExecute under the class lock; rescaleAsync
     * sleeps while it is at MAX_THREADS.
     */
    public static volatile int threadsRunning;

    public static Map<String, Bitmap> bitmapStringHashMap = new ConcurrentHashMap<>();
    public static Map<String, Metrics> metricsStringHashMap = new ConcurrentHashMap<>();
    /**
     * Arguments are left, right, top, bottom, width, height in reference pixels; width and height
     * times the ratios give the target image size, e.g. 702 * 0.5 = 351 wide, and the four margins
     * are scaled into the saved metrics.
     */
    public Metrics phMoney_base = new Metrics(75, 0, 44, 0, 702, 100);
    public Metrics phGems_base = new Metrics(847, 15, 44, 76, 343, 100);
    public Metrics phPopulation_base = new Metrics(1250, 0, 44, 0, 530, 100);
    public Metrics phRating_base = new Metrics(1850, 0, 44, 0, 260, 100);
    public Metrics phGemsGold_base = new Metrics(35, 0, 270, 0, 313, 280);
    public Metrics btMenu_base = new Metrics(242, 0, 270, 0, 556, 283);
    public Metrics btResearch_base = new Metrics(227, 0, 497, 0, 523, 284);
    public Metrics btShop_base = new Metrics(234, 0, 728, 0, 634, 283);
    public Metrics phResources_base = new Metrics(1773, 0, 270, 0, 313, 280);
    public Metrics btPause_base = new Metrics(1310, 0, 270, 0, 554, 283);
    public Metrics btNormal_base = new Metrics(1363, 0, 497, 0, 525, 284);
    public Metrics btAccelerated_base = new Metrics(1247, 0, 728, 0, 634, 283);
    public Metrics phFlag_base = new Metrics(721, 0, 308, 0, 716, 715);
    public Metrics phDate_base = new Metrics(846, 0, 275, 0, 464, 137);
    public Metrics emblem_base = new Metrics(0, 0, 0, 0, 305, 391);
    public Metrics toolbarGroup_base = new Metrics(0, 0, 0, 0, 0, 350);
    public Metrics emblemBack_base = new Metrics(0, 0, 350, 0, 600, 600);
    public Metrics emblem_frame_base = new Metrics(0, 0, 0, 0, 1164, 851);
    public Metrics button_base = new Metrics(0, 0, 0, 0, 329, 358);
    public Metrics infoButton_base = new Metrics(1028, 0, 1241, 0, 104, 104);
    public Metrics circle_base = new Metrics(0, 0, 0, 0, 118, 118);
    public Metrics icMapEmblem_base = new Metrics(0, 0, 0, 0, 124, 124);
    /**
     * Its size is zero because rescaleImages sizes the popup from screen fractions; only the
     * margins are used.
     */
    public Metrics popupBackground = new Metrics(160, 150, 280, 200, 0, 0);
    public Metrics bgMinistryFull_base = new Metrics(0, 0, 0, 0, 75, 75);
    /**
     * Width and height only, all margins zero.
     */
    public Metrics icOrderAttack = new Metrics(135, 135);
    public Metrics parameters_base = new Metrics(1016, 474);

    /**
     * Order matters: the screen size must be known before the ratios, and the ratios and saved
     * metrics before rescaleImages, which blocks this constructor until every queued task has
     * finished.
     */
    public DisplayMetricsHelper() {
        Context context = GameEngineController.getContext();
        KievanLog.main("DisplayMetricsHelper initializing");

        screenDensity = GameEngineController.getContext().getResources().getDisplayMetrics().density;
        pointSize = GameEngineController.getDrawable(R.drawable.ic_map_point).getIntrinsicHeight();
        easyStartWidth = GameEngineController.getDrawable(R.drawable.ic_sell_easy_start).getIntrinsicWidth();
        WindowManager wm = (WindowManager) GameEngineController.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Fills screenWidth and screenHeight, which the ratio lines below divide.
        calculateSizeScreen(display);

        // Portrait reference resolution that every *_base value is expressed in.
        int realWidth = 2160;
        int realHeight = 3840;
        xRatio = (float) screenWidth / (float) realWidth;
        yRatio = (float) screenHeight / (float) realHeight;
        KievanLog.main("DisplayMetricsHelper -> ScreenSize xRatio: " + xRatio + " yRatio: " + yRatio + " screenDensity: " + screenDensity);
        KievanLog.main("DisplayMetricsHelper -> DisplayInfo: " + display.toString());

        // Same directory getOutputFile writes into, so decode paths built from pathFiles match the
        // written files.
        pathFiles = context.getFilesDir().getPath();

        errorMetrics = new ArrayList<>();

        // A non-positive count keeps the default of 2.
        int availProc = Runtime.getRuntime().availableProcessors();
        if (availProc > 0)
            MAX_THREADS = availProc;
        KievanLog.main("DisplayMetricsHelper -> avail.processors = " + availProc + ", MAX_THREADS set to " + MAX_THREADS);
        repository = new DisplayMetricsRepository();
        params = repository.load();
        upgradingFromVer = GameEngineController.getShared().getInt("DisplayVersion", -1);
        KievanLog.main("DisplayMetricsHelper -> upgrading from version " + upgradingFromVer);

        if (params == null) {
            resizeScreen = true;
        } else {
            // A missing version or a change in screen size since the last launch makes the saved
            // sizes useless, so the table is dropped and every image is redone.
            if (upgradingFromVer == -1 ||
                    GameEngineController.getShared().getInt("DisplayScreenWidth", 0) != screenWidth ||
                    GameEngineController.getShared().getInt("DisplayScreenHeight", 0) != screenHeight) {
                repository.dropTable();
                resizeScreen = true;
                KievanLog.main("DisplayMetricsHelper -> map == null || ver < NewToolbar -> || strange s**t, pic.width != screen.width -> resizeScreen = true");
            }

            // Runs even when a rescale is forced, using the map already loaded before the drop;
            // tasks later overwrite these Metrics objects in place.
            initFields(params);
        }
        // Recorded so the next launch can detect a screen size change.
        GameEngineController.getShared().edit().putInt("DisplayScreenWidth", screenWidth).apply();
        GameEngineController.getShared().edit().putInt("DisplayScreenHeight", screenHeight).apply();

        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        executor = Executors.newFixedThreadPool(MAX_THREADS);

        // Reads ForceRescale from preferences named SharedPrefs; if true, finalCorrections clears
        // it only when no image is left unloaded.
        rescaleFailed = context.getApplicationContext().
                getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).
                getBoolean("ForceRescale", false);

        rescaleImages(context);
    }

    /**
     * Picks the largest power-of-two sample size that keeps the decoded image at least as big as
     * requested. Example: 2000x1000 source, 300x200 request: halves are 1000 and 500; 1000 >= 300
     * and 500 >= 200 gives 2, 500 and 250 give 4, 250 < 300 stops, so 4 is returned and the decode
     * is 500x250.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Truncates; at density 2.75, 10 dp gives 27 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * screenDensity);
    }

    public static int pxToDp(int px) {
        return (int) (px / screenDensity);
    }

    /**
     * Measured once and cached; a zero width taken before layout is cached too, because only -1
     * triggers a measurement.
     */
    public static int getActivityWidth() {
        if (activityWidth == -1)
            initActivityWidth();
        return activityWidth;
    }

    /**
     * Only builds the path "<filesDir>/<name>.png" and does not create the file; returns null only
     * when the directory is missing and cannot be made. rescaleAsync uses it to test for a cached
     * image and rescaleResourceDrawable as the write target.
     */
    public static File getOutputFile(Context context, String displayName) {
        File mediaStorageDir = new File(context.getFilesDir().getPath());

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        displayName += ".png";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + displayName);
        KievanLog.log(mediaStorageDir.getPath() + File.separator + displayName);

        return mediaFile;
    }

    public static float getScreenDensity() {
        return screenDensity;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Locks on the instance so concurrent workers do not lose increments of the volatile counter.
     */
    private synchronized void incrementLoadedCounter() {
        imageEndLoaded++;
    }

    public static void initActivityWidth() {
        // Requires the game context to be a BaseActivity.
        activityWidth = ((BaseActivity) GameEngineController.getContext()).getActivityContent().getWidth();
    }

    /**
     * Keys here must match the dbName values passed to rescaleAsync, including each name in
     * CountryConstants.emblems, or saved values are never read back.
     */
    private void initFields(HashMap<String, Integer> map) {
        initFieldsMetrics("phPopulation", map);
        initFieldsMetrics("phMoney", map);
        initFieldsMetrics("phGems", map);
        initFieldsMetrics("phRating", map);
        initFieldsMetrics("btMenu", map);
        initFieldsMetrics("btShop", map);
        initFieldsMetrics("btPause", map);
        initFieldsMetrics("btNormal", map);
        initFieldsMetrics("btGemsGold", map);
        initFieldsMetrics("btResources", map);
        initFieldsMetrics("btGemsGold2", map);
        initFieldsMetrics("btResources2", map);
        initFieldsMetrics("btAccelerated", map);
        initFieldsMetrics("btMenu2", map);
        initFieldsMetrics("btShop2", map);
        initFieldsMetrics("btPause2", map);
        initFieldsMetrics("btNormal2", map);
        initFieldsMetrics("btAccelerated2", map);
        initFieldsMetrics("phFlag", map);
        initFieldsMetrics("phDate", map);
        initFieldsMetrics("toolbarGroup", map);
        initFieldsMetrics("btResearch", map);
        initFieldsMetrics("btResearch2", map);
        initFieldsMetrics("btResearchIcon", map);
        initFieldsMetrics("btResearchParley", map);
        initFieldsMetrics("btResearchButton", map);
        initFieldsMetrics("emblemFrame", map);
        initFieldsMetrics("btButton", map);
        initFieldsMetrics("btInfo", map);
        initFieldsMetrics("icCircle", map);
        initFieldsMetrics("icCircleGreen", map);
        initFieldsMetrics("icMapEmblem", map);
        initFieldsMetrics("PopupWindowBackground", map);
        initFieldsMetrics("countryParameters", map);
        initFieldsMetrics("bgMinistryFull", map);
        initFieldsMetrics("bgMinistryEmpty", map);
        initFieldsMetrics("bgMinistryBlue", map);
        initFieldsMetrics("bgMinistryRed", map);
        initFieldsMetrics("icOrderAttack", map);
        initFieldsMetrics("icOrderEspionage", map);
        initFieldsMetrics("icOrderSabotage", map);
        initFieldsMetrics("icOrderAnnexed", map);
        initFieldsMetrics("icOrderColonies", map);
        initFieldsMetrics("emblemBack", map);
        for (int i = CountryConstants.emblems.length - 1; i >= 0; --i)
            initFieldsMetrics(CountryConstants.emblems[i], map);

    }

    private void initFieldsMetrics(String key, HashMap<String, Integer> map) {
        Metrics metrics = new Metrics();
        // The entry is stored before reading, so a key with missing values still has a Metrics
        // with whatever fields were set before the failure.
        metricsStringHashMap.put(key, metrics);
        try {
            // Unboxing a null Integer throws NullPointerException, which lands in the catch and
            // marks the key for rescale via errorMetrics.
            metrics.left = map.get(key.concat("-left"));
            metrics.right = map.get(key.concat("-right"));
            metrics.top = map.get(key.concat("-top"));
            metrics.bottom = map.get(key.concat("-bottom"));
            metrics.width = map.get(key.concat("-width"));
            metrics.height = map.get(key.concat("-height"));
            metricsStringHashMap.put(key, metrics);
        } catch(NullPointerException e) { //need for restore corrupted DB files
            KievanLog.error("DisplayMetricsHelper -> initFields() error '" + key + "' : " + e.getMessage());
            errorMetrics.add(key);
        }
    }

    /**
     * A null bitmap means the cached PNG could not be decoded; the key goes into unLoadedImages
     * and rescaleFailed is set so finalCorrections retries it and records the failure.
     */
    private static void loadBitmap(String key, Bitmap bmp) {
        if (bmp == null) {
            rescaleFailed = true;
            if (unLoadedImages == null)
                unLoadedImages = new HashSet<>();
            unLoadedImages.add(key);
            KievanLog.main("DisplayMetricsHelper -> RESCALE FAILED: " + key);
        } else {
            bitmapStringHashMap.put(key, bmp);
        }
    }

    public static int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Starts from getSize, then on Android N and above replaces it with the larger coordinate of
     * the smallest size as width and the larger coordinate of the largest size as height.
     */
    public void calculateSizeScreen(Display display) {
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Point realSize = new Point();
            display.getRealSize(realSize);
            Point smallestSize = new Point();
            Point largestSize = new Point();
            display.getCurrentSizeRange(smallestSize, largestSize);
            screenWidth = Math.max(smallestSize.y, smallestSize.x);
            screenHeight = Math.max(largestSize.y, largestSize.x);
            // The screen could be zoomed: scale by the ratio of real to physical height
            if (screenWidth > realSize.x || screenHeight > realSize.y) {
                double ratio = (double) realSize.y / (double) display.getMode().getPhysicalHeight();
                screenHeight = (int) (screenHeight * ratio);
                screenWidth = (int) (screenWidth * ratio);
            }
        }
    }

    /**
     * Scales every base field directly by the ratios without subtracting margins from the size,
     * unlike rescaleResourceDrawable, and writes the shared Metrics object in place, e.g. phMoney
     * width 702 * 0.5 = 351. Then saves it.
     */
    public void finalCorrectionMetrics(String key, Metrics metricsBase) {
        Metrics metrics = getMetrics(key);
        metrics.width = (int) (metricsBase.width * xRatio);
        metrics.height = (int) (metricsBase.height * yRatio);
        metrics.left = (int) (metricsBase.left * xRatio);
        metrics.top = (int) (metricsBase.top * yRatio);
        metrics.right = (int) (metricsBase.right * xRatio);
        metrics.bottom = (int) (metricsBase.bottom * yRatio);
        repository.save(key, metrics);
    }

    public void finalCorrections() {
        // With resizeScreen false, a retry pass only redoes missing files, errorMetrics keys and
        // failed keys; each pass removes a key before requeueing it, and a task that fails again
        // adds it back, so the loop repeats until every image decodes.
        if (unLoadedImages != null) { //try calculate sizes ones again with 2nd resolution
            resizeScreen = false;
            isFirstLoading = false;

            while (unLoadedImages.size() != 0)
                rescaleImages(GameEngineController.getContext());
        }
        Drawable drawable = GameEngineController.getDrawable(R.drawable.ic_sell_easy_start);
        // The drawable gets the screen width minus two side offsets; at 1080 px that is 1080 -
        // 112.0 - 116.0 ≈ 852, and a 900x300 drawable then gets height 300 / (900 / 852) ≈ 284.
        double offsetLeftTo = (double)screenWidth / 9.643;
        double offsetRightTo = (double)screenWidth / 9.31;
        double widthTo = screenWidth - offsetLeftTo - offsetRightTo;
        if (widthTo < drawable.getIntrinsicWidth()) {
            double heightTo = (double)drawable.getIntrinsicHeight() / ((double)drawable.getIntrinsicWidth() / widthTo);
            sellHeightsArc = heightTo;
        }

        // Toolbar placeholders have no image of their own, so their metrics are computed from base
        // values whenever the saved table cannot be trusted.
        if (resizeScreen || upgradingFromVer == -1 || errorMetrics.size() > 0) {
            finalCorrectionMetrics("phMoney", phMoney_base);
            finalCorrectionMetrics("phPopulation", phPopulation_base);
            finalCorrectionMetrics("phRating", phRating_base);

            finalCorrectionMetrics("phGems", phGems_base);
            finalCorrectionMetrics("btInfo", infoButton_base);
            finalCorrectionMetrics("toolbarGroup", toolbarGroup_base);
        }

        // A failure remembered from a previous launch is cleared once this launch has no unloaded
        // images left.
        if (rescaleFailed) {
            if (unLoadedImages == null || unLoadedImages.size() == 0)
                rescaleFailed = false;
        }

        // Stores version 1 only after a clean pass; otherwise -1 and ForceRescale make the next
        // constructor redo everything.
        if (!rescaleFailed) {
            GameEngineController.getShared().edit().putBoolean("ForceRescale", false).apply();
            GameEngineController.getShared().edit().putInt("DisplayVersion", 1).apply();
        } else {
            GameEngineController.getShared().edit().putBoolean("ForceRescale", true).apply();
            GameEngineController.getShared().edit().putInt("DisplayVersion", -1).apply();
        }
    }

    public Bitmap getBitmap(String key) {
        return bitmapStringHashMap.get(key);
    }

    public Bitmap getBitmapEmblem(int countryId) { return EmblemFactory.ourInstance().getEmblemById(countryId); }

    /**
     * Creates an empty entry on first request so callers never get null; RescaleTask later copies
     * into this same object, so references handed out early see the scaled values.
     */
    public synchronized Metrics getMetrics(String key) {
        if (metricsStringHashMap.get(key) == null)
            metricsStringHashMap.put(key, new Metrics());
        return metricsStringHashMap.get(key);
    }

    /**
     * An inner, non-static class, so each instance needs a DisplayMetricsHelper; left, right, top
     * and bottom are margins, width and height the size.
     */
    public class Metrics {
        public Metrics () {

        }

        public Metrics (int width, int height) {
            this(0, 0, 0, 0, width, height);
        }

        public Metrics (int left, int right, int top, int bottom, int width, int height) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
            this.width = width;
            this.height = height;
        }

        public int left;
        public int right;
        public int top;
        public int bottom;
        public int width;
        public int height;

        /**
         * Copies field by field, so the target object keeps its identity in metricsStringHashMap.
         */
        public void copyFrom(Metrics metricsFrom) {
            this.left = metricsFrom.left;
            this.right = metricsFrom.right;
            this.top = metricsFrom.top;
            this.bottom = metricsFrom.bottom;
            this.width = metricsFrom.width;
            this.height = metricsFrom.height;
        }
    }

    // for asynchronous execution
    private class RescaleTask extends AsyncTask<Void, Void, Void> {
        /**
         * The shared map entry for dbName that gets the computed values.
         */
        private Metrics metrics;
        private int resId;
        /**
         * Index into CountryConstants.emblems, used only for emblems handed to EmblemFactory.
         */
        private int coutryId;
        private String resName;
        private Metrics metricsBase;
        private int reqWidth;
        private int reqHeight;
        /**
         * Key used in the repository, the bitmap map and unLoadedImages.
         */
        private String dbName;
        /**
         * Weight of this image in the loading progress bar.
         */
        private float size;
        /**
         * True for country emblems, which go to EmblemFactory instead of bitmapStringHashMap.
         */
        private boolean inGlide;

        public RescaleTask(Metrics metrics, int coutryId, int resId, String resName, Metrics metricsBase, int reqWidth, int reqHeight, String dbName, float size, boolean inGlide) {
            this.metrics = metrics;
            this.resId = resId;
            this.coutryId = coutryId;
            this.resName = resName;
            this.metricsBase = metricsBase;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            this.dbName = dbName;
            this.size = size;
            this.inGlide = inGlide;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs synchronously in the thread calling executeOnExecutor, so this
            // count is complete before rescaleImages starts waiting.
            imageStartedLoaded += 1;
            synchronized (DisplayMetricsHelper.class) {
                threadsRunning += 1;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            KievanLog.log("Rescaling: " + resName);

            // Does the work in rescaleResourceDrawable, which writes the PNG and returns the
            // computed metrics.
            this.metrics.copyFrom(rescaleResourceDrawable(this.resId, this.resName, this.metricsBase,
                    this.reqWidth, this.reqHeight));

            repository.save(this.dbName, this.metrics);

            // Decodes the PNG just written rather than keeping the scaled bitmap, which
            // rescaleResourceDrawable has already recycled.
            if (!inGlide)
                loadBitmap(this.dbName, BitmapFactory.decodeFile(pathFiles + "/" +
                        this.resName + ".png", options));
            else {
                // Emblems are handed to EmblemFactory only when loaded from assets (resId -1) or
                // named exactly emblem_unknown.
                if (this.resId == -1 || this.resName.equals("emblem_unknown"))
                    EmblemFactory.ourInstance().addEmblem(this.coutryId, BitmapFactory.decodeFile(pathFiles + "/" +
                            this.resName + ".png", options));
            }

            KievanLog.main("DisplayMetricsHelper -> finished rescaling "  +
                    " resName: " + this.resName +
                    " resId: " + this.resId +
                    " reqWidth: " + this.reqWidth +
                    " reqHeight: " + this.reqHeight +
                    " dbName: " + this.dbName +
                    " size: " + this.size +
                    "\n metrics.bottom:     " + this.metrics.bottom +
                    " metrics.height:     " + this.metrics.height +
                    " metrics.left:      " + this.metrics.left +
                    " metrics.right:      " + this.metrics.right +
                    " metrics.top:        " + this.metrics.top +
                    " metrics.width:     " + this.metrics.width);

            // Progress is optional; no listener means no report.
            if (GameEngineController.currentLoadingListener != null)
                GameEngineController.currentLoadingListener.addProgress((int)(size * 75 / TOTAL_SIZE));

            // Counted last so the wait in rescaleImages cannot end before the bitmap is stored.
            incrementLoadedCounter();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            synchronized (DisplayMetricsHelper.class) {
                threadsRunning--;
            }
        }
    }

    /**
     * Passing upgradingFromVer as fromVersion makes the version check false, so only the file,
     * resize and error tests decide.
     */
    private void rescaleAsync(Context context, int resId, String resName, Metrics metrics,
                                  int reqWidth, int reqHeight, String dbName, float size) {
        rescaleAsync(context, -1, upgradingFromVer, resId, resName, metrics, reqWidth, reqHeight, dbName, size, false);
    }

    /**
     * Rescales when the stored version is below fromVersion, on the first loading only.
     */
    private void rescaleAsync(Context context, int fromVersion, int resId, String resName, Metrics metrics,
                              int reqWidth, int reqHeight, String dbName, float size) {
        rescaleAsync(context, -1, fromVersion, resId, resName, metrics, reqWidth, reqHeight, dbName, size, false);
    }

    private void rescaleAsync(Context context, int coutryId, int fromVersion, int resId, String resName, Metrics metrics, int reqWidth, int reqHeight, String dbName, float size, boolean inGlide) {
        Metrics dbMetrics = getMetrics(dbName);
        // Example: a stored -1 against fromVersion 1 rescales; a stored 1 does not.
        boolean versionRescale = upgradingFromVer < fromVersion;
        if (!isFirstLoading && versionRescale) //version upgrades are only rescaled on the first loading
            versionRescale = false;

        // Cached files are reused unless missing, a full resize is on, the version is older, the
        // saved metrics were broken or the image failed to decode earlier.
        if (!getOutputFile(context, resName).exists() || resizeScreen || versionRescale || errorMetrics.contains(dbName)
                || (unLoadedImages != null && unLoadedImages.contains(dbName))) {
            if (!isFirstLoading && unLoadedImages != null) //remove image for rescale
                unLoadedImages.remove(dbName);

            // Busy-waits in 100 ms steps until a slot frees, bounding the tasks in flight to
            // MAX_THREADS.
            while (threadsRunning >= MAX_THREADS) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //rescale image at background thread
            RescaleTask rescaleTask = new RescaleTask(dbMetrics, coutryId, resId, resName, metrics, reqWidth, reqHeight, dbName, size, inGlide);
            rescaleTask.executeOnExecutor(executor);
        } else if (isFirstLoading) {
            if (inGlide) {
                if (resId == -1 || resName.equals("emblem_unknown"))
                    EmblemFactory.ourInstance().addEmblem(coutryId, BitmapFactory.decodeFile(pathFiles + "/" + resName + ".png", options));
            } else
                loadBitmap(dbName, BitmapFactory.decodeFile(pathFiles + "/" + resName + ".png", options));
        }
    }

    /**
     * Resets both counters, queues every image, then blocks until all tasks have counted
     * themselves done.
     */
    private void rescaleImages(Context context) {
        imageStartedLoaded = 0;
        imageEndLoaded = 0;

        // Each call passes the drawable, the cache file name, the base metrics for margins, the
        // target size in pixels, the map key and a progress weight.
        rescaleAsync(context, R.drawable.tb_ic_menu, "tb_ic_menu", btMenu_base, (int) (btMenu_base.width * xRatio), (int) (btMenu_base.height * yRatio), "btMenu", 0.041f);
        rescaleAsync(context, R.drawable.tb_ic_menu_clicked, "tb_ic_menu_clicked", btMenu_base, (int) (btMenu_base.width * xRatio), (int) (btMenu_base.height * yRatio), "btMenu2", 0.030f);
        rescaleAsync(context, R.drawable.tb_ic_shop, "tb_ic_shop", btShop_base, (int) (btShop_base.width * xRatio), (int) (btShop_base.height * yRatio), "btShop", 0.040f);
        rescaleAsync(context, R.drawable.tb_ic_shop_clicked, "tb_ic_shop_clicked", btShop_base, (int) (btShop_base.width * xRatio), (int) (btShop_base.height * yRatio), "btShop2", 0.044f);
        rescaleAsync(context, R.drawable.tb_ic_research_background, "tb_ic_research_background", btResearch_base, (int) (btResearch_base.width * xRatio), (int) (btResearch_base.height * yRatio), "btResearch", 0.024f);
        rescaleAsync(context, R.drawable.tb_ic_research_progress, "tb_ic_research_progress", btResearch_base, (int) (btResearch_base.width * xRatio), (int) (btResearch_base.height * yRatio), "btResearch2", 0.016f);
        rescaleAsync(context, R.drawable.tb_ic_research_icon, "tb_ic_research_icon", btResearch_base, (int) (btResearch_base.width * xRatio), (int) (btResearch_base.height * yRatio), "btResearchIcon", 0.006f);
        rescaleAsync(context, R.drawable.tb_ic_research_parley, "tb_ic_research_parley", btResearch_base, (int) (btResearch_base.width * xRatio), (int) (btResearch_base.height * yRatio), "btResearchParley", 0.03f);
        rescaleAsync(context, R.drawable.tb_ic_research_button, "tb_ic_research_button", btResearch_base, (int) (btResearch_base.width * xRatio), (int) (btResearch_base.height * yRatio), "btResearchButton", 0.036f);
        rescaleAsync(context, R.drawable.tb_ic_pause, "tb_ic_pause", btPause_base, (int) (btPause_base.width * xRatio), (int) (btPause_base.height * yRatio), "btPause", 0.045f);
        rescaleAsync(context, R.drawable.tb_ic_pause_clicked, "tb_ic_pause_clicked", btPause_base, (int) (btPause_base.width * xRatio), (int) (btPause_base.height * yRatio), "btPause2", 0.032f);
        rescaleAsync(context, R.drawable.tb_ic_normal, "tb_ic_normal", btNormal_base, (int) (btNormal_base.width * xRatio), (int) (btNormal_base.height * yRatio), "btNormal", 0.045f);
        rescaleAsync(context, R.drawable.tb_ic_normal_clicked, "tb_ic_normal_clicked", btNormal_base, (int) (btNormal_base.width * xRatio), (int) (btNormal_base.height * yRatio), "btNormal2", 0.032f);
        rescaleAsync(context, R.drawable.tb_ic_accelerated, "tb_ic_accelerated", btAccelerated_base, (int) (btAccelerated_base.width * xRatio), (int) (btAccelerated_base.height * yRatio), "btAccelerated", 0.049f);
        rescaleAsync(context, R.drawable.tb_ic_accelerated_clicked, "tb_ic_accelerated_clicked", btAccelerated_base, (int) (btAccelerated_base.width * xRatio), (int) (btAccelerated_base.height * yRatio), "btAccelerated2", 0.034f);
        rescaleAsync(context, R.drawable.tb_ic_gems_gold, "tb_ic_gems_gold", phGemsGold_base, (int) (phGemsGold_base.width * xRatio), (int) (phGemsGold_base.height * yRatio), "btGemsGold", 0.022f);
        rescaleAsync(context, R.drawable.tb_ic_gems_gold_checked, "tb_ic_gems_gold_checked", phGemsGold_base, (int) (phGemsGold_base.width * xRatio), (int) (phGemsGold_base.height * yRatio), "btGemsGold2", 0.015f);
        rescaleAsync(context, R.drawable.tb_ic_resources, "tb_ic_resources", phResources_base, (int) (phResources_base.width * xRatio), (int) (phResources_base.height * yRatio), "btResources", 0.023f);
        rescaleAsync(context, R.drawable.tb_ic_resources_checked, "tb_ic_resources_checked", phResources_base, (int) (phResources_base.width * xRatio), (int) (phResources_base.height * yRatio), "btResources2", 0.018f);
        // Width uses yRatio too, keeping the flag's aspect ratio on any screen shape.
        rescaleAsync(context, R.drawable.tb_ph_flag, "tb_ph_flag", phFlag_base, (int) (phFlag_base.width * yRatio), (int) (phFlag_base.height * yRatio), "phFlag", 0.024f);
        rescaleAsync(context, R.drawable.tb_ph_date, "tb_ph_date", phDate_base, (int) (phDate_base.width * xRatio), (int) (phDate_base.height * yRatio), "phDate", 0.002f);
        rescaleAsync(context, R.drawable.ic_emblem_frame, "ic_emblem_frame", emblem_frame_base, (int) (emblem_frame_base.width * yRatio), (int) (emblem_frame_base.height * yRatio), "emblemFrame", 0.043f);
        rescaleAsync(context, R.drawable.bt_notification_active, "bt_button", button_base, (int) (button_base.width * yRatio), (int) (button_base.height * yRatio), "btButton", 0.032f);
        rescaleAsync(context, R.drawable.btn_info_menu, "btn_info_menu", infoButton_base, (int) (infoButton_base.width * yRatio), (int) (infoButton_base.height * yRatio), "btInfo", 0.003f);
        rescaleAsync(context, R.drawable.bt_item_amount_circle, "ic_item_amount_circle", circle_base, (int) (circle_base.width * yRatio), (int) (circle_base.height * yRatio), "icCircle", 0.001f);
        rescaleAsync(context, R.drawable.bt_item_amount_circle_green, "ic_item_amount_circle_green", circle_base, (int) (circle_base.width * yRatio), (int) (circle_base.height * yRatio), "icCircleGreen", 0.001f);
        // 20% larger than the plain scaled size.
        rescaleAsync(context, R.drawable.ic_map_emblem, "ic_map_emblem", icMapEmblem_base, (int) ((icMapEmblem_base.width * xRatio) * 1.2f), (int) ((icMapEmblem_base.height * yRatio) * 1.2f), "icMapEmblem", 0.006f);
        // The popup is 35% of screen width and 30% of height; a 1080 px wide screen gives
        // round(378.0) = 378.
        rescaleAsync(context, R.drawable.popup_window_background, "popup_window_background", popupBackground, Math.round((float) screenWidth * 0.35f), Math.round((float) screenHeight * 0.3f), "PopupWindowBackground", 0.056f);
        // Both sides use xRatio and are enlarged 1.6 times.
        rescaleAsync(context, R.drawable.bg_country_parameters, "bg_country_parameters", parameters_base, (int) ((parameters_base.width * xRatio) * 1.6), (int) ((parameters_base.height * xRatio) * 1.6), "countryParameters", 0.03f);
        Drawable drawableIc = context.getResources().getDrawable(R.drawable.ic_ministry_cryptography);
        Drawable drawableBgFull = context.getResources().getDrawable(R.drawable.bg_progress_bar_ministry_full);
        // Square ministry bars are 5.5% of the width left beside the icon, capped at the
        // drawable's own width; 1080 px with a 100 px icon gives (int)(980 * 0.055) = 53.
        int widthBgFull = ((int) ((screenWidth - drawableIc.getIntrinsicWidth()) * 0.055) >
                (drawableBgFull).getIntrinsicWidth()) ? (drawableBgFull).getIntrinsicWidth() : (int) ((screenWidth - drawableIc.getIntrinsicWidth()) * 0.055);
        int heightBgFull = widthBgFull;
        rescaleAsync(context, R.drawable.bg_progress_bar_ministry_full, "bg_progress_bar_ministry_full", bgMinistryFull_base, widthBgFull, heightBgFull, "bgMinistryFull", 0.001f);
        rescaleAsync(context, R.drawable.bg_progress_bar_ministry_empty, "bg_progress_bar_ministry_empty", bgMinistryFull_base, widthBgFull, heightBgFull, "bgMinistryEmpty", 0.001f);
        rescaleAsync(context, R.drawable.bg_progress_bar_ministry_blue, "bg_progress_bar_ministry_blue", bgMinistryFull_base, widthBgFull, heightBgFull, "bgMinistryBlue", 0.001f);
        rescaleAsync(context, R.drawable.bg_progress_bar_ministry_red, "bg_progress_bar_ministry_red", bgMinistryFull_base, widthBgFull, heightBgFull, "bgMinistryRed", 0.001f);
        // Order icons are square, 1.25 times the font_medium dimension in pixels.
        int width_icOrder = (int)(context.getResources().getDimensionPixelSize(R.dimen.font_medium) * 1.25d);
        int height_icOrder = width_icOrder;
        rescaleAsync(context, R.drawable.ic_order_attack, "ic_order_attacks", icOrderAttack, width_icOrder, height_icOrder, "icOrderAttack", 0.001f);
        rescaleAsync(context, R.drawable.ic_order_espionage, "ic_order_espionage", icOrderAttack, width_icOrder, height_icOrder, "icOrderEspionage", 0.001f);
        rescaleAsync(context, R.drawable.ic_order_sabotage, "ic_order_sabotage", icOrderAttack, width_icOrder, height_icOrder, "icOrderSabotage", 0.001f);
        rescaleAsync(context, R.drawable.ic_order_annexed_countries, "ic_order_annexed_countries", icOrderAttack, width_icOrder, height_icOrder, "icOrderAnnexed", 0.001f);
        rescaleAsync(context, R.drawable.ic_order_colonies, "ic_order_colonies", icOrderAttack, width_icOrder, height_icOrder, "icOrderColonies", 0.001f);

        // Emblems are sized from the flag: with yRatio 0.5, (int)(358.0 * 0.3889) = 139 wide and
        // (int)(357.5 * 0.51) = 182 high.
        rescaleAsync(context, R.drawable.emblem_large_pirates, "emblem_large_pirates", emblem_base, (int)((double)(phFlag_base.width * yRatio) * 0.3889), (int)((double)(phFlag_base.height * yRatio) * 0.51), "emblem_pirates", 0.036f);
        rescaleAsync(context, R.drawable.emblem_large_pirate_fraternity, "emblem_large_pirate_fraternity", emblem_base, (int)((double)(phFlag_base.width * yRatio) * 0.3889), (int)((double)(phFlag_base.height * yRatio) * 0.51), "emblem_pirate_fraternity", 0.036f);
        rescaleAsync(context, R.drawable.emblem_large_robbers, "emblem_large_robbers", emblem_base, (int)((double)(phFlag_base.width * yRatio) * 0.3889), (int)((double)(phFlag_base.height * yRatio) * 0.51), "emblem_robbers", 0.034f);
        // Emblems not named emblem_unknown get resId -1, so rescaleResourceDrawable reads them
        // from assets under sprites/; the loop index becomes the country id.
        for (int k = CountryConstants.emblems.length - 1; k >= 0; --k)
            rescaleAsync(context, k, upgradingFromVer, CountryConstants.emblems[k].contains("emblem_unknown") ? R.drawable.emblem_unknown : -1, CountryConstants.emblems[k], emblem_base,
                    (int)((double)(phFlag_base.width * yRatio) * 0.3889), (int)((double)(phFlag_base.height * yRatio) * 0.51), CountryConstants.emblems[k], 0.2f, true);

        rescaleAsync(context, R.drawable.emblem_background_toolbar, "emblem_background_toolbar", emblemBack_base, (int) (emblemBack_base.width * yRatio), (int) (emblemBack_base.height * yRatio), "emblemBack", 0.178f);

        // With timer shared across calls, 1000 waits of 100 ms (about 100 seconds in total per
        // instance) raise a RuntimeException.
        while (imageEndLoaded < imageStartedLoaded) {
            timer++;
            if (timer >= 1000) {
                throw new RuntimeException();
            }

            try {
                Thread.sleep(100);
                KievanLog.log("DisplayMetricsHelper - waiting for free thread to rescale. " +
                        "imageEndLoaded - " + imageEndLoaded + ", imageStartedLoaded - " + imageStartedLoaded);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the instance, so decoding and writing run one at a time even though the pool
     * has several threads. Decodes twice: first for bounds only, then with a sample size, then
     * scales to the exact request and writes the PNG.
     */
    public synchronized Metrics rescaleResourceDrawable(int resId, String resName, Metrics metricsBase, int reqWidth, int reqHeight) {
        Context context = GameEngineController.getContext();
        Resources resources = context.getResources();
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // resId -1 selects the asset sprites/<resName>.png instead of a drawable resource.
        if (resId == -1) {
            InputStream istr;
            try {
                istr = context.getAssets().open("sprites/" + resName + ".png");
                BitmapFactory.decodeStream(istr, null, options);
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            BitmapFactory.decodeResource(resources, resId, options);

        // Ratios use the full source size, not the sampled one, so margins scale against the
        // original art; a 702 px source requested at 351 gives 0.5.
        float ratioWidth = (float)reqWidth / options.outWidth;
        float ratioHeight = (float)reqHeight / options.outHeight;

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        InputStream istr;
        Bitmap bmp = null;
        if (resId == -1) {
            try {
                istr = context.getAssets().open("sprites/" + resName + ".png");
                bmp = BitmapFactory.decodeStream(istr, null, options);
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            bmp = BitmapFactory.decodeResource(resources, resId, options);
        // Scales to exactly reqWidth x reqHeight, so the aspect ratio is whatever the request
        // implies.
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, reqWidth, reqHeight, true);
        KievanLog.log(scaledBmp.toString());
        // A null file means no storage directory, and no metrics are returned.
        File file = getOutputFile(context, resName);
        if (file == null) {
            KievanLog.error("Error creating media file, check storage permissions");
            return null;
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            scaledBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            KievanLog.error("File not found: " + e.getMessage());
        } catch (IOException e) {
            KievanLog.error("Error accessing file: " + e.getMessage());
        }

        // Both bitmaps are released here; the task decodes the file again for memory use.
        scaledBmp.recycle();
        bmp.recycle();

        Metrics calcMetric = new Metrics();
        calcMetric.left = Math.round(metricsBase.left * ratioWidth);
        calcMetric.right = Math.round(metricsBase.right * ratioWidth);
        calcMetric.top = Math.round(metricsBase.top * ratioHeight);
        calcMetric.bottom = Math.round(metricsBase.bottom * ratioHeight);
        // The inner size is the request minus scaled margins; a 351 px request with left 75 and
        // right 0 at ratio 0.5 gives 351 - round(37.5) - 0 = 313.
        calcMetric.width = reqWidth - calcMetric.left - calcMetric.right;
        calcMetric.height = reqHeight - calcMetric.top - calcMetric.bottom;
        return calcMetric;
    }

    /**
     * shutdown lets queued tasks finish but accepts no new ones; a new DisplayMetricsHelper
     * replaces the static executor in its constructor.
     */
    public static void recycleExecutor() {
        executor.shutdown();
    }
}
