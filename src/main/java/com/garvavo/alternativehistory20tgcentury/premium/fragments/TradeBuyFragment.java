/*
 * Lists the trade controller's buy deals in a one-column RecyclerView and turns clicks into game
 * events that open trade dialogs or show info messages. onCreateView builds the TradeBuyAdapter
 * from getBuyDeals, wires the two buttons and the item click listener, and sets the TradeActivity
 * title. An item click passes its checks in order: the seller is still in the country list, a
 * trade agreement is active, and no munition embargo covers a military resource type. Only then
 * does it reach showTradeDealDialog, which checks again that countries exist and that some have
 * trade agreements. refresh reloads the deals into the adapter on the UI thread from onResume and
 * tradeDealsUpdated.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.TradeActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.TradeBuyAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.models.TradeDeal;
import com.garvavo.alternativehistory20tgcentury.premium.updated.TradeDealsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;

import java.util.List;

public class TradeBuyFragment extends BaseFragment implements TradeDealsUpdated {

    private TradeBuyAdapter adapter;
    private RecyclerView tradeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trade_buy, container, false);

        tradeView = rootView.findViewById(R.id.tradeRecView);
        // The adapter is created here; refresh relies on it, so refresh must not run before
        // onCreateView.
        adapter = new TradeBuyAdapter(getContext(), GameEngineController.getInstance().getTradeController().getBuyDeals());
        tradeView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        tradeView.setLayoutManager(layoutManager);
        tradeView.getLayoutManager().setAutoMeasureEnabled(false);

        // Fetches the buy deals again at click time; if any exist, the first one's resource type
        // is passed with the flag set to true, and otherwise the dialog opens with no deal.
        rootView.findViewById(R.id.noButton).setOnClickListener(view -> {
            KievanLog.user("TradeBuyFragment -> trade clicked");
            List<TradeDeal> tradeDeals = GameEngineController.getInstance().getTradeController().getBuyDeals();
            if (tradeDeals.size() > 0) {
                showTradeDealDialog(tradeDeals.get(0), true);
            } else {
                showTradeDealDialog(null, false);
            }
        });

        rootView.findViewById(R.id.yesButton).setOnClickListener(view -> {
            KievanLog.user("TradeBuyFragment -> stock clicked");
            // The stock event fires only while the fragment is visible, so clicks that arrive
            // while it is hidden are ignored.
            if (isVisible()) {
                showStockDialog();
            }
        });

        if (getContext() instanceof TradeActivity) {
            ((TradeActivity) getContext()).changeTitle(R.string.tabhost_tab_title_buy);
        }

        adapter.setOnTradeClickListener((position, deal) -> {
            KievanLog.user("TradeBuyFragment -> item clicked");

            // A null lookup for the deal's country id leads to the BASE_INFO message
            // trade_annexed_country_name instead of a dialog.
            if (GameEngineController.getInstance().getCountriesController().getCountryById(deal.getCountryId()) != null) {

                // Without an active agreement, the options event carries the country id, a false
                // flag and a message formatted with the name that ResByName gives for that id.
                if (!DiplomacyController.getInstance().countryHasActiveTradeAgreement(deal.getCountryId())) {
                    GameEngineController.onEvent(EventType.TRADE_INFO_WITH_OPTIONS,
                            new BundleUtil()
                                    .id(deal.getCountryId())
                                    .bool(false)
                                    .mes(GameEngineController.getString(R.string.dialog_no_trade_agreement_message,
                                            ResByName.stringById(deal.getCountryId())))
                                    .get());
                } else {
                    // Under the meeting embargo, the deal's resource type is compared
                    // case-insensitively with the name of each MilitaryBuildingType. A match shows
                    // the restriction message and sets isMilitary, and the dialog opens only when
                    // nothing matched.
                    if (GameEngineController.getInstance().getMeetingsController().getEmbargoMunitionTrade()) {
                        boolean isMilitary = false;
                        for (int i = 0; i < MilitaryBuildingType.values().length; i++) {
                            if (deal.getResType().equalsIgnoreCase(String.valueOf(MilitaryBuildingType.values()[i]))) {
                                //if trying to buy military resource
                                KievanLog.user("TradeBuyFragment -> tried to buy military resource, prohibited by meeting");
                                GameEngineController.onEvent(EventType.BASE_INFO,
                                        new BundleUtil()
                                                .res(R.drawable.bg_trade)
                                                .mes(R.string.trade_military_restricted_error)
                                                .get());
                                isMilitary = true;
                            }
                        }
                        if (!isMilitary) {
                            showTradeDealDialog(deal, false);
                        }
                    } else {
                        showTradeDealDialog(deal, false);
                    }
                }
            } else {
                GameEngineController.onEvent(EventType.BASE_INFO,
                        new BundleUtil()
                        .res(R.drawable.bg_trade)
                        .mes(R.string.trade_annexed_country_name)
                        .get());
            }
        });

        return rootView;
    }

    /**
     * Returns early with the no-countries dialog when the unsorted country list is empty.
     * Otherwise, when agreement partners exist, the flag decides whether the event carries only
     * the resource type (true) or also the seller's id (false). A null deal sends just the false
     * flag.
     */
    private void showTradeDealDialog(TradeDeal tradeDeal, boolean showCountriesWithTradeAgreement) {
        if (CountriesController.getInstance().getCountryNonSort().size() == 0) {
            showNoCountriesDialog();
        } else {
            if (DiplomacyController.getInstance().countriesWithTradeAgreementAvailable()) {
                if (tradeDeal != null) {
                    if (showCountriesWithTradeAgreement) {
                        GameEngineController.onEvent(EventType.TRADE_DEAL_BUYSELL,
                                new BundleUtil().type(tradeDeal.getResType()).bool(false).get());
                    } else {
                        GameEngineController.onEvent(EventType.TRADE_DEAL_BUYSELL,
                                new BundleUtil().id(tradeDeal.getCountryId()).type(tradeDeal.getResType()).bool(false).get());
                    }
                } else {
                    GameEngineController.onEvent(EventType.TRADE_DEAL_BUYSELL,
                            new BundleUtil().bool(false).get());
                }
            } else {
                // This branch is reached only when no countries have an agreement; the options
                // event then carries a true flag and the trade_no_countries message.
                if (CountriesController.getInstance().getCountryNonSort().size() > 0) {
                    GameEngineController.onEvent(EventType.TRADE_INFO_WITH_OPTIONS,
                            new BundleUtil()
                                    .bool(true)
                                    .mes(R.string.trade_no_countries)
                                    .get());
                } else {
                    GameEngineController.onEvent(EventType.BASE_INFO,
                            new BundleUtil().res(R.drawable.bg_trade).mes(R.string.trade_no_countries).get());
                }
            }
        }
    }

    private void showNoCountriesDialog() {
        GameEngineController.onEvent(EventType.EVENT_INFO,
                new BundleUtil().mes(R.string.dialog_no_countries).get());
    }

    private void showStockDialog() {
        GameEngineController.onEvent(EventType.TRADE_STOCK, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void tradeDealsUpdated() {
        refresh();
    }

    /**
     * Passes a fresh list from getBuyDeals to the adapter and rebinds every row with
     * notifyDataSetChanged. Posting to the UI thread lets tradeDealsUpdated be called from any
     * thread.
     */
    public void refresh() {
        GameEngineController.runOnUiThread(() -> {
            adapter.refreshTradeDeals(GameEngineController.getInstance().getTradeController().getBuyDeals());
            adapter.notifyDataSetChanged();
        });
    }
}
