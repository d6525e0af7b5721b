/*
 * Shows the trade stock as a RecyclerView list inside a large cancelable dialog and redraws the
 * list on every game day through OnDayChanged. The list height is derived from the LARGE_50 frame
 * height, and it is a little shorter for right-to-left locales and Japanese.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.TradeStockAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;

import java.util.Date;

public class TradeStockDialog extends BaseCloseableDialog implements OnDayChanged {
	/**
	 * Created in onCreateView; onDayChanged only asks it to redraw its rows.
	 */
	private TradeStockAdapter adapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_trade_stock, true);
		if (view == null) {
			dismiss();
			return null;
		}

		setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);

		RecyclerView stockView = view.findViewById(R.id.stockView);
		ViewGroup.LayoutParams params = stockView.getLayoutParams();
		// For a frame height of 1000, the list gets 650 in right-to-left or Japanese locales and
		// 665 otherwise, after Math.round.
		if(GameEngineController.isRtl() || GameEngineController.getString(R.string.curent_locale).equals("ja")) {
			params.height = Math.round(DialogImageType.LARGE_50.getHeight() * 0.65f);
		} else {
			params.height = Math.round(DialogImageType.LARGE_50.getHeight() * 0.665f);
		}

		adapter = new TradeStockAdapter();
		stockView.setAdapter(adapter);
		stockView.setLayoutManager(new LinearLayoutManager(getContext()));

		return view;
	}

	@Override
	public void onDayChanged(Date currentDate) {
		// RecyclerView changes have to happen on the UI thread, so the redraw is posted there
		// wherever the day change comes from.
		GameEngineController.runOnUiThread(() -> {
			adapter.notifyDataSetChanged();
		});
	}
}
