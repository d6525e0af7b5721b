/*
 * These Robolectric UI tests start the game from its launcher and tap through the main menu into
 * each government screen. They drive the screens' tabs, rows and dialogs, then assert on the
 * player-country and controller singletons. Where a test first calls
 * GameEngineController.executeUpdateToDB, it also checks the saved database rows. The static
 * helpers at the bottom are shared by other test classes: open follows a menu tap to the started
 * screen, tab switches the TabHost and returns the shown fragment's list, row lays out a list so
 * its view holders exist, and assertMessage checks a message dialog and then dismisses it. click,
 * press, shown and db come from WarJobsTest. The class uses ShopJobsTest's TabHost and TabSpec
 * shadows, which the tab helper relies on when it switches tabs. Tests change global state such as
 * the budget, so each one sets what it needs after its screen is open.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.db;
import static org.robolectric.Shadows.shadowOf;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.press;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.DialogFragment;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BigResearchActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.FourResearchActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.IdeologyActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MinistryActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ReligionActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.StaffActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistryProductionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.OfficersController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PartyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchGdxType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryResourcesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.OfficersFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.PartyFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ReligionManageFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.Party;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import java.math.BigInteger;
import java.util.Map;
import java.util.function.IntPredicate;
import android.widget.EditText;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.PopulationActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.PopulationDraftFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.PopulationStatisticsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.Arrays;

/** Jobs of government (ministries, population, officers, parties, ideology, religion), run from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class GovernmentJobsTest {

    /** Main menu POPULATION opens statistics and draft tabs; the draft tab hires spies for gold. */
    @Test
    public void populationScreenHiresSpies() {
        // The budget is raised only after the screen is open, and before any purchase, so the hire
        // cannot be refused for lack of gold.
        PopulationActivity screen = open(GameTestSupport.startFromLauncher(), MainMenuItemType.POPULATION, PopulationActivity.class);
        PlayerCountry.getInstance().getMainResources().setBudget(1e9);
        assertTrue(shownTab(screen) instanceof PopulationStatisticsFragment);
        // Switching to tab 1 must replace the statistics fragment with the draft fragment, whose
        // list has exactly three rows.
        RecyclerView list = tab(screen, 1);
        assertTrue(shownTab(screen) instanceof PopulationDraftFragment);
        assertEquals(3, list.getAdapter().getItemCount());
        // The spy count is read before the hire so the test can expect exactly that count plus the
        // four typed into the dialog.
        BigDecimal spies = PlayerCountry.getInstance().getSegmentByType(PopulationSegmentType.SPIES).getCount();
        double gold = PlayerCountry.getInstance().getMainResources().getBudget();
        // Tapping row 1 opens the POPULATION_DRAFT dialog for spies, as the check on the SPIES
        // segment shows.
        click(list.findViewHolderForAdapterPosition(1).itemView);
        Fragment dialog = shown(screen, EventType.POPULATION_DRAFT);
        ((EditText) dialog.getView().findViewById(R.id.quantity)).setText("4");
        press(dialog, R.id.yesButton);
        // The counts are compared with compareTo rather than equals, because BigDecimal.equals
        // also compares scale, so 5 and 5.0 would differ.
        assertEquals(0, spies.add(BigDecimal.valueOf(4)).compareTo(PlayerCountry.getInstance().getSegmentByType(PopulationSegmentType.SPIES).getCount()));
        // Only a strict fall in the budget is required; the price of four spies is not checked.
        assertTrue(PlayerCountry.getInstance().getMainResources().getBudget() < gold);
    }

    /** Main menu SCIENCE opens the ministry; raising a department's funding saves its level and its daily cost. */
    @Test
    public void ministryFundingRaised() {
        // The department is the first entry of the factory's SCIENCE list, and its level comes
        // from the live map that the screen updates. Row 0 of the list is assumed to show this
        // same department.
        MinistryActivity screen = open(GameTestSupport.startFromLauncher(), MainMenuItemType.SCIENCE, MinistryActivity.class);
        String department = MinistryResourcesFactory.getDepartmentsList(MinistriesType.Ministries.SCIENCE).get(0).name();
        Map<String, Short> levels = PlayerCountry.getInstance().getMinistries().getScience();
        // Unboxing fails with a NullPointerException if the map has no entry for the department.
        int level = levels.get(department);
        long budgetMinus = PlayerCountry.getInstance().getMainResources().getBudgetMinus();
        View row = row(screen.findViewById(R.id.emptyRecView), 0);
        // Segment children are 0-based, so tapping child index level asks for level + 1. For
        // example, at level 4 the fifth segment is tapped and level 5 is expected.
        click(((ViewGroup) row.findViewById(R.id.seekbarMinistries)).getChildAt(level));
        // The tap on a segment only reveals the row's OK button; the new level is applied only
        // after that button is pressed.
        click(row.findViewById(R.id.yesButton));
        assertEquals(level + 1, (int) levels.get(department));
        // Only a fall in getBudgetMinus is asserted, not the exact new daily cost.
        assertTrue(PlayerCountry.getInstance().getMainResources().getBudgetMinus() < budgetMinus);
        // Pending changes are written first, so the query sees the new level rather than the value
        // stored at start.
        GameEngineController.executeUpdateToDB();
        assertEquals(level + 1, db("SELECT VALUE FROM MINISTRIES WHERE MINISTRY=? AND DEPARTMENT=?", "SCIENCE", department));
    }

    /** Funding refusals: a cut below level 3 and a rise beyond the budget growth give the ministry's warnings. */
    @Test
    public void ministryFundingRefused() {
        MinistryActivity screen = open(GameTestSupport.startFromLauncher(), MainMenuItemType.SCIENCE, MinistryActivity.class);
        String department = MinistryResourcesFactory.getDepartmentsList(MinistriesType.Ministries.SCIENCE).get(0).name();
        Map<String, Short> levels = PlayerCountry.getInstance().getMinistries().getScience();
        short level = levels.get(department);
        View row = row(screen.findViewById(R.id.emptyRecView), 0);
        // Child 0 asks for level 1, which is always a cut, so a refusal warning is expected.
        click(((ViewGroup) row.findViewById(R.id.seekbarMinistries)).getChildAt(0));
        click(row.findViewById(R.id.yesButton));
        // The warning depends on the starting level: below 3 gives ministry_financing_warning_2,
        // otherwise ministry_financing_warning_1. assertMessage also dismisses the dialog so the
        // row can be tapped again.
        assertMessage(screen, EventType.BASE_INFO, level < 3 ? R.string.ministry_financing_warning_2 : R.string.ministry_financing_warning_1);
        // The real budget growth is saved so it can be restored. Setting it to -1e12 makes any
        // rise cost more than the growth allows.
        double growth = PlayerCountry.getInstance().getMainResources().getOnlyBudgetGrowth();
        PlayerCountry.getInstance().getMainResources().setBudgetGrowth(-1e12);
        // Child 9 is the tenth and top segment, so this asks for the largest possible rise.
        click(((ViewGroup) row.findViewById(R.id.seekbarMinistries)).getChildAt(9));
        click(row.findViewById(R.id.yesButton));
        // Growth is restored before the assertion, so a failed assertion does not leave the shared
        // singleton with a huge negative growth.
        PlayerCountry.getInstance().getMainResources().setBudgetGrowth(growth);
        assertMessage(screen, EventType.BASE_INFO, R.string.dialog_negative_budget_growth);
        // Neither refusal may change the stored level.
        assertEquals(level, (short) levels.get(department));
    }

    /** Funding on screen: a department row shows its ten level segments, and once one is tapped its OK and Cancel, whole across the list. */
    @Test
    public void ministryLevelBarFitsItsRow() {
        MinistryActivity screen = open(GameTestSupport.startFromLauncher(), MainMenuItemType.HEALTH, MinistryActivity.class);
        RecyclerView list = screen.findViewById(R.id.emptyRecView);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        ViewGroup bar = row.findViewById(R.id.seekbarMinistries);
        // Each row must have exactly ten level segments, and every one of them must be fully on
        // screen.
        assertEquals(10, bar.getChildCount());
        for (int i = 0; i < bar.getChildCount(); i++) {
            GameTestSupport.assertShownAcross(bar.getChildAt(i));
        }
        // Tapping the top segment reveals the OK and Cancel buttons, which are not checked until
        // they appear.
        click(bar.getChildAt(9));
        GameTestSupport.assertShownAcross(row.findViewById(R.id.yesButton));
        GameTestSupport.assertShownAcross(row.findViewById(R.id.noButton));
    }

    /** The science ministry's buildings tab queues a building for gold. */
    @Test
    public void ministryBuildingQueued() {
        MinistryActivity screen = open(GameTestSupport.startFromLauncher(), MainMenuItemType.SCIENCE, MinistryActivity.class);
        PlayerCountry.getInstance().getMainResources().setBudget(1e9);
        // Tab 1 holds the buildings; tapping its first row opens a popup of actions.
        click(row(tab(screen, 1), 0));
        // The popup button is looked up from the window's decor view, not through the activity's
        // findViewById.
        click(screen.getWindow().getDecorView().findViewById(R.id.popupButton1));
        Fragment dialog = shown(screen, EventType.MINISTRY_BUILD_CONSTRUCTION);
        // The building type is taken from the dialog's arguments, so the queue check at the end
        // follows whatever building row 0 offers.
        Enum type = (Enum) dialog.getArguments().getSerializable("MinistryBuildType");
        ((EditText) dialog.getView().findViewById(R.id.quantity)).setText("1");
        // Gems are added before the build so that the build itself can go through.
        PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(100000));
        press(dialog, R.id.buildButton);
        // After the build, a NOT_RESOURCE_DIALOG is expected on screen; its OK must be pressed
        // before the queue is checked.
        press(screen.getSupportFragmentManager().findFragmentByTag("NOT_RESOURCE_DIALOG"), R.id.okButton);
        // Exactly one unit is expected in the queue for that type.
        assertEquals(BigInteger.ONE, MinistryProductionController.getInstance().getQueueSize(type));
    }

    /** The police ministry's statistics tab (tab 2) lists its rates. */
    @Test
    public void ministryStatisticsTab() {
        MinistryActivity police = open(GameTestSupport.startFromLauncher(), MainMenuItemType.POLICE, MinistryActivity.class);
        // Tab index 2 is the third tab; the test needs at least one row in it.
        assertTrue(tab(police, 2).getAdapter().getItemCount() > 0);
    }

    /** The environment ministry's second tab lists the disaster-prevention departments. */
    @Test
    public void ministryDisastersTab() {
        MinistryActivity environment = open(GameTestSupport.startFromLauncher(), MainMenuItemType.ENVIRONMENT, MinistryActivity.class);
        // The row count must match the number of Disasters department enum values exactly, so
        // adding a value requires adding a row.
        assertEquals(MinistriesType.Disasters.Departments.values().length, tab(environment, 1).getAdapter().getItemCount());
    }

    /** Main menu ARMY opens the staff; its officers tab appoints a rank-1 officer and charges upkeep. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void staffAppointsOfficer() {
        StaffActivity staff = open(GameTestSupport.startFromLauncher(), MainMenuItemType.ARMY, StaffActivity.class);
        // The staff screen opens on the parties tab; the officers tab is index 1.
        assertTrue(shownTab(staff) instanceof PartyFragment);
        // Tapping the first officer row opens the OFFICER_RANK dialog, and the rank 1 assertions
        // below show that this row is NAVY_OFFICER.
        click(row(tab(staff, 1), 0));
        assertTrue(shownTab(staff) instanceof OfficersFragment);
        Fragment ranks = shown(staff, EventType.OFFICER_RANK);
        // Rank list row 2 is tapped on its rankRow child. The result is asserted as rank 1, so the
        // row index and the rank number are not the same.
        click(row(ranks.getView().findViewById(R.id.emptyRecView), 2).findViewById(R.id.rankRow));
        // The appointment only takes effect after the BASE_CONFIRM_MILITARY dialog is confirmed.
        press(shown(staff, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        assertEquals(1, OfficersController.getInstance().getOfficer(OfficerType.NAVY_OFFICER).getOfficerRank());
        // The rank must be both in the controller and, after the flush, in the OFFICERS table.
        GameEngineController.executeUpdateToDB();
        assertEquals(1, db("SELECT OFFICER_RANK FROM OFFICERS WHERE OFFICER_TYPE=?", OfficerType.NAVY_OFFICER.name()));
    }

    /** The staff's parties tab starts a party for gold; a second party while one runs shows the running one. */
    @Test
    public void staffStartsParty() {
        StaffActivity staff = open(GameTestSupport.startFromLauncher(), MainMenuItemType.ARMY, StaffActivity.class);
        PlayerCountry.getInstance().getMainResources().setBudget(1e9);
        // The parties list can be read straight from the activity because the parties tab is shown
        // when the screen opens.
        RecyclerView parties = staff.findViewById(R.id.emptyRecView);
        click(row(parties, 0));
        press(shown(staff, EventType.PARTY_DIALOG), R.id.yesButton);
        Party party = PartyController.getInstance().getPartyInProcess();
        // getPartyInProcess must be non-null and have days left, which proves the first party
        // started.
        assertTrue(party != null && PartyController.getInstance().getDaysLeft(party.getType()) > 0);
        // With a party running, a different row must open PARTY_IN_PROGRESS naming the running
        // party's type, not a new party dialog.
        click(row(parties, 1));
        assertEquals(party.getType().toString(), BundleUtil.getType(shown(staff, EventType.PARTY_IN_PROGRESS).getArguments()));
    }

    /** The toolbar research button lists the four branches; a branch opens the research map (libGDX, not started here). */
    @Test
    public void researchBranchOpensMap() {
        MainActivity main = GameTestSupport.startFromLauncher();
        click(main.findViewById(R.id.btResearch));
        FourResearchActivity branches = GameTestSupport.follow(main, FourResearchActivity.class);
        RecyclerView list = branches.findViewById(R.id.emptyRecView);
        assertEquals(4, list.getAdapter().getItemCount());
        click(row(list, 0));
        // getNextStartedActivity only returns the intent, so BigResearchActivity is never created.
        // The test checks only its class name and the BigResearchGdxType extra.
        Intent map = shadowOf(branches).getNextStartedActivity();
        assertEquals(BigResearchActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getSerializableExtra("BigResearchGdxType") instanceof BigResearchGdxType);
    }

    /** Main menu IDEOLOGY; choosing an ideology for gold schedules it for 365 days and saves it. */
    @Test
    public void ideologyChosen() {
        IdeologyActivity screen = open(GameTestSupport.startFromLauncher(), MainMenuItemType.IDEOLOGY, IdeologyActivity.class);
        PlayerCountry.getInstance().getMainResources().setBudget(1e9);
        click(row(screen.findViewById(R.id.religionRecView), 0));
        Fragment dialog = shown(screen, EventType.IDEOLOGY_SELECT);
        // The ideology type is read from the dialog's bundle, so the test does not depend on which
        // ideology is in row 0.
        IdeologyType type = IdeologyType.valueOf(BundleUtil.getType(dialog.getArguments()));
        press(dialog, R.id.yesButton);
        assertEquals(type, IdeologyController.getInstance().getIdeology().getCurrentIdeology());
        // Right after the choice the countdown must be exactly 365 days.
        assertEquals(365, IdeologyController.getInstance().getDaysToIdeologyChange());
    }

    /** The ideology screen's countries tab starts a propaganda campaign in a country. */
    @Test
    public void ideologyCampaignStarted() {
        IdeologyActivity screen = open(GameTestSupport.startFromLauncher(), MainMenuItemType.IDEOLOGY, IdeologyActivity.class);
        PlayerCountry.getInstance().getMainResources().setBudget(1e9);
        // A country counts as having a campaign when the controller returns an ideology entry for
        // its id.
        IntPredicate campaign = id -> IdeologyController.getInstance().getIdeologyByCountryId(id) != null;
        // The count is taken before sending, so exactly one more campaign is expected afterwards,
        // however many existed at start.
        long campaigns = countries(campaign);
        // This overload of tab is used because the countries tab's list has the id
        // countriesRecView, not emptyRecView.
        click(row(tab(screen, 1, R.id.countriesRecView), 0).findViewById(R.id.sendButton));
        press(shown(screen, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        assertEquals(campaigns + 1, countries(campaign));
    }

    /** Main menu RELIGION; choosing a religion for gold changes it, locks changes for 365 days and saves it. */
    @Test
    public void religionChanged() {
        ReligionActivity screen = open(GameTestSupport.startFromLauncher(), MainMenuItemType.RELIGION, ReligionActivity.class);
        PlayerCountry.getInstance().getMainResources().setBudget(1e9);
        assertTrue(shownTab(screen) instanceof ReligionManageFragment);
        click(row(screen.findViewById(R.id.religionRecView), 0).findViewById(R.id.religionChooseButton));
        Fragment dialog = shown(screen, EventType.RELIGION_SELECT);
        // The religion type comes from the dialog's arguments, as in ideologyChosen.
        ReligionType type = ReligionType.valueOf(BundleUtil.getType(dialog.getArguments()));
        press(dialog, R.id.yesButton);
        assertEquals(type, ReligionController.getInstance().getReligion().getCurrentReligion());
        assertEquals(365, ReligionController.getInstance().getDaysToReligionChange());
    }

    /** Religion refusal: without the gold the game offers to swap gems and the religion stays. */
    @Test
    public void religionRefusedWithoutGold() {
        ReligionActivity screen = open(GameTestSupport.startFromLauncher(), MainMenuItemType.RELIGION, ReligionActivity.class);
        // The current religion is saved so the test can show that the refused choice left it
        // unchanged.
        ReligionType religion = ReligionController.getInstance().getReligion().getCurrentReligion();
        // A zero budget is set after opening so the purchase is refused.
        PlayerCountry.getInstance().getMainResources().setBudget(0.0);
        click(row(screen.findViewById(R.id.religionRecView), 0).findViewById(R.id.religionChooseButton));
        press(shown(screen, EventType.RELIGION_SELECT), R.id.yesButton);
        // The refusal shows up as the NOT_RESOURCE_DIALOG fragment, not as a change in religion.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("NOT_RESOURCE_DIALOG") != null);
        assertEquals(religion, ReligionController.getInstance().getReligion().getCurrentReligion());
    }

    /** The religion screen's missionary tab (tab 1) sends missionaries to a country. */
    @Test
    public void missionariesSent() {
        ReligionActivity screen = open(GameTestSupport.startFromLauncher(), MainMenuItemType.RELIGION, ReligionActivity.class);
        PlayerCountry.getInstance().getMainResources().setBudget(1e9);
        // Counts countries that have a religion entry for their id, the same counting as in
        // ideologyCampaignStarted.
        IntPredicate campaign = id -> ReligionController.getInstance().getReligionByCountryId(id) != null;
        long campaigns = countries(campaign);
        click(row(tab(screen, 1, R.id.countriesRecView), 0).findViewById(R.id.sendButton));
        press(shown(screen, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        assertEquals(campaigns + 1, countries(campaign));
    }

    /** Taps the main menu item and opens the screen it starts. */
    static <T extends Activity> T open(MainActivity main, MainMenuItemType item, Class<T> screen) {
        // Intents started earlier, for example by the launcher or a previous screen, are drained
        // first, idling between polls. Otherwise follow could pick up an older intent instead of
        // the one from this tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            GameTestSupport.idle();
        }
        RecyclerView menu = main.findViewById(R.id.emptyRecView);
        // MENU lists the header items too, so indexOf gives the adapter position with headers
        // counted. An item not in MENU gives -1, and row then fails.
        int position = Arrays.asList(MENU).indexOf(item);
        click(row(menu, position));
        return GameTestSupport.follow(main, screen);
    }

    /** Selects a tab of a tab screen and returns its list. */
    static RecyclerView tab(Activity screen, int index) {
        return tab(screen, index, R.id.emptyRecView);
    }

    // Switches the TabHost to the given tab, idles so the new tab's fragment is attached, then
    // finds the list by id inside that fragment's view.
    static RecyclerView tab(Activity screen, int index, int list) {
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        GameTestSupport.idleFor(1000);
        return shownTab((FragmentActivity) screen).getView().findViewById(list);
    }

    /** The laid-out row at the position of a list. */
    static View row(RecyclerView list, int position) {
        // A MeasureSpec of 0 means UNSPECIFIED. The large layout bounds make rows far down the
        // list get view holders, because findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** How many foreign countries pass the test. */
    static long countries(IntPredicate test) {
        // Only countries from getCountryNonSort are tested, and each is passed to the predicate by
        // id.
        return CountriesController.getInstance().getCountryNonSort().stream().filter(c -> test.test(c.getId())).count();
    }

    /** The dialog of the type is shown and carries the message. */
    static void assertMessage(FragmentActivity screen, EventType type, int message) {
        Fragment dialog = shown(screen, type);
        // The dialog must carry the expected string resource under the messageInt argument.
        assertEquals(message, dialog.getArguments().getInt("messageInt"));
        ((DialogFragment) dialog).dismissAllowingStateLoss();
        // Idling after the dismissal removes the dialog, so a later shown call for the same type
        // cannot find this old one.
        GameTestSupport.idle();
    }

    /** The fragment of the tab on screen. */
    static Fragment shownTab(FragmentActivity screen) {
        // The current tab's fragment is the one attached to the TabHost's tabcontent container.
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    /** The main menu's order (MainMenuAdapter). */
    private static final MainMenuItemType[] MENU = {MainMenuItemType.ECONOMICS_HEADER, MainMenuItemType.TRADE,
            MainMenuItemType.PRODUCTION, MainMenuItemType.TRIBUTE, MainMenuItemType.LAWS, MainMenuItemType.IDEOLOGY,
            MainMenuItemType.SCIENCE, MainMenuItemType.SECURITY_HEADER, MainMenuItemType.ARMY, MainMenuItemType.DRAFT,
            MainMenuItemType.DEFENCE, MainMenuItemType.INTERNATIONAL_HEADER, MainMenuItemType.FOREIGN,
            MainMenuItemType.FOREIGN_AFFAIRS, MainMenuItemType.RELIGION, MainMenuItemType.OTHER_HEADER,
            MainMenuItemType.SPORT, MainMenuItemType.POLICE, MainMenuItemType.HEALTH, MainMenuItemType.CULTURE,
            MainMenuItemType.HOUSE_COMMUNAL, MainMenuItemType.ENVIRONMENT, MainMenuItemType.EDUCATION,
            MainMenuItemType.POPULATION, MainMenuItemType.STATISTICS};
}
