/*
 * Builds the drill screen list: a text header, one row per unit type from a fixed six-entry list,
 * then a maintenance row and a date-progress row, nine positions in all. getItemViewType maps each
 * position to a view type, and onCreateViewHolder inflates the matching layout. onBindViewHolder
 * routes binding and hands the last two rows to MaintenanceAdapterPart and
 * DateProgressAdapterPart. Each unit row reads state from the PlayerCountry and
 * GameEngineController singletons at bind time. Its taps either go to the supplied
 * DrillMenuOnClickListener or post an INSTANT_BUILD event.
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
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DrillLevelController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class DraftDrillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Order here sets row order: position p in 1..6 shows menuItemTypes.get(p - 1), so SWORDSMAN
     * is at position 1 and WARSHIP at position 6. Being static, it is shared by every adapter
     * instance.
     */
    private static final ArrayList<ArmyUnitType> menuItemTypes;
    private LayoutInflater mInflater;
    /**
     * Receives row and info-button taps and is called without a null check when a row is tapped.
     */
    private DrillMenuOnClickListener mListener;

    static {
        menuItemTypes = new ArrayList<>();
        menuItemTypes.add(ArmyUnitType.SWORDSMAN);
        menuItemTypes.add(ArmyUnitType.SPEARMAN);
        menuItemTypes.add(ArmyUnitType.ARCHER);
        menuItemTypes.add(ArmyUnitType.HORSEMAN);
        menuItemTypes.add(ArmyUnitType.SIEGE_WEAPON);
        menuItemTypes.add(ArmyUnitType.WARSHIP);
    }

    public DraftDrillAdapter(Context context, DrillMenuOnClickListener listener) {
        this.mListener = listener;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Six unit rows plus the header, maintenance and progress rows gives 9.
        return menuItemTypes.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 2;
        }
        if (position < 7) {
            return 0;
        }
        if (position < 8) {
            return 1;
        }
        return 3;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type 2 has no case, so the header is left as inflated and never bound. Each cast relies
        // on onCreateViewHolder having built the holder class for that type.
        switch (holder.getItemViewType()) {
            case 0:
                onBindDrillViewHolder(((DraftDrillAdapter.ViewHolder) holder), position);
                break;
            case 1:
                MaintenanceAdapterPart.onBindViewHolder(((MaintenanceAdapterPart.ViewHolderMaintenance) holder));
                break;
            case 3:
                DateProgressAdapterPart.onBindViewHolder(((DateProgressAdapterPart.ViewHolderProgress) holder));
        }
    }

    public void onBindDrillViewHolder(DraftDrillAdapter.ViewHolder holder, int position) {
        // Subtracts one because position 0 is the header, so position 4 gives
        // menuItemTypes.get(3), HORSEMAN.
        ArmyUnitType armyType = menuItemTypes.get(position - 1);
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        GameEngineController controller = GameEngineController.getInstance();
        DrillLevelController drillLevelController = controller.getDrillLevelController();
        ArmyUnit armyUnit = playerCountry.getArmyUnitByType(armyType);
        holder.unitLevel.setText(String.valueOf(armyUnit.getLevel()));

        // An empty end date selects the idle state: it decides both what a row tap does and what
        // the build-time view shows below.
        String endDate = drillLevelController.getEndDate(armyType);
        holder.drillTypeIcon.setImageResource(IconFactory.getResourceAttack(armyType));
        // Alpha is set in both branches because recycled holders keep the previous row's alpha.
        // Without the else, a dimmed warship row could leave a later row at 0.5.
        if ((armyType == ArmyUnitType.WARSHIP || armyType == ArmyUnitType.SIEGE_WEAPON) &&
                !PlayerCountry.getInstance().isSeaAccess()) {
            holder.itemView.setAlpha(0.5F);
        }
        else {
            holder.itemView.setAlpha(1.0F);
        }
        if (armyType == ArmyUnitType.WARSHIP) {
            holder.drillTypeRound.setImageResource(R.drawable.ic_traning_sea);
        }
        else if (armyType == ArmyUnitType.SIEGE_WEAPON) {
            holder.drillTypeRound.setImageResource(R.drawable.ic_traning_darksea);
        }
        else if (armyType == ArmyUnitType.HORSEMAN) {
            holder.drillTypeRound.setImageResource(R.drawable.ic_traning_sky);
        }
        else {
            holder.drillTypeRound.setImageResource(R.drawable.ic_traning_ground);
        }
        // Listeners are replaced on every bind and capture armyType and endDate as of this bind. A
        // row whose end date changes keeps the old tap behaviour until it is rebound.
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (endDate.isEmpty()) {
                    mListener.onUnitClicked(armyType);
                } else {
                    // With a non-empty end date, a row tap does the same as the instant-build
                    // button: it posts INSTANT_BUILD with the type name and true in the bundle.
                    GameEngineController.onEvent(EventType.INSTANT_BUILD,
                            new BundleUtil().type(armyType.name()).bool(true).get());
                }
            }
        });

        holder.buildInstantButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD,
                        new BundleUtil().type(armyType.name()).bool(true).get());
            }
        });

        holder.infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.onInfoClicked(armyType);
            }
        });

        // Background and button visibility are set in both branches, for the same recycling reason
        // as alpha.
        if (endDate.isEmpty()) {
            holder.buildTime.setText(StringsFactory.getDraftTitle(armyType));
            holder.buildTime.setBackground(null);
            holder.buildInstantButton.setVisibility(View.GONE);
        }
        else {
            holder.buildTime.setText(endDate);
            holder.buildTime.setBackgroundDrawable(GameEngineController.
                    getDrawable(R.drawable.bg_textview_build_time));
            holder.buildInstantButton.setVisibility(View.VISIBLE);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type not listed, including 0, falls through to the unit-row layout after the switch.
        switch (viewType) {
            case 1:
                View view = mInflater.inflate(R.layout.rv_item_draft_maintenance, parent, false);
                final MaintenanceAdapterPart.ViewHolderMaintenance maintenance = new MaintenanceAdapterPart.ViewHolderMaintenance(view);
                // The button text is set 100 ms after the holder is created, through
                // TimerController, not immediately.
                TimerController.postDelayed(() -> maintenance.maintenanceButton.setText(R.string.desertion_pay), 100);
                return maintenance;
            case 2:
                View emptyView = mInflater.inflate(R.layout.rv_item_drill_text, parent, false);
                return new EmptyHolder(emptyView);
            case 3:
                View progressView = mInflater.inflate(R.layout.rv_item_draft_progress, parent, false);
                return new DateProgressAdapterPart.ViewHolderProgress(progressView);

        }
        View artilleryView = mInflater.inflate(R.layout.rv_item_drill_menu, parent, false);
        return new ViewHolder(artilleryView);
    }

    /**
     * Holds the views of one unit row, looked up once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView drillTypeIcon;
        OpenSansTextView unitLevel;
        ImageView infoButton;
        OpenSansTextView buildTime;
        ImageView buildInstantButton;
        ImageView drillTypeRound;

        public ViewHolder(View itemView) {
            super(itemView);

            drillTypeIcon = itemView.findViewById(R.id.drillTypeIcon);
            unitLevel = itemView.findViewById(R.id.unitLevel);
            infoButton = itemView.findViewById(R.id.infoButton);
            buildTime = itemView.findViewById(R.id.buildTime);
            buildInstantButton = itemView.findViewById(R.id.buildInstantButton);
            drillTypeRound = itemView.findViewById(R.id.drillTypeRound);
        }
    }

    /**
     * Header holder with no bound views; it only wraps the inflated text layout.
     */
    public class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onUnitClicked is called for a row tap when the end date is empty, and onInfoClicked for the
     * info button.
     */
    public interface DrillMenuOnClickListener {
        void onUnitClicked(ArmyUnitType unitType);
        void onInfoClicked(ArmyUnitType unitType);
    }

}
