/*
 * Shows the player's campaign actions as a filtered and sorted list, with a category dialog, a
 * country spinner and a date-order spinner above it. Every refresh goes through updateActions,
 * which takes the full action list from CampaignsViewController (or the last one kept), narrows it
 * by category and then country, sorts it by finish date and hands it to the list adapter. A
 * refresh requested while the calendar is mid day-update is deferred until onDayChanged. When
 * started with "actionType"/"actionId" extras, it opens that action after a short delay and holds
 * back scroll-to-top for about a second so the jump is kept.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MilitaryCampaignsAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MilitaryCampaignsCountryAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MilitaryCampaignsDateAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CampaignsViewController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MapController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.SelectCampaignItemDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.CampaignItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpinnerWithHeader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MilitaryCampaignsActivity extends BaseActivity {

    /**
     * Set when a refresh was asked for while CalendarController was busy with its day update;
     * onDayChanged clears it and runs the deferred refresh.
     */
    boolean update = false;

    /**
     * Current category filter. configureSpinners sets it to ALL during onCreate, before any
     * refresh can run.
     */
    private CampaignItemType mCampaignItemSelected;
    private ImageView mCampaignFilterIcon;
    private OpenSansTextView mCampaignFilterTitle;

    private RecyclerView rvCampaignMenu;
    private SpinnerWithHeader countriesSpinner;
    private SpinnerWithHeader dateSpinner;
    private MilitaryCampaignsAdapter adapter;
    private MilitaryCampaignsCountryAdapter countriesAdapter;
    private MilitaryCampaignsDateAdapter dateAdapter;
    /**
     * The filtered and sorted list; the same list object is given to the adapter and returned by
     * getActionsToShow.
     */
    private List<MilitaryAction> actionsToShow;
    /**
     * The unfiltered list from the last refresh, reused when only a filter or sort order changes.
     */
    private List<MilitaryAction> currentActions;

    /**
     * The spinner flags swallow the first onItemSelected call, which Android fires when a spinner
     * is first laid out, so startup does not trigger an extra refresh.
     */
    private boolean isCountriesSpinnerInit;
    private boolean isDateSpinnerInit;
    /**
     * Becomes true 1200 ms after onStart; until then spinner changes do not scroll the list to the
     * top, so the scroll made for an action from the intent extras is kept.
     */
    private boolean isBundleRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate runs, so a change the base class makes to the flag does not
        // affect whether this activity is pushed onto the stack.
        boolean isFirstLaunch = GameEngineController.firstLaunch;
        super.onCreate(savedInstanceState);
        if (!isFirstLaunch) {
            GameEngineController.addActivityToStack(this);
        }
        setContentView(R.layout.fragment_military_campaigns);
        hideNotificationButton();

        rvCampaignMenu = findViewById(R.id.emptyRecView);
        rvCampaignMenu.setLayoutManager(new LinearLayoutManager(this));
        // currentActions is still null here; the list is filled by the first updateActions call
        // from onResume.
        adapter = new MilitaryCampaignsAdapter(GameEngineController.getContext(), currentActions, new MilitaryCampaignsAdapter.OnClickListener() {
            @Override
            public void actionButtonClicked(MilitaryAction action) {
                // Cancelling a movement is delegated to MapController; the list catches up on a
                // later refresh.
                MapController.getInstance().onCancelMovementClicked(action);
            }

            @Override
            public void configureCompassImage() {
                //No action
            }
        }, false);
        rvCampaignMenu.setAdapter(adapter);
        // With a pool size of 0, no views of view type 0 are kept for reuse, so those rows are
        // always newly created rather than rebound from a recycled view.
        rvCampaignMenu.getRecycledViewPool().setMaxRecycledViews(0, 0);
        rvCampaignMenu.setHasFixedSize(true);
        SimpleItemAnimator animator = (SimpleItemAnimator) rvCampaignMenu.getItemAnimator();
        // Turning off change animations stops every notifyDataSetChanged rebind from crossfading
        // the rows.
        animator.setSupportsChangeAnimations(false);

        // Must run before the click listener is attached, because it is what looks up
        // mCampaignFilterIcon.
        configureSpinners();
        mCampaignFilterIcon.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The dialog is shown through the fragment manager of GameEngineController's
                // context, cast to FragmentActivity, and gets the current category name as its
                // argument.
                FragmentManager fragmentManager = ((FragmentActivity) GameEngineController.getContext()).getSupportFragmentManager();
                SelectCampaignItemDialog selectCampaignItemDialog = new SelectCampaignItemDialog(findViewById(R.id.linearLayout));
                final Bundle args = new BundleUtil().type(mCampaignItemSelected.name()).get();
                selectCampaignItemDialog.setArguments(args);
                selectCampaignItemDialog.show(fragmentManager, "campaign");
            }
        });
        mCampaignFilterIcon.setFocusable(false);
        HighlightController.getInstance().uiLoaded(findViewById(R.id.linearLayout));
        // Clearing "NotificationUpdate" on open matches onPause and campaignItemChanged, which
        // clear it for the ALL, ARMY and ENEMY_ARMIES categories.
        GameEngineController.getShared().edit().putBoolean("NotificationUpdate", false).apply();
    }

    @Override
    public void onDayChanged(final Date date) {
        super.onDayChanged(date);
        // Runs the refresh skipped by updateForChangeCountAction, now that the day change has
        // finished.
        if (update) {
            update = false;
            updateForChangeCountAction();
        }
        if (adapter != null) {
            // Called on every day change, whether or not a refresh was pending.
            adapter.showAdditionalRelative();
        }
    }

    @Override
    protected void onPause() {
        // Only these three categories clear the flag on pause; AGENTS, COLONIZERS and AMBASSADORS
        // leave it as it is.
        if (mCampaignItemSelected == CampaignItemType.ALL || mCampaignItemSelected == CampaignItemType.ARMY || mCampaignItemSelected == CampaignItemType.ENEMY_ARMIES) {
            GameEngineController.getShared().edit().putBoolean("NotificationUpdate", false).apply();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Refreshes before the base onResume, so the list shows the latest actions each time the
        // screen comes back.
        updateForChangeCountAction();
        super.onResume();
    }

    /**
     * Sets the default category (ALL) and wires both spinners; each spinner change stores its new
     * position in its adapter and filters currentActions again.
     */
    private void configureSpinners() {
        mCampaignFilterIcon = findViewById(R.id.campaignItemIcon);
        mCampaignItemSelected = CampaignItemType.ALL;
        mCampaignFilterIcon.setImageResource(R.drawable.btn_campaign_all_selected);
        mCampaignFilterTitle = findViewById(R.id.itemTitleHeader);
        mCampaignFilterTitle.setText(R.string.campaign_item_all);

        countriesAdapter = new MilitaryCampaignsCountryAdapter();
        countriesSpinner = findViewById(R.id.countriesSpinner);
        countriesSpinner.setHeader(null);
        // Runs once, after the first layout, when the spinner's on-screen position is known. right
        // is set to the gap between the spinner's right edge and the screen edge, e.g. screen
        // 1080, left 100, width 400 gives 1080 − 500 = 580; bottom is a fixed 200.
        countriesSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                countriesSpinner.getGlobalVisibleRect(rect);
                rect.right = DisplayMetricsHelper.getScreenWidth() - (rect.left + countriesSpinner.getWidth());
                rect.bottom = 200;
                countriesSpinner.setPopupRect(rect);
                // Removing the listener makes the popup rect be computed only once.
                countriesSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        countriesSpinner.setAdapter(countriesAdapter);

        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isCountriesSpinnerInit) {
                    isCountriesSpinnerInit = true;
                    return;
                }
                // The adapter keeps the chosen country as its current topic, and updateActions
                // reads it back from there.
                countriesAdapter.setCurrentTopic(position);
                countriesAdapter.notifyDataSetChanged();
                updateActions(currentActions);
                // Scrolling to the top waits until isBundleRead is set, so a position chosen from
                // the intent extras is not overwritten.
                if (isBundleRead) {
                    rvCampaignMenu.scrollToPosition(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //No action
            }

        });

        dateAdapter = new MilitaryCampaignsDateAdapter();
        dateSpinner = findViewById(R.id.dateSpinner);
        dateSpinner.setHeader(null);
        dateSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                dateSpinner.getGlobalVisibleRect(rect);
                rect.right = DisplayMetricsHelper.getScreenWidth() - (rect.left + dateSpinner.getWidth());
                rect.bottom = 200;
                dateSpinner.setPopupRect(rect);
                dateSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        dateSpinner.setAdapter(dateAdapter);

        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isDateSpinnerInit) {
                    isDateSpinnerInit = true;
                    return;
                }
                // The date adapter's current topic decides the sort direction in updateActions.
                dateAdapter.setCurrentTopic(position);
                dateAdapter.notifyDataSetChanged();
                updateActions(currentActions);
                if (isBundleRead) {
                    rvCampaignMenu.scrollToPosition(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //No action
            }

        });
    }

    /**
     * Entry point for refreshes from outside this class. It defers while a day update is running,
     * otherwise reloads the full list from CampaignsViewController.
     */
    public void updateForChangeCountAction() {
        if (CalendarController.getInstance().workUpdateDay) {
            update = true;
        } else {
            updateActions(CampaignsViewController.getInstance().getActionList());
        }
    }

    /**
     * Called with the category picked in the filter dialog; updates icon and title, filters the
     * current list again and resets the country spinner.
     */
    public void campaignItemChanged(CampaignItemType campaignItemSelected) {
        mCampaignItemSelected = campaignItemSelected;
        switch (campaignItemSelected) {
            case ALL:
                mCampaignFilterIcon.setImageResource(R.drawable.btn_campaign_all_selected);
                mCampaignFilterTitle.setText(R.string.campaign_item_all);
                // ALL, ARMY and ENEMY_ARMIES clear "NotificationUpdate"; the other three
                // categories do not.
                GameEngineController.getShared().edit().putBoolean("NotificationUpdate", false).apply();
                break;
            case ARMY:
                mCampaignFilterIcon.setImageResource(R.drawable.btn_campaign_army_selected);
                mCampaignFilterTitle.setText(R.string.campaign_item_armies);
                GameEngineController.getShared().edit().putBoolean("NotificationUpdate", false).apply();
                break;
            case AGENTS:
                mCampaignFilterIcon.setImageResource(R.drawable.btn_campaign_agent_selected);
                mCampaignFilterTitle.setText(R.string.campaign_item_agents);
                break;
            case ENEMY_ARMIES:
                mCampaignFilterIcon.setImageResource(R.drawable.btn_campaign_enemy_army_selected);
                mCampaignFilterTitle.setText(R.string.campaign_item_enemy_army);
                GameEngineController.getShared().edit().putBoolean("NotificationUpdate", false).apply();
                break;
            case COLONIZERS:
                mCampaignFilterIcon.setImageResource(R.drawable.btn_campaign_colonizer_selected);
                mCampaignFilterTitle.setText(R.string.campaign_item_colonizers);
                break;
            case AMBASSADORS:
                mCampaignFilterIcon.setImageResource(R.drawable.btn_campaign_ambassador_selected);
                mCampaignFilterTitle.setText(R.string.campaign_item_ambassadors);
        }
        // Reuses currentActions, so changing category needs no reload from
        // CampaignsViewController.
        updateActions(currentActions);
        // If the country spinner was not already at position 0, this fires its listener, which
        // filters once more with the first country entry.
        countriesSpinner.setSelection(0);
    }

    /**
     * Every step runs on the UI thread, because the lists and views it changes are used by the
     * adapters and the layout. A null list is treated as empty. Actions are kept by category, then
     * by country, then sorted by finish date.
     */
    public void updateActions(final List<MilitaryAction> actions) {
        GameEngineController.runOnUiThread(() -> {
            currentActions = actions;
            if (actions == null) {
                currentActions = new ArrayList<>();
            }
            actionsToShow = new ArrayList<>();
            // Each action is tested against the current category by its type, read with
            // getType(false).
            for (MilitaryAction action : currentActions) {
                switch (mCampaignItemSelected) {
                    case ALL:
                        actionsToShow.add(action);
                        // In ALL, ARMY and ENEMY_ARMIES the flag is written once per action, so an
                        // empty list writes nothing.
                        GameEngineController.getShared().edit().putBoolean("NotificationUpdate", false).apply();
                        break;
                    case ARMY:
                        if (action.getType(false) == MilitaryActionType.INVASION || action.getType(false) == MilitaryActionType.RETURN ||
                                action.getType(false) == MilitaryActionType.ALLIED_ARMY ||
                                action.getType(false) == MilitaryActionType.ALLIED_ARMY_CAME || action.getType(false) == MilitaryActionType.ALLIED_ARMY_RETURN ||
                                action.getType(false) == MilitaryActionType.ALLIED_ARMY_BOT || action.getType(false) == MilitaryActionType.ALLIED_ARMY_CAME_BOT ||
                                action.getType(false) == MilitaryActionType.ALLIED_ARMY_RETURN_BOT) {
                            actionsToShow.add(action);
                        }
                        GameEngineController.getShared().edit().putBoolean("NotificationUpdate", false).apply();
                        break;
                    case AGENTS:
                        if (action.getType(false) == MilitaryActionType.ESPIONAGE || action.getType(false) == MilitaryActionType.ESPIONAGE_RETURN ||
                                action.getType(false) == MilitaryActionType.SABOTEUR || action.getType(false) == MilitaryActionType.SABOTEUR_RETURN ||
                                action.getType(false) == MilitaryActionType.MERCENARIES) {
                            actionsToShow.add(action);
                        }
                        break;
                    case ENEMY_ARMIES:
                        // ENEMY_ARMIES keeps only DEFENCE actions.
                        if (action.getType(false) == MilitaryActionType.DEFENCE) {
                            actionsToShow.add(action);
                        }
                        GameEngineController.getShared().edit().putBoolean("NotificationUpdate", false).apply();
                        break;
                    case COLONIZERS:
                        if (action.getType(false) == MilitaryActionType.COLONIZATION_PREPARATION ||
                                action.getType(false) == MilitaryActionType.COLONIZATION_ON_WAY||
                                action.getType(false) == MilitaryActionType.COLONIZATION_EXPLORATION) {
                            actionsToShow.add(action);
                        }
                        break;
                    case AMBASSADORS:
                        if (action.getType(false) == MilitaryActionType.DIPLOMACY_ASSET || action.getType(false) == MilitaryActionType.TRADE_ASSET ||
                                action.getType(false) == MilitaryActionType.CARAVAN || action.getType(false) == MilitaryActionType.PARLEY_CARAVAN ||
                                action.getType(false) == MilitaryActionType.MISSIONARY_WORK || action.getType(false) == MilitaryActionType.DEFENSIVE_ALLIANCE ||
                                action.getType(false) == MilitaryActionType.INSURRECTION || action.getType(false) == MilitaryActionType.ROBBERY_CARAVAN ||
                                action.getType(false) == MilitaryActionType.HELP_CARAVAN || action.getType(false) == MilitaryActionType.IDEOLOGY_CAMPAIGN) {
                            actionsToShow.add(action);
                        }
                }
            }
            // The country adapter gets the list filtered by category only, before filtering by
            // country, so it can offer every country that appears in the category.
            if (countriesAdapter != null) {
                countriesAdapter.setCountriesList(actionsToShow);
                countriesAdapter.notifyDataSetChanged();
            }
            // Country filtering is skipped while the spinner shows the "by state" title, which
            // stands for no country filter.
            if (countriesAdapter != null && !actionsToShow.isEmpty()
                    && !countriesAdapter.getCurrentTopic().equals(GameEngineController.getContext().getString(R.string.campaign_title_by_state))) {
                // Iterates currentActions rather than actionsToShow, so removing from
                // actionsToShow does not disturb the loop; remove has no effect on actions already
                // filtered out.
                for (MilitaryAction action : currentActions) {
                    if (!countriesAdapter.getCurrentTopic().equals(action.getCountryName())) {
                        actionsToShow.remove(action);
                    }
                }
            }
            // The empty-state view is shown whenever category and country filters leave nothing.
            if (actionsToShow.size() == 0)
                findViewById(R.id.campaignsEmpty).setVisibility(View.VISIBLE);
            else findViewById(R.id.campaignsEmpty).setVisibility(View.GONE);
            if (dateAdapter != null && !actionsToShow.isEmpty()) {
                // The "by date" and "nearest" titles sort by finish date, earliest first; any
                // other date topic sorts latest first.
                if (dateAdapter.getCurrentTopic().equals(GameEngineController.getContext().getString(R.string.campaign_title_by_date)) || dateAdapter.getCurrentTopic().equals(GameEngineController.getContext().getString(R.string.campaign_title_nearest))) {
                    // Each comparison parses both dates again, so a sort of n actions parses
                    // finish dates O(n log n) times.
                    Collections.sort(actionsToShow, (o1, o2) -> parseDateFromAction(o1).compareTo(parseDateFromAction(o2)));
                } else if (!actionsToShow.isEmpty()) {
                    Collections.sort(actionsToShow, (o1, o2) -> parseDateFromAction(o2).compareTo(parseDateFromAction(o1)));
                }
            }
            if (adapter != null) {
                adapter.setActionsList(actionsToShow);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the moment an action is ordered by. ALLIED_ARMY_CAME and ALLIED_ARMY_CAME_BOT use
     * the current game date, so they sort as "now"; all others parse their finish date with the
     * pattern from DateFormatHelper in the English locale.
     */
    private Date parseDateFromAction(MilitaryAction militaryAction) {
        if (militaryAction.getType(false).equals(MilitaryActionType.ALLIED_ARMY_CAME) || militaryAction.getType(false).equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT)) {
            return CalendarController.getInstance().getCurrentDateTime();
        }
        String pattern = DateFormatHelper.createFormatPattern();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        try {
            return simpleDateFormat.parse(militaryAction.getFinishDate());
        } catch (ParseException e) {
            e.printStackTrace();
            // A finish date that does not match the pattern stops the sort with a RuntimeException
            // whose message holds the parse stack trace.
            throw new RuntimeException(Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Runs 200 ms after onStart. It finds the action named by the intent extras in the shown list,
     * clicks it through the adapter and scrolls to it. It does nothing if no refresh has filled
     * actionsToShow yet or no shown action matches both type and unique id.
     */
    private void checkAndPerformAction() {
        Bundle extras = getIntent().getExtras();
        MilitaryActionType actionType = MilitaryActionType.fromString(extras.getString("actionType"));
        int actionId = extras.getInt("actionId");
        if (actionsToShow == null) {
            return;
        }
        for (int i = 0; i < actionsToShow.size(); i++) {
            MilitaryAction action = actionsToShow.get(i);
            if (action.getType(false).equals(actionType) && action.getUniqueId() == actionId) {
                adapter.performClick(action);
                // The scroll target is twice the action's index in actionsToShow.
                rvCampaignMenu.scrollToPosition(i * 2);
                break;
            }
        }
    }

    public List<MilitaryAction> getActionsToShow() {
        return actionsToShow;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check is posted only while isBundleRead is false, so once the 1200 ms timer has
        // fired, later onStart calls on the same instance do not open the action again.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("actionId") && !isBundleRead) {
            TimerController.postDelayed(this::checkAndPerformAction, 200L);
        }
        // Starts the window during which spinner changes do not scroll to the top.
        TimerController.postDelayed(() -> isBundleRead = true, 1200L);
    }
}
