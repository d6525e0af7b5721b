/*
 * Runs the game's interactive tutorials through one process-wide instance. The main tutorial keeps
 * its step in SharedPreferences under "TutorialStep". Four extra tutorials (diplomacy, annexation,
 * attack, meetings) keep theirs in additionalStep and "AdditionalTutorialStep". Activities report
 * they are ready through uiLoaded or the matching *UiLoaded method, which stores the root view
 * and, 70 ms later, calls initStep or the matching init*Step. Each step inflates an adviser
 * overlay in showAdviser, shades the screen around the highlighted rectangles, and records those
 * rectangles in lists that the getters expose. Steps advance through clickNext, approveAction,
 * incStep or incAdditionalStep; stopTutorial resets the state and the persisted flags.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.KievanRusApplication;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MeetingsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ProductionActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.SplashActivity;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseConfirmationMilitaryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DiplomacyRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.LocaleManager;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CircleOverlayView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpinnerWithHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Every access goes through getInstance, and the constructor is private, so all state below is
 * shared by all callers.
 */
public class InteractiveController {
    /**
     * Created eagerly when the class loads. GameEngineController.getContext() must therefore
     * already return a context by then, because the preferences field initializer dereferences
     * mContext at once.
     */
    private static InteractiveController ourInstance = new InteractiveController();

    /**
     * Frame counts and timings for the pulsing "next" button. A cycle draws stages 1 to 11, one
     * every 25 ms. Stage 0 then hides the copy and waits 2000 ms before the next cycle.
     */
    private static final int ANIMATION_STEPS = 10;
    private static final int ANIMATION_DELAY = 2000;
    private static final int ANIMATION_SPEED = 25;

    /**
     * Per-stage growth and fade. At stage s the copy extends 10*s px past each side, 5*s px above
     * and below, and has alpha 1 - 0.08*s. For example, stage 10 gives 100 px, 50 px and alpha
     * 0.2.
     */
    private static final int ANIMATION_DELTA_X = 10;
    private static final int ANIMATION_DELTA_Y = 5;
    private static final float ANIMATION_DELTA_ALPHA = 0.08f;

    /**
     * Adapter positions or tab indexes passed to getTutorial and TabHost.setCurrentTab. Several
     * share a value because they index different lists.
     */
    private static final int PEASANTS_INDEX = 0;
    private static final int BARRACKS_INDEX = 1;
    private static final int ARCHER_INDEX = 2;
    private static final int PRODUCTION_INDEX = 2;
    private static final int TRADE_INDEX = 1;
    private static final int SALT_INDEX = 0;
    private static final int TRIBUTE_INDEX = 3;
    private static final int RECRUIT_INDEX = 9;

    /**
     * Reassigned to the localized context returned by LocaleManager.setLocale on first steps, and
     * back to the engine context in every showAdviser call. incStep and incAdditionalStep cast it
     * to BaseActivity.
     */
    private Context mContext = GameEngineController.getContext();
    private final SharedPreferences sharedPreferences = mContext.getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);

    /**
     * currentRoot receives the overlay. thirdRoot keeps a root across steps whose dialog supplies
     * a new root, so a later step can return to it. clearViews detaches the overlay from both.
     */
    private ViewGroup currentRoot, thirdRoot;

    /**
     * closableOutside is true only during main step 31. stoppedGame true stops stopTutorial from
     * resuming the calendar. meetingTutorialIsEnd marks a meetings tutorial resumed at its final
     * step.
     */
    private boolean uiLoaded;
    private boolean closableOutside;
    private boolean isInterrupted;
    private boolean stoppedGame;
    private boolean meetingTutorialIsEnd;

    private View tutorialView;
    private CircleOverlayView vShade;
    private LinearLayout vNextAnimation;
    private OpenSansTextView vHintEmbed, vCloseEmbed;
    private OpenSansButton vNextEmbed;
    private ScrollView vInterScroll;

    /**
     * animationStage runs from -1 to 11 in animationRunnable. A nonzero meetingId makes meetings
     * step 7 highlight items 1 to 5.
     */
    private int animationStage;
    private int meetingId;

    /**
     * Created lazily by startButtonAnimation. again and retryCount drive the retry loop in
     * initStep: getTutorial clears again on success, and tutorialError sets it.
     */
    private Handler animationHandler;
    private boolean again = false;
    private int retryCount = 0;

    /**
     * Screen rectangles for the current step: controls of the adviser dialog, highlighted tap
     * targets, and highlighted SeekBars. clearViews empties all three.
     */
    private List<Rect> clickableControls = new ArrayList<>();
    private List<Rect> clickableViews = new ArrayList<>();
    private List<Rect> draggableViews = new ArrayList<>();

    /**
     * startAdditionalTutorial lets a *UiLoaded method begin an extra tutorial from step 0. The
     * *InProcess flags mirror the persisted flags read in the constructor and are used by
     * checkIfTutorialInProcess when no tutorial is marked started.
     */
    private boolean startAdditionalTutorial;
    private boolean diplomacyTutorialInProcess;
    private boolean annexedTutorialInProcess;
    private boolean attackTutorialInProcess;
    private boolean meetingsTutorialInProcess;

    /**
     * Marks which extra tutorial is active. initNextAdditionalStep and stopAdditionalTutorial test
     * them in the order diplomacy, annexed, attack, meetings, so only the first true one is
     * handled.
     */
    public boolean diplomacyTutorialStarted;
    public boolean annexedTutorialStarted;
    public boolean attackTutorialStarted;
    public boolean meetingsTutorialStarted;
    public boolean backAllowed = false;
    /**
     * additionalStep 0 means no extra tutorial is running. tutorialCountryId -1 means no country
     * is set. fastForward starts true when the persisted main step is above 1, so the first
     * uiLoaded after a restart rewinds to the start of that step's section.
     */
    private int additionalStep;
    private int tutorialCountryId;
    private Rect btnNextRect;
    private boolean fastForward = (getStep() > 1);
    private boolean isCustomClick;
    private boolean closeDialogOpened;

    /**
     * Set by meetings steps 3 and 8. approveAction or incAdditionalStep consumes it once and then
     * initializes the following step directly.
     */
    private boolean needInitNext = false;

    /**
     * The else-if chain restores at most one in-process flag, with priority annexed, attack,
     * diplomacy, meetings. If several persisted flags are true, only the first one counts.
     */
    private InteractiveController() {
        if (sharedPreferences.getBoolean("AnnexedTutorialInProcess", false)) {
            annexedTutorialInProcess = true;
        } else if (sharedPreferences.getBoolean("AttackTutorialInProcess", false)) {
            attackTutorialInProcess = true;
        } else if (sharedPreferences.getBoolean("DiplomacyTutorialInProcess", false)) {
            diplomacyTutorialInProcess = true;
        } else if (sharedPreferences.getBoolean("MeetingsTutorialInProcess", false)) {
            meetingsTutorialInProcess = true;
        }
    }

    /**
     * getItemRect returns null for an item that has no bound view holder, so items that are not
     * laid out are left out instead of added as null.
     */
    private void addRectToList(List<Rect> list, Rect rect) {
        if (rect == null) {
            return;
        }
        list.add(rect);
    }

    /**
     * Moves the main tutorial back to the first step of its current section.
     * Returns true when the step must not be initialized right away.
     */
    private boolean fastForward() {
        // Cleared first, so each trigger rewinds once. getTutorial and initStep set it again when
        // a step fails to lay out.
        fastForward = false;
        switch (getStep()) {
            case 3:
            case 4:
            case 5:
            case 6:
                // Steps 3 to 6 happen on the production screen, so the tutorial rewinds to step 3
                // and opens ProductionActivity. It also pushes a StackElement for it. Returning
                // true makes uiLoaded return without scheduling initStep on the current screen.
                setStep(3);
                GameEngineController.getContext().startActivity(new Intent(GameEngineController.getContext(), ProductionActivity.class));
                GameEngineController.addActivity(new StackElement(ProductionActivity.class));
                return true;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                // Steps 7 to 15 rewind to 9, for example saved step 13 becomes 9. Returning false
                // lets uiLoaded initialize step 9 on the current root.
                setStep(9);
                break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                setStep(18);
                break;
            case 21:
            case 22:
            case 23:
                setStep(21);
                // Steps 21 to 23 rewind to 21 and open DraftActivity, tracked on the engine's
                // activity stack in the same way as the production branch.
                GameEngineController.getContext().startActivity(new Intent(GameEngineController.getContext(), DraftActivity.class));
                GameEngineController.addActivity(new StackElement(DraftActivity.class));
                return true;
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                setStep(27);
                break;
            case 30:
                // Step 30 is kept as it is.
                setStep(30);
                break;
            case 1:
            case 2:
                setStep(1);
                break;
            case 31:
            case 32:
                // A tutorial saved at step 31 or 32 is ended by writing step 0, and no step is
                // initialized.
                setStep(0);
                return true;
            default:
                return true;
        }
        return false;
    }

    public static InteractiveController getInstance() {
        return ourInstance;
    }

    /**
     * Applies the same inset on all four sides.
     */
    private Rect getItemRect(TutorialObject tutorial, int idItem, int indexItem, int margin) {
        return getItemRect(tutorial, idItem, indexItem, margin, margin, margin, margin);
    }

    /**
     * Looks up the holder bound at adapter position indexItem and returns null when none is bound.
     * It then shrinks the child's on-screen rectangle inward by the margins. For example,
     * (0,0,200,100) with margin 10 becomes (10,10,190,90). tutorial.recycler must be a
     * RecyclerView, or the cast fails.
     */
    private Rect getItemRect(TutorialObject tutorial, int idItem, int indexItem, int marginTop, int marginBottom, int marginLeft, int marginRight) {
        RecyclerView.ViewHolder holder = ((RecyclerView)tutorial.recycler).findViewHolderForAdapterPosition(indexItem);
        if (holder == null) {
            return null;
        }
        View item = holder.itemView.findViewById(idItem);
        Rect itemRect = new Rect();
        item.getGlobalVisibleRect(itemRect);
        itemRect.top += marginTop;
        itemRect.bottom -= marginBottom;
        itemRect.left += marginLeft;
        itemRect.right -= marginRight;
        return itemRect;
    }

    private void highlightCircle(Rect rect) {
        // Unlike highlightRect, this draws even for an empty rectangle.
        vShade.drawCircleForRect(rect);
    }

    private void highlightRect(Rect rect) {
        // getGlobalVisibleRect leaves an empty rectangle for a view that is not on screen. Such a
        // rectangle is not drawn, but callers still add it to their lists.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        vShade.drawRectangleForRect(rect);
    }

    private void highlightRectList(List<Rect> list) {
        vShade.drawRectangleForRect(list);
    }

    /**
     * Three annexation steps: highlight the lower part of the title view, highlight five menu
     * items, then a closing hint. The local TutorialViewControl shadows the mContext field, which
     * is why strings are read through this.mContext.
     */
    private synchronized void initAnnexedStep(final int step) {
        KievanLog.main("InteractiveController -> initAnnexedStep() " + step);
        // The current context must implement TutorialViewControl, or this cast throws
        // ClassCastException.
        final TutorialViewControl mContext = (TutorialViewControl)GameEngineController.getContext();
        // Without a root there is nowhere to attach the overlay. The method clears and returns,
        // and additionalStep stays unchanged.
        if (currentRoot == null) {
            KievanLog.user("InteractiveController -> initAnnexedStep() " + step + " + -> error, currentRoot is null, clear views and stop");
            clearViews();
            return;
        }
        mContext.disableBackButton();
        backAllowed = false;
        annexedTutorialStarted = true;

        switch (step) {
            case 1:
                this.mContext = LocaleManager.setLocale(this.mContext);
                // Stops the game clock for the whole annexation tutorial.
                CalendarController.getInstance().stopGame();
                // With -1 as both item and position, getTutorial only finds the view and its
                // observer. This step then adds its own listener. breakStep is true when the view
                // is missing.
                final TutorialObject tab1 = getTutorial(step, R.id.ivTitle2, -1, -1, false);
                if (!tab1.breakStep) {
                    tab1.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab1.recycler.getGlobalVisibleRect(rect);
                            // Keeps only the bottom 30% of the view. For example, a 200 px tall
                            // view gives an offset of 140, so the highlighted band is its last 60
                            // px.
                            int offsetTop = (int)(rect.height() * 0.7d);
                            rect.top += offsetTop;
                            highlightRect(rect);
                            clickableViews.add(rect);
                            // Marks this step as using a custom tap region. stopTutorial clears
                            // the flag, and so does clickNext on the main path.
                            isCustomClick = true;
                            tab1.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
                // Arguments: hint text, show the "next" button, hide the shade (the shade becomes
                // INVISIBLE when true), and pin the dialog to the bottom.
                showAdviser(this.mContext.getString(R.string.interactive_annexed_hint_1), true, false, true);
                break;
            case 2:
                isCustomClick = true;
                final TutorialObject tab2 = new TutorialObject();
                tab2.recycler = currentRoot.findViewById(R.id.rvMenuContainer);
                tab2.viewTreeObserver = tab2.recycler.getViewTreeObserver();
                tab2.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        List<Rect> rectList = new ArrayList<>();
                        // Insets each highlighted menu item by 1.6% of the activity width. For
                        // example, a 1000 px wide activity gives 16 px on every side. Items at
                        // positions 2, 5, 6, 7 and 8 are used, and any without a bound holder are
                        // skipped.
                        int offset = (int)(DisplayMetricsHelper.getActivityWidth() * 0.016d);
                        addRectToList(rectList, getItemRect(tab2, R.id.itemHolder, 2, offset));
                        addRectToList(rectList, getItemRect(tab2, R.id.itemHolder, 5, offset));
                        addRectToList(rectList, getItemRect(tab2, R.id.itemHolder, 6, offset));
                        addRectToList(rectList, getItemRect(tab2, R.id.itemHolder, 7, offset));
                        addRectToList(rectList, getItemRect(tab2, R.id.itemHolder, 8, offset));
                        highlightRectList(rectList);
                        for (Rect rect : rectList) {
                            clickableViews.add(rect);
                        }
                        tab2.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
                showAdviser(this.mContext.getString(R.string.interactive_annexed_hint_2), true, false, false);
                break;
            case 3:
                // Final annexation step: there is no "next" button and no shade, and
                // isLastTutorialStep reports true for annexed step 3, so closing stops the
                // tutorial without a confirmation.
                showAdviser(this.mContext.getString(R.string.interactive_annexed_hint_3), false, true, false);
                break;
        }
    }

    /**
     * Five attack steps. Steps 1 to 3 highlight the whole bounds of one view each, step 4 has a
     * "next" button without a shade, and step 5 is the final hint.
     */
    private synchronized void initAttackStep(final int step) {
        KievanLog.main("InteractiveController -> initAttackStep() " + step);
        final TutorialViewControl mContext = (TutorialViewControl)GameEngineController.getContext();
        if (currentRoot == null) {
            KievanLog.user("InteractiveController -> initAttackStep() " + step + " + -> error, currentRoot is null, clear views and stop");
            clearViews();
            return;
        }
        mContext.disableBackButton();
        backAllowed = false;
        attackTutorialStarted = true;

        switch (step) {
            case 1:
                this.mContext = LocaleManager.setLocale(this.mContext);
                final TutorialObject tab1 = getTutorial(step, R.id.countryInfoLayout, -1, -1, false);
                if (!tab1.breakStep) {
                    tab1.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab1.recycler.getGlobalVisibleRect(rect);
                            highlightRect(rect);
                            clickableViews.add(rect);
                            isCustomClick = true;
                            tab1.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
                showAdviser(this.mContext.getString(R.string.interactive_attack_hint_1), true, false, true);
                break;
            case 2:
                final TutorialObject tab2 = getTutorial(step, R.id.includeForAttack, -1, -1, false);
                if (!tab2.breakStep) {
                    tab2.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab2.recycler.getGlobalVisibleRect(rect);
                            highlightRect(rect);
                            clickableViews.add(rect);
                            isCustomClick = true;
                            tab2.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
                showAdviser(this.mContext.getString(R.string.interactive_attack_hint_2), true, false, true);
                break;
            case 3:
                final TutorialObject tab3 = getTutorial(step, R.id.sendArmyRecView, -1, -1, false);
                if (!tab3.breakStep) {
                    tab3.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab3.recycler.getGlobalVisibleRect(rect);
                            highlightRect(rect);
                            clickableViews.add(rect);
                            isCustomClick = true;
                            tab3.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
                showAdviser(this.mContext.getString(R.string.interactive_attack_hint_3), true, false, false);
                break;
            case 4:
                showAdviser(this.mContext.getString(R.string.interactive_attack_hint_4), true, true, false);
                break;
            case 5:
                showAdviser(this.mContext.getString(R.string.interactive_attack_hint_5), false, true, false);
                break;
        }
    }

    /**
     * Twelve diplomacy steps across two- and three-tab menus, with a confirmation after each menu
     * choice. stoppedGame is set so that stopTutorial does not resume the calendar. Only here is
     * the context checked with instanceof before disabling back.
     */
    private synchronized void initDiplomacyStep(final int step) {
        KievanLog.main("InteractiveController -> initDiplomacyStep() " + step);
        if (currentRoot == null) {
            KievanLog.user("InteractiveController -> initDiplomacyStep() " + step + " + -> error, currentRoot is null, clear views and stop");
            clearViews();
            return;
        }

        Context context = GameEngineController.getContext();
        if (context instanceof TutorialViewControl) {
            ((TutorialViewControl)context).disableBackButton();
        }
        backAllowed = false;
        stoppedGame = true;

        switch (step) {
            case 1:
                mContext = LocaleManager.setLocale(mContext);
                // A real idItem with position -1 highlights the whole view found by idRecycler and
                // makes it tappable.
                getTutorial(step, R.id.twoTabMenu, R.id.twoTabMenu, -1, false);
                showAdviser(mContext.getString(R.string.interactive_diplomacy_hint_1), false, false, false);
                break;
            case 2:
                // Saves the menu root so steps 4, 6 and 8 can return to it after a confirmation
                // dialog replaces currentRoot.
                thirdRoot = currentRoot;
                // Position 0 scrolls the menu list to its first item and highlights that item's
                // itemContainer after layout.
                getTutorial(step, R.id.rvMenuContainer, R.id.itemContainer, 0, false);
                showAdviser(mContext.getString(R.string.interactive_diplomacy_hint_1), false, false, false);
                break;
            case 3:
                getTutorial(step, R.id.buildInstantLayout, R.id.buildInstantLayout, -1, false);
                showAdviser(mContext.getString(R.string.interactive_diplomacy_hint_1), false, false, false);
                break;
            case 4:
                // When diplomacyTutorialFastForward resumed here, it sets isInterrupted, and the
                // freshly loaded root is kept instead of the stale saved one. The flag is
                // consumed, and the current root becomes the new saved root.
                if (!isInterrupted) {
                    currentRoot = thirdRoot;
                }
                isInterrupted = false;
                thirdRoot = currentRoot;
                getTutorial(step, R.id.rvMenuContainer, R.id.itemContainer, 3, false);
                showAdviser(mContext.getString(R.string.interactive_diplomacy_hint_2), false, false, false);
                break;
            case 5:
                getTutorial(step, R.id.yesButton, R.id.yesButton, -1, false);
                showAdviser(mContext.getString(R.string.interactive_diplomacy_hint_2), false, false, false);
                break;
            case 6:
                if (!isInterrupted) {
                    currentRoot = thirdRoot;
                }
                isInterrupted = false;
                thirdRoot = currentRoot;
                getTutorial(step, R.id.rvMenuContainer, R.id.itemContainer, 3, false);
                showAdviser(mContext.getString(R.string.interactive_diplomacy_hint_3), false, false, false);
                break;
            case 7:
                getTutorial(step, R.id.yesButton, R.id.yesButton, -1, false);
                showAdviser(mContext.getString(R.string.interactive_diplomacy_hint_3), false, false, false);
                break;
            case 8:
                if (!isInterrupted) {
                    currentRoot = thirdRoot;
                }
                isInterrupted = false;
                thirdRoot = currentRoot;
                // Step 8 shows a "next" button with no shade, so the player advances by tapping
                // "next" rather than a highlighted control.
                showAdviser(mContext.getString(R.string.interactive_diplomacy_hint_4), true, true, false);
                break;
            case 9:
                getTutorial(step, R.id.threeTabMenu, R.id.threeTabMenu, -1, false);
                showAdviser(mContext.getString(R.string.interactive_diplomacy_hint_5), false, false, false);
                break;
            case 10:
                getTutorial(step, R.id.rvMenuContainer, R.id.itemContainer, 4, false);
                showAdviser(mContext.getString(R.string.interactive_diplomacy_hint_6), false, false, false);
                break;
            case 11:
                getTutorial(step, R.id.yesButton, R.id.yesButton, -1, false);
                showAdviser(mContext.getString(R.string.interactive_diplomacy_hint_6), false, false, true);
                break;
            case 12:
                showAdviser(mContext.getString(R.string.interactive_diplomacy_hint_7), false, true, true);
                // Reaching the last diplomacy step reports progress on the diplomacy mission.
                MissionsController.getController().checkMissionForCompletion(MissionType.MISSION_DIPLOMACY, MissionType.MISSION_DIPLOMACY.toString(), 2);
                break;
        }
    }

    /**
     * Nine meeting steps: add an agreement, pick its type from a spinner popup, confirm, open the
     * meeting's details, vote, confirm, then a final hint. Step 0 ends the tutorial. The game
     * clock stays stopped from step 1 until step 9.
     */
    private synchronized void initMeetingsStep(final int step) {
        KievanLog.main("InteractiveController -> initMeetingsStep() " + step);
        final TutorialViewControl control = (TutorialViewControl)GameEngineController.getContext();
        if (currentRoot == null) {
            KievanLog.user("InteractiveController -> initMeetingsStep() " + step + " + -> error, currentRoot is null, clear views and stop");
            clearViews();
            return;
        }
        control.disableBackButton();
        backAllowed = false;
        meetingsTutorialStarted = true;

        switch (step) {
            case 0:
                stopTutorial();
                break;
            case 1:
                // Setting stoppedGame keeps the calendar paused if the tutorial is stopped midway.
                // Step 9 clears it, so finishing resumes the game.
                stoppedGame = true;
                mContext = LocaleManager.setLocale(this.mContext);
                initCurentRoot();
                getTutorial(step, R.id.addAgreement, R.id.addAgreement, -1, false);
                showAdviser(mContext.getString(R.string.interactive_meetings_hint_1), false, false, false);
                break;
            case 2:
                thirdRoot = currentRoot;
                getTutorial(step, R.id.typeSpinner, R.id.typeSpinner, -1, false);
                showAdviser(mContext.getString(R.string.interactive_meetings_hint_2), false, false, true);
                break;
            case 3:
                needInitNext = true;
                // Step 3 sets needInitNext, so the next step is initialized by incAdditionalStep
                // without waiting for a screen callback.
                final TutorialObject tab1 = getTutorial(step, R.id.spinnerPopupList, -1, -1, false);
                if (!tab1.breakStep) {
                    tab1.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Highlights the second row currently shown in the spinner popup.
                            // ListView child indexes count visible rows only.
                            View item = ((ListView)tab1.recycler).getChildAt(1);
                            Rect itemRect = new Rect();
                            item.getGlobalVisibleRect(itemRect);
                            highlightRect(itemRect);
                            clickableViews.add(itemRect);
                            tab1.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
                showAdviser(mContext.getString(R.string.interactive_meetings_hint_2), false, false, false);
                break;
            case 4:
                // Returns to the root saved in step 2, because the popup from step 3 is gone.
                currentRoot = thirdRoot;
                getTutorial(step, R.id.yesButton, R.id.yesButton, -1, false);
                showAdviser(mContext.getString(R.string.interactive_meetings_hint_2), false, false, false);
                break;
            case 5:
                initCurentRoot();
                // The position of the newly created meeting comes from MeetingsController, so its
                // details button is scrolled into view and highlighted.
                getTutorial(step, R.id.emptyRecView, R.id.detailsButton, MeetingsController.getInstance().getMeetingPosition(), false);
                showAdviser(mContext.getString(R.string.interactive_meetings_hint_3), false, false, false);
                break;
            case 6:
                getTutorial(step, R.id.detailsButton, R.id.detailsButton, -1, false);
                showAdviser(mContext.getString(R.string.interactive_meetings_hint_4), false, false, false);
                break;
            case 7:
                thirdRoot = currentRoot;
                final TutorialObject tab2 = new TutorialObject();
                tab2.recycler = currentRoot.findViewById(R.id.votesView);
                tab2.viewTreeObserver = tab2.recycler.getViewTreeObserver();
                tab2.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // By default, highlights vote items from position 1 up to, but not
                        // including, the last completely visible position. For example, a last
                        // visible position of 4 gives items 1, 2 and 3. A nonzero meetingId fixes
                        // the end at 6, which gives items 1 to 5.
                        int endVisibleIndex = ((LinearLayoutManager)((RecyclerView)tab2.recycler).getLayoutManager()).findLastCompletelyVisibleItemPosition();
                        if (meetingId != 0) {
                            endVisibleIndex = 6;
                        }
                        List<Rect> rectList = new ArrayList<>();
                        for (int i = 1; i < endVisibleIndex; i++) {
                            addRectToList(rectList, getItemRect(tab2, R.id.ivDeal, i, 0));
                        }
                        for (Rect rect : rectList) {
                            clickableViews.add(rect);
                        }
                        highlightRectList(rectList);
                        tab2.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
                showAdviser(mContext.getString(R.string.interactive_meetings_hint_5), false, false, false);
                break;
            case 8:
                needInitNext = true;
                getTutorial(step, R.id.yesButton, R.id.yesButton, -1, false);
                showAdviser(mContext.getString(R.string.interactive_meetings_hint_5), false, false, false);
                break;
            case 9:
                stoppedGame = false;
                // A tutorial resumed at step 9 has no saved root from earlier steps, so the
                // activity content view is used, and the end flag is consumed.
                if (!meetingTutorialIsEnd) {
                    currentRoot = thirdRoot;
                } else {
                    initCurentRoot();
                    meetingTutorialIsEnd = false;
                }
                showAdviser(mContext.getString(R.string.interactive_meetings_hint_6), false, true, false);
                break;
        }
    }

    /**
     * Calls the init method of the first started extra tutorial with the current additionalStep.
     * Nothing happens when none is started.
     */
    private void initNextAdditionalStep() {
        if (diplomacyTutorialStarted) {
            initDiplomacyStep(additionalStep);
        } else if (annexedTutorialStarted) {
            initAnnexedStep(additionalStep);
        } else if (attackTutorialStarted) {
            initAttackStep(additionalStep);
        } else if (meetingsTutorialStarted) {
            initMeetingsStep(additionalStep);
        }
    }

    /**
     * Clears only the in-memory copies. Callers clear the persisted flags themselves.
     */
    private void resetTutorialInProcess() {
        diplomacyTutorialInProcess = false;
        annexedTutorialInProcess = false;
        attackTutorialInProcess = false;
        meetingsTutorialInProcess = false;
    }

    /**
     * Builds the adviser overlay for one step. It first clears the previous overlay, so only one
     * exists at a time. It inflates the layout without attaching it and adds it only when
     * currentRoot is set. It wires the "next" and close controls, and records their screen
     * rectangles after layout.
     */
    private synchronized void showAdviser(String hint, final boolean showNextFinal, boolean showNextOver, boolean moveDown) {
        clearViews();
        mContext = GameEngineController.getContext();
        LayoutInflater inflater = (LayoutInflater) GameEngineController.getContext().getSystemService((Context.LAYOUT_INFLATER_SERVICE));
        tutorialView = inflater.inflate(R.layout.layout_interactive_tutorial, currentRoot, false);

        ImageView imFirst = tutorialView.findViewById(R.id.interDialogEmbed);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imFirst.getLayoutParams();
        if (moveDown) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        imFirst.setLayoutParams(params);

        vShade = tutorialView.findViewById(R.id.interShade);
        vNextAnimation = tutorialView.findViewById(R.id.btnNextAnimation);
        vHintEmbed = tutorialView.findViewById(R.id.interHintEmbed);
        vCloseEmbed = tutorialView.findViewById(R.id.interCloseEmbed);
        vNextEmbed = tutorialView.findViewById(R.id.interNextEmbed);
        vInterScroll = tutorialView.findViewById(R.id.interScroll);

        // Wraps the close label in <u> so it is drawn underlined. getText().toString() drops any
        // spans the label already had.
        String html = "<u>" + vCloseEmbed.getText().toString() + "</u>";
        vCloseEmbed.setText(Html.fromHtml(html));
        vShade.setVisibility(showNextOver ? View.INVISIBLE : View.VISIBLE);
        vNextEmbed.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                clickNext();
            }
        });

        OnOneClickListener forwardListener = new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // closeDialogOpened blocks a second confirmation while one is showing. The confirm
                // callback runs confirmStopAnyTutorial.
                if (!closeDialogOpened) {
                    ((BaseActivity)GameEngineController.getContext()).isBackPressed = true;
                    InteractiveController.getInstance().setCloseDialogOpened(true);
                    // During the main tutorial, a player whose "GoogleSignInTried" preference is
                    // unset gets a confirmation with hint 21. At the last step of an extra
                    // tutorial the close button stops at once. All other cases get the generic
                    // confirmation.
                    if (!GameEngineController.getShared().getBoolean("GoogleSignInTried", false) && InteractiveController.getInstance().getStep() != 0) {
                        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil().mes(R.string.interactive_hint_21).confirm(StorageListener.put(() -> InteractiveController.getInstance().confirmStopAnyTutorial())).get());
                    } else if (InteractiveController.getInstance().isLastTutorialStep()) {
                        stopTutorial();
                        InteractiveController.getInstance().setCloseDialogOpened(false);
                    } else {
                        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil().mes(R.string.interactive_confirmation).confirm(StorageListener.put(() -> InteractiveController.getInstance().confirmStopAnyTutorial())).get());
                    }
                }
            }
        };
        vCloseEmbed.setOnClickListener(forwardListener);

        vHintEmbed.setText(hint);
        if (showNextFinal) {
            vNextEmbed.setVisibility(View.VISIBLE);
            startButtonAnimation(vNextEmbed);
        } else {
            vNextEmbed.setVisibility(View.INVISIBLE);
        }
        if (currentRoot != null) {
            currentRoot.addView(tutorialView);
        }

        // Rectangles are valid only after layout, so the control areas are collected in a one-shot
        // global layout listener.
        tutorialView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                clickableControls.clear();
                Rect itemRect = new Rect();
                vCloseEmbed.getGlobalVisibleRect(itemRect);
                clickableControls.add(itemRect);

                if (showNextFinal) {
                    itemRect = new Rect();
                    vNextEmbed.getGlobalVisibleRect(itemRect);
                    clickableControls.add(itemRect);
                }
                tutorialView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // When the hint is taller than its scroll area, top gravity keeps the start of the
                // text visible instead of centring it.
                if (vInterScroll.getHeight() < vHintEmbed.getHeight()) {
                    FrameLayout.LayoutParams paramsText = (FrameLayout.LayoutParams) vHintEmbed.getLayoutParams();
                    paramsText.gravity = Gravity.TOP;
                    vHintEmbed.setLayoutParams(paramsText);
                }
            }
        });
    }

    /**
     * Waits for layout to capture the button's screen rectangle, then starts animationRunnable
     * after 2000 ms. The no-argument Handler uses the looper of the calling thread. clearViews
     * cancels every pending post.
     */
    private void startButtonAnimation(final OpenSansButton button) {
        if (animationHandler == null) {
            animationHandler = new Handler();
        }
        button.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btnNextRect = new Rect();
                button.getGlobalVisibleRect(btnNextRect);

                // Starting at -1 means the first run reaches stage 0 and waits another 2000 ms, so
                // the first frame appears about 4 s after layout.
                animationStage = -1;
                animationHandler.postDelayed(animationRunnable, ANIMATION_DELAY);
                button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    // Repeatedly expands and fades a copy of the "next" button around it, pausing between cycles
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run advances one stage. Stage 0 only hides the copy and schedules the pause
            // between cycles.
            animationStage++;
            if (animationStage == 0) {
                vNextAnimation.setVisibility(View.INVISIBLE);
                animationHandler.postDelayed(this, ANIMATION_DELAY);
                return;
            } else {
                vNextAnimation.setVisibility(View.INVISIBLE);
            }
            // Margins are measured from the screen edges, so reducing all four by the stage offset
            // enlarges the copy around the button. For example, with the button's left edge at
            // 300, stage 3 gives a left margin of 270.
            vNextAnimation.setAlpha(1f - animationStage * ANIMATION_DELTA_ALPHA);
            ((ViewGroup.MarginLayoutParams)vNextAnimation.getLayoutParams()).leftMargin = btnNextRect.left - animationStage * ANIMATION_DELTA_X;
            ((ViewGroup.MarginLayoutParams)vNextAnimation.getLayoutParams()).topMargin = btnNextRect.top - animationStage * ANIMATION_DELTA_Y;
            ((ViewGroup.MarginLayoutParams)vNextAnimation.getLayoutParams()).rightMargin = DisplayMetricsHelper.getScreenWidth() - btnNextRect.right - animationStage * ANIMATION_DELTA_X;
            ((ViewGroup.MarginLayoutParams)vNextAnimation.getLayoutParams()).bottomMargin = DisplayMetricsHelper.getScreenHeight() - btnNextRect.bottom - animationStage * ANIMATION_DELTA_Y;
            vNextAnimation.bringToFront();
            vNextAnimation.setVisibility(View.VISIBLE);
            // After stage 11 is drawn, the stage is reset to -1. The next run, 25 ms later,
            // becomes stage 0 and starts the pause.
            if (animationStage > ANIMATION_STEPS) {
                animationStage = -1;
            }

            animationHandler.postDelayed(this, ANIMATION_SPEED);
        }
    };

    /**
     * Ends whichever extra tutorial is active. It marks that tutorial finished in preferences, so
     * its *UiLoaded method never starts it again, and resets the shared step, the in-process state
     * and the saved root.
     */
    private void stopAdditionalTutorial() {
        if (meetingsTutorialStarted && !isLastTutorialStep()) {
            // Resumes the game when a meetings tutorial is abandoned before step 9. At step 9,
            // stoppedGame is already false, so stopTutorial resumes the game instead.
            CalendarController.getInstance().resumeGame();
        }
        if (diplomacyTutorialStarted) {
            diplomacyTutorialStarted = false;
            sharedPreferences.edit().putBoolean("DiplomacyTutorialFinished", true).apply();
            sharedPreferences.edit().putBoolean("DiplomacyTutorialInProcess", false).apply();
            DiplomacyController diplomacyController = DiplomacyController.getInstance();
            // Passes true when diplomacy is abandoned before step 12 and false on completion. The
            // country's diplomacy asset is then written to the repository, and the tutorial
            // country and tutorial mission are cleared.
            diplomacyController.resetDiplomacyState(additionalStep >= 12 ? false : true);
            new DiplomacyRepository().update(diplomacyController.getDiplomacyAsset(tutorialCountryId));
            tutorialCountryId = -1;
            MissionsController.getController().removeTutorialMission();
        } else if (annexedTutorialStarted) {
            annexedTutorialStarted = false;
            sharedPreferences.edit().putBoolean("AnnexedTutorialFinished", true).apply();
            sharedPreferences.edit().putBoolean("AnnexedTutorialInProcess", false).apply();
        } else if (attackTutorialStarted) {
            attackTutorialStarted = false;
            sharedPreferences.edit().putBoolean("AttackTutorialFinished", true).apply();
            sharedPreferences.edit().putBoolean("AttackTutorialInProcess", false).apply();
            tutorialCountryId = -1;
        } else if (meetingsTutorialStarted) {
            meetingsTutorialStarted = false;
            sharedPreferences.edit().putBoolean("MeetingsTutorialFinished", true).apply();
            sharedPreferences.edit().putBoolean("MeetingsTutorialInProcess", false).apply();
        }

        additionalStep = 0;
        startAdditionalTutorial = false;
        isInterrupted = false;
        thirdRoot = null;
        // Only diplomacy and attack clear tutorialCountryId. The step counter is reset for all
        // four tutorials.
        sharedPreferences.edit().putInt("AdditionalTutorialStep", 0).apply();
        resetTutorialInProcess();
    }

    /**
     * Resumes an annexation tutorial after a restart. It reloads step and country from
     * preferences, and does nothing when no country was saved. Otherwise it raises ANNEXED_COUNTRY
     * for that country, whose screen then reports through annexedUiLoaded.
     */
    public void annexedTutorialFastForward() {
        restoreAdditionalTutorial();
        if (tutorialCountryId == -1) {
            return;
        }

        annexedTutorialStarted = true;
        GameEngineController.onEvent(EventType.ANNEXED_COUNTRY, new BundleUtil().id(tutorialCountryId).get());
    }

    /**
     * Starts or resumes the annexation tutorial when its screen is ready, unless it already
     * finished. A fresh start sets step 1 and persists the in-process flag. A nonzero step that
     * does not belong to a started annexation tutorial is left alone.
     */
    public void annexedUiLoaded(ViewGroup root) {
        setUiLoaded(true);
        if (sharedPreferences.getBoolean("AnnexedTutorialFinished", false)) {
            return;
        }

        if (startAdditionalTutorial || additionalStep != 0) {
            if (additionalStep == 0) {
                additionalStep = 1;
                sharedPreferences.edit().putBoolean("AnnexedTutorialInProcess", true).apply();
            } else if (!annexedTutorialStarted) {
                return;
            }
            KievanLog.main("InteractiveController " + hashCode() +
                    (root == null ?
                    " annexedUiLoaded(), root is NULL" :
                    " annexedUiLoaded(), root is NOT NULL"));

            clearViews();
            if (root != null) {
                ourInstance.currentRoot = root;
            }
            // The 70 ms delay lets the screen lay out first. The lambda reads additionalStep when
            // it runs, not when it is posted.
            TimerController.postDelayed( () ->
                ourInstance.initAnnexedStep(additionalStep),
            70);
        }
    }

    /**
     * Advances the main tutorial after an in-game action is approved. It does nothing when no main
     * tutorial runs or when the engine is restarting. The next step is initialized here only when
     * needInitNext was set; otherwise the next uiLoaded does it.
     */
    public void approveAction() {
        KievanLog.log(KievanLog.getJumpMethod());
        if (ourInstance.getStep() == 0 || GameEngineController.isRestartInProcess() || GameEngineController.isControllerRestarted()) {
            return;
        }
        ourInstance.clearViews();
        ourInstance.incStep();
        if (ourInstance.isNeedInitNext()) {
            ourInstance.setNeedInitNext(false);
            ourInstance.initCurrentStep();
        }
    }

    /**
     * Resumes an attack tutorial by raising ATTACK_COUNTRY for the saved country. The three extra
     * arguments are set to -1.
     */
    public void attackTutorialFastForward() {
        restoreAdditionalTutorial();
        if (tutorialCountryId == -1) {
            return;
        }

        attackTutorialStarted = true;
        Bundle args = new BundleUtil().id(tutorialCountryId).get();
        args.putInt("diplomacyEventCountryId", -1);
        args.putInt("foreignOfferGems", -1);
        args.putInt("messageId", -1);
        GameEngineController.onEvent(EventType.ATTACK_COUNTRY, args);
    }

    public void attackUiLoaded(ViewGroup root) {
        setUiLoaded(true);
        if (sharedPreferences.getBoolean("AttackTutorialFinished", false)) {
            return;
        }

        // Same start-or-resume rules as annexedUiLoaded, using the attack flags.
        if (startAdditionalTutorial || additionalStep != 0) {
            if (additionalStep == 0) {
                additionalStep = 1;
                sharedPreferences.edit().putBoolean("AttackTutorialInProcess", true).apply();
            } else if (!attackTutorialStarted) {
                return;
            }
            KievanLog.main("InteractiveController " + hashCode() +
                    (root == null ?
                    " attackUiLoaded(), root is NULL" :
                    " attackUiLoaded(), root is NOT NULL"));

            clearViews();
            if (root != null) {
                ourInstance.currentRoot = root;
            }

            TimerController.postDelayed( () ->
                ourInstance.initAttackStep(additionalStep),
            70);
        }
    }

    /**
     * Picks the tutorial to resume. When one is already marked started, the persisted flags
     * decide: diplomacy is read through GameEngineController.getShared(), the others from this
     * class's preferences, and MeetingsActivity is opened only when it is not the current screen.
     * Otherwise the flags loaded by the constructor decide, and meetings always opens its
     * activity.
     */
    public void checkIfTutorialInProcess() {
        if (isAdditionalTutorialStarted()) {
            if (GameEngineController.getShared().getBoolean("DiplomacyTutorialInProcess", false)) {
                InteractiveController.getInstance().diplomacyTutorialFastForward();
            } else if (sharedPreferences.getBoolean("AnnexedTutorialInProcess", false)) {
                InteractiveController.getInstance().annexedTutorialFastForward();
            } else if (sharedPreferences.getBoolean("AttackTutorialInProcess", false)) {
                InteractiveController.getInstance().attackTutorialFastForward();
            } else if (sharedPreferences.getBoolean("MeetingsTutorialInProcess", false)) {
                InteractiveController.getInstance().meetingsTutorialFastForward(!(GameEngineController.getContext() instanceof MeetingsActivity));
            }
        } else if (annexedTutorialInProcess) {
            annexedTutorialFastForward();
        } else if (attackTutorialInProcess) {
            attackTutorialFastForward();
        } else if (diplomacyTutorialInProcess) {
            diplomacyTutorialFastForward();
        } else if (meetingsTutorialInProcess) {
            meetingsTutorialFastForward(true);
        }
    }

    /**
     * Removes all traces of the current step: it stops the shade, cancels every pending post on
     * animationHandler including the button pulse, empties the rectangle lists, and detaches the
     * overlay from both roots.
     */
    public void clearViews() {
        KievanLog.log(KievanLog.getJumpMethod());
        if (vShade != null) {
            vShade.stopAnimation();
            vShade.clear();
        }
        if (animationHandler != null) {
            animationHandler.removeCallbacksAndMessages(null);
        }
        clickableControls.clear();
        clickableViews.clear();
        draggableViews.clear();
        if (currentRoot != null) {
            currentRoot.removeView(tutorialView);
        }
        if (thirdRoot != null) {
            thirdRoot.removeView(tutorialView);
        }
    }

    /**
     * During an extra tutorial, advances its step and initializes it. Otherwise it advances the
     * main step by one and initializes it. For example, main step 7 becomes 8. incStep's jump from
     * 11 to 16 does not apply on this path.
     */
    public void clickNext() {
        if (additionalStep > 0) {
            incAdditionalStep();
            initNextAdditionalStep();
        } else {
            clearViews();
            int nextStep = ourInstance.getStep() + 1;
            ourInstance.setStep(nextStep);
            ourInstance.initStep(nextStep);
            isCustomClick = false;
        }
    }

    /**
     * While the main tutorial runs, it closes all dialogs and jumps to step 31, which shows only
     * the highlighted missions button and allows closing from outside. Otherwise it stops the
     * extra tutorial and releases the confirmation guard.
     */
    public void confirmStopAnyTutorial() {
        getInstance().clearViews();
        if (getInstance().getStep() != 0) {
            GameEngineController.getInstance().closeAllDialogs();
            getInstance().setStep(31);
            getInstance().initStep(31);
        } else {
            getInstance().stopTutorial();
            getInstance().setCloseDialogOpened(false);
        }
    }

    /**
     * Resumes diplomacy at the start of the group the saved step belongs to, and chooses the tab
     * to open. For example, a saved step of 6 becomes 4 on tab 2 with isInterrupted set, and 11
     * becomes 10 on tab 3. Step 1 adds no tab argument.
     */
    public void diplomacyTutorialFastForward() {
        KievanLog.log(KievanLog.getJumpMethod());
        restoreAdditionalTutorial();
        if (tutorialCountryId == -1) {
            return;
        }

        diplomacyTutorialStarted = true;
        Bundle args = new Bundle();
        args.putInt("countryId", tutorialCountryId);
        switch (additionalStep) {
            case 2:
            case 3:
                additionalStep = 2;
                args.putInt("tab", 2);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                additionalStep = 4;
                isInterrupted = true;
                args.putInt("tab", 2);
                break;
            case 8:
                isInterrupted = true;
                args.putInt("tab", 2);
                break;
            case 9:
                args.putInt("tab", 2);
                break;
            case 10:
            case 11:
                additionalStep = 10;
                args.putInt("tab", 3);
                break;
            case 12:
                args.putInt("tab", 3);
                break;
        }
        GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, args);
    }

    /**
     * Same start-or-resume rules as the other *UiLoaded methods. This one also marks diplomacy as
     * started itself, so the fresh-start path needs no other caller to set the flag.
     */
    public void diplomacyUiLoaded(ViewGroup root) {
        setUiLoaded(true);
        if (sharedPreferences.getBoolean("DiplomacyTutorialFinished", false)) {
            return;
        }

        if (startAdditionalTutorial || additionalStep != 0) {
            if (additionalStep == 0) {
                additionalStep = 1;
                sharedPreferences.edit().putBoolean("DiplomacyTutorialInProcess", true).apply();
            } else if (!diplomacyTutorialStarted) {
                return;
            }
            KievanLog.main("InteractiveController " + hashCode() +
                    (root == null ?
                    " diplomacyUiLoaded(), root is NULL" :
                    " diplomacyUiLoaded(), root is NOT NULL"));

            clearViews();
            if (root != null) {
                ourInstance.currentRoot = root;
            }
            diplomacyTutorialStarted = true;

            TimerController.postDelayed( () ->
                ourInstance.initDiplomacyStep(additionalStep),
            70);
        }
    }

    public int getAdditionalStep() {
        return additionalStep;
    }

    /**
     * Does nothing at step 0. Otherwise it dismisses any open confirmation dialogs on the UI
     * thread, clears the overlay, and increments and persists the step. A pending needInitNext
     * schedules the meetings step directly: 250 ms for step 4, when the spinner popup is closing,
     * and 70 ms for other steps.
     */
    public void incAdditionalStep() {
        if (additionalStep == 0) {
            return;
        }
        GameEngineController.runOnUiThread(() -> {
            for (Fragment fragment : ((BaseActivity)mContext).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseConfirmationMilitaryDialog) {
                    ((BaseConfirmationMilitaryDialog) fragment).dismiss();
                }
            }
        });
        clearViews();
        additionalStep++;
        sharedPreferences.edit().putInt("AdditionalTutorialStep", additionalStep).apply();
        if (isNeedInitNext()) {
            setNeedInitNext(false);
            if (meetingsTutorialStarted) {
                TimerController.postDelayed(() -> initMeetingsStep(additionalStep), additionalStep == 4 ? 250 : 70);
            }
        }
    }

    public List<Rect> getClickableControls() {
        return clickableControls;
    }

    public List<Rect> getClickableViews() {
        return clickableViews;
    }

    public List<Rect> getDraggableViews() {
        return draggableViews;
    }

    /**
     * Read from preferences on each call. apply() in setStep updates the in-memory value at once,
     * so a read right after a write sees the new step. 0 means no main tutorial.
     */
    public int getStep() {
        int currentStep = sharedPreferences.getInt("TutorialStep", 0);
        if (currentStep != 0) {
            KievanLog.log("InteractiveController " + hashCode() + " -> getStep(), step = " + currentStep);
        }
        return currentStep;
    }

    /**
     * Three modes. With a position, it scrolls the RecyclerView there and, after layout,
     * highlights idItem inside that holder. With only idItem, it highlights the whole view. With
     * neither, it just returns the view and observer. A missing view marks the object broken and
     * requests a retry. A missing holder or item after layout rewinds the tutorial and restarts
     * the screen.
     */
    public TutorialObject getTutorial(final int step, final int idRecycler, final int idItem, final int position, final boolean round) {
        final boolean scroll = (position != -1);
        final TutorialObject tutorial = new TutorialObject();
        tutorial.recycler = currentRoot.findViewById(idRecycler);
        if (tutorial.recycler == null) {
            tutorialError(tutorial);
            return tutorial;
        }

        tutorial.viewTreeObserver = tutorial.recycler.getViewTreeObserver();
        if (tutorial.viewTreeObserver == null) {
            stopTutorial();
            tutorial.breakStep = true;
            return tutorial;
        }

        // Listeners fire on a later layout pass, after the caller's showAdviser has cleared the
        // lists, so the rectangles added here survive whichever order a case calls the two methods
        // in.
        if (scroll) {
            ((RecyclerView)tutorial.recycler).scrollToPosition(position);
            tutorial.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                RecyclerView.ViewHolder holder = ((RecyclerView)tutorial.recycler).findViewHolderForAdapterPosition(position);
                if (holder == null) {
                    fastForward = true;
                    restartWithError(step);
                    return;
                }
                View item = holder.itemView.findViewById(idItem);
                if (item == null) {
                    fastForward = true;
                    restartWithError(step);
                    return;
                }

                Rect itemRect = new Rect();
                item.getGlobalVisibleRect(itemRect);

                if (round) {
                    highlightCircle(itemRect);
                } else {
                    highlightRect(itemRect);
                }

                // A SeekBar is dragged, not tapped, so its area goes to draggableViews.
                if (item instanceof SeekBar) {
                    draggableViews.add(itemRect);
                } else {
                    clickableViews.add(itemRect);
                }
                tutorial.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            if (idItem != -1) {
                tutorial.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        tutorial.recycler.getGlobalVisibleRect(rect);
                        highlightRect(rect);
                        clickableViews.add(rect);
                        tutorial.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
        // Reached on success, so a retry requested earlier in the same loop pass is cancelled.
        again = false;
        return tutorial;
    }

    /**
     * Dismisses open confirmation dialogs on the UI thread before advancing. Step 11 jumps to 16,
     * because initStep has no cases for 12 to 15. Every other step adds one.
     */
    public void incStep() {
        GameEngineController.runOnUiThread(() -> {
            for (Fragment fragment : ((BaseActivity)mContext).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseConfirmationMilitaryDialog) {
                    ((BaseConfirmationMilitaryDialog) fragment).dismiss();
                }
            }
        });

        if (InteractiveController.getInstance().getStep() == 11) {
            InteractiveController.getInstance().setStep(16);
        } else {
            InteractiveController.getInstance().setStep(InteractiveController.getInstance().getStep() + 1);
        }
    }

    /**
     * Requires the current context to be a BaseActivity. The content frame is the root the overlay
     * attaches to.
     */
    public void initCurentRoot() {
        currentRoot = (ViewGroup)((BaseActivity)GameEngineController.getContext()).findViewById(android.R.id.content);
    }

    public void initCurrentStep() {
        ourInstance.initStep(ourInstance.getStep());
    }

    /**
     * Sets up one main-tutorial step. It returns at once on the splash screen, the application
     * context, or during an engine restart. The loop repeats while a case or getTutorial sets
     * again, sleeping 150 ms between passes. On the fifth retry it sets fastForward, restarts the
     * screen and gives up. For example, five failed passes lead to a restart.
     */
    public synchronized void initStep(final int step) {
        KievanLog.main("InteractiveController -> initStep() " + step);
        Context context = GameEngineController.getContext();
        if (context instanceof SplashActivity || context instanceof KievanRusApplication || GameEngineController.isRestartInProcess() || GameEngineController.isControllerRestarted()) {
            return;
        }

        final TutorialViewControl mContext = (TutorialViewControl)context;
        again = false;
        retryCount = 0;

        do {
            if (again) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (again) {
                retryCount++;
            }
            // Reached only on a retry pass, because retryCount starts at 0 and grows only when
            // again is set.
            if (retryCount == 5) {
                fastForward = true;
                mContext.restart();
                KievanLog.user("InteractiveController -> initStep() " + step + " + -> retry count " + retryCount + ": retry limit exceeded, restart step completely");
                break;
            }

            if (currentRoot == null) {
                KievanLog.user("InteractiveController -> initStep() " + step + " + -> error, currentRoot is null, clear views and stop");
                clearViews();
                return;
            }

            mContext.disableBackButton();
            backAllowed = false;
            final TutorialObject tab0;

            switch (step) {
                case 1:
                    // Step 1 prepares game state: it makes a trade agreement available, adds
                    // tutorial resources when stone equals the CountryConstants.stone entry for
                    // the player's id, and recalculates budget growth and resource bonuses.
                    if (!DiplomacyController.getInstance().countriesWithTradeAgreementAvailable()) {
                        DiplomacyController.getInstance().initBaseAgreement();
                    }
                    if (PlayerCountry.getInstance().getFossilResources().getStone().intValue() == CountryConstants.stone[PlayerCountry.getInstance().getId()]) {
                        PlayerCountry.getInstance().addResForTutorial();
                    }
                    this.mContext = LocaleManager.setLocale(this.mContext);
                    initCurentRoot();
                    showAdviser(this.mContext.getString(R.string.interactive_hint_1), true, true,false);
                    TributeController.getInstance().updateBudgetGrowth();
                    UpdatesListener.baseBudgetUpdated();
                    FossilResourcesController.getInstance().recalculateBonus();
                    DomesticResourcesController.getInstance().recalculateBonus();
                    break;
                case 2:
                    initCurentRoot();
                    getTutorial(step, R.id.emptyRecView, R.id.icon, 2, true);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_2), false, false, false);
                    break;
                case 3:
                    initCurentRoot();
                    showAdviser(this.mContext.getString(R.string.interactive_hint_2), false, false, false);
                    TabHost tabs = currentRoot.findViewById(android.R.id.tabhost);
                    if (tabs != null) {
                        // Switches the production screen to the tab at TRADE_INDEX, when a TabHost
                        // exists.
                        tabs.setCurrentTab(TRADE_INDEX);
                    }
                    break;
                case 4:
                    initCurentRoot();
                    getTutorial(step, R.id.emptyRecView, R.id.buildButton, SALT_INDEX, false);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_2), false, false, false);
                    break;
                case 5:
                    tab0 = getTutorial(step, R.id.resourceRecView, -1, -1, false);
                    if (!tab0.breakStep) {
                        tab0.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect rect = new Rect();
                                tab0.recycler.getGlobalVisibleRect(rect);
                                highlightRect(rect);
                                clickableViews.add(rect);
                                isCustomClick = true;
                                tab0.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }

                    showAdviser(this.mContext.getString(R.string.interactive_hint_17), true, false, false);
                    break;
                case 6:
                    getTutorial(step, R.id.buildButton, R.id.buildButton, -1, false);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_18), false, false, false);
                    break;
                case 7:
                    initCurentRoot();
                    showAdviser(this.mContext.getString(R.string.interactive_hint_3), true, true, false);
                    break;
                case 8:
                    // These steps ask the player to press the back button, so back is enabled
                    // here.
                    mContext.enableBackButton();
                    backAllowed = true;
                    initCurentRoot();
                    getTutorial(step, R.id.backButton, R.id.backButton, -1, false);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_9), false, false, false);
                    break;
                case 9:
                    initCurentRoot();
                    getTutorial(step, R.id.emptyRecView, R.id.icon, BARRACKS_INDEX, true);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_9), false, false, false);
                    break;
                case 10:
                    initCurentRoot();
                    getTutorial(step, R.id.noButton, R.id.noButton, -1, false);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_9), false, false, false);
                    break;
                case 11:
                    thirdRoot = currentRoot;
                    OpenSansEditText quantity = currentRoot.findViewById(R.id.quantity);

                    SpinnerWithHeader houses = currentRoot.findViewById(R.id.productsSpinner);
                    // These views belong to a dialog that may not exist yet. Setting again retries
                    // the step after 150 ms.
                    if (quantity == null || houses == null) {
                        KievanLog.user("InteractiveController -> initStep() " + step + " + -> error, restart step");
                        again = true;
                        break;
                    }
                    again = false;
                    // Preselects the SAWMILL entry and a quantity of 100, so the player only has
                    // to confirm.
                    for (int i = 0; i < houses.getAdapter().getCount(); i++) {
                        if (houses.getAdapter().getItem(i) instanceof FossilBuildingType) {
                            if (houses.getAdapter().getItem(i) == FossilBuildingType.SAWMILL) {
                                houses.setSelection(i);
                                break;
                            }
                        }
                    }
                    quantity.setText("100");
                    getTutorial(step, R.id.yesButton, R.id.yesButton, -1, false);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_9), false, false, false);
                    break;
                case 16:
                    initCurentRoot();
                    showAdviser(this.mContext.getString(R.string.interactive_hint_19), true, true, false);
                    break;
                case 17:
                    mContext.enableBackButton();
                    backAllowed = true;
                    initCurentRoot();
                    getTutorial(step, R.id.backButton, R.id.backButton, -1, false);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_4), false, false, false);
                    break;
                case 18:
                    initCurentRoot();
                    getTutorial(step, R.id.emptyRecView, R.id.icon, 9, true);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_4), false, false, false);
                    break;
                case 19:
                    getTutorial(step, R.id.emptyRecView, R.id.draftTypeRound, 2, false);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_4), false, false, false);
                    break;
                case 20:
                    OpenSansEditText quantities = currentRoot.findViewById(R.id.quantity);
                    if (quantities == null) {
                        KievanLog.user("InteractiveController -> initStep() " + step + " + -> error, restart step");
                        again = true;
                        break;
                    }
                    // Prefills a quantity of 10 before highlighting the confirm button.
                    quantities.setText("10");
                    getTutorial(step, R.id.yesButton, R.id.yesButton, -1, false);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_4), false, false, false);
                    break;
                case 21:
                    initCurentRoot();
                    tab0 = getTutorial(step, android.R.id.tabs, -1, -1, false);
                    if (!tab0.breakStep) {
                        tab0.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect rect = new Rect();
                                tab0.recycler.getGlobalVisibleRect(rect);
                                // Highlights the band from 79% to 96% of the tab strip's width.
                                // For example, with a width of 1000 the left edge moves in 790 px
                                // and the right edge 40 px.
                                int width = rect.width();
                                rect.left += (int)(width * 0.79d);
                                rect.right -= (int)(width * 0.04d);
                                highlightRect(rect);
                                clickableViews.add(rect);
                                tab0.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                    showAdviser(this.mContext.getString(R.string.interactive_hint_5), false, false, false);
                    break;
                case 22:
                    initCurentRoot();
                    getTutorial(step, R.id.emptyRecView, R.id.buildRound, TRADE_INDEX, false);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_6), false, false, false);
                    break;
                case 23:
                    getTutorial(step, R.id.buildButton, R.id.buildButton, -1, false);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_6), false, false, false);
                    break;
                case 24:
                    // Step 24 must run while DraftActivity is current, or this cast throws
                    // ClassCastException.
                    currentRoot = (ViewGroup) ((DraftActivity) GameEngineController.getContext()).findViewById(android.R.id.content);
                    showAdviser(this.mContext.getString(R.string.interactive_hint_7), true, true, false);
                    break;
                case 29:
                    initCurentRoot();
                    showAdviser(this.mContext.getString(R.string.interactive_hint_14), true, true, false);
                    break;
                case 25:
                    initCurentRoot();
                    showAdviser(this.mContext.getString(R.string.interactive_hint_15), true, false, false);
                    getTutorial(step, R.id.infoMainButton, R.id.infoMainButton, -1, false);
                    break;
                case 26:
                    mContext.enableBackButton();
                    backAllowed = true;
                    initCurentRoot();
                    showAdviser(this.mContext.getString(R.string.interactive_hint_13), false, false, false);
                    getTutorial(step, R.id.backButton, R.id.backButton, -1, false);
                    break;
                case 27:
                    initCurentRoot();
                    showAdviser(this.mContext.getString(R.string.interactive_hint_13), false, false, false);
                    getTutorial(step, R.id.emptyRecView, R.id.icon, 3, true);
                    break;
                case 28:
                    initCurentRoot();
                    showAdviser(this.mContext.getString(R.string.interactive_hint_13), false, false, false);
                    getTutorial(step, R.id.emptyRecView, R.id.tributeLevel, 0, false);
                    break;
                case 30:
                    showAdviser(this.mContext.getString(R.string.interactive_hint_20), false, true, false);
                    // The close control of the last hint advances to step 31 instead of asking for
                    // confirmation.
                    View.OnClickListener onClickListener = v -> clickNext();
                    vCloseEmbed.setOnClickListener(onClickListener);
                    break;
                case 31:
                    initCurentRoot();
                    getTutorial(step, R.id.missionsButton, R.id.missionsButton, -1, false);
                    showAdviser("", false, false, false);
                    // Step 31 hides the adviser dialog, leaving only the highlighted missions
                    // button. closableOutside allows dismissing it by tapping elsewhere.
                    tutorialView.findViewById(R.id.interDialogEmbed).setVisibility(View.GONE);
                    tutorialView.findViewById(R.id.interDialogContentEmbed).setVisibility(View.GONE);
                    closableOutside = true;
                    break;
                case 32:
                    stopTutorial();
                    break;
            }
        } while (again);
    }

    /**
     * True while any extra tutorial is marked started.
     */
    public boolean isAdditionalTutorialStarted() {
        return diplomacyTutorialStarted || annexedTutorialStarted || attackTutorialStarted || meetingsTutorialStarted;
    }

    public boolean isBackAllowed() {
        return backAllowed;
    }

    public boolean isClosableOutside() {
        return closableOutside;
    }

    public boolean isCloseDialogOpened() {
        return closeDialogOpened;
    }

    public boolean isCustomClick() {
        return isCustomClick;
    }

    /**
     * The final steps are 12 for diplomacy, 3 for annexation, 5 for attack and 9 for meetings. The
     * main tutorial never counts as on its last step here.
     */
    public boolean isLastTutorialStep() {
        if (isAdditionalTutorialStarted()) {
            if (diplomacyTutorialStarted && additionalStep == 12) {
                return true;
            } else if (annexedTutorialStarted && additionalStep == 3) {
                return true;
            } else if (attackTutorialStarted && additionalStep == 5) {
                return true;
            } else if (meetingsTutorialStarted && additionalStep == 9) {
                return true;
            }
        }
        return false;
    }

    public boolean isNeedInitNext() {
        return needInitNext;
    }

    public boolean isStoppedGame() {
        return stoppedGame;
    }

    public synchronized boolean isUiLoaded() {
        return uiLoaded;
    }

    /**
     * Rewinds meetings to the start of the saved group: 2 to 4 become 1, and 6 to 8 become 5. At 9
     * it flags the end, so step 9 takes the activity's root. It then opens MeetingsActivity, or,
     * when already there, runs meetingsUiLoaded with no new root so currentRoot is kept.
     */
    public void meetingsTutorialFastForward(boolean startMeetings) {
        restoreAdditionalTutorial();
        meetingsTutorialStarted = true;
        switch (additionalStep) {
            case 2:
            case 3:
            case 4:
                additionalStep = 1;
                break;
            case 6:
            case 7:
            case 8:
                additionalStep = 5;
                break;
            case 9:
                meetingTutorialIsEnd = true;
                break;
        }

        if (startMeetings) {
            GameEngineController.getContext().startActivity(new Intent(GameEngineController.getContext(), MeetingsActivity.class));
        } else {
            meetingsUiLoaded(null);
        }
    }

    public void meetingsUiLoaded(ViewGroup root) {
        setUiLoaded(true);
        if (sharedPreferences.getBoolean("MeetingsTutorialFinished", false)) {
            return;
        }

        // Besides the usual start-or-resume rules, it needs at least ten countries from
        // CountriesController. A fresh start also stops the game clock.
        if ((startAdditionalTutorial || additionalStep != 0) && CountriesController.getInstance().getCountryNonSort().size() >= 10) {
            if (additionalStep == 0) {
                additionalStep = 1;
                sharedPreferences.edit().putBoolean("MeetingsTutorialInProcess", true).apply();
                CalendarController.getInstance().stopGame();
            } else if (!meetingsTutorialStarted) {
                return;
            }
            KievanLog.main("InteractiveController " + hashCode() +
                    (root == null ?
                            " meetingsUiLoaded(), root is NULL" :
                            " meetingsUiLoaded(), root is NOT NULL"));

            clearViews();
            if (root != null) {
                ourInstance.currentRoot = root;
            }

            TimerController.postDelayed( () ->
                ourInstance.initMeetingsStep(additionalStep),
            70);
        }
    }

    /**
     * Clears the started flags and the persisted in-process flags. additionalStep and the finished
     * flags are left unchanged.
     */
    public void resetTutorialStartedState() {
        diplomacyTutorialStarted = false;
        annexedTutorialStarted = false;
        attackTutorialStarted = false;
        meetingsTutorialStarted = false;
        sharedPreferences.edit().putBoolean("MeetingsTutorialInProcess", false).apply();
        sharedPreferences.edit().putBoolean("AttackTutorialInProcess", false).apply();
        sharedPreferences.edit().putBoolean("AnnexedTutorialInProcess", false).apply();
        sharedPreferences.edit().putBoolean("DiplomacyTutorialInProcess", false).apply();
    }

    /**
     * Asks the current screen to restart when it implements TutorialViewControl; otherwise it does
     * nothing.
     */
    public void restartWithError(int step) {
        Context context = GameEngineController.getContext();
        if (context instanceof TutorialViewControl) {
            ((TutorialViewControl)context).restart();
            KievanLog.user("InteractiveController -> initStep() " + step + " + -> retry count " + retryCount + ": retry limit exceeded, restart step completely");
        }
    }

    public void restoreAdditionalTutorial() {
        // Defaults to step 1 and no country (-1) when nothing was saved.
        additionalStep = sharedPreferences.getInt("AdditionalTutorialStep", 1);
        tutorialCountryId = sharedPreferences.getInt("TutorialCountryId", -1);
    }

    public void setCloseDialogOpened(boolean close) {
        closeDialogOpened = close;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public void setNeedInitNext(boolean need) {
        needInitNext = need;
    }

    public void setStartAdditionalTutorial(boolean startAdditionalTutorial) {
        this.startAdditionalTutorial = startAdditionalTutorial;
        OnOneClickListener.globalClick();
    }

    public void setStep(int step) {
        sharedPreferences.edit().putInt("TutorialStep", step).apply();
    }

    /**
     * Persisted so that the fast-forward methods can reopen the same country after a restart.
     */
    public void setTutorialCountryId(int id) {
        this.tutorialCountryId = id;
        sharedPreferences.edit().putInt("TutorialCountryId", id).apply();
    }

    public synchronized void setUiLoaded(boolean uiLoaded) {
        KievanLog.log("InteractiveController -> setUiLoaded() " + uiLoaded );
        this.uiLoaded = uiLoaded;
    }

    /**
     * Ends any tutorial: it writes main step 0, clears the overlay and stops an extra tutorial. It
     * resumes the calendar unless a step set stoppedGame, and restores back and play-button state
     * on the current activity.
     */
    public void stopTutorial() {
        Context context = GameEngineController.getContext();
        if (context instanceof TutorialViewControl) {
            ((TutorialViewControl)context).enableBackButton();
            KievanLog.log("InteractiveController " + hashCode() + " stopTutorial()");
        }
        isCustomClick = false;
        closableOutside = false;
        setStep(0);
        clearViews();
        // Read before stopAdditionalTutorial clears it. When an attack tutorial ends, the calendar
        // is resumed and then stopped again, so the game stays paused.
        boolean isAttacked = attackTutorialStarted;
        if (isAdditionalTutorialStarted()) {
            stopAdditionalTutorial();
        }
        if (!stoppedGame) {
            CalendarController.getInstance().resumeGame();
        }
        if (isAttacked) {
            CalendarController.getInstance().stopGame();
        }
        stoppedGame = false;
        SellOutInfoController.getInstance().setStartEasyTime();

        UpdatesListener.tutorialClosed();
        ((BaseActivity)GameEngineController.getContext()).startPlayBtnAnimation();
        ((BaseActivity)GameEngineController.getContext()).isBackPressed = false;
    }

    /**
     * Requests a retry of the whole step in initStep and tells the calling step to skip its own
     * listener.
     */
    public void tutorialError(TutorialObject tutorial) {
        KievanLog.user("InteractiveController -> initStep() " + getStep() + " + -> error, restart step");
        again = true;
        tutorial.breakStep = true;
    }

    /**
     * Entry point for the main tutorial when a screen is ready. With step 0, it drops the root
     * unless an extra tutorial uses it. Otherwise it pauses the calendar, rewinds once if
     * fastForward is set, stores the root, and initializes the persisted step after 70 ms.
     */
    public void uiLoaded(ViewGroup root) {
        setUiLoaded(true);
        KievanLog.main("InteractiveController " + hashCode() +
                (root == null ?
                        " uiLoaded(), root is NULL" :
                        " uiLoaded(), root is NOT NULL"));

        if (ourInstance.getStep() == 0) {
            if (additionalStep == 0) {
                currentRoot = null;
            }
            return;
        }

        clearViews();
        CalendarController.getInstance().pauseGame();

        if (fastForward) {
            KievanLog.main("InteractiveTutorial -> fast-forwarding to step " + ourInstance.getStep());
            // True means fastForward opened another activity or ended the tutorial, so nothing is
            // initialized on this screen.
            if (fastForward()) {
                return;
            }
        }

        if (root != null) {
            ourInstance.currentRoot = root;
        }

        TimerController.postDelayed( () ->
            ourInstance.initStep(ourInstance.getStep()),
        70);
    }

    /**
     * Result of getTutorial. recycler is the looked-up view, cast to RecyclerView or ListView only
     * by the steps that need it. breakStep tells the caller not to add its own layout listener.
     */
    class TutorialObject {
        public View recycler;
        public ViewTreeObserver viewTreeObserver;
        public boolean breakStep;
    }
}
