/*
 * Shows the big research view as a libGDX map with a loading dialog, rebuilding its fragment on
 * each start unless a load is still pending. It reads the saved speed and the research type from
 * the intent, refreshes the fragment each day and frees the controller's bitmap frame when
 * destroyed.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.BigResearchController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.dialogs.InstantBuildDialog;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchGdxType;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.BigResearchFragment;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;

import java.util.Date;

public class BigResearchActivity extends BaseGdxActivity {

    /**
     * Read from the intent extras and handed to the fragment in onStart; it stays null when the
     * intent has no extras.
     */
    public BigResearchGdxType gdxType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_research);
        onCloseEdgeButton();
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // The speed is stored as a button id, and the default is the pause button's id;
            // because that id is nonzero, onMapLoaded always applies it when extras exist.
            lastSpeed = extras.getInt("LastSpeed", R.id.pauseButton);
            gdxType = (BigResearchGdxType) extras.getSerializable("BigResearchGdxType");
        }
    }

    @Override
    public void onDayChanged(Date date) {
        super.onDayChanged(date);
        // The research fragment is refreshed on every day change after the base handling.
        UpdatesListener.updateFrag(BigResearchFragment.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the controller's bitmap frame is cleared once the base
        // cleanup has run.
        BigResearchController.getInstance().clearBitmapFrame();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while a LoadingTask is pending, so a fast stop and start does not replace the
        // fragment again in the middle of a load.
        if (!loading) {
            BigResearchFragment fragment = new BigResearchFragment();
            fragment.setGdxType(gdxType);
            fragment.setArguments(getIntent().getExtras());
            // Always a 2D load with the dialog; the intent extras are also passed to the fragment
            // as its arguments.
            initMap(fragment, false, true);
        }
        UpdatesListener.close(InstantBuildDialog.class);
        ((BaseActivity) GameEngineController.getContext()).animationMissions = false;
    }

}
