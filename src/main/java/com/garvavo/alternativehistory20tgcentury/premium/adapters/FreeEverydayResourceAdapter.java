/*
 * Shows three resource rewards in three fixed item views. When it builds a new set, it credits
 * each reward to the player as it is drawn. In one mode the constructor reuses the last reward
 * list from MissionsController and hides the title. Otherwise it fills a pool of candidate
 * resource types and calls addTradeItems three times; each call draws a different type, sizes the
 * amount from the player's current production and adds it to the player's resources.
 * onBindViewHolder then puts each item's icon and amount into its slot, and the clickItem view
 * forwards taps to the supplied listener.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.DomesticBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.FossilBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilBuilding;
import com.garvavo.alternativehistory20tgcentury.premium.models.ParleyTradeItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FreeEverydayResourceAdapter {

    /**
     * Rewards in display order; only the first three reach the slots.
     */
    private List<ParleyTradeItem> tradeItems = new ArrayList<>();
    private List<View> views;

    /**
     * Pool of types not yet drawn. It is filled only on the new-set path, so addTradeItems depends
     * on that path having run.
     */
    private List<Enum> resorceSelected;

    public FreeEverydayResourceAdapter(View rootView, View.OnClickListener listener, boolean getLastList) {
        View freeRecycler = rootView.findViewById(R.id.freeRecycler);
        views = new ArrayList<>();
        views.add(freeRecycler.findViewById(R.id.firstItem));
        views.add(freeRecycler.findViewById(R.id.secondsItem));
        views.add(freeRecycler.findViewById(R.id.thirdItem));

        rootView.findViewById(R.id.clickItem).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                listener.onClick(view);
            }
        });

        // This path calls no addTradeItems, so the reused rewards are not credited to the player
        // again.
        if (getLastList) {
            tradeItems = MissionsController.getInstance().getLastRewardList();
            rootView.findViewById(R.id.titleImage).setVisibility(View.GONE);
            rootView.findViewById(R.id.tvTitle).setVisibility(View.GONE);
        } else {
            resorceSelected = new ArrayList<>();

            resorceSelected.add(OtherResourceType.GOLD);
            resorceSelected.addAll(Arrays.asList(MilitaryBuildingType.values()));
            resorceSelected.addAll(Arrays.asList(FossilBuildingType.getResButGold()));
            resorceSelected.addAll(Arrays.asList(DomesticBuildingType.values()));

            // Three calls draw three distinct types, because each call removes its pick from the
            // pool.
            addTradeItems();
            addTradeItems();
            addTradeItems();
        }

        // Only the last-list path can leave tradeItems null; in that case the listener is fired
        // with the root view instead of binding the slots.
        if (tradeItems == null) {
            listener.onClick(rootView);
        } else {
            onBindViewHolder();
        }
    }

    public void addTradeItems() {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        ParleyTradeItem item = new ParleyTradeItem();

        // The index is drawn between 0 and the pool size minus one. The item's name is the drawn
        // enum's string form, which IndustryType.getInd then maps to a category.
        int randomIndexType = RandomHelper.randomBetween(0, resorceSelected.size() - 1);
        item.setNameType(String.valueOf(resorceSelected.get(randomIndexType)));

        // Removing the pick keeps later calls from drawing the same type.
        resorceSelected.remove(randomIndexType);

        IndustryType type = IndustryType.getInd(item.getNameType());

        switch (type) {

            case FOSSIL: {
                FossilBuildingType bt = IndustryType.getFossil(item.getNameType());
                FossilBuilding building = playerCountry.getFossilBuildingByType(bt);
                // Daily output of one building of this type times the number of such buildings the
                // player has.
                double costBuild = FossilBuildFactory.costBuild(building.getType()).getPerDay() * ((double) building.getAmount());

                BigDecimal minValue = new BigDecimal(costBuild);

                // The upper bound is 75 times daily production, raised to at least 100, and no
                // production gives exactly 100. For example, 2 per day from 3 buildings gives 6 ×
                // 75 = 450, so the amount falls between 100 and 450, truncated to a whole number.
                if (minValue.compareTo(BigDecimal.ZERO) == 0) {
                    minValue = new BigDecimal(100);
                } else {
                    minValue = (minValue.multiply(BigDecimal.valueOf(75)));
                    if (minValue.compareTo(BigDecimal.valueOf(100)) < 0) {
                        minValue = BigDecimal.valueOf(100);
                    }
                }
                BigDecimal maxValue = minValue;

                item.setAmmount(RandomHelper
                        .randomBetween(BigDecimal.valueOf(100), maxValue).setScale(0, RoundingMode.DOWN));
                break;
            }
            // Same sizing as the fossil case, taken from the player's domestic buildings.
            case FOOD: {
                DomesticBuildingType bt = IndustryType.getFood(item.getNameType());
                DomesticBuilding building = playerCountry.getDomesticBuildingByType(bt);

                double costBuild = DomesticBuildFactory.costBuild(building.getType())
                        .getPerDay() * ((double) building.getAmount());
                BigDecimal minValue = new BigDecimal(costBuild);

                if (minValue.compareTo(BigDecimal.ZERO) == 0) {
                    minValue = new BigDecimal(100);
                } else {
                    minValue = (minValue.multiply(BigDecimal.valueOf(75)));
                    if (minValue.compareTo(BigDecimal.valueOf(100)) < 0) {
                        minValue = BigDecimal.valueOf(100);
                    }
                }
                BigDecimal maxValue = minValue;

                item.setAmmount(RandomHelper
                        .randomBetween(BigDecimal.valueOf(100), maxValue)
                        .setScale(0, RoundingMode.DOWN));
                break;
            }
            case GOLD: {
                // Gold per day is floored at 100 and the amount lies between 100 and 50 times
                // that. For example, 300 per day allows up to 15000, and anything under 100 per
                // day allows up to 5000.
                double perDay = playerCountry.getResourcesByType(OtherResourceType.GOLD_PER_DAY).doubleValue();
                if (perDay < 100)
                    perDay = 100;
                double value = RandomHelper.randomBetween(100.0, perDay * 50);
                item.setAmmount(new BigDecimal(value).setScale(0, RoundingMode.DOWN));
                break;
            }
            // Military rewards ignore the player's state and always fall between 100 and 1000.
            case MILITARY:
                int value = RandomHelper.randomBetween(100, 1000);
                item.setAmmount(new BigDecimal(value));
                break;
            default:
                break;
        }

        // Credited at draw time, so building a new set changes the player's resources as a side
        // effect of construction.
        playerCountry.addResourcesByType(item.getNameType(), item.getAmmount());
        tradeItems.add(item);
    }

    /**
     * Fills the three slots from tradeItems and hides any slot past the list's end; a last list of
     * two items hides the third slot. The icon is decoded from the drawable that IconFactory picks
     * for the item's name.
     */
    public void onBindViewHolder() {
        for (int i = 0; i < 3; i++) {
            View item = views.get(i);
            ImageView image = item.findViewById(R.id.resourceImage);

            if (i < tradeItems.size()) {
                ParleyTradeItem tradeItem = tradeItems.get(i);

                image.setImageBitmap(BitmapFactory.decodeResource(
                        GameEngineController.getContext().getResources(), IconFactory.getResourceTrade(tradeItem.getNameType())));

                OpenSansTextView countResourceText = item.findViewById(R.id.countResourceText);
                NumberHelp.set(countResourceText, tradeItem.getAmmount());
            } else {
                item.setVisibility(View.GONE);
            }
        }
    }
}
