/*
 * Shows the player's tribute settings as a list: TributeAdapter receives the current levels and
 * per-day amounts from the PlayerCountry singleton. When the adapter reports a new level,
 * tributeChanged writes it to the population segment, has TributeController recompute the budget
 * growth and pushes the new per-day figure for that segment back to the adapter. Its return value
 * tells the adapter whether the change stands. onDayChanged refreshes every per-day amount once a
 * game day passes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.TributeAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TributeController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopulationSegmentType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.TributeChangedListener;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PopulationSegment;

import java.util.Date;

/**
 * Tribute screen: one seek bar per population segment sets that segment's tax level.
 */
public class TributeActivity extends BaseActivity implements TributeChangedListener {

    /**
     * Built in onCreate; onDayChanged and tributeChanged both use it, so neither may run before
     * onCreate.
     */
    private TributeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.fragment_empty_recycler_view);

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // The adapter starts from the levels and per-day amounts as they are when the screen
        // opens.
        adapter = new TributeAdapter(this, playerCountry.getTributesLevel(), playerCountry.getTributesPerDay());
        RecyclerView recyclerView = findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDayChanged(Date date) {
        super.onDayChanged(date);
        // The per-day amounts are re-read as a whole each day, because they can change over a day
        // even when no seek bar moves.
        adapter.updateTributePerDay(PlayerCountry.getInstance().getTributesPerDay());
    }

    /**
     * Applies the new level to the segment and the budget growth. A lowered level that leaves the
     * growth negative is refused; TributeAdapter then puts the old level back through this call.
     */
    @Override
    public boolean tributeChanged(int level, PopulationSegmentType type) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        PopulationSegment segment = playerCountry.getSegmentByType(type);
        // The comparison must run before the new level is written, since afterwards the segment
        // only knows the new value.
        boolean lowered = level < segment.getCurrentTributeAmount();
        segment.setCurrentTributeAmount(level);
        TributeController tributeController = TributeController.getInstance();
        // The growth is recomputed after the level is stored, so the check below sees the budget
        // with the new level applied.
        tributeController.updateBudgetGrowth();
        adapter.updateTributePerDay(tributeController.calculateTributePerDay(type, level), type);
        // A raise or an unchanged level is always accepted. Lowering from 3 to 2 when the growth
        // drops to -5 returns false, even though level 2 has already been stored and shown.
        return !lowered || playerCountry.getMainResources().getBudgetGrowth() >= 0;
    }
}
