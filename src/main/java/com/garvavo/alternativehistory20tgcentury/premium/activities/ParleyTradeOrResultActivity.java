/*
 * Shows one step of a negotiation with another country about an invasion. It works as an agreement
 * panel, a war panel or a trade panel, chosen by the dialog type in the launching intent. The game
 * calendar is stopped when the screen is created and resumed when it finishes or is destroyed.
 * Each decision in a trade panel calls startIntent. That method records any final outcome with
 * InvasionController and opens a new instance of this same activity with the next dialog type,
 * passing along the trade coefficient and offered resource. considerProcentParley decides our own
 * offers and demands by comparing a random draw with bands taken from the adapter's percentage.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ParleyTradeOrResultAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CampaignsViewController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CaravanController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.BaseConfirmationMilitaryDialog;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.ConfirmationToBackDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyWarType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.InvasionFinishUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.ParleyTradeItem;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.List;

public class ParleyTradeOrResultActivity extends BaseActivity implements ParleyTradeOrResultAdapter.UpdateFakeAdapter
        , InvasionFinishUpdated {

    private LinearLayout beginWar;
    private LinearLayout beginPeace;
    private View beginTrade;
    private OpenSansTextView titleText;
    private OpenSansTextView redCapsText;
    private OpenSansTextView deliveryText;
    private FrameLayout openView;
    private OpenSansTextView beginPeaceDateText;
    private OpenSansTextView beginPeaceText;
    private ImageView iconParley;
    private ImageView iconCountry;
    private OpenSansTextView countryName;
    private OpenSansTextView beginWarText;

    private OpenSansButton acceptPeaceButton;
    private OpenSansButton newTradeButton;
    private OpenSansButton acceptTradeButton;
    private OpenSansButton closeTradeButton;

    /**
     * Created only for the four trade dialog types, so it stays null on the agreement and war
     * screens.
     */
    private ParleyTradeOrResultAdapter adapter;
    /**
     * Defaults to one when the intent carries no coefTrade string.
     */
    private BigDecimal coefTrade = BigDecimal.ONE;

    /**
     * Five fixed row views that stand in for a list; updateFakeAdapter binds adapter items into
     * them by position.
     */
    private View firstItem, secondsItem, thirdItem, fourItem, fiveItem;
    private int invasionId;
    private int iconCountryId;
    private Invasion invasion;
    private ParleyDialogType type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parley_trade_or_result);
        // Pairs with resumeGame in finish, onDestroy and the trade button handlers, so the game
        // clock is paused while the negotiation is open.
        CalendarController.getInstance().stopGame();

        beginWar = findViewById(R.id.beginWar);
        beginPeace = findViewById(R.id.beginPeace);
        beginTrade = findViewById(R.id.beginTrade);

        titleText = findViewById(R.id.titleText);
        redCapsText = findViewById(R.id.redCapsText);
        deliveryText = findViewById(R.id.deliveryText);
        beginPeaceDateText = findViewById(R.id.beginPeaceDateText);
        beginPeaceText = findViewById(R.id.beginPeaceText);
        openView = findViewById(R.id.openView);
        iconParley = findViewById(R.id.iconParley);
        iconCountry = findViewById(R.id.iconCountry);
        countryName = findViewById(R.id.countryName);
        beginWarText = findViewById(R.id.beginWarText);

        acceptPeaceButton = findViewById(R.id.acceptPeaceButton);
        acceptTradeButton = findViewById(R.id.acceptTradeButton);
        newTradeButton = findViewById(R.id.newTradeButton);
        closeTradeButton = findViewById(R.id.closeTradeButton);

        firstItem = findViewById(R.id.firstItem);
        secondsItem = findViewById(R.id.secondsItem);
        thirdItem = findViewById(R.id.thirdItem);
        fourItem = findViewById(R.id.fourItem);
        fiveItem = findViewById(R.id.fiveItem);

        ImageView imageView = findViewById(R.id.background);
        Glide.with(this)
                .load(R.drawable.ic_parley_war)
                .into(imageView);

        Bundle arguments = getIntent().getExtras();
        // Without extras the screen keeps only its layout and background, and type, invasion and
        // the adapter stay unset.
        if (arguments == null)
            return;

        // The extra is turned into a string and resolved with valueOf, so its string form must
        // match a constant name exactly.
        type = ParleyDialogType.valueOf(arguments.getSerializable("ParleyDialogType").toString());
        iconCountryId = arguments.getInt("countryId");
        invasionId = arguments.getInt("invasionId");
        boolean createCaravan = arguments.getBoolean("createCaravan");
        String coef = arguments.getString("coefTrade");
        String resOffer = arguments.getString("resourcesOffer");
        // A missing resourcesOffer extra becomes IndustryType.NOTHING.
        IndustryType offer = resOffer == null ? IndustryType.NOTHING : IndustryType.fromString(resOffer);
        if (coef != null) {
            // The string must parse as a BigDecimal; startIntent writes it with the adapter's
            // coefficient toString.
            coefTrade = new BigDecimal(coef);
        }

        invasion = InvasionController.getInstance().getInvasionById(invasionId);
        Country country = CountriesController.getInstance().getCountryById(iconCountryId);
        // Because && binds tighter than ||, the screen closes if the country or invasion is
        // missing. It also closes if a FAIL outcome is shown as anything but BE_WAR, or a SUCCESS
        // outcome as anything but HAVE_AGREED. A settled parley can therefore only reopen as its
        // own result screen.
        if (country == null || invasion == null || invasion.getParleyWar() == ParleyWarType.FAIL && type != ParleyDialogType.BE_WAR
                || invasion.getParleyWar() == ParleyWarType.SUCCESS && type != ParleyDialogType.HAVE_AGREED) {
            finish();
            return;
        }

        iconCountry.setImageBitmap(ResByName.countryEmblemById(iconCountryId));
        String countryName1 = CountriesController.getInstance().getCountryById(iconCountryId).getName();
        countryName.setText(ResByName.stringByName(countryName1));

        switch (type) {
            case HAVE_AGREED:
                titleText.setText(R.string.parley_military_cancel);
                beginWar.setVisibility(View.GONE);
                beginPeace.setVisibility(View.VISIBLE);
                beginTrade.setVisibility(View.GONE);

                redCapsText.setText(R.string.parley_have_agreed);
                // Picks one of two wordings for the peace message; a draw below 50 gives the
                // first.
                if (RandomHelper.randomBetween(0, 100) < 50) {
                    beginPeaceText.setText(R.string.parley_sound_decision);
                } else {
                    beginPeaceText.setText(R.string.parley_decide_for_money);
                }
                // RETURN actions show the attack emblem and may show an awaited caravan; every
                // other action shows the defence emblem and the resources-sent text.
                if (invasion.getMilitaryAction() == MilitaryActionType.RETURN) {
                    iconParley.setImageResource(R.drawable.ic_parley_attack_emblem);
                    Caravan caravan = CaravanController.getInstance().getCaravanParleyById(iconCountryId);
                    // A delivery row appears only when a parley caravan exists for this country
                    // and the intent set createCaravan. startIntent sets that flag only on a
                    // SUCCESS where adapter.acceptParley() returned true.
                    if (caravan != null && createCaravan) {
                        deliveryText.setText(R.string.parley_await_delivery);
                        beginPeaceDateText.setVisibility(View.VISIBLE);

                        int travellingDays = CountriesController.getInstance().getCountryById(iconCountryId).getTravellingDays();
                        // Integer division by three with a floor of one day, e.g. 7 travelling
                        // days give 2 and 2 give 0, raised to 1.
                        travellingDays = travellingDays / 3;
                        if (travellingDays == 0) {
                            travellingDays = 1;
                        }
                        beginPeaceDateText.setText(getString(R.string.trade_title_date) + " : " + CalendarController.getInstance().getFormatTime(travellingDays));

                        // Builds a PARLEY_CARAVAN action so CampaignsViewController can produce
                        // the same row view used for campaigns. Its finish date comes from the
                        // caravan's own days left, not from the shortened travel time shown above.
                        MilitaryAction action = new MilitaryAction();
                        action.setType(MilitaryActionType.PARLEY_CARAVAN);
                        action.setCountryName(ResByName.stringByName(country.getName()));

                        action.setCountryId(caravan.getCountryId());
                        action.setFinishDate(CalendarController.getInstance().getFormatTime(caravan.getDaysLeft()));
                        action.setUniqueId(caravan.getCaravanId());
                        View view = CampaignsViewController.getInstance().getLayout(action);

                        openView.addView(view);
                    } else {
                        deliveryText.setVisibility(View.GONE);
                        openView.setVisibility(View.GONE);
                        beginPeaceDateText.setVisibility(View.GONE);
                    }

                } else {
                    iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);
                    deliveryText.setText(R.string.parley_resources_sent);
                    beginPeaceDateText.setVisibility(View.GONE);
                }
                redCapsText.setTextColor(getResources().getColor(R.color.colorGreen));
                // Routes through onBackPressed, which for HAVE_AGREED takes the default branch and
                // closes without the confirmation dialog.
                acceptPeaceButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        onBackPressed();
                    }
                });
                break;
            case BE_WAR:
                // Actions other than DEFENCE and INVASION leave the emblem and war text as set in
                // the layout.
                if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) {
                    iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);
                    if (RandomHelper.randomBetween(0, 100) < 50) {
                        beginWarText.setText(R.string.parley_tried_improve);
                    } else {
                        beginWarText.setText(R.string.parley_waste_time);
                    }
                } else if (invasion.getMilitaryAction() == MilitaryActionType.INVASION) {
                    iconParley.setImageResource(R.drawable.ic_parley_attack_emblem);
                    beginWarText.setText(R.string.parley_tired_sleep);
                }
                titleText.setText(R.string.parley_this_unacceptable);
                beginWar.setVisibility(View.VISIBLE);
                beginPeace.setVisibility(View.GONE);
                beginTrade.setVisibility(View.GONE);

                redCapsText.setText(R.string.parley_be_war);
                break;
            case WE_DEMAND:
            case WE_OFFER:
            case OTHER_DEMAND:
            case OTHER_OFFER:
                // Our own demand or offer hides the new-trade button, because only the other
                // side's proposals can be answered with a counter-proposal.
                if (type == ParleyDialogType.WE_DEMAND) {
                    redCapsText.setText(R.string.parley_we_demand);
                    redCapsText.setTextColor(getResources().getColor(R.color.colorBlack));
                    newTradeButton.setVisibility(View.GONE);
                    iconParley.setImageResource(R.drawable.ic_parley_attack_emblem);
                } else if (type == ParleyDialogType.WE_OFFER) {
                    redCapsText.setText(R.string.parley_we_offer);
                    redCapsText.setTextColor(getResources().getColor(R.color.colorGreen));
                    iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);
                    newTradeButton.setVisibility(View.GONE);
                } else if (type == ParleyDialogType.OTHER_DEMAND) {
                    redCapsText.setText(R.string.parley_they_demand);
                    redCapsText.setTextColor(getResources().getColor(R.color.colorRed));
                    acceptTradeButton.setText(R.string.parley_accept);
                    acceptTradeButton.setTextColor(getResources().getColor(R.color.colorGreen));
                    iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);
                } else {
                    redCapsText.setText(R.string.parley_they_offer);
                    redCapsText.setTextColor(getResources().getColor(R.color.colorGreen));
                    closeTradeButton.setText(R.string.foreign_queries_btn_cancel);
                    acceptTradeButton.setText(R.string.parley_accept);
                    acceptTradeButton.setTextColor(getResources().getColor(R.color.colorGreen));
                    iconParley.setImageResource(R.drawable.ic_parley_attack_emblem);
                }
                titleText.setText(R.string.parley_cancel_military);
                beginWar.setVisibility(View.GONE);
                beginPeace.setVisibility(View.GONE);
                beginTrade.setVisibility(View.VISIBLE);
                adapter = new ParleyTradeOrResultAdapter(invasion, type, coefTrade, offer, this);
                // Fills the fixed rows immediately; the adapter also calls back into
                // updateFakeAdapter through the UpdateFakeAdapter interface.
                updateFakeAdapter();
                acceptTradeButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        globalClick();
                        // OTHER_DEMAND and WE_OFFER involve us handing over resources, so the
                        // items are gathered into a cost adapter first.
                        if (type == ParleyDialogType.OTHER_DEMAND || type == ParleyDialogType.WE_OFFER) {
                            List<ParleyTradeItem> items = adapter.getParleyTradeItems();
                            ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                            for (ParleyTradeItem item : items) {
                                // Items with an empty name type are skipped, so only filled rows
                                // are counted as resources.
                                if (item.getNameType().length() != 0)
                                    resourceCostAdapter.addResource(item.getNameType(), item.getAmmount());
                            }
                            if (type == ParleyDialogType.OTHER_DEMAND) {
                                // The HAVE_AGREED screen is started from the callback given to the
                                // gems purchase helper.
                                GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> startIntent(ParleyWarType.SUCCESS, ParleyDialogType.HAVE_AGREED));
                            } else {
                                // Our own offer is not automatically accepted; it goes through the
                                // random acceptance roll with the collected cost.
                                considerProcentParley(resourceCostAdapter);
                            }

                        } else if (type == ParleyDialogType.OTHER_OFFER) {
                            startIntent(ParleyWarType.SUCCESS, ParleyDialogType.HAVE_AGREED);
                        } else if (type == ParleyDialogType.WE_DEMAND) {
                            // A demand carries no cost from us, so null is passed and a win starts
                            // the agreement screen directly.
                            considerProcentParley(null);
                        }
                        // Runs after the new screen has been requested, whichever branch above was
                        // taken.
                        GameEngineController.removeTopActivity();
                        CalendarController.getInstance().resumeGame();
                    }
                });

                newTradeButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        globalClick();
                        GameEngineController.removeTopActivity();

                        // A counter-proposal flips the side: their offer becomes our demand and
                        // their demand becomes our offer. NOTHING leaves the invasion's parley
                        // result unrecorded.
                        if (type == ParleyDialogType.OTHER_OFFER) {
                            startIntent(ParleyWarType.NOTHING, ParleyDialogType.WE_DEMAND);
                        } else if (type == ParleyDialogType.OTHER_DEMAND) {
                            startIntent(ParleyWarType.NOTHING, ParleyDialogType.WE_OFFER);
                        }

                        CalendarController.getInstance().resumeGame();
                    }
                });
                closeTradeButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        globalClick();
                        // Disables the accept button before moving on, so a refusal cannot also be
                        // followed by an acceptance.
                        acceptTradeButton.setClickable(false);
                        // Refusing records FAIL and opens the war screen.
                        startIntent(ParleyWarType.FAIL, ParleyDialogType.BE_WAR);
                        CalendarController.getInstance().resumeGame();

                        GameEngineController.removeTopActivity();
                    }
                });
                break;
        }
        // Tapping the background hides the soft keyboard when an input method is active.
        findViewById(R.id.constraint).setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) GameEngineController.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(findViewById(R.id.constraint).getApplicationWindowToken(), 0);
            }
        });

    }

    // The more favourable the deal, the higher the chance of acceptance or a counter-offer
    public void considerProcentParley(ResourceCostAdapter adapter) {
        int randomBetween = RandomHelper.randomBetween(0, 100);
        int procentCoefTrade = this.adapter.getProcentDecimal().setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue();
        int lessPercent;
        int bigPercent;

        // At 99 percent or more, lessPercent of 101 makes any draw up to 100 an acceptance.
        if (procentCoefTrade >= 99) {
            lessPercent = 101;
            bigPercent = 100;
        } else if (procentCoefTrade >= 80) {
            lessPercent = 80;
            bigPercent = 85;
        } else if (procentCoefTrade > 60) {
            lessPercent = 60;
            bigPercent = 75;
        } else if (procentCoefTrade > 40) {
            lessPercent = 40;
            bigPercent = 65;
        } else if (procentCoefTrade > 20) {
            lessPercent = 20;
            bigPercent = 55;
        } else if (procentCoefTrade > 1) {
            lessPercent = 5;
            bigPercent = 10;
        } else {
            lessPercent = 0;
            bigPercent = 0;
        }

        if (lessPercent > randomBetween) {
            if (adapter != null) {
                GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> startIntent(ParleyWarType.SUCCESS, ParleyDialogType.HAVE_AGREED));
            } else {
                startIntent(ParleyWarType.SUCCESS, ParleyDialogType.HAVE_AGREED);
            }
        } else if (bigPercent > randomBetween) {
            BigDecimal calc = this.adapter.getCalcCoefTrade();
            // When we demanded, a calculated coefficient above 2 turns a would-be counter-proposal
            // into war, e.g. 2.5 gives BE_WAR and 1.8 gives OTHER_OFFER.
            if (type == ParleyDialogType.WE_DEMAND) {
                if (calc.compareTo(BigDecimal.valueOf(2)) > 0) {
                    startIntent(ParleyWarType.FAIL, ParleyDialogType.BE_WAR);
                } else {
                    startIntent(ParleyWarType.NOTHING, ParleyDialogType.OTHER_OFFER);
                }
            } else if (type == ParleyDialogType.WE_OFFER) {
                // Our offer is answered with their demand instead.
                startIntent(ParleyWarType.NOTHING, ParleyDialogType.OTHER_DEMAND);
            }
        } else {
            startIntent(ParleyWarType.FAIL, ParleyDialogType.BE_WAR);
        }
    }

    @Override
    public void onInvasionFinishUpdated(Invasion invasion) {
        if (invasion == null || this.invasion == null || invasion.getInvasionId() == this.invasion.getInvasionId())
            finish();
    }

    @Override
    public void onDestroy() {
        // Also resumes here so the calendar is restarted even when the activity is destroyed
        // without passing through finish.
        CalendarController.getInstance().resumeGame();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Trade screens ask for confirmation before leaving. The positive answer calls the base
        // back handling, and the negative answer does nothing, so the screen stays open.
        switch (type) {
            case WE_DEMAND:
            case WE_OFFER:
            case OTHER_DEMAND:
            case OTHER_OFFER:
                ConfirmationToBackDialog dialog = new ConfirmationToBackDialog();
                dialog.show(fragmentManager, "dialog");

                dialog.setListener(new BaseConfirmationMilitaryDialog.ConfirmationListener() {
                    @Override
                    public void onPositive() {
                        ParleyTradeOrResultActivity.super.onBackPressed();
                    }

                    @Override
                    public void onNegative() {

                    }
                });

                break;
            default:
                super.onBackPressed();
        }
    }

    @Override
    public void updateFakeAdapter() {
        List<ParleyTradeItem> parleyTradeItems = adapter.getParleyTradeItems();
        if (type == ParleyDialogType.OTHER_DEMAND || type == ParleyDialogType.OTHER_OFFER) {
            if (parleyTradeItems.size() > 0) {
                firstItem.setVisibility(View.VISIBLE);
                adapter.onBindViewHolder(firstItem, 0);
            } else {
                firstItem.setVisibility(View.GONE);
            }
            if (parleyTradeItems.size() > 1) {
                secondsItem.setVisibility(View.VISIBLE);
                adapter.onBindViewHolder(secondsItem, 1);
            } else {
                secondsItem.setVisibility(View.GONE);
            }
            if (parleyTradeItems.size() > 2) {
                thirdItem.setVisibility(View.VISIBLE);
                adapter.onBindViewHolder(thirdItem, 2);
            } else {
                thirdItem.setVisibility(View.GONE);
            }
            fourItem.setVisibility(View.GONE);
            fiveItem.setVisibility(View.GONE);

        } else if ((type == ParleyDialogType.WE_OFFER || type == ParleyDialogType.WE_DEMAND) && parleyTradeItems.size() == 5) {

            if (!parleyTradeItems.get(0).getNameType().equals("")) {
                firstItem.setVisibility(View.VISIBLE);
                adapter.onBindViewHolder(firstItem, 0);
            } else {
                firstItem.setVisibility(View.GONE);
            }

            if (!parleyTradeItems.get(1).getNameType().equals("")) {
                secondsItem.setVisibility(View.VISIBLE);
                adapter.onBindViewHolder(secondsItem, 1);
            } else {
                secondsItem.setVisibility(View.GONE);
            }

            if (!parleyTradeItems.get(2).getNameType().equals("")) {
                thirdItem.setVisibility(View.VISIBLE);
                adapter.onBindViewHolder(thirdItem, 2);
            } else {
                thirdItem.setVisibility(View.GONE);
            }

            // Row four is shown unless all three first items have names. Row five is shown when at
            // least one has a name. For example, names "Oil", "" and "" show rows one, four and
            // five. Three empty names show only row four.
            if (!parleyTradeItems.get(0).getNameType().equals("")
                    && !parleyTradeItems.get(1).getNameType().equals("")
                    && !parleyTradeItems.get(2).getNameType().equals("")) {
                fourItem.setVisibility(View.GONE);
            } else {
                fourItem.setVisibility(View.VISIBLE);
                adapter.onBindViewHolder(fourItem, 3);
            }

            if (!parleyTradeItems.get(0).getNameType().equals("")
                    || !parleyTradeItems.get(1).getNameType().equals("")
                    || !parleyTradeItems.get(2).getNameType().equals("")) {
                fiveItem.setVisibility(View.VISIBLE);
                adapter.onBindViewHolder(fiveItem, 4);
            } else {
                fiveItem.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void parleyWarUpdated() {
        Country country = CountriesController.getInstance().getCountryById(iconCountryId);
        if (country == null || invasion == null) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the creation check, because the country or invasion may have disappeared while
        // the screen was in the background.
        Country country = CountriesController.getInstance().getCountryById(iconCountryId);
        if (country == null || invasion == null) {
            finish();
        }
        onCloseAllButton();
    }

    @Override
    public void finish() {
        // Every path that closes the screen, including startIntent, resumes the calendar here.
        CalendarController.getInstance().resumeGame();
        super.finish();
    }

    /**
     * Here type is the parameter holding the war outcome, not the dialog-type field. The method
     * reads from the adapter, so it is only usable on trade screens.
     */
    public void startIntent(ParleyWarType type, ParleyDialogType dialogType) {

        Context context = GameEngineController.getContext();
        Intent intent = new Intent(context, ParleyTradeOrResultActivity.class);
        if (type == ParleyWarType.SUCCESS) {
            // acceptParley is called only on SUCCESS, before the outcome is stored; a true result
            // makes the next screen show the caravan delivery.
            if (adapter.acceptParley()) {
                intent.putExtra("createCaravan", true);
            }
        }
        // SUCCESS and FAIL are stored on the invasion, which makes the result-screen check in
        // onCreate hold for the next instance.
        if (type != ParleyWarType.NOTHING) {
            InvasionController.getInstance().setResultParley(invasion, type);
        }
        intent.putExtra("countryId", iconCountryId);
        intent.putExtra("invasionId", invasionId);
        // The coefficient and offered resource travel as strings and are parsed back in onCreate
        // of the next instance.
        intent.putExtra("coefTrade", adapter.getCoefTrade().toString());
        intent.putExtra("resourcesOffer", adapter.getResourcesOffer().toString());

        intent.putExtra("ParleyDialogType", dialogType);
        context.startActivity(intent);
        // The current instance closes after starting its successor, so only one negotiation screen
        // is on top at a time.
        finish();
    }


    /**
     * Left empty; every button uses its own listener set in onCreate.
     */
    @Override
    public void onClick(View v) {

    }

}
