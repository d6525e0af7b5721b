/*
 * Shows the military laws as a three-column grid with a countdown label. A tap raises the
 * law-selection event only when no disabled days remain and a different law is chosen; otherwise
 * it shows the days-left message. Each refresh re-reads the laws controller, sets or hides the
 * countdown on the UI thread, and mirrors the text into LawsInfoDialog. Refreshes happen on
 * creation and through the lawsUpdated callback; no onStart refresh is defined here.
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
import com.garvavo.alternativehistory20tgcentury.premium.enums.LawMilitaryType;
import com.garvavo.alternativehistory20tgcentury.premium.updated.LawsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

public class LawsMilitaryFragment extends BaseFragment implements LawAdapter.OnClickListener, LawsUpdated {

    private LawAdapter adapter;
    private LawsController lawsController;
    private OpenSansTextView mTimeToChange;
    /**
     * Cached days-left count, reused by the info message in chooseLawClicked.
     */
    private int daysToChange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_laws, container, false);
        mTimeToChange = view.findViewById(R.id.timeToLawChange);
        RecyclerView recyclerView = view.findViewById(R.id.lawsRecView);
        // The adapter flag is false here, where the economic fragment passes true.
        adapter = new LawAdapter(getContext(), false, this);
        recyclerView.setAdapter(adapter);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        lawsController = GameEngineController.getInstance().getLawsController();

        // Sets the countdown once at creation; later changes arrive only through lawsUpdated.
        updateTimeToChangeLaw(lawsController.getDaysLeftForMilitaryLaw());
        return view;
    }

    @Override
    public void chooseLawClicked(Enum data) {
        lawsController = GameEngineController.getInstance().getLawsController();
        // Allowed only when getDaysMilitaryDisabled is 0 and the tapped law is not the current
        // one. For example, tapping the active law shows the label with the cached day count.
        if (lawsController.getLaws().getDaysMilitaryDisabled() == 0 && !lawsController.getLaws().getCurrentMilitaryLaw().equals(data)) {
            showLawDialog((LawMilitaryType) data);
        } else {
            infoClicked(GameEngineController.getString(R.string.law_days_to_law_change) + " " + daysToChange);
        }
    }

    private void showLawDialog(LawMilitaryType type) {
        // Only the enum name travels in the bundle under the type key.
        GameEngineController.onEvent(EventType.LAW_SELECT, new BundleUtil().type(type.name()).get());
    }

    private void updateTimeToChangeLaw(int daysLeft) {
        daysToChange = daysLeft;
        // Positive days show the label "<text> N". Zero or negative days hide it.
        if (daysToChange > 0) {
            if (adapter != null) {
                GameEngineController.runOnUiThread(() -> {
                    StringBuilder builder = new StringBuilder();
                    builder.append(GameEngineController.getString(R.string.law_days_to_law_change)).append(" ").append(daysToChange);
                    mTimeToChange.setText(builder);
                    mTimeToChange.setVisibility(View.VISIBLE);
                    // Mirrors the countdown text into LawsInfoDialog.
                    UpdatesListener.updateFrag(LawsInfoDialog.class, builder.toString());
                });
            }
        } else {
            if (mTimeToChange != null && mTimeToChange.getVisibility() == View.VISIBLE) {
                // The hide is posted only when the adapter exists and the label is currently
                // visible.
                if (adapter != null) {
                    GameEngineController.runOnUiThread(() -> mTimeToChange.setVisibility(View.GONE));
                }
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
        updateTimeToChangeLaw(lawsController.getDaysLeftForMilitaryLaw());
    }
}
