/*
 * Offers switching the player's religion to the type named in the arguments, for a gold price that
 * scales with population. onCreateView reads the type and calls configureViewsWithType, which
 * computes the price, fills the title, icon and bonus text, and puts the price into a
 * ResourceCostAdapter. The select button hands that adapter to
 * GemsInstantController.buyResourceOnGems. Its callback applies the new religion, starts a 365-day
 * countdown, stores the country id, reapplies the build speed coefficient, saves the religion
 * through ReligionRepository and notifies ReligionManageFragment. onDayChanged only refreshes the
 * adapter, so the price stays as computed when the dialog opened.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ReligionManageFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.Religion;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ReligionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class ReligionSelectionDialog extends BaseCloseableDialog implements OnDayChanged {

    private ResourceCostAdapter adapter;
    private BigDecimal religionChangeCost;

    public void configureViewsWithType(ReligionType type, View view) {
        // Price is a tenth of the population, rounded to a whole number and then to thousands with
        // HALF_DOWN. For example, 2,345,000 gives 234,500, which gives 234.5, which rounds down to
        // 234, for a price of 234,000.
        religionChangeCost = new BigDecimal(PlayerCountry.getInstance().getMainResources().getPopulation())
                .divide(BigDecimal.TEN, 0, RoundingMode.HALF_DOWN)
                .divide(new BigDecimal(1000), 0, RoundingMode.HALF_DOWN)
                .multiply(new BigDecimal(1000));

        // Floor of 100,000: a population of 995,000 gives 99,000 and is raised to 100,000.
        if (religionChangeCost.compareTo(BigDecimal.valueOf(100000)) < 0) {
            religionChangeCost = BigDecimal.valueOf(100000);
        }

        OpenSansTextView typeName = view.findViewById(R.id.typeName);
        typeName.setText(StringsFactory.getReligionTitle(type));

        ImageView typeImage = view.findViewById(R.id.typeDraftImage);
        typeImage.setImageResource(IconFactory.getReligion(type));

        // Holds the single gold entry that is shown in the list and passed to buyResourceOnGems on
        // click.
        adapter = new ResourceCostAdapter(getContext(), 1);
        adapter.addResource(OtherResourceType.GOLD, religionChangeCost);
        RecyclerView recyclerView = view.findViewById(R.id.resourceRecView);
        adapter.setRecyclerView(recyclerView);

        OpenSansTextView helpText = view.findViewById(R.id.helpText);
        StringsFactory.getReligionBonus(type, helpText);

        adapter.notifyDataSetChanged();
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The religion change runs only inside this callback, so nothing changes unless
                // the controller invokes it.
                GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                    KievanLog.user("ReligionSelectionDialog -> chosen " + type);
                    ReligionController controller = ReligionController.getInstance();
                    Religion religion = controller.getReligion();
                    // Read before setCurrentReligion and passed in afterwards, so the controller
                    // receives the value that applied under the previous religion.
                    BigDecimal coeff = controller.getBuildSpeedCoeff();
                    religion.setCurrentReligion(type);
                    religion.setDaysToReligionChange(365);
                    religion.setCountryId(PlayerCountry.getInstance().getId());
                    controller.updateBuildingSpeedCoeff(coeff);
                    new ReligionRepository().update(religion);
                    UpdatesListener.updateFrag(ReligionManageFragment.class, type);
                    dismiss();
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        View dialog = super.onCreateView(inflater, DialogImageType.LARGE_50,
                R.layout.dialog_religion_selection, true);
        if (dialog != null && args != null) {
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
            setTextButton(R.string.religion_dialog_btn_title_select);
            // Enum.valueOf throws IllegalArgumentException for a string that matches no constant,
            // so the type argument must be an exact constant name.
            ReligionType type = ReligionType.valueOf(BundleUtil.getType(args));
            configureViewsWithType(type, dialog);
        } else {
            dismiss();
            return null;
        }
        return dialog;
    }

    @Override
    public void onDayChanged(Date date) {
        if (getActivity() != null && isAdded()) {
            // The task is posted through the Activity obtained from GameEngineController's
            // context, so the adapter is notified on the UI thread.
            Activity act = (Activity) GameEngineController.getContext();
            act.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

}
