/*
 * Feeds a RecyclerView with the money shop rows in the fixed order of the static itemTypes list: a
 * promotional dialog row, a header and six one-time packs, then a second header and six daily
 * packs. getItemViewType maps a position to a view type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder dispatches on the holder class to fill it. Item rows take their
 * price, image, count, label and background from IconFactory and pass their InAppPurchaseType to
 * the OnClickListener when tapped.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.InAppShopMoneyItemData;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class InAppShopMoneyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static and shared by all instances. Indexes are adapter positions, and getItemViewType
     * hard-codes 0, 1 and 8 to this order, so moving an entry means updating both.
     */
    private static final ArrayList<InAppPurchaseType> itemTypes = new ArrayList<>();
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DIALOG = 2;

    static {
        itemTypes.add(InAppPurchaseType.DIALOG_HINT); //0
        itemTypes.add(InAppPurchaseType.HEADER_ONE_TIME); //1
        itemTypes.add(InAppPurchaseType.ONE_TIME_500K); //2
        itemTypes.add(InAppPurchaseType.ONE_TIME_1M); //3
        itemTypes.add(InAppPurchaseType.ONE_TIME_5M); //4
        itemTypes.add(InAppPurchaseType.ONE_TIME_10M); //5
        itemTypes.add(InAppPurchaseType.ONE_TIME_50M); //6
        itemTypes.add(InAppPurchaseType.ONE_TIME_100M); //7
        itemTypes.add(InAppPurchaseType.HEADER_DAILY); //8
        itemTypes.add(InAppPurchaseType.DAILY_5K); //9
        itemTypes.add(InAppPurchaseType.DAILY_10K); //10
        itemTypes.add(InAppPurchaseType.DAILY_50K); //11
        itemTypes.add(InAppPurchaseType.DAILY_100K); //12
        itemTypes.add(InAppPurchaseType.DAILY_500K); //13
        itemTypes.add(InAppPurchaseType.DAILY_1M); //14
    }

    private LayoutInflater mInflater;
    private OnClickListener mListener;

    public InAppShopMoneyAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    /**
     * Once InAppShopController reports the first money purchase as done, the row's children are
     * removed. This adapter never re-adds them, so the holder stays empty afterwards.
     */
    private void configureVHDialogHolder(final VHDialog holder) {
        //remove dialog
        if (InAppShopController.getInstance().isFirstPurchase()){
            holder.dialogView.removeAllViews();
        }
    }

    /**
     * One header holder serves both header positions. The title depends on the type at the
     * position: position 1 shows the one-time text and position 8 the daily text.
     */
    private void configureVHHeaderHolder(VHHeader holder, int position) {
        InAppPurchaseType type = itemTypes.get(position);
        holder.headerTitle.setText(getStringForType(type));
    }

    /**
     * Valid only for item positions 2 to 7 and 9 to 14. Unlike the gem shop, the price is shown
     * exactly as IconFactory returns it, with no Arabic rewrite.
     */
    private void configureVHItemHolder(VHItem holder, int position) {
        final InAppPurchaseType type = itemTypes.get(position);

        final InAppShopMoneyItemData money = IconFactory.getMoney(type);
        holder.price.setText(money.getPrice());
        holder.imageMoney.setImageResource(money.getImageMoney());
        holder.countMoney.setText(money.getCount());
        holder.headerText.setText(money.getHeaderText());
        holder.backgroundItem.setBackground(GameEngineController.getDrawable(money.getBackgroundItem()));

        // A new listener is set on every bind, so a recycled row buys the type at its current
        // position.
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.buyItemClicked(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the dialog, 1 and 8 are section headers, and every other position is a
        // purchasable pack.
        if (position == 0) {
            return TYPE_DIALOG;
        }
        if (position == 1 || position == 8) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            configureVHItemHolder((VHItem) holder, position);
        } else if (holder instanceof VHHeader) {
            configureVHHeaderHolder((VHHeader) holder, position);
        } else if (holder instanceof VHDialog) {
            configureVHDialogHolder((VHDialog) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There are only three view types here, so any code other than header or dialog inflates
        // the item layout.
        if (viewType == TYPE_HEADER) {
            final View viewHeader = mInflater.inflate(R.layout.rv_header_in_app_shop_money, parent, false);
            return new VHHeader(viewHeader);
        } else if (viewType == TYPE_DIALOG) {
            final View viewHeader = mInflater.inflate(R.layout.rv_dialog_in_app_shop_money, parent, false);
            return new VHDialog(viewHeader);
        } else {
            final View itemView = mInflater.inflate(R.layout.rv_item_in_app_shop_money, parent, false);
            return new VHItem(itemView);
        }
    }

    /**
     * Any type other than the two headers falls back to the one-time description. The only caller
     * passes types from header positions.
     */
    private int getStringForType(InAppPurchaseType inAppPurchaseType) {
        switch (inAppPurchaseType) {
            case HEADER_ONE_TIME:
                return R.string.in_app_shop_description_money;
            case HEADER_DAILY:
                return R.string.in_app_shop_description_money_daily;
        }
        return R.string.in_app_shop_description_money;
    }

    public interface OnClickListener {
        void buyItemClicked(InAppPurchaseType item);
    }

    private class VHHeader extends RecyclerView.ViewHolder {

        OpenSansTextView headerTitle;

        public VHHeader(View itemView) {
            super(itemView);

            headerTitle = itemView.findViewById(R.id.headerTitle);
        }
    }

    private class VHItem extends RecyclerView.ViewHolder {

        OpenSansTextView countMoney;
        ImageView imageMoney;
        OpenSansTextView price;
        LinearLayout backgroundItem;
        OpenSansTextView headerText;


        public VHItem(View itemView) {
            super(itemView);

            countMoney = itemView.findViewById(R.id.count);
            imageMoney = itemView.findViewById(R.id.image_money);
            price = itemView.findViewById(R.id.textPrice);
            backgroundItem = itemView.findViewById(R.id.backgroundItemShop);
            headerText = itemView.findViewById(R.id.header_on_item_shop);
        }
    }

    private class VHDialog extends RecyclerView.ViewHolder {

        LinearLayout dialogView;

        VHDialog(View itemView) {
            super(itemView);
            dialogView=(LinearLayout)itemView.findViewById(R.id.dialogView);
        }
    }

}
