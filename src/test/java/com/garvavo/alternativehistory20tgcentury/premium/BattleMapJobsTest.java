/*
 * Robolectric tests that drive the game from its launcher to each libGDX screen and then into the
 * 3D battle rules. Each test starts the main activity through GameTestSupport; openGdx then builds
 * the activity the game started, expects its setup to fail at libGDX's initializeForView, and
 * reads the libGDX listener out of the map fragment by reflection. The battle tests then build a
 * GameController by hand with newBattle and place detachments with detachment, so the rules run
 * with no GL models at all. Gdx.app, which newBattle sets, is cleared after each test together
 * with the libGDX timer.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.Gdx3DGameBattle;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.GdxMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.GdxResearch;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Cell;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BigResearchActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.FourResearchActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MapActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BomberController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SubmarineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.BoatController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.CatapultController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.CellController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.CloseGridController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.InfantrymanController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.Interactive3DController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.PanzerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MapFilterType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Position;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.Map3DFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.MapFragment;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.DataSaveFor3DBattle;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.Save3DRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;

/**
 * Jobs of the 3D battle, the world map and the research map: each libGDX screen opened
 * from its caller up to the point where libGDX would need OpenGL, and the battle rules without GL.
 */
@RunWith(FreshProcessRunner.class)
public class BattleMapJobsTest {

    @Before
    public void noNativeLibraries() {
        // The JVM has no libgdx.so for Android; everything before the GL surface runs without it.
        GdxNativesLoader.disableNativesLoading = true;
    }

    @After
    public void stopBattleTimers() {
        // The battle's libGDX timer tasks would post to a GL thread that does not exist.
        if (Gdx.app != null) {
            Timer.instance().clear();
            Gdx.app = null;
        }
    }

    /**
     * Opens the libGDX screen that from started: the screen puts its fragment in the map container
     * and the fragment hands its listener (read from field) to libGDX, where the host stops at
     * EGL, which has no native library here.
     */
    private static <T> T openGdx(Activity from, Class<? extends FragmentActivity> type, String field, Class<T> listener) {
        // Polls until the calling activity has recorded a started activity, then checks that it is
        // the screen expected.
        Intent intent = GameTestSupport.waitFor(() -> Shadows.shadowOf(from).getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(type, intent);
        // UnsatisfiedLinkError is a LinkageError; requiring initializeForView in its trace shows
        // that setup reached libGDX's view and did not fail earlier.
        LinkageError egl = assertThrows(LinkageError.class, () -> screen.setup());
        assertTrue(Arrays.stream(egl.getStackTrace()).anyMatch(e -> e.getMethodName().equals("initializeForView")));
        // The fragment must already be added under "mapFragment" when setup fails; a null here
        // means the screen failed before placing it.
        Fragment fragment = screen.get().getSupportFragmentManager().findFragmentByTag("mapFragment");
        assertNotNull(fragment);
        Object gdx = ReflectionHelpers.getField(fragment, field);
        // The type is checked too, so a renamed or retyped field fails here rather than as a cast
        // error further on.
        assertTrue(listener.isInstance(gdx));
        return listener.cast(gdx);
    }

    // The side map button opens the world map with its GdxMap handed to libGDX.
    @Test
    public void mapButtonOpensWorldMap() {
        MainActivity main = GameTestSupport.startFromLauncher();
        main.findViewById(R.id.mapButton).performClick();
        // Pressing the map button leaves the calendar not running.
        assertFalse(CalendarController.getInstance().isPlayed());
        openGdx(main, MapActivity.class, "gdxMap", GdxMap.class);
    }

    // Each filter button on the map hands its type through UpdatesListener to
    // MapFragment.filterChanged (GdxMap.changeFilter then needs the map that GL loads).
    @Test
    public void filterButtonsReachMapFragment() {
        MainActivity main = GameTestSupport.startFromLauncher();
        main.findViewById(R.id.mapButton).performClick();
        // The listener field of the GdxMap holds the MapFragment itself.
        MapFragment fragment = ReflectionHelpers.getField(openGdx(main, MapActivity.class, "gdxMap", GdxMap.class), "listener");
        // The host stops at EGL; the fragment's onStart, next after the GL surface, registers it.
        fragment.onStart();
        // Indexed by ordinal, so this array lists the buttons in MapFilterType order, and a new
        // filter value needs its button added here.
        int[] buttons = {R.id.mapFilterRelations, R.id.mapFilterResources, R.id.mapFilterLandscape};
        for (MapFilterType type : MapFilterType.values()) {
            // requireActivity is the map screen that hosts the fragment and its filter buttons.
            fragment.requireActivity().findViewById(buttons[type.ordinal()]).performClick();
            assertEquals(type, ReflectionHelpers.getField(fragment, "filterType"));
        }
    }

    // A message's "show on map" (OPEN_MAP_OF_DIALOG) opens the map centred on that country.
    @Test
    public void mapCentredOnCountry() {
        MainActivity main = GameTestSupport.startFromLauncher();
        // A country that is not the player's.
        int countryId = otherCountryId();
        GameEngineController.onEvent(EventType.OPEN_MAP_OF_DIALOG, new BundleUtil().put("countryId", countryId).get());
        // params is the Bundle the GdxMap received from its screen.
        Bundle params = ReflectionHelpers.getField(openGdx(main, MapActivity.class, "gdxMap", GdxMap.class), "params");
        // The -1 default makes a missing countryId fail the check.
        assertEquals(countryId, params.getInt("countryId", -1));
    }

    // The research button, then a branch, opens the research map with GdxResearch.
    @Test
    public void researchBranchOpensResearchMap() {
        MainActivity main = GameTestSupport.startFromLauncher();
        main.findViewById(R.id.btResearch).performClick();
        FourResearchActivity four = GameTestSupport.follow(main, FourResearchActivity.class);
        RecyclerView list = four.findViewById(R.id.emptyRecView);
        // Lets the branch list lay out; before that findViewHolderForAdapterPosition(0) can return
        // null.
        GameTestSupport.idleFor(500);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        GdxResearch research = openGdx(four, BigResearchActivity.class, "gdxMap", GdxResearch.class);
        Bundle params = ReflectionHelpers.getField(research, "params");
        // Only checks that a branch type was passed, not which one.
        assertNotNull(params.getSerializable("BigResearchGdxType"));
    }

    // "Attack" in the battle-start dialog opens the 3D battle with Gdx3DGameBattle.
    @Test
    public void attackOpens3DBattle() {
        MainActivity main = GameTestSupport.startFromLauncher();
        Invasion invasion = startPlayerBattle(main);
        assertNotNull(openGdx(main, Map3DActivity.class, "myGdxGame", Gdx3DGameBattle.class));
        // The battle setup is read back from DataSaveFor3DBattle's static state: the invasion, the
        // player as attacker, and the save marked as having an open map.
        assertEquals(invasion.getInvasionId(), DataSaveFor3DBattle.getInvasionId());
        assertTrue(DataSaveFor3DBattle.isIsPlayerAttack());
        assertTrue(GameEngineController.getSave3DRepository().isMapOpen());
    }

    // Ending the battle by its button before any detachment list was built resolves the
    // battle and closes the battle screen.
    @Test
    public void endBattleClosesBattleScreen() {
        MainActivity main = GameTestSupport.startFromLauncher();
        Invasion invasion = startPlayerBattle(main);
        openGdx(main, Map3DActivity.class, "myGdxGame", Gdx3DGameBattle.class);
        // The static instance of the battle screen, which must be cleared by the end of the test.
        Map3DActivity battle = Map3DActivity.instance;
        // Gives libGDX an application and the battle its grid before the end button is pressed.
        newBattle(invasion.getInvasionId());
        UserSettingsController.getInstance().saveButtonPressStart(true);
        battle.findViewById(R.id.warCalculation).performClick();
        // Runs the main-looper work posted by the click.
        GameTestSupport.idle();
        // The host never resumed past EGL, so the screen queued its confirmation (showing it would
        // recreate the GL view); its yes action is run as the yes button runs it.
        List<DialogFragment> queued = ReflectionHelpers.getField(battle, "pendingDialogs");
        // The newest queued dialog is the confirmation; its "idConfirm" argument is the
        // StorageListener key of its yes action.
        int yes = queued.get(queued.size() - 1).getArguments().getInt("idConfirm");
        // Posting to the render thread asks the (absent) GL surface for a frame.
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
                new Class<?>[]{Graphics.class}, (proxy, method, args) -> null);
        StorageListener.get(yes).onPositive();
        // Resolving the battle clears the static instance and finishes the activity.
        assertNull(Map3DActivity.instance);
        assertTrue(battle.isFinishing());
    }

    // F: a battle that starts over a saved one clears the saved units of every kind (the terrain
    // stays), so no panzer, bomber, submarine or infantryman of the old battle comes back.
    @Test
    public void newBattleClearsEverySavedUnitKind() {
        GameTestSupport.startFromLauncher();
        Save3DRepository save = GameEngineController.getSave3DRepository();
        // A single 400 by 400 cell on the ground plane, the same size as the cells newBattle
        // builds.
        Cell cell = new Cell(0, 0, 0, 400, 0, 400, TypeObjects.Plato);
        for (TypeObjects type : new TypeObjects[]{TypeObjects.Panzer, TypeObjects.Bomber,
                TypeObjects.Submarine, TypeObjects.Infantryman, TypeObjects.Tree}) {
            InstancedInfo unit = new InstancedInfo(type, new Matrix4(), cell);
            unit.setSide(Side.PLAYER);
            // Each is saved as its own row pointing at the same cell.
            save.insertInstancedInfo(unit);
        }
        save.startTransaction();

        save.clearAllDetachment();

        // The four unit rows are gone while the one tree row remains.
        assertEquals(0, WarJobsTest.db("SELECT COUNT(*) FROM INSTANCED_INFO WHERE TYPE != 'Tree'"));
        assertEquals(1, WarJobsTest.db("SELECT COUNT(*) FROM INSTANCED_INFO WHERE TYPE = 'Tree'"));
    }

    // The game is portrait; the battle turns itself landscape (WorldModelsController) and
    // handles that change in the same activity, so its views (CircleOverlayView) are not recreated.
    @Test
    public void battleTurnedLandscapeKeepsItsActivity() {
        MainActivity main = GameTestSupport.startFromLauncher();
        startPlayerBattle(main);
        Intent intent = GameTestSupport.waitFor(() -> Shadows.shadowOf(main).getNextStartedActivity());
        ActivityController<Map3DActivity> screen = Robolectric.buildActivity(Map3DActivity.class, intent);
        // The same setup as openGdx, without the fragment checks.
        assertThrows(LinkageError.class, () -> screen.setup());
        Map3DActivity battle = screen.get();
        // "+land" adds the landscape qualifier to the current configuration, which the controller
        // then delivers as a configuration change.
        RuntimeEnvironment.setQualifiers("+land");
        // Handled in place: the change reaches the libGDX fragment, which stopped at EGL and so
        // has no input to update (recreating would pause the activity instead).
        NullPointerException inPlace = assertThrows(NullPointerException.class, () -> screen.configurationChange());
        assertTrue(Arrays.stream(inPlace.getStackTrace()).anyMatch(e -> e.getMethodName().equals("onConfigurationChanged")));
        // The same object, so the activity was not recreated, and its resources already show the
        // new orientation.
        assertSame(battle, screen.get());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, battle.getResources().getConfiguration().orientation);
    }

    // A detachment walks round a lake over the cells, attacks, and the battle ends on
    // the field when the last bot detachment dies (the rules that run without GL; the grid and
    // detachments are set up as GameController.init does before its GL models).
    @Test
    public void moveAttackAndBattleEndsOnField() {
        MainActivity main = GameTestSupport.startFromLauncher();
        Invasion invasion = startPlayerBattle(main);
        openGdx(main, Map3DActivity.class, "myGdxGame", Gdx3DGameBattle.class);
        GameController game = newBattle(invasion.getInvasionId());
        Cell[][] cells = game.cellController.getCells();
        // Row 4 becomes lake across all ten columns, then column 0 is turned back to ground,
        // leaving a single gap.
        for (int column = 0; column < 10; column++) {
            cells[column][4].setGround(TypeObjects.Lake);
        }
        cells[0][4].setGround(TypeObjects.Plato);
        // Player at column 3 row 2 with potential 1000, bot at column 0 row 7 with potential 100,
        // on the far side of the lake; 1 and 2 are the indices their cells hold to mark them.
        Detachment player = detachment(game, Side.PLAYER, cells[3][2], 1, 1000);
        Detachment bot = detachment(game, Side.BOT, cells[0][7], 2, 100);
        // Replaced by an empty map before initArmyPotential fills it.
        game.armyPotentials = new EnumMap<>(TypeObjects.class);
        game.initArmyPotential();

        // Move: the path goes round the lake through the gap at column 0 and costs its length.
        // Selecting the detachment sets its reach (WavePropagation; the territory drawn after needs GL).
        game.selectedDetachments = player;
        game.closeGridController.calculatePlace(player.getCellDetachment(), player.getCountStep(), player.getCountStep());
        // Asks for an infantryman's way to 0/6, the cell next to the bot.
        ArrayList<Cell> path = game.closeGridController.getPath(cells[0][6], false, player, TypeObjects.Infantryman, false);
        assertNotNull(path);
        for (Cell cell : path) {
            // Each path cell is looked up in the grid by its column and row, so none of them may
            // be lake.
            assertNotEquals(TypeObjects.Lake, cells[cell.getColumn()][cell.getRow()].getGround());
        }
        // false makes this a walk along the path, not an attack.
        game.infantrymanController.moveUnits(path, false, player);
        assertSame(cells[0][6], player.getCellDetachment());
        assertEquals(1, cells[0][6].getIndexDetachment());
        // -1 marks a cell with no detachment: the player's index 1 has moved from 3/2 to 0/6.
        assertEquals(-1, cells[3][2].getIndexDetachment());
        assertTrue(player.getCountStep() < 6);

        // Attack: the bot at 0/7 takes more than its potential and leaves the field.
        ArrayList<Cell> attack = new ArrayList<>();
        attack.add(cells[0][7]);
        game.infantrymanController.moveUnits(attack, true, player);
        assertEquals(Act.DEAD, bot.getAct());
        assertEquals(-1, cells[0][7].getIndexDetachment());
        // The only bot detachment is dead, so every bot is dead and the battle is over.
        assertTrue(game.isAllDeathBot());
        assertTrue(game.isEndGame);
        // The player's infantry is still counted at its full 1000 after the fight.
        assertEquals(BigInteger.valueOf(1000), game.calculateArmy(Side.PLAYER).get(TypeObjects.Infantryman));
        // The battle ended on the field, so the save no longer reports an open map.
        assertFalse(GameEngineController.getSave3DRepository().isMapOpen());
        // The won war's result waits for the WAR_END dialog.
        assertEquals(invasion.getInvasionId(), InvasionController.getInstance().getCurrentWarEnd().getInvasionId());
    }

    // The bot's boat fires at the player's boat, the first shot of the battle; the shot
    // lands on the boat found on that cell.
    @Test
    public void botBoatShootsPlayerBoat() {
        MainActivity main = GameTestSupport.startFromLauncher();
        Invasion invasion = startPlayerBattle(main);
        openGdx(main, Map3DActivity.class, "myGdxGame", Gdx3DGameBattle.class);
        GameController game = newBattle(invasion.getInvasionId());
        Cell[][] cells = game.cellController.getCells();
        Detachment[] boats = new Detachment[2];
        // Index 0 is the player's boat and index 1 the bot's.
        Side[] sides = {Side.PLAYER, Side.BOT};
        for (int i = 0; i < 2; i++) {
            // Boats on row 0 at columns 0 and 5: the player's with index 1 and potential 1000, the
            // bot's with index 2 and potential 10.
            Cell cell = cells[i * 5][0];
            boats[i] = new Detachment();
            boats[i].setSide(sides[i]);
            boats[i].setTypeObjects(TypeObjects.Boat);
            boats[i].addUnitsToDetachment(new InstancedInfo(TypeObjects.Boat, new Matrix4(), cell));
            cell.setIndexDetachment(i + 1);
            boats[i].setCellDetachment(cell);
            boats[i].setArmyPotential(BigInteger.valueOf(i == 0 ? 1000 : 10));
            // Each boat joins the boat controller's list for its side.
            game.boatController.baseCollections.computeIfAbsent(sides[i], s -> new CopyOnWriteArrayList<>()).add(boats[i]);
        }
        // The bot's turn with its boat selected, so attack fires from that boat at the player's
        // cell 0/0.
        game.isQueuePlayer = false;
        game.selectedDetachments = boats[1];

        game.boatController.attack(cells[0][0]);
        // The player's boat lost potential, so the shot found it on cell 0/0.
        assertTrue(boats[0].getArmyPotential().compareTo(BigInteger.valueOf(1000)) < 0);
        // Firing used up all of the bot boat's steps.
        assertEquals(0, boats[1].getCountStep());
    }

    private static int otherCountryId() {
        int player = PlayerCountry.getInstance().getId();
        // Country 1, or country 2 when the player is country 1.
        return CountriesController.getInstance().getCountryById(player == 1 ? 2 : 1).getId();
    }

    /** Sends one swordsman of the player at another country and presses Attack in START_WAR3D. */
    private static Invasion startPlayerBattle(MainActivity main) {
        // Every unit type is offered as the string "0" except one swordsman.
        Map<ArmyUnitType, String> offering = new HashMap<>();
        for (ArmyUnitType type : ArmyUnitType.values()) {
            offering.put(type, "0");
        }
        offering.put(ArmyUnitType.SWORDSMAN, "1");
        InvasionController invasions = InvasionController.getInstance();
        Invasion invasion = invasions.createInvasion(offering, PlayerCountry.getInstance().getId(), otherCountryId(), 1, false);
        invasions.startInvasion(invasion);
        invasions.getInvasionCount().add(String.valueOf(invasion.getInvasionId()));
        GameEngineController.onEvent(EventType.START_WAR3D, null);
        // Gives the START_WAR3D dialog time to show; it is then found with the event's name as its
        // tag.
        GameTestSupport.idleFor(500);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(EventType.START_WAR3D.name());
        assertNotNull(dialog);
        // Pressing Attack starts the battle screen, which openGdx then picks up.
        dialog.getView().findViewById(R.id.tabAttack).performClick();
        return invasion;
    }

    /** What GameController.init builds besides the GL models: the 10x18 grid and the unit controllers. */
    private static GameController newBattle(int invasionId) {
        // initializeForView sets this right after the GL surface, which the host cannot make.
        Gdx.app = Map3DFragment.instance;
        GameController game = new GameController();
        game.invasionId = invasionId;
        game.interactiveController = Interactive3DController.ourInstance();
        game.cellController = CellController.ourInstance();
        for (int column = 0; column < 10; column++) {
            for (int row = 0; row < 18; row++) {
                // Cells are 400 units square on the y = 0 plane: column 2, row 3 spans x 800 to
                // 1200 and z 1200 to 1600.
                Cell cell = new Cell(column * 400, 0, row * 400, column * 400 + 400, 0, row * 400 + 400, TypeObjects.Plato);
                // Column and row are stored on the cell as well; the path check in
                // moveAttackAndBattleEndsOnField reads them back.
                cell.setColumn(column);
                cell.setRow(row);
                game.cellController.addCell(column, row, cell);
            }
        }
        game.infantrymanController = InfantrymanController.ourInstance();
        game.panzerController = PanzerController.ourInstance();
        game.bomberController = BomberController.ourInstance();
        game.submarineController = SubmarineController.ourInstance();
        game.catapultController = CatapultController.ourInstance();
        game.boatController = BoatController.ourInstance();
        game.closeGridController = CloseGridController.ourInstance();
        return game;
    }

    private static Detachment detachment(GameController game, Side side, Cell cell, int index, long potential) {
        Detachment detachment = new Detachment();
        detachment.setSide(side);
        detachment.setTypeObjects(TypeObjects.Infantryman);
        // Player units face right and bot units face left.
        detachment.setDirection(side == Side.PLAYER ? Position.RIGHT : Position.LEFT);
        detachment.addUnitsToDetachment(new InstancedInfo(TypeObjects.Infantryman, new Matrix4(), cell));
        // The cell stores the index that marks it occupied and the detachment stores its cell, so
        // the two agree.
        cell.setIndexDetachment(index);
        detachment.setCellDetachment(cell);
        detachment.setArmyPotential(BigInteger.valueOf(potential));
        // The detachment joins its side's list, which is created on first use as a
        // CopyOnWriteArrayList.
        game.infantrymanController.baseCollections
                .computeIfAbsent(side, s -> new CopyOnWriteArrayList<>()).add(detachment);
        return detachment;
    }
}
