/*
 * Builds and binds the action list shown in a country dialog. The constructor picks one of six
 * fixed menus of CountryMenuItemType values and trims it by the religion, ideology, meeting and
 * war state read from the controller singletons. Each bound row then gets an icon, title, opacity
 * and timer marker computed from the same controllers at bind time. Taps go through an
 * OnOneClickListener, advance the InteractiveController step counter and pass the item type to the
 * caller's MenuOnClickListener. For menu types 3, 4 and 5 the first bind pass measures the
 * laid-out rows and stores a row height in static fields shared by every instance, and a rebind
 * then stretches the first four rows to that height.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AlliedArmyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MercenariesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SaboteurController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.CountryMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

/**
 * RecyclerView adapter whose rows are actions for one country; countryId is assigned only in the
 * constructors, and every helper below reads controller state for that id each time it is called
 * rather than caching it.
 */
public class CountryDialogMenuAdapter extends RecyclerView.Adapter<CountryDialogMenuAdapter.ViewHolder> {

    /**
     * Items in display order; an index in this list is the adapter position and also the key used
     * in viewAdapter.
     */
    private ArrayList<CountryMenuItemType> menuItemTypes;
    private LayoutInflater mInflater;
    private MenuOnClickListener mListener;
    /**
     * sizePX is the pixel space the menu should fill; it keeps its -1 initializer when the
     * four-argument constructor is used, and then measurement always stores -1 because -1 can
     * never exceed a sum of two non-negative view heights.
     */
    private int menuType, countryId, sizePX = -1;
    /**
     * Values passed as menuTypeParam; each selects a fixed item set in createMenuItems, and only
     * 3, 4 and 5 take part in row-height measurement.
     */
    public static final int MENU_TYPE_1 = 1;
    public static final int MENU_TYPE_2 = 2;
    public static final int MENU_TYPE_3 = 3;
    public static final int MENU_TYPE_4 = 4;
    public static final int MENU_TYPE_5 = 5;
    public static final int MENU_TYPE_6 = 6;
    /**
     * Measured row heights per menu type, static so one measurement serves every later adapter of
     * that type: 0 means not measured and triggers measuring on bind, -1 means the space was too
     * small and rows keep their layout height, and a positive value is applied to the first four
     * rows.
     */
    private static int menuHeightThree = 0;
    private static int menuHeightFour = 0;
    private static int menuHeightFive = 0;
    /**
     * Bound item views keyed by adapter position, filled from layout callbacks until it holds one
     * view per item, at which point the heights are measured.
     */
    private SparseArray<View> viewAdapter;
    /**
     * Tallest row of the first line and of the remaining rows, found during measurement;
     * bottomPadding is extra title padding used only on Android 7.0 and older.
     */
    private int sizeFirstLine, sizeLastLine, bottomPadding;

    /**
     * Use this constructor when the menu should fill a known height in pixels; sizePXParam feeds
     * the row-height calculation for menu types 3, 4 and 5.
     */
    public CountryDialogMenuAdapter(Context context,
                                    int menuTypeParam,
                                    int countryIdParam,
                                    int sizePXParam,
                                    MenuOnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.menuType = menuTypeParam;
        this.countryId = countryIdParam;
        this.sizePX = sizePXParam;
        // Must run after countryId is set, because several menus filter their items on this
        // country's state.
        createMenuItems(menuTypeParam);
    }

    /**
     * Leaves sizePX at -1, so for menu types 3 to 5 the first measurement stores -1 and rows keep
     * their natural height; since that value is static, later adapters of the same type skip
     * measuring until resetMenuHeight is called.
     */
    public CountryDialogMenuAdapter(Context context,
                                    int menuTypeParam,
                                    int countryIdParam,
                                    MenuOnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.menuType = menuTypeParam;
        this.countryId = countryIdParam;
        createMenuItems(menuTypeParam);
    }

    /**
     * Rebuilds the item list from scratch and clears this instance's measurement state; the order
     * of the add calls is the display order and also decides which rows count as the first line
     * during measurement.
     */
    private void createMenuItems(int menuTypeParam) {
        // SDK_INT at or below N (API 24) gets a small bottom padding under each title; newer
        // versions get none.
        final boolean isNougatOrLower = ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.N));
        bottomPadding = isNougatOrLower ? ((int) GameEngineController
                .getContext().getResources().getDimension(R.dimen.margin_2_dp)) : 0;
        menuItemTypes = new ArrayList<>();
        viewAdapter = new SparseArray<>();
        sizeFirstLine = sizeLastLine = 0;
        // An unknown menuTypeParam matches no case and leaves the list empty, so the menu shows no
        // rows.
        switch (menuTypeParam) {
            // Seven fixed items come first and DARK_NIGHT last, so this menu holds between 8 and
            // 10 items depending on the two checks below.
            case MENU_TYPE_1:
                menuItemTypes.add(CountryMenuItemType.FREE_COUNTRY);
                menuItemTypes.add(CountryMenuItemType.ROB_RESOURCES);
                menuItemTypes.add(CountryMenuItemType.TRIBUTE);
                menuItemTypes.add(CountryMenuItemType.INTIMIDATE);
                menuItemTypes.add(CountryMenuItemType.SEND_MERCENARIES);
                menuItemTypes.add(CountryMenuItemType.SEND_HELP);
                menuItemTypes.add(CountryMenuItemType.GIVE_HOPE);
                // Missionary work and the ideology campaign are offered only when the annexed
                // country's religion or ideology differs from the player's current one; both
                // checks dereference getAnnexedCountryById's result directly.
                if (!AnnexationController.getInstance().getAnnexedCountryById(countryId).getReligionType()
                        .equals(ReligionController.getInstance().getReligion().getCurrentReligion())) {
                    menuItemTypes.add(CountryMenuItemType.MISSIONARY_WORK);
                }
                if (!AnnexationController.getInstance().getAnnexedCountryById(countryId).getIdeologyType()
                        .equals(IdeologyController.getInstance().getIdeology().getCurrentIdeology())) {
                    menuItemTypes.add(CountryMenuItemType.IDEOLOGY_CAMPAIGN);
                }
                menuItemTypes.add(CountryMenuItemType.DARK_NIGHT);
                break;
            case MENU_TYPE_2:
                // Gifting or selling the colony needs at least one country the player is not at
                // war with, so both items appear together or neither does.
                if (!ColoniesController.getInstance().getColonyById(countryId).getReligionType()
                        .equals(ReligionController.getInstance().getReligion().getCurrentReligion())) {
                    menuItemTypes.add(CountryMenuItemType.MISSIONARY_WORK);
                }
                menuItemTypes.add(CountryMenuItemType.GIVE_PRESENT);
                if (CountriesController.getInstance().getNonWarCountriesAmount() > 0) {
                    menuItemTypes.add(CountryMenuItemType.GIVE_COLONY);
                    menuItemTypes.add(CountryMenuItemType.SELL_COLONY);
                }
                break;
            case MENU_TYPE_3:
                menuItemTypes.add(CountryMenuItemType.ATTACK);
                menuItemTypes.add(CountryMenuItemType.ESPIONAGE);
                menuItemTypes.add(CountryMenuItemType.SABOTAGE);
                menuItemTypes.add(CountryMenuItemType.OFFEND);
                menuItemTypes.add(CountryMenuItemType.COUP_DETAT);
                menuItemTypes.add(CountryMenuItemType.SURRENDER_WITHOUT_FORCE);
                menuItemTypes.add(CountryMenuItemType.ROB_RESOURCES);
                // Asking for an attack is offered only when getCountryNonSort holds more than one
                // entry.
                if (CountriesController.getInstance().getCountryNonSort().size() > 1) {
                    menuItemTypes.add(CountryMenuItemType.REQUEST_FOR_ATTACK);
                }
                break;
            case MENU_TYPE_4:
                menuItemTypes.add(CountryMenuItemType.BUILD_EMBASSY);
                menuItemTypes.add(CountryMenuItemType.NONAGGRESSION_PACT);
                menuItemTypes.add(CountryMenuItemType.DEFENSIVE_ALLIANCE);
                menuItemTypes.add(CountryMenuItemType.TRADE_AGREEMENT);
                menuItemTypes.add(CountryMenuItemType.RESEARCH_AGREEMENT);
                menuItemTypes.add(CountryMenuItemType.SEND_TROOPS);
                menuItemTypes.add(CountryMenuItemType.CALL_TO_ARMS);
                // Bribe appears only while the player has a pending meeting whose target is a
                // different country and this country has not yet agreed to it; the null check
                // keeps getTargetCountryId from being called when no meeting is pending.
                if (MeetingsController.getInstance().getPlayerPendingMeeting() != null) {
                    if (MeetingsController.getInstance().getPlayerPendingMeeting().getTargetCountryId() != countryId &&
                            !MeetingsController.getInstance().isCountryAgreeOnMeeting(MeetingsController.getInstance()
                                    .getPlayerPendingMeeting().getMeetingId(), countryId)) {
                        menuItemTypes.add(CountryMenuItemType.BRIBE);
                    }
                }
                break;
            case MENU_TYPE_5:
                menuItemTypes.add(CountryMenuItemType.GIVE_ARMY);
                menuItemTypes.add(CountryMenuItemType.GIVE_COLONY);
                menuItemTypes.add(CountryMenuItemType.GIVE_PRESENT);
                menuItemTypes.add(CountryMenuItemType.IMPROVE_RELATIONSHIP);
                menuItemTypes.add(CountryMenuItemType.UPHOLD_SOVEREIGNTY);
                // Same religion and ideology filtering as the first menu, but reading the country
                // record from CountriesController instead of the annexed record.
                if (!CountriesController.getInstance().getCountryById(countryId).getReligion()
                        .equals(ReligionController.getInstance().getReligion().getCurrentReligion())) {
                    menuItemTypes.add(CountryMenuItemType.MISSIONARY_WORK);
                }
                if (!CountriesController.getInstance().getCountryById(countryId).getIdeologyType()
                        .equals(IdeologyController.getInstance().getIdeology().getCurrentIdeology())) {
                    menuItemTypes.add(CountryMenuItemType.IDEOLOGY_CAMPAIGN);
                }
                menuItemTypes.add(CountryMenuItemType.ASK_HELP);
                break;
            // This three-item list is the only one in which ROB_RESOURCES sits at position 1 of
            // three items, which onBindViewHolder uses to swap its title.
            case MENU_TYPE_6:
                menuItemTypes.add(CountryMenuItemType.GIVE_HOPE);
                menuItemTypes.add(CountryMenuItemType.ROB_RESOURCES);
                menuItemTypes.add(CountryMenuItemType.DARK_NIGHT);
                break;
        }
    }

    /**
     * Returns the stored height for menu types 3, 4 and 5 and -1 for every other type, so types 1,
     * 2 and 6 never start a measurement (that only happens on 0) and never get resized rows.
     */
    public static int getMenuHeight(int menuTypeParam) {
        switch (menuTypeParam) {
            case MENU_TYPE_3:
                return menuHeightThree;
            case MENU_TYPE_4:
                return menuHeightFour;
            case MENU_TYPE_5:
                return menuHeightFive;
            default:
                return -1;
        }
    }

    /**
     * Other menu types are ignored, matching getMenuHeight, which never reports a stored height
     * for them.
     */
    public static void setMenuHeight(int menuTypeParam, int menuHeightParam) {
        switch (menuTypeParam) {
            case MENU_TYPE_3:
                menuHeightThree = menuHeightParam;
                break;
            case MENU_TYPE_4:
                menuHeightFour = menuHeightParam;
                break;
            case MENU_TYPE_5:
                menuHeightFive = menuHeightParam;
                break;
        }
    }

    /**
     * Sets all three heights back to 0 so the next bind of each of those menu types measures its
     * rows again.
     */
    public static void resetMenuHeight() {
        menuHeightThree = 0;
        menuHeightFour = 0;
        menuHeightFive = 0;
    }

    /**
     * Every row uses the same layout; viewType is not consulted.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_main_dialog, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sets up one row: starts or applies row-height sizing, fills icon, opacity, timer marker and
     * title from the current game state, then wires the click.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CountryMenuItemType type = menuItemTypes.get(position);

        // Height 0 means this menu type has not been measured; each row registers a global layout
        // listener so its height is read only after layout, when getHeight returns a real value.
        if (getMenuHeight(menuType) == 0) {
            holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                // A later callback for the same position replaces the stored view, so the map
                // holds at most one view per position.
                viewAdapter.put(position, holder.itemView);
                // Measuring starts only once every position has reported, and the second height
                // check stops later layout callbacks from measuring again once a value has been
                // stored.
                if (viewAdapter.size() == getItemCount() && getMenuHeight(menuType) == 0) {
                    for (int i = viewAdapter.size() - 1; i >= 0; i--) {
                        // The first line is positions 0 to 3, or 0 to 2 for menu type 5, and every
                        // later position is the last line; with seven type 3 items, rows 0 to 3
                        // set sizeFirstLine and rows 4 to 6 set sizeLastLine.
                        if (i < ((menuType == MENU_TYPE_5) ? 3 : 4)) {
                            if (viewAdapter.get(i).getHeight() > sizeFirstLine) {
                                sizeFirstLine = viewAdapter.get(i).getHeight();
                            }
                        }
                        if (i >= ((menuType == MENU_TYPE_5) ? 3 : 4)) {
                            if (viewAdapter.get(i).getHeight() > sizeLastLine) {
                                sizeLastLine = viewAdapter.get(i).getHeight();
                            }
                        }
                    }
                    if (sizePX > (sizeFirstLine + sizeLastLine)) {
                        setMenuHeight(menuType, sizeFirstLine + ((sizePX - sizeLastLine - sizeFirstLine) / 2));
                        // Rebinding every row now finds a positive height and takes the else
                        // branch below, which applies it.
                        notifyDataSetChanged();
                    } else {
                        // Storing -1 marks the type as measured so no later bind measures again,
                        // and rows keep their layout height.
                        setMenuHeight(menuType, -1);
                    }
                }
            });
        } else {
            // Only positions 0 to 3 are stretched; the height is written straight into the row's
            // existing layout params.
            if (position < 4 && getMenuHeight(menuType) > 0) {
                holder.itemView.getLayoutParams().height = getMenuHeight(menuType);
            }
        }

        // Icon, opacity and timer marker are recomputed on every bind, so notifying this adapter
        // is enough to reflect changed treaties, cooldowns or army movement.
        holder.icon.setImageResource(getResourceIconForType(type));
        holder.icon.setAlpha(getAlphaForType(type));
        holder.iconTime.setVisibility(getResourceTimeVisible(type));

        holder.title.setPadding(0, 0, 0, bottomPadding);
        // Only the type 6 list meets this check, so its robbery row uses the plunder title instead
        // of the one from getResourceStringForType.
        if (type.equals(CountryMenuItemType.ROB_RESOURCES) && position == 1 && getItemCount() == 3) {
            holder.title.setText(GameEngineController.getContext()
                    .getResources().getString(R.string.title_plunder_the_provinces));
        } else {
            holder.title.setText(GameEngineController.getContext()
                    .getResources().getString(getResourceStringForType(type)));
        }
        // White titles only for menu types 3, 4 and 5; types 1, 2 and 6 keep the color set by the
        // row layout.
        if (menuType > MENU_TYPE_2 && menuType < MENU_TYPE_6) {
            holder.title.setTextColor(GameEngineController.getColor(R.color.colorWhite));
        }

        // The listener is attached whatever opacity was chosen, so dimmed rows still react to taps
        // and the receiver of menuItemSelected decides whether the action may proceed.
        holder.itemContainer.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The step counter is advanced before the callback, so code run from
                // menuItemSelected already sees the incremented value.
                InteractiveController.getInstance().incAdditionalStep();
                mListener.menuItemSelected(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    /**
     * Maps each item to its drawable, choosing the cancel variant from current state where an
     * action can be undone; FREE_COUNTRY has no case and falls to the default independence icon.
     */
    private int getResourceIconForType(CountryMenuItemType type) {
        switch (type) {
            case INTIMIDATE:
                return R.drawable.ic_menu_intimidate;
            case TRIBUTE:
                // When the annexed country already pays tribute the off icon is shown, matching
                // the exempt title in getResourceStringForType.
                if (AnnexationController.getInstance().getAnnexedCountryById(countryId).isPayingTribute()) {
                    return R.drawable.ic_menu_tribute_off;
                }
                return R.drawable.ic_menu_tribute_on;
            case DARK_NIGHT:
                return R.drawable.ic_menu_dark_night;
            case GIVE_HOPE:
                return R.drawable.ic_menu_give_hope;
            case SEND_HELP:
                return R.drawable.ic_menu_send_help;
            case GIVE_PRESENT:
                return R.drawable.ic_menu_send_help;
            case MISSIONARY_WORK:
                return R.drawable.ic_menu_missionary_work;
            case IDEOLOGY_CAMPAIGN:
                return R.drawable.ic_menu_ideology;
            case SEND_MERCENARIES:
                return R.drawable.ic_menu_send_mercenaries;
            case ATTACK:
                return R.drawable.ic_menu_send_mercenaries;
            case ROB_RESOURCES:
                return R.drawable.ic_menu_rob_resources;
            case SELL_COLONY:
                return R.drawable.ic_menu_tribute_on;
            case GIVE_COLONY:
                return R.drawable.ic_menu_give_colony;
            case ESPIONAGE:
                return R.drawable.ic_menu_espionage;
            case SABOTAGE:
                return R.drawable.ic_menu_sabotage;
            case SURRENDER_WITHOUT_FORCE:
                return R.drawable.ic_menu_require_union;
            case COUP_DETAT:
                return R.drawable.ic_menu_revolution;
            case REQUEST_FOR_ATTACK:
                return R.drawable.ic_menu_ask_attack;
            case OFFEND:
                return R.drawable.ic_menu_offend;
            case BUILD_EMBASSY:
                DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                // The cancel icons for embassy, non-aggression, defensive alliance and trade
                // appear only for an active arrangement with zero pending days; an embassy still
                // being built (build days above 0) keeps the build icon.
                if (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() == 0) {
                    return R.drawable.ic_menu_embassy_cancel;
                } else {
                    return R.drawable.ic_menu_embassy;
                }
            case NONAGGRESSION_PACT:
                diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (diplomacyAsset.getPeaceTreatyTerm() > 0 && diplomacyAsset.getPeaceTreatyRequestDays() == 0) {
                    return R.drawable.ic_menu_nonagression_cancel;
                } else {
                    return R.drawable.ic_menu_nonagression;
                }
            case DEFENSIVE_ALLIANCE:
                diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (diplomacyAsset.getHasDefensiveAlliance() == 1 && diplomacyAsset.getDefensiveAllianceRequestDays() == 0) {
                    return R.drawable.ic_menu_defence_unpact;
                } else {
                    return R.drawable.ic_menu_defence_pact;
                }
            case TRADE_AGREEMENT:
                diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (diplomacyAsset.getHasTradeAgreement() == 1 && diplomacyAsset.getTradeAgreementRequestDays() == 0) {
                    return R.drawable.ic_menu_tribute_off;
                } else {
                    return R.drawable.ic_menu_tribute_on;
                }
            case RESEARCH_AGREEMENT:
                if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasResearchContract() == 0) {
                    return R.drawable.ic_menu_research;
                } else {
                    return R.drawable.ic_menu_research_cancel;
                }
            case SEND_TROOPS:
                // The icon asks getAlliedArmyToCountry with false and shows cancel for any
                // movement stage other than 0, while the title and timer marker ask with true and
                // test stages 1 and 2 or 0 and 2.
                AlliedArmy army = AlliedArmyController.getInstance().getAlliedArmyToCountry(countryId, false);
                if (army != null && army.getMovementStage() != 0) {
                    return R.drawable.ic_menu_send_army_cancel;
                } else {
                    return R.drawable.ic_menu_send_army;
                }
            case CALL_TO_ARMS:
                // Cancel icon whenever getAlliedArmyFromCountry with 1 finds an army; the timer
                // marker asks the same method with 0.
                AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyFromCountry(countryId, 1);
                if (alliedArmy != null) {
                    return R.drawable.ic_menu_call_arms_cancel;
                } else {
                    return R.drawable.ic_menu_call_arms;
                }
            case BRIBE:
                return R.drawable.ic_menu_bribe;
            case IMPROVE_RELATIONSHIP:
                return R.drawable.ic_menu_up_relation;
            case GIVE_ARMY:
                return R.drawable.ic_menu_give_army;
            case ASK_HELP:
                return R.drawable.ic_menu_ask_help;
            case UPHOLD_SOVEREIGNTY:
                return R.drawable.ic_menu_support;
            default:
                return R.drawable.ic_menu_give_independence;
        }
    }

    /**
     * Titles follow the same state as the icons: the terminate or break text is used only when the
     * arrangement is active with zero pending days, and every other combination, a pending request
     * included, falls back to the offer text.
     */
    private int getResourceStringForType(CountryMenuItemType type) {
        switch (type) {
            case INTIMIDATE:
                return R.string.title_intimidate;
            case TRIBUTE:
                if (AnnexationController.getInstance().getAnnexedCountryById(countryId).isPayingTribute()) {
                    return R.string.title_exempt_from_tribute;
                }
                return R.string.title_obligate_to_tribute;
            case DARK_NIGHT:
                return R.string.title_dark_night;
            case GIVE_HOPE:
                return R.string.title_offer_hope;
            case SEND_HELP:
                return R.string.diplomacy_event_dialog_title_button_resource_help;
            case GIVE_PRESENT:
                return R.string.title_send_gift;
            case MISSIONARY_WORK:
                return R.string.title_missionary_work;
            case IDEOLOGY_CAMPAIGN:
                return R.string.title_impose_ideology;
            case SEND_MERCENARIES:
                return R.string.title_send_mercenaries;
            case ATTACK:
                return R.string.staff_orders_btn_title_attack_country;
            case ROB_RESOURCES:
                // The same item is worded as a demand in menu type 3 and as robbing a province
                // elsewhere; the type 6 row never reaches this, since onBindViewHolder sets its
                // title directly.
                if (menuType == MENU_TYPE_3) {
                    return R.string.title_demand_resources;
                }
                return R.string.title_rob_province;
            case SELL_COLONY:
                return R.string.title_sell_colony;
            case GIVE_COLONY:
                return R.string.title_present_colony;
            case ESPIONAGE:
                return R.string.military_action_espionage;
            case SABOTAGE:
                return R.string.military_action_sabotage;
            case SURRENDER_WITHOUT_FORCE:
                return R.string.title_require_to_join_us;
            case COUP_DETAT:
                return R.string.title_make_revolution;
            case REQUEST_FOR_ATTACK:
                return R.string.ask_to_attack_state;
            case OFFEND:
                return R.string.title_abuse;
            case BUILD_EMBASSY:
                DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                // Example: hasEmbassy 1 with 3 build days left matches neither of the first two
                // cases and shows the build title, while getResourceTimeVisible shows the timer
                // marker for that state.
                if (diplomacyAsset.getHasEmbassy() == 0 && diplomacyAsset.getEmbassyBuildDays() == 0) {
                    return R.string.title_representation;
                } else if (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() == 0) {
                    return R.string.title_destroy_representation;
                } else {
                    return R.string.title_representation;
                }
            case NONAGGRESSION_PACT:
                diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (diplomacyAsset.getPeaceTreatyTerm() == 0 && diplomacyAsset.getPeaceTreatyRequestDays() == 0) {
                    return R.string.diplomacy_options_dialog_btn_treaty;
                } else if (diplomacyAsset.getPeaceTreatyTerm() > 0 && diplomacyAsset.getPeaceTreatyRequestDays() == 0) {
                    return R.string.title_terminate_nonaggression_pact;
                } else {
                    return R.string.diplomacy_options_dialog_btn_treaty;
                }
            case DEFENSIVE_ALLIANCE:
                diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (diplomacyAsset.getHasDefensiveAlliance() == 0 && diplomacyAsset.getDefensiveAllianceRequestDays() == 0) {
                    return R.string.title_defensive_alliance;
                } else if (diplomacyAsset.getHasDefensiveAlliance() == 1 && diplomacyAsset.getDefensiveAllianceRequestDays() == 0) {
                    return R.string.title_break_defensive_alliance;
                } else {
                    return R.string.title_defensive_alliance;
                }
            case TRADE_AGREEMENT:
                diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (diplomacyAsset.getHasTradeAgreement() == 0 && diplomacyAsset.getTradeAgreementRequestDays() == 0) {
                    return R.string.diplomacy_event_dialog_trade_agreement;
                } else if (diplomacyAsset.getHasTradeAgreement() == 1 && diplomacyAsset.getTradeAgreementRequestDays() == 0) {
                    return R.string.title_terminate_trade_treaty;
                } else {
                    return R.string.diplomacy_event_dialog_trade_agreement;
                }
            case RESEARCH_AGREEMENT:
                if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasResearchContract() == 0) {
                    return R.string.title_research_contract;
                } else {
                    return R.string.title_break_research_contract;
                }
            case SEND_TROOPS:
                // The return title is used while the army found is in movement stage 1 or 2; stage
                // 0 or no army gives the send title.
                AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyToCountry(countryId, true);
                if (alliedArmy != null) {
                    if (alliedArmy.getMovementStage() == 1 || alliedArmy.getMovementStage() == 2) {
                        return R.string.title_return_troops;
                    }
                }
                return R.string.title_send_troops;
            case CALL_TO_ARMS:
                return R.string.title_beat_to_arms;
            case BRIBE:
                return R.string.title_bribe;
            case IMPROVE_RELATIONSHIP:
                return R.string.title_improve_relationship;
            case GIVE_ARMY:
                return R.string.title_present_army;
            case ASK_HELP:
                return R.string.title_ask_for_help;
            case UPHOLD_SOVEREIGNTY:
                return R.string.title_support_sovereignty;
            default:
                return R.string.staff_orders_btn_title_free_country;
        }
    }

    /**
     * Opacity 1 marks an action as available and 0.7 dims it; the checks use per-year counters,
     * cooldowns, war state and the diplomacy asset of countryId.
     */
    private float getAlphaForType(CountryMenuItemType type) {
        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        switch (type) {
            case SABOTAGE:
                if (SaboteurController.getInstance().getCooldownTime(countryId) > 0) {
                    return 0.7f;
                }
                return 1f;
            case SURRENDER_WITHOUT_FORCE:
                if (CountriesController.getInstance().getCountryById(countryId).getSurrenderDemandsAmount() > 0) {
                    return 0.7f;
                }
                return 1f;
            // Full opacity needs all three conditions: not at war, rounded relationship of at
            // least 20, and the country not marked angry; a relationship of 19 dims the item.
            case BUILD_EMBASSY:
                if (!InvasionController.getInstance().isPlayerInWarWithCountry(countryId) &&
                        !(CountriesController.getInstance().getCountryById(countryId).getRoundedRelationship() < 20) &&
                        !diplomacyAsset.isAngryCountry()) {
                    return 1f;
                } else {
                    return 0.7f;
                }
            // Dimmed if any of these hold: at war, no embassy, embassy still being built, or
            // isTimeIsUp returning false for this country.
            case ASK_HELP:
                diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (InvasionController.getInstance().isPlayerInWarWithCountry(countryId) ||
                        diplomacyAsset.getHasEmbassy() == 0 ||
                        diplomacyAsset.getEmbassyBuildDays() != 0 ||
                        !DiplomacyController.getInstance().isTimeIsUp(countryId)) {
                    return 0.7f;
                }
                return 1f;
            default:
                // while at war only hostile actions stay fully available
                if (menuType != MENU_TYPE_1 &&
                        menuType != MENU_TYPE_2 &&
                        InvasionController.getInstance().isPlayerInWarWithCountry(countryId)) {
                    // The war rule applies to menu types 3 to 6 and overrides every per-type check
                    // below; sabotage, surrender demands, embassy and ask help are handled above
                    // and never reach it.
                    switch (type) {
                        case ATTACK:
                        case COUP_DETAT:
                        case ESPIONAGE:
                        case OFFEND:
                            return 1f;
                        default:
                            return 0.7f;
                    }
                }
                switch (type) {
                    case INTIMIDATE:
                        // A positive per-year intimidation count dims the item.
                        if (AnnexationController.getInstance().getAnnexedCountryById(countryId).getIntimidatePerYear() > 0) {
                            return 0.7f;
                        } else {
                            return 1f;
                        }
                    case GIVE_HOPE:
                        // When countryId is -1 the per-country promise count is skipped and only
                        // isCountriesForHopeAvailable decides.
                        if ((countryId != -1 && AnnexationController.getInstance().getAnnexedCountryById(countryId).getPromisesPerYear() > 0) ||
                                !AnnexationController.getInstance().isCountriesForHopeAvailable()) {
                            return 0.7f;
                        } else {
                            return 1f;
                        }
                    case ROB_RESOURCES:
                        // For a real id, a positive robbery count on either the annexed record or
                        // the country record dims the item, and each record is null-checked so a
                        // missing one counts as no robberies; with countryId -1 the result rests
                        // on isCountriesForRobberyAvailable.
                        if (countryId != -1) {
                            AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(countryId);
                            Country country = CountriesController.getInstance().getCountryById(countryId);
                            if ((annexedCountry != null && annexedCountry.getRobberiesPerYear() > 0) ||
                                    (country != null && country.getRobberiesPerYear() > 0)) {
                                return 0.7f;
                            } else {
                                return 1f;
                            }
                        }
                        if (AnnexationController.getInstance().isCountriesForRobberyAvailable()) {
                            return 1f;
                        } else {
                            return 0.7f;
                        }
                    case REQUEST_FOR_ATTACK:
                        if (CountriesController.getInstance().getCountryById(countryId).getSendAttackPerYear() > 0) {
                            return 0.7f;
                        } else {
                            return 1f;
                        }
                    case UPHOLD_SOVEREIGNTY:
                        if (CountriesController.getInstance().getCountryById(countryId).getUpholdSovereigntyAmount() > 0) {
                            return 0.7f;
                        }
                        return 1f;
                    case NONAGGRESSION_PACT:
                    case DEFENSIVE_ALLIANCE:
                    case TRADE_AGREEMENT:
                    case RESEARCH_AGREEMENT:
                        diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                        // Treaties need a finished embassy: no embassy with no build days, or an
                        // embassy whose build days are still positive, dims the item.
                        if ((diplomacyAsset.getHasEmbassy() == 0 && diplomacyAsset.getEmbassyBuildDays() == 0) ||
                                (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() > 0)) {
                            return 0.7f;
                        }
                        return 1f;
                    case SEND_TROOPS:
                    case CALL_TO_ARMS:
                        // Both troop actions are dimmed unless a defensive alliance flag is set.
                        if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasDefensiveAlliance() == 0) {
                            return 0.7f;
                        }
                        return 1f;
                    default:
                        return 1f;
                }
        }
    }

    /**
     * Returns View.VISIBLE for the timer icon when the related arrangement has pending days, a
     * campaign, army or conversion is found, and View.GONE otherwise; every type without a case is
     * GONE.
     */
    private int getResourceTimeVisible(CountryMenuItemType type) {
        switch (type) {
            case BUILD_EMBASSY:
                DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (diplomacyAsset.getHasEmbassy() > 0 && diplomacyAsset.getEmbassyBuildDays() > 0) {
                    return View.VISIBLE;
                } else {
                    return View.GONE;
                }
            case NONAGGRESSION_PACT:
                diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (diplomacyAsset.getPeaceTreatyTerm() > 0 && diplomacyAsset.getPeaceTreatyRequestDays() > 0) {
                    return View.VISIBLE;
                } else {
                    return View.GONE;
                }
            case DEFENSIVE_ALLIANCE:
                diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                // Unlike embassy and trade, the alliance timer shows while the alliance flag is
                // still 0, so a request with 5 pending days and no alliance shows the marker.
                if (diplomacyAsset.getHasDefensiveAlliance() == 0 && diplomacyAsset.getDefensiveAllianceRequestDays() > 0) {
                    return View.VISIBLE;
                }
                return View.GONE;
            case TRADE_AGREEMENT:
                diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (diplomacyAsset.getHasTradeAgreement() > 0 && diplomacyAsset.getTradeAgreementRequestDays() > 0) {
                    return View.VISIBLE;
                }
                return View.GONE;
            case ATTACK:
            case SEND_MERCENARIES:
                if (MercenariesController.getInstance().isCampaignToCountry(countryId)) {
                    return View.VISIBLE;
                }
                return View.GONE;
            case SEND_TROOPS:
                AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyToCountry(countryId, true);
                if (alliedArmy != null) {
                    // Stages 0 and 2 show the timer; stage 1 does not, though it still gives the
                    // return title.
                    if (alliedArmy.getMovementStage() == 0 || alliedArmy.getMovementStage() == 2) {
                        return View.VISIBLE;
                    }
                }
                return View.GONE;
            case CALL_TO_ARMS:
                AlliedArmy callToArmsArmy = AlliedArmyController.getInstance().getAlliedArmyFromCountry(countryId, 0);
                if (callToArmsArmy != null) {
                    return View.VISIBLE;
                } else {
                    return View.GONE;
                }
            case MISSIONARY_WORK:
                // Menu type 2 passes true as the second argument of getReligionByCountryId; every
                // other menu passes false.
                if (ReligionController.getInstance().getReligionByCountryId(countryId, menuType == MENU_TYPE_2) != null) {
                    return View.VISIBLE;
                }
                return View.GONE;
            case IDEOLOGY_CAMPAIGN:
                if (IdeologyController.getInstance().getIdeologyByCountryId(countryId) != null) {
                    return View.VISIBLE;
                }
                return View.GONE;
            default:
                return View.GONE;
        }
    }

    /**
     * Linear scan for the first matching item; returns -1 when the type is not in the current
     * list, for example BRIBE when no meeting is pending.
     */
    public int getItemPosition(CountryMenuItemType type) {
        for (int i = 0; i < menuItemTypes.size(); i++) {
            if (menuItemTypes.get(i).equals(type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Callback for a tapped row, receiving the item type rather than its position.
     */
    public interface MenuOnClickListener {
        void menuItemSelected(CountryMenuItemType type);
    }

    /**
     * Caches the row's views; itemContainer receives the click, and iconTime is the timer marker
     * toggled by getResourceTimeVisible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        OpenSansTextView title;
        ImageView icon, iconTime;
        LinearLayout itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (OpenSansTextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            iconTime = (ImageView) itemView.findViewById(R.id.iconTime);
            itemContainer = itemView.findViewById(R.id.itemContainer);
        }
    }

    /**
     * Rebuilds the items for the same menu type and country and clears this instance's stored
     * views and line heights, but leaves the static heights untouched and does not notify the
     * adapter, so the caller has to notify for the new list to be drawn.
     */
    public void resetMenuItems() {
        createMenuItems(menuType);
    }
}
