/*
 * Robolectric tests that set off world events by calling the game's controllers directly, or by
 * opening one event dialog, and check what changed. Most checks are differences from a count read
 * first, because game state carries between tests. The messages helper first flushes the game's
 * pending changes to the database, then counts stored messages of one type. Cooldown setters put
 * an event right at its trigger point before it is called.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.idle;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.openDialog;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.startFromLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BanditsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.EventController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BanditType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EpidemyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** Automatic world events raised by the game's day tick. */
@RunWith(RobolectricTestRunner.class)
public class WorldEventsJobsTest {

    /** An epidemic the player lets run costs population and leaves a report. */
    @Test
    public void epidemicSkipped() {
        MainActivity main = startFromLauncher();
        BigDecimal population = population();
        // Opens an epidemic of type UNKNOWN and taps no, letting it run.
        openDialog(main, EventType.EPIDEMY, new BundleUtil().type(EpidemyType.UNKNOWN.name()).get())
                .getView().findViewById(R.id.noButton).performClick();
        // Lets the dialog's result take effect before population is read again.
        idle();
        assertTrue(population().compareTo(population) < 0);
        // An absolute count: exactly one epidemic message must be stored.
        assertEquals(1, messages(MessageType.EPIDEMY));
    }

    /** A flood kills people and reports it; the same disaster cannot strike again during its cooldown. */
    @Test
    public void disasterAndItsCooldown() {
        startFromLauncher();
        BigDecimal population = population();
        EventController events = EventController.getInstance();
        // The same flood is set off twice with the same arguments. The second falls within the
        // first one's cooldown, so only one message must result.
        events.generateDisaster(new BigDecimal(1_000_000), MinistriesType.Disasters.Departments.FLOODS, 3);
        events.generateDisaster(new BigDecimal(1_000_000), MinistriesType.Disasters.Departments.FLOODS, 3);
        assertEquals(1, messages(MessageType.DISASTER_FLOODS));
        assertTrue(population().compareTo(population) < 0);
    }

    /** A bot sends an army against the player. */
    @Test
    public void botAttacksPlayer() {
        startFromLauncher();
        int before = InvasionController.getInstance().getInvasionDefencePlayer().size();
        // makeRandomAttack returns true when an attack was made. The list of invasions the player
        // defends must then grow by exactly one.
        assertTrue(InvasionController.getInstance().makeRandomAttack(false));
        assertEquals(before + 1, InvasionController.getInstance().getInvasionDefencePlayer().size());
    }

    /** Pirates appear near the player on the day their cooldown runs out. */
    @Test
    public void banditsAppearOnDayTick() {
        startFromLauncher();
        int before = BanditsController.getInstance().getBanditsAmountByType(BanditType.PIRATES_NEAR);
        // A cooldown of 1 makes the next day tick the one on which pirates appear.
        EventController.getInstance().setPiratesNearPlayerCoolDown(1);
        // Runs the day update for the current game date, given in milliseconds.
        GameEngineController.getInstance().updateGameData(CalendarController.getInstance().getCurrentDate().getTime());
        assertEquals(before + 1, BanditsController.getInstance().getBanditsAmountByType(BanditType.PIRATES_NEAR));
    }

    /** A random international meeting is proposed for the vote. */
    @Test
    public void randomMeeting() {
        startFromLauncher();
        int before = MeetingsController.getInstance().getMeetings().size();
        MeetingsController.getInstance().makeRandomMeeting();
        assertEquals(before + 1, MeetingsController.getInstance().getMeetings().size());
    }

    /** The low-relations warning is sent once, then not again within its year. */
    @Test
    public void lowRelationsWarningOncePerYear() {
        startFromLauncher();
        int before = messages(MessageType.WARNING_LOW_RELATIONS);
        // Cooldown 0 lets the first warning through. The first send then sets the cooldown, so the
        // second send adds nothing.
        EventController.getInstance().setLowRelationsMessageCooldown(0);
        GameEngineController.getInstance().getMessagesController().sendLowRelationsMessage();
        GameEngineController.getInstance().getMessagesController().sendLowRelationsMessage();
        assertEquals(before + 1, messages(MessageType.WARNING_LOW_RELATIONS));
    }

    private static BigDecimal population() {
        return PlayerCountry.getInstance().getResourcesByType(OtherResourceType.POPULATION);
    }

    /** Messages of the type in the database, after the game writes its pending changes. */
    private static int messages(MessageType type) {
        // Flushes pending writes first; otherwise messages only held in memory would be missed by
        // the load.
        GameEngineController.executeUpdateToDB();
        int count = 0;
        for (Message message : new MessagesRepository().load()) {
            // Enum values are compared by identity.
            if (message.type == type) {
                count++;
            }
        }
        return count;
    }
}
