/*
 * Shows the player's meetings list, an add button and the meetings tutorial hooks. onCreateView
 * inflates the layout and wires the add button. It attaches a MeetingsManageAdapter to the
 * recycler and refreshes it. It then either starts the meetings tutorial or passes the view to
 * HighlightController. refresh posts to the UI thread, reloads the adapter's lists, and switches
 * between the list and an empty-state icon. It is called on creation, on resume and whenever
 * meetings are updated. The startedTutorial flag, cleared on pause, stops the tutorial from being
 * launched or fast-forwarded twice within one visible period.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MeetingsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MeetingsManageAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MeetingsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class MeetingsManageFragment extends BaseFragment implements MeetingsUpdated {

    private ImageView noMeetingIcon;
    private MeetingsManageAdapter adapter;
    private RecyclerView agreementsRecView;
    /**
     * Set when the tutorial is launched here or the controller was restarted, and reset in
     * onPause. It blocks a second start in onCreateView and the fast-forward in onResume.
     */
    private boolean startedTutorial;

    private void showNoCountriesDialog() {
        GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.dialog_no_countries).get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meetings_manage, container, false);

        RelativeLayout addAgreement = view.findViewById(R.id.addAgreement);

        noMeetingIcon = view.findViewById(R.id.noMeetingIcon);

        OpenSansTextView textAdd = view.findViewById(R.id.textManageAdd);
        textAdd.setText(textAdd.getText().toString().toUpperCase());
        // The cooldown is checked first, then the country list; only when both pass does the add
        // dialog open and the tutorial advance one step.
        addAgreement.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (PlayerCountry.getInstance().getMeetingsCooldown() > 0) {
                    // The message is formatted with a fixed 30, not with the player's remaining
                    // cooldown.
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(GameEngineController.getString(R.string.meetings_cooldown_error, 30)).get());
                } else {
                    // With no known countries there is nobody to meet, so an info dialog is shown
                    // instead of the add dialog.
                    if (CountriesController.getInstance().getCountryNonSort().size() == 0) {
                        showNoCountriesDialog();
                    } else {
                        GameEngineController.onEvent(EventType.MEETINGS_ADD_DIALOG, null);
                        InteractiveController.getInstance().incAdditionalStep();
                    }
                }
            }
        });

        agreementsRecView = view.findViewById(R.id.emptyRecView);
        adapter = new MeetingsManageAdapter(getContext());
        agreementsRecView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setAutoMeasureEnabled(false);
        agreementsRecView.setLayoutManager(layoutManager);

        // Runs after the adapter is assigned, so refresh does not skip as it would while the
        // adapter is null.
        refresh();

        // The title is changed only when the fragment is hosted by MeetingsActivity.
        if (getContext() instanceof MeetingsActivity) {
            MeetingsActivity activity = (MeetingsActivity) getContext();
            activity.changeTitle(R.string.meetings_tabhost_tab_title_manage);
        }

        // After a controller restart the flag is forced on, so the tutorial branch below is
        // skipped and highlighting is used instead.
        if (GameEngineController.isControllerRestarted()) {
            startedTutorial = true;
        }

        // The tutorial starts only if it was never finished and has not already started in this
        // visible period; the highlight type is cleared so highlighting does not compete with it.
        if (!GameEngineController.getShared().getBoolean("MeetingsTutorialFinished", false) && !startedTutorial) {
            InteractiveController.getInstance().setStartAdditionalTutorial(true);
            InteractiveController.getInstance().meetingsUiLoaded((ViewGroup) view);
            HighlightController.getInstance().setHighlightType(null);
            startedTutorial = true;
        } else {
            HighlightController.getInstance().uiLoaded((ViewGroup) view);
        }

        return view;
    }

    @Override
    public void onMeetingsUpdated() {
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        startedTutorial = false;
        int step = InteractiveController.getInstance().getAdditionalStep();
        // Leaving the screen while the additional tutorial is at step 9 ends the tutorial.
        if (step == 9) {
            InteractiveController.getInstance().stopTutorial();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        // Fast-forwards a tutorial that is running and marked in process in preferences, but only
        // when this fragment did not just start it itself.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted() && !startedTutorial &&
                GameEngineController.getShared().getBoolean("MeetingsTutorialInProcess", false)) {
            InteractiveController.getInstance().meetingsTutorialFastForward(false);
        }
    }

    public void refresh() {
        // Before onCreateView the adapter is null and the refresh is skipped, which covers update
        // events that arrive early.
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> {
                adapter.updateLists();
                // Three or fewer items count as empty: for example, 3 items show the icon and hide
                // the list, while 4 items show the list.
                if (adapter.getItemCount() <= 3) {
                    agreementsRecView.setVisibility(View.GONE);
                    noMeetingIcon.setVisibility(View.VISIBLE);
                } else {
                    agreementsRecView.setVisibility(View.VISIBLE);
                    noMeetingIcon.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            });
        }
    }

}
