/*
 * Builds the Android views that describe each running campaign. getActionList gathers the pending
 * military actions from ten controllers, and getLayout turns one action into a vertical
 * LinearLayout by sending its type to a matching private builder. Each builder inflates rows into
 * that container from the game's caravan, invasion, colonization, spy and allied-army data. The
 * context field is set at the start of getLayout and cleared at its end, so any builder or helper
 * that reads the field works only while getLayout is running.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.TrophyAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DivisionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingsType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.InvasionFinishUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.SpiesSucceedMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colonization;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance reached through getInstance; it keeps no game data of its own apart from
 * the context field used during one getLayout call.
 */
public class CampaignsViewController {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static CampaignsViewController ourInstance;
    /**
     * Non-null only between the start and end of getLayout; builders and setupStageViews read it,
     * so calling them outside getLayout would dereference null.
     */
    private Context context;

    /**
     * Creates the instance lazily on the first call and returns the same object after that.
     */
    public static CampaignsViewController getInstance() {
        if (ourInstance == null) {
            ourInstance = new CampaignsViewController();
        }

        return ourInstance;
    }

    /**
     * Builds a fresh list on every call, appending each controller's actions in this fixed order
     * (spies, saboteurs, invasions, diplomacy, caravans, colonies, mercenaries, religion,
     * ideology, allied armies); no sorting or de-duplication is done, so the list order is exactly
     * this concatenation.
     */
    public List<MilitaryAction> getActionList() {
        List<MilitaryAction> actions = new ArrayList<>();

        actions.addAll(SpiesController.getInstance().getActions());
        actions.addAll(SaboteurController.getInstance().getActions());
        actions.addAll(InvasionController.getInstance().getActions());
        actions.addAll(DiplomacyController.getInstance().getActions());
        actions.addAll(CaravanController.getInstance().getActions());
        actions.addAll(ColoniesController.getInstance().getActions());
        actions.addAll(MercenariesController.getInstance().getActions());
        actions.addAll(ReligionController.getInstance().getActions());
        actions.addAll(IdeologyController.getInstance().getActions());
        actions.addAll(AlliedArmyController.getInstance().getActions());

        return actions;
    }

    /**
     * Returns either the shared vertical container filled by a builder, or an empty View for types
     * not handled and for a colonization that cannot be found; callers get a view even when the
     * underlying model is missing.
     */
    public View getLayout(MilitaryAction action) {
        // Must run before the switch because the builders read the context field rather than
        // taking it as a parameter.
        context = GameEngineController.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        View v;
        // Several types share a builder: invasion and return share the army view, and the four
        // caravan kinds, the four espionage or sabotage kinds, and the three colonization stages
        // each share one.
        switch(action.getType(false)) {
            case INVASION:
            case RETURN:
                v = getArmyView(layout, layoutInflater, action);
                break;
            case DEFENCE:
                v = getDefenceView(layout, layoutInflater, action);
                break;
            case CARAVAN:
            case PARLEY_CARAVAN:
            case ROBBERY_CARAVAN:
            case HELP_CARAVAN:
                v = getCaravanView(layout, layoutInflater, action);
                break;
            case ESPIONAGE:
            case ESPIONAGE_RETURN:
            case SABOTEUR:
            case SABOTEUR_RETURN:
                v = getEspionageView(layout, layoutInflater, action);
                break;
            case DIPLOMACY_ASSET:
            case TRADE_ASSET:
            case DEFENSIVE_ALLIANCE:
                v = getMeetingResultView(layout, layoutInflater, action);
                break;
            case COLONIZATION_PREPARATION:
            case COLONIZATION_ON_WAY:
            case COLONIZATION_EXPLORATION:
                v = getColonizationView(layout, layoutInflater, action);
                break;
            case MERCENARIES:
                v = getMercenariesView(layout, layoutInflater);
                break;
            case MISSIONARY_WORK:
                v = getMissionaryView(layout, layoutInflater);
                break;
            case IDEOLOGY_CAMPAIGN:
                v = getIdeologyCampaignView(layout, layoutInflater);
                break;
            case INSURRECTION:
                v = getInsurrectionView(layout, layoutInflater);
                break;
            case ALLIED_ARMY:
            case ALLIED_ARMY_CAME:
            case ALLIED_ARMY_RETURN:
                // The final flag separates player allied armies (false) from bot armies (true);
                // only the bot form adds a text description above the unit list.
                v = getAlliedArmyView(layout, layoutInflater, action,false);
                break;
            case ALLIED_ARMY_BOT:
            case ALLIED_ARMY_CAME_BOT:
            case ALLIED_ARMY_RETURN_BOT:
                v = getAlliedArmyView(layout, layoutInflater, action,true);
                break;
            // Any other type, including types with no case here, gets an empty placeholder View
            // instead of null.
            default:
                v = new View(context);
                break;
        }
        // Released after the view is built so the singleton does not keep holding the Context
        // between calls.
        context = null;
        return v;
    }

    /**
     * Lists the invading army's units and, when a non-trade caravan is tied to this invasion, the
     * loot it carries; returns the bare container when the invasion cannot be resolved.
     */
    private View getArmyView(LinearLayout layout, LayoutInflater layoutInflater, MilitaryAction action) {
        Invasion invasion = GameEngineController.getInstance().getInvasionController().getInvasion(action);
        if (invasion == null) {
            return layout;
        }

        // The loop does not stop at the first match, so if several non-trade caravans share this
        // invasion id, the last one in the list is the one shown.
        Caravan caravan = null;
        List<Caravan> caravans = CaravanController.getInstance().getCaravanList();
        for ( Caravan c : caravans) {
            if (c.getIsTrade() == 0 && c.getInvasionId() == invasion.getInvasionId()) {
                caravan = c;
            }
        }

        LinearLayout header = (LinearLayout) layoutInflater.inflate(R.layout.message_spies_succeed_army_header, null, false);
        layout.addView(header);

        // One row per unit type whose count is positive, in enum order. Power is the player's own
        // unit strength rounded to one decimal with HALF_UP, then shown as a long, which truncates
        // it: 12.46 becomes 12.5 and then 12.
        for (int i = 0; i < ArmyUnitType.values().length; i++) {
            ArmyUnitType type = ArmyUnitType.values()[i];
            BigInteger size = invasion.getAmountByType(type);
            if (size.compareTo(BigInteger.ZERO) > 0) {
                BigDecimal power = PlayerCountry.getInstance().getArmyUnitByType(type).getStrengthWithLevelAndOfficers().setScale(1, BigDecimal.ROUND_HALF_UP);
                LinearLayout spy = (LinearLayout) layoutInflater.inflate(R.layout.message_spies_succeed_army_item, null, false);
                ((ImageView) spy.findViewById(R.id.icon)).setImageResource(IconFactory.getResourceAttack(type));
                ((OpenSansTextView) spy.findViewById(R.id.amount)).setText(NumberHelp.get(invasion.getAmountByType(type)));
                ((OpenSansTextView) spy.findViewById(R.id.power)).setText(NumberHelp.get(power.longValue()));
                layout.addView(spy);
            }
        }

        // Empty frame with 20 pixels of bottom padding that separates the army rows from the
        // reward section below it.
        FrameLayout spaceFrame = new FrameLayout(context);
        spaceFrame.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        spaceFrame.setPadding(0,0,0,20);
        layout.addView(spaceFrame);


        // An attack type other than -1 shows the reward header. A lucky caravan adds a CARAVAN
        // marker item with a zero amount, and gold and gems are appended only when positive, each
        // carrying the luck flag.
        if (caravan != null && caravan.getAttackType() != -1) {
            LinearLayout header1 = (LinearLayout) layoutInflater.inflate(R.layout.message_pirate_reward_header, null, false);
            layout.addView(header1);

            ArrayList<TrophyAdapter.TrophyItem> items = TrophyAdapter.getCaravan(caravan);
            if (caravan.isLuck()) {
                items.add(new TrophyAdapter.TrophyItem(MilitaryActionType.CARAVAN, BigDecimal.ZERO));
            }
            if (new BigDecimal(caravan.getGoldResources()).compareTo(BigDecimal.ZERO) > 0) {
                items.add(new TrophyAdapter.TrophyItem(OtherResourceType.GOLD, new BigDecimal(caravan.getGoldResources()), caravan.isLuck()));
            }
            if (new BigDecimal(caravan.getGems()).compareTo(BigDecimal.ZERO) > 0) {
                items.add(new TrophyAdapter.TrophyItem(IndustryType.GEMS, new BigDecimal(caravan.getGems()), caravan.isLuck()));
            }

            RecyclerView rewardsRecycler = (RecyclerView) header1.findViewById(R.id.rewardRecycler);
            TrophyAdapter adapter = new TrophyAdapter(context, items);

            // One-column grid, so the trophies stack vertically.
            rewardsRecycler.setLayoutManager(new GridLayoutManager(context, 1));
            rewardsRecycler.setAdapter(adapter);

        } else if (caravan != null) {
            LinearLayout header2 = (LinearLayout) layoutInflater.inflate(R.layout.dialog_trophy, null, false);
            layout.addView(header2);

            RecyclerView items1 = (RecyclerView) header2.findViewById(R.id.trophiesView);
            TrophyAdapter adapter1 = new TrophyAdapter(context, TrophyAdapter.getCaravan(caravan));

            items1.setLayoutManager(new GridLayoutManager(context, 1));
            header2.findViewById(R.id.daysLeft).setVisibility(View.GONE);
            items1.setAdapter(adapter1);

        }
        return layout;
    }

    /**
     * Lists a caravan's cargo as rows. Trade caravans (isTrade equal to 1) show a cost column, and
     * every other value uses the robbery header and rows; returns the bare container when no
     * caravan matches the action's unique id.
     */
    private View getCaravanView(LinearLayout layout, LayoutInflater layoutInflater, MilitaryAction action) {
        Caravan caravan = CaravanController.getInstance().getCaravanById(action.getUniqueId());
        if (caravan == null) {
            return layout;
        }

        // Any isTrade value other than 1, not only 0, is treated as a robbery caravan here.
        if (caravan.getIsTrade() != 1) {
            layoutInflater.inflate(R.layout.campaigns_caravan_header_robbery, layout, true);
        } else {
            layoutInflater.inflate(R.layout.campaigns_caravan_header, layout, true);
        }

        // Parallel lists: index i of types names the resource whose amount is at index i of
        // amounts, and both are filled in the same order.
        List<String> types = new ArrayList<>();
        List<BigDecimal> amounts = new ArrayList<>();
        // Gold is added first, and only when positive; it is not subject to the country or date
        // test applied to the other resources.
        if (new BigDecimal(caravan.getGoldResources()).compareTo(BigDecimal.ZERO) > 0) {
            amounts.add(new BigDecimal(caravan.getGoldResources()));
            types.add(OtherResourceType.GOLD.toString());
        }
        // Military, fossil and domestic resources are each walked from the last enum value to the
        // first, so within a group rows appear in reverse declaration order.
        for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
            // This test does not depend on i: goods are listed only when the caravan belongs to
            // the action's country or its formatted finish day equals the action's finish date;
            // otherwise all three loops add nothing.
            if (caravan.getCountryId() == action.getCountryId() || getFinishDay(caravan).equals(action.getFinishDate())) {
                BigDecimal amount = caravan.getMilitaryResources().getAmountByType(MilitaryBuildingType.values()[i]);
                // Zero and negative amounts are skipped, so the row count equals the number of
                // positive resources found.
                if (amount.compareTo(BigDecimal.ZERO) > 0) {
                    amounts.add(amount);
                    types.add(MilitaryBuildingType.values()[i].toString());
                }
            }
        }
        for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
            if (caravan.getCountryId() == action.getCountryId() || getFinishDay(caravan).equals(action.getFinishDate())) {
                BigDecimal amount = caravan.getFossilResources().getAmountByType(FossilBuildingType.values()[i]);
                if (amount.compareTo(BigDecimal.ZERO) > 0) {
                    amounts.add(amount);
                    types.add(FossilBuildingType.values()[i].toString());
                }
            }
        }
        for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
            if (caravan.getCountryId() == action.getCountryId() || getFinishDay(caravan).equals(action.getFinishDate())) {
                BigDecimal amount = caravan.getDomesticResources().getAmountByType(DomesticBuildingType.values()[i]);
                if (amount.compareTo(BigDecimal.ZERO) > 0) {
                    amounts.add(amount);
                    types.add(DomesticBuildingType.values()[i].toString());
                }
            }
        }


        // Builds one row per collected resource; an empty list leaves only the header in the
        // container.
        for (int i = 0; i < types.size(); i++) {
            LinearLayout caravanItem;

            if (caravan.getIsTrade() != 1) {
                caravanItem = (LinearLayout) layoutInflater.inflate(R.layout.campaigns_caravan_item_robbery, null, false);

                // The restyle to size 14 in black applies only when the current context implements
                // InvasionFinishUpdated, and only to robbery rows.
                if (context instanceof InvasionFinishUpdated) {

                    List<OpenSansTextView> views = new ArrayList<>();
                    views.add((OpenSansTextView) caravanItem.findViewById(R.id.tvProductName));
                    views.add((OpenSansTextView) caravanItem.findViewById(R.id.tvProductQuantity));
                    setTextAppearance(views);

                }

            } else {
                caravanItem = (LinearLayout) layoutInflater.inflate(R.layout.campaigns_caravan_item, null, false);
                // Cost is the amount times the caravan's price, rounded up (away from zero) to a
                // whole number and made positive; for example 2.5 times 1.5 gives 3.75, which
                // becomes 4.
                BigDecimal cost = amounts.get(i).multiply(new BigDecimal(caravan.getPriceForType())).setScale(0, BigDecimal.ROUND_UP).abs();
                ((OpenSansTextView) caravanItem.findViewById(R.id.tvProductCost)).setText(NumberHelp.get(cost));
            }

            String product = types.get(i);
            ((OpenSansTextView) caravanItem.findViewById(R.id.tvProductName)).setText(StringsFactory.getProduction(product));
            ((OpenSansTextView) caravanItem.findViewById(R.id.tvProductQuantity)).setText(NumberHelp.get(amounts.get(i)));
            // The icon is chosen by the category that IndustryType.getInd reports for the type
            // string; a category not listed among these four cases leaves the icon as the layout
            // defines it.
            switch (IndustryType.getInd(product)) {
                case FOOD:
                    ((ImageView)caravanItem.findViewById(R.id.ivItem)).setImageResource(IconFactory.getResourceReport(IndustryType.getFood(product)));
                    break;
                case FOSSIL:
                    ((ImageView)caravanItem.findViewById(R.id.ivItem)).setImageResource(IconFactory.getResourceReport(IndustryType.getFossil(product)));
                    break;
                case MILITARY:
                    ((ImageView)caravanItem.findViewById(R.id.ivItem)).setImageResource(IconFactory.getResourceReport(IndustryType.getMilitary(product)));
                    break;
                // The null is cast to FossilBuildingType only to pick that getResourceReport
                // overload for the gold icon.
                case GOLD:
                    ((ImageView)caravanItem.findViewById(R.id.ivItem)).setImageResource(IconFactory.getResourceReport((FossilBuildingType) null));
                    break;
            }
            layout.addView(caravanItem);
        }

        return layout;
    }

    /**
     * Shows the target colony's area and population, the colonization cost for the hired
     * mercenaries, and the mercenary count. The item is inflated into the container before the
     * lookup, but a missing colonization returns a new empty View instead of that container.
     */
    private View getColonizationView(LinearLayout layout, LayoutInflater layoutInflater, MilitaryAction action) {
        layoutInflater.inflate(R.layout.campaigns_colonization_item, layout, true);

        ColoniesController coloniesController = GameEngineController.getInstance().getColoniesController();
        Colonization colonization = coloniesController.getColonizationById(action.getInvasionId());
        if (colonization == null) {
            return new View(context);
        }
        Colony colony = coloniesController.getColonyById(colonization.getTargetColonyId());
        LinearLayout mercenariesLayout = (LinearLayout) layout.findViewById(R.id.colonizationDetailLinearLayoutMercenaries);

        // Cost depends on both the target colony and the mercenary count, so it is recomputed here
        // rather than read from the colonization.
        BigDecimal cost = coloniesController.calculateColonizationCost(colony, new BigDecimal(colonization.getMercenariesQuantity()));

        NumberHelp.set((OpenSansTextView) layout.findViewById(R.id.colonizationDetailArea), colony.getArea());
        NumberHelp.set((OpenSansTextView) layout.findViewById(R.id.colonizationDetailPopulation), colony.getPopulation());
        NumberHelp.set((OpenSansTextView) layout.findViewById(R.id.colonizationDetailCost), cost);
        NumberHelp.set((OpenSansTextView) layout.findViewById(R.id.colonizationDetailMercenariesQuantity), colonization.getMercenariesQuantity());

        // The time row from the shared item layout is always hidden in this campaign view.
        layout.findViewById(R.id.llTime).setVisibility(View.GONE);
        // The mercenaries row is shown only when at least one mercenary was hired.
        if (colonization.getMercenariesQuantity() == 0) {
            mercenariesLayout.setVisibility(View.GONE);
        } else {
            mercenariesLayout.setVisibility(View.VISIBLE);
        }
        return layout;
    }

    /**
     * Maps the colonization stage to its label and writes it with a trailing colon, then writes
     * the days left as a plain number; a stage outside the three cases gets an empty label. It
     * reads the context field, so it needs getLayout to be running.
     */
    private void setupStageViews(Colonization currentColonization, OpenSansTextView tvStage, OpenSansTextView tvDaysLeft) {
        String stageText;
        switch (currentColonization.getStage()) {
            case PREPARATION:
                stageText = context.getString(R.string.colonization_preparation_time);
                break;
            case ON_WAY:
                stageText = context.getString(R.string.colonization_travel_time);
                break;
            case EXPLORATION:
                stageText = context.getString(R.string.colonization_exploration_time);
                break;

            default:
                stageText = "";
        }

        if (!tvStage.getText().toString().equals(stageText)) {
            tvStage.setText(String.format("%s:", stageText));
        }
        tvDaysLeft.setText(String.valueOf(currentColonization.getDaysLeft()));
    }

    /**
     * Fills the defence item with whatever is known about an incoming attack, in priority order: a
     * successful spy report, then an active spy division, then a caught-spies message, then a hint
     * based on the invasion's remaining days.
     */
    private View getDefenceView(LinearLayout layout, LayoutInflater layoutInflater, MilitaryAction action) {
        List<Message> messages = MessagesController.getInstance().getMessagesSpiesSucceed();
        BigDecimal bestSpyLevel = BigDecimal.ZERO;
        Message best = null;
        // Keeps the matching report with the highest amount. Because the comparison is strict and
        // starts from zero, reports with an amount of zero or less are never chosen, and on a tie
        // the earlier report wins.
        for (Message m : messages) {
            if (m.invasionId == action.getInvasionId() && m.countryId == action.getCountryId()) {
                BigDecimal level = m.amount;
                if (level.compareTo(bestSpyLevel) > 0) {
                    bestSpyLevel = level;
                    best = m;
                }
            }
        }

        String extra = "";
        layoutInflater.inflate(R.layout.campaigns_defence_item, layout, true);
        // A found report replaces the tips entirely: its own layout is appended and the tips text
        // is hidden.
        if (best != null) {
            LinearLayout messageLayout = new LinearLayout(context);
            final View view = ((SpiesSucceedMessage) best).getLayout(messageLayout, null);
            layout.addView(view);
            layout.findViewById(R.id.sendMoreSpiesTips).setVisibility(View.GONE);
            return layout;
        }

        // The country id is checked to be below 300 before it indexes CountryConstants.votes. For
        // a zero-votes country in a DEFENCE action, an accepted NO_WARS meeting that has not
        // expired adds an extra line in front of every tip below.
        if (action.getCountryId() < 300 && CountryConstants.votes[action.getCountryId()] == 0 && action.getType(false) == MilitaryActionType.DEFENCE) {
            List<Meeting> meetings = MeetingsController.getInstance().getMeetings();

            boolean banNoInfluence = false;
            for (Meeting meeting: meetings) {
                if (meeting.getType().equals(MeetingsType.NO_WARS) && meeting.isAccepted() && meeting.getDaysToExpire() > 0) {
                    banNoInfluence = true;
                    break;
                }
            }

            if (banNoInfluence) {
                extra = context.getString(R.string.description_ban_no_influence_on_barbarians) + "\n";
            }
        }

        // A division counts as active for any non-zero isActive value.
        Division division = SpiesController.getInstance().getDivision(action);
        if (division != null && division.getIsActive() != 0) {
            ((OpenSansTextView) layout.findViewById(R.id.sendMoreSpiesTips)).setText(extra + context.getString(R.string.campaign_spies_sent));
            return layout;
        }

        for (Message msg : MessagesController.getInstance().getMessagesSpiesFailed()) {
            if (msg.invasionId == action.getInvasionId() && msg.countryId == action.getCountryId()) {
                ((OpenSansTextView) layout.findViewById(R.id.sendMoreSpiesTips)).setText(extra + context.getString(R.string.campaign_spies_caught));
                return layout;
            }
        }

        // When no invasion matches, none of the tip texts below is set, so the text stays as
        // inflated and the extra line is not shown.
        Invasion invasion = InvasionController.getInstance().getInvasionById(action.getInvasionId());
        if (invasion != null) {
            int minDays = 10;
            // The "send spies" tip needs at least 10 days left and a non-zero attack flag; for
            // example, 9 days left, or an attack flag of 0, gives the not-enough-days text
            // instead.
            if (invasion.getDaysLeft() >= minDays && invasion.getIsAttack() != 0 ) {
                ((OpenSansTextView) layout.findViewById(R.id.sendMoreSpiesTips)).setText(extra + context.getString(R.string.campaign_spies_tip));
            } else {
                ((OpenSansTextView) layout.findViewById(R.id.sendMoreSpiesTips)).setText(extra + context.getString(R.string.espionage_not_enough_days_left));
            }
        }

        return layout;
    }

    /**
     * Shows one row with the spy or saboteur icon and the size of the division attached to the
     * action.
     */
    private View getEspionageView(LinearLayout layout, LayoutInflater layoutInflater, MilitaryAction action) {
        layoutInflater.inflate(R.layout.campaigns_header_division_list, layout, true);
        LinearLayout divisionItem = (LinearLayout) layoutInflater.inflate(R.layout.campaigns_item_division_list, null, false);

        // Defaults to "0" when no division is found. The division amount is a string parsed as an
        // int, so it must hold plain integer text.
        String amount = "0";
        // Espionage types use the spies controller and the spy icon; every other type reaching
        // this builder (the saboteur kinds) uses the saboteur controller and icon.
        if (action.getType(false).equals(MilitaryActionType.ESPIONAGE) || (action.getType(false).equals(MilitaryActionType.ESPIONAGE_RETURN) || action.getType(false).equals(MilitaryActionType.DEFENCE))) {
            ((ImageView) divisionItem.findViewById(R.id.icon)).setImageResource(IconFactory.getDivisionCampaignUnit(DivisionType.SPY));
            Division division = GameEngineController.getInstance().getSpiesController().getDivision(action);
            if (division != null) {
                amount = division.getAmount();
            }
        } else {
            ((ImageView) divisionItem.findViewById(R.id.icon)).setImageResource(IconFactory.getDivisionCampaignUnit(DivisionType.SABOTEUR));
            Division division = GameEngineController.getInstance().getSaboteurController().getDivision(action);
            if (division != null) {
                amount = division.getAmount();
            }
        }
        ((OpenSansTextView) divisionItem.findViewById(R.id.tvQuantity)).setText(NumberHelp.get(Integer.parseInt(amount)));
        layout.addView(divisionItem);
        return layout;
    }

    /**
     * Describes an agreement on two lines: the agreement kind on the first and the partner country
     * on the second.
     */
    private View getMeetingResultView(LinearLayout layout, LayoutInflater layoutInflater, MilitaryAction action) {
        layoutInflater.inflate(R.layout.campaigns_spies_item, layout, true);

        String itemType;

        // DEFENSIVE_ALLIANCE has no case of its own and reaches the default label.
        switch (action.getType(false)) {
            case DIPLOMACY_ASSET:
                itemType = context.getString(R.string.diplomacy_options_dialog_btn_treaty);
                break;
            case TRADE_ASSET:
                itemType = context.getString(R.string.diplomacy_options_dialog_btn_trade);
                break;
            default:
                itemType = context.getString(R.string.title_defensive_alliance);
        }

        // Both strings are format resources that take the agreement label and the country name as
        // their argument.
        String agreement = context.getString(R.string.military_action_diplomacy_info_type, itemType);
        String country = context.getString(R.string.military_action_diplomacy_info_country, action.getCountryName());

        String description = agreement + "\n" + country;

        ((OpenSansTextView) layout.findViewById(R.id.tvPopulationType)).setText(description);
        return layout;
    }

    /**
     * Fixed description saying missionaries are spreading the religion; the context comes from
     * GameEngineController directly instead of the field.
     */
    private View getMissionaryView(LinearLayout layout, LayoutInflater layoutInflater) {
        layoutInflater.inflate(R.layout.campaigns_spies_item, layout, true);

        String description = GameEngineController.getContext().getString(R.string.missionaries_spread_religion);
        ((OpenSansTextView) layout.findViewById(R.id.tvPopulationType)).setText(description);
        return layout;
    }

    /**
     * Fixed description for an ideology campaign, built the same way as the missionary view.
     */
    private View getIdeologyCampaignView(LinearLayout layout, LayoutInflater layoutInflater) {
        layoutInflater.inflate(R.layout.campaigns_spies_item, layout, true);

        String description = GameEngineController.getContext().getString(R.string.title_propagandists_spread_our_ideology);
        ((OpenSansTextView) layout.findViewById(R.id.tvPopulationType)).setText(description);
        return layout;
    }

    /**
     * Fixed description for a mercenaries campaign, built the same way as the missionary view.
     */
    private View getMercenariesView(LinearLayout layout, LayoutInflater layoutInflater) {
        layoutInflater.inflate(R.layout.campaigns_spies_item, layout, true);

        String description = GameEngineController.getContext().getString(R.string.campaign_description_mercenaries);
        ((OpenSansTextView) layout.findViewById(R.id.tvPopulationType)).setText(description);
        return layout;
    }

    /**
     * Fixed description for an insurrection; the string comes from GameEngineController.getString
     * rather than from a Context.
     */
    private View getInsurrectionView(LinearLayout layout, LayoutInflater layoutInflater) {
        layoutInflater.inflate(R.layout.campaigns_spies_item, layout, true);

        String description = GameEngineController.getString(R.string.insurrection_is_being_deployed);
        ((OpenSansTextView) layout.findViewById(R.id.tvPopulationType)).setText(description);
        return layout;
    }

    /**
     * Turns the caravan's remaining days into the calendar's formatted date so it can be compared
     * as text with an action's finish date in getCaravanView.
     */
    private String getFinishDay(Caravan caravan) {
       return CalendarController.getInstance().getFormatTime(caravan.getDaysLeft());
    }

    /**
     * Lists an allied army's units the same way as the invasion view; bot armies first get a
     * description line. Returns the bare container when no army matches the action's unique id.
     */
    private View getAlliedArmyView(LinearLayout layout, LayoutInflater layoutInflater, MilitaryAction militaryAction, boolean isBotArmy) {
        AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyById(militaryAction.getUniqueId());

        if (alliedArmy == null) {
            return layout;
        }

        if (isBotArmy) {
            layoutInflater.inflate(R.layout.campaigns_spies_item, layout, true);

            String text;
            // Only ALLIED_ARMY_CAME_BOT gets the arrived-to-defend text; the other bot types
            // reaching this point get the sets-off text.
            if (militaryAction.getType(false).equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT)){
                text = context.getString(R.string.diplomacy_allied_army_arrived_to_defend);
            } else {
              text = GameEngineController.getContext().getString(R.string.description_expeditionary_army_sets_off);
            }

            OpenSansTextView tvDescription = ((OpenSansTextView) layout.findViewById(R.id.tvPopulationType));
            tvDescription.setText(text);
            // The description was attached by inflate with attachToRoot true, so these are
            // LinearLayout parameters; changing the margin on that same object adds space between
            // the text and the army header.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvDescription.getLayoutParams();
            layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.big_research_margin_ellipse);

        }

        LinearLayout header = (LinearLayout) layoutInflater.inflate(R.layout.message_spies_succeed_army_header, null, false);
        layout.addView(header);

        // Same row logic as in getArmyView: only positive counts, in enum order, with the player's
        // unit power rounded to one decimal and then truncated when shown.
        for (int i = 0; i < ArmyUnitType.values().length; i++) {
            ArmyUnitType type = ArmyUnitType.values()[i];
            BigInteger size = alliedArmy.getAmountByType(type);

            if (size.compareTo(BigInteger.ZERO) > 0) {
                BigDecimal power = PlayerCountry.getInstance().getArmyUnitByType(type).getStrengthWithLevelAndOfficers().setScale(1, BigDecimal.ROUND_HALF_UP);
                LinearLayout spy = (LinearLayout) layoutInflater.inflate(R.layout.message_spies_succeed_army_item, null, false);
                ((ImageView) spy.findViewById(R.id.icon)).setImageResource(IconFactory.getResourceAttack(type));
                ((OpenSansTextView) spy.findViewById(R.id.amount)).setText(NumberHelp.get(alliedArmy.getAmountByType(type)));
                ((OpenSansTextView) spy.findViewById(R.id.power)).setText(NumberHelp.get(power.longValue()));
                layout.addView(spy);
            }
        }

        return layout;
    }

    /**
     * Gives each view text size 14 (scaled pixels, the unit TextView.setTextSize uses by default)
     * and black text, overriding whatever the inflated layout set.
     */
    private void setTextAppearance(List<OpenSansTextView> list) {
        for (OpenSansTextView textView: list) {
            textView.setTextSize(14);
            textView.setTextColor(Color.BLACK);
        }
    }
}
