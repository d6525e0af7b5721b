/*
 * Feeds a RecyclerView with the five party types, using the shared round build-row layout. Each
 * bind reads the party's icon and name from PartyFactory and asks the engine's party controller
 * whether the party is running; if it is, the row shows its end date. A click on a row passes that
 * row's PartyType to the OnClickListener given at construction, and the listener decides what
 * happens next.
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
import com.garvavo.alternativehistory20tgcentury.premium.enums.PartyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.PartyFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

/**
 * Lists the five parties, cheapest first, each with its icon, name and the time left while it
 * runs; a click hands the party to the listener.
 */
public class PartyAdapter extends RecyclerView.Adapter<PartyAdapter.ViewHolder> {

    /**
     * Fixed order, the one HighlightController's party positions expect.
     */
    private static final ArrayList<PartyType> menuItemTypes = new ArrayList<>();

    static {
        // The position in this list is the adapter position, so changing the order moves the rows
        // and any code that points at a row by its position.
        menuItemTypes.add(PartyType.FEAST);
        menuItemTypes.add(PartyType.FAIR);
        menuItemTypes.add(PartyType.CARNIVAL);
        menuItemTypes.add(PartyType.TOURNAMENT);
        menuItemTypes.add(PartyType.THEATER);
    }

    /**
     * Created once from the constructor's context and reused for every row.
     */
    private LayoutInflater mInflater;
    /**
     * Called on every row click; it must not be null, because onBindViewHolder's click handler
     * calls it without a check.
     */
    private OnClickListener mListener;

    public PartyAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated from the generic build-row layout; the ViewHolder hides the parts that
        // parties do not need.
        View view = mInflater.inflate(R.layout.rv_item_build_round, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PartyType type = menuItemTypes.get(position);
        holder.buildTypeIcon.setImageResource(PartyFactory.getIcon(type));
        holder.storageTitle.setText(PartyFactory.getName(type));

        // A party that is running shows the time it has left.
        if (GameEngineController.getInstance().getPartyController().getDaysLeft(type) != 0) {
            // The row shows the party's end date as text, not a day count.
            holder.buildTime.setText(GameEngineController.getInstance().getPartyController().getEndDate(type));
            holder.buildTime.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps every row at the same height whether or not its
            // party is running.
            holder.buildTime.setVisibility(View.INVISIBLE);
        }

        // The click handler is set again on every bind, so a recycled row reports the type it
        // shows now, not the one it showed before.
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                mListener.partyItemClicked(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always five rows; the static list never changes after class loading.
        return menuItemTypes.size();
    }

    /**
     * Holds the three views each bind writes to, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView buildTypeIcon;
        OpenSansTextView storageTitle;
        OpenSansTextView buildTime;

        public ViewHolder(View itemView) {
            super(itemView);
            buildTypeIcon = itemView.findViewById(R.id.buildTypeIcon);
            storageTitle = itemView.findViewById(R.id.storageTitle);
            buildTime = itemView.findViewById(R.id.buildTime);

            // The shared build-row layout has an info and an instant-build button that parties do
            // not use.
            itemView.findViewById(R.id.infoButton).setVisibility(View.GONE);
            itemView.findViewById(R.id.buildInstantButton).setVisibility(View.GONE);
            // The title is forced visible, so the name shows whatever the shared layout's default
            // is.
            storageTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the screen that hosts the list; it receives the type of the row that was
     * clicked.
     */
    public interface OnClickListener {
        void partyItemClicked(PartyType type);
    }
}
