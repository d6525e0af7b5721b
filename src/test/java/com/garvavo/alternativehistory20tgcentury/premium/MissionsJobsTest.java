/*
 * Starts the game from the launcher and drives the missions screen and the game menu with real
 * clicks. It then checks the shared MissionsController and PlayerCountry singletons, and which
 * activity or dialog the clicks left behind. openMissions and pressRow wrap the two steps most
 * tests share: reach MissionsActivity from the main button, then click a row's action button on
 * the laid-out tasks list.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MissionsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Mission;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** Jobs of missions, achievements and leaderboards, started from the launcher. */
@RunWith(FreshProcessRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class})
public class MissionsJobsTest {

    // Clicks the main screen's missions button and returns the MissionsActivity that
    // GameTestSupport.follow takes from the main activity.
    private static MissionsActivity openMissions(MainActivity main) {
        main.findViewById(R.id.missionsButton).performClick();
        return GameTestSupport.follow(main, MissionsActivity.class);
    }

    /** Presses the action button ("go to" or "pick up") of the row at position on the Tasks tab. */
    private static void pressRow(MissionsActivity missions, int position) {
        RecyclerView list = missions.findViewById(R.id.emptyRecView);
        // Idles first so pending adapter updates reach the list before it is laid out.
        GameTestSupport.idle();
        list.measure(0, 0);
        // The list gets a very tall frame so rows far down are bound too;
        // findViewHolderForAdapterPosition returns null for an unbound row, and the chained call
        // would then throw.
        list.layout(0, 0, 1080, 10000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btnAction).performClick();
        // Lets the work posted by the click run before the caller asserts on its effects.
        GameTestSupport.idle();
    }

    // "go to" on a shown task opens the screen where it is done.
    @Test
    public void missionGoToOpensTarget() {
        MainActivity main = GameTestSupport.startFromLauncher();
        MissionsController controller = MissionsController.getInstance();
        // At least one task must be shown, or the position computed below points past the task
        // rows.
        assertFalse(controller.getStandardMissionsShown().isEmpty());
        MissionsActivity missions = openMissions(main);
        // Row 0 is the experience header; the first task follows the complete and challenge rows.
        pressRow(missions, 1 + controller.getCompleteMissions().size() + controller.getChallengeMissions().size());
        // Only checks that some activity was started, not which one.
        assertNotNull(Shadows.shadowOf(missions).getNextStartedActivity());
    }

    // A task done in the game shows "pick up"; pressing it adds experience, drops the task
    // and opens the reward dialog.
    @Test
    public void collectMissionReward() {
        MainActivity main = GameTestSupport.startFromLauncher();
        MissionsController controller = MissionsController.getInstance();
        Mission task = controller.getStandardMissionsShown().get(0);
        // Reporting the task's full amount completes it, which moves it into the complete list
        // that the next line counts.
        controller.updateMission(task.getMissionType(), task.getObjectType(), task.getTaskAmount());
        assertEquals(1, controller.getCompleteMissions().size());
        int experience = PlayerCountry.getInstance().getExperience();
        MissionsActivity missions = openMissions(main);
        // Position 1 is the first row under the header, here the one complete task, whose button
        // reads "pick up".
        pressRow(missions, 1);
        assertTrue(controller.getCompleteMissions().isEmpty());
        assertTrue(PlayerCountry.getInstance().getExperience() > experience);
        // The reward dialog is found by the tag built from the FREE_EVERYDAY_RESOURCE name.
        assertNotNull(missions.getSupportFragmentManager().findFragmentByTag(EventType.FREE_EVERYDAY_RESOURCE.name()));
    }

    // A new start during the tutorial keeps its one diplomacy challenge, so once the
    // tutorials end and it is removed no copy stays active in place of a real challenge.
    @Test
    public void tutorialDiplomacyChallengeLeavesNoCopyAfterRestart() {
        MainActivity main = GameTestSupport.startFromLauncher();
        // Saves the game and resets the controller, the way a new start reloads missions while the
        // tutorial still runs.
        GameEngineController.executeUpdateToDB();
        MissionsController.getInstance().reset();
        // Fetched after reset so the test reads the state reset leaves, not a reference held from
        // before.
        MissionsController controller = MissionsController.getInstance();
        main.tutorialClosed();
        controller.removeTutorialMission();
        for (Mission challenge : controller.getChallengeMissions()) {
            assertNotEquals(MissionType.MISSION_DIPLOMACY, challenge.getMissionType());
        }
    }

    // Achievements and leaderboards from the game menu ask to sign in first (the Play
    // Games stand-in is never signed in).
    @Test
    public void achievementsAndLeaderboardsNeedSignIn() {
        MainActivity main = GameTestSupport.startFromLauncher();
        // Both menu options go through the same open, click and sign-in steps.
        for (int option : new int[]{R.id.achievementsOption, R.id.leaderboardsOption}) {
            main.findViewById(R.id.btMenu).performClick();
            GameTestSupport.idleFor(500);
            Fragment menu = main.getSupportFragmentManager().findFragmentByTag("settingsDialog");
            assertNotNull(menu);
            menu.getView().findViewById(option).performClick();
            GameTestSupport.idleFor(500);
            DialogFragment signIn = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("signInDialog");
            assertNotNull(signIn);
            // Dismissed so the next pass finds a newly shown sign-in dialog rather than this one.
            signIn.dismiss();
            GameTestSupport.idleFor(500);
        }
    }
}
