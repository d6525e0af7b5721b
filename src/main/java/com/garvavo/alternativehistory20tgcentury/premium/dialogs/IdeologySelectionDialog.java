/*
 * A dialog for confirming one ideology, whose name is read from the arguments. It shows that
 * ideology's title, icon and bonus text, and lists its gold cost in a ResourceCostAdapter. The
 * select button passes the adapter to GemsInstantController. Only its callback logs the choice,
 * broadcasts IdeologyChosen with the type and closes the dialog. Day changes refresh the cost list
 * on the UI thread.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IdeologyFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.IdeologyChosen;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;

public class IdeologySelectionDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * Built in configureViewsWithType and refreshed again by onDayChanged.
     */
    private ResourceCostAdapter adapter;
    private BigDecimal ideologyChangeCost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int imageResView = R.layout.dialog_religion_selection;

        View v = super.onCreateView(inflater, DialogImageType.LARGE_50, imageResView, true);
        if (v != null && bundle != null) {
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);

            setTextButton(R.string.law_dialog_btn_title_select);

            // valueOf requires the bundle string to match an IdeologyType constant name exactly,
            // otherwise it throws IllegalArgumentException.
            IdeologyType type = IdeologyType.valueOf(BundleUtil.getType(bundle));
            configureViewsWithType(type, v);

            return v;

        } else {
            dismiss();
            return null;
        }
    }

    public void configureViewsWithType(IdeologyType type, View v) {
        // Cost comes from IdeologyFactory for the chosen type and is kept as a BigDecimal.
        ideologyChangeCost = BigDecimal.valueOf(IdeologyFactory.getIdeologyCost(type));
        OpenSansTextView typeName = v.findViewById(R.id.typeName);
        typeName.setText(StringsFactory.getIdeologyTitle(type));

        ImageView typeDraftImage = v.findViewById(R.id.typeDraftImage);
        typeDraftImage.setImageResource(IconFactory.getIdeology(type));

        adapter = new ResourceCostAdapter(getContext(), 1);
        // intValue drops any fractional part, so a cost of 0.7 counts as 0 and adds no line.
        int costCount = ideologyChangeCost.intValue();
        // A zero cost leaves the adapter empty, but the same purchase call is still made on
        // confirm.
        if(costCount > 0) {
            adapter.addResource(OtherResourceType.GOLD, ideologyChangeCost.intValue());
        }
        adapter.setRecyclerView(v.findViewById(R.id.resourceRecView));
        OpenSansTextView helpText = v.findViewById(R.id.helpText);
        helpText.setText(StringsFactory.getIdeologyBonus(type));

        // Ideologies with no bonus text hide the field instead of leaving a blank gap.
        if(helpText.getText().length() == 0) {
            helpText.setVisibility(View.GONE);
        }

        // Called after the adapter is attached to its RecyclerView, so the gold line is drawn.
        adapter.notifyDataSetChanged();

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The dialog closes only from inside the callback, so it stays open until the
                // purchase callback runs.
                GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                    KievanLog.user("ReligionSelectionDialog -> chosen " + String.valueOf(type));
                    UpdatesListener.update(IdeologyChosen.class, type);
                    dismiss();
                });

            }
        });
    }

    @Override
    public void onDayChanged(Date date) {
        // Skips the refresh once the fragment is detached. The update is posted to the UI thread
        // because the adapter drives views.
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(() -> {
                adapter.notifyDataSetChanged();
            });
        }
    }
}
