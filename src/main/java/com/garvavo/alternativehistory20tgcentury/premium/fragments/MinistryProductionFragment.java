/*
 * Lists the buildings of one ministry and turns the adapter's button clicks into game events or
 * popups. The ministry comes from the "ministriesType" argument, and the building list from
 * MinistriesController. Build, instant, cancel and info clicks arrive through
 * MinistryProductionAdapter.OnClickListener. They are forwarded with the building type either to
 * GameEngineController.onEvent or to PopupController. statisticUpdated rewrites the header rate
 * line. ministryResourcesUpdated refreshes the end dates and tells the open popup whether the last
 * clicked type still has a queue.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.MinistryProductionAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MinistryProductionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.PopupController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MinistriesType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PopupType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.MinistryResourcesFactory;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;

import java.math.BigInteger;

public class MinistryProductionFragment extends BaseFragment implements MinistryProductionAdapter.OnClickListener, MinistriesController.MinistryStatisticsUpdated {

    private MinistryProductionAdapter adapter;
    private NewsTextView header;
    private MinistriesType.Ministries ministry;
    /**
     * Holds the type from the most recent buildButtonClicked; isDraftInProcess reads its queue.
     */
    private Enum type;

    /**
     * True when the production queue for type holds more than zero, compared as a BigInteger.
     */
    private boolean isDraftInProcess() {
        return MinistryProductionController.getInstance().getQueueSize(type).compareTo(BigInteger.ZERO) > 0;
    }

    /**
     * Passes the enum itself as a Serializable under "MinistryBuildType", the same key the info
     * event uses.
     */
    private void showBuildDialog(Enum type) {
        KievanLog.user("MinistryProductionFragment -> showBuildDialog(" + type + ")");

        Bundle args = new Bundle();
        args.putSerializable("MinistryBuildType", type);
        GameEngineController.onEvent(EventType.MINISTRY_BUILD_CONSTRUCTION, args);
    }

    /**
     * Resolves the adapter position to its type and sends only the type's name, built through
     * BundleUtil.
     */
    private void showBuildInstantDialog(int position) {
        Enum type = adapter.getMinistryType(position);
        KievanLog.user("MinistryProductionFragment -> instant build clicked - " + type);

        BundleUtil bundleUtil = new BundleUtil().type(type.name());
        GameEngineController.onEvent(EventType.INSTANT_BUILD, bundleUtil.get());
    }

    /**
     * Uses the same position-to-name lookup as the instant build path, but fires CANCEL_BUILD.
     */
    private void showCancelDialog(int position) {
        Enum type = adapter.getMinistryType(position);
        KievanLog.user("ProductionMinistryFragment -> cancel build clicked - " + type);

        BundleUtil bundleUtil = new BundleUtil().type(type.name());
        GameEngineController.onEvent(EventType.CANCEL_BUILD, bundleUtil.get());
    }

    @Override
    public void buildButtonClicked(Enum type, int position) {

        // Stored before the branch so that ministryResourcesUpdated later checks the queue of this
        // type.
        this.type = type;
        // The three housing types skip the popup and go straight to the construction event.
        if (type == MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE
                || type == MinistriesType.HouseCommunal.Build.HOUSE
                || type == MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE) {
            showBuildDialog(type);
            return;
        }

        // Every other type opens the MINISTRY popup for this position. The third argument is
        // whether the building queue for the type is above zero.
        PopupController.getInstance().showPopupDialog(
                PopupType.MINISTRY, position,
                MinistryProductionController.getInstance().getMinistryBuildingQueueSizeItemsByType(type).compareTo(BigInteger.ZERO) > 0,
                true);
    }

    @Override
    public void cancelButtonClicked(int position) {
        // Before onCreateView there is no adapter to resolve the position against, so the click is
        // ignored.
        if (adapter == null) {
            return;
        }
        showCancelDialog(position);
    }

    @Override
    public void infoButtonClicked(Enum type) {
        KievanLog.user("MinistryProductionFragment -> showInfoDialog(" + type + ")");

        Bundle args = new Bundle();
        args.putSerializable("MinistryBuildType", type);
        GameEngineController.onEvent(EventType.MINISTRY_BUILD_INFO, args);
    }

    @Override
    public void instantButtonClicked(int position) {
        if (adapter == null) {
            return;
        }
        showBuildInstantDialog(position);
    }

    /**
     * Everything runs on the UI thread: the end dates are recomputed, the rows redrawn, and then
     * the popup is told whether the last clicked type still has a queue.
     */
    public void ministryResourcesUpdated() {
        GameEngineController.runOnUiThread(() -> {
            adapter.updateEndDate();
            adapter.notifyDataSetChanged();

            PopupController.getInstance().updatePopupDialog(isDraftInProcess());
        });
    }

    /**
     * Unlike buildButtonClicked, this looks the type up by position and does not store it in type.
     */
    public void onBuildClicked(int position) {
        if (adapter != null) {
            showBuildDialog(adapter.getMinistryType(position));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ministry_production, container, false);

        Bundle bundle = getArguments();
        String ministriesType = bundle != null ? bundle.getString("ministriesType", "") : "";
        // Requires the argument to name a Ministries constant; an empty or missing value makes
        // valueOf throw.
        ministry = MinistriesType.Ministries.valueOf(ministriesType);
        Context context = GameEngineController.getContext();

        header = view.findViewById(R.id.header);
        header.setVisibility(View.VISIBLE);
        int text = MinistryResourcesFactory.getRatePositionInfo(ministry);
        // The current rate is formatted into the ministry's string resource and prefixed with an
        // inline image tag for the header widget.
        header.setText(String.format("[img src=graph/] %s",
                getString(text, MinistriesController.getInstance().getRate(ministry))));


        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);

        // Ministries other than housing use a three-column grid in which position 6 spans all
        // three columns. Items 0–2 and 3–5 fill two rows, item 6 takes a full row, and items from
        // 7 on continue three per row.
        if (ministry != MinistriesType.Ministries.HOUSE_COMMUNAL) {
            GridLayoutManager manager = new GridLayoutManager(context, 3);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 6) {
                        return 3;
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(manager);
        } else {
            // The housing ministry lists its buildings one per row.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        adapter = new MinistryProductionAdapter(
                context, this,
                MinistriesController.getInstance().getBuildingList(ministry));
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void statisticUpdated(MinistriesType.Ministries type) {
        // Ignores the type argument and rewrites the header for this fragment's ministry. It runs
        // on the calling thread.
        int text = MinistryResourcesFactory.getRatePositionInfo(ministry);
        header.setText(String.format("[img src=graph/] %s",
                getString(text, MinistriesController.getInstance().getRate(ministry))));
    }
}
