/*
 * Shows one ministry's production items, each with its built amount, queue state and end time, and
 * passes build, instant, info and cancel taps to the caller's OnClickListener. The first item
 * picks the layout for all rows. House-communal build items use view type 2, with a cancel button
 * and a name plus shortfall line; everything else uses the round layout with a second "+queue"
 * counter. Amounts and queue sizes are read from PlayerCountry and MinistryProductionController at
 * bind time. End dates come from a cache that changes only when updateEndDate runs.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistryProductionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryResourcesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;

public class MinistryProductionAdapter extends RecyclerView.Adapter<MinistryProductionAdapter.ViewHolder> {

    /**
     * The constructor reads the first element, so this list must not be empty.
     */
    private List<Enum> menuItemTypes;
    /**
     * Set only for HOUSE_COMMUNAL and null otherwise, which getItemViewType turns into type 1.
     */
    private MinistriesType.Ministries ministriesType;
    /**
     * End-date text per item, filled in the constructor and refreshed only by updateEndDate.
     */
    private HashMap<Enum, String> endDate;
    private LayoutInflater mInflater;
    private MinistryProductionAdapter.OnClickListener mListener;

    /**
     * Each callback gets the adapter position looked up at tap time; build and info also get the
     * item itself.
     */
    public interface OnClickListener {
        void buildButtonClicked(Enum menuItemType, int position);
        void instantButtonClicked(int position);
        void infoButtonClicked(Enum menuItemType);
        void cancelButtonClicked(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView buildTypeIcon;
        ImageView infoButton;
        View buildButton;
        OpenSansTextView buildCount;
        OpenSansTextView buildCountTwo;
        OpenSansTextView buildTime;
        ImageView buildInstantButton;
        ImageView buildCancelButton;
        OpenSansTextView buildingName;

        /**
         * Type 2 binds the cancel button and name view, and other types bind the second counter.
         * The views of the other layout stay null, so later code checks the view type before
         * touching them.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            buildTypeIcon = itemView.findViewById(R.id.buildTypeIcon);
            infoButton = itemView.findViewById(R.id.infoButton);
            buildButton = itemView.findViewById(R.id.buildButton);
            buildCount = itemView.findViewById(R.id.buildCount);
            buildTime = itemView.findViewById(R.id.buildTime);
            buildInstantButton = itemView.findViewById(R.id.buildInstantButton);
            buildCount.setVisibility(View.VISIBLE);

            if (viewType == 2) {
                buildCancelButton = itemView.findViewById(R.id.buildCancelButton);
                buildingName = itemView.findViewById(R.id.houseType);
            } else {
                buildCountTwo = itemView.findViewById(R.id.buildCountTwo);
                buildCountTwo.setVisibility(View.VISIBLE);
            }
        }
    }

    public MinistryProductionAdapter(Context context, MinistryProductionAdapter.OnClickListener listener, List<Enum> menuItemTypes) {
        super();
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.menuItemTypes = menuItemTypes;

        // Only the first item is tested, so a mixed list would get the layout of its first element
        // for every row.
        if (menuItemTypes.get(0) instanceof MinistriesType.HouseCommunal.Build) {
            ministriesType = MinistriesType.Ministries.HOUSE_COMMUNAL;
        }
        endDate = new HashMap<>();

        // Fills the cache so the first bind already has end-date text.
        updateEndDate();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 2) {
           view = mInflater.inflate(R.layout.rv_item_ministry_production, parent, false);
        } else {
           view = mInflater.inflate(R.layout.rv_item_build_round, parent, false);
        }
        final ViewHolder holder = new ViewHolder(view, viewType);

        // Shared build handler. The position is looked up at tap time and NO_POSITION is ignored.
        // Taps are dropped while DraftActivity.isClicked is set, and otherwise the interactive
        // action is approved before the caller is told.
        OnOneClickListener clickButtonListener = new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (!DraftActivity.isClicked) {
                    InteractiveController.getInstance().approveAction();
                    mListener.buildButtonClicked(menuItemTypes.get(position), holder.getAdapterPosition());
                }
            }
        };

        // Type 2 rows react only through their build button; round rows make the whole item
        // clickable.
        if (viewType == 2) {
            holder.buildButton.setOnClickListener(clickButtonListener);
            holder.buildCancelButton.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                mListener.cancelButtonClicked(position);
            });
        } else {
            holder.itemView.setOnClickListener(clickButtonListener);
        }
        // Also dropped while DraftActivity.isClicked is set, but unlike build it does not approve
        // an interactive action.
        holder.buildInstantButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (!DraftActivity.isClicked) {
                    mListener.instantButtonClicked(position);
                }
            }
        });
        // Not gated by DraftActivity.isClicked; onBindViewHolder turns its clickability off during
        // an interactive step.
        holder.infoButton.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mListener.infoButtonClicked(menuItemTypes.get(position));
        });
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (ministriesType == MinistriesType.Ministries.HOUSE_COMMUNAL) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        // Holds the item enum, not an index; it is the key for the controller, the player and the
        // endDate cache.
        final Enum position = menuItemTypes.get(pos);

        holder.buildTypeIcon.setImageResource(MinistryResourcesFactory.getProductionMinistry(position, true));

        PlayerCountry player = PlayerCountry.getInstance();
        holder.buildCount.setText(String.valueOf(player.getMinistryBuildingByType(position).getAmount()));
        // Under the Arabic locale, round rows shrink both counters to font_tiny, converted with
        // pxToDp because setTextSize(float) takes scaled pixels.
        if (holder.getItemViewType() != 2) {
            if(GameEngineController.getString(R.string.curent_locale).equals("ar")) {
                holder.buildCount.setTextSize(DisplayMetricsHelper.pxToDp((int) GameEngineController.getContext().getResources().getDimension(R.dimen.font_tiny)));
                holder.buildCountTwo.setTextSize(DisplayMetricsHelper.pxToDp((int) GameEngineController.getContext().getResources().getDimension(R.dimen.font_tiny)));
            }
        }
        MinistryProductionController controller = MinistryProductionController.getInstance();
        BigInteger queueSize = controller.getQueueSize(position);

        // Resets alpha, since recycled rows may carry values set for another item.
        holder.itemView.setAlpha(1.0f);
        // Empty queue: type 2 dims the instant and cancel buttons and makes cancel unclickable,
        // while round rows hide the instant button and the "+" counter.
        if (queueSize.equals(BigInteger.ZERO)) {
            if (holder.getItemViewType() == 2) {
                holder.buildInstantButton.setAlpha(0.5f);
                holder.buildCancelButton.setAlpha(0.5f);
                holder.buildCancelButton.setClickable(false);
            } else {
                holder.buildInstantButton.setVisibility(View.GONE);
                holder.buildCountTwo.setVisibility(View.GONE);
            }
            // Idle house-communal rows hide the time view; others show the item's static text from
            // getProductionMinistry there, with no background.
            if (ministriesType != null && ministriesType.equals(MinistriesType.Ministries.HOUSE_COMMUNAL)) {
                holder.buildTime.setVisibility(View.GONE);
            } else {
                holder.buildTime.setVisibility(View.VISIBLE);
                holder.buildTime.setText(MinistryResourcesFactory.getProductionMinistry(position, false));
                holder.buildTime.setBackground(null);
            }

        } else {
            // Non-empty queue restores what the empty branch dimmed or hid. Round rows show "+N"
            // with the queue size, and the cached end date is shown on a background chosen by
            // ministry.
            if (holder.getItemViewType() == 2) {
                holder.buildInstantButton.setAlpha(1f);
                holder.buildCancelButton.setAlpha(1f);
                holder.buildCancelButton.setClickable(true);
            } else {
                holder.buildCountTwo.setVisibility(View.VISIBLE);
                holder.buildCountTwo.setText(new StringBuilder("+" + queueSize));
            }
            holder.buildTime.setVisibility(View.VISIBLE);
            holder.buildInstantButton.setVisibility(View.VISIBLE);
            holder.buildTime.setText(endDate.get(position));
            if (ministriesType != null && ministriesType.equals(MinistriesType.Ministries.HOUSE_COMMUNAL)) {
                holder.buildTime.setBackground(GameEngineController.getContext().getResources().getDrawable(R.drawable.bg_industry_build_time));
            } else {
                holder.buildTime.setBackground(GameEngineController.getContext().getResources().getDrawable(R.drawable.bg_textview_build_time));
            }
        }

        // Type 2 rows show the item name followed by ": ", then replace the plain amount with
        // HTML-coloured text.
        if (holder.getItemViewType() == 2) {
            holder.buildingName.setText(holder.buildingName.getContext()
                .getString(MinistryResourcesFactory.getProductionMinistry(menuItemTypes.get(pos),false)).concat(": "));

            // Shortfall is the required communal buildings minus the owned amount. A positive
            // shortfall is shown in red, otherwise 0 in white; requiring 12 with 9 owned shows a
            // red 3. When queued items exist, their count is negated, formatted by NumberHelp.get
            // and appended in green parentheses.
            BigInteger processCM = MinistryProductionController.calculateCountCommunalBuildings(position);
            BigInteger countMB = new BigInteger(Integer.toString(player.getMinistryBuildingByType(position).getAmount()));
            BigInteger result = processCM.subtract(countMB);

            holder.buildCount.setText(Html.fromHtml(
                    "<font color='" +
                        (result.signum() > 0 ? ContextCompat.getColor(holder.buildCount.getContext(), R.color.colorRedProduction) :
                            ContextCompat
                                    .getColor(holder.buildCount.getContext(), R.color.colorWhite)) + "'>" +
                    (result.signum() == 1 ? NumberHelp.get(result) : 0)
                            .toString() + "</font>" +
                    (controller.getMinistryBuildingQueueSizeItemsByType(position).signum() == 1 ?
                            "<font color='" + ContextCompat.getColor(holder.buildCount.getContext(), R.color.colorGreen) + "'>" +

                                    " " + "(".concat(NumberHelp.get(controller.getMinistryBuildingQueueSizeItemsByType(position)
                                    .multiply(BigInteger.valueOf(-1)))).concat(")") + "</font>" : "")
            ));

        }

        // While an interactive step is running (step not 0), the info button cannot be tapped.
        if (InteractiveController.getInstance().getStep() != 0) {
            holder.infoButton.setClickable(false);
        } else {
            holder.infoButton.setClickable(true);
        }
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    /**
     * Returns the item at the given adapter index.
     */
    public Enum getMinistryType(int pos) {
        return menuItemTypes.get(pos);
    }

    /**
     * Reloads every item's end date from the controller. It does not notify the adapter, so the
     * new text appears only after a rebind.
     */
    public void updateEndDate() {
        for (Enum e : menuItemTypes) {
            endDate.put(e, MinistryProductionController.getInstance().getEndDate(e));
        }
    }
}
