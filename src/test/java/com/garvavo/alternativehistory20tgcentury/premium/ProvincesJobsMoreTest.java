/*
 * Starts the game from the launcher, makes the game annex a foreign country or opens the colonies
 * or missions screens, then drives cards and dialogs with clicks. Each dialog is found by the tag
 * of its EventType through the helpers shared with GovernmentJobsTest and WarJobsTest. The tests
 * then assert on the province, the colony, the player's resources and the controllers. card() and
 * colonies() start the game and set the main field; annex(), which card() calls, sets province, so
 * it must run before province is read. action picks a card's menu cell by position, which makes
 * each test depend on the order of that grid.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.GovernmentJobsTest.row;
import static com.garvavo.alternativehistory20tgcentury.premium.GovernmentJobsTest.shownTab;
import static com.garvavo.alternativehistory20tgcentury.premium.GovernmentJobsTest.tab;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.foreignCountry;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.press;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.ColoniesActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.CountriesActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MissionsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MercenariesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OrderCountryType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ColoniesMapFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

/** More jobs of annexed provinces, colonies and industry research, run from the launcher. */
@RunWith(FreshProcessRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class ProvincesJobsMoreTest {

    // Set by whichever start helper the test calls first; dialogs opened from the map are looked
    // up on it.
    private MainActivity main;
    // The annexed country under test; it stays null until annex() runs.
    private AnnexedCountry province;

    /** Intimidation either lets the player punish (tension falls) or rebels strike back (tension rises). */
    @Test
    public void provinceIntimidated() {
        Fragment card = card();
        province.setTensityLevel(50);
        // The intimidation cell of the province card.
        action(card, 3);
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        // A second confirm dialog under the same tag appears only on the branch where the player
        // may punish; its absence means the rebels struck back.
        Fragment result = main.getSupportFragmentManager().findFragmentByTag(EventType.BASE_CONFIRM_MILITARY.name());
        if (result != null) {
            press(result, R.id.yesButton);
            assertTrue("tension " + province.getTensityLevel() + " after " + result + ", added " + result.isAdded(),
                    province.getTensityLevel() < 50);
            // The yearly intimidation count rises only on the punishing branch.
            assertEquals(1, province.getIntimidatePerYear());
        } else {
            assertTrue("tension " + province.getTensityLevel() + ", dialogs " + main.getSupportFragmentManager().getFragments(),
                    province.getTensityLevel() > 50);
        }
    }

    /** Mercenaries are sent for gold; the campaign to the province runs. */
    @Test
    public void mercenariesSent() {
        Fragment card = card();
        // A large budget so the gold cost of hiring can always be paid.
        PlayerCountry.getInstance().getMainResources().setBudget(1e9);
        action(card, 4);
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        assertTrue(MercenariesController.getInstance().isCampaignToCountry(province.getCountryId()));
        // Days left above zero show that the campaign was actually scheduled, not merely recorded.
        assertTrue(MercenariesController.getInstance().getMercenariesByTargetCountryId(province.getCountryId()).getDaysLeft() > 0);
    }

    /** Help sent to the province (all the stock of the offered good) lowers its tension. */
    @Test
    public void helpSent() {
        Fragment card = card();
        // Starts high so a fall is visible whatever the help amount.
        province.setTensityLevel(80);
        action(card, 5);
        Fragment dialog = shown(main, EventType.SEND_RESOURCE_DIALOG);
        // The max button fills the quantity with all of the offered good's stock before
        // confirming.
        press(dialog, R.id.maxQuantity);
        press(dialog, R.id.yesButton);
        assertTrue(province.getTensityLevel() < 80);
    }

    /** Plundering sends a loot caravan, raises the tension and is refused a second time this year. */
    @Test
    public void provincePlundered() {
        Fragment card = card();
        // From 10, the at-least-35 check below means plundering added 25 or more.
        province.setTensityLevel(10);
        action(card, 1);
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        assertTrue(province.getTensityLevel() >= 35);
        assertEquals(1, province.getRobberiesPerYear());
        // Plundering shows a further confirm dialog carrying arguments; the test closes it with
        // "no".
        assertNotNull(shown(main, EventType.BASE_CONFIRM_MILITARY).getArguments());
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.noButton);
        // A second plunder in the same year is answered with an info dialog instead of a
        // confirmation.
        action(card, 1);
        assertNotNull(shown(main, EventType.BASE_INFO));
    }

    /** The free-provinces list's "all annexed states" header opens the bulk dialog; giving hope calms the province. */
    @Test
    public void allProvincesGivenHope() {
        // Annexes without the card because this flow starts from the countries list.
        main = GameTestSupport.startFromLauncher();
        annex();
        province.setTensityLevel(50);
        // The extra, keyed by the enum's simple name, makes the list show free countries with the
        // annexed-states header.
        Intent intent = new Intent(main, CountriesActivity.class).putExtra("OrderCountryType", OrderCountryType.FREE_COUNTRY);
        CountriesActivity list = GameTestSupport.launch(CountriesActivity.class, intent);
        click(list.findViewById(R.id.sendButton));
        Fragment all = shown(list, EventType.ALL_ANNEXED_COUNTRIES);
        // Cell 0 of the bulk dialog is the hope action that the confirm dialog below completes.
        action(all, 0);
        press(shown(list, EventType.DIPLOMACY_CONFIRM_DIALOG), R.id.yesButton);
        assertTrue(province.getTensityLevel() < 50);
    }

    /** The colonisation resource opens the colonies screen on the free colonies; the other tab lists the player's own. */
    @Test
    public void coloniesBrowsed() {
        ColoniesActivity screen = colonies();
        // The colonies screen first shows the map tab.
        assertTrue(shownTab(screen) instanceof ColoniesMapFragment);
        // Tab 1 lists every free colony and tab 0 the colonies whose colonizer is the player.
        assertEquals(ColoniesController.getInstance().getFreeColonies().size(), list(screen, 1).getAdapter().getItemCount());
        assertEquals(ColoniesController.getInstance().getColoniesByColonizerId(PlayerCountry.getInstance().getId()).size(),
                list(screen, 0).getAdapter().getItemCount());
    }

    /** A reachable free colony's row opens its card; colonising it for gold starts the colonisation. */
    @Test
    public void colonyColonised() {
        ColoniesActivity screen = colonies();
        PlayerCountry.getInstance().getMainResources().setBudget(1e9);
        // Takes the first free colony the player can reach; get() throws if none can be reached,
        // which fails the test.
        Colony colony = ColoniesController.getInstance().getFreeColonies().stream()
                .filter(c -> ColoniesController.getInstance().isColonizationPossibleByPlayer(c.getId())).findFirst().get();
        // Found by translated name because the row order need not match the controller's list.
        click(rowOf(list(screen, 1), colony.getNameTrans()).findViewById(R.id.sendButton));
        press(shown(screen, EventType.COLONY_ON_MAP), R.id.mapColonyDialogButtonColonization);
        press(shown(screen, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        assertTrue(ColoniesController.getInstance().isColonyColonizing(colony.getId()));
    }

    /** A colony under way shows its progress; the gem speed-up ends it at once. */
    @Test
    public void colonisationSpedUp() {
        ColoniesActivity screen = colonies();
        Colony colony = ColoniesController.getInstance().getFreeColonies().get(0);
        // Starts colonisation directly so the test needs no gold and no confirm steps.
        ColoniesController.getInstance().startColonizationByPlayer(colony, 100);
        assertTrue(ColoniesController.getInstance().isColonyColonizing(colony.getId()));
        // Enough gems that the instant finish can always be paid.
        PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(100000));
        click(rowOf(list(screen, 1), colony.getNameTrans()).findViewById(R.id.sendButton));
        press(shown(screen, EventType.COLONIZATION_DETAIL_INFO), R.id.buildInstantLayout);
        press(shown(screen, EventType.INSTANT_BUILD), R.id.yesButton);
        assertFalse(ColoniesController.getInstance().isColonyColonizing(colony.getId()));
    }

    /** An owned colony's card sends it a present (all the stock of the offered good), which raises the rating. */
    @Test
    public void colonyGivenPresent() {
        main = GameTestSupport.startFromLauncher();
        Colony colony = ColoniesController.getInstance().getFreeColonies().get(0);
        // Hands the colony to the player directly, so it is the only row, row 0, on the
        // own-colonies tab.
        ColoniesController.getInstance().colonizeColony(colony.getId(), PlayerCountry.getInstance().getId());
        main.onResourceClicked(IndustryType.COLONIZATION, false);
        ColoniesActivity screen = GameTestSupport.follow(main, ColoniesActivity.class);
        double rating = PlayerCountry.getInstance().getMainResources().getRating();
        click(row(list(screen, 0), 0).findViewById(R.id.sendButton));
        // A colony of another religion gets a missionary cell first, which pushes the present cell
        // from 0 to 1.
        boolean missionary = !colony.getReligionType().equals(ReligionController.getInstance().getReligion().getCurrentReligion());
        action(shown(screen, EventType.CAPTURED_COLONY), missionary ? 1 : 0);
        Fragment present = shown(screen, EventType.SEND_RESOURCE_DIALOG);
        press(present, R.id.maxQuantity);
        press(present, R.id.yesButton);
        assertTrue(PlayerCountry.getInstance().getMainResources().getRating() > rating);
    }

    /** The missions research tab researches an industry for experience; the experience is spent and the research runs. */
    @Test
    public void industryResearched() {
        main = GameTestSupport.startFromLauncher();
        click(main.findViewById(R.id.missionsButton));
        MissionsActivity missions = GameTestSupport.follow(main, MissionsActivity.class);
        // Enough experience for any research in the list.
        PlayerCountry.getInstance().addResourcesByType(IndustryType.EXPERIENCE, BigDecimal.valueOf(100000));
        int experience = PlayerCountry.getInstance().getExperience();
        click(row(tab(missions, 1, R.id.researchRecView), 0).findViewById(R.id.researchButton));
        Fragment dialog = shown(missions, EventType.RESEARCH_DIALOG);
        // The industry is read from the dialog's arguments; valueOf throws if they hold no
        // IndustryType name.
        IndustryType type = IndustryType.valueOf(BundleUtil.getType(dialog.getArguments()));
        press(dialog, R.id.yesButton);
        assertTrue(PlayerCountry.getInstance().getExperience() < experience);
        // Days left above zero mean research of that industry has started.
        assertTrue(ResearchController.getInstance().getDaysLeftForType(type) > 0);
    }

    /** Starts the game and opens the colonies screen the way a tap on the colonisation resource does. */
    private ColoniesActivity colonies() {
        // Tapping the colonisation resource starts ColoniesActivity, which follow returns.
        main = GameTestSupport.startFromLauncher();
        main.onResourceClicked(IndustryType.COLONIZATION, false);
        return GameTestSupport.follow(main, ColoniesActivity.class);
    }

    // The countries list inside the given tab of the colonies screen.
    private static RecyclerView list(ColoniesActivity screen, int tab) {
        return tab(screen, tab, R.id.countriesRecView);
    }

    /** The laid-out row of a list whose name is the given one. */
    private static View rowOf(RecyclerView list, String name) {
        // Walks every adapter position through row, which lays out and returns that row's view.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // contentEquals compares against the CharSequence that getText returns, styled or not.
            if (name.contentEquals(((TextView) row.findViewById(R.id.countryName)).getText())) {
                return row;
            }
        }
        // Reached only when no row shows the name.
        throw new AssertionError("no row " + name);
    }

    /** Lets the game annex a foreign country as a granted demand does. */
    private void annex() {
        // Marks the annexed tutorial finished in the shared preferences; commit writes it before
        // the annexation runs.
        GameEngineController.getShared().edit().putBoolean("AnnexedTutorialFinished", true).commit();
        Country country = foreignCountry();
        AnnexationController.getInstance().annexCountry(country, -1, -1);
        // Removes the country from the independent countries, as the game does once it is annexed.
        CountriesController.getInstance().deleteCountry(country.getId());
        // Read back from the controller so the tests work on the record the game itself updates.
        province = AnnexationController.getInstance().getAnnexedCountryById(country.getId());
    }

    /** Starts the game, annexes a country and opens the province card as the map does. */
    private Fragment card() {
        main = GameTestSupport.startFromLauncher();
        annex();
        // The bundle carries the province's country id, which the card uses to pick its record.
        Fragment card = GameTestSupport.openDialog(main, EventType.ANNEXED_COUNTRY, new BundleUtil().id(province.getCountryId()).get());
        // Gives the dialog time to attach and build its view before the caller reads it.
        GameTestSupport.idleFor(1000);
        assertNotNull("province card", card);
        return card;
    }

    /** Taps the menu cell at the position of a card's menu grid. */
    private static void action(Fragment card, int position) {
        // Clicks the item container of the cell at that position in the card's menu grid.
        click(row(card.getView().findViewById(R.id.rvMenuContainer), position).findViewById(R.id.itemContainer));
    }
}
