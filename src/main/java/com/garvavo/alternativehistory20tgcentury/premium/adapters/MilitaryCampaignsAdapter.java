/*
 * Shows a list of military actions in a RecyclerView, with each action drawn as an item row
 * followed by a divider row, so adapter position p maps to action p / 2. Whether an action's
 * detail panel is open is stored in isDetailOpened under the key uniqueId + "_" + type. Row and
 * divider clicks flip that flag, set animateExpand and ask for the nearby rows to be rebound, and
 * configureOpenView and configureVHDivider then draw the new state. Defence rows register their
 * "call up allies" panel in additionalRelativesMap by invasion id, and showAdditionalRelative
 * decides whether each panel is shown. Every key that a bind reads must first be seeded by
 * updateIsDetailOpenedList, which runs from the constructor and from setActionsList.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MapActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MilitaryCampaignsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AlliedArmyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CampaignsViewController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.AnimationHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MilitaryCampaignsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Debounce flag shared by every adapter instance. A row or divider tap sets it,
     * TimerController clears it 300 ms later, and taps in between are ignored.
     */
    private static boolean click = false;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_DIVIDER = 1;

    /**
     * Open state per action, keyed by the unique id, "_" and the type's string form. The Boolean
     * is unboxed directly in conditions, so an action must be seeded here before any bind reads
     * it.
     */
    private Map<String, Boolean> isDetailOpened = new HashMap<>();
    /**
     * Invasion id mapped to the "call up allies" panel of the defence row currently bound for that
     * invasion. setActionsList replaces it with an empty map.
     */
    private Map<Integer, RelativeLayout> additionalRelativesMap = new HashMap<>();

    private OnClickListener mListener;
    private List<MilitaryAction> actionList;
    private LayoutInflater mInflater;

    /**
     * Holds the new open state from the last click. The next configureOpenView that draws an
     * opened row reads it and clears it, so only that bind animates.
     */
    private boolean animateExpand;

    /**
     * When true, opened rows and the divider halves next to them are tinted with
     * colorLightGreyTransparent, and the title and date constraints are rewritten on each bind.
     */
    private boolean background;

    public MilitaryCampaignsAdapter(Context context, List<MilitaryAction> actions, OnClickListener listener, boolean background) {
        this.actionList = actions;
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.background = background;
        // Seeds a closed entry for each action so the first binds can unbox the map values.
        updateIsDetailOpenedList();
    }

    /**
     * Holds the views of rv_item_military_campaign. One holder can be rebound to different
     * actions, so configureVHItem resets visibility and listeners on every bind.
     */
    public class VHItem extends RecyclerView.ViewHolder {
        OpenSansTextView countryName;
        OpenSansTextView actionButton;
        OpenSansTextView instantButton;
        OpenSansTextView date;
        OpenSansTextView leftAction;
        OpenSansTextView actionTitle;
        ImageView countryIcon;
        ImageView icon;
        ImageView ivAction;
        View row;
        RelativeLayout actionRelative;
        RelativeLayout instantRelative;
        RelativeLayout additionalRelative;
        FrameLayout openView;
        LinearLayout expandedView;
        LinearLayout instantBlock;
        LinearLayout buildInstantLayout;
        NewsTextView instantGems;

        public VHItem(View itemView) {
            super(itemView);
            actionTitle = itemView.findViewById(R.id.tvActionTitle);
            countryName = itemView.findViewById(R.id.tvCountryName);
            countryIcon = itemView.findViewById(R.id.flag);
            date = itemView.findViewById(R.id.tvDate);
            icon = itemView.findViewById(R.id.campaignItemIcon);
            ivAction = itemView.findViewById(R.id.ivAction);
            actionButton = itemView.findViewById(R.id.actionButton);
            row = itemView.findViewById(R.id.row);
            openView = itemView.findViewById(R.id.openView);
            instantButton = itemView.findViewById(R.id.instantButton);
            actionRelative = itemView.findViewById(R.id.actionRelative);
            instantRelative = itemView.findViewById(R.id.instantRelative);
            additionalRelative = itemView.findViewById(R.id.additionalRelative);
            leftAction = itemView.findViewById(R.id.btnActionLeft);
            expandedView = itemView.findViewById(R.id.expandedView);
            instantBlock = itemView.findViewById(R.id.instantBlock);
            buildInstantLayout = itemView.findViewById(R.id.buildInstantLayout);
            instantGems = itemView.findViewById(R.id.instantGems);
        }
    }

    /**
     * The divider has separate top and bottom halves so each half can match the open state of the
     * action above it and the action below it.
     */
    private class VHDivider extends RecyclerView.ViewHolder {
        ImageView arrow;
        View divider;
        View topHalf;
        View bottomHalf;

        public VHDivider(View itemView) {
            super(itemView);
            arrow = itemView.findViewById(R.id.dividerArrow);
            divider = itemView.findViewById(R.id.dividerContainer);
            topHalf = itemView.findViewById(R.id.topHalf);
            bottomHalf = itemView.findViewById(R.id.bottomHalf);
        }
    }

    // Every action row is followed by a divider row
    @Override
    public int getItemCount() {
        // With 3 actions this gives 6 positions: 0, 2 and 4 are items and 1, 3 and 5 are their
        // dividers. A null list gives 0.
        return (actionList != null) ? actionList.size() * 2 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 4 is the item row for action 2, and position 5 is that action's divider.
        return (position % 2 == 0) ? TYPE_ITEM : TYPE_DIVIDER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.rv_item_military_campaign, parent, false);
            return new VHItem(view);
        } else {
            View view = mInflater.inflate(R.layout.rv_item_military_campaign_divider, parent, false);
            return new VHDivider(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof VHItem) {
            configureVHItem((VHItem) viewHolder, position);
        } else if (viewHolder instanceof VHDivider) {
            configureVHDivider((VHDivider) viewHolder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A bind with a payload only redraws the detail panel. It casts to VHItem, so payload
        // notifications must target even positions.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            int pos = position / 2;
            MilitaryAction item = actionList.get(pos);
            configureOpenView((VHItem) holder, item);
        }
    }

    /**
     * When the action is open, adds the layout built by CampaignsViewController to openView, then
     * either animates the expansion or just shows it. When closed, it collapses the expanded area
     * and clears the row tint.
     */
    private void configureOpenView(VHItem vh, MilitaryAction mAction) {
        if (isDetailOpened.get(mAction.getUniqueId() + "_" + mAction.getType(false))) {
            vh.openView.addView(CampaignsViewController.getInstance().getLayout(mAction));

            if (animateExpand) {
                // openView and instantBlock stay invisible for the first 100 ms while
                // AnimationHelper.expand grows expandedView, so their content appears once there
                // is room for it.
                vh.openView.setVisibility(View.INVISIBLE);
                vh.instantBlock.setVisibility(View.INVISIBLE);
                TimerController.postDelayed(() -> {
                    vh.openView.setVisibility(View.VISIBLE);
                    vh.instantBlock.setVisibility(View.VISIBLE);
                }, 100);

                AnimationHelper.expand(vh.expandedView);
            } else {
                vh.expandedView.setVisibility(View.VISIBLE);
            }

            // Cleared here so that later rebinds of the same open row, for example after
            // scrolling, show it at once without animating again.
            animateExpand = false;

            if (background) {
                vh.itemView.setBackgroundColor(GameEngineController.getContext().getResources().getColor(R.color.colorLightGreyTransparent));
            }
        } else {
            vh.expandedView.setVisibility(View.GONE);
            vh.itemView.setBackground(null);
        }
    }

    /**
     * The arrow and topHalf show the state of the action above this divider. bottomHalf is tinted
     * only when the next action in the list is open, so the tint runs across the gap between two
     * open rows.
     */
    private void configureVHDivider(VHDivider holder, final int position) {
        final MilitaryAction mAction = actionList.get(position / 2);
        if (isDetailOpened.get(mAction.getUniqueId() + "_" + mAction.getType(false))) {
            holder.arrow.setImageResource(R.drawable.ic_campaigns_arrow_up);
            if (background) {
                holder.topHalf.setBackgroundColor(GameEngineController.getContext().getResources().getColor(R.color.colorLightGreyTransparent));
            }
        } else {
            holder.arrow.setImageResource(R.drawable.ic_campaigns_arrow_down);
            holder.topHalf.setBackground(null);
        }

        if (isNextItemOpened(mAction)) {
            if (background) {
                holder.bottomHalf.setBackgroundColor(GameEngineController.getContext().getResources().getColor(R.color.colorLightGreyTransparent));
            }
        } else {
            holder.bottomHalf.setBackground(null);
        }

        // The clicked divider is odd, so position - 1 is always the item row of the same action.
        // The requested rebinds run in a later layout pass, so they see the flag that is flipped a
        // few lines further down.
        holder.divider.setOnClickListener(v -> {
            if (!click) {
                click = true;
                notifyItemChanged(position);
                notifyItemChanged(position - 1);
                animateExpand = !isDetailOpened.get(mAction.getUniqueId() + "_" + mAction.getType(false));
                isDetailOpened.put(mAction.getUniqueId() + "_" + mAction.getType(false), animateExpand);

                // The compass image is refreshed 50 ms after the toggle, and taps are unlocked
                // after 300 ms.
                TimerController.postDelayed(() -> mListener.configureCompassImage(), 50);
                TimerController.postDelayed(() -> click = false, 300);
            }
        });
    }

    /**
     * Scans the list and returns the open state of the element right after mAction. Elements are
     * matched by reference, not by equals. Returns false when mAction is last or is not in the
     * list.
     */
    private boolean isNextItemOpened(MilitaryAction mAction) {
        MilitaryAction previousAction = null;
        for (MilitaryAction action : actionList) {
            if (previousAction != null && previousAction == mAction) {
                if (isDetailOpened.get(action.getUniqueId() + "_" + action.getType(false))) {
                    return true;
                }
            }
            previousAction = action;
        }

        return false;
    }

    private void configureVHItem(final VHItem holder, final int position) {
        if (actionList.isEmpty()) {
            return;
        }

        int pos = position / 2;
        final MilitaryAction mAction = actionList.get(pos);

        // Hidden by default and shown again only for the colonization types below, because holders
        // are recycled between actions.
        holder.buildInstantLayout.setVisibility(View.GONE);

        final int actionRes = StringsFactory.getMilitaryCampaigns(mAction.getType(false));
        // Sets the button layout. A queried invasion gets a full-width instant button (weight
        // 100). A type that has an action label, when spies have not got all the data, gets the
        // action and instant buttons at weight 50 each. Any other case gets a full-width instant
        // button.
        if (mAction.getType(false).equals(MilitaryActionType.INVASION) && InvasionController.getInstance().getInvasionById(mAction.getUniqueId()) != null && InvasionController.getInstance().getInvasionById(mAction.getUniqueId()).isQueried()) {
            holder.actionRelative.setVisibility(View.GONE);
            int height = (int) GameEngineController.getContext().getResources().getDimension(R.dimen.button_height_medium);
            holder.instantRelative.setLayoutParams(new LinearLayout.LayoutParams(0, height, 100));
        } else if (actionRes != 0 && !isSpiesGotAllData(mAction)) {
            int height = (int) GameEngineController.getContext().getResources().getDimension(R.dimen.button_height_medium);
            holder.instantRelative.setLayoutParams(new LinearLayout.LayoutParams(0, height, 50));
            holder.actionRelative.setVisibility(View.VISIBLE);
            holder.actionButton.setText(GameEngineController.getContext().getString(actionRes).toUpperCase());
            TimerController.postDelayed(() ->
                    holder.actionButton.setText(GameEngineController.getContext().getString(actionRes).toUpperCase()), 1);
            holder.actionButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Calls globalClick before handing the action to the listener.
                    OnOneClickListener.globalClick();
                    mListener.actionButtonClicked(mAction);
                }
            });
        } else {
            holder.actionRelative.setVisibility(View.GONE);
            int height = (int) GameEngineController.getContext().getResources().getDimension(R.dimen.button_height_medium);
            holder.instantRelative.setLayoutParams(new LinearLayout.LayoutParams(0, height, 100));
        }

        // The country name and the emblem click are set up only inside MilitaryCampaignsActivity.
        // In any other activity the name is hidden.
        if (!(GameEngineController.getContext() instanceof MilitaryCampaignsActivity)) {
            holder.countryName.setVisibility(View.GONE);
        } else {
            holder.countryName.setText(mAction.getCountryName());
            holder.countryName.post(() -> holder.countryName.setText(mAction.getCountryName()));

            final int countryId = mAction.getCountryId();
            holder.countryIcon.setImageBitmap(ResByName.countryEmblemById(countryId));
            // Picks the screen to open. A listed country opens on the map. An annexed country
            // opens as ANNEXED_COUNTRY when the player annexed it, or as the annexer on the map
            // otherwise. The player's own id opens PLAYER_COUNTRY_INFO. Ids 300 to 999 are
            // colonies with index id - 300, so 305 gives colony 5. A missing colony does nothing.
            holder.countryIcon.setOnClickListener(view -> {
                Country country = CountriesController.getInstance().getCountryById(countryId);
                AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(countryId);
                if (country != null) {
                    GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(country.getId()).get());
                } else if (annexedCountry != null) {
                    if (annexedCountry.getAnnexedById() == PlayerCountry.getInstance().getId()) {
                        GameEngineController.onEvent(EventType.ANNEXED_COUNTRY, new BundleUtil().id(annexedCountry.getCountryId()).get());
                    } else {
                        GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(annexedCountry.getAnnexedById()).get());
                    }
                } else if (countryId == PlayerCountry.getInstance().getId()) {
                    GameEngineController.onEvent(EventType.PLAYER_COUNTRY_INFO, null);
                } else if (countryId >= 300 && countryId < 1000) {
                    Colony colony = ColoniesController.getInstance().getColonyById(countryId - 300);
                    if (colony != null) {
                        if (colony.getColonizedById() == PlayerCountry.getInstance().getId()) {
                            GameEngineController.onEvent(EventType.CAPTURED_COLONY, new BundleUtil().id(countryId - 300).get());
                        } else {
                            GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(colony.getColonizedById()).get());
                        }
                    }
                }
            });
        }

        holder.icon.setImageResource(IconFactory.getCampaign(mAction.getType(false)));

        // Puts the title and date side by side along the top, with horizontal weights of 3 and 1.3
        // and the date 4 px from the parent's end.
        if (background) {
            ConstraintLayout layout = holder.itemView.findViewById(R.id.itemContainer);
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);

            set.connect(R.id.tvActionTitle, ConstraintSet.END, R.id.tvDate, ConstraintSet.START, 0);
            set.connect(R.id.tvActionTitle, ConstraintSet.START, R.id.campaignItemIcon, ConstraintSet.END, 0);
            set.connect(R.id.tvActionTitle, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);

            set.connect(R.id.tvDate, ConstraintSet.START, R.id.tvActionTitle, ConstraintSet.END, 0);
            set.connect(R.id.tvDate, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 4);
            set.connect(R.id.tvDate, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set.constrainWidth(R.id.tvDate, ConstraintSet.MATCH_CONSTRAINT_SPREAD);

            set.setHorizontalWeight(R.id.tvActionTitle, 3);
            set.setHorizontalWeight(R.id.tvDate, 1.3f);

            // Applied on every bind, since a recycled holder keeps whatever constraints were set
            // before.
            set.applyTo(layout);
        }

        // A defence against a country with an id below 300 whose votes entry is 0 gets the
        // barbarian title. The votes lookup is only done for those ids.
        if (mAction.getCountryId() < 300 && CountryConstants.votes[mAction.getCountryId()] == 0 && mAction.getType(false) == MilitaryActionType.DEFENCE) {
            holder.actionTitle.setText(R.string.military_action_defence_barbarian);
        } else {
            holder.actionTitle.setText(StringsFactory.getMilitaryAction(mAction.getType(false)));
        }

        holder.date.setText(mAction.getFinishDate());
        // Clears the previous content so that configureOpenView, which appends, does not stack
        // layouts in a recycled holder.
        holder.openView.removeAllViews();

        if (GameEngineController.isRtl()) {
            holder.actionTitle.setGravity(Gravity.CENTER);
        }

        configureOpenView(holder, mAction);

        final String resourceType = String.valueOf(mAction.getType(false));
        final int idType = mAction.getUniqueId();
        final IndustryType ind = IndustryType.getInd(resourceType);
        // Only missionary work in a country with an id strictly above 300 counts as a colony, so
        // id 300 itself gives false.
        final boolean isColony = resourceType.equals(MilitaryActionType.MISSIONARY_WORK.name()) && mAction.getCountryId() > 300;

        // Removes this holder's panel from the map under whatever invasion it was bound to before,
        // so one view is never registered for two invasions.
        additionalRelativesMap.values().remove(holder.additionalRelative);
        // Defence rows never show the instant button. Their panel is registered under the invasion
        // id, and showAdditionalRelative then shows or hides it.
        if (mAction.getType(false) == MilitaryActionType.DEFENCE) {
            holder.instantRelative.setVisibility(View.GONE);
            final RelativeLayout additionalRelative = holder.additionalRelative;
            additionalRelativesMap.put(mAction.getInvasionId(), additionalRelative);
            showAdditionalRelative();

            String cashLeft = GameEngineController.getString(R.string.title_call_up_allies).toUpperCase();
            holder.leftAction.setText(cashLeft);
            holder.leftAction.post(() -> holder.leftAction.setText(cashLeft));

            // Hides the panel at once, calls every ally to arms for this invasion, and shows an
            // info message to wait for the allied armies.
            additionalRelative.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    holder.additionalRelative.setVisibility(View.GONE);
                    AlliedArmyController.getInstance().callToArmsAllAllies(mAction.getInvasionId());

                    GameEngineController.onEvent(
                            EventType.BASE_INFO, new BundleUtil().
                                    res(R.drawable.bg_diplomat).
                                    mes(R.string.title_wait_arrival_of_allied_armies).get());
                }
            });
        } else {
            // When GemsInstantController reports zero or fewer days left, the row shows no
            // speed-up at all. The three colonization types show a gem cost instead, and every
            // other type shows the speed-up button.
            if (GemsInstantController.getInstance().getDaysLeft(ind, resourceType, idType, isColony).compareTo(BigDecimal.ZERO) <= 0) {
                holder.instantRelative.setVisibility(View.GONE);
                holder.additionalRelative.setVisibility(View.GONE);
            } else if (resourceType.equals("COLONIZATION_ON_WAY") || resourceType.equals("COLONIZATION_PREPARATION") || resourceType.equals("COLONIZATION_EXPLORATION")) {
                holder.additionalRelative.setVisibility(View.GONE);
                holder.instantRelative.setVisibility(View.GONE);
                holder.buildInstantLayout.setVisibility(View.VISIBLE);

                ResourceCostAdapter instantCostAdapter = new ResourceCostAdapter(GameEngineController.getContext(), 1);
                // The gem text is computed from the colonization's total days left, looked up by
                // the action's unique id.
                int days = ColoniesController.getInstance().getColonizationById(idType).getTotalDaysLeft();

                holder.instantGems.setText(instantCostAdapter.getTextCostGems(BigDecimal.valueOf(days)));

                holder.buildInstantLayout.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // Sends COLONIZATION_ACCELERATE rather than the row's own type, together
                        // with the action id and the colony flag.
                        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(MilitaryActionType.COLONIZATION_ACCELERATE.toString()).id(idType).bool(isColony).get());
                    }
                });
            } else {
                holder.instantRelative.setVisibility(View.VISIBLE);
                holder.additionalRelative.setVisibility(View.GONE);
                holder.buildInstantLayout.setVisibility(View.GONE);
                holder.instantButton.setText(GameEngineController.getString(R.string.build_speed_up).toUpperCase());
                holder.instantButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(final View v) {
                        // For invasions, the tap is ignored while getInvasionCount() contains this
                        // id as a string. Every other type always sends INSTANT_BUILD.
                        if (!resourceType.equals("INVASION") || !InvasionController.getInstance().getInvasionCount().contains(String.valueOf(idType))) {
                            OnOneClickListener.globalClick();
                            GameEngineController.onEvent(EventType.INSTANT_BUILD,
                                    new BundleUtil().type(resourceType).id(idType).bool(isColony).get());
                        }
                    }
                });
            }
        }

        final Context context = GameEngineController.getContext();
        // On the map screen the map shortcut is hidden. In any other activity it opens the map on
        // the action's country.
        if (context instanceof MapActivity) {
            holder.ivAction.setVisibility(View.GONE);
        } else {
            holder.ivAction.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(final View v) {
                    ((BaseActivity) context).openMap(null, true, null, mAction.getCountryId());
                }
            });
        }

        // Flips the open state. Opening rebinds the row at once and upper-cases both button texts
        // again after 200 ms. Closing delays the rebind by 100 ms. In both cases the dividers on
        // each side are refreshed so their tint and arrow follow.
        holder.row.setOnClickListener(v -> {
            if (!click) {
                click = true;
                boolean isOpen = !isDetailOpened.get(mAction.getUniqueId() + "_" + mAction.getType(false));
                animateExpand = isOpen;
                isDetailOpened.put(mAction.getUniqueId() + "_" + mAction.getType(false), isOpen);

                if (isOpen) {
                    notifyItemChanged(position);
                    TimerController.postDelayed(() -> holder.actionButton.setText(holder.actionButton.getText().toString().toUpperCase()), 200);
                    TimerController.postDelayed(() -> holder.instantButton.setText(holder.instantButton.getText().toString().toUpperCase()), 200);
                } else {
                    TimerController.postDelayed(() -> notifyItemChanged(position), 100);
                }

                // Item positions are even, so this skips only position 0, which has no divider
                // above it.
                if (position > 1) {
                    notifyItemChanged(position - 1);
                }
                notifyItemChanged(position + 1);

                // Resets the visible button text at once, before the rebind replaces it.
                if (!mAction.getType(false).equals(MilitaryActionType.INVASION) && actionRes != 0) {
                    holder.actionButton.setText(GameEngineController.getString(actionRes).toUpperCase());
                } else {
                    holder.instantButton.setText(GameEngineController.getString(R.string.build_speed_up).toUpperCase());
                }

                TimerController.postDelayed(() -> mListener.configureCompassImage(), 50);
                TimerController.postDelayed(() -> click = false, 300);
            }
        });

        // Turns on the marquee only for views that are visible at this point.
        updateScrolling(holder.countryName);
        updateScrolling(holder.leftAction);
        updateScrolling(holder.actionButton);
    }

    /**
     * Only defence actions can qualify. It returns true when a spy success message matches both
     * the invasion id and the country id and has an amount of at least 6.
     */
    private boolean isSpiesGotAllData(MilitaryAction mAction) {
        if (!mAction.getType(false).equals(MilitaryActionType.DEFENCE)) {
            return false;
        }

        List<Message> messageList = MessagesController.getInstance().getMessagesSpiesSucceed();
        for (Message message : messageList) {
            if (message.invasionId == mAction.getInvasionId() &&
                    message.countryId == mAction.getCountryId() &&
                    message.amount.compareTo(new BigDecimal(6)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a closed entry only for keys that are not there yet, so an action whose key is still in
     * the list keeps its open state after the list is replaced. Keys of removed actions are left
     * in the map.
     */
    private void updateIsDetailOpenedList() {
        if (actionList == null) {
            return;
        }

        if (!actionList.isEmpty()) {
            for (MilitaryAction militaryAction : actionList) {
                if (!isDetailOpened.containsKey(militaryAction.getUniqueId() + "_" + militaryAction.getType(false))) {
                    isDetailOpened.put(militaryAction.getUniqueId() + "_" + militaryAction.getType(false), false);
                }
            }
        }
    }

    private void updateScrolling(TextView textView) {
        if (textView.getVisibility() == View.VISIBLE) {
            // A repeat limit of -1 makes the marquee scroll without end. The view must also be
            // selected, as set below, for the marquee to start.
            textView.setMarqueeRepeatLimit(-1);
            textView.setHorizontallyScrolling(true);
            textView.setSingleLine(true);
            textView.setFocusable(true);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSelected(true);
        }
    }

    /**
     * Flips the stored state of the action without rebinding or animating. An action whose
     * getType(true) is ROBBERY_CARAVAN is always set to closed.
     */
    public void performClick(MilitaryAction mAction) {
        isDetailOpened.put(
                mAction.getUniqueId() + "_" + mAction.getType(false),
                mAction.getType(true) != MilitaryActionType.ROBBERY_CARAVAN && !isDetailOpened.get(
                        mAction.getUniqueId() + "_" + mAction.getType(false)
                )
        );
    }

    /**
     * Clears the panel registrations, swaps in the new list and seeds keys for the new actions. It
     * does not notify the RecyclerView.
     */
    public void setActionsList(List<MilitaryAction> actionsList) {
        this.additionalRelativesMap = new HashMap<>();
        this.actionList = actionsList;
        updateIsDetailOpenedList();
    }

    /**
     * For each registered invasion id, posts a UI task for every action with that invasion id. The
     * task shows the panel when a call to arms is possible and hides it otherwise. Entries that no
     * action matches are dropped from the map.
     */
    public void showAdditionalRelative() {
        Iterator<Map.Entry<Integer, RelativeLayout>> iterator = additionalRelativesMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, RelativeLayout> entry = iterator.next();
            Integer countryId = entry.getKey();

            boolean anyMatches = true;
            for (MilitaryAction item : actionList) {
                if (item.getInvasionId() == countryId) {
                    anyMatches = false;
                    // The visibility check is posted to the UI thread. It is skipped if the
                    // stored view has since been rebound to another row.
                    GameEngineController.runOnUiThread(() -> {
                        // The stored view may have been rebound to another row by the time the
                        // task runs. In that case the map no longer holds this value and the task
                        // stops.
                        if (additionalRelativesMap.get(entry.getKey()) != entry.getValue()) {
                            return;
                        }
                        if (AlliedArmyController.getInstance().isPossibleCallToArms(item.getInvasionId())) {
                            entry.getValue().setVisibility(View.VISIBLE);
                        } else {
                            entry.getValue().setVisibility(View.GONE);
                        }
                    });
                }
            }

            if (anyMatches) {
                // Removing through the iterator lets an entry be dropped during the loop without a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    /**
     * Callbacks to the host screen: actionButtonClicked comes from the action button, and
     * configureCompassImage is called 50 ms after every expand or collapse.
     */
    public interface OnClickListener {

        void actionButtonClicked(MilitaryAction mAction);

        void configureCompassImage();

    }
}
