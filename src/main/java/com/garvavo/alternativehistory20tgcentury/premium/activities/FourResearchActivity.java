/*
 * Shows the big research items in a two-column grid. The grid is refreshed in full on research
 * updates and on resume, and only the changing row is refreshed on each new day. Tapping an item
 * stores its type on the top activity record and opens the big research screen. On resume, if that
 * record names BigResearchActivity, the screen is opened again with the stored type.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.FourResearchAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchGdxType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;

import java.util.Date;

public class FourResearchActivity extends BaseActivity implements FourResearchAdapter.OnClickListener {

    private FourResearchAdapter adapter;
    RecyclerView researchRec;

    @Override
    public void bigResearchUpdated(BigResearchType type) {
        super.bigResearchUpdated(type);
        if (adapter != null) {
            runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.fragment_empty_recycler_view);

        Glide.with(this)
                .load(R.drawable.ic_four_research_background)
                .into(backgroundView);

        researchRec = findViewById(R.id.emptyRecView);
        adapter = new FourResearchAdapter(this, this);
        researchRec.setAdapter(adapter);
        researchRec.setLayoutManager(new GridLayoutManager(this, 2));
    }

    @Override
    public void onDayChanged(Date data) {
        super.onDayChanged(data);
        // Skipped while the current research is RESEARCH_NOTHING. Only the holder at
        // adapter.positionChange is updated, and findViewHolderForAdapterPosition returns null
        // when that row is not laid out.
        if (adapter != null && (PlayerCountry.getInstance().getCurrentResearch() != BigResearchType.RESEARCH_NOTHING)) {
            runOnUiThread(() -> adapter.update((FourResearchAdapter.ViewHolder) researchRec.findViewHolderForAdapterPosition(adapter.positionChange)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the research detail screen recorded on the top activity, using the type that
        // partyItemClicked stored.
        if (GameEngineController.getTopActivity() != null &&
                GameEngineController.getTopActivity().getName().getName().equals(BigResearchActivity.class.getCanonicalName())) {
            openBigResearch(GameEngineController.getTopActivity().getBigResearchGdxType(), null);
        }
        runOnUiThread(() -> adapter.notifyDataSetChanged());
        adapter.flag = true;
    }

    @Override
    public void partyItemClicked(BigResearchGdxType bigResearchGdxType) {
        if(GameEngineController.getTopActivity() != null) {
            // The type is stored before opening, so that the onResume branch can reopen the same
            // research later.
            GameEngineController.getTopActivity().setBigResearchGdxType(bigResearchGdxType);
        }
        openBigResearch(bigResearchGdxType, null);
    }
}
