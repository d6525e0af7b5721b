/*
 * Shows one epidemic, named by type in the arguments, with its number of infected and one randomly
 * chosen counter-measure with a gold cost. Skip applies a fixed 40% share of the infected to the
 * population controller. Paying the gold through GemsInstantController raises the rating and
 * applies the measure's own rate. Both paths call applyEffect, which posts an EPIDEMY message with
 * the saved and dead counts. The static countDialog and stopGame are shared by all instances. They
 * pause the calendar while two or more of these dialogs are open and resume it when the last one's
 * view is destroyed.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EpidemyMeasureType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EpidemyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageCategory;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EpidemiesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.messages.EpidemyMessage;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.models.MainResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class EpidemyDialog extends BaseDialog implements OnDayChanged {

    /**
     * Number of epidemic dialogs whose views have been created and not yet destroyed. It is
     * static, so all instances share it.
     */
    private static int countDialog = 0;
    /**
     * Records that this class paused the calendar, so onDestroyView resumes only a pause it
     * started itself.
     */
    private static boolean stopGame = false;
    private BigDecimal infected;
    private OpenSansTextView measureCostView;
    private EpidemyType type;
    private EpidemyMeasureType measure;
    private BigDecimal goldNeeded;

    /**
     * Adds percentRating directly to the country's rating, with no clamping here.
     */
    private void improveRating(double percentRating) {
        MainResources rating = PlayerCountry.getInstance().getMainResources();
        rating.setRating(rating.getRating() + percentRating);
    }

    /**
     * treatmentPercentage is the share of the infected passed to the population controller. For
     * 10000 infected, Skip's 0.4 passes 4000.
     */
    public void applyEffect(double treatmentPercentage) {
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_FIVE_HERBALISTS)) {
            // The finished herbalists research scales the share by 0.8, so Skip's 0.4 becomes 0.32
            // and 10000 infected pass 3200.
            treatmentPercentage *= 0.8;
        }
        // dead is whatever epidemyDecrease returns for that amount. healed is the rest of the
        // infected.
        BigDecimal dead = new BigDecimal(GameEngineController.getInstance().getPopulationController().epidemyDecrease(
            infected.multiply(new BigDecimal(treatmentPercentage))
        ));
        BigDecimal healed = infected.subtract(dead);

        Message message = new EpidemyMessage();
        message.category = MessageCategory.COMMON;
        message.type = MessageType.EPIDEMY;
        message.date = CalendarController.getInstance().getCurrentDate().getTime();
        message.countryId = PlayerCountry.getInstance().getId();
        message.countryName = PlayerCountry.getInstance().getName();

        message.epidemyType = type;
        message.epidemyMeasureType = measure;
        message.amount = infected;
        // toBigInteger drops any fractional part of the counts before they are stored in the
        // message.
        message.saved = healed.toBigInteger();
        message.dead = dead.toBigInteger();

        GameEngineController.getInstance().getMessagesController().addMessage(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50,  R.layout.dialog_epidemy, false);
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }

        setTextButton(R.string.epidemy_btn_skip, R.string.epidemy_measure_relocation);

        Glide.with(GameEngineController.getContext())
            .load(R.drawable.ic_epidemy_background)
            .into(backgroundView);

        // The arguments must hold an EpidemyType constant name, because valueOf throws for any
        // other string.
        type = EpidemyType.valueOf(BundleUtil.getType(bundle));
        infected = EpidemiesFactory.getInfected(type);
        // Picks one measure per dialog, so the Yes button's label, cost and effect all come from
        // this one random choice.
        int random = RandomHelper.randomBetween(0, EpidemyMeasureType.values().length - 1);
        measure = EpidemyMeasureType.values()[random];

        ((OpenSansTextView) view.findViewById(R.id.typeName))
            .setText(EpidemiesFactory.getEpidemyType(type));
        ((OpenSansTextView) view.findViewById(R.id.description))
            .setText(R.string.epidemy_description);
        ((OpenSansTextView) view.findViewById(R.id.infectedCount))
            .setText(NumberHelp.get(infected));

        String text = GameEngineController.getString(R.string.epidemy_measure_genitive_doctors);
        // Capitalises the first letter of the measure label and adds a colon.
        text = text.substring(0, 1).toUpperCase() + text.substring(1) + ":";
        ((OpenSansTextView) view.findViewById(R.id.measure)).setText(text);
        measureCostView = (OpenSansTextView) view.findViewById(R.id.measureCost);
        // The cost is rounded half-even to a whole number and then raised to at least 500. So
        // 312.5 becomes 312 and then 500, while 1200.5 becomes 1200.
        goldNeeded = EpidemiesFactory.getMeasureCost(measure, infected).setScale(0, RoundingMode.HALF_EVEN);

        if (goldNeeded.compareTo(new BigDecimal(500)) < 0) {
            goldNeeded = new BigDecimal(500);
        }
        measureCostView.setText(NumberHelp.get(goldNeeded));

        // Red means the player lacks the gold right now. Buying on gems can still cover the
        // difference when Yes is pressed.
        if (PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.GOLD, goldNeeded)) {
            measureCostView
                .setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey));
        } else {
            measureCostView
                .setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed));
        }

        noButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("EpidemyDialog -> chosen Skip for epidemy " + type);
                // Skip has no rating change and always uses the 0.4 share.
                applyEffect(0.4);
                // Clicks are enabled again before dismissing, on both the Skip and measure paths.
                GameEngineController.enableClicks();
                dismiss();
            }
        });

        yesButton.setText(EpidemiesFactory.getEpidemyMeasure(measure));
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                resourceCostAdapter.addResource(OtherResourceType.GOLD, goldNeeded);
                // The rating change and the measure's effect are applied only inside the purchase
                // callback, after the gold has been paid.
                GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> {
                    KievanLog.user("EpidemyDialog -> chosen " + measure + " for epidemy " + type);
                    improveRating(EpidemiesFactory.getRatingChange(measure));
                    applyEffect(EpidemiesFactory.getMeasureRate(measure));
                    GameEngineController.enableClicks();
                    dismiss();
                });
            }
        });

        // The game is paused once a second epidemy dialog is open at the same time
        if (++countDialog == 2) {
            stopGame = true;
            CalendarController.getInstance().stopGame();
        }

        return view;
    }

    @Override
    public void onDayChanged(Date currentDate) {
        // Recolours the cost each day, because the player's gold changes over time.
        GameEngineController.runOnUiThread(() -> {
            if (PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.GOLD, goldNeeded)) {
                measureCostView.setTextColor(
                    ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey)
                );
            } else {
                measureCostView.setTextColor(
                    ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed)
                );
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Broadcasts a day change with the current date, so other listeners refresh after the
        // epidemic's effect.
        UpdatesListener.update(OnDayChanged.class, CalendarController.getInstance().getCurrentDate().getTime());
        // With two dialogs open the count goes 2, then 1, and the calendar stays paused. At 0 it
        // resumes, but only if this class paused it.
        if (--countDialog <= 0 && stopGame) {
            stopGame = false;
            CalendarController.getInstance().resumeGame();
        }
        BaseActivity context = (BaseActivity) GameEngineController.getContext();
        // Clears the activity's paused flag when the dialog closes, if a BaseActivity context is
        // still present.
        if (context != null) context.paused = false;
    }

}
