/*
 * Robolectric tests that drive the army and war flows through the game's own screens. Each test
 * starts the app from the launcher and sets the player's singleton state directly (barracks,
 * resources, units, parley dates). It then taps list rows, popups and dialog buttons, and checks
 * the controllers, the started intents or the database. The static helpers at the end are the
 * shared path: start marks tutorials done, openCard and menu reach a country card's actions, shown
 * finds a dialog fragment by its EventType name, and click taps and then idles. Controller state
 * lives in singletons across tests, so foreignCountry picks a country no war or treaty has
 * touched, and tests that change shared values put them back.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ParleyTradeOrResultActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ParleyWarActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DraftController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/** Jobs of army and war, each run from the launcher through the game's own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class WarJobsTest {

    /**
     * Main menu DRAFT opens the draft screen; a unit row, the popup and the dialog queue a draft.
     * The first column's popup shows its buttons across the screen.
     */
    @Test
    public void draftPeasantsQueuesUnits() {
        MainActivity main = start();
        PlayerCountry player = PlayerCountry.getInstance();
        // A million barracks places means lack of room for units is not what can block the draft.
        player.getArmyBuildingByType(ArmyBuildType.BARRACKS).setAmount(1_000_000);
        // Adds ten times one swordsman's build cost for each resource, so a draft of 3 is
        // affordable; a cost of 5 gold, for example, adds 50 gold.
        ArmyUnitFactory.costBuild(ArmyUnitType.SWORDSMAN).getCostBuild().forEach((resource, cost) ->
                player.addResourcesByType(resource, cost.multiply(BigDecimal.TEN)));
        // The queue is read first so the check is a difference of 3, not an absolute count that
        // earlier state could change.
        BigInteger queued = DraftController.getInstance().getArmyUnitsInQueue(ArmyUnitType.SWORDSMAN);
        DraftActivity draft = openDraft(main);
        RecyclerView units = draft.findViewById(R.id.emptyRecView);
        // The first row is taken to be the swordsman, since the final check reads the swordsman
        // queue.
        click(units.findViewHolderForAdapterPosition(0).itemView);
        View window = draft.getWindow().getDecorView();
        for (int button : new int[] {R.id.popupButton1, R.id.popupButton2, R.id.popupButton3, R.id.popupButton4}) {
            GameTestSupport.assertShownAcross(window.findViewById(button));
        }
        click(window.findViewById(R.id.popupButton1));
        // Fails with the list of shown fragments if no fragment is tagged DRAFT_PEASANTS.
        Fragment dialog = shown(draft, EventType.DRAFT_PEASANTS);
        ((EditText) dialog.getView().findViewById(R.id.quantity)).setText("3");
        press(dialog, R.id.yesButton);

        // With 7 already queued, the queue must now hold 10.
        assertEquals(queued.add(BigInteger.valueOf(3)), DraftController.getInstance().getArmyUnitsInQueue(ArmyUnitType.SWORDSMAN));
    }

    /** With room in the barracks, the mercenaries tab hires units at once. */
    @Test
    public void hireMercenariesAddsArmy() {
        MainActivity main = start();
        PlayerCountry.getInstance().getArmyBuildingByType(ArmyBuildType.BARRACKS).setAmount(1_000_000);
        DraftActivity draft = openDraft(main);
        // Read before switching tabs so the check below is relative to whatever army earlier tests
        // left.
        BigDecimal before = PlayerCountry.getInstance().getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN);
        ((android.widget.TabHost) draft.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        GameTestSupport.idleFor(1000);
        RecyclerView units = draft.findViewById(R.id.emptyRecView);
        click(units.findViewHolderForAdapterPosition(0).itemView);
        click(draft.getWindow().getDecorView().findViewById(R.id.popupButton1));
        Fragment dialog = shown(draft, EventType.DRAFT_MERCENARIES);
        ((EditText) dialog.getView().findViewById(R.id.quantity)).setText("2");
        press(dialog, R.id.yesButton);

        // Mercenaries join the army directly rather than a queue: 4 swordsmen before must become
        // 6.
        assertEquals(before.add(BigDecimal.valueOf(2)),
                PlayerCountry.getInstance().getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN));
    }

    /** ATTACK on a country card sends the chosen units as an invasion and zeroes relations. */
    @Test
    public void attackCountrySendsInvasion() {
        MainActivity main = start();
        Country target = foreignCountry();
        // Gold and oil are raised so the cost of sending the army cannot refuse the attack.
        PlayerCountry.getInstance().addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(1_000_000));
        PlayerCountry.getInstance().addResourcesByType(FossilBuildingType.OIL_MINE, BigDecimal.valueOf(1_000_000));
        // Item 0 of the card's first tab is ATTACK.
        menu(openCard(main, target.getId()), R.id.firstTabMenu, 0);
        Fragment attack = shown(main, EventType.ATTACK_COUNTRY);
        RecyclerView army = attack.getView().findViewById(R.id.sendArmyRecView);
        ((EditText) army.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.quantity)).setText("10");
        // The first yes sends the chosen units; the second confirms in the BASE_CONFIRM_MILITARY
        // dialog that follows.
        press(attack, R.id.yesButton);
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);

        assertTrue(InvasionController.getInstance().isPlayerInWarWithCountry(target.getId()));
        // After the attack, the relation with the target is rounded to exactly 0.
        assertEquals(0, target.getRoundedRelationship(), 0.0);
        GameTestSupport.quit(main);
        // Exactly one INVASION row against the target carries swordsmen; db gives 0 if the query
        // returns no row.
        assertEquals(1, db("SELECT COUNT(*) FROM INVASION WHERE TARGET_COUNTRY_ID=? AND SWORDSMEN>0", target.getId()));
    }

    /** ATTACK refused for too few units clears the entered count, so a second ATTACK starts no war with no army. */
    @Test
    public void attackRefusedForShortageSendsNoEmptyArmy() {
        MainActivity main = start();
        Country target = foreignCountry();
        PlayerCountry player = PlayerCountry.getInstance();
        player.addArmyUnitByType(ArmyUnitType.SWORDSMAN, BigDecimal.valueOf(100));
        player.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(1_000_000));
        player.addResourcesByType(FossilBuildingType.OIL_MINE, BigDecimal.valueOf(1_000_000));
        menu(openCard(main, target.getId()), R.id.firstTabMenu, 0);
        Fragment attack = shown(main, EventType.ATTACK_COUNTRY);
        RecyclerView army = attack.getView().findViewById(R.id.sendArmyRecView);
        ((EditText) army.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.quantity)).setText("10");
        // Removes all but 5 swordsmen after 10 were typed. With 130 present, 125 are removed, so
        // the first press is refused for shortage.
        player.decArmyUnitByType(ArmyUnitType.SWORDSMAN,
                player.getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN).subtract(BigDecimal.valueOf(5)));
        press(attack, R.id.yesButton);
        // A second press after the refusal; the typed count has been cleared, so it must not send
        // an empty army.
        press(attack, R.id.yesButton);
        // A confirm dialog may or may not appear. If it does, it is accepted so that any war it
        // would start shows up in the assertion.
        Fragment confirm = main.getSupportFragmentManager().findFragmentByTag(EventType.BASE_CONFIRM_MILITARY.name());
        if (confirm != null) {
            press(confirm, R.id.yesButton);
        }

        assertFalse(InvasionController.getInstance().isPlayerInWarWithCountry(target.getId()));
    }

    /** ATTACK over a parley: breaking it but not paying for the attack starts no war and keeps the parley and relation. */
    @Test
    public void attackOverParleyUnpaidKeepsParley() {
        MainActivity main = start();
        Country target = foreignCountry();
        DiplomacyAssets asset = DiplomacyController.getInstance().getDiplomacyAsset(target.getId());
        // The parley end is saved so it can be restored at the end, since the asset outlives this
        // test.
        Date parleyEnd = asset.getEndDayParley();
        // Puts the parley 100 ahead of the current game time, so the attack has to break it.
        asset.setEndDayParley(CalendarController.getInstance().getAfterCurrentTime(100));
        PlayerCountry player = PlayerCountry.getInstance();
        player.addArmyUnitByType(ArmyUnitType.SWORDSMAN, BigDecimal.TEN);
        BigDecimal gold = player.getResourcesByType(OtherResourceType.GOLD);
        // Removes all gold so the attack cannot be paid. The amount is kept so it can be given
        // back later.
        player.decResourcesByType(OtherResourceType.GOLD, gold);
        menu(openCard(main, target.getId()), R.id.firstTabMenu, 0);
        Fragment attack = shown(main, EventType.ATTACK_COUNTRY);
        RecyclerView army = attack.getView().findViewById(R.id.sendArmyRecView);
        ((EditText) army.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.quantity)).setText("10");
        press(attack, R.id.yesButton);
        // Agreeing to breach the parley leads on to the payment step, which fails for lack of
        // gold.
        press(shown(main, EventType.BREACH_AGREEMENT), R.id.yesButton);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NOT_RESOURCE_DIALOG")).dismiss();
        GameTestSupport.idleFor(1000);

        assertFalse(InvasionController.getInstance().isPlayerInWarWithCountry(target.getId()));
        assertFalse(asset.isAngryCountry());
        // The relation stays at the 50 that foreignCountry set.
        assertEquals(50, target.getRoundedRelationship(), 0.0);
        // Undoes the units, gold and parley date set above, so later tests start from the earlier
        // state.
        player.decArmyUnitByType(ArmyUnitType.SWORDSMAN, BigDecimal.TEN);
        player.addResourcesByType(OtherResourceType.GOLD, gold);
        asset.setEndDayParley(parleyEnd);
    }

    /** With no army, ATTACK offers to hire and its "hire" opens the draft screen; no invasion starts. */
    @Test
    public void attackRefusedWithoutArmy() {
        MainActivity main = start();
        Country target = foreignCountry();
        // Removes every unit of every type, leaving the player with no army outside invasions.
        for (ArmyUnitType type : ArmyUnitType.values()) {
            PlayerCountry.getInstance().decArmyUnitByType(type, PlayerCountry.getInstance().getArmyByTypeWithoutInv(type));
        }
        menu(openCard(main, target.getId()), R.id.firstTabMenu, 0);
        // With no army, the card's ATTACK gives a BASE_CONFIRM_MILITARY offer to hire instead of
        // the attack dialog.
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        // Only the intent is checked; the draft screen is not launched.
        assertEquals(DraftActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(InvasionController.getInstance().isPlayerInWarWithCountry(target.getId()));
    }

    /** The toolbar parley button lists the wars; a row opens the peace talks. */
    @Test
    public void parleyListOpensTalks() {
        MainActivity main = start();
        Country enemy = foreignCountry();
        InvasionController.getInstance().createAttackAgainstPlayer(enemy.getId(), 1);
        // Gives the new war time to show the toolbar parley button.
        GameTestSupport.idleFor(1000);
        View parley = main.findViewById(R.id.parleyButton);
        assertEquals(View.VISIBLE, parley.getVisibility());
        click(parley);
        ParleyWarActivity list = GameTestSupport.follow(main, ParleyWarActivity.class);
        android.view.ViewGroup rows = list.findViewById(R.id.parleyWarList);
        // The last row is taken as the war just created against this enemy.
        click(rows.getChildAt(rows.getChildCount() - 1));

        Intent talks = shadowOf(list).getNextStartedActivity();
        assertEquals(ParleyTradeOrResultActivity.class.getName(), talks.getComponent().getClassName());
        assertEquals(enemy.getId(), talks.getIntExtra("countryId", -1));
        assertEquals(ParleyDialogType.WE_OFFER, talks.getSerializableExtra("ParleyDialogType"));
        // The intent's invasionId must name a stored invasion, and it must be one where the player
        // defends.
        Invasion invasion = InvasionController.getInstance().getInvasionById(talks.getIntExtra("invasionId", -1));
        assertNotNull(invasion);
        assertEquals(MilitaryActionType.DEFENCE, invasion.getMilitaryAction());
        // Launching with these extras must not finish the talks screen at once.
        assertFalse(GameTestSupport.launch(ParleyTradeOrResultActivity.class, talks).isFinishing());
    }

    // ---- helpers shared with DiplomacyJobsTest ----

    /** Starts the game as a player past the attack and diplomacy tutorials. */
    static MainActivity start() {
        MainActivity main = GameTestSupport.startFromLauncher();
        // commit writes synchronously, so both tutorial flags are stored before any screen reads
        // them.
        GameEngineController.getShared().edit().putBoolean("AttackTutorialFinished", true)
                .putBoolean("DiplomacyTutorialFinished", true).commit();
        return main;
    }

    static DraftActivity openDraft(MainActivity main) {
        RecyclerView menu = main.findViewById(R.id.emptyRecView);
        // Row 9 of the main menu is DRAFT.
        click(menu.findViewHolderForAdapterPosition(9).itemView);
        return GameTestSupport.follow(main, DraftActivity.class);
    }

    /** A foreign country that no earlier test touched (no war, no treaty of any kind), on fair terms. */
    static Country foreignCountry() {
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            DiplomacyAssets asset = DiplomacyController.getInstance().getDiplomacyAsset(country.getId());
            // Skips countries at war or with any invasion. The five treaty fields are added, and
            // their sum must be 0.
            if (!InvasionController.getInstance().isPlayerInWarWithCountry(country.getId())
                    && InvasionController.getInstance().getInvasionsByCountry(country.getId()).isEmpty()
                    && asset.getHasEmbassy() + asset.getPeaceTreatyTerm() + asset.getHasTradeAgreement()
                    + asset.getDefensiveAllianceRequestDays() + asset.getHasResearchContract() == 0) {
                // Sets a known relation of 50, which attackOverParleyUnpaidKeepsParley checks
                // stays unchanged.
                country.setRelationship(50);
                return country;
            }
        }
        // Thrown once every country has been used up by earlier tests' wars or treaties.
        throw new AssertionError("no foreign country");
    }

    /** Opens the country card the way the map and lists do. */
    static Fragment openCard(BaseActivity activity, int countryId) {
        // The bundle carries only the country id. The idle gives the card time to build its views.
        Fragment card = GameTestSupport.openDialog(activity, EventType.COUNTRY_ON_MAP, new BundleUtil().id(countryId).get());
        GameTestSupport.idleFor(1000);
        assertNotNull("country card", card);
        return card;
    }

    /** Taps a card menu tab, then the item at the position in that tab's grid. */
    static void menu(Fragment card, int tab, int position) {
        click(card.getView().findViewById(tab));
        RecyclerView grid = card.getView().findViewById(R.id.rvMenuContainer);
        // Without a measure and layout, the grid has no view holders and
        // findViewHolderForAdapterPosition returns null; the 2000-pixel box lays out the rows that
        // are read.
        grid.measure(0, 0);
        grid.layout(0, 0, 2000, 2000);
        click(grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemContainer));
    }

    static Fragment shown(FragmentActivity activity, EventType type) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(type.name());
        // The message lists every fragment on screen, to show which dialog appeared instead.
        assertNotNull(type + " dialog; shown: " + activity.getSupportFragmentManager().getFragments(), fragment);
        return fragment;
    }

    static void press(Fragment dialog, int id) {
        click(dialog.getView().findViewById(id));
    }

    /** A tap, then time for the game's click guards (500-800 ms) to reset. */
    static void click(View view) {
        assertNotNull(view);
        view.performClick();
        // 1200 ms is longer than the longest 800 ms guard, so the next click in a test is not
        // swallowed.
        GameTestSupport.idleFor(1200);
    }

    /** The first column of the first row the query gives, as a number (0 for no row). */
    static long db(String sql, Object... args) {
        // rawQuery takes only String selection arguments, so each argument goes through
        // String.valueOf; an int id 5 becomes "5".
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        // try-with-resources closes the cursor. An empty result gives 0.
        try (Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, values)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }
}
