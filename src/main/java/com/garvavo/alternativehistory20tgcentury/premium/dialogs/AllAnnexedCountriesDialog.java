/*
 * Shows a grid menu of actions the player can take across every country they have annexed. Each
 * menu choice posts a confirmation or info event through GameEngineController. Confirm actions are
 * stored with StorageListener.put and run later from that event's dialog, where they change state
 * through AnnexationController and refresh the menu. A shared clicked flag ignores repeat taps for
 * half a second. countryDeleted closes the dialog once the player has no annexed countries left.
 * onCreateView must run first, because it sets the context and adapter that the menu actions use.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryDialogMenuAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.AnnexationController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.models.AnnexedCountry;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.updated.CountryDeleted;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;

import java.math.BigDecimal;

public class AllAnnexedCountriesDialog extends BaseCloseableDialog implements CountryDeleted {

    /**
     * Kept so the confirm callbacks can redraw a single menu cell after the annexation state they
     * show has changed.
     */
    private CountryDialogMenuAdapter menuAdapter;
    /**
     * Taken from GameEngineController rather than the fragment, and used both to build the adapter
     * and to resolve the tension label string.
     */
    private Context context;
    /**
     * Tap guard shared by all menu items; true while a 500 ms cool-down is running.
     */
    private boolean clicked;

    public AllAnnexedCountriesDialog() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, DialogImageType.ANNEX_SMALL,
                R.layout.dialog_all_annexed_counties, true);
        Bundle args = getArguments();
            // A missing view or a missing argument bundle closes the dialog at once; the arguments
            // are not read any further here.
            if (root == null || args == null) {
                dismiss();
                return null;
            }
        context = GameEngineController.getContext();

        // The base layout's close button is shown with its own icon and zero margins.
        closeDialog.setVisibility(View.VISIBLE);
        closeDialog.setImageResource(R.drawable.ic_country_dialog_close);
        ((ViewGroup.MarginLayoutParams) closeDialog.getLayoutParams())
                .setMargins(0, 0, 0, 0);
        // The dialog can be closed with back or by touching outside it, besides the close button.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        configureMenu(root);

        return root;
    }

    private void configureMenu(View root) {
        RecyclerView rvMenu = root.findViewById(R.id.rvMenuContainer);
        // The menu is laid out in three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setAutoMeasureEnabled(false);
        rvMenu.setLayoutManager(gridLayoutManager);
        menuAdapter = new CountryDialogMenuAdapter(context, 6, -1, type -> {
            // The first tap sets clicked, and any tap before the timer clears it 500 ms later is
            // dropped, so one press cannot open the same confirm dialog twice.
            if (!clicked) {
                clicked = true;
                TimerController.postDelayed(() -> clicked = false, 500L);

                // Menu types other than these three do nothing.
                switch (type) {
                    case GIVE_HOPE:
                        showGiveHopeDialog();
                        break;
                    case DARK_NIGHT:
                        showDarkNightDialog();
                        break;
                    case ROB_RESOURCES:
                        showRobResourcesDialog();
                        break;
                }
            }
        });
        rvMenu.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
    }

    private void showDarkNightDialog() {
        // The cost is 100 gems for each country the player has annexed; for example, 3 annexed
        // countries cost 300 gems.
        BigDecimal gems = new BigDecimal(100).multiply(new BigDecimal(AnnexationController.getInstance().getAnnexedByPlayerAmount()));

        Bundle bundle = new BundleUtil()
                .mes(R.string.description_we_can_bribe_guards_and_kiil_them)
                .confirm(StorageListener.put(() -> GemsInstantController.getInstance().instantOnGems(gems, () -> {
                    for (AnnexedCountry country : AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId())) {
                        AnnexationController.getInstance().decreaseTensity(country.getCountryId(), 100);
                    }
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                            .mes(R.string.description_after_killing_leaders_no_one_want_oppose).get());
                }))).get();
        // These extra keys feed the confirm dialog's two value rows: the gem cost with a gem icon,
        // and a tension row showing 0 with a low-tension icon in dark green.
        bundle.putSerializable("valueOne", gems);
        bundle.putInt("iconOne", R.drawable.ic_gem_image);
        bundle.putSerializable("valueTwo", 0);
        bundle.putInt("iconTwo", R.drawable.ic_tensity_low);
        bundle.putString("valueTextTwo", context.getString(R.string.title_tension_level) + ":");
        bundle.putInt("iconTwo", R.drawable.ic_tensity_low);
        bundle.putInt("valueTwoColor", R.color.colorDarkGreen);
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
    }

    private void showGiveHopeDialog() {
        // When no country qualifies, the player instead sees a tip followed by the new-year date
        // from the calendar.
        if (AnnexationController.getInstance().isCountriesForHopeAvailable()) {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil().mes(R.string.description_offer_hope).bool(true).
                    confirm(StorageListener.put(() -> {
                        int count = 0;
                        for (AnnexedCountry country : AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId())) {
                            // Only countries with no promises left this year get hope, and count
                            // adds up what each giveHope call returns; two such countries
                            // returning 5 each report 10.
                            if (country.getPromisesPerYear() <= 0) {
                                count += AnnexationController.getInstance().giveHope(country.getCountryId());
                            }
                        }

                        // The first menu cell is redrawn so it reflects the hope just given.
                        menuAdapter.notifyItemChanged(0);

                        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                                .res(R.drawable.bg_diplomat)
                                .mes(GameEngineController.getString(R.string.description_dissatisfaction_level_reduced_by, count)).get());

                    })).get());
        } else {
            // The tip and the new-year date go on separate lines and are centred.
            String res = GameEngineController.getString(R.string.tip_wait_they_dont_believe_us) + "\n" +
                    CalendarController.getInstance().getNewYearDate();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                    .res(R.drawable.bg_diplomat).mes(res).gravity(Gravity.CENTER).get());
        }
    }

    /**
     * Offers a trophies button that opens the TROPHY event for the given caravan, with the
     * annexation flag set to false; the other button only closes the dialog.
     */
    private void showResourcesRobbedDialog(int caravanId) {
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil().mes(R.string.description_army_plundered_the_provinces)
                .yes(R.string.title_trophies).confirm(StorageListener.put(() -> {
            Bundle bundle2 = new Bundle();
            bundle2.putInt("caravanId", caravanId);
            bundle2.putBoolean("annexation", false);
            GameEngineController.onEvent(EventType.TROPHY, bundle2);
        })).no(R.string.war_end_dialog_btn_title_dismiss).get());
    }

    private void showRobResourcesDialog() {
        if (AnnexationController.getInstance().isCountriesForRobberyAvailable()) {
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                    .mes(R.string.description_army_ready_to_start_operation).confirm(StorageListener.put(() -> {
                        // The robbery returns a caravan id, which is passed straight on to the
                        // trophies dialog.
                        int caravanId = AnnexationController.getInstance().robAnnexedCountriesResources();
                        showResourcesRobbedDialog(caravanId);

                        // The second menu cell is redrawn after the robbery.
                        menuAdapter.notifyItemChanged(1);
            })).get());
        } else {
            String res = GameEngineController.getString(R.string.description_all_provinces_already_plundered) + "\n" +
                    CalendarController.getInstance().getNewYearDate();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(res).gravity(Gravity.CENTER).get());
        }
    }

    /**
     * The deleted id itself is ignored; the dialog closes only when the player's annexed-country
     * count has dropped to zero or below.
     */
    @Override
    public void countryDeleted(int countryId) {
        if (AnnexationController.getInstance().getAnnexedByPlayerAmount() <= 0) {
            dismiss();
        }
    }
}
