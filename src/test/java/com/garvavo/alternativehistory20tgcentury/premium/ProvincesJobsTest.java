/*
 * Starts the game from the launcher and makes the game annex a foreign country through
 * AnnexationController. It then opens the province card as the map does and drives its actions
 * with clicks. Dialogs are found by EventType tag with helpers shared from WarJobsTest and
 * GovernmentJobsTest, and assertions read the province, the player or the controllers. card() sets
 * both main and province, so tests that use the card call it first. One test skips the card and
 * checks that buildings pass to the player through the building totals that buildings() computes.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.GovernmentJobsTest.row;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.foreignCountry;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.press;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** Jobs of annexed provinces, run from the launcher on a country the game annexes. */
@RunWith(RobolectricTestRunner.class)
public class ProvincesJobsTest {

    /**
     * Set by card() or by the test itself, for looking up dialogs opened from the card.
     */
    private MainActivity main;
    /**
     * The annexed record under test; null until the test or card() annexes a country.
     */
    private AnnexedCountry province;

    /** The province card (as the map opens it) grants independence; the country is free again. */
    @Test
    public void provinceFreed() {
        Fragment card = card();
        // The name shown confirms that the card opened belongs to this province.
        assertEquals(province.getName(), text(card, R.id.tvCountryName));
        // Cell 0 of the card's menu grants independence.
        action(card, 0);
        press(shown(main, EventType.FREE_COUNTRY), R.id.yesButton);
        // Freeing removes the annexed record and puts the country back among the independent
        // countries.
        assertNull(AnnexationController.getInstance().getAnnexedCountryById(province.getCountryId()));
        assertNotNull(CountriesController.getInstance().getCountryById(province.getCountryId()));
    }

    /** Annexing a country that holds a province of its own gives the player that province's buildings too. */
    @Test
    public void heldProvinceBuildingsPassToPlayer() {
        main = GameTestSupport.startFromLauncher();
        // Marks the annexed tutorial finished before any annexation, as card() does.
        GameEngineController.getShared().edit().putBoolean("AnnexedTutorialFinished", true).commit();
        Country holder = foreignCountry();
        Country held = null;
        // Picks the first country that is not the holder; held stays null and the test throws if
        // there is no other country.
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            if (country.getId() != holder.getId()) {
                held = country;
                break;
            }
        }
        AnnexationController annexation = AnnexationController.getInstance();
        // Makes held a province of holder, not of the player.
        annexation.annex(held.getId(), holder.getId(), held.getName());
        CountriesController.getInstance().deleteCountry(held.getId());
        province = annexation.getAnnexedCountryById(held.getId());
        // merge adds 2 sawmills to whatever the province had: none gives 2, three gives 5.
        province.getFossilBuildings().merge(FossilBuildingType.SAWMILL, 2, Integer::sum);
        // The player's total before annexing, counting every building amount.
        long before = buildings(null, null);

        annexation.annexCountry(holder, -1, -1);

        AnnexedCountry taken = annexation.getAnnexedCountryById(holder.getId());
        // The new total must equal the old one plus what the two provinces hold of the player's
        // building types; for example 10 before, 0 in taken and 2 sawmills in province give 12.
        assertEquals(before + buildings(taken, province), buildings(null, null));
    }

    /** "give hope" lowers the province's tension; a second promise the same year is refused. */
    @Test
    public void hopeGiven() {
        Fragment card = card();
        province.setTensityLevel(50);
        // Cell 6 is the hope action.
        action(card, 6);
        press(shown(main, EventType.DIPLOMACY_CONFIRM_DIALOG), R.id.yesButton);
        assertTrue(province.getTensityLevel() < 50);
        // Repeating it in the same year yields an info dialog instead of a confirmation.
        action(card, 6);
        assertNotNull(shown(main, EventType.BASE_INFO));
    }

    /** "dark night" spends 100 gems and brings the tension down. */
    @Test
    public void darkNight() {
        Fragment card = card();
        province.setTensityLevel(80);
        // 1000 gems covers the 100 that the action spends.
        PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(1000));
        // The gem action is the grid's last cell, so its position comes from the adapter's item
        // count.
        action(card, card.getView().<androidx.recyclerview.widget.RecyclerView>findViewById(R.id.rvMenuContainer).getAdapter().getItemCount() - 1);
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        assertTrue(province.getTensityLevel() < 80);
    }

    /** The tribute action switches the province's tribute obligation. */
    @Test
    public void tributeSwitched() {
        Fragment card = card();
        // The state before the switch; the check below only needs it to flip.
        boolean paying = province.isPayingTribute();
        action(card, 2);
        press(shown(main, EventType.DIPLOMACY_CONFIRM_DIALOG), R.id.yesButton);
        assertNotEquals(paying, province.isPayingTribute());
    }

    /** The card's rename button gives the province a new name for gold. */
    @Test
    public void provinceRenamed() {
        Fragment card = card();
        // A large budget so the gold cost of renaming can always be paid.
        PlayerCountry.getInstance().getMainResources().setBudget(1e9);
        click(card.getView().findViewById(R.id.ivChangeName));
        Fragment rename = shown(main, EventType.CHANGE_PLAYER_COUNTRY_NAME);
        ((EditText) rename.getView().findViewById(R.id.quantity)).setText("Testland");
        press(rename, R.id.yesButton);
        assertEquals("Testland", province.getName());
    }

    /** Starts the game, lets it annex a country as a granted demand does, and opens the province card. */
    private Fragment card() {
        main = GameTestSupport.startFromLauncher();
        GameEngineController.getShared().edit().putBoolean("AnnexedTutorialFinished", true).commit();
        // Annexes the same way annex() does in ProvincesJobsMoreTest: annexation, then removal
        // from the independent countries.
        Country country = foreignCountry();
        AnnexationController.getInstance().annexCountry(country, -1, -1);
        CountriesController.getInstance().deleteCountry(country.getId());
        province = AnnexationController.getInstance().getAnnexedCountryById(country.getId());
        // The bundle carries the country id, which is also the annexed record's id.
        Fragment card = GameTestSupport.openDialog(main, EventType.ANNEXED_COUNTRY, new BundleUtil().id(country.getId()).get());
        // Gives the dialog time to attach and build its view.
        GameTestSupport.idleFor(1000);
        assertNotNull("province card", card);
        return card;
    }

    /** The player's buildings of every kind, or with the two provinces given, what they add to them. */
    private static long buildings(AnnexedCountry first, AnnexedCountry second) {
        // With first null, this sums the player's own building amounts. Otherwise it sums only the
        // two provinces' counts for the types the player lists, with 0 for absent types; second
        // must then be non-null.
        long total = 0;
        for (FossilBuilding building : PlayerCountry.getInstance().getFossilBuildings()) {
            total += first == null ? building.getAmount()
                    : first.getFossilBuildings().getOrDefault(building.getType(), 0)
                    + second.getFossilBuildings().getOrDefault(building.getType(), 0);
        }
        for (DomesticBuilding building : PlayerCountry.getInstance().getDomesticBuildings()) {
            total += first == null ? building.getAmount()
                    : first.getDomesticBuildings().getOrDefault(building.getType(), 0)
                    + second.getDomesticBuildings().getOrDefault(building.getType(), 0);
        }
        return total;
    }

    /**
     * Clicks the item container of the cell at that position in the card's menu grid.
     */
    private static void action(Fragment card, int position) {
        click(row(card.getView().findViewById(R.id.rvMenuContainer), position).findViewById(R.id.itemContainer));
    }

    /**
     * Reads the text of a TextView inside the card's view by its id.
     */
    private static String text(Fragment card, int id) {
        return ((android.widget.TextView) card.getView().findViewById(id)).getText().toString();
    }
}
