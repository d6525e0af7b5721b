/*
 * Lists party types in a three-column grid and turns a tap into one of three game events.
 * PARTY_DIALOG starts a party, INSTANT_BUILD handles one with days remaining, and
 * PARTY_IN_PROGRESS shows when a different party is already running. The fragment is the adapter's
 * click listener. partyUpdated, also run on resume, redraws the grid on the UI thread.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.PartyAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InteractiveController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PartyType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Party;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

public class PartyFragment extends BaseFragment implements PartyAdapter.OnClickListener {
    private PartyAdapter adapter;
    private View view;

    /**
     * Raises INSTANT_BUILD with the party type's name; PlayerIdeologyFragment raises the same
     * event type for ideology.
     */
    private void showInProgressDialog(PartyType type) {
        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                .type(type.name())
                .get());
    }

    private void showPartyDialog(PartyType type) {
        GameEngineController.onEvent(EventType.PARTY_DIALOG, new BundleUtil()
                .type(type.name())
                .get());
    }

    /**
     * Names the party already in process, not the tapped one.
     */
    private void showWaitDialog(Party party) {
        GameEngineController.onEvent(EventType.PARTY_IN_PROGRESS, new BundleUtil()
                .type(party.getType().toString())
                .get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new PartyAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        partyUpdated();
        // Looks up android.R.id.content from the activity root, not beneath this fragment's own view.
        HighlightController.getInstance().uiLoaded((ViewGroup) getActivity().findViewById(android.R.id.content));
    }

    /**
     * When InteractiveController's step is above zero, only the party in process counts: tapping
     * it gives INSTANT_BUILD, anything else gives PARTY_DIALOG, and days left are not checked.
     * Otherwise a running party of another type blocks with a wait dialog. The tapped type, or any
     * type when none is running, goes to INSTANT_BUILD if its days left are non-zero and to
     * PARTY_DIALOG if zero.
     */
    @Override
    public void partyItemClicked(PartyType partyType) {
        KievanLog.user("PartyActivity -> party clicked: " + partyType);
        Party partyInProcess = GameEngineController.getInstance().getPartyController().getPartyInProcess();
        if (InteractiveController.getInstance().getStep() > 0) {
            if (partyInProcess != null && partyType == partyInProcess.getType()) {
                showInProgressDialog(partyType);
            } else {
                showPartyDialog(partyType);
            }
        } else {
            if (partyInProcess != null && partyType != partyInProcess.getType()) {
                showWaitDialog(partyInProcess);
            } else {
                if (GameEngineController.getInstance().getPartyController().getDaysLeft(partyType) != 0) {
                    showInProgressDialog(partyType);
                } else {
                    showPartyDialog(partyType);
                }
            }
        }
    }

    /**
     * May be called before onCreateView, so a null adapter is skipped. The refresh is routed
     * through GameEngineController.runOnUiThread rather than run directly.
     */
    public void partyUpdated() {
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }
}
