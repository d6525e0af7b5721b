/*
 * Lays out the player's starting army as one list: each unit type gets a header row, followed by a
 * row showing how its soldiers are split into one, two or three groups. The constructor orders
 * units by the declaration order of ArmyUnitType and gives each a split count of 1. getItemCount
 * and getItemViewType interleave headers and unit rows, and both bind methods map an adapter
 * position to a unit with position / 2. Tapping a group icon, or calling armyChangeCount, writes
 * into armyUnitsCount and asks the RecyclerView to rebind, after which configureVHItem recomputes
 * the group sizes from the unit's amount. Callers read the chosen split through getArmyUnits and
 * getArmyUnitsCount.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartUnitWar3dAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types for a unit row and a header row; getItemViewType gives every even position the
     * header type.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_DIVIDER = 1;
    /**
     * One ArmyUnit per entry of the constructor's map, in ArmyUnitType order; index i here and
     * index i in armyUnitsCount refer to the same unit.
     */
    private List<ArmyUnit> armyUnits;
    /**
     * Chosen number of groups per unit, indexed like armyUnits; 1 and 2 select those layouts, and
     * any other value takes the three-group branch in configureVHItem.
     */
    private List<Integer> armyUnitsCount;
    private LayoutInflater mInflater;

    public StartUnitWar3dAdapter(Context context, HashMap<ArmyUnitType, BigInteger> armyMap) {
        this.mInflater = LayoutInflater.from(context);
        this.armyUnits = new ArrayList<>();

        // The outer loop over ArmyUnitType.values(), with an inner scan of the map, sorts the
        // units by enum declaration order. Map keys are unique, so each type is added at most
        // once, and entries with any amount, zero included, become units.
        for (ArmyUnitType type : ArmyUnitType.values()) {
            for (Map.Entry<ArmyUnitType, BigInteger> entry : armyMap.entrySet()) {
                if (entry.getKey() == type) {
                    // Every unit is built with the player's country id and the type's default
                    // strength; the amount is kept as the decimal string of the BigInteger.
                    ArmyUnit armyUnit = new ArmyUnit(PlayerCountry.getInstance().getId(),
                            entry.getKey(), String.valueOf(entry.getValue()),
                            ArmyUnitFactory.getDefaultStrengthForType(entry.getKey()));
                    this.armyUnits.add(armyUnit);
                }
            }
        }

        armyUnitsCount = new ArrayList<>();
        // Adds exactly one entry of 1 per unit; the loop direction makes no difference because
        // every element is the same.
        for (int i = armyUnits.size() - 1; i >= 0; i--) {
            armyUnitsCount.add(1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.rv_item_start_unit_war3d, viewGroup, false);
            // The cast assumes the RecyclerView uses a GridLayoutManager, whose generated layout
            // params this inflate call attaches. The negative top and bottom margins of 11dp pull
            // each unit row into the header rows above and below it.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(0, DisplayMetricsHelper.dpToPx(-11), 0, DisplayMetricsHelper.dpToPx(-11));

            return new VHItem(view);
        } else {
            View view = mInflater.inflate(R.layout.rv_item_start_unit_war3d_divider, viewGroup, false);
            return new VHDivider(view);
        }
    }

    @Override
    public int getItemCount() {
        // n units give n headers plus one trailing header: 3 units yield 7 positions, with headers
        // at 0, 2, 4 and 6 and units at 1, 3 and 5.
        return armyUnits.size() * 2 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions are headers and odd ones are unit rows, so position / 2 maps a header and
        // the unit row after it to the same unit index.
        if (position % 2 == 0) {
            return TYPE_DIVIDER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof VHItem) {
            configureVHItem((VHItem) viewHolder, position);
        } else if (viewHolder instanceof VHDivider) {
            configureVHDivider((VHDivider) viewHolder, position);
        }
    }

    /**
     * Fills a unit row: it picks the number of groups from armyUnitsCount, writes each group's
     * size into the three labels, dims icons for groups the amount cannot fill, and wires the
     * icons to change the count. Visibility, text and icons are set again on every bind because
     * the holder may be recycled from another unit.
     */
    private void configureVHItem(VHItem viewHolder, int position) {
        BigDecimal troops;
        BigDecimal losses;
        BigDecimal newTroops = BigDecimal.ZERO;
        BigDecimal newLosses = BigDecimal.ZERO;
        // position / 2 turns the row's position into the unit index, so position 5 reads unit 2.
        int count = armyUnitsCount.get(position / 2);

        // Warships and siege weapons are never split: the whole amount stays in the first label
        // and the other two icons are hidden. armyChangeCount also pins their count to 1.
        if (armyUnits.get(position / 2).getType() == ArmyUnitType.WARSHIP
                || armyUnits.get(position / 2).getType() == ArmyUnitType.SIEGE_WEAPON) {
            viewHolder.unitOne.setClickable(false);
            viewHolder.unitTwo.setVisibility(View.INVISIBLE);
            viewHolder.unitThree.setVisibility(View.INVISIBLE);
            viewHolder.unitCountOne.setText(armyUnits.get(position / 2).getAmount());
            viewHolder.unitCountTwo.setText("");
            viewHolder.unitCountThree.setText("");
        } else {
            // One group: all soldiers go in the first label, and the other two show 0.
            if (count == 1) {
                viewHolder.unitTwo.setImageResource(R.drawable.ic_start_war3d_ellipse);
                viewHolder.unitThree.setImageResource(R.drawable.ic_start_war3d_ellipse);
                viewHolder.unitTwo.setVisibility(View.VISIBLE);
                viewHolder.unitThree.setVisibility(View.VISIBLE);
                viewHolder.unitCountOne.setText(armyUnits.get(position / 2).getAmount());
                viewHolder.unitCountTwo.setText("0");
                viewHolder.unitCountThree.setText("0");
            } else if (count == 2) {
                viewHolder.unitTwo.setImageResource(R.drawable.ic_start_war3d_two);
                viewHolder.unitThree.setImageResource(R.drawable.ic_start_war3d_ellipse);

                // Two groups: the first gets the amount divided by 2 rounded up and the second
                // rounded down, so 7 becomes 4 and 3 and the parts always sum to the amount.
                troops = new BigDecimal(armyUnits.get(position / 2).getAmount());
                newTroops = troops.divide(BigDecimal.valueOf(2), 0, RoundingMode.UP);
                viewHolder.unitCountOne.setText(String.valueOf(newTroops));

                losses = new BigDecimal(armyUnits.get(position / 2).getAmount());
                newLosses = losses.divide(BigDecimal.valueOf(2), 0, RoundingMode.DOWN);

                viewHolder.unitCountTwo.setText(String.valueOf(newLosses));
                viewHolder.unitCountThree.setText("0");

                viewHolder.unitTwo.setVisibility(View.VISIBLE);
                viewHolder.unitThree.setVisibility(View.VISIBLE);
            } else {
                // Any count other than 1 or 2 lands here, including 0, which armyChangeCount
                // accepts.
                viewHolder.unitTwo.setImageResource(R.drawable.ic_start_war3d_two);
                viewHolder.unitThree.setImageResource(R.drawable.ic_start_war3d_three);

                viewHolder.unitTwo.setVisibility(View.VISIBLE);
                viewHolder.unitThree.setVisibility(View.VISIBLE);

                // Amounts of 1 and 2 cannot fill three groups, so they are shown as 1, 0, 0 and 1,
                // 1, 0.
                if (new BigInteger(armyUnits.get(position / 2).getAmount()).equals(BigInteger.ONE)) {
                    viewHolder.unitCountOne.setText("1");
                    viewHolder.unitCountTwo.setText("0");
                    viewHolder.unitCountThree.setText("0");
                } else if (new BigInteger(armyUnits.get(position / 2).getAmount()).equals(BigInteger.valueOf(2))) {
                    troops = new BigDecimal(armyUnits.get(position / 2).getAmount());
                    newTroops = troops.divide(BigDecimal.valueOf(2), 0, RoundingMode.UP);
                    viewHolder.unitCountOne.setText(String.valueOf(newTroops));

                    losses = new BigDecimal(armyUnits.get(position / 2).getAmount());
                    newLosses = losses.divide(BigDecimal.valueOf(2), 0, RoundingMode.DOWN);
                    viewHolder.unitCountTwo.setText(String.valueOf(newLosses));

                    viewHolder.unitCountThree.setText("0");
                } else {
                    // Three groups: the first is amount/3 rounded up, the second amount/3 rounded
                    // down, and the third whatever remains; 10 becomes 4, 3 and 3, and 11 becomes
                    // 4, 3 and 4.
                    troops = new BigDecimal(armyUnits.get(position / 2).getAmount());
                    newTroops = troops.divide(BigDecimal.valueOf(3), 0, RoundingMode.UP);
                    viewHolder.unitCountOne.setText(String.valueOf(newTroops));

                    losses = new BigDecimal(armyUnits.get(position / 2).getAmount());
                    newLosses = losses.divide(BigDecimal.valueOf(3), 0, RoundingMode.DOWN);
                    viewHolder.unitCountTwo.setText(String.valueOf(newLosses));

                    BigDecimal unitsTotal = new BigDecimal(armyUnits.get(position / 2).getAmount());
                    // These values are read back from the labels just set, so they must be written
                    // before this line runs.
                    BigDecimal unitsCountOne = new BigDecimal(viewHolder.unitCountOne.getText().toString());
                    BigDecimal unitsCountTwo = new BigDecimal(viewHolder.unitCountTwo.getText().toString());
                    unitsTotal = unitsTotal.subtract(unitsCountOne);
                    unitsTotal = unitsTotal.subtract(unitsCountTwo);
                    viewHolder.unitCountThree.setText(String.valueOf(unitsTotal));
                }
            }

            // Runs after the icon choice above and overrides it by amount: with 1 soldier both
            // extra icons become dimmed ellipses, and with 2 only the third does. Icons for groups
            // that cannot be filled therefore look disabled whatever the count.
            if (new BigInteger(armyUnits.get(position / 2).getAmount()).equals(BigInteger.ONE)) {
                viewHolder.unitTwo.setAlpha(0.5f);
                viewHolder.unitThree.setAlpha(0.5f);

                viewHolder.unitTwo.setImageResource(R.drawable.ic_start_war3d_ellipse);
                viewHolder.unitThree.setImageResource(R.drawable.ic_start_war3d_ellipse);
            } else if (new BigInteger(armyUnits.get(position / 2).getAmount()).equals(BigInteger.valueOf(2))) {
                viewHolder.unitTwo.setAlpha(1f);
                viewHolder.unitThree.setAlpha(0.5f);

                viewHolder.unitThree.setImageResource(R.drawable.ic_start_war3d_ellipse);
            } else {
                viewHolder.unitTwo.setAlpha(1f);
                viewHolder.unitThree.setAlpha(1f);
            }

            // The lambda captures the bind-time position; setting the count and calling
            // notifyItemChanged rebinds only this row, which recomputes the split.
            viewHolder.unitOne.setOnClickListener(v -> {
                armyUnitsCount.set(position / 2, 1);
                notifyItemChanged(position);
            });
            // The second icon gets a listener only with at least 2 soldiers, and the third only
            // with at least 3; otherwise the icon is set to half alpha.
            if (new BigInteger(armyUnits.get(position / 2).getAmount()).compareTo(BigInteger.ONE) > 0) {
                viewHolder.unitTwo.setOnClickListener(v -> {
                    // Acts only if the holder still shows the position it was bound to, since the
                    // captured position goes stale once the holder is reused for another row.
                    if (viewHolder.getPosition() == position) {
                        armyUnitsCount.set(position / 2, 2);
                        notifyItemChanged(position);
                    }
                });
            } else {
                viewHolder.unitTwo.setAlpha(0.5f);
            }
            if (new BigInteger(armyUnits.get(position / 2).getAmount()).compareTo(BigInteger.valueOf(2)) > 0) {
                viewHolder.unitThree.setOnClickListener(v -> {
                    if (viewHolder.getPosition() == position) {
                        armyUnitsCount.set(position / 2, 3);
                        notifyItemChanged(position);
                    }
                });
            } else {
                viewHolder.unitThree.setAlpha(0.5f);
            }
        }
    }

    /**
     * Fills a header row with the icon and draft title of unit position / 2; the trailing header
     * at position 2n has no unit and is made invisible.
     */
    private void configureVHDivider(VHDivider viewHolder, int position) {
        // The header at position 2 shows unit 1, the same unit as the row at position 3 below it.
        if (position % 2 == 0 && (position / 2) < armyUnits.size()) {
            viewHolder.unitTypeIcon.setVisibility(View.VISIBLE);
            viewHolder.unitTypeText.setVisibility(View.VISIBLE);

            ArmyUnitType unitType = armyUnits.get(position / 2).getType();
            viewHolder.unitTypeIcon.setImageResource(IconFactory.getResourceAttack(unitType));
            viewHolder.unitTypeText.setText(StringsFactory.getDraftTitle(unitType));
        } else if (position / 2 > armyUnits.size() - 1) {
            viewHolder.unitTypeIcon.setVisibility(View.INVISIBLE);
            viewHolder.unitTypeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the live list, so callers see the same ArmyUnit objects the adapter displays.
     */
    public List<ArmyUnit> getArmyUnits() {
        return armyUnits;
    }

    /**
     * Live list of group counts, indexed like getArmyUnits; tapping icons changes it in place.
     */
    public List<Integer> getArmyUnitsCount() {
        return armyUnitsCount;
    }

    /**
     * Sets one split for every unit at once. Values outside 0..3 are ignored, warships and siege
     * weapons stay at 1, and notifyDataSetChanged rebinds every row, headers included.
     */
    public void armyChangeCount(int count) {
        if (count >= 0 && count < 4) {
            for (int i = 0; i < armyUnitsCount.size(); i++) {
                if (armyUnits.get(i).getType() == ArmyUnitType.WARSHIP
                        || armyUnits.get(i).getType() == ArmyUnitType.SIEGE_WEAPON) {
                    armyUnitsCount.set(i, 1);
                } else {
                    armyUnitsCount.set(i, count);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one unit row: three group icons and the size label under each.
     */
    public class VHItem extends RecyclerView.ViewHolder {
        ImageView unitOne;
        ImageView unitTwo;
        ImageView unitThree;
        OpenSansTextView unitCountOne;
        OpenSansTextView unitCountTwo;
        OpenSansTextView unitCountThree;

        public VHItem(View itemView) {
            super(itemView);

            unitOne = itemView.findViewById(R.id.unitOne);
            unitTwo = itemView.findViewById(R.id.unitTwo);
            unitThree = itemView.findViewById(R.id.unitThree);

            unitCountOne = itemView.findViewById(R.id.unitCountOne);
            unitCountTwo = itemView.findViewById(R.id.unitCountTwo);
            unitCountThree = itemView.findViewById(R.id.unitCountThree);
        }
    }

    /**
     * Holds one header row: the unit type's icon and title.
     */
    private class VHDivider extends RecyclerView.ViewHolder {
        ImageView unitTypeIcon;
        OpenSansTextView unitTypeText;

        public VHDivider(View itemView) {
            super(itemView);

            unitTypeIcon = itemView.findViewById(R.id.unitTypeIcon);
            unitTypeText = itemView.findViewById(R.id.unitTypeText);
        }
    }
}
