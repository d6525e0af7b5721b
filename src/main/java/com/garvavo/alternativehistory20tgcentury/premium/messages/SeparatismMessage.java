/*
 * Builds the military report shown after a separatism outcome. The constructor records the
 * country, the current date and both sides' casualty maps, and getLayout later turns them into a
 * vertical block that it appends to the caller's layout. The header text depends on whether
 * decision is AGREED. When amount is set, a clickable tensity row appears. Lost fossil resources
 * are looked up from the countries controller at render time and are shown as an icon grid only
 * for a non-AGREED outcome. Casualty rows follow ArmyUnitType declaration order.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.WariningFoodAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ClickCountryMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ClickableCountryOnMessage;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpaceItemDecoration;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

public class SeparatismMessage extends MessageWithLosses implements ClickCountryMessage {

    /**
     * Filled by getLostFossilResourcesForSeparatismMessage; while it is null or empty, every
     * getLayout call repeats the lookup.
     */
    public List<FossilBuildingType> lostFossilResources;

    public SeparatismMessage() {
    }

    /**
     * decision starts as NONE, so until it is changed to AGREED the layout uses the losing text.
     * The two maps are kept as given; getLayout builds rows from the keys of playerCasualties and
     * reads countryCasualties with the same key.
     */
    public SeparatismMessage(Country country, HashMap<ArmyUnitType, BigInteger> playerCasualties, HashMap<ArmyUnitType, BigInteger> countryCasualties) {
        super();
        this.type = MessageType.SEPARATISM;
        this.category = MessageCategory.MILITARY;
        // The date is captured once, from the calendar at construction time, not when the message
        // is rendered.
        this.date = CalendarController.getInstance().getCurrentDate().getTime();
        this.countryId = country.getId();
        this.countryName = country.getName();
        this.decision = DecisionType.NONE;
        this.playerCasualties = playerCasualties;
        this.countryCasualties = countryCasualties;
    }

    /**
     * Queries both the player's and this country's available fossil resources with the same false
     * flag, then passes them to getLostFossilResources with the country's map first and the
     * player's second. The result replaces the field.
     */
    private void getLostFossilResourcesForSeparatismMessage() {
        EnumMap<FossilBuildingType, Boolean> resourcesPlayer = GameEngineController.getInstance().getCountriesController().getAvailableFossilResources(PlayerCountry.getInstance().getId(), false);
        EnumMap<FossilBuildingType, Boolean> resourcesCountry = GameEngineController.getInstance().getCountriesController().getAvailableFossilResources(this.countryId, false);
        lostFossilResources = GameEngineController.getInstance().getCountriesController().getLostFossilResources(resourcesCountry, resourcesPlayer);
    }

    @Override
    public void click() {
        // This object is handed to createClickableCountry as the ClickCountryMessage, and this
        // opens the map dialog for targetCountryId.
        GameEngineController.onEvent(EventType.OPEN_MAP_OF_DIALOG, new BundleUtil().id(this.targetCountryId).get());
    }

    @Override
    public View getLayout(LinearLayout layout, MessagesAdapter messagesAdapter) {

        // EMPTY MESSAGE LAYOUT PARENT
        Context context = GameEngineController.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh wrapper is made on each call and spaced 10dp above and below, so repeated
        // renders add separate blocks.
        LinearLayout messageLayout = new LinearLayout(GameEngineController.getContext());
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DisplayMetricsHelper.dpToPx(10), 0, DisplayMetricsHelper.dpToPx(10));
        messageLayout.setLayoutParams(params);

        // The countryName field holds a string resource name; it is resolved to display text here
        // and reused for the header and the hostile title.
        String countryName = ResByName.stringByName(this.countryName);

        // HEADER OF MESSAGE
        inflater.inflate(R.layout.message_losses_header, messageLayout, true);
        OpenSansTextView infoText = (OpenSansTextView) messageLayout.findViewById(R.id.infoText);
        // Without LinkMovementMethod the clickable country span built below would not respond to
        // taps.
        infoText.setMovementMethod(new LinkMovementMethod());

        String text;
        // Only AGREED gets the win text, which takes the name once. Any other decision, including
        // the constructor's NONE, gets the lose text, which takes the name twice.
        if (decision == DecisionType.AGREED) {
            text = GameEngineController.getString(R.string.war_end_dialog_separatism_win, countryName);
        } else {
            text = GameEngineController.getString(R.string.war_end_dialog_separatism_lose, countryName, countryName);
        }
        infoText.setText(ClickableCountryOnMessage.createClickableCountry(text, countryName, this));

        // TENSITY
        View tensityContainer = messageLayout.findViewById(R.id.tensityContainer);
        // amount comes from the parent class; when it is null the whole tensity container is
        // hidden.
        if (amount != null) {
            tensityContainer.setVisibility(View.VISIBLE);

            OpenSansTextView tensityValue = (OpenSansTextView) messageLayout.findViewById(R.id.tvTensityValue);
            tensityValue.setText(String.valueOf(amount));

            ImageView ivTensity = (ImageView) messageLayout.findViewById(R.id.ivTensity);
            if (amount != null) {
                ivTensity.setImageResource(IconFactory.getTensityIcon(amount.intValue()));
            }

            tensityContainer.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Annexation is checked when the row is tapped, not when it is rendered, so a
                    // country annexed after rendering opens the annexed-country view.
                    if (AnnexationController.getInstance().getAnnexedCountryById(countryId) != null) {
                        GameEngineController.onEvent(EventType.ANNEXED_COUNTRY, new BundleUtil().id(countryId).get());
                    } else {
                        // A country that is not annexed gets the losing text again, shown in a
                        // BASE_INFO dialog over the military background.
                        String text = GameEngineController.getString(R.string.war_end_dialog_separatism_lose,
                                ResByName.stringByName(SeparatismMessage.this.countryName),
                                ResByName.stringByName(SeparatismMessage.this.countryName));
                        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_military).mes(text).get());
                    }
                }
            });
        } else {
            tensityContainer.setVisibility(View.GONE);
        }

        // LOST RESOURCES
        if (lostFossilResources == null || lostFossilResources.isEmpty()) {
            // Because the lookup runs at render time, it reflects the current resources of both
            // countries rather than the state when the message was created.
            getLostFossilResourcesForSeparatismMessage();
        }
        if (lostFossilResources != null && !lostFossilResources.isEmpty()) {
            // The resources-lost string is formatted with an empty argument and starts on a new
            // line, so it appears as a separate sentence under the header.
            String lostResources = "\n" + GameEngineController.getString(R.string.resources_have_been_lost, "");
            // The header is rebuilt here and overwrites the text set above; the AGREED text never
            // gets the lost-resources line.
            if (decision == DecisionType.AGREED) {
                text = context.getString(R.string.war_end_dialog_separatism_win, countryName);
            } else {
                text = context.getString(R.string.war_end_dialog_separatism_lose, countryName, countryName);
                text += lostResources;
            }
            infoText.setText(ClickableCountryOnMessage.createClickableCountry(text, countryName, this));
            if (decision != DecisionType.AGREED) {
                // Each lost type is mapped to an icon resource id for the grid adapter, keeping
                // the order of lostFossilResources.
                ArrayList<Integer> resourceNames = new ArrayList<>();
                for (FossilBuildingType element : lostFossilResources) {
                    resourceNames.add(IconFactory.getResourceReport(element));
                }

                RecyclerView mLostResourcesView = messageLayout.findViewById(R.id.rvLostResources);
                mLostResourcesView.setVisibility(View.VISIBLE);
                // The column count is capped at 4. For example, 6 lost resources give 4 columns in
                // 2 rows, and 2 give 2 columns. The list is known to be non-empty here, so the
                // count is at least 1.
                int count = Math.min(lostFossilResources.size(), 4);
                GridLayoutManager layoutManager = new GridLayoutManager(context, count);

                mLostResourcesView.setLayoutManager(layoutManager);
                mLostResourcesView.addItemDecoration(new SpaceItemDecoration(-20));
                WariningFoodAdapter adapter = new WariningFoodAdapter(context, resourceNames);
                mLostResourcesView.setAdapter(adapter);
            }
        }

        // HOSTILE COUNTRY NAME TITLE
        OpenSansTextView hostileCountryTitle = (OpenSansTextView) messageLayout.findViewById(R.id.hostileCountryTitle);
        // These null checks let the header layout omit either title view without failing.
        if (hostileCountryTitle != null) {
            hostileCountryTitle.setText(countryName);
        }

        // PLAYER COUNTRY NAME TITLE
        OpenSansTextView playerCountryTitle = (OpenSansTextView) messageLayout.findViewById(R.id.playerCountryTitle);
        if (playerCountryTitle != null) {
            playerCountryTitle.setText(PlayerCountry.getInstance().getResByNameCountry());
        }

        // TABLE WITH CASUALTIES
        for (ArmyUnitType armyUnitType : ArmyUnitType.values()) {
            if (this.playerCasualties.containsKey(armyUnitType)) {
                // Each row is inflated without a parent and then added under the header, so the
                // rows stack vertically inside messageLayout.
                LinearLayout row = (LinearLayout) inflater.inflate(R.layout.message_losses_row, null, false);

                ImageView icon = (ImageView) row.findViewById(R.id.icon);
                icon.setImageResource(IconFactory.getResourceAttack(armyUnitType));

                OpenSansTextView playerCasualties = (OpenSansTextView) row.findViewById(R.id.playerCountryCasualties);
                if (playerCasualties != null) {
                    playerCasualties.setText(NumberHelp.get(this.playerCasualties.get(armyUnitType)));
                }

                OpenSansTextView countryCasualties = (OpenSansTextView) row.findViewById(R.id.hostileCountryCasualties);
                if (countryCasualties != null) {
                    countryCasualties.setText(NumberHelp.get(this.countryCasualties.get(armyUnitType)));
                }

                messageLayout.addView(row);
            }
        }

        // FINALLY ADD EMPTY MESSAGE LAYOUT PARENT WITH FILLED CHILDRENS
        layout.addView(messageLayout);

        // The caller's layout is returned, not messageLayout, so the caller receives the container
        // it passed in, now holding the new block.
        return layout;
    }
}
