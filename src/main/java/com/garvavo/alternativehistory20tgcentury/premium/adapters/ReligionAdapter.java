/*
 * Lists religions as cards, each with an icon, a title, bonus text and a choose button that calls
 * back with the card's religion. The list is the one passed to the constructor, held by reference,
 * and changeReligion edits it in place before rebinding every row. Whether the choose button
 * appears is read at bind time from the religion controller's days-to-change count.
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
import com.garvavo.alternativehistory20tgcentury.premium.enums.ReligionType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;

public class ReligionAdapter extends RecyclerView.Adapter<ReligionAdapter.ViewHolder> {

    private OnClickListener mListener;
    private LayoutInflater mInflater;
    /**
     * The same object as the caller's list, so changeReligion's edits are visible to the caller,
     * and edits made elsewhere show here after the next rebind.
     */
    private ArrayList<ReligionType> mReligions;

    public ReligionAdapter(Context context, ArrayList<ReligionType> religions,
                           OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        mReligions = religions;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_religion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mReligions.size();
    }

    /**
     * Removes the first occurrence of currentReligion, then appends newReligion unless the two are
     * equal: [A, B] with current A and new C becomes [B, C], while current A and new A leaves [B].
     */
    public void changeReligion(ReligionType newReligion, ReligionType currentReligion) {
        mReligions.remove(currentReligion);

        if (currentReligion != newReligion) {
            mReligions.add(newReligion);
        }

        // Positions can shift after the edit, so the whole list is rebound rather than a single
        // row.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ReligionType type = mReligions.get(position);
        holder.religionIcon.setImageResource(IconFactory.getReligion(type));
        holder.religionTitle.setText(StringsFactory.getReligionTitle(type));
        // Writes the bonus text straight into the view instead of returning it.
        StringsFactory.getReligionBonus(type, holder.religionBonus);
        // The button shows only when the count is exactly 0; any other value sets it to GONE,
        // which also removes its space from the layout.
        if (GameEngineController.getInstance().getReligionController().getDaysToReligionChange() == 0) {
            holder.religionChoose.setVisibility(View.VISIBLE);
            holder.religionChoose.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.chooseReligionClicked(type);
                }
            });
        } else {
            holder.religionChoose.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView religionIcon;
        OpenSansTextView religionTitle;
        OpenSansTextView religionBonus;
        OpenSansButton religionChoose;

        public ViewHolder(View itemView) {
            super(itemView);
            religionIcon = itemView.findViewById(R.id.religionIcon);
            religionTitle = itemView.findViewById(R.id.religionTitle);
            religionBonus = itemView.findViewById(R.id.religionBonus);
            religionChoose = itemView.findViewById(R.id.religionChooseButton);
        }
    }

    public interface OnClickListener {
        void chooseReligionClicked(ReligionType religion);
    }
}
