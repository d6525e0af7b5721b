/*
 * Binds a maintenance panel, held by ViewHolderMaintenance, from the PlayerCountry singleton. An
 * owning adapter calls the static onBindViewHolder with a holder it created. The panel shows only
 * when the army has upkeep, and then shows either the date that maintenance lasts until or a pay
 * button.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MaintenanceAdapterPart {

    /**
     * Looks up the panel, its date and cost texts, and the pay button once per view.
     */
    public static class ViewHolderMaintenance extends RecyclerView.ViewHolder {
        LinearLayout maintenanceLayout;
        OpenSansTextView maintenanceDate;
        OpenSansTextView desertionCost;
        OpenSansButton maintenanceButton;

        public ViewHolderMaintenance(View view) {
            super(view);
            maintenanceLayout = view.findViewById(R.id.maintenanceLayout);
            maintenanceDate = view.findViewById(R.id.maintenanceDate);
            desertionCost = view.findViewById(R.id.desertionCost);
            maintenanceButton = view.findViewById(R.id.maintenanceButton);
        }
    }

    public static void onBindViewHolder(ViewHolderMaintenance maintenance) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Both the army count and the gold cost must be above zero; otherwise the whole panel is
        // hidden.
        if (playerCountry.getArmyCount().compareTo(BigDecimal.ZERO) > 0
                && playerCountry.getMaintenanceGoldCost().compareTo(BigDecimal.ZERO) > 0) {
            // Each branch sets the visibility of both the date and the button, because a reused
            // holder may carry the other branch's state.
            if (playerCountry.getMaintenanceDaysLeftArmy() > 0) {
                maintenance.maintenanceDate.setVisibility(View.VISIBLE);
                maintenance.maintenanceButton.setVisibility(View.GONE);
                maintenance.maintenanceDate.setText(playerCountry.getMaintenanceDateText());
            } else {
                maintenance.maintenanceDate.setVisibility(View.GONE);
                maintenance.maintenanceButton.setVisibility(View.VISIBLE);
                // A tap calls payMaintenanceArmy on the same PlayerCountry instance read at bind
                // time.
                maintenance.maintenanceButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        playerCountry.payMaintenanceArmy();
                    }
                });
            }
            maintenance.maintenanceLayout.setVisibility(View.VISIBLE);
            // The cost is raised to at least 1 and rounded to one decimal place with HALF_EVEN
            // before NumberHelp.get formats it. So 0.4 shows as 1.0, and 12.25 rounds to 12.2
            // because the digit before the tie is even.
            maintenance.desertionCost.setText(NumberHelp.get(playerCountry.getMaintenanceGoldCost().max(BigDecimal.ONE).setScale(1, RoundingMode.HALF_EVEN)));
        } else {
            maintenance.maintenanceLayout.setVisibility(View.GONE);
        }
    }
}
