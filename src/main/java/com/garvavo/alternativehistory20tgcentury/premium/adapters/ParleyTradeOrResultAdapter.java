/*
 * Builds and binds the rows of a parley trade dialog for one invasion, and prices them against a
 * gold target. The constructor first calls calculateGoldSuccess to set goldSuccess from the
 * budget, the power ratio and the armies of matching invasions. It then either seeds five blank
 * rows for the player to fill (WE_OFFER, WE_DEMAND) or randomly generates what the other side
 * offers or demands, with amounts sized from goldSuccess. onBindViewHolder is handed a view per
 * position, and row edits, adds and cancels all feed setProcentChance, which compares the rows'
 * summed current gold with goldSuccess. acceptParley and getCalcCoefTrade read the same shared
 * parleyTradeItems list.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.graphics.Rect;
import android.text.Editable;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.ParleyTradeOrResultActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CaravanController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.TradeRatesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.ParleyTradeItem;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.SoftKeyboardCloser;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpinnerWithHeader;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParleyTradeOrResultAdapter {
    /**
     * The resource kind the other side trades; for OTHER_ dialogs the constructor may replace
     * NOTHING with a random pick.
     */
    private IndustryType resourcesOffer;
    /**
     * Multiplier applied to the raw gold target in calculateGoldSuccess; getCalcCoefTrade adjusts
     * it from how the last deal compared with the target.
     */
    private BigDecimal coefTrade;
    /**
     * For WE_ dialogs, indexes 0 to 2 are resource slots, 3 is the add row and 4 is the chance
     * row; onBindViewHolder relies on these positions.
     */
    private List<ParleyTradeItem> parleyTradeItems;
    /**
     * Last success chance computed by setProcentChance, from 0 to 100 with two decimals.
     */
    private BigDecimal procentDecimal;
    private ParleyDialogType parleyDialogType;
    /**
     * Chance row text view, null until position 4 is bound; until then setProcentChance only
     * stores procentDecimal.
     */
    private NewsTextView procentChance;
    public UpdateFakeAdapter mListener;
    /**
     * Gold value a deal should be worth, derived in calculateGoldSuccess and used both to size
     * generated offers and as the yardstick for the chance.
     */
    private BigDecimal goldSuccess;
    private Invasion invasion;
    /**
     * True when a generated offer or demand includes a gold row alongside or instead of resources.
     */
    private boolean goldOffer;

    public ParleyTradeOrResultAdapter(Invasion invasion, final ParleyDialogType parleyDialogType,  BigDecimal coefTrade1, IndustryType resourcesOffer, UpdateFakeAdapter listener) {
        super();
        this.invasion = invasion;
        this.parleyDialogType = parleyDialogType;
        this.coefTrade = coefTrade1;
        this.resourcesOffer = resourcesOffer;
        mListener = listener;

        parleyTradeItems = new ArrayList<>();
        // Must run before any row is built, because generated amounts below are divided out of
        // goldSuccess.
        calculateGoldSuccess();
        // WE_ dialogs start with five empty items that the player fills through the bound views;
        // their order fixes each row's role.
        if (parleyDialogType != ParleyDialogType.OTHER_OFFER && parleyDialogType != ParleyDialogType.OTHER_DEMAND) {
            ParleyTradeItem firstResourceRow = new ParleyTradeItem();
            ParleyTradeItem secondResourceRow = new ParleyTradeItem();
            ParleyTradeItem thirdResourceRow = new ParleyTradeItem();
            ParleyTradeItem addRow = new ParleyTradeItem();
            ParleyTradeItem chanceRow = new ParleyTradeItem();
            parleyTradeItems.add(firstResourceRow);
            parleyTradeItems.add(secondResourceRow);
            parleyTradeItems.add(thirdResourceRow);
            parleyTradeItems.add(addRow);
            parleyTradeItems.add(chanceRow);
        } else {
            // The other side picks what it offers or demands
            int randProc = RandomHelper.randomBetween(0, 100);
            // With NOTHING requested, four equal bands of randProc choose gold only, military,
            // fossil, or gold plus a random military or fossil type.
            if (resourcesOffer == IndustryType.NOTHING) {
                if (randProc < 25) {
                    goldOffer = true;
                    this.resourcesOffer = IndustryType.GOLD;
                } else if (randProc < 50) {
                    this.resourcesOffer = IndustryType.MILITARY;
                } else if (randProc < 75) {
                    this.resourcesOffer = IndustryType.FOSSIL;
                } else {
                    goldOffer = true;
                    if (RandomHelper.randomBetween(0, 100) < 50) {
                        this.resourcesOffer = IndustryType.MILITARY;
                    } else {
                        this.resourcesOffer = IndustryType.FOSSIL;
                    }
                }
            } else if (this.resourcesOffer == IndustryType.MILITARY || this.resourcesOffer == IndustryType.FOSSIL) {
                // When the kind is already MILITARY or FOSSIL, a gold row is added on a 50 percent
                // roll.
                goldOffer = randProc < 50;
            }

            int resCount;
            // Resource offers get one more than randomBetween(1, 2) rows, while gold-only offers
            // get a single row.
            if (this.resourcesOffer == IndustryType.MILITARY || this.resourcesOffer == IndustryType.FOSSIL) {
                int min = 1, max = 2;
                int random = RandomHelper.randomBetween(min, max);
                resCount = random + 1;
            } else {
                resCount = 1;
            }
            // Candidate type names for resource rows, shuffled so each generated offer picks
            // different types; fossil candidates come from getResButGold.
            List<String> stringMilitaryArray = new ArrayList<>();
            if (this.resourcesOffer == IndustryType.MILITARY) {
                for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
                    stringMilitaryArray.add(String.valueOf(MilitaryBuildingType.values()[i]));
                }
            } else if (this.resourcesOffer == IndustryType.FOSSIL) {
                for (int i = FossilBuildingType.getResButGold().length - 1; i >= 0; i--) {
                    stringMilitaryArray.add(String.valueOf(FossilBuildingType.getResButGold()[i]));
                }
            }
            Collections.shuffle(stringMilitaryArray);

            BigDecimal ammountPrice = new BigDecimal(0);
            List<ParleyTradeItem> parleyTemp = new ArrayList<>();
            // The loop counts down, so when gold is included it takes the first pass (i ==
            // resCount - 1) and uses one of the resCount slots.
            for (int i = resCount - 1; i >= 0; i--) {
                ParleyTradeItem tradeItem = new ParleyTradeItem();
                if ((goldOffer || this.resourcesOffer == IndustryType.GOLD) && i == (resCount - 1)) {
                    tradeItem.setNameType(String.valueOf(OtherResourceType.GOLD));
                    // Gold gets an equal share of the target with a floor of 1000, e.g.
                    // goldSuccess 3600 and resCount 3 give 1200.
                    tradeItem.setAmmount(goldSuccess.divide(BigDecimal.valueOf(resCount), 0, RoundingMode.HALF_EVEN).max(new BigDecimal(1000)));
                    parleyTradeItems.add(tradeItem);
                } else if (this.resourcesOffer == IndustryType.MILITARY || this.resourcesOffer == IndustryType.FOSSIL) {
                    tradeItem.setNameType(stringMilitaryArray.get(i));
                    BigDecimal buyPrice = new TradeRatesFactory().getBuyPriceForType(String.valueOf(tradeItem.getNameType()));
                    // A zero buy price is treated as 1 so the division below cannot fail and the
                    // amount simply equals the gold share.
                    if (buyPrice.equals(BigDecimal.ZERO)) {
                        buyPrice = BigDecimal.ONE;
                    }
                    // Amount is the gold share divided by the unit price, at least 1, e.g. 3600 /
                    // (3 * 50) gives 24 units.
                    tradeItem.setAmmount(goldSuccess.divide(BigDecimal.valueOf(resCount).multiply(buyPrice) , 0, RoundingMode.HALF_EVEN).max(BigDecimal.ONE));
                    parleyTradeItems.add(tradeItem);
                    parleyTemp.add(tradeItem);
                    // Running gold value of the resource rows only, used for the minimum-value
                    // check below.
                    ammountPrice = ammountPrice.add(buyPrice.multiply(tradeItem.getAmmount()));
                }
            }
            // If the resource rows together are worth under 1000 gold, each row is scaled so its
            // share reaches about 1000 / rows, plus 20 percent.
            if ((this.resourcesOffer == IndustryType.MILITARY || this.resourcesOffer == IndustryType.FOSSIL) && ammountPrice.compareTo(new BigDecimal(1_000)) == -1) {
                for (ParleyTradeItem parley : parleyTemp) {
                    BigDecimal buyPrice = new TradeRatesFactory().getBuyPriceForType(String.valueOf(parley.getNameType()));
                    BigDecimal ammount = parley.getAmmount().multiply(buyPrice);
                    // Rounding up keeps the factor at least 1, e.g. two rows, one worth 200: 1000
                    // / (200 * 2) = 2.5, rounded to 3, so 4 units become 3 * 1.2 * 4 = 14.4.
                    BigDecimal coef = new BigDecimal(1000).divide( ammount.multiply(new BigDecimal(parleyTemp.size())), 0, RoundingMode.UP);
                    parley.setAmmount(coef.multiply(new BigDecimal(1.2)).multiply(parley.getAmmount()));
                }
                // The list is swapped for the resource rows alone, so any gold row built above is
                // not part of the result in this case.
                parleyTradeItems = parleyTemp;
            }
        }
        // Computes the initial chance; procentChance is still null here, so only procentDecimal is
        // set.
        setProcentChance();
    }

    /**
     * Accepts only dialogs in which the player receives goods, and only when the rows are worth
     * more than zero gold; returns whether a caravan was created.
     */
    public boolean acceptParley() {
         if (parleyDialogType == ParleyDialogType.WE_DEMAND || parleyDialogType == ParleyDialogType.OTHER_OFFER) {
             BigDecimal globalSumm = BigDecimal.ZERO;
             for (ParleyTradeItem r : parleyTradeItems) {
                 globalSumm = globalSumm.add(r.getCurrentGold());
             }
             if (globalSumm.compareTo(BigDecimal.ZERO) > 0) {
                 // The caravan goes to the invasion's target country and carries the current row
                 // list.
                 CaravanController.getInstance().createParleyCaravan(invasion.getTargetCountryId(), parleyTradeItems);
                 return true;
             }
         }
         return false;
    }

    /**
     * Computes goldSuccess as (base + base * ratio + exchange), with a research multiplier, times
     * coefTrade. Base is 30 times budget growth with a floor of 100, so base is at least 3000.
     * Example: growth 50 gives base 3000; ratio 0.2 gives 3600 for an invasion, and in defence the
     * negated ratio gives 2400.
     */
    public void calculateGoldSuccess() {
        Double gold = PlayerCountry.getInstance().getMainResources().getBudgetGrowth();
        if (gold < 100) {
            gold = 100.0;
        }
        BigDecimal base  = new BigDecimal(gold).multiply(BigDecimal.valueOf(30));
        BigDecimal ratio = InvasionController.getInstance().getRatioPowerProcent(invasion);
        BigDecimal totalPower = BigDecimal.ZERO;

        BigDecimal totalExchange = BigDecimal.ZERO;
        ArrayList<Invasion> invasions = InvasionController.getInstance().getEqualInvasionAttack(invasion);
        Country targetCountry = null;
        BigDecimal populationPart = BigDecimal.ZERO;
        // In defence the other side is the invader and the population share comes from the player;
        // in an invasion both come from the target. Other action types leave targetCountry null
        // and skip the exchange term.
        if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) {
            targetCountry = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId());
            ratio = ratio.negate();
            populationPart = new BigDecimal( PlayerCountry.getInstance().getMainResources().getPopulation().divide(BigInteger.valueOf(24)));
        } else if (invasion.getMilitaryAction() == MilitaryActionType.INVASION) {
            targetCountry = CountriesController.getInstance().getCountryById(invasion.getTargetCountryId());
            populationPart = new BigDecimal( targetCountry.getMainResources().getPopulation().divide(BigInteger.valueOf(24)));
        }

        if (targetCountry != null) {
            // Each matching invasion adds its army's mercenary cost scaled by travel days, e.g.
            // cost 10000 over 20 days gives 10000 * 20 / 2000 = 100.
            int days = targetCountry.getTravellingDays();
            for (int i = invasions.size() - 1; i >= 0; i--) {
                BigDecimal income = BigDecimal.ZERO;
                for (int j = ArmyUnitType.values().length - 1; j >= 0; j--) {
                    income = income.add(new BigDecimal(invasions.get(i).getAmountByType(ArmyUnitType.values()[j])).multiply(new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(ArmyUnitType.values()[j]))));
                    // totalPower is declared outside the invasion loop, so each invasion's share
                    // is measured with the power summed so far.
                    totalPower = totalPower.add(new BigDecimal(invasions.get(i).getAmountByType(ArmyUnitType.values()[j])).multiply(PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.values()[j]).getStrengthWithLevelAndOfficers()));
                }
                income = income.multiply(BigDecimal.valueOf(days)).divide(BigDecimal.valueOf(2000), 4, RoundingMode.HALF_EVEN);
                // Only armies with a positive cost add a population part: a twenty-fourth of the
                // population times the power share, capped at 1.
                if (income.compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal tempPowerDivide;
                     if (invasion.getMilitaryAction() == MilitaryActionType.INVASION) {
                         // The power share is measured against the target's military potential in
                         // an invasion and against the player's otherwise.
                         tempPowerDivide = totalPower.divide(new BigDecimal(targetCountry.getMilitaryTotalPotential()), 4, RoundingMode.HALF_EVEN);
                     } else {
                         tempPowerDivide = totalPower.divide(new BigDecimal(PlayerCountry.getInstance().getMilitaryTotalPotential()), 4, RoundingMode.HALF_EVEN);
                     }
                     if (tempPowerDivide.compareTo(BigDecimal.ONE) > 0) {
                         tempPowerDivide = BigDecimal.ONE;
                     }
                     income = income.add(populationPart.multiply(tempPowerDivide));
                }
                if (invasion.getMilitaryAction() == MilitaryActionType.INVASION) {
                    totalExchange = totalExchange.add(income);
                } else {
                    // Outside invasions each invasion's exchange counts at half value.
                    totalExchange = totalExchange.add(income.divide(BigDecimal.valueOf(2), 4, RoundingMode.HALF_EVEN));
                }
            }
        }
        BigDecimal summTemp = base.add(base.multiply(ratio)).add(totalExchange);
        if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) {
            // Finished diplomacy research lowers the target by 10 percent in defence and raises it
            // by 10 percent in an invasion.
            if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_TWO_THEY_OVERESTIMATE)) {
                summTemp = summTemp.multiply(new BigDecimal(0.9));
            }
        } else if (invasion.getMilitaryAction() == MilitaryActionType.INVASION) {
            if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_THREE_LIFE_OVER_GOLD)) {
                summTemp = summTemp.multiply(new BigDecimal(1.1));
            }
        }

        goldSuccess = summTemp.multiply(coefTrade);
    }

    /**
     * For WE_ dialogs, moves coefTrade by half the relative gap between the rows' value and
     * goldSuccess, then recomputes goldSuccess with the new factor. Example: value 4800 against
     * 3600 gives (4800 - 3600) / 7200 = 0.1667, so coefTrade grows by 16.67 percent. Other dialog
     * types keep coefTrade and only refresh goldSuccess.
     */
    public BigDecimal getCalcCoefTrade() {
        if (parleyDialogType == ParleyDialogType.WE_DEMAND || parleyDialogType == ParleyDialogType.WE_OFFER) {
            BigDecimal globalSumm = BigDecimal.ZERO;
            for (ParleyTradeItem r : parleyTradeItems) {
                globalSumm = globalSumm.add(r.getCurrentGold());
            }
            // Skipping a zero target avoids dividing by zero; coefTrade is then left unchanged.
            if (goldSuccess.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal value = globalSumm.subtract(goldSuccess).divide(BigDecimal.valueOf(2).multiply(goldSuccess), 4, RoundingMode.HALF_EVEN);
                coefTrade = coefTrade.multiply(value.add(BigDecimal.ONE));
            }
        }
        calculateGoldSuccess();
        return coefTrade;
    }

    public BigDecimal getCoefTrade() {
        return coefTrade;
    }

    public List<ParleyTradeItem> getParleyTradeItems() {
        return parleyTradeItems;
    }

    public BigDecimal getProcentDecimal() {
        return procentDecimal;
    }

    public IndustryType getResourcesOffer() {
        return resourcesOffer;
    }

    /**
     * Binds one row by position. For WE_ dialogs, 4 is the chance row, 3 is the add row with a
     * resource spinner, and any other position is an editable resource slot. For OTHER_ dialogs
     * every row is a read-only line. A new ViewHolder is built each call, so view lookups and
     * listeners are set again on every bind.
     */
    public void onBindViewHolder(View child, final int position) {
        final ViewHolder holder = new ViewHolder(child);
        final ParleyTradeItem tradeItem = parleyTradeItems.get(position);
        if (this.parleyDialogType == ParleyDialogType.WE_DEMAND || this.parleyDialogType == ParleyDialogType.WE_OFFER) {
            if (position == 4) {
                holder.addIcon.setVisibility(View.GONE);
                holder.resourceIcon.setVisibility(View.GONE);
                holder.textAddResources.setVisibility(View.VISIBLE);
                holder.textAddResources.setGravity(Gravity.START);
                holder.cancelButton.setVisibility(View.GONE);
                holder.maxQuantity.setVisibility(View.GONE);
                holder.quantity.setVisibility(View.GONE);
                // Keeping this view lets later setProcentChance calls write the chance text
                // directly.
                procentChance = holder.textAddResources;
                setProcentChance();
            } else if (position == 3) {
                holder.addIcon.setVisibility(View.VISIBLE);
                holder.resourceIcon.setVisibility(View.GONE);
                holder.textAddResources.setVisibility(View.VISIBLE);
                holder.textAddResources.setGravity(Gravity.START);
                holder.cancelButton.setVisibility(View.GONE);
                holder.maxQuantity.setVisibility(View.GONE);
                holder.quantity.setVisibility(View.GONE);
                holder.textAddResources.setText(R.string.parley_add_requirements);
                List<MilitaryBuildingType> parleyType = new ArrayList<>();
                List<String> parleyTypeTitle = new ArrayList<>();
                List<FossilBuildingType> parleyFossilType = new ArrayList<>();
                List<String> parleyFossilTypeTitle = new ArrayList<>();
                final PlayerCountry country = PlayerCountry.getInstance();
                // The spinner lists only types the player holds above zero when offering; when
                // demanding it lists every type, since the goods come from the other side.
                for (int i = 0; i < MilitaryBuildingType.values().length; i ++) {
                    if (country.getMilitaryResources().getAmountByType(MilitaryBuildingType.values()[i]).compareTo(BigDecimal.ZERO) > 0  || parleyDialogType == ParleyDialogType.WE_DEMAND) {
                        parleyType.add(MilitaryBuildingType.values()[i]);
                        String message = GameEngineController.getString(StringsFactory.getProduction(MilitaryBuildingType.values()[i].name()));
                        parleyTypeTitle.add(message);
                    }
                }
                for (int i = 0; i < FossilBuildingType.getResButGold().length; i ++) {
                    // Fossil holdings are compared after truncation to an integer, so a fractional
                    // amount below 1 is not offered.
                    if (country.getFossilResources().getAmountByType(FossilBuildingType.getResButGold()[i]).toBigInteger().compareTo(BigInteger.ZERO) > 0 || parleyDialogType == ParleyDialogType.WE_DEMAND) {
                        parleyFossilType.add(FossilBuildingType.getResButGold()[i]);
                        String message = GameEngineController.getString(StringsFactory.getProduction(FossilBuildingType.getResButGold()[i].name()));
                        parleyFossilTypeTitle.add(message);
                    }
                }
                final ParleySelectResourcesSpinnerAdapter parleyAdapter = new ParleySelectResourcesSpinnerAdapter(parleyType, parleyTypeTitle, parleyFossilType, parleyFossilTypeTitle);
                holder.parleySpinner.setHeader("");
                // Popup inset as fractions of the screen, one eleventh of the width and about 30
                // percent of the height, passed to the header spinner.
                double left = DisplayMetricsHelper.getScreenWidth()/11.0;
                double top = DisplayMetricsHelper.getScreenHeight()/3.37;
                double right = DisplayMetricsHelper.getScreenWidth()/11.0;
                double base = DisplayMetricsHelper.getScreenHeight()/3.37;
                Rect rect = new Rect((int) left, (int) top, (int) right, (int) base);

                holder.parleySpinner.setPopupRect(rect);
                holder.parleySpinner.setAdapter(parleyAdapter);
                holder.parleySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int i, long id) {
                        // Selection is handled on the UI thread because it mutates the shared item
                        // list and triggers a rebuild through mListener.
                        if (i != -1) {
                            GameEngineController.runOnUiThread(() -> {
                                final String item = String.valueOf(parleyAdapter.getItem(i));
                                // A blank spinner entry comes through String.valueOf as "null" and
                                // is ignored.
                                if (item.equals("null")) {
                                    return;
                                }
                                // A type already in any row is not added twice.
                                for (int j = parleyTradeItems.size() - 1; j >= 0; j--) {
                                    if (parleyTradeItems.get(j).getNameType().equals(item)) {
                                        return;
                                    }
                                }
                                ParleyTradeItem tradeItem1 = null;
                                // The pick fills the first empty slot among indexes 0 to 2; with
                                // all three taken the selection is dropped.
                                if (parleyTradeItems.get(0).getNameType().equals("")) {
                                    tradeItem1 = parleyTradeItems.get(0);
                                } else if (parleyTradeItems.get(1).getNameType().equals("")) {
                                    tradeItem1 = parleyTradeItems.get(1);
                                } else if (parleyTradeItems.get(2).getNameType().equals("")) {
                                    tradeItem1 = parleyTradeItems.get(2);
                                }
                                if (tradeItem1 != null) {
                                    tradeItem1.setNameType(item);
                                    mListener.updateFakeAdapter();
                                }
                            });
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
                // Touches on the label or icon are rewritten as ACTION_UP and passed to the
                // spinner, so tapping the row opens the spinner's list.
                holder.textAddResources.setOnTouchListener((v, event) -> {
                    event.setAction(MotionEvent.ACTION_UP);
                    holder.parleySpinner.onTouchEvent(event);
                    return false;
                });
                holder.addIcon.setOnTouchListener((v, event) -> {
                    event.setAction(MotionEvent.ACTION_UP);
                    holder.parleySpinner.onTouchEvent(event);
                    return false;
                });
            } else {
                // Arabic layouts align the info block to the start and other locales to the end.
                if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
                    holder.resourceInfoLayout.setGravity(Gravity.START);
                } else {
                    holder.resourceInfoLayout.setGravity(Gravity.END);
                }
                holder.addIcon.setVisibility(View.GONE);
                holder.textAddResources.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                if (parleyDialogType == ParleyDialogType.WE_DEMAND) {
                    // INVISIBLE rather than GONE keeps the layout the same while hiding the max
                    // button, which fills in the player's own stock and does not apply to demands.
                    holder.maxQuantity.setVisibility(View.INVISIBLE);
                } else {
                    holder.maxQuantity.setVisibility(View.VISIBLE);
                }
                holder.quantity.setVisibility(View.VISIBLE);
                // A null transformation method shows the typed digits as plain text.
                holder.quantity.setTransformationMethod(null);
                holder.quantity.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        holder.quantity.requestFocusFromTouch();
                    }
                });
                // The amount is set before the watcher is attached, so binding does not itself
                // trigger a recalculation.
                holder.quantity.setText(tradeItem.getAmmount());
                holder.quantity.addTextChangedListener(new TextChangedListener() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        BigDecimal ammountResource = holder.quantity.getTextDecimal();
                        // Equal values return early, so re-setting the same text does not
                        // recompute the chance.
                        if (tradeItem.getAmmount().compareTo(ammountResource) == 0) {
                            return;
                        }
                        if (parleyDialogType == ParleyDialogType.WE_OFFER) {
                            tradeItem.setAmmount(ammountResource);
                        } else if (parleyDialogType == ParleyDialogType.WE_DEMAND) {
                            tradeItem.setAmmount(ammountResource);
                        }
                        setProcentChance();
                    }
                });

                holder.resourceIcon.setVisibility(View.VISIBLE);
                holder.resourceIcon.setImageResource(IconFactory.getResourceTrade(tradeItem.getNameType()));
                holder.textAddResources.setText(String.format("%s:", GameEngineController.getString(StringsFactory.getProduction(tradeItem.getNameType()))));
                holder.cancelButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        SoftKeyboardCloser.hideSoftKeyboard((ParleyTradeOrResultActivity) GameEngineController.getContext());
                        GameEngineController.runOnUiThread(() -> {
                            // An emptied name marks the slot free, which is what the add row's
                            // slot search looks for, and the zero amount removes it from the value
                            // sum.
                            tradeItem.setNameType("");
                            tradeItem.setAmmount(BigDecimal.ZERO);
                            mListener.updateFakeAdapter();
                            setProcentChance();
                        });
                    }
                });
                holder.maxQuantity.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        GameEngineController.runOnUiThread(() -> {
                            // Fills in the player's whole stock of this type, rounded down to
                            // whole units.
                            tradeItem.setAmmount(PlayerCountry.getInstance().getResourcesByType(tradeItem.getNameType()).setScale(0, RoundingMode.DOWN));
                            mListener.updateFakeAdapter();
                            setProcentChance();
                        });
                    }
                });

                // Arabic rows get a fifth of the screen width for the info block, other locales
                // get a quarter, plus start-aligned row params.
                if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
                    holder.itemRow2.setGravity(Gravity.END);
                    double fourDisplay = DisplayMetricsHelper.getScreenWidth() / 5;
                    int t = (int) fourDisplay;
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(t, ViewGroup.LayoutParams.WRAP_CONTENT);
                    holder.resourceInfoLayout.setLayoutParams(lp2);
                } else {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.START;
                    holder.itemRow.setLayoutParams(lp);
                    double fourDisplay = DisplayMetricsHelper.getScreenWidth() / 4;
                    int t = (int) fourDisplay;
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(t, ViewGroup.LayoutParams.WRAP_CONTENT);
                    holder.resourceInfoLayout.setLayoutParams(lp2);
                }
            }
        } else if (parleyDialogType == ParleyDialogType.OTHER_DEMAND || parleyDialogType == ParleyDialogType.OTHER_OFFER) {
            holder.addIcon.setVisibility(View.GONE);
            holder.resourceIcon.setVisibility(View.GONE);
            holder.textAddResources.setVisibility(View.VISIBLE);
            holder.textAddResources.setGravity(Gravity.CENTER);
            holder.maxQuantity.setVisibility(View.GONE);
            holder.quantity.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            // The line carries the resource name, the formatted amount and an img tag naming the
            // resource's icon entry, and is parsed through Html.fromHtml.
            String str1 = GameEngineController.getString(StringsFactory.getProduction(tradeItem.getNameType())) + ": " + NumberHelp.get(tradeItem.getAmmount()) + "  [img src=" + GameEngineController.getContext().getResources().getResourceEntryName(IconFactory.getResourceTrade(tradeItem.getNameType())) + "/]";
            holder.textAddResources.setText(Html.fromHtml(str1));
            // Demanded items the player does not have enough of are shown in dark red.
            if (parleyDialogType == ParleyDialogType.OTHER_DEMAND) {
                if (!PlayerCountry.getInstance().getHaveResourcesByType(tradeItem.getNameType(), tradeItem.getAmmount())) {
                    holder.textAddResources.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkRed));
                }
            }
        }
    }

    /**
     * Sets procentDecimal from the rows' summed current gold and goldSuccess, and refreshes the
     * chance row if it is bound. Demanding: goldSuccess * 100 / value, e.g. 3600 * 100 / 4800 =
     * 75. Offering: value * 100 / goldSuccess, e.g. 2400 * 100 / 3600 = 66.67. OTHER_ dialogs stay
     * at 0.
     */
    public void setProcentChance() {
        int procent;
        BigDecimal globalSumm = BigDecimal.ZERO;
        for (ParleyTradeItem r : parleyTradeItems) {
            globalSumm = globalSumm.add(r.getCurrentGold());
        }
        BigDecimal coefSuccessDecimal = BigDecimal.ZERO;
        if (parleyDialogType == ParleyDialogType.WE_DEMAND && globalSumm.compareTo(coefSuccessDecimal) > 0) {
            coefSuccessDecimal = goldSuccess.multiply(BigDecimal.valueOf(100)).divide(globalSumm, 2, RoundingMode.HALF_EVEN);
        } else if (parleyDialogType == ParleyDialogType.WE_OFFER && goldSuccess.compareTo(coefSuccessDecimal) > 0) {
            coefSuccessDecimal = globalSumm.multiply(BigDecimal.valueOf(100)).divide(goldSuccess , 2, RoundingMode.HALF_EVEN);
        } else if (globalSumm.compareTo(BigDecimal.ZERO) == 0 && parleyDialogType == ParleyDialogType.WE_DEMAND || goldSuccess.compareTo(BigDecimal.ZERO) == 0 && parleyDialogType == ParleyDialogType.WE_OFFER){
            coefSuccessDecimal = BigDecimal.valueOf(100);
        }
        // Results above 100, such as a small demand against a large target, are capped at 100.
        if (coefSuccessDecimal.compareTo(BigDecimal.valueOf(100)) > 0) {
            coefSuccessDecimal = BigDecimal.valueOf(100);
        }

        // The shown percent is truncated, so 66.67 is displayed as 66 while procentDecimal keeps
        // 66.67.
        procent = Integer.valueOf(coefSuccessDecimal.setScale(0, RoundingMode.DOWN).toString());

        procentDecimal = coefSuccessDecimal;
        if (procentChance != null) {
            String res = String.valueOf(procent) + "%";
            // Turkish places the percent sign before the number.
            if (GameEngineController.getContext().getString(R.string.curent_locale).equals("tr")) {
                res = "%" + String.valueOf(procent);
            }
            // The label is loaded first and its text read back, so the value can be appended after
            // a colon.
            procentChance.setText(R.string.parley_chance_success);
            procentChance.setText(procentChance.getText().toString().concat(": ").concat(res));
        }
    }

    /**
     * Looks up every view a row can use; each row kind in onBindViewHolder shows only some of them
     * and hides the rest.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView addIcon;
        ImageView resourceIcon;
        NewsTextView textAddResources;
        ImageView cancelButton;
        ImageView maxQuantity;
        OpenSansEditText quantity;
        SpinnerWithHeader parleySpinner;
        LinearLayout resourceInfoLayout;
        LinearLayout itemRow;
        LinearLayout itemRow2;

        public ViewHolder(View itemView) {
            super(itemView);
            addIcon = itemView.findViewById(R.id.addIcon);
            resourceIcon = itemView.findViewById(R.id.resourceIcon);
            textAddResources = itemView.findViewById(R.id.textAddResources);
            cancelButton = itemView.findViewById(R.id.cancelButton);
            maxQuantity = itemView.findViewById(R.id.maxQuantity);
            quantity = itemView.findViewById(R.id.quantity);
            parleySpinner = itemView.findViewById(R.id.parleySpinner);
            resourceInfoLayout = itemView.findViewById(R.id.resourceInfoLayout);
            itemRow = itemView.findViewById(R.id.itemRow);
            itemRow2 = itemView.findViewById(R.id.itemRow2);
        }
    }

    /**
     * Callback the adapter fires after a slot's type or amount changes, so the owner can rebuild
     * the displayed rows.
     */
    public interface UpdateFakeAdapter {
        void updateFakeAdapter();
    }
}
