/*
 * Offers to cover a resource shortfall with gems. It borrows the cost adapter that
 * GemsInstantController holds in its currentAdapter field and shows that adapter's gem total on
 * the confirm button. A tap either runs the caller's positive listener or raises a not-enough-gems
 * event. Callers must fill currentAdapter and call setListener before the view is built, and
 * onDestroyView clears the field again. The cost list is redrawn on each game day. On resume the
 * dialog closes itself when the country, annexed country or colony it was opened for no longer
 * passes its check.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.ColoniesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CountriesController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ConfirmPositive;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.NewsTextView;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Dialog to show when you try to build something with not enough resources
 * but there are gems to exchange resources
 */
public class NotResourceDialog extends BaseCloseableDialog implements OnDayChanged {
    /**
     * Values for setCountryType. They choose which controller onResume asks about the target;
     * COUNTRY, like any value without its own case, falls to the default branch.
     */
    public static final int COUNTRY = 0;
    public static final int ANNEXED_COUNTRY = 1;
    public static final int COLONY = 2;

    private ResourceCostAdapter adapter;
    /**
     * -1 means unset. While countryId stays -1, onResume does no checks at all.
     */
    private int countryId = -1, countryType = -1;

    /**
     * Runs only when the player holds enough gems for the adapter's cost.
     */
    protected ConfirmPositive listener;
    /**
     * Runs on every view teardown, whether the player confirmed or cancelled.
     */
    protected ConfirmPositive listenerDestroy;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The adapter comes from the controller, not from arguments. With none prepared there is
        // nothing to show, so the dialog closes at once.
        adapter = GemsInstantController.getInstance().currentAdapter;
        if (adapter == null) {
            dismiss();
            return null;
        }
        View rootView;
        // More than four cost rows get the larger frame: five rows use LARGE_50 and four use
        // LARGE_40.
        if (adapter.getItemCount() > 4) {
            rootView = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_not_resource, true);
        } else {
            rootView = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_not_resource, true);
        }
        if (rootView == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        NewsTextView yesButton = rootView.findViewById(R.id.okButton);
        // For the ar locale the gem icon tag goes before the number and extra bottom padding is
        // added; other locales put the number first. The shown cost is floored at 1, so a cost of
        // 0.4 is displayed as 1.
        if (GameEngineController.getContext().getString(R.string.curent_locale).equals("ar")) {
            yesButton.setText(String.format(" [img src=ic_resources_gems/] %s ",
                    NumberHelp.get(adapter.getCostGems().max(BigDecimal.ONE))));
            yesButton.setPadding(0,0,0, (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_4_dp));
        } else {
            yesButton.setText(String.format(" %s [img src=ic_resources_gems/] ",
                    NumberHelp.get(adapter.getCostGems().max(BigDecimal.ONE))));
        }
        yesButton.setOnClickListener(view -> {
            // The check uses the adapter's raw gem cost, not the value floored at 1 on the button.
            // On success the listener runs before dismiss. Otherwise the dialog closes first and
            // then NOT_GEMS is raised.
            if (PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, adapter.getCostGems())) {
                listener.onPositive();
                dismiss();
            } else {
                dismiss();
                GameEngineController.onEvent(EventType.NOT_GEMS, null);
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.resourceRecView);
        // Binds the shared adapter to this dialog's list and turns on green text before the
        // refresh, so the first draw already uses it.
        adapter.setRecyclerView(recyclerView);
        adapter.setGreenText(true);
        adapter.notifyDataSetChanged();

        return rootView;
    }


    @Override
    public void onDayChanged(Date d) {
        // The refresh is posted to the UI thread because RecyclerView adapters must be notified
        // there.
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listenerDestroy != null) {
            listenerDestroy.onPositive();
        }
        // Clears the shared adapter so it is not picked up again. A later onCreateView with no
        // newly prepared adapter dismisses immediately.
        GemsInstantController.getInstance().currentAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the dialog does not stay open for a target that vanished
        // meanwhile. The default branch checks the country list. A colony closes the dialog once
        // its colonizer id differs from the player's id.
        if (countryId != -1) {
            switch (countryType) {
                case ANNEXED_COUNTRY:
                    if (AnnexationController.getInstance().getAnnexedCountryById(countryId) == null) {
                        dismiss();
                    }
                    break;
                default:
                    if (CountriesController.getInstance().getCountryById(countryId) == null) {
                        dismiss();
                    }
                    break;
                case COLONY:
                    if (ColoniesController.getInstance().getColonyById(countryId).getColonizedById() != PlayerCountry.getInstance().getId()) {
                        dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Both setters must be called before the dialog resumes for the onResume check to apply.
     */
    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCountryType(int countryType) {
        this.countryType = countryType;
    }

    public void setDestroyListener(ConfirmPositive listenerDestroy) {
        this.listenerDestroy = listenerDestroy;
    }

    public void setListener(ConfirmPositive listener) {
        this.listener = listener;
    }
}
