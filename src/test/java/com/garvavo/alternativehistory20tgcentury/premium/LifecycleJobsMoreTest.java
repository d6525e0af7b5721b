/*
 * These tests cover start-up recovery, screen restore, database creation and upgrade, the clock
 * check, tutorial steps and world ticks. Each test starts the game with ToolbarJobsTest.start. It
 * then either sets state on singletons and shared preferences and relaunches a screen so its
 * start-up path reacts, or calls a controller directly. Assertions read the same singletons, or
 * the database through db or MessagesRepository after GameEngineController.executeUpdateToDB. The
 * class runs under FreshProcessRunner and borrows navigation helpers from GovernmentJobsTest and
 * WarJobsTest.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.follow;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.idle;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.launch;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.waitFor;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.db;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.press;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garvavo.alternativehistory20tgcentury.premium.activities.LawsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MeetingsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CaravanController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameNewStartErrorController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/** More jobs of the game's lifecycle, the feature tutorials and world events. */
@RunWith(FreshProcessRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class LifecycleJobsMoreTest {

    /** A pending new-game load with sound data is cleared; a recorded start error restarts the game. */
    @Test
    public void recoverFromBrokenLoad() {
        ToolbarJobsTest.start();
        // commit writes the flag synchronously, so the launch below sees it.
        GameEngineController.getShared().edit().putBoolean("NewGameLoadingStatus", true).commit();
        launch(MainActivity.class, null);
        // The default here is true, so reading false proves the launch wrote false rather than
        // leaving the key missing.
        assertFalse(GameEngineController.getShared().getBoolean("NewGameLoadingStatus", true));
        Calendar date = CalendarController.getInstance().getCurrentDate();
        // The year is moved away from 1900 so that a restart shows up as a return to 1900.
        date.set(Calendar.YEAR, 1903);
        CalendarController.getInstance().setCurrentDate(date);
        GameNewStartErrorController.getInstance().setNewGameStartError(true);
        launch(MainActivity.class, null);
        // The lambda gives null while the start-error flag is still set and true once it is
        // cleared; waitFor is given that to wait on.
        waitFor(() -> GameNewStartErrorController.getInstance().isNewGameStartError() ? null : true);
        assertEquals(1900, CalendarController.getInstance().getCurrentDate().get(Calendar.YEAR));
    }

    /** A screen recreated after the system killed the controllers goes to the main menu, which reopens that screen. */
    @Test
    public void restoreAfterControllersKilled() {
        MainActivity main = ToolbarJobsTest.start();
        LawsActivity laws = GovernmentJobsTest.open(main, MainMenuItemType.LAWS, LawsActivity.class);
        // Marks the controllers as restarted, so the recreated LawsActivity must go to the main
        // menu before anything else.
        GameEngineController.getInstance().setControllerRestarted(true);
        LawsActivity recreated = launch(LawsActivity.class, laws.getIntent());
        // Each follow checks in turn that MainActivity is started and that it then reopens
        // LawsActivity.
        MainActivity menu = follow(recreated, MainActivity.class);
        follow(menu, LawsActivity.class);
    }

    /** The created database holds the upgraded schema; an upgrade from an old save runs its steps harmlessly. */
    @Test
    public void databaseCreationAndUpgrade() {
        ToolbarJobsTest.start();
        GameEngineController.executeUpdateToDB();
        assertEquals(1900, db("SELECT YEAR FROM GAME_TIME"));
        // COUNT of a column skips nulls, so the difference is 0 only when every EVENT row has
        // RELATION_MESSAGE_COOLDOWN filled. For example, five rows with one null give -1.
        assertEquals(0, db("SELECT COUNT(RELATION_MESSAGE_COOLDOWN) - COUNT(*) FROM EVENT"));
        DatabaseHelper helper = DatabaseHelper.getInstance();
        // onUpgrade is called directly on the live database with old version 20 and new version
        // 21.
        helper.onUpgrade(helper.getWritableDatabase(), 20, 21);
        // After that step the LastUpdateDBVersion preference must hold 20, the old version passed
        // in.
        assertEquals(20, GameEngineController.getShared().getInt("LastUpdateDBVersion", 0));
        // The upgrade must leave the saved game time as it was.
        assertEquals(1900, db("SELECT YEAR FROM GAME_TIME"));
    }

    /** A device clock a day or more behind the daily-bonus date pins the bonus timer on resume. */
    @Test
    public void clockTamperCheck() {
        ToolbarJobsTest.start();
        // The saved start date is set three days ahead of now, so the device clock appears at
        // least a day behind it.
        GregorianCalendar firstStart = new GregorianCalendar();
        firstStart.add(Calendar.DATE, 3);
        UserSettingsController.setIsStartDate(firstStart);
        UserSettingsController.SaveFirstDate();
        // The flag is cleared first, so only the launch on resume can set it.
        CalendarController.getInstance().isErrorTime = false;
        launch(MainActivity.class, null);
        assertTrue(CalendarController.getInstance().isErrorTime);
    }

    /** The first country card starts the diplomacy tutorial and cannot be cancelled until it is done. */
    @Test
    public void diplomacyTutorialOnFirstCard() {
        MainActivity main = ToolbarJobsTest.start();
        DialogFragment card = (DialogFragment) WarJobsTest.openCard(main, WarJobsTest.foreignCountry().getId());
        assertFalse(card.isCancelable());
        // Opening the first card must move the tutorial to step 1.
        assertEquals(1, InteractiveController.getInstance().getAdditionalStep());
    }

    /** The meetings tutorial goes from "add" to the type spinner; opening its list moves it to the list's step and on. */
    @Test
    public void meetingsTutorialThroughTheTypeList() {
        MainActivity main = ToolbarJobsTest.start();
        // The meetings cooldown is set to 0 before the screen opens.
        PlayerCountry.getInstance().setMeetingsCooldown(0);
        MeetingsActivity screen = GovernmentJobsTest.open(main, MainMenuItemType.FOREIGN, MeetingsActivity.class);
        GameTestSupport.idleFor(1000); // the tutorial's start holds all taps for 600 ms
        InteractiveController tutorial = InteractiveController.getInstance();
        assertEquals(1, tutorial.getAdditionalStep());
        click(screen.findViewById(R.id.addAgreement));
        assertEquals(2, tutorial.getAdditionalStep());
        // Pressing the type spinner opens a SpinnerWithHeaderPopup fragment, which is then found
        // by that tag.
        press(shown(screen, EventType.MEETINGS_ADD_DIALOG), R.id.typeSpinner);
        assertEquals(3, tutorial.getAdditionalStep());
        Fragment popup = screen.getSupportFragmentManager().findFragmentByTag("SpinnerWithHeaderPopup");
        assertEquals(screen.getString(R.string.interactive_meetings_hint_2), hint(popup));
        // The step that goes with the list must give the tutorial at least one clickable view.
        assertFalse(tutorial.getClickableViews().isEmpty());
        ListView types = popup.getView().findViewById(R.id.spinnerPopupList);
        // performItemClick on child 1 at position 1 acts like a tap on the second type in the
        // list.
        types.performItemClick(types.getChildAt(1), 1, types.getItemIdAtPosition(1));
        GameTestSupport.idleFor(1000);
        assertEquals(4, tutorial.getAdditionalStep());
    }

    /** The annexed tutorial's Next leads to its second step, which highlights the province card's menu cells. */
    @Test
    public void annexedTutorialMenuStep() {
        MainActivity main = ToolbarJobsTest.start();
        Country country = WarJobsTest.foreignCountry();
        // The country is annexed and then removed from the country list before its dialog is
        // opened.
        AnnexationController.getInstance().annexCountry(country, -1, -1);
        CountriesController.getInstance().deleteCountry(country.getId());
        Fragment card = GameTestSupport.openDialog(main, EventType.ANNEXED_COUNTRY, new BundleUtil().id(country.getId()).get());
        // Lets the tutorial's start delay pass before step 1 is checked.
        GameTestSupport.idleFor(1000);
        assertEquals(1, InteractiveController.getInstance().getAdditionalStep());
        // Pressing Next must move to step 2 and change the adviser text to its second hint.
        press(card, R.id.interNextEmbed);
        assertEquals(2, InteractiveController.getInstance().getAdditionalStep());
        assertEquals(main.getString(R.string.interactive_annexed_hint_2), hint(card));
        assertFalse(InteractiveController.getInstance().getClickableViews().isEmpty());
    }

    /** A country with a finished embassy offers a trade agreement as a new message. */
    @Test
    public void tradeAgreementOffer() {
        ToolbarJobsTest.start();
        // Messages are counted from the database before the offer, so exactly one new
        // TRADE_AGREEMENT is expected.
        int before = messages(MessageType.TRADE_AGREEMENT);
        // Every country gets a finished embassy and no trade agreement, so any country the offer
        // picks qualifies.
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            DiplomacyAssets asset = DiplomacyController.getInstance().getDiplomacyAsset(country.getId());
            asset.setHasEmbassy(1);
            asset.setEmbassyBuildDays(0);
            asset.setHasTradeAgreement(0);
        }
        // makeTradeAgreementOffer must report that it made an offer.
        assertTrue(DiplomacyController.getInstance().makeTradeAgreementOffer());
        assertEquals(before + 1, messages(MessageType.TRADE_AGREEMENT));
    }

    /** A trade caravan on its last day arrives on the day tick, credits its goods and leaves the list. */
    @Test
    public void caravanArrives() {
        ToolbarJobsTest.start();
        // The first FossilBuildingType value is used as the goods; the caravan carries 500 of
        // them.
        FossilBuildingType goods = FossilBuildingType.values()[0];
        BigDecimal before = PlayerCountry.getInstance().getResourcesByType(goods);
        CaravanController caravans = CaravanController.getInstance();
        Caravan caravan = caravans.createTradeCaravan(goods.name(), new BigDecimal(500),
                WarJobsTest.foreignCountry(), BigDecimal.ONE);
        caravan.setAttackType(0);
        caravans.sendCaravan(caravan);
        // The days left are set after sendCaravan, so whatever sendCaravan sets, the next day tick
        // is the caravan's last day.
        caravan.setDaysLeft(1);
        caravans.dayChangedEvent(CalendarController.getInstance().getCurrentDate().getTime());
        // Idling runs any work posted by the day tick before the resources are checked.
        idle();
        // The values are compared as doubles with a 0.001 tolerance, so scale differences between
        // the BigDecimals do not matter.
        assertEquals(before.add(new BigDecimal(500)).doubleValue(),
                PlayerCountry.getInstance().getResourcesByType(goods).doubleValue(), 0.001);
        assertFalse(caravans.getCaravanList().contains(caravan));
    }

    /** The text of the tutorial adviser shown over the fragment's view. */
    private static String hint(Fragment shownOver) {
        return ((TextView) shownOver.getView().findViewById(R.id.interHintEmbed)).getText().toString();
    }

    /** Messages of the type in the database (none: no list), after the game writes its pending changes. */
    private static int messages(MessageType type) {
        // Pending changes are written first, so messages created in memory are counted.
        GameEngineController.executeUpdateToDB();
        List<Message> saved = new MessagesRepository().load();
        int count = 0;
        // load may return null, which counts as no messages rather than causing an error.
        for (Message message : saved == null ? Collections.<Message>emptyList() : saved) {
            if (message.type == type) {
                count++;
            }
        }
        return count;
    }
}
