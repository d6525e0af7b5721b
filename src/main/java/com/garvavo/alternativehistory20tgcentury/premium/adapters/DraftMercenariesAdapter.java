/*
 * Builds the mercenary draft list: one row per unit type from a fixed six-entry list, then a
 * maintenance row and a date-progress row, eight positions in all. Position decides the view type,
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder routes binding. The
 * last two rows go to MaintenanceAdapterPart and DateProgressAdapterPart. Each unit row is bound
 * into one of three states read from PlayerCountry and CalendarController at bind time: locked for
 * lack of sea access, locked behind a calendar progress bar, or open with a count and a build tap.
 * Taps guarded by DraftActivity.isClicked call UpdatesListener.updateFrag before acting.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyWithInitialDateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class DraftMercenariesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * There is no header row here, so position p shows menuItemTypes.get(p) directly: SWORDSMAN at
     * 0 through WARSHIP at 5. Being static, it is shared by all instances.
     */
    private static final ArrayList<ArmyUnitType> menuItemTypes;
    private LayoutInflater mInflater;
    private OnClickListener mListener;

    static {
        menuItemTypes = new ArrayList<>();
        menuItemTypes.add(ArmyUnitType.SWORDSMAN);
        menuItemTypes.add(ArmyUnitType.SPEARMAN);
        menuItemTypes.add(ArmyUnitType.ARCHER);
        menuItemTypes.add(ArmyUnitType.HORSEMAN);
        menuItemTypes.add(ArmyUnitType.SIEGE_WEAPON);
        menuItemTypes.add(ArmyUnitType.WARSHIP);
    }

    public DraftMercenariesAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Six unit rows plus maintenance and progress gives 8.
        return menuItemTypes.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 6) {
            return 0;
        }
        if (position < 7) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each cast matches the holder class that onCreateViewHolder builds for that type.
        switch (holder.getItemViewType()) {
            case 0:
                onBindDraftViewHolder(((ViewHolder) holder), position);
                break;
            case 1:
                MaintenanceAdapterPart.onBindViewHolder((MaintenanceAdapterPart.ViewHolderMaintenance) holder);
                break;
            case 2:
                DateProgressAdapterPart.onBindViewHolder(((DateProgressAdapterPart.ViewHolderProgress) holder));
                break;
        }
    }

    public void onBindDraftViewHolder(ViewHolder holder, int position) {
        ArmyUnitType armyType = menuItemTypes.get(position);
        // Icon and round background are set before any state branch, so they apply to locked and
        // open rows alike.
        holder.draftTypeIcon.setImageResource(IconFactory.getResourceAttack(armyType));
        if (armyType == ArmyUnitType.WARSHIP) {
            holder.draftTypeRound.setImageResource(R.drawable.ic_traning_sea);
        }
        else if (armyType == ArmyUnitType.SIEGE_WEAPON) {
            holder.draftTypeRound.setImageResource(R.drawable.ic_traning_darksea);
        }
        else if (armyType == ArmyUnitType.HORSEMAN) {
            holder.draftTypeRound.setImageResource(R.drawable.ic_traning_sky);
        }
        else {
            holder.draftTypeRound.setImageResource(R.drawable.ic_traning_ground);
        }

        holder.tvBottom.setText(StringsFactory.getDraftTitle(armyType));

        // The info button is wired before the sea-access early return, so it works in every state.
        // It does nothing while DraftActivity.isClicked is set; otherwise it calls
        // UpdatesListener.updateFrag for DraftActivity and posts DRAFT_INFO with the type name.
        holder.infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (DraftActivity.isClicked) {
                    return;
                }
                UpdatesListener.updateFrag(DraftActivity.class);
                GameEngineController.onEvent(EventType.DRAFT_INFO,
                        new BundleUtil().type(armyType.name()).get());
            }
        });

        // Without sea access, warship and siege rows hide the count and only show a sea-access
        // message when tapped. The early return skips the locked and normal branches, so alpha is
        // not reset to full here.
        if ((armyType == ArmyUnitType.WARSHIP || armyType == ArmyUnitType.SIEGE_WEAPON) &&
                !PlayerCountry.getInstance().isSeaAccess()) {
            holder.draftTypeIcon.setAlpha(0.5F);
            holder.draftTypeRound.setAlpha(0.5F);
            holder.unitCount.setVisibility(View.INVISIBLE);
            holder.ageProgressLayout.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(view -> {
                if (DraftActivity.isClicked) {
                    return;
                }
                UpdatesListener.updateFrag(DraftActivity.class);
                GameEngineController.onEvent(EventType.BASE_INFO,
                        new BundleUtil().mes(R.string.countries_sea_access).get());
            });
            return;
        }

        // Spearman is shown locked when openTanksTime() returns true: it is dimmed, the count is
        // hidden with GONE, and the progress layout shows getProgressTanksTime() beside a fixed
        // year label. Its tap has no isClicked check and passes MERCENARIES_SPEARMAN to
        // notOpenUnitClicked instead of building.
        if (armyType == ArmyUnitType.SPEARMAN && CalendarController.getInstance().openTanksTime()) {
            holder.draftTypeIcon.setAlpha(0.5F);
            holder.draftTypeRound.setAlpha(0.5F);
            holder.unitCount.setVisibility(View.GONE);
            holder.ageProgressLayout.setVisibility(View.VISIBLE);
            holder.ageOpenData.setText("(1916)");
            CalendarController calendarController = CalendarController.getInstance();
            holder.progress.setProgress(calendarController.getProgressTanksTime());

            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    mListener.notOpenUnitClicked(ArmyWithInitialDateType.MERCENARIES_SPEARMAN);
                }
            });
        }
        else if (armyType == ArmyUnitType.HORSEMAN && CalendarController.getInstance().openBombersTime()) {
            holder.draftTypeIcon.setAlpha(0.5F);
            holder.draftTypeRound.setAlpha(0.5F);
            holder.unitCount.setVisibility(View.GONE);
            holder.ageProgressLayout.setVisibility(View.VISIBLE);
            holder.ageOpenData.setText("(1914)");

            CalendarController calendarController = CalendarController.getInstance();
            holder.progress.setProgress(calendarController.getProgressBombersTime());

            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    mListener.notOpenUnitClicked(ArmyWithInitialDateType.MERCENARIES_HORSEMAN);
                }
            });
        }
        else {
            // Open rows reset alpha to 1 and show the count, undoing what a recycled locked row
            // may have left.
            holder.draftTypeIcon.setAlpha(1.0F);
            holder.draftTypeRound.setAlpha(1.0F);
            holder.unitCount.setVisibility(View.VISIBLE);
            // For the ar locale the count uses the font_tiny dimension; getDimension already
            // returns pixels, so COMPLEX_UNIT_PX applies it without further scaling.
            if (GameEngineController.getString(R.string.curent_locale).equals("ar")) {
                holder.unitCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        GameEngineController.getContext().getResources()
                                .getDimension(R.dimen.font_tiny));
            }
            // The count comes from getArmyByTypeWithoutInv and is written through NumberHelp, not
            // setText.
            NumberHelp.set(holder.unitCount, PlayerCountry.getInstance().getArmyByTypeWithoutInv(armyType));
            holder.ageProgressLayout.setVisibility(View.GONE);

            // A build tap is ignored while DraftActivity.isClicked is set; otherwise
            // buildUnitClicked gets this row's type.
            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    if (DraftActivity.isClicked) {
                        return;
                    }
                    UpdatesListener.updateFrag(DraftActivity.class);
                    mListener.buildUnitClicked(armyType);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 and any unlisted type fall through to the mercenary row layout after the switch.
        switch (viewType) {
            case 1:
                View view = mInflater.inflate(R.layout.rv_item_draft_maintenance, parent, false);
                final MaintenanceAdapterPart.ViewHolderMaintenance maintenance = new MaintenanceAdapterPart.ViewHolderMaintenance(view);
                // The maintenance button text is set 100 ms after creation, through
                // TimerController.
                TimerController.postDelayed(() -> maintenance.maintenanceButton.setText(R.string.desertion_pay), 100);
                return maintenance;
            case 2:
                View progressView = mInflater.inflate(R.layout.rv_item_draft_progress, parent, false);
                return new DateProgressAdapterPart.ViewHolderProgress(progressView);
        }
        View artilleryView = mInflater.inflate(R.layout.rv_item_draft_mercenaries, parent, false);
        // Only on API 19 or lower, the row height is fixed from the parent's current height:
        // divided by 2.8 for ar, by 3 otherwise. A parent 840 px tall gives (int)(840 / 2.8) = 300
        // px for ar and 840 / 3 = 280 px otherwise. Integer division truncates, so a height of 850
        // gives 283.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            RelativeLayout baseLayout = artilleryView.findViewById(R.id.baseLayout);
            if (GameEngineController.getString(R.string.curent_locale).equals("ar")) {
                baseLayout.getLayoutParams().height = (int) (parent.getHeight() / 2.8);
            }
            else {
                baseLayout.getLayoutParams().height = parent.getHeight() / 3;
            }
        }
        return new ViewHolder(artilleryView);
    }

    /**
     * Holds the views of one mercenary row, found once at creation; binding decides whether the
     * count or the age progress layout is visible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView draftTypeIcon;
        OpenSansTextView unitCount;
        OpenSansTextView tvBottom;
        ImageView infoButton;
        LinearLayout ageProgressLayout;
        ProgressBar progress;
        OpenSansTextView ageOpenData;
        ImageView draftTypeRound;

        public ViewHolder(View itemView) {
            super(itemView);

            draftTypeIcon = itemView.findViewById(R.id.draftTypeIcon);
            unitCount = itemView.findViewById(R.id.unitCount);
            tvBottom = itemView.findViewById(R.id.tvBottom);
            infoButton = itemView.findViewById(R.id.infoButton);
            ageProgressLayout = itemView.findViewById(R.id.ageProgressLayout);
            progress = itemView.findViewById(R.id.progress);
            ageOpenData = itemView.findViewById(R.id.ageOpenData);
            draftTypeRound = itemView.findViewById(R.id.draftTypeRound);
        }
    }

    /**
     * buildUnitClicked serves open rows. notOpenUnitClicked serves the calendar-locked spearman
     * and horseman rows with their ArmyWithInitialDateType.
     */
    public interface OnClickListener {
        void buildUnitClicked(ArmyUnitType unitType);
        void notOpenUnitClicked(ArmyWithInitialDateType unitType);
    }

}
