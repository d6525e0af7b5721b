package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MilitaryCampaignsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingStateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.QueueItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AchievementRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AlliedArmyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.AnnexationRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyUnitRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.BanditsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.BigResearchRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CaravanRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ColonizationRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ColonyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DiplomacyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DivisionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.EventRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilBuildingRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.GameTimeRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.IdeologyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InAppShopPurchasesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.LawsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MapBordersRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MapColoniesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MapCountriesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MeetingsHistoryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MeetingsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MercenariesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MilitaryResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistriesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MinistryStatisticRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MissionsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.NewsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.NewspaperRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.OfficersRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PartyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PopulationSegmentRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.QueueItemRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ReligionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ResearchRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.StoragesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.TradeDealsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.TradeRatesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarEndDialogRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.WarHistoryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DatabaseQueryHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameEngineController {

    private static boolean cloudRestartInProcess;
    private static DisplayMetricsHelper displayMetrics;
    public static boolean firstLaunch;
    private static boolean isRtl;
    private static Context mContext;
    public static int playerCountryId;
    private static String versionName;
    private static final GameEngineController ourInstance = new GameEngineController();
    private static final List<StackElement> backstack = new ArrayList<>();
    private static boolean controllersRestarted = false;
    public static boolean isGL30 = false;
    private final HashMap<String, Savable> updateDB = new HashMap<>();
    private final ArrayList<String> updateStringDB = new ArrayList<>();
    private final ArrayList<SQLiteStatement> saveDB = new ArrayList<>();
    private final ArrayList<SQLiteStatement> deleteDB = new ArrayList<>();
    private DatabaseQueryHelper databaseQueryHelper;

    public static GameEngineController getInstance() {
        return ourInstance;
    }

    /**
     * Stores the context and runs the first-launch setup at most once per process. Locale and GL
     * checks are refreshed on every call.
     */
    public static GameEngineController getInstance(Context context) {
        KievanLog.main("GameEngineController initializing");
        mContext = context;
        checkAppVersion();
        if (firstLaunch) {
            // Defaults to country id 13 when nothing has been stored yet.
            playerCountryId = getShared().getInt("LastPlayedCountryId", 13);

            PlayerCountry playerCountry = (PlayerCountry) new PlayerCountryRepository().findById(1);
            // The player country row with id 1 overrides the stored id when they differ, and the
            // stored value is rewritten to match.
            if (playerCountry != null && playerCountryId != playerCountry.getId()) {
                playerCountryId = playerCountry.getId();
                getShared().edit().putInt("LastPlayedCountryId", playerCountryId).apply();
            }

            KievanLog.main("GameEngineController backstack count: " + backstack.size());
            // A first launch landing on the campaigns screen is sent to MainActivity, and the
            // campaigns activity is finished.
            if (context instanceof MilitaryCampaignsActivity) {
                Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                context.startActivity(intent);

                ((BaseActivity) context).finish();
            }
            // Screen history from before the first launch is discarded.
            backstack.clear();
            TimerController.firstSynchronizedTime();
            // Cleared only after setup, so later calls skip the block above.
            firstLaunch = false;
        }
        isRtl = getString(R.string.curent_locale).equals("ar");
        // 0x30000 encodes OpenGL ES 3.0 in reqGlEsVersion, with the major version in the upper 16
        // bits.
        isGL30 = ((ActivityManager) getContext()
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;

        return ourInstance;
    }

    /**
     * Queues drop statements for every game table on the databaseQueryHelper. The statements run
     * later, when that helper executes its list.
     */
    private void addDropStatementsToTransaction() {
        // Flush pending changes first, so queued writes are not left to run against tables that
        // are about to be dropped.
        executeUpdateToDB();
        databaseQueryHelper.addToStatementList(new CountryRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MainResourcesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MilitaryResourcesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new FossilResourcesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new DomesticResourcesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ArmyBuildingRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new FossilBuildingRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new DomesticBuildingRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new PopulationSegmentRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ArmyUnitRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new TradeRatesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new PlayerCountryRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new CaravanRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new DivisionRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new GameTimeRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new InvasionRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new QueueItemRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new AnnexationRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new TradeDealsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ResearchRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new EventRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new LawsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ReligionRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new DiplomacyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new InAppShopPurchasesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MeetingsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MeetingsHistoryRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new NewspaperRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new NewsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new OfficersRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new WarEndDialogRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new PartyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new StoragesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MessagesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MessagesRepository().createDropStatementLosses());
        databaseQueryHelper.addToStatementList(new MessagesRepository().createDropStatementSuccesed());
        databaseQueryHelper.addToStatementList(new MapCountriesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MapBordersRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MapColoniesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ColonyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ColonizationRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new BanditsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MessagesRepository().createDropStatementReward());
        databaseQueryHelper.addToStatementList(new BigResearchRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MissionsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new AchievementRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MinistryStatisticRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new IdeologyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MinistriesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MercenariesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new AlliedArmyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new WarHistoryRepository().createDropStatement());
        // Resetting sqlite_sequence restarts AUTOINCREMENT ids, so rows created after the drop get
        // ids from the beginning again.
        databaseQueryHelper.addToStatementList(DatabaseHelper.getInstance().getWritableDatabase().compileStatement("DELETE FROM sqlite_sequence"));
    }

    public static void addSaveToDB(SQLiteStatement sqLiteStatement) {
        // A null statement is logged and ignored instead of being queued.
        if (sqLiteStatement == null) {
            KievanLog.error("SQL: GameEngineController -> addSaveToDB(SQLiteStatement): NULL savable");
            return;
        }
        // Every pending-change list shares the updateDB monitor. executeUpdateToDB takes the same
        // lock, so nothing can be added while a batch is being written and cleared.
        synchronized (getInstance().updateDB) {
            // While a cloud restart is in progress, new changes are silently dropped so they
            // cannot mix into the restored data.
            if (!cloudRestartInProcess) {
                getInstance().saveDB.add(sqLiteStatement);
            }
        }
    }

    public static void addUpdateToDB(Savable toUpdate) {
        if (toUpdate == null) {
            KievanLog.error("SQL: GameEngineController -> addUpdateToDB(Savable): NULL savable");
            return;
        }
        synchronized (getInstance().updateDB) {
            if (!cloudRestartInProcess) {
                // Keyed by toString(), so two Savables with the same string form overwrite each
                // other. Only the latest queued object for a key gets written.
                getInstance().updateDB.put(toUpdate.toString(), toUpdate);
            }
        }
    }

    public static void addUpdateToDB(String update) {
        if (update == null) {
            KievanLog.error("SQL: GameEngineController -> addUpdateToDB(String): NULL savable");
            return;
        }
        synchronized (getInstance().updateDB) {
            if (!cloudRestartInProcess) {
                getInstance().updateStringDB.add(update);
            }
        }
    }

    public static void addUpdateToDB(List<String> update) {
        if (update == null) {
            KievanLog.error("SQL: GameEngineController -> addUpdateToDB(List<String>): NULL savable");
            return;
        }
        synchronized (getInstance().updateDB) {
            if (!cloudRestartInProcess) {
                getInstance().updateStringDB.addAll(update);
            }
        }
    }

    public static void bindContext(Context context) {
        mContext = context;
    }

    private static void checkAppVersion() {
        // The version is read once. If the package lookup fails it stays an empty string, and the
        // lookup is not retried.
        if (versionName == null) {
            versionName = "";
            try {
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearBackStack() {
        backstack.clear();
    }

    /**
     * Drops all queued database work without writing it. It uses the same lock as the add methods.
     */
    public static void clearToDB() {
        synchronized (getInstance().updateDB) {
            getInstance().updateDB.clear();
            getInstance().updateStringDB.clear();
            getInstance().saveDB.clear();
            getInstance().deleteDB.clear();

        }
    }

    /**
     * Recomputes days left for an army unit queue item: units × build time per unit, minus the
     * drill speed bonus, doubled under an active embargo, then floored and rounded to whole days.
     */
    private void cloudUpdateArmyUnit(QueueItem queueItem, PlayerCountry playerCountry, List<Meeting> meetingRepositoryAll) {
        double costPerUnit = ArmyUnitFactory.costBuild((ArmyUnitType) queueItem.getType()).getTime();
        BigDecimal daysLeftAndEmbargo = new BigDecimal(queueItem.getAmount()).multiply(BigDecimal.valueOf(costPerUnit));
        // Copy the base time first, so the discount is always worked out from the undiscounted
        // amount.
        BigDecimal daysLeftTemp = new BigDecimal(String.valueOf(daysLeftAndEmbargo));
        // Apply the drill speed coefficient as a discount on the base time: base - base * (coeff -
        // 1). For example, 10 units at 1.5 days each with coeff 1.2 gives 15 - 15 * 0.2 = 12 days.
        // A coefficient above 2 drives this negative, and the floor below catches that.
        daysLeftAndEmbargo = daysLeftAndEmbargo.subtract(daysLeftTemp.multiply(playerCountry.getDrillUnitSpeedCoeff().subtract(BigDecimal.ONE)));


        // Any one active army-build embargo against the player doubles the time. The break means
        // several embargoes still double it only once, not once per embargo.
        for (int index = meetingRepositoryAll.size() - 1; index >= 0; index--) {
            Meeting meeting = meetingRepositoryAll.get(index);
            if (meeting.getState() == MeetingStateType.ACTIVE
                    && meeting.getType() == MeetingsType.EMBARGO_ARMY_BUILD
                    && meeting.getTargetCountryId() == playerCountry.getId()) {
                daysLeftAndEmbargo = daysLeftAndEmbargo.multiply(new BigDecimal("2"));
                break;
            }
        }

        // Round the day count up to two decimals before the floor check. A fraction such as 1.001
        // then becomes 1.01 and is never cut short.
        daysLeftAndEmbargo = daysLeftAndEmbargo.setScale(2, RoundingMode.UP);
        // Floor: build time never drops below 0.01 day per unit. With 300 units the floor is 3.00
        // days, however high the drill speed coefficient.
        if (daysLeftAndEmbargo.compareTo(new BigDecimal(queueItem.getAmount()).multiply(new BigDecimal(0.01))) <= 0) {
            daysLeftAndEmbargo = new BigDecimal(queueItem.getAmount()).multiply(new BigDecimal(0.01)).setScale(2, RoundingMode.UP);
        }
        // Round to whole days, half up, since days left is stored as an integer. For example, 2.50
        // becomes 3 and 2.49 becomes 2.
        daysLeftAndEmbargo = daysLeftAndEmbargo.setScale(0, BigDecimal.ROUND_HALF_UP);
        queueItem.setDaysLeft(daysLeftAndEmbargo.toBigInteger());
    }

    public static void disableClicks() {
        // Only a BaseActivity context has a window to block. For other contexts the call does
        // nothing, including leaving disabledClick unchanged.
        if (getContext() instanceof BaseActivity) {
            BaseActivity.disabledClick = true;
            runOnUiThread(() -> ((BaseActivity) getContext()).getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            ));
        }
    }

    /**
     * Unlike disableClicks, this touches the window directly with no UI-thread hop or type check,
     * so it must be called on the UI thread with a BaseActivity context. The flag is cleared after
     * timeout ms on TimerController.
     */
    public static void disableClicksTemporary(int timeout) {
        BaseActivity.disabledClick = true;

        ((BaseActivity) getContext()).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );

        TimerController.postDelayed(() -> {
            ((BaseActivity) getContext()).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
            BaseActivity.disabledClick = false;
        }, timeout);
    }

    public static void editTextViewForMultiLines(TextView textView) {
        // The 100 ms delay lets the TextView lay out first. Without a layout, getLayout() returns
        // null.
        TimerController.postDelayed(() -> {// put explicit line breaks where the layout wrapped the text

            final Layout layout = textView.getLayout();
            final String text = textView.getText().toString();
            if (textView.getLineCount() > 0) {
                int count = 0;
                String newString = "";
                for (int index = 0; index < textView.getLineCount(); index++) {
                    final int lineEnd = layout.getLineEnd(index);
                    // Each line is cut from the end of the previous line up to this line's end.
                    // The final line gets no trailing newline, so the text is unchanged except for
                    // the added breaks.
                    final String line = text.substring(count, lineEnd);
                    count = lineEnd;
                    newString += line + ((index != textView.getLineCount() - 1) ? "\n" : "");
                }
                textView.setText(newString);
            }
        }, 100L);
    }

    public static void enableClicks() {
        // Mirrors disableClicks: it does nothing unless the context is a BaseActivity.
        if (getContext() instanceof BaseActivity) {
            BaseActivity.disabledClick = false;
            runOnUiThread(() -> ((BaseActivity) getContext()).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            ));
        }
    }

    /**
     * Flushes every queued update, raw SQL string, insert and delete in one transaction, then
     * empties all four lists. The lists are cleared after the call returns whether or not the
     * write changed anything.
     */
    public static void executeUpdateToDB() {
        synchronized (getInstance().updateDB) {
            DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
            databaseRepository.startTransaction(getInstance().updateDB, getInstance().updateStringDB, getInstance().saveDB, getInstance().deleteDB);
            getInstance().updateDB.clear();
            getInstance().updateStringDB.clear();
            getInstance().saveDB.clear();
            getInstance().deleteDB.clear();
        }
    }

    /**
     * Throws ClassCastException if the bound context is not a BaseActivity.
     */
    public static BaseActivity getBase() {
        return (BaseActivity) getContext();
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(mContext, resId);
    }

    public static Context getContext() {
        return mContext;
    }

    public static DisplayMetricsHelper getDisplayMetrics() {
        // Created lazily. A null helper here marks that controllers were restarted, which is
        // recorded in controllersRestarted.
        if (displayMetrics == null) {
            controllersRestarted = true;
            displayMetrics = new DisplayMetricsHelper();
        }
        return displayMetrics;
    }

    public static Drawable getDrawable(int resId) {
        return ResourcesCompat.getDrawable(mContext.getResources(), resId, null);
    }
}
