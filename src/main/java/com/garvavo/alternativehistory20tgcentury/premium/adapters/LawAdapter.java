/*
 * Lists six laws of either the economic or the military kind in a RecyclerView, chosen once by the
 * constructor flag. Each bound row reads the enum constant at ordinal position + 1 and draws its
 * icon and title through IconFactory and StringsFactory. It then compares that constant with the
 * current law from the LawsController singleton to show the row as chosen or dimmed. Taps are
 * handed to the OnClickListener given at construction: a row tap passes the law constant, and an
 * info tap passes a built text describing the law's effect.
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
import com.garvavo.alternativehistory20tgcentury.premium.controllers.LawsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawEconomicType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawMilitaryType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class LawAdapter extends RecyclerView.Adapter<LawAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private OnClickListener mListener;
    /**
     * Used to resolve string resources when the info text is built and when the select label is
     * set.
     */
    private Context mContext;
    /**
     * Fixed for the adapter's life; it picks which enum every row is drawn from and which current
     * law is compared.
     */
    private boolean isEconomic;

    /**
     * Callbacks to the owning screen. chooseLawClicked receives a LawEconomicType or a
     * LawMilitaryType depending on isEconomic, so the receiver must check which one it got.
     */
    public interface OnClickListener {
    
        void infoClicked(String msg);
        void chooseLawClicked(Enum lawType);
    }

    public LawAdapter(Context context, boolean isEconomic, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.mContext = context;
        this.isEconomic = isEconomic;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the round build-item layout; the ViewHolder hides its instant button and shows
        // the title and count views.
        View view = mInflater.inflate(R.layout.rv_item_build_round, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Enum currentLaw;

        if (isEconomic) {
            // Position 0 maps to ordinal 1, so ordinal 0 is never listed. With six rows, ordinals
            // 1 to 6 are shown, so the enum needs at least seven constants.
            final LawEconomicType type = LawEconomicType.values()[position + 1];

            holder.buildTypeIcon.setImageResource(IconFactory.getLaw(type));
            holder.storageTitle.setText(StringsFactory.getTitleEconomic(type));

            // Read on every bind, so rebinding picks up a law changed elsewhere.
            currentLaw = LawsController.getInstance().getLaws().getCurrentEconomicLaw();

            holder.infoButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    String msg;
                    // Only this law's advantage text is formatted, with the value 30. RTL puts the
                    // sign after the number ("30+") and LTR puts it before ("+30").
                    if (type.equals(LawEconomicType.IMPROVED_GOODS_PRODUCTION)) {
                        String s;
                        if (GameEngineController.isRtl() ) {
                            // wrap '+' and '%' in direction marks for RTL layouts
                            s = String.format(mContext.getString(StringsFactory.getDialogEconomicAdvantage(type)), "30+")
                                    .replace("+", "\u200e+\u202c")
                                    .replace("%", "\u200e%\u202c");
                        } else {
                            s = String.format(mContext.getString(StringsFactory.getDialogEconomicAdvantage(type)), "+30");
                        }
                        // After the advantage and disadvantage are joined with a comma and a
                        // newline, every "%+" in the whole message is swapped to "+%".
                        msg = s.concat(", \n")
                                .concat(mContext.getString(StringsFactory.getDialogEconomicDisadvantage(type)))
                                .replace("%+", "+%");
                    }
                    else {
                        String s = mContext.getString(StringsFactory.getDialogEconomicAdvantage(type));
                        // Of the other economic laws, only IMPROVED_PRODUCTION gets its '+' and
                        // '%' wrapped in direction marks under RTL; the rest are shown as the
                        // resources give them.
                        if ( GameEngineController.isRtl() && type.equals(LawEconomicType.IMPROVED_PRODUCTION) ) {
                            s = s.replace("+", "\u200e+\u202c")
                                 .replace("%", "\u200e%\u202c");
                        }
                        msg = s.concat(", \n")
                               .concat(mContext.getString(StringsFactory.getDialogEconomicDisadvantage(type)));
                    }

                    mListener.infoClicked(msg);
                }
            });

            // The whole row selects the law, while the info button has its own listener, so
            // tapping it gives the description instead.
            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.chooseLawClicked(type);
                }
            });

        } else {
            // Same position + 1 mapping as the economic branch, over the military enum.
            final LawMilitaryType type = LawMilitaryType.values()[position + 1];

            holder.buildTypeIcon.setImageResource(IconFactory.getLaw(type));
            holder.storageTitle.setText(StringsFactory.getTitleMilitaryImproved(type));

            currentLaw = LawsController.getInstance().getLaws().getCurrentMilitaryLaw();

            holder.infoButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The military text is built from fixed multipliers in getStringForType rather
                    // than from per-law advantage resources.
                    mListener.infoClicked(getStringForType(type));
                }
            });

            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.chooseLawClicked(type);
                }
            });
        }

        // Both branches set currentLaw, and the row counts as chosen when its ordinal equals
        // position + 1. Every property is set in both arms because a recycled holder keeps
        // whatever the previous row left on it.
        if (position + 1 == currentLaw.ordinal()) {
            holder.setAlpha(1f);
            holder.storageTitle.setAlpha(1f);
            holder.infoButton.setImageResource(R.drawable.btn_info);
            holder.buildCount.setText(R.string.law_choose_item_chosen);
        } else {
            holder.setAlpha(0.5f);
            holder.storageTitle.setAlpha(0.5f);
            holder.infoButton.setImageResource(R.drawable.btn_info_grey);
            // toLowerCase() with no argument uses the device's default locale.
            holder.buildCount.setText(mContext.getString(R.string.law_dialog_btn_title_select).toLowerCase());
        }
    }

    @Override
    public int getItemCount() {
        // A fixed count of six laws of each kind, matching the six military cases in
        // getStringForType.
        return 6;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView buildTypeIcon;
        ImageView buildRound;
        OpenSansTextView storageTitle;
        ImageView infoButton;
        OpenSansTextView buildCount;

        public ViewHolder(View view) {
            super(view);
            buildTypeIcon = view.findViewById(R.id.buildTypeIcon);
            buildRound = view.findViewById(R.id.buildRound);
            storageTitle = view.findViewById(R.id.storageTitle);
            infoButton = view.findViewById(R.id.infoButton);
            buildCount = view.findViewById(R.id.buildCount);

            // The shared layout's instant button is hidden, and the count and title are forced
            // visible, because this row shows its chosen or select label in buildCount.
            view.findViewById(R.id.buildInstantButton).setVisibility(View.GONE);
            buildCount.setVisibility(View.VISIBLE);
            storageTitle.setVisibility(View.VISIBLE);
        }

        /**
         * Dims only the icon and its round frame; the title's alpha is set separately in
         * onBindViewHolder.
         */
        public void setAlpha(float alpha) {
            buildTypeIcon.setAlpha(alpha);
            buildRound.setAlpha(alpha);
        }
    }

    /**
     * Turns a military law's multipliers into whole percentages as (multiplier − 1) × 100,
     * truncated by intValue. For ONE, 1.05 gives 5 and 0.95 gives −5; for SIX, 1.5 gives 50 and
     * 0.4 gives −60. BigDecimal.valueOf uses the double's shortest decimal form, so the
     * subtraction is exact. A type with no case keeps both values at zero.
     */
    private String getStringForType(LawMilitaryType type) {
        BigDecimal advantage = BigDecimal.ZERO;
        BigDecimal disadvantage = BigDecimal.ZERO;
        switch (type) {
            case IMPROVED_MILITARY_PRODUCTION_ONE:
                advantage = BigDecimal.valueOf(1.05).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                disadvantage = BigDecimal.valueOf(0.95).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_TWO:
                advantage = BigDecimal.valueOf(1.15).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                disadvantage = BigDecimal.valueOf(0.8).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_THREE:
                advantage = BigDecimal.valueOf(1.25).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                disadvantage = BigDecimal.valueOf(0.7).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_FOUR:
                advantage = BigDecimal.valueOf(1.35).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                disadvantage = BigDecimal.valueOf(0.6).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_FIVE:
                advantage = BigDecimal.valueOf(1.45).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                disadvantage = BigDecimal.valueOf(0.5).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_SIX:
                advantage = BigDecimal.valueOf(1.5).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                disadvantage = BigDecimal.valueOf(0.4).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                break;
        }
        // The advantage goes into its resource as an int and the disadvantage as a String, and the
        // negative value carries its own minus sign into the text.
        return mContext.getString(R.string.law_dialog_military_advantage, advantage.intValue())
                .concat(", \n")
                .concat(mContext.getString(R.string.law_dialog_military_disadvantage, String.valueOf(disadvantage.intValue())))
                // keep '%' after the '-' sign
                .replace("%-", "-%");
    }
}
