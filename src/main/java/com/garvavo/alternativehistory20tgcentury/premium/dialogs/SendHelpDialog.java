/*
 * Lets the player send a typed amount of gold to the country named in the arguments in order to
 * raise relations with it. The amount field turns red when the player lacks that much gold, and
 * this is rechecked on every edit and every game day. The send button hands the gold cost to
 * GemsInstantController, and the gift itself is applied in that controller's callback. The dialog
 * closes when the target country is annexed or is gone by the time the dialog resumes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.garvavo.alternativehistory20tgcentury.libgdx.model.CountryOnGdx;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.CountryRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryAnnexed;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.TextChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class SendHelpDialog extends BaseCloseableDialog implements CountryAnnexed, OnDayChanged {

    /**
     * The typed decimal value is the gold to send; checkGold recolors this field.
     */
    private OpenSansEditText quantity;
    /**
     * Target country from the arguments; every callback uses it to find or match the country.
     */
    private int countryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.layout.dialog_send_help,true);
        Bundle bundle = getArguments();

        if(view != null && bundle != null) {

            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
            setTextButton(R.string.war_end_dialog_btn_title_dismiss, R.string.espionage_btn_title_send);

            countryId = BundleUtil.getCountyId(bundle);
            quantity = view.findViewById(R.id.quantity);
            ImageButton maxQuantity = view.findViewById(R.id.maxQuantity);
            maxQuantity.setOnClickListener(new OnOneClickListener() {

                @Override
                public void onOneClick(final View v) {
                    // Fills in all of the player's gold truncated to a whole number, so 1234.9
                    // becomes 1234.
                    quantity.setText(PlayerCountry.getInstance().getResourcesByType(OtherResourceType.GOLD)
                            .setScale(0, RoundingMode.DOWN));
                }
            });

            OpenSansTextView tvDescription = view.findViewById(R.id.tvDescription);
            tvDescription.setText(R.string.diplomacy_help_info_message);
            // With no transformation method the typed text is shown exactly as entered.
            quantity.setTransformationMethod(null);

            quantity.addTextChangedListener(new TextChangedListener() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // isAdded skips the check once the dialog is detached from its activity.
                    if (isAdded()) {
                        checkGold(quantity.getTextDecimal());
                    }
                }
            });

            yesButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    BigDecimal quantityValue = quantity.getTextDecimal();
                    // compareTo ignores scale, so both 0 and 0.00 count as nothing to send, and
                    // the dialog stays open.
                    if(quantityValue.compareTo(BigDecimal.ZERO) == 0) {
                        return;
                    }
                    ResourceCostAdapter cost = new ResourceCostAdapter(1);
                    cost.addResource(OtherResourceType.GOLD, quantityValue);
                    // The gift is applied only inside the callback given to buyResourceOnGems. The
                    // country is looked up again there and skipped if it no longer exists.
                    GemsInstantController.getInstance().buyResourceOnGems(cost, () -> {
                        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
                        if (country != null) {
                            // The relation boost uses only the integer part of the amount, while
                            // the full decimal amount is added to the country's gold.
                            double relationBoost = CountriesController.getInstance().calculateGrowthOfRelation(quantityValue.toBigInteger(), countryId);
                            country.setRelationship(country.getRelationship() + relationBoost);
                            country.addResourcesByType(OtherResourceType.GOLD, quantityValue);
                            // Persists the new relationship and gold, then tells relation views to
                            // refresh.
                            new CountryRepository().update(country);
                            UpdatesListener.update(RelationsUpdated.class);

                            AchievementController achievementController = AchievementController.getInstance();
                            // The help achievement is applied only while its local count is still
                            // 0.
                            if (achievementController.getLocalAchievements().getHelp() == 0) {
                                achievementController.applyAchievement(AchievementType.HELP);
                            }
                            MissionsController.getInstance().checkMissionForCompletion(MissionType.HELP_COUNTRY,
                                    MissionType.HELP_COUNTRY.toString(), 1);

                            GameEngineController.onEvent(
                                    EventType.BASE_INFO,
                                    new BundleUtil()
                                            .res(R.drawable.bg_diplomat)
                                            .mes(R.string.diplomacy_sent_gold_make_good_influence).get());
                        }
                    });

                    // Dismisses right after the request, without waiting for the callback; the
                    // callback touches no views of this dialog.
                    SendHelpDialog.this.dismiss();
                }
            });

            setInputMethodManager(view, R.id.constraint);
            return view;
        } else {
            dismiss();
        }
        return null;
    }

    @Override
    public void countryAnnexed(List<CountryOnGdx> countryOnGdx) {
        // Closes if any of the annexed countries is the target.
        for (int i = countryOnGdx.size() - 1; i >= 0; i--) {
             if (countryOnGdx.get(i).getCountryId() == countryId) {
                 dismiss();
             }
        }
    }

    @Override
    public void onDayChanged(final Date currentDate) {
        // The player's gold can change from day to day, so the color is rechecked on the UI thread
        // while the dialog is still added.
        GameEngineController.runOnUiThread(() -> {
            if (isAdded()) {
                checkGold(quantity.getTextDecimal());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        Country country = CountriesController.getInstance().getCountryById(countryId);
        // A target that vanished while the dialog was paused closes this dialog and also
        // NotResourceDialog.
        if (country == null) {
            dismiss();
            UpdatesListener.close(NotResourceDialog.class);
        }
    }

    private void checkGold(BigDecimal newQuantity) {
        // Grey when getHaveResourcesByType reports the player has that much gold, red otherwise.
        if (PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.GOLD, newQuantity)) {
            quantity.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey));
        } else {
            quantity.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed));
        }
    }
}
