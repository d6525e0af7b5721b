/*
 * A dialog that sends the same amount of gold to every country whose relationship is below a
 * chosen threshold and that has no attacking invasion with the player in either direction. Two
 * input fields feed updateCostView: a threshold field and a per-country gold field. updateCostView
 * rebuilds the eligible list, multiplies the amount by its size, and colours the fields red when
 * the total exceeds the player's whole gold. On confirm the total is charged through
 * GemsInstantController, and its callback pays each eligible country and raises relations. The
 * game calendar is stopped while the dialog is built and resumed in onDestroy.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HelpToAllDialog extends BaseCloseableDialog {

    private OpenSansEditText quantity;
    /**
     * Gold multiplied by the eligible-country count, set by updateCostView; inside the purchase
     * callback it is overwritten with the per-country amount.
     */
    private BigDecimal totalCost;
    private OpenSansEditText etRelationValue;
    private OpenSansTextView tvCostValue;
    /**
     * Relationship threshold clamped to 0..100; only countries strictly below it are eligible.
     */
    private int relation;
    /**
     * Written only when no country is eligible, from the quantity field's integer value.
     */
    private long gold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int imageResView = R.layout.dialog_help_to_all;

        // The base class may return null, in which case the dialog is dismissed instead of
        // configured.
        View v = super.onCreateView(inflater, DialogImageType.LARGE_50, imageResView, true);
        if (v != null && bundle != null) {
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
            // Paired with resumeGame in onDestroy so game time does not advance while the player
            // picks amounts.
            CalendarController.getInstance().stopGame();
            setTextButton(R.string.cancel, R.string.diplomacy_title_btn_help);

            tvCostValue = v.findViewById(R.id.tvCostValue);

            // Must run before updateCostView, because that method reads the quantity field
            // assigned in configureViews.
            configureViews(v);

            // Initialises totalCost, which the confirm button compares against zero.
            updateCostView();
            return v;
        } else {
            dismiss();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        CalendarController.getInstance().resumeGame();
        super.onDestroy();
    }

    private void configureViews(View v) {
        etRelationValue = v.findViewById(R.id.etRelationValue);
        etRelationValue.setTransformationMethod(null);
        etRelationValue.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Out-of-range input is clamped and written back, which re-enters this listener
                // once with the in-range value; typing 150 becomes "100".
                relation = etRelationValue.getTextDecimal().intValue();
                if (relation < 0) {
                    relation = 0;
                    etRelationValue.setText(String.valueOf(relation));
                } else if (relation > 100) {
                    relation = 100;
                    etRelationValue.setText(String.valueOf(relation));
                }
                // The threshold changes which countries qualify, so the total is recomputed.
                updateCostView();
            }
        });

        quantity = v.findViewById(R.id.quantity);
        quantity.setTransformationMethod(null);
        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // With no eligible country the total is always zero, so only the typed amount is
                // checked against the player's gold, floored to a whole number.
                if (getCountriesAmount() == 0) {
                    gold = quantity.getTextDecimal().intValue();
                    if (gold > PlayerCountry.getInstance().getResourcesByType(OtherResourceType.GOLD).setScale(0, RoundingMode.DOWN).intValue()) {
                        quantity.setTextColor(getResources().getColor(R.color.colorDarkRed));
                    } else {
                        quantity.setTextColor(getResources().getColor(R.color.colorDarkGrey));
                    }
                } else {
                    updateCostView();
                }
            }
        });

        final ImageButton maxQuantity = v.findViewById(R.id.maxQuantity);
        maxQuantity.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Fills the field with the largest affordable amount. With no eligible country it
                // uses all gold; otherwise it floors gold per country, e.g. 1000 gold and 3
                // countries gives 333 each, a total of 999.
                int countriesAmount = getCountriesAmount();
                if (countriesAmount == 0) {
                    BigDecimal gold = PlayerCountry.getInstance().getResourcesByType(OtherResourceType.GOLD).setScale(0, RoundingMode.DOWN);
                    quantity.setText(String.valueOf(gold));
                    quantity.setSelection(quantity.length());
                } else {
                    BigDecimal gold = PlayerCountry.getInstance().getResourcesByType(OtherResourceType.GOLD).setScale(0, RoundingMode.DOWN);
                    gold = gold.divide(new BigDecimal(countriesAmount), 0, RoundingMode.DOWN);
                    quantity.setText(String.valueOf(gold));
                    quantity.setSelection(quantity.length());
                    updateCostView();
                }
            }
        });

        yesButton.setOnClickListener(new OnOneClickListener() {
            public void onOneClick(View view) {
                // Nothing is charged or sent when no country qualifies or the amount is zero.
                if (totalCost.compareTo(BigDecimal.ZERO) == 0) return;

                ResourceCostAdapter adapter = new ResourceCostAdapter(1);
                adapter.addResource(OtherResourceType.GOLD, totalCost);
                // The eligible list is rebuilt inside the callback rather than reused, so it
                // reflects state at the time the charge succeeds; dismiss follows the request
                // immediately.
                GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                    List<Country> countries = getAvailableCountries();

                    for (int i = 0; i < countries.size(); i++) {
                        Country country = countries.get(i);
                        if (country != null) {
                            totalCost = quantity.getTextDecimal();
                            // Relation growth is computed from the per-country amount and the
                            // recipient's id, then added to its current relationship.
                            double relShouldGrow = CountriesController.getInstance().calculateGrowthOfRelation(totalCost.toBigInteger(), country.getId());

                            country.setRelationship(country.getRelationship() + relShouldGrow);
                            country.addResourcesByType(OtherResourceType.GOLD, totalCost);
                            GameEngineController.addUpdateToDB(country);
                        }
                    }

                    AchievementController achievementController = AchievementController.getInstance();
                    // The HELP achievement is applied only while its local counter is still zero.
                    if (achievementController.getLocalAchievements().getHelp() == 0) {
                        achievementController.applyAchievement(AchievementType.HELP);
                    }
                    // Mission progress grows by one per confirmation, however many countries were
                    // helped.
                    MissionsController.getInstance().checkMissionForCompletion(MissionType.HELP_COUNTRY, MissionType.HELP_COUNTRY.toString(), 1);
                });
                dismiss();
            }
        });
    }


    /**
     * Runs on every cost update, and twice per keystroke in the quantity field because its
     * listener calls getCountriesAmount before updateCostView. It walks every country and, for
     * each candidate, looks up invasions in both directions.
     */
    private List<Country> getAvailableCountries() {
        List<Country> countriesList = new ArrayList<>();
        List<Country> countries = CountriesController.getInstance().getCountryNonSort();

        for (int i = 0; i < countries.size(); i++) {
            // Strict comparison: with a threshold of 50, a country at exactly 50 is left out.
            if (countries.get(i).getRelationship() < relation) {
                boolean isAttackCountry = false;
                List<Invasion> invasions = InvasionController.getInstance().getInvasionsByCountry(countries.get(i).getId());

                // First check: does this country have an attacking invasion aimed at the player?
                for (Invasion invasion : invasions) {
                    if (invasion.getIsAttack() == 1 && invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
                        isAttackCountry = true;
                        break;
                    }
                }

                if (!isAttackCountry) {
                    // Second check, only if the first found nothing: does the player have an
                    // attacking invasion aimed at this country?
                    invasions = InvasionController.getInstance().getInvasionsByCountry(PlayerCountry.getInstance().getId());

                    for (Invasion invasion : invasions) {
                        if (invasion.getIsAttack() == 1 && invasion.getTargetCountryId() == countries.get(i).getId()) {
                            isAttackCountry = true;
                            break;
                        }
                    }
                }

                if (!isAttackCountry) {
                    countriesList.add(countries.get(i));
                }
            }
        }

        return countriesList;
    }

    private int getCountriesAmount() {
        return getAvailableCountries().size();
    }


    /**
     * Total equals the amount times the eligible count; e.g. 200 for each of 4 countries is 800,
     * which turns both fields red if the player holds 750.9 gold (floored to 750).
     */
    private void updateCostView() {
        BigDecimal gold = quantity.getTextDecimal();
        int countriesAmount = getCountriesAmount();
        totalCost = gold.multiply(new BigDecimal(countriesAmount));
        NumberHelp.set(tvCostValue, totalCost);
        if (totalCost.compareTo(PlayerCountry.getInstance().getResourcesByType(OtherResourceType.GOLD).setScale(0, RoundingMode.DOWN)) > 0) {
            tvCostValue.setTextColor(getResources().getColor(R.color.colorDarkRed));
            quantity.setTextColor(getResources().getColor(R.color.colorDarkRed));
        } else {
            tvCostValue.setTextColor(getResources().getColor(R.color.colorDarkGrey));
            quantity.setTextColor(getResources().getColor(R.color.colorDarkGrey));
        }
    }

}
