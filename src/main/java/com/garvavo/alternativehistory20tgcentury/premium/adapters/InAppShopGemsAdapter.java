/*
 * Feeds a RecyclerView with the gem shop rows in the fixed order of the static itemTypes list: a
 * promotional dialog row, a header, six gem packs and a subscription row. getItemViewType maps a
 * position to one of four view types, onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder dispatches on the holder class to a configure method that fills it from
 * IconFactory, StringsFactory and InAppShopController. Item and subscription rows pass their
 * InAppPurchaseType to the OnClickListener when tapped. The subscription row can also be rebound
 * with a payload carrying only the remaining time, which updates just its timer text.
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
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.InAppShopMoneyItemData;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.List;

public class InAppShopGemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every adapter instance shares this list, and the static block fills it once. Its
     * indexes are the adapter positions, and getItemViewType hard-codes positions 0, 1 and 8 to
     * this order. Inserting or moving an entry means updating both.
     */
    private static final ArrayList<InAppPurchaseType> itemTypes = new ArrayList<>();
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DIALOG = 2;
    private static final int TYPE_SUBSCRIPTION = 3;

    static {
        itemTypes.add(InAppPurchaseType.DIALOG_HINT); //0
        itemTypes.add(InAppPurchaseType.HEADER_ONE_TIME); //1
        itemTypes.add(InAppPurchaseType.GEMS_600); //2
        itemTypes.add(InAppPurchaseType.GEMS_3940); //3
        itemTypes.add(InAppPurchaseType.GEMS_8250); //4
        itemTypes.add(InAppPurchaseType.GEMS_17250); //5
        itemTypes.add(InAppPurchaseType.GEMS_45000); //6
        itemTypes.add(InAppPurchaseType.GEMS_93750); //7
        itemTypes.add(InAppPurchaseType.GOLD_GEMS_SUBSCRIPTION); //8
    }

    private LayoutInflater mInflater;
    /**
     * Called with no null check when an item or subscription row is tapped, so a null listener
     * fails on the first tap.
     */
    private OnClickListener mListener;

    public InAppShopGemsAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    /**
     * Once InAppShopController reports the first gem purchase as done, the row's children are
     * removed. Nothing in this adapter adds them back, so a recycled holder stays empty
     * afterwards.
     */
    private void configureVHDialogHolder(final VHDialog holder) {
        holder.titleText.setText(R.string.gems_first_double);
        holder.appShopImg.setImageResource(R.drawable.bg_dialog_in_app_shop_gem);
        //remove dialog
        if (InAppShopController.getInstance().isFirstPurchaseGems()){
            holder.dialogView.removeAllViews();
        }
    }

    private void configureVHHeaderHolder(VHHeader holder) {
        holder.headerTitle.setText(R.string.gems);
    }

    /**
     * Reads itemTypes by raw position, so this only suits positions 2 to 7, which getItemViewType
     * maps to TYPE_ITEM.
     */
    private void configureVHItemHolder(VHItem holder, int position) {
        final InAppPurchaseType type = itemTypes.get(position);

        final InAppShopMoneyItemData money = IconFactory.getMoney(type);
        String priceText = money.getPrice();
        // The locale code comes from a string resource, so the check follows whichever translation
        // of curent_locale the resources resolve to.
        String currentLang = GameEngineController.getContext().getString(R.string.curent_locale);
        if (currentLang.equals("ar")) {
            // For Arabic the dollar sign is removed from wherever it sits and put at the front,
            // wrapped in Unicode direction marks. For example "$1.99" becomes the marked "$"
            // followed by "1.99".
            priceText = "\u200e$\u202c" + priceText.replace("$", "");
        }

        holder.price.setText(priceText);
        holder.imageMoney.setImageResource(money.getImageMoney());
        holder.countMoney.setText(money.getCount());
        holder.headerText.setText(money.getHeaderText());
        holder.backgroundItem.setBackground(GameEngineController.getDrawable(money.getBackgroundItem()));

        // A new listener is set on each bind, so a recycled view always buys the type at its
        // current position.
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.buyItemClicked(type);
            }
        });
    }
    private void configureVHSubscriptionHolder(VHSubscription holder, int position) {
        InAppPurchaseType type = itemTypes.get(position);
        String bonusAmountText = GameEngineController.getString(R.string.title_crystals_and_gold_daily_entry_bonus);

        String currentLocale = GameEngineController.getContext().getString(R.string.curent_locale);
        if (currentLocale.equals("ar")) {
            // The Arabic branch writes a literal amount wrapped in direction marks instead of
            // using NumberHelp formatting. The [img src=.../] token is passed as-is inside the
            // text.
            holder.tvDailyGold.setText("[img src=ic_toolbar_money/] \u200e3\t000\u202c " + GameEngineController.getString(R.string.officer_dialog_title_per_day));
            // Changes the text only if it contains " 50000 " with a space on each side. Otherwise
            // the bonus text is shown unchanged.
            bonusAmountText=bonusAmountText.replace(" 50000 "," \u200e50\u200e 000 ");
        } else {
            holder.tvDailyGold.setText(NumberHelp.get(3000) + " [img src=ic_toolbar_money/] " + GameEngineController.getString(R.string.officer_dialog_title_per_day));
        }

        holder.tvBonusAmount.setText(bonusAmountText);


        // Both branches set all three views, so a recycled holder never keeps the other state's
        // visibility.
        if (InAppShopController.getInstance().isGoldGemsSubscriptionAndTime()) {
            holder.tvTimer.setVisibility(View.VISIBLE);
            holder.tvTimer.setText(InAppShopController.getInstance().getTimeStr(InAppShopController.getInstance().getSubscriptionTimeLeft()));
            holder.btnImage.setVisibility(View.GONE);
            holder.tvPrice.setVisibility(View.GONE);
        } else {
            holder.tvTimer.setVisibility(View.GONE);
            holder.tvPrice.setVisibility(View.VISIBLE);
            holder.btnImage.setVisibility(View.VISIBLE);

            // The price is looked up for EASY_START rather than this row's type, then gets the
            // same Arabic dollar-sign rewrite as the item rows.
            String priceText = StringsFactory.getBuyPrice(InAppPurchaseType.EASY_START);
            if (currentLocale.equals("ar")) {
                priceText = "\u200e$\u202c" + priceText.replace("$", "");
            }
            holder.tvPrice.setText(priceText);
        }

        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.buyItemClicked(type);
            }
        });
    }

    /**
     * Used for partial binds. Only the timer text is rewritten, and the rest of the row stays as
     * last fully bound.
     */
    private void configureVHSubscriptionTimer(VHSubscription holder, long newTimeLeft) {
        holder.tvTimer.setText(InAppShopController.getInstance().getTimeStr(newTimeLeft));
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_DIALOG;
        }
        if (position == 1) {
            return TYPE_HEADER;
        }
        if (position == 8) {
            return TYPE_SUBSCRIPTION;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            configureVHItemHolder((VHItem) holder, position);
        } else if (holder instanceof VHHeader) {
            configureVHHeaderHolder((VHHeader) holder);
        } else if (holder instanceof VHDialog) {
            configureVHDialogHolder((VHDialog) holder);
        } else if (holder instanceof VHSubscription) {
            configureVHSubscriptionHolder((VHSubscription) holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payloads come from RecyclerView's notifyItemChanged(position, payload). A payload is
        // treated as a timer update only at position 8. With no payload, or at any other position,
        // the superclass does a full bind through the two-argument overload. The first payload
        // must be a Long, because the cast unboxes it: any other type throws ClassCastException,
        // and null throws NullPointerException.
        if (payloads.isEmpty() || position != 8) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            configureVHSubscriptionTimer((VHSubscription) holder, (long) payloads.get(0));
        }
    }

    /**
     * Any view type other than header, dialog or subscription falls through to the gem item
     * layout. Layouts are inflated with attachToRoot false because RecyclerView attaches rows
     * itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            final View viewHeader = mInflater.inflate(R.layout.rv_header_in_app_shop_money, parent, false);
            return new VHHeader(viewHeader);
        } else if (viewType == TYPE_DIALOG) {
            final View viewHeader = mInflater.inflate(R.layout.rv_dialog_in_app_shop_money, parent, false);
            return new VHDialog(viewHeader);
        } else if (viewType == TYPE_SUBSCRIPTION) {
            final View viewHeader = mInflater.inflate(R.layout.rv_item_in_app_shop_subscription, parent, false);
            return new VHSubscription(viewHeader);
        } else {
            final View itemView = mInflater.inflate(R.layout.rv_item_in_app_shop_money, parent, false);
            return new VHItem(itemView);
        }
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

    private class VHSubscription extends RecyclerView.ViewHolder {

        NewsTextView tvDailyGold;
        NewsTextView tvBonusAmount;
        OpenSansTextView tvTimer;
        ImageView btnImage;
        OpenSansTextView tvPrice;

        public VHSubscription(View itemView) {
            super(itemView);

            tvDailyGold = itemView.findViewById(R.id.tvDailyGold);
            tvBonusAmount = itemView.findViewById(R.id.tvBonusAmount);
            tvTimer = itemView.findViewById(R.id.tvTimer);
            btnImage = itemView.findViewById(R.id.btnImage);
            tvPrice = itemView.findViewById(R.id.tvPrice);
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
        OpenSansTextView titleText;
        ImageView appShopImg;

        VHDialog(View itemView) {
            super(itemView);
            dialogView = (LinearLayout) itemView.findViewById(R.id.dialogView);
            titleText = (OpenSansTextView) itemView.findViewById(R.id.titleText);
            appShopImg = (ImageView) itemView.findViewById(R.id.appShopImg);
        }
    }

}
