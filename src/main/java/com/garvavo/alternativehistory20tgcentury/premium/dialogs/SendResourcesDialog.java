/*
 * Lets the player send one resource from their own stock to another country, a colony or an
 * annexed country, with the game calendar paused while the dialog is open. onCreateView reads the
 * target from the arguments, builds a sectioned spinner of the resources the player holds, and
 * wires up the quantity field, the max button and the send button. getResourceType maps a spinner
 * position back to a resource, and it relies on the three lists in types staying in military,
 * fossil, domestic order. Sending goes through GemsInstantController, whose callback applies the
 * effect that fits the kind of target.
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

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.TradeResourcesSpinnerAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpinnerWithHeader;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class SendResourcesDialog extends BaseCloseableDialog {

    private TradeResourcesSpinnerAdapter productsAdapter;
    private SpinnerWithHeader productsSpinner;
    private OpenSansEditText quantity;
    private OpenSansTextView quantityAvailable;
    private ImageButton maxQuantity;
    private ImageView maxProductImage;
    /**
     * Target country id from the arguments; it is passed both to the gems purchase and to the
     * send-help effect.
     */
    private int countryId;
    /**
     * Only computed when the target is not a colony, so it stays false for colonies; every branch
     * that checks both flags tests isColony first.
     */
    private boolean isAnnexedCountry;
    private boolean isColony;
    /**
     * Three lists in fixed order: index 0 military, 1 fossil, 2 domestic types the player holds.
     * The adapter shares them and getResourceType decodes positions against them.
     */
    private List<List> types;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewDialog = null;
        Bundle arguments = getArguments();
        // The trade-deal layout is reused here; configureViews hides the rows that do not apply to
        // sending.
        viewDialog = super.onCreateView(inflater, DialogImageType.INFO_45, R.layout.dialog_trade_deal, true);

        if (viewDialog != null && arguments != null) {

            setTextButton(R.string.espionage_btn_title_send);

            // Pauses the game while the dialog is open; onDestroy resumes it.
            CalendarController.getInstance().stopGame();
            countryId = BundleUtil.getCountyId(arguments);
            isColony = arguments.getBoolean("isColony", false);
            // Annexation is only looked up for non-colonies; a non-null annexed record marks the
            // target as annexed.
            if (!isColony)
                isAnnexedCountry = AnnexationController.getInstance().getAnnexedCountryById(countryId) != null;

            // Spinners must be configured before the views, because configureViews reads
            // productsAdapter and types to show the initial resource.
            configureSpinners(viewDialog);
            configureViews(viewDialog);
            setInputMethodManager(viewDialog, R.id.constraint);

        } else {
            // Without a view or arguments the target is unknown, so the dialog closes and no
            // content is returned.
            dismiss();
            return null;
        }

        return viewDialog;
    }

    /**
     * Fills types with the resources the player holds a positive amount of and picks the initial
     * spinner position. When isGoneMilitary is true the military loop stops at once, so the
     * military list stays empty.
     */
    private void configureAllProductsSpinner(boolean isGoneMilitary) {
        final PlayerCountry playerCountry = PlayerCountry.getInstance();
        types = new ArrayList<>();
        List<MilitaryBuildingType> militaryTypes = new ArrayList<>();
        List<FossilBuildingType> fossilTypes = new ArrayList<>();
        List<DomesticBuildingType> domesticTypes = new ArrayList<>();


        for (int i = 0; i < MilitaryBuildingType.values().length; i++) {
            if (isGoneMilitary) {
                break;
            }
            // Military amounts are compared as decimals, so any fraction above zero counts.
            if (playerCountry.getMilitaryResources().getAmountByType(MilitaryBuildingType.values()[i]).compareTo(BigDecimal.ZERO) > 0) {
                militaryTypes.add(MilitaryBuildingType.values()[i]);
            }
        }

        for (int i = 0; i < FossilBuildingType.getResButGold().length; i++) {
            if (!FossilBuildingType.values()[i].equals(FossilBuildingType.POWER_PLANT)) {
                // Fossil and domestic amounts are truncated to whole numbers first, so holding 0.7
                // of a resource does not offer it.
                if (playerCountry.getFossilResources().getAmountByType(FossilBuildingType.getResButGold()[i]).toBigInteger().compareTo(BigInteger.ZERO) > 0) {
                    fossilTypes.add(FossilBuildingType.getResButGold()[i]);
                }
            }
        }

        for (int i = 0; i < DomesticBuildingType.values().length; i++) {
            if (playerCountry.getDomesticResources().getAmountByType(DomesticBuildingType.values()[i]).toBigInteger().compareTo(BigInteger.ZERO) > 0) {
                domesticTypes.add(DomesticBuildingType.values()[i]);
            }

        }

        types.add(militaryTypes);
        types.add(fossilTypes);
        types.add(domesticTypes);

        productsAdapter = new TradeResourcesSpinnerAdapter(types, true);
        productsAdapter.setGoneMilitary(isGoneMilitary);
        // Positions follow getResourceType's layout, where an empty section still takes one slot
        // after its header. With military items the first one is at 1. With no military, the
        // fossil header is at 2 and the first fossil at 3. With neither, the domestic header is at
        // 4 and the first domestic at 5.
        int defaultPosition = 0;
        if (militaryTypes.size() == 0) {
            if (fossilTypes.size() == 0) {
                defaultPosition = 5;
            } else {
                defaultPosition = 3;
            }
        } else {
            defaultPosition = 1;
        }
        productsAdapter.setCurrentTopic(defaultPosition);
    }

    private void configureSpinners(View viewDialog) {
        // Military resources are left out when the target is annexed or a colony.
        configureAllProductsSpinner(isAnnexedCountry || isColony);

        productsSpinner = viewDialog.findViewById(R.id.productsSpinner);
        ViewGroup.LayoutParams lp = productsSpinner.getLayoutParams();
        // Spinner width is 0.78 × 0.60 = 46.8% of screen width, e.g. 505 px on a 1080 px screen
        // after the cast truncates.
        lp.width = (int) (DisplayMetricsHelper.getScreenWidth() * 0.78 * 0.60);

        productsSpinner.setHeader("");
        // Popup insets are screen width / 11 on the left and right and screen height / 3.37 on the
        // top and bottom, e.g. 98 and 569 px on a 1080×1920 screen.
        Rect offsetRect = new Rect(DisplayMetricsHelper.getScreenWidth() / 11, (int) (DisplayMetricsHelper.getScreenHeight() / 3.37), DisplayMetricsHelper.getScreenWidth() / 11, (int) (DisplayMetricsHelper.getScreenHeight() / 3.37));
        productsSpinner.setPopupRect(offsetRect);
        productsSpinner.setAdapter(productsAdapter);
        productsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // The adapter's topic is set before the refresh because updateViews reads the
                // current topic.
                GameEngineController.runOnUiThread(() -> {
                    productsAdapter.setCurrentTopic(position);
                    updateViews();
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void configureViews(View viewDialog) {
        quantity = viewDialog.findViewById(R.id.quantity);
        // Clearing the transformation method shows the typed characters as they are.
        quantity.setTransformationMethod(null);
        quantityAvailable = viewDialog.findViewById(R.id.maxProductQuantity);
        maxQuantity = viewDialog.findViewById(R.id.maxQuantity);
        maxProductImage = viewDialog.findViewById(R.id.maxProductImage);


        // These rows of the shared trade layout have no use when sending resources.
        viewDialog.findViewById(R.id.rlTotalPrice).setVisibility(View.GONE);
        viewDialog.findViewById(R.id.rlTimeNeeded).setVisibility(View.GONE);
        viewDialog.findViewById(R.id.rlCountriesSpinner).setVisibility(View.GONE);

        OpenSansTextView constructionAmount = viewDialog.findViewById(R.id.constructionAmount);
        constructionAmount.setTypeface(Typeface.DEFAULT);

        // The initial available amount and icon come from the default topic chosen in
        // configureAllProductsSpinner.
        NumberHelp.set(quantityAvailable, PlayerCountry.getInstance().getResourcesByType(getResourceType(productsAdapter.getCurrentTopic())));
        maxProductImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(getResourceType(productsAdapter.getCurrentTopic()))));

        maxQuantity.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Fills the field with the full held amount of the selected resource and moves the
                // cursor to the end.
                quantity.setText(NumberHelp.getForEditText(PlayerCountry.getInstance().getResourcesByType(getResourceType(productsAdapter.getCurrentTopic()))));
                quantity.setSelection(quantity.length());
            }
        });

        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit refreshes the available amount and icon; the typed value itself is not
                // checked here.
                updateViews();
            }
        });

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                final BigDecimal amount;
                amount = quantity.getTextDecimal();
                // Zero or negative amounts are ignored, and the dialog stays open.
                if (amount.compareTo(BigDecimal.ZERO) <= 0) {
                    return;
                }
                // A cost with a single entry: the selected resource and the typed amount.
                ResourceCostAdapter cost = new ResourceCostAdapter(1);

                cost.addResource(getResourceType(productsAdapter.getCurrentTopic()), amount);

                // The third argument encodes the target kind: 2 for a colony, 1 for an annexed
                // country, 0 for any other country. The callback applies the matching effect and
                // posts an info message with target-specific text.
                GemsInstantController.getInstance().buyResourceOnGems(cost, countryId, isColony ? 2 : isAnnexedCountry ? 1 : 0, () -> {
                    int message;
                    if (isColony) {
                        ColoniesController.getInstance().applySendHelpEffect(String.valueOf(getResourceType(productsAdapter.getCurrentTopic())), amount);
                        message = R.string.diplomacy_present_was_sent;
                    } else if (isAnnexedCountry) {
                        AnnexationController.getInstance().applySendHelpEffect(
                                countryId, String.valueOf(getResourceType(productsAdapter.getCurrentTopic())), amount
                        );
                        message = R.string.description_assistance_sent;
                    } else {
                        CountriesController.getInstance().applySendHelpEffect(
                                countryId, String.valueOf(getResourceType(productsAdapter.getCurrentTopic())), amount
                        );
                        // For a regular country the amount is also added to its model, when the id
                        // resolves to one.
                        final Country country = GameEngineController.getInstance()
                                .getCountriesController()
                                .getCountryById(countryId);
                        if (country != null) {
                            country.addResourcesByType(getResourceType(productsAdapter.getCurrentTopic()), amount);
                        }
                        message = R.string.diplomacy_confirmation_dialog_message_help_sent;
                    }
                    // Shows the confirmation through the engine's BASE_INFO event with the
                    // diplomat background.
                    GameEngineController.onEvent(EventType.BASE_INFO,
                            new BundleUtil()
                                    .res(R.drawable.bg_diplomat)
                                    .mes(message)
                                    .get()
                    );
                });
                // The toolbar refresh and dismiss run right after the purchase request, not inside
                // its callback.
                GameEngineController.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GameEngineController.getContext() instanceof BaseActivity) {
                            ((BaseActivity) GameEngineController.getContext()).updateSelectedAdditionalToolbar();
                        }
                    }
                });
                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with stopGame in onCreateView so the game resumes however the dialog is closed.
        CalendarController.getInstance().resumeGame();
    }

    /**
     * Maps a spinner position to a resource type. The layout is: header at 0, military items,
     * fossil header at lastMilitary, fossil items, domestic header at lastFossil, domestic items;
     * an empty military or fossil section still counts as one slot. Example with 2 military, 3
     * fossil and 4 domestic: lastMilitary is 3, lastFossil 7, lastDomestic 11. Position 2 gives
     * military index 1, 5 gives fossil index 1, 11 gives domestic index 3, and 0, 3, 7 or 12 give
     * null.
     */
    private Enum getResourceType(int position) {
        int militarySize = Math.max(types.get(0).size(), 1);
        int fossilSize = Math.max(types.get(1).size(), 1);
        int domesticSize = types.get(2).size();

        int lastMilitary = militarySize + 1;
        int lastFossil = lastMilitary + fossilSize + 1;
        int lastDomestic = lastFossil + domesticSize;

        Enum type = null;
        if (position > 0 && position < lastMilitary) {
            type = (MilitaryBuildingType) types.get(0).get(position - 1);
        } else if (position > lastMilitary && position < lastFossil) {
            type = (FossilBuildingType) types.get(1).get(position - lastMilitary - 1);
        } else if (position > lastFossil && position <= lastDomestic) {
            type = (DomesticBuildingType) types.get(2).get(position - lastFossil - 1);
        }
        return type;
    }

    /**
     * Refreshes the available amount and icon for the current topic; header positions yield null
     * and leave the views unchanged.
     */
    private void updateViews() {
        Enum resourceType = getResourceType(productsAdapter.getCurrentTopic());
        if (productsAdapter.getCurrentTopic() != -1) {
            if (resourceType != null) {
                NumberHelp.set(quantityAvailable, PlayerCountry.getInstance().getResourcesByType(resourceType));
                maxProductImage.setImageResource(IconFactory.getResourceTrade(resourceType.name()));
            }
        }
    }
}
