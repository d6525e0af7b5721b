/*
 * Shows a country's demands for a caravan: the country's emblem, a list of resources built from
 * the caravan, a close button, and an info button that leads to the military campaigns screen. The
 * countryId and caravanId arguments drive all of it. The caravan is looked up once in
 * CaravanController and handed to DemandResourcesAdapter, which fills the RecyclerView.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MilitaryCampaignsActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.DemandResourcesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CaravanController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryActionType;
import com.garvavo.alternativehistory20tgcentury.premium.models.Caravan;
import com.garvavo.alternativehistory20tgcentury.premium.models.StackElement;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;

public class DemandResourcesDialog extends BaseCloseableDialog {

    /**
     * The adapter and list are kept as fields and are set only in onCreateView.
     */
    private DemandResourcesAdapter adapter;
    private RecyclerView giveResource;

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        Bundle args = getArguments();

        View rootView = super.onCreateView(
            inflater,
            DialogImageType.LARGE_62,
            R.layout.dialog_demand_resources,
            true);
        if (rootView == null ||
            args == null) {
            dismiss();
            return null;
        }

        // Unlike the tutorial-gated dialogs, this one can always be closed by back or by touching
        // outside.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // getInt returns 0 when a key is missing, so an absent caravanId looks up caravan 0.
        int countryId = args.getInt("countryId");
        int caravanId = args.getInt("caravanId");
        Caravan caravan = CaravanController.getInstance().getCaravanById(caravanId);

        ImageView iconParley = rootView.findViewById(R.id.iconParley);
        ImageView iconCountry = rootView.findViewById(R.id.iconCountry);

        OpenSansButton btnClose = rootView.findViewById(R.id.btnClose);
        OpenSansButton btnInfo = rootView.findViewById(R.id.btnInfo);

        iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);
        iconCountry.setImageBitmap(ResByName.countryEmblemById(countryId));

        btnClose.setOnClickListener(v -> dismiss());
        // Opens MilitaryCampaignsActivity for this caravan. The caravan id goes in as actionId and
        // ROBBERY_CARAVAN as the action type in string form. The new screen is pushed onto
        // GameEngineController's activity stack, and the current activity finishes, so back does
        // not return to it.
        btnInfo.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Intent intent = new Intent(getContext(), MilitaryCampaignsActivity.class);
                intent.putExtra("actionId", caravanId);
                intent.putExtra("actionType", MilitaryActionType.ROBBERY_CARAVAN.toString());
                startActivity(intent);
                GameEngineController.addActivity(new StackElement(MilitaryCampaignsActivity.class));
                getActivity().finish();
            }
        });

        giveResource = rootView.findViewById(R.id.giveResourceRecView);
        // LinearLayoutManager defaults to a vertical list. The adapter takes the game context
        // rather than the dialog's.
        giveResource.setLayoutManager(new LinearLayoutManager(GameEngineController.getContext()));
        adapter = new DemandResourcesAdapter(GameEngineController.getContext(), caravan);
        giveResource.setAdapter(adapter);

        return rootView;
    }
}
