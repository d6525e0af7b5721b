/*
 * Shows the countries whose diplomacy assets request a product, lets the player send that help,
 * and keeps the rows in step with DiplomacyController. relationsUpdated is the single refresh
 * path: it rebuilds currentHelpItems from the controller's assets, re-sorts them through the
 * adapter by sortCountyType, then configureContent switches between the list and the empty
 * placeholder. helpClicked, the sort header clicks and onCreateView all finish by calling it, and
 * header clicks also call updateArrow so the arrow matches the sort. onStart asks the controller
 * for new help offers when the game day is 1.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.DiplomacyHelpAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.DiplomacyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.models.DiplomacyAssets;
import com.garvavo.alternativehistory20tgcentury.premium.updated.RelationsUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DiplomacyHelpFragment extends BaseFragment implements RelationsUpdated, DiplomacyHelpAdapter.OnClickListener {

    private DiplomacyHelpAdapter adapter;
    private ImageView arrowCountry;
    private ImageView arrowItem;
    private LinearLayout diplomacyHelpNoCountries;
    private LinearLayout startLine;
    private RecyclerView diplomacyMenu;
    private SortCountyType sortCountyType;
    private OpenSansTextView textCountry;
    private OpenSansTextView textItem;
    private LinearLayout diplomacyHelpMenuContainer;
    /**
     * Asset list last read from DiplomacyController; it is reassigned on each refresh rather than
     * edited.
     */
    private List<DiplomacyAssets> diplomacyAssetsList = new ArrayList<>();
    /**
     * Amount and product type of the most recent help click, both set in helpClicked before its
     * switch.
     */
    private BigDecimal requestedAmount;
    private DiplomacyController diplomacyController;
    /**
     * Rows shown by the adapter; the same instance is passed at adapter creation and on every
     * re-sort, and is cleared and refilled in place by relationsUpdated.
     */
    private ArrayList<DiplomacyAssets> currentHelpItems = new ArrayList<>();
    private int type;

    /**
     * An empty list shows the no-countries placeholder and hides the help-to-all line and the
     * menu, otherwise the reverse. The null check skips the update while onCreateView has not yet
     * found these views.
     */
    private void configureContent() {
        if (diplomacyHelpNoCountries != null && diplomacyHelpMenuContainer != null) {
            if (currentHelpItems.size() == 0) {
                diplomacyHelpNoCountries.setVisibility(View.VISIBLE);
                startLine.setVisibility(View.GONE);
                diplomacyHelpMenuContainer.setVisibility(View.GONE);
            } else {
                diplomacyHelpNoCountries.setVisibility(View.GONE);
                startLine.setVisibility(View.VISIBLE);
                diplomacyHelpMenuContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void helpClicked(DiplomacyAssets diplomacyAssets, int position) {
        // At war with the asset's country, only an info dialog is shown; nothing is sent and the
        // row is not removed.
        if (InvasionController.getInstance().isPlayerInWarWithCountry(diplomacyAssets.getCountryId())) {
            //war with the country
            GameEngineController.onEvent(EventType.BASE_INFO,
                    new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.dialog_we_are_at_war).get());
        } else {
            //clicked - type of resources
            String requestedProduct = "";
            requestedAmount = BigDecimal.valueOf(diplomacyAssets.getRequestedProductAmount());
            type = diplomacyAssets.getRequestedProductType();
            // Types 1, 2 and 3 select the military, fossil and domestic product. Any other type,
            // including 0, drops the row and refreshes without sending help.
            switch (type) {
                default:
                    currentHelpItems.remove(diplomacyAssets);
                    relationsUpdated();
                    return;
                case 1:
                    requestedProduct = diplomacyAssets.getRequestedMilitaryProduct().toString();
                    break;
                case 2:
                    requestedProduct = diplomacyAssets.getRequestedFossilProduct().toString();
                    break;
                case 3:
                    requestedProduct = diplomacyAssets.getRequestedDomesticProduct().toString();
                    break;
            }
            KievanLog.user("DiplomacyHelpFragment -> send help to " + diplomacyAssets.getCountryId());
            // The product goes to the controller as its toString text, with the stored amount and
            // the target country id.
            DiplomacyController.getInstance().sendHelp(requestedAmount, diplomacyAssets.getCountryId(), requestedProduct);
            // relationsUpdated rebuilds the list from the controller, so the row stays gone only
            // if the asset's requested type is now 0.
            currentHelpItems.remove(diplomacyAssets);
            relationsUpdated();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_diplomacy_help, container, false);

        diplomacyController = DiplomacyController.getInstance();
        diplomacyAssetsList = diplomacyController.getDiplomacyAssets();

        // Runs only when currentHelpItems already holds rows and adds assets with a nonzero
        // requested type and amount; the relationsUpdated call near the end clears and rebuilds
        // the list either way.
        if (currentHelpItems.size() != 0) {
            for (int i = 0; i < diplomacyAssetsList.size(); i++) {
                if (diplomacyAssetsList.get(i).getRequestedProductType() != 0 & diplomacyAssetsList.get(i).getRequestedProductAmount() != 0) {
                    currentHelpItems.add(diplomacyAssetsList.get(i));
                }
            }
        }

        diplomacyMenu = v.findViewById(R.id.votesRecView);
        adapter = new DiplomacyHelpAdapter(
                getContext(),
                currentHelpItems,
                this
        );
        // With motion event splitting off, touches are not split across two rows at once.
        diplomacyMenu.setMotionEventSplittingEnabled(false);
        diplomacyMenu.setAdapter(adapter);
        // A single span gives a one-column list; automatic measuring is turned off.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        gridLayoutManager.setAutoMeasureEnabled(false);
        diplomacyMenu.setLayoutManager(gridLayoutManager);
        //no countries
        diplomacyHelpNoCountries = v.findViewById(R.id.diplomacyHelpNoCountries);
        diplomacyHelpMenuContainer = v.findViewById(R.id.diplomacyHelpMenuContainer);
        startLine = v.findViewById(R.id.helpToAllContainer);

        // Initial visibility only; from here on configureContent sets it on each refresh, and the
        // start line is left as inflated until then.
        if (currentHelpItems.size() == 0) {
            diplomacyHelpNoCountries.setVisibility(View.VISIBLE);
            diplomacyHelpMenuContainer.setVisibility(View.GONE);
        } else {
            diplomacyHelpNoCountries.setVisibility(View.GONE);
            diplomacyHelpMenuContainer.setVisibility(View.VISIBLE);
        }
        // Sorting starts in NAME_DOWN order, which updateArrow draws as the unflipped country
        // arrow.
        sortCountyType = SortCountyType.NAME_DOWN;

        arrowCountry = v.findViewById(R.id.arrowCountryState);
        arrowItem = v.findViewById(R.id.arrowCountryVotes);
        textCountry = v.findViewById(R.id.textArrowCountryState);
        textItem = v.findViewById(R.id.textArrowCountryVotes);

        OpenSansTextView title = v.findViewById(R.id.diplomacyHelpCountry);
        title.setText(R.string.all_countries);

        // The label is set 100 ms after creation, and OnOneClickListener turns a click into a
        // HELP_TO_ALL event with an empty bundle.
        OpenSansButton button = v.findViewById(R.id.diplomacyHelpButton);
        TimerController.postDelayed(() -> button.setText(R.string.diplomacy_title_btn_help), 100);
        button.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                GameEngineController.onEvent(EventType.HELP_TO_ALL, new Bundle());
            }
        });

        // Each column's arrow and text share one toggle, so either one flips the same sort order.
        setOnClickSort(arrowCountry, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
        setOnClickSort(arrowItem, SortCountyType.RELATION_DOWN, SortCountyType.RELATION_UP);
        setOnClickSort(textCountry, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
        setOnClickSort(textItem, SortCountyType.RELATION_DOWN, SortCountyType.RELATION_UP);
        updateArrow();

        // Fills the list and adapter for the first time, then highlight handling runs on the
        // finished view.
        relationsUpdated();
        HighlightController.getInstance().uiLoaded((ViewGroup) v);

        //game resume for opened fragment
        TimerController.postDelayed(() -> CalendarController.getInstance().resumeGame(), 100);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        //help offers are made on day one
        if (CalendarController.getInstance().getGameTime().getDay() == 1) {
            // Called on every start while the day is 1, so starting the fragment several times
            // that day calls it several times.
            DiplomacyController.getInstance().makeHelpOffers();
        }
    }

    @Override
    public void relationUpdated(int mainCountryId, double relation) {

    }

    @Override
    public void relationsUpdated() {
        // Runs on the UI thread because it changes adapter data and view visibility.
        GameEngineController.runOnUiThread(() -> {
            diplomacyAssetsList = DiplomacyController.getInstance().getDiplomacyAssets();
            currentHelpItems.clear();
            // Keeps assets whose requested type is nonzero and whose country is still found by
            // CountriesController; the requested amount is not checked here.
            for (int i = 0; i < diplomacyAssetsList.size(); i++) {
                if (diplomacyAssetsList.get(i).getRequestedProductType() != 0) {
                    if (GameEngineController.getInstance().getCountriesController().getCountryById(diplomacyAssetsList.get(i).getCountryId()) != null) {
                        currentHelpItems.add(diplomacyAssetsList.get(i));
                    }
                }
            }

            // adapter is null until onCreateView creates it; the list is rebuilt regardless.
            if (adapter != null) {
                adapter.setSortCountyTypeAndSort(currentHelpItems, sortCountyType);
                adapter.notifyDataSetChanged();
            }
            configureContent();
        });
    }

    @Override
    public void relationsUpdated(int countryId) {

    }

    /**
     * Toggles between a column's two orders: clicking while the sort equals sortCountyType
     * switches to newSortCountyType, any other state switches to sortCountyType. Example: from
     * NAME_DOWN a country click gives NAME_UP, a second gives NAME_DOWN, and a relation click
     * gives RELATION_DOWN. The parameter shadows the field, hence the qualified this.
     */
    public void setOnClickSort(View view, final SortCountyType sortCountyType,
                               final SortCountyType newSortCountyType) {
        view.setOnClickListener(v -> {
            if (DiplomacyHelpFragment.this.sortCountyType == sortCountyType) {
                DiplomacyHelpFragment.this.sortCountyType = newSortCountyType;
            } else {
                DiplomacyHelpFragment.this.sortCountyType = sortCountyType;
            }
            relationsUpdated();
            updateArrow();
        });
    }

    /**
     * Only the sorted column's arrow is visible, flipped by scaleY -1 for UP orders. The default
     * branch covers NAME_DOWN and any order not listed, wherever it sits in the switch.
     */
    public void updateArrow() {
        GameEngineController.runOnUiThread(() -> {
            switch (sortCountyType) {
                case NAME_UP:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(-1f);
                    arrowItem.setVisibility(View.INVISIBLE);
                    break;
                default:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(1f);
                    arrowItem.setVisibility(View.INVISIBLE);
                    break;
                case POWER_UP:
                case RELATION_UP:
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowItem.setVisibility(View.VISIBLE);
                    arrowItem.setScaleY(-1f);
                    break;
                case POWER_DOWN:
                case RELATION_DOWN:
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowItem.setVisibility(View.VISIBLE);
                    arrowItem.setScaleY(1f);
                    break;
            }
        });
    }
}
