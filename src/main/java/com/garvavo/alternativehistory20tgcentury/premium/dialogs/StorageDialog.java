/*
 * Shows the upgrade dialog for one storage type named in the arguments. It shows the storage's
 * name and icon, its capacity with the per-level amount highlighted, the upgrade time, and a
 * one-resource price; confirming pays through the gems controller and raises the storage level by
 * one. onCreateView must set the storageController field before calling configureViewsWithType,
 * because configureViewsWithType fills the views through updateAfterResearch, which reads that
 * field. Afterwards onCreateView sets the price to the controller's cost times the next level. Day
 * changes refresh the time and the cost list. The three warehouse research types also rebuild the
 * capacity text.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.ResourceCostAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GemsInstantController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.StorageController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.BigResearchType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DialogImageType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.DomesticBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MilitaryBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.factories.IconFactory;
import com.garvavo.alternativehistory20tgcentury.premium.factories.StringsFactory;
import com.garvavo.alternativehistory20tgcentury.premium.fragments.ProductionStorageFragment;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.OnDayChanged;
import com.garvavo.alternativehistory20tgcentury.premium.models.Storage;
import com.garvavo.alternativehistory20tgcentury.premium.updated.BigResearchUpdated;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Locale;

public class StorageDialog extends BaseCloseableDialog implements OnDayChanged, BigResearchUpdated {

    /**
     * Level read once in configureViewsWithType. It multiplies both the capacity and the price,
     * and it is not re-read after an upgrade because the dialog dismisses at that point.
     */
    private BigDecimal storageLevel;
    private ResourceCostAdapter adapter;
    private Storage storage;
    private StorageController storageController;
    private OpenSansTextView upgradeEndDateView;
    private OpenSansTextView upgradeVolumeView;
    /**
     * Last capacity text put on screen. updateAfterResearch compares a new text against it so that
     * setText runs only when the text differs.
     */
    private SpannableStringBuilder result;

    public StorageDialog() {
    }

    /**
     * Picks which resource the upgrade is billed in. For FOSSIL, DOMESTIC and MILITARY it cycles
     * through the type's array by level modulo array length; with an array of 3 entries, level 7
     * gives index 1. GOLD and any other type bill in IndustryType.GOLD.
     */
    private Enum<?> getBillingResourceType() {
        switch (storage.getStorageType()) {
            case FOSSIL:
                return FossilBuildingType.getResButGold()[storage.getStorageLevel() % FossilBuildingType.getResButGold().length];
            case GOLD:
                return IndustryType.GOLD;
            case DOMESTIC:
                return DomesticBuildingType.values()[storage.getStorageLevel() % DomesticBuildingType.values().length];
            case MILITARY:
                return MilitaryBuildingType.values()[storage.getStorageLevel() % MilitaryBuildingType.values().length];
            default:
                return IndustryType.GOLD;
        }
    }

    public void configureViewsWithType(StorageType storageType, View view) {
        StorageController storageController = GameEngineController.getInstance().getStorageController();

        // With no storage for the type the dialog dismisses. onCreateView checks storage for null
        // right after this call and returns no view.
        storage = storageController.getStorage(storageType);
        if (storage == null) {
            dismiss();
            return;
        }
        storageLevel = BigDecimal.valueOf(storage.getStorageLevel());
        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(StringsFactory.getStorage(storageType));
        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(IconFactory.getStorage(storageType));

        // One resource slot with a placeholder count of 1. onCreateView replaces the count with
        // the computed price after this method returns.
        adapter = new ResourceCostAdapter(getContext(), 1);
        adapter.addResource(getBillingResourceType(), 1);

        RecyclerView recyclerView = view.findViewById(R.id.resourceRecView);
        ViewGroup.MarginLayoutParams marginRecyclerViewLp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        // Pulls the list up by a negative top margin of one 35th of the screen height; a 1750 px
        // screen gives -50 px.
        marginRecyclerViewLp.topMargin = -(DisplayMetricsHelper.screenHeight / 35);
        adapter.setRecyclerView(recyclerView);

        upgradeEndDateView = view.findViewById(R.id.storageDialogTime);
        upgradeVolumeView = view.findViewById(R.id.storageDialogVolume);

        // Both view fields must be assigned before this call, since it and updateStorageCost write
        // into them.
        updateAfterResearch();

        updateStorageCost();

        // The callback passed to buyResourceOnGems raises the level, stores the controller's
        // current upgrade time as the days to upgrade, saves the storage, refreshes
        // ProductionStorageFragment and closes the dialog. The callback uses the local controller
        // from GameEngineController, not the field.
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                    KievanLog.user("StorageDialog -> upgrading storage " + storageType);
                    storage.setStorageLevel(storage.getStorageLevel() + 1);
                    storage.setDaysToUpgrade(storageController.getTime());
                    storageController.setStorage(storage);
                    UpdatesListener.updateFrag(ProductionStorageFragment.class);
                    dismiss();
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_storage, true);

        if (view == null || bundle == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        setTextButton(R.string.party_start);

        storageController = StorageController.getInstance();
        // The bundle's type string goes through StorageType.valueOf, so it must match an enum
        // constant name exactly.
        configureViewsWithType(StorageType.valueOf(BundleUtil.getType(bundle)), view);
        if (storage == null) {
            return null;
        }

        // Upgrade cost grows with the next storage level
        BigDecimal storageCost = BigDecimal.valueOf(storageController.getCost(storage.getStorageType().equals(StorageType.MILITARY)));
        // Example: a cost of 150 at level 3 gives 150 × 4 = 600. HALF_EVEN rounds halves to the
        // even neighbour, so 2.5 becomes 2. The boolean passed to getCost is true only for
        // MILITARY storage.
        BigDecimal newValue = storageCost.multiply(storageLevel.add(BigDecimal.ONE)).setScale(0, RoundingMode.HALF_EVEN);
        adapter.setCount(newValue);

        return view;
    }

    @Override
    public void onDayChanged(Date date) {
        // Skips the refresh once the dialog is detached, because updateStorageCost touches views.
        if (getActivity() == null || !isAdded()) return;
        GameEngineController.runOnUiThread(this::updateStorageCost);
    }

    public void updateAfterResearch() {
        // Capacity is the per-level stored amount times the level; 500 at level 4 shows 2000
        // followed by (+500). For Arabic the order flips to (500+) 2000, and the coloured part
        // starts at index 1, just after the parenthesis.
        BigDecimal stored = BigDecimal.valueOf(storageController.getStorageStored(storage.getStorageType()));
        BigDecimal storageVolume = stored.multiply(storageLevel);

        String storedString;
        String volumeStringPlain;
        int start;

        if (Locale.getDefault().getLanguage().equals("ar")) {
            storedString = NumberHelp.get(stored).concat("+");
            volumeStringPlain = "(".concat(storedString).concat(")").concat(" ").concat(NumberHelp.get(storageVolume));
            start = 1;
        } else {
            storedString = "+".concat(NumberHelp.get(stored));
            volumeStringPlain = NumberHelp.get(storageVolume).concat(" (");
            start = volumeStringPlain.length();
            volumeStringPlain = volumeStringPlain.concat(storedString).concat(")");
        }
        // The end index covers the whole signed per-level amount, so only that part gets the dark
        // green span.
        int end = start + storedString.length();

        SpannableStringBuilder ssb = new SpannableStringBuilder(volumeStringPlain);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorDarkGreen)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        Spanned capacity = Html.fromHtml("<b>" + GameEngineController.getString(R.string.storage_capacity) + "</b>");
        SpannableStringBuilder ssb2 = new SpannableStringBuilder(capacity).append(" ").append(ssb);

        if (result == null) {
            result = ssb2;
            upgradeVolumeView.setText(ssb2);
        } else {
            if (!result.equals(ssb2)) {
                result = ssb2;
                upgradeVolumeView.setText(ssb2);
            }
        }
    }

    public void updateStorageCost() {
        adapter.notifyDataSetChanged();
        String work = String.valueOf(StorageController.getInstance().getTime());
        if (!upgradeEndDateView.getText().equals(work)) {
            upgradeEndDateView.setText(work);
        }
    }

    @Override
    public void bigResearchUpdated(BigResearchType type) {
        // Only the three warehouse research types change capacity or cost here; every other type
        // is ignored.
        switch (type) {
            case ECONOMY_ONE_LARGE_WAREHOUSES:
            case ECONOMY_TWO_WAREHOUSING:
            case ECONOMY_THREE_RENT_PAID:
                GameEngineController.runOnUiThread(() -> {
                    updateAfterResearch();
                    updateStorageCost();
                });
                break;
            default:
                break;
        }
    }
}
