/*
 * Shows one card per military building type from a fixed list of six, with its icon, the country's
 * current stock rounded down, a start/pause button and a coloured status. Each bind reads
 * production state from the PlayerCountry singleton's military resources to set the label and
 * background. The start button rechecks that state at click time: it stops production, or it costs
 * the build through a ResourceCostAdapter and then either starts production and queues it or
 * raises an info event. The info button and the round image both forward the type to the listener.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MilitaryResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MilitaryBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class MilitaryIndustryAdapter
        extends RecyclerView.Adapter<MilitaryIndustryAdapter.ViewHolder> {

    /**
     * The list is static and filled once by the initializer below; every instance shares it, and
     * its order fixes the row positions.
     */
    private static final ArrayList<MilitaryBuildingType> menuItemTypes = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;
    private OnClickListener mListener;

    static {
        menuItemTypes.add(MilitaryBuildingType.SHIELD);
        menuItemTypes.add(MilitaryBuildingType.HELMET);
        menuItemTypes.add(MilitaryBuildingType.SHIP);
        menuItemTypes.add(MilitaryBuildingType.BOW);
        menuItemTypes.add(MilitaryBuildingType.SPEAR);
        menuItemTypes.add(MilitaryBuildingType.SWORD);
    }

    public MilitaryIndustryAdapter(Context context, OnClickListener mListener) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mListener = mListener;
    }

    /**
     * Both branches make the instant button visible. true gives the play icon on green, false
     * gives the pause icon on red; callers pass false when resources are short.
     */
    private void resourceProduceStatus(boolean status, ViewHolder holder) {
        if (status) {
            holder.instantButton.setVisibility(View.VISIBLE);
            holder.instantButton.setImageDrawable(GameEngineController.getDrawable(
                    R.drawable.ic_military_resource_play));
            holder.backGroundGradient.setBackground(GameEngineController.getDrawable(
                    R.drawable.radial_shape_green_gradient));

        } else {
            holder.instantButton.setVisibility(View.VISIBLE);
            holder.instantButton.setImageDrawable(GameEngineController.getDrawable(
                    R.drawable.ic_military_resource_pause));
            holder.backGroundGradient.setBackground(GameEngineController.getDrawable(
                    R.drawable.radial_shape_red_gradient));
        }
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MilitaryBuildingType buildType = menuItemTypes.get(position);
        holder.buildTypeIcon.setImageResource(IconFactory.getResourceReport(buildType));
        PlayerCountry country = PlayerCountry.getInstance();
        // setScale(0, DOWN) truncates, so a stock of 12.9 shows as 12.
        holder.buildCount.setText(NumberHelp.get(
                country.getResourcesByType(buildType).setScale(0, RoundingMode.DOWN)));

        if (country.getMilitaryResources().isProduce(buildType)) {
            holder.startButton.setText(context.getResources().getString(R.string.pause));
        } else {
            holder.startButton.setText(context.getResources().getString(R.string.party_start));
        }

        // The states are checked in priority order: producing shows green, then not producing but
        // short of resources shows red, otherwise the instant button is hidden and the standard
        // background is used. A producing type is never shown red, even when resources are short.
        if (country.getMilitaryResources().isProduce(buildType)) {
            resourceProduceStatus(true, holder);
        } else if (country.getMilitaryResources().isNotEnoughResourceToProduce(buildType)) {
            resourceProduceStatus(false, holder);
        } else {
            holder.instantButton.setVisibility(View.GONE);
            holder.backGroundGradient.setBackground(GameEngineController.getDrawable(
                    R.drawable.radial_shape_standard_military_industry));
        }

        holder.startButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // State is read again here rather than taken from bind time, so the button toggles
                // correctly after earlier taps on the same row.
                if (country.getMilitaryResources().isProduce(buildType)) {
                    // Stopping returns the card to the same neutral look as the last branch of the
                    // bind logic.
                    country.getMilitaryResources().stopProduce(buildType, 0);
                    holder.startButton.setText(context.getResources().getString(R.string.party_start));
                    holder.instantButton.setVisibility(View.GONE);
                    holder.backGroundGradient.setBackground(GameEngineController.getDrawable(
                            R.drawable.radial_shape_standard_military_industry));

                } else {
                    // The per-unit amount is 1 divided by the build time, rounded half-even to 2
                    // places: a build time of 4 gives 0.25 and 3 gives 0.33. A build time of zero
                    // makes divide throw ArithmeticException.
                    BigDecimal days = BigDecimal.ONE.divide(
                            MilitaryResourcesController.getInstance().getBuildTime(buildType),
                            2, RoundingMode.HALF_EVEN);

                    // The adapter is never attached to a view here; it only totals the cost and
                    // checks stock.
                    ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(
                            GameEngineController.getContext(), days);

                    resourceCostAdapter.addResource(MilitaryBuildFactory.costBuild(buildType));

                    // Production is started on the country before the type is queued on the
                    // controller, and the button and card only switch to the running look on
                    // success.
                    if (resourceCostAdapter.isHaveAllResource()) {
                        country.getMilitaryResources().startProduction(buildType);
                        holder.startButton.setText(context.getResources().getString(R.string.pause));
                        GameEngineController.getInstance().getMilitaryResourcesController().addToQueue(buildType);
                        resourceProduceStatus(true, holder);

                    } else {
                        // When resources are short, an info event carries the message, production
                        // is stopped with argument 2, and the card shows the red paused state.
                        GameEngineController.onEvent(
                                EventType.EVENT_INFO,
                                new BundleUtil().mes(R.string.production_military_not_enough_resources_dialog).get());
                        country.getMilitaryResources().stopProduce(buildType, 2);
                        resourceProduceStatus(false, holder);
                    }
                }
            }
        });

        // The info button and the round image both report the same type. Only the info button goes
        // through OnOneClickListener; the image uses a plain listener.
        holder.infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.infoClicked(buildType);
            }
        });

        holder.buildRound.setOnClickListener(view -> {
            mListener.infoClicked(buildType);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_build_round, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView buildTypeIcon;
        ImageView buildRound;
        OpenSansTextView buildCount;
        OpenSansButton startButton;
        ImageView infoButton;
        ImageView instantButton;
        View backGroundGradient;

        /**
         * The count and the start button are forced visible whatever visibility the inflated
         * layout gives them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            buildTypeIcon = itemView.findViewById(R.id.buildTypeIcon);
            buildRound = itemView.findViewById(R.id.buildRound);
            buildCount = itemView.findViewById(R.id.buildCount);
            startButton = itemView.findViewById(R.id.startButton);
            infoButton = itemView.findViewById(R.id.infoButton);
            instantButton = itemView.findViewById(R.id.buildInstantButton);
            backGroundGradient = itemView.findViewById(R.id.backGroundGradient);
            buildCount.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
        }
    }

    public interface OnClickListener {
        void infoClicked(MilitaryBuildingType buildType);
    }

}
