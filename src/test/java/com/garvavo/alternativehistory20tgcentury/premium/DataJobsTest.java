/*
 * Robolectric tests under FreshProcessRunner that start the game from the launcher through
 * GameTestSupport, then drive controllers, repositories and screens and check the results in
 * memory and in the database. Each SQL check is preceded by
 * GameEngineController.executeUpdateToDB, so the game's writes reach the tables that
 * WarJobsTest.db reads. The save tests reset the controller singletons and drop PlayerCountry
 * before starting again, so that start rebuilds its state from what was stored. The cloud tests
 * run loadGameFromCloud on a separate thread and poll until the listener's gameLoaded sets a flag.
 * The last two tests reach UI listeners through real views and the shadow application's service
 * queues.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.follow;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.idleFor;
import static com.garvavo.alternativehistory20tgcentury.premium.GameTestSupport.startFromLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MessagesActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.UserSettingsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.PlayerCountrySelectAdapter.CountryLightweight;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MercenariesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistryProductionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.PlayerCountrySelectDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.RestartLoadingListener;
import com.garvavo.alternativehistory20tgcentury.premium.messages.InfoMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Religion;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.services.BackgroundMusicService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Rules that rest on the game data tables and the repositories, and the message swipe and the music switch. */
@RunWith(FreshProcessRunner.class)
public class DataJobsTest {

    // The selection offers no barbarian (votes 0); the chosen country's distance row gives travel days.
    @Test
    public void selectionSkipsBarbariansAndSetsTravelDaysFromDistances() {
        MainActivity main = startFromLauncher();
        // The country choice is a fragment found by its tag, so the test drives the spinner and
        // button that the player would use.
        PlayerCountrySelectDialog dialog = (PlayerCountrySelectDialog) main.getSupportFragmentManager()
                .findFragmentByTag("chooseCountry");
        Spinner spinner = dialog.requireView().findViewById(R.id.countriesSpinner);
        // Id of the country to play, which must be among the offered rows; otherwise no
        // setSelection happens in the loop below.
        int chosen = 5;
        int offered = 0;
        // Counts countries with nonzero votes, e.g. votes {0, 3, 2} gives offered = 2, which must
        // equal the spinner's row count.
        for (int votes : CountryConstants.votes) {
            offered += votes == 0 ? 0 : 1;
        }
        assertEquals(offered, spinner.getCount());
        for (int i = 0; i < spinner.getCount(); i++) {
            CountryLightweight row = (CountryLightweight) spinner.getItemAtPosition(i);
            // Each row's id indexes CountryConstants.votes, so any offered barbarian would fail
            // here.
            assertNotEquals(0, CountryConstants.votes[row.id]);
            if (row.id == chosen) {
                spinner.setSelection(i);
            }
        }
        // Lets the selection settle before the yes button reads the chosen row.
        idleFor(100);
        dialog.requireView().findViewById(R.id.yesButton).performClick();
        follow(main, MainActivity.class);
        GameEngineController.executeUpdateToDB();
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            // Expected days come from the chosen country's row of the distance table, at the
            // column of each other country's id.
            int days = CountryDistances.distances[chosen][country.getId()];
            assertEquals(days, country.getTravellingDays());
            assertEquals(days, WarJobsTest.db("SELECT TRAVELLING_DAYS FROM COUNTRY WHERE ID = ?", country.getId()));
        }
    }

    // What the game writes to the six new repositories is there again after quitting and starting anew.
    @Test
    public void saveAndLoadKeepsMeetingsMercenariesMilitaryResourcesAndMinistries() {
        MainActivity first = startFromLauncher();
        // Target country 5 is checked after reload, both by list size and by its days left.
        MercenariesController.getInstance().addMercenariesCampaign(5, 1);
        MeetingsController.getInstance().makeRandomMeeting();
        Meeting meeting = MeetingsController.getInstance().getMeetings().get(0);
        // Remembers how many history entries the new meeting has, so the reload can be checked for
        // the same count.
        int votes = MeetingsController.getInstance().getMeetingHistoryById(meeting.getMeetingId()).size();
        PlayerCountry player = PlayerCountry.getInstance();
        // The expected amount is computed before the add, and it is later compared with compareTo,
        // so a scale difference such as 12.5 against 12.50 does not fail.
        BigDecimal shields = player.getMilitaryResources().getAmountByType(MilitaryBuildingType.SHIELD)
                .add(new BigDecimal("12.5"));
        player.getMilitaryResources().addAmountByType(MilitaryBuildingType.SHIELD, new BigDecimal("12.5"));
        player.getMilitaryResources().startProduction(MilitaryBuildingType.SHIELD);
        MinistryBuilding building = player.getMinistryBuildings().get(0);
        MinistryProductionController.getInstance().buildBuilding(building.getType(), 2);
        int built = building.getAmount();
        Map<String, Short> health = player.getMinistries().getMinistry(MinistriesType.Ministries.HEALTH);
        String department = health.keySet().iterator().next();
        // One above the current level, so the loaded value can only match if it was saved.
        short level = (short) (health.get(department) + 1);
        health.put(department, level);
        GameTestSupport.quit(first);
        // A new process holds none of these singletons: drop them so the start loads them from the database.
        MeetingsController.getInstance().reset();
        MercenariesController.getInstance().reset();
        PlayerCountry.dropPlayerCountry();

        startFromLauncher();

        assertEquals(1, MercenariesController.getInstance().getMercenariesList().size());
        // 1 / 3d is double division (about 0.333); with int operands it would be 0.
        assertEquals(CountryDistances.getDistancePlayer(5, 1 / 3d),
                MercenariesController.getInstance().getMercenariesByTargetCountryId(5).getDaysLeft());
        Meeting loaded = MeetingsController.getInstance().getMeetingById(meeting.getMeetingId());
        assertEquals(meeting.getType(), loaded.getType());
        assertEquals(meeting.getState(), loaded.getState());
        assertEquals(votes, MeetingsController.getInstance().getMeetingHistoryById(meeting.getMeetingId()).size());
        // Fetched again so the checks read what getInstance returns after the restart, not the
        // reference taken before dropPlayerCountry.
        player = PlayerCountry.getInstance();
        assertEquals(0, shields.compareTo(player.getMilitaryResources().getAmountByType(MilitaryBuildingType.SHIELD)));
        assertTrue(player.getMilitaryResources().isProduce(MilitaryBuildingType.SHIELD));
        assertEquals(built, player.getMinistryBuildingByType(building.getType()).getAmount());
        // The cast unboxes the Short, so both sides are primitive and the long overload of
        // assertEquals is used.
        assertEquals(level, (short) player.getMinistries().getMinistry(MinistriesType.Ministries.HEALTH).get(department));
    }

    // A cloud save that the game wrote loads back through the engine and replaces what changed since.
    @Test
    public void cloudSaveLoadsBackOverLaterChanges() throws Exception {
        startFromLauncher();
        GameEngineController engine = GameEngineController.getInstance();
        MercenariesController.getInstance().addMercenariesCampaign(5, 1);
        MeetingsController.getInstance().makeRandomMeeting();
        int meetingId = MeetingsController.getInstance().getMeetings().get(0).getMeetingId();
        // Budget, department and level are captured before the save; the load must restore them.
        double budget = PlayerCountry.getInstance().getMainResources().getBudget();
        Map<String, Short> health = PlayerCountry.getInstance().getMinistries().getMinistry(MinistriesType.Ministries.HEALTH);
        String department = health.keySet().iterator().next();
        short level = health.get(department);
        JSONObject save = new JSONObject(engine.saveGameToCloud());
        // A saved map country whose annexor name is shown keeps its two flags through the load.
        JSONArray mapCountries = new JSONArray(save.getString("mapCountriesGdxDecoder"));
        JSONObject mapCountry = mapCountries.getJSONObject(0).put("annexorNameVisible", true).put("updated", true);
        save.put("mapCountriesGdxDecoder", mapCountries.toString());
        // Changes made after the save: 5000 more budget, one level higher in health, and a second
        // campaign to country 7. The assertions expect all three to be gone.
        PlayerCountry.getInstance().getMainResources().setBudget(budget + 5000);
        health.put(department, (short) (level + 1));
        MercenariesController.getInstance().addMercenariesCampaign(7, 1);
        AtomicBoolean loaded = new AtomicBoolean();
        // The load runs on its own thread; the listener's gameLoaded is the only signal the test
        // waits on, and the progress callbacks are ignored.
        new Thread(() -> engine.loadGameFromCloud(new RestartLoadingListener() {
            @Override
            public void gameLoaded() {
                loaded.set(true);
            }

            @Override
            public void onLoadingProgressChanged(int progress) {
            }

            @Override
            public void addProgress(int part) {
            }
        }, save)).start();
        // waitFor keeps polling while the supplier returns null, so it returns once gameLoaded has
        // set the flag.
        GameTestSupport.waitFor(() -> loaded.get() ? true : null);

        // Doubles are compared with a tolerance of 0.001.
        assertEquals(budget, PlayerCountry.getInstance().getMainResources().getBudget(), 0.001);
        assertEquals(1, MercenariesController.getInstance().getMercenariesList().size());
        assertNotNull(MercenariesController.getInstance().getMercenariesByTargetCountryId(5));
        assertNotNull(MeetingsController.getInstance().getMeetingById(meetingId));
        assertEquals(level, (short) PlayerCountry.getInstance().getMinistries().getMinistry(MinistriesType.Ministries.HEALTH).get(department));
        // The map country's id in the table is mapId without its first character; the row must
        // carry both flags set to 1.
        assertEquals(1, WarJobsTest.db("SELECT COUNT(*) FROM MAP_COUNTRY WHERE COUNTRY_ID = ? AND ANNEXOR_NAME_VISIBLE = 1"
                + " AND UPDATED = 1", mapCountry.getString("mapId").substring(1)));
    }

    // A cloud save with a part that cannot be read is not loaded, and the local game stays as it was.
    @Test
    public void brokenCloudSaveKeepsLocalGame() throws Exception {
        startFromLauncher();
        GameEngineController engine = GameEngineController.getInstance();
        MercenariesController.getInstance().addMercenariesCampaign(5, 1);
        // Flushed before the save, so the local state the test compares against is in the database
        // too.
        GameEngineController.executeUpdateToDB();
        int playerId = PlayerCountry.getInstance().getId();
        int countries = CountriesController.getInstance().getCountryNonSort().size();
        JSONObject save = new JSONObject(engine.saveGameToCloud());
        // A lone "{" is an unterminated JSON object, so the research part cannot be parsed.
        save.put("research", "{");
        AtomicBoolean loaded = new AtomicBoolean();
        new Thread(() -> engine.loadGameFromCloud(new RestartLoadingListener() {
            @Override
            public void gameLoaded() {
                loaded.set(true);
            }

            @Override
            public void onLoadingProgressChanged(int progress) {
            }

            @Override
            public void addProgress(int part) {
            }
        }, save)).start();
        // The test still waits for gameLoaded, then checks that the player id, the country count
        // and the mercenary campaign match the values from before the load.
        GameTestSupport.waitFor(() -> loaded.get() ? true : null);

        assertEquals(playerId, PlayerCountry.getInstance().getId());
        assertEquals(countries, CountriesController.getInstance().getCountryNonSort().size());
        assertNotNull(MercenariesController.getInstance().getMercenariesByTargetCountryId(5));
    }

    // A missionary campaign travels a quarter of the distance row and its end deletes its
    // row through the repository's typed delete.
    @Test
    public void missionaryTravelDaysAndTypedDelete() {
        startFromLauncher();
        int target = 3;
        ReligionController.getInstance().addMissionaryCampaign(target, false);
        // Integer division before the clamp: a distance of 10 gives 2 days, while a distance of 3
        // gives 0, raised to 1.
        int days = Math.max(1, CountryDistances.distances[PlayerCountry.getInstance().getId()][target] / 4);
        String rows = "SELECT COUNT(*) FROM RELIGION WHERE COUNTRY_ID = ? AND CHANGE_DAYS_LEFT = ?";
        GameEngineController.executeUpdateToDB();
        assertEquals(1, WarJobsTest.db(rows, target, days));
        // Keeps the last religion whose country id equals the target; the delete below receives
        // that object.
        Religion missionary = null;
        for (Religion religion : ReligionController.getInstance().getReligionList()) {
            missionary = religion.getCountryId() == target ? religion : missionary;
        }
        ReligionController.getInstance().deleteMissionaryCampaign(missionary);
        GameEngineController.executeUpdateToDB();
        assertEquals(0, WarJobsTest.db("SELECT COUNT(*) FROM RELIGION WHERE COUNTRY_ID = ?", target));
    }

    // A swipe on a message row deletes it through the screen's ItemTouchHelper callback.
    @Test
    public void swipeDeletesMessage() throws ReflectiveOperationException {
        MainActivity main = startFromLauncher();
        // Adds one message, so the list holds exactly the row that the swipe removes.
        MessagesController.getInstance().addMessage(new InfoMessage("Caravan", BigDecimal.TEN, true));
        idleFor(1100);
        main.findViewById(R.id.messagesButton).performClick();
        MessagesActivity messages = follow(main, MessagesActivity.class);
        RecyclerView list = messages.findViewById(R.id.messagesRecView);
        // attachToRecyclerView adds the helper as an item decoration; it is taken as the last one.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(list.getItemDecorationCount() - 1);
        // The callback is a private field, read by reflection so that onSwiped can be called
        // directly with END instead of simulating a drag.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(0),
                ItemTouchHelper.END);
        // Gives the removal time to run on the main looper before the counts are read.
        idleFor(600);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(MessagesController.getInstance().getAllMessages().isEmpty());
        GameEngineController.executeUpdateToDB();
        // After the flush, the repository loads null when no message is stored.
        assertNull(new MessagesRepository().load());
    }

    // The settings music switch stops and starts the background music service.
    @Test
    public void musicSwitchStopsAndStartsService() {
        UserSettingsActivity settings = follow(openSettingsMenu(), UserSettingsActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // Clears services started during the launch, so the next started service seen can only
        // come from the switch.
        shadowOf(app).clearStartedServices();
        // Drains earlier stops for the same reason, leaving the queue to the switch.
        while (shadowOf(app).getNextStoppedService() != null) {
            // drops the stops of the start-up
        }
        android.view.View music = settings.findViewById(R.id.settingsMusicSwitch);
        // With music on at start, the first click must stop the service and the second must start
        // it again after idling.
        music.performClick();
        assertService(shadowOf(app).getNextStoppedService());
        music.performClick();
        idleFor(1100);
        assertService(shadowOf(app).getNextStartedService());
    }

    private static MainActivity openSettingsMenu() {
        MainActivity main = startFromLauncher();
        // The settings option is reached through the menu that ShopJobsTest.openMenu shows on the
        // main screen.
        ShopJobsTest.openMenu(main).getView().findViewById(R.id.settingsOption).performClick();
        GameTestSupport.idle();
        return main;
    }

    /**
     * Fails on a missing intent, then checks that it targets BackgroundMusicService by class name.
     */
    private static void assertService(Intent intent) {
        assertNotNull(intent);
        assertEquals(BackgroundMusicService.class.getName(), intent.getComponent().getClassName());
    }
}
