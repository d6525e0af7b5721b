/*
 * Offers to finish a pending build or training at once for gems, and carries it out when the
 * player confirms. onCreateView reads the resource type, training flag and id from the arguments.
 * It then asks GemsInstantController for the days left and prices them. configureViews shows that
 * price and wires the yes button. onDayChanged and onResume re-read the days left and close the
 * dialog once none remain, all sharing the type, resourceType, idType, training, days and price
 * fields.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class InstantBuildDialog extends BaseCloseableDialog implements OnDayChanged {

    private NewsTextView costView;
    /**
     * Format string with one slot for the gem price; it is loaded in onCreateView before
     * configureViews and onDayChanged fill it.
     */
    private String buildInstantInfo = "";
    private String resourceType;
    private IndustryType type;
    private int idType;
    private boolean training;
    /**
     * Gem cost shown to the player and passed to instantBuild; it is recomputed from days on each
     * day change.
     */
    private BigDecimal price;
    private BigDecimal days;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_instant_build, true);
        if (view == null || args == null) {
            dismiss();
            return null;
        }

        // Back presses and outside taps close the dialog only while InteractiveController's
        // additional step is below 2.
        setCancelable(InteractiveController.getInstance().getAdditionalStep() < 2);
        getDialog().setCanceledOnTouchOutside(InteractiveController.getInstance().getAdditionalStep() < 2);

        setTextButton(
                R.string.confirmation_dialog_btn_title_no,
                R.string.confirmation_dialog_btn_title_yes
        );

        buildInstantInfo = GameEngineController.getString(R.string.gems_want_complete);

        resourceType = BundleUtil.getType(args);
        training = BundleUtil.isBool(args);
        idType = BundleUtil.getCountyId(args);
        type = IndustryType.getInd(resourceType);
        days = GemsInstantController.getInstance().getDaysLeft(type, resourceType, idType, training);
        // Halves the days and rounds to a whole number: 3 days give 1.5, rounded half up to 2, and
        // 7 days give 3.5, rounded to 4; 0.5 is exact as a double, so the factor is exactly one
        // half.
        price = days.multiply(new BigDecimal(0.5)).setScale(0, RoundingMode.HALF_UP);
        // With nothing left to finish the dialog is dismissed, yet setup below still runs and the
        // view is returned.
        if(days.compareTo(BigDecimal.ZERO) <= 0) {
            dismiss();
        }
        configureViews(view);
        // Hands the dialog's view to InteractiveController; the yes handler later calls the same
        // method with null.
        InteractiveController.getInstance().diplomacyUiLoaded((ViewGroup)view);
        return view;
    }

   /**
    * Dismisses every UserSettingsDialog held by the activity's fragment manager; the dialog must
    * be attached, as getActivity() is dereferenced.
    */
   private void closeUserSettingDialog() {
          FragmentManager manager = getActivity().getSupportFragmentManager();

        List<Fragment> fragmentList = manager.getFragments();
        for (Fragment fragment: fragmentList) {
            if (fragment instanceof UserSettingsDialog) {
                UserSettingsDialog dialog = (UserSettingsDialog) fragment;
                dialog.dismiss();
            }
        }
    }

    public void configureViews(View view) {

        costView = view.findViewById(R.id.instantBuildCost);
        // NumberHelp formats the whole-number part of price, which has scale 0 here.
        costView.setText(String.format(buildInstantInfo, NumberHelp.get(price.toBigInteger())));

        yesButton.setOnClickListener(v -> {

            // For an INVASION action the global click hook runs and any open user settings dialogs
            // are closed before the purchase.
            if(IndustryType.getAction(resourceType) == MilitaryActionType.INVASION){
                OnOneClickListener.globalClick();
                closeUserSettingDialog();
            }
            // The dialog closes only when getHaveResourcesByType reports enough gems for price;
            // the steps below run either way.
            if(PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, price)){
                dismiss();
            }
            // A TRADE_ASSET completion after the first additional step is passed to instantBuild
            // with a price of zero.
            if(resourceType.equals(MilitaryActionType.TRADE_ASSET.toString()) &&
                    InteractiveController.getInstance().getAdditionalStep() > 0) {
                price = BigDecimal.ZERO;
            }
            GemsInstantController.getInstance().instantBuild(type, resourceType, idType, training, price);
            // The step counter advances after every confirmation, which changes the cancelable and
            // TRADE_ASSET checks for later dialogs.
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().diplomacyUiLoaded(null);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDayChanged(Date date) {
        // Day ticks are acted on only while the fragment is attached to an activity, and the work
        // is posted to the UI thread.
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(() -> {

                days = GemsInstantController.getInstance().getDaysLeft(type, resourceType, idType, training);
                // Once the build has finished, the offer is withdrawn; otherwise price and text
                // follow the shrinking day count and the yes button is enabled.
                if(days.compareTo(BigDecimal.ZERO) <= 0){
                    dismiss();
                } else {
                    price = days.multiply(new BigDecimal(0.5)).setScale(0, RoundingMode.HALF_UP);
                    costView.setText(String.format(buildInstantInfo, NumberHelp.get(price.toBigInteger())));
                    if(days.compareTo(BigDecimal.ZERO) <= 0){
                        yesButton.setEnabled(false);
                    } else {
                        yesButton.setEnabled(true);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = GameEngineController.getContext();
        if(context instanceof BaseActivity) {
            // isNoFragment returning false for any of these five event types makes this dialog
            // close.
            if(!((BaseActivity) context).isNoFragment(EventType.CANCEL_BUILD) ||
               !((BaseActivity) context).isNoFragment(EventType.BUILD_CONSTRUCTION) ||
               !((BaseActivity) context).isNoFragment(EventType.ARMY_BUILD_CONSTRUCTION) ||
               !((BaseActivity) context).isNoFragment(EventType.DRAFT_PEASANTS) ||
               !((BaseActivity) context).isNoFragment(EventType.DISMISS_ARMY)) {
                dismiss();
            }
            ((BaseActivity) context).onBackPressedForTutorialDialog(getDialog());
        }
        // Re-reads the days left on every resume, since the build may have completed while the
        // dialog was in the background.
        days = GemsInstantController.getInstance().getDaysLeft(type, resourceType, idType, training);
        if(days.compareTo(BigDecimal.ZERO) <= 0){
            dismiss();
        }
    }
}
