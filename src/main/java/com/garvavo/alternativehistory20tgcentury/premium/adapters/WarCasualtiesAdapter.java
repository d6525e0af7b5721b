/*
 * Lists one row for every ArmyUnitType in enum order, showing player and enemy casualties side by
 * side. Each row's text comes from StringsFactory.getResultBattle, which receives that side's
 * casualty entry and its before-war entry from WarEndDialogItem. Unit types that neither side had
 * before the war still take a row, but it is left blank.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class WarCasualtiesAdapter extends RecyclerView.Adapter<WarCasualtiesAdapter.VHItem> {
    private LayoutInflater mInflater;
    private WarEndDialogItem warEndDialogItem;

    public WarCasualtiesAdapter(Context context, WarEndDialogItem warEndDialogItem) {
        this.warEndDialogItem = warEndDialogItem;
        this.mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        // The row count is fixed by the enum, not by the dialog data, so blank rows fill the gaps.
        return ArmyUnitType.values().length;
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        // The position indexes straight into values(), so rows follow enum declaration order.
        ArmyUnitType armyUnitType = ArmyUnitType.values()[position];
        // The null checks below cover unit types that are absent from either before-war map.
        ArmyUnit playerArmyUnit = warEndDialogItem.getBeforePlayerHash().get(armyUnitType);
        ArmyUnit enemyArmyUnit = warEndDialogItem.getBeforeEnemyHash().get(armyUnitType);

        // Rows are filled only when the player or enemy had more than zero of the unit before the
        // war. Otherwise the row's icon and texts are cleared.
        if ((playerArmyUnit != null && new BigDecimal(playerArmyUnit.getAmount()).compareTo(BigDecimal.ZERO) > 0)
                || (enemyArmyUnit != null && new BigDecimal(enemyArmyUnit.getAmount()).compareTo(BigDecimal.ZERO) > 0)) {

            holder.icon.setImageResource(IconFactory.getResourceAttack(armyUnitType));

            // The before-war entry is fetched again here and may be null for the side that had
            // none of this unit.
            holder.playerWarCasualties.setText(StringsFactory.getResultBattle(
                    warEndDialogItem.getCasualtiesPlayerHash().get(armyUnitType),
                    warEndDialogItem.getBeforePlayerHash().get(armyUnitType)));

            holder.enemyWarCasualties.setText(StringsFactory.getResultBattle(
                    warEndDialogItem.getCasualtiesEnemyHash().get(armyUnitType),
                    warEndDialogItem.getBeforeEnemyHash().get(armyUnitType)));
        } else {
            // Clearing is needed because rows are recycled. Without it, a blank row would keep
            // another unit's icon and texts.
            holder.icon.setImageDrawable(null);
            holder.playerWarCasualties.setText("");
            holder.enemyWarCasualties.setText("");
        }
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_war_casualties, parent, false);
        return new VHItem(view);
    }

    public class VHItem extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView playerWarCasualties;
        OpenSansTextView enemyWarCasualties;

        public VHItem(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            playerWarCasualties = (OpenSansTextView) itemView.findViewById(R.id.playerWarCasualties);
            enemyWarCasualties = (OpenSansTextView) itemView.findViewById(R.id.enemyWarCasualties);
        }
    }


}
