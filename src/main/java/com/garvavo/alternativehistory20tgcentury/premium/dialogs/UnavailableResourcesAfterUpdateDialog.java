/*
 * Tells the player which resource buildings became unavailable after an update. It reads a
 * type-to-flag map from GameEngineController and joins the names of types flagged true into one
 * comma-separated list inside a localized sentence. It then clears the map to null, so a later
 * open of this dialog finds no map and closes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.EnumMap;

public class UnavailableResourcesAfterUpdateDialog extends BaseCloseableDialog {
    /**
     * Returns the localized name of each listed building type, and an empty string for any other
     * type.
     */
    private String getStringOfResourceByType(FossilBuildingType type) {
        Context context = GameEngineController.getContext();
        switch (type) {
            case GOLD_MINE:      return context.getString(R.string.gold);
            case IRON_MINE:      return context.getString(R.string.production_iron_mine);
            case COPPER_MINE:    return context.getString(R.string.production_copper_mine);
            case PLUMBUM_MINE:   return context.getString(R.string.production_plumbum_mine);
            case SAWMILL:        return context.getString(R.string.production_sawmill);
            case QUARRY:         return context.getString(R.string.production_quarry);
            case OIL_MINE:       return context.getString(R.string.production_oil_mine);
            case ALUMINUM_MINE:  return context.getString(R.string.production_aluminum_mine);
            case RUBBER_MINE:    return context.getString(R.string.production_rubber_mine);
        }
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.empty_opensans_textview, true);

        if (view == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        OpenSansTextView infoMessageView = view.findViewById(R.id.infoMessage);

        String resources = "";
        EnumMap<FossilBuildingType, Boolean> map = GameEngineController.getInstance().getUnavailableFossilResourcesAfterUpdate();

        // No map means there is nothing to report, so the dialog closes.
        if (map == null) {
            dismiss();
            return null;
        }

        // EnumMap keys come in enum declaration order, so the names appear in that order, and only
        // types mapped to true are added.
        for (FossilBuildingType type : map.keySet()) {
            if (map.get(type))
                resources = resources.concat(getStringOfResourceByType(type) + ", ");
        }
        // Drops the final ", ", so "Iron, Oil, " becomes "Iron, Oil"; when no type is flagged, the
        // string stays empty and an empty list goes into the sentence.
        if(!resources.isEmpty()) {
            resources = resources.substring(0, resources.length() - 2);
        }
        String text = GameEngineController.getContext().getString(R.string.resources_was_updated_info, resources);
        // Cleared after reading so the same notice is not built again.
        GameEngineController.getInstance().setUnavailableFossilResourcesAfterUpdate(null);
        infoMessageView.setText(text);
        return view;
    }
}
