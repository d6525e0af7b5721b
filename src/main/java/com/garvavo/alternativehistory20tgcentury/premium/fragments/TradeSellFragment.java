/*
 * Shows the player's sell offers as a one-column list and turns every tap (list row, trade button,
 * stock button, sell-all button) into a game event that the engine shows as a dialog. A row tap
 * runs a chain of checks before the deal dialog opens: the row with country id -1 means sell
 * everything, then a vanished partner country, a missing trade agreement, too few goods and the
 * munition embargo. The sell-everything price is each held resource of at least one unit times its
 * sell rate, summed, cut to 65% and rounded to two places. tradeDealsUpdated reloads the list from
 * TradeController through refresh. onCreateView must have run before refresh, because refresh uses
 * the adapter created there.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.TradeActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.TradeAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PlayerCountryController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TradeController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.TradeDeal;
import com.garvavo.alternativehistory20tgcentury.premium.updated.TradeDealsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class TradeSellFragment extends BaseFragment implements TradeActivity.TradeActivitySetCountry, TradeDealsUpdated {

    private RecyclerView tradeView;
    /**
     * Created in onCreateView and reused by refresh, which swaps its data instead of building a
     * new adapter.
     */
    private TradeAdapter adapter;

    public TradeSellFragment() {
    }

    @Override
    public void tradeDealsUpdated() {
        // Keeps the list in step with the controller whenever the trade deals change.
        refresh();
    }

    /**
     * Chooses one of three messages from the price. At 1 or more (say 12.40) the formatted price
     * is shown; above 0 but below 1 (say 0.78) the text "<1" is shown; at 0 the no-goods dialog is
     * shown and no sale is offered.
     */
    private void showTradeAllDealDialog(final BigDecimal totalPrice) {
        if (totalPrice.compareTo(BigDecimal.ONE) >= 0) {
            // The confirm action is stored through StorageListener and runs only when the player
            // accepts. It performs the sell-all deal, then refreshes the host activity's toolbar,
            // but only if the context is a BaseActivity.
            GameEngineController.onEvent(EventType.TRADE_DEAL_SELL_EVERYTHING, new BundleUtil().mes(NumberHelp.get(totalPrice)).confirm(StorageListener.put(() -> {
                GameEngineController.getInstance().getTradeController().makeSellAllDeal();
                if (getContext() instanceof BaseActivity) {
                    ((BaseActivity) getContext()).updateSelectedAdditionalToolbar();
                }
            })).get());
        } else if (totalPrice.compareTo(BigDecimal.ZERO) > 0) {
            // Same confirm action as above; only the message differs, carrying "<1" instead of a
            // number that would round to zero.
            GameEngineController.onEvent(EventType.TRADE_DEAL_SELL_EVERYTHING, new BundleUtil().mesTwo("<1")
                    .confirm(StorageListener.put(() -> {
                        GameEngineController.getInstance().getTradeController().makeSellAllDeal();
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).updateSelectedAdditionalToolbar();
                        }
                    })).get());
        } else {
            showNoGoodsDialog();
        }
    }

    /**
     * Sums amount times sell price over every domestic, fossil and military resource type.
     * Example: 3.5 units at rate 2 add 7, while 0.9 units add nothing, because amounts below one
     * are skipped.
     */
    private BigDecimal getTotalResourceCost() {
        BigDecimal totalPrice = BigDecimal.ZERO;
        TradeRatesFactory tradeRatesFactory = new TradeRatesFactory();

        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            BigDecimal amount = PlayerCountry.getInstance().getDomesticResources().getAmountByType(type);

            // Fractional leftovers are not counted, which matches the one-unit minimum used when a
            // single deal is tapped.
            if (amount.compareTo(BigDecimal.ONE) >= 0) {
                totalPrice = totalPrice.add(amount.multiply(tradeRatesFactory.getSellPriceForType(type.toString())));
            }
        }

        for (FossilBuildingType type : FossilBuildingType.values()) {
            BigDecimal amount = PlayerCountry.getInstance().getFossilResources().getAmountByType(type);

            if (amount.compareTo(BigDecimal.ONE) >= 0) {
                totalPrice = totalPrice.add(amount.multiply(tradeRatesFactory.getSellPriceForType(type.toString())));
            }
        }

        for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
            BigDecimal amount = PlayerCountry.getInstance().getMilitaryResources().getAmountByType(type);

            if (amount.compareTo(BigDecimal.ONE) >= 0) {
                totalPrice = totalPrice.add(amount.multiply(tradeRatesFactory.getSellPriceForType(type.toString())));
            }
        }
        return totalPrice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_sell, container, false);

        tradeView = view.findViewById(R.id.tradeRecView);
        // The adapter starts with the controller's current sell deals; later updates come only
        // through refresh.
        adapter = new TradeAdapter(getContext(), TradeController.getInstance().getSellDeals());
        tradeView.setAdapter(adapter);
        adapter.setOnTradeClickListener((i, tradeDeal) -> {
            // Called before any branch, so every row tap is approved even if it ends in an error
            // message.
            InteractiveController.getInstance().approveAction();
            //Sell everything dialog
            if (tradeDeal.getCountryId() == -1) {
                // Same price rule as the sell-all button. Example: a raw total of 20 becomes
                // 13.00; a raw total of 1.2 becomes 0.78 and takes the "<1" branch.
                BigDecimal totalPrice = getTotalResourceCost().multiply(BigDecimal.valueOf(0.65)).setScale(2, RoundingMode.HALF_UP);

                showTradeAllDealDialog(totalPrice);
            } else if (GameEngineController.getInstance().getCountriesController().getCountryById(tradeDeal.getCountryId()) == null) {
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_trade).mes(R.string.trade_annexed_country_name).get());
            } else if (!DiplomacyController.getInstance().countryHasActiveTradeAgreement(tradeDeal.getCountryId())) {
                String message = GameEngineController.getString(R.string.dialog_no_trade_agreement_message, ResByName.stringById(tradeDeal.getCountryId()));

                // Opens the options dialog bound to this country with bool(false), so the player
                // can act on the missing agreement.
                GameEngineController.onEvent(EventType.TRADE_INFO_WITH_OPTIONS, new BundleUtil().id(tradeDeal.getCountryId())
                        .bool(false).mes(message).get());
            } else {
                // The deal's resource type is looked up as a string. Less than one unit counts as
                // nothing to sell.
                BigDecimal resourceAmount = PlayerCountry.getInstance().getResourcesByType(String.valueOf(tradeDeal.getResType()));
                if (resourceAmount.compareTo(new BigDecimal(1)) < 0) {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_trade).mes(R.string.trade_no_goods).get());
                } else if (GameEngineController.getInstance().getMeetingsController().getEmbargoMunitionTrade()) {
                    // Under the embargo, the resource name is compared case-insensitively with
                    // every military type. A match shows the restricted message and blocks the
                    // deal dialog.
                    boolean isMilitary = false;
                    for (int j = 0; j < MilitaryBuildingType.values().length; j++) {
                        if (tradeDeal.getResType().equalsIgnoreCase(String.valueOf(MilitaryBuildingType.values()[j]))) {
                            KievanLog.user("TradeSellFragment -> tried to buy military resource, prohibited by meeting");
                            isMilitary = true;
                            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_trade).mes(R.string.trade_military_restricted_error).get());
                        }
                    }
                    if (!isMilitary) {
                        showTradeDealDialog(tradeDeal, false);
                    }
                } else {
                    showTradeDealDialog(tradeDeal, false);
                }
            }
        });
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 1);
        tradeView.setLayoutManager(llm);
        llm.setAutoMeasureEnabled(false);

        // Opens a deal dialog for the first deal's resource type with forAny set, so no partner
        // country is fixed. An empty list opens the plain dialog instead.
        view.findViewById(R.id.noButton).setOnClickListener(view1 -> {
            InteractiveController.getInstance().approveAction();
            KievanLog.user("TradeSellFragment -> trade clicked");
            List<TradeDeal> deals = GameEngineController.getInstance().getTradeController().getSellDeals();
            if (deals.size() > 0) {
                showTradeDealDialog(deals.get(0), true);
            } else {
                showTradeDealDialog(null, false);
            }
        });
        view.findViewById(R.id.yesButton).setOnClickListener(view1 -> {
            KievanLog.user("TradeSellFragment -> stock clicked");
            showStockDialog();
        });
        view.findViewById(R.id.sellAllButton).setOnClickListener(view1 -> {
            KievanLog.user("TradeSellFragment -> sellAll clicked");
            // Same 65% price and rounding as the special list row, so both entry points offer the
            // same amount.
            BigDecimal totalPrice = getTotalResourceCost().multiply(BigDecimal.valueOf(0.65)).setScale(2, RoundingMode.HALF_UP);

            showTradeAllDealDialog(totalPrice);
        });

        // Sets the tab title only when the fragment is hosted by TradeActivity; other hosts keep
        // their title.
        if (getContext() instanceof TradeActivity) {
            ((TradeActivity) getContext()).changeTitle(R.string.tabhost_tab_title_sell);
        }

        // Never intercepts touches, so taps reach the row views and the adapter's click listener
        // unchanged.
        tradeView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Do nothing
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                // Do nothing
            }
        });

        return view;
    }

    private void showNoGoodsDialog() {
        GameEngineController.onEvent(
                EventType.BASE_INFO,
                new BundleUtil().mes(R.string.trade_no_goods).res(R.drawable.bg_trade).get());
    }

    /**
     * The checks run in a fixed order, and the first that fails decides the message: no countries
     * at all, no country with a trade agreement, no resources, and only then the deal dialog.
     * Every TRADE_DEAL_BUYSELL event sent from this class carries bool(true).
     */
    private void showTradeDealDialog(final TradeDeal deal, boolean forAny) {
        if (CountriesController.getInstance().getCountryNonSort().size() == 0) {
            showNoCountriesDialog();
        } else if (!DiplomacyController.getInstance().countriesWithTradeAgreementAvailable()) {
            if (CountriesController.getInstance().getCountryNonSort().size() > 0) {
                GameEngineController.onEvent(EventType.TRADE_INFO_WITH_OPTIONS, new BundleUtil().bool(true).mes(R.string.trade_no_countries).get());
            } else {
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_trade).mes(R.string.trade_no_countries).get());
            }
        } else if (PlayerCountryController.getInstance().isNoResources(false, true)) {
            showNoGoodsDialog();
        } else if (deal != null) {
            // With forAny set, the country id is left out, so the dialog is tied only to the
            // resource type, not to the deal's partner.
            if (forAny) {
                GameEngineController.onEvent(EventType.TRADE_DEAL_BUYSELL, new BundleUtil().type(deal.getResType()).bool(true).get());
            } else {
                GameEngineController.onEvent(EventType.TRADE_DEAL_BUYSELL, new BundleUtil().id(deal.getCountryId()).type(deal.getResType()).bool(true).get());
            }
        } else {
            GameEngineController.onEvent(EventType.TRADE_DEAL_BUYSELL, new BundleUtil().bool(true).get());
        }
    }

    private void showStockDialog() {
        // No bundle is attached; the event type alone selects the stock dialog.
        GameEngineController.onEvent(EventType.TRADE_STOCK, null);
    }

    private void showNoCountriesDialog() {
        GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.dialog_no_countries).get());
    }

    /**
     * Both the data swap and the adapter notification are posted to the UI thread.
     */
    public void refresh() {
        GameEngineController.runOnUiThread(() -> {
            // The deals are read again from TradeController each time, so the adapter always shows
            // the controller's current list.
            adapter.refreshTradeDeals(TradeController.getInstance().getSellDeals());
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void setTradeCountry(int countryId) {
        // The given countryId is not put into the bundle; the event matches the empty-list case of
        // showTradeDealDialog.
        GameEngineController.onEvent(EventType.TRADE_DEAL_BUYSELL, new BundleUtil().bool(true).get());
    }
}
