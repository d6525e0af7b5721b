/*
 * Shows storage types in a two-column grid and forwards the adapter's clicks as game events. An
 * item click raises STORAGE and an info click raises EVENT_STORAGE_INFO, each carrying the storage
 * type's enum name in a BundleUtil bundle. storageUpdated redraws the grid on the UI thread and
 * expects onCreateView to have created the adapter.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.StorageAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.StorageType;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;

public class ProductionStorageFragment extends BaseFragment implements StorageAdapter.OnClickListener {

    private StorageAdapter adapter;

    public void storageUpdated() {
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView storageRecycler = fragment.findViewById(R.id.emptyRecView);
        // Both the adapter and the layout manager take GameEngineController's context, not the
        // fragment's getContext.
        storageRecycler.setAdapter(adapter = new StorageAdapter(GameEngineController.getContext(), this));
        GridLayoutManager layoutManager = new GridLayoutManager(GameEngineController.getContext(), 2);
        // Auto-measure is switched off before the grid manager is attached.
        layoutManager.setAutoMeasureEnabled(false);
        storageRecycler.setLayoutManager(layoutManager);
        return fragment;
    }

    @Override
    public void storageItemClicked(StorageType storageType) {
        showStorageDialog(storageType);
    }

    @Override
    public void storageInfoClicked(StorageType storageType) {
        showStorageInfoDialog(storageType);
    }

    /**
     * Despite the name, this only raises the event; any dialog comes from whatever handles
     * STORAGE.
     */
    private void showStorageDialog(StorageType storageType) {
        GameEngineController.onEvent(EventType.STORAGE, new BundleUtil().type(storageType.name()).get());
    }

    private void showStorageInfoDialog(StorageType storageType) {
        GameEngineController.onEvent(EventType.EVENT_STORAGE_INFO, new BundleUtil().type(storageType.name()).get());
    }
}
