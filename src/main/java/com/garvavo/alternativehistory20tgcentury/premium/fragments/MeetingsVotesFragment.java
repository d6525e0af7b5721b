/*
 * Shows the player's country emblem, name and vote count above a RecyclerView of countries and
 * their votes, and lets the user sort that list by clicking either of two column headers. The
 * current order is held in sortCountyType. The click handlers toggle it, pass it to the adapter's
 * updateCountryAfterSort and show it in the arrow icons through updateArrow. Game callbacks for a
 * renamed player country, a deleted country and a finished big research redraw the header or the
 * list. The list callbacks post their work through GameEngineController.runOnUiThread and do
 * nothing until onCreateView has created the adapter.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MeetingsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MeetingsVotesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.updated.PlayerCountryNameUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class MeetingsVotesFragment extends BaseFragment implements PlayerCountryNameUpdated, CountryDeleted, BigResearchUpdated {

    private MeetingsVotesAdapter adapter;

    private ImageView arrowVotes;
    private ImageView arrowVotesState;

    private ImageView myCountryImage;
    private OpenSansTextView myCountryName;
    private OpenSansTextView myStrenghtArmy;

    private OpenSansTextView textVotes;
    private OpenSansTextView textVotesState;

    private RecyclerView votesView;


    /**
     * Starts as NAME_UP. onCreateView never passes it to the adapter, so it only reaches the
     * adapter after the first header click or a country deletion.
     */
    private SortCountyType sortCountyType = SortCountyType.NAME_UP;

    /**
     * Shows exactly one of the two arrows: the state arrow for name orders and the votes arrow for
     * vote orders. A scaleY of -1 mirrors the icon vertically to mark the opposite direction. Any
     * type outside the three named cases, NAME_DOWN included, falls to default and shows the
     * unmirrored state arrow.
     */
    private void updateArrow() {
        GameEngineController.runOnUiThread(() -> {

            switch (sortCountyType) {
                case NAME_UP:
                    arrowVotesState.setVisibility(View.VISIBLE);
                    arrowVotesState.setScaleY(-1);
                    arrowVotes.setVisibility(View.INVISIBLE);
                    break;
                case VOTES_DOWN:
                    arrowVotes.setVisibility(View.VISIBLE);
                    arrowVotes.setScaleY(1);
                    arrowVotesState.setVisibility(View.INVISIBLE);
                    break;

                case VOTES_UP:
                    arrowVotes.setVisibility(View.VISIBLE);
                    arrowVotes.setScaleY(-1);
                    arrowVotesState.setVisibility(View.INVISIBLE);
                    break;

                default:
                    arrowVotesState.setVisibility(View.VISIBLE);
                    arrowVotesState.setScaleY(1);
                    arrowVotes.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void bigResearchUpdated(BigResearchType type) {
        // Only redraws the rows and does not re-sort them.
        refresh();
    }

    @Override
    public void countryDeleted(int id) {
        // Re-sorts with the current order before redrawing. The deleted id itself is not used
        // here.
        if (adapter != null) {
            GameEngineController.runOnUiThread(() ->{
                adapter.updateCountryAfterSort(sortCountyType);
                adapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meetings_votes, container, false);
        votesView = view.findViewById(R.id.votesRecView);
        // The adapter is assigned here, and the null checks in countryDeleted and refresh rely on
        // that.
        adapter = new MeetingsVotesAdapter(getActivity());
        votesView.setAdapter(adapter);

        arrowVotesState = view.findViewById(R.id.arrowVotesState);
        textVotesState = view.findViewById(R.id.textVotesState);

        arrowVotes = view.findViewById(R.id.arrowVotes);
        textVotes = view.findViewById(R.id.textVotes);

        myCountryImage = view.findViewById(R.id.countryImage);
        myCountryName = view.findViewById(R.id.countryName);
        myStrenghtArmy = view.findViewById(R.id.totalPotentialValue);

        PlayerCountry playerCountry = PlayerCountry.getInstance();

        myCountryImage.setImageBitmap(ResByName.countryEmblemById(playerCountry.getId()));
        myCountryName.setText(playerCountry.getResByNameCountry());
        // The third header field shows the player's vote count.
        myStrenghtArmy.setText(String.valueOf(PlayerCountry.getInstance().getVotes()));


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(false);
        votesView.setLayoutManager(layoutManager);

        Context context = getContext();
        // The title is changed only when the host is a MeetingsActivity; any other host keeps its
        // own title.
        if (context instanceof MeetingsActivity) {
            ((MeetingsActivity)context).changeTitle(R.string.meetings_tabhost_tab_title_votes);
        }
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        // Each column's arrow and text share the same pair of orders, so clicking either one
        // toggles the same sort.
        setOnClickSort(arrowVotesState, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
        setOnClickSort(textVotesState, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
        setOnClickSort(arrowVotes, SortCountyType.VOTES_DOWN, SortCountyType.VOTES_UP);
        setOnClickSort(textVotes, SortCountyType.VOTES_DOWN, SortCountyType.VOTES_UP);


        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Redraws on every resume so that values changed while the fragment was paused are shown.
        refresh();
    }

    @Override
    public void playerCountryNameUpdated() {
        // Repeats the header fill from onCreateView. It runs on the calling thread without
        // runOnUiThread, and it needs the views that onCreateView assigns.
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        myCountryImage.setImageBitmap(ResByName.countryEmblemById(playerCountry.getId()));
        myCountryName.setText(playerCountry.getResByNameCountry());
        myStrenghtArmy.setText(String.valueOf(PlayerCountry.getInstance().getVotes()));
    }

    /**
     * Before onCreateView the adapter is null, so the call does nothing.
     */
    public void refresh() {
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }


    /**
     * Toggles between the column's two orders: the current value nameDown becomes nameUp, and
     * anything else, including an order from the other column, becomes nameDown. For example, from
     * NAME_UP a votes click gives VOTES_DOWN, the next gives VOTES_UP, then VOTES_DOWN again; a
     * name click from NAME_UP gives NAME_DOWN.
     */
    public void setOnClickSort(View view, SortCountyType nameDown, SortCountyType nameUp) {
        view.setOnClickListener(v -> {

            if (sortCountyType == nameDown){
                sortCountyType = nameUp;
            } else {
                sortCountyType = nameDown;
            }
            GameEngineController.runOnUiThread(() -> {
                adapter.updateCountryAfterSort(sortCountyType);
            });
            adapter.notifyDataSetChanged();
            updateArrow();
        });
    }
}
