/*
 * Shows a dialog for sending spies or saboteurs against one country, optionally tied to an
 * invasion, and charges gold for the mission. onCreateView reads the arguments, builds the views
 * and sets the per-agent price from the matching controller's report time for that country. A text
 * listener on the quantity field turns the count into the gold cost and switches the button
 * between sending and hiring; the yes button checks the target, drafts missing agents, or pays
 * through the gems controller and then sends a Division. Day, population, research, annexation and
 * deletion callbacks refresh the cost and time or close the dialog. The cost field is written by
 * the quantity listener and the max button, and read when paying.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.CountriesActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SaboteurController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.SpiesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Division;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryAnnexed;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PopulationUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class SpySabotageDialog extends BaseCloseableDialog implements OnDayChanged, PopulationUpdated, CountryAnnexed, CountryDeleted, BigResearchUpdated {

    private OpenSansEditText quantity;
    private OpenSansTextView costText;
    private OpenSansTextView constructionAmount;
    private OpenSansTextView warningLimit;
    private ImageButton maxQuantity;
    private boolean isSpy;
    /**
     * Gold charged on send; recomputed from quantity × divisionCost, so it must be current before
     * the yes button pays.
     */
    private BigDecimal cost = BigDecimal.ZERO;
    /**
     * Gold per agent; depends on the report time for countryId and is refreshed when a cost
     * research finishes.
     */
    private BigDecimal divisionCost;
    private OpenSansTextView tvTimeNeeded;
    private int countryId;
    /**
     * Null when no invasion id was passed or no invasion matches it; updateTime then falls back to
     * the report time.
     */
    private Invasion invasion;

    @Override
    public void onDayChanged(Date currentDate) {
        // Callbacks can arrive after the dialog is detached, when its views are gone.
        if (getActivity() == null || !isAdded()) return;
        // Both steps touch views, so they are posted to the UI thread rather than run on the
        // caller's thread.
        GameEngineController.runOnUiThread(this::updateDivisionCost);
        GameEngineController.runOnUiThread(this::updateTime);
    }

    @Override
    public void populationChanged() {
        // The date is ignored by onDayChanged, so a population change reuses the same cost and
        // time refresh.
        onDayChanged(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle data = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.layout.dialog_spy_sabotage, true);
        // Without a view or arguments nothing can be shown, so the dialog closes itself and
        // returns no view.
        if (view == null || data == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        setTextButton(R.string.espionage_btn_title_send);

        isSpy = data.getBoolean("isSpy", false);
        countryId = BundleUtil.getCountyId(data);
        // Zero means the mission is not tied to an invasion; isHaveTimeToEspionage allows it
        // unconditionally and the spy Division then gets the report time.
        final int invasionId = data.getInt("InvasionId", 0);
        invasion = InvasionController.getInstance().getInvasionById(invasionId);

        // Checked before any view setup so a rejected invasion only posts the info event and
        // returns no view.
        if (!isHaveTimeToEspionage(invasionId)) {
            dismiss();
            GameEngineController.onEvent(EventType.BASE_INFO,
                    new BundleUtil().mes(R.string.espionage_not_enough_days_left).get());
            return null;
        }
        final SpiesController spiesController = SpiesController.getInstance();
        final SaboteurController saboteurController = SaboteurController.getInstance();

        HighlightController.getInstance().setImageViewListener(
                view.findViewById(R.id.resourceGoldIcon), OtherResourceType.GOLD.name()
        );

        ((OpenSansTextView) view.findViewById(R.id.countryName))
                .setText(CountryConstants.namesId[countryId]);
        costText = (OpenSansTextView) view.findViewById(R.id.espionageCost);

        quantity = (OpenSansEditText) view.findViewById(R.id.quantity);
        // Clearing the transformation method makes the field display the typed characters
        // unchanged.
        quantity.setTransformationMethod(null);

        maxQuantity = (ImageButton) view.findViewById(R.id.maxQuantity);
        constructionAmount = (OpenSansTextView) view.findViewById(R.id.constructionAmount);
        warningLimit = (OpenSansTextView) view.findViewById(R.id.warningLimit);
        tvTimeNeeded = (OpenSansTextView) view.findViewById(R.id.tvTimeNeeded);

        // Weights 60 and 40 split the row between the label and the input.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 60);
        constructionAmount.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 40);
        quantity.setLayoutParams(params1);

        // The time label is filled now, before the spy or saboteur branch runs, and updated again
        // on each day change.
        updateTime();

        if (isSpy) {
            Glide.with(GameEngineController.getContext()).load(R.drawable.ic_spy_background).into(backgroundView);

            // The price per spy is looked up with this country's report time, so different targets
            // can cost different amounts.
            divisionCost = spiesController.getCostPerSpy(spiesController.getReportTime(countryId));
            constructionAmount.setText(String.format("%s:", GameEngineController.getString(R.string.espionage_edit_text_hint_number_spies)));
            warningLimit.setText(R.string.espionage_dialog_not_enough_spies);
        } else {
            Glide.with(GameEngineController.getContext()).load(R.drawable.ic_saboter_background).into(backgroundView);

            divisionCost = saboteurController.getCostPerSaboteur(saboteurController.getReportTime(countryId));
            constructionAmount.setText(String.format("%s:", GameEngineController.getString(R.string.espionage_edit_text_hint_number_saboteurs)));
            warningLimit.setText(R.string.saboteurs_dialog_not_enough_saboteurs);
        }

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The target may have disappeared while the dialog was open; an info event is
                // posted and nothing is sent.
                if (GameEngineController.getInstance().getCountriesController().getCountryById(countryId) == null) {
                    GameEngineController.onEvent(EventType.EVENT_INFO,
                            new BundleUtil().mes(GameEngineController.getString(R.string.trade_annexed_country_name)).get());
                    return;
                } else {
                    // An annexed target is rejected with a news message naming it.
                    AnnexedCountry annexedCountryById = AnnexationController.getInstance().getAnnexedCountryById(countryId);
                    if (annexedCountryById != null) {
                        GameEngineController.onEvent(EventType.EVENT_INFO,
                                new BundleUtil().mes(GameEngineController.getString(R.string.news_annexation, annexedCountryById.getName())).get());
                        return;
                    }
                }
                final BigDecimal amount = quantity.getTextDecimal();
                if (amount.compareTo(BigDecimal.ZERO) > 0) {
                    PlayerCountry playerCountry = PlayerCountry.getInstance();

                    // Free agents are the population segment minus those already on missions.
                    BigDecimal availableAgents;
                    if (isSpy) {
                        availableAgents = playerCountry.getSegmentByType(PopulationSegmentType.SPIES).getCount()
                                .subtract(spiesController.getWorkingSpies());
                    } else {
                        availableAgents = playerCountry.getSegmentByType(PopulationSegmentType.SABOTEURS).getCount()
                                .subtract(saboteurController.getWorkingSaboteurs());
                    }
                    // When too few agents are free, the deficit is requested as a draft instead of
                    // sending; e.g. asking for 15 with 10 free drafts 5, and the dialog stays
                    // open.
                    if (amount.compareTo(availableAgents) > 0) {
                        int diff = amount.subtract(availableAgents).intValue();
                        if (isSpy) {
                            GameEngineController.onEvent(EventType.POPULATION_DRAFT,
                                    new BundleUtil().type(PopulationSegmentType.SPIES.name()).mes(diff).get());
                        } else {
                            GameEngineController.onEvent(EventType.POPULATION_DRAFT,
                                    new BundleUtil().type(PopulationSegmentType.SABOTEURS.name()).mes(diff).get());
                        }
                    } else if (isSpy) {
                        // The gold cost is passed to the gems controller, and the Division is sent
                        // only in its callback; an invasion-free mission uses the report time, and
                        // the last value is random between 1 and reportTime − 1.
                        ResourceCostAdapter adapter = new ResourceCostAdapter(1);
                        adapter.addResource(OtherResourceType.GOLD, cost);

                        GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                            Division division = new Division(countryId, invasionId, amount.toString(), 1,
                                    invasionId == 0 ? spiesController.getReportTime(countryId) : 0, 0, RandomHelper.randomBetween(1, spiesController.getReportTime(countryId) - 1));
                            spiesController.sendDivision(division);
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            dismiss();
                        });
                    } else {
                        // An existing defensive alliance first asks for confirmation; the stored
                        // callback sends the saboteurs only if the player confirms.
                        if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasDefensiveAlliance() == 1) {
                            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                                    new BundleUtil().mes(R.string.tip_terminate_alliance_before_attack)
                                            .confirm(StorageListener.put(() -> {
                                                sendSabotageDivision(amount);
                                            })).get());
                        } else {
                            sendSabotageDivision(amount);
                        }
                    }

                } else {
                    // A zero or negative quantity just closes the dialog.
                    dismiss();
                }
            }
        });
        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                BigDecimal amount = quantity.getTextDecimal();
                PlayerCountry playerCountry = PlayerCountry.getInstance();

                // The product is truncated to whole gold; e.g. 3 agents at 2.5 gives 7, raised to
                // the minimum of 10 below, while 0 agents costs 0.
                cost = amount.multiply(divisionCost).setScale(0, RoundingMode.DOWN);

                if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    cost = BigDecimal.ZERO;
                } else if (cost.compareTo(BigDecimal.TEN) < 0) {
                    cost = BigDecimal.TEN;
                }

                costText.setText(NumberHelp.get(cost));
                // The cost turns dark red when the player's gold does not cover it.
                if (PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.GOLD, cost)) {
                    costText.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorBlackText));
                } else {
                    costText.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkRed));
                }

                BigDecimal availableAgents;
                if (isSpy) {
                    availableAgents = playerCountry.getSegmentByType(PopulationSegmentType.SPIES).getCount()
                            .subtract(spiesController.getWorkingSpies());
                } else {
                    availableAgents = playerCountry.getSegmentByType(PopulationSegmentType.SABOTEURS).getCount()
                            .subtract(saboteurController.getWorkingSaboteurs());
                }
                // Mirrors the yes-button check: more than the free agents changes the button to
                // hiring and shows the warning.
                if (amount.compareTo(availableAgents) > 0) {
                    yesButton.setText(String.format("+ %s", GameEngineController.getContext().getString(R.string.hire)));
                    warningLimit.setVisibility(View.VISIBLE);
                } else {
                    yesButton.setText(R.string.espionage_btn_title_send);
                    warningLimit.setVisibility(View.GONE);
                }
            }
        });
        maxQuantity.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                BigDecimal result;
                BigDecimal tmpRes;
                // Limited both by the available maximum and by what the budget can pay for
                if (isSpy) {
                    // The result is the smaller of the controller's maximum (absolute value, whole
                    // number) and the agents the budget can pay for; e.g. a budget of 1000 at 30
                    // per agent allows 33.
                    result = spiesController.getMaxSpies().abs().setScale(0, RoundingMode.DOWN);
                    // A zero price would make the division fail, so the budget limit becomes 0,
                    // which also forces the result to 0.
                    if (divisionCost.compareTo(BigDecimal.ZERO) != 0) {
                        tmpRes = new BigDecimal(String.valueOf(PlayerCountry.getInstance().getMainResources().getBudget())).setScale(0, RoundingMode.DOWN);
                        tmpRes = tmpRes.divide(divisionCost, 0, RoundingMode.DOWN);
                    } else {
                        tmpRes = BigDecimal.ZERO;
                    }
                    // Taking tmpRes when it is not larger keeps the minimum of the two limits.
                    if (result.compareTo(tmpRes) >= 0) {
                        result = tmpRes;
                    }
                } else {
                    result = saboteurController.getMaxSaboteurs().abs().setScale(0, RoundingMode.DOWN);
                    if (divisionCost.compareTo(BigDecimal.ZERO) != 0) {
                        tmpRes = new BigDecimal(String.valueOf(PlayerCountry.getInstance().getMainResources().getBudget())).setScale(0, RoundingMode.DOWN);
                        tmpRes = tmpRes.divide(divisionCost, 0, RoundingMode.DOWN);
                    } else {
                        tmpRes = BigDecimal.ZERO;
                    }
                    if (result.compareTo(tmpRes) >= 0) {
                        result = tmpRes;
                    }
                }
                quantity.setText(result);
                quantity.setSelection(quantity.length());
                // The cost is recomputed here with the same truncation and minimum-10 rule as the
                // quantity listener, so the label matches the chosen count.
                cost = result.multiply(divisionCost).setScale(0, RoundingMode.DOWN);

                if (result.compareTo(BigDecimal.ZERO) == 0) {
                    cost = BigDecimal.ZERO;
                } else if (cost.compareTo(BigDecimal.TEN) < 0) {
                    cost = BigDecimal.TEN;
                }

                costText.setText(NumberHelp.get(cost));
            }
        });

        quantity.setDefaultTextOne();

        setInputMethodManager(view, R.id.constraint);
        return view;
    }

    /**
     * Pays the current cost field, then sends saboteurs in the purchase callback; both outcomes
     * refresh military actions and close the dialog.
     */
    public void sendSabotageDivision(final BigDecimal amount) {
        SaboteurController saboteurController = SaboteurController.getInstance();

        ResourceCostAdapter adapter = new ResourceCostAdapter(1);
        adapter.addResource(OtherResourceType.GOLD, cost);

        GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
            // While the country is still on sabotage cooldown no Division is sent; an info event
            // for that country is shown instead.
            if (saboteurController.getCooldownTime(countryId) > 0) {
                GameEngineController.onEvent(EventType.SABOTAGE_INFO, new BundleUtil().id(countryId).get());
            } else {
                if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasDefensiveAlliance() == 1) {
                    // The alliance is broken only here, after payment, which covers the confirmed
                    // path from the yes button.
                    DiplomacyController.getInstance().breakDefensiveAllianceForAttack(countryId);
                }
                // Saboteur missions always use the report time and 30 as the third and
                // second-to-last values, and a random value between 1 and reportTime − 1.
                saboteurController.sendDivision(
                        new Division(countryId, 0, amount.toString(), 1,
                                saboteurController.getReportTime(countryId), 30,
                                RandomHelper.randomBetween(1, saboteurController.getReportTime(countryId) - 1))
                );
                GameEngineController.onEvent(EventType.BASE_INFO,
                        new BundleUtil().mes(R.string.dialog_saboteurs_dispatched_wait_result).get());
                // The country info dialog and the countries screen are refreshed so they reflect
                // the dispatched mission.
                UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                UpdatesListener.updateFrag(CountriesActivity.class);
            }
            UpdatesListener.update(MilitaryActionsUpdated.class);
            dismiss();
        });
    }

    @Override
    public void bigResearchUpdated(BigResearchType type) {
        // Only the espionage and sabotage cost research types change the per-agent price; any
        // other type is ignored.
        switch (type) {
            case MILITARY_FIVE_ESPIONAGE_COSTS:
            case MILITARY_FIVE_SABOTAGE_COSTS:
                SpiesController spiesController = SpiesController.getInstance();
                SaboteurController saboteurController = SaboteurController.getInstance();
                if (isSpy) {
                    divisionCost = spiesController.getCostPerSpy(spiesController.getReportTime(countryId));
                } else {
                    divisionCost = saboteurController.getCostPerSaboteur(saboteurController.getReportTime(countryId));
                }
                // The new price reaches the cost label only after the quantity field is refreshed
                // on the UI thread.
                GameEngineController.runOnUiThread(this::updateDivisionCost);
                break;
            default:
        }
    }

    @Override
    public void countryAnnexed(List<CountryOnGdx> countries) {
        // Closes the dialog if the target is among the annexed countries, because sending to it
        // would then be rejected.
        for (int i = countries.size() - 1; i >= 0; i--) {
            if (countries.get(i).getCountryId() == countryId) {
                dismiss();
            }
        }
    }

    @Override
    public void countryDeleted(int countryId) {
        // The parameter shadows the field, so the target is compared through this.countryId.
        if (this.countryId == countryId) {
            dismiss();
        }
    }

    public void updateDivisionCost() {
        // The field is null before onCreateView sets it or when onCreateView returned early.
        if (quantity == null) return;
        quantity.updateText();
    }

    public void updateTime() {
        if (tvTimeNeeded != null) {
            // Without an invasion the saboteur controller's report time is shown; with one, half
            // of the invasion's remaining days.
            if (invasion == null) {
                tvTimeNeeded.setText(String.valueOf(SaboteurController.getInstance().getReportTime(countryId)));
            } else {
                tvTimeNeeded.setText(String.valueOf(invasion.getDaysLeft() / 2));
            }
        }
    }

    /**
     * Returns false only when an invasion with this id is found and either has fewer than 10 days
     * left or has getIsAttack() equal to 0; an id of 0 or no matching invasion returns true.
     */
    private boolean isHaveTimeToEspionage(int invasionId) {
        if (invasionId == 0) return true;
        List<Invasion> invasions = GameEngineController.getInstance().getInvasionController().getInvasions();
        for (Invasion invasion : invasions) {
            if (invasion.getInvasionId() == invasionId && (invasion.getDaysLeft() < 10 || invasion.getIsAttack() == 0)) {
                return false;
            }
        }
        return true;
    }
}
