/*
 * Drives diplomacy jobs through the real screens under Robolectric. Each test starts the game with
 * WarJobsTest.start and opens a foreign country's card. It picks a menu item by tab and position,
 * then fills in and confirms whatever dialog appears. Finally it checks the game's singleton
 * controllers and models. The helpers rich, ally, sendArmy and dismiss set up state or act on
 * dialogs between those steps. Several checks rely on the foreign country starting at relation 50:
 * a robbery costs 5 and leaves 45, and an accepted attack request adds 5 and gives 55.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.foreignCountry;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.menu;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.openCard;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.press;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MinistryActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AlliedArmyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MercenariesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.Mission;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** More jobs of diplomacy (country card actions, help and bribes), run from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class DiplomacyJobsMoreTest {

    // One billion of each resource. rich adds it so that the paid jobs are not refused for want of
    // gold or goods.
    private static final BigDecimal PLENTY = BigDecimal.valueOf(1_000_000_000);

    /** GIVE_ARMY moves the entered units to the country and raises the relation. */
    @Test
    public void giveArmy() {
        MainActivity main = WarJobsTest.start();
        Country country = foreignCountry();
        // The total is taken before the card opens so the later check measures only what the
        // dialog removed.
        BigDecimal army = playerArmy();
        menu(openCard(main, country.getId()), R.id.threeTabMenu, 0);
        // sendArmy types 10 into the first unit row, so the player's summed army must drop by
        // exactly BigDecimal.TEN. For example, 500 becomes 490.
        sendArmy(shown(main, EventType.SEND_ARMY));

        assertEquals(army.subtract(BigDecimal.TEN), playerArmy());
        // The relation starts at 50 in these tests, so any value above 50 means the gift counted.
        assertTrue(country.getRelationship() > 50);
    }

    /** Warships that reach another country, as a gift does, leave the player's warship task as it was. */
    @Test
    public void giftedWarshipsLeaveWarshipTask() {
        WarJobsTest.start();
        Mission task = null;
        // The loop keeps the last GET_WARSHIPS mission still at MISSION_STANDARD status. The test
        // expects the fresh game to have one.
        for (Mission mission : MissionsController.getInstance().getAllMissions()) {
            if (mission.getMissionType() == MissionType.GET_WARSHIPS
                    && mission.getStatus() == MissionsController.MISSION_STANDARD) {
                task = mission;
            }
        }
        // The mission is made active so that, if foreign warships were counted toward it, its
        // objects amount would move.
        task.setActive(true);
        double done = task.getObjectsAmount();
        foreignCountry().addArmyUnitByType(ArmyUnitType.WARSHIP, BigDecimal.TEN);

        // A delta of 0.0 demands an exact match: adding ten warships to another country must not
        // change the player's count at all.
        assertEquals(done, task.getObjectsAmount(), 0.0);
    }

    /** SEND_TROOPS to a defensive ally pays the march and sends an allied army. */
    @Test
    public void sendExpeditionaryForce() {
        MainActivity main = WarJobsTest.start();
        // The march is paid, so the player is funded first.
        rich();
        // The country becomes a defensive ally with a finished embassy, which SEND_TROOPS needs
        // before it shows the army dialog.
        Country ally = ally(foreignCountry());
        menu(openCard(main, ally.getId()), R.id.twoTabMenu, 5);
        sendArmy(shown(main, EventType.SEND_ARMY));

        assertNotNull(AlliedArmyController.getInstance().getAlliedArmyToCountry(ally.getId(), true));
    }

    /** CALL_TO_ARMS while the player is attacked brings the ally's army. */
    @Test
    public void callAllyToArms() {
        MainActivity main = WarJobsTest.start();
        // An attack on the player is created first, because CALL_TO_ARMS only brings troops while
        // the player is under attack.
        InvasionController.getInstance().createAttackAgainstPlayer(foreignCountry().getId(), 1);
        // Every defence gets 1000 days left, so the invasion is still running when the ally is
        // called.
        InvasionController.getInstance().getPlayersDefences().forEach(invasion -> invasion.setDaysLeft(1000));
        Country ally = ally(foreignCountry());
        menu(openCard(main, ally.getId()), R.id.twoTabMenu, 6);

        // Waiting for the country's message makes sure the call was handled before the allied army
        // is looked up.
        shown(main, EventType.COUNTRY_MESSAGE);
        assertNotNull(AlliedArmyController.getInstance().getAlliedArmyFromCountry(ally.getId(), 0));
    }

    /** SEND_TROOPS and CALL_TO_ARMS gates: without an alliance both ask for one; an ally not needed refuses to come. */
    @Test
    public void alliedArmyGates() {
        MainActivity main = WarJobsTest.start();
        Country country = foreignCountry();
        Fragment card = openCard(main, country.getId());
        menu(card, R.id.twoTabMenu, 5);
        // Without an alliance, each item shows a military confirmation, which is dismissed rather
        // than accepted so that nothing changes.
        dismiss(shown(main, EventType.BASE_CONFIRM_MILITARY));
        menu(card, R.id.twoTabMenu, 6);
        dismiss(shown(main, EventType.BASE_CONFIRM_MILITARY));

        // Only now is the country made an ally; the card fragment stays open and reflects the new
        // assets.
        ally(country);
        // With an alliance but no attack on the player, CALL_TO_ARMS answers with a refusal
        // message instead of troops.
        menu(card, R.id.twoTabMenu, 6);
        assertEquals(R.string.our_troops_will_not_visit_you,
                shown(main, EventType.COUNTRY_MESSAGE).getArguments().getInt("messageInt"));
        assertNull(AlliedArmyController.getInstance().getAlliedArmyFromCountry(country.getId(), 0));
    }

    /** GIVE_COLONY hands the player's colony to the country, which becomes a friend. */
    @Test
    public void giveColony() {
        MainActivity main = WarJobsTest.start();
        Country country = foreignCountry();
        // The first free colony is taken for the player, so GIVE_COLONY has a colony to hand over.
        Colony colony = ColoniesController.getInstance().getFreeColonies().get(0);
        ColoniesController.getInstance().colonizeColony(colony.getId(), PlayerCountry.getInstance().getId());
        menu(openCard(main, country.getId()), R.id.threeTabMenu, 1);
        press(shown(main, EventType.SEND_COLONY), R.id.yesButton);

        assertEquals(country.getId(), ColoniesController.getInstance().getColonyById(colony.getId()).getColonizedById());
        // Giving a colony sets the relation to exactly 100, not merely above its start.
        assertEquals(100, country.getRelationship(), 0.0);
    }

    /** GIVE_PRESENT ships the goods and raises the relation. */
    @Test
    public void sendPresent() {
        MainActivity main = WarJobsTest.start();
        rich();
        Country country = foreignCountry();
        menu(openCard(main, country.getId()), R.id.threeTabMenu, 2);
        Fragment present = shown(main, EventType.SEND_RESOURCE_DIALOG);
        ((EditText) present.getView().findViewById(R.id.quantity)).setText("100000");
        press(present, R.id.yesButton);

        assertTrue(country.getRelationship() > 50);
    }

    /** REQUEST_FOR_ATTACK with a rich offer makes the country invade the target picked from its list; once a year. */
    @Test
    public void requestForAttack() {
        MainActivity main = WarJobsTest.start();
        rich();
        Country country = foreignCountry();
        Fragment card = openCard(main, country.getId());
        menu(card, R.id.firstTabMenu, 7);
        Fragment ask = shown(main, EventType.ASK_ATTACK);
        // The target is picked from the spinner's own list, as the user does.
        click(ask.getView().findViewById(R.id.countriesSpinner));
        // The spinner's popup is a separate fragment on the activity, found by its
        // "SpinnerWithHeaderPopup" tag.
        ListView targets = main.getSupportFragmentManager().findFragmentByTag("SpinnerWithHeaderPopup").getView()
                .findViewById(R.id.spinnerPopupList);
        // Row 1 is built through the adapter to read its title before the click. The same view and
        // position are then passed to performItemClick.
        View row = targets.getAdapter().getView(1, null, targets);
        String picked = ((TextView) row.findViewById(R.id.itemTitle)).getText().toString();
        targets.performItemClick(row, 1, targets.getItemIdAtPosition(1));
        // The idle lets the click and the popup's closing run before the offer is typed in.
        GameTestSupport.idle();
        ((EditText) ask.getView().findViewById(R.id.quantity)).setText("100000000");
        press(ask, R.id.yesButton);

        assertEquals(1, country.getSendAttackPerYear());
        // The accepted request raises the relation from 50 to 55, with a tolerance of 0.01 for the
        // double.
        assertEquals(55, country.getRelationship(), 0.01);
        int target = InvasionController.getInstance().getInvasionsByCountry(country.getId()).get(0).getTargetCountryId();
        // The first invasion by the country must aim at the picked row's country, compared by its
        // translated name.
        assertEquals(picked, ResByName.stringByName(CountriesController.getInstance().getCountryById(target).getNameTrans()));
        // The message is closed so the second request's answer can be found.
        dismiss(shown(main, EventType.COUNTRY_MESSAGE));
        menu(card, R.id.firstTabMenu, 7);
        // A second request in the same year yields an info dialog instead of the offer dialog,
        // because the yearly counter is already 1.
        shown(main, EventType.BASE_INFO);
    }

    /** REQUEST_FOR_ATTACK by a country without an army: an offer shows a 0 % chance and is refused. */
    @Test
    public void requestForAttackByUnarmedCountry() {
        MainActivity main = WarJobsTest.start();
        rich();
        Country country = foreignCountry();
        // Each unit's amount string is saved so it can be restored after the country is disarmed.
        List<String> army = new ArrayList<>();
        for (ArmyUnit unit : country.getArmyUnits()) {
            army.add(unit.getAmount());
            unit.setAmount("0");
        }
        menu(openCard(main, country.getId()), R.id.firstTabMenu, 7);
        Fragment ask = shown(main, EventType.ASK_ATTACK);
        ((EditText) ask.getView().findViewById(R.id.quantity)).setText("1000");
        // With every unit at zero, the chance label for a 1000 offer reads "0 %", and pressing yes
        // must not count an attack.
        assertEquals("0 %", ((TextView) ask.getView().findViewById(R.id.chanceSuccess)).getText().toString());
        press(ask, R.id.yesButton);

        assertEquals(0, country.getSendAttackPerYear());
        // The saved amounts are put back by index, which relies on getArmyUnits returning the
        // units in the same order.
        for (int i = 0; i < army.size(); i++) {
            country.getArmyUnits().get(i).setAmount(army.get(i));
        }
    }

    /** ROB_RESOURCES, confirmed, costs 5 relation and is answered: goods demanded (counted for the year) or refused. */
    @Test
    public void robResources() {
        MainActivity main = WarJobsTest.start();
        Country country = foreignCountry();
        menu(openCard(main, country.getId()), R.id.firstTabMenu, 6);
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);

        // Confirming the robbery costs 5 relation whatever the answer: 50 − 5 = 45.
        assertEquals(45, country.getRelationship(), 0.01);
        // The answer is read from the fragment manager by the DEMAND_RESOURCES tag. If that dialog
        // exists, the goods were demanded and one robbery is counted; otherwise the count stays 0
        // and a refusal message is shown.
        boolean robbed = main.getSupportFragmentManager().findFragmentByTag(EventType.DEMAND_RESOURCES.name()) != null;
        assertEquals(robbed ? 1 : 0, country.getRobberiesPerYear());
        if (!robbed) {
            assertEquals(R.string.dialog_demand_resources_refused,
                    shown(main, EventType.COUNTRY_MESSAGE).getArguments().getInt("messageInt"));
        }
    }

    /** UPHOLD_SOVEREIGNTY, confirmed, uses up the yearly action. */
    @Test
    public void upholdSovereignty() {
        MainActivity main = WarJobsTest.start();
        Country country = foreignCountry();
        menu(openCard(main, country.getId()), R.id.threeTabMenu, 4);
        press(shown(main, EventType.DIPLOMACY_CONFIRM_DIALOG), R.id.yesButton);

        assertEquals(1, country.getUpholdSovereigntyAmount());
    }

    /** SURRENDER_WITHOUT_FORCE, confirmed, is answered: the country joins or the demand is counted. */
    @Test
    public void demandSurrender() {
        MainActivity main = WarJobsTest.start();
        Country country = foreignCountry();
        menu(openCard(main, country.getId()), R.id.firstTabMenu, 5);
        press(shown(main, EventType.DIPLOMACY_CONFIRM_DIALOG), R.id.yesButton);

        // The check accepts both outcomes. Either the demand was counted, or the country joined
        // and CountriesController no longer returns it by id.
        assertTrue(country.getSurrenderDemandsAmount() > 0
                || CountriesController.getInstance().getCountryById(country.getId()) == null);
    }

    /** COUP_DETAT pays shields and starts an insurrection campaign. */
    @Test
    public void coupDetat() {
        MainActivity main = WarJobsTest.start();
        rich();
        Country country = foreignCountry();
        Fragment card = openCard(main, country.getId());
        menu(card, R.id.firstTabMenu, 4);
        // Unlike the other jobs, the coup's confirmation is a child fragment of the card under the
        // tag "dialog", not an activity-level dialog.
        Fragment confirm = card.getChildFragmentManager().findFragmentByTag("dialog");
        assertNotNull(confirm);
        press(confirm, R.id.yesButton);

        // Paying and confirming registers a mercenary campaign against the country, which is what
        // the check looks up.
        assertTrue(MercenariesController.getInstance().isCampaignToCountry(country.getId()));
    }

    /** ASK_HELP from a friend with an embassy sends the request and is spent for the year. */
    @Test
    public void askFriendForHelp() {
        MainActivity main = WarJobsTest.start();
        Country country = foreignCountry();
        DiplomacyAssets asset = DiplomacyController.getInstance().getDiplomacyAsset(country.getId());
        // An embassy with zero build days counts as finished, and a relation of 80 makes the
        // country a friend, so ASK_HELP is offered.
        asset.setHasEmbassy(1);
        asset.setEmbassyBuildDays(0);
        country.setRelationship(80);
        Fragment card = openCard(main, country.getId());
        // The tab is clicked first so its grid is filled and the item count can be read.
        click(card.getView().findViewById(R.id.threeTabMenu));
        RecyclerView grid = card.getView().findViewById(R.id.rvMenuContainer);
        // ASK_HELP is the last item in this tab, so its position is taken from the grid's item
        // count minus one rather than a fixed index.
        menu(card, R.id.threeTabMenu, grid.getAdapter().getItemCount() - 1);
        press(shown(main, EventType.DIPLOMACY_CONFIRM_DIALOG), R.id.yesButton);

        shown(main, EventType.COUNTRY_MESSAGE);
        // After the request, isTimeIsUp reports false for this country, meaning the yearly request
        // is spent.
        assertFalse(DiplomacyController.getInstance().isTimeIsUp(country.getId()));
    }

    /** The card's help button sends the requested goods; the request is cleared. */
    @Test
    public void fulfilHelpRequest() {
        MainActivity main = WarJobsTest.start();
        rich();
        Country country = foreignCountry();
        DiplomacyAssets asset = DiplomacyController.getInstance().getDiplomacyAsset(country.getId());
        // A pending request is planted directly in the assets: product type 2 with OIL_MINE,
        // amount 1000. The card then shows the help button for it.
        asset.setRequestedProductType(2);
        asset.setRequestedFossilProduct(FossilBuildingType.OIL_MINE);
        asset.setRequestedProductAmount(1000);
        press(openCard(main, country.getId()), R.id.btnHelp);

        // Sending the goods clears the request by setting its amount to 0.
        assertEquals(0, asset.getRequestedProductAmount());
        assertTrue(country.getRelationship() > 50);
    }

    /** Foreign ministry › help tab › "help to all" raises every low relation. */
    @Test
    public void helpToAll() {
        MainActivity main = WarJobsTest.start();
        rich();
        Country country = foreignCountry();
        MinistryActivity ministry = GovernmentJobsTest.open(main, MainMenuItemType.FOREIGN_AFFAIRS, MinistryActivity.class);
        GovernmentJobsTest.tab(ministry, 2);
        ViewGroup tab = (ViewGroup) GovernmentJobsTest.shownTab(ministry).getView();
        // The last child of the tab's view is its header button; it is reached by position because
        // the rows repeat the same view id.
        click(tab.getChildAt(tab.getChildCount() - 1)); // the header's diplomacyHelpButton (rows repeat that id)
        Fragment help = shown(ministry, EventType.HELP_TO_ALL);
        ((EditText) help.getView().findViewById(R.id.etRelationValue)).setText("60");
        ((EditText) help.getView().findViewById(R.id.quantity)).setText("1000");
        press(help, R.id.yesButton);

        assertTrue(country.getRelationship() > 50);
    }

    /** BRIBE, confirmed and paid, makes the country vote for the player's pending meeting. */
    @Test
    public void bribeVotes() {
        MainActivity main = WarJobsTest.start();
        rich();
        MeetingsController meetings = MeetingsController.getInstance();
        // A pending meeting of the first MeetingsType is created for the player, so the bribe has
        // a meeting to buy votes for.
        meetings.addMeetingPlayer(MeetingsType.values()[0], 30, -1, "");
        int meetingId = meetings.getPlayerPendingMeeting().getMeetingId();
        Country country = foreignCountry();
        // Relation 0 makes sure the country starts out against the meeting, as the next assertion
        // checks.
        country.setRelationship(0);
        assertFalse(meetings.isCountryAgreeOnMeeting(meetingId, country.getId()));
        menu(openCard(main, country.getId()), R.id.twoTabMenu, 7);
        press(shown(main, EventType.DIPLOMACY_CONFIRM_DIALOG), R.id.yesButton);

        assertTrue(meetings.isCountryAgreeOnMeeting(meetingId, country.getId()));
    }

    /** Gold and every good in plenty, for the payments of the jobs. */
    private static void rich() {
        PlayerCountry player = PlayerCountry.getInstance();
        // Gold is topped up on its own, then every fossil and military good through their enum
        // values.
        player.addResourcesByType(OtherResourceType.GOLD, PLENTY);
        for (FossilBuildingType type : FossilBuildingType.values()) {
            player.addResourcesByType(type, PLENTY);
        }
        for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
            player.addResourcesByType(type, PLENTY);
        }
    }

    /** Makes the country a finished defensive ally with an embassy. */
    private static Country ally(Country country) {
        DiplomacyAssets asset = DiplomacyController.getInstance().getDiplomacyAsset(country.getId());
        // The embassy flag with zero build days counts as a completed embassy, which the
        // alliance-based jobs check before the alliance.
        asset.setHasEmbassy(1);
        asset.setEmbassyBuildDays(0);
        asset.setHasDefensiveAlliance(1);
        return country;
    }

    /** Enters 10 units in the first row of the army dialog and presses its button. */
    private static void sendArmy(Fragment dialog) {
        // Only the first row is filled. findViewHolderForAdapterPosition returns null for a row
        // that is not laid out, so the dialog must already be on screen.
        RecyclerView army = dialog.getView().findViewById(R.id.sendArmyRecView);
        ((EditText) army.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.quantity)).setText("10");
        press(dialog, R.id.yesButton);
    }

    private static BigDecimal playerArmy() {
        // The sum runs over every ArmyUnitType and uses the amounts without invasions, so troops
        // already sent away are not counted.
        BigDecimal total = BigDecimal.ZERO;
        for (ArmyUnitType type : ArmyUnitType.values()) {
            total = total.add(PlayerCountry.getInstance().getArmyByTypeWithoutInv(type));
        }
        return total;
    }

    private static void dismiss(Fragment dialog) {
        ((androidx.fragment.app.DialogFragment) dialog).dismissAllowingStateLoss();
        GameTestSupport.idle();
    }
}
