/*
 * Lets the player hand over a colony in one of three modes chosen from the arguments. Given a
 * colony, the player either gives it to a non-war country or sells it to one for a listed price.
 * With colonyId -1, the player instead picks one of his own colonies to give to the country named
 * in the arguments. onCreateView stops the game calendar and onDestroy resumes it, so the game
 * stays paused while the dialog is alive. configureViews runs first because it binds the spinner
 * that each configure method fills; the selection listener stores the picked index in the mode's
 * adapter and the yes button reads it back.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MarqueeCountriesSpinnerAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.TradeCountriesSpinnerAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Territory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpinnerWithHeader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SendColonyDialog extends BaseCloseableDialog implements CountryDeleted, MilitaryActionsUpdated {

    /**
     * Sell prices, index-aligned with countries; sortCountriesWithPrices reorders both lists
     * together so one spinner index picks a country and its own price.
     */
    private List<BigDecimal> priceList;

    /**
     * Colony to hand over, or -1 when the player must choose one of his colonies; countryId is
     * read from the arguments only in that -1 case and otherwise stays 0.
     */
    private int colonyId;
    private int countryId;

    /**
     * Spinner items for the two give modes: non-war countries as recipients, or the player's own
     * colonies to give away.
     */
    private List<? extends Territory> territories;
    private List<Country> countries;

    private TradeCountriesSpinnerAdapter sellAdapter;
    private MarqueeCountriesSpinnerAdapter countriesAdapter;

    private SpinnerWithHeader countriesSpinner;

    private OpenSansTextView tvColonyCost;
    private OpenSansTextView tipColony;
    /**
     * Decides which adapter the shared selection listener updates and whether the cost label is
     * refreshed.
     */
    private boolean isSell;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.layout.dialog_send_colony,true);
        if (view != null && bundle != null) {
            setTextButton(R.string.war_end_dialog_btn_title_dismiss, R.string.title_present);
            colonyId = bundle.getInt("colonyId");
            isSell = bundle.getBoolean("isSell", false);

            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);

            configureViews(view);
            CalendarController.getInstance().stopGame();
            // No colony given: the player picks one of his colonies for the given country
            if (colonyId == -1) {
                countryId = BundleUtil.getCountyId(bundle);
                configureGiveToCountryDialog(view);
            } else {
                if (isSell) {
                    countries = GameEngineController.getInstance().getCountriesController().getNonWarCountries();
                    priceList = ColoniesController.getInstance().getSellColonyPriceList(countries, colonyId);
                    // Sorting happens before configureSellDialog so the adapter receives lists
                    // already in price order.
                    sortCountriesWithPrices();
                    configureSellDialog(view);
                } else {
                    configureGiveDialog(view);
                }
            }
            return view;
        } else {
            dismiss();
        }
        // With no view or no arguments the dialog dismisses itself and supplies no view.
        return null;
    }

    private void configureGiveDialog(View view) {
        territories = GameEngineController.getInstance().getCountriesController().getNonWarCountries();

        countriesAdapter = new MarqueeCountriesSpinnerAdapter(getContext(), R.layout.spinner_main_item, territories);
        countriesSpinner.setAdapter(countriesAdapter);

        view.findViewById(R.id.linearCost).setVisibility(View.GONE);
        view.findViewById(R.id.spaceViewTwo).setVisibility(View.GONE);

        // Dismisses first; the recipient is the territory at the index the selection listener last
        // stored in countriesAdapter.
        yesButton.setOnClickListener(v -> {
            dismiss();
            int receiverCountry = territories.get(countriesAdapter.getCurrentTopic()).getId();
            ColoniesController.getInstance().giveColonyToCountry(colonyId, receiverCountry);

            GameEngineController.onEvent(EventType.COUNTRY_MESSAGE,
                    new BundleUtil()
                            .id(receiverCountry)
                            .mes(R.string.description_present_colony_done)
                            .get());
        });

        // Runs on every layout pass and rebuilds the popup rect from the spinner's current
        // on-screen bounds. It then sets right and bottom to 5, or right to a third of the screen
        // width when the locale string is "ar" (360 on a 1080-px-wide screen).
        countriesSpinner.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            countriesSpinner.getGlobalVisibleRect(r);
            r.right = 5;
            if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
                r.right = DisplayMetricsHelper.getScreenWidth() / 3;
            }
            r.bottom = 5;
            countriesSpinner.setPopupRect(r);
        });
    }

    private void configureGiveToCountryDialog(View view) {
        Glide.with(GameEngineController.getContext())
                .load(R.drawable.ic_trade_market)
                .into(backgroundView);
        OpenSansTextView tvChooseText = (OpenSansTextView) view.findViewById(R.id.tvChooseText);
        tvChooseText.setText(GameEngineController.getString(R.string.title_choose_a_colony) + ":");

        territories = ColoniesController.getInstance().getColoniesByColonizerId(PlayerCountry.getInstance().getId());

        countriesAdapter = new MarqueeCountriesSpinnerAdapter(getContext(), R.layout.spinner_main_item, territories);
        countriesSpinner.setAdapter(countriesAdapter);

        view.findViewById(R.id.linearCost).setVisibility(View.GONE);
        view.findViewById(R.id.spaceViewTwo).setVisibility(View.GONE);

        yesButton.setOnClickListener(v -> {
            dismiss();
            // This local shadows the field, which is -1 in this mode, and takes the id of the
            // colony picked in the spinner; the receiver is the country from the arguments.
            int colonyId = countriesAdapter.getCurrentId();
            ColoniesController.getInstance().giveColonyToCountry(colonyId, countryId);

            GameEngineController.onEvent(EventType.COUNTRY_MESSAGE,
                    new BundleUtil()
                            .id(countryId)
                            .mes(R.string.description_present_colony_done)
                            .get());

            // The country info dialog is refreshed so it shows the colony change.
            UpdatesListener.updateFrag(CountryInfoAllDialog.class);
        });

        countriesSpinner.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            countriesSpinner.getGlobalVisibleRect(r);
            r.right = 5;
            if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
                r.right = DisplayMetricsHelper.getScreenWidth() / 3;
            }
            r.bottom = 5;
            countriesSpinner.setPopupRect(r);
        });
    }

    private void configureSellDialog(View view) {
        view.findViewById(R.id.spaceTop).setVisibility(View.VISIBLE);
        view.findViewById(R.id.spaceBottom).setVisibility(View.VISIBLE);

        sellAdapter = new TradeCountriesSpinnerAdapter(countries, priceList, true, true);
        countriesSpinner.setAdapter(sellAdapter);

        Glide.with(GameEngineController.getContext())
                .load(R.drawable.ic_trade_market)
                .into(backgroundView);

        tvColonyCost = (OpenSansTextView) view.findViewById(R.id.colonyCost);
        tipColony.setText(R.string.description_sell_colony_cannot_be_canceled);
        yesButton.setText(R.string.dialog_trade_deal_btn_title_sell);
        yesButton.setOnClickListener(v -> {
            dismiss();
            // Country and price are read at the same index, which stays consistent because
            // sortCountriesWithPrices moved both lists together.
            int receiverCountry = countries.get(sellAdapter.getCurrentTopic()).getId();
            ColoniesController.getInstance().sellColonyToCountry(colonyId, receiverCountry, priceList.get(sellAdapter.getCurrentTopic()));

            GameEngineController.onEvent(
                    EventType.BASE_INFO,
                    new BundleUtil()
                            .res(R.drawable.bg_diplomat)
                            .mes(R.string.description_colony_sold).get());
        });

        // Unlike the give modes, the popup rect is computed once from the screen size: left and
        // right are width/11, top and bottom are height/3.37 scaled by getHeightCoeff. On a
        // 1920x1080 screen with 2 countries this gives 174 and about 467.
        double width = (double) DisplayMetricsHelper.getScreenWidth();
        double height = (double) DisplayMetricsHelper.getScreenHeight();
        int top = (int) (height / 3.37 * getHeightCoeff());
        int bottom = (int) (height / 3.37 * getHeightCoeff());
        Rect r = new Rect((int) (width / 11), top, (int) (width / 11), bottom);
        countriesSpinner.setPopupRect(r);
    }

    private void configureViews(View view) {
        countriesSpinner = (SpinnerWithHeader) view.findViewById(R.id.countriesSpinner);
        tipColony = (OpenSansTextView) view.findViewById(R.id.tipColony);
        // Index 0 is selected before any adapter is set; later selections are stored in the mode's
        // adapter and, when selling, also refresh the cost label.
        countriesSpinner.setSelection(0);
        countriesSpinner.setHeader("");
        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isSell) {
                    sellAdapter.setCurrentTopic(position);
                    updateCost();
                } else {
                    countriesAdapter.setCurrentTopic(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The scale grows as the sell list shrinks: 4 to 6 countries give 1.26, 2 or 3 give 1.46, one
     * gives 1.55, and none or more than 6 give 1.0.
     */
    private double getHeightCoeff() {
        if (countries.size() <= 6 && countries.size() > 3) {
            return 1.26;
        } else if (countries.size() <= 3 && countries.size() > 1) {
            return 1.46;
        } else if (countries.size() == 1) {
            return 1.55;
        } else return 1.0;
    }

    private void sortCountriesWithPrices() {
        Context context = GameEngineController.getContext();
        List<Pair<Country, BigDecimal>> mapList = new ArrayList<>();
        // Pairs are built from the last index down and counted by priceList, so countries must
        // hold at least as many entries as priceList.
        for (int i = priceList.size() - 1; i >= 0; i--) {
            mapList.add(new Pair<>(countries.get(i), priceList.get(i)));
        }

        // Highest price first, equal prices by localized country name
        Collections.sort(mapList, (o1, o2) -> {
            int result = o1.second.compareTo(o2.second);
            if (result != 0) {
                return result * -1;
            } else {
                // Ties compare the localized strings looked up from each country's name key, not
                // the raw keys.
                return ResByName.stringByName(o1.first.getName(), context.getPackageName(), context)
                        .compareTo(ResByName.stringByName(o2.first.getName(), context.getPackageName(), context));
            }
        });

        // The sorted pairs are written back into the same lists. For example, prices 10, 30, 30
        // for countries A, C, B become B, C, A with prices 30, 30, 10.
        for (int i = 0; i < mapList.size(); i++) {
            countries.set(i, mapList.get(i).first);
            priceList.set(i, mapList.get(i).second);
        }
    }

    private void updateCost() {
        // Shows the price at the adapter's current index, the same index the sell button uses.
        NumberHelp.set(tvColonyCost, priceList.get(sellAdapter.getCurrentTopic()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the stopGame call made in onCreateView.
        CalendarController.getInstance().resumeGame();
    }

    @Override
    public void countryDeleted(final int countryId) {
        // Closes when no non-war recipient remains or when the deleted country is this dialog's
        // target. Otherwise the adapters are notified on the UI thread, where Android requires
        // adapter changes to be made.
        if (CountriesController.getInstance().getNonWarCountriesAmount() == 0 || this.countryId == countryId) {
            dismiss();
        } else {
            GameEngineController.runOnUiThread(() -> {
                // Each mode creates only one of the two adapters, so either may be null.
                if (countriesAdapter != null) {
                    countriesAdapter.notifyDataSetChanged();
                }
                if (sellAdapter != null) {
                    sellAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void militaryActionsUpdated() {
        // Reuses the deletion check with id -1. The dialog closes only when no non-war country is
        // left, or when the stored countryId is itself -1; otherwise the list is refreshed.
        countryDeleted(-1);
    }
}
