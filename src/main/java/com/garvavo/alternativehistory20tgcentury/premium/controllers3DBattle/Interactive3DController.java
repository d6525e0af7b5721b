/*
 * Runs the interactive tutorial of the 3D battle screen as a numbered step machine from 0 to 10,
 * and saves the step through UserSettingsController after each step. createDialog finds the
 * tutorial views of Map3DActivity, settles the starting step and calls nextStep. nextStep sets up
 * the text, panels, highlight rectangle and one-shot click handlers for the current step. Those
 * handlers, the next button and findClickRect call incStep, which moves to the following step.
 * View work goes through runOnUiThread or TimerController, and scene work goes through
 * Gdx.app.postRunnable. endTutorial takes down the enemy test detachment, the player's selection
 * and every handler, then stores step -1 together with the end flag.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.Detachment;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.alternativehistory20tgcentury.libgdx.model3DBattle.Objects;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Act;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Effect;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.Side;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.TestDecalActor;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CircleOverlayView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.ArrayList;

public class Interactive3DController implements Disposable {

    /**
     * Shared instance returned by ourInstance; dispose sets it back to null so the next call
     * builds a fresh one from the saved step.
     */
    private static Interactive3DController interactiveController;
    /**
     * Current tutorial step: 0 to 10 while the tutorial runs, -1 once it has ended or been
     * stopped, and past 10 only after an extra incStep, where nextStep does nothing.
     */
    int step;
    public OpenSansTextView close;
    /**
     * True while the close confirmation dialog is open; the close handler checks it so a second
     * dialog cannot be opened on top of the first.
     */
    boolean closeDialogOpened;
    private ImageView interDialogEmbed;
    private LinearLayout interDialogContentEmbed;
    private OpenSansButton next;
    private OpenSansTextView textDude;
    private ConstraintLayout constraintLayout;
    private View dividerHorizontal;
    public boolean isTutorialStart = false;
    private boolean greenUp;
    /**
     * Set when the player confirms leaving the tutorial; after that the next button no longer
     * advances the step.
     */
    public boolean isStop;
    private CircleOverlayView circleOverlayView;
    /**
     * Screen rectangles that findClickRect tests against touches; every step that fills it clears
     * it first, so it never holds more than one rectangle.
     */
    private ArrayList<Rect> clickableRect;
    /**
     * Timer task that endTutorial cancels and clears if it is set.
     */
    public Timer.Task fourSecondDead;
    private GameController gameController;
    private Detachment bot;
    /**
     * Left edge and top of the panel highlight built in case 7, stored as floats and truncated
     * when the Rect is made.
     */
    private float x = 0;
    private float y = 0;
    private boolean isTutorialShow;
    private int heightBottomPanel;
    /**
     * Frame delay of the animSelectedHP pulse; also the first delay used when case 6 starts it.
     */
    private final int GREEN_ANIMATION_FRAME_TIME = 100; // ms
    /**
     * Opacity driven by animSelectedHP between about 0 and 1; createDialog resets it to 1.
     */
    private float alpha;
    /**
     * One-shot latch for the step 8 click handlers: the first handler to fire clears it, so only
     * one of them can advance the step; case 9 keeps it false.
     */
    public boolean isNextStep = true;
    /**
     * Marks that the current step is being replayed rather than entered fresh; the cases that
     * check it skip showing dialogs and panels and reset it to false.
     */
    public boolean isPauseTutorial = false;
    /**
     * When set, the player's detachment at the saved hide index has its decal hidden in
     * createDialog and is restored at case 10 or in endTutorial.
     */
    public boolean hideUserDetachment = false;

    /**
     * Starts from the saved step, so a tutorial that was left midway carries its position into the
     * new instance.
     */
    public Interactive3DController() {
        step = UserSettingsController.getInstance().getStep3dTutorial();
    }

    /**
     * Creates the instance on first use and returns the same object until dispose clears it.
     */
    public static Interactive3DController ourInstance() {
        if (interactiveController == null) {
            interactiveController = new Interactive3DController();
        }
        return interactiveController;
    }

    public boolean isTutorialShow() {
        return isTutorialShow;
    }

    public void setTutorialShow(boolean tutorialShow) {
        isTutorialShow = tutorialShow;
    }

    /**
     * Binds the tutorial views, installs the next and close handlers and shows the first step.
     * stepForce -1 starts at step 0; any other value starts there after normalising: 4 with no
     * active game becomes 2 after clearing the selection, 8 becomes 7, and 3 with no bot becomes
     * 2. For example, stepForce 8 replays case 7, which rebuilds the bottom panel highlight before
     * step 8 can run.
     */
    public void createDialog(int stepForce) {
        if (gameController == null) {
            gameController = GameController.ourInstance();
        }
        // Clears any earlier stop so the next button works again in a new run.
        isStop = false;
        // The saved step read here is replaced by the stepForce rule further down.
        step = UserSettingsController.getInstance().getStep3dTutorial();
        clickableRect = new ArrayList<>();
        textDude = Map3DActivity.instance.findViewById(R.id.interHintEmbed);
        close = Map3DActivity.instance.findViewById(R.id.interCloseEmbed);
        next = Map3DActivity.instance.findViewById(R.id.interNextEmbed);
        interDialogEmbed = Map3DActivity.instance.findViewById(R.id.interDialogEmbed);
        dividerHorizontal = Map3DActivity.instance.findViewById(R.id.dividerHorizontal);
        constraintLayout = Map3DActivity.instance.findViewById(R.id.constraintLayout);
        circleOverlayView = Map3DActivity.instance.findViewById(R.id.interShade);
        interDialogContentEmbed = Map3DActivity.instance.findViewById(R.id.interDialogContentEmbed);

        // This runnable reads the step field when it executes. If the caller is not on the UI
        // thread it runs after the forced step below is applied, so the overlay test sees the
        // final start step.
        Map3DActivity.instance.runOnUiThread(() -> {
            Map3DActivity.instance.findViewById(R.id.tutorialDialog).setVisibility(View.VISIBLE);
            circleOverlayView.setVisibility(View.INVISIBLE);
            Map3DActivity.instance.hideBattleStartControls();
            // The dialog image spans the screen width, and its height keeps a 2.1 to 1 ratio: a
            // width of 2100 px gives a height of 1000 px.
            interDialogEmbed.getLayoutParams().width = DisplayMetricsHelper.getScreenWidth();
            interDialogEmbed.getLayoutParams().height = (int) (DisplayMetricsHelper.getScreenWidth() / 2.1F);
            ((ViewGroup.MarginLayoutParams) interDialogEmbed.getLayoutParams()).leftMargin = (int) (DisplayMetricsHelper.getScreenHeight() / 2f - interDialogEmbed.getLayoutParams().width / 2);
            ((ViewGroup.MarginLayoutParams) dividerHorizontal.getLayoutParams()).leftMargin = 0;
            ((ViewGroup.MarginLayoutParams) dividerHorizontal.getLayoutParams()).rightMargin = 0;
            ((ViewGroup.MarginLayoutParams) constraintLayout.getLayoutParams()).topMargin = DisplayMetricsHelper.dpToPx(5);
            // Removes the left padding of the hint text and halves the right padding so more text
            // fits in the narrow dialog.
            textDude.setPadding(0, textDude.getPaddingTop(),
                    textDude.getPaddingRight() / 2, textDude.getPaddingBottom());
            textDude.setText(GameEngineController.getContext().getResources().getString(R.string.tutorial_message_one));
            // From step 6 on the tutorial highlights parts of the screen, so the shade overlay
            // must be visible as soon as the dialog reopens.
            if (step > 5) {
                circleOverlayView.setVisibility(View.VISIBLE);
            }
        });
        // The next button advances one step per click unless the player has already confirmed
        // leaving through openDialogMilitary.
        Map3DActivity.instance.runOnUiThread(() -> next.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                OnOneClickListener.globalClick();
                if (!isStop) {
                    incStep();
                }
            }
        }));
        // Before step 10, close asks for confirmation; from step 10 on, close ends the tutorial at
        // once.
        Map3DActivity.instance.runOnUiThread(() -> close.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Disabled first so repeated taps do nothing; setCloseDialogOpened(false) or the
                // dialog's negative callback enables it again.
                close.setEnabled(false);
                if (!closeDialogOpened) {
                    if (step < 10) {
                        openDialogMilitary();
                    } else {
                        endTutorial();
                    }
                }
            }
        }));
        isTutorialStart = true;
        if (stepForce != -1) {
            step = stepForce;
        } else {
            step = 0;
        }
        alpha = 1f;
        // Step 4 waits for an attack, which cannot happen without an active game. The step is
        // briefly -1 while the selection is cleared, and the tutorial then resumes at the attack
        // prompt of step 2.
        if (step == 4 && gameController.isActive() == 0) {
            step = -1;
            gameController.setToNullSelectedCell();
            gameController.unSelectedCell(null);
            step = 2;
        }
        // Step 8 depends on the click targets that step 7 sets up, so a resume at 8 replays 7
        // first.
        if (step == 8) {
            step--;
        }
        // Step 3 draws a marker at the bot's cell, so without a bot the tutorial drops back to
        // step 2.
        if (step == 3 && bot == null) {
            step--;
        }
        isTutorialShow = true;

        gameController.closeGridController.setVisibleBorder(false);

        // Early steps keep the hidden enemy at a fixed strength of 3; endTutorial subtracts the
        // same 3 from the infantry potential when it quits before step 3.
        if (bot != null && getStep() < 4) {
            bot.setArmyPotential(BigInteger.valueOf(3));
        }

        // When the first enemy detachment is the tutorial test unit, its models are hidden until
        // the tutorial reveals it.
        if (gameController.infantrymanController.baseCollections.get(Side.BOT) != null
                && gameController.infantrymanController.baseCollections.get(Side.BOT).size() > 0
                && gameController.infantrymanController.baseCollections.get(Side.BOT).get(0).getAct() == Act.TEST) {
            Detachment detachment = gameController.infantrymanController.baseCollections.get(Side.BOT).get(0);
            for (int i = 0; i < detachment.getInfo().size(); i++) {
                detachment.getInfo().get(i).setVisible(false);
                detachment.getInfo().get(i).setRender(false);
            }
            // The decal actor is created on the render thread. The step < 4 check that follows can
            // only hide an actor that already exists, not one that is still queued.
            if (detachment.getTestDecalActors() == null) {
                Gdx.app.postRunnable(() -> detachment.setTestDecalActor(new TestDecalActor(detachment,
                        String.valueOf(detachment.getArmyPotential()),
                        detachment.getCountStep())));
            }
            if (this.step < 4
                    && detachment.getTestDecalActors() != null) {
                detachment.getTestDecalActors().setRender(false);
            }
        }
        // Keeps the player's hidden detachment invisible while the tutorial is replayed.
        if (hideUserDetachment) {
            Detachment detachment = gameController.getDetachmentByIndex(UserSettingsController.getInstance().getHideIndex(), Side.PLAYER);
            if (detachment.getTestDecalActors() != null) {
                detachment.getTestDecalActors().setRender(false);
            }
        }

        nextStep();
    }

    /**
     * Reveals the hidden enemy when the selected detachment is next to it, and otherwise rerolls
     * the selected cell's army. Distance is counted in rows plus columns: bot at column 3 row 5
     * and selection at column 4 row 5 gives 1, which reveals it; column 5 gives 2, which rerolls.
     */
    public void showHideDetachment() {
        bot = gameController.infantrymanController.baseCollections.get(Side.BOT).get(0);
        if (gameController != null && Math.abs(bot.getCellDetachment().getColumn() - gameController.selectedDetachments.getCellDetachment().getColumn()) +
                Math.abs(bot.getCellDetachment().getRow() - gameController.selectedDetachments.getCellDetachment().getRow()) > 1) {
            gameController.randTypeObjectArmy(gameController.selectedDetachments.getCellDetachment());
        } else {
            if (bot != null) {
                for (int i = 0; i < bot.getInfo().size(); i++) {
                    bot.getInfo().get(i).setVisible(true);
                    bot.getInfo().get(i).setRender(true);
                }
                bot.getTestDecalActors().setRender(true);
            }
        }
    }

    /**
     * Sets up the screen for the current step. Every case saves the step so a later createDialog
     * or orientation change can replay it. Cases 0 to 3 and 5 to 9 only arrange the UI and wait
     * for a click or another caller to call incStep; case 4 in replay and the click handlers
     * advance on their own.
     */
    private void nextStep() {
        switch (step) {
            case 0: //диалог
                // A replay keeps the dialog and panels as they are and only consumes the pause
                // flag.
                if (!isPauseTutorial) {
                    visibleDialog();
                    GameEngineController.runOnUiThread(() -> {
                        Map3DActivity.instance.showRightPanel();
                        Map3DActivity.instance.hideTopPanel();
                    });
                } else {
                    isPauseTutorial = false;
                }
                GameEngineController.runOnUiThread(() -> Map3DActivity.instance.playerTurn.setVisibility(View.INVISIBLE));
                UserSettingsController.getInstance().saveStep3DTutorial(step);
                break;
            case 1: //новый диалог
                GameEngineController.runOnUiThread(() -> {
                    textDude.setText(GameEngineController.getContext().getResources().getString(R.string.tutorial_message_two));
                    if (!isPauseTutorial) {
                        Map3DActivity.instance.showRightPanel();
                    } else {
                        isPauseTutorial = false;
                    }
                    Map3DActivity.instance.playerTurn.setVisibility(View.INVISIBLE);
                });
                // Sets the two values of the half-dark plate used by cases 1 and 2; both cases use
                // the same 0.34 and 1.
                gameController.halfBlackPlato.setValueX(0.34f);
                gameController.halfBlackPlato.setValueY(1f);
                UserSettingsController.getInstance().saveStep3DTutorial(step);
                break;
            case 2: //убрали подсвету игрока. диалог с разрешением атаковать.
                Map3DActivity.instance.runOnUiThread(() -> {
                    textDude.setText(GameEngineController.getContext().getResources().getString(R.string.tutorial_message_three));
                    next.setVisibility(View.INVISIBLE);
                    Map3DActivity.instance.stopAnimation();
                    Map3DActivity.instance.playerTurn.setVisibility(View.INVISIBLE);
                    Map3DActivity.instance.enemyTurn.setVisibility(View.INVISIBLE);
                    Map3DActivity.instance.hideTopPanel();
                });
                gameController.halfBlackPlato.setValueX(0.34f);
                gameController.halfBlackPlato.setValueY(1f);
                // Removes the sword markers so the attack prompt starts from a clear grid.
                CloseGridController.ourInstance().removeAllSwordsPicture();
                UserSettingsController.getInstance().saveStep3DTutorial(step);
                gameController.closeGridController.setVisibleBorder(false);
                break;
            // Asks the player to attack the bot; render draws the bot's cell marker while the step
            // is 3.
            case 3:
                // Runs on the render thread because it changes the detachment's effect: a unit
                // standing on trees loses its effect before the prompt.
                Gdx.app.postRunnable(() -> {
                    if (gameController.selectedDetachments != null
                            && gameController.selectedDetachments.getCellDetachment().getGround() == TypeObjects.Tree) {
                        gameController.selectedDetachments.setEffect(Effect.NONE);
                        Map3DActivity.instance.updateIconEffect(gameController.selectedDetachments.getEffect()
                                , gameController.selectedDetachments.getInfo().get(0).getTypeObjects());
                    }
                });
                GameEngineController.runOnUiThread(() -> {
                    textDude.setText(GameEngineController.getString(R.string.tutorial_message_four));
                    next.setVisibility(View.INVISIBLE);
                    if (!isPauseTutorial) {
                        Map3DActivity.instance.showSelectedBlock();
                    }
                    if (gameController.selectedDetachments != null) {
                        Map3DActivity.instance.updateIconEffect(gameController.selectedDetachments.getEffect()
                                , gameController.selectedDetachments.getInfo().get(0).getTypeObjects());
                    }
                });
                UserSettingsController.getInstance().saveStep3DTutorial(step);
                gameController.closeGridController.setVisibleBorder(false);
                if (isPauseTutorial) {
                    isPauseTutorial = false;
                }
                break;
            case 4:
                // Step 4 plays while the attack runs, so the dialog is hidden. On a fresh entry
                // the step waits to be advanced from outside.
                hideDialog();
                if (!isPauseTutorial) {
                    Map3DActivity.instance.runOnUiThread(() -> Map3DActivity.instance.showTopPanel());
                    UserSettingsController.getInstance().saveStep3DTutorial(step);
                } else {
                    isPauseTutorial = false;
                    // In a replay the attack is treated as finished: the test bot's units are
                    // removed, the game is saved, three destroyed units are credited and the
                    // tutorial moves straight to step 5.
                    if (gameController.infantrymanController.baseCollections.get(Side.BOT) != null
                            && gameController.infantrymanController.baseCollections.get(Side.BOT).size() > 0) {
                        bot = gameController.infantrymanController.baseCollections.get(Side.BOT).get(0);
                        if (bot.getAct() == Act.TEST) {
                            for (int i = 0; i < bot.getInfo().size(); i++) {
                                bot.getInfo().get(i).setAct(Act.TEST);
                            }
                            // Argument order matches cases 10 and endTutorial: the bot is passed
                            // first, and the selected detachment is passed second.
                            gameController.infantrymanController.removeDeadUnitsOfScene(bot, gameController.selectedDetachments, bot.getInfo().size());
                        }
                        gameController.setDefaultCountAnim();
                        gameController.saveGame(gameController.isPause);
                        CloseGridController.ourInstance().removeAllSwordsPicture();
                    }
                    if (gameController.selectedDetachments != null) {
                        gameController.selectedDetachments.setTotalDestroyedUnits(3);
                    }
                    incStep();
                }
                break;
            case 5:
                // Bots that carry a tree effect are hidden on the render thread before the effects
                // dialog appears.
                Gdx.app.postRunnable(() -> GameController.ourInstance().hideDetachmentsBotWithEffectTree());
                GameEngineController.runOnUiThread(() -> Map3DActivity.instance.hideTopPanel());
                if (!isPauseTutorial) {
                    visibleDialog();
                    GameEngineController.runOnUiThread(() -> close.setClickable(true));
                } else {
                    // In a replay the test bot is hidden directly instead of waiting for the
                    // attack to finish.
                    bot = gameController.infantrymanController.baseCollections.get(Side.BOT).get(0);
                    if (bot != null && bot.getAct() == Act.TEST) {
                        bot.hide();
                    }
                    isPauseTutorial = false;
                }
                GameEngineController.runOnUiThread(() -> {
                    textDude.setText(GameEngineController.getContext().getResources().getString(R.string.tutorial_message_five));
                    next.setVisibility(View.VISIBLE);
                    // The effect panel appears only when the selected unit stands on ground that
                    // gives it an effect: infantry on a hill, a tank on open ground, or infantry,
                    // a tank or a siege weapon among trees.
                    if (gameController.selectedDetachments != null
                            && gameController.selectedDetachments.getInfo().size() > 0
                            && ((gameController.selectedDetachments.getTypeObjects() == TypeObjects.Infantryman) && gameController.selectedDetachments.getCellDetachment().getGround() == TypeObjects.Hill
                            || (gameController.selectedDetachments.getTypeObjects() == TypeObjects.Panzer) && gameController.selectedDetachments.getCellDetachment().getGround() == TypeObjects.Nothing
                            || ((gameController.selectedDetachments.getTypeObjects() == TypeObjects.Panzer || gameController.selectedDetachments.getTypeObjects() == TypeObjects.Infantryman || gameController.selectedDetachments.getTypeObjects() == TypeObjects.Siege_Weapon) && gameController.selectedDetachments.getCellDetachment().getGround() == TypeObjects.Tree))) {
                        Map3DActivity.instance.showEffectPanel();
                    }
                });
                UserSettingsController.getInstance().saveStep3DTutorial(step);
                break;
            // Highlights the back button and starts the selection pulse. The case has no break, so
            // case 7 runs right after it in the same call.
            case 6: //подсветили отмену
                GameEngineController.runOnUiThread(() -> {
                    circleOverlayView.setVisibility(View.VISIBLE);
                    ImageView imageView = Map3DActivity.instance.findViewById(R.id.backUnit);
                    Rect rect = new Rect();
                    imageView.getGlobalVisibleRect(rect);
                    // Because the back button's rectangle is stored, a touch inside it reaches
                    // findClickRect and advances the step.
                    circleOverlayView.drawRectangleForRect(rect);
                    clickableRect.clear();
                    clickableRect.add(rect);
                    textDude.setText(GameEngineController.getString(R.string.tutorial_message_six));
                    if (!isPauseTutorial) {
                        Map3DActivity.instance.showSelectedBlock();
                    } else {
                        isPauseTutorial = false;
                    }
                });
                UserSettingsController.getInstance().saveStep3DTutorial(step);
                // Starts the pulse that reposts itself until endTutorial removes it; replays of
                // this step post it again.
                TimerController.postDelayed(animSelectedHP, GREEN_ANIMATION_FRAME_TIME);
            // The pause flag may already have been consumed by case 6's runnable, so after a
            // fall-through the top panel follows the fresh-entry path.
            case 7: //(продолжение предыдущего)
                GameEngineController.runOnUiThread(() -> {
                    x = Map3DActivity.instance.findViewById(R.id.playerTurn).getLeft();
                    heightBottomPanel = Map3DActivity.instance.findViewById(R.id.playerTurn).getHeight();
                    y = 0;
                    // Covers the turn bar from the left edge of playerTurn to the right edge of
                    // enemyTurn at playerTurn's height. For example, left 100, right 900 and
                    // height 120 give a Rect of 100,0 to 900,120, and the tutorial view is sized
                    // to 800 by 120.
                    Rect rect = new Rect((int) x, (int) y, Map3DActivity.instance.findViewById(R.id.enemyTurn).getRight(), heightBottomPanel);
                    circleOverlayView.drawRectangleForRect(rect);
                    // With no stored rectangle, touches passed to findClickRect no longer advance;
                    // only the two listeners below do.
                    clickableRect.clear();
                    View v = Map3DActivity.instance.findViewById(R.id.viewForTutorial);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    v.setLayoutParams(params);
                    v.getLayoutParams().width = rect.width();
                    v.getLayoutParams().height = rect.height();
                    v.getGlobalVisibleRect(rect);
                    v.setFocusableInTouchMode(true);
                    // Each listener removes only itself. Case 8 makes both views non-clickable so
                    // the other listener cannot advance a second time.
                    v.setOnClickListener(view -> {
                        v.setOnClickListener(null);
                        incStep();
                    });
                    Map3DActivity.instance.findViewById(R.id.progressBackground).setOnClickListener(view -> {
                        Map3DActivity.instance.findViewById(R.id.progressBackground).setOnClickListener(null);
                        incStep();
                    });
                    textDude.setText(GameEngineController.getContext().getResources().getString(R.string.tutorial_message_seven));
                    next.setVisibility(View.VISIBLE);
                    // Moves the dialog to the bottom edge so it does not cover the highlighted
                    // turn bar.
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) interDialogEmbed.getLayoutParams();
                    params2.bottomMargin = 0;
                    params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params2.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    interDialogEmbed.setLayoutParams(params2);
                    Map3DActivity.instance.hideSelectedBlock();
                    Map3DActivity.instance.hideRightPanel();
                    if (!isPauseTutorial) {
                        Map3DActivity.instance.showTopPanel();
                    } else {
                        isPauseTutorial = false;
                    }
                    // After falling through from case 6, the step becomes 7 here, so the next
                    // click moves to 8 rather than to 7 again.
                    if (step == 6) {
                        step++;
                    }
                });
                UserSettingsController.getInstance().saveStep3DTutorial(step);
                break;
            case 8:
                // Re-arms the latch before the handlers below are attached, so the first of them
                // to fire may advance.
                isNextStep = true;
                Map3DActivity.instance.findViewById(R.id.viewForTutorial).setClickable(false);
                Map3DActivity.instance.findViewById(R.id.progressBackground).setClickable(false);
                // The 400 ms delay lets the selected block and right panel lay out before their
                // on-screen rectangle is measured.
                TimerController.postDelayed(() -> {
                    if (gameController.selectedDetachments != null
                            && gameController.selectedDetachments.getCellDetachment().getGround() == TypeObjects.Tree) {
                        gameController.selectedDetachments.setEffect(Effect.SPY);
                        gameController.selectedDetachments.setEffectSpy(true);
                        Map3DActivity.instance.updateIconEffect(gameController.selectedDetachments.getEffect()
                                , gameController.selectedDetachments.getInfo().get(0).getTypeObjects());
                    }

                    Map3DActivity.instance.findViewById(R.id.unitEffect).setEnabled(true);
                    // The eight handlers share one pattern: disable the view, drop the listener,
                    // and advance only if the latch is still set. Tapping any one of these views
                    // moves to step 9 exactly once.
                    Map3DActivity.instance.findViewById(R.id.unitEffect).setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Map3DActivity.instance.findViewById(R.id.unitEffect).setOnClickListener(null);
                            Map3DActivity.instance.findViewById(R.id.unitEffect).setEnabled(false);
                            if (isNextStep) {
                                isNextStep = false;
                                incStep();
                            }
                        }
                    });

                    Map3DActivity.instance.findViewById(R.id.unitEffectImage).setEnabled(true);
                    Map3DActivity.instance.findViewById(R.id.unitEffectImage).setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Map3DActivity.instance.findViewById(R.id.unitEffectImage).setEnabled(false);
                            Map3DActivity.instance.findViewById(R.id.unitEffectImage).setOnClickListener(null);
                            if (isNextStep) {
                                isNextStep = false;
                                incStep();
                            }
                        }
                    });
                    Map3DActivity.instance.findViewById(R.id.backUnit).setEnabled(true);
                    Map3DActivity.instance.findViewById(R.id.backUnit).setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Map3DActivity.instance.findViewById(R.id.backUnit).setEnabled(false);
                            Map3DActivity.instance.findViewById(R.id.backUnit).setOnClickListener(null);
                            if (isNextStep) {
                                isNextStep = false;
                                incStep();
                            }
                        }
                    });
                    Map3DActivity.instance.findViewById(R.id.unitEffectText).setEnabled(true);
                    Map3DActivity.instance.findViewById(R.id.unitEffectText).setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Map3DActivity.instance.findViewById(R.id.unitEffectText).setEnabled(false);
                            Map3DActivity.instance.findViewById(R.id.unitEffectText).setOnClickListener(null);
                            if (isNextStep) {
                                isNextStep = false;
                                incStep();
                            }
                        }
                    });
                    Map3DActivity.instance.findViewById(R.id.damageText).setEnabled(true);
                    Map3DActivity.instance.findViewById(R.id.damageText).setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Map3DActivity.instance.findViewById(R.id.damageText).setEnabled(false);
                            Map3DActivity.instance.findViewById(R.id.damageText).setOnClickListener(null);
                            if (isNextStep) {
                                isNextStep = false;
                                incStep();
                            }
                        }
                    });
                    Map3DActivity.instance.findViewById(R.id.unitCountText).setEnabled(true);
                    Map3DActivity.instance.findViewById(R.id.unitCountText).setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Map3DActivity.instance.findViewById(R.id.unitCountText).setEnabled(false);
                            Map3DActivity.instance.findViewById(R.id.unitCountText).setOnClickListener(null);
                            if (isNextStep) {
                                isNextStep = false;
                                incStep();
                            }
                        }
                    });
                    Map3DActivity.instance.findViewById(R.id.groundUnit).setEnabled(true);
                    Map3DActivity.instance.findViewById(R.id.groundUnit).setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Map3DActivity.instance.findViewById(R.id.groundUnit).setEnabled(false);
                            Map3DActivity.instance.findViewById(R.id.groundUnit).setOnClickListener(null);
                            if (isNextStep) {
                                isNextStep = false;
                                incStep();
                            }
                        }
                    });
                    Map3DActivity.instance.findViewById(R.id.clickView).setEnabled(true);
                    Map3DActivity.instance.findViewById(R.id.clickView).setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Map3DActivity.instance.findViewById(R.id.clickView).setEnabled(false);
                            Map3DActivity.instance.findViewById(R.id.clickView).setOnClickListener(null);
                            if (isNextStep) {
                                isNextStep = false;
                                incStep();
                            }
                        }
                    });

                    // The back button is also stored as a touch rectangle; a touch through
                    // findClickRect advances without checking the latch.
                    ImageView imageView = Map3DActivity.instance.findViewById(R.id.backUnit);
                    Rect rect = new Rect();
                    imageView.getGlobalVisibleRect(rect);
                    circleOverlayView.drawRectangleForRect(rect);
                    clickableRect.clear();
                    clickableRect.add(rect);
                    textDude.setText(GameEngineController.getContext().getResources().getString(R.string.tutorial_message_eight));
                    next.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) interDialogEmbed.getLayoutParams();
                    // Pushes the dialog up by a fraction of the screen height: a 1080 px high
                    // surface gives a bottom margin of 469 px.
                    params2.bottomMargin = (int) (Gdx.graphics.getHeight() / 2.3f);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    interDialogEmbed.setLayoutParams(params2);
                    if (!isPauseTutorial) {
                        Map3DActivity.instance.showSelectedBlock();
                        Map3DActivity.instance.showRightPanel();
                    } else {
                        isPauseTutorial = false;
                    }
                    Map3DActivity.instance.hideTopPanel();
                }, 400);
                UserSettingsController.getInstance().saveStep3DTutorial(step);
                break;
            case 9:
                // Closing the latch at once makes any step 8 handler that fires late do nothing.
                isNextStep = false;
                // Highlights the right panel after the same 400 ms layout delay as step 8. A unit
                // among trees gets the spy effect again in case the step is replayed.
                TimerController.postDelayed(() -> {
                    ImageView imageView = Map3DActivity.instance.findViewById(R.id.rightPanel);
                    Rect rect = new Rect();

                    imageView.getGlobalVisibleRect(rect);

                    circleOverlayView.drawRectangleForRect(rect);
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) interDialogEmbed.getLayoutParams();
                    params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    clickableRect.clear();
                    clickableRect.add(rect);
                    if (gameController.selectedDetachments != null
                            && gameController.selectedDetachments.getCellDetachment().getGround() == TypeObjects.Tree) {
                        gameController.selectedDetachments.setEffect(Effect.SPY);
                        gameController.selectedDetachments.setEffectSpy(true);
                    }
                    if (!isPauseTutorial) {
                        Map3DActivity.instance.showRightPanel();
                        Map3DActivity.instance.showSelectedBlock();
                        if (gameController.selectedDetachments != null
                                && gameController.selectedDetachments.getEffect() != Effect.NONE) {
                            Map3DActivity.instance.updateIconEffect(gameController.selectedDetachments.getEffect()
                                    , gameController.selectedDetachments.getInfo().get(0).getTypeObjects());
                        }
                    } else {
                        isPauseTutorial = false;
                    }
                    Map3DActivity.instance.playerTurn.setVisibility(View.INVISIBLE);
                    textDude.setText(GameEngineController.getString(R.string.tutorial_message_nine));
                }, 400);
                UserSettingsController.getInstance().saveStep3DTutorial(step);
                break;
            // Last step: the test bot's units are removed and the game is saved before the final
            // message is shown.
            case 10:
                if (gameController.infantrymanController.baseCollections.get(Side.BOT) != null
                        && gameController.infantrymanController.baseCollections.get(Side.BOT).size() > 0) {
                    bot = gameController.infantrymanController.baseCollections.get(Side.BOT).get(0);
                    if (bot.getAct() == Act.TEST) {
                        for (int i = 0; i < bot.getInfo().size(); i++) {
                            bot.getInfo().get(i).setAct(Act.TEST);
                        }
                        gameController.infantrymanController.removeDeadUnitsOfScene(bot, gameController.selectedDetachments, bot.getInfo().size());
                    }
                    gameController.setDefaultCountAnim();
                    gameController.saveGame(gameController.isPause);
                }
                // Clears the selection so the final message appears over an unselected map.
                gameController.unSelectedCell(null);
                // The 300 ms delay leaves time for the deselection. Each view is null-checked
                // because this step can run without createDialog having bound them.
                TimerController.postDelayed(() -> {
                    if (gameController.selectedDetachments != null
                            && gameController.selectedDetachments.getCellDetachment().getGround() == TypeObjects.Tree) {
                        gameController.selectedDetachments.setEffect(Effect.SPY);
                        gameController.selectedDetachments.setEffectSpy(true);
                        Map3DActivity.instance.updateIconEffect(gameController.selectedDetachments.getEffect()
                                , gameController.selectedDetachments.getInfo().get(0).getTypeObjects());
                    }

                    if (textDude != null) {
                        textDude.setText(GameEngineController.getString(R.string.tutorial_message_ten));
                    }
                    if (next != null) {
                        next.setVisibility(View.INVISIBLE);
                    }
                    if (interDialogEmbed != null) {
                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) interDialogEmbed.getLayoutParams();
                        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    }

                    if (circleOverlayView != null) {
                        circleOverlayView.setVisibility(View.INVISIBLE);
                    }
                    Map3DActivity.instance.hideTopPanel();
                    Map3DActivity.instance.showRightPanel();
                }, 300);
                // Restores the player's detachment that was hidden for the tutorial.
                gameController.backHideUserDetachment();
                UserSettingsController.getInstance().saveStep3DTutorial(step);
                // Clears the turn timer icon when the player is not attacking.
                if (!GameController.ourInstance().isPlayerAttack) {
                    Map3DActivity.instance.setEmptyTimeIcon();
                }
                break;
            default:
                //ничего не делаем
        }
    }

    /**
     * Also marks the tutorial as not started, which other code reads through the public flag.
     */
    public void hideDialog() {
        isTutorialStart = false;
        if (interDialogEmbed != null) {
            GameEngineController.runOnUiThread(() -> {
                interDialogEmbed.setVisibility(View.INVISIBLE);
                interDialogContentEmbed.setVisibility(View.INVISIBLE);
            });
        }
    }

    /**
     * Counterpart of hideDialog; the null check skips both when createDialog has not bound the
     * views.
     */
    public void visibleDialog() {
        isTutorialStart = true;
        if (interDialogEmbed != null) {
            GameEngineController.runOnUiThread(() -> {
                interDialogEmbed.setVisibility(View.VISIBLE);
                interDialogContentEmbed.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Single entry point for advancing. It runs the new step at once, so it has to be called on a
     * thread that may touch both the scene and the views the step uses.
     */
    public void incStep() {
        step++;
        nextStep();
    }

    public boolean isBotNull() {
        return bot == null;
    }

    public Detachment getBot() {
        return bot;
    }

    /**
     * A newly set bot always starts with an army potential of 3, the same value createDialog
     * enforces for early steps.
     */
    public void setBot(Detachment bot) {
        this.bot = bot;
        if (bot != null) {
            bot.setArmyPotential(BigInteger.valueOf(3));
        }
    }

    /**
     * Has a side effect: while the tutorial is unfinished and the game reports isBoatAlone, the
     * step is forced to -1, which also stops render from drawing.
     */
    public int getStep() {
        if (!UserSettingsController.getInstance().is3DTutorialEnd()) {
            if (gameController != null && gameController.isBoatAlone) {
                step = -1;
            }
        }
        return step;
    }

    /**
     * True only when the selected detachment is directly next to the first enemy detachment,
     * sharing a column or a row with a difference of one. Selection at column 2 row 3 and bot at
     * column 2 row 4 gives true; column 3 row 4 is diagonal and gives false.
     */
    public boolean secretDetachmentIsNear() {
        Detachment target = gameController.infantrymanController.baseCollections.get(Side.BOT).get(0);
        return gameController.selectedDetachments.getCellDetachment().getColumn()
                == gameController.infantrymanController.baseCollections.get(Side.BOT)
                .get(0).getCellDetachment().getColumn()
                &&
                (gameController.selectedDetachments.getCellDetachment().getRow()
                        - gameController.infantrymanController.baseCollections.get(Side.BOT)
                        .get(0).getCellDetachment().getRow() == 1
                        || gameController.selectedDetachments.getCellDetachment().getRow()
                        - gameController.infantrymanController.baseCollections.get(Side.BOT)
                        .get(0).getCellDetachment().getRow() == -1)
                ||
                gameController.selectedDetachments.getCellDetachment().getRow()
                        == gameController.infantrymanController.baseCollections.get(Side.BOT)
                        .get(0).getCellDetachment().getRow()
                        &&
                        (gameController.selectedDetachments.getCellDetachment().getColumn()
                                - gameController.infantrymanController.baseCollections.get(Side.BOT)
                                .get(0).getCellDetachment().getColumn() == 1
                                || gameController.selectedDetachments.getCellDetachment().getColumn()
                                - gameController.infantrymanController.baseCollections.get(Side.BOT)
                                .get(0).getCellDetachment().getColumn() == -1);
    }

    /**
     * Touch coordinates are truncated to whole pixels. Since the list holds at most one rectangle,
     * a touch advances at most one step.
     */
    public void findClickRect(float touchX, float touchY) {
        for (int i = 0; i < clickableRect.size(); i++) {
            if (clickableRect.get(i).contains((int) touchX, (int) touchY)) {
                incStep();
            }
        }
    }

    /**
     * Ends or aborts the tutorial from any step. It first disposes of the enemy test detachment
     * according to how far the player got, then restores the player's selection, clears every
     * controller's selection and fight timers, and finally saves the end flag and step -1.
     */
    final void endTutorial() {
        isTutorialStart = false;
        hideDialog();

        GameEngineController.runOnUiThread(() -> {
            Map3DActivity.instance.showBattleStartControls();
            Map3DActivity.instance.hideRightPanel();
            Map3DActivity.instance.hideTopPanel();
            Map3DActivity.instance.findViewById(R.id.viewForTutorial).setVisibility(View.GONE);
            Map3DActivity.instance.findViewById(R.id.unitEffect).setOnClickListener(null);
            Map3DActivity.instance.findViewById(R.id.unitEffectImage).setOnClickListener(null);
            Map3DActivity.instance.findViewById(R.id.backUnit).setOnClickListener(null);
            Map3DActivity.instance.findViewById(R.id.unitEffectText).setOnClickListener(null);
            Map3DActivity.instance.findViewById(R.id.damageText).setOnClickListener(null);
            Map3DActivity.instance.findViewById(R.id.unitCountText).setOnClickListener(null);
            Map3DActivity.instance.findViewById(R.id.groundUnit).setOnClickListener(null);
            Map3DActivity.instance.findViewById(R.id.clickView).setOnClickListener(null);
            Map3DActivity.instance.findViewById(R.id.progressBackground).setOnClickListener(null);
        });
        // Cleared after cancelling so a second endTutorial does not cancel the task twice.
        if (fourSecondDead != null) {
            fourSecondDead.cancel();
        }
        fourSecondDead = null;
        if (gameController.infantrymanController.baseCollections.get(Side.BOT) != null
                && gameController.infantrymanController.baseCollections.get(Side.BOT).size() > 0) {
            bot = gameController.infantrymanController.baseCollections.get(Side.BOT).get(0);
            if (bot.getAct() == Act.TEST) {
                // Before the attack prompt, the bot's units are removed and its 3 potential is
                // taken back from the infantry total: a total of 10 becomes 7.
                if (step < 3) {
                    for (int i = 0; i < bot.getInfo().size(); i++) {
                        bot.getInfo().get(i).setAct(Act.TEST);
                    }
                    gameController.infantrymanController.removeDeadUnitsOfScene(bot, gameController.selectedDetachments, bot.getInfo().size());
                    setValue(-1);
                    gameController.setDefaultCountAnim();
                    gameController.armyPotentials.get(TypeObjects.Infantryman)[1] = gameController.armyPotentials.get(TypeObjects.Infantryman)[1].subtract(BigInteger.valueOf(3));
                } else if (step == 3 && !hideUserDetachment) {
                    // At the attack step, with the player's detachment shown, the bot stays on the
                    // map as a waiting unit turned to face its direction.
                    bot.removeBones(true);
                    bot.setAct(Act.WAIT);
                    gameController.infantrymanController.changeInstancedRotate(
                            bot,
                            new ControlPointOnMap().getDegreesByDirection(bot.getDirection(), bot.getTypeObjects()));
                } else {
                    // After the attack, the bot's remaining units are removed and tree-hidden bots
                    // are hidden on the map.
                    for (int i = 0; i < bot.getInfo().size(); i++) {
                        bot.getInfo().get(i).setAct(Act.TEST);
                    }
                    gameController.infantrymanController.removeDeadUnitsOfScene(bot, gameController.selectedDetachments, bot.getInfo().size());
                    GameController.ourInstance().hideDetachmentsBotWithEffectTree();
                }
            }
            // The tutorial step is -1 from here on, whichever branch ran.
            setValue(-1);
            gameController.setDefaultCountAnim();
            gameController.saveGame(gameController.isPause);
        } else {
            setValue(-1);
        }
        // The selected detachment's animations are stopped and its pose is settled, then it is
        // moved back using the detachment found again by its cell index.
        if (gameController.selectedDetachments != null) {
            int indexDetachment = gameController.selectedDetachments.getCellDetachment().getIndexDetachment();
            gameController.removeBones();
            for (Objects object : gameController.selectedDetachments.getModels()) {
                object.getAnimationController().setAnimation(null);
                // Advances the emptied animation by one second so the models settle.
                object.getAnimationController().update(1f);
            }
            GameController.ourInstance().fighting = false;
            Detachment d = GameController.ourInstance().getDetachmentByIndex(indexDetachment);
            gameController.backPosition(d);
        }
        // Clears the selection in each unit controller and cancels their fight timers so no
        // tutorial attack keeps running after the end.
        gameController.bomberController.selectedDetachment.clear();
        gameController.infantrymanController.selectedDetachment.clear();
        gameController.infantrymanController.clearMap();
        gameController.boatController.selectedDetachment.clear();
        gameController.catapultController.selectedDetachment.clear();
        gameController.submarineController.selectedDetachment.clear();

        gameController.panzerController.cancelTimerFight();
        gameController.submarineController.cancelTimerFight();
        gameController.infantrymanController.cancelTimerFight();
        gameController.boatController.cancelTimerFight();
        gameController.catapultController.cancelTimerFight();
        gameController.bomberController.cancelTimerFight();

        bot = null;

        gameController.cellController.setSelectedCell(null);
        gameController.selectedDetachments = null;
        // Unit movement is switched off while the selection is cleared and switched back on
        // afterwards.
        gameController.setMovingUnits(false);
        gameController.unSelectedCell(null);
        gameController.setToNullSelectedCell();
        gameController.setMovingUnits(true);
        GameEngineController.runOnUiThread(() -> {
            HighlightController.getInstance().setBitmapNull();
            circleOverlayView.setVisibility(View.INVISIBLE);
            circleOverlayView.clear();
            circleOverlayView.stopAnimation();
            // The overlay field is set to null here, so only a new createDialog, which finds the
            // view again, makes it usable.
            circleOverlayView = null;
            Map3DActivity.instance.autoStart();
        });
        // The step is -1 by now, so the step test always passes, and a hidden player detachment is
        // always restored here.
        if (step < 10 && hideUserDetachment) {
            gameController.backHideUserDetachment();
        }
        if (hideUserDetachment) {
            hideUserDetachment = false;
        }
        // Removing the stored rectangle stops later touches from advancing, and removing the
        // callback stops the pulse started in case 6.
        clickableRect.clear();
        TimerController.removeCallbacks(animSelectedHP);
        UserSettingsController.getInstance().setSaveTutorialEnd(true);

        Map3DActivity.instance.findViewById(R.id.tutorialDialog).setVisibility(View.GONE);
        CloseGridController.ourInstance().removeAllSwordsPicture();

        Map3DActivity.instance.backUnit.setClickable(false);

        // Stores -1 so a later constructor or createDialog does not resume a finished tutorial.
        UserSettingsController.getInstance().saveStep3DTutorial(-1);
    }

    /**
     * Pulses alpha down to about 0 and back up to 1 in steps of 0.1 every 100 ms, so about a
     * second per sweep; greenUp gives the direction. It reposts itself until endTutorial removes
     * it.
     */
    Runnable animSelectedHP = new Runnable() {
        @Override
        public void run() {
            if (!greenUp) {
                alpha -= 0.1;
                if (alpha <= 0) {
                    greenUp = true;
                }
            } else {
                alpha += 0.1f;
                if (alpha >= 1) {
                    greenUp = false;
                }
            }
            TimerController.postDelayed(this, GREEN_ANIMATION_FRAME_TIME);
        }
    };

    /**
     * Sets the step directly, with no save and no setup; endTutorial uses -1 to mark the tutorial
     * as finished.
     */
    public void setValue(int i) {
        step = i;
    }

    /**
     * Raises the military confirmation dialog. Confirming stops the next button, ends the tutorial
     * and clears the game's dialogMilitary flag; declining clears the open flag and enables close
     * again.
     */
    public void openDialogMilitary() {
        setCloseDialogOpened(true);
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil().mes(R.string.interactive_confirmation).bool(true).confirm(
                StorageListener.put(() -> {
                    OnOneClickListener.globalClick();
                    isStop = true;
                    endTutorial();
                    GameController.ourInstance().dialogMilitary = false;
                })).negate(StorageListener.put(() -> {
            setCloseDialogOpened(false);
            GameEngineController.runOnUiThread(() -> close.setEnabled(true));
        })).get());
    }

    /**
     * Draws the cell marker under the enemy only on step 3 and not during a replay; getStep may
     * first set the step to -1, which stops the drawing.
     */
    public void render(Camera cam) {
        if (step > -1 && gameController != null) {
            Gdx.gl20.glLineWidth(1.5f);

            if (gameController.interactiveController.getStep() == 3) {
                if (bot != null) {
                    if (!isPauseTutorial) {
                        gameController.drawShapeForTutorial(bot.getCellDetachment().getX(), bot.getCellDetachment().getZ2());
                    }
                }
            }
        }
    }

    /**
     * Clearing the flag also enables close again on the UI thread, provided the button and
     * activity exist.
     */
    public void setCloseDialogOpened(boolean closeDialogOpened) {
        this.closeDialogOpened = closeDialogOpened;
        if (!closeDialogOpened && close != null && Map3DActivity.instance != null) {
            Map3DActivity.instance.runOnUiThread(() -> close.setEnabled(true));
        }
    }

    /**
     * Only drops the shared instance; the views and timers it set up are not touched here.
     */
    @Override
    public void dispose() {
        interactiveController = null;
    }

    /**
     * Replays the current step 10 ms later so the highlight rectangles are measured again from the
     * new layout. Cases that add to the step, such as 4 in replay, may move the step on.
     */
    public void orientationChanged() {
        TimerController.postDelayed(() -> nextStep(), 10);
    }

    /**
     * Rebuilds the bot's bones and models at its current position and shows its decal again. A bot
     * with no units is dropped, so isBotNull then reports true.
     */
    public void reInitBotDetachments() {
        if (bot != null && bot.getInfo().size() > 0) {
            bot.removeBones(true);
            bot.removeModels();
            bot.addBones();
            bot.updatePosition();
            if (bot.getTestDecalActors() != null) {
                bot.getTestDecalActors().setRender(true);
            }
        } else {
            bot = null;
        }
    }
}
