/*
 * Shows a three-column grid of research items with a line of text giving the player's experience,
 * and opens a research dialog when an item is tapped. The adapter reports taps through
 * researchItemClicked, which posts a RESEARCH_DIALOG event carrying the industry type's name.
 * While resumed the fragment is MissionsController's MissionsUpdated listener; both of its
 * callbacks rewrite only the experience text, and the grid itself is rebound each time the
 * fragment resumes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResearchAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MissionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class MissionResearchFragment extends BaseFragment implements ResearchAdapter.OnClickListener, MissionsUpdated {

    private ResearchAdapter adapter;
    private OpenSansTextView text;


    /**
     * The industry type goes into the event bundle as its name() string rather than as the enum
     * value.
     */
    private void showResearchDialog(IndustryType industryType) {
        BundleUtil bundle = new BundleUtil().type(industryType.name());
        GameEngineController.onEvent(EventType.RESEARCH_DIALOG, bundle.get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_research, container, false);

        Context context = GameEngineController.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.researchRecView);
        adapter = new ResearchAdapter(context, this);

        recyclerView.
                setAdapter(adapter);
        text = view.findViewById(R.id.textView);
        // The experience value is formatted into missions_title_experience_amount;
        // updateExperience and updateInterface repeat this same call later.
        text.setText(context.getString(R.string.missions_title_experience_amount, PlayerCountry.getInstance().getExperience()));

        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(GameEngineController.getContext(), R.anim.layout_animation_slide_from_bottom);
        recyclerView.setLayoutAnimation(controller);

        // Three cells per row, with auto-measure switched off on the manager.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);


        // Both controllers receive the inflated root as a ViewGroup only after the grid's adapter,
        // animation and layout manager are all set.
        InteractiveController.getInstance().uiLoaded((ViewGroup) view);
        HighlightController.getInstance().uiLoaded((ViewGroup) view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MissionsController.getInstance().resetMissionsUpdatedListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is rebound before the listener is registered, so changes made while paused show
        // on return.
        researchLevelUpdated();
        MissionsController.getInstance().setMissionsUpdatedListener(this);
    }

    @Override
    public void researchItemClicked(IndustryType researchType) {
        KievanLog.user("ResearchActivity -> research clicked: " + researchType);
        showResearchDialog(researchType);
    }

    @Override
    public void updateExperience() {
        // The TextView is touched only on the UI thread, and text stays null until onCreateView
        // has run, hence the check.
        GameEngineController.runOnUiThread(() -> {
            if (text != null) {
                text.setText(GameEngineController.getContext().getString(R.string.missions_title_experience_amount,
                        PlayerCountry.getInstance().getExperience()));
            }
        });
    }

    @Override
    public void updateInterface(boolean create) {
        // create is ignored; this does the same work as updateExperience.
        GameEngineController.runOnUiThread(() -> {
            if (text != null) {
                text.setText(GameEngineController.getContext().getString(R.string.missions_title_experience_amount,
                        PlayerCountry.getInstance().getExperience()));
            }
        });
    }

    /**
     * Rebinds every grid cell on the UI thread; does nothing until onCreateView has created the
     * adapter.
     */
    public void researchLevelUpdated() {
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }
}
