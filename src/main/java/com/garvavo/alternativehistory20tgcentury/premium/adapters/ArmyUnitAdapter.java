/*
 * Backs a list for choosing how many of each army unit to send on a mission. Only unit types the
 * player has outside invasions are listed, filtered by mission kind and sea access. All rows share
 * armyMap, which holds the chosen counts as decimal strings. In each row, the slider and the text
 * field both write into that map. The text watcher then prices the whole selection across every
 * listed type. It writes gold, oil and travel days into the three views passed to the constructor,
 * and keeps the gold and oil totals for getCostGold and getCostOil. Callers read the chosen counts
 * through getArmy or getArmyInteger.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Bandits;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArmyUnitAdapter extends RecyclerView.Adapter<ArmyUnitAdapter.ViewHolder> {

    /**
     * The order of this list sets the row positions.
     */
    private ArrayList<ArmyUnitType> menuItemTypes;

    /**
     * The last computed gold and oil totals. They stay zero until a row's text first changes.
     */
    private BigDecimal costGold = BigDecimal.ZERO;
    private BigDecimal costOil = BigDecimal.ZERO;
    private LayoutInflater mInflater;
    @Nullable
    private Country country;
    private Bandits bandits;
    private Context context;
    private OpenSansTextView costView;
    private OpenSansTextView costOilView;
    private OpenSansTextView timeView;
    private String armyType;
    private InvasionController invasionController;
    /**
     * Starts from the factory's default map. The text watcher reads this map for every listed
     * type, so each listed type needs an entry here.
     */
    private Map<ArmyUnitType, String> armyMap;

    /**
     * When true, the gold price is halved before the minimum is applied.
     */
    boolean isSendHelp;

    public ArmyUnitAdapter(Context context, Country country, OpenSansTextView costView,
                           OpenSansTextView costOilView, OpenSansTextView timeView,
                           Bandits bandits, String armyType, boolean isSendHelp) {
        this.context = context;
        this.country = country;
        this.mInflater = LayoutInflater.from(context);
        this.costView = costView;
        this.costOilView = costOilView;
        this.timeView = timeView;
        this.bandits = bandits;
        this.armyType = armyType;
        this.isSendHelp = isSendHelp;
        armyMap = ArmyUnitFactory.getArmyHashDefoult();
        invasionController = GameEngineController.getInstance().getInvasionController();

        initializeItems(armyType);
    }

    /**
     * Skips types with a zero or negative count, so every row has something to send.
     */
    private void addUnit(ArmyUnitType type) {
        BigDecimal armyBigDecimal = PlayerCountry.getInstance().getArmyByTypeWithoutInv(type);
        if (armyBigDecimal.compareTo(BigDecimal.ZERO) > 0) {
            menuItemTypes.add(type);
        }
    }

    /**
     * Builds the row list from the mission kind. "pirates" leaves out the land units. The tank and
     * bomber periods remove spearmen and horsemen. Siege weapons and warships need the player to
     * have sea access, the target to have sea access or be null, and the kind not to be "robbers".
     */
    private void initializeItems(String armyType) {
        menuItemTypes = new ArrayList<>();

        if (!armyType.equals("pirates")) {
            addUnit(ArmyUnitType.SWORDSMAN);
        }
        if (!CalendarController.getInstance().openTanksTime() && !armyType.equals("pirates")) {
            addUnit(ArmyUnitType.SPEARMAN);
        }
        if (!armyType.equals("pirates")) {
            addUnit(ArmyUnitType.ARCHER);
        }
        if (!CalendarController.getInstance().openBombersTime() && !armyType.equals("pirates")) {
            addUnit(ArmyUnitType.HORSEMAN);
        }
        if ((country == null || country.isSeaAccess()) && PlayerCountry.getInstance().isSeaAccess() && !armyType.equals("robbers")) {
            addUnit(ArmyUnitType.SIEGE_WEAPON);
            addUnit(ArmyUnitType.WARSHIP);
        }
    }

    public Map<ArmyUnitType, String> getArmy() {
        return armyMap;
    }

    /**
     * new BigInteger throws NumberFormatException if a stored value is not a whole number.
     */
    public Map<ArmyUnitType, BigInteger> getArmyInteger() {
        Map<ArmyUnitType, BigInteger> answer = new HashMap<>();

        for (Map.Entry<ArmyUnitType, String> entry : armyMap.entrySet()) {
            answer.put(entry.getKey(), new BigInteger(entry.getValue()));
        }

        return answer;
    }

    public BigDecimal getCostGold() {
        return costGold;
    }

    public void setCostGold(BigDecimal costGold) {
        this.costGold = costGold;
    }

    public BigDecimal getCostOil() {
        return costOil;
    }

    public void setCostOil(BigDecimal costOil) {
        this.costOil = costOil;
    }

    @Nullable
    public Country getCountry() {
        return country;
    }

    @NonNull
    @Override
    public ArmyUnitAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_military_unit, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ArmyUnitAdapter.ViewHolder viewHolder, final int position) {
        // Resets the row for its type and refreshes the available count first.
        viewHolder.armyUnitType = menuItemTypes.get(position);

        viewHolder.updateAmount();
        viewHolder.unitTitle.setText(GameEngineController.getString(StringsFactory.getDraftTitle(viewHolder.armyUnitType)).concat(":"));
        viewHolder.troopsAmountLevel.setThumb(GameEngineController.getDrawable(IconFactory.getResourceSl(viewHolder.armyUnitType)));
        // Passing through progress 1 at max 1 makes the later setProgress(0) a real change. That
        // way onProgressChanged runs and writes zero into armyMap for this type.
        viewHolder.troopsAmountLevel.setMax(1);
        viewHolder.troopsAmountLevel.setProgress(1);
        // Removes any text transformation so the digits show as typed.
        viewHolder.quantity.setTransformationMethod(null);
        viewHolder.troopsAmountLevel.setMax(100);
        viewHolder.troopsAmountLevel.setProgress(0);
        // Setting the text runs the watcher, which recomputes every total.
        viewHolder.quantity.setText(NumberHelp.getForEditText(BigDecimal.valueOf(0)));
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ArmyUnitType armyUnitType;
        OpenSansTextView unitTitle;
        SeekBar troopsAmountLevel;
        /**
         * armyAmount is the chosen count, and amount is how many the player has.
         */
        BigDecimal armyAmount = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        OpenSansEditText quantity;
        ImageView downIcon, upIcon;
        /**
         * Raised while the watcher moves the slider, so onProgressChanged does not overwrite the
         * typed count with a rounded one.
         */
        boolean sliderLocked;

        public void updateAmount() {
            amount = PlayerCountry.getInstance().getArmyByTypeWithoutInv(armyUnitType);
        }

        public ViewHolder(final View view) {
            super(view);
            unitTitle = view.findViewById(R.id.unitTitle);
            troopsAmountLevel = view.findViewById(R.id.troopsAmountLevel);
            quantity = view.findViewById(R.id.quantity);
            downIcon = view.findViewById(R.id.downIcon);
            upIcon = view.findViewById(R.id.upIcon);

            // Clears the choice. Setting the text runs the watcher, which then recomputes the
            // costs.
            downIcon.setOnClickListener(v -> {
                quantity.setText(NumberHelp.getForEditText(BigDecimal.valueOf(0)));
                troopsAmountLevel.setProgress(0);
            });

            // Fills in everything available. The watcher then moves the slider and reprices.
            upIcon.setOnClickListener(v -> {
                quantity.setText(NumberHelp.getForEditText(amount));
            });

            // Tapping the row or its title hides the soft keyboard.
            view.setOnClickListener(v -> {
                InputMethodManager inputMethodManager = (InputMethodManager) GameEngineController.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            });

            unitTitle.setOnClickListener(v -> {
                InputMethodManager inputMethodManager = (InputMethodManager) GameEngineController.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            });

            quantity.removeWatcherCount();
            quantity.addTextChangedListener(new TextWatcher() {
                // Reformatting with setText calls onTextChanged again. This flag makes the nested
                // call skip the reformat, so the text is not set over and over.
                boolean editing = false;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    // An entry within the available count is accepted. A larger one is replaced by
                    // the maximum, which runs the watcher again.
                    if (quantity.getTextDecimal().compareTo(amount) <= 0) {
                        armyAmount = quantity.getTextDecimal();
                        armyMap.put(armyUnitType, String.valueOf(armyAmount));
                        if (quantity.getTextDecimal().compareTo(BigDecimal.ZERO) == 0) {
                            troopsAmountLevel.setProgress(0);
                        } else {
                            sliderLocked = true;

                            // Progress is 100 divided by available/typed, both rounded down. For
                            // 1000 available: typing 250 gives 1000/250 = 4.000 and 100/4 = 25.
                            // Typing 3 gives 333.333 and a progress of 0.
                            troopsAmountLevel.setProgress(new BigDecimal(100)
                                    .divide(amount.divide(quantity.getTextDecimal(), 3, RoundingMode.DOWN), 0, RoundingMode.DOWN)
                                    .intValue());

                            sliderLocked = false;
                        }

                        if (!editing) {
                            editing = true;
                            if (armyAmount.compareTo(BigDecimal.ZERO) > 0) {
                                quantity.setText(NumberHelp.getForEditText(quantity.getTextDecimal()));
                            }
                            editing = false;
                        }
                        // Puts the caret at the end after reformatting.
                        quantity.setSelection(quantity.length());

                    } else {
                        quantity.setText(NumberHelp.getForEditText(amount));
                    }

                    // These local totals hide the fields. They add up every listed type from
                    // armyMap, not just this row.
                    BigDecimal costGold = BigDecimal.ZERO;
                    BigDecimal costPower = BigDecimal.ZERO;
                    BigDecimal costOil = BigDecimal.ZERO;
                    for (ArmyUnitType key : menuItemTypes) {
                        BigDecimal decimal = new BigDecimal(armyMap.get(key));
                        costGold = costGold.add(decimal.multiply(new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(key))));
                        costPower = costPower.add(decimal.multiply(PlayerCountry.getInstance().getArmyUnitByType(key).getStrengthWithLevelAndOfficers()));
                        costOil = costOil.add(decimal.multiply(BigDecimal.valueOf(ArmyUnitFactory.getOilPerDayCostForType(key))));
                    }

                    // This first distance is used only for pricing. For "default" it is the
                    // distance to the country; otherwise it is the bandits' days, called with
                    // false and 1.
                    int distance;
                    if (armyType.equals("default")) {
                        distance = CountryDistances.getDistancePlayer(country.getId());
                    } else {
                        distance = bandits.getSummaryTravelingDays(false, 1d);
                    }
                    BigDecimal price;
                    // For "default": gold × distance/2000, plus, when that is positive,
                    // population/24 × min(1, power/potential). Example: gold 4000 at distance 1000
                    // gives 2000. Power 50 against potential 100 is 0.5, and population 48000
                    // gives 2000 × 0.5 = 1000, so the price is 3000. Other kinds use gold ×
                    // distance/1000.
                    if (armyType.equals("default")) {
                        price = costGold.multiply(BigDecimal.valueOf(distance / 2000d));
                        if (price.compareTo(BigDecimal.ZERO) > 0) {

                            BigDecimal bigDecimal = costPower.divide(new BigDecimal(country.getMilitaryTotalPotential()), 4, BigDecimal.ROUND_HALF_EVEN);
                            if (bigDecimal.compareTo(BigDecimal.ONE) > 0) {
                                bigDecimal = BigDecimal.ONE;
                            }

                            BigDecimal populationAfter = new BigDecimal(country.getMainResources().getPopulation().divide(BigInteger.valueOf(24))).multiply(bigDecimal);

                            price = price.add(populationAfter);
                        }
                    } else {
                        price = costGold.multiply(BigDecimal.valueOf(distance / 1000d));
                    }
                    // The price is cut to whole units, then halved with half-up rounding when
                    // sending help: 3001 becomes 1501.
                    price = price.setScale(0, BigDecimal.ROUND_DOWN)
                            .divide(new BigDecimal(isSendHelp ? 2 : 1), 0, BigDecimal.ROUND_HALF_UP);

                    // Any selection with power is charged at least 100.
                    if (price.compareTo(new BigDecimal(100)) < 0 && costPower.compareTo(BigDecimal.ZERO) > 0) {
                        price = new BigDecimal(100);
                    }
                    NumberHelp.set(costView, price);
                    setCostGold(price);
                    // The gold cost turns red when the player lacks that much gold.
                    if (PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.GOLD, price)) {
                        costView.setTextColor(context.getResources().getColor(R.color.colorDarkGrey));
                    } else {
                        costView.setTextColor(context.getResources().getColor(R.color.colorRed));
                    }

                    // Travel time is recomputed with the invasion coefficient and the 0.8 research
                    // factor, and it replaces the distance used for pricing.
                    double invCof = invasionController.calculateInvasionTravelTimeCoefficient(armyMap);
                    if (armyType.equals("default")) {

                        double cof = 1d;
                        if (BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_FIVE_DOUBLE_TIME)) {
                            cof = 0.8d;
                        }
                        distance = CountryDistances.getDistancePlayer(country.getId(), cof * invCof);

                    } else {
                        distance = bandits.getSummaryTravelingDays(true, invCof);
                    }

                    timeView.setText(NumberHelp.get(distance));

                    // Oil = daily oil × days × 2, rounded up. For example, 3 a day over 10 days
                    // gives 60.
                    price = costOil.multiply(new BigDecimal(distance).multiply(new BigDecimal(2))).setScale(0, RoundingMode.UP);
                    costOilView.setText(NumberHelp.get(price));
                    setCostOil(price);
                    if (PlayerCountry.getInstance().getHaveResourcesByType(FossilBuildingType.OIL_MINE, price)) {
                        costOilView.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey));
                    } else {
                        costOilView.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            troopsAmountLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (sliderLocked) {
                        return;
                    }
                    // Progress becomes a fraction of the current holdings. For example, 25 with
                    // 1000 held gives 250.
                    double value = progress / 100F;

                    armyAmount = PlayerCountry.getInstance().getArmyByTypeWithoutInv(armyUnitType)
                            .multiply(new BigDecimal(value)).setScale(0, RoundingMode.DOWN);

                    // A progress of exactly 1 counts as zero units.
                    if (seekBar.getProgress() == 1) {
                        armyAmount = BigDecimal.ZERO;
                    }

                    // Dragging updates only the map. The text, and so the costs, update when the
                    // touch ends.
                    armyMap.put(armyUnitType, String.valueOf(armyAmount));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The value written to the field is capped at OpenSansEditText.max.
                    quantity.setText(NumberHelp.getForEditText(armyAmount.min(OpenSansEditText.max)));
                }
            });

        }
    }
}
