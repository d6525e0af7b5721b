/*
 * Shows a cancelable confirmation for freeing the country whose id comes from the fragment
 * arguments, and pauses the game calendar while it is shown (onDestroy resumes it). Before asking,
 * it compares the player's available fossil resources with and without that country and lists any
 * lost types in a localized, comma-joined message. The yes button hands the id to
 * AnnexationController.freeCountry and closes the dialog. A second button raises a TROPHY event
 * whose bundle carries the same id plus "free" and "casualties" flags.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.List;

public class FreeCountryDialog extends BaseDialog {

    /**
     * Result of comparing the player's available fossil resources with and without the country;
     * filled in onCreateView and only read there.
     */
    private List<FossilBuildingType> lostFossilResources;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final Bundle bundle = getArguments();
        View view;
        // The base dialog builds the layout with a large image and a military background; it may
        // return null, which the check below handles.
        view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_military, R.layout.dialog_free_country, true);

        // The country id is read from the arguments, so both the view and the bundle are required;
        // otherwise the dialog closes and shows no content.
        if (view != null && bundle != null) {
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);

            setTextButton(R.string.confirmation_dialog_btn_title_no, R.string.confirmation_dialog_btn_title_yes);

            // The calendar stays paused for as long as the dialog lives; onDestroy resumes it.
            CalendarController.getInstance().stopGame();

            final int countryId = BundleUtil.getCountyId(bundle);

            OpenSansTextView textLostResources = view.findViewById(R.id.freeCountryLostResources);

            CountriesController controller = CountriesController.getInstance();
            PlayerCountry player = PlayerCountry.getInstance();
            // resources the player has now versus what remains without the freed country
            lostFossilResources = controller.getLostFossilResources(
                    controller.getAvailableFossilResources(player.getId(), false),
                    controller.getAvailableFossilResourcesWithoutCountry(player.getId(), countryId, false));

            // When nothing would be lost, the text view keeps whatever the layout defines.
            if (!lostFossilResources.isEmpty()) {
                StringBuilder resourses = new StringBuilder();
                for (FossilBuildingType resource : lostFossilResources) {
                    int id = StringsFactory.getProduction(String.valueOf(resource));
                    resourses.append(GameEngineController.getContext().getString(id)).append(", ");
                }

                // Drops the trailing ", " left by the loop, e.g. "Oil, Coal, " becomes "Oil,
                // Coal"; the list is non-empty here, so at least two characters were appended.
                String resourcesWithComma = resourses.substring(0, resourses.length() - 2);
                textLostResources.setText(GameEngineController.getContext().getString(R.string.resources_will_lost_resources, resourcesWithComma));
            }

            yesButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    AnnexationController.getInstance().freeCountry(countryId, false);
                    dismiss();
                }
            });

            OpenSansButton firstButton = view.findViewById(R.id.firstButton);
            firstButton.setText(R.string.war_end_dialog_btn_title_casualties);
            firstButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // This new bundle shadows the arguments bundle and carries only the country id
                    // and the two flags the TROPHY event receives.
                    Bundle bundle = new BundleUtil().id(countryId).get();
                    bundle.putBoolean("free", true);
                    bundle.putBoolean("casualties", true);
                    GameEngineController.onEvent(EventType.TROPHY, bundle);
                }
            });
        } else {
            dismiss();
            view = null;
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Resumes the calendar paused in onCreateView before the fragment is torn down.
        CalendarController.getInstance().resumeGame();
        super.onDestroy();
    }


}
