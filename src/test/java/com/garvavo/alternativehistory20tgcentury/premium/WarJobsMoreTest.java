/*
 * Drives army and war features through their screens: disbanding, drilling and building in the
 * draft screen, army maintenance, the staff and campaigns screens, espionage and sabotage from a
 * country card, and battles from invasion to annexation. Tests get the running game from
 * WarJobsTest's start and reach screens with its openDraft, openCard and menu helpers. They raise
 * the player's resources directly on PlayerCountry so costs do not stop the action, press the
 * dialogs' buttons, then check controller state. arrive puts an invasion into the pending state
 * and opens the battle dialog, which the battle tests then resolve with Auto or Back.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.foreignCountry;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.menu;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.openCard;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.openDraft;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.press;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.CountriesActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MilitaryCampaignsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.StaffActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ArmyBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DrillLevelController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SaboteurController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SpiesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DesertionDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OrderCountryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.DraftDrillFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.math.BigInteger;

/** More jobs of army and war, each run from the launcher through the game's own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class WarJobsMoreTest {

    /** A unit's popup "dismiss" and both confirmations disband units and return their warriors. */
    @Test
    public void dismissArmyReturnsWarriors() {
        DraftActivity draft = openDraft(start());
        PlayerCountry player = PlayerCountry.getInstance();
        // Ten swordsmen are added so that there are at least four to disband.
        player.addArmyUnitByType(ArmyUnitType.SWORDSMAN, BigDecimal.TEN);
        // Army and warriors are captured after the addition, so the expected values count only the
        // disbanding.
        BigDecimal army = player.getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN);
        BigDecimal warriors = player.getResourcesByType(PopulationSegmentType.WARRIORS);
        // The test relies on row 0 of the draft list being the swordsman row; popupButton4 of its
        // popup opens the dismiss dialog.
        unitPopup(draft, 0, R.id.popupButton4);
        Fragment dialog = shown(draft, EventType.DISMISS_ARMY);
        ((EditText) dialog.getView().findViewById(R.id.quantity)).setText("4");
        press(dialog, R.id.yesButton);
        // Disbanding takes two confirmations: the quantity dialog, then REAL_DISMISS_ARMY.
        press(shown(draft, EventType.REAL_DISMISS_ARMY), R.id.yesButton);

        assertEquals(army.subtract(BigDecimal.valueOf(4)), player.getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN));
        // Each disbanded unit gives back its build cost in warriors. With a cost of c warriors per
        // swordsman, four units return 4c.
        BigDecimal refund = ArmyUnitFactory.costBuild(ArmyUnitType.SWORDSMAN).getCost(PopulationSegmentType.WARRIORS)
                .multiply(BigDecimal.valueOf(4));
        // compareTo ignores BigDecimal scale, which equals does not, so a refund of 5.0 matches 5.
        assertEquals(0, warriors.add(refund).compareTo(player.getResourcesByType(PopulationSegmentType.WARRIORS)));
        assertNull(draft.getSupportFragmentManager().findFragmentByTag(EventType.DISMISS_ARMY.name()));
    }

    /** The drill tab row opens the drill dialog, whose yes queues the unit's next level. */
    @Test
    public void drillQueuesLevel() {
        DraftActivity draft = openDraft(start());
        // Tab 2 of the draft screen is the drill tab.
        tab(draft, 2);
        // The assertions expect the row at position 1 to queue the next level of the first
        // ArmyUnitType constant.
        click(((RecyclerView) draft.findViewById(R.id.emptyRecView)).findViewHolderForAdapterPosition(1).itemView);
        press(shown(draft, EventType.DRILL), R.id.yesButton);

        assertNotNull(DrillLevelController.getInstance().getBuildingByType(ArmyUnitType.values()[0]));
        // A queued level has a non-empty end date.
        assertFalse(DrillLevelController.getInstance().getEndDate(ArmyUnitType.values()[0]).isEmpty());
    }

    /** The build tab row, its popup and the construction dialog queue army buildings. */
    @Test
    public void armyBuildingQueued() {
        DraftActivity draft = openDraft(start());
        PlayerCountry player = PlayerCountry.getInstance();
        // For every army building type, each resource in its cost is raised by ten times that
        // cost, which is more than two of any single building need.
        for (ArmyBuildType type : ArmyBuildType.values()) {
            ArmyBuildFactory.costBuild(type).getCostBuild().forEach((resource, cost) ->
                    player.addResourcesByType(resource, cost.multiply(BigDecimal.TEN)));
        }
        // The queue total is read before building, so only the new entries are counted.
        BigInteger queued = armyBuildQueue();
        // Tab 3 is the build tab; popupButton1 of row 1's popup opens the construction dialog.
        tab(draft, 3);
        unitPopup(draft, 1, R.id.popupButton1);
        Fragment dialog = shown(draft, EventType.ARMY_BUILD_CONSTRUCTION);
        ((EditText) dialog.getView().findViewById(R.id.quantity)).setText("2");
        press(dialog, R.id.buildButton);

        // A quantity of 2 must grow the summed queue by exactly 2, whichever building type takes
        // them.
        assertEquals(queued.add(BigInteger.valueOf(2)), armyBuildQueue());
    }

    /** A unit locked until a later year tells its unlock date. */
    @Test
    public void lockedUnitTellsYear() {
        DraftActivity draft = openDraft(start());
        // The row at position 1 is locked at the game's date, so the tap gives an info message
        // instead of the unit's actions.
        click(((RecyclerView) draft.findViewById(R.id.emptyRecView)).findViewHolderForAdapterPosition(1).itemView);
        Fragment info = shown(draft, EventType.BASE_INFO);
        assertEquals(draft.getString(R.string.not_time_1916),
                ((TextView) info.getView().findViewById(R.id.infoMessage)).getText().toString());
    }

    /** The engine's maintenance demand is paid with gold and restarts the maintenance term. */
    @Test
    public void payArmyMaintenance() {
        MainActivity main = start();
        PlayerCountry player = PlayerCountry.getInstance();
        player.addArmyUnitByType(ArmyUnitType.SWORDSMAN, BigDecimal.valueOf(1000));
        // Maintenance is recomputed for the thousand added swordsmen, and the term is then set to
        // zero so payment is due at once.
        player.updateMaintenanceArmy();
        player.setMaintenanceDaysLeftArmy(0);
        // A million gold makes the payment affordable, and the balance is read afterwards so only
        // the payment counts.
        player.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(1_000_000));
        BigDecimal gold = player.getResourcesByType(OtherResourceType.GOLD);
        // The dialog is opened directly with the MAINTENANCE type in its arguments.
        Fragment dialog = GameTestSupport.openDialog(main, EventType.DESERTION_ARMY,
                new BundleUtil().type(DesertionDialogType.MAINTENANCE.name()).get());
        press(dialog, R.id.yesButton);

        // Paying must restart the term with days left, spend gold and close the dialog.
        assertTrue(player.getMaintenanceDaysLeftArmy() > 0);
        assertTrue(player.getResourcesByType(OtherResourceType.GOLD).compareTo(gold) < 0);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(EventType.DESERTION_ARMY.name()));
    }

    /** Main menu ARMY opens the staff screen with its drill tab. */
    @Test
    public void staffScreenOpens() {
        MainActivity main = start();
        RecyclerView menu = main.findViewById(R.id.emptyRecView);
        // Position 8 of the main menu is the ARMY entry.
        click(menu.findViewHolderForAdapterPosition(8).itemView);
        StaffActivity staff = GameTestSupport.follow(main, StaffActivity.class);
        TabHost tabs = staff.findViewById(android.R.id.tabhost);
        // The staff screen has three tabs, and tab 2 must hold a DraftDrillFragment tagged
        // StaffDrill.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        tab(staff, 2);
        assertTrue(staff.getSupportFragmentManager().findFragmentByTag("StaffDrill") instanceof DraftDrillFragment);
    }

    /** The campaigns button lists the enemy's attack and stops its blinking. */
    @Test
    public void campaignsListAttack() {
        MilitaryCampaignsActivity campaigns = openCampaignsWithEnemyAttack();
        RecyclerView list = campaigns.findViewById(R.id.emptyRecView);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // Opening the campaigns screen must store NotificationUpdate as false; the true default
        // makes a missing key fail.
        assertFalse(GameEngineController.getShared().getBoolean("NotificationUpdate", true));
    }

    /** The campaigns filter icon opens the type menu; a type tapped there closes it and filters the list. */
    @Test
    public void campaignsFilter() {
        MilitaryCampaignsActivity campaigns = openCampaignsWithEnemyAttack();
        RecyclerView list = campaigns.findViewById(R.id.emptyRecView);
        int all = list.getAdapter().getItemCount();
        // The filter icon shows the type menu as a fragment tagged campaign.
        click(campaigns.findViewById(R.id.campaignItemIcon));
        RecyclerView types = campaigns.getSupportFragmentManager().findFragmentByTag("campaign").getView()
                .findViewById(R.id.campaignItemRecView);
        // The first row of the type menu is the armies filter.
        View armies = types.getChildAt(0);
        assertEquals(campaigns.getString(R.string.campaign_item_armies), ((TextView) armies.findViewById(R.id.itemTitle)).getText().toString());
        click(armies.findViewById(R.id.campaignItem));

        // Choosing a type closes the menu and puts the type's title in the header.
        assertNull(campaigns.getSupportFragmentManager().findFragmentByTag("campaign"));
        assertEquals(campaigns.getString(R.string.campaign_item_armies), ((TextView) campaigns.findViewById(R.id.itemTitleHeader)).getText().toString());
        // The enemy's attack is not one of the player's armies.
        assertTrue(list.getAdapter().getItemCount() < all);
    }

    /** The espionage order list (as the missions open it) offers a row whose button opens the spy dialog. */
    @Test
    public void orderListOpensSpyDialog() {
        MainActivity main = start();
        // The ESPIONAGE extra selects the espionage variant of the country list.
        Intent intent = new Intent(main, CountriesActivity.class).putExtra("OrderCountryType", OrderCountryType.ESPIONAGE);
        CountriesActivity list = GameTestSupport.launch(CountriesActivity.class, intent);
        RecyclerView rows = list.findViewById(R.id.countriesRecView);
        assertTrue(rows.getAdapter().getItemCount() > 0);
        // measure(0, 0) passes UNSPECIFIED specs, and the 2000-pixel layout then gives the rows
        // room so the first holder exists.
        rows.measure(0, 0);
        rows.layout(0, 0, 2000, 2000);
        click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sendButton));
        // The row's send button must open SPY_SABOTAGE with isSpy set to true in its arguments.
        assertTrue(shown(list, EventType.SPY_SABOTAGE).getArguments().getBoolean("isSpy"));
    }

    /** ESPIONAGE on a country card sends a spy division there. */
    @Test
    public void espionageSendsSpies() {
        MainActivity main = start();
        Country target = foreignCountry();
        // Fifty spies and a million gold make the mission affordable.
        PlayerCountry.getInstance().getSegmentByType(PopulationSegmentType.SPIES).setCount(BigDecimal.valueOf(50));
        PlayerCountry.getInstance().addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(1_000_000));
        // Entry 1 of the card's first tab menu is ESPIONAGE.
        menu(openCard(main, target.getId()), R.id.firstTabMenu, 1);
        press(shown(main, EventType.SPY_SABOTAGE), R.id.yesButton);

        // A spy division aimed at the target's id must now exist.
        assertTrue(SpiesController.getInstance().getSpyDivisions().stream()
                .anyMatch(division -> division.getTargetCountryId() == target.getId()));
    }

    /** SABOTAGE on a country card sends saboteurs; a second one meets the cooldown notice. */
    @Test
    public void sabotageSendsSaboteursThenCooldown() {
        MainActivity main = start();
        Country target = foreignCountry();
        PlayerCountry.getInstance().getSegmentByType(PopulationSegmentType.SABOTEURS).setCount(BigDecimal.valueOf(50));
        PlayerCountry.getInstance().addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(1_000_000));
        Fragment card = openCard(main, target.getId());
        // Entry 2 of the same menu is SABOTAGE.
        menu(card, R.id.firstTabMenu, 2);
        press(shown(main, EventType.SPY_SABOTAGE), R.id.yesButton);

        assertTrue(SaboteurController.getInstance().getSaboteurDivisions().stream()
                .anyMatch(division -> division.getTargetCountryId() == target.getId()));
        // The first sabotage starts a cooldown for that country.
        assertTrue(SaboteurController.getInstance().getCooldownTime(target.getId()) > 0);
        // The same card is used again; with the cooldown running, the entry gives SABOTAGE_INFO
        // instead of the send dialog.
        menu(card, R.id.firstTabMenu, 2);
        shown(main, EventType.SABOTAGE_INFO);
    }

    /** An enemy army arrives; the battle dialog's "Auto" fights it and shows the war's result. */
    @Test
    public void autoBattleShowsResult() {
        MainActivity main = start();
        Country enemy = foreignCountry();
        // createAttackAgainstPlayer must report success, or the rest of the test has no invasion
        // to use.
        assertTrue(InvasionController.getInstance().createAttackAgainstPlayer(enemy.getId(), 1));
        // The first invasion listed for that enemy is taken as the one just created.
        Invasion invasion = InvasionController.getInstance().getInvasionsByCountry(enemy.getId()).get(0);
        // tabAuto resolves the battle without further input.
        press(arrive(main, invasion), R.id.tabAuto);

        // A resolved battle leaves the pending set, and either the won or the lost result dialog
        // takes the battle dialog's place.
        assertFalse(InvasionController.getInstance().getInvasionCount().contains(String.valueOf(invasion.getInvasionId())));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(EventType.START_WAR3D.name()));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(EventType.WAR_END.name()) != null
                || main.getSupportFragmentManager().findFragmentByTag(EventType.WAR_END_LOSE.name()) != null);
    }

    /** An enemy army arrives at a player holding more swordsmen than an int counts; the battle dialog lists them all. */
    @Test
    public void battleDialogListsHugeArmy() {
        MainActivity main = start();
        // Three billion exceeds Integer.MAX_VALUE, 2,147,483,647, so a count held in an int would
        // overflow.
        PlayerCountry.getInstance().addArmyUnitByType(ArmyUnitType.SWORDSMAN, BigDecimal.valueOf(3_000_000_000L));
        Country enemy = foreignCountry();
        assertTrue(InvasionController.getInstance().createAttackAgainstPlayer(enemy.getId(), 1));
        Invasion invasion = InvasionController.getInstance().getInvasionsByCountry(enemy.getId()).get(0);
        // The unit list is laid out so its rows exist before position 1 is read.
        RecyclerView units = arrive(main, invasion).getView().findViewById(R.id.unitRecView);
        units.measure(0, 0);
        units.layout(0, 0, 2000, 2000);

        // The shown count must equal the whole swordsman army as an integer string, three billion
        // plus any swordsmen already held, with nothing lost to overflow.
        assertEquals(PlayerCountry.getInstance().getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN).toBigInteger().toString(),
                ((TextView) units.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.unitCountOne)).getText().toString());
    }

    /** "Back" in the battle dialog, confirmed, turns the player's army home. */
    @Test
    public void retreatBeforeBattle() {
        MainActivity main = start();
        Invasion invasion = playerInvasion(main);
        // tabBack asks for a BASE_CONFIRM_MILITARY confirmation before the army turns home.
        press(arrive(main, invasion), R.id.tabBack);
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);

        // After the retreat the invasion is no longer pending and the battle dialog is gone.
        assertFalse(InvasionController.getInstance().getInvasionCount().contains(String.valueOf(invasion.getInvasionId())));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(EventType.START_WAR3D.name()));
    }

    /** A strong player's auto battle is won and "Annex" takes the country. */
    @Test
    public void wonWarAnnexes() {
        MainActivity main = start();
        Invasion invasion = playerInvasion(main);
        // The test expects the five million swordsmen sent to win, so it looks for WAR_END rather
        // than WAR_END_LOSE.
        press(arrive(main, invasion), R.id.tabAuto);
        press(shown(main, EventType.WAR_END), R.id.annexButton);
        // Annexing gets a second of idle time before the controller is read.
        GameTestSupport.idleFor(1000);

        assertNotNull(AnnexationController.getInstance().getAnnexedCountryById(invasion.getTargetCountryId()));
    }

    // ---- helpers ----

    /** An enemy attacks the player, then the campaigns button opens the campaigns screen. */
    private static MilitaryCampaignsActivity openCampaignsWithEnemyAttack() {
        MainActivity main = start();
        // The attack must be created; a second of idling then passes before the notification
        // button is clicked.
        assertTrue(InvasionController.getInstance().createAttackAgainstPlayer(foreignCountry().getId(), 1));
        GameTestSupport.idleFor(1000);
        click(main.findViewById(R.id.notificationButton));
        return GameTestSupport.follow(main, MilitaryCampaignsActivity.class);
    }

    /** Sends a strong army from the country card against an untouched country. */
    private static Invasion playerInvasion(MainActivity main) {
        Country target = foreignCountry();
        PlayerCountry player = PlayerCountry.getInstance();
        // Five million swordsmen, plus a hundred million gold and a hundred million of the
        // OIL_MINE resource, cover the attack's army and costs.
        player.addArmyUnitByType(ArmyUnitType.SWORDSMAN, BigDecimal.valueOf(5_000_000));
        player.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(100_000_000));
        player.addResourcesByType(FossilBuildingType.OIL_MINE, BigDecimal.valueOf(100_000_000));
        // Entry 0 of the card's first tab menu opens the attack dialog.
        menu(openCard(main, target.getId()), R.id.firstTabMenu, 0);
        Fragment attack = shown(main, EventType.ATTACK_COUNTRY);
        RecyclerView army = attack.getView().findViewById(R.id.sendArmyRecView);
        ((EditText) army.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.quantity)).setText("5000000");
        press(attack, R.id.yesButton);
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        // The invasion is found by its target; get throws if no invasion was created for it.
        return InvasionController.getInstance().getInvasions().stream()
                .filter(invasion -> invasion.getTargetCountryId() == target.getId()).findFirst().get();
    }

    /** The invasion reaches its target: the engine marks it pending and raises the battle dialog. */
    private static Fragment arrive(BaseActivity activity, Invasion invasion) {
        // The invasion id is added to the pending set as a string, the form that getInvasionCount
        // holds, before the dialog opens.
        InvasionController.getInstance().getInvasionCount().add(String.valueOf(invasion.getInvasionId()));
        // The battle dialog is opened with no arguments.
        Fragment battle = GameTestSupport.openDialog(activity, EventType.START_WAR3D, null);
        // A second of idling lets the dialog build its views before tests read them.
        GameTestSupport.idleFor(1000);
        assertNotNull("battle dialog", battle);
        return battle;
    }

    // Selects a tab of the activity's TabHost by index, then idles a second so the tab's content
    // is in place before its list is read.
    private static void tab(androidx.fragment.app.FragmentActivity activity, int index) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        GameTestSupport.idleFor(1000);
    }

    /** Taps the row at the position of the current tab's list, then a button of the popup it opens. */
    private static void unitPopup(DraftActivity draft, int position, int button) {
        // Tapping the row opens its popup, so this must come before the button lookup.
        click(((RecyclerView) draft.findViewById(R.id.emptyRecView)).findViewHolderForAdapterPosition(position).itemView);
        // The popup's button is looked up through the activity's decor view.
        click(draft.getWindow().getDecorView().findViewById(button));
    }

    private static BigInteger armyBuildQueue() {
        // Sums the queue sizes of every ArmyBuildType as a BigInteger, starting from zero, so the
        // total cannot overflow.
        BigInteger sum = BigInteger.ZERO;
        for (ArmyBuildType type : ArmyBuildType.values()) {
            sum = sum.add(ArmyBuildingController.getInstance().getQueueSize(type));
        }
        return sum;
    }
}
