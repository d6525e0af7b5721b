/*
 * Tests the diplomacy items of a foreign country's card by driving them through the UI. Each test
 * starts the game, opens the card, picks an item by tab and position, and answers the dialog that
 * follows. It then checks the country's DiplomacyAssets, which asset reads through
 * DiplomacyController. withEmbassy gives a country a finished embassy, as the treaty, trade and
 * alliance jobs require one. One test also reads the database after the game quits to check that
 * the embassy was saved.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.db;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.foreignCountry;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.menu;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.openCard;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.press;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs of diplomacy from the foreign country card, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class DiplomacyJobsTest {

    /**
     * Query template: the column name is put in with String.format and the country id is bound to
     * the placeholder.
     */
    private static final String ASSET = "SELECT %s FROM DIPLOMACY WHERE COUNTRY_ID=?";

    /** The card shows the country; BUILD_EMBASSY starts a timed embassy, kept in the database. */
    @Test
    public void buildEmbassy() {
        MainActivity main = WarJobsTest.start();
        Country country = foreignCountry();
        Fragment card = openCard(main, country.getId());
        // The card's title must match the name resource that CountryConstants.namesId holds at the
        // country's id.
        assertEquals(main.getString(CountryConstants.namesId[country.getId()]),
                ((TextView) card.getView().findViewById(R.id.tvCountryName)).getText().toString());

        menu(card, R.id.twoTabMenu, 0);
        press(shown(main, EventType.DIPLOMACY_EMBASSY), R.id.buildButton);

        DiplomacyAssets asset = asset(country);
        assertEquals(1, asset.getHasEmbassy());
        assertTrue(asset.getEmbassyBuildDays() > 0);
        // The game is quit before the database is read, and the stored days must equal the
        // in-memory value.
        GameTestSupport.quit(main);
        assertEquals(asset.getEmbassyBuildDays(), db(String.format(ASSET, "EMBASSY_BUILD_DAYS"), country.getId()));
    }

    /** Embassy and treaty gates: without an embassy the treaty asks to build one first; a low relation asks for help first. */
    @Test
    public void embassyPrerequisites() {
        MainActivity main = WarJobsTest.start();
        Country country = foreignCountry();
        Fragment card = openCard(main, country.getId());
        menu(card, R.id.twoTabMenu, 1);
        // Without an embassy, the treaty item first asks for confirmation and then opens the
        // embassy dialog. That dialog is closed unused.
        press(shown(main, EventType.BASE_CONFIRM_MILITARY), R.id.yesButton);
        ((DialogFragment) shown(main, EventType.DIPLOMACY_EMBASSY)).dismiss();

        // With the relation down to 10, choosing the embassy leads to the help dialog instead of a
        // build, and no embassy is recorded.
        country.setRelationship(10);
        menu(card, R.id.twoTabMenu, 0);
        press(shown(main, EventType.DIPLOMACY_CONFIRM_DIALOG), R.id.yesButton);
        shown(main, EventType.SEND_HELP);
        assertEquals(0, asset(country).getHasEmbassy());
    }

    /** NONAGGRESSION_PACT with an embassy sends the treaty request. */
    @Test
    public void proposePeaceTreaty() {
        MainActivity main = WarJobsTest.start();
        Country country = withEmbassy();
        menu(openCard(main, country.getId()), R.id.twoTabMenu, 1);
        press(shown(main, EventType.DIPLOMACY_TREATY), R.id.yesButton);

        // Both the treaty term and the request's pending days must be set, showing the request was
        // sent and is waiting for an answer.
        assertTrue(asset(country).getPeaceTreatyTerm() > 0);
        assertTrue(asset(country).getPeaceTreatyRequestDays() > 0);
    }

    /** TRADE_AGREEMENT with an embassy sends the agreement request. */
    @Test
    public void proposeTradeAgreement() {
        MainActivity main = WarJobsTest.start();
        Country country = withEmbassy();
        menu(openCard(main, country.getId()), R.id.twoTabMenu, 3);
        press(shown(main, EventType.TRADE_AGREEMENT), R.id.yesButton);

        // The trade flag is set at once, while the request days count down to the country's
        // answer.
        assertEquals(1, asset(country).getHasTradeAgreement());
        assertTrue(asset(country).getTradeAgreementRequestDays() > 0);
    }

    /** DEFENSIVE_ALLIANCE with an embassy, confirmed, sends the alliance request. */
    @Test
    public void proposeDefensiveAlliance() {
        MainActivity main = WarJobsTest.start();
        Country country = withEmbassy();
        menu(openCard(main, country.getId()), R.id.twoTabMenu, 2);
        press(shown(main, EventType.DIPLOMACY_CONFIRM_DIALOG), R.id.yesButton);

        assertTrue(asset(country).getDefensiveAllianceRequestDays() > 0);
    }

    /** A research contract is signed at a good relation and refused (help offered) below 70. */
    @Test
    public void researchContract() {
        MainActivity main = WarJobsTest.start();
        Country country = withEmbassy();
        Fragment card = openCard(main, country.getId());
        menu(card, R.id.twoTabMenu, 4);
        press(shown(main, EventType.DIPLOMACY_CONFIRM_DIALOG), R.id.yesButton);
        // The first attempt runs at the starting relation of 50. That is under 70, so help is
        // offered and no contract is made.
        shown(main, EventType.SEND_HELP);
        assertEquals(0, asset(country).getHasResearchContract());

        // At 80 the same steps, on the card that is still open, sign the contract.
        country.setRelationship(80);
        menu(card, R.id.twoTabMenu, 4);
        press(shown(main, EventType.DIPLOMACY_CONFIRM_DIALOG), R.id.yesButton);
        assertEquals(1, asset(country).getHasResearchContract());
    }

    /** IMPROVE_RELATIONSHIP pays gold and raises the relation. */
    @Test
    public void improveRelationshipWithGold() {
        MainActivity main = WarJobsTest.start();
        Country country = foreignCountry();
        double before = country.getRelationship();
        menu(openCard(main, country.getId()), R.id.threeTabMenu, 3);
        Fragment help = shown(main, EventType.SEND_HELP);
        ((EditText) help.getView().findViewById(R.id.quantity)).setText("100");
        press(help, R.id.yesButton);

        assertTrue(country.getRelationship() > before);
    }

    /** OFFEND, confirmed, worsens the relation. */
    @Test
    public void offendCountry() {
        MainActivity main = WarJobsTest.start();
        Country country = foreignCountry();
        double before = country.getRelationship();
        menu(openCard(main, country.getId()), R.id.firstTabMenu, 3);
        // The offence dialog must be confirmed; only then does the relation fall below its
        // recorded value.
        press(shown(main, EventType.DIPLOMACY_CONFIRM_DIALOG), R.id.yesButton);

        assertTrue(country.getRelationship() < before);
    }

    private static DiplomacyAssets asset(Country country) {
        return DiplomacyController.getInstance().getDiplomacyAsset(country.getId());
    }

    /**
     * The embassy flag with zero build days stands for a completed embassy, so the embassy-gated
     * items open their dialogs directly.
     */
    private static Country withEmbassy() {
        Country country = foreignCountry();
        DiplomacyAssets asset = asset(country);
        asset.setHasEmbassy(1);
        asset.setEmbassyBuildDays(0);
        return country;
    }
}
