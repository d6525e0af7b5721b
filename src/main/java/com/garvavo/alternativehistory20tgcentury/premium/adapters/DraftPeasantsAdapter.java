/*
 * Builds the peasants draft list: six unit rows taken from menuItemTypes, then one maintenance
 * row, then one date-progress row. onCreateViewHolder inflates a layout per view type and
 * onBindViewHolder hands the two trailing rows to MaintenanceAdapterPart and
 * DateProgressAdapterPart. Each unit row reads the PlayerCountry, CalendarController and
 * DraftController singletons to pick one of three states (needs sea access, locked until a date,
 * or draftable) and to show the build queue. Clicks either fire GameEngineController events, go to
 * the OnClickListener given to the constructor, or post BuildInstantClicked through
 * UpdatesListener.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DraftController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyWithInitialDateType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BuildInstantClicked;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.ArrayList;

public class DraftPeasantsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder, so the three switches must use the same values.
     */
    private static final int TYPE_MENU_ITEM = 0;
    private static final int TYPE_MAINTENANCE_ITEM = 1;
    private static final int TYPE_PROGRESS_ITEM = 2;
    /**
     * getItemViewType cuts positions by these counts while getItemCount uses the list size plus
     * two, so MENU_LIST_ITEM_COUNT must equal the number of entries in menuItemTypes or row types
     * and list indexes fall out of step.
     */
    private static final int MENU_LIST_ITEM_COUNT = 6;
    private static final int MAINTENANCE_ITEM_COUNT = 1;

    /**
     * Order here is the order of the unit rows; a row's position is used directly as the index
     * into this list.
     */
    private static final ArrayList<ArmyUnitType> menuItemTypes = new ArrayList<>();

    static {
        menuItemTypes.add(ArmyUnitType.SWORDSMAN);
        menuItemTypes.add(ArmyUnitType.SPEARMAN);
        menuItemTypes.add(ArmyUnitType.ARCHER);
        menuItemTypes.add(ArmyUnitType.HORSEMAN);
        menuItemTypes.add(ArmyUnitType.SIEGE_WEAPON);
        menuItemTypes.add(ArmyUnitType.WARSHIP);
    }

    private LayoutInflater mInflater;
    private OnClickListener mListener;

    public DraftPeasantsAdapter(Context context, OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Six unit rows plus the maintenance row and the progress row gives eight rows.
        return menuItemTypes.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With six unit rows, positions 0 to 5 are units, 6 is maintenance and 7 is the progress
        // row.
        if (position < MENU_LIST_ITEM_COUNT) {
            return TYPE_MENU_ITEM;
        } else if (position < MENU_LIST_ITEM_COUNT + MAINTENANCE_ITEM_COUNT) {
            return TYPE_MAINTENANCE_ITEM;
        } else {
            return TYPE_PROGRESS_ITEM;
        }
    }

    /**
     * Binds one unit row; position must be below the size of menuItemTypes. Holders are recycled,
     * so every branch below sets alpha, visibility and the click listener again instead of relying
     * on earlier state.
     */
    public void onBindDraftViewHolder(final ViewHolder holder, int position) {
        final ArmyUnitType type = menuItemTypes.get(position);

        holder.draftTypeIcon.setImageResource(IconFactory.getResourceAttack(type));

        // Background circle by unit kind: sea, dark sea, sky, or the ground image for every other
        // type.
        if (type == ArmyUnitType.WARSHIP) {
            holder.draftTypeRound.setImageResource(R.drawable.ic_traning_sea);
        } else if (type == ArmyUnitType.SIEGE_WEAPON) {
            holder.draftTypeRound.setImageResource(R.drawable.ic_traning_darksea);
        } else if (type == ArmyUnitType.HORSEMAN) {
            holder.draftTypeRound.setImageResource(R.drawable.ic_traning_sky);
        } else {
            holder.draftTypeRound.setImageResource(R.drawable.ic_traning_ground);
        }

        // The info button works only at interactive step 0; at any other step it is made
        // non-clickable.
        if (InteractiveController.getInstance().getStep() == 0) {
            holder.infoButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (DraftActivity.isClicked) return;
                    UpdatesListener.updateFrag(DraftActivity.class);
                    GameEngineController.onEvent(
                            EventType.DRAFT_INFO,
                            new BundleUtil().type(type.name()).get()
                    );
                }
            });
        } else {
            holder.infoButton.setClickable(false);
        }

        // Sea units without sea access are dimmed and the owned count is hidden; tapping the row
        // only shows the sea-access message.
        if ((type == ArmyUnitType.WARSHIP || type == ArmyUnitType.SIEGE_WEAPON)
                && !PlayerCountry.getInstance().isSeaAccess()) {
            holder.draftTypeIcon.setAlpha(0.5f);
            holder.draftTypeRound.setAlpha(0.5f);
            holder.unitCount.setVisibility(View.INVISIBLE);
            holder.countLinear.setVisibility(View.VISIBLE);
            holder.ageProgressLayout.setVisibility(View.GONE);
            // Like the other click handlers, a tap is ignored while DraftActivity.isClicked is set
            // and otherwise refreshes the DraftActivity fragment before acting.
            holder.itemView.setOnClickListener(v -> {
                if (DraftActivity.isClicked) return;
                UpdatesListener.updateFrag(DraftActivity.class);
                GameEngineController.onEvent(
                        EventType.BASE_INFO,
                        new BundleUtil().mes(R.string.countries_sea_access).get()
                );
            });
        } else if (type == ArmyUnitType.SPEARMAN && CalendarController.getInstance().openTanksTime()) {
            // Spearmen stay locked while openTanksTime() is true: the row is dimmed, the opening
            // year and calendar progress are shown, and a tap reports PEASANTS_SPEARMAN to the
            // listener without the isClicked check.
            holder.draftTypeIcon.setAlpha(0.5f);
            holder.draftTypeRound.setAlpha(0.5f);
            holder.unitCount.setVisibility(View.VISIBLE);
            holder.countLinear.setVisibility(View.GONE);
            holder.ageProgressLayout.setVisibility(View.VISIBLE);
            holder.ageOpenData.setText("(1916)");
            CalendarController calendarController = CalendarController.getInstance();
            holder.progress.setProgress(calendarController.getProgressTanksTime());
            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.notOpenUnitClicked(ArmyWithInitialDateType.PEASANTS_SPEARMAN);
                }
            });
        } else if (type == ArmyUnitType.HORSEMAN && CalendarController.getInstance().openBombersTime()) {
            // Horsemen follow the same locked layout while openBombersTime() is true, with their
            // own year and progress value.
            holder.draftTypeIcon.setAlpha(0.5f);
            holder.draftTypeRound.setAlpha(0.5f);
            holder.unitCount.setVisibility(View.VISIBLE);
            holder.countLinear.setVisibility(View.GONE);
            holder.ageProgressLayout.setVisibility(View.VISIBLE);
            holder.ageOpenData.setText("(1914)");
            CalendarController calendarController = CalendarController.getInstance();
            holder.progress.setProgress(calendarController.getProgressBombersTime());
            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.notOpenUnitClicked(ArmyWithInitialDateType.PEASANTS_HORSEMAN);
                }
            });
        } else {
            // Draftable row: full opacity, owned count (without the inventory part) shown, and a
            // tap approves the current interactive step before asking the listener to build this
            // type.
            holder.draftTypeRound.setAlpha(1f);
            holder.draftTypeIcon.setAlpha(1f);
            holder.unitCount.setVisibility(View.VISIBLE);
            NumberHelp.set(holder.unitCount, PlayerCountry.getInstance().getArmyByTypeWithoutInv(type));
            holder.countLinear.setVisibility(View.VISIBLE);
            holder.ageProgressLayout.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (DraftActivity.isClicked) return;
                    UpdatesListener.updateFrag(DraftActivity.class);
                    InteractiveController.getInstance().approveAction();
                    mListener.buildUnitClicked(type);
                }
            });
        }

        DraftController controller = DraftController.getInstance();

        // An empty queue shows the plain formatted zero; a non-empty one gets a leading plus, so a
        // queue of 25 reads as a plus sign followed by NumberHelp's text for 25.
        BigInteger queue = controller.getArmyUnitsInQueue(type);
        if (queue.equals(BigInteger.ZERO)) {
            holder.unitBuildCount.setText(NumberHelp.get(queue));
        } else {
            String textToSet = "+" + NumberHelp.get(queue);
            if (GameEngineController.isRtl()) {
                // In right-to-left layouts the plus is wrapped in RIGHT-TO-LEFT OVERRIDE and POP
                // DIRECTIONAL FORMATTING marks so it stays tied to the number.
                textToSet = textToSet.replace("+", "\u202e" + "+" + "\u202c");
            }
            holder.unitBuildCount.setText(textToSet);
        }

        String finishDate = controller.getFinishDate(type);

        // An empty finish date means nothing is being built: queue count and instant button are
        // hidden and the row title takes the place of the timer.
        if (finishDate.isEmpty()) {
            holder.unitBuildCount.setVisibility(View.GONE);
            holder.buildInstantButton.setVisibility(View.GONE);
            holder.buildTime.setText(StringsFactory.getDraftTitle(type));
            holder.buildTime.setBackground(null);
        } else {
            holder.unitBuildCount.setVisibility(View.VISIBLE);
            holder.buildInstantButton.setVisibility(View.VISIBLE);
            holder.buildTime.setText(finishDate);
            holder.buildTime.setBackgroundDrawable(GameEngineController.getDrawable(R.drawable.bg_textview_build_time));
        }

        // The instant-build listener is set in every state, but the button is visible only while a
        // finish date exists; it sends the unit type's ordinal as an Integer.
        holder.buildInstantButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (DraftActivity.isClicked) return;
                UpdatesListener.updateFrag(DraftActivity.class);
                UpdatesListener.update(BuildInstantClicked.class, Integer.valueOf(type.ordinal()));
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type, so each cast matches the holder that
        // onCreateViewHolder made for that type.
        switch (holder.getItemViewType()) {
            case TYPE_PROGRESS_ITEM:
                DateProgressAdapterPart.onBindViewHolder((DateProgressAdapterPart.ViewHolderProgress) holder);
                break;
            case TYPE_MAINTENANCE_ITEM:
                MaintenanceAdapterPart.onBindViewHolder((MaintenanceAdapterPart.ViewHolderMaintenance) holder);
                break;
            case TYPE_MENU_ITEM:
                onBindDraftViewHolder((ViewHolder) holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_PROGRESS_ITEM:
                View v = mInflater.inflate(R.layout.rv_item_draft_progress, parent, false);
                return new DateProgressAdapterPart.ViewHolderProgress(v);
            case TYPE_MAINTENANCE_ITEM:
                View v1 = mInflater.inflate(R.layout.rv_item_draft_maintenance, parent, false);
                MaintenanceAdapterPart.ViewHolderMaintenance holder = new MaintenanceAdapterPart.ViewHolderMaintenance(v1);
                // The maintenance button text is set 100 ms after the holder is made rather than
                // at once.
                TimerController.postDelayed(() -> holder.maintenanceButton.setText(R.string.desertion_pay), 100L);
                return holder;
            case TYPE_MENU_ITEM:
            default:
                View view = mInflater.inflate(R.layout.rv_item_draft_peasants, parent, false);

                // On API 19 and older the row height is set from the parent: a parent of 840 px
                // gives 280 px rows, or 300 px when the locale string is "ar".
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    RelativeLayout linearLayout = (RelativeLayout) view.findViewById(R.id.baseLayout);
                    if (GameEngineController.getString(R.string.curent_locale).equals("ar")) {
                        linearLayout.getLayoutParams().height = (int) (parent.getHeight() / 2.8);
                    } else {
                        linearLayout.getLayoutParams().height = parent.getHeight() / 3;
                    }
                }
                return new ViewHolder(view);
        }
    }

    /**
     * Callbacks for rows that open other screens: a locked unit reports its dated type, a
     * draftable one its unit type.
     */
    public interface OnClickListener {
        void notOpenUnitClicked(ArmyWithInitialDateType type);
        void buildUnitClicked(ArmyUnitType type);
    }

    /**
     * Caches a unit row's views once per inflated layout so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView draftTypeIcon;
        OpenSansTextView buildTime;
        OpenSansTextView unitBuildCount;
        OpenSansTextView unitCount;
        ImageView infoButton;
        LinearLayout countLinear;
        LinearLayout ageProgressLayout;
        ProgressBar progress;
        OpenSansTextView ageOpenData;
        ImageView buildInstantButton;
        ImageView draftTypeRound;

        public ViewHolder(View itemView) {
            super(itemView);
            draftTypeIcon = (ImageView) itemView.findViewById(R.id.draftTypeIcon);

            buildTime = (OpenSansTextView) itemView.findViewById(R.id.buildTime);

            unitBuildCount = (OpenSansTextView) itemView.findViewById(R.id.unitBuildCount);

            unitCount = (OpenSansTextView) itemView.findViewById(R.id.unitCount);

            infoButton = (ImageView) itemView.findViewById(R.id.infoButton);

            ageProgressLayout = (LinearLayout) itemView.findViewById(R.id.ageProgressLayout);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            ageOpenData = (OpenSansTextView) itemView.findViewById(R.id.ageOpenData);

            buildInstantButton = (ImageView) itemView.findViewById(R.id.buildInstantButton);

            countLinear = (LinearLayout) itemView.findViewById(R.id.countLinear);

            draftTypeRound = (ImageView) itemView.findViewById(R.id.draftTypeRound);
        }
    }
}
