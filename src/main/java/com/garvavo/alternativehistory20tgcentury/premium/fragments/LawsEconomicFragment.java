/*
 * Shows the economic laws as a three-column grid plus a countdown label. A tap opens the
 * law-selection event only when changing is allowed. The countdown text is kept in sync with this
 * fragment and pushed to LawsInfoDialog. Refreshes come from creation, from onStart, and from the
 * lawsUpdated callback, each of which re-reads the laws controller from GameEngineController.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.LawAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.LawsController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.LawsInfoDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawEconomicType;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LawsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class LawsEconomicFragment extends BaseFragment implements LawAdapter.OnClickListener, LawsUpdated {

    private LawAdapter adapter;
    private LawsController lawsController;
    /**
     * Countdown label. Shown while daysToChange is positive and hidden once it reaches zero.
     */
    private OpenSansTextView mTimeToChange;
    /**
     * Last days-left value seen, reused by chooseLawClicked for its info message.
     */
    private int daysToChange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_laws, container, false);
        mTimeToChange = view.findViewById(R.id.timeToLawChange);
        RecyclerView recyclerView = view.findViewById(R.id.lawsRecView);
        // The flag passed here is true; the military fragment builds the same adapter with false.
        adapter = new LawAdapter(getContext(), true, this);
        recyclerView.setAdapter(adapter);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        lawsController = GameEngineController.getInstance().getLawsController();
        updateTimeToChangeLaw(lawsController.getDaysLeftForEconomicLaw());
        return view;
    }

    @Override
    public void chooseLawClicked(Enum data) {
        lawsController = GameEngineController.getInstance().getLawsController();
        // A new law can be picked only when no disabled days remain and the tapped law differs
        // from the current one. Otherwise the player gets an info message built from the cached
        // daysToChange, such as the label followed by " 3".
        if (lawsController.getLaws().getDaysEconomicDisabled() == 0 && !lawsController.getLaws().getCurrentEconomicLaw().equals(data)) {
            showLawDialog((LawEconomicType) data);
        } else {
            infoClicked(GameEngineController.getString(R.string.law_days_to_law_change) + " " + daysToChange);
        }
    }

    private void showLawDialog(LawEconomicType type) {
        // Passes only the enum name; the listener of the LAW_SELECT event resolves it back to a
        // law.
        GameEngineController.onEvent(EventType.LAW_SELECT, new BundleUtil().type(type.name()).get());
    }

    private void updateTimeToChangeLaw(int daysLeft) {
        // Stored before the UI work is posted; the lambda reads the field and not the parameter,
        // so it shows the value current when it runs.
        daysToChange = daysLeft;
        if (daysLeft > 0) {
            // In practice always set, since onCreateView creates the adapter before the first
            // call.
            if (adapter != null) {
                GameEngineController.runOnUiThread(() -> {
                    StringBuilder builder = new StringBuilder();
                    builder.append(GameEngineController.getString(R.string.law_days_to_law_change)).append(" ").append(daysToChange);
                    mTimeToChange.setText(builder);
                    mTimeToChange.setVisibility(View.VISIBLE);
                    // Pushes the same label text to LawsInfoDialog, so an open info dialog shows
                    // the same countdown.
                    UpdatesListener.updateFrag(LawsInfoDialog.class, builder.toString());
                });
            }
        } else {
            // Posts a hide only if the label is currently visible, which avoids redundant UI posts
            // on every refresh at zero days.
            if (mTimeToChange != null && mTimeToChange.getVisibility() == View.VISIBLE) {
                GameEngineController.runOnUiThread(() -> mTimeToChange.setVisibility(View.GONE));
            }
        }
    }

    @Override
    public void infoClicked(String message) {
        GameEngineController.onEvent(EventType.LAWS_INFO, new BundleUtil().mes(message).get());
    }

    @Override
    public void lawsUpdated() {
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
        lawsController = GameEngineController.getInstance().getLawsController();
        updateTimeToChangeLaw(lawsController.getDaysLeftForEconomicLaw());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redoes the full refresh each time the fragment becomes visible, so changes made while it
        // was hidden appear.
        lawsUpdated();
    }
}
