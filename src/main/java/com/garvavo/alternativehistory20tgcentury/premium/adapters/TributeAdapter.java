/*
 * Shows one row per population segment, with a SeekBar that sets its tribute level and a label
 * giving the tribute collected per day. The tributes map is written directly when a drag ends. If
 * the host context implements TributeChangedListener, it may veto the change, and the bar then
 * snaps back to where the drag began. Per-day values arrive through the two updateTributePerDay
 * methods. A whole-map update during a drag is held back by the updateWithTracking and
 * updateWithDate flags until the drag ends, so a rebind cannot reset the bar mid-drag.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TributeChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

public class TributeAdapter extends RecyclerView.Adapter<TributeAdapter.ViewHolder> {

    /**
     * Tribute level per segment, shared with the caller by reference and updated in place when a
     * drag ends.
     */
    private Map<PopulationSegmentType, Integer> tributes;
    private Map<PopulationSegmentType, BigDecimal> tributesPerDay;

    /**
     * Fixed row order; the row count and each row's segment come from this list.
     */
    private static final ArrayList<PopulationSegmentType> menuItemTypes = new ArrayList<>();
    static {
        menuItemTypes.add(PopulationSegmentType.PEASANTS);
        menuItemTypes.add(PopulationSegmentType.ARTISANS);
        menuItemTypes.add(PopulationSegmentType.WARRIORS);
        menuItemTypes.add(PopulationSegmentType.MERCHANTS);
        menuItemTypes.add(PopulationSegmentType.SPIES);
        menuItemTypes.add(PopulationSegmentType.SABOTEURS);
    }

    private LayoutInflater mInflater;
    /**
     * Set when a per-day map arrives mid-drag, so the refresh runs when the drag stops.
     */
    private boolean updateWithDate;
    /**
     * True between touch start and touch stop on any row's bar; the flag is shared by all rows.
     */
    private boolean updateWithTracking;

    public TributeAdapter(Context context,
                          Map<PopulationSegmentType, Integer> tributes,
                          Map<PopulationSegmentType, BigDecimal> tributesPerDay) {
        this.mInflater = LayoutInflater.from(context);
        this.tributes = tributes;
        this.tributesPerDay = tributesPerDay;
    }

    @Override
    public TributeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_tribute, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PopulationSegmentType populationType = menuItemTypes.get(position);
        holder.type = populationType;
        // The thumb is the segment's own icon, so each bar shows which group it controls.
        holder.tributeLevel.setThumb(GameEngineController.getDrawable(getResourceIconForType(populationType)));
        holder.tributeLevel.setThumbOffset(12);
        // Setting a different value first makes the next call a real change, since ProgressBar
        // ignores a setProgress equal to the current progress. For level 0, the bar goes to 1 and
        // then to 0.
        holder.tributeLevel.setProgress(Math.abs(tributes.get(populationType) - 1));
        holder.tributeLevel.setProgress(tributes.get(populationType));
        holder.segmentTitle.setText(StringsFactory.getPopulationTitle(populationType));

        BigDecimal tributePerDay = tributesPerDay.get(populationType);
        // Zero is shown rounded to no decimals in grey. Values strictly between 0 and 1 show as
        // "<1". Every other value is rounded half up and gets a plus sign.
        if(tributePerDay.compareTo(BigDecimal.ZERO) == 0){
            tributePerDay = tributePerDay.setScale(0, BigDecimal.ROUND_HALF_UP);
            holder.tributePerDay.setText(NumberHelp.get(tributePerDay));
            holder.tributePerDay.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
        } else if (tributePerDay.compareTo(BigDecimal.ONE) < 0 && tributePerDay.compareTo(BigDecimal.ZERO) > 0) {
            holder.tributePerDay.setText("<1");
            holder.tributePerDay.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGreen));
        } else {
            // Example: 2.5 rounds to 3 and shows "+3", or "3+" in right-to-left layouts.
            tributePerDay = tributePerDay.setScale(0, BigDecimal.ROUND_HALF_UP);
            String correctFormatPerDay;
            if (GameEngineController.isRtl()) {
                correctFormatPerDay = NumberHelp.get(tributePerDay).concat("+");
            } else {
                correctFormatPerDay = "+".concat(NumberHelp.get(tributePerDay));
            }
            holder.tributePerDay.setText(correctFormatPerDay);
            holder.tributePerDay.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGreen));
        }
    }

    /**
     * Returns the SeekBar thumb drawable for the segment. Any segment not listed gives 0; the rows
     * use only the six listed types.
     */
    private int getResourceIconForType(PopulationSegmentType segmentType) {
        int resourceId = 0;
        switch (segmentType) {
            case PEASANTS:
                resourceId = R.drawable.sl_peasants;
                break;
            case ARTISANS:
                resourceId = R.drawable.sl_artisans;
                break;
            case WARRIORS:
                resourceId = R.drawable.sl_warriors;
                break;
            case MERCHANTS:
                resourceId = R.drawable.sl_merchants;
                break;
            case SPIES:
                resourceId = R.drawable.sl_spies;
                break;
            case SABOTEURS:
                resourceId = R.drawable.sl_saboteurs;
                break;
        }
        return resourceId;
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    public void updateTributePerDay(BigDecimal newValue, PopulationSegmentType type) {
        // Replaces one segment's value in the current map, refreshes the rows on the UI thread and
        // then signals that the budget changed.
        tributesPerDay.remove(type);
        tributesPerDay.put(type, newValue);

        GameEngineController.runOnUiThread(this::notifyDataSetChanged);
        UpdatesListener.baseBudgetUpdated();
    }

    public void updateTributePerDay(Map<PopulationSegmentType, BigDecimal> tributesPerDay) {
        // The whole map is swapped by reference. During a drag, the refresh is postponed, because
        // rebinding would reset the dragged bar to the level still stored in tributes.
        this.tributesPerDay = tributesPerDay;
        if (updateWithTracking) {
            updateWithDate = true;
        } else {
            GameEngineController.runOnUiThread(this::notifyDataSetChanged);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        OpenSansTextView segmentTitle, tributePerDay;
        SeekBar tributeLevel;
        PopulationSegmentType type;
        /**
         * Progress at touch start, restored if the change is rejected.
         */
        int currentPos;

        public ViewHolder(View view) {
            super(view);
            segmentTitle = view.findViewById(R.id.segmentTitle);
            tributeLevel = view.findViewById(R.id.tributeLevel);
            tributePerDay = view.findViewById(R.id.tributeValue);

            tributeLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Saved before the drag so a vetoed change can roll back to it.
                    currentPos = seekBar.getProgress();
                    updateWithTracking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int newPos = seekBar.getProgress();

                    // The new level is written before the listener is asked, so tributeChanged
                    // sees the map already updated.
                    tributes.remove(type);
                    tributes.put(type, newPos);

                    TributeChangedListener rv = null;
                    // Only a context that implements TributeChangedListener can veto; otherwise
                    // the change is kept without a check.
                    if (GameEngineController.getContext() instanceof TributeChangedListener) {
                        rv = (TributeChangedListener) GameEngineController.getContext();
                    }
                    // A false answer shows a negative-budget-growth info message, moves the bar
                    // back, stores the restored level and reports it again. The second answer is
                    // not checked.
                    if((rv != null) && !rv.tributeChanged(newPos, type)){
                        GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.dialog_negative_budget_growth).get());
                        seekBar.setProgress(currentPos);

                        newPos = seekBar.getProgress();
                        tributes.remove(type);
                        tributes.put(type, newPos);

                        rv.tributeChanged(newPos, type);
                    }

                    // When the interactive controller is on a step other than 0, the change counts
                    // as the action it is waiting for.
                    if (InteractiveController.getInstance().getStep() != 0) {
                        InteractiveController.getInstance().approveAction();
                        InteractiveController.getInstance().uiLoaded(null);
                    }

                    // Runs the refresh that updateTributePerDay held back during the drag.
                    if (updateWithDate) {
                        updateWithDate = false;
                        GameEngineController.runOnUiThread(TributeAdapter.this::notifyDataSetChanged);
                    }
                    // Cleared last, so whole-map updates that arrive before this point are still
                    // deferred.
                    updateWithTracking = false;
                }
            });
        }
    }
}
