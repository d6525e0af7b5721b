/*
 * Builds the game's main menu as a RecyclerView list from one fixed static list of menu item
 * types. getItemViewType picks one of three row layouts: a divider image for header entries, a
 * special draft row at index 9, and a plain icon-and-title row for the rest. Binding the draft row
 * reads the player's army maintenance days left and, in the worst band, starts a timer task that
 * pulses the alpha of a shared desertion drawable through updateDesertionVisible. Plain rows
 * record their title colour in a static field, which the draft row later uses to undo its red
 * text. Clicks are forwarded to the MainMenuOnClickListener given to the constructor.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MainMenuItemType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class MainMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Inflater from the constructor's context, reused by onCreateViewHolder for every row layout.
     */
    private LayoutInflater mInflater;
    private MainMenuOnClickListener mListener;
    /**
     * One drawable instance is shared by every bind of the draft row, and each animation tick
     * changes its alpha in place. It is loaded with GameEngineController's context, not the
     * constructor argument.
     */
    private Drawable recrutingDesertion;
    /**
     * Current alpha of the desertion drawable, kept in 0..255 by updateDesertionVisible; it starts
     * at 0.
     */
    private int desertionVisible;
    /**
     * Direction of the pulse: true while the alpha rises, false while it falls; it starts false.
     */
    private boolean desertionPath;

    public MainMenuAdapter(Context context, MainMenuOnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        recrutingDesertion = ContextCompat.getDrawable(GameEngineController.getContext(), R.drawable.ic_main_recruting_desertion);
    }

    /**
     * Moves the alpha one step of 32 and bounces at the ends, giving a triangle wave. From the
     * initial 0 and false, the first call gives -32, clamps to 0 and turns to rising. Then it goes
     * 32, 64, ..., 224, and 224 + 32 = 256 clamps to 255 and turns to falling. The next values are
     * 223, 191, ... down to 31, then -1 clamps to 0.
     */
    private void updateDesertionVisible() {
        if (desertionPath) {
            desertionVisible = desertionVisible + 32;
            if (desertionVisible >= 255) {
                desertionVisible = 255;
                desertionPath = false;
            }
        } else {
            desertionVisible = desertionVisible - 32;
            if (desertionVisible <= 0) {
                desertionVisible = 0;
                desertionPath = true;
            }
        }
    }

    /**
     * The count is the static list's size, 25, shared by every adapter instance.
     */
    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    /**
     * The header check comes first, so any type whose name contains HEADER gets the divider layout
     * (2) wherever it sits. Index 9 holds DRAFT in the static list, so the draft layout (1)
     * depends on that order: adding or removing an entry before DRAFT moves the draft row off
     * index 9. Everything else is a plain row (0).
     */
    @Override
    public int getItemViewType(int position) {
        String type = menuItemTypes.get(position).toString();
        if (type.contains("HEADER")) {
            return 2;
        }
        if (position == 9) {
            return 1;
        } else return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The switch is on the holder's view type, which matches the layout chosen in
        // onCreateViewHolder, so each cast below fits the holder that was created.
        MainMenuItemType type = menuItemTypes.get(position);
        switch (holder.getItemViewType()) {
            case 1:
                ViewHolderDraft viewHolderDraft = (ViewHolderDraft) holder;
                viewHolderDraft.title.setText(StringsFactory.getResourceStringForType(type));
                viewHolderDraft.icon.setImageResource(IconFactory.getResourceIconForType(type));
                // The bands are tested from the most overdue down, so each value lands in exactly
                // one. For example, -100 days fails <= -360 but passes <= -30, giving the warning
                // icon and the desertion_possible title. At -360 or less, the type's own title
                // stays but turns red, and the pulsing animation starts.
                if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() <= -360) {
                    viewHolderDraft.iconWarning.setVisibility(View.VISIBLE);
                    viewHolderDraft.iconRecruitmentDesertion.setVisibility(View.VISIBLE);
                    viewHolderDraft.title.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed));
                    updateDesertionAnimation(viewHolderDraft.iconRecruitmentDesertion);
                } else if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() <= -30) {
                    viewHolderDraft.iconWarning.setVisibility(View.VISIBLE);
                    viewHolderDraft.iconRecruitmentDesertion.setVisibility(View.GONE);
                    // curentColor is 0 until some plain row has been bound, and until then the
                    // title keeps whatever colour it has. Setting it here removes the red that a
                    // recycled draft holder may carry from the worst band.
                    if (curentColor != 0) {
                        viewHolderDraft.title.setTextColor(curentColor);
                    }
                    // Replaces the type's title set above; the next band replaces it too, with its
                    // own string.
                    viewHolderDraft.title.setText(R.string.desertion_possible);
                } else if (PlayerCountry.getInstance().getMaintenanceDaysLeftArmy() <= 0) {
                    viewHolderDraft.iconWarning.setVisibility(View.GONE);
                    viewHolderDraft.iconRecruitmentDesertion.setVisibility(View.GONE);
                    if (curentColor != 0) {
                        viewHolderDraft.title.setTextColor(curentColor);
                    }
                    viewHolderDraft.title.setText(R.string.desertion_pay_title);
                } else {
                    // Hides the icons and restores the colour, as the middle bands also do for
                    // the icons they do not show.
                    viewHolderDraft.iconWarning.setVisibility(View.GONE);
                    viewHolderDraft.iconRecruitmentDesertion.setVisibility(View.GONE);
                    if (curentColor != 0) {
                        viewHolderDraft.title.setTextColor(curentColor);
                    }
                }
                break;
            // Header rows show only an image, looked up by the header's type.
            case 2:
                ViewHolderDivider viewHolderDivider = (ViewHolderDivider) holder;
                viewHolderDivider.divider.setImageResource(IconFactory.getResourceIconForType(type));
                break;
            case 0:
            default:
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.title.setText(StringsFactory.getResourceStringForType(type));
                viewHolder.icon.setImageResource(IconFactory.getResourceIconForType(type));
                // Stores the plain row's text colour in the static field read by the draft branch,
                // so it reflects the last plain row bound by any instance.
                curentColor = viewHolder.title.getCurrentTextColor();
                break;
        }
    }

    /**
     * Shared across all adapter instances; 0 means no plain row has been bound yet.
     */
    private static int curentColor;

    /**
     * Creates the holder class that matches getItemViewType, and an unknown type falls back to the
     * plain row. The click listener is attached once per created view and reads the holder's
     * position at click time, so it stays correct when the holder is rebound to another row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                view = mInflater.inflate(R.layout.rv_item_main_menu_draft, parent, false);
                holder = new ViewHolderDraft(view);
                break;
            case 0:
                view = mInflater.inflate(R.layout.rv_item_main_menu, parent, false);
                holder = new ViewHolder(view);
                break;
            case 2: // SEPARATOR
                view = mInflater.inflate(R.layout.rv_item_main_menu_divider, parent, false);
                holder = new ViewHolderDivider(view);
                break;
            default:
                view = mInflater.inflate(R.layout.rv_item_main_menu, parent, false);
                holder = new ViewHolder(view);
                break;
        }
        view.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // When the holder has no adapter position, the click is ignored. Otherwise the
                // action is approved through InteractiveController before the listener gets the
                // item type at that position.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    InteractiveController.getInstance().approveAction();
                    mListener.menuItemSelected(menuItemTypes.get(holder.getPosition()));
                }
            }
        });
        return holder;
    }

    /**
     * Each call hands a new task to TimerController, wrapped by StorageListener.put. Every tick
     * moves the alpha one step, applies it to the shared drawable and sets that drawable on the
     * given view. The null check guards only the alpha change.
     */
    public void updateDesertionAnimation(ImageView view) {
        TimerController.getInstance().startUpdateDesertion(StorageListener.put(() -> {
            updateDesertionVisible();
            if (recrutingDesertion != null) {
                recrutingDesertion.setAlpha(desertionVisible);
            }
            view.setImageDrawable(recrutingDesertion);
        }));
    }

    /**
     * Holder for plain rows: a title and an icon.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        OpenSansTextView title;
        ImageView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Holder for the draft row, which adds the pulsing desertion icon and the warning icon to the
     * title and icon.
     */
    public static class ViewHolderDraft extends RecyclerView.ViewHolder {
        OpenSansTextView title;
        ImageView icon, iconRecruitmentDesertion, iconWarning;

        public ViewHolderDraft(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            iconRecruitmentDesertion = itemView.findViewById(R.id.iconRecrutingDesertion);
            iconWarning = itemView.findViewById(R.id.iconWarning);
        }
    }

    /**
     * Holder for header rows, which show only a divider image.
     */
    public class ViewHolderDivider extends RecyclerView.ViewHolder {
        ImageView divider;

        public ViewHolderDivider(@NonNull View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.ivDivider);
        }
    }


    /**
     * Menu entries in display order: four groups, each opened by a header, then STATISTICS on its
     * own, 25 entries in all. Positions come straight from this list, and DRAFT has to stay at
     * index 9 for getItemViewType.
     */
    private static final ArrayList<MainMenuItemType> menuItemTypes = new ArrayList<>();
    static {
        menuItemTypes.add(MainMenuItemType.ECONOMICS_HEADER);
        menuItemTypes.add(MainMenuItemType.TRADE);
        menuItemTypes.add(MainMenuItemType.PRODUCTION);
        menuItemTypes.add(MainMenuItemType.TRIBUTE);
        menuItemTypes.add(MainMenuItemType.LAWS);
        menuItemTypes.add(MainMenuItemType.IDEOLOGY);
        menuItemTypes.add(MainMenuItemType.SCIENCE);

        menuItemTypes.add(MainMenuItemType.SECURITY_HEADER);
        menuItemTypes.add(MainMenuItemType.ARMY);
        menuItemTypes.add(MainMenuItemType.DRAFT);
        menuItemTypes.add(MainMenuItemType.DEFENCE);

        menuItemTypes.add(MainMenuItemType.INTERNATIONAL_HEADER);
        menuItemTypes.add(MainMenuItemType.FOREIGN);
        menuItemTypes.add(MainMenuItemType.FOREIGN_AFFAIRS);
        menuItemTypes.add(MainMenuItemType.RELIGION);

        menuItemTypes.add(MainMenuItemType.OTHER_HEADER);
        menuItemTypes.add(MainMenuItemType.SPORT);
        menuItemTypes.add(MainMenuItemType.POLICE);
        menuItemTypes.add(MainMenuItemType.HEALTH);
        menuItemTypes.add(MainMenuItemType.CULTURE);
        menuItemTypes.add(MainMenuItemType.HOUSE_COMMUNAL);
        menuItemTypes.add(MainMenuItemType.ENVIRONMENT);
        menuItemTypes.add(MainMenuItemType.EDUCATION);
        menuItemTypes.add(MainMenuItemType.POPULATION);

        menuItemTypes.add(MainMenuItemType.STATISTICS);
    }

    /**
     * Receives the type of the tapped row.
     */
    public interface MainMenuOnClickListener {
        void menuItemSelected(MainMenuItemType item);
    }
}
