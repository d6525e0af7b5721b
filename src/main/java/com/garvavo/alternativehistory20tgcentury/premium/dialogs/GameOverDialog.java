/*
 * Non-cancelable game-over dialog for a defeat caused either by population or by rating, chosen by
 * a boolean in the arguments. It pauses the calendar and the tutorial, then picks and shows a
 * price for continuing: 300 gems, 150000 gold, or a goods amount worth 150000. If none is
 * affordable, the price is everything. Continue pays the price, restores population or rating,
 * clears the defeat flag and saves. Restart submits the high score, clears invasion counts and
 * restarts either in place or through a fresh MainActivity. onResume dismisses the dialog once
 * game time no longer marks a defeat, and onDestroyView resumes the calendar.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.GameTimeRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MilitaryResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class GameOverDialog extends BaseDialog {

    private OpenSansTextView tipString;
    private NewsTextView priceContinue;
    private ImageView resourceIcon;
    /**
     * Chosen price type, set by setTextResources and read by updateResourcesAfterDefeated;
     * IndustryType.NOTHING means no single resource was affordable.
     */
    private Enum price;
    /**
     * Amount of the chosen price type to deduct; it stays zero when the price is NOTHING.
     */
    private BigDecimal resourceCount = BigDecimal.ZERO;

    /**
     * True when the defeat was by population, false when it was by rating.
     */
    private Boolean defeatedPopulation;

    // Picks the first resource the player can afford as the price for continuing
    private void setTextResources() {
        PlayerCountry player = PlayerCountry.getInstance();
        // Gold-equivalent cost of continuing. A goods amount is 150000 divided by the type's buy
        // price, rounded half-even to whole units: price 40 gives 3750, and price 7 gives
        // 21428.57, which becomes 21429.
        BigDecimal count = new BigDecimal(150000);
        boolean isOneResource = false;
        // Candidates are checked in order: gems, then gold, then domestic, fossil (without gold)
        // and military goods.
        if (player.getHaveResourcesByType(IndustryType.GEMS, new BigDecimal(300))) {
            price = IndustryType.GEMS;
            resourceCount = new BigDecimal(300);
            isOneResource = true;
        } else if (player.getHaveResourcesByType(OtherResourceType.GOLD, count)) {
            price = OtherResourceType.GOLD;
            resourceCount = count;
            isOneResource = true;
        } else {
            TradeRatesFactory factory = new TradeRatesFactory();
            BigDecimal countResource;
            // Each goods group is scanned from its last enum constant to its first, and the first
            // affordable type wins.
            for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
                countResource = count.divide(factory.getBuyPriceForType(String.valueOf(DomesticBuildingType.values()[i])), 0, RoundingMode.HALF_EVEN);
                if (player.getHaveResourcesByType(DomesticBuildingType.values()[i], countResource)) {
                    isOneResource = true;
                    price = DomesticBuildingType.values()[i];
                    resourceCount = countResource;
                    break;
                }
            }
            for (int i = FossilBuildingType.getResButGold().length - 1; i >= 0; i--) {
                countResource = count.divide(factory.getBuyPriceForType(String.valueOf(FossilBuildingType.getResButGold()[i])), 0, RoundingMode.HALF_EVEN);
                // The isOneResource test stops a later group from replacing an earlier choice;
                // once a choice exists, these loops only compute divisions and never match.
                if (!isOneResource && player.getHaveResourcesByType(FossilBuildingType.getResButGold()[i], countResource)) {
                    isOneResource = true;
                    price = FossilBuildingType.getResButGold()[i];
                    resourceCount = countResource;
                    break;
                }
            }
            for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
                countResource = count.divide(factory.getBuyPriceForType(String.valueOf(MilitaryBuildingType.values()[i])), 0, RoundingMode.HALF_EVEN);
                if (!isOneResource && player.getHaveResourcesByType(MilitaryBuildingType.values()[i], countResource)) {
                    isOneResource = true;
                    price = MilitaryBuildingType.values()[i];
                    resourceCount = countResource;
                    break;
                }
            }
        }

        if (isOneResource) {
            int idImg = IconFactory.getResourceTrade(String.valueOf(price));
            resourceIcon.setImageResource(idImg);
            // Gems and gold are shown as plain amounts, while goods get a leading minus sign.
            if (price.equals(OtherResourceType.GOLD) || price.equals(IndustryType.GEMS)) {
                priceContinue.setText(NumberHelp.get(resourceCount));
            } else {
                priceContinue.setText(String.format("-%s", NumberHelp.get(resourceCount)));
            }
        } else {
            // When nothing is affordable, the icon is hidden and the price text carries img markup
            // for equipment, food and resources, followed by the plunder string.
            price = IndustryType.NOTHING;
            resourceIcon.setVisibility(View.GONE);
            String messageFormat = "[img src=ic_trade_equipment/] [img src=ic_trade_food/] [img src=ic_trade_resources/]%s";
            priceContinue.setText(String.format(messageFormat, GameEngineController.getContext().getString(R.string.war_against_player_end_plunder)));
        }
    }

    private void updateResourcesAfterDefeated() {
        PlayerCountry player = PlayerCountry.getInstance();
        // A NOTHING price wipes the budget and all military, domestic and fossil resources, then
        // saves each of the four groups; otherwise only the chosen amount is deducted.
        if (price.equals(IndustryType.NOTHING)) {
            player.getMainResources().setBudget(0.0D);
            player.getMilitaryResources().dropResources();
            player.getDomesticResources().dropResources();
            player.getFossilResources().dropResources();

            new MainResourcesRepository().update(player.getMainResources());
            new MilitaryResourcesRepository().update(player.getMilitaryResources());
            new DomesticResourcesRepository().update(player.getDomesticResources());
            new FossilResourcesRepository().update(player.getFossilResources());
        } else {
            player.decResourcesByType(price, resourceCount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_game_over, false);
        
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }

        // Not cancelable, so the player must pick continue or restart.
        setCancelable(false);

        InteractiveController.getInstance().stopTutorial();

        tipString = view.findViewById(R.id.tipString);
        priceContinue = view.findViewById(R.id.priceContinue);
        resourceIcon = view.findViewById(R.id.resourceIcon);

        // Paused here and resumed in onDestroyView.
        CalendarController.getInstance().stopGame();

        defeatedPopulation = BundleUtil.isBool(bundle);

        // Must run after the three views are looked up, because it writes to them.
        setTextResources();

        // The message shows the country's base population divided by 15; for example, 3,000,000
        // shows as 200,000.
        if (defeatedPopulation) {
            PlayerCountry player = PlayerCountry.getInstance();
            double population = CountryConstants.populations[player.getId()];
            tipString.setText(GameEngineController.getString(
                    R.string.game_over_dialog_message_population, NumberHelp.get(new BigDecimal(population / 15.0))));
        } else {
            tipString.setText(R.string.game_over_dialog_message_rating);
        }

        // Order on continue: re-enable clicks, save game time, pay the price, then restore the
        // lost state.
        view.findViewById(R.id.continueButton).setOnClickListener(clickedView -> {
            GameEngineController.enableClicks();
            new GameTimeRepository().update(CalendarController.getInstance().getGameTime());
            updateResourcesAfterDefeated();
            PlayerCountry player = PlayerCountry.getInstance();
            if (defeatedPopulation) {
                player.getMainResources().setPopulation(BigInteger.ZERO);
                // Rebuilds population at 110% of the figure in the message, split 70/25/5 into
                // peasants, artisans and merchants. For example, a base of 3,000,000 gives
                // 200,000, then 220,000 after the increase, which splits into 154,000, 55,000 and
                // 11,000. The total is then re-summed over every segment and truncated to an
                // integer.
                double population = CountryConstants.populations[PlayerCountry.getInstance().getId()] / 15;
                double popPercentage = population * 1.1;
                BigDecimal people = (BigDecimal.valueOf(popPercentage)).setScale(0, RoundingMode.HALF_UP);
                player.setResourcesByType(String.valueOf(PopulationSegmentType.PEASANTS), people.multiply(new BigDecimal(0.7)));
                player.setResourcesByType(String.valueOf(PopulationSegmentType.ARTISANS), people.multiply(new BigDecimal(0.25)));
                player.setResourcesByType(String.valueOf(PopulationSegmentType.MERCHANTS), people.multiply(new BigDecimal(0.05)));
                BigDecimal population1 = BigDecimal.ZERO;
                for (int i = player.getPopulationSegments().size() - 1; i >= 0; i--) {
                    population1 = population1.add(player.getPopulationSegments().get(i).getCount());
                }
                player.getMainResources().setPopulation(population1.toBigInteger());
                // Clearing the defeat flag means onResume will not keep a restored copy of this
                // dialog open.
                CalendarController.getInstance().getGameTime().setIsDefeated(0);
                UpdatesListener.update(PopulationUpdated.class);
            } else {
                // A rating defeat resets the rating to 5 and saves it; the rating UI refreshes
                // only when the context is a BaseActivity.
                player.getMainResources().setRating(5);
                CalendarController.getInstance().getGameTime().setIsDefeated(0);
                new MainResourcesRepository().update(player.getMainResources());
                Context context = GameEngineController.getContext();
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    activity.updateRatingUI();
                }
            }
            dismiss();
            InvasionController.getInstance()
                    .getNextSaveDialogTimeWar(true);
        });

        view.findViewById(R.id.restartButton).setOnClickListener(clickedView -> {
            Context context = GameEngineController.getContext();
            boolean baseActivityContext = context instanceof BaseActivity;
            if (baseActivityContext) {
                BaseActivity activity = (BaseActivity) context;
                activity.submitHighScore();
            }
            // Invasion counts are cleared and the set is updated before either restart path runs.
            InvasionController.getInstance().getInvasionCount().clear();
            InvasionController.getInstance().updateHashSet();

            // Fragment.startActivity needs an attached fragment, so a detached dialog uses the
            // in-place restart. That restart only happens when the context is a BaseActivity.
            // Otherwise MainActivity is started with a "Restart" extra and CLEAR_TOP, and
            // RestartLoadingStatus is stored.
            if (context instanceof MainActivity || !isAdded()) {
                if (baseActivityContext) {
                    BaseActivity activity = (BaseActivity) context;
                    activity.restartGame(true);
                }
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("Restart", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                GameEngineController.getShared().edit()
                        .putBoolean("RestartLoadingStatus", true).apply();
            }
            dismiss();
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Resumes the calendar paused in onCreateView whenever the view goes away, whichever
        // button closed it.
        CalendarController.getInstance().resumeGame();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a game time still marked defeated (value 1) keeps the dialog; any other value, as
        // after continuing, closes it.
        if (CalendarController.getInstance().getGameTime().getIsDefeated() != 1) {
            dismiss();
        }
    }
}
