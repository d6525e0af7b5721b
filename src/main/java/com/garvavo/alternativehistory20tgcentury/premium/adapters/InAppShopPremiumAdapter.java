/*
 * Drives a five-row premium shop list in a fixed order: a daily header, the epidemics, attacks and
 * riots boosts, and a pack covering all three. Every binding rule is keyed on the row position, so
 * the static list order and the position literals must change together. Greying comes from
 * isGrayed, which reads the shop controller's disabled flags. Timers and click targets come from
 * configureVHPurchasesTimer, which reads purchase timing from the same controller. Clicks leave
 * through the listener given to the constructor, either as a buy request with the row's type or as
 * ready-made info text.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.ACCELERATION;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.ATTACKS;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.EPIDEMIES;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.RIOTS;

public class InAppShopPremiumAdapter extends RecyclerView.Adapter<InAppShopPremiumAdapter.ViewHolder> {

    /**
     * Row order is the position contract: 0 header, 1 epidemics, 2 attacks, 3 riots, 4 pack. The
     * list is static, so all instances share it and getItemCount is always five.
     */
    private static final ArrayList<InAppPurchaseType> menuProductIds = new ArrayList<>();
    static {
        menuProductIds.add(InAppPurchaseType.HEADER_DAILY);
        menuProductIds.add(InAppPurchaseType.EPIDEMIES);
        menuProductIds.add(InAppPurchaseType.ATTACKS);
        menuProductIds.add(InAppPurchaseType.RIOTS);
        menuProductIds.add(InAppPurchaseType.PACK_EVENTS);
    }

    private LayoutInflater mInflater;
    private InAppShopPremiumAdapter.OnClickListener mListener;

    public InAppShopPremiumAdapter(Context context, InAppShopPremiumAdapter.OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    @Override
    public InAppShopPremiumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout and viewType is ignored. The header, single and pack
        // rows differ only by which views onBindViewHolder hides.
        View view = mInflater.inflate(R.layout.rv_item_in_app_shop_premium, parent, false);
        return new InAppShopPremiumAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InAppShopPremiumAdapter.ViewHolder holder, final int position) {
        final InAppPurchaseType purchaseType = menuProductIds.get(position);

        //set common parameters for view holder item
        holder.itemIcon.setImageResource(IconFactory.getPremium(purchaseType));

        //set specific params
        if (position == 0 || position == 4) {
            // The header and pack rows have no title or info button. Both branches set visibility
            // because recycled holders keep whatever the previous row left.
            holder.iconTitle.setVisibility(View.GONE);
            holder.infoButton.setVisibility(View.GONE);
        } else {
            holder.iconTitle.setText(StringsFactory.getPremiumTitle(purchaseType));
            // The info text is built when the button is tapped, so it reflects purchase timing at
            // that moment rather than at bind time.
            holder.infoButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View ignored) {
                    String info = GameEngineController.getString(StringsFactory.getPremiumInfo(purchaseType));
                    if (purchaseType.equals(ATTACKS)
                            || purchaseType.equals(RIOTS)
                            || purchaseType.equals(EPIDEMIES)) {
                        // For the three timed boosts, the 24-hour lifetime note is appended only
                        // while no purchase of that type is running.
                        if (!InAppShopController.getInstance().isPurchasesInTime(purchaseType)) {
                            info = info + "\n" + GameEngineController.getString(R.string.title_effect_lifetime_24_hours);
                        }
                    }

                    if (purchaseType == ACCELERATION && GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
                        info = info.replace("+", "\u202e+").replace("100", "001");
                    }
                    // The listener gets finished text rather than a resource id, so all text
                    // handling happens before this call.
                    mListener.infoButtonClicked(info);
                }
            });
            holder.iconTitle.setVisibility(View.VISIBLE);
            holder.infoButton.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            // Row 0 swaps its icon for the events description text. Every other row shows the icon
            // and hides the tip.
            holder.itemIcon.setVisibility(View.GONE);
            holder.tipString.setVisibility(View.VISIBLE);
            holder.tipString.setText(R.string.in_app_shop_description_events);
        } else {
            holder.itemIcon.setVisibility(View.VISIBLE);
            holder.tipString.setVisibility(View.GONE);
        }

        // Example: with epidemics and riots disabled, rows 1 and 3 are greyed and row 2 is not.
        // Row 4 is greyed because only one of the three stays enabled.
        boolean shouldBeGreyed = isGrayed(position);

        if (position != 1 && position != 2 && position != 3 && position != 4) {
            // Only row 0 reaches this, and isGrayed returns false for it, so the header always
            // ends up fully opaque.
            holder.itemIcon.setAlpha(shouldBeGreyed ? 0.5f : 1.0f);
            holder.iconTitle.setAlpha(shouldBeGreyed ? 0.5f : 1.0f);
        }

        // Rows 1 to 4 get half or full alpha only while no constant purchase has been shared. Once
        // one has, their alpha is left untouched here.
        if ((position == 1 || position == 2 || position == 3 || position == 4) && !InAppShopController.getInstance().hasSharedAnyConstantsPurchases()) {
            holder.itemIcon.setAlpha(shouldBeGreyed ? 0.5f : 1.0f);
            holder.iconTitle.setAlpha(shouldBeGreyed ? 0.5f : 1.0f);

        }

        //configure vh timer
        configureVHPurchasesTimer(holder, position, purchaseType);
    }

    /**
     * Reads the controller's disabled flags at call time, which is why click handlers call it
     * again instead of reusing the bind-time value. Rows 1 to 3 mirror their own flag. Row 4
     * starts at 3, subtracts one per disabled flag, and greys when fewer than two remain: one
     * disabled gives 2 (not greyed), two give 1 (greyed). Any other position is never greyed.
     */
    private boolean isGrayed(int position) {
        boolean shouldBeGreyed = true;

        switch (position) {
            case 1:
                shouldBeGreyed = GameEngineController.getInstance().getInAppShopController().getEpidemiesDisabled();
                break;
            case 2:
                shouldBeGreyed = GameEngineController.getInstance().getInAppShopController().getAttacksDisabled();
                break;
            case 3:
                shouldBeGreyed = GameEngineController.getInstance().getInAppShopController().getRiotsDisabled();
                break;
            case 4:
                int purchasesDisable = 3;
                purchasesDisable = GameEngineController.getInstance().getInAppShopController().getEpidemiesDisabled() ? purchasesDisable - 1 : purchasesDisable;
                purchasesDisable = GameEngineController.getInstance().getInAppShopController().getAttacksDisabled() ? purchasesDisable - 1 : purchasesDisable;
                purchasesDisable = GameEngineController.getInstance().getInAppShopController().getRiotsDisabled() ? purchasesDisable - 1 : purchasesDisable;
                shouldBeGreyed = purchasesDisable < 2;
                break;
            default:
                shouldBeGreyed = false;
                break;
        }
        return shouldBeGreyed;
    }

    /**
     * Sets the countdown badge and the icon's tap action for a row. A single boost with a running
     * shared purchase shows its time left and turns the icon into an info button. Otherwise the
     * badge is hidden and the icon requests a purchase, which a greyed row ignores. The pack row
     * may then override its hidden badge.
     */
    private void configureVHPurchasesTimer(InAppShopPremiumAdapter.ViewHolder holder, final int position, final InAppPurchaseType purchaseType) {

        if (position == 1
                || position == 2
                || position == 3
        ) {
            // Both must hold: a shared constant purchase of this type exists and it is still
            // within its time window.
            if (InAppShopController.getInstance().hasSharedPurchasesConstants(purchaseType)
                    && InAppShopController.getInstance().isPurchasesInTime(purchaseType)
            ) {
                holder.purchaseTimer.setVisibility(View.VISIBLE);
                long purchasesTimeLeft = InAppShopController.getInstance().getPurchasesTimeLeft(purchaseType);
                String timeStr = InAppShopController.getInstance().getTimeStr(purchasesTimeLeft);
                holder.tvTimer.setText(timeStr);

                holder.itemIcon.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // While the purchase runs, tapping the icon shows the plain info text
                        // without the lifetime note and never starts a buy.
                        mListener.infoButtonClicked(GameEngineController.getString(StringsFactory.getPremiumInfo(purchaseType)));
                    }
                });
            } else {
                holder.purchaseTimer.setVisibility(View.GONE);
                holder.itemIcon.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        if (!isGrayed(position)) {
                            mListener.buyItemClicked(menuProductIds.get(position));
                        }
                    }
                });
            }
        } else {
            // Rows 0 and 4 never get a badge here. Row 0's icon is hidden, so in practice only the
            // pack row's icon can be tapped to buy.
            holder.purchaseTimer.setVisibility(View.GONE);
            holder.itemIcon.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (!isGrayed(position)) {
                        mListener.buyItemClicked(menuProductIds.get(position));
                    }
                }
            });
        }

        // The pack badge appears only when all three boosts are running, and it counts down to the
        // soonest expiry. Example: with 5, 2 and 7 hours left for attacks, riots and epidemics,
        // the badge shows the 2-hour value.
        if (position == 4
                && InAppShopController.getInstance().hasSharedAnyConstantsPurchases()
                && InAppShopController.getInstance().isPurchasesInTime(ATTACKS)
                && InAppShopController.getInstance().isPurchasesInTime(RIOTS)
                && InAppShopController.getInstance().isPurchasesInTime(EPIDEMIES)
        ) {
            holder.purchaseTimer.setVisibility(View.VISIBLE);

            long attacksPurchasesTimeLeft = InAppShopController.getInstance().getPurchasesTimeLeft(ATTACKS);
            long riotsPurchasesTimeLeft = InAppShopController.getInstance().getPurchasesTimeLeft(RIOTS);
            long epidemiesPurchasesTimeLeft = InAppShopController.getInstance().getPurchasesTimeLeft(EPIDEMIES);

            long timeLeft = Math.min(Math.min(attacksPurchasesTimeLeft, riotsPurchasesTimeLeft), epidemiesPurchasesTimeLeft);
            String timeStr = InAppShopController.getInstance().getTimeStr(timeLeft);

            holder.tvTimer.setText(timeStr);
        }

    }

    @Override
    public int getItemCount() {
        return menuProductIds.size();
    }

    /**
     * Looks up the child views once per inflated row. The casts assume the layout ids have these
     * view types.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView itemIcon;
        ImageView infoButton;
        OpenSansTextView iconTitle;
        OpenSansTextView tipString;
        ConstraintLayout purchaseTimer;
        OpenSansTextView tvTimer;

        public ViewHolder(View itemView) {
            super(itemView);
            itemIcon = (ImageView) itemView.findViewById(R.id.icon);
            infoButton = (ImageView) itemView.findViewById(R.id.infoButton);
            iconTitle = (OpenSansTextView) itemView.findViewById(R.id.iconTitle);
            tipString = (OpenSansTextView) itemView.findViewById(R.id.tipString);
            purchaseTimer = (ConstraintLayout) itemView.findViewById(R.id.purchaseTimer);
            tvTimer = (OpenSansTextView) itemView.findViewById(R.id.tvTimer);
        }
    }

    /**
     * buyItemClicked receives the row's purchase type, and infoButtonClicked receives text that is
     * already resolved for display.
     */
    public interface OnClickListener {
        void buyItemClicked(InAppPurchaseType itemType);
        void infoButtonClicked(String message);
    }

}
