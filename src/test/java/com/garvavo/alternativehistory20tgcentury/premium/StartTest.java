/*
 * Checks what the first and later starts of the game leave behind: the main menu's widgets, the
 * first-run country selection, the shared preferences and the saved player country. Each test
 * starts from the launcher through GameTestSupport and reads controller instances such as
 * PlayerCountry and CalendarController right after the start. chooseCountry drives the selection
 * dialog's spinner and Start button, then follows to the main menu that replaces the old one.
 * secondStartLoadsTheSavedGame chains a first start, a country choice, a quit and a second start
 * to check that the choice survives.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountrySelectDialog;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The program starts from its launcher and reaches the main menu. */
@RunWith(FreshProcessRunner.class)
public class StartTest {

    /** The country picked in the tests; the fresh database holds country 13. */
    private static final int CHOSEN = 0;

    @Test
    public void firstStartShowsMainMenuToolbarAndCountrySelection() {
        MainActivity main = GameTestSupport.startFromLauncher();

        RecyclerView menu = main.findViewById(R.id.emptyRecView);
        // The main menu list is expected to hold 25 entries, both here and after loading a saved
        // game.
        assertEquals(25, menu.getAdapter().getItemCount());
        assertEquals("01.01.1900", text(main, R.id.phDate));
        // A fresh start leaves the clock paused, so the pause button is the checked one.
        assertEquals(R.id.pauseButton, CalendarController.getInstance().getCheckedButton());
        // The rating label shows the rating truncated to an int, so a rating of 57.9 must appear
        // as 57.
        assertEquals(String.valueOf((int) PlayerCountry.getInstance().getMainResources().getRating()),
                text(main, R.id.phRating));
        assertFalse(text(main, R.id.phMoney).isEmpty());
        assertFalse(text(main, R.id.phGems).isEmpty());
        assertFalse(text(main, R.id.phPopulation).isEmpty());
        // On the first run the country selection dialog sits over the menu under the tag
        // chooseCountry.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("chooseCountry")
                instanceof PlayerCountrySelectDialog);
    }

    // A start after one whose image scaling failed rescales every image; once that succeeds, the
    // next start must not rescale everything again.
    @Test
    public void startAfterFailedRescaleClearsTheRescaleFlag() {
        // commit writes synchronously, so the flag is stored before the launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefs", 0).edit()
                .putBoolean("ForceRescale", true).commit();

        GameTestSupport.startFromLauncher();

        SharedPreferences prefs = GameEngineController.getShared();
        // With a default of true, a missing key fails too; only an explicitly stored false passes.
        assertFalse(prefs.getBoolean("ForceRescale", true));
        // After the rescale succeeds, DisplayVersion must hold 1, and -1 here would mean the key
        // was never written.
        assertEquals(1, prefs.getInt("DisplayVersion", -1));
    }

    @Test
    public void firstRunCountrySelectionStartsNewGameWithThatCountry() {
        MainActivity main = chooseCountry(GameTestSupport.startFromLauncher(), CHOSEN);

        assertEquals(CHOSEN, PlayerCountry.getInstance().getId());
        // Row 1 of the player country repository holds the saved choice.
        assertEquals(CHOSEN, new PlayerCountryRepository().findById(1).getId());
        SharedPreferences prefs = GameEngineController.getShared();
        assertTrue(prefs.getBoolean("FirstLoadGameSelectCountry", false));
        assertEquals(CHOSEN, prefs.getInt("LastPlayedCountryId", -1));
        // Relationships are recomputed from the chosen country's row of the attitude table.
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            int attitude = CountryConstants.attitudes[CHOSEN][country.getId()];
            // An attitude of -1 maps to a relationship of 25, 1 maps to 75 and anything else to
            // 50. For example, a country with attitude -1 must end at exactly 25, since the delta
            // is 0.
            assertEquals(attitude == -1 ? 25 : attitude == 1 ? 75 : 50, country.getRelationship(), 0);
        }
        assertEquals("01.01.1900", text(main, R.id.phDate));
        // After Start the selection dialog must be gone from the reloaded menu.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("chooseCountry"));
    }

    @Test
    public void secondStartLoadsTheSavedGame() {
        MainActivity first = chooseCountry(GameTestSupport.startFromLauncher(), CHOSEN);
        GameTestSupport.quit(first);
        // Checked before the second start, so a failure here points at saving rather than loading.
        assertEquals(CHOSEN, new PlayerCountryRepository().findById(1).getId());

        MainActivity second = GameTestSupport.startFromLauncher();

        assertEquals(CHOSEN, PlayerCountry.getInstance().getId());
        // A saved game skips the country selection.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("chooseCountry"));
        assertEquals("01.01.1900", text(second, R.id.phDate));
        assertEquals(25, ((RecyclerView) second.findViewById(R.id.emptyRecView)).getAdapter().getItemCount());
    }

    /** Picks a country in the first-run selection, presses Start and returns the reloaded main menu. */
    private static MainActivity chooseCountry(MainActivity main, int countryId) {
        PlayerCountrySelectDialog dialog = (PlayerCountrySelectDialog) main.getSupportFragmentManager()
                .findFragmentByTag("chooseCountry");
        assertNotNull(dialog);
        Spinner spinner = dialog.requireView().findViewById(R.id.countriesSpinner);
        // The loop does not stop at a match, so if ids repeat, the last matching row ends up
        // selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            // CountryLightweight.id is the country id of each row.
            if (((com.garvavo.alternativehistory20tgcentury.premium.adapters.PlayerCountrySelectAdapter.CountryLightweight)
                    spinner.getItemAtPosition(i)).id == countryId) {
                spinner.setSelection(i);
            }
        }
        // Idling lets the spinner's selection take effect before Start is pressed.
        GameTestSupport.idleFor(100);
        dialog.requireView().findViewById(R.id.yesButton).performClick();
        // Start replaces the main menu, so the helper follows to the new MainActivity and returns
        // that one.
        return GameTestSupport.follow(main, MainActivity.class);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
