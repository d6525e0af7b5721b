/*
 * Shows the current statistic rates of one ministry in a vertical list. For each statistic item of
 * the ministry it builds a SportItem with two resource lookups and a rate, plus a plain list of
 * the same rates. Both lists and the item list go to MinistryStatisticAdapter. On a statistic
 * update for this ministry the rate list is refilled in place and redrawn. Without arguments, the
 * view from BaseFragment is returned instead.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MinistryStatisticAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistriesController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryBuildingFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryResourcesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.models.SportItem;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class MinistryStatisticFragment extends BaseFragment implements MinistriesController.MinistryStatisticsUpdated {

    /**
     * Holds one rate per statistic item, in the order returned by getStatisticItems.
     */
    private List<BigInteger> statisticItems;

    private View view;
    private MinistryStatisticAdapter adapter;
    /**
     * Replaced by the "ministriesType" argument whenever arguments are present.
     */
    private MinistriesType.Ministries ministriesType = MinistriesType.Ministries.POLICE;
    private List<SportItem> sportItemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // No default is given to getString, so the argument must be present and must name a
            // constant for valueOf to succeed.
            ministriesType = MinistriesType.Ministries.valueOf(bundle.getString("ministriesType"));
            statisticItems = new ArrayList<>();
            sportItemList = new ArrayList<>();
            List<Enum> tempList = MinistryBuildingFactory.getStatisticItems(ministriesType);
            // Each SportItem pairs the two factory lookups for the item, with the flag true and
            // false, with the item's current rate.
            for (int i = 0; i < tempList.size(); i++) {
                SportItem sportItem = new SportItem(MinistryResourcesFactory.getStatisticType(tempList.get(i), true),
                        MinistryResourcesFactory.getStatisticType(tempList.get(i), false),
                        MinistriesController.getInstance().getRate(ministriesType, tempList.get(i)));
                sportItemList.add(sportItem);
            }

            // The three lists rely on getStatisticItems returning the same items in the same order
            // on every call, so that index i refers to the same item in each.
            for (Enum resourceType: MinistryBuildingFactory.getStatisticItems(ministriesType)) {
                statisticItems.add(MinistriesController.getInstance().getRate(ministriesType, resourceType));
            }

            adapter = new MinistryStatisticAdapter(MinistryBuildingFactory.getStatisticItems(ministriesType),
                    statisticItems, sportItemList, getContext());
            RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
            // The margin comes from the 8dp dimension. The cast requires the RecyclerView's parent
            // in this layout to be a FrameLayout; any other parent throws ClassCastException.
            int margin = (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_8_dp);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);
            // Tells the RecyclerView that changes to its items do not change its own size.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);

            return view;
        }
        // With no arguments, the adapter and lists stay null and BaseFragment's view is shown.
        return super.onCreateView(inflater, container, null);
    }

    @Override
    public void statisticUpdated(MinistriesType.Ministries type) {
        // only the ministry shown here is refreshed
        if (getActivity() == null || type != ministriesType) {
            return;
        }
        // Cleared and refilled in place because the adapter was handed this same list object.
        // The list is rebuilt and redrawn on the UI thread.
        getActivity().runOnUiThread(() -> {
            statisticItems.clear();

            // Only the plain rates are re-read; the SportItem list keeps the rates it was built
            // with.
            for (Enum resourceType: MinistryBuildingFactory.getStatisticItems(ministriesType)) {
                statisticItems.add(MinistriesController.getInstance().getRate(ministriesType, resourceType));
            }
            adapter.notifyDataSetChanged();
        });
    }

}
