/*
 * Renders a battle-loss message as a vertical table: a header naming each side, then one row per
 * army unit type found in playerCasualties, with counts formatted by NumberHelp. getLayout builds
 * the container and header and picks the info text from decision. When playerCasualties is
 * non-null, it hands off to configureLossesWithAlly, which fills player, hostile and allied
 * columns and appends a bottom spacer. configureLosses is a two-column variant that titles the
 * hostile side from countryId or banditsType and drops some unit types by calendar state.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BanditsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.HashMap;

public class MessageWithLosses extends Message {

    /**
     * The player's losses by unit type. Its key set alone decides which rows appear, and while it
     * is null getLayout draws no table.
     */
    public HashMap<ArmyUnitType, BigInteger> playerCasualties;
    /**
     * The hostile side's losses. A unit type absent from it leaves that row's hostile cell as
     * inflated.
     */
    public HashMap<ArmyUnitType, BigInteger> countryCasualties;
    /**
     * Allied losses, read only in the three-column path.
     */
    public HashMap<ArmyUnitType, BigInteger> alliedArmyCasualties;

    /**
     * Sets the titles and adds the header to main. It then appends one message_losses_row per
     * shown unit type, in enum declaration order.
     */
    void configureLosses(LayoutInflater inflater, LinearLayout main, LinearLayout layoutForLosses) {
        OpenSansTextView italyTitle = layoutForLosses.findViewById(R.id.hostileCountryTitle);
        if (italyTitle != null) {
            // Ids below 1000 are looked up as country strings. Larger ids take the bandit name for
            // banditsType, so 999 shows a country and 1000 shows bandits.
            if (countryId < 1000) {
                italyTitle.setText(ResByName.stringById(countryId));
            } else {
                italyTitle.setText(BanditsController.getInstance().getBanditsNameByType(banditsType));
            }
        }

        OpenSansTextView germanyTitle = layoutForLosses.findViewById(R.id.playerCountryTitle);
        if (germanyTitle != null) {
            germanyTitle.setText(PlayerCountry.getInstance().getResByNameCountry());
        }

        main.addView(layoutForLosses);

        for (ArmyUnitType type : ArmyUnitType.values()) {

            // Horseman rows are dropped once openBombersTime() is true, and spearman rows once
            // openTanksTime() is true, even if casualties for them were recorded.
            if (type == ArmyUnitType.HORSEMAN && CalendarController.getInstance().openBombersTime()) {
                continue;
            }
            if (type == ArmyUnitType.SPEARMAN && CalendarController.getInstance().openTanksTime()) {
                continue;
            }

            if (!playerCasualties.containsKey(type)) {
                continue;
            }

            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.message_losses_row, null, false);

            ImageView icon = row.findViewById(R.id.icon);
            if (icon != null) {
                icon.setImageResource(IconFactory.getResourceAttack(type));
            }

            OpenSansTextView count = row.findViewById(R.id.playerCountryCasualties);
            // get() returns null both for a missing key and for a stored null, so either case
            // leaves the inflated text in place.
            if (count != null && playerCasualties.get(type) != null) {
                count.setText(NumberHelp.get(playerCasualties.get(type)));
            }

            OpenSansTextView countItaly = row.findViewById(R.id.hostileCountryCasualties);
            if (countItaly != null && countryCasualties.get(type) != null) {
                countItaly.setText(NumberHelp.get(countryCasualties.get(type)));
            }
            main.addView(row);
        }
    }

    /**
     * The three-column path used by getLayout. The hostile title comes from targetCountryId, not
     * countryId, and each unit type present in playerCasualties gets one message_losses_row_large.
     */
    void configureLossesWithAlly(Context context, LayoutInflater inflater, LinearLayout main, LinearLayout layoutForLosses) {
        OpenSansTextView italyTitle = layoutForLosses.findViewById(R.id.hostileCountryTitle);
        if (italyTitle != null) {
            italyTitle.setText(ResByName.stringById(targetCountryId));
        }

        OpenSansTextView germanyTitle = layoutForLosses.findViewById(R.id.playerCountryTitle);
        if (germanyTitle != null) {
            germanyTitle.setText(PlayerCountry.getInstance().getResByNameCountry());
        }

        OpenSansTextView alliedCountryTitle = layoutForLosses.findViewById(R.id.alliedCountryTitle);
        // An allyCountryId of -1 means there is no single ally, so the column gets the generic
        // allies title.
        if (allyCountryId != -1) {
            alliedCountryTitle.setText(ResByName.stringById(allyCountryId));
        } else {
            alliedCountryTitle.setText(R.string.title_allies);
        }

        // The header is added before the loop. Because main is vertical, addView order is display
        // order, so the header stays above every row.
        main.addView(layoutForLosses);

        LinearLayout row;
        ImageView icon;
        OpenSansTextView count;
        OpenSansTextView countHostile;
        OpenSansTextView countAllied;
        // Unlike configureLosses, there is no calendar filtering here. Two keys in
        // playerCasualties give exactly two rows.
        for (ArmyUnitType type : ArmyUnitType.values()) {

            if (!playerCasualties.containsKey(type)) {
                continue;
            }

            row = (LinearLayout) inflater.inflate(R.layout.message_losses_row_large, null, false);

            icon = row.findViewById(R.id.icon);
            if (icon != null) {
                icon.setImageResource(IconFactory.getResourceAttack(type));
            }

            count = row.findViewById(R.id.playerCountryCasualties);
            if (count != null && playerCasualties.containsKey(type)) {
                count.setText(NumberHelp.get(playerCasualties.get(type)));
            }

            countHostile = row.findViewById(R.id.hostileCountryCasualties);
            if (countHostile != null && countryCasualties.containsKey(type)) {
                countHostile.setText(NumberHelp.get(countryCasualties.get(type)));
            }

            countAllied = row.findViewById(R.id.alliedCountryCasualties);
            if (countAllied != null && alliedArmyCasualties.containsKey(type)) {
                countAllied.setText(NumberHelp.get(alliedArmyCasualties.get(type)));
            }

            main.addView(row);
        }

        FrameLayout.LayoutParams flp;
        // An empty FrameLayout with 20 px bottom padding serves only as space under the last row.
        // setPadding takes pixels, not dp.
        FrameLayout fl = new FrameLayout(context);
        flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.setLayoutParams(flp);
        fl.setPadding(0, 0, 0, 20);
        main.addView(fl);
    }

    public View getLayout(LinearLayout layout, MessagesAdapter adapter) {
        Context context = GameEngineController.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Holds the header and rows, with a 10 dp margin above and below.
        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(0, DisplayMetricsHelper.dpToPx(10), 0, DisplayMetricsHelper.dpToPx(10));
        main.setLayoutParams(lParams);
        // Keeps focus from reaching any child view, so it stays with the container.
        main.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        LinearLayout layoutForLosses = (LinearLayout) inflater.inflate(R.layout.message_losses_header_large, null, false);

        OpenSansTextView infoText = layoutForLosses.findViewById(R.id.infoText);
        // DISAGREED selects the attacked text. Every other decision, NONE included, selects the
        // destroyed text.
        if (decision == DecisionType.DISAGREED) {
            infoText.setText(R.string.our_army_attacked);
        } else {
            if (infoText != null) {
                infoText.setText(R.string.our_army_destroyed);
            }
        }

        if (playerCasualties != null) {
            configureLossesWithAlly(context, inflater, main, layoutForLosses);
        }

        // main is appended to the given layout, and that same layout, not main, is returned.
        layout.addView(main);
        return layout;
    }
}
