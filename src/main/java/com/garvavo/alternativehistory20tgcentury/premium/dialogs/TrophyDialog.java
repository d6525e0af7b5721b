/*
 * Shows war trophies as a one-column list and picks the list source from the arguments. A "free"
 * flag lists a country's factories or casualties, "annexation" lists annexed resources, gold and
 * population, and otherwise the list comes from a caravan looked up by id. While its view exists,
 * the dialog is stored in UpdatesListener.saveCurrentDialog. On view destruction that reference is
 * cleared unless the activity is paused, and InvasionController is asked for the next saved war
 * dialog. A list of one item or fewer closes the dialog at once.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.TrophyAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CaravanController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.HashMap;

public class TrophyDialog extends BaseCloseableDialog {
	private NestedScrollView scrollView;
	private int countryId;
	/**
	 * Days until return; a value of zero or less hides the days line.
	 */
	private int daysReturn;
	/**
	 * Used only in the caravan case to fetch the caravan from CaravanController.
	 */
	private int caravanId;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_trophy, true);
		Bundle args = getArguments();

		if (view == null || args == null) {
			dismiss();
			return null;
		}

		setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);
		// Registered as the current dialog here and released in onDestroyView.
		UpdatesListener.saveCurrentDialog = this;
		TrophyAdapter adapter;

		countryId = BundleUtil.getCountyId(args);
		daysReturn = args.getInt("daysReturn");
		double gold = args.getDouble("gold");
		// The population is stored as a long and narrowed to int, so values beyond the int range
		// wrap.
		int capturedPopulation = (int) args.getLong("capturedPopulation");

		final RecyclerView recyclerView = view.findViewById(R.id.trophiesView);
		final OpenSansTextView days = view.findViewById(R.id.daysLeft);
		final OpenSansTextView header = view.findViewById(R.id.titleView);

		boolean annexation = args.getBoolean("annexation");
		boolean free = args.getBoolean("free");
		caravanId = args.getInt("caravanId");

		// In the free case, the list comes from the country, the days line is hidden, and the
		// "casualties" flag picks the header.
		if (free) {
			adapter = new TrophyAdapter(GameEngineController.getContext(), TrophyAdapter.getCountry(countryId), true, free);
			recyclerView.setAdapter(adapter);
			days.setVisibility(View.GONE);

			if (args.getBoolean("casualties")) {
				header.setText(R.string.war_end_dialog_btn_title_casualties);
			} else {
				header.setText(R.string.trophy_dialog_title_factories);
			}
		} else {
			if (annexation) {
				// Both maps come back as raw HashMaps and are passed with gold and captured
				// population to getAnnex.
				HashMap fossil = (HashMap) args.getSerializable("fossil");
				HashMap domestic = (HashMap) args.getSerializable("domestic");

				adapter = new TrophyAdapter(GameEngineController.getContext(),
						TrophyAdapter.getAnnex(fossil, domestic, gold, capturedPopulation), true, free);
				recyclerView.setAdapter(adapter);

				days.setVisibility(View.GONE);
				header.setText(R.string.trophy_dialog_title_factories);
			} else {
				// The caravan may be null; getCaravan receives it as it is.
				Caravan c = CaravanController.getInstance().getCaravanById(caravanId);

				adapter = new TrophyAdapter(GameEngineController.getContext(), TrophyAdapter.getCaravan(c));
				recyclerView.setAdapter(adapter);

				// A caravan with under one day left is unbound from its message and removed after
				// its list is built, so this dialog shows its contents one last time.
				if (c != null && c.getDaysLeft() < 1) {
					c.setBindToMessage(false);
					CaravanController.getInstance().removeCaravan(c);
				}
			}
		}

		// This check runs after every branch: with zero or one item, the dialog closes and returns
		// no view.
		if (adapter.getItemCount() <= 1) {
			dismiss();
			return null;
		}

		if (daysReturn > 0) {
			// For example, daysReturn 5 is formatted into the trophy_dialog_days string.
			String sday = GameEngineController.getString(R.string.trophy_dialog_days, daysReturn);
			days.setText(sday);
		} else {
			days.setVisibility(View.GONE);
		}

		// A span count of 1 makes the grid a single column, and auto-measure is turned off before
		// the manager is attached.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
		gridLayoutManager.setAutoMeasureEnabled(false);
		recyclerView.setLayoutManager(gridLayoutManager);

		scrollView = view.findViewById(R.id.interceptorContent);
		// Each post queues a scroll to the top behind the work already pending on the view's
		// message queue, so the scroll runs three times in turn.
		scrollView.post(() -> scrollView.fullScroll(View.FOCUS_UP));
		scrollView.post(() -> scrollView.fullScroll(View.FOCUS_UP));
		scrollView.post(() -> scrollView.fullScroll(View.FOCUS_UP));

		return view;
	}

	@Override
	public void onDestroyView() {
		// The saved-dialog reference stays set while the activity is paused and is cleared only
		// when it is not.
		if (!((BaseActivity) GameEngineController.getContext()).paused) {
			UpdatesListener.saveCurrentDialog = null;
		}
		// Called on every view destruction, whether or not the reference was cleared.
		InvasionController.getInstance().getNextSaveDialogTimeWar(false);
		super.onDestroyView();
	}
}
