/*
 * Drives a guided highlight overlay. It inflates a shade layer into the current screen, waits for
 * layout, and measures the on-screen rect of a target view, often a row in a RecyclerView. It cuts
 * that rect out of the shade and records it as clickable. A pending enum is stored with
 * setHighlightType, and uiLoaded, called with a screen's root, schedules initHighlight after 150
 * ms; initHighlight picks the tab and target for that enum and switches tabs first when needed.
 * Clicks are switched off through GameEngineController while a target is measured, and switched
 * back on by the layout listener or an 800 ms timer. onHighlightViewClosed detaches the overlay
 * and empties the recorded rects.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.InAppShopActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MapActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MilitaryCampaignsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MinistryActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ProductionActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.StaffActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.TributeActivity;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PartyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ViewCloseListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CircleOverlayView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one set of overlay state for the whole game, shared through getInstance, so a highlight
 * requested on one screen can be finished on the next.
 */
public class HighlightController implements ViewCloseListener {

    /**
     * Created eagerly when the class loads; every getInstance caller sees this same object and its
     * fields.
     */
    private static HighlightController ourInstance = new HighlightController();

    /**
     * Screen-coordinate rects of the highlighted targets, read through getClickableViews. Each
     * layout listener appends to it, and clearViews empties it.
     */
    private List<Rect> clickableViews;

    /**
     * The highlight still waiting to be shown; initHighlight sets it to null once a case has been
     * handled.
     */
    private Enum highlightType;
    /**
     * Copy of the pending type that uiLoaded can replay after highlightType has been cleared.
     * Cases that end the step set it to null so the step is not replayed.
     */
    private Enum highlightTypeTempStore;

    /**
     * Lets enableClicks call GameEngineController.enableClicks only once after each disableClicks,
     * even when both the listener and the timer fire.
     */
    private boolean clicksDisabled;
    /**
     * The inflated overlay; drawShade replaces it on every call.
     */
    private View highlightView;
    /**
     * Container the overlay is attached to unless isAddedToCurrent is set; getTabHost also
     * searches it for the tab host.
     */
    private ViewGroup parentRoot;
    /**
     * Set to true by highlightView; nothing in this class reads it.
     */
    public boolean subscriptionNeedClick;

    private CircleOverlayView vShade;
    /**
     * True when no highlight is in progress; initHighlight and highlightView set it to false, and
     * onHighlightViewClosed sets it back to true.
     */
    private boolean closeHighlight = true;
    /**
     * Root of the screen most recently passed to uiLoaded, mapUiLoaded or highlightView; target
     * views and RecyclerViews are looked up inside it.
     */
    private ViewGroup currentRoot;
    /**
     * Built lazily by getBitmap; clearViews replaces it with the shade's drawing cache.
     */
    private Bitmap bitmap;

    /**
     * For FOOD and FOSSIL, chooses the resource-count view (true) or the build button (false) as
     * the target.
     */
    private boolean isProduct;
    /**
     * Set only for SAVE_GAME, where the overlay goes into currentRoot, so that
     * onHighlightViewClosed detaches it from that parent instead of parentRoot.
     */
    private boolean isAddedToCurrent;

    /**
     * Tab indices are per screen and match the order of the tabs in each screen's TabHost.
     * Constants for different screens can share a value, for example TAB_SHOP_ADS and
     * TAB_SHOP_FREE_GEMS are both 4.
     */
    private final int TAB_PRODUCTION_MILITARY = 0;
    private final int TAB_PRODUCTION_DOMESTIC = 1;
    private final int TAB_PRODUCTION_FOSSIL = 2;
    private final int TAB_PRODUCTION_STORAGE = 3;

    private final int TAB_POPULATION_DRAFT = 1;

    private final int TAB_DIPLOMACY_MANAGE = 1;

    private final int TAB_DRAFT_DRILL = 2;

    private final int TAB_SHOP_ADS = 4;
    private final int TAB_SHOP_GOLD = 0;
    private final int TAB_SHOP_GEMS = 1;
    private final int TAB_SHOP_FREE_GEMS = 4;

    private final int TAB_DRAFT_BUILD = 3;

    private final int TAB_OFFICER = 1;

    private final int TAB_BUILD_EMBASSY = 1;

    private final int TAB_DRAFT_HIRE = 0;

    private final int TAB_MEETING_OFFER = 0;
    private final int TAB_DIPLOMACY_HELP = 2;
    private final int TAB_PARTY = 1;
    private final int TAB_COLONIZATION = 1;

    public static HighlightController getInstance() {
        return ourInstance;
    }

    public HighlightController() {
        clickableViews = new ArrayList<>();
    }

    /**
     * Drops the null that getItemRect returns for rows not yet bound, so only measured rects reach
     * the list.
     */
    private void addRectToList(List<Rect> itemRects, Rect itemRect) {
        if (itemRect != null)
            itemRects.add(itemRect);
    }

    /**
     * Resets the recorded rects and the shade drawing but leaves the overlay attached;
     * onHighlightViewClosed also detaches it.
     */
    private void clearViews() {
        KievanLog.main("HighlightController -> clearViews");
        clickableViews.clear();
        if (vShade != null) {
            KievanLog.main("HighlightController -> clearViews vShade != null stop anim");
            vShade.stopAnimation();
            vShade.clear();
            // The bitmap is taken from the cleared shade, so getBitmap does not need to build a
            // new one.
            bitmap = vShade.getDrawingCache();
        }
    }

    private void disableClicks() {
        GameEngineController.disableClicks();
        clicksDisabled = true;
    }

    /**
     * Each call inflates a new overlay and replaces highlightView and vShade. root only supplies
     * layout params and gates attaching; the overlay is added to currentRoot when addToCurrent is
     * true, otherwise to parentRoot.
     */
    private void drawShade(ViewGroup root, boolean addToCurrent) {
        LayoutInflater layoutInflater = (LayoutInflater) GameEngineController.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        highlightView = layoutInflater.inflate(R.layout.layout_highlight, root, false);
        vShade = highlightView.findViewById(R.id.highlightShade);
        vShade.setVisibility(View.VISIBLE);
        if (root != null) {
            if (addToCurrent) {
                currentRoot.addView(highlightView);
            } else {
                parentRoot.addView(highlightView);
            }
        }
    }

    /**
     * Safe to call repeatedly: it only acts after disableClicks, so the 800 ms timer and a
     * listener that already re-enabled clicks do not conflict.
     */
    private void enableClicks() {
        if (clicksDisabled) {
            GameEngineController.enableClicks();
            clicksDisabled = false;
        }
    }

    /**
     * Returns twice the index of the first DEFENCE action shown by MilitaryCampaignsActivity; for
     * example, DEFENCE at list index 2 gives 4. It returns -1 on any other screen or when no such
     * action exists.
     */
    private int getAttackCampaignPosition() {
        if (GameEngineController.getContext() instanceof MilitaryCampaignsActivity) {
            List<MilitaryAction> list = ((MilitaryCampaignsActivity) GameEngineController.getContext()).getActionsToShow();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType(false).equals(MilitaryActionType.DEFENCE)) {
                    return i * 2;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null when the row at that adapter position is not bound, for example when it is
     * scrolled out of view. Otherwise it returns the child view's visible rect in screen
     * coordinates.
     */
    private Rect getItemRect(RecyclerView recyclerView, int viewId, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return null;
        }
        View button = holder.itemView.findViewById(viewId);
        Rect rect = new Rect();
        button.getGlobalVisibleRect(rect);

        return rect;
    }

    /**
     * Returns a 1-based position: the first pending meeting whose getPlayerAgreed is -1 gives its
     * index plus one, so the third meeting gives 3. It returns -1 when no meeting matches.
     */
    private int getPendingMeetingPosition() {
        int i = 1;
        for (Meeting meeting : GameEngineController.getInstance().getMeetingsController().getPendingMeetings()) {
            if (meeting.getPlayerAgreed() == -1) {
                return i;
            }
            i += 1;
        }
        return -1;
    }

    /**
     * The tab host is found by the framework id android.R.id.tabhost under parentRoot, so tab
     * checks depend on setParentRoot having been called.
     */
    private TabHost getTabHost() {
        if (parentRoot != null) {
            return parentRoot.findViewById(android.R.id.tabhost);
        }
        return null;
    }

    /**
     * A view with zero width or height is not cut out of the shade, but callers still add its rect
     * to clickableViews.
     */
    private void highlightRect(final Rect rect) {
        if (rect.width() > 0 && rect.height() > 0) {
            vShade.drawRectangleForRect(rect);
        }
    }

    private void highlightRectList(List<Rect> rect) {
        vShade.drawRectangleForRect(rect);
    }

    /**
     * Highlights a single block in countriesRecView, from the viewId child of row 0 down to the
     * last visible row, or one row higher for missionary work. The left and right edges come from
     * row 0. The listener stays registered until both end rows can be measured.
     */
    private void highlightRectangleFirstToLast(final int viewId, final boolean isMissionary) {
        final RecyclerView recyclerView = currentRoot.findViewById(R.id.countriesRecView);

        if (recyclerView == null) {
            return;
        }

        drawShade(currentRoot, false);

        final ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                Rect itemRectFrom = getItemRect(recyclerView, viewId, 0);
                // For missionary work with rows 0 to 7 visible, the end row is 6; Math.max keeps
                // it at 0 when only one row is visible.
                Rect itemRectTo = getItemRect(recyclerView, viewId, isMissionary ? Math.max(lastVisibleItemPosition - 1, 0) : lastVisibleItemPosition);
                if (itemRectFrom == null || itemRectTo == null) {
                    return;
                }

                // Walk back to the last item that is actually laid out below the first one
                if (itemRectTo.bottom <= itemRectFrom.top) {
                    // Steps back one row at a time, stopping at a bound row with a non-zero
                    // bottom. If it reaches row 0 without one, it keeps the last rect it fetched.
                    while (lastVisibleItemPosition != 0) {
                        itemRectTo = getItemRect(recyclerView, viewId, lastVisibleItemPosition - 1);
                        lastVisibleItemPosition--;
                        if (itemRectTo != null && itemRectTo.bottom != 0) {
                            break;
                        }
                    }
                    if (itemRectTo == null) {
                        return;
                    }
                }
                // Combining the top of the first row with the bottom of the end row gives one rect
                // covering every row in between.
                Rect rect = new Rect(itemRectFrom.left, itemRectFrom.top,
                        itemRectFrom.right, itemRectTo.bottom);

                highlightRect(rect);
                clickableViews.add(rect);

                enableClicks();
                // Removed only after a rect has been added, so a pass where rows are not yet bound
                // is retried on the next layout.
                viewTreeObserver.removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Marks a highlight as in progress and dispatches on the category derived from the pending
     * enum's name. Most cases call isWrongTab first; when it switches tabs, the method returns
     * before highlightType is cleared, so the type stays pending. Cases either hook a layout
     * listener that draws the cut-out, or close the overlay at once when opening the right tab is
     * all the step needs.
     */
    private void initHighlight() {
        disableClicks();
        setCloseHighlight(false);

        // String.valueOf gives the enum constant's name, which is how IndustryType resolves the
        // category and, in some branches, the concrete type.
        String json = String.valueOf(highlightType);
        IndustryType type = IndustryType.getInd(json);

        switch (type) {
            case NOTHING: {
                // This branch treats highlightType as an IncomeGoldType.
                IncomeGoldType incomeGoldType = (IncomeGoldType) highlightType;
                switch (incomeGoldType) {
                    case GOLD_FOR_MINE:
                        if (isWrongTab(TAB_PRODUCTION_FOSSIL)) return;
                        setViewTreeObserver(FossilBuildingType.GOLD_MINE.ordinal(), R.id.buildButton);
                        break;
                    case ARMY:
                        if (isWrongTab(TAB_DRAFT_DRILL)) return;
                        // Reaching the drill tab completes this step, so the overlay is closed at
                        // once and the replay copy is cleared.
                        onHighlightViewClosed();
                        setHighlightTypeTempNull();
                        break;
                    case DIPLOMACY:
                        if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;
                        onHighlightViewClosed();
                        setHighlightTypeTempNull();
                        break;
                    case MEETING_CANCEL:
                        if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;
                        onHighlightViewClosed();
                        // Unlike the neighbouring cases, the replay copy is kept here, so a later
                        // uiLoaded can show this step again.
                        break;
                    case OFFICER:
                        if (isWrongTab(TAB_OFFICER)) return;
                        onHighlightViewClosed();
                        setHighlightTypeTempNull();
                        break;
                    case CLOUD_SAVE_FAILED:
                        setViewHighlight(R.id.deleteAllMessages, false);
                        break;
                    default:
                        break;
                }
                // Every case here except the gold mine resumes the calendar; the gold-mine case
                // still has a build button to highlight.
                if (incomeGoldType != IncomeGoldType.GOLD_FOR_MINE) {
                    CalendarController.getInstance().resumeGame();
                }
                break;
            }
            case FOOD:
                if (isWrongTab(TAB_PRODUCTION_DOMESTIC)) return;
                // When isProduct is set, the target is the resource-count view, and the 0.9 xScale
                // moves its left edge toward 0.
                if (isProduct) {
                    setViewTreeObserver(highlightType.ordinal(), R.id.currentResourceCount, 0.9f);
                } else {
                    setViewTreeObserver(highlightType.ordinal(), R.id.buildButton);
                }
                break;
            case FOSSIL:
                if (isWrongTab(TAB_PRODUCTION_FOSSIL)) return;
                if (isProduct) {
                    setViewTreeObserver(highlightType.ordinal(), R.id.currentResourceCount, 0.9f);
                } else {
                    setViewTreeObserver(highlightType.ordinal(), R.id.buildButton);
                }
                break;
            case MILITARY:
                if (isWrongTab(TAB_PRODUCTION_MILITARY)) return;
                setViewTreeObserver(highlightType.ordinal(), R.id.startButton);
                break;
            case POPULATION:
                if (isWrongTab(TAB_POPULATION_DRAFT)) return;
                // For POPULATION the concrete segment is looked up again from the name and turned
                // into a row position, for example SPIES becomes row 1.
                PopulationSegmentType populationType = IndustryType.getPopulation(json);
                setViewTreeObserver(setRecyclerPosition(populationType), R.id.buildRound);
                break;
            case ARMY_BUILDING:
                if (isWrongTab(TAB_PRODUCTION_STORAGE)) return;
                setViewTreeObserver(setRecyclerPosition((ArmyBuildType) highlightType), R.id.buildRound);
                break;
            case GEMS:
                if (isWrongTab(TAB_SHOP_GEMS)) return;
                onHighlightViewClosed();
                highlightTypeTempStore = null;
                break;
            case SUBSCRIPTION:
                if (isWrongTab(TAB_SHOP_GEMS)) return;
                // Scrolls emptyRecView to row 8 before closing the overlay; no cut-out is drawn
                // for subscriptions.
                scrollToPosition(8);
                onHighlightViewClosed();
                highlightTypeTempStore = null;
                break;
            case ARMY_UNIT:
                if (isWrongTab(TAB_DRAFT_HIRE)) return;
                ArmyUnitType armyBuildType = (ArmyUnitType) highlightType;
                setViewTreeObserver(setRecyclerPosition(armyBuildType), R.id.itemContainer);
                break;
            case PARTY:
                if (isWrongTab(TAB_PARTY)) return;
                PartyType partyType = (PartyType) highlightType;
                setViewTreeObserver(setRecyclerPosition(partyType), R.id.buildRound);
                break;
            case COLONIZATION:
                // The tab is checked only while the additional tutorial runs; otherwise the step
                // is marked closed without checking the tab.
                if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    if (isWrongTab(TAB_COLONIZATION)) return;
                }
                setCloseHighlight(true);
                break;
            case MISSION:
                MissionType missionType = IndustryType.getMission(json);
                switch (missionType) {
                    case BUILD_EMBASSY:
                        if (isWrongTab(TAB_BUILD_EMBASSY)) return;
                        highlightType = MissionType.BUILD_EMBASSY;
                        // The overlay is attached to currentRoot through parentRoot. The target is
                        // the itemContainer of row 0 in rvMenuContainer, and an xScale of 1.0
                        // leaves its left edge unchanged.
                        parentRoot = currentRoot;
                        setViewTreeObserver(0, R.id.itemContainer, R.id.rvMenuContainer, 1.0f);
                        break;
                    case MEETING_OFFER:
                        if (isWrongTab(TAB_MEETING_OFFER)) return;
                        setViewHighlight(R.id.addAgreement, false);
                        break;
                    case VOTE:
                        if (isWrongTab(TAB_MEETING_OFFER)) return;
                        // getPendingMeetingPosition gives the row of the first meeting still
                        // waiting for the player's vote.
                        setViewTreeObserver(getPendingMeetingPosition(), R.id.detailsButton);
                        break;
                    case INCREASE_UNIT_LEVEL:
                        if (isWrongTab(TAB_DIPLOMACY_HELP)) return;
                        setCloseHighlight(true);
                        setHighlightTypeTempNull();
                        break;
                    case HIRE_SPIES:
                    case HIRE_SABOTEURS:
                        if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;
                        // The segment name is the text after the first underscore: "HIRE_SPIES"
                        // gives "SPIES", so row 1, and "HIRE_SABOTEURS" gives "SABOTEURS", so row
                        // 2.
                        int intelligencePosition = setRecyclerPosition(IndustryType.getPopulation(json.substring(json.indexOf("_") + 1)));
                        setViewTreeObserver(intelligencePosition, R.id.buildRound);
                        break;
                    case HELP_COUNTRY:
                        if (isWrongTab(TAB_DIPLOMACY_HELP)) return;
                        setCloseHighlight(true);
                        setHighlightTypeTempNull();
                        break;
                    case DEFEND_COUNTRY:
                        // No tab check here; when no DEFENCE action is found, nothing is
                        // highlighted and clicks come back through the 800 ms timer.
                        int position = getAttackCampaignPosition();
                        if (position != -1) {
                            setViewTreeObserver(position, R.id.itemRow);
                        }
                        break;
                    case MERCHANT:
                    case AMBASSADOR:
                    case NONAGRESSION:
                        if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;
                        setCloseHighlight(true);
                        highlightTypeTempStore = null;
                        break;
                    case ATTACK_ANY_STATE:
                        // An offset of 1 leaves out the last visible country row; each remaining
                        // row gets its own cut-out.
                        setViewTreeObserverForCountries(R.id.sendImage, 1);
                        break;
                    case STANDARD_NONAGRESSION:
                    case STANDARD_TRADE_AGREEMENT:
                    case DEFENCIVE_ALLIANCE:
                    case RESEARCH_CONTRACT:
                    case OFFEND_STATE:
                    case MAKE_REVOLUTION:
                    case SEND_ALLIED_ARMY:
                        if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;
                        highlightRectangleFirstToLast(R.id.sendImage, false);
                        break;
                    case SEND_MERCENARIES:
                    case ROB_PROVINCE:
                    case INTIMIDATE_PROVINCE:
                    case HELP_PROVINCE:
                        highlightRectangleFirstToLast(R.id.sendImage, false);
                        break;
                    case MISSIONARY_WORK:
                        highlightRectangleFirstToLast(R.id.sendImage, true);
                        break;
                    case SAVE_GAME:
                        // Marks the overlay as a child of currentRoot so that
                        // onHighlightViewClosed removes it from there.
                        isAddedToCurrent = true;
                        drawShade(currentRoot, true);
                        // This listener removes itself once the save button has been found.
                        final ViewGroup saveGameRoot = currentRoot;
                        saveGameRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                View saveGameButton = saveGameRoot.findViewById(R.id.cloudOption);
                                if (saveGameButton == null) {
                                    return;
                                }
                                saveGameRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                final Rect rect = new Rect();
                                saveGameButton.getGlobalVisibleRect(rect);

                                highlightRect(rect);
                                clickableViews.add(rect);
                                enableClicks();
                            }
                        });
                        break;
                    case MISSION_DIPLOMACY:
                        if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;
                        // Picks the first country in unsorted order whose relationship is below
                        // 75, for example relationships 80 and 60 select the second country. If
                        // none qualifies, it picks a random country, then raises COUNTRY_ON_MAP
                        // with that country's id.
                        int missionRelationship = -1;
                        for (Country modelCountry : CountriesController.getInstance().getCountryNonSort()) {
                            if (modelCountry.getRelationship() < 75.0) {
                                missionRelationship = modelCountry.getId();
                                break;
                            }
                        }
                        if (missionRelationship == -1) missionRelationship = CountriesController.getInstance().getCountryNonSort().get(
                                RandomHelper.randomBetween(0, CountriesController.getInstance().getCountryNonSort().size() - 1)).getId();
                        GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(missionRelationship).get());
                        setCloseHighlight(true);
                        highlightTypeTempStore = null;
                        break;
                    default:
                        break;
                }
                break;
            case MESSAGE:
                IndustryType.getMessage(json).ordinal();
                // Messages use the same first-to-last row block as the diplomacy missions.
                if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;
                highlightRectangleFirstToLast(R.id.sendImage, false);
                break;
            default:
                break;
        }
        // The pending type is handled, so it is cleared; highlightTypeTempStore still holds it
        // unless a case set that to null.
        highlightType = null;
        // Switches clicks back on after 800 ms even when no layout listener ever finds its target.
        TimerController.postDelayed(() -> enableClicks(), 800);
    }

    /**
     * Allocates a full-screen ARGB_4444 bitmap at 2 bytes per pixel. On Map3DActivity, 300 is
     * added to the screen height and that value is passed as the width, with the screen width as
     * the height; a 1080x1920 screen gives a bitmap 2220 wide and 1080 tall.
     */
    private void initHighlightBitmap() {
        KievanLog.log("CircleOverlayView -> createWindowFrame() -> HighlightController initHighlightBitmap()");

        int height = DisplayMetricsHelper.getScreenHeight();
        int width = DisplayMetricsHelper.getScreenWidth();

        if (GameEngineController.getContext() instanceof Map3DActivity) {
            height += 300;
            bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_4444);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
    }

    /**
     * On the map screen the target is always the toolbar button, whatever type is pending.
     */
    private void initMapToolbarHighlight() {
        disableClicks();
        setCloseHighlight(false);

        setViewHighlight(R.id.btToolbar, false);
        TimerController.postDelayed(() -> enableClicks(), 800);
    }

    /**
     * Only reads the tab, unlike isWrongTab; with no tab host it reports true.
     */
    private boolean isAnotherTabHost(int tabId) {
        TabHost tabHost = getTabHost();
        if (tabHost == null) return true;
        return tabHost.getCurrentTab() != tabId;
    }

    /**
     * Returns false, meaning continue, when the tab is already current or the activity's
     * savedInstanceStateDone flag is set; in that second case the tab is not switched. Otherwise
     * it switches the tab and returns true so the caller stops. With no tab host, it closes the
     * overlay, drops the pending type and restores clicks. The context is cast to BaseActivity.
     */
    private boolean isWrongTab(int tabId) {
        TabHost tabHost = getTabHost();
        if (tabHost != null) {
            if (tabHost.getCurrentTab() == tabId) {
                return false;
            }
            if (((BaseActivity) GameEngineController.getContext()).savedInstanceStateDone) {
                return false;
            }
            tabHost.setCurrentTab(tabId);
            return true;
        }
        onHighlightViewClosed();
        highlightType = null;
        enableClicks();
        return true;
    }

    /**
     * Does nothing when the screen has no emptyRecView.
     */
    private void scrollToPosition(int position) {
        RecyclerView recyclerView = currentRoot.findViewById(R.id.emptyRecView);

        if (recyclerView == null) {
            return;
        }

        recyclerView.scrollToPosition(position);
    }

    /**
     * Maps a building type to its row in the storage list, for example FORGE to 3; unlisted types
     * go to row 0.
     */
    private int setRecyclerPosition(ArmyBuildType armyBuildType) {
        switch (armyBuildType) {
            case BARRACKS:
                return 1;
            case SHIPYARD:
                return 2;
            case FORGE:
                return 3;
            case WORKSHOP:
                return 4;
            case AERODROME:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Maps a unit type to its row in the hire list, for example HORSEMAN to 3; unlisted types go
     * to row 0.
     */
    private int setRecyclerPosition(ArmyUnitType armyUnitType) {
        switch (armyUnitType) {
            case SPEARMAN:
                return 1;
            case ARCHER:
                return 2;
            case HORSEMAN:
                return 3;
            case SIEGE_WEAPON:
                return 4;
            case WARSHIP:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Party rows start at 0 for FEAST; any other type goes to row 4.
     */
    private int setRecyclerPosition(PartyType partyType) {
        switch (partyType) {
            case FEAST:
                return 0;
            case FAIR:
                return 1;
            case CARNIVAL:
                return 2;
            case TOURNAMENT:
                return 3;
            default:
                return 4;

        }
    }

    /**
     * SPIES is row 1 and SABOTEURS row 2; any other segment goes to row 0.
     */
    private int setRecyclerPosition(PopulationSegmentType populationSegmentType) {
        switch (populationSegmentType) {
            case SPIES:
                return 1;
            case SABOTEURS:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Looks up viewId directly under currentRoot, outside any RecyclerView. The listener removes
     * itself on the first layout pass, so a view missing at that moment is not retried, and clicks
     * then come back through the caller's 800 ms timer.
     */
    private void setViewHighlight(final int viewId, final boolean resizeShapeHalfWidth) {
        drawShade(currentRoot, false);

        final ViewTreeObserver viewTreeObserver = currentRoot.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this);

                final Rect rect = new Rect();
                final View button = currentRoot.findViewById(viewId);

                if (button == null)
                    return;

                button.getGlobalVisibleRect(rect);

                // Trims a quarter of the width from the top and the right, even though top is
                // vertical: a width of 200 gives 50, so top moves down by 50 and right moves in by
                // 50.
                if (resizeShapeHalfWidth) {
                    int dimension = (int) (rect.width() * 0.25);
                    rect.top = rect.top + dimension;
                    rect.right = rect.right - dimension;
                }
                highlightRect(rect);
                clickableViews.add(rect);

                enableClicks();
            }
        });
    }

    /**
     * Scrolls first so the target row is bound on the next layout pass, then measures its viewId
     * child inside emptyRecView. The listener removes itself on its first call, so a row that is
     * not bound yet gets no cut-out.
     */
    private void setViewTreeObserver(final int position, final int viewId) {
        final RecyclerView recyclerView = currentRoot.findViewById(R.id.emptyRecView);

        if (recyclerView == null) {
            return;
        }

        recyclerView.scrollToPosition(position);
        drawShade(currentRoot, false);

        final ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A dead observer means the layout it belonged to has gone, so the overlay is
                // closed instead of measured.
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);

                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder == null) {
                        return;
                    }
                    View view = holder.itemView.findViewById(viewId);
                    if (view == null) {
                        return;
                    }
                    final Rect rect = new Rect();
                    view.getGlobalVisibleRect(rect);

                    highlightRect(rect);
                    clickableViews.add(rect);
                } else {
                    onHighlightViewClosed();
                }
                enableClicks();
            }
        });
    }

    /**
     * Uses the default list, emptyRecView.
     */
    private void setViewTreeObserver(int position, int viewId, float xScale) {
        setViewTreeObserver(position, viewId, R.id.emptyRecView, xScale);
    }

    /**
     * The listener is removed once the rect has been added to clickableViews.
     * xScale pulls the left edge toward 0; for example, 0.9 turns left=100 into 90.
     */
    private void setViewTreeObserver(final int position, final int viewId, int recyclerViewId, final float xScale) {
        // Unlike the two-argument version, this listener stays registered until the row and its
        // view are found and the rect has been scaled.
        RecyclerView recyclerView = currentRoot.findViewById(recyclerViewId);
        if (recyclerView == null) {
            return;
        }

        recyclerView.scrollToPosition(position);
        drawShade(currentRoot, false);

        final ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder == null) {
                    return;
                }
                View view = holder.itemView.findViewById(viewId);
                if (view == null) {
                    return;
                }
                final Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                rect.left = (int)(rect.left * xScale);

                highlightRect(rect);
                clickableViews.add(rect);
                viewTreeObserver.removeOnGlobalLayoutListener(this);

                enableClicks();
            }
        });
    }

    /**
     * Gives each row from 0 to lastVisible minus offset its own rect; with rows 0 to 5 visible and
     * offset 1, rows 0 to 4 are used. All of them become clickable and are drawn together. If no
     * row is bound yet, the listener waits for the next layout.
     */
    private void setViewTreeObserverForCountries(final int viewId, final int offset) {
        final RecyclerView recyclerView = currentRoot.findViewById(R.id.countriesRecView);

        if (recyclerView == null) {
            return;
        }

        drawShade(currentRoot, false);

        final ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int lastPosition = layoutManager.findLastVisibleItemPosition();

                List<Rect> rects = new ArrayList<>();
                for (int position = 0; position <= lastPosition - offset; position++) {
                    addRectToList(rects, getItemRect(recyclerView, viewId, position));
                }
                if (rects.isEmpty()) {
                    return;
                }
                for (Rect rect: rects) {
                    clickableViews.add(rect);
                }
                highlightRectList(rects);
                viewTreeObserver.removeOnGlobalLayoutListener(this);

                enableClicks();
            }
        });
    }

    /**
     * Creates the bitmap only when none exists; setBitmapNull forces a fresh one sized for the
     * current screen.
     */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            initHighlightBitmap();
        }
        return bitmap;
    }

    /**
     * Returns the live list, so callers see later additions and clears.
     */
    public List<Rect> getClickableViews() {
        return clickableViews;
    }

    public Enum getHighlightType() {
        return highlightType;
    }

    /**
     * Highlights any view by id without going through initHighlight. It pauses the calendar
     * display and waits 100 ms, then draws the overlay; clicks come back after another 800 ms.
     */
    public void highlightView(final ViewGroup root, final int viewId) {
        KievanLog.log("HighlightController -> highlightView()");
        clearViews();
        CalendarController.getInstance().switchToPauseButton();
        subscriptionNeedClick = true;
        if (root != null) {
            currentRoot = root;
        }

        TimerController.postDelayed(() -> {
            disableClicks();
            setCloseHighlight(false);
            setViewHighlight(viewId, false);
            TimerController.postDelayed(() -> enableClicks(), 800);
        }, 100);
    }

    public boolean isCloseHighlight() {
        return closeHighlight;
    }

    /**
     * Returns false only when the player already sees the screen and tab for that income type, for
     * example GOLD_FOR_MINE on ProductionActivity's tab 2. OFFICER counts only in the defence
     * ministry. Types with no case return true.
     */
    public boolean isIncomeGoldListener(IncomeGoldType incomeGoldType) {
        Context context = GameEngineController.getContext();
        switch (incomeGoldType) {
            case TRIBUTE:
                return !(context instanceof TributeActivity);
            case GOLD_FOR_MINE: {
                if (context instanceof ProductionActivity) {
                    return isAnotherTabHost(TAB_PRODUCTION_FOSSIL);
                }
                return true;
            }
            case SHOP:
                if (context instanceof InAppShopActivity) {
                    return isAnotherTabHost(TAB_SHOP_GOLD);
                }
                return true;
            case ARMY:
                if (context instanceof StaffActivity) {
                    return isAnotherTabHost(TAB_DRAFT_DRILL);
                }
                return true;
            case OFFICER:
                if (context instanceof MinistryActivity && ((MinistryActivity)context).getMinistry() == MinistriesType.Ministries.DEFENCE) {
                    return isAnotherTabHost(TAB_OFFICER);
                }
                return true;
            case DIPLOMACY:
                if (context instanceof MinistryActivity) {
                    return isAnotherTabHost(TAB_DIPLOMACY_MANAGE);
                }
                return true;
        }
        return true;
    }

    public boolean isProduct() {
        return isProduct;
    }

    /**
     * Unlike uiLoaded, it ignores the pending type and only highlights the toolbar. It does so 150
     * ms later, and only if the current context is still a MapActivity.
     */
    public void mapUiLoaded(final ViewGroup root) {
        if (root == null) {
            KievanLog.log("HighlightController mapUiLoaded(), root is NULL " + hashCode());
        } else {
            KievanLog.log("HighlightController mapUiLoaded(), root is NOT NULL " + hashCode());
        }
        clearViews();
        CalendarController.getInstance().switchToPauseButton();

        if (root != null) {
            currentRoot = root;
        }

        TimerController.postDelayed(() -> {
            if (GameEngineController.getContext() instanceof MapActivity) {
                KievanLog.log("HighlightController -> mapUiLoaded() delayed initHighlight actionType = " + highlightType);
                initMapToolbarHighlight();
            }
        }, 150);
    }

    /**
     * Detaches the overlay from the parent it was added to: currentRoot when isAddedToCurrent is
     * set, else parentRoot. highlightType and the replay copy are left unchanged.
     */
    @Override
    public void onHighlightViewClosed() {
        KievanLog.main("HighlightController -> onHighlightViewClosed");
        setCloseHighlight(true);
        if (vShade != null) {
            clearViews();
        }
        if (isAddedToCurrent) {
            if (currentRoot != null) {
                currentRoot.removeView(highlightView);
            }
            isAddedToCurrent = false;
        } else {
            if (parentRoot != null) {
                parentRoot.removeView(highlightView);
            }
        }
    }

    public void setBitmapNull() {
        bitmap = null;
    }

    public void setCloseHighlight(final boolean isClose) {
        closeHighlight = isClose;
    }

    public void setHighlightType(Enum highlightType) {
        this.highlightType = highlightType;
    }

    public void setHighlightTypeTempNull() {
        highlightTypeTempStore = null;
    }

    /**
     * Picks the enum from the tip string once, when the listener is set; unknown categories fall
     * back to GOLD_MINE. Each click hides the soft keyboard if it is active, then reports the
     * resource to UpdatesListener.
     */
    public void setImageViewListener(View image, String tip) {
        IndustryType type = IndustryType.getInd(tip);

        final Enum enumType;
        switch (type) {
            case FOOD:
                enumType = IndustryType.getFood(tip);
                break;
            case FOSSIL:
                enumType = IndustryType.getFossil(tip);
                break;
            case MILITARY:
                enumType = IndustryType.getMilitary(tip);
                break;
            case POPULATION:
                enumType = IndustryType.getPopulation(tip);
                break;
            case GEMS:
                enumType = IndustryType.GEMS;
                break;
            default:
                enumType = FossilBuildingType.GOLD_MINE;
                break;
        }

        image.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(final View v) {
                InputMethodManager imm = (InputMethodManager) GameEngineController.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                UpdatesListener.onResourceClicked(enumType, false);
            }
        });
    }

    public void setParentRoot(ViewGroup viewGroup) {
        parentRoot = viewGroup;
    }

    public void setProduct(boolean isProduct) {
        this.isProduct = isProduct;
    }

    /**
     * The condition reads as (replay copy set and not SAVE_GAME) or highlightType set, because &&
     * binds tighter than ||. A fresh type is saved as the replay copy; otherwise the copy is
     * restored, so a step cut short by a tab switch runs again, but a SAVE_GAME step is not
     * restored from the copy alone.
     */
    public void uiLoaded(final ViewGroup root) {
        if (root == null) {
            KievanLog.log("HighlightController uiLoaded(), root is NULL " + hashCode());
        } else {
            KievanLog.log("HighlightController uiLoaded(), root is NOT NULL " + hashCode());
        }

        if (highlightTypeTempStore != null && highlightTypeTempStore != MissionType.SAVE_GAME
                || highlightType != null) {
            if (highlightType != null) {
                highlightTypeTempStore = highlightType;
            } else {
                highlightType = highlightTypeTempStore;
            }

            clearViews();

            if (root != null) {
                currentRoot = root;
            }

            TimerController.postDelayed(() -> {
                // Checked again after the 150 ms delay, because isWrongTab or other code may have
                // cleared the type in the meantime.
                if (highlightType == null) {
                    return;
                }
                KievanLog.log("HighlightController -> uiLoaded() delayed initHighlight actionType = " + highlightType);
                initHighlight();
            }, 150);
        }
    }

}
