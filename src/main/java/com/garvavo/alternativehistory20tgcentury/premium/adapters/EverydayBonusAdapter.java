/*
 * Shows and pays out the daily bonus as soon as it is constructed. Subscribers see two reward
 * items and receive 600 gems and 50000 gold; others see one item and have their gems set to the
 * current count plus 50. The gems display of a BaseActivity context is then refreshed. Each
 * construction pays the reward again, and the amounts shown in the bind methods are literals that
 * must match the amounts granted.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class EverydayBonusAdapter {

    /**
     * Reward items in display order: first and second item for subscribers, only the second item
     * otherwise.
     */
    private List<View> views;

    public EverydayBonusAdapter(View view, View.OnClickListener listener, boolean isSubscription) {
        View pager = view.findViewById(R.id.freeRecycler);
        this.views = new ArrayList<>();

        View first = pager.findViewById(R.id.firstItem);
        View third = pager.findViewById(R.id.thirdItem);

        // The third item is always hidden; the first is kept only for subscribers, which decides
        // what index 0 of views points to.
        if (isSubscription) {
            views.add(first);
        } else {
            first.setVisibility(View.GONE);
        }

        third.setVisibility(View.GONE);
        views.add(pager.findViewById(R.id.secondsItem));

        view.findViewById(R.id.clickItem).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                listener.onClick(v);
            }
        });

        PlayerCountry playerCountry = PlayerCountry.getInstance();

        // Subscribers get added amounts; the free bonus sets gems from getGems(), so 120 gems
        // become 170.
        if (isSubscription) {
            onBindViewHolderWithSubscription();
            playerCountry.addResourcesByType(IndustryType.GEMS, new BigDecimal(600));
            playerCountry.addResourcesByType(IndustryType.GOLD, new BigDecimal(50000));
        } else {
            onBindViewHolder();
            playerCountry.setResourcesByType(IndustryType.GEMS,
                    BigDecimal.valueOf(playerCountry.getGems() + 50L));
        }

        // Only a BaseActivity context has a gems display to refresh; any other context skips the
        // refresh.
        Context context = GameEngineController.getContext();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).updateGemsUI();
        }
    }

    /**
     * Free bonus: fills views[0], here the second layout item, with the gems icon and "50".
     */
    public void onBindViewHolder() {
        View item = this.views.get(0);

        ImageView resourceImage = (ImageView) item.findViewById(R.id.resourceImage);
        OpenSansTextView countResourceText = (OpenSansTextView) item.findViewById(R.id.countResourceText);

        resourceImage.setImageBitmap(BitmapFactory.decodeResource(
                GameEngineController.getContext().getResources(), R.drawable.ic_resources_gems));
        countResourceText.setText("50");
    }

    /**
     * Subscriber bonus: needs the two-item list built for subscribers, filling item 0 with 600
     * gems and item 1 with 50 000 gold.
     */
    public void onBindViewHolderWithSubscription() {
        View item = this.views.get(0);

        ImageView resourceImage = (ImageView) item.findViewById(R.id.resourceImage);
        OpenSansTextView countResourceText = (OpenSansTextView) item.findViewById(R.id.countResourceText);

        resourceImage.setImageBitmap(BitmapFactory.decodeResource(
                GameEngineController.getContext().getResources(), R.drawable.ic_resources_gems));
        countResourceText.setText("600");

        item = this.views.get(1);

        resourceImage = (ImageView) item.findViewById(R.id.resourceImage);
        countResourceText = (OpenSansTextView) item.findViewById(R.id.countResourceText);

        resourceImage.setImageBitmap(BitmapFactory.decodeResource(
                GameEngineController.getContext().getResources(), R.drawable.ic_resources_gold));
        countResourceText.setText("50 000");
    }
}
