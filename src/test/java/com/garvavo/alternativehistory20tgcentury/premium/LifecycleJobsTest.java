/*
 * Drives the running game in Robolectric through its lifecycle: restart from the menu, quit,
 * autosave on pause, the screen back stack, the end of the period, defeat, ideological victory,
 * the post-update resource notice and the tutorial. Every test begins with game(), which writes
 * the "launch tutorial" setting before the launcher start, because the game reads it as the world
 * is set up. Restarts always go through newGame or confirmRestart: Yes on the confirmation dialog,
 * then a wait that discards any other started screen until the new MainActivity intent appears.
 * Clock-dependent checks run after play, which first waits out the 1000 ms no-tap period, so a
 * press is not lost.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.follow;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.idle;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.idleFor;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.waitFor;
import static com.garvavo.alternativehistory20tgcentury.premium.ShopJobsTest.openMenu;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.press;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garvavo.alternativehistory20tgcentury.premium.activities.LawsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MessagesActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.PlayerCountrySelectAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.HelpToAllDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UnavailableResourcesAfterUpdateDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.EnumMap;

/** Jobs of the game's lifecycle (new game, quit, saving, back stack, end, defeat, victory) and the tutorial. */
@RunWith(FreshProcessRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class LifecycleJobsTest {

    /** The menu's "change country" asks, then starts a new game with the picked country. */
    @Test
    public void changeCountryDuringGame() {
        MainActivity main = game();
        // Picks 1 when the player is 0 and 0 otherwise, so the chosen country always differs from
        // the current one and the final id check proves the change.
        int chosen = PlayerCountry.getInstance().getId() == 0 ? 1 : 0;
        press(openMenu(main), R.id.changeCountry);
        DialogFragment select = ShopJobsTest.shown(main, "chooseCountry");
        Spinner spinner = select.requireView().findViewById(R.id.countriesSpinner);
        // Scans every spinner position and selects the one whose lightweight id matches; if none
        // matches, the selection stays and the id assertion after the restart fails.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((PlayerCountrySelectAdapter.CountryLightweight) spinner.getItemAtPosition(i)).id == chosen) {
                spinner.setSelection(i);
            }
        }
        // Advances the looper 100 ms so the spinner's selection is delivered before Yes reads it.
        idleFor(100);
        press(select, R.id.yesButton);
        // The restart replaces the main screen, so the date text is read from next, not from the
        // old main.
        MainActivity next = confirmRestart(main);
        assertEquals(chosen, PlayerCountry.getInstance().getId());
        assertEquals("01.01.1900", text(next, R.id.phDate));
    }

    /** "new game" in the menu, confirmed, starts the world afresh at 1 Jan 1900. */
    @Test
    public void newGameFromMenu() {
        MainActivity main = game();
        // Moves the date away from the start so the reset to 1900 is observable; on a fresh 1900
        // game the year check would pass without any restart.
        setDate(1903, Calendar.MAY, 5);
        MainActivity next = newGame(main);
        assertEquals(1900, CalendarController.getInstance().getCurrentDate().get(Calendar.YEAR));
        assertEquals("01.01.1900", text(next, R.id.phDate));
        assertTrue(GameEngineController.getShared().getBoolean("FirstLoadGameSelectCountry", false));
    }

    /** Back on the main menu asks to quit; Yes closes the game. */
    @Test
    public void quitGame() {
        MainActivity main = game();
        // Waits 1000 ms, as play does for the no-tap period after a resume, so the Back press is
        // acted on.
        idleFor(1000);
        main.onBackPressed();
        idle();
        // The quit question uses the BASE_CONFIRM_MILITARY dialog, found by that event's name.
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        assertTrue(main.isFinishing());
    }

    /** Leaving a screen saves the game to the database and pauses the clock. */
    @Test
    public void autosaveOnPause() {
        MainActivity main = game();
        // 42 marks the in-memory rating so the stored row can be told apart from the value it had
        // before.
        PlayerCountry.getInstance().getMainResources().setRating(42);
        GovernmentJobsTest.open(main, MainMenuItemType.LAWS, LawsActivity.class);
        GameTestSupport.waitForSave();
        // The row is looked up by the player's id after waitForSave, and delta 0 asks for an exact
        // match of the rating.
        assertEquals(42, new MainResourcesRepository().findById(PlayerCountry.getInstance().getId()).getRating(), 0);
        // Opening another screen pauses main, and with it the clock.
        assertFalse(CalendarController.getInstance().isPlayed());
    }

    /** A dialog raised while the main screen is paused opens under its own name on return, and only once. */
    @Test
    public void dialogRaisedWhilePausedOpensOnceOnReturn() {
        MainActivity main = game();
        LawsActivity laws = GovernmentJobsTest.open(main, MainMenuItemType.LAWS, LawsActivity.class);
        // Sent while Laws is on top, so main is paused and cannot show the dialog yet.
        main.onEvent(EventType.HELP_TO_ALL, new Bundle());
        GameTestSupport.back(main, laws);
        // After returning, the dialog must be present under the HELP_TO_ALL event name.
        shown(main, EventType.HELP_TO_ALL);
        // A second identical event while the dialog is up must not add another one; the count
        // below checks exactly 1.
        main.onEvent(EventType.HELP_TO_ALL, new Bundle());
        idle();
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HelpToAllDialog).count());
    }

    /** The day tick onto 1 July saves the whole game. */
    @Test
    public void halfYearAutosave() {
        MainActivity main = game();
        // June 30, so a single day tick lands on July 1.
        setDate(1900, Calendar.JUNE, 30);
        play(main);
        // waitFor keeps polling while its supplier returns null, so false is mapped to null; the
        // month is read from the saved GAME_TIME row, which changes only when the save runs.
        waitFor(() -> WarJobsTest.db("SELECT MONTH FROM GAME_TIME") == Calendar.JULY ? true : null);
        // Day 1 shows the save was written on the tick onto July 1 itself, not on a later tick.
        assertEquals(1, WarJobsTest.db("SELECT DAY FROM GAME_TIME"));
    }

    /** The toolbar back button on a screen returns to the previous screen of the game's back stack. */
    @Test
    public void backThroughBackStack() {
        MainActivity main = game();
        LawsActivity laws = GovernmentJobsTest.open(main, MainMenuItemType.LAWS, LawsActivity.class);
        click(laws.findViewById(R.id.messagesButton));
        MessagesActivity messages = follow(laws, MessagesActivity.class);
        // Waits out the 1000 ms after resume before tapping the toolbar back button.
        idleFor(1000);
        click(messages.findViewById(R.id.backButton));
        assertTrue(messages.isFinishing());
        // Back is done by starting the previous screen, so the next started intent names
        // LawsActivity while Messages finishes.
        Intent back = shadowOf(messages).getNextStartedActivity();
        assertEquals(LawsActivity.class.getName(), back.getComponent().getClassName());
    }

    /** The clock stops on 31 Dec 1949 with the end dialog; Continue moves on to 1 Jan 1950. */
    @Test
    public void endOfGamePeriod() {
        MainActivity main = game();
        // The last day of the period, so the first tick reaches the end.
        setDate(1949, Calendar.DECEMBER, 31);
        play(main);
        // waitFor returns the fragment as soon as the "endDialog" tag is found.
        DialogFragment end = waitFor(() -> (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("endDialog"));
        assertEquals(1949, CalendarController.getInstance().getCurrentDate().get(Calendar.YEAR));
        // Day 365 of non-leap 1949 is December 31, so the clock stopped without stepping into
        // 1950.
        assertEquals(365, CalendarController.getInstance().getCurrentDate().get(Calendar.DAY_OF_YEAR));
        // noButton is the end dialog's Continue; pressing it moves the date to 1 Jan 1950.
        press(end, R.id.noButton);
        assertEquals(1950, CalendarController.getInstance().getCurrentDate().get(Calendar.YEAR));
        // The game marks that the period end has been passed, as checked through
        // isBugfixDoubleWin.
        assertTrue(CalendarController.getInstance().isBugfixDoubleWin());
    }

    /** A rating below 1 on a day tick of the running clock is a defeat; Continue restores rating 5 and clears the flag. */
    @Test
    public void defeatByRatingAndContinue() {
        MainActivity main = game();
        // The clock is started first, since the rating is only checked on a day tick of the
        // running clock.
        play(main);
        // 0 is below the defeat threshold of 1, so the next tick raises DEFEAT.
        PlayerCountry.getInstance().getMainResources().setRating(0);
        DialogFragment defeat = waitFor(() -> (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(EventType.DEFEAT.name()));
        assertEquals(1, CalendarController.getInstance().getGameTime().getIsDefeated());
        // The cause of the defeat is kept in shared preferences under "DefeatCause".
        assertEquals("RATING", GameEngineController.getShared().getString("DefeatCause", null));
        press(defeat, R.id.continueButton);
        // Continue sets the rating back to 5 and resets the defeat flag in GAME_TIME to 0.
        assertEquals(5, PlayerCountry.getInstance().getMainResources().getRating(), 0);
        assertEquals(0, CalendarController.getInstance().getGameTime().getIsDefeated());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(EventType.DEFEAT.name()));
    }

    /** When every country shares the player's ideology the ideological victory is shown, once per game. */
    @Test
    public void ideologicalVictoryOnce() {
        MainActivity main = game();
        // No victory dialog exists before the ideologies converge, so the one found later comes
        // from endZeroDay.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(EventType.VICTORY_DIALOG.name()));
        IdeologyType ideology = IdeologyController.getInstance().getIdeology().getCurrentIdeology();
        // Both regular and annexed countries are set to the player's ideology, because the victory
        // check needs every country to share it.
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            country.setIdeologyType(ideology);
        }
        for (AnnexedCountry country : AnnexationController.getInstance().getAnnexedCountries()) {
            country.setIdeologyType(ideology);
        }
        // endZeroDay runs the victory check; null is passed for its argument.
        IdeologyController.getInstance().endZeroDay(null);
        idle();
        ((DialogFragment) shown(main, EventType.VICTORY_DIALOG)).dismiss();
        // Dismisses and lets the fragment removal complete before the second check.
        idle();
        // All countries still share the ideology, so no dialog here proves the victory is shown
        // once per game.
        IdeologyController.getInstance().endZeroDay(null);
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(EventType.VICTORY_DIALOG.name()));
    }

    /** After an update that made fossil resources unavailable, the main screen lists them once. */
    @Test
    public void unavailableResourcesNotice() {
        // The first launch only sets up the game; the notice is shown on the next creation of the
        // main screen.
        game();
        EnumMap<FossilBuildingType, Boolean> lost = new EnumMap<>(FossilBuildingType.class);
        // Marks the first fossil type as lost; the test needs just one entry.
        lost.put(FossilBuildingType.values()[0], true);
        GameEngineController.getInstance().setUnavailableFossilResourcesAfterUpdate(lost);
        // A second MainActivity launch reads the stored map while it is created.
        MainActivity main = GameTestSupport.launch(MainActivity.class, null);
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof UnavailableResourcesAfterUpdateDialog));
        // The stored map is cleared to null once shown, so a further launch shows no notice.
        assertNull(GameEngineController.getInstance().getUnavailableFossilResourcesAfterUpdate());
    }

    /** A new game with "launch tutorial" on starts at step 1, and the clock does not run during the step. */
    @Test
    public void tutorialStartsAndHoldsTheClock() {
        MainActivity main = tutorial();
        // A tutorial new game begins at step 1.
        assertEquals(1, InteractiveController.getInstance().getStep());
        play(main);
        // The speed press is ignored during a tutorial step, so the clock stays stopped.
        assertFalse(CalendarController.getInstance().isPlayed());
    }

    /** Back during the tutorial asks to stop it; Yes jumps to the last step, Back again ends it and the clock runs. */
    @Test
    public void stopTutorial() {
        MainActivity main = tutorial();
        idleFor(1000);
        // Sent as a key event through onKeyDown, not onBackPressed, so the tutorial's key handling
        // is reached.
        backKey(main);
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        // Yes jumps to step 31, the last step.
        assertEquals(31, InteractiveController.getInstance().getStep());
        idleFor(1000);
        backKey(main);
        // Back on the last step ends the tutorial, leaving step 0.
        assertEquals(0, InteractiveController.getInstance().getStep());
        play(main);
        assertTrue(CalendarController.getInstance().isPlayed());
    }

    /** A game past its first run with the "launch tutorial" setting off, from the launcher. */
    private static MainActivity game() {
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the value is stored before the
        // start reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserSettingsController.kSPHeaderFilename, 0).edit()
                .putBoolean("tutorialOptionState", false).commit();
        return ToolbarJobsTest.start();
    }

    /** A new game started from the menu with the "launch tutorial" setting on. */
    private static MainActivity tutorial() {
        MainActivity main = game();
        // Written only after the first game has started, so that launch had no tutorial while the
        // new game gets one.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserSettingsController.kSPHeaderFilename, 0).edit()
                .putBoolean("tutorialOptionState", true).commit();
        // Reloads the user settings, so the controller sees the new true value before the restart.
        UserSettingsController.init();
        return newGame(main);
    }

    /** The menu's "new game", confirmed. */
    private static MainActivity newGame(MainActivity main) {
        // Opens the main menu and presses its "new game" item, which raises the confirmation.
        press(openMenu(main), R.id.newGame);
        return confirmRestart(main);
    }

    /** Confirms a restart and follows to the restarted main screen, past the code's own silent Google sign-in start. */
    private static MainActivity confirmRestart(MainActivity main) {
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        // Polls the started intents: one for another screen is popped and null returned so polling
        // goes on; null means none yet; a MainActivity intent is only peeked and returned, ending
        // the wait.
        waitFor(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            if (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(main).getNextStartedActivity();
                return null;
            }
            return next;
        });
        // follow consumes the MainActivity intent left in place and brings up that screen.
        return follow(main, MainActivity.class);
    }

    /** The system Back key, as the window hands it to the screen. */
    private static void backKey(MainActivity main) {
        // Only ACTION_DOWN is delivered, as onKeyDown expects.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void setDate(int year, int month, int day) {
        // Calendar.getInstance gives the current time of day; set changes just year, month and
        // day, so hours and minutes stay as they are.
        Calendar date = Calendar.getInstance();
        // month is a 0-based Calendar constant, e.g. Calendar.JUNE is 5.
        date.set(year, month, day);
        CalendarController.getInstance().setCurrentDate(date);
    }

    /** Presses the toolbar's fast speed, once the no-tap period after a resume has passed. */
    private static void play(MainActivity main) {
        // Waits 1000 ms so the no-tap period after resume is over before the press.
        idleFor(1000);
        main.findViewById(R.id.accelerateButton).performClick();
        idle();
    }

    private static String text(MainActivity activity, int id) {
        // Reads the view as a TextView; a non-text view id would throw ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
