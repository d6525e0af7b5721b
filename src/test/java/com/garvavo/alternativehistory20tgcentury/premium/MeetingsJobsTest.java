/*
 * Drives the international meetings screen, reached from the launcher through the main menu's
 * FOREIGN item. meetings() first marks the meetings tutorial as finished and zeroes the player's
 * cooldown, so the screen opens on its manage tab and a proposal is allowed. Tests act through the
 * screen's views and dialogs, then check MeetingsController's in-memory lists, and call
 * GameEngineController.executeUpdateToDB before reading the MEETINGS table. The last test instead
 * goes through a foreign country's card to check that an active "no wars" resolution stops an
 * attack.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.GovernmentJobsTest.assertMessage;
import static com.garvavo.alternativehistory20tgcentury.premium.GovernmentJobsTest.open;
import static com.garvavo.alternativehistory20tgcentury.premium.GovernmentJobsTest.row;
import static com.garvavo.alternativehistory20tgcentury.premium.GovernmentJobsTest.shownTab;
import static com.garvavo.alternativehistory20tgcentury.premium.GovernmentJobsTest.tab;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.db;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.foreignCountry;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.menu;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.openCard;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.press;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MeetingsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingStateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MeetingsManageFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MeetingsVotesFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;

/** Jobs of international meetings, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class MeetingsJobsTest {

    /** Main menu "International meetings" opens the manage tab and the votes tab. */
    @Test
    public void meetingsScreenOpens() {
        MeetingsActivity screen = meetings();
        assertTrue(shownTab(screen) instanceof MeetingsManageFragment);
        // The activity title follows the shown tab, here the manage tab's title.
        assertEquals(screen.getString(R.string.meetings_tabhost_tab_title_manage), screen.getTitle().toString());
        // Tab index 1 is the votes tab.
        tab(screen, 1);
        assertTrue(shownTab(screen) instanceof MeetingsVotesFragment);
    }

    /** "add" proposes a meeting that is saved as pending; a second proposal within the cooldown is refused. */
    @Test
    public void meetingProposed() {
        MeetingsActivity screen = meetings();
        click(screen.findViewById(R.id.addAgreement));
        // Yes without changing anything proposes the dialog's default type, the first
        // MeetingsType.
        press(shown(screen, EventType.MEETINGS_ADD_DIALOG), R.id.yesButton);
        java.util.List<Meeting> meetings = MeetingsController.getInstance().getMeetings();
        // The new meeting is appended, so it is the last element.
        Meeting meeting = meetings.get(meetings.size() - 1);
        assertEquals(MeetingsType.values()[0], meeting.getType());
        assertEquals(MeetingStateType.PENDING, meeting.getState());
        // A proposal sets the cooldown from 0 to 30.
        assertEquals(30, PlayerCountry.getInstance().getMeetingsCooldown());
        // Flushes the in-memory changes so the MEETINGS table holds the new row.
        GameEngineController.executeUpdateToDB();
        assertEquals(1, db("SELECT COUNT(*) FROM MEETINGS WHERE MEETING_ID=?", meeting.getMeetingId()));
        // Cooldown is now 30, so a second tap gets the BASE_INFO notice instead of the add dialog.
        click(screen.findViewById(R.id.addAgreement));
        assertTrue(shown(screen, EventType.BASE_INFO) != null);
        // The refused proposal adds nothing, so the count is as it was after the first.
        assertEquals(meetings.size(), MeetingsController.getInstance().getMeetings().size());
    }

    /** A country's proposal appears in the list; the player votes for it and opens the vote table. */
    @Test
    public void meetingVoted() {
        MeetingsActivity screen = meetings();
        // A random country proposes a meeting; the list is refreshed on the UI thread and the
        // looper run so the new row is bound.
        MeetingsController.getInstance().makeRandomMeeting();
        GameEngineController.runOnUiThread(() -> ((MeetingsManageFragment) shownTab(screen)).refresh());
        GameTestSupport.idle();
        Meeting meeting = MeetingsController.getInstance().getPendingMeetings().get(0);
        // The unvoted count before voting; voting should lower it by exactly 1.
        int unvoted = MeetingsController.getInstance().getUnvotedMeetingsAmount();
        // The details button of row 1 opens the info dialog, tagged "dialog".
        click(row(screen.findViewById(R.id.emptyRecView), 1).findViewById(R.id.detailsButton));
        Fragment info = screen.getSupportFragmentManager().findFragmentByTag("dialog");
        press(info, R.id.yesButton);
        // 1 records that the player agreed.
        assertEquals(1, meeting.getPlayerAgreed());
        assertEquals(unvoted - 1, MeetingsController.getInstance().getUnvotedMeetingsAmount());
        // The same info dialog's details button opens the VOTING table.
        press(info, R.id.detailsButton);
        RecyclerView votes = shown(screen, EventType.VOTING).getView().findViewById(R.id.votesView);
        assertTrue(votes.getAdapter().getItemCount() > 0);
    }

    /** While a "no wars" resolution is in force the card's attack is refused; its gems option lifts the resolution. */
    @Test
    public void noWarsResolutionBlocksAttack() {
        MainActivity main = GameTestSupport.startFromLauncher();
        // Adds the player's NO_WARS meeting, then forces it ACTIVE with 30 days left so it is in
        // force without a vote.
        MeetingsController.getInstance().addMeetingPlayer(MeetingsType.NO_WARS, 30, -1, "");
        Meeting meeting = MeetingsController.getInstance().getPlayerPendingMeeting();
        meeting.setState(MeetingStateType.ACTIVE);
        meeting.setDaysToExpire(30);
        // Gives 1000 gems so the paid option can be afforded.
        PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(1000));
        // The first item of the card's first tab menu is the attack, refused with an ANNEXED_DATA
        // dialog.
        menu(openCard(main, foreignCountry().getId()), R.id.firstTabMenu, 0);
        press(shown(main, EventType.ANNEXED_DATA), R.id.cancelMeeting);
        // The gem payment is confirmed in an INSTANT_BUILD dialog; afterwards getNoWars is false.
        press(shown(main, EventType.INSTANT_BUILD), R.id.yesButton);
        assertFalse(MeetingsController.getInstance().getNoWars());
    }

    /** The meetings screen with its tutorial already done. */
    private static MeetingsActivity meetings() {
        MainActivity main = GameTestSupport.startFromLauncher();
        // Marks the meetings tutorial finished, so the screen does not start it.
        GameEngineController.getShared().edit().putBoolean("MeetingsTutorialFinished", true).commit();
        // Zero cooldown allows a proposal at once.
        PlayerCountry.getInstance().setMeetingsCooldown(0);
        return open(main, MainMenuItemType.FOREIGN, MeetingsActivity.class);
    }
}
