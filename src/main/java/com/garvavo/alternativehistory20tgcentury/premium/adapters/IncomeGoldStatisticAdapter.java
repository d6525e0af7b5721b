/*
 * Builds and shows a statement of the player's gold income and expenses. The constructor creates
 * one StatisticItem per gold source and per ministry and fills in signed values from the game
 * controllers. It then reorders the list so four chosen items lead and the rest follow in sorted
 * order. Adapter positions add two header rows, at 0 and at Separator (5), so a data row maps back
 * to its list index by subtracting 1 before the separator and 2 after it. Binding formats each
 * amount by sign and locale and wires clicks to resource highlighting or to the ministry screen.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DrillLevelController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InAppShopController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.OfficersController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TributeController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IncomeGoldType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryResourcesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.OfficersFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Ministries;
import com.garvavo.alternativehistory20tgcentury.premium.models.Officer;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.StatisticItem;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IncomeGoldStatisticAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_MAIN   = 0;
    private static final int TYPE_HEADER_SECONDARY = 1;

    /**
     * Adapter position of the expenses header, which onCreateViewHolder and the binding code
     * compare against. It is 0 until the constructor finishes.
     */
    private int Separator = 0;

    private LayoutInflater mInflater;

    /**
     * Holds data rows only, and the two header rows exist only as adapter positions.
     */
    private ArrayList<StatisticItem> statisticItemList;

    public IncomeGoldStatisticAdapter(Context mContext) {
        mInflater = LayoutInflater.from(mContext);

        this.statisticItemList = new ArrayList<>();

        for (IncomeGoldType gg: IncomeGoldType.values()) {
            this.statisticItemList.add( new StatisticItem(gg) );
        }

        // The last two declared IncomeGoldType constants get no row.
        this.statisticItemList.remove( this.statisticItemList.size() - 1 );
        this.statisticItemList.remove( this.statisticItemList.size() - 1 );

        for (MinistriesType.Ministries m: MinistriesType.Ministries.values()) {
            this.statisticItemList.add( new StatisticItem(m) );
        }

        // The last two declared ministries get no row either.
        this.statisticItemList.remove( this.statisticItemList.size() - 1 );
        this.statisticItemList.remove( this.statisticItemList.size() - 1 );

        for (int i = 0; i < this.statisticItemList.size(); i++) {

            if ( this.statisticItemList.get(i).getType() instanceof IncomeGoldType) {

                if ( this.statisticItemList.get(i).getType() == IncomeGoldType.DIPLOMACY) {

                    BigDecimal dipoValue = getIncomeGoldbyType((IncomeGoldType) this.statisticItemList.get(i).getType());

                    // A positive diplomacy result is clamped to zero so the row never shows a
                    // gain, so 15 becomes 0 while -15 stays.
                    if (dipoValue.compareTo(new BigDecimal(0)) > 0) {
                        dipoValue = BigDecimal.ZERO;
                    }

                    this.statisticItemList.get(i).setValue(dipoValue);
                } else {
                    this.statisticItemList.get(i).setValue(getIncomeGoldbyType((IncomeGoldType) this.statisticItemList.get(i).getType()));
                }

            } else if ( this.statisticItemList.get(i).getType() instanceof MinistriesType.Ministries ) {
                // Ministry spending is negated so it shows as an expense. ENVIRONMENT is then
                // overwritten with the combined DISASTERS and ENVIRONMENT spending.
                this.statisticItemList.get(i).setValue(BigDecimal.valueOf(MinistriesController.getInstance().getGoldSpendingForMinistry( (MinistriesType.Ministries) this.statisticItemList.get(i).getType() )).negate());

                if ( this.statisticItemList.get(i).getType() == MinistriesType.Ministries.ENVIRONMENT ) {
                    this.statisticItemList.get(i).setValue(BigDecimal.valueOf(
                        MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.DISASTERS) +
                        MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.ENVIRONMENT)
                    ).negate());
                }
            }
        }

        // These indices follow enum declaration order after the removals above, so reordering
        // either enum changes which items are picked. The item at index 9 is taken out and never
        // added back.
        StatisticItem taxes = this.statisticItemList.get(2);
        StatisticItem econ = this.statisticItemList.get(0);
        StatisticItem pirates = this.statisticItemList.get(3);
        StatisticItem stability = this.statisticItemList.get(1);
        StatisticItem shop = this.statisticItemList.get(9);

        this.statisticItemList.remove(taxes);
        this.statisticItemList.remove(econ);
        this.statisticItemList.remove(pirates);
        this.statisticItemList.remove(stability);
        this.statisticItemList.remove(shop);

        // Uses StatisticItem's natural ordering for every remaining row.
        Collections.sort(this.statisticItemList);

        List<StatisticItem> nList = new ArrayList<>();

        nList.add(0, econ);
        nList.add(1, stability);
        nList.add(2, taxes);
        nList.add(3, pirates);

        Collections.sort(nList);

        // Put the four leading items back at the top, each inserted at index 0
        for (int i = 0; i < nList.size(); i++) {
            // Inserting each item at index 0 reverses nList, so a sorted a, b, c, d ends up as d,
            // c, b, a at list indices 0 to 3.
            this.statisticItemList.add(0, nList.get(i));
        }

        // Adapter position of the expenses header
        Separator = 5;
    }

    /**
     * Formats a zero amount with NumberHelp.set and shows it in black, not in a gain or loss
     * colour.
     */
    private void blackTextForZero(ViewHolder viewHolder, BigDecimal value) {
        NumberHelp.set(viewHolder.itemAmount, value);
        viewHolder.itemAmount.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorBlack));
    }

    private void configureVHSecondaryHeaderHolder(VHSecondaryHeader holder, int position) {

        // Only two header positions exist, so every position other than Separator gets the income
        // title.
        if (position == Separator) {
            holder.headerTitle.setText(GameEngineController.getContext().getResources().getString(R.string.statistics_money_expenses_title));
        } else {
            holder.headerTitle.setText(GameEngineController.getContext().getResources().getString(R.string.statistics_money_income_title));
        }
    }

    private void configureViewHolder(ViewHolder viewHolder, final int position) {

        // With the two headers, position 3 reads list index 2 and position 7 reads list index 5.
        int cPosition = -1;

        if (position >= Separator )
        {
            cPosition = -2;
        }

        if ((position == 0) || (position == Separator)) {
            return;
        }

        // Clears any listener from an earlier bind, so a row that now fails the highlight check is
        // not left clickable.
        viewHolder.layoutStatistics.setOnClickListener(null);

        if (this.statisticItemList.get(position + cPosition).getType() instanceof IncomeGoldType) {

            final IncomeGoldType type = (IncomeGoldType) this.statisticItemList.get(position + cPosition).getType();

            String iResourseStr = GameEngineController.getContext().getString(StringsFactory.getIncomeGold(type));

            // The dots mark rows that open a resource view, and BONUS, PIRATE and BANDITS get no
            // dots and do nothing on click.
            if (!type.equals(IncomeGoldType.BONUS) && !type.equals(IncomeGoldType.PIRATE) &&
            !type.equals(IncomeGoldType.BANDITS)) {
                iResourseStr  = iResourseStr.concat(" •••");
            }

            viewHolder.itemName.setText(iResourseStr);
            viewHolder.icon.setImageResource(IconFactory.getIncomeGold(type));

            // A listener is attached only when HighlightController allows this type. The inner
            // check still filters out the three non-clickable types.
            if (HighlightController.getInstance().isIncomeGoldListener(type)) {
                viewHolder.layoutStatistics.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {

                        if (type != IncomeGoldType.BONUS && type != IncomeGoldType.PIRATE &&
                                type != IncomeGoldType.BANDITS) {
                            UpdatesListener.onResourceClicked(type, false);
                        }
                    }
                });
            }

            BigDecimal value = this.statisticItemList.get(position + cPosition).getValue();

            // This branch colours the first five list indices as gains and the rest as losses, but
            // the common block after the type branches sets the text and colour again for every
            // row.
            if (position + cPosition < 5) {

                if (value.compareTo(new BigDecimal(0)) == 0) {
                    blackTextForZero(viewHolder, value);
                } else {
                    viewHolder.itemAmount.setText("+".concat(NumberHelp.get(value)));
                    viewHolder.itemAmount.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGreen));
                }
            } else {

                if (value.compareTo(new BigDecimal(0)) == 0) {
                    blackTextForZero(viewHolder, value);
                } else {
                    viewHolder.itemAmount.setText(NumberHelp.get(value));
                    viewHolder.itemAmount.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkRed));
                }
            }

        } else if (this.statisticItemList.get(position + cPosition).getType() instanceof MinistriesType.Ministries) {

            final MinistriesType.Ministries type = (MinistriesType.Ministries) this.statisticItemList.get(position + cPosition).getType();

            String iResourseStr = GameEngineController.getContext().getString(MinistryResourcesFactory.getDepartmentRes(type, false));
            iResourseStr  = iResourseStr.concat(" •••");

            viewHolder.itemName.setText(iResourseStr);
            viewHolder.icon.setImageResource(MinistryResourcesFactory.getDepartmentRes(type, true));

            viewHolder.layoutStatistics.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {

                    Context c = GameEngineController.getContext();

                    if (c instanceof BaseActivity) {
                        ((BaseActivity) c).onMinistryActivityStart(type, true);
                    }
                }
            });
        }


        // Final amount formatting, shared by both row kinds, which decides what the row actually
        // shows.
        BigDecimal value = this.statisticItemList.get(position + cPosition).getValue();

        if (value.compareTo(new BigDecimal(0)) == 0) {
            blackTextForZero(viewHolder, value);
        } else if (value.compareTo(BigDecimal.ZERO) > 0) {

            String resultMessage = "";

            // Positive amounts below one, such as 0.4, show as "<1" and not as a rounded number.
            if (value.compareTo(BigDecimal.ONE) < 0) {
                resultMessage = "<1";

                viewHolder.itemAmount.setText(resultMessage);
            } else {
                // In the Arabic locale the plus sign goes after the number.
                if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
                    viewHolder.itemAmount.setText(NumberHelp.get(value).concat("+"));
                } else {
                    viewHolder.itemAmount.setText("+".concat(NumberHelp.get(value)));
                }
            }
            viewHolder.itemAmount.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGreen));
        } else {

            String resultMessage = ">-1";

            // Amounts below -1, such as -250, show the formatted number. Values from -1 up to
            // zero, such as -0.3, show ">-1".
            if (value.compareTo(BigDecimal.ONE.negate()) < 0) {
                NumberHelp.set(viewHolder.itemAmount, value);
            } else {
                viewHolder.itemAmount.setText(resultMessage);
            }

            // In the Arabic locale both cases above are replaced by the formatted number with its
            // minus sign moved to the end.
            if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {

                String str = NumberHelp.get(value);
                str = str.replace("-", "");
                str = str.trim();

                str = str.concat("-");

                viewHolder.itemAmount.setText(str);
            }

            viewHolder.itemAmount.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed));
        }

        // The last income row, just above the expenses header, hides its divider.
        if (position == (Separator - 1)) {
            viewHolder.blackLines.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.blackLines.setVisibility(View.VISIBLE);
        }

        // The final row, at position size + 1, drops its divider entirely.
        if (this.statisticItemList.size() + 1 == position) {
            viewHolder.blackLines.setVisibility(View.GONE);
        }
    }


    /**
     * Returns a signed amount for one gold source, with costs negated so that expenses come out
     * below zero.
     */
    private BigDecimal getIncomeGoldbyType(IncomeGoldType type) {

        BigDecimal result = BigDecimal.ZERO;

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        int index = playerCountry.getId();

        switch (type) {
            case TRIBUTE:
                result = TributeController.getInstance().calculateTributeIncome();
                break;
            case BONUS:
                BigDecimal bonus = BigDecimal.ZERO;

                // For a non-zero country id, each attitude entry equal to 1 adds 10, so three such
                // entries on a base income of 100 give 130. Country id 0 gets its base income
                // only.
                if (index != 0) {

                    for (int i = CountryConstants.attitudes[index].length - 1; i >= 0; i--) {

                        if (CountryConstants.attitudes[index][i] == 1) {
                            bonus = bonus.add(BigDecimal.TEN);
                        }
                    }
                    result = result.add(BigDecimal.valueOf(CountryConstants.incomes[index] + bonus.intValue()));
                } else {
                    result = BigDecimal.valueOf(CountryConstants.incomes[index]);
                }

                // Adds the difference between the two gold mine income results (false minus true),
                // plus the budget bonus.
                result = result.add(FossilResourcesController.getInstance().calculateGoldMinesIncome(false));
                result = result.subtract(FossilResourcesController.getInstance().calculateGoldMinesIncome(true));
                result = result.add(new BigDecimal(playerCountry.getMainResources().getBudgetBonus()));

                Ministries country = MinistriesController.getPlayerCountryMinistries(String.valueOf(playerCountry.getId()));

                // Every ministry's department gold is added to this row, with HOUSE_COMMUNAL
                // contributing 0.
                for (MinistriesType.Ministries m: MinistriesType.Ministries.values()) {

                    double mValue = getMinistryGold(m, country.getMinistry(m));

                    result = result.add(BigDecimal.valueOf(mValue));
                }
                break;
            case ARMY:
                result = DrillLevelController.getInstance().calculateTotalDrillCost();
                result = result.negate();
                break;
            case DIPLOMACY:
                result = DiplomacyController.getInstance().calculateTotalEmbassyMaintainCost();
                result = result.negate();
                break;
            case PIRATE:
                result = new BigDecimal(PlayerCountry.getInstance().getMainResources().getPiratesBudgetMinus());
                result = result.negate();
                break;
            case BANDITS:
                result = new BigDecimal(PlayerCountry.getInstance().getMainResources().getRobbersBudgetMinus());
                result = result.negate();
                break;
            case OFFICER:
                BigDecimal totalOfficerCost = BigDecimal.ZERO;
                for (OfficerType officerType : OfficerType.values()) {
                    Officer officer = OfficersController.getInstance().getOfficer(officerType);
                    totalOfficerCost = totalOfficerCost.add(BigDecimal.valueOf(OfficersFactory.getOfficerMaintainCost(officer.getOfficerType(), officer.getOfficerRank())));
                }
                result = totalOfficerCost.negate();
                break;
            case SHOP:
                // Daily shop income, plus 3000 while the gold-gems subscription check holds.
                result = new BigDecimal(InAppShopController.getInstance().getDailyIncome().add(
                        BigInteger.valueOf(InAppShopController.getInstance().isGoldGemsSubscriptionAndTime() ? 3000 : 0)
                ));
                break;
            default:
                // Any other type takes the gold mine income computed with the true flag.
                result = FossilResourcesController.getInstance().calculateGoldMinesIncome(true);
        }
        return result;
    }

    /**
     * Sums count times price over the departments, so counts 3 and 2 at prices 10 and 5 give 40.
     * HOUSE_COMMUNAL always returns 0.
     */
    private double getMinistryGold(MinistriesType.Ministries minister, Map<String, Short> departments) {
        if (minister == MinistriesType.Ministries.HOUSE_COMMUNAL) {
            return 0;
        }
        double m = 0;

        for (Map.Entry<String, Short> entry : departments.entrySet()) {
            m += entry.getValue() * MinistriesType.departmentFromString(minister, entry.getKey()).getPrice();
        }

        return m;
    }

    @Override
    public int getItemCount() { return statisticItemList.size() + 2; }

    @Override
    public int getItemViewType(int position) { return position; }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            configureViewHolder((ViewHolder) holder, position);
        } else {
            configureVHSecondaryHeaderHolder((VHSecondaryHeader) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Positions 0 and Separator get the header layout, and every other position gets an item
        // row.
        if ((viewType == TYPE_HEADER_MAIN) || (viewType == Separator)) {
            view = mInflater.inflate(R.layout.rv_header_statistics_secondary, parent, false);
            return new VHSecondaryHeader(view);
        } else {
            view = mInflater.inflate(R.layout.rv_item_income_gold, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Header row showing the income or expenses title.
     */
    private class VHSecondaryHeader extends RecyclerView.ViewHolder {

        OpenSansTextView headerTitle;

        public VHSecondaryHeader(View view) {

            super(view);

            this.headerTitle = view.findViewById(R.id.headerTitle);
        }
    }

    /**
     * Data row holding the name, icon, amount, click area and divider of one statistic.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        OpenSansTextView itemAmount;
        OpenSansTextView itemName;
        ImageView icon;
        LinearLayout layoutStatistics;
        LinearLayout blackLines;

        private ViewHolder(View view) {

            super(view);

            this.icon = view.findViewById(R.id.iconStatistic);
            this.itemAmount = view.findViewById(R.id.resultStatistic);
            this.itemName = view.findViewById(R.id.nameStatistic);
            this.layoutStatistics = view.findViewById(R.id.layoutStatistics);
            this.blackLines = view.findViewById(R.id.blackLines);
        }
    }
}
