/*
 * Owns the game's one SQLite database: it builds the full schema on first open, migrates older
 * save files column by column, and passes write requests on to GameEngineController. getInstance
 * lazily builds a single shared helper from the engine's Context and takes its file name and
 * schema version from the manifest meta-data, with literal fallbacks. It opens the writable
 * database on every call, and that open is when SQLiteOpenHelper runs onCreate or onUpgrade.
 * onCreate calls one private create method per table. onUpgrade clamps the stored version and
 * falls through a chain of upgradeFromN steps, built mostly from alterTable calls that log and
 * swallow their own SQL errors. The static update, save and delete methods never touch the
 * database; they only hand queries, statements or Savable objects to the engine controller.
 */
package com.garvavo.alternativehistory20tgcentury.premium.repository;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

import java.util.List;

@SuppressWarnings("ALL")
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set lazily by getInstance and then shared by every caller. It stays null while
     * GameEngineController has no Context, and it is only read or written under the class lock
     * that getInstance holds.
     */
    private static DatabaseHelper instance;

    /**
     * Private, so getInstance is the only way to build the helper; a null factory gives the
     * platform's default cursors.
     */
    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Reads the database file name from the application's manifest meta-data under the key
     * DATABASE. A failed package lookup, or a null metaData bundle (the NullPointerException
     * path), falls back to kievan.db. A bundle that exists but lacks the key makes getString
     * return null, and that null is passed on as the name, which SQLiteOpenHelper treats as an
     * in-memory database.
     */
    private static String getDataBaseName(Context context) {
        try {
            // GET_META_DATA is required here; without it the returned ApplicationInfo has a null
            // metaData field, and the code would always take the fallback.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("DATABASE");
        } catch (PackageManager.NameNotFoundException e) {
            KievanLog.error("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            KievanLog.error("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        // Reached only after one of the two catches above has logged its error.
        return "kievan.db";
    }

    /**
     * Reads the schema version from the manifest meta-data key VERSION. SQLiteOpenHelper compares
     * this number with the version stored in the file to choose between onCreate and onUpgrade. If
     * the bundle exists but lacks the key, Bundle.getInt returns its default 0, not the fallback;
     * only a failed lookup or a null bundle reaches the 5 below.
     */
    public static int getDataBaseVersion(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Example: with VERSION set to 21 in the manifest and a file stored at version 18,
            // opening the database makes SQLiteOpenHelper call onUpgrade(db, 18, 21).
            return appInfo.metaData.getInt("VERSION");
        } catch (PackageManager.NameNotFoundException e) {
            KievanLog.error("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            KievanLog.error("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return 5;
    }

    /**
     * Returns the shared helper, building it on first use, or null while GameEngineController has
     * no Context. Because the method is synchronized, two threads cannot both see instance as null
     * and build two helpers. Every call, not just the first, calls getWritableDatabase, so the
     * first call opens the file and runs onCreate or onUpgrade on the calling thread.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            Context context = GameEngineController.getContext();
            if (context != null) {
                // Name and version are read only once, when the helper is built. The static
                // instance then keeps them for the life of the process.
                instance = new DatabaseHelper(context, getDataBaseName(context), null, getDataBaseVersion(context));
            }
        }
        if (instance != null) {
            // After the first open, getWritableDatabase returns the connection that is already
            // open; here its result is used only for the lock check below.
            SQLiteDatabase db = instance.getWritableDatabase();
            // Log when this thread already holds the database lock
            if (db.isDbLockedByCurrentThread()) {
                // Only a log line; the same helper is returned either way.
                KievanLog.log("Database locked... " + KievanLog.getJumpMethod());
            }
        }
        // Can be null, so callers must check before they use it.
        return instance;
    }

    /**
     * Passes a raw SQL string to GameEngineController.addUpdateToDB. No SQL runs in this class, so
     * the controller decides when and how the query executes.
     */
    public static void update(String query) {
        GameEngineController.addUpdateToDB(query);
    }

    /**
     * List form of the same hand-off; the whole list goes to the controller in one call, not one
     * call per query.
     */
    public static void update(List<String> queries) {
        GameEngineController.addUpdateToDB(queries);
    }

    /**
     * Passes a Savable object instead of SQL text; turning it into a database write is left to the
     * controller.
     */
    public static void update(Savable object) {
        GameEngineController.addUpdateToDB(object);
    }

    /**
     * Passes a prepared SQLiteStatement to the controller's save path; the statement is neither
     * executed nor closed here.
     */
    public static void save(SQLiteStatement statement) {
        GameEngineController.addSaveToDB(statement);
    }

    /**
     * Same as save, but routed to the controller's delete path.
     */
    public static void delete(SQLiteStatement statement) {
        GameEngineController.addDeleteToDB(statement);
    }

    /**
     * Runs only when the open finds no database, and builds every table at the latest schema, so a
     * new install never goes through onUpgrade. SQLiteOpenHelper runs this inside a transaction,
     * and no create call here catches errors. A failing CREATE therefore leaves the method with an
     * exception, and no version is recorded. A table added here also needs a create call in a new
     * upgrade step, as upgradeFrom19 does for DATA and INSTANCED_INFO.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        KievanLog.main("DatabaseHelper -> onCreate()");
        createGameTimeTable(db);
        createPlayerCountryTable(db);
        createMainResourcesTable(db);
        createMilitaryResourcesTable(db);
        createFossilResourcesTable(db);
        createDomesticResourcesTable(db);
        createCountryBuildingTable(db);
        createPopulationSegmentTable(db);
        createArmyUnitCountryTable(db);
        createCountryTable(db);
        createQueueItemTable(db);
        createDivisionTable(db);
        createInvasionTable(db);
        createCaravanTable(db);
        createTradeRatesTable(db);
        createTradeDealsTable(db);
        createAnnexedCountriesTable(db);
        createResearchTable(db);
        createEventTable(db);
        createLawsTable(db);
        createReligionTable(db);
        createDiplomacyTable(db);
        createPurchasesTable(db);
        createMeetingsTable(db);
        createMeetingHistoryTable(db);
        createNewsTable(db);
        createOfficersTable(db);
        createWarEndDialogTable(db);
        createDisplayMetricsTable(db);
        createSettingsTable(db);
        createPartyTable(db);
        createStoragesTable(db);
        createNewspaperTable(db);
        createAchievementsTable(db);
        createMessagesTable(db);
        createMessagesWithLossesTable(db);
        createSpiesSucceedMessagesTable(db);
        createMapCountryTable(db);
        createMapBorderTable(db);
        createMapColonyTable(db);
        createSocialVisited(db);
        createColonyTable(db);
        createColonizationTable(db);
        createMapNameGroups(db);
        createMinistries(db);
        createStatisticsTable(db);
        createIdeologyTable(db);
        createBanditsTable(db);
        createMessageWarRewardTable(db);
        createBigResearchTable(db);
        createMissionsTable(db);
        createMercenariesTable(db);
        createAlliedArmyTable(db);
        createWarsHistoryTable(db);
        createHighscoreTable(db);
        // DATA is created before INSTANCED_INFO because INSTANCED_INFO's DATA_ID column references
        // DATA(ID).
        createDataTable(db);
        createInstancedInfoTable(db);
    }

    /**
     * Runs when the stored version is lower than the one from getDataBaseVersion. newVersion only
     * reaches the log line; which steps run depends on oldVersion alone.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        KievanLog.main("DatabaseHelper -> onUpgrade() from " + oldVersion + " to " + newVersion);
        // Versions below 14 count as 14, so every step from upgradeFrom14 on runs. For example, a
        // stored version of 9 becomes 14 and goes through all seven steps.
        if (oldVersion < 14) {
            oldVersion = 14;
        }
        // Stores the clamped starting version in the engine's shared preferences before any step
        // runs, so it is written even if a later step throws; apply saves it asynchronously.
        GameEngineController.getShared().edit().putInt("LastUpdateDBVersion", oldVersion).apply();
        // Cases fall through so that every later upgrade step runs as well
        switch (oldVersion) {
            // Example: a database at version 18 enters at case 18 and runs upgradeFrom18,
            // upgradeFrom19 and upgradeFrom20 in that order. A version above 20 matches no case,
            // so nothing changes.
            case 14:
                upgradeFrom14(db);
            case 15:
                upgradeFrom15(db);
            case 16:
                upgradeFrom16(db);
            case 17:
                upgradeFrom17(db);
            case 18:
                upgradeFrom18(db);
            case 19:
                upgradeFrom19(db);
            case 20:
                // Last step. A new schema version needs a new case after this one, placed last so
                // that every earlier version falls through into it.
                upgradeFrom20(db);
        }
    }

    /**
     * Adds the columns introduced at version 20. Some of them already exist when an earlier step
     * in the same run just created the table: IDEOLOGY.COUNTRY_ID comes from upgradeFrom15 and
     * INSTANCED_INFO.EFFECT from upgradeFrom19. In that case the ALTER fails as a duplicate
     * column, alterTable only logs it, and the chain goes on.
     */
    private void upgradeFrom20(SQLiteDatabase db) {
        alterTable("EVENT", "RELATION_MESSAGE_COOLDOWN", "INTEGER", "0", db, 20);
        alterTable("MESSAGE_WAR_REWARD", "POPULATION_AMOUNT_TEXT", "TEXT", "0", db, 20);
        alterTable("COUNTRY", "IDEOLOGY", "TEXT", "''", db, 20);
        alterTable("ANNEXED_COUNTRIES", "IDEOLOGY", "TEXT", "''", db, 20);
        alterTable("IDEOLOGY", "COUNTRY_ID", "INTEGER", "0", db, 20);
        alterTable("EVENT", "FINANCIAL_REQUESTS", "INTEGER", "0", db, 20);
        alterTable("EVENT", "RESOURCES_REQUESTS", "INTEGER", "0", db, 20);
        alterTable("EVENT", "HELP_FROM_BOT", "INTEGER", "0", db, 20);
        alterTable("PURCHASES", "GOLD_GEMS_SUB", "INTEGER", "0", db, 20);
        alterTable("PURCHASES", "GOLD_GEMS_START_TIME", "INTEGER", "0", db, 20);
        alterTable("PURCHASES", "GOLD_GEMS_FINISH_TIME", "INTEGER", "0", db, 20);
        alterTable("DIVISION", "DIVISION_ID", "INTEGER", "0", db, 20);
        alterTable("DIPLOMACY", "DATE_ASK_HELP_FROM_BOT", "TEXT", "''", db, 20);
        alterTable("SOCIAL_VISITED", "FACEBOOK_INVITED", "INTEGER", "0", db, 20);
        alterTable("SOCIAL_VISITED", "VKONTAKTE_INVITED", "INTEGER", "0", db, 20);
        alterTable("SOCIAL_VISITED", "TWITTER_INVITED", "INTEGER", "0", db, 20);
        alterTable("INSTANCED_INFO", "EFFECT", "TEXT", "NONE", db, 20);
    }

    /**
     * Adds the tutorial flag to MISSIONS and then creates DATA and INSTANCED_INFO, DATA first
     * because of the foreign key. The two creates are not in a try, so if either table already
     * exists the exception leaves onUpgrade and upgradeFrom20 does not run.
     */
    private void upgradeFrom19(SQLiteDatabase db) {
        // If upgradeFrom14 created MISSIONS in this same run, the table already has IS_TUTORIAL,
        // and this ALTER is only logged as a failure.
        alterTable("MISSIONS", "IS_TUTORIAL", "INTEGER", "0", db, 19);
        createDataTable(db);
        createInstancedInfoTable(db);
    }

    /**
     * Adds a single column. The 55 passed to alterTable only shapes the text of a failure log and
     * has no effect on the SQL.
     */
    private void upgradeFrom18(SQLiteDatabase db) {
        alterTable("ANNEXED_COUNTRIES", "DAYS_TO_HELP", "INTEGER", "0", db, 55);
    }

    /**
     * Adds the version-17 columns to eight tables, then creates four new tables and drops
     * TRADE_COEFFICIENTS. The numbers passed to alterTable here (17, 53 and 26) only appear in
     * failure logs.
     */
    private void upgradeFrom17(SQLiteDatabase db) {
        alterTable("RELIGION", "COUNTRY_ID", "INTEGER", "-1", db, 17);
        alterTable("RELIGION", "IS_COLONY", "INTEGER", "0", db, 17);
        alterTable("ANNEXED_COUNTRIES", "TENSITY", "FLOAT", "0", db, 17);
        alterTable("ANNEXED_COUNTRIES", "RIOTS_PER_YEAR", "INTEGER", "0", db, 17);
        alterTable("ANNEXED_COUNTRIES", "RIOTS_TOTAL", "INTEGER", "0", db, 17);
        alterTable("ANNEXED_COUNTRIES", "PROMISES", "INTEGER", "0", db, 17);
        alterTable("ANNEXED_COUNTRIES", "ROBBERIES_PER_YEAR", "INTEGER", "0", db, 17);
        // IS_TRIBUTE defaults to 1, so rows already in ANNEXED_COUNTRIES read 1 after this step.
        // The other new columns here start at 0, -1 or an empty string.
        alterTable("ANNEXED_COUNTRIES", "IS_TRIBUTE", "INTEGER", "1", db, 17);
        alterTable("ANNEXED_COUNTRIES", "RELIGION", "TEXT", "''", db, 17);
        alterTable("ANNEXED_COUNTRIES", "CUSTOM_NAME", "TEXT", "''", db, 17);
        alterTable("ANNEXED_COUNTRIES", "INTIMIDATE_PER_YEAR", "INTEGER", "0", db, 53);
        alterTable("COLONY", "RELIGION_TYPE", "TEXT", "''", db, 17);
        alterTable("COLONY", "NAME", "TEXT", "''", db, 17);
        alterTable("COLONY", "COLONIZATION_DATE", "TEXT", "''", db, 17);
        alterTable("COUNTRY", "RELATIONSHIP_COOLDOWN", "INTEGER", "0", db, 17);
        alterTable("COUNTRY", "SURRENDER_DEMANDS", "INTEGER", "0", db, 17);
        alterTable("COUNTRY", "ROBBERIES", "INTEGER", "0", db, 17);
        alterTable("COUNTRY", "UPHOLD_AMOUNT", "INTEGER", "0", db, 17);
        alterTable("COUNTRY", "SEND_ATTACK", "INTEGER", "0", db, 53);
        alterTable("DIPLOMACY", "HAS_DEFENSIVE_ALLIANCE", "INTEGER", "0", db, 17);
        alterTable("DIPLOMACY", "DEFENSIVE_ALLIANCE_REQUEST_DAYS", "INTEGER", "0", db, 17);
        alterTable("DIPLOMACY", "DEFENSIVE_ALLIANCE_TOTAL_DAYS", "INTEGER", "0", db, 17);
        alterTable("DIPLOMACY", "HAS_RESEARCH_CONTRACT", "INTEGER", "0", db, 17);
        alterTable("MESSAGES", "ALLY_COUNTRY_ID", "INTEGER", "-1", db, 17);
        alterTable("EVENT", "SEPARATISM_COOLDOWN", "INTEGER", "0", db, 17);
        alterTable("PURCHASES", "IS_LIBERALISM_BUY", "INTEGER", "0", db, 26);
        // The four creates and the drop share one try, so the first failure, such as a table that
        // already exists, skips every statement after it. The catch logs it and the upgrade chain
        // continues. DROP TABLE IF EXISTS does not fail when the table is absent.
        try {
            createMercenariesTable(db);
            createAlliedArmyTable(db);
            createWarsHistoryTable(db);
            createHighscoreTable(db);
            db.execSQL("DROP TABLE IF EXISTS TRADE_COEFFICIENTS");
        } catch (Exception e) {
            KievanLog.main("SQL: DatabaseHelper -> upgradeFrom17(): " + e.getMessage());
        }
    }

    /**
     * Adds flags and counters to six tables. Each alterTable call stands alone: a failed ALTER is
     * logged and the next line still runs.
     */
    private void upgradeFrom16(SQLiteDatabase db) {
        alterTable("INVASION", "IS_QUERIED", "INTEGER", "0", db, 16);
        alterTable("EVENT", "RELATION_ATTACKS", "INTEGER", "0", db, 16);
        alterTable("EVENT", "RELATION_ATTACKS_COOLDOWN", "INTEGER", "0", db, 16);
        alterTable("EVENT", "NO_ANNEXED_ATTACKS", "INTEGER", "0", db, 16);
        alterTable("EVENT", "NO_ANNEXED_ATTACKS_COOLDOWN", "INTEGER", "0", db, 16);
        alterTable("CARAVAN", "BIND_TO_MESSAGE", "INTEGER", "0", db, 16);
        alterTable("MESSAGE_WAR_REWARD", "IS_ANNEXATION", "INTEGER", "0", db, 16);
        alterTable("MESSAGE_WAR_REWARD", "POPULATION_AMOUNT", "INTEGER", "0", db, 16);
        alterTable("SELL_OUT", "ACCELERATION_COUNT", "INTEGER", "0", db, 16);
        alterTable("WAR_END_DIALOG", "MESSAGE_ID", "INTEGER", "0", db, 16);
    }

    /**
     * Creates three tables, adds the disaster event columns, then deletes rows whose type is
     * WORSHIP from PARTY and MISSIONS.
     */
    private void upgradeFrom15(SQLiteDatabase db) {
        // These three creates sit outside any try, so if one of the tables already exists the
        // exception leaves onUpgrade and none of the later steps run.
        createMinistries(db);
        createStatisticsTable(db);
        createIdeologyTable(db);
        // Each disaster kind gets a pair of columns, a value and its _COOLDOWN, both defaulting to
        // 0 for existing rows.
        alterTable("EVENT", "DISASTER", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_COOLDOWN", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_FLOODS", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_FLOODS_COOLDOWN", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_DROUGHT", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_DROUGHT_COOLDOWN", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_TSUNAMI", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_TSUNAMI_COOLDOWN", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_VOLCANIC_ERUPTION", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_VOLCANIC_ERUPTION_COOLDOWN", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_FOREST_FIRES", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_FOREST_FIRES_COOLDOWN", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_EARTHQUAKE", "INTEGER", "0", db, 15);
        alterTable("EVENT", "DISASTER_EARTHQUAKE_COOLDOWN", "INTEGER", "0", db, 15);
        // Both DELETEs share one try, so a failure in the first, for example a missing PARTY
        // table, skips the second.
        try {
            db.execSQL("DELETE FROM PARTY WHERE TYPE = 'WORSHIP'");
            db.execSQL("DELETE FROM MISSIONS WHERE OBJECT_TYPE = 'WORSHIP'");
        } catch (Exception e) {
            KievanLog.main("SQL: DatabaseHelper -> upgradeFrom15(): ".concat(e.getMessage()));
        }
    }

    /**
     * First step of the chain; every database that reaches onUpgrade at version 14 or below starts
     * here.
     */
    private void upgradeFrom14(SQLiteDatabase db) {
        // The 50 passed here and in the next two calls only affects the text of the failure log.
        alterTable("PLAYER_COUNTRY", "CURRENT_BIG_RESEARCH", "TEXT", "RESEARCH_NOTHING", db, 50);
        alterTable("ARMY_UNIT_COUNTRY", "RESEARCH_LEVEL", "INTEGER", "0", db, 50);
        alterTable("PLAYER_COUNTRY", "EXPERIENCE", "INTEGER", "0", db, 50);
        // BIG_RESEARCH and MISSIONS share one try, so if BIG_RESEARCH cannot be created, MISSIONS
        // is skipped too.
        try {
            createBigResearchTable(db);
            createMissionsTable(db);
        } catch (Exception e) {
            KievanLog.main("SQL: DatabaseHelper -> upgradeFrom14(): " + e.getMessage());
        }
    }

    /**
     * Adds one column with ALTER TABLE ... ADD COLUMN, and SQLite gives every existing row the
     * default value. All four strings go into the SQL exactly as they are, so a text default must
     * carry its own quotes, as "''" does for an empty string. Any exception, including a duplicate
     * column or a missing table, is caught and logged. This is why upgrade steps can target
     * columns that may already exist.
     */
    public void alterTable(String tableName, String columnName, String queryPattern, String defaultValue, SQLiteDatabase db, int oldVersion) {
        try {
            // Example: alterTable("EVENT", "DISASTER", "INTEGER", "0", db, 15) runs ALTER TABLE
            // EVENT ADD COLUMN DISASTER INTEGER DEFAULT 0 and logs any failure under
            // upgradeFrom15().
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName +
                    " " + queryPattern + " DEFAULT " + defaultValue);
        } catch (Exception e) {
            // The log names the step only from oldVersion, so a call that passes 50 or 55 logs as
            // upgradeFrom50 or upgradeFrom55.
            KievanLog.main("SQL: DatabaseHelper -> upgradeFrom".concat(String.valueOf(oldVersion)).concat("(): ")
                    .concat(e.getMessage()));
        }
    }

    /**
     * The garbage collector calls this when it reclaims a helper object, but the method acts on
     * the static shared instance, not on this object alone.
     */
    @Override
    public void finalize() throws Throwable {
        if (instance != null) {
            instance.close();
        }
        if (instance != null && instance.getWritableDatabase() != null) {
            instance.getWritableDatabase().close();
        }
        super.finalize();
    }

    /**
     * These create methods issue plain CREATE TABLE without IF NOT EXISTS, so each one throws if
     * its table is already in the file. Callers must only use them for tables the file does not
     * have yet.
     */
    private void createMinistries(SQLiteDatabase db) {
        // No unique constraint is declared, so SQL accepts duplicate MINISTRY and DEPARTMENT rows.
        String query = "CREATE TABLE MINISTRIES (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "MINISTRY TEXT, " +
                "DEPARTMENT TEXT, " +
                "VALUE INTEGER);";
        db.execSQL(query);
    }

    /**
     * The table is named MINISTRIES_STATISTIC, and upgradeFrom15 creates it together with
     * MINISTRIES and IDEOLOGY.
     */
    private void createStatisticsTable(SQLiteDatabase db) {
        String query = "CREATE TABLE MINISTRIES_STATISTIC(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "MINISTRY TEXT," +
                "STATISTIC TEXT," +
                "MONTH_UPDATE INTEGER," +
                "YEAR_UPDATE INTEGER," +
                "VALUE INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createIdeologyTable(SQLiteDatabase db) {
        // COUNTRY_ID is already part of this table, so the upgradeFrom20 ALTER for it fails and is
        // only logged whenever upgradeFrom15 created the table.
        String query = "CREATE TABLE IDEOLOGY ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COUNTRY_ID INTEGER, " +
                "CURRENT_IDEOLOGY TEXT, " +
                "PREV_IDEOLOGY TEXT," +
                "CHANGE_DAYS_LEFT INTEGER" + ");";
        db.execSQL(query);
    }

    private void createBanditsTable(SQLiteDatabase db) {
        String query = "CREATE TABLE BANDITS (ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "BANDITS_ID INTEGER, " +
                "TYPE TEXT, " +
                "ACTIVE INTEGER, " +
                "DAYS_LEFT INTEGER, " +
                "TRAVELLING_DAYS INTEGER, " +
                "TOTAL_COSTS FLOAT, " +
                "POINT_X INTEGER, " +
                "POINT_Y INTEGER, " +
                "POINT_ID TEXT, " +
                "SWORDSMAN_LOST INTEGER, " +
                "SPEARMAN_LOST INTEGER, " +
                "ARCHER_LOST INTEGER, " +
                "HORSEMAN_LOST INTEGER, " +
                "WARSHIP_LOST INTEGER, " +
                "SIEGE_WEAPON_LOST INTEGER" +
                ");";
        db.execSQL(query);
    }

    /**
     * AUTOINCREMENT, used by almost every table here, makes SQLite keep a sqlite_sequence entry so
     * that row ids are never reused, even after deletes.
     */
    private void createGameTimeTable(SQLiteDatabase db) {
        String query = "CREATE TABLE GAME_TIME ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "CHECKED_BUTTON INTEGER, " +
                "DAY INTEGER, " +
                "MONTH INTEGER, " +
                "YEAR INTEGER, " +
                "IS_DEFEATED INTEGER " +
                ");";
        db.execSQL(query);
    }

    private void createPlayerCountryTable(SQLiteDatabase db) {
        // ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid: a caller may
        // insert its own ID, and a deleted highest ID can be handed out again.
        // CURRENT_BIG_RESEARCH and EXPERIENCE are also added by upgradeFrom14.
        String query = "CREATE TABLE PLAYER_COUNTRY ( ID INTEGER PRIMARY KEY, " +
                "COUNTRY_ID INTEGER, " +
                "DOMESTIC_RESOURCES_ID INTEGER, " +
                "FOSSIL_RESOURCES_ID INTEGER, " +
                "MAIN_RESOURCES_ID INTEGER, " +
                "MILITARY_RESOURCES_ID INTEGER, " +
                "COUNTRY_NAME TEXT, " +
                "CAPITAL_NAME TEXT, " +
                "POPULATION_GROWTH FLOAT, " +
                "VOTES INTEGER, " +
                "SEA INTEGER, " +
                "AREA TEXT, " +
                "WARNED_FOOD INTEGER, " +
                "WARNED_TAXES INTEGER, " +
                "WARNED_RATING INTEGER, " +
                "MEETINGS_COOLDOWN INTEGER, " +
                "MAINTENANCE_DAYS_LEFT_ARMY INTEGER, " +
                "MAINTENANCE_GOLD_COST TEXT," +
                "LAST_RESTART_TYPE TEXT," +
                "GEMS INTEGER," +
                "CURRENT_BIG_RESEARCH TEXT," +
                "EXPERIENCE INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createMainResourcesTable(SQLiteDatabase db) {
        // POPULATION is declared TEXT, so SQLite gives it text affinity, and SQL comparisons or
        // sorting on it work on strings, not numbers; the budget fields are FLOAT.
        String query = "CREATE TABLE MAIN_RESOURCES ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COUNTRY_ID INTEGER, " +
                "BUDGET FLOAT, " +
                "BUDGET_GROWTH FLOAT, " +
                "BUDGET_GOLD_MINE FLOAT, " +
                "POPULATION TEXT, " +
                "BUDGET_MINUS INTEGER, " +
                "BUDGET_BONUS INTEGER, " +
                "RATING FLOAT " +
                ");";
        db.execSQL(query);
    }

    private void createMilitaryResourcesTable(SQLiteDatabase db) {
        // Each military good has a TEXT amount, an INTEGER _GROWTH and an IS_PRODUCE_ flag; SQLite
        // has no boolean type, so the flags are integers.
        String query = "CREATE TABLE MILITARY_RESOURCES ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COUNTRY_ID INTEGER, " +
                "BOWS TEXT, " +
                "BOWS_GROWTH INTEGER, " +
                "HELMETS TEXT, " +
                "HELMETS_GROWTH INTEGER, " +
                "IS_PRODUCE_BOWS INTEGER, " +
                "IS_PRODUCE_HELMETS INTEGER, " +
                "IS_PRODUCE_SHIELDS INTEGER, " +
                "IS_PRODUCE_SHIPS INTEGER, " +
                "IS_PRODUCE_SPEARS INTEGER, " +
                "IS_PRODUCE_SWORDS INTEGER, " +
                "SHIELDS TEXT, " +
                "SHIELDS_GROWTH INTEGER, " +
                "SHIPS TEXT, " +
                "SHIPS_GROWTH INTEGER, " +
                "SPEARS TEXT, " +
                "SPEARS_GROWTH INTEGER, " +
                "SWORDS TEXT, " +
                "SWORDS_GROWTH INTEGER " +
                ");";
        db.execSQL(query);
    }

    private void createFossilResourcesTable(SQLiteDatabase db) {
        // All quantities are TEXT, so SQL does not add or compare them numerically.
        String query = "CREATE TABLE FOSSIL_RESOURCES ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COUNTRY_ID INTEGER, " +
                "COPPER TEXT, " +
                "IRON TEXT, " +
                "PLUMBUM TEXT, " +
                "STONE TEXT, " +
                "WOOD TEXT, " +
                "OIL TEXT, " +
                "ALUMINUM TEXT, " +
                "RUBBER TEXT " +
                ");";
        db.execSQL(query);
    }

    private void createDomesticResourcesTable(SQLiteDatabase db) {
        // Same layout as FOSSIL_RESOURCES: a COUNTRY_ID plus one TEXT amount per good.
        String query = "CREATE TABLE DOMESTIC_RESOURCES ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COUNTRY_ID INTEGER, " +
                "BREAD TEXT, " +
                "CLOTHES TEXT, " +
                "COWS TEXT, " +
                "FLOUR TEXT, " +
                "FUR TEXT, " +
                "HATS TEXT, " +
                "HORSES TEXT, " +
                "INCENSE TEXT, " +
                "MEAT TEXT, " +
                "SALT TEXT, " +
                "SHEEPS TEXT, " +
                "WHEAT TEXT " +
                ");";
        db.execSQL(query);
    }

    private void createCountryBuildingTable(SQLiteDatabase db) {
        String query = "CREATE TABLE COUNTRY_BUILDING ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "AMOUNT INTEGER, " +
                "COUNTRY_ID INTEGER, " +
                "TYPE TEXT, " +
                "INDUSTRY_TYPE TEXT " +
                ")";
        db.execSQL(query);
    }

    private void createPopulationSegmentTable(SQLiteDatabase db) {
        // COUNT is TEXT, while GROWTH, GOLD_COST and MAX_TRIBUTE_AMOUNT are FLOAT.
        String query ="CREATE TABLE POPULATION_SEGMENT ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COUNT TEXT, " +
                "COUNTRY_ID INTEGER, " +
                "CURRENT_TRIBUTE_AMOUNT INTEGER, " +
                "GOLD_COST FLOAT, " +
                "GROWTH FLOAT, " +
                "MAX_TRIBUTE_AMOUNT FLOAT, " +
                "TYPE TEXT" +
                ")";
        db.execSQL(query);
    }

    private void createArmyUnitCountryTable(SQLiteDatabase db) {
        // RESEARCH_LEVEL is also added by upgradeFrom14, so new and upgraded databases both have
        // it.
        String query = "CREATE TABLE ARMY_UNIT_COUNTRY ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "AMOUNT TEXT, " +
                "COUNTRY_ID INTEGER, " +
                "LEVEL INTEGER, " +
                "RESEARCH_LEVEL INTEGER, " +
                "TYPE TEXT " +
                ")";
        db.execSQL(query);
    }

    private void createCountryTable(SQLiteDatabase db) {
        // The *_ID columns are plain integers with no declared foreign keys, so nothing in SQL
        // keeps them in step with the rows they name. The dates in the LAST_ columns are stored as
        // TEXT.
        String query = "CREATE TABLE COUNTRY ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "DOMESTIC_RESOURCES_ID INTEGER, " +
                "FOSSIL_RESOURCES_ID INTEGER, " +
                "MAIN_RESOURCES_ID INTEGER, " +
                "MILITARY_RESOURCES_ID INTEGER, " +
                "NAME TEXT, " +
                "RELIGION TEXT, " +
                "CAPITAL TEXT, " +
                "AREA INTEGER, " +
                "POPULATION_GROWTH INTEGER, " +
                "RELATIONSHIP FLOAT, " +
                "SEA_ACCESS INTEGER, " +
                "TRAVELLING_DAYS INTEGER, " +
                "VOTES INTEGER," +
                "IS_BARBARIAN INTEGER, " +
                "TRADE_RATES_ID INTEGER, " +
                "LAST_UPDATE_DATE_RESOURCES TEXT, " +
                "LAST_UPDATE_DATE_ARMY TEXT, " +
                "LAST_REWARD_GEMS_DATE TEXT, " +
                "RELATIONSHIP_COOLDOWN INTEGER, " +
                "SURRENDER_DEMANDS INTEGER, " +
                "ROBBERIES INTEGER, " +
                "UPHOLD_AMOUNT INTEGER, " +
                "SEND_ATTACK INTEGER, " +
                "IDEOLOGY INTEGER)";
        db.execSQL(query);
    }

    private void createQueueItemTable(SQLiteDatabase db) {
        String query = "CREATE TABLE QUEUE_ITEM ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "AMOUNT TEXT, " +
                "COUNTRY_ID INTEGER, " +
                "DAYS_LEFT TEXT," +
                "TYPE TEXT," +
                "INNER_TYPE TEXT )";
        db.execSQL(query);
    }

    private void createDivisionTable(SQLiteDatabase db) {
        // DIVISION_ID is also added by upgradeFrom20 with default 0, and it is separate from the
        // AUTOINCREMENT ID.
        String query = "CREATE TABLE DIVISION ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "DIVISION_ID INTEGER, " +
                "AMOUNT TEXT, " +
                "IS_ACTIVE INTEGER, " +
                "DAYS_LEFT INTEGER, " +
                "DAYS_COOLDOWN INTEGER, " +
                "DAYS_LEFT_TO_CHECK INTEGER, " +
                "DAYS_TOTAL INTEGER, " +
                "TARGET_COUNTRY_ID INTEGER, " +
                "TARGET_INVASION_ID INTEGER, " +
                "TYPE TEXT, " +
                "ARMY_UNIT_TYPE TEXT" +
                ")";
        db.execSQL(query);
    }

    private void createInvasionTable(SQLiteDatabase db) {
        // INVASION_ID is separate from the AUTOINCREMENT ID and is not declared unique; IS_QUERIED
        // is also added by upgradeFrom16.
        String query = "CREATE TABLE INVASION ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "INVASION_ID INTEGER, " +
                "DAYS_LEFT INTEGER, " +
                "TOTAL_DAYS INTEGER, " +
                "TARGET_COUNTRY_ID INTEGER, " +
                "SWORDSMEN TEXT, " +
                "SPEARMEN TEXT, " +
                "ARCHERS TEXT, " +
                "HORSEMEN TEXT, " +
                "WARSHIPS TEXT, " +
                "SIEGE_WEAPON TEXT, " +
                "INVADER_COUNTRY_ID INTEGER, " +
                "IS_ATTACK INTEGER, " +
                "SEE_INVASION INTEGER, " +
                "IS_QUERIED INTEGER, " +
                "PARLEY_WAR TEXT " +
                ")";
        db.execSQL(query);
    }

    private void createCaravanTable(SQLiteDatabase db) {
        // Holds one TEXT column per tradeable resource, with the same names as the resource
        // tables, plus GOLD and GEMS. BIND_TO_MESSAGE is also added by upgradeFrom16.
        String query = "CREATE TABLE CARAVAN ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "CARAVAN_ID INTEGER, " +
                "DAYS_LEFT INTEGER, " +
                "DAYS_LEFT_TO_CHECK INTEGER, " +
                "TOTAL_DAYS INTEGER, " +
                "ATTACK_TYPE INTEGER, " +
                "IS_TRADE INTEGER, " +
                "COUNTRY_ID INTEGER, " +
                "INVASION_ID INTEGER, " +
                "PRICE_FOR_TYPE TEXT, " +
                "GOLD TEXT, " +
                "GEMS TEXT, " +
                "BOWS TEXT, " +
                "HELMETS TEXT, " +
                "SHIELDS TEXT, " +
                "SHIPS TEXT, " +
                "SPEARS TEXT, " +
                "SWORDS TEXT, " +
                "COPPER TEXT, " +
                "IRON TEXT, " +
                "PLUMBUM TEXT, " +
                "STONE TEXT, " +
                "WOOD TEXT, " +
                "OIL TEXT, " +
                "ALUMINUM TEXT, " +
                "RUBBER TEXT, " +
                "BREAD TEXT, " +
                "CLOTHES TEXT, " +
                "COWS TEXT, " +
                "FLOUR TEXT, " +
                "FUR TEXT, " +
                "HATS TEXT, " +
                "HORSES TEXT, " +
                "INCENSE TEXT, " +
                "MEAT TEXT, " +
                "SALT TEXT, " +
                "SHEEPS TEXT, " +
                "WHEAT TEXT, " +
                "LUCK INTEGER, " +
                "BIND_TO_MESSAGE INTEGER " +
                ");";
        db.execSQL(query);
    }

    private void createTradeDealsTable(SQLiteDatabase db) {
        // CARAVAN_ID and COUNTRY_ID are plain integers with no declared foreign key.
        String query = "CREATE TABLE TRADE_DEALS ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "DEAL_ID INTEGER, " +
                "BUY_SELL INTEGER, " +
                "COUNTRY_ID INTEGER, " +
                "RES_TYPE TEXT, " +
                "AMOUNT TEXT, " +
                "PRICE TEXT, " +
                "DAYS_LEFT INTEGER, " +
                "DATE_OF_RECEIPT TEXT, " +
                "CARAVAN_ID INTEGER " +
                ");";
        db.execSQL(query);
    }

    private void createTradeRatesTable(SQLiteDatabase db) {
        // Same resource columns as CARAVAN without GOLD and GEMS, all TEXT.
        String query = "CREATE TABLE TRADE_RATES ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COUNTRY_ID INTEGER, " +
                "BOWS TEXT, " +
                "HELMETS TEXT, " +
                "SHIELDS TEXT, " +
                "SHIPS TEXT, " +
                "SPEARS TEXT, " +
                "SWORDS TEXT, " +
                "COPPER TEXT, " +
                "IRON TEXT, " +
                "PLUMBUM TEXT, " +
                "STONE TEXT, " +
                "WOOD TEXT, " +
                "OIL TEXT, " +
                "ALUMINUM TEXT, " +
                "RUBBER TEXT, " +
                "BREAD TEXT, " +
                "CLOTHES TEXT, " +
                "COWS TEXT, " +
                "FLOUR TEXT, " +
                "FUR TEXT, " +
                "HATS TEXT, " +
                "HORSES TEXT, " +
                "INCENSE TEXT, " +
                "MEAT TEXT, " +
                "SALT TEXT, " +
                "SHEEPS TEXT, " +
                "WHEAT TEXT " +
                ");";
        db.execSQL(query);
    }

    private void createAnnexedCountriesTable(SQLiteDatabase db) {
        // The columns that upgradeFrom17, upgradeFrom18 and upgradeFrom20 add are all declared
        // here. An upgraded file has them at the end in a different order, so code must read
        // columns by name, not by position.
        String query = "CREATE TABLE ANNEXED_COUNTRIES ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COUNTRY_ID INTEGER, " +
                "ANNEXED_BY_ID INTEGER, " +
                "COUNTRY_NAME TEXT, " +
                "IS_ANNEXED_AFTER_POPULATION_UPDATE INTEGER, " +
                "RELIGION TEXT, " +
                "IDEOLOGY TEXT, " +
                "TENSITY FLOAT, " +
                "RIOTS_PER_YEAR INTEGER, " +
                "RIOTS_TOTAL INTEGER, " +
                "PROMISES INTEGER, " +
                "ROBBERIES_PER_YEAR INTEGER, " +
                "INTIMIDATE_PER_YEAR INTEGER, " +
                "IS_TRIBUTE INTEGER, " +
                "CUSTOM_NAME TEXT, " +
                "DAYS_TO_HELP INTEGER, " +
                "IRON_MINE INTEGER, " +
                "COPPER_MINE INTEGER, " +
                "PLUMBUM_MINE INTEGER, " +
                "SAWMILL INTEGER, " +
                "QUARRY INTEGER, " +
                "OIL_MINE INTEGER, " +
                "ALUMINUM_MINE INTEGER, " +
                "RUBBER_MINE INTEGER, " +
                "POWER_PLANT INTEGER, " +
                "BREAD INTEGER, " +
                "CLOTHES INTEGER, " +
                "COWS INTEGER, " +
                "FLOUR INTEGER, " +
                "FUR INTEGER, " +
                "HATS INTEGER, " +
                "HORSES INTEGER, " +
                "INCENSE INTEGER, " +
                "MEAT INTEGER, " +
                "SALT INTEGER, " +
                "SHEEPS INTEGER, " +
                "WHEAT INTEGER " +
                ");";
        db.execSQL(query);
    }

    private void createResearchTable(SQLiteDatabase db) {
        String query = "CREATE TABLE RESEARCH ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "FOOD INTEGER, " +
                "FOSSIL INTEGER, " +
                "MILITARY INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createEventTable(SQLiteDatabase db) {
        // Most event kinds use two columns, a value and a matching _COOLDOWN. The disaster pairs
        // also come from upgradeFrom15, and other columns from upgradeFrom16, upgradeFrom17 and
        // upgradeFrom20.
        String query = "CREATE TABLE EVENT ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "TRADE_OFFERS INTEGER, " +
                "TRADE_OFFERS_COOLDOWN INTEGER, " +
                "FOREIGN_WARS INTEGER, " +
                "FOREIGN_WARS_COOLDOWN INTEGER, " +
                "ATTACKS INTEGER, " +
                "ATTACKS_COOLDOWN INTEGER, " +
                "RELATION_ATTACKS INTEGER, " +
                "RELATION_ATTACKS_COOLDOWN INTEGER, " +
                "NO_ANNEXED_ATTACKS INTEGER, " +
                "NO_ANNEXED_ATTACKS_COOLDOWN INTEGER, " +
                "ATTACKS_BARBARIAN INTEGER, " +
                "ATTACKS_BARBARIAN_COOLDOWN INTEGER, " +
                "HELP_OFFERS INTEGER, " +
                "HELP_OFFERS_COOLDOWN INTEGER, " +
                "FINANCIAL_REQUESTS INTEGER, " +
                "RESOURCES_REQUESTS INTEGER, " +
                "HELP_FROM_BOT INTEGER, " +
                "EVENT_OFFERS INTEGER, " +
                "EVENT_OFFERS_COOLDOWN INTEGER, " +
                "MEETING_OFFERS INTEGER, " +
                "MEETING_OFFERS_COOLDOWN INTEGER, " +
                "PEACE_TREATY_OFFERS INTEGER, " +
                "PEACE_TREATY_OFFERS_COOLDOWN INTEGER, " +
                "EPIDEMIES_UNKNOWN INTEGER, " +
                "EPIDEMIES_UNKNOWN_COOLDOWN INTEGER, " +
                "EPIDEMIES_CAMP_FEVER INTEGER, " +
                "EPIDEMIES_CAMP_FEVER_COOLDOWN INTEGER, " +
                "EPIDEMIES_PLAGUE INTEGER, " +
                "EPIDEMIES_PLAGUE_COOLDOWN INTEGER, " +
                "EPIDEMIES_TUBERCULOSIS INTEGER, " +
                "EPIDEMIES_TUBERCULOSIS_COOLDOWN INTEGER, " +
                "EPIDEMIES_MALARIA INTEGER, " +
                "EPIDEMIES_MALARIA_COOLDOWN INTEGER, " +
                "RULER_DAYS INTEGER, " +
                "RULER_DAYS_COOLDOWN INTEGER, " +
                "FOREIGN_QUERIES INTEGER, " +
                "FOREIGN_QUERIES_COOLDOWN INTEGER, " +
                "TRADE_AGREEMENT_OFFERS INTEGER, " +
                "TRADE_AGREEMENT_OFFERS_COOLDOWN INTEGER, " +
                "NEWSPAPER_UPDATE_COOLDOWN INTEGER, " +
                "PARLEY_SUCCESS INTEGER, " +
                "PIRATES_NEAR_COOLDOWN INTEGER, " +
                "PIRATES_FAR_COOLDOWN INTEGER, " +
                "PIRATE_FRATERNITY_COOLDOWN INTEGER, " +
                "ROBBERS_COOLDOWN INTEGER, " +
                "DISASTER INTEGER," +
                "DISASTER_COOLDOWN INTEGER," +
                "DISASTER_FLOODS INTEGER," +
                "DISASTER_FLOODS_COOLDOWN INTEGER," +
                "DISASTER_DROUGHT INTEGER," +
                "DISASTER_DROUGHT_COOLDOWN INTEGER," +
                "DISASTER_TSUNAMI INTEGER," +
                "DISASTER_TSUNAMI_COOLDOWN INTEGER," +
                "DISASTER_VOLCANIC_ERUPTION INTEGER," +
                "DISASTER_VOLCANIC_ERUPTION_COOLDOWN INTEGER," +
                "DISASTER_FOREST_FIRES INTEGER," +
                "DISASTER_FOREST_FIRES_COOLDOWN INTEGER," +
                "DISASTER_EARTHQUAKE INTEGER, " +
                "DISASTER_EARTHQUAKE_COOLDOWN INTEGER, " +
                "SEPARATISM_COOLDOWN INTEGER, " +
                "RELATION_MESSAGE_COOLDOWN INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createLawsTable(SQLiteDatabase db) {
        String query = "CREATE TABLE LAWS ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "MILITARY_LAW TEXT, " +
                "ECONOMIC_LAW TEXT, " +
                "MILITARY_DAYS_LEFT INTEGER, " +
                "ECONOMIC_DAYS_LEFT INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createReligionTable(SQLiteDatabase db) {
        // COUNTRY_ID and IS_COLONY are also added by upgradeFrom17, which gives existing rows -1
        // and 0.
        String query =  "CREATE TABLE RELIGION ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "CURRENT_RELIGION TEXT, " +
                "CHANGE_DAYS_LEFT INTEGER, " +
                "IS_COLONY INTEGER, " +
                "COUNTRY_ID INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createDiplomacyTable(SQLiteDatabase db) {
        // The defensive alliance and research contract columns also come from upgradeFrom17, and
        // DATE_ASK_HELP_FROM_BOT from upgradeFrom20, so this statement and those steps must add
        // the same names.
        String query =   "CREATE TABLE DIPLOMACY ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COUNTRY_ID INTEGER, " +
                "HAS_EMBASSY INTEGER, " +
                "EMBASSY_BUILD_DAYS INTEGER, " +
                "PEACE_TREATY_TERM INTEGER, " +
                "PEACE_TREATY_REQUEST_DAYS INTEGER, " +
                "HAS_TRADE_AGREEMENT INTEGER, " +
                "TRADE_AGREEMENT_REQUEST_DAYS INTEGER, " +
                "PEACE_TREATY_TOTAL_DAYS INTEGER, " +
                "TRADE_AGREEMENT_TOTAL_DAYS INTEGER, " +
                "REQUESTED_PRODUCT_TYPE INTEGER, " +
                "REQUESTED_PRODUCT_AMOUNT INTEGER, " +
                "REQUIRED_MILITARY_PRODUCT TEXT, " +
                "REQUIRED_FOSSIL_PRODUCT TEXT, " +
                "REQUIRED_DOMESTIC_PRODUCT TEXT, " +
                "ANGRY_COUNTRY INTEGER, " +
                "END_DAY_PARLEY TEXT, " +
                "HAS_DEFENSIVE_ALLIANCE INTEGER, " +
                "DEFENSIVE_ALLIANCE_REQUEST_DAYS INTEGER, " +
                "DEFENSIVE_ALLIANCE_TOTAL_DAYS INTEGER, " +
                "HAS_RESEARCH_CONTRACT INTEGER, " +
                "DATE_ASK_HELP_FROM_BOT TEXT" +
                ");";
        db.execSQL(query);
    }

    private void createPurchasesTable(SQLiteDatabase db) {
        // IS_LIBERALISM_BUY and the three GOLD_GEMS_ columns are also added, by upgradeFrom17 and
        // upgradeFrom20.
        String query = "CREATE TABLE PURCHASES ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "DAILY_INCOME TEXT, " +
                "EPIDEMIES_DISABLED INTEGER, " +
                "ATTACKS_DISABLED INTEGER, " +
                "RIOTS_DISABLED INTEGER, " +
                "PREMIUM_ENABLED INTEGER, " +
                "ACCELERATION_ENABLED INTEGER, " +
                "ADS_DISABLED INTEGER, " +
                "NAVY_OFFICER INTEGER, " +
                "MILITARY_OFFICER INTEGER, " +
                "GENERAL_OFFICER INTEGER, " +
                "TRIBUTE_OFFICER INTEGER, " +
                "TRADE_OFFICER INTEGER, " +
                "BUILDING_OFFICER INTEGER, " +
                "IS_FIRST_PURCHASE_DONE INTEGER, " +
                "IS_FIRST_PURCHASE_GEMS_DONE INTEGER," +
                "IS_LIBERALISM_BUY INTEGER," +
                "GOLD_GEMS_SUB INTEGER, " +
                "GOLD_GEMS_START_TIME FLOAT, " +
                "GOLD_GEMS_FINISH_TIME FLOAT" +
                ");";
        db.execSQL(query);
    }

    private void createMeetingsTable(SQLiteDatabase db) {
        String query = "CREATE TABLE MEETINGS ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "MEETING_ID INTEGER, " +
                "COUNTRY_ID INTEGER, " +
                "TYPE TEXT, " +
                "DAYS_TO_VOTE INTEGER, " +
                "ACCEPTED INTEGER, " +
                "PLAYER_AGREED INTEGER, " +
                "DAYS_FOR_HISTORY INTEGER, " +
                "TOTAL_DAYS INTEGER, " +
                "DAYS_TO_EXPIRE INTEGER, " +
                "STATE TEXT, " +
                "TARGET_COUNTRY_ID INTEGER, " +
                "RESOURCE_TYPE TEXT" +
                ");";
        db.execSQL(query);
    }

    private void createMeetingHistoryTable(SQLiteDatabase db) {
        String query = "CREATE TABLE MEETINGS_HISTORY ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "MEETING_ID INTEGER, " +
                "COUNTRY_ID INTEGER, " +
                "COUNTRY TEXT, " +
                "AGREED INTEGER, " +
                "ATTITUDE INTEGER, " +
                "VOTES INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createNewsTable(SQLiteDatabase db) {
        String query = "CREATE TABLE NEWS ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "TOP_MESSAGE TEXT, " +
                "LOCALE TEXT" +
                ");";
        db.execSQL(query);
    }

    private void createOfficersTable(SQLiteDatabase db) {
        String query = "CREATE TABLE OFFICERS ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "OFFICER_TYPE TEXT, " +
                "OFFICER_RANK INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createWarEndDialogTable(SQLiteDatabase db) {
        // MESSAGE_ID is also added by upgradeFrom16.
        String query = "CREATE TABLE WAR_END_DIALOG ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "DAYS_RETURN INTEGER, " +
                "GEMS_REWARD INTEGER, " +
                "COUNTRY_ID INTEGER, " +
                "INVASION_ID INTEGER, " +
                "WAR_ID INTEGER, " +
                "IS_CLOSE INTEGER, " +
                "MESSAGE_ID INTEGER " +
                ");";

        db.execSQL(query);
    }

    private void createDisplayMetricsTable(SQLiteDatabase db) {
        // Stored as TAG and VALUE pairs rather than one column per metric, so a new metric needs
        // no schema change.
        String query = "CREATE TABLE DISPLAY_METRICS ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "TAG TEXT, " +
                "VALUE INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createSettingsTable(SQLiteDatabase db) {
        String query = "CREATE TABLE SETTINGS ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "SHOW_RATE INTEGER, " +
                "LAST_RATE_TIME TEXT, " +
                "SHOW_KICKSTARTER INTEGER, " +
                "TUTORIAL_STEP INTEGER " +
                ");";
        db.execSQL(query);
    }

    private void createPartyTable(SQLiteDatabase db) {
        // upgradeFrom15 deletes the rows of this table whose TYPE is WORSHIP.
        String query = "CREATE TABLE PARTY ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "TYPE TEXT, " +
                "DAYS_LEFT INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createStoragesTable(SQLiteDatabase db) {
        String query = "CREATE TABLE STORAGES ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "STORAGE_TYPE TEXT, " +
                "STORAGE_LEVEL INTEGER, " +
                "DAYS_TO_UPGRADE INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createNewspaperTable(SQLiteDatabase db) {
        String query = "CREATE TABLE NEWSPAPER ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "NEWS_ID INTEGER, " +
                "ACTIVE INTEGER, " +
                "CATEGORY INTEGER, " +
                "TYPE TEXT, " +
                "DAYS INTEGER, " +
                "COUNTRY_ONE_ID TEXT, " +
                "COUNTRY_TWO_ID INTEGER, " +
                "MILITARY_GOODS_TYPE TEXT, " +
                "FOSSIL_GOODS_TYPE TEXT, " +
                "DOMESTIC_GOODS_TYPE TEXT, " +
                "PEACE_TREATY_DATE TEXT, " +
                "GOODS_AMOUNT INTEGER, " +
                "MILITARY_LAW_TYPE TEXT, " +
                "ECONOMIC_LAW_TYPE TEXT" +
                ");";
        db.execSQL(query);
    }

    private void createAchievementsTable(SQLiteDatabase db) {
        // One integer column per achievement, so a new achievement means a new column here and an
        // alterTable call in a new upgrade step.
        String query = "CREATE TABLE ACHIEVEMENTS ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "MILITARY_FIRST_WIN INTEGER, " +
                "MILITARY_ANNEX_1 INTEGER, " +
                "MILITARY_ANNEX_2 INTEGER, " +
                "MILITARY_ANNEX_3 INTEGER, " +
                "MILITARY_INDEPENDENCE INTEGER, " +
                "GOLD_INCOME_1 INTEGER, " +
                "GOLD_INCOME_2 INTEGER, " +
                "GOLD_INCOME_3 INTEGER, " +
                "GOLD_AMOUNT_1 INTEGER, " +
                "GOLD_AMOUNT_2 INTEGER, " +
                "GOLD_AMOUNT_3 INTEGER, " +
                "MERCHANT INTEGER, " +
                "NONAGRESSION INTEGER, " +
                "AMBASSADOR INTEGER, " +
                "RELIGION INTEGER, " +
                "LAWMAKER INTEGER, " +
                "DIPLOMAT INTEGER, " +
                "MILITARY_BARBARIANS_1 INTEGER, " +
                "MILITARY_BARBARIANS_2 INTEGER, " +
                "MILITARY_RANK_1 INTEGER, " +
                "MILITARY_RANK_2 INTEGER, " +
                "MILITARY_RANK_3 INTEGER, " +
                "MILITARY_RANK_4 INTEGER, " +
                "MILITARY_WINS_1 INTEGER, " +
                "MILITARY_WINS_2 INTEGER, " +
                "MILITARY_WINS_3 INTEGER, " +
                "MILITARY_WINS_4 INTEGER, " +
                "HELP INTEGER, " +
                "TOTAL_BATTLES INTEGER, " +
                "TOTAL_VICTORIES INTEGER, " +
                "PUSHED_BATTLES INTEGER, " +
                "PUSHED_VICTORIES INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createMessagesTable(SQLiteDatabase db) {
        // Dates are split into DAY, MONTH and YEAR integers, as in GAME_TIME. ALLY_COUNTRY_ID is
        // also added by upgradeFrom17 with default -1.
        String query = "CREATE TABLE MESSAGES ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "MESSAGE_ID INTEGER, " +
                "CATEGORY TEXT, " +
                "TYPE TEXT, " +
                "DAY INTEGER, " +
                "MONTH INTEGER, " +
                "YEAR INTEGER, " +
                "COUNTRY_ID INTEGER, " +
                "COUNTRY_NAME TEXT, " +
                "DECISION TEXT, " +
                "OBSOLETE INTEGER, " +
                "READ INTEGER, " +
                "TARGET_COUNTRY_ID INTEGER, " +
                "TARGET_COUNTRY_NAME TEXT, " +
                "AMOUNT TEXT, " +
                "COST TEXT, " +
                "EPIDEMY_TYPE TEXT, " +
                "EPIDEMY_MEASURE_TYPE TEXT, " +
                "RES_TYPE TEXT, " +
                "ARMY_UNIT_TYPE TEXT, " +
                "MEETING_ID INTEGER, " +
                "MEETING_TYPE TEXT, " +
                "SAVED TEXT, " +
                "DEAD TEXT, " +
                "CARAVAN_ID INTEGER, " +
                "PRICE_FOR_TYPE TEXT, " +
                "INVASION_ID INTEGER, " +
                "ALLY_COUNTRY_ID INTEGER, " +
                "BANDITS_TYPE TEXT" +
                ");";
        db.execSQL(query);
    }

    private void createMessagesWithLossesTable(SQLiteDatabase db) {
        // MESSAGE_ID is not unique, so several loss rows can share one message.
        String query = "CREATE TABLE MESSAGES_WITH_LOSSES ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "MESSAGE_ID INTEGER, " +
                "TYPE TEXT, " +
                "PLAYER INTEGER, " +
                "AMOUNT TEXT" +
                ");";
        db.execSQL(query);
    }

    private void createSpiesSucceedMessagesTable(SQLiteDatabase db) {
        String query = "CREATE TABLE MESSAGES_SPIES_SUCCEED ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "MESSAGE_ID INTEGER, " +
                "TYPE TEXT, " +
                "POWER INTEGER, " +
                "AMOUNT TEXT" +
                ");";
        db.execSQL(query);
    }

    private void createMapCountryTable(SQLiteDatabase db) {
        // UPDATED and the other flags in the MAP_ tables are integers, since SQLite has no boolean
        // type.
        String query = "CREATE TABLE MAP_COUNTRY ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COUNTRY_ID INTEGER, " +
                "ANNEXED INTEGER, " +
                "ANNEXED_BY_ID INTEGER, " +
                "ANNEXOR_NAME_VISIBLE INTEGER, " +
                "UPDATED INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createMapBorderTable(SQLiteDatabase db) {
        String query = "CREATE TABLE MAP_BORDER ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "NAME TEXT, " +
                "TYPE INTEGER, " +
                "VISIBLE INTEGER, " +
                "UPDATED INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createMapColonyTable(SQLiteDatabase db) {
        String query = "CREATE TABLE MAP_COLONY ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COLONY_ID INTEGER, " +
                "COLONY_MAP_ID INTEGER, " +
                "COLONIZED_BY_ID INTEGER, " +
                "COLONIZER_NAME_VISIBLE INTEGER, " +
                "STUB_UPDATED INTEGER, " +
                "COLONIZER_NAME_UPDATED INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createMapNameGroups(SQLiteDatabase db) {
        String query = "CREATE TABLE MAP_NAME_GROUPS ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "GROUP_NAME TEXT, " +
                "GROUP_LINE TEXT" +
                ");";
        db.execSQL(query);
    }

    private void createHighscoreTable(SQLiteDatabase db) {
        // Rows are TYPE and VALUE pairs, and TYPE is not declared unique.
        String query = "CREATE TABLE HIGH_SCORE ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "TYPE TEXT, " +
                "VALUE INTEGER" + ")";
        db.execSQL(query);
    }

    private void createSocialVisited(SQLiteDatabase db) {
        // The three _INVITED columns are also added by upgradeFrom20 with default 0.
        String query = "CREATE TABLE SOCIAL_VISITED ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "FACEBOOK_VISITED INTEGER, " +
                "VKONTAKTE_VISITED INTEGER, " +
                "INSTAGRAM_VISITED INTEGER, " +
                "TWITTER_VISITED INTEGER, " +
                "FACEBOOK_INVITED INTEGER, " +
                "VKONTAKTE_INVITED INTEGER, " +
                "TWITTER_INVITED INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createColonyTable(SQLiteDatabase db) {
        // RELIGION_TYPE, NAME and COLONIZATION_DATE are also added by upgradeFrom17, which gives
        // existing rows empty strings.
        String query = "CREATE TABLE COLONY (ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COLONY_ID INTEGER, " +
                "AREA INTEGER, " +
                "POPULATION INTEGER, " +
                "COLONIZED_BY_ID INTEGER, " +
                "RELIGION_TYPE TEXT, " +
                "NAME TEXT, " +
                "COLONIZATION_DATE TEXT" +
                ");";
        db.execSQL(query);
    }

    private void createColonizationTable(SQLiteDatabase db) {
        // Only onCreate creates COLONIZATION; no upgrade step here does.
        String query = "CREATE TABLE COLONIZATION (ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "COLONIZATION_ID INTEGER, " +
                "MERCENARIES_QUANTITY INTEGER, " +
                "DAYS_LEFT INTEGER, " +
                "TOTAL_DAYS INTEGER, " +
                "STAGE TEXT, " +
                "TARGET_COLONY_ID INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createBigResearchTable(SQLiteDatabase db) {
        // Created by onCreate and by upgradeFrom14, which also adds
        // PLAYER_COUNTRY.CURRENT_BIG_RESEARCH.
        String query = "CREATE TABLE BIG_RESEARCH ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "BIG_RESEARCH_TYPE TEXT, " +
                "DAYS_RESEARCH INTEGER" +
                ");";
        db.execSQL(query);
    }

    private void createMissionsTable(SQLiteDatabase sqLiteDatabase) {
        // IS_TUTORIAL is already part of the table, so when upgradeFrom14 creates MISSIONS the
        // upgradeFrom19 ALTER for that column fails and is only logged.
        String missionsTableQuery = "CREATE TABLE MISSIONS ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "MISSION_ID INTEGER, " +
                "TYPE TEXT, " +
                "OBJECT_TYPE TEXT, " +
                "STATUS INTEGER, " +
                "ACTIVE INTEGER, " +
                "COOLDOWN INTEGER, " +
                "TASK_AMOUNT INTEGER, " +
                "OBJECTS FLOAT, " +
                "ORDER_NUMBER INTEGER, " +
                "GOLD_REWARD INTEGER, " +
                "GEMS_REWARD INTEGER, " +
                "IS_TUTORIAL INTEGER" +
                ");";
        sqLiteDatabase.execSQL(missionsTableQuery);
    }

    private void createMercenariesTable(SQLiteDatabase db) {
        // TYPE is INTEGER here, while most other tables store TYPE as TEXT.
        String mercenariesTableQuery = "CREATE TABLE MERCENARIES ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "MERCENARIES_ID INTEGER, " +
                "DAYS_LEFT INTEGER, " +
                "TOTAL_DAYS INTEGER, " +
                "TARGET_COUNTRY_ID INTEGER, " +
                "TYPE INTEGER)";
        db.execSQL(mercenariesTableQuery);
    }

    private void createMessageWarRewardTable(SQLiteDatabase db) {
        // The table already has IS_ANNEXATION, POPULATION_AMOUNT and POPULATION_AMOUNT_TEXT, the
        // columns that upgradeFrom16 and upgradeFrom20 add.
        String mercenariesTableQuery = "CREATE TABLE MESSAGE_WAR_REWARD ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "MESSAGE_ID INTEGER, " +
                "BATTLE_WITH_BANDITS INTEGER, " +
                "IS_ANNEXATION INTEGER, " +
                "POPULATION_AMOUNT_TEXT TEXT, " +
                "POPULATION_AMOUNT INTEGER " +
                ");";
        db.execSQL(mercenariesTableQuery);
    }

    private void createAlliedArmyTable(SQLiteDatabase db) {
        // Created by both onCreate and upgradeFrom17. Troop counts use the same TEXT unit columns
        // as INVASION.
        String alliedArmyTableQuery = "CREATE TABLE ALLIED_ARMY ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "ALLIED_ARMY_ID INTEGER, " +
                "ALLY_COUNTRY_ID INTEGER, " +
                "TARGET_COUNTRY_ID INTEGER, " +
                "DAYS_LEFT INTEGER, " +
                "TOTAL_DAYS INTEGER, " +
                "MOVEMENT_STAGE INTEGER, " +
                "IS_TAKES_HELP INTEGER, " +
                "SWORDSMEN TEXT, " +
                "SPEARMEN TEXT, " +
                "ARCHERS TEXT, " +
                "HORSEMEN TEXT, " +
                "WARSHIPS TEXT, " +
                "SIEGE_WEAPON TEXT" +
                ")";

        db.execSQL(alliedArmyTableQuery);
    }

    private void createDataTable(SQLiteDatabase db) {
        // DATA rows are the parents of INSTANCED_INFO rows, and both onCreate and upgradeFrom19
        // create DATA before INSTANCED_INFO.
        String table = "CREATE TABLE DATA ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "X FLOAT, " +
                "Y FLOAT," +
                "Z FLOAT," +
                "ROTATE_X FLOAT," +
                "ROTATE_Y FLOAT," +
                "ROTATE_Z FLOAT" +
                ")";
        db.execSQL(table);
    }

    private void createInstancedInfoTable(SQLiteDatabase db) {
        // DATA_ID is NOT NULL and references DATA(ID) with ON DELETE CASCADE, so each row must
        // name a DATA row, and deleting that row removes its INSTANCED_INFO rows. SQLite applies
        // the reference only on connections with foreign-key enforcement turned on, and this class
        // never turns it on.
        String table = "CREATE TABLE INSTANCED_INFO ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "DETACHMENT_ID INTEGER," +
                "TYPE TEXT, " +
                "ROWS INTEGER," +
                "SIDE TEXT," +
                "COLUMNS INTEGER," +
                "IS_VISIBLE INTEGER," +
                "DATA_ID INTEGER NOT NULL," +
                "NUMBER_INDEX_OF_DETACHMENT INTEGER," +
                "NUMBER_UNITS_OF_DETACHMENT INTEGER," +
                "POSITION TEXT," +
                "STEPS INTEGER," +
                "PART_DETACHMENT_POTENTIAL DOUBLE," +
                "PART_START_ARMY_POTENTIAL DOUBLE," +
                "ACT TEXT," +
                "EFFECT TEXT," +
                "FOREIGN KEY (DATA_ID) REFERENCES DATA(ID) ON DELETE CASCADE" +
                ")";
        db.execSQL(table);
    }

    private void createWarsHistoryTable(SQLiteDatabase db) {
        // Created by onCreate and upgradeFrom17. DATE is TEXT, so SQL orders it as a string.
        String table = "CREATE TABLE WARS_HISTORY ( ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "INVADER_ID INTEGER, " +
                "TARGET_ID INTEGER, " +
                "DATE TEXT" +
                ")";
        db.execSQL(table);
    }
}
