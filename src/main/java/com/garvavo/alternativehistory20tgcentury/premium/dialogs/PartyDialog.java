/*
 * Confirms starting a party of one type. It shows the party's name, duration and emblem, and a
 * gold cost recomputed on every game day. The select button hands the cost adapter to
 * GemsInstantController.buyResourceOnGems. That call's callback starts the party through the party
 * controller, refreshes PartyFragment and closes the dialog.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.PartyType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.PartyFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.PartyFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class PartyDialog extends BaseCloseableDialog implements OnDayChanged {

    private PartyType type;
    private ResourceCostAdapter adapter;
    private BigDecimal cost;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        View rootView = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_party, true);

        if (rootView == null || bundle == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // The bundle's type string must match a PartyType constant name, or valueOf throws.
        type = PartyType.valueOf(BundleUtil.getType(bundle));

        setTextButton(R.string.law_dialog_btn_title_select);

        OpenSansTextView timeNeeded = rootView.findViewById(R.id.timeNeeded);
        timeNeeded.setText(String.valueOf(PartyFactory.getDays(type)));

        OpenSansTextView title = rootView.findViewById(R.id.typeName);
        title.setText(PartyFactory.getName(type));

        ImageView emblem = rootView.findViewById(R.id.typeDraftImage);
        emblem.setImageResource(PartyFactory.getIconRing(type));

        // The initial gold amount of 1 is replaced by updatePartyCost before the view is returned.
        adapter = new ResourceCostAdapter(getContext(), 1);
        adapter.addResource(OtherResourceType.GOLD, 1);
        RecyclerView recyclerView = rootView.findViewById(R.id.resourceRecView);
        adapter.setRecyclerView(recyclerView);

        // Payment is left to buyResourceOnGems with this adapter's current cost. The party starts
        // only inside the callback it runs, and the dialog closes there too.
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                    KievanLog.user("PartyDialog -> starting " + type);

                    GameEngineController.getInstance().getPartyController().startParty(type);
                    UpdatesListener.updateFrag(PartyFragment.class);
                    PartyDialog.this.dismiss();
                });
            }
        });

        updatePartyCost();

        return rootView;
    }

    @Override
    public void onDayChanged(Date d) {
        // Skips day ticks once the dialog is detached, when there is no screen to refresh.
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(this::updatePartyCost);
        }
    }

    public void updatePartyCost() {
        // Feast, fair and carnival scale with population: the cost is population divided by the
        // type's divider, rounded up, but never below the minimum price. For example, population
        // 12,345 with divider 1,000 gives 13, and with a minimum of 20 the cost becomes 20. Every
        // other type costs just its minimum.
        if (type == PartyType.FEAST || type == PartyType.FAIR || type == PartyType.CARNIVAL) {
            cost = new BigDecimal(PartyFactory.getMinPrice(type)).max(new BigDecimal(PlayerCountry.getInstance().getMainResources().getPopulation()).divide(new BigDecimal(PartyFactory.getDivider(type)), 0, RoundingMode.UP));
        } else {
            cost = new BigDecimal(PartyFactory.getMinPrice(type));
        }
        // The list is rebuilt rather than edited, so exactly one gold row remains after each
        // update.
        adapter.removeAllResources();
        adapter.addResource(OtherResourceType.GOLD, cost);
        adapter.notifyDataSetChanged();
    }
}
