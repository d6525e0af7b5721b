/*
 * Runs the trade screen where the player buys a resource from another country or sells one to it,
 * with the mode, a preset country id and a preset resource name read from the fragment arguments.
 * onCreateView pauses the game calendar, then configureSpinners fills a resource spinner and a
 * country spinner, then configureViews wires the quantity field and buttons; onDestroy resumes the
 * calendar. Any product, country or quantity change ends in updateViews, which recomputes
 * goldNeeded, the total that the confirm button later passes to TradeController. Whenever the
 * country adapter reports a change, a SortingAsyncTask reorders the shared countries and prices
 * lists, and the itemSelected flag makes spinner callbacks ignore selections that the code made
 * itself.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.TradeCountriesSpinnerAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.TradeResourcesSpinnerAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TradeController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpinnerWithHeader;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TradeDealBuySellDialog extends BaseCloseableDialog {

    /**
     * True when the player is selling resources, false when buying; read from the arguments in
     * onCreateView and consulted by nearly every method to pick prices, limits and button text.
     */
    private boolean inSellDialog;
    /**
     * Total gold for the current quantity, rounded to 2 decimals, computed by updateViews; the
     * confirm button sends this stored value, so it reflects the last update rather than a fresh
     * calculation.
     */
    private BigDecimal goldNeeded;
    private Context context;
    /**
     * Country id taken from the arguments; -1 means none was preset, which lets the sorting task
     * pick the best-priced country instead of reselecting this one.
     */
    private int sellFor;
    /**
     * Resource name from the arguments, used by selectPrevResource to preselect that resource;
     * null means no preset.
     */
    private String resType;

    private ImageView maxProductImage;

    private OpenSansEditText quantity;
    private OpenSansTextView totalPrice, maxProductQuantity, tvTimeNeeded;

    private SpinnerWithHeader productsSpinner;
    private TradeResourcesSpinnerAdapter productsAdapter;
    /**
     * Three lists in fixed order: military, fossil and domestic resource types. Their sizes define
     * the spinner position layout decoded by getResourceType and encoded by selectPrevResource.
     */
    private List<List> types;

    private List<Country> countries;
    /**
     * Per-country prices for 1000 units, kept index-aligned with countries; the sorting task
     * rewrites both lists in place together.
     */
    private List<BigDecimal> prices;
    private SpinnerWithHeader countriesSpinner;
    private TradeCountriesSpinnerAdapter countriesAdapter;
    private SortingAsyncTask sortingAsynTask;
    /**
     * Guard flag: while true, both spinners' selection listeners ignore callbacks, so programmatic
     * setSelection calls during sorting do not run the listener logic again.
     */
    private boolean itemSelected;

    /**
     * Builds the resource and country spinners and returns false when the view is null or no
     * resource can be offered, which makes onCreateView dismiss. It must run before
     * configureViews, which reads productsAdapter and countriesAdapter.
     */
    private boolean configureSpinners(final View view) {
        if (view == null) {
            return false;
        }

        List<MilitaryBuildingType> militaryTypes = new ArrayList<>();
        List<FossilBuildingType> fossilTypes = new ArrayList<>();
        List<DomesticBuildingType> domesticTypes = new ArrayList<>();

        PlayerCountry country = PlayerCountry.getInstance();
        // Military goods are left out entirely while a munitions embargo is active, so the
        // military list stays empty in both modes.
        if (!GameEngineController.getInstance().getMeetingsController().getEmbargoMunitionTrade()) {
            for (int i = 0; i < MilitaryBuildingType.values().length; i++) {
                // In sell mode only resources the player holds a positive amount of are listed; in
                // buy mode every type is listed.
                if ((country.getMilitaryResources().getAmountByType(MilitaryBuildingType.values()[i]).compareTo(BigDecimal.ZERO) > 0)
                        || !inSellDialog) {
                    militaryTypes.add(MilitaryBuildingType.values()[i]);
                }
            }
        }

        for (int i = 0; i < FossilBuildingType.getResButGold().length; i++) {
            // The POWER_PLANT test uses FossilBuildingType.values() while the list being filled
            // uses getResButGold(), so the two arrays are indexed with the same counter.
            if (FossilBuildingType.values()[i].equals(FossilBuildingType.POWER_PLANT)) {
                //no Power plant in trade
            } else if ((country.getFossilResources().getAmountByType(FossilBuildingType.getResButGold()[i]).toBigInteger().compareTo(BigInteger.ZERO) > 0)
                    || !inSellDialog) {
                fossilTypes.add(FossilBuildingType.getResButGold()[i]);
            }
        }

        for (int i = 0; i < DomesticBuildingType.values().length; i++) {
            if ((country.getDomesticResources().getAmountByType(DomesticBuildingType.values()[i]).toBigInteger().compareTo(BigInteger.ZERO) > 0)
                    || !inSellDialog) {
                domesticTypes.add(DomesticBuildingType.values()[i]);
            }
        }

        types = new ArrayList<>();
        types.add(militaryTypes);
        types.add(fossilTypes);
        types.add(domesticTypes);

        // With all three lists empty there is nothing to trade, so the dialog is not built.
        if (militaryTypes.size() == 0 && fossilTypes.size() == 0
                && domesticTypes.size() == 0) {
            return false;
        }

        productsAdapter = new TradeResourcesSpinnerAdapter(types);
        productsSpinner = (SpinnerWithHeader) view.findViewById(R.id.productsSpinner);

        ViewGroup.LayoutParams params = productsSpinner.getLayoutParams();
        // Spinner width is 0.468 of the screen width, e.g. 1080 px gives (int) 505.44 = 505 px.
        params.width = (int) (DisplayMetricsHelper.getScreenWidth()
                * 0.78 * 0.6);

        productsSpinner.setHeader("");

        // Horizontal values are screen width / 11 and vertical ones screen height / 3.37; on a
        // 1080 x 1920 screen that is 98 and 569.
        Rect rect = new Rect((int) (DisplayMetricsHelper.getScreenWidth() / 11.0),
                (int) (DisplayMetricsHelper.getScreenHeight() / 3.37),
                (int) (DisplayMetricsHelper.getScreenWidth() / 11.0),
                (int) (DisplayMetricsHelper.getScreenHeight() / 3.37));
        productsSpinner.setPopupRect(rect);

        productsSpinner.setAdapter(productsAdapter);

        // Fallback position when neither of the branches below applies.
        int selectedIndex = 5;


        // Autoselect first resource
        if (militaryTypes.size() != 0 && (!GameEngineController.getInstance().getMeetingsController().getEmbargoMunitionTrade())) {
            // Position 1 is the first military item, just after the military header at 0. Position
            // 3 is the first fossil item when the military section takes two slots, i.e. it is
            // empty or under embargo.
            selectedIndex = 1;
        } else {
            if (fossilTypes.size() != 0) {
                selectedIndex = 3;
            }
        }

        // A preset resource from the arguments wins over the automatic choice; -1 means it was
        // absent or is not in the lists.
        int prevSelectedResource = selectPrevResource();
        productsSpinner.setSelection((prevSelectedResource != -1) ? prevSelectedResource : selectedIndex, false);
        productsAdapter.setCurrentTopic((prevSelectedResource != -1) ? prevSelectedResource : selectedIndex);

        productsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // A -1 position is ignored in buy mode only; in sell mode the callback still runs.
                if (!inSellDialog && position == -1) {
                    return;
                }

                GameEngineController.runOnUiThread(() -> {
                    // Skips selections triggered by the sorting task or other code while the guard
                    // is up.
                    if (itemSelected) {
                        return;
                    }

                    productsAdapter.setCurrentTopic(position);
                    // If the position lies beyond the adapter's item count, the type lists are
                    // reloaded into the adapter before refreshing.
                    if (productsAdapter.getCount() < position) {
                        productsAdapter.setItems(types);
                        productsAdapter.notifyDataSetChanged();
                    } else {
                        productsAdapter.setCurrentTopic(position);
                    }

                    // A different resource changes every country's price, so prices are
                    // recomputed, the cheapest (buy) or best-paying (sell) partner is selected,
                    // and the notify call below triggers a resort through the data observer.
                    countriesAdapter.setItems(countries,
                            getPrices());
                    selectBestPriceCountry();
                    countriesAdapter.notifyDataSetChanged();
                    updateViews();
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        List<Country> result = GameEngineController.getInstance()
                .getCountriesController().getCountryNonSort();

        // Copied into a new list because the sorting task reorders it in place.
        countries = new ArrayList<>(result);
        // Fills the prices field before the adapter is created with it, keeping both lists the
        // same length and order.
        getPrices();
        countriesAdapter
                = new TradeCountriesSpinnerAdapter(countries, prices, false, inSellDialog);
        countriesSpinner = (SpinnerWithHeader) view.findViewById(R.id.countriesSpinner);
        params = countriesSpinner.getLayoutParams();
        params.width = (int) (DisplayMetricsHelper.getScreenWidth()
                * 0.78 * 0.6);
        countriesSpinner.setHeader(context.getResources().getString(R.string.dialog_trade_deal_countries_spinner_hint));
        countriesSpinner.setHeaderGravity(Gravity.CENTER);

        // The vertical values are multiplied by getHeightCoeff, which grows as fewer countries are
        // listed.
        rect = new Rect((int) (DisplayMetricsHelper.getScreenWidth() / 11.0),
                (int) (DisplayMetricsHelper.getScreenHeight() / 3.37 * getHeightCoeff()),
                (int) (DisplayMetricsHelper.getScreenWidth() / 11.0),
                (int) (DisplayMetricsHelper.getScreenHeight() / 3.37 * getHeightCoeff()));
        countriesSpinner.setPopupRect(rect);

        // Every data change on the country adapter restarts sorting; a running task is cancelled
        // first so only the newest result is written back.
        DataSetObserver dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                if (countries.size() > 0) {
                    if (sortingAsynTask != null) {
                        sortingAsynTask.cancel(false);
                    }
                    sortingAsynTask = new SortingAsyncTask();
                    sortingAsynTask.execute();
                }
            }
        };
        // Registered before setAdapter so later notifyDataSetChanged calls from the product
        // listener reach this observer.
        countriesAdapter.registerDataSetObserver(dataObserver);
        countriesSpinner.setAdapter(countriesAdapter);

        // Preselects a country with an active trade agreement before the first sort runs.
        selectPrevCountry();
        if (sortingAsynTask != null) {
            sortingAsynTask.cancel(false);
        }
        // The first sort is started directly because no data change has been reported yet.
        sortingAsynTask = new SortingAsyncTask();
        sortingAsynTask.execute();

        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       final int position, long id) {
                // A -1 position is ignored in buy mode only, mirroring the product spinner
                // listener.
                if (inSellDialog || position != -1) {
                    GameEngineController.runOnUiThread(() -> {
                        if (itemSelected) {
                            return;
                        }

                        // If the adapter rejects the position, the spinner is set back to the
                        // adapter's current country so the two stay in agreement.
                        if (countriesAdapter.setCurrentTopic(position)) {
                            countriesSpinner.setSelection(position);
                        } else {
                            countriesSpinner.setSelection(countriesAdapter.getCurrentTopic());
                        }
                        updateViews();
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Posting defers the reset until after the selections queued during setup, so their
        // callbacks still see the guard as it was.
        countriesSpinner.post(() -> itemSelected = false);

        return true;
    }

    /**
     * Binds labels, the quantity field, the confirm button and the max-quantity button; relies on
     * configureSpinners having created both adapters and the countries list.
     */
    private void configureViews(final View view) {
        OpenSansTextView viewAnnotationCentered = (OpenSansTextView) view.findViewById(R.id.viewConst1);
        viewAnnotationCentered.setText(String.format("%s:", GameEngineController.getString(R.string.meetings_info_title_resource)));

        viewAnnotationCentered = (OpenSansTextView) view.findViewById(R.id.viewConst2);
        viewAnnotationCentered.setText(String.format("%s:", GameEngineController.getString(R.string.meetings_votes_header_country)));

        OpenSansTextView numbers = (OpenSansTextView) view.findViewById(R.id.constructionAmount);
        numbers.setTypeface(Typeface.DEFAULT);

        maxProductImage = (ImageView) view.findViewById(R.id.maxProductImage);

        quantity = (OpenSansEditText) view.findViewById(R.id.quantity);
        // Removing the transformation method shows the typed quantity as plain text.
        quantity.setTransformationMethod(null);
        totalPrice = (OpenSansTextView) view.findViewById(R.id.totalPrice);
        maxProductQuantity = (OpenSansTextView) view.findViewById(R.id.maxProductQuantity);
        tvTimeNeeded = (OpenSansTextView) view.findViewById(R.id.tvTimeNeeded);
        ImageButton maxQuantityButton = (ImageButton) view.findViewById(R.id.maxQuantity);

        HighlightController.getInstance().setImageViewListener(
                view.findViewById(R.id.resourceGoldIcon), OtherResourceType.GOLD.name());

        // Selling shows the player's stock of the chosen resource and hides the delivery-time row;
        // buying hides the stock row instead.
        if (inSellDialog) {
            NumberHelp.set(maxProductQuantity,
                    PlayerCountry.getInstance().getResourcesByType(String.valueOf(getResourceType(productsAdapter.getCurrentTopic()))));
            maxProductImage.setImageResource(IconFactory
                    .getResourceTrade(String.valueOf(getResourceType(productsAdapter.getCurrentTopic()))));
            view.findViewById(R.id.rlTimeNeeded).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.rl_product_quantity).setVisibility(View.GONE);
        }

        // Confirms the deal with the selected country, resource, typed quantity and the stored
        // goldNeeded.
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Notifies the interactive controller before any check, so it sees the tap even if
                // the deal is then refused.
                InteractiveController.getInstance().approveAction();

                // Even if a military resource is somehow selected during an embargo, the deal is
                // refused here with an info message.
                if (GameEngineController
                        .getInstance()
                        .getMeetingsController()
                        .getEmbargoMunitionTrade()) {
                    for (int i = 0; i < MilitaryBuildingType.values().length; i++) {
                        if (String.valueOf(getResourceType(productsAdapter.getCurrentTopic()))
                                .equalsIgnoreCase(String.valueOf(MilitaryBuildingType.values()[i]))) {
                            KievanLog.user("TradeDealBuyDialog -> tried to buy military resource, prohibited by meeting");
                            GameEngineController.onEvent(EventType.EVENT_INFO,
                                    new BundleUtil()
                                            .mes(R.string.trade_military_restricted_error)
                                            .get());
                            return;
                        }
                    }
                }
                // A zero or negative quantity does nothing and keeps the dialog open.
                final BigDecimal quantityNumber = quantity.getTextDecimal();
                if (quantityNumber.compareTo(BigDecimal.ZERO) <= 0) {
                    return;
                }
                final Country country = countries.get(countriesAdapter.getCurrentTopic());

                KievanLog.user("TradeDealSellDialog -> inSellDialog("
                        + inSellDialog + ") "
                        + quantityNumber
                        + " of " + getResourceType(productsAdapter.getCurrentTopic())
                        + " from " + countries.get(countriesAdapter.getCurrentTopic()).getName()
                        + " for "
                        + goldNeeded
                        + " gold");

                // A sale executes at once and refreshes the toolbar; a purchase is priced in gold
                // and goes through the gems controller, and the buy deal, the update broadcast,
                // the info event and the dismiss happen only inside its callback.
                if (inSellDialog) {
                    GameEngineController.getInstance().getTradeController()
                            .makeSellDeal(country.getId(),
                                    String.valueOf(getResourceType(productsAdapter.getCurrentTopic())),
                                    quantityNumber,
                                    goldNeeded);
                    InteractiveController.getInstance().uiLoaded(null);
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).updateSelectedAdditionalToolbar();
                    }
                    dismiss();
                } else {
                    ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                    resourceCostAdapter.addResource(OtherResourceType.GOLD, goldNeeded);
                    GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> {
                        GameEngineController.getInstance().getTradeController()
                                .makeBuyDeal(
                                        country.getId(),
                                        String.valueOf(getResourceType(productsAdapter.getCurrentTopic())),
                                        quantityNumber,
                                        goldNeeded);

                        // Notifies listeners registered for MilitaryActionsUpdated after the buy
                        // deal is made.
                        UpdatesListener.update(MilitaryActionsUpdated.class);

                        GameEngineController.onEvent(EventType.BASE_INFO,
                                new BundleUtil()
                                        .res(R.drawable.bg_trade)
                                        .mes(R.string.dialog_trade_deal_buy_message)
                                        .get());

                        dismiss();
                    });
                }
            }
        });

        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateViews();
            }
        });

        // Fills the quantity field with the largest usable amount; setting the text fires the text
        // watcher, which recomputes the total.
        maxQuantityButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (inSellDialog) {
                    // Selling offers the whole stock truncated to whole units, e.g. 12.8 becomes
                    // 12.
                    quantity.setText(PlayerCountry.getInstance().getResourcesByType(String.valueOf(getResourceType(productsAdapter.getCurrentTopic())))
                            .setScale(0, BigDecimal.ROUND_DOWN));
                } else {
                    Country country = countries.get(countriesAdapter.getCurrentTopic());
                    // Buying divides the budget, truncated to whole gold, by the selected
                    // country's price for one unit, rounding down: a budget of 1234.7 at a price
                    // of 5 gives 1234 / 5 = 246.
                    BigDecimal price = TradeController.calculatePrice(country,
                            String.valueOf(getResourceType(productsAdapter.getCurrentTopic())),
                            BigDecimal.ONE, inSellDialog);
                    BigDecimal budget = BigDecimal.valueOf(PlayerCountry.getInstance().getMainResources().getBudget().doubleValue()).setScale(0, BigDecimal.ROUND_DOWN);
                    // A zero or negative unit price is replaced by 0.001 to avoid dividing by
                    // zero.
                    BigDecimal amount = budget.divide(price.compareTo(BigDecimal.ZERO) <= 0 ? new BigDecimal(0.001) : price, 0, RoundingMode.DOWN);
                    quantity.setText(amount);
                }
                // Moves the cursor to the end of the new text.
                quantity.setSelection(quantity.length());
            }
        });
    }

    /**
     * Coefficient for the country popup's vertical values: 4 to 6 countries give 1.26, 2 or 3 give
     * 1.46, exactly 1 gives 1.55, and 0 or more than 6 give 1.
     */
    private double getHeightCoeff() {
        if (countries.size() <= 6 && countries.size() > 3) {
            return 1.26;
        } else if (countries.size() <= 3 && countries.size() > 1) {
            return 1.46;
        } else if (countries.size() == 1) {
            return 1.55;
        }

        return 1;
    }

    /**
     * Prices every country for 1000 units of the selected resource in the current mode, rounds
     * each to a whole number half-even, and stores the list in the prices field as well as
     * returning it.
     */
    private List<BigDecimal> getPrices() {
        List<BigDecimal> result = new ArrayList<>();
        BigDecimal quantityDec = new BigDecimal("1000");
        String type = String.valueOf(getResourceType(productsAdapter
                .getCurrentTopic()));

        for (int i = 0; i < countries.size(); i++) {
            BigDecimal price = TradeController.calculatePrice(
                    countries.get(i), type, quantityDec, inSellDialog);
            result.add(price.setScale(0, BigDecimal.ROUND_HALF_EVEN));
        }

        prices = result;
        return result;
    }

    /**
     * Maps a product spinner position to its resource type. Each section starts with a header slot
     * and an empty section still takes one item slot. With 3 military and 5 fossil types,
     * firstSize = 4 and secondSize = 10, so positions 1–3 are military, 5–9 fossil and 11 onward
     * domestic; headers or positions out of range give null.
     */
    private Enum getResourceType(final int currentTopic) {
        // Under an embargo the military section is fixed at two slots, header plus one, whatever
        // the list holds.
        int firstSize = GameEngineController.getInstance().getMeetingsController().getEmbargoMunitionTrade() ? 2 : Math.max(types.get(0).size(), 1) + 1;
        int secondSize =  firstSize + Math.max(types.get(1).size(), 1) + 1;
        if (currentTopic > 0 && currentTopic < firstSize) {
            return (MilitaryBuildingType) types.get(0).get(currentTopic - 1);
        } else if (currentTopic > firstSize && currentTopic < secondSize) {
            return (FossilBuildingType) types.get(1).get(currentTopic - firstSize - 1);
        } else if (currentTopic > secondSize && currentTopic <= types.get(2).size() + secondSize) {
            return (DomesticBuildingType) types.get(2).get(currentTopic - secondSize - 1);
        }

        return null;
    }

    /**
     * Selects the country with an active trade agreement that has the lowest per-unit buy price,
     * or the highest sell price when selling, using TradeRatesFactory rates rather than the
     * 1000-unit prices list.
     */
    private void selectBestPriceCountry() {
        TradeRatesFactory factory = new TradeRatesFactory();

        // Stays at position 0 when no country has an agreement or no price beats the starting
        // value.
        int maxPricePosition = 0;
        if (!inSellDialog) {
            // Any real buy price below 9999999.0 replaces this starting value.
            BigDecimal maxPrice = new BigDecimal("9999999.0");

            for (int i = 0; i < countries.size(); i++) {
                BigDecimal price = factory
                        .getCountryBuyPriceForType(countries.get(i), String
                                .valueOf(getResourceType(productsAdapter
                                        .getCurrentTopic())));

                boolean countryHasActiveTradeAgreement = DiplomacyController
                        .getInstance()
                        .countryHasActiveTradeAgreement(countries.get(i).getId());
                if (countryHasActiveTradeAgreement
                        && maxPrice.compareTo(price) > 0) {
                    maxPrice = price;
                    maxPricePosition = i;
                }
            }
        } else {
            // In sell mode only a price above zero can be chosen.
            BigDecimal maxPrice = new BigDecimal("0.0");

            for (int i = 0; i < countries.size(); i++) {
                BigDecimal price = factory
                        .getCountrySellPriceForType(countries.get(i), String
                                .valueOf(getResourceType(productsAdapter
                                        .getCurrentTopic())));

                boolean countryHasActiveTradeAgreement = DiplomacyController
                        .getInstance()
                        .countryHasActiveTradeAgreement(countries.get(i).getId());
                if (countryHasActiveTradeAgreement
                        && maxPrice.compareTo(price) < 0) {
                    maxPrice = price;
                    maxPricePosition = i;
                }
            }
        }

        // Selection without animation; the adapter topic is set too so later reads of
        // getCurrentTopic agree with the spinner.
        countriesSpinner.setSelection(maxPricePosition, false);
        countriesAdapter.setCurrentTopic(maxPricePosition);

    }

    /**
     * Selects a country with an active trade agreement; the loop does not stop at a match, so the
     * last such country in list order ends up selected.
     */
    private void selectPrevCountry() {
        for (int i = 0; i < countries.size(); i++) {
            boolean countryHasActiveTradeAgreement = DiplomacyController
                    .getInstance()
                    .countryHasActiveTradeAgreement(countries.get(i).getId());
            if (countryHasActiveTradeAgreement) {
                countriesSpinner.setSelection(i, false);
                countriesAdapter.setCurrentTopic(i);
            }
        }
    }

    /**
     * Converts the preset resource name into a product spinner position using the same layout as
     * getResourceType: military at i + 1, fossil after a header, domestic after a second header.
     */
    private int selectPrevResource() {
        if (resType == null) {
            return -1;
        }

        for (int i = 0; i < types.get(0).size(); i++) {
            if (types.get(0).get(i) == MilitaryBuildingType
                    .fromString(resType)) {
                return (i + 1);
            }
        }

        // An empty military section still occupies one slot, so fossil positions shift by one:
        // with no military types, fossil item 0 is at 0 + 0 + 2 + 1 = 3.
        int activeStep = types.get(0).size() == 0 ? 1 : 0;
        for (int i = 0; i < types.get(1).size(); i++) {
            if (types.get(1).get(i) == FossilBuildingType
                    .fromString(resType)) {
                return (i + types.get(0).size() + 2 + activeStep);
            }
        }

        // An empty fossil section adds a further one-slot shift for domestic positions.
        activeStep += (types.get(1).size() == 0 ? 1 : 0);
        for (int i = 0; i < types.get(2).size(); i++) {
            if (types.get(2).get(i) == DomesticBuildingType.fromString(resType)) {
                return (i + types.get(0).size()
                        + types.get(1).size() + 3 + activeStep);
            }
        }

        // -1 tells the caller to use its automatic choice.
        return -1;
    }

    /**
     * Refreshes the stock display, total price, colour, delivery time and confirm button for the
     * current product, country and quantity; does nothing while no product is selected.
     */
    private void updateViews() {
        if (productsAdapter.getCurrentTopic() != -1) {
            BigDecimal maxQuantity = BigDecimal.ZERO;
            BigDecimal maxGold = BigDecimal.ZERO;
            if (inSellDialog) {
                maxQuantity = PlayerCountry.getInstance().getResourcesByType(String.valueOf(getResourceType(productsAdapter.getCurrentTopic())));
                NumberHelp.set(maxProductQuantity, maxQuantity);

                maxProductImage.setImageResource(IconFactory
                        .getResourceTrade(String.valueOf(getResourceType(productsAdapter.getCurrentTopic()))));
            } else {
                // In buy mode the budget is the limit, and maxQuantity stays zero.
                maxGold = BigDecimal.valueOf(PlayerCountry.getInstance().getMainResources().getBudget().doubleValue());
            }


            Country country = countries.get(countriesAdapter.getCurrentTopic());
            BigDecimal quantityNumber = quantity.getTextDecimal();
            // Prices the typed quantity with the selected country and stores it, rounded half-up
            // to 2 decimals, as the amount the confirm button will use.
            goldNeeded = TradeController.calculatePrice(country,
                    String.valueOf(getResourceType(productsAdapter.getCurrentTopic())), quantityNumber, inSellDialog)
                    .setScale(2, BigDecimal.ROUND_HALF_UP);
            NumberHelp.setRoundText(totalPrice, goldNeeded);

            // Buying over budget only turns the total red; the button is not disabled for it.
            if (!inSellDialog) {
                if (goldNeeded.compareTo(maxGold) > 0) {
                    totalPrice.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                } else {
                    totalPrice.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGrey));
                }
                // The finished economy research reduces the factor passed to the distance lookup
                // from 1/3 to 0.8/3, about 0.267.
                double tradeRutes = 1;
                if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_THREE_TRADE_ROUTES)) {
                    tradeRutes = 0.8;
                }
                int distance = CountryDistances.getDistancePlayer(country.getId(), 1 * tradeRutes / 3);
                tvTimeNeeded.setText(NumberHelp.get(Integer.valueOf(distance)));
            }

            // Only selling more than the held stock disables the button and switches its text to
            // the shortage message.
            if ((quantityNumber.compareTo(maxQuantity) > 0) && inSellDialog) {
                yesButton.setEnabled(false);
                yesButton.setText(R.string.not_enough_resources);
            } else {
                yesButton.setEnabled(true);

                if (inSellDialog) {
                    yesButton.setText(R.string.dialog_trade_deal_btn_title_sell);
                } else {
                    yesButton.setText(R.string.dialog_trade_deal_btn_title_buy);
                }
            }
        }
    }

    /**
     * Builds the dialog: closeable only when the interactive controller reports step 0, dismissed
     * at once if the view or arguments are missing or no resource can be offered. It pauses the
     * calendar, which onDestroy resumes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        boolean isCloseable = InteractiveController.getInstance().getStep() == 0;
        Bundle arguments = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_trade_deal, isCloseable);
        // Returning null after dismiss covers both a failed inflate and missing arguments.
        if (view == null || arguments == null) {
            dismiss();
            return null;
        }
        context = GameEngineController.getContext();

        setCancelable(isCloseable);
        getDialog().setCanceledOnTouchOutside(isCloseable);

        // The argument fields are read before configureSpinners, which depends on the mode, the
        // preset country and the preset resource.
        inSellDialog = BundleUtil.isBool(arguments);
        sellFor = BundleUtil.getCountyId(arguments);
        resType = BundleUtil.getType(arguments);

        if (inSellDialog) {
            setTextButton(R.string.dialog_trade_deal_btn_title_sell);
        } else {
            setTextButton(R.string.dialog_trade_deal_btn_title_buy);
        }

        // The game clock stops while the dialog is open.
        CalendarController.getInstance().stopGame();
        // configureViews only runs after the spinners succeed, since it reads both adapters.
        if (configureSpinners(view)) {
            configureViews(view);
            InteractiveController.getInstance().uiLoaded((ViewGroup) view);
            setInputMethodManager(view, R.id.constraint);
        } else {
            dismiss();
            return null;
        }

        return view;
    }

    /**
     * Resumes the calendar and cancels any pending sort; cancel(false) does not interrupt a
     * running task, so the sort relies on its own isCancelled checks to stop writing.
     */
    @Override
    public void onDestroy() {
        CalendarController.getInstance().resumeGame();
        if (sortingAsynTask != null) {
            sortingAsynTask.cancel(false);
        }
        super.onDestroy();
    }

    /**
     * Casts the context to BaseActivity without checking its type.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) context).onBackPressedForTutorialDialog(getDialog());
    }

    /**
     * Reselects the best-priced country and resorts the list; it uses sortingAsynTask without a
     * null check, so it assumes configureSpinners has already created one.
     */
    public void selectedBestCountryUpdated() {
        selectBestPriceCountry();
        if (sortingAsynTask.getStatus() == AsyncTask.Status.RUNNING) {
            sortingAsynTask.cancel(false);
        }
        sortingAsynTask = new SortingAsyncTask();
        sortingAsynTask.execute();
    }

    /**
     * Sorts countries so those with an active trade agreement come first, each group ordered by
     * price, then writes the order back into countries and prices on the UI thread. It checks
     * isCancelled between steps so a newer sort can take over.
     */
    public class SortingAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            DiplomacyController instance = DiplomacyController.getInstance();
            List<Pair<Country, BigDecimal>> agreements = new ArrayList<>();
            List<Pair<Country, BigDecimal>> others = new ArrayList<>();

            // The countries list is split by agreement status while walking the indices from last
            // to first; the later sort fixes the final order.
            if (countries == null) return null;
            for (int i = prices.size() - 1; i >= 0; i--) {
                if (instance.countryHasActiveTradeAgreement(countries.get(i).getId())) {
                    agreements.add(new Pair<>(countries.get(i), prices.get(i)));
                } else {
                    others.add(new Pair<>(countries.get(i), prices.get(i)));
                }
            }

            if (isCancelled()) return null;
            // Buying puts the cheapest first; selling reverses the price comparison so the
            // best-paying country comes first. Equal prices fall back to comparing country names
            // as returned by ResByName.stringById.
            Comparator<Pair<Country, BigDecimal>> cComparator = (a, b) -> {
                int result = a.second.compareTo(b.second);
                if (result != 0 && inSellDialog) {
                    return result * (-1);
                }
                if (result != 0) {
                    return result;
                }

                String countryName1 = ResByName.stringById(a.first.getId());
                String countryName2 = ResByName.stringById(b.first.getId());

                return countryName1.compareTo(countryName2);
            };
            Collections.sort(agreements, cComparator);
            Collections.sort(others, cComparator);
            if (isCancelled()) return null;

            // The sorted pairs are written back on the UI thread, so the spinners never read the
            // lists while they are being rewritten.
            GameEngineController.runOnUiThread(() -> {
            // Rechecked on the UI thread because cancellation can arrive after the background work
            // finished.
            if (isCancelled()) return;
            for (int i = 0; i < agreements.size(); i++) {
                if (countries == null || countriesAdapter == null ||
                        countriesSpinner == null || prices == null) return;

                // Compares against the country at the adapter's current index, which this loop may
                // already have overwritten.
                if (agreements.get(i).first.getId() ==
                        countries.get(countriesAdapter.getCurrentTopic()).getId()) {
                    countries.set(i, agreements.get(i).first);
                    // When the selected country lands at a new index, the guard blocks listener
                    // reactions; the post then reselects the best-priced country if none was
                    // preset and drops the guard 400 ms later.
                    itemSelected = true;

                    countriesSpinner.post(() -> {
                        if (sellFor == -1) {
                            selectBestPriceCountry();
                        }
                        TimerController.postDelayed(() -> itemSelected = false,
                                400);
                    });
                } else {
                    countries.set(i, agreements.get(i).first);
                }
                prices.set(i, agreements.get(i).second);
            }
            if (isCancelled()) return;

            // Countries without an agreement fill the indices after all agreement countries,
            // keeping prices aligned with them.
            for (int i = 0; i < others.size(); i++) {
                if (countries == null || countriesAdapter == null ||
                        countriesSpinner == null || prices == null) return;
                countries.set(agreements.size() + i, others.get(i).first);
                prices.set(agreements.size() + i, others.get(i).second);
            }

            // A preset country is reselected at its new index only if it has an active trade
            // agreement; the guard is raised so the resulting spinner callback is ignored.
            if (sellFor != -1 && DiplomacyController.getInstance().countryHasActiveTradeAgreement(sellFor)) {
                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).getId() == sellFor) {
                        int finalI = i;
                        GameEngineController.runOnUiThread(() -> {
                            countriesSpinner.setSelection(finalI, false);
                            countriesAdapter.setCurrentTopic(finalI);
                        });
                        itemSelected = true;
                        break;
                    }
                }
            }
            });

            return null;
        }

    }
}
