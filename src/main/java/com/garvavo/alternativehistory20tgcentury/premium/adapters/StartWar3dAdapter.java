/*
 * Builds the pre-battle strength comparison, one row per unit type that the player or the enemy
 * has more than zero of, in ArmyUnitType declaration order. Each bind reads both sides' counts
 * from the two maps and computes each side's total strength as count times a per-unit strength
 * truncated to a whole number. It then sets the progress bar to the player's share of the combined
 * total, in percent. The player's per-unit strength comes from the PlayerCountry singleton's own
 * unit, while the enemy's comes from a unit built with the default strength and the enemy id.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

public class StartWar3dAdapter extends RecyclerView.Adapter<StartWar3dAdapter.ViewHolder> {

    /**
     * Unit types shown, one row each; position indexes this list.
     */
    private final ArrayList<ArmyUnitType> menuItemTypes = new ArrayList<>();
    private LayoutInflater mInflater;
    private HashMap<ArmyUnitType, BigInteger> armyPlayer;
    private HashMap<ArmyUnitType, BigInteger> armyEnemy;
    /**
     * Owner id given to the enemy's blank units when computing their strength.
     */
    private int mEnemyId;

    public StartWar3dAdapter(Context context, HashMap<ArmyUnitType, BigInteger> armyPlayer,
                             HashMap<ArmyUnitType, BigInteger> armyEnemy, int mEnemyId) {
        this.mInflater = LayoutInflater.from(context);
        this.armyPlayer = armyPlayer;
        this.armyEnemy = armyEnemy;
        this.mEnemyId = mEnemyId;

        // A type is listed if at least one side has a positive count; a key present with zero on
        // both sides is skipped.
        for (ArmyUnitType type : ArmyUnitType.values()) {
            if ((armyPlayer.containsKey(type) && armyPlayer.get(type).compareTo(BigInteger.ZERO) > 0)
                    || (armyEnemy.containsKey(type) && armyEnemy.get(type).compareTo(BigInteger.ZERO) > 0)) {
                menuItemTypes.add(type);
            }
        }
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ArmyUnitType type = menuItemTypes.get(position);
        BigDecimal playerTotalStrength = BigDecimal.ZERO;
        BigDecimal enemyTotalStrength = BigDecimal.ZERO;

        BigInteger unitsCountPlayer = armyPlayer.get(type);
        BigInteger unitsCountEnemy = armyEnemy.get(type);

        // A type listed because only one side has it is missing from the other map, so its count
        // defaults to zero for display.
        if (unitsCountPlayer == null) {
            unitsCountPlayer = BigInteger.ZERO;
        }
        if (unitsCountEnemy == null) {
            unitsCountEnemy = BigInteger.ZERO;
        }

        holder.playerUnit.setImageResource(IconFactory.getResourceAttack(type));
        holder.enemyUnit.setImageResource(IconFactory.getResourceAttack(type));
        holder.enemyUnitCount.setText(NumberHelp.get(unitsCountEnemy));

        if (armyPlayer.containsKey(type)) {
            // This unit only supplies the amount as a string; the strength used comes from the
            // player's own unit of this type, which must exist in PlayerCountry for every type in
            // armyPlayer.
            ArmyUnit unit = new ArmyUnit(PlayerCountry.getInstance().getId(), type,
                    String.valueOf(armyPlayer.get(type)),
                    ArmyUnitFactory.getDefaultStrengthForType(type));
            // The per-unit strength is truncated before multiplying: strength 2.7 with 5 units
            // gives 2 times 5 = 10.
            playerTotalStrength = new BigDecimal(unit.getAmount())
                    .multiply(PlayerCountry.getInstance().getArmyUnitByType(type).getStrengthWithLevelAndOfficers().setScale(0, BigDecimal.ROUND_DOWN));
        }

        if (armyEnemy.containsKey(type)) {
            // The enemy's per-unit strength is the level-adjusted strength of a unit with the
            // type's default strength, truncated like the player's.
            ArmyUnit blankUnit = new ArmyUnit(mEnemyId, type, String.valueOf(armyEnemy.get(type)),
                    ArmyUnitFactory.getDefaultStrengthForType(type)
            );
            enemyTotalStrength = new BigDecimal(blankUnit.getAmount())
                    .multiply(new BigDecimal(blankUnit.getStrengthWithLevel()).setScale(0, BigDecimal.ROUND_DOWN));
        }

        holder.playerUnitCount.setText(NumberHelp.get(unitsCountPlayer));

        // Player share in whole percent, rounded down: player 300 and enemy 100 give 30000 / 400 =
        // 75.
        holder.progress.setProgress(playerTotalStrength
                .multiply(BigDecimal.valueOf(100))
                .divide(playerTotalStrength.add(enemyTotalStrength), 0, BigDecimal.ROUND_DOWN)
                .intValue());

        // The background drawable is chosen per type and is the same on both sides: WARSHIP,
        // HORSEMAN and SIEGE_WEAPON each have their own, and every other type uses the ground one.
        if (type == ArmyUnitType.WARSHIP) {
            holder.playerBackground.setImageResource(R.drawable.ic_start_war3d_water_unit);
            holder.enemyBackground.setImageResource(R.drawable.ic_start_war3d_water_unit);
        } else if (type == ArmyUnitType.HORSEMAN) {
            holder.playerBackground.setImageResource(R.drawable.ic_start_war3d_sky_unit);
            holder.enemyBackground.setImageResource(R.drawable.ic_start_war3d_sky_unit);
        } else if (type == ArmyUnitType.SIEGE_WEAPON) {
            holder.playerBackground.setImageResource(R.drawable.ic_start_war3d_underwater_unit);
            holder.enemyBackground.setImageResource(R.drawable.ic_start_war3d_underwater_unit);
        } else {
            holder.playerBackground.setImageResource(R.drawable.ic_start_war3d_ground_unit);
            holder.enemyBackground.setImageResource(R.drawable.ic_start_war3d_ground_unit);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout, so the view type argument is ignored.
        View view = mInflater.inflate(R.layout.rv_item_start_war3d_power, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Holds one row: the background, icon and count for each side, plus the progress bar comparing
     * them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView playerBackground;
        ImageView enemyBackground;
        ImageView playerUnit;
        ImageView enemyUnit;
        ProgressBar progress;
        OpenSansTextView playerUnitCount;
        OpenSansTextView enemyUnitCount;

        public ViewHolder(View itemView) {
            super(itemView);

            playerBackground = itemView.findViewById(R.id.playerBackground);
            enemyBackground = itemView.findViewById(R.id.enemyBackground);

            playerUnit = itemView.findViewById(R.id.playerUnit);
            enemyUnit = itemView.findViewById(R.id.enemyUnit);

            progress = itemView.findViewById(R.id.progress);

            playerUnitCount = itemView.findViewById(R.id.playerUnitCount);
            enemyUnitCount = itemView.findViewById(R.id.enemyUnitCount);
        }
    }
}
