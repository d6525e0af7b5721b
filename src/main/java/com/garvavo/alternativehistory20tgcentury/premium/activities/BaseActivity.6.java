package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import androidx.fragment.app.FragmentManager;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.NewsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.UserSettingsDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType.Ministries;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ParleyWarUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TutorialViewControl;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MessagesUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Base screen for the game's activities. It pauses and saves the game when the screen leaves the
 * foreground, debounces key presses, and routes resource, mission and message clicks to the screen
 * that handles them.
 */
public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged,
        PopulationUpdated, MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl,
        UserSettingsDialog.UserMenuClickListener, UserSettingsDialog.GooglePlayServicesListener,
        View.OnClickListener, ViewCloseListener, BigResearchUpdated, ParleyWarUpdated {

    /**
     * Static, so the 200 ms key debounce is shared by every activity instance. A second key event
     * that arrives inside the window is swallowed and returns false.
     */
    public static boolean backClickTutorial;
    public FragmentManager fragmentManager;
    public boolean savedInstanceStateDone;
    /**
     * Starts true, so code that checks it before the first resume sees the screen as paused.
     */
    public boolean paused = true;
    protected NewsTextView newsView;
    private LoadingRestartTask restartTask;
    protected static boolean startOpen3DMap;
    public boolean isBackPressed = false;
    private GifDrawable sellOutAnimation;
    private ImageView ivPlayAnimFrame;
    private Handler playAnimationHandler = new Handler();
    private Animation playBtnAnim;
    /**
     * Static, so an interrupted play-button animation can be picked up by whichever activity
     * resumes next.
     */
    private static boolean delayPlayAnimation;
    protected SharedPreferences sharedPreferences;
    private boolean playAnimationStarted;
    private boolean isPlayBtnAnimation;

    @Override
    protected void onPause() {
        super.onPause();

        // The GIF frame index is stored so the animation can continue from the same frame after
        // the pause.
        if (sellOutAnimation != null) {
            GameEngineController.getShared().edit().putInt("indexFrame", sellOutAnimation.getCurrentFrameIndex()).apply();
        }

        KievanLog.main("BaseActivity -> onPause() <- " + this.getClass().getSimpleName());

        // Set before saving, so from here on no dialog is shown on this instance. The settings
        // dialog in onResourceClicked checks this flag.
        savedInstanceStateDone = true;
        // The save is skipped while a restart task is running. This keeps the pause from writing
        // the state that the restart is replacing.
        if (restartTask == null || restartTask.getStatus() != AsyncTask.Status.RUNNING) {
            saveGame(false, true);
        }
        paused = true;

        // The calendar is left running when the 3D map is being opened or a war end is pending.
        // Otherwise the last speed is stored before pausing, so it can be restored later.
        if (!startOpen3DMap && InvasionController.getInstance().getCurrentWarEnd() == null) {
            CalendarController calendarController = CalendarController.getInstance();
            calendarController.saveLastSpeed();
            calendarController.pauseGame();
        }

        saveStateAnimateMilitaryAnimate();

        KievanLog.main("BaseActivity " + this.hashCode() + " -> savedInstanceStateDone -> onPause() == TRUE, " + savedInstanceStateDone);

        // Dialogs opened by the additional tutorial are closed on pause rather than left behind on
        // the stopped screen.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            GameEngineController.getInstance().closeAllDialogs();
        }

        if (isPlayBtnAnimation) {
            if (playBtnAnim != null) {
                // The animation is flagged for replay only if it was cut off mid-run. One that
                // never started or already ended is not repeated.
                if (playBtnAnim.hasStarted() && !playBtnAnim.hasEnded()) {
                    delayPlayAnimation = true;
                }
                ivPlayAnimFrame.setVisibility(View.GONE);
                ivPlayAnimFrame.clearAnimation();
                playAnimationStarted = false;
            }
        }
        // A null token removes every pending callback, so no delayed animation step runs on a
        // paused screen.
        playAnimationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHighlightViewClosed() {
        HighlightController.getInstance().onHighlightViewClosed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!backClickTutorial) {
            backClickTutorial = true;
            TimerController.postDelayed(() -> backClickTutorial = false, 200L);
            // Java && binds tighter than ||. So this is (not back) OR (no additional tutorial AND
            // step <= 0). Back is intercepted whenever an additional tutorial is running or the
            // tutorial step is positive.
            if (keyCode != KeyEvent.KEYCODE_BACK || !InteractiveController.getInstance().isAdditionalTutorialStarted()
                    && InteractiveController.getInstance().getStep() <= 0) {
                return super.onKeyDown(keyCode, event);
            }
            // Back is routed through onBackPressed with isBackPressed set, so the back handling
            // can tell a hardware key from other calls.
            InteractiveController.getInstance().backAllowed = false;
            isBackPressed = true;
            onBackPressed();
        }
        // A handled key and a debounced key both report false.
        return false;
    }

    public void onResourceClicked(Enum clicked, boolean isProduction) {
        // While a highlight is active, further clicks are ignored. This stops a second navigation
        // from overwriting the current highlight.
        if (HighlightController.getInstance().getHighlightType() != null) {
            return;
        }
        HighlightController highlightController = HighlightController.getInstance();
        String button = String.valueOf(clicked);

        GameEngineController.disableClicks();
        Context context = GameEngineController.getContext();

        Class<?> destination = null;
        IndustryType industryType = IndustryType.getInd(button);

        // shouldHideAllTips: missions pass their name on (or open the settings dialog without a destination);
        // shouldFinish: the opened screen is started with FLAG_ACTIVITY_NO_HISTORY
        boolean shouldHideAllTips = true;
        boolean shouldFinish = true;

        // Embassy builds are excluded from the highlight even though they map to an industry type.
        if (industryType != IndustryType.NOTHING && !button.equals("BUILD_EMBASSY")) {
            HighlightController.getInstance().setHighlightType(clicked);
            HighlightController.getInstance().setProduct(isProduction);
        }
        Bundle extras = new Bundle();

        // The default branch treats every unmatched industry type as an IncomeGoldType. A clicked
        // enum of any other type would throw ClassCastException here.
        switch (industryType) {
            default:
                IncomeGoldType gold = (IncomeGoldType) clicked;
                switch (gold) {
                    case TRIBUTE:
                        destination = TributeActivity.class;
                        shouldHideAllTips = true;
                        break;
                    case DIPLOMACY:
                        extras.putString("ministriesType", Ministries.FOREIGN.name());
                        destination = MinistryActivity.class;
                        highlightController.setHighlightType(clicked);
                        break;
                    case MEETING_CANCEL:
                        destination = MeetingsActivity.class;
                        highlightController.setHighlightType(clicked);
                        break;
                    case SHOP:
                        destination = InAppShopActivity.class;
                        break;
                    case ARMY:
                        destination = DraftActivity.class;
                        highlightController.setHighlightType(clicked);
                        break;
                    case OFFICER:
                        extras.putString("ministriesType", Ministries.DEFENCE.name());
                        destination = MinistryActivity.class;
                        highlightController.setHighlightType(clicked);
                        // The defence ministry opened from an officer click stays in the back
                        // stack, unlike the other ministry targets.
                        shouldFinish = false;
                        break;
                    default:
                        destination = ProductionActivity.class;
                        highlightController.setHighlightType(clicked);
                        break;
                }
                break;
            case PARTY:
                extras.putString("ministriesType", Ministries.CULTURE.name());
                destination = MinistryActivity.class;
                break;
            case COLONIZATION:
                destination = ColoniesActivity.class;
                break;
            case ARMY_BUILDING:
            case ARMY_UNIT:
                destination = DraftActivity.class;
                // Already on the draft screen: the highlight is applied to the current layout
                // instead of starting a new copy.
                if (this instanceof DraftActivity) {
                    HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
                    return;
                }
                break;
            case POPULATION:
                destination = PopulationActivity.class;
                break;
            case FOSSIL:
                // A gold mine click goes to the shop instead of production. The game resumes and
                // no highlight is kept.
                if (IndustryType.getFossil(button) == FossilBuildingType.GOLD_MINE) {
                    CalendarController.getInstance().resumeGame();
                    highlightController.setHighlightType(null);
                    destination = InAppShopActivity.class;
                    shouldFinish = false;
                } else {
                    destination = ProductionActivity.class;
                }
                break;
            case FOOD:
            case MILITARY:
                destination = ProductionActivity.class;
                break;
            case MISSION:
                switch (IndustryType.getMission(button)) {
                    case RESEARCH_CONTRACT:
                    case HELP_COUNTRY:
                    case MISSION_DIPLOMACY:
                    case MERCHANT:
                    case STANDARD_TRADE_AGREEMENT:
                    case NONAGRESSION:
                    case STANDARD_NONAGRESSION:
                    case AMBASSADOR:
                    case DEFENCIVE_ALLIANCE:
                    case MAKE_REVOLUTION:
                    case OFFEND_STATE:
                    case SEND_ALLIED_ARMY:
                        extras.putString("ministriesType", Ministries.FOREIGN.name());
                        destination = MinistryActivity.class;
                        shouldHideAllTips = false;
                        break;
                    case HIRE_SPIES:
                    case HIRE_SABOTEURS:
                        destination = PopulationActivity.class;
                        break;
                    case DEFEND_COUNTRY:
                        destination = MilitaryCampaignsActivity.class;
                        break;
                    case MISSIONARY_WORK:
                        destination = ReligionActivity.class;
                        break;
                    case VOTE:
                    case MEETING_OFFER:
                        destination = MeetingsActivity.class;
                        break;
                    case INCREASE_UNIT_LEVEL:
                        destination = DraftActivity.class;
                        break;
                    case ROB_PROVINCE:
                    case SEND_MERCENARIES:
                    case ATTACK_ANY_STATE:
                    case INTIMIDATE_PROVINCE:
                    case HELP_PROVINCE:
                        destination = CountriesActivity.class;
                        break;
                    // Leaves destination null, so the settings dialog opens below instead of an
                    // activity.
                    case SAVE_GAME:
                        industryType = IndustryType.MISSION;
                        break;
                    default:
                        extras.putString("ministriesType", Ministries.FOREIGN.name());
                        destination = MinistryActivity.class;
                        highlightController.setHighlightType(clicked);
                        break;
                }
                break;
            case MESSAGE:
                switch (IndustryType.getMessage(button)) {
                    default:
                        extras.putString("ministriesType", Ministries.FOREIGN.name());
                        destination = MinistryActivity.class;
                        shouldHideAllTips = false;
                        break;
                }
                break;
            case GEMS:
            case SUBSCRIPTION:
                destination = InAppShopActivity.class;
                if (this instanceof InAppShopActivity) {
                    HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
                    return;
                }

                // From the parley trade screen, shouldFinish stays true. That screen is also
                // finished after the shop starts.
                if (this instanceof ParleyTradeOrResultActivity) break;

                shouldFinish = false;
                break;
        }

        // Only SAVE_GAME reaches this branch with a null destination. Every other path sets one,
        // which the Intent constructor needs.
        if (destination == null && shouldHideAllTips && industryType.equals(IndustryType.MISSION)) {
            UserSettingsDialog menu = new UserSettingsDialog();
            KievanLog.main("AnyActivity -> show UserSettingsDialog");

            final FragmentManager manager = fragmentManager = getSupportFragmentManager();
            // Showing a fragment after the state is saved would throw. The tag check also stops a
            // second copy of the dialog when clicks come in quickly.
            if (!savedInstanceStateDone && manager.findFragmentByTag("settingsDialog") == null) {
                menu.show(fragmentManager, "settingsDialog");
            }
        } else {
            Intent intent = new Intent(context, destination);
            intent.putExtras(extras);
            // Only missions that hide tips pass their name. Diplomatic missions set
            // shouldHideAllTips to false and open the foreign ministry without it.
            if (industryType.equals(IndustryType.MISSION) && shouldHideAllTips) {
                intent.putExtra("mission", button);
            }
            if (industryType.equals(IndustryType.MISSION) && shouldHideAllTips && destination == ReligionActivity.class) {
                intent.putExtra("tabId", 1);
            }
            if (destination == InAppShopActivity.class) {
                switch (industryType) {
                    case NOTHING:
                        // Only an industry type of NOTHING reaches the shop through this check and
                        // is sent to tab 4. GEMS, SUBSCRIPTION and the gold mine open the shop's
                        // default tab.
                        intent.putExtra("tabId", 4);
                        break;
                    default:
                        break;
                }
            }
            if (destination == StaffActivity.class) {
                intent.putExtra("tabId", 1);
            }
            if (destination == ColoniesActivity.class) {
                intent.putExtra("tabId", 1);
            }
            if (shouldFinish) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
            startActivity(intent);
            // The current screen is finished unless the click was GEMS or this is MainActivity.
            // The parley trade screen is always finished, because || binds after &&.
            if (industryType != IndustryType.GEMS && !(this instanceof MainActivity) || this instanceof ParleyTradeOrResultActivity) {
                finish();
            }
        }
    }

    public void onRestartClicked() {
        // The restart runs only after the user confirms. The runnable is stored through
        // StorageListener and handed to the confirm dialog.
        Runnable confirmRestartGame = StorageListener.put(() -> {
            GameEngineController.disableClicks();
            // The flag is set before the restart, presumably so the finished game is not credited
            // twice.
            CalendarController.getInstance().setBugfixDoubleWin(true);
            // Persisted, so the loading screen after the restart knows a restart is under way.
            sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();
            submitHighScore();

            KievanLog.user("EndGameOptionsDialog -> user chosen Restart");

            // Outside MainActivity, the restart is delegated to MainActivity through the "Restart"
            // extra. CLEAR_TOP removes the screens above it first.
            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                Intent startIntent = new Intent(GameEngineController.getContext().getApplicationContext(), MainActivity.class);
                startIntent.putExtra("Restart", true);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
            } else {
                restartGame(true);
            }
        });

        BundleUtil bundle = new BundleUtil()
                .mes(R.string.end_game_dialog_options_restart_confirmation)
                .confirm(confirmRestartGame);
        GameEngineController.onEvent(EventType.CONFIRM_DIALOG, bundle.get());
    }

    public void onNewsUpdated() {
        if (newsView != null) {
            // The text is replaced only when the top message has changed. This avoids needless
            // updates on the UI thread.
            if (!NewsController.getInstance().getTopMessage().equals(newsView.getText().toString())) {
                GameEngineController.runOnUiThread(() -> newsView.setText(NewsController.getInstance().getTopMessage()));
            }
        }
    }

    @Override
    public void onNewspaperUpdated() {
        animateNewspaperButton();
    }

    public void onMinistryActivityStart(Ministries ministryType, boolean starts) {
        final Context context = GameEngineController.getContext();
        final Intent intent = new Intent(context, MinistryActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("ministriesType", String.valueOf(ministryType));
        intent.putExtras(bundle);

        // When starts is true, the ministry opens with no history, the game resumes, and the
        // calling screen finishes unless it is MainActivity.
        if (starts) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            CalendarController.getInstance().resumeGame();
        }
        startActivity(intent);

        if (starts && !(context instanceof MainActivity)) finish();
    }

    public void onPendingMeetingsUpdated() {
        updateSideButtons();
    }

}
