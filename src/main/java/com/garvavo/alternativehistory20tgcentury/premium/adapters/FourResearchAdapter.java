/*
 * Shows a fixed four-row list of research categories (economy, military, diplomacy, colonization).
 * Each row has the category icon and a finished-over-total count. The row holding the player's
 * current research also shows a progress bar and the days left. Rows are bound from live state in
 * BigResearchController and PlayerCountry, and a tap passes the row's category to the
 * OnClickListener given to the constructor. Callers may set flag before a rebind so the active row
 * records its position and shows the research title once. They may also call update with a held
 * row to refresh its progress between full rebinds.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchGdxType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.BigResearchFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class FourResearchAdapter extends RecyclerView.Adapter<FourResearchAdapter.ViewHolder> {

    /**
     * Static and filled once in the static block, so every adapter instance shows the same four
     * categories in this order, and its size is the item count.
     */
    private static final ArrayList<BigResearchGdxType> menuItemTypes = new ArrayList<>();

    private LayoutInflater mInflater;
    private OnClickListener mListener;

    /**
     * Position of the row holding the current research; it is written only during a bind of that
     * row while flag is true.
     */
    public int positionChange = 0;
    /**
     * One-shot request: the next bind of the active row uses it and sets it back to false.
     */
    public boolean flag;

    static {
        menuItemTypes.add(BigResearchGdxType.ECONOMY_GDX);
        menuItemTypes.add(BigResearchGdxType.MILITARY_GDX);
        menuItemTypes.add(BigResearchGdxType.DIPLOMACY_GDX);
        menuItemTypes.add(BigResearchGdxType.COLONIZATION_GDX);
    }

    public FourResearchAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BigResearchGdxType type = menuItemTypes.get(position);
        // Read fresh on every bind, so a rebind always reflects the research the player has now.
        final BigResearchType currentResearch = PlayerCountry.getInstance().getCurrentResearch();

        // The listener is replaced on every bind, so a recycled row always reports the category it
        // currently shows.
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.partyItemClicked(type);
            }
        });

        holder.researchRound.setImageResource(BigResearchFactory.getIconForAdapter(type));

        int countFinish = BigResearchController.getInstance().getCountFinish(type);
        int countResearch = BigResearchFactory.getCountResearch(type);

        // Builds an HTML fraction with the finished count raised and the total lowered, padding a
        // single-digit number with one space on its outer side; for example 3 finished of 12 gives
        // "<sup> 3</sup>/<sub>12</sub>".
        String count = new StringBuilder()
                .append("<sup>")
                .append(countFinish > 9 ? "" : " ")
                .append(countFinish)
                .append("</sup>/<sub>")
                .append(countResearch)
                .append(countResearch > 9 ? "" : " ")
                .append("</sub>")
                .toString();

        holder.allResearchText.setText(Html.fromHtml(count));

        // A row counts as active only when the current research maps to this row's category and is
        // not the RESEARCH_NOTHING value.
        if (BigResearchFactory.getResearchGdx(currentResearch) == type
                && currentResearch != BigResearchType.RESEARCH_NOTHING) {
            holder.progressLayout.setVisibility(View.VISIBLE);

            holder.progressBar.setProgress(BigResearchController.getInstance().getProcentProgress(
                    currentResearch));
            holder.progressText.setText(GameEngineController.getContext().getString(
                    R.string.production_info_title_days,
                    String.valueOf(BigResearchController.getInstance().getLeftDays(currentResearch)))
            );

            // The research title is written only while flag is set; otherwise currentResearchText
            // keeps whatever it last held.
            if (flag) {
                positionChange = position;
                holder.currentResearchText.setText(BigResearchFactory.getTitleText(currentResearch));
                flag = false;
            }

            holder.researchIcon.setImageBitmap(BigResearchController.getInstance().getBitmapResearch());
        } else {
            // INVISIBLE rather than GONE keeps the progress area's space in the row layout.
            holder.progressLayout.setVisibility(View.INVISIBLE);
            holder.currentResearchText.setText(BigResearchFactory.getTextForAdapter(type));
            holder.researchIcon.setImageResource(R.drawable.ic_research_icon);
        }
    }

    /**
     * Refreshes only the progress bar and days text of the given row, reading the current research
     * again, and does nothing for null. Once the days left reach 0 it rebinds every row, which
     * recomputes the counts and which row is active.
     */
    public void update(ViewHolder holder) {
        if (holder != null) {
            holder.progressBar.setProgress(BigResearchController.getInstance().getProcentProgress(
                    PlayerCountry.getInstance().getCurrentResearch()));
            holder.progressText.setText(GameEngineController.getString(
                    R.string.production_info_title_days,
                    String.valueOf(BigResearchController.getInstance().getLeftDays(
                            PlayerCountry.getInstance().getCurrentResearch())))
            );
            if (BigResearchController.getInstance().getLeftDays(PlayerCountry.getInstance().getCurrentResearch()) == 0) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.rv_item_big_research, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's child views once per inflated row, so each bind only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView researchRound;
        OpenSansTextView allResearchText;
        RelativeLayout progressLayout;
        ProgressBar progressBar;
        OpenSansTextView progressText;
        OpenSansTextView currentResearchText;
        ImageView researchIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            researchRound = itemView.findViewById(R.id.researchRound);
            allResearchText = itemView.findViewById(R.id.allResearchText);
            progressLayout = itemView.findViewById(R.id.progressLayout);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressText = itemView.findViewById(R.id.progressText);
            currentResearchText = itemView.findViewById(R.id.currentResearchText);
            researchIcon = itemView.findViewById(R.id.researchIcon);

        }
    }

    /**
     * Receives the category of the tapped row.
     */
    public interface OnClickListener {
        void partyItemClicked(BigResearchGdxType type);
    }
}
