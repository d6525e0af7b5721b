/*
 * Shows the daily resource cost and the build time of one military building type. onCreateView
 * reads the type from the arguments first, because createAdapter and configureResourcesView both
 * depend on it. createAdapter builds a ResourceCostAdapter scaled by a per-day coefficient, and
 * the adapter's row count chooses the dialog size. onDayChanged refreshes the same adapter on the
 * UI thread.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MilitaryResourcesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MilitaryBuildFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class MilitaryIndustryInfoDialog extends BaseCloseableDialog implements OnDayChanged {

    private ResourceCostAdapter adapter;
    private MilitaryBuildingType type;

    public MilitaryIndustryInfoDialog() {
        // Required empty public constructor
    }

    private void configureResourcesView(View view) {
        OpenSansTextView buildTimeText = view.findViewById(R.id.buildTime);
        BigDecimal time = MilitaryResourcesController.getInstance().getBuildTime(type);
        // String.valueOf on a BigDecimal uses its toString, so the text keeps the value's own
        // scale.
        String stringTime = String.valueOf(time);
        buildTimeText.setText(stringTime);

        RecyclerView recView = view.findViewById(R.id.resourceRecView);
        adapter.setRecyclerView(recView);
        adapter.notifyDataSetChanged();
    }

    private void createAdapter() {
        BigDecimal ONE = BigDecimal.ONE;
        BigDecimal BUILD_TIME = MilitaryResourcesController.getInstance().getBuildTime(type);
        // The coefficient is 1 / build time, rounded to two places with HALF_EVEN: a time of 3
        // gives 0.33, and 8 gives 0.125, which becomes 0.12. A build time of zero makes divide
        // throw an ArithmeticException.
        BigDecimal perDayCoef = ONE.divide(BUILD_TIME, 2, RoundingMode.HALF_EVEN);
        adapter = new ResourceCostAdapter(getContext(), perDayCoef);
        adapter.addResource(MilitaryBuildFactory.costBuild(type));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        type = MilitaryBuildingType.fromString(BundleUtil.getType(getArguments()));
        createAdapter();
        View view;
        // More than four cost rows need the larger LARGE_50 size; four or fewer fit in LARGE_40.
        if (adapter.getItemCount() > 4) {
            view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_military_industry_info, true);
        } else {
            view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_military_industry_info, true);
        }
        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        configureResourcesView(view);
        return view;
    }

    @Override
    public void onDayChanged(Date date) {
        // Only a redraw happens here: the coefficient and cost list built in createAdapter are not
        // recomputed.
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }
}
