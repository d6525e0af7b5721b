/*
 * Tests the economy screens, each opened from the main menu of a freshly launched game in its own
 * process. Tests click rows, buttons and seek bars, answer the dialogs they open, and check
 * PlayerCountry, the controllers and the database. stored flushes the game's pending writes before
 * counting rows, so database checks see the change that was just made. row lays out the list
 * first, so rows off screen can be reached. The RealAbsSpinner shadow and the real TabHost shadows
 * change how Robolectric treats spinners and tabs on these screens.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import static com.garvavo.alternativehistory20tgcentury.premium.GovernmentJobsTest.open;
import static com.garvavo.alternativehistory20tgcentury.premium.GovernmentJobsTest.shownTab;
import static com.garvavo.alternativehistory20tgcentury.premium.GovernmentJobsTest.tab;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.click;
import static com.garvavo.alternativehistory20tgcentury.premium.ToolbarJobsTest.launch;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.press;
import static com.garvavo.alternativehistory20tgcentury.premium.WarJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.activities.LawsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ProductionActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.StatisticsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.TradeActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.TributeActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DomesticBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.LawsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.StatisticsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.StorageController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TradeController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionMilitaryFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.StatisticsMoneyFragment;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.TradeSellFragment;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StatisticsTrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

/** Jobs of the economy (production, storage, trade, tribute, laws, statistics), run from the launcher. */
@RunWith(FreshProcessRunner.class)
@Config(shadows = {ShopJobsTest.RealTabHost.class, ShopJobsTest.RealTabSpec.class, EconomyJobsTest.RealAbsSpinner.class})
public class EconomyJobsTest {

    /** Runs AbsSpinner's own setSelection, which (unlike Robolectric's shadow) tells the listener only of a changed selection. */
    @Implements(AbsSpinner.class)
    public static class RealAbsSpinner extends ShadowAdapterView {
    }

    /** Main menu PRODUCTION opens the four production tabs, military first. */
    @Test
    public void productionOpens() {
        // The production screen holds four tabs and opens on the military one, whose list shows
        // six rows.
        ProductionActivity screen = production();
        assertEquals(4, screen.<TabHost>findViewById(android.R.id.tabhost).getTabWidget().getTabCount());
        assertTrue(shownTab(screen) instanceof ProductionMilitaryFragment);
        assertEquals(6, list(screen).getAdapter().getItemCount());
    }

    /** A domestic building is queued for its cost; cancelling returns 70 % of its materials (gold is kept). */
    @Test
    public void buildDomesticThenCancel() {
        ProductionActivity screen = production();
        RecyclerView rows = tab(screen, 1);
        DomesticBuildingType type = DomesticBuildingType.values()[0];
        // Gold and wood are recorded before building, to measure the cost and the refund.
        double gold = gold();
        BigDecimal wood = wood();
        click(row(rows, 0).findViewById(R.id.buildButton));
        press(shown(screen, EventType.BUILD_CONSTRUCTION), R.id.buildButton);
        assertEquals(BigInteger.ONE, DomesticBuildingController.getInstance().getQueueSize(type));
        assertTrue(gold() < gold);
        BigDecimal paid = wood.subtract(wood());
        assertTrue(paid.signum() > 0);
        // The queued building is also saved as a QUEUE_ITEM row with amount '1'.
        assertEquals(1, stored("SELECT COUNT(*) FROM QUEUE_ITEM WHERE INNER_TYPE = ? AND AMOUNT = '1'", type.name()));

        click(row(rows, 0).findViewById(R.id.buildCancelButton));
        press(shown(screen, EventType.CANCEL_BUILD), R.id.yesButton);
        assertEquals(BigInteger.ZERO, DomesticBuildingController.getInstance().getQueueSize(type));
        // Cancelling refunds 70 % of the wood paid, so 30 % stays spent. For example, with 1000
        // wood and 100 paid, 900 goes back up to 970, which is 1000 − 30. compareTo ignores
        // BigDecimal scale, which equals would not.
        assertEquals(0, wood.subtract(paid.multiply(BigDecimal.valueOf(0.3))).compareTo(wood()));
        // The queue row is kept with amount '0' instead of being deleted.
        assertEquals(1, stored("SELECT COUNT(*) FROM QUEUE_ITEM WHERE INNER_TYPE = ? AND AMOUNT = '0'", type.name()));
    }

    /** A fossil building the country can mine is queued; one it cannot is refused with its own dialog. */
    @Test
    public void buildFossil() {
        ProductionActivity screen = production();
        RecyclerView rows = tab(screen, 2);
        // The flags say which fossil resources the player's land can mine; the loop keeps the
        // first index that can and the first that cannot.
        Map<FossilBuildingType, Boolean> available = CountriesController.getInstance()
                .getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);
        FossilBuildingType[] types = FossilBuildingType.values();
        int yes = -1;
        int no = -1;
        for (int i = 0; i < types.length; i++) {
            if (available.get(types[i])) {
                yes = yes < 0 ? i : yes;
            } else {
                no = no < 0 ? i : no;
            }
        }
        click(row(rows, yes).findViewById(R.id.buildButton));
        press(shown(screen, EventType.BUILD_CONSTRUCTION), R.id.buildButton);
        assertEquals(BigInteger.ONE, FossilBuildingController.getInstance().getQueueSize(types[yes]));
        // If every type is minable, no stays −1 and the refusal half is skipped.
        if (no >= 0) {
            click(row(rows, no).findViewById(R.id.buildButton));
            shown(screen, EventType.UNAVAILABLE_RESOURCE);
            assertEquals(BigInteger.ZERO, FossilBuildingController.getInstance().getQueueSize(types[no]));
        }
    }

    /** A queued building is finished at once for gems. */
    @Test
    public void instantBuildForGems() {
        ProductionActivity screen = production();
        RecyclerView rows = tab(screen, 1);
        DomesticBuildingType type = DomesticBuildingType.values()[0];
        long built = PlayerCountry.getInstance().getDomesticBuildingByType(type).getAmount();
        click(row(rows, 0).findViewById(R.id.buildButton));
        press(shown(screen, EventType.BUILD_CONSTRUCTION), R.id.buildButton);
        // Gems are read after queueing, so only the instant finish is measured.
        BigDecimal gems = BigDecimal.valueOf(PlayerCountry.getInstance().getGems());
        click(row(rows, 0).findViewById(R.id.buildInstantButton));
        press(shown(screen, EventType.INSTANT_BUILD), R.id.yesButton);
        assertEquals(BigInteger.ZERO, DomesticBuildingController.getInstance().getQueueSize(type));
        // The instant build empties the queue and adds exactly one finished building.
        assertEquals(built + 1, PlayerCountry.getInstance().getDomesticBuildingByType(type).getAmount());
        assertTrue(PlayerCountry.getInstance().getGems() < gems.doubleValue());
    }

    /** A building's info icon shows its production. */
    @Test
    public void productionInfo() {
        ProductionActivity screen = production();
        click(row(tab(screen, 1), 0).findViewById(R.id.itemInfo));
        shown(screen, EventType.EVENT_PRODUCTION_INFO);
    }

    /** Without iron the start button refuses; with it, shields go into production. */
    @Test
    public void militaryProduction() {
        ProductionActivity screen = production();
        MilitaryBuildingType shield = MilitaryBuildingType.SHIELD;
        // Row 0 of the military list is the shield line; starting it without iron shows an info
        // dialog and nothing is produced.
        click(row(list(screen), 0).findViewById(R.id.startButton));
        shown(screen, EventType.EVENT_INFO);
        assertFalse(PlayerCountry.getInstance().getMilitaryResources().isProduce(shield));
        // 1000 iron lets the same button start production, which is also queued in the database as
        // a MILITARY item.
        PlayerCountry.getInstance().addResourcesByType(FossilBuildingType.IRON_MINE, BigDecimal.valueOf(1000));
        click(row(list(screen), 0).findViewById(R.id.startButton));
        assertTrue(PlayerCountry.getInstance().getMilitaryResources().isProduce(shield));
        assertEquals(1, stored("SELECT COUNT(*) FROM QUEUE_ITEM WHERE TYPE = 'MILITARY' AND INNER_TYPE = ?", shield.name()));
    }

    /** A storage upgrade short of materials is paid with gems; the level rises and is stored. */
    @Test
    public void upgradeStorageWithGems() {
        ProductionActivity screen = production();
        StorageType type = StorageType.values()[0];
        // A fresh game has too few materials for the first storage's upgrade, so the helper's gem
        // payment is what lifts the level from 0 to 1.
        long gems = PlayerCountry.getInstance().getGems();
        upgradeStorage(screen);
        assertEquals(1, StorageController.getInstance().getStorage(type).getStorageLevel());
        assertTrue(PlayerCountry.getInstance().getGems() < gems);
        assertEquals(1, stored("SELECT STORAGE_LEVEL FROM STORAGES WHERE STORAGE_TYPE = ?", type.name()));
    }

    /** Short of materials and of gems, the not-gems dialog; nothing is paid or upgraded. */
    @Test
    public void notEnoughGems() {
        ProductionActivity screen = production();
        // With zero gems, the same steps end on the not-gems dialog and the level stays 0.
        PlayerCountry.getInstance().setGems(0);
        upgradeStorage(screen);
        shown(screen, EventType.NOT_GEMS);
        assertEquals(0, StorageController.getInstance().getStorage(StorageType.values()[0]).getStorageLevel());
    }

    /** Main menu TRIBUTE; a higher tax on peasants raises the daily income. */
    @Test
    public void raiseTribute() {
        TributeActivity screen = open(launch(), MainMenuItemType.TRIBUTE, TributeActivity.class);
        RecyclerView rows = list(screen);
        // The tribute list has six rows; row 0 is the peasants' tax, as the final assertion shows.
        assertEquals(6, rows.getAdapter().getItemCount());
        double growth = PlayerCountry.getInstance().getMainResources().getBudgetGrowth();
        SeekBar bar = row(rows, 0).findViewById(R.id.tributeLevel);
        // The screen's listener is taken from the shadow, and setProgress is wrapped in start and
        // stop tracking calls, as a drag would be.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(bar.getProgress() + 1);
        listener.onStopTrackingTouch(bar);
        GameTestSupport.idle();
        assertTrue(PlayerCountry.getInstance().getMainResources().getBudgetGrowth() > growth);
        // The new bar position becomes the peasants' tribute amount.
        assertEquals(bar.getProgress(), PlayerCountry.getInstance().getSegmentByType(PopulationSegmentType.PEASANTS).getCurrentTributeAmount());
    }

    /** An economic law is adopted for gold, its info and dialog showing no raw placeholder; a second change is refused during the cooldown. */
    @Test
    public void adoptEconomicLaw() {
        LawsActivity screen = open(launch(), MainMenuItemType.LAWS, LawsActivity.class);
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        GameTestSupport.idleFor(1000);
        RecyclerView rows = screen.findViewById(R.id.lawsRecView);
        LawsController laws = LawsController.getInstance();
        // A budget of 1e7 gold covers the law's price.
        PlayerCountry.getInstance().getMainResources().setBudget(1e7);
        // Row p shows law p + 1.
        int pick = laws.getLaws().getCurrentEconomicLaw().ordinal() == 1 ? 1 : 0;
        click(row(rows, pick).findViewById(R.id.infoButton));
        DialogFragment info = (DialogFragment) shown(screen, EventType.LAWS_INFO);
        assertNoPlaceholder(info.getView().findViewById(R.id.infoMessage));
        info.dismiss();
        click(row(rows, pick));
        Fragment dialog = shown(screen, EventType.LAW_SELECT);
        assertNoPlaceholder(dialog.getView().findViewById(R.id.lawAdvantages));
        assertNoPlaceholder(dialog.getView().findViewById(R.id.lawDisadvantages));
        press(dialog, R.id.yesButton);
        assertEquals(pick + 1, laws.getLaws().getCurrentEconomicLaw().ordinal());
        // Adopting starts a 180-day cooldown on economic laws.
        assertEquals(180, laws.getLaws().getDaysEconomicDisabled());
        // Clicking the other row during the cooldown opens only the info dialog, not a new
        // selection.
        click(row(rows, 1 - pick));
        shown(screen, EventType.LAWS_INFO);
    }

    /** Fails when a text shows a format placeholder (%1$s, %s, %d or %%) as it stands. */
    private static void assertNoPlaceholder(TextView text) {
        String shown = text.getText().toString();
        // (?s) lets the match span line breaks. The pattern matches %s, %d, %%, or positional
        // forms such as %1$s. A plain "50 %" passes because a space follows the percent sign.
        assertFalse(shown, shown.matches("(?s).*%(\\d+\\$)?[sd%].*"));
    }

    /** Main menu STATISTICS; the tribute income row leads to the tribute screen. */
    @Test
    public void statisticsOpens() {
        StatisticsActivity screen = open(launch(), MainMenuItemType.STATISTICS, StatisticsActivity.class);
        // Statistics has five tabs and opens on the money tab.
        assertEquals(5, screen.<TabHost>findViewById(android.R.id.tabhost).getTabWidget().getTabCount());
        assertTrue(shownTab(screen) instanceof StatisticsMoneyFragment);
        RecyclerView rows = list(screen);
        String tribute = screen.getString(StringsFactory.getIncomeGold(IncomeGoldType.TRIBUTE));
        // Row 0 is skipped, and rows without a name view are passed over. startsWith is used
        // because the row's text may go on past the income name.
        for (int i = 1; i < rows.getAdapter().getItemCount(); i++) {
            TextView name = row(rows, i).findViewById(R.id.nameStatistic);
            if (name != null && name.getText().toString().startsWith(tribute)) {
                click(row(rows, i).findViewById(R.id.layoutStatistics));
                // Clicking the row must start the tribute screen; the test ends there as soon as
                // it is found.
                GameTestSupport.follow(screen, TributeActivity.class);
                return;
            }
        }
        // Reached only if no row begins with the tribute income name.
        throw new AssertionError("no tribute row");
    }

    /** The trade statistics price oil, rubber and aluminium at their own rates, not at iron's. */
    @Test
    public void tradePricesOfOilRubberAluminium() {
        launch();
        StatisticsTrade trade = StatisticsController.getInstance().getTradeStatistics();
        // Each good maps to its expected buy rate at index 0 and sell rate at index 1 from
        // TradeRatesFactory.
        Map<FossilBuildingType, double[]> rates = Map.of(
                FossilBuildingType.OIL_MINE, new double[]{TradeRatesFactory.BUY_OIL_MINE, TradeRatesFactory.SELL_OIL_MINE},
                FossilBuildingType.RUBBER_MINE, new double[]{TradeRatesFactory.BUY_RUBBER_MINE, TradeRatesFactory.SELL_RUBBER_MINE},
                FossilBuildingType.ALUMINUM_MINE, new double[]{TradeRatesFactory.BUY_ALUMINUM_MINE, TradeRatesFactory.SELL_ALUMINUM_MINE});
        for (Map.Entry<FossilBuildingType, double[]> rate : rates.entrySet()) {
            // The good's name is the failure message, so a wrong rate shows which good it belongs
            // to; the tolerance is 1e-9.
            assertEquals(rate.getKey().name(), rate.getValue()[0], trade.getFossilGoodsBuyPrices().get(rate.getKey()).doubleValue(), 1e-9);
            assertEquals(rate.getKey().name(), rate.getValue()[1], trade.getFossilGoodsSellPrices().get(rate.getKey()).doubleValue(), 1e-9);
        }
    }

    /** Main menu TRADE opens sell and buy tabs; selling everything turns goods into gold. */
    @Test
    public void tradeOpensSellEverything() {
        TradeActivity screen = trade();
        assertEquals(2, screen.<TabHost>findViewById(android.R.id.tabhost).getTabWidget().getTabCount());
        assertTrue(shownTab(screen) instanceof TradeSellFragment);
        double gold = gold();
        // The sell-all button sits in the sell tab's own view, not in the activity's layout.
        click(shownTab(screen).requireView().findViewById(R.id.sellAllButton));
        press(shown(screen, EventType.TRADE_DEAL_SELL_EVERYTHING), R.id.yesButton);
        assertTrue(gold() > gold);
        // Selling everything turns stock into gold and records at least one sell deal.
        assertTrue(TradeController.getInstance().getSellDeals().size() > 0);
    }

    /** Goods are sold to a country the game starts with a trade agreement with; the stock list opens. */
    @Test
    public void sellToCountry() {
        TradeActivity screen = trade();
        double gold = gold();
        // On the sell tab, the noButton opens the deal dialog for a country, while yesButton later
        // opens the stock list.
        click(shownTab(screen).requireView().findViewById(R.id.noButton));
        deal(shown(screen, EventType.TRADE_DEAL_BUYSELL));
        assertTrue(gold() > gold);
        // A sale is stored with BUY_SELL 0; buyFromCountry checks for 1.
        assertEquals(1, stored("SELECT COUNT(*) FROM TRADE_DEALS WHERE BUY_SELL = 0"));
        click(shownTab(screen).requireView().findViewById(R.id.yesButton));
        shown(screen, EventType.TRADE_STOCK);
    }

    /** With a trade agreement, goods are bought from a country for gold and a caravan sets out. */
    @Test
    public void buyFromCountry() {
        TradeActivity screen = trade();
        // Tab 1 is the buy tab; the same buttons there open a purchase dialog.
        tab(screen, 1);
        double gold = gold();
        click(shownTab(screen).requireView().findViewById(R.id.noButton));
        deal(shown(screen, EventType.TRADE_DEAL_BUYSELL));
        assertTrue(gold() < gold);
        // Exactly one buy deal exists afterwards, and the gold has gone down.
        assertEquals(1, TradeController.getInstance().getBuyDeals().size());
        assertEquals(1, stored("SELECT COUNT(*) FROM TRADE_DEALS WHERE BUY_SELL = 1"));
    }

    /** Taps the first storage and upgrades it, paying what is short with gems. */
    private static void upgradeStorage(ProductionActivity screen) {
        // Tab 3 lists the storages. Tapping the first one's round button opens its upgrade dialog.
        click(row(tab(screen, 3), 0).findViewById(R.id.buildRound));
        press(shown(screen, EventType.STORAGE), R.id.yesButton);
        // Confirming opens the not-enough-resources dialog, whose OK pays the shortfall in gems.
        // With no gems this leads to NOT_GEMS instead.
        press(screen.getSupportFragmentManager().findFragmentByTag("NOT_RESOURCE_DIALOG"), R.id.okButton);
    }

    private static BigDecimal wood() {
        // Wood is the stock of the SAWMILL type.
        return PlayerCountry.getInstance().getResourcesByType(FossilBuildingType.SAWMILL);
    }

    /** Asks for one unit in the deal dialog and confirms. */
    private static void deal(Fragment dialog) {
        ((EditText) dialog.requireView().findViewById(R.id.quantity)).setText("1");
        // One unit is enough to create a single deal and a single stored row.
        press(dialog, R.id.yesButton);
    }

    private static ProductionActivity production() {
        return open(launch(), MainMenuItemType.PRODUCTION, ProductionActivity.class);
    }

    private static TradeActivity trade() {
        return open(launch(), MainMenuItemType.TRADE, TradeActivity.class);
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.emptyRecView);
    }

    /** The row at a position, laid out so that rows below the fold exist too. */
    private static android.view.View row(RecyclerView rows, int position) {
        // The list is laid out first, because findViewHolderForAdapterPosition returns null for
        // rows that have no view holder.
        return ToolbarJobsTest.laidOut(rows).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A number from the database once the game's pending writes are stored. */
    private static long stored(String sql, Object... args) {
        // The game's pending writes are flushed first; without this, counts would miss the change
        // just made.
        GameEngineController.executeUpdateToDB();
        return WarJobsTest.db(sql, args);
    }

    private static double gold() {
        // Gold is the budget, held as a double.
        return PlayerCountry.getInstance().getMainResources().getBudget();
    }
}
