/*
 * Shows newspaper news in a one-column list with three filter icons. Each icon toggles category 0,
 * 1 or 2 in args. Each toggle, controller update or resume fetches the list filtered by args from
 * NewspaperController, gives it to the adapter, refreshes the RecyclerView and shows the info icon
 * when the list is empty.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.NewspaperAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.NewspaperController;
import com.garvavo.alternativehistory20tgcentury.premium.models.NewspaperNews;
import com.garvavo.alternativehistory20tgcentury.premium.updated.NewspaperUpdated;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements NewspaperUpdated so the controller's updates can trigger a refresh.
 */
public class NewspaperActivity extends BaseActivity implements View.OnClickListener, NewspaperUpdated {

    private View infoIcon;
    private RecyclerView newspaper;
    private NewspaperAdapter adapter;
    private ImageView newspaperFilterMilitary;
    private ImageView newspaperFilterDiplomacy;
    private ImageView newspaperFilterParty;

    /**
     * Each flag tracks whether its category is in args; an active filter is shown with alpha 0.7.
     */
    private boolean miliartyFilterOn;
    private boolean diplomacyFilterOn;
    private boolean partyFilterOn;

    /**
     * The selected category codes, created in onCreate and kept free of duplicates by addArg.
     */
    private List<Integer> args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);

        setContentView(R.layout.activity_newspaper);

        hideNewspaperButton();

        newspaperFilterMilitary = findViewById(R.id.newspaperFilterMilitary);
        newspaperFilterDiplomacy = findViewById(R.id.newspaperFilterDiplomacy);
        newspaperFilterParty = findViewById(R.id.newspaperFilterParty);
        newspaperFilterMilitary.setOnClickListener(this);
        newspaperFilterDiplomacy.setOnClickListener(this);
        newspaperFilterParty.setOnClickListener(this);
        args = new ArrayList<>();

        newspaper = findViewById(R.id.newspaperRecView);
        // The first fill uses the active list rather than the filtered one, since no filters are
        // on at start.
        List<NewspaperNews> newspaperList = NewspaperController.getInstance().getNewspaperActiveNewsList();
        adapter = new NewspaperAdapter(GameEngineController.getContext(), newspaperList);
        newspaper.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(GameEngineController.getContext(), 1);

        gridLayoutManager.setAutoMeasureEnabled(false);

        newspaper.setLayoutManager(gridLayoutManager);
        infoIcon = findViewById(R.id.infoIcon);
        configureEmptyNewsIcon(newspaperList);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own shared buttons before the filter ids are checked.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.newspaperFilterMilitary:
                miliartyFilterOn = !miliartyFilterOn;
                // For example, the first tap gives alpha 0.7 and args [0], and a second tap gives
                // alpha 1 and args [], with the fetch repeated each time.
                if (miliartyFilterOn){
                    newspaperFilterMilitary.setAlpha(0.7f);
                    addArg(0);
                }else {
                    newspaperFilterMilitary.setAlpha(1f);
                    removeArg(0);
                }
                // onClick already runs on the UI thread, so runOnUiThread runs this block at once.
                runOnUiThread(() -> {
                    // The filter takes an array, so the current selection is copied out of args.
                    Integer[] integers = args.toArray(new Integer[0]);
                    List<NewspaperNews> newspaperList = NewspaperController.getInstance().getNewspaperNewsFilteredList(integers);
                    adapter.updateNewspaperNewsList(newspaperList);
                    updateRecycler();
                    configureEmptyNewsIcon(newspaperList);
                });

                break;

            case R.id.newspaperFilterDiplomacy:
                diplomacyFilterOn = !diplomacyFilterOn;
                if (diplomacyFilterOn){
                    newspaperFilterDiplomacy.setAlpha(0.7f);
                    addArg(1);
                }else {
                    newspaperFilterDiplomacy.setAlpha(1f);
                    removeArg(1);
                }
                runOnUiThread(() -> {
                    Integer[] integers = args.toArray(new Integer[0]);
                    List<NewspaperNews> newspaperList = NewspaperController.getInstance().getNewspaperNewsFilteredList(integers);
                    adapter.updateNewspaperNewsList(newspaperList);
                    updateRecycler();
                    configureEmptyNewsIcon(newspaperList);
                });
                break;
            case R.id.newspaperFilterParty:
                partyFilterOn = !partyFilterOn;
                if (partyFilterOn){
                    newspaperFilterParty.setAlpha(0.7f);
                    addArg(2);
                }else {
                    newspaperFilterParty.setAlpha(1f);
                    removeArg(2);
                }
                runOnUiThread(() -> {
                    Integer[] integers = args.toArray(new Integer[0]);
                    List<NewspaperNews> newspaperList = NewspaperController.getInstance().getNewspaperNewsFilteredList(integers);
                    adapter.updateNewspaperNewsList(newspaperList);
                    updateRecycler();
                    configureEmptyNewsIcon(newspaperList);
                });
                break;
        }
    }

    private void addArg(int type) {
        if (!args.contains(type)) {
            args.add(type);
        }
    }

    private void removeArg(int type) {
        // Walks backwards so that removing an element does not shift the next one past the loop,
        // and removes every copy of the code.
        for (int i = args.size() - 1; i >= 0; i--) {
            if (args.get(i).equals(type)) {
                args.remove(i);
            }
        }
    }

    private void configureEmptyNewsIcon(List<NewspaperNews> newspaperList) {
        // The info icon shows only when the fetched list is empty.
        if (newspaperList.size() > 0){
            infoIcon.setVisibility(View.GONE);
        }else {
            infoIcon.setVisibility(View.VISIBLE);
        }
    }

    private void updateRecycler() {
        // Clearing the pool stops cached item views from being reused before notifyDataSetChanged
        // rebinds the list.
        newspaper.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNewspaperUpdated() {
        runOnUiThread(() -> {
            // Skips the refresh if an update arrives before onCreate has created args and the
            // adapter.
            if (args != null && adapter != null){
                Integer[] integers = args.toArray(new Integer[0]);
                List<NewspaperNews> newspaperList = NewspaperController.getInstance().getNewspaperNewsFilteredList(integers);
                adapter.updateNewspaperNewsList(newspaperList);
                configureEmptyNewsIcon(newspaperList);
                updateRecycler();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on return to this screen so news that changed in the meantime shows, keeping
        // the current filters.
        onNewspaperUpdated();
    }
}
