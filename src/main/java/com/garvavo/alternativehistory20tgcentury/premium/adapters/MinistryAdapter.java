/*
 * Lists the departments of one ministry, each row showing an icon, a name, a daily cost and a
 * segmented seek bar for picking a funding level. Moving the bar stages a level in that row's view
 * model and reveals confirm and cancel buttons. Confirming checks the change against the player's
 * budget growth, adjusts the budget minus, writes the new level into the levels map and persists
 * it; cancelling restores the saved level. The view models keep the staged level, price colour and
 * button visibility, so a recycled row rebinds into its pending state.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryResourcesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Price;
import com.garvavo.alternativehistory20tgcentury.premium.models.MinistryAdapterViewModel;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.CustomSeekBarView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MinistryAdapter extends RecyclerView.Adapter<MinistryAdapter.ViewHolder> {

    /**
     * Department enum constants; each name() is the key into levels, and constants implementing
     * Price supply the daily cost per level.
     */
    private List<Enum> departments;
    /**
     * One view model per department at the same index, built once in the constructor, so a
     * department added to the list later would have no matching model.
     */
    private List<MinistryAdapterViewModel> viewModels;
    /**
     * Saved levels keyed by department name and changed in place by saveChanges; binding unboxes
     * the entry into a short, so a department without an entry throws NullPointerException.
     */
    private Map<String, Short> levels;
    private MinistriesType.Ministries ministry;
    private LayoutInflater mInflater;
    /**
     * True only for the SPORT ministry, where every icon gets a black circle background.
     */
    private boolean isNeedCircle;

    /**
     * Caches the row's views and sets the confirm and cancel labels once, when the holder is
     * created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout departmentContainer;
        ImageView icon;
        OpenSansTextView departmentName;
        OpenSansTextView pricePerDay;
        CustomSeekBarView seekbar;
        View buttonsContainer;
        OpenSansButton confirmButton;
        OpenSansButton cancelButton;

        public ViewHolder(View itemView) {
            super(itemView);
            departmentContainer = itemView.findViewById(R.id.departmentContainer);
            icon = itemView.findViewById(R.id.ivDepartmentIcon);
            departmentName = itemView.findViewById(R.id.tvDepartmentName);
            pricePerDay = itemView.findViewById(R.id.tvCost);
            seekbar = itemView.findViewById(R.id.seekbarMinistries);
            buttonsContainer = itemView.findViewById(R.id.buttonsContainer);
            confirmButton = itemView.findViewById(R.id.yesButton);
            confirmButton.setText(R.string.foreign_queries_btn_ok);
            cancelButton = itemView.findViewById(R.id.noButton);
            cancelButton.setText(R.string.cancel);
        }
    }

    public MinistryAdapter(Context context, List<Enum> departments, MinistriesType.Ministries ministry, Map<String, Short> levels) {
        this.mInflater = LayoutInflater.from(context);
        this.departments = departments;
        this.ministry = ministry;
        this.levels = levels;
        // View models must exist before the first bind, because onBindViewHolder reads them by
        // position.
        setDefaultViewModels();
        if (ministry == MinistriesType.Ministries.SPORT) {
            isNeedCircle = true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_ministry_department, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns a row to its unstaged look: the cost becomes pricePerDay times the given level, grey
     * text and hidden buttons. The same colour and visibility go into the view model so a rebind
     * matches. Callers pass the saved level, so price 5 and saved level 3 show 15.
     */
    private void resetChanges(final ViewHolder holder, final int pricePerDay, final int newLevel,
                              final int position) {
        holder.pricePerDay.setText(GameEngineController.getContext().getString(R.string.drill_level_per_day_cost,
                String.valueOf(pricePerDay * newLevel)));
        holder.pricePerDay.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
        holder.buttonsContainer.setVisibility(View.GONE);

        viewModels.get(position).setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
        viewModels.get(position).setButtonVisibility(View.GONE);
    }

    /**
     * Commits newLevel: stores it in levels, queues the ministry update string for the database,
     * saves main resources and fixes the seek bar segments. Spent gold is then recalculated.
     * Mission progress is reported only on an increase and only when the ministry maps to a
     * mission type; education and science also count toward the PRODUCE mission for power plants.
     */
    private void saveChanges(final ViewHolder holder, int position, short newLevel, short currentLevel) {
        levels.put(departments.get(position).name(), newLevel);
        GameEngineController.addUpdateToDB(PlayerCountry.getInstance().getMinistries().getUpdateMinistryString(ministry));
        new MainResourcesRepository().update(PlayerCountry.getInstance().getMainResources());
        holder.seekbar.applySegments();
        MinistriesController.getInstance().recalculateSpendGold(ministry);

        MissionType type = MissionsController.getInstance().getMissionTypeByMinistry(ministry);
        if (type != null && currentLevel < newLevel) {
            MissionsController.getInstance().checkMissionForCompletion(type, type.toString(), 1);
            if (type.equals(MissionType.INCREASE_MINISTRY_EDUCATION) || type.equals(MissionType.INCREASE_MINISTRY_SCIENCE)) {
                MissionsController.getInstance().checkMissionForCompletion(
                        MissionType.PRODUCE, FossilBuildingType.POWER_PLANT.toString(), 1);
            }
        }
    }

    /**
     * Creates one empty model per department so model indices match adapter positions.
     */
    private void setDefaultViewModels() {
        viewModels = new ArrayList<>(departments.size());
        for (int i = 0; i < departments.size(); i++) {
            viewModels.add(new MinistryAdapterViewModel());
        }
    }

    @Override
    public int getItemCount() {
        return departments.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        // The listeners below capture this value, so each acts on the position this row was bound
        // at.
        final int position = pos;

        holder.icon.setImageResource(MinistryResourcesFactory.getDepartmentRes(ministry, departments.get(position), true));

        // Both branches set the background, so a recycled icon never keeps one it should not have.
        if (isNeedCircle) {
            holder.icon.setBackgroundResource(R.drawable.bg_black_circle);
        } else {
            holder.icon.setBackground(null);
        }

        // Tapping the icon raises a BASE_INFO event carrying the ministry's info text, aligned to
        // the start edge and centred vertically.
        holder.icon.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                Bundle extras = new Bundle();
                extras.putString("message", MinistryResourcesFactory.getInfoString(ministry));
                extras.putInt("gravityMes", Gravity.START | Gravity.CENTER_VERTICAL);
                GameEngineController.onEvent(EventType.BASE_INFO, extras);
            }
        });


        holder.departmentName.setText(MinistryResourcesFactory.getDepartmentRes(ministry, departments.get(position), false));

        final short savedLevel = levels.get(departments.get(position).name());
        // Zero means no staged change; any other value is a level picked on the bar but not yet
        // confirmed.
        final int updatedLevel = viewModels.get(position).getUpdatedLevel();
        final int pricePerDay;

        // Departments without Price cost 0 per level, so their cost reads 0 and confirming leaves
        // budget minus unchanged.
        if (departments.get(position) instanceof Price) {
            pricePerDay = ((Price)departments.get(position)).getPrice();
        } else {
            pricePerDay = 0;
        }

        // Shows the cost at the staged level if there is one, otherwise at the saved level; price
        // 4, saved 2 and staged 5 shows 20.
        if (updatedLevel == 0) {
            holder.pricePerDay.setText(GameEngineController.getContext().getString(R.string.drill_level_per_day_cost,
                    String.valueOf(pricePerDay * savedLevel)));
        } else {
            holder.pricePerDay.setText(GameEngineController.getContext().getString(R.string.drill_level_per_day_cost,
                    String.valueOf(pricePerDay * updatedLevel)));
        }
        holder.pricePerDay.setTextColor(viewModels.get(position).getTextColor());

        holder.buttonsContainer.setVisibility(viewModels.get(position).getButtonVisibility());

        holder.seekbar.setSegments(savedLevel, updatedLevel);
        // Runs on each bar move. The saved level is read again from the map because a confirm may
        // have changed it since this bind.
        holder.seekbar.setEventListener(level -> {
                        short savedLevel1 = levels.get(departments.get(position).name());
                        holder.pricePerDay.setText(GameEngineController.getContext().getString(R.string.drill_level_per_day_cost,
                                String.valueOf(pricePerDay * level)));

                        viewModels.get(position).setUpdatedLevel(level);
                        // Clearing the flag lets confirm or cancel accept one press after a new
                        // move.
                        viewModels.get(position).setClicked(false);

                        // The extra cost is the bar's level difference times the price; with
                        // difference 3 and price 10, a cost of 30 turns the text red when budget
                        // growth is 25 and leaves it grey when growth is 40.
                        if (holder.seekbar.getDifference() * pricePerDay > PlayerCountry.getInstance().getMainResources().getBudgetGrowth()) {
                            holder.pricePerDay.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorRed));
                            viewModels.get(position).setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorRed));
                        } else {
                            holder.pricePerDay.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
                            viewModels.get(position).setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
                        }

                        // Buttons show only while the staged level differs from the saved one, so
                        // dragging back hides them again.
                        if (level == savedLevel1) {
                            holder.buttonsContainer.setVisibility(View.GONE);
                            viewModels.get(position).setButtonVisibility(View.GONE);
                        } else {
                            holder.buttonsContainer.setVisibility(View.VISIBLE);
                            viewModels.get(position).setButtonVisibility(View.VISIBLE);
                        }
                });

        holder.confirmButton.setOnClickListener(v -> {
                // Both buttons set this flag, so only the first press after a bar move is handled.
                if (viewModels.get(position).isClicked()) {
                    return;
                }
                viewModels.get(position).setClicked(true);

                short savedLevel1 = levels.get(departments.get(position).name());
                short newLevel = (short)holder.seekbar.getNewLevel();
                short currentLevel = (short)holder.seekbar.getCurrentLevel();
                long budgetMinus = PlayerCountry.getInstance().getMainResources().getBudgetMinus();
                // A raise is refused when the added daily cost exceeds budget growth. For example
                // 2 to 5 at price 10 costs 30: growth 25 rejects it and resets the bar, while
                // growth 40 accepts it and lowers budget minus by 30.
                if (newLevel > currentLevel) {
                    int amount = (newLevel - currentLevel) * pricePerDay;
                    if (amount > PlayerCountry.getInstance().getMainResources().getBudgetGrowth()) {
                        holder.seekbar.cancelChanges();
                        GameEngineController.onEvent(EventType.BASE_INFO,
                                new BundleUtil()
                                        .res(R.drawable.bg_diplomat)
                                        .mes(R.string.dialog_negative_budget_growth)
                                        .get());
                        resetChanges(holder, pricePerDay, savedLevel1, position);
                    } else {
                        PlayerCountry.getInstance().getMainResources().setBudgetMinus(budgetMinus - amount);
                        saveChanges(holder, position, newLevel, currentLevel);
                    }
                } else if ((newLevel < 3) && (currentLevel < 3)) {
                    holder.seekbar.cancelChanges();
                    GameEngineController.onEvent(EventType.BASE_INFO,
                            new BundleUtil()
                                    .res(R.drawable.bg_diplomat)
                                    .mes(R.string.ministry_financing_warning_2)
                                    .get());
                    resetChanges(holder, pricePerDay, savedLevel1, position);
                } else if (newLevel < 3) {
                        holder.seekbar.cancelChanges();
                        GameEngineController.onEvent(EventType.BASE_INFO,
                                new BundleUtil()
                                        .res(R.drawable.bg_diplomat)
                                        .mes(R.string.ministry_financing_warning_1)
                                        .get());
                        resetChanges(holder, pricePerDay, savedLevel1, position);
                } else {
                    PlayerCountry.getInstance().getMainResources().setBudgetMinus(budgetMinus +
                            (currentLevel - newLevel) * pricePerDay);
                        saveChanges(holder, position, newLevel, currentLevel);
                }

                // Every outcome clears the staged level and returns the row to grey with hidden
                // buttons. The rejected branches already did this through resetChanges, so it only
                // changes the accepted ones.
                viewModels.get(position).setUpdatedLevel(0);
                holder.pricePerDay.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
                viewModels.get(position).setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
                holder.buttonsContainer.setVisibility(View.GONE);
                viewModels.get(position).setButtonVisibility(View.GONE);
        });
        // Discards the staged level and returns both the bar and the row to the level now saved in
        // the map.
        holder.cancelButton.setOnClickListener(v -> {
                if (viewModels.get(position).isClicked()) {
                    return;
                }
                viewModels.get(position).setClicked(true);
                viewModels.get(position).setUpdatedLevel(0);
                holder.seekbar.cancelChanges();
                resetChanges(holder, pricePerDay, levels.get(departments.get(position).name()), position);
        });

        // Only the last row loses its container background.
        if (position == departments.size() - 1) {
            holder.departmentContainer.setBackground(null);
        }
    }
}
