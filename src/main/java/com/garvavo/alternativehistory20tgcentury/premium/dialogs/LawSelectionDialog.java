/*
 * Shows one law, economic or military, picked by the type string in the arguments, and applies it
 * when the player selects it. configureViewsWithType fills in the law's advantage and disadvantage
 * text, icon and title, plus a gold cost row, and wires the select button. The button pays through
 * GemsInstantController, then replaces the current laws and puts both law kinds on a 180-day hold.
 * It then saves them, rescales remaining days in the fossil and domestic building controllers and
 * recalculates resource bonuses. updateLawEconomicCost runs at setup and on each day change, and
 * it enables selection only when both holds have run out.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DomesticResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.LawsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawEconomicType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawMilitaryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.Laws;
import com.garvavo.alternativehistory20tgcentury.premium.repository.LawsRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LawsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class LawSelectionDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * Set when the type string names an economic law; otherwise null, and militaryType is tried
     * instead.
     */
    private LawEconomicType economicType;
    /**
     * Parsed only when economicType is null, so at most one of the two fields is non-null.
     */
    private LawMilitaryType militaryType;
    /**
     * Holds the single gold cost row; it is created in configureViewsWithType, then refreshed and
     * paid through later.
     */
    private ResourceCostAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_law_selection, true);
        if (view == null || args == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        setTextButton(R.string.law_dialog_btn_title_select);

        String type = BundleUtil.getType(args);

        economicType = LawEconomicType.fromString(type);
        if (economicType == null) {
            militaryType = LawMilitaryType.fromString(type);
        }

        // If neither parse succeeds, the texts keep their layout values, but the cost row and
        // select button are still set up.
        configureViewsWithType(type, view);

        return view;
    }

    /**
     * Turns the law's production multiplier into a whole percent: 1.15 gives (1.15 - 1) x 100 =
     * 15.00, shown as 15; levels two to six give 15, 25, 35, 45 and 50, and any other type gives
     * 5.
     */
    private String getLawAdvantagesForType(LawMilitaryType lawMilitaryType) {
        BigDecimal advantage;
        switch (lawMilitaryType) {
            case IMPROVED_MILITARY_PRODUCTION_TWO:
                advantage = (BigDecimal.valueOf(1.15).subtract(BigDecimal.ONE)).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_THREE:
                advantage = (BigDecimal.valueOf(1.25).subtract(BigDecimal.ONE)).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_FOUR:
                advantage = (BigDecimal.valueOf(1.35).subtract(BigDecimal.ONE)).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_FIVE:
                advantage = (BigDecimal.valueOf(1.45).subtract(BigDecimal.ONE)).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_SIX:
                advantage = (BigDecimal.valueOf(1.50).subtract(BigDecimal.ONE)).multiply(new BigDecimal("100"));
                break;
            default:
                advantage = (BigDecimal.valueOf(1.05).subtract(BigDecimal.ONE)).multiply(new BigDecimal("100"));
                break;

        }

        // intValue drops the fraction, which is zero for every multiplier above.
        return GameEngineController.getString(R.string.law_dialog_military_advantage, advantage.intValue());
    }

    /**
     * Same conversion for the penalty multiplier, giving negative percents: 0.8 gives (0.8 - 1) x
     * 100 = -20; levels two to six give -20, -30, -40, -50 and -60, and any other type gives -5.
     */
    private String getLawDisadvantagesForType(LawMilitaryType lawMilitaryType) {
        BigDecimal disadvantage;
        switch (lawMilitaryType) {
            case IMPROVED_MILITARY_PRODUCTION_TWO:
                disadvantage = (BigDecimal.valueOf(0.8).subtract(BigDecimal.ONE)).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_THREE:
                disadvantage = (BigDecimal.valueOf(0.7).subtract(BigDecimal.ONE)).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_FOUR:
                disadvantage = (BigDecimal.valueOf(0.6).subtract(BigDecimal.ONE)).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_FIVE:
                disadvantage = (BigDecimal.valueOf(0.5).subtract(BigDecimal.ONE)).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_SIX:
                disadvantage = (BigDecimal.valueOf(0.4).subtract(BigDecimal.ONE)).multiply(new BigDecimal("100"));
                break;
            default:
                disadvantage = (BigDecimal.valueOf(0.95).subtract(BigDecimal.ONE)).multiply(new BigDecimal("100"));
                break;
        }

        // The number is passed as text, and any "%-" in the formatted result is swapped to "-%" so
        // the minus sign comes before the percent sign.
        return GameEngineController.getString(R.string.law_dialog_military_disadvantage, String.valueOf(disadvantage.intValue())).replace("%-", "-%");
    }

    public void configureViewsWithType(String type, View view) {
        OpenSansTextView lawAdvantages = view.findViewById(R.id.lawAdvantages);
        OpenSansTextView lawDisadvantages = view.findViewById(R.id.lawDisadvantages);
        ImageView typeImage = view.findViewById(R.id.typeDraftImage);
        OpenSansTextView typeNameView = view.findViewById(R.id.typeName);
        if (economicType != null) {
            // Goods production inserts its 30 into the format string; other economic laws use
            // their string as it is.
            if (economicType.equals(LawEconomicType.IMPROVED_GOODS_PRODUCTION)) {
                if (GameEngineController.isRtl()) {
                    // In right-to-left layouts the number is written as 30+, and each + and % is
                    // wrapped in a left-to-right mark and a pop directional formatting character,
                    // so the signs stay beside the digits.
                    lawAdvantages.setText(String.format(GameEngineController.getString(StringsFactory.getDialogEconomicAdvantage(economicType)), "30+")
                            .replace("+", "\u200e+\u202c")
                            .replace("%", "\u200e%\u202c")
                    );
                } else {
                    // In left-to-right text any "%+" produced by the format is reordered into
                    // "+%".
                    lawAdvantages.setText(String.format(GameEngineController.getString(StringsFactory.getDialogEconomicAdvantage(economicType)), "+30").replace("%+", "+%"));
                }
            } else {
                String advantages = GameEngineController.getString(StringsFactory.getDialogEconomicAdvantage(economicType));
                // Among the remaining economic laws, only IMPROVED_PRODUCTION gets the same
                // right-to-left sign wrapping.
                if (GameEngineController.isRtl() && economicType.equals(LawEconomicType.IMPROVED_PRODUCTION)) {
                    advantages = advantages.replace("+", "\u200e+\u202c")
                            .replace("%", "\u200e%\u202c");
                }
                lawAdvantages.setText(advantages);
            }
            lawDisadvantages.setText(GameEngineController.getString(StringsFactory.getDialogEconomicDisadvantage(economicType)));
            typeImage.setImageResource(IconFactory.getLaw(economicType));
            typeNameView.setText(StringsFactory.getTitleEconomic(economicType));
            GameEngineController.editTextViewForMultiLines(typeNameView);
        } else {
            if (militaryType != null) {
                lawAdvantages.setText(getLawAdvantagesForType(militaryType));
                lawDisadvantages.setText(getLawDisadvantagesForType(militaryType));
                typeImage.setImageResource(IconFactory.getLaw(militaryType));
                typeNameView.setText(StringsFactory.getTitleMilitaryImproved(militaryType));
                GameEngineController.editTextViewForMultiLines(typeNameView);
            }
        }
        adapter = new ResourceCostAdapter(getContext(), 1);
        // A military law costs 100000 gold and an economic one 500000; the choice rests on
        // economicType alone, so an unparsed type also gets 100000.
        adapter.addResource(OtherResourceType.GOLD, economicType == null ? 100000 : 500000);
        adapter.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));
        // Must follow the adapter's creation, since updateLawEconomicCost refreshes it.
        updateLawEconomicCost();
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The law change is handed to buyResourceOnGems as a callback and runs only when
                // that controller invokes it.
                GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                    KievanLog.user("LawEconomicSelectionDialog -> changed law to " + type);
                    // A fresh Laws model replaces the current one, so setting one kind of law
                    // clears the other.
                    Laws lawsModel = new Laws();
                    LawsController expectedController = GameEngineController.getInstance().getLawsController();
                    // Read before setLaws, so it can be compared with the coefficient read after
                    // the new laws are set.
                    BigDecimal oldCoeff = expectedController.getFactoriesMinesBuildCoeff();
                    if (economicType != null) {
                        lawsModel.setCurrentEconomicLaw(economicType);
                        lawsModel.setNoMilitaryLaw();
                    } else if (militaryType != null) {
                        lawsModel.setCurrentMilitaryLaw(militaryType);
                        lawsModel.setNoEconomicLaw();
                    }
                    // Both law kinds go on hold whichever one was chosen; updateLawEconomicCost
                    // keeps the button disabled until both counts reach zero.
                    lawsModel.setDaysEconomicDisabled(180);
                    lawsModel.setDaysMilitaryDisabled(180);
                    // The controller must get the new model before the coefficient is read again
                    // below; the same model is then stored by LawsRepository.
                    expectedController.setLaws(lawsModel);
                    new LawsRepository().update(lawsModel);
                    // Rescale remaining build days of running constructions to the new build coefficient
                    BigDecimal multiplier = BigDecimal.ONE;
                    if (expectedController.getFactoriesMinesBuildCoeff().compareTo(oldCoeff) > 0) {
                        // A larger coefficient scales days by new over old, rounded up to three
                        // places: old 1.0 and new 1.2 give 1.200.
                        multiplier = expectedController.getFactoriesMinesBuildCoeff().divide(oldCoeff, 3, RoundingMode.UP);
                    } else if (expectedController.getFactoriesMinesBuildCoeff().compareTo(oldCoeff) < 0) {
                        // A smaller coefficient is measured from 2 instead: old 1.2 and new 1.0
                        // give 2 - (2 - 1.0) / (2 - 1.2) = 2 - 1.250 = 0.750; an unchanged
                        // coefficient keeps the multiplier at 1.
                        BigDecimal largest = new BigDecimal(2);
                        multiplier = largest.subtract(largest.subtract(expectedController.getFactoriesMinesBuildCoeff()).divide(largest.subtract(oldCoeff), 3, RoundingMode.UP));
                    }
                    // Both building controllers get the same multiplier before listeners and
                    // bonuses are refreshed.
                    GameEngineController.getInstance().getFossilBuildingController().changeDaysLeft(multiplier);
                    GameEngineController.getInstance().getDomesticBuildingController().changeDaysLeft(multiplier);
                    UpdatesListener.update(LawsUpdated.class);
                    FossilResourcesController.getInstance().recalculateBonus();
                    DomesticResourcesController.getInstance().recalculateBonus();
                    // Qualified with the outer class because this runs inside the anonymous
                    // listener and its lambda.
                    LawSelectionDialog.this.dismiss();
                });
            }
        });
    }

   @Override
   public void onDayChanged(Date date) {
        // Day ticks are posted to the UI thread, since the method touches the adapter and the
        // button.
        GameEngineController.runOnUiThread(this::updateLawEconomicCost);
    }

    public void updateLawEconomicCost() {
        adapter.notifyDataSetChanged();
        LawsController expectedController = GameEngineController.getInstance().getLawsController();
        // Selection opens only when both the economic and military hold counts are zero or below;
        // otherwise the button is disabled and its text changed.
        if (expectedController.getDaysLeftForEconomicLaw() <= 0 && expectedController.getDaysLeftForMilitaryLaw() <= 0) {
            yesButton.setEnabled(true);
            yesButton.setText(R.string.law_dialog_btn_title_select);
        } else {
            yesButton.setEnabled(false);
            yesButton.setText(R.string.law_time_unavailable);
        }
    }
}
