/*
 * Lists six fixed officer types in a RecyclerView, each row showing the officer's icon, its title
 * and an info button. The rows come from a static list filled once in a static initializer, so
 * every adapter instance shows the same rows in the order they were added. The info button posts
 * an EVENT_INFO event through GameEngineController carrying the officer's info string and title. A
 * tap on the row posts OFFICER_RANK carrying the officer type name.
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
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OfficerType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class OfficersAdapter extends RecyclerView.Adapter<OfficersAdapter.ViewHolder> {

    /**
     * Shared by all instances; its add order is the display order and its size is the item count.
     */
    private static final ArrayList<OfficerType> menuItemTypes = new ArrayList<>();

    private LayoutInflater mInflater;

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView officerIcon;
        ImageView infoButton;
        OpenSansTextView tvBottom;

        public ViewHolder(View itemView) {
            super(itemView);

            officerIcon = itemView.findViewById(R.id.officerIcon);
            infoButton = itemView.findViewById(R.id.infoButton);
            tvBottom = itemView.findViewById(R.id.tvBottom);
        }
    }

    public OfficersAdapter (Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final OfficersAdapter.ViewHolder holder, int position) {
        // type is final so the click listeners below can capture it.
        final OfficerType type = menuItemTypes.get(position);

        int imageResource = getResourceIconForType(type);
        holder.officerIcon.setImageResource(imageResource);

        holder.infoButton.setImageResource(R.drawable.btn_info);
        holder.infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The message is an info string resource chosen per type, and the title is the
                // same officer title shown in tvBottom.
                GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                        .mes(getInfoStringForType(type))
                        .title(StringsFactory.getTitleOfficer(type))
                        .get());
            }
        });

        holder.tvBottom.setText(StringsFactory.getTitleOfficer(type));
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The type is passed by enum name, so the event bundle carries a String rather
                // than the enum value.
                GameEngineController.onEvent(EventType.OFFICER_RANK, new BundleUtil().type(type.name()).get());
            }
        });

    }

    @NonNull
    @Override
    public OfficersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_officer, parent, false);
        return new ViewHolder(view);
    }

    static {
        // Runs once when the class is loaded, before any adapter can read the list.
        menuItemTypes.add(OfficerType.NAVY_OFFICER);
        menuItemTypes.add(OfficerType.MILITARY_OFFICER);
        menuItemTypes.add(OfficerType.GENERAL_OFFICER);
        menuItemTypes.add(OfficerType.TRIBUTE_OFFICER);
        menuItemTypes.add(OfficerType.TRADE_OFFICER);
        menuItemTypes.add(OfficerType.BUILDING_OFFICER);
    }

    /**
     * Maps each officer type to its info text resource; any type without a case falls back to the
     * navy text.
     */
    private int getInfoStringForType(OfficerType itemOfficerType) {
        switch(itemOfficerType) {
            case NAVY_OFFICER:
                return R.string.officer_info_navy;
            case MILITARY_OFFICER:
                return R.string.officer_info_military;
            case GENERAL_OFFICER:
                return R.string.officer_info_general;
            case TRIBUTE_OFFICER:
                return R.string.officer_info_tribute;
            case TRADE_OFFICER:
                return R.string.officer_info_trade;
            case BUILDING_OFFICER:
                return R.string.officer_info_building;
        }
        return R.string.officer_info_navy;
    }

    /**
     * Maps each officer type to its icon, with the navy icon as the fallback for any type without
     * a case.
     */
    private int getResourceIconForType(OfficerType itemOfficerType) {
        switch(itemOfficerType) {
            case NAVY_OFFICER:
                return R.drawable.ic_officer_navy;
            case MILITARY_OFFICER:
                return R.drawable.ic_officer_military;
            case GENERAL_OFFICER:
                return R.drawable.ic_officer_general;
            case TRIBUTE_OFFICER:
                return R.drawable.ic_officer_tribute;
            case TRADE_OFFICER:
                return R.drawable.ic_officer_trade;
            case BUILDING_OFFICER:
                return R.drawable.ic_officer_building;
        }
        return R.drawable.ic_officer_navy;
    }
}
