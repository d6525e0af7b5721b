/*
 * Shows a list of map military movements of one MovementType for one country, or, in multiple
 * mode, for several countries that the player pages through with arrows and side emblems.
 * onCreateView reads the arguments and loads the actions from MapController into
 * militaryActionsForType under the "all" key. configureViews then draws the header, and
 * splitMovementsByCountry groups the same actions under per-country string keys, which feed the
 * adapter. mainPosition indexes countryIds and drives the header emblems, the title and the
 * adapter list. onDayChanged reloads the actions each game day and rebuilds the map and views on
 * the UI thread only when the set of actions differs.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MilitaryCampaignsAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MapController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MovementType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.MilitaryAction;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MovementOnMapDialog extends BaseCloseableDialog
        implements OnDayChanged, MilitaryCampaignsAdapter.OnClickListener {

    private Context context;
    private MilitaryCampaignsAdapter adapter;
    private RecyclerView rvMovements;
    private MovementType type;
    /**
     * Key "all" holds every loaded action. After splitMovementsByCountry, each country id, as a
     * decimal string, maps to that country's subset, so both views of the same actions live in one
     * map.
     */
    private Map<String, List<MilitaryAction>> militaryActionsForType;
    /**
     * Index into countryIds of the country shown in the centre of the multiple header. Nothing
     * sets it in single mode, so it stays 0 there.
     */
    private int mainPosition;
    /**
     * Position-to-country-id table built by getCountries. Keys run from 0 to size - 1, which the
     * wraparound arithmetic of getLeftPosition and getRightPosition relies on.
     */
    private HashMap<Integer, Integer> countryIds;
    /**
     * False on the first header build, so mainPosition starts at 0. onDayChanged sets it so a
     * refresh keeps the current selection, clamped if the country list shrank.
     */
    private boolean isInterfaceUpdate;
    private OpenSansTextView countryTitle;
    private ImageView ivCompass;
    private boolean isMultipleDialog;
    /**
     * Country from the arguments. In multiple mode, configureViews overwrites it with the country
     * selected at build time.
     */
    private int countryId;
    private View view;

    private ImageView centerEmblemIcon;
    private ImageView leftEmblemIcon;
    private ImageView rightEmblemIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = super.onCreateView(inflater, DialogImageType.MEGA_90, R.layout.dialog_movement_on_map, true);
        Bundle bundle = getArguments();
        // Without a view or arguments nothing can be built, so the dialog closes itself and
        // returns no view.
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }
        context = GameEngineController.getContext();
        Glide.with(context)
                .load(R.drawable.ic_war_end)
                .into(backgroundView);

        countryId = BundleUtil.getCountyId(bundle);
        // Only the exact value "multiple" turns on multiple mode; any other string gives a
        // single-country dialog.
        isMultipleDialog = bundle.getString("dialog").equals("multiple");
        type = MovementType.valueOf(bundle.getString("type"));

        // Setting even a null click listener makes the view clickable, so touches on this
        // background are consumed instead of passing through.
        view.findViewById(R.id.notClickBackground).setOnClickListener(null);

        countryTitle = (OpenSansTextView) view.findViewById(R.id.tvCountryName);

        militaryActionsForType = new HashMap<>();
        List<MilitaryAction> militaryActionList = MapController.getInstance().getMilitaryActionsByType(
                type, countryId, isMultipleDialog);
        militaryActionsForType.put(ALL_MOVEMENTS, militaryActionList);

        // With no actions there is nothing to list. The player may instead get a "no information"
        // notice when a bot invasion involves this country.
        if (militaryActionsForType.size() == 0 || militaryActionList.size() == 0) {
            noInformationBotsDialog();
            dismiss();
            return null;
        } else {
            // For a foreign country in single defence mode, the dialog is dropped the same way as
            // for an empty list when every loaded action is ALLIED_ARMY_CAME_BOT. One action of
            // any other type keeps it open.
            if (type == MovementType.DEFENCES && countryId != PlayerCountry.getInstance().getId() && !isMultipleDialog) {
                boolean forBots = true;
                for (MilitaryAction action : militaryActionList) {
                    if (!action.getType(false).equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT)) {
                        forBots = false;
                    }
                }
                if (forBots) {
                    noInformationBotsDialog();
                    dismiss();
                    return null;
                }
            }
            // The id table must exist before the espionage lookup below, which takes it in
            // multiple mode.
            if (isMultipleDialog) {
                countryIds = getCountries(militaryActionsForType.get(ALL_MOVEMENTS));
            }
            // Defence lists also carry espionage entries, looked up by the id table in multiple
            // mode or by the single country otherwise. onDayChanged repeats this, so its
            // comparison sees the same mix.
            if (type.equals(MovementType.DEFENCES)) {
                if (isMultipleDialog) {
                    militaryActionsForType.get(ALL_MOVEMENTS)
                            .addAll(MapController.getInstance().getEspionageForCountries(countryIds, null));
                } else {
                    militaryActionsForType.get(ALL_MOVEMENTS)
                            .addAll(MapController.getInstance().getEspionageForCountries(null, countryId));
                }
            }
        }
        ivCompass = (ImageView) view.findViewById(R.id.ivCompass);

        OpenSansButton cancelButton = (OpenSansButton) view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });

        // Must run before the adapter is built. It fills the per-country keys and, in multiple
        // mode, sets countryId to the selected country whose list the adapter receives.
        configureViews();

        final Dialog dialog = getDialog();
        // A back press dismisses the dialog; returning false leaves the event to default handling
        // as well.
        dialog.setOnKeyListener((DialogInterface dialog1, int keyCode, KeyEvent event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                getDialog().dismiss();
            }
            return false;
        });

        rvMovements = (RecyclerView) view.findViewById(R.id.rvMovementEvents);
        // A one-column grid, which lays the movements out as a plain vertical list.
        GridLayoutManager lnLayoutManager = new GridLayoutManager(context, 1);
        lnLayoutManager.setAutoMeasureEnabled(false);
        rvMovements.setLayoutManager(lnLayoutManager);

        adapter = new MilitaryCampaignsAdapter(getActivity(),
                militaryActionsForType.get(String.valueOf(countryId)),
                this,
                true
        );

        rvMovements.setAdapter(adapter);
        configureCompassImage();

        return view;
    }

    /**
     * enemyCountry is the dialog's country id. Only the header variant matching the mode is made
     * visible.
     */
    private void configureHeader(View frameHeader, MovementType type, int enemyCountry, boolean multipleDialog) {
        if (multipleDialog) {
            frameHeader.findViewById(R.id.headerMultiple).setVisibility(View.VISIBLE);
            configureMultipleHeader(frameHeader);
        } else {
            frameHeader.findViewById(R.id.headerSingle).setVisibility(View.VISIBLE);
            configureSingleHeader(frameHeader, type, enemyCountry);
        }
    }

    private void configureSingleHeader(View frameHeader, MovementType type, int enemyCountry) {
        // The title comes from the action at mainPosition in the full list, which in single mode
        // is the first action.
        String name = militaryActionsForType.get(ALL_MOVEMENTS).get(mainPosition).getCountryName();
        countryTitle.setText(name);

        View playerEmblem = frameHeader.findViewById(R.id.playerEmblem);
        ImageView playerFlag = (ImageView) playerEmblem.findViewById(R.id.iconCountry);
        ImageView playerParley = (ImageView) playerEmblem.findViewById(R.id.iconParley);

        View enemyEmblem = frameHeader.findViewById(R.id.enemyEmblem);
        ImageView enemyFlag = (ImageView) enemyEmblem.findViewById(R.id.iconCountry);
        ImageView enemyParley = (ImageView) enemyEmblem.findViewById(R.id.iconParley);

        // Emblem slots swap with the direction. For ACTIVE, the player's flag sits in the player
        // slot with the attack parley, and the other country's emblem is shrunk to 0.7. For
        // RETURN, the roles are reversed.
        switch (type) {
            case DEFENCES:
                OpenSansTextView tvTitleAttack = (OpenSansTextView) frameHeader.findViewById(R.id.tvTitleAttack);
                tvTitleAttack.setVisibility(View.VISIBLE);
                // The title switches to the expeditionary-army text once any ALLIED_ARMY_BOT
                // action is found; otherwise it keeps the layout's text.
                List<MilitaryAction> militaryActions = militaryActionsForType.get(ALL_MOVEMENTS);
                for (MilitaryAction action : militaryActions) {
                    if (action.getType(false) == MilitaryActionType.ALLIED_ARMY_BOT) {
                        tvTitleAttack.setText(R.string.title_expeditionary_army);
                        break;
                    }
                }
            // DEFENCES has no break, so it also runs this RETURN emblem setup.
            case RETURN:
                enemyFlag.setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));
                playerFlag.setImageBitmap(ResByName.countryEmblemById(enemyCountry));
                playerFlag.setScaleX(0.7f);
                playerFlag.setScaleY(0.7f);
                playerParley.setImageResource(R.drawable.ic_parley_defence_emblem);
                playerParley.setScaleX(0.7f);
                playerParley.setScaleY(0.7f);
                enemyParley.setImageResource(R.drawable.ic_parley_attack_emblem);
                break;
            case ACTIVE:
                playerFlag.setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));
                playerParley.setImageResource(R.drawable.ic_parley_attack_emblem);
                enemyFlag.setImageBitmap(ResByName.countryEmblemById(enemyCountry));
                enemyFlag.setScaleX(0.7f);
                enemyFlag.setScaleY(0.7f);
                enemyParley.setImageResource(R.drawable.ic_parley_defence_emblem);
                enemyParley.setScaleX(0.7f);
                enemyParley.setScaleY(0.7f);
                break;
            default:
                break;
        }
    }

    private void configureMultipleHeader(View frameHeader) {
        View centerEmblem = frameHeader.findViewById(R.id.centerEmblem);
        ImageView iconParley = (ImageView) centerEmblem.findViewById(R.id.iconParley);
        centerEmblemIcon = (ImageView) centerEmblem.findViewById(R.id.iconCountry);

        iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);

        leftEmblemIcon = (ImageView) frameHeader.findViewById(R.id.leftEmblem);
        rightEmblemIcon = (ImageView) frameHeader.findViewById(R.id.rightEmblem);

        ImageView btnLeft = (ImageView) frameHeader.findViewById(R.id.btnLeft);
        ImageView btnRight = (ImageView) frameHeader.findViewById(R.id.btnRight);

        // On a refresh the country list may have shrunk. For example, with mainPosition 2 and only
        // two countries left, it becomes 1.
        if (!isInterfaceUpdate) {
            mainPosition = 0;
        } else {
            if (mainPosition > countryIds.size() - 1) {
                mainPosition = countryIds.size() - 1;
            }
        }

        // Side emblems and arrows only appear when there is a country to move to: one country
        // shows neither side, and two show only the left.
        if (countryIds.size() == 1) {
            leftEmblemIcon.setVisibility(View.INVISIBLE);
            btnLeft.setVisibility(View.INVISIBLE);
            rightEmblemIcon.setVisibility(View.INVISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
        } else if (countryIds.size() == 2) {
            rightEmblemIcon.setVisibility(View.INVISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
        }

        configureHeaderIconsAndTitle();

        // Side emblems act as buttons too; tapping one pages the same way as its arrow.
        btnLeft.setOnClickListener(v -> clickLeft());
        btnRight.setOnClickListener(v -> clickRight());
        leftEmblemIcon.setOnClickListener(v -> clickLeft());
        rightEmblemIcon.setOnClickListener(v -> clickRight());
    }

    private void clickRight() {
        // Right paging needs three countries, because with two the right side is hidden and left
        // paging alone reaches the other country.
        if (countryIds.size() < 3) {
            return;
        }

        // Moving the selection re-points the header and the adapter to that country's list from
        // the split map, then re-checks the compass overlap.
        mainPosition = getRightPosition(countryIds.size(), mainPosition);
        configureHeaderIconsAndTitle();
        adapter.setActionsList(militaryActionsForType.get(String.valueOf(countryIds.get(mainPosition))));
        adapter.notifyDataSetChanged();
        configureCompassImage();
    }

    private void clickLeft() {
        if (countryIds.size() < 2) {
            return;
        }

        mainPosition = getLeftPosition(countryIds.size(), mainPosition);
        configureHeaderIconsAndTitle();
        adapter.setActionsList(militaryActionsForType.get(String.valueOf(countryIds.get(mainPosition))));
        adapter.notifyDataSetChanged();
        configureCompassImage();
    }

    /**
     * Fills the centre with the selected country and the sides with its wraparound neighbours. For
     * example, with three countries and mainPosition 0, the left shows index 2 and the right index
     * 1.
     */
    private void configureHeaderIconsAndTitle() {
        String name = getCountryName();
        countryTitle.setText(name);

        centerEmblemIcon.setImageBitmap(ResByName.countryEmblemById(countryIds.get(mainPosition)));
        if (countryIds.size() == 1) {
            centerEmblemIcon.setVisibility(View.VISIBLE);
            leftEmblemIcon.setVisibility(View.GONE);
            rightEmblemIcon.setVisibility(View.GONE);
        }
        if (countryIds.size() > 1) {
            leftEmblemIcon.setImageBitmap(ResByName.countryEmblemById(countryIds.get(getLeftPosition(countryIds.size(), mainPosition))));
        }
        if (countryIds.size() > 2) {
            rightEmblemIcon.setImageBitmap(ResByName.countryEmblemById(countryIds.get(getRightPosition(countryIds.size(), mainPosition))));
        }
    }

    /**
     * Returns the name of the first action in the full list whose country is the selected one, or
     * an empty string when none matches.
     */
    private String getCountryName() {
        String name = "";
        List<MilitaryAction> militaryActions = militaryActionsForType.get(ALL_MOVEMENTS);
        for (MilitaryAction action : militaryActions) {
            if (action.getCountryId() == countryIds.get(mainPosition)) {
                name = action.getCountryName();
                break;
            }
        }
        return name;
    }

    /**
     * Previous index with wraparound: with size 4, position 0 gives 3 and position 2 gives 1.
     */
    private int getLeftPosition(int size, int position) {
        int index = size - 1;
        return (position == 0) ? index : position - 1;
    }

    /**
     * Next index with wraparound: with size 4, position 3 gives 0 and position 1 gives 2.
     */
    private int getRightPosition(int size, int position) {
        int index = size - 1;
        return (position == index) ? 0 : position + 1;
    }

    /**
     * The header is set up before splitting. Since splitting appends to existing per-country
     * lists, this expects a map holding only the "all" key; onDayChanged builds a fresh map before
     * each call.
     */
    private synchronized void configureViews() {
        configureHeader(view, type, countryId, isMultipleDialog);

        splitMovementsByCountry();

        if (isMultipleDialog) {
            countryId = countryIds.get(mainPosition);
        }
    }

    /**
     * Collects the distinct country ids of the actions and numbers them from 0. The numbering
     * follows the HashSet's iteration order, not the list order; for example, actions from
     * countries 7, 3 and 7 yield two entries.
     */
    private HashMap<Integer, Integer> getCountries(List<MilitaryAction> list) {
        HashMap<Integer, Integer> hashMap = new HashMap<>();
        Set<Integer> stringSet = new HashSet<>();
        for (MilitaryAction action : list) {
            stringSet.add(action.getCountryId());
        }
        int i = 0;
        for (int countriId : stringSet) {
            hashMap.put(i, countriId);
            i++;
        }
        return hashMap;
    }

    /**
     * Per-country keys are decimal ids, so they cannot collide with this key.
     */
    private static final String ALL_MOVEMENTS = "all";

    /**
     * Appends each action to the list under its country id string, creating that list the first
     * time the id is seen. The "all" list itself is left unchanged.
     */
    private void splitMovementsByCountry() {
        List<MilitaryAction> list = militaryActionsForType.get(ALL_MOVEMENTS);
        for (MilitaryAction action : list) {
            String countryIdStr = String.valueOf(action.getCountryId());
            if (militaryActionsForType.containsKey(countryIdStr)) {
                List<MilitaryAction> array = militaryActionsForType.get(countryIdStr);
                array.add(action);
            } else {
                List<MilitaryAction> array = new ArrayList<>();
                array.add(action);
                militaryActionsForType.put(countryIdStr, array);
            }
        }
    }

    @Override
    public void actionButtonClicked(MilitaryAction clickedAction) {
        // Cancel taps are ignored while GemsInstantController reports its instant-build flag as
        // set.
        if (GemsInstantController.getInstance().isIsInstantBuildClicked()) return;
        MapController.getInstance().onCancelMovementClicked(clickedAction);
    }

    @Override
    public void configureCompassImage() {
        // Waits 200 ms so the on-screen positions reflect the newly bound list. It then dims the
        // compass to 35% when the list reaches it, and restores full opacity otherwise.
        TimerController.postDelayed(() -> {
            boolean isOverlapping = isViewOverlapping();
            if (isOverlapping) {
                ivCompass.setAlpha(0.35f);
            } else {
                ivCompass.setAlpha(1f);
            }
        }, 200);
    }

    private boolean isViewOverlapping() {
        int[] rvLocation = new int[2];
        int[] ivDiceLocation = new int[2];

        rvMovements.getLocationOnScreen(rvLocation);
        ivCompass.getLocationOnScreen(ivDiceLocation);

        // Overlap means the list's bottom edge is at or below the compass's top edge, and a zero
        // on either side yields no overlap. For example, a list top of 300 and height of 500 give
        // a bottom of 800, which overlaps a compass whose top is at 780.
        int rvBottom = rvLocation[1] + rvMovements.getHeight();
        int divTop = ivDiceLocation[1];

        return rvBottom >= divTop && rvBottom != 0 && divTop != 0;
    }

    private void noInformationBotsDialog() {
        // Only the first INVASION_BOT action in which this country is the target or the source
        // raises the notice, so at most one BASE_INFO event is sent. With no such action nothing
        // is shown.
        List<MilitaryAction> actions = InvasionController.getInstance().getBotActions();

        for (MilitaryAction action : actions) {
            if (action.getType(false) == MilitaryActionType.INVASION_BOT) {
                if (countryId == action.getTargetCountryId()
                        || countryId == action.getCountryId()) {
                    GameEngineController.onEvent(
                            EventType.BASE_INFO,
                            new BundleUtil().mes(R.string.dialog_no_information_about_enemy_army).get()
                    );
                    break;
                }
            }
        }
    }

    /**
     * Set when a day change arrives while the calendar is mid-update. The next call then skips the
     * unchanged-list shortcut and always rebuilds, and the rebuild clears the flag.
     */
    boolean update = false;

    @Override
    public synchronized void onDayChanged(Date date) {
        // While CalendarController's workUpdateDay is true, the reload is postponed to the next
        // day change.
        if (CalendarController.getInstance().workUpdateDay) {
            update = true;
            return;
        }

        List<MilitaryAction> freshList = MapController.getInstance()
                .getMilitaryActionsByType(
                        type,
                        countryId,
                        isMultipleDialog
                );

        // When no movements remain, the dialog closes itself.
        if (freshList.size() == 0) {
            dismiss();
            return;
        }
        // Without an adapter the views were never built, so there is nothing to refresh.
        if (adapter == null) return;
        if (type.equals(MovementType.DEFENCES)) {
            if (isMultipleDialog) {
                freshList.addAll(MapController.getInstance().getEspionageForCountries(countryIds, null));
            } else {
                freshList.addAll(MapController.getInstance().getEspionageForCountries(null, countryId));
            }
        }

        // The shortcut applies only when the sizes match. Each fresh action must find an old one
        // with the same unique id and type, and one without a match breaks out and forces a
        // rebuild. When all match nothing is rebuilt, but a matched old action of type
        // COLONIZATION_ON_WAY triggers a plain adapter redraw on the UI thread.
        if (date != null && !update) {
            boolean skip = true;
            List<MilitaryAction> oldList = militaryActionsForType.get(ALL_MOVEMENTS);
            if (oldList != null && freshList.size() == oldList.size()) {
                // compare two arrays
                for (MilitaryAction freshAction : freshList) {
                    skip = false;
                    for (MilitaryAction oldAction : oldList) {
                        if (freshAction.getUniqueId() == oldAction.getUniqueId() &&
                                freshAction.getType(false) == oldAction.getType(false)) {
                            if (oldAction.getType(true) ==
                                    MilitaryActionType.COLONIZATION_ON_WAY) {

                                GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
                                return;
                            } else {
                                skip = true;
                            }
                        }
                    }
                    if (!skip) break;
                }
                if (skip) return; // nothing to refresh
            }
        }

        // The rebuild runs on the UI thread because it touches views. countryIds is recomputed
        // from the fresh list, and isInterfaceUpdate keeps the selected position.
        GameEngineController.runOnUiThread(() -> {
            KievanLog.main("Movement -> difference was found");

            militaryActionsForType = new HashMap<>();
            militaryActionsForType.put(ALL_MOVEMENTS, freshList);
            countryIds = getCountries(freshList);

            isInterfaceUpdate = true;

            configureViews();
            // Multiple mode shows the selected country's slice; single mode shows the whole fresh
            // list.
            if (isMultipleDialog) {
                adapter.setActionsList(militaryActionsForType.get(String.valueOf(countryIds.get(mainPosition))));
            } else {
                adapter.setActionsList(militaryActionsForType.get(ALL_MOVEMENTS));
            }
            adapter.notifyDataSetChanged();
            configureCompassImage();
            update = false;
        });
    }

}
