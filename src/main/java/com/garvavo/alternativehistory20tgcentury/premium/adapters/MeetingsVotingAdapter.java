/*
 * Lists how each country voted on one meeting, labelled agree or disagree and coloured by the sign
 * of its vote count. While voting is pending, each row also shows a deal button and the absolute
 * vote amount. updateCountriesList builds (country id, votes) pairs from the meetings controller
 * and keeps the first pair as the player's. sortCountries then orders the pairs and moves the
 * player's pair to the top, or drops it when its votes are zero. The constructor runs these two in
 * that order, while setPending and setSortCountyType only store values, so callers re-sort and
 * notify the adapter themselves.
 */
package com.garvavo.alternativehistory20tgcentury.premium.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MeetingsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Meeting;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.VotingResults;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MeetingsVotingAdapter extends RecyclerView.Adapter<MeetingsVotingAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private DealOnClickListener listener;
    /**
     * Each pair holds a country id and a vote count; a count of zero or less reads as disagree,
     * and above zero as agree.
     */
    private ArrayList<Pair<Integer, Integer>> countriesAndVotes;
    /**
     * Holds the first pair of the voting results, treated as the player's; sortCountries removes
     * and re-inserts it, so it must be set first.
     */
    private Pair<Integer, Integer> player;
    private boolean pending;
    /**
     * -1 means no target country; otherwise that country's row gets no deal button.
     */
    private int targetCountryId;
    private Meeting meeting;

    private SortCountyType sortCountyType;

    // data is passed into the constructor
    public MeetingsVotingAdapter(Context context, DealOnClickListener listener, boolean pending,
                                 SortCountyType sortType, Meeting meeting) {
        this.mInflater = LayoutInflater.from(context);
        this.listener = listener;
        this.pending = pending;
        this.sortCountyType = sortType;
        this.targetCountryId = meeting.getTargetCountryId();
        this.meeting = meeting;

        // The order matters, because sortCountries needs both countriesAndVotes and player from
        // updateCountriesList.
        updateCountriesList();
        sortCountries();
    }

    // inflates the row layout from xml when needed
    @Override
    public MeetingsVotingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_meetings_voting, parent, false);
        return new MeetingsVotingAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(MeetingsVotingAdapter.ViewHolder holder, int position) {
        Context context = GameEngineController.getContext();
        holder.country.setText(ResByName.stringById(countriesAndVotes.get(position).first));
        holder.itemImage.setImageBitmap(ResByName.countryEmblemById(countriesAndVotes.get(position).first));
        // The vote's sign picks the label, so −3 and 0 show disagree and 4 shows agree.
        int id = countriesAndVotes.get(position).second <= 0 ? R.string.meetings_vote_disagree : R.string.meetings_vote_agree;
        holder.votes.setText(id);
        holder.votes.setHorizontallyScrolling(false);
        // Each bind flips startAnimation and posts a 30 ms task. The task re-sets the text, turns
        // horizontal scrolling back on and flips the flag back, but only if the flag still holds
        // the value this bind set. If the row is rebound before the task runs, the flag has
        // already flipped again, so the stale task is skipped and only the latest one applies.
        if (!holder.startAnimation) {
            holder.startAnimation = true;
            TimerController.postDelayed(() -> {
                if (holder.startAnimation) {
                    holder.votes.setText(id);
                    holder.votes.setHorizontallyScrolling(true);
                    holder.startAnimation = false;
                }
            }, 30L);
        } else {
            holder.startAnimation = false;
            TimerController.postDelayed(() -> {
                if (!holder.startAnimation) {
                    holder.votes.setText(id);
                    holder.votes.setHorizontallyScrolling(true);
                    holder.startAnimation = true;
                }
            }, 30L);
        }
        holder.votes.setTextColor(ContextCompat.getColor(context, countriesAndVotes.get(position).second <= 0 ? R.color.colorDarkRed : R.color.colorDarkGreen));
        holder.divider.setVisibility(View.VISIBLE);

        if (pending) {
            holder.dealContainer.setVisibility(View.VISIBLE);
            holder.tvAmountOfVotes.setVisibility(View.VISIBLE);
            // Shows the magnitude, so −3 and 3 both display the NumberHelp form of 3.
            holder.tvAmountOfVotes.setText(NumberHelp.get(Integer.valueOf(Math.abs(countriesAndVotes.get(position).second))));
            holder.ivDeal.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    // On tap, reads the pair at the position captured during this bind. It reports
                    // disagreed as true for counts of zero or less.
                    listener.dealClicked(countriesAndVotes.get(position).first,
                            countriesAndVotes.get(position).second <= 0);
                }
            });
            // The meeting's target country and the player's own country keep the deal slot's space
            // but hide it.
            if ((targetCountryId != -1 && targetCountryId == countriesAndVotes.get(position).first) ||
                    countriesAndVotes.get(position).first == PlayerCountry.getInstance().getId()) {
                holder.dealContainer.setVisibility(View.INVISIBLE);
            }

        } else {
            // Outside the pending stage, both views collapse entirely.
            holder.dealContainer.setVisibility(View.GONE);
            holder.tvAmountOfVotes.setVisibility(View.GONE);
        }

        // Only row 0 can be the player, because sortCountries puts it there. Its name then comes
        // from PlayerCountry instead of the id lookup.
        if (position == 0 && countriesAndVotes.get(position).first == PlayerCountry.getInstance().getId()) {
            holder.country.setText(PlayerCountry.getInstance().getResByNameCountry());
        }

        // The divider was set visible above because rows are recycled; only the last row hides it.
        if (position == countriesAndVotes.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return countriesAndVotes.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout dealContainer;
        View divider;
        ImageView itemImage;
        OpenSansTextView country;
        OpenSansTextView votes;
        OpenSansTextView tvAmountOfVotes;
        ImageView ivDeal;
        /**
         * A bind-time toggle that the delayed task posted in onBindViewHolder checks; it starts
         * false.
         */
        boolean startAnimation;

        public ViewHolder(View itemView) {
            super(itemView);
            dealContainer = itemView.findViewById(R.id.dealContainer);
            divider = itemView.findViewById(R.id.divider);
            itemImage = itemView.findViewById(R.id.itemImage);
            country = itemView.findViewById(R.id.country);
            votes = itemView.findViewById(R.id.votes);
            tvAmountOfVotes = itemView.findViewById(R.id.tvAmountOfVotes);
            ivDeal = itemView.findViewById(R.id.ivDeal);
        }
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setSortCountyType(SortCountyType sortCountyType) {
        this.sortCountyType = sortCountyType;
    }

    public void sortCountries() {
        // A null sort type throws here.
        switch (sortCountyType) {
            // NAME_UP sorts names descending, since each of its comparators compares b to a;
            // NAME_DOWN below sorts ascending. When the curent_locale string is "uk", a Ukrainian
            // Collator orders the names; otherwise String.compareTo orders them by UTF-16 code
            // units.
            case NAME_UP:
                if (GameEngineController.getContext().getString(R.string.curent_locale).equals("uk")) {
                    Collator myCollator = Collator.getInstance(new Locale("uk", "UA"));
                    Collections.sort(countriesAndVotes,
                            (a, b) -> myCollator.compare(ResByName.stringById(b.first),
                                    ResByName.stringById(a.first)));
                } else {
                    Collections.sort(countriesAndVotes,
                            (a, b) -> ResByName.stringById(b.first)
                                    .compareTo(ResByName.stringById(a.first)));
                }
                break;
            case NAME_DOWN:
                if (GameEngineController.getContext().getString(R.string.curent_locale).equals("uk")) {
                    Collator myCollator = Collator.getInstance(new Locale("uk", "UA"));
                    Collections.sort(countriesAndVotes,
                            (a, b) -> myCollator.compare(ResByName.stringById(a.first),
                                    ResByName.stringById(b.first)));
                } else {
                    Collections.sort(countriesAndVotes,
                            (a, b) -> ResByName.stringById(a.first)
                                    .compareTo(ResByName.stringById(b.first)));
                }
                break;
            case POWER_UP:
                // The power sorts compare absolute vote counts, so −5 ranks above 3 in POWER_DOWN.
                Collections.sort(countriesAndVotes,
                        (a, b) -> Integer.compare(Math.abs(a.second),
                                Math.abs(b.second)));
                break;
            case POWER_DOWN:
                Collections.sort(countriesAndVotes,
                        (a, b) -> Integer.compare(Math.abs(b.second),
                                Math.abs(a.second)));
                break;
            case RELATION_UP:
                // The relation sorts only order by sign: against before for when going up. Zero
                // counts as against, pairs on the same side compare equal, and the stable sort
                // keeps their earlier order.
                Collections.sort(countriesAndVotes, (a, b) -> {
                    if (a.second > 0 && b.second <= 0) {
                        return 1;
                    } else if (a.second <= 0 && b.second > 0) {
                        return -1;
                    } else return 0;
                });
                break;
            case RELATION_DOWN:
                // Mirrors RELATION_UP, so agreeing countries (counts above zero) come first.
                Collections.sort(countriesAndVotes, (a, b) -> {
                    if (a.second <= 0 && b.second > 0) {
                        return 1;
                    } else if (a.second > 0 && b.second <= 0) {
                        return -1;
                    } else return 0;
                });
                break;
        }
        // Pair.equals compares both values, so this removes the first pair matching the player's
        // id and votes, wherever sorting put it. A player with zero votes is then left out of the
        // list, and any other count puts it back at index 0.
        countriesAndVotes.remove(player);
        if (player.second != 0) {
            countriesAndVotes.add(0, player);
        }
    }

    /**
     * Rebuilds the pair list from scratch without sorting it. An empty voting result throws at
     * get(0), since the player is taken to be the first entry.
     */
    public void updateCountriesList() {
        countriesAndVotes = new ArrayList<>();
        List<VotingResults> list = MeetingsController.getInstance().getVotingResults(meeting);
        for (int i = 0; i < list.size(); i++) {
            countriesAndVotes.add(new Pair<>(list.get(i).id, list.get(i).votes));
        }

        player = countriesAndVotes.get(0);
    }

    /**
     * Receives deal taps with the country id, and with disagreed set to true when that country's
     * count is zero or less.
     */
    public interface DealOnClickListener {
        void dealClicked(int id, boolean disagreed);
    }
}
