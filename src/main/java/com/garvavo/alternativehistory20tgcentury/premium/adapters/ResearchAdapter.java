/*
 * Shows one research row for each of three fixed industries (military, fossil, food), reading each
 * row's level and remaining research days from the shared ResearchController every time the row is
 * bound. A row with days left shows the end date and an instant-build icon, and a row with no days
 * left shows the research button instead. The research button approves the action through
 * InteractiveController and then passes the industry to the caller's OnClickListener. The
 * instant-build icon, and the whole row while research is still running, post an INSTANT_BUILD
 * event that carries the industry name and a true flag.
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
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class ResearchAdapter extends RecyclerView.Adapter<ResearchAdapter.ViewHolder> {

    /**
     * The order of this static list fixes the row order: position 0 is MILITARY, 1 is FOSSIL and 2
     * is FOOD. Nothing in the class adds to it after the static block, so getItemCount returns 3.
     */
    private static final ArrayList<IndustryType> menuItemTypes = new ArrayList<>();
    private LayoutInflater mInflater;
    private OnClickListener mListener;

    static {
        menuItemTypes.add(IndustryType.MILITARY);
        menuItemTypes.add(IndustryType.FOSSIL);
        menuItemTypes.add(IndustryType.FOOD);
    }

    public ResearchAdapter(Context context, OnClickListener mListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = mListener;
    }

    /**
     * Any type other than MILITARY and FOSSIL falls through to the food icon, together with FOOD
     * itself.
     */
    private int getResourceIconForType(IndustryType type) {
        switch (type) {
            case MILITARY:
                return R.drawable.ic_production_military;
            case FOSSIL:
                return R.drawable.ic_production_mountain;
            case FOOD:
            default:
                return R.drawable.ic_production_food;
        }
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final IndustryType type = menuItemTypes.get(position);
        // The title is set here after a 20 ms delay and also set straight away further down, so
        // the row shows text at once and gets it written again shortly after.
        TimerController.postDelayed(() ->
                holder.industryTitle.setText(StringsFactory.getResearch(type)), 20);

        // The row-click listener below captures this controller and asks it for days left at click
        // time, not at bind time.
        final ResearchController controller = GameEngineController.getInstance().getResearchController();

        holder.industryIcon.setImageResource(getResourceIconForType(type));
        holder.industryTitle.setText(StringsFactory.getResearch(type));
        holder.levelInfo.setText(String.valueOf(controller.getLevelForType(type)));

        // Both branches set all three views because holders are recycled; a recycled row would
        // otherwise keep the visibility left by its previous bind.
        if (controller.getDaysLeftForType(type) > 0) {
            holder.researchButton.setVisibility(View.GONE);
            holder.buildTime.setText(controller.getEndDate(type));
            holder.buildTime.setVisibility(View.VISIBLE);
            holder.buildInstantButton.setVisibility(View.VISIBLE);
        } else {
            holder.researchButton.setVisibility(View.VISIBLE);
            holder.buildTime.setVisibility(View.GONE);
            holder.buildInstantButton.setVisibility(View.GONE);
        }

        // The listeners are replaced on every bind, so each one captures the industry type of the
        // row it currently shows.
        holder.researchButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                InteractiveController.getInstance().approveAction();
                mListener.researchItemClicked(type);
            }
        });

        // A click on the whole row sends the same event as the instant-build icon, but only while
        // research for that type still has days left.
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (controller.getDaysLeftForType(type) > 0) {
                    GameEngineController.onEvent(EventType.INSTANT_BUILD,
                            new BundleUtil().type(type.name()).bool(true).get());
                }
            }
        });

        holder.buildInstantButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD,
                        new BundleUtil().type(type.name()).bool(true).get());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = mInflater.inflate(R.layout.rv_item_research, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        // The button label is set 100 ms after the holder is created, once per holder rather than
        // on each bind.
        TimerController.postDelayed(() ->
                holder.researchButton.setText(R.string.research_btn_title_improve), 100);

        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView industryIcon;
        OpenSansTextView industryTitle;
        OpenSansButton researchButton;
        OpenSansTextView levelInfo;
        OpenSansTextView buildTime;
        ImageView buildInstantButton;

        public ViewHolder(View itemView) {
            super(itemView);

            // The icon view is looked up under the id storageIcon in the row layout.
            industryIcon = itemView.findViewById(R.id.storageIcon);
            industryTitle = itemView.findViewById(R.id.industryTitle);
            researchButton = itemView.findViewById(R.id.researchButton);
            levelInfo = itemView.findViewById(R.id.levelInfo);
            buildTime = itemView.findViewById(R.id.buildTime);
            buildInstantButton = itemView.findViewById(R.id.buildInstantButton);
        }
    }

    /**
     * Receives the industry of the row whose research button was clicked, after the action has
     * been approved.
     */
    public interface OnClickListener {
        void researchItemClicked(IndustryType industryType);
    }
}
