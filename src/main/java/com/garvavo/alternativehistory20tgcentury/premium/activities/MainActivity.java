/*
 * Hosts the main menu grid and guards the game's start-up state. onCreate builds a three-column
 * RecyclerView of menu items, acts on launch extras (restart, cloud load, locale change,
 * post-locale refresh) and may open the country picker. menuItemSelected routes each menu type to
 * its activity, passing a ministry type to the shared MinistryActivity. onResume may replay an
 * intent held in GameEngineController's back stack, and onStart checks, until one pass succeeds,
 * whether a new-game load was interrupted or left null country data, restarting if so.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.alternativehistory20tgcentury.premium.Constants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryDialogMenuAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MainMenuAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameNewStartErrorController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TradeController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;

import java.util.List;

public class MainActivity extends BaseActivity implements MainMenuAdapter.MainMenuOnClickListener {

    /**
     * Both are set in onCreate; desertionUpdated tests adapter for null when its posted task runs,
     * so a call before onCreate changes nothing.
     */
    private MainMenuAdapter adapter;
    private RecyclerView mainMenu;

    /**
     * Debounce flag for the back button: set on a press and cleared 600 ms later, so a second
     * press inside that window is ignored.
     */
    private boolean backPressed;
    /**
     * Set only at the end of onStart once every load check passes; each early return leaves it
     * false, so the checks repeat on the next onStart.
     */
    private boolean loadingChecked;

    /**
     * Starts the given activity; a non-null ministryType goes in as its String.valueOf text under
     * "ministriesType", which is the only thing telling the MinistryActivity entries apart, e.g.
     * HEALTH gives "HEALTH".
     */
    private void goToActivity(Class activity, MinistriesType.Ministries ministryType) {
        Intent intent = new Intent(this, activity);
        if (ministryType != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ministriesType", String.valueOf(ministryType));
            intent.putExtras(bundle);
        }
        KievanLog.main("MainActivity -> goToActivity -> " + activity.getName());
        startActivity(intent);
    }

    /**
     * Posts the work to the UI thread, so it may be called from any thread; clearing the recycled
     * view pool first drops cached view holders, so every item is bound afresh by
     * notifyDataSetChanged.
     */
    public void desertionUpdated() {
        runOnUiThread(() -> {
            if (adapter != null) {
                mainMenu.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        KievanLog.main("Main Activity -> finish()");
        UserSettingsController.SaveNowDate(CalendarController.getInstance().now);
    }

    @Override
    public void menuItemSelected(MainMenuItemType type) {
        // Clicks are ignored while a restart runs, while clicks are disabled, or while the
        // activity is paused; disabledClick and paused come from BaseActivity.
        if (GameEngineController.isRestartInProcess() || disabledClick || paused) return;

        // A type with no case here does nothing.
        switch (type) {
            case ARMY:
                KievanLog.user("Main Activity -> Army");
                goToActivity(StaffActivity.class, null);
                break;
            case DRAFT:
                KievanLog.user("Main Activity -> Recruitment");
                goToActivity(DraftActivity.class, null);
                break;
            case TRADE:
                KievanLog.user("Main Activity -> Trade");
                goToActivity(TradeActivity.class, null);
                break;
            case PRODUCTION:
                KievanLog.user("Main Activity -> MinistryProductionFragment");
                goToActivity(ProductionActivity.class, null);
                break;
            case TRIBUTE:
                KievanLog.user("Main Activity -> Tribute");
                goToActivity(TributeActivity.class, null);
                break;
            case LAWS:
                KievanLog.user("Main Activity -> Laws");
                goToActivity(LawsActivity.class, null);
                break;
            case EDUCATION:
                KievanLog.user("Main Activity -> Education");
                // Ministry entries share MinistryActivity and differ only by the ministry type
                // extra.
                goToActivity(MinistryActivity.class, MinistriesType.Ministries.EDUCATION);
                break;
            case FOREIGN:
                KievanLog.user("Main Activity -> International Meetings");
                goToActivity(MeetingsActivity.class, null);
                break;
            case FOREIGN_AFFAIRS:
                KievanLog.user("Main Activity -> Foreign Affairs");
                goToActivity(MinistryActivity.class, MinistriesType.Ministries.FOREIGN);
                break;
            case HEALTH:
                KievanLog.user("Main Activity -> Foreign Health");
                goToActivity(MinistryActivity.class, MinistriesType.Ministries.HEALTH);
                break;
            case CULTURE:
                KievanLog.user("Main Activity -> Foreign Culture");
                goToActivity(MinistryActivity.class, MinistriesType.Ministries.CULTURE);
                break;
            case POPULATION:
                KievanLog.user("Main Activity -> Population");
                goToActivity(PopulationActivity.class, null);
                break;
            case RELIGION:
                KievanLog.user("Main Activity -> Religion");
                goToActivity(ReligionActivity.class, null);
                break;
            case STATISTICS:
                KievanLog.user("Main Activity -> Statistic");
                goToActivity(StatisticsActivity.class, null);
                break;
            case SCIENCE:
                KievanLog.user("Main Activity -> Science");
                goToActivity(MinistryActivity.class, MinistriesType.Ministries.SCIENCE);
                break;
            case DEFENCE:
                KievanLog.user("Main Activity -> Defence");
                goToActivity(MinistryActivity.class, MinistriesType.Ministries.DEFENCE);
                break;
            case POLICE:
                KievanLog.user("Main Activity -> Police");
                goToActivity(MinistryActivity.class, MinistriesType.Ministries.POLICE);
                break;
            case SPORT:
                KievanLog.user("Main Activity -> Sport");
                goToActivity(MinistryActivity.class, MinistriesType.Ministries.SPORT);
                break;
            case ENVIRONMENT:
                KievanLog.user("Main Activity -> Environment");
                goToActivity(MinistryActivity.class, MinistriesType.Ministries.ENVIRONMENT);
                break;
            case HOUSE_COMMUNAL:
                KievanLog.user("Main Activity -> Research");
                goToActivity(MinistryActivity.class, MinistriesType.Ministries.HOUSE_COMMUNAL);
                break;
            case IDEOLOGY:
                KievanLog.user("Main Activity -> Ideology");
                goToActivity(IdeologyActivity.class, null);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a press is still debounced or while the invasion list is
        // non-empty.
        if (backPressed || InvasionController.getInstance().getInvasionCount().size() > 0) return;

        backPressed = true;
        KievanLog.main("MainActivity -> onBackPressed()");
        TimerController.postDelayed(() -> backPressed = false, 600);

        // During the additional tutorial, or from tutorial step 1 onward, the default back
        // behaviour runs with no quit dialog.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted() || InteractiveController.getInstance().getStep() >= 1) {
            super.onBackPressed();
            return;
        }

        // Otherwise a quit confirmation is raised: Yes saves the date and finishes, No re-enables
        // clicks; both handlers pass through StorageListener.put before going into the bundle.
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                .mes(R.string.dialog_quit_game_message)
                .confirm(StorageListener.put(() -> {
                            KievanLog.user("Main Activity -> Back button pressed, user chosen Yes to quit game");
                            UserSettingsController.SaveNowDate(CalendarController.getInstance().now);

                            finish();
                })).negate(StorageListener.put(GameEngineController::enableClicks))
                .put("callNoBeforeDismiss", true)
                .put("callNoBeforeDismissOutside", true)
                .get());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_empty_recycler_view);
        hideBackButton();

        mainMenu = findViewById(R.id.emptyRecView);
        adapter = new MainMenuAdapter(this, this);
        mainMenu.setAdapter(adapter);

        // Items of view type 2 take all three columns and so fill a whole row, while every other
        // item takes one cell; e.g. a type-2 item followed by three others gives one full row and
        // then one row of three.
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 2 ? 3 : 1;
            }
        });
        manager.setAutoMeasureEnabled(false);
        mainMenu.setLayoutManager(manager);

        final Intent intent = getIntent();
        // Extras are read only when the intent carries any; restart, cloud load and locale change
        // are each skipped once GameEngineController reports the controller restarted.
        if (intent.getExtras() != null) {
            // The restart needs the key present and set to true; clicks are disabled before the
            // base class restarts the game.
            if (intent.hasExtra("Restart") && !GameEngineController.isControllerRestarted()
                    && intent.getExtras().getBoolean("Restart")) {
                GameEngineController.disableClicks();
                KievanLog.main("MainActivity -> onCreate -> super.restartGame " + hashCode());
                super.restartGame(true);
            }

            if (intent.hasExtra("CloudLoad") && !GameEngineController.isControllerRestarted()) {
                    if(intent.getExtras().getBoolean("CloudLoad")) {
                        KievanLog.main("MainActivity -> onCreate -> super.showCloudSave " + hashCode());
                        super.showCloudSave();
                    }
            }

            if (intent.hasExtra("ChangeLocale") && !GameEngineController.isControllerRestarted()) {
                String localePrev = intent.getExtras().getString("ChangeLocale");
                // A null or empty previous locale is ignored; an applied one is also recorded as a
                // Crashlytics custom key.
                if (localePrev != null && !localePrev.equals("")) {
                    KievanLog.main("MainActivity -> onCreate -> super.changeLocale to " + localePrev + " " + hashCode());
                    super.changeLocale(localePrev);
                    FirebaseCrashlytics.getInstance().setCustomKey("Локализация", localePrev);
                }
            }

            // Applies whenever the key is present, whatever its value and whether or not the
            // controller restarted: refreshes text held by the player country, trade and countries
            // controllers and resets the country dialog menu height.
            if (intent.hasExtra("AfterLocale")) {
                PlayerCountry.getInstance().updateMaintenanceText();
                TradeController.getInstance().updateTradeDate();
                CountriesController.getInstance().updateAllCountryNameTrans();
                CountryDialogMenuAdapter.resetMenuHeight();
            }
        }

        // A non-null result from the engine raises the unavailable-resources event with no bundle.
        if (GameEngineController.getInstance().getUnavailableFossilResourcesAfterUpdate() != null) {
            GameEngineController.onEvent(EventType.UNAVAILABLE_RESOURCES_AFTER_UPDATE, null);
        }

        // The country picker opens, at the calendar's last speed, until
        // "FirstLoadGameSelectCountry" is true; a missing key counts as false.
        if (!sharedPreferences.getBoolean("FirstLoadGameSelectCountry", false)) {
            showChangeCountryDialog(CalendarController.getInstance().getLastSpeed());
        }

        // Logs seconds since Constants.firstStartGame, e.g. 4500 ms elapsed gives 4.5.
        KievanLog.log(((System.currentTimeMillis() - Constants.firstStartGame)/1000.0) + " seconds after all loading mainActivity");
    }

    @Override
    protected void onResume() {
        // The menu is refreshed on every resume, before any back-stack replay.
        desertionUpdated();

        // A stored intent is replayed only when no restart runs and a top activity exists; when
        // the top is ParleyWarActivity, matched by canonical name, the back stack is also cleared,
        // otherwise it is kept.
        if(!GameEngineController.isRestartInProcess()) {
            Intent backStackIntent = GameEngineController.getIntentFromBackstack();
            if (backStackIntent != null && GameEngineController.getTopActivity() != null && GameEngineController.getTopActivity().getName().getName().equals(ParleyWarActivity.class.getCanonicalName())) {
                KievanLog.main("BaseActivity -> MainActivity -> onResume() -> start from back stack");
                startActivity(backStackIntent);
                GameEngineController.clearBackStack();
                isStartNewActivity = true;
            } else if (backStackIntent != null && GameEngineController.getTopActivity() != null) {
                KievanLog.main("BaseActivity -> MainActivity -> onResume() -> start from back stack");
                startActivity(backStackIntent);
                isStartNewActivity = true;
            }
        }

        // The base onResume runs after isStartNewActivity has been set by either replay branch.
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // After a back press during the tutorial, the tutorial restarts with its retry counter
        // reset to 0; this runs on every onStart, before the loadingChecked guard.
        if (isTutorialBackPressed) {
            isTutorialBackPressed = false;
            initTutorialTries = 0;
            initTutorial();
        }

        if(loadingChecked) return;

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "SharedPrefs", Context.MODE_PRIVATE);

        // The flag is cleared below only after every check passes, so a load cut off before then
        // leaves it true for the next start.
        boolean isNewGameLoading = prefs.getBoolean("NewGameLoadingStatus", false);

        KievanLog.log("MainActivity onStart() " + "isRestartInProcess " + GameEngineController.isRestartInProcess() + " isNewGameStartError " + GameNewStartErrorController.getInstance().isNewGameStartError());

        // An error already flagged restarts through the base class and returns, leaving
        // loadingChecked false.
        if (GameNewStartErrorController.getInstance().isNewGameStartError()) {
            KievanLog.main("MainActivity -> onStart -> resources loading error, restart " + hashCode());
            super.restartGameIfError();
            return;
        }

        if(!GameEngineController.isRestartInProcess()) {
            // With no restart running and a new-game load flagged, the error controller rechecks
            // for an interrupted load; if that flags an error the app reloads, unless a restart is
            // already in process with a loading dialog present.
            if (isNewGameLoading) {
                GameNewStartErrorController.getInstance().checkIfRestartLoadingInterrupted();
                if (GameNewStartErrorController.getInstance().isNewGameStartError()) {
                    KievanLog.main("MainActivity -> fullRestartGameIfError() checking...");
                    if (GameEngineController.isRestartInProcess() && loadingDialog != null) {
                        return;
                    }
                    KievanLog.main("MainActivity -> fullRestartGameIfError() ERROR IN GAME LOAD, RESTARTING GAME...");
                    reloadApp();
                    return;
                }
            }
        }

        CountriesController countriesController = CountriesController.getInstance();

        // Data counts as broken when the controller is missing or any entry of the unsorted
        // country list is null; each null index is logged, e.g. [a, null, c] logs "Country 1
        // null".
        boolean isCountriesDataBroke = false;

        if(countriesController == null) {
            KievanLog.main("MainActivity -> onStart -> CountriesController null " + hashCode());
            isCountriesDataBroke = true;
        } else {
            List<Country> countries = countriesController.getCountryNonSort();
            for(int i = 0; i < countries.size(); i++) {
                if(countries.get(i) == null) {
                    KievanLog.main("MainActivity -> onStart -> Country " + i + " null");
                    isCountriesDataBroke = true;
                }
            }
        }

        // Broken country data restarts only while a new-game load is flagged; otherwise loading is
        // marked checked despite null entries.
        if(isNewGameLoading & isCountriesDataBroke) {
            KievanLog.main("MainActivity -> onStart -> loading error, restart");
            super.restartGameIfError();
            return;
        }

        loadingChecked = true;
        if(isNewGameLoading) {
            prefs.edit().putBoolean("NewGameLoadingStatus", false).apply();
        }
    }
}
