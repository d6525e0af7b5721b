/*
 * Builds the war-loss dialog. On creation it takes the pending war end from the invasion
 * controller and drops that invasion from the pending count. It then fills the layout with both
 * emblems, a casualties list and a loss banner, and tears down any non-automatic 3D battle. A
 * static counter shared by every instance tracks open dialogs, so duplicates are dropped on GL30
 * and only a dialog closing with the count at one refreshes the map UI and schedules the next war
 * dialog. The close button clears the stored war end before dismissing, and destruction can end
 * the game when the player's population is low.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.WarCasualtiesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class WarEndLoseDialog extends BaseDialog {

    /**
     * Counts instances for the whole app. It is raised in onCreateView once the base view exists
     * and lowered in onDestroy, so a value above zero at creation means another war-end dialog is
     * already open.
     */
    private static int countDialog = 0;
    private Country country;
    private WarCasualtiesAdapter adapter;
    private WarEndDialogItem warEndDialog;
    private int countryId;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,  Bundle savedInstanceState) {
        // The base class may return null, in which case there is nothing to show and the dialog
        // closes at once.
        View view = super.onCreateView(inflater, DialogImageType.MEGA_90, R.layout.dialog_war_end, false);
        if (view == null) {
            dismiss();
            return null;
        }

        view.setFocusableInTouchMode(true);
        view.requestFocus();

        UpdatesListener.close(CountryInfoAllDialog.class);

        // Only the first open dialog shows a pending war end; extra instances count but are dropped on GL30
        warEndDialog = InvasionController.getInstance().getCurrentWarEnd();
        if (warEndDialog == null || countDialog > 0) {
            countDialog++;
            // On GL30 a duplicate closes at once; otherwise the game resumes and setup continues
            // with the same war end, or the dialog closes if there is none.
            if (GameEngineController.isGL30) {
                dismiss();
                return null;
            }
            CalendarController.getInstance().resumeGame();
            if (warEndDialog == null) {
                dismiss();
                return null;
            }
        } else {
            countDialog++;
        }

        // Removes this war's invasion id, keyed as a string, from the pending invasion count;
        // updateHashSet runs afterwards so it sees the reduced count.
        InvasionController.getInstance().getInvasionCount().remove(String.valueOf(warEndDialog.getInvasionId()));
        InvasionController.getInstance().updateHashSet();
        // Stays the saved current dialog until the close button clears it.
        UpdatesListener.saveCurrentDialog = this;

        Glide.with(GameEngineController.getContext())
                .load(R.drawable.ic_war_end)
                .into(backgroundView);

        OpenSansButton closeButton = view.findViewById(R.id.closeDialog);
        closeButton.setVisibility(View.VISIBLE);
        // The annex section, the bottom row and both spacers are hidden, leaving the close button
        // as the only action.
        view.findViewById(R.id.annexBlock).setVisibility(View.GONE);
        view.findViewById(R.id.downLinear).setVisibility(View.GONE);
        view.findViewById(R.id.bottomDivider).setVisibility(View.GONE);
        view.findViewById(R.id.spaceBottom).setVisibility(View.GONE);
        view.findViewById(R.id.spaceTop).setVisibility(View.GONE);

        // The war end's country id fills the enemy emblem slot. If the countries controller has no
        // such country, the dialog closes before any view is filled.
        countryId = warEndDialog.getCountryId();
        country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        if (country == null) {
            dismiss();
            return null;
        }

        // When the player is no longer at war with that country, its relationship is reset to
        // randomBetween(0, 10) plus 5; a draw of 3 gives 8.
        if (country != null && !InvasionController.getInstance().isPlayerInWarWithCountry(country.getId())) {
            country.setRelationship(RandomHelper.randomBetween(0, 10) + 5);
        }

        adapter = new WarCasualtiesAdapter(getContext(), warEndDialog);

        RecyclerView casualtiesRecView = view.findViewById(R.id.casualtiesRecView);
        casualtiesRecView.setAdapter(adapter);
        // A one-column grid lays the casualty rows out as a single vertical list.
        casualtiesRecView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        adapter.notifyDataSetChanged();

        final OpenSansTextView attackerCountryTextView = view.findViewById(R.id.attacker);
        final OpenSansTextView defenderCountryTextView = view.findViewById(R.id.defender);

        View attackerEmblem = view.findViewById(R.id.enemyEmblem);
        // The enemy slot also gets the parley defence icon, while the player's slot gets only its
        // country emblem.
        ImageView parley = attackerEmblem.findViewById(R.id.iconParley);
        ImageView atackerEmblemView = attackerEmblem.findViewById(R.id.iconCountry);
        parley.setImageResource(R.drawable.ic_parley_defence_emblem);
        atackerEmblemView.setImageBitmap(ResByName.countryEmblemById(countryId));

        View defenderEmblem = view.findViewById(R.id.playerEmblem);
        ImageView defenderEmblemView = defenderEmblem.findViewById(R.id.iconCountry);
        defenderEmblemView.setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));

        // The attacker text view shows the player's name and the defender view shows the enemy's
        // name from CountryConstants.namesId.
        attackerCountryTextView.setText(PlayerCountry.getInstance().getResByNameCountry());
        defenderCountryTextView.setText(CountryConstants.namesId[countryId]);

        // A resultWar of 0 shows the red line over the attacker side; any other value shows it
        // over the defender side, and exactly one of the two lines stays visible.
        int lineImageId = R.id.atackerRedLine;
        if (warEndDialog.getResultWar() == 0) {
            view.findViewById(R.id.defenderRedLine).setVisibility(View.GONE);
            view.findViewById(R.id.atackerRedLine).setVisibility(View.VISIBLE);
        } else {
            lineImageId = R.id.defenderRedLine;
            view.findViewById(R.id.defenderRedLine).setVisibility(View.VISIBLE);
            view.findViewById(R.id.atackerRedLine).setVisibility(View.GONE);
        }
        final ImageView redLine = view.findViewById(lineImageId);
        // Posting waits until the text is laid out, because getLineCount reports 0 before layout.
        // One line tilts the line -10 degrees, two lines -15, and 0 or 3+ lines -25.
        defenderCountryTextView.post(() -> {
            int lines = defenderCountryTextView.getLineCount();
            if (lines == 1) {
                redLine.setRotation(-10);
            } else if (lines == 2) {
                redLine.setRotation(-15);
            } else {
                redLine.setRotation(-25);
            }
        });

        closeButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Clears the stored war end, the saved-dialog slot and the engine's isStartDialog
                // flag, in that order, before dismissing.
                InvasionController.getInstance().removeWarEndDialog();
                UpdatesListener.saveCurrentDialog = null;
                GameEngineController.getInstance().isStartDialog = false;
                dismiss();
            }
        });

        ImageView winShield = view.findViewById(R.id.winShield);
        winShield.setImageResource(R.drawable.ic_start_war3d_lose);
        OpenSansTextView textView = (OpenSansTextView) view.findViewById(R.id.title);
        textView.setText(GameEngineController.getString(R.string.message_war_loss));

        // A manual (non-auto) 3D battle is torn down here. It is disposed unless the shared
        // preference isDispose is true, then its instance is deleted and Gdx.gl30 is set to null.
        if (GameController.ourInstance() != null && !GameController.ourInstance().isAuto) {
            if (!GameEngineController.getShared().getBoolean("isDispose", false)) {
                GameController.ourInstance().dispose();
            }
            GameController.ourInstance().deleteGameController();
            Gdx.gl30 = null;
        }

        return view;
    }

    @Override
    public void onDestroy() {
        Map3DActivity.noRestoreBattle = false;
        // The count still includes this instance, so 1 means no other war-end dialog is open. Only
        // then are population and rating refreshed on the hosting activity, the next war dialog
        // scheduled and map movement updated.
        if (countDialog <= 1) {
            Context context = GameEngineController.getContext();

            if (context instanceof BaseActivity) {
                ((BaseActivity) context).populationChanged();
                ((BaseActivity) context).updateRatingUI();
            }

            InvasionController.getInstance().getNextSaveDialogTimeWar(true);
            CalendarController.getInstance().updateMovementOnMapDialog();
        }
        // Decremented after the check so that the check above counts this instance.
        countDialog--;

        UpdatesListener.update(ArmyUnitUpdated.class);

        // The base teardown runs before the population check below.
        super.onDestroy();

        // Skipped during a local or cloud restart. Otherwise, while the pause button is checked, a
        // false result from getHaveResourcesByType against a fifteenth of the player's
        // CountryConstants.populations entry ends the game; an entry of 3000 gives a threshold of
        // 200.0.
        if (!GameEngineController.isRestartInProcess() && !GameEngineController.getInstance().isCloudRestartInProcess()) {
            if (CalendarController.getInstance().getCheckedButton() == R.id.pauseButton &&
                    PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.POPULATION, BigDecimal.valueOf(CountryConstants.populations[PlayerCountry.getInstance().getId()] / 15d)) == false) {
                GameEngineController.getInstance().gameOverByPopulation();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Closes any InstantBuildDialog every time this dialog starts.
        UpdatesListener.close(InstantBuildDialog.class);
    }
}
