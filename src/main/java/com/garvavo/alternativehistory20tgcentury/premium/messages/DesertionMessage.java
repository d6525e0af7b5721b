/*
 * Builds a message listing army losses to desertion, with each unit type mapped to a count, and
 * offers the player a way to pay army maintenance. The loss map is the inherited playerCasualties
 * field under desertion-named accessors. manageLayout fills a one-column list of the losses
 * through DesertionAdapter and shows cost to one decimal place. While no decision exists, it
 * colours the price red if cost exceeds the budget and shows the maintenance button only when the
 * army count is at least one.
 */
package com.garvavo.alternativehistory20tgcentury.premium.messages;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.DesertionAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MessagesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DecisionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.HashMap;

public class DesertionMessage extends MessageWithLosses {

    /**
     * Returns the inherited map itself, not a copy, so changes through the result alter this
     * message's losses.
     */
    public HashMap<ArmyUnitType, BigInteger> getDesertionLoses() {
        return playerCasualties;
    }

    /**
     * Stores the given map reference as is, replacing the inherited casualties.
     */
    public void setDesertionLoses(HashMap<ArmyUnitType, BigInteger> playerCasualties) {
        this.playerCasualties = playerCasualties;
    }

    @Override
    public void manageLayout(LinearLayout view, MessagesAdapter adapter) {
        OpenSansTextView infoMessage = view.findViewById(R.id.infoMessage);
        infoMessage.setText(GameEngineController.getString(R.string.desertion_warriors_lose_faith));

        RecyclerView recyclerView = view.findViewById(R.id.desertionRecView);
        // A span count of 1 lays the losses out as a single column, and auto-measure is switched
        // off for this list.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 1);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        DesertionAdapter desertionAdapter = new DesertionAdapter(view.getContext(), getDesertionLoses());
        recyclerView.setAdapter(desertionAdapter);

        OpenSansTextView tvPrice = view.findViewById(R.id.tvPrice);
        // Half-even rounding to one decimal: 12.45 shows as 12.4 and 12.35 as 12.4.
        tvPrice.setText(NumberHelp.get(cost.setScale(1, RoundingMode.HALF_EVEN)));

        if (decision == DecisionType.NONE) {
            // The budget goes through doubleValue before the comparison; a cost above it (150
            // against a budget of 120) turns the price red, while an equal or lower cost keeps the
            // default colour.
            if (!(cost.compareTo(BigDecimal.valueOf(PlayerCountry.getInstance().getMainResources().getBudget().doubleValue())) <= 0)) {
                tvPrice.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed));
            }

            OpenSansButton btnShow = view.findViewById(R.id.maintenanceButton);
            // An army count below one hides the maintenance button, so it only appears when there
            // is an army.
            if (PlayerCountry.getInstance().getArmyCount().compareTo(BigDecimal.ONE) < 0) {
                view.findViewById(R.id.maintenanceButton).setVisibility(View.GONE);
            } else {
                btnShow.setVisibility(View.VISIBLE);
                btnShow.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // Payment is done directly on PlayerCountry, and this message's decision
                        // is not changed.
                        PlayerCountry.getInstance().payMaintenanceArmy();
                    }
                });
            }
        }

    }
}
