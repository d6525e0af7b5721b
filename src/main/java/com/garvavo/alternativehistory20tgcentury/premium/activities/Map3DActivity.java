/*
 * Runs the 3D battle screen. It waits for saved battle data, attaches the map fragment, and drives
 * the Android panels around the map: turn, speed and end buttons, unit details, and the strength
 * bar. Army figures start from the current Invasion and the GameController singleton, go into
 * armyPlayer and armyBot, then become per-type totals behind two War3dPowerAdapter lists and the
 * progress bar. Losses reported through updatePlayerAdapter and updateEnemyAdapter are written
 * back to the invasion and to country armies as they happen. Start armies are kept as JSON in
 * shared preferences so endGame can later pass start and remaining armies to the invasion
 * controller.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.app.KeyguardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.War3dPowerAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.CellController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.Interactive3DController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseConfirmationMilitaryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.Map3DFragment;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.DataSaveFor3DBattle;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.services.BackgroundMusicService;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.InterceptorLayout;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements ComponentCallbacks2 and is reachable through the static instance field, which
 * onCreate sets and the endGame confirm path clears, so other code can call into this screen while
 * it is open.
 */
public class Map3DActivity extends BaseGdxActivity implements ComponentCallbacks2 {

    public ImageView startIcon;
    public OpenSansTextView startBattle;
    public OpenSansTextView readyBattle;
    /**
     * Spins turnPlayer while the bot moves: moveBot and startAnimation start it, and stopAnimation
     * clears it.
     */
    public RotateAnimation rotate;
    public ImageView backUnit;
    /**
     * Guards startAnimation against restarting the spin. moveBot sets it directly and
     * stopAnimation clears it.
     */
    public boolean isAnimateRun = false;
    /**
     * The invasion being fought, set by checkedLoadingData. Most army calculations read it without
     * a null check; saveCurrentStateArmies is the exception and returns early while it is null.
     */
    public Invasion current;
    /**
     * Written in this class only at the end of onCreate, after every step in the try block has
     * succeeded.
     */
    public static boolean noRestoreBattle;
    public static Map3DActivity instance;
    /**
     * Copied from the saved battle data. The start handler uses it to decide whether the player or
     * the bot opens the battle.
     */
    public boolean playerAttack;

    /**
     * Backing lists for the two adapters. After saveCurrentStateArmies each holds seven totals:
     * the overall sum first, then other, spearman, archer, horseman, siege weapon and warship.
     */
    private ArrayList<BigInteger> playerPower;
    private ArrayList<BigInteger> enemyPower;
    private ProgressBar progress;
    private InterceptorLayout root;

    /**
     * Current armies as ArmyUnit lists. armyPlayerDefending is filled only when the player
     * invades; it holds home amounts minus the amounts sent on the invasion.
     */
    private List<ArmyUnit> armyPlayer;
    private List<ArmyUnit> armyPlayerDefending;
    private List<ArmyUnit> armyBot;

    private War3dPowerAdapter enemyAdapter;
    private ImageView tabSpeed;
    private ImageView detachmentId;
    private ImageView enemyEmblem;
    private ImageView warCalculation;
    private ImageView playerEmblem;
    private ImageView unitEffectImage;
    private ImageView unitEffect;
    private OpenSansTextView unitEffectText;
    private ImageView unitCount;
    private ImageView groundUnit;
    public RecyclerView enemyMenu;
    public RecyclerView playerMenu;
    private OpenSansTextView damageText;
    private OpenSansTextView unitCountText;
    private War3dPowerAdapter playerAdapter;
    public ImageView turnPlayer;
    public ImageView enemyTurn;
    public ImageView playerTurn;
    private View border;
    private View clickView;
    private ImageView shadow_big;
    private ImageView readyBackground;
    private ImageView rightPanel;

    /**
     * Totals of armyPlayer and armyBot. The progress bar shows the player's share of the combined
     * total as a whole percent.
     */
    private BigInteger sumPlayerArmy;
    private BigInteger sumEnemyArmy;

    /**
     * Polls every 50 ms through TimerController until DataSaveFor3DBattle has both an invasion id
     * other than -1 and a non-null count. It then resolves the invasion, sets both emblems,
     * attaches the map through done(), and hides every panel until the start button is tapped.
     */
    private Runnable checkedLoadingData = new Runnable() {
        @Override
        public void run() {
            if (DataSaveFor3DBattle.getInvasionId() != -1 && DataSaveFor3DBattle.getCount() != null) {
                // Removed before the rest of the work so this runnable is not posted again once
                // the data has arrived.
                TimerController.removeCallbacks(this);
                current = InvasionController.getInstance().getInvasionById(
                        DataSaveFor3DBattle.getInvasionId() == -1 ? UserSettingsController.getInstance().getInvasionId() : DataSaveFor3DBattle.getInvasionId());
                // The enemy emblem always shows the side that is not the player: the target when
                // the player invades, otherwise the invader.
                if (current.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                    playerEmblem.setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));
                    enemyEmblem.setImageBitmap(ResByName.countryEmblemById(current.getTargetCountryId()));
                } else {
                    playerEmblem.setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));
                    enemyEmblem.setImageBitmap(ResByName.countryEmblemById(current.getInvaderCountryId()));
                }
                playerAttack = DataSaveFor3DBattle.isIsPlayerAttack();
                // done() attaches the map fragment before the hide calls, so the map loads while
                // all panels stay hidden.
                done();
                hideRightPanel();
                hideBattleStartControls();
                hideTopPanel();
                hideEffectPanel();
            } else {
                // Data not ready yet, so the same runnable is posted again 50 ms later.
                TimerController.postDelayed(this, 50);
            }
        }
    };

    /**
     * Fires the start button's listener as if it had been tapped, so the normal start sequence
     * runs.
     */
    public void autoStart() {
        startBattle.callOnClick();
    }

    /**
     * Click handler installed by enabledTurnButton. It acts only on the player's queue, when the
     * game is neither paused nor over, some bot unit is alive and no units are moving. At
     * interactive step -1 it hands the turn to the bot. At a step above 5 other than 8 it only
     * advances the step. Whenever the guard passes, the indicator switches to the enemy, even if
     * neither branch ran.
     */
    private void callTurn() {
        if (GameController.ourInstance().isQueuePlayer
                && !GameController.ourInstance().isPause
                && !GameController.ourInstance().isEndGame
                && !GameController.ourInstance().isAllDeathBot()
                && !GameController.ourInstance().isMovingUnits()
        ) {
            if (GameController.ourInstance().interactiveController.getStep() == -1) {
                disabledTurnButton();
                GameController.ourInstance().isQueuePlayer = false;
                // Moving is set before moveBot runs, so another tap fails the isMovingUnits check
                // in the guard.
                GameController.ourInstance().setMovingUnits(true);
                moveBot();
            } else if (GameController.ourInstance().interactiveController.getStep() > 5
                    && GameController.ourInstance().interactiveController.getStep() != 8) {
                GameController.ourInstance().interactiveController.incStep();
            }
            playerTurn.setVisibility(View.INVISIBLE);
            enemyTurn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pausing always ends this screen: clicks are disabled, orientation goes back to portrait,
     * every fragment is removed and finish() is called. Before that, in an unfinished battle at
     * interactive step 0 or above, the panels and the dialog are hidden and any selected
     * detachment is deselected.
     */
    @Override
    protected void onPause() {
        if (turnPlayer != null)
            turnPlayer.setEnabled(false);
        if (Interactive3DController.ourInstance() != null)
            Interactive3DController.ourInstance().isPauseTutorial = true;

        if (GameController.ourInstance() != null) {
            if (!GameController.ourInstance().isEndGame && turnPlayer != null && Interactive3DController.ourInstance() != null && Interactive3DController.ourInstance().getStep() > -1) {
                hideRightPanel();
                hideEffectPanel();
                hideBattleStartControls();
                hideTopPanel();
                Interactive3DController.ourInstance().hideDialog();
                warCalculation.setEnabled(false);
                // Deselection clears the cell highlight, the cell controller's selection and the
                // stored coordinates together. The stored pair -1, -1 means no cell is selected.
                if (GameController.ourInstance().selectedDetachments != null) {
                    GameController.ourInstance().unSelectedCell(GameController.ourInstance().selectedDetachments.getCellDetachment());
                    GameController.ourInstance().cellController.setSelectedCell(null);
                    GameController.ourInstance().setToNullSelectedCell();
                    UserSettingsController.saveSelectedCell(-1, -1);
                }
            }
        }
        GameEngineController.disableClicks();
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        super.onPause();
        // Each fragment is removed in its own transaction, committed after super.onPause().
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        finish();
    }

    /**
     * Exit path that resolves no battle. It dismisses any open military confirmation dialog,
     * unhooks and drops the turn button, clears the engine save and this screen's references, then
     * finishes and resets orientation.
     */
    public void closeActivity() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseConfirmationMilitaryDialog) {
                KievanLog.main("Map3DActivity -> closeActivity() - close military dialog");
                ((BaseConfirmationMilitaryDialog) f).dismiss();
            }
        }
        setNullTurnButton();
        GameEngineController.getInstance().clearSave();
        clearReferences();
        super.finish();
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    }

    @Override
    public void exit() {

    }

    /**
     * Nulls view and invasion references after finishing. Callers must not use the show, hide or
     * turn helpers afterwards, because most of them dereference these fields. Lists, adapters and
     * armies are kept.
     */
    private void clearReferences() {
        progress = null;
        playerEmblem = null;
        enemyEmblem = null;
        playerTurn = null;
        enemyTurn = null;
        unitEffectImage = null;
        unitEffect = null;
        detachmentId = null;
        unitCount = null;
        groundUnit = null;
        backUnit = null;
        tabSpeed = null;
        warCalculation = null;
        turnPlayer = null;
        readyBackground = null;
        rightPanel = null;
        shadow_big = null;
        border = null;
        startIcon = null;
        damageText = null;
        unitEffectText = null;
        unitCountText = null;
        startBattle = null;
        readyBattle = null;
        rotate = null;
        current = null;
    }

    /**
     * Asks for confirmation through a BASE_CONFIRM_MILITARY event. Yes resolves the battle: it
     * stops timers and the game, writes each side's remaining units into the invasion, passes the
     * other side's remainder and both start armies to the invasion controller, wipes saved state
     * and finishes. No resumes play. Any exception is logged under Error3D.
     */
    private void endGame() {
            try {
            // The start handler saves this flag as true, so before the battle has started no
            // dialog is shown.
            if (!UserSettingsController.getInstance().getButtonPressStart())
                return;
            turnPlayer.setEnabled(false);
            // dialogMilitary marks the dialog as open. The No path sets it back to false when the
            // game is neither paused nor over.
            GameController.ourInstance().dialogMilitary = true;
            stopAnimation();

            Bundle bundle = new BundleUtil().mes(GameEngineController.getString(R.string.give_army))
                    .bool(true)
                    .no(R.string.confirmation_dialog_btn_title_no)
                    .yes(R.string.confirmation_dialog_btn_title_yes)
                    .isCancelable(true)
                    .confirm(StorageListener.put(() -> {
                OnOneClickListener.globalClick();
                // Posted to the libGDX render thread rather than run on the dialog callback's
                // thread.
                Gdx.app.postRunnable(() -> Timer.instance().clear());
                GameEngineController.getSave3DRepository().clearAllTable();
                GameController.ourInstance().resetSaveDeadUnitsOnRightPanel();
                setBackgroundBack();
                // isDispose goes back to false here, the opposite of the value
                // checkedDamageAndEndGame writes on its own end path.
                GameEngineController.getShared().edit().putBoolean("isDispose", false).apply();
                GameEngineController.getSave3DRepository().setMapOpen(false);
                UserSettingsController.getInstance().saveButtonPressStart(false);
                UserSettingsController.saveSelectedCell(-1, -1);
                UserSettingsController.getInstance().setTargetBot(-1);
                GameController.ourInstance().isEndGame = true;
                GameController.ourInstance().isAuto = true;
                GameController.ourInstance().stopGame();
                GameEngineController.disableClicks();
                GameEngineController.removeTopActivity();
                GameController.ourInstance().setToNullSelectedCell();
                GameController.ourInstance().closeGridController.setVisibleBorder(false);
                GameController.ourInstance().stopTimer();
                disabledTurnButton();
                tabSpeed.setEnabled(false);
                warCalculation.setEnabled(false);

                //remaining troops of both sides
                EnumMap<TypeObjects, BigInteger> countDetachmentBot;
                EnumMap<TypeObjects, BigInteger> countDetachmentPlayer;
                List<ArmyUnit> armyUnitStartPlayer;
                List<ArmyUnit> armyUnitStartBot;
                List<ArmyUnit> deadArmyBot;
                // calculateArmy gives the remaining count per 3D unit type for one side. Below, a
                // type missing from either map is treated as zero.
                countDetachmentBot = GameController.ourInstance().calculateArmy(Side.BOT);
                countDetachmentPlayer = GameController.ourInstance().calculateArmy(Side.PLAYER);

                // Start armies saved as JSON. An empty stored string makes these lists null, and
                // they are then passed to checkForNull.
                armyUnitStartPlayer = getStartStateArmy("player");
                armyUnitStartBot = getStartStateArmy("enemy");

                // Player invades: the invasion keeps the player's survivors. The 3D types map to
                // invasion fields as Siege_Weapon to archers, Panzer to spearmen, Infantryman to
                // swordsmen, Bomber to horsemen, Submarine to siege weapon and Boat to warships,
                // the same pairing used in updateInfoTabPlayer and updateIconDetachment.
                if (current.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                    //remaining troops of the player's invading army
                    current.setArchers(countDetachmentPlayer.get(TypeObjects.Siege_Weapon) == null ? BigInteger.ZERO : countDetachmentPlayer.get(TypeObjects.Siege_Weapon));
                    current.setSpearmen(countDetachmentPlayer.get(TypeObjects.Panzer) == null ? BigInteger.ZERO : countDetachmentPlayer.get(TypeObjects.Panzer));
                    current.setSwordsmen(countDetachmentPlayer.get(TypeObjects.Infantryman) == null ? BigInteger.ZERO : countDetachmentPlayer.get(TypeObjects.Infantryman));
                    current.setHorsemen(countDetachmentPlayer.get(TypeObjects.Bomber) == null ? BigInteger.ZERO : countDetachmentPlayer.get(TypeObjects.Bomber));
                    current.setSiegeWeapon(countDetachmentPlayer.get(TypeObjects.Submarine) == null ? BigInteger.ZERO : countDetachmentPlayer.get(TypeObjects.Submarine));
                    current.setWarships(countDetachmentPlayer.get(TypeObjects.Boat) == null ? BigInteger.ZERO : countDetachmentPlayer.get(TypeObjects.Boat));

                    // Each remaining enemy type becomes one ArmyUnit of the target country, with
                    // the count as a string and the type's default strength. This list, named
                    // deadArmyBot, is what resolvePlayersBattleAfter3DMap receives.
                    ArrayList<ArmyUnit> listWin = new ArrayList<>();
                    Set<TypeObjects> keys = countDetachmentBot.keySet();
                    BigInteger value;
                    ArmyUnitType valueType;
                    for (TypeObjects key : keys) {
                        value = countDetachmentBot.get(key);
                        valueType = ArmyUnitFactory.getUnitTypeBy3DTypeUnits(key);
                        ArmyUnit newArmyBot = new ArmyUnit(current.getTargetCountryId(), valueType, String.valueOf(value), ArmyUnitFactory.getDefaultStrengthForType(valueType));
                        listWin.add(newArmyBot);
                    }
                    deadArmyBot = listWin;

                    GameController.ourInstance().checkForNull(deadArmyBot);
                    GameController.ourInstance().checkForNull(armyUnitStartPlayer);
                    GameController.ourInstance().checkForNull(armyUnitStartBot);

                    // The fragment's game releases its controller before the invasion controller
                    // resolves the battle and the detachment data is deleted.
                    Map3DFragment.myGdxGame.setToNullGameController();
                    GameEngineController.getInstance().getInvasionController().resolvePlayersBattleAfter3DMap(current, deadArmyBot, armyUnitStartPlayer, armyUnitStartBot);
                    GameController.ourInstance().deleteDetachmentDate();

                } else {

                    // Bot invades: the invasion keeps the invader's survivors, and the player's
                    // survivors are rebuilt for resolveOnPlayerBattle, which is called with false
                    // and a null argument.
                    current.setArchers(countDetachmentBot.get(TypeObjects.Siege_Weapon) == null ? BigInteger.ZERO : countDetachmentBot.get(TypeObjects.Siege_Weapon));
                    current.setSpearmen(countDetachmentBot.get(TypeObjects.Panzer) == null ? BigInteger.ZERO : countDetachmentBot.get(TypeObjects.Panzer));
                    current.setSwordsmen(countDetachmentBot.get(TypeObjects.Infantryman) == null ? BigInteger.ZERO : countDetachmentBot.get(TypeObjects.Infantryman));
                    current.setHorsemen(countDetachmentBot.get(TypeObjects.Bomber) == null ? BigInteger.ZERO : countDetachmentBot.get(TypeObjects.Bomber));
                    current.setSiegeWeapon(countDetachmentBot.get(TypeObjects.Submarine) == null ? BigInteger.ZERO : countDetachmentBot.get(TypeObjects.Submarine));
                    current.setWarships(countDetachmentBot.get(TypeObjects.Boat) == null ? BigInteger.ZERO : countDetachmentBot.get(TypeObjects.Boat));

                    ArrayList<ArmyUnit> listLose = new ArrayList<>();
                    Set<TypeObjects> keys = countDetachmentPlayer.keySet();
                    BigInteger value;
                    ArmyUnitType valueType;
                    for (TypeObjects key : keys) {
                        value = countDetachmentPlayer.get(key);
                        valueType = ArmyUnitFactory.getUnitTypeBy3DTypeUnits(key);
                        ArmyUnit newArmyPlayer = new ArmyUnit(PlayerCountry.getInstance().getId(), valueType, String.valueOf(value), ArmyUnitFactory.getDefaultStrengthForType(valueType));
                        listLose.add(newArmyPlayer);
                    }
                    deadArmyBot = listLose;
                    GameController.ourInstance().checkForNull(deadArmyBot);
                    GameController.ourInstance().checkForNull(armyUnitStartPlayer);
                    GameController.ourInstance().checkForNull(armyUnitStartBot);

                    GameEngineController.getInstance().getInvasionController().resolveOnPlayerBattle(current, false, null, deadArmyBot, armyUnitStartPlayer, armyUnitStartBot);
                }
                // Emptying the three start-army keys lets the next onCreate store fresh start
                // armies, because it saves them only when "player" is empty.
                GameEngineController.getShared().edit().putString("player", "").apply();
                GameEngineController.getShared().edit().putString("enemy", "").apply();
                GameEngineController.getShared().edit().putString("defending", "").apply();

                // The hide call runs only when playerList is null. The loop below runs only when
                // playerList is present.
                if (GameController.ourInstance().playerList == null)
                    GameController.ourInstance().hideDetachmentsBotWithEffectTree();

                // Each player detachment's two counters are reset to 0. They are keyed by the
                // detachment's cell index, and by that index followed by "totalDead".
                if (GameController.ourInstance().playerList != null)
                for (Detachment d : GameController.ourInstance().playerList) {

                    GameEngineController.getShared().edit().putInt(String.valueOf(d.getCellDetachment().getIndexDetachment()), 0).apply();
                    GameEngineController.getShared().edit().putInt(String.valueOf(d.getCellDetachment().getIndexDetachment()).concat("totalDead"), 0).apply();
                }
                GameEngineController.getInstance().clearSave();
                Map3DFragment.myGdxGame.setToNullGameController();
                clearReferences();
                Map3DActivity.instance = null;
                finish();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Two seconds later, continuous rendering is switched off if libGDX graphics still
                // exist.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        if (Gdx.graphics != null)
                            Gdx.graphics.setContinuousRendering(false);
                    }
                }, 2);
            }))
                    .negate(StorageListener.put(() -> {
                // No path: play resumes only when the game is neither paused nor over. The three
                // buttons are re-enabled either way, as long as their views still exist.
                if (!GameController.ourInstance().isPause && !GameController.ourInstance().isEndGame) {
                    GameController.ourInstance().dialogMilitary = false;
                    this.turnPlayer.setEnabled(true);
                    GameController.ourInstance().resumeGame();
                }

                if (warCalculation != null) {
                    warCalculation.setEnabled(true);
                }

                if (turnPlayer != null) turnPlayer.setEnabled(true);

                if (tabSpeed != null) tabSpeed.setEnabled(true);
            }))
                    .get();
            bundle.putBoolean("callNoBeforeDismiss", true);
            bundle.putBoolean("callNoBeforeDismissOutside", true);
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        } catch (Exception e) {
            Gdx.app.log("Error3D", e.getMessage());
        }
    }

    /**
     * Reads a JSON list of ArmyUnit stored under "player", "enemy" or "defending". Gson returns
     * null for a missing or empty string, so after the keys are cleared callers get null, not an
     * empty list.
     */
    public List<ArmyUnit> getStartStateArmy(String key) {
        List<ArmyUnit> listStartState = new ArrayList<>();
        SharedPreferences prefs = GameEngineController.getShared();
        Gson gson = new Gson();
        String json = prefs.getString(key, "");
        listStartState = gson.fromJson(json, new TypeToken<List<ArmyUnit>>() {
        }.getType());
        return listStartState;
    }

    /**
     * Reports a bot loss of count units of one 3D type. Totals and records are updated first, then
     * the enemy list redraws on the UI thread.
     */
    public void updateEnemyAdapter(TypeObjects key, int count) {
        updateInfoTabPlayer(key, count, false);
        GameEngineController.runOnUiThread(() -> enemyAdapter.notifyDataSetChanged());

    }

    /**
     * Main loss handler. It rebuilds armies and totals, clamps negative amounts of the hit type,
     * updates that side's sum and the progress bar, then subtracts the loss from whichever record
     * owns the units: the invasion and the invader's country for the invading side, or the
     * defending country's army for the defender.
     */
    private void updateInfoTabPlayer(TypeObjects key, int count, boolean isPlayer) {
        List<ArmyUnit> armyUnits;
        // Must run first, because it refreshes armyPlayer, armyBot and both sums that the rest of
        // this method reads.
        saveCurrentStateArmies();

        ArmyUnitType value = ArmyUnitFactory.getUnitTypeBy3DTypeUnits(key);

        if (isPlayer) {
            armyUnits = calculateCurrentArmy(value, true);
            sumPlayerArmy = ArmyUnitFactory.getSumArmy(armyUnits);
        } else {
            armyUnits = calculateCurrentArmy(value, false);
            sumEnemyArmy = ArmyUnitFactory.getSumArmy(armyUnits);
        }

        // If both sums are zero the division would fail, so the bar is set to 0. Otherwise the
        // share is truncated: 300 player and 100 enemy give 30000 / 400 = 75, and 1 and 2 give 100
        // / 3 = 33.
        if (sumEnemyArmy.compareTo(BigInteger.ZERO) == 0 && sumPlayerArmy.compareTo(BigInteger.ZERO) == 0)
            progress.setProgress(0);
        else {
            progress.setProgress(sumPlayerArmy.multiply(BigInteger.valueOf(100)).divide(sumPlayerArmy.add(sumEnemyArmy)).intValue());
        }

        //losses of the invading army
        if (current.getInvaderCountryId() == PlayerCountry.getInstance().getId() && isPlayer
                || current.getInvaderCountryId() != PlayerCountry.getInstance().getId() && !isPlayer) {

            // Invading side lost units. A zero or negative count is clamped to 0 before any
            // subtraction, so count1 never adds units back.
            BigInteger count1 = BigInteger.valueOf(count);

            if (BigInteger.valueOf(count).compareTo(BigInteger.ZERO) <= 0)
                count1 = BigInteger.ZERO;

            // The invasion field is chosen by the same pairing as in endGame, so a Siege_Weapon
            // loss comes off archers and a Submarine loss comes off siege weapons.
            if (key.equals(TypeObjects.Siege_Weapon)) current.setArchers(current.getArchers().subtract(count1));
            if (key.equals(TypeObjects.Bomber)) current.setHorsemen(current.getHorsemen().subtract(count1));
            if (key.equals(TypeObjects.Infantryman)) current.setSwordsmen(current.getSwordsmen().subtract(count1));
            if (key.equals(TypeObjects.Panzer)) current.setSpearmen(current.getSpearmen().subtract(count1));
            if (key.equals(TypeObjects.Submarine)) current.setSiegeWeapon(current.getSiegeWeapon().subtract(count1));
            if (key.equals(TypeObjects.Boat)) current.setWarships(current.getWarships().subtract(count1));

            //invader is a bot country
            if (current.getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
                // A bot invader's country army is reduced only when the clamped count is positive.
                if (count1.compareTo(BigInteger.ZERO) > 0)
                    CountriesController.getInstance().getCountryById(current.getInvaderCountryId()).decArmyUnitByType(value, new BigDecimal(count1));
            }

            //invader is the player
            if (current.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {

                //update in PlayerCountry total count units and player army
                for (ArmyUnit u : PlayerCountry.getInstance().getArmyUnits()) {

                    // The player's country loses the count once for each army entry of the
                    // matching type. This is skipped while allied armies are in use.
                    if (u.getType() == ArmyUnitFactory.getUnitTypeBy3DTypeUnits(key)) {
                        if (!GameEngineController.getInstance().isAlliedArmies)
                            PlayerCountry.getInstance().decArmyUnitByType(u.getType(), new BigDecimal(count1));
                    }
                }

                //update in PlayerCountry total count units and defending army
                List<ArmyUnit> defendingArmyWin = Map3DActivity.instance.getStartStateArmy("defending");

                // For each saved defending type, the invasion amount is reset to armyPlayer's
                // amount, and the country total becomes that plus the saved defending amount.
                // Example: country 1000 archers, armyPlayer 350, saved 600 gives defArmy = 1000 -
                // 350 - 600 = 50 and a new total of 1000 - 50 = 950.
                BigDecimal defArmy = BigDecimal.ZERO;
                if (defendingArmyWin != null)
                    for (ArmyUnit unit : defendingArmyWin) {
                        if (unit.getType() == ArmyUnitType.ARCHER) {
                            current.setArchers(getArmyAmountOnType(unit.getType()));
                            defArmy = new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.ARCHER).getAmount())
                                    .subtract(new BigDecimal(current.getArchers())).subtract(new BigDecimal(unit.getAmount()));

                            if (!GameEngineController.getInstance().isAlliedArmies)
                                PlayerCountry.getInstance().setArmyUnitByType(unit.getType(),
                                        new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(unit.getType()).getAmount()).subtract(defArmy));

                        } else if (unit.getType() == ArmyUnitType.SWORDSMAN) {
                            current.setSwordsmen(getArmyAmountOnType(unit.getType()));
                            defArmy = new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount())
                                    .subtract(new BigDecimal(current.getSwordsmen())).subtract(new BigDecimal(unit.getAmount()));

                            if (!GameEngineController.getInstance().isAlliedArmies)
                                PlayerCountry.getInstance().setArmyUnitByType(unit.getType(),
                                        new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(unit.getType()).getAmount()).subtract(defArmy));

                        } else if (unit.getType() == ArmyUnitType.SPEARMAN) {
                            current.setSpearmen(getArmyAmountOnType(unit.getType()));
                            defArmy = new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.SPEARMAN).getAmount())
                                    .subtract(new BigDecimal(current.getSpearmen())).subtract(new BigDecimal(unit.getAmount()));

                            if (!GameEngineController.getInstance().isAlliedArmies)
                                PlayerCountry.getInstance().setArmyUnitByType(unit.getType(),
                                        new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(unit.getType()).getAmount()).subtract(defArmy));

                        } else if (unit.getType() == ArmyUnitType.HORSEMAN) {
                            current.setHorsemen(getArmyAmountOnType(unit.getType()));
                            defArmy = new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.HORSEMAN).getAmount())
                                    .subtract(new BigDecimal(current.getHorsemen())).subtract(new BigDecimal(unit.getAmount()));

                            if (!GameEngineController.getInstance().isAlliedArmies)
                                PlayerCountry.getInstance().setArmyUnitByType(unit.getType(),
                                        new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(unit.getType()).getAmount()).subtract(defArmy));

                        } else if (unit.getType() == ArmyUnitType.SIEGE_WEAPON) {
                            current.setSiegeWeapon(getArmyAmountOnType(unit.getType()));
                            defArmy = new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.SIEGE_WEAPON).getAmount())
                                    .subtract(new BigDecimal(current.getSiegeWeapon())).subtract(new BigDecimal(unit.getAmount()));

                            if (!GameEngineController.getInstance().isAlliedArmies)
                                PlayerCountry.getInstance().setArmyUnitByType(unit.getType(),
                                        new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(unit.getType()).getAmount()).subtract(defArmy));

                        } else if (unit.getType() == ArmyUnitType.WARSHIP) {
                            current.setWarships(getArmyAmountOnType(unit.getType()));
                            defArmy = new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.WARSHIP).getAmount())
                                    .subtract(new BigDecimal(current.getWarships())).subtract(new BigDecimal(unit.getAmount()));

                            if (!GameEngineController.getInstance().isAlliedArmies)
                                PlayerCountry.getInstance().setArmyUnitByType(unit.getType(),
                                        new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(unit.getType()).getAmount()).subtract(defArmy));
                        }
                    }
            }
        }
        //losses of the defending army
        else if (current.getInvaderCountryId() != PlayerCountry.getInstance().getId() && isPlayer
                || current.getInvaderCountryId() == PlayerCountry.getInstance().getId() && !isPlayer) {

            //update in PlayerCountry total count units and player army
            if (current.getInvaderCountryId() != PlayerCountry.getInstance().getId() && isPlayer
                    && !GameEngineController.getInstance().isAlliedArmies) {
                // Player defends: the player's country loses count of the matching type, except
                // while allied armies are in use.
                PlayerCountry.getInstance().setArmyUnitByType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(key),
                        new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(key)).getAmount())
                                .subtract(new BigDecimal(count)));
            } else if (current.getInvaderCountryId() == PlayerCountry.getInstance().getId() && !isPlayer) {

                // Player invades and the bot defends: the target country's army of the matching
                // type is reduced by count.
                Country lostCountry;
                lostCountry = CountriesController.getInstance().getCountryById(current.getTargetCountryId());
                lostCountry.setArmyUnitByType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(key),
                        new BigDecimal(lostCountry.getArmyUnitByType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(key)).getAmount())
                                .subtract(new BigDecimal(count)));
            }
        }

    }

    /**
     * Reports a player loss. Totals and records are updated first, then the player list redraws on
     * the UI thread.
     */
    public void updatePlayerAdapter(TypeObjects key, int count) {
        updateInfoTabPlayer(key, count, true);
        GameEngineController.runOnUiThread(() -> playerAdapter.notifyDataSetChanged());
    }

    /**
     * Builds the screen in order: binds views, polls once for battle data, installs button
     * listeners, saves start armies if none are stored, creates both adapters, sets the bar, and
     * restores the turn indicator if a started battle reopens on the bot's turn. Any exception is
     * logged with its message and the remaining steps are skipped.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_war3d);
        instance = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // lastSpeed falls back to the pause button id when the launching intent has no
            // "LastSpeed" extra.
            lastSpeed = extras.getInt("LastSpeed", R.id.pauseButton);
        }

        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);

        View v = findViewById(R.id.activity_container);
        v.setBackgroundResource(R.drawable.ic_start_war3d_background);
        // Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS so open system dialogs close before the battle
        // screen shows.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        root = findViewById(R.id.rootInterceptor);
        root.setIs3DActivity(true);
        root.setBackgroundResource(0);
        playerPower = new ArrayList<>();
        enemyPower = new ArrayList<>();
        playerEmblem = findViewById(R.id.playerEmblem);
        enemyEmblem = findViewById(R.id.enemyEmblem);

        detachmentId = findViewById(R.id.detachmentId);
        unitEffectImage = findViewById(R.id.unitEffectImage);
        unitEffect = findViewById(R.id.unitEffect);
        tabSpeed = findViewById(R.id.tabSpeed);
        warCalculation = findViewById(R.id.warCalculation);
        turnPlayer = findViewById(R.id.turnPlayer);
        // One full turn every 1500 ms around the view's centre, repeated forever at constant
        // speed.
        rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1500);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        damageText = findViewById(R.id.damageText);
        unitEffectText = findViewById(R.id.unitEffectText);
        unitCountText = findViewById(R.id.unitCountText);
        unitCount = findViewById(R.id.unitCount);
        groundUnit = findViewById(R.id.groundUnit);
        backUnit = findViewById(R.id.backUnit);
        startBattle = findViewById(R.id.startBattle);
        readyBattle = findViewById(R.id.readyBattle);
        border = findViewById(R.id.border);
        clickView = findViewById(R.id.clickView);
        readyBackground = findViewById(R.id.readyBackground);
        shadow_big = findViewById(R.id.shadow_big);
        rightPanel = findViewById(R.id.rightPanel);
        startIcon = findViewById(R.id.startIcon);
        playerMenu = findViewById(R.id.playerRecView);
        playerTurn = findViewById(R.id.playerTurn);
        enemyTurn = findViewById(R.id.enemyTurn);
        enemyMenu = findViewById(R.id.enemyRecView);
        progress = findViewById(R.id.progress);

        // Both shadow views start hidden; showRightPanel reveals them.
        View war = findViewById(R.id.CalculationShadow);
        war.setVisibility(View.INVISIBLE);
        war = findViewById(R.id.speedShadow);
        war.setVisibility(View.INVISIBLE);

        startBattle.setAllCaps(true);

        // Runs the poll once right away. If data is ready, current is set before
        // saveCurrentStateArmies below. If not, current stays null, that call returns at once, and
        // no start armies are stored here.
        checkedLoadingData.run();

        // Start tap: after a two-second libGDX timer the tutorial display is switched off. It
        // records that the battle has started, swaps the start controls for the right and top
        // panels, then either gives the player the first turn or lets the bot move first.
        startBattle.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (GameController.ourInstance() != null) {
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            GameController.ourInstance().interactiveController.setTutorialShow(false);
                        }
                    }, 2f);
                    GameController.ourInstance().setMovingUnits(false);
                    UserSettingsController.getInstance().saveButtonPressStart(true);
                    hideBattleStartControls();
                    showRightPanel();
                    showTopPanel();
                    // The attacker moves first. The player's turn is enabled and the queue saved;
                    // otherwise moveBot opens the battle.
                    if(playerAttack) {
                        playerTurn.setVisibility(View.VISIBLE);
                        enemyTurn.setVisibility(View.INVISIBLE);
                        enabledTurnButton();
                        UserSettingsController.getInstance().setQueue(true);
                        GameController.ourInstance().currentBehavior = 0;
                    } else {
                        moveBot();
                    }

                    tabSpeed.setEnabled(true);
                    warCalculation.setEnabled(true);
                }
            }
        });

        // First turn button handler. enabledTurnButton replaces it with callTurn and
        // disabledTurnButton removes it. Unlike callTurn, it does not check isQueuePlayer or the
        // pause flag.
        turnPlayer.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (GameController.ourInstance().isEndGame
                        || GameController.ourInstance().isAllDeathBot()
                        || GameController.ourInstance().isMovingUnits()) {
                    return;
                }
                if (GameController.ourInstance().interactiveController.getStep() == -1) {
                    GameController.ourInstance().isQueuePlayer = false;
                    GameController.ourInstance().setMovingUnits(true);
                    moveBot();
                    playerTurn.setVisibility(View.INVISIBLE);
                    enemyTurn.setVisibility(View.VISIBLE);

                } else if (GameController.ourInstance().interactiveController.getStep() > 5 && GameController.ourInstance().interactiveController.getStep() != 8) {
                    GameController.ourInstance().interactiveController.incStep();
                }
            }
        });

        tabSpeed.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                activateSpeed();
            }
        });

        // At step -1 this opens the endGame confirmation; at a step above 5 other than 8 it only
        // advances the step. The turn and speed buttons are disabled first and re-enabled by the
        // dialog's No path. This button re-enables itself after 600 ms.
        warCalculation.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (GameController.ourInstance() == null)
                    return;
                if (!GameController.ourInstance().isEndGame) {

                    turnPlayer.setEnabled(false);
                    tabSpeed.setEnabled(false);
                    if (GameController.ourInstance().interactiveController.getStep() == -1) {
                        if (warCalculation != null) warCalculation.setEnabled(false);
                        endGame();
                    } else if (GameController.ourInstance().interactiveController.getStep() > 5 && GameController.ourInstance().interactiveController.getStep() != 8) {
                        GameController.ourInstance().interactiveController.incStep();
                    }
                    TimerController.postDelayed(() -> {
                        if (warCalculation != null) {
                            warCalculation.setEnabled(true);
                        }
                    }, 600);
                }
            }
        });


        // Start armies are written only when the invasion is known and no "player" JSON is stored
        // yet, so a resumed battle keeps its original start armies.
        saveCurrentStateArmies();
        if (current != null && GameEngineController.getShared().getString("player", "").equals("")) {
            saveStartStateArmies(armyPlayer, armyBot, armyPlayerDefending);
        }

        // The adapters hold playerPower and enemyPower, which saveCurrentStateArmies clears and
        // refills in place, so notifyDataSetChanged is enough to show new values.
        playerAdapter = new War3dPowerAdapter(this, playerPower, false);
        playerMenu.setAdapter(playerAdapter);
        playerMenu.setLayoutManager(new WrapContentLinearLayoutManager(this.getApplicationContext(), 1));

        enemyAdapter = new War3dPowerAdapter(this, enemyPower, true);
        enemyMenu.setAdapter(enemyAdapter);
        enemyMenu.setLayoutManager(new WrapContentLinearLayoutManager(this.getApplicationContext(), 1));

        adjustRecViews();

        // The sums are still null when no invasion has been loaded, and the bar then starts at 0.
        if (sumEnemyArmy == null || sumPlayerArmy == null
                || sumEnemyArmy.compareTo(BigInteger.ZERO) == 0 && sumPlayerArmy.compareTo(BigInteger.ZERO) == 0)
            progress.setProgress(0);
        else
            progress.setProgress(sumPlayerArmy.multiply(BigInteger.valueOf(100)).divide(sumPlayerArmy.add(sumEnemyArmy)).intValue());
        setMarginsToZero();
        hideSelectedBlock();
        // Fills damageText with a Panzer line and zero destroyed, while the selection block is
        // hidden.
        setDamageText(TypeObjects.Panzer, 0);

        // Restore case: a started battle that reopens on the bot's turn at step -1 keeps the turn
        // button disabled, spins it and flips the indicator.
        if (GameController.ourInstance() != null && !GameController.ourInstance().isQueuePlayer && Interactive3DController.ourInstance().getStep() == -1 && UserSettingsController.getInstance().getButtonPressStart()) {
            turnPlayer.setEnabled(false);
            startAnimation();
            switchSelectedTurn();
        }
        Map3DActivity.noRestoreBattle = true;
        } catch (Exception ex) {
            KievanLog.log(ex.getMessage() + "   -");
        }
    }

    /**
     * Builds Map3DFragment with the saved invasion id and, when present, the count string, clears
     * the inherited loadingTask, and hands the fragment to initMap.
     */
    public void done() {
        GameEngineController.enableClicks();
        Map3DFragment fragment = new Map3DFragment();
        Bundle bundle = new Bundle();
        String count = DataSaveFor3DBattle.getCount();
        if (count != null) {
            bundle.putString("count", count);
        }
        bundle.putInt("invasionId", DataSaveFor3DBattle.getInvasionId());
        fragment.setArguments(bundle);
        loadingTask = null;
        initMap(fragment, true, true);
    }

    /**
     * At step -1 this toggles between multiplied and default game speed and swaps the tab icon to
     * match. At a step above 5 other than 8 it only advances the interactive step.
     */
    private void activateSpeed() {
        if (GameController.ourInstance().interactiveController.getStep() == -1) {

            // isSpeedActive holds the current state, so a second tap returns to default speed.
            if (GameController.ourInstance() != null && !GameController.ourInstance().isSpeedActive) {
                GameController.ourInstance().multiplySpeed();
                GameController.ourInstance().isSpeedActive = true;
                if (tabSpeed != null) tabSpeed.setImageResource(R.drawable.ic_war3d_tab_speed_double);
            } else {
                GameController.ourInstance().toDefaultSpeed();
                GameController.ourInstance().isSpeedActive = false;
                if (tabSpeed != null) tabSpeed.setImageResource(R.drawable.ic_war3d_tab_speed);
            }
        } else if (GameController.ourInstance().interactiveController.getStep() > 5 && GameController.ourInstance().interactiveController.getStep() != 8) {
            GameController.ourInstance().interactiveController.incStep();
        }

    }

    /**
     * Releases the highlight controller's bitmap before the base teardown. The music check runs
     * only when the keyguard is not up.
     */
    @Override
    protected void onDestroy() {
        final KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (!myKM.inKeyguardRestrictedInputMode()) {
            if (UserSettingsController.isPlayMusic())
                UserSettingsController.setPlayMusic(true);
        }
        HighlightController.getInstance().setBitmapNull();
        super.onDestroy();
    }

    /**
     * Trims the top margin of both lists on low-density screens: 2 px for a density above 1 and
     * below 1.5, and 1 px at exactly 1. Any other density keeps the layout's margin.
     */
    private void adjustRecViews() {
        float density = DisplayMetricsHelper.getScreenDensity();

        ConstraintLayout.LayoutParams paramsPlayer = (ConstraintLayout.LayoutParams) playerMenu.getLayoutParams();
        ConstraintLayout.LayoutParams paramsEnemy = (ConstraintLayout.LayoutParams) enemyMenu.getLayoutParams();

        if (density > 1 && density < 1.5f) {
            paramsPlayer.topMargin = 2;
            playerMenu.setLayoutParams(paramsPlayer);
            paramsEnemy.topMargin = 2;
            enemyMenu.setLayoutParams(paramsEnemy);
        } else if (density == 1) {
            paramsPlayer.topMargin = 1;
            playerMenu.setLayoutParams(paramsPlayer);
            paramsEnemy.topMargin = 1;
            enemyMenu.setLayoutParams(paramsEnemy);
        }
    }

    /**
     * Sets visible to false on both adapters and redraws each one.
     */
    public void closeRecycler() {
        enemyAdapter.visible = false;
        enemyAdapter.notifyDataSetChanged();
        playerAdapter.visible = false;
        playerAdapter.notifyDataSetChanged();

    }

    public void setBackgroundBack() {
        findViewById(R.id.activity_container).setBackgroundResource(R.drawable.bg_base_activity);
    }

    /**
     * Builds "<unit title>. <destroyed text>" with the title in bold. When count is positive, the
     * first occurrence of the formatted count is also made bold and dark green. With count 0, only
     * the title is styled.
     */
    public void setDamageText(TypeObjects type, int count) {
        String countText = NumberHelp.get(Integer.valueOf(count));
        String title = GameEngineController.getString(StringsFactory.getDraftTitle(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(type)))
                + ". ";
        String text = title.concat(GameEngineController.getString(R.string.title_units_destroyed, countText));
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (count > 0) {
            int start = text.indexOf(countText);
            int end = countText.length() + start;
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorDarkGreen)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        damageText.setText(builder);
    }

    public void setVisibleTurnPlayer(int i) {
        playerTurn.setVisibility(i);
    }

    public void setVisibleTurnEnemy(int i) {
        enemyTurn.setVisibility(i);
    }

    /**
     * Flips which turn indicator is visible. If neither is visible, or either view has been
     * cleared, nothing changes.
     */
    public void switchSelectedTurn() {
        if (playerTurn != null && enemyTurn != null) {
            if (playerTurn.getVisibility() == View.VISIBLE) {
                playerTurn.setVisibility(View.INVISIBLE);
                enemyTurn.setVisibility(View.VISIBLE);
            } else if (enemyTurn.getVisibility() == View.VISIBLE) {
                playerTurn.setVisibility(View.VISIBLE);
                enemyTurn.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void startAnimation() {
        if (!isAnimateRun) {
            turnPlayer.startAnimation(rotate);
            isAnimateRun = true;
        }
    }

    /**
     * Clears the spin if the view still exists, but resets the guard either way and puts the
     * player icon back.
     */
    public void stopAnimation() {
        if (turnPlayer != null) {
            turnPlayer.clearAnimation();
        }
        isAnimateRun = false;
        setPlayerTimeIcon();
    }

    public boolean isAnimateRun() {
        return isAnimateRun;
    }

    /**
     * Works on the same seven views as showRightPanel.
     */
    public void hideRightPanel() {
        turnPlayer.setVisibility(View.INVISIBLE);
        shadow_big.setVisibility(View.INVISIBLE);
        findViewById(R.id.CalculationShadow).setVisibility(View.INVISIBLE);
        findViewById(R.id.speedShadow).setVisibility(View.INVISIBLE);
        tabSpeed.setVisibility(View.INVISIBLE);
        warCalculation.setVisibility(View.INVISIBLE);
        rightPanel.setVisibility(View.INVISIBLE);
    }

    public void showRightPanel() {
        turnPlayer.setVisibility(View.VISIBLE);
        shadow_big.setVisibility(View.VISIBLE);
        findViewById(R.id.CalculationShadow).setVisibility(View.VISIBLE);
        findViewById(R.id.speedShadow).setVisibility(View.VISIBLE);
        tabSpeed.setVisibility(View.VISIBLE);
        warCalculation.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the lists, emblems, backgrounds, player indicator and progress bar. showTopPanel also
     * makes the three background views clickable.
     */
    public void hideTopPanel() {
        findViewById(R.id.playerRecView).setVisibility(View.INVISIBLE);
        findViewById(R.id.enemyEmblem).setVisibility(View.INVISIBLE);
        findViewById(R.id.enemyTurn).setVisibility(View.INVISIBLE);
        findViewById(R.id.playerEmblem).setVisibility(View.INVISIBLE);
        findViewById(R.id.enemyRecView).setVisibility(View.INVISIBLE);
        findViewById(R.id.enemyBackground).setVisibility(View.INVISIBLE);
        findViewById(R.id.enemyTurn).setVisibility(View.INVISIBLE);
        findViewById(R.id.playerEmblem).setVisibility(View.INVISIBLE);
        findViewById(R.id.progressBackground).setVisibility(View.INVISIBLE);
        findViewById(R.id.playerBackground).setVisibility(View.INVISIBLE);
        findViewById(R.id.playerRec).setVisibility(View.INVISIBLE);
        findViewById(R.id.enemyRec).setVisibility(View.INVISIBLE);
        playerTurn.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.INVISIBLE);
    }

    public void showTopPanel() {
        findViewById(R.id.playerRecView).setVisibility(View.VISIBLE);
        findViewById(R.id.enemyEmblem).setVisibility(View.VISIBLE);
        findViewById(R.id.enemyTurn).setVisibility(View.VISIBLE);
        findViewById(R.id.playerEmblem).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBackground).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBackground).setClickable(true);
        findViewById(R.id.playerBackground).setVisibility(View.VISIBLE);
        findViewById(R.id.playerBackground).setClickable(true);
        findViewById(R.id.playerRec).setVisibility(View.VISIBLE);
        findViewById(R.id.enemyRec).setVisibility(View.VISIBLE);
        findViewById(R.id.enemyRecView).setVisibility(View.VISIBLE);
        findViewById(R.id.enemyBackground).setVisibility(View.VISIBLE);
        findViewById(R.id.enemyBackground).setClickable(true);
        findViewById(R.id.enemyTurn).setVisibility(View.VISIBLE);
        playerTurn.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the two shadow views, which showBattleStartControls does not show again.
     */
    public void hideBattleStartControls() {
        startBattle.setVisibility(View.INVISIBLE);
        readyBattle.setVisibility(View.INVISIBLE);
        readyBackground.setVisibility(View.INVISIBLE);
        border.setVisibility(View.INVISIBLE);
        startBattle.setVisibility(View.INVISIBLE);
        startIcon.setVisibility(View.INVISIBLE);
        findViewById(R.id.CalculationShadow).setVisibility(View.INVISIBLE);
        findViewById(R.id.speedShadow).setVisibility(View.INVISIBLE);
    }

    public void showBattleStartControls() {
        startBattle.setVisibility(View.VISIBLE);
        readyBattle.setVisibility(View.VISIBLE);
        readyBackground.setVisibility(View.VISIBLE);
        border.setVisibility(View.VISIBLE);
        startBattle.setVisibility(View.VISIBLE);
        startIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Works on the same nine views as hideSelectedBlock.
     */
    public void showSelectedBlock() {
        detachmentId.setVisibility(View.VISIBLE);
        unitEffectImage.setVisibility(View.VISIBLE);
        unitEffect.setVisibility(View.VISIBLE);
        damageText.setVisibility(View.VISIBLE);
        unitEffectText.setVisibility(View.VISIBLE);
        unitCountText.setVisibility(View.VISIBLE);
        unitCount.setVisibility(View.VISIBLE);
        groundUnit.setVisibility(View.VISIBLE);
        backUnit.setVisibility(View.VISIBLE);
    }

    public void showEffectPanel() {
        unitEffectText.setVisibility(View.VISIBLE);
        unitEffectImage.setVisibility(View.VISIBLE);
        unitEffect.setVisibility(View.VISIBLE);
        unitEffectText.setEnabled(true);
        unitEffectImage.setEnabled(true);
        unitEffect.setEnabled(true);
        unitEffectText.setClickable(true);
        unitEffectImage.setClickable(true);
        unitEffect.setClickable(true);
        damageText.setClickable(true);
        unitCountText.setClickable(true);
        groundUnit.setClickable(true);
        clickView.setClickable(true);
    }

    /**
     * Hides and disables only the three effect views. damageText, unitCountText, groundUnit and
     * clickView stay clickable, as they do in showEffectPanel.
     */
    public void hideEffectPanel() {
        unitEffectText.setVisibility(View.INVISIBLE);
        unitEffectImage.setVisibility(View.INVISIBLE);
        unitEffect.setVisibility(View.INVISIBLE);
        unitEffectText.setEnabled(false);
        unitEffectImage.setEnabled(false);
        unitEffect.setEnabled(false);
        unitEffectText.setClickable(false);
        unitEffectImage.setClickable(false);
        unitEffect.setClickable(false);
        damageText.setClickable(true);
        unitCountText.setClickable(true);
        groundUnit.setClickable(true);
        clickView.setClickable(true);
    }


    public void hideSelectedBlock() {
        detachmentId.setVisibility(View.INVISIBLE);
        unitEffectImage.setVisibility(View.INVISIBLE);
        unitEffect.setVisibility(View.INVISIBLE);
        damageText.setVisibility(View.INVISIBLE);
        unitEffectText.setVisibility(View.INVISIBLE);
        unitCountText.setVisibility(View.INVISIBLE);
        unitCount.setVisibility(View.INVISIBLE);
        groundUnit.setVisibility(View.INVISIBLE);
        backUnit.setVisibility(View.INVISIBLE);
    }

    /**
     * Hands the turn to the bot. On the calling thread it locks and spins the turn button, shows
     * the enemy icon, saves the queue as not the player's and flips the indicator. The game-state
     * changes run later on the libGDX render thread.
     */
    public void moveBot() {
        turnPlayer.setEnabled(false);
        turnPlayer.startAnimation(rotate);
        setEmptyTimeIcon();
        UserSettingsController.getInstance().setQueue(false);
        isAnimateRun = true;

        Gdx.app.postRunnable(() -> {
            GameController.ourInstance().isTakeTheTurn = true;
            GameController.ourInstance().setMovingUnits(false);
            GameController.ourInstance().unSelectedCell(null);
            GameController.ourInstance().setToNullSelectedCell();
            GameController.ourInstance().setMovingUnits(true);
            GameController.ourInstance().addSteps(Side.BOT);
            GameController.ourInstance().isQueuePlayer = false;

            // The bot queues normal attacks unless every player detachment is a spy and no player
            // boat is alive; in that case findAndKill runs instead.
            if (!GameController.ourInstance().isAllDetachmentsUserSpy() || GameController.ourInstance().boatPlayerLive()) {
                GameController.ourInstance().queueAttackBot();
            } else {
                GameController.ourInstance().findAndKill();
            }
        });

        // Runs right after posting, before the posted block has executed.
        switchSelectedTurn();
    }

    public void setSpeedEmblem() {
        tabSpeed.setImageResource(R.drawable.ic_war3d_tab_speed_double);
    }

    /**
     * Disables and unhooks the turn button. A handler comes back only through enabledTurnButton.
     */
    public void disabledTurnButton() {
        if (turnPlayer != null) {
            turnPlayer.setEnabled(false);
            turnPlayer.setOnClickListener(null);
        }
    }

    /**
     * Unlike disabledTurnButton, this also drops the reference, so the null-checked helpers skip
     * the button from then on.
     */
    public void setNullTurnButton() {
        if (turnPlayer != null) {
            turnPlayer.setOnClickListener(null);
            turnPlayer = null;
        }
    }

    public void setPlayerTimeIcon() {
        if (turnPlayer != null) {
            turnPlayer.setImageResource(R.drawable.ic_war3d_tab_turn_player);
        }
    }

    /**
     * The enemy-turn icon is shown only once is3DTutorialEnd is true.
     */
    public void setEmptyTimeIcon() {
        if (this.turnPlayer != null && UserSettingsController.getInstance().is3DTutorialEnd()) {
            this.turnPlayer.setImageResource(R.drawable.ic_war3d_tab_turn_enemy);
        }
    }


    /**
     * Re-enables the button, switches OnOneClickListener clicks back on globally, and installs
     * callTurn as the handler. Each call installs a new listener object.
     */
    public void enabledTurnButton() {
        if (turnPlayer != null) {
            turnPlayer.setEnabled(true);
            OnOneClickListener.enableClicks();
            turnPlayer.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    callTurn();
                }
            });
        }
    }

    public void enabledWarCalculationButton() {
        if (warCalculation != null) {
            warCalculation.setEnabled(true);
        }
    }

    /**
     * Resumes the game and re-enables the end button, but only when a controller exists and the
     * game is neither paused nor over.
     */
    public void continueMoveBot() {
        if(GameController.ourInstance() != null && !GameController.ourInstance().isPause && !GameController.ourInstance().isEndGame) {
            warCalculation.setEnabled(true);
            GameController.ourInstance().resumeGame();
        }
    }

    public void setDetachmentPower(BigInteger sumDetachmentPower) {
        unitCountText.setText(String.valueOf(sumDetachmentPower));
    }

    /**
     * Shows the selection block with the attack icon of the unit type paired with the 3D type. Any
     * other type leaves the block unchanged.
     */
    public void updateIconDetachment(TypeObjects type) {
        switch (type) {
            case Panzer:
                detachmentId.setImageResource(IconFactory.getResourceAttack(ArmyUnitType.SPEARMAN));
                showSelectedBlock();
                break;
            case Siege_Weapon:
                detachmentId.setImageResource(IconFactory.getResourceAttack(ArmyUnitType.ARCHER));
                showSelectedBlock();
                break;
            case Infantryman:
                detachmentId.setImageResource(IconFactory.getResourceAttack(ArmyUnitType.SWORDSMAN));
                showSelectedBlock();
                break;
            case Bomber:
                detachmentId.setImageResource(IconFactory.getResourceAttack(ArmyUnitType.HORSEMAN));
                showSelectedBlock();
                break;
            case Boat:
                detachmentId.setImageResource(IconFactory.getResourceAttack(ArmyUnitType.WARSHIP));
                showSelectedBlock();
                break;
            case Submarine:
                detachmentId.setImageResource(IconFactory.getResourceAttack(ArmyUnitType.SIEGE_WEAPON));
                showSelectedBlock();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the terrain icon and effect text for the selected unit. NONE picks a water, sky,
     * underwater or ground icon by type and hides the effect panel. POWER changes anything only
     * for Panzer. ATTACK and SPY always use the ground icon. This method never shows the effect
     * panel.
     */
    public void updateIconEffect(Effect effect, TypeObjects type) {

        Context context = GameEngineController.getContext();

        switch (effect) {
            case NONE:
                if (type == TypeObjects.Boat)
                    groundUnit.setImageResource(R.drawable.ic_war3d_water_unit);
                else if (type == TypeObjects.Bomber)
                    groundUnit.setImageResource(R.drawable.ic_war3d_sky_unit);
                else if (type == TypeObjects.Submarine)
                    groundUnit.setImageResource(R.drawable.ic_war3d_underwater_unit);
                else
                    groundUnit.setImageResource(R.drawable.ic_war3d_ground_unit);
                hideEffectPanel();
                break;
            case POWER:
                if (type == TypeObjects.Panzer) {
                    groundUnit.setImageResource(R.drawable.ic_war3d_ground_unit);
                    unitEffectImage.setImageResource(R.drawable.ic_war3d_power);
                    unitEffectText.setText(context.getResources().getString(R.string.battles_plain_increases_tanks_damage));
                }
                break;
            case ATTACK:
                groundUnit.setImageResource(R.drawable.ic_war3d_ground_unit);
                unitEffectImage.setImageResource(R.drawable.ic_war3d_attack);
                unitEffectText.setText(context.getResources().getString(R.string.attack_range_archer));
                break;
            case SPY:
                groundUnit.setImageResource(R.drawable.ic_war3d_ground_unit);
                unitEffectImage.setImageResource(R.drawable.ic_war3d_stels);
                unitEffectText.setText(context.getResources().getString(R.string.hide_units));
                break;
        }
    }

    /**
     * Grid manager used with one column by both lists. It logs and swallows an
     * IndexOutOfBoundsException thrown during layout, so that layout pass ends early instead of
     * the exception propagating.
     */
    public class WrapContentLinearLayoutManager extends GridLayoutManager {
        public WrapContentLinearLayoutManager(Context context, int column) {
            super(context, column);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                KievanLog.log(e.getMessage());
            }
        }
    }

    public boolean isPlayerAttack() {
        return playerAttack;
    }

    /**
     * Returns the first armyPlayer entry of the type, or 0 when the type is absent. Amounts must
     * be whole-number strings, because new BigInteger rejects a fraction.
     */
    public BigInteger getArmyAmountOnType(ArmyUnitType type) {
        for (int i = 0; i < armyPlayer.size(); i++) {
            if (type == armyPlayer.get(i).getType())
                return new BigInteger(armyPlayer.get(i).getAmount());
        }
        return BigInteger.ZERO;
    }

    /**
     * Serializes the three lists with Gson into shared preferences under "player", "enemy" and
     * "defending", each written with apply(). A null list is stored as the JSON text null.
     */
    public void saveStartStateArmies(List<ArmyUnit> player, List<ArmyUnit> enemy, List<ArmyUnit> defending) {
        SharedPreferences prefsArmyPlayer = GameEngineController.getShared();
        Gson gsonPlayer = new Gson();
        String jsonPlayer = gsonPlayer.toJson(player);

        SharedPreferences prefsArmyEnemy = GameEngineController.getShared();
        String jsonEnemy = gsonPlayer.toJson(enemy);

        SharedPreferences prefsArmyDefending = GameEngineController.getShared();
        String jsonDefending = gsonPlayer.toJson(defending);

        prefsArmyPlayer.edit().putString("player", jsonPlayer).apply();
        prefsArmyEnemy.edit().putString("enemy", jsonEnemy).apply();
        prefsArmyDefending.edit().putString("defending", jsonDefending).apply();
    }

    /**
     * Recomputes both armies and the totals behind the adapters and progress bar; with no invasion
     * it does nothing. When the player invades, armyPlayerDefending is rebuilt first as home
     * amount minus invasion amount per type: 1000 archers with 400 on the invasion leaves 600.
     */
    public void saveCurrentStateArmies() {
        int idPlayer;
        int idBot;
        if(current == null)
            return;
        if (current.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            //case when player attack enemy
            idPlayer = current.getInvaderCountryId();
            idBot = current.getTargetCountryId();
            armyPlayerDefending = new ArrayList<>();

            ArmyUnitType ArcherType = ArmyUnitType.ARCHER;
            ArmyUnit archer = new ArmyUnit(idPlayer, ArcherType,
                    new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(ArcherType).getAmount())
                            .subtract(new BigDecimal(current.getArchers())).toString(),
                    ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.ARCHER));
            armyPlayerDefending.add(archer);

            ArmyUnitType HorsemanType = ArmyUnitType.HORSEMAN;
            ArmyUnit horsemen = new ArmyUnit(idPlayer, HorsemanType,
                    new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(HorsemanType).getAmount())
                            .subtract(new BigDecimal(current.getHorsemen())).toString(),
                    ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.HORSEMAN));
            armyPlayerDefending.add(horsemen);

            ArmyUnitType SpearmanType = ArmyUnitType.SPEARMAN;
            ArmyUnit spearman = new ArmyUnit(idPlayer, SpearmanType,
                    new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(SpearmanType).getAmount())
                            .subtract(new BigDecimal(current.getSpearmen())).toString(),
                    ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SPEARMAN));
            armyPlayerDefending.add(spearman);

            ArmyUnitType SwordsmanType = ArmyUnitType.SWORDSMAN;
            ArmyUnit swordsman = new ArmyUnit(idPlayer, SwordsmanType,
                    new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(SwordsmanType).getAmount())
                            .subtract(new BigDecimal(current.getSwordsmen())).toString(),
                    ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SWORDSMAN));
            armyPlayerDefending.add(swordsman);

            ArmyUnitType SiegeWeaponType = ArmyUnitType.SIEGE_WEAPON;
            ArmyUnit siegeWeapon = new ArmyUnit(idPlayer, SiegeWeaponType,
                    new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(SiegeWeaponType).getAmount())
                            .subtract(new BigDecimal(current.getSiegeWeapon())).toString(),
                    ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SIEGE_WEAPON));
            armyPlayerDefending.add(siegeWeapon);

            ArmyUnitType WarshipType = ArmyUnitType.WARSHIP;
            ArmyUnit warship = new ArmyUnit(idPlayer, WarshipType,
                    new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(WarshipType).getAmount())
                            .subtract(new BigDecimal(current.getWarships())).toString(),
                    ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.WARSHIP));
            armyPlayerDefending.add(warship);

        } else {
            //case when bot attack player
            idPlayer = PlayerCountry.getInstance().getId();
            idBot = current.getInvaderCountryId();
        }


        //update data army
        if (GameController.ourInstance() != null
                && armyPlayer != null && armyPlayer.size() > 0
                && armyBot != null && armyBot.size() > 0) {
            // When a controller exists and both armies are already non-empty, live counts from
            // calculateArmy replace them. Only types listed in armyPotentials are kept.
            armyPlayer = new ArrayList<>();
            armyBot = new ArrayList<>();

            for (Map.Entry<TypeObjects, BigInteger> object : GameController.ourInstance().calculateArmy(Side.PLAYER).entrySet()) {
                if (GameController.ourInstance().armyPotentials.containsKey(object.getKey()))
                    armyPlayer.add(
                            new ArmyUnit(idPlayer,
                                    ArmyUnitFactory.getUnitTypeBy3DTypeUnits(object.getKey()),
                                    String.valueOf(object.getValue()),
                                    ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(object.getKey()))));
            }

            for (Map.Entry<TypeObjects, BigInteger> object : GameController.ourInstance().calculateArmy(Side.BOT).entrySet()) {
                if (GameController.ourInstance().armyPotentials.containsKey(object.getKey()))
                    armyBot.add(
                            new ArmyUnit(idBot,
                                    ArmyUnitFactory.getUnitTypeBy3DTypeUnits(object.getKey()),
                                    String.valueOf(object.getValue()),
                                    ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitFactory.getUnitTypeBy3DTypeUnits(object.getKey()))));
            }
        } else {

            // Fallback before the armies are known: the invader's side gets every ArmyUnitType
            // with the invasion's amount, zero amounts included, and the defender's side comes
            // from InvasionController.
            if (current.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                armyBot = InvasionController.getInstance().getDefendingArmyForCountry(current.getTargetCountryId());
                armyPlayer = new ArrayList<>();
                for (ArmyUnitType type : ArmyUnitType.values()) {
                    armyPlayer.add(new ArmyUnit(idPlayer, type,
                            String.valueOf(current.getAmountByType(type)), ArmyUnitFactory.getDefaultStrengthForType(type)));
                }
            } else {
                armyBot = new ArrayList<>();
                for (ArmyUnitType type : ArmyUnitType.values()) {
                    armyBot.add(new ArmyUnit(idBot, type,
                            String.valueOf(current.getAmountByType(type)), ArmyUnitFactory.getDefaultStrengthForType(type)));
                }
                armyPlayer = InvasionController.getInstance().getDefendingArmyForPlayerCountry();
            }
        }

        BigInteger otherRight = BigInteger.ZERO;
        BigInteger spearmenRight = BigInteger.ZERO;
        BigInteger archerRight = BigInteger.ZERO;
        BigInteger horsemenRight = BigInteger.ZERO;
        BigInteger siegeWeaponRight = BigInteger.ZERO;
        BigInteger warShip = BigInteger.ZERO;
        // Amounts may be decimal strings, so each one is rounded half up before it is added: "2.5"
        // counts as 3 and "2.4" as 2. Any type not matched by name goes into the first bucket.
        for (int i = 0; i < armyPlayer.size(); i++) {
            if (armyPlayer.get(i).getType().equals(ArmyUnitType.HORSEMAN)) {
                BigDecimal d = new BigDecimal(armyPlayer.get(i).getAmount());
                horsemenRight = horsemenRight.add(d.setScale(0, RoundingMode.HALF_UP).toBigInteger());
            } else if (armyPlayer.get(i).getType().equals(ArmyUnitType.SPEARMAN)) {
                BigDecimal d = new BigDecimal(armyPlayer.get(i).getAmount());
                spearmenRight = spearmenRight.add(d.setScale(0, RoundingMode.HALF_UP).toBigInteger());
            } else if (armyPlayer.get(i).getType().equals(ArmyUnitType.ARCHER)) {
                BigDecimal d = new BigDecimal(armyPlayer.get(i).getAmount());
                archerRight = archerRight.add(d.setScale(0, RoundingMode.HALF_UP).toBigInteger());
            } else if (armyPlayer.get(i).getType().equals(ArmyUnitType.SIEGE_WEAPON)) {
                BigDecimal d = new BigDecimal(armyPlayer.get(i).getAmount());
                siegeWeaponRight = siegeWeaponRight.add(d.setScale(0, RoundingMode.HALF_UP).toBigInteger());
            } else if (armyPlayer.get(i).getType().equals(ArmyUnitType.WARSHIP)) {
                BigDecimal d = new BigDecimal(armyPlayer.get(i).getAmount());
                warShip = warShip.add(d.setScale(0, RoundingMode.HALF_UP).toBigInteger());
            } else {
                BigDecimal d = new BigDecimal(armyPlayer.get(i).getAmount());
                otherRight = otherRight.add(d.setScale(0, RoundingMode.HALF_UP).toBigInteger());
            }
        }
        // Cleared and refilled in place because the adapter holds this list. The final order is
        // total, other, spearman, archer, horseman, siege weapon, warship.
        playerPower.clear();
        playerPower.add(otherRight);
        playerPower.add(spearmenRight);
        playerPower.add(archerRight);
        playerPower.add(horsemenRight);
        playerPower.add(siegeWeaponRight);
        playerPower.add(warShip);

        BigInteger otherLeft = BigInteger.ZERO;
        BigInteger spearmenLeft = BigInteger.ZERO;
        BigInteger archerLeft = BigInteger.ZERO;
        BigInteger horsemenLeft = BigInteger.ZERO;
        BigInteger siegeWeaponLeft = BigInteger.ZERO;
        BigInteger warShipLeft = BigInteger.ZERO;
        for (int i = 0; i < armyBot.size(); i++) {
            if (armyBot.get(i).getType().equals(ArmyUnitType.HORSEMAN)) {
                BigDecimal d = new BigDecimal(armyBot.get(i).getAmount());
                horsemenLeft = horsemenLeft.add(d.setScale(0, RoundingMode.HALF_UP).toBigInteger());
            } else if (armyBot.get(i).getType().equals(ArmyUnitType.SPEARMAN)) {
                BigDecimal d = new BigDecimal(armyBot.get(i).getAmount());
                spearmenLeft = spearmenLeft.add(d.setScale(0, RoundingMode.HALF_UP).toBigInteger());
            } else if (armyBot.get(i).getType().equals(ArmyUnitType.ARCHER)) {
                BigDecimal d = new BigDecimal(armyBot.get(i).getAmount());
                archerLeft = archerLeft.add(d.setScale(0, RoundingMode.HALF_UP).toBigInteger());
            } else if (armyBot.get(i).getType().equals(ArmyUnitType.SIEGE_WEAPON)) {
                BigDecimal d = new BigDecimal(armyBot.get(i).getAmount());
                siegeWeaponLeft = siegeWeaponLeft.add(d.setScale(0, RoundingMode.HALF_UP).toBigInteger());
            } else if (armyBot.get(i).getType().equals(ArmyUnitType.WARSHIP)) {
                BigDecimal d = new BigDecimal(armyBot.get(i).getAmount());
                warShipLeft = warShipLeft.add(d.setScale(0, RoundingMode.HALF_UP).toBigInteger());
            } else {
                BigDecimal d = new BigDecimal(armyBot.get(i).getAmount());
                otherLeft = otherLeft.add(d.setScale(0, RoundingMode.HALF_UP).toBigInteger());
            }
        }
        enemyPower.clear();
        enemyPower.add(otherLeft);
        enemyPower.add(spearmenLeft);
        enemyPower.add(archerLeft);
        enemyPower.add(horsemenLeft);
        enemyPower.add(siegeWeaponLeft);
        enemyPower.add(warShipLeft);

        // Totals come from ArmyUnitFactory.getSumArmy and are inserted at index 0 of each list,
        // which gives seven entries per side.
        sumPlayerArmy = ArmyUnitFactory.getSumArmy(armyPlayer);
        sumEnemyArmy = ArmyUnitFactory.getSumArmy(armyBot);

        enemyPower.add(0, sumEnemyArmy);
        playerPower.add(0, sumPlayerArmy);
    }

    /**
     * Returns a new list holding the same ArmyUnit objects as armyPlayer or armyBot. Negative
     * amounts of the given type are set to "0" on those shared objects, so the stored army changes
     * too: "-5" becomes "0".
     */
    public List<ArmyUnit> calculateCurrentArmy(ArmyUnitType type, boolean isPlayer) {
        List<ArmyUnit> copy_army = new ArrayList<>();
        List<ArmyUnit> army = isPlayer ? armyPlayer : armyBot;

        BigDecimal temp;
        for (int i = 0; i < army.size();i++) {
            if(army.get(i).getType() == type) {
                temp =new BigDecimal(army.get(i).getAmount());
                if(temp.compareTo(BigDecimal.ZERO) < 0)
                    temp = BigDecimal.ZERO;
                army.get(i).setAmount(temp.toString());
                copy_army.add(army.get(i));
            } else {
                copy_army.add(army.get(i));
            }
        }
        return copy_army;
    }

    /**
     * Settles a saved battle; called from onResume and onStop. isStopChecked is set first, so
     * those callers skip this while the flag stays true. It returns unless the map is open and
     * both save flags hold. A paused game has its pause damage applied and saved. The battle then
     * ends if one side is all dead, or if one side's only saved detachment is dead.
     */
    public void checkedDamageAndEndGame() {

        GameEngineController.getShared().edit().putBoolean("isStopChecked", true).apply();

        if(!UserSettingsController.getInstance().getMapOpen()
                || !GameEngineController.getSave3DRepository().isSavedWorld()
                || !GameEngineController.getSave3DRepository().isSaved()) {
            return;
        }
        if (GameController.ourInstance() != null && GameController.ourInstance().isPause) {

            GameController.ourInstance().calcDamageAfterPause();
            GameController.ourInstance().saveGame(false);

            // On the player's queue, player steps are added only before the move passes to the
            // bot. On the bot's queue, the enemy icon is shown.
            if (GameController.ourInstance().isQueuePlayer && GameController.ourInstance().isLastDetachmentsBeforePassingTheMoveToTheBot())
                GameController.ourInstance().addSteps(Side.PLAYER);
            else if (!GameController.ourInstance().isQueuePlayer) {
                setEmptyTimeIcon();
            }

            if (GameController.ourInstance().isQueuePlayer) {

                if (UserSettingsController.getInstance().getButtonPressStart())
                    turnPlayer.setEnabled(true);
                if (unitEffect.getVisibility() == View.VISIBLE)
                    unitEffectText.setEnabled(true);
                if (unitEffectImage.getVisibility() == View.VISIBLE)
                    unitEffectImage.setEnabled(true);
                if (unitEffect.getVisibility() == View.VISIBLE)
                    unitEffect.setEnabled(true);
            }
        }


        // With a controller present and the tutorial not finished, the end checks are skipped
        // unless isBoatAlone is set.
        if (!UserSettingsController.getInstance().is3DTutorialEnd() && GameController.ourInstance() != null && !GameController.ourInstance().isBoatAlone)
            return;

        // The live all-dead check has to match a saved alive value of -1 for the same side, and
        // the battle must have been started.
        if (GameController.ourInstance() != null &&
                (GameController.ourInstance().isAllDeathBot() && GameEngineController.getSave3DRepository().isBotAlive() == -1
                || GameController.ourInstance().isAllDeathPlayer(true) && GameEngineController.getSave3DRepository().isPlayerAlive() == -1)
                && UserSettingsController.getInstance().getButtonPressStart()) {
            GameController.ourInstance().isEndGame = true;
            GameController.ourInstance().endGame(true);

        } else if (!GameEngineController.getSave3DRepository().isEmptyDataBase()) {

            // winStatus is 1 when the player's only detachment is dead, 0 when the bot's is, and
            // -1 otherwise. c.isPlayerWin is true only for 0.
            int winStatus = -1;
            if (GameEngineController.getSave3DRepository().isPlayerDetachmentOneAndDead())
                winStatus = 1;
            else if (GameEngineController.getSave3DRepository().isBotDetachmentOneAndDead())
                winStatus = 0;

            if (winStatus != -1 && GameEngineController.getSave3DRepository().isSaved() && GameEngineController.getSave3DRepository().isSavedWorld()) {
                GameEngineController.getShared().edit().putBoolean("isDispose", true).apply();

                // A new GameController ends the battle using the saved armyPotentials, an empty
                // player list and the saved invasion id; the existing instance is only flagged as
                // ended. isDispose is stored as true before this.
                final GameController c = new GameController();
                c.armyPotentials = GameEngineController.getSave3DRepository().getArmyPotential();

                c.playerList = new CopyOnWriteArrayList<>();
                c.isPlayerWin = winStatus == 0;
                c.isEndGame = true;
                c.invasionId = GameEngineController.getSave3DGameController().invasionId;
                GameController.ourInstance().isEndGame = true;
                c.endGame(false);
            }
        }
    }

    /**
     * On return to the screen: settles a saved battle unless it was already checked, reads the
     * allied-armies flag and music setting from preferences, and drops a stale selection or
     * controller. If the battle has ended with a side gone, it refreshes the end dialog and
     * releases the fragment's game. Exceptions are logged under Error3D.
     */
    @Override
    protected void onResume() {
        try {
        super.onResume();

        if(GameEngineController.getSave3DRepository().isSaved()
                && !GameEngineController.getShared().getBoolean("isStopChecked", false)) {
            checkedDamageAndEndGame();
        }

        GameEngineController.getSave3DRepository().isWorldSave();

        // A detachment selection with no matching selected cell is cleared.
        if (CellController.ourInstance().getSelectedCell() == null && GameController.ourInstance() != null)
            GameController.ourInstance().selectedDetachments = null;

        startOpen3DMap = false;
        Context context = GameEngineController.getContext();

        // Read fresh from preferences here; updateInfoTabPlayer checks this flag before changing
        // the player's country army.
        GameEngineController.getInstance().isAlliedArmies = GameEngineController.getShared().getBoolean("isAlliedArmies", false);
        if (Interactive3DController.ourInstance() != null && Interactive3DController.ourInstance().getStep() > 5)
            Interactive3DController.ourInstance().isPauseTutorial = true;

        // With an empty save database, the existing controller is deleted.
        if (GameEngineController.getSave3DRepository().isEmptyDataBase() && GameController.ourInstance() != null)
            GameController.ourInstance().deleteGameController();

        final KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (!myKM.inKeyguardRestrictedInputMode()) {

            // Music follows the stored option, which defaults to on. The background service is
            // restarted only if it was destroyed, and only while the keyguard is not up.
            final SharedPreferences settings = context.getSharedPreferences("UserSettingsController", Context.MODE_PRIVATE);
            UserSettingsController.setPlayMusic(settings.getBoolean("musicOptionState", true));

            if (UserSettingsController.isPlayMusic() && BackgroundMusicService.destroyServise) {
                UserSettingsController.playBackgroundMusic();
            }
        }

        if (GameController.ourInstance() != null && !GameController.ourInstance().isQueuePlayer)
            setEmptyTimeIcon();

        // For an ended battle where either side's saved alive value is -1, the end dialog is
        // refreshed, then the fragment's game is detached and nulled.
        if (GameController.ourInstance() != null && GameController.ourInstance().isEndGame
                && (GameEngineController.getSave3DRepository().isBotAlive() == -1 || GameEngineController.getSave3DRepository().isPlayerAlive() == -1)) {
            GameController.ourInstance().isAuto = false;
            GameController.ourInstance().updateDialog();

            if (Map3DFragment.myGdxGame != null) {
                Map3DFragment.myGdxGame.setToNullGameController();
                Map3DFragment.myGdxGame = null;
            }

        }

        } catch (Exception ex){
            Gdx.app.log("Error3D", ex.getMessage());
        }
    }

    /**
     * Runs the end check when leaving the screen, unless it has already run since the flag was
     * last cleared. super.onStop comes after it.
     */
    @Override
    protected void onStop() {


        if(!GameEngineController.getShared().getBoolean("isStopChecked", false)) {
            checkedDamageAndEndGame();
        }

        super.onStop();
    }
}
