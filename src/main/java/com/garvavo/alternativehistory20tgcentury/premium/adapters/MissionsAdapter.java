/*
 * Shows either missions or achievements in a RecyclerView. Row 0 is a header with the player's
 * experience, followed by completed missions, then challenge missions, then standard missions
 * (standard missions appear in mission mode only). Passing null for the standard list switches to
 * achievement mode, which uses another row layout, shows descriptions with progress counts instead
 * of experience, and keeps active entries first through sortAchievement. getMissionByPosition maps
 * each row back to a list and index. configureVHItemHolder styles the row from the mission's
 * status code, and configureRewardViews fills up to three reward slots. Button taps go to the
 * MissionClickListener, and updateDiff triggers a payload rebind that only refreshes the progress
 * text built by getDiff.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MissionsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Mission;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MissionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for drawables and dimensions; formatted strings are read from
     * GameEngineController.getContext() instead.
     */
    private Context context;
    private LayoutInflater layoutInflater;

    private MissionClickListener mListener;
    /**
     * Stored without copying, and sortAchievement sorts it in place, so the caller's list is
     * reordered too; it is also the lock object for that sort.
     */
    private final List<Mission> completeMissions;
    private List<Mission> standardMissions;
    private List<Mission> challengeMissions;
    /**
     * Fixed at construction; it selects the row layout, the item count formula, and which views a
     * bind touches.
     */
    private boolean isAchievements;

    /**
     * The lists are kept as references, so changes the caller makes to them show up on the next
     * bind or count.
     */
    public MissionsAdapter(Context context, MissionClickListener listener, List<Mission> completeMissions,
                           List<Mission> challengeMissions, List<Mission> standardMissions) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        mListener = listener;

        this.completeMissions = completeMissions;
        this.challengeMissions = challengeMissions;

        // A null standard list marks achievement mode; the empty list keeps the size checks in
        // getItemCount and getMissionByPosition free of null handling.
        if (standardMissions == null) {
            this.standardMissions = new ArrayList<>();
            isAchievements = true;
            sortAchievement();
        } else {
            this.standardMissions = standardMissions;
            isAchievements = false;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 only ever comes from row 0, so every other row gets the mode-specific
        // mission or achievement layout.
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.rv_item_icon_and_text, parent, false);
            return new VHExperience(view);
        }
        View view = isAchievements
                ? layoutInflater.inflate(R.layout.rv_item_achievement, parent, false)
                : layoutInflater.inflate(R.layout.rv_item_mission, parent, false);
        return new VHItem(view);
    }

    /**
     * Only the first row is the experience header; every list entry shares type 1 regardless of
     * its section.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // With no payload, the default RecyclerView path runs the full two-argument bind below; a
        // payload from updateDiff refreshes only the progress text.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Mission missionByPosition = getMissionByPosition(position);
            // The text is rebuilt only for missions with a positive task amount; getDiff returns
            // null for mission types outside its five, which clears the text.
            if (missionByPosition != null && missionByPosition.getTaskAmount() > 0) {
                ((VHItem) holder).tvDiff.post(() -> {
                    // The post runs after this bind returns, and by then the holder may have been
                    // recycled for another row, so the text is written only if its position still
                    // matches.
                    if (((VHItem) holder).getPosition() == position) {
                        ((VHItem) holder).tvDiff.setText(getDiff(missionByPosition));
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // VHItem holders come from view type 1 and VHExperience holders only from row 0.
        if (holder instanceof VHItem) {
            configureVHItemHolder((VHItem) holder, position);
        } else {
            configureVHExperienceHolder((VHExperience) holder);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header plus every list; standard missions are added only in mission mode. For
        // example, 2 complete, 1 challenge and 3 standard missions give 1 + 3 + 1 + 2 = 7 rows.
        int itemCount = isAchievements ? 1 : standardMissions.size() + 1;
        return itemCount + challengeMissions.size() + completeMissions.size();
    }

    /**
     * Also the last row of the complete section, because row 0 is the header; for 2 complete
     * missions that is row 2.
     */
    private int getHeaderSecondPosition() {
        return completeMissions.size();
    }

    /**
     * Last row of the challenge section; with 2 complete and 1 challenge mission it is row 3, so
     * standard missions start at row 4.
     */
    private int getHeaderThirdPosition() {
        return completeMissions.size() + challengeMissions.size();
    }

    private void configureVHExperienceHolder(VHExperience holder) {
        // Fills the header with the player's current experience through a format string.
        String text = GameEngineController.getContext()
                .getString(R.string.missions_title_experience_amount,
                        PlayerCountry.getInstance().getExperience());
        holder.text.setText(text);
    }

    private void configureVHItemHolder(VHItem holder, int position) {

        // Rows are recycled, so every branch below has to set again any state an earlier status
        // may have changed.
        final Mission mission = getMissionByPosition(position);

        if (mission == null) {
            // Null means the section the position falls into has no entries; past the complete
            // section in mission mode, the row shows the no-missions text instead of the card.
            if (position > getHeaderSecondPosition() && !isAchievements) { //no missions left in this section
                holder.container.setVisibility(View.GONE);
                holder.tvNoMissions.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            // The card is restored here because a recycled holder may still have it hidden from an
            // earlier empty-section bind.
            if (!isAchievements) {
                holder.container.setVisibility(View.VISIBLE);
                holder.tvNoMissions.setVisibility(View.GONE);
            }
        }

        // Status 0 is a completed mission: gold styling, and the button collects the reward.
        if (mission.getStatus() == 0) { //complete
            if (isDiff(mission)) {
                // The progress text is set after the current bind, guarded by the position check
                // so that a recycled holder is not overwritten with another row's value.
                holder.tvDiff.post(() -> {
                    if (holder.getPosition() == position) {
                        holder.tvDiff.setText(getDiff(mission));
                    }
                });
                holder.ivDiffBackground.setVisibility(View.VISIBLE);
            } else {
                // Completed missions without progress tracking drop the badge entirely with GONE,
                // while the other statuses use INVISIBLE and keep its space.
                holder.tvDiff.setText(null);
                holder.ivDiffBackground.setVisibility(View.GONE);
            }

            holder.backgroundFrame.setImageResource(R.drawable.ic_mission_background_frame_complete);
            holder.circleBackgroundFrame.setImageResource(R.drawable.ic_missions_circle_frame_complete);
            holder.btnAction.setBackground(context.getResources().getDrawable(R.drawable.btn_shape_gradient_gold));
            holder.btnAction.setText(R.string.missions_title_pick_up);

            holder.btnAction.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.pickUpReward(mission.getMissionType(), mission.getObjectType());
                }
            });
        } else if (mission.getStatus() == 2) { //challenge
            holder.tvDiff.setText(null);
            holder.ivDiffBackground.setVisibility(View.INVISIBLE);

            holder.backgroundFrame.setImageResource(R.drawable.ic_mission_background_frame_challenge);
            holder.circleBackgroundFrame.setImageResource(R.drawable.ic_missions_circle_frame_challenge);
            holder.btnAction.setBackground(context.getResources().getDrawable(R.drawable.btn_shape_gradient_brown));

            // The button label is set through post, so it is applied after this bind has returned.
            holder.btnAction.post(() -> holder.btnAction.setText(R.string.countries_go));

            holder.btnAction.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.onGoToClick(mission.getMissionType(), mission.getObjectType());
                }
            });
        } else if (mission.getStatus() == 1) { //incomplete
            if (isDiff(mission)) {
                holder.tvDiff.post(() -> {
                    if (holder.getPosition() == position) {
                        holder.tvDiff.setText(getDiff(mission));
                    }
                });
                holder.ivDiffBackground.setVisibility(View.VISIBLE);
            } else {
                holder.tvDiff.setText(null);
                holder.ivDiffBackground.setVisibility(View.INVISIBLE);
            }

            holder.backgroundFrame.setImageResource(R.drawable.ic_mission_background_frame_available);
            holder.circleBackgroundFrame.setImageResource(R.drawable.ic_missions_circle_frame_available);
            holder.btnAction.setBackground(context.getResources().getDrawable(R.drawable.btn_shape_gradient_silver));

            holder.btnAction.post(() -> holder.btnAction.setText(R.string.party_start));

            holder.btnAction.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.onGoToClick(mission.getMissionType(), mission.getObjectType());
                }
            });
        }  else if (mission.getStatus() == 4) { //complete
            holder.backgroundFrame.setImageResource(R.drawable.ic_mission_background_frame_complete);
            holder.circleBackgroundFrame.setImageResource(R.drawable.ic_missions_circle_frame_complete);
            holder.btnAction.setBackground(context.getResources().getDrawable(R.drawable.btn_shape_gradient_gold));
            holder.btnAction.setText(R.string.missions_title_pick_up);

            if (mission.isActive()) {
                holder.btnAction.setVisibility(View.VISIBLE);
                holder.itemView.setAlpha(1f);
            } else {
                holder.btnAction.setVisibility(View.INVISIBLE);
                holder.itemView.setAlpha(0.8f);
            }

            // After the reward is passed to the listener, the row is hidden and dimmed at once,
            // then the list is re-sorted so active achievements stay first, and every row is
            // redrawn.
            holder.btnAction.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.pickUpReward(mission.getMissionType(), mission.getObjectType());
                    holder.btnAction.setVisibility(View.INVISIBLE);
                    holder.itemView.setAlpha(0.8f);
                    sortAchievement();
                    notifyDataSetChanged();
                }
            });
        } else if (mission.getStatus() == 3) { //incomplete
            holder.backgroundFrame.setImageResource(R.drawable.ic_mission_background_frame_available);
            holder.circleBackgroundFrame.setImageResource(R.drawable.ic_missions_circle_frame_available);
            holder.itemView.setAlpha(1f);
            holder.btnAction.setBackground(context.getResources().getDrawable(R.drawable.btn_shape_gradient_silver));
            holder.btnAction.setVisibility(View.VISIBLE);

            holder.btnAction.post(() -> holder.btnAction.setText(R.string.party_start));

            holder.btnAction.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.onGoToClick(mission.getMissionType(), mission.getObjectType());
                }
            });

        }

        holder.tvTitle.setText(getTitle(mission));
        // The mode flag goes to the factory, so the same mission type can get different titles and
        // icons for achievements and missions.
        holder.ivMissionIcon.setImageResource(MissionsFactory.getTaskIcon(mission.getMissionType(), mission.getObjectType(), isAchievements));

        if (!isAchievements) {
            // Mission rows show the experience MissionsController grants for this mission;
            // achievement rows show a description instead.
            String text = GameEngineController.getContext()
                    .getString(R.string.missions_title_experience,
                            MissionsController.getInstance().getExperienceForMission(mission));
            holder.tvExperience.setText(text);
        } else {
            holder.tvDescription.setText(getDescription(mission));
            // The line count is known only after layout, so the check runs in a post. Descriptions
            // of four or more lines free the rewards bottom margin and move the button down below
            // the text.
            holder.tvDescription.post(() -> {
                if (holder.tvDescription.getLineCount() >= 4) {
                    RelativeLayout.LayoutParams paramsRewards = (RelativeLayout.LayoutParams) holder.rewardsContainer.getLayoutParams();
                    paramsRewards.bottomMargin = 0;
                    holder.rewardsContainer.setLayoutParams(paramsRewards);
                    RelativeLayout.LayoutParams paramsButton = (RelativeLayout.LayoutParams) holder.buttonContainer.getLayoutParams();
                    // The top margin is set to 90% of the background height using integer
                    // division; for example, a height of 300 gives 300 - 30 = 270.
                    paramsButton.topMargin = holder.background.getHeight() - holder.background.getHeight() / 10;
                    // An anchor of 0 removes the bottom alignment rule, so the new top margin
                    // decides where the button sits.
                    paramsButton.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                    holder.buttonContainer.setLayoutParams(paramsButton);
                }
            });
        }

        // Rewards are filled last, after the status branch has set the row's styling.
        configureRewardViews(holder, mission);
    }

    /**
     * The base text comes from the factory by mission type. For incomplete achievements (status 3)
     * of the military rank, win and annexation types, the current count and target are appended;
     * for example, 7 battles toward 25 gives "... (7/25)".
     */
    private String getDescription(Mission mission) {
        String description = MissionsFactory.getAchievementDescription(mission.getMissionType());
        if (mission.getStatus() == 3) {
            switch (mission.getMissionType()) {
                case MILITARY_RANK_1:
                case MILITARY_RANK_2:
                case MILITARY_RANK_3:
                case MILITARY_RANK_4:
                    description += " (" + AchievementController.getInstance().getLocalAchievements().getTotalBattles() + "/" + mission.getTaskAmount() + ")";
                    break;
                case MILITARY_WINS_1:
                case MILITARY_WINS_2:
                case MILITARY_WINS_3:
                case MILITARY_WINS_4:
                    description += " (" + AchievementController.getInstance().getLocalAchievements().getTotalVictories() + "/" + mission.getTaskAmount() + ")";
                    break;
                case MILITARY_ANNEX_2:
                case MILITARY_ANNEX_3:
                    description += " (" + AnnexationController.getInstance().getAnnexedByPlayerAmount() + "/" + mission.getTaskAmount() + ")";
                    break;
                default:
                    break;
            }
        }
        return description;
    }

    private void configureRewardViews(VHItem holder, Mission mission) {
        // All slots are hidden first so that a recycled row does not keep reward slots from a
        // mission with more rewards.
        makeRewardViewsInvisible(holder);

        int k = 0;
        boolean isLargeRewards = false;

        // Only entries with a positive value take a slot, in the map's iteration order, and k
        // counts the slots filled so far. Entries after the third are counted but not shown.
        for (Map.Entry<String, Long> reward : mission.getRewards().entrySet()) {
            if (reward.getValue() > 0) {
                if (k == 0) {
                    // Gold above 9999 in the first slot triggers the wider text background below,
                    // but only when exactly two rewards are shown.
                    if (reward.getKey().equals(IndustryType.GOLD.toString()) && reward.getValue() > 9999) {
                        isLargeRewards = true;
                    }

                    NumberHelp.set(holder.tvAmountLeft, reward.getValue());
                    holder.ivCoinLeft.setImageResource(getResourceImage(reward.getKey()));

                    // In the Arabic locale, the coin icon height is set to the small font
                    // dimension.
                    if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
                        holder.ivCoinLeft.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.font_small);
                    }

                    // Achievement layouts have two reward containers, so the first two slots
                    // switch on a whole container; mission layouts switch on each slot's icon,
                    // background and amount.
                    if (isAchievements) {
                        holder.rewardContainerOne.setVisibility(View.VISIBLE);
                    } else {
                        makeRewardViewVisible(holder, k);
                    }
                } else if (k == 1) {
                    NumberHelp.set(holder.tvAmountCenter, reward.getValue());
                    holder.ivCoinCenter.setImageResource(getResourceImage(reward.getKey()));

                    if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
                        holder.ivCoinCenter.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.font_small);
                    }

                    if (isAchievements) {
                        holder.rewardContainerTwo.setVisibility(View.VISIBLE);
                    } else {
                        makeRewardViewVisible(holder, k);
                    }
                } else if (k == 2) {
                    NumberHelp.set(holder.tvAmountRight, reward.getValue());
                    holder.ivCoinRight.setImageResource(getResourceImage(reward.getKey()));

                    if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
                        holder.ivCoinRight.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.font_small);
                    }

                    // The third slot is filled in both modes, but it is made visible only in
                    // mission mode, since achievements have no third container.
                    if (!isAchievements) {
                        makeRewardViewVisible(holder, k);
                    }
                }
                k++;
            }
        }

        // For example, rewards of 15000 gold and 50 gems give k == 2 and a large first value, so
        // the large text background is used.
        if (k == 2 && isLargeRewards) {
            holder.ivLeftTextContainer.setImageResource(R.drawable.ic_mission_background_text_large);
        } else {
            holder.ivLeftTextContainer.setImageResource(R.drawable.ic_mission_background_text);
        }
    }

    /**
     * Achievement layouts hide their two containers; mission layouts hide each slot's icon, text
     * background and amount on their own.
     */
    private void makeRewardViewsInvisible(VHItem holder) {
        if (isAchievements) {
            holder.rewardContainerOne.setVisibility(View.GONE);
            holder.rewardContainerTwo.setVisibility(View.GONE);
        } else {
            holder.ivCoinLeft.setVisibility(View.GONE);
            holder.ivCoinCenter.setVisibility(View.GONE);
            holder.ivCoinRight.setVisibility(View.GONE);
            holder.ivLeftTextContainer.setVisibility(View.GONE);
            holder.ivCenterTextContainer.setVisibility(View.GONE);
            holder.ivRightTextContainer.setVisibility(View.GONE);
            holder.tvAmountLeft.setVisibility(View.GONE);
            holder.tvAmountCenter.setVisibility(View.GONE);
            holder.tvAmountRight.setVisibility(View.GONE);
        }
    }

    /**
     * Slot 1 is the center slot, slot 2 the right, and any other value falls to the left slot used
     * for the first reward.
     */
    private void makeRewardViewVisible(VHItem holder, int k) {
        if (k == 1) {
            holder.ivCoinCenter.setVisibility(View.VISIBLE);
            holder.ivCenterTextContainer.setVisibility(View.VISIBLE);
            holder.tvAmountCenter.setVisibility(View.VISIBLE);
        } else if (k == 2) {
            holder.ivCoinRight.setVisibility(View.VISIBLE);
            holder.ivRightTextContainer.setVisibility(View.VISIBLE);
            holder.tvAmountRight.setVisibility(View.VISIBLE);
        } else {
            holder.ivCoinLeft.setVisibility(View.VISIBLE);
            holder.ivLeftTextContainer.setVisibility(View.VISIBLE);
            holder.tvAmountLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a row to its list. For example, with 2 complete, 1 challenge and 3 standard missions,
     * rows 1 and 2 give complete indexes 0 and 1, row 3 gives challenge index 0, and rows 4 to 6
     * give standard indexes 0 to 2.
     */
    private Mission getMissionByPosition(int position) {
        Mission mission = null;
        // Subtracting 1 accounts for the header at row 0.
        if (position > 0 && position <= getHeaderSecondPosition()) {
            mission = completeMissions.get(position - 1);
        } else if (position <= getHeaderThirdPosition()) {
            if (challengeMissions.size() > 0) {
                int index = position - completeMissions.size() - 1;
                mission = challengeMissions.get(index);
            }
        } else if (position > getHeaderThirdPosition() && standardMissions.size() > 0) {
            // Both branches of this choice give complete plus challenge sizes, because the
            // challenge size is 0 when the second branch is taken.
            int missionSize = challengeMissions.size() > 0 ?
                    completeMissions.size() + challengeMissions.size() : completeMissions.size();
            int index = position - missionSize - 1;
            // A negative index is clamped to the first standard mission.
            index = index < 0 ? 0 : index;
            mission = standardMissions.get(index);
        }

        return mission;
    }

    /**
     * Gems and experience have their own drawables; any other reward key is resolved by
     * IconFactory as a trade resource.
     */
    private int getResourceImage(String type) {
        if (type.equals(IndustryType.GEMS.toString())) {
            return R.drawable.ic_resources_gems_test;
        } else if (type.equals(IndustryType.EXPERIENCE.toString())) {
            return R.drawable.ic_experience_scroll;
        }
        return IconFactory.getResourceTrade(type);
    }

    /**
     * Builds the progress text "current/target" as Html, with the current value in green when it
     * is above zero.
     */
    private Spanned getDiff(Mission mission) {
        double amountLeft;

        // Only build, produce, warship, saboteur and spy missions track progress; for any other
        // type the result is null.
        if (!mission.getMissionType().equals(MissionType.BUILD)
                && !mission.getMissionType().equals(MissionType.PRODUCE)
                && !mission.getMissionType().equals(MissionType.GET_WARSHIPS)
                && !mission.getMissionType().equals(MissionType.HIRE_SABOTEURS)
                && !mission.getMissionType().equals(MissionType.HIRE_SPIES)) {
            return null;
        }

        // For missions that are not complete (status other than 0), the current value comes from
        // the mission's objects amount, except for power-plant production.
        if (mission.getStatus() != 0) {
            // For power-plant production, the current value is the electricity production rounded
            // half up, and the target is the objects amount rounded down plus the task amount; for
            // example, 40.6 and 20 give a target of 60.
            if (mission.getMissionType().equals(MissionType.PRODUCE)
                    && mission.getObjectType().equals(FossilBuildingType.POWER_PLANT.toString())) {

                // The green colour is chosen by whether the objects amount is positive, even
                // though the number shown is the electricity production.
                if (new BigDecimal(mission.getObjectsAmount()).compareTo(BigDecimal.ZERO) > 0) {
                    return Html.fromHtml("<font color='#20C27E'>"
                            + NumberHelp.get(FossilResourcesController.getInstance().getElectricityProduction().setScale(0, BigDecimal.ROUND_HALF_UP).intValue())
                            + "</font>"
                            + "/"
                            + NumberHelp.get(new BigDecimal(mission.getObjectsAmount()).setScale(0, RoundingMode.DOWN).add(new BigDecimal(mission.getTaskAmount()))));
                } else {
                    return Html.fromHtml(FossilResourcesController.getInstance().getElectricityProduction().setScale(0, BigDecimal.ROUND_HALF_UP).intValue()
                            + "/"
                            + NumberHelp.get(new BigDecimal(mission.getObjectsAmount()).setScale(0, RoundingMode.DOWN).add(new BigDecimal(mission.getTaskAmount()))));
                }
            }

            // For other types, the objects amount is rounded down; for example, 3.7 toward 10
            // gives "3/10" with the 3 in green.
            if (new BigDecimal(mission.getObjectsAmount()).compareTo(BigDecimal.ZERO) > 0) {
                return Html.fromHtml("<font color='#20C27E'>"
                        + NumberHelp.get(new BigDecimal(mission.getObjectsAmount()).setScale(0, RoundingMode.DOWN))
                        + "</font>"
                        + "/"
                        + NumberHelp.get(mission.getTaskAmount()));
            }
            return Html.fromHtml(NumberHelp.get(new BigDecimal(mission.getObjectsAmount()).setScale(0, RoundingMode.DOWN))
                    + "/"
                    + NumberHelp.get(mission.getTaskAmount()));
        }

        // For completed missions, both sides show the target, so progress reads as full; for
        // example, a task amount of 10 gives a green "10/10".
        if (mission.getMissionType().equals(MissionType.PRODUCE)
                && mission.getObjectType().equals(FossilBuildingType.POWER_PLANT.toString())) {
            amountLeft = new BigDecimal(mission.getObjectsAmount()).setScale(0, RoundingMode.DOWN).add(new BigDecimal(mission.getTaskAmount())).doubleValue();
        } else {
            amountLeft = mission.getTaskAmount();
        }

        return  Html.fromHtml("<font color='#20C27E'>"
                + NumberHelp.get(amountLeft)
                + "</font>"
                + "/"
                + NumberHelp.get(amountLeft));
    }

    /**
     * Holds the same set of types that getDiff treats as tracking progress, so the full bind shows
     * the badge only when getDiff will return text.
     */
    private boolean isDiff(Mission mission) {
        return mission.getMissionType().equals(MissionType.BUILD)
                || mission.getMissionType().equals(MissionType.PRODUCE)
                || mission.getMissionType().equals(MissionType.GET_WARSHIPS)
                || mission.getMissionType().equals(MissionType.HIRE_SABOTEURS)
                || mission.getMissionType().equals(MissionType.HIRE_SPIES);
    }

    private String getTitle(Mission mission) {
        return MissionsFactory.getTaskTitle(mission.getMissionType(), mission.getObjectType(), isAchievements);
    }

    /**
     * Only the reference is replaced; no notify call is made here, so the caller has to refresh
     * the list for the new rows to appear.
     */
    public void setChallengeMissions(List<Mission> challengeMissions) {
        this.challengeMissions = challengeMissions;
    }

    /**
     * The sort is stable and only compares active flags, so active entries move ahead of inactive
     * ones and each group keeps its order.
     */
    public void sortAchievement() {
        synchronized(completeMissions) {
            Collections.sort(completeMissions, (lhs, rhs) -> {
                if(lhs.isActive() != rhs.isActive()) {
                    // The arguments are compared in reverse order so that true sorts first; an
                    // active left side with an inactive right side gives -1.
                    return Boolean.compare(rhs.isActive(), lhs.isActive());
                } else {
                    return 0;
                }
            });
        }
    }

    /**
     * Passing a payload routes the rebind to the payload onBindViewHolder, which refreshes only
     * the progress text instead of rebinding the whole row.
     */
    public void updateDiff(int position, int payload) {
        notifyItemChanged(position, payload);
    }

    /**
     * Serves both the mission and achievement row layouts; some fields are used only in one mode's
     * branches.
     */
    private class VHItem extends RecyclerView.ViewHolder {

        ViewGroup container;
        ImageView background;
        ImageView backgroundFrame;
        ImageView circleBackgroundFrame;
        ImageView ivMissionIcon;
        ImageView ivDiffBackground;
        ImageView ivCoinLeft;
        ImageView ivCoinCenter;
        ImageView ivCoinRight;
        ImageView ivLeftTextContainer;
        ImageView ivCenterTextContainer;
        ImageView ivRightTextContainer;
        RelativeLayout rewardContainerOne;
        RelativeLayout rewardContainerTwo;
        LinearLayout rewardsContainer;
        FrameLayout buttonContainer;

        OpenSansTextView tvNoMissions;
        OpenSansTextView tvTitle;
        OpenSansTextView tvDescription;
        OpenSansTextView tvAmountLeft;
        OpenSansTextView tvAmountCenter;
        OpenSansTextView tvAmountRight;
        OpenSansTextView tvExperience;
        OpenSansTextView tvDiff;

        OpenSansButton btnAction;

        /**
         * Views are looked up once per inflated row and reused on each bind as the row is
         * recycled.
         */
        public VHItem(View view) {
            super(view);
            container = (ViewGroup) view.findViewById(R.id.missionContainer);
            background = view.findViewById(R.id.ivBackground);
            backgroundFrame = view.findViewById(R.id.ivBackgroundFrame);
            circleBackgroundFrame = view.findViewById(R.id.ivCircleBackgroundFrame);
            ivMissionIcon = view.findViewById(R.id.ivMissionIcon);
            ivDiffBackground = view.findViewById(R.id.ivDiffBackground);
            ivCoinLeft = view.findViewById(R.id.ivCoinLeft);
            ivCoinCenter = view.findViewById(R.id.ivCoinCenter);
            ivCoinRight = view.findViewById(R.id.ivCoinRight);
            ivLeftTextContainer = view.findViewById(R.id.ivLeftTextContainer);
            ivCenterTextContainer = view.findViewById(R.id.ivCenterTextContainer);
            ivRightTextContainer = view.findViewById(R.id.ivRightTextContainer);
            rewardContainerOne = view.findViewById(R.id.rewardContainerOne);
            rewardContainerTwo = view.findViewById(R.id.rewardContainerTwo);
            rewardsContainer = view.findViewById(R.id.rewardsContainer);
            buttonContainer = view.findViewById(R.id.buttonContainer);
            tvNoMissions = (OpenSansTextView) view.findViewById(R.id.tvNoMissions);
            tvTitle = (OpenSansTextView) view.findViewById(R.id.tvTitle);
            tvDescription = (OpenSansTextView) view.findViewById(R.id.tvDescription);
            tvAmountLeft = (OpenSansTextView) view.findViewById(R.id.tvAmountLeft);
            tvAmountCenter = (OpenSansTextView) view.findViewById(R.id.tvAmountCenter);
            tvAmountRight = (OpenSansTextView) view.findViewById(R.id.tvAmountRight);
            tvExperience = (OpenSansTextView) view.findViewById(R.id.tvExperience);
            tvDiff = (OpenSansTextView) view.findViewById(R.id.tvDiff);
            btnAction = (OpenSansButton) view.findViewById(R.id.btnAction);
        }
    }

    /**
     * Holder for the header row at position 0, with the single text view that
     * configureVHExperienceHolder fills.
     */
    private class VHExperience extends RecyclerView.ViewHolder {

        OpenSansTextView text;

        public VHExperience(View view) {
            super(view);
            this.text = (OpenSansTextView) view.findViewById(R.id.textView);
        }
    }

    /**
     * Implemented by the screen hosting the list; each call receives the mission type and its
     * object type.
     */
    public interface MissionClickListener {

        /**
         * Called from the gold button of completed missions (status 0) and completed achievements
         * (status 4).
         */
        void pickUpReward(MissionType mission, String type);

        /**
         * Called from the buttons of challenge (2), incomplete mission (1) and incomplete
         * achievement (3) rows.
         */
        void onGoToClick(MissionType mission, String type);

    }
}
