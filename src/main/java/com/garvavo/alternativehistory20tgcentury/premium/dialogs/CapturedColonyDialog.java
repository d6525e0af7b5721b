/*
 * Shows a dialog for a colony that the player's country holds. It loads the colony by the id in
 * its arguments and fills in the name, religion, area, population and date. It auto-scrolls the
 * colony's available fossil resources and offers a menu whose actions each hand off to another
 * dialog through GameEngineController events. The dialog closes itself whenever the colony's
 * colonizer id no longer equals the player's id, which is checked at creation, on resume and on
 * each colony update. Day changes refresh the population, and country deletion or military action
 * changes rebuild the menu grid.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryDialogMenuAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryResourcesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PlayerCountryController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ReligionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ColonyUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.Colony;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.updated.MilitaryActionsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;

/**
 * Acts as a listener for day changes, colony updates, country deletion and military action
 * updates, so its callbacks can arrive while the view is shown and must touch views on the UI
 * thread.
 */
public class CapturedColonyDialog extends BaseCloseableDialog implements OnDayChanged, ColonyUpdated, CountryDeleted, MilitaryActionsUpdated {


    private RecyclerView rvMenu;
    private CountryDialogMenuAdapter menuAdapter;
    private ImageView ivReligion;

    private OpenSansTextView tvSquare;
    private OpenSansTextView tvPopulation;
    private OpenSansTextView tvReligion;

    /**
     * Set once in onCreateView. Every callback and click handler reads it, so they depend on
     * onCreateView having got past its early returns.
     */
    private Colony colony;
    private OpenSansTextView textViewTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout with the colonization header image and may return
        // null, which is checked below.
        View view = super.onCreateView(inflater, DialogImageType.COLONIZATION, R.layout.dialog_annexed_colony, true);

        final Bundle bundle = getArguments();
        if (view != null && bundle != null) {
            int colonyId = BundleUtil.getCountyId(bundle);
            colony = ColoniesController.getInstance().getColonyById(colonyId);
            // Only the player's own colony is shown; any other colony closes the dialog and
            // returns no view.
            if (colony.getColonizedById() != PlayerCountry.getInstance().getId()) {
                dismiss();
                return null;
            }

            closeDialog.setVisibility(View.VISIBLE);
            // The close button is offset by multiples of the right value of the "phGems" metrics.
            // For example, a value of 10 gives a top margin of -110 and a right margin of 80.
            int height = GameEngineController.getDisplayMetrics().getMetrics("phGems").right;

            ViewGroup.MarginLayoutParams bl = (ViewGroup.MarginLayoutParams) closeDialog.getLayoutParams();
            bl.setMargins(0, -height * 11, height * 8, 0);

            // Lets a tap outside the dialog or the back action close it.
            getDialog().setCanceledOnTouchOutside(true);
            setCancelable(true);

            final Context context = GameEngineController.getContext();
            // Order matters: configureViews assigns the text and image fields that later callbacks
            // update, and configureMenu creates menuAdapter before any callback can call
            // updateRecyclerLayoutManager.
            configureViews(view);
            configureResources(view, context);
            configureMenu(view, context);

            // A tap on hideView closes the dialog like the close button does.
            View viewByResId = view.findViewById(R.id.hideView);
            viewByResId.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    dismiss();
                }
            });
        } else {
            // Reached when there is no view or no arguments bundle; the dialog closes without
            // content.
            dismiss();
            return null;
        }
        return view;
    }

    private void configureMenu(View view, Context context) {
        // The adapter is built for this colony's id, and its callback receives the tapped menu
        // type.
        menuAdapter = new CountryDialogMenuAdapter(context, 2, colony.getId(), type -> {
            // Debounce: after one tap, further taps are ignored until the delayed task resets the
            // flag with a delay of 500.
            if (!clicked) {
                clicked = true;
                TimerController.postDelayed(() -> clicked = false, 500);
                // Menu types other than these four cases fall through and do nothing.
                switch (type) {
                    case GIVE_COLONY:
                        showSendColonyDialog(false);
                        break;
                    case SELL_COLONY:
                        showSendColonyDialog(true);
                        break;
                    case GIVE_PRESENT:
                        showSendHelpDialog();
                        break;
                    case MISSIONARY_WORK:
                        showMissionaryDialog();
                        break;
                }
            }
        });

        rvMenu = view.findViewById(R.id.rvMenuContainer);
        // Has to run after the adapter is created, because the span count is read from it.
        updateRecyclerLayoutManager();
        rvMenu.setAdapter(menuAdapter);
    }

    /**
     * Shared debounce flag for menu taps, set in the menu callback and cleared by a task posted to
     * TimerController.
     */
    private boolean clicked;

    private void configureResources(View view, Context context) {
        RecyclerView rvResources = view.findViewById(R.id.rvResources);
        // A horizontal list that starts filled from its end, so the last items are laid out first.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        manager.setStackFromEnd(true);
        rvResources.setLayoutManager(manager);

        // Every touch is intercepted and then dropped in onTouchEvent, so the user can neither
        // scroll nor tap items; only the auto-scroll moves this list.
        rvResources.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return true;
            }
            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });

        // The controller maps each fossil type to an availability flag; only types flagged true
        // are kept for display.
        EnumMap<FossilBuildingType, Boolean> resources = ColoniesController.getInstance().getAvailableFossilResources(colony.getId());
        List<FossilBuildingType> availableResources = new ArrayList<>();
        for (FossilBuildingType resource : resources.keySet()) {
            if (resources.get(resource)) {
                availableResources.add(resource);
            }
        }
        CountryResourcesAdapter resourceAdapter = new CountryResourcesAdapter(getActivity(), availableResources, true);
        resourceAdapter.setAllItemVisible(true);
        rvResources.setAdapter(resourceAdapter);

        // Starts the auto-scroll; onDestroyView stops it.
        TimerController.getInstance().autoScrollResources(rvResources, resourceAdapter, manager);
    }

    private void configureViews(View view) {
        ImageView mIconColonyStub = view.findViewById(R.id.iconColonyStub);
        ImageView rename = view.findViewById(R.id.ivChangeName);

        ImageView iconEarth = view.findViewById(R.id.iconEarth);
        ivReligion = view.findViewById(R.id.ivReligion);

        tvSquare = view.findViewById(R.id.tvSquare);
        tvPopulation = view.findViewById(R.id.tvPopulation);
        tvReligion = view.findViewById(R.id.tvReligion);
        textViewTitle = view.findViewById(R.id.mapColonyDialogTitle);

        OpenSansTextView tvDate = view.findViewById(R.id.tvDateColony);

        rename.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                showChangeColonyNameDialog();
            }
        });
        iconEarth.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                showColonyOnMap();
            }
        });

        ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.backgroundUnder).getLayoutParams();
        // The background strip is 7 percent of screen height; on a 2000 px screen that is 140.
        layoutParams.height = (int) (0.07*DisplayMetricsHelper.getScreenHeight());

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.mapColonyTitle).getLayoutParams();
        // On a 2000 px screen this is 0.75 * 2000 / 4.5 = 333 after truncation.
        params.topMargin = (int) (0.75*DisplayMetricsHelper.getScreenHeight()/4.5);

        ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.colonyRelative).getLayoutParams();
        // On a 2000 px screen this is 0.75 * 2000 / 3.35 = 447.76, truncated to 447.
        params3.topMargin = (int) (0.75*DisplayMetricsHelper.getScreenHeight()/3.35);

        // The colony image is looked up by the key "colony_" plus the colony id.
        mIconColonyStub.setImageBitmap(IconFactory.getDrawableBitmap("colony_" + colony.getId()));
        ivReligion.setImageResource(IconFactory.getReligion(colony.getReligionType()));
        NumberHelp.set(tvSquare, colony.getArea());
        NumberHelp.set(tvPopulation, ColoniesController.getInstance().getColonyPopulationById(colony.getId()));
        textViewTitle.setText(colony.getNameTrans());
        tvReligion.setText(StringsFactory.getReligionTitle(colony.getReligionType()));
        tvDate.setText(colony.getDateText());
    }

    private void showColonyOnMap() {
        // The context is cast to BaseActivity, and the map is given the colony id offset by 300.
        Context context = GameEngineController.getContext();
        ((BaseActivity) context).openMap(null, false, null, colony.getId() + 300);
    }

    private void showMissionaryDialog() {
        // When the religion lookup for this colony returns a value, the instant-build flow for
        // missionary work is started. Otherwise a confirmation with the missionary cost is shown.
        if (ReligionController.getInstance().getReligionByCountryId(colony.getId(), true) != null) {
            GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().id(colony.getId()).type(MilitaryActionType.MISSIONARY_WORK.name()).bool(true).get());
        } else {
            Bundle bundle = new BundleUtil().res(R.drawable.bg_missionary).mes(R.string.description_missionary_work).get();
            // The cost is derived from the colony's current population.
            BigDecimal cost = ReligionController.getInstance().getMissionaryCost(ColoniesController.getInstance().getColonyPopulationById(colony.getId()));
            bundle.putSerializable("valueOne", cost);
            // The cost is shown in dark red when the player lacks that much gold, but the
            // confirmation is still offered.
            if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD, cost)) {
                bundle.putInt("valueOneColor", R.color.colorDarkRed);
            }
            // The confirm action is stored in StorageListener, and only its id goes into the
            // bundle, so the confirmation dialog can look it up and run it.
            bundle.putInt("idConfirm", StorageListener.put(() -> {
                ResourceCostAdapter adapter = new ResourceCostAdapter(1);
                adapter.addResource(OtherResourceType.GOLD, cost);
                // The gold cost is passed to the gems purchase flow. The campaign is added and the
                // dispatch message is shown only in its completion callback.
                GemsInstantController.getInstance().buyResourceOnGems(adapter, colony.getId(), 2, () -> {
                    ReligionController.getInstance().addMissionaryCampaign(colony.getId(), true);
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_missionary).mes(R.string.diplomacy_missionaries_dispatched).get());
                });
            }));
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        }
    }

    private void showSendColonyDialog(boolean isSelling) {
        // One event serves both giving and selling; "isSell" tells the receiving dialog which one
        // was chosen.
        Bundle bundle = new Bundle();
        bundle.putInt("colonyId", colony.getId());
        bundle.putBoolean("isSell", isSelling);
        GameEngineController.onEvent(EventType.SEND_COLONY, bundle);
    }

    private void showSendHelpDialog() {
        // The info message appears only when the player has neither domestic nor fossil resources;
        // if either kind exists, the send dialog opens.
        if (PlayerCountryController.getInstance().isNoDomesticResources() && PlayerCountryController.getInstance().isNoFossilResources()) {
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.diplomacy_you_have_no_goods_to_ship).get());
        } else {
            GameEngineController.onEvent(EventType.SEND_RESOURCE_DIALOG, new BundleUtil().id(colony.getId()).put("isColony", true).get());
        }
    }

    @Override
    public void onDayChanged(Date date) {
        // The population text is a view, so the update is posted to the UI thread in case the day
        // change arrives on another thread.
        GameEngineController.runOnUiThread(() -> NumberHelp.set(tvPopulation, ColoniesController.getInstance().getColonyPopulationById(colony.getId())));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the auto-scroll started in configureResources so it does not keep driving a
        // destroyed list.
        TimerController.getInstance().stopAutoScrollResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The colony is fetched again from the controller instead of the cached field, so a change
        // of ownership while paused closes the dialog on return.
        if (ColoniesController.getInstance().getColonyById(colony.getId()).getColonizedById() != PlayerCountry.getInstance().getId()) {
            dismiss();
        }
    }

    @Override
    public void playerColonyUpdate() {
        // Checks ownership on the cached colony object before refreshing anything.
        if (colony.getColonizedById() != PlayerCountry.getInstance().getId()) {
            dismiss();
        } else {
            GameEngineController.runOnUiThread(() -> {
                textViewTitle.setText(colony.getNameTrans());
                ivReligion.setImageResource(IconFactory.getReligion(colony.getReligionType()));
                tvReligion.setText(StringsFactory.getReligionTitle(colony.getReligionType()));
                // Menu items are rebuilt because the available actions can change with the colony.
                // The grid is then recreated because its column count follows the item count.
                menuAdapter.resetMenuItems();
                menuAdapter.notifyDataSetChanged();
                updateRecyclerLayoutManager();
            });
        }
    }

    public void showChangeColonyNameDialog() {
        // Renaming goes through the same event as renaming the player's country, with the colony
        // id added to tell it apart.
        Bundle bundle = new Bundle();
        bundle.putInt("colonyId", colony.getId());
        GameEngineController.onEvent(EventType.CHANGE_PLAYER_COUNTRY_NAME, bundle);
    }

    private void updateRecyclerLayoutManager() {
        // One column per menu item puts all items in a single row. At least one item is needed,
        // since GridLayoutManager rejects a span count below 1.
        int spanCount = menuAdapter.getItemCount();
        GridLayoutManager manager = new GridLayoutManager(GameEngineController.getContext(), spanCount);
        // Auto-measure is turned off on the new grid manager.
        manager.setAutoMeasureEnabled(false);
        rvMenu.setLayoutManager(manager);
    }

    @Override
    public void countryDeleted(int id) {
        // The deleted id is not used; any deletion rebuilds the menu and its grid on the UI
        // thread.
        GameEngineController.runOnUiThread(() -> {
            menuAdapter.resetMenuItems();
            menuAdapter.notifyDataSetChanged();
            updateRecyclerLayoutManager();
        });
    }

    @Override
    public void militaryActionsUpdated() {
        // Reuses the menu rebuild in countryDeleted, passing -1 because that id is ignored.
        countryDeleted(-1);
    }

}
