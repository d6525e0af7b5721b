/*
 * Lists one row per FossilBuildingType constant and fills each one from game state read at bind
 * time, plus an availability map owned by the caller. onBindViewHolder looks up the player's
 * building through PlayerCountry and picks a badge from that map, meeting restrictions and
 * electricity sufficiency. It also enables the instant and cancel buttons according to the build
 * queue and formats the counts, with special cases for the gold mine and the power plant. Taps go
 * to the OnClickListener given to the constructor, and info taps become game events. Replacing the
 * map with setAvailableFossilResources changes click behaviour at once, but badges and dimming
 * change only after a rebind.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;

public class FossilIndustryAdapter extends RecyclerView.Adapter<FossilIndustryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<FossilBuildingType> menuItemTypes;
    /**
     * Must map every type that has a player building to a non-null Boolean: the bind and the click
     * handlers unbox get(type), and a missing entry throws NullPointerException. A false value
     * dims the row and shows the unavailable badge.
     */
    private EnumMap<FossilBuildingType, Boolean> availableFossilResources;
    private OnClickListener mListener;
    private Context context;

    public FossilIndustryAdapter(Context context, OnClickListener listener, EnumMap<FossilBuildingType, Boolean> fossilResources) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.context = context;
        menuItemTypes = new ArrayList<>(Arrays.asList(FossilBuildingType.values()));
        availableFossilResources = fossilResources;
    }

    public interface OnClickListener {
        void buildButtonClicked(FossilBuildingType type);
        void instantBuildButtonClicked(FossilBuildingType type);
        void cancelBuildButtonClicked(FossilBuildingType type);
        /**
         * showEnergy is false when the tap came from an unavailable resource or a meeting
         * restriction, and true when it came from an electricity shortage.
         */
        void errorBuildButtonClicked(FossilBuildingType type, boolean showEnergy);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_industry_fossil, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // These five views are the ones whose alpha the bind changes. With a hardware layer, each
        // view is rendered to an offscreen buffer and its alpha is applied to that buffer.
        holder.buildInstantButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        holder.buildCancelButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        holder.itemIcon.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        holder.line.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        holder.itemRound.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        return holder;
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller has to request
     * a rebind before badges and dimming follow the new map.
     */
    public void setAvailableFossilResources(EnumMap<FossilBuildingType, Boolean> fossilResources) {
        availableFossilResources = fossilResources;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FossilBuildingType type = menuItemTypes.get(position);
        FossilBuilding fossilBuilding = PlayerCountry.getInstance().getFossilBuildingByType(type);

        if (fossilBuilding != null) {
            holder.itemIcon.setImageResource(IconFactory.getBuild(type));

            // This snapshot is used by the badge and info-icon click handlers, while the badge
            // image on the next branch is chosen by the meetings controller from
            // GameEngineController.
            boolean restrictedByMeeting = MeetingsController.getInstance().getProductionRestricted(String.valueOf(type));
            // Badge priority is unavailable resource first, then meeting restriction, then
            // electricity shortage. POWER_PLANT is excluded from the energy badge.
            if (!availableFossilResources.get(type)) {
                // Unavailable, show unavailable icon
                holder.itemUnavailable.setImageResource(R.drawable.ic_resource_unavailable);
                holder.itemUnavailable.setVisibility(View.VISIBLE);
            } else if (GameEngineController.getInstance().getMeetingsController().getProductionRestricted(String.valueOf(fossilBuilding.getType()))) {
                // Restricted by meeting, show meeting icon
                holder.itemUnavailable.setImageResource(R.drawable.ic_resource_meeting);
                holder.itemUnavailable.setVisibility(View.VISIBLE);
            } else {
                if (!FossilResourcesController.getInstance().isElectricityEnough() && !fossilBuilding.getType().equals(FossilBuildingType.POWER_PLANT)) {
                    holder.itemUnavailable.setImageResource(R.drawable.ic_resource_energy);
                    holder.itemUnavailable.setVisibility(View.VISIBLE);
                } else {
                    holder.itemUnavailable.setVisibility(View.GONE);
                }
            }

            holder.buildButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.buildButtonClicked(type);
                }
            });
            holder.buildInstantButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.instantBuildButtonClicked(type);
                }
            });
            holder.buildCancelButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.cancelBuildButtonClicked(type);
                }
            });
            // An unavailable resource (read from the current map) or the meeting snapshot reports
            // an error without energy. Otherwise a shortage, re-checked at tap time, reports one
            // with energy. A tap on a powered row or on the power plant does nothing.
            holder.itemUnavailable.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (!availableFossilResources.get(type) || restrictedByMeeting) {
                        mListener.errorBuildButtonClicked(type, false);
                    } else if (!FossilResourcesController.getInstance().isElectricityEnough() && !fossilBuilding.getType().equals(FossilBuildingType.POWER_PLANT)) {
                        mListener.errorBuildButtonClicked(type, true);
                    }
                }
            });
            holder.itemIcon.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    infoClick(type);
                }
            });
            // Enabled at full opacity only when more than zero items are queued for this type;
            // otherwise both buttons are disabled and dimmed to 0.5.
            if (isBuildingInProcess(type)) {
                holder.buildInstantButton.setEnabled(true);
                holder.buildInstantButton.setAlpha(1.0F);
                holder.buildCancelButton.setEnabled(true);
                holder.buildCancelButton.setAlpha(1.0F);
            } else {
                holder.buildInstantButton.setEnabled(false);
                holder.buildInstantButton.setAlpha(0.5F);
                holder.buildCancelButton.setEnabled(false);
                holder.buildCancelButton.setAlpha(0.5F);
            }
            FossilBuildingController FossilBuildingController = GameEngineController.getInstance().getFossilBuildingController();
            BigInteger queue = FossilBuildingController.getQueueSize(type);
            String mark = "";
            // A queue of 2 gives "+" followed by NumberHelp's rendering of 2, while zero leaves
            // the suffix empty. Under RTL the plus is wrapped in the U+202E and U+202C directional
            // controls.
            if (!queue.equals(BigInteger.ZERO)) mark = "+" + NumberHelp.get(queue);
            if (GameEngineController.isRtl()) mark = mark.replace("+", "\u202e+\u202C");
            // Formats "label: amount " with an English locale and appends the queue suffix in a
            // font tag colored with the int from getColor; Html.fromHtml parses the result.
            holder.factoryCount.setText(Html.fromHtml(
                    String.format(Locale.ENGLISH, "%s: %s ",
                            GameEngineController.getContext().getString(StringsFactory.getProductionBuild(String.valueOf(type))),
                            NumberHelp.get(Long.valueOf(fossilBuilding.getAmount())))
                            + "<font color='" + context.getResources().getColor(R.color.colorGreen) + "'>" + mark + "</font>"
            ));

            int strId = StringsFactory.getProduction(String.valueOf(type));

            BigDecimal resourceByType = PlayerCountry.getInstance().getResourcesByType(type);
            // The gold mine shows the "GOLD" resource instead of the one looked up by type,
            // truncated toward zero, so 12.9 shows as 12.
            if (type.equals(FossilBuildingType.GOLD_MINE)) {
                resourceByType = PlayerCountry.getInstance().getResourcesByType("GOLD").setScale(0, RoundingMode.DOWN);
            }
            holder.currentResourceCount.setText(new StringBuilder(context.getString(strId) + ": " + NumberHelp.get(resourceByType)));
            // Reset to dark grey on every bind because the power-plant branch may have recolored
            // this recycled view; a zero balance keeps the grey.
            holder.currentResourceCount.setTextColor(context.getResources().getColor(R.color.colorDarkGrey));
            if (type.equals(FossilBuildingType.POWER_PLANT)) {
                // Net electricity is production rounded half-up to 2 decimals, minus consumption,
                // then rounded half-up to 1 decimal. For example, production 10.456 becomes 10.46,
                // and subtracting 3.2 gives 7.26, which is kept as 7.3.
                BigDecimal balance = FossilResourcesController.getInstance()
                        .getElectricityProduction().setScale(2, BigDecimal.ROUND_HALF_UP)
                        .subtract(FossilResourcesController.getInstance()
                                .getElectricityConsumption()).setScale(1, BigDecimal.ROUND_HALF_UP);
                // Replaces the stock text set above. The French number format uses a comma as the
                // decimal separator, so 7.3 appears as "7,3", and larger values are grouped with
                // spaces.
                holder.currentResourceCount.setText(new StringBuilder(context.getString(strId) + ": " + NumberFormat.getNumberInstance(Locale.FRANCE).format(balance)));
                // A positive balance is shown in dark green and a negative one in dark red.
                if (balance.compareTo(BigDecimal.ZERO) > 0) {
                    holder.currentResourceCount.setTextColor(context.getResources().getColor(R.color.colorDarkGreen));
                } else if (balance.compareTo(BigDecimal.ZERO) < 0) {
                    holder.currentResourceCount.setTextColor(context.getResources().getColor(R.color.colorDarkRed));
                }
            }

            holder.resourceImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(type)));

            // INVISIBLE keeps the end-date view's space, so the row layout stays fixed whether or
            // not something is queued.
            if (queue.equals(BigInteger.ZERO)) {
                holder.buildTime.setVisibility(View.INVISIBLE);
            } else {
                holder.buildTime.setVisibility(View.VISIBLE);
                holder.buildTime.setText(FossilBuildingController.getEndDate(type));
            }

            // Rows whose resource is unavailable dim itemIcon, itemRound and line to 0.5.
            // Available rows reset them to full opacity so a recycled holder does not stay dim.
            if (availableFossilResources.get(type)) {
                holder.itemIcon.setAlpha(1.0F);
                holder.line.setAlpha(1.0F);
                holder.itemRound.setAlpha(1.0F);
            } else {
                holder.itemRound.setAlpha(0.5F);
                holder.itemIcon.setAlpha(0.5F);
                holder.line.setAlpha(0.5F);
            }

            holder.infoIcon.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Uses the same error gate as the badge tap, always without energy; any other
                    // row posts the production-info event.
                    if (!availableFossilResources.get(type) || restrictedByMeeting) {
                        mListener.errorBuildButtonClicked(type, false);
                    } else {
                        infoClick(type);
                    }
                }
            });
        } else {
            // Types without a player building get a cleared row, so a recycled holder shows
            // nothing and acts on nothing from its previous type.
            holder.itemIcon.setImageResource(IconFactory.getBuild(type));
            holder.resourceImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(type)));
            // The alphas are reset because an unavailable row bound earlier in this holder may
            // have dimmed these views. The buttons get the same 0.5 used for an empty queue.
            holder.itemIcon.setAlpha(1.0F);
            holder.line.setAlpha(1.0F);
            holder.itemRound.setAlpha(1.0F);
            holder.itemUnavailable.setVisibility(View.GONE);
            holder.itemUnavailable.setOnClickListener(null);
            holder.buildButton.setOnClickListener(null);
            holder.buildInstantButton.setOnClickListener(null);
            holder.buildCancelButton.setOnClickListener(null);
            holder.itemIcon.setOnClickListener(null);
            holder.infoIcon.setOnClickListener(null);
            holder.buildInstantButton.setEnabled(false);
            holder.buildInstantButton.setAlpha(0.5F);
            holder.buildCancelButton.setEnabled(false);
            holder.buildCancelButton.setAlpha(0.5F);
            holder.factoryCount.setText("");
            holder.currentResourceCount.setText("");
            holder.buildTime.setVisibility(View.INVISIBLE);
        }
    }

    private void infoClick(FossilBuildingType type) {
        // Posts the production-info event with the type name and the boolean flag true.
        GameEngineController.onEvent(EventType.EVENT_PRODUCTION_INFO, new BundleUtil().type(String.valueOf(type)).bool(true).get());
    }

    private boolean isBuildingInProcess(FossilBuildingType type) {
        // A null type gives false; otherwise the result is true only when
        // FossilBuildingController.getInstance() reports more than zero queued items. The count
        // text uses the instance obtained from GameEngineController instead.
        return type != null && FossilBuildingController.getInstance().getFossilBuildingQueueItemsByType(type).compareTo(BigInteger.ZERO) > 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemIcon;
        ImageView itemUnavailable;
        ImageView infoIcon;
        ImageView buildButton;
        ImageView buildInstantButton;
        ImageView buildCancelButton;
        ImageView resourceImage;
        OpenSansTextView factoryCount;
        OpenSansTextView buildTime;
        OpenSansTextView currentResourceCount;
        ImageView line;
        ImageView itemRound;

        public ViewHolder(View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.itemIcon);
            itemUnavailable = itemView.findViewById(R.id.itemUnavailable);
            infoIcon = itemView.findViewById(R.id.itemInfo);
            buildButton = itemView.findViewById(R.id.buildButton);
            buildInstantButton = itemView.findViewById(R.id.buildInstantButton);
            buildCancelButton = itemView.findViewById(R.id.buildCancelButton);
            resourceImage = itemView.findViewById(R.id.resourceImage);
            factoryCount = itemView.findViewById(R.id.factoryCount);
            buildTime = itemView.findViewById(R.id.buildTime);
            currentResourceCount = itemView.findViewById(R.id.currentResourceCount);
            line = itemView.findViewById(R.id.line);
            itemRound = itemView.findViewById(R.id.itemRound);

            // коррекция рандеринга для языков RTL
            if (GameEngineController.isRtl()) {
                // Runs once per holder. The cast requires factoryCount's parent to be a
                // RelativeLayout, and the bottom margin is zeroed on the existing params object.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) factoryCount.getLayoutParams();
                params.bottomMargin = 0;
            }
        }
    }
}
