/*
 * Shows the outcome of a won war against one country and lets the player retreat, annex, plunder
 * or close. onCreateView takes a WarEndDialogItem from InvasionController, copies its ids and
 * rewards into fields, fills the views and wires one listener per button. The retreat, plunder,
 * close and completed annex paths each call removeWarEndDialog, clear
 * UpdatesListener.saveCurrentDialog and isStartDialog, then dismiss. The annex path only sets
 * destroyCountry; onDestroy reads that flag and deletes the country there. onResume dismisses any
 * other WarEndDialog that shows the same invasion id.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryDistances;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.Map3DActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.WarCasualtiesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AchievementController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AlliedArmyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MessagesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers3DBattle.GameController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.AchievementType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.messages.Message;
import com.garvavo.alternativehistory20tgcentury.premium.messages.WarWinMessage;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.DomesticResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.FossilResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryResources;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.WarEndDialogItem;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseRepositoryImpl;
import com.garvavo.alternativehistory20tgcentury.premium.repository.InvasionRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MessagesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.updated.ArmyUnitUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class WarEndDialog extends BaseDialog {

    /**
     * Id of the war message for this result; -1 means there is none, and every use of it below is
     * guarded by that check.
     */
    private int messageId;
    /**
     * Travel days for a plunder caravan; the plunder handler replaces a value of zero or less with
     * the table distance between the two countries.
     */
    private int daysReturn;
    private int gemsCount;
    private Context context;
    private Country country;
    private WarCasualtiesAdapter adapter;
    private WarEndDialogItem warEndDialog;
    /**
     * Set only by the annex handler, and read in onDestroy to decide whether the defeated country
     * is deleted.
     */
    private boolean destroyCountry;
    private int invasionId;
    private int countryId;
    private ImageView annexButtonView;

    /**
     * Read by onResume of another instance to find dialogs for the same war.
     */
    public int getCountryId() {
        return countryId;
    }

    public int getInvasionId() {
        return invasionId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class returns null when it cannot build the layout, and the dialog then closes
        // itself without showing anything.
        View parent = super.onCreateView(inflater, DialogImageType.MEGA_90, R.layout.dialog_war_end, false);
        if (parent == null) {
            dismiss();
            return null;
        }
        UpdatesListener.close(CountryInfoAllDialog.class);

        // The current war result is the default; in non-GL30 mode an entry in the not-GL30 map,
        // keyed by the value in the arguments, replaces it when present.
        warEndDialog = InvasionController.getInstance().getCurrentWarEnd();
        if (!GameEngineController.isGL30 && getArguments() != null) {
            WarEndDialogItem warEnd = InvasionController.getInstance().getNotGL30Battle().get(BundleUtil.getCountyId(getArguments()));
            if (warEnd != null) {
                warEndDialog = warEnd;
            }
        }
        if (warEndDialog == null) {
            dismiss();
            return null;
        }
        context = GameEngineController.getContext();
        Glide.with(context).load(R.drawable.ic_war_end).into(backgroundView);

        OpenSansButton closeDialog = (OpenSansButton) parent.findViewById(R.id.closeDialog);
        messageId = warEndDialog.getMessageId();
        daysReturn = warEndDialog.getDaysReturn();
        gemsCount = warEndDialog.getGemsReward();
        countryId = warEndDialog.getCountryId();
        invasionId = warEndDialog.getInvasionId();
        // The invasion id is dropped from the invasion count before the null-country check below,
        // so it is removed even if the dialog then closes early.
        InvasionController.getInstance().getInvasionCount().remove(String.valueOf(invasionId));
        InvasionController.getInstance().updateHashSet();
        country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        Invasion invasion = InvasionController.getInstance().getInvasionById(warEndDialog.getInvasionId());
        // Shows the close button and hides the annex block only when the message is a
        // WarWinMessage and either the invasion is gone but a message exists, or the invasion
        // still exists and the player was not its invader.
        if( ((invasion == null && messageId != -1) || (invasion != null && invasion.getInvaderCountryId() != PlayerCountry.getInstance().getId())) && MessagesController.getInstance().getMessageById(messageId) instanceof WarWinMessage) {
            closeDialog.setVisibility(View.VISIBLE);
            parent.findViewById(R.id.annexBlock).setVisibility(View.GONE);
        }

        if (country == null) {
            dismiss();
            return null;
        }
        // Closes any other instant dialog and registers this one as the current saved dialog, so
        // the button handlers must clear saveCurrentDialog again.
        if (context instanceof BaseActivity) ((BaseActivity) context).destroyAnotherInstantDialog();
        UpdatesListener.saveCurrentDialog = this;
        adapter = new WarCasualtiesAdapter(getContext(), warEndDialog);
        RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.casualtiesRecView);
        recyclerView.setAdapter(adapter);
        // A one-column grid lays the casualty rows out as a single vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        adapter.notifyDataSetChanged();

        OpenSansTextView attacker = (OpenSansTextView) parent.findViewById(R.id.attacker);
        OpenSansTextView defender = (OpenSansTextView) parent.findViewById(R.id.defender);
        annexButtonView = (ImageView) parent.findViewById(R.id.annexButton);
        ImageView resButtonView = (ImageView) parent.findViewById(R.id.plunderButton);
        ImageView retreatButtonView = (ImageView) parent.findViewById(R.id.retreatButton);
        OpenSansTextView gemsReward = (OpenSansTextView) parent.findViewById(R.id.gemsReward);
        LinearLayout gemsLinear = (LinearLayout) parent.findViewById(R.id.downLinear);

        // The gems row is shown only for a positive reward, with the label and the
        // NumberHelp-formatted count joined by a colon under Locale.US.
        if (gemsCount > 0) {
            gemsLinear.setVisibility(View.VISIBLE);
            gemsReward.setText(String.format(Locale.US, "%s: %s", GameEngineController.getString(R.string.gems_finds), NumberHelp.get(gemsCount)));
        } else {
            gemsLinear.setVisibility(View.GONE);
        }

        View enemyEmblem = parent.findViewById(R.id.enemyEmblem);
        ImageView iconParley = (ImageView) enemyEmblem.findViewById(R.id.iconParley);
        iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);
        ImageView iconCountry = (ImageView) enemyEmblem.findViewById(R.id.iconCountry);
        iconCountry.setImageBitmap(ResByName.countryEmblemById(countryId));

        View playerEmblem = parent.findViewById(R.id.playerEmblem);
        // The emblem layout is reused for the player, so the same iconCountry id is looked up
        // again inside the player's emblem view.
        iconCountry = playerEmblem.findViewById(R.id.iconCountry);
        iconCountry.setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));

        // Must run after annexButtonView is assigned above, since updateAnnexButton sets that
        // view's alpha.
        updateAnnexButton();
        attacker.setText(PlayerCountry.getInstance().getResByNameCountry());
        defender.setText(CountryConstants.namesId[countryId]);
        ImageView defenderRedLine = (ImageView) parent.findViewById(R.id.defenderRedLine);
        // getLineCount is only known after layout, so the check is posted; one line gives -10
        // degrees, two give -15, and zero or three or more give -25.
        defender.post(() -> {
            int lineCount = defender.getLineCount();
            if (lineCount == 1) {
                defenderRedLine.setRotation(-10);
            } else if (lineCount == 2) {
                defenderRedLine.setRotation(-15);
            } else {
                defenderRedLine.setRotation(-25);
            }
        });

        // The first-win achievement is granted only while its stored value is zero, while the win
        // counter increases each time this view is built.
        if (AchievementController.getInstance().getLocalAchievements().getMilitaryFirstWin() == 0) {
            AchievementController.getInstance().applyAchievement(AchievementType.MILITARY_FIRST_WIN);
        }
        AchievementController.getInstance().countPlayerBattleWin();

        retreatButtonView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                KievanLog.user("WarEndDialog -> clicked Retreat");
                Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);
                // When the player has no sea access, the invasion's warships are set to zero
                // before the war result is cleared.
                if (invasion != null && !PlayerCountry.getInstance().isSeaAccess()) {
                    InvasionController.getInstance().setZeroWarship(invasion);
                }
                InvasionController.getInstance().removeWarEndDialog();
                UpdatesListener.saveCurrentDialog = null;
                // Passing false schedules the next saved war dialog time, the same call the close
                // handler makes.
                InvasionController.getInstance().getNextSaveDialogTimeWar(false);
                GameEngineController.getInstance().isStartDialog = false;
                // If the war with this country is over, its relationship is reset to five plus the
                // random value; a random value of 3 gives a relationship of 8.
                if (country != null && !InvasionController.getInstance().isPlayerInWarWithCountry(country.getId())) {
                    int relationship = RandomHelper.randomBetween(0, 10) + 5;
                    country.setRelationship(relationship);
                }
                dismiss();
            }
        });

        annexButtonView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                KievanLog.user("WarEndDialog -> clicked Annex");
                // When annexations are blocked, the handler raises ANNEXED_DATA with true and
                // returns, leaving the dialog open and its state unchanged.
                if (GameEngineController.getInstance().getMeetingsController().getNoAnnexations()) {
                    GameEngineController.onEvent(EventType.ANNEXED_DATA, new BundleUtil().bool(true).get());
                    return;
                }
                InvasionController.getInstance().removeWarEndDialog();
                UpdatesListener.saveCurrentDialog = null;
                // The country is annexed here, but it is deleted only in onDestroy, after
                // destroyCountry is set below and the dialog is dismissed.
                AnnexationController.getInstance().annexCountry(country, invasionId, messageId);
                destroyCountry = true;
                GameEngineController.getInstance().isStartDialog = false;
                // Allied armies heading to the player whose target country no longer leaves them
                // enough time have their military action cancelled.
                List<AlliedArmy> armies = AlliedArmyController.getInstance().getAllAlliedArmyTravelingToPlayer();
                if (armies.size() > 0) {
                    for (int i = 0; i < armies.size(); i++) {
                        if (!AlliedArmyController.getInstance().isArmyHaveEnoughTime(armies.get(i).getTargetCountryId())) {
                            AlliedArmyController.getInstance().cancelMilitaryAction(armies.get(i));
                        }
                    }
                }
                dismiss();
            }
        });

        resButtonView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
            KievanLog.user("WarEndDialog -> clicked Plunder");
            // For example, a daysReturn of 0 with player id 3 and country id 7 becomes
            // CountryDistances.distances[3][7].
            if (daysReturn <= 0) {
                daysReturn = CountryDistances.distances[PlayerCountry.getInstance().getId()][countryId];
            }
            // hasRes becomes true as soon as any military, fossil or domestic type holds at least
            // one unit; the !hasRes guards skip the later loops once it is found.
            boolean hasRes = false;
            for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
                if (country.getMilitaryResources().getAmountByType(type).compareTo(BigDecimal.ONE) >= 0) {
                    hasRes = true;
                    break;
                }
            }
            for (FossilBuildingType type : FossilBuildingType.values()) {
                if (!hasRes) {
                    if (country.getFossilResources().getAmountByType(type).compareTo(BigDecimal.ONE) >= 0) {
                        hasRes = true;
                        break;
                    }
                }
            }
            for (DomesticBuildingType type : DomesticBuildingType.values()) {
                if (!hasRes) {
                    if (country.getDomesticResources().getAmountByType(type).compareTo(BigDecimal.ONE) >= 0) {
                        hasRes = true;
                        break;
                    }
                }
            }
            // The caravan is created in both cases, but it is filled and sent only when the
            // country has resources, and its id is passed to the message and event below either
            // way.
            Caravan caravan = new Caravan();
            if (hasRes) {
                caravan.setDaysLeft(daysReturn);
                caravan.setTotalDays(daysReturn);
                caravan.setIsTrade(0);
                caravan.setInvasionId(invasionId);
                caravan.setCountryId(PlayerCountry.getInstance().getId());
                // The caravan's resource objects are built from the country's before dropResources
                // runs on the country's own objects, so they are built while the country still
                // holds its stock.
                DomesticResources domesticResources = new DomesticResources(country.getDomesticResources());
                caravan.setDomesticResources(domesticResources);
                FossilResources fossilResources = new FossilResources(country.getFossilResources());
                caravan.setFossilResources(fossilResources);
                MilitaryResources militaryResources = new MilitaryResources(country.getMilitaryResources());
                caravan.setMilitaryResources(militaryResources);
                caravan.setBindToMessage(true);
                caravan.setAttackType(-1);
                country.getDomesticResources().dropResources();
                country.getFossilResources().dropResources();
                country.getMilitaryResources().dropResources();

                // Saves the country and its three emptied resource sets after the drop, so the
                // stored state matches the plundered country.
                DatabaseRepositoryImpl commonRepository = new DatabaseRepositoryImpl();
                commonRepository.update(country);
                commonRepository.update(country.getDomesticResources());
                commonRepository.update(country.getFossilResources());
                commonRepository.update(country.getMilitaryResources());

                GameEngineController.getInstance().getCaravanController().sendCaravan(caravan);
            }
            // The linked WarWinMessage records the caravan id and is marked as not an annexation,
            // then is saved both through DatabaseHelper and through MessagesRepository.
            if (messageId != -1) {
                Message message = MessagesController.getInstance().getMessageById(messageId);
                if (message instanceof WarWinMessage) {
                    WarWinMessage warWinMessage = (WarWinMessage) message;
                    warWinMessage.caravanId = caravan.getCaravanId();
                    warWinMessage.isAnnexation = false;

                    DatabaseHelper.update(warWinMessage.getUpdateWarWin());

                    new MessagesRepository().update(warWinMessage);
                }
            }

            // The TROPHY event receives the caravan id, the return days and annexation set to
            // false.
            Bundle bundle = new Bundle();
            bundle.putInt("caravanId", caravan.getCaravanId());
            bundle.putInt("daysReturn", daysReturn);
            bundle.putBoolean("annexation", false);
            GameEngineController.onEvent(EventType.TROPHY, bundle);

            // As in retreat, a player without sea access has the invasion's warships set to zero.
            Invasion plunderInvasion = InvasionController.getInstance().getInvasionById(invasionId);
            if (plunderInvasion != null && !PlayerCountry.getInstance().isSeaAccess()) {
                InvasionController.getInstance().setZeroWarship(plunderInvasion);
            }
            // The relationship reset matches retreat and close: five plus the random value,
            // applied only if the war with this country has ended.
            if (country != null && !InvasionController.getInstance().isPlayerInWarWithCountry(country.getId())) {
                int relationship = RandomHelper.randomBetween(0, 10) + 5;
                country.setRelationship(relationship);
            }
            InvasionController.getInstance().removeWarEndDialog();
            UpdatesListener.saveCurrentDialog = null;
            GameEngineController.getInstance().isStartDialog = false;
            dismiss();
            }
        });

        closeDialog.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                KievanLog.user("WarEndDialog -> clicked CloseButton");
                if (country != null && !InvasionController.getInstance().isPlayerInWarWithCountry(country.getId())) {
                    int relationship = RandomHelper.randomBetween(0, 10) + 5;
                    country.setRelationship(relationship);
                }
                InvasionController.getInstance().removeWarEndDialog();
                UpdatesListener.saveCurrentDialog = null;
                InvasionController.getInstance().getNextSaveDialogTimeWar(false);
                // Unlike the other handlers, close also refreshes map movement through the
                // calendar controller before dismissing.
                CalendarController.getInstance().updateMovementOnMapDialog();
                GameEngineController.getInstance().isStartDialog = false;
                dismiss();
            }
        });

        // A 3D battle controller that is not in auto mode is disposed unless the shared isDispose
        // flag is already true, then deleted, and Gdx.gl30 is set to null.
        if (GameController.ourInstance() != null && !GameController.ourInstance().isAuto) {
            if (!GameEngineController.getShared().getBoolean("isDispose", false)) {
                GameController.ourInstance().dispose();
            }
            GameController.ourInstance().deleteGameController();
            Gdx.gl30 = null;
        }

        return parent;
    }

    @Override
    public void onDestroy() {
        // Clears the no-restore flag on the map activity once this dialog is gone.
        Map3DActivity.noRestoreBattle = false;
        // The not-GL30 entry is removed here with an Integer key equal to the invasion id, the
        // same id InvasionController sends in the arguments' country id and onCreateView reads.
        InvasionController.getInstance().getNotGL30Battle().remove(Integer.valueOf(invasionId));
        // The country is deleted here rather than in the annex handler, and missions are
        // re-checked afterwards because their availability can depend on the countries that
        // remain.
        if (destroyCountry) {
            GameEngineController.getInstance().getCountriesController().deleteCountry(countryId);
            MissionsController.getInstance().updateAllMissionsAvailability(null);
        }
        // Population and rating views are refreshed whenever the dialog closes, whichever button
        // was used.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).populationChanged();
            ((BaseActivity) context).updateRatingUI();
        }
        UpdatesListener.update(ArmyUnitUpdated.class);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each other WarEndDialog fragment with the same invasion id is dismissed after the game
        // is resumed, so this instance is the one that remains.
        for (Fragment fragment : ((BaseActivity) GameEngineController.getContext()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WarEndDialog && fragment != this) {
                WarEndDialog windDialog = (WarEndDialog) fragment;
                if (windDialog.getInvasionId() == invasionId) {
                    KievanLog.main("WarEndDialog -> onResume() - close duplicate dialog");
                    CalendarController.getInstance().resumeGame();
                    windDialog.dismiss();
                }
            }
        }
    }

    /**
     * The invasion is removed from the repository, the in-memory list and the map movements only
     * when it targets this dialog's country; the dialog is dismissed in every case.
     */
    public void removeInvasionAnnex() {
        Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);
        if(invasion != null && invasion.getTargetCountryId() == country.getId()){
            new InvasionRepository().deleteInTransaction(invasion);
            InvasionController.getInstance().getInvasions().remove(invasion);
            GameEngineController.getInstance().getMapController()
                    .deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
        }
        dismiss();
    }

    /**
     * The annex button is dimmed to 0.7 alpha while annexations are blocked and fully opaque
     * otherwise; its click handler checks the same flag again.
     */
    public void updateAnnexButton() {
        if (GameEngineController.getInstance().getMeetingsController().getNoAnnexations()) {
            annexButtonView.setAlpha(0.7F);
        } else {
            annexButtonView.setAlpha(1.0F);
        }
    }
}
