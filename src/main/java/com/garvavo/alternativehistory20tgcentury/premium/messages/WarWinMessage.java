/*
 * Builds the on-screen body of a won-war message and writes its extra columns back to the
 * database. The constructor stamps the current game date and both sides' casualties. getLayout
 * then builds a vertical block: an optional losses section, followed by either a bandit-reward
 * list or a trophy list taken from the caravan tied to the message. That caravan comes from
 * CaravanController by caravanId, or else from MessagesController's robResourcesCaravan map by
 * messageId. onDestroy releases a caravan bound to the message, and getUpdateWarWin turns the
 * bandit flag, the annexation flag and the population text into an SQL UPDATE.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.TrophyAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CaravanController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class WarWinMessage extends MessageWithLosses {
    /**
     * When true and a caravan is found, getLayout shows the bandit reward header instead of the
     * trophy dialog layout.
     */
    public boolean isBattleAgainstBandits;
    /**
     * Read only in the non-bandit caravan branch, where it switches to the factories title, adds
     * gold and population items and uses the four-argument TrophyAdapter constructor.
     */
    public boolean isAnnexation;
    /**
     * Display-formatted number: getLayout strips whitespace, commas and dots before parsing, so
     * what remains must be digits or BigDecimal throws NumberFormatException.
     */
    public String populationAmountString = "";

    public String goldReward;
    public int gemsReward;
    public boolean luck;
    public MilitaryResources militaryResources;
    public DomesticResources domesticResources;

    public WarWinMessage() {
    }

    /**
     * Creates a WAR_WIN message dated by the game calendar, with decision NONE and caravanId set
     * to -1 rather than left at the field default.
     */
    public WarWinMessage(int playerCountryId, String playerCountryName,
                         HashMap<ArmyUnitType, BigInteger> playerCountryCasualties,
                         HashMap<ArmyUnitType, BigInteger> enemyArmyCasualties) {

        category = MessageCategory.MILITARY;
        type = MessageType.WAR_WIN;
        date = CalendarController.getInstance().getCurrentDate().getTime();
        countryId = playerCountryId;
        countryName = playerCountryName;
        decision = DecisionType.NONE;
        playerCasualties = playerCountryCasualties;
        countryCasualties = enemyArmyCasualties;
        caravanId = -1;
    }

    @Override
    public View getLayout(LinearLayout layout, MessagesAdapter messagesAdapter) {
        Context context = GameEngineController.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout linearLayout;

        // Look up the caravan by id first and, if none is found, fall back to the map keyed by
        // this message's id; if both give null, every reward section below is skipped.
        Caravan caravan = CaravanController.getInstance().getCaravanById(caravanId);
        if (caravan == null) {
            caravan = MessagesController.getInstance().robResourcesCaravan.get(messageId);
        }

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(0, DisplayMetricsHelper.dpToPx(10), 0, DisplayMetricsHelper.dpToPx(10));
        linearLayout.setLayoutParams(linearParams);
        // Child views cannot take focus, so the trophy RecyclerViews inside do not take it from
        // the message row.
        linearLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // The losses section (header, table and spacer) is built only when the player has at least
        // one casualty entry; a null or empty map shows rewards only.
        if (playerCasualties != null && playerCasualties.size() > 0) {
            // Inflate the header layout
            LinearLayout header;
            // Allied casualties pick both the header variant and, at the matching check below,
            // which configure method fills it, so the two conditions must stay identical.
            if (alliedArmyCasualties != null && alliedArmyCasualties.size() > 0) {
                header = (LinearLayout) inflater.inflate(R.layout.message_losses_header_large, null, false);
            } else {
                header = (LinearLayout) inflater.inflate(R.layout.message_losses_header, null, false);
            }

            OpenSansTextView infoText = header.findViewById(R.id.infoText);
            // The constructor sets WAR_WIN, so this text appears only when type has been set to
            // WAR_WIN_DEFENCE; otherwise the info line is hidden, and both branches tolerate a
            // header without infoText.
            if (type.equals(MessageType.WAR_WIN_DEFENCE) && infoText != null) {
                infoText.setText(R.string.war_against_player_end_won);
            } else {
                if (infoText != null) {
                    infoText.setVisibility(View.GONE);
                }
            }

            if (alliedArmyCasualties != null && alliedArmyCasualties.size() > 0) {
                configureLossesWithAlly(context, inflater, linearLayout, header);
            } else {
                configureLosses(inflater, linearLayout, header);
            }

            // Spacer with 20 raw pixels of bottom padding, not converted from dp, separating
            // losses from rewards.
            FrameLayout space = new FrameLayout(context);
            space.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            space.setPadding(0, 0, 0, 20);
            linearLayout.addView(space);
        }

        if (isBattleAgainstBandits && caravan != null) {
            LinearLayout rewardHeader =
                    (LinearLayout) inflater.inflate(R.layout.message_pirate_reward_header, null, false);
            linearLayout.addView(rewardHeader);

            ArrayList<TrophyAdapter.TrophyItem> trophyList = TrophyAdapter.getCaravan(caravan);
            // Items go after the caravan's own list: the luck marker first, then gold and gems,
            // each only when strictly positive; gold 0 and gems 5 adds only a gems item.
            if (caravan.isLuck()) {
                trophyList.add(new TrophyAdapter.TrophyItem(MilitaryActionType.CARAVAN, BigDecimal.ZERO));
            }
            if (new BigDecimal(caravan.getGoldResources()).compareTo(BigDecimal.ZERO) > 0) {
                trophyList.add(new TrophyAdapter.TrophyItem(OtherResourceType.GOLD,
                        new BigDecimal(caravan.getGoldResources()), caravan.isLuck()));
            }
            if (new BigDecimal(caravan.getGems()).compareTo(BigDecimal.ZERO) > 0) {
                trophyList.add(new TrophyAdapter.TrophyItem(IndustryType.GEMS,
                        new BigDecimal(caravan.getGems()), caravan.isLuck()));
            }

            RecyclerView trophiesView = rewardHeader.findViewById(R.id.rewardRecycler);
            TrophyAdapter adapter = new TrophyAdapter(context, trophyList);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 1);
            trophiesView.setLayoutManager(layoutManager);
            trophiesView.setAdapter(adapter);
        } else if (caravan != null) {
            // Reuses the trophy dialog layout in a single-column grid, with its days-left counter
            // hidden.
            LinearLayout header = (LinearLayout) inflater.inflate(R.layout.dialog_trophy, null, false);
            RecyclerView trophiesView = header.findViewById(R.id.trophiesView);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 1);
            trophiesView.setLayoutManager(layoutManager);

            OpenSansTextView daysLeftWidget = header.findViewById(R.id.daysLeft);
            daysLeftWidget.setVisibility(View.GONE);

            TrophyAdapter adapter;
            if (isAnnexation) {
                // Passes true to getCaravan and adds gold itself, then the population figure.
                ArrayList<TrophyAdapter.TrophyItem> trophies = TrophyAdapter.getCaravan(caravan, true);

                BigDecimal goldBig = new BigDecimal(caravan.getGoldResources());
                if (goldBig.compareTo(BigDecimal.ZERO) > 0) {
                    trophies.add(new TrophyAdapter.TrophyItem(OtherResourceType.GOLD, goldBig));
                }

                // For example "1, 234 567" becomes "1234567" and "12.500" becomes "12500".
                String population = populationAmountString
                        .replaceAll("\\s+", "")
                        .replaceAll(",", "")
                        .replaceAll("\\.", "");
                // Skips an empty string or exactly "0"; "00" still passes and adds a zero item.
                if (!(population.length() == 0) && !population.equals("0")) {
                    BigDecimal populationBig = new BigDecimal(population);
                    trophies.add(new TrophyAdapter.TrophyItem(OtherResourceType.POPULATION, populationBig));
                }
                adapter = new TrophyAdapter(context, trophies, true, false);

                // choose text
                OpenSansTextView titleWidget = header.findViewById(R.id.titleView);
                titleWidget.setText(R.string.trophy_dialog_title_factories);
            } else {
                adapter = new TrophyAdapter(context, TrophyAdapter.getCaravan(caravan));
            }
            trophiesView.setAdapter(adapter);
            linearLayout.addView(header);
        }

        // The block is appended to the caller's layout, and that same layout is returned.
        layout.addView(linearLayout);
        return layout;
    }

    /**
     * Saves this subclass's extra fields on the row for messageId. Locale.US keeps the %d digits
     * ASCII, booleans become 1 or 0, and each single quote is doubled so the literal stays closed.
     * String.valueOf writes a null text as the word null. Example: bandits true, annexation false,
     * text "1 000", id 7 gives BATTLE_WITH_BANDITS = 1, IS_ANNEXATION = 0, POPULATION_AMOUNT_TEXT
     * = '1 000' WHERE MESSAGE_ID = 7.
     */
    public String getUpdateWarWin() {
        return String.format(Locale.US,
                "UPDATE MESSAGE_WAR_REWARD SET" +
                        " BATTLE_WITH_BANDITS = %d, IS_ANNEXATION = %d, " +
                        "POPULATION_AMOUNT_TEXT = '%s' " +
                        "WHERE MESSAGE_ID = %d",
                isBattleAgainstBandits ? 1 : 0,
                isAnnexation ? 1 : 0,
                // escape quotes for the SQL string literal
                String.valueOf(populationAmountString).replace("'", "''"),
                messageId);
    }

    /**
     * After the base cleanup, tells CaravanController when the caravan found by caravanId is bound
     * to a message; a caravan held only in the robResourcesCaravan map is not checked here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Caravan caravan = CaravanController.getInstance().getCaravanById(caravanId);
        if (caravan != null && caravan.isBindToMessage()) {
            CaravanController.getInstance().boundedMessageDeleted(caravanId);
        }
    }
}
