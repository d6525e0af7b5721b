/*
 * Shows a sortable list of countries for an order, in one of two modes chosen from the intent: a
 * free-country mode backed by CountriesFreeAdapter, or otherwise a CountriesSortAdapter built with
 * the order type. onCreate works out the order type, where a "mission" extra overrides the
 * "OrderCountryType" extra. It then fills a fixed header row from a ViewStub, wires the column
 * headers to toggle sortCountyType, and creates exactly one of the two adapters. The deletion,
 * annexation, tension and onStart callbacks all lead into updateCountriesList, which hands the
 * current sort to whichever adapter exists and reloads it on the UI thread. updateArrow shows the
 * same sort field through the header arrows.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountriesFreeAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountriesSortAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.HighlightController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OrderCountryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.EmblemFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.AnnexedCountryUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigInteger;

public class CountriesActivity extends BaseActivity implements CountryDeleted, AnnexedCountryUpdated {

    /**
     * Current sort order, starting as NAME_DOWN. Header taps toggle it, and both updateArrow and
     * updateCountriesList read it.
     */
    private SortCountyType sortCountyType;
    /**
     * After onCreate exactly one of adapter and freeAdapter is non-null, depending on orderType.
     * Later null checks use this to tell which mode is active.
     */
    private CountriesSortAdapter adapter;
    private RecyclerView countriesRecView;
    private CountriesFreeAdapter freeAdapter;
    private OpenSansTextView noCountries, myCountryName, myStrengthArmy,
            textPotential, textCountry;
    private ImageView arrowPotential, arrowCountry, myCountryImage;
    /**
     * After inflate, setting this stub's visibility is passed on to the inflated header row, so
     * updateListVisibility can hide the header through it.
     */
    private ViewStub viewStub;
    private OrderCountryType orderType;

    /**
     * The index is ignored. The whole list is reloaded and the empty state is checked again,
     * because a deletion can leave the list empty.
     */
    @Override
    public void countryDeleted(int index) {
        updateCountriesList();
        updateListVisibility();
    }

    @Override
    public void countryUpdated() {
        updateCountriesList();
    }

    /**
     * Acts only in free mode. An empty list hides both the list and the header and shows the
     * noCountries text. The non-empty branch shows the list but leaves the header's visibility
     * unchanged.
     */
    private void updateListVisibility() {
        runOnUiThread(() -> {
            if (freeAdapter != null) {
                if (freeAdapter.getItemCount() == 0) {
                    countriesRecView.setVisibility(View.GONE);
                    viewStub.setVisibility(View.GONE);
                    noCountries.setVisibility(View.VISIBLE);
                } else {
                    countriesRecView.setVisibility(View.VISIBLE);
                    noCountries.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_countries);

        Glide.with(this)
                .load(R.drawable.ic_staff_background)
                .into(backgroundView);

        // Null when the extra is absent. A null type is not FREE_COUNTRY, so it gets the
        // own-country header and the sort adapter.
        orderType = (OrderCountryType) getIntent().getSerializableExtra("OrderCountryType");

        // This stores the extra's value before any mission override below, so the top activity
        // keeps the type that came with the intent.
        GameEngineController.getTopActivity().setCountryType(orderType);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("mission")) {

                // Any mission replaces the order type whatever the extra said: the four province
                // missions listed give FREE_COUNTRY, and every other mission gives ATTACK_COUNTRY.
                MissionType missionType = MissionType.fromString(getIntent().getExtras().getString("mission"));

                GameEngineController.getTopActivity().setMission(missionType.toString());

                switch (missionType) {
                    case ROB_PROVINCE:
                    case INTIMIDATE_PROVINCE:
                    case SEND_MERCENARIES:
                    case HELP_PROVINCE:
                        orderType = OrderCountryType.FREE_COUNTRY;
                        break;
                    default:
                        orderType = OrderCountryType.ATTACK_COUNTRY;
                        break;
                }
            }
        }

        sortCountyType = SortCountyType.NAME_DOWN;

        viewStub = findViewById(R.id.fixedAttack);
        // Inflating replaces the stub with the header layout, so the header views must be looked
        // up in the inflated view rather than in the stub.
        View inflated = viewStub.inflate();
        inflated.setVisibility(View.VISIBLE);
        myCountryImage = inflated.findViewById(R.id.countryImage);
        myCountryName = inflated.findViewById(R.id.countryName);
        myStrengthArmy = inflated.findViewById(R.id.potentialValue);

        // There are three header variants. Outside free mode it shows the player's emblem, name
        // and potential without the send controls. In free mode with annexed countries it shows a
        // summary row whose button fires ALL_ANNEXED_COUNTRIES. In free mode with none, the send
        // controls and divider are hidden.
        if (orderType != OrderCountryType.FREE_COUNTRY) {
            inflated.findViewById(R.id.sendButton).setVisibility(View.GONE);
            inflated.findViewById(R.id.sendImage).setVisibility(View.GONE);
            PlayerCountry pc = PlayerCountry.getInstance();
            myCountryImage.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(pc.getId()));
            myCountryName.setText(pc.getResByNameCountry());
            // BigInteger division truncates, so a total potential of 1234 is passed on as 123.
            NumberHelp.set(myStrengthArmy, PlayerCountry.getInstance().getMilitaryTotalPotential().divide(BigInteger.TEN));
        } else if (!AnnexationController.getInstance().getAnnexedCountries().isEmpty()) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) findViewById(R.id.countryNameContainer).getLayoutParams();
            // The value column is hidden in this variant, and the weight on the name container is
            // raised to 85.
            layoutParams.weight = 85f;
            findViewById(R.id.valueContainer).setVisibility(View.GONE);
            myCountryImage.setImageBitmap(ResByName.countryEmblemById(61));
            myCountryName.setText(R.string.title_all_annexed_states);

            Glide.with(GameEngineController.getContext())
                    .load(R.drawable.ic_order_info)
                    .into((ImageView) findViewById(R.id.sendImage));

            findViewById(R.id.sendButton).setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    BundleUtil bundle = new BundleUtil().id(-1);
                    GameEngineController.onEvent(EventType.ALL_ANNEXED_COUNTRIES, bundle.get());
                }
            });
        } else {
            inflated.findViewById(R.id.sendButton).setVisibility(View.GONE);
            inflated.findViewById(R.id.sendImage).setVisibility(View.GONE);
            inflated.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        sortCountyType = SortCountyType.NAME_DOWN;

        noCountries = findViewById(R.id.noCountries);
        countriesRecView = findViewById(R.id.countriesRecView);

        // get arrow
        arrowCountry = findViewById(R.id.arrowCountry);
        arrowPotential = findViewById(R.id.arrowPotential);

        // get name columns
        textPotential = findViewById(R.id.textPotential);
        textCountry = findViewById(R.id.textCountry);

        // Turning off motion-event splitting keeps a second finger from touching another row while
        // the first touch is still in progress.
        countriesRecView.setMotionEventSplittingEnabled(false);

        // trigger on click
        setOnClickSort(textPotential, SortCountyType.POWER_DOWN, SortCountyType.POWER_UP);
        setOnClickSort(arrowPotential, SortCountyType.POWER_DOWN, SortCountyType.POWER_UP);
        setOnClickSort(textCountry, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
        setOnClickSort(arrowCountry, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);

        // configure adapter and layout manager for the order type
        if (orderType == OrderCountryType.FREE_COUNTRY) {
            freeAdapter = new CountriesFreeAdapter();
            countriesRecView.setAdapter(freeAdapter);
            // This is the empty check at creation time. Unlike updateListVisibility, it leaves the
            // header visible.
            if (freeAdapter.getItemCount() == 0) {
                countriesRecView.setVisibility(View.GONE);
                noCountries.setVisibility(View.VISIBLE);
            }
            countriesRecView.setLayoutManager(new GridLayoutManager(this, 1));
            // In free mode the second column holds tension levels, so its title is replaced.
            textPotential.setText(R.string.title_tension_level);
        } else {
            // Army figures are recalculated before the sort adapter is created.
            CountriesController.getInstance().updateAllCountryArmy();
            adapter = new CountriesSortAdapter(this, orderType);
            countriesRecView.setAdapter(adapter);
            countriesRecView.setLayoutManager(new GridLayoutManager(this, 1));
        }

        // Brings the arrows in line with the initial NAME_DOWN sort, which falls to the default
        // branch: country arrow visible and not flipped.
        updateArrow();


        HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs every time the screen becomes visible, so the data is reloaded with the current sort.
     * The first call comes after onCreate has already set up the adapter.
     */
    @Override
    protected void onStart() {
        super.onStart();
        updateCountriesList();
    }

    /**
     * If the current sort equals topType it switches to bottomType, and otherwise it switches to
     * topType. For example, from NAME_DOWN a tap on the potential header gives POWER_DOWN, the
     * next tap gives POWER_UP, and the one after that gives POWER_DOWN again.
     */
    public void setOnClickSort(View v, SortCountyType topType, SortCountyType bottomType) {
        v.setOnClickListener(view -> {
            if (sortCountyType == topType) {
                sortCountyType = bottomType;
            } else {
                sortCountyType = topType;
            }
            updateCountriesList();
            updateArrow();
        });
    }

    @Override
    public void tensityChanged() {
        updateCountriesList();
    }

    public void updateArrow() {
        runOnUiThread(() -> {
            // UP orders flip their column's arrow vertically with scaleY -1, and DOWN orders leave
            // it upright. The RELATION orders use the potential column. The default branch covers
            // NAME_DOWN and any other value.
            switch (sortCountyType) {
                case POWER_UP:
                case RELATION_UP:
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowPotential.setVisibility(View.VISIBLE);
                    arrowPotential.setScaleY(-1.0F);
                    break;
                case POWER_DOWN:
                case RELATION_DOWN:
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowPotential.setVisibility(View.VISIBLE);
                    arrowPotential.setScaleY(1.0F);
                    break;
                case NAME_UP:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(-1.0F);
                    arrowPotential.setVisibility(View.INVISIBLE);
                    break;
                default:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(1.0F);
                    arrowPotential.setVisibility(View.INVISIBLE);
                    break;
            }
        });
    }

    /**
     * The sort is set on the calling thread, and the reload is posted to the UI thread. Free mode
     * is checked first. Before onCreate has created an adapter, this does nothing.
     */
    public void updateCountriesList() {
        if (freeAdapter != null) {
            freeAdapter.setSortCountyType(sortCountyType);
            runOnUiThread(() -> freeAdapter.updateAnnexedCountries());
        } else if (adapter != null) {
            adapter.setSortCountyType(sortCountyType);
            runOnUiThread(() -> adapter.updateCountries());
        }
    }

    public void updateCountriesSortAdapter() {
        // The outer check avoids posting at all. The inner check reads the field again when the
        // runnable runs. This only redraws the current data and does not sort or reload it.
        if (adapter != null) {
            runOnUiThread(() -> {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
