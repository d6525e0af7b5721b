/*
 * Represents a player warning about either food or taxes, chosen by whether a resource string is
 * given, and renders it from one shared warning layout. The constructor tags the message with the
 * current game date and the player country. getLayoutWarningFood later reads the same resType to
 * decide whether to show a grid of building icons or hide that grid.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.WariningFoodAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpaceItemDecoration;

import java.util.ArrayList;

public class WarningFoodMessage extends Message {

    public WarningFoodMessage() {
    }

    /**
     * A null resType makes a WARNING_TAXES message, and any non-null one, even empty, makes
     * WARNING_FOOD; the value is kept for getLayoutWarningFood.
     */
    public WarningFoodMessage(String resType) {
        category = MessageCategory.COMMON;
        this.resType = resType;
        if (resType == null) {
            type = MessageType.WARNING_TAXES;
        } else {
            type = MessageType.WARNING_FOOD;
        }
        date = CalendarController.getInstance().getCurrentDate().getTime();
        countryId = PlayerCountry.getInstance().getId();
        countryName = PlayerCountry.getInstance().getName();
        decision = DecisionType.NONE;
    }

    public View getLayoutWarningFood(LinearLayout layout) {
        Context context = GameEngineController.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with layout only for its layout params and not attached, so the caller must add
        // the returned view itself.
        View view = inflater.inflate(R.layout.message_warning_taxes, layout, false);

        RecyclerView foodRecycler = view.findViewById(R.id.food_warning);
        if (resType != null) {
            foodRecycler.setLayoutManager(new GridLayoutManager(context, 4));
            foodRecycler.addItemDecoration(new SpaceItemDecoration(20));

            ArrayList<Integer> iconsId = new ArrayList<>();
            // resType holds building names joined by underscores, and each part goes through
            // DomesticBuildingType.fromString; parts that return null are dropped, so three parts
            // with one unknown give two icons in the four-column grid.
            for (String type : resType.split("_")) {
                DomesticBuildingType buildingType = DomesticBuildingType.fromString(type);
                if (buildingType != null) {
                    iconsId.add(IconFactory.getResourceReport(buildingType));
                }
            }
            WariningFoodAdapter adapter = new WariningFoodAdapter(context, iconsId);
            foodRecycler.setAdapter(adapter);

            // The info icon is hidden whenever the icon grid shows; for a taxes warning the grid
            // is hidden instead and the icon stays.
            ImageView imageView = view.findViewById(R.id.infoIcon);
            imageView.setVisibility(View.GONE);
        } else {
            foodRecycler.setVisibility(View.GONE);
        }
        return view;
    }
}
