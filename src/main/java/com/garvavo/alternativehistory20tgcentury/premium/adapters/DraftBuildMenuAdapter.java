/*
 * Drives the army drafting menu as a RecyclerView of eight rows: six building rows in the fixed
 * order of menuItemTypes, then one maintenance row and one date progress row, whose binding is
 * delegated to MaintenanceAdapterPart and DateProgressAdapterPart. getItemViewType maps a position
 * to view type 0, 1 or 2, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the holder back by that type. Building rows read counts and queue data from PlayerCountry
 * and ArmyBuildingController, and pick a locked or open state from sea access and
 * CalendarController. Clicks are forwarded to the OnClickListener or sent as UpdatesListener and
 * GameEngineController events, several of them only while DraftActivity.isClicked is false.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.DraftActivity;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ArmyBuildingController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyBuildType;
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
import java.util.Locale;

public class DraftBuildMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * buildButtonClicked fires for an open building row with its type and position;
     * notOpenBuildClicked fires for a stable or aerodrome row that is in its locked state.
     */
    public interface OnClickListener {
        void buildButtonClicked(ArmyBuildType type, int position);
        void notOpenBuildClicked(ArmyWithInitialDateType type);
    }
    
    /**
     * Static and shared by all instances. Its order fixes the row positions, so position 0 is
     * STABLE and position 5 is AERODROME.
     */
    private static final ArrayList<ArmyBuildType> menuItemTypes = new ArrayList<>();
    
    static {
        menuItemTypes.add(ArmyBuildType.STABLE);
        menuItemTypes.add(ArmyBuildType.BARRACKS);
        menuItemTypes.add(ArmyBuildType.SHIPYARD);
        menuItemTypes.add(ArmyBuildType.FORGE);
        menuItemTypes.add(ArmyBuildType.WORKSHOP);
        menuItemTypes.add(ArmyBuildType.AERODROME);
    }

    private OnClickListener mListener;

    /**
     * Read once from the default Locale when the adapter is built; a later locale change is not
     * seen by this instance.
     */
    private String language;

    public DraftBuildMenuAdapter(Context context, OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        this.mListener = listener;

        language = Locale.getDefault().getLanguage();
    }
    private LayoutInflater mInflater;

    /**
     * Valid only for positions 0 to 5. The maintenance and progress positions 6 and 7 fall outside
     * the list, so ArrayList.get throws IndexOutOfBoundsException for them.
     */
    public ArmyBuildType getBuildingType(int position) {
        return menuItemTypes.get(position);
    }

    @Override
    public int getItemCount() {
        // Six buildings plus the maintenance and progress rows gives 8.
        return menuItemTypes.size() + 2;
    }

    // Building items first, then the maintenance row, then the date progress row
    @Override
    public int getItemViewType(int position) {
        // The bounds 6 and 7 are literals that match the six entries of menuItemTypes; adding a
        // building type requires moving them too.
        if (position < 6) {
            return 0;
        } else if (position < 7) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Binds one building row: icon and built amount, then the queue display, locale sizing and
     * click handlers, and finally one of four lock states. Holders are recycled, so each branch
     * sets visibility and alpha explicitly instead of relying on layout defaults.
     */
    public void onBindDraftViewHolder(ViewHolder holder, int position) {

        final ArmyBuildType type = menuItemTypes.get(position);

        holder.buildTypeIcon.setImageResource(IconFactory.getBuild(type));

        NumberHelp.set(holder.buildCount, PlayerCountry.getInstance().getArmyBuildingByType(type).getAmount());

        ArmyBuildingController armyBuildingController = GameEngineController.getInstance().getArmyBuildingController();
        BigInteger buildQueue = armyBuildingController.getQueueSize(type);

        // An empty queue shows the generic construction time with no background and hides the
        // queue count and the instant-build button. A non-empty queue shows its end date on the
        // build-time background, the instant button, and the NumberHelp-formatted queue size after
        // a plus sign.
        if (buildQueue.equals(BigInteger.ZERO)) {
            holder.buildCountTwo.setVisibility(View.GONE);
            holder.buildTime.setVisibility(View.VISIBLE);
            holder.buildTime.setText(StringsFactory.getArmyConstruction(type));
            holder.buildTime.setBackground(null);

            holder.buildInstantButton.setVisibility(View.GONE);
        } else {
            holder.buildCountTwo.setVisibility(View.VISIBLE);
            holder.buildTime.setVisibility(View.VISIBLE);
            holder.buildTime.setText(armyBuildingController.getEndDate(type));
            holder.buildTime.setBackground(GameEngineController.getDrawable(R.drawable.bg_textview_build_time));

            holder.buildInstantButton.setVisibility(View.VISIBLE);

            String queueSize = String.format("+%s", NumberHelp.get(buildQueue));
            // The plus sign is wrapped in U+202E RIGHT-TO-LEFT OVERRIDE and U+202C POP DIRECTIONAL
            // FORMATTING.
            if (GameEngineController.isRtl()) {
                // Keep the plus sign in front of the number in right-to-left layouts
                queueSize = queueSize.replace("+", "\u202E+\u202C");
            }

            holder.buildCountTwo.setText(queueSize);
        }
        
        // Arabic shrinks both count texts to font_tiny. getDimension returns pixels, hence the
        // COMPLEX_UNIT_PX unit.
        if(language.equals("ar")){
            holder.buildCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    GameEngineController.getContext().getResources().getDimension(R.dimen.font_tiny));

            holder.buildCountTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    GameEngineController.getContext().getResources().getDimension(R.dimen.font_tiny));

        }

        // position here is the bind-time building index, passed as the BuildInstantClicked
        // payload; the click does nothing while DraftActivity.isClicked is set.
        holder.buildInstantButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (!DraftActivity.isClicked) {
                    UpdatesListener.updateFrag(DraftActivity.class);
                    UpdatesListener.update(BuildInstantClicked.class, position);
                }
            }
        });

        // Info clicks work only at interactive step 0. setOnClickListener marks the view clickable
        // again, so a recycled holder disabled at another step is re-enabled when it is bound
        // again at step 0.
        if (InteractiveController.getInstance().getStep() == 0) {
            holder.infoButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    UpdatesListener.updateFrag(DraftActivity.class);
                    GameEngineController.onEvent(
                            EventType.ARMY_BUILD_INFO,
                            new BundleUtil().type(type.name()).get()
                    );
                }
            });
        } else {
            holder.infoButton.setClickable(false);
        }

        // Each flag can be true only for its own building type, and only when the
        // CalendarController check returns true. Because the types differ, at most one of the
        // shipyard, tanks and bombers branches applies to a row.
        boolean notOpenTanks = type == ArmyBuildType.STABLE && CalendarController
                .getInstance().openTanksTime();
        boolean notOpenBombers = type == ArmyBuildType.AERODROME && CalendarController
                .getInstance().openBombersTime();
        // The checks run in this order. A shipyard without sea access clears its built count, and
        // a click posts an info event with the sea access message instead of starting a build.
        if (type == ArmyBuildType.SHIPYARD && !PlayerCountry.getInstance().isSeaAccess()) {
            holder.buildTypeIcon.setAlpha(0.5f);
            holder.buildRound.setAlpha(0.5f);
            holder.buildCount.setText("");
            holder.ageProgressLayout.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (!DraftActivity.isClicked) {
                    UpdatesListener.updateFrag(DraftActivity.class);
                    GameEngineController.onEvent(EventType.BASE_INFO,
                            new BundleUtil().mes(R.string.countries_sea_access).get());
                }
            });
        } else if (notOpenTanks) {
            // Locked stable row: dimmed, both counts hidden, and the progress layout shows a fixed
            // year label with progress taken from CalendarController; a click reports STABLE as
            // not open.
            holder.buildTypeIcon.setAlpha(0.5f);
            holder.buildRound.setAlpha(0.5f);
            holder.buildCount.setVisibility(View.GONE);
            holder.buildCountTwo.setVisibility(View.GONE);
            holder.ageProgressLayout.setVisibility(View.VISIBLE);
            holder.ageOpenData.setText("(1916)");
            CalendarController calendarController = CalendarController.getInstance();
            holder.progress.setProgress(calendarController.getProgressTanksTime());
            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.notOpenBuildClicked(ArmyWithInitialDateType.STABLE);
                }
            });
        } else if (notOpenBombers) {
            // Same locked layout as the stable row, with aerodrome progress and AERODROME reported
            // on click.
            holder.buildTypeIcon.setAlpha(0.5f);
            holder.buildRound.setAlpha(0.5f);
            holder.buildCount.setVisibility(View.GONE);
            holder.buildCountTwo.setVisibility(View.GONE);
            holder.ageProgressLayout.setVisibility(View.VISIBLE);
            holder.ageOpenData.setText("(1914)");
            CalendarController calendarController = CalendarController.getInstance();
            holder.progress.setProgress(calendarController.getProgressBombersTime());
            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.notOpenBuildClicked(ArmyWithInitialDateType.AERODROME);
                }
            });
        } else {
            // Open row: restores full alpha and the built count and hides the progress layout,
            // undoing any locked state left on a recycled holder; buildCountTwo keeps the
            // visibility set by the queue check above.
            holder.buildTypeIcon.setAlpha(1f);
            holder.buildRound.setAlpha(1f);
            holder.buildCount.setVisibility(View.VISIBLE);
            holder.ageProgressLayout.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (!DraftActivity.isClicked) {
                        UpdatesListener.updateFrag(DraftActivity.class);
                        // The interactive controller is told the action was approved before the
                        // listener handles the build.
                        InteractiveController.getInstance().approveAction();
                        mListener.buildButtonClicked(type, position);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The casts rely on onCreateViewHolder returning the matching holder class for each view
        // type.
        switch (holder.getItemViewType()) {
            case 0:
                onBindDraftViewHolder((ViewHolder) holder, position);
                break;
            case 1:
                MaintenanceAdapterPart.onBindViewHolder((MaintenanceAdapterPart.ViewHolderMaintenance) holder);
                break;
            case 2:
                DateProgressAdapterPart.onBindViewHolder((DateProgressAdapterPart.ViewHolderProgress) holder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // default covers view type 0 and any value other than 1 and 2, so building rows get
            // rv_item_build_round.
            default:
                View view = mInflater.inflate(R.layout.rv_item_build_round, parent, false);
                return new ViewHolder(view);
            case 1:
                View view2 = mInflater.inflate(R.layout.rv_item_draft_maintenance, parent, false);
                MaintenanceAdapterPart.ViewHolderMaintenance viewHolderMaintenance = new MaintenanceAdapterPart.ViewHolderMaintenance(view2);
                // The maintenance button label is set 100 ms after creation through
                // TimerController; until then it shows the layout's text.
                TimerController.postDelayed(() -> viewHolderMaintenance.maintenanceButton.setText(R.string.desertion_pay), 100);
                return viewHolderMaintenance;
            case 2:
                View view3 = mInflater.inflate(R.layout.rv_item_draft_progress, parent, false);
                return new DateProgressAdapterPart.ViewHolderProgress(view3);
        }
    }

    /**
     * Holds the views of one building row; created only for view type 0.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView buildTypeIcon;
        ImageView buildRound;
        ImageView infoButton;
        OpenSansTextView buildCount;
        OpenSansTextView buildCountTwo;
        OpenSansTextView buildTime;
        LinearLayout ageProgressLayout;
        ProgressBar progress;
        OpenSansTextView ageOpenData;
        ImageView buildInstantButton;

        public ViewHolder(View view) {
            super(view);
            buildTypeIcon = view.findViewById(R.id.buildTypeIcon);
            buildRound = view.findViewById(R.id.buildRound);
            infoButton = view.findViewById(R.id.infoButton);

            buildCount = view.findViewById(R.id.buildCount);
            buildCountTwo = view.findViewById(R.id.buildCountTwo);
            buildTime = view.findViewById(R.id.buildTime);

            ageProgressLayout = view.findViewById(R.id.ageProgressLayout);
            progress = view.findViewById(R.id.progress);
            ageOpenData = view.findViewById(R.id.ageOpenData);

            buildInstantButton = view.findViewById(R.id.buildInstantButton);

            // Both counts start visible; onBindDraftViewHolder then hides them according to the
            // queue and lock state.
            buildCount.setVisibility(View.VISIBLE);
            buildCountTwo.setVisibility(View.VISIBLE);
        }
    }
}
