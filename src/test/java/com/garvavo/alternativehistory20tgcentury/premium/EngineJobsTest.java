/*
 * Drives the game's day tick from its screens and checks what the engine does when a date or a
 * threshold is crossed. Each test starts the game with helpers from sibling test classes. It then
 * moves the calendar with playInto, which sets the clock to the eve of a target day, presses
 * accelerate until the toolbar shows that day, and pauses. Afterwards it inspects views, the
 * singleton controllers and the database. Tests that read tables call
 * GameEngineController.executeUpdateToDB first, so changes the tick made are written before the
 * query. The runner gives every test new static state, so the singletons read here always start
 * from a new game.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ProductionActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.StatisticsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameServicesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** Jobs the game's engine starts on its day tick (era unlocks, high scores, achievements, separatism) and the highlight hints. */
@RunWith(FreshProcessRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class EngineJobsTest {

    /** The ticks into 1914, 1916 and 1939 unlock horsemen, then spearmen, then the new era's units. */
    @Test
    public void eraUnlocks() {
        // Before any tick the horsemen row still shows its age-progress bar. The bar disappearing
        // after the 1914 tick is what proves the unlock.
        DraftActivity draft = WarJobsTest.openDraft(ToolbarJobsTest.start());
        CalendarController clock = CalendarController.getInstance();
        assertEquals(View.VISIBLE, draftRow(draft, 3).findViewById(R.id.ageProgressLayout).getVisibility());
        playInto(draft, 1914);
        assertFalse(clock.openBombersTime());
        assertEquals(View.GONE, draftRow(draft, 3).findViewById(R.id.ageProgressLayout).getVisibility());
        assertEquals(View.VISIBLE, draftRow(draft, 1).findViewById(R.id.ageProgressLayout).getVisibility());
        playInto(draft, 1916);
        assertEquals(View.GONE, draftRow(draft, 1).findViewById(R.id.ageProgressLayout).getVisibility());
        // The swordsman strength is read before 1939 and compared afterwards with a delta of 0.
        // Any unchanged value therefore fails, so the new era must change the unit's strength.
        double strength = PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.SWORDSMAN).getStrength();
        // Row 7 must be shown until 1939 and gone after it.
        assertEquals(View.VISIBLE, draftRow(draft, 7).getVisibility());
        playInto(draft, 1939);
        assertFalse(clock.replaceUnitTime());
        assertNotEquals(strength, PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.SWORDSMAN).getStrength(), 0);
        assertEquals(View.GONE, draftRow(draft, 7).getVisibility());
    }

    /** On New Year the game submits a signed-in player's scores; with its leaderboards client gone it signs out and asks to sign in. */
    @Test
    public void highScoresEachNewYear() {
        // What an earlier Google sign-in leaves on the device; the game connects to it at start.
        Storage.getInstance(RuntimeEnvironment.getApplication())
                .saveDefaultGoogleSignInAccount(GoogleSignInAccount.createDefault(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The account is saved before start so that the connection made at start-up finds it; the
        // non-null client checked next depends on this.
        MainActivity main = ToolbarJobsTest.start();
        GameServicesController services = GameServicesController.getInstance();
        assertNotNull(services.getLeaderboardsClient());
        // Crossing into 1901 with a client present must not open the sign-in dialog.
        playInto(main, 1901);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("signInDialog"));
        services.setLeaderboardsClient(null); // as a failed sign-in (onDisconnected) leaves it
        // With the client null, the 1902 New Year tick shows the dialog tagged signInDialog
        // instead. Its messageInt argument carries the id of the rating tip string.
        playInto(main, 1902);
        DialogFragment signIn = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("signInDialog");
        assertNotNull(signIn);
        assertEquals(R.string.tip_log_in_to_google_to_view_rating, signIn.requireArguments().getInt("messageInt"));
    }

    /** Gold passing 100,000 on a day tick earns the first gold achievement, kept for Play Games (no client) and lit on the missions button. */
    @Test
    public void unlockAchievement() {
        MainActivity main = ToolbarJobsTest.start();
        // A budget of 99,999 is one below the threshold, so only the gold brought in by the single
        // tick to 2 January can carry it past 100,000.
        PlayerCountry.getInstance().getMainResources().setBudget(99_999.0);
        // Starting at 0 rules out an achievement that was already recorded before the tick.
        assertEquals(0, db("SELECT GOLD_AMOUNT_1 FROM ACHIEVEMENTS WHERE ID = 1"));
        playInto(main, 1900, Calendar.JANUARY, 2);
        // The tick's changes are flushed to the database before the ACHIEVEMENTS rows are read.
        GameEngineController.executeUpdateToDB();
        assertEquals(1, db("SELECT GOLD_AMOUNT_1 FROM ACHIEVEMENTS WHERE ID = 1"));
        assertEquals(1, db("SELECT GOLD_AMOUNT_1 FROM ACHIEVEMENTS WHERE ID = 2"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.gifMissionsImage).getVisibility());
    }

    /** A province at high tension rises on the day tick; the uprising is fought and reported, and the province kept or freed. */
    @Test
    public void separatismUprising() {
        MainActivity main = ToolbarJobsTest.start();
        Country country = WarJobsTest.foreignCountry();
        AnnexationController annexation = AnnexationController.getInstance();
        // The country is annexed and then removed from the country list, so it lives on only as an
        // annexed province with the same id.
        annexation.annexCountry(country, -1, -1);
        CountriesController.getInstance().deleteCountry(country.getId());
        // A tension of 99 is set so that the tick to 2 January raises an uprising in this
        // province.
        annexation.getAnnexedCountryById(country.getId()).setTensityLevel(99);
        playInto(main, 1900, Calendar.JANUARY, 2);
        // The first SEPARATISM message is taken as the uprising report; null here means no
        // uprising happened.
        Message report = MessagesController.getInstance().getAllMessages().stream()
                .filter(m -> m.type == MessageType.SEPARATISM).findFirst().orElse(null);
        assertNotNull(report);
        GameEngineController.executeUpdateToDB();
        // The test does not fix how the uprising ends, so it reads whether the province survived.
        // It then checks that the report and RIOTS_TOTAL agree with that: kept gives AGREED and 1,
        // freed gives DISAGREED and 0.
        boolean kept = annexation.getAnnexedCountryById(country.getId()) != null;
        assertEquals(kept ? DecisionType.AGREED : DecisionType.DISAGREED, report.decision);
        assertEquals(kept ? 1 : 0, db("SELECT RIOTS_TOTAL FROM ANNEXED_COUNTRIES WHERE COUNTRY_ID = ?", country.getId()));
    }

    /** The statistics' gold-mine row opens production on the fossil tab under the highlight shade; Back lifts it. */
    @Test
    public void highlightAfterNavigation() {
        // Statistics is opened from the main menu of a game started through the launcher.
        StatisticsActivity statistics = GovernmentJobsTest.open(ToolbarJobsTest.launch(), MainMenuItemType.STATISTICS, StatisticsActivity.class);
        RecyclerView rows = ToolbarJobsTest.laidOut(statistics.findViewById(R.id.emptyRecView));
        String mines = statistics.getString(StringsFactory.getIncomeGold(IncomeGoldType.GOLD_FOR_MINE));
        // The scan starts at row 1 and compares by prefix against the gold-mine income label,
        // because the row's text only begins with that string.
        int row = 1;
        while (!((TextView) GovernmentJobsTest.row(rows, row).findViewById(R.id.nameStatistic)).getText().toString().startsWith(mines)) {
            row++;
        }
        click(GovernmentJobsTest.row(rows, row).findViewById(R.id.layoutStatistics));
        ProductionActivity production = GameTestSupport.follow(statistics, ProductionActivity.class);
        // The shade may appear only after the screen has started, so the test waits for it and
        // takes its parent as the overlay container.
        View overlay = (View) GameTestSupport.<View>waitFor(() -> production.findViewById(R.id.highlightShade)).getParent();
        // Tab index 2 is the fossil tab that the gold-mine row leads to.
        assertEquals(2, production.<TabHost>findViewById(android.R.id.tabhost).getCurrentTab());
        ViewGroup root = production.findViewById(R.id.activity_container);
        // The overlay must come after activity_content among the container's children, so it is
        // drawn above the content.
        assertTrue(root.indexOfChild(overlay) > root.indexOfChild(production.findViewById(R.id.activity_content)));
        // Back here removes the highlight rather than closing the screen, which is why the
        // activity must not be finishing afterwards.
        production.onBackPressed();
        // Running the due looper tasks lets the removal take effect before the shade is looked up.
        GameTestSupport.idle();
        assertNull(production.findViewById(R.id.highlightShade));
        assertFalse(production.isFinishing());
    }

    /** Sets the clock to 31 December of the year before and plays into the new year. */
    private static void playInto(BaseActivity screen, int year) {
        playInto(screen, year, Calendar.JANUARY, 1);
    }

    /** Sets the clock to the eve of the day and plays, as the day tick does, until the toolbar shows that day. */
    private static void playInto(BaseActivity screen, int year, int month, int day) {
        CalendarController clock = CalendarController.getInstance();
        // The current date is cloned so that setting its fields does not change the controller's
        // calendar before setCurrentDate.
        Calendar eve = (Calendar) clock.getCurrentDate().clone();
        eve.set(year, month, day);
        // The label is formatted from the target day, before stepping back one day. For example,
        // for 1914 the clock is set to 31 December 1913, and the wait ends when the toolbar reads
        // the formatted 1 January 1914.
        String label = DateFormatHelper.formatDate(eve.getTime());
        eve.add(Calendar.DATE, -1);
        clock.setCurrentDate(eve);
        // The probe returns null until the date label matches, so waitFor keeps the looper and the
        // game's threads running through the tick.
        click(screen.findViewById(R.id.accelerateButton));
        GameTestSupport.waitFor(() -> label.equals(((TextView) screen.findViewById(R.id.phDate)).getText().toString()) ? true : null);
        // Pausing stops further ticks, so the caller's assertions see the state of exactly that
        // day.
        click(screen.findViewById(R.id.pauseButton));
    }

    /** The row of the draft's peasants list (1 spearmen, 3 horsemen, 7 the new-era progress). */
    private static View draftRow(DraftActivity draft, int position) {
        return GovernmentJobsTest.row(draft.findViewById(R.id.emptyRecView), position);
    }
}
