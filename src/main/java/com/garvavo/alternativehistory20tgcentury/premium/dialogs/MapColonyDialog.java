/*
 * Shows the details of one colony and lets the player start colonizing it by spending an entered
 * amount. onCreateView looks up the colony from the arguments, pauses the game calendar and calls
 * configureViewsWithType. That method fills the views, sizes parts of the layout from the screen
 * and wires the listeners. Each edit of the amount recomputes the shared colonizationCost field,
 * and through checkGold and calculateChance updates the cost colour and the success chance.
 * onDestroy resumes the calendar, and if the confirm button closed the dialog it also switches the
 * calendar to its pause button.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.ColonyConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MessageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.messages.ColonizationResultMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MapColonyDialog extends BaseCloseableDialog {

    private OpenSansTextView tvChanceSuccess;
    private OpenSansEditText quantity;
    private OpenSansButton buttonColonization;
    private OpenSansTextView textViewExplorationTime;
    private OpenSansTextView textViewTravelTime;
    private OpenSansTextView textViewPrepareTime;
    private OpenSansTextView textColony;
    private OpenSansTextView textViewCost;
    private Colony colony;
    /**
     * Set only by the confirm button just before dismissing, so onDestroy can tell a colonization
     * close from an ordinary close.
     */
    private boolean isClosedForColonization = false;

    /**
     * Shared by the text listener, checkGold and the confirm callback, so each of them works with
     * the cost of the amount last typed.
     */
    private BigDecimal colonizationCost = BigDecimal.ZERO;

    /**
     * Needs colony to be set first, because onCreateView assigns it before calling here.
     */
    public void configureViewsWithType(View view) {
        OpenSansTextView mapColonyDialogTitle = view.findViewById(R.id.mapColonyDialogTitle);
        OpenSansTextView tvPopulation = view.findViewById(R.id.tvPopulation);
        OpenSansTextView tvSquare = view.findViewById(R.id.tvSquare);
        textViewCost = view.findViewById(R.id.tvOther);

        ImageView imgOther = view.findViewById(R.id.imgOther);
        imgOther.setImageResource(R.drawable.ic_toolbar_money);

        OpenSansTextView ivOther = view.findViewById(R.id.ivOther);
        ivOther.setText(GameEngineController.getString(R.string.trade_title_price).concat(":"));
        textViewPrepareTime = view.findViewById(R.id.mapColonyDialogPrepareTime);
        textViewTravelTime = view.findViewById(R.id.mapColonyDialogTravelTime);
        textViewExplorationTime = view.findViewById(R.id.mapColonyDialogStudyTime);
        buttonColonization = view.findViewById(R.id.mapColonyDialogButtonColonization);
        quantity = view.findViewById(R.id.mercenariesQuantity);
        textColony = view.findViewById(R.id.textColony);
        // Gives the colony text a fixed width of screen width / 2.1, about 514 px on a 1080 px
        // wide screen.
        textColony.setWidth((int) (DisplayMetricsHelper.getScreenWidth() / 2.1));
        tvChanceSuccess = view.findViewById(R.id.tvChanceSuccess);
        View backgroundUnder = view.findViewById(R.id.backgroundUnder);
        ViewGroup.LayoutParams backgroundUnderParams = backgroundUnder.getLayoutParams();
        // Sizes from screen height. On a 1920 px screen this band is 134 px, the title margin
        // below is 1920 * 0.75 / 4.5 = 320 px and the colony background margin is 1440 / 3.4 = 423
        // px.
        backgroundUnderParams.height = (int) (DisplayMetricsHelper.getScreenHeight() * 0.07);
        ViewGroup.MarginLayoutParams textColonyParams = (ViewGroup.MarginLayoutParams) mapColonyDialogTitle.getLayoutParams();
        textColonyParams.topMargin = (int) (DisplayMetricsHelper.getScreenHeight() * 0.75 / 4.5);
        ViewGroup.MarginLayoutParams backgroundColonyParams = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.backgroundColony).getLayoutParams();
        backgroundColonyParams.topMargin = (int) (DisplayMetricsHelper.getScreenHeight() * 0.75 / 3.4);
        ColoniesController coloniesController = GameEngineController.getInstance().getColoniesController();
        ImageView colonyStub = view.findViewById(R.id.mapColonyDialogColonyStub);
        ImageView localOfColony = view.findViewById(R.id.mapColonyLocal);

        // Picks the image by the name "colony_" plus the colony id.
        colonyStub.setImageBitmap(IconFactory.getDrawableBitmap("colony_" + colony.getId()));

        int prepareTime = colony.getPrepareTime();
        int explorationTime = colony.getExplorationTime();
        // Travel time is read from a distance table keyed by the player's country id and the
        // colony id, not from the colony itself.
        int travelTime = ColonyConstants.getDistanceFromCountryToColony(PlayerCountry.getInstance().getId(), colony.getId());
        // Starts from the cost for an amount of zero, before the player has typed anything.
        colonizationCost = coloniesController.calculateColonizationCost(colony, BigDecimal.ZERO);

        mapColonyDialogTitle.setText(mapColonyDialogTitle.getText().toString().toUpperCase());
        // Only this locale gets a smaller fixed title size.
        if (GameEngineController.getContext().getString(R.string.curent_locale).equals("in")) {
            mapColonyDialogTitle.setTextSize(16);
        }
        NumberHelp.set(tvPopulation, colony.getPopulation());
        NumberHelp.set(tvSquare, colony.getArea());
        NumberHelp.set(textViewCost, colonizationCost);
        textViewPrepareTime.setText(NumberHelp.get(prepareTime));
        textViewTravelTime.setText(NumberHelp.get(travelTime));
        textViewExplorationTime.setText(NumberHelp.get(explorationTime));
        checkGold();
        // Removing the transformation shows the typed digits as they are.
        quantity.setTransformationMethod(null);
        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Text changes can arrive after the fragment is detached, and then nothing is
                // recomputed.
                if (!isAdded()) {
                    return;
                }

                colonizationCost = ColoniesController
                        .getInstance()
                        .calculateColonizationCost(colony, quantity.getTextDecimal());

                NumberHelp.set(textViewCost, colonizationCost);
                // checkGold must run after colonizationCost is updated, because it compares the
                // player's gold against that field.
                checkGold();
                calculateChance();
            }
        });

        view.findViewById(R.id.btnClose).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                MapColonyDialog.this.dismiss();
            }
        });

        localOfColony.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ((BaseActivity) GameEngineController.getContext()).openMap(null, true, MissionType.COLONIZE, colony.getId());
            }
        });

        buttonColonization.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v7) {
                // Blocks further clicks for 1.5 seconds so the confirmation is not raised twice.
                GameEngineController.disableClicksTemporary(1500);
                GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                        new BundleUtil()
                                .res(R.drawable.bg_colonization)
                                .mes(R.string.colonization_confirmation)
                                .confirm(StorageListener.put(() -> {
                                    CalendarController.getInstance().stopGame();
                                    Colony startColonizationAlready
                                            = ColoniesController.getInstance().isStartColonizationAlready(colony.getId());

                                    // Colonization starts only when the controller returns a
                                    // colony record for this id. Otherwise the callback does
                                    // nothing beyond stopping the calendar.
                                    if (startColonizationAlready != null) {
                                        ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                                        resourceCostAdapter.addResource(OtherResourceType.GOLD, colonizationCost);
                                        // Asks for the gold cost through the gems purchase path.
                                        // The success branch starts colonization with the amount
                                        // truncated to a long, and both branches resume the
                                        // calendar.
                                        GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> {
                                            ColoniesController.getInstance().startColonizationByPlayer(startColonizationAlready, quantity.getTextDecimal().longValue());
                                            CalendarController.getInstance().resumeGame();
                                        }, () -> CalendarController.getInstance().resumeGame());
                                    }
                                })).get());
                // The dialog closes right away, before the player answers the confirmation, and
                // the flag makes onDestroy switch to the pause button.
                isClosedForColonization = true;
                MapColonyDialog.this.dismiss();
            }
        });
        calculateChance();
    }

    /**
     * chance = (area / largest colony area * 25 + amount / 300) * bonus. The amount term is kept
     * to 2 decimals and the bonus is 1.2 once that research is finished. The result is rounded
     * half-even to a whole number. For area 500, largest 1000 and amount 3000, that is 12.5 +
     * 10.00 = 22.5, which gives 22 without the bonus and about 27 with it.
     */
    private void calculateChance() {
        double local = colony.getArea();
        double maxLocal = ColoniesController.getInstance().getLargestColonyArea();
        BigDecimal productionGold = quantity.getTextDecimal();
        BigDecimal a = BigDecimal.ONE;

        if (BigResearchController.getInstance().isFinish(BigResearchType.COLONIZATION_THREE_CONFIDENCE_SUCCESS)) {
            a = new BigDecimal(1.2);
        }

        BigDecimal chanceSuccess = new BigDecimal(local / maxLocal * 25).add(productionGold.divide(new BigDecimal(300), 2, RoundingMode.HALF_EVEN)).multiply(a);

        chanceSuccess = chanceSuccess.setScale(0, RoundingMode.HALF_EVEN);

        // Above 125 the chance shows as 100, and from 100 up to 125 it is capped at 99. For
        // example, 110 shows 99 and 130 shows 100.
        if (chanceSuccess.compareTo(new BigDecimal(125)) > 0) {
            chanceSuccess = new BigDecimal(100);
        } else if (chanceSuccess.compareTo(new BigDecimal(99)) > 0) {
            chanceSuccess = new BigDecimal(99);
        }

        String percent = "%s%%";

        // These two locales put the percent sign before the number, as in "%22" instead of "22%".
        if (GameEngineController.getContext().getString(R.string.curent_locale).equals("tr")
                || GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
            percent = "%%%s";
        }

        String text = String.format(percent, chanceSuccess);

        tvChanceSuccess.setText(text);
    }

    private void checkGold() {
        // Red when the player lacks gold for the current cost, dark grey otherwise.
        if (!PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.GOLD, colonizationCost)) {
            textViewCost.setTextColor(GameEngineController.getColor(R.color.colorRed));
        } else {
            textViewCost.setTextColor(GameEngineController.getColor(R.color.colorDarkGrey));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A null view or missing arguments dismisses the dialog and returns no view, so nothing
        // below runs.
        View v = super.onCreateView(inflater, DialogImageType.COLONIZATION, R.layout.dialog_map_colony, true);
        if ((v == null) || (bundle == null)) {
            dismiss();
            return null;
        }

        // Pauses the calendar while the dialog is open, and onDestroy resumes it.
        CalendarController.getInstance().stopGame();
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // The colony id is read from the bundle's country-id slot. An unknown id dismisses the
        // dialog.
        int colonyId = BundleUtil.getCountyId(bundle);
        colony = ColoniesController.getInstance().getColonyById(colonyId);

        if (colony == null) {
            dismiss();
            return null;
        }

        // The hide view is optional in the layout, so it is wired only when present.
        if (v.findViewById(R.id.hideView) != null) {
            v.findViewById(R.id.hideView).setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    MapColonyDialog.this.dismiss();
                }
            });
        }

        // Must follow the colony lookup, because configuring the views reads colony throughout.
        configureViewsWithType(v);
        setInputMethodManager(v, R.id.root);
        setInputMethodManager(v, R.id.interceptorBackground);
        setInputMethodManager(v, R.id.constraint);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resumes on every destroy, including closes that did not start colonization.
        CalendarController.getInstance().resumeGame();
        if (isClosedForColonization) {
            CalendarController.getInstance().switchToPauseButton();
        }
    }

    /**
     * Colonizes the colony for the player directly, posts a success message and closes the dialog.
     */
    private void colonizeColony(View view) {
        ColoniesController.getInstance().colonizeColony(colony.getId(), PlayerCountry.getInstance().getId());
        GameEngineController.getInstance().getMessagesController().addMessage(new ColonizationResultMessage(MessageType.COLONIZATION_SUCCESS, colony.getId()));

        dismiss();
    }
}
