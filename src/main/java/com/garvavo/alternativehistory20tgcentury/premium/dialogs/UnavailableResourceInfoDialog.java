/*
 * Explains why a resource building cannot be built or, in power plant mode, how short the
 * electricity supply is. The building type comes from the arguments through
 * FossilBuildingType.fromString, and BundleUtil.isBool selects the mode. In normal mode, one view
 * shows a building-specific "impossible" line and the other shows a "required resource missing"
 * line. In power plant mode only the detail view is shown, built from FossilResourcesController
 * figures and rebuilt each game day through onDayChanged. Building that electricity text dismisses
 * the dialog once electricity is enough.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.FossilResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.Date;

public class UnavailableResourceInfoDialog extends BaseCloseableDialog implements OnDayChanged {
    /**
     * Set in onCreateView; onDayChanged refreshes only when this is true.
     */
    private boolean isPowerPlant;
    /**
     * Kept as a field so the daily refresh can rewrite its text.
     */
    private OpenSansTextView detailMessageView;

    /**
     * Maps the building type to a resource name placed into
     * resources_there_is_no_required_resource; GOLD_MINE uses the plain gold name, and a type not
     * listed leaves the name empty.
     */
    private String getDetailInfoMessage(FossilBuildingType type) {
        Context context = GameEngineController.getContext();
        String typeString = "";
        switch (type) {
            case GOLD_MINE:      typeString = context.getString(R.string.gold); break;
            case IRON_MINE:      typeString = context.getString(R.string.production_iron_mine); break;
            case COPPER_MINE:    typeString = context.getString(R.string.production_copper_mine); break;
            case PLUMBUM_MINE:   typeString = context.getString(R.string.production_plumbum_mine); break;
            case SAWMILL:        typeString = context.getString(R.string.production_sawmill); break;
            case QUARRY:         typeString = context.getString(R.string.production_quarry); break;
            case OIL_MINE:       typeString = context.getString(R.string.production_oil_mine); break;
            case ALUMINUM_MINE:  typeString = context.getString(R.string.production_aluminum_mine); break;
            case RUBBER_MINE:    typeString = context.getString(R.string.production_rubber_mine); break;
        }
        return context.getString(R.string.resources_there_is_no_required_resource, typeString);
    }

    private String getElectricityTipMessage() {
        // Both numbers feed the warning text; for example, percent 20 and count 2 fill the two
        // slots of production_low_electricity_warning_big.
        int percent = FossilResourcesController.getInstance().getElectricityPercentLess();
        int count = FossilResourcesController.getInstance().getPowerPlantsNeeded();

        // When electricity is enough, the dialog is dismissed, but the message is still built and
        // returned so the caller can set it.
        if (FossilResourcesController.getInstance().isElectricityEnough()) {
            dismiss();
        }

        String string1 = GameEngineController.getString(R.string.production_low_electricity_warning_big, percent, count);
        String string2 = GameEngineController.getString(R.string.ministry_money_increase_for_electricity);
        // The warning and the ministry advice are joined by a single newline.
        return string1 + "\n" + string2;
    }

    /**
     * Several types share one message: the four mines share the mine text, aluminum and rubber
     * share the plant text, and a type not listed returns null.
     */
    private String getInfoMessage(FossilBuildingType type) {
        Context context = GameEngineController.getContext();
        String message = null;
        switch (type) {
            case GOLD_MINE:
            case IRON_MINE:
            case COPPER_MINE:
            case PLUMBUM_MINE:
                message = context.getString(R.string.resources_mine_building_is_impossible);
                break;
            case SAWMILL:
                message = context.getString(R.string.resources_sawmill_building_is_impossible);
                break;
            case QUARRY:
                message = context.getString(R.string.resources_stone_quarry_building_is_impossible);
                break;
            case OIL_MINE:
                message = context.getString(R.string.resources_oil_derrick_building_is_impossible);
                break;
            case ALUMINUM_MINE:
            case RUBBER_MINE:
                message = context.getString(R.string.resources_plant_building_is_impossible);
                break;
        }
        return message;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built with the INFO_45 frame and the diplomat background.
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_diplomat, R.layout.dialog_unavailable_resource_info, true);
        Bundle args = getArguments();
        if (view == null || args == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // A type string that yields no FossilBuildingType closes the dialog, since neither message
        // can be chosen.
        FossilBuildingType type = FossilBuildingType.fromString(BundleUtil.getType(args));
        if (type == null) {
            dismiss();
            return null;
        }
        isPowerPlant = BundleUtil.isBool(args);
        OpenSansTextView infoMessageView = view.findViewById(R.id.infoMessage);
        detailMessageView = view.findViewById(R.id.infoDetailMessage);

        if (isPowerPlant) {
            // Power plant mode hides the main message and uses only the detail view.
            infoMessageView.setVisibility(View.GONE);
            detailMessageView.setText(getElectricityTipMessage());
        } else {
            infoMessageView.setText(getInfoMessage(type));
            detailMessageView.setText(getDetailInfoMessage(type));
        }

        return view;
    }

    @Override
    public void onDayChanged(Date currentDate) {
        // The resource messages do not change from day to day, so only power plant mode refreshes.
        if (!isPowerPlant)
            return;

        // The text is set on the UI thread, and building it may also dismiss the dialog.
        GameEngineController.runOnUiThread(() -> detailMessageView.setText(getElectricityTipMessage()));
    }
}
