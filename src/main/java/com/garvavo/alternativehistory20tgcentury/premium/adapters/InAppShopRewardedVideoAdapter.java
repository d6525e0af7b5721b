/*
 * Builds the rewarded-video shop list from two parallel static lists. itemTypes holds each row's
 * type, and menuItemInfo holds, at the same index, the string resource for that row's text, or a 0
 * or 1 marker for a section header. The constructor fills both from the shop controller's visit
 * and invite flags, and removeItemTypes prunes them by type. Position 3 and
 * getPositionForInviteDivider become header rows. All other rows are reward rows whose button and
 * icon forward taps to the OnClickListener.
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
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.ADMOB_GEMS;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.ADMOB_PURCHASE;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.ADMOB_SINGLE_PURCHASE;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.FACEBOOK;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.INSTAGRAM;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.INVITE_FRIENDS_FACEBOOK;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.INVITE_FRIENDS_TWITTER;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.INVITE_FRIENDS_VKONTAKTE;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.SUBSCRIBE;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.SUBSCRIBE_INVITE;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.TWITTER;
import static com.garvavo.alternativehistory20tgcentury.premium.enums.InAppPurchaseType.VKONTAKTE;

public class InAppShopRewardedVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onCreateViewHolder treats any view type other than TYPE_HEADER as an item.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private LayoutInflater mInflater;
    private OnClickListener mListener;
    private View viewHeader;

    /**
     * Static, so every adapter instance and removeItemTypes share one list, and constructing an
     * adapter rebuilds it. Its size is the item count, headers included.
     */
    public static ArrayList<InAppPurchaseType> itemTypes;
    /**
     * Entry i always describes itemTypes entry i, so both lists must be added to and removed from
     * together. configureVHItemHolder treats only values above 1 as string resource ids; 0 marks
     * SUBSCRIBE and 1 marks SUBSCRIBE_INVITE.
     */
    private static ArrayList<Integer> menuItemInfo;

    public InAppShopRewardedVideoAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;

        // The three video rows always come first, at positions 0 to 2, which is what lets position
        // 3 be the first header.
        itemTypes = new ArrayList<>();
        itemTypes.add(ADMOB_SINGLE_PURCHASE);
        itemTypes.add(ADMOB_PURCHASE);
        itemTypes.add(ADMOB_GEMS);

        menuItemInfo = new ArrayList<>();
        menuItemInfo.add(R.string.in_app_shop_rewarding_video_admob_single);
        menuItemInfo.add(R.string.in_app_shop_rewarding_video_admob);
        menuItemInfo.add(R.string.in_app_shop_rewarding_video_admob_gems);

        // The social section is a header followed by one row per platform not yet visited.
        // Example: only Facebook and Twitter unvisited gives SUBSCRIBE at 3, FACEBOOK at 4 and
        // TWITTER at 5.
        if (!InAppShopController.getInstance().isAllSocialVisited()) {
            itemTypes.add(SUBSCRIBE);
            menuItemInfo.add(0);
        }
        if (!InAppShopController.getInstance().getSocialVisited().getFacebookVisited()) {
            itemTypes.add(FACEBOOK);
            menuItemInfo.add(R.string.in_app_shop_rewarding_social_admob);
        }
        if (!InAppShopController.getInstance().getSocialVisited().getVkontakteVisited()) {
            itemTypes.add(VKONTAKTE);
            menuItemInfo.add(R.string.in_app_shop_rewarding_social_admob);
        }
        if (!InAppShopController.getInstance().getSocialVisited().getInstagramVisited()) {
            itemTypes.add(INSTAGRAM);
            menuItemInfo.add(R.string.in_app_shop_rewarding_social_admob);
        }
        if (!InAppShopController.getInstance().getSocialVisited().getTwitterVisited()) {
            itemTypes.add(TWITTER);
            menuItemInfo.add(R.string.in_app_shop_rewarding_social_admob);
        }
        // The invite section follows the same pattern, starting right after the last social row.
        if (!InAppShopController.getInstance().isAllInviteFriends()) {
            itemTypes.add(SUBSCRIBE_INVITE);
            menuItemInfo.add(1);
        }
        if (!InAppShopController.getInstance().getSocialVisited().getFacebookInvited()) {
            itemTypes.add(INVITE_FRIENDS_FACEBOOK);
            menuItemInfo.add(R.string.in_app_shop_rewarding_video_admob_gems);
        }
        if (!InAppShopController.getInstance().getSocialVisited().getVkontakteInvited()) {
            itemTypes.add(INVITE_FRIENDS_VKONTAKTE);
            menuItemInfo.add(R.string.in_app_shop_rewarding_video_admob_gems);
        }
        if (!InAppShopController.getInstance().getSocialVisited().getTwitterInvited()) {
            itemTypes.add(INVITE_FRIENDS_TWITTER);
            menuItemInfo.add(R.string.in_app_shop_rewarding_video_admob_gems);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Headers and items use different layouts and holder classes, and onBindViewHolder tells
        // them apart by holder class.
        if (viewType == TYPE_HEADER) {
            viewHeader = mInflater.inflate(R.layout.rv_header_in_app_shop_premium, parent, false);
            vh = new VHHeader(viewHeader);
        } else {
            View view = mInflater.inflate(R.layout.rv_item_in_app_shop_rewarded_video, parent, false);
            vh = new VHItem(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VHItem) {
            configureVHItemHolder((VHItem) holder, position);
        } else if (holder instanceof VHHeader){
            configureVHHeaderHolder((VHHeader) holder);
        }
    }

    private void configureVHHeaderHolder(VHHeader holder) {
        // Position 3 is the social header only while that section exists. Otherwise it falls
        // through, and getPositionForInviteDivider then also returns 3.
        if (holder.getAdapterPosition() == 3 && !InAppShopController.getInstance().isAllSocialVisited()) {
            holder.headerTitle.setText(R.string.subscribe);
        } else if (holder.getAdapterPosition() == getPositionForInviteDivider()) {
            holder.headerTitle.setText(R.string.title_invite_friends);
        }
    }

    private void configureVHItemHolder(VHItem holder, final int position) {
        String iconTitle = "";
        final InAppPurchaseType type = itemTypes.get(position);

        switch (type) {
            case FACEBOOK:
                iconTitle = NumberHelp.get(3000);
                break;
            case VKONTAKTE:
                iconTitle = NumberHelp.get(3000);
                break;
            case TWITTER:
                iconTitle = NumberHelp.get(3000);
                break;
            case INSTAGRAM:
                iconTitle = NumberHelp.get(3000);
                break;
            case INVITE_FRIENDS_FACEBOOK:
                iconTitle = NumberHelp.get(15);
                break;
            case INVITE_FRIENDS_VKONTAKTE:
                iconTitle = NumberHelp.get(15);
                break;
            case INVITE_FRIENDS_TWITTER:
                iconTitle = NumberHelp.get(15);
                break;
            case ADMOB_GEMS:
                iconTitle = String.valueOf(30);
                break;
            case ADMOB_PURCHASE:
                iconTitle = String.valueOf(40);
                break;
            case ADMOB_SINGLE_PURCHASE:
                iconTitle = NumberHelp.get(1000);
                break;
        }

        // Only real string resources are formatted; header markers 0 and 1 are skipped. Outside
        // Arabic, the amount is passed as the format argument of the resource string.
        if (menuItemInfo.get(position) != null && menuItemInfo.get(position) > 1) {
            // The Arabic branch slices the resource string instead of formatting it. For "40",
            // which only ADMOB_PURCHASE sets, it takes the text after the last ']', then " +40 ",
            // then the text from index 4 through that ']'. Any other amount gets the text from
            // index 4, a space, the amount and a trailing '+'.
            if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
                if (iconTitle.equals("40")){
                    iconTitle = GameEngineController.getString(menuItemInfo.get(position)).substring(
                            GameEngineController.getString(menuItemInfo.get(position)).lastIndexOf("]") + 1
                    );
                    iconTitle = iconTitle+" +"+40+" "+GameEngineController.getString(menuItemInfo.get(position)).substring(
                            4, GameEngineController.getString(menuItemInfo.get(position)).lastIndexOf("]")+ 1
                    );
                } else {
                    iconTitle = GameEngineController.getString(menuItemInfo.get(position)).substring(4) + " " + iconTitle + "+";
                }

            } else {
                iconTitle = GameEngineController.getString(menuItemInfo.get(position), iconTitle);
            }
            holder.iconTitle.setText(iconTitle);
        }

        // Only the three video types dispatch here. Every other type is listed with no action, and
        // its button is hidden below anyway.
        holder.rewardButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                switch (type) {
                    case ADMOB_SINGLE_PURCHASE:
                        mListener.watchSingleButtonClicked();
                        break;
                    case ADMOB_PURCHASE:
                        mListener.watchConstantButtonClicked();
                        break;
                    case ADMOB_GEMS:
                        mListener.watchGemsButtonClicked();
                        break;
                    case SUBSCRIBE:
                    case SUBSCRIBE_INVITE:
                    case FACEBOOK:
                    case VKONTAKTE:
                    case TWITTER:
                    case INSTAGRAM:
                    case INVITE_FRIENDS_FACEBOOK:
                    case INVITE_FRIENDS_VKONTAKTE:
                    case INVITE_FRIENDS_TWITTER:
                        break;
                }
            }
        });

        holder.icon.setImageResource(getIconForType(type));

        // The icon is the tap target for social and invite rows. It passes the row's type so the
        // listener can tell platform and visit from invite. Video and header types do nothing.
        holder.icon.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                switch (type) {
                    case ADMOB_SINGLE_PURCHASE:
                    case ADMOB_PURCHASE:
                    case ADMOB_GEMS:
                    case SUBSCRIBE:
                    case SUBSCRIBE_INVITE:
                        break;
                    case FACEBOOK:
                    case VKONTAKTE:
                    case TWITTER:
                    case INSTAGRAM:
                    case INVITE_FRIENDS_FACEBOOK:
                    case INVITE_FRIENDS_VKONTAKTE:
                    case INVITE_FRIENDS_TWITTER:
                        mListener.socialIconButtonClicked(type);
                        break;
                }
            }
        });

        // Visibility is set in both branches because holders are recycled between video and social
        // rows.
        if (type == ADMOB_GEMS
                || type == ADMOB_PURCHASE
                || type == ADMOB_SINGLE_PURCHASE) {
            holder.rewardButton.setVisibility(View.VISIBLE);
        } else {
            holder.rewardButton.setVisibility(View.GONE);
        }
    }

    /**
     * Facebook, VKontakte and Twitter share one drawable between their visit and invite rows. Any
     * type without a case, such as the two header types, gets 0.
     */
    private int getIconForType(InAppPurchaseType type) {
        switch (type) {
            case ADMOB_SINGLE_PURCHASE:
            case ADMOB_PURCHASE:
            case ADMOB_GEMS:
                return R.drawable.bt_shop_video_admob;
            case FACEBOOK:
            case INVITE_FRIENDS_FACEBOOK:
                return R.drawable.bt_shop_social_facebook;
            case VKONTAKTE:
            case INVITE_FRIENDS_VKONTAKTE:
                return R.drawable.bt_shop_social_vkontakte;
            case INSTAGRAM:
                return R.drawable.bt_shop_social_instagram;
            case TWITTER:
            case INVITE_FRIENDS_TWITTER:
                return R.drawable.bt_shop_social_twitter;
        }
        return 0;
    }

    /**
     * The info entry goes first, by index, while indexOf can still find the type. Once every
     * platform is visited, SUBSCRIBE and its 0 marker go too; Integer.valueOf makes remove match
     * the value rather than an index. SUBSCRIBE_INVITE and marker 1 are handled the same way.
     * Example: removing FACEBOOK when it was the last unvisited platform drops both FACEBOOK and
     * SUBSCRIBE.
     */
    public static void removeItemTypes(InAppPurchaseType type) {
        menuItemInfo.remove(itemTypes.indexOf(type));
        itemTypes.remove(type);
        if (InAppShopController.getInstance().isAllSocialVisited()) {
            itemTypes.remove(SUBSCRIBE);
            menuItemInfo.remove(Integer.valueOf(0));
        }
        if (InAppShopController.getInstance().isAllInviteFriends()) {
            itemTypes.remove(SUBSCRIBE_INVITE);
            menuItemInfo.remove(Integer.valueOf(1));
        }
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header positions are recomputed from the current lists on each call, so they move as
        // removeItemTypes shrinks them.
        if (position == 3 || position == getPositionForInviteDivider()) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * Without a social section, the invite header sits right after the video rows at 3. Otherwise
     * it is 4 (three video rows plus the social header) plus one per social row still listed.
     * Example: FACEBOOK and INSTAGRAM remaining gives 4 + 2 = 6.
     */
    public int getPositionForInviteDivider() {
        int position;

        if (InAppShopController.getInstance().isAllSocialVisited()) {
            position = 3;
        } else {
            position = 4;
            if (itemTypes.contains(FACEBOOK)) {
                position += 1;
            }
            if (itemTypes.contains(VKONTAKTE)) {
                position += 1;
            }
            if (itemTypes.contains(TWITTER)) {
                position += 1;
            }
            if (itemTypes.contains(INSTAGRAM)) {
                position += 1;
            }
        }
        return position;
    }

    private class VHHeader extends RecyclerView.ViewHolder {
        OpenSansTextView headerTitle;

        private VHHeader(View itemView) {
            super(itemView);
            headerTitle = (OpenSansTextView) itemView.findViewById(R.id.socialHeaderTitle);
        }
    }

    private class VHItem extends RecyclerView.ViewHolder {
        ImageView icon;
        NewsTextView iconTitle;
        OpenSansButton rewardButton;

        private VHItem(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.rewardedVideoIcon);
            iconTitle = itemView.findViewById(R.id.rewardedVideoInfo);
            rewardButton = itemView.findViewById(R.id.rewardedVideoWatchButton);
        }
    }

    /**
     * One callback per video reward kind, plus socialIconButtonClicked, which carries the social
     * or invite type that was tapped.
     */
    public interface OnClickListener {
        void watchSingleButtonClicked();
        void watchConstantButtonClicked();
        void watchGemsButtonClicked();
        void socialIconButtonClicked(InAppPurchaseType itemType);
    }

}
