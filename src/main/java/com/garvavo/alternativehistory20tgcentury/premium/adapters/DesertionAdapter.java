/*
 * Lists units lost to desertion, one row per army unit type, with its icon, name and loss count.
 * The constructor takes a map of unit type to lost count, treats a null map as empty, and
 * snapshots its keys sorted by enum ordinal to give a stable row order. The rows then read counts
 * back from the same map by key.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DesertionAdapter extends RecyclerView.Adapter<DesertionAdapter.ViewHolder> {

    private HashMap<ArmyUnitType, BigInteger> desertionLoses;
    /**
     * Key snapshot taken in the constructor. Rows map position to key through this list, because
     * HashMap order is not stable.
     */
    private List<ArmyUnitType> keys = new ArrayList<>();
    private LayoutInflater mInflater;

    public DesertionAdapter(Context context, HashMap<ArmyUnitType, BigInteger> deserionLoses) {
        mInflater = LayoutInflater.from(context);
        this.desertionLoses = deserionLoses;
        if(deserionLoses==null)
            this.desertionLoses = new HashMap<>();
        keys.addAll(this.desertionLoses.keySet());
        // Sorts ascending by ordinal; subtracting ordinals cannot overflow because both values are
        // small and non-negative.
        Collections.sort(keys,(type1,type2) ->(type1.ordinal() - type2.ordinal()));
    }


    @Override
    public int getItemCount() {
        // Uses the map's size, so it matches keys only while the map is not changed after
        // construction.
        return desertionLoses.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int i) {
        ArmyUnitType type = keys.get(i);
        h.armyUnitIcon.setImageResource(IconFactory.getResourceSl(type));
        h.nameArmyUnit.setText(StringsFactory.getDraftTitle(type));
        // Reads the count by key from the map, so the value always comes from the same entry as
        // the icon and name.
        h.countArmyUnit.setText(StringsFactory.getDesertionArmyCount(desertionLoses.get(type)));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_desertion, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView armyUnitIcon;

        OpenSansTextView nameArmyUnit;

        OpenSansTextView countArmyUnit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            armyUnitIcon = itemView.findViewById(R.id.armyUnitIcon);
            nameArmyUnit = itemView.findViewById(R.id.nameArmyUnit);
            countArmyUnit = itemView.findViewById(R.id.countArmyUnit);

        }
    }
}
