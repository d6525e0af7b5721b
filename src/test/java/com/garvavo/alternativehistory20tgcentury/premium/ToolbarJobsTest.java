/*
 * Exercises the main menu's clock controls, toolbar cells, side buttons and notifications by
 * clicking the real views, then checks the controllers, preferences and labels they change. Every
 * test begins with start, which calls launch to store the first run as done and the tutorial as
 * off before starting from the launcher. start then idles eleven seconds so that a timed sale
 * offer can appear and be closed. click and shown come from WarJobsTest, and laidOut and start are
 * package-visible so other tests can reuse them. The tab host shadows named in the Config are
 * registered for this class.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MapActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.math.RoundingMode;

/** Jobs of the game clock, toolbar and side buttons, run from the launcher. */
@RunWith(FreshProcessRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class ToolbarJobsTest {

    /** Play, fast-forward and pause set the clock's speed and the checked button. */
    @Test
    public void playFastPause() {
        MainActivity main = start();
        CalendarController clock = CalendarController.getInstance();
        click(main.findViewById(R.id.playButton));
        // Play starts the clock and marks its button checked; the checked button is read from
        // CalendarController, not from the view.
        assertTrue(clock.isPlayed());
        assertEquals(R.id.playButton, clock.getCheckedButton());
        click(main.findViewById(R.id.accelerateButton));
        assertEquals(R.id.accelerateButton, clock.getCheckedButton());
        // Pause both stops the clock and moves the checked mark back to the pause button.
        click(main.findViewById(R.id.pauseButton));
        assertFalse(clock.isPlayed());
        assertEquals(R.id.pauseButton, clock.getCheckedButton());
    }

    /** A played day moves the date label on and adds the day's budget growth to the gold. */
    @Test
    public void dayTick() {
        MainActivity main = start();
        double gold = PlayerCountry.getInstance().getMainResources().getBudget();
        String day = text(main, R.id.phDate);
        click(main.findViewById(R.id.accelerateButton));
        // The supplier returns null while the date label still shows the captured day, and true
        // once it differs, so the wait ends on the first day change.
        GameTestSupport.waitFor(() -> day.equals(text(main, R.id.phDate)) ? null : true);
        // Pausing stops further ticks before the budget is compared.
        click(main.findViewById(R.id.pauseButton));
        // Only a change is checked, with a tolerance of 0.001, so a day that lowers the budget
        // passes as well.
        assertNotEquals(gold, PlayerCountry.getInstance().getMainResources().getBudget(), 0.001);
    }

    /** The side buttons switch between the three resource cells and gold, gems, population, rating. */
    @Test
    public void mainResourcePanel() {
        MainActivity main = start();
        // The resource side button hides the gold icon, shows the first resource cell's text and
        // becomes the checked side button.
        click(main.findViewById(R.id.btPlayerResources));
        assertEquals(View.GONE, main.findViewById(R.id.imgMoney).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolTextRes).getVisibility());
        assertEquals(R.id.btPlayerResources, CalendarController.getInstance().getSideCheckedButton());
        // The gold side button brings the gold icon back, and the gold label is then filled.
        click(main.findViewById(R.id.btGemsGold));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgMoney).getVisibility());
        assertEquals(R.id.btGemsGold, CalendarController.getInstance().getSideCheckedButton());
        assertFalse(text(main, R.id.phMoney).isEmpty());
    }

    /** The gold cell explains where the income comes from. */
    @Test
    public void incomeExplanation() {
        MainActivity main = start();
        click(main.findViewById(R.id.phLayoutMoney));
        // Tapping the gold cell raises an INCOME_OTHER dialog whose first tip must be the income
        // explanation string.
        TextView tip = shown(main, EventType.INCOME_OTHER).requireView().findViewById(R.id.firstTip);
        assertEquals(main.getString(R.string.income_money_tips), tip.getText().toString());
    }

    /** A resource chosen in a cell's list is kept in the settings and its amount shown in that cell. */
    @Test
    public void customiseResourceCells() {
        MainActivity main = start();
        click(main.findViewById(R.id.btPlayerResources));
        click(main.findViewById(R.id.clickFirstCell));
        // The cell's list opens as a PopupWindow, found through Robolectric's record of the latest
        // popup shown for the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's list is not laid out on its own, so laidOut gives it room before rows are
        // looked up.
        RecyclerView list = laidOut(popup.getContentView().findViewById(R.id.recyclerPopup));
        // Cell 1's resource is captured so the test can show that the tap changes it.
        Enum<?> before = UserSettingsController.getResToolbar(1);
        // Row 0 is the military header, row 1 the first military good.
        click(list.findViewHolderForAdapterPosition(1).itemView);
        Enum<?> chosen = UserSettingsController.getResToolbar(1);
        assertNotEquals(before, chosen);
        // The label must show the chosen resource's amount formatted by NumberHelp with 0
        // decimals, rounded half up, so 12.5 would show as 13.
        assertEquals(NumberHelp.get(PlayerCountry.getInstance().getResourcesByType(chosen), 0, RoundingMode.HALF_UP),
                text(main, R.id.toolTextRes));
    }

    /** The flag opens the player's country card and pauses the game. */
    @Test
    public void countryCard() {
        MainActivity main = start();
        // Playing first lets the test show that opening the card pauses the clock.
        click(main.findViewById(R.id.playButton));
        click(main.findViewById(R.id.icCountryInfo));
        shown(main, EventType.PLAYER_COUNTRY_INFO);
        assertFalse(CalendarController.getInstance().isPlayed());
    }

    /** The menu button opens the in-game menu. */
    @Test
    public void inGameMenu() {
        MainActivity main = start();
        click(main.findViewById(R.id.btMenu));
        // The in-game menu is found by its fragment tag, settingsDialog.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("settingsDialog") != null);
    }

    /** The gift gives the daily bonus once, then tells how long to come back in. */
    @Test
    public void dailyBonus() {
        MainActivity main = start();
        click(main.findViewById(R.id.comesBack));
        // The first tap gives the free daily resource dialog, after which the countdown label must
        // be visible.
        shown(main, EventType.FREE_EVERYDAY_RESOURCE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.timeLeft).getVisibility());
        click(main.findViewById(R.id.comesBack));
        // A second tap within the waiting period gives only an info dialog.
        shown(main, EventType.BASE_INFO);
    }

    /** A bandit warning shows its banner, and the emblem then opens the map. */
    @Test
    public void banditWarningOpensMap() {
        MainActivity main = start();
        // Calls the activity's notification method directly, so no bandits have to appear during
        // play.
        main.notifyBanditsHaveAppeared(BanditType.ROBBERS);
        GameTestSupport.idle();
        // findViewById returns null once the banner is removed, so a non-null result means the
        // banner is in the view tree.
        assertNotNull(main.findViewById(R.id.notificationContainer));
        click(main.findViewById(R.id.emblemBack));
        // Waits until the emblem's tap has started another activity, then checks that it is the
        // map.
        Intent map = GameTestSupport.waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
    }

    /** The play button's hint runs until the first press, which is remembered. */
    @Test
    public void playHint() {
        MainActivity main = start();
        SharedPreferences prefs = GameEngineController.getShared();
        // A fresh install has no play press stored, and the false default keeps a missing key
        // false.
        assertFalse(prefs.getBoolean("FirstPlayPress", false));
        click(main.findViewById(R.id.playButton));
        assertTrue(prefs.getBoolean("FirstPlayPress", false));
        // The first press also hides the button's hint animation.
        assertEquals(View.GONE, main.findViewById(R.id.playButtonAnimation).getVisibility());
    }

    /** The background timer takes the bandit banner down ten seconds after it appeared. */
    @Test
    public void bannerTimesOut() {
        MainActivity main = start();
        // What BanditsController does when bandits become active.
        main.notifyBanditsHaveAppeared(BanditType.ROBBERS);
        // The timer's bandit countdown is started here; without it, nothing would take the banner
        // down when the time runs out.
        TimerController.getInstance().startBanditNotification();
        GameTestSupport.idle();
        assertNotNull(main.findViewById(R.id.notificationContainer));
        // Idling 10.5 seconds passes the ten-second timeout with a margin, so the banner must be
        // gone.
        GameTestSupport.idleFor(10_500);
        assertNull(main.findViewById(R.id.notificationContainer));
    }

    /** Starts a game past its first run and closes the sale offer its timer brings. */
    static MainActivity start() {
        MainActivity main = launch();
        // Eleven seconds of idle time let the sale offer's timer fire before the test starts
        // clicking.
        GameTestSupport.idleFor(11_000);
        Fragment offer = main.getSupportFragmentManager().findFragmentByTag(EventType.SELL_OUT.name());
        // The offer is closed only if it appeared, so start works whether or not the timer showed
        // it.
        if (offer != null) {
            click(offer.requireView().findViewById(R.id.close));
        }
        return main;
    }

    /** Opens the game past its first run (country chosen, tutorial turned off in the settings), from the launcher. */
    static MainActivity launch() {
        // Both values are committed before the launch, so neither the first-run country selection
        // nor the tutorial opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefs", 0).edit()
                .putBoolean("FirstLoadGameSelectCountry", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences(UserSettingsController.kSPHeaderFilename, 0).edit()
                .putBoolean("tutorialOptionState", false).commit();
        return GameTestSupport.startFromLauncher();
    }

    /** Lays a list out tall enough for all its rows to exist. */
    static RecyclerView laidOut(RecyclerView list) {
        // EXACTLY specs of 1000 by 20,000 pixels force the list to that size. RecyclerView creates
        // holders only for rows inside its bounds, and findViewHolderForAdapterPosition returns
        // null for the rest, so a tall list makes every row reachable.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20_000);
        return list;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
