/*
 * Sets up the full-screen screen shown before a battle over the next pending invasion, whether the
 * player is attacking or defending. onCreateView takes that invasion from InvasionController and
 * fills the player and enemy unit maps. Where the counts come from depends on which side invaded.
 * It then shows both sides' strength from totalArmyPotential, a per-type comparison list and a
 * strength bar. Three tabs leave the dialog: attack (a formation panel or straight to the 3D map),
 * auto-resolve, and retreat. The shared touchFlag guard and UpdatesListener.saveCurrentDialog are
 * set and cleared along these exits, and adapterUnit must exist before the unit buttons or
 * show3dMapDialog use it.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.StartUnitWar3dAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.StartWar3dAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AlliedArmyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CampaignsViewController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.UserSettingsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.TypeObjects;
import com.garvavo.alternativehistory20tgcentury.premium.factories.ArmyUnitFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.DataSaveFor3DBattle;
import com.garvavo.alternativehistory20tgcentury.premium.helperClass.EnumMapInstanceCreator;
import com.garvavo.alternativehistory20tgcentury.premium.models.AlliedArmy;
import com.garvavo.alternativehistory20tgcentury.premium.models.ArmyUnit;
import com.garvavo.alternativehistory20tgcentury.premium.models.Country;
import com.garvavo.alternativehistory20tgcentury.premium.models.Invasion;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.GlideRequestListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.RandomHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen, non-cancelable dialog that blocks one-click listeners from attach until dismiss and
 * registers itself as the saved current dialog while a valid invasion is shown.
 */
public class StartWar3dDialog extends BaseFullScreenDialog {

    /**
     * Largest player count among unit types other than horseman, siege weapon and warship, read
     * through intValue. It decides which of the 1/2/3 formation buttons stay visible, and a value
     * of 1 also makes the attack tab skip the formation panel.
     */
    private int maxUnit = 0;

    /**
     * Both maps are keyed by unit type; playerArmy only ever receives counts above zero, while
     * enemyArmy holds every type, zeros included, when the player is defending.
     */
    private HashMap<ArmyUnitType, BigInteger> playerArmy = new HashMap<>();
    private HashMap<ArmyUnitType, BigInteger> enemyArmy = new HashMap<>();

    /**
     * Display strengths from totalArmyPotential, already divided by ten; they also drive the
     * strength bar.
     */
    private BigDecimal enemyArmyPotential, playerArmyPotential;

    /**
     * Taken from InvasionController.getNextSaveWar in onCreateView; onResume dismisses the dialog
     * once no invasion with this id exists.
     */
    private int invasionId = 0;

    private OpenSansTextView enemyPower, playerPower;

    private StartWar3dAdapter adapter;

    private StartUnitWar3dAdapter adapterUnit;

    /**
     * Set while a tab action runs so a second tap is ignored until the action resets it or the
     * retreat confirmation's cancel callback clears it.
     */
    private boolean touchFlag;

    /**
     * The opposing country: the invasion target when the player invades, the invader when the
     * player defends.
     */
    private int enemyId;

    /**
     * Becomes true after the first background image loads, so the second load can reveal the
     * dialog.
     */
    private boolean loadingFlag = false;

    private ImageView unitOne, unitTwo, unitThree;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        OnOneClickListener.disableClicks();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        OnOneClickListener.enableClicks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateViewTheme();

        // Inflated with no parent, so layout params come only from the XML and the margin code
        // below.
        final View rootView = inflater.inflate(R.layout.dialog_start_war3d, null, false);
        if (rootView == null) {
            dismiss();
            return null;
        }
        // Taking focus and disabling cancel keeps the back key and outside taps from closing the
        // dialog; only the tabs can close it.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        setCancelable(false);

        // Each background load dismisses the dialog if it fails and calls loadingListener if it
        // succeeds; only after both succeed does baseDialog become visible.
        Glide.with(GameEngineController.getContext())
                .load(R.drawable.ic_start_war3d_background)
                .listener(new GlideRequestListener<>(this::dismiss, () -> loadingListener(rootView)))
                .into((ImageView) rootView.findViewById(R.id.backgroundBattle));

        Glide.with(GameEngineController.getContext())
                .load(R.drawable.ic_start_war3d_papyrus)
                .listener(new GlideRequestListener<>(this::dismiss, () -> loadingListener(rootView)))
                .into((ImageView) rootView.findViewById(R.id.background));

        DisplayMetricsHelper displayMetrics = GameEngineController.getDisplayMetrics();
        GameEngineController.disableClicks();

        // Margins scale with the screen. For example, on 1920x1080 the left margin is 1920/9.643 ≈
        // 199, top 1080/11 = 98, right 1920/9.31 ≈ 206 and bottom 1080/19 = 56. Both content
        // panels get identical margins, so switching between them keeps the same area.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)
                rootView.findViewById(R.id.content).getLayoutParams();
        marginLayoutParams.setMargins(
                (int) (DisplayMetricsHelper.getScreenWidth() / 9.643),
                DisplayMetricsHelper.getScreenHeight() / 11,
                (int) (DisplayMetricsHelper.getScreenWidth() / 9.31),
                DisplayMetricsHelper.getScreenHeight() / 19);

        ViewGroup.MarginLayoutParams marginLayoutParamsAnother = (ViewGroup.MarginLayoutParams)
                rootView.findViewById(R.id.contentTwo).getLayoutParams();
        marginLayoutParamsAnother.setMargins(
                (int) (DisplayMetricsHelper.getScreenWidth() / 9.643),
                DisplayMetricsHelper.getScreenHeight() / 11,
                (int) (DisplayMetricsHelper.getScreenWidth() / 9.31),
                DisplayMetricsHelper.getScreenHeight() / 19);


        ViewGroup.LayoutParams layoutParams = rootView.findViewById(R.id.background).getLayoutParams();
        // The papyrus background takes 85% of the screen height, e.g. 918 px on a 1080 px screen.
        layoutParams.height = (int) (DisplayMetricsHelper.getScreenHeight() * 0.85);

        unitOne = (ImageView) rootView.findViewById(R.id.unitOne);
        unitTwo = (ImageView) rootView.findViewById(R.id.unitTwo);
        unitThree = (ImageView) rootView.findViewById(R.id.unitThree);

        playerPower = (OpenSansTextView) rootView.findViewById(R.id.playerPower);
        enemyPower = (OpenSansTextView) rootView.findViewById(R.id.enemyPower);

        ImageView img = rootView.findViewById(R.id.viewConst2);
        img.setVisibility(View.VISIBLE);


        // Each formation button shows itself at full opacity, dims the other two to 0.7 and passes
        // its count (1 to 3) to adapterUnit. adapterUnit is only assigned at the end of
        // onCreateView, but clicks can only arrive after that.
        unitThree.setOnClickListener(new OnOneClickListener(true) {
            @Override
            public void onOneClick(View view) {
                unitThree.setAlpha(1f);
                unitTwo.setAlpha(0.7f);
                unitOne.setAlpha(0.7f);
                adapterUnit.armyChangeCount(3);
            }
        });

        unitTwo.setOnClickListener(new OnOneClickListener(true) {
            @Override
            public void onOneClick(View view) {
                unitThree.setAlpha(0.7f);
                unitTwo.setAlpha(1f);
                unitOne.setAlpha(0.7f);
                adapterUnit.armyChangeCount(2);
            }
        });

        unitOne.setOnClickListener(new OnOneClickListener(true) {
            @Override
            public void onOneClick(View view) {
                unitThree.setAlpha(0.7f);
                unitTwo.setAlpha(0.7f);
                unitOne.setAlpha(1f);
                adapterUnit.armyChangeCount(1);
            }
        });

        // The parley and emblem views come from two included layouts that share ids, so each
        // lookup goes through its parent block first.
        ImageView playerParley = rootView.findViewById(R.id.playerParleyEmblem).findViewById(R.id.iconParley);
        ImageView enemyParley = rootView.findViewById(R.id.enemyParleyEmblem).findViewById(R.id.iconParley);
        ImageView iconEnemy = rootView.findViewById(R.id.enemyParleyEmblem).findViewById(R.id.iconCountry);
        ImageView iconPlayer = rootView.findViewById(R.id.playerParleyEmblem).findViewById(R.id.iconCountry);
        ImageView imgOne = rootView.findViewById(R.id.countryEmblemBackground);
        ImageView imgTwo = rootView.findViewById(R.id.enemyEmblemBackground);

        imgOne.setBackground(new BitmapDrawable(getResources(), displayMetrics.getBitmap("icMapEmblem")));
        imgTwo.setBackground(new BitmapDrawable(getResources(), displayMetrics.getBitmap("icMapEmblem")));

        final ImageView countryEmblem = (ImageView) rootView.findViewById(R.id.countryEmblem);
        final ImageView enemyEmblem = (ImageView) rootView.findViewById(R.id.enemyEmblem);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.armyRecView);

        countryEmblem.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(PlayerCountry.getInstance().getId()));
        iconPlayer.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(PlayerCountry.getInstance().getId()));

        // An invasion that is gone, or one the player has no army for, closes the dialog before
        // any army data or listeners are set up.
        invasionId = InvasionController.getInstance().getNextSaveWar();
        final Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);

        if (invasion == null || InvasionController.getInstance().playerNotHaveArmy(invasion)) {
            dismiss();
            return rootView;
        }
        // Registered only after the guard above, and cleared again on every exit path below.
        UpdatesListener.saveCurrentDialog = this;

        // When the player defends, the icons switch to a shield and a sword rotated 180 degrees.
        if (invasion.getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
            img.setImageResource(R.drawable.ic_start_war3d_shield);
            ImageView imgg = rootView.findViewById(R.id.viewConst4);
            imgg.setImageResource(R.drawable.ic_start_war3d_sword);
            imgg.setRotation(180);

        }
        playerParley.setImageResource(R.drawable.ic_parley_attack_emblem);
        enemyParley.setImageResource(R.drawable.ic_parley_defence_emblem);

        // Player is the invader. Allied armies are turned off both on the controller and in shared
        // preferences so the flag survives a restart.
        if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            GameEngineController.getInstance().isAlliedArmies = false;
            GameEngineController.getShared().edit().putBoolean("isAlliedArmies", false).apply();


            // Only positive counts enter playerArmy. For example, infantry 3 and horseman 5 give
            // maxUnit 3, because horsemen are excluded.
            for (ArmyUnitType type : ArmyUnitType.values()) {
                BigInteger count = invasion.getAmountByType(type);
                if (count.compareTo(BigInteger.ZERO) > 0) {
                    playerArmy.put(type, count);
                    if (count.intValue() > maxUnit && type != ArmyUnitType.HORSEMAN && type != ArmyUnitType.SIEGE_WEAPON && type != ArmyUnitType.WARSHIP) {
                        maxUnit = count.intValue();
                    }
                }
            }
            enemyId = invasion.getTargetCountryId();

            // Defending amounts are strings, parsed as BigDecimal and truncated toward zero, so
            // "12.7" becomes 12.
            for (ArmyUnit unit : InvasionController.getInstance().getDefendingArmyForCountry(invasion.getTargetCountryId())) {
                enemyArmy.put(unit.getType(), new BigDecimal(unit
                        .getAmount()).setScale(0, BigDecimal.ROUND_DOWN).toBigInteger());
            }
            enemyEmblem.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(invasion.getTargetCountryId()));
            iconEnemy.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(invasion.getTargetCountryId()));

        } else {
            // Player is defending. Only whether any allied army arrived is used here, but
            // getAlliedArmies also refreshes the armies of the allies' target countries.
            ArrayList<HashMap<ArmyUnitType, BigInteger>> list = getAlliedArmies();
            if (list.size() > 0) {
                GameEngineController.getInstance().isAlliedArmies = true;
                GameEngineController.getShared().edit().putBoolean("isAlliedArmies", true).apply();
            } else {
                GameEngineController.getInstance().isAlliedArmies = false;
                GameEngineController.getShared().edit().putBoolean("isAlliedArmies", false).apply();
            }
            // Every unit type is copied, zero counts included, so the comparison list has an enemy
            // entry for each type.
            for (ArmyUnitType type : ArmyUnitType.values()) {
                BigInteger count = invasion.getAmountByType(type);
                enemyArmy.put(type, count);
            }
            enemyId = invasion.getInvaderCountryId();
            // Counts are parsed as whole numbers. Zero counts are left out of playerArmy, but each
            // type still goes through the maxUnit check.
            for (ArmyUnit unit : InvasionController.getInstance().getDefendingArmyForPlayerCountry()) {
                BigInteger count = new BigInteger(unit.getAmount());
                if (count.compareTo(BigInteger.ZERO) > 0) {
                    playerArmy.put(unit.getType(), count);
                }
                if (count.intValue() > maxUnit && unit.getType() != ArmyUnitType.HORSEMAN && unit.getType() != ArmyUnitType.SIEGE_WEAPON && unit.getType() != ArmyUnitType.WARSHIP) {
                    maxUnit = count.intValue();
                }
            }

            enemyEmblem.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(invasion.getInvaderCountryId()));
            iconEnemy.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(invasion.getInvaderCountryId()));

            // A defender cannot retreat, so the retreat block is hidden.
            rootView.findViewById(R.id.retreatBlock).setVisibility(View.GONE);
        }


        // A largest count of 1 leaves only the one-unit button; 2 hides the three-unit button.
        if (maxUnit == 1) {
            unitTwo.setVisibility(View.GONE);
            unitThree.setVisibility(View.GONE);
        }
        if (maxUnit == 2) {
            unitThree.setVisibility(View.GONE);
        }


        // The player's strength uses its own upgraded unit strengths and defence spending, and the
        // enemy's uses default strengths and its country ratio.
        playerArmyPotential = totalArmyPotential(playerArmy, PlayerCountry.getInstance().getId());
        enemyArmyPotential = totalArmyPotential(enemyArmy, enemyId);

        playerPower.setText(NumberHelp.get(playerArmyPotential).concat(" -"));
        enemyPower.setText("- ".concat(NumberHelp.get(enemyArmyPotential)));
        adapter = new StartWar3dAdapter(getContext(), playerArmy, enemyArmy, enemyId);
        recyclerView.setAdapter(adapter);
        // The progress bar set next shows the player's share of the total strength in whole
        // percent. For example, player 300 and enemy 100 give 30000 / 400 = 75.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        ((ProgressBar) rootView.findViewById(R.id.mapCountryDialogForcesProgressBar)).setProgress(playerArmyPotential.multiply(BigDecimal.valueOf(100)).divide(playerArmyPotential.add(enemyArmyPotential), 0, BigDecimal.ROUND_DOWN).intValue());

        // Re-enables clicks and checks the army again, because it may have changed since the
        // dialog opened. A single non-excluded unit or a siege/warship-only army goes straight to
        // the 3D map. An annexed target returns the army. Otherwise the formation panel replaces
        // the overview.
        rootView.findViewById(R.id.tabAttack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!touchFlag) {
                    touchFlag = true;
                    OnOneClickListener.enableClicks();
                    if (InvasionController.getInstance().playerNotHaveArmy(invasion)) {
                        UpdatesListener.saveCurrentDialog = null;
                        dismiss();
                        return;
                    }
                    if (invasion.getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
                        Country country = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId());
                        CountriesController.getInstance().updateCountryArmy(country);
                    }
                    if (maxUnit==1 || isOnlyBoatBomberSubmarine(playerArmy)) {
                        show3dMapDialog();
                    } else {
                        if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId() &&
                                CountriesController.getInstance().getCountryById(invasion.getTargetCountryId()) == null) {
                            showDialogAndReturnArmy(invasion);
                        } else {
                            rootView.findViewById(R.id.content).setVisibility(View.GONE);
                            rootView.findViewById(R.id.contentTwo).setVisibility(View.VISIBLE);
                            OpenSansTextView title = (OpenSansTextView) rootView.findViewById(R.id.title);
                            title.setText(R.string.formation_untis);
                        }
                    }
                    touchFlag = false;
                }
            }
        });

        // Dismisses first, then disposes any saved 3D game before the battle is resolved
        // automatically by startBattleOnPlayer or the army is returned because the target no
        // longer exists.
        rootView.findViewById(R.id.tabAuto).setOnClickListener(new OnOneClickListener(true) {
            @Override
            public void onOneClick(View v) {
                if (!touchFlag) {
                    touchFlag = true;
                    enableClicks();

                    UpdatesListener.saveCurrentDialog = null;
                    StartWar3dDialog.this.dismiss();
                    if (InvasionController.getInstance().playerNotHaveArmy(invasion)) {
                        return;
                    }
                    if (GameEngineController.getSave3DGameController() != null) {
                        GameEngineController.getSave3DGameController().dispose();
                    }

                    if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId() &&
                            CountriesController.getInstance().getCountryById(invasion.getTargetCountryId()) == null) {
                        showDialogAndReturnArmy(invasion);
                    } else {
                        InvasionController.getInstance().startBattleOnPlayer(invasionId);
                    }
                    touchFlag = false;
                }

            }
        });

        // The start button on the formation panel opens the 3D map with the count picked through
        // the unit buttons.
        final OpenSansTextView startBattle = rootView.findViewById(R.id.startBattle);
        startBattle.setAllCaps(true);
        startBattle.setOnClickListener(new OnOneClickListener(true) {
            @Override
            public void onOneClick(View view) {
                show3dMapDialog();
            }
        });

        // Closes any military confirmation dialog still open so it cannot stack with this one.
        UpdatesListener.close(BaseConfirmationMilitaryDialog.class);
        // If the target country is gone, the army is returned without asking and the next war
        // dialog is scheduled. Otherwise a confirmation is shown. Confirming drops the invasion
        // from the count, brings the army back and closes through super.dismiss. If the player is
        // not at war with the target, its relationship becomes 5 plus randomBetween(0, 10).
        // Cancelling only clears touchFlag.
        rootView.findViewById(R.id.tabBack).setOnClickListener(new OnOneClickListener(true) {
            @Override
            public void onOneClick(View v) {
                if (!touchFlag) {
                    touchFlag = true;
                    enableClicks();

                    if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId() &&
                            CountriesController.getInstance().getCountryById(invasion.getTargetCountryId()) == null) {
                        UpdatesListener.saveCurrentDialog = null;
                        showDialogAndReturnArmy(invasion);
                        dismiss();
                        InvasionController.getInstance().getInvasionCount().remove(String.valueOf(invasionId));
                        InvasionController.getInstance().updateHashSet();
                        InvasionController.getInstance().getNextSaveDialogTimeWar(true);
                        touchFlag = false;
                    } else {
                        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                                new BundleUtil()
                                        .mes(GameEngineController.getString(R.string.troops_retreat))
                                        .mesTwo(GameEngineController.getString(R.string.chance))
                                        .bool(false)
                                        .confirm(StorageListener.put(() -> {
                                            UpdatesListener.saveCurrentDialog = null;
                                            InvasionController.getInstance().getInvasionCount().remove(String.valueOf(invasionId));
                                            InvasionController.getInstance().updateHashSet();
                                            InvasionController.getInstance().backArmy(playerArmy, invasionId);
                                            StartWar3dDialog.super.dismiss();
                                            Country country1 = CountriesController.getInstance().getCountryById(invasion.getTargetCountryId());
                                            if (country1 != null) {
                                                if (!InvasionController.getInstance().isPlayerInWarWithCountry(invasion.getTargetCountryId())) {
                                                    country1.setRelationship(5 + RandomHelper.randomBetween(0, 10));
                                                }
                                            }
                                        }))
                                        .negate(StorageListener.put(() -> touchFlag = false))
                                        .put("callNoBeforeDismiss", true)
                                        .get()
                        );
                    }
                }
            }
        });

        // Created last; the unit buttons and show3dMapDialog read it, and it holds the player's
        // per-type counts for the chosen formation.
        adapterUnit = new StartUnitWar3dAdapter(getContext(), playerArmy);
        RecyclerView recyclerViewUnit = (RecyclerView) rootView.findViewById(R.id.unitRecView);
        recyclerViewUnit.setAdapter(adapterUnit);
        recyclerViewUnit.setLayoutManager(new GridLayoutManager(getContext(), 1));
        return rootView;
    }

    // The loading view is shown once both background images have loaded
    private void loadingListener(final View rootView) {
        // Either background may finish first; the first success only sets the flag and the second
        // shows the content.
        if (loadingFlag) {
            rootView.findViewById(R.id.baseDialog).setVisibility(View.VISIBLE);
        } else {
            loadingFlag = true;
        }
    }

    @Override
    public void onResume() {
        // If another instance of this dialog is in the fragment manager, that one is dismissed so
        // only the resumed dialog remains.
        List<Fragment> listF = getActivity().getSupportFragmentManager().getFragments();
        for (Fragment fragment : listF) {
            if (fragment instanceof StartWar3dDialog && fragment != this) {
                KievanLog.main("StartWar3dDialog -> onResume() - close duplicate dialog");
                ((StartWar3dDialog) fragment).dismiss();
            }
        }

        // Also closes when isNoFragment(DEFEAT) returns false or the invasion has been removed in
        // the meantime.
        BaseActivity baseActivity = (BaseActivity) GameEngineController.getContext();
        if (!baseActivity.isNoFragment(EventType.DEFEAT) || InvasionController.getInstance().getInvasionById(invasionId) == null) {
            dismiss();
        }
        super.onResume();
    }

    private void show3dMapDialog() {
        // Opens the 3D map and records that it is open both in the save repository and in user
        // settings, then drops this invasion from the pending count and stores its id in the saved
        // 3D game controller.
        GameEngineController.onEvent(EventType.OPEN_3D_MAP_DIALOG, null);
        GameEngineController.disableClicks();
        GameEngineController.getSave3DRepository().setMapOpen(true);
        UserSettingsController.getInstance().saveMapOpen(GameEngineController.getSave3DRepository().isMapOpen());

        UpdatesListener.saveCurrentDialog = null;
        InvasionController.getInstance().getInvasionCount().remove(String.valueOf(invasionId));
        InvasionController.getInstance().updateHashSet();

        GameEngineController.getSave3DGameController().invasionId = invasionId;
        GameEngineController.getSave3DGameController().saveIdInvasion();

        // Gson needs the EnumMap instance creator to handle the EnumMap<TypeObjects, Integer[]>
        // type written below.
        Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<EnumMap<TypeObjects, Integer[]>>() {}.getType(),
                new EnumMapInstanceCreator<TypeObjects>(TypeObjects.class)).create();
            // Each army unit type is mapped to its 3D type. Types the player has get the count
            // chosen in adapterUnit, found by the type's index in the adapter's unit list, and
            // types it lacks get {0, 0}. The second array element is always 0 here.
            for (ArmyUnitType type : ArmyUnitType.values()) {
                if (playerArmy.containsKey(type)) {
                    GameEngineController.getSave3DGameController().countDetachmentsOnStart.put(ArmyUnitFactory.get3DUnitTypeByUnits(type), new Integer[]{adapterUnit.getArmyUnitsCount().get(
                            ArmyUnitFactory.getIndexByType(new ArrayList<>(adapterUnit.getArmyUnits()), type)), 0});
                } else {
                    GameEngineController.getSave3DGameController().countDetachmentsOnStart.put(ArmyUnitFactory.get3DUnitTypeByUnits(type), new Integer[]{0, 0});
                }
            }
            // The start counts are kept both as JSON in DataSaveFor3DBattle and through the
            // controller's own save.
            DataSaveFor3DBattle.setCount(gson.toJson(GameEngineController.getSave3DGameController().countDetachmentsOnStart));
            GameEngineController.getSave3DGameController().saveCountDetachmentsOnStart();

        DataSaveFor3DBattle.setInvasionId(invasionId);
        // The invasion is looked up again by id; this class only removes it from the invasion
        // count, not from the invasions themselves.
        DataSaveFor3DBattle.setIsPlayerAttack(InvasionController.getInstance().getInvasionById(invasionId).getInvaderCountryId() == PlayerCountry.getInstance().getId());
        dismiss();

    }

    /**
     * Returns true when every key is SIEGE_WEAPON or WARSHIP, and also for an empty map. Any other
     * type returns false at once.
     */
    private boolean isOnlyBoatBomberSubmarine(HashMap<ArmyUnitType, BigInteger> armyDetachment) {

        for (Map.Entry<ArmyUnitType, BigInteger> entry : armyDetachment.entrySet()) {
            if (entry.getKey() == ArmyUnitType.SIEGE_WEAPON || entry.getKey() == ArmyUnitType.WARSHIP) {
            } else {
                return false;
            }
        }
        return true;
    }
    /**
     * Shows the annexed-country info, returns the invading army, and resumes the calendar and
     * clicks only when at most one invasion remains in the count.
     */
    private void showDialogAndReturnArmy(final Invasion invasion) {
        GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                .mes(GameEngineController.getString(R.string.trade_annexed_country_name))
                .get());
        InvasionController.getInstance().returnInvasion(invasion);
        if (InvasionController.getInstance().getInvasionCount().size() <= 1) {
            CalendarController.getInstance().resumeGame();
            GameEngineController.enableClicks();
        }
    }

    /**
     * Sums amount × strength per type, with each strength truncated to an integer, then scales by
     * defence. For the player the factor is 1 + defence gold / 15750, rounded to two places; for
     * other countries with an id below 1000 it is 1 + their defence ratio. A positive total under
     * 10 is raised to 10, and the result is divided by 10 and rounded down. For example, 50 units
     * of strength 4 with 7875 defence gold give 200 × 1.50 = 300, shown as 30, and a total of 3
     * becomes 10 and is shown as 1.
     */
    private BigDecimal totalArmyPotential(HashMap<ArmyUnitType, BigInteger> armyMap, final int countryId) {
        BigDecimal total = BigDecimal.ZERO;

        for (Map.Entry<ArmyUnitType, BigInteger> entry : armyMap.entrySet()) {
            ArmyUnit unit = new ArmyUnit(countryId, entry.getKey(), String.valueOf(entry.getValue()),
                    ArmyUnitFactory.getDefaultStrengthForType(entry.getKey()));
            // For the player, the ArmyUnit built above only provides the amount; the strength
            // comes from PlayerCountry's unit including level and officers. Other countries use
            // the default strength with level.
            if (countryId == PlayerCountry.getInstance().getId()) {
                total = total.add(new BigDecimal(unit.getAmount())
                        .multiply(PlayerCountry.getInstance().getArmyUnitByType(entry.getKey())
                                .getStrengthWithLevelAndOfficers()
                                .setScale(0, RoundingMode.DOWN)));
            } else {
                total = total.add(new BigDecimal(unit.getAmount())
                        .multiply(new BigDecimal(unit.getStrengthWithLevel())
                                .setScale(0, RoundingMode.DOWN)));

            }
        }

        if(PlayerCountry.getInstance().getId() == countryId) {
            total = total.multiply(BigDecimal.ONE.add(new BigDecimal(
                    MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.DEFENCE))
                    .divide(new BigDecimal(15750), 2, RoundingMode.HALF_DOWN)));
        } else if (countryId < 1000) {
            total = total.multiply(new BigDecimal(CountryConstants.defenceMinistryRatio[countryId]).add(BigDecimal.ONE));
        }

        if (total.compareTo(BigDecimal.ZERO) > 0 && total.compareTo(BigDecimal.TEN) < 0) {
            total = BigDecimal.TEN;
        }

        return total.divide(BigDecimal.TEN, 0, RoundingMode.DOWN);
    }

    /**
     * Scans the campaign action list for allied-army-arrived entries and builds a map of every
     * unit type for each matching allied army. While scanning, it refreshes the army of each
     * ally's target country that still exists.
     */
    private ArrayList<HashMap<ArmyUnitType, BigInteger>> getAlliedArmies() {
        ArrayList<HashMap<ArmyUnitType, BigInteger>> bots = new ArrayList<>();
        for (int i = 0; i < CampaignsViewController.getInstance().getActionList().size(); i++) {
            if (CampaignsViewController.getInstance().getActionList().get(i).getType(true).equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT)) {
                AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyById(CampaignsViewController.getInstance().getActionList().get(i).getUniqueId());
                HashMap<ArmyUnitType, BigInteger> armyMap = new HashMap<>();
                for (ArmyUnitType unitType : ArmyUnitType.values()) {
                    armyMap.put(unitType, alliedArmy.getAmountByType(unitType));
                }
                bots.add(armyMap);
                Country alliedCountry = CountriesController.getInstance().getCountryById(alliedArmy.getTargetCountryId());
                if(alliedCountry != null) {
                    CountriesController.getInstance().updateCountryArmy(alliedCountry);
                }
            }
        }
        return bots;
    }
}
