/*
 * Lists ideologies as rows with an icon, a title and bonus text. The one set through
 * setNewIdeology is highlighted with full opacity and the date it takes effect. Tapping the
 * highlighted row calls instantIdeologyClicked. While no highlighted ideology is in the list,
 * tapping any row calls chooseIdeologyClicked with that row's type. changeIdeology swaps the
 * highlighted entry for another type in the shared list, keeps ANARCHISM last and issues the
 * matching item notifications.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.IdeologyController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DateFormatHelper;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Calendar;

public class IdeologyAdapter extends RecyclerView.Adapter<IdeologyAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private IdeologyType newIdeology;
    private OnClickListener mListener;
    private Context context;
    /**
     * The caller's list is held by reference and changed in place by changeIdeology.
     */
    private ArrayList<IdeologyType> ideologies;

    public IdeologyAdapter(Context context, ArrayList<IdeologyType> typesList, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mListener = listener;
        this.ideologies = typesList;
        // getItemId returns the enum ordinal, so two equal types in the list would share an id.
        setHasStableIds(true);
    }

    /**
     * Removes the current newIdeology entry, appends the given type, then moves ANARCHISM back to
     * the end when it sat above position 0. For example, [X, ANARCHISM, Y] with newIdeology Y and
     * type Z becomes [X, ANARCHISM], then [X, ANARCHISM, Z], then [X, Z, ANARCHISM]. newIdeology
     * itself is not changed here; setNewIdeology does that.
     */
    public void changeIdeology(IdeologyType ideologyType) {
        int oldPosition = ideologies.indexOf(newIdeology);
        ideologies.remove(oldPosition);
        notifyItemRemoved(oldPosition);

        // Looked up after the removal and before the append, so the index matches the list that
        // the later remove acts on; an ANARCHISM at position 0 is left in place.
        int anarchismPosition = ideologies.indexOf(IdeologyType.ANARCHISM);

        ideologies.add(ideologyType);
        notifyItemInserted(ideologies.size() - 1);

        if (anarchismPosition > 0) {
            ideologies.remove(anarchismPosition);
            ideologies.add(IdeologyType.ANARCHISM);
            notifyItemRemoved(anarchismPosition);
            notifyItemInserted(ideologies.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return ideologies.size();
    }

    @Override
    public long getItemId(int position) {
        return ideologies.get(position).ordinal();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = mInflater.inflate(R.layout.rv_item_ideology, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);

        // One listener per created holder reads the holder's position at tap time, and a position
        // of -1 ignores the tap.
        viewHolder.itemView.setOnClickListener(clickedView -> {
            if (viewHolder.getAdapterPosition() != -1) {
                // While the highlighted ideology is in the list, only its own row reacts, and taps
                // on other rows do nothing.
                if (ideologies.indexOf(newIdeology) == viewHolder.getAdapterPosition()) {
                    mListener.instantIdeologyClicked(newIdeology);
                } else if (!ideologies.contains(newIdeology)) {
                    mListener.chooseIdeologyClicked(ideologies.get(viewHolder.getAdapterPosition()));
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        IdeologyType type = ideologies.get(position);

        viewHolder.ideologyIcon.setImageResource(IconFactory.getIdeology(type));
        viewHolder.ideologyType.setText(StringsFactory.getIdeologyTitle(type));
        viewHolder.ideologyPluses.setText(StringsFactory.getIdeologyBonus(type));

        // The bonus line is hidden when the type has no bonus text.
        if (viewHolder.ideologyPluses.getText().length()>0) {
            viewHolder.ideologyPluses.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ideologyPluses.setVisibility(View.GONE);
        }

        if (newIdeology == type) {
            // The end date is the current game date plus the days IdeologyController reports until
            // the change. For example, 10 days left on the 5th of a month shows the 15th.
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(CalendarController.getInstance().getCurrentDate().getTime());
            currentCal.add(Calendar.DAY_OF_MONTH, IdeologyController.getInstance().getDaysToIdeologyChange());

            viewHolder.endDate.setVisibility(View.VISIBLE);
            viewHolder.endDate.setText(DateFormatHelper.formatDate(currentCal.getTime()));
            viewHolder.setAlpha(1f);
        } else {
            viewHolder.endDate.setVisibility(View.GONE);
            viewHolder.setAlpha(0.5f);
        }
    }

    public void setNewIdeology(IdeologyType newIdeology) {
        this.newIdeology = newIdeology;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView itemRound;
        ImageView ideologyIcon;
        OpenSansTextView endDate;
        OpenSansTextView ideologyType;
        OpenSansTextView ideologyPluses;
        ImageView line;

        public ViewHolder(View itemView) {
            super(itemView);

            itemRound = itemView.findViewById(R.id.itemRound);
            ideologyIcon = itemView.findViewById(R.id.ideologyIcon);
            endDate = itemView.findViewById(R.id.endDate);
            ideologyType = itemView.findViewById(R.id.ideologyType);
            ideologyPluses = itemView.findViewById(R.id.ideologyPluses);
            line = itemView.findViewById(R.id.line);
        }

        /**
         * Dims only the round backdrop and the line, while the icon and texts keep full opacity.
         */
        public void setAlpha(float alpha) {
            itemRound.setAlpha(alpha);
            line.setAlpha(alpha);
        }
    }

    public interface OnClickListener {
        void chooseIdeologyClicked(IdeologyType type);

        void instantIdeologyClicked(IdeologyType type);
    }
}
