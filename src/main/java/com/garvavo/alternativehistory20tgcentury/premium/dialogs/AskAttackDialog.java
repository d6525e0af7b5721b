/*
 * Shows a dialog in which the player offers gold to the country whose id arrives in the arguments,
 * asking it to attack a third country picked from a spinner. Each edit of the gold amount or
 * change of spinner choice calls updateViews, which recomputes a success chance from that
 * country's army, the distance to the target and the target's population and military potential,
 * then shows it. The yes button reads the chance and price that updateViews last stored. On a roll
 * at or under that chance, it passes the gold cost to the gems controller with a callback that
 * changes both relationships, saves both countries and launches an invasion. If a country is
 * deleted while the dialog is open, the dialog closes or refreshes its spinner list.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MarqueeCountriesSpinnerAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpinnerWithHeader;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AskAttackDialog extends BaseCloseableDialog implements CountryDeleted {

    /**
     * Id of the country being asked. It is read from the arguments before configureViews runs,
     * because the emblem, the spinner list and every later lookup depend on it.
     */
    private int countryId;
    private ImageButton maxQuantity;
    private OpenSansEditText quantity;
    private SpinnerWithHeader countriesSpinner;
    private MarqueeCountriesSpinnerAdapter countriesAdapter;
    private Country targetCountry;
    /**
     * Success chance in whole percent, from 0 to 100. It is written only by updateViews and read
     * by the yes button.
     */
    private BigDecimal chance;
    /**
     * Offered gold as parsed from the quantity field. It is null until updateViews has run once.
     */
    private BigDecimal price;
    private OpenSansTextView chanceSuccess;
    private void configureViews(View view) {
        quantity = view.findViewById(R.id.quantity);
        // Clears any text transformation so the typed amount shows exactly as entered.
        quantity.setTransformationMethod(null);
        maxQuantity = view.findViewById(R.id.maxQuantity);
        countriesSpinner = view.findViewById(R.id.countriesSpinner);
        ViewGroup.LayoutParams params = countriesSpinner.getLayoutParams();
        // Spinner width is 0.78 × half the screen width; on a 1080 px screen that gives (int)
        // 421.2 = 421 px.
        params.width = (int) (0.78 * (double) DisplayMetricsHelper.getScreenWidth() * 0.5);
        OpenSansTextView constructionAmount = view.findViewById(R.id.constructionAmount);
        constructionAmount.setTypeface(Typeface.DEFAULT);
        constructionAmount.setText(R.string.law_dialog_title_price);
        chanceSuccess = view.findViewById(R.id.chanceSuccess);
        ImageView iconParley = view.findViewById(R.id.iconParley);
        iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);
        ImageView iconCountry = view.findViewById(R.id.iconCountry);
        iconCountry.setImageBitmap(ResByName.countryEmblemById(countryId));

        maxQuantity.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Fills in all of the player's gold, truncated to a whole number: 1234.9 becomes
                // 1234. The text change then triggers updateViews through the watcher below.
                quantity.setText(PlayerCountry.getInstance().getResourcesByType(OtherResourceType.GOLD).setScale(0, RoundingMode.DOWN));
                quantity.setSelection(quantity.length());
            }
        });

        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateViews();
            }
        });

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Looks the country up again at click time, since it may have been annexed after
                // the dialog opened.
                Country countryToAsk = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);

                if (countryToAsk == null) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(R.string.trade_annexed_country_name)).get());
                } else if (price == null || price.compareTo(BigDecimal.ZERO) <= 0 || targetCountry == null) {
                    return;
                } else {
                    // Any chance of 30 or less always fails. Above that, a random roll between 0
                    // and 100 must not exceed the chance, so a chance of 100 always passes.
                    if (chance.compareTo(new BigDecimal(30)) > 0 &&
                        RandomHelper.randomBetween(0, 100) <= chance.intValue()) {
                        ResourceCostAdapter adapter = new ResourceCostAdapter(1);
                        adapter.addResource(OtherResourceType.GOLD, price);

                        // Everything that spends the offer, changes relationships and starts the
                        // invasion is in this callback. Outside it, the click itself changes no
                        // game state.
                        GemsInstantController.getInstance().buyResourceOnGems(adapter, countryId, 0, () -> {
                                Country country = CountriesController.getInstance().getCountryById(countryId);
                                // The asked country gains 5 relationship and the target loses 25.
                                // Both are saved before the invasion starts.
                                country.setSendAttackPerYear(1);
                                country.setRelationship(country.getRelationship() + 5);
                                targetCountry.setRelationship(targetCountry.getRelationship() - 25);
                                new CountryRepository().update(country);
                                new CountryRepository().update(targetCountry);

                                InvasionController.getInstance().generationRandomArmyAndInvasion(
                                        country, targetCountry, true, 0.5, true);
                                GameEngineController.onEvent(EventType.COUNTRY_MESSAGE,
                                        new BundleUtil().id(countryId).mes(R.string.dialog_troops_on_the_way).get());
                                UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                            });
                    } else {
                        GameEngineController.onEvent(EventType.COUNTRY_MESSAGE,
                                new BundleUtil().id(countryId).mes(R.string.dialog_try_to_offer_more_gold).get());
                    }
                }
                dismiss();
            }
        });

        // Lists every country except the asked one as a possible target.
        countriesAdapter = new MarqueeCountriesSpinnerAdapter(getContext(), R.layout.spinner_main_item, CountriesController.getInstance().getCountriesExceptOne(countryId));
        countriesSpinner.setAdapter(countriesAdapter);
        // The selection, header, popup position and selection listener are set only when more than
        // one country exists.
        if (CountriesController.getInstance().getCountryNonSort().size() > 1) {
            countriesSpinner.setSelection(0);
            countriesSpinner.setHeader("");
            countriesSpinner.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    Rect r = new Rect();
                    countriesSpinner.getGlobalVisibleRect(r);
                    // Keeps the visible rect's top and left. Right and bottom are forced to 5, or
                    // right becomes a third of the screen width for the "ar" locale.
                    r.right = 5;
                    if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) r.right = DisplayMetricsHelper.getScreenWidth() / 3;
                    r.bottom = 5;
                    countriesSpinner.setPopupRect(r);
                } );
            countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Records the chosen row in the adapter before updateViews, because
                    // updateViews reads the target id from the adapter.
                    countriesAdapter.setCurrentTopic(position);
                    updateViews();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
        }
    }

    private void updateViews() {
        targetCountry = CountriesController.getInstance().getCountryById(countriesAdapter.getCurrentId());
        // Stores the price even when the branch below is skipped, so the yes button sees a zero
        // amount.
        price = quantity.getTextDecimal();
        if (price.compareTo(BigDecimal.ZERO) > 0) {
            Country country = CountriesController.getInstance().getCountryById(countryId);
            BigDecimal totalCost = BigDecimal.ZERO;
            BigDecimal strengthRival = BigDecimal.ZERO;
            // Adds up the asker's army twice: its mercenary gold cost (amount × cost per type) and
            // its strength (amount × levelled strength).
            for (ArmyUnit unit : country.getArmyUnits()) {
                totalCost = totalCost.add(new BigDecimal(unit.getAmount())
                        .multiply(new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(unit.getType()))));
                strengthRival = strengthRival.add(new BigDecimal(unit.getAmount())
                        .multiply(BigDecimal.valueOf(unit.getStrengthWithLevel())));
            }

            BigDecimal distances = new BigDecimal(CountryDistances.distances[countryId][targetCountry.getId()]);
            BigDecimal population = new BigDecimal(targetCountry.getMainResources().getPopulation());
            BigDecimal myMilitaryPotential = new BigDecimal(targetCountry.getMilitaryTotalPotential());
            // The target's military potential becomes 1 when it is zero, so the division below
            // cannot fail.
            myMilitaryPotential = myMilitaryPotential.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : myMilitaryPotential;
            BigDecimal targetStrength = strengthRival.divide(myMilitaryPotential, 4, RoundingMode.HALF_UP);
            // targetStrength is the asker's strength divided by the target's potential, capped at
            // 1.
            targetStrength = targetStrength.compareTo(BigDecimal.ONE) > 0 ? BigDecimal.ONE : targetStrength;

            // The offered gold is weighed against the army cost scaled by distance plus the target's population share
            BigDecimal distanceCost = distances.divide(new BigDecimal(2000), 4, RoundingMode.HALF_UP).multiply(totalCost);
            // Example: distance 1000 and army cost 400 give 1000/2000 × 400 = 200. A population of
            // 3000 with targetStrength 0.8 gives 1000 × 0.125 × 0.8 = 100, so deno = 300.
            BigDecimal populationCost = population.divide(new BigDecimal(3), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(0.125)
                    .multiply(targetStrength));

            BigDecimal deno = distanceCost.add(populationCost);
            // With deno 300 and price 150: 150/300 = 0.50, × 75 = 37.50, rounded half-up to 38. A
            // price of 400 gives 1.33 × 75 = 99.75, which rounds to 100. A zero deno gives a
            // chance of 0.
            chance = deno.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                    : price.divide(deno, 2, RoundingMode.HALF_UP).multiply(new BigDecimal(75)).setScale(0 ,RoundingMode.HALF_UP);
            if (chance.compareTo(new BigDecimal(100)) > 0) chance = new BigDecimal(100);
        } else {
            chance = BigDecimal.ZERO;
        }
        // The "tr" and "ar" locales put the percent sign before the number.
        String chanceStr = GameEngineController.getContext().getString(R.string.curent_locale).equals("tr")
                || GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")
                ? "% " + chance : chance + " %";
        chanceSuccess.setText(chanceStr);
    }

    @Override
    public void countryDeleted(int id) {
        // Closes the dialog if the asked country was deleted, or if one or no countries remain.
        // Otherwise it reloads the target list on the UI thread.
        if (countryId == id || CountriesController.getInstance().getCountryNonSort().size() <= 1) {
            dismiss();
        } else {
            GameEngineController.runOnUiThread(() -> {
                countriesAdapter.setmItems(CountriesController.getInstance().getCountriesExceptOne(countryId));
                countriesAdapter.notifyDataSetChanged();
            });
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View v = super.onCreateView(inflater,
                DialogImageType.LARGE_62, R.layout.dialog_ask_attack, true);

        // Without a view or arguments there is no country to ask, so the dialog closes at once.
        if (v == null || bundle == null) {
            dismiss();
            return null;
        }

        setTextButton(R.string.war_end_dialog_btn_title_dismiss, R.string.parley_offer);
        countryId = BundleUtil.getCountyId(bundle);

        configureViews(v);
        setInputMethodManager(v, R.id.constraint);

        return v;
    }
}
