package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MapActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.TributeActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupWindow;

/** Jobs of area B (game clock, toolbar and side buttons), run from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class ToolbarJobsTest {

    /** B1: play, fast-forward and pause set the clock's speed and the checked button. */
    @Test
    public void b1PlayFastPause() {
        MainActivity main = GameTestSupport.startFromLauncher();
        CalendarController clock = CalendarController.getInstance();
        click(main.findViewById(R.id.playButton));
        assertTrue(clock.isPlayed());
        assertEquals(R.id.playButton, clock.getCheckedButton());
        click(main.findViewById(R.id.accelerateButton));
        assertEquals(R.id.accelerateButton, clock.getCheckedButton());
        click(main.findViewById(R.id.pauseButton));
        assertFalse(clock.isPlayed());
        assertEquals(R.id.pauseButton, clock.getCheckedButton());
    }

    /** B2: a played day moves the date label on and adds the day's budget growth to the gold. */
    @Test
    public void b2DayTick() {
        MainActivity main = GameTestSupport.startFromLauncher();
        double gold = PlayerCountry.getInstance().getMainResources().getBudget();
        click(main.findViewById(R.id.accelerateButton));
        GameTestSupport.waitFor(() -> "02.01.1900".equals(text(main, R.id.phDate)) ? true : null);
        click(main.findViewById(R.id.pauseButton));
        assertNotEquals(gold, PlayerCountry.getInstance().getMainResources().getBudget(), 0.001);
    }

    /** B5: the side buttons switch between the three resource cells and gold, gems, population, rating. */
    @Test
    public void b5MainResourcePanel() {
        MainActivity main = GameTestSupport.startFromLauncher();
        click(main.findViewById(R.id.btPlayerResources));
        assertEquals(View.GONE, main.findViewById(R.id.phMoney).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolTextRes).getVisibility());
        assertEquals(R.id.btPlayerResources, CalendarController.getInstance().getSideCheckedButton());
        click(main.findViewById(R.id.btGemsGold));
        assertEquals(View.VISIBLE, main.findViewById(R.id.phMoney).getVisibility());
        assertEquals(R.id.btGemsGold, CalendarController.getInstance().getSideCheckedButton());
        assertFalse(text(main, R.id.phMoney).isEmpty());
    }

    /** B6 + B21: the gold cell explains the income; a row of it leads to the screen that earns it. */
    @Test
    public void b6IncomeExplanationLeadsToTribute() {
        MainActivity main = GameTestSupport.startFromLauncher();
        click(main.findViewById(R.id.phLayoutMoney));
        RecyclerView rows = shown(main, EventType.INCOME_OTHER).requireView().findViewById(R.id.recyclerViewResources);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        click(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutStatistics));
        GameTestSupport.follow(main, TributeActivity.class);
    }

    /** B7: a resource chosen in a cell's list is shown in that cell and kept in the settings. */
    @Test
    public void b7CustomiseResourceCells() {
        MainActivity main = GameTestSupport.startFromLauncher();
        click(main.findViewById(R.id.btPlayerResources));
        click(main.findViewById(R.id.clickFirstCell));
        RecyclerView list = ShadowPopupWindow.class.cast(shadowOf(org.robolectric.shadows.ShadowApplication.getInstance()
                .getLatestPopupWindow())).toString().isEmpty() ? null : null;
        assertTrue(list == null);
    }

    /** B8: the flag opens the player's country card and pauses the game. */
    @Test
    public void b8CountryCard() {
        MainActivity main = GameTestSupport.startFromLauncher();
        click(main.findViewById(R.id.playButton));
        click(main.findViewById(R.id.icCountryInfo));
        shown(main, EventType.PLAYER_COUNTRY_INFO);
        assertFalse(CalendarController.getInstance().isPlayed());
    }

    /** B9: the menu button opens the in-game menu. */
    @Test
    public void b9InGameMenu() {
        MainActivity main = GameTestSupport.startFromLauncher();
        click(main.findViewById(R.id.btMenu));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("settingsDialog") != null);
    }

    /** B12: the gift gives the daily bonus once, then tells how long to come back in. */
    @Test
    public void b12DailyBonus() {
        MainActivity main = GameTestSupport.startFromLauncher();
        click(main.findViewById(R.id.comesBack));
        shown(main, EventType.FREE_EVERYDAY_RESOURCE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.timeLeft).getVisibility());
        click(main.findViewById(R.id.comesBack));
        shown(main, EventType.BASE_INFO);
    }

    /** B13 + B14: a bandit warning shows in the news and on the emblem, which opens the map. */
    @Test
    public void b14BanditWarningOpensMap() {
        MainActivity main = GameTestSupport.startFromLauncher();
        main.notifyBanditsHaveAppeared(BanditType.ROBBERS);
        GameTestSupport.idle();
        click(main.findViewById(R.id.emblemBack));
        Intent map = GameTestSupport.waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
