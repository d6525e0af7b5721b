/*
 * Lists the hiring options for one officer type in a RecyclerView: a title row, then four rank
 * rows, each with the rank icon, its bonus, its upkeep cost or a donate note, and a hire or
 * dismiss button. onBindViewHolder maps adapter positions to ranks through getRankIndex. It reads
 * the currently hired officer of the same type from OfficersController to decide which row is
 * active, and builds the bonus text from OfficersFactory coefficients. Both the button and the
 * whole row report the officer type and rank, not the adapter position, to the OnClickListener
 * given at construction.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.OfficersController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.OfficersFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Officer;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class OfficersRanksAdapter extends RecyclerView.Adapter<OfficersRanksAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Receives every hire or dismiss tap, called with the rank, so the caller never has to undo
     * the position-to-rank mapping.
     */
    private OfficersRanksAdapter.OnClickListener mListener;
    /**
     * Fixed for the adapter's lifetime; it selects the title, icons, bonus formula and upkeep
     * cost, and which hired officer every row is compared against.
     */
    private OfficerType mType;

    public OfficersRanksAdapter(Context context, OfficerType type, OfficersRanksAdapter.OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.mType = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and rank items share one layout, and onBindViewHolder toggles between the title
        // view and the rank row, so a single view type is enough.
        View view = mInflater.inflate(R.layout.rv_item_officer_rank, parent, false);
        return new OfficersRanksAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 is the header: only the type title is shown and the whole rank row is hidden.
        if (position == 0) {
            holder.typeOfficer.setVisibility(View.VISIBLE);
            holder.rankRow.setVisibility(View.GONE);
            holder.typeOfficer.setText(StringsFactory.getTitleOfficer(mType));
        } else {
            // Positions 1 to 4 map to ranks 4, 1, 2, 3, so rank is always between 1 and 4 from
            // here on.
            int rank = getRankIndex(position);
            holder.typeOfficer.setVisibility(View.GONE);
            holder.rankRow.setVisibility(View.VISIBLE);

            // The hired officer is read on every bind, so the highlight and the dismiss label only
            // move after the rows are bound again.
            Officer selectedOfficer = OfficersController.getInstance().getOfficer(mType);
            // Icons are indexed from zero, so rank 1 uses icon 0 and rank 4 uses icon 3.
            holder.officerRankIcon.setImageResource(IconFactory.getResourceOficer(rank - 1, mType));

            // The row matching the hired rank is drawn fully opaque and offers dismissal; every
            // other rank is dimmed to 70% and offers hiring.
            if (rank == selectedOfficer.getOfficerRank()) {
                holder.officerRankIcon.setAlpha(1.0f);
                holder.btnAction.setText(R.string.dismiss);
            } else {
                holder.officerRankIcon.setAlpha(0.7f);
                holder.btnAction.setText(R.string.hire);
            }

            holder.officerRankBonus.setText(getBonusStringForType(rank, mType));
            holder.officerRankPrice.setText(String.valueOf(OfficersFactory.getOfficerMaintainCost(mType, rank)));

            // Rank 4 has no upkeep price shown; the price container is swapped for a donate note
            // made of the donate title followed by a bracketed notice that the purchase is
            // restored after restart or loss.
            if (rank == 4) {
                holder.priceContainer.setVisibility(View.GONE);
                holder.officerRankDonate.setVisibility(View.VISIBLE);
                String donateText = GameEngineController.getString(R.string.officer_dialog_title_donate)
                        + " (" + GameEngineController.getString(R.string.title_purchase_is_restored_after_restart_or_loss) + ")";
                SpannableStringBuilder sb = new SpannableStringBuilder(donateText);

                // The overridden updateDrawState sets the bold default typeface, dark grey colour
                // and no underline after the base span has applied its own changes.
                StyleSpan style = new StyleSpan(R.style.MainTextSmall) {

                    @Override
                    public void updateDrawState(TextPaint tpaint) {
                        super.updateDrawState(tpaint);
                        tpaint.setUnderlineText(false);
                        tpaint.setTypeface(Typeface.DEFAULT_BOLD);
                        tpaint.setColor(GameEngineController.getColor(R.color.colorDarkGrey));
                    }
                };
                // The span ends at the length of the donate title alone, so with a 6-character
                // title only characters 0 to 5 are restyled and the bracketed notice keeps the
                // view's own style.
                sb.setSpan(
                        style,
                        0,
                        GameEngineController.getString(R.string.officer_dialog_title_donate).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                holder.officerRankDonate.setText(sb);
            } else if (rank == 3) {
                holder.officerRankDivider.setVisibility(View.GONE);
            }

            // The button and the whole row forward the same call with this bind's rank, so tapping
            // either one acts on the same rank.
            holder.btnAction.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.chooseOfficerRankClicked(mType, rank);
                }
            });

            holder.rankRow.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.chooseOfficerRankClicked(mType, rank);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One header plus four ranks; this must match the range getRankIndex maps, positions 1 to
        // 4.
        return 5;
    }

    // The first rank row shows the highest (donate) rank, the rest follow in ascending order
    private int getRankIndex(int position) {
        return position == 1 ? 4 : position - 1;
    }

    /**
     * Each bonus is the coefficient's excess over 1 as a whole percentage: 1.15 gives 0.15 × 100 =
     * 15, and intValue truncates, so 1.255 gives 25. Any type the switch does not handle yields an
     * empty string.
     */
    private String getBonusStringForType(int rank, OfficerType type) {
        Context context = GameEngineController.getContext();
        switch (type) {
            case NAVY_OFFICER:
                return context.getString(R.string.officer_dialog_bonus_navy_officer, OfficersFactory.getFleetAttackDefenseCoeff(rank).subtract(BigDecimal.ONE).multiply(new BigDecimal("100")).intValue());
            case MILITARY_OFFICER:
                return context.getString(R.string.officer_dialog_bonus_military_officer, OfficersFactory.getMilitaryAttackDefenseCoeff(rank).subtract(BigDecimal.ONE).multiply(new BigDecimal("100")).intValue());
            case GENERAL_OFFICER:
                return context.getString(R.string.officer_dialog_bonus_general_officer, OfficersFactory.getArmyAttackDefenseCoeff(rank).subtract(BigDecimal.ONE).multiply(new BigDecimal("100")).intValue());
            case TRIBUTE_OFFICER:
                return context.getString(R.string.officer_dialog_bonus_tribute_officer, OfficersFactory.geTributeIncomeCoeff(rank).subtract(BigDecimal.ONE).multiply(new BigDecimal("100")).intValue());
            case TRADE_OFFICER:
                // Trade officers show two values; a coefficient below 1 gives a negative figure,
                // for example 0.9 gives -10.
                BigDecimal sellBonus = OfficersFactory.getBasePriceSellCoeff(rank).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                BigDecimal buyBonus = OfficersFactory.getBasePriceBuyCoeff(rank).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                return context.getString(R.string.officer_dialog_bonus_trade_officer, sellBonus.intValue(), buyBonus.intValue());
            case BUILDING_OFFICER:
                return context.getString(R.string.officer_dialog_bonus_building_officer, OfficersFactory.getBuildSpeedCoeff(rank).subtract(BigDecimal.ONE).multiply(new BigDecimal("100")).intValue());
        }
        return "";
    }

    /**
     * Rank selection callback; the parameter named pos receives the rank from 1 to 4, not an
     * adapter position.
     */
    public interface OnClickListener {
        void chooseOfficerRankClicked(OfficerType type, int pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView officerRankIcon;
        OpenSansTextView officerRankBonus;
        OpenSansTextView officerRankPrice;
        OpenSansTextView officerRankDonate;
        LinearLayout priceContainer;
        LinearLayout officerRankDivider;
        ConstraintLayout rankRow;
        OpenSansTextView typeOfficer;
        OpenSansButton btnAction;

        /**
         * Looks up every child view once per inflated item, so later binds reuse these references
         * instead of searching the hierarchy again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            officerRankIcon = (ImageView)itemView.findViewById(R.id.officerRankIcon);
            officerRankBonus = (OpenSansTextView)itemView.findViewById(R.id.officerRankBonus);
            officerRankPrice = (OpenSansTextView)itemView.findViewById(R.id.officerRankPrice);
            officerRankDonate = (OpenSansTextView)itemView.findViewById(R.id.officerRankDonate);
            priceContainer = (LinearLayout) itemView.findViewById(R.id.officerRankPriceContainer);
            officerRankDivider = (LinearLayout) itemView.findViewById(R.id.officerRankDivider);
            rankRow = (ConstraintLayout) itemView.findViewById(R.id.rankRow);
            typeOfficer = (OpenSansTextView) itemView.findViewById(R.id.typeOfficer);
            btnAction = (OpenSansButton) itemView.findViewById(R.id.btnAction);
        }
    }
}
