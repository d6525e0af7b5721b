/*
 * Shows a cancellable list of army losses, decoded from a JSON "losses" argument into an EnumMap
 * keyed by unit type and shown through LossesAdapter in a RecyclerView. While it is open it is
 * stored as UpdatesListener.saveCurrentDialog. On destroy it resumes the calendar and turns clicks
 * back on only if InvasionController's invasion count collection is empty. It then clears the
 * stored dialog reference unless the activity is paused, and calls
 * InvasionController.getNextSaveDialogTimeWar.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.LossesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.EnumMapToGson;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.EnumMap;

public class LossesDialog extends BaseDialog {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_losses, true);
        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(true);

        getDialog().setCanceledOnTouchOutside(true);

        UpdatesListener.saveCurrentDialog = this;

        RecyclerView stockView = view.findViewById(R.id.stockView);
        // The list takes 54% of the LARGE_50 dialog height; for example, a height of 1000 gives
        // Math.round(540.0f)=540 px.
        stockView.getLayoutParams().height = Math.round(DialogImageType.LARGE_50.getHeight() * 0.54f);

        // The "losses" argument must be present. EnumMapToGson's Gson is used so the JSON decodes
        // into an EnumMap, and the TypeToken carries the generic key and value types that a plain
        // class argument would lose.
        EnumMap<ArmyUnitType, String> losses = EnumMapToGson.outInstance().getGson().fromJson(
                getArguments().getString("losses"), new TypeToken<EnumMap<ArmyUnitType, String>>(){}.getType()
        );

        stockView.setAdapter(new LossesAdapter(getContext(),losses));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Auto-measure is turned off, so the list keeps the fixed height set above.
        layoutManager.setAutoMeasureEnabled(false);
        stockView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onDestroy() {
        // Only when no invasions remain are the game resumed and clicks re-enabled.
        if (InvasionController.getInstance().getInvasionCount().size() <= 0) {
            CalendarController.getInstance().resumeGame();
            GameEngineController.enableClicks();
        }
        // keep the current dialog reference while the activity is paused
        if (!((BaseActivity)GameEngineController.getContext()).paused) {
            UpdatesListener.saveCurrentDialog = null;
        }
        // Called on every destroy, after the resume check above and whether or not invasions
        // remain.
        InvasionController.getInstance().getNextSaveDialogTimeWar(true);
        super.onDestroy();
    }
}
