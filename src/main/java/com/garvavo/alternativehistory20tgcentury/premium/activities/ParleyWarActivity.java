/*
 * Builds one row per war involving the player from InvasionController's attack and defence lists,
 * and rebuilds the rows whenever parleyWarUpdated fires. Each row shows whether the player attacks
 * or defends and the other country's emblem and name. A tap either opens
 * ParleyTradeOrResultActivity with the country, invasion id and dialog type, or, when the war can
 * no longer be negotiated, stores the notice in parleyDialogCountryId and parleyDialogType and
 * closes this screen; both paths finish the activity.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyDialogType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ParleyWarType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;

import java.util.ArrayList;
import java.util.List;

/**
 * Wars open to peace talks: the player's invasions that have a chance of parley and the invasions
 * against the player. Tapping a war opens the parley screen, where the player demands (own
 * invasion) or offers (invasion against the player).
 */
public class ParleyWarActivity extends BaseActivity {

    /**
     * Container for the rows; emptied before each rebuild.
     */
    private LinearLayout warList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_parley_war);
        warList = findViewById(R.id.parleyWarList);
        showWars();
    }

    @Override
    public void parleyWarUpdated() {
        super.parleyWarUpdated();
        // The rebuild touches views, so it is posted to the main thread in case the update arrives
        // on another one.
        runOnUiThread(this::showWars);
    }

    private void showWars() {
        InvasionController invasionController = InvasionController.getInstance();
        // The rows are built from a new list, so adding the defence wars changes only this copy,
        // not the controller's list.
        List<Invasion> invasions = new ArrayList<>(invasionController.getInvasionAttackPlayer());
        invasions.addAll(invasionController.getInvasionDefencePlayer());
        // The listed wars count as seen, which clears the count on the parley button.
        invasionController.seeInvasionAttackPlayer();
        invasionController.seeInvasionDefencePlayer();

        // Rebuilding from scratch keeps repeated updates from duplicating rows.
        warList.removeAllViews();
        for (Invasion invasion : invasions) {
            // Only INVASION counts as the player attacking and shows the target; any other action
            // type shows the invader and the defence emblem.
            boolean playerAttacks = invasion.getMilitaryAction() == MilitaryActionType.INVASION;
            int countryId = playerAttacks ? invasion.getTargetCountryId() : invasion.getInvaderCountryId();
            Country country = CountriesController.getInstance().getCountryById(countryId);
            // An id with no country is skipped, so the list can hold fewer rows than there are
            // invasions.
            if (country == null) continue;

            // Passing warList with false gives the row its layout params without attaching it;
            // addView at the end attaches it.
            View row = getLayoutInflater().inflate(R.layout.item_parley_war, warList, false);
            ImageView type = row.findViewById(R.id.parleyWarType);
            type.setImageResource(playerAttacks ? R.drawable.ic_parley_attack_emblem : R.drawable.ic_parley_defence_emblem);
            ImageView emblem = row.findViewById(R.id.parleyWarEmblem);
            emblem.setImageBitmap(ResByName.countryEmblemById(countryId));
            TextView name = row.findViewById(R.id.parleyWarCountry);
            name.setText(ResByName.stringByName(country.getName()));
            // Each listener captures its own invasion, countryId and playerAttacks; the checks
            // read the invasion at tap time, not when the row was built.
            row.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Talks that failed, or a war whose army has arrived (battle pending: no days
                    // left) or fought (no longer attacking), cannot be negotiated: the list closes
                    // and the screen under it shows the notice on resume (BaseActivity).
                    if (invasion.getParleyWar() == ParleyWarType.FAIL || invasion.getDaysLeft() <= 0 || invasion.getIsAttack() == 0) {
                        // FAIL gives NEGOTIATIONS_DENIED, and every other blocked case, e.g.
                        // getDaysLeft 0 or getIsAttack 0, gives ALREADY.
                        parleyDialogCountryId = countryId;
                        parleyDialogType = invasion.getParleyWar() == ParleyWarType.FAIL
                                ? ParleyDialogType.NEGOTIATIONS_DENIED : ParleyDialogType.ALREADY;
                        // Taken off the engine's stack before finishing, matching the
                        // addActivityToStack in onCreate.
                        GameEngineController.removeTopActivity();
                        finish();
                        return;
                    }
                    // The player's own invasion leads to WE_DEMAND, a war against the player to
                    // WE_OFFER.
                    openParley(invasion, countryId,
                            playerAttacks ? ParleyDialogType.WE_DEMAND : ParleyDialogType.WE_OFFER);
                }
            });
            warList.addView(row);
        }
    }

    /**
     * The parley screen reads the three extras by these keys; finishing here means back from it
     * does not return to this list.
     */
    private void openParley(Invasion invasion, int countryId, ParleyDialogType dialogType) {
        Intent intent = new Intent(this, ParleyTradeOrResultActivity.class);
        intent.putExtra("countryId", countryId);
        intent.putExtra("invasionId", invasion.getInvasionId());
        // An enum value, so it travels in the intent as a Serializable.
        intent.putExtra("ParleyDialogType", dialogType);
        startActivity(intent);
        finish();
    }
}
