/*
 * Shows meetings in one flat list split into pending, active and history sections, each led by a
 * header row. updateLists pulls the three lists from the meetings controller, and every position
 * calculation below derives section bounds from their current sizes. So updateLists must run
 * before the list is laid out, and again whenever the controller's data changes. A header keeps
 * its position even when its section is empty; it is only hidden. Item rows open a meeting info
 * dialog that carries the meeting's id.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.MeetingsInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MeetingStateType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.ProgressCircle;

import java.util.List;

public class MeetingsManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0; // Declaring Variable to Understand which View is being worked on
    private static final int TYPE_ITEM = 1; // IF the view under inflation and population is header or Item
    /**
     * All three lists are null until updateLists runs, and getItemCount and the bind methods read
     * them without checks.
     */
    private List<Meeting> meetingsPending;
    private List<Meeting> meetingsActive;
    private List<Meeting> meetingsHistory;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * The context must be an AppCompatActivity, because the details button casts it to reach the
     * fragment manager.
     */
    public MeetingsManageAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    private class VHHeader extends RecyclerView.ViewHolder {
        OpenSansTextView headerTitle;

        public VHHeader(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.headerTitle);
        }
    }

    private class VHItem extends RecyclerView.ViewHolder {
        ImageView image;
        ProgressCircle progressCircle;
        OpenSansTextView description;
        OpenSansButton details;

        public VHItem(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            progressCircle = itemView.findViewById(R.id.progressCircle);
            description = itemView.findViewById(R.id.description);
            details = itemView.findViewById(R.id.detailsButton);
        }
    }

    /**
     * Headers sit at 0, P+1 and P+A+2 (P pending, A active), and any other header position gets
     * the history title. For example, with 2 pending and 1 active, positions 0, 3 and 5 are
     * headers. An empty section's header is set GONE rather than removed, so its slot stays in the
     * count.
     */
    private void configureVHHeaderHolder(VHHeader vhHeader, int position) {
        Context context = GameEngineController.getContext();
        if (position == 0) {
            vhHeader.headerTitle.setText(context.getString(R.string.diplomacy_there_is_voting));
            if (meetingsPending.size() == 0) {
                vhHeader.headerTitle.setVisibility(View.GONE);
            } else {
                vhHeader.headerTitle.setVisibility(View.VISIBLE);
            }
        } else if (position == meetingsPending.size() + 1) {
            vhHeader.headerTitle.setText(context.getString(R.string.meetings_header_active));
            if (meetingsActive.size() == 0) {
                vhHeader.headerTitle.setVisibility(View.GONE);
            } else {
                vhHeader.headerTitle.setVisibility(View.VISIBLE);
            }
        } else {
            vhHeader.headerTitle.setText(context.getString(R.string.meetings_header_history));
            if (meetingsHistory.size() == 0) {
                vhHeader.headerTitle.setVisibility(View.GONE);
            } else {
                vhHeader.headerTitle.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Maps an adapter position back into one of the three lists by subtracting the headers and
     * earlier sections. With 2 pending, 1 active and 3 history, positions 1–2 are pending indexes
     * 0–1 and position 4 is active index 0 (4 − 2 − 2). Position 7 is history index 1 (7 − 2 − 1 −
     * 3).
     */
    private void configureVHItemHolder(VHItem vhItem, int position) {
        Meeting currentMeeting;

        if (position > 0 && position < meetingsPending.size() + 1) {
            currentMeeting = meetingsPending.get(position - 1);
        } else if (position > meetingsPending.size() + 1 && position < meetingsPending.size() + meetingsActive.size() + 2) {
            currentMeeting = meetingsActive.get(position - meetingsPending.size() - 2);
        } else {
            currentMeeting = meetingsHistory.get(position - meetingsPending.size() - meetingsActive.size() - 3);
        }

        vhItem.description.setText(StringsFactory.getMeetingsType(currentMeeting.getType()));
        vhItem.details.setVisibility(View.VISIBLE);

        Meeting finalCurrentMeeting = currentMeeting;
        // Each bind installs a new listener bound to this meeting, so a recycled row never opens
        // the meeting it showed before. After showing the dialog, the listener also advances the
        // interactive controller's additional step.
        vhItem.details.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                MeetingsInfoDialog meetingsInfoDialog = new MeetingsInfoDialog();
                meetingsInfoDialog.setArguments(new BundleUtil().id(finalCurrentMeeting.getMeetingId()).get());
                meetingsInfoDialog.show(fm, "dialog");
                InteractiveController.getInstance().incAdditionalStep();
            }
        });

        // History rows show a fixed accepted or rejected icon. Pending and active rows instead
        // show a progress circle with a state-specific icon.
        if (currentMeeting.getState() == MeetingStateType.HISTORY) {
            vhItem.progressCircle.setVisibility(View.GONE);
            vhItem.image.setImageResource(currentMeeting.isAccepted() ? R.drawable.ic_meeting_accepted : R.drawable.ic_meeting_rejected);
            vhItem.image.setVisibility(View.VISIBLE);
        } else {
            vhItem.image.setVisibility(View.GONE);

            vhItem.progressCircle.setIcon(currentMeeting.getState() == MeetingStateType.PENDING ?
                    R.drawable.ic_meeting_timer : R.drawable.ic_meeting_accepted_timer);
            vhItem.progressCircle.setVisibility(View.VISIBLE);
            vhItem.progressCircle.setProgressColor(ContextCompat.getColor(mContext, R.color.colorDarkGrey));

            // Pending meetings fill against a fixed 30-day window, so 12 days left to vote gives 1
            // − 12/30 = 0.6. Active meetings fill against their own length, so 5 of 20 days left
            // gives 0.75. The casts force float division, so 5/20 does not truncate to 0.
            float progress = currentMeeting.getState() == MeetingStateType.PENDING ?
                    1 - currentMeeting.getDaysToVote() / 30.0f :
                    1 - (float) currentMeeting.getDaysToExpire() / (float) currentMeeting.getTotalDays();
            vhItem.progressCircle.setProgress(progress);
        }
    }

    @Override
    public int getItemCount() {
        // Three extra slots hold the three headers and are counted even for empty sections, so 2 +
        // 1 + 3 meetings give 9 rows.
        return meetingsActive.size() + meetingsPending.size() + meetingsHistory.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        int sizePending = meetingsPending.size();
        int sizeActive = meetingsActive.size();

        // The header positions are 0, just after the pending items and just after the active
        // items.
        if (position == 0 || position == sizePending + 1 || position == sizePending + sizeActive + 2)
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Relies on onCreateViewHolder having built holders that match getItemViewType.
        if (holder instanceof VHHeader) {
            VHHeader VHheader = (VHHeader) holder;
            configureVHHeaderHolder(VHheader, position);
        } else {
            VHItem VHitem = (VHItem) holder;
            configureVHItemHolder(VHitem, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.rv_item_meetings_item, parent, false);
            return new VHItem(view);
        } else if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.rv_item_meetings_header, parent, false);
            return new VHHeader(view);
        }
        // Only reached for view types that getItemViewType never returns.
        return null;
    }

    /**
     * Only swaps the list references; the caller must notify the adapter for visible rows to
     * change.
     */
    public void updateLists() {
        MeetingsController meetingsController = GameEngineController.getInstance().getMeetingsController();
        meetingsPending = meetingsController.getPendingMeetings();
        meetingsActive = meetingsController.getActiveMeetings();
        meetingsHistory = meetingsController.getHistoryMeetings();
    }
}
