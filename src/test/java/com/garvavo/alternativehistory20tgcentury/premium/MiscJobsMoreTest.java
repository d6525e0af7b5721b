/*
 * Drives further war, parley, news-ticker, achievement and rating jobs on a game started from the
 * launcher. Wars are set up through enemyAttack, which asks InvasionController for an attack by
 * the first foreign country and returns that country's first invasion; peace talks are opened
 * directly with openTalks, carrying the same extras as the parley list. Dialogs are found by their
 * event names, and clock-dependent checks wait on the looper with idleFor or waitFor. The parley
 * tap test sends raw touch events at a fixed screen size to go through real touch dispatch.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.foreignCountry;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.press;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MissionsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ParleyTradeOrResultActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ParleyWarActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.NewsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyWarType;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.EnumMapToGson;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpinnerWithHeaderPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.EnumMap;

/** Further jobs (war results, parley, news ticker, achievements), run from the launcher. */
@RunWith(FreshProcessRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class MiscJobsMoreTest {

    /** An unarmed player loses the enemy's battle at once; closing the loss dialog clears the war end. */
    @Test
    public void lostWar() {
        MainActivity main = start();
        PlayerCountry player = PlayerCountry.getInstance();
        // Removes each unit type's whole count outside invasions, so the player has no army to
        // fight with.
        for (ArmyUnitType type : ArmyUnitType.values()) {
            player.decArmyUnitByType(type, player.getArmyByTypeWithoutInv(type));
        }
        // Strength 100 makes the enemy far stronger than the player.
        Invasion invasion = enemyAttack(100);
        // The invasion id is registered as a string so the START_WAR3D dialog takes up this war.
        InvasionController.getInstance().getInvasionCount().add(String.valueOf(invasion.getInvasionId()));
        GameTestSupport.openDialog(main, EventType.START_WAR3D, null);
        GameTestSupport.idleFor(1000);
        // With no army the battle is lost at once; closeDialog on the loss dialog clears the
        // current war end.
        press(shown(main, EventType.WAR_END_LOSE), R.id.closeDialog);

        assertNull(InvasionController.getInstance().getCurrentWarEnd());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(EventType.WAR_END_LOSE.name()));
    }

    /** The engine's losses event lists each lost unit type. */
    @Test
    public void lossesListed() {
        MainActivity main = start();
        EnumMap<ArmyUnitType, String> lost = new EnumMap<>(ArmyUnitType.class);
        lost.put(ArmyUnitType.SWORDSMAN, "5");
        // Two unit types lost, so two rows are expected.
        lost.put(ArmyUnitType.HORSEMAN, "2");
        Bundle bundle = new Bundle();
        // The map is sent as JSON under "losses", serialized by EnumMapToGson's own Gson.
        bundle.putString("losses", EnumMapToGson.outInstance().getGson().toJson(lost));
        Fragment dialog = GameTestSupport.openDialog(main, EventType.LOSSES_DIALOG, bundle);
        assertNotNull(dialog);
        assertEquals(2, ((RecyclerView) dialog.getView().findViewById(R.id.stockView)).getAdapter().getItemCount());
    }

    /** Annexing a country shows its trophies (factories, gold, people). */
    @Test
    public void trophiesShown() {
        MainActivity main = start();
        Country country = foreignCountry();
        // Annexation raises the TROPHY dialog; the looper is run before looking for it.
        AnnexationController.getInstance().annexCountry(country, -1, -1);
        GameTestSupport.idleFor(1000);
        Fragment trophy = shown(main, EventType.TROPHY);
        // More than one row: the trophies come as separate rows.
        assertTrue(((RecyclerView) trophy.getView().findViewById(R.id.trophiesView)).getAdapter().getItemCount() > 1);
    }

    /** In the peace talks, "close" ends the parley as failed and opens the war-goes-on screen. */
    @Test
    public void parleyRefused() {
        MainActivity main = start();
        // Strength ratio 1 sets off a war, but the tests only need it to exist.
        Invasion invasion = enemyAttack(1);
        ParleyTradeOrResultActivity talks = openTalks(main, invasion, ParleyDialogType.WE_OFFER);
        // close ends the talks as FAIL and starts the talks screen again in BE_WAR mode.
        click(talks.findViewById(R.id.closeTradeButton));

        assertEquals(ParleyWarType.FAIL, invasion.getParleyWar());
        Intent next = shadowOf(talks).getNextStartedActivity();
        assertEquals(ParleyDialogType.BE_WAR, next.getSerializableExtra("ParleyDialogType"));
    }

    /** In the talks, one tap on the add row's + opens the requirement list once (at the start's size, where the row shows). */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    public void parleyPlusOpensList() {
        MainActivity main = start();
        Invasion invasion = enemyAttack(1);
        ParleyTradeOrResultActivity talks = openTalks(main, invasion, ParleyDialogType.WE_DEMAND);
        View plus = talks.findViewById(R.id.fourItem).findViewById(R.id.addIcon);
        // Takes the icon's centre in window coordinates, e.g. at (100, 200) with size 40×40 the
        // tap goes to (120, 220).
        int[] at = new int[2];
        plus.getLocationInWindow(at);
        float x = at[0] + plus.getWidth() / 2f;
        float y = at[1] + plus.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sends DOWN and UP 50 ms apart through the decor view, so normal touch dispatch decides
        // which view gets the tap.
        talks.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        talks.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        GameTestSupport.idleFor(1200);

        // Exactly one popup: one tap opens the list once, not twice.
        assertEquals(1, talks.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SpinnerWithHeaderPopup).count());
    }

    /** A war whose battle has come, tapped in the parley list, closes the list; the screen under it shows "battle already". */
    @Test
    public void parleyNotices() {
        MainActivity main = start();
        Invasion invasion = enemyAttack(1);
        GameTestSupport.idleFor(1000);
        click(main.findViewById(R.id.parleyButton));
        ParleyWarActivity list = GameTestSupport.follow(main, ParleyWarActivity.class);
        ViewGroup rows = list.findViewById(R.id.parleyWarList);
        // The newest war, the one just created, is the list's last row; it is taken before the
        // ticks.
        View war = rows.getChildAt(rows.getChildCount() - 1);
        // The game's day ticks bring the enemy army to the player, and its battle is fought.
        for (int day = 0; day < 1000 && invasion.getIsAttack() == 1 && invasion.getDaysLeft() > 0; day++) {
            InvasionController.getInstance().dayChangedEvent(new Date());
        }
        // Tapping a war whose battle has come closes the list.
        click(war);
        assertTrue(list.isFinishing());
        // Back on main, the PARLEY_FAIL dialog tells that the battle has already happened.
        GameTestSupport.back(main, list);

        Fragment fail = shown(main, EventType.PARLEY_FAIL);
        assertEquals(main.getString(R.string.parley_battle_already),
                ((TextView) fail.getView().findViewById(R.id.redCapsText)).getText().toString());
    }

    /** The day's most important news becomes the ticker text. */
    @Test
    public void newsTicker() {
        MainActivity main = start();
        NewsController news = NewsController.getInstance();
        String text = "Ticker test news";
        // Adds the news with weight 1000 and ticks a day until it becomes the top message, at most
        // 100 tries.
        for (int day = 0; day < 100 && !text.equals(news.getTopMessage()); day++) {
            news.addNews(text, 1000);
            news.dayChangedEvent(new Date());
        }
        // The ticker updates while the clock runs, so it is started, then paused again once the
        // text shows.
        click(main.findViewById(R.id.accelerateButton));
        GameTestSupport.waitFor(() -> text.equals(((TextView) main.findViewById(R.id.newsView)).getText().toString()) ? true : null);
        click(main.findViewById(R.id.pauseButton));
    }

    /** The achievements tab's "go to" on the first open achievement opens the screen where it is done. */
    @Test
    public void achievementGoTo() {
        MainActivity main = start();
        click(main.findViewById(R.id.missionsButton));
        MissionsActivity missions = GameTestSupport.follow(main, MissionsActivity.class);
        ((TabHost) missions.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Lets the switch to tab 2, achievements, settle before the list is laid out.
        GameTestSupport.idleFor(1000);
        RecyclerView list = ToolbarJobsTest.laidOut(missions.findViewById(R.id.emptyRecView));
        View action = null;
        // Walks rows from 0 until one's action button has a click listener, the first achievement
        // that can be acted on.
        for (int row = 0; action == null || !action.hasOnClickListeners(); row++) {
            action = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnAction);
        }
        click(action);
        // Any started screen satisfies the check; its kind is not compared.
        assertNotNull(shadowOf(missions).getNextStartedActivity());
    }

    /** On the player's card, the local rating's army row lists the countries by army score. */
    @Test
    public void localRating() {
        MainActivity main = start();
        click(main.findViewById(R.id.icCountryInfo));
        View card = shown(main, EventType.PLAYER_COUNTRY_INFO).getView();
        // Two right switches move the card to the page holding the score container.
        click(card.findViewById(R.id.ivSwitchRight));
        click(card.findViewById(R.id.ivSwitchRight));
        click(card.findViewById(R.id.powerScoreContainer));
        GameTestSupport.idle();
        // The rating list is a dialog tagged "local-rating".
        DialogFragment rating = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("local-rating");
        ListView list = rating.getView().findViewById(R.id.spinnerPopupList);
        // More than one row: it ranks several countries, not only the player.
        assertTrue(list.getAdapter().getCount() > 1);
    }

    /** Opens the parley talks of the given kind over the invasion, as the parley list does. */
    private static ParleyTradeOrResultActivity openTalks(MainActivity main, Invasion invasion, ParleyDialogType type) {
        // The extras carry the invader's id, the invasion id and the kind of talks.
        Intent intent = new Intent(main, ParleyTradeOrResultActivity.class)
                .putExtra("countryId", invasion.getInvaderCountryId())
                .putExtra("invasionId", invasion.getInvasionId())
                .putExtra("ParleyDialogType", type);
        return GameTestSupport.launch(ParleyTradeOrResultActivity.class, intent);
    }

    /** An enemy army of the given strength ratio sets off against the player. */
    private static Invasion enemyAttack(double strength) {
        Country enemy = foreignCountry();
        // Creating the attack must succeed; the country's first invasion is then the one returned.
        assertTrue(InvasionController.getInstance().createAttackAgainstPlayer(enemy.getId(), strength));
        return InvasionController.getInstance().getInvasionsByCountry(enemy.getId()).get(0);
    }
}
